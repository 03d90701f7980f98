/*
 * Runs the MyMidlet activity under Robolectric and acts as the player: keys, touches and InputForm
 * text go in, and window and entity state are read back. Every input call idles afterwards so the
 * separately running game thread picks the event up. waitFor repeats idle until its condition
 * holds or 20 s pass. The entry steps chain: enterGame calls logIn, which calls toTheRoleSlots.
 * Reads of the window list lock CtrlManager.m_setCustomScreen because the game thread changes it
 * meanwhile.
 */
package work.mainzy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;

import org.robolectric.Robolectric;

import server.GameServer;
import work.gameobj.EntityManager;
import work.highwnd.InputForm;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.ScreenBase;

/** The host's part in the tests: starting the activity, input, and waiting on the game thread. */
public class GameHost {
	public final MyMidlet midlet;

	public GameHost() {
		// setup() takes the activity through create, start and resume, which gives
		// MyMidlet.m_Gamecan for touches and draws.
		midlet = Robolectric.buildActivity(MyMidlet.class).setup().get();
	}

	/**
	 * The game server stand-in on the address the client reads from connect_b.o; its game link
	 * on a free port (the client learns it from 1052).
	 */
	public static GameServer startServer() throws IOException {
		String addr = Engine.getInstance().getHttpStr("", false);
		return GameServer.start(Integer.parseInt(addr.substring(addr.indexOf(':') + 1)), 0);
	}

	/**
	 * The way in as a new player takes it: the logo, the privacy question, account and password,
	 * the server and its line, a new role with the given name, and the map.
	 */
	public void enterGame(String account, String roleName) {
		logIn(account);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the new role window", () -> topWindow() == 10);
		// The first tap opens the name input that type fills; the second confirms the new role.
		tap(455, 265);
		type(roleName);
		tap(463, 314);
		waitFor("the map", () -> EntityManager.s_pUser != null && topWindow() == 3);
	}

	/**
	 * From the logo to the role slots: the privacy question accepted, account and password
	 * ("pw" + account) typed, the server and its line chosen.
	 */
	public void logIn(String account) {
		waitFor("the logo", () -> topWindow() == CtrlManager.CTRL_LOGININ_WND);
		// (320, 180) is the centre of the 640×360 logical screen.
		tap(320, 180);
		waitFor("the privacy question", () -> topWindow() == 1);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the login window", () -> topWindow() == 2);
		// The two taps open the account field and then the password field, each followed by its
		// text.
		tap(225, 76);
		type(account);
		tap(225, 110);
		type("pw" + account);
		toTheRoleSlots();
	}

	/** From the login window with the account and password it holds: the server and its line chosen. */
	public void toTheRoleSlots() {
		tap(135, 180);
		waitFor("the server list", () -> topWindow() == 4);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the line menu", () -> topWindow() == 28);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// The role slots are recognised by BusinessOne's m_LoginRole and not by a window id.
		waitFor("the role slots", () -> BusinessOne.getBusiness().m_LoginRole != null);
	}

	/** The role in the first slot chosen and entered, to the map. */
	public void enterTheFirstRole() {
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the role menu", () -> topWindow() == 28);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the map", () -> EntityManager.s_pUser != null && topWindow() == 3);
	}

	/** 系统 → 账号管理 from the map: entry 1 of the system menu of a trial account (after 注册, entry 0). */
	public void openAccountChoices(int entry) {
		key(KeyEvent.KEYCODE_BACK);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the system menu", () -> topWindow() == 29);
		for (int i = 0; i < entry; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		waitFor("the account choices", () -> topWindow() == 1);
	}

	/** Ends the game thread (each test has a sandbox of its own, whose thread would go on). */
	public void close() {
		MyGameCanvas.m_GameThread = null;
	}

	/**
	 * A key pressed and released: both go into the game's queue at once, which takes one event a
	 * frame, so the key is down for exactly one frame however busy the machine is.
	 */
	public void key(int code) {
		midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		midlet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		idle(400);
	}

	/** A tap: press and release queued together (see key). */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		MyMidlet.m_Gamecan.dispatchTouchEvent(e);
		// The event is recycled after dispatch.
		e.recycle();
	}

	/** Types text into the InputForm the game opens (on its thread, soon), and presses its OK. */
	public void type(String text) {
		Intent[] started = new Intent[1];
		// Each poll drains the started activities until an InputForm intent turns up, skipping any
		// others; the intent is stored in an array because the lambda cannot assign a local.
		waitFor("an InputForm", () -> {
			Intent intent;
			do {
				intent = shadowOf(midlet).getNextStartedActivity();
			} while (intent != null && (intent.getComponent() == null
					|| !InputForm.class.getName().equals(intent.getComponent().getClassName())));
			started[0] = intent;
			return intent != null;
		});
		// The form is built from the game's own intent so that its extras reach the form.
		InputForm form = Robolectric.buildActivity(InputForm.class, started[0]).setup().get();
		((EditText) form.findViewById(R.id.EditText01)).setText(text);
		form.findViewById(R.id.button2).performClick();
		idle(300);
	}

	/** Lets the game thread run for ms, with the main looper idled meanwhile. */
	public static void idle(long ms) {
		// Because this is a do-while, even ms 0 runs one looper pass; after that the loop idles
		// every 20 ms until the time is up.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The main menu (Menu key), its entry index chosen. */
	public void mainMenu(int index) {
		key(KeyEvent.KEYCODE_MENU);
		waitFor("the main menu", () -> topWindow() == 28);
		for (int i = 0; i < index; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Closes the server's message (W50), which may come a moment after the state it tells of. */
	public void closeMessage() {
		long end = System.currentTimeMillis() + 1500;
		// The loop polls up to 1.5 s; if no message comes, nothing is pressed.
		while (topWindow() != 50 && System.currentTimeMillis() < end) {
			idle(50);
		}
		if (topWindow() == 50) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
			waitFor("the message closed", () -> topWindow() != 50);
		}
	}

	/**
	 * The top window's id. The game thread adds and takes windows while a test reads, so the size
	 * and the top element are read under the list's own lock.
	 */
	public static int topWindow() {
		synchronized (CtrlManager.m_setCustomScreen) {
			return CtrlManager.getTopWnd(1);
		}
	}

	/** The open window of the id, or null, looked up under the window list's lock as topWindow reads. */
	public static CustomScreen window(int id) {
		synchronized (CtrlManager.m_setCustomScreen) {
			return CtrlManager.QueryCustomScreen(id);
		}
	}

	/** Whether an NPC's dialog page is shown whole: window 6 on top and its end line taken. */
	public static boolean dialogShown() {
		return topWindow() == 6 && !GameScreen.getInstance().openNpc;
	}

	/** The strings control c draws (a text control's lines, each once or more), one after another. */
	public static String drawn(ScreenBase c) {
		StringBuilder b = new StringBuilder();
		// Only drawString is recorded; all other drawing goes to a throwaway bitmap of cw × ch.
		c.draw(new Graphics(new Canvas(Bitmap.createBitmap(MyGameCanvas.cw, MyGameCanvas.ch, Bitmap.Config.ARGB_8888))) {
			@Override
			public void drawString(String s, int x, int y, int anchor) {
				b.append(s).append('|');
			}
		});
		return b.toString();
	}

	public static void waitFor(String what, BooleanSupplier condition) {
		// The condition is checked before any idling, so one that already holds returns at once;
		// otherwise the loop gives up after 20 000 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle(50);
		}
	}
}
