/*
 * Runs the client against a local GameServer through everything around logging in. GameHost taps
 * screen points, types and sends keys, and waitFor polls until a window number is on top. The
 * server's World is set up before a step or checked after it. On the 640x360 screen, windows are
 * known by number: 1 a question or choice box, 2 the login window, 4 the server list, 28 a menu,
 * 50 a message, 114 registration and 115 the password window. Each test gets a new host and
 * server, and both are stopped afterwards.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import java.io.DataOutputStream;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import base.utils.RMS;
import base.utils.Utils;
import server.Body;
import server.GameServer;
import server.Wire;
import server.World;
import work.api.Const;
import work.gameobj.EntityManager;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.Engine;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CtrlManager;
import work.ui.CustomScreen;

/** The account around the way in: registering, passwords, roles, network mode, logging in again. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class AccountTest {
	private GameHost host;
	private GameServer server;
	/**
	 * The server's accounts and roles: tests register accounts here directly and read passwords
	 * back from it.
	 */
	private World world;

	@Before
	public void start() throws Exception {
		host = new GameHost();
		server = GameHost.startServer();
		world = server.getWorld();
	}

	@After
	public void stop() {
		host.close();
		server.stop();
	}

	private void toLoginWindow() {
		// A tap at the screen's centre leaves the logo, and the centre key accepts the privacy
		// question.
		host.tap(320, 180);
		GameHost.waitFor("the privacy question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the login window", () -> GameHost.topWindow() == 2);
	}

	/** The account in the login window; null while the window is not there (it is reopened). */
	private String loginAccount() {
		CustomScreen login = GameHost.window(2);
		// Control 2015 of the login window holds the account field.
		return login == null ? null : login.getCtrl(2015).getString();
	}

	@Test
	public void refusingThePrivacyPolicyGoesBackToTheLogo() {
		host.tap(320, 180);
		GameHost.waitFor("the privacy question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the logo", () -> GameHost.topWindow() == CtrlManager.CTRL_LOGININ_WND);
		// Refusing means the login window never opened.
		assertNull(GameHost.window(2));
	}

	@Test
	public void registeringMakesTheAccountAndFillsTheLogin() {
		toLoginWindow();
		// This point of the login window opens registration. Its three fields are the account, the
		// password and its repeat, and the tap at (320, 247) sends them.
		host.tap(303, 180);
		GameHost.waitFor("the register window", () -> GameHost.topWindow() == 114);
		host.tap(346, 85);
		host.type("newuser1");
		host.tap(346, 121);
		host.type("secret1");
		host.tap(346, 157);
		host.type("secret1");
		host.tap(320, 247);
		// The server must hold the account first, and only then does the login window show the new
		// name.
		GameHost.waitFor("the account", () -> world.account("newuser1") != null);
		assertEquals("secret1", world.account("newuser1").password);
		GameHost.waitFor("the login filled in", () -> "newuser1".equals(loginAccount()));
	}

	@Test
	public void fastRegistrationMakesARandomAccountAndKeepsIt() {
		toLoginWindow();
		// This point of a freshly opened login window registers a generated account.
		host.tap(135, 220);
		// The client keeps the pair in record 1 of the register store as "account|password".
		GameHost.waitFor("the kept registration", () -> RMS.loadRms(Const.strRMS_Register, 1) != null);
		String[] kept = Utils.splitString(RMS.loadRms(Const.strRMS_Register, 1), "|");
		// The generated account has 13 characters, and the kept password is the one the server
		// holds.
		assertEquals(13, kept[0].length());
		assertEquals(kept[1], world.account(kept[0]).password);
	}

	@Test
	public void theSecurityAnswersSetANewPassword() throws Exception {
		world.register("keeper1", "pwkeeper1", "pwkeeper1");
		world.setAnswers("keeper1", "pwkeeper1", new String[] { "a1", "a2", "a3" });
		// Logging in and pressing Back returns to the login window, where the same point as fast
		// registration now opens window 115.
		host.logIn("keeper1");
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the login window", () -> GameHost.topWindow() == 2);
		host.tap(135, 220);
		GameHost.waitFor("the password window", () -> GameHost.topWindow() == 115);
		// The six fields sit 30 pixels apart from y = 45: the account, the three answers, the new
		// password and its repeat.
		String[] typed = { "keeper1", "a1", "a2", "a3", "newpass2", "newpass2" };
		for (int i = 0; i < typed.length; i++) {
			host.tap(360, 45 + 30 * i);
			host.type(typed[i]);
		}
		host.tap(225, 235);
		GameHost.waitFor("the new password", () -> "newpass2".equals(world.account("keeper1").password));
	}

	@Test
	public void aKeptRoleIsChosenAndEntered() throws Exception {
		// The role exists on the server before the client logs in, so it shows in slot 0 of the
		// role list.
		world.createRole(world.register("old1", "pwold1", "pwold1"), "老侠", 0, 0, 0, 0);
		host.logIn("old1");
		GameHost.waitFor("the role's name", () -> "老侠".equals(roleName(0)));
		host.enterTheFirstRole();
		assertEquals("老侠", EntityManager.s_pUser.getName());
	}

	@Test
	public void deletingARoleNeedsTheAccountPassword() throws Exception {
		world.createRole(world.register("old2", "pwold2", "pwold2"), "旧侠", 0, 0, 0, 0);
		host.logIn("old2");
		GameHost.waitFor("the role's name", () -> "旧侠".equals(roleName(0)));
		// The centre key opens the role's menu, and its second entry asks for the account password
		// in box 1.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the role menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the password box", () -> GameHost.topWindow() == 1);
		// The centre key starts typing into the box, and down then centre confirms.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type("pwold2");
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// A deleted role's slot stays in the list with a name that reads as "".
		GameHost.waitFor("the slot emptied", () -> "".equals(roleName(0)));
	}

	@Test
	public void switchingRoleLeavesTheMapForTheRoleSlots() {
		host.enterGame("switch1", "换角");
		// The second entry of account choice 1 leaves the map for the role slots and clears the
		// user.
		host.openAccountChoices(1);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the role slots", () -> GameHost.topWindow() == 4 && EntityManager.s_pUser == null);
		GameHost.waitFor("the role in its slot", () -> "换角".equals(roleName(0)));
	}

	@Test
	public void theClientCatchesAnEmptyAccount() {
		toLoginWindow();
		// Logging in with the account field left empty.
		host.tap(135, 180);
		GameHost.waitFor("the message", () -> GameHost.topWindow() == 50);
		// The client refuses it on its own: a message, no server list and no account name set.
		assertNull(GameHost.window(4));
		assertNull(Business.accName);
	}

	@Test
	public void aWrongPasswordIsRefusedBackToTheLogin() throws Exception {
		world.register("wrong1", "right11", "right11");
		toLoginWindow();
		// The account and password fields of the login window sit at these points.
		host.tap(225, 76);
		host.type("wrong1");
		host.tap(225, 110);
		host.type("notright");
		host.tap(135, 180);
		// A wrong password still reaches the server list. The centre key picks the server, then
		// the line, and the refusal comes only after that.
		GameHost.waitFor("the server list", () -> GameHost.topWindow() == 4);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the line menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the login window again", () -> GameHost.window(2) != null
				&& GameHost.window(4) == null);
		// Back in the login window, no role list is kept.
		assertNull(BusinessOne.getBusiness().m_LoginRole);
	}

	@Test
	public void theChosenNetworkModeIsKept() {
		toLoginWindow();
		// The network choices open in box 1, and the centre key keeps the first choice in record 1
		// of the net-set store, with isCmNet set to 2.
		host.tap(303, 220);
		GameHost.waitFor("the network choices", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the choice kept", () -> RMS.loadRms(Const.strRMS_NetSet, 1) != null);
		assertEquals(2, Engine.isCmNet);
	}

	@Test
	public void loggingInAgainLeavesTheGameForTheLogin() {
		host.enterGame("again1", "再来");
		host.openAccountChoices(1);
		// The first entry of account choice 1 logs in again and clears the user.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the login window", () -> GameHost.topWindow() == 2 && EntityManager.s_pUser == null);
	}

	@Test
	public void aTrialAccountIsRegisteredFromInsideTheGame() throws Exception {
		// an account made at its first login is a trial account: 注册 heads the system menu
		host.enterGame("trial1", "试玩");
		// Back opens the menu bar. Down, right, right and centre reach system menu 29, whose first
		// control, 28001, holds 注册 for a trial account.
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the system menu", () -> GameHost.topWindow() == 29);
		assertEquals("注册", GameHost.window(29).getCtrl(28001).getString());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the register window", () -> GameHost.topWindow() == 114);
		host.tap(346, 85);
		host.type("member1");
		host.tap(346, 121);
		host.type("secret2");
		host.tap(346, 157);
		// The repeat differs from the password, so the first try is refused with a message.
		// Closing it leaves window 114 open while the user stays in the game.
		host.type("secret3");
		// the window's 注册 button, like its soft key, registers over the game link
		host.tap(320, 247);
		GameHost.waitFor("the refusal", () -> GameHost.topWindow() == 50);
		host.closeMessage();
		assertEquals(114, GameHost.topWindow());
		assertNotNull(EntityManager.s_pUser);
		// Retyping the repeat so it matches lets the registration through on the server.
		host.tap(346, 157);
		host.type("secret2");
		host.tap(320, 247);
		GameHost.waitFor("the register window closed", () -> GameHost.window(114) == null);
		assertEquals("secret2", world.account("member1").password);
		// After registering, the user's byte parameter 41 reads 0.
		assertEquals(0, EntityManager.s_pUser.getByteParamAt(41));

		// the new name and password, kept in the login window, lead back to the same role
		host.openAccountChoices(0);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the login window", () -> GameHost.topWindow() == 2 && EntityManager.s_pUser == null);
		assertEquals("member1", loginAccount());
		// Control 2013 of the login window names the last server used.
		assertEquals("上次登录：" + World.SERVER_NAME, GameHost.window(2).getCtrl(2013).getString());
		host.toTheRoleSlots();
		GameHost.waitFor("the role's name", () -> "试玩".equals(roleName(0)));
		host.enterTheFirstRole();
		assertEquals("试玩", EntityManager.s_pUser.getName());
	}

	@Test
	public void aSecondLoginOfTheAccountMakesTheGameQuit() throws Exception {
		host.enterGame("twice1", "两次");
		// A second connection to the game port logs in the same account in one 1052 frame carrying
		// a freshly issued ticket, the region, three zero bytes, the account and its password.
		try (Socket other = new Socket(GameServer.HOST, server.getGamePort())) {
			DataOutputStream out = new DataOutputStream(other.getOutputStream());
			Wire.writeFrame(out, new Body.Writer(1052).i(world.issueTicket(world.account("twice1")))
					.i(World.REGION).b(0).b(0).b(0).str("twice1").str("pwtwice1").bytes());
			out.flush();
			// The client ends its activity rather than staying in the game.
			GameHost.waitFor("the game to quit", () -> host.midlet.isFinishing());
		}
	}

	private static String roleName(int slot) {
		// m_LoginRole holds one MyDataType array per slot, with the name at index 5. It is null
		// while no role list has been received.
		Object role = BusinessOne.getBusiness().m_LoginRole == null ? null
				: BusinessOne.getBusiness().m_LoginRole.elementAt(slot);
		return role == null ? null : ((base.utils.MyDataType[]) role)[5].toString();
	}
}
