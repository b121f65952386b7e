/*
 * Drives the save and load screen for three slots. init caches each stored slot's party and
 * levels, then update advances one phase per call: fade in (load mode only), choose a slot, then
 * either save and wait or fade out. The returned array holds the next game mode once finished, a
 * BGM to resume and a sound effect, each -1 when unused. render2d draws the slots from the cached
 * summaries, which setInfo refreshes after a save.
 */
package com.valdeza.Rpn00;

import javax.microedition.khronos.opengles.GL10;

public class CFile {
	private static final int ePhase_init	= 0;
	private static final int ePhase_in		= 1;
	private static final int ePhase_choice	= 2;
	private static final int ePhase_write	= 3;
	private static final int ePhase_out		= 4;
	private static final int ePhase_finish	= 5;

	private static final int WRITE_TIME		= 8192;

	private static boolean m_bReady;
	private static int m_fTime;
	private static int m_nPhase;
	/**
	 * The result array is reused on every call, so callers must read it before calling update
	 * again.
	 */
	private static int[] m_nRst = new int[3];

	private static boolean[] m_bUse = new boolean[3];
	private static int[][] m_nParty = new int[3][3];
	private static int[][] m_nLv = new int[3][3];
	private static int m_nCur;
	private static int m_nMode;

	public CFile() {
		m_bReady = false;
	}

	public void init() {
		m_nCur = 0;
		for (int i=0; i<3; i++) {
			m_bUse[i] = false;
		}

		// A slot counts as used when its byte 0x10 is at least 1. Its party and levels are then
		// cached for drawing.
		if (CRam.isRam()) {
			for (int i=0; i<3; i++) {
				CRam.loadSlot(i);
				int n = CRam.get(0x10);
				if (n < 1) continue;

				m_bUse[i] = true;
				for (int p=0; p<3; p++) {
					m_nParty[i][p] = CRam.get(CData.D_PARTY + p);
					n = m_nParty[i][p];
					// 255 marks an empty party place, which gets level 0 and is skipped when
					// drawn.
					if (n == 255) m_nLv[i][p] = 0;
					else m_nLv[i][p] = CRam.get(CData.D_PLAYER + n * CData.PS_OFF + 0x10);
				}
			}
			m_nCur = CRam.getLastSlot();
			// A stored last slot outside 0 to 2 falls back to the first slot.
			if (m_nCur < 0 || m_nCur > 2) m_nCur = 0;
		}

		CUi.setCommand(0x04, CConst.CMD_CHECK);
		CUi.setCommand(0x05, CConst.CMD_BACK);
		CUi.setCommand(0x06, CConst.CMD_NONE);
		m_fTime = 0;
		m_nPhase = ePhase_init;
		m_bReady = true;
	}

	public int[] update(int fTime,int[] pad) {
		m_nRst[0] = m_nRst[1] = m_nRst[2] = -1;

		switch (m_nPhase) {
			case ePhase_init:
				// File mode 1 saves and starts without a fade. Mode 0 loads and fades in first.
				if (CData.m_nFileMode == 1) {
					m_fTime = 0;
					m_nPhase = ePhase_choice;
				} else {
					CFade.init(CFade.FADE_IN, 0, 0);
					m_fTime = 0;
					m_nPhase++;
				}
				break;

			case ePhase_in:
				if (!CFade.update(fTime)) {
					m_fTime = 0;
					m_nPhase++;
				}
				break;

			case ePhase_choice:
				if ((pad[1] & CConst.PAD_UP) != 0) {
					m_nRst[2] = CConst.SE_SELECT;
					// Up and down wrap around: moving up from slot 0 goes to slot 2, and moving
					// down from slot 2 goes to slot 0.
					m_nCur--;
					if (m_nCur < 0) m_nCur = 2;
				} else if ((pad[1] & CConst.PAD_DN) != 0) {
					m_nRst[2] = CConst.SE_SELECT;
					m_nCur++;
					if (m_nCur > 2) m_nCur = 0;
				} else if ((pad[1] & CConst.PAD_B0) != 0) {
					m_nRst[2] = CConst.SE_ENTER;
					if (CData.m_nFileMode == 0) {
						if (m_bUse[m_nCur]) {
							CRam.setLastSlot(m_nCur);
							CRam.loadSlot(m_nCur);
							CData.decode();
							CSound.setBgmVol(CData.m_nData[CData.D_BGMVOL]);
							CSound.setSeVol(CData.m_nData[CData.D_BGMVOL]);
							m_nRst[1] = CData.m_nData[CData.D_BGMBAK];
							m_nMode = CConst.eMode_map;
						} else {
							// An empty slot in load mode breaks out of the switch. The phase stays
							// at choice and only the cancel sound is returned.
							m_nRst[2] = CConst.SE_CANCEL;
							break;
						}
						CFade.init(CFade.FADE_OUT, 2048, 0);
						m_nPhase = ePhase_out;
					} else {
						CData.encode();
						// The cached summary is updated only when saveSlot reports success. Either
						// way, the write phase then waits 8192 time units before finishing.
						if (CRam.saveSlot(m_nCur)) {
							CRam.save();
							setInfo(m_nCur);
						}
						m_fTime = 0;
						m_nPhase = ePhase_write;
						m_nMode = CConst.eMode_menu;
					}
				} else if ((pad[1] & CConst.PAD_B1) != 0) {
					m_nRst[2] = CConst.SE_CANCEL;
					if (CData.m_nFileMode == 1) {
						// No fade is started here, so the out phase ends as soon as CFade.update
						// returns false.
						m_fTime = 0;
						m_nPhase = ePhase_out;
						m_nMode = CConst.eMode_menu;
					} else {
						CFade.init(CFade.FADE_OUT, 0, 0);
						m_nPhase = ePhase_out;
						m_nMode = CConst.eMode_title;
					}
				}
				break;

			case ePhase_write:
				m_fTime += fTime;
				if (m_fTime >= WRITE_TIME) {
					m_fTime = 0;
					m_nPhase = ePhase_finish;
				}
				break;

			case ePhase_out:
				if (!CFade.update(fTime)) {
					m_fTime = 0;
					m_nPhase = ePhase_finish;
				}
				break;

			case ePhase_finish:
				// The finish phase returns the chosen mode on every later call until the caller
				// switches modes.
				m_nRst[0] = m_nMode;
				break;

		}

		return m_nRst;
	}

