/*
 * Drives a caption's opacity through fade-in, hold and fade-out phases, timed by the step passed
 * to update, and then clears m_bTelop. init is ignored while a caption is still active, and
 * render2d draws nothing.
 */
package com.valdeza.Rpn00;

import javax.microedition.khronos.opengles.GL10;

public class CTelop {

	private static final int INOUT_TIME = 0x00000800;
	private static final int WAIT_TIME = 0x00005000;
	
	public static boolean m_bTelop;
	
	public static float m_fAlpha;
	private static int m_fTime;
	private static int m_nPhase;
	
	private static int m_nNo;		//表示中テロップ
	
	public CTelop() {
		m_bTelop = false;
		
		m_fAlpha  = 0.f;
		m_nPhase  = 0;
		m_fTime   = 0;
		m_nNo     = 0;
		
	}
	
	public static void init(int no) {
		if (m_bTelop) return;
		
		m_bTelop = true;
		
		m_fAlpha  = 0.f;
		m_nPhase  = 0;
		m_fTime   = 0;
		m_nNo     = no;
	}
	
	public static void update(int fTime) {
		switch (m_nPhase) {
		// Phase 0 resets the timer and falls through, so the first fade step already runs on the
		// same call.
		case 0: m_fTime = 0; m_nPhase++;	//フェードイン
		case 1:
			m_fTime += fTime;
			m_fAlpha = CMath.fx_div(m_fTime, INOUT_TIME);
			if (m_fTime >= INOUT_TIME) {
				// Alpha is pinned to exactly 1 when the fade ends, so a step that overshoots
				// cannot leave it off.
				m_fAlpha = 1.f;
				m_fTime = 0;
				m_nPhase++;
			}
			break;
		case 2:	//状態継続
			m_fTime += fTime;
			if (m_fTime > WAIT_TIME) {
				m_fTime = 0;
				m_nPhase++;
			}
			break;
		case 3:	//フェードアウト
			m_fTime += fTime;
			m_fAlpha = CMath.fx_div(INOUT_TIME-m_fTime, INOUT_TIME);
			if (m_fTime >= INOUT_TIME) {
				m_fAlpha = 0.f;
				m_fTime = 0;
				m_nPhase++;
			}
			break;
		case 4: m_bTelop = false; break;
		default: break;
		}
	
	}

	public static void render2d(GL10 gl) {
	}

}
