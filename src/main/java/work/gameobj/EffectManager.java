/*
 * Keeps a list of effect sprites, each paired with the name and action it was read by, and paints
 * them over their owner once per frame; draw() is also where finished effects leave the list.
 */
package work.gameobj;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import base.draw.ISpriteEx;

/**
 * The effects a map object or a fighter carries (Npc.effectMgr, BattlePlayer.m_EffectPlayer):
 * sprites drawn at the object's feet, each until its play time runs out or it is taken off.
 *
 * An effect is named by its sprite id and the action it plays. A new effect plays for
 * DEFAULT_PLAY_TIME ms; a caller may set another time in the returned sprite's playTimeS
 * (0: until it is taken off).
 */
public class EffectManager {

	public static final int DEFAULT_PLAY_TIME = 1200;

	public Vector m_vecEffect = new Vector();

	/**
	 * One entry; getEffect and delEffect match on both name and action.
	 */
	static class Effect {
		String name;
		int action;
		ISpriteEx sprite;

		Effect(String name, int action, ISpriteEx sprite) {
			this.name = name;
			this.action = action;
			this.sprite = sprite;
		}
	}

	public ISpriteEx addEffect(String name, int action) {
		ISpriteEx sprite = ISpriteEx.readSpriteEx(name, action);
		// A sprite that cannot be read adds nothing and returns null.
		if (sprite == null) {
			return null;
		}
		sprite.playTimeS = DEFAULT_PLAY_TIME;
		m_vecEffect.addElement(new Effect(name, action, sprite));
		return sprite;
	}

	public ISpriteEx getEffect(String name, int action) {
		for (int i = 0; i < m_vecEffect.size(); i++) {
			Effect e = (Effect) m_vecEffect.elementAt(i);
			if (e.action == action && e.name.equals(name)) {
				return e.sprite;
			}
		}
		return null;
	}

	public void delEffect(String name, int action) {
		// Walks backwards so removals do not shift entries not yet checked; every matching entry
		// goes, not only the first.
		for (int i = m_vecEffect.size() - 1; i >= 0; i--) {
			Effect e = (Effect) m_vecEffect.elementAt(i);
			if (e.action == action && e.name.equals(name)) {
				m_vecEffect.removeElementAt(i);
			}
		}
	}

	public void draw(Graphics g, int x, int y) {
		for (int i = 0; i < m_vecEffect.size(); i++) {
			Effect e = (Effect) m_vecEffect.elementAt(i);
			e.sprite.paint(x, y, g);
			e.sprite.nextActionFrame(0);
			// An effect leaves once its playTimeS is below 0 after a frame; i-- revisits the slot
			// that the next entry moved into.
			if (e.sprite.playTimeS < 0) {
				m_vecEffect.removeElementAt(i);
				i--;
			}
		}
	}
}
