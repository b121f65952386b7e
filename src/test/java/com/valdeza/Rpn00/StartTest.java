/*
 * Starts the game through Host under Robolectric with no save file and checks where startup ends:
 * with internet it reaches mode 1 and the loaded tables and party values hold the expected
 * entries; without internet it reaches mode 99 with error 1001.
 */
package com.valdeza.Rpn00;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private Host host;

	@Before
	public void clearSave() {
		// Runs before each test so a save left by an earlier run cannot change the values asserted
		// below.
		Host.SAVE.delete();
	}

	@After
	public void end() throws Exception {
		// host stays null if Host.start threw, so there is nothing to destroy.
		if (host != null) host.destroy();
	}

	@Test
	public void startLoadsTheTablesAndReachesTheTitle() throws Exception {
		host = Host.start();
		// Waits up to 30000 ms for mode 1 before any table is read.
		assertTrue(host.waitMode(1, 30000));
		assertEquals("Hero", CData.m_szName[0]);
		assertEquals("Herb", CItem.m_szName[1]);
		assertEquals("Fire", CSkill.m_szName[3]);
		assertEquals("Ogre", CEnemy.m_szName[2]);
		assertEquals("Wanted: Ogre", CQuest.m_szName[6]);
		assertEquals(1, CData.m_nParty[1]);
		assertEquals(200, CData.m_nGold);
		assertTrue(CData.m_bApp);
		assertTrue(CData.m_bSize);
	}

	@Test
	public void withoutInternetTheStartEndsOnTheErrorScreen() throws Exception {
		host = Host.startWithoutInternet();
		assertTrue(host.waitMode(99, 30000));
		assertEquals(1001, CData.m_nErr);
	}
}
