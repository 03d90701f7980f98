package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Packet;
import base.utils.Utils;
import java.util.Vector;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.Npc;
import work.highwnd.InputForm;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;

public class Business {
    public static Vector screenNpcIndex = new Vector();
    public Vector calendarTaskNpcVector;
    public Vector data;
    public Vector dataIntdeID;
    public long[] beginEndTime = new long[2];
    public static boolean isFastRegist;
    public static String passWord;
    public long autoAskJoinBeginTime;
    public long autoJoinBeginTime;
    public static String[] m_loginStr;
    public static boolean isaskPkOPpen = true;
    public int wnds_id_abrogate;
    public int wnd_id_mode;
    public static MyDataType[] m_autoFindCurPoint;
    public static boolean EditBox_CloseAllScreen;
    public static Vector m_findPathVec;
    public int m_mapMultiple = 1;
    public Vector m_mapFindRoadStringListVec = null;
    public Vector[] m_vipShopItem;
    public int m_maxSize = 0;
    public Vector m_ItemShop;
    public static byte ucTryGame = 0;
    public static String accName;
    public static String TryGameUserName = null;
    public static int ServerLineIndex;
    public Vector m_autoFindRoad;
    public int m_autoactive = 1;
    public Vector m_shortCutSet_skill;
    public Engine m_Engine;
    public BusinessOne m_BusinessOne;
    public BusinessTwo m_BusinessTwo;
    private static Business bs;
    int currentSelectIndex;
    int tempPosX = 0;
    int tempPosY = 0;

    public static Business getBusiness() {
        if (bs == null) {
            bs = new Business();
        }
        return bs;
    }

    public void deleteItem(int index) {
        EntityManager.delItem(index);
        CustomScreen screen = CtrlManager.QueryCustomScreen(145);
        if (screen == null) {
            return;
        }
        int wndtype = screen.getVarAt(0).getData();
        if (wndtype >= 3 && wndtype <= 5) {
            return;
        }
        m_BusinessOne.itWndFlushMoney(screen);
        m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
    }

    public Vector getScreenNpcIndex(Vector screenDB, Vector vec, boolean ifMagicOnly) {
        Vector MapObjectDB = screenDB;
        MapEx tempMap = MapEx.getInstance();
        // Walking from the end of the source list means objects at equal distance end up in
        // reverse of their source order.
        for (int i = MapObjectDB.size() - 1; i >= 0; --i) {
            MapObject mapObj = (MapObject) MapObjectDB.elementAt(i);
            // When ifMagicOnly is true, every element is cast to Npc, so the list passed in must
            // hold only Npc objects; the player list is passed with false to avoid that cast.
            if ((!ifMagicOnly || Npc.isCanFocuse(((Npc) mapObj).getNpcType())) && tempMap.checkArea(mapObj, 0, 0)) {
                insertObjIntoVec(mapObj, vec);
            }
        }
        return vec;
    }

    /**
     * Keeps vec sorted by ascending distance from the player's map position. The scan runs from
     * the tail, and an element at an equal distance goes after the existing ones, so ties keep
     * insertion order.
     */
    private void insertObjIntoVec(MapObject obj, Vector vec) {
        if (vec.size() == 0) {
            vec.addElement(obj);
            return;
        }
        byte x = MapEx.getInstance().m_ucMapX;
        byte y = MapEx.getInstance().m_ucMapY;
        int distance1 = getDistance(obj.m_ucmapX - x, obj.m_ucmapY - y);
        int len = vec.size();
        for (int i = len - 1; i >= 0; --i) {
            MapObject tmpObj = (MapObject) vec.elementAt(i);
            if (distance1 >= getDistance(tmpObj.m_ucmapX - x, tmpObj.m_ucmapY - y)) {
                vec.insertElementAt(obj, i + 1);
                return;
            }
        }
        // Reached only when obj is nearer than every element already in vec.
        vec.insertElementAt(obj, 0);
    }

