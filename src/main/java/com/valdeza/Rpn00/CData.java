/*
 * Holds the game's shared state in static fields and moves it between three forms: the packed data
 * files cfg.sys and player.sys, the live fields that game code reads and changes, and the flat
 * byte buffer m_nData that CRam stores. init must run first; it fills every field from the data
 * files and sets default options. decode loads m_nData from CRam and unpacks it through
 * setBin2Dat, and encode packs the fields back through setDat2Bin before storing. The two
 * converters mirror each other's offsets, so a change to one layout must be made in both. The
 * remaining methods adjust party, gold, item and quest state, recompute stats with setParam, and
 * fill m_nList for menus.
 */
package com.valdeza.Rpn00;

import java.io.InputStream;

public class CData
{
	public static boolean m_bApp; 		// 実効ck
	public static boolean m_bSize;
	public static boolean m_bFraud; 	// 詐欺防止
	public static boolean m_bState; 	// state有効
	public static boolean m_bInt; 		// ブレーク開始
	public static int     m_nLoadMap;
	public static float   m_fPadAlpha;  // パッド透明度
	public static float   m_fTBAlpha;   // トレイ透明度
	public static boolean m_bKanji; 	// 漢字対応
	public static int     m_nMsgSpeed;
	public static boolean m_bFPS; 		// FPS表示
	public static boolean m_bFit;
	public static int     m_nFrame;
	public static boolean m_bMapSoftKey;

	/**
	 * Offsets into m_nData for option bytes and world state. The 256 player blocks of PS_OFF bytes
	 * end exactly at 0x4000, so this area begins right after them. Each float and 32-bit value
	 * takes 4 big-endian bytes, which is why D_X (0x4011) is followed by D_Y at 0x4015.
	 */
	public static final int D_BGMVOL =  0x4000;
	public static final int D_FPS =  0x4001;
	public static final int D_FPSVIEW =  0x4002;
	public static final int D_TB =  0x4003;
	public static final int D_TBALPHA =  0x4004;
	public static final int D_FIT =  0x4005;
	public static final int D_SOFTKEY =  0x4006; 
	public static final int D_KEYSTYLE =  0x4007;
	public static final int D_KEYSIZE =  0x4008;
	public static final int D_KEYALPHA =  0x4009;
	public static final int D_FRAME =  0x400a;
	public static final int D_MESSP = 0x400b;
	public static final int D_PLAYER =  0x0000;
	/**
	 * Size of one record in player.sys: 16 name bytes, 3 equipment, 1 chr, 1 level, two 2-byte and
	 * four 1-byte base values, the same again for growth, 256 skill levels and 27 skipped bytes,
	 * which adds up to 320 (0x140). init reads these fields in place but never uses this constant.
	 */
	private static final int PD_OFF = 0x140;
	public static final int D_MAP =  0x4010;
	public static final int D_X =  0x4011;
	public static final int D_Y =  0x4015;
	public static final int D_DIR =  0x4019;
	public static final int D_STATE =  0x401a;
	public static final int D_SHIP =  0x401b;
	public static final int D_SHIPX =  0x401c;
	public static final int D_SHIPY =  0x4020;
	public static final int D_AERO =  0x4024;
	public static final int D_AEROX =  0x4025;
	public static final int D_AEROY =  0x4029;
	public static final int D_PARTY =  0x402d;
	public static final int D_GOLD =  0x4035;
	public static final int D_BGMBAK =  0x4039;
	public static final int D_ENCOUNT =  0x403a;
	/**
	 * Items take 128 bytes from here. Mate (32), switch (32), quest (64), request (64) and value
	 * (256) blocks then follow back to back, each ending where the next constant begins, and the
	 * mini map bits start at D_MAPLOOK.
	 */
	public static final int D_ITEM =  0x403e;
	public static final int D_MATE =  0x413e;
	public static final int D_SW =  0x415e;
	public static final int D_QUEST =  0x417e;
	public static final int D_REQ =  0x41be;
	public static final int D_VAL =  0x41fe;
	public static final int D_MAPLOOK =  0x42fe;

	public static boolean m_bEPWin;  	// エピソード達成ウインドウ表示
	public static int     m_nEPNo;
	public static int     m_nEPEx; 		// 加算経験値

	public static boolean m_bEvt; 		// イベント中
	public static int     m_nEvtNo; 		

	public static int     m_nEvtOff; 	// イベント中フラグON
	public static String  m_sPkgName; // パッケージ名
	public static String  m_szKey; // サブミット
	public static int m_nErr;
	
	public static float   m_fEncount; 
	public static float   m_fAeroH; 	// 浮遊地形用

	public static int     m_nPlayerMax; // 使用Max

	public static int     m_nPreDir; 	
	/**
	 * Three copies of the player position, each set to the same value on load, with m_nDir holding
	 * the matching directions. Only index 0 is written back by setDat2Bin.
	 */
	public static float[] m_fPX = new float[3]; 
	public static float[] m_fPY = new float[3]; 

	private static final int DEF_KEYSIZE = 3;
	public static int     m_nKeyStyle; // 0:btn 1:pad
	public static int     m_nKeySize;
	public static int     m_nKeyAlpha;
	public static int     m_nMap; 		// 現在マップ番号
	public static float m_nMemX;
	public static float     m_nMemY;
	public static float m_fDefShipX;
	public static float m_fDefShipY;
	public static float m_fDefAeroX;
	public static float m_fDefAeroY;
	public static int  m_nLockType;
	public static int  m_nLockNo;
	public static boolean m_bNet;
	public static float m_fScale;
	public static int[] m_nDir = new int[3];
	public static float m_fShipX;
	public static float m_fShipY;
	public static float m_fAeroX;
	public static float m_fAeroY;
	public static int m_nMapBgm;
	public static int m_nShipBgm;
	public static int m_nAeroBgm;
	public static int m_nShip;
	public static int m_nAero;
	public static int m_nState;
	public static int m_nFileMode;
	public static int m_nMemMap;
	public static int m_nBattleMap; 		// battle背景
	public static int m_nPNChr; 
	public static int m_nGold; 
	public static int m_nName;
	/**
	 * Bytes per player block in m_nData. Block i starts at i*0x40, with name at 0x00, level 0x10,
	 * exp 0x11, HP 0x12-0x13, MP 0x14-0x15, equipment 0x16-0x18, and skills 0x1a-0x21.
	 */
	public static final int PS_OFF = 0x40; 
	public static final int P_MAX = 0x100; 
	public static int m_nScrOffX;

