/*
 * Stand-in for the J2ME (MIDP 2.0) class javax.microedition.lcdui.Image, written over Android
 * (android.graphics.Bitmap, BitmapFactory). An Image holds one ARGB_8888 Bitmap; mutable images
 * (createImage(int, int)) are drawn into through getGraphics().
 */
package javax.microedition.lcdui;

import java.io.IOException;
import java.io.InputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

public class Image {

	private final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/** A mutable image, filled with white as in MIDP. */
	public static Image createImage(int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xffffffff);
		return new Image(b, true);
	}

	public static Image createImage(InputStream stream) throws IOException {
		// A null stream gives IOException in this stub, because BitmapFactory returns null for it.
		// MIDP throws NullPointerException instead.
		Bitmap b = BitmapFactory.decodeStream(stream);
		if (b == null) {
			throw new IOException("image data cannot be decoded");
		}
		return new Image(b, false);
	}

	/**
	 * An immutable image from 0xAARRGGBB pixels, row by row; without processAlpha every pixel is
	 * fully opaque.
	 */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		int[] pixels = rgb;
		if (!processAlpha) {
			pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = rgb[i] | 0xff000000;
			}
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.setPixels(pixels, 0, width, 0, 0, width, height);
		return new Image(b, false);
	}

	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("immutable image");
		}
		return new Graphics(new Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	Bitmap getBitmap() {
		return bitmap;
	}
}
