/*
 * Runs the shop screen as a phase state machine: init resets the shared static state, then update
 * is called each frame with elapsed time and pad input. update moves through fade in, a buy/sell
 * menu, a sliding list, buying or selling, and fade out, then reports a return to the map mode.
 * render2d draws from the same phase, menu, cursor, page and explanation fields that update
 * changes. setEqUD and setExplain fill the fields read by the bottom explanation bar and the party
 * comparison panels.
 */
package com.valdeza.Rpn00;

import javax.microedition.khronos.opengles.GL10;

//
// ショップ画面
//
public class CShop {

	// 更新結果
	static private int[] m_nRst = new int[3];
	
	// 状態
	static private boolean 	m_bReady;

	//==========//
	// 処理区分
	private static final int 
		ePhase_init		= 0,		// 初期化

		ePhase_in		= 1,		// ＦＩｎ
		ePhase_choice	= 2,		// 選択
		ePhase_list_in	= 3,		// リスト描画
	
		ePhase_buy		= 4,		// 購入
		ePhase_sell		= 5,		// 売却
	
		ePhase_list_out	= 6,		// リスト描画消し
		ePhase_out		= 7,		// ＦＯｕｔ

		ePhase_finish	= 9;
	
	/**
	 * Phases run init, in, choice, list_in, then buy or sell, then list_out back to choice; the
	 * cancel key in choice jumps to out and then finish.
	 */
	static private int m_nPhase;		// 処理区分
	/**
	 * Set when a list opens, so list_in knows whether to enter buy or sell once its slide time has
	 * passed.
	 */
	static private int m_nPhaseNext;	// 次の処理区分(list_in用)
	static private int m_nMenu;			// メニュー番号(0:購入/1:売却)
	/**
	 * Row index in the visible list: 0 to 7 when buying, 0 to 9 when selling.
	 */
	static private int m_nCur;			// カーソル
	/**
	 * Changes only in the sell list, wrapping between 0 and 9, and is passed to CData.setList as
	 * the page to load.
	 */
	static private int m_nPage;			// ページ番号(0-9)
	
	/**
	 * Amount of accumulated fTime that list_in and list_out wait before changing phase.
	 */
	private static final int

		MOVE_TIME = 1024;				// 移動時間
	
	/**
	 * m_nExpType selects what renderExplain shows: 0 nothing, 1 the description of item m_nExpNo,
	 * 2 the sale price m_nSell, and any other value a system message of that number.
	 */
	private static int

		// 購入時パーティ人数
		m_nParty,

		// 解説
		m_nExpType, 					// 解説種別
		m_nExpNo,						// 解説種別毎の内容番号
		// 値段
		m_nSell, 						// 売却金額

		// リスト移動
		m_fTime;						// リスト移動経過時間
	
	// 装備変動
	static private int[][] m_nEqUD =new int[3][4]; // 0:-/1:up/2:down

	
	// コンストラクタ
	public CShop() {
		// render3d returns early until init has run.
		m_bReady = false;
	}
	
	//========//
	// 初期化 //
	//========//
	public void init() {

		// Loads the shop stock into CData.m_nList so the buy list is ready before the first phase.
		CData.setList( CConst.LIST_SHOP, 0, 0 );

		// コマンド設定
		CUi.setCommand( 4, CConst.CMD_CHECK );
		CUi.setCommand( 5, CConst.CMD_BACK );
		CUi.setCommand( 6, CConst.CMD_NONE );

		// パーティ人数
		m_nParty = 0;
		// Counts slots up to the first 0xff, so the party must be packed from slot 0: slots 0 and
		// 1 filled with slot 2 at 0xff gives 2, and a member after an empty slot is not counted.
		for (int i=0;i<3;++i) {
			if (CData.m_nParty[i]==0xff) {break;}
			m_nParty++;
		}
	
		// 各種初期化
		m_nExpType	= 0;
		m_nExpNo	= 0;
		m_nSell		= 0;

		// 処理
		m_nPhase  = ePhase_init;
		// The menu cursor starts on buy (0).
		m_nMenu	= 0;
		m_nCur	= 0;
		m_nPage	= 0;

		m_bReady  = true;

	}
	
