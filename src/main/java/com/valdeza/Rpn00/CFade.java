/*
 * Runs a timed full-screen fade. init picks the direction and length, then update is called once
 * per frame with the elapsed time and returns true until the fade ends.
 */
package com.valdeza.Rpn00;

// フェード関連クラス
public class CFade {
	public static final int FADE_OUT = 0;
	public static final int FADE_IN	= 1;

	public static boolean m_bFade;
	public static boolean m_bView;
	public static float m_fAlpha;		// フェード用
	private static int m_fTime;
	private static int m_nMode;
	private static int FADE_TIME = 1024;

	public CFade() {
		m_bFade = false;
		m_bView = false;
		m_fTime = 0;
		m_fAlpha = 0;
		m_nMode = FADE_OUT;
	}

	public static void init(int mode,int time,int col) {
		m_nMode = mode;
		m_fTime = 0;
		// A time of 0 selects the default length, 1024.
		FADE_TIME = (time == 0) ? 1024 : time;
		m_bFade = true;
		m_bView = true;
		if (mode == FADE_IN) m_fAlpha = 1;
		else m_fAlpha = 0;
	}

	public static boolean update(int fTime) {
		m_fTime += fTime;
		if (m_fTime > FADE_TIME) m_fTime = FADE_TIME;
		int tt;
		if (m_nMode == FADE_OUT) tt = CMath.fx_div(m_fTime,FADE_TIME);
		else tt = CMath.fx_div(FADE_TIME - m_fTime,FADE_TIME);

		// Alpha rises from 0 to 1 during FADE_OUT and falls from 1 to 0 during FADE_IN.
		m_fAlpha = tt / 4096.0f;
		// フェード
		if (m_fTime >= FADE_TIME) {
			m_fTime = FADE_TIME;
			m_bFade = false;
			// After a fade out, m_bView stays true and keeps the screen covered. Only a finished
			// fade in clears it.
			if (m_nMode == FADE_IN) m_bView = false;
		}
		return m_bFade;
	}
}
