/*
 * Plays the town and field maps from a new game: walking and blocking, the minimap record, the
 * elder's yes/no that heals, the chest, the sage's skill, the shop, the exits between the two
 * maps, and random battles with the wanted ogre. Before each test the save file is deleted and
 * Host plays up to the leader standing on map 0; after each test the host is destroyed.
 */
package com.valdeza.Rpn00;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	private Host host;

	@Before
	public void newGame() throws Exception {
		Host.SAVE.delete();
		host = Host.start();
		host.newGame();
	}

	@After
	public void end() throws Exception {
		host.destroy();
	}

	/** A on whatever the leader faces, then A on every message until the map stands again. */
	private void talk() throws Exception {
		host.tap("A");
		readMessages();
	}

	/**
	 * Up to 200 steps of 50 ms. It stops at phase 1 (standing) or 14 (yes/no), so the caller
	 * chooses the answer, and taps A at phase 11.
	 */
	private void readMessages() throws Exception {
		for (int i = 0; i < 200 && Rpn00Thread.m_nMode == 3; i++) {
			host.frames(50);
			int phase = Host.mapPhase();
			if (phase == 1 || phase == 14) return;
			if (phase == 11) host.tap("A");
		}
	}

	/**
	 * True if any of the member's skill slots holds the skill.
	 */
	private static boolean knows(int member, int skill) {
		for (int s : CData.m_nSkill[member]) if (s == skill) return true;
		return false;
	}

	@Test
	public void walkingMovesATileAndStopsAtNpcsAndWalls() throws Exception {
		// The leader starts at tile (10, 6): right 1 gives (11, 6), and the way up from x 10 ends
		// at row 4 below the elder.
		assertEquals(1, CData.m_nState);
		host.walk("RIGHT", 1);
		assertArrayEquals(new int[] {11, 6}, Host.leaderTile());
		host.walk("LEFT", 1);
		host.walk("UP", 5);
		assertArrayEquals("the elder blocks", new int[] {10, 4}, Host.leaderTile());
		host.walk("LEFT", 1);
		host.walk("UP", 5);
		assertArrayEquals("the wall blocks", new int[] {9, 1}, Host.leaderTile());
		// The minimap is indexed row * 16 + column: column 0 of row 1 reads 0 and column 1 of row
		// 2 reads 1 after this walk.
		assertEquals(0, CData.m_nMiniMap[0][1 * 16 + 0]);
		assertEquals(1, CData.m_nMiniMap[0][2 * 16 + 1]);
	}

	@Test
	public void theElderAsksAndHealsOnYesOnly() throws Exception {
		// HP 1; the elder's talk reaches the yes/no prompt and sets quest 6 to 1.
		CData.m_nHp[0] = 1;
		host.walk("UP", 5);
		talk();
		assertEquals(14, Host.mapPhase());
		assertEquals(1, CData.m_nQuest[6]);
		// DOWN picks the second answer, which leaves HP at 1. Talking again and answering on the
		// first choice heals to full.
		host.tap("DOWN");
		talk();
		assertEquals(1, CData.m_nHp[0]);
		talk();
		host.tap("A");
		readMessages();
		assertEquals(CData.m_nMHp[0], CData.m_nHp[0]);
	}

	@Test
	public void theChestGivesOnceThenIsEmpty() throws Exception {
		// Left 6 and down 3 face the chest: it gives two of item 1, raises gold to 300 and sets
		// switch 2. A second A shows a message and changes none of them.
		host.walk("LEFT", 6);
		host.walk("DOWN", 3);
		talk();
		assertEquals(2, CData.m_nItem[1]);
		assertEquals(300, CData.m_nGold);
		assertEquals(1, CData.m_nSw[2]);
		host.tap("DOWN");
		host.tap("A");
		assertTrue("the second visit shows a message", host.waitMapPhase(11, 5000));
		readMessages();
		assertEquals(2, CData.m_nItem[1]);
		assertEquals(300, CData.m_nGold);
		assertEquals(1, CData.m_nSw[2]);
	}

	@Test
	public void theSageTeachesFromLevelTwo() throws Exception {
		host.walk("UP", 2);
		host.walk("LEFT", 6);
		host.walk("UP", 2);
		talk();
		// At level 1 the sage teaches nothing; at level 2 skill 6 is learned.
		assertFalse(knows(0, 6));
		CData.m_nLv[0] = 2;
		talk();
		assertTrue(knows(0, 6));
	}

	@Test
	public void theShopOpensAndItsMessageFollowsAfter() throws Exception {
		host.walk("UP", 2);
		host.walk("RIGHT", 5);
		host.walk("UP", 2);
		talk();
		assertTrue(host.waitMode(8, 5000));
		// Entry 7 of the shop list is item 9. B closes the shop, the map then shows the rest of
		// the message, and the event number is 0 once it ends.
		assertEquals(9, CData.m_nShop[7]);
		host.frames(600);
		host.tap("B");
		assertTrue(host.waitMode(3, 5000));
		assertTrue(host.waitMapPhase(11, 5000));
		host.tap("A");
		assertTrue(host.waitMapPhase(1, 5000));
		assertEquals(0, CData.m_nEvtNo);
	}

	@Test
	public void theExitsJoinTheTownAndTheField() throws Exception {
		// The east exit leads to map 1 at tile (1, 8); one step left leads back to map 0 at (18,
		// 6) and sets switch 1.
		host.walk("RIGHT", 10);
		assertTrue(host.waitMapPhase(1, 5000));
		assertEquals(1, CData.m_nMap);
		assertArrayEquals(new int[] {1, 8}, Host.leaderTile());
		host.walk("LEFT", 1);
		assertTrue(host.waitMapPhase(1, 5000));
		assertEquals(0, CData.m_nMap);
		assertArrayEquals(new int[] {18, 6}, Host.leaderTile());
		assertEquals(1, CData.m_nSw[1]);
	}

	@Test
	public void walkingTheFieldMeetsEnemiesAndTheWantedOgreOnYes() throws Exception {
		host.walk("RIGHT", 10);
		assertTrue(host.waitMapPhase(1, 5000));
		// The Mage's charm wards off encounters, but the Mage has left the party.
		CItem.m_nType[CData.m_nEquip[1][2]] = 27;
		// Member 2 takes party slot 1 and slot 2 is emptied (255), so the Mage is out of the
		// party.
		CData.m_nParty[1] = 2;
		CData.m_nParty[2] = 255;
		CData.m_fEncount = 0.05f;
		host.walk("RIGHT", 3);
		assertTrue(host.waitMode(5, 5000));
		// The battle's enemy pattern is 0 or 1, and after it the leader stands on the same tile of
		// map 1.
		assertTrue(CData.m_nEPNo == 0 || CData.m_nEPNo == 1);
		int[] stood = Host.leaderTile();
		host.autoBattle();
		assertTrue(host.waitMapPhase(1, 5000));
		assertEquals(1, CData.m_nMap);
		assertArrayEquals(stood, Host.leaderTile());

		// Encounters kept off while walking to row 16.5 and then right to the ogre; yes on its
		// prompt opens the battle with pattern 32.
		CData.m_fEncount = 99;
		host.walk("DOWN", 16.5f - Host.leaderPos()[1]);
		host.walk("RIGHT", 30);
		talk();
		assertEquals(14, Host.mapPhase());
		host.tap("A");
		assertTrue(host.waitMode(5, 8000));
		assertEquals(32, CData.m_nEPNo);
	}
}
