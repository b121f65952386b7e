/*
 * Plays the game from the start with Host's keys and frames: the title menu, field battles that
 * are won, lost and fled, a skill's target choice, the field menu's item, skill, equipment and
 * quest pages, the shop, and saving and loading across a restarted activity. Tests write CData and
 * other static fields directly to force a state, such as low HP, gold or the encounter value, and
 * read the result back through the same fields or by reflection. start deletes the save file and
 * starts a Host before each test; end destroys it after.
 */
package com.valdeza.Rpn00;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Title, battle, menu, shop, save and load, each from the start through the real activity. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	private Host host;

	@Before
	public void start() throws Exception {
		Host.SAVE.delete();
		host = Host.start();
	}

	@After
	public void end() throws Exception {
		host.destroy();
	}

	/**
	 * Reads a screen's private cursor index m_nCur by reflection.
	 */
	private static int cur(Class<?> c) throws Exception {
		return Host.field(c, "m_nCur").getInt(null);
	}

	/**
	 * From the town start, ten tiles right reach the east exit; the wait lets the map change
	 * finish before map 1 is checked.
	 */
	private void toField() throws Exception {
		host.newGame();
		host.walk("RIGHT", 10);
		assertTrue(host.waitMapPhase(1, 5000));
		assertEquals(1, CData.m_nMap);
	}

	private void encounter() throws Exception {
		// 0.05 is the value these tests use to meet a battle (mode 5) within three tiles; 99 is
		// used where no battle must come.
		CData.m_fEncount = 0.05f;
		host.walk("RIGHT", 3);
		assertTrue(host.waitMode(5, 5000));
	}

	/** Taps DOWN n times and A at the battle's command choice of the next member. */
	private void command(int downs) throws Exception {
		assertTrue(host.waitBattlePhase(6, 10000));
		for (int i = 0; i < downs; i++) host.tap("DOWN");
		host.tap("A");
	}

	private void menu(int row) throws Exception {
		// B opens the menu (mode 4); the 600 ms waits let the screen open before the cursor moves
		// and after the row is chosen.
		host.tap("B");
		assertTrue(host.waitMode(4, 5000));
		host.frames(600);
		for (int i = 0; i < row; i++) host.tap("DOWN");
		host.tap("A");
		host.frames(600);
	}

	@Test
	public void titleCursorWrapsAndTheThirdRowOpensTheStudioPage() throws Exception {
		assertTrue(host.waitMode(1, 30000));
		host.frames(800);
		host.tap("UP");
		// The title has three rows: UP from row 0 wraps to row 2, and DOWN from row 2 wraps back
		// to row 0.
		assertEquals(2, cur(CTitle.class));
		host.tap("DOWN");
		assertEquals(0, cur(CTitle.class));
		host.tap("UP");
		host.tap("A");
		host.frames(500);
		// Row 2 starts an ACTION_VIEW activity and leaves the game on the title.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(page);
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(1, Rpn00Thread.m_nMode);
		// DOWN twice goes from row 2 to row 0 and then to row 1, whose A leads to mode 2.
		host.tap("DOWN");
		host.tap("DOWN");
		host.tap("A");
		assertTrue(host.waitMode(2, 5000));
	}

	@Test
	public void aWonBattlePaysAndLevelsUpAndTheWantedOgreCompletesItsQuest() throws Exception {
		toField();
		// Fifty exp each, so the won battle's share pushes member 0 past 99 to level 2, where
		// skill 7 lands in slot 1.
		for (int i = 0; i < 3; i++) CData.m_nExp[i] = 50;
		encounter();
		int gold = CData.m_nGold;
		host.autoBattle();
		assertTrue(host.waitMapPhase(1, 5000));
		assertTrue(CData.m_nGold >= gold + 20);
		assertEquals(2, CData.m_nLv[0]);
		assertEquals(7, CData.m_nSkill[0][1]);

		// Quest 6 at 1 is the state the elder's talk sets, and 99 keeps encounters away while the
		// leader walks to row 16.5 and then right to the ogre. A reads the message, A leaves the
		// yes/no prompt on its first choice, and the won battle must move quest 6 to 3.
		CData.m_nQuest[6] = 1;
		CData.m_fEncount = 99;
		host.walk("DOWN", 16.5f - Host.leaderPos()[1]);
		host.walk("RIGHT", 30);
		host.tap("A");
		assertTrue(host.waitMapPhase(11, 5000));
		host.tap("A");
		assertTrue(host.waitMapPhase(14, 5000));
		host.tap("A");
		assertTrue(host.waitMode(5, 8000));
		host.autoBattle();
		assertTrue(host.waitMode(3, 5000));
		assertEquals(3, CData.m_nQuest[6]);
	}

	@Test
	public void aLostRandomBattleGoesToTheTitle() throws Exception {
		toField();
		for (int i = 0; i < 3; i++) CData.m_nHp[i] = 1;
		encounter();
		long end = System.currentTimeMillis() + 30000;
		while (Host.battlePhase() != 26 && System.currentTimeMillis() < end) {
			// Row 3 is picked at each command choice until defeat (phase 26); A on that screen
			// leads back to the title.
			if (Host.battlePhase() == 6) command(3);
			else host.frames(16);
		}
		assertTrue(host.waitBattlePhase(26, 1000));
		host.tap("A");
		assertTrue(host.waitMode(1, 5000));
	}

	@Test
	public void escapeEndsTheBattle() throws Exception {
		toField();
		encounter();
		// Row 4 for each of the three members, for up to six rounds because an escape may fail;
		// each round waits for phase 24 (escaped) or the next command choice (phase 6).
		for (int round = 0; round < 6 && Host.battlePhase() != 24; round++) {
			for (int i = 0; i < 3; i++) command(4);
			long end = System.currentTimeMillis() + 20000;
			while (Host.battlePhase() != 24 && Host.battlePhase() != 6 && System.currentTimeMillis() < end)
				host.frames(16);
		}
		assertTrue(host.waitBattlePhase(24, 1000));
		host.tap("A");
		assertTrue(host.waitMapPhase(1, 5000));
	}

	@Test
	public void aReviveSkillsCursorStopsOnAFallenMember() throws Exception {
		toField();
		// Gives skill 2 type 2 before the battle; once the command choice opens, member 1's STAT
		// is set to 1, and DOWN then A opens the skill phases 8 and 9.
		CSkill.m_nType[2] = 2;
		encounter();
		assertTrue(host.waitBattlePhase(6, 10000));
		int[][] prm = (int[][]) Host.field(CBattle.class, "m_nPrm").get(null);
		prm[1][Host.field(CBattle.class, "STAT").getInt(null)] = 1;
		host.tap("DOWN");
		host.tap("A");
		assertTrue(host.waitBattlePhase(8, 5000));
		host.tap("A");
		assertTrue(host.waitBattlePhase(9, 5000));
		// The target cursor starts at member 0, and DOWN moves it to member 1, the fallen one.
		assertEquals(0, cur(CBattle.class));
		host.tap("DOWN");
		assertEquals(1, cur(CBattle.class));
	}

	@Test
	public void menuItemsHealAHurtMemberAndRefuseAFullOne() throws Exception {
		host.newGame();
		// Two of item 1 and member 0 hurt to 10 HP; menu row 0 is the item page.
		CData.m_nItem[1] = 2;
		CData.m_nHp[0] = 10;
		menu(0);
		host.tap("A");
		host.frames(600);
		host.tap("A");
		// The item raised member 0 from 10 to 40 HP and used one of the two.
		assertEquals(40, CData.m_nHp[0]);
		assertEquals(1, CData.m_nItem[1]);
		// RIGHT moves to another target, and A there is refused: the count stays at 1.
		host.tap("RIGHT");
		host.tap("A");
		assertEquals(1, CData.m_nItem[1]);
		// Three B presses back out of the item page and the menu to the standing map.
		host.tap("B");
		host.frames(600);
		host.tap("B");
		host.frames(600);
		host.tap("B");
		assertTrue(host.waitMapPhase(1, 5000));
		assertEquals(3, Rpn00Thread.m_nMode);
	}

	@Test
	public void menuSkillsHealWithMpAndSwapSlots() throws Exception {
		host.newGame();
		CData.m_nHp[0] = 10;
		// Menu row 1 is the skill page; the healing skill raises HP from 10 to 40 and costs 4 MP.
		menu(1);
		host.tap("A");
		host.frames(600);
		host.tap("A");
		host.tap("A");
		host.frames(600);
		host.tap("A");
		assertEquals(40, CData.m_nHp[0]);
		assertEquals(CData.m_nMMp[0] - 4, CData.m_nMp[0]);
		host.tap("B");
		host.frames(600);
		// A, DOWN, A swaps skill slots 0 and 1: slot 0 ends empty (255) and slot 1 holds skill 2,
		// so the healing skill began in slot 0 with slot 1 empty.
		host.tap("A");
		host.tap("DOWN");
		host.tap("A");
		assertEquals(255, CData.m_nSkill[0][0]);
		assertEquals(2, CData.m_nSkill[0][1]);
	}

	@Test
	public void menuEquipmentSwapsWithTheInventoryAndRecomputesStats() throws Exception {
		host.newGame();
		CData.m_nItem[6] = 1;
		int ap = CData.m_nAp[0];
		// Menu row 2 is the equipment page; item 6 goes into member 0's slot 0 and item 5 comes
		// back to the inventory.
		menu(2);
		host.tap("A");
		host.frames(300);
		host.tap("A");
		host.frames(600);
		host.tap("A");
		assertEquals(6, CData.m_nEquip[0][0]);
		assertEquals(0, CData.m_nItem[6]);
		assertEquals(1, CData.m_nItem[5]);
		// The test expects AP to lose 6 and gain 3 across the swap, and LP to come out as UeLp
		// plus 4.
		assertEquals(ap - 6 + 3, CData.m_nAp[0]);
		assertEquals(CData.m_nUeLp[0] + 4, CData.m_nLp[0]);
	}

	@Test
	public void menuQuestsListTheQuestsUnderWay() throws Exception {
		host.newGame();
		CData.m_nQuest[6] = 1;
		// Row 3 lists quest 6 in the first row, and 255 in the next row ends the list.
		menu(3);
		assertEquals(6, CData.m_nList[0][0]);
		assertEquals(255, CData.m_nList[1][0]);
	}

	@Test
	public void theShopSellsBuysAndRefuses() throws Exception {
		host.newGame();
		// Up 2, right 5, up 2 faces the shopkeeper; A reads the message, and its A opens the shop
		// (mode 8).
		host.walk("UP", 2);
		host.walk("RIGHT", 5);
		host.walk("UP", 2);
		host.tap("A");
		assertTrue(host.waitMapPhase(11, 5000));
		host.tap("A");
		assertTrue(host.waitMode(8, 5000));
		host.frames(600);
		host.tap("A");
		host.frames(600);
		host.tap("A");
		assertEquals(1, CData.m_nItem[1]);
		// One of item 1 bought: gold goes from 200 to 190.
		assertEquals(190, CData.m_nGold);
		// With 5 gold the purchase is refused, and with 99 in stock it is refused without
		// charging.
		CData.m_nGold = 5;
		host.tap("A");
		assertEquals(1, CData.m_nItem[1]);
		CData.m_nGold = 500;
		CData.m_nItem[1] = 99;
		host.tap("A");
		assertEquals(99, CData.m_nItem[1]);
		assertEquals(500, CData.m_nGold);
		host.tap("B");
		host.frames(600);
		// Selling: one of item 1 brings 5 gold (500 to 505 and 99 to 98); for item 4 the count
		// stays at 1 after DOWN and A.
		CData.m_nItem[4] = 1;
		host.tap("DOWN");
		host.tap("A");
		host.frames(600);
		host.tap("A");
		assertEquals(98, CData.m_nItem[1]);
		assertEquals(505, CData.m_nGold);
		host.tap("DOWN");
		host.tap("A");
		assertEquals(1, CData.m_nItem[4]);
		host.tap("RIGHT");
		// RIGHT pages on, and the new page's first row is empty (255).
		assertEquals(255, CData.m_nList[0][0]);
		host.tap("B");
		host.frames(600);
		host.tap("B");
		assertTrue(host.waitMode(3, 5000));
	}

	@Test
	public void aSavedGameLoadsAfterARestartAndCSavesOnTheMap() throws Exception {
		host.newGame();
		host.walk("RIGHT", 1);
		// Values to survive the save: 777 gold, three of item 2, member 1 at level 4 and switch 2
		// set. Menu row 4 opens mode 2, where A writes the save file and returns to the menu.
		CData.m_nGold = 777;
		CData.m_nItem[2] = 3;
		CData.m_nLv[1] = 4;
		CData.m_nSw[2] = 1;
		menu(4);
		assertTrue(host.waitMode(2, 5000));
		host.frames(300);
		host.tap("A");
		assertTrue(host.waitMode(4, 8000));
		assertTrue(Host.SAVE.length() > 0);
		host.frames(300);
		host.tap("B");
		assertTrue(host.waitMapPhase(1, 5000));
		// 778 is set before C at the map (phase 9 and its A), so the 778 read after the restart
		// comes from this later save.
		CData.m_nGold = 778;
		host.tap("C");
		assertTrue(host.waitMapPhase(9, 2000));
		host.tap("A");
		// Destroys the activity and its thread; a new Host then starts from the save file.
		host.destroy();

		host = Host.start();
		assertTrue(host.waitMode(1, 30000));
		host.frames(800);
		// With a save present, the title's cursor starts on row 1.
		assertEquals(1, cur(CTitle.class));
		host.tap("A");
		assertTrue(host.waitMode(2, 5000));
		host.frames(600);
		host.tap("B");
		assertTrue(host.waitMode(1, 5000));
		host.frames(800);
		host.tap("A");
		assertTrue(host.waitMode(2, 5000));
		host.frames(600);
		// DOWN then A stays in mode 2; UP then A loads and returns to the map at tile x 11, one
		// tile right of the start.
		host.tap("DOWN");
		host.tap("A");
		host.frames(300);
		assertEquals(2, Rpn00Thread.m_nMode);
		host.tap("UP");
		host.tap("A");
		assertTrue(host.waitMode(3, 5000));
		assertEquals(778, CData.m_nGold);
		assertEquals(3, CData.m_nItem[2]);
		assertEquals(4, CData.m_nLv[1]);
		assertEquals(1, CData.m_nSw[2]);
		assertEquals(0, CData.m_nMap);
		assertEquals(11, Host.leaderTile()[0]);
	}
}