	//========//
	// 更新メイン //
	//========//
	public int[] update( int fTime , int[] pad ) {

		// 結果初期化
		m_nRst[ 0] = m_nRst[ 2] = m_nRst[ 1] = -1;
		
		// 処理区分ごと処理実行
		switch( m_nPhase ) {
			// There is no break, so init falls into the fade-in case and the first fade step runs
			// in the same frame.
			case ePhase_init:			// 初期化
				m_nExpType	= 0;
				m_nExpNo	= 0;

				CFade.init( CFade.FADE_IN, 0, 0 );
				m_fTime = 0;

				++m_nPhase;

			case ePhase_in:				// ＦＩｎ

				// CFade.update returns false once the fade is done, and only then does the menu
				// take input.
				if( !CFade.update( fTime ) ) {

					m_fTime = 0;
					m_nCur = 0;
					m_nPhaseNext = ePhase_init;

					++m_nPhase;

				}

				break;

			case ePhase_choice:			// 選択

				// Only pad[1] is tested, and the first matching key in this chain wins for the
				// frame.
				if( (pad[1] & CConst.PAD_UP) != 0) {
					m_nRst[2] = CConst.SE_SELECT;
					--m_nMenu;
					// Masking with 0x01 wraps the two-entry menu: from 0, decrementing gives -1,
					// and -1 & 1 is 1.
					m_nMenu &= 0x01;
				}
				else if( (pad[1] & CConst.PAD_DN) != 0) {
					m_nRst[2] = CConst.SE_SELECT;
					++m_nMenu;
					m_nMenu &= 0x01;
				}
				else if( (pad[1] & CConst.PAD_B1 ) != 0 ){
					m_nRst[2] = CConst.SE_CANCEL;
					
					// Cancel starts the fade-out directly, skipping the list phases.
					CFade.init( CFade.FADE_OUT, 0, 0 );
					m_nPhase = ePhase_out;
				}
				else if( (pad[1] & CConst.PAD_B0) != 0 ){
					m_nRst[2] = CConst.SE_ENTER;
					// Both lists open at row 0 and page 0.
					m_nCur = 0;
					m_nPage = 0;
					
					if( m_nMenu == 0 ) {
						// Reloads the stock and prepares the description and stat arrows for row
						// 0, so the list's first frame already shows them.
						CData.setList( CConst.LIST_SHOP, 0, 0 );
						m_nExpType = 1;
						m_nExpNo = CData.m_nList[ m_nCur ][ 0 ];
						setEqUD();
						m_nPhaseNext = ePhase_buy;
					}
					else {
						// The sell list holds the items for the current page; its explanation is
						// set only once the cursor moves.
						CData.setList( CConst.LIST_ITEM, 0xff, m_nPage );
						m_nPhaseNext = ePhase_sell;
					}

					// Moves to list_in, which waits for the slide time before entering
					// m_nPhaseNext.
					++m_nPhase;
				}

				break;

			case ePhase_list_in:		// リスト描画

				m_fTime += fTime;
				// Time beyond MOVE_TIME is dropped, not carried into the next phase.
				if( m_fTime >= MOVE_TIME ) {
					m_fTime = 0;

					m_nPhase = m_nPhaseNext;

				}

				break;

			
			case ePhase_buy:			// 購入

				if( (pad[1] & CConst.PAD_UP) != 0) {
					m_nRst[2] = CConst.SE_SELECT;

					--m_nCur;
					// The buy list has 8 rows, so & 0x07 wraps 7 to 0 and 0 to 7.
					m_nCur &= 0x07;

					m_nExpType = 1;
					m_nExpNo = CData.m_nList[ m_nCur ][ 0 ];
					// For non-equipment, setEqUD returns early and the previous arrows stay in
					// m_nEqUD, but renderList does not draw them for such items.
					setEqUD();

				}
				else if( (pad[1] & CConst.PAD_DN) != 0) {
					m_nRst[2] = CConst.SE_SELECT;

					++m_nCur;
					m_nCur &= 0x07;

					m_nExpType = 1;
					m_nExpNo = CData.m_nList[ m_nCur ][ 0 ];
					setEqUD();

				}
				else if( (pad[1] & CConst.PAD_B1 ) != 0 ){
					m_nRst[2] = CConst.SE_CANCEL;

					m_nExpType = 0;
					m_nExpNo = 0;

					m_nCur = 0;

					// Closing the list slides it out and returns to the buy/sell menu.
					m_nPhase = ePhase_list_out;
				}
				else if( (pad[1] & CConst.PAD_B0) != 0 ){

					// Empty rows hold 0xff and ignore confirm.
					int idx = CData.m_nList[ m_nCur ][ 0 ];

					if( idx != 0xff ) {
						// Message 16 appears only when the price exceeds the gold held; equal gold
						// is enough.
						if( CItem.m_nPrice[ idx ] > CData.m_nGold ) {
							m_nRst[2] = CConst.SE_CANCEL;
							m_nExpType = 16;
						}
						else if( !CData.inItem( idx, 1 ) ) {
							m_nRst[2] = CConst.SE_CANCEL;
							m_nExpType = 17;
						}
						else {
							m_nRst[2] = CConst.SE_ENTER;
							CData.outGold( CItem.m_nPrice[ idx ] );
						}
					}

				}

				break;

			case ePhase_sell:			// 売却

				if( (pad[1] & CConst.PAD_UP) != 0) {
					m_nRst[2] = CConst.SE_SELECT;

					--m_nCur;
					// The sell list has 10 rows and wraps with explicit checks rather than a mask.
					if( m_nCur < 0 ) {
						m_nCur = 9;
					}

					// Updates the sale price or message for the new row.
					setExplain();
				}
				else if( (pad[1] & CConst.PAD_DN) != 0) {
					m_nRst[2] = CConst.SE_SELECT;

					++m_nCur;
					if( m_nCur > 9 ) {
						m_nCur = 0;
					}

					setExplain();
				}
				else if( (pad[1] & CConst.PAD_LF) != 0) {
					m_nRst[2] = CConst.SE_SELECT;

					--m_nPage;
					if( m_nPage < 0 ) {
						m_nPage = 9;
					}

					// Changing page reloads that page's list while the cursor row stays where it
					// is.
					CData.setList( CConst.LIST_ITEM, 0xff, m_nPage );
					setExplain();
				}
				else if( (pad[1] & CConst.PAD_RI) != 0) {
					m_nRst[2] = CConst.SE_SELECT;

					++m_nPage;
					if( m_nPage > 9 ) {
						m_nPage = 0;
					}

					CData.setList( CConst.LIST_ITEM, 0xff, m_nPage );
					setExplain();
				}
				else if( (pad[1] & CConst.PAD_B1 ) != 0 ){
					m_nRst[2] = CConst.SE_CANCEL;

					m_nExpType = 0;
					m_nExpNo = 0;

					m_nCur = 0;

					m_nPhase = ePhase_list_out;
				}
				else if( (pad[1] & CConst.PAD_B0) != 0 ){

					// The sale price is half the list price, rounded down by the shift: a price of
					// 7 sells for 3.
					int idx = CData.m_nList[ m_nCur ][ 0 ];

					if( idx != 0xff ) {
						// Items that would sell for 0 (list price 1 or below) are refused with
						// message 18.
						if( (CItem.m_nPrice[ idx ] >> 1) <= 0 ) {
							m_nRst[2] = CConst.SE_CANCEL;
							m_nExpType = 18;
						}
						else {
							m_nRst[2] = CConst.SE_ENTER;
							CData.inGold( (CItem.m_nPrice[ idx ] >> 1) );
							// After gold is added and one unit removed, the page is reloaded so
							// the list shows the new counts.
							CData.outItem( idx, 1 );

							CData.setList( CConst.LIST_ITEM, 0xff, m_nPage );
						}
					}

				}

				break;

			case ePhase_list_out:		// リスト描画消し

				m_fTime += fTime;
				if( m_fTime >= MOVE_TIME ) {
					m_fTime = 0;

					// After the list slides away, the menu takes input again.
					m_nPhase = ePhase_choice;

				}

				break;

			case ePhase_out:			// ＦＯｕｔ

				if( !CFade.update( fTime ) ) {
					m_nPhase = ePhase_finish;
				}

				break;

			case ePhase_finish	:		// 終了

				// Finish never changes phase, so every later call keeps reporting the map mode
				// until the caller switches away.
				m_nRst[ 0] = CConst.eMode_map;
				break;
		}
			
		// The same static array is returned and overwritten on every call, so callers must read it
		// before calling update again; slot 2 asks for a sound effect, slot 0 for a mode change,
		// and -1 means none.
		return m_nRst;

	}

