/*
 * Holds all of this state in static fields that packet handlers fill and windows read, so there is
 * one copy per client. Lookups are linear searches by id over Vectors. The map lists are emptied
 * on a map change, everything else only when clearEntity(true) runs. Removing a player or NPC also
 * clears every other static that may still point at it: the focused map object, curOther, the NPC
 * waiting to be talked to.
 */
package work.gameobj;

import java.util.Hashtable;
import java.util.Vector;

import base.draw.ISpriteEx;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.Utils;
import work.api.ImagePointer;
import work.api.ObjectDatabase;
import work.mainzy.BusinessTwo;
import work.mainzy.PacketProcess;

/**
 * Everything the client knows about the world around the player: the user, the players, NPCs
 * and portals of the map, the user's bag, equipment, pets, skills and shortcuts, the team, the
 * fighters of a battle and the messages waiting to be shown.
 *
 * The bag (itemDB) holds ItemEx objects; an item's place says which part of the bag it lies in
 * (PacketProcess.BAG_TYPE_*_BEGIN/END: normal 0-79, material 80-139, task 140-199, temporary
 * 200-229). The windows read the bag by bag type through get_bag_obj_vec.
 */
public class EntityManager {

	public static User s_pUser = null;
	public static Pet s_pPet = null;
	public static OtherPlayer curOther = null;

	/**
	 * The Walk vectors are second lists that delOtherPlayer and delNpc remove from as well.
	 */
	public static Vector s_OtherPlayerDB = new Vector();
	public static Vector s_OtherPlayerWalk = new Vector();
	public static Vector s_NpcDB = new Vector();
	public static Vector s_OtherNPCWalk = new Vector();
	/** Portals of the map (MapObject of type 1024) and their records (6 values each, 1126). */
	public static Vector m_switchPointDB = new Vector();
	public static Vector switchPointsList = new Vector();
	/** Find-road records of the map (1141, 8 values each) and the mini map points built from them. */
	public static Vector m_mapFindRoadVec = new Vector();
	public static Vector m_npcVecInScreen = new Vector();

	public static Vector itemDB = new Vector();
	public static Vector equipUserDB = new Vector();
	public static Vector m_equipEudemonDB = new Vector();
	public static Vector m_equipHorseDB = new Vector();
	public static Vector m_eudemonVec = new Vector();
	public static Vector m_HorseVec = new Vector();
	public static MyDataType[] m_fightEudemonInfo = null;
	public static Vector m_skillLearnLook = new Vector();
	public static Vector m_eudemonSkillVec = new Vector();
	/** Shortcuts, 4 values each (kind, key, text, id), on the map and in battle. */
	public static Vector m_shortCutDB = new Vector();
	public static Vector m_shortCutDB_battle = new Vector();
	public static Vector m_Bag_Build_Npc = null;
	public static Vector m_Bag_Build_Base = null;
	public static Vector m_Bag_Build_Adorn = null;
	public static Vector m_Bag_Build_Special = null;

	/** Team members, 9 values each (PacketProcess._MSG_TEAMMEMBERS_*, then a free one); the leader. */
	public static Vector s_teamMembers = new Vector();
	public static MyDataType[] teamLeader = null;
	public static Hashtable s_refusedAskerList = new Hashtable();
	public static MyDataType m_invite_data = null;

	/**
	 * Fighters of the current battle by id, in the order they joined, read with the getCount /
	 * throughGet loop.
	 */
	public static ObjectDatabase fighterDB = new ObjectDatabase();
	public static Vector otherBattle = new Vector();
	public static String[] m_battleShowStr = null;

	public static Vector GM_Message = new Vector();
	public static Vector GM_MeColor = new Vector();
	public static Vector HELP_Message = new Vector();
	public static Vector HELPTop_Message = new Vector();

	public static ISpriteEx IcoSprie = null;
	public static ImagePointer IconImg = new ImagePointer(30024);
	public static ISpriteEx LogoSprite = null;

	/**
	 * Values read per skill record from a 1103 packet; the stored record has one more, the
	 * cooldown.
	 */
	public static final int SKILL_RECORD_SIZE = 12;

