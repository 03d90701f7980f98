/*
 * Learns a formula at the grocer and then makes it by its second way, checking money, the bag and
 * the made item. GameJobTest supplies a fresh client and server. askGrocer(7) opens the study list
 * (window 56), whose first entry is learned through its menu. Backing out to the map and asking
 * with option 4 opens the make list, whose third entry opens window 57. The grid helpers return
 * null or "" while a window or cell is missing, so every wait can poll them until the server's
 * reply fills the window.
 */
package work.jobs;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;

/** The grocer's formulas: one learned in his study list, then made its second way (W57's tab). */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class CraftTest extends GameJobTest {

	@Test
	public void aFormulaLearnedThenMadeTheSecondWay() {
		host.enterGame("learn", "学徒");
		ItemEx sword = bagItem("木剑");

		// 学习配方: 精钢剑, the first of his study list
		askGrocer(7);
		GameHost.waitFor("the study list", () -> GameHost.topWindow() == 56
				&& GameHost.window(56).getVarAt(0).getData() == 2815
				&& "学费：100两".equals(text(56, 56003, 2)));
		// Confirm on the list's first row opens its menu (window 28). pressUntil repeats the key
		// in case the first press is not taken.
		pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, 28); // the 学习 / 查看 menu
		host.key(KeyEvent.KEYCODE_1); // 学习
		GameHost.waitFor("learned", () -> "已学会".equals(text(56, 56003, 2)));
		// Int param 15 is the money (ItemsTest's money() reads the same index). Learning takes the
		// listed 100 fee, leaving 900.
		GameHost.waitFor("the fee paid", () -> EntityManager.s_pUser.getIntParamAt(15) == 900);

		// 打造物品: now the third of the make list; its second way (丹药淬炼) takes the sword,
		// the pills and 200
		pressUntil(KeyEvent.KEYCODE_BACK, 3);
		askGrocer(4);
		// The make list counts as loaded once cell 6 of grid 56003 exists. Two Downs then select
		// its third row.
		GameHost.waitFor("the formulas", () -> GameHost.topWindow() == 56 && cell(56, 56003, 6) != null);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("its tabs", () -> GameHost.topWindow() == 57
				&& GameHost.window(57).getCtrl(57040).isVisible() && cell(57, 57004, 0) != null);
		// Right moves to the formula's second tab. That tab is ready when cell 4 of grid 57004
		// names 回气丹.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		GameHost.waitFor("the second way", () -> "回气丹".equals(text(57, 57004, 4)));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER); // 打造
		GameHost.waitFor("a steel sword made", () -> hasItem("精钢剑"));
		// Making by this way costs 200, taking the money from 900 to 700.
		GameHost.waitFor("its price paid", () -> EntityManager.s_pUser.getIntParamAt(15) == 700);
		// The sword is checked by its ID in itemDB rather than by name, since the made 精钢剑 is a
		// different item. Both inputs must be gone.
		assertTrue(!hasItem("回气丹") && EntityManager.getItem(sword.ID, EntityManager.itemDB) == null);
	}

	/** Cell i of grid id of window wnd (null when empty). */
	private static ScreenBase cell(int wnd, int id, int i) {
		CustomScreen cs = GameHost.window(wnd);
		ScreenBase[] cells = cs == null ? null : ((Grid) cs.getCtrl(id)).getGridObjS();
		return cells == null || i >= cells.length ? null : cells[i];
	}

	/**
	 * Gives "" in place of a missing cell, so callers can compare with equals without a null
	 * check.
	 */
	private static String text(int wnd, int id, int i) {
		ScreenBase c = cell(wnd, id, i);
		return c == null ? "" : c.getString();
	}

	/** Presses key until window wnd is on top. */
	private void pressUntil(int key, int wnd) {
		for (int i = 0; GameHost.topWindow() != wnd; i++) {
			assertTrue("window " + wnd, i < 4);
			host.key(key);
			GameHost.idle(500);
		}
	}

	/**
	 * Exact name match over the client's whole bag.
	 */
	private static boolean hasItem(String name) {
		for (int i = 0; i < EntityManager.itemDB.size(); i++) {
			if (((ItemEx) EntityManager.itemDB.elementAt(i)).name.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
