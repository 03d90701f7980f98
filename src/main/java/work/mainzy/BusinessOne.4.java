package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Utils;

import java.util.Vector;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapObject;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.wnds.BattleScreen;

public class BusinessOne {
	public Vector m_itCtrl_vec;
	public Business m_Business;

	public String getBagTypeStr_chg(CustomScreen wnd, int selIndex) {
		String str = CustomScreen.getListCurStr(wnd, selIndex);
		// The window group is id / 1000. For example, id 93005 belongs to group 93.
		if (wnd.id / 1000 == 93) {//bag
			if (str.equals(Const.other_str[175])) {
				// The tab label is replaced only when bit 0x400 of variable 0 is set.
				if ((wnd.getVarAt(0).getData() & 0x400) != 0) {
					str = "宝/骑";
				}
			}
		} else if (wnd.id / 1000 == 145) {//shop
			int shopNeedMoneyType = wnd.getVarAt(1).getData();
			int wnd_Op = wnd.getVarAt(0).getData();
			switch (wnd_Op) {
			case 1:
				if (str.equals(Const.button_str[75])) {
					str = Const.other_str[175];
				}
				this.itWndFlushMoney(wnd);
				break;
			case 2:
				if (str.equals(Const.button_str[10])) {
					str = Const.other_str[175];
				}
				break;
			case 3:
				if (str.equals(Const.button_str[75])) {
					if (shopNeedMoneyType == 0) {
						str = Const.button_str[49];
					} else {
						str = Const.button_str[111];
					}
					Eudemon.getInstance().petWndFlushCount(wnd);
				}
				break;
			case 4:
				if (str.equals(Const.text_str[68])) {
					str = Const.button_str[148];
					wnd.disactiveCtrl(145004);
				}
				break;
			case 6:
				// Operation 6 always clears the tab name, so the later lookups never match a named
				// tab.
				str = "";
				break;
			}
		} else if (wnd.id / 1000 == 146) {
			if (str.equals(Const.other_str[175])) {
				str = "宝/骑";
			}
		}
		return str;
	}

	public void _reLoadBagObject(CustomScreen wnd, int ctrlId,
			int selIndex, int mode, int bagType, int findDataType) {
		String typeChangeName = getBagTypeStr_chg(wnd, selIndex);
		Grid grid = null;
		Vector bagObjVec = null;
		// A bagType of -1 means the caller did not pick one, so it is looked up from the tab name
		// shown at selIndex.
		if (bagType == -1) {
			bagType = ItemEx.getBagType(typeChangeName);
		}
		bagObjVec = EntityManager.get_bag_obj_vec(bagType, findDataType);
		// bag type ranges: item, player, pet, skill, build
		if (bagObjVec == null) {
			// A null vector means the tab is not a plain bag type. Shop, map and bag windows then
			// build their own list from the tab name.
			grid = reflushWnd_other(wnd, typeChangeName, ctrlId);
		} else if (bagType < 256) {
			grid = reflushWnd_item(wnd, typeChangeName, ctrlId,
					_filterItem(wnd, bagType, bagObjVec));
		} else if (bagType < 1024) {
			grid = reflushWnd_player(wnd, typeChangeName, ctrlId,
					_filterPlayer(wnd, bagType, bagObjVec));
		} else if (bagType < 65536) {
			grid = reflushWnd_pet(wnd, ctrlId,
					_filterPet(wnd, bagType, bagObjVec));
		} else if (bagType <= 262144) {// skill
			grid = reflushWnd_skill(wnd, ctrlId,
					_filterSkill(wnd, bagType, bagObjVec));
		} else if (bagType <= 4194304) {
			int screenId = 93;
			// Build entries pass through bagObjDataChg with screen 93 before they are drawn.
			bagObjDataChg(screenId, bagObjVec);
			grid = reflushWnd_Build(wnd, ctrlId, bagObjVec);
		}
		// When no grid was filled, page 2 switches to type 3 and the control loses mode 8192. A
		// filled grid gets type 2 and keeps 8192 set.
		if (grid == null) {
			wnd.getPageData(2).setType(3);
			wnd.getCtrl(ctrlId).setMode(8192, false);
		} else {
			wnd.getPageData(2).setType(2);
			grid.setMode(8192, true);
			// The second argument is true only when bit 2 of mode is clear.
			Grid.saveGridObj(grid, (mode & 2) == 0);
		}
		// Bag windows (group 93) keep their current control position. Other windows focus the
		// selected entry, or the control itself when selIndex is 0 or less.
		if (wnd.id / 1000 != 93) {
			if (selIndex > 0) {//show sel initPos
				wnd.setWndCtrlPos(selIndex);
			} else {
				wnd.setWndCtrlPos(ctrlId);
			}
		}
	}

