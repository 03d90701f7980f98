/*
 * Loads a sprite definition once per id into a shared cache, and gives each ISpriteEx its own play
 * state over it: the action, the frame position, the loop flag and two clocks. readSpriteEx parses
 * or reuses the definition and starts the requested action. The caller then calls nextActionFrame
 * regularly to move frames on by time, and paint to draw the body frame and then every filled
 * layer slot. The static setISpriteImg helpers set the slots and ignore a null sprite or a slot
 * outside 0..31.
 */
package base.draw;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import work.api.ImagePointer;
import work.api.ObjectDatabase;
import work.gameobj.MapObject;
import work.mainzy.MyMidlet;

/**
 * An animated sprite: a body drawn from a strip of frames, played as actions (each a list of
 * frames), with image layers (hair, face, equipment...) drawn over the body frame by frame.
 *
 * Sprite data format. Sprite id S is the raw resource "spr<S>" (res/raw/sprS.txt); a sprite the
 * server sent is read first from s_SendData under "dat<S>" (bytes of the same text). Plain UTF-8
 * text, one entry a line, '#' starts a comment:
 *   image <imgId>        the body's frame strip, image imgId (ImagePointer: res/raw/img<imgId>.png)
 *   frame <w> <h>        size of one frame; frames lie left to right in the strip, numbered from 0
 *   anchor <ax> <ay>     the point of a frame that paint(x, y) puts at (x, y); default w/2 h (feet)
 *   delay <ms>           time a frame stays when nextActionFrame names no time; default 150
 *   action <f> <f> ...   one line per action, action 0 first: the frames it plays in order
 *   key <key> <action>   one entry of s_ActionIndex: getActionIndex(key) gives "<action>"
 * An action number past the last action wraps around. A layer image (setISpriteImg) is a strip
 * with the same frame size; it shows the frame of the same number as the body.
 */
public class ISpriteEx {

	/** Resources the server sent: "png<id>" PNG bytes, "dat<id>" sprite data, "img<id>" images. */
	public static Hashtable s_SendData = new Hashtable();

	/**
	 * Parsed definitions by id string, so all sprites of one id share one Def, key table included;
	 * an id, once cached, is never parsed again.
	 */
	private static final Hashtable s_Defs = new Hashtable();

	public int m_ActionPos;
	/** Image id per layer slot (0 = empty); slot 0 is the head/hair image. */
	public int[] m_pImgFlag = new int[32];
	/** Play time left in ms: 0 = no limit; it counts down in nextActionFrame and at its end (-1) the sprite stops on its frame. */
	public int playTimeS;
	public ObjectDatabase s_ActionIndex;

	private Def m_Def;
	private int m_FramePos;
	private boolean m_Loop = true;
	/**
	 * m_FrameTime is when the current frame started; m_LastCall is the previous nextActionFrame
	 * call and is used only for the playTimeS countdown.
	 */
	private long m_FrameTime;
	private long m_LastCall;
	private int m_Weapon = -1;

	private ISpriteEx(Def def) {
		m_Def = def;
		s_ActionIndex = def.keys;
		m_LastCall = m_FrameTime = System.currentTimeMillis();
	}

	public static ISpriteEx readSpriteEx(int id, int action) {
		return readSpriteEx(Integer.toString(id), action);
	}

	public static ISpriteEx readSpriteEx(String id, int action) {
		Def def = loadDef(id);
		if (def == null) {
			return null;
		}
		ISpriteEx s = new ISpriteEx(def);
		s.setAction(action, 0);
		return s;
	}

	/**
	 * Empties every layer slot and returns null, so a caller can drop the sprite in one statement:
	 * s = clearISpriteEx(s).
	 */
	public static ISpriteEx clearISpriteEx(ISpriteEx s) {
		if (s != null) {
			for (int i = 0; i < s.m_pImgFlag.length; i++) {
				s.m_pImgFlag[i] = 0;
			}
		}
		return null;
	}

	public static void setISpriteImg(ISpriteEx s, int slot, int imgId) {
		if (s == null || slot < 0 || slot >= s.m_pImgFlag.length) {
			return;
		}
		s.m_pImgFlag[slot] = imgId;
	}

