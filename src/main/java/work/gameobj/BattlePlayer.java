/*
 * Keeps one fighter's battle state and turns it into motion: setMode picks a body animation
 * through updateAction and restarts the mode clock, update() advances offsets and timers each
 * frame and hands control back to BattleScreen through battleHurtObjEffect, actionNotify and
 * checkBattlePlayerAction, and draw() renders the fighter shifted by its current offset. Attribute
 * getters read the shared m_InfoData packet, while bars, states and hurt numbers live in fields of
 * their own that BattleScreen fills.
 */
package work.gameobj;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.Utils;
import work.api.Const;
import work.mainzy.Engine;
import work.mainzy.MyGameCanvas;
import work.wnds.BattleScreen;

/**
 * A fighter of the battle screen (1048): the user (object type 1), a pet (2) or a monster (4).
 * m_InfoData holds the 1048 packet whole, read by the BattleScreen.ATTR_PLAYER_* indexes: owner
 * 0, look 1, effect 2, weapon type 3, life 4, level 5, side 7, PK 9, name 10, anger 11, object
 * type 12, place 13, id 14, mana 15, top life 16, top mana 17, monster stars 18.
 *
 * The fighter plays the moves BattleScreen gives it with setMode / setActionValue, one mode at a
 * time, each frame in update():
 * <pre>
 *   1  run to the hit point (setHitPoint), then 12        8  run there, then 6
 *   12 strike, 6 cast, 27 act in place: half way through the attack lands
 *      (BattleScreen.battleHurtObjEffect), then back home (2) if it ran
 *   2  run back home, then stand
 *   4, 9 being hit, 11 dodging: then stand, or lie dead
 *   26 flee off the screen from m_OffX                    3 dead      13 stand
 * </pre>
 * When an attack, a run back or a flight ends, the fighter reports to BattleScreen
 * (checkBattlePlayerAction) the ends 1, 3 and 2 in that order until one is awaited; at the end of
 * being hit it reports 2, then 4. A standing fighter given an action without moves
 * (setObjActionTime) reports 1, 3 and 2 when that action's time is over.
 */
public class BattlePlayer extends OtherPlayer {

	public static final byte MODE_RUN = 1;
	public static final byte MODE_BACK = 2;
	public static final byte MODE_DEAD = 3;
	public static final byte MODE_HURT = 4;
	public static final byte MODE_CAST = 6;
	public static final byte MODE_RUN_CAST = 8;
	public static final byte MODE_HURT_SKILL = 9;
	public static final byte MODE_DODGE = 11;
	public static final byte MODE_ATTACK = 12;
	public static final byte MODE_STAND = 13;
	public static final byte MODE_FLEE = 26;
	public static final byte MODE_ACT = 27;

	public static final int EFFECT_STATE_ON = 34;
	public static final int EFFECT_STATE_OFF = 35;

	/**
	 * Body animation numbers passed to updateAction; setMode maps every mode onto one of them.
	 */
	private static final int ACT_STAND = 0;
	private static final int ACT_RUN = 1;
	private static final int ACT_ATTACK = 2;
	private static final int ACT_HURT = 4;
	private static final int ACT_DEAD = 5;

	/**
	 * Times in ms and the run step in pixels per update: an attack lasts 600 ms with its hit at
	 * 300, being hit lasts 500, a hurt number shows for 1000.
	 */
	private static final int ATTACK_TIME = 600;
	private static final int HURT_TIME = 500;
	private static final int RUN_SPEED = 40;
	private static final int HURT_SHOW_TIME = 1000;

	/**
	 * Start time of an action without moves, set by setObjActionTime; 0 means none, and setMode to
	 * anything but stand clears it.
	 */
	public long TimeAction;
	/** Animation of the current attack: weapon type * 1000 + the attack's own value. */
	public int m_ActionValue;
	public boolean m_Dictate;
	public EffectManager m_EffectPlayer = new EffectManager();
	public int m_EquipType;
	/**
	 * Base x used only by the flight check: the fighter counts as gone once m_OffX + m_MoveX is
	 * more than 40 px off either screen edge.
	 */
	public short m_OffX;
	public boolean m_Status_Dead;