	public Grid reflushWnd_other(CustomScreen wnd, String curTypeName,
			int ctrlId) {
		int groupId = wnd.getID() / 1000;
		boolean roundClear = false;
		switch (groupId) {
		case 145:
			int wnd_Op = wnd.getVarAt(0).getData();
			switch (wnd_Op) {
			case 1:
				if (curTypeName.equals(Const.button_str[76])) {
					this.m_itCtrl_vec = this.m_Business.m_ItemShop;
					return this.reflushWnd_item(wnd, curTypeName, ctrlId,
							this.m_itCtrl_vec);
				}
				break;
			case 2:
				if (curTypeName.equals(Const.text_str[10])) {
					roundClear = true;
					PacketProcess.getInstance().createPacket(
							1033, new MyShort((short) 9));
				} else if (curTypeName.equals(Const.text_str[43])) {
					this.m_itCtrl_vec = this.m_Business.m_vipShopItem[0];
					return this.reflushWnd_item(wnd, curTypeName, ctrlId,
							this.m_itCtrl_vec);
				} else if (curTypeName.equals(Const.text_str[44])) {
					this.m_itCtrl_vec = this.m_Business.m_vipShopItem[1];
					return this.reflushWnd_item(wnd, curTypeName, ctrlId,
							this.m_itCtrl_vec);
				} else if (curTypeName.equals(Const.text_str[45])) {
					this.m_itCtrl_vec = this.m_Business.m_vipShopItem[2];
					return this.reflushWnd_item(wnd, curTypeName, ctrlId,
							this.m_itCtrl_vec);
				} else if (curTypeName.equals(Const.text_str[46])) {
					this.m_itCtrl_vec = this.m_Business.m_vipShopItem[3];
					return this.reflushWnd_item(wnd, curTypeName, ctrlId,
							this.m_itCtrl_vec);
				} else if (curTypeName.equals(Const.button_str[9])) {
					this.m_itCtrl_vec = this.m_Business.m_ItemShop;
					return this.reflushWnd_item(wnd, curTypeName, ctrlId,
							this.m_itCtrl_vec);
				}
				break;
			case 4:
				if (curTypeName.equals(Const.button_str[122])) {
					roundClear = true;
					PacketProcess.getInstance().createPacket(
							1023, new MyShort((short) 58),
							new MyInteger(EntityManager.s_pUser.getID()));
					wnd.activeCtrl(145004, false);
					int ctrlOp = 145004;
					int ctrlOthId = 1;
					Grid grid = (Grid) wnd.getCtrl(ctrlOp);
					if (grid.getGridObj(ctrlOthId) == null) {
						grid.setGridObj(new Button(Const.text_str[154],
								Const.colorValArray[9], 0), ctrlOthId);
						grid.setGridObj(new Button("\u75b2\u52b3",
								Const.colorValArray[9], 0), 2);
						grid.setGridObj(new Button("\u7f51\u901f",
								Const.colorValArray[9], 0), 4);
					}
					// Columns 2+3 and 4+5 of grid 145004 give the widths of the second and third
					// columns of grid 145005. The first column takes the rest of the party grid's
					// width.
					int[] ctrlOpW = new int[] { 0,
							grid.getGridArryWidth(2) + grid.getGridArryWidth(3),
							grid.getGridArryWidth(4) + grid.getGridArryWidth(5) };
					Grid party = (Grid) wnd.getCtrl(145005);
					ctrlOpW[0] = party.width - ctrlOpW[1] - ctrlOpW[2];
					party.m_gridArryW = ctrlOpW;
				} else {
					wnd.disactiveCtrl(145004);
					int ctrlOp = 145005;
					Grid grid = (Grid) wnd.getCtrl(ctrlOp);
					// Variable 3 holds the default column widths, restored when leaving the tab
					// that overrode them.
					int[] ctrlOpW = (int[]) wnd._getVarAt(3);
					grid.m_gridArryW = ctrlOpW;
					if (curTypeName.equals(Const.text_str[11])) {
						roundClear = true;
						PacketProcess.getInstance().createPacket(
								1023,
								new MyShort((short) 50),
								new MyInteger(EntityManager.s_pUser.getID()));
					} else if (curTypeName.equals(Const.button_str[95])) {
						Vector citys = new Vector();
						String[] keys = new String[] {
								"自动加入",
								User.autoJoinFlag ? Const.other_str[74]
										: Const.other_str[75],
								Const.other_str[326],
								Const.autoAskingFlag ? Const.other_str[74]
										: Const.other_str[75],
								"拒绝邀请",
								User.refuseOtherAskJoinTeam ? Const.other_str[74]
										: Const.other_str[75],
								"拒绝申请",
								!User.TeamAllowJoin ? Const.other_str[74]
										: Const.other_str[75] };
						// The keys array holds label/value pairs, so the step is 2 and four rows
						// are built. Index 0 of each row stays null.
						for (int i = 0; i < 8; i += 2) {
							MyDataType[] b = new MyDataType[3];
							b[1] = new MyString(keys[i]);
							b[2] = new MyString(keys[i + 1]);
							citys.addElement(b);
						}
						if (CustomScreen.isActiveCtrl(wnd, 145005, 0,
								citys.size() > 0)) {
							Grid Ctrl = (Grid) wnd.getCtrl(145005);
							int col = Ctrl.getSelMaxCol();
							int size = citys.size();
							Ctrl.tensileGridAmount(col * size, true);
							for (int i = 0; i < size; i++) {
								MyDataType[] varibale = (MyDataType[]) citys
										.elementAt(i);
								Button b = new Button(varibale[1].toString(),
										Const.colorValArray[0], 0);
								Ctrl.setGridObj(b, i * col + 1);
								// A null index 0 leaves the number column blank and drops the
								// "LV:" prefix, so the settings rows show only label and value.
								b = new Button(varibale[0] == null ? ""
										: Integer.toString(i + 1),
										Const.colorValArray[0], 0);
								if (varibale[0] != null) {
									b.upID = varibale[0].getData();
								}
								Ctrl.setGridObj(b, i * col);
								b = new Button((varibale[0] == null ? "" : "LV:")
										+ varibale[2].toString(),
										Const.colorValArray[0], 0);
								Ctrl.setGridObj(b, i * col + 2);
							}
						}
					}
				}
				break;
			case 3:
				if (curTypeName.equals(Const.button_str[76])) {
					MyDataType md = wnd.getVarAt(4);
					((MyString) md).setString("");
					roundClear = true;
					int a = 2;
					// The request byte is 63 when variable 1 equals 1, otherwise 2.
					if (wnd.getVarAt(1).getData() == 1) {
						a = 63;
					}
					PacketProcess.getInstance().createPacket(
							1130,
							new MyByte((byte) a),
							new MyInteger(GameScreen.focusedMapObjId));
				}
				break;
			case 6:
				this.m_itCtrl_vec = this.m_Business.m_ItemShop;
				return this
						.reflushWnd_item(wnd, curTypeName, ctrlId, m_itCtrl_vec);
			}
			// Tabs that send a request set roundClear. The team grid 145005 is then emptied and
			// disabled until the reply refills it, and the connection timer is reset.
			if (roundClear) {
				((Grid) wnd.getCtrl(145005)).clear();
				wnd.disactiveCtrl(145005);
				MyGameCanvas.setConnectNowTime(true, false);
			}
			break;
		case 45://map
			return this.m_Business.mapFindRoadInit(wnd);
		case 93://bag
			// These bag tabs exist only when CREATE_BAG_WNDID is 122. Variable 5 holds two
			// vectors: index 0 for functions, index 1 for skills.
			if (Const.CREATE_BAG_WNDID == 122) {
				if (curTypeName.equals(Const.text_str[14])) {
					Vector[] objVecArry = (Vector[]) wnd._getVarAt(5);
					Vector objVec = objVecArry[0];
					return this.reflushWnd_bagFunction(wnd, curTypeName,
							ctrlId, objVec);
				} else if (curTypeName.equals(Const.button_str[31])) {
					Vector[] objVecArry = (Vector[]) wnd._getVarAt(5);
					Vector objVec = objVecArry[1];
					return this.reflushWnd_bagSkill(wnd, curTypeName, ctrlId,
							objVec);
				}
			}
			break;
		}
		return null;
	}

