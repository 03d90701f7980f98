/*
 * Plays three flows that the server starts with its own messages: the village head's blessing, the
 * guild steward's pet dialogs in window 57, and the grocer's equipment alteration. The blessing is
 * followed through the sale price and the status window. Each test walks, talks and taps through
 * the client, then checks EntityManager, Business and the cells of window 57, menu 28 and the
 * status window. The static helpers read window 57's grids (slot, text), the open menu (menu) and
 * status rows (row); the others tap cells, buttons and map cells.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.MapFeature;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.User;
import work.mainzy.Business;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;

/**
 * What only a server message starts on the client: the god-bless state (1061) and a timed
 * status leaving the status window (1510), W57's menus (1534 s 1).
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ServerPromptsTest extends GameJobTest {
	/**
	 * NPC ids for talkTo: the village head and the guild steward.
	 */
	private static final int ELDER = 10001;
	private static final int STEWARD = 10032;

	@Test
	public void theVillageHeadsBlessingRaisesTheSalePriceUntilItsRowLeavesTheStatusWindow() {
		// Shortens the blessing to 45000 ms so that it ends within the long wait below. The
		// finally block sets 10 * 60 * 1000 = 600000 ms back even when the test fails.
		MapFeature.blessLastsInThisTest(45000);
		try {
			host.enterGame("bless", "求福人");
			// 村长 → 祈福 (50): blessed (1061 b 0)
			talkTo(ELDER);
			GameHost.waitFor("the dialog", () -> GameHost.dialogShown());
			// Six Downs reach 祈福 in the head's dialog.
			for (int i = 0; i < 6; i++) {
				host.key(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			// The blessing shows as byte param 21 at 1 and money at 950 after the 50 of 祈福. It
			// also shows the next dialog page, with two choice ids in dataIntdeID.
			GameHost.waitFor("blessed", () -> EntityManager.s_pUser.getByteParamAt(21) == 1
					&& EntityManager.s_pUser.getIntParamAt(15) == 950 && GameHost.dialogShown()
					&& Business.getBusiness().dataIntdeID.size() == 2);
			// 多谢村长 closes the page without a choice sent (id 0), so without a wait for an answer
			assertEquals("0", Business.getBusiness().dataIntdeID.elementAt(0));
			// Center takes that first choice, id "0", which closes the page and returns to the
			// map.
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

			// down the road to the crossroads, then the grocer takes the five 金创药 (20 each) for 65
			// instead of 50
			walkTo(20, 13);
			// Two legs to the crossroads; walkTo waits until each cell is reached before the next
			// tap.
			walkTo(23, 15);
			ItemEx heal = bagItem("金创药");
			askGrocer(0);
			GameHost.waitFor("the shop", () -> GameHost.window(145) != null);
			Grid list = (Grid) GameHost.window(145).getCtrl(145005);
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			GameHost.waitFor("the bag's side", () -> list.getGridObj(0) != null);
			while (list.getGridObj(list.getGridCurLine() * list.getSelMaxCol()).upID != heal.ID) {
				host.key(KeyEvent.KEYCODE_DPAD_DOWN);
			}
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
			// Key 1 picks the menu's first entry, the sale, which opens question window 1 with the
			// price in control 1002.
			host.key(KeyEvent.KEYCODE_1);
			GameHost.waitFor("the sale question", () -> GameHost.topWindow() == 1);
			assertEquals("售价:65", GameHost.window(1).getCtrl(1002).getString());
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			// Once confirmed, the money rises from 950 by the 65 shown.
			GameHost.waitFor("the money", () -> EntityManager.s_pUser.getIntParamAt(15) == 950 + 65);
			host.key(KeyEvent.KEYCODE_BACK);
			GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

			// the status window's 声望 tab lists the blessing until it ends (1510 b 4, 1061 b 1)
			host.tap(10, 10);
			GameHost.waitFor("the status window", () -> GameHost.topWindow() == 7);
			for (int i = 0; i < 3; i++) {
				host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
			}
			Grid rows = (Grid) GameHost.window(7).getCtrl(7012);
			GameHost.waitFor("the blessing's row", () -> row(rows, 2101) != null);
			assertEquals("神佑祝福", row(rows, 2101).getString());
			// The row leaves when the shortened blessing ends. Byte param 21 is then 0 and row 0
			// reads 门派声望.
			waitLong("the blessing's end", 60, () -> row(rows, 2101) == null);
			assertEquals(0, EntityManager.s_pUser.getByteParamAt(21));
			assertEquals("门派声望", rows.getGridObj(0).getString());
		} finally {
			MapFeature.blessLastsInThisTest(10 * 60 * 1000);
		}
	}

	@Test
	public void theGuildStewardsW57sListAPetsSkillsAndTakeAPet() {
		host.enterGame("clan", "寨中人");
		// 山寨 → 山寨列表 → 飞霜寨 → 申请: only members are served by the steward
		host.mainMenu(7);
		GameHost.waitFor("the guild menu", () -> GameHost.topWindow() == 29);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild list", () -> GameHost.topWindow() == 34);
		Grid guilds = (Grid) GameHost.window(34).getCtrl(34005);
		GameHost.waitFor("飞霜寨 first", () -> guilds.isVisible() && guilds.getGridObj(1) != null);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the row menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Rank 9 marks the membership. closeMessage then closes the server's message and Back
		// closes the list.
		GameHost.waitFor("a member of 飞霜寨", () -> EntityManager.s_pUser.get_SYN_rank() == 9);
		host.closeMessage();
		host.key(KeyEvent.KEYCODE_BACK);

		// 山寨总管 → 守护兽传功: the pet put in, its skills in W57's menu (1534 s 1); one taught,
		// the menu then holds the other
		talkTo(STEWARD);
		GameHost.waitFor("the steward's dialog", () -> GameHost.dialogShown());
		// The steward's second choice opens window 57 for 传功, whose pet slot 57004 shows upID -1
		// before anything is put in.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("W57 of 传功", () -> GameHost.topWindow() == 57 && slot(57004) != null
				&& slot(57004).upID == -1);
		// Tapping the slot opens the pet list 93. Center and key 1 put the focused pet in; after
		// that, cell 1 of 57004 names it and menu 28 lists its skills.
		tapCell(57004);
		GameHost.waitFor("the pets", () -> GameHost.topWindow() == 93);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("the skills' menu", () -> GameHost.topWindow() == 28 && "灵狐".equals(text(57004, 1)));
		// The pet has two skills. Key 1 takes the first, which writes 传授：撕咬 into 57005; button
		// 57020 sends it, and Center closes result window 94.
		assertEquals(2, menu().getAmount());
		assertEquals("撕咬", menu().getString());
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("撕咬 chosen", () -> "传授：撕咬".equals(text(57005, 0)));
		tapButton(57020);
		GameHost.waitFor("what it came to", () -> GameHost.topWindow() == 94);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("W57 again", () -> GameHost.topWindow() == 57);
		// Button 57022 opens the skills' menu again, now holding only the other skill, 灵狐步.
		tapButton(57022);
		GameHost.waitFor("the menu again", () -> GameHost.topWindow() == 28);
		assertEquals(1, menu().getAmount());
		assertEquals("灵狐步", menu().getString());
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		// 山寨总管 → 守护兽幻形: a pet put into the 妖兽's slot (1506 s 3, the guardian and the pet)
		talkTo(STEWARD);
		GameHost.waitFor("the steward's dialog", () -> GameHost.dialogShown());
		// Two Downs reach the steward's third choice, 幻形, whose slot is 57006; the same pet choice
		// fills it.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("W57 of 幻形", () -> GameHost.topWindow() == 57 && slot(57006) != null
				&& slot(57006).upID == -1);
		tapCell(57006);
		GameHost.waitFor("the pets", () -> GameHost.topWindow() == 93);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("the pet in the slot", () -> GameHost.topWindow() == 57 && "灵狐".equals(text(57006, 1)));
	}

	@Test
	public void theGrocersAlterationMenuRaisesAnAttributeOfTheSword() {
		host.enterGame("alter", "改装客");
		// The sword is looked up first so that its ID can be found in the lists later.
		ItemEx sword = bagItem("木剑");
		// 改造装备: the sword put in, the attributes in W57's menu (1534 s 1), 攻击 with two 回气丹
		askGrocer(8);
		// askGrocer(8) opens window 57 for 改造, with the item slot 57004 still at upID -1.
		GameHost.waitFor("W57 of 改造", () -> GameHost.topWindow() == 57 && slot(57004) != null
				&& slot(57004).upID == -1);
		tapCell(57004);
		GameHost.waitFor("the equipment", () -> GameHost.topWindow() == 93);
		Grid bag = (Grid) GameHost.window(93).getCtrl(93005);
		GameHost.waitFor("the bag's rows", () -> bag.getGridObj(0) != null);
		// The same line-by-line search as in the shop, here in grid 93005 of the equipment list
		// 93.
		while (bag.getGridObj(bag.getGridCurLine() * bag.getSelMaxCol()).upID != sword.ID) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("the attributes' menu", () -> GameHost.topWindow() == 28 && "木剑".equals(text(57004, 1)));
		// Three attributes are offered. Key 1 picks 攻击 and brings the pill slot 57006.
		assertEquals(3, menu().getAmount());
		assertEquals("攻击（现+0）", menu().getString());
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("攻击 chosen", () -> "改造：攻击".equals(text(57005, 0)) && slot(57006) != null);
		// Tapping the pill slot and typing 2 sets its leftID to the count, 2.
		tapCell(57006);
		host.type("2");
		GameHost.waitFor("two pills", () -> slot(57006).leftID == 2);
		tapButton(57020);
		// Afterwards the sword shows 攻击+4, and one 回气丹 is left of three after two are used. Money
		// drops by 50, to 1000 - 50 = 950.
		GameHost.waitFor("the sword altered", () -> "攻击+4".equals(text(57004, 2)));
		assertEquals(1, bagItem("回气丹").amount);
		GameHost.waitFor("the money", () -> EntityManager.s_pUser.getIntParamAt(15) == 1000 - 50);

		// 背包 → the sword → 查看: its alteration listed (W9); → 装备: in the attack (W7 22 + 8 + 4)
		host.closeMessage();
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);
		host.mainMenu(0);
		GameHost.waitFor("the bag", () -> GameHost.topWindow() == 145);
		Grid items = (Grid) GameHost.window(145).getCtrl(145005);
		while (items.getGridObj(items.getGridCurLine() * items.getSelMaxCol()).upID != sword.ID) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("its description", () -> GameHost.topWindow() == 9
				&& GameHost.drawn(GameHost.window(9).getCtrl(9003)).contains("|攻击+4|"));
		// Back returns to the bag, Center reopens the menu and key 3 equips the sword. The status
		// window must then show 攻击：34, that is 22 + 8 + 4.
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_3);
		GameHost.waitFor("the sword worn", () -> EntityManager.getItem(sword.ID, EntityManager.equipUserDB) != null);
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);
		host.tap(10, 10);
		GameHost.waitFor("the attack", () -> GameHost.topWindow() == 7
				&& GameHost.drawn(GameHost.window(7).getCtrl(7010)).contains("攻击：34|"));
	}

	/** Taps cell (x, y) of the map, on the screen, and waits for the user to walk there. */
	private void walkTo(int x, int y) {
		MapEx map = MapEx.getInstance();
		User user = EntityManager.s_pUser;
		// Taps the cell's centre in screen pixels: cell times size plus half a cell, minus the
		// map's scroll offset. It then waits until no path is left and the user stands exactly on
		// (x, y).
		host.tap(x * MapEx.cellWidth + MapEx.cellWidth / 2 - map.m_Left, y * MapEx.cellHeight + MapEx.cellHeight / 2 - map.m_Top);
		waitLong("the walk to " + x + "," + y, 30, () -> Business.m_findPathVec == null && user.m_ucmapX == x
				&& user.m_ucmapY == y);
	}

	/** The first row of grid g whose first cell's upID is id (its first cell), null when none. */
	private static ScreenBase row(Grid g, int id) {
		for (int r = 0; r < g.getSelMaxLine(); r++) {
			ScreenBase c = g.getGridObj(r * g.getSelMaxCol());
			if (c != null && c.upID == id) {
				return c;
			}
		}
		return null;
	}

	private static ScreenBase slotOf(int wnd, int grid, int i) {
		CustomScreen cs = GameHost.window(wnd);
		// Gives null when the window is closed or i lies past the grid's cells.
		ScreenBase[] cells = cs == null ? null : ((Grid) cs.getCtrl(grid)).getGridObjS();
		return cells == null || i >= cells.length ? null : cells[i];
	}

	private static ScreenBase slot(int grid) {
		return slotOf(57, grid, 0);
	}

	private static String text(int grid, int i) {
		ScreenBase c = slotOf(57, grid, i);
		// Gives "" instead of null for a missing cell.
		return c == null ? "" : c.getString();
	}

	private static StringList menu() {
		return (StringList) GameHost.window(28).getCtrl(28001);
	}

	private void tapCell(int grid) {
		Grid g = (Grid) GameHost.window(57).getCtrl(grid);
		// Taps the screen position of cell 1 of the grid in window 57.
		host.tap(g.getGridPosX(1, true), g.getGridPosY(1, true));
	}

	private void tapButton(int id) {
		ScreenBase b = GameHost.window(57).getCtrl(id);
		// Taps the centre of the button, from its px, py and size.
		host.tap(b.px + b.width / 2, b.py + b.height / 2);
	}
}
