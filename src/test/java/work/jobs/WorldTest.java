/*
 * Drives a freshly entered player through the world with GameHost's keys, taps and typed text,
 * then polls with waitFor until the client and the server agree. The client side is
 * EntityManager's user, MapEx and the open windows; the server side is the Role that role(...)
 * looks up. Every test must call enterGame first, because host, server, role, talkTo and waitLong
 * are inherited from GameJobTest and the game keeps its state in statics that GameTestRunner
 * resets per test. Windows are identified by number, and key sequences depend on the entry order
 * of each menu or dialog, so a reordered menu changes which key path reaches a step.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.Role;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.OtherPlayer;
import work.gameobj.User;
import work.mainzy.Business;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CustomScreen;
import work.ui.Grid;

/**
 * Walking, talking to an NPC (with a server question, 1605), tasks, the map windows (find-road;
 * the current map: building marks, its cursor) and auto path finding.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class WorldTest extends GameJobTest {
	/**
	 * BAMBOO is compared with both role.mapId and MapEx.getMapID(); ELDER and WOODCUTTER go to
	 * talkTo and EntityManager.getNpc.
	 */
	private static final int BAMBOO = 1101;
	private static final int ELDER = 10001;
	private static final int WOODCUTTER = 20001;

	@Test
	public void walkingIsReportedAndOthersAreSeenWalking() {
		// enterGame returns only once s_pUser is set and window 3 is on top, so user below is
		// never null.
		host.enterGame("walker", "行者");
		Role role = role("walker");
		User user = EntityManager.s_pUser;

		// by keys, cell by cell: the server follows
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// A null m_findPathVec means the client has no path left to walk, so the test waits for
		// the walk to end and not just pass column 20.
		GameHost.waitFor("the walk by keys", () -> user.m_ucmapX > 20 && Business.m_findPathVec == null
				&& role.x == user.m_ucmapX && role.y == user.m_ucmapY);

		// by a tap on a cell: a path there
		MapEx map = MapEx.getInstance();
		// The target is six cells left on the same row, so the tap must produce a path rather than
		// a single step.
		int tx = user.m_ucmapX - 6;
		int ty = user.m_ucmapY;
		// The screen point is the cell's centre in map pixels less the view's offset; for example,
		// with a cell width of 24, tx 14 and m_Left 100, x = 14*24 + 12 - 100 = 248.
		host.tap(tx * MapEx.cellWidth + MapEx.cellWidth / 2 - map.m_Left, ty * MapEx.cellHeight + MapEx.cellHeight / 2 - map.m_Top);
		GameHost.waitFor("the walk to the tapped cell", () -> user.m_ucmapX == tx && user.m_ucmapY == ty
				&& role.x == tx && role.y == ty);

		// the resident walks his round, seen through 1005
		Role resident = resident();
		// The resident must already be known to the client after entering; otherwise assertNotNull
		// fails before any walking is watched.
		OtherPlayer seen = EntityManager.getOtherPlayer(resident.id);
		assertNotNull(seen);
		int x0 = seen.m_ucmapX;
		int y0 = seen.m_ucmapY;
		// Any change of cell counts, so the direction of his round does not matter.
		GameHost.waitFor("the resident walking", () -> seen.m_ucmapX != x0 || seen.m_ucmapY != y0);

		// a player the client does not know is asked for (1014) when he walks in sight
		EntityManager.delOtherPlayer(resident.id);
		GameHost.waitFor("the resident known again", () -> EntityManager.getOtherPlayer(resident.id) != null);
		OtherPlayer again = EntityManager.getOtherPlayer(resident.id);
		// The name proves a full record came back, not only a position.
		assertEquals("燕飞霜", again.getName());
		GameHost.waitFor("his walk followed", () -> again.m_ucmapX == resident.x && again.m_ucmapY == resident.y);
	}

	@Test
	public void theVillageHeadTalksTakesANoteAndOffersARide() {
		host.enterGame("talker", "访客");
		Role role = role("talker");
		talkTo(ELDER);
		// The condition waits for eight dataIntdeID entries as well as the window, so the keys
		// below act on a complete page.
		GameHost.waitFor("the dialog", () -> GameHost.dialogShown()
				&& Business.getBusiness().dataIntdeID.size() == 8);
		CustomScreen dialog = GameHost.window(6);
		assertFalse("no input line asked", dialog.getCtrl(6005).isVisible());

		// 给村长留言: a page with an input line; the text goes back with the choice
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the note page", () -> GameHost.dialogShown()
				&& GameHost.window(6).getCtrl(6005).isVisible());
		// Centre on the input line opens the InputForm that type waits for.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("修好竹桥");
		// Down then Centre sends the page's choice together with the typed text.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the note taken", () -> GameHost.dialogShown()
				&& Business.getBusiness().data.contains("村长：“修好竹桥”……好，老夫记下了。"));
		// The input line is hidden again on the reply page.
		assertFalse(GameHost.window(6).getCtrl(6005).isVisible());
		host.key(KeyEvent.KEYCODE_BACK);
		// Window 3 is the map, the same window enterGame waits for.
		GameHost.waitFor("the dialog closed", () -> GameHost.topWindow() == 3);

		// 坐车去竹林: a question (1605) whose yes re-sends the command it names
		talkTo(ELDER);
		GameHost.waitFor("the dialog", () -> GameHost.dialogShown());
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the question", () -> GameHost.topWindow() == 1);
		// Centre on the question window answers yes.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the ride to the bamboo forest", () -> role.mapId == BAMBOO
				&& MapEx.getInstance().getMapID() == BAMBOO && GameHost.topWindow() == 3);
		GameHost.waitFor("the woodcutter", () -> EntityManager.getNpc(WOODCUTTER) != null);
	}

	@Test
	public void aTaskIsTakenAndItsNpcReachedOnAnotherMap() {
		host.enterGame("tasker", "侠客");
		Role role = role("tasker");
		talkTo(ELDER);
		GameHost.waitFor("the dialog", () -> GameHost.dialogShown());
		// 领取任务: window 66 opened by the server (1010 act 186), his tasks in it (2500)
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// startsWith is used because the task cells may hold more than the task's name.
		GameHost.waitFor("the village head's tasks", () -> GameHost.topWindow() == 66
				&& cellText(66, 66004, 1).startsWith("竹林寻樵") && cellText(66, 66006, 1).startsWith("送饭"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the task offered", () -> GameHost.topWindow() == 67
				&& GameHost.window(67).getVarAt(1).getData() == 3001);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// accepted: the server closes the list (1010 act 230)
		GameHost.waitFor("the task taken", () -> GameHost.window(67) == null
				&& GameHost.window(66) == null && GameHost.topWindow() == 50);

		// 任务 → 任务日志: the category, its task, the task's details
		host.key(KeyEvent.KEYCODE_MENU);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);
		host.key(KeyEvent.KEYCODE_MENU);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the task log", () -> GameHost.topWindow() == 66 && cellText(66, 66004, 1).equals("主线任务"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the main tasks", () -> cellText(66, 66005, 0).equals("竹林寻樵"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the task's details", () -> GameHost.topWindow() == 67
				&& cellText(67, 67007, 0).equals("目标：樵夫"));

		// 【前往】: the woodcutter is on another map; the server gives the way (1145)
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// waitLong is used instead of waitFor because this walk crosses a portal and a second map
		// before reaching cell (20, 6).
		waitLong("the way over the portal", 60, () -> role.mapId == BAMBOO && MapEx.getInstance().getMapID() == BAMBOO
				&& EntityManager.s_pUser.m_ucmapX == 20 && EntityManager.s_pUser.m_ucmapY == 6);

		talkTo(WOODCUTTER);
		GameHost.waitFor("the dialog", () -> GameHost.dialogShown()
				&& Business.getBusiness().data.contains("交付任务：竹林寻樵"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the client's exp (1017)", () -> EntityManager.s_pUser.getIntParamAt(18) == 200);
		// 1531 b 5: window 66 of the tasks left to take, the daily one's category in it
		GameHost.waitFor("the open tasks", () -> GameHost.topWindow() == 66
				&& GameHost.window(66).getVarAt(0).getData() == 21 && cellText(66, 66004, 1).equals("日常任务"));
	}

	@Test
	public void theFindRoadWindowLeadsOverThePortal() {
		host.enterGame("finder", "寻路人");
		Role role = role("finder");
		// 地图 → NPC寻路: window 45 with the server's find-road list (1141)
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the find-road window", () -> GameHost.topWindow() == 45 && cellText(45, 45003, 1).equals("村长"));
		// Right switches the list to its portal page, so cell 1 then names the portal.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		GameHost.waitFor("the portals", () -> cellText(45, 45003, 1).equals("传送点·竹林"));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitLong("the walk onto the portal", 40, () -> role.mapId == BAMBOO && MapEx.getInstance().getMapID() == BAMBOO
				&& GameHost.topWindow() == 3);
		// The arrival cell on the bamboo map is (2, 10).
		assertEquals(2, EntityManager.s_pUser.m_ucmapX);
		assertEquals(10, EntityManager.s_pUser.m_ucmapY);
		// the bamboo forest's portal back (1126) is shown
		GameHost.waitFor("the portal back", () -> EntityManager.m_switchPointDB.size() == 1);
		assertEquals("新手村", ((MapObject) EntityManager.m_switchPointDB.elementAt(0)).getName());
	}

	@Test
	public void theCurrentMapIsMarkedAndItsCursorLeadsTheWay() {
		host.enterGame("seeker", "查图人");
		Role role = role("seeker");
		User user = EntityManager.s_pUser;
		// 村长 → 在村里盖房: window 48 in building mode, the bag of buildings (1312 type 6)
		talkTo(ELDER);
		GameHost.waitFor("the dialog", () -> GameHost.dialogShown());
		// Five Downs select the sixth entry of the elder's dialog.
		for (int i = 0; i < 5; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Window 48 serves both modes; var 1 equal to 1 marks building mode, and the bag must hold
		// its two buildings before Centre opens it.
		GameHost.waitFor("the building mode", () -> GameHost.topWindow() == 48
				&& GameHost.window(48).getVarAt(1).getData() == 1 && EntityManager.m_Bag_Build_Npc.size() == 2);
		// 添加 → 竹棚, two cells down, put up (1312 type 4): an NPC on the map and in the window
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the bag", () -> GameHost.topWindow() == 93);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Var 2 of window 48 is set once a building is taken from the bag (window 93).
		GameHost.waitFor("the building taken", () -> GameHost.window(48)._getVarAt(2) != null);
		int bx = user.m_ucmapX;
		// The position is read before the two Downs, which move the placement two cells below the
		// user, where the building is expected.
		int by = user.m_ucmapY + 2;
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Menu puts the building up.
		host.key(KeyEvent.KEYCODE_MENU);
		// getNpc takes the row as a byte.
		GameHost.waitFor("the building", () -> EntityManager.getNpc(bx, (byte) by) != null);
		assertEquals("查图人的竹棚", EntityManager.getNpc(bx, (byte) by).getName());
		// Back closes the window (no control pressed)
		host.key(KeyEvent.KEYCODE_BACK);

		// 地图 → 查找: search mode, the view follows the cursor; confirmed, the user walks there
		int x0 = user.m_ucmapX;
		int y0 = user.m_ucmapY;
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the search mode", () -> GameHost.topWindow() == 48 && MapEx.m_drawObjSign);
		// Var 0 of window 48 in search mode is the cursor, which is a MapObject.
		MapObject cursor = (MapObject) GameHost.window(48)._getVarAt(0);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		for (int i = 0; i < 5; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		// Two Ups and five Lefts move the cursor from (x0, y0) to (x0 - 5, y0 - 2); for example,
		// from (30, 12) it goes to (25, 10).
		GameHost.waitFor("the cursor moved", () -> cursor.m_ucmapX == x0 - 5 && cursor.m_ucmapY == y0 - 2);
		// The pause lets the view finish following the cursor before its column is compared.
		GameHost.idle(300);
		assertEquals(cursor.m_ucmapX, MapEx.getInstance().m_ucMapX);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Confirming closes window 48, clears m_drawObjSign, and walks the user until client and
		// server both stand on the cursor's cell.
		waitLong("the walk to the cursor", 30, () -> GameHost.window(48) == null && !MapEx.m_drawObjSign
				&& user.m_ucmapX == x0 - 5 && user.m_ucmapY == y0 - 2 && role.x == x0 - 5 && role.y == y0 - 2);
	}

	/**
	 * Returns the first world role without an account; when there is none, it throws
	 * AssertionError so the test fails with that message.
	 */
	private Role resident() {
		for (Role r : server.getWorld().allRoles()) {
			if (r.account == null) {
				return r;
			}
		}
		throw new AssertionError("no resident");
	}

	/**
	 * Returns "" for a closed window, a control that is missing or not a Grid, or an empty cell,
	 * so waitFor conditions can poll safely while windows are still opening.
	 */
	private static String cellText(int wnd, int grid, int cell) {
		CustomScreen w = GameHost.window(wnd);
		if (w == null || !(w.getCtrl(grid) instanceof Grid)) {
			return "";
		}
		Grid g = (Grid) w.getCtrl(grid);
		return g.getGridObj(cell) == null ? "" : g.getGridObj(cell).getString();
	}
}