	public Grid reflushWnd_item(CustomScreen wnd, String curTypeName,
			int ctrlId, Vector vec) {
		int needType = 0;
		ImagePointer coinpic = null;
		Vector lastVec = null;
		int groupId = wnd.id / 1000;
		if (groupId == 145) {//shop
			int wnd_Op = wnd.getVarAt(0).getData();
			if (wnd_Op == 2) {
				if (wnd.getVarAt(1).getData() == 0) {
					needType = 1;
				} else {
					// Shop type 2 with a nonzero money type shows the coin image 3201 next to the
					// price.
					coinpic = ItemEx.getImage(3201);
					needType = 3;
				}
			} else if (wnd_Op == 1) {
				needType = 2;
			} else if (wnd_Op == 6) {
				needType = 4;
			}
		} else if (groupId == 93) {//bag
			lastVec = this.getBagScriptData(wnd);
		}
		int objSize = 0;
		if (vec != null) {
			objSize = vec.size();
		}
		// The grid is enabled only when there is at least one object. With zero objects, null is
		// returned and the caller marks the page empty.
		if (CustomScreen.isActiveCtrl(wnd, ctrlId, ctrlId, objSize >= 1)) {
			Grid grid = (Grid) wnd.getCtrl(ctrlId);
			int colSize = grid.getSelMaxCol();
			// The grid is sized to rows times columns. Cell index is row * colSize + column.
			grid.tensileGridAmount(objSize * colSize, false);
			for (int i = 0; i < objSize; i++) {
				ItemEx item = (ItemEx) vec.elementAt(i);
				Button obj = new Button("", 0, 0);
				obj.setItemQuality(item);
				obj.upID = item.ID;
				obj.downID = item.itemTypeID;
				int idx = i * colSize;
				grid.setGridObj(obj, idx);
				// A count is drawn only for stackable items (bit 0x80 of ucMonopoly) holding more
				// than one.
				if (item.amount > 1 && (item.ucMonopoly & 0x80) != 0) {
					grid.setAmount(idx, item.amount);
				}
				idx++;
				int ncol = Utils.color(item.itemTypeID);
				grid.setGridObj(new Button(item.name, ncol, 0), idx);
				if (lastVec != null) {
					idx++;
					String str = getBagScriptDescri(item.ID, lastVec);
					obj = new Button(str, Const.colorValArray[0], 0);
					grid.setGridObj(obj, idx);
				} else if (needType == 1) {
					idx++;
					int baseMoney = item.money;
					// Sell prices use integer division. A stackable item worth 10 with amount 3
					// sells for (10/2)*3 = 15.
					if (curTypeName.equals(Const.other_str[175])) {
						String sold_money = "";
						if ((item.ucMonopoly & 0x80) != 0) {
							baseMoney = (item.money / 2) * item.amount;
						} else {
							baseMoney = item.money / 2;//不叠加道具价值/2
							// A non-stackable item is scaled by amount over amountLimit when the
							// limit is below 999. Money 100, amount 5, limit 10 gives 50*5/10 =
							// 25.
							if (item.amountLimit < 999) {
								baseMoney = (baseMoney * item.amount)
										/ item.amountLimit;
							}
						}
						// Prices are never shown below 1, so cheap items or rounding down to 0
						// still display 1.
						if (baseMoney < 1) {
							baseMoney = 1;
						}
						sold_money = baseMoney + "";
						obj = new Button(sold_money, Const.colorValArray[0], 0);
					} else {
						if (baseMoney < 1) {
							baseMoney = 1;
						}
						obj = new Button(baseMoney + "", Const.colorValArray[0],
								0);
					}
					// The price button is 2 pixels narrower than column 2.
					int copyX = grid.getGridArryWidth(2) - 2;
					obj.width = copyX;
					obj.setMode(8, true);
					grid.setGridObj(obj, idx);
				} else if (needType == 2) {
					idx++;
					String typeName = ItemEx
							.getBagName(ItemEx.getItemBagType(item.itemTypeID));
					obj = new Button(typeName, Const.colorValArray[0], 0);
					grid.setGridObj(obj, idx);
				} else if (needType == 3) {
					idx++;
					obj = new Button("", Const.colorValArray[0], 0);
					obj.setImage(coinpic);
					obj.setText((item.money < 1 ? 1 : item.money) + "");
					obj.m_SaveStr = item.m_itDescri;
					grid.setGridObj(obj, idx);
				} else if (needType == 4) {
					idx++;
					obj = new Button("", Const.colorValArray[0], 0);
					obj.setText((item.money < 1 ? 1 : item.money) + "");
					obj.m_SaveStr = item.m_itDescri;
					grid.setGridObj(obj, idx);
				}
			}
			return grid;
		}
		return null;
	}