	/**
	 * For each filled party slot, predicts the four stats with the selected item equipped and
	 * marks each as 1 up, 2 down or 0 unchanged against CData's current values. The prediction
	 * starts from the m_nUe stats and adds the candidate plus the items worn in the other two
	 * slots: type 24 takes slot 0, type 25 slot 1, and any higher type slot 2.
	 */
	private void setEqUD() {
		
		int in_i =CData.m_nList[ m_nCur ][ 0 ];
		if( (in_i == 0xff) ||
			(CItem.m_nType[ in_i ] < 24) ) {
			return;
		}

		for( int i=0; i<3; ++i ) {

			int chr = CData.m_nParty[ i ];
			// Empty party slots are skipped and keep their old m_nEqUD row.
			if( chr == 0xff ) {continue;}

			int ap = CData.m_nUeAp[ chr ];
			int dp = CData.m_nUeDp[ chr ];
			int sp = CData.m_nUeSp[ chr ];
			int lp = CData.m_nUeLp[ chr ];

			switch( CItem.m_nType[ in_i ] ) {
				case 24:

					ap += CItem.m_nAp[ in_i ];
					dp += CItem.m_nDp[ in_i ];
					sp += CItem.m_nSp[ in_i ];
					lp += CItem.m_nLp[ in_i ];

					// A type 24 candidate takes equipment slot 0, so the items in slots 1 and 2
					// are added as worn.
					int tein_i = CData.m_nEquip[ chr ][ 1 ];
					ap += CItem.m_nAp[ tein_i ];
					dp += CItem.m_nDp[ tein_i ];
					sp += CItem.m_nSp[ tein_i ];
					lp += CItem.m_nLp[ tein_i ];

					int asin_i = CData.m_nEquip[ chr ][ 2 ];
					ap += CItem.m_nAp[ asin_i ];
					dp += CItem.m_nDp[ asin_i ];
					sp += CItem.m_nSp[ asin_i ];
					lp += CItem.m_nLp[ asin_i ];

					break;

				case 25:

					ap += CItem.m_nAp[ in_i ];
					dp += CItem.m_nDp[ in_i ];
					sp += CItem.m_nSp[ in_i ];
					lp += CItem.m_nLp[ in_i ];

					int bod_i = CData.m_nEquip[ chr ][ 0 ];
					ap += CItem.m_nAp[ bod_i ];
					dp += CItem.m_nDp[ bod_i ];
					sp += CItem.m_nSp[ bod_i ];
					lp += CItem.m_nLp[ bod_i ];

					asin_i = CData.m_nEquip[ chr ][ 2 ];
					ap += CItem.m_nAp[ asin_i ];
					dp += CItem.m_nDp[ asin_i ];
					sp += CItem.m_nSp[ asin_i ];
					lp += CItem.m_nLp[ asin_i ];

					break;

				default:

					ap += CItem.m_nAp[ in_i ];
					dp += CItem.m_nDp[ in_i ];
					sp += CItem.m_nSp[ in_i ];
					lp += CItem.m_nLp[ in_i ];

					bod_i = CData.m_nEquip[ chr ][ 0 ];
					ap += CItem.m_nAp[ bod_i ];
					dp += CItem.m_nDp[ bod_i ];
					sp += CItem.m_nSp[ bod_i ];
					lp += CItem.m_nLp[ bod_i ];

					tein_i = CData.m_nEquip[ chr ][ 1 ];
					ap += CItem.m_nAp[ tein_i ];
					dp += CItem.m_nDp[ tein_i ];
					sp += CItem.m_nSp[ tein_i ];
					lp += CItem.m_nLp[ tein_i ];

					break;
			}

			// Reset first so an unchanged stat reads as 0.
			m_nEqUD[ i ][ 0 ] = 0;
			m_nEqUD[ i ][ 1 ] = 0;
			m_nEqUD[ i ][ 2 ] = 0;
			m_nEqUD[ i ][ 3 ] = 0;

			// Example: current AP 20 with predicted 25 gives 1; predicted 15 gives 2.
			if( CData.m_nAp[ chr ] < ap ) {
				m_nEqUD[ i ][ 0 ] = 1;
			}
			else if( CData.m_nAp[ chr ] > ap ) {
				m_nEqUD[ i ][ 0 ] = 2;	
			}
			if( CData.m_nDp[ chr ] < dp ) {
				m_nEqUD[ i ][ 1 ] = 1;
			}
			else if( CData.m_nDp[ chr ] > dp ) {
				m_nEqUD[ i ][ 1 ] = 2;
			}
			if( CData.m_nSp[ chr ] < sp ) {
				m_nEqUD[ i ][ 2 ] = 1;
			}
			else if( CData.m_nSp[ chr ] > sp ) {
				m_nEqUD[ i ][ 2 ] = 2;
			}
			if( CData.m_nLp[ chr ] < lp ) {
				m_nEqUD[ i ][ 3 ] = 1;
			}
			else if( CData.m_nLp[ chr ] > lp ) {
				m_nEqUD[ i ][ 3 ] = 2;
			}

		}

	}