    public void selectCurrentNpc() {
        // The candidate list is rebuilt only after the player moves. While standing still, each
        // call moves to the next target in the cached list.
        if (MapEx.getInstance().m_ucMapX != tempPosX || MapEx.getInstance().m_ucMapY != tempPosY) {
            screenNpcIndex.removeAllElements();
            getScreenNpcIndex(EntityManager.s_NpcDB, screenNpcIndex, true);
            getScreenNpcIndex(EntityManager.s_OtherPlayerDB, screenNpcIndex, false);
            currentSelectIndex = 0;
        }
        if (screenNpcIndex.size() == 0) {
            return;
        }
        // currentSelectIndex is reset whenever the list is rebuilt and wraps after each use, so it
        // stays in range unless the shared static list is changed elsewhere.
        MapObject tmpObj = (MapObject) screenNpcIndex.elementAt(currentSelectIndex);
        int tmpID = tmpObj.getID();
        // 玩家
        if (tmpObj.m_ObjType != 8 && tmpObj.m_ObjType != 2048) {
            for (int i = EntityManager.s_OtherPlayerDB.size() - 1; i >= 0; --i) {
                if (((MapObject) EntityManager.s_OtherPlayerDB.elementAt(i)).getID() != tmpID) {
                    continue;
                }
                MapObject.setFocuseMapObject(tmpObj);
                break;
            }
        } else {
            for (int i = EntityManager.s_NpcDB.size() - 1; i >= 0; --i) {
                if (((MapObject) EntityManager.s_NpcDB.elementAt(i)).getID() != tmpID) {
                    continue;
                }
                MapObject.setFocuseMapObject(tmpObj);
                break;
            }
        }
        if (++currentSelectIndex >= screenNpcIndex.size()) {
            currentSelectIndex = 0;
        }
        // The position is recorded last so the next call can tell whether the player has moved.
        tempPosX = MapEx.getInstance().m_ucMapX;
        tempPosY = MapEx.getInstance().m_ucMapY;
    }

    public void registerWndLeftCtrl(CustomScreen wnd) {
        int wndID = wnd.getfocusedID();
        if (wndID == 114015) {
            int i = 0;
            for (i = 0; i < 3; ++i) {
                // All three account inputs must be at least 6 characters long; the first short one
                // aborts with a message.
                if (wnd.getCtrl(114007 + i).getString().length() < 6) {
                    CtrlManager.MessageBox(Const.other_str[583]);
                    return;
                }
            }
            // A non-empty m_SaveStr means the terms box is unticked; the toggle below sets "1"
            // when it removes the tick.
            if (!((Button) wnd.getCtrl(114011)).m_SaveStr.equals("")) {
                CtrlManager.MessageBox(Const.other_str[260] + Const.other_str[261]);
                wnd.setFocusedId(114011);
                return;
            }
            m_loginStr = new String[3];
            for (i = 0; i < 3; ++i) {
                m_loginStr[i] = wnd.getCtrl(114007 + i).getString();
            }
            // Credentials are stored before LoginServer so that it, and the 1055 packet, can read
            // them.
            LoginServer(false, null);
            Packet send = initRegisterPacket(1055);
            m_Engine.exec_A(send.toByteArray());
            m_Engine.tcpAccountPoster.start();
            isFastRegist = false;

        } else if (wndID == 114010) {
            String xu = Utils.getResourceZIP(Const.other_str[262]);
            if (xu == null) {
                return;
            } else {
                CustomScreen seewnd = openSeeWndScript(null, true, "", "", null);
                seewnd.titleCtrl(Const.other_str[260]);
                TextEx txt = (TextEx) seewnd.getCtrl(9003);
                int row = (MyGameCanvas.ch - 40) / Const.m_fontHeight;
                // Characters per page are the width of the text area in "国" widths times the
                // visible rows. For example, a 200-pixel width with 20-pixel glyphs and 10 rows
                // gives 100.
                int m_maxSize = txt.width / Const.fontSmall.stringWidth("国") * row;
                // This is a page count rounded up, with a minimum of 1. For example, 250
                // characters at 100 per page gives 2 plus 1 for the remainder, so 3 pages; 50
                // characters gives 1.
                int m_maxline = xu.length() / m_maxSize;
                if (m_maxline == 0) {
                    m_maxline = 1;
                } else if (xu.length() % m_maxSize > 0) {
                    m_maxline++;
                }
                txt.clean();
                // text shorter than one page is shown whole
                txt.AddContent(xu.substring(0, Math.min(m_maxSize, xu.length())));
                seewnd.disactiveCtrl(9006);
                seewnd.setWndCtrlPos(9006);
                seewnd.initPageData(0, 0, -1, row, new MyDataType[]{new MyInteger(m_maxSize),
                            new MyString(xu)});
                seewnd.getPageData(1).setType(m_maxline);
            }

        } else if (wndID == 114011) {
            //阅读服务条款
            if (((Button) wnd.focusedCtrl).m_SaveStr.equals("")) {
                ((Button) wnd.focusedCtrl).setText(Utils.substituteString(wnd.focusedCtrl.getString(), "√", "    "));
                ((Button) wnd.focusedCtrl).m_SaveStr = "1";
            } else {
                ((Button) wnd.focusedCtrl).setText(Utils.substituteString(wnd.focusedCtrl.getString(), "    ", "√"));
                ((Button) wnd.focusedCtrl).m_SaveStr = "";
            }
        } else {
            InputForm.displayable(Const.other_str[375], 13, 512, wndID, wnd);
        }
    }

