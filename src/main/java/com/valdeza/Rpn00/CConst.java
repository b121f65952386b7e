/*
 * Shared game constants that other classes read directly: table sizes, frame rates, sound effect
 * and list numbers, a color palette, message text, game mode and command numbers, icon texture
 * numbers, font settings, the 960 by 540 screen size and pad button bits. Each one is a plain int,
 * string or array, so callers compare against them or index with them as they are.
 */
package com.valdeza.Rpn00;

public class CConst {

	public static final String URL = "http://www.studio.example/";
	public static final String AD_ID = "YOUR_AD_UNIT_ID";

	// プログラム関連
	public static final int QWD				= 6;		// Quest直列内配列
	public static final int EWD				= 32;		// Event直列配列
	public static final int WANTED_MAX		= 4;		// Wanted枚数
	public static final int OFF_DIR_SUB		= 32;		// 内部処理用(subroutine)
	/**
	 * Selectable frame rates, indexed 0 to 2.
	 */
	public static final int FPS[] 			= {15,30,60};
	public static final int TRANS_NONE 		= 0;
	public static final int TRANS_MIRROR	= 1;
	public static final int TRANS_ROT180	= 2;
	public static final int TRANS_ZOOM		= 3;

	/**
	 * Sound effect numbers. CFile puts these in the third slot of its result array for its caller.
	 * SE_SELECT and SE_YESNO have the same value, 3.
	 */
	public static final int SE_MSG			= -1;
	public static final int SE_ENTER		= 1;
	public static final int SE_CANCEL		= 2;
	public static final int SE_SELECT		= 3;
	public static final int SE_YESNO		= 3;

	public static final int LIST_MAX		= 10;
	public static final int LIST_ITEM		= 0;
	public static final int LIST_SKILL		= 1;
	public static final int LIST_QUEST		= 2;
	public static final int LIST_SHOP		= 3;

	/**
	 * Each value is a single bit, so alignment options can be combined with | and tested with &.
	 */
	public static final int LEFT			= 1;
	public static final int RIGHT			= 2;
	public static final int HCENTER			= 4;


	// 基本色
	public static final int C_BLACK = 0;
	public static final int C_WHITE = 1;
	public static final int C_FONT1 = 2;
	public static final int C_FONT2 = 3;

	/**
	 * Packed 32-bit colors. C_BLACK, C_WHITE, C_FONT1 and C_FONT2 select entries 0 to 3 by index.
	 */
	public static final int COLOR[] = {
			0xff101010,0xfff0f0f0, 0xff101010,0xfff0f0f0, 0xff7f7f7f,0xff7f7f7f, 0xff1f0f0f,0xfff05010,
			0xff880808,0xff5a4218, 0xffe00f0f,0xff600f0f, 0xff0fc0c0,0xff0f6060, 0xcc0f0f0f,0xff000000,
			0xffcc1010,0xfff8a038, 0xfff05010
	};

	/**
	 * The four texts sit at indexes 0 to 3, the same values as eMsg_load, eMsg_quit, eMsg_yes and
	 * eMsg_no below.
	 */
	public static final String MSG[] = {
		"Now Loading",
		"終了しますか？", "はい", "いいえ"
	};

	// ゲームモード
	public static final int eMode_logo		= 0;
	/**
	 * Mode numbers. CFile returns eMode_map, eMode_menu or eMode_title in the first result slot to
	 * name the mode that runs next.
	 */
	public static final int eMode_title		= 1;
	public static final int eMode_file		= 2;
	public static final int eMode_map		= 3;
	public static final int eMode_menu		= 4;
	public static final int eMode_battle	= 5;
	public static final int eMode_command	= 6;
	public static final int eMode_name		= 7;
	public static final int eMode_shop		= 8;
	public static final int eMode_ending	= 9;
	public static final int eMode_error		= 99;

	// コマンド用定数
	public static final int CMD_NONE = 4;
	/**
	 * Command numbers start at 4. CFile passes CMD_CHECK, CMD_BACK and CMD_NONE to CUi.setCommand
	 * with first arguments 0x04 to 0x06.
	 */
	public static final int CMD_CHECK = 5;
	public static final int CMD_BACK = 6;
	public static final int CMD_OK = 7;
	public static final int CMD_MENU = 8;
	public static final int CMD_SAVE = 9;
	public static final int CMD_AUTO = 10;

	// メッセージ
	public static final int eMsg_g = 0;
	/**
	 * Message numbers run from 0 to 21 but are not in order. eMsg_load to eMsg_no repeat the
	 * values 0 to 3 already used by eMsg_g to eMsg_exp.
	 */
	public static final int eMsg_gold = 1;
	public static final int eMsg_item = 2;
	public static final int eMsg_exp = 3;
	public static final int eMsg_lose = 21;
	public static final int eMsg_rem = 4;
	public static final int eMsg_ = 5;
	public static final int eMsg_save = 6;
	public static final int eMsg_no_use = 7;
	public static final int eMsg_choice_chr = 8;
	public static final int eMsg_choice_eq = 9;
	public static final int eMsg_num = 10;
	public static final int eMsg_key_size = 11;
	public static final int eMsg_key_alpha = 12;
	public static final int eMsg_tb_alpha = 13;
	public static final int eMsg_choice_file = 14;
	public static final int eMsg_load = 0;
	public static final int eMsg_quit = 1;
	public static final int eMsg_yes = 2;
	public static final int eMsg_no = 3;
	public static final int eMsg_no_file = 15;
	public static final int eMsg_no_money = 16;
	public static final int eMsg_item_full = 17;
	public static final int eMsg_no_sell = 18;
	public static final int eMsg_buy = 19;
	public static final int eMsg_escape = 20;

