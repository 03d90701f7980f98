/*
 * Parses the text once, in the constructor, into lines of pieces (text runs of one colour, or
 * pictures) with each line's width and height, and keeps only those arrays; measuring and drawing
 * work from them. The static part holds the cursor shared by all entries. create hands out
 * numbers; getPosY and draw record the entry under the cursor in s_Focused; the link queries
 * answer only while that entry's number still equals m_curAdvanIndex. setShowLineS limits an entry
 * to its last lines, and the measuring and drawing methods all use that same range.
 */
package work.api;

import base.utils.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import work.gameobj.ItemEx;
import work.mainzy.MyGameCanvas;
import work.ui.TextEx;

/**
 * One entry of rich text (a chat message, a paragraph of a TextEx), broken into lines no wider
 * than the width it was created with. Codes in the text:
 *   *d            (d a digit) the text after it takes colour Const.colorValArray[d]
 *   *(            "(" (not a link); any other "*" is itself (masked words show as stars)
 *   #(img,id k)   a picture or a link: k = 'p' expression img (frame img of image 4491616);
 *                 k = 'a' item id, shown with the picture of item type img; k = 'j' or 'm' pet id
 *   uid|name+     a speaker: not shown (the text names the speaker after it); the entry keeps
 *                 name as the player it is about
 *   newline       starts a new line
 * Text without codes is drawn in Const.colorValArray[0].
 *
 * Cursor: every entry gets a number when it is made, create(..., false) after all numbers given
 * so far and create(..., true) (an entry put on top) before them, which lowers m_VectorImgMin;
 * setclear starts the numbering again. m_curAdvanIndex is the number of the entry under the
 * cursor; a focused TextEx draws that entry highlighted, and getCurIndexItemId, getStrOnImg and
 * getCurStrIndex tell about it.
 */
public class AdvancedString {

	/**
	 * Number of the most recently inserted entry, or 0 when there has been no insert.
	 */
	public static int m_VectorImgMin;
	public static int m_curAdvanIndex;

	/**
	 * Next number for an entry added at the bottom.
	 */
	private static int s_NextIndex;
	private static int s_FocusedPosY;
	/**
	 * The entry last found or drawn under the cursor. It counts only while its number equals
	 * m_curAdvanIndex.
	 */
	private static AdvancedString s_Focused;

	private static final int LINE_GAP = 2;

	private int m_Index;
	private int m_Width;
	private boolean m_AlignRight;
	/**
	 * m_Lines[i] holds the pieces of line i in drawing order. m_LineWidth and m_LineHeight give
	 * its width and height; the height is at least getRowHeight().
	 */
	private Piece[][] m_Lines;
	private int[] m_LineWidth;
	private int[] m_LineHeight;
	/**
	 * How many of the last lines are shown; lines before m_Lines.length - m_ShowLines are hidden.
	 */
	private int m_ShowLines;
	/** 0 no link, 1 item, 2 pet. */
	private int m_LinkKind;
	private String m_LinkId = "";
	private String m_Name = "";

	/**
	 * Layout state, used only while the constructor runs. m_BuildLines holds each finished line as
	 * three elements (pieces, width, height), and m_Run is text not yet made into a piece.
	 */
	private Vector m_BuildLines;
	private Vector m_CurLine;
	private int m_CurW;
	private int m_CurH;
	private StringBuffer m_Run = new StringBuffer();
	private int m_RunColor;

	private static final class Piece {
		String text;
		int color;
		ImagePointer img;
		int w;
		int h;
	}

	private AdvancedString(String txt, int width, boolean alignRight) {
		m_Width = width;
		m_AlignRight = alignRight;
		layout(txt == null ? "" : txt);
	}

	/**
	 * A new entry of txt broken into lines of at most width pixels; insert: the entry goes on top
	 * of those made before (numbered below them).
	 */
	public static AdvancedString create(String txt, int width, boolean alignRight, boolean insert) {
		AdvancedString as = new AdvancedString(txt, width, alignRight);
		if (insert) {
			// Example: after setclear, two bottom entries get 0 and 1, then two inserts get -1 and
			// -2, and the last one is on top.
			as.m_Index = --m_VectorImgMin;
		} else {
			as.m_Index = s_NextIndex++;
		}
		return as;
	}

