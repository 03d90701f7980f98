package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;

import java.util.Vector;

import work.api.AdvancedString;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;

public class BusinessOne {

    public Business m_Business;
    public BusinessTwo m_BusinessTwo;
    public Vector m_bagScreenItemVec;
    String[] m_bagScreenMenu;
    public Vector m_itCtrl_vec;
    public Vector m_petCtrl_vec;

    public void businessOneOnInit(int id, CustomScreen screen) {
        // Each screen id sets up its own state. Screen 11 only sets var0 to -1, and ids not listed
        // here are left untouched.
        if (id != 11) {
            if (id != 93) {
                if (id != 122) {
                    if (id == 145 || id == 146) {
                        // For screens 145 and 146, a focused map object saved by a download
                        // replaces the current focus. The value -1 means none is saved.
                        if (GameScreen.download_focusedMapObjId != -1) {
                            GameScreen.focusedMapObjId = GameScreen.download_focusedMapObjId;
                        }
                        if (id == 145) {
                            this.m_itCtrl_vec = new Vector();
                            this.m_Business.m_ItemShop = new Vector();
                        } else {
                            this.m_petCtrl_vec = new Vector();
                        }
                        screen.setVarAt(0, new MyInteger(0));
                        screen.setVarAt(1, new MyInteger(0));
                        screen.setVarAt(2, new MyInteger(1));
                        // Slot 3 keeps the grid's own width array, read from control id + 5.
                        screen.setVarAt(3, ((Grid) screen.getCtrl(screen.id + 5)).m_gridArryW);
                        screen.setVarAt(4, new MyString(""));
                    }
                } else {
                    this.m_Business.m_shortCutSet_skill = new Vector();
                }
            } else {
                this.m_bagScreenItemVec = new Vector(5);
                screen.setVarAt(0, new MyInteger(1));
                screen.setVarAt(1, new MyInteger(0));
                screen.setVarAt(2, new MyString(""));
                screen.setVarAt(3, new MyString(""));
                screen.setVarAt(4, new MyInteger(0));
                screen.setVarAt(5, null);
            }
        } else {
            screen.setVarAt(0, new MyInteger(-1));
        }
    }

    public void destroyBusinessOne(int id) {
        if (id != 21) {
            if (id != 22) {
                if (id != 93) {
                    if (id != 122) {
                        if (id != 145) {
                            if (id == 146) {
                                this.m_petCtrl_vec = null;
                            }
                        } else {
                            this.m_itCtrl_vec = null;
                            this.m_Business.m_ItemShop = null;
                            this.m_Business.m_vipShopItem = null;
                            this.m_BusinessTwo.setTipVisble(0);
                            // Clears the saved focus so that a later open of 145 or 146 does not
                            // restore an old one.
                            GameScreen.download_focusedMapObjId = -1;
                        }
                    } else {
                        this.m_Business.m_shortCutSet_skill = null;
                    }
                } else {
                    this.m_bagScreenItemVec = null;
                    this.m_bagScreenMenu = null;
                }
            } else {
                AdvancedString.destroyFocusedPosY();
            }
        } else {
            AdvancedString.destroyFocusedPosY();
        }
    }

    // id ,var0 is type Id
    public void tabFirst(CustomScreen itctrlScreen, int id) {
        if (itctrlScreen == null) {
            itctrlScreen = CtrlManager.openCtrl(39);
        }
        itctrlScreen.setVarAt(0, new MyShort((short) id));
        itctrl_add_title(itctrlScreen, id, 0, 0, 39002);
        firstOk(itctrlScreen, true);
    }