	public static String m_szName[] = new String[0x100];
	public static int m_nChr[] = new int[0x100];
	public static int m_nLv[] = new int[0x100];
	public static int m_nExp[] = new int[0x100];
	public static int m_nMHp[] = new int[0x100];
	public static int m_nHp[] = new int[0x100];
	public static int m_nMMp[] = new int[0x100];
	public static int m_nMp[] = new int[0x100];
	public static int m_nAp[] = new int[0x100];
	public static int m_nDp[] = new int[0x100];
	public static int m_nSp[] = new int[0x100];
	public static int m_nLp[] = new int[0x100];
	public static int m_nUeAp[] = new int[0x100];
	public static int m_nUeDp[] = new int[0x100];
	public static int m_nUeSp[] = new int[0x100];
	public static int m_nUeLp[] = new int[0x100];
	public static int m_nDfHp[] = new int[0x100];
	public static int m_nDfMp[] = new int[0x100];
	public static int m_nDfAp[] = new int[0x100];
	public static int m_nDfDp[] = new int[0x100];
	public static int m_nDfSp[] = new int[0x100];
	public static int m_nDfLp[] = new int[0x100];
	public static int m_nUpHp[] = new int[0x100];
	public static int m_nUpMp[] = new int[0x100];
	public static int m_nUpAp[] = new int[0x100];
	public static int m_nUpDp[] = new int[0x100];
	public static int m_nUpSp[] = new int[0x100];
	public static int m_nUpLp[] = new int[0x100];
	/**
	 * Three equipment item ids per player. setParam uses them as indices into the CItem stat
	 * tables.
	 */
	public static int m_nEquip[][] = new int[0x100][3];
	public static int m_nItem[] = new int[0x80];
	/**
	 * Eight learned-skill slots per player, where 255 marks an empty slot. upLv and init fill the
	 * first empty slot they find.
	 */
	public static int m_nSkill[][] = new int[0x100][8];
	/**
	 * For each player and each skill id, the level at which that skill is learned. In init, a
	 * value of 100 means the skill is known from the start.
	 */
	public static int m_nUpSkill[][] = new int[0x100][0x100];
	public static byte[] m_nSw = new byte[0x100];
	/**
	 * Switch values as loaded from cfg.sys. Unlike m_nSw, setBin2Dat never overwrites this copy.
	 */
	public static byte[] m_nDefSw = new byte[0x100];
	public static int m_nQuest[] = new int[0x100]; // 0:無し 1:進行中 2:達成 3:完了
	public static int m_nReq[] = new int[0x100]; // 0:無し 1:進行中 2:達成 3:完了
	public static int m_nMate[] = new int[0x100];
	/**
	 * Party member indices; 255 marks an empty place, and upLv returns at once for it.
	 */
	public static int m_nParty[] = new int[8];
	public static int m_nVal[] = new int[0x100];
	/**
	 * One bit per cell for 256 cells on each of 64 maps. init sets every cell to 1, and the saved
	 * form packs each map into 32 bytes.
	 */
	public static byte[][] m_nMiniMap = new byte[0x40][0x100];
	public static String  m_szState[] = new String[5];
	public static String  m_szEquip[] = new String[3];
	public static String  m_szSystem[] = new String[0x20];
	/**
	 * Ten menu rows built by setList, each holding [id, count or cost], with 0xff in column 0
	 * marking an unused row.
	 */
	public static int m_nList[][] = new int[10][2];
	public static int m_nLock[] = new int[0x10];
	/**
	 * Flat buffer exchanged with CRam. setDat2Bin packs the fields into it and setBin2Dat unpacks
	 * them, so both must agree on every offset.
	 */
	public static byte[] m_nData = new byte[0x5000];

	/**
	 * Frame timing kept together by setFPS: SYNC is 1000/FPS milliseconds, and FTIME is
	 * 0x1000/FPS. The defaults match 15 fps (1000/15 = 66, 4096/15 = 273).
	 */
	public static int FPS = 15;
	public static int SYNC = 66;
	public static int FTIME = 273;

	public static int[] m_nShop = new int[8];

	/**
	 * Even though this is an instance constructor, it only sets static flags and the frame rate.
	 * The game data itself is loaded by init.
	 */
	public CData(){
		m_bApp=true;
		m_bSize=true;
		m_bFraud=false;
		m_bState=false;
		m_bInt=false;
		m_bNet=false;
		m_szKey="";
		m_fScale=1.0f;
		setFPS(60);
	} // ctor

