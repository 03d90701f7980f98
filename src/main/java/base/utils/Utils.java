/*
 * Static helpers shared by the game's screens: drawing on a MIDP Graphics (framed and translucent
 * panels, bars, digits, minimap markers), touch hit tests, big-endian byte packing with a CRC-32
 * trailer, XOR-masked script loading, record-store saves of pipe-joined strings, and text tag
 * parsing. Every member is static, so the state is shared by all callers: a cached translucent
 * strip reused by drawSEMITransBK, a CRC table built on first use, one Random, and the
 * m_ButtonImgBox images that initBoxImg must create before the framed drawing helpers run. Several
 * drawing helpers change the clip of the Graphics they get and then reset it to the full canvas,
 * so a caller's own clip does not survive those calls.
 */
package base.utils;

import base.draw.ISpriteEx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapObject;
import work.mainzy.MyGameCanvas;
import work.mainzy.MyMidlet;
import work.mainzy.PacketProcess;
import work.ui.Digit;

public class Utils {

	/**
	 * 记录 系统时间。
	 * 
	 */
	public static long s_currentTimeMillistime = System.currentTimeMillis();

	/**
	 * Resets the clip to MyGameCanvas.cw by ch; drawSEMITransBK and drawMiniMapNpc call this on
	 * exit, so a clip set before them is not kept.
	 */
	public static void resumeClips(Graphics g) {
		g.setClip(0, 0, MyGameCanvas.cw, MyGameCanvas.ch);
	}

	/**
	 * 重新设置 GrahpicsClip 为全屏大小。
	 * 
	 * @param g
	 */
	public static void reSetClip(Graphics g) {
		// Uses MyGameCanvas.m_true_cw_5800 and m_true_ch_5800 rather than cw and ch, so it can
		// cover a different area than resumeClips.
		g.setClip(0, 0, MyGameCanvas.m_true_cw_5800,
				MyGameCanvas.m_true_ch_5800);
	}

	/**
	 * Copied from Const.m_fontHeight once, when the class loads; draw_Title_Back adds it back
	 * after subtracting the current Const.m_fontHeight, so a later change to that height moves
	 * title text.
	 */
	public static int Font_Y_off = Const.m_fontHeight;

	public static boolean isValidPrint = true;

	public static ISpriteEx Arris_Icon = null;