	private BattleScreen m_Notifier;
	private int m_BattleMode = MODE_STAND;
	/** The order being given (BattleScreen: 6 catch, 8 item, 16 attack, 17 skill, -1 none). */
	private int m_ActionMode = -1;
	/**
	 * When the current mode began; update() measures every timed mode from here.
	 */
	private long m_ModeTime;
	/**
	 * Set once the attack's hit has been reported, so battleHurtObjEffect runs once per strike.
	 */
	private boolean m_HitDone;
	/**
	 * m_HitX/Y is the hit point's offset from the home place, the target of a run; m_MoveX/Y below
	 * is the current offset, added to the drawn place, 0, 0 meaning at home.
	 */
	private int m_HitX;
	private int m_HitY;
	private int m_MoveX;
	private int m_MoveY;
	private boolean m_Selected;
	private boolean m_StateAction;
	private boolean m_Fled;
	/**
	 * State id (Integer) to its name; getStateStr joins the non-empty names.
	 */
	private Hashtable m_States = new Hashtable();
	/**
	 * Parallel vectors: {value, critical flag} and the time each was added; drawHurtValues drops
	 * both entries together.
	 */
	private Vector m_HurtValues = new Vector();
	private Vector m_HurtTimes = new Vector();
	/**
	 * Pairs of max and now: life at 0 and 1, mana at 2 and 3, anger at 4 and 5.
	 */
	private int[] m_Bars = new int[6];

	public BattlePlayer(int x, int y, byte dir, int look, int hair, int objType, int weaponType, int id, String name) {
		super(x, y, dir, look, hair, weaponType);
		m_ObjType = objType;
		m_ID = id;
		m_Name = name == null ? "" : name;
		m_EquipType = weaponType;
		updateAction(ACT_STAND);
	}

	public int getLevel() {
		return getIntParamAt(BattleScreen.ATTR_PLAYER_LEVEL_BYTE);
	}

	public int getPkValue() {
		return getShortParamAt(BattleScreen.ATTR_PLAYER_PKDATA_SHORT);
	}

	public int getLife() {
		return getIntParamAt(BattleScreen.ATTR_PLAYER_LIFE_INT);
	}

	public int getMaxLife() {
		return getIntParamAt(BattleScreen.ATTR_PLAYER_MAX_LIFE_INT);
	}

	public int getTeam() {
		return getShortParamAt(BattleScreen.ATTR_PLAYER_TEAMCAMPTYPE_SHORT);
	}

	public short getPosition() {
		return getShortParamAt(BattleScreen.ATTR_PLAYER_POSITION_SHORT);
	}

	public short getObjType() {
		return (short) m_ObjType;
	}

	public void setmInfoDataParamAt(byte index, int value) {
		// Pads m_InfoData with zero values until index exists: size 10 and index 12 adds entries
		// 10, 11 and 12 before setting 12.
		while (m_InfoData.size() <= index) {
			m_InfoData.addElement(new MyInteger(0));
		}
		((MyDataType) m_InfoData.elementAt(index)).setType(value);
	}

	/**
	 * Bar values: kind 1 life, 16 mana, 0x100 anger.
	 */
	public void setPlayerExp(int max, int now, int kind) {
		// Any other kind leaves the bars unchanged; kind 16 with max 80, now 30 stores 80 at 2 and
		// 30 at 3.
		int i = kind == 1 ? 0 : kind == 16 ? 2 : kind == 0x100 ? 4 : -1;
		if (i >= 0) {
			m_Bars[i] = max;
			m_Bars[i + 1] = now;
		}
	}

	public int getActionMode() {
		return m_ActionMode;
	}

	public void setActionMode(byte mode) {
		m_ActionMode = mode;
	}

	public void setSelState(boolean selected) {
		m_Selected = selected;
	}

	public void setStateAction(boolean given) {
		m_StateAction = given;
	}

	public void setNotifier(BattleScreen screen) {
		m_Notifier = screen;
	}

	public void setObjActionTime() {
		TimeAction = System.currentTimeMillis();
	}

