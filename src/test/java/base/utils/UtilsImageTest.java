/*
 * Checks Utils' image helpers by reading every pixel of the result back as ARGB.
 */
package base.utils;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import work.mainzy.GameTestRunner;

/** Utils' pixel work on images: the see-through boxes and the zoom. */
@RunWith(GameTestRunner.class)
public class UtilsImageTest {

	private static int[] pixels(Image img) {
		int[] p = new int[img.getWidth() * img.getHeight()];
		// The scan length is the width, so pixel (x, y) lands at index y * width + x.
		img.getRGB(p, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return p;
	}

	@Test
	public void transImageIsTheColourAtTheGivenOpacity() {
		Image img = Utils.transImage(3, 2, 5, 0x336699);
		assertEquals(6, pixels(img).length);
		// A 3x2 image has six pixels, and with opacity 5 even the last one carries alpha 0x7f over
		// the given colour.
		assertEquals(0x7f336699, pixels(img)[5]);
	}

	@Test
	public void zoomImageRepeatsPixelsToTheNewSize() {
		int[] src = { 0xff000001, 0xff000002, 0xff000003, 0xff000004 };
		Image img = Utils.ZoomImage(Image.createRGBImage(src, 2, 2, true), 4, 4);
		int[] p = pixels(img);
		assertEquals(4, img.getWidth());
		// Each source pixel covers a 2x2 block: index 3 is row 0, column 3, from source column 1,
		// and index 15 is the bottom right, from source (1, 1).
		assertEquals(0xff000001, p[0]);
		assertEquals(0xff000002, p[3]);
		assertEquals(0xff000004, p[15]);
	}
}