	/**
	 * Forgets the map's players, NPCs, portals and find-road points (a new map comes); all also
	 * forgets the user and everything of the role (the player left the game).
	 */
	public static void clearEntity(boolean all) {
		s_OtherPlayerDB.removeAllElements();
		s_OtherPlayerWalk.removeAllElements();
		s_NpcDB.removeAllElements();
		s_OtherNPCWalk.removeAllElements();
		m_switchPointDB.removeAllElements();
		switchPointsList.removeAllElements();
		m_mapFindRoadVec.removeAllElements();
		// Replaced rather than emptied, so a holder of the old vector keeps its contents.
		m_npcVecInScreen = new Vector();
		curOther = null;
		// Focus is dropped with the objects so it does not keep pointing at one that is gone.
		MapObject.setFocuseMapObject(null);
		if (!all) {
			return;
		}
		s_pUser = null;
		s_pPet = null;
		itemDB.removeAllElements();
		equipUserDB.removeAllElements();
		m_equipEudemonDB.removeAllElements();
		m_equipHorseDB.removeAllElements();
		m_eudemonVec.removeAllElements();
		m_HorseVec.removeAllElements();
		m_fightEudemonInfo = null;
		m_skillLearnLook.removeAllElements();
		m_eudemonSkillVec.removeAllElements();
		m_shortCutDB.removeAllElements();
		m_shortCutDB_battle.removeAllElements();
		m_Bag_Build_Npc = null;
		m_Bag_Build_Base = null;
		m_Bag_Build_Adorn = null;
		m_Bag_Build_Special = null;
		s_teamMembers.removeAllElements();
		teamLeader = null;
		s_refusedAskerList.clear();
		m_invite_data = null;
		fighterDB.clear();
		otherBattle.removeAllElements();
		GM_Message.removeAllElements();
		GM_MeColor.removeAllElements();
		HELP_Message.removeAllElements();
		HELPTop_Message.removeAllElements();
	}

	public static void clearFightEudInfo() {
		m_fightEudemonInfo = null;
	}

	public static OtherPlayer addOtherPlayer(int id, String name, int hair, short x, short y, int look, byte hairOrnament,
			int weapon) {
		// A known id is updated in place: the name always, the look only when it changed; x, y and
		// the hair ornament are used only for a new player.
		OtherPlayer player = getOtherPlayer(id);
		if (player == null) {
			player = new OtherPlayer(id, name, hair, x, y, look, hairOrnament, weapon);
			s_OtherPlayerDB.addElement(player);
		} else {
			player.m_Name = name == null ? "" : name;
			if (player.m_Look != look) {
				player.setLook(look, hair, weapon);
			}
		}
		return player;
	}

	public static OtherPlayer getOtherPlayer(int id) {
		// Searches from the end; with a duplicate id the last added wins.
		for (int i = s_OtherPlayerDB.size() - 1; i >= 0; i--) {
			OtherPlayer player = (OtherPlayer) s_OtherPlayerDB.elementAt(i);
			if (player.getID() == id) {
				return player;
			}
		}
		return null;
	}

	public static void delOtherPlayer(int id) {
		OtherPlayer player = getOtherPlayer(id);
		if (player == null) {
			return;
		}
		s_OtherPlayerDB.removeElement(player);
		s_OtherPlayerWalk.removeElement(player);
		// The player and its shown pet also go through MapEx.updateMapObj with true, besides
		// leaving the lists.
		MapEx.getInstance().updateMapObj(player, true);
		if (player.m_showPet != null) {
			MapEx.getInstance().updateMapObj(player.m_showPet, true);
		}
		if (MapObject.focusedMapObj == player) {
			MapObject.setFocuseMapObject(null);
		}
		if (curOther == player) {
			curOther = null;
		}
	}

	public static Npc addNPC(int id, int look) {
		Npc npc = getNpc(id);
		if (npc == null) {
			npc = new Npc(look);
			npc.m_ID = id;
			s_NpcDB.addElement(npc);
		} else if (npc.m_Look != look) {
			npc.setLook(look, 0, 0);
		}
		return npc;
	}

	public static Npc getNpc(int id) {
		for (int i = s_NpcDB.size() - 1; i >= 0; i--) {
			Npc npc = (Npc) s_NpcDB.elementAt(i);
			if (npc.getID() == id) {
				return npc;
			}
		}
		return null;
	}

	public static Npc getNpc(int x, byte y) {
		for (int i = s_NpcDB.size() - 1; i >= 0; i--) {
			Npc npc = (Npc) s_NpcDB.elementAt(i);
			if (npc.m_ucmapX == x && npc.m_ucmapY == y) {
				return npc;
			}
		}
		return null;
	}

