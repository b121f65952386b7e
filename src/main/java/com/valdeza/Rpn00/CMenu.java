/*
 * Runs an in-game pause menu as a phase machine. update is called once per frame with the elapsed
 * time and the pad state, runs the handler for the current phase, and returns a three-slot result:
 * slot 0 asks for a mode change, slot 2 names a sound effect, and -1 means nothing. Each handler
 * walks its own m_nStep sub-steps, with MOVE_TIME slides between list and party views, and reads
 * and changes party, item, skill and equipment data in CData. render2d draws from the same static
 * fields, so the state is shared by every instance and read without one. init sets the starting
 * phase, counts the party and sets m_bReady, and the drawing code depends on that count.
 */
package com.valdeza.Rpn00;

import javax.microedition.khronos.opengles.GL10;

public class CMenu {
	/**
	 * The phase values are ordered. update moves init to in to choice, and out to finish, with ++.
	 * procChoice reaches item and quest as ePhase_item plus the menu row. render2d tests phases
	 * below ePhase_choice_user and matches 0 to 3 as literals, so renumbering breaks these.
	 */
	private static final int ePhase_init = 0;
	private static final int ePhase_in = 1;
	private static final int ePhase_choice = 2;
	private static final int ePhase_choice_user = 3;
	private static final int ePhase_item = 4;
	private static final int ePhase_skill = 5;
	private static final int ePhase_equip = 6;
	private static final int ePhase_quest = 7;
	private static final int ePhase_system = 8;
	private static final int ePhase_out = 9;
	private static final int ePhase_finish = 10;
	
	/**
	 * Selects what renderExplain prints in the bottom bar; eExp_none leaves the bar without its
	 * icon or text.
	 */
	private static final int eExp_none = 0;
	private static final int eExp_item = 1;
	private static final int eExp_skill = 2;
	private static final int eExp_quest = 3;
	private static final int eExp_chr = 4;
	private static final int eExp_equip = 5;
	
	/**
	 * Timer lengths in the same units as the fTime passed to update: SEL_TIME (8192) is one period
	 * of the selection pulse and MOVE_TIME (1024) is the length of each list slide step.
	 */
	private static final int SEL_TIME = (1 << 13); 
	private static final int MOVE_TIME = (1 << 10); 
	/**
	 * Only the constructor clears this flag, and only init sets it; render3d returns early while
	 * it is false.
	 */
	private static boolean m_bReady = false;
	private static int m_nPhase;
	private static int m_nMenu;
	private static int m_nPhaseNext;
	private static int m_nExpType;
	private static int m_nExpNo;
	/**
	 * Shared cursor whose range depends on the screen: party slots 0 to 2, item and quest rows 0
	 * to 9, skill slots 0 to 7, equipment slots 0 to 2. Each handler resets or restores it when
	 * the view changes.
	 */
	private static int m_nCur;
	/**
	 * Saved cursor to come back to: the list row before a target was chosen, or the marked skill
	 * slot, with -1 for none.
	 */
	private static int m_nPrvCur;
	/**
	 * Replaced by each handler's own fresh array. The next update clears whichever array it holds,
	 * so the caller must read the result before calling again.
	 */
	private static int[] m_nRst=new int[3];
	private static int m_fTime;
	private static int m_fSelTime;
	private static int m_fCurTime;
	private static int m_fPartyCurTime;
	private static float m_fSelAlpha;
	/**
	 * List page, kept in 0 to 7 by masking with 7.
	 */
	private static int m_nPage;
	/**
	 * Sub-step inside the current phase; procChoice and procUser set it to 0 before a screen
	 * opens.
	 */
	private static int m_nStep;
	private static int[] m_nSys=new int[10];
	/**
	 * Count of occupied party slots from init, also used minus one as the row of s_chrposx.
	 */
	private static int m_nParty;
	/**
	 * Character id of the chosen member, while m_nPos keeps the party slot it came from so the
	 * cursor can go back there.
	 */
	private static int m_nUser;
	private static int m_nPos;
	private static int m_nItem;
	/**
	 * Set when the next slide step should leave the screen rather than move on.
	 */
	private static boolean m_bReturn;
	/**
	 * Equipment slot being changed, or -1 after a cancel; setEquipState reads it to know which
	 * slot the preview replaces.
	 */
	private static int m_nEquip;
	/**
	 * Preview stats filled by setEquipState and drawn by renderItemList in equipment mode.
	 */
	private static int m_nEqAp;
	private static int m_nEqDp;
	private static int m_nEqSp;
	private static int m_nEqLp;
	private static int m_nSkill;
	
	public CMenu(){
		m_bReady=false;
	}
	
	public void init(){
		m_nPhase=ePhase_init;
		m_nMenu=0;
		m_nCur=0;
		m_nPage=0;
		m_nParty=0;
		// Counts slots not holding 255, the empty marker; the render code indexes s_chrposx with
		// this count minus one.
		for(int i=0;i<3;i++){
			if(CData.m_nParty[i]!=255){
				m_nParty++;
			}
		}
		if(CData.m_nFileMode==1){
			m_nMenu=4;
		}
		CUi.setCommand(4,CConst.CMD_CHECK);
		CUi.setCommand(5,CConst.CMD_BACK);
		CUi.setCommand(6,CConst.CMD_NONE);
		m_bReady=true;
	}
	
	// pad[1] holds trigger bits: 1 up, 2 left, 4 right, 8 down, 0x10 ok, 0x20 cancel
	public int[] update(int fTime,int []pad){
		// Clears the last result in place. Handlers replace m_nRst with their own array, so only
		// fade and finish frames return this cleared one.
		m_nRst[2]=-1;
		m_nRst[1]=-1;
		m_nRst[0]=-1;
		switch(m_nPhase){
		case ePhase_init:
			m_fTime=0;
			// File mode 1 is set when the system row sends the game to file mode, so on coming
			// back the fade is skipped and the menu opens on that row, which init already chose.
			if(CData.m_nFileMode==1){
				m_nPhase=ePhase_choice;
			}else{
				CFade.init(CFade.FADE_IN, 0, 0);
				m_nPhase++;
			}
			break;
		case ePhase_in:
			// Waits while CFade.update reports the fade still running, then resets the cursor and
			// timer and enters the choice phase.
			if(!CFade.update(fTime)){
				m_fTime=0;
				m_nCur=0;
				m_nPhaseNext=0;
				m_nPhase++;
			}
			break;
		case ePhase_choice:
			m_nRst=procChoice(fTime,pad);
			break;
		case ePhase_choice_user:
			m_nRst=procUser(fTime,pad);
			break;
		case ePhase_item:
			m_nRst=procItem(fTime,pad);
			break;
		case ePhase_skill:
			m_nRst=procSkill(fTime,pad);
			break;
		case ePhase_equip:
			m_nRst=procEquip(fTime,pad);
			break;
		case ePhase_quest:
			m_nRst=procQuest(fTime,pad);
			break;
		case ePhase_system:
			m_nRst=procSystem(fTime,pad);
			break;
		case ePhase_out:
			// Once the fade-out ends, the finish phase returns eMode_map in slot 0 on every frame
			// until the caller switches mode.
			if(!CFade.update(fTime)){
				m_nPhase++;
			}
			break;
		case ePhase_finish:
			m_nRst[0]=CConst.eMode_map;
			break;
		}
		return m_nRst;
	}
	
