/*
 * Holds on-screen input and status helpers. checkKey turns a touch on one of the renderer's seven
 * key rectangles into pad bits. setCommand stores a command per rectangle in Rpn00Renderer.m_nCmd,
 * and updateTB refreshes the shown clock and battery percentage on a countdown. All fields are
 * static, so the constructor and init reset state shared by every caller.
 */
package com.valdeza.Rpn00;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;

import java.util.Calendar;

public class CUi {
	public static int m_nBtyNow;
	public static int m_nBtyMax;

	private static Paint m_pPaint;
	private static int   m_nFontOff;

	public static final int KEY_MAX = 7;
	public static final int[] s_key = {
		CConst.PAD_DN,
		CConst.PAD_LF,
		CConst.PAD_RI,
		CConst.PAD_UP,
		CConst.PAD_B0,
		CConst.PAD_B1,
		CConst.PAD_B2
	};
	
	public static Bitmap m_iFrame;
	public static Canvas m_gFrame;

	
	private static final int TB_UPDATE_TIME    = 120*1024;
	private static       int m_fTBTime;
	public  static       int m_nHour           = 0;
	public  static       int m_nMint           = 0;
	public  static       int m_nBattery;

	public CUi() {
		m_nBtyNow           = 0;
		m_nBtyMax           = 100;
		// A short first countdown makes the first clock and battery refresh come well before a
		// full TB_UPDATE_TIME period.
		m_fTBTime           = 4*1024;
		m_nHour             = 0;
		m_nMint             = 0;
	}

	public void init () {
		m_pPaint = new Paint();
		m_pPaint.setTypeface(Typeface.MONOSPACE);
		m_pPaint.setTextSize(16.f);
		m_pPaint.setStrokeWidth(1.f);
		m_pPaint.setAntiAlias(true);
		m_pPaint.setStyle(Paint.Style.FILL);
		m_pPaint.setFilterBitmap(false);
		m_pPaint.setTypeface(CUtil.m_pTypeface);
		m_nFontOff = (int)m_pPaint.ascent();
		// ascent is negative above the baseline, so negating it gives the distance from the text
		// top down to the baseline.
		m_nFontOff = -m_nFontOff;
		
		//標準コマンドセット
		setCommand(0, 0);		//タッチ
		setCommand(1, 1);
		setCommand(2, 2);
		setCommand(3, 3);
		setCommand(4, CConst.CMD_CHECK);
		setCommand(5, CConst.CMD_NONE);
		setCommand(6, CConst.CMD_NONE);
	}

	/** ガイド用タッチチェック
	 * @param evt [0]=x, [1]=y, [2]=action
	 * @return 制御対象キー
	 */
	public static int checkKey(int[] evt) {
		int nKey = 0;
		if (!Rpn00Renderer.m_bReady) return nKey;
		for (int i = 0; i < KEY_MAX; ++i) {
			// Left and top edges are exclusive and right and bottom inclusive, so a point on a
			// shared edge falls in only one rectangle.
			if (Rpn00Renderer.m_rKey[i].left < evt[0] && Rpn00Renderer.m_rKey[i].right >= evt[0]
				&& Rpn00Renderer.m_rKey[i].top < evt[1] && Rpn00Renderer.m_rKey[i].bottom >= evt[1]) {
				switch (evt[2]) {
				// Down, move and pointer-down set the key's bit, and up and pointer-up leave it
				// clear.
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_POINTER_DOWN: {
					nKey |= s_key[i];
					break;
				}
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP: {
					nKey &= ~s_key[i];
					break;
				}
				}
			}
		}
		return nKey;
	}

	/** コマンドのくっつけ
	 */
	public static void setCommand(int nRect, int nCmd) {
		Rpn00Renderer.m_nCmd[nRect] = nCmd;
	}

	/** コマンドのはがし
	 */
	public static void removeCommand(int nRect) {

	}
	
	/** タイマーバー更新
	 */
	public static void updateTB(int fTime) {
		//時間
		m_fTBTime -= fTime;
		if (m_fTBTime <= 0) {
			// Adding the period back keeps any leftover time, so refreshes stay on schedule.
			m_fTBTime += TB_UPDATE_TIME;
			Calendar pCal = Calendar.getInstance();
			m_nHour = pCal.get(Calendar.HOUR_OF_DAY);
			m_nMint = pCal.get(Calendar.MINUTE);
			//電池
			 int nBty = (int)(((float)m_nBtyNow/m_nBtyMax)*100.f);
			if (nBty < 0  ) nBty = 0;
			if (nBty > 100) nBty = 100;
			m_nBattery = nBty;
		}		
	}
}
