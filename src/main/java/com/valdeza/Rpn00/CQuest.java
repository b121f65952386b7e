/*
 * Loads quest names and descriptions from quest.sys into static arrays: QUEST_MAX records of 256
 * bytes, each a 32-byte and a 224-byte Shift_JIS field with trailing padding trimmed.
 */
package com.valdeza.Rpn00;

import java.io.InputStream;

public class CQuest {
	public static final int QUEST_MAX = 256;	/* 最大クエスト数 */
	
	public static int m_nMax;
	public static String[] m_szName = new String[QUEST_MAX];
	public static String[] m_szExplain = new String[QUEST_MAX];
	
	/* 初期化
	 */
	public void init() {
		int i = 0;
		int j;
		byte[] name = new byte[32];
		byte[] explain = new byte[224];
		InputStream is;
		
		try {
			// m_nMax is set to 64 whatever the file holds, while all QUEST_MAX records are still
			// read.
			m_nMax = 64;
			is = CUtil.m_pAm.open("quest.sys");
			for(i = 0; i < QUEST_MAX; i++) {
				for(j = 0; j < 32; j++) {name[j] = (byte)is.read();}
				m_szName[i] = new String(name, "Shift_JIS").trim();
				for(j = 0; j < 224; j++) {explain[j] = (byte)is.read();}
				m_szExplain[i] = new String(explain, "Shift_JIS").trim();
			}
			is.close();
		} catch (Exception ex) {
			System.out.println("[ERR]CQuest.init[" + i + "]:" + ex);
		}
	}
}
