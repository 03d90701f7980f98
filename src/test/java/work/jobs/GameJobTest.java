/*
 * Base of the job tests. Before each test it creates the client host and starts a new server, and
 * after it closes the client and then the server, so each test must call enterGame itself. The
 * helpers walk the user to an NPC by tapping it on the map and wait for the route to finish. They
 * pick an entry of the grocer's dialog, wait longer than GameHost.waitFor allows, and look up bag
 * items by name.
 */
package work.jobs;

import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

import server.GameServer;
import server.Role;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.Npc;
import work.mainzy.Business;
import work.mainzy.GameHost;

/** A job's test against the server stand-in: the client and the server, each test anew. */
abstract class GameJobTest {
	/** The village's grocer (ItemFeature.SHOP_NPC). */
	protected static final int GROCER = 10002;
	protected GameServer server;
	protected GameHost host;

	@Before
	public void start() throws Exception {
		host = new GameHost();
		server = GameHost.startServer();
	}

	@After
	public void stop() {
		host.close();
		server.stop();
	}

	/** The first role of an account of the stand-in's world. */
	protected Role role(String account) {
		// Returns the server-side Role object itself, so a test can change it directly (ItemsTest
		// does so while holding its monitor).
		return server.getWorld().account(account).slots[0];
	}

	/**
	 * Taps the NPC on the map: the user walks up to it and talks on arriving; a user already
	 * standing next to it without a word taps it once more.
	 */
	protected void talkTo(int npcId) {
		// The NPC must first appear in the client's entities, or there is no position to tap.
		GameHost.waitFor("the NPC", () -> EntityManager.getNpc(npcId) != null);
		Npc npc = EntityManager.getNpc(npcId);
		tapOn(npc);
		// Waits up to 30 s until the route is finished and the user stands within one cell of the
		// NPC on both axes.
		waitLong("the walk to the NPC", 30, () -> Business.m_findPathVec == null
				&& Math.abs(EntityManager.s_pUser.m_ucmapX - npc.m_ucmapX) <= 1
				&& Math.abs(EntityManager.s_pUser.m_ucmapY - npc.m_ucmapY) <= 1);
		// If the dialog window (6) is not on top a second after arriving, the user was already
		// beside the NPC, and a second tap starts the talk.
		GameHost.idle(1000);
		if (GameHost.topWindow() != 6) {
			tapOn(npc);
		}
	}

	protected void tapOn(Npc npc) {
		MapEx map = MapEx.getInstance();
		// The centre of the NPC's cell in map pixels, minus the map's scroll offset, gives a
		// screen point. For instance, with cellWidth 16, cell x 10 and m_Left 40, x is 10*16+8-40
		// = 128.
		host.tap(npc.m_ucmapX * MapEx.cellWidth + MapEx.cellWidth / 2 - map.m_Left,
				npc.m_ucmapY * MapEx.cellHeight + MapEx.cellHeight / 2 - map.m_Top);
	}

	/** Talks to the grocer and picks option of his dialog. */
	protected void askGrocer(int option) {
		talkTo(GROCER);
		GameHost.waitFor("the grocer's dialog", () -> GameHost.dialogShown());
		// option counts Down presses from the dialog's first entry, so option 0 confirms the
		// first.
		for (int i = 0; i < option; i++) {
			host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/**
	 * Polls every 200 ms and checks the condition once more before giving up. seconds * 1000L
	 * keeps the deadline in long arithmetic.
	 */
	protected static void waitLong(String what, int seconds, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			GameHost.idle(200);
		}
	}

	/**
	 * Returns the first stack with that name from itemDB. Tests keep the returned object and later
	 * wait on its amount and name changing.
	 */
	protected static ItemEx bagItem(String name) {
		for (int i = 0; i < EntityManager.itemDB.size(); i++) {
			ItemEx item = (ItemEx) EntityManager.itemDB.elementAt(i);
			if (item.name.equals(name)) {
				return item;
			}
		}
		throw new AssertionError("no " + name + " in the bag");
	}
}