	public Grid reflushWnd_pet(CustomScreen wnd, int ctrlId, Vector creatures) {
		boolean modSet = CustomScreen.isActiveCtrl(wnd, ctrlId, ctrlId,
				creatures != null && creatures.size() > 0);
		Vector lastVec = null;
		if (modSet) {
			boolean isDrawSameColor = false;
			// bag and 146 windows show the level instead of the type name
			boolean isShowLevel = false;
			if (wnd.id / 1000 == 93) {
				lastVec = this.getBagScriptData(wnd);
				isDrawSameColor = true;
				isShowLevel = true;
			} else if (wnd.id / 1000 == 146) {
				isShowLevel = true;
			}
			Grid grid = (Grid) wnd.getCtrl(ctrlId);
			int size = creatures.size();
			int colSize = grid.getSelMaxCol();
			grid.tensileGridAmount(size * colSize, false);
			int idx = 0, ncol;
			for (int i = 0; i < size; i++, idx += colSize) {
				Pet eudemon = (Pet) creatures.elementAt(i);
				byte status = eudemon.getFightFlag();
				if (isDrawSameColor && eudemon.checkMode(2)) {
					ncol = Const.colorValArray[1];
				} else if (status == 1) {
					ncol = Const.colorValArray[3];
				} else if (status == 2) {
					ncol = Const.colorValArray[2];
				} else {
					ncol = Const.colorValArray[0];
				}
				short eudemonType = eudemon.getEudemonType();
				Button obj = new Button("", 0, 0);
				obj.upID = eudemon.getID();
				obj.downID = eudemonType;
				obj.setImage(Pet.getEudPhotoImg(eudemon, 0));
				grid.setGridObj(obj, idx);
				grid.setGridObj(new Button(eudemon.getName(), ncol, 0),
						(idx + 1));
				// In bag windows column 2 shows the bag script description instead of the type or
				// level.
				if (lastVec != null) {
					String str = getBagScriptDescri(obj.upID, lastVec);
					obj = new Button(str, ncol, 0);
					grid.setGridObj(obj, (idx + 2));
				} else if (!isShowLevel) {
					grid.setGridObj(new Button(Pet.getEudTypeName(eudemonType),
							ncol, 0), (idx + 2));
				} else {
					obj = new Button(MapObject.getObjLevString(eudemon), ncol,
							8);
					// In control 146005 the level goes in column 3. Elsewhere it goes in column 2.
					int col = ctrlId == 146005 ? 3 : 2;
					grid.setGridObj(obj, (idx + col));
				}
			}
			return grid;
		}
		return null;
	}

