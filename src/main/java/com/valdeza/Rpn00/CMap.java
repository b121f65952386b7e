/*
 * Runs the overhead field map of a tile-based game. init loads a ".map" asset into tile and
 * encounter tables and an ".evt" asset into event records with byte-code scripts. It then places
 * the player (object row 0) and the event objects (rows 1..255). update is called once per frame
 * with elapsed time and pad bits. It advances a phase state machine (standing, scripted moves,
 * script reading, message reveal, key waits, effects, yes/no, mode exits), aims the camera and
 * returns one shared result array. All state is static, so the static render2d draws from what
 * init and update leave behind, and it waits for m_bReady, which only init sets.
 */
package com.valdeza.Rpn00;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import java.io.InputStream;
import java.lang.reflect.Array;

import javax.microedition.khronos.opengles.GL10;

/*****************************************************************************************************************************/
/*	CMap																													*/
/*****************************************************************************************************************************/
public class CMap {
	/**
	 * Indices into the rows of m_fObj and m_fZ; in m_fZ the Y column holds the sort key, not a
	 * height.
	 */
	private static final int		X			= 0;					//	座標系0
	private static final int		Y			= 1;					//	座標系1
	private static final int		Z			= 2;					//	座標系2
	/**
	 * Column indices into each m_nObj row; FLAG, TYPE and POINT also index the three slots of
	 * m_nRst returned by update.
	 */
	private static final int		FLAG		= 0;					//	フラグ
	private static final int		TYPE		= 1;					//	種類
	private static final int		POINT		= 2;					//	ポイント
	private static final int		DIR			= 3;					//	方向
	private static final int		PIC			= 4;					//	画像No.
	private static final int		ANI			= 5;					//	アニメ
	private static final int		ANITIME		= 6;					//	アニメタイム
	private static final int		EXEC		= 7;					//	実行
	/**
	 * Column indices into m_nEvtInfo rows, in the same order the record header bytes appear in the
	 * event file.
	 */
	private static final int		PIC1		= 0;					//	画像1
	private static final int		PIC2		= 1;					//	画像2
	private static final int		PIC3		= 2;					//	画像3
	private static final int		PIC4		= 3;					//	画像4
	private static final int		PSW1		= 4;					//	ポイントスイッチ1
	private static final int		PSW2		= 5;					//	ポイントスイッチ2
	private static final int		PSW3		= 6;					//	ポイントスイッチ3
	private static final int		PSW4		= 7;					//	ポイントスイッチ4
	private static final int		DIR1		= 8;					//	方向1
	private static final int		DIR2		= 9;					//	方向2
	private static final int		DIR3		= 10;					//	方向3
	private static final int		DIR4		= 11;					//	方向4
	private static final int		ICON1		= 12;					//	アイコン1
	private static final int		ICON2		= 13;					//	アイコン2
	private static final int		ICON3		= 14;					//	アイコン3
	private static final int		ICON4		= 15;					//	アイコン4
	private static final int		GAZE1		= 16;					//	注目1
	private static final int		GAZE2		= 17;					//	注目2
	private static final int		GAZE3		= 18;					//	注目3
	private static final int		GAZE4		= 19;					//	注目4
	private static final int		EXEC1		= 20;					//	実行1
	private static final int		EXEC2		= 21;					//	実行2
	private static final int		EXEC3		= 22;					//	実行3
	private static final int		EXEC4		= 23;					//	実行4
	private static final int		SW			= 24;					//	スイッチ
	private static final int		ITEM		= 25;					//	アイテム
	private static final int		PARTY		= 26;					//	パーティー
	private static final int		REQ			= 27;					//	リクエスト
	private static final int		LYR			= 28;					//	レイヤー
	/**
	 * This slot receives the offset where the record's script starts, and setEvent copies it into
	 * m_nEvtOff.
	 */
	private static final int		EOF			= 29;					//	データ終端
	/**
	 * This slot receives the script's byte length including its terminator; zero marks the slot as
	 * holding no event.
	 */
	private static final int		ECT			= 30;					//	イベント用領域サイズ
	private static final int		CHIP		= 32;
	/**
	 * Dimensions of m_nMap and m_nEvt, although testMap only ever accepts cells below 64 on each
	 * axis.
	 */
	private static final int		MAPX		= 128;					//	マップXサイズ 
	private static final int		MAPY		= 128;					//	マップYサイズ 
	/**
	 * Distance moved per frame of a scripted move and per step of player movement; encounter
	 * countdown is reduced by the same amount.
	 */
	private static final float		MV			= 0.04f;				//	移動速度
	
	/**
	 * Values stored in m_nPhase and m_nPhaseNext; update and render2d switch on them.
	 */
	private static final int		ePhase_init				= 0;		//	フェーズ ロード
	private static final int		ePhase_stand			= 1;		//	フェーズ 待機
	private static final int		ePhase_move				= 2;		//	フェーズ 移動
	private static final int		ePhase_shipin			= 3;		//	フェーズ 予約１
	private static final int		ePhase_shipout			= 4;		//	フェーズ 予約２
	private static final int		ePhase_flyon			= 5;		//	フェーズ 予約３
	private static final int		ePhase_flyup			= 6;		//	フェーズ 予約４
	private static final int		ePhase_flydown			= 7;		//	フェーズ 予約５
	private static final int		ePhase_event			= 8;		//	フェーズ イベント
	private static final int		ePhase_save				= 9;		//	フェーズ セーブ
	private static final int		ePhase_msg				= 10;		//	フェーズ メッセージ
	private static final int		ePhase_key				= 11;		//	フェーズ キー
	private static final int		ePhase_wait				= 12;		//	フェーズ ウェイト
	private static final int		ePhase_effect			= 13;		//	フェーズ 特殊効果
	private static final int		ePhase_yesno			= 14;		//	フェーズ YESNO
	private static final int		ePhase_numlock			= 15;		//	フェーズ NUM LOCK
	private static final int		ePhase_to_map			= 16;		//	フェーズ マップへ
	private static final int		ePhase_to_menu			= 17;		//	フェーズ メニューへ
	private static final int		ePhase_to_battle		= 18;		//	フェーズ 戦闘へ
	private static final int		ePhase_to_shop			= 19;		//	フェーズ ショップへ
	private static final int		ePhase_to_reqshop		= 20;		//	フェーズ リクエストショップへ
	
	/**
	 * Facing angle for direction indices 0..3, written to column 3 of m_fObj.
	 */
	private static final float	s_dir[] = {
		 0.0f,270.0f, 90.0f,180.0f
	};
	/**
	 * Per-frame motion by direction: 0 moves +Z (pad down), 1 moves -X (left), 2 moves +X (right),
	 * 3 moves -Z (up).
	 */
	private static final float	s_mvx[] = {
		 0.0f, -MV,   MV,  0.0f
	};
	private static final float	s_mvz[] = {
		  MV,  0.0f, 0.0f, -MV
	};
	/**
	 * Collision look-ahead; added to the step, the tested point lies 0.3+0.04 = 0.34 cells ahead
	 * of the player.
	 */
	private static final float	s_mv_dirx[] = {
		 0.0f, -0.3f,  0.3f,  0.0f
	};
	private static final float	s_mv_dirz[] = {
		 0.3f,  0.0f,  0.0f, -0.3f
	};
	/**
	 * Probe offset for finding the object in front of the player, half a cell in the facing
	 * direction.
	 */
	private static final float	s_pt_dirx[] = {
		 0.0f, -0.5f,  0.5f,  0.0f
	};
	private static final float	s_pt_dirz[] = {
		 0.5f,  0.0f,  0.0f, -0.5f
	};
	
	/**
	 * Time per revealed message character, also the unit of the script's w wait command.
	 */
	private static final int	MSG_TIME	= 68;
	/**
	 * Period after which the shared walk frame m_nAni flips between 0 and 1.
	 */
	private static final int	ANI_TIME	= 2048;
	/**
	 * Duration of effect 2; also scales its overlay alpha in render2d.
	 */
	private static final int	EF2_TIME	= 4096;
	/**
	 * Result returned by update; the same array instance is returned every frame and reset to -1
	 * at the top of each update.
	 */
	private static int			m_nRst[]		= new int[3];
	/**
	 * Slot 0 is the sum of the first 4096 event bytes modulo 79, slot 1 the buffer's last byte; a
	 * mismatch makes update request reload code 99.
	 */
	private static long			m_nSum[]		= new long[2];
	private static int			m_nCode;
	/**
	 * Current event slot and read offset in m_nEvtDat; both are copied into CData before any
	 * command hands control to another mode, so init can resume there.
	 */
	private static int			m_nEvtNo;
	private static int			m_nEvtOff;
	/**
	 * Map-jump target filled by script command K and consumed by ePhase_to_map.
	 */
	private static int			m_nJumpMap;
	private static int			m_nJumpDir;
	private static float		m_fJumpX;
	private static float		m_fJumpY;
	private static int			m_nLock;
	private static int			m_nLockObj[]	= new int[8];
	/**
	 * Whole event file: record headers followed by each record's script bytes.
	 */
	private static byte			m_nEvtDat[];
	/**
	 * Tile codes indexed [x][y]; testMap treats codes below 0x60 as walkable.
	 */
	private static int			m_nMap[][]		= new int[MAPX][MAPY];			//	マップ
	/**
	 * Cell-to-event-slot lookup indexed [x][y]; 0 means the cell has no event.
	 */
	private static int			m_nEvt[][]		= new int[MAPX][MAPY];			//	マップイベント
	private static int			m_nEvtInfo[][]	= new int[256][32];				//	イベント情報
	/**
	 * Row 0 is the player, rows 1..255 the event objects sharing slot numbers with m_nEvtInfo.
	 */
	private static int			m_nObj[][]		= new int[256][8];				//	オブジェクト
	/**
	 * Columns X, Y, Z hold position and column 3 holds the facing angle from s_dir or setEvent.
	 */
	private static float		m_fObj[][]		= new float[256][4];			//	オブジェクト
	/**
	 * Only the first 256 rows are used: render2d fills each with object index, Z and 0 before
	 * sorting.
	 */
	private static float		m_fZ[][]		= new float[256*16][3];			//	Zソート用座標保管
	/**
	 * Characters revealed so far on each line; render2d draws 24 pixels of the message texture per
	 * revealed character.
	 */
	private static int			m_nMsgView[]	= new int[4];					//	メッセージ表示カウンタ（文字スクロール表現用）
	private static String		m_szMsgLine[]	= new String[4];				//	メッセージ本文 ４行分
	/**
	 * Set by the ~ command as its value byte minus 48, and reset to 3 by setEvent.
	 */
	private static int			m_nMsgColor;
	/**
	 * Index of the line being built in readEvent, and of the line being revealed in ePhase_msg.
	 */
	private static int			m_nMsgLine;
	/**
	 * Number of bytes written so far into readEvent's line buffer.
	 */
	private static int			m_nChrCnt;
	private static int			m_nName;			//	発話者名
	private static int			m_nStill;			//	スチル画像No.
	private static int			m_nSChr[]	= new int[8];							//	特殊表示キャラ画像
	private static int			m_nSChrX[]	= new int[8];							//	特殊表示キャラ座標
	private static int			m_nSChrY[]	= new int[8];							//	特殊表示キャラ座標
	/**
	 * Position set by W mode 1 from doubled script bytes; normal mode resets it to (0, 352).
	 */
	private static int			m_nSpMsgX;
	private static int			m_nSpMsgY;
	/**
	 * Number searched after the "h" marker when the second yes/no choice is taken.
	 */
	private static int			m_nYesNo;
	/**
	 * Direction and remaining frame count of a scripted move started by command X.
	 */
	private static int			m_nMoveDir;
	private static int			m_nMoveStep;
	/**
	 * Effect selector for effect(); 0 fades in, 1 fades out, 2 is a timed overlay, 99 waits for
	 * the fade to end.
	 */
	private static int			m_nEftNo;
	private static int			m_nPhase;
	/**
	 * Phase that effect() switches to once the current effect finishes.
	 */
	private static int			m_nPhaseNext;
	/**
	 * Yes/no cursor, always 0 or 1 because it is only set to 0 or toggled with ^=1.
	 */
	private static int			m_nCur;
	/**
	 * Encounter flags unpacked from 2048 bytes: 64 rows of 256 bits; movePlayer picks a row per
	 * 16x16-cell region and samples entries 0..127.
	 */
	private static int			m_nEpt[][]	= new int[64][256];				//	0:非エンカウント領域 1:エンカウント領域
	private static boolean		m_bMap;				//	マップ開閉フラグ
	private static boolean		m_bMapAni;			//	マップタイルアニメ
	private static int			m_nMapAni;			//	マップタイルアニメNo.
	private static boolean		m_bTime;
	private static boolean		m_bAni;
	private static boolean		m_bMsg;
	private static boolean		m_bSpMsg;
	/**
	 * When set, ePhase_msg returns straight to the script instead of waiting for a key; m_bSpMsg
	 * has the same effect there.
	 */
	private static boolean		m_bQtMsg;
	private static boolean		m_bEncount;			//	エンカウントフラグ
	private static boolean		m_bLoopX;			//	マップループフラグ X
	private static boolean		m_bLoopY;			//	マップループフラグ Y
	private static boolean		m_bDash;
	private static boolean		m_bName;			//	発話者名表示フラグ
	private static boolean		m_bWindow;			//	ウィンドウ表示フラグ
	private static boolean		m_bSe;
	private static int			m_nMapX;			//	マップX
	private static int			m_nMapY;			//	マップY
	private static int			m_nAni;				//	キャラアニメ番号
	private static int			m_fAniTime;			//	キャラアニメタイム経過
	/**
	 * Shared timer: counts up in ePhase_msg and effect 2, counts down in ePhase_wait, and is
	 * zeroed on most phase changes.
	 */
	private static int			m_fTime;			//	タイマー
	private static int			light=0;
	/**
	 * Recomputed each update from a sine of m_fAlphaTime over ALPHA_TIME.
	 */
	private static float		m_fAlpha=1.0f;		//	オブジェクト用アルファ値
	private static int			m_fAlphaTime=0;		//	オブジェクト用アルファタイム
	private final int			ALPHA_TIME=8192;	//	オブジェクト用アルファタイム
	
