/*
 * Runs the game as an Android view with its own game thread. The UI-thread touch and key callbacks
 * only queue events. Each frame the game thread takes at most one queued event and turns it into
 * the static key and pointer fields that CtrlManager and the windows read. It then updates and
 * paints the windows into a back buffer, which onDraw copies to the screen. The back buffer and
 * its Graphics are guarded by the canvas monitor and the event queue by its own lock. The
 * constructor sets the singleton, builds the buffer and opens the login window before it starts
 * the thread.
 */
package work.mainzy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import base.draw.ISpriteEx;
import base.utils.Resources;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.highwnd.InputForm;
import work.ui.CtrlManager;

/**
 * The game's view and main loop. The game thread runs one frame every Const.MS_PER_FRAME ms:
 * network messages, the open windows' update with the key and pointer state of that frame, the
 * walk report, then a paint of every open window into a back buffer that onDraw shows. The
 * canvas covers the 640x360 logical area (cw x ch) that MyMidlet scales to the display.
 */
public class MyGameCanvas extends View implements Runnable {

	/**
	 * Logical drawing size; drawing code may narrow it for a while, and frame() restores it from
	 * the true size each frame.
	 */
	public static int cw = 640;
	public static int ch = 360;

	// Width of the side panel and height of the top panel that a wider touch screen adds around
	// the game area; this canvas has none, so the true size is the logical size.
	public static int m_keyPos_offset_X_5800 = 0;
	public static int m_keyPos_offset_Y_5800 = 0;
	public static int m_true_cw_5800 = 640;
	public static int m_true_ch_5800 = 360;

	// The pointer position passed with key input: no position.
	public static int M_KEYPOS_DEFAULT_X = -1;
	public static int M_KEYPOS_DEFAULT_Y = -1;
	/**
	 * Y of the pointer press in progress, set back to the default when the pointer is released.
	 */
	public static int m_keyPointPos_Y_5800 = M_KEYPOS_DEFAULT_Y;
	/**
	 * Value of the command button under the current press (19 or 20), 0 when the press missed them
	 * or was released.
	 */
	public static int m_keyPointValue_5800 = 0;

	// Pointer state; CtrlManager compares it after dividing by 10.
	private static final int POINTER_PRESSED = 10240;
	private static final int POINTER_DRAGGED = 2560;
	// queued key events, beside MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE
	private static final int KEY_DOWN = 100;
	private static final int KEY_UP = 101;
	/**
	 * Holds its value until the next pointer event or resetKey; a press stays POINTER_PRESSED
	 * through later frames that have no event.
	 */
	public static int m_keyState = 0;
	/**
	 * m_serialKeyCode stays set while the key is held, until its KEY_UP; m_clickKeyCode is cleared
	 * after one frame, so a press is seen once.
	 */
	public static int m_serialKeyCode = 0;
	public static int m_clickKeyCode = 0;
	/**
	 * The held key when it is a number key, else 0.
	 */
	public static int numberKeyCode = 0;
	public static boolean isTouchDir = false;
	/**
	 * Vertical drag distance from the press y: a move to y 150 after a press at 200 gives -50.
	 */
	public static int willMoveY = 0;
	public static int savePressY = 0;

	public static int loadPercent = 0;
	public static ImagePointer m_LogoImg = null;
	public static ImagePointer m_FourRectImg = null;
	public static ISpriteEx m_eLoadIcon = null;
	public static boolean m_isMemorySmall = false;
	public static boolean ClearAllDrawObjKey = false;

	/**
	 * run() loops only while this is the running thread, so replacing it ends the old loop after
	 * its current sleep.
	 */
	public static Thread m_GameThread = null;
	// false while InputForm is up: the loop waits
	public static boolean m_mainGameThread = true;

	private static MyGameCanvas s_Canvas = null;

	/**
	 * The connecting text appears only once a connection has lasted 500 ms, so short connects
	 * never flash it.
	 */
	private static boolean s_bConnecting = false;
	private static long s_connectTime = 0;

