package work.jobs;

import org.junit.After;
import org.junit.Before;

import server.GameServer;
import server.Role;
import work.mainzy.GameHost;

/** A job's test against the server stand-in: the client and the server, each test anew. */
abstract class GameJobTest {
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
		return server.getWorld().account(account).slots[0];
	}
}