	/**
	 * Advances the shared pulse timer and derives m_fSelAlpha for the selected portrait. The
	 * fixed-point sine is divided by 4096 to a float, halved and raised by 0.5, so a sine from 0
	 * to 4096 gives an alpha from 0.5 to 1.0. The time is taken as a fraction of SEL_TIME times
	 * pi. Wrapping subtracts one period.
	 */
	public static void updateSel(int fTime){
		m_fCurTime+=fTime;
		if(m_fCurTime>SEL_TIME){
			m_fCurTime-=SEL_TIME;
		}
		m_fSelAlpha=CMath.fx_sin(
				CMath.fx_mul(CMath.fx_div(m_fCurTime,SEL_TIME),
						CMath.fxPI))/4096.0f*0.5f+0.5f;
	}
	
	private int[] procChoice(int fTime,int []pad){
		int rst[]={-1,-1,-1};
		// Menu rows wrap from 0 to 4 and back.
		if((pad[1]&CConst.PAD_UP)!=0){
			rst[2]=CConst.SE_SELECT;
			m_nMenu--;
			if(m_nMenu<0){
				m_nMenu=4;
			}
		}else if((pad[1]&CConst.PAD_DN)!=0){
			rst[2]=CConst.SE_SELECT;
			m_nMenu++;
			if(m_nMenu>4){
				m_nMenu=0;
			}
		}else if((pad[1]&CConst.PAD_B0)!=0){
			rst[2]=CConst.SE_ENTER;
			// Item and quest open directly as ePhase_item plus the row (0 gives 4, 3 gives 7).
			// Skill and equipment first go through party selection, with the target phase kept in
			// m_nPhaseNext. The system row sets file mode 1 and asks the caller for the file mode.
			switch(m_nMenu){
			case 0://ｱｲﾃﾑ
			case 3://ｸｴｽﾄ
				m_nStep=0;
				m_nPage=0;
				m_nPhase=ePhase_item+m_nMenu;
				break;
			case 1://ｽｷﾙ
			case 2://装備
				m_nExpType=eExp_chr;
				m_nExpNo=0;
				m_nPhaseNext=ePhase_item+m_nMenu;
				m_nPhase=ePhase_choice_user;
				break;
			case 4://システム
				CData.m_nFileMode=1;
				rst[0]=CConst.eMode_file;
				break;
			}
			m_nCur=0;
			m_fTime=0;
		}else if((pad[1]&CConst.PAD_B1)!=0){
			// Clearing file mode makes the next init fade in normally; the menu then fades out
			// toward the map.
			rst[2]=CConst.SE_CANCEL;
			CData.m_nFileMode=0;
			CFade.init(CFade.FADE_OUT, 0, 0);
			m_nPhase=ePhase_out;
		}
		return rst;
	}
	
	/**
	 * Picks a party member for the skill or equipment screen. Confirming an empty slot (255) only
	 * plays the cancel sound. For skills the member's list is built here, because procSkill reads
	 * CData.m_nList without building it.
	 */
	private int[] procUser(int fTime,int []pad){
		int rst[]={-1,-1,-1};
		updateSel(fTime);
		if((pad[1]&CConst.PAD_LF)!=0){
			rst[2]=CConst.SE_SELECT;
			setCharCur(-1);
		}else if((pad[1]&CConst.PAD_RI)!=0){
			rst[2]=CConst.SE_SELECT;
			setCharCur(1);

		}else if((pad[1]&CConst.PAD_B0)!=0){
			if(CData.m_nParty[m_nCur]!=255){
				rst[2]=CConst.SE_ENTER;
				m_nPos=m_nCur;
				m_nUser=CData.m_nParty[m_nPos];
				m_nCur=0;
				m_nStep=0;
				m_fTime=0;
				if(m_nPhaseNext==ePhase_equip){
					m_nExpType=eExp_equip;
					m_nExpNo=0;
				}else{
					CData.setList(CConst.LIST_SKILL,m_nUser,0);
					m_nExpType=eExp_skill;
					m_nExpNo=0;
				}
				m_nPhase=m_nPhaseNext;
			}else{
				rst[2]=CConst.SE_CANCEL;
			}
		}else if((pad[1]&CConst.PAD_B1)!=0){
			rst[2]=CConst.SE_CANCEL;
			m_nExpType=eExp_none;
			m_nExpNo=0;
			m_nPhase=ePhase_choice;
		}
		return rst;
	}
	
