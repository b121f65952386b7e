/*
 * Loads the enemy table once from the enemy.sys asset into parallel static arrays, indexed by
 * enemy number 0 to 127. init reads 128 fixed-size records in order, and each field of record p
 * goes into index p of its own array.
 */
package com.valdeza.Rpn00;

import java.io.InputStream;

public class CEnemy {
    /**
     * Capacity of every array here, and the number of records init reads.
     */
    public static final int	ENEMY_MAX 	= 128;

    public static int	m_nMax;

	public static String[] m_szName	= new String[ENEMY_MAX];
	public static int[] m_nChr		= new int[ENEMY_MAX];
	public static int[] m_nLv		= new int[ENEMY_MAX];
	public static int[] m_nHp		= new int[ENEMY_MAX];
	public static int[] m_nMp		= new int[ENEMY_MAX];
	public static int[] m_nAp		= new int[ENEMY_MAX];
	public static int[] m_nDp		= new int[ENEMY_MAX];
	public static int[] m_nSp		= new int[ENEMY_MAX];
	public static int[] m_nLp		= new int[ENEMY_MAX];
	public static int[] m_nWp		= new int[ENEMY_MAX];
	public static int[][] m_nAttr	= new int[ENEMY_MAX][8];
	public static int[] m_nStat		= new int[ENEMY_MAX];

	public static int[] m_nGold= new int[ENEMY_MAX];
	public static int[] m_nExp= new int[ENEMY_MAX];
	public static int[] m_nItem1	= new int[ENEMY_MAX];
	public static int[] m_nItem2	= new int[ENEMY_MAX];
	public static int[] m_nRare		= new int[ENEMY_MAX];
	public static int[] m_nDrop= new int[ENEMY_MAX];


	public static int[][] m_nPrg	= new int[ENEMY_MAX][8];
	public static int[][] m_nCmd	= new int[ENEMY_MAX][256];
	public static int[] m_nCmdSp	= new int[ENEMY_MAX];

	public void init() {
		int p = 0,i = 0;
		// Name buffer of 16 bytes, decoded as Shift_JIS and trimmed at both ends.
		byte[] name = new byte[16];
		InputStream in;

		try {
	        in = CUtil.m_pAm.open("enemy.sys");
	        for (p = 0;p < ENEMY_MAX;p++) {
	        	for (i = 0;i < 16;i++) name[i] = (byte)in.read();
	        	m_szName[p] = new String(name, "Shift_JIS").trim();
	        	m_nChr	[p] 	= in.read();
				m_nLv	[p]		= in.read();
	        	// Java evaluates operands left to right, so the first byte read is the high byte.
	        	// Bytes 0x01 then 0x2C give 300.
	        	m_nHp	[p]		= (in.read() << 8) | in.read();
	        	m_nMp	[p]		= (in.read() << 8) | in.read();
				m_nAp	[p]		= in.read();
				m_nDp	[p]		= in.read();
				m_nSp	[p]		= in.read();
				m_nLp	[p]		= in.read();
				m_nWp	[p]		= in.read();
				for (i = 0;i < 8;i++) m_nAttr[p][i] = in.read();
				m_nStat	[p]		= in.read();

	        	m_nGold	[p]	= (in.read() << 8) | in.read();
				m_nExp	[p] = in.read();
				m_nItem1[p] = in.read();
				m_nItem2[p] = in.read();
				m_nRare[p] = in.read();
				m_nDrop[p] = in.read();

				for (i = 0;i < 8;i++) {
					m_nPrg[p][i] = in.read();
				}
				// 1バイトにつき8コマンド分のフラグ
				for (i = 0;i < 32;i++) {
					// 32 bytes expand to 256 flags, lowest bit first: bit wk of byte i goes to
					// m_nCmd[p][i*8+wk]. A byte 0x05 at i = 1 sets entries 8 and 10.
					int di = in.read();
					for (int wk=0;wk < 8;wk++) {
						m_nCmd[p][i*8+wk] = di & 1;
						di = di / 2;
					}
				}
				m_nCmdSp[p] = in.read();
				// Skipping 44 bytes makes each record 128 bytes: 36 of name and stats, 7 of
				// rewards, 8, 32, 1, then 44. A full table is therefore 16384 bytes.
				for (i = 0;i < 44;i++) in.read();

			}
			in.close();
		} catch (Exception ee) {
			// Any exception ends loading at record p, which is printed. Records from p onward keep
			// the values they already had.
			System.out.println("[ERR]CEnemy.init["+p+"]:"+ee);
		}
	}
}