	// command buttons drawn in the current frame: {x, y, w, h, value}
	private static final int[][] COMMAND_RECTS = { { 4, 332, 56, 24, 19 }, { 580, 332, 56, 24, 20 } };
	private static final String[] COMMAND_WORDS = { "聊天", "目标", "上页", "下页" };
	/**
	 * Cleared before every paint and set by drawCommandButton, so commandAt only hits buttons
	 * drawn in the last frame.
	 */
	private static boolean[] s_commandShown = new boolean[2];

	private Bitmap m_BackBuffer;
	private Graphics m_Graphics;
	/**
	 * Each element is int[]{type, a, b}: the UI thread appends and the game thread removes from
	 * the front.
	 */
	private final Vector m_Events = new Vector();

	public MyGameCanvas(Context context) {
		super(context);
		s_Canvas = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		// Built before the thread starts, so paintFrame never finds the Graphics null.
		initBackGroundImg(cw, ch);

		Engine.getInstance().initialize();
		CtrlManager.getInstance();
		Resources.getInstance(true);
		Engine.loadSystemSetData();
		CtrlManager.openCtrl(CtrlManager.CTRL_LOGININ_WND);

		// The thread starts last, once engine, resources and the login window are ready.
		m_mainGameThread = true;
		m_GameThread = new Thread(this);
		m_GameThread.start();
	}

	public static MyGameCanvas getInstance() {
		return s_Canvas;
	}

	public void initBackGroundImg(int w, int h) {
		synchronized (this) {
			// A new bitmap is made only when the size changes; the lock keeps onDraw and
			// paintFrame off the buffer while it is swapped.
			if (m_BackBuffer == null || m_BackBuffer.getWidth() != w || m_BackBuffer.getHeight() != h) {
				m_BackBuffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				m_Graphics = new Graphics(new Canvas(m_BackBuffer));
			}
		}
		// The grid image is rebuilt only once a custom screen exists and the game screen has its
		// grid control.
		if (CtrlManager.m_setCustomScreen != null && GameScreen.getInstance().getCtrl(GameScreen.UID_GRID7) != null) {
			GameScreen.getInstance().setGridImg();
		}
	}