	/**
	 * Loads cfg.sys and then player.sys in a fixed byte order, so each read below depends on all
	 * reads before it. A running sum cd over the cfg.sys bytes is compared with a stored checksum.
	 * Any exception is logged and loading stops, but the defaults after the try block are still
	 * applied.
	 */
	public static void init(){
		System.out.println("CData.init:st");
		byte[] sz = new byte[0x10];
		byte[] sm = new byte[0x40];
		int i;
		int n;
		int k;

		for( i=0; i<P_MAX; i++ ){
			m_szName[i] = "";
		} // for

		m_nMap=0;
		m_nKeyStyle = 0;
		m_nKeySize = DEF_KEYSIZE;
		m_fPadAlpha = 0.4f;
		m_fTBAlpha = 0.6f;

		try{
			// Each read below takes one byte in file order, and nearly every byte is added to the
			// checksum cd.
			InputStream is = CUtil.m_pAm.open("cfg.sys");

			long cd=0;
			int nb;
			// These first four header bytes are only summed into cd. Like the kanji flag after
			// them, they are cast straight to byte rather than passed through CUtil.BtoI.
			cd+=(nb=(byte)is.read());
			cd+=(nb=(byte)is.read());
			cd+=(nb=(byte)is.read());
			cd+=(nb=(byte)is.read());

			// Only the exact value 1 turns on Shift_JIS names; any other byte leaves kana-table
			// names.
			cd+=(n=(byte)is.read()); // 漢字対応
			m_bKanji=false;
			if( n==1 ){
				m_bKanji = true;
			} // if
			// Table sizes for sound, players, items, skills, quests and requests, one byte each,
			// giving a maximum of 255.
			cd+=(CSound.m_nBgmMax =(n = CUtil.BtoI((byte)is.read())));
			cd+=(CSound.m_nSeMax = (n = CUtil.BtoI((byte)is.read())));
			cd+=(m_nPlayerMax = (n = CUtil.BtoI((byte)is.read())));
			cd+=(CItem.m_nMax = (n = CUtil.BtoI((byte)is.read())));
			cd+=(CSkill.m_nMax = (n = CUtil.BtoI((byte)is.read())));
			cd+=(CQuest.m_nMax = (n = CUtil.BtoI((byte)is.read())));
			cd+=(CReq.m_nMax = (n = CUtil.BtoI((byte)is.read())));

			cd+=(nb=CUtil.BtoI((byte)is.read()));
			cd+=(nb=CUtil.BtoI((byte)is.read()));
			cd+=(nb=CUtil.BtoI((byte)is.read()));
			cd+=(nb=CUtil.BtoI((byte)is.read()));

			// Five state names and then three equipment names, each a fixed 16-byte Shift_JIS
			// field, trimmed so padding is dropped.
			for( i=0; i<5; i++ ){
				for( k=0; k<0x10; k++ ){
					cd+=(nb=CUtil.BtoI((byte)is.read()));  
					sz[k] = (byte)nb;
				} // for
				m_szState[i] = new String(sz,"Shift_JIS").trim();
			} // for
			for( i=0; i<3; i++ ){
				for( k=0; k<0x10; k++ ){
					cd+=(nb=CUtil.BtoI((byte)is.read()));  
					sz[k] = (byte)nb;
				} // for
				m_szEquip[i] = new String(sz,"Shift_JIS").trim();
			} // for

			// 32 bytes hold 256 one-bit flags, least significant bit first. For example, byte 0x05
			// at i=0 sets m_nMate[0] and m_nMate[2] to 1 and the others to 0.
			for( i=0; i<32; i++ ){
				n=CUtil.BtoI((byte)is.read());  
				cd+=n;
				for( k=0; k<8; k++ ){
					m_nMate[i*8+k] = (byte)((n>>k)&0x01); // 1人1bit
				} // for
			} // for

			// The switches use the same bit layout, and each value is also copied into m_nDefSw.
			for( i=0; i<32; i++ ){
				n=CUtil.BtoI((byte)is.read());  
				cd+=n;
				for( k=0; k<8; k++ ){
					m_nSw[i*8+k] = (byte)((n>>k)&0x01); // 1スイッチ1bit
					m_nDefSw[i*8+k] = m_nSw[i*8+k];
				} // for
			} // for

			// Four 2-bit values per byte, slot 0 in the low bits. For example, 0xC9 gives slots 1,
			// 2, 0, 3.
			for( i=0; i<64; i++ ){
				n=CUtil.BtoI((byte)is.read());  
				cd+=n;
				for( k=0; k<4; k++ ){
					m_nQuest[i*4+k] = (byte)((n>>(k<<1))&0x03); //1ミッション2bit
				} // for
			} // for

			for( i=0; i<64; i++ ){
				n=CUtil.BtoI((byte)is.read());  
				cd+=n;
				for( k=0; k<4; k++ ){
					m_nReq[i*4+k] = (byte)((n>>(k<<1))&0x03); //1ミッション2bit
				} // for
			} // for
			// Sixteen 32-bit values, each stored high byte first. For example, bytes 00 00 01 02
			// give 0x102 (258).
			for( i=0; i<16; i++ ){
				int hh;
				cd+=(hh=CUtil.BtoI((byte)is.read()));
				int hl;
				cd+=(hl=CUtil.BtoI((byte)is.read()));
				int lh;
				cd+=(lh=CUtil.BtoI((byte)is.read()));
				int ll;
				cd+=(ll=CUtil.BtoI((byte)is.read()));
				m_nLock[i]=(hh<<24)|(hl<<16)|(lh<<8)|ll;
			} // for

			// 32 system strings in 64-byte Shift_JIS fields, read with the separate 64-byte buffer
			// sm.
			for( i=0; i<32; i++ ){
				for( k=0; k<0x40; k++ ){
					cd+=(nb=CUtil.BtoI((byte)is.read()));  
					sm[k] = (byte)nb;
				} // for
				m_szSystem[i] = new String(sm,"Shift_JIS").trim();
			} // for
 
			// チェックサム対象外
			for( i=0; i<15; i++ ){
				is.read();
			} // for
			// The checksum byte is compared with the sum modulo 101. The 15 bytes just skipped are
			// not part of the sum. A mismatch only clears m_bApp, so loading continues.
			n=CUtil.BtoI((byte)is.read()); 
			if( (cd%101)!=n ){
				m_bApp=false;
			} // if
			is.close();

			is = CUtil.m_pAm.open("player.sys");

			// One 320-byte record for each of the 256 players, in the layout counted at PD_OFF.
			for( i=0; i<256; i++ ){
				if( ! m_bKanji ){
					for( k=0; k<0x10; k++ ){
						sz[k] = (byte)is.read();
						m_nData[D_PLAYER+i*PS_OFF+k]=sz[k]; 
					} // for

					// Without kanji, each byte indexes CConst.KANA. The first character is
					// always taken, and later zero bytes are skipped so short names get no padding
					// characters. The raw bytes are also copied into the player area of m_nData.
					m_szName[i] = CConst.KANA.substring(sz[0],sz[0]+1);
					for( k=1; k<0x10; k++ ){
						if( sz[k]!=0 ){
							m_szName[i] += CConst.KANA.substring(sz[k],sz[k]+1);
						} // if
					} // for
				}else{
					for( k=0; k<0x10; k++ ){
						sz[k] = (byte)is.read();
					} // for
					m_szName[i] = new String(sz,"Shift_JIS").trim();
				} // if
				// Experience starts at 0, and the three bytes after the name are equipment ids.
				m_nExp[i]=0;
				m_nEquip[i][0] = is.read(); 
				m_nEquip[i][1] = is.read(); 
				m_nEquip[i][2] = is.read(); 
				m_nChr[i] = is.read(); 
				m_nLv[i] = is.read(); 
				// Two-byte values are read high byte first. For example, 0x01 then 0x2C gives 300.
				m_nDfHp[i] = (CUtil.BtoI((byte)is.read())<<8) | CUtil.BtoI((byte)is.read());
				m_nDfMp[i] = (CUtil.BtoI((byte)is.read())<<8) | CUtil.BtoI((byte)is.read());
				m_nDfAp[i] = is.read(); 
				m_nDfDp[i] = is.read(); 
				m_nDfSp[i] = is.read(); 
				m_nDfLp[i] = is.read(); 
				m_nUpHp[i] = (CUtil.BtoI((byte)is.read())<<8) | CUtil.BtoI((byte)is.read());
				m_nUpMp[i] = (CUtil.BtoI((byte)is.read())<<8) | CUtil.BtoI((byte)is.read());
				m_nUpAp[i] = is.read(); 
				m_nUpDp[i] = is.read(); 
				m_nUpSp[i] = is.read(); 
				m_nUpLp[i] = is.read(); 

				// Equipment and growth values must be read before this call. Passing true also
				// fills current HP and MP to their new maximums.
				setParam( i, true );

				// All slots start empty (255), so skills marked 100 fill slots in ascending skill
				// id order. Any after the eighth are not recorded.
				for( k=0; k<0x08; k++ ){
					m_nSkill[i][k] = 255;
				} // for
				for( k=0; k<0x100; k++ ){
					m_nUpSkill[i][k] = is.read(); 
					if( m_nUpSkill[i][k]==100 ){
						for( int m=0; m<0x08; m++ ){
							if( m_nSkill[i][m]==255 ){
								m_nSkill[i][m] = k;
								break; 
							} // if
						} // for
					} // if
				} // for k
				// Skips the rest of the 320-byte record so the next read starts at the next
				// player.
				for( k=0; k<27; k++ ){
					is.read();
				} // for k
			} // for i

			// Only the first three party places come from the file; the other five stay empty.
			for( i=0; i<8; i++ ){
				m_nParty[i] = 255;
			} // for i
			m_nParty[0] = is.read(); 
			m_nParty[1] = is.read(); 
			m_nParty[2] = is.read(); 
			// Five bytes between the party and the gold are skipped.
			is.read();
			is.read();
			is.read();
			is.read();
			is.read();
			// Gold is four bytes, high byte first.
			sz[0] = (byte)is.read();
			sz[1] = (byte)is.read();
			sz[2] = (byte)is.read();
			sz[3] = (byte)is.read();
			m_nGold = (CUtil.BtoI(sz[0])<<24) | (CUtil.BtoI(sz[1])<<16) | (CUtil.BtoI(sz[2])<<8) | CUtil.BtoI(sz[3]);
			m_nMap = is.read(); 
			n = CUtil.BtoI((byte)is.read()); 
			// Coordinates are stored as whole bytes, and 0.5 is added, so a stored 10 becomes
			// 10.5.
			m_fPX[0]=0.5f+n;
			n = CUtil.BtoI((byte)is.read()); 
			m_fPY[0]=0.5f+n;
			m_nMapBgm = is.read(); 
			m_fPX[1]=m_fPX[0];
			m_fPX[2]=m_fPX[0];
			m_fPY[1]=m_fPY[0];
			m_fPY[2]=m_fPY[0];
			m_nShip = is.read(); 
			// The loaded position is also kept in m_fDefShipX/Y (and m_fDefAeroX/Y below).
			m_fDefShipX=m_fShipX = 0.5f+CUtil.BtoI((byte)is.read()); 
			m_fDefShipY=m_fShipY = 0.5f+CUtil.BtoI((byte)is.read()); 
			m_nShipBgm = is.read(); 
			m_nAero = is.read(); 
			m_fDefAeroX=m_fAeroX = 0.5f+CUtil.BtoI((byte)is.read()); 
			m_fDefAeroY=m_fAeroY = 0.5f+CUtil.BtoI((byte)is.read()); 
			m_nAeroBgm = is.read(); 
			is.close();
		}catch( Exception e ){
			// Only logs the error; fields not read yet keep their earlier values, and m_bApp is
			// not changed here.
			System.out.println("[ERR]CData.init:"+e);
		} // try

		// Runs whether or not loading succeeded: it clears the inventory, marks every mini map
		// cell as 1, and resets event, movement and option state.
		for( i=0; i<128; i++ ){
			m_nItem[i] = 0;
		} // for

		for( i=0; i<64; i++ ){
			for( k=0; k<256; k++ ){
				m_nMiniMap[i][k] = 1;
			} // for
		} // for

		// -1 is the starting value of m_nLoadMap, which this code sets here and otherwise leaves
		// alone.
		m_nLoadMap = -1;
		m_nDir[0]=m_nDir[1]=m_nDir[2]=0;
		m_nState=0;
		m_nFileMode=0;
		m_nEvtNo=0;
		m_nEvtOff=0;
		m_bEvt=false;
		m_fEncount=12.0f;
		m_fAeroH = 0;
		m_bEPWin = true;
		m_bMapSoftKey=false;
m_nData[D_SOFTKEY]=0;
		m_nMsgSpeed=1;

m_bFit=false;
m_nData[D_FPSVIEW]=0;
m_nData[D_FPS]=1;

m_nKeyStyle=0;
m_nData[D_KEYSTYLE]=(byte)m_nKeyStyle;
m_nKeySize=DEF_KEYSIZE;
m_nData[D_KEYSIZE]=(byte)m_nKeySize;
m_nFrame=0;
m_nData[D_FRAME]=(byte)m_nFrame;
// Option values are written into m_nData as well as the fields, so the next setDat2Bin/CRam save
// carries them. BGM and SE volume both use the D_BGMVOL byte.
m_nData[D_BGMVOL]=50;
CSound.setBgmVol(m_nData[D_BGMVOL]);
CSound.setSeVol(m_nData[D_BGMVOL]);
	System.out.println("CData.init:ed");
	} // init