	/**
	 * A character's position in this string is its code. Index 0 is the full-width space, followed
	 * by 90 more characters in rows of five, 91 in all.
	 */
	public static final String KANA =
		"\u3000" +									// 空白
		"\u30a2\u30a4\u30a6\u30a8\u30aa" +		//ｱｲｳｴｵ
		"\u30ab\u30ad\u30af\u30b1\u30b3" +		//ｶｷｸｹｺ
		"\u30b5\u30b7\u30b9\u30bb\u30bd" +		//ｻｼｽｾｿ
		"\u30bf\u30c1\u30c4\u30c6\u30c8" +		//ﾀﾁﾂﾃﾄ
		"\u30ca\u30cb\u30cc\u30cd\u30ce" +		//ﾅﾆﾇﾈﾉ
		"\u30cf\u30d2\u30d5\u30d8\u30db" +		//ﾊﾋﾌﾍﾎ
		"\u30de\u30df\u30e0\u30e1\u30e2" +		//ﾏﾐﾑﾒﾓ
		"\u30e4\u30f0\u30e6\u30f1\u30e8" +		//ﾔヰﾕヱﾖ
		"\u30e9\u30ea\u30eb\u30ec\u30ed" +		//ﾗﾘﾙﾚﾛ
		"\u30ac\u30ae\u30b0\u30b2\u30b4" +		//ｶﾞｷﾞｸﾞｹﾞｺﾞ
		"\u30b6\u30b8\u30ba\u30bc\u30be" +		//ｻﾞｼﾞｽﾞｾﾞｿﾞ
		"\u30c0\u30c2\u30c5\u30c7\u30c9" +		//ﾀﾞﾁﾞﾂﾞﾃﾞﾄﾞ
		"\u30d0\u30d3\u30d6\u30d9\u30dc" +		//ﾊﾞﾋﾞﾌﾞﾍﾞﾎﾞ
		"\u30d1\u30d4\u30d7\u30da\u30dd" +		//ﾊﾟﾋﾟﾌﾟﾍﾟﾎﾟ
		"\u30c3\u30e3\u30e5\u30e7\u30fc" +		//ｯｬｭｮｰ
		"\u30a1\u30a3\u30a5\u30a7\u30a9" +		//ｧｨｩｪｫ
		"\u30ef\u30f2\u30f3\u30f4\uff01" +		//ワヲンヴ！
		"\uff1f\u2026\uff20\u2605\u266a";		//？…＠★♪

	// アイコン(テクスチャ番号)
	public static final int eIc_poison	= 32;

	public static final int eIc_blind	= 33;
	public static final int eIc_forget	= 34;
	public static final int eIc_paralyz	= 35;
	public static final int eIc_upap	= 36;

	/**
	 * eIc_poison through eIc_uplp use texture numbers 32 to 39 in order.
	 */
	public static final int eIc_updp	= 37;
	public static final int eIc_upsp	= 38;
	public static final int eIc_uplp	= 39;

	// ハードコード(外部からの直接描画用)
	public static final int eIc_up		= 54;
	/**
	 * Direction, cursor and the other fixed icons use texture numbers 54 to 62.
	 */
	public static final int eIc_down	= 55;
	public static final int eIc_left	= 56;
	public static final int eIc_right	= 57;
	public static final int eIc_slash	= 58;
	public static final int eIc_comp	= 59;
	public static final int eIc_info	= 60;
	public static final int eIc_push	= 61;
	public static final int eIc_cur		= 62;

	public static final String FONT	= "mplus1mmk.ttf";
	public static final int FONT_STYLE_BASIC = 0;
	public static final int FONT_STYLE_EMP = 1;
	public static final int FONT_SIZE_L	= 32;
	public static final int FONT_SIZE_M	= 24;
	public static final int FONT_SIZE_S	= 16;

	// 画面サイズ
	public static final int GX = 960;
	/**
	 * CFile draws its full-screen background at exactly 960 by 540.
	 */
	public static final int GY = 540;


	// パッド
	public static final int PAD_UP	= 0x01;
	/**
	 * Each pad constant is one bit, so several held buttons fit in one int. CFile tests them in
	 * the form pad[1] & PAD_UP.
	 */
	public static final int PAD_LF	= 0x02;
	public static final int PAD_RI	= 0x04;
	public static final int PAD_DN	= 0x08;
	public static final int PAD_B0	= 0x10;
	public static final int PAD_B1	= 0x20;
	public static final int PAD_B2	= 0x40;

}
