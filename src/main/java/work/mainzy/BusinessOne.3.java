package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyLong;
import base.utils.MyShort;
import base.utils.Utils;

import java.util.Vector;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapObject;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.wnds.BattleScreen;

public class BusinessOne {
	String m_bagScreenMenu[];
	public Vector m_PrivateLog = new Vector(5);	// 底部私聊内容
	private Engine m_Engine = Engine.getInstance();

	public int getMonogmyMsgCont(){
		int count = 0;
		// The log holds entries in pairs; the second of each pair is a flag, and only pairs whose
		// flag is not "0" are counted.
		int _mnLen = m_PrivateLog.size()/2;
		for(int i=0;i<_mnLen;i++){
			if(!((String)m_PrivateLog.elementAt(i*2+1)).equals("0")){
				count++;
			}
		}
		return count;
	}

	// 打开设置界面
	public CustomScreen openSystemSetWnd(CustomScreen wnd) {
		if (wnd == null)
			wnd = CtrlManager.openCtrl(23);
		// 设置菜单
		int leftID = ((StringList) wnd.getCtrl(23008)).getSel();

		String szCfg[] = null, szVar[] = null;
		switch (leftID) {
		default:
			szCfg = new String[] { Const.button_str[20] + Const.text_str[14],
                    Const.text_str[153] + Const.text_str[14], "PK开关", "拒绝邀请",
					"小地图", "战斗奖励显示", "允许" + Const.button_str[2], "战斗切屏" };
			szVar = new String[] {
					"",
                    Business.isaskPkOPpen ? Const.other_str[74] : Const.other_str[75],
					(EntityManager.s_pUser.getEffectSign() & 0x1000000) != 0 ? Const.other_str[74] : Const.other_str[75],
					!User.refuseOtherAskJoinTeam ? Const.other_str[74] : Const.other_str[75],
					GameScreen.m_DrawMiniMap ? Const.other_str[74] : Const.other_str[75],
					"",
					"",
					GameScreen.m_ShowBattle ? Const.other_str[74] : Const.other_str[75] };

            // Opening the default page sends three state queries to the server and refreshes the
            // connection timestamp.
            PacketProcess.getInstance().createPacket(1056, new MyShort((short) 33));
            PacketProcess.getInstance().createPacket(1040, new MyByte((byte) 14));
            PacketProcess.getInstance().createPacket(1303, new MyByte((byte) 9));
            MyGameCanvas.setConnectNowTime(true, false);
			break;
		case 1:
			szCfg = new String[] {
					Const.other_str[112],
					Const.text_str[15] + Const.button_str[95],
					Const.button_str[123],
					"显示人数"
			};
			szVar = new String[] {
					Const.text_str[16],
					Const.text_str[16],
                    (User.user_show_sign & 1) != 0 ? Const.button_str[124] : Const.button_str[125],
					MapObject.getMaxValuePlayer(-1)
			};
			break;
		case 2:
			szCfg = new String[] {
					Const.other_str[430],
					Const.other_str[108],
					Const.other_str[442] + Const.button_str[103],
					"显示山寨",
					"名字效果", "战斗显名", "战斗显血" };
			szVar = new String[] {
					getShowTypeStr(-1),
					getShowMsgAmount(-1),
					GameScreen.m_showHelp ? Const.other_str[74] : Const.other_str[75],
					(User.user_show_sign & 2) == 0 ? Const.other_str[74] : Const.other_str[75],
					Const.text_str[110 + MapObject.nameColorIndex],
					Const.other_str[422 + BattleScreen.ShowNameType],
					Const.other_str[422 + BattleScreen.ShowBloodType] };
			break;
		}

		Grid pGrid = (Grid) wnd.getCtrl(23003);
		int width = pGrid.getSelMaxCol();
		pGrid.tensileGridAmount(szCfg.length * width, false);
		Button grid = null;
		// Rows are filled in reverse after tensileGridAmount has sized the grid to
		// szCfg.length*width cells.
		for (int i = szCfg.length - 1; i >= 0; i--) {
			grid = new Button(szCfg[i], Const.colorValArray[9], 0);
			pGrid.setGridObj(grid, i * width);
			// 变量值
			grid = new Button(szVar[i], Const.colorValArray[0], 0);
			// Row ids encode page*100+row, e.g. page 1 row 3 -> 103, which systemSetLeftCtrl and
			// sysSetMenuComm switch on.
			grid.upID = leftID * 100 + i;
			// The value button goes two columns past the label in the same row, so the grid needs
			// at least three columns.
			pGrid.setGridObj(grid, i * width + 2);
		}
		wnd.wnd_height = pGrid.py + pGrid.height - 10;

		return wnd;
	}