    public void firstOk(CustomScreen itctrlScreen, boolean flag) {
        StringList sL = (StringList) itctrlScreen.getCtrl(39002);
        int tabVar0 = itctrlScreen.getVarAt(0).getData();
        String tarSelStr = sL.getString();
        if (flag) {
            MyDataType[] data_type = null;
            if (tabVar0 == 0) {
                itctrlScreen.disactiveCtrl(39004);
                // Control 39004 is enabled only for the other_str[169] choice. It is disabled
                // first so that any other choice leaves it inactive.
                if (tarSelStr.equals(Const.button_str[73])) {
                    data_type = new MyDataType[]{new MyShort((short) 0)};
                } else if (tarSelStr.equals(Const.other_str[169])) {
                    data_type = new MyDataType[]{new MyShort((short) 1)};
                    itctrlScreen.activeCtrl(39004);
                } else if (tarSelStr.equals(Const.button_str[31])) {
                    data_type = new MyDataType[]{new MyShort((short) 2)};
                }
                // When the selection matches none of the three strings, data_type stays null and
                // data_type[0] throws NullPointerException. The selection must therefore always be
                // one of them.
                PacketProcess.getInstance().createPacket(1532,
                        data_type[0]);
            } else if (tabVar0 == 1) {
                if (tarSelStr.equals(Const.text_str[25])) {
                    data_type = new MyDataType[]{new MyShort((short) 10)};
                } else if (tarSelStr.equals(Const.other_str[118])) {
                    data_type = new MyDataType[]{new MyShort((short) 40)};
                } else if (tarSelStr.equals(Const.button_str[49])) {
                    data_type = new MyDataType[]{new MyShort((short) 70)};
                } else if (tarSelStr.equals(Const.button_str[143])) {
                    data_type = new MyDataType[]{new MyShort((short) 65)};
                } else {
                    return;
                }
                // The paging state is created on first use. Afterwards it is reset and only the
                // type field is replaced, at page data slots starting at 4.
                if (itctrlScreen.getPageData(0) == null) {
                    itctrlScreen
                            .initPageData(
                            0,
                            1151,
                            1,
                            ((Grid) itctrlScreen
                            .getCtrl(39004))
                            .getSelMaxLine(), data_type);
                } else {
                    // Only data_type[0] is used per request. initPageData receives the whole
                    // array, but reuse writes one slot per element.
                    itctrlScreen.resetPageData(0, -1, 0, 1, 0);
                    for (int i = 0; i < data_type.length; i++) {
                        itctrlScreen.getPageData(i + 4).setType(
                                data_type[i].getData());
                    }
                }
                TextEx itextEx = (TextEx) itctrlScreen.getCtrl(39005);
                itextEx.clean();
                itctrlScreen.notifyFlushPage(0);
            } else {
                switch (tabVar0) {
                    case 2897: {
                        data_type = new MyDataType[]{new MyShort((short) 20)};
                        break;
                    }
                    case 2889:
                        data_type = new MyDataType[]{new MyShort(
                                    (short) 8800)};
                        break;
                    case 2888:
                        data_type = new MyDataType[]{new MyShort((short) 66)};
                        break;
                    case 2902:
                    case 2903:
                    case 2904:
                    case 2905: {
                        // Only "2v2", "3v3" and "5v5" set data_type. Any other selection leaves it
                        // null, and the loop below it then throws NullPointerException.
                        tabVar0 -= 2902;// 对应0,1,2,3
                        if (tarSelStr.equals("2v2")) {
                            data_type = new MyDataType[]{new MyShort(
                                        (short) (tabVar0 * 10 + 72))};
                        } else if (tarSelStr.equals("3v3")) {
                            data_type = new MyDataType[]{new MyShort(
                                        (short) (tabVar0 * 10 + 73))};
                        } else if (tarSelStr.equals("5v5")) {
                            data_type = new MyDataType[]{new MyShort(
                                        (short) (tabVar0 * 10 + 75))};
                        }
                        break;
                    }
                    default: {
                        return;
                    }
                }
                if (itctrlScreen.getPageData(0) == null) {
                    itctrlScreen
                            .initPageData(
                            0,
                            1151,
                            1,
                            ((Grid) itctrlScreen
                            .getCtrl(39004))
                            .getSelMaxLine(), data_type);
                } else {
                    itctrlScreen.resetPageData(0, -1, 0, 1, 0);
                    for (int i = 0; i < data_type.length; i++) {
                        itctrlScreen.getPageData(i + 4).setType(
                                data_type[i].getData());
                    }
                }
                TextEx itextEx = (TextEx) itctrlScreen.getCtrl(39005);
                itextEx.clean();
                itctrlScreen.notifyFlushPage(0);
            }
        } else {
            // With flag false, an action is taken only when the grid has focus and its selected
            // cell holds a button. The request code depends on the tab and on the current list
            // selection.
            if (itctrlScreen.getfocusedID() == 39004) {
                Button m_exchange_btn = (Button) CustomScreen.getScreenBase(
                        itctrlScreen, itctrlScreen.getfocusedID(), 1001);
                if (m_exchange_btn == null) {
                    return;
                }
                short mode;
                switch (tabVar0) {
                    case 2902:
                    case 2903:
                    case 2904:
                    case 2905: {
                        mode = 7;
                        PacketProcess.getInstance().createPacket(1530,
                                (new MyShort(mode)),
                                new MyInteger(m_exchange_btn.upID),
                                new MyByte((byte) 0));
                        return;
                    }
                    default: {
                        if (tarSelStr.equals(Const.button_str[49]) || tarSelStr.equals(Const.button_str[111])) {
                            PacketProcess.getInstance().createPacket(1127,
                                    (new MyByte((byte) 15)),
                                    new MyInteger(m_exchange_btn.upID));
                        } else if (tarSelStr.equals(Const.other_str[169])) {
                            PacketProcess.getInstance().createPacket(1032,
                                    (new MyByte((byte) 1)),
                                    new MyInteger(m_exchange_btn.upID));
                        } else {
                            PacketProcess.getInstance().createPacket(1303,
                                    (new MyByte((byte) 1)),
                                    new MyInteger(m_exchange_btn.upID));
                        }
                    }
                }
            }
        }
    }