	/**
	 * False from construction until init finishes; render2d draws nothing while it is false.
	 */
	private static boolean		m_bReady;
	/**
	 * Off-screen 1024x128 bitmap into which readEvent draws message lines at 36-pixel spacing
	 * before it is turned into a texture.
	 */
	private static Bitmap		m_iMsg;
	private static Canvas		m_gMsg;
	
	/**
	 * Because every field is static, constructing a CMap replaces the shared message bitmap and
	 * marks the map not ready until init runs again.
	 */
	public CMap() {
		m_bReady		= false;	//	初期化完了フラグ


		//	メッセージ用bitmap生成
		m_iMsg = Bitmap.createBitmap(128*8, 32*4, Bitmap.Config.ARGB_4444);
		m_gMsg = new Canvas(m_iMsg);
		
	}
	
	/*************************************************************************************************************************/
	//	初期化
	/*************************************************************************************************************************/
	public void init() {
		/*************************************************************************************************************************/
		//	マップ読み込み
		/*************************************************************************************************************************/
		byte	mapdat[]	= new byte[18748];
		// 128*256 = 32768 bytes; init later reads index 32767 into m_nSum[1].
		m_nEvtDat			= new byte[128*256];
		try {
			// Asset name is the map number plus ".map"; any failure here skips the rest of this
			// block, leaving earlier tile and encounter data in place, but event loading below
			// still runs.
			InputStream is	= CUtil.m_pAm.open(CData.m_nMap+".map");

			//	ＭＡＰデータ読み込み
			if (is.read(mapdat)==-1)
				System.out.println("[ERR]CMap.init:map not read!!");
			is.close();
			
			//	読み込み用キャンバスの用意
			if (CData.m_nLoadMap!=CData.m_nMap) {
				// The map texture is rebuilt only when the map number changed since the last load,
				// so re-entering the same map reuses it.
				CData.m_nLoadMap=CData.m_nMap;
				Bitmap	pic = CUtil.createImage("map"+CData.m_nMap+".png",0);
				Rpn00.m_pView.loadTex(pic,CGLU.TEX_MAP);
			}
			

			//	エンカウントフラグ
			m_bEncount						= mapdat[0x0001] != 0;
			
			//	マップフラグ（マップ表示可能か否か）
			m_bMap							= (mapdat[0x0002] != 0);

			//	マップサイズ
			m_nMapX							= CUtil.BtoI(mapdat[0x05])+1;
			// Sizes are stored minus one, so a byte of 0x7f gives 128. The tile body starts at
			// 0x13c+2048 and is read row by row with stride m_nMapX. 0x13c (316) + 2048 + 128*128
			// = 18748, the buffer size.
			m_nMapY							= CUtil.BtoI(mapdat[0x06])+1;

			//	マップループフラグ
			m_bLoopX						= mapdat[0x07] != 0;
			m_bLoopY						= mapdat[0x08] != 0;

			//	タイルアニメ
			m_bMapAni						= mapdat[0x0d] != 0;
			// Tile animation restarts from frame 0 on every map load.
			m_nMapAni						= 0;
			
			//	戦闘背景
			CData.m_nBattleMap				= CUtil.BtoI(mapdat[0x0e]);
			
			
			//	エンカウント処理
			int n	= 2048;
			// Unpacks 2048 bytes, low bit first, eight flags per byte, 32 bytes per row. For
			// example, byte y=33 fills row 1 entries 8..15, and a value of 5 sets entries 8 and
			// 10.
			for (int y=0; y<n; y++) {
				int	t1	= CUtil.BtoI(mapdat[y+0x13c]);
				for (int x=0; x<8; x++) {
					m_nEpt[y/32][(y%32)*8+x]	= (byte)(t1%2);
					t1	/=2;
				}
			}

			//	マップ再配置イベント
			for (int y=0; y<4; y++) {
				// When quest counter y+6 equals 3, entry y+32 of every encounter row is cleared.
				if (CData.m_nQuest[y+6]==3) {
					for (int x=0; x<64; x++)
						m_nEpt[x][y+32]	= 0;
				}
			}
			
			//	マップ本体
			for (int y=0; y<m_nMapY; y++)
				for (int x=0; x<m_nMapX; x++)
					m_nMap[x][y]	= CUtil.BtoI(mapdat[y*m_nMapX+x+n+0x13c]);
		} catch(Exception ee) {
			// Logs and continues, so a missing map file still lets the event data and player load.
			System.out.println("[ERR]CMap.init.mapread:"+ee);
		}
		

		/*************************************************************************************************************************/
		//	マップオブジェクト初期化
		/*************************************************************************************************************************/
		//	プレイヤー情報セット
		m_nObj[0][FLAG]	= 1;							//	フラグ
		// Player position comes from CData, whose m_fPY holds the Z coordinate; Y is fixed at 0.1
		// like event objects.
		m_fObj[0][X]	= CData.m_fPX[0];				//	Ｘ座標
		m_fObj[0][Y]	= 0.1f;							//	Ｙ座標
		m_fObj[0][Z]	= CData.m_fPY[0];				//	Ｚ座標
		// Sprite is the character number of the party's first member.
		m_nObj[0][PIC]	= CData.m_nChr[CData.m_nParty[0]];	//	画像No.
		m_nObj[0][DIR]	= CData.m_nDir[0];				//	方向
		m_nObj[0][ANI]	= 0;							//	アニメーション
		
		//	イベントＭＡＰ（マップオブジェクト逆引き）初期化
		try {
			// Clearing the cell map and every ECT makes slots from a previous map count as empty
			// in updateEventObj and testMap.
			for (int y=0; y<MAPY; y++)
				for (int x=0; x<MAPX; x++)
					m_nEvt[x][y]	= 0;
			
			//	イベントOBJ全差分初期化
			for (int y=0; y<256; y++)
				m_nEvtInfo[y][ECT]	= 0;
			
			

			/*************************************************************************************************************************/
			//	イベント読み込み
			/*************************************************************************************************************************/
			InputStream is	= CUtil.m_pAm.open(CData.m_nMap+".evt");
			// Event asset name is the map number plus ".evt"; the read fills at most the
			// 32768-byte buffer.
			if (is.read(m_nEvtDat)==-1)
				System.out.println("[ERR]CMap.init:evt not read!!");
			is.close();
			
			//	イベント代入
			m_nSum[0]	= 0;
			int	off	= 0;
			// Checksum covers only the first 128*32 = 4096 bytes and is reduced modulo 79 on the
			// next line.
			for (int y=0; y<128*32; y++)
				m_nSum[0]	+= CUtil.BtoI(m_nEvtDat[y]);
			m_nSum[0]	%= 79;
			// Records fill slots 1..254 in file order. Each starts with x and y bytes, and x = 255
			// ends the list. Then come 29 field bytes plus one skipped byte, so the header is 32
			// bytes before the script.
			for (int j=1; j<255; j++) {
				int n	= CUtil.BtoI(m_nEvtDat[off]);
				off++;
				if (n==255) {
					break;
				}
				int m	= CUtil.BtoI(m_nEvtDat[off]);
				off++;

				// A later record at the same cell overwrites the earlier slot number in the
				// lookup.
				m_nEvt[n][m]			= j;
				m_nEvtInfo[j][PIC1]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	画像No.０
				m_nEvtInfo[j][PIC2]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	画像No.１
				m_nEvtInfo[j][PIC3]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	画像No.２
				m_nEvtInfo[j][PIC4]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	画像No.３
				m_nEvtInfo[j][PSW1]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	スイッチ No.０
				m_nEvtInfo[j][PSW2]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	スイッチ No.１
				m_nEvtInfo[j][PSW3]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	スイッチ No.２
				m_nEvtInfo[j][PSW4]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	スイッチ No.３
				m_nEvtInfo[j][DIR1]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	方向 No.０
				m_nEvtInfo[j][DIR2]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	方向 No.１
				m_nEvtInfo[j][DIR3]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	方向 No.２
				m_nEvtInfo[j][DIR4]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	方向 No.３
				m_nEvtInfo[j][ICON1]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	アイコン No.０
				m_nEvtInfo[j][ICON2]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	アイコン No.１
				m_nEvtInfo[j][ICON3]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	アイコン No.２
				m_nEvtInfo[j][ICON4]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	アイコン No.３
				m_nEvtInfo[j][GAZE1]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	注目 No.０
				m_nEvtInfo[j][GAZE2]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	注目 No.１
				m_nEvtInfo[j][GAZE3]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	注目 No.２
				m_nEvtInfo[j][GAZE4]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	注目 No.３
				m_nEvtInfo[j][EXEC1]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	実行タイプ No.０
				m_nEvtInfo[j][EXEC2]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	実行タイプ No.１
				m_nEvtInfo[j][EXEC3]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	実行タイプ No.２
				m_nEvtInfo[j][EXEC4]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	実行タイプ No.３
				m_nEvtInfo[j][SW]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	基本スイッチNo
				m_nEvtInfo[j][ITEM]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	アイテム
				m_nEvtInfo[j][PARTY]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	パーティーNo
				m_nEvtInfo[j][REQ]	= CUtil.BtoI(m_nEvtDat[off]);		off++;	//	リクエストNo
				// Advances two, skipping the byte that follows the layer value.
				m_nEvtInfo[j][LYR]	= CUtil.BtoI(m_nEvtDat[off]);		off+=2;	//	レイヤー

				//	スクリプト開始アドレスをインプット
				m_nEvtInfo[j][EOF]	= off;

				//	コード解析（命令ごとの引数を読み飛ばし、終端0xffまで進める）
				while(true) {
					// Skips each extended command's argument bytes so that an argument equal to
					// 0xff is not taken as the terminator. For opcode 0x41 at offset p, off
					// becomes p+3, the byte right after its two arguments; these counts must match
					// readEvent.
					if (CUtil.BtoI(m_nEvtDat[off])==0x60) {
						off++;
						switch(CUtil.BtoI(m_nEvtDat[off])) {
							case 0x41:
							case 0x46:
							case 0x47:
							case 0x4d:
							case 0x58:
							case 0x62:
							case 0x6c:
							case 0x6d:
								off+=3; break;
							case 0x42:
							case 0x48:
							case 0x4c:
							case 0x59:
							case 0x5a:
							case 0x64:
							case 0x66:
							case 0x67:
							case 0x68:
							case 0x69:
							case 0x6a:
							case 0x6b:
							case 0x77:
							case 0x78:
								off+=2; break;
							case 0x43:
							case 0x4a:
							case 0x61:
								off+=5; break;
							case 0x44:
							case 0x56:
							case 0x57:
							case 0x63:
								off+=4; break;
							case 0x45:
							case 0x65:
								off+=9; break;
							case 0x49: {
								// Reads a count, then for each item advances byte by byte until a
								// 0x7e delimiter.
								off++;
								int	cnt	= CUtil.BtoI(m_nEvtDat[off]);
						        for (int k=0; k<cnt; k++) {
						        	while (CUtil.BtoI(m_nEvtDat[++off])!=0x7e);
						        }
								break;
							}
							case 0x4b:
								off+=6; break;
							case 0x76:
							case 0x7a:
								off+=1; break;
							default:
								break;
						}
					} else	off++;
					// The byte at off is checked after each advance; 0xff ends this record's
					// script.
					if (CUtil.BtoI(m_nEvtDat[off]) ==0xff)
						break;
				}
				off++;
				// Length from script start through the terminator, e.g. start 100 and terminator
				// at 150 give off 151 and ECT 51.
				m_nEvtInfo[j][ECT]	= off-m_nEvtInfo[j][EOF];
			}
		} catch(Exception ee) {
			// Any exception, including reading past the buffer, stops record parsing; slots parsed
			// so far stay valid.
			System.out.println("[ERR]CMap.init.eventread:"+ee);
		}
		
		
		//	イベントオブジェクト初期化
		updateEventObj(true);
		// Message state is cleared so a new map never shows text from the previous one.
		for (int y=0; y<4; y++)	m_szMsgLine[y]	= "";
		for (int y=0; y<4; y++)	m_nMsgView[y]	= 0;
		m_nChrCnt	= 0;
		m_nMsgLine	= 0;
		// -1 hides the still image and the special character images in render2d.
		m_nStill	= -1;
		for (int y=0; y<8; y++)	m_nSChr[y]	= -1;
		// Stored for comparison with m_nSum[0] in ePhase_init and ePhase_to_map.
		m_nSum[1]	= m_nEvtDat[128*256-1];
		m_bSe		= false;
		m_fTime		= 0;
		m_nPhase	= ePhase_init;

		//	コマンド初期化
		CUi.setCommand(0x04,CConst.CMD_CHECK);
		CUi.setCommand(0x05,CConst.CMD_MENU);
		CUi.setCommand(0x06,CConst.CMD_NONE);
		if (CRam.m_nSlot>=0) CUi.setCommand(0x06,CConst.CMD_SAVE);
		
		//	イベントの強制実行
		if (CData.m_nEvtNo>0) {
			m_nEvtNo	= CData.m_nEvtNo;
			m_nEvtOff	= CData.m_nEvtOff;
			m_nPhase	= ePhase_event;
		}
		// Finds the first active object within squared distance 0.36 (radius 0.6) of the player.
		// It starts that object only when EXEC exceeds 1, and setEvent then replaces any event
		// resumed above. The loop stops at the first overlap either way.
		float	px	= m_fObj[0][X];
		float	pz	= m_fObj[0][Z];
		float	r	= 0.36f;
		for (int y=1; y<256; y++)
        	if (m_nObj[y][FLAG]!=0)
	    		if ((px-m_fObj[y][X])*(px-m_fObj[y][X])+(pz-m_fObj[y][Z])*(pz-m_fObj[y][Z])<=r) {
	    			if	(m_nObj[y][EXEC]>1)	setEvent(y);
					break;
	    		}
		
		
		//	エフェクト指定
		if (CFade.m_bView) {
			m_nEftNo		= 0;
			m_nPhaseNext	= m_nPhase;
			m_nPhase		= ePhase_effect;
		}

		
		//	準備完了
		m_bReady	= true;	
	}
	
