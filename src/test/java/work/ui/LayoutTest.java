/*
 * Builds windows from their layouts in a 640x360 Robolectric host and checks three things: that a
 * control's screen position is the centred window's origin plus its layout offset, that focus
 * follows the control the key names, and that an AdvancedString wraps to a given width.
 */
package work.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import work.api.AdvancedString;
import work.mainzy.GameHost;
import work.mainzy.GameTestRunner;

/** Windows from their layouts: where controls land, how focus moves, how text wraps. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class LayoutTest {
	private GameHost host;

	@After
	public void stop() {
		host.close();
	}

	/**
	 * This is the same path as the start test: a centre tap, then the centre key on the privacy
	 * question (window 1), then a wait for the login window (2). Every test except the text one
	 * starts here.
	 */
	private void toLoginWindow() {
		host = new GameHost();
		host.tap(320, 180);
		GameHost.waitFor("the privacy question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the login window", () -> GameHost.topWindow() == 2);
	}

	@Test
	public void aControlLandsAtItsPlaceInTheCentredWindow() {
		toLoginWindow();
		host.tap(303, 180);
		GameHost.waitFor("the register window", () -> GameHost.topWindow() == 114);
		// A 438x298 window centred on the screen starts at ((640 - 438) / 2, (360 - 298) / 2) =
		// (101, 31).
		CustomScreen wnd = GameHost.window(114);
		// u114: a 438x298 window centred on 640x360, the account field at (135, 40) in it
		assertEquals(101, wnd.px);
		assertEquals(31, wnd.py);
		// Control positions are absolute, the window origin plus the layout offset, so the account
		// field sits at 101 + 135 = 236 and 31 + 40 = 71.
		assertEquals(101 + 135, wnd.getCtrl(114007).px);
		assertEquals(31 + 40, wnd.getCtrl(114007).py);
	}

	@Test
	public void focusMovesToTheNeighbourThatTheKeyNames() {
		toLoginWindow();
		CustomScreen wnd = GameHost.window(2);
		// Focus starts on 2015. Down gives 2016, and up then right is expected to end on 2021
		// rather than the next id.
		assertEquals(2015, wnd.getfocusedID());
		host.key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(2016, wnd.getfocusedID());
		host.key(KeyEvent.KEYCODE_DPAD_UP);
		host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(2021, wnd.getfocusedID());
	}

	@Test
	public void aColouredLineWrapsAtTheGivenWidth() {
		host = new GameHost();
		String words = "天下英雄出我辈一入江湖岁月催皇图霸业谈笑中不胜人生一场醉";
		AdvancedString one = AdvancedString.create("*2" + words, 2000, false, false);
		// A width of 2000 holds the whole line. The narrow limit is a third of that line's width
		// plus one (a 600px line gives 201), so the text needs at least three lines, none wider
		// than the limit.
		AdvancedString narrow = AdvancedString.create("*2" + words, one.getTotalWidth() / 3 + 1, false, false);
		assertEquals(1, one.getLineCount());
		assertTrue(narrow.getLineCount() >= 3);
		assertTrue(narrow.getTotalWidth() <= one.getTotalWidth() / 3 + 1);
	}
}