    public void _businessLeftCtrl(CustomScreen wnd) {
        ScreenBase wndBase = CustomScreen.getScreenBase(wnd, 20004, 1000);
        if (wndBase == null) {
            return;
        }
        int flag = 0;
        int wndID = wnd.getfocusedID();
        ScreenBase base = null;
        int firstState = wnd.getVarAt(flag).getData();
        if (wndID == 20004) {
            base = CustomScreen.getScreenBase(wnd, wndID, 1000);
            Grid grid = (Grid) wnd.getCtrl(wndID);
            // The first two grid cells are the money row; the cells after them are goods.
            if (grid.getSel() < 2) {
                //交易金额
                if (firstState > 0) {
                    _business_lock_msg();
                } else {
                    CtrlManager.EditBox("行囊银两:" + EntityManager.s_pUser.getIntParamAt(15), "请输入交易金额", CtrlManager.idWndtoidCtrl(20) + 1, -1, true, wnd, null);
                }

            } else {
                if (base.upID == 2 || base.upID == 32) {

                    Engine.createMenu(new String[]{Const.button_str[2], Const.button_str[19]}, wnd);
                } else {
                    if (firstState > 0) {
                        _business_lock_msg();
                    } else {
                        //交易物品
                        m_BusinessOne._createBag(18442, wnd, 0, new String[]{Const.text_str[9], Const.button_str[2]}, -1);

                    }

                }
            }

        } else if (wndID == 20005) {
            base = CustomScreen.getScreenBase(wnd, wndID, 1000);
            _business_info_query(base.upID, base.leftID);
        } else if (wndID == 20017) {
            if (firstState == 0) {
                Grid inGrid = (Grid) wnd.getCtrl(20004);
                // The first line is excluded. Each item's id goes in the first half of sendType
                // and its upID byte in the second half, so the two halves line up by index.
                int selMaxLine = inGrid.getSelMaxLine() - 1;
                MyDataType[] sendType = new MyDataType[selMaxLine * 2];
                for (int i = 0; i < selMaxLine; i++) {
                    ScreenBase srceSb = inGrid.getGridObj((i + 1) * 2);
                    // Empty slots (leftID -1) are sent as id 0.
                    sendType[i] = new MyInteger(srceSb.leftID == -1 ? 0 : srceSb.leftID);
                    sendType[i + selMaxLine] = new MyByte((byte) srceSb.upID);
                }
                PacketProcess.getInstance().createPacket(1056, new MyShort((short) 9), //type
                        new MyInteger(Integer.parseInt(inGrid.getGridObj(1).getString())), sendType);
                MyGameCanvas.setConnectNowTime(true, false);

                // Locks the trade after the offer is sent, so a second press cannot send it again.
                wnd.getVarAt(flag).setType(1);
            }

        } else if (wndID == 20018) {
            if (firstState > 0) {
                //交易成功
                PacketProcess.getInstance().createPacket(1056, new MyShort((short) 10), wnd.getVarAt(1));
            } else {
                CtrlManager.MessageBox(Const.other_str[47]);
            }

        } else if (wndID == 20019) {
            PacketProcess.getInstance().createPacket(1056, new MyShort((short) 4), wnd.getVarAt(1));
            CtrlManager.closeCtrl(20);
        }
    }