	/*************************************************************************************************************************/
	//	メイン処理
	/*************************************************************************************************************************/
	public int[] update(int fTime, int[] pad) {
		// FLAG asks the caller for a mode change (menu, battle, shop, name, title, ending, or 99
		// to reload). POINT carries a small code (1, 2, 3 or the effect's return value). Command A
		// can also set TYPE or POINT.
		m_nRst[POINT]	= -1;
		m_nRst[TYPE]	= -1;
		m_nRst[FLAG]	= -1;

		//	オブジェクト用アルファタイム経過
		m_fAlphaTime+=fTime;
		// Wraps the alpha timer into 0..ALPHA_TIME before the fixed-point sine; the result is
		// divided by 4096 to a float.
		if (m_fAlphaTime>ALPHA_TIME)		m_fAlphaTime-=ALPHA_TIME;
		m_fAlpha=(CMath.fx_sin(CMath.fx_mul(CMath.fx_div(m_fAlphaTime, ALPHA_TIME), CMath.fx2PI)))/4096.0f;
		
		m_fAniTime+=fTime;
		// Toggles the shared walk frame; render2d copies it into each object's ANI outside effect
		// phases.
		if (m_fAniTime>ANI_TIME) {
			m_fAniTime-=ANI_TIME;
			m_nAni	^=1;
		}
		switch(m_nPhase) {
			case ePhase_init:
				// Lasts one frame. A checksum mismatch hides the fade and returns 99 so the caller
				// reloads; otherwise play continues standing.
				m_fTime	= 0;
				m_nPhase	= ePhase_stand;
				//	イベントデータが変化していたらロード
				if (m_nSum[0]!=m_nSum[1]) {
					CFade.m_bView	= false;
					m_nRst[FLAG]		= 99;
				}
				break;
				
			case ePhase_stand:	//	待機
				// Directions come from pad[0] and buttons from pad[1], checked in a fixed priority
				// so at most one action happens per frame: left, right, up, down, then B0, B1, B2.
				if ((pad[0]&CConst.PAD_LF) != 0) {
					m_nObj[0][DIR]	= 1;
					movePlayer(m_nObj[0][DIR]);
				} else
				if ((pad[0]&CConst.PAD_RI) != 0) {
					m_nObj[0][DIR]	= 2;
					movePlayer(m_nObj[0][DIR]);
				} else
				if ((pad[0]&CConst.PAD_UP) != 0) {
					m_nObj[0][DIR]	= 3;
					movePlayer(m_nObj[0][DIR]);
				} else
				if ((pad[0]&CConst.PAD_DN) != 0) {
					m_nObj[0][DIR]	= 0;
					movePlayer(m_nObj[0][DIR]);
				} else
				if ((pad[1]&CConst.PAD_B0) != 0) {
					// B0 starts the lowest-numbered object whose POINT mark was set by the last
					// move.
					testObj();
				} else
				if ((pad[1]&CConst.PAD_B1) != 0) {	//	メニュー
					// Menu: fade out (effect 1), then ePhase_to_menu reports the mode change.
					m_nRst[POINT]	= 1;
					m_nEftNo		= 1;
					m_nPhaseNext	= ePhase_to_menu;
					m_nPhase		= ePhase_effect;
					m_fTime			= 0;
				} else
				if ((pad[1]&CConst.PAD_B2) != 0) {	//	記録
					// Saving copies the player position into CData and encodes it. POINT becomes 1
					// with the save message when both writes succeed, and 2 when only save()
					// fails. A failing saveSlot sets nothing.
					if (CRam.m_nSlot>=0) {
						CData.m_fPX[0]	= m_fObj[0][X];		//	Ｘ座標
						CData.m_fPY[0]	= m_fObj[0][Z];		//	Ｚ座標
						CData.m_nDir[0]	= m_nObj[0][DIR];	//	方向
						CData.encode();
						if (CRam.saveSlot(CRam.m_nSlot)) {
							if (CRam.save()) {
								m_nRst[POINT]	= 1;
								m_nPhase= ePhase_save;
							} else
								m_nRst[POINT]	= 2;
						}
					}
				}
				break;

			case ePhase_move:	//	移動
				// Scripted move ignores collision: MV per frame for m_nMoveStep frames, so 25
				// steps cover 25*0.04 = 1.0 cell.
				m_fObj[0][X]+=s_mvx[m_nMoveDir];
				m_fObj[0][Z]+=s_mvz[m_nMoveDir];
				m_nMoveStep--;
				if (m_nMoveStep<=0) {
					m_fTime	= 0;
					m_nPhase= ePhase_stand;
					// At the end of the move, objects overlapping the player's own position are
					// checked. The first overlap starts its event when EXEC > 0 or is marked with
					// POINT otherwise. POINT is cleared only for objects examined before that
					// overlap.
					float	px	= m_fObj[0][X];
					float	pz	= m_fObj[0][Z];
					float	r	= 0.36f;
					for (int y=1; y<256; y++) {
						m_nObj[y][POINT]	= 0;
						if (m_nObj[y][FLAG]!=0)
							if ((px-m_fObj[y][X])*(px-m_fObj[y][X])+(pz-m_fObj[y][Z])*(pz-m_fObj[y][Z])<=r)
							{
								if	(m_nObj[y][EXEC]>0) {
									setEvent(y);
								} else {
									m_nObj[y][POINT]	= 1;
								}
								break;
							}
					}
				}
				break;


			case ePhase_shipin:	//	予約
				break;


			case ePhase_shipout://	予約
				break;


			case ePhase_flyon:	//	予約
				break;


			case ePhase_flyup:	//	予約
				break;


			case ePhase_flydown://	予約
				break;


			case ePhase_event:	//	イベント読み込み
				readEvent(fTime);
				break;


			case ePhase_save:	//	記録メッセージ待ち
				if ((pad[1]&CConst.PAD_B0) != 0) {
					m_nRst[POINT]	= 1;
					m_fTime			= 0;
					m_nPhase= ePhase_stand;
				}
				break;


			case ePhase_msg:	//	文字メッセージ待ち
				m_fTime	+= fTime;
				// Each MSG_TIME reveals one more character. A line is finished once the count
				// exceeds its length, so a 10-character line advances after 11 ticks (748 time
				// units). After line index 3 it waits for a key, or returns to the script in
				// special or quiet message mode.
				if (m_fTime>MSG_TIME) {
					m_fTime-=MSG_TIME;
					m_nRst[POINT]		= -1;
					m_nMsgView[m_nMsgLine]++;
					if (m_szMsgLine[m_nMsgLine].length()<m_nMsgView[m_nMsgLine])
						m_nMsgLine++;
					if (m_nMsgLine>3) {
						m_fTime	= 0;
						m_nPhase= ePhase_key;
						if (m_bSpMsg) {
							m_nPhase= ePhase_event;					
						}
						if (m_bQtMsg) {
							m_nPhase= ePhase_event;					
						}
					}
				}
				break;


			case ePhase_key:	//	キー待ち
				// B0 closes the window, clears all four lines and resumes the script.
				if ((pad[1]&CConst.PAD_B0) != 0) {
					m_bWindow			= false;
					m_bName				= false;
					m_nMsgLine			= 0;
					for (int y=0; y<4; y++)	m_szMsgLine[y]	= "";
					for (int y=0; y<4; y++)	m_nMsgView[y]	= 0;
					m_fTime	= 0;
					m_nPhase= ePhase_event;					
				}
				break;


			case ePhase_wait:	//	ウェイト
				// Counts down the time loaded by command w, then resumes the script.
				m_fTime		-= fTime;
				if (m_fTime<=0) {
					m_fTime	= 0;
					m_nPhase= ePhase_event;
				}
				break;


			case ePhase_effect:	//	特殊効果
				// effect() returns a sound number or -1, handed to the caller through POINT.
				m_nRst[POINT]	= effect(fTime);
				break;


			case ePhase_yesno:	//	ＹＥＳＮＯ待ち
				// Up or down toggles the cursor and skips the confirm check in the same frame.
				if ((pad[1]&CConst.PAD_UP)!=0 || (pad[1]&CConst.PAD_DN)!=0) {
					m_nRst[POINT]	= 3;
					m_nCur	^=	1;
					break;
				}
				if ((pad[1]&CConst.PAD_B0) != 0) {
					m_nRst[POINT]		= 1;
					// The second choice (cursor 1) jumps to the "h" marker carrying m_nYesNo and
					// steps past the marker and its number. A marker at 500 resumes at 502. The
					// first choice continues right after the H command.
					if (m_nCur==1) {
						m_nEvtOff	= searchMsg(m_nEvtDat,"h",(int)m_nYesNo,m_nEvtOff);
						m_nEvtOff++;
						m_nEvtOff++;
					}
					m_bWindow			= false;
					m_bName				= false;
					m_nMsgLine			= 0;
					for (int y=0; y<4; y++)	m_szMsgLine[y]	= "";
					for (int y=0; y<4; y++)	m_nMsgView[y]	= 0;
					m_fTime	= 0;
					m_nPhase= ePhase_event;
				}
				break;


			case ePhase_numlock:	//	
				break;


			case ePhase_to_map:	//	マップ
				// A jump direction of -1 keeps the previous facing.
				CData.m_fPX[0]	= m_fJumpX;
				CData.m_fPY[0]	= m_fJumpY;
				if (m_nJumpDir>=0)
					CData.m_nDir[0]	= m_nJumpDir;
				CData.m_nMap	= m_nJumpMap;
				// init reloads everything for the new map; the phase settings after it override
				// whatever init chose, so the map fades in and then stands.
				init();
				m_nEftNo		= 0;
				m_fTime			= 0;
				m_nPhaseNext	= ePhase_stand;
				m_nPhase= ePhase_effect;
				//	イベントデータが変化していたらロード
				if (m_nSum[0]!=m_nSum[1]) {
					CFade.m_bView	= false;
					m_nRst[FLAG]	= 99;
				}
				break;


			case ePhase_to_menu://	メニュー
				// These exit phases keep writing the player position and the mode request every
				// frame while the phase stays set.
				CData.m_fPX[0]	= m_fObj[0][X];		//	Ｘ座標
				CData.m_fPY[0]	= m_fObj[0][Z];		//	Ｚ座標
				CData.m_nDir[0]	= m_nObj[0][DIR];	//	方向
				m_nRst[FLAG]	= CConst.eMode_menu;
				break;


			case ePhase_to_battle://	戦闘
				CData.m_fPX[0]	= m_fObj[0][X];		//	Ｘ座標
				CData.m_fPY[0]	= m_fObj[0][Z];		//	Ｚ座標
				CData.m_nDir[0]	= m_nObj[0][DIR];	//	方向
				m_nRst[FLAG]	= CConst.eMode_battle;
				break;


			case ePhase_to_shop://	ショップ
				CData.m_fPX[0]	= m_fObj[0][X];		//	Ｘ座標
				CData.m_fPY[0]	= m_fObj[0][Z];		//	Ｚ座標
				CData.m_nDir[0]	= m_nObj[0][DIR];	//	方向
				m_nRst[FLAG]	= CConst.eMode_shop;
				break;
		}
		// Camera looks at the player from 5 units above and 7 units toward +Z.
		CCamera.m_vLook.x	= m_fObj[0][X];
		CCamera.m_vLook.y	= m_fObj[0][Y];
		CCamera.m_vLook.z	= m_fObj[0][Z];
		CCamera.m_vPos.x	= m_fObj[0][X];
		CCamera.m_vPos.y	= 5.0f;
		CCamera.m_vPos.z	= 7.0f+m_fObj[0][Z];
		return	m_nRst;
	}
	