	// バイナリからデータへ
	public static void setBin2Dat(){
		// Unpacks m_nData into the live fields, following the exact offsets written by setDat2Bin.
		// Level and experience are read as signed bytes; upLv keeps them at 99 or below, so they
		// fit. Player stats are then rebuilt by setParam without refilling HP/MP, so the saved
		// current HP and MP are kept.
		byte[] b = new byte[0x10];
		int i;
		int k;
		for( i=0; i<P_MAX; i++ ){
			for( k=0; k<0x10; k++ ){
				 b[k] = m_nData[D_PLAYER+k+i*PS_OFF];
			} // for
			m_szName[i] = "";
			 // If decoding fails, the name stays as the empty string set just above.
			 try{ m_szName[i] = new String(b,"Shift_JIS").trim();
			 }catch(Exception e){ System.out.println("[ERR]CData.setBin2Dat:"+e); } // try
 
			m_nLv[i] = m_nData[i*PS_OFF+0x10];
			m_nExp[i] = m_nData[i*PS_OFF+0x11];
			m_nHp[i] = (CUtil.BtoI(m_nData[i*PS_OFF+0x12])<<8) | CUtil.BtoI(m_nData[i*PS_OFF+0x13]);
			m_nMp[i] = (CUtil.BtoI(m_nData[i*PS_OFF+0x14])<<8) | CUtil.BtoI(m_nData[i*PS_OFF+0x15]);
			m_nEquip[i][0] = m_nData[i*PS_OFF+0x16];
			m_nEquip[i][1] = m_nData[i*PS_OFF+0x17];
			m_nEquip[i][2] = m_nData[i*PS_OFF+0x18];
			setParam( i, false );
			for( k=0; k<0x08; k++ ){
				m_nSkill[i][k] = CUtil.BtoI(m_nData[i*PS_OFF+0x1a+k]);
			} // for
		} // for
		CSound.setBgmVol(m_nData[D_BGMVOL]);
		CSound.setSeVol(m_nData[D_BGMVOL]);

		m_nMap = m_nData[D_MAP];
		int n;
  	n = (CUtil.BtoI(m_nData[D_X])<<24)
  	|(CUtil.BtoI(m_nData[D_X+1])<<16)
  	|(CUtil.BtoI(m_nData[D_X+2])<<8)
  	|(CUtil.BtoI(m_nData[D_X+3]));
		// Each position is stored as the 4 IEEE bit bytes of the float, high byte first, and is
		// rebuilt exactly by Float.intBitsToFloat.
		m_fPX[0] = Float.intBitsToFloat(n);
		m_fPX[1]=m_fPX[0];
		m_fPX[2]=m_fPX[0];

  	n = (CUtil.BtoI(m_nData[D_Y])<<24)
  	|(CUtil.BtoI(m_nData[D_Y+1])<<16)
  	|(CUtil.BtoI(m_nData[D_Y+2])<<8)
  	|(CUtil.BtoI(m_nData[D_Y+3]));
		m_fPY[0] = Float.intBitsToFloat(n);
		m_fPY[1]=m_fPY[0];
		m_fPY[2]=m_fPY[0];
		// The single saved direction and position are copied to all three entries, and also to
		// m_nPreDir.
		m_nDir[0] = m_nData[D_DIR];
		m_nDir[1] = m_nDir[0];
		m_nDir[2] = m_nDir[0];
		m_nPreDir = m_nDir[0];
		m_nState = m_nData[D_STATE];
		m_nShip = m_nData[D_SHIP];
  	n = (CUtil.BtoI(m_nData[D_SHIPX])<<24)
  	|(CUtil.BtoI(m_nData[D_SHIPX+1])<<16)
  	|(CUtil.BtoI(m_nData[D_SHIPX+2])<<8)
  	|(CUtil.BtoI(m_nData[D_SHIPX+3]));
		m_fShipX = Float.intBitsToFloat(n);
  	n = (CUtil.BtoI(m_nData[D_SHIPY])<<24)
  	|(CUtil.BtoI(m_nData[D_SHIPY+1])<<16)
  	|(CUtil.BtoI(m_nData[D_SHIPY+2])<<8)
  	|(CUtil.BtoI(m_nData[D_SHIPY+3]));
		m_fShipY = Float.intBitsToFloat(n);
		m_nAero = m_nData[D_AERO];
  	n = (CUtil.BtoI(m_nData[D_AEROX])<<24)
  	|(CUtil.BtoI(m_nData[D_AEROX+1])<<16)
  	|(CUtil.BtoI(m_nData[D_AEROX+2])<<8)
  	|(CUtil.BtoI(m_nData[D_AEROX+3]));
		m_fAeroX = Float.intBitsToFloat(n);
  	n = (CUtil.BtoI(m_nData[D_AEROY])<<24)
  	|(CUtil.BtoI(m_nData[D_AEROY+1])<<16)
  	|(CUtil.BtoI(m_nData[D_AEROY+2])<<8)
  	|(CUtil.BtoI(m_nData[D_AEROY+3]));
		m_fAeroY = Float.intBitsToFloat(n);

		for( i=0; i<8; i++ ){
			m_nParty[i] = CUtil.BtoI(m_nData[D_PARTY+i]);
		} // for i
  	m_nGold = (CUtil.BtoI(m_nData[D_GOLD])<<24)
  	|(CUtil.BtoI(m_nData[D_GOLD+1])<<16)
  	|(CUtil.BtoI(m_nData[D_GOLD+2])<<8)
  	|(CUtil.BtoI(m_nData[D_GOLD+3]));
		// The saved BGM number goes into m_nMapBgm, even though setDat2Bin writes it from
		// CSound.getBgm().
		m_nMapBgm = m_nData[D_BGMBAK];
  	n = (CUtil.BtoI(m_nData[D_ENCOUNT])<<24)
  	|(CUtil.BtoI(m_nData[D_ENCOUNT+1])<<16)
  	|(CUtil.BtoI(m_nData[D_ENCOUNT+2])<<8)
  	|(CUtil.BtoI(m_nData[D_ENCOUNT+3]));
		m_fEncount = Float.intBitsToFloat(n);

		for( i=0; i<128; i++ ){
			m_nItem[i] = CUtil.BtoI(m_nData[D_ITEM+i]);
		} // for

		int nd;
		for( i=0; i<32; i++ ){
			nd = CUtil.BtoI(m_nData[D_MATE+i]);
			for( k=0; k<8; k++ ){
				// Taking %2 and then dividing by 2 reads bits from least to most significant, the
				// inverse of the weighted sums in setDat2Bin.
				m_nMate[i*8+k] = (byte)(nd % 2);
				nd /= 2;
			} // for
		} // for
		for( i=0; i<32; i++ ){
			nd = CUtil.BtoI(m_nData[D_SW+i]);
			for( k=0; k<8; k++ ){
				m_nSw[i*8+k] = (byte)(nd % 2);
				nd /= 2;
			} // for
		} // for

		for( i=0; i<64; i++ ){
			nd = CUtil.BtoI(m_nData[D_QUEST+i]);
			for( k=0; k<4; k++ ){
				// Uses base 4 for the 2-bit quest values. For example, 201 gives 1, 2, 0, 3 for
				// slots 0 to 3.
				m_nQuest[i*4+k] = (byte)(nd % 4);
				nd /= 4;
			} // for
		} // for
		for( i=0; i<64; i++ ){
			nd = CUtil.BtoI(m_nData[D_REQ+i]);
			for( k=0; k<4; k++ ){
				m_nReq[i*4+k] = (byte)(nd % 4);
				nd /= 4;
			} // for
		} // for
		for( i=0; i<256; i++ ){
			m_nVal[i] = CUtil.BtoI(m_nData[D_VAL+i]);
		} // for
		// Each map has 32 bytes, 8 cells per byte, for 256 cells. 64 maps × 32 bytes = 0x800 bytes
		// from D_MAPLOOK, which ends at 0x4afe, inside the 0x5000 buffer.
		for( i=0; i<64; i++ ){
			for( int m=0; m<32; m++ ){
				nd = CUtil.BtoI(m_nData[D_MAPLOOK+i*32+m]);
				for( k=0; k<8; k++ ){
					m_nMiniMap[i][m*8+k] = (byte)(nd % 2);
					nd /= 2;
				} // for
			} // for
		} // for
	} // setBin2Dat

