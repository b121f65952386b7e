/*
 * Loads the skill table from the asset skill.sys into parallel static arrays indexed by skill
 * number, which other code reads directly. init reads exactly SKILL_MAX fixed-size records in
 * order; on a read error it prints the record index, and later records keep their default values.
 */
package com.valdeza.Rpn00;

import java.io.InputStream;

public class CSkill {

	public static final int
		SKILL_MAX = 256;

	public static String[] 
		m_szName = new String[ SKILL_MAX ],
		m_szExplain = new String[ SKILL_MAX ];
		
	public static int
		m_nMax;

	public static int[] 
		m_nTarget 	= new int[ SKILL_MAX ],
		m_nType 	= new int[ SKILL_MAX ],
		m_nIcon 	= new int[ SKILL_MAX ];

	/**
	 * One entry per attribute bit, each 0 or 1, unpacked from a single byte.
	 */
	public static int[][]
		m_nAttr 	= new int[ SKILL_MAX ][ 8 ];
		
	public static int[] 
		m_nStat 	= new int[ SKILL_MAX ],
		m_nCMp 		= new int[ SKILL_MAX ],
		m_nHp 		= new int[ SKILL_MAX ],
		m_nMp 		= new int[ SKILL_MAX ],
		m_nAp 		= new int[ SKILL_MAX ],
		m_nDp 		= new int[ SKILL_MAX ],
		m_nSp 		= new int[ SKILL_MAX ],
		m_nLp 		= new int[ SKILL_MAX ],
		m_nEft 		= new int[ SKILL_MAX ];

	public static int[][]
		m_nEftImg 	= new int[ SKILL_MAX ][ 8 ],
		m_nEftSe 	= new int[ SKILL_MAX ][ 8 ];
				
	//コンストラクタ
	public CSkill() {
	}

	//****************
	// 初期化
	//****************
	public void init() {
		int i=0;
		
		byte[] name = new byte[16];
		byte[] explain = new byte[48];
		
		try{
			
			InputStream stream = CUtil.m_pAm.open( "skill.sys" );
			
			// Each record is 16 name bytes, 48 explanation bytes, then 32 bytes of numbers, 96 in
			// all.
			for( i=0; i < SKILL_MAX; ++i ) {
				
				for( int j = 0; j < 16; ++j ) {			//スキル名称
					name[j] = (byte)stream.read();
				}
									
				// Decoded as Shift_JIS and trimmed of padding; the same buffers are refilled for
				// each record.
				m_szName[ i ] = new String( name, "Shift_JIS" ).trim();
				
				for( int j = 0; j < 48; ++j ) {			//スキル説明
					explain[j] = (byte)stream.read();
				}
									
				m_szExplain[ i ] = new String( explain, "Shift_JIS" ).trim();
				
				m_nTarget[ i ] 		= stream.read();		//1byte
				m_nType[ i ] 		= stream.read();		//1byte
				m_nIcon[ i ] 		= stream.read();		//1byte
				
				int nTemp1 = stream.read();		//1byte
					
				// 属性ビットを展開
				for( int j = 0; j < 8; ++j ) {
					// Least significant bit first: a byte of 5 sets attributes 0 and 2 and leaves
					// the rest 0.
					m_nAttr[ i ][ j ] = nTemp1 & 0x01;
					nTemp1 /= 2;
				}
				
				m_nStat[ i ] 		= stream.read();	//1byte
				m_nCMp[ i ] 		= stream.read();	//1byte
				
				nTemp1 = stream.read();		//1byte
				int nTemp2 = stream.read();	//1byte
				// Big-endian: bytes 0x01 and 0x2C give 256 + 44 = 300.
				m_nHp[ i ] 			= (nTemp1 << 8) | nTemp2;									//2byte
				
				nTemp1 = stream.read();		//1byte
				nTemp2 = stream.read();	//1byte
				m_nMp[ i ] 			= (nTemp1 << 8) | nTemp2;									//2byte
				
				m_nAp[ i ] 			= stream.read();	//1byte
				m_nDp[ i ] 			= stream.read();	//1byte
				m_nSp[ i ] 			= stream.read();	//1byte
				m_nLp[ i ] 			= stream.read();	//1byte
				m_nEft[ i ] 		= stream.read();	//1byte
					
				for( int j = 0; j < 8; ++j ) {
					m_nEftImg[ i ][ j ] = stream.read();		//1byte
				}
				
				for( int j = 0; j < 8; ++j ) {
					m_nEftSe[ i ][ j ] 	= stream.read();		//1byte
				}
					
				// Skips one padding byte so the next record starts on its boundary.
				stream.read();									//1byte
					
			}
			
			stream.close();

		}catch( Exception e ){
			// On failure the table stays partly filled, and records read before the error remain
			// valid.
			System.out.println("[ERR]CSkill.init[" + i + "]:" + e);
		}
		
	}

}