	public static void setISpriteImg(ISpriteEx s, int slot, int imgId, boolean customLook, MapObject obj) {
		setISpriteImg(s, slot, imgId);
	}

	public static void setISpriteWeapon(ISpriteEx s, int weapon) {
		if (s != null) {
			s.m_Weapon = weapon;
		}
	}

	public static void mountsSpriteImg(ISpriteEx s, int headImgId, boolean biandun) {
		setISpriteImg(s, 0, headImgId);
	}

	public String getActionIndex(int key) {
		return getActionIndex(s_ActionIndex, key);
	}

	public static String getActionIndex(ObjectDatabase db, int key) {
		return db == null ? null : (String) db.get(key);
	}

	/**
	 * Restarts the frame timing and looping. A frame outside the action's frame list, or an action
	 * with no frames, starts at 0.
	 */
	public void setAction(int action, int frame) {
		m_ActionPos = action;
		int[] frames = actionFrames();
		m_FramePos = frame < 0 || frame >= frames.length ? 0 : frame;
		m_Loop = true;
		m_FrameTime = System.currentTimeMillis();
	}

	/**
	 * Only a changed action restarts from frame 0, so calling this every tick keeps the running
	 * animation. With loop false the sprite stays on the last frame once it gets there.
	 */
	public void setActionCoutiune(int action, boolean loop) {
		if (action != m_ActionPos) {
			setAction(action, 0);
		}
		m_Loop = loop;
	}

	public void setActionEx(int action) {
		if (action != m_ActionPos) {
			setAction(action, 0);
		}
	}

	/**
	 * Moves at most one frame per call, however much time has passed, once ms (or the definition's
	 * delay when ms <= 0) has elapsed since the frame started. Example: delay 150 and a frame
	 * started at 1000; a call at 1200 moves one frame and restarts timing at 1200.
	 */
	public void nextActionFrame(int ms) {
		long now = System.currentTimeMillis();
		// playTimeS counts down by the real time between calls. Example: 500 with calls 200 ms
		// apart reaches -1 on the third call. After that no frame moves until playTimeS is set to
		// 0 or more.
		if (playTimeS > 0) {
			playTimeS -= (int) (now - m_LastCall);
			if (playTimeS <= 0) {
				playTimeS = -1;
			}
		}
		m_LastCall = now;
		if (playTimeS < 0) {
			return;
		}
		int delay = ms > 0 ? ms : m_Def.delay;
		if (now - m_FrameTime < delay) {
			return;
		}
		m_FrameTime = now;
		int[] frames = actionFrames();
		if (m_FramePos + 1 < frames.length) {
			m_FramePos++;
		} else if (m_Loop) {
			m_FramePos = 0;
		}
	}

	public void paint(int x, int y, Graphics g) {
		int[] frames = actionFrames();
		if (frames.length == 0) {
			return;
		}
		// m_ActionPos is public and can change without setAction, so a position past the new
		// action's length falls back to the action's first frame.
		int frame = frames[m_FramePos < frames.length ? m_FramePos : 0];
		drawFrame(g, ImagePointer.getImageStoreEx(m_Def.imgId, null), frame, x, y);
		// Layers draw after the body in slot order, so a higher slot covers a lower one; all of
		// them use the body's frame number.
		for (int i = 0; i < m_pImgFlag.length; i++) {
			if (m_pImgFlag[i] > 0) {
				drawFrame(g, ImagePointer.getImageStoreEx(m_pImgFlag[i], null), frame, x, y);
			}
		}
	}

