package work.mainzy;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.Utils;

import java.util.Vector;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Digit;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;

public class BusinessOne {
    public Business m_Business;

    /**
     * The list index picks the source. 0 gives user equipment, 1 gives eudemon equipment and 2
     * gives horse equipment. Any other index falls back to the bag vector from get_bag_obj_vec(2,
     * -1).
     */
    public Vector getEquipArray(int selid) {
        int s32EquipType = selid;
        Vector aimVect;

        switch (s32EquipType) {
        case 0:
            aimVect = EntityManager.equipUserDB;
            break;
        case 1:
            aimVect = EntityManager.m_equipEudemonDB;
            break;
        case 2:
            aimVect = EntityManager.m_equipHorseDB;
            break;
        default:
            aimVect = EntityManager.get_bag_obj_vec(2, -1);
            break;
        }
        return aimVect;
    }

    public CustomScreen openEquipRepeWnd(CustomScreen screen) {
        if (screen == null) {
            screen = CtrlManager.openCtrl(25);
        }
        // The page data must be set up from the grid's line count before the grid is filled by
        // reloadEquipReapirWnd.
        screen.initPageData(25015, 2, 0, ((Grid) screen.getCtrl(25015)).getSelMaxLine(), null);
        equRepairWndFlushMoney(screen);
        reloadEquipReapirWnd(screen, true);
        return screen;
    }

    /**
     * 维修窗口刷新金钱
     */
    public void equRepairWndFlushMoney(CustomScreen wndEx) {
        if (wndEx == null) {
            return;
        }
        Grid wndGrid = ((Grid) wndEx.getCtrl(25013));
        Button button = new Button("", 0, 0);
        button.setImage(ItemEx.getImage(3200));
        wndGrid.setGridObj(button, 0);
        Digit digit = new Digit(30, 8, 2, 0);
        digit.setDigitVal(EntityManager.s_pUser.getIntParamAt(15));
        wndGrid.setGridObj(digit, 1);
    }

    /**
     * 
     * @param wnd 窗口.
     * @param isInit 是否初始化.
     */
    public void reloadEquipReapirWnd(CustomScreen wnd, boolean isInit) {
        StringList typeSl = ((StringList) wnd.getCtrl(25012));
        Vector aimVect = getEquipArray(typeSl.getSel());
        // The grid 25015 is active only when the selected list has entries. Otherwise the
        // empty-list control 25020 takes its place.
        boolean repairAbleFlag = CustomScreen.isActiveCtrl(wnd, 25015, 25015, aimVect.size() > 0);
        if (repairAbleFlag == true) {
            int equipLen = aimVect.size();
            Grid wndGrid = ((Grid) wnd.getCtrl(25015));
            int seleColSize = wndGrid.getSelMaxCol();
            // The grid is sized to one row per item times the column count before it is filled.
            // The loop writes cells equipIndex*cols through equipIndex*cols+2, so it assumes at
            // least three columns.
            wndGrid.tensileGridAmount(equipLen * seleColSize, false);
            for (int equipIndex = 0; equipIndex < equipLen; equipIndex++) {
                ItemEx item = (ItemEx) aimVect.elementAt(equipIndex);
                Button button = new Button("", 0, 0);
                button.setItemQuality(item);
                button.upID = item.ID;
                // downID marks a button as needing repair. It is set only when the item is at
                // least one point below its limit. equipRepairLeftCtrl reads this flag to decide
                // between sending a repair packet and showing a message.
                if (item.amountLimit - item.amount >= 1) {
                    button.downID = 1; // 大于0的才需要维修
                }
                int typeGridIndex = equipIndex * seleColSize;
                wndGrid.setGridObj(button, typeGridIndex);
                button = new Button(item.name, Utils.color(ItemEx.convertInt(item.itemTypeID)), 0);
                wndGrid.setGridObj(button, ++typeGridIndex);
                button = new Button((int) item.amount + "/" + (int) item.amountLimit,
                        Const.colorValArray[item.amount == 0 ? 2 : 0], 0);
                wndGrid.setGridObj(button, ++typeGridIndex);
            }
            // The grid is saved after all cells are set. The isInit flag goes on to saveGridObj,
            // so a reload can be told apart from the first fill.
            Grid.saveGridObj(wndGrid, isInit);
            wnd.disactiveCtrl(25020);
        } else {
            wnd.disactiveCtrl(25015);
            wnd.activeCtrl(25020, false);
        }
    }