	/**
	 * Image index图片 较为方便
	 * 
	 * @throws Exception
	 */
	public static void drawImage(Graphics g, Image img, int x, int y,
			int index, int w, int h, int anchor) throws Exception {
		// Treats img as a horizontal strip of w-wide frames taking the full image height: index 2
		// with w 16 copies columns 32 to 47. The value passed as anchor goes into the transform
		// slot of ISpriteEx.drawRegion, and placement is always top-left at (x, y).
		ISpriteEx.drawRegion(g, img, index * w, 0, w, img.getHeight(), anchor,
				x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * 把一整张图片的图画出来
	 * 
	 * @param x
	 * @param y
	 */
	public static void drawImage(Graphics g, Image img, int x, int y) {
		g.drawImage(img, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * Accepts only spaces, ASCII digits and ASCII letters. An empty string passes because the loop
	 * never runs, and a null account throws inside the try and gives false.
	 */
	public static boolean canUseAccount(String account) {
		try {
			int nums = account.length();
			for (int i = 0; i < nums; i++) {
				char ch = account.charAt(i);
				if (!(ch == ' ' || (ch >= '0' && ch <= '9')
						|| (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')))
					return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean Email(String email) {
		try {
			int at = email.indexOf("@");
			if (at == -1) {
				return false;
			}
			if (!canUseAccount(email.substring(0, at))) {
				return false;
			}
			String subEmail;
			// The cut lengths 4 and 3 match the .com and .cn endings. Neither ending contains '@',
			// so at + 1 never passes the end index.
			if (email.endsWith(".com")) {
				subEmail = email.substring(at + 1, email.length() - 4);
			} else if (email.endsWith(".cn")) {
				subEmail = email.substring(at + 1, email.length() - 3);
			} else
				return false;
			if (!canUseAccount(subEmail))
				return false;
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * 读取资源文件
	 * 
	 * @param name
	 * @return
	 */
	public static String getResourceZIP(String name) {
		try {
			// Concatenates every line OFileReader returns for name plus .zip, with nothing
			// inserted between lines. A missing file, an empty result or any exception all give
			// null.
			OFileReader pRead = new OFileReader(name + ".zip");
			if (pRead.isNullOfile())
				return null;
			String szRetTemp = "";
			while (pRead.hasMoreLine()) {
				String szTemp = pRead.read();
				szRetTemp += szTemp;
			}
			if (!szRetTemp.equals(""))
				return szRetTemp;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Reads a length-prefixed record. When lthbuffer is null, the first length bytes of stream
	 * form a header, read big-endian as a byte, short or int for sizes 1, 2 or 4. That many body
	 * bytes follow and are read one at a time. With isdecode, header and body bytes are XORed with
	 * 15 before use. When stream is null, lthbuffer itself is the data and is only copied, masked
	 * if isdecode. Any exception gives null.
	 */
	public static byte[] loadScriptEx(InputStream stream, boolean isdecode,
			int length, byte[] lthbuffer) {
		byte[] buffer = null;
		int lenth = 0;
		if (stream == null && lthbuffer == null)
			return null;
		try {
			if (lthbuffer == null) {
				lthbuffer = new byte[length];
				try {
					stream.read(lthbuffer);
				} catch (IOException e) {
				}
			}
			// The header must be unmasked before it is turned into a length below. The stream-null
			// branch skips this step because it masks while copying.
			if (isdecode && stream != null)// 数据需要进行解码
			{
				for (int i = 0; i < lthbuffer.length; i++) {
					lthbuffer[i] ^= 15;
				}
			}

			if (stream != null) {
				if (lthbuffer.length == 1)
					lenth = lthbuffer[0];
				else if (lthbuffer.length == 2) {
					lenth = readshort(lthbuffer, 0);
				} else if (lthbuffer.length == 4) {
					lenth = readInt(lthbuffer, 0);
				}
				// A header of size 3, or larger than 4, leaves lenth at 0, so the result is an
				// empty array rather than null.
				buffer = new byte[lenth];
				for (int i = 0; i < lenth; i++) {
					buffer[i] = (byte) stream.read();
					if (isdecode)// 数据需要进行解码
					{
						buffer[i] ^= 15;
					}
				}

				// The stream is closed here after a full read, so the caller must not read from it
				// again.
				stream.close();
			} else {
				if (lthbuffer == null)
					return buffer;
				buffer = new byte[lthbuffer.length];
				for (int i = 0; i < lthbuffer.length; i++) {
					buffer[i] = lthbuffer[i];
					if (isdecode)// 数据需要进行解码
					{
						buffer[i] ^= 15;
					}
				}
			}
		} catch (Exception e) {
			buffer = null;
		}
		return buffer;
	}

	/**
	 * 获取Jar包里的文件
	 * 
	 * @param name
	 * @return
	 */
	public static InputStream loadScriptFile(String name) {
		try {
			// Any exception becomes a null stream, and loadScriptEx turns a null stream with no
			// header buffer into a null result.
			InputStream stream = MyMidlet.getFiledatainput(name);
			return stream;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 获取脚本数据文件
	 * 
	 * @param name
	 *            文件名称
	 * @param isdecode
	 *            true 需要进行解码，false不需要
	 * @return
	 */
	public static byte[] loadScript(String name, boolean isdecode, int length) {
		try {
			InputStream stream = loadScriptFile(name);
			return loadScriptEx(stream, isdecode, length, null);
		} catch (Exception e) {
		}
		return null;
	}

	public static byte[] loadScript(InputStream stream, int length) {
		byte[] buffer = null;
		try {
			buffer = new byte[length];
			// Uses a single read call. By the InputStream contract it may fill fewer than length
			// bytes, and the tail of buffer then stays zero. A null stream or a negative length is
			// caught and gives null.
			stream.read(buffer, 0, length);
		} catch (Exception e) {
			return null;
		}
		return buffer;
	}

	/**
	 * Splits on every occurrence of flag. One leading flag is dropped and a trailing empty piece
	 * is not added, but adjacent flags give empty strings: "a,,b," with "," gives a, an empty
	 * string and b, and ",a" gives just a. Null input gives null, and an empty string gives a
	 * one-element array holding it.
	 */
	public static String[] splitString(String sz, String flag) {
		if (sz == null)
			return null;
		if (sz.equals(""))
			return new String[] { sz };
		int index = 0;
		String[] ret = null;
		Vector stra = new Vector();
		int length = flag.length();
		if (sz.length() >= length && sz.substring(0, length).equals(flag))
			sz = sz.substring(length, sz.length());
		while (true) {
			index = sz.indexOf(flag);
			if (index == -1)
				break;
			String temp = sz.substring(0, index);
			stra.addElement(temp);
			index += length;
			sz = sz.substring(index, sz.length());
		}
		if (sz.length() != 0)
			stra.addElement(sz);
		Object IntermediateReturn[] = new Object[stra.size()];

		for (int i = 0; i < IntermediateReturn.length; i++) {
			Object obj = stra.elementAt(i);
			IntermediateReturn[i] = stra.elementAt(i);
		}
		stra.removeAllElements();
		ret = new String[IntermediateReturn.length];
		for (int i = 0; i < ret.length; i++)
			ret[i] = (String) IntermediateReturn[i];
		return ret; // return the Strings separated by tokens
	}

	public static void drawString(Graphics g, String content, int posx,
			int posy, int color) {
		g.setColor(color);
		g.drawString(content, posx, posy, 0);
	}

	/**
	 * 绘画一段带边框的文字。
	 * 
	 * @param g
	 * @param content
	 * @param posx
	 * @param posy
	 * @param color
	 * @param color2
	 */
	public static void drawStringWithBorder(Graphics g, String content,
			int posx, int posy, int color, int color2) {
		// The shadow copy is drawn first, one pixel down and right in color2, so the main text
		// covers it. Equal colours skip the shadow pass.
		if (color2 != color) {
			g.setColor(color2);
			g.drawString(content, posx + 1, posy + 1, 0);
		}
		g.setColor(color);
		g.drawString(content, posx, posy, 0);
	}

	public static void drawTip(Graphics g, int x, int y, int width, int height,
			boolean isRound) {
		// Always draws the translucent background and never the separator lines.
		drawTip(g, x, y, width, height, isRound, true, false);
	}

	/**
	 * 绘制 带有边框的透明背景
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param isRound
	 */
	public static void drawTip(Graphics g, int x, int y, int width, int height,
			boolean isRound, boolean isTrans, boolean showPop) {
		// width is passed both as the drawn width and as the strip width, so the cached strip is
		// rebuilt whenever it is narrower than this panel.
		if (isTrans) {
			drawSEMITransBK(g, x, y, width, height, width, 0);
		}
		// A true isRound means background only: no frame, corners or separator.
		if (isRound) {
			return;
		}
		// Four one-pixel lines, 24 to 27 pixels below the top, form a band across the panel in the
		// same four colours as the frame.
		if (showPop) {
			g.setColor(0x4A3C3C);
			g.drawLine(x, y + 24, x + width, y + 24);
			g.setColor(0x242017);
			g.drawLine(x, y + 25, x + width, y + 25);
			g.setColor(0x7D5A3C);
			g.drawLine(x, y + 26, x + width, y + 26);
			g.setColor(0x000000);
			g.drawLine(x, y + 27, x + width, y + 27);
		}
		// The frame is four nested one-pixel rectangles, each inset one more pixel and two pixels
		// smaller.
		g.setColor(0x4A3C3C);
		g.drawRect(x, y, width, height);
		g.setColor(0x242017);
		g.drawRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(0x7D5A3C);
		g.drawRect(x + 2, y + 2, width - 4, height - 4);
		g.setColor(0x000000);
		g.drawRect(x + 3, y + 3, width - 6, height - 6);
		// m_ButtonImgBox must already be filled by initBoxImg, or this throws. One corner image
		// goes at all four corners with draw codes 0, 2, 6 and 3. Its width moves the right and
		// bottom copies inward so they stay inside the panel.
		int temp = m_ButtonImgBox[3].getImageWidth();
		// 画4个角。。
		m_ButtonImgBox[3].draw(g, x, y, 0);
		m_ButtonImgBox[3].draw(g, width + x - temp, y, 2);
		m_ButtonImgBox[3].draw(g, x, height + y - temp, 6);
		m_ButtonImgBox[3].draw(g, width + x - temp, height + y - temp, 3);
	}

	/**
	 * Paints a see-through fill by tiling a 5-pixel-tall translucent strip every 5 rows, with the
	 * clip keeping it inside the rectangle. When SEMITRANSPARENT_SWITCH is false, it fills the
	 * area with solid black instead and ignores color.
	 */
	public static void drawSEMITransBK(Graphics g, int x, int y, int width,
			int height, int fillW, int color) {
		if (SEMITRANSPARENT_SWITCH) {
			setGraphicsClip(g, x, y, width, height);
			int offY = 5;
			int rect_H = 7;
			// The cached strip is rebuilt only when it is absent, when it is narrower than fillW,
			// or when a non-zero color differs from the last one. A color of 0 reuses whatever
			// strip is cached, whatever its tint.
			if (s_pTransImage == null || s_pTransImage.getWidth() < fillW
					|| (color != 0 && color != m_TranColor)) {
				m_TranColor = color;
				// transImage takes (width, height, alpha, color), so the strip is fillW by 5
				// pixels at alpha level 7 of 10.
				s_pTransImage = transImage(fillW, offY, rect_H, color);
			}
			// With height 12, strips start at rows 0, 5 and 10, and the clip trims the last one to
			// two rows.
			for (int i = 0; i < height; i += offY) {
				try {
					ISpriteEx.drawRegion(g, s_pTransImage, 0, 0, width,
							s_pTransImage.getHeight(), 0, x, y + i,
							Graphics.LEFT | Graphics.TOP);
				} catch (Exception e) {
				}
			}
			resumeClips(g);
		} else {
			fillRectBox(g, x, y, width, height, 0);
		}
	}

	/**
	 * Shared by every drawSEMITransBK call; only strips built by transImage are stored here.
	 */
	static Image s_pTransImage = null;

	/**
	 * Tint of the cached strip, updated together with s_pTransImage.
	 */
	public static int m_TranColor = 0x14004b;

	public static boolean SEMITRANSPARENT_SWITCH = true;

	/**
	 * Builds width by height identical pixels. alpha is clamped to 0..10 and scaled to 0..255, and
	 * a color of -1 keeps white. For alpha 7 the top byte is 7*255/10 = 178 (0xB2), so color
	 * 0x3c4147 gives pixels of 0xB23C4147.
	 */
	public static final Image transImage(int width, int height, int alpha, int color) {

		alpha = (alpha < 0 ? 0 : (alpha > 10 ? 10 : alpha));
		int[] nums = new int[width * height];
		int op = (alpha * 255 / 10 << 24) | 0xffffff;
		if (color != -1)
			op &= 0xff000000 | color;
		for (int i = 0; i < nums.length; i++) {
			nums[i] = -1;
			nums[i] &= op;
		}
		return Image.createRGBImage(nums, width, height, true);
	}

	/**
	 * 按梯队值在两种颜色之间取渐变色
	 * 
	 * @param fColor
	 * @param tColor
	 * @param resCaber
	 * @param allCaber
	 * @return
	 */
	public static int getColor(int fColor, int tColor, int resCaber,
			int allCaber) {
		// 1.if caber too big ==> set the end color
		if (resCaber >= allCaber)
			return tColor;
		// 2.if caber too small ==> set the original color
		else if (resCaber <= 0)
			return fColor;
		// Blends each 8-bit channel resCaber/allCaber of the way from fColor to tColor, with
		// integer division. For 0x102030 to 0x305070 at step 1 of 2, the channels become
		// 0x10+0x20/2, 0x20+0x30/2 and 0x30+0x40/2, giving 0x203850. An allCaber of 0 never
		// reaches the division, because one of the two early returns always fires.
		int beginCaber = (fColor & 0x00ff0000);
		int beginColorRed = (fColor & 0x0000ff00);
		int beginColorBule = (fColor & 0x000000ff);

		tColor = ((((tColor >> 16 & 0xff) - (beginCaber >> 16)) * resCaber
				/ allCaber + (beginCaber >> 16)) << 16)
				| ((((tColor >> 8 & 0xff) - (beginColorRed >> 8)) * resCaber
						/ allCaber + (beginColorRed >> 8)) << 8)
				| (((tColor & 0x000000ff) - beginColorBule) * resCaber
						/ allCaber)
				+ beginColorBule;
		return tColor;
	}

	/**
	 * Reads length bytes with one read call and decodes them as UTF-8. A zero or negative length
	 * gives an empty string, and any exception gives null.
	 */
	public static String readString(InputStream stream, int length) {
		try {
			if (length <= 0)
				return "";
			byte[] buffer = new byte[length];
			stream.read(buffer, 0, length);
			return new String(buffer, "UTF-8");
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Big-endian: writeInt(buf, 0, 0x01020304) stores 01 02 03 04 in buf[0..3], and readInt
	 * reverses it.
	 */
	public static void writeInt(byte[] buffer, int write, int value) {
		buffer[write] = (byte) ((value & 0xFF000000) >> 24);
		buffer[write + 1] = (byte) ((value & 0x00FF0000) >> 16);
		buffer[write + 2] = (byte) ((value & 0x0000FF00) >> 8);
		buffer[write + 3] = (byte) ((value & 0x000000FF));
	}

	/**
	 * Each byte goes through byteConvertInt, so a byte such as 0xFF counts as 255 instead of
	 * sign-extending over the higher bytes.
	 */
	public static int readInt(byte[] buffer, int offset) {
		return byteConvertInt(buffer[offset]) << 24
				| byteConvertInt(buffer[offset + 1]) << 16
				| byteConvertInt(buffer[offset + 2]) << 8
				| byteConvertInt(buffer[offset + 3]);
	}

	/**
	 * Big-endian and signed: bytes 0xFF 0xFE give 0xFFFE, returned as -2. shortConvertInt turns
	 * that into 65534.
	 */
	public static short readshort(byte[] buffer, int offset) {
		int result = 0;
		result |= (buffer[offset] & 0xff);
		result <<= 8;
		result |= (buffer[offset + 1] & 0xff);
		return (short) result;
	}

	public static void writeshort(byte[] buffer, int write, short value) {
		buffer[write] = (byte) ((value & 0xFF00) >> 8);
		buffer[write + 1] = (byte) ((value & 0x00FF));
	}

	/**
	 * Checks a w by h box at the bottom-left of the canvas. IsInRect compares strictly, so a touch
	 * exactly at x = 0 or at row ch misses.
	 */
	public static boolean checkLeftSoftKeyRegion(int x, int y, int w, int h) {
		return IsInRect(x, y, 0, w, MyGameCanvas.ch - h, MyGameCanvas.ch);
	}

	public static boolean checkRightSoftKeyRegion(int x, int y, int w, int h) {
		return IsInRect(x, y, MyGameCanvas.cw - w, MyGameCanvas.cw,
				MyGameCanvas.ch - h, MyGameCanvas.ch);
	}

	/**
	 * 检查是否点击左软键区域
	 * 
	 * @param touchX
	 * @param touchY
	 * @return
	 */
	public static boolean checkLeftKey(int touchX, int touchY) {
		// Both key zones sit beside the horizontal centre in the bottom 20 rows. With cw 240, the
		// left zone accepts 80 < x < 115 and the right one 125 < x < 160.
		final int touchW = MyGameCanvas.cw >> 1;
		return IsInRect(touchX, touchY, touchW - 40, touchW - 5,
				MyGameCanvas.ch - 20, MyGameCanvas.ch);
	}

	/**
	 * 检查是否点击了右软键的区域
	 * 
	 * @param touchX
	 * @param touchY
	 * @return
	 */
	public static boolean checkRightKey(int touchX, int touchY) {
		final int touchW = MyGameCanvas.cw >> 1;
		return IsInRect(touchX, touchY, touchW + 5, touchW + 40,
				MyGameCanvas.ch - 20, MyGameCanvas.ch);
	}

	/**
	 * Expects a 4-byte length L at offset, then 4 more bytes and L data bytes. The CRC covers
	 * those L + 4 bytes from offset + 4, and its complement is written right after them at offset
	 * + 8 + L. For L = 10 at offset 0, the checksum spans bytes 4..17 and lands in 18..21, so the
	 * buffer needs room for it.
	 */
	public static void writeCRC(byte[] buffer, int offset) {
		int datalenth = readInt(buffer, offset);
		int crc = ~(CRCChecksum(buffer, offset + 4, datalenth + 4));
		writeInt(buffer, offset + 8 + datalenth, crc);
	}

	/**
	 * Built by the first CRCChecksum call and reused for the rest of the run.
	 */
	public static int[] crc_table = null;

	/**
	 * 校验数据 CRC
	 * 
	 * @param buf
	 * @param lenth
	 * @param offset
	 */
	public static int CRCChecksum(byte[] buf, int offset, int lenth) {
		// Table-driven CRC-32 with the reflected polynomial 0xEDB88320 and a start register of all
		// ones. It returns the register without the final inversion, which writeCRC applies with
		// ~.
		int temp_crc = 0;
		int TestCRC = 0xFFFFFFFF;
		if (crc_table == null) {
			int k;
			crc_table = new int[256];

			for (int i = 0; i < 256; i++) {
				temp_crc = i;
				for (int j = 0; j < 8; j++) {
					k = temp_crc & 0x01;
					if (k == 1)
						temp_crc = (temp_crc >>> 1) ^ 0xEDB88320;
					else
						// k = 0
						temp_crc = (temp_crc >>> 1);
				}
				crc_table[i] = temp_crc;
			}
		}
		// Masking with 0xff after the XOR drops the sign extension of buf[i], so bytes above 127
		// index the table correctly.
		for (int i = offset; i < lenth + offset; i++) {
			TestCRC = crc_table[((TestCRC ^ buf[i]) & 0xff)]
					^ (TestCRC >>> 8);
		}
		return TestCRC;
	}

	// 画方框
	public static void drawRect(Graphics g, int x, int y, int w, int h,
			int color) {
		// set color
		g.setColor(color);
		g.drawRect(x, y, w, h);
	}

	public static void fillRect(Graphics g, int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public static void drawRegion(Graphics g, Image src, int x_src, int y_src,
			int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		try {
			ISpriteEx.drawRegion(g, src, x_src, y_src, width, height, transform,
					x_dest, y_dest, anchor);
		} catch (Exception e) {
		}
	}

	/***
	 * 生成随机数
	 * 
	 * @param m
	 * @return
	 */
	private static Random pRandom = new Random();

	/**
	 * The shift pair clears the sign bit and leaves a value in 0..2^31-1, so the result lies in
	 * 0..m-1 when m > 0. An m of 0 throws ArithmeticException.
	 */
	public static int RandGet(int m) {
		return ((pRandom.nextInt() << 1) >>> 1) % (m);
	}

	public static void SaveRegister(String account, String pswd) {
		try {
			// Stored as account|pswd in record 1. getRmsStrArr splits on '|', so neither value may
			// contain that character, or the fields shift when read back.
			String szTemp = account + "|" + pswd;
			RMS.saveRms(Const.strRMS_Register, 1, szTemp);
		} catch (Exception e) {
		}
	}

	public static void saveMyCharacterRms(String username, String userpwd,
			String ip) {
		try {
			// Saved twice: record 1 of the login store holds the latest entry, and accRmsAddRecord
			// files the same string under the username in the login list store.
			String szTemp = username + "|" + userpwd + "|" + ip;
			RMS.saveRms(Const.strRMSLogin, 1, szTemp);
			RMS.accRmsAddRecord(Const.strRMS_LoginS, username, szTemp);
		} catch (Exception e) {
		}
	}

	public static void saveSetNetRms(int state) {
		try {
			// The state is kept as decimal text in record 1.
			String szTemp = state + "";
			RMS.saveRms(Const.strRMS_NetSet, 1, szTemp);
		} catch (Exception e) {
		}
	}

	/**
	 * 用于保存 地图路径的索引值
	 * 
	 * @param mapId
	 * @param index
	 * @param height
	 */
	public static void saveMapVec(int mapId, int index, short height) {
		try {
			// Each map has its own record store named by its id, and index picks the record. The
			// value is saved as decimal text.
			RMS.saveRms("" + mapId, index, height + "");
		} catch (Exception e) {
		}
	}

	public static void saveMapData(int mapId, int index, byte[] data) {
		try {
			// Null data still writes an empty record at that index.
			if (data == null) {
				data = new byte[0];
			}
			RMS.saveRms("" + mapId, index, data);
		} catch (Exception e) {
		}
	}

	public static String loadMapData(int mapId, int index) {
		return RMS.loadRms("" + mapId, index);
	}

	public static byte[] LoadMapData(int mapId, int index) {
		return RMS.LoadRms("" + mapId, index);
	}

	/**
	 * True when the text parses as a non-negative long. Texts longer than 18 characters are parsed
	 * in two pieces, and only the first piece decides the sign. Empty or non-numeric text, or a
	 * negative value, gives false.
	 */
	public static boolean unmeralString(String szTemp) {
		// 无论中英文，字符均为一个字符
		long SourceCoordinate = 0;
		try {
			if (szTemp.length() == 0) {
				return false;
			}
			if (szTemp.length() > 18) {
				SourceCoordinate = Long
						.parseLong(szTemp.substring(0, 17));
				Long.parseLong(szTemp.substring(18,
						szTemp.length()));
			} else
				SourceCoordinate = Long.parseLong(szTemp);
		} catch (Exception e) {
			return false;
		}
		if (SourceCoordinate >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Filled by initBoxImg. Indexes 2 to 5 are drawn by the panel, title, soft-key and scroll
	 * helpers, and index 0 stays null.
	 */
	private static ImagePointer m_ButtonImgBox[];

	public static void fillRectExp(Graphics g, int x, int y, int w, int h,
			int cMining, int cMax, int color, boolean isfill) {
		if (isfill) {
			g.setColor(0);
			g.drawRect(x, y, w, h);
		}
		// The bar is w * cMining / cMax wide, with a cMax of 0 treated as 1: w 100 at 30 of 120
		// gives 25 pixels. cMining is not capped here. The outline is drawn before the bar, so the
		// bar covers its top and left edges.
		fillRectBox(g, x, y, w * cMining / (cMax == 0 ? 1 : cMax), h, color);
	}

	/**
	 * 填充带黑框的区域
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param cMining
	 * @param cMax
	 * @param color
	 * @param isfill
	 */
	public static void fillRectExp(Graphics g, int x, int y, int w, int h,
			int cMining, int cMax, int color1, int color2, boolean isfill) {
		// Order matters: the color2 track goes down first, then the color1 bar over it, and the
		// black outline last so neither fill covers it.
		if (isfill) {
			fillRectBox(g, x + 1, y + 1, w, h - 1, color2);
		}
		if (cMax == 0)
			cMax = 1;
		// cMining is capped at cMax, so the bar never outgrows the track: w 80 at 150 of 100 gives
		// 80 pixels, and at 25 of 100 gives 20.
		fillRectBox(g, x + 1, y + 1, (cMining >= cMax ? cMax : cMining) * w
				/ cMax, h - 1, color1);
		if (isfill) {
			g.setColor(0);
			g.drawRect(x, y, w + 1, h);
		}
	}

	/**
	 * 画2段式血量条
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param curHP
	 * @param maxHP
	 * @param color
	 * @param color1
	 */
	public static void drawBlood(Graphics g, int x, int y, int w, int h,
			int curHP, int maxHP, int color, int color1) {
		// A maxHP of 0 becomes 1 to avoid dividing by zero, and HP above the maximum is capped, so
		// the bar is never wider than w.
		if (maxHP == 0) {
			maxHP = 1;
		}
		curHP = (curHP >= maxHP ? maxHP : curHP);
		int width = curHP * w / maxHP;
		// The top band takes the odd row: h 5 gives a 3-row top in color and a 2-row bottom in
		// color1.
		int bottomHeight = h / 2;
		int topHeight = bottomHeight + h % 2;
		fillRectBox(g, x, y, width, topHeight, color);
		fillRectBox(g, x, y + topHeight, width, bottomHeight, color1);
	}

	public static ImagePointer imgnumber = new ImagePointer(4620507, 0);

	/**
	 * Draws num with y as its bottom edge: the units digit at x, and each higher digit 5 pixels
	 * further left. Leading zeros are dropped but an inner zero is kept, so 7 draws one digit and
	 * 105 draws 5, 0 and 1 from right to left. The shared imgnumber keeps the last digit as its
	 * frame index.
	 */
	public static void drawImg(Graphics g, int x, int y, int num) {
		y -= imgnumber.getImageHeight();
		int id = num % 10;
		imgnumber.setIndex(id);
		imgnumber.draw(g, x, y, 0);
		x -= 5;
		id = num % 100 / 10;
		int id2 = num / 100;
		if (id2 > 0 || id > 0) {
			imgnumber.setIndex(id);
			imgnumber.draw(g, x, y, 0);
			x -= 5;
		}
		if (id2 > 0) {
			imgnumber.setIndex(id2);
			imgnumber.draw(g, x, y, 0);
		}
	}

	/**
	 * Picks a marker by the ten-thousands digit of ItemEx.convertInt's result: 9, 8, 7, 6 and 5
	 * give *5, *7, *4, *3 and *0, and any other digit gives *1. A converted value of 71234 gives
	 * *4. color below uses the same digits to index Const.colorValArray, so both mappings must
	 * change together.
	 */
	public static String colorStr(long iColor) {
		long colorID = ItemEx.convertInt((int) iColor) / 10000 % 10;
		return colorID == 9 ? "*" + "5" : colorID == 8 ? "*" + "7"
				: colorID == 7 ? "*" + "4"
						: colorID == 6 ? "*" + "3" : colorID == 5 ? "*"
								+ "0"
								: "*" + "1";
	}

	public static int color(long iColor) {
		long colorID = ItemEx.convertInt((int) iColor) / 10000 % 10;
		return colorID == 9 ? Const.colorValArray[5]
				: colorID == 8 ? Const.colorValArray[7]
						: colorID == 7 ? Const.colorValArray[4]
								: colorID == 6 ? Const.colorValArray[3]
										: colorID == 5 ? Const.colorValArray[0]
												: Const.colorValArray[1];
	}

	/**
	 * 追加String
	 * 
	 * @param sz
	 * @param temp
	 * @return
	 */
	public static StringBuffer AppendStr(StringBuffer sz, String temp) {
		// A null buffer yields a new one, so callers must keep the returned reference.
		if (sz == null)
			sz = new StringBuffer();
		sz.append(temp);
		return sz;
	}

	/**
	 * 追加整型
	 * 
	 * @param sz
	 * @param temp
	 * @return
	 */
	public static StringBuffer AppendStr(StringBuffer sz, long temp) {
		if (sz == null)
			sz = new StringBuffer();
		sz.append(temp);
		return sz;
	}

	/**
	 * Maps a touch on the scroll arrows to a key code, and does nothing when the list height h
	 * fits in ch - 40. Only a 25-pixel column centred on cw/2 reacts: rows from posY - 11 down
	 * give KEY_VALUE[5], rows posY - 22 to posY - 12 give KEY_VALUE[4], and anything else gives 0.
	 */
	public static int touchScroll(int x, int y, int posY, int h) {

		// 是否存在滚动条存在，不存在不需要处理
		if ((MyGameCanvas.ch - 40) >= h) {
			return 0;
		}

		int key;
		final int offx = MyGameCanvas.cw / 2;
		if (x >= offx - 12 && x <= offx + 12) {
			if (y >= posY - 11)// 按在下面
			{
				key = Const.KEY_VALUE[5];// 向下滚动
			} else if (y >= posY - 22)// 按在上面
			{
				key = Const.KEY_VALUE[4];// 向上滚动
			} else {
				key = 0;
			}
		} else {
			key = 0;
		}

		return key;
	}

    /**
     * When h is below perHight, a touch in the lower half of the w by h area gives KEY_VALUE[5]
     * and one in the upper half gives KEY_VALUE[4]. A touch exactly on the middle row, or outside
     * the area, gives 0. With posY 100 and h 60, the middle row is 130.
     */
    public static int touchScroll(int x, int y, int posX, int posY, int w,
            int h, int perHight, int selectNo, int listNum) {
        int key;

        // 是否存在滚动条存在，不存在不需要处理
        if (h >= perHight) {
            return 0;
        }

        if ( x >= posX && x <= posX + w && y >= posY && y <= posY + h )
        {
            int centerYLayout = posY + h / 2;
            if ( y > centerYLayout) {
                key = Const.KEY_VALUE[5];// 向下滚动
            } else if ( y < centerYLayout) {
                key = Const.KEY_VALUE[4];// 向上滚动
            } else {
                key = 0;
            }
        } else {
            key = 0;
        }
        
        return key;
    }

	/**
	 * Only the first call creates the images. It must run before drawTip draws a frame, and before
	 * draw_Title_Back, draw_Left_Right_Soft or drawScroll, which index the array without a null
	 * check.
	 */
	public static void initBoxImg() {
		if (m_ButtonImgBox == null) {
			m_ButtonImgBox = new ImagePointer[6];
			m_ButtonImgBox[1] = new ImagePointer(4610912, 0);
			m_ButtonImgBox[2] = new ImagePointer(4412620, 0);
			m_ButtonImgBox[3] = new ImagePointer(5990808, 0);
			m_ButtonImgBox[4] = new ImagePointer(6110000, 0);
			m_ButtonImgBox[5] = new ImagePointer(6120000, 0);
		}
	}

	/**
	 * 画画框最上面的背景竖条
	 * 
	 * @param gl
	 * @param title
	 *            标题文字
	 */
	public static void draw_Title_Back(Graphics gl, String title, int x, int y,
			int w) {
		// A null or empty title draws nothing, not even the band.
		if (title == null || title.equals("")) {
			return;
		}
		// The band is 24 pixels tall. The right side image is offset by a 77-pixel width, and the
		// centre image is centred for a 118-pixel width: w 240 puts it at x + 61.
		final int top_p_h = 24;
		gl.setColor(0x669b91);
		gl.fillRect(x, y, w, top_p_h);
		int bottomWidth = 77;
		m_ButtonImgBox[4].draw(gl, x, y, 0);
		m_ButtonImgBox[4].draw(gl, x + w - bottomWidth, y, 2);
		m_ButtonImgBox[5].draw(gl, x + (w - 118 >> 1), y, 0);
		// Text is centred using Const.fontSmall widths. The vertical offset (24 -
		// Const.m_fontHeight + Font_Y_off) / 2 equals 12 while the two heights match.
		if (title != null)
			drawStringWithBorder(gl, title, x
					+ ((w - Const.fontSmall.stringWidth(title)) / 2), y
					+ ((top_p_h - Const.m_fontHeight + Font_Y_off) / 2),
					0xffffff, 0x0);
		return;
	}

	/** 绘画 左右软键 */
	public static void draw_Left_Right_Soft(Graphics g, int x, int y, int l,
			int h) {
		// Frames 0 and 1 of image 2 go 20 pixels above the bottom of the area: one at the left
		// edge, and one 27 pixels in from the right. The image is left at frame 1.
		m_ButtonImgBox[2].setIndex(0);
		m_ButtonImgBox[2].draw(g, x, y + h - 20, 0);
		m_ButtonImgBox[2].setIndex(1);
		m_ButtonImgBox[2].draw(g, x + l - 27, y + h - 20, 0);
		return;
	}

	public static void drawScroll(Graphics g, int x, int y, int list_h) {
		if (y >= list_h)// 不满页时不显示滚动条
		{
			return;
		}

		// Nothing is drawn when y is at least list_h. Otherwise sym_h = y * y / list_h, so y 100
		// and list_h 400 give 25. Frame 2 of image 2 is drawn at y + 28 when x > 0, and with draw
		// code 3 at y + 30 when x + sym_h < y.
		int sym_h = (y * y / list_h);// 滚动条高度

		g.setColor(0xffffff);
		m_ButtonImgBox[2].setIndex(2);
		if (x > 0) {
			m_ButtonImgBox[2].draw(g, MyGameCanvas.cw / 2 - 13, y + 28, 0);
		}

		if (x + sym_h < y) {
			m_ButtonImgBox[2].draw(g, MyGameCanvas.cw / 2 - 13, y + 30, 3);
		}
	}

	/**
	 * 绘画 分页
	 * 
	 * @param g
	 *            笔刷
	 */
	public static void drawWndPageSign(Graphics g, int page, int allpage) {
		MyGameCanvas.drawCommandButton(g, 5);
		MyGameCanvas.drawCommandButton(g, 6);
	}

	/**
	 * 设置画面裁剪 , 如果 专剪左边为不显示对象，则返回false
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public static boolean setGraphicsClip(Graphics g, int x, int y, int w, int h) {

		// Clips only vertically. It returns false when the area lies wholly above row 0 or starts
		// below ch. Otherwise it sets a clip whose top is clamped to 0 and whose height is cut at
		// ch, using x and w as given.
		if (y < 0) {
			if (y + h <= 0) {
				return false;
			}
			y = 0;
		}

		if (y > MyGameCanvas.ch) {
			return false;
		}

		if ((y + h) > MyGameCanvas.ch) {
			g.setClip(x, y, w, MyGameCanvas.ch - y);
		} else {
			g.setClip(x, y, w, h);
		}

		return true;
	}

	/**
	 * 绘画矩形,这里边加1圆角
	 * 
	 * @param g
	 * @param posx
	 * @param posy
	 * @param w
	 * @param h
	 * @param color
	 * @param isleft
	 */
	public static void drawFillRect(Graphics g, int posx, int posy, int w,
			int h, boolean isleft, int color) {
		fillRectBox(g, posx, posy, w, h, color);
		if (isleft) {
			drawRoundRect(g, posx, posy, w, h, 0xffffff);
		}
	}

	/**
	 * 绘画矩形
	 * 
	 * @param g
	 *            笔刷
	 * @param xPos
	 * @param yPos
	 * @param width
	 * @param height
	 */
	public static void drawBox(Graphics g, int xPos, int yPos, int width,
			int height, int bcolo, int tcolo, int bbcolo) {
		// Bevel: the fill is inset one pixel, the top and left edges take tcolo, and the right and
		// bottom edges take bbcolo.
		fillRectBox(g, xPos + 1, yPos + 1, width - 2, height - 2, bcolo);
		g.setColor(tcolo);
		g.drawLine(xPos, yPos, xPos + width - 2, yPos);
		g.drawLine(xPos, yPos + 1, xPos, yPos + height - 2);
		g.setColor(bbcolo);
		g.drawLine(xPos + width - 1, yPos + 1, xPos + width - 1, yPos + height
				- 1);
		g.drawLine(xPos + 1, yPos + height - 1, xPos + width - 1, yPos + height
				- 1);
		return;
	}

	public static void drawListBlack(Graphics g, int xPos, int yPos, int width,
			int height) {
		// Splits the height in two. For height 20: rows 0-1 are the highlight, 2-9 the upper
		// colour, 10 the divider line and 11-19 the lower colour.
		int temp = height >> 1;
		g.setColor(0x5ba294);
		g.fillRect(xPos, yPos, width, 2);
		g.setColor(0x4e9383);
		g.fillRect(xPos, yPos + 2, width, temp - 2);
		g.setColor(0x468779);
		g.drawLine(xPos, yPos + temp, xPos + width, yPos + temp);
		g.setColor(0x35705e);
		g.fillRect(xPos, yPos + temp + 1, width, temp - 1);
	}

	/**
	 * 绘画落单 背景
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param isFace
	 *            是否加亮区域
	 */
	public static void drawListButton(Graphics g, int x, int y, int w, int h,
			boolean isFace) {
		// Draws nothing unless isFace. Two dark 2-pixel strips along the top and left sit inside a
		// lighter one-pixel outline.
		if (isFace) {
			g.setColor(0x315a50);
			g.fillRect(x + 1, y + 1, w - 1, h - 1);
			g.setColor(0x1d312d);
			g.fillRect(x + 1, y + 1, 2, h - 1);
			g.fillRect(x + 1, y + 1, w - 1, 2);
			g.setColor(0x427a6e);
			g.drawRect(x, y, w, h);
		}
	}

	public static void drawMenu(Graphics g, int x, int y, int w, int h,
			boolean isface) {
		// The two states differ only in the tint passed to drawSEMITransBK, which rebuilds its
		// cached strip whenever this tint changes.
		if (isface) {
			drawSEMITransBK(g, x, y, w, h, w, 0xacb5b7);
		} else {
			drawSEMITransBK(g, x, y, w, h, w, 0x3c4147);
		}
		g.setColor(0x2f5153);
		g.drawRect(x, y, w, h);
		g.setColor(0x8fa29e);
		g.drawRect(x + 1, y + 1, w - 2, h - 2);
		g.setColor(0x37494b);
		g.drawRect(x + 2, y + 2, w - 4, h - 4);
		g.setColor(0x8b8b8b);
		g.drawRect(x + 3, y + 3, w - 6, h - 6);
	}

	/**
	 * 绘画边界
	 * 
	 * @param g
	 * @param xPos
	 * @param yPos
	 * @param width
	 * @param height
	 */
	public static void drawRectBox(Graphics g, int xPos, int yPos, int width,
			int height) {
		// The clip is one pixel larger than width and height because MIDP's drawRect covers width
		// + 1 by height + 1 pixels. Afterwards the clip is reset to the full canvas.
		g.setClip(xPos, yPos, width + 1, height + 1);
		drawRect(g, xPos, yPos, width, height, 0xffffff);
		g.setClip(0, 0, MyGameCanvas.cw, MyGameCanvas.ch);
	}

	/**
	 * 绘画边界
	 * 
	 * @param g
	 *            笔刷
	 * @param xPos
	 * @param yPos
	 * @param width
	 * @param height
	 */
	public static void DrawRectBox(Graphics g, int xPos, int yPos, int width,
			int height, int state) {
		// The three rings reach two pixels outside the given box. The clip set to cover them is
		// still in place on return, so callers must restore it, for instance with resumeClips.
		xPos -= 2;
		yPos -= 2;
		g.setClip(xPos, yPos, width + 4, height + 4);
		g.setColor(0x70afbe);
		g.drawRect(xPos, yPos, width + 3, height + 3);
		g.drawRect(xPos + 2, yPos + 2, width - 1, height - 1);
		g.setColor(0xb1dadf);
		g.drawRect(xPos + 1, yPos + 1, width + 1, height + 1);
	}

	/**
	 * 填充颜色边界，这里是无边界填充
	 * 
	 * @param g
	 * @param xPos
	 * @param yPos
	 * @param width
	 * @param height
	 * @param color
	 */
	public static void drawRectBox(Graphics g, int xPos, int yPos, int width,
			int height, int color) {
		// Uses the same clip handling as the outline overload: a clip one pixel larger, then the
		// full canvas.
		g.setClip(xPos, yPos, width + 1, height + 1);
		fillRectBox(g, xPos, yPos, width, height, color);
		g.setClip(0, 0, MyGameCanvas.cw, MyGameCanvas.ch);
	}

	/**
	 * 画圆角框
	 * 
	 * @param g
	 * @param xPos
	 * @param yPos
	 * @param width
	 * @param height
	 * @param color
	 */
	public static void drawRoundRect(Graphics g, int xPos, int yPos, int width,
			int height, int color) {
		g.setColor(color);
		int arcWidth = 8;
		int arcHeight = 8;
		g.drawRoundRect(xPos, yPos, width, height, arcWidth, arcHeight);
		return;
	}

	/**
	 * 填充一个圆角矩形
	 * 
	 * @param g
	 * @param xPos
	 * @param yPos
	 * @param width
	 * @param height
	 * @param color
	 */
	public static void fillRoundRect(Graphics g, int xPos, int yPos, int width,
			int height, int color) {
		g.setColor(color);
		int arcwidth = 8;
		int archeight = 8;
		g.fillRoundRect(xPos, yPos, width, height, arcwidth, archeight);
		return;
	}

	/**
	 * 填充带颜色矩形
	 * 
	 * @param g
	 *            笔刷
	 * @param xPos
	 * @param yPos
	 * @param width
	 * @param height
	 * @param color
	 */
	public static void fillRectBox(Graphics g, int xPos, int yPos, int width,
			int height, int color) {
		g.setColor(color);
		g.fillRect(xPos, yPos, width, height);
	}

	/**
	 * 画战斗里的NPC对话
	 * 
	 * @param g
	 * @param screenCentra
	 * @param blood_Y
	 * @param screenWidth
	 * @param screenHeight
	 * @return
	 */
	public static int drawBattleWndAIdialogTip(Graphics g, int screenCentra,
			int blood_Y, int screenWidth, int screenHeight) {

		// Centres a screenWidth box on screenCentra, slides it to stay on screen, and returns its
		// left edge relative to screenCentra. With cw 240 and width 100, centre 220 would reach
		// 270, so the offset becomes -80 and the box spans 140 to 240. Centre 30 would start at
		// -20, so the offset becomes -30.
		int offSet = -(screenWidth >> 1);

		if (-offSet + screenCentra > MyGameCanvas.cw) {
			offSet = -(screenWidth - (MyGameCanvas.cw - screenCentra));
		} else if (screenCentra + offSet < 0) {
			offSet = -screenCentra;
		}

		drawSEMITransBK(g, screenCentra + offSet, blood_Y, screenWidth,
				screenHeight, screenWidth, 0x000000);
		return offSet;
	}

	/***
	 * 绘画小地图里的 坐标点
	 * 
	 * @param g
	 * @param allCoordinate
	 * @return
	 */
	public static boolean drawMiniMapNpc(Graphics g, Vector allCoordinate) {

		if (allCoordinate == null || allCoordinate.size() == 0) {
			return false;
		}

		// Moves the origin to the minimap corner, so entry coordinates minus the MINI_MAP_OFF
		// values land in minimap space. The matching inverse translate runs before resumeClips,
		// because setClip works in translated coordinates.
		g.translate(MyGameCanvas.cw
				+ ((MyGameCanvas.m_keyPos_offset_X_5800 - 90) >> 1),
				-MyGameCanvas.m_keyPos_offset_Y_5800 + 5);

		int vSize = allCoordinate.size() - 1;
		if (vSize > 0) {

			g.setClip(0, 0, 90, Const.MINI_MAP_WIDTH_CURRENTMAP);
			// Each element is a MyDataType array with x at [1], y at [2] and a kind at [3].
			// Drawing runs from last to first, so earlier elements end up on top.
			for (int coorIndex = vSize; coorIndex >= 0; --coorIndex) {
				MyDataType[] data = (MyDataType[]) allCoordinate.elementAt(coorIndex);
				int coorX = data[1].getData() - Const.MINI_MAP_OFF_X_CURRENTMAP;
				int coorY = data[2].getData() - Const.MINI_MAP_OFF_Y_CURRENTMAP;

				int clipYCoor = coorY - 4;
				// Each marker gets its own 7 by 8 clip around its point, which lets the icon cases
				// show just one cell of a larger image.
				g.setClip(coorX - 3, clipYCoor, 7, 8);
				int clipIndex = data[3].getData();

				ImagePointer temp;
				switch (clipIndex) {
				case -2:// 有地图传送点
				{
					g.setColor(Const.colorValArray[2]);
					g.fillRect(coorX, coorY, 4, 4);
				}
					break;
				case -1: // 玩家
				{
					g.setColor(Const.colorValArray[4]);
					g.fillRect(coorX, coorY, 2, 2);
				}
					break;
				// For the icon kinds, the image is drawn shifted left by 105, 98, 112 or 91 pixels
				// while the clip stays on the point. Only the cell at that offset of
				// Digit.digitImages[1] shows through.
				case 2: // 商店
				{
					temp = Digit.digitImages[1];
					coorX -= 105;
					temp.draw(g, coorX - 3, clipYCoor, 0);
				}

					break;
				case 4: // 任务
				{
					temp = Digit.digitImages[1];
					coorX -= 98;
					temp.draw(g, coorX - 3, clipYCoor, 0);
				}
					break;

				case 7: // 仓库
				{
					temp = Digit.digitImages[1];
					coorX -= 112;
					temp.draw(g, coorX - 3, clipYCoor, 0);
				}
					break;
				case 3: //技能
				{
					temp = Digit.digitImages[1];
					coorX -= 91;
					temp.draw(g, coorX - 3, clipYCoor, 0);
				}
					break;
				default:
					g.setColor(Const.colorValArray[0]);
					g.fillRect(coorX, coorY, 2, 2);
					break;
				}
			}
		}

		g.translate(-(MyGameCanvas.cw
				+ ((MyGameCanvas.m_keyPos_offset_X_5800 - 90) >> 1)),
				MyGameCanvas.m_keyPos_offset_Y_5800 - 5);

		resumeClips(g);

		return true;
	}

	/**
	 * Copies m_len consecutive elements from index begin of the packet's m_vecPacket. The elements
	 * must be MyDataType, and begin + m_len must not pass the vector's size.
	 */
	public static MyDataType[] dtatVector(int m_len, int begin, PacketProcess m_PacketProcess) {
		MyDataType m_club[] = new MyDataType[m_len];
		for (int i1 = 0; i1 < m_len; i1++) {
			m_club[i1] = (MyDataType) m_PacketProcess.m_vecPacket.elementAt(i1
					+ begin);
		}
		return m_club;

	}
	
	public static MyDataType[] dtatVector(int m_len, int begin, Vector vec) {
        MyDataType m_club[] = new MyDataType[m_len];
        for (int i1 = 0; i1 < m_len; i1++) {
            m_club[i1] = (MyDataType) vec.elementAt(i1
                    + begin);
        }
        return m_club;

    }

	public static void insertArrayToVector(int m_Size, int m_elementSize,
			int OffSet, Vector srcV, Vector myV) {

		// Cuts srcV into m_Size records of m_elementSize elements from OffSet on, and appends each
		// as one array. Size 3, element size 4 and offset 2 take elements 2-5, 6-9 and 10-13.
		for (int i = 0; i < m_Size; i++) {
			myV.addElement(dtatVector(m_elementSize, i * m_elementSize
					+ OffSet, srcV));
		}
	}

	/**
	 * Undoes sign extension of a byte: -1 becomes 255 and -128 becomes 128.
	 */
	public static int byteConvertInt(int a) {
		if (a < 0) {
			return (a = 256 + a);
		} else {
			return a;
		}
	}

	/**
	 * Same for 16 bits: -2 becomes 65534.
	 */
	public static int shortConvertInt(int a) {
		if (a < 0) {
			return (a = 65536 + a);
		} else {
			return a;
		}
	}

	/**
	 * 改变长度，一个显示总长度最短
	 * 
	 * @param src
	 * @param lenth
	 * @return
	 */
	public static String getSubstringName(String src, int lenth) {
		// Shortens only when the limit exceeds 10 pixels and the text is too wide in
		// Const.fontSmall. Each pass cuts count characters from the current string, which ends in
		// the two dots after the first pass, then appends .. again. count grows 1, 2, 3, and the
		// loop stops once the text fits or count passes the length.
		if (lenth > 10 && Const.fontSmall.stringWidth(src) > lenth) {
			int count = 1;
			// decrease the length of characters until the pixel width no
			// longer exceeds the maxWidth.
			while ((Const.fontSmall.stringWidth(src) > lenth)
					&& (src.length() >= count)) {
				src = src.substring(0, src.length() - count) + "..";
				count++;
			}
		}
		return src;
	}

	/**
	 * Substitute String
	 * 
	 * @param input
	 * @param szOld
	 * @param szNew
	 * @return
	 */
	public static String substituteString(String input, String szOld,
			String szNew) {
		// Replaces every non-overlapping match from left to right, resuming after each one:
		// "a-b-c" with "-" and "+" gives a+b+c. Text with no match comes back unchanged.
		String szReturn = "";
		StringBuffer result = AppendStr(null, szReturn);
		while (true) {
			int i = input.indexOf(szOld);
			if (i == -1) {
				if (input.length() > 0) {
					AppendStr(result, input);
				}
				return result.toString();
			}
			AppendStr(result, input.substring(0, i));

			AppendStr(result, szNew);

			input = input.substring(i + szOld.length(), input.length());
		}
	}

	/**
	 * 解析文本中的标记：$n 替换为玩家名字；$s 按性别取逗号分隔的两项之一；
	 * $m 把逗号分隔的参数存入 vec。$s 与 $m 标记以 '>' 结束。
	 * 
	 * @param input
	 * @return
	 */
	public static String getTextString(String input, Vector vec) {
		// Copies plain text from lastRight up to each '$' tag. Text after the last tag is flushed
		// only by the last-character branch, so "Hi $n!" for a player named Bob gives "Hi Bob!". A
		// '$' must be followed by another character, because that character is read without a
		// check.
		StringBuffer output = new StringBuffer();
		int i = 0;
		int lastRight = 0;
		while (i < input.length()) {
			if (input.charAt(i) == '$') {
				output.append(input.substring(lastRight, i));
				int m = i + 1;
				if (input.charAt(m) == 'n') {
					output.append(EntityManager.s_pUser.getName());
					lastRight = i + 2;
					i++;
				} else if (input.charAt(m) == 's' || input.charAt(m) == 'm') {
					// A tag must be closed by '>'. Its text starts two characters after the tag
					// letter, so $s<he,she> yields he,she.
					while (input.charAt(i) != '>') {
						i++;
					}
					String sub = input.substring(m + 2, i);
					String temp[] = Utils.splitString(sub, ",");
					if (input.charAt(m) == 's') {
						int realGender = MapObject.getGender(EntityManager.s_pUser
								.getIntParamAt(3));
						// A getGender result of 1 takes the first choice; any other value takes
						// the second.
						if (realGender == 1) {
							output.append(temp[0]);
						} else {
							output.append(temp[1]);
						}
					} else {
						if (vec != null) {
							// Each $m tag adds one four-element record to vec and no text. The
							// first three parts must parse as ints, and the fourth becomes a
							// MyString, or ABC when only three parts are given. $m<1,2,3,gate>
							// gives 1, 2, 3 and gate.
							MyDataType[] data = new MyDataType[4];
							for (int j = 0; j < 3; j++) {
								data[j] = new MyInteger(
										Integer.parseInt(temp[j]));
							}
							if (temp.length < 4) {
								data[3] = new MyString("ABC");
							} else {
								data[3] = new MyString(temp[3]);
							}
							vec.addElement(data);
						}
					}
					lastRight = i + 1;
				} else {
					// An unknown letter after '$' leaves lastRight on the '$', so the '$' and its
					// letter are later copied as plain text.
					lastRight = i;
				}
			} else if (i == input.length() - 1) {
				output.append(input.substring(lastRight, input.length()));
			}
			i++;
		}
		return output.toString();
	}

	/**
	 * 绘画图标
	 * 
	 * @param iconID
	 * @param iconX
	 * @param iconY
	 * @param g
	 */
	public static void drawIco(int iconID, int iconX, int iconY, Graphics g) {
		// Sets the action on the shared EntityManager.IcoSprie before painting, so the sprite
		// keeps that action for its next user.
		EntityManager.IcoSprie.setActionEx(iconID);
		EntityManager.IcoSprie.paint(iconX, iconY, g);
	}

	public static void drawIcon(ImagePointer img, int iconID, int iconX, int iconY, Graphics g) {
		// -1 keeps whatever frame index the shared ImagePointer already holds.
		if (iconID != -1) {
			img.setIndex(iconID);
		}
		img.draw(g, iconX, iconY, 0);
	}

	public static void drawISprite(ISpriteEx spi, int iconID, int iconX, int iconY, Graphics g) {
		if (iconID != -1) {
			spi.setActionEx(iconID);
		}
		spi.paint(iconX, iconY, g);
		// Advancing after the paint means that calling this once per frame animates the sprite.
		spi.nextActionFrame(-1);
	}

	// 取得记录rms的本地数据
	public static String[] getRmsStrArr(String ipath, int recorid) {
		// Splits a pipe-joined string saved by SaveRegister or saveMyCharacterRms back into
		// fields. A missing record gives null.
		String bole = RMS.loadRms(ipath, recorid);
		if (bole != null) {
			String[] temp = splitString(bole, "|");
			return temp;
		}
		return null;
	}

	public static String getRandomString(int passwordLength) {
		char vch;
		String npass = "";
		int pwStrLen = Const.baseStr.length();
		for (int i = 0; i < passwordLength; i++) {
			// Each character is picked on its own from Const.baseStr through RandGet, so
			// characters can repeat. A length of 0 gives an empty string.
			int charNum = RandGet(pwStrLen);
			vch = Const.baseStr.charAt(charNum);
			npass += vch;
		}
		return npass;
	}

	/**
	 * Scale factors in units of 1/10000. 9999 leaves values almost unchanged: 200 becomes 1999800
	 * / 10000 = 199.
	 */
	public static int persentX = 9999;// 根据机型得出来的X轴百分比

	public static int persentY = 9999;// 根据机型得出来的Y轴百分比

	public static int getNewVal_X_W(int baseValue) {
		return (baseValue * persentX / 10000);
	}

	public static int getNewVal_Y_H(int baseValue) {
		return (baseValue * persentY / 10000);
	}

	public static String getTimeString(long time) {

		// Formats seconds as HH:MM:SS by dividing by 3600, 60 and 1 in turn and zero-padding
		// values below 10: 3725 gives 01:02:05. More than 99 hours prints more digits.
		if (time <= 0) {
			return "00:00:00";
		}

		StringBuffer sz = AppendStr(null, "");
		int div = 3600;

		for (int i = 0; i < 3; i += 1) {

			int temp = (int) time / div;
			time %= div;
			div /= 60;

			if (temp < 10) {
				AppendStr(sz, "0");
			}

			AppendStr(sz, temp);
			if (i != 2)
				AppendStr(sz, ":");
		}
		return sz.toString();
	}

	public static int getDistanceHeight(Font font, String content) {
		// Measures the ink of content by drawing it black on a white image and scanning the pixel
		// array. topY is the first non-white pixel from the start and Y the last from the end;
		// dividing an index by stringWidth gives its row. Const.m_FontHeight receives the span
		// between them. With width 10, height 12, topY 20 and Y 95, m_FontHeight is 7 and the
		// result is 25/10 - 2 = 0.
		final int stringWidth = font.stringWidth(content);
		final int stringHeight = font.getHeight();
		Image image = Image.createImage(stringWidth, stringHeight);
		Graphics gc = image.getGraphics();
		gc.setFont(Const.fontSmall);
		fillRectBox(gc, 0, 0, stringWidth, stringHeight, 0x0ffffff);
		int minDistanceHeight = 0;
		gc.setColor(0x0);
		// 将文字绘画在缓冲区左上角
		gc.drawString(content, 0, 0, 0);

		// 获取缓冲区的像素数组
		final int len = stringWidth * stringHeight;
		int[] pixs = new int[len];
		image.getRGB(pixs, 0, stringWidth, 0, 0, stringWidth, stringHeight);
		// 从第一个像素向下 找到第一个非白色像素
		int topY = 0;
		int Y = len - 1;
		for (; (topY < len) && (pixs[topY] == 0xffffffff); topY += 1)
			continue;

		// 从最后一个像素向上 找到第一个非白色像素
		for (; Y > 0 && (Y < len) && (pixs[Y] == 0xffffffff); Y--)
			continue;
		pixs = null;
		System.gc();

		Const.m_FontHeight = (Y - topY) / stringWidth;
		minDistanceHeight = (len - Y) / stringWidth - topY / stringWidth;
		return minDistanceHeight;
	}

	/** 数据的加密解密，按字节异或的对称加密 **/
	public static void Simple_Encode(byte[] srcdata, int offset, int size,
			byte key) {
		// XORs size bytes from offset with one key byte, in place. Running it again with the same
		// key restores the data.
		for (int i = 0; i < size; i++) {
			srcdata[offset + i] ^= key;
		}
	}

	/**
	 * 
	 * @param source
	 *            原始图片
	 * @param PixelW
	 *            生成图片 宽
	 * @param PixelH
	 *            生成图片 高
	 */
	public static Image ZoomImage(Image source, int PixelW, int PixelH) {
		// Nearest-neighbour resize that returns the same Image when the size already matches. Two
		// tables map each output row and column to a source row and column. Accumulators step by
		// the source and target sizes against the larger of the two.
		int M = source.getWidth();
		int N = source.getHeight();
		if (M == PixelW && N == PixelH)
			return source;
		int[] resourceRGB = new int[M * N];
		source.getRGB(resourceRGB, 0, M, 0, 0, M, N);
		// 源图像像素

		int[] newRGB = new int[PixelW * PixelH];

		// 生成图像像素
		int[] changeH = new int[PixelH];
		// 行变换

		int[] changeL = new int[PixelW];
		// 列变换

		int MAX = (N > PixelH ? N : PixelH);
		int j_ = 0;
		int Row_index = 0; // 表行索引

		int temp = 0;
		int tempNew = 0;
		// With N 2 and PixelH 4, MAX is 4 and the table comes out 0, 0, 1, 1, so each source row
		// is used twice. When shrinking, the source index advances faster and rows are skipped.
		for (int i = 0; i <= MAX; i++) { // 循环最大次数MAX，若缩小行，则抽样判断；若放大，则补值判断
			changeH[j_] = Row_index;

			temp += N;
			tempNew += PixelH;
			if (temp > MAX) {
				temp -= MAX;
				Row_index++; // 源行索引前进
			}
			if (tempNew > MAX) {
				tempNew -= MAX;
				j_++; // 下一个table 元素
			}
		}

		int MAX_W = (M > PixelW ? M : PixelW);
		int i_ = 0;
		int Tanks_index = 0;
		// 清空表
		temp = 0;
		tempNew = 0;
		for (int i = 0; i <= MAX_W; i++) {
			changeL[i_] = (short) Tanks_index; // 计算源列索引与目标列索引之间的联系
			temp += M;
			tempNew += PixelW;
			if (temp > MAX_W) {
				temp -= MAX_W;
				Tanks_index++; // 源列索引前进
			}
			if (tempNew > MAX_W) {
				tempNew -= MAX_W;
				i_++; // 下一个table 元素列
			}
		}

		/**
		 * 根据两个对应表，进行生成图像RGB赋值
		 */

		int ori_row_start = -1;
		int new_start_index = 0;
		int ori_index = 0;
		for (int j = 0; j < PixelH; j++) {
			// An output row that maps to the same source row as the one before is copied whole
			// rather than rebuilt pixel by pixel.
			if (ori_row_start == changeH[j]) // 如果值不变，则拷贝上一行
			{
				System.arraycopy(newRGB, new_start_index - PixelW, newRGB,
						new_start_index, PixelW);
			} else {
				ori_index = changeH[j] * M;
				for (int i = 0; i < PixelW; i++) {
					newRGB[new_start_index + i] = resourceRGB[ori_index
							+ changeL[i]];
				}
			}
			ori_row_start = changeH[j];
			new_start_index += PixelW;
		}

		resourceRGB = null;
		changeH = null;
		changeL = null;
		System.gc();
		// Alpha processing is on, so transparent source pixels stay transparent.
		return Image.createRGBImage(newRGB, PixelW, PixelH, true);
	}

	public static boolean IsInRect(int x, int y, int left, int right,
			int top, int bottom) {
		// Comparisons are strict, so points on any edge are outside: left 0 and right 10 accept x
		// from 1 to 9.
		return (x > left && x < right) && (y > top && y < bottom);
	}

	public static void drawFlushRect(boolean isFlush) {
	}

}
