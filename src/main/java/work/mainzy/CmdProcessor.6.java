package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Utils;

import java.io.IOException;
import java.util.Vector;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;

/**
 * Static handlers that process incoming server command packets for walking,
 * pets, items, shops and dialogs.
 */
public class CmdProcessor {
	private static Business m_Business = Business.getBusiness();
	private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
	private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
	private static GameScreen m_GameScreen = GameScreen.getInstance();

	private static void processWalkCmd(PacketProcess packet) throws IOException {
		// The action byte is read before the user check, but nothing is processed until the local
		// user exists.
		byte bAction = packet.getByteParamAt(2);
		if (EntityManager.s_pUser == null)
			return;
		// Only action 0 (walk toward a target) and action 3 (set position directly) are handled.
		// Other action values are ignored.
		if (bAction == 0 || bAction == 3) {
			int id = packet.getIntParamAt(0);
			// A packet about the local user only matters for action 3, which snaps the user to the
			// given tile and recenters the map. Action 0 for the user is dropped here.
			if (EntityManager.s_pUser != null && EntityManager.s_pUser.getID() == id) {
				if (bAction == 3) {
					EntityManager.s_pUser.setMapPosition(packet.getShortParamAt(3), packet.getShortParamAt(4));
					m_GameScreen.setMapPxy(true);
				}
				return;
			}
			OtherPlayer player = EntityManager.getOtherPlayer(id);
			if (player != null) {
				// 超出可视范围则删除该玩家
				if (Math.abs(EntityManager.s_pUser.m_ucmapX - packet.getShortParamAt(3)) > 18
						|| Math.abs(EntityManager.s_pUser.m_ucmapY - packet.getShortParamAt(4)) > 18) {
					EntityManager.delOtherPlayer(id);
					return;
				}
				if (bAction == 0) {
					// Walk targets are cast to byte, so map coordinates above 127 wrap negative.
					player.setTarget((byte) packet.getShortParamAt(3), (byte) packet.getShortParamAt(4),
							packet.getByteParamAt(1));
				} else {
					player.setMapPosition(packet.getShortParamAt(3), packet.getShortParamAt(4));
				}
			} else if (Math.abs(EntityManager.s_pUser.m_ucmapX - packet.getShortParamAt(3)) <= 18
					&& Math.abs(EntityManager.s_pUser.m_ucmapY - packet.getShortParamAt(4)) <= 18) {
				// 可视范围内的未知玩家，请求其信息
				PacketProcess.getInstance().createPacket(1014, new MyInteger(id));
			}
		}
	}

	private static void processShopBuyItemCmd(PacketProcess packet) throws IOException {
		MyGameCanvas.setConnectNowTime(false, false);
		int actionid = packet.getIntParamAt(0);
		byte bCount = packet.getByteParamAt(1);
		if (actionid == EntityManager.s_pUser.getID()) {
			ItemEx item = null;
			for (int i = 0; i < bCount; i++) {
				// Each bought item occupies 13 parameters after the two header fields. Record i
				// starts at 2 + 13*i, so record 1 starts at parameter 15.
				int offset = 2 + 13 * i;
				// An item is looked up or created only when the record's position byte is 0.
				if (packet.getByteParamAt(3 + offset) == 0) {
					item = EntityManager.getItem(packet.getIntParamAt(offset), EntityManager.itemDB);
					if (item == null) {
						item = EntityManager.addItem(packet.getIntParamAt(offset), packet.getIntParamAt(8 + offset),
								packet.getShortParamAt(1 + offset), EntityManager.itemDB);
					}
				}

				// When the position byte is not 0, item still holds whatever the previous record
				// set, or null for the first record.
				if (item != null) {
					item.ID = packet.getIntParamAt(offset);
					item.itemTypeID = packet.getIntParamAt(8 + offset);
					item.amount = packet.getShortParamAt(1 + offset);
					item.amountLimit = packet.getShortParamAt(2 + offset);
					item.place = packet.getShortParamAt(4 + offset);
					item.ucPosition = packet.getByteParamAt(3 + offset);
					item.name = packet.getStringParamAt(9 + offset);
					item.money = packet.getIntParamAt(7 + offset);
					item.ucBinding = packet.getIntParamAt(6 + offset);
					item.ucMonopoly = packet.getShortParamAt(10 + offset);
					item.userRule = packet.getShortParamAt(11 + offset);
					item.level = packet.getByteParamAt(12 + offset);
				}
				// The bag window (145) is reloaded once per record, not once after the loop.
				CustomScreen wndNow = CtrlManager.QueryCustomScreen(145);
				if (wndNow != null) {
					m_BusinessOne._reLoadBagObject(wndNow, 145005, 145003, 2, -1, -1);
				}
			}
		}
	}

