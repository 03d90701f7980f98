package work.mainzy;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.Utils;
import java.util.Vector;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import work.highwnd.InputForm;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;

public class Business {
    public BusinessOne m_BusinessOne;
    public Engine m_Engine;

    public long autoAskJoinBeginTime;
    public long autoJoinBeginTime;

    /**
     * 装备打造的左边的控件
     */
    public void _madeEquipLeftCtrl(CustomScreen pScreen) {
        int focusedID = pScreen.getfocusedID();
        // Every branch below dereferences pSB, so nothing happens when no control is focused.
        ScreenBase pSB = CustomScreen.getScreenBase(pScreen, focusedID, 1000);
        if (pSB == null) {
            return;
        }

        int nCommand = pScreen.getVarAt(0).getData();
        int type = pScreen.getVarAt(2).getData();									//得到操作类型
        switch(focusedID) {
            case 57040:
                if (type == 0) {
                    // The list selection is shifted by 5 before sending. Example: the first entry,
                    // selection 0, goes out as 5.
                    PacketProcess.getInstance().createPacket(1521, new MyShort((short)16),
                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57005, 0).upID),
                            new MyByte((byte)(((StringList) pSB).getSel()+5)));
                }
                break;
            case 57004:
                if (nCommand == 100) {
                    if (pSB.upID == -1) {	//设置
                        InputForm.displayable("请输入每日最多可提取的物品上限：", 4, 32, CustomScreen.getScreenBase(pScreen, focusedID, 1002).getString(), pScreen);
                    } else {				//修改
                        Engine.createMenu(new String[]{"允许", "不允许"}, pScreen);
                    }
                } else if(nCommand != 101) {
                    // nCommand cannot be 2871 inside this branch, because the outer test admits
                    // 2871 only when type is 1 or 3.
                    if(nCommand == 2846 ||
                            nCommand == 2892 ||
                            type == 3 || type == 1) {
                        if(nCommand == 2871)
                            CtrlManager.MessageBox("该位置只能放入山寨守护兽！");
                        else {
                            if (pSB.upID == -1) {
                                int nBagType;
                                switch(nCommand) {
                                    case 2846:
                                        nBagType = 14336;
                                        break;
                                    case 2878:
                                        nBagType = 31744;
                                        break;
                                    case 2891:
                                        nBagType = 1;
                                        break;
                                    case 2892:
                                        nBagType = 2048;
                                        break;
                                    default:
                                        nBagType = 2;
                                }
                                // Only command 2883 passes 0 as the right-hand argument to the
                                // bag. Every other command passes -1.
                                int nRight = (nCommand == 2883 ? 0 : -1);
                                m_BusinessOne._createBag(nBagType, pScreen, 0, new String[]{Const.text_str[9], Const.button_str[2]}, nRight);
                            } else {
                                Engine.createMenu(new String[]{Const.button_str[2], Const.button_str[141]}, pScreen);
                            }
                        }
                    } else {
                        PacketProcess.getInstance().createPacket(1032, new MyByte((byte)16), new MyInteger(pSB.upID));
                    }
                }
                break;
            case 57006:
                if(type == 3) {
                    // When slot 57004 is empty and the message box was shown, nothing else
                    // happens. For command 2891 the box returns false, so the bag still opens.
                    if (CustomScreen.getScreenBase(pScreen, 57004, 1000).upID != -1
                            || !_madeEquipMenuMsgbox(pScreen, 57004, nCommand)) {
                        if (pSB.upID == -1) {
                            int nRight = (nCommand == 2891) ? 1 : 8192;
                            m_BusinessOne._createBag(nRight, pScreen, 0, new String[]{Const.text_str[9], Const.button_str[2]}, -1);
                        }else {
                            Engine.createMenu(new String[]{Const.button_str[2], Const.button_str[141]}, pScreen);
                        }
                    }
                    return;
                } else {
                    if (type == 1) {
                        if (pSB.upID == -1) {
                            _madeEquipMenuMsgbox(pScreen, 57004, nCommand);
                            return;
                        } else if(nCommand == 2877) {	//可以放入多个材料
                            InputForm.displayable("放入更多的材料可以提高改造的效果，请输入材料的数量：", 8, 32, pSB.leftID+"", pScreen);
                            return;
                        }
                    }
                }
                PacketProcess.getInstance().createPacket(1032, new MyByte((byte)16), new MyInteger(pSB.upID));
                break;
            case 57008:
                // An empty first slot (upID -1) blocks every request from this control and only
                // prompts the player to fill it.
                if (CustomScreen.getScreenBase(pScreen, 57004, 1000).upID == -1) {
                    _madeEquipMenuMsgbox(pScreen, 57004, nCommand);
                } else {
                    if(nCommand == 2846) {
                        PacketProcess.getInstance().createPacket(1032, new MyByte((byte)8),
                                new MyInteger(pSB.downID));
                    } else if(nCommand == 2847) {
                        if(CustomScreen.getScreenBase(pScreen, 57010, 1000).upID == -1)
                            _madeEquipMenuMsgbox(pScreen, 57010, nCommand);
                        else {
                            PacketProcess.getInstance().createPacket(1032, new MyByte((byte)14),
                                    new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 1000).downID),
                                    new MyInteger(CustomScreen.getScreenBase(pScreen, 57010, 1000).downID));
                        }
                    } else if(pSB.rightID != -1) {
                        PacketProcess.getInstance().createPacket(1032, new MyByte((byte)18),
                                new MyInteger(pSB.rightID),
                                new MyInteger(pSB.upID));
                    } else if(nCommand == 2825 ||
                            nCommand == 2826 ||
                            nCommand == 2852 ||
                            nCommand == 2870 ||
                            nCommand == 2872) {
                        PacketProcess.getInstance().createPacket(1032, new MyByte((byte)11),
                                new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 1000).downID),
                                new MyInteger(pSB.upID));
                    } else {
                        PacketProcess.getInstance().createPacket(1032, new MyByte((byte)16),
                                new MyInteger(pSB.upID));
                    }
                }
                break;
            case 57010:
                if(nCommand == 2847 || nCommand == 2883) {
                    if (CustomScreen.getScreenBase(pScreen, 57004, 1000).upID == -1) {
                        _madeEquipMenuMsgbox(pScreen, 57004, nCommand);
                    } else if (pSB.upID == -1) {
                        int nRight = (nCommand == 2883) ? 0 : -1;
                        m_BusinessOne._createBag(2, pScreen, 0, new String[]{Const.text_str[9], Const.button_str[2]}, nRight);
                    }else {
                        Engine.createMenu(new String[]{Const.button_str[2], Const.button_str[141]}, pScreen);
                    }
                }
                break;
            case 57020:
                if (nCommand == 100) {
                    CtrlManager.EditBox("确定更改*3"
                            + CustomScreen.getScreenBase(pScreen, 57003, 0).getString()
                            + "*0的权限吗？", "", CtrlManager.idWndtoidCtrl(57) + 1, -1, false,
                            pScreen, null);
                } else if (type != 3 && type != 1 && nCommand != 2846 && nCommand != 2892) {
                    String str = pScreen.getCtrl(57001).getString();
                    if (str.equals("")) {
                        str = Const.other_str[73];
                        pScreen.getVarAt(1).setType(1);
                        if (nCommand == 2812) {
                            PacketProcess.getInstance().createPacket(1521, new MyShort((short) 17),
                                    new MyInteger(CustomScreen.getScreenBase(pScreen, 57003, 0).upID));

                        } else {
                            ScreenBase pSBClient = CustomScreen.getScreenBase(pScreen, 57005, 0);
                            PacketProcess.getInstance().createPacket(1521, new MyShort((short) 3),
                                    new MyInteger(pSBClient.upID),
                                    new MyByte((byte) pSBClient.downID));
                        }
                    }

                    CtrlManager.MessageBox(str);
                } else {
                    // The required slots are checked in order: the main item first, then slot
                    // 57006 for type 3, then slot 57010 for command 2847. Only the first missing
                    // slot is reported.
                    if (CustomScreen.getScreenBase(pScreen, 57004, 1000).upID == -1) {
                        _madeEquipMenuMsgbox(pScreen, 57004, nCommand);
                    } else if (type == 3 && CustomScreen.getScreenBase(pScreen, 57006, 1000).upID == -1) {
                        _madeEquipMenuMsgbox(pScreen, 57006, nCommand);
                    } else if (nCommand == 2847 && CustomScreen.getScreenBase(pScreen, 57010, 1000).upID == -1) {
                        _madeEquipMenuMsgbox(pScreen, 57010, nCommand);
                    } else {
                        String str = pScreen.getCtrl(57001).getString();
                        if (str.equals("")) {
                            ScreenBase pSBItem = CustomScreen.getScreenBase(pScreen, 57004, 1000);
                            switch (nCommand) {
                                case 2883:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 15),
                                            new MyInteger(pSBItem.downID),
                                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57010, 1000).downID));
                                    break;
                                case 2887:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 18),
                                            new MyInteger(pSBItem.downID),
                                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57005, 1000).upID));
                                    break;
                                case 2891: {
                                    MyInteger myTemp = new MyInteger(0);
                                    // m_SaveStr must hold a decimal integer, or parseInt throws
                                    // NumberFormatException.
                                    myTemp.nData = Integer.parseInt(((Button) pScreen.getCtrl(57020)).m_SaveStr);
                                    PacketProcess.getInstance().createPacket(1009,
                                            new MyShort((short) 137),
                                            new MyByte((byte) 0),
                                            new MyInteger(pSBItem.downID),
                                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57006, 1000).downID),
                                            myTemp);
                                    break;
                                }
                                case 2846:
                                    PacketProcess.getInstance().createPacket(1506,
                                            new MyShort((short) 10),
                                            new MyInteger(pSBItem.downID),
                                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57005, 0).upID));
                                    break;
                                case 2871:
                                case 2878:
                                    PacketProcess.getInstance().createPacket(1506,
                                            new MyShort((short) 4),
                                            new MyByte((byte) 0),
                                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 1000).downID),
                                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57006, 1000).downID));
                                    break;
                                case 2847:
                                    PacketProcess.getInstance().createPacket(1009,
                                            new MyShort((short) 116),
                                            new MyInteger(pSBItem.downID),
                                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57010, 1000).downID));
                                    break;
                                case 2877:
                                    _create_itemaliter_update(pScreen, (short) 4, null, 0);
                                    break;
                                case 2827:
                                    ScreenBase pSB2 = CustomScreen.getScreenBase(pScreen, 57006, 1000);
                                    PacketProcess.getInstance().createPacket(1009,
                                            new MyShort((short) 76),
                                            new MyInteger(pSBItem.downID),
                                            new MyInteger(pSB2.upID),
                                            new MyByte((byte) pSB2.downID),
                                            new MyInteger(pSB2.leftID));
                                    break;
                                case 2823:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 75),
                                            new MyInteger(pSBItem.downID));
                                    break;
                                case 2824:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 77),
                                            new MyInteger(pSBItem.downID));
                                    break;
                                case 2826:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 9),
                                            new MyInteger(pSBItem.downID));
                                    break;
                                case 2852:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 118),
                                            new MyInteger(pSBItem.downID));
                                    break;
                                case 2870:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 125),
                                            new MyInteger(pSBItem.downID));
                                    break;
                                case 2872:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 127),
                                            new MyInteger(pSBItem.downID));
                                    break;
                                case 2882:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 12),
                                            new MyInteger(pSBItem.downID));
                                    break;
                                default:
                                    PacketProcess.getInstance().createPacket(1534, new MyShort((short) 7),
                                            new MyInteger(pSBItem.downID));
                                    break;
                            }
                        } else {
                            CtrlManager.MessageBox(str);
                        }
                    }
                }
                break;
            case 57021:
            case 57022:
                if(nCommand == 2827 || nCommand == 2846 || nCommand == 2877 || nCommand == 2887) {
                    ScreenBase pSBLeft = CustomScreen.getScreenBase(pScreen, 57004, 1000);
                    if(pSBLeft.upID == -1)
                        _madeEquipMenuMsgbox(pScreen, 57004, nCommand);
                    else {
                        // Command 2846 sends a 4-byte extra field. The other commands send a
                        // single byte.
                        MyDataType extraType = (nCommand == 2846) ? new MyInteger(0) : new MyByte((byte)0);
                        _madeEquip_createPack(pScreen, nCommand, new MyInteger(pSBLeft.downID), extraType, new MyShort((short)0));
                    }
                }
                break;
        }
    }

    /**
     * 打造装备的菜单提示消息
     */
    private boolean _madeEquipMenuMsgbox(CustomScreen pScreen, int nSel, int nCommand) {
        // A selector of 0 leaves focus unchanged.
        if(nSel != 0)
            pScreen.setFocusedId(nSel);
        String str = Const.other_str[169];
        switch(nCommand) {
            case 2846:
            case 2878:
                str = Const.button_str[49];
                break;
            // Command 2891 shows no message and returns false, so callers go on as if the slot
            // were optional.
            case 2891:
                return false;
        }
        CtrlManager.MessageBox("请先选择"+str);
        return true;
    }

    /**
     * 装备打造的菜单命令
     */
    public void _madeEquipMenuCommand(CustomScreen pScreen) {
        int nCommand = pScreen.getVarAt(0).getData();
        int nSel = pScreen.getfocusedID();
        MyDataType[] pDT;

        if(nSel == 57021 && nCommand == 2827) {
            // This selection vector is consumed once and then cleared, so a second menu command
            // here without rebuilding it fails.
            pDT = (MyDataType[])BusinessTwo.m_screenTempVec.elementAt(m_Engine.getMenuSelIndex(10));
            _madeEquip_createPack(pScreen, nCommand, new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 1000).downID),
                    pDT[1], pDT[2]);
            BusinessTwo.m_screenTempVec = null;
            return;
        }

        if(nSel == 57022) {
            switch(nCommand) {
                case 2846:
                case 2887:
                    pDT = (MyDataType[])BusinessTwo.m_screenTempVec.elementAt(m_Engine.getMenuSelIndex(10));
                    _madeEquip_createPack(pScreen, nCommand, new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 1000).downID), pDT[0], null);
                    BusinessTwo.m_screenTempVec = null;
                    return;
                case 2877:
                    pDT = (MyDataType[])BusinessTwo.m_screenTempVec.elementAt(m_Engine.getMenuSelIndex(10));
                    _create_itemaliter_update(pScreen, (short)2, pDT[0], 0);
                    BusinessTwo.m_screenTempVec = null;
                    return;
            }
        }

        String sel = this.m_Engine.getMenuSelStr(10);
        int nResult = -1;
        if(sel.equals("允许") || sel.equals("不允许")) {
            nResult = sel.equals("允许") ? 1 : 0;
            CustomScreen.getScreenBase(pScreen, nSel, 1000).upID = nResult;
            ((Button)CustomScreen.getScreenBase(pScreen, nSel, 1002)).setText(sel);
        } else if(sel.equals(Const.button_str[2])) {
            // Pet-based commands (2846, 2878, 2892) open the pet status window. All other commands
            // request item details.
            if(nCommand != 2892 && nCommand != 2878 &&
                    nCommand != 2846)
                PacketProcess.getInstance().createPacket(1032, new MyByte((byte)1), new MyInteger(CustomScreen.getScreenBase(pScreen, nSel, 1000).downID));
            else
                openPetStatusWnd(null, 0, 0, CustomScreen.getScreenBase(pScreen, nSel, 1000).downID);
        } else if(sel.equals(Const.button_str[141])) {
            if(nCommand == 2878)
                nResult = nSel==57006?8192:17408;
            else if(nCommand == 2846)
                nResult = 14336;
            else if(nCommand == 2891)
                nResult = 1;
            else if(nCommand == 2892)
                nResult = 2048;
            else
                nResult = 2;

            int nRight = (nCommand == 2883) ? 0 : -1;
            m_BusinessOne._createBag(nResult, pScreen, 0, new String[]{Const.text_str[9], Const.button_str[2]}, nRight);
        }
    }

    /**
     * 装备打造中从背包选择物品后的命令
     */
    public void _madeEquipBagCommand(CustomScreen pScreen) {
        MyInteger nOffer = null;
        boolean bNeedUse = true;
        short nShort = 0;
        Object obj = m_BusinessOne.get_bag_obj(true);
        int nCommand = pScreen.getVarAt(0).getData();

        if(nCommand == 2846) {
            // For pet commands the bag object must be a Pet. For the remaining commands it must be
            // an ItemEx, or the cast fails.
            nOffer = new MyInteger(((Pet)obj).getID());
            this._madeEquip_createPack(pScreen, nCommand, nOffer, new MyInteger(0), null);
        } else if(nCommand == 2878 || nCommand == 2892) {
            nOffer = new MyInteger(0);
            MyInteger nTemp1 = new MyInteger(0);
            if(pScreen.getfocusedID() == 57004) {
                // When the first slot is focused for command 2892, the first slot's leftID is sent
                // first and the pet second.
                if(nCommand == 2892) {
                    nOffer.nData = CustomScreen.getScreenBase(pScreen, 57004, 1000).leftID;
                    nTemp1.nData = ((Pet)obj).getID();
                } else
                    nOffer.nData = ((Pet)obj).getID();
            } else {
                nOffer.nData = CustomScreen.getScreenBase(pScreen, 57004, 1000).downID;
                nTemp1.nData = ((Pet)obj).getID();
            }
            this._madeEquip_createPack(pScreen, nCommand, nOffer, nTemp1, null);
        }else {
            if (pScreen.getfocusedID() == 57010 && nCommand == 2847) {
                MyGameCanvas.setConnectNowTime(true, false);
                PacketProcess.getInstance().createPacket(1009,
                        new MyShort((short) 114),
                        new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 1000).downID),
                        new MyInteger(((ItemEx) obj).ID));
            } else {
                nOffer = new MyInteger(((ItemEx) obj).ID);

                if (nCommand == 2883 ||
                        nCommand == 2891) {
                    MyInteger nNode = new MyInteger(0);
                    MyInteger nItem = new MyInteger(0);
                    MyInteger nExtent = new MyInteger(0);
                    if (pScreen.getfocusedID() == 57004) {
                        nNode.nData = ((ItemEx) obj).ID;
                        ScreenBase pSB = CustomScreen.getScreenBase(pScreen, 57006, 1000);
                        if (pSB != null) {
                            nItem.nData = pSB.downID;
                            // An empty secondary slot (-1) is sent as 0.
                            if (nItem.nData == -1)
                                nItem.nData = 0;
                        }
                    } else {
                        nNode.nData = CustomScreen.getScreenBase(pScreen, 57004, 1000).downID;
                        nItem.nData = ((ItemEx) obj).ID;
                    }
                    if (nCommand == 2891)//放入材料的数量
                        nExtent.nData = Integer.parseInt(((Button) pScreen.getCtrl(57020)).m_SaveStr);

                    this._madeEquip_createPack(pScreen, nCommand, nNode, nItem, nExtent);
                    // Commands 2883 and 2891 have already sent their own three-field packet, so
                    // the generic item packet below is skipped.
                    bNeedUse = false;
                }

                if (bNeedUse)
                    this._madeEquip_createPack(pScreen, nCommand, nOffer, new MyByte((byte) 0), new MyShort(nShort));
            }
        }
    }

    /**
     * 进行物品更新
     * @param pScreen
     * @param nOprateType 操作类型，为2时替换当前选中行的值
     * @param pTemp 为空时使用57005的upID作为父包裹
     * @param rpackID 操作类型为2时写入选中行的值
     */
	public void _create_itemaliter_update(CustomScreen pScreen, short nOprateType, MyDataType pTemp, int rpackID) {
		Grid _grid = (Grid)pScreen.getCtrl(57006);			//得到gridList
		int nSize = 3;
		// One Index short is appended per selectable grid line only when no parent pack is passed
		// in. Callers that supply pTemp send just the three header fields.
		if(pTemp == null)
			nSize = nSize+_grid.getSelMaxLine();
		
		MyDataType[] pDT = new MyDataType[nSize];
		pDT[0] = new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 0).downID);		//要修改的item
		if(pTemp == null)
			pDT[1] = new MyInteger(CustomScreen.getScreenBase(pScreen, 57005, 0).upID);		//父包裹
		else
			pDT[1] = pTemp;			//父包裹
		
		// The count byte tells the receiver how many Index shorts follow. It is 0 when pTemp is
		// supplied, because then nSize stays 3.
		pDT[2] = new MyByte((byte)(nSize-3));		//后续数据的个数

		// The grid is read row by row. nPos is the number of columns, so dividing the selected
		// cell index by it gives the row. Example: 4 columns and selection 9 give row 2.
		int nPos = _grid.getSelMaxCol();
		int nCol = _grid.getSel()/nPos;			//当前选中的行

		// Each trailing entry is the leftID of the first cell in its row. For operation type 2,
		// the selected row's value is replaced by rpackID, and a negative rpackID is clamped to 0.
		for(int i=3; i<nSize; i++)	{
			if(nOprateType == 2 && i-3 == nCol)
				pDT[i] = new MyShort((short)(rpackID < 0 ? 0 : rpackID));		//Index
			else
				pDT[i] = new MyShort((short)_grid.getGridObj((i-3)*nPos).leftID);		//Index
		}

		// pDT is passed as trailing arguments after the operation-type short, so its order (item,
		// parent pack, count, indices) is the wire order.
		PacketProcess.getInstance().createPacket(1534, new MyShort(nOprateType), pDT);
        MyGameCanvas.setConnectNowTime(true, false);
	}

    /**
     * 队长离开队伍
     */
    public void teamLeaderLeaveTeam() {
        leaveTeam(getTeamLeaderID());
    }

    /**
     * 离开队伍
     */
    public void leaveTeam(int nLeaderId) {
        // A subcommand 9 packet is always sent before the leave request that names the leader.
        PacketProcess.getInstance().createPacket(1023, new MyShort((short)9));
        PacketProcess.getInstance().createPacket(1023, new MyShort((short)1),
                new MyInteger(nLeaderId));
        this.m_BusinessOne.itctrl_wnd_command(CtrlManager.QueryCustomScreen(145), 4, -1, 0);
    }

    /**
     * 处理离开队伍
     * @param nLeaderId 离开的成员ID
     */
    public void resolveTeamLeave(int nLeaderId, String szName) {
        setMemberPetShow(nLeaderId);
        // deleteTeamMember returning false marks the departure as a substitution, which is
        // forwarded to the team window as flag 1.
        boolean isSubstitution = !deleteTeamMember(nLeaderId);

        CustomScreen pScreen = CtrlManager.QueryCustomScreen(145);
        if (pScreen != null) {
            this.m_BusinessOne.itctrl_wnd_command(pScreen, 4, -1, isSubstitution ? 1 : 0);
            m_Engine.closeMenuWnd();
        }
    }

    /**
     * 申请加入组队
     */
    private void sendApplyInTeam(MyInteger nOtherID) {
        PacketProcess.getInstance().createPacket(1023, new MyShort((short) 6), nOtherID);
    }

    /**
     * 每30秒最多发送一次自动入队请求
     */
    public void beginAutoJoinTask() {
        long temptime = System.currentTimeMillis();
        // Throttles the request to one every 30000 ms. Because autoJoinBeginTime starts at 0, the
        // very first call always sends.
        if (temptime - this.autoJoinBeginTime >= 30000) {
            this.autoJoinBeginTime = temptime;
            PacketProcess.getInstance().createPacket(1023, new MyShort((short) 0x34),
                    new MyInteger(EntityManager.s_pUser.getID()));
        }
    }

    /**
     * 每70秒最多自动发送一次邀请
     */
    public void beginAutoAskingJoinTeam() {
        long temptime = System.currentTimeMillis();
        // Same throttle as beginAutoJoinTask, with a 70000 ms interval. The timestamp is updated
        // before sending, so the next window starts counting at this call.
        if (temptime - this.autoAskJoinBeginTime >= 70000) {
            this.autoAskJoinBeginTime = temptime;
            this.sendAutoAskingJoinTeam();
        }
    }

    /**
     * 自动邀请附近玩家加入队伍
     */
    private void sendAutoAskingJoinTeam() {
        //附近所有玩家
        Vector allPlayers = EntityManager.s_OtherPlayerDB;
        // The number of free team slots assumes a team holds 7 members. With 4 members, up to 3
        // invitations go out. With 7 or more, `remind` is zero or negative and the loop sends
        // none.
        int remind = 7 - EntityManager.s_teamMembers.size();
        if(allPlayers.size() <= 0)
            return;

        OtherPlayer pOther;
        int targetID;
        // The nearby-player list is copied so that removing picked entries never changes
        // EntityManager.s_OtherPlayerDB itself.
        Vector allPlayersCopy = new Vector(allPlayers.size());
        int i=0;
        for(i=0; i<allPlayers.size(); i++)
            allPlayersCopy.addElement(allPlayers.elementAt(i));

        int count = allPlayersCopy.size();
        if(count > remind)
            count = remind;
        int nCount = 0;
        // Sends invitations to at most `count` players picked at random from a working copy. `i`
        // counts only invitations actually sent. `nCount` counts candidates skipped because they
        // are already teamed. Each pass removes the picked entry, so the copy shrinks by one every
        // iteration. Example: with 3 free slots and 10 nearby players of whom 2 are already
        // teamed, at most 3 invitations are sent.
        for(i=0; i<count && nCount<allPlayersCopy.size(); ) {		//随机挑选玩家
            int index = Utils.RandGet(allPlayersCopy.size());
            pOther =(OtherPlayer) allPlayersCopy.elementAt(index);
            targetID = pOther.getID();

            // The null check comes after getID() has already been called on pOther, so a null
            // entry fails one line above this test.
            if(pOther == null || this.queryTeamMember(targetID) != null || isInTeam(pOther))
                nCount++;
            else {
                // One request goes to players whose byte parameter 27 is 1 and whose level is
                // within 5 of the team average. Example: a team average of 40 accepts levels 35
                // through 45. Every other player gets the ordinary askForJoinTeam request.
                if(pOther.getByteParamAt(27) == 1 &&
                        Math.abs(pOther.getLevel()-getTeamMemberAverageLev()) <= 5) {
                    PacketProcess.getInstance().createPacket(1023, new MyShort((short)41), new MyInteger(targetID));
                } else {
                    this.askForJoinTeam(new MyInteger(targetID));
                }
                i++;
            }
            // Removing the picked player guarantees that no one is drawn twice. It also stops the
            // loop once every candidate has been drawn, since RandGet then has an empty range to
            // draw from.
            allPlayersCopy.removeElementAt(index);
        }
    }
}
