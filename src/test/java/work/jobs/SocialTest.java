/*
 * Runs the social features end to end against an in-process server. Each test logs in a fresh
 * character, drives the client with key presses and map taps, and checks the result on client
 * state (top window, grids, EntityManager, Business). Where only the server can confirm an effect,
 * it reads the server's Role records. The resident role 燕飞霜 is looked up by name before each test
 * and is the other party for teams, friends, mail, master and sworn brotherhood. The guild-invite
 * test adds a SecondPlayer that writes and reads raw protocol messages. The private helpers turn
 * menu paths into counts of DPAD_RIGHT presses from the first entry, so their index arguments
 * follow the menu order.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.Body;
import server.GameServer;
import server.Role;
import server.World;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.gameobj.OtherPlayer;
import work.gameobj.User;
import work.mainzy.Business;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.TextEx;

/**
 * Team, friends and enemies, guild, mail, master and apprentice, rankings: a new player and the
 * resident 燕飞霜.
 */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class SocialTest {
	/**
	 * Started fresh for each test in start and stopped in stop.
	 */
	private GameServer server;
	private GameHost host;
	/**
	 * Server-side state, read directly to check what the client cannot show, such as a role's
	 * position.
	 */
	private World world;
	/**
	 * Stays null if no role is named 燕飞霜.
	 */
	private Role her;
	/**
	 * Assigned only by the guild-invite test. Otherwise it stays null and stop skips it.
	 */
	private SecondPlayer other;

	@Before
	public void start() throws Exception {
		host = new GameHost();
		server = GameHost.startServer();
		world = server.getWorld();
		// The loop does not break, so if two roles shared the name, the last one would be kept.
		for (Role r : world.allRoles()) {
			if (r.name.equals("燕飞霜")) {
				her = r;
			}
		}
	}

	/**
	 * Tears down in order: the second player's connection first, then the client, then the server.
	 */
	@After
	public void stop() throws Exception {
		if (other != null) {
			other.close();
		}
		host.close();
		server.stop();
	}

	@Test
	public void aTeamIsMadeLedFollowedLeftKickedAndDisbanded() {
		host.enterGame("team", "队长");
		// Saved because the player's server-side Role is fetched by this id further on.
		int me = EntityManager.s_pUser.getID();
		createAndInvite();

		// the member list; 燕飞霜 made leader, the player follows her as she walks
		memberRow(1);
		// On her row, the first entry of the member menu is the handover, which asks a question in
		// window 1.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the handover question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the new leader", () -> Business.getBusiness().getTeamLeaderID() == her.id);
		GameHost.waitFor("following her", () -> User.followLeaderFlag);
		// The server's own record of the player, so its x and y are the positions the server has
		// accepted.
		Role mine = role(me);
		OtherPlayer herOnScreen = EntityManager.getOtherPlayer(her.id);
		// Her x is recorded first, so the wait that follows proves she has actually started
		// walking.
		int herX = herOnScreen.m_ucmapX;
		GameHost.waitFor("her steps", () -> herOnScreen.m_ucmapX != herX);
		// the player's steps reach the server, one cell behind her
		GameHost.waitFor("the player behind her", () -> EntityManager.s_pUser.m_ucmapX == mine.x
				&& EntityManager.s_pUser.m_ucmapY == mine.y
				&& Math.abs(mine.x - herOnScreen.m_ucmapX) + Math.abs(mine.y - herOnScreen.m_ucmapY) == 1);

		// leaving (menu 队伍 → 离开队伍, confirmed)
		CtrlManager.closeCtrl(145);
		// Window 145 is closed first, then the team menu is opened again from the main menu.
		teamMenu();
		// One DPAD_RIGHT moves to the second entry, 离开队伍.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the leave question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Both the team flag and the local member list must be cleared.
		GameHost.waitFor("out of the team", () -> Business.isInATeam() == 0 && EntityManager.s_teamMembers.isEmpty());

		// kicking her out of a new team, then disbanding it
		createAndInvite();
		memberRow(1);
		// On her row, the second entry of the member menu is the kick.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the kick question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Only the player remains, so the list shrinks to one.
		GameHost.waitFor("her kicked", () -> EntityManager.s_teamMembers.size() == 1);
		// On the player's own row, the first entry of the member menu disbands the team.
		memberRow(0);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the disband question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Disbanding also closes the team window 145.
		GameHost.waitFor("the team disbanded", () -> Business.isInATeam() == 0 && GameHost.window(145) == null);
	}

	@Test
	public void aFriendIsAddedListedViewedBrokenWithAndTheEnemyRemoved() {
		host.enterGame("friend", "交友");
		// The second entry of her player menu adds her as a friend, and a message in window 50
		// confirms it.
		playerMenu(1);
		GameHost.waitFor("the message", () -> GameHost.topWindow() == 50);
		host.closeMessage();

		host.mainMenu(5);
		// Main-menu entry 5 opens the friend window 12. friendRow waits until she is in its first
		// row.
		Grid list = friendRow();

		// 查看: her status window over the list
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the friend menu", () -> GameHost.topWindow() == 28);
		// CENTER on the row opens the friend menu; CENTER again picks its first entry, 查看.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The status window's title is her name between two ※ (U+203B) marks, for example "※燕飞霜※".
		GameHost.waitFor("her status", () -> GameHost.topWindow() == 7
				&& ("\u203B" + her.name + "\u203B").equals(GameHost.window(7).m_ScreenStr));
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the list again", () -> GameHost.topWindow() == 12);

		// 绝交: she leaves the friends for the enemies
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the friend menu", () -> GameHost.topWindow() == 28);
		// Five DPAD_RIGHT presses reach the sixth entry, 绝交.
		for (int i = 0; i < 5; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Her row was the only one, so the grid hides once she leaves it.
		GameHost.waitFor("the friend list empty", () -> !list.isVisible());
		host.closeMessage();

		// DPAD_RIGHT switches the tab to the enemy list, which fills the same grid control 12001.
		// That is why list is reused below.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		friendRow();
		// The tab label read from control 12003 confirms that the enemy tab is the one shown.
		assertEquals("仇人", CustomScreen.getListCurStr(GameHost.window(12), 12003));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the enemy menu", () -> GameHost.topWindow() == 28);
		// The second entry of the enemy menu removes her from the enemy list.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the enemy list empty", () -> !list.isVisible());
	}

	/** W12's list with 燕飞霜 in its first row. */
	private Grid friendRow() {
		GameHost.waitFor("the list", () -> GameHost.window(12) != null);
		Grid list = (Grid) GameHost.window(12).getCtrl(12001);
		GameHost.waitFor("her in the list", () -> list.isVisible() && list.getGridObj(0) != null && list.getGridObj(0).upID == her.id);
		return list;
	}

	@Test
	public void aLetterWithMoneyGoesOutComesBackAndIsTakenAndDeleted() {
		host.enterGame("post", "寄信人");
		// Main-menu entry 3 opens menu window 29. Its second entry opens a new letter (window 104)
		// over the inbox (window 105).
		host.mainMenu(3);
		GameHost.waitFor("the talk menu", () -> GameHost.topWindow() == 29);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("a new letter over the inbox",
				() -> GameHost.topWindow() == 104 && GameHost.window(105) != null);
		CustomScreen letter = GameHost.window(104);
		// Keys are sent only after the letter's recipient grid has been filled, so they land on a
		// ready window.
		GameHost.waitFor("the letter filled", () -> ((Grid) letter.getCtrl(104007)).getGridObj(0) != null);

		// the recipient by id, then 300 silver
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the recipient menu", () -> GameHost.topWindow() == 28);
		// The second entry of the recipient menu asks for an id in the input box, which enter
		// fills.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		enter(Integer.toString(her.id));
		GameHost.waitFor("the recipient", () -> ((Grid) letter.getCtrl(104007)).getGridObj(0).upID == her.id);
		// DPAD_DOWN moves to the attachment row. Two DPAD_RIGHT presses then pick the menu's third
		// entry, the money amount.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the attachment menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		enter("300");
		// The attached amount is carried in leftID of the attachment grid's first cell.
		GameHost.waitFor("the money attached", () -> ((Grid) letter.getCtrl(104009)).getGridObj(0).leftID == 300);
		// Three DPAD_DOWN presses reach control 104010. The assertion checks the focus is there
		// before CENTER sends the letter.
		for (int i = 0; i < 3; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(104010, letter.getfocusedID());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);

		// sent: the money leaves; she sends the letter back
		GameHost.waitFor("the money sent", () -> EntityManager.s_pUser.getIntParamAt(15) == 700);
		host.closeMessage();
		// BACK closes the letter and uncovers the inbox beneath it.
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the inbox", () -> GameHost.topWindow() == 105);
		Grid inbox = (Grid) GameHost.window(105).getCtrl(105006);
		GameHost.waitFor("the returned letter", () -> inbox.isVisible() && inbox.getGridObj(0) != null && inbox.getGridObj(0).upID == 128);
		// Cell 3 of the first row holds the sender's name.
		assertEquals("燕飞霜", inbox.getGridObj(3).getString());

		// 取出, then 丢弃
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the letter menu", () -> GameHost.topWindow() == 28);
		// The first entry of the letter menu, 取出, takes the money out: 700 + 300 = 1000.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the money back", () -> EntityManager.s_pUser.getIntParamAt(15) == 1000);
		// The letter stays in the inbox, but its first cell's upID drops to 0 once its contents
		// are taken.
		GameHost.waitFor("the letter emptied", () -> inbox.getGridObj(0) != null && inbox.getGridObj(0).upID == 0);
		host.closeMessage();
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the letter menu", () -> GameHost.topWindow() == 28);
		// Two DPAD_RIGHT presses reach the third entry, 丢弃, which asks for confirmation.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the delete question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the inbox empty", () -> !inbox.isVisible());
	}

	@Test
	public void theRankingsListThePlayersAndTheOwnStrengthItsParts() {
		host.enterGame("rank", "排行者");
		int me = EntityManager.s_pUser.getID();
		// Second-menu entry 2, then its submenu entry 3, opens the ranking window 39.
		secondMenu(2, 3);
		GameHost.waitFor("the rankings", () -> GameHost.topWindow() == 39);
		CustomScreen w = GameHost.window(39);
		Grid grid = (Grid) w.getCtrl(39004);
		GameHost.waitFor("the strength ranking", () -> grid.isVisible() && grid.getGridObj(4) != null);
		// Cell 1 holds 燕飞霜's id and cell 4 the player's, so she is listed before the new player.
		assertEquals(her.id, grid.getGridObj(1).upID);
		assertEquals(me, grid.getGridObj(4).upID);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The level tab shows the new player at "1级" in cell 5 and her at "15级" in cell 2.
		GameHost.waitFor("the level ranking", () -> grid.getGridObj(5) != null && grid.getGridObj(5).getString().equals("1级"));
		assertEquals("15级", grid.getGridObj(2).getString());
		// 宠物: 查看 on the first row opens that pet's status window, though 燕飞霜 owns it
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The pet tab names each pet with its owner in full-width parentheses.
		GameHost.waitFor("the pet ranking", () -> "灵狐（燕飞霜）".equals(grid.getGridObj(1).getString()));
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("her pet's status", () -> GameHost.topWindow() == 8
				&& "※灵狐※".equals(GameHost.window(8).m_ScreenStr));
		// This BACK closes the pet status; the next one closes the rankings.
		host.key(KeyEvent.KEYCODE_BACK);

		// 人物 → 实力: the player's own strength
		host.key(KeyEvent.KEYCODE_BACK);
		host.mainMenu(1);
		GameHost.waitFor("the role menu", () -> GameHost.topWindow() == 29);
		// Five DPAD_RIGHT presses reach the sixth entry of the role menu, 实力.
		for (int i = 0; i < 5; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Window 39 is used again, now with the grid hidden. Text control 39005 holds five lines:
		// the sum and its four parts.
		GameHost.waitFor("the own strength: the sum and four parts", () -> GameHost.window(39) != null
				&& !GameHost.window(39).getCtrl(39004).isVisible()
				&& ((TextEx) GameHost.window(39).getCtrl(39005)).getVectorSize() == 5);
	}

	@Test
	public void anApprenticeTakesAndLeavesAMasterAndSwearsBrotherhood() {
		host.enterGame("tutor", "学徒");
		// Entry 9 of her player menu makes the request, and a message in window 50 confirms it.
		playerMenu(9);
		GameHost.waitFor("the message", () -> GameHost.topWindow() == 50);
		host.closeMessage();

		// Second-menu entry 2, then its submenu entry 4, opens the master window 41.
		secondMenu(2, 4);
		GameHost.waitFor("the master window", () -> GameHost.topWindow() == 41);
		Grid master = (Grid) GameHost.window(41).getCtrl(41012);
		// Cell 2 of the master grid carries the master's id.
		GameHost.waitFor("the master row", () -> master.getGridObj(2) != null && master.getGridObj(2).upID == her.id);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the master menu", () -> GameHost.topWindow() == 28);
		// Two DPAD_RIGHT presses reach the master menu's third entry, which ends the tie. After it
		// the cell's upID reads 0.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("no master", () -> master.getGridObj(2).upID == 0);
		host.closeMessage();
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		// 结拜 with her, confirmed; W38 lists her
		playerMenu(7);
		GameHost.waitFor("the question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("sworn", () -> GameHost.topWindow() == 50);
		host.closeMessage();
		secondMenu(2, 1);
		GameHost.waitFor("the sworn list", () -> GameHost.topWindow() == 38);
		Grid sworn = (Grid) GameHost.window(38).getCtrl(38004);
		GameHost.waitFor("her in it", () -> sworn.isVisible() && sworn.getGridObj(0) != null && sworn.getGridObj(0).upID == her.id);
	}

	@Test
	public void aPlayerJoinsAGuildSeesItAndItsShopRaisesItsTechnologyAppliesForItsWarAndLeavesIt() {
		host.enterGame("guild", "新喽啰");
		int me = EntityManager.s_pUser.getID();
		// Main-menu entry 7 opens the guild menu. Its first entry, for a player without a guild,
		// opens the guild list in window 34.
		host.mainMenu(7);
		GameHost.waitFor("the guild menu", () -> GameHost.topWindow() == 29);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild list", () -> GameHost.topWindow() == 34);
		Grid list = (Grid) GameHost.window(34).getCtrl(34005);
		// Cell 1 carries the first guild's id, 1001.
		GameHost.waitFor("飞霜寨 first", () -> list.isVisible() && list.getGridObj(1) != null && list.getGridObj(1).upID == 1001);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild row menu", () -> GameHost.topWindow() == 28);
		// The first entry of the row menu joins the guild. The player's guild rank then reads 9.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("a newcomer of 飞霜寨", () -> EntityManager.s_pUser.get_SYN_rank() == 9);
		// its name over the head (1015 b 3)
		GameHost.waitFor("the guild over the head", () -> "飞霜寨".equals(EntityManager.s_pUser.getSynName()));
		host.closeMessage();
		host.key(KeyEvent.KEYCODE_BACK);

		// logged in again, still a newcomer of 飞霜寨
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);
		// Account choice 1 leads back to the login window, and the test waits there until s_pUser
		// is cleared. That way the values asserted after re-entry come from the new login.
		host.openAccountChoices(1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the login window", () -> GameHost.topWindow() == 2 && EntityManager.s_pUser == null);
		host.toTheRoleSlots();
		host.enterTheFirstRole();
		assertEquals(9, EntityManager.s_pUser.get_SYN_rank());
		assertEquals("飞霜寨", EntityManager.s_pUser.getSynName());

		// 山寨管理 → 山寨信息: its information, then its members
		guildMenu(0);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild window", () -> GameHost.topWindow() == 33);
		CustomScreen own = GameHost.window(33);
		GameHost.waitFor("its information", () -> own.getCtrl(33006).isVisible() && ((TextEx) own.getCtrl(33006)).getVectorSize() == 7);
		// substring(1, 4) skips the title's first character and takes the next three, which is the
		// length of the name.
		assertEquals("飞霜寨", own.m_ScreenStr.substring(1, 4));
		// DPAD_RIGHT switches to the members tab, where cell 5 carries the new player's id.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Grid members = (Grid) own.getCtrl(33004);
		GameHost.waitFor("its members", () -> members.isVisible() && members.getGridObj(5) != null && members.getGridObj(5).upID == me);
		host.key(KeyEvent.KEYCODE_BACK);

		// 山寨商店: the guild's goods at the members' price
		host.mainMenu(7);
		GameHost.waitFor("the guild menu", () -> GameHost.topWindow() == 29);
		// The second entry of the guild menu opens the guild shop, window 40.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild shop", () -> GameHost.topWindow() == 40);
		Grid goods = (Grid) GameHost.window(40).getCtrl(40014);
		GameHost.waitFor("its goods", () -> goods.getGridObj(3) != null && "精钢剑".equals(goods.getGridObj(1).getString()));
		// Cell 1 of a goods row holds the item name and cell 2 its price.
		assertEquals("480", goods.getGridObj(2).getString());
		host.key(KeyEvent.KEYCODE_BACK);

		// 山寨建设 → 科技: a technology raised from the guild's funds
		guildMenu(2);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the technology", () -> GameHost.topWindow() == 59);
		Grid tech = (Grid) GameHost.window(59).getCtrl(59007);
		GameHost.waitFor("its rows", () -> tech.isVisible() && tech.getGridObj(0) != null);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// CENTER on the first row raises it to Lv1/10, and the window title must then show 资金4500.
		GameHost.waitFor("attack raised from the funds", () -> tech.getGridObj(1).getString().equals("Lv1/10")
				&& GameHost.window(59).m_ScreenStr.contains("资金4500"));
		host.closeMessage();
		host.key(KeyEvent.KEYCODE_BACK);

		// 山寨管理 → 山寨任务: the guild war application
		guildMenu(0);
		// Two DPAD_RIGHT presses reach the third entry of the management submenu, which opens
		// window 11.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the war window", () -> GameHost.topWindow() == 11);
		// Six DPAD_DOWN presses move to the control that CENTER triggers. Control 11003 then shows
		// the 20 o'clock application.
		for (int i = 0; i < 6; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("applied for 20 o'clock", () -> GameHost.window(11) != null
				&& GameHost.window(11).getCtrl(11003).getString().contains("已报名：20点"));
		host.closeMessage();
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the map", () -> GameHost.topWindow() == 3);

		// 山寨 → 退出山寨: no guild over the head
		host.mainMenu(7);
		GameHost.waitFor("the guild menu", () -> GameHost.topWindow() == 29);
		// Six DPAD_RIGHT presses reach the seventh entry of the guild menu, 退出山寨. Leaving clears
		// the guild name to an empty string.
		for (int i = 0; i < 6; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("out of the guild", () -> "".equals(EntityManager.s_pUser.getSynName()));
	}

	/** The leader of 黑风寨 (which had none) invites a second player, who accepts and is listed. */
	@Test
	public void aGuildLeaderInvitesAPlayerWhoAcceptsAndJoins() throws Exception {
		host.enterGame("guildlead", "新寨主");
		int me = EntityManager.s_pUser.getID();
		// The second player logs in on the same server, and the client waits until it sees that
		// player.
		other = new SecondPlayer(server, "guildnew", "入寨者");
		GameHost.waitFor("the other player", () -> EntityManager.getOtherPlayer(other.id) != null);
		host.mainMenu(7);
		GameHost.waitFor("the guild menu", () -> GameHost.topWindow() == 29);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild list", () -> GameHost.topWindow() == 34);
		Grid list = (Grid) GameHost.window(34).getCtrl(34005);
		// Cell 6 lies on the list's second line, which one DPAD_DOWN reaches, as the
		// getGridCurLine assertion checks.
		GameHost.waitFor("黑风寨 second", () -> list.isVisible() && list.getGridObj(6) != null && list.getGridObj(6).upID == 1002);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, list.getGridCurLine());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild row menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Joining the guild makes the player its leader, so the rank reads 1.
		GameHost.waitFor("the leader of 黑风寨", () -> EntityManager.s_pUser.get_SYN_rank() == 1);
		host.closeMessage();
		host.key(KeyEvent.KEYCODE_BACK);

		// 山寨 → 招募: the players near, the other one's row → 招募; it accepts the question
		host.mainMenu(7);
		GameHost.waitFor("the guild menu", () -> GameHost.topWindow() == 29);
		// Three DPAD_RIGHT presses reach the fourth entry, 招募, which lists nearby players in
		// window 145.
		for (int i = 0; i < 3; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the players near", () -> GameHost.window(145) != null);
		Grid near = (Grid) GameHost.window(145).getCtrl(145005);
		// cols is the number of cells in one line. A non-null cell at index cols means a second
		// row exists, so both players are listed.
		int cols = near.getSelMaxCol();
		GameHost.waitFor("both in it", () -> near.getGridObj(cols) != null);
		// The row order is not fixed. If the other player is not in the first row, one DPAD_DOWN
		// moves to the second.
		if (near.getGridObj(0).upID != other.id) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the player menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The second player waits for the invitation. Its reply reuses the invitation's i(1).
		Body.Reader ask = other.waitFor("the invitation", m -> m.cmd == 1107 && m.s(0) == 29);
		assertEquals("黑风寨", ask.str(3));
		other.send(new Body.Writer(1107).s(30).i(ask.i(1)));
		GameHost.waitFor("the leader told", () -> GameHost.topWindow() == 50);

		// 山寨管理 → 山寨信息 → members: the leader, then the newcomer
		guildMenu(0);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the guild window", () -> GameHost.topWindow() == 33);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Grid members = (Grid) GameHost.window(33).getCtrl(33004);
		// Cell 1 carries the leader's id and cell 5 the newcomer's.
		GameHost.waitFor("its members", () -> members.isVisible() && members.getGridObj(5) != null && members.getGridObj(5).upID == other.id);
		assertEquals(me, members.getGridObj(1).upID);
	}

	/** 山寨 (in a guild) → the entry chosen; 山寨管理 and 山寨建设 open the next level. */
	private void guildMenu(int index) {
		// An open message is closed first, so the main menu can be reached. The method returns
		// only once submenu window 30 is on top.
		host.closeMessage();
		host.mainMenu(7);
		GameHost.waitFor("the guild menu", () -> GameHost.topWindow() == 29);
		for (int i = 0; i < index; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the next menu", () -> GameHost.topWindow() == 30);
	}

	/** The second menu (Back on the map): entry, then the entry of its submenu. */
	private void secondMenu(int index, int sub) {
		// BACK on the map opens window 28. index and sub count DPAD_RIGHT presses from the first
		// entry at each level.
		host.key(KeyEvent.KEYCODE_BACK);
		GameHost.waitFor("the second menu", () -> GameHost.topWindow() == 28);
		for (int i = 0; i < index; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("its submenu", () -> GameHost.topWindow() == 29);
		for (int i = 0; i < sub; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** 燕飞霜 tapped on the map, the player menu's entry chosen. */
	private void playerMenu(int index) {
		// Taps 燕飞霜 at her current cell, then presses DPAD_RIGHT index times in the player menu
		// (window 28).
		tapOn(EntityManager.getOtherPlayer(her.id));
		GameHost.waitFor("the player menu", () -> GameHost.topWindow() == 28);
		for (int i = 0; i < index; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Types text into the edit of the W1 box and confirms it. */
	private void enter(String text) {
		GameHost.waitFor("the input box", () -> GameHost.topWindow() == 1);
		// CENTER puts the focus in the edit field, the text is typed, then DPAD_DOWN and CENTER
		// press the confirm button.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.type(text);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Menu 队伍 → 创建队伍, then 队伍 → 邀请入队 → 燕飞霜 → 邀请入队; she accepts. */
	private void createAndInvite() {
		teamMenu();
		// In the team menu before a team exists, the first entry creates one with the player as
		// its leader.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("a team of one", () -> Business.isAClientTeamLeader());
		teamMenu();
		// Once the team exists, CENTER on the first entry opens window 145 with the players that
		// can be invited. The wait requires her in cell 0.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the players to invite", () -> {
			CustomScreen w = GameHost.window(145);
			return w != null && ((Grid) w.getCtrl(145005)).getGridObj(0) != null
					&& ((Grid) w.getCtrl(145005)).getGridObj(0).upID == her.id;
		});
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the player menu", () -> GameHost.topWindow() == 28);
		// The first entry of the player menu sends the invitation. The wait relies on her
		// accepting it, which brings the team to two members.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("her in the team", () -> EntityManager.s_teamMembers.size() == 2);
		host.closeMessage();
	}

	private void teamMenu() {
		// Main-menu entry 4 opens the team menu as window 29.
		host.mainMenu(4);
		GameHost.waitFor("the team menu", () -> GameHost.topWindow() == 29);
	}

	/** The team window's member tab, row chosen. */
	private void memberRow(int row) {
		CustomScreen w = GameHost.window(145);
		// If the tab strip does not show 成员, one DPAD_LEFT switches to it.
		if (!"成员".equals(CustomScreen.getListCurStr(w, 145003))) {
			host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		}
		Grid grid = (Grid) w.getCtrl(145005);
		// A line has three cells, so the last member's row starts at cell 3·(n−1). With two
		// members that is cell 3.
		GameHost.waitFor("the member list", () -> grid.isVisible() && grid.getGridObj(3 * (EntityManager.s_teamMembers.size() - 1)) != null);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		for (int i = 0; i < row; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		assertEquals(row, grid.getGridCurLine());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the member menu", () -> GameHost.topWindow() == 28);
	}

	/** Taps a player on the map (MapEx.getMapObjectAtPosition: its cell, or the two above). */
	private void tapOn(OtherPlayer p) {
		// x is the middle of the player's cell. y is half a cell above the cell's top edge, in the
		// row above, which the map also counts for that player. Both are shifted by the map's
		// scroll offsets m_Left and m_Top.
		MapEx map = MapEx.getInstance();
		host.tap(p.m_ucmapX * MapEx.cellWidth + MapEx.cellWidth / 2 - map.m_Left,
				p.m_ucmapY * MapEx.cellHeight - MapEx.cellHeight / 2 - map.m_Top);
	}

	private Role role(int id) {
		// Looks up the server's Role by id.
		return world.roleById(id);
	}
}