    public void _businessMenuCommand(CustomScreen wnd) {
        String rellyName = m_Engine.getMenuSelStr(10);
        int formerID = wnd.getfocusedID();
        ScreenBase base = CustomScreen.getScreenBase(wnd, formerID, 1000);
        int id = base.upID;
        int typeID = base.leftID;
        if (rellyName.equals(Const.button_str[2])) {
            _business_info_query(id, typeID);
        } else if (rellyName.equals(Const.button_str[19])) {
            if (wnd.getVarAt(0).getData() == 0) {
                BusinessTwo.gridAddObj((Grid) wnd.getCtrl(20004), null, null);
            } else {
                _business_lock_msg();
            }
        }
    }

    private void _business_lock_msg() {
        //交易锁定后无法更改
        CtrlManager.MessageBox("锁定后无法更改!");
    }

    public void _business_info_query(int upID, int leftID) {
        if (upID == 2) {
            PacketProcess.getInstance().createPacket(1127, new MyByte((byte) 9), new MyInteger(leftID));

        } else if (upID == 32) {
            PacketProcess.getInstance().createPacket(1032, new MyByte((byte) 1), new MyInteger(leftID));
        } else {
            // Other upID values send nothing and do not start the connection timer.
            return;
        }
        MyGameCanvas.setConnectNowTime(true, false);
    }

    /*
     * 打开组队控件
     */
    public CustomScreen openFriendWnd(CustomScreen openwnd, int vartype) {
        CustomScreen openWnd = openwnd;
        if (openWnd == null) {
            openWnd = CtrlManager.openCtrl(12);
        }
        openWnd.setVarAt(0, new MyInteger(vartype));
        BusinessOne.itctrl_add_title(openWnd, vartype, 0, 0, 12003);
        if (vartype == 3 || vartype == 4) {
            openWnd.disactiveCtrl(12002);
            openWnd.disactiveCtrl(12003);
            openWnd.setWndCtrlPos(12003);
        }
        // In every mode except 3, the grid's column widths are collapsed so columns 2 to 5 merge
        // into the first of three columns.
        if (vartype != 3) {
            Grid grid = (Grid) openWnd.getCtrl(12001);
            // The "+ +" is unary plus and adds column 3 just like the others.
            int fixedAll = grid.getGridArryWidth(2) + +grid.getGridArryWidth(3) + grid.getGridArryWidth(4) + grid.getGridArryWidth(5);
            int[] intdata = new int[]{fixedAll, grid.getGridArryWidth(0), grid.getGridArryWidth(1)};
            grid.m_gridArryW = intdata;
        }
        int dataid = 1019;
        int pagetype = 0;
        // Mode 4 reads data id 1525 with page type 0, mode 3 uses page type 39, and every other
        // mode uses 15.
        if (vartype == 4) {
            dataid = 1525;
        } else if (vartype == 3) {
            pagetype = 39;
        } else {
            pagetype = 15;
        }

        openWnd.initPageData(12001, dataid, pagetype, ((Grid) openWnd.getCtrl(12001)).getSelMaxLine(), null);
        openWnd.notifyFlushPage(0);
        return openWnd;
    }