	// データからバイナリへ
	public static void setDat2Bin(){
		// Packs the live fields into m_nData using the same offsets that setBin2Dat reads. Must
		// run before CRam.setAll, as encode does.
		byte[] b = new byte[0x10];
		int i;
		int k;
		for( i=0; i<P_MAX; i++ ){
			// If encoding throws, b keeps its previous contents, and those are written for this
			// player.
			try{ b = m_szName[i].getBytes("Shift_JIS");
			}catch(Exception e){ }
			for( k=0; k<b.length; k++ ){
				 m_nData[D_PLAYER+k+i*PS_OFF]=b[k];
			} // for
			// Unused name bytes are zero-filled so setBin2Dat's trim gives the right length.
			for( k=b.length; k<0x10; k++ ){
				 m_nData[D_PLAYER+k+i*PS_OFF]=0;
			} // for
 
			m_nData[i*PS_OFF+0x10] = (byte)m_nLv[i];
			m_nData[i*PS_OFF+0x11] = (byte)m_nExp[i];
			m_nData[i*PS_OFF+0x12] = (byte)(m_nHp[i]>>8);
			m_nData[i*PS_OFF+0x13] = (byte)(m_nHp[i] & 0xff);
			m_nData[i*PS_OFF+0x14] = (byte)(m_nMp[i]>>8);
			m_nData[i*PS_OFF+0x15] = (byte)(m_nMp[i] & 0xff);
			m_nData[i*PS_OFF+0x16] = (byte)m_nEquip[i][0];
			m_nData[i*PS_OFF+0x17] = (byte)m_nEquip[i][1];
			m_nData[i*PS_OFF+0x18] = (byte)m_nEquip[i][2];
			// Byte 0x19 and bytes 0x22-0x3f of every player block are written as zero.
			m_nData[i*PS_OFF+0x19] = 0;
			for( k=0; k<0x08; k++ ){
				m_nData[i*PS_OFF+0x1a+k] = (byte)m_nSkill[i][k];
			} // for
			for( k=0; k<0x10; k++ ){
				m_nData[i*PS_OFF+0x22+k] = 0;
			} // for
			m_nData[i*PS_OFF+0x32] = 0;
			m_nData[i*PS_OFF+0x33] = 0;
			m_nData[i*PS_OFF+0x34] = 0;
			m_nData[i*PS_OFF+0x35] = 0;
			m_nData[i*PS_OFF+0x36] = 0;
			m_nData[i*PS_OFF+0x37] = 0;
			m_nData[i*PS_OFF+0x38] = 0;
			m_nData[i*PS_OFF+0x39] = 0;
			m_nData[i*PS_OFF+0x3a] = 0;
			m_nData[i*PS_OFF+0x3b] = 0;
			m_nData[i*PS_OFF+0x3c] = 0;
			m_nData[i*PS_OFF+0x3d] = 0;
			m_nData[i*PS_OFF+0x3e] = 0;
			m_nData[i*PS_OFF+0x3f] = 0;
		} // for

		// Writes zero to the 14 bytes after D_BGMVOL, which covers D_FPS up to D_MESSP.
		for( i=1; i<15; i++ ){
			m_nData[D_BGMVOL+i] = 0;
		} // for

		m_nData[D_MAP] = (byte)m_nMap;
		int n;
  	n = Float.floatToIntBits(m_fPX[0]);
		// Splits the float bits high byte first. n<<8>>24 isolates the second byte, and the byte
		// cast drops any sign bits. For example, 1.5f has bits 0x3FC00000 and is stored as 3F C0
		// 00 00.
		m_nData[D_X] = (byte)(n>>24);
		m_nData[D_X+1] = (byte)(n<<8>>24);
		m_nData[D_X+2] = (byte)(n<<16>>24);
		m_nData[D_X+3] = (byte)(n&0xff);
		n = Float.floatToIntBits(m_fPY[0]);
		m_nData[D_Y] = (byte)(n>>24);
		m_nData[D_Y+1] = (byte)(n<<8>>24);
		m_nData[D_Y+2] = (byte)(n<<16>>24);
		m_nData[D_Y+3] = (byte)(n&0xff);
		m_nData[D_DIR] = (byte)m_nDir[0];
		m_nData[D_STATE] = (byte)m_nState;
		m_nData[D_SHIP] = (byte)m_nShip;
		n = Float.floatToIntBits(m_fShipX);
		m_nData[D_SHIPX] = (byte)(n>>24);
		m_nData[D_SHIPX+1] = (byte)(n<<8>>24);
		m_nData[D_SHIPX+2] = (byte)(n<<16>>24);
		m_nData[D_SHIPX+3] = (byte)(n&0xff);
		n = Float.floatToIntBits(m_fShipY);
		m_nData[D_SHIPY] = (byte)(n>>24);
		m_nData[D_SHIPY+1] = (byte)(n<<8>>24);
		m_nData[D_SHIPY+2] = (byte)(n<<16>>24);
		m_nData[D_SHIPY+3] = (byte)(n&0xff);
		m_nData[D_AERO] = (byte)m_nAero;
		n = Float.floatToIntBits(m_fAeroX);
		m_nData[D_AEROX] = (byte)(n>>24);
		m_nData[D_AEROX+1] = (byte)(n<<8>>24);
		m_nData[D_AEROX+2] = (byte)(n<<16>>24);
		m_nData[D_AEROX+3] = (byte)(n&0xff);
		m_nData[D_AEROY] = 0;
		n = Float.floatToIntBits(m_fAeroY);
		m_nData[D_AEROY] = (byte)(n>>24);
		m_nData[D_AEROY+1] = (byte)(n<<8>>24);
		m_nData[D_AEROY+2] = (byte)(n<<16>>24);
		m_nData[D_AEROY+3] = (byte)(n&0xff);

		for( i=0; i<8; i++ ){
			m_nData[D_PARTY+i] = (byte)m_nParty[i];
		} // for i
  	m_nData[D_GOLD] = (byte)(m_nGold>>24);
  	m_nData[D_GOLD+1] = (byte)(m_nGold<<8>>24);
  	m_nData[D_GOLD+2] = (byte)(m_nGold<<16>>24);
  	m_nData[D_GOLD+3] = (byte)(m_nGold&0xff);
		// Stores the BGM playing now, not m_nMapBgm.
		m_nData[D_BGMBAK] = (byte)CSound.getBgm();
		n = Float.floatToIntBits(m_fEncount);
		m_nData[D_ENCOUNT] = (byte)(n>>24);
		m_nData[D_ENCOUNT+1] = (byte)(n<<8>>24);
		m_nData[D_ENCOUNT+2] = (byte)(n<<16>>24);
		m_nData[D_ENCOUNT+3] = (byte)(n&0xff);
		for( i=0; i<128; i++ ){
			m_nData[D_ITEM+i] = (byte)m_nItem[i];
		} // for

		int nd;
		for( i=0; i<32; i++ ){
			nd=0;
			// Weighting flag k by 2^k gives the same least-significant-first layout that cfg.sys
			// and setBin2Dat use.
			nd += m_nMate[i*8+0]*1;
			nd += m_nMate[i*8+1]*2;
			nd += m_nMate[i*8+2]*4;
			nd += m_nMate[i*8+3]*8;
			nd += m_nMate[i*8+4]*16;
			nd += m_nMate[i*8+5]*32;
			nd += m_nMate[i*8+6]*64;
			nd += m_nMate[i*8+7]*128;
			m_nData[D_MATE+i] = (byte)nd;
		} // for

		for( i=0; i<32; i++ ){
			nd=0;
			nd += m_nSw[i*8+0]*1;
			nd += m_nSw[i*8+1]*2;
			nd += m_nSw[i*8+2]*4;
			nd += m_nSw[i*8+3]*8;
			nd += m_nSw[i*8+4]*16;
			nd += m_nSw[i*8+5]*32;
			nd += m_nSw[i*8+6]*64;
			nd += m_nSw[i*8+7]*128;
			m_nData[D_SW+i] = (byte)nd;
		} // for

		for( i=0; i<64; i++ ){
			// Slot 0 goes in the low two bits. For example, states 1, 2, 0, 3 pack to 3<<6 | 0<<4
			// | 2<<2 | 1 = 201.
			nd = m_nQuest[i*4+3]<<6 
			| m_nQuest[i*4+2]<<4 
			| m_nQuest[i*4+1]<<2 
			| m_nQuest[i*4+0];
			m_nData[D_QUEST+i] = (byte)nd;
		} // for
		for( i=0; i<64; i++ ){
			nd = m_nReq[i*4+3]<<6 
			| m_nReq[i*4+2]<<4 
			| m_nReq[i*4+1]<<2 
			| m_nReq[i*4+0];
			m_nData[D_REQ+i] = (byte)nd;
		} // for
		for( i=0; i<256; i++ ){
			m_nData[D_VAL+i] = (byte)m_nVal[i];
		} // for
		for( i=0; i<64; i++ ){
			for( k=0; k<32; k++ ){
				nd=0;
				nd += m_nMiniMap[i][k*8+0]*1;
				nd += m_nMiniMap[i][k*8+1]*2;
				nd += m_nMiniMap[i][k*8+2]*4;
				nd += m_nMiniMap[i][k*8+3]*8;
				nd += m_nMiniMap[i][k*8+4]*16;
				nd += m_nMiniMap[i][k*8+5]*32;
				nd += m_nMiniMap[i][k*8+6]*64;
				nd += m_nMiniMap[i][k*8+7]*128;
				m_nData[D_MAPLOOK+i*32+k] = (byte)nd;
			} // for
		} // for
	} // setDat2Bin

