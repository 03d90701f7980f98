/*
 * Drives the pet window, the skill windows and the status windows through keys and taps on the
 * running client, and checks the results in EntityManager and in the cells of the open windows.
 * Each test enters the game with its own account and role, then moves from window to window.
 * Before every next key it waits for the expected window id on top (GameHost.topWindow), because
 * windows open only after the server answers. The private helpers menu, petMenu, learnAtTheMaster,
 * tapOn and cell hold the repeated key sequences and the grid reads.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.Role;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.Npc;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import work.mainzy.Business;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;

/** Pets, skills, the status windows. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class PetsTest extends GameJobTest {
	/**
	 * NPC id of the master of arms, looked up with EntityManager.getNpc once he is on the map.
	 */
	private static final int MASTER = 10030;

	/** The pet window from the menu; the starting pet rests, is renamed and released. */
	@Test
	public void thePetWindowRestsRenamesAndReleasesThePet() {
		host.enterGame("petj", "驯兽");
		// The pet shows up only after the server's entry answers arrive, so it is awaited before
		// it is read. The same object must also be the fighting pet, s_pPet.
		GameHost.waitFor("the pet following", () -> EntityManager.s_pUser.m_showPet != null);
		Pet pet = EntityManager.s_pUser.m_showPet;
		assertEquals(pet, EntityManager.s_pPet);

		// menu(2, 0) opens the third column's first entry, the pet window 146. Cell id 1000 of its
		// control 146005 carries the pet's ID in upID.
		menu(2, 0);
		GameHost.waitFor("the pet window", () -> GameHost.topWindow() == 146);
		CustomScreen w = GameHost.window(146);
		assertEquals(pet.getID(), CustomScreen.getScreenBase(w, 146005, 1000).upID);

		petMenu(0); // 休息
		// Resting clears the fight flag and, as the next assertion checks, the client's fighting
		// pet too.
		GameHost.waitFor("the pet resting", () -> pet.getFightFlag() == 0);
		assertNull(EntityManager.s_pPet);

		petMenu(2); // 改名
		// Center opens the name field for typing, Down moves to the confirm control and Center
		// sends the name. The wait reads the pet anew by ID through EntityManager.getPet.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("小白");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the new name", () -> "小白".equals(EntityManager.getPet(pet.getID()).getName()));

		petMenu(4); // 放生
		// Release must both empty m_eudemonVec and clear the following pet; with only one of them
		// done, the wait does not end.
		GameHost.waitFor("the pet gone", () -> EntityManager.m_eudemonVec.isEmpty()
				&& EntityManager.s_pUser.m_showPet == null);
	}

	/** The skill trees from the menu, then a skill learnt at the master of arms. */
	@Test
	public void theSkillWindowsListTheTreesAndTheMasterTeaches() {
		host.enterGame("skillj", "学武");
		// The new role starts with two skills; learning one at the master raises the count to
		// three at the end.
		GameHost.waitFor("the skills", () -> EntityManager.m_skillLearnLook.size() == 2);

		menu(1, 1);
		// The wait needs grid cell 1 as well as the window, so the trees are filled before Center
		// picks the focused one.
		GameHost.waitFor("the skill trees", () -> GameHost.topWindow() == 35
				&& ((Grid) GameHost.window(35).getCtrl(35001)).getGridObj(1) != null);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("本门武学", () -> GameHost.topWindow() == 36
				&& ((Grid) GameHost.window(36).getCtrl(36004)).getGridObj(1) != null);
		// Window 36 of the first tree holds 基础武艺 in cell id 1001 of grid 36004.
		assertEquals("基础武艺", CustomScreen.getScreenBase(GameHost.window(36), 36004, 1001).getString());
		// Two Backs close 36 and then 35, back to the map window 3.
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		learnAtTheMaster(2); // 铁布衫
		GameHost.waitFor("the skill on the client", () -> EntityManager.m_skillLearnLook.size() == 3);
	}

	/**
	 * The own status window gives points to 体质 (more life), another player's shows his
	 * values, and the pet portrait opens the pet's status.
	 */
	@Test
	public void theStatusWindowsShowThePlayerAnotherAndThePet() {
		host.enterGame("statj", "看我");
		// The portrait at (10, 10) opens the own status window 7. The wait also needs cell 0 of
		// grid 7008, so the keys below reach a filled window.
		host.tap(10, 10);
		GameHost.waitFor("the status window", () -> GameHost.topWindow() == 7
				&& ((Grid) GameHost.window(7).getCtrl(7008)).getGridObj(0) != null);
		// Four Downs in all move the focus to the 体质 line, and Center opens the points box, window
		// 1.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < 3; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the points box", () -> GameHost.topWindow() == 1);
		// Center opens the number field, 3 is typed, and Down and Center confirm it.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("3");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Worked numbers: giving 3 points takes 体质 from 5 to 8 and the free points from 5 to 2,
		// which is what cells 10 and 1 must show. The wait labelled more life expects int param 11
		// at 130.
		GameHost.waitFor("more life", () -> EntityManager.s_pUser.getIntParamAt(11) == 130);
		GameHost.waitFor("the window: 体质 8, two points left", () -> "8".equals(cell(7, 7008, 10))
				&& "2".equals(cell(7, 7008, 1)));
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		GameHost.waitFor("燕飞霜", () -> EntityManager.s_OtherPlayerDB.size() > 0);
		// The second player is the first entry of s_OtherPlayerDB.
		OtherPlayer her = (OtherPlayer) EntityManager.s_OtherPlayerDB.elementAt(0);
		assertEquals("飞霜寨", her.getSynName());
		// Tapping her opens the player menu 28. Its first entry shows her status in the same
		// window 7, now filled with her values: cell 4 reads 15 and var 0 holds 10.
		tapOn(her);
		GameHost.waitFor("the player menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("her status", () -> GameHost.topWindow() == 7 && "15".equals(cell(7, 7008, 4)));
		assertEquals(10, GameHost.window(7).getVarAt(0).getData());
		// GameHost.drawn gives the text drawn by control 7011, where the guild line appears.
		assertTrue(GameHost.drawn(GameHost.window(7).getCtrl(7011)).contains("帮派：飞霜寨"));
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		// The tap at (62, 8) hits the pet portrait and opens window 8. Its var 1 must hold the
		// fighting pet's ID, control 8008 must be shown and 8012 hidden.
		host.tap(62, 8);
		GameHost.waitFor("the pet status", () -> GameHost.topWindow() == 8 && "5".equals(cell(8, 8008, 1)));
		assertEquals(EntityManager.s_pPet.getID(), GameHost.window(8).getVarAt(1).getData());
		assertTrue(GameHost.window(8).getCtrl(8008).isVisible());
		assertTrue(!GameHost.window(8).getCtrl(8012).isVisible());
	}

	/**
	 * The level-up in the status window waits for full experience: the client refuses it itself
	 * (Business.playerStatusLeftCtrl shows the window's shortage line, 7020, instead of asking).
	 */
	@Test
	public void theLevelUpNeedsFullExperience() {
		host.enterGame("lvlj", "升级");
		// The server-side Role of this account, changed directly further down.
		Role role = role("lvlj");
		host.tap(10, 10);
		GameHost.waitFor("the status window", () -> GameHost.topWindow() == 7
				&& ((Grid) GameHost.window(7).getCtrl(7008)).getGridObj(0) != null);
		// Two Downs reach the level-up line. With too little experience, the client itself opens
		// message window 50 instead of a question.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the refusal", () -> GameHost.topWindow() == 50);
		// Half a second of idling lets an answer to any request come back, so level 1 afterwards
		// shows that no level-up happened.
		GameHost.idle(500);
		assertEquals(1, EntityManager.s_pUser.getLevel());
		// Center closes the message and Back closes the status window.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		// The Role belongs to the running server, so exp is set under its lock.
		synchronized (role) {
			role.exp = role.maxExp;
		}
		host.tap(10, 10);
		// Reopened, the window shows level 1 in cell 4. This time the same keys open the question
		// window 1, and Center confirms it.
		GameHost.waitFor("the status window", () -> GameHost.topWindow() == 7 && "1".equals(cell(7, 7008, 4)));
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("level 2", () -> EntityManager.s_pUser.getLevel() == 2);
		// Level 2 shows 10 free points in cell 1 next to the 2 in cell 4.
		GameHost.waitFor("the window: level 2 and its free points", () -> "2".equals(cell(7, 7008, 4))
				&& "10".equals(cell(7, 7008, 1)));
	}

	/** Opens entry (col, row) of the main menu's column 1 entry col, then entry row of its submenu. */
	private void menu(int col, int entry) {
		// Menu opens the main menu 28. col Rights pick the column, and Center opens its submenu
		// 29.
		host.key(KeyEvent.KEYCODE_MENU);
		GameHost.waitFor("the main menu", () -> GameHost.topWindow() == 28);
		for (int i = 0; i < col; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the submenu", () -> GameHost.topWindow() == 29);
		for (int i = 0; i < entry; i++) {
			// Column 2's submenu is stepped with Down and the others with Right. For example,
			// menu(1, 1) takes one Right in the main menu and one Right in the submenu.
			host.key(col == 2 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Entry n of the menu of the pet row in the pet window. */
	private void petMenu(int n) {
		// Each step starts with the pet window back on top. Center on the pet row opens menu 28,
		// and n Downs pick entry n (0 rest, 2 rename, 4 release).
		GameHost.waitFor("the pet window on top", () -> GameHost.topWindow() == 146);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the pet menu", () -> GameHost.topWindow() == 28);
		for (int i = 0; i < n; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Talks to the master of arms and asks to learn the skill on row n of his list. */
	private void learnAtTheMaster(int n) {
		// The master is awaited before his cell is read, since getNpc gives null until he is among
		// the entities.
		GameHost.waitFor("the master", () -> EntityManager.getNpc(MASTER) != null);
		Npc npc = EntityManager.getNpc(MASTER);
		tapOn(npc);
		// The first tap walks the user to him. The walk is over when no path remains and the user
		// is within one cell in both axes, for example at (12, 7) next to a master at (13, 8).
		GameHost.waitFor("the walk to the master", () -> Business.m_findPathVec == null
				&& Math.abs(EntityManager.s_pUser.m_ucmapX - npc.m_ucmapX) <= 1
				&& Math.abs(EntityManager.s_pUser.m_ucmapY - npc.m_ucmapY) <= 1);
		// After a one-second pause, a map still on top means the first tap only walked, so a
		// second tap talks to him.
		GameHost.idle(1000);
		if (GameHost.topWindow() == 3) {
			tapOn(npc);
		}
		// The list must be filled up to cell 14 before the Downs move through it.
		GameHost.waitFor("his list", () -> GameHost.topWindow() == 35
				&& ((Grid) GameHost.window(35).getCtrl(35001)).getGridObj(14) != null);
		for (int i = 0; i < n; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Menu 28 offers 查看 and then 学习; one Down and Center ask to learn.
		GameHost.waitFor("查看 / 学习", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/**
	 * Turns the object's map cell into screen pixels: the cell's horizontal centre and a point
	 * half a cell above the cell's top edge, both shifted by the scroll offsets m_Left and m_Top.
	 * For example, cellWidth 16, m_Left 32 and x 5 give 80 + 8 - 32 = 56.
	 */
	private void tapOn(MapObject o) {
		MapEx map = MapEx.getInstance();
		host.tap(o.m_ucmapX * MapEx.cellWidth + MapEx.cellWidth / 2 - map.m_Left,
				o.m_ucmapY * MapEx.cellHeight - MapEx.cellHeight / 2 - map.m_Top);
	}

	/** The text of cell i of a grid of an open window, null when there is none. */
	private static String cell(int wnd, int grid, int i) {
		// Gives null for a closed window or an empty cell, so waits written as
		// "x".equals(cell(...)) simply keep polling.
		CustomScreen w = GameHost.window(wnd);
		ScreenBase c = w == null ? null : ((Grid) w.getCtrl(grid)).getGridObj(i);
		return c == null ? null : c.getString();
	}
}
