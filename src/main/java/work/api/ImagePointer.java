/*
 * Loads numbered images lazily from server data or bundled resources, decodes each one once and
 * caches it with its frame count in static tables shared by every pointer. A pointer holds only an
 * id and a frame index. Drawing and every size getter go through getImageStoreEx, which fills
 * s_Store and s_Frames together on the first successful decode, so the frame count is known
 * whenever the image is.
 */
package work.api;

import base.draw.ISpriteEx;
import base.utils.Resources;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.mainzy.MyMidlet;

/**
 * An image by numeric id, with the frame it shows. Image id N is the PNG raw resource "img<N>"
 * (res/raw/imgN.png); a PNG the server sent is used first when ISpriteEx.s_SendData holds it
 * under "png<N>". An image is a strip of equal frames laid left to right; the count is the
 * number in the PNG's tEXt chunk "frames" (none: one frame, the whole image). Frame indexes
 * outside the strip wrap around.
 *
 * Images are loaded on first use and kept in one shared store for every pointer to the same id,
 * until free() drops them. A missing image draws nothing and measures 0.
 */
public class ImagePointer {

	/**
	 * Decoded images by Integer id; free() removes an entry and the next use reloads it.
	 */
	private static final Hashtable s_Store = new Hashtable();
	/**
	 * Frame count per id, written beside the image by getImageStoreEx and read through frameCount.
	 */
	private static final Hashtable s_Frames = new Hashtable();
	/**
	 * Ids with no resource or with an undecodable PNG; free() never clears them, so they stay
	 * missing unless server data for the id appears.
	 */
	private static final Hashtable s_Missing = new Hashtable();

	private int m_ID;
	private int m_Index;

	public ImagePointer(int id) {
		this(id, 0);
	}

	public ImagePointer(int id, int index) {
		m_ID = id;
		m_Index = index;
	}

	public int getID() {
		return m_ID;
	}

	public void setIndex(int index) {
		m_Index = index;
	}

	public void draw(Graphics g, int x, int y, int transform) {
		Image img = getImageStoreEx(m_ID, null);
		if (img == null) {
			return;
		}
		// Example: a 96 px wide strip with 3 frames gives w 32; index 4 shows frame 1 from x 32,
		// and index -1 gives -1 % 3 = -1, raised to frame 2 from x 64.
		int frames = frameCount(m_ID);
		int w = img.getWidth() / frames;
		int n = m_Index % frames;
		if (n < 0) {
			n += frames;
		}
		ISpriteEx.drawRegion(g, img, n * w, 0, w, img.getHeight(), transform, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	public void drawRegion(Graphics g, int sx, int sy, int w, int h, int transform, int dx, int dy) {
		Image img = getImageStoreEx(m_ID, null);
		if (img != null) {
			ISpriteEx.drawRegion(g, img, sx, sy, w, h, transform, dx, dy, Graphics.TOP | Graphics.LEFT);
		}
	}

	public int getImageSeparatedWidth() {
		Image img = getImageStoreEx(m_ID, null);
		return img == null ? 0 : img.getWidth() / frameCount(m_ID);
	}

	public int getImageWidth() {
		return getImageSeparatedWidth();
	}

	public int getImageHeight() {
		Image img = getImageStoreEx(m_ID, null);
		return img == null ? 0 : img.getHeight();
	}

	public void free() {
		Integer key = Integer.valueOf(m_ID);
		s_Store.remove(key);
		s_Frames.remove(key);
	}

	public static void getImage(int id) {
		getImageStoreEx(id, null);
	}

	/**
	 * Asks for image id to be loaded in the background: queued for the Resources loader thread
	 * when it runs, else loaded now.
	 */
	public static void getImgSynchronization(int id) {
		if (Resources.res != null) {
			Resources.res.ImageIndex.add(id, Integer.valueOf(id));
		} else {
			getImage(id);
		}
	}

	public static Image getImageStoreEx(int id, Hashtable store) {
		if (store == null) {
			store = s_Store;
		}
		Integer key = Integer.valueOf(id);
		Image img = (Image) store.get(key);
		if (img != null) {
			return img;
		}
		// Server data is checked before the missing mark, so a PNG sent later for an id already
		// marked missing still loads.
		byte[] data = (byte[]) ISpriteEx.s_SendData.get("png" + id);
		if (data == null) {
			if (s_Missing.containsKey(key)) {
				return null;
			}
			InputStream in;
			try {
				in = MyMidlet.getFiledatainput("img" + id + ".png");
			} catch (Exception e) {
				// No resources to read yet: nothing is remembered, a later call tries again.
				return null;
			}
			if (in == null) {
				s_Missing.put(key, key);
				return null;
			}
			data = readAll(in);
		}
		if (data == null) {
			return null;
		}
		try {
			img = Image.createImage(new ByteArrayInputStream(data));
		} catch (Exception e) {
			s_Missing.put(key, key);
			return null;
		}
		// The frame count goes into the shared table even when a caller passes its own store.
		s_Frames.put(key, Integer.valueOf(pngFrames(data)));
		store.put(key, img);
		return img;
	}

	private static int frameCount(int id) {
		Integer n = (Integer) s_Frames.get(Integer.valueOf(id));
		// A count of 0 or below from the tEXt chunk is treated as one frame, which also keeps the
		// width division in draw from dividing by zero.
		return n == null || n.intValue() < 1 ? 1 : n.intValue();
	}

	private static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	/** The number in the PNG's tEXt chunk "frames", 1 without one. */
	private static int pngFrames(byte[] png) {
		// Skips the 8-byte PNG signature; each chunk then is a 4-byte big-endian length, a 4-byte
		// type, the data and a 4-byte CRC.
		int pos = 8;
		while (pos + 8 <= png.length) {
			int len = ((png[pos] & 0xff) << 24) | ((png[pos + 1] & 0xff) << 16)
					| ((png[pos + 2] & 0xff) << 8) | (png[pos + 3] & 0xff);
			String type = new String(png, pos + 4, 4);
			int start = pos + 8;
			if (len < 0 || start + len > png.length || type.equals("IEND")) {
				break;
			}
			if (type.equals("tEXt")) {
				String text = new String(png, start, len);
				// tEXt data is keyword, NUL, text; the 7 characters of the keyword frames and its
				// NUL are cut off before parsing, so a text of 4 gives 4 frames.
				if (text.startsWith("frames\0")) {
					try {
						return Integer.parseInt(text.substring(7).trim());
					} catch (NumberFormatException e) {
						return 1;
					}
				}
			}
			// Steps over data and CRC: a chunk at 33 with length 13 has its data from 41 and the
			// next chunk at 41 + 13 + 4 = 58.
			pos = start + len + 4;
		}
		return 1;
	}
}
