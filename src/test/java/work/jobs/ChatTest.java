/*
 * Drives the client's chat UI against an in-process GameServer, with a second connection (Other)
 * on the same server acting as another player. Each test calls start() itself: it creates the
 * client, starts the server, enters the game, and only then connects the second player. stop()
 * closes them in the reverse order. Chat lines travel as 1004 messages. The host's sends are read
 * back from what Other has received, through waitLine and count, and Other's say() injects lines
 * that the client must show. Checks rest on the window id on top, controls looked up by id, and
 * BusinessOne's chat state.
 */
package work.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.Body;
import server.GameServer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.mainzy.BusinessOne;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;
import work.ui.StringList;
import work.ui.TextEx;

/** Chat in channels and private chat: a new player and a second player on the same map. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class ChatTest {
	private GameHost host;
	private GameServer server;
	/**
	 * Set by start(). One test sets it to null after disconnecting the second player early, and
	 * stop() checks for null so that player is not closed twice.
	 */
	private Other other;

	/**
	 * Runs after every test and dereferences host and server without a check, so every test must
	 * have called start().
	 */
	@After
	public void stop() throws IOException {
		if (other != null) {
			other.close();
		}
		host.close();
		server.stop();
	}

	private void start() throws IOException {
		host = new GameHost();
		server = GameHost.startServer();
		host.enterGame("chat", "小明");
		other = new Other(server, "qiang", "阿强");
	}

	/**
	 * Taps the chat button's screen position and blocks until window 21, the chat window, is on
	 * top. Every test that types or reads a line opens it first.
	 */
	private void openChat() {
		host.tap(30, 343);
		GameHost.waitFor("the chat window", () -> GameHost.topWindow() == 21);
	}

	/** Types text into the chat window's input and taps 发送. */
	private void say(String text) {
		host.tap(200, 335);
		host.type(text);
		host.tap(465, 335);
	}

	@Test
	public void aLineOnAChannelGoesToThoseInItAndTheirsComesBack() throws IOException {
		start();
		openChat();
		// The tab labels are compared as one string, so any reordered or renamed tab fails here
		// before anything is sent.
		StringList tabs = (StringList) GameHost.window(21).getCtrl(21007);
		assertEquals("[世界, 私聊, 附近, 系统]", tabs.ListVector_all.toString());

		// This tap switches the channel, and m_ChatType 4 is the type the client now has selected.
		host.tap(230, 21);
		assertEquals(4, BusinessOne.getBusiness().m_ChatType);
		say("大家好，他妈的天气");
		// The second player hears the line as type 2000. String field 4 is the speaker and field 6
		// ends with the text, with part of the wording already replaced by *** when it arrives.
		Body.Reader heard = other.waitLine(2000);
		assertEquals("小明", heard.str(4));
		assertTrue(heard.str(6), heard.str(6).endsWith("大家好，***天气"));

		// An empty addressee makes this a channel line of type 2021. The client must file it in
		// m_WorldMsg as speaker, 说：, then the text.
		other.say(2021, "", "*0小明你好");
		host.tap(54, 21);
		GameHost.waitFor("the world line", () -> BusinessOne.getBusiness().m_WorldMsg.toString().contains("阿强说：*0小明你好"));
		TextEx log = (TextEx) GameHost.window(21).getCtrl(21001);
		// The log counts as showing the world tab only when it is visible and holds exactly as
		// many rows as m_WorldMsg.
		GameHost.waitFor("the world tab's lines in the log",
				() -> log.isVisible() && log.getVectorSize() == BusinessOne.getBusiness().m_WorldMsg.size());
	}

	@Test
	public void aSystemLineIsCopiedIntoTheInput() throws IOException {
		start();
		openChat();
		host.tap(318, 21);
		assertEquals(6, BusinessOne.getBusiness().m_ChatType);
		// Tapping a row of the log opens that line's menu (window 28). Confirm picks its first
		// entry, which copies the line into input 21006.
		host.tap(400, 52);
		GameHost.waitFor("the line's menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the line in the input", () -> GameHost.topWindow() == 21
				&& GameHost.window(21).getCtrl(21006).getString().contains("欢迎来到"));
	}

	@Test
	public void theClientRefusesAnEmptyLineAndAWorldLineTooSoon() throws IOException {
		start();
		openChat();
		// Sending with an empty input brings up window 50 and sends nothing. Confirm closes it and
		// returns to the chat window.
		host.tap(465, 335);
		assertEquals(50, GameHost.topWindow());
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the message closed", () -> GameHost.topWindow() == 21);

		say("第一句");
		other.waitLine(2021);
		// A second world line sent right after the first is refused by the client itself (window
		// 50). After half a second the second player has still counted only one 2021 line, so the
		// refusal never reached the server.
		say("第二句");
		assertEquals(50, GameHost.topWindow());
		GameHost.idle(500);
		assertEquals(1, other.count(2021));
	}

	@Test
	public void privateChatFromThePlayerMenuGoesBothWays() throws IOException {
		start();
		// The second player walks to cell (18, 15), and the idle lets its new position reach the
		// client before the tap at (256, 175) that opens the player menu.
		other.walk(18, 15);
		GameHost.idle(1500);
		host.tap(256, 175);
		GameHost.waitFor("the player menu", () -> GameHost.topWindow() == 28);
		// Two Rights and confirm pick the third entry of the player menu, which opens private chat
		// window 22 titled with the other role's name.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the private chat", () -> GameHost.topWindow() == 22);
		assertEquals("※与阿强对话中※", GameHost.window(22).m_ScreenStr);

		say("一起去打野狼吧");
		// Private lines are type 2001, with the same speaker and text fields as channel lines.
		Body.Reader heard = other.waitLine(2001);
		assertEquals("小明", heard.str(4));
		assertTrue(heard.str(6), heard.str(6).endsWith("一起去打野狼吧"));

		// The reply is addressed to the host's role by name. The private log then holds two rows:
		// the host's line and the reply.
		other.say(2001, "小明", "*3好啊");
		TextEx log = (TextEx) GameHost.window(22).getCtrl(22003);
		GameHost.waitFor("both lines in the private log", () -> log.getVectorSize() == 2);
		// The result of addMonogamyWnd for that name, called with false and null, must hold the
		// reply as speaker, 对你说：, then the text.
		assertTrue(BusinessOne.getBusiness().addMonogamyWnd("阿强", false, null).toString().contains("阿强对你说：*3好啊"));
	}

	@Test
	public void aPrivateLineToAPlayerNotOnlineIsRefused() throws IOException {
		start();
		// The second player speaks first so its line sits in the world log, then disconnects.
		// Other is nulled so stop() does not close it again.
		other.say(2021, "", "*0有人吗");
		GameHost.waitFor("the world line", () -> BusinessOne.getBusiness().m_WorldMsg.toString().contains("有人吗"));
		other.close();
		other = null;
		openChat();
		host.tap(400, 52);
		GameHost.waitFor("the line's menu", () -> GameHost.topWindow() == 28);
		// Right and confirm pick the second entry of the line's menu, which opens a private chat
		// with that line's speaker. The server's refusal then shows as window 50 while window 22
		// stays open.
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the private chat", () -> GameHost.topWindow() == 22);

		say("你还在吗");
		GameHost.waitFor("the refusal", () -> GameHost.topWindow() == 50);
		assertNotNull(GameHost.window(22));
	}

	@Test
	public void anItemLinkInALineShowsTheItemWhenClicked() throws IOException {
		start();
		openChat();
		// This chain inserts an item link: the 功能 button's menu, then its second entry opens the
		// bag (window 93), then the first item, then its menu's first entry. The link shows in the
		// input as text starting with "a".
		host.tap(575, 335);
		GameHost.waitFor("the 功能 menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the bag", () -> GameHost.topWindow() == 93);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the item's menu", () -> GameHost.topWindow() == 28);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the link in the input", () -> GameHost.topWindow() == 21
				&& GameHost.window(21).getCtrl(21006).getString().startsWith("a"));
		host.tap(465, 335);

		String heard = other.waitLine(2021).str(6);
		// The sent line carries the link as #(n,ma). Group 2 must equal the ID of an item in the
		// bag vector from get_bag_obj_vec(1, -1), and the line must also contain that item's name.
		Matcher link = Pattern.compile("#\\((\\d+),(\\d+)a\\)").matcher(heard);
		assertTrue(link.find());
		ItemEx linked = null;
		for (Object o : EntityManager.get_bag_obj_vec(1, -1)) {
			if (((ItemEx) o).ID == Integer.parseInt(link.group(2))) {
				linked = (ItemEx) o;
			}
		}
		assertNotNull(linked);
		assertTrue(heard, heard.contains(linked.name));

		// Tapping the line in the log opens window 9, the linked item's info.
		host.tap(400, 52);
		GameHost.waitFor("the item's info", () -> GameHost.topWindow() == 9);
	}

	/** The second player: talks and walks; what it hears are its 1004 lines. */
	private static final class Other extends SecondPlayer {
		Other(GameServer server, String account, String role) throws IOException {
			super(server, account, role);
		}

		/**
		 * Builds a 1004 message: int 0, short type, short 0, int 0, an empty string, the
		 * addressee, then the text. whom is empty for channel lines and a role name for private
		 * ones.
		 */
		void say(int type, String whom, String text) throws IOException {
			send(new Body.Writer(1004).i(0).s(type).s(0).i(0).str("").str(whom).str(text));
		}

		/**
		 * Sends a 1005 move with this player's id, two zero bytes, the target cell as shorts and
		 * its map. id and map are inherited, since this class does not declare them.
		 */
		void walk(int x, int y) throws IOException {
			send(new Body.Writer(1005).i(id).b(0).b(0).s(x).s(y).i(map));
		}

		/**
		 * Counts only what has already been received, without waiting. Short field 1 of a 1004
		 * message is the line type, so count(2021) is the number of world lines heard.
		 */
		int count(int type) throws IOException {
			int n = 0;
			for (Body.Reader m : got) {
				if (m.cmd == 1004 && m.s(1) == type) {
					n++;
				}
			}
			return n;
		}

		/** The first line of that type heard. */
		Body.Reader waitLine(int type) {
			// Delegates to the inherited waitFor with a predicate on the command and the type in
			// short field 1. Earlier matching lines win, so one line per type and test is assumed.
			return waitFor("a line of type " + type, m -> m.cmd == 1004 && m.s(1) == type);
		}
	}
}
