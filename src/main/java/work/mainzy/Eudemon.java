/*
 * Builds and drives the pet window: it fills the grid, shows how many pets and mounts are held
 * against the limit, offers a context menu for the selected pet, and turns each menu choice into a
 * 1130 packet or another window. A lazily created shared instance holds the Business and
 * BusinessOne singletons. openPetCtrl stores the pet type and sub type in the window's variables 0
 * and 1, which petWndFlushCount and petCtrlLeftCtrl read later. petCtrlLeftCtrl builds the menu
 * whose entry text petCtrlMenuCommand then matches.
 */
package work.mainzy;

import android.text.InputType;

import base.utils.MyByte;
import base.utils.MyInteger;

import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.Pet;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Digit;
import work.ui.Edit;
import work.ui.Grid;
import work.ui.ScreenBase;

public class Eudemon {
	private static Eudemon eudemon = null;

	private Business m_Business;
	private BusinessOne m_BusinessOne;

	public Eudemon() {
		m_Business = Business.getBusiness();
		m_BusinessOne = BusinessOne.getBusiness();
	}

	public static Eudemon getInstance() {
		if (eudemon == null) {
			eudemon = new Eudemon();
		}
		return eudemon;
	}

	public CustomScreen openPetCtrl(CustomScreen pdlg, int pet_index,
			int sub_pet_type, int sub_index) {
		CustomScreen petWnd = pdlg;
		// With no window given, screen 146 is opened first.
		if (petWnd == null)
			petWnd = CtrlManager.openCtrl(146);
		petWnd.initPageData(146005, 2, 0,
				((Grid) (petWnd
						.getCtrl(146005))).getSelMaxLine(),
				null);
		petWnd.getVarAt(0).setType(pet_index);
		petWnd.getVarAt(1).setType(sub_pet_type);

		petWndFlushCount(petWnd);

		BusinessOne.itctrl_add_title(petWnd, pet_index, sub_pet_type,
				sub_index, 146004);
		m_BusinessOne._reLoadBagObject(petWnd, 146005,
				146004, 0, -1, -1);

		return petWnd;
	}

	public void petWndFlushCount(CustomScreen petWnd) {

		Grid divHiz;

		// The window id divided by 1000 gives the screen number: 146xxx uses grid 146006, and any
		// other screen uses 145004.
		if (petWnd.id / 1000 == 146)
			divHiz = (Grid) petWnd
					.getCtrl(146006);
		else
			divHiz = (Grid) petWnd
					.getCtrl(145004);

		int nowCount = EntityManager.m_eudemonVec.size()
				+ EntityManager.m_HorseVec.size();

		int petAndHorseSize = nowCount;
		// Example: 3 pets and 2 mounts show 5. In screen 145 with variable 0 set to 3, a variable
		// 1 of 0 shows 3 and any other value shows 2.
		if (petWnd.id / 1000 == 145
				&& petWnd.getVarAt(0).getData() == 3)
			petAndHorseSize = petWnd.getVarAt(1).getData() == 0 ? EntityManager.m_eudemonVec
					.size() : EntityManager.m_HorseVec.size();

		Button item = new Button("", 0, 0);
		item.setImage(ItemEx.getImage(3100));
		divHiz.setGridObj(item, 0);
		Digit digit;

		// Canvases narrower than 240 pass 2 as the third Digit argument; all others pass 1.
		if (MyGameCanvas.cw < 240)
			digit = new Digit(30, 8, 2, 0, petAndHorseSize
					+ "/"
					+ (int) work.api.Const.EUDEMON_UPPPER_LIMIT);
		else
			digit = new Digit(30, 8, 1, 0, petAndHorseSize
					+ "/"
					+ (int) work.api.Const.EUDEMON_UPPPER_LIMIT);

		divHiz.setGridObj(digit, 1);

	}