	public void systemSetLeftCtrl(CustomScreen wnd) {
		int leftID = wnd.getfocusedID();
		if (leftID == 23005) {
			chatOff(wnd, leftID);
			return;
		}else if(leftID != 23003){
			return;
		}

		ScreenBase sbase = CustomScreen.getScreenBase(wnd, leftID, 1002);
		String strList[] = null;
		switch (sbase.upID) {
		case 0:
		case 5:
		case 6:
			// Rows 0, 5 and 6 each send their own packet and then flip the shown on/off text
			// locally, without waiting for a server reply.
			if (sbase.upID == 0)
				PacketProcess.getInstance().createPacket(1056, new MyShort((short) 31));
			else if(sbase.upID == 6) {
                PacketProcess.getInstance().createPacket(1303, new MyByte((byte) 8));
            }else
				PacketProcess.getInstance().createPacket(1040, new MyByte((byte) 13));

            ((Button)sbase).setText(sbase.getString().equals(Const.other_str[74]) ? Const.other_str[75] : Const.other_str[74]);
			break;
		case 1:
            Business.isaskPkOPpen = !Business.isaskPkOPpen;
            ((Button) sbase).setText(Business.isaskPkOPpen ? Const.other_str[74] : Const.other_str[75]);
			break;
		// Row 2 only sends the PK request; its displayed value is not changed here.
		case 2:	// PK开关
			PacketProcess.getInstance().createPacket(1010, new MyInteger(0), new MyInteger(0), new MyShort((short)0),
					new MyShort((short)0), new MyShort((short)0), new MyInteger(0), new MyShort((short)229));
			break;
		case 3:	// 拒绝邀请
			// The invite refusal can only be toggled outside a team; inside one, a message box is
			// shown instead.
			if (Business.isInATeam() == 0){
				User.refuseOtherAskJoinTeam = !User.refuseOtherAskJoinTeam;
				((Button) sbase).setText(User.refuseOtherAskJoinTeam ? Const.other_str[74] : Const.other_str[75]);
			}else
				CtrlManager.MessageBox(Const.other_str[130]);
			break;
		case 4:	// 小地图
			GameScreen.m_DrawMiniMap = !GameScreen.m_DrawMiniMap;
			((Button) sbase).setText(GameScreen.m_DrawMiniMap ? Const.other_str[74] : Const.other_str[75]);
			break;
		case 7:	// 战斗切屏
			GameScreen.m_ShowBattle = !GameScreen.m_ShowBattle;
			((Button) sbase).setText(GameScreen.m_ShowBattle ? Const.other_str[74] : Const.other_str[75]);
			break;
		case 100:	// 设置快捷键
            openShortCutWnd(null, 0);
			break;
		case 101:
			chatListSwitc(23005, wnd);
			wnd.focusedCtrl.setPospx(0, (MyGameCanvas.ch - wnd.focusedCtrl.height) >> 1);
			break;
		case 102:	// 人物模式
			User.setUserMode(1, (User.user_show_sign & 1) == 0);
			((Button) sbase).setText((User.user_show_sign & 1) != 0 ? Const.button_str[124] : Const.button_str[125]);
			break;
		case 103:	// 最大显示玩家数目
			strList = new String[] { MapObject.getMaxValuePlayer(5), MapObject.getMaxValuePlayer(10), MapObject.getMaxValuePlayer(20), Const.other_str[175] };
			break;
		case 200:	// 显示类型
			strList = new String[] { getShowTypeStr(0), getShowTypeStr(1), getShowTypeStr(2), getShowTypeStr(3) };
			break;
		case 201:	// 消息显示条数
			strList = new String[] { getShowMsgAmount(1), getShowMsgAmount(2), getShowMsgAmount(3), getShowMsgAmount(4) };
			break;
		case 202:	// 显示求助
			GameScreen.m_showHelp = !GameScreen.m_showHelp;
			((Button) sbase).setText(GameScreen.m_showHelp ? Const.other_str[74] : Const.other_str[75]);
			sendSetReceiveMessage(6, GameScreen.m_showHelp);
			break;
		case 203:	// 显示山寨
			User.setUserMode(2, (User.user_show_sign & 2) == 0);
			((Button) sbase).setText((User.user_show_sign & 2) == 0 ? Const.other_str[74] : Const.other_str[75]);
			break;
		case 204:	// 名字颜色
			strList = new String[] { Const.text_str[110], Const.text_str[111], Const.text_str[112], Const.text_str[113], Const.text_str[114],	Const.text_str[115] };
			break;
		case 205:	// 战斗显示名字
		case 206:	// 战斗显示血条
			strList = new String[] { Const.other_str[422], Const.other_str[423], Const.other_str[424], Const.other_str[425] };
			break;
		}

		// Only rows that show a choice list open a menu; the pick comes back through
		// sysSetMenuComm.
		if (strList != null)
			Engine.createMenu(strList, wnd);
	}

