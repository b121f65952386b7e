/*
 * Loads the request table from req.sys into parallel static arrays, one 272-byte record per index
 * up to REQ_MAX: two trimmed Shift_JIS text fields, single-byte type and kind values, and
 * big-endian 16-bit counts and price.
 */
package com.valdeza.Rpn00;

import java.io.InputStream;

public class CReq {
	public static final int REQ_MAX = 256;	/* 最大リクエスト数 */
	
	public static int m_nMax;
	public static String[] m_szName = new String[REQ_MAX];
	public static String[] m_szExplain = new String[REQ_MAX];
	public static int[] m_nType = new int[REQ_MAX];
	public static int[] m_nKind = new int[REQ_MAX];
	public static int[] m_nNum = new int[REQ_MAX];
	public static int[] m_nFeeType = new int[REQ_MAX];
	public static int[] m_nFeeKind = new int[REQ_MAX];
	public static int[] m_nFeeNum = new int[REQ_MAX];
	public static int[] m_nPrice = new int[REQ_MAX];
	
	/* 初期化
	 */
	public void init() {
		int i = 0;
		int t1;
		int t2;
		int j;
		byte[] name = new byte[32];
		byte[] explain = new byte[224];
		InputStream is;
		
		try {
			is = CUtil.m_pAm.open("req.sys");
			for(i = 0; i < REQ_MAX; i++) {
				for(j = 0; j < 32; j++) {name[j] = (byte)is.read();}
				m_szName[i] = new String(name, "Shift_JIS").trim();
				for(j = 0; j < 224; j++) {explain[j] = (byte)is.read();}
				m_szExplain[i] = new String(explain, "Shift_JIS").trim();
				m_nType[i] = is.read();
				m_nKind[i] = is.read();
				t1 = is.read();
				t2 = is.read();
				// High byte first, so 0x00 then 0x0A gives 10.
				m_nNum[i] = (t1 << 8) | t2;
				m_nFeeType[i] = is.read();
				m_nFeeKind[i] = is.read();
				t1 = is.read();
				t2 = is.read();
				m_nFeeNum[i] = (t1 << 8) | t2;
				t1 = is.read();
				t2 = is.read();
				m_nPrice[i] = (t1 << 8) | t2;
				// Six trailing bytes are discarded to reach the start of the next 272-byte record.
				is.read();
				is.read();
				is.read();
				is.read();
				is.read();
				is.read();
			}
			is.close();
		} catch (Exception ex) {
			// Records read before a failure stay loaded; i in the message is the index where
			// reading stopped.
			System.out.println("[ERR]CQuest.init[" + i + "]:" + ex);
		}
	}
}