	public void petCtrlLeftCtrl(CustomScreen petWnd) {
		int m_petType = petWnd.getVarAt(0).getData();

		// The menu opens only when grid 146005 has focus and variable 0 is 0; otherwise nothing is
		// shown.
		if (petWnd.getfocusedID() == 146005) {
			String menuSelStr[] = null;
			BusinessOne business = this.m_BusinessOne;
			Object obj = business.get_bag_obj(petWnd, 146004,
					146005, business.m_petCtrl_vec, false);
			if (m_petType == 0) {
				Pet pet = (Pet) obj;
				byte status = pet.getFightFlag();
				// Type 23 gives 3, so the four-entry menu is built; type 20 gives 0, so the
				// five-entry menu is built.
				if (pet.getEudemonType()%10 > 0) {
					menuSelStr = new String[] { Const.other_str[140],
							Const.button_str[2],
							Const.button_str[108],
							Const.button_str[109] };
					if (status == 0)
						menuSelStr[0] = "骑乘";
				} else {
					menuSelStr = new String[] { Const.other_str[140],
							Const.button_str[2],
							Const.button_str[108],
							Const.other_str[324],
							Const.button_str[109] };
					if (status == 0)
						menuSelStr[0] = Const.other_str[141];
					// A byte parameter 7 equal to 1 swaps entry 324 for 325, which
					// petCtrlMenuCommand sends as 0x30 with 0 instead of 1.
					if (pet.getByteParamAt(7) == 1)
						menuSelStr[3] = Const.other_str[325];
				}
			}
			if (menuSelStr != null)
				Engine.getInstance().createMenu(menuSelStr, petWnd);
		}
	}

	public void petCtrlMenuCommand(CustomScreen petWnd) {

		// The branches compare entry text, so the menu strings built in petCtrlLeftCtrl must match
		// these constants exactly.
		String menuSelStr = Engine.getInstance().getMenuSelStr(10);

		// The upID of the grid 146005 screen base is the pet id sent in every packet below.
		ScreenBase petWnd1 = CustomScreen.getScreenBase(petWnd,
				146005, 1000);
		if (menuSelStr.equals(Const.button_str[2])) {
			m_Business.openPetStatusWnd(null, 0, 0, petWnd1.upID);
		} else if (menuSelStr.equals(Const.other_str[140])) {
			this.setPetFightFlag(petWnd1.upID, (byte) 0);
		} else if (menuSelStr.equals("骑乘")
				|| menuSelStr.equals(Const.other_str[141])) { // 参战
			this.setPetFightFlag(petWnd1.upID, (byte) 1);
		} else if (menuSelStr.equals(Const.button_str[109])) { // 丢弃
			PacketProcess.getInstance().createPacket(1130, new MyByte((byte) 1),
					new MyInteger(petWnd1.upID));
		} else if (Const.other_str[324].equals(menuSelStr))
		{
			PacketProcess.getInstance().createPacket(1130, new MyByte((byte) 0x30),
					new MyInteger(petWnd1.upID), new MyByte((byte) 0x01));

		} else if (Const.other_str[325].equals(menuSelStr))
		{
			PacketProcess.getInstance().createPacket(1130, new MyByte((byte) 0x30),
					new MyInteger(petWnd1.upID), new MyByte((byte) 0x00));
		} else if (Const.button_str[108].equals(menuSelStr)) // 改名
		{
			// The rename box reports to petWnd with id + 2 and takes any text.
			CustomScreen inputbox = CtrlManager.EditBox(
					Const.other_str[151],
					"", petWnd.id + 2, -1, true, petWnd, null);
			Edit edit = (Edit) inputbox.getCtrl(1003);
			edit.setInputType(InputType.TYPE_CLASS_TEXT);
		}

	}

	/**
	 * 状态 0 休息，玩 1 战斗
	 */
	private void setPetFightFlag(int upId, byte status) {
		// Pet actions share command 1130 and differ by the first byte: 1, 0x30 and 10 here.
		PacketProcess.getInstance().createPacket(1130, new MyByte((byte) 10),
				new MyInteger(upId), new MyByte(status));
	}

}