	public void run() {
		Thread me = Thread.currentThread();
		while (m_GameThread == me) {
			long begin = System.currentTimeMillis();
			// While InputForm is up no frame runs and nothing is painted; the flag is polled every
			// tick.
			if (!m_mainGameThread) {
				// InputForm sets this once its OK or cancel button has been pressed.
				if (InputForm.isHeightDisplayReturn) {
					InputForm.isHeightDisplayReturn = false;
					m_mainGameThread = true;
				}
			} else {
				// An exception ends only the current frame; the next tick runs a fresh one.
				try {
					frame();
				} catch (Exception e) {
				}
			}
			// Sleeps whatever is left of the frame budget, but at least 5 ms: a frame that overran
			// the budget still sleeps 5 ms.
			long rest = Const.MS_PER_FRAME - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(rest > 5 ? rest : 5);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void frame() {
		// Window 2 narrows the logical size while it is drawn; each frame starts from the whole.
		cw = m_true_cw_5800;
		ch = m_true_ch_5800;
		Engine engine = Engine.getInstance();
		// Server messages are handled before input, so this frame's windows update on the latest
		// server state.
		engine.SendTime();
		engine.processorrevmsg();
		// Another part of the program sets the flag; the map's draw list is emptied once and the
		// flag is cleared.
		if (ClearAllDrawObjKey) {
			ClearAllDrawObjKey = false;
			MapEx.getInstance().m_DrawObjVec.removeAllElements();
		}
		// At most one event per frame: a press passes its position with no key, and every other
		// case passes the key codes with no position.
		int[] touch = nextInput();
		if (touch != null) {
			CtrlManager.updatefocused(0, 0, touch[0], touch[1]);
		} else {
			CtrlManager.updatefocused(m_serialKeyCode, m_clickKeyCode, M_KEYPOS_DEFAULT_X, M_KEYPOS_DEFAULT_Y);
		}
		// Only the click code is cleared; the serial code keeps reporting a held key.
		m_clickKeyCode = 0;
		engine.notifySynWalkPos();
		// Update times are sent only once a user entity exists.
		if (EntityManager.s_pUser != null) {
			engine.sendUpdateTime();
		}
		paintFrame();
	}

	private void paintFrame() {
		synchronized (this) {
			Graphics g = m_Graphics;
			// The whole true area is cleared, because cw and ch may be narrowed after the windows
			// draw.
			g.setClip(0, 0, m_true_cw_5800, m_true_ch_5800);
			g.setColor(0);
			g.fillRect(0, 0, m_true_cw_5800, m_true_ch_5800);
			// Must come before CtrlManager.draw, which calls drawCommandButton for the buttons
			// shown this frame.
			s_commandShown[0] = s_commandShown[1] = false;
			CtrlManager.draw(g);
			g.setClip(0, 0, cw, ch);
			if (s_bConnecting && System.currentTimeMillis() - s_connectTime > 500) {
				g.setColor(0xffff00);
				g.drawString("连接中…", cw - 80, 4, Graphics.LEFT | Graphics.TOP);
			}
		}
		// Called from the game thread; the UI thread then runs onDraw.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Waits for a paint in progress, so a half-drawn frame is never shown.
		synchronized (this) {
			canvas.drawBitmap(m_BackBuffer, 0, 0, null);
		}
	}

	/**
	 * Takes the next key or pointer event queued by the UI thread and sets the key state for this
	 * frame. Returns the position of a pointer press, else null (keys and drags travel through the
	 * key state).
	 */
	private int[] nextInput() {
		int[] ev;
		// Removes the oldest event under the lock that queue() also takes.
		synchronized (m_Events) {
			if (m_Events.isEmpty()) {
				return null;
			}
			ev = (int[]) m_Events.elementAt(0);
			m_Events.removeElementAt(0);
		}
		int x = ev[1], y = ev[2];
		switch (ev[0]) {
			// A press records the drag origin and the command button under it; only this case
			// returns a position.
			case MotionEvent.ACTION_DOWN:
				m_keyState = POINTER_PRESSED;
				savePressY = y;
				willMoveY = 0;
				m_keyPointValue_5800 = commandAt(x, y);
				m_keyPointPos_Y_5800 = y;
				return new int[] { x, y };
			case MotionEvent.ACTION_MOVE:
				m_keyState = POINTER_DRAGGED;
				willMoveY = y - savePressY;
				return null;
			// Release clears the press state and the drag; key codes are left alone.
			case MotionEvent.ACTION_UP:
				m_keyPointValue_5800 = 0;
				m_keyPointPos_Y_5800 = M_KEYPOS_DEFAULT_Y;
				freeTouchData();
				return null;
			// A key press sets both the held and the one-frame code.
			case KEY_DOWN:
				m_serialKeyCode = m_clickKeyCode = x;
				numberKeyCode = isNumberKey(x) ? x : 0;
				return null;
			// KEY_UP: a code is cleared only if it still names this key, so releasing an older key
			// after pressing a newer one keeps the newer one held.
			default:
				if (m_serialKeyCode == x) {
					m_serialKeyCode = 0;
				}
				if (numberKeyCode == x) {
					numberKeyCode = 0;
				}
				return null;
		}
	}

	private static boolean isNumberKey(int key) {
		// Indices 9 to 18 are what gameKey maps KEYCODE_0 to KEYCODE_9 to.
		return key >= Const.KEY_VALUE[9] && key <= Const.KEY_VALUE[18];
	}

	private void queue(int type, int a, int b) {
		synchronized (m_Events) {
			m_Events.addElement(new int[] { type, a, b });
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Other actions, such as a second finger or a cancel, go to the default handling and are
		// not queued.
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
				|| action == MotionEvent.ACTION_UP) {
			queue(action, (int) event.getX(), (int) event.getY());
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = gameKey(keyCode);
		// Keys with no game mapping are left to the system.
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		// Auto-repeats are dropped, so holding a key queues one KEY_DOWN; every release is queued.
		if (event.getRepeatCount() == 0) {
			queue(KEY_DOWN, key, 0);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = gameKey(keyCode);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		queue(KEY_UP, key, 0);
		return true;
	}

	private static int gameKey(int keyCode) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
			case KeyEvent.KEYCODE_SOFT_RIGHT:
				return Const.KEY_VALUE[0];
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SOFT_LEFT:
				return Const.KEY_VALUE[1];
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return Const.KEY_VALUE[2];
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return Const.KEY_VALUE[3];
			case KeyEvent.KEYCODE_DPAD_UP:
				return Const.KEY_VALUE[4];
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return Const.KEY_VALUE[5];
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return Const.KEY_VALUE[6];
			case KeyEvent.KEYCODE_STAR:
			case KeyEvent.KEYCODE_PAGE_UP:
				return Const.KEY_VALUE[7];
			case KeyEvent.KEYCODE_POUND:
			case KeyEvent.KEYCODE_PAGE_DOWN:
				return Const.KEY_VALUE[8];
			default:
				if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
					// For example KEYCODE_5 maps to KEY_VALUE[14].
					return Const.KEY_VALUE[9 + keyCode - KeyEvent.KEYCODE_0];
				}
				return 0;
		}
	}

	/**
	 * True for a pointer position on the screen and not on a command button. The true size is
	 * used, since window 2 narrows cw and ch while it is drawn.
	 */
	public static boolean isPointerInWnd(int x, int y) {
		return x >= 0 && y >= 0 && x < m_true_cw_5800 && y < m_true_ch_5800 && commandAt(x, y) == 0;
	}

	private static int commandAt(int x, int y) {
		for (int i = 0; i < COMMAND_RECTS.length; i++) {
			int[] r = COMMAND_RECTS[i];
			// Returns the value of the first shown button that contains the point, 0 when none
			// does.
			if (s_commandShown[i] && x >= r[0] && x < r[0] + r[2] && y >= r[1] && y < r[1] + r[3]) {
				return r[4];
			}
		}
		return 0;
	}

	/**
	 * Draws command button n (3, 4 on the game screen; 5, 6 page back and forward) at the bottom
	 * corners; a press on it sets m_keyPointValue_5800 (19 for 3 and 5, 20 for 4 and 6).
	 */
	public static void drawCommandButton(Graphics g, int n) {
		// n 3 and 5 pick the left button (index 0), and n 4 and 6 the right one (index 1); the
		// label is COMMAND_WORDS[n - 3].
		int i = (n + 1) % 2;
		int[] r = COMMAND_RECTS[i];
		s_commandShown[i] = true;
		g.setClip(0, 0, cw, ch);
		g.setColor(0x303860);
		g.fillRoundRect(r[0], r[1], r[2], r[3], 8, 8);
		g.setColor(0xffffff);
		g.drawString(COMMAND_WORDS[n - 3], r[0] + r[2] / 2, r[1] + 4, Graphics.HCENTER | Graphics.TOP);
	}

	public static void drawLoadMap(Graphics g, int x, int y, int w, int h, int cur, int max, int color,
			int bkColor) {
		// Filled width: cur 30 of max 100 on w 160 gives 48; cur at or past max fills all of w,
		// and max 0 or less fills nothing.
		int fill = max <= 0 ? 0 : (cur >= max ? w : cur * w / max);
		g.setColor(bkColor);
		g.fillRect(x, y, w, h);
		g.setColor(color);
		g.fillRect(x, y, fill, h);
	}

	public void renderPercent(int percent) {
		synchronized (this) {
			m_Graphics.setClip(0, 0, cw, ch);
			// A bar half the width, centred: at 640x360 it is at x 160, y 320, 320 wide and 8
			// high.
			drawLoadMap(m_Graphics, cw / 4, ch - 40, cw / 2, 8, percent, 100, 0x40c040, 0x404040);
		}
		postInvalidate();
	}

	public static void setConnectNowTime(boolean bConnect, boolean bReset) {
		// The start time restarts on a connect or a reset; (false, false) only clears the flag.
		if (bConnect || bReset) {
			s_connectTime = System.currentTimeMillis();
		}
		s_bConnecting = bConnect;
	}

	/**
	 * Clears every key code as well as the pointer state, unlike freeTouchData.
	 */
	public static void resetKey() {
		m_keyState = 0;
		m_serialKeyCode = 0;
		m_clickKeyCode = 0;
		numberKeyCode = 0;
		freeTouchData();
	}

	/**
	 * Clears only the pointer state and the drag; held key codes stay.
	 */
	public static void freeTouchData() {
		m_keyState = 0;
		willMoveY = 0;
	}
}
