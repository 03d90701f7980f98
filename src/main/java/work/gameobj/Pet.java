/*
 * Reads a pet's stats from its m_InfoData values and caches its name on first use. When
 * followObject_moveTo is called, it jumps the pet behind its owner once the pet has fallen more
 * than 4 cells away. Otherwise it sets a walk target to the cell behind the owner, unless the pet
 * is already stepping or pathing there. draw advances that walk before drawing, so a shown pet
 * moves only while it is drawn. The static helpers give the type name and photo used by the pet
 * lists.
 */
package work.gameobj;

import javax.microedition.lcdui.Graphics;

import base.math.Node;

import work.api.Const;
import work.api.ImagePointer;
import work.mainzy.PacketProcess;

/**
 * One of the player's eudemons or mounts (1127), or the pet another player shows (object type
 * 2). m_InfoData holds the 1127 values from the second one on, read by the
 * PacketProcess._EUDEMONINFO_* indexes. The eudemon type tells the kind: ones digit not 0 a
 * mount, else a eudemon, whose tens digit 1 makes it a 仙将 and 2 a 妖兽.
 *
 * A shown pet walks one cell behind its owner (followObject_moveTo). Mode bits: 1 the pet does
 * not follow and is not drawn (a team member's), 2 the pet is dead.
 */
public class Pet extends MapObject {

	public int m_OwnerID;

	public Pet(int id, int ownerId, int look, int effect) {
		m_ObjType = 2;
		m_ID = id;
		m_OwnerID = ownerId;
		nameColor = Const.colorValArray[8];
		setLook(look, 0, 0);
	}

	public String getName() {
		// The name is read from the record only while m_Name is empty, so an empty name is read
		// again on every call.
		if (m_Name == null || m_Name.length() == 0) {
			String name = getStringParamAt(PacketProcess._EUDEMONINFO_NAME_STRING);
			m_Name = name == null ? "" : name;
		}
		return m_Name;
	}

	public int getLevel() {
		return getShortParamAt(PacketProcess._EUDEMONINFO_LEVEL_SHORT);
	}

	/** 1 fighting (or ridden), 0 resting, 2 cannot fight. */
	public byte getFightFlag() {
		return getByteParamAt(PacketProcess._EUDEMONINFO_FIGHTER_FLAG_BYTE);
	}

	public short getEudemonType() {
		return getShortParamAt(PacketProcess._EUDEMONINFO_EudemonType);
	}

	public int getEudemonPactType() {
		return getIntParamAt(PacketProcess._EUDEMONINFO_PactType);
	}

	public int getEudemon_EVO_type() {
		return getShortParamAt(PacketProcess._EUDEMONINFO_EVO_TYPE_SHORT);
	}

	public static String getEudTypeName(short type) {
		// For example, type 13 is a mount, 110 gives "仙将", 220 gives "妖兽", and 300 falls through
		// to button_str[49].
		if (type % 10 != 0) {
			return Const.button_str[111];
		} else if (type / 10 % 10 == 1) {
			return "仙将";
		} else if (type / 10 % 10 == 2) {
			return "妖兽";
		}
		return Const.button_str[49];
	}

	public static ImagePointer getEudPhotoImg(Pet pet, int frame) {
		if (pet == null) {
			return null;
		}
		ImagePointer img = ItemEx.getItemTypeImageIndex(pet.getIntParamAt(PacketProcess._EUDEMONINFO_INT_PHOTO));
		// A frame of 0 leaves the image at its own index.
		if (img != null && frame != 0) {
			img.setIndex(frame);
		}
		return img;
	}

	public static void setUserPetMode(int mode, boolean on) {
		// Does nothing when the user has no pet.
		if (EntityManager.s_pPet != null) {
			EntityManager.s_pPet.setMode(mode, on);
		}
	}

	public void followObject_setPosTo(OtherPlayer owner) {
		// One cell behind the owner along the owner's facing, turned the same way as the owner.
		setMapPosition(behindX(owner.m_ucmapX, owner.direct, 1), behindY(owner.m_ucmapY, owner.direct, 1));
		setDirect(owner.direct);
	}

	public void followObject_moveTo(OtherPlayer owner) {
		int x = behindX(owner.m_ucmapX, owner.direct, 1);
		int y = behindY(owner.m_ucmapY, owner.direct, 1);
		// For example, an owner 6 cells away on x makes the pet jump instead of walking.
		if (Math.abs(x - m_ucmapX) > 4 || Math.abs(y - m_ucmapY) > 4) {
			followObject_setPosTo(owner);
			return;
		}
		// While mid-step the pet compares the cell it is stepping to, otherwise the cell it stands
		// on.
		boolean heading = m_Stepping ? (m_StepX == x && m_StepY == y) : (m_ucmapX == x && m_ucmapY == y);
		// A new path is set only when the current one is empty or ends elsewhere, so repeated
		// calls do not keep restarting the walk.
		if (!heading && (vecFindRoad == null || vecFindRoad.size() == 0 || !endsAt(x, y))) {
			setTarget((byte) x, (byte) y, owner.direct);
		}
	}

	private boolean endsAt(int x, int y) {
		// vecFindRoad is nonempty here, because the caller checks its size first.
		Node last = (Node) vecFindRoad.lastElement();
		return last.x == x && last.y == y;
	}

	public void draw(Graphics g) {
		// AutoMove runs only while the pet is stepping, walking or has a path left.
		if (m_Stepping || m_Action == ACTION_WALK || (vecFindRoad != null && vecFindRoad.size() > 0)) {
			AutoMove(-1);
		}
		super.draw(g);
	}
}