	public static void setclear() {
		m_VectorImgMin = 0;
		s_NextIndex = 0;
		m_curAdvanIndex = 0;
		s_Focused = null;
		s_FocusedPosY = 0;
	}

	/** Puts the cursor on entry index; returns one past the highest entry number. */
	public static int setCurIndex(int index) {
		m_curAdvanIndex = index;
		return s_NextIndex;
	}

	public static int getCurIndex() {
		return m_curAdvanIndex;
	}

	public static int getCurStrIndex() {
		// The cursor's position counted from the top entry. In the example above, the top entry -2
		// is position 0 and entry 1 is position 3.
		return m_curAdvanIndex - m_VectorImgMin;
	}

	public static int getFocusedPosY() {
		return s_FocusedPosY;
	}

	public static void destroyFocusedPosY() {
		s_FocusedPosY = 0;
		s_Focused = null;
	}

	private static AdvancedString focused() {
		return s_Focused != null && s_Focused.m_Index == m_curAdvanIndex ? s_Focused : null;
	}

	public static int getStrOnImg() {
		AdvancedString as = focused();
		return as == null ? 0 : as.m_LinkKind;
	}

	public static String getCurIndexItemId() {
		AdvancedString as = focused();
		if (as == null) {
			return "";
		}
		// A link id wins over the speaker name.
		return as.m_LinkKind != 0 ? as.m_LinkId : as.m_Name;
	}

	public static int getRowHeight() {
		return Const.m_fontHeight + LINE_GAP;
	}