	/**
	 * Item screen steps: 0 builds the page and falls through into 1, which slides the list in over
	 * MOVE_TIME. Step 2 browses rows and pages, and 3 slides out, then either returns to the menu
	 * or moves to 4, where the chosen item is used on a member. Only items of type 0 can be
	 * chosen.
	 */
	private int[] procItem(int fTime,int []pad){
		int rst[]={-1,-1,-1};
		switch(m_nStep){
		case 0:
			m_nExpType=eExp_item;
			CData.setList(CConst.LIST_ITEM,255,m_nPage);
			m_nExpNo=CData.m_nList[m_nCur][0];
			m_fTime=0;
			m_nStep++;
		case 1:
			m_fTime+=fTime;
			if(m_fTime>=MOVE_TIME){
				m_fTime=MOVE_TIME;
				m_nStep++;
			}
			break;
		case 2:
			if((pad[1]&CConst.PAD_UP)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur--;
				if(m_nCur<0){
					// Row -1 wraps to 9 and row 10 to 0, so the cursor always lands on one of the
					// 10 rows, filled or not.
					m_nCur=9;
				}
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_DN)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur++;
				if(m_nCur>9){
					m_nCur=0;
				}
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_LF)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nPage--;
				// Masking keeps the page in 0 to 7: from page 0, -1 & 7 gives 7, and from page 7,
				// 8 & 7 gives 0. The list is rebuilt for the new page while the row stays put.
				m_nPage&=7;
				CData.setList(CConst.LIST_ITEM,255,m_nPage);
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_RI)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nPage++;
				m_nPage&=7;
				CData.setList(CConst.LIST_ITEM,255,m_nPage);
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_B0)!=0){
				int no=CData.m_nList[m_nCur][0];
				// 255 marks an empty list row.
				if(no!=255){
					if(CItem.m_nType[no]==0){
						rst[2]=CConst.SE_ENTER;
						m_nPrvCur=m_nCur;
						m_nCur=0;
						m_nItem=no;
						m_fTime=0;
						m_bReturn=false;
						m_nStep++;
					}else{
						rst[2]=CConst.SE_CANCEL;
					}
				}else{
					rst[2]=CConst.SE_CANCEL;
				}
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				m_bReturn=true;
				m_fTime=0;
				m_nStep++;
			}
			break;
		case 3:
			m_fTime+=fTime;
			if(m_fTime>=MOVE_TIME){
				m_fTime=MOVE_TIME;
				// Leaves m_fTime at 0, so a later return to step 1 replays the whole slide.
				m_fTime=0;
				m_nStep++;
				if(m_bReturn){
					m_nExpType=eExp_none;
					m_nExpNo=0;
					m_nPhase=ePhase_choice;
				}
			}
			break;
		case 4:
			updateSel(fTime);
			if((pad[1]&CConst.PAD_LF)!=0){
				rst[2]=CConst.SE_SELECT;
				setCharCur(-1);
			}else if((pad[1]&CConst.PAD_RI)!=0){
				rst[2]=CConst.SE_SELECT;
				setCharCur(1);

			}else if((pad[1]&CConst.PAD_B0)!=0){
				int chr=CData.m_nParty[m_nCur];
				// The count check stops use once the stack runs out while this target view is
				// still open.
				if(chr!=255&&CData.m_nItem[m_nItem]>0){
					boolean bUse=false;
					switch(CItem.m_nType[m_nItem]){
					case 0:
						// The item counts as used only when it restores something the member
						// lacks. HP is added only below max HP and MP only below max MP; if
						// neither applies, nothing is spent.
						if(CItem.m_nHp[m_nItem]>0&&CData.m_nMHp[chr]>CData.m_nHp[chr]){
							bUse=true;
							CData.addHp(chr,CItem.m_nHp[m_nItem]);
						}
						if(CItem.m_nMp[m_nItem]>0&&CData.m_nMMp[chr]>CData.m_nMp[chr]){
							bUse=true;
							CData.addMp(chr,CItem.m_nMp[m_nItem]);
						}
						break;
					}
					if(bUse){
						rst[2]=CConst.SE_ENTER;
						CData.outItem(m_nItem,1);
					}else{
						rst[2]=CConst.SE_CANCEL;
					}
				}else{
					rst[2]=CConst.SE_CANCEL;
				}
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				m_nCur=m_nPrvCur;
				// The list is rebuilt because counts may have dropped. The row is restored, and
				// step 1 slides the list back in.
				CData.setList(CConst.LIST_ITEM,255,m_nPage);
				m_nStep=1;
			}
			break;
		}
		return rst;
	}
	
	/**
	 * Steps 0 to 3 draw the item list. Step 4 draws the party with the cursor member pulsing at
	 * m_fSelAlpha and the others at half alpha.
	 */
	private static void renderItem(){
		switch(m_nStep){
		case 0:
		case 1:
		case 2:
			renderItemList(m_nCur,false);
			break;
		case 3:
			renderItemList(m_nCur,false);
			break;
		case 4:
			// With two members, s_chrposx row 1 gives columns 336 and 560, so the portraits start
			// at 192 and 416.
			for(int i=0;i<m_nParty;i++){
				CGLU.draw(CGLU.TEX_SCHR, s_chrposx[m_nParty-1][i]-144,28, 512, 512,(CData.m_nParty[i]%4)*512,(CData.m_nParty[i]/4)*512, m_nCur==i?m_fSelAlpha:0.5f);
			}
			for(int i=0;i<m_nParty;i++){
				renderState(i,255,m_nCur==i?1:0);
			}
			break;
		}
	}
	
	/**
	 * Skill screen steps: 0 and 1 slide the list in, 2 browses the 8 slots, 3 holds a marked slot,
	 * 4 slides out, and 5 chooses targets. In step 3, confirming the marked slot again uses the
	 * skill. Confirming another slot swaps the two slots in CData.m_nSkill and rebuilds the rows.
	 */
	private int[] procSkill(int fTime,int []pad){
		int rst[]={-1,-1,-1};
		switch(m_nStep){
		case 0:
			m_nCur=0;
			m_nPrvCur=-1;
			m_nExpType=eExp_skill;
			m_nExpNo=CData.m_nList[m_nCur][0];
			m_fTime=0;
			m_nStep++;
		case 1:
			m_fTime+=fTime;
			if(m_fTime>=MOVE_TIME){
				m_fTime=MOVE_TIME;
				m_nStep++;
			}
			break;
		case 2:
			if((pad[1]&CConst.PAD_UP)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur--;
				// The 8 slots wrap by masking: 0 minus 1 gives 7, and 7 plus 1 gives 0.
				m_nCur&=7;
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_DN)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur++;
				m_nCur&=7;
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_B0)!=0){
				rst[2]=CConst.SE_ENTER;
				m_nPrvCur=m_nCur;
				m_fTime=0;
				m_nStep++;
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				m_nCur=m_nPos;
				m_bReturn=true;
				// After the step-4 slide this returns to party selection with the cursor on the
				// member's slot.
				m_nStep=4;
			}
			break;
		case 3:
			if((pad[1]&CConst.PAD_UP)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur--;
				m_nCur&=7;
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_DN)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur++;
				m_nCur&=7;
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_B0)!=0){
				int n=CData.m_nList[m_nCur][0];
				if(m_nPrvCur==m_nCur){
					// Use from the menu needs a filled slot, a skill type below 3 and an MP cost
					// within the user's current MP.
					if(n!=255&&CSkill.m_nType[n]<3&&
							CSkill.m_nCMp[n]<=CData.m_nMp[m_nUser]){
						rst[2]=CConst.SE_ENTER;
						m_nPrvCur=m_nCur;
						m_nCur=0;
						m_bReturn=false;
						m_nStep++;
					}else{
						rst[2]=CConst.SE_CANCEL;
					}
				}else{
					// swap the two selected skill slots
					rst[2]=CConst.SE_SELECT;
					n=CData.m_nSkill[m_nUser][m_nCur];
					CData.m_nSkill[m_nUser][m_nCur]=CData.m_nSkill[m_nUser][m_nPrvCur];
					CData.m_nSkill[m_nUser][m_nPrvCur]=n;
					// Rows 0 to 7 are rewritten from the member's slots so the swap shows at once.
					// Marking slot 1 and then confirming slot 4 exchanges their entries; the
					// cursor stays on 4 with no slot marked.
					for(int i=0;i<8;i++){
						CData.m_nList[i][0]=CData.m_nSkill[m_nUser][i];
					}
					m_nPrvCur=-1;
					m_nStep=2;
				}
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				m_nStep=2;
				m_nCur=m_nPrvCur;
				m_nPrvCur=-1;
			}
			break;
		case 4:
			m_fTime+=fTime;
			if(m_fTime>=MOVE_TIME){
				m_fTime=MOVE_TIME;
				m_nStep++;
				// With m_bReturn set, control goes back to party selection; otherwise the step
				// moves on to 5 for target choice.
				if(m_bReturn){
					m_nExpType=eExp_chr;
					m_nExpNo=0;
					m_nCur=m_nPos;
					m_nPhase=ePhase_choice_user;
				}
			}
			break;
		case 5:
			{
			updateSel(fTime);
			// n is the skill marked in step 3, and m_nPrvCur keeps its row throughout step 5.
			int n=CData.m_nList[m_nPrvCur][0];
			if((pad[1]&CConst.PAD_LF)!=0){
				// Target 0 means a single member picked with the cursor. Any other value applies
				// to the whole party, and the cursor does not move.
				if(CSkill.m_nTarget[n]==0){
					rst[2]=CConst.SE_SELECT;
					setCharCur(-1);
				}
			}else if((pad[1]&CConst.PAD_RI)!=0){
				if(CSkill.m_nTarget[n]==0){
					rst[2]=CConst.SE_SELECT;
					setCharCur(1);
				}
			}else if((pad[1]&CConst.PAD_B0)!=0){
				// MP is checked again on each use because repeated uses keep spending it. The cost
				// is paid only if some member was actually restored.
				if(CSkill.m_nCMp[n]<=CData.m_nMp[m_nUser]){
					boolean bUse=false;
					if(CSkill.m_nTarget[n]==0){
						int chr=CData.m_nParty[m_nCur];
						if(chr!=255){
							switch(CSkill.m_nType[n]){
							case 0:
								if(CSkill.m_nHp[n]>0&&CData.m_nMHp[chr]>CData.m_nHp[chr]){
									bUse=true;
									CData.addHp(chr,CSkill.m_nHp[n]);
								}
								if(CSkill.m_nMp[n]>0&&CData.m_nMMp[chr]>CData.m_nMp[chr]){
									bUse=true;
									CData.addMp(chr,CSkill.m_nMp[n]);
								}
								break;
							}
							if(bUse){
								rst[2]=CConst.SE_ENTER;
								CData.addMp(m_nUser,-CSkill.m_nCMp[n]);
							}else{
								rst[2]=CConst.SE_CANCEL;
							}
						}else{
							rst[2]=CConst.SE_CANCEL;
						}
					}else{
						switch(CSkill.m_nType[n]){
						case 0:
							// One member gaining HP or MP is enough to spend the cost, once, for
							// the whole party.
							for(int i=0;i<3;i++){
								int chr=CData.m_nParty[i];
								if(chr!=255){
									if(CSkill.m_nHp[n]>0&&CData.m_nMHp[chr]>CData.m_nHp[chr]){
										bUse=true;
										CData.addHp(chr,CSkill.m_nHp[n]);
									}
									if(CSkill.m_nMp[n]>0&&CData.m_nMMp[chr]>CData.m_nMp[chr]){
										bUse=true;
										CData.addMp(chr,CSkill.m_nMp[n]);
									}
								}
							}
							break;
						}
						if(bUse){
							rst[2]=CConst.SE_ENTER;
							CData.addMp(m_nUser,-CSkill.m_nCMp[n]);
						}else{
							rst[2]=CConst.SE_CANCEL;
						}
					}
				}else{
					rst[2]=CConst.SE_CANCEL;
				}
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				// Restores the list row and replays the slide from step 1 with m_fTime reset.
				m_nCur=m_nPrvCur;
				m_nStep=1;
				m_fTime=0;
			}
			break;
			}
		}
		return rst;
	}
	
	/**
	 * Steps 4 and 5 draw the party only while a slot is marked (m_nPrvCur at least 0). A
	 * single-target skill pulses only the cursor member, and a party skill pulses everyone at full
	 * state brightness.
	 */
	private static void renderSkill(){
		switch(m_nStep){
		case 0:
		case 1:
		case 2:
		case 3:
			renderSkillList(m_nCur,m_nPrvCur);
			break;
		case 4:
		case 5:
			if(m_nPrvCur>=0){
				if(CSkill.m_nTarget[CData.m_nList[m_nPrvCur][0]]==0){
					for(int i=0;i<m_nParty;i++){
						CGLU.draw(CGLU.TEX_SCHR, s_chrposx[m_nParty-1][i]-144,28, 512, 512,(CData.m_nParty[i]%4)*512,(CData.m_nParty[i]/4)*512, m_nCur==i?m_fSelAlpha:0.5f);
					}
					for(int i=0;i<m_nParty;i++){
						renderState(i,255,m_nCur==i?1:0);
					}
				}else{
					for(int i=0;i<m_nParty;i++){
						CGLU.draw(CGLU.TEX_SCHR, s_chrposx[m_nParty-1][i]-144,28, 512, 512,(CData.m_nParty[i]%4)*512,(CData.m_nParty[i]/4)*512, m_fSelAlpha);
					}
					for(int i=0;i<m_nParty;i++){
						renderState(i,255,1);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Equipment screen: step 1 picks one of the member's three slots, 2 slides in that slot's item
	 * list, 3 browses it with a live stat preview, and 4 waits before going back to slot choice.
	 * Confirming an item equips it, takes one from stock, puts the old piece back in stock and
	 * recomputes the member's stats through CData.setParam.
	 */
	private int[] procEquip(int fTime,int []pad){
		int rst[]={-1,-1,-1};
		switch(m_nStep){
		case 0:
			m_nCur=0;
			m_fTime=0;
			m_nStep++;
		case 1:
			if((pad[1]&CConst.PAD_UP)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur--;
				if(m_nCur<0){
					m_nCur=2;
				}
			}else if((pad[1]&CConst.PAD_DN)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur++;
				if(m_nCur>2){
					m_nCur=0;
				}
			}else if((pad[1]&CConst.PAD_B0)!=0){
				rst[2]=CConst.SE_ENTER;
				m_nEquip=m_nCur;
				m_nCur=0;
				m_nPage=0;
				m_nExpType=eExp_item;
				// The list is built with 24 plus the slot as its second argument. The first row's
				// preview is computed at once so renderItemList has values to show.
				CData.setList(CConst.LIST_ITEM,24+m_nEquip,m_nPage);
				int n=CData.m_nList[m_nCur][0];
				m_nExpNo=n;
				setEquipState(m_nUser,n);
				m_fTime=0;
				m_nStep++;
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				m_nExpType=eExp_chr;
				m_nExpNo=0;
				m_nCur=m_nPos;
				m_nPhase=ePhase_choice_user;
			}
			break;
		case 2:
			m_fTime+=fTime;
			if(m_fTime>=MOVE_TIME){
				m_fTime=MOVE_TIME;
				m_nStep++;
			}
			break;
		case 3:
			if((pad[1]&CConst.PAD_UP)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur--;
				if(m_nCur<0){
					m_nCur=9;
				}
				int n=CData.m_nList[m_nCur][0];
				m_nExpNo=n;
				setEquipState(m_nUser,n);
			}else if((pad[1]&CConst.PAD_DN)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur++;
				if(m_nCur>9){
					m_nCur=0;
				}
				int n=CData.m_nList[m_nCur][0];
				m_nExpNo=n;
				setEquipState(m_nUser,n);
			}else if((pad[1]&CConst.PAD_LF)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nPage--;
				m_nPage&=7;
				CData.setList(CConst.LIST_ITEM,24+m_nEquip,m_nPage);
				int n=CData.m_nList[m_nCur][0];
				m_nExpNo=n;
				setEquipState(m_nUser,n);
			}else if((pad[1]&CConst.PAD_RI)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nPage++;
				m_nPage&=7;
				CData.setList(CConst.LIST_ITEM,24+m_nEquip,m_nPage);
				int n=CData.m_nList[m_nCur][0];
				m_nExpNo=n;
				setEquipState(m_nUser,n);
			}else if((pad[1]&CConst.PAD_B0)!=0){
				int n=CData.m_nList[m_nCur][0];
				if(n!=255){
					rst[2]=CConst.SE_ENTER;
					int t1=CData.m_nEquip[m_nUser][m_nEquip];
					CData.m_nEquip[m_nUser][m_nEquip]=n;
					CData.outItem(n,1);
					CData.inItem(t1,1);
					CData.setList(CConst.LIST_ITEM,24+m_nEquip,m_nPage);
					// The slot cursor goes back to the slot just changed.
					m_nCur=m_nEquip;
					CData.setParam(m_nUser,false);
					m_nStep=4;
				}else{
					rst[2]=CConst.SE_CANCEL;
				}
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				m_nCur=m_nEquip;
				m_nEquip=-1;
				m_nStep=4;
				m_nExpType=eExp_equip;
				m_nExpNo=0;
			}
			break;
		case 4:
			// m_fTime still holds MOVE_TIME from step 2, because step 3 never changes it, so this
			// wait ends on its first frame.
			m_fTime+=fTime;
			if(m_fTime>=MOVE_TIME){
				m_fTime=MOVE_TIME;
				m_nStep=1;
			}
			break;
		}
		return rst;
	}
	
	// stats the character would have with item no in the current equip slot
	private void setEquipState(int chr, int no){
		// Builds the preview from the base stats in the m_nUe arrays, plus the candidate item in
		// slot m_nEquip, plus the items worn in the other two slots. If no is 255, the preview is
		// just the base stats. For slot 1, for example, it adds no and then the items in slots 0
		// and 2.
		m_nEqAp=CData.m_nUeAp[chr];
		m_nEqDp=CData.m_nUeDp[chr];
		m_nEqSp=CData.m_nUeSp[chr];
		m_nEqLp=CData.m_nUeLp[chr];
		if(no!=255){
			switch(m_nEquip){
			case 0:
				m_nEqAp+=CItem.m_nAp[no];
				m_nEqDp+=CItem.m_nDp[no];
				m_nEqSp+=CItem.m_nSp[no];
				m_nEqLp+=CItem.m_nLp[no];
				int t=CData.m_nEquip[chr][1];
				m_nEqAp+=CItem.m_nAp[t];
				m_nEqDp+=CItem.m_nDp[t];
				m_nEqSp+=CItem.m_nSp[t];
				m_nEqLp+=CItem.m_nLp[t];
				t=CData.m_nEquip[chr][2];
				m_nEqAp+=CItem.m_nAp[t];
				m_nEqDp+=CItem.m_nDp[t];
				m_nEqSp+=CItem.m_nSp[t];
				m_nEqLp+=CItem.m_nLp[t];
				break;
			case 1:
				m_nEqAp+=CItem.m_nAp[no];
				m_nEqDp+=CItem.m_nDp[no];
				m_nEqSp+=CItem.m_nSp[no];
				m_nEqLp+=CItem.m_nLp[no];
				t=CData.m_nEquip[chr][0];
				m_nEqAp+=CItem.m_nAp[t];
				m_nEqDp+=CItem.m_nDp[t];
				m_nEqSp+=CItem.m_nSp[t];
				m_nEqLp+=CItem.m_nLp[t];
				t=CData.m_nEquip[chr][2];
				m_nEqAp+=CItem.m_nAp[t];
				m_nEqDp+=CItem.m_nDp[t];
				m_nEqSp+=CItem.m_nSp[t];
				m_nEqLp+=CItem.m_nLp[t];
				break;
			case 2:
				m_nEqAp+=CItem.m_nAp[no];
				m_nEqDp+=CItem.m_nDp[no];
				m_nEqSp+=CItem.m_nSp[no];
				m_nEqLp+=CItem.m_nLp[no];
				t=CData.m_nEquip[chr][0];
				m_nEqAp+=CItem.m_nAp[t];
				m_nEqDp+=CItem.m_nDp[t];
				m_nEqSp+=CItem.m_nSp[t];
				m_nEqLp+=CItem.m_nLp[t];
				t=CData.m_nEquip[chr][1];
				m_nEqAp+=CItem.m_nAp[t];
				m_nEqDp+=CItem.m_nDp[t];
				m_nEqSp+=CItem.m_nSp[t];
				m_nEqLp+=CItem.m_nLp[t];
				break;
			}
		}
	}
	
	/**
	 * During slot choice the chosen member is drawn at full alpha and given sel 1, so only that
	 * member's slot outline at row m_nCur appears.
	 */
	private static void renderEquip(){
		switch(m_nStep){
		case 0:
		case 1:
			for(int i=0;i<m_nParty;i++){
				CGLU.draw(CGLU.TEX_SCHR, s_chrposx[m_nParty-1][i]-144,28, 512, 512,(CData.m_nParty[i]%4)*512,(CData.m_nParty[i]/4)*512, i==m_nPos?1.0f:0.5f);
			}
			for(int i=0;i<m_nParty;i++){
				renderState(i,m_nCur,i==m_nPos?1:0);
			}
			break;
		case 2:
		case 3:
		case 4:
			renderItemList(m_nCur,true);
			break;
		}
	}
	
	/**
	 * Quest list: steps 0 and 1 build page m_nPage and slide in, 2 browses 10 rows, and 3 slides
	 * out and returns to the menu with the step reset to 0. Left and right only play the select
	 * sound.
	 */
	private int[] procQuest(int fTime,int []pad){
		int rst[]={-1,-1,-1};
		switch(m_nStep){
		case 0:
			m_nExpType=eExp_quest;
			CData.setList(CConst.LIST_QUEST,0,m_nPage);
			m_nExpNo=CData.m_nList[m_nCur][0];
			m_fTime=0;
			m_nStep++;
		case 1:
			m_fTime+=fTime;
			if(m_fTime>=MOVE_TIME){
				m_fTime=MOVE_TIME;
				m_nStep++;
			}			
			break;
		case 2:
			if((pad[1]&CConst.PAD_UP)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur--;
				if(m_nCur<0){
					m_nCur=9;
				}
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_DN)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur++;
				if(m_nCur>9){
					m_nCur=0;
				}
				m_nExpNo=CData.m_nList[m_nCur][0];
			}else if((pad[1]&CConst.PAD_LF)!=0){
				rst[2]=CConst.SE_SELECT;
			}else if((pad[1]&CConst.PAD_RI)!=0){
				rst[2]=CConst.SE_SELECT;
			}else if((pad[1]&CConst.PAD_B0)!=0){
				// confirm has no effect here
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				m_fTime=0;
				m_nStep++;
			}
			break;
		case 3:
			m_fTime+=fTime;
			if(m_fTime>=MOVE_TIME){
				m_nExpType=eExp_none;
				m_nExpNo=0;
				m_fTime=0;
				m_nStep=0;
				m_nPhase=ePhase_choice;
			}
			break;
		}
		return rst;
	}
		
	private static void renderQuest(){
		switch(m_nStep){
		case 0:
		case 1:
		case 2:
		case 3:
			renderQuestList(m_nCur);
			break;
		}
	}
	
	/**
	 * Same shape as the quest screen over 9 rows (0 to 8), except that its timers wait for m_fTime
	 * to go strictly past MOVE_TIME.
	 */
	private int[] procSystem(int fTime,int []pad){
		int rst[]={-1,-1,-1};
		switch(m_nStep){
		case 0:
			m_nCur=0;
			m_fTime=0;
			m_nStep++;
		case 1:
			m_fTime+=fTime;
			if(m_fTime>MOVE_TIME){
				m_fTime=MOVE_TIME;
				m_nStep++;
			}
			break;
		case 2:
			if((pad[1]&CConst.PAD_UP)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur--;
				if(m_nCur<0){
					m_nCur=8;
				}
			}else if((pad[1]&CConst.PAD_DN)!=0){
				rst[2]=CConst.SE_SELECT;
				m_nCur++;
				if(m_nCur>8){
					m_nCur=0;
				}
			}else if((pad[1]&CConst.PAD_LF)!=0){
				rst[2]=CConst.SE_SELECT;
			}else if((pad[1]&CConst.PAD_RI)!=0){
				rst[2]=CConst.SE_SELECT;
			}else if((pad[1]&CConst.PAD_B0)!=0){
				// confirm has no effect here
			}else if((pad[1]&CConst.PAD_B1)!=0){
				rst[2]=CConst.SE_CANCEL;
				m_fTime=0;
				m_nStep++;
			}
			break;
		case 3:
			m_fTime+=fTime;
			if(m_fTime>MOVE_TIME){
				m_nExpType=eExp_none;
				m_nExpNo=0;
				m_fTime=0;
				m_nStep=0;
				m_nPhase=ePhase_choice;
			}
			break;
		}
		return rst;
	}
	
	private static void renderSystem(){
		
	}
	
	// moves the cursor to the next occupied party slot, wrapping around
	private void setCharCur(int n){
		// The call sites pass only +1 or -1. The cursor wraps over slots 0 to 2 and skips up to
		// two slots holding 255. With party {5,255,255} at slot 0, moving right goes to 1, on to
		// 2, then wraps to 0.
		m_nCur+=n;
		if(n<0){
			if(m_nCur<0){
				m_nCur=2;
			}
			if(CData.m_nParty[m_nCur]==255){
				m_nCur--;
				if(m_nCur<0){
					m_nCur=2;
				}
				if(CData.m_nParty[m_nCur]==255){
					m_nCur--;
					if(m_nCur<0){
						m_nCur=2;
					}
				}

			}
		}else{
			if(m_nCur>2){
				m_nCur=0;
			}
			if(CData.m_nParty[m_nCur]==255){
				m_nCur++;
				if(m_nCur>2){
					m_nCur=0;
				}
				if(CData.m_nParty[m_nCur]==255){
					m_nCur++;
					if(m_nCur>2){
						m_nCur=0;
					}
				}
			}

		}
	}
	
	public static void render3d(GL10 gl){
		if(!m_bReady){
			return;
		}
	}
	
	/**
	 * Column x positions indexed by party size minus one, then by slot: one member at 448, two at
	 * 336 and 560, three at 192, 416 and 640.
	 */
	private static final int[][] s_chrposx={
		{448,0,0},{336,560,0},{192,416,640},
	};
	
	/**
	 * Draws the frame, the header and gold, the title tile, the view for the phase, the menu
	 * cursor and list, and last the explanation bar. Phases before party choice use title tile 0;
	 * otherwise tile m_nMenu+1 of a four-wide grid of 256 by 88, so menu 3 gives tile 4 at 0
	 * across and 1280 down.
	 */
	public static void render2d(GL10 gl){
		CGLU.draw(CGLU.TEX_FONT, 0, 0, 960, 540, 1024,0,1.0f);
		CGLU.draw(CGLU.TEX_FONT, 0, 0, 960, 32, 0,264,1.0f);
		CGLU.sysmes(1,592,2);
		CGLU.num(CData.m_nGold,832,2,0,1,1.0f);
		if(m_nPhase<ePhase_choice_user){
			CGLU.draw(CGLU.TEX_FONT,8, 8, 256, 88, 0, 1192,1.0f);
		}else{
			CGLU.draw(CGLU.TEX_FONT,8, 8, 256, 88, (m_nMenu+1)%4*256+0, 1192+(m_nMenu+1)/4*88,1.0f);
		}
		switch(m_nPhase){
		case 0:
		case 1:
		case 2:
			// Each portrait cell comes from a four-column sheet of 512 squares; character 5 gives
			// 512 across and 512 down.
			for(int i=0;i<m_nParty;i++){
				CGLU.draw(CGLU.TEX_SCHR, s_chrposx[m_nParty-1][i]-144,28, 512, 512,(CData.m_nParty[i]%4)*512,(CData.m_nParty[i]/4)*512, 1.0f);
			}
			for(int i=0;i<m_nParty;i++){
				renderState(i,255,1);
			}
			break;
		case 3:
			for(int i=0;i<m_nParty;i++){
				CGLU.draw(CGLU.TEX_SCHR, s_chrposx[m_nParty-1][i]-144,28, 512, 512,(CData.m_nParty[i]%4)*512,(CData.m_nParty[i]/4)*512, m_nCur==i?m_fSelAlpha:0.5f);
			}
			for(int i=0;i<m_nParty;i++){
				renderState(i,255,m_nCur==i?1:0);
			}
			break;
		case ePhase_item:
			renderItem();
			break;
		case ePhase_skill:
			renderSkill();
			break;
		case ePhase_equip:
			renderEquip();
			break;
		case ePhase_quest:
			renderQuest();
			break;
		case ePhase_system:
			renderSystem();
			break;
		}
		// The menu cursor follows m_nMenu in rows 48 apart from y 88, so row 2 sits at 184.
		CGLU.cur(96,88+48*m_nMenu,160,48);
		CGLU.draw(CGLU.TEX_FONT,96, 88, 160, 240, 216, 952,1.0f);
		renderExplain(m_nExpType,m_nExpNo);
	}
	
	/**
	 * Draws party slot n in its s_chrposx column: name, panel, level, experience, HP and MP with
	 * their maxima, four stats in a column 96 further right, and equipped item names in rows 24
	 * apart from 436. sel 0 dims the panel and numbers. eq outlines that equipment row only when
	 * it is below 3 and the slot is selected, so 255 draws no outline.
	 */
	private static void renderState(int n, int eq, int sel){
		int chr=CData.m_nParty[n];
		if(chr!=255){
			int pt=m_nParty-1;
			CGLU.name(chr,s_chrposx[pt][n]+52,32);
			CGLU.draw(CGLU.TEX_FONT, s_chrposx[pt][n]+4, 308, 216, 200, 0, 952,sel==0?0.4f:0.8f);
			CGLU.num(CData.m_nLv[chr],s_chrposx[pt][n]+64,308,0,2,sel==0?0.5f:1.0f);
			CGLU.num(CData.m_nExp[chr],s_chrposx[pt][n]+164,324,0,0,sel==0?0.5f:1.0f);
			CGLU.num(CData.m_nHp[chr],s_chrposx[pt][n]+100,340,0,1,sel==0?0.5f:1.0f);
			CGLU.num(CData.m_nMHp[chr],s_chrposx[pt][n]+100,364,0,1,sel==0?0.5f:1.0f);
			CGLU.num(CData.m_nMp[chr],s_chrposx[pt][n]+100,388,0,1,sel==0?0.5f:1.0f);
			CGLU.num(CData.m_nMMp[chr],s_chrposx[pt][n]+100,412,0,1,sel==0?0.5f:1.0f);
			int k=s_chrposx[pt][n]+196;
			CGLU.num(CData.m_nAp[chr],k,340,0,1,sel==0?0.5f:1.0f);
			CGLU.num(CData.m_nDp[chr],k,364,0,1,sel==0?0.5f:1.0f);
			CGLU.num(CData.m_nSp[chr],k,388,0,1,sel==0?0.5f:1.0f);
			CGLU.num(CData.m_nLp[chr],k,412,0,1,sel==0?0.5f:1.0f);
			for(int i=0;i<3;i++){
				k=CData.m_nEquip[chr][i];
				if(k!=255){
					if(eq<3&&i==eq&&sel>0){
						CGLU.cur(s_chrposx[pt][n],i*24+436, 216, 24);
					}
					CGLU.iname(k,s_chrposx[pt][n]+28,i*24+436);
				}
			}
		}
	}
	
	/**
	 * Draws the 10 rows of CData.m_nList with icon, name and count, a row cursor when cur is at
	 * least 0, and a page label of m_nPage+1 out of 8. With eq set it adds the member's current
	 * stats and, for a filled row, the setEquipState preview with a marker beside each stat that
	 * differs.
	 */
	private static void renderItemList(int cur, boolean eq){
		int bx=304,by=80;
		CGLU.draw(CGLU.TEX_FONT,bx, by, 384,384, 1024,540, 0.9f);
		if(cur>=0){
			CGLU.cur(336,cur*32+112,320,32);
		}
		CGLU.icon(56,256,256,1.0f);
		CGLU.icon(57,704,256,1.0f);
		CGLU.num(m_nPage+1,432,470,0,2, 1.0f);
		CGLU.icon(58,480,470,1.0f);
		CGLU.num(8,528,470,0,2, 1.0f);
		for(int i=0;i<10;i++){
			int n=CData.m_nList[i][0];
			if(n!=255){
				CGLU.icon(CItem.m_nIcon[n],336,i*32+112);
				CGLU.iname(n,368,i*32+112);
				CGLU.num(CData.m_nItem[n],632,i*32+112,0,1,1.0f);
			}
		}
		
		if(eq){
			CGLU.draw(CGLU.TEX_FONT,704,by,96,96,1024,540,1.0f);
			CGLU.draw(CGLU.TEX_FONT,832,by,72,96,1024,540,1.0f);
			CGLU.icon(57,800,112,1.0f);
			CGLU.draw(CGLU.TEX_FONT,704,by,24,96,120,984,1.0f);
			CGLU.num(CData.m_nAp[m_nUser],776,by,0,1,1.0f);
			CGLU.num(CData.m_nDp[m_nUser],776,80+24,0,1,1.0f);
			CGLU.num(CData.m_nSp[m_nUser],776,80+48,0,1,1.0f);
			CGLU.num(CData.m_nLp[m_nUser],776,80+72,0,1,1.0f);
			if(CData.m_nList[cur][0]!=255){
				CGLU.num(m_nEqAp,880,by,0,1,1.0f);
				CGLU.num(m_nEqDp,880,80+24,0,1,1.0f);
				CGLU.num(m_nEqSp,880,80+48,0,1,1.0f);
				CGLU.num(m_nEqLp,880,80+72,0,1,1.0f);
				
				// up/down arrows comparing current and preview stats
				if(CData.m_nAp[m_nUser]<m_nEqAp){
					CGLU.draw(CGLU.TEX_FONT,904,by,24,24,704,136,32,32,1.0f);
				}else if(CData.m_nAp[m_nUser]>m_nEqAp){
					CGLU.draw(CGLU.TEX_FONT,904,by,24,24,736,136,32,32,1.0f);
				}
				if(CData.m_nDp[m_nUser]<m_nEqDp){
					CGLU.draw(CGLU.TEX_FONT,904,80+24,24,24,704,136,32,32,1.0f);
				}else if(CData.m_nDp[m_nUser]>m_nEqDp){
					CGLU.draw(CGLU.TEX_FONT,904,80+24,24,24,736,136,32,32,1.0f);
				}
				if(CData.m_nSp[m_nUser]<m_nEqSp){
					CGLU.draw(CGLU.TEX_FONT,904,80+48,24,24,704,136,32,32,1.0f);
				}else if(CData.m_nSp[m_nUser]>m_nEqSp){
					CGLU.draw(CGLU.TEX_FONT,904,80+48,24,24,736,136,32,32,1.0f);
				}
				if(CData.m_nLp[m_nUser]<m_nEqLp){
					CGLU.draw(CGLU.TEX_FONT,904,80+72,24,24,704,136,32,32,1.0f);
				}else if(CData.m_nLp[m_nUser]>m_nEqLp){
					CGLU.draw(CGLU.TEX_FONT,904,80+72,24,24,736,136,32,32,1.0f);
				}
			}
		}
	}
	
	/**
	 * Draws the marked slot's cursor (sel) and the moving cursor (cur), each skipped at -1, then
	 * each filled row with icon, name and MP cost.
	 */
	private static void renderSkillList(int cur, int sel){
		int bx=336,by=80;
		CGLU.draw(CGLU.TEX_FONT,bx, by, 384,384, 1024,540, 0.9f);
		if(sel>=0){
			CGLU.cur(368,sel*32+112,320,32);
		}
		if(cur>=0){
			CGLU.cur(368,cur*32+112,320,32);
		}
		for(int i=0;i<10;i++){
			int n=CData.m_nList[i][0];
			if(n!=255){
				CGLU.icon(CSkill.m_nIcon[n],368,i*32+112);
				CGLU.sname(n,400,i*32+112);
				CGLU.num(CSkill.m_nCMp[n],664,i*32+112,0,1,1.0f);
			}
		}
	}
	
	/**
	 * Rows depend on the state in CData.m_nQuest: 3 adds icon 59 and the quest name, 2 shows the
	 * name, and 1 shows entry 0 of the name table; other states leave the row blank. The page
	 * label always shows a total of 1.
	 */
	private static void renderQuestList(int cur){
		int bx=336,by=80;
		CGLU.draw(CGLU.TEX_FONT,bx, by, 384,384, 1024,540, 0.9f);
		if(cur>=0){
			CGLU.cur(368,cur*32+112,320,32);
		}
		for(int i=0;i<10;i++){
			int n=CData.m_nList[i][0];
			if(n!=255){
				if(CData.m_nQuest[n]==3){
					CGLU.icon(59,368,i*32+112);
				}
				switch(CData.m_nQuest[n]){
				case 1:
					CGLU.qname(0,400,i*32+112);
					break;
				case 2:
				case 3:
					CGLU.qname(n,400,i*32+112);
					break;
				}
			}
		}
		CGLU.icon(56,288,256,1.0f);
		CGLU.icon(57,736,256,1.0f);
		CGLU.num(m_nPage+1,464,470,0,2, 1.0f);
		CGLU.icon(58,512,470,1.0f);
		CGLU.num(1,560,470,0,2, 1.0f);
	}
	
	private static void makeSystemList(int cur){
	}
	
	/**
	 * Draws the bottom bar, with an icon whenever type is not eExp_none. Item and skill texts are
	 * skipped for no 255 (an empty row), while member choice and equipment show the fixed system
	 * messages 8 and 9.
	 */
	private static void renderExplain(int type,int no){
		int bx=192,by=508;
		CGLU.draw(CGLU.TEX_FONT,0,by,960,32,0,264,1.0f);
		if(type>0){
			CGLU.icon(60,bx,by);
		}
		switch(type){
		case eExp_item:
			if(no<255){
				CGLU.iexp(no,192+32,488+24);
			}
			break;
		case eExp_skill:
			if(no<255){
				CGLU.sexp(no,192+32,488+24);
			}
			break;
		case eExp_quest:
			CGLU.qexp(no,192+32,488+24);
			break;
		case eExp_chr:
			CGLU.sysmes(8,192+32,488+24);
			break;
		case eExp_equip:
			CGLU.sysmes(9,192+32,488+24);
			break;
		}
	}
	

}
