/*
 * Finds a skill's icon by searching four skill lists in a fixed order. The first record with a
 * matching type id supplies its photo id to ItemEx.getItemTypeImageIndex. When no list holds the
 * skill, the skill type itself is used as the image id.
 */
package work.gameobj;

import java.util.Vector;

import base.utils.MyDataType;
import work.api.ImagePointer;
import work.mainzy.BusinessTwo;
import work.mainzy.PacketProcess;

/**
 * Skills. A skill record (EntityManager.addSkillData) holds the PacketProcess._MAGICINFO_*
 * values: name, type id, level, top level, photo, cost kind, cost, sort, target, activation,
 * aura; then a flags value and the cooldown left.
 */
public class Skill {

	public static ImagePointer getSkillTypeImageIndex(int skillType) {
		// Order matters when a type appears in several lists: learned skills first, then eudemon
		// skills, then the two equipped lists.
		Vector[] lists = { EntityManager.m_skillLearnLook, EntityManager.m_eudemonSkillVec,
				BusinessTwo.m_skillequipmagic, BusinessTwo.m_skillequipmagic_eudemon };
		for (int l = 0; l < lists.length; l++) {
			Vector list = lists[l];
			// A list that is null is skipped.
			for (int i = 0; list != null && i < list.size(); i++) {
				MyDataType[] skill = (MyDataType[]) list.elementAt(i);
				if (skill[PacketProcess._MAGICINFO_TYPE_INT].getData() == skillType) {
					return ItemEx.getItemTypeImageIndex(skill[PacketProcess._MAGICINFO_PHOTO_SHORT].getData());
				}
			}
		}
		return ItemEx.getItemTypeImageIndex(skillType);
	}
}