    public void ArenaResult_Ok(CustomScreen itctrlScreen) {
        if (itctrlScreen.getfocusedID() == 13002) {
            ScreenBase m_exchange_btn = CustomScreen.getScreenBase(
                    itctrlScreen, 13002, 1000);
            if (m_exchange_btn == null) {
                return;
            }
            PacketProcess.getInstance().createPacket(1530,
                    (new MyShort((short) 7)), new MyInteger(m_exchange_btn.upID),
                    new MyByte((byte) 0));
        }
    }

    /**
     * 竞技场成绩 - 按键处理
     *
     * @param itctrlScreen
     * @param flag
     */
    public void ArenaRecord_Ok(CustomScreen itctrlScreen, boolean flag) {
        ScreenBase m_exchange_btn = CustomScreen.getScreenBase(
                itctrlScreen, 14005, 1001);
        if (m_exchange_btn == null) {
            return;
        }
        if (flag) {
            StringList sL = (StringList) itctrlScreen.getCtrl(14002);
            PacketProcess.getInstance().createPacket(1530,
                    (new MyShort((short) 7)),
                    new MyInteger(m_exchange_btn.upID),
                    new MyByte((byte) sL.getSel()));
        } else {
            if (itctrlScreen.getfocusedID() == 14005) {
                // Opens the history window, or reuses it, for the record's id. The call passes
                // null so that ArenaHistory_Ok opens screen 15 itself.
                ArenaHistory_Ok(null, true, new MyInteger(m_exchange_btn.upID));
            }
        }
    }

    /**
     * 竞技场历史记录 - 按键处理
     *
     * @param ArenaHistory
     * @param flag
     * @param myDataType 代表点击后的id
     */
    public void ArenaHistory_Ok(CustomScreen ArenaHistory, boolean flag,
            MyDataType myDataType) {
        if (ArenaHistory == null) {
            ArenaHistory = CtrlManager.openCtrl(15);
        }
        if (flag) {
            StringList sL = (StringList) ArenaHistory.getCtrl(15002);
            MyDataType mdt[] = new MyDataType[]{
                (myDataType == null ? ArenaHistory.getPageData(4)
                : (myDataType)), new MyByte((byte) sL.getSel())
            };
            ArenaHistory.initPageData(0, 1530, 10, ((Grid) ArenaHistory.getCtrl(15004)).getSelMaxLine(), mdt);
            ArenaHistory.notifyFlushPage(0);
        }
    }

    public void shortCutWndBagCommand(CustomScreen itctrlScreen,
            Object skillListData) {
        ItemEx itemEx = null;
        int id;
        int ShortCutId;
        if (skillListData instanceof ItemEx) {
            itemEx = (ItemEx) skillListData;
            id = itemEx.m_Photo;
            // Item shortcuts are sent as photo id + 8000000. getShortCutImg takes the remainder
            // mod 1000000 to get the image back, and notify_shortCut_event reads the millions
            // digit 8 as an item.
            id += 8000000;
            ShortCutId = itemEx.itemTypeID;
        } else {
            ScreenBase sBase = (ScreenBase) skillListData;
            id = sBase.upID;
            ShortCutId = sBase.downID;
        }
        boolean axle_direction;
        int list_index = ((Grid) itctrlScreen.getCtrl(122005)).getGridCurLine();
        int axle_control = StringList.getListIndexOrKeyNum(list_index);

        axle_direction = ((StringList) itctrlScreen.getCtrl(122004)).getSel() == 0;
        // Sub-command 3 is sent for the system key set (selection 0) and 7 for the battle set. The
        // key slot is sent as a single byte.
        PacketProcess.getInstance().createPacket(1523, new MyByte((byte) (axle_direction ? 3 : 7)), new MyInteger(id), new MyByte((byte) axle_control), new MyInteger(ShortCutId));
        MyGameCanvas.setConnectNowTime(true, false);
    }