	public boolean getState(int stateId) {
		return m_States.containsKey(new Integer(stateId));
	}

	public String getStateStr() {
		StringBuffer sb = new StringBuffer();
		for (Enumeration e = m_States.elements(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Empty names are skipped; the order follows the Hashtable, not the order in which
			// states were put on.
			if (name.length() > 0) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(name);
			}
		}
		return sb.toString();
	}

	/**
	 * What an effect leaves on the fighter: effect type 34 puts state stateId on (named text), 35
	 * takes it off; any other effect with a text says it over the fighter.
	 */
	public void addOnEndState(int effectType, int stateId, int value, String text, int hurtType, int effectId) {
		if (effectType == EFFECT_STATE_ON) {
			m_States.put(new Integer(stateId), text == null ? "" : text);
		} else if (effectType == EFFECT_STATE_OFF) {
			m_States.remove(new Integer(stateId));
		} else if (text != null && text.length() > 0) {
			m_AIdialog_text = MapObject.setObjAIdialog(this, "*0" + text, (MyGameCanvas.cw >> 1) - 10);
		}
	}

	public void setHurtValue(int value, boolean critical) {
		m_HurtValues.addElement(new int[] { value, critical ? 1 : 0 });
		m_HurtTimes.addElement(new Long(System.currentTimeMillis()));
	}

	public void checkPetAndDead(boolean dead) {
		// A false argument never clears an earlier death.
		if (dead) {
			m_Status_Dead = true;
		}
		// Only the user's own pet, object type 2 whose owner attribute equals the user's id,
		// passes its dead flag on to Pet.setUserPetMode.
		if (m_ObjType == 2 && EntityManager.s_pUser != null && getIntParamAt(BattleScreen.ATTR_PLAYER_IDPLAYER_INT) == EntityManager.s_pUser.getID()) {
			Pet.setUserPetMode(2, m_Status_Dead);
		}
	}

	public int getMode() {
		return m_BattleMode;
	}

	public void setMode(byte mode) {
		// Any move cancels a pending action without moves, so the stand branch of update() never
		// reports it afterwards.
		if (mode != MODE_STAND) {
			TimeAction = 0;
		}
		m_BattleMode = mode;
		m_ModeTime = System.currentTimeMillis();
		m_HitDone = false;
		int action;
		switch (mode) {
		case MODE_RUN:
		case MODE_BACK:
		case MODE_RUN_CAST:
		case MODE_FLEE:
			action = ACT_RUN;
			break;
		case MODE_ATTACK:
		case MODE_CAST:
		case MODE_ACT:
			action = ACT_ATTACK;
			break;
		case MODE_HURT:
		case MODE_HURT_SKILL:
		case MODE_DODGE:
			action = ACT_HURT;
			break;
		case MODE_DEAD:
			action = ACT_DEAD;
			break;
		default:
			action = ACT_STAND;
			break;
		}
		updateAction(action);
	}

	public void setActionValue(byte mode) {
		setMode(mode);
	}

	public void setHitPoint(int x1, int y1, int x2, int y2, boolean fromAfar) {
		// From afar the hit point becomes home (0, 0) and the offsets are left as they are; four
		// zero coordinates also reset the offsets, putting the fighter back home.
		if (fromAfar) {
			m_HitX = 0;
			m_HitY = 0;
		} else if (x1 == 0 && y1 == 0 && x2 == 0 && y2 == 0) {
			m_HitX = 0;
			m_HitY = 0;
			m_MoveX = 0;
			m_MoveY = 0;
		} else {
			// Example: from (100, 80) to (40, 60) the hit point lies at offset (-60, -20).
			m_HitX = x2 - x1;
			m_HitY = y2 - y1;
		}
	}

	public boolean isReachEnd(int x1, int y1, int x2, int y2) {
		// True when the current offset equals the vector from the first point to the second, that
		// is, the fighter stands at the second point.
		return m_MoveX == x2 - x1 && m_MoveY == y2 - y1;
	}

