/*
 * Runs one turn-based battle as a phase-driven state machine. init reads the encounter file named
 * by CData.m_nEPNo and fills the shared static tables: m_nPrm holds one stat row per slot, with
 * slots below 4 for party members and 4–7 for enemies, and m_fObj holds each slot's sprite
 * geometry. update is called once per frame. It moves m_nPhase through poison ticks, command input
 * (or auto), enemy command picking, speed-ordered actions with their animation and outcome, then
 * the escape, lose or win screens, level-up panels and a fade-out. In ePhase_finish it writes HP
 * and MP back to CData and returns scene and BGM requests. render2d only reads what update left,
 * so init must run before either of them.
 */
package com.valdeza.Rpn00;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

public class CBattle {
	/**
	 * Phase ids for update's switch. Several transitions rely on their numeric order: m_nPhase++
	 * steps to the next id, and range tests such as ePhase_action_init..ePhase_turn_check or
	 * m_nPhase>ePhase_command_init pick behaviour and what gets drawn.
	 */
	private static final int ePhase_init=0;
	private static final int ePhase_fadein=1;
	private static final int ePhase_state_init=2;
	private static final int ePhase_state=3;
	private static final int ePhase_command_init=4;
	private static final int ePhase_command_in=5;
	private static final int ePhase_command_select=6;
	private static final int ePhase_command_list_in=7;
	private static final int ePhase_command_list=8;
	private static final int ePhase_command_player=9;
	private static final int ePhase_command_enemy=10;
	private static final int ePhase_command_next=11;
	private static final int ePhase_action_init=12;
	private static final int ePhase_action_fep=13;
	private static final int ePhase_action=14;
	private static final int ePhase_action_hit=15;
	private static final int ePhase_action_damage=16;
	private static final int ePhase_action_eep=17;
	private static final int ePhase_outcome=18;
	private static final int ePhase_fatal=19;
	private static final int ePhase_fatal_ex1=20;
	private static final int ePhase_fatal_ex2=21;
	private static final int ePhase_turn_check=22;
	private static final int ePhase_escape_in=23;
	private static final int ePhase_escape=24;
	private static final int ePhase_lose_in=25;
	private static final int ePhase_lose=26;
	private static final int ePhase_win_in=27;
	private static final int ePhase_win=28;
	private static final int ePhase_out1=29;
	private static final int ePhase_lvup_in=30;
	private static final int ePhase_lvup=31;
	private static final int ePhase_out2=32;
	private static final int ePhase_finish=99;
	/**
	 * Status bits kept in STAT. The same bits in DFSTAT block a status from being applied.
	 * eStat_inactive is eStat_dead plus eStat_paralyz, and any unit with either bit skips command
	 * input and its action turn.
	 */
	private static final int eStat_dead=0x0001;
	private static final int eStat_paralyz=0x0002;
	private static final int eStat_inactive=eStat_dead | eStat_paralyz;
	private static final int eStat_forget=0x0004;
	private static final int eStat_blind=0x0008;
	private static final int eStat_poison=0x0010;
	private static final int eStat_ap=0x0020;
	private static final int eStat_dp=0x0040;
	private static final int eStat_sp=0x0080;
	private static final int eStat_lp=0x0100;
	private static final int eStat_fatal=0x0200;
	/**
	 * Bits OR'd into PSL when a unit has a skill of CSkill type 36–39. setAction halves type-7
	 * damage for eSkill_oat and doubles it for eSkill_xat; eSkill_omg and eSkill_xmg do the same
	 * for type-8 damage.
	 */
	private static final int eSkill_oat=0x01;
	private static final int eSkill_omg=0x02;
	private static final int eSkill_xat=0x04;
	private static final int eSkill_xmg=0x08;
	private static final int eAttr_Reflection=0xff;
	private static final int eAttr_Absorption=0xfe;
	private static final int eAttr_Invalid=0xfd;

	/**
	 * Column indexes into one slot's row of m_nPrm. LV and ATYPE are both 0, but ATYPE indexes
	 * m_nAct. X..ALPHA index m_fObj rows instead. AT0..AT7 hold eight attribute values, EFTX/EFTY
	 * are where effects and numbers are drawn, and SELX/SELY are where the target selector icon is
	 * drawn.
	 */
	private static final int LV=0;
	private static final int HP=2;
	private static final int MHP=1;
	private static final int MP=4;
	private static final int MMP=3;
	private static final int AP=5;
	private static final int DP=6;
	private static final int SP=7;
	private static final int LP=8;
	private static final int WP=9;
	private static final int CHR=10;
	private static final int ATYPE=0;
	private static final int GOLD=11;
	private static final int EXP=12;
	private static final int ITEM1=13;
	private static final int ITEM2=14;
	private static final int RARE=15;
	private static final int DROP=16;
	private static final int DAMAGE=19;
	private static final int EXC=18;
	private static final int LVUP=20;
	private static final int TARGET=21;
	private static final int SLT=23;
	private static final int STAT=17;
	private static final int ACT=22;
	private static final int PAP=24;
	private static final int PDP=25;
	private static final int PSP=26;
	private static final int PLP=27;
	private static final int DFSTAT=29;
	private static final int PWP=28;
	private static final int GHP=46;
	private static final int GMP=47;
	private static final int PSL=45;
	private static final int EFTX=48;
	private static final int EFTY=49;
	private static final int SELX=50;
	private static final int SELY=51;
	private static final int X=0;
	private static final int Y=1;
	private static final int W=2;
	private static final int H=3;
	private static final int OFX=4;
	private static final int OFY=5;
	private static final int ALPHA=6;	

	/**
	 * Phase durations compared against m_fTime, which adds up the dt passed to update. The easing
	 * code treats 4096 as 1.0 (alpha is t1/4096f), so fx_div(m_fTime,T) gives progress from 0 to
	 * 4096 over each duration.
	 */
	private static final int FATAL_TIME=1024;
	private static final int FATAL_EX1_TIME=2048;
	private static final int FATAL_EX2_TIME=2048;
	private static final int LOSE_IN_TIME=2048;
	private static final int WIN_IN_TIME=1024;
	private static final int LIST_IN_TIME=1024;
	private static final int LVUP_IN_TIME=1024;
	private static final int CMD_IN_TIME=1024;
	private static final int ESC_IN_TIME=2048;

	private static final int CMD_NXT_TIME=614;
	private static final int CMD_CHG_TIME=614;
	private static final int CHOICE_TIME=20480;
	private static final int ACT_TIME=4096;
	private static final int ACT_FEP_TIME=2048;
	private static final int ACT_HIT_TIME=2048;
	private static final int ACT_DM_TIME=4096;
	/**
	 * Indexes into m_nAct, the action record that setAction fills from CSkill or CItem. Amounts
	 * sit at 1–6 and the status bits at 7. AEFT holds the effect id, AEI0.. holds eight effect
	 * images and AES0.. holds eight sound ids. AECT is the animation step last shown, and -1 means
	 * none yet.
	 */
	private static final int AHP=1;
	private static final int AMP=2;
	private static final int AAP=3;
	private static final int ADP=4;
	private static final int ASP=5;
	private static final int ALP=6;
	private static final int ASTAT=7;
	private static final int AT0=37;
	private static final int AT1=38;
	private static final int AT2=39;
	private static final int AT3=40;
	private static final int AT4=41;
	private static final int AT5=42;
	private static final int AT6=43;
	private static final int AT7=44;
	private static final int AEFT=15;
	private static final int AEI0=16;
	private static final int AEI1=17;
	private static final int AEI2=18;
	private static final int AEI3=19;
	private static final int AEI4=20;
	private static final int AEI5=21;
	private static final int AEI6=22;
	private static final int AEI7=23;
	private static final int AES0=24;
	private static final int AES1=25;
	private static final int AES2=26;
	private static final int AES3=27;
	private static final int AES4=28;
	private static final int AES5=29;
	private static final int AES6=30;
	private static final int AES7=31;
	private static final int AECT=32;
	
	/**
	 * Battle outcome: 0 while fighting or after a win, 1 after a successful escape, 2 when all
	 * three party slots are inactive. It picks the message in render2d and the next mode in
	 * ePhase_finish.
	 */
	private static int m_nResult;
	/**
	 * Cursor row in the command menu (0–4) or list (0–9), or the target index 0–2 within a side.
	 * setCur starts it at -1 so that its first step lands on 0.
	 */
	private static int m_nCur;
	private static int m_nPhase;
	/**
	 * Shared counter. In command phases it is the party slot being commanded, in action phases the
	 * index into m_nTurn, and in level-up phases the party slot whose panel is shown.
	 */
	private static int m_nCount;
	/**
	 * Enable flags for the five command rows. Row 1 is off under eStat_forget, and row 4 follows
	 * m_bEscape.
	 */
	private static boolean m_bCommand[]=new boolean[5];
	private static int m_nPage;
	private static int m_nPrvCur;
	private static boolean m_bAuto;
	/**
	 * Horizontal offset of the sliding portrait. ePhase_command_in eases it from -256 to 0.
	 */
	private static int m_nScOff;
	private static float m_fLookY;
	private static int m_nGetGold;
	private static int m_nGetItem;
	private static boolean m_bLvup;
	private static int m_nLvupX;
	private static float m_fCmdAlpha;
	/**
	 * X position of the banner text: the centred action name, the sliding escape or lose message,
	 * or the win panel.
	 */
	private static int m_nExpX;
	private static boolean m_bReady;
	/**
	 * Read from the encounter file. When it is above 0, enemies at 0 HP die at once instead of
	 * playing the fatal animation, and a fatal slot 4 routes to ePhase_fatal_ex1.
	 */
	private static int m_nFormat;
	/**
	 * Quest id passed to CData.compQuest after a win, unless it is 255.
	 */
	private static int m_nWanted;
	private static int m_nMap;
	private static boolean m_bEscape;
	private static int m_nBgmNo;
	private static int m_nBgmBack;
	/**
	 * Enemy slot that fell last. choiceDropItem reads that slot's DROP, ITEM1 and ITEM2.
	 */
	private static int m_nLastDown;
	private static int[]m_nRst=new int[3];//request: 0=next scene, 1=bgm, 2=sound effect
	private static int[]m_nEPos=new int[2];
	/**
	 * Turn order built by setTurn: slot ids sorted by speed, with 255 at index 8 ending the round.
	 */
	private static int[]m_nTurn=new int[32];
	private static int[][]m_nPrg;
	/**
	 * Per enemy slot, 256 skill flags copied from CEnemy. A positive entry makes that skill id a
	 * random candidate in setEnemyCommand.
	 */
	private static int[][]m_nCmd;
	/**
	 * Special skill an enemy uses once when its HP drops below a third of MHP.
	 */
	private static int[]m_nCmdSp;
	private static int[][]m_nPrm;
	private static int[]m_nAct;
	private static float[][]m_fObj;
	/**
	 * Time spent in the current phase. Most phase changes reset it to 0.
	 */
	private static int m_fTime;
	/**
	 * Half-open slot range [m_nFSt, m_nFEd) that the current action's animation, shake, outcome
	 * and damage numbers cover.
	 */
	private static int m_nFSt;
	private static int m_nFEd;

	static{
		// Every table has eight slot rows; m_nCmd rows hold 256 skill flags and m_nPrm rows 64
		// columns.
		m_nPrg=new int[8][8];
		m_nCmd=new int[8][256];
		m_nCmdSp=new int[8];
		m_nPrm=new int[8][64];
		m_nAct=new int [48];
		m_fObj=new float[8][8];
	}