    public void shortCutWndLeftCtrl_1(CustomScreen itctrlScreen) {
        Vector mdt[];
        int ctrlID = itctrlScreen.getfocusedID();
        if (ctrlID == 122004) {
            this.shortCutWndInit_1(itctrlScreen);
        } else if (ctrlID == 122005) {
            mdt = new Vector[]{
                        new Vector(), new Vector()
                    };
            if (((StringList) itctrlScreen.getCtrl(122004)).getSel() == 0) {// 系统快捷键
                String name[] = new String[]{Const.button_str[106],
                            Const.button_str[63], Const.button_str[49],
                            Const.button_str[80], Const.button_str[78],
                            Const.button_str[81], Const.text_str[17],
                            Const.button_str[85], Const.button_str[82],
                            Const.button_str[87], Const.button_str[83],
                            Const.text_str[54], Const.text_str[92],
                            Const.button_str[24] + Const.button_str[148]
                        };
                // Entry 10 is skipped, so image 3110 and value 11 are never offered. Entry 13 uses
                // image 3300 rather than 3113, which is why getShortCutImg treats id 14 apart.
                for (int i = 0; i < 14; i++) {
                    if (i == 10) {
                        continue;
                    }
                    if (i == 13) {
                        mdt[0].addElement(new Object[]{
                            ItemEx.getImage(3300), new MyInteger(i + 1), name[i]
                        });
                    } else {
                        mdt[0].addElement(new Object[]{
                            ItemEx.getImage(3100 + i), new MyInteger(i + 1), name[i]
                        });
                    }
                }
                // In system mode the right list is the shared vector filled in for screen 122. It
                // is created in businessOneOnInit and cleared to null in destroyBusinessOne.
                mdt[1] = m_Business.m_shortCutSet_skill;
            } else {// 战斗快捷键
                String name[] = new String[]{Const.button_str[101],
                            Const.button_str[33], Const.button_str[34],
                            Const.button_str[35]};
                // Index 1 is skipped, so the battle list offers values 21, 23 and 24 with images
                // 3302, 3304 and 3305, plus value 9 added below.
                for (int i = 0; i < 4; i++) {
                    if (i == 1) {
                        continue;
                    }
                    mdt[0].addElement(new Object[]{
                        ItemEx.getImage(3302 + i), new MyInteger(21 + i), name[i]
                    });
                }
                mdt[0].addElement(new Object[]{
                    ItemEx.getImage(3108), new MyInteger(9), Const.button_str[82]
                });

                int size = EntityManager.m_skillLearnLook.size();
                for (int i = 0; i < size; i++) {
                    MyDataType[] data = (MyDataType[]) EntityManager.m_skillLearnLook
                            .elementAt(i);
                    // Only learned skills with data[7] above zero are listed. Skills whose data[7]
                    // is 20, or whose data[9] is non-zero, are left out as well.
                    if (data[7].getData() <= 0) {
                        continue;
                    }
                    if (data[7].getData() == 20) {
                        continue;
                    }
                    if (data[9].getData() != 0) {
                        continue;
                    }
                    // The entry's id is the skill id + 9000000, which is how notify_shortCut_event
                    // later treats it as a skill shortcut.
                    mdt[1].addElement(new MyDataType[]{
                        new MyInteger(data[4].getData() + 9000000), data[4],
                        data[0], data[1]
                    });
                }
            }

            this.openBagScreenWnd(itctrlScreen, null, mdt);
        } else if (ctrlID == 122006) {
            CtrlManager
                    .EditBox("是否确定还原按键设置到默认状态？", "", itctrlScreen.id + 2, -1, false,
                    itctrlScreen, null);
        }
    }