    /**
     * 好友菜单显示
     */
    public void setMenuFriends(CustomScreen wnd) {

        ScreenBase sbase = CustomScreen.getScreenBase(wnd, 12001, 1000);
        if (sbase == null) {
            return;
        }
        int vartype = wnd.getVarAt(0).getData();
        int selid = ((StringList) wnd.getCtrl(12003)).getSel();
        int wndid = wnd.getfocusedID();
        if (wndid == 12001) {
            String[] strmenu = null;
            //根元素选中
            if (selid == 0) {
                //队员
                if (vartype == 1) {
                    // In mode 1 the chosen member is written into grid slot 0 of window 104 as a
                    // placeholder button carrying the member's upID, and then this window closes.
                    CustomScreen fwnd = CtrlManager.QueryCustomScreen(104);
                    if (fwnd != null) {
                        //为右键玩家添加一个点位符
                        Button curButton = new Button(sbase.getString(), Const.colorValArray[0], 0);
                        curButton.upID = sbase.upID;
                        ((Grid) fwnd.getCtrl(104007)).setGridObj(curButton, 0);
                    }
                    CtrlManager.closeCtrl(12);
                } else if (vartype == 3) {
                    strmenu = new String[2];
                    strmenu[0] = Const.button_str[12];
                    strmenu[1] = Const.text_str[35];

                } else if (vartype == 4) {
                    if (sbase.downID == 2) {
                        strmenu = new String[]{Const.button_str[2], Const.button_str[104]};
                    } else {
                        strmenu = new String[]{Const.button_str[2]};
                    }
                } else {
                    //显示拉人 申请入队
                    if (isAClientTeamLeader()) {
                        strmenu = new String[6];
                        strmenu[0] = Const.button_str[2];
                        strmenu[1] = Const.button_str[12];
                        strmenu[2] = Const.button_str[13];
                        strmenu[3] = Const.text_str[68];
                        strmenu[4] = Const.text_str[19];
                        strmenu[5] = Const.button_str[71];
                    } else {
                        strmenu = new String[6];
                        strmenu[0] = Const.button_str[2];
                        strmenu[1] = Const.button_str[12];
                        strmenu[2] = Const.button_str[13];
                        strmenu[3] = Const.button_str[22];
                        strmenu[4] = Const.text_str[19];
                        strmenu[5] = Const.button_str[71];
                    }
                }
            } else if (selid == 1) {
                strmenu = new String[3];
                strmenu[0] = Const.button_str[2];
                strmenu[1] = Const.button_str[41];
                strmenu[2] = Const.button_str[71];
            } else if (selid == 2) {
                strmenu = new String[4];
                strmenu[0] = Const.button_str[2];
                strmenu[1] = Const.button_str[12];
                strmenu[2] = Const.button_str[41];
                strmenu[3] = Const.button_str[71];
            }
            if (strmenu != null) {
                Engine.createMenu(strmenu, wnd);
            }
        }
    }