	/**
	 * Sets the explanation for the selected sell row: the sale price is half the list price by
	 * integer division, shown as type 2, or message 18 when that is 0; an empty row clears the
	 * bar.
	 */
	private static void setExplain() {

		if( CData.m_nList[ m_nCur ][ 0 ] != 0xff ) {
			m_nSell = CItem.m_nPrice[ CData.m_nList[ m_nCur ][ 0 ] ] / 2;

			m_nExpType = 2;
			if( m_nSell == 0 ) {
				m_nExpType = 18;
			}
		}
		else {
			m_nExpType = 0;
		}

	}

	//========//
	// 3D描画 //
	//========//
	public static void render3d( GL10 gl ) {
		
		// Nothing is drawn in 3D; only the ready check runs.
		if( !m_bReady ) {return;}
		
	}
	
	//========//
	// 2D描画 //
	//========//
	public static void render2d( GL10 gl ) {
	
		CGLU.draw( CGLU.TEX_FONT, 0, 0, 960, 540, 1024, 0, 1.0f );								// 背景

		CGLU.draw( CGLU.TEX_FONT, 0, 0, 960, 32, 0, 264, 1.0f );								// タイトル

		CGLU.draw( CGLU.TEX_FONT, 8, 8, 256, 88, 768, 1368, 1.0f );							// アイコン

		CGLU.sysmes( 1, 592, 2 );													// テキスト

		CGLU.num( CData.m_nGold, 832, 2, 0, 1, 1.0f);								// 残り所持金

		// The menu cursor moves 48 pixels per entry: y is 112 for buy and 160 for sell.
		CGLU.cur( 64, m_nMenu*48+112, 160, 48 );									// カーソル 

		CGLU.draw( CGLU.TEX_FONT, 80, 112, 128, 176, 768, 368, 1.0f );							// メニュー

		renderExplain();															// 解説

		// リスト画面
		if( m_nPhase > ePhase_choice && m_nPhase < ePhase_out ) {
			// The list is drawn during list_in, buy, sell and list_out, the phases strictly
			// between choice and out.
			renderList();
		}

	}

