/*
 * Plays fights through the client's menus against a local GameServer. start opens a host and a
 * server and enters the game. fight then taps a monster and waits for battle window 24 with menu
 * 28 on top. Each round needs the player's choice and then the pet's, and the waits compare
 * BattleScreen.m_CountTurn with a turn read earlier. Because rounds play out in real time,
 * waitLong polls for up to tens of seconds. Results are read from EntityManager's shared fighter,
 * item and pet lists and the user's parameters. Other plays a second account over its own
 * connection for the spar, and stop closes it, the host and the server.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.Body;
import server.GameServer;
import server.Role;
import work.gameobj.BattlePlayer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.Pet;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.mainzy.PacketProcess;
import work.ui.CtrlManager;
import work.ui.Grid;
import work.wnds.BattleScreen;

/** A battle, the arena and PK between players. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class BattleTest {
	private GameHost host;
	private GameServer server;
	/**
	 * The second player of the spar test and null in every other test; stop closes it before the
	 * host and the server.
	 */
	private Other other;

	@After
	public void stop() throws IOException {
		if (other != null) {
			other.close();
		}
		host.close();
		server.stop();
	}

	private Role start(String account, String role) throws IOException {
		host = new GameHost();
		server = GameHost.startServer();
		host.enterGame(account, role);
		// The server's role in the account's first slot, whose id the spar messages carry.
		return server.getWorld().account(account).slots[0];
	}

	/** Enters the game and taps the monster at (x, y) on the map: its fight's first menu. */
	private void fight(String account, String role, int x, int y) throws IOException {
		start(account, role);
		// A tap on the monster starts the fight: first battle window 24, then the player's menu 28
		// on top.
		host.tap(x, y);
		waitLong("the battle", 20000, () -> GameHost.window(24) != null);
		GameHost.waitFor("the battle menu", () -> GameHost.topWindow() == 28);
	}

	/** After the player's choice, 防御 on the pet's menu. */
	private void petDefends() {
		// After the player's choice, the pet's menu is also window 28, and its second entry is 防御.
		GameHost.waitFor("the pet's menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** 认输 for the player, 防御 for the pet: the fight ends. */
	private void giveUp() {
		// Two down steps from the first entry reach 认输.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		petDefends();
		waitEnd(30000);
	}

	/** Waits for the end of a fight: the battle window gone. */
	private static void waitEnd(long ms) {
		waitLong("the end of the fight", ms, () -> GameHost.window(24) == null);
	}

	/** Waits for the menu of a round after the given one. */
	private static void waitRoundAfter(int turn) {
		// A round has played once the turn count passes the given one and a menu is back on top.
		waitLong("the round after " + turn, 30000, () -> BattleScreen.m_CountTurn > turn && GameHost.topWindow() == 28);
	}

	/** Waits up to ms for a fight's rounds to play (the game draws ten frames a second). */
	private static void waitLong(String what, long ms, BooleanSupplier condition) {
		// Polls every 100 ms through GameHost.idle, and after ms it fails with the condition's
		// name.
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			GameHost.idle(100);
		}
	}

	private static int userInt(int index) {
		return EntityManager.s_pUser.getIntParamAt(index);
	}

	/** After a fight: the life whole again and no exp won. */
	private static void assertNoLossAndNoReward() {
		// The life has to come back in full, and the exp has to stay at 0.
		GameHost.waitFor("the life back", () -> userInt(PacketProcess._USERINFO_LIFE_INT) == userInt(PacketProcess._USERINFO_MAXLIFE_INT));
		assertEquals(0, userInt(PacketProcess._USERINFO_EXP_INT));
	}

	/** The fighter of that name in the battle, null if none. */
	private static BattlePlayer fighter(String name) {
		// throughGet is called once per fighter counted, so the walk stops after getCount
		// fighters.
		for (int i = EntityManager.fighterDB.getCount(); i > 0; i--) {
			BattlePlayer p = (BattlePlayer) EntityManager.fighterDB.throughGet();
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	@Test
	public void aWolfPackOnTheMapIsFoughtInAutoBattleAndGivesItsReward() throws IOException {
		// The wolves are tapped at (192, 84). The money is read once the menu is up, before any
		// reward.
		fight("wolves", "猎人", 192, 84);
		int money = userInt(PacketProcess._USERINFO_MONEY_INT);
		// the player, the pet and two wolves
		assertEquals(4, EntityManager.fighterDB.getCount());
		BattleScreen battle = (BattleScreen) GameHost.window(24);
		assertEquals("猎人", battle.m_Player.getName());
		assertEquals("灵狐", battle.m_Pet.getName());

		// Right then centre picks auto battle, after which the rounds play with no more input.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitEnd(90000);

		// the reward: exp and money (1017 after the end)
		GameHost.waitFor("the exp and money won", () -> userInt(PacketProcess._USERINFO_EXP_INT) == 60
				&& userInt(PacketProcess._USERINFO_MONEY_INT) == money + 20);
	}

	/** A skill (法术 tab) in one round, a potion (物品 tab) in the next, then giving up. */
	@Test
	public void aSkillAndAPotionAreChosenFromTheBattleBag() throws IOException {
		fight("mage", "术士", 192, 84);
		// The turn count now is the base that later rounds are compared against.
		int turn = BattleScreen.m_CountTurn;

		// 法术 opens the bag at the skills; the player's one skill, then 防御 for the pet
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the skills", () -> GameHost.topWindow() == 93);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		petDefends();
		waitRoundAfter(turn);

		// the 物品 tab holds the potions usable in a fight; 金创药 on the player himself
		ItemEx heal = null;
		// Keeps the last 金创药 in the item list and its count before use.
		for (int i = 0; i < EntityManager.itemDB.size(); i++) {
			ItemEx it = (ItemEx) EntityManager.itemDB.elementAt(i);
			heal = it.name.equals("金创药") ? it : heal;
		}
		int heals = heal.amount;
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the skills", () -> GameHost.topWindow() == 93);
		// Left moves the bag from the skills to the 物品 tab, and down picks 金创药. The first centre
		// takes it and the second targets the player.
		host.key(KeyEvent.KEYCODE_DPAD_LEFT);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		petDefends();
		ItemEx used = heal;
		// The count drops by one once the round that uses the potion has played.
		waitLong("the potion used", 30000, () -> used.amount == heals - 1);

		// 认输 ends it; the skill's mana stays spent
		waitRoundAfter(turn + 1);
		giveUp();
		// After giving up, the mana stays at 40, spent by the skill.
		GameHost.waitFor("the mana left", () -> userInt(PacketProcess._USERINFO_MANA_INT) == 40);
	}

	/** 捕捉: a wolf struck down to half its life is caught and becomes a pet. */
	@Test
	public void aWoundedWolfIsCaught() throws IOException {
		fight("catch", "捕手", 192, 84);
		int turn = BattleScreen.m_CountTurn;
		// 攻击 on the first wolf, 防御 for the pet
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		petDefends();
		waitRoundAfter(turn);

		// 捕捉 on the same wolf
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		petDefends();
		// The caught wolf is added to m_eudemonVec after the fox, at index 1.
		waitLong("the wolf caught", 30000, () -> EntityManager.m_eudemonVec.size() == 2);
		assertEquals("野狼", ((Pet) EntityManager.m_eudemonVec.elementAt(1)).getName());
		// it has left the fight, which goes on against the other wolf
		waitRoundAfter(turn + 1);
		// The player, the pet and the second wolf remain.
		assertEquals(3, EntityManager.fighterDB.getCount());

		// 道具: the new pet (妖兽) fights in the fox's place
		int caught = ((Pet) EntityManager.m_eudemonVec.elementAt(1)).getID();
		// Down, right, right and centre open the pet list in window 93, and right, down and centre
		// there pick the caught pet.
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the pets", () -> GameHost.topWindow() == 93);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		petDefends();
		// The swap is done once the caught pet's id is a fighter and 灵狐 no longer is.
		waitLong("the pet in the fight", 30000, () -> EntityManager.fighterDB.get(caught) != null && fighter("灵狐") == null);
		// it takes orders from the next round on
		waitRoundAfter(turn + 2);
		// An attack on the remaining wolf, then the pet's menu, now the new pet's, for a round
		// that must play out.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		petDefends();
		waitRoundAfter(turn + 3);
	}

	/** 保护: the pet takes the wolves' blows aimed at its defending owner. */
	@Test
	public void thePetProtectsItsOwner() throws IOException {
		fight("guard", "主人", 192, 84);
		int turn = BattleScreen.m_CountTurn;
		// 防御 for the player, 保护 on the pet's menu
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the pet's menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// One round with the wolves attacking the defending owner.
		waitRoundAfter(turn);
		BattlePlayer owner = fighter("主人");
		BattlePlayer pet = fighter("灵狐");
		// The owner lost no life, while the pet did.
		assertEquals(owner.getMaxLife(), owner.getLife());
		assertTrue(pet.getLife() < pet.getMaxLife());
	}

	@Test
	public void theArenaAsksThePlayerInAndCountsTheFight() throws IOException {
		start("arena", "剑侠");
		// Back opens the second menu: 竞技, then 竞技场
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The arena record opens in window 14, then question box 1, where the centre key accepts.
		GameHost.waitFor("the arena record", () -> GameHost.window(14) != null);
		GameHost.waitFor("the question", () -> GameHost.topWindow() == 1);

		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitLong("the arena fight", 10000, () -> GameHost.window(24) != null);
		GameHost.waitFor("the battle menu", () -> GameHost.topWindow() == 28);
		// the player, the pet and the arena's keeper
		assertEquals(3, EntityManager.fighterDB.getCount());
		assertNotNull(fighter("擂台守卫"));
		// Auto battle until the result window 13 opens.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitLong("the arena result", 90000, () -> GameHost.window(13) != null);

		assertNull(GameHost.window(24));
		assertNoLossAndNoReward();

		// 竞技 → 排名 → 贪狼组 (2v2): the fight counted in the player's row; 查看 on 燕飞霜's row
		boolean won = ((Grid) GameHost.window(13).getCtrl(13002)).getGridObj(0).getString().endsWith("胜");
		// Back closes the result's message, W13 and W14
		GameHost.waitFor("the map", () -> {
			if (GameHost.topWindow() == 3) {
				return true;
			}
			host.key(KeyEvent.KEYCODE_BACK);
			return false;
		});
		// Back, right, centre, right and centre reach 排名 and groups window 30, and the centre key
		// there picks 贪狼组.
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the groups", () -> GameHost.topWindow() == 30);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the ranking", () -> GameHost.topWindow() == 39);
		Grid ranking = (Grid) GameHost.window(39).getCtrl(39004);
		// Two rows of three cells fill cells 0 to 5, so a filled cell 4 means the second row has
		// arrived.
		GameHost.waitFor("its two rows", () -> ranking.getGridObj(4) != null);
		// In each row, cell 1 holds the player's id and cell 2 the record. mine is 0 when the
		// first row is the user's, else 1, in which case cells 4 and 5 are checked.
		int mine = ranking.getGridObj(1).upID == EntityManager.s_pUser.getID() ? 0 : 1;
		assertEquals(EntityManager.s_pUser.getID(), ranking.getGridObj(mine * 3 + 1).upID);
		assertEquals(won ? "胜1 负0" : "胜0 负1", ranking.getGridObj(mine * 3 + 2).getString());
		// When the user's row is first, down moves to 燕飞霜's row, and the centre key opens her
		// record in window 14.
		if (mine == 0) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("her record", () -> GameHost.topWindow() == 14
				&& "※燕飞霜的竞技场※".equals(GameHost.window(14).m_ScreenStr));
	}

	/** Team PK: the arena host's teams (W52), one team (W53), and a challenge to it. */
	@Test
	public void aTeamFromTheTeamPkListIsChallenged() throws IOException {
		start("tpk", "队长");
		// A tap on the arena host opens team list 52, and the wait holds until its grid has cell
		// 2.
		host.tap(352, 84);
		GameHost.waitFor("the teams", () -> GameHost.topWindow() == 52
				&& ((Grid) GameHost.window(52).getCtrl(52002)).getGridObj(2) != null);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Down and centre open the resident's team in window 53, and the centre key there
		// challenges it.
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the resident's team", () -> GameHost.topWindow() == 53);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitLong("the fight", 20000, () -> GameHost.window(24) != null);
		GameHost.waitFor("the fighters", () -> fighter("燕飞霜") != null);
	}

	@Test
	public void aSparRequestIsAcceptedAndFoughtAndTheNextOneRefused() throws IOException {
		Role me = start("spara", "甲");
		// The other player comes in at the user's cell, so the tap below picks it.
		other = new Other(server, "sparb", "乙");
		GameHost.waitFor("the other player", () -> EntityManager.getOtherPlayer(other.id) != null);

		// the other player stands on the user's cell: tap it, 切磋 on its menu
		host.tap(320, 170);
		GameHost.waitFor("the player menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The request reaches the other as a 1605 carrying command 1157 at short 1 and the user's
		// id at int 5.
		Body.Reader ask = other.waitFor(1605);
		assertEquals(1157, ask.s(1));
		assertEquals(me.id, ask.i(5));
		// The other's 1157 with byte 1 and the user's id accepts the spar.
		other.send(new Body.Writer(1157).s(6).b(1).i(me.id));

		waitLong("the spar", 10000, () -> GameHost.window(24) != null);
		GameHost.waitFor("the battle menu", () -> GameHost.topWindow() == 28);
		// both players and their pets
		assertEquals(4, EntityManager.fighterDB.getCount());
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The user is on auto battle, and the other gives up every round.
		other.giveUp();
		waitEnd(60000);
		GameHost.waitFor("the life back", () -> userInt(PacketProcess._USERINFO_LIFE_INT) == userInt(PacketProcess._USERINFO_MAXLIFE_INT));
		// The other's side also ends: a 1040 whose first byte is 4.
		other.waitFor(1040, 4);

		// now the other asks, and the user turns it down
		CtrlManager.closeCtrl(50);
		// This 1157 asks the user to spar, with the other's id and the user's id.
		other.send(new Body.Writer(1157).s(2).i(other.id).i(me.id));
		GameHost.waitFor("the question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_BACK);
		// Back refuses, and the other receives a line with 拒绝 that starts with the user's role
		// name.
		assertTrue(other.waitTalk("拒绝").str(6).startsWith("甲"));
		assertNull(GameHost.window(24));
	}

	/** The second player: answers and plays its side. */
	private static final class Other extends SecondPlayer {
		/**
		 * It is written by the test's own thread in giveUp and read in answer, hence volatile.
		 */
		private volatile boolean givingUp;
		private int pet;

		Other(GameServer server, String account, String role) throws IOException {
			super(server, account, role);
		}

		/** In a fight: gives up (its pet defends) each round, and says when a round is played. */
		@Override
		protected void answer(Body.Reader m) throws IOException {
			// The 1048 record whose short 12 is 2 and whose int 0 is its own id carries its pet's
			// id at int 14.
			if (m.cmd == 1048 && m.s(12) == 2 && m.i(0) == id) {
				pet = m.i(14);
			} else if (m.cmd == 1040 && m.b(0) == 1 && givingUp) {
				send(new Body.Writer(1041).i(12).b(1).i(id).i(1).i(0).i(0).i(0).i(0));
				send(new Body.Writer(1041).i(2).b(1).i(pet).i(2).i(0).i(0).i(0).i(0));
			} else if (m.cmd == 1040 && m.b(0) == 2) {
				send(new Body.Writer(1040).b(2).i(0).b(0).i(0).i(1).i(0).i(0));
			}
		}

		void giveUp() {
			givingUp = true;
			try {
				// the fight may have opened already
				send(new Body.Writer(1041).i(12).b(1).i(id).i(1).i(0).i(0).i(0).i(0));
				send(new Body.Writer(1041).i(2).b(1).i(pet).i(2).i(0).i(0).i(0).i(0));
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}

		Body.Reader waitFor(int cmd) {
			return waitFor(cmd, -1);
		}

		/** The first cmd received (with byte p0 == first unless first is -1). */
		Body.Reader waitFor(int cmd, int first) {
			// A first of -1 accepts any first byte.
			return waitFor("a " + cmd, m -> m.cmd == cmd && (first < 0 || m.b(0) == first));
		}

		/** The first message box line (1004) holding text. */
		Body.Reader waitTalk(String text) {
			// Message box lines are 1004 bodies with the text in string field 6.
			return waitFor("a line with " + text, m -> m.cmd == 1004 && m.str(6).contains(text));
		}
	}
}
