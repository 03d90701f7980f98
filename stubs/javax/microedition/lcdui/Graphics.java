/*
 * Stand-in for the J2ME (MIDP 2.0) class javax.microedition.lcdui.Graphics, written over Android
 * (android.graphics.Canvas and Paint). A Graphics wraps one Canvas: the game's View passes the
 * Canvas of onDraw (after any scaling to the 640x360 logical screen), Image.getGraphics() a Canvas
 * over the image's Bitmap. It keeps the MIDP state (colour, font, translation, clip) itself and
 * draws with 1-pixel MIDP geometry: drawRect(x, y, w, h) covers w + 1 by h + 1 pixels,
 * fillRect(x, y, w, h) covers w by h.
 * drawRegion takes the MIDP transform numbers (javax.microedition.lcdui.game.Sprite.TRANS_*):
 * 0 NONE, 1 MIRROR_ROT180, 2 MIRROR, 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90
 * (rotations clockwise; MIRROR_* reflect about the vertical centre first).
 */
package javax.microedition.lcdui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final Canvas canvas;
	/** Save level holding the current clip; restored and saved again on each clip change. */
	private int saveCount;

	private final Paint fillPaint = new Paint();
	private final Paint strokePaint = new Paint();
	private final Paint imagePaint = new Paint();
	private Paint textPaint;

	private int color;
	private Font font;
	private int transX;
	private int transY;
	/** Clip in canvas coordinates (without the translation). */
	private int clipX;
	private int clipY;
	private int clipW;
	private int clipH;

	private final RectF rectF = new RectF();
	private final Rect srcRect = new Rect();
	private final Matrix matrix = new Matrix();
	private final float[] matrixValues = new float[9];

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		Rect bounds = canvas.getClipBounds();
		clipX = bounds.left;
		clipY = bounds.top;
		clipW = bounds.width();
		clipH = bounds.height();
		saveCount = canvas.save();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(false);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(1);
		strokePaint.setStrokeCap(Paint.Cap.SQUARE);
		strokePaint.setStrokeJoin(Paint.Join.MITER);
		strokePaint.setAntiAlias(false);
		imagePaint.setFilterBitmap(false);
		setFont(null);
		setColor(0);
	}

	public void setColor(int rgb) {
		color = rgb & 0xffffff;
		int argb = 0xff000000 | color;
		fillPaint.setColor(argb);
		strokePaint.setColor(argb);
		textPaint.setColor(argb);
	}

	public void setColor(int red, int green, int blue) {
		// MIDP throws IllegalArgumentException for a component outside 0 to 255. This stub keeps
		// only each component's low 8 bits instead, so 256 gives 0.
		setColor(((red & 0xff) << 16) | ((green & 0xff) << 8) | (blue & 0xff));
	}

	public int getColor() {
		return color;
	}

	public void setFont(Font f) {
		font = f == null ? Font.getDefaultFont() : f;
		textPaint = new Paint(font.paint);
		textPaint.setColor(0xff000000 | color);
	}

	public Font getFont() {
		return font;
	}

	public void translate(int x, int y) {
		transX += x;
		transY += y;
	}

	/** Replaces the clip with the rectangle (in translated coordinates). */
	public void setClip(int x, int y, int width, int height) {
		clipX = x + transX;
		clipY = y + transY;
		clipW = width < 0 ? 0 : width;
		clipH = height < 0 ? 0 : height;
		applyClip();
	}

	/** Intersects the clip with the rectangle (in translated coordinates). */
	public void clipRect(int x, int y, int width, int height) {
		int left = Math.max(clipX, x + transX);
		int top = Math.max(clipY, y + transY);
		int right = Math.min(clipX + clipW, x + transX + width);
		int bottom = Math.min(clipY + clipH, y + transY + height);
		clipX = left;
		clipY = top;
		clipW = right > left ? right - left : 0;
		clipH = bottom > top ? bottom - top : 0;
		applyClip();
	}

	private void applyClip() {
		canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		x += transX;
		y += transY;
		canvas.drawRect(x, y, x + width, y + height, fillPaint);
	}

	/** Outline covering width + 1 by height + 1 pixels. */
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		x += transX;
		y += transY;
		if (width == 0 || height == 0) {
			canvas.drawRect(x, y, x + width + 1, y + height + 1, fillPaint);
			return;
		}
		canvas.drawRect(x, y, x + width + 1, y + 1, fillPaint);
		canvas.drawRect(x, y + height, x + width + 1, y + height + 1, fillPaint);
		canvas.drawRect(x, y + 1, x + 1, y + height, fillPaint);
		canvas.drawRect(x + width, y + 1, x + width + 1, y + height, fillPaint);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		x1 += transX;
		y1 += transY;
		x2 += transX;
		y2 += transY;
		if (y1 == y2) {
			canvas.drawRect(Math.min(x1, x2), y1, Math.max(x1, x2) + 1, y1 + 1, fillPaint);
		} else if (x1 == x2) {
			canvas.drawRect(x1, Math.min(y1, y2), x1 + 1, Math.max(y1, y2) + 1, fillPaint);
		} else {
			canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, strokePaint);
		}
	}

	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width <= 0 || height <= 0) {
			return;
		}
		x += transX;
		y += transY;
		rectF.set(x, y, x + width, y + height);
		canvas.drawRoundRect(rectF, arcWidth / 2f, arcHeight / 2f, fillPaint);
	}

	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		if (width < 0 || height < 0) {
			return;
		}
		x += transX;
		y += transY;
		rectF.set(x + 0.5f, y + 0.5f, x + width + 0.5f, y + height + 0.5f);
		canvas.drawRoundRect(rectF, arcWidth / 2f, arcHeight / 2f, strokePaint);
	}

	/**
	 * Draws the string in the current font and colour. Anchor: LEFT, HCENTER or RIGHT with TOP,
	 * BASELINE, BOTTOM (or VCENTER: the middle of the line). Anchor 0 puts y on the baseline, as
	 * Android's drawText does: the game's text code adds a line height (Utils.Font_Y_off) for it.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		// Anchors that MIDP rejects with IllegalArgumentException are drawn here. These are
		// VCENTER, a flag for only one axis (a missing vertical flag means TOP, a missing
		// horizontal one LEFT), and several flags on one axis, where the first branch that matches
		// wins.
		if ((anchor & HCENTER) != 0) {
			x -= font.stringWidth(str) / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= font.stringWidth(str);
		}
		int baseline;
		if (anchor == 0 || (anchor & BASELINE) != 0) {
			baseline = y;
		} else if ((anchor & BOTTOM) != 0) {
			baseline = y - font.getHeight() + font.getBaselinePosition();
		} else if ((anchor & VCENTER) != 0) {
			baseline = y - font.getHeight() / 2 + font.getBaselinePosition();
		} else {
			baseline = y + font.getBaselinePosition();
		}
		canvas.drawText(str, x + transX, baseline + transY, textPaint);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		// MIDP rejects BASELINE for images with IllegalArgumentException. anchorY ignores it, so
		// such an image is placed as with TOP, and no other anchor combination is checked either.
		x = anchorX(x, img.getWidth(), anchor);
		y = anchorY(y, img.getHeight(), anchor);
		canvas.drawBitmap(img.getBitmap(), x + transX, y + transY, imagePaint);
	}

	/**
	 * Draws the region (x_src, y_src, width, height) of src, transformed (see the top of this
	 * file), with the anchor applied to the transformed region at (x_dest, y_dest).
	 */
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform,
			int x_dest, int y_dest, int anchor) {
		float w = width;
		float h = height;
		float[] v = matrixValues;
		switch (transform) {
		case 0: // TRANS_NONE
			setAffine(v, 1, 0, 0, 0, 1, 0);
			break;
		case 1: // TRANS_MIRROR_ROT180: vertical flip
			setAffine(v, 1, 0, 0, 0, -1, h);
			break;
		case 2: // TRANS_MIRROR: horizontal flip
			setAffine(v, -1, 0, w, 0, 1, 0);
			break;
		case 3: // TRANS_ROT180
			setAffine(v, -1, 0, w, 0, -1, h);
			break;
		case 4: // TRANS_MIRROR_ROT270: transpose
			setAffine(v, 0, 1, 0, 1, 0, 0);
			break;
		case 5: // TRANS_ROT90
			setAffine(v, 0, -1, h, 1, 0, 0);
			break;
		case 6: // TRANS_ROT270
			setAffine(v, 0, 1, 0, -1, 0, w);
			break;
		case 7: // TRANS_MIRROR_ROT90
			setAffine(v, 0, -1, h, -1, 0, w);
			break;
		default:
			throw new IllegalArgumentException("transform " + transform);
		}
		boolean swap = transform >= 4;
		int destW = swap ? height : width;
		int destH = swap ? width : height;
		x_dest = anchorX(x_dest, destW, anchor) + transX;
		y_dest = anchorY(y_dest, destH, anchor) + transY;
		matrix.setValues(v);
		// MIDP throws IllegalArgumentException when the region reaches outside the source image,
		// or when src is the image this Graphics draws into. Neither case is checked here.
		srcRect.set(x_src, y_src, x_src + width, y_src + height);
		rectF.set(0, 0, w, h);
		canvas.save();
		canvas.translate(x_dest, y_dest);
		canvas.concat(matrix);
		canvas.drawBitmap(src.getBitmap(), srcRect, rectF, imagePaint);
		canvas.restore();
	}

	private static void setAffine(float[] v, float a, float b, float c, float d, float e, float f) {
		v[0] = a;
		v[1] = b;
		v[2] = c;
		v[3] = d;
		v[4] = e;
		v[5] = f;
		v[6] = 0;
		v[7] = 0;
		v[8] = 1;
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}
}