    /**
     * 维修窗口左键
     */
    public void equipRepairLeftCtrl(CustomScreen screen) {
        // The focused ID is turned into a string and parsed back to an int. A value that is not
        // numeric would throw NumberFormatException.
        int cid = Integer.parseInt(screen.getfocusedID() + "");
        if (cid == 25014) {
            if (screen.getCtrl(25015).isVisible()) {
                // The "repair all" packet carries the selected category index, so it relies on the
                // list order matching getEquipArray. It is sent only while the equipment grid is
                // visible, meaning the list is non-empty.
                PacketProcess.getInstance().createPacket(1009, new MyShort((short) 15),
                        new MyShort((short) ((StringList) screen.getCtrl(25012)).getSel()));
                MyGameCanvas.setConnectNowTime(true, false);
            }
        } else if (cid == 25015) {
            ScreenBase screenBase = CustomScreen.getScreenBase(screen, cid, 1000);
            if (screenBase.downID == 1) {
                // upID holds the item ID that reloadEquipReapirWnd stored on the icon button.
                PacketProcess.getInstance().createPacket(1009, new MyShort((short) 14),
                        new MyInteger(screenBase.upID));
                MyGameCanvas.setConnectNowTime(true, false);
            } else {
                CtrlManager.MessageBox("此装备无需修理！");
            }
        }
    }

    /**
     * 打开道具窗口
     * 
     * @param defType
     *            道具窗口的种类
     */
    public void openItCtrlWnd(CustomScreen screen, int defType, int defSubType, int menuIndex) {
        if (screen == null) {
            screen = CtrlManager.openCtrl(145);
        }
        screen.initPageData(145005, 2, 0, ((Grid) screen.getCtrl(145005)).getSelMaxLine(), null);
        screen.getVarAt(0).setType(defType);
        screen.getVarAt(1).setType(defSubType);
        itWndFlushMoney(screen);
        itctrl_add_title(screen, defType, defSubType, menuIndex, 145003);
        _reLoadBagObject(screen, 145005, 145003, 0, -1, -1);
    }