	/**
	 * m_bReady stays false until init has filled the tables.
	 */
	public CBattle(){
		m_bReady=false;
	}
	public void init(){
		int i,k,party;
		i=0;
		party=0;
		// Counts the party slots filled before the first 255 entry, at most 3. The count picks the
		// card layout below.
		while(i<3){
			if(CData.m_nParty[i]!=255)party++;
			else break;
			i++;
		}
		try{
			InputStream in;
			// The file holds an escape byte (0 allows escape), a BGM number, a map override (255
			// keeps CData.m_nBattleMap), the format and a wanted id, then three bytes that are
			// skipped. The loop then reads one enemy id for each of slots 4–7.
			in=CUtil.m_pAm.open(CData.m_nEPNo+".ept");
			m_bEscape=false;
			if(in.read()==0)m_bEscape=true;
			m_nBgmNo=in.read();
			m_nMap=CData.m_nBattleMap;
			k=in.read();
			if(k!=255)m_nMap=k;
			m_nFormat=in.read();
			m_nWanted=CUtil.BtoI((byte)in.read());
			for(i=5;i<8;i++)in.read();
			// Each slot starts cleared and inactive. An enemy becomes active only when a nonzero
			// MHP was loaded, and a party slot only when CData.m_nParty holds a member.
			for(i=0;i<8;i++){
				m_nPrm[i][DAMAGE]=0;
				m_nPrm[i][LVUP]=0;
				m_nPrm[i][GOLD]=0;
				m_nPrm[i][EXP]=0;
				m_nPrm[i][PAP]=0;
				m_nPrm[i][PDP]=0;
				m_nPrm[i][PSP]=0;
				m_nPrm[i][PLP]=0;
				m_nPrm[i][PSL]=0;
				m_nPrm[i][STAT]=eStat_inactive;
				m_nPrm[i][CHR]=0;
				if(i>=4){
					int no;
					// The enemy id is kept in the LVUP column, which render2d uses to pick the
					// enemy's name cell. Ids 128 and above leave MHP at 0, so the slot stays
					// inactive and counts as dead in the win check.
					no=in.read();
					m_nPrm[i][LVUP]=no;
					if(no<128){
						m_nPrm[i][CHR]=CEnemy.m_nChr[no];
						m_nPrm[i][LV]=CEnemy.m_nLv[no];
						m_nPrm[i][MHP]=CEnemy.m_nHp[no];
						m_nPrm[i][HP]=m_nPrm[i][MHP];
						m_nPrm[i][MMP]=CEnemy.m_nMp[no];
						m_nPrm[i][MP]=m_nPrm[i][MMP];
						m_nPrm[i][AP]=CEnemy.m_nAp[no];
						m_nPrm[i][DP]=CEnemy.m_nDp[no];
						m_nPrm[i][SP]=CEnemy.m_nSp[no];
						m_nPrm[i][LP]=CEnemy.m_nLp[no];
						m_nPrm[i][WP]=CEnemy.m_nWp[no];
						m_nPrm[i][DFSTAT]=CEnemy.m_nStat[no];
						for(k=0;k<8;k++){
							m_nPrm[i][AT0+k]=CEnemy.m_nAttr[no][k];
							m_nPrg[i][k]=CEnemy.m_nPrg[no][k];
						}
						m_nPrm[i][GOLD]=CEnemy.m_nGold[no];
						m_nPrm[i][EXP]=CEnemy.m_nExp[no];
						m_nPrm[i][ITEM1]=CEnemy.m_nItem1[no];
						m_nPrm[i][ITEM2]=CEnemy.m_nItem2[no];
						m_nPrm[i][RARE]=CEnemy.m_nRare[no];
						m_nPrm[i][DROP]=CEnemy.m_nDrop[no];
						for(k=0;k<256;k++)m_nCmd[i][k]=CEnemy.m_nCmd[no][k];
						m_nCmdSp[i]=CEnemy.m_nCmdSp[no];
						m_nPrm[i][EXC]=0;
					}else{
						m_nPrm[i][MHP]=0;
					}
					// CHR above 63 selects the 512-pixel sprite sheet; lower ids use 256-pixel
					// sprites. For example, small slot 5 gets X=1*256+96=352 and Y=128, its effect
					// anchor at (480,256) and its selector at (464,128).
					if(m_nPrm[i][CHR]>63){
						k=i-4;
						m_fObj[i][X]=224*k;
						m_fObj[i][Y]=0;
						m_fObj[i][W]=512;
						m_fObj[i][H]=512;

						m_nPrm[i][EFTX]=(int)m_fObj[i][X]+256;
						m_nPrm[i][EFTY]=(int)m_fObj[i][Y]+256;
						m_nPrm[i][SELX]=(int)m_fObj[i][X]+240;
						m_nPrm[i][SELY]=(int)m_fObj[i][Y];
					}else{
						k=i-4;
						m_fObj[i][X]=k*256+96;
						m_fObj[i][Y]=128;
						m_fObj[i][W]=256;
						m_fObj[i][H]=256;

						m_nPrm[i][EFTX]=(int)m_fObj[i][X]+128;
						m_nPrm[i][EFTY]=(int)m_fObj[i][Y]+128;
						m_nPrm[i][SELX]=(int)m_fObj[i][X]+112;
						m_nPrm[i][SELY]=(int)m_fObj[i][Y];
					}
					m_fObj[i][OFX]=0;
					m_fObj[i][OFY]=0;
					m_fObj[i][ALPHA]=1;
					if(m_nPrm[i][MHP]>0)m_nPrm[i][STAT]=0;
					// Any flagged skill of type 36–39 adds the matching eSkill bit to PSL, so
					// these passive skills work whether or not the enemy ever picks them.
					for(k=0;k<256;k++){
						if(m_nCmd[i][k]==1){
							if(CSkill.m_nType[k]==36)m_nPrm[i][PSL]|=eSkill_oat;
							if(CSkill.m_nType[k]==37)m_nPrm[i][PSL]|=eSkill_omg;
							if(CSkill.m_nType[k]==38)m_nPrm[i][PSL]|=eSkill_xat;
							if(CSkill.m_nType[k]==39)m_nPrm[i][PSL]|=eSkill_xmg;
						}
					}
					// Gauges are whole percentages: HP 30 of MHP 120 gives GHP 25. render2d uses
					// them directly as bar widths out of 100.
					if(m_nPrm[i][MHP]>0){
						m_nPrm[i][GHP]=m_nPrm[i][HP]*100/m_nPrm[i][MHP];
						m_nPrm[i][GMP]=m_nPrm[i][MP]*100/m_nPrm[i][MMP];
					}
				}else if(CData.m_nParty[i]!=255){
					int n;
					for(k=0;k<8;k++)m_nPrm[i][AT0+k]=32;
					// The stat of the item in equipment slot 2 becomes DFSTAT. In ePhase_outcome,
					// any status bit set there is never inflicted on this member.
					k=CData.m_nEquip[CData.m_nParty[i]][2];
					m_nPrm[i][DFSTAT]=CItem.m_nStat[k];
					n=CData.m_nParty[i];
					m_nPrm[i][LV]=CData.m_nLv[n];
					m_nPrm[i][HP]=CData.m_nHp[n];
					m_nPrm[i][MP]=CData.m_nMp[n];
					m_nPrm[i][AP]=CData.m_nAp[n];
					m_nPrm[i][DP]=CData.m_nDp[n];
					m_nPrm[i][SP]=CData.m_nSp[n];
					m_nPrm[i][LP]=CData.m_nLp[n];
					m_nPrm[i][WP]=CData.m_nLp[n];
					m_nPrm[i][MHP]=CData.m_nMHp[n];
					m_nPrm[i][MMP]=CData.m_nMMp[n];
					m_nPrm[i][GOLD]=0;
					m_nPrm[i][EXP]=0;
					m_nPrm[i][STAT]=0;
					if(CData.m_nEquip[n][0]==32)m_nPrm[i][DP]=1;
					if(CData.m_nEquip[n][1]==48)m_nPrm[i][AP]=1;
					m_fObj[i][Y]=404;
					// Cards are 224 pixels apart and centred by party size. With 3 members x is
					// 144, 368 and 592; with 2 it is 256 and 480.
					switch(party){
					case 1:
						m_fObj[i][X]=368;
						break;
					case 2:
						m_fObj[i][X]=i*224+256;
						break;
					case 3:
						m_fObj[i][X]=i*224+144;
						break;
					case 4:
						m_fObj[i][X]=i*224+32;
						break;
					default:
						break;
					}
					m_nPrm[i][EFTX]=(int)m_fObj[i][X]+112;
					m_nPrm[i][EFTY]=(int)m_fObj[i][Y]+64;
					
					// The member's eight learned skills (255 means empty) feed PSL the same way as
					// the enemy flag scan above.
					n=CData.m_nParty[i];
					for(k=0;k<8;k++){
						int s=CData.m_nSkill[n][k];
						if(s==255)continue;
						if(CSkill.m_nType[s]==36)m_nPrm[i][PSL]|=eSkill_oat;
						if(CSkill.m_nType[s]==37)m_nPrm[i][PSL]|=eSkill_omg;
						if(CSkill.m_nType[s]==38)m_nPrm[i][PSL]|=eSkill_xat;
						if(CSkill.m_nType[s]==39)m_nPrm[i][PSL]|=eSkill_xmg;
					}
					if(m_nPrm[i][MHP]>0){
						m_nPrm[i][GHP]=m_nPrm[i][HP]*100/m_nPrm[i][MHP];
						m_nPrm[i][GMP]=m_nPrm[i][MP]*100/m_nPrm[i][MMP];
					}
				}
			}
			in.close();
		}catch(Exception e){
			System.out.println("[ERR]CBattle.init.dat:["+i+"]"+e);
		}
		CCamera.m_vPos.x=20;
		CCamera.m_vPos.y=0.7f;
		CCamera.m_vPos.z=10;
		CCamera.m_vLook.x=20;
		m_fLookY=0.6f;
		// A large sprite in the middle enemy slot raises the camera's look height from 0.6 to 1.1.
		if(m_nPrm[5][CHR]>63)m_fLookY=1.1f;
		CCamera.m_vLook.y=m_fLookY;
		CCamera.m_vLook.z=8;
		m_nBgmBack=CSound.getBgm();
		CUi.setCommand(4,CConst.CMD_CHECK);
		CUi.setCommand(5,CConst.CMD_BACK);
		CUi.setCommand(6,CConst.CMD_AUTO);
		m_nScOff=-256;
		m_fCmdAlpha=0;
		m_nResult=0;
		m_nCur=0;
		// Phase 0 makes the first update request the encounter's BGM.
		m_nPhase=0;
		m_fTime=0;
		m_nCount=0;
		m_nLvupX=960;
		m_bLvup=false;
		m_bAuto=false;
		m_bReady=true;
	}
	public int[] update(int dt,int[]pad){
		int i,j;
		int t1,t2,n;
		int c;
		// Every frame starts with all three requests at -1. Only the branches that need a scene
		// change, a BGM or a sound overwrite an entry.
		m_nRst[0]=-1;
		m_nRst[1]=-1;
		m_nRst[2]=-1;
		// During action phases B2 toggles auto mode. In the menus, B2 only switches it on and
		// calls setAuto.
		if(m_nPhase>=ePhase_action_init&&m_nPhase<=ePhase_turn_check&&(pad[1]&CConst.PAD_B2)!=0)m_bAuto^=true;
		switch(m_nPhase){
		// No break: the init and fade-in steps both run in the same frame, so the phase goes from
		// 0 to 2 in one call.
		case ePhase_init:
			m_nRst[1]=m_nBgmNo;
			m_fTime=0;
			m_nPhase++;
		case ePhase_fadein:
			m_fObj[0][ALPHA]=1;
			m_fObj[1][ALPHA]=1;
			m_fObj[2][ALPHA]=1;
			m_fTime=0;
			m_nPhase++;
			break;
		// Each poisoned unit loses a tenth of its max HP, so MHP 95 costs 9. If nobody is
		// poisoned, the tick display is skipped and command input starts at once.
		case ePhase_state_init:
			n=0;
			for(i=0;i<4;i++){
				m_nPrm[i][DAMAGE]=0;
				if((m_nPrm[i][STAT]&eStat_poison)!=0){
					m_nPrm[i][DAMAGE]=m_nPrm[i][MHP]/10;
					n=1;
				}
			}
			m_nPhase=ePhase_command_init;
			if(n==1)m_nPhase=ePhase_state;
			break;
		case ePhase_state:
			m_fTime+=dt;
			if(m_fTime<2048){
				t1=CMath.fx_div(m_fTime,2048);
				t1=CMath.fx_ease(t1);
			}
			// The damage is applied only after ACT_TIME, while render2d shows the numbers. HP is
			// clamped at 0, and a member who reaches 0 becomes plain eStat_dead without the fatal
			// animation.
			if(m_fTime>=ACT_TIME){
				for(i=0;i<3;i++){
					if(m_nPrm[i][DAMAGE]==0)continue;
					m_nPrm[i][HP]-=m_nPrm[i][DAMAGE];
					if(m_nPrm[i][HP]<=0){
						m_nPrm[i][HP]=0;
						m_nPrm[i][STAT]=eStat_dead;
					}
					m_nPrm[i][GHP]=m_nPrm[i][HP]*100/m_nPrm[i][MHP];
				}
				m_fTime=0;
				m_nPhase++;
				// Poison alone can end the battle, going straight to the lose message.
				if((m_nPrm[0][STAT]&eStat_inactive)!=0&&(m_nPrm[1][STAT]&eStat_inactive)!=0&&(m_nPrm[2][STAT]&eStat_inactive)!=0){
					m_nResult=2;
					m_nPhase=ePhase_lose_in;
				}
			}
			break;
		case ePhase_command_init:
			m_fTime=0;
			// Members who can't act get SLT 0 and are passed over; setAction and
			// ePhase_action_init skip them later.
			m_nPrm[m_nCount][TARGET]=0;
			if((m_nPrm[m_nCount][STAT]&eStat_inactive)==0){
				for(i=0;i<4;i++)m_bCommand[i]=true;
				m_bCommand[4]=m_bEscape;
				if((m_nPrm[m_nCount][STAT]&eStat_forget)!=0)m_bCommand[1]=false;
				m_nScOff=-256;
				m_fCmdAlpha=0;
				m_nCur=0;
				m_nPage=0;
				m_nPhase++;
			}else{
				m_nPrm[m_nCount][ACT]=0;
				m_nPrm[m_nCount][SLT]=0;
				m_nPhase=ePhase_command_next;
			}
			if(m_bAuto)setAuto();
			break;
		case ePhase_command_in:
			m_fTime+=dt;
			if(m_fTime>CMD_IN_TIME)m_fTime=CMD_IN_TIME;
			t1=CMath.fx_div(m_fTime,CMD_IN_TIME);
			t1=CMath.fx_ease(t1);
			// Eases the portrait offset from -256 to 0. Adding 2048, half of the 4096 unit, before
			// fx2i rounds to the nearest pixel. The menu alpha rises to 0.9.
			m_nScOff=CMath.fx_mul((4096-t1),CMath.i2fx(-256));
			m_nScOff=CMath.fx2i(m_nScOff+2048);
			m_fCmdAlpha=( t1/4096f*0.9f );
			if(m_fTime>=CMD_IN_TIME){
				m_nCur=0;
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_command_select:
			if((pad[1]&CConst.PAD_UP)!=0){
				m_nRst[2]=CConst.SE_SELECT;
				m_nCur--;
				if(m_nCur<0)m_nCur=4;
			}else if((pad[1]&CConst.PAD_DN)!=0){
				m_nRst[2]=CConst.SE_SELECT;
				m_nCur++;
				if(m_nCur>4)m_nCur=0;
			}else if((pad[1]&CConst.PAD_B2)!=0){
				m_nRst[2]=CConst.SE_ENTER;
				m_bAuto=true;
				setAuto();
			}else if((pad[1]&CConst.PAD_B1)!=0){
				m_nRst[2]=CConst.SE_CANCEL;
				// B1 returns to the previous member. Landing on an inactive slot 1 steps back once
				// more, so backing out from member 2 can reach member 0. Member 0 has nowhere to
				// go back to.
				if(m_nCount>0){
					m_nCount--;
					if(m_nCount==1&&(m_nPrm[m_nCount][STAT]&eStat_inactive)!=0)m_nCount--;
					m_fTime=0;
					m_nPhase=ePhase_command_init;
				}
			}else if((pad[1]&CConst.PAD_B0)!=0){
				if(m_bCommand[m_nCur]){
					m_nRst[2]=CConst.SE_ENTER;
					m_nPrvCur=m_nCur;
					switch(m_nCur){
					// Attack uses skill id 1. If the equipped weapon's target code is 1, TARGET
					// 255 hits every enemy and no cursor is needed. Otherwise setCur moves the
					// cursor from -1 to the first living enemy.
					case 0:
						m_nPrm[m_nCount][ACT]=0;
						m_nPrm[m_nCount][SLT]=1;
						m_nCur=-1;
						m_nPrm[m_nCount][TARGET]=255;
						if(CItem.m_nTarget[CData.m_nEquip[CData.m_nParty[m_nCount]][0]]!=1){
							m_nPrm[m_nCount][TARGET]=0;
							setCur(1,1,false);
						}
						m_nPhase=ePhase_command_enemy;
						break;
					case 1:
						m_nPrm[m_nCount][ACT]=0;
						m_nPage=0;
						m_nCur=0;
						CData.setList(CConst.LIST_SKILL, CData.m_nParty[m_nCount],0);
						m_nPhase=ePhase_command_list_in;
						break;
					case 2:
						m_nPrm[m_nCount][ACT]=1;
						m_nPage=0;
						m_nCur=0;
						CData.setList(CConst.LIST_ITEM,254,0);
						m_nPhase=ePhase_command_list_in;
						break;
					// Row 3 uses SLT 4 on the member itself. setAction halves incoming type-7 and
					// type-8 damage for a unit whose ACT is 0 and SLT is 4.
					case 3:
						m_nPrm[m_nCount][ACT]=0;
						m_nPrm[m_nCount][SLT]=4;
						m_nPrm[m_nCount][TARGET]=m_nCount;
						m_nPhase=ePhase_command_next;
						break;
					// Row 4 uses SLT 5. After that member's turn, ePhase_outcome sets m_nResult to
					// 1 with a 50% roll.
					case 4:
						m_nPrm[m_nCount][ACT]=0;
						m_nPrm[m_nCount][SLT]=5;
						m_nPhase=ePhase_command_next;
						break;
					default:
						break;
					}
				}else{
					m_nRst[2]=CConst.SE_CANCEL;
				}
			}
			break;
		case ePhase_command_list_in:
			m_fTime+=dt;
			if(m_fTime>LIST_IN_TIME)m_fTime=LIST_IN_TIME;
			t1=CMath.fx_div(m_fTime,LIST_IN_TIME);
			m_fCmdAlpha=( CMath.fx_ease(t1)/4096f*0.9f );
			if(m_fTime>=LIST_IN_TIME){
				m_fTime=0; 
				m_nPhase++;
			}
			break;
		case ePhase_command_list:
			if((pad[1]&CConst.PAD_UP)!=0){
				m_nRst[2]=CConst.SE_SELECT;
				m_nCur--;
				if(m_nCur<0)m_nCur=9;
			}else if((pad[1]&CConst.PAD_DN)!=0){
				m_nRst[2]=CConst.SE_SELECT;
				m_nCur++;
				if(m_nCur>9)m_nCur=0;
			}else if((pad[1]&CConst.PAD_B2)!=0){
				m_nRst[2]=CConst.SE_ENTER;
				m_bAuto=true;
				setAuto();
			}else if((pad[1]&CConst.PAD_B1)!=0){
				m_nRst[2]=CConst.SE_CANCEL;
				// Backing out of the list puts the menu cursor back on the row it came from: 2 for
				// items, 1 for skills.
				m_nCur=m_nPrm[m_nCount][ACT]==1?2:1;
				m_nPhase=ePhase_command_select;
			}else if((pad[1]&CConst.PAD_B0)!=0){
				// List entries of 255 are empty and ignored. Types below 7 target the party side
				// and the rest the enemy side. A target code of 1 means the whole side (254 party,
				// 255 enemies); otherwise one unit is chosen. Type 2 passes bDead=true so fallen
				// members can be picked.
				if(CData.m_nList[m_nCur][0]!=255){
					m_nRst[2]=CConst.SE_ENTER;
					m_nPrm[m_nCount][SLT]=CData.m_nList[m_nCur][0];
					c=m_nPrm[m_nCount][SLT];
					m_nPrvCur=m_nCur;
					if(m_nPrm[m_nCount][ACT]==1){
						m_nCur=-1;
						if(CItem.m_nType[c]<7){
							m_nPrm[m_nCount][TARGET]=254;
							if(CItem.m_nTarget[c]!=1)m_nPrm[m_nCount][TARGET]=0;
							setCur(0,1,CItem.m_nType[m_nPrm[m_nCount][SLT]]==2);
							m_nPhase=ePhase_command_player;
						}else{
							m_nPrm[m_nCount][TARGET]=255;
							if(CItem.m_nTarget[c]!=1)m_nPrm[m_nCount][TARGET]=0;
							setCur(1,1,CItem.m_nType[m_nPrm[m_nCount][SLT]]==2);
							m_nPhase=ePhase_command_enemy;
						}
					}else{
						// A skill is refused, with only the cancel sound, when its MP cost exceeds
						// current MP or the member has eStat_forget.
						if(CSkill.m_nCMp[c]>m_nPrm[m_nCount][MP]){
							m_nRst[2]=CConst.SE_CANCEL;
						}else if((m_nPrm[m_nCount][STAT]&eStat_forget)!=0){
							m_nRst[2]=CConst.SE_CANCEL;
						}else{
							m_nCur=-1;
							if(CSkill.m_nType[c]<7){
								m_nPrm[m_nCount][TARGET]=254;
								if(CSkill.m_nTarget[c]!=1)m_nPrm[m_nCount][TARGET]=0;
								setCur(0,1,CSkill.m_nType[m_nPrm[m_nCount][SLT]]==2);
								m_nPhase=ePhase_command_player;
							}else{
								m_nPrm[m_nCount][TARGET]=255;
								if(CSkill.m_nTarget[c]!=1)m_nPrm[m_nCount][TARGET]=0;
								setCur(1,1,CSkill.m_nType[m_nPrm[m_nCount][SLT]]==2);
								m_nPhase=ePhase_command_enemy;
							}
						}
					}
				}
			}
			break;
		case ePhase_command_player:
			// TARGET 254 means the whole party, so confirming needs no cursor. Any other value
			// lets the cursor pick one party slot, and confirming stores m_nCur as TARGET.
			if(m_nPrm[m_nCount][TARGET]!=254){
				if((pad[1]&CConst.PAD_UP)!=0||(pad[1]&CConst.PAD_LF)!=0){
					m_nRst[2]=CConst.SE_SELECT;
					setCur(0, -1, (m_nPrm[m_nCount][ACT]==1?CItem.m_nType:CSkill.m_nType)[m_nPrm[m_nCount][SLT]]==2);
				}else if((pad[1]&CConst.PAD_DN)!=0||(pad[1]&CConst.PAD_RI)!=0){
					m_nRst[2]=CConst.SE_SELECT;
					setCur(0, 1, (m_nPrm[m_nCount][ACT]==1?CItem.m_nType:CSkill.m_nType)[m_nPrm[m_nCount][SLT]]==2);
				}else if((pad[1]&CConst.PAD_B0)!=0){
					m_nRst[2]=CConst.SE_ENTER;
					m_fObj[0][ALPHA]=1;
					m_fObj[1][ALPHA]=1;
					m_fObj[2][ALPHA]=1;
					m_nPrm[m_nCount][TARGET]=m_nCur;
					m_fTime=0;
					m_nPhase=ePhase_command_next;
				}else if((pad[1]&CConst.PAD_B1)!=0){
					m_nRst[2]=CConst.SE_CANCEL;
					m_fObj[0][ALPHA]=1;
					m_fObj[1][ALPHA]=1;
					m_fObj[2][ALPHA]=1;
					m_nCur=m_nPrvCur;
					m_fTime=0;
					m_nPhase=ePhase_command_list_in;
					// Cancelling an attack returns to the command menu's slide-in. Cancelling a
					// skill or item rebuilds the list that setCur's dimming left behind.
					if(m_nPrm[m_nCount][ACT]==0){
						if(m_nPrm[m_nCount][SLT]==1){
							m_nPhase=ePhase_command_in;
						}else{
							CData.setList(CConst.LIST_SKILL, CData.m_nParty[m_nCount],0);
						}
					}else{
						CData.setList(CConst.LIST_ITEM,254,0);
					}
				}else if((pad[1]&CConst.PAD_B2)!=0){
					m_nRst[2]=CConst.SE_ENTER;
					m_bAuto=true;
					setAuto();
				}
			}else{
				if((pad[1]&CConst.PAD_B0)!=0){
					m_nRst[2]=CConst.SE_ENTER;
					m_fTime=0;
					m_nPhase=ePhase_command_next;
				}else if((pad[1]&CConst.PAD_B1)!=0){
					m_nRst[2]=CConst.SE_CANCEL;
					m_nCur=m_nPrvCur;
					m_fTime=0;
					m_nPhase=ePhase_command_list_in;
					if(m_nPrm[m_nCount][ACT]==0){
						if(m_nPrm[m_nCount][SLT]==1){
							m_nPhase=ePhase_command_in;
						}else{
							CData.setList(CConst.LIST_SKILL, CData.m_nParty[m_nCount],0);
						}
					}else{
						CData.setList(CConst.LIST_ITEM,254,0);
					}
				}else if((pad[1]&CConst.PAD_B2)!=0){
					m_nRst[2]=CConst.SE_ENTER;
					m_bAuto=true;
					setAuto();
				}
			}
			break;
		case ePhase_command_enemy:
			if(m_nPrm[m_nCount][TARGET]!=255){
				if((pad[1]&CConst.PAD_UP)!=0||(pad[1]&CConst.PAD_LF)!=0){
					m_nRst[2]=CConst.SE_SELECT;
					setCur(1, -1, false);
				}else if((pad[1]&CConst.PAD_DN)!=0||(pad[1]&CConst.PAD_RI)!=0){
					m_nRst[2]=CConst.SE_SELECT;
					setCur(1, 1, false);
				}else if((pad[1]&CConst.PAD_B0)!=0){
					m_nRst[2]=CConst.SE_ENTER;
					// The enemy cursor runs 0–2, so the stored target is a slot from 4 to 6.
					// m_nPhase++ moves to ePhase_command_next.
					m_nPrm[m_nCount][TARGET]=m_nCur+4;
					m_fTime=0;
					m_nPhase++;
				}else if((pad[1]&CConst.PAD_B1)!=0){
					m_nRst[2]=CConst.SE_CANCEL;
					m_nCur=m_nPrvCur;
					m_fTime=0;
					m_nPhase=ePhase_command_list_in;
					if(m_nPrm[m_nCount][ACT]==0){
						if(m_nPrm[m_nCount][SLT]==1){
							m_nCur=0;
							m_nPhase=ePhase_command_in;
						}else{
							CData.setList(CConst.LIST_SKILL, CData.m_nParty[m_nCount],0);
						}
					}else{
						CData.setList(CConst.LIST_ITEM,254,0);
					}
				}else if((pad[1]&CConst.PAD_B2)!=0){
					m_nRst[2]=CConst.SE_ENTER;
					m_bAuto=true;
					setAuto();
				}
			}else{
				if((pad[1]&CConst.PAD_B0)!=0){
					m_nRst[2]=CConst.SE_ENTER;
					m_fTime=0;
					m_nPhase++;
				}else if((pad[1]&CConst.PAD_B1)!=0){
					m_nRst[2]=CConst.SE_CANCEL;
					m_nCur=m_nPrvCur;
					m_fTime=0;
					m_nPhase=ePhase_command_list_in;
					if(m_nPrm[m_nCount][ACT]==0){
						if(m_nPrm[m_nCount][SLT]==1){
							m_nCur=0;
							m_nPhase=ePhase_command_in;
						}else{
							CData.setList(CConst.LIST_SKILL, CData.m_nParty[m_nCount],0);
						}
					}else{
						CData.setList(CConst.LIST_ITEM,254,0);
					}
				}else if((pad[1]&CConst.PAD_B2)!=0){
					m_nRst[2]=CConst.SE_ENTER;
					m_bAuto=true;
					setAuto();
				}
			}
			break;
		case ePhase_command_next:
			m_nCount++;
			// Slots 0–2 are commanded in turn. After the third, enemies choose their commands,
			// turn order is built, and m_nCount restarts as an index into m_nTurn.
			if(m_nCount<3){
				m_nCur=0;
				m_nPage=0;
				m_nPhase=ePhase_command_init;
			}else{
				setEnemyCommand();
				setTurn();
				m_nCount=0;
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_action_init:
			n=m_nTurn[m_nCount];
			// A unit that became dead or paralysed before its turn is skipped through
			// ePhase_turn_check.
			if((m_nPrm[n][STAT]&eStat_inactive)!=0){
				m_nPhase=ePhase_turn_check;
			}else{
				setAction();
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_action_fep:
			m_fTime+=dt;
			if(m_fTime>ACT_FEP_TIME)m_fTime=ACT_FEP_TIME;
			if(m_nTurn[m_nCount]>=4){
				t1=CMath.fx_div(m_fTime,ACT_FEP_TIME);
				t1=CMath.fx_ease(t1);
				t1=CMath.fx2i(CMath.fx_mul(t1,CMath.i2fx(8))+2048);
				t1=CMath.fx_ease(CMath.fx_div(m_fTime,ACT_FEP_TIME));
				t2=CMath.fx2i(CMath.fx_mul(t1,CMath.i2fx(960))+2048);
			}
			// Turns the target code into the hit range. A single slot n covers n..n+1, 254 covers
			// slots 0–3 and 255 covers slots 4–7.
			if(m_fTime>=ACT_FEP_TIME){
				m_nAct[AECT]=-1;
				n=m_nPrm[m_nTurn[m_nCount]][TARGET];
				m_nFSt=n;
				m_nFEd=n+1;
				if(n==254){
					m_nFSt=0;m_nFEd=3;
				}else if(n==255){
					m_nFSt=4;m_nFEd=7;
				}
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_action:
			m_fTime+=dt;
			if(m_fTime>ACT_TIME)m_fTime=ACT_TIME;
			// Splits ACT_TIME into eight steps of 512. For example, m_fTime 1300 gives step 2. A
			// step's sound is requested once, when the step first changes; AECT starting at -1
			// lets step 0 play too.
			t2=CMath.fx_div(m_fTime, ACT_TIME>>3);
			t2=CMath.fx2i(t2);
			if(t2>7)t2=7;
			
			if(m_nAct[AECT]!=t2){
				if(m_nAct[t2+AES0]>0){
					m_nRst[2]=m_nAct[t2+AES0];
				}
				m_nAct[AECT]=t2;
			}
			if(m_fTime>=ACT_TIME){
				m_nAct[AECT]=0;
				m_fTime=0;
				m_nPhase++;
				// Types 1–6 and 12–14 skip the hit shake and damage numbers and go straight to
				// ePhase_action_eep. Every other type steps on to ePhase_action_hit.
				switch(m_nAct[ATYPE]){
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 12:
				case 13:
				case 14:
					m_nPhase=ePhase_action_eep;
					break;
				default:
					break;
				}
			}
			break;
		case ePhase_action_hit:
			m_fTime+=dt;
			t2=CMath.fx_div(m_fTime, ACT_HIT_TIME>>3);
			t2=CMath.fx2i(t2);
			if(m_nAct[AECT]!=t2){
				m_nAct[AECT]=t2;
					for( i=m_nFSt; i<m_nFEd;i++){
						if((m_nPrm[i][STAT]&eStat_dead)!=0)continue;
						// Only types 7–12 shake living targets, with random offsets from -15 to 16
						// pixels that change at each 256-unit step. They are reset to 0 when the
						// hit phase ends.
						if(m_nAct[ATYPE]>=7&&m_nAct[ATYPE]<13){
							m_fObj[i][OFX]=(CMath.rand()&31)-15;
							m_fObj[i][OFY]=(CMath.rand()&31)-15;
						}
					}
			}
			if(m_fTime>=ACT_HIT_TIME){
				for( i=m_nFSt; i<m_nFEd;i++){
					m_fObj[i][OFX]=0;
					m_fObj[i][OFY]=0;
				}
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_action_damage:
			m_fTime+=dt;
			if(m_fTime>=ACT_DM_TIME){
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_action_eep:
			m_fTime=0;
			m_nPhase++;
			break;
		case ePhase_outcome:
			for(i=m_nFSt; i<m_nFEd;i++){
				// A revive (type 2) brings back only units whose STAT is exactly eStat_dead and
				// whose MHP is positive. They return at half max HP with their buff amounts
				// cleared. Other dead targets are skipped by the next line.
				if(m_nAct[ATYPE]==2&&m_nPrm[i][STAT]==eStat_dead&&m_nPrm[i][MHP]>0){
					m_nPrm[i][STAT]=0;
					m_nPrm[i][HP]=m_nPrm[i][MHP]/2;
					m_nPrm[i][PAP]=0;
					m_nPrm[i][PDP]=0;
					m_nPrm[i][PSP]=0;
					m_nPrm[i][PLP]=0;
				}
				if((m_nPrm[i][STAT]&eStat_dead)==eStat_dead)continue;
				// Types below 7 remove the listed status bits. Other types inflict them with a 50%
				// roll, unless the target's DFSTAT already holds any of those bits.
				n=m_nAct[ASTAT];
				if(n>0){
					if(m_nAct[ATYPE]<7){
						if((m_nPrm[i][STAT]&n)!=0)m_nPrm[i][STAT]&=~n;
					}else{
						if((m_nPrm[i][DFSTAT]&n)==0){
							if((CMath.rand()&1)==0)m_nPrm[i][STAT]|=n;
						}
					}
				}
				switch(m_nAct[ATYPE]){
				case 0:
					m_nPrm[i][HP]+=m_nAct[AHP];
					if(m_nPrm[i][HP]>m_nPrm[i][MHP])m_nPrm[i][HP]=m_nPrm[i][MHP];
					m_nPrm[i][MP]+=m_nAct[AMP];
					if(m_nPrm[i][MP]>m_nPrm[i][MMP])m_nPrm[i][MP]=m_nPrm[i][MMP];
					break;
				// Buffs store the action's amounts and set the matching icon bit. Amounts of 0
				// leave the existing buff alone.
				case 3:
					if(m_nAct[AAP]>0){
						m_nPrm[i][PAP]=m_nAct[AAP];
						m_nPrm[i][STAT]|=eStat_ap;
					}
					if(m_nAct[ADP]>0){
						m_nPrm[i][PDP]=m_nAct[ADP];
						m_nPrm[i][STAT]|=eStat_dp;
					}
					if(m_nAct[ASP]>0){
						m_nPrm[i][PSP]=m_nAct[ASP];
						m_nPrm[i][STAT]|=eStat_sp;
					}
					if(m_nAct[ALP]>0){
						m_nPrm[i][PLP]=m_nAct[ALP];
						m_nPrm[i][STAT]|=eStat_lp;
					}
					break;
				case 10:
					//the acting unit recovers, then the damage is applied
					if(m_nAct[AHP]>0){
						m_nPrm[m_nTurn[m_nCount]][HP]+=m_nAct[AHP];
						if(m_nPrm[m_nTurn[m_nCount]][HP]>m_nPrm[m_nTurn[m_nCount]][MHP])m_nPrm[m_nTurn[m_nCount]][HP]=m_nPrm[m_nTurn[m_nCount]][MHP];
					}
					if(m_nAct[AMP]>0){
						m_nPrm[m_nTurn[m_nCount]][MP]+=m_nAct[AMP];
						if(m_nPrm[m_nTurn[m_nCount]][MP]>m_nPrm[m_nTurn[m_nCount]][MMP])m_nPrm[m_nTurn[m_nCount]][MP]=m_nPrm[m_nTurn[m_nCount]][MMP];
					}
				// Type 10 arrives here from the case above with no break, so after its recovery
				// the target still loses DAMAGE like types 7, 8, 9 and 11.
				case 7:
				case 8:
				case 9:
				case 11:
					m_nPrm[i][HP]-=m_nPrm[i][DAMAGE];
					if(m_nPrm[i][HP]<=0){
						m_nPrm[i][HP]=0;
						// At 0 HP, an enemy with m_nFormat above 0 dies at once and becomes
						// m_nLastDown. n counts slots 4–7 already marked dead, and empty slots
						// count. Otherwise the unit becomes eStat_fatal and dies in a later phase.
						if(i>3){
							if(m_nFormat>0){
								n=0;
								for(j=4;j<8;j++){
									if((m_nPrm[j][STAT]&eStat_dead)==eStat_dead)n++;
								}
								m_nPrm[i][STAT]=eStat_dead;
								m_nLastDown=i;
								if(n>2)m_nPrm[i][MP]=512;
							}else{
								m_nPrm[i][STAT]=eStat_fatal;
							}
						}else{
							m_nPrm[i][STAT]=eStat_fatal;
						}
					}
					break;
				default:
					break;
				}
				m_nPrm[i][GHP]=m_nPrm[i][HP]*100/m_nPrm[i][MHP];
				m_nPrm[i][GMP]=m_nPrm[i][MP]*100/m_nPrm[i][MMP];
			}
			// Type 9 also leaves the acting unit at 0 HP in the fatal state, after its targets are
			// resolved.
			if(m_nAct[ATYPE]==9){
				m_nPrm[m_nTurn[m_nCount]][HP]=0;
				m_nPrm[m_nTurn[m_nCount]][STAT]=eStat_fatal;
			}
			// The 50% escape roll applies only to a party member whose command was row 4.
			if(m_nPrm[m_nTurn[m_nCount]][ACT]==0&&m_nPrm[m_nTurn[m_nCount]][SLT]==5&&m_nTurn[m_nCount]<4&&(CMath.rand()&1)==0)m_nResult=1;
			m_fTime=0;
			m_nPhase++;
			for(i=4;i<7;i++){
				if((m_nPrm[i][STAT]&eStat_fatal)!=0)m_nRst[2]=4;
			}
			// Without a special format, m_nPhase++ leads to ePhase_fatal.
			if(m_nFormat>0){
				if(m_nPrm[4][STAT]==eStat_fatal)m_nPhase=ePhase_fatal_ex1;
			}
			break;
		case ePhase_fatal:
			m_fTime+=dt;
			if(m_fTime>FATAL_TIME)m_fTime=FATAL_TIME;
			t1=CMath.fx_div(m_fTime, FATAL_TIME);
			t1=CMath.fx_ease(t1);
			for( i=0; i<8;i++){
				if(((m_nPrm[i][STAT]&eStat_fatal)!=0)&&i>3){
					// Stretches each fatal enemy tall and thin as it rises. Halfway, with t1 at
					// 2048, a small sprite has OFX 64, OFY -512, W 128 and H 768.
					m_fObj[i][OFX]=(m_nPrm[i][CHR]>63?256:128)*(t1/4096f);
					m_fObj[i][OFY]=-(m_nPrm[i][CHR]>63?2048:1024)*(t1/4096f);
					m_fObj[i][W]=(m_nPrm[i][CHR]>63?512:256)*((4096-t1)/4096f);
					m_fObj[i][H]=((t1/4096f)*(m_nPrm[i][CHR]>63?2048:1024))+(m_nPrm[i][CHR]>63?512:256);
				}
			}
			if(m_fTime>=FATAL_TIME){
				// Every fatal unit on either side becomes dead here. Only enemies update
				// m_nLastDown.
				for( i=0; i<8;i++){
					if((m_nPrm[i][STAT]&eStat_fatal)!=0){
						m_nPrm[i][STAT]=eStat_dead;
						if(i>3)m_nLastDown=i;
					}
				}
				m_fTime=0;
				m_nPhase=ePhase_turn_check;
			}
			break;
		case ePhase_fatal_ex1:
			m_fTime+=dt;
			if(m_fTime>FATAL_EX1_TIME)m_fTime=FATAL_EX1_TIME;
			if(m_fTime>=FATAL_EX1_TIME){
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_fatal_ex2:
			m_fTime+=dt;
			if(m_fTime>FATAL_EX2_TIME)m_fTime=FATAL_EX2_TIME;
			// Slot 5 wobbles sideways on a sine of elapsed time while easing up 512 pixels. Then
			// it is marked dead and m_nPhase++ reaches ePhase_turn_check.
			n=CMath.fx_sin(CMath.fx_mul(CMath.fx_div(m_fTime,256),CMath.fxPI));
			m_fObj[5][OFX]=CMath.fx2i(n);
			n=CMath.fx_ease( CMath.fx_div(m_fTime,FATAL_EX2_TIME) );
			m_fObj[5][OFY]=CMath.fx2i(CMath.fx_mul( n, CMath.i2fx(-512) )+2048);
			if(m_fTime>=FATAL_EX2_TIME){
				m_nPrm[5][STAT]=eStat_dead;
				m_nLastDown=5;
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_turn_check:
			// Checked in order: escape first, then a wiped party, then all of slots 4–6 dead.
			// Otherwise the next turn in m_nTurn runs.
			if(m_nResult==1){
				m_nExpX=960;
				m_nPhase=ePhase_escape_in;
			}else if((m_nPrm[0][STAT]&eStat_inactive)!=0&&(m_nPrm[1][STAT]&eStat_inactive)!=0&&(m_nPrm[2][STAT]&eStat_inactive)!=0){
				m_nExpX=960;
				m_nResult=2;
				m_nPhase=ePhase_lose_in;
			}else if((m_nPrm[4][STAT]&eStat_dead)!=0&&(m_nPrm[5][STAT]&eStat_dead)!=0&&(m_nPrm[6][STAT]&eStat_dead)!=0){
				for(i=0;i<3;i++){
					m_nPrm[i][EXP]=0;
					if((m_nPrm[i][STAT]&eStat_dead)==0){
						for(j=4;j<7;j++){
							if(m_nPrm[j][EXP]!=0){
								// Each living member earns every enemy's EXP in full unless it
								// out-levels that enemy. Then EXP is divided by half the level
								// gap, once that is 2 or more. For example, LV 10 against LV 4
								// gives a gap of 6, halved to 3, so EXP 30 becomes 10.
								if(m_nPrm[i][LV]<=m_nPrm[j][LV]){
									m_nPrm[i][EXP]+=m_nPrm[j][EXP];
								}else{
									t1=m_nPrm[i][LV]-m_nPrm[j][LV];
									t1>>=1;
									if(t1<2){
										m_nPrm[i][EXP]+=m_nPrm[j][EXP];
									}else{
										m_nPrm[i][EXP]+=m_nPrm[j][EXP]/t1;
									}
								}
							}
						}
						// Any EXP at all gives at least 1. An accessory of type 32 doubles it, and
						// the total is capped at 99 before CData.upLv. LVUP keeps upLv's result,
						// and a value above 0 later opens that member's level-up panel.
						if((m_nPrm[4][EXP]+m_nPrm[5][EXP]+m_nPrm[6][EXP])!=0&&m_nPrm[i][EXP]==0)m_nPrm[i][EXP]=1;
						if(CItem.m_nType[CData.m_nEquip[CData.m_nParty[i]][2]]==32)m_nPrm[i][EXP]*=2;
						if(m_nPrm[i][EXP]>99)m_nPrm[i][EXP]=99;
						m_nPrm[i][LVUP]=CData.upLv(CData.m_nParty[i],m_nPrm[i][EXP]);
					}
				}
				// Gold from slots 4–6 is doubled at most once, even when several members wear a
				// type-31 accessory.
				m_nGetGold=m_nPrm[4][GOLD]+m_nPrm[5][GOLD]+m_nPrm[6][GOLD];
				for(i=0;i<3;i++){
					if(CData.m_nParty[i]!=255&&CItem.m_nType[CData.m_nEquip[CData.m_nParty[i]][2]]==31){
						m_nGetGold*=2;
						break;
					}
				}
				m_nGetItem=choiceDropItem();
				m_nExpX=-(960/2);
				m_nResult=0;
				m_nPhase=ePhase_win_in;
			}else{
				m_nPhase=ePhase_action_init;
				m_nCount++;
				// m_nTurn[8] is 255, so after eight entries the round restarts at the poison
				// check.
				if(m_nTurn[m_nCount]==255){
					m_nCount=0;
					m_nPhase=ePhase_state_init;
				}
			}
			m_fTime=0;
			break;
		case ePhase_escape_in:
			m_fTime+=dt;
			if(m_fTime>ESC_IN_TIME)m_fTime=ESC_IN_TIME;
			t1=CMath.fx_div(m_fTime,ESC_IN_TIME); 
			t1=CMath.fx_ease(t1);
			// Slides the message in from x=960 to x=160.
			m_nExpX=960-CMath.fx2i(CMath.fx_mul( t1, CMath.i2fx(800) )+2048);
			if(m_fTime>=ESC_IN_TIME){
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_escape:
			if((pad[1]&CConst.PAD_B0)!=0){
				m_nRst[2]=CConst.SE_ENTER;
				CFade.init(CFade.FADE_OUT, 2048, 0);
				m_fTime=0;
				m_nPhase=ePhase_out1;
			}
			break;
		case ePhase_lose_in:
			m_fTime+=dt;
			if(m_fTime>LOSE_IN_TIME)m_fTime=LOSE_IN_TIME;
			t1=CMath.fx_div(m_fTime, LOSE_IN_TIME); 
			t1=CMath.fx_ease(t1);
			m_nExpX=960-CMath.fx2i(CMath.fx_mul( t1, CMath.i2fx(800) )+2048);
			if(m_fTime>=LOSE_IN_TIME){
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_lose:
			if((pad[1]&CConst.PAD_B0)!=0){
				m_nRst[2]=CConst.SE_ENTER;
				CFade.init(CFade.FADE_OUT, 2048, 0);
				m_fTime=0;
				m_nPhase=ePhase_out1;
			}
			break;
		case ePhase_lvup_in:
			m_fTime+=dt;
			if(m_fTime>LVUP_IN_TIME)m_fTime=LVUP_IN_TIME;
			t1=CMath.fx_div(m_fTime,LVUP_IN_TIME); 
			t1=CMath.fx_ease(t1);
			// Slides the level-up panel in as m_nLvupX eases from 0 to 480.
			m_nLvupX=CMath.fx2i(CMath.fx_mul( t1, CMath.i2fx(480) )+2048);
			if(m_fTime>=LVUP_IN_TIME){
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_lvup:
			if((pad[1]&CConst.PAD_B0)!=0){
				m_nRst[2]=CConst.SE_ENTER;
				m_nPhase=ePhase_out2;
				// After confirming, the next party slot with a level-up is shown. When none is
				// left, the fade-out starts and ePhase_out2 follows.
				for(i=m_nCount+1;i<3;i++){
					if(CData.m_nParty[i]==255)continue;
					if(m_nPrm[i][LVUP]>0){
						m_nCount=i;
						m_nLvupX=0;
						m_nPhase=ePhase_lvup_in;
						break;
					}
				}
				m_fTime=0;
				if(m_nPhase==ePhase_out2)CFade.init(CFade.FADE_OUT, 2048, 0);
			}
			break;
		case ePhase_win_in:
			m_fTime+=dt;
			if(m_fTime>WIN_IN_TIME)m_fTime=WIN_IN_TIME;
			t1=CMath.fx_div(m_fTime, WIN_IN_TIME);
			t1=CMath.fx_ease(t1);
			// Slides the win panel in from x=-480 to x=0.
			m_nExpX=CMath.fx2i(CMath.fx_mul( t1, CMath.i2fx(480) )+2048)-480;
			if(m_fTime>=WIN_IN_TIME){
				m_fTime=0;
				m_nPhase++;
			}
			break;
		case ePhase_win:
			if((pad[1]&CConst.PAD_B0)!=0){
				m_nRst[2]=CConst.SE_ENTER;
				m_nPhase=ePhase_out2;
				// The first member with LVUP above 0 opens the level-up panels. m_bLvup keeps them
				// drawn through the fade-out.
				for(i=0;i<3;i++){
					if(CData.m_nParty[i]==255||m_nPrm[i][LVUP]<=0)continue;
					m_nCount=i;
					m_nLvupX=0;
					m_bLvup=true;
					m_nPhase=ePhase_lvup_in;
					break;
				}
				m_fTime=0;
				if(m_nPhase==ePhase_out2)CFade.init(CFade.FADE_OUT, 2048, 0);
			}
			break;
		case ePhase_out1:
		case ePhase_out2:
			// Waits until CFade.update returns false. Only ePhase_out2, which is reached after a
			// win, adds the gold and dropped item to CData.
			if(!CFade.update(dt)){
				if(m_nPhase==ePhase_out2){
					CData.inGold(m_nGetGold);
					if(m_nGetItem!=255)CData.inItem(m_nGetItem,1);
				}
				m_fTime=0;
				m_nPhase=ePhase_finish;
			}
			break;
		case ePhase_finish:
			// Sets the encounter counter to 30 plus CMath.rand()%10. Each member wearing a type-28
			// accessory doubles it, and each wearing type 29 halves it, so two such members
			// compound.
			CData.m_fEncount=30+(CMath.rand()%10);
			for(i=0;i<3;i++){
				if(CData.m_nParty[i]!=255){
					// A fallen member is written back with 1 HP instead of 0.
					if(m_nPrm[i][HP]==0)m_nPrm[i][HP]=1;
					CData.m_nHp[CData.m_nParty[i]]=m_nPrm[i][HP];
					CData.m_nMp[CData.m_nParty[i]]=m_nPrm[i][MP];
					if(CItem.m_nType[CData.m_nEquip[CData.m_nParty[i]][2]]==28)CData.m_fEncount*=2;
					if(CItem.m_nType[CData.m_nEquip[CData.m_nParty[i]][2]]==29)CData.m_fEncount/=2;
				}
			}
			// After a loss, m_nEPEx 0 requests the title mode with BGM 0. Otherwise the map mode
			// resumes with the BGM saved in init. m_nPhase stays at ePhase_finish, so this block
			// runs again on every later update call.
			if(m_nResult==2){
				if(CData.m_nEPEx==0){
					m_nRst[1]=0;
					m_nRst[0]=CConst.eMode_title;
				}else{
					m_nRst[1]=m_nBgmBack;
					m_nRst[0]=CConst.eMode_map;
				}
			}else{
				if(m_nResult==0&&m_nWanted!=255)CData.compQuest(m_nWanted);
				m_nRst[1]=m_nBgmBack;
				m_nRst[0]=CConst.eMode_map;
			}
			break;
		default:
			break;
		}
		return m_nRst;
	}
	/**
	 * Moves m_nCur by n and wraps it within 0–2, where mode 0 means party slots 0–2 and mode 1
	 * enemy slots 4–6. Unless bDead is set, it steps past up to two dead slots: from -1 with slot
	 * 4 dead, it lands on 1. With bDead in party mode, it instead steps past empty party slots. In
	 * party mode, every sprite except the cursor's is then dimmed to 0.5 alpha, or the whole party
	 * is lit for TARGET 254.
	 */
	private void setCur(int mode,int n,boolean bDead){
		m_nCur+=n;
		if(m_nCur<0)m_nCur=2;
		if(m_nCur>2)m_nCur=0;
		if(!bDead){
			if((m_nPrm[m_nCur+mode*4][STAT]&eStat_dead)!=0){
				m_nCur+=n;
				if(m_nCur<0)m_nCur=2;
				if(m_nCur>2)m_nCur=0;
				if((m_nPrm[m_nCur+mode*4][STAT]&eStat_dead)!=0){
					m_nCur+=n;
					if(m_nCur<0)m_nCur=2;
					if(m_nCur>2)m_nCur=0;
				}
			}
		}else{
			if(mode==0&&CData.m_nParty[m_nCur]==255){
				m_nCur+=n;
				if(m_nCur<0)m_nCur=2;
				if(m_nCur>2)m_nCur=0;
				if(CData.m_nParty[m_nCur]==255){
					m_nCur+=n;
					if(m_nCur<0)m_nCur=2;
					if(m_nCur>2)m_nCur=0;
				}
			}
		}
		if(mode==0){
			m_fObj[0][ALPHA]=0.5f;
			m_fObj[1][ALPHA]=0.5f;
			m_fObj[2][ALPHA]=0.5f;
			m_fObj[3][ALPHA]=0.5f;
			m_fObj[4][ALPHA]=0.5f;		
			m_fObj[5][ALPHA]=0.5f;
			m_fObj[6][ALPHA]=0.5f;		
			m_fObj[7][ALPHA]=0.5f;
			m_fObj[m_nCur][ALPHA]=1;
			if(m_nPrm[m_nCount][TARGET]==254){
				m_fObj[0][ALPHA]=1;
				m_fObj[1][ALPHA]=1;		
				m_fObj[2][ALPHA]=1;		
			}
		}
	}
	/**
	 * Gives every active member a basic attack on slot 4; setAction later moves a dead target to
	 * the next living enemy. m_nCount is set to 2 so that ePhase_command_next raises it to 3 and
	 * starts the enemy commands.
	 */
	private void setAuto(){
		int i;
		for(i=0;i<3;i++){
			m_nPrm[i][TARGET]=0;
			m_nPrm[i][ACT]=0;
			if((m_nPrm[i][STAT]&eStat_inactive)!=0){
				m_nPrm[i][SLT]=0;
			}else{
				m_nPrm[i][SLT]=1;
				m_nPrm[i][TARGET]=4;
			}
		}
		m_nCount=2;
		m_nPhase=ePhase_command_next;		
	}
	/**
	 * For each active enemy slot 4–6, picks one skill and a target. It walks a shuffled list of
	 * skill ids 0–255 and takes the first one flagged in m_nCmd. When HP has fallen below a third
	 * of MHP and EXC is still 0, it uses m_nCmdSp once instead. For example, HP 29 of MHP 90 is
	 * below 30.
	 */
	private void setEnemyCommand(){
		int i,j,n;
		for( i=0; i<3;i++){
			n=i+4;
			m_nPrm[n][ACT]=0;
			m_nPrm[n][SLT]=0;
			if((m_nPrm[n][STAT]&eStat_inactive)!=0)continue;
			if(m_nPrm[n][EXC]!=0||m_nPrm[n][HP]>=m_nPrm[n][MHP]/3){
				int[]cmd=new int[256];
				for(j=0;j<256;j++)cmd[j]=j;
				CUtil.shuffle(cmd, 256);
				for(j=0;j<256;j++){
					if(m_nCmd[n][cmd[j]]>0){
						m_nPrm[n][SLT]=cmd[j];
						break;
					}
				}
			}else{
				m_nPrm[n][SLT]=m_nCmdSp[n];
				m_nPrm[n][EXC]=1;
			}
			// Target code 0 means one random unit: a living enemy for types below 7, otherwise a
			// living party member, taken from the shuffled order 0, 1, 2. If none is alive, TARGET
			// keeps its old value. Any other code hits a whole side: 255 for the enemy side or 254
			// for the party.
			if(CSkill.m_nTarget[m_nPrm[n][SLT]]==0){
				int[]target=new int[3];
				target[1]=1;
				target[2]=2;
				CUtil.shuffle(target, 3);
				if(CSkill.m_nType[m_nPrm[n][SLT]]<7){
					for(j=0;j<3;j++){
						if((m_nPrm[target[j]+4][STAT]&eStat_dead)==0){
							m_nPrm[n][TARGET]=target[j]+4;
							break;
						}
					}
				}else{
					for( j=0; j<3;j++){
						if((m_nPrm[target[j]][STAT]&eStat_dead)==0){
							m_nPrm[n][TARGET]=target[j];
							break;
						}
					}
				}
			}else{
				m_nPrm[n][TARGET]=254;
				if(CSkill.m_nType[m_nPrm[n][SLT]]<7)m_nPrm[n][TARGET]=255;
			}
		}
	}
	/**
	 * Exchange-sorts slots 0–7 in descending order of SP plus the buff PSP, swapping only when
	 * strictly slower. For example, slot 0 at 10 and slot 4 at 12 puts slot 4 first. Index 8 is
	 * then set to 255 to end the round.
	 */
	private void setTurn(){
		int i,j;
		for(i=0;i<32;i++)m_nTurn[i]=i;
		for(i=0;i<7;i++){
			for(j=i+1;j<8;j++){
				if((m_nPrm[m_nTurn[i]][SP]+m_nPrm[m_nTurn[i]][PSP])<(m_nPrm[m_nTurn[j]][SP]+m_nPrm[m_nTurn[j]][PSP])){
					if(i!=j){
						m_nTurn[i]^=m_nTurn[j];
						m_nTurn[j]^=m_nTurn[i];
						m_nTurn[i]^=m_nTurn[j];
					}
				}
			}
		}
		m_nTurn[8]=255;
	}
	private void setAction(){
		int i;
		int t1,t2,t3,n;
		n=m_nTurn[m_nCount];
		int c=m_nPrm[n][SLT];
		// A skill's amounts come from CSkill. A party member's basic attack (skill 1) takes its
		// effect, status and visuals from the weapon in equipment slot 0 instead.
		if(m_nPrm[n][ACT]==0){
			m_nAct[AHP]=CSkill.m_nHp[c];
			m_nAct[AMP]=CSkill.m_nMp[c];
			m_nAct[AAP]=CSkill.m_nAp[c];
			m_nAct[ADP]=CSkill.m_nDp[c];
			m_nAct[ASP]=CSkill.m_nSp[c];
			m_nAct[ALP]=CSkill.m_nLp[c];
			m_nAct[ATYPE]=CSkill.m_nType[c];
			m_nAct[AEFT]=CSkill.m_nEft[c];
			m_nAct[ASTAT]=CSkill.m_nStat[c];
			for(i=0;i<8;i++){
				m_nAct[AEI0+i]=CSkill.m_nEftImg[c][i];
				m_nAct[AES0+i]=CSkill.m_nEftSe[c][i];
			}
			if(n<3&&c==1){
				t1=CData.m_nEquip[CData.m_nParty[n]][0];
				m_nAct[AEFT]=CItem.m_nEft[t1];
				m_nAct[ASTAT]=CItem.m_nStat[t1];
				for(i=0;i<8;i++){
					m_nAct[AEI0+i]=CItem.m_nEftImg[t1][i];
					m_nAct[AES0+i]=CItem.m_nEftSe[t1][i];
				}
			}
			// When the MP cost can't be paid, the action falls back to SLT 0 with type 6, which
			// plays no effect. Types 1–6 skip the hit and damage phases.
			if(m_nPrm[n][MP]-CSkill.m_nCMp[c]<0){
				m_nPrm[n][SLT]=0;
				m_nAct[ATYPE]=6;
				m_nAct[AEFT]=0;
				m_nAct[ASTAT]=0;
				for(i=0;i<8;i++){
					m_nAct[AEI0+i]=0;
					m_nAct[AES0+i]=0;
				}
			}else{
				m_nPrm[n][MP]-=CSkill.m_nCMp[c];
			}
		}else{
			m_nAct[AHP]=CItem.m_nHp[c];
			m_nAct[AMP]=CItem.m_nMp[c];
			m_nAct[AAP]=CItem.m_nAp[c];
			m_nAct[ADP]=CItem.m_nDp[c];
			m_nAct[ASP]=CItem.m_nSp[c];
			m_nAct[ALP]=CItem.m_nLp[c];
			m_nAct[ATYPE]=CItem.m_nType[c];
			m_nAct[AEFT]=CItem.m_nEft[c];
			m_nAct[ASTAT]=CItem.m_nStat[c];
			for(i=0;i<8;i++){
				m_nAct[AEI0+i]=CItem.m_nEftImg[c][i];
				m_nAct[AES0+i]=CItem.m_nEftSe[c][i];
			}
			// Items are consumed through CData.outItem. If none could be taken, the action falls
			// back to the same silent type 6 as above.
			if(!CData.outItem(c, 1)){
				m_nPrm[n][ACT]=0;
				m_nPrm[n][SLT]=0;
				m_nAct[ATYPE]=6;
				m_nAct[AEFT]=0;
				m_nAct[ASTAT]=0;
				for(i=0;i<8;i++){
					m_nAct[AEI0+i]=0;
					m_nAct[AES0+i]=0;
				}
			}
		}
		// A single target that has died since command input moves to the next slot on the same
		// side, wrapping within 0–2 or 4–6, up to three times. A revive (type 2) keeps its
		// original target.
		if(m_nAct[ATYPE]!=2&&m_nPrm[n][TARGET]<8){
			if(m_nPrm[n][TARGET]<4){
				if((m_nPrm[m_nPrm[n][TARGET]][STAT]&eStat_dead)!=0){
					m_nPrm[n][TARGET]++;
					if(m_nPrm[n][TARGET]>2)m_nPrm[n][TARGET]=0;
					if((m_nPrm[m_nPrm[n][TARGET]][STAT]&eStat_dead)!=0){
						m_nPrm[n][TARGET]++;
						if( m_nPrm[n][TARGET] >2)m_nPrm[n][TARGET]=0;
					}
					if((m_nPrm[m_nPrm[n][TARGET]][STAT]&eStat_dead)!=0){
						m_nPrm[n][TARGET]++;
						if( m_nPrm[n][TARGET] >2)m_nPrm[n][TARGET]=0;
					}
				}
			}else{
				if((m_nPrm[m_nPrm[n][TARGET]][STAT]&eStat_dead)!=0){
					m_nPrm[n][TARGET]++;
					if(m_nPrm[n][TARGET]>6)m_nPrm[n][TARGET]=4;
					if((m_nPrm[m_nPrm[n][TARGET]][STAT]&eStat_dead)!=0){
						m_nPrm[n][TARGET]++;
						if(m_nPrm[n][TARGET]>6)m_nPrm[n][TARGET]=4;
					}
					if((m_nPrm[m_nPrm[n][TARGET]][STAT]&eStat_dead)!=0){
						m_nPrm[n][TARGET]++;
						if(m_nPrm[n][TARGET]>6)m_nPrm[n][TARGET]=4;
					}
				}
			}
		}
		t2=m_nPrm[n][TARGET];
		t3=m_nPrm[n][TARGET]+1;
		m_nExpX=calcExpPos(m_nPrm[n][ACT],m_nPrm[n][SLT]);
		if(m_nPrm[n][TARGET]==255){
			t2=4;
			t3=7;
		}else if(m_nPrm[n][TARGET]==254){
			t2=0;
			t3=3;
		}
		// DAMAGE is cleared for all slots first, so only units in this action's range show and
		// take damage.
		for(i=0;i<8;i++)m_nPrm[i][DAMAGE]=0;
		for(i=t2;i<t3;i++){
			switch(m_nAct[ATYPE]){
			case 0:
					// Healing is the amount plus CMath.rand()%10-5. If both HP and MP amounts are
					// set, the HP value wins.
					if(m_nAct[AMP] > 0)m_nPrm[i][DAMAGE]=m_nAct[AMP]+(CMath.rand()%10)-5;
					if(m_nAct[AHP] > 0)m_nPrm[i][DAMAGE]=m_nAct[AHP]+(CMath.rand()%10)-5;
				break;
			case 3:
				if(m_nPrm[i][PAP]<m_nAct[AAP])m_nPrm[i][PAP]=m_nAct[AAP];
				if(m_nPrm[i][PDP]<m_nAct[ADP])m_nPrm[i][PDP]=m_nAct[ADP];
				if(m_nPrm[i][PSP]<m_nAct[ASP])m_nPrm[i][PSP]=m_nAct[ASP];
				if(m_nPrm[i][PLP]<m_nAct[ALP])m_nPrm[i][PLP]=m_nAct[ALP];
				m_nPrm[i][DAMAGE]=0;
				break;
			case 7:
				// Defence lowers a 4096 factor by 16 per point, so DP 64 gives 3072 and DP 256 or
				// more gives 0. With AP 20 that makes (80*3072)>>12=60. Then (rand%60)>>3 adds
				// 0–7, and buffs, guarding, blindness, the skill's AAP in tenths and PSL bits
				// scale the result.
				t1=4096-(m_nPrm[i][DP]<<12>>8);
				if(t1<0)t1=0;
				t1=(m_nPrm[n][AP]<<2)*t1>>12;
				if(t1!=0)t1+=(t1<8)?(CMath.rand()%6):(CMath.rand()%t1>>3);
				else t1=0;
				if(m_nPrm[n][PAP]>0)t1=t1*150/100;
				if(m_nPrm[i][PDP]>0)t1=t1*50/100;
				if(m_nPrm[i][ACT]==0&&m_nPrm[i][SLT]==4)t1>>=1;
				if((m_nPrm[n][STAT]&eStat_blind)!=0)t1=t1>>1;
				m_nPrm[i][DAMAGE]=t1;
				if(m_nAct[AAP]!=0)m_nPrm[i][DAMAGE]=(m_nPrm[i][DAMAGE]*m_nAct[AAP])/10;
				if((m_nPrm[i][PSL]&eSkill_oat)!=0)m_nPrm[i][DAMAGE]/=2;
				if((m_nPrm[i][PSL]&eSkill_xat)!=0)m_nPrm[i][DAMAGE]*=2;
				break;
			case 8:
				// Same scheme against WP. For example, WP 0 keeps 4096; with LV 10, LP 20 and ALP
				// 10 that gives 30*40960>>12=300. A random term is added and the total is divided
				// by 10, so about 30.
				t1=4096-(m_nPrm[i][WP]<<12>>8);
				if(t1<0)t1=0;
				t1=(m_nPrm[n][LV]+m_nPrm[n][LP])*
					(m_nAct[ALP]*t1)>>12;
				if(t1!=0)t1+=(t1<8)?(CMath.rand()%6):(CMath.rand()%t1>>3);
				else t1=0;
				if(m_nPrm[n][PLP]>0)t1=t1*150/100;
				if(m_nPrm[i][ACT]==0&&m_nPrm[i][SLT]==4)t1>>=1;
				m_nPrm[i][DAMAGE]=t1/10;
				if((m_nPrm[i][PSL]&eSkill_omg)!=0)m_nPrm[i][DAMAGE]/=2;
				if((m_nPrm[i][PSL]&eSkill_xmg)!=0)m_nPrm[i][DAMAGE]*=2;
				break;
			case 10:
				if(m_nAct[AHP]>0){
					// Type 10 takes a tenth of the target's MHP, or of its MMP when an MP amount
					// is set.
					m_nPrm[i][DAMAGE]=m_nPrm[i][MHP]/10;
				}
				if(m_nAct[AMP]>0){
					m_nPrm[i][DAMAGE]=m_nPrm[i][MMP]/10;
				}
				break;
			case 11:
				if(m_nAct[AHP]>0){
					// Type 11 takes a percentage of the target's current HP, or MP, given by the
					// amount. For example, 25 against HP 80 takes 20.
					t1=m_nPrm[i][HP]*m_nAct[AHP];
					m_nPrm[i][DAMAGE]=t1/100;
				}
				if(m_nAct[AMP]>0){
					t1=m_nPrm[i][MP]*m_nAct[AMP];
					m_nPrm[i][DAMAGE]=t1/100;
				}
				break;
			case 16:
				m_nPrm[i][DAMAGE]=m_nPrm[n][HP];
				break;
			default:
				m_nPrm[i][DAMAGE]=0;
				break;
			}
			// Party-side gauges are refreshed here. Enemy gauges are refreshed when ePhase_outcome
			// applies the damage.
			if(i<4){
				m_nPrm[i][GHP]=m_nPrm[i][HP]*100/m_nPrm[i][MHP];
				m_nPrm[i][GMP]=m_nPrm[i][MP]*100/m_nPrm[i][MMP];
			}
		}
	}
	/**
	 * Centres a skill or item name across the 960-pixel width at 12 pixels per Shift_JIS byte. A
	 * 10-byte name starts at (960-120)/2=420. If the encoding fails, 0 is returned.
	 */
	private int calcExpPos(int act,int slt){
		int count,x;
		String str;
		x=0;
		if(act==0){
			str=CSkill.m_szName[slt];
		}else{
			str=CItem.m_szName[slt];
		}
		try{
			byte[]b=str.getBytes("Shift_JIS");
			count=b.length;
			x=(960-count*12)>>1;
		}catch(Exception e){
			System.out.println("[ERR]CBattle.calcExpPos:"+e);
		}
		return x;
	}
	/**
	 * Rolls the last downed enemy's DROP as a percentage. On success, ITEM2 comes up with a 20%
	 * chance, or 40% if any member wears a type-33 accessory, and ITEM1 otherwise. 255 means no
	 * drop.
	 */
	private int choiceDropItem(){
		boolean bRare;
		bRare=false;
		for(int i=0;i<3;i++){
			if(CData.m_nParty[i]!=255&&CItem.m_nType[CData.m_nEquip[CData.m_nParty[i]][2]]==33){
				bRare=true;
				break;
			}
		}
		if((CMath.rand()%100)<m_nPrm[m_nLastDown][DROP]){
			if(bRare){
				if((CMath.rand()%100)<40)return m_nPrm[m_nLastDown][ITEM2];
				else return m_nPrm[m_nLastDown][ITEM1];
			}else{
				if((CMath.rand()%100)<20)return m_nPrm[m_nLastDown][ITEM2];
				else return m_nPrm[m_nLastDown][ITEM1];
			}
		}
		return 255;
	}
	public static void render2d(GL10 gl){
		int i,c,n;
		// The background cell comes from m_nMap, with four 512x256 cells per row: map 5 starts at
		// (512,256).
		CGLU.draw(CGLU.TEX_BTLMAP,0,0,960,540,(m_nMap%4)*512,(m_nMap/4)*256,480,256,1);
		for(i=4;i<7; i++){
			if((m_nPrm[i][STAT]&eStat_dead)==0){
				if(m_nPrm[i][CHR]>63){
					// Large sprites sit four per row in 512-pixel cells, and small ones eight per
					// row in 256-pixel cells, both indexed by CHR. Dead enemies and slot 7 are not
					// drawn.
					CGLU.draw(CGLU.TEX_ENEMY1,(int)m_fObj[i][X]+(int)m_fObj[i][OFX],(int)m_fObj[i][Y]+(int)m_fObj[i][OFY],
							(int)m_fObj[i][W],(int)m_fObj[i][H],(m_nPrm[i][CHR]%4)*512,(m_nPrm[i][CHR]/4)*512,512,512,1);
				}else{
					CGLU.draw(CGLU.TEX_ENEMY0,(int)m_fObj[i][X]+(int)m_fObj[i][OFX],(int)m_fObj[i][Y]+(int)m_fObj[i][OFY],
							(int)m_fObj[i][W],(int)m_fObj[i][H],(m_nPrm[i][CHR]%8)*256,(m_nPrm[i][CHR]/8)*256,256,256,1);
				}
			}
		}
		c=m_nTurn[m_nCount];
		// The portrait of the member being commanded shows from ePhase_command_in through
		// ePhase_command_player.
		if(m_nPhase>ePhase_command_init&&m_nPhase<ePhase_command_enemy){
			i=CData.m_nParty[m_nCount];
			CGLU.draw(CGLU.TEX_SCHR,m_nScOff,28,512,512,(i%4)*512,(i/4)*512,1);
		}
		if(m_nPhase>ePhase_init){
			for(i=0;i<3;i++){
				if(CData.m_nParty[i]==255)continue;
				CGLU.draw(CGLU.TEX_FONT,(int)m_fObj[i][X],(int)m_fObj[i][Y]+40,216,88,0,512,m_fObj[i][ALPHA]);
				if(m_nPhase==ePhase_command_player) {
					if(m_nPrm[m_nCount][TARGET]==254){
						CGLU.cur((int)m_fObj[i][X],(int)m_fObj[i][Y],224,142);
					}else if(i==m_nCur){
						CGLU.cur((int)m_fObj[i][X],(int)m_fObj[i][Y],224,142);
					}
				}else if(m_nPhase>ePhase_action_init&&m_nPhase<=ePhase_action_eep&&i==m_nTurn[m_nCount]){
					CGLU.cur((int)m_fObj[i][X],(int)m_fObj[i][Y],224,142);
				}
				if((m_nPrm[i][STAT]&eStat_dead)==0){
					CGLU.draw(CGLU.TEX_SCHR,(int)m_fObj[i][X],(int)m_fObj[i][Y],128,128,(CData.m_nParty[i]%4)*512+192,(CData.m_nParty[i]/4)*512+32,m_fObj[i][ALPHA]);
				}
				CGLU.draw(CGLU.TEX_FONT,(int)m_fObj[i][X]+106,(int)m_fObj[i][Y]+48,24,24,104,488,m_fObj[i][ALPHA]);
				CGLU.num(m_nPrm[i][HP],(int)m_fObj[i][X]+184,(int)m_fObj[i][Y]+48,0,1,m_fObj[i][ALPHA]);
				// Each bar is drawn GHP or GMP pixels wide under a 102-pixel frame, so a full
				// gauge is 100 pixels.
				CGLU.draw(CGLU.TEX_FONT,(int)m_fObj[i][X]+107,(int)m_fObj[i][Y]+73,m_nPrm[i][GHP],6,1,497,100,6,m_fObj[i][ALPHA]);
				CGLU.draw(CGLU.TEX_FONT,(int)m_fObj[i][X]+106,(int)m_fObj[i][Y]+72,102,8,0,488,m_fObj[i][ALPHA]);
				CGLU.draw(CGLU.TEX_FONT,(int)m_fObj[i][X]+106,(int)m_fObj[i][Y]+88,24,24,128,488,m_fObj[i][ALPHA]);
				CGLU.num(m_nPrm[i][MP],(int)m_fObj[i][X]+184,(int)m_fObj[i][Y]+88,0,1,m_fObj[i][ALPHA]);
				CGLU.draw(CGLU.TEX_FONT,(int)m_fObj[i][X]+107,(int)m_fObj[i][Y]+113,m_nPrm[i][GMP],6,1,505,100,6,m_fObj[i][ALPHA]);
				CGLU.draw(CGLU.TEX_FONT,(int)m_fObj[i][X]+106,(int)m_fObj[i][Y]+112,102,8,0,488,m_fObj[i][ALPHA]);
				
				if(m_nPhase>=ePhase_win_in&&m_nPhase<ePhase_finish&&m_nResult==0){
					CGLU.draw(CGLU.TEX_FONT,(int)m_fObj[i][X],(int)m_fObj[i][Y]-32,224,32,0,264,960,32,1);
					CGLU.sysmes(3,(int)m_fObj[i][X]+52,(int)m_fObj[i][Y]-28);
					CGLU.num(m_nPrm[i][EXP],(int)m_fObj[i][X]+152,(int)m_fObj[i][Y]-28,0,1,1);
				}
				// Status icons line up from the card's left edge, 32 pixels apart, in a fixed
				// order, so only the set bits take space.
				n=0;
				if((m_nPrm[i][STAT]&eStat_poison)!=0){
					CGLU.icon(32,(int)m_fObj[i][X],(int)m_fObj[i][Y]);
				n++;
				}
				if((m_nPrm[i][STAT]&eStat_blind)!=0){
					CGLU.icon(33,(int)m_fObj[i][X]+n*32,(int)m_fObj[i][Y]);
				n++;
				}
				if((m_nPrm[i][STAT]&eStat_forget)!=0){
					CGLU.icon(34,(int)m_fObj[i][X]+n*32,(int)m_fObj[i][Y]);
				n++;
				}
				if((m_nPrm[i][STAT]&eStat_paralyz)!=0){
					CGLU.icon(35,(int)m_fObj[i][X]+n*32,(int)m_fObj[i][Y]);
				n++;
				}
				if((m_nPrm[i][STAT]&eStat_ap)!=0){
					CGLU.icon(36,(int)m_fObj[i][X]+n*32,(int)m_fObj[i][Y]);
				n++;
				}
				if((m_nPrm[i][STAT]&eStat_dp)!=0){
					CGLU.icon(37,(int)m_fObj[i][X]+n*32,(int)m_fObj[i][Y]);
				n++;
				}
				if((m_nPrm[i][STAT]&eStat_sp)!=0){
					CGLU.icon(38,(int)m_fObj[i][X]+n*32,(int)m_fObj[i][Y]);
				n++;
				}
				if((m_nPrm[i][STAT]&eStat_lp)!=0){
					CGLU.icon(39,(int)m_fObj[i][X]+n*32,(int)m_fObj[i][Y]);
				n++;
				}
			}
		}
		switch(m_nPhase){
		case ePhase_state_init:
		case ePhase_fatal_ex1:
			break;
		case ePhase_state:
			for(i=0;i<3;i++){
				if((m_nPrm[i][STAT]&eStat_poison)!=0) CGLU.num(m_nPrm[i][DAMAGE],m_nPrm[i][EFTX]+96,m_nPrm[i][EFTY]-48,0,1,1);
			}
		break;
		case ePhase_fatal:
			break;
		case ePhase_command_select:
		case ePhase_command_in:
			int bx=408;
			int by=142;
			CGLU.draw(CGLU.TEX_FONT,bx,by,168,256,1024,540,384,384,m_fCmdAlpha);
			// Menu rows are 48 pixels tall from y=150, matching m_nCur 0–4.
			CGLU.cur(bx,m_nCur*48+150,144,48);
			CGLU.draw(CGLU.TEX_FONT,bx+8,by+8,152,238,224,488,m_fCmdAlpha);
			break;
		case ePhase_command_init:
			break;
		case ePhase_command_list:
		case ePhase_command_list_in:
			bx=288;
			by=64;
			CGLU.draw(CGLU.TEX_FONT,bx,by,384,384,1024,540,0.9f);
			CGLU.cur(bx+32,m_nCur*32+96,320,32);
			// Shows the ten list entries with their icon, name and either the MP cost or the owned
			// count. Then the caption for the entry under the cursor, unless it is empty.
			for(i=0;i<10;i++){
				n=CData.m_nList[i][0];
				if(n==255)continue;
				if( m_nPrm[m_nCount][ACT]==0){
					CGLU.icon(CSkill.m_nIcon[n],bx+32,by+i*32+32);
					CGLU.sname(n,bx+64,by+i*32+32);
					CGLU.num(CSkill.m_nCMp[n], bx+32+296,by+i*32+32,0,1,1);
				}else{
					CGLU.icon(CItem.m_nIcon[n], bx+32,by+i*32+32);
					CGLU.iname(n, bx+64,by+i*32+32);
					CGLU.num( CData.m_nItem[n], bx+32+296,by+i*32+32,0,1,1);
				}
			}
			bx=192;
			by=32;
			CGLU.draw(CGLU.TEX_FONT,bx-192,by,960,32,0,264,1);
			CGLU.icon(60, bx,by);
			n=CData.m_nList[m_nCur][0];
			if(n==255)break;
			if(m_nPrm[m_nCount][ACT]==0)CGLU.sexp(n, bx+32, 36);
			else CGLU.iexp(n, bx+32, 36);
			break;
		case ePhase_command_enemy:
			// TARGET 255 marks every living enemy. Otherwise only the enemy under the cursor is
			// marked. The name cell comes from the enemy id kept in LVUP.
			if(m_nPrm[m_nCount][TARGET]==255){
				for(i=4;i<7;i++){
					if((m_nPrm[i][STAT]&eStat_dead)==0){
						CGLU.icon(61, m_nPrm[i][SELX],m_nPrm[i][SELY]);
						CGLU.draw(CGLU.TEX_NAME,m_nPrm[i][EFTX],m_nPrm[i][EFTY],256,32,(m_nPrm[i][LVUP]%4)*256+1024,(m_nPrm[i][LVUP]/4)*32,1);
					}
				}
			}else{
				i=m_nCur+4;
				CGLU.icon(61, m_nPrm[i][SELX],m_nPrm[i][SELY]);
				CGLU.draw(CGLU.TEX_NAME,m_nPrm[i][EFTX],m_nPrm[i][EFTY],256,32,(m_nPrm[i][LVUP]%4)*256+1024,(m_nPrm[i][LVUP]/4)*32,1);
			}
			break;
		case ePhase_action_fep:
		case ePhase_action:
			if(c>3)CGLU.draw(CGLU.TEX_NAME,m_nPrm[c][EFTX],m_nPrm[c][EFTY],256,32,(m_nPrm[c][LVUP]%4)*256+1024,(m_nPrm[c][LVUP]/4)*32,1);
			CGLU.draw(CGLU.TEX_FONT,0,0+32,960,32,1024,0,960,540,0.9f);
			if(m_nPrm[c][ACT]==0)CGLU.sname(m_nPrm[c][SLT],m_nExpX,32+4);
			else CGLU.iname(m_nPrm[c][SLT],m_nExpX,32+4);
			// Effect images wait until the first animation step. They are drawn only in
			// ePhase_action, on living targets, or on every target in range for a revive.
			if(m_nAct[AECT]<0)break;
			c=m_nAct[AEFT];
			if( m_nPhase>ePhase_action_fep&&m_nPhase<ePhase_action_hit){
				for( i=m_nFSt; i<m_nFEd;i++){
					if((m_nPrm[i][STAT]&eStat_dead)==0||m_nAct[ATYPE]==2){
						CGLU.effect(m_nAct[m_nAct[AECT]+AEI0],m_nPrm[i][EFTX],m_nPrm[i][EFTY]);
					}
				}
			}
			break;
		case ePhase_action_hit:
			break;
		case ePhase_action_damage:
			for(i=m_nFSt; i<m_nFEd;i++){
				if((m_nPrm[i][STAT]&eStat_dead)==0){
					// Party damage numbers are shifted right and up from the effect anchor; enemy
					// numbers sit right on it.
					if(i<4)CGLU.num(m_nPrm[i][DAMAGE],m_nPrm[i][EFTX]+96,m_nPrm[i][EFTY]-48,0,1,1);
					else CGLU.num(m_nPrm[i][DAMAGE],m_nPrm[i][EFTX],m_nPrm[i][EFTY],0,1,1);
				}
			}
			break;
		case ePhase_escape_in:
		case ePhase_escape:
		case ePhase_lose_in:
		case ePhase_lose:
		case ePhase_out1:
			CGLU.draw(CGLU.TEX_FONT,0,0+32,960,32,1024,0,960,540,0.9f);
			// The message number follows m_nResult, which is 1 after an escape and 2 after a loss.
			CGLU.sysmes(m_nResult+19,m_nExpX,32+4);
			break;
		case ePhase_win_in:
		case ePhase_win:
		case ePhase_lvup_in:
		case ePhase_lvup:
		case ePhase_out2:
			CGLU.draw(CGLU.TEX_FONT,m_nExpX,0,480,224,0,728,1);
			if(m_bLvup){
				i=CData.m_nParty[m_nCount];
				CGLU.draw(CGLU.TEX_SCHR,m_nLvupX-480,28,512,512,(i%4)*512,(i/4)*512,1);
				CGLU.draw(CGLU.TEX_FONT,960-m_nLvupX,316,480,224,480,728,1);
				// LVUP above 1 also names the skill LVUP-1, shown beside a system message.
				if(m_nPrm[m_nCount][LVUP]>1){
					CGLU.draw(CGLU.TEX_FONT,960-m_nLvupX*2,296,960,32,0,264,1);
					CGLU.sname(m_nPrm[m_nCount][LVUP]-1,960-m_nLvupX,300);
					CGLU.sysmes(4,960-m_nLvupX+192,300);
				}
			}
			CGLU.draw(CGLU.TEX_FONT,480,200,480,32,0,264,1);
			CGLU.sysmes(1,600,204);
			CGLU.num(m_nGetGold,896,204,0,1,1);
			CGLU.draw(CGLU.TEX_FONT,480,248,480,32,0,264,1);
			CGLU.sysmes(2,600,252);
			CGLU.iname(m_nGetItem,744,252);
		break;
		default:
			break;
		}
		if(m_bAuto)CGLU.draw(CGLU.TEX_FONT,816,96,128,46,0,601,1);
		// A 0.9 alpha cover is drawn over the whole screen in phases 0 and 1.
		if(m_nPhase<=ePhase_fadein) CGLU.draw(CGLU.TEX_FONT,0,0,960,540,1024,928,0.9f);
	}
}