	public void update() {
		long time = System.currentTimeMillis() - m_ModeTime;
		switch (m_BattleMode) {
		case MODE_RUN:
		case MODE_RUN_CAST:
			m_MoveX = approach(m_MoveX, m_HitX, RUN_SPEED);
			m_MoveY = approach(m_MoveY, m_HitY, RUN_SPEED);
			if (m_MoveX == m_HitX && m_MoveY == m_HitY) {
				// A run started in mode 8 ends in a cast, any other run in a strike; setMode
				// restarts the clock for it.
				setMode(m_BattleMode == MODE_RUN_CAST ? MODE_CAST : MODE_ATTACK);
			}
			break;
		case MODE_ATTACK:
		case MODE_CAST:
		case MODE_ACT:
			if (!m_HitDone && time >= ATTACK_TIME / 2) {
				m_HitDone = true;
				if (m_Notifier != null) {
					m_Notifier.battleHurtObjEffect(this);
				}
			}
			if (time >= ATTACK_TIME) {
				// A fighter that ran out goes back home first; one that acted in place ends at
				// once.
				if (m_MoveX != 0 || m_MoveY != 0) {
					setMode(MODE_BACK);
				} else {
					endAct();
				}
			}
			break;
		case MODE_BACK:
			m_MoveX = approach(m_MoveX, 0, RUN_SPEED);
			m_MoveY = approach(m_MoveY, 0, RUN_SPEED);
			if (m_MoveX == 0 && m_MoveY == 0) {
				endAct();
			}
			break;
		case MODE_HURT:
		case MODE_HURT_SKILL:
		case MODE_DODGE:
			if (time >= HURT_TIME) {
				// The mode changes before the notices, so BattleScreen already sees stand or dead.
				setMode(m_Status_Dead ? MODE_DEAD : MODE_STAND);
				if (m_Notifier != null) {
					m_Notifier.actionNotify(this);
				}
				// With c 0 only end 2 and then end 4 are asked for.
				report(2, 4, 0);
			}
			break;
		case MODE_FLEE:
			// The own side flees towards larger x, the other side towards smaller x, 40 px per
			// update.
			m_MoveX += getTeam() == BattleScreen.m_Teamcam ? RUN_SPEED : -RUN_SPEED;
			int x = m_OffX + m_MoveX;
			// m_Fled makes the end be reported once, though the offset keeps growing each update.
			if (!m_Fled && (x < -40 || x > MyGameCanvas.cw + 40)) {
				m_Fled = true;
				endAct();
			}
			break;
		case MODE_STAND:
			// an action without moves (a capture, or none) ends when its time is over
			if (TimeAction != 0 && !Engine.getInstance().placeMillis(this, ATTACK_TIME, false)) {
				TimeAction = 0;
				report(1, 3, 2);
			}
			break;
		default:
			break;
		}
	}

	private void endAct() {
		// A fled fighter stays in mode 26, which draw() turns into nothing.
		if (!m_Fled) {
			setMode(m_Status_Dead ? MODE_DEAD : MODE_STAND);
		}
		report(1, 3, 2);
	}

	private void report(int a, int b, int c) {
		if (m_Notifier == null) {
			return;
		}
		// Example: end 1 answered 0, end 3 answered non-zero: asking stops there and end 2 is
		// never checked.
		if (m_Notifier.checkBattlePlayerAction(m_ID, a) == 0 && m_Notifier.checkBattlePlayerAction(m_ID, b) == 0 && c != 0) {
			m_Notifier.checkBattlePlayerAction(m_ID, c);
		}
	}

	public void addEffect(String name, int action, EffectManager holder) {
		if (holder == null) {
			holder = m_EffectPlayer;
		}
		holder.addEffect(name, action);
	}