	// 回调
	public void sysSetMenuComm(CustomScreen wnd) {
		ScreenBase sbase = CustomScreen.getScreenBase(wnd, wnd.getfocusedID(), 1002);
		// Pulls the chosen menu index and text. Rows 103, 200 and 201 return early with their own
		// text, and every other row shows the selected text.
		int sel = m_Engine.getMenuSelIndex(0);
		String seltext = m_Engine.getMenuSelStr(10);
		switch (sbase.upID) {
		case 103:// 最大显示玩家数目
			MapObject.setMaxValuePlayer(sel);
			((Button) sbase).setText(MapObject.getMaxValuePlayer(-1));
			return;
		case 200:// 显示类型
			GameScreen.m_ShowType = sel;
			((Button) sbase).setText(seltext);
			return;
		case 201:// 消息显示条数
			// The menu lists amounts 1..4, so index 0 maps to amount 1.
			GameScreen.m_MagAmount = (sel + 1);
			((Button) sbase).setText(getShowMsgAmount(-1));
			return;
		case 204:// 名字颜色
			MapObject.nameColorIndex = sel;
			break;
		case 205:// 战斗显示名字
			BattleScreen.ShowNameType = sel;
			break;
		case 206:// 战斗显示血条
			BattleScreen.ShowBloodType = sel;
			break;
		default:
			break;
		}
		((Button) sbase).setText(seltext);
	}

	private String getShowTypeStr(int SeType) {
		if (SeType == -1)
			SeType = GameScreen.m_ShowType;

		// Types outside 0..3 give an empty string.
		switch (SeType) {
		case 0:
			return Const.other_str[425];

		case 1:
			return Const.other_str[426];

		case 2:
			return Const.other_str[427];

		case 3:
			return Const.other_str[422];
		}
		return "";
	}

	private String getShowMsgAmount(int SeType) {
		if (SeType == -1)
			SeType = GameScreen.m_MagAmount;

		StringBuffer str = null;
		// The first AppendStr creates the buffer from null; the later calls append to that same
		// buffer.
		str = Utils.AppendStr(str, Const.other_str[483]);
		Utils.AppendStr(str, SeType);
		Utils.AppendStr(str, Const.other_str[109]);
		return (str.toString());
	}