    public void shortCutWndInit_1(CustomScreen itctrlScreen) {
        Vector vec = ((StringList) itctrlScreen.getCtrl(122004)).getSel() == 0 ? EntityManager.m_shortCutDB
                : EntityManager.m_shortCutDB_battle;
        int size = vec.size();
        int keyNum, iNum;
        Grid itemListCtrl = (Grid) itctrlScreen.getCtrl(122005);
        int getMaxCol = itemListCtrl.getSelMaxCol();
        // The grid is stretched to one row per stored shortcut. Each row's position comes from its
        // key number, not from the loop index, so rows follow key order.
        itemListCtrl.tensileGridAmount(size * getMaxCol, false);
        for (int i = 0; i < size; i++) {
            MyDataType data[] = (MyDataType[]) vec.elementAt(i);
            keyNum = StringList.getListIndexOrKeyNum(data[1].getData());

            Button curCtrlObj = new Button("", 0, 0);
            // 保存id
            curCtrlObj.upID = data[0].getData();
            curCtrlObj.setImage(getShortCutImg(curCtrlObj.upID));

            // A row holds the icon, the name, one empty cell and then the key label. For that
            // reason iNum is advanced once more without placing an object.
            iNum = keyNum * getMaxCol;
            itemListCtrl.setGridObj(curCtrlObj, iNum++);
            curCtrlObj = new Button(data[2].toString(), Const.colorValArray[9],
                    0);
            itemListCtrl.setGridObj(curCtrlObj, iNum++);
            iNum++;
            curCtrlObj = new Button(StringList.getNumberStr(data[1].getData()),
                    Const.colorValArray[0], 0);
            itemListCtrl.setGridObj(curCtrlObj, iNum++);
        }
        itctrlScreen.setWndCtrlPos(122005);
    }

    public ImagePointer getShortCutImg(int id) {
        // Ids 0 and 100 both get the same image. Ids 1–13 map to images 3100–3112, id 14 to 3300,
        // and 21–24 to 3302–3305, matching the lists built in shortCutWndLeftCtrl_1.
        if (id == 0 || id == 100) {
            return new ImagePointer(5610000);
        }
        if (id < 14) {
            return ItemEx.getImage(3100 + (id - 1));
        }
        if (id == 14) {
            return ItemEx.getImage(3300);
        } else if (id < 25) {
            return ItemEx.getImage(3302 + (id - 21));
        } else {
            // Ids from 25 up are built as kind*1000000 + image id, so the remainder recovers the
            // image. For example, 8003105 gives image 3105.
            return ItemEx.getImage(id % 1000000);
        }
    }

    public void openShortCutWnd(CustomScreen itctrlScreen, int curpower) {
        if (itctrlScreen == null) {
            itctrlScreen = CtrlManager.openCtrl(122);
            // The stored shortcuts are requested once, only when the window is newly opened.
            PacketProcess.getInstance().createPacket(1523,
                    (new MyByte((byte) 2)));
            itctrlScreen.titleCtrl(Const.other_str[112]);
        }
        StringList stringlist = (StringList) itctrlScreen
                .getCtrl(122004);
        stringlist.setSel(curpower);
        this.shortCutWndInit_1(itctrlScreen);
    }

    // 获取聊天信息类型
    public int getChatMsgType(int id) {
        // Maps a chat tab index to a message type code. Any unknown index gives 0.
        switch (id) {
            case 0:
                return 2021;
            case 1:
                return 2001;
            case 2:
                return 2003;
            case 3:
                return 2004;
            case 4:
                return 2000;
            case 5:
                return 2031;
            default:
                return 0;
        }
    }

    /**
     * Both the tab indices 1–5 and the message type codes are accepted, so the same channel gets
     * the same colour either way, for example 1 and 2001 both give "*3".
     */
    private String getTalkColor(int id) {
        switch (id) {
            case 1:
                return "*3";
            case 2:
                return "*6";
            case 3:
                return "*7";
            case 4:
                return "*4";
            case 5:
                return "*5";
            case 2031:
                return "*5";
            case 2001:
                return "*3";
            case 2003:
                return "*6";
            case 2000:
                return "*4";
            case 2004:
                return "*7";
            case 2026:
                return "*2";
            default:
                return "*0";
        }
    }

