package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import work.ui.CtrlManager;
import work.ui.Grid;

/** J20: trading with a second player online, who is asked first. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class TradeTest extends GameJobTest {
	private SecondPlayer other;

	@After
	public void closeOther() throws Exception {
		if (other != null) {
			other.close();
		}
	}

	@Test
	public void twoPlayersOnlineTradeArmourForSilver() throws Exception {
		host.enterGame("tradea", "甲商");
		Role mine = role("tradea");
		other = new SecondPlayer(server, "tradeb", "乙商");
		Role theirs = role("tradeb");
		other.send(new Body.Writer(1005).i(other.id).b(0).b(0).s(22).s(15).i(other.map));
		GameHost.waitFor("乙商 two steps away", () -> EntityManager.getOtherPlayer(other.id) != null
				&& EntityManager.getOtherPlayer(other.id).m_ucmapX == 22);

		// asked, agreed, then called off by 乙商: 甲商's window closes too
		askTrade();
		other.send(new Body.Writer(1056).s(4).i(mine.id));
		GameHost.waitFor("the trade called off", () -> CtrlManager.QueryCustomScreen(20) == null);

		// 甲商 puts up the armour from the bag picker, 乙商 100 silver; both agree
		askTrade();
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the bag picker", () -> CtrlManager.getTopWnd(1) == 93);
		ItemEx armor = bagItem("布甲");
		Grid bag = (Grid) CtrlManager.QueryCustomScreen(93).getCtrl(93005);
		for (int i = 0; bag.getGridObj(bag.getSel()).upID != armor.ID; i++) {
			assertTrue("the armour's row", i < 8);
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the picker's menu", () -> CtrlManager.getTopWnd(1) == 28);
		host.key(KeyEvent.KEYCODE_1);
		GameHost.waitFor("the armour in my offer", () -> CtrlManager.getTopWnd(1) == 20
				&& ((Grid) CtrlManager.QueryCustomScreen(20).getCtrl(20004)).getGridObj(2).leftID == armor.ID);
		for (int i = 0; i < 4; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		other.send(new Body.Writer(1056).s(9).i(100).i(0).i(0).i(0).i(0).b(0).b(0).b(0).b(0));
		Grid offered = (Grid) CtrlManager.QueryCustomScreen(20).getCtrl(20005);
		GameHost.waitFor("乙商's silver shown", () -> "100".equals(offered.getGridObj(1).getString()));
		Body.Reader myOffer = other.waitFor("the armour shown to 乙商", m -> m.cmd == 2500 && m.i(1) == 20005);
		assertTrue(myOffer.str(3).contains("布甲"));
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		other.waitFor("甲商 agreed", m -> m.cmd == 2500 && m.i(1) == 20040);
		other.send(new Body.Writer(1056).s(10).i(mine.id));

		GameHost.waitFor("the trade made", () -> CtrlManager.QueryCustomScreen(20) == null
				&& EntityManager.s_pUser.getIntParamAt(15) == 1100);
		assertNull(EntityManager.getItem(armor.ID, EntityManager.itemDB));
		assertNotNull(ItemFeature.find(theirs, armor.ID));
		assertNull(ItemFeature.find(mine, armor.ID));
		assertEquals(1100, mine.money);
		assertEquals(900, theirs.money);
		other.waitFor("乙商's window closed", m -> m.cmd == 1056 && m.s(0) == 0x0b);
	}

	/** 甲商 taps 乙商 on the map and picks 交易 in the player menu; 乙商 is asked and agrees. */
	private void askTrade() throws Exception {
		for (int tries = 0; CtrlManager.getTopWnd(1) != 28 || EntityManager.curOther == null
				|| EntityManager.curOther.getID() != other.id; tries++) {
			assertTrue("the player menu", tries < 8);
			if (CtrlManager.getTopWnd(1) != 3) {
				// a message, or a menu or dialog of something else tapped
				host.key(CtrlManager.getTopWnd(1) == 50 ? KeyEvent.KEYCODE_DPAD_CENTER : KeyEvent.KEYCODE_BACK);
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
		other.got.clear();
		host.key(KeyEvent.KEYCODE_POUND); // 交易
		Body.Reader ask = other.waitFor("the question", m -> m.cmd == 1605 && m.s(1) == 1056);
		other.send(new Body.Writer(1056).s(ask.s(2)).b(1).i(ask.i(5)));
		GameHost.waitFor("the trade window", () -> CtrlManager.getTopWnd(1) == 20
				&& ((Grid) CtrlManager.QueryCustomScreen(20).getCtrl(20005)).getGridObj(1) != null);
		other.waitFor("乙商's trade window", m -> m.cmd == 1056 && m.s(0) == 5);
	}
}
