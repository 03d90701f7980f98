/*
 * Stand-in for the J2ME (MIDP 2.0) class javax.microedition.lcdui.Font, written over Android
 * (android.graphics.Paint and Typeface). Sizes suit the game's 640x360 logical screen:
 * SIZE_SMALL 14px, SIZE_MEDIUM 16px, SIZE_LARGE 20px text; Chinese text uses Typeface.DEFAULT.
 */
package javax.microedition.lcdui;

import java.util.Hashtable;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class Font {

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;

	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;

	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static final Hashtable fonts = new Hashtable();

	/** Measures text; Graphics copies its typeface, size and underline flag for drawing. */
	final Paint paint;
	private final int ascent;
	private final int height;

	private Font(int face, int style, int size) {
		Typeface base = face == FACE_MONOSPACE ? Typeface.MONOSPACE : Typeface.DEFAULT;
		int tfStyle = Typeface.NORMAL;
		if ((style & STYLE_BOLD) != 0 && (style & STYLE_ITALIC) != 0) {
			tfStyle = Typeface.BOLD_ITALIC;
		} else if ((style & STYLE_BOLD) != 0) {
			tfStyle = Typeface.BOLD;
		} else if ((style & STYLE_ITALIC) != 0) {
			tfStyle = Typeface.ITALIC;
		}
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create(base, tfStyle));
		// MIDP getFont throws IllegalArgumentException for an unknown face, style or size. This
		// stub accepts any of them: an unknown size gets 16px and an unknown face gets
		// Typeface.DEFAULT.
		paint.setTextSize(size == SIZE_SMALL ? 14 : size == SIZE_LARGE ? 20 : 16);
		paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		ascent = -fm.ascent;
		height = fm.descent - fm.ascent;
	}

	public static Font getFont(int face, int style, int size) {
		Integer key = Integer.valueOf((face << 16) | (style << 8) | size);
		synchronized (fonts) {
			Font f = (Font) fonts.get(key);
			if (f == null) {
				f = new Font(face, style, size);
				fonts.put(key, f);
			}
			return f;
		}
	}

	public static Font getDefaultFont() {
		return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	public int getHeight() {
		return height;
	}

	public int getBaselinePosition() {
		return ascent;
	}

	public int stringWidth(String str) {
		return (int) Math.ceil(paint.measureText(str));
	}
}
