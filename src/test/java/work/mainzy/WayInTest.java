/*
 * Runs a local GameServer next to the client host, has the host log in as account "wayin" and
 * create the role "新人", then checks that both sides agree: the client's user has that name, the
 * server's account holds one role, a map is loaded, and NPCs arrive.
 */
package work.mainzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.GameServer;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;

/** The way in: a new player logs in, makes a role and stands on the map. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class WayInTest {
	private GameHost host;
	private GameServer server;

	@After
	public void stop() {
		host.close();
		server.stop();
	}

	@Test
	public void aNewPlayerMakesARoleAndEntersTheMap() throws Exception {
		host = new GameHost();
		server = GameHost.startServer();
		host.enterGame("wayin", "新人");

		assertEquals("新人", EntityManager.s_pUser.getName());
		assertEquals(1, server.getWorld().account("wayin").roleCount());
		assertNotNull(MapEx.getInstance().getMapName());
		// waitFor polls the condition because the NPC list may still be empty when enterGame
		// returns.
		GameHost.waitFor("the map's NPCs", () -> EntityManager.s_NpcDB.size() > 0);
	}
}