    public void FriendsMenuCommand(int ctrlId, CustomScreen wnd) {
        int vartype = wnd.getVarAt(0).getData();
        ScreenBase sbase = CustomScreen.getScreenBase(wnd, 12001, 1000);
        int friendid = sbase.upID;
        String name = sbase.getString();
        String strName = m_Engine.getMenuSelStr(10);
        int selid = ((StringList) wnd.getCtrl(12003)).getSel();
        // The selected list tab is mapped to the page type used when refreshing: 0 to 15, 1 to 28,
        // 2 to 32. Any other value is passed through unchanged.
        if (selid == 0) {
            selid = 15;
        } else if (selid == 1) {
            selid = 28;
        } else if (selid == 2) {
            selid = 32;
        }
        // Control ids just after window 12's base are the two confirm buttons; the one at +2
        // matches the EditBox opened for the team invite.
        if (CtrlManager.idWndtoidCtrl(12) + 1 == ctrlId) {
            //刷新
            PacketProcess.getInstance().createPacket(1019, new MyShort((short) 0x0001d), new MyInteger(friendid));
            // After the request, the page is reset and requested again so the list shows the
            // change.
            PacketProcess.getInstance().createPacekt(wnd.resetPageData(0, selid, -1, 0, 0), 2);
        } else if (CtrlManager.idWndtoidCtrl(12) + 2 == ctrlId) {
            PacketProcess.getInstance().createPacket(1019, new MyShort((short) 0x000e), new MyInteger(friendid));
            PacketProcess.getInstance().createPacekt(wnd.resetPageData(0, selid, -1, 0, 0), 2);
        } else if (strName.equals(Const.text_str[68])) {
            this.askForJoinTeam(new MyInteger(friendid));
        } else if (strName.equals(Const.button_str[2])) {
            if (vartype == 4) {
                this.madeEquipInit(null, 2892, new MyInteger(0), new MyByte((byte) 0), new MyShort((short) 0));
                PacketProcess.getInstance().createPacket(1525, new MyShort((short) 1), new MyInteger(sbase.upID));
            } else {
                PacketProcess.getInstance().createPacket(1303, new MyByte((byte) 1), new MyInteger(friendid));
            }
        } else if (strName.equals(Const.button_str[12])) {
            m_BusinessOne.chatPrivate(name, "");
        } else if (strName.equals(Const.button_str[13])) {
            //对玩家 name组队
            CtrlManager.EditBox(Const.other_str[162] + name + Const.other_str[163], "",
                    CtrlManager.idWndtoidCtrl(12) + 2, CtrlManager.idWndtoidCtrl(12) + 102, false, wnd, null);
        } else if (strName.equals(Const.button_str[41])) {
            // Tab 28 and the other tabs send different sub-commands for the same menu entry.
            if (selid == 28) {
                PacketProcess.getInstance().createPacket(1019, new MyShort((short) 0x0012), new MyInteger(friendid));
            } else {
                PacketProcess.getInstance().createPacket(1019, new MyShort((short) 0x001e), new MyInteger(friendid));
            }
            PacketProcess.getInstance().createPacekt(wnd.resetPageData(0, selid, -1, 0, 0), 2);
        } else if (strName.equals(Const.button_str[71])) {
            //删除好友
            PacketProcess.getInstance().createPacket(1019, new MyShort((short) 0x0019), new MyInteger(friendid));
        } else if (strName.equals(Const.button_str[22])) {
            //加入他人队伍
            this.askForJoinTeam(new MyInteger(friendid));
        } else if (strName.equals(Const.text_str[19]) || strName.equals(Const.text_str[35])) {
            //踢出，脱离队伍
            CmdProcessor.sendActionPacket((short) 228, 0, (short) 0, (short) 0, (short) 0, friendid);
        } else if (strName.equals(Const.button_str[104])) {
            PacketProcess.getInstance().createPacket(1525, new MyShort((short) 2), new MyInteger(sbase.upID), new MyInteger(0));
            wnd.notifyFlushPage(0);
        }
        wnd.setFocusedId(12001);
    }

    public void setSeeScreenString(int type, int quality, String[] Info,
            CustomScreen wnd) {
        ImagePointer imgp = ItemEx.getItemTypeImageIndex(type);

        Grid grid = (Grid) wnd.getCtrl(9006);
        Button button1 = new Button("", 0, 0);
        if (imgp != null) {
            button1.setImage(imgp);
            button1.setItemQualityByTypeID(quality);
        }
        grid.setGridObj(button1, 0);
        button1 = new Button(Info[0], 0, 0);
        // Qualities 0 to 9 index the colour table directly; any other value is converted into a
        // colour.
        if (quality >= 0 && quality < 10) {
            button1.txtColor = Const.colorValArray[quality];
        } else {
            button1.txtColor = Utils.color(ItemEx.convertInt(quality));
        }
        grid.setGridObj(button1, 1);
        TextEx textEx = (TextEx) wnd.getCtrl(9003);
        textEx.clean();
        // Info[0] is the title shown in the grid; the remaining entries fill the text body. An
        // empty Info array throws.
        for (int i = 1; i < Info.length; i++) {
            textEx.addString(Info[i]);
        }
        textEx.setWH(0, textEx.getTotalHeight());

        // The window height follows the text box's bottom edge, after the box has been resized to
        // fit its content.
        wnd.wnd_height = textEx.py + textEx.height;
    }