	/**
	 * 打开BOSS装备获得界面
	 */
	public CustomScreen openBossItemWnd(CustomScreen showWnd, Vector itemInfo) {
		if (showWnd == null) {
			showWnd = CtrlManager.openCtrl(90);
			showWnd.setVarAt(0, itemInfo);
			showWnd.setVarAt(1, new MyLong(System.currentTimeMillis()));
		}
		itemInfo = (Vector) showWnd._getVarAt(0);
		int vis = itemInfo.size();

		Grid ctrl = null;
		// Panels are filled from 90024 down to 90004; only the hidden ones take an item, and each
		// fill pops one entry off the queue.
		int[] cid = { 90024, 90014, 90004 };
		if (vis > 0) {					// 添加新的物品信息
			for (int i = 0; i < cid.length; i++) {
				ctrl = (Grid) showWnd.getCtrl(cid[i]);
				if (!ctrl.isVisible()) {
					bossItemWndAddData(showWnd, ctrl, itemInfo, cid[i] + 3);
					bossItemWndCtrlVisiable(showWnd, cid[i] - 1, true);
					showWnd.setFocusedId(cid[i]);
					// Stop as soon as the queue drains so that later hidden panels stay hidden and
					// the focus stays on the last panel filled.
					if (itemInfo.size() == 0)					// 队列中无数据
						return showWnd;
				}
			}
		} else {
			CtrlManager.closeCtrl(90);
			return null;
		}
		return showWnd;
	}

	private void bossItemWndAddData(CustomScreen showWnd, Grid ctrl, Vector itemInfo, int id) {
		// Takes the head of the queue as [server id, type id, name, icon type]. The entry is
		// removed at the end, so the queue must be non-empty on entry.
		MyDataType itemInfoD[] = (MyDataType[]) itemInfo.elementAt(0);
		Button button = new Button("", 0, 0);
		button.upID = itemInfoD[0].getData();			// 服务器ID
		button.downID = itemInfoD[1].getData();			// 物品类型ID
		button.setImage(ItemEx.getItemTypeImageIndex(itemInfoD[3].getData()));		// 物品图标
		button.setItemQualityByTypeID(button.downID);
		ctrl.setGridObj(button, 0);
		ctrl.setGridObj(new Button(itemInfoD[2].toString(), Utils.color(button.downID), 0), 1);			// 物品名称
		button = (Button) showWnd.getCtrl(id);
		button.m_SaveVal = 1003;					// 按钮信息
		itemInfo.removeElementAt(0);
	}

	/**
	 * 处理物品获取按钮事件
	 */
	public boolean bossItemLeftCtrl(CustomScreen showWnd, int ctrlID) {
		// Each boss item panel is numbered in tens: base+4 is the grid, +5 and +6 are the two
		// action buttons. Any other last digit closes the window.
		int ctrlType = ctrlID % 10;
		if (ctrlType == 4) {	// 物品信息按钮
			ScreenBase sb = CustomScreen.getScreenBase(showWnd, ctrlID, 1000);
			PacketProcess.getInstance().createPacket(1032, new MyByte((byte) 16), new MyInteger(sb.downID));
			return true;
		} else if (ctrlType == 5) {
            // The grid sits one id below the +5 button, so its upID (the server id) is sent with a
            // trailing flag of 1.
            ScreenBase sb = CustomScreen.getScreenBase(showWnd, ctrlID - 1, 1000);
			PacketProcess.getInstance().createPacket(1171, new MyShort((short) 0), new MyByte((byte) 1),
					new MyByte((byte) sb.upID), new MyByte((byte) 1));
		} else if (ctrlType == 6) {
            // The grid sits two ids below the +6 button; same request as +5, but with a trailing
            // flag of 0.
            ScreenBase sb = CustomScreen.getScreenBase(showWnd, ctrlID - 2, 1000);
			PacketProcess.getInstance().createPacket(1171, new MyShort((short) 0), new MyByte((byte) 1),
					new MyByte((byte) sb.upID), new MyByte((byte) 0));
		} else {
			CtrlManager.closeCtrl(90);
			return false;
		}

		Vector itemInfo = (Vector) showWnd._getVarAt(0);

		if (itemInfo.size() == 0) {							// 队列中无数据
			// With the queue empty, the panel just handled is retired by shifting the panels above
			// it down a slot, then hiding the topmost one that is still showing.
			if (ctrlID == 90025 || ctrlID == 90026) {
				if (bossItemCheckVisiable(showWnd, 90014)) {
					if(bossItemCheckVisiable(showWnd, 90004))
						bossItemWndCtrlVisiable(showWnd, 90003, false);						// 隐藏按钮
					else
						bossItemWndCtrlVisiable(showWnd, 90013, false);						// 隐藏按钮
				} else {
					CtrlManager.closeCtrl(90);
					return false;
				}
			} else if (ctrlID == 90015 || ctrlID == 90016) {				// 隐藏面板
				if(bossItemCheckVisiable(showWnd, 90004))
					bossItemWndCtrlVisiable(showWnd, 90003, false);						// 隐藏按钮
				else {
					bossItemWndCtrlVisiable(showWnd, 90013, false);						// 隐藏按钮
					showWnd.setFocusedId(90025);
				}
			} else {
				bossItemWndCtrlVisiable(showWnd, 90003, false);						// 隐藏按钮
				showWnd.setFocusedId(90015);
			}
		} else {
			// Round the pressed control id down to its panel base and add 4 to reach the panel's
			// grid, e.g. 90016 -> 90010 -> 90014; the next queued item refills the same panel.
			ctrlID /= 10;
			ctrlID *= 10;
			ctrlID += 4;			// 确定当前框ID
			Grid ctrl = (Grid) showWnd.getCtrl(ctrlID);
			bossItemWndAddData(showWnd, ctrl, itemInfo, ctrlID + 3);
		}
		return true;
	}