	/*************************************************************************************************************************/
	//	オートイベント発動
	/*************************************************************************************************************************/
	private void checkAutoEvent() {
		// Probes half a cell ahead of the player. It starts the first active object in radius 0.6
		// with EXEC > 1, and passes over overlapping objects with lower EXEC without marking them.
		// effect() calls this once a fade finishes.
		float	px	= m_fObj[0][X]+s_pt_dirx[m_nObj[0][DIR]];
		float	pz	= m_fObj[0][Z]+s_pt_dirz[m_nObj[0][DIR]];
		float	r	= 0.36f;
		for (int y=1; y<256; y++) {
			m_nObj[y][POINT]	= 0;
        	if (m_nObj[y][FLAG]==0)	continue;
    		if ((px-m_fObj[y][X])*(px-m_fObj[y][X])+(pz-m_fObj[y][Z])*(pz-m_fObj[y][Z])<=r) {
				if	(m_nObj[y][EXEC]>1) {
					setEvent(y);
    		    	break;
	    	  	}
    		}
		}
	}
	
	/*************************************************************************************************************************/
	//	プレイヤー移動処理
	/*************************************************************************************************************************/
	private void movePlayer(int dir) {
		// Tests the cell 0.34 ahead. A player at X=5.7 moving right tests cell (int)6.04 = 6.
		float	px	= s_mv_dirx[dir]+s_mvx[dir];
		float	pz	= s_mv_dirz[dir]+s_mvz[dir];
		int x		= (int)(m_fObj[0][X]+px);
		int z		= (int)(m_fObj[0][Z]+pz);

		//	負の座標は-1として扱う
		if (m_fObj[0][X]+px<0)				x	= -1;
		if (m_fObj[0][Z]+pz<0)				z	= -1;

		//	エンカウントもここで処理
		boolean	bIEnc	= true;	//	エンカウントの可否
		// Encounters are suppressed when any present party member's equipment slot 2 holds an item
		// whose CItem type is 27.
		for (int n=0; n<3; n++)	if (CData.m_nParty[n]!=0xff)	if (CItem.m_nType[CData.m_nEquip[CData.m_nParty[n]][2]]==27)	bIEnc=false;	
		// Tries the full step first, then only the Z part with X held at the current cell, then
		// only the X part with Z held at the current cell. Each success reveals the minimap block
		// and reduces the encounter countdown by the distance taken.
		if (testMap(x,z)) {
			m_fObj[0][X]+=s_mvx[dir];
			m_fObj[0][Z]+=s_mvz[dir];
			
			//	移動したらマップ開示
			testMiniMap();
			
			//	エンカウント処理
			if (m_bEncount && bIEnc)	CData.m_fEncount-=MV;
		} else {
			x	= (int)m_fObj[0][X];
			if (testMap(x,z)) {
				m_fObj[0][Z]+=s_mvz[dir];

				//	移動したらマップ開示
				testMiniMap();

				//	エンカウント処理
				if (m_bEncount && bIEnc)	CData.m_fEncount-=Math.abs(s_mvz[dir]);
			} else {
				x	= (int)(m_fObj[0][X]+px);
				z	= (int)m_fObj[0][Z];
				if (testMap(x,z)) {
					m_fObj[0][X]+=s_mvx[dir];

					//	移動したらマップ開示
					testMiniMap();

					//	エンカウント処理
					if (m_bEncount && bIEnc)	CData.m_fEncount-=Math.abs(s_mvx[dir]);
				}
			}
		}

		//	エンカウントテスト
		if (m_bEncount && bIEnc && CData.m_fEncount<0) {
			// Region row = (Z cell / 16) * 8 + X cell / 16; cells (20, 35) give 2*8 + 1 = 17. Up
			// to 513 random picks among entries 0..127, and the first set flag starts a battle
			// with that entry as CData.m_nEPNo.
			x	= (int)(m_fObj[0][X]+px);
			z	= ((int)(m_fObj[0][Z]+pz)/16)*8+x/16;
			boolean	bBattle	= false;
			for (int n=0; n<=512; n++) {
				int t2	= CMath.rand()%128;
				if (m_nEpt[z][t2] > 0) {
					m_fTime			= 0;
					m_nEftNo		= 2;
					m_nPhase		= ePhase_effect;
					m_nPhaseNext	= ePhase_to_battle;
					CData.m_nEPNo	= t2;
					CData.m_nEPEx	= 0;
					bBattle			= true;
					break;
				}
			}
			//	戦闘にならなかった場合のみ次のエンカウント値を設定
			if (!bBattle)	CData.m_fEncount	= (float)(CMath.rand()%12)+6.0f;
		}

		//	自動イベント検索
		px	= m_fObj[0][X]+s_pt_dirx[m_nObj[0][DIR]];
		// Probes half a cell ahead after every move attempt. The first overlapping object starts
		// its event when EXEC > 0 or is marked with POINT, which shows the icon and lets B0 start
		// it through testObj.
		pz	= m_fObj[0][Z]+s_pt_dirz[m_nObj[0][DIR]];
		float	r	= 0.36f;
		for (int n=1; n<256; n++) {
			m_nObj[n][POINT]	= 0;
        	if (m_nObj[n][FLAG]==0)	continue;
    		if ((px-m_fObj[n][X])*(px-m_fObj[n][X])+(pz-m_fObj[n][Z])*(pz-m_fObj[n][Z])<=r) {
	    		if	(m_nObj[n][EXEC]>0) {
					setEvent(n);
				} else {
					m_nObj[n][POINT]	= 1;
				}
    		  	break;
    		}
		}
	}
	
