package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.Account;
import server.Body;
import server.GameServer;
import server.Role;
import server.Wire;
import server.World;
import work.gameobj.BattlePlayer;
import work.gameobj.EntityManager;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.CtrlManager;
import work.wnds.BattleScreen;

/** J30 a battle, J31 the arena and PK between players. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class BattleTest {
	private GameHost host;
	private GameServer server;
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
		return server.getWorld().account(account).slots[0];
	}

	/** Waits up to ms for a fight's rounds to play (the game draws ten frames a second). */
	private static void waitLong(String what, long ms, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			GameHost.idle(100);
		}
	}

	/** The fighter of that name in the battle, null if none. */
	private static BattlePlayer fighter(String name) {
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
		Role me = start("wolves", "猎人");
		int money = me.money;

		host.tap(192, 84);
		waitLong("the battle", 20000, () -> CtrlManager.QueryCustomScreen(24) != null);
		GameHost.waitFor("the battle menu", () -> CtrlManager.getTopWnd(1) == 28);
		// the player, the pet and two wolves
		assertEquals(4, EntityManager.fighterDB.getCount());
		BattleScreen battle = (BattleScreen) CtrlManager.QueryCustomScreen(24);
		assertEquals("猎人", battle.m_Player.getName());
		assertEquals("灵狐", battle.m_Pet.getName());

		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		System.err.println("DBGT keys sent " + System.currentTimeMillis());
		waitLong("the end of the fight", 90000, () -> CtrlManager.QueryCustomScreen(24) == null);
		System.err.println("DBGT W24 gone " + System.currentTimeMillis() + " exp " + me.exp);

		assertEquals(60, me.exp);
		assertEquals(money + 20, me.money);
		assertEquals(me.exp, EntityManager.s_pUser.getIntParamAt(18));
		assertEquals(me.money, EntityManager.s_pUser.getIntParamAt(15));
		GameHost.waitFor("the result", () -> CtrlManager.QueryCustomScreen(50) != null);
	}

	@Test
	public void givingUpLosesTheFightWithoutReward() throws IOException {
		Role me = start("bandit", "书生");
		host.tap(160, 276);
		waitLong("the battle", 20000, () -> CtrlManager.QueryCustomScreen(24) != null);
		GameHost.waitFor("the battle menu", () -> CtrlManager.getTopWnd(1) == 28);

		// 认输 for the player, then 防御 on the pet's menu
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the pet's menu", () -> CtrlManager.getTopWnd(1) == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitLong("the end of the fight", 30000, () -> CtrlManager.QueryCustomScreen(24) == null);

		assertEquals(0, me.exp);
		assertEquals(me.maxLife, me.life);
		GameHost.waitFor("the result", () -> CtrlManager.QueryCustomScreen(50) != null);
	}

	@Test
	public void theArenaAsksThePlayerInAndCountsTheFight() throws IOException {
		Role me = start("arena", "剑侠");
		// Back opens the second menu: 竞技, then 竞技场
		host.key(KeyEvent.KEYCODE_BACK);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the arena record", () -> CtrlManager.QueryCustomScreen(14) != null);
		GameHost.waitFor("the question", () -> CtrlManager.getTopWnd(1) == 1);

		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitLong("the arena fight", 10000, () -> CtrlManager.QueryCustomScreen(24) != null);
		GameHost.waitFor("the battle menu", () -> CtrlManager.getTopWnd(1) == 28);
		// the player, the pet and the arena's keeper
		assertEquals(3, EntityManager.fighterDB.getCount());
		assertNotNull(fighter("擂台守卫"));
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitLong("the arena result", 90000, () -> CtrlManager.QueryCustomScreen(13) != null);

		assertNull(CtrlManager.QueryCustomScreen(24));
		assertEquals(me.maxLife, me.life);
		assertEquals(0, me.exp);
	}

	@Test
	public void aSparRequestIsAcceptedAndFoughtAndTheNextOneRefused() throws IOException {
		Role me = start("spara", "甲");
		other = new Other(server, "sparb", "乙");
		GameHost.waitFor("the other player", () -> EntityManager.getOtherPlayer(other.id) != null);

		// the other player stands on the user's cell: tap it, 切磋 on its menu
		host.tap(320, 170);
		GameHost.waitFor("the player menu", () -> CtrlManager.getTopWnd(1) == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		Body.Reader ask = other.waitFor(1605);
		assertEquals(1157, ask.s(1));
		assertEquals(me.id, ask.i(5));
		other.send(new Body.Writer(1157).s(6).b(1).i(me.id));

		waitLong("the spar", 10000, () -> CtrlManager.QueryCustomScreen(24) != null);
		GameHost.waitFor("the battle menu", () -> CtrlManager.getTopWnd(1) == 28);
		// both players and their pets
		assertEquals(4, EntityManager.fighterDB.getCount());
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		other.giveUp();
		waitLong("the end of the spar", 60000, () -> CtrlManager.QueryCustomScreen(24) == null);
		GameHost.waitFor("the result", () -> CtrlManager.QueryCustomScreen(50) != null);
		assertEquals(me.maxLife, me.life);
		other.waitFor(1040, 4);

		// now the other asks, and the user turns it down
		CtrlManager.closeCtrl(50);
		other.send(new Body.Writer(1157).s(2).i(other.id).i(me.id));
		GameHost.waitFor("the question", () -> CtrlManager.getTopWnd(1) == 1);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(other.waitTalk("拒绝").str(6).startsWith("甲"));
		assertNull(CtrlManager.QueryCustomScreen(24));
	}

	/** A second player on the game link, without a client: it answers and plays its side. */
	private static final class Other {
		final List<Body.Reader> got = new CopyOnWriteArrayList<>();
		final int id;
		private final Socket socket;
		private final DataOutputStream out;
		private volatile boolean givingUp;
		private int pet;

		Other(GameServer server, String account, String role) throws IOException {
			World w = server.getWorld();
			Account a;
			try {
				a = w.login(account, "pw");
			} catch (World.Refusal r) {
				throw new IOException(r);
			}
			int ticket = w.issueTicket(a);
			socket = new Socket(GameServer.HOST, server.getGamePort());
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			Thread reader = new Thread(() -> {
				try {
					byte[] body;
					while ((body = Wire.readFrame(in)) != null) {
						Body.Reader m = new Body.Reader(body);
						got.add(m);
						play(m);
					}
				} catch (IOException closed) {
					// the link ended
				}
			});
			reader.setDaemon(true);
			reader.start();
			send(new Body.Writer(1052).i(ticket).i(World.REGION).b(0).b(0).b(0).str(account).str("pw"));
			send(new Body.Writer(1001).str(role).i(0).b(0).b(0).i(ticket).i(0).str("").b(0));
			GameHost.waitFor("the second role", () -> a.slots[0] != null);
			id = a.slots[0].id;
			send(new Body.Writer(1010).i(0).i(id).s(0).s(0).s(1).i(0).s(209));
			GameHost.waitFor("the second role on the map", () -> w.sessionOf(id) != null);
		}

		/** In a fight: gives up (its pet defends) each round, and says when a round is played. */
		private void play(Body.Reader m) throws IOException {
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
			Body.Reader[] found = new Body.Reader[1];
			GameHost.waitFor("a " + cmd, () -> {
				for (Body.Reader m : got) {
					try {
						if (m.cmd == cmd && (first < 0 || m.b(0) == first)) {
							found[0] = m;
							return true;
						}
					} catch (Body.ProtocolException e) {
						throw new AssertionError(e);
					}
				}
				return false;
			});
			return found[0];
		}

		/** The first message box line (1004) holding text. */
		Body.Reader waitTalk(String text) {
			Body.Reader[] found = new Body.Reader[1];
			GameHost.waitFor("a line with " + text, () -> {
				for (Body.Reader m : got) {
					try {
						if (m.cmd == 1004 && m.str(6).contains(text)) {
							found[0] = m;
							return true;
						}
					} catch (Body.ProtocolException e) {
						throw new AssertionError(e);
					}
				}
				return false;
			});
			return found[0];
		}

		void send(Body.Writer w) throws IOException {
			synchronized (out) {
				Wire.writeFrame(out, w.bytes());
				out.flush();
			}
		}

		void close() throws IOException {
			socket.close();
		}
	}
}