	/**
	 * The slot number is not used; the result is only whether CRam.getLastSlot() reports a slot at
	 * 0 or above.
	 */
	public static boolean saveSp( int no ){
		boolean bRet = CRam.getLastSlot() >= 0;
		return bRet;
	} // saveSp

	// セーブデータ読み込み
	public static void decode(){
		// The order matters: the buffer must be filled from CRam before it is unpacked.
		CRam.getAll( m_nData );
		setBin2Dat(); 
	} // decode

	public static void encode(){
		// Packs first, so that CRam stores the current state.
		setDat2Bin();
		CRam.setAll( m_nData );
	} // encode

	// パラメータ設定
	public static void setParam( int n, boolean bFull ){
		// Recomputes one player's stats. For each stat the value is level × growth + base, plus
		// the sums from the three equipped items for AP, DP, SP and LP. For example, level 5, HP
		// growth 12 and base 40 give a maximum HP of 100. The m_nUe* arrays hold the values before
		// equipment.
		int t1=0;
		int t2=0;
		int t3=0;
		int t4=0;
		int i = m_nEquip[n][0];
		t1 += CItem.m_nAp[i];
		t2 += CItem.m_nDp[i];
		t3 += CItem.m_nSp[i];
		t4 += CItem.m_nLp[i];
		i = m_nEquip[n][1];
		t1 += CItem.m_nAp[i];
		t2 += CItem.m_nDp[i];
		t3 += CItem.m_nSp[i];
		t4 += CItem.m_nLp[i];
		i = m_nEquip[n][2];
		t1 += CItem.m_nAp[i];
		t2 += CItem.m_nDp[i];
		t3 += CItem.m_nSp[i];
		t4 += CItem.m_nLp[i];

		m_nMHp[n] = (m_nLv[n]*m_nUpHp[n])+m_nDfHp[n];
		m_nMMp[n] = (m_nLv[n]*m_nUpMp[n])+m_nDfMp[n];

		// Only a full refresh sets current HP and MP; otherwise they keep their values, even when
		// above the new maximums.
		if( bFull ){
			m_nHp[n] = m_nMHp[n];
			m_nMp[n] = m_nMMp[n];
		} // if

		m_nUeAp[n] = (m_nLv[n]*m_nUpAp[n])+m_nDfAp[n];
		m_nUeDp[n] = (m_nLv[n]*m_nUpDp[n])+m_nDfDp[n];
		m_nUeSp[n] = (m_nLv[n]*m_nUpSp[n])+m_nDfSp[n];
		m_nUeLp[n] = (m_nLv[n]*m_nUpLp[n])+m_nDfLp[n];

		m_nAp[n] = m_nUeAp[n] + t1;
		m_nDp[n] = m_nUeDp[n] + t2;
		m_nSp[n] = m_nUeSp[n] + t3;
		m_nLp[n] = m_nUeLp[n] + t4;
	} // setParam

