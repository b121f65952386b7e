/*
 * Runs the title screen as a phase machine. update fades in, lets the player move a three-item
 * cursor with up and down and confirm with a button, fades out, and then reports the chosen mode.
 * Each call returns the shared m_nRst array reset to -1, where index 0 carries a mode or 99 and
 * index 2 a sound effect to play. The background scroll advances in every phase, and the render
 * methods draw nothing until init has set m_bReady.
 */
package com.valdeza.Rpn00;

import android.content.Intent;
import android.net.Uri;

import javax.microedition.khronos.opengles.GL10;

public class CTitle {
	private static final int BG_TIME           = 0x00014000;
	private static final int CHOICE_TIME       = 0x00005000;
	
	private static final int ePhase_init       = 0x00;
	private static final int ePhase_in         = 0x01;
	private static final int ePhase_choice     = 0x02;
	private static final int ePhase_out        = 0x03;
	private static final int ePhase_finish     = 0x09;

	private static boolean m_bReady;
	
	private static int m_fBgTime;
	private static int m_nBgX;
	
	private static int m_nCur;			//選択肢
	
	private static int m_nPhase;		//状態進行値
	private static int m_fTime;		//経過時間
	private static int m_nMode;
	private static int[] m_nRst = new int[3];
	
	public CTitle() {
		m_bReady = false;
	}
	
	public void init () {
		//コマンド初期化
		CUi.setCommand(4, CConst.CMD_CHECK);
		CUi.setCommand(5, CConst.CMD_NONE);
		CUi.setCommand(6, CConst.CMD_NONE);
		
		m_fBgTime  = 0;
		m_nBgX = 0;

		m_nCur = 0;
		
		m_nPhase = 0;		//状態進行値
		m_fTime  = 0;		//経過時間
		
		m_bReady = true;
	}
	
	public int[] update(int fTime, int[] pad) {
		// The same array comes back on every call, so callers must read it before the next update.
		m_nRst[2] = m_nRst[1] = m_nRst[0] = -1;
		
		m_fBgTime += fTime;
		// Subtracting the period instead of zeroing keeps the overflow, so the scroll does not
		// jump at the wrap.
		if (m_fBgTime >= BG_TIME) m_fBgTime -= BG_TIME;
		m_nBgX = CMath.fx_mul(CMath.fx_div(m_fBgTime, BG_TIME), 1024);
		
		m_fTime += fTime;
		switch (m_nPhase) {
		case ePhase_init:	//初期化
			//フェード入場
			CFade.init(CFade.FADE_IN, 2048, 0);
			m_nCur = 0;

			if (CRam.isRam()) m_nCur = 1;
			
			//初期経過時間設定
			m_fTime = 0;
			m_nPhase++;
			
			//メモリーカード読み込みエラー表示
			if (!"".equals(CData.m_szKey)) {
				CFade.m_bView = false;
				CData.m_nErr = 1000;
				m_nRst[0] = 99;		//処理無し
			}
			
		case ePhase_in:
			if (!CFade.update(fTime)) {
				m_fTime = 0;
				m_nPhase++;
			}
			break;
			
		case ePhase_choice:
			if ((pad[1] & CConst.PAD_UP) != 0) {
				m_nRst[2] = CConst.SE_SELECT;
				m_nCur--;
				// Up from item 0 wraps to 2 and down from 2 wraps to 0, so the cursor cycles
				// through three items.
				if (m_nCur < 0) m_nCur = 2;
				m_fTime = 0;
			}
			else if ((pad[1] & CConst.PAD_DN) != 0) {
				m_nRst[2] = CConst.SE_SELECT;
				m_nCur++;
				if (m_nCur > 2) m_nCur = 0;
				m_fTime = 0;
			}
			else if ((pad[1] & CConst.PAD_B0) != 0) {
				m_nRst[2] = CConst.SE_ENTER;
				switch (m_nCur) {
					case 0:	//ひとりであそぶ
						CRam.setLastSlot(-1);		//最終スロットの場所
						CData.init();
						m_nMode = CConst.eMode_map;
						// If CData.m_bState is set after CData.init, mode 99 is reported instead
						// of the map mode.
						if (CData.m_bState) {
							CFade.m_bView = false;
							m_nMode = 99;
						}
						break;

					case 1:	//つづきからはじめる
						CData.m_nFileMode = 0;
						m_nMode = CConst.eMode_file;
						break;
							
					case 2:	//もっとあそぶ
						try {
							Intent pIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.studio.example/"));
							Rpn00.m_pActivity.startActivity(pIntent);
						}
						catch (Exception e) {}
						break;
							
					default:
						break;
				}
				
				// Item 2 opens a view intent and stays on this screen; only items 0 and 1 fade out
				// and advance.
				if (m_nCur < 2) {
					CFade.init(CFade.FADE_OUT, 2048, 0);
					m_nPhase++;
				}
				m_fTime = 0;
			}
			break;
			
		case ePhase_out:
			if (!CFade.update(fTime)) {
				m_fTime = 0;
				m_nPhase = ePhase_finish;
			}
			break;

		// The finish phase reports the mode on every later call until the caller leaves the
		// screen.
		case ePhase_finish: m_nRst[0] = m_nMode; break;
		default: break;
		}
		return m_nRst;
	}

	public static void render3d(GL10 gl) {
		if (m_bReady) {
			CGLU.setColor(0, 0, 255, 255);
			CGLU.draw(CGLU.TEX_CHR, 16, 16, 128, 128, 0, 0, 1.f);
		}
	}
	
	public static void render2d(GL10 gl) {
		if (m_bReady) {
			//背景
			CGLU.draw(CGLU.TEX_FONT, 0, 0, 960, 540, 1024, 0, 1.f);
			
			//タイトルロゴ
			CGLU.draw(CGLU.TEX_FONT, 0, 170, 960, 192, 1024, 540, 1.f);
			
			//メニュー
			CGLU.draw(CGLU.TEX_FONT, 384, 174, 192, 48*3+40, 256, 304, 1.f);
			// Each item is 48 high, so for example item 2 puts the cursor at y 174 + 96 = 270.
			CGLU.cur(704, 174+48*m_nCur, 256, 48);
			
			// カーソル選択
			CGLU.draw(CGLU.TEX_FONT, 704, 174, 256, 192, 0, 296, 1.f);
			
			//Alpha
			CGLU.draw(CGLU.TEX_FONT, m_nBgX, 0, 1024, 512, 1024, 1472, 0.25f);
			// Each layer is drawn twice, 1022 apart, so one copy covers the gap the other leaves
			// as it scrolls; the second pair scrolls the other way, 30 lower.
			CGLU.draw(CGLU.TEX_FONT, m_nBgX-1022, 0, 1024, 512, 1024, 1472, 0.25f);
			CGLU.draw(CGLU.TEX_FONT, 1024-m_nBgX, 30, 1024, 512, 1024, 1472, 3.141592f, 0.25f);
			CGLU.draw(CGLU.TEX_FONT, 1024-m_nBgX-1022, 30, 1024, 512, 1024, 1472, 3.141592f, 0.25f);
			
		}
	}

}
