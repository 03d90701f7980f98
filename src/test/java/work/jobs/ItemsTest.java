/*
 * Tests the item jobs through the client UI, each entering with its own account. A test reaches a
 * window by keys or through askGrocer, then waits on client state that the server's replies
 * update: itemDB, equipUserDB, int params 15 (money) and 17 (ingots), and grid cells. The row
 * helpers find a grid row by the upID of its first cell and move the selection there with Up or
 * Down. They then confirm, which opens menu window 28, and pick the entry through MENU_KEYS. Most
 * lists are grid 145005 of window 145.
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

import base.utils.MyDataType;
import server.Role;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.mainzy.Business;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.Grid;

/**
 * The bag, the grocer's shop, the mall, the rare goods, the auction and the ingot lots, repair,
 * making and strengthening, the shortcut keys.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ItemsTest extends GameJobTest {
	/** The number keys that pick a menu's entries in order (their labels in the menu). */
	private static final int[] MENU_KEYS = {KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_7,
		KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND};

	@Test
	public void theBagUsesDropsShowsWearsAndTakesOffItems() {
		host.enterGame("bag", "背包客");
		host.key(KeyEvent.KEYCODE_MENU);
		GameHost.waitFor("the main menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The bag list is ready once window 145 is on top and the client holds five items.
		GameHost.waitFor("the bag", () -> GameHost.topWindow() == 145 && EntityManager.itemDB.size() == 5);

		ItemEx heal = bagItem("金创药");
		// Menu entry 1 on the healing potion uses one, taking its stack from 5 to 4.
		chooseRow(heal.ID, 1);
		GameHost.waitFor("a healing potion used", () -> heal.amount == 4);

		ItemEx armor = bagItem("布甲");
		// Entry 2 drops an item. The single armour goes at once, and its row leaves the list once
		// the client redraws it.
		chooseRow(armor.ID, 2);
		GameHost.waitFor("the armour dropped", () -> EntityManager.getItem(armor.ID, EntityManager.itemDB) == null);
		GameHost.waitFor("the bag's list without it", () -> rowOf(list(), armor.ID) < 0);
		// Dropping the potion stack first asks (window 1), and the stack stays in the bag until
		// confirm.
		chooseRow(heal.ID, 2);
		GameHost.waitFor("the question before the stack is dropped", () -> GameHost.topWindow() == 1);
		assertNotNull(EntityManager.getItem(heal.ID, EntityManager.itemDB));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the stack dropped", () -> EntityManager.getItem(heal.ID, EntityManager.itemDB) == null);

		ItemEx sword = bagItem("木剑");
		// Entry 0 shows the item's description (window 9), whose grid 9006 holds the name in cell
		// 1.
		chooseRow(sword.ID, 0);
		GameHost.waitFor("the sword's description", () -> GameHost.topWindow() == 9
				&& "木剑".equals(((Grid) GameHost.window(9).getCtrl(9006)).getGridObj(1).getString()));
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("back to the bag", () -> GameHost.topWindow() == 145);
		// Entry 1 on the sword wears it, moving it out of itemDB into equipUserDB.
		chooseRow(sword.ID, 1);
		GameHost.waitFor("the sword worn", () -> EntityManager.getItem(sword.ID, EntityManager.equipUserDB) != null);
		assertNull(EntityManager.getItem(sword.ID, EntityManager.itemDB));

		// taken off in the status window's equipment tab (人物 → 属性 → 装备)
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);
		openStatusWindow();
		// Right to the equipment tab, Down and confirm on the worn slot, then the slot menu's
		// third entry takes it off.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the slot's menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the sword back in the bag", () -> EntityManager.getItem(sword.ID, EntityManager.itemDB) != null);
		assertNull(EntityManager.getItem(sword.ID, EntityManager.equipUserDB));
	}

	@Test
	public void theGrocerSellsPotions() {
		host.enterGame("shop", "行商");
		askGrocer(0);
		GameHost.waitFor("the shop list", () -> GameHost.topWindow() == 145 && rowCount() == 5);

		// buy passes its first argument to chooseRow as a upID, so 0 selects the row whose first
		// cell has upID 0. Three potions take the stack from 5 to 8.
		buy(0, "3");
		GameHost.waitFor("the potions bought", () -> bagItem("金创药").amount == 8);
		GameHost.waitFor("the money shown", () -> money() == 940);
	}

	@Test
	public void theGrocerMendsASword() {
		host.enterGame("mend", "铁匠徒");
		ItemEx sword = bagItem("木剑");
		// For this sword amount starts at 60 and must reach 100 once mended.
		assertEquals(60, sword.amount);

		askGrocer(1);
		GameHost.waitFor("the repair window", () -> GameHost.topWindow() == 25);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT); // the bag's equipment
		GameHost.waitFor("the bag's equipment", () -> GameHost.window(25).getCtrl(25015).isVisible());
		Grid pieces = (Grid) GameHost.window(25).getCtrl(25015);
		int row = 0;
		// The repair grid has three cells per row, with the piece in the first. The scan stops at
		// the sword's row, which must be present.
		while (pieces.getGridObj(row * 3).upID != sword.ID) {
			row++;
		}
		for (int i = 0; i < row; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the sword mended", () -> sword.amount == 100);
		// The mending is paid from the money, leaving 960.
		GameHost.waitFor("the price paid", () -> money() == 960);
	}

	@Test
	public void theGrocerSellsARareElixir() {
		host.enterGame("rare", "识货人");
		askGrocer(2);
		GameHost.waitFor("the rare goods", () -> GameHost.topWindow() == 40
				&& ((Grid) GameHost.window(40).getCtrl(40014)).getGridObj(11) != null);
		Grid goods = (Grid) GameHost.window(40).getCtrl(40014);
		assertEquals("10", goods.getGridObj(11).getString());

		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the quantity dialog", () -> GameHost.topWindow() == 1);
		// In the quantity dialog, confirm, typing the number, then Down and confirm send the
		// purchase.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("2");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Buying 2 adds a sixth bag item and takes the stock from 10 to 8. Money goes from 1000 to
		// 840, so the elixir costs 80.
		GameHost.waitFor("the elixirs bought and the stock shown", () -> EntityManager.itemDB.size() == 6
				&& "8".equals(((Grid) GameHost.window(40).getCtrl(40014)).getGridObj(11).getString()));
		assertEquals(2, bagItem("大还丹").amount);
		GameHost.waitFor("the price paid", () -> money() == 840);

		// one back to the counter, at half the price
		host.key(KeyEvent.KEYCODE_BACK);
		// Option 5 of the grocer's dialog opens the selling tab of the same window, where cell 3
		// shows the amount held.
		askGrocer(5);
		GameHost.waitFor("the selling tab", () -> GameHost.topWindow() == 40
				&& ((Grid) GameHost.window(40).getCtrl(40014)).getGridObj(3) != null);
		chooseRow(40, 40014, bagItem("大还丹").ID, 0);
		GameHost.waitFor("one elixir sold", () -> bagItem("大还丹").amount == 1
				&& "1".equals(((Grid) GameHost.window(40).getCtrl(40014)).getGridObj(3).getString()));
		// Selling one back pays half of 80, taking the money from 840 to 880.
		GameHost.waitFor("half the price back", () -> money() == 880);
	}

	@Test
	public void theGrocerStrengthensASword() {
		host.enterGame("forge", "铁匠徒");
		ItemEx sword = bagItem("木剑");
		askGrocer(6);
		// Window 57 starts with an empty slot in cell 0. Up and confirm on it open the equipment
		// picker (window 93).
		GameHost.waitFor("the empty slot", () -> GameHost.topWindow() == 57
				&& ((Grid) GameHost.window(57).getCtrl(57004)).getGridObj(0) != null);
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the bag's equipment", () -> GameHost.topWindow() == 93
				&& ((Grid) GameHost.window(93).getCtrl(93005)).getGridObj(0) != null);
		// Entry 0 of the picker's menu puts the sword into the slot, and cell 0 then carries its
		// ID.
		chooseRow(93, 93005, sword.ID, 0); // 放入
		GameHost.waitFor("the sword put in", () -> GameHost.topWindow() == 57
				&& ((Grid) GameHost.window(57).getCtrl(57004)).getGridObj(0).upID == sword.ID);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER); // 强化
		// Strengthening renames the same ItemEx in place, so the object taken before now reads
		// 精钢剑. The fee leaves 700.
		GameHost.waitFor("a steel sword", () -> "精钢剑".equals(sword.name));
		GameHost.waitFor("the fee paid", () -> money() == 700);
	}

	@Test
	public void aPotionOnTheStarKeyOfTheBar() {
		host.enterGame("keys", "快手");
		ItemEx heal = bagItem("金创药");
		// The client must have loaded all seven shortcut records before the settings are opened.
		GameHost.waitFor("the bar's shortcuts", () -> EntityManager.m_shortCutDB.size() == 7);

		// 系统 → 设置 → 快捷 → 快捷键设置
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the second menu", () -> GameHost.topWindow() == 28);
		// MENU_KEYS[5] is the star key, the second menu's sixth entry. MENU_KEYS[3] is key 9, the
		// fourth entry of the system menu.
		host.key(MENU_KEYS[5]);
		GameHost.waitFor("the system menu", () -> GameHost.topWindow() == 29);
		host.key(MENU_KEYS[3]); // after 注册 of the trial account
		GameHost.waitFor("the settings", () -> GameHost.topWindow() == 23);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the shortcut keys", () -> GameHost.topWindow() == 122);

		// the * key (row 5) gets the healing potion from the picker's 物品 tab
		for (int i = 0; i < 5; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the picker", () -> GameHost.topWindow() == 93);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Grid picks = (Grid) GameHost.window(93).getCtrl(93005);
		GameHost.waitFor("the bag's items", () -> picks.getGridObj(0) != null);
		// Down moves the selection until the selected cell's upID is the potion. The potion must
		// be in the picker, since nothing bounds this loop.
		while (picks.getGridObj(picks.getSel()).upID != heal.ID) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the * key set", () -> "金创药".equals(starShortcut()));
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		// the bar shows it in the * cell; a tap there drinks one
		Grid bar = (Grid) GameHost.window(3).getCtrl(3005);
		assertNotNull(bar.getGridObj(5));
		host.tap(bar.getGridPosX(5, true), bar.getGridPosY(5, false) + 8);
		GameHost.waitFor("a potion drunk", () -> heal.amount == 4);
	}

	@Test
	public void theMallSellsForIngots() {
		host.enterGame("mall", "阔少");
		Role role = role("mall");
		// a player who has fought enough to reach level 5, with 20 ingots
		synchronized (role) {
			role.exp = 100 + 200 + 300 + 400;
			role.emoney = 20;
		}
		openStatusWindow();
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Each level-up is one confirm on the control reached by two Downs, answered in question
		// window 1. The next level waits until the client reports the new level and the status
		// window (7) is back.
		for (int level = 2; level <= 5; level++) {
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			GameHost.waitFor("the level-up question", () -> GameHost.topWindow() == 1);
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
			int l = level;
			GameHost.waitFor("level " + level, () -> EntityManager.s_pUser.getLevel() == l && GameHost.topWindow() == 7);
		}
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		// VIP商店 → 购买: the mall's 热销 tab
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the second menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the mall", () -> GameHost.topWindow() == 145 && rowCount() == 1);
		// The mall's first tab, first item, is the elixir bought here.
		ItemEx elixir = (ItemEx) work.mainzy.Business.getBusiness().m_vipShopItem[0].elementAt(0);
		assertEquals("大还丹", elixir.name);
		buy(elixir.ID, "3");
		GameHost.waitFor("the elixirs bought", () -> EntityManager.itemDB.size() == 6);
		assertEquals(3, bagItem("大还丹").amount);
		// Three elixirs take the ingots from 20 to 5, so each costs 5.
		GameHost.waitFor("the ingots shown", () -> EntityManager.s_pUser.getIntParamAt(17) == 5);
	}

	@Test
	public void theAuctionTakesLotsAndSellsThem() {
		host.enterGame("auction", "拍客");
		// 江湖 menu → 拍卖行
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the second menu", () -> GameHost.topWindow() == 28);
		// MENU_KEYS[4] is key 0, the fifth entry of the second menu, which opens the auction
		// (window 70).
		host.key(MENU_KEYS[4]);
		GameHost.waitFor("the auction", () -> GameHost.topWindow() == 70);

		// the armour put up with the prices the client proposes (150, buy-out 300)
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the bag picker", () -> GameHost.topWindow() == 93);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		ItemEx armor = bagItem("布甲");
		chooseRow(93, 93005, armor.ID, 0);
		GameHost.waitFor("the armour in the slot", () -> GameHost.topWindow() == 70
				&& ((Grid) GameHost.window(70).getCtrl(70020)).getGridObj(0).upID == armor.ID);
		// Three Downs from the armour's slot reach the control that puts the lot up with the
		// proposed prices. A question (window 1) comes before it goes.
		for (int i = 0; i < 3; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Grid mine = (Grid) GameHost.window(70).getCtrl(70028);
		GameHost.waitFor("the lot up", () -> mine.getGridObj(0) != null
				&& EntityManager.getItem(armor.ID, EntityManager.itemDB) == null);

		// taken down again
		GameHost.waitFor("the message gone", () -> GameHost.topWindow() == 70);
		// To take the lot down, focus moves onto grid 70028, and the lot menu's second entry
		// withdraws it.
		focusDown(70, 70028);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the lot's menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the armour back", () -> EntityManager.getItem(armor.ID, EntityManager.itemDB) != null
				&& mine.getGridObj(0) == null);

		// the resident's leather armour: a bid, then bought out
		GameHost.waitFor("the message gone", () -> GameHost.topWindow() == 70);
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		for (int i = 0; i < 5; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the lots", () -> GameHost.topWindow() == 72
				&& ((Grid) GameHost.window(72).getCtrl(72008)).getGridObj(0) != null);
		Grid lots = (Grid) GameHost.window(72).getCtrl(72008);
		int leather = -1;
		// The lots grid has four cells per row: the upID in cell 0 and the name in cell 1. The
		// last 皮甲 row found wins.
		for (int r = 0; r < lots.getSelMaxLine(); r++) {
			if (lots.getGridObj(r * 4 + 1) != null && "皮甲".equals(lots.getGridObj(r * 4 + 1).getString())) {
				leather = lots.getGridObj(r * 4).upID;
			}
		}
		// Entry 1 bids and entry 2 buys out. Money shows 700 after the bid and 550 once the
		// buy-out completes.
		chooseRow(72, 72008, leather, 1);
		GameHost.waitFor("the bid", () -> money() == 700);
		GameHost.waitFor("the message gone", () -> GameHost.topWindow() == 72);
		chooseRow(72, 72008, leather, 2);
		GameHost.waitFor("the leather armour bought", () -> EntityManager.itemDB.size() == 6);
		// The bought armour is appended, so it is the last element of itemDB.
		assertEquals("皮甲", ((ItemEx) EntityManager.itemDB.lastElement()).name);
		GameHost.waitFor("the money shown", () -> money() == 550);
	}

	@Test
	public void ingotsForSilver() {
		host.enterGame("ingots", "换宝人");
		askGrocer(3);
		GameHost.waitFor("the ingot lots", () -> GameHost.topWindow() == 73
				&& ((Grid) GameHost.window(73).getCtrl(73014)).getGridObj(0) != null);

		// the resident's 100 ingots for 300 (the first lot)
		focusDown(73, 73014);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the ingots bought", () -> EntityManager.s_pUser.getIntParamAt(17) == 100);
		GameHost.waitFor("the money shown", () -> money() == 700);

		// put up again for 800, then taken down
		GameHost.waitFor("the message gone", () -> GameHost.topWindow() == 73);
		// Right switches to the selling side. Focus moves to input 73021, 800 is typed, and Down
		// and confirm submit. The question then comes before the lot is up.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		focusDown(73, 73021);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("800");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Grid mine = (Grid) GameHost.window(73).getCtrl(73024);
		// Putting the lot up takes all 100 ingots (param 17 goes to 0), and taking it down from
		// grid 73024 returns them.
		GameHost.waitFor("the lot up", () -> mine.getGridObj(0) != null && EntityManager.s_pUser.getIntParamAt(17) == 0);
		focusDown(73, 73024);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the lot down", () -> mine.getGridObj(0) == null && EntityManager.s_pUser.getIntParamAt(17) == 100);
	}

	/** 人物 → 属性 in the main menu. */
	private void openStatusWindow() {
		host.key(KeyEvent.KEYCODE_MENU);
		GameHost.waitFor("the main menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.idle(500);
		// the sub-menu takes the confirm key's release as a pick of its first entry, 属性
		if (GameHost.topWindow() != 7) {
			host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
		GameHost.waitFor("the status window", () -> GameHost.topWindow() == 7);
	}

	/** Presses Down until control id of window wnd has the focus. */
	private void focusDown(int wnd, int id) {
		// Checks before each press, so at most eight Downs are made. The ninth check fails the
		// test if the focus never arrived.
		for (int i = 0; GameHost.window(wnd).getfocusedID() != id; i++) {
			assertTrue("focus on " + id, i < 8);
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
	}

	/** Name of the client's shortcut on the * key (key code 37). */
	private static String starShortcut() {
		// Element 2 of the shortcut record is the name. The result is null when no shortcut is on
		// key 37.
		MyDataType[] r = EntityManager.getShortCutDB(37, EntityManager.m_shortCutDB);
		return r == null ? null : r[2].toString();
	}

	/** Buys amount (typed into the quantity dialog) of the shop list's row. */
	private void buy(int row, String amount) {
		// The row is found by upID and its first menu entry is picked. The quantity dialog then
		// takes confirm, the typed amount, Down and confirm.
		chooseRow(row, 0);
		GameHost.waitFor("the quantity dialog", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type(amount);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/**
	 * The list grid of window 145, shared by the bag, the shop and the mall.
	 */
	private static Grid list() {
		return (Grid) GameHost.window(145).getCtrl(145005);
	}

	/**
	 * Counts the rows whose first cell is filled. With 4 columns, row 2 is tested at cell 8.
	 */
	private static int rowCount() {
		Grid g = list();
		int n = 0;
		for (int r = 0; r < g.getSelMaxLine(); r++) {
			if (g.getGridObj(r * g.getSelMaxCol()) != null) {
				n++;
			}
		}
		return n;
	}

	/** The row of grid g whose first cell has upID id, -1 when none. */
	private static int rowOf(Grid g, int id) {
		int cols = g.getSelMaxCol();
		int row = -1;
		for (int r = 0; r < g.getSelMaxLine(); r++) {
			if (g.getGridObj(r * cols) != null && g.getGridObj(r * cols).upID == id) {
				row = r;
			}
		}
		return row;
	}

	/** The money the client shows. */
	private static int money() {
		return EntityManager.s_pUser.getIntParamAt(15);
	}

	/** Moves the list's selection to the row of id (the cell's upID) and picks menu entry. */
	private void chooseRow(int id, int entry) {
		chooseRow(145, 145005, id, entry);
	}

	/**
	 * The current row is getSel() / cols. With 3 columns, sel 7 and target row 4, the selection
	 * starts on row 2 and two Downs are sent. Only one of the two loops presses keys, and each
	 * press is assumed to move one row. Confirm then opens menu 28, where MENU_KEYS[entry] picks
	 * the entry, so entry 0 sends key 1.
	 */
	private void chooseRow(int wnd, int gridId, int id, int entry) {
		Grid g = (Grid) GameHost.window(wnd).getCtrl(gridId);
		int cols = g.getSelMaxCol();
		int row = rowOf(g, id);
		assertTrue("row of " + id, row >= 0);
		for (int r = g.getSel() / cols; r < row; r++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		for (int r = g.getSel() / cols; r > row; r--) {
			host.key(KeyEvent.KEYCODE_DPAD_UP);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
		host.key(MENU_KEYS[entry]);
	}
}