	private static void processItemInfoCmd(PacketProcess packet) throws IOException {
		MyGameCanvas.setConnectNowTime(false, false);
		CustomScreen wnd = CtrlManager.QueryCustomScreen(145);
		byte cmdid = packet.getByteParamAt(0);
		ItemEx item = null;
		int itemtypeid = 0;
		byte bNomenclature = 0;
		// Commands 1 and 3 concern the local user, and 12 and 13 concern the fighting pet. Each
		// must match the keeper id in parameter 2.
		if (cmdid == 3 || cmdid == 1) {
			if (EntityManager.s_pUser != null && packet.getIntParamAt(2) == EntityManager.s_pUser.getID()) {
				bNomenclature = packet.getByteParamAt(5);
				// Positions 1 to 15 are equipped slots. The item is first dropped from the general
				// list, then placed in the user's equipment list.
				if (bNomenclature >= 1 && bNomenclature <= 15) {
					itemtypeid = packet.getIntParamAt(1);
					EntityManager.delItem(itemtypeid);
					item = EntityManager.getItem(itemtypeid, EntityManager.equipUserDB);// 取得物。
					if (item == null) {// 該物品為新ID的裝備，自動增加之。
						item = EntityManager.addItem(packet.getIntParamAt(1), packet.getIntParamAt(10),
								packet.getShortParamAt(3), EntityManager.equipUserDB);// 增加之。
					}
				} else if (bNomenclature == -55 || bNomenclature == -51 || bNomenclature == -50 || bNomenclature == -49) {
					if (wnd != null && wnd.getVarAt(0).getData() == 1) {
						item = m_Business.getstorageItem(packet.getIntParamAt(1));
						if (item == null) {// 該物品為新ID的裝備，自動增加之。
							item = m_Business.addstorageItem(packet.getIntParamAt(1), packet.getIntParamAt(10),
									packet.getShortParamAt(3));// 增加之。
						}
					}
				} else if (bNomenclature == 0) {
					itemtypeid = packet.getIntParamAt(1);
					// item刪除ID
					EntityManager.delItem(itemtypeid, EntityManager.equipUserDB);
					EntityManager.delItem(itemtypeid, EntityManager.m_equipEudemonDB);
					EntityManager.delItem(itemtypeid, EntityManager.m_equipHorseDB);
					item = EntityManager.getItem(packet.getIntParamAt(1), EntityManager.itemDB);// 取得物
					if (item == null) {// 該物品為新ID的裝備，自動增加之。
						item = EntityManager.addItem(packet.getIntParamAt(1), packet.getIntParamAt(10),
								packet.getShortParamAt(3), EntityManager.itemDB);// 增加之。
					}
				}

			}

		}

		if (cmdid == 13 || cmdid == 12) {
			if (EntityManager.s_pPet != null && packet.getIntParamAt(2) == EntityManager.s_pPet.getID()) {
				itemtypeid = packet.getIntParamAt(1);
				// item刪除ID
				EntityManager.delItem(itemtypeid);
				// The pet equipment list holds gear for one pet only. If its first entry belongs
				// to a different keeper, the whole list is cleared before adding.
				if (EntityManager.m_equipEudemonDB.size() > 0) {
					item = (ItemEx) EntityManager.m_equipEudemonDB.elementAt(0);
					if (item.idKeeper != packet.getIntParamAt(2)) {
						EntityManager.m_equipEudemonDB.removeAllElements();
					}
				}
				item = EntityManager.getItem(packet.getIntParamAt(1), EntityManager.m_equipEudemonDB);// 取得物
				if (item == null) {// 該物品為新ID的裝備，自動增加之。
					item = EntityManager.addItem(packet.getIntParamAt(1), packet.getIntParamAt(10),
							packet.getShortParamAt(3), EntityManager.m_equipEudemonDB);// 增加之。
				}
			}
		}

		// The full field set is applied only if one of the branches above found or created an
		// item. Any other command, or a keeper mismatch, leaves item null.
		if (item != null) {
			item.idKeeper = packet.getIntParamAt(2);
			item.amount = packet.getShortParamAt(3);
			item.amountLimit = packet.getShortParamAt(4);
			item.ucPosition = packet.getByteParamAt(5);
			item.place = packet.getShortParamAt(6);
			item.ucIdent = packet.getShortParamAt(7);
			item.ucBinding = packet.getIntParamAt(8);
			item.money = packet.getIntParamAt(9);
			item.itemTypeID = packet.getIntParamAt(10);
			item.name = packet.getStringParamAt(11);
			item.ucMonopoly = packet.getShortParamAt(12);
			item.userRule = packet.getShortParamAt(13);
			item.level = packet.getByteParamAt(14);
			item.targetType = packet.getByteParamAt(15);
			item.reqPro = packet.getIntParamAt(16);// 装备的职业要求
			item.ucSort = packet.getByteParamAt(17);
			item.m_Photo = packet.getShortParamAt(18);
			item.price = packet.getIntParamAt(19);
		}

		if (wnd != null) {
			int data = wnd.getVarAt(0).getData();
			// Bag refresh is skipped when the window's mode variable is 3 to 5.
			if (data < 3 || data > 5) {
				m_BusinessOne.itWndFlushMoney(wnd);
				m_BusinessOne._reLoadBagObject(wnd, 145005, 145003, 2, -1, -1);
			}
		}

		CustomScreen userinfownd = CtrlManager.QueryCustomScreen(73);
		m_BusinessOne._wndFlushMoney(userinfownd, 73013, false);

	}

