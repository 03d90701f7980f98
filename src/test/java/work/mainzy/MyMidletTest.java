/*
 * Drives the game's start under Robolectric on a 640x360 landscape screen: it checks which window
 * is on top first, taps the screen centre, accepts the privacy question with the centre key, and
 * waits for the login window (id 2).
 */
package work.mainzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import work.ui.CtrlManager;

/** The start: the logo window, then the login window. */
@RunWith(GameTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class MyMidletTest {

	@Test
	public void startShowsTheLogoThenATapOpensTheLoginWindow() {
		GameHost host = new GameHost();
		assertEquals(CtrlManager.CTRL_LOGININ_WND, GameHost.topWindow());

		// (320, 180) is the centre of the 640x360 screen that @Config sets.
		host.tap(320, 180);
		// The privacy question comes first on a new install; its left button accepts.
		GameHost.waitFor("the privacy question", () -> GameHost.topWindow() == 1);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		GameHost.waitFor("the login window on top", () -> GameHost.topWindow() == 2);
		// The first window has to be removed, not just covered, so window() gives null for it.
		assertNull(GameHost.window(CtrlManager.CTRL_LOGININ_WND));
	}
}