	public Grid reflushWnd_player(CustomScreen wnd, String curTypeName,
			int ctrlId, Vector playerList_vec) {
		boolean isActive = CustomScreen.isActiveCtrl(wnd, ctrlId, ctrlId,
				playerList_vec != null && playerList_vec.size() > 0);
		Vector lastVec = null;
		if (isActive) {
			if (wnd.id / 1000 == 93) {//bag
				lastVec = this.getBagScriptData(wnd);
			}
			Grid Ctrl = (Grid) wnd.getCtrl(ctrlId);
			// This tab on control 145005 restores the default column widths saved in variable 3.
			if (curTypeName.equals(Const.button_str[148])
					&& ctrlId == 145005) {
				int[] ctrlOpW = (int[]) wnd._getVarAt(3);
				Ctrl.m_gridArryW = ctrlOpW;
			}
			int size = playerList_vec.size();
			int colSize = Ctrl.getSelMaxCol();
			Ctrl.tensileGridAmount(size * colSize, false);
			for (int i = 0; i < size; i++) {
				OtherPlayer player = (OtherPlayer) playerList_vec.elementAt(i);
				Button obj = new Button("", 0, 0);
				obj.setSprite(OtherPlayer.getPlayerStrengSprite(player
						.getStrenghtLevel()));
				obj.upID = player.getID();
				int idx = i * colSize;
				Ctrl.setGridObj(obj, idx);
				Ctrl.setGridObj(new Button(player.getName(),
						Const.colorValArray[0], 0), (idx + 1));
				if (lastVec != null) {
					String str = getBagScriptDescri(obj.upID, lastVec);
					obj = new Button(str, Const.colorValArray[0], 0);
					Ctrl.setGridObj(obj, (idx + 2));
				} else {
					obj = new Button(MapObject.getObjLevString(player),
							Const.colorValArray[0], 0);
					Ctrl.setGridObj(obj, (idx + 2));
				}
			}
			return Ctrl;
		}
		return null;
	}

