package work.jobs;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.ItemFeature;
import server.Role;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CtrlManager;
import work.ui.Grid;

/** J16 buying back from the grocer what was sold to him (W145's 回购 tab), J18 the guild shop (W40). */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ShopTest extends GameJobTest {

	@Test
	public void aSwordSoldToTheGrocerIsBoughtBack() {
		host.enterGame("buyback", "回购客");
		Role role = role("buyback");
		ItemEx sword = bagItem("木剑");
		askGrocer(0); // 买卖物品
		GameHost.waitFor("the shop", () -> CtrlManager.QueryCustomScreen(145) != null);
		Grid list = (Grid) CtrlManager.QueryCustomScreen(145).getCtrl(145005);
		GameHost.waitFor("the shop", () -> list.getGridObj(0) != null);

		// 出售: the worn sword's row → 出售 → yes, for 60 (half its price for 60 of 100 durability)
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		while (list.getGridObj(list.getGridCurLine() * list.getSelMaxCol()).upID != sword.ID) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> CtrlManager.getTopWnd(1) == 28);
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("the sale question", () -> CtrlManager.getTopWnd(1) == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the sword sold", () -> ItemFeature.find(role, sword.ID) == null);
		assertEquals(1000 + 60, role.money);

		// 回购: the sword listed; its row takes it back for what it fetched
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		GameHost.waitFor("the sword listed", () -> list.isVisible() && list.getGridObj(0) != null
				&& list.getGridObj(0).upID == sword.ID && "60".equals(list.getGridObj(2).getString()));
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the sword back in the bag", () -> EntityManager.getItem(sword.ID, EntityManager.itemDB) != null);
		assertEquals(1000, role.money);
		assertEquals(60, ItemFeature.find(role, sword.ID).amount);
		GameHost.waitFor("the money shown and the list empty", () -> EntityManager.s_pUser.getIntParamAt(15) == 1000
				&& !list.isVisible());
	}

	@Test
	public void aGuildMemberBuysInTheGuildShop() {
		host.enterGame("guildshop", "寨中人");
		Role role = role("guildshop");
		// 山寨 → 山寨列表 → 飞霜寨 → 申请: a newcomer of the resident's guild
		guildMenu();
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Grid guilds = (Grid) CtrlManager.QueryCustomScreen(34).getCtrl(34005);
		GameHost.waitFor("飞霜寨 first", () -> guilds.isVisible() && guilds.getGridObj(1) != null);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild row menu", () -> CtrlManager.getTopWnd(1) == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the message of joining", () -> CtrlManager.getTopWnd(1) == 50);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_BACK);

		// 山寨 → 山寨商店: 珍品, two steel swords at the members' price (480), two left in stock
		guildMenu();
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild shop", () -> CtrlManager.getTopWnd(1) == 40);
		Grid goods = (Grid) CtrlManager.QueryCustomScreen(40).getCtrl(40014);
		GameHost.waitFor("its goods", () -> goods.getGridObj(3) != null && "2".equals(goods.getGridObj(3).getString()));
		assertEquals("精钢剑", goods.getGridObj(1).getString());
		assertEquals("480", goods.getGridObj(2).getString());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> CtrlManager.getTopWnd(1) == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER); // 购买
		GameHost.waitFor("the quantity dialog", () -> CtrlManager.getTopWnd(1) == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("2");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the swords bought and the stock shown", () -> EntityManager.itemDB.size() == 7
				&& "0".equals(goods.getGridObj(3).getString()));
		assertEquals(1000 - 2 * 480, role.money);
		assertEquals("精钢剑", ((ItemEx) EntityManager.itemDB.lastElement()).name);
	}

	/** The main menu's 山寨 (its eighth entry): the guild menu. */
	private void guildMenu() {
		host.key(KeyEvent.KEYCODE_MENU);
		GameHost.waitFor("the main menu", () -> CtrlManager.getTopWnd(1) == 28);
		for (int i = 0; i < 7; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild menu", () -> CtrlManager.getTopWnd(1) == 29);
	}
}
