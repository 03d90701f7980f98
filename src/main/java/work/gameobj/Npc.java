/*
 * Turns an NPC's m_InfoData record into its map cell and sprite through updatePosition and
 * updateLook. Walking uses the shared EntityManager.s_OtherNPCWalk list at NPC_SPEED unless
 * m_moveSpeed is set. Map effects are looked up by splitting an effect id into a sprite key and an
 * action. drawLabels stacks the crop line and then the task mark above the labels the base class
 * draws.
 */
package work.gameobj;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import base.draw.ISpriteEx;
import base.utils.Utils;
import work.api.Const;
import work.mainzy.PacketProcess;

/**
 * An NPC (object type 8): the people to talk to, the monsters that wander the map (types 200 and
 * 201), crops, buildings and the invisible carriers of map effects. m_InfoData holds its 2030
 * record, read by the PacketProcess._NPCINFO_* indexes: cell at 1 and 2, look 3, NPC type 4,
 * name 6, wandering range 7 (types 200 and 201 walk within that many cells of their cell).
 *
 * Over the head: the task mark of s_taskNpcFlag (1 "!" white, 2 "?" blue, 3 and 4 "?" yellow, the
 * colours of the find-road list), the crop text and its time left, the name.
 */
public class Npc extends MapObject {

	public static int EffectNpcID = 0;

	/**
	 * The speed used when m_moveSpeed is zero or negative.
	 */
	public static final int NPC_SPEED = 2;

	public int LuaID;
	public int m_NPCRandID;
	/** Task flag: 0 none, 1 a task to take, 2 a task under way, 3 and 4 a task to hand in. */
	public byte s_taskNpcFlag;
	public String cropMsg;
	public long CropEndTime;

	public Npc(int look) {
		m_ObjType = 8;
		nameColor = Const.colorValArray[6];
		setLook(look, 0, 0);
	}

	public int getNpcType() {
		return getShortParamAt(PacketProcess._NPCINFO_TYPE_SHORT);
	}

	/**
	 * Returns true only for NPC types 1, 2, 3, 9, 10, 38, 200 and 201.
	 */
	public static boolean isCanFocuse(int npcType) {
		switch (npcType) {
		case 1:
		case 2:
		case 3:
		case 9:
		case 10:
		case 38:
		case 200:
		case 201:
			return true;
		default:
			return false;
		}
	}

	public void updatePosition() {
		setMapPosition(getShortParamAt(PacketProcess._NPCINFO_CELLX_SHORT), getShortParamAt(PacketProcess._NPCINFO_CELLY_SHORT));
	}

	public void updateLook() {
		int look = getIntParamAt(PacketProcess._NPCINFO_LOOK_INT);
		// Reloads the sprite only when the look changed or no body sprite exists yet. The action
		// is reset either way.
		if (look != m_Look || pBody == null) {
			setLook(look, 0, 0);
		}
		normalaction();
	}

	/**
	 * Mirror state of a 2030 record (ones digit of its last value): 1 to 4 face right, down, left,
	 * up.
	 */
	public void mirrorState(int state) {
		// For example, a state of 5 wraps to 1, and 4 stays 4. A state of 0 gives 0, because
		// Java's -1 % 4 is -1.
		setDirect((state - 1) % 4 + 1);
	}

	protected Vector getWalkList() {
		return EntityManager.s_OtherNPCWalk;
	}

	protected int getMoveSpeed() {
		return m_moveSpeed > 0 ? m_moveSpeed : NPC_SPEED;
	}

	/**
	 * The sprite of map effect effectId (sprite effectId / 1000 * 10000, action effectId % 1000),
	 * null when the NPC does not carry it.
	 */
	public ISpriteEx getEffect(int effectId) {
		// For example, effect id 12003 gives sprite key "120000" and action 3.
		return effectMgr.getEffect("" + effectId / 1000 * 10000, effectId % 1000);
	}

	public void deleEffect(int effectId) {
		effectMgr.delEffect("" + effectId / 1000 * 10000, effectId % 1000);
	}

	protected int drawLabels(Graphics g, int x, int y) {
		// The base class returns the top y of its labels. Each extra line here goes one font
		// height above that.
		int top = super.drawLabels(g, x, y);
		if (cropMsg != null && cropMsg.length() > 0) {
			String text = cropMsg;
			long left = CropEndTime - System.currentTimeMillis();
			// A CropEndTime of 0 means no timer. Once the time has passed, only the text is shown.
			// The time left is passed to getTimeString in seconds.
			if (CropEndTime != 0 && left > 0) {
				text = text + " " + Utils.getTimeString(left / 1000);
			}
			top -= Const.m_fontHeight;
			drawLabel(g, text, x, top, Const.colorValArray[3], 0);
		}
		String mark = null;
		int color = 0;
		switch (s_taskNpcFlag) {
		case 1:
			mark = "!";
			color = Const.colorValArray[0];
			break;
		case 2:
			mark = "?";
			color = Const.colorValArray[4];
			break;
		case 3:
		case 4:
			mark = "?";
			color = Const.colorValArray[6];
			break;
		}
		// The mark goes above the crop line, or directly above the base labels when there is no
		// crop text.
		if (mark != null) {
			top -= Const.m_fontHeight;
			drawLabel(g, mark, x, top, color, 0);
		}
		return top;
	}
}
