/*
 * Draws a numeric value one character at a time, using a digit image frame for each digit and text
 * in txtColor for any other character. The width needed is measured the same way on every call,
 * from the image frame width or the font width. setDigitVal widens the control when the value is
 * wider, and draw uses that width for centring or right alignment. The vertical position follows
 * its window's scroll offset unless mode 16 is set.
 */
package work.ui;

import base.utils.Utils;

import javax.microedition.lcdui.Graphics;

import work.api.Const;
import work.api.ImagePointer;

/**
 * A number (or a short value such as "12/40") drawn with digit images: each digit is one frame of
 * the digit strip digitImages[style] (frames 0 to 9); other characters, and every character when
 * the strip is missing, are drawn as text in txtColor. Style 1 is used on screens 240 wide and
 * more, style 2 on narrower ones. Mode 4 centres the value in the width, mode 8 puts it against
 * the right edge.
 */
public class Digit extends ScreenBase {

	public static ImagePointer[] digitImages = { new ImagePointer(4620507), new ImagePointer(4620507),
			new ImagePointer(4620507) };

	/**
	 * Never null: setDigitVal stores "" for null.
	 */
	private String m_Value = "";
	private int m_Style;

	public Digit(int w, int h, int style, int mode) {
		super(w, h, mode);
		m_Style = style;
		init();
	}

	public Digit(int w, int h, int style, int mode, String value) {
		this(w, h, style, mode);
		setDigitVal(value);
	}

	public void setDigitVal(int value) {
		setDigitVal(String.valueOf(value));
	}

	public void setDigitVal(String value) {
		// The control only grows here; a shorter value keeps the earlier width.
		m_Value = value == null ? "" : value;
		int w = valueWidth();
		if (width < w) {
			width = w;
		}
	}

	public String getDigitVal() {
		return m_Value;
	}

	@Override
	public String getString() {
		return m_Value;
	}

	private ImagePointer digitImage() {
		// A style outside the array falls back to strip 1; a strip whose image width is 0 counts
		// as missing, and every character is then drawn as text.
		ImagePointer img = digitImages[m_Style >= 0 && m_Style < digitImages.length ? m_Style : 1];
		return img.getImageWidth() > 0 ? img : null;
	}

	private int charWidth(ImagePointer img, char c) {
		// All ten digits share the strip's frame width.
		if (img != null && c >= '0' && c <= '9') {
			return img.getImageWidth();
		}
		return txtFont.stringWidth(String.valueOf(c));
	}

	private int valueWidth() {
		ImagePointer img = digitImage();
		int w = 0;
		for (int i = 0; i < m_Value.length(); i++) {
			w += charWidth(img, m_Value.charAt(i));
		}
		return w;
	}

	@Override
	public void draw(Graphics g) {
		// Mode 16 pins the control against its window's scroll.
		int y = py - (HaveMode(16) ? 0 : getCtrlMovePy(id));
		if (isOutScreen(y, height)) {
			return;
		}
		ImagePointer img = digitImage();
		int x = px;
		if (HaveMode(4)) {
			// The shift binds after the minus, so this adds (width - valueWidth) / 2: width 60 and
			// value width 40 start the value at px + 10.
			x += width - valueWidth() >> 1;
		} else if (HaveMode(8)) {
			x += width - valueWidth();
		}
		// Text is centred vertically the same way, using the font height and the Utils font
		// offset.
		int textY = y + (height - Const.m_fontHeight + Utils.Font_Y_off >> 1);
		for (int i = 0; i < m_Value.length(); i++) {
			char c = m_Value.charAt(i);
			if (img != null && c >= '0' && c <= '9') {
				img.setIndex(c - '0');
				// Each digit frame is centred vertically in the control's height.
				img.draw(g, x, y + (height - img.getImageHeight() >> 1), 0);
			} else {
				Utils.drawStringWithBorder(g, String.valueOf(c), x, textY, txtColor, 0);
			}
			// Advances by the same width that valueWidth summed, so alignment and drawing agree.
			x += charWidth(img, c);
		}
	}
}