	public Grid reflushWnd_skill(CustomScreen wnd, int ctrlId, Vector skillVec) {
		boolean modSet = CustomScreen.isActiveCtrl(wnd, ctrlId, ctrlId,
				skillVec != null && skillVec.size() > 0);
		int needType = 0;
		Vector lastVec = null;
		if (modSet) {
			if (wnd.id / 1000 == 93) {
				lastVec = this.getBagScriptData(wnd);
			}
			// Skill cost and colouring are used only in control 93005 when CREATE_BAG_WNDID is 24.
			if (ctrlId == 93005 && Const.CREATE_BAG_WNDID == 24) {
				needType = 1;
			}
			Grid grid = (Grid) wnd.getCtrl(ctrlId);
			int size = skillVec.size();
			int colSize = grid.getSelMaxCol();
			grid.tensileGridAmount(size * colSize, false);
			for (int i = 0; i < size; i++) {
				// Each skill row is read by position. Index 0 is the name, 1 the id, 4 the image
				// type, and 5 and 6 feed the cost text.
				MyDataType[] skill = (MyDataType[]) skillVec.elementAt(i);
				Button obj = new Button("", 0, 0);
				obj.setImage(ItemEx.getItemTypeImageIndex(skill[4].getData()));
				obj.downID = skill[1].getData();
				if (needType == 1) {
					obj.rightID = BattleScreen.getSkillColorIndex(skill);
				}
				int idx = i * colSize;
				grid.setGridObj(obj, idx);
				// The colour index comes from rightID only in that mode. Otherwise colour 0 is
				// used.
				int ncol = Const.colorValArray[needType == 1 ? obj.rightID : 0];
				grid.setGridObj(new Button(skill[0].toString(), ncol, 0),
						(idx + 1));
				if (lastVec != null) {
					String str = getBagScriptDescri(obj.upID, lastVec);
					obj = new Button(str, Const.colorValArray[needType == 1 ? obj.rightID
							: 0], 0);
					grid.setGridObj(obj, (idx + 2));
				} else if (needType == 1) {
					String studyExpend = BattleScreen.getSkillExpend(skill[5].getData(), skill[6].getData());
					ncol = Const.colorValArray[obj.rightID];
					obj = new Button(studyExpend, ncol, 0);
					grid.setGridObj(obj, (idx + 2));
				}
			}
			return grid;
		}
		return null;
	}

	public Grid reflushWnd_Build(CustomScreen wnd, int ctrlId, Vector data) {
		Grid grid = (Grid) wnd.getCtrl(ctrlId);
		if (CustomScreen
				.isActiveCtrl(wnd, ctrlId, ctrlId, data != null && data.size() > 0)) {
			int size = data.size();
			int colSize = grid.getSelMaxCol();
			grid.tensileGridAmount(size * colSize, false);
			for (int i = 0; i < size; i++) {
				MyDataType[] value = (MyDataType[]) data.elementAt(i);
				Button obj = new Button(value[0].toString(),
						Const.colorValArray[0], 0);
				obj.downID = value[1].getData();
				int idx = i * colSize;
				grid.setGridObj(obj, idx);
				// Build rows fill columns 0 and 2 and leave column 1 untouched.
				grid.setGridObj(new Button(value[2].toString(),
						Const.colorValArray[0], 0), (idx + 2));
			}
			return grid;
		} else {
			grid.clear();
		}
		return null;
	}
}