	// 経験値加算
	public static int upLv( int n, int exp ){
		// Adds experience, using 100 points per level and a cap of 99. At most one level is gained
		// per call: for example, 80 + 45 gives a new level with 25 left, and any excess over 199
		// stays in m_nExp. It returns 0 when no level was gained. Otherwise it returns the id of
		// the last skill learned plus 1, which is 1 both when skill 0 was learned and when none
		// was.
		int sk = 0;
		if( n==255 ) return sk;
		if( m_nLv[n]>=99 ) return sk;
		int t1 = m_nExp[n]+exp;
		if( t1 > 99 ){
			t1 -= 100;
			m_nExp[n] = t1;
			m_nLv[n]++;
			if( m_nLv[n]==99 ) m_nExp[n] = 0; 
			// Learns every skill whose learn level equals the new level into the first empty slot.
			// If no slot is free, the skill is not recorded.
			for( int i=0; i<256; i++ ){
				if( m_nUpSkill[n][i] == m_nLv[n] ){
					for( int k=0; k<8; k++ ){
						if( m_nSkill[n][k] == 255 ){
							m_nSkill[n][k] = i;
							sk = i;
							break;
						} // if
					} // for
				} // if
			} // for i
			setParam( n, false );
			return sk+1;
		}else{
			m_nExp[n] = t1;
		} // if

		return sk;
	} // upLv