    public void notify_shortCut_event(int index, boolean axle_direction) {
        int listIndex = StringList.getListIndexOrKeyNum(index);
        if (listIndex == -1) {
            return;
        }

        MyDataType data[] = EntityManager.getShortCutDB(index,
                axle_direction ? EntityManager.m_shortCutDB_battle
                : EntityManager.m_shortCutDB);
        if (data == null) {
            return;
        }
        switch (data[0].getData()) {
            case 9: {
                String chatTab = null;
                // When there are unread private messages, the chat opens on the button_str[12]
                // tab; otherwise no tab is given.
                openChatScreen(getMonogmyMsgCont() > 0 ? Const.button_str[12] : chatTab);
                break;
            }
            case 10: {
                this.m_Business.selectCurrentNpc();
                return;
            }
            case 13: {
                byte rank = EntityManager.s_pUser.get_SYN_rank();
                // A user with rank 0 gets the list window instead of the system screen.
                if (rank == 0) {
                    this.m_BusinessTwo.openSynListWnd(null, 12);
                } else {
                    this.m_BusinessTwo.synSystemInit(null, 0, 0);
                }
                break;
            }
            case 2: {// 人物状态
                m_Business.openPlayerStatus(null, 0, 0, (new MyInteger(
                        EntityManager.s_pUser.getID())));
                break;
            }
            case 1: {// 物品栏
                openItCtrlWnd(null, 0, 0, 0);
                break;
            }
            case 3: {// 宠物
                Eudemon.getInstance().openPetCtrl(null, 0, 0, 0);
                break;
            }
            case 4: {// 任务日志
                this.m_BusinessTwo.openTaskMainWnd(null, 22);
                break;
            }
            case 5: {
                this.m_Business.openMapFindRoadWnd(1);
                break;
            }
            case 6: {
                this.m_Business.currMapWndInit(null, 0);
                break;
            }
            case 7: {
                this.m_Business.openMapFindRoadWnd(0);
                break;
            }
            case 8: {// 好友界面
                this.m_Business.openFriendWnd(null, 0);
                break;
            }
            case 0:
            case 11: {
                break;
            }
            case 12: {
                this.m_Business.openCalendarWnd(null, 0, 0);
                break;
            }
            case 14: {// 切换显示模式
                // The display mode cycles 0→1→2→3→0. The new mode is stored at once through
                // saveSystemSetRms.
                GameScreen.m_ShowType++;
                if (GameScreen.m_ShowType > 3) {
                    GameScreen.m_ShowType = 0;
                }
                CtrlManager.MessageBox(getShowTypeStr(-1));
                Engine.saveSystemSetRms();
                break;
            }
            default: {
                // Values 21–24 are battle-only shortcuts and do nothing here.
                if (data[0].getData() >= 21 && data[0].getData() <= 24) {
                    break;
                }
                // Shortcut ids above a million carry their kind in the millions digit. 9 marks a
                // skill, built as skill id + 9000000 in shortCutWndLeftCtrl_1, and 8 marks an
                // item, built as photo + 8000000 in shortCutWndBagCommand.
                int maxGoodsType = data[0].getData() / 1000000;
                if (maxGoodsType == 9) {// 指定技能
                    // Skill shortcuts are not used from the battle key set.
                    if (axle_direction) {// 战斗
                        break;
                    }
                    useSkill_live(0, data[3].getData());
                } else if (maxGoodsType == 8) {// 指定物品
                    int tc = data[3].getData();
                    ItemEx ie;
                    // The bag is searched from the end, and the first item of the matching type is
                    // used or rejected before the loop stops. In battle mode no item matches, so
                    // nothing happens.
                    for (int i = EntityManager.itemDB.size() - 1; i >= 0; i--) {
                        ie = (ItemEx) EntityManager.itemDB.elementAt(i);
                        if (ie.itemTypeID == tc && !axle_direction) {
                            // An item can be used only if its type passes TestType 27, or if its
                            // userRule thousands digit is 1 or 3. Otherwise a message is shown and
                            // no packet is sent.
                            if (!ItemEx.TestType(27,
                                    (int) ItemEx.convertInt(tc))
                                    && ((ie.userRule / 1000) != 1)
                                    && ((ie.userRule / 1000) != 3)) {
                                CtrlManager.MessageBox(Const.other_str[55]);
                            } else {
                                PacketProcess.getInstance().createPacket(1009,
                                        new MyShort((short) 4),
                                        new MyInteger(ie.ID),
                                        new MyInteger(EntityManager.s_pUser
                                        .getID()));
                            }
                            break;
                        }
                    }
                }
            }
        }

    }

}