	public static void delNpc(int id) {
		Npc npc = getNpc(id);
		if (npc == null) {
			return;
		}
		s_NpcDB.removeElement(npc);
		s_OtherNPCWalk.removeElement(npc);
		if (MapObject.focusedMapObj == npc) {
			MapObject.setFocuseMapObject(null);
		}
		// The NPC waiting to be talked to is dropped too, so talk does not start with a removed
		// NPC.
		if (MapEx.SaveWillTalkNpc == npc) {
			MapEx.SaveWillTalkNpc = null;
		}
	}

	public static void updateNpcFlag(int id, byte flag) {
		Npc npc = getNpc(id);
		if (npc != null) {
			npc.s_taskNpcFlag = flag;
		}
	}

	public static void SomeBodyAddEffect(int id, String name, int action) {
		MapObject obj = null;
		// The id is looked up as the user first, then among the other players, then among NPCs; an
		// id found in none adds nothing.
		if (s_pUser != null && s_pUser.getID() == id) {
			obj = s_pUser;
		} else {
			obj = getOtherPlayer(id);
			if (obj == null) {
				obj = getNpc(id);
			}
		}
		if (obj != null) {
			obj.effectMgr.addEffect(name, action);
		}
	}

	public static Pet getPet(int id) {
		return findPet(m_eudemonVec, id);
	}

	public static Pet getHorse(int id) {
		return findPet(m_HorseVec, id);
	}

	public static Pet getEud(int id) {
		// Eudemons first, then mounts; an id in both gives the eudemon.
		Pet pet = findPet(m_eudemonVec, id);
		return pet != null ? pet : findPet(m_HorseVec, id);
	}

	private static Pet findPet(Vector pets, int id) {
		for (int i = 0; i < pets.size(); i++) {
			Pet pet = (Pet) pets.elementAt(i);
			if (pet.getID() == id) {
				return pet;
			}
		}
		return null;
	}

	public static MapObject getShowPet(int petId) {
		// Checks the user's shown pet first, then those of the other players; the eudemon lists
		// are not searched.
		if (s_pUser != null && s_pUser.m_showPet != null && s_pUser.m_showPet.getID() == petId) {
			return s_pUser.m_showPet;
		}
		for (int i = 0; i < s_OtherPlayerDB.size(); i++) {
			Pet pet = ((OtherPlayer) s_OtherPlayerDB.elementAt(i)).m_showPet;
			if (pet != null && pet.getID() == petId) {
				return pet;
			}
		}
		return null;
	}

	public static Pet getShowPet_FromPlayer(int playerId) {
		// The user is matched by id before the map's players.
		OtherPlayer player = s_pUser != null && s_pUser.getID() == playerId ? s_pUser : getOtherPlayer(playerId);
		return player == null ? null : player.m_showPet;
	}

	public static void deleteShowPet(int petId) {
		if (s_pUser != null && s_pUser.m_showPet != null && s_pUser.m_showPet.getID() == petId) {
			// Does not stop after the user, so every player showing a pet with this id loses it.
			hideShowPet(s_pUser);
		}
		for (int i = 0; i < s_OtherPlayerDB.size(); i++) {
			OtherPlayer player = (OtherPlayer) s_OtherPlayerDB.elementAt(i);
			if (player.m_showPet != null && player.m_showPet.getID() == petId) {
				hideShowPet(player);
			}
		}
	}

	public static void deleteShowPet_ByPlayer(int playerId) {
		OtherPlayer player = s_pUser != null && s_pUser.getID() == playerId ? s_pUser : getOtherPlayer(playerId);
		if (player != null && player.m_showPet != null) {
			hideShowPet(player);
		}
	}

	private static void hideShowPet(OtherPlayer player) {
		MapEx.getInstance().updateMapObj(player.m_showPet, true);
		// The map hears of it before the reference is dropped.
		player.m_showPet = null;
	}

	public static void addShowPetForUser() {
		if (s_pUser == null) {
			return;
		}
		// Only a pet whose eudemon type ends in 0 is shown automatically, type 20 but not 21; a
		// shown pet already set stays.
		if (s_pUser.m_showPet == null && s_pPet != null && s_pPet.getEudemonType() % 10 == 0) {
			s_pUser.m_showPet = s_pPet;
		}
		if (s_pUser.m_showPet != null) {
			// Either way the shown pet is passed to followObject_setPosTo with the user.
			s_pUser.m_showPet.followObject_setPosTo(s_pUser);
		}
	}

