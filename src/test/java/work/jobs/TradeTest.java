/*
 * Trades between the client player 甲商 and a SecondPlayer 乙商 that speaks the server protocol
 * directly. The test writes 乙商's messages by hand and reads what the server sends to it, while 甲商
 * is driven through key presses. The sword id comes from 乙商's server-side Role, and 乙商 is moved to
 * x 22 so the client can tap it. askTrade opens a trade each time; the trade is called off once
 * from each side before a full exchange checks the money and items.
 */
package work.jobs;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.Body;
import server.ItemFeature;
import server.Role;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.OtherPlayer;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.Grid;

/** Trading with a second player online, who is asked first. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TradeTest extends GameJobTest {
	/**
	 * Set by the test and closed in closeOther, so the second connection ends even when the test
	 * fails.
	 */
	private SecondPlayer other;

	@After
	public void closeOther() throws Exception {
		if (other != null) {
			other.close();
		}
	}

	@Test
	public void twoPlayersOnlineTradeArmourAndSilverForASwordAndSilver() throws Exception {
		host.enterGame("tradea", "甲商");
		int me = EntityManager.s_pUser.getID();
		other = new SecondPlayer(server, "tradeb", "乙商");
		int sword = 0;
		Role theirs = role("tradeb");
		// Locks the Role while its items are read. The last 木剑 found gives the id, and sword stays
		// 0 if there is none.
		synchronized (theirs) {
			for (ItemFeature.Item it : theirs.items) {
				sword = it.kind.name.equals("木剑") ? it.id : sword;
			}
		}
		// Moves 乙商 on its own map. The wait confirms that the client sees it reach x 22.
		other.send(new Body.Writer(1005).i(other.id).b(0).b(0).s(22).s(15).i(other.map));
		GameHost.waitFor("乙商 two steps away", () -> EntityManager.getOtherPlayer(other.id) != null
				&& EntityManager.getOtherPlayer(other.id).m_ucmapX == 22);

		// asked, agreed, then called off by 乙商: 甲商's window closes too
		askTrade();
		// 乙商 calls the trade off, and the client must close its trade window 20 as a result.
		other.send(new Body.Writer(1056).s(4).i(me));
		GameHost.waitFor("the trade called off by 乙商", () -> GameHost.window(20) == null);

		// asked again, then called off by 甲商 (取消, right of the buttons row): 乙商's window closes
		askTrade();
		// Five DPAD_DOWN presses reach the button row, and two DPAD_RIGHT presses reach 取消 at its
		// right end.
		for (int i = 0; i < 5; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the trade called off by 甲商", () -> GameHost.window(20) == null);
		other.waitFor("乙商's window closed", m -> m.cmd == 1056 && m.s(0) == 0x0c);

		// 甲商 puts up 100 silver (the amount dialog) and the armour (the bag picker), 乙商 50
		// silver and its sword; both agree
		askTrade();
		// CENTER on the silver row opens the amount box. The text is typed, then DPAD_DOWN and
		// CENTER confirm it.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the amount dialog", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("100");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the amount", () -> GameHost.topWindow() == 20);
		// DPAD_DOWN to the item row, then CENTER, opens the bag picker in window 93.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the bag picker", () -> GameHost.topWindow() == 93);
		ItemEx armor = bagItem("布甲");
		Grid bag = (Grid) GameHost.window(93).getCtrl(93005);
		// Moves down until the selected cell carries the armour's id, failing after eight presses.
		for (int i = 0; bag.getGridObj(bag.getSel()).upID != armor.ID; i++) {
			assertTrue("the armour's row", i < 8);
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the picker's menu", () -> GameHost.topWindow() == 28);
		// KEYCODE_1 picks the picker menu's first entry. It puts the armour into cell 2 of 甲商's
		// offer grid 20004.
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("the armour in my offer", () -> GameHost.topWindow() == 20
				&& ((Grid) GameHost.window(20).getCtrl(20004)).getGridObj(2).leftID == armor.ID);
		// Four DPAD_DOWN presses and CENTER come before 乙商's offer is sent.
		for (int i = 0; i < 4; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// 乙商's offer: 50 silver and the sword, with the remaining slots zero.
		other.send(new Body.Writer(1056).s(9).i(50).i(sword).i(0).i(0).i(0).b(0).b(0).b(0).b(0));
		Grid offered = (Grid) GameHost.window(20).getCtrl(20005);
		int theSword = sword;
		GameHost.waitFor("乙商's offer shown", () -> "50".equals(offered.getGridObj(1).getString())
				&& offered.getGridObj(2).leftID == theSword);
		// The server mirrors 甲商's offer to 乙商 as text for control 20005. It must begin with the
		// 100 silver and name the armour.
		Body.Reader myOffer = other.waitFor("甲商's offer shown to 乙商", m -> m.cmd == 2500 && m.i(1) == 20005);
		assertTrue(myOffer.str(3), myOffer.str(3).startsWith("a银两_@a100_@") && myOffer.str(3).contains("布甲"));
		// DPAD_RIGHT and CENTER agree to the trade, and 乙商 is told through control 20040.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		other.waitFor("甲商 agreed", m -> m.cmd == 2500 && m.i(1) == 20040);
		other.send(new Body.Writer(1056).s(10).i(me));

		// 1000 − 100 + 50 = 950. The sword must be in 甲商's bag and the armour gone from it.
		GameHost.waitFor("the trade made", () -> GameHost.window(20) == null
				&& EntityManager.s_pUser.getIntParamAt(15) == 950
				&& EntityManager.getItem(theSword, EntityManager.itemDB) != null);
		assertNull(EntityManager.getItem(armor.ID, EntityManager.itemDB));
		other.waitFor("乙商's window closed", m -> m.cmd == 1056 && m.s(0) == 0x0b);
	}

	/** 甲商 taps 乙商 on the map and picks 交易 in the player menu; 乙商 is asked and agrees. */
	private void askTrade() throws Exception {
		// Repeats until the player menu (window 28) is open for 乙商 itself, failing after eight
		// tries.
		for (int tries = 0; GameHost.topWindow() != 28 || EntityManager.curOther == null
				|| EntityManager.curOther.getID() != other.id; tries++) {
			assertTrue("the player menu", tries < 8);
			if (GameHost.topWindow() != 3) {
				// a message, or a menu or dialog of something else tapped
				host.key(GameHost.topWindow() == 50 ? KeyEvent.KEYCODE_DPAD_CENTER : KeyEvent.KEYCODE_BACK);
				GameHost.idle(300);
				continue;
			}
			MapEx map = MapEx.getInstance();
			OtherPlayer p = EntityManager.getOtherPlayer(other.id);
			// above the cell: the lottery seller two cells below takes taps on its own row and the next
			host.tap(p.m_ucmapX * MapEx.cellWidth + MapEx.cellWidth / 2 - map.m_Left,
					p.m_ucmapY * MapEx.cellHeight - MapEx.cellHeight / 2 - map.m_Top);
			GameHost.idle(500);
		}
		// Old messages are cleared, so the waits below match only replies to this request.
		other.got.clear();
		// KEYCODE_POUND picks 交易 in the player menu.
		host.key(KeyEvent.KEYCODE_POUND); // 交易
		Body.Reader ask = other.waitFor("the question", m -> m.cmd == 1605 && m.s(1) == 1056);
		// 乙商 agrees by echoing the question's s(2) and i(5) with b(1).
		other.send(new Body.Writer(1056).s(ask.s(2)).b(1).i(ask.i(5)));
		// The wait requires both 甲商's trade window with 乙商's side filled and 乙商 being told that
		// its own window opened.
		GameHost.waitFor("the trade window", () -> GameHost.topWindow() == 20
				&& ((Grid) GameHost.window(20).getCtrl(20005)).getGridObj(1) != null);
		other.waitFor("乙商's trade window", m -> m.cmd == 1056 && m.s(0) == 5);
	}
}
