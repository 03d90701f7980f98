/*
 * Holds what every control and window shares: geometry, mode bits, a two-bit state word,
 * navigation ids, a text colour and an event listener. The static readers fill a control from its
 * layout record. Each type-specific reader reads the shared part first, then its own fields, then
 * calls init, which turns MODE_HIDDEN into the hidden state. The static scroll table m_MovePy is
 * shared by all windows; getCtrlMovePy finds a control's window from its id, and subclasses
 * subtract that offset from py before they draw.
 */
package work.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import work.api.ApiEventListener;
import work.api.Const;
import work.mainzy.MyGameCanvas;

/**
 * Base of every control and window: position, size, mode bits, navigation ids, state and the
 * listener that receives its events.
 *
 * STATE_SCREENBASE_ATTRBASE bit 1 = active (updated and drawn), bit 2 = focused.
 * Navigation ids (upID, downID, leftID, rightID) are absolute control ids, -1 = none; a window
 * keeps its focused control id in upID.
 *
 * Layout record, the part every control shares (big-endian), read by newCtrl(ctrl, id, type, dis)
 * right after the record's id:i32 and type:i8:
 *   px:i16 py:i16 width:i16 height:i16 mode:i32 txtColor:i32 upID:i32 downID:i32 leftID:i32 rightID:i32
 *   posyIndex:i32
 * txtColor is 0xRRGGBB, -1 keeps the default (white); navigation id 0 means none. Mode bit
 * MODE_HIDDEN (0x10000, which no control tests) makes the control start hidden, as disactiveCtrl
 * leaves one: not active, so its window keeps it out of the draw list until activeCtrl shows it.
 * The readers call init() after newCtrl, and init() takes the bit (see there).
 */
public class ScreenBase {

	public static final int MODE_HIDDEN = 0x10000;

	/**
	 * Starts at 1, active and not focused; init resets it.
	 */
	public int STATE_SCREENBASE_ATTRBASE = 1;

	public short px;
	public short py;
	public int width;
	public int height;
	public int id;
	public int upID = -1;
	public int downID = -1;
	public int leftID = -1;
	public int rightID = -1;
	public int mode;
	public int txtColor = 0xFFFFFF;
	/** Layout type of the control: 2 Button, 4 StringList, 7 Edit, 11 TextEx, 12 Grid. */
	public byte ucnameflag;
	/** Vertical chain: next control id * 100 + gap (gaps above 50 count back from 50). */
	public int posyIndex;
	public ApiEventListener listener;

	/**
	 * One font shared by every control for measuring and drawing text.
	 */
	public static Font txtFont = Const.fontSmall;
	/** Focus control id named by the last window record read. */
	public static int m_FocusID = -1;
	/** Scroll offset per window id, stored as windowId * 10000 + offset (0 = none). */
	public static int[] m_MovePy = new int[150];

	public ScreenBase() {
	}

	public ScreenBase(int w, int h, int mode) {
		this.width = w;
		this.height = h;
		this.mode = mode;
	}

	/**
	 * Back to the starting state: active and not focused. A control read with mode bit MODE_HIDDEN
	 * starts hidden instead; the bit is taken off, so only this first init after newCtrl sees it.
	 */
	public void init() {
		// Clearing the bit keeps a later init() from hiding the control again after activeCtrl
		// showed it.
		STATE_SCREENBASE_ATTRBASE = (mode & MODE_HIDDEN) != 0 ? 0 : 1;
		mode &= ~MODE_HIDDEN;
	}

	/** A bare control is an empty area and draws nothing; subclasses draw themselves. */
	public void draw(Graphics g) {
	}

	/** A bare control takes no keys; subclasses handle theirs. */
	public void update(int keyState, int keyCode, int x, int y) {
	}

	public void destroy() {
		// Clears only the focus bit; the control stays active.
		STATE_SCREENBASE_ATTRBASE &= ~2;
	}

	public int getID() {
		return id;
	}

	public byte getNameflag() {
		return ucnameflag;
	}

	public String getString() {
		return "";
	}

	/**
	 * True when any of the given bits is set, not all of them.
	 */
	public boolean HaveMode(int bits) {
		return (mode & bits) != 0;
	}

	public void setMode(int bits, boolean set) {
		if (set) {
			mode |= bits;
		} else {
			mode &= ~bits;
		}
	}

	public boolean isVisible() {
		return (STATE_SCREENBASE_ATTRBASE & 1) != 0;
	}