	/**
	 * 控件可见时把其内容移到下一个面板
	 */
	private boolean bossItemCheckVisiable(CustomScreen showWnd, int src) {

		Grid srcC = (Grid) showWnd.getCtrl(src);
		// Copies the icon and name cells plus the button's m_SaveVal into the panel ten ids
		// higher. It returns false, copying nothing, when the source panel is hidden.
		if (srcC.isVisible()) {
			int dest = src + 10;
			Grid pG2 = (Grid) showWnd.getCtrl(dest);
			pG2.setGridObj(srcC.getGridObj(0), 0);
			pG2.setGridObj(srcC.getGridObj(1), 1);
			((Button) showWnd.getCtrl(dest + 3)).m_SaveVal = ((Button) showWnd.getCtrl(src + 3)).m_SaveVal;
			return true;
		}
		return false;
	}

	/**
	 * 设置BOSS物品显示窗口控件
	 */
	private void bossItemWndCtrlVisiable(CustomScreen showWnd, int offset, boolean visiable) {
		// Each panel spans five consecutive control ids starting at offset, one below its grid id,
		// e.g. 90003..90007 for the grid 90004.
		for (int i = 0; i < 5; i++) {
			if (visiable)
			    showWnd.activeCtrl(offset + i, false);
			else
			    showWnd.disactiveCtrl(offset + i);
		}
	}

	public CustomScreen _createBag(int mapType, CustomScreen Wnd, int mode, String sbath[], int curtype) {
		CustomScreen bw = CtrlManager.QueryCustomScreen(93);
		if (bw != null)
			bw.onInit();
		else
			bw = CtrlManager.openCtrl(93);

		if (Wnd == null)
			Const.CREATE_BAG_WNDID = 93;
		else
			Const.CREATE_BAG_WNDID = Wnd.getID() / 1000;

		m_bagScreenMenu = sbath;
		bw.initPageData(93005, 2, 0, ((Grid) bw.getCtrl(93005)).getSelMaxLine(), null);

		// With mode bit 1 set, the tab list is cleared and disabled, and no items are loaded.
		if ((mode & 1) != 0) {
			((StringList) bw.getCtrl(93006)).clear();
			bw.disactiveCtrl(93006);
		} else {
			_setBagMode(bw, mapType);
			_reLoadBagObject(bw, 93005, 93006, mode, -1, curtype);
		}
		return bw;
	}