    public static void itctrl_add_title(CustomScreen wnd, int defType, int defSubType, int menuIndex, int subCtrID) {
        // Window IDs encode their group in the thousands. For example, 145003 / 1000 = 145 selects
        // the item-window case.
        int wndGroup = wnd.id / 1000;
        String[] labels = null;
        switch (wndGroup) {
        case 12:
            if (defType == 1) {
                labels = new String[] { Const.button_str[85] };
            } else {
                labels = new String[] { Const.button_str[85], "仇人" };
            }
            break;
        case 33:
            // For group 33, defType is split into tens and ones. Only values ending in 0 get the
            // multi-tab list, and a tens digit of 1 picks the three-tab variant.
            if (defType % 10 == 0) {
                if (defType / 10 == 1) {
                    labels = new String[] { Const.text_str[198], Const.button_str[15], Const.text_str[78] };
                } else {
                    // SYN ranks 4 and below get one extra tab, text_str[77].
                    if (EntityManager.s_pUser.get_SYN_rank() <= 4) {
                        labels = new String[] { Const.button_str[103], Const.button_str[122],
                                Const.text_str[76],
                                Const.text_str[77], Const.text_str[75] };
                    } else {
                        labels = new String[] { Const.button_str[103], Const.button_str[122],
                                Const.text_str[76],
                                Const.text_str[75] };
                    }
                }
            } else {
                labels = new String[] { Const.button_str[103] };
            }
            break;
        case 93: {
            // For group 93 the tabs depend on Const.CREATE_BAG_WNDID. Any value other than 122 or
            // 24 leaves labels null, so no tabs are added.
            if (Const.CREATE_BAG_WNDID == 122) {
                labels = new String[] { Const.text_str[14],
                        Const.button_str[31],
                        Const.button_str[33], };
            } else if (Const.CREATE_BAG_WNDID == 24) {
                labels = new String[] { Const.button_str[31] };
            }
            break;
        }
        case 38:
            labels = new String[] { Const.button_str[72], Const.button_str[18] };
            break;
        case 39:
            if (defType == 1) {
                labels = new String[] { "实力", Const.other_str[118], Const.button_str[49],
                        Const.button_str[143] };
            } else if (defType == 0) {
                labels = new String[] { Const.button_str[73], Const.other_str[169],
                        Const.button_str[31] };
            } else if (defType == 2888) {
                labels = new String[] { Const.button_str[17] };
            } else if (defType == 2889) {
                labels = new String[] { Const.button_str[111] };
            } else if (defType == 2897) {
                labels = new String[] { "重楼" };
            } else if (defType == 2902 || defType == 2903 || defType == 2904 || defType == 2905) {
                labels = new String[] { "2v2", "3v3", "5v5" };
            }
            break;
        case 145:
            switch (defType) {
            case 0:
                wnd.titleCtrl(Const.text_str[4]);
                labels = new String[] {
                        Const.other_str[175],
                        Const.other_str[169],
                        Const.button_str[33],
                        Const.button_str[80]
                };
                break;
            case 1:
            case 3:
                labels = new String[] { Const.button_str[75], Const.button_str[76] };
                break;
            case 2:
                switch (defSubType) {
                case 0:
                    wnd.titleCtrl(Const.text_str[0]);
                    labels = new String[] { Const.button_str[9], Const.button_str[10], Const.text_str[10] };
                    break;
                case 1:
                    wnd.titleCtrl(Const.button_str[50]);
                    labels = new String[] { Const.text_str[43], Const.text_str[44], Const.text_str[45],
                            Const.text_str[46] };
                    break;
                }
                break;
            case 4:
                wnd.titleCtrl(Const.text_str[59]);
                if (defSubType == 1) {
                    labels = new String[] { Const.text_str[11], Const.button_str[95] };
                } else if (defSubType == 2) {
                    labels = new String[] { Const.button_str[122], Const.text_str[68], Const.button_str[95] };
                } else {
                    labels = new String[] { Const.button_str[122], Const.button_str[95] };
                }
                break;
            case 5:
                labels = new String[] { Const.button_str[148] };
                wnd.titleCtrl((new StringBuilder(String.valueOf("周边"))).append(labels[0]).toString());
                break;
            case 6: // 特殊商店
                wnd.titleCtrl("特殊商店");
                // The special shop hides the tab list and control 145007 and repositions the
                // window, so no labels are set here.
                wnd.disactiveCtrl(145003);
                wnd.disactiveCtrl(145007);
                wnd.setWndCtrlPos(145003);
                break;
            }
            break;
        case 146:
            wnd.titleCtrl(Const.button_str[49]);
            if (defType == 0) {
                labels = new String[] { Const.other_str[175], "仙将", "妖兽",
                        Const.button_str[111] };
            }
            break;
        default:
            break;
        }
        // When a case leaves labels null, the tab list is not touched and menuIndex is ignored.
        if (labels != null) {
            StringList sl = (StringList) wnd.getCtrl(subCtrID);
            sl.addStringArray(labels);
            // The selection is applied after the strings are added. menuIndex must be a valid
            // index into the labels.
            sl.setSel(menuIndex);
        }
    }

    public boolean itctrl_wnd_command(CustomScreen wnd, int defType, int defSubType, int command) {
        // A command is handled only when window variable 0 matches defType. The subtype check
        // applies only when defSubType is not -1. If the check fails, false is returned so the
        // caller can try another window.
        if (wnd == null || wnd.getVarAt(0).getData() != defType) {
            return false;
        }
        if (defSubType != -1 && wnd.getVarAt(1).getData() != defSubType) {
            return false;
        }
        switch (command) {
        case 0: // 关闭
        {
            CtrlManager.closeCtrl(145);
            break;
        }
        case 1: {
            _reLoadBagObject(wnd, 145005, 145003, 2, -1, -1);
            break;
        }
        }
        return true;
    }