	/**
	 * 对任务发放的NPC对话处理
	 */
	private static void processTaskDialogCmd(PacketProcess packet) throws IOException {
		m_GameScreen.makeNPCDialog(packet);
		// 接收命令并分析完成，清空cookie传送时间
		MyGameCanvas.setConnectNowTime(false, false);

	}

	private static void processgStatusExTimeCmd(PacketProcess packet) throws IOException {
		byte bStatus = packet.getByteParamAt(0);
		if (bStatus == 4) {
			CustomScreen wnd = CtrlManager.QueryCustomScreen(7);
			if (wnd == null || wnd.getVarAt(0).getData() != 0) {
				return;
			}
			int idAction = packet.getIntParamAt(1);
			Grid grid = (Grid) wnd.getCtrl(7012);
			int nCol = grid.getSelMaxCol();
			int nGridIndex;
			// Rows are scanned from the last one upward, checking only the first cell of each row
			// (index row * column count). The first row whose button matches the action id is
			// deleted.
			for (int i = grid.getSelMaxLine() - 1; i >= 0; i--) {
				nGridIndex = i * nCol;
				Button button = (Button) grid.getGridObj(nGridIndex);
				if (button != null && button.upID == idAction) {
					((MyString) wnd.getVarAt(2)).setString(Grid.deleteGridObjOfRow(wnd, 7012, nGridIndex, wnd
							.getVarAt(2).toString()));
					break;
				}
			}
		}
	}

	private static void processStageHelpCmd(PacketProcess packet) throws IOException {
		byte type = packet.getByteParamAt(0);
		String help = packet.getStringParamAt(1);
		// Only help type 3 is stored. Other types are read and discarded.
		if (type == 3) {
			m_BusinessTwo.SystemHelpStr = help;
		}
	}

	/**
	 * 祝福是否生效的处理
	 */
	private static void processGodBlessCmd(PacketProcess packet) throws IOException {
		byte bBlessOpt = packet.getByteParamAt(0);
		switch (bBlessOpt) {
		case 0:
			// Slot 21 of the user's info data holds the bless flag. Option 0 sets it to 1 and
			// option 1 clears it, and any other option leaves it as is.
			EntityManager.s_pUser.m_InfoData.setElementAt(new MyByte((byte) 1), 21);
			break;
		case 1:
			EntityManager.s_pUser.m_InfoData.setElementAt(new MyByte((byte) 0), 21);
			break;
		}
	}