	public static ItemEx addItem(int id, int typeId, int amount, Vector list) {
		// No duplicate check: a second add of the same id gives two entries, and getItem then
		// finds the first.
		ItemEx item = new ItemEx(id, typeId, amount);
		list.addElement(item);
		return item;
	}

	public static ItemEx getItem(int id, Vector list) {
		// A null list finds nothing.
		for (int i = 0; list != null && i < list.size(); i++) {
			ItemEx item = (ItemEx) list.elementAt(i);
			if (item.ID == id) {
				return item;
			}
		}
		return null;
	}

	public static void delItem(int id) {
		delItem(id, itemDB);
	}

	public static void delItem(int id, Vector list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			if (((ItemEx) list.elementAt(i)).ID == id) {
				// Only the first entry with the id is removed.
				list.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * What a bag tab of type bagType (ItemEx.BAG_TYPE_*) shows: item tabs the items of the bag
	 * (normal: all of them; equipment: the equipment items; task, temporary, material: the items
	 * lying in that part of the bag), and with findDataType 0, 1 or 2 also the equipment worn by
	 * the user, the fighting pet or the mount; players the map's players; pet tabs the eudemons
	 * and mounts (仙将 and 妖兽 by eudemon type, see Pet); skill tabs the user's skills, the
	 * equipment skills, the pet's skills; building tabs the building bags. Null for any other type.
	 */
	public static Vector get_bag_obj_vec(int bagType, int findDataType) {
		// Item tabs fill a new Vector and fall through to the equipment step below; the other tabs
		// return at once, some with a copy, some with the live store, which a caller that changes
		// it changes for everyone.
		Vector v;
		switch (bagType) {
		case ItemEx.BAG_TYPE_NORMAL:
			v = new Vector();
			addAll(v, itemDB);
			break;
		case ItemEx.BAG_TYPE_EQUIP:
			v = new Vector();
			for (int i = 0; i < itemDB.size(); i++) {
				ItemEx item = (ItemEx) itemDB.elementAt(i);
				if (ItemEx.TestType(100, item.itemTypeID)) {
					v.addElement(item);
				}
			}
			break;
		case ItemEx.BAG_TYPE_TASK:
			v = itemsAt(PacketProcess.BAG_TYPE_TASK_BEGIN, PacketProcess.BAG_TYPE_TASK_END);
			break;
		case ItemEx.BAG_TYPE_TEMPBAG:
			v = itemsAt(PacketProcess.BAG_TYPE_TEMPBAG_BEGIN, PacketProcess.BAG_TYPE_TEMPBAG_END);
			break;
		case ItemEx.BAG_TYPE_MATERIAL:
			v = itemsAt(PacketProcess.BAG_TYPE_MATERIAL_BEGIN, PacketProcess.BAG_TYPE_MATERIAL_END);
			break;
		case ItemEx.BAG_TYPE_PLAYER:
			// The live list of the map's players, not a copy.
			return s_OtherPlayerDB;
		case ItemEx.BAG_TYPE_EUD_HORSE:
			v = new Vector();
			addAll(v, m_eudemonVec);
			addAll(v, m_HorseVec);
			return v;
		case ItemEx.BAG_TYPE_EUDEMON:
			return m_eudemonVec;
		case ItemEx.BAG_TYPE_EUD_GOD:
			return eudemonsOfKind(1);
		case ItemEx.BAG_TYPE_EUD_DEVIL:
			return eudemonsOfKind(2);
		case ItemEx.BAG_TYPE_HORSE:
			return m_HorseVec;
		case ItemEx.BAG_TYPE_SKILL_MOVES:
			return m_skillLearnLook;
		case ItemEx.BAG_TYPE_SKILL_STUNT:
			v = new Vector();
			addAll(v, BusinessTwo.m_skillequipmagic);
			return v;
		case ItemEx.BAG_TYPE_SKILL_TALENT:
			v = new Vector();
			addAll(v, m_eudemonSkillVec);
			addAll(v, BusinessTwo.m_skillequipmagic_eudemon);
			return v;
		case ItemEx.BAG_TYPE_BUILD_NPC:
			// A null building bag gives a new empty Vector, so these tabs never return null.
			return m_Bag_Build_Npc != null ? m_Bag_Build_Npc : new Vector();
		case ItemEx.BAG_TYPE_BUILD_Base:
			return m_Bag_Build_Base != null ? m_Bag_Build_Base : new Vector();
		case ItemEx.BAG_TYPE_BUILD_ADORN:
			return m_Bag_Build_Adorn != null ? m_Bag_Build_Adorn : new Vector();
		case ItemEx.BAG_TYPE_BUILD_Special:
			return m_Bag_Build_Special != null ? m_Bag_Build_Special : new Vector();
		default:
			return null;
		}
		// Worn equipment follows the bag items; a findDataType other than 0, 1 and 2 adds none.
		if (findDataType == 0) {
			addAll(v, equipUserDB);
		} else if (findDataType == 1) {
			addAll(v, m_equipEudemonDB);
		} else if (findDataType == 2) {
			addAll(v, m_equipHorseDB);
		}
		return v;
	}

	private static Vector itemsAt(int firstPlace, int lastPlace) {
		Vector v = new Vector();
		for (int i = 0; i < itemDB.size(); i++) {
			ItemEx item = (ItemEx) itemDB.elementAt(i);
			// Both bounds count: with the task range 140 to 199, places 140 and 199 are included,
			// 200 is not.
			if (item.place >= firstPlace && item.place <= lastPlace) {
				v.addElement(item);
			}
		}
		return v;
	}

	private static Vector eudemonsOfKind(int kind) {
		Vector v = new Vector();
		for (int i = 0; i < m_eudemonVec.size(); i++) {
			Pet pet = (Pet) m_eudemonVec.elementAt(i);
			// The tens digit of the eudemon type picks the kind: 13 goes to EUD_GOD (1), 23 and
			// 123 to EUD_DEVIL (2), 3 to neither.
			if (pet.getEudemonType() / 10 % 10 == kind) {
				v.addElement(pet);
			}
		}
		return v;
	}

	private static void addAll(Vector to, Vector from) {
		// A null source adds nothing.
		for (int i = 0; from != null && i < from.size(); i++) {
			to.addElement(from.elementAt(i));
		}
	}

	public static MyDataType[] getShortCutDB(int key, Vector list) {
		for (int i = 0; list != null && i < list.size(); i++) {
			MyDataType[] record = (MyDataType[]) list.elementAt(i);
			// Matches on value 1 of each record, the key; the first match wins.
			if (record[1].getData() == key) {
				return record;
			}
		}
		return null;
	}

	/**
	 * Skill records of a 1103 packet into list: at index start the count n (byte), then n records
	 * of SKILL_RECORD_SIZE values (PacketProcess._MAGICINFO_* 0 to 10, then a flags value, bit 1:
	 * usable only in state 100). Each record gets a cooldown value (0) at index 12. With replace, a
	 * record of a skill type already in the list takes its place (keeping its cooldown).
	 */
	public static void addSkillData(boolean replace, int start, PacketProcess packet, Vector list) {
		int count = packet.getByteParamAt(start);
		for (int i = 0; i < count; i++) {
			// Record i starts at start + 1 + i * 12: with start 5 the count is at 5 and records
			// begin at 6, 18, 30.
			MyDataType[] values = Utils.dtatVector(SKILL_RECORD_SIZE, start + 1 + i * SKILL_RECORD_SIZE, packet);
			MyDataType[] record = new MyDataType[SKILL_RECORD_SIZE + 1];
			System.arraycopy(values, 0, record, 0, SKILL_RECORD_SIZE);
			// Index 12 starts at 0 and is taken over from the old record when one is replaced
			// below.
			record[SKILL_RECORD_SIZE] = new MyInteger(0);
			int type = record[PacketProcess._MAGICINFO_TYPE_INT].getData();
			boolean placed = false;
			if (replace) {
				for (int j = 0; j < list.size(); j++) {
					MyDataType[] old = (MyDataType[]) list.elementAt(j);
					// Only the first record of the same type is replaced; without replace, a
					// repeated type is appended again.
					if (old[PacketProcess._MAGICINFO_TYPE_INT].getData() == type) {
						record[SKILL_RECORD_SIZE] = old[SKILL_RECORD_SIZE];
						list.setElementAt(record, j);
						placed = true;
						break;
					}
				}
			}
			if (!placed) {
				list.addElement(record);
			}
		}
	}
}