	private void setInfo(int no) {
		// Slot numbers above 2 are ignored.
		if (no > 2) return;

		m_bUse[no] = true;
		for (int p=0; p<3; p++) {
			m_nParty[no][p] = CData.m_nParty[p];
			int n = m_nParty[no][p];
			if (n == 255) m_nLv[no][p] = 0;
			else m_nLv[no][p] = CData.m_nLv[n];
		}
	}

	// 3D描画
	public static void render3d(GL10 gl) {
		if (!m_bReady) return;
	}

	// 2D描画
	public static void render2d(GL10 gl) {
		if (!m_bReady) return;

		CGLU.draw(CGLU.TEX_FONT, 0, 0, 960, 540, 1024, 0, 1.0f);
		CGLU.draw(CGLU.TEX_FONT, 0, 0, 960, 32, 0, 264, 1.0f);
		CGLU.draw(CGLU.TEX_FONT, 0, 508, 960, 32, 0, 264, 1.0f);
		for (int i=0; i<3; i++) {
			CFile.renderFile(i);
		}
		// In mode 0 the heading comes from source x 256; any other mode uses 512.
		if (CData.m_nFileMode == 0) {
			CGLU.draw(CGLU.TEX_FONT, 8, 8, 256, 88, 256, 1368, 1.0f);
		} else {
			CGLU.draw(CGLU.TEX_FONT, 8, 8, 256, 88, 512, 1368, 1.0f);
		}
	}

	public static void renderFile(int no) {
		int bx = 224;
		// Slots stack down the screen at y 64, 208 and 352, each 128 tall with a gap of 16.
		int by = no*144 + 64;

		CGLU.draw(CGLU.TEX_FONT, 0, by, 960, 128, 1024, 540, 0.9f);
		if (no == m_nCur) {
			CGLU.cur(bx, by, 512, 128);
		}
		if (m_bUse[no]) {
			for (int i=0; i<3; i++) {
				if (m_nParty[no][i] == 255) continue;

				// Party member n is taken from a grid of 512-unit cells, four per row, at offset
				// 192,32, so n = 5 gives 704,544. The selected slot passes 1.0 as the last
				// argument; the others pass 0.5.
				CGLU.draw(CGLU.TEX_SCHR, i * 128 + bx + 64, by, 128, 128,
						(m_nParty[no][i] % 4) * 512 + 192, (m_nParty[no][i] / 4) * 512 + 32,
						(no == m_nCur) ? 1.0f : 0.5f);
				CGLU.draw(CGLU.TEX_FONT, i * 128 + bx + 96, by, 96, 32, 0, 952,
						(no == m_nCur) ? 0.8f : 0.3f);
				CGLU.num(m_nLv[no][i], i * 128 + bx + 160, by, 0, 2,
						(no == m_nCur) ? 1.0f : 0.5f);
			}
		}
	}

}