	private static void renderExplain() {

		int 
			bx = 192,
			by = 508;

		// The bar background is drawn before its contents.
		CGLU.draw( CGLU.TEX_FONT, 0, by, 960, 32, 0, 264, 1.0f );

		// 解説アイコン
		if( m_nExpType > 0 ) {
			CGLU.icon( 60, bx, by );
		}

		switch( m_nExpType ) {

			// 解説なし
			case 0:
				break;

			// アイテム説明
			case 1:
				// 0xff marks an empty row, so no description is drawn.
				if( m_nExpNo < 0xff ) {
					CGLU.iexp( m_nExpNo, bx+32, by+4 );
				}
				break;

			// 売却
			case 2:
				CGLU.num( m_nSell, bx + 128, by + 4, 0, 1, 1.0f );
				CGLU.draw( CGLU.TEX_FONT, bx + 152, by + 4, 32, 32, 768, 368, 1.0f );			// ゴールド
				CGLU.sysmes( 19, bx + 176, by + 4 );								// 売却

				break;

			// ＳＹＳＴＥＭメッセージ
			default:
				// Any other type is used as the system message number, such as 16, 17 or 18 set by
				// update.
				CGLU.sysmes( m_nExpType ,bx + 32, by + 4 );
				break;

		}

	}

	private static void renderList() {

		int
			bx = 336,
			by = 80;

		switch( m_nMenu ) {

			// 購入
			case 0:{

				CGLU.draw( CGLU.TEX_FONT, bx, by, 456, 384, 1024, 540, 0.9f );					// アイテムリスト

				// Rows start at by + 32, so row n sits at 112 + 32n, matching the cursor y.
				CGLU.cur( bx + 32, m_nCur*32 + 112, 320, 32 );						// カーソル

				// アイテムリスト
				int idx;
				// Eight rows, matching the & 0x07 cursor wrap in update.
				for( int ypos=0; ypos<8; ++ypos ) {

					idx = CData.m_nList[ ypos ][ 0 ];

					if( idx != 0xff ) {

						CGLU.icon( 
							CItem.m_nIcon[ idx ],
							bx + 16, by + 32 + (ypos*32) );

						CGLU.iname( idx, bx + 48, by + 32 + (ypos*32) + 4 );

						CGLU.num( 
							CItem.m_nPrice[ idx ],
							bx + 336, by + 32 + (ypos*32) + 4,
							0, 1, 1.0f);

						CGLU.num( 
							CData.m_nItem[ idx ],
							bx + 408, by + 32 + (ypos*32) + 4,
							0, 1, 1.0f);

					}

				}

				idx = CData.m_nList[ m_nCur ][ 0 ];
				// Comparison panels appear only for items of type 24 and above, the same test that
				// setEqUD uses.
				if( (idx != 0xff) &&
					(CItem.m_nType[ idx ] > 23) ) {

					for( int i=0; i<3; ++i ) {

						int chr = CData.m_nParty[ i ];

						if( chr != 0xff ) {

							boolean ud = false;

							switch( CItem.m_nType[ idx ] ) {										// タイプ

								case 24	:

									if( idx == CData.m_nEquip[ chr ][ 0 ] ) break;						// 装備アイテム

									if( CItem.m_nAp[ idx ] > CItem.m_nAp[ CData.m_nEquip[ chr ][ 0 ] ] ) ud = true;

									break;

								case 25	:

									if( idx == CData.m_nEquip[ chr ][ 1 ] ) break;						// 装備アイテム

									if( CItem.m_nDp[ idx ] > CItem.m_nDp[ CData.m_nEquip[ chr ][ 1 ] ] ) ud = true;

									break;

							}

							int
								CMP = 368, 
								wid = 224;

							// Panels are 224 pixels apart and centred by party size: one member at
							// x 368, two at 256 and 480, three at 144, 368 and 592.
							switch( m_nParty ) {

								case 1	:
									break;

								case 2	:

									CMP = (wid*i)+256;

									break;

								case 3	:

									CMP = (wid*i)+144;

									break;

							}

							CGLU.draw( CGLU.TEX_FONT, CMP, 404, 216, 96, 0, 512, 0.8f );									// 枠
							// The character sheet holds four characters per row in 512-pixel
							// cells, so character 5 is read from column 1, row 1.
							CGLU.draw( CGLU.TEX_SCHR, CMP, 372, 128, 128, (CData.m_nParty[i]%4)*512 + 192, (CData.m_nParty[i]/4)*512 + 32, 1.0f );					// キャラクター
							CGLU.draw( CGLU.TEX_FONT, CMP + 128, 404, 24, 96, 120, 984, 1.0f );			// 能力
							
							// 能力の上下
							if( m_nEqUD[ i ][ 0 ] == 1 ) {
								// Each stat row is 24 pixels lower, from 404 for AP to 476 for LP;
								// source x 704 is drawn for a rise (1) and 736 for a fall (2).
								CGLU.draw( CGLU.TEX_FONT, CMP + 176, 404, 24, 24, 704, 136, 32, 32, 1.0f );
							}
							else if( m_nEqUD[ i ][ 0 ] == 2 ) {
								CGLU.draw( CGLU.TEX_FONT, CMP + 176, 404, 24, 24, 736, 136, 32, 32, 1.0f );
							}
							if( m_nEqUD[ i ][ 1 ] == 1 ) {
								CGLU.draw( CGLU.TEX_FONT, CMP + 176, 428, 24, 24, 704, 136, 32, 32, 1.0f );
							}
							else if( m_nEqUD[ i ][ 1 ] == 2 ) {
								CGLU.draw( CGLU.TEX_FONT, CMP + 176, 428, 24, 24, 736, 136, 32, 32, 1.0f );
							}

							if( m_nEqUD[ i ][ 2 ] == 1 ) {
								CGLU.draw( CGLU.TEX_FONT, CMP + 176, 452, 24, 24, 704, 136, 32, 32, 1.0f );
							}
							else if( m_nEqUD[ i ][ 2 ] == 2 ) {
								CGLU.draw( CGLU.TEX_FONT, CMP + 176, 452, 24, 24, 736, 136, 32, 32, 1.0f );
							}

							if( m_nEqUD[ i ][ 3 ] == 1 ) {
								CGLU.draw( CGLU.TEX_FONT, CMP + 176, 476, 24, 24, 704, 136, 32, 32, 1.0f );
							}
							else if( m_nEqUD[ i ][ 3 ] == 2 ) {
								CGLU.draw( CGLU.TEX_FONT, CMP + 176, 476, 24, 24, 736, 136, 32, 32, 1.0f );
							}

						}

					}

				}

				break;

			}

			// 売却
			case 1:{

				CGLU.draw( CGLU.TEX_FONT, bx, by, 384, 384, 1024, 540, 0.9f );					// アイテムリスト

				CGLU.cur( bx + 32, m_nCur*32 + 112, 320, 32 );						// カーソル

				// アイテムリスト
				int idx;
				// Ten rows, matching the sell cursor range 0 to 9.
				for( int ypos=0; ypos<10; ++ypos ) {

					idx = CData.m_nList[ ypos ][ 0 ];

					if( idx != 0xff) {

						CGLU.icon( 
							CItem.m_nIcon[ idx ],
							bx + 16, by + 32 + (ypos*32) );

						CGLU.iname( idx, bx + 48 , by + 32 + (ypos*32) + 4 );

						CGLU.num( 
							CData.m_nItem[ idx ],
							bx + 336, by + 32 + (ypos*32) + 4,
							0, 1, 1.0f);

					}

				}

				CGLU.icon( 56, bx - 48, by + 176, 1.0f );
				CGLU.icon( 57, bx + 400, by + 176, 1.0f );

				// Shows the page as 1-based out of a fixed 10, matching the 0 to 9 wrap in update.
				CGLU.num( m_nPage + 1, bx + 152, by + 390, 0, 2, 1.0f );				// ページ
				CGLU.icon( 58, bx + 176, by + 390, 1.0f );								// ページ
				CGLU.num( 10, bx + 248, by + 390, 0, 2, 1.0f );							// ページ

				break;

			}

		}

	}


}