	// ゴールド入手
	public static boolean inGold( int n ){
		// Adds gold and caps it at 9,999,999. Returns false when the cap was hit, in which case
		// the gold is still set to the cap.
		boolean bRet = true;
		m_nGold += n;
		if( m_nGold > 9999999 ){
			m_nGold = 9999999;
			bRet = false;
		} // if
		return bRet;
	} // inGold

	// ゴールド取り出し
	public static boolean outGold( int n ){
		// Does nothing and returns false if there is not enough gold; otherwise it subtracts n.
		boolean bRet = true;
		if(( m_nGold - n ) < 0 ){
			bRet = false;
		}else{
			m_nGold -= n;
		} // if
		return bRet;
	} // outGold

	// アイテム入手
	public static boolean inItem( int n, int num ){
		// Adds one unit at a time up to 99. If the cap is reached, the count stays at 99 and the
		// result is false. A num of 0 or less changes nothing and returns true.
		boolean bRet = true;
		for( int i=0; i<num; i++ ){
			m_nItem[n]++;
			if( m_nItem[n]>99 ){
				m_nItem[n]=99;
				bRet = false;
				break;
			} // if
		} // for j
		return bRet;
	} // inItem

	// アイテム取り出し
	public static boolean outItem( int n, int num ){
		// Removes one unit at a time. If the count would go below zero it is set to 0 and false is
		// returned, so having 2 and removing 5 leaves 0 and returns false.
		boolean bRet = false;
		for( int i=0; i<num; i++ ){
			m_nItem[n]--;
			if( m_nItem[n]<0 ){
				m_nItem[n]=0;
				return bRet;
			} // if
		} // for j
		bRet = true;
		return bRet;
	} // outItem

	// HP回復
	public static void addHp( int n, int val ){
		// Raises current HP but never above m_nMHp. There is no lower bound, so a negative val can
		// take HP below zero.
		m_nHp[n] += val;
		if( m_nHp[n] > m_nMHp[n] ) m_nHp[n]=m_nMHp[n];
	} // addHp

	// MP回復
	public static void addMp( int n, int val ){
		// Works the same way as addHp, capping at m_nMMp.
		m_nMp[n] += val;
		if( m_nMp[n] > m_nMMp[n] ) m_nMp[n]=m_nMMp[n];
	} // addMp

	public static final int VAL_ELTIME = 1;
	public static final int VAL_MIDBGM = 14;
	public static final int VAL_MIDMAP = 5;
	public static final int VAL_MIDX = 6;
	public static final int VAL_MIDY = 10;

	/**
	 * Clears m_nList and fills up to 10 rows for the given list type. For items and quests, off
	 * counts matching owned entries until page*10 have been skipped; for example, page 1 skips the
	 * first 10 matches and lists the next 10. For items, kind 255 means all items, 254 means types
	 * below 0x10 other than 6, any value above 25 means all types above 25, and any other value
	 * means that exact type.
	 */
	public static void setList( int type, int kind, int page ){
		int i;
		for( i=0; i<10; i++ ){
			m_nList[i][0]=0xff;
			m_nList[i][1]=0;
		} // for
		int k=0;
		int off = 0;
		switch(type){
			case CConst.LIST_ITEM:
				for( i=0; i<128; i++ ){
					if( kind==255 ){
						if( page*10<=off ){
							if( m_nItem[i] > 0 ){
								m_nList[k][0]=i;
								m_nList[k][1]=m_nItem[i];
								System.out.println("["+k+"]"+i);
								k++;
								if( k>9 ) break;
							} // if
						}else{
							if( m_nItem[i]>0 ) off++;
						} // if
					}else if( kind==254 ){
						if( (page*10<=off && CItem.m_nType[i]<0x10 && CItem.m_nType[i]!=6 )){
							if( m_nItem[i] > 0 ){
								m_nList[k][0]=i;
								m_nList[k][1]=m_nItem[i];
								k++;
								if( k>9 ) break;
							} // if
						}else{
							if( m_nItem[i] > 0 && CItem.m_nType[i]<0x10 && CItem.m_nType[i]!=6) off++;
						} // if
					}else if( kind>25 ){
						if( (page*10<=off && CItem.m_nType[i]>25 )){
							if( m_nItem[i] > 0 ){
								m_nList[k][0]=i;
								m_nList[k][1]=m_nItem[i];
								k++;
								if( k>9 ) break;
							} // if
						}else{
							if( m_nItem[i] > 0 && CItem.m_nType[i]>25) off++;
						} // if
					}else{
						if( (page*10<=off && CItem.m_nType[i]==kind )){
							if( m_nItem[i] > 0 ){
								m_nList[k][0]=i;
								m_nList[k][1]=m_nItem[i];
								k++;
								if( k>9 ) break;
							} // if
						}else{
							if( m_nItem[i] > 0 && CItem.m_nType[i]==kind) off++;
						} // if
					} // if
				} // for
				break;
			case CConst.LIST_SKILL:
				for( i=0; i<8; i++ ){
					// Here kind is a player index. All eight slots are listed, empty ones as 255,
					// with the cost from CSkill.m_nCMp.
					int n = m_nSkill[kind][i];
					m_nList[k][0]=n;
					m_nList[k][1]=CSkill.m_nCMp[n];
					k++;
				} // for
				break;
			case CConst.LIST_QUEST:
				for( i=0; i<CQuest.m_nMax; i++ ){
					if((page*10<=off )){
						if( m_nQuest[i] > 0 ){
							m_nList[k][0]=i;
							k++;
							if( k>9 ) break;
						} // if
					}else{
						if( m_nQuest[i]>0 ) off++;
					} // if
				} // for
				break;
			case CConst.LIST_SHOP:
				for( i=0; i<8; i++ ){
					// Lists the eight shop entries as they are, with prices from CItem.m_nPrice.
					m_nList[i][0]=m_nShop[i];
					m_nList[i][1]=CItem.m_nPrice[m_nShop[i]];
				} // for
				break;
		} // switch
	} // setList

  // クエスト達成
  public static void compQuest( int no ){
    // Indices outside 0-254 are ignored; otherwise the quest status is set to 3.
    if( no<0||no>254 ) return;
    if( m_nQuest[no] != 3 ) m_nQuest[no] = 3;
  } // compQuest

	public static void setFPS(int fps){
		// A zero or negative rate is ignored, which also prevents division by zero. At 60 fps,
		// SYNC = 1000/60 = 16 and FTIME = 4096/60 = 68.
		if( fps>0 ){
			FPS = fps;
			SYNC = 1000 / FPS;
			FTIME = 0x1000 / FPS;
		} // if
	} // setFPS
} // CData