	private void _setBagMode(CustomScreen m_wnd, int mapType) {
		// A mapType below 1 falls back to bag type 0x1.
		if (mapType < 1)
			mapType = 0x0001;

		Vector vc = new Vector();
		int curType = 0x1;

		// Walks the single-bit flags from 0x1 to 0x400000 and adds one tab name per set bit.
		for (int i = 0x1; i <= 0x400000; i *= 0x2) {
			if ((mapType & i) != 0) {
				// When 0x400 is set without 0x1, that tab is shown under the 0x1 name and 0x400
				// becomes the current type.
				if (i == 0x400 && (mapType & 0x1) == 0) {
					vc.addElement(ItemEx.getBagName(0x1));
					curType = 0x400;
				} else {
					vc.addElement(ItemEx.getBagName(i));
				}
				// A mapType that is exactly one flag stops right after its own tab.
				if (mapType == i)
					break;
			}
		}

		m_wnd.getVarAt(0).setType(curType);
		int count = vc.size();
		String bagNames[] = new String[count];
		for (int i = 0; i < count; i++)
			bagNames[i] = (String) vc.elementAt(i);

		((StringList) m_wnd.getCtrl(93006)).addStringArray(bagNames);
	}

	public CustomScreen openBagScreenWnd(CustomScreen showWnd, String[] sbag, Object data) {
		CustomScreen bw = CtrlManager.QueryCustomScreen(93);
		if (bw != null)
			bw.onInit();
		else
			bw = CtrlManager.openCtrl(93);

		Const.CREATE_BAG_WNDID = showWnd.getID() / 1000;

		m_bagScreenMenu = sbag;
		bw.setVarAt(5, data);

		itctrl_add_title(bw, 0, 0, 0, 93006);
		bw.initPageData(93005, 2, 0, ((Grid) bw.getCtrl(93005)).getSelMaxLine(), null);

		_reLoadBagObject(bw, 93005, 93006, 0, -1, -1);
		return bw;
	}

	private Grid reflushWnd_bagFunction(CustomScreen wnd, String tabStr, int ctrl_id, Vector vCurInfo) {
		// The grid is only activated and filled when there is at least one entry; otherwise the
		// method returns null.
		if (CustomScreen.isActiveCtrl(wnd, ctrl_id, ctrl_id, vCurInfo != null && vCurInfo.size() > 0)) {
			Grid _g = (Grid) wnd.getCtrl(ctrl_id);
			int count = vCurInfo.size(); // 这里填入 背包格子数
			int width = _g.getSelMaxCol();
			_g.tensileGridAmount(count * width, false);
			Button button = null;

			for (int j = 0; j < count; j++) {
				// Each entry is [image, numeric id, label]; downID is fixed at 0.
				Object oo[] = (Object[]) vCurInfo.elementAt(j);
                button = new Button("", 0, 0);
				button.setImage((ImagePointer) oo[0]);// 图标
				button.upID = ((MyDataType) oo[1]).getData(); // 编号
				button.downID = 0; // 类别
				int offset = j * width;
				_g.setGridObj(button, offset++);
				_g.setGridObj(new Button(oo[2].toString(), Const.colorValArray[0], 0), offset++);
			}

			return _g;
		} else {
			return null;
		}
	}

	// 创建 技能tab页
	private Grid reflushWnd_bagSkill(CustomScreen wnd, String tabStr, int ctrl_id, Vector vCurInfo) {
		if (CustomScreen.isActiveCtrl(wnd, ctrl_id, ctrl_id, vCurInfo != null && vCurInfo.size() > 0)) {
			Grid _g = (Grid) wnd.getCtrl(ctrl_id);
			int count = vCurInfo.size(); // 这里填入 背包格子数
			int width = _g.getSelMaxCol();
			_g.tensileGridAmount(count * width, false);
			Button button = null;

			for (int j = 0; j < count; j++) {
				// Each entry is [id, item type, name, category]; the icon comes from the item
				// type.
				MyDataType oo[] = (MyDataType[]) vCurInfo.elementAt(j);
				button = new Button("", 0, 0);
				button.upID = oo[0].getData(); // 项目编号
				button.downID = oo[3].getData(); // 类别
				button.setImage(ItemEx.getItemTypeImageIndex(oo[1].getData()));// 图标
				int offset = j * width;
				_g.setGridObj(button, offset++);
				_g.setGridObj(new Button(oo[2].toString(), Const.colorValArray[0], 0), offset++);
			}

			return _g;
		} else {
			return null;
		}
	}

}
