/*
 * Holds, limits and draws the text of a one-line input field. A layout record or setEditString
 * sets the text, both cut to the character limit. Number keys that reach update append digits
 * within the same limit. draw masks password text and trims it from the front to fit the field.
 * The input type connects the record byte, InputForm's return type and the password mask.
 */
package work.ui;

import base.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import work.api.Const;

/**
 * A one-line text field (layout type 7). It shows its text, masked with '*' for password input,
 * and takes number keys pressed while it holds the focus. Longer text is typed in InputForm: the
 * window that owns the field opens it on confirm with the field's id (InputForm.displayable(title,
 * max, getTextFieldType(getTxtInput()), id, window)), and the window's processInput puts the
 * confirmed text back through setEditString.
 *
 * Input types (setInputType, and the byte a 1605 question carries): 0 any text, 2 numbers
 * (android.text.InputType.TYPE_CLASS_NUMBER), 4 password.
 *
 * Layout record after the shared part: charLimit:i16 (0 = no limit) inputType:i8 (0 any text,
 * 1 numbers, 2 password) text:UTF.
 */
public class Edit extends ScreenBase {
	public static final int INPUT_ANY = 0;
	public static final int INPUT_NUMBER = 2;
	public static final int INPUT_PASSWORD = 4;

	private String m_Text = "";
	private int m_CharLimit;
	private int m_InputType = INPUT_ANY;

	public Edit() {
		super();
		// Layout type 7 marks the control as a text field.
		ucnameflag = 7;
	}

	public static ScreenBase newCtrl(int id, byte type, DataInputStream dis) throws IOException {
		Edit ctrl = new Edit();
		ScreenBase.newCtrl(ctrl, id, type, dis);
		ctrl.setCharLimit(dis.readShort());
		byte input = dis.readByte();
		// The record's input byte (1, 2) differs from the class's own codes (2, 4); anything other
		// than 1 or 2 means any text.
		ctrl.setInputType(input == 1 ? INPUT_NUMBER : input == 2 ? INPUT_PASSWORD : INPUT_ANY);
		// Read after the limit is set, so record text longer than the limit is cut.
		ctrl.setEditString(dis.readUTF());
		ctrl.init();
		return ctrl;
	}

	/**
	 * The InputForm return type for an input type: 32 numbers, 64 password (both checked by
	 * CustomScreen.processInput), 0 any text.
	 */
	public static int getTextFieldType(int inputType) {
		// INPUT_NUMBER gives 32, INPUT_PASSWORD 64, and anything else 0.
		if (inputType == INPUT_NUMBER) {
			return 32;
		} else if (inputType == INPUT_PASSWORD) {
			return 64;
		}
		return 0;
	}

	public int getTxtInput() {
		return m_InputType;
	}

	public void setInputType(int inputType) {
		m_InputType = inputType;
	}

	public int getChartLimit() {
		return m_CharLimit;
	}

	public void setCharLimit(int limit) {
		m_CharLimit = limit;
		// Re-applies the new limit to the current text: limit 3 on "12345" leaves "123".
		setEditString(m_Text);
	}

	public void setEditString(String text) {
		if (text == null) {
			text = "";
		}
		// A limit of 0 or less means no limit.
		if (m_CharLimit > 0 && text.length() > m_CharLimit) {
			text = text.substring(0, m_CharLimit);
		}
		m_Text = text;
	}

	@Override
	public String getString() {
		return m_Text;
	}

	public int getNumString() {
		try {
			// Empty or non-numeric text gives -1, the same result as the text "-1".
			return Integer.parseInt(m_Text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public void update(int keyState, int keyCode, int x, int y) {
		// A number key appends its digit: KEY_VALUE[12] adds '3'. Keys are added in any input
		// type, and no key removes text.
		if (keyCode != 0 && keyCode >= Const.KEY_VALUE[9] && keyCode <= Const.KEY_VALUE[18]) {
			if (m_CharLimit <= 0 || m_Text.length() < m_CharLimit) {
				m_Text = m_Text + (char) ('0' + keyCode - Const.KEY_VALUE[9]);
			}
		}
	}

	@Override
	public void draw(Graphics g) {
		// Mode 16 pins the field against its window's scroll.
		int y = py - (HaveMode(16) ? 0 : getCtrlMovePy(id));
		if (isOutScreen(y, height)) {
			return;
		}
		Utils.fillRectBox(g, px, y, width, height, Const.COLOR_Button_BK);
		// The border is red while the field holds the focus, white otherwise.
		Utils.drawRect(g, px, y, width, height, isFocused() ? 0xFF0000 : 0xFFFFFF);

		String shown = m_Text;
		// Password text shows one '*' per character, so the masked width still tracks the length.
		if (m_InputType == INPUT_PASSWORD) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < m_Text.length(); i++) {
				stars.append('*');
			}
			shown = stars.toString();
		}
		// Text wider than the field shows its end, where typing happens.
		int room = width - 6;
		while (shown.length() > 0 && txtFont.stringWidth(shown) > room) {
			shown = shown.substring(1);
		}
		// When the clip cannot be set, nothing is drawn and the clip is not resumed.
		if (!Utils.setGraphicsClip(g, px + 1, y + 1, width - 1, height - 1)) {
			return;
		}
		Utils.drawStringWithBorder(g, shown, px + 3,
				y + (height - Const.m_fontHeight + Utils.Font_Y_off >> 1), txtColor, 0);
		Utils.resumeClips(g);
	}
}
