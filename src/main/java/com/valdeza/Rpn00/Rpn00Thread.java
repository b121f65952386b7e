/*
 * Runs the game's update loop on its own thread at a fixed frame period, driving a mode state
 * machine that the renderer reads to decide what to draw. Each iteration derives newly pressed pad
 * bits and calls the current mode's update under a lock on this thread object, which the renderer
 * also holds while drawing. It then plays any requested BGM or sound effect and switches mode if
 * asked. chg_loop_mode discards the old mode object and builds the new one; the logo mode is
 * handled inline by logo(), which also loads the game data.
 */
package com.valdeza.Rpn00;

public class Rpn00Thread
        extends Thread
{
	/**
	 * How long the logo stays on screen in phase 4, compared against the sum of the per-frame
	 * fTime values.
	 */
	private static final int WAIT_TIME = 20480;

	private static CData m_pData;
	private static CRam  m_pRam;
	private static CItem m_pItem;
	private static CSkill m_pSkill;
	private static CQuest m_pQuest;
	private static CEnemy m_pEnemy;

	private static int m_nPhase;
	private static int m_fTime;

	// モード
	public static int m_nMode;      // 分岐用（動的ステップ）
	/**
	 * The mode being left, recorded by chg_loop_mode so it knows which object to drop.
	 */
	private static int m_nModeLast; // 終了用（現在のステップをこのメンバ変数で参照）

	private static int m_nFPS;
	private static int m_nFPSFrame;
	private static long m_nFPSLast;
	/**
	 * Written by active() from another thread and read on every iteration, hence volatile.
	 */
	private static volatile boolean m_bActive;

    // Modes Playing
	private static CTitle  m_pTitle ;
	private static CFile   m_pFile  ;
	private static CMap    m_pMap   ;
	private static CMenu   m_pMenu  ;
	private static CBattle m_pBattle;
	private static CShop   m_pShop  ;

	public Rpn00Thread()
	{
		m_pItem  = new CItem();
		m_pSkill = new CSkill();
		m_pQuest = new CQuest();
		m_pEnemy = new CEnemy();
		m_pData = new CData();
		m_pRam  = new CRam();

		m_nPhase = 0;
		m_fTime  = 0;
		m_bActive = true;

	}

	public void run()
	{
		// ---------------------------------------------------------------------
		// Init
		// ---------------------------------------------------------------------

		int rst[] = { -1, -1, -1};

		// The logo has no mode object, so this call only records the mode.
		chg_loop_mode( CConst.eMode_logo);

		// FPS
		m_nFPSLast = System.currentTimeMillis();

		while ( true)
		{
            // リアルタイム時刻を取得
            final long tl = System.currentTimeMillis();

			// While paused, the loop spins without sleeping and keeps the FPS base time current,
			// so paused time is not counted after it resumes.
			if ( !m_bActive)
			{
	            m_nFPSLast = System.currentTimeMillis();
				continue;
			}

			// FPS
			if ( CData.m_bFPS)
			{
				m_nFPSFrame++;
                // Frames are counted per window of just over one second, so m_nFPS holds the count
                // from the last complete window.
                if ( tl - m_nFPSLast > 1000)
                {
                	m_nFPSLast = tl;
    				m_nFPS = m_nFPSFrame;
    				m_nFPSFrame = 0;
                }
			}

			// ---------------------------------------------------------------------
			// Update
			// ---------------------------------------------------------------------

			// 振り分け
			rst[ 0] = -1;
			rst[ 1] = -1;
			rst[ 2] = -1;

			// Edge detection: m_nPad[1] gets the bits set now but not in the last frame, then
			// m_nPad[2] keeps the current state. For example, last 0b01 and now 0b11 gives newly
			// pressed 0b10.
			Rpn00GLSurfaceView.m_nPad[ 1] = ~Rpn00GLSurfaceView.m_nPad[ 2] & Rpn00GLSurfaceView.m_nPad[ 0];
			Rpn00GLSurfaceView.m_nPad[ 2] =  Rpn00GLSurfaceView.m_nPad[ 0];

			synchronized ( this)
			{
				switch ( m_nMode)
				{
				// Each mode returns {next mode, BGM, SE}, where -1 means no request.
				case CConst.eMode_logo: rst = logo( CData.FTIME, Rpn00GLSurfaceView.m_nPad);break;
				case CConst.eMode_title: rst = m_pTitle .update( CData.FTIME, Rpn00GLSurfaceView.m_nPad);break;
				case CConst.eMode_file: rst = m_pFile  .update( CData.FTIME, Rpn00GLSurfaceView.m_nPad);break;
				case CConst.eMode_map: rst = m_pMap   .update( CData.FTIME, Rpn00GLSurfaceView.m_nPad);break;
				case CConst.eMode_menu: rst = m_pMenu  .update( CData.FTIME, Rpn00GLSurfaceView.m_nPad);break;
				case CConst.eMode_battle: rst = m_pBattle.update( CData.FTIME, Rpn00GLSurfaceView.m_nPad);break;
				case CConst.eMode_shop: rst = m_pShop  .update( CData.FTIME, Rpn00GLSurfaceView.m_nPad);break;
				default: break;
				}
			}

			CGLU.updateCur( CData.FTIME);
			CUi.updateTB( CData.FTIME);

			// BGM/SE
			if ( rst[ 1] >= 0) Rpn00GLSurfaceView.m_pSound.playBgm( rst[ 1], true);
			// The sound effect index must be above 0, while the BGM on the line before accepts 0
			// and is played looping.
			if ( rst[ 2] >  0) Rpn00GLSurfaceView.m_pSound.playSe( rst[ 2]);

			// Mode
			if ( rst[ 0] >= 0) chg_loop_mode( rst[ 0]);

			// ---------------------------------------------------------------------
			// フレーム時間調整 (CData.SYNC)
			// ---------------------------------------------------------------------
			long tl1 = System.currentTimeMillis() - tl;
			// Pads each frame to at least CData.SYNC ms from tl by busy-waiting; a frame that
			// already took that long only yields.
			if( tl1 >= CData.SYNC) Thread.yield();
			else {
				do {
					tl1 = System.currentTimeMillis() - tl;
				} while (tl1 < CData.SYNC);
			}
		}
	}

	// ---------------------------------------------------------------------
	//  共通ループモード制御
	// ---------------------------------------------------------------------

	private void chg_loop_mode( int i_nMode)
	{
		// 直前のステージを破棄
		m_nModeLast = m_nMode;
        m_nMode     = i_nMode;
        // Drops the leaving mode's object; re-entering the same mode replaces it with a fresh
        // instance.
        switch ( m_nModeLast)
        {
		case CConst.eMode_title: m_pTitle  = null; break;
		case CConst.eMode_file: m_pFile   = null; break;
		case CConst.eMode_map: m_pMap    = null; break;
		case CConst.eMode_menu: m_pMenu   = null; break;
		case CConst.eMode_battle: m_pBattle = null; break;
		case CConst.eMode_shop: m_pShop   = null; break;
		default: break;
        }

		// 新しいステージを生成
		switch ( m_nMode)
		{
        // The new mode object is built and initialised here, before the next update call reaches
        // it.
        case CConst.eMode_title: m_pTitle  = new CTitle (); m_pTitle .init(); break;
        case CConst.eMode_file: m_pFile   = new CFile  (); m_pFile  .init(); break;
        case CConst.eMode_map: m_pMap    = new CMap   (); m_pMap   .init(); break;
        case CConst.eMode_menu: m_pMenu   = new CMenu  (); m_pMenu  .init(); break;
        case CConst.eMode_battle: m_pBattle = new CBattle(); m_pBattle.init(); break;
        case CConst.eMode_shop: m_pShop   = new CShop  (); m_pShop  .init(); break;
        default: break;
		}
	}

	// ---------------------------------------------------------------------
	//  0:Logo
	// ---------------------------------------------------------------------

	public int[] logo( int fTime, int[] fPad)
	{
		int[] rst = { -1, -1, -1};
		// A phase machine advanced at most one step per call: fade in, resource tables, save-data
		// load, one idle frame, logo hold, fade out, then the mode request.
		switch ( m_nPhase)
		{
		// There is no break here, so phase 0 falls into phase 1 and the fade starts updating in
		// the same call.
		case 0:
			CFade.init( CFade.FADE_IN, 2048, 0);
			m_fTime = 0;
			m_nPhase ++;

		// Moves on only once CFade.update returns false, meaning the fade-in has finished.
		case 1:
			// フェード待ち
			if ( !CFade.update( fTime))
			{
				// リソースの初期化
				m_pItem .init();
				m_pSkill.init();
				m_pQuest.init();
				m_pEnemy.init();

				// 次へ遷移
				m_fTime = 0;
				m_nPhase++;
			}
			break;

		case 2:
			// データ読み込み
			CData.init();
			m_pRam.init();
			CRam.load();

			// 次へ遷移
			m_nPhase++;

			break;

		// Phase 3 only spends one frame before the logo hold begins.
		case 3:
			m_nPhase++;
			break;

		case 4:

			// ロゴ描画待ち
			m_fTime += fTime;
			if ( m_fTime >= WAIT_TIME)
			{
				CFade.init( CFade.FADE_OUT, 2048, 0);

				// 次へ遷移
				m_fTime = 0;
				m_nPhase++;
			}
			break;

		case 5:

			// フェード待ち
			if ( !CFade.update( fTime))
			{
				// ゲーム開始フラグ
				rst[ 0] = 1;

				// エラーチェック
				if ( CData.m_bInt  ) { CFade.m_bView = false; CData.m_nErr = 1001; rst[ 0] = 99;}
				// The checks run in order and each overwrites m_nErr, so the last failing one
				// wins: with m_bNet set and m_bSize false, the code is 1004 and the requested mode
				// is 99.
				if ( CData.m_bNet  ) { CFade.m_bView = false; CData.m_nErr = 1002; rst[ 0] = 99;}
				if ( !CData.m_bApp ) { CFade.m_bView = false; CData.m_nErr = 1003; rst[ 0] = 99;}
				if ( !CData.m_bSize) { CFade.m_bView = false; CData.m_nErr = 1004; rst[ 0] = 99;}
				if ( CData.m_bFraud ){ CFade.m_bView = false; CData.m_nErr = 1005; rst[ 0] = 99;}
			}
			break;
		}
		return rst;
	}

	// ---------------------------------------------------------------------
	// 更新ループの一時停止・再開
	// ---------------------------------------------------------------------
	public static void active( boolean bActive)
	{
		// Only sets the flag; the loop thread sees it at the top of its next iteration.
		m_bActive = bActive;
	}
}