    /**
     * 刷新道具窗金钱显示
     */
    public void itWndFlushMoney(CustomScreen wnd) {
        int showType = wnd.getVarAt(0).getData();
        int wndGroup = wnd.id / 1000;
        // Pet windows (group 146) show counts instead of money.
        if (wndGroup == 146) {
            Eudemon.getInstance().petWndFlushCount(wnd);
        } else {
            if (showType == 0 || showType == 2 || showType == 1) {
                Grid wndGrid = (Grid) wnd.getCtrl(145004);
                // The check keeps the activation and rewiring from running again on every money
                // refresh.
                if (wndGrid.isVisible() == false) {
                    wnd.activeCtrl(145004, false);
                    if (showType == 1) {
                        // Showing control 145004 between the tab list 145003 and the grid 145005
                        // means the up/down focus links are rewired to pass through it. This is
                        // done only for type 1 and only the first time the control becomes
                        // visible.
                        wndGrid.upID = 145003;
                        wndGrid.downID = 145005;
                        wnd.getCtrl(145003).downID = 145004;
                        wnd.getCtrl(145005).upID = 145004;
                    }
                }
                // The money cell shows the bound balance only when the current tab label is
                // exactly button_str[76]. Any other tab, including a changed string table, shows
                // the normal balance.
                _wndFlushMoney(wnd, 145004, CustomScreen.getListCurStr(wnd, 145003).equals(Const.button_str[76]));
            } else if (showType == 3) {
                wnd.activeCtrl(145004, false);
                Eudemon.getInstance().petWndFlushCount(wnd);
            }
        }
    }

    /**
     * 刷新窗口金钱显示
     */
    public void _wndFlushMoney(CustomScreen wnd, int ctrlID, boolean bindFlag) {
        if (wnd == null) {
            return;
        }
        Grid wndGrid = (Grid) wnd.getCtrl(ctrlID);
        // 小屏幕使用另一种数字样式
        int digitStyle;
        if (MyGameCanvas.cw < 240) {
            digitStyle = 2;
        } else {
            digitStyle = 1;
        }
        Button button = new Button("", 0, 0);
        button.setImage(ItemEx.getImage(3200));
        wndGrid.setGridObj(button, 0);
        Digit digit = new Digit(30, 8, digitStyle, 0);
        // Parameter 16 holds the bound money and 15 the normal money. The choice must match the
        // tab tested by the caller.
        digit.setDigitVal(EntityManager.s_pUser.getIntParamAt(bindFlag ? 16 : 15));
        wndGrid.setGridObj(digit, 1);
        button = new Button("", 0, 0);
        button.setImage(ItemEx.getImage(3201));
        wndGrid.setGridObj(button, 2);
        digit = new Digit(30, 8, digitStyle, 0);
        digit.setDigitVal(EntityManager.s_pUser.getIntParamAt(17));
        wndGrid.setGridObj(digit, 3);
        button = new Button("", 0, 0);
        button.setImage(ItemEx.getImage(3100));
        wndGrid.setGridObj(button, 4);
        digit = new Digit(30, 8, digitStyle, 0);
        // Cell 5 shows a "used/capacity" pair. For example, 12 items with capacity 40 gives
        // "12/40". In bound mode the pair comes from the shop list size and window variable 2
        // instead of the bag.
        if (!bindFlag) {
            digit.setDigitVal(EntityManager.itemDB.size() + "/" + (int) EntityManager.s_pUser.getShortParamAt(9));
        } else {
            digit.setDigitVal(m_Business.m_ItemShop.size() + "/" + wnd.getVarAt(2).getData());
        }
        wndGrid.setGridObj(digit, 5);
    }