    public CustomScreen openSeeWndScript(CustomScreen wnd, boolean seeWnd,
            String butString, String buttonSavestr, MyDataType[] varData) {
        CustomScreen wndSee = wnd;
        if (wndSee == null) {
            wndSee = CtrlManager.openCtrl(9);
        }
        // The button is activated only for a non-empty label. Its label and saved string are still
        // written when the label is empty.
        if (!butString.equals("")) {
            wndSee.activeCtrl(9009, true);
        }
        ((Button) wndSee.getCtrl(9009)).m_SaveStr = buttonSavestr;
        wndSee.setButtonString(9009, butString);
        wndSee.setVarAt(0, varData);
        if (seeWnd) {
            TextEx ctrl_sysbox = (TextEx) wndSee.getCtrl(9003);
            ctrl_sysbox.setWH(0, ctrl_sysbox.getTotalHeight());
            wndSee.setWndCtrlPos(9006);
        }
        return wndSee;
    }

    // 添加一行
    public final void addText(int nType, int r, String S, CustomScreen msgScreen) {
        // Each row is stored as three consecutive elements that create reads back in groups of
        // three. The msgScreen parameter is not used here.
        this.data.addElement(Integer.toString(nType));
        this.data.addElement(Integer.toString(r));
        this.data.addElement(S);
    }

    public void create(CustomScreen msgScreen) {
        StringList list = (StringList) msgScreen.getCtrl(6006);
        list.clear();
        int dataSize = data.size();
        int dataSize13 = dataSize / 3;
        int kparam = 0;
        int seniorSize = 0;
        for (int k = 0; k < dataSize13; k++) {
            // data holds flat triples of type, id and text as added by addText; a trailing partial
            // triple is ignored because dataSize13 rounds down.
            kparam = Integer.parseInt((String) data.elementAt(k * 3));
            if (kparam == 3 || kparam == 1) {
                seniorSize++;
            }
        }
        // infoS is sized one less than the count of type 1 and type 3 rows, so the code assumes
        // exactly one type 1 row; with no type 1 row, a type 3 row would overflow it, and with no
        // type 1 or type 3 rows the size is -1 and construction throws.
        String[] infoS = new String[seniorSize - 1];
        String director = "";
        boolean moreText = false;
        int seniorCount = 0;
        int kSenior = -1;
        int key = 0;
        String dataStr;
        for (int i = 0; i < dataSize13; i++) {
            key = i * 3;
            kparam = Integer.parseInt((String) data.elementAt(key));
            int hKey = Integer.parseInt((String) data.elementAt(key + 1));
            dataStr = (String) data.elementAt(key + 2);
            if (kparam == 0) {
                director = dataStr;
            } else if (kparam == 1) {
                if (kSenior == -1) {
                    kSenior = i;
                }
            } else if (kparam == 2) {//有一个查看长文本的命令情况
                moreText = true;
            } else if (kparam == 3) {// 长指令
                infoS[seniorCount] = dataStr;
                // Ids are added in the same order as the infoS entries, so index k of infoS
                // matches index k of the ids added in this call.
                dataIntdeID.addElement(Integer.toString(hKey));
                seniorCount++;
            }
        }
        if (kSenior != -1) {
            // Only the first type 1 row is kept, and its id is appended after all type 3 ids, so
            // dataIntdeID ends with that id.
            String idStr = (String) data.elementAt(kSenior * 3 + 1);
            dataIntdeID.addElement(idStr);
        }
        // The call is made only for its side effect, so that the static focusedMapObjName is read
        // after the instance exists.
        GameScreen.getInstance();
        msgScreen.titleCtrl(GameScreen.focusedMapObjName);
        this.newNpc(director, infoS, moreText, msgScreen);
    }
}