	public static boolean unmeralString(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	public static boolean unmeralStringInt(String s) {
		// Ten digits always fit a long, so the value can be compared with Integer.MAX_VALUE.
		// Example: 2147483648 is refused.
		return unmeralString(s) && s.length() <= 10 && Long.parseLong(s) <= Integer.MAX_VALUE;
	}

	public void setShowLineS(int lines) {
		// Clamped to the range from 0 to the line count.
		m_ShowLines = lines < 0 ? 0 : (lines > m_Lines.length ? m_Lines.length : lines);
	}

	public int getLineCount() {
		return m_ShowLines;
	}

	public int getPixelHeight() {
		int h = 0;
		// Only the last m_ShowLines lines count.
		for (int i = m_Lines.length - m_ShowLines; i < m_Lines.length; i++) {
			h += m_LineHeight[i];
		}
		return h;
	}

	public int getTotalWidth() {
		int w = 0;
		for (int i = m_Lines.length - m_ShowLines; i < m_Lines.length; i++) {
			if (w < m_LineWidth[i]) {
				w = m_LineWidth[i];
			}
		}
		return w;
	}

	/**
	 * Cursor search over a column of entries: y is the top of this entry. With the default key
	 * position (pointX, pointY) the entry under the cursor is the one; else the entry that the
	 * point falls in becomes the cursor's. The found entry returns -999 and records its top for
	 * getFocusedPosY; any other returns the top of the entry below it.
	 */
	public int getPosY(int x, int y, int pointX, int pointY) {
		int h = getPixelHeight();
		boolean hit;
		// At the default key position no point is used, so the cursor number decides. Otherwise
		// only the point's y is tested and x is ignored.
		if (pointX == MyGameCanvas.M_KEYPOS_DEFAULT_X && pointY == MyGameCanvas.M_KEYPOS_DEFAULT_Y) {
			hit = m_Index == m_curAdvanIndex;
		} else {
			hit = pointY >= y && pointY < y + h;
		}
		if (!hit) {
			return y + h;
		}
		m_curAdvanIndex = m_Index;
		s_Focused = this;
		s_FocusedPosY = y;
		return -999;
	}

	/**
	 * Draws the shown lines from text position y (line top + Utils.Font_Y_off), at most width wide;
	 * lines after the first start indent further right. With focused the cursor's entry gets a
	 * highlight that fades in with colorPercent (up to TextEx.colorMaxPercent). Lines wholly above
	 * topY are skipped. Returns the text position of the line below the entry.
	 */
	public int draw(Graphics g, int x, int y, int width, int indent, boolean focused, byte colorPercent,
			int topY) {
		int first = m_Lines.length - m_ShowLines;
		// Drawing also records the entry under the cursor, so the link queries work after a draw
		// without a call to getPosY.
		if (focused && m_Index == m_curAdvanIndex) {
			s_Focused = this;
			int color = Utils.getColor(Const.COLOR_WNDBK, Const.COLOR_Button_Focuse_BK, colorPercent,
					TextEx.colorMaxPercent);
			Utils.fillRectBox(g, x - 2, y - Utils.Font_Y_off, width - 2, getPixelHeight(), color);
		}
		int rowH = getRowHeight();
		for (int i = first; i < m_Lines.length; i++) {
			int lineH = m_LineHeight[i];
			int top = y - Utils.Font_Y_off;
			// Lines above topY, or starting below the canvas bottom, are not drawn, but y still
			// advances past them.
			if (top + lineH > topY && top < MyGameCanvas.ch) {
				int lx = x + (i > first ? indent : 0);
				// Right alignment pads to the width given at creation, not to the width passed to
				// draw.
				if (m_AlignRight && m_Width > m_LineWidth[i]) {
					lx += m_Width - m_LineWidth[i];
				}
				Piece[] line = m_Lines[i];
				for (int k = 0; k < line.length; k++) {
					Piece p = line[k];
					if (p.img != null) {
						// Pictures are centred on the line's height. Text is centred on one row
						// height: - binds tighter than >>, so this is (lineH - rowH) halved.
						p.img.draw(g, lx, top + (lineH - p.h >> 1), 0);
					} else {
						Utils.drawStringWithBorder(g, p.text, lx, y + (lineH - rowH >> 1), p.color, 0);
					}
					lx += p.w;
				}
			}
			y += lineH;
		}
		return y;
	}

	private static int color(int n) {
		int[] colors = Const.colorValArray;
		// A colour index outside Const.colorValArray falls back to white.
		return colors != null && n >= 0 && n < colors.length ? colors[n] : 0xFFFFFF;
	}

	private void layout(String txt) {
		m_BuildLines = new Vector();
		m_CurLine = new Vector();
		m_CurW = 0;
		m_CurH = getRowHeight();
		m_RunColor = color(0);
		int len = txt.length();
		int i = 0;
		while (i < len) {
			char c = txt.charAt(i);
			// Only a digit or ( after * makes a code. *( adds a plain (, so #*( shows #( without
			// starting a link.
			if (c == '*' && i + 1 < len && (isDigit(txt.charAt(i + 1)) || txt.charAt(i + 1) == '(')) {
				char d = txt.charAt(i + 1);
				if (d >= '0' && d <= '9') {
					setRunColor(color(d - '0'));
				} else {
					addChar(d);
				}
				i += 2;
			} else if (c == '#' && i + 1 < len && txt.charAt(i + 1) == '(' && link(txt, i)) {
				i = txt.indexOf(')', i) + 1;
			} else if (c >= '0' && c <= '9' && (i == 0 || !isDigit(txt.charAt(i - 1))) && speaker(txt, i)) {
				i = txt.indexOf('+', txt.indexOf('|', i)) + 1;
			} else if (c == '\n') {
				newLine();
				i++;
			} else {
				// Carriage returns are dropped, so CR LF breaks a line the same way LF does.
				if (c != '\r') {
					addChar(c);
				}
				i++;
			}
		}
		// An empty text still gives one empty line, so every entry has at least one line.
		if (m_CurLine.size() > 0 || m_Run.length() > 0 || m_BuildLines.size() == 0) {
			newLine();
		}
		int n = m_BuildLines.size() / 3;
		m_Lines = new Piece[n][];
		m_LineWidth = new int[n];
		m_LineHeight = new int[n];
		for (int k = 0; k < n; k++) {
			m_Lines[k] = (Piece[]) m_BuildLines.elementAt(k * 3);
			m_LineWidth[k] = ((Integer) m_BuildLines.elementAt(k * 3 + 1)).intValue();
			m_LineHeight[k] = ((Integer) m_BuildLines.elementAt(k * 3 + 2)).intValue();
		}
		m_ShowLines = n;
		m_BuildLines = null;
		m_CurLine = null;
	}

	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	/** "#(img,id k)" at i: adds the picture and remembers the link; false when it is not one. */
	private boolean link(String txt, int i) {
		int end = txt.indexOf(')', i);
		int comma = txt.indexOf(',', i);
		// The kind letter sits just before ), so at least one character must lie between the comma
		// and ). Example: #(12,345a) gives picture 12, id 345 and kind a.
		if (end < 0 || comma < 0 || comma > end || end - comma < 2) {
			return false;
		}
		String img = txt.substring(i + 2, comma);
		String id = txt.substring(comma + 1, end - 1);
		char kind = txt.charAt(end - 1);
		int imgId;
		try {
			imgId = Integer.parseInt(img);
			if (id.length() > 0) {
				Integer.parseInt(id);
			}
		} catch (NumberFormatException e) {
			return false;
		}
		if (kind == 'p') {
			addImage(new ImagePointer(4491616, imgId));
		} else if (kind == 'a') {
			addImage(ItemEx.getItemTypeImageIndex(imgId));
			// Only the first item or pet link of an entry is kept; later item links still show
			// their pictures.
			if (m_LinkKind == 0) {
				m_LinkKind = 1;
				m_LinkId = id;
			}
		} else if (kind == 'j' || kind == 'm') {
			if (m_LinkKind == 0) {
				m_LinkKind = 2;
				m_LinkId = id;
			}
		} else {
			return false;
		}
		return true;
	}

	/** "uid|name+" at i: keeps name; false when it is not one. */
	private boolean speaker(String txt, int i) {
		int bar = i;
		while (bar < txt.length() && isDigit(txt.charAt(bar))) {
			bar++;
		}
		if (bar >= txt.length() || txt.charAt(bar) != '|') {
			return false;
		}
		int plus = txt.indexOf('+', bar);
		if (plus < 0) {
			return false;
		}
		String name = txt.substring(bar + 1, plus);
		if (m_Name.length() == 0) {
			m_Name = name;
		}
		return true;
	}

	private void setRunColor(int color) {
		if (color != m_RunColor) {
			flushRun();
			m_RunColor = color;
		}
	}

	private void addChar(char c) {
		Font font = Const.fontSmall;
		String run = m_Run.toString();
		// The whole run is measured again for each character. A line that is still empty takes the
		// character even when that character alone is wider than the line.
		if (m_CurW + font.stringWidth(run + c) > m_Width && (m_CurW > 0 || run.length() > 0)) {
			newLine();
		}
		m_Run.append(c);
	}

	private void addImage(ImagePointer img) {
		if (img == null || img.getImageWidth() <= 0) {
			return;
		}
		flushRun();
		Piece p = new Piece();
		p.img = img;
		// One pixel of gap follows each picture, and a picture taller than a text row makes its
		// line taller.
		p.w = img.getImageWidth() + 1;
		p.h = img.getImageHeight();
		if (m_CurW + p.w > m_Width && m_CurW > 0) {
			newLine();
		}
		m_CurLine.addElement(p);
		m_CurW += p.w;
		if (m_CurH < p.h) {
			m_CurH = p.h;
		}
	}

	private void flushRun() {
		if (m_Run.length() == 0) {
			return;
		}
		Piece p = new Piece();
		p.text = m_Run.toString();
		p.color = m_RunColor;
		p.w = Const.fontSmall.stringWidth(p.text);
		m_CurLine.addElement(p);
		m_CurW += p.w;
		m_Run.setLength(0);
	}

	private void newLine() {
		// Closes the current line as a pieces, width, height triple; the next line starts at zero
		// width and one row height.
		flushRun();
		Piece[] line = new Piece[m_CurLine.size()];
		m_CurLine.copyInto(line);
		m_BuildLines.addElement(line);
		m_BuildLines.addElement(Integer.valueOf(m_CurW));
		m_BuildLines.addElement(Integer.valueOf(m_CurH));
		m_CurLine.removeAllElements();
		m_CurW = 0;
		m_CurH = getRowHeight();
	}
}