	/*************************************************************************************************************************/
	//	マップ移動可能領域チェック
	/*************************************************************************************************************************/
	private boolean testMap(int x, int y) {
		// Walkable cells lie within 0..63 on both axes and have a tile code below 0x60. They must
		// also hold no event, or an event object whose PIC is below 4, or one whose SW switch
		// equals 1. Tile 0x5f with no event passes; 0x60 never does.
		boolean z;
		if (x<0 || y<0 || x>=MAPX || y>=MAPY)	z=false;
		else if (x>=64 || y>=64)	z=false;
		else if (m_nMap[x][y]<0x60 && ((m_nEvt[x][y]==0) || (m_nObj[m_nEvt[x][y]][PIC]<4) || (CData.m_nSw[m_nEvtInfo[m_nEvt[x][y]][SW]]==1))) z=true;
		else										z=false;
		return(z);
	}
	
	/*************************************************************************************************************************/
	//	ミニマップテスト
	/*************************************************************************************************************************/
	private void testMiniMap() {
		// Minimap blocks are 8x8 cells indexed tx*16+ty; position (19.5, 42.3) gives block (2, 5),
		// index 37. A value of 1 is cleared to 0 on the first visit.
		int	tx	= (int)m_fObj[0][X]/8;
		int	ty	= (int)m_fObj[0][Z]/8;
		if (CData.m_nMiniMap[CData.m_nMap][tx*16+ty]==1)	CData.m_nMiniMap[CData.m_nMap][tx*16+ty] = 0;
	}
	
	/*************************************************************************************************************************/
	//	イベントオブジェクト更新
	/*************************************************************************************************************************/
	private void updateEventObj(boolean bPos) {
		// Rebuilds every object's active flag from the slot records and switches. It skips empty
		// slots, slots whose SW switch is above 0, and slots whose request is set but not in state
		// 1. It also skips slots failing the party check.
		for (int y=1; y<256; y++) {
			m_nObj[y][FLAG]	= 0;
			if (m_nEvtInfo[y][ECT]==0)												continue;
			/*************************************************************************************************************************/
			//	消去判定
			/*************************************************************************************************************************/
			if (CData.m_nSw[m_nEvtInfo[y][SW]]>0)									continue;
			
			/*************************************************************************************************************************/
			//	リクエスト判定
			/*************************************************************************************************************************/
			if (m_nEvtInfo[y][REQ]!=0xff && CData.m_nReq[m_nEvtInfo[y][REQ]]!=1)	continue;
			
			/*************************************************************************************************************************/
			//	パーティーチェック
			/*************************************************************************************************************************/
			boolean	bChk	= true;
			// PARTY 0xff means no condition. Otherwise the object is hidden when that character
			// already fills a party slot or has m_nMate 0; the checks run only inside occupied
			// party slots, so an empty party never hides it.
			int t1	= m_nEvtInfo[y][PARTY];
			if (t1!=0xff) {
				for (int j=0; j<3; j++) {
					if (CData.m_nParty[j]!=0xff) {
						if (t1==CData.m_nParty[j])	bChk	= false;		//	既にパーティーにいる場合は排除
						if (CData.m_nMate[t1]==0)	bChk	= false;		//	仲間になっていない場合は排除
					}
				}
				if (!bChk)								continue;
			}
			
			m_nObj[y][FLAG]	=	1;
			m_nObj[y][POINT]	=	0;
			m_nObj[y][ANITIME]	=	0;
			
			/*************************************************************************************************************************/
			//	基本画像、基本運動チェック
			/*************************************************************************************************************************/
			if (CData.m_nSw[m_nEvtInfo[y][PSW1]]==0) {
				m_nObj[y][EXEC]		= m_nEvtInfo[y][EXEC1];
				m_nObj[y][PIC]		= m_nEvtInfo[y][PIC1];
				m_nObj[y][DIR]		= m_nEvtInfo[y][DIR1];
				m_fObj[y][3]		= s_dir[m_nEvtInfo[y][DIR1]];
			}
			else
			if (CData.m_nSw[m_nEvtInfo[y][PSW2]]==0) {
				m_nObj[y][EXEC]		= m_nEvtInfo[y][EXEC2];
				m_nObj[y][PIC]		= m_nEvtInfo[y][PIC2];
				m_nObj[y][DIR]		= m_nEvtInfo[y][DIR2];
				m_fObj[y][3]		= s_dir[m_nEvtInfo[y][DIR2]];
			}
			else
			if (CData.m_nSw[m_nEvtInfo[y][PSW3]]==0) {
				m_nObj[y][EXEC]		= m_nEvtInfo[y][EXEC3];
				m_nObj[y][PIC]		= m_nEvtInfo[y][PIC3];
				m_nObj[y][DIR]		= m_nEvtInfo[y][DIR3];
				m_fObj[y][3]		= s_dir[m_nEvtInfo[y][DIR3]];
			}
			else
			if (CData.m_nSw[m_nEvtInfo[y][PSW4]]==0) {
				m_nObj[y][EXEC]		= m_nEvtInfo[y][EXEC4];
				m_nObj[y][PIC]		= m_nEvtInfo[y][PIC4];
				m_nObj[y][DIR]		= m_nEvtInfo[y][DIR4];
				m_fObj[y][3]		= s_dir[m_nEvtInfo[y][DIR4]];
			}
			
			/*************************************************************************************************************************/
			//	座標移動
			/*************************************************************************************************************************/
			if (bPos) {							//	イベント再ロード時にマップから場所を受け直す
				// Row-by-row scan for the first cell mapped to this slot, placed at the cell
				// centre: cell (12, 7) gives (12.5, 0.1, 7.5).
				bChk			= false;
				for (int j=0; j<MAPY; j++) {
					for (int i=0; i<MAPX; i++) {
						if (m_nEvt[i][j]==y) {
							m_fObj[y][X]	=	(float)i+0.5f;
							m_fObj[y][Y]	=	0.1f;
							m_fObj[y][Z]	=	(float)j+0.5f;
							bChk			=	true;
							break;
						}
					}
					if (bChk)					break;
				}
			}
			// Also places objects never positioned before, even when bPos is false; a placed
			// object has Y = 0.1 and so never matches this test again.
			if (m_fObj[y][X]==0.0f && m_fObj[y][Y]==0.0f && m_fObj[y][Z]==0.0f) {
				bChk			= false;
				for (int j=0; j<MAPY; j++) {
					for (int i=0; i<MAPX; i++) {
						if (m_nEvt[i][j]==y) {
							m_fObj[y][X]	=	(float)i+0.5f;
							m_fObj[y][Y]	=	0.1f;
							m_fObj[y][Z]	=	(float)j+0.5f;
							bChk			=	true;
							break;
						}
					}
					if (bChk)					break;
				}
			}
		}
	}	
	
	/*************************************************************************************************************************/
	//	イベントオブジェクトの実行テスト
	/*************************************************************************************************************************/
	private boolean testObj() {
		// Lowest-numbered object carrying a POINT mark wins; returns whether one was started.
		for (int y=1; y<256; y++) {
			if (m_nObj[y][POINT]>0) {
				setEvent(y);
				return true;
			}
		}
		return false;
	}
	
	/*************************************************************************************************************************/
	//	イベントのセット
	/*************************************************************************************************************************/
	private void setEvent(int no) {
		// Resets message state and sets the read position to the slot's script start.
		m_nMsgColor	= 3;
		m_bWindow	= false;
		m_bName		= false;
		m_nMsgLine	= 0;
		m_nEvtNo	= no;
		m_nEvtOff	= m_nEvtInfo[m_nEvtNo][EOF];
		//	注目
		if (m_nObj[no][PIC]<32) {
			// Objects with PIC below 32 turn to face the player. atan2 is converted to degrees and
			// then mirrored as 270 minus the angle. An object one cell +Z of the player gives 90,
			// so t = 180 and DIR 3. One cell +X gives 0, so t = 270 and DIR 1.
			float t	= (float)Math.atan2((m_fObj[no][Z]+0.5f)-(m_fObj[0][Z]+0.5f), (m_fObj[no][X]+0.5f)-(m_fObj[0][X]+0.5f))*57.29747f;
			if (t<0)	t	+=360.0f;
			t			=270.0f-t;
			m_fObj[no][3]	= t;
			m_nObj[no][DIR]	= 0;
			if (t>45.0f && t<=135.0f)			m_nObj[no][DIR]	= 2;
			else if (t>135.0f && t<=225.0f)	m_nObj[no][DIR]	= 3;
			else if (t>225.0f && t<=315.0f)	m_nObj[no][DIR]	= 1;
		}
		m_fTime	= 0;
		m_nPhase	= ePhase_event;
		// After the script ends, the machine returns to standing.
		m_nPhaseNext=ePhase_stand;
	}
	
