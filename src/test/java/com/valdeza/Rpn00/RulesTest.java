/*
 * Checks CData, CRam, CBattle and CMap rules without the activity: level-ups, item and gold
 * limits, list paging, refusing a changed save file, clearing battle boosts, jumps and steps in
 * event scripts, experience sharing and poison. Before each test loadTables points CUtil at the
 * application's assets, builds the item, skill and enemy tables and runs CData.init, so each test
 * starts from the initial party with 200 gold.
 */
package com.valdeza.Rpn00;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

/** The rules the jobs rest on, on the tables of the assets. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void loadTables() {
		CUtil.m_pAm = RuntimeEnvironment.getApplication().getAssets();
		new CItem().init();
		new CSkill().init();
		new CEnemy().init();
		new CData();
		CData.init();
		CData.m_sPkgName = "com.valdeza.Rpn00";
	}

	@Test
	public void upLvRaisesOneLevelPastNinetyNineExpLearnsAtTheLevelAndStopsAt99() {
		// With 99 exp member 0 stays at level 1 and upLv returns 0; one more point raises level 2
		// and resets exp to 0. The return is expected as 7 + 1, where 7 is the skill placed in
		// slot 1, and max HP becomes DfHp plus twice UpHp.
		assertEquals(0, CData.upLv(0, 99));
		assertEquals(1, CData.m_nLv[0]);
		assertEquals(7 + 1, CData.upLv(0, 1));
		assertEquals(2, CData.m_nLv[0]);
		assertEquals(0, CData.m_nExp[0]);
		assertEquals(7, CData.m_nSkill[0][1]);
		assertEquals(CData.m_nDfHp[0] + 2 * CData.m_nUpHp[0], CData.m_nMHp[0]);
		assertEquals(1, CData.upLv(2, 150));
		// Slot 255 is no member and gives 0; at level 98, 100 exp reach 99, and level 99 stays at
		// 99.
		assertEquals(0, CData.upLv(255, 100));
		CData.m_nLv[1] = 98;
		CData.upLv(1, 100);
		assertEquals(99, CData.m_nLv[1]);
		assertEquals(0, CData.upLv(1, 100));
		assertEquals(99, CData.m_nLv[1]);
	}

	@Test
	public void itemsStopAt99AndZeroAndGoldAtItsCapAndBalance() {
		// Adding 100 fails but fills the stock to 99. Taking 9 leaves 90; taking 100 then fails
		// and empties it.
		assertFalse(CData.inItem(1, 100));
		assertEquals(99, CData.m_nItem[1]);
		assertTrue(CData.outItem(1, 9));
		assertFalse(CData.outItem(1, 100));
		assertEquals(0, CData.m_nItem[1]);
		// 201 gold from 200 fails and keeps 200; 200 succeeds. Adding 10,000,000 fails and caps
		// the gold at 9,999,999.
		assertFalse(CData.outGold(201));
		assertEquals(200, CData.m_nGold);
		assertTrue(CData.outGold(200));
		assertFalse(CData.inGold(10000000));
		assertEquals(9999999, CData.m_nGold);
	}

	@Test
	public void setListPagesByTenAndFiltersByKind() {
		// Items 1 to 12 one each. Page 1 of the whole list starts at item 11, so pages hold ten
		// rows; 12 is the last, and 255 ends the list.
		for (int i = 1; i <= 12; i++) CData.m_nItem[i] = 1;
		CData.setList(0, 255, 1);
		assertEquals(11, CData.m_nList[0][0]);
		assertEquals(12, CData.m_nList[1][0]);
		assertEquals(255, CData.m_nList[2][0]);
		// Filters 24, 254 and 26 each select their own items: 5 and 6; a third row of 3; and 9
		// first.
		CData.setList(0, 24, 0);
		assertEquals(5, CData.m_nList[0][0]);
		assertEquals(6, CData.m_nList[1][0]);
		assertEquals(255, CData.m_nList[2][0]);
		CData.setList(0, 254, 0);
		assertEquals(3, CData.m_nList[2][0]);
		assertEquals(255, CData.m_nList[3][0]);
		CData.setList(0, 26, 0);
		assertEquals(9, CData.m_nList[0][0]);
		// List 3 fills column 1 with the price of the shop's entry 0.
		CData.setList(3, 0, 0);
		assertEquals(CItem.m_nPrice[CData.m_nShop[0]], CData.m_nList[0][1]);
	}

	@Test
	public void ramLoadRefusesAChangedSaveFile() throws Exception {
		new File(Host.PKG_DIR).mkdirs();
		new CRam().init();
		CData.m_nGold = 1234;
		CData.encode();
		// Gold 1234 is encoded, written to slot 1 and read back.
		assertTrue(CRam.saveSlot(1));
		assertTrue(CRam.save());
		assertTrue(CRam.load());
		assertEquals(1, CRam.getLastSlot());
		// Flips the lowest bit of the gold byte in slot 1, which the test places one SLOT_SIZE
		// into the file; loading must then fail and isRam report false.
		try (RandomAccessFile f = new RandomAccessFile(Host.SAVE, "rw")) {
			f.seek(CRam.SLOT_SIZE + CData.D_GOLD);
			int b = f.read();
			f.seek(CRam.SLOT_SIZE + CData.D_GOLD);
			f.write(b ^ 1);
		}
		assertFalse(CRam.load());
		assertFalse(CRam.isRam());
	}

	private static int[][] prm() throws Exception {
		return (int[][])Host.field(CBattle.class, "m_nPrm").get(null);
	}

	private static CBattle battle(int phase) throws Exception {
		// Enemy pattern 0 and a fresh init, then the phase is forced so update starts there.
		CData.m_nEPNo = 0;
		CBattle b = new CBattle();
		b.init();
		Host.field(CBattle.class, "m_nPhase").setInt(null, phase);
		return b;
	}

	@Test
	public void aNewBattleDropsTheLastBattlesBoostsAndPassives() throws Exception {
		battle(2);
		// p is read before the second init, so the check needs init to clear boosts and passives
		// in place, for member row 0 and enemy row 5.
		int[][] p = prm();
		String[] kept = {"PAP", "PDP", "PSP", "PLP", "PSL"};
		for (String k : kept) {
			p[0][Host.field(CBattle.class, k).getInt(null)] = 5;
			p[5][Host.field(CBattle.class, k).getInt(null)] = 5;
		}
		battle(2);
		for (String k : kept) {
			assertEquals(k, 0, p[0][Host.field(CBattle.class, k).getInt(null)]);
			assertEquals(k, 0, p[5][Host.field(CBattle.class, k).getInt(null)]);
		}
	}

	private static void script(byte[] evt, int at, int... b) {
		for (int i = 0; i < b.length; i++) evt[at + i] = (byte)b[i];
	}

	/**
	 * Sets the script offset and calls the private readEvent with 68, the same argument the update
	 * calls below get.
	 */
	private static void run(CMap map, int at) throws Exception {
		Host.field(CMap.class, "m_nEvtOff").setInt(null, at);
		java.lang.reflect.Method m = CMap.class.getDeclaredMethod("readEvent", int.class);
		m.setAccessible(true);
		m.invoke(map, 68);
	}

	@Test
	public void eventJumpsReachTheWholeBufferAndCommandsStepPastTheirArguments() throws Exception {
		CMap map = new CMap();
		byte[] evt = new byte[128 * 256];
		Host.field(CMap.class, "m_nEvtDat").set(null, evt);
		// Still-portrait slots are read back after each script; the character count starts at 0.
		int[] still = (int[])Host.field(CMap.class, "m_nSChr").get(null);
		Host.field(CMap.class, "m_nChrCnt").setInt(null, 0);
		// J to label 5 while variable 0 is below 1, in the second half of the buffer; there a
		// shows party slot 1's portrait in place 0 (33 = 32 + slot).
		script(evt, 20000, 0x60, 'J', 5, 1, 0, 1);
		script(evt, 20100, 'j', 5, 0x60, 'a', 0, 33, 10, 10);
		run(map, 20000);
		assertEquals(CData.m_nParty[1], still[0]);
		// b waits a frame; the next frame goes on with the command after it, not with text.
		script(evt, 20200, 0x60, 'b', 0x60, 'a', 1, 32, 10, 10);
		run(map, 20200);
		// The second call goes on from the offset the b command left behind.
		run(map, (Integer)Host.field(CMap.class, "m_nEvtOff").get(null));
		assertEquals(CData.m_nParty[0], still[1]);
		assertEquals(0, Host.field(CMap.class, "m_nChrCnt").getInt(null));
		// Z hands control on; the script resumes after its argument.
		script(evt, 20300, 0x60, 'Z', 1);
		run(map, 20300);
		// 20300 plus the three bytes 0x60, Z and its argument gives 20303.
		assertEquals(20303, CData.m_nEvtOff);
	}

	@Test
	public void expIsSharedByLevelGapAndCappedAndPoisonTakesATenth() throws Exception {
		CData.m_nLv[0] = 10;
		// Member 0 at level 10. At phase 22 with enemy rows 4 to 7 and member 2 down, one update
		// shares the battle's exp.
		CData.setParam(0, true);
		CBattle b = battle(22);
		int[][] p = prm();
		for (int i = 4; i < 8; i++) p[i][Host.field(CBattle.class, "STAT").getInt(null)] = 1;
		p[2][Host.field(CBattle.class, "STAT").getInt(null)] = 1;
		b.update(68, new int[3]);
		int exp = Host.field(CBattle.class, "EXP").getInt(null);
		// Member 0 gets 50 / 4 * 2 = 24, member 1 is capped at 99 and the fallen member 2 gets 0;
		// level 10 stays.
		assertEquals(50 / 4 * 2, p[0][exp]);
		assertEquals(99, p[1][exp]);
		assertEquals(0, p[2][exp]);
		assertEquals(10, CData.m_nLv[0]);
		assertEquals(99, CData.m_nExp[1]);

		b = battle(2);
		p = prm();
		int stat = Host.field(CBattle.class, "STAT").getInt(null), hp = Host.field(CBattle.class, "HP").getInt(null);
		// STAT 0x10 marks poison; after two updates member 0's HP has lost a tenth of its max (a
		// max of 40 would lose 4), and member 1, not poisoned, keeps its HP.
		p[0][stat] = 0x10;
		int before = p[0][hp];
		b.update(68, new int[3]);
		b.update(100000, new int[3]);
		assertEquals(before - CData.m_nMHp[0] / 10, p[0][hp]);
		assertEquals(CData.m_nHp[1], p[1][hp]);
	}
}
