/*
 * Loads the item table from the asset item.sys into parallel static arrays indexed by item number,
 * filling all ITEM_MAX entries in one pass of init. Each record is 144 bytes read in a fixed
 * order: Shift_JIS text, single-byte values, big-endian 16-bit values, a 256-flag bitmap and a
 * padding tail. Other code reads the arrays directly once init has run.
 */
package com.valdeza.Rpn00;

import java.io.InputStream;

public class CItem {
	public static final int ITEM_MAX = 128;		/* 最大アイテム数 */
	
	public static int m_nMax;
	public static String[] m_szName = new String[ITEM_MAX];
	public static String[] m_szExplain = new String[ITEM_MAX];
	public static int[] m_nTarget = new int[ITEM_MAX];
	public static int[] m_nType = new int[ITEM_MAX];
	public static int[] m_nIcon = new int[ITEM_MAX];
	public static int[][] m_nAttr = new int[ITEM_MAX][8];
	public static int[] m_nStat = new int[ITEM_MAX];
	public static int[] m_nPrice = new int[ITEM_MAX];
	public static boolean[][] m_bChar = new boolean[ITEM_MAX][256];
	public static int[] m_nHp = new int[ITEM_MAX];
	public static int[] m_nMp = new int[ITEM_MAX];
	public static int[] m_nAp = new int[ITEM_MAX];
	public static int[] m_nDp = new int[ITEM_MAX];
	public static int[] m_nSp = new int[ITEM_MAX];
	public static int[] m_nLp = new int[ITEM_MAX];
	public static int[] m_nEft = new int[ITEM_MAX];
	public static int[][] m_nEftImg = new int[ITEM_MAX][8];
	public static int[][] m_nEftSe = new int[ITEM_MAX][8];
	
	/* 初期化
	 */
	public void init() {
		int i = 0;
		int t1;
		int t2;
		int j;
		byte[] name = new byte[16];
		byte[] explain = new byte[48];
		InputStream is;
		
		try {
			is = CUtil.m_pAm.open("item.sys");
			for(i = 0; i < ITEM_MAX; i++) {
				for(j = 0; j < 16; j++) {name[j] = (byte)is.read();}
				// trim drops the padding after the name, since it strips every character at or
				// below U+0020, NUL included.
				m_szName[i] = new String(name, "Shift_JIS").trim();
				for(j = 0; j < 48; j++) {explain[j] = (byte)is.read();}
				m_szExplain[i] = new String(explain, "Shift_JIS").trim();
				m_nTarget[i] = is.read();
				m_nType[i] = is.read();
				m_nIcon[i] = is.read();
				for(j = 0; j < 8; j++) {m_nAttr[i][j] = is.read();}
				m_nStat[i] = is.read();
				t1 = is.read();
				t2 = is.read();
				// Two bytes form one big-endian value, so 0x01 then 0x2C gives 300.
				m_nPrice[i] = (t1 << 8) | t2;
				t1 = is.read();
				t2 = is.read();
				m_nHp[i] = (t1 << 8) | t2;
				t1 = is.read();
				t2 = is.read();
				m_nMp[i] = (t1 << 8) | t2;
				m_nAp[i] = is.read();
				m_nDp[i] = is.read();
				m_nSp[i] = is.read();
				m_nLp[i] = is.read();
				// The 32 bytes unpack into 256 flags, low bit first: bit j of byte t2 lands at
				// index t2*8+j, so a byte of 5 at t2=1 sets indices 8 and 10.
				for(t2 = 0; t2 < 32; t2++) {
					t1 = is.read();
					for(j = 0; j < 8; j++) {m_bChar[i][j + (t2 << 3)] = (t1 % 2) != 0;t1 /= 2;}
				}
				m_nEft[i] = is.read();
				for(j = 0; j < 8; j++) {m_nEftImg[i][j] = is.read();}
				for(j = 0; j < 8; j++) {m_nEftSe[i][j] = is.read();}
				// Nine unused bytes are skipped so the next record starts on its 144-byte
				// boundary.
				for(j = 0; j < 9; j++) {is.read();}
			}
			is.close();
		} catch (Exception ex) {
			System.out.println("[ERR]CItem.init[" + i + "]:" + ex);
		}
	}
}