	private static void processPetInfoCmd(PacketProcess packet) throws IOException {
		MyGameCanvas.setConnectNowTime(false, false);
		Pet pet = null;
		byte CmdType = packet.getByteParamAt(0);
		if (CmdType == 1) {
			// A packet with only the command byte carries no pet data.
			if (packet.m_vecPacket.size() <= 1) // 没有附加数据。
				return;

			Vector arry = null;
			short m_eudemonType = packet.getShortParamAt(11);
			// A type whose last digit is nonzero is a horse and goes to the horse list. Otherwise
			// the pet is an eudemon.
			if (m_eudemonType % 10 > 0)// 马
				arry = EntityManager.m_HorseVec;
			else
				// 灵兽
				arry = EntityManager.m_eudemonVec;
			int count = packet.m_vecPacket.size();
			int ID = packet.getIntParamAt(2);
			pet = new Pet(packet.getIntParamAt(1), packet.getIntParamAt(3), ID, packet.getIntParamAt(10));
			if (packet.getIntParamAt(3) == EntityManager.s_pUser.getID()) {
				// Info data mirrors packet parameters from index 1 onward, so info index k is
				// packet parameter k+1.
				for (int i = 1; i < count; i++) {
					pet.m_InfoData.addElement(packet.m_vecPacket.elementAt(i));
				}
				// 如果原来vec中不存在该ID，就添加一条；
				// 如果原来的vec中有该ID灵兽存在，就进行比较。
				if (arry.size() != 0) {
					int size = arry.size();
					// An existing entry with the same id is replaced in place. The new pet is
					// appended only after the last entry has been checked without a match.
					for (int i = 0; i < size; i++) {
						if (pet.getID() == ((Pet) arry.elementAt(i)).getID()) {
							if (pet.getLevel() != ((Pet) arry.elementAt(i)).getLevel()) {// 等级变化
								String name = "";
								String actionName = Const.button_str[49];
								if (m_eudemonType == 1)
									actionName = Const.button_str[111];
								name = Const.other_str[570] + actionName + pet.getName() + Const.other_str[571]
										+ pet.getLevel() + "级";
								CtrlManager.MessageBox(name);
							}
							arry.setElementAt(pet, i);
							break;
						}
						if (i == size - 1) {
							arry.addElement(pet);
							break;
						}
					}
				} else
					arry.addElement(pet);
				// Types ending in 1 skip the shown-pet and fighting-pet updates.
				if (m_eudemonType % 10 != 1) {
					Pet objRest = EntityManager.s_pUser.m_showPet;
					if (objRest != null && objRest.getID() == pet.getID()) {
						MapEx.getInstance().updateMapObj(objRest, true);
						EntityManager.s_pUser.m_showPet = pet;
						pet.followObject_setPosTo(EntityManager.s_pUser);
					}
					if (pet.getFightFlag() == 1) {
						EntityManager.s_pPet = pet;
					}
					// The portrait is rebuilt even when no pet is fighting, so s_pPet may be null
					// here.
					GameScreen.m_PetImg = Pet.getEudPhotoImg(EntityManager.s_pPet, 0);
				}
			}
			CustomScreen wnd = CtrlManager.QueryCustomScreen(146);
			if (wnd != null) {
				m_BusinessOne._reLoadBagObject(wnd, 146005, 146004, 2, -1, -1);
				Eudemon.getInstance().petWndFlushCount(wnd);
			}
		} else if (CmdType == 0x0d) {
			if (EntityManager.s_pUser == null)
				return;
			OtherPlayer objuser = null;
			if (packet.getIntParamAt(3) == EntityManager.s_pUser.getID()) {
				pet = EntityManager.getPet(packet.getIntParamAt(1));
				if (pet != null)
					objuser = EntityManager.s_pUser;
			} else {
				objuser = EntityManager.getOtherPlayer(packet.getIntParamAt(3));
				if (objuser != null) {
					pet = new Pet(packet.getIntParamAt(1), packet.getIntParamAt(3), packet.getIntParamAt(2),
							packet.getIntParamAt(5));
					pet.m_InfoData.removeAllElements();
					int count = packet.m_vecPacket.size();
					for (int i = 1; i < count; i++) {
						pet.m_InfoData.addElement(packet.m_vecPacket.elementAt(i));
					}
				}
			}
			if (objuser != null && pet != null) {
				// 删除同id的
				EntityManager.deleteShowPet(pet.getID());
				objuser.m_showPet = pet;

				if (Business.isInATeam(objuser.getID()) == true) // 是否有组队
				{// 有组队信息
					// In a team, only objects of type 1 keep this pet. With more than one member,
					// the pet switches to mode 1 instead of following its owner.
					if (objuser.m_ObjType != 1)
						return;
					if (EntityManager.s_teamMembers.size() > 1) {
						pet.setMode(1, true);
						return;
					}
				}
				pet.followObject_setPosTo(objuser);
			}
		} else if (CmdType == 0x0e || CmdType == 0x13) {
			Vector arry = null;
			if (CmdType == 0x13) {
				pet = EntityManager.getHorse(packet.getIntParamAt(1));
				arry = EntityManager.m_equipHorseDB;
			} else {
				pet = EntityManager.getPet(packet.getIntParamAt(1));
				arry = EntityManager.m_equipEudemonDB;
			}
			if (pet == null)
				return;
			// Only 0x0e sets the fighting pet and its four extra attributes, taken from parameter
			// 2.
			if (CmdType == 0x0e) { // 出战神兽信息
				EntityManager.s_pPet = pet;
				GameScreen.m_PetImg = Pet.getEudPhotoImg(EntityManager.s_pPet, 0);
				EntityManager.m_fightEudemonInfo = Utils.dtatVector(4, 2, packet);
			}
			int Count = packet.getByteParamAt(6);
			MyDataType[] retEquip = null;

			if (arry == null)
				arry = new Vector();
			else
				arry.removeAllElements();
			for (int i = 0; i < Count; i++) {
				// Each equipment record is 12 parameters starting at 7. Record i starts at 7 +
				// 12*i, so record 2 starts at 31.
				retEquip = Utils.dtatVector(12, 7 + i * 12, packet);
				ItemEx ie = EntityManager.addItem(retEquip[0].getData(), retEquip[1].getData(), retEquip[3]
						.getData(), arry);
				ie.idKeeper = retEquip[2].getData();
				ie.amount = ((MyShort) retEquip[3]).sData;
				ie.amountLimit = ((MyShort) retEquip[4]).sData;
				ie.ucPosition = ((MyByte) retEquip[5]).bData;
				ie.place = ((MyShort) retEquip[6]).sData;
				ie.ucMonopoly = ((MyShort) retEquip[7]).sData;
				ie.userRule = ((MyShort) retEquip[8]).sData;
				ie.level = ((MyByte) retEquip[9]).bData;
				ie.name = ((MyString) retEquip[10]).getString();
				ie.m_Photo = ((MyShort) retEquip[11]).sData;
			}
		}
	}

