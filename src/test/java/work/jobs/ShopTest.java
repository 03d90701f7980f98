/*
 * Sells a worn sword to the grocer and buys it back, driving the client only through key presses.
 * After each press the test waits on game state instead of sleeping a fixed time, because every
 * step needs a server reply. The grid of window 145 is fetched once and reused for both the 出售 and
 * the 回购 tab, since switching tabs refills the same control. Money starts at 1000, so the expected
 * totals are 1060 after the sale and 1000 after the buyback.
 */
package work.jobs;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.Grid;

/** Selling to the grocer and buying back from him what was sold (W145's 回购 tab). */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ShopTest extends GameJobTest {

	@Test
	public void aSwordSoldToTheGrocerIsBoughtBack() {
		host.enterGame("buyback", "回购客");
		ItemEx sword = bagItem("木剑");
		askGrocer(0); // 买卖物品
		GameHost.waitFor("the shop", () -> GameHost.window(145) != null);
		Grid list = (Grid) GameHost.window(145).getCtrl(145005);
		GameHost.waitFor("the shop", () -> list.getGridObj(0) != null);

		// 出售: the worn sword's row → 出售 → yes, for 60 (half its price for 60 of 100 durability)
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Each line is getSelMaxCol cells wide, so the first cell of the current line holds that
		// row's item id. DPAD_DOWN moves down until that id is the sword's.
		while (list.getGridObj(list.getGridCurLine() * list.getSelMaxCol()).upID != sword.ID) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("the sale question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Both conditions must hold: the sword has left itemDB and the money has risen from 1000
		// to 1060.
		GameHost.waitFor("the sword sold", () -> EntityManager.getItem(sword.ID, EntityManager.itemDB) == null
				&& EntityManager.s_pUser.getIntParamAt(15) == 1000 + 60);

		// 回购: the sword listed; its row takes it back for what it fetched
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Cell 0 carries the sold item's id and cell 2 its price text. The buyback price must
		// equal the 60 the sword fetched.
		GameHost.waitFor("the sword listed", () -> list.isVisible() && list.getGridObj(0) != null
				&& list.getGridObj(0).upID == sword.ID && "60".equals(list.getGridObj(2).getString()));
		// One DPAD_DOWN moves the focus from the tab strip onto the first row.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// An amount of 60 shows that the sword comes back with the wear it had when sold, not
		// repaired.
		GameHost.waitFor("the sword back in the bag, worn as it was",
				() -> EntityManager.getItem(sword.ID, EntityManager.itemDB) != null
				&& EntityManager.getItem(sword.ID, EntityManager.itemDB).amount == 60);
		// 1060 minus the 60 paid gives 1000 again. The list hides once its only row is taken.
		GameHost.waitFor("the money shown and the list empty", () -> EntityManager.s_pUser.getIntParamAt(15) == 1000
				&& !list.isVisible());
	}
}