	/*************************************************************************************************************************/
	//	イベント読み込み
	/*************************************************************************************************************************/
	private void readEvent(int fTime) {
		// Interprets script bytes at m_nEvtOff until a command returns. Commands that return leave
		// m_nEvtOff on the next command and, unless they change phase, resume next frame. Others
		// rely on the advance at the loop's end.
		int	c, t1, t2, t3, t4;
		int	i, j, n;
		// Line buffer for Shift_JIS bytes collected between line breaks.
		byte[]	chr	= new byte[96];
		while(true) {
			c	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
			// 0x5f ends a line and 0x00 ends the message; the window bitmap is cleared only on the
			// first line since the window was closed.
			if (c==0x00 || c==0x5f) {
				if (!m_bWindow) {
					m_gMsg.drawColor(0,PorterDuff.Mode.CLEAR);
					m_bWindow	= true;
				}
				try {
					// trim also strips the zero padding left in chr, since String.trim removes
					// characters up to U+0020.
					m_szMsgLine[m_nMsgLine]	= new String(chr,"Shift_JIS").trim();
				} catch (Exception ee) {
					System.out.println("[ERR]CMap.readEvent:"+ee);
				}
				m_nMsgLine++;
				m_nChrCnt	= 0;
				for (i=0; i<64; i++)	chr[i]	= 0x00;
				if (c==0x00) {							//	終端だったらメッセージをキャンバスに描画
					m_nEvtOff++;
					for (i=0; i<m_nMsgLine; i++)
						CUtil.mes(m_gMsg, m_szMsgLine[i],40,i*36+16,1,24,0,1);
					Rpn00.m_pView.makeMsgTex(m_iMsg);

					m_nMsgLine	= 0;
					m_fTime		= 0;
					m_nPhase	= ePhase_msg;	
					return;
				}
			} else
			if (c==0xff) {								//	イベント終了
				m_nEvtNo	= 0;
				CData.m_nEvtNo	= 0;
				m_bMsg		= false;
				m_fTime		= 0;
				m_nPhase	= ePhase_stand;				
				return;
			} else
			if (c==0x2a) {								//	1バイト引数（未使用）
				m_nEvtOff++;
				t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
			} else
			if (c==0x7e) {					//	文字色変更
				m_nEvtOff++;
				t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
				m_nMsgColor	= t1-48;
			} else
			if (c==0x7c) {					//	発話者名変更
				m_nEvtOff++;
				t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
				m_nName	= t1-48;
				m_bName	= true;
				if (m_nName<0)				m_bName	= false;
				m_nEvtOff++;
				if (CUtil.BtoI(m_nEvtDat[m_nEvtOff])!=0x5f)		m_nEvtOff--;
			} else
			if (c==0x60) {								//	拡張命令
				// Extended commands: the opcode byte follows, and their argument counts must match
				// the skip table in init.
				m_nEvtOff++;
				c	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
				if (c==0x7a) {							//	z イベント終了
					m_nEvtNo	= 0;
					CData.m_nEvtNo	= 0;
					m_bMsg		= false;
					m_fTime		= 0;
					m_nPhase	= ePhase_stand;				
					return;
				} else
				if (c==0x41) {							//	A 戻り値セット
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nRst[t1+1]	= t2;
				} else
				if (c==0x61) {							//	a 特殊表示キャラ
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					if	(t1>7)				t1=0;
					m_nSChr[t1]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					if	(m_nSChr[t1]>15 && m_nSChr[t1]<32)	m_nSChr[t1]	= -1;
					m_nSChrX[t1]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff])<<2;
					m_nEvtOff++;
					m_nSChrY[t1]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff])<<2;
					m_nEvtOff++;
					if	(m_nSChr[t1]>31) {
						t2	= m_nSChr[t1]-32;
						if	(CData.m_nParty[t2]!=0xff)
								m_nSChr[t1]	= CData.m_nParty[t2];
						else	m_nSChr[t1]	= 0;
					}
					return;
				} else
				if (c==0x42) {							//	B 起動エフェクト
					// Runs an effect, then resumes the script; the position is saved in CData in
					// case the caller leaves the map.
					m_nEvtOff++;
					m_nEftNo		= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					m_bMsg			= false;
					CData.m_nEvtNo	= m_nEvtNo;
					CData.m_nEvtOff	= m_nEvtOff;
					m_fTime			= 0;
					m_nPhase		= ePhase_effect;
					m_nPhaseNext	= ePhase_event;
					return;
				} else
				if (c==0x62) {							//	b 中断
					// Only yields for one frame.
					m_nEvtOff++;
					return;
				} else
				if (c==0x43) {							//	C ゴールド・アイテム増減
					// Type 0 changes gold by (t3<<8)+t4, so t3=1, t4=44 gives 300, with
					// subtraction floored at 0. Type 1 changes item t4 by t3, clamped to 0..99. A
					// t2 of 0 adds and anything else subtracts.
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t3	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t4	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					switch(t1) {
						case 0:
							if (t2==0) {
								CData.m_nGold	+= (t3<<8)+t4;
								break;
							}
							CData.m_nGold	-= (t3<<8)+t4;
							if (CData.m_nGold<0)	CData.m_nGold	= 0;
							break;

						case 1:
							if (t2==0) {
								CData.m_nItem[t4]	+= t3;
								if (CData.m_nItem[t4]>99)	CData.m_nItem[t4]	= 99;
								break;
							}
							CData.m_nItem[t4]	-= t3;
							if (CData.m_nItem[t4]<0)	CData.m_nItem[t4]	= 0;
							break;
					}
				} else
				if (c==0x63) {							//	c 変数計算
					// Operation 0 sets, 1 adds, 2 subtracts, 3 multiplies and 4 divides variable
					// t1 by t3, skipping division by zero.
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t3	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					switch(t2) {
						case 0:
							CData.m_nVal[t1]	= t3;
							break;

						case 1:
							CData.m_nVal[t1]	+= t3;
							break;

						case 2:
							CData.m_nVal[t1]	-= t3;
							break;

						case 3:
							CData.m_nVal[t1]	*= t3;
							break;

						case 4:
							if (t3>0)	CData.m_nVal[t1]	/= t3;
							break;
					}
				} else
				if (c==0x44) {							//	D クエストカウンタ
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);	//	クエスト０リクエスト１
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);	//	対象番号
					m_nEvtOff++;
					t3	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);	//
					// Quest and request counters only move up: a value at or below the current one
					// is ignored.
					if (t1==0) {
						if (CData.m_nQuest[t2] < t3)
							CData.m_nQuest[t2]	= t3;
					} else {
						if (CData.m_nReq[t2] < t3)
							CData.m_nReq[t2]	= t3;
					}
				} else
				if (c==0x64) {							//	d 全員回復
					// Reads and discards one argument byte, then adds each present member's
					// maximum HP and MP.
					m_nEvtOff++;
					CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					for (n=0; n<3; n++) {
						if (CData.m_nParty[n]!=0xff) {
							CData.addHp(CData.m_nParty[n], CData.m_nMHp[CData.m_nParty[n]]);
							CData.addMp(CData.m_nParty[n], CData.m_nMMp[CData.m_nParty[n]]);
						}
					}
				} else
				if (c==0x45) {							//	E ショップ
					m_nEvtOff++;
					CData.m_nShop[0]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[1]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[2]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[3]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[4]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[5]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[6]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[7]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nEvtNo	= m_nEvtNo;
					CData.m_nEvtOff	= m_nEvtOff;
					m_fTime			= 0;
					m_nEftNo		= 1;
					m_nPhase		= ePhase_effect;
					m_nPhaseNext	= ePhase_to_shop;
					return;
				} else
				if (c==0x65) {							//	e リクエストショップ
					// Same eight-byte shop list as E, but 64 entries become 255 before switching
					// to the request shop.
					m_nEvtOff++;
					CData.m_nShop[0]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[1]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[2]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[3]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[4]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[5]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[6]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nShop[7]	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					for (n=0; n<8; n++)	if (CData.m_nShop[n]==64)	CData.m_nShop[n]=255;
					CData.m_nEvtNo	= m_nEvtNo;
					CData.m_nEvtOff	= m_nEvtOff;
					m_fTime			= 0;
					m_nEftNo		= 1;
					m_nPhase		= ePhase_effect;
					m_nPhaseNext	= ePhase_to_reqshop;
					return;
				} else
				if (c==0x46) {							//	F 戦闘開始
					// Starts a battle with the given group and extra value, after effect 2.
					m_nEvtOff++;
					CData.m_nEPNo	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nEPEx	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nEvtNo	= m_nEvtNo;
					CData.m_nEvtOff	= m_nEvtOff;
					m_fTime			= 0;
					m_nEftNo		= 2;
					m_nPhase		= ePhase_effect;
					m_nPhaseNext	= ePhase_to_battle;
					return;
				} else
				if (c==0x47) {							//	G ロック
					// Stores lock number and type, saves the resume point and drops back to
					// ePhase_init.
					m_nEvtOff++;
					CData.m_nLockNo	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nLockType	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nEvtNo	= m_nEvtNo;
					CData.m_nEvtOff	= m_nEvtOff;
					m_nPhase		= ePhase_init;
					m_fTime			= 0;
					return;
				} else
				if (c==0x48) {							//	H ＹＥＳＮＯ
					// Shows the yes/no choice with the cursor on the first option.
					m_nEvtOff++;
					m_nYesNo	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					m_nRst[POINT]	= 3;
					m_nCur		= 0;
					m_bQtMsg	= false;
					m_nPhase	= ePhase_yesno;
					return;
				} else
				if (c==0x4a) {							//	J 条件ジャンプ
					// When the condition holds, the script jumps to the "j" marker numbered t1 and
					// continues after that number. The conditions are: 0, switch t3 equals t4^1;
					// 1, variable below t4; 2, item count below t4; 3, gold below (t3<<8)|t4; 4,
					// character t3 not in the party.
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);	//	ジャンプ先
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);	//	条件種別
					m_nEvtOff++;
					t3	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t4	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					switch(t2) {
						case 0:
							if (CData.m_nSw[t3]==(t4^1))
								m_nEvtOff = searchMsg(m_nEvtDat,"j",t1,m_nEvtOff)+1;
							break;

						case 1:
							if (CData.m_nVal[t3]<t4)
								m_nEvtOff = searchMsg(m_nEvtDat,"j",t1,m_nEvtOff)+1;
							break;

						case 2:
							if (CData.m_nItem[t3]<t4)
								m_nEvtOff = searchMsg(m_nEvtDat,"j",t1,m_nEvtOff)+1;
							break;

						case 3:
							if ((t3<<8 | t4) > CData.m_nGold)
								m_nEvtOff = searchMsg(m_nEvtDat,"j",t1,m_nEvtOff)+1;
							break;

						case 4:
							t4	= 0;
							for (n=0; n<3; n++)	if (CData.m_nParty[n] == t3)	t4 = 1;
							if (t4==0)
								m_nEvtOff = searchMsg(m_nEvtDat,"j",t1,m_nEvtOff)+1;
							break;

						case 5:
							t4	= 0;
							// Condition 5 holds when no present member has item t3 in equipment
							// slots 0..2; condition 6 holds when character t3's level is below t4.
							for (n=0; n<3; n++)	if (CData.m_nParty[n] != 255)	for (i=0; i<3; i++)	if (CData.m_nEquip[CData.m_nParty[n]][i]==t3)	t4 = 1;
							if (t4==0)
								m_nEvtOff = searchMsg(m_nEvtDat,"j",t1,m_nEvtOff)+1;
							break;

						case 6:
							if (CData.m_nLv[t3]<t4)
								m_nEvtOff = searchMsg(m_nEvtDat,"j",t1,m_nEvtOff)+1;
							break;
					}
				} else
				if (c==0x4b) {							//	K マップ移動
					// Target coordinates get +0.5 to land on the cell centre. A direction byte of
					// 0 keeps the facing and n sets n-1. Effect 8 jumps at once without a
					// transition.
					m_nEvtOff++;
					m_nJumpMap	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					m_fJumpX	= 0.5f+CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					m_fJumpY	= 0.5f+CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					i	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					m_nJumpDir	= -1;
					if (i>0)	m_nJumpDir	= i-1;
					m_nEftNo	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					m_fTime		= 0;
					if (m_nEftNo==8) {
						m_nPhase		= ePhase_to_map;
					} else {
						m_nPhase		= ePhase_effect;
						m_nPhaseNext	= ePhase_to_map;
					}
					return;
				} else
				if (c==0x6b) {							//	k スチル画像
					m_nEvtOff++;
					// Values above 15 hide the still.
					m_nStill	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					if (m_nStill>15)	m_nStill	= -1;
					m_nEvtOff++;
					return;
				} else
				if (c==0x4c) {							//	L 名前入力
					m_nEvtOff++;
					// Saves the resume point and asks the caller for name entry.
					CData.m_nName	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nEvtNo	= m_nEvtNo;
					CData.m_nEvtOff	= m_nEvtOff;
					m_nRst[FLAG]	= CConst.eMode_name;
					return;
				} else
				if (c==0x6c) {							//	l スキル習得
					// Learns skill t2 for character t1 into the first free (255) of eight slots
					// unless already known; a full list is left unchanged.
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					n	= 1;
					for (i=0; i<8; i++) {
						if (CData.m_nSkill[t1][i]==t2) {
							n	= 0;
							break;
						}
					}
					if (n==1) {
						for (i=0; i<8; i++) {
							if (CData.m_nSkill[t1][i]==255) {
								CData.m_nSkill[t1][i]	= t2;
								break;
							}
						}
					}
				} else
				if (c==0x4d) {							//	M 仲間設定
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					CData.m_nMate[t1]	= t2;
				} else
				if (c==0x6d) {							//	m パーティー加入・離脱
					// t2 of 0 removes character t1 from the first slot holding it; otherwise t1
					// takes the first empty slot, and a full party is unchanged.
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					if (t2==0) {
						for (i=0; i<3; i++) {
							if (CData.m_nParty[i]==t1) {
								CData.m_nParty[i]	= 255;
								break;
							}
						}
					} else {
						for (i=0; i<3; i++) {
							if (CData.m_nParty[i]==255) {
								CData.m_nParty[i]	= t1;
								break;
							}
						}
					}
				} else
				if (c==0x56) {							//	V スイッチ
					// Mode 0 sets one switch, mode 1 sets switches 0..t2 inclusive (t2=3 sets
					// four), mode 2 restores defaults; objects are rebuilt and the script yields.
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t2	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					t3	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					switch(t1) {
						case 0:
							CData.m_nSw[t2]	= (byte)t3;
							break;

						case 1:
							for (i=0; i<=t2; i++)	CData.m_nSw[i]	= (byte)t3;
							break;

						case 2:
							for (i=0; i<256; i++)	CData.m_nSw[i]	= CData.m_nDefSw[i];
							break;
					}
					updateEventObj(false);
					return;
				} else
				if (c==0x76) {							//	v イベント消去
					// Clears the first matching cell in every row, empties the slot and rebuilds
					// objects.
					for (j=0; j<MAPY; j++) {
						for (i=0; i<MAPX; i++) {
							if (m_nEvt[i][j]==m_nEvtNo) {
								m_nEvt[i][j]	= 0;
								break;
							}
						}
					}
					m_nEvtInfo[m_nEvtNo][ECT]	= 0;
					m_nEvtOff++;
					updateEventObj(false);
					return;
				} else
				if (c==0x57) {							//	W メッセージ表示モード
					// Mode 2 is quiet and mode 1 places the special message at doubled
					// coordinates. Any other mode restores normal messages. Each mode consumes
					// three bytes after the opcode.
					m_nEvtOff++;
					if (CUtil.BtoI(m_nEvtDat[m_nEvtOff])==2) {
						m_bQtMsg	= true;
						m_nEvtOff++;
						m_nEvtOff++;
						m_nEvtOff++;
					} else
					if (CUtil.BtoI(m_nEvtDat[m_nEvtOff])==1) {
						m_bSpMsg	= true;
						m_nMsgColor	= 1;
						m_nEvtOff++;
						m_nSpMsgX	= CUtil.BtoI(m_nEvtDat[m_nEvtOff])<<1;
						m_nEvtOff++;
						m_nSpMsgY	= CUtil.BtoI(m_nEvtDat[m_nEvtOff])<<1;
						m_nEvtOff++;
					} else {
						m_bSpMsg	= false;
						m_bQtMsg	= false;
						m_nMsgColor	= 3;
						m_nSpMsgX	= 0;
						m_nSpMsgY	= 352;
						m_nEvtOff++;
						m_nEvtOff++;
						m_nEvtOff++;
					}
					m_bWindow	= false;
					m_bName		= false;
					return;
				} else
				if (c==0x77) {							//	w ウェイト
					m_nEvtOff++;
					// Waits t1 * MSG_TIME, e.g. 10 gives 680.
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_fTime		= t1*MSG_TIME;
					m_nEvtOff++;
					m_nPhase	= ePhase_wait;
					return;
				} else
				if (c==0x58) {							//	X 移動
					// Scripted move; collision is not checked during it.
					m_nEvtOff++;
					m_nMoveDir=CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					m_nMoveStep=CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					m_fTime	= 0;
					m_nPhase= ePhase_move;					
					return;
				} else
				if (c==0x78) {							//	x 方向セット
					// Sets all three stored facings and the player's.
					m_nEvtOff++;
					t1	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					CData.m_nDir[0]			=	t1;
					CData.m_nDir[2]=CData.m_nDir[1]	=	CData.m_nDir[0];
					m_nObj[0][DIR]	=	CData.m_nDir[0];
					m_nEvtOff++;
					return;
				} else
				if (c==0x59) {							//	Y 状態変更
					m_nEvtOff++;
					// render2d hides the player while this state is 0.
					CData.m_nState	=	CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
				} else
				if (c==0x5a) {							//	Z コントロール
					// Mode 0 removes commands 5 and 6 and requests the title; mode 1 requests the
					// ending.
					m_nEvtOff++;
					c	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
					m_nEvtOff++;
					CData.m_nEvtNo	= m_nEvtNo;
					CData.m_nEvtOff	= m_nEvtOff;
					m_bMsg		= false;
					m_fTime		= 0;
					switch(c) {
						case 0:
							CUi.removeCommand(0x05);
							CUi.removeCommand(0x06);
							m_nRst[TYPE]	= 0;
							m_nRst[FLAG]	= CConst.eMode_title;
							break;

						case 1:
							m_nRst[FLAG]	= CConst.eMode_ending;
							break;
					}
					return;				
				}
			} else
			if (CUtil.isKanji(c)) {							//	２バイト文字
				// Copies both bytes of a two-byte character so its second byte is never read as a
				// command.
				chr[m_nChrCnt]	= (byte)c;
				++m_nChrCnt;
				m_nEvtOff++;
				c	= CUtil.BtoI(m_nEvtDat[m_nEvtOff]);
				chr[m_nChrCnt]	= (byte)c;
				m_nChrCnt++;
			} else
			if (c==0xb1 || c==0xb2 || c==0xb3 || c==0xb4 || c==0xb5 || c==0xb6 || c==0xb7 || c==0xb8) {								//	キャラ名挿入
				try {
					t1	= c-0xb1;
					byte[]	ca	= CData.m_szName[t1].getBytes("Shift_JIS");
					for (i=0; i<ca.length; i++) {
						chr[m_nChrCnt]	= ca[i];
						m_nChrCnt++;
					}
				} catch(Exception ee) {}
			} else
			if (c==0xbb || c==0xbc || c==0xbd) {							//	パーティーメンバー名挿入
				t1	= c-0xbb;
				t2	= CData.m_nParty[t1];
				// An empty slot (255) falls back to the name of the first party member.
				if (t2==255)	t2=CData.m_nParty[0];
				try {
					byte[]	ca	= CData.m_szName[t2].getBytes("Shift_JIS");
					for (i=0; i<ca.length; i++) {
						chr[m_nChrCnt]	= ca[i];
						m_nChrCnt++;
					}
				} catch(Exception ee) {}
			} else {
				// Any other byte is copied as a single-byte character.
				chr[m_nChrCnt]	= (byte)c;
				m_nChrCnt++;
			}
			m_nEvtOff++;
		}
	}
	
	/*************************************************************************************************************************/
	//	メッセージ検索
	/*************************************************************************************************************************/
	private int searchMsg(byte msg[],String str,int no,int pos) {
		// Compares only the first byte of str; when no is above -1 the following byte must equal
		// no. A marker at 230 followed by 4 and one at 260 followed by 5 return 260 for no = 5.
		// With no match, i ends at msg.length-1 and that is returned.
		byte[]	srh;
		int		i=0;
		try {
			srh		= str.getBytes("Shift_JIS");
			for (i=pos;i<msg.length-1; i++)
				if (msg[i]==srh[0])
					if (no>-1) {
						if (CUtil.BtoI(msg[i+1])==no)	return	i;
					} else 
						return	i;		
		} catch(Exception ee) {}
		if (i>msg.length-1)	i=-1;
		return	i;
	}
	
	/*************************************************************************************************************************/
	//	特殊効果
	/*************************************************************************************************************************/
	private int effect(int fTime) {
		// Returns a sound effect number (21 on the first frame of effect 2) or -1.
		int se = -1;	//	効果音
		switch(m_nEftNo) {
        	case 0:			//	画面暗転
        		// Both fades hand over to state 99, which waits for the fade to end.
        		CFade.init(CFade.FADE_IN,0,0);
        		m_nEftNo	= 99;
        		break;
        
        	case 1:			//	画面ポップ
        		CFade.init(CFade.FADE_OUT,0,0);
        		m_nEftNo	= 99;
        		break;
        
        	case 2:			//	画像ズーム＆エフェクト
        		//	アニメタイム経過
        		m_fTime	+= fTime;
        		if (!m_bSe) {
        			m_bSe = true;
        			se = 21;
        		}
        		if (m_fTime>=EF2_TIME) {
        			m_bSe = false;
        			m_fTime		= 0;
        			m_nPhase	= m_nPhaseNext;
        		}
        		break;
        
        	case 99:		//	終了待ち（フェード用）
        		// Once the fade ends, the next phase is entered and the tile in front of the
        		// player is checked for an automatic event.
        		if (!CFade.update(fTime)) {
        			m_fTime		= 0;
        			m_nPhase	= m_nPhaseNext;
					checkAutoEvent();
        		}
        		break;
		}
		
		return se;
	}
	
	/*************************************************************************************************************************/
	//	２Ｄ描画
	/*************************************************************************************************************************/
	public static void render2d(GL10 gl) {
		int	i, j, n, l, bx, by, sx, sy, dx, dy, ux, uy, px, py, ox, oy, offx, offy, mx, my, scx, scy;
		float	a;
		// The map view starts 7 cells left of and 4 cells above the player at 32 texels per cell.
		// Its 480x270-texel window is drawn doubled to 960x540.
		if (!m_bReady || !CGLU.m_bTex)	return;

		//	マップタイルテクスチャ
		bx	= (int)((m_fObj[0][X]-7.0f)*32);
		by	= (int)((m_fObj[0][Z]-4.0f)*32);

		//	マップ描画
		CGLU.draw(CGLU.TEX_MAP, 0, 0, 960, 540, bx, by, 480, 270, 1.0f);
		
		//	オブジェクト描画
		
		//	各オブジェクトのＺソートと座標読み込み
		px	= (int)m_fObj[0][X];
		py	= (int)m_fObj[0][Z];
		// Sorting by Z ascending draws objects farther up the map first, so nearer ones overlap
		// them.
		for (j=0; j<256; j++) {
			m_fZ[j][X]	=	j;
			m_fZ[j][Y]	=	m_fObj[j][Z];
			m_fZ[j][Z]	=	0;
		}
		j	= 256;
		quickSort(m_fZ, 0, 255);
		for (i=0; i<j; i++) {
			n	= (int)m_fZ[i][0];
			if (m_nObj[n][FLAG]==0)			continue;
			if (m_nObj[n][PIC]==0)			continue;
			if (m_nObj[n][PIC]==0xff)		continue;
			// Skips inactive objects, PIC 0 or 0xff, and the player while CData.m_nState is 0;
			// walk frames freeze during effects.
			if (n==0 && CData.m_nState==0)	continue;
			if (m_nPhase!=ePhase_effect)
				m_nObj[n][ANI]=m_nAni;
			// Screen offset doubled to match the map scale. A player at X=10.5 gives ox 320 and bx
			// 112, so sx is (320-112)*2 = 416.
			ox	= (int)((m_fObj[n][X]-0.5f)*32);
			oy	= (int)((m_fObj[n][Z]-0.5f)*32);
			sx	= ox-bx;
			sy	= oy-by;
			
			sx <<= 1;
			sy <<= 1;
			if	(sx<-64 || sx>960 || sy<-64 || sy>540)		continue;
			
			CGLU.chr(m_nObj[n][PIC],sx,(sy-12),m_nObj[n][DIR],m_nObj[n][ANI]);
			
			//	調べられるオブジェクトのアイコン
			if (m_nObj[n][POINT]>0)		{
				// Icon drawn 76 pixels above an object that B0 can start.
				CGLU.chr(64, sx, sy-76, 0, m_nObj[n][ANI]);
			}
		}
		
		

		/*************************************************************************************************************************/
		//	ミニマップ描画
		bx	= 752;
		by	= 64;

		//	主人公現座標
		sx	= (int)m_fObj[0][X];
		sy	= (int)m_fObj[0][Z];

		//	左、上端部補正
		ox	= sx-11;
		// The window begins 11 cells up and left of the player, so the player's cell falls 88
		// pixels in. The fixed marker at (840,152) is (752+88, 64+88).
		oy	= sy-11;
			
		//	ミニマップ左上ブロック番号、ブロック内座標
		sx	= ox/8;
		sy	= oy/8;
		// Java / and % truncate toward zero, so a negative ox gives block 0 and a negative offset,
		// which the n += 8 lines below correct.
		offx	= ox%8;
		offy	= oy%8;
		
		//	枠描画
		CGLU.draw(CGLU.TEX_FONT, bx, by, 192, 192, 1024, 0, 0.5f);
		
		//	マップ描画（4x4ブロック）
		for (j=0; j<16; j++) {
			// Up to 4x4 blocks of 8 cells, 8 pixels per cell. ux and uy trim the left and top of a
			// partly visible first block, and dx and dy trim past the 24-cell window. With ox =
			// 13, block 0 shows 24 pixels and block 3 ends exactly at 192.
			i	= j%4;
			l	= j/4;
			if (sx+i<0 || sy+l<0 || sx+i>15 || sy+l>15)		continue;	//	範囲外は描画しない
			mx	= (sx+i)<<3;
			my	= (sy+l)<<3;
			ux	= 0;
			uy	= 0;
			dx	= 0;
			dy	= 0;
			if (ox>mx)	ux	= offx;
			if ((n=offx)<0)	n	+=8;
			if (ox+24<mx+8)	dx	= 8-n;	
			if (oy>my)	uy	= offy;
			if ((n=offy)<0)	n	+=8;
			if (oy+24<my+8)	dy	= 8-n;	
			scx	= i*64-offx*8+ux*8;
			scy	= l*64-offy*8+uy*8;
			if (scx>192)		continue;
			if (scy>192)		continue;
			// Minimaps are packed eight per row, 128 texels each, so map 10 starts at (256, 128);
			// blocks not yet visited are drawn with a fill texel instead.
			if (CData.m_nMiniMap[CData.m_nMap][(sx+i)*16+(sy+l)]==0)
				CGLU.draw(CGLU.TEX_MINIMAP, (bx+scx), (by+scy), 64-ux*8-dx*8, 64-uy*8-dy*8, ((CData.m_nMap%8)<<7)+((sx+i)<<3)+ux, ((CData.m_nMap>>3)<<7)+((sy+l)<<3)+uy, 8-ux-dx, 8-uy-dy, 0.5f);
			else
				CGLU.draw(CGLU.TEX_FONT, (bx+scx), (by+scy), 64-ux*8-dx*8, 64-uy*8-dy*8, 904, 80, 8-ux-dx, 8-uy-dy, 0.5f);
		}
		
		//	主人公描画
		CGLU.draw(CGLU.TEX_FONT, 840, 152, 8, 8, 776, 80, 0.8f);


		/*************************************************************************************************************************/
		//	その他描画
		/*************************************************************************************************************************/
		//	背景
		if (m_nStill>=0 && m_nStill<16) {
			// Stills sit in a 4x4 grid of 512x256 texels, read with a 16-texel horizontal inset.
			CGLU.draw(CGLU.TEX_STILL, 0, 56>>2, 1920>>1, 1024>>1, (m_nStill%4)*512+16, (m_nStill/4)*256, 960>>1, 512>>1, 1.0f);
		}
		
		//	画像
		for (j=0; j<8; j++)
			if (m_nSChr[j]>=0)
				CGLU.draw(CGLU.TEX_SCHR, m_nSChrX[j], m_nSChrY[j], 1024>>1, 1024>>1, (m_nSChr[j]%4)<<9, (m_nSChr[j]/4)<<9, 1.0f);

		
		
		/*************************************************************************************************************************/
		//	メッセージウィンドウ描画
		/*************************************************************************************************************************/
		if (m_bWindow) {
			//	表枠の描画
			CGLU.draw(CGLU.TEX_FONT, 224, 404, 512, 128, 1024, 0, 960, 540, 0.8f);
			
			//	メッセージ本文描画（３行）
			for (j=0; j<3; j++) {
				// Each line's width grows by 24 pixels per revealed character; source rows match
				// the y = j*36+16 used when drawing the lines.
				CGLU.draw(CGLU.TEX_MSG0+CGLU.m_nMsgCnt, 240, j*36+420, m_nMsgView[j]*24, 24, 40, j*36+16, 1.0f);
            }

			//	発話者名表示
			if (m_bName) {
				CGLU.draw(CGLU.TEX_FONT, 224, 386, 224, 32, 1024, 540, 384, 384, 0.8f);
				CGLU.name(m_nName, 272, 388);
            }

			//	メッセージ継続表示
			if (m_nPhase==ePhase_key) {
				// Continue marker bobs with CGLU.m_fCurAlpha while waiting for a key.
				CGLU.icon(61, 700, (int)(CGLU.m_fCurAlpha*16)+488);
			}
		}


		/*************************************************************************************************************************/
		//	その他＃２Ｄ描画
		/*************************************************************************************************************************/
		switch(m_nPhase) {
			case ePhase_save:		//	セーブメッセージ表示
				by	= 250;
				CGLU.draw(CGLU.TEX_FONT, 0, by, 960, 40, 1024, 540, 0.9f);
				CGLU.sysmes(6, 400, 258);
				break;
        
        	case ePhase_effect:			//	効果
				switch(m_nEftNo) {
        			case 2:			//	画像ズーム＆エフェクト
        				// Overlay alpha ramps from 0 to 1 across EF2_TIME, so 2048 gives 0.5.
        				a	= m_fTime/(float)EF2_TIME;
        				if	(a>1)	a	= 1;
        				CGLU.draw(CGLU.TEX_FONT, 0, 0, 960, 540, 673, 73, 30, 30, a);
        				break;
				}
				break;

        	case ePhase_yesno:		//	ＹＥＳＮＯ描画
				//	ウィンドウ表示
				bx	= 0;
				by	= 248;
				// Cursor y moves 48 pixels per option, 256 for the first choice.
				CGLU.draw(CGLU.TEX_FONT, bx, by, 960, 112, 1024, 540, 0.9f);

				//	選択カーソル表示
				CGLU.cur(420, m_nCur*48+256, 128, 48);

				//	文字表示
				bx	= 420;
				by	= 256;
				CGLU.draw(CGLU.TEX_FONT, bx, by, 120, 96, 896, 368, 1.0f);
				break;
        
        	case ePhase_to_battle:		//	戦闘へ
				CGLU.draw(CGLU.TEX_FONT, 0, 0, 960, 540, 673, 73, 30, 30, 1.0f);
				break;
		}
	}
	
	/*************************************************************************************************************************/
	//	クイックソート（Object順処理用）
	/*************************************************************************************************************************/
	public static void quickSort(float a[][], int l, int n) {
		// Partition sort on rows l..n keyed by column Y, swapping whole three-column rows; rows
		// with equal keys may change order.
		if(l<=n) {
			float	p	= a[(l+n)/2][Y];
			int		r	= n;
			int		i, j;
			for(i=l, j=n; i<=j;) {
				while(a[i][Y]<p)	i++;
				while(a[j][Y]>p)	j--;
				if(i<=j) {
					float t = a[i][X];
					a[i][X] = a[j][X];
					a[j][X] = t;
					t = a[i][Y];
					a[i][Y] = a[j][Y];
					a[j][Y] = t;
					t = a[i][Z];
					a[i][Z] = a[j][Z];
					a[j][Z] = t;
					i++;
					j--;
				}
			}
			quickSort(a,l,j);
			quickSort(a,i,r);
		}
	}
}
