/*
 * Plays achievements and titles, the system settings, the security lock, the lottery and recharge
 * as a new player, through the client's menus. Each test checks window cells, the client's money
 * and the server's state. This class starts its own GameHost and server in start, which every test
 * calls first with its own account. stop tears both down after each test and switches billing back
 * off. cell, waitForCell and waitForWnd poll the open windows; systemMenu, characterMenu, bet,
 * unlock and pay hold the repeated key sequences.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.GameServer;
import server.Role;
import server.SettingsFeature;
import work.gameobj.EntityManager;
import work.mainzy.Business;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.mainzy.MyGameCanvas;
import work.mainzy.PacketProcess;
import work.ui.CustomScreen;
import work.ui.Grid;

/**
 * Achievements and titles, the system settings, the security lock, recharge and the lottery: a
 * new player plays each through the game's menus and windows.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SettingsTest {
	private GameHost host;
	private GameServer server;
	/**
	 * The server's role in slot 0 of the test's account, read to check the lock password on the
	 * server.
	 */
	private Role role;

	@After
	public void stop() {
		// As an @After method, this runs even when a test failed after turning billing on.
		SettingsFeature.billingPaysInThisTest(false);
		host.close();
		server.stop();
	}

	private void start(String account, String name) throws IOException {
		host = new GameHost();
		server = GameHost.startServer();
		host.enterGame(account, name);
		// The role can only be read after enterGame has made it.
		role = server.getWorld().account(account).slots[0];
	}

	private void key(int code) {
		host.key(code);
	}

	private static void waitForWnd(String what, int wnd) {
		GameHost.waitFor(what, () -> GameHost.topWindow() == wnd);
	}

	/** The text of cell i of a grid of an open window, "" when empty. */
	private static String cell(int wnd, int grid, int i) {
		// A closed window, an index past the grid's cells or an empty cell all give "", so
		// text.equals(cell(...)) needs no null check.
		CustomScreen c = GameHost.window(wnd);
		if (c == null) {
			return "";
		}
		Grid g = (Grid) c.getCtrl(grid);
		return i < g.getGridObjS().length && g.getGridObj(i) != null ? g.getGridObj(i).getString() : "";
	}

	private static void waitForCell(int wnd, int grid, int i, String text) {
		GameHost.waitFor("\"" + text + "\" in cell " + i + " of " + grid, () -> text.equals(cell(wnd, grid, i)));
	}

	/** Closes the message box (W50) the server's answer opened, when it is still up. */
	private void closeMessage() {
		// Back is pressed only while W50 is up; the wait that follows covers a message that was
		// already gone as well.
		if (GameHost.window(50) != null) {
			key(KeyEvent.KEYCODE_BACK);
		}
		GameHost.waitFor("the message to close", () -> GameHost.window(50) == null);
	}

	/**
	 * index is one of PacketProcess's money indexes, _USERINFO_MONEY_INT or _USERINFO_EMONEY_INT.
	 */
	private static int clientMoney(int index) {
		return EntityManager.s_pUser.getIntParamAt(index);
	}

	/** The second main menu (Back), its entry 系统 (third column, second row), then the entry k. */
	private void systemMenu(int k) {
		// Back opens the second main menu 28, and two Rights and a Down reach 系统. Center opens its
		// submenu 29, and k Rights pick the entry.
		key(KeyEvent.KEYCODE_BACK);
		waitForWnd("the second main menu", 28);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitForWnd("the system menu", 29);
		for (int i = 0; i < k; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	@Test
	public void settingsGoToTheServerAndTheLocalOnesSurviveARestart() throws IOException {
		start("sets", "阿设");
		systemMenu(3); // 设置, after 注册 of the trial account
		waitForWnd("the settings", 23);
		// the server's answers to the three questions sent on opening (rows 0, 5, 6)
		waitForCell(23, 23003, 2, "开启");
		waitForCell(23, 23003, 17, "开启");
		waitForCell(23, 23003, 20, "开启");
		assertEquals("关闭", cell(23, 23003, 11)); // row 3: invitations are not refused

		// Center toggles the focused row and Down moves on; the double Down further on skips row
		// 4.
		key(KeyEvent.KEYCODE_DPAD_CENTER); // row 0 trade: 1056 s31
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // row 1 PK requests (local)
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // row 2 PK switch: 1010 act 229
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // row 3 refuse invitations (local)
		assertEquals("开启", cell(23, 23003, 11));
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // row 5 battle rewards: 1040 b13
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // row 6 viewable: 1303 b8

		// The PK switch row changes only when the server's 1017 arrives, so it is awaited; the
		// other toggles show at once.
		waitForCell(23, 23003, 8, "开启"); // the PK switch as the server's 1017 tells it
		assertEquals("关闭", cell(23, 23003, 2));
		assertEquals("关闭", cell(23, 23003, 17));
		assertEquals("关闭", cell(23, 23003, 20));
		assertEquals("关闭", cell(23, 23003, 5));
		// Row 1's local PK-requests setting lives in Business.isaskPkOPpen.
		assertFalse(Business.isaskPkOPpen);

		key(KeyEvent.KEYCODE_BACK); // closes the window and stores the local settings
		GameHost.waitFor("the settings to close", () -> GameHost.window(23) == null);

		// opened again: rows 0, 5 and 6 as the server now answers them
		systemMenu(3);
		waitForWnd("the settings", 23);
		waitForCell(23, 23003, 2, "关闭");
		waitForCell(23, 23003, 17, "关闭");
		waitForCell(23, 23003, 20, "关闭");
		assertEquals("开启", cell(23, 23003, 11));
		for (int i = 0; i < 3; i++) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals("关闭", cell(23, 23003, 11));
		key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the settings to close", () -> GameHost.window(23) == null);

		// the program starts again: the old game thread ended (it stores the settings after their
		// window is gone), its statics as a new process has them, then the activity
		Thread game = MyGameCanvas.m_GameThread;
		host.close();
		GameHost.waitFor("the old game thread to end", () -> !game.isAlive());
		Business.isaskPkOPpen = true;
		host = new GameHost();
		assertFalse(Business.isaskPkOPpen);
	}

	@Test
	public void anAchievementsDetailsGiveItsRewardOnceAndItsTitle() throws IOException {
		start("ach", "阿成");
		// characterMenu, then Down and Right reach 成就: window 42, with its list in grid 42013.
		characterMenu();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 成就
		waitForWnd("the achievements", 42);
		waitForCell(42, 42013, 0, "初入江湖");
		assertEquals("可领取", cell(42, 42013, 3));
		assertEquals("未完成", cell(42, 42013, 7));

		// Right steps to the next kind and reloads the list; two Lefts return to the first.
		key(KeyEvent.KEYCODE_DPAD_RIGHT); // the next kind: 探索
		waitForCell(42, 42013, 0, "未雨绸缪");
		key(KeyEvent.KEYCODE_DPAD_RIGHT); // the third: 江湖
		waitForCell(42, 42013, 0, "快意恩仇");
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		waitForCell(42, 42013, 0, "初入江湖");

		// Center opens details window 43, whose cell 7 holds the reward's state. Down and Center
		// ask whether to take it, and the Menu key, the left soft key, accepts.
		key(KeyEvent.KEYCODE_DPAD_CENTER); // the details
		waitForCell(43, 43015, 7, "可领取");
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // the reward line: the question whether to take it
		waitForWnd("the reward question", 1);
		key(KeyEvent.KEYCODE_MENU);
		waitForCell(43, 43015, 7, "已领取");
		// The reward raises the money to 1100. The list in 42 under the details shows 已领取 as well.
		GameHost.waitFor("the money on the client", () -> clientMoney(PacketProcess._USERINFO_MONEY_INT) == 1100);
		waitForCell(42, 42013, 3, "已领取");
		closeMessage();

		// no second reward
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the refusal", () -> GameHost.window(50) != null);
		assertNull(GameHost.window(1));
		GameHost.idle(500);
		assertEquals(1100, clientMoney(PacketProcess._USERINFO_MONEY_INT));
		closeMessage();

		// the titles: the reward's title is listed under 成就 and can be shown
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);
		characterMenu();
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 称号
		waitForCell(42, 42013, 0, "初出茅庐");
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		waitForCell(42, 42013, 0, "江湖新秀");
		// Center opens the title menu 28, and its first entry shows the title. The state cell then
		// reads 显示, and the title appears over the head and in control 7011 of the status window.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitForWnd("the title menu", 28);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 显示
		waitForCell(42, 42013, 3, "显示");
		// over the head (1015 b 28)
		GameHost.waitFor("the title over the head", () -> "江湖新秀".equals(EntityManager.s_pUser.getTitle()));
		host.closeMessage();
		key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);
		host.tap(10, 10); // the portrait: the status window
		GameHost.waitFor("the title in the status window", () -> GameHost.topWindow() == 7
				&& GameHost.drawn(GameHost.window(7).getCtrl(7011)).contains("称号：江湖新秀"));
	}

	/** The main menu (the left soft key), its entry 人物. */
	private void characterMenu() {
		host.mainMenu(1);
		waitForWnd("the character menu", 29);
	}

	@Test
	public void theLotterySellerSellsTicketsTheMoneyPays() throws IOException {
		start("lot", "阿彩");
		// The tap at (384, 240) reaches the seller and opens lottery window 5, with the draw in
		// cell 0 and the player's tickets in cell 3.
		host.tap(384, 240); // the lottery seller, two steps away
		waitForWnd("the lottery", 5);
		waitForCell(5, 5005, 0, "福运彩 第1期");

		// The tickets cell is kept from before any bet, so the refusal is checked without knowing
		// its text.
		String none = cell(5, 5005, 3);
		// At 100 a ticket, 30 tickets cost 3000, more than the 1000 held. The server refuses, and
		// neither the tickets nor the money change.
		bet(30); // 3000 money: more than the player has
		GameHost.waitFor("the refusal", () -> GameHost.window(50) != null);
		GameHost.idle(500);
		assertEquals(none, cell(5, 5005, 3));
		assertEquals(1000, clientMoney(PacketProcess._USERINFO_MONEY_INT));
		closeMessage();

		bet(3);
		waitForCell(5, 5005, 3, "3注");
		// Three tickets cost 300: 1000 - 300 = 700.
		GameHost.waitFor("the money on the client", () -> clientMoney(PacketProcess._USERINFO_MONEY_INT) == 700);
	}

	/** On the focused draw: the menu's 投注, the number typed into the edit box, its left key. */
	private void bet(int tickets) {
		// Center opens the lottery menu 28, and Down picks 投注. Center opens edit window 1 and a
		// second Center starts the typing; Menu, the left key, sends it.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitForWnd("the lottery menu", 28);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitForWnd("the number of tickets", 1);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type(String.valueOf(tickets));
		key(KeyEvent.KEYCODE_MENU);
		GameHost.waitFor("the edit box to close", () -> GameHost.window(1) == null);
	}

	@Test
	public void theSecurityLockOpensOnlyWithItsPassword() throws IOException {
		start("lock", "阿锁");
		// 账号管理 opens its choices in window 1. Two Downs reach 账号加锁, which shows its description in
		// window 9 and then the lock window 46.
		systemMenu(1); // 账号管理
		waitForWnd("the account choices", 1);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 账号加锁
		waitForWnd("the lock's description", 9);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 打开加锁
		waitForWnd("the lock window", 46);
		// Four fields in order: password, its repeat, code, its repeat. Each takes Center, the
		// text and a Down to the next field.
		for (String text : new String[] {"lock123", "lock123", "code456", "code456"}) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			host.type(text);
			key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 确定
		// Once locked, cell 0 of 46021 reads 解锁, and the server holds the password for the role.
		waitForCell(46, 46021, 0, "解锁");
		assertEquals("lock123", SettingsFeature.lockPassword(role));
		closeMessage();

		// A wrong password brings a message and leaves 解锁; the right one turns it to 加锁.
		unlock("wrong12");
		GameHost.waitFor("the refusal", () -> GameHost.window(50) != null);
		GameHost.idle(500);
		assertEquals("解锁", cell(46, 46021, 0));
		closeMessage();

		unlock("lock123");
		waitForCell(46, 46021, 0, "加锁");
	}

	/** 解锁 on the lock window, the password typed into the server's question, its left key. */
	private void unlock(String password) {
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitForWnd("the password question", 1);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type(password);
		key(KeyEvent.KEYCODE_MENU);
		GameHost.waitFor("the question to close", () -> GameHost.window(1) == null);
	}

	@Test
	public void billingRefusesACardUnlessItPays() throws IOException {
		start("pay", "阿充");
		// Back opens the second main menu, Center its VIP商店 submenu 29, and Right and Center the
		// 充值 window 77. Two Downs and Center pick the 100 entry and open card form 78.
		key(KeyEvent.KEYCODE_BACK);
		waitForWnd("the second main menu", 28);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // VIP商店
		waitForWnd("the VIP menu", 29);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 充值
		waitForWnd("the recharge window", 77);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER); // 100 yuan
		waitForWnd("the card form", 78);
		// The card number and its password go into the form's first two fields, each with Center,
		// the text and a Down.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("1234567890");
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("654321");
		key(KeyEvent.KEYCODE_DPAD_DOWN);

		// While billing refuses, the confirmed question brings a message; the ingots stay at 0 and
		// form 78 stays open.
		pay();
		GameHost.waitFor("the refusal", () -> GameHost.window(50) != null);
		GameHost.idle(500);
		assertEquals(0, clientMoney(PacketProcess._USERINFO_EMONEY_INT));
		assertTrue(GameHost.window(78) != null);
		closeMessage();

		// Once billing pays, the same card gives 2000 ingots and the form closes.
		SettingsFeature.billingPaysInThisTest(true);
		pay();
		GameHost.waitFor("the ingots on the client", () -> clientMoney(PacketProcess._USERINFO_EMONEY_INT) == 2000);
		GameHost.waitFor("the card form to close", () -> GameHost.window(78) == null);
	}

	/** 确定充值, then the left key of the question. */
	private void pay() {
		// Center on 确定充值 opens question window 1, and the Menu key confirms it.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitForWnd("the recharge question", 1);
		key(KeyEvent.KEYCODE_MENU);
		GameHost.waitFor("the question to close", () -> GameHost.window(1) == null);
	}
}
