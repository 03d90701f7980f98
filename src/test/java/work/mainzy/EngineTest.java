/*
 * Calls Engine's entry points directly with hand-made input and checks what lands in
 * EntityManager's GM lists and in the receive queue. setUp opens the activity and then ends the
 * game thread, so only the test reads m_RevMsgVec and the statics. The account-address test
 * compares getHttpStr with a line of res/raw/connect_b.o.
 */
package work.mainzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import base.utils.MyInteger;
import work.api.Const;
import work.gameobj.EntityManager;

/** The Engine's rules on what arrives: chat colours, batch framing, the account address. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class EngineTest {
	private GameHost host;

	@Before
	public void start() {
		host = new GameHost();
		// the game thread stops: only the test drives the Engine
		host.close();
		// After close, the game thread gets 300 ms to run on before the test touches the Engine.
		GameHost.idle(300);
	}

	@After
	public void stop() {
		host.close();
	}

	@Test
	public void aStarAndDigitColourTheGmLine() {
		// The leading "*3" is stripped from the text, and its digit picks Const.colorValArray[3]
		// in place of the colour argument 0.
		Engine.receiveChatMsg((short) 2011, 0, "*3服务器维护", "", "", 0, 0);
		Engine.receiveChatMsg((short) 2011, 0, "欢迎", "", "", 0, 5);
		assertEquals("[GM]：服务器维护", EntityManager.GM_Message.elementAt(0));
		assertEquals(Const.colorValArray[3], ((MyInteger) EntityManager.GM_MeColor.elementAt(0)).getData());
		// without the mark the text stays whole and the given colour is kept
		assertEquals("[GM]：欢迎", EntityManager.GM_Message.elementAt(1));
		assertEquals(5, ((MyInteger) EntityManager.GM_MeColor.elementAt(1)).getData());
	}

	@Test
	public void aLengthBelowItsOwnHeaderIsRefused() throws IOException {
		Engine engine = Engine.getInstance();
		int queued = engine.m_RevMsgVec.size();
		// one packet whose length 1 does not even cover the two length bytes
		byte[] batch = { 1, 0, 1, 0x04, 0x1e };
		try {
			engine.receiveMsg(new DataInputStream(new ByteArrayInputStream(batch)));
			fail("a length of 1 taken");
		} catch (IOException e) {
			assertEquals("invalid packet length", e.getMessage());
		}
		// A refused batch leaves the queue at its earlier size, with no part of it queued.
		assertEquals(queued, engine.m_RevMsgVec.size());
		// a right length is queued
		engine.receiveMsg(new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 0, 4, 0x04, 0x1e })));
		assertEquals(queued + 1, engine.m_RevMsgVec.size());
	}

	@Test
	public void theAccountAddressComesFromConnectB() throws IOException {
		// The port is read from the fifth line, index 4, of connect_b.o.
		List<String> lines = Files.readAllLines(Paths.get("res/raw/connect_b.o"));
		String addr = Engine.getInstance().getHttpStr("", false);
		assertEquals("127.0.0.1:" + Integer.parseInt(lines.get(4).trim()), addr);
		// With true, the given prefix is put before the same host:port.
		assertTrue(Engine.getInstance().getHttpStr("http://", true).equals("http://" + addr));
	}
}