    /**
     * 道具窗口左键
     */
    public void itCtrlLeftCtrl(CustomScreen wnd) {
        int showType = wnd.getVarAt(0).getData();
        int cid = Integer.parseInt(wnd.getfocusedID() + "");
        String lb = null;
        if (cid == 145004) {
            lb = CustomScreen.getListCurStr(wnd, 145003);
            if (showType == 1) {
                // Type 1 prompts for an amount. The prompt text includes the current normal or
                // bound balance, depending on the selected tab.
                lb = lb.equals(Const.button_str[75]) ? (Const.other_str[417] + EntityManager.s_pUser
                        .getIntParamAt(15)) : (Const.other_str[416] + EntityManager.s_pUser
                        .getIntParamAt(16));
                CtrlManager.EditBox(lb, Const.other_str[418],
                        CtrlManager.idWndtoidCtrl(145) + 4, -1, true, wnd, null);
            }
        } else if (cid == 145005) {
            lb = CustomScreen.getListCurStr(wnd, 145003);
            Grid wndGrid = (Grid) wnd.getCtrl(145005);
            String[] labels = null;
            switch (showType) {
            case 1:
            case 3: {
                if (lb.equals(Const.button_str[75])) {
                    labels = new String[] { Const.button_str[2], Const.button_str[7] };
                } else {
                    labels = new String[] { Const.button_str[2], Const.button_str[8] };
                }
            }
                break;
            case 2: {
                if (lb.equals(Const.text_str[10])) {
                    // This tab sends its packet straight away with the selected row's upID and
                    // opens no menu.
                    PacketProcess.getInstance().createPacket(1033, new MyShort((short) 10),
                            new MyInteger(CustomScreen.getScreenBase(wnd, 145005, 1000).upID));
                    return;
                }
                if (lb.equals(Const.button_str[10])) {
                    labels = new String[] { Const.button_str[10], Const.button_str[2], Const.button_str[5] };
                } else {
                    labels = new String[] { Const.button_str[9], Const.button_str[2] };
                }
            }
                break;
            case 4: {
                if (lb.equals(Const.text_str[11])) {
                    labels = new String[] { Const.text_str[11], Const.button_str[2], Const.button_str[12] };
                } else if (lb.equals(Const.button_str[122])) {
                    // The selected row's upID is compared with the user's own ID, so a smaller
                    // menu is shown when the user picks themselves.
                    if (CustomScreen.getScreenBase(wnd, 145005, 1000).upID != EntityManager.s_pUser.getID()) {
                        labels = Business.isAClientTeamLeader() ? new String[] { Const.text_str[62],
                                Const.text_str[61], Const.button_str[2], Const.button_str[12],
                                Const.button_str[23], "解散", Const.text_str[63] } : new String[] {
                                Const.button_str[2], Const.button_str[12], Const.button_str[23],
                                Const.text_str[63] };
                    } else {
                        labels = Business.isAClientTeamLeader() ? new String[] { "解散", Const.text_str[63] }
                                : new String[] { Const.text_str[63] };
                    }
                } else if (lb.equals(Const.text_str[68])) {
                    labels = new String[] { Const.text_str[68], Const.button_str[2], Const.button_str[12] };
                } else if (lb.equals(Const.button_str[95])) // 组队选项处理
                {
                    // The team-options tab toggles a setting based on the selected grid line (0 to
                    // 3) and updates that row's text in column 1002. No menu is opened.
                    int selTeamFunc = wndGrid.getGridCurLine();
                    Button isTeamingFun = (Button) CustomScreen.getScreenBase(wnd, 145005, 1002);
                    if (selTeamFunc == 0) {
                        // Auto-join and refusing invites can be changed only while not in a team.
                        // The other two toggles are for the team leader only.
                        if (0 == Business.isInATeam()) {
                            User.autoJoinFlag = !User.autoJoinFlag;
                            if (User.autoJoinFlag) {
                                m_Business.autoJoinBeginTime = System.currentTimeMillis();
                                PacketProcess.getInstance().createPacket(1023, new MyShort((short) 15));
                                isTeamingFun.setText(Const.other_str[74]);
                            } else {
                                PacketProcess.getInstance().createPacket(1023, new MyShort((short) 16));
                                isTeamingFun.setText(Const.other_str[75]);
                            }
                        } else { // 组队中
                            CtrlManager.MessageBox(Const.other_str[130]);
                        }
                    } else if (selTeamFunc == 1) {
                        if (Business.isAClientTeamLeader()) {
                            Const.autoAskingFlag = !Const.autoAskingFlag;
                            isTeamingFun.setText(Const.autoAskingFlag ? (Const.other_str[74])
                                    : (Const.other_str[75]));
                        } else {
                            CtrlManager.MessageBox(Const.other_str[7]);
                        }
                    } else if (selTeamFunc == 2) {
                        if (0 == Business.isInATeam()) {
                            User.refuseOtherAskJoinTeam = !User.refuseOtherAskJoinTeam;
                            isTeamingFun.setText(User.refuseOtherAskJoinTeam ? (Const.other_str[74])
                                    : (Const.other_str[75]));
                        } else { // 组队中
                            CtrlManager.MessageBox(Const.other_str[130]);
                        }
                    } else if (selTeamFunc == 3) {
                        if (Business.isAClientTeamLeader()) {
                            User.TeamAllowJoin = !User.TeamAllowJoin;
                            // TeamAllowJoin shows the label strings the opposite way round from
                            // the other toggles.
                            isTeamingFun.setText(User.TeamAllowJoin ? (Const.other_str[75])
                                    : (Const.other_str[74]));
                        } else {
                            CtrlManager.MessageBox(Const.other_str[7]);
                        }
                    }
                    return;
                } else {
                    labels = null;
                }
            }
                break;
            case 5: {
                int subInfo = wnd.getVarAt(1).getData();
                if (subInfo == 0) {
                    // User.m_tutorMode packs two fields. The low four decimal digits hold a level
                    // threshold and the next digit a flag. For example, 10050 gives threshold 50
                    // and flag 1.
                    if (EntityManager.s_pUser.getLevel() >= User.m_tutorMode % 10000) {
                        labels = new String[] { Const.button_str[2], Const.button_str[12], Const.button_str[23],
                                Const.text_str[153], Const.button_str[97], Const.button_str[20], Const.text_str[68],
                                Const.text_str[56] };
                    } else if (User.m_tutorMode / 10000 % 10 == 0) {
                        labels = new String[] { Const.button_str[2], Const.button_str[12], Const.button_str[23],
                                Const.text_str[153], Const.button_str[97], Const.button_str[20], Const.text_str[68],
                                Const.text_str[55] };
                    } else {
                        labels = new String[] { Const.button_str[2], Const.button_str[12], Const.button_str[23],
                                Const.text_str[153], Const.button_str[97], Const.button_str[20], Const.text_str[68], };
                    }

                } else if (subInfo == 9) {
                    labels = new String[] { Const.text_str[1], Const.button_str[2], Const.button_str[12] };
                } else {
                    // Other subtypes run the relation command directly with the selected row's ID
                    // and open no menu.
                    playerRelationCommand(CustomScreen.getScreenBase(wnd, 145005, 1000).upID, subInfo);
                    labels = null;
                }
                break;
            }
            case 6: {
                labels = new String[] { Const.button_str[9], Const.button_str[2] };
            }
                break;
            default: {
                // In the default case the item ID comes from downID, not upID as in the other
                // cases.
                int itemid = CustomScreen.getScreenBase(wnd, 145005, 1000).downID;
                if (lb.equals(Const.button_str[80])) {
                    // The bounds go through convertInt the same way as the id, so the comparison
                    // runs on converted values rather than raw signed ints. The upper bound is
                    // inclusive and the lower one exclusive.
                    if ((ItemEx.convertInt(itemid) > ItemEx.convertInt(-2104967297)) && (ItemEx.convertInt(itemid) <= ItemEx.convertInt(-2094967297))) {
                        labels = new String[] { Const.button_str[2], Const.button_str[3], Const.button_str[5] };
                    } else {
                        // An empty label stands in for the middle entry, so the menu keeps three
                        // slots and the positions of the other entries do not shift.
                        labels = new String[] { Const.button_str[2], "", Const.button_str[5] };
                    }
                } else {
                    if (ItemEx.TestType(24, itemid) || ItemEx.TestType(21, itemid)) {
                        if ((ItemEx.convertInt(itemid) > ItemEx.convertInt(-2104967297))
                                && (ItemEx.convertInt(itemid) <= ItemEx.convertInt(-2094967297))) {
                            labels = new String[] { Const.button_str[2], Const.button_str[3], Const.button_str[5] };
                        } else {
                            labels = new String[] { Const.button_str[2], "", Const.button_str[5] };
                        }
                    } else if (ItemEx.TestType(61, itemid) || ItemEx.TestType(59, itemid)
                            || ItemEx.TestType(60, itemid)) {
                        labels = new String[] { Const.button_str[2], "", Const.button_str[5] };
                    } else {
                        long longID = (long) itemid;
                        // A negative item id widens to a negative long, so it never falls in these
                        // ranges and always gets the full three-entry menu.
                        if (!(longID > 2352810000L && longID < 2352869999L) && !(longID > 2342110000L && longID < 2342299999L) && !(longID > 2303000000L && longID < 2304999999L)) {
                            labels = new String[] { Const.button_str[2], Const.button_str[3], Const.button_str[5] };
                        } else {
                            labels = new String[] { Const.button_str[2], "", Const.button_str[5] };
                        }

                    }
                }
            }
            }
            // 显示菜单列表
            Engine.createMenu(labels, wnd);
        }
    }

}