	public void setActive(boolean active) {
		if (active) {
			STATE_SCREENBASE_ATTRBASE |= 1;
		} else {
			STATE_SCREENBASE_ATTRBASE &= ~1;
		}
	}

	public boolean isFocused() {
		return (STATE_SCREENBASE_ATTRBASE & 2) != 0;
	}

	public void setFocus(boolean focus) {
		if (focus) {
			STATE_SCREENBASE_ATTRBASE |= 2;
		} else {
			STATE_SCREENBASE_ATTRBASE &= ~2;
		}
	}

	public void setListener(ApiEventListener listener) {
		this.listener = listener;
	}

	/** The neighbour that a direction key moves the focus to, -1 for none or another key. */
	public int getswitchFocusId(int key) {
		// Indices 2 to 5 of KEY_VALUE are left, right, up and down, as gameKey maps them.
		if (key == Const.KEY_VALUE[2]) {
			return leftID;
		} else if (key == Const.KEY_VALUE[3]) {
			return rightID;
		} else if (key == Const.KEY_VALUE[4]) {
			return upID;
		} else if (key == Const.KEY_VALUE[5]) {
			return downID;
		}
		return -1;
	}

	/** Moves the control; a coordinate of 0 keeps the current one. */
	public void setPospx(int x, int y) {
		if (x != 0) {
			px = (short) x;
		}
		if (y != 0) {
			py = (short) y;
		}
	}

	/** Places the control at (x, y); w below 0 keeps the width. */
	public void setProps(int x, int y, int w) {
		px = (short) x;
		py = (short) y;
		if (w >= 0) {
			width = w;
		}
	}

	/** Resizes the control; a size of 0 keeps the current one. */
	public void setWH(int w, int h) {
		if (w != 0) {
			width = w;
		}
		if (h != 0) {
			height = h;
		}
	}

	/** Scroll offset of the window that control ctrlId belongs to (recorded by moveCtrlPy). */
	public static int getCtrlMovePy(int ctrlId) {
		// A control's window is its id / 1000: control 12005 is in window 12, and a stored 120035
		// gives an offset of 35.
		int wnd = ctrlId / 1000;
		if (wnd <= 0 || wnd >= m_MovePy.length || m_MovePy[wnd] == 0) {
			return 0;
		}
		return m_MovePy[wnd] - wnd * 10000;
	}

	/** True when a band from y, h high, lies wholly above or below the screen. */
	public static boolean isOutScreen(int y, int h) {
		// Measured against the logical height ch, which drawing code may narrow.
		return y + h < 0 || y > MyGameCanvas.ch;
	}

	/**
	 * Layout flip flag to image transform: 1 = mirror left-right (TRANS_MIRROR 2), 2 = mirror
	 * top-bottom (TRANS_MIRROR_ROT180 1), anything else none.
	 */
	public static byte getImageFlip(int flag) {
		if (flag == 1) {
			return 2;
		} else if (flag == 2) {
			return 1;
		}
		return 0;
	}

	/** Reads the shared part of a layout record into ctrl (format in the class comment). */
	public static void newCtrl(ScreenBase ctrl, int id, byte type, DataInputStream dis)
			throws IOException {
		// The fields are read in record order; the type-specific reader continues from where this
		// one stops.
		ctrl.id = id;
		ctrl.ucnameflag = type;
		ctrl.px = dis.readShort();
		ctrl.py = dis.readShort();
		ctrl.width = dis.readShort();
		ctrl.height = dis.readShort();
		ctrl.mode = dis.readInt();
		// Colour -1 keeps whatever txtColor already holds.
		int color = dis.readInt();
		if (color != -1) {
			ctrl.txtColor = color;
		}
		ctrl.upID = navID(dis.readInt());
		ctrl.downID = navID(dis.readInt());
		ctrl.leftID = navID(dis.readInt());
		ctrl.rightID = navID(dis.readInt());
		ctrl.posyIndex = dis.readInt();
	}

	/** A record that is only the shared part: an empty area. */
	public static ScreenBase newCtrl(int id, byte type, DataInputStream dis) throws IOException {
		ScreenBase ctrl = new ScreenBase();
		newCtrl(ctrl, id, type, dis);
		ctrl.init();
		return ctrl;
	}

	/**
	 * Maps the record's 0 to the -1 that getswitchFocusId returns for no neighbour.
	 */
	private static int navID(int fileID) {
		return fileID == 0 ? -1 : fileID;
	}
}
