/*
 * Keeps save data for SLOT_MAX slots: callers edit one working slot buffer, copy it into the
 * in-memory image with saveSlot, and write the whole image with save; load and loadSlot run the
 * other way. After the slots the image has one more SLOT_SIZE region whose bytes at offsets 1, 2
 * and 3 hold the last slot number, the check code and the extra flag. On disk the slot bytes are
 * XORed with a 7-bit sum, which load verifies before accepting the file.
 */
package com.valdeza.Rpn00;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CRam {
	public static final int SLOT_MAX = 3;
	public static final int SLOT_SIZE = 20 * 1024;
	private static final int RAM_SIZE = SLOT_SIZE * (SLOT_MAX + 1);
	private static final String RAM_FILE = "/Rpn00.ram";

	
	private static byte[] ram = new byte[RAM_SIZE];
	private static byte[] slot = new byte[SLOT_SIZE];
	private static byte[] m_nRam = new byte[RAM_SIZE];
	public static int m_nSlot;
	private static boolean m_bRam;
	
	/* 初期化
	 */
	public void init() {
		for(int i = 0; i < RAM_SIZE; i++) {ram[i] = 0;}
		for(int i = 0; i < SLOT_SIZE; i++) {slot[i] = 0;}
		// -1 marks that no slot has been saved or restored yet.
		m_nSlot = -1;
		m_bRam = false;
	}
	/**
	 * スロットに設定
	 * @param n 位置
	 * @param val 値
	 */
	public boolean set(int n, int val) {
		if((n < 0) || (n >= SLOT_SIZE)) {return false;}
		
		// Only the low 8 bits are kept, so 300 is stored as 44.
		slot[n] = (byte) (val & 0xff);
		return true;
	}
	/**
	 * スロットから読む
	 * @param n 位置
	 */
	public static int get(int n) {
		if((n < 0) || (n >= SLOT_SIZE)) {return -1;}
		
		return CUtil.BtoI(slot[n]);
	}
	/**
	 * スロットに設定
	 */
	public static boolean setAll(byte[] n) {
		// A shorter array overwrites only the start of the slot; bytes past n.length keep their
		// previous values.
		if(n.length > SLOT_SIZE) {return false;}
		System.arraycopy(n, 0, slot, 0, n.length);
		return true;
	}
	/**
	 * スロットから読む
	 */
	public static boolean getAll(byte[] n) {
		if(n.length > SLOT_SIZE) {return false;}
		
		System.arraycopy(slot, 0, n, 0, n.length);
		return true;
	}
	/**
	 * RAMの子供のスロットに保存
	 * @param n スロット番号
	 */
	public static boolean saveSlot(int n) {
		if((n < 0) || (n >= SLOT_MAX)) {return false;}
		
		m_nSlot = n;			/* スロット保存 */
		// This only changes the memory image; nothing reaches the file until save is called.
		System.arraycopy(slot, 0, ram, m_nSlot * SLOT_SIZE, SLOT_SIZE);
		ram[SLOT_SIZE * SLOT_MAX + 1] = (byte) m_nSlot;
		return true;
	}
	/**
	 * RAMを保存
	 */
	public static boolean save() {
		String fname;
		FileOutputStream fos = null;
		
		// The code is summed from the plain copy before the XOR, and the encoding is applied to
		// the copy so ram itself stays plain.
		System.arraycopy(ram, 0, m_nRam, 0, RAM_SIZE);
		byte t = getCode();
		m_nRam[SLOT_SIZE * SLOT_MAX + 2] = t;
		for(int i = 0; i < SLOT_SIZE * SLOT_MAX; i++) {m_nRam[i] = (byte) (m_nRam[i] ^ t);}
		
	 	try {
	 		fname = "/data/data/" + CData.m_sPkgName + RAM_FILE;
	 		fos = new FileOutputStream(fname);
	 		fos.write(m_nRam);
	 		fos.close();
		} catch (Exception ex) {
			Log.e("[ERR]", "CRam.save:" + ex);
			if(fos != null) {try{fos.close();}catch(Exception ex2) {}}
			return false;
		}
	 	m_bRam = true;
		return true;
	}
	/**
	 * RAMのスロットを読む
	 * @param n スロット番号
	 */
	public static boolean loadSlot(int n) {
		if((n < 0) || (n >= SLOT_MAX)) {return false;}
		
		System.arraycopy(ram, n * SLOT_SIZE, slot, 0, SLOT_SIZE);
		return true;
	}
	/**
	 * RAMを読む
	 */
	public static boolean load() {
		String fname;
		int size, off = 0;
		FileInputStream fin = null;

		m_bRam = false;
	 	try {
	 		fname = "/data/data/" + CData.m_sPkgName + RAM_FILE;
	 		fin = new FileInputStream(fname);
	 		do {
	 			// Reading repeats until read returns -1 at end of file, or 0 once the buffer is
	 			// full, because one read may deliver fewer bytes.
	 			size = fin.read(m_nRam, off, m_nRam.length - off);
	 			if(size > 0) off += size;
	 		} while(size > 0);
	 		fin.close();
		} catch (Exception ex) {
			Log.e("[ERR]", "CRam.load:" + ex);
			if(fin != null) {try{fin.close();}catch(Exception ex2) {}}
			return false;
		}
		byte t = m_nRam[SLOT_SIZE * SLOT_MAX + 2];
		// The bytes are decoded with the stored code and the sum is taken again; on a mismatch ram
		// is left untouched and m_bRam stays false.
		for(int i = 0; i < SLOT_SIZE * SLOT_MAX; i++) {m_nRam[i] = (byte) (m_nRam[i] ^ t);}
		if(getCode() == t) {
			System.arraycopy(m_nRam, 0, ram, 0, RAM_SIZE);
			m_bRam = true;
			m_nSlot = ram[SLOT_SIZE * SLOT_MAX + 1];	/* スロット復活 */
		}
		else {return false;}
		return true;
	}
	/**
	 * 最後のスロット番号を読む
	 */
	public static int getLastSlot() {
		return m_nSlot;
	}
	/**
	 * 最後のスロット番号を設定
	 * @param n スロット番号
	 */
	public static void setLastSlot(int n) {
		m_nSlot = n;
	}
	/**
	 * エキストラをあげる
	 */
	public static void setExtra() {
		// The flag is set only in memory and is written out by the next save.
		ram[SLOT_SIZE * SLOT_MAX + 3] = 1;
	}
	/**
	 * エキストラが有効か？
	 */
	public static boolean isExtra() {
		return ram[SLOT_SIZE * SLOT_MAX + 3] > 0;
	}
	/**
	 * チェックコードづくり
	 */
	private static byte getCode() {
		long t = 0;
		for(int i = 0; i < SLOT_SIZE * SLOT_MAX; i++) {
			t += m_nRam[i];
		}
		// Bytes are summed as signed values and the low 7 bits kept, giving 0 to 127; bytes 1, 2
		// and -1 sum to 2, so the code is 2.
		return (byte) (t & 127);
	}
	/**
	 * RAMが有効か
	 */
	public static boolean isRam() {return m_bRam;}
}