	/**
	 * Graphics.drawRegion with the region cut to the image, so a region reaching past an edge
	 * draws the part inside instead of failing.
	 */
	public static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform,
			int x, int y, int anchor) {
		if (img == null) {
			return;
		}
		// Each edge is clipped in turn. Example: sx -5, w 20 becomes sx 0, w 15, and on a 100-wide
		// image sx 90, w 20 becomes w 10.
		if (sx < 0) {
			w += sx;
			sx = 0;
		}
		if (sy < 0) {
			h += sy;
			sy = 0;
		}
		if (sx + w > img.getWidth()) {
			w = img.getWidth() - sx;
		}
		if (sy + h > img.getHeight()) {
			h = img.getHeight() - sy;
		}
		if (w <= 0 || h <= 0) {
			return;
		}
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	private void drawFrame(Graphics g, Image img, int frame, int x, int y) {
		if (img == null) {
			return;
		}
		// Frames past the end of the strip wrap by column. Example: a 96-wide strip with w 32 has
		// 3 columns, so frame 4 is cut from x 32. The anchor is subtracted so that (x, y) lands on
		// it.
		int cols = img.getWidth() / m_Def.w;
		if (cols <= 0) {
			return;
		}
		drawRegion(g, img, frame % cols * m_Def.w, 0, m_Def.w, m_Def.h, 0, x - m_Def.ax, y - m_Def.ay,
				Graphics.TOP | Graphics.LEFT);
	}

	private int[] actionFrames() {
		int[][] actions = m_Def.actions;
		if (actions.length == 0) {
			return new int[0];
		}
		// Java's % keeps the sign of the action number, so a negative result is shifted up.
		// Example: with 3 actions, both action 5 and action -1 play action 2.
		int a = m_ActionPos % actions.length;
		return actions[a < 0 ? a + actions.length : a];
	}

	private static final class Def {
		int imgId;
		int w = 1;
		int h = 1;
		int ax = -1;
		int ay = -1;
		int delay = 150;
		int[][] actions;
		ObjectDatabase keys = new ObjectDatabase();
	}

	private static Def loadDef(String id) {
		Def def = (Def) s_Defs.get(id);
		if (def != null) {
			return def;
		}
		// Server-sent data comes before the packaged resource. Whichever one is parsed, the id is
		// then served from s_Defs.
		byte[] data = (byte[]) s_SendData.get("dat" + id);
		if (data == null) {
			try {
				InputStream in = MyMidlet.getFiledatainput("spr" + id + ".txt");
				if (in == null) {
					return null;
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				data = out.toByteArray();
			} catch (Exception e) {
				return null;
			}
		}
		def = parse(data);
		if (def != null) {
			s_Defs.put(id, def);
		}
		return def;
	}

	private static Def parse(byte[] data) {
		Def def = new Def();
		Vector actions = new Vector();
		try {
			String text = new String(data, "UTF-8");
			String[] lines = text.split("\n");
			for (int i = 0; i < lines.length; i++) {
				String line = lines[i];
				int hash = line.indexOf('#');
				if (hash >= 0) {
					line = line.substring(0, hash);
				}
				String[] f = line.trim().split("\\s+");
				// An empty or comment-only line splits into one empty field and is skipped.
				if (f.length == 0 || f[0].length() == 0) {
					continue;
				}
				if (f[0].equals("image")) {
					def.imgId = Integer.parseInt(f[1]);
				} else if (f[0].equals("frame")) {
					def.w = Integer.parseInt(f[1]);
					def.h = Integer.parseInt(f[2]);
				} else if (f[0].equals("anchor")) {
					def.ax = Integer.parseInt(f[1]);
					def.ay = Integer.parseInt(f[2]);
				} else if (f[0].equals("delay")) {
					def.delay = Integer.parseInt(f[1]);
				} else if (f[0].equals("action")) {
					int[] frames = new int[f.length - 1];
					for (int k = 1; k < f.length; k++) {
						frames[k - 1] = Integer.parseInt(f[k]);
					}
					actions.addElement(frames);
				} else if (f[0].equals("key")) {
					// Key values are kept as strings, and getActionIndex returns them that way.
					def.keys.add(Integer.parseInt(f[1]), f[2]);
				}
			}
		} catch (Exception e) {
			// A missing field or a bad number on any line rejects the whole definition.
			return null;
		}
		// drawFrame divides by w, so a frame size of zero or less is refused here.
		if (def.w <= 0 || def.h <= 0) {
			return null;
		}
		if (def.ax < 0) {
			def.ax = def.w / 2;
			def.ay = def.h;
		}
		def.actions = new int[actions.size()][];
		actions.copyInto(def.actions);
		return def;
	}
}