	// 由灵兽类型ID取头像索引
	private static byte GetEudemonHeadImg(int nID) {
		// Ids above 9999 are reduced by dividing by 1000. For example, 2500123 becomes 2500.
		if (nID > 9999) {
			nID /= 1000;
		}

		// Ids 1000 to 3999 map to 0 to 2, and ids 5000 to 7999 map to 3 to 5. For example, 6000
		// gives 4, while 4500 or 12 fall through to 0.
		if (nID >= 1000 && nID <= 3999)
			return (byte) (nID / 1000 - 1);
		else if (nID >= 5000 && nID <= 7999)
			return (byte) (nID / 1000 - 2);
		return 0;
	}

	private static void processPetAttribCmd(PacketProcess packet) throws IOException {
		Pet eud = EntityManager.getEud(packet.getIntParamAt(0));
		if (eud == null)
			return;
		// Attributes come as (index, value) pairs starting at parameter 2. Pair i is at 2 + 2i and
		// 3 + 2i.
		int nCount = packet.getIntParamAt(1);
		for (int i = 0; i < nCount; i++) {
			int nIndex = i * 2;
			int nAttr = packet.getIntParamAt(nIndex + 2);
			if (nAttr < eud.m_InfoData.size()) {
				MyDataType data = (MyDataType) eud.m_InfoData.elementAt(nAttr);
				data.setType(packet.getIntParamAt(nIndex + 3));
			} else if (EntityManager.m_fightEudemonInfo != null && EntityManager.s_pPet != null
					&& eud.getID() == EntityManager.s_pPet.getID() && nAttr >= 20 && nAttr <= 23) {
				// 出战灵兽的附加属性
				MyDataType data = EntityManager.m_fightEudemonInfo[nAttr - 20];
				data.setType(packet.getIntParamAt(nIndex + 3));
			}
			// Index 5 carries the fight flag. For eudemons, flag 1 makes this pet the fighting
			// pet. Turning it off for the current fighting pet clears its skills, equipment and
			// extra attributes.
			if (nAttr == 5) {
				if (eud.getEudemonType() % 10 == 0) {
					if (eud.getFightFlag() == 1) {
						EntityManager.s_pPet = eud;
						GameScreen.m_PetImg = Pet.getEudPhotoImg(EntityManager.s_pPet, 0);
					} else if (EntityManager.s_pPet != null && EntityManager.s_pPet.getID() == eud.getID()) {
						EntityManager.s_pPet = null;
						EntityManager.m_eudemonSkillVec.removeAllElements();
						EntityManager.m_equipEudemonDB.removeAllElements();
						EntityManager.clearFightEudInfo();
					}
				}
				CustomScreen wnd = CtrlManager.QueryCustomScreen(146);
				if (wnd != null) {
					m_BusinessOne._reLoadBagObject(wnd, 146005, 146004, 2, -1, -1);
				}
			}
		}
	}
}