	/**
	 * Draws the fighter at its place (x, y) (flip: the own side, facing left): selection mark,
	 * body, effects, life bar and name (BattleScreen.ShowBloodType / ShowNameType: 0 all, 1 own
	 * side, 2 the other side, 3 none), the order mark, the values rising and its text.
	 */
	public void draw(Graphics g, int x, int y, boolean flip) {
		if (m_Fled) {
			return;
		}
		// Everything below is drawn at the place shifted by the current offset.
		x += m_MoveX;
		y += m_MoveY;
		if (m_Selected && BattleScreen.m_FouceSprit != null) {
			BattleScreen.m_FouceSprit.paint(x, y, g);
		}
		if (pBody != null) {
			pBody.paint(x, y, g);
			pBody.nextActionFrame(0);
		}
		m_EffectPlayer.draw(g, x, y);
		effectMgr.draw(g, x, y);
		boolean own = getTeam() == BattleScreen.m_Teamcam;
		// top climbs above the body as parts are drawn: 5 px for the bars, one font height for the
		// name, and the dialog text goes above whatever was drawn.
		int top = y - BODY_HEIGHT;
		if (isShownFor(BattleScreen.ShowBloodType, own)) {
			top -= 5;
			drawBar(g, x - 15, top, 30, m_Bars[1], m_Bars[0], Const.colorValArray[own ? 3 : 2]);
			// Monsters (type 4) get no mana bar.
			if (m_ObjType != 4) {
				drawBar(g, x - 15, top + 3, 30, m_Bars[3], m_Bars[2], Const.colorValArray[4]);
			}
		}
		if (isShownFor(BattleScreen.ShowNameType, own)) {
			top -= Const.m_fontHeight;
			drawLabel(g, m_Name, x, top, m_Status_Dead ? Const.colorValArray[1] : Const.colorValArray[own ? 0 : 6], 0);
		}
		// A small square marks a fighter whose order has been given.
		if (m_StateAction) {
			g.setColor(Const.colorValArray[3]);
			g.fillRect(x + 14, y - BODY_HEIGHT, 4, 4);
		}
		drawHurtValues(g, x, y - BODY_HEIGHT / 2);
		drawAIdialog(g, x, top);
	}

	private static boolean isShownFor(int setting, boolean own) {
		// Example: setting 1 shows only the own side, and 3 matches no case, so nothing is shown.
		return setting == 0 || (setting == 1 && own) || (setting == 2 && !own);
	}

	private static void drawBar(Graphics g, int x, int y, int w, int now, int max, int color) {
		g.setColor(0);
		g.fillRect(x, y, w, 2);
		if (max > 0 && now > 0) {
			g.setColor(color);
			// Fill width is now * w / max with now capped at max: now 150, max 200, w 30 gives 22
			// px, and max 0 leaves only the black background.
			g.fillRect(x, y, (now > max ? max : now) * w / max, 2);
		}
	}

	private void drawHurtValues(Graphics g, int x, int y) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < m_HurtValues.size(); i++) {
			long age = now - ((Long) m_HurtTimes.elementAt(i)).longValue();
			// Numbers older than 1000 ms are dropped; i-- keeps the loop on the element that moved
			// into this slot.
			if (age > HURT_SHOW_TIME) {
				m_HurtValues.removeElementAt(i);
				m_HurtTimes.removeElementAt(i);
				i--;
				continue;
			}
			int[] v = (int[]) m_HurtValues.elementAt(i);
			// Positive values read as +N in one colour; others keep their sign, with the critical
			// flag picking the colour.
			String text = v[0] > 0 ? "+" + v[0] : Integer.toString(v[0]);
			int color = v[0] > 0 ? Const.colorValArray[3] : Const.colorValArray[v[1] != 0 ? 6 : 2];
			// The number rises 20 px over its life: at 500 ms it is 10 px above y.
			drawLabel(g, text, x, y - (int) (age * 20 / HURT_SHOW_TIME), color, 0);
		}
	}

	public static void DigitDraw(Graphics g, int x, int y, int w, int h, int value, int style) {
		if (style == 0) {
			Utils.drawSEMITransBK(g, x - w / 2, y, w, h, w, 0x000000);
		}
		// Style 0 first draws a background w wide centred on x. The digit count shifts x by 5 *
		// digits / 2 - 5, so 42 is drawn at x, 7 at x - 3 and 123 at x + 2; a negative value is
		// drawn as 0.
		int digits = value >= 100 ? 3 : value >= 10 ? 2 : 1;
		Utils.drawImg(g, x - 5 + 5 * digits / 2, y + (h + Utils.imgnumber.getImageHeight()) / 2, value < 0 ? 0 : value);
	}
}
