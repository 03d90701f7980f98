/*
 * Handles window input and the requests the client sends for trading, friends and teams, NPC
 * dialogs, login and registration, server and role selection, character creation, crafting, map
 * pathfinding, calendars and status windows. Business is a lazily created singleton that holds the
 * Engine and the BusinessOne and BusinessTwo helpers, and most handlers read a CustomScreen's
 * controls and numbered var slots, then build a request with PacketProcess or Packet. Walking
 * state is shared through m_findPathVec, m_autoFindRoad and m_autoFindCurPoint, which findRoad
 * fills and mapFindRoad consumes one step per call. An NPC dialog passes through data and
 * dataIntdeID from addText to create to npcDialogLeft, and the edit box's two keys are routed by
 * the wnd_id_mode and wnds_id_abrogate ids that editShow saves. businessOnInit fills each window's
 * var slots when it opens and destroy clears per-window state when it closes, so handlers cast
 * those slots to the types set there.
 */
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
import base.utils.HttpPoster;
import base.utils.HttpTest;
import base.utils.OFileReader;
import base.utils.RMS;
import java.io.IOException;
import base.draw.ISpriteEx;
import work.api.ApiEventListener;
import work.ui.Edit;
import base.math.AStar;
import base.math.Node;
import javax.microedition.lcdui.Graphics;
import work.gameobj.User;
import work.gameobj.Entity;
import work.gameobj.MapTile;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import base.utils.MyLong;
import base.utils.MyBoolean;
import work.gameobj.MapWorld;

public class Business {
    /**
     * Nearby objects sorted by squared distance from the map centre; selectCurrentNpc rebuilds it
     * only when the centre moves and otherwise steps through it one entry per call.
     */
    public static Vector screenNpcIndex = new Vector();
    /**
     * Task NPC rows for the calendar detail window, where slots 0 to 2 are map id, x and y and
     * slot 3 is the label shown; created when window 89 opens and set to null when it closes.
     */
    public Vector calendarTaskNpcVector;
    /**
     * NPC dialog lines stored flat as string triples (type, id, text) by addText; create reads
     * them back in steps of three, and the vector exists only while window 6 is open.
     */
    public Vector data;
    /**
     * Option ids as strings in list order, followed by the id of the first type-1 line when one
     * exists; npcDialogLeft reads by list index or takes the last entry for the back key.
     */
    public Vector dataIntdeID;
    /**
     * Slot 0 is the start time of the timed close used by closeMessage, 0 meaning no countdown;
     * slot 1 is the delay in milliseconds.
     */
    public long[] beginEndTime = new long[2];
    public static boolean isFastRegist;
    public static String passWord;
    /**
     * Time in ms of the last automatic invitation round; beginAutoAskingJoinTeam sends again only
     * 70 seconds after it.
     */
    public long autoAskJoinBeginTime;
    /**
     * Time in ms of the last automatic join request; beginAutoJoinTask sends again only 30 seconds
     * after it.
     */
    public long autoJoinBeginTime;
    /**
     * Three registration strings read by initRegisterPacket; the register window copies its fields
     * 114007 to 114009 here, and quick registration stores one random string in slot 0 and another
     * in slots 1 and 2.
     */
    public static String[] m_loginStr;
    public static boolean isaskPkOPpen = true;
    /**
     * Event id for the edit box's right key, saved by editShow; EditBoxRightCtrl treats 124, 126
     * and 127 as built-in replies and passes any other value to the listener.
     */
    public int wnds_id_abrogate;
    /**
     * Event id for the edit box's left key; above 127 it is a listener id whose value divided by
     * 1000 is the window that must be open, while 123, 125 and 127 select built-in replies.
     */
    public int wnd_id_mode;
    /**
     * The waypoint being walked to, as [map id, x, y, flag]; when flag is 1, arriving on it asks
     * the server for the next leg.
     */
    public static MyDataType[] m_autoFindCurPoint;
    public static boolean EditBox_CloseAllScreen;
    /**
     * Current A* path as Node objects, element 0 being the tile the walk starts from; null
     * whenever no walk is active.
     */
    public static Vector m_findPathVec;
    /**
     * Divisor from world pixels to mini-map pixels set by setMapMultiple; it starts at 1 so
     * conversion leaves points unchanged until then.
     */
    public int m_mapMultiple = 1;
    /**
     * Route rows built by mapFindRoadInit, six values per row: label, x, y, auto-action value,
     * target id (nonzero means ask the server instead of walking), and the NPC task flag.
     */
    public Vector m_mapFindRoadStringListVec = null;
    public Vector[] m_vipShopItem;
    /**
     * Step count of the path when it was found, path size minus one; drawFindRoadScreen measures
     * progress against it.
     */
    public int m_maxSize = 0;
    public Vector m_ItemShop;
    public static byte ucTryGame = 0;
    public static String accName;
    public static String TryGameUserName = null;
	public static int ServerLineIndex;			//当前Server线路索引
    /**
     * Queue of remaining waypoints, each [map id, x, y, flag]; autoFindRoadCtrl moves the head
     * into m_autoFindCurPoint, and null means no multi-leg route.
     */
    public Vector m_autoFindRoad;
    /**
     * 1 by default; 0 tells mapFindRoad to trigger the action on the saved or focused object when
     * the walk ends, after which it returns to 1.
     */
    public int m_autoactive = 1;
    public Vector m_shortCutSet_skill;
    public Engine m_Engine;
    public BusinessOne m_BusinessOne;
    public BusinessTwo m_BusinessTwo;
    private static Business bs;
    /**
     * Position in screenNpcIndex that selectCurrentNpc focuses next; it wraps back to 0 at the end
     * of the list.
     */
    int currentSelectIndex;
    /**
     * Map centre x at the last selectCurrentNpc call; together with tempPosY, a change forces the
     * nearby list to be rebuilt.
     */
    int tempPosX = 0;
    int tempPosY = 0;

    public static Business getBusiness() {
        if (bs == null) {
            // The instance is stored in bs before its Engine and helper references are filled in,
            // so those three fields are set only on this first call.
            bs = new Business();
            bs.m_Engine = Engine.getInstance();
            bs.m_BusinessOne = BusinessOne.getBusiness();
            bs.m_BusinessTwo = BusinessTwo.getBusiness();
        }
        return bs;
    }

    /**
     * Removes the item from EntityManager, then refreshes the money line and bag grid of window
     * 145 if that window is open.
     */
    public void deleteItem(int index) {
        EntityManager.delItem(index);
        CustomScreen screen = CtrlManager.QueryCustomScreen(145);
        if (screen == null) {
            return;
        }
        // Var 0 of window 145 is its mode; modes 3, 4 and 5 are left without the bag refresh
        // below.
        int wndtype = screen.getVarAt(0).getData();
        if (wndtype >= 3 && wndtype <= 5) {
            return;
        }
        m_BusinessOne.itWndFlushMoney(screen);
        m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
    }

    /**
     * Scans screenDB from its end and inserts every object that passes the filter into vec through
     * insertObjIntoVec, then returns vec itself, so repeated calls merge several databases into
     * one sorted list.
     */
    public Vector getScreenNpcIndex(Vector screenDB, Vector vec, boolean ifMagicOnly) {
        Vector MapObjectDB = screenDB;
        MapEx tempMap = MapEx.getInstance();
        for (int i = MapObjectDB.size() - 1; i >= 0; --i) {
            MapObject mapObj = (MapObject) MapObjectDB.elementAt(i);
            // The && short-circuits, so the Npc cast happens only when ifMagicOnly is true; such
            // lists must hold Npc objects. Every object must also pass checkArea with zero
            // margins.
            if ((!ifMagicOnly || Npc.isCanFocuse(((Npc) mapObj).getNpcType())) && tempMap.checkArea(mapObj, 0, 0)) {
                insertObjIntoVec(mapObj, vec);
            }
        }
        return vec;
    }

    /**
     * Insertion step that keeps vec ordered by squared distance from the map centre (m_ucMapX,
     * m_ucMapY); an empty vector simply takes the object.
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
        // Scans from the end and inserts after the first element whose distance is not larger, so
        // equal distances keep arrival order. Example: distances [2, 5, 9] and a new 5 skip 9,
        // match 5 at index 1, and insert at index 2, giving [2, 5, 5, 9].
        for (int i = len - 1; i >= 0; --i) {
            MapObject tmpObj = (MapObject) vec.elementAt(i);
            if (distance1 >= getDistance(tmpObj.m_ucmapX - x, tmpObj.m_ucmapY - y)) {
                vec.insertElementAt(obj, i + 1);
                return;
            }
        }
        // Reached only when the new object is closer than every element, so it becomes the head.
        vec.insertElementAt(obj, 0);
    }

    /**
     * Cycles the focus through nearby NPCs and players, nearest first, one step per call.
     */
    public void selectCurrentNpc() {
        if (MapEx.getInstance().m_ucMapX != tempPosX || MapEx.getInstance().m_ucMapY != tempPosY) {
            // Rebuild only after the view moved: focusable NPCs are added first, then all players,
            // and both pass through the sorted insert, so the merged list is by distance; the
            // cursor restarts at 0.
            screenNpcIndex.removeAllElements();
            getScreenNpcIndex(EntityManager.s_NpcDB, screenNpcIndex, true);
            getScreenNpcIndex(EntityManager.s_OtherPlayerDB, screenNpcIndex, false);
            currentSelectIndex = 0;
        }
        // With nothing nearby the current focus is left as it is.
        if (screenNpcIndex.size() == 0) {
            return;
        }
        MapObject tmpObj = (MapObject) screenNpcIndex.elementAt(currentSelectIndex);
        int tmpID = tmpObj.getID();
        // 玩家
        if (tmpObj.m_ObjType != 8 && tmpObj.m_ObjType != 2048) {
            // Types other than 8 and 2048 are looked up in the player database, those two in the
            // NPC database; focus is set only if an object with the same id is still listed there.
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
        // The cursor moves after focusing, so the next call picks the following entry, wrapping to
        // 0 past the end.
        if (++currentSelectIndex >= screenNpcIndex.size()) {
            currentSelectIndex = 0;
        }
        // Saving the centre lets the next call reuse the list while the view stays put.
        tempPosX = MapEx.getInstance().m_ucMapX;
        tempPosY = MapEx.getInstance().m_ucMapY;
    }

    /**
     * Confirm key in registration window 114: 114015 submits, 114010 shows the terms text in
     * pages, 114011 toggles the agreement mark, and any other field opens the text input form.
     */
    public void registerWndLeftCtrl(CustomScreen wnd) {
        int wndID = wnd.getfocusedID();
        if (wndID == 114015) {
            int i = 0;
            // Each of the three fields 114007 to 114009 needs at least six characters; the first
            // short field stops the submit with a message.
            for (i = 0; i < 3; ++i) {
                if (wnd.getCtrl(114007 + i).getString().length() < 6) {
                    CtrlManager.MessageBox(Const.other_str[583]);
                    return;
                }
            }
            // An empty m_SaveStr on 114011 means the agreement is accepted, as the toggle below
            // sets it; a non-empty value blocks the submit and moves focus to that button.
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
            // them. A trial account in the game (variable 0 set) registers over the game link.
            if (wnd.getVarAt(0).getData() != 0) {
                CmdProcessor.engine.exec(initRegisterPacket(1097).toByteArray());
                return;
            }
            LoginServer(false, null);
            Packet send = initRegisterPacket(1055);
            m_Engine.exec_A(send.toByteArray());
            // The account poster is started only after exec_A has been handed the 1055 request,
            // and LoginServer(false) above reset its address and ids first.
            m_Engine.tcpAccountPoster.start();
            // False marks a normal registration; quick registration in longLeftCtrl sets it to
            // true.
            isFastRegist = false;

        } else if (wndID == 114010) {
            // The terms text is read from a resource; when it cannot be read nothing opens.
            String xu = Utils.getResourceZIP(Const.other_str[262]);
            if (xu == null) {
                return;
            } else {
                CustomScreen seewnd = openSeeWndScript(null, true, "", "", null);
                seewnd.titleCtrl(Const.other_str[260]);
                TextEx txt = (TextEx) seewnd.getCtrl(9003);
                // Characters per page are the rows that fit in the canvas height minus 40 times
                // the characters per row, measured with one wide glyph. With ch 320, font height
                // 16, a 160-pixel box and a 16-pixel glyph: 17 rows times 10 gives 170. This local
                // shadows the field of the same name, which stays unchanged.
                int row = (MyGameCanvas.ch - 40) / Const.m_fontHeight;
                int m_maxSize = txt.width / Const.fontSmall.stringWidth("国") * row;
                // Page count rounds up, and text shorter than one page gives 0, which is raised to
                // 1. For 400 characters at 170 per page: 2 full pages plus 1 for the remainder, so
                // 3.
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
                // Page data keeps the page size and the whole text, and the page count goes into
                // page data 1 so the window can page through the text.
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
            // Other controls open the text input form bound to the focused control id and this
            // window.
            InputForm.displayable(Const.other_str[375], 13, 512, wndID, wnd);
        }
    }

    /**
     * Keys in trade window 20; var 0 is the lock state (0 open, nonzero after the lock request)
     * and var 1 is the value sent with confirm and cancel requests.
     */
    public void _businessLeftCtrl(CustomScreen wnd) {
        ScreenBase wndBase = CustomScreen.getScreenBase(wnd, 20004, 1000);
        // Nothing happens unless getScreenBase finds an object for grid 20004.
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
            // Selections 0 and 1 are the money row; later cells hold goods.
            if (grid.getSel() < 2) {
                //交易金额
                if (firstState > 0) {
                    // While locked, money cannot be edited; otherwise an edit box shows the bag's
                    // silver (int param 15) and asks for the amount.
                    _business_lock_msg();
                } else {
                    CtrlManager.EditBox("行囊银两:" + EntityManager.s_pUser.getIntParamAt(15), "请输入交易金额", CtrlManager.idWndtoidCtrl(20) + 1, -1, true, wnd, null);
                }

            } else {
                // upID 2 or 32 marks a filled cell, the same values _business_info_query accepts,
                // so a menu offers viewing (button_str[2]) and clearing (button_str[19]); an empty
                // cell opens the bag instead.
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
            // Locking is done once: further presses while var 0 is nonzero do nothing.
            if (firstState == 0) {
                Grid inGrid = (Grid) wnd.getCtrl(20004);
                int selMaxLine = inGrid.getSelMaxLine() - 1;
                // sendType holds ids in its first half and kinds in its second. With getSelMaxLine
                // 4, the three item cells 2, 4 and 6 give [id1, id2, id3, kind1, kind2, kind3]; a
                // cell with leftID -1 sends id 0.
                MyDataType[] sendType = new MyDataType[selMaxLine * 2];
                for (int i = 0; i < selMaxLine; i++) {
                    ScreenBase srceSb = inGrid.getGridObj((i + 1) * 2);
                    sendType[i] = new MyInteger(srceSb.leftID == -1 ? 0 : srceSb.leftID);
                    sendType[i + selMaxLine] = new MyByte((byte) srceSb.upID);
                }
                // 1056 sub 9 carries the money parsed from grid cell 1, which must hold a decimal
                // integer string or parseInt throws.
                PacketProcess.getInstance().createPacket(1056, new MyShort((short) 9), //type
                        new MyInteger(Integer.parseInt(inGrid.getGridObj(1).getString())), sendType);
                MyGameCanvas.setConnectNowTime(true, false);

                // Setting var 0 to 1 locks the trade, so the edit branches above show the lock
                // message from now on.
                wnd.getVarAt(flag).setType(1);
            }

        } else if (wndID == 20018) {
            // Confirming requires a lock first; otherwise the message other_str[47] is shown.
            if (firstState > 0) {
                //交易成功
                PacketProcess.getInstance().createPacket(1056, new MyShort((short) 10), wnd.getVarAt(1));
            } else {
                CtrlManager.MessageBox(Const.other_str[47]);
            }

        } else if (wndID == 20019) {
            // Cancel sends 1056 sub 4 with var 1 and closes; destroy(20) sends the same request
            // again when var 1 is nonzero.
            PacketProcess.getInstance().createPacket(1056, new MyShort((short) 4), wnd.getVarAt(1));
            CtrlManager.closeCtrl(20);
        }
    }

    public void _businessMenuCommand(CustomScreen wnd) {
        // Menu on a trade cell: the view entry queries the cell's item, the clear entry empties it
        // through gridAddObj with nulls unless the trade is locked.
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
        // upID picks the request: 2 sends 1127 sub 9 with leftID, 32 sends 1032 sub 1; any other
        // value returns before setConnectNowTime.
        if (upID == 2) {
            PacketProcess.getInstance().createPacket(1127, new MyByte((byte) 9), new MyInteger(leftID));

        } else if (upID == 32) {
            PacketProcess.getInstance().createPacket(1032, new MyByte((byte) 1), new MyInteger(leftID));
        } else {
            return;
        }
        MyGameCanvas.setConnectNowTime(true, false);
    }

    /*
     * 打开组队控件
     */
    public CustomScreen openFriendWnd(CustomScreen openwnd, int vartype) {
        // Opens window 12 unless openwnd is given, stores vartype in var 0 and starts paging the
        // friend grid 12001.
        CustomScreen openWnd = openwnd;
        if (openWnd == null) {
            openWnd = CtrlManager.openCtrl(12);
        }
        openWnd.setVarAt(0, new MyInteger(vartype));
        BusinessOne.itctrl_add_title(openWnd, vartype, 0, 0, 12003);
        // Modes 3 and 4 hide the tab list 12003 and control 12002, then redo the layout from
        // 12003.
        if (vartype == 3 || vartype == 4) {
            openWnd.disactiveCtrl(12002);
            openWnd.disactiveCtrl(12003);
            openWnd.setWndCtrlPos(12003);
        }
        if (vartype != 3) {
            Grid grid = (Grid) openWnd.getCtrl(12001);
            // For every mode but 3 the grid is reduced to three column widths: columns 2 to 5
            // merged into the first, then columns 0 and 1. The doubled plus is a unary plus and
            // does not change the sum.
            int fixedAll = grid.getGridArryWidth(2) + +grid.getGridArryWidth(3) + grid.getGridArryWidth(4) + grid.getGridArryWidth(5);
            int[] intdata = new int[]{fixedAll, grid.getGridArryWidth(0), grid.getGridArryWidth(1)};
            grid.m_gridArryW = intdata;
        }
        // Mode 4 pages data 1525; mode 3 pages 1019 with page type 39; every other mode pages 1019
        // with type 15.
        int dataid = 1019;
        int pagetype = 0;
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

        // Builds the context menu for the focused friend row from the tab selected in 12003 and
        // the mode in var 0; returns when no row object is found.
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
                    // In mode 4 the extra entry button_str[104] is offered only when the row's
                    // downID is 2.
                    if (sbase.downID == 2) {
                        strmenu = new String[]{Const.button_str[2], Const.button_str[104]};
                    } else {
                        strmenu = new String[]{Const.button_str[2]};
                    }
                } else {
                    //显示拉人 申请入队
                    if (isAClientTeamLeader()) {
                        // Leader and non-leader menus differ only at slot 3: text_str[68] for a
                        // leader, button_str[22] otherwise; both are handled in FriendsMenuCommand
                        // by askForJoinTeam.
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
                // Tab 1 gets view, button_str[41] and button_str[71]; tab 2 adds private chat
                // (button_str[12]) after view.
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
        // Runs a friend-menu entry or an edit-box result. Tabs 0, 1 and 2 are remapped to page
        // types 15, 28 and 32 for resetPageData after requests that change the list.
        int vartype = wnd.getVarAt(0).getData();
        ScreenBase sbase = CustomScreen.getScreenBase(wnd, 12001, 1000);
        int friendid = sbase.upID;
        String name = sbase.getString();
        String strName = m_Engine.getMenuSelStr(10);
        int selid = ((StringList) wnd.getCtrl(12003)).getSel();
        if (selid == 0) {
            selid = 15;
        } else if (selid == 1) {
            selid = 28;
        } else if (selid == 2) {
            selid = 32;
        }
        // Ids idWndtoidCtrl(12) plus 1 and plus 2 are edit-box results (plus 2 is the confirm id
        // of the team edit box below); both send a 1019 request for the row, then reload the tab.
        if (CtrlManager.idWndtoidCtrl(12) + 1 == ctrlId) {
            //刷新
            PacketProcess.getInstance().createPacket(1019, new MyShort((short) 0x0001d), new MyInteger(friendid));
            PacketProcess.getInstance().createPacekt(wnd.resetPageData(0, selid, -1, 0, 0), 2);
        } else if (CtrlManager.idWndtoidCtrl(12) + 2 == ctrlId) {
            PacketProcess.getInstance().createPacket(1019, new MyShort((short) 0x000e), new MyInteger(friendid));
            PacketProcess.getInstance().createPacekt(wnd.resetPageData(0, selid, -1, 0, 0), 2);
        } else if (strName.equals(Const.text_str[68])) {
            this.askForJoinTeam(new MyInteger(friendid));
        } else if (strName.equals(Const.button_str[2])) {
            // In mode 4 viewing opens the crafting window in mode 2892 and sends 1525 sub 1 for
            // the row; in other modes it sends 1303 sub 1 for the player.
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
            // selid was remapped above, so 28 means tab 1; tab 2 sends sub 0x1e instead of 0x12.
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
            // button_str[104] sends 1525 sub 2 for the row and reloads page 0.
            PacketProcess.getInstance().createPacket(1525, new MyShort((short) 2), new MyInteger(sbase.upID), new MyInteger(0));
            wnd.notifyFlushPage(0);
        }
        // Focus returns to the grid whichever branch ran.
        wnd.setFocusedId(12001);
    }

    public void setSeeScreenString(int type, int quality, String[] Info,
            CustomScreen wnd) {
        // Fills view window 9: cell 0 gets the type's icon and quality frame (left blank when no
        // image exists), cell 1 the name from Info[0], and the text control the lines from Info[1]
        // onward.
        ImagePointer imgp = ItemEx.getItemTypeImageIndex(type);

        Grid grid = (Grid) wnd.getCtrl(9006);
        Button button1 = new Button("", 0, 0);
        if (imgp != null) {
            button1.setImage(imgp);
            button1.setItemQualityByTypeID(quality);
        }
        grid.setGridObj(button1, 0);
        button1 = new Button(Info[0], 0, 0);
        // Quality 0 to 9 indexes colorValArray directly; any other value is turned into a colour
        // through ItemEx.convertInt and Utils.color.
        if (quality >= 0 && quality < 10) {
            button1.txtColor = Const.colorValArray[quality];
        } else {
            button1.txtColor = Utils.color(ItemEx.convertInt(quality));
        }
        grid.setGridObj(button1, 1);
        TextEx textEx = (TextEx) wnd.getCtrl(9003);
        textEx.clean();
        for (int i = 1; i < Info.length; i++) {
            textEx.addString(Info[i]);
        }
        // The text is sized to its content so the window height below covers all lines.
        textEx.setWH(0, textEx.getTotalHeight());

        wnd.wnd_height = textEx.py + textEx.height;
    }

    public CustomScreen openSeeWndScript(CustomScreen wnd, boolean seeWnd,
            String butString, String buttonSavestr, MyDataType[] varData) {
        // Opens window 9 when wnd is null. Button 9009 is activated only for a non-empty label,
        // while the saved string and label are written either way, and varData goes into var 0.
        CustomScreen wndSee = wnd;
        if (wndSee == null) {
            wndSee = CtrlManager.openCtrl(9);
        }
        if (!butString.equals("")) {
            wndSee.activeCtrl(9009, true);
        }
        ((Button) wndSee.getCtrl(9009)).m_SaveStr = buttonSavestr;
        wndSee.setButtonString(9009, butString);
        wndSee.setVarAt(0, varData);
        // With seeWnd the text control is sized to its content and the layout is redone from 9006.
        if (seeWnd) {
            TextEx ctrl_sysbox = (TextEx) wndSee.getCtrl(9003);
            ctrl_sysbox.setWH(0, ctrl_sysbox.getTotalHeight());
            wndSee.setWndCtrlPos(9006);
        }
        return wndSee;
    }

    // 添加一行
    public final void addText(int nType, int r, String S, CustomScreen msgScreen) {
        // One dialog line becomes three consecutive strings, type, id and text, which create reads
        // back in steps of three.
        this.data.addElement(Integer.toString(nType));
        this.data.addElement(Integer.toString(r));
        this.data.addElement(S);
    }

    public void create(CustomScreen msgScreen) {
        // Builds the NPC dialog from data. Type 0 is the talk text, type 1 supplies the back id,
        // type 2 enables the extra text button, and type 3 is a selectable option whose id is
        // appended to dataIntdeID in order.
        StringList list = (StringList) msgScreen.getCtrl(6006);
        list.clear();
        int dataSize = data.size();
        int dataSize13 = dataSize / 3;
        int kparam = 0;
        int seniorSize = 0;
        for (int k = 0; k < dataSize13; k++) {
            kparam = Integer.parseInt((String) data.elementAt(k * 3));
            if (kparam == 3 || kparam == 1) {
                seniorSize++;
            }
        }
        // The option array is sized from the count of type 1 and 3 lines minus one, which matches
        // the option count when exactly one type-1 line is present. Example: [0 talk, 3 A, 3 B, 1
        // back] gives 3 minus 1, two options, and dataIntdeID [idA, idB, idBack].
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
                dataIntdeID.addElement(Integer.toString(hKey));
                seniorCount++;
            }
        }
        // Only the first type-1 line counts, and its id goes after the option ids so npcDialogLeft
        // can read it as the last entry.
        if (kSenior != -1) {
            String idStr = (String) data.elementAt(kSenior * 3 + 1);
            dataIntdeID.addElement(idStr);
        }
        GameScreen.getInstance();
        msgScreen.titleCtrl(GameScreen.focusedMapObjName);
        // The option count beyond four still goes into the list, whose height is capped at four
        // rows in newNpc.
        this.newNpc(director, infoS, moreText, msgScreen);
    }

   public void newNpc(String talk, String[] EItem, boolean isSelf, CustomScreen _screen) {
      // Control 6005 is shown only when isSelf is true, which create passes when a type-2 line
      // exists.
      if(isSelf) {
         _screen.activeCtrl(6005, true);
      }

      TextEx m_TextEx = (TextEx)_screen.getCtrl(6004);
      m_TextEx.clean();
      // Empty talk text leaves the text control cleared; it is then sized to its content.
      if(!talk.equals("")) {
         m_TextEx.AddContent(talk);
         m_TextEx.init();
      }

      m_TextEx.setWH(0, m_TextEx.getTotalHeight());
      StringList m_List = (StringList)_screen.getCtrl(	6006);
      // List height covers at most four rows: seven options give the height of four.
      int e = EItem.length > 4?4:EItem.length;
      m_List.setWH(0, m_List.listHeight * e);
      m_List.addStringArray(EItem);
      StringList.addStringListNumImg(m_List);
      // The window is relaid out from 6004 after both controls have their final heights.
      _screen.reSetWnd_py_Height_wndheight(	6004);
   }

   public void npcDialogLeft(CustomScreen cScreen, int key) {
      // Picks the option id and sends it. KEY_VALUE[0] takes the last dataIntdeID entry, focus on
      // 6005 opens text input and returns without closing, and focus on the list takes the id at
      // the selected index.
      int e = 0;
      int m_ID = cScreen.getfocusedID();
      ScreenBase tb = cScreen.getCtrl(6005);
      String message = tb.getString();
      if(key == Const.KEY_VALUE[0]) {
         if(this.dataIntdeID.size() > 0) {
            // getBusiness() returns this same instance, so both references name the same vector.
            e = Integer.parseInt((String)this.dataIntdeID.elementAt(getBusiness().dataIntdeID.size() - 1));
         }
      }else if(m_ID == 6005) {
         InputForm.displayable(Const.other_str[375], -1, 0, 6005, cScreen);
         return;
      } else if(m_ID == 6006) {
         StringList m_List = (StringList)cScreen.getCtrl(	6006);
         int i = m_List.getSel();
         if(this.dataIntdeID.size() > i) {
            e = Integer.parseInt((String)this.dataIntdeID.elementAt(i));
         }

         // setConnectNowTime runs only for a positive list choice, before the request below.
         if(e > 0) {
            MyGameCanvas.setConnectNowTime(true, false);
         }
      }

      // Only a positive id sends 2032, together with the text of 6005; the id travels as a byte,
      // so values above 127 arrive negative. The window closes in every path that reaches here.
      if(e > 0) {
         PacketProcess.getInstance().createPacket(2032, new MyShort((short)0), new MyShort((short)0), new MyInteger(0), new MyShort((short)0), new MyByte((byte)e), new MyByte((byte)101), new MyString(message));
      }

      CtrlManager.closeCtrl(6);
   }

   public ItemEx addstorageItem(int id, int type, int num) {
      // Appends without checking for an existing id, so duplicates can be stored, and returns the
      // new item.
      ItemEx temp = new ItemEx(id, type, num);
      this.m_ItemShop.addElement(temp);
      return temp;
   }

   public void delstorageItem(int id) {
      // Removes only the first item with the id; no match leaves the list unchanged.
      int n = this.m_ItemShop.size();

      for(int i = 0; i < n; ++i) {
         if(((ItemEx)this.m_ItemShop.elementAt(i)).ID == id) {
            this.m_ItemShop.removeElementAt(i);
            break;
         }
      }

   }

   public ItemEx getstorageItem(int id) {
      // Linear search that returns the first item with the id, or null.
      int n = this.m_ItemShop.size();

      for(int i = 0; i < n; ++i) {
         ItemEx pItem = (ItemEx)this.m_ItemShop.elementAt(i);
         if(pItem.ID == id) {
            return pItem;
         }
      }

      return null;
   }

   public void reguster(CustomScreen _screen) {
      // Sends 1001 to create a character from the creation window; vars 0 to 2 are the three
      // choices that setRaceInfo steps.
      MyDataType t_Code = _screen.getVarAt(0);
      MyDataType t_GetRace = _screen.getVarAt(1);
      MyDataType t_JogGet = _screen.getVarAt(2);
      int getCode = t_Code.getData();
      int getRace = t_GetRace.getData();
      int getJog = t_JogGet.getData();
      // Choices are folded by absolute value and modulo, as in setRaceInfo. Example: var 0 of -3
      // gives 1, var 2 of 10 gives 2, written below as byte 20.
      getCode = Math.abs(getCode) % 2;
      getRace = Math.abs(getRace) % 4;
      getJog = Math.abs(getJog) % 8;
      CustomScreen sel = CtrlManager.QueryCustomScreen(4);
      String inputstr = _screen.getCtrl(10002).getString();
      // A blank name shows a prompt; otherwise every dirty word is checked with checkReplace and
      // the first failure stops the request.
      if(inputstr != null && !inputstr.trim().equals("")) {
         for(int num = 0; num < Engine.m_vecDirtyWords.size(); ++num) {
            if(!Engine.checkReplace(inputstr, (String)Engine.m_vecDirtyWords.elementAt(num))) {
               CtrlManager.MessageBox("含不文明词，请重新输入昵称");
               return;
            }
         }

         Packet packet = new Packet();
         packet.init(1001);
         packet.writeString(inputstr);
         packet.writeInt(getCode);
         // The weapon choice is written times ten.
         packet.writeByte(getJog * 10);
         packet.writeByte(getRace);
         packet.writeInt(HttpPoster.usID);
         packet.writeInt(0);
         packet.writeString("");
         // Byte for the focused role slot of window 4 (focused id minus 4007), or 0 when nothing
         // is focused; window 4 must be open or this line throws.
         packet.writeByte(sel.focusedCtrl != null?sel.getfocusedID() - 4007:0);
         packet.writeInt(0);
         // ServerLineIndex is the line chosen in ctrlLoadServerList.
         packet.writeByte((byte)ServerLineIndex);
         packet.writeByte(GameScreen.m_Mdiscretion);
         packet.writeByte(ucTryGame);
         packet.writeInt(Const.ClientVec);
         packet.writeString(this.m_Engine.getClientStr());
         this.m_Engine.exec(packet.toByteArray());
         // Appearance 1 also calls GameScreen.initColor.
         if(getCode == 1) {
            GameScreen.getInstance().initColor();
         }

         // Clears TryGameUserName once the request has been handed to the engine.
         TryGameUserName = null;
         MyGameCanvas.setConnectNowTime(true, false);
      } else {
         CtrlManager.MessageBox("请输入昵称");
      }
   }

   public void longinGame(CustomScreen cScreen) {
      // Logs in on the server selected in window 4; accName must be set or nothing happens.
      Grid get = (Grid)cScreen.getCtrl(4001);
      int pos = get.getSel();
      // Cells come in pairs, name then status, so halving the selection gives the server row: cell
      // 5 (status of server 2) gives row 2, whose name button is cell 4.
      pos /= 2;
      if(accName != null) {
         if(((Grid)cScreen.getCtrl(4001)).getGridObj(pos) == null) {
            return;
         }

         Button name = (Button)((Grid)cScreen.getCtrl(4001)).getGridObj(pos * 2);
         String address = name.m_SaveStr;
         Vector vec = (Vector)cScreen._getVarAt(0);
         // Var 0 holds the server rows from loadServerList; the row's second value goes into the
         // packet.
         MyDataType[] MyArr = (MyDataType[])vec.elementAt(pos);
         Packet packet = new Packet();
         packet.init(1051);
         packet.writeString(accName);
         packet.writeString(passWord);
         packet.writeString(MyArr[1].toString());
         packet.writeInt(0);
         // The stored net setting must exist and hold an integer, or parseInt throws.
         packet.writeByte(Integer.parseInt(RMS.loadRms(Const.strRMS_NetSet, 1)));
         packet.writeByte(0);
         packet.writeString(this.m_Engine.getClientStr());
         packet.writeInt(Const.ClientVec);
         // The choice is saved before sending, and 1051 goes out through exec_A.
         Utils.saveMyCharacterRms(accName, passWord, address);
         this.m_Engine.exec_A(packet.toByteArray());
         MyGameCanvas.setConnectNowTime(false, true);
      }
   }

  
   public void longLeftCtrl(CustomScreen cScreen) {
      // Login window confirm. Until the stored agreement flag equals "1", the agreement text opens
      // in edit box window 1 with relabelled buttons; otherwise the focused control decides the
      // action.
      String info = RMS.loadRms(Const.strRMS_blackHoleStudio, 1);
      if(info == null || !info.equals("1")) {
         String[] buf = new String[]{"同意协议", "查看协议"};
         // The edit box's confirm and cancel ids are this window id plus 16 and plus 17.
         CtrlManager.EditBox("《忠义》隐私政策“Maple Games -枫叶游戏”(以下简称“我们”），非常重视您的隐私和个人信息保护。我们深知个人信息对您的重要性，并会尽全力保护您个人信息的安全。您在使用我们的产品或服务时，我们可能会收集和使用您的相关信息。...", "", cScreen.id + 16, cScreen.id + 17, false, cScreen, buf);
         CustomScreen screen = CtrlManager.QueryCustomScreen(1);
         if(screen != null) {
            Button button = (Button)screen.getCtrl(1004);
            Button button1 = (Button)screen.getCtrl(1005);
            button.setText("同意协议");
            button1.setText("拒绝");
         }

      } else {
         int m_ID = cScreen.focusedCtrl.id;
         ScreenBase val;
         // 2021 opens the saved-account menu below edit 2015, listing column 0 of var 1.
         if(m_ID == 2021) {
            val = cScreen.getCtrl(2015);
            Engine.createMenu(val.px + 3, val.py + val.height + 2, 1, 0, this.getLoginAccPasswordList(cScreen, 0), cScreen);
         } else if(m_ID == 2015) {
            InputForm.displayable(Const.other_str[371], 13, 512, 2015, cScreen.listener);
         } else if(m_ID == 2016) {
            InputForm.displayable(Const.other_str[372], 13, 512, 2016, cScreen.listener);
         } else {
            String name;
            if(m_ID == 2006) {
               name = cScreen.getCtrl(2015).getString();
               String address = cScreen.getCtrl(2016).getString();
               // Checks run in order: account not blank, account accepted by canUseAccount,
               // password not blank, password accepted; each failure shows a message and focuses
               // the field at fault.
               if(name.trim().equals("")) {
                  CtrlManager.MessageBox(Const.other_str[376]);
                  cScreen.setFocusedId(2015);
               } else if(!Utils.canUseAccount(name.trim())) {
                  CtrlManager.MessageBox(Const.other_str[377]);
                  cScreen.setFocusedId(2015);
               } else if(address.trim().equals("")) {
                  CtrlManager.MessageBox(Const.other_str[378]);
                  cScreen.setFocusedId(2016);
               } else if(!Utils.canUseAccount(address.trim())) {
                  CtrlManager.MessageBox(Const.other_str[379]);
                  cScreen.setFocusedId(2016);
               } else {
                  // Window 4 opens before this window closes; LoginServer(true) then sends the
                  // 1077 server-list request and starts the account poster.
                  GameScreen.m_AountBatt = false;
                  CtrlManager.openCtrl(4);
                  accName = name;
                  passWord = address;
                  CtrlManager.closeCtrl(2);
                  this.LoginServer(true, (String)null);
               }
            } else if(m_ID == 2009) {
               String[] buf = new String[]{Const.other_str[351], Const.other_str[352], Const.other_str[353]};
               CtrlManager.EditBox("cmwap:适用于移动cmwap网络使用。cmnet:适用于移动cmnet,联通,电信,wifi网络使用", "", CtrlManager.idWndtoidCtrl(2) + 3, -1, false, cScreen, buf);
            } else {
               Button ctrl;
               String str;
               if(m_ID == 2010) {
                  this.openRegisterWnd(0);
               } else if(m_ID == 2011) {
                  ctrl = (Button)cScreen.getCtrl(2011);
                  // Unless the button reads the change-password label, a saved registration record
                  // decides between filling the form and quick registration; with that label,
                  // window 115 opens.
                  if(ctrl != null && !ctrl.getString().equals("修改密码")) {
                     str = RMS.loadRms(Const.strRMS_Register, 1);
                     if(str == null) {
                        // No saved record: quick registration with a random 13-character account
                        // and one random 13-character string for both other slots, sent as 1055 on
                        // the account poster.
                        name = Utils.getRandomString(13);
                        m_loginStr = new String[]{Utils.getRandomString(13), name, name};
                        this.LoginServer(false, (String)null);
                        Packet temp1 = this.initRegisterPacket(1055);
                        this.m_Engine.exec_A(temp1.toByteArray());
                        this.m_Engine.tcpAccountPoster.start();
                        isFastRegist = true;
                     } else {
                        // The record holds account and password separated by "|"; they are written
                        // into a freshly opened login window after window 109 closes.
                        String[] temp = Utils.splitString(str, "|");
                        CtrlManager.closeCtrl(109);
                        CustomScreen temp2 = CtrlManager.openCtrl(2);
                        temp2.setEditString(2015, temp[0]);
                        temp2.setEditString(2016, temp[1]);
                     }
                  } else {
                     CtrlManager.openCtrl(115);
                  }
               } else if(m_ID == 2022) {
                  Button but = (Button)cScreen.focusedCtrl;
                  // In this branch info already equals "1", so the flag is always set to "0" and
                  // the mark replaced by spaces; the next confirm then shows the agreement again.
                  // A save error is ignored.
                  if(info == null || info.equals("1")) {
                     try {
                        RMS.saveRms(Const.strRMS_blackHoleStudio, 1, "0");
                     } catch (Exception e) {
                        ;
                     }

                     but.setText(Utils.substituteString(but.getString(), "√", "  "));
                  }
               }
            }
         }

      }
   }
   public void LoginMenu(CustomScreen _screen) {
      // Fills the login fields from the account menu: the selected text goes into 2015 and the
      // password at the same menu index into 2016.
      String AccountOrder = this.m_Engine.getMenuSelStr(0);
      int PasswordIndex = this.m_Engine.getMenuSelIndex(10);
      String[] array = this.getLoginAccPasswordList(_screen, 1);
      _screen.setEditString(2015, AccountOrder);
      _screen.setEditString(2016, array[PasswordIndex]);
   }

   public String[] getLoginAccPasswordList(CustomScreen _screen, int index) {
      // Collects column index (0 account, 1 password) from the String[] rows in var 1; returns
      // null when the list is empty.
      Vector LoginArr = (Vector)_screen._getVarAt(1);
      if(LoginArr.size() == 0) {
         return null;
      } else {
         int e = LoginArr.size();
         String[] array = new String[e];

         for(int num = 0; num < e; ++num) {
            array[num] = ((String[])LoginArr.elementAt(num))[index];
         }

         return array;
      }
   }

    public void LoginServer(boolean newThread, String addr) {
        // Resets the account poster before reuse: aborts it, drops queued messages, and marks
        // account mode with isCmNet set to 1.
        this.m_Engine.tcpAccountPoster.abort();
        this.m_Engine.tcpAccountPoster.clearAllMsg();
        Engine.bIsAccount = true;
        Engine.bSendWapFlag = false;
        Engine.isCmNet = (byte) 1;
        if (addr == null) {
            // isCmNet was just set to 1, so with a null address it always comes from getHttpStr
            // and the net setting is saved.
            if (Engine.isCmNet == (byte) 1) {
                addr = this.m_Engine.getHttpStr("http://", true);
                Utils.saveSetNetRms(Engine.isCmNet);
            } else {
                addr = Const.other_str[5];
            }
        }
        this.m_Engine.tcpAccountPoster.url = addr;
        this.m_Engine.tcpAccountPoster.usID = 0;
        this.m_Engine.tcpAccountPoster.randdata = 0;
        // Callers passing false send their own packet and start the poster themselves, as the
        // registration paths do.
        if (newThread) {
            this.sendServerListCmdPacket_A();
            this.m_Engine.tcpAccountPoster.start();
        }
        MyGameCanvas.resetKey();
        MyGameCanvas.setConnectNowTime(false, true);
    }

   public void openRegisterWnd(int type) {
      // Var 0 is the registration type; registerWndLeftCtrl sends 1097 over the game link when it
      // is nonzero.
      CustomScreen scn = CtrlManager.openCtrl(114);
      scn.getVarAt(0).setType(type);
   }

   public void sendServerListCmdPacket_A() {
      // Builds 1077 with client version, client string, a zero byte and an empty string, and hands
      // it to exec_A without starting the poster.
      Packet packet = new Packet();
      packet.init(1077);
      packet.writeInt(Const.ClientVec);
      packet.writeString(this.m_Engine.getClientStr());
      packet.writeByte(0);
      packet.writeString("");
      this.m_Engine.exec_A(packet.toByteArray());
   }

   public Packet initRegisterPacket(int order) {
      // Writes type byte 0, the three m_loginStr strings, an empty string, the package id and the
      // stored device id; m_loginStr must be filled first.
      Packet pack = new Packet();
      pack.init(order);
      byte type = 0;
      pack.writeByte(type);
      pack.writeString(m_loginStr[0]);
      pack.writeString(m_loginStr[1]);
      pack.writeString(m_loginStr[2]);
      pack.writeString("");
      pack.writeInt(this.getFenBaoID());
      pack.writeInt(this.getBaoUserID());
      return pack;
   }

   public void sendRegister_TryGame() {
      // Sends 1065 with client version, client string, net type, package id, device id and 0, then
      // starts the account poster.
      Packet pack = new Packet();
      pack.init(1065);
      pack.writeInt(Const.ClientVec);
      pack.writeString(this.m_Engine.getClientStr());
      pack.writeByte(Engine.isCmNet);
      pack.writeInt(this.getFenBaoID());
      pack.writeInt(this.getBaoUserID());
      pack.writeInt(0);
      this.m_Engine.exec_A(pack.toByteArray());
      this.m_Engine.tcpAccountPoster.start();
   }

    // First line of packageid.o holds the package id, the second one the connect address.
    public int getFenBaoID() {
        // Reads the package file line by line; a missing file gives 0, and any read error keeps
        // whatever id was parsed before it.
        int m_ID = 0;
        try {
            OFileReader readed = new OFileReader("packageid.o");
            if (readed.isNullOfile()) {
                return 0;
            }
            int line = 0;
            while (readed.hasMoreLine()) {
                ++line;
                if (line == 1) {
                    m_ID = readed.readInteger();
                }

                if (line == 2 && MyMidlet.m_Midlet.ConnectAddr.equals("")) {
                    MyMidlet.m_Midlet.ConnectAddr = "" + readed.read();
                }
            }
        } catch (Exception e) {
            ;
        }
        return m_ID;
    }

   private int getBaoUserID() {
      // Returns the id saved in RMS, or makes one on first use from the current time's last seven
      // decimal digits times ten plus RandGet(10). For time 1234567890 that is 4567890 times 10,
      // plus the random value.
      String temp = RMS.loadRms(Const.strRMS_FengBaoID, 1);
      int num;
      if(temp == null) {
         num = 0;

         try {
            long e = System.currentTimeMillis() % 10000000L * 10L + (long)Utils.RandGet(10);
            // If saving fails the method returns 0, and the next call tries to make a new id.
            RMS.saveRms(Const.strRMS_FengBaoID, 1, "" + e);
            num = (int)e;
         } catch (Exception ex) {
            ;
         }
      } else {
         // A saved value must parse as an int or this line throws.
         num = Integer.parseInt(temp);
      }

      return num;
   }

   public byte getWapNet() {
      // Saves setting 1 before reading, so the record exists when it is read back.
      Utils.saveSetNetRms(1);
      String temp = RMS.loadRms(Const.strRMS_NetSet, 1);
      if(temp != null || Engine.isCmNet != -1) {
         // When the record exists, isCmNet takes its value and is returned; the HTTP test branch
         // runs only with no record and isCmNet -1.
         byte b = temp != null?(Engine.isCmNet = (byte)Integer.parseInt(temp)):Engine.isCmNet;
         return Engine.isCmNet;
      } else {
         CtrlManager.MessageBox("", "自动分配网络，请稍等!", 96, 5000L);
         MyGameCanvas.setConnectNowTime(false, true);
         HttpTest httpTest = new HttpTest();
         httpTest.start(true);
         return -1;
      }
   }

   public void sendUpdate_A() {
      // Sends 1504 with client string and version and starts the poster, unless getWapNet returned
      // -1.
      if(this.getWapNet() != -1) {
         Packet packet = new Packet();
         packet.init(1504);
         packet.writeByte(0);
         packet.writeString(this.m_Engine.getClientStr());
         packet.writeInt(Const.ClientVec);
         this.m_Engine.exec_A(packet.toByteArray());
         this.m_Engine.tcpAccountPoster.start();
      }
   }

   public void ClientUpdate_EditOK() {
      // Reads list 1006 of window 1: choice 0 switches ConnectAddr to the update address and exits
      // with false, choice 1 uses other_str[0] and exits with true, other choices do nothing.
      CustomScreen cScreen = CtrlManager.QueryCustomScreen(1);
      if(cScreen != null) {
         int m_ID = ((StringList)cScreen.getCtrl(1006)).getSel();
         switch(m_ID) {
         case 0:
            MyMidlet.m_Midlet.ConnectAddr = MyMidlet.m_Midlet.UpdateAddr;
            MyMidlet.m_Midlet.exit(false);
            break;
         case 1:
            try {
               MyMidlet.m_Midlet.ConnectAddr = Const.other_str[0];
               MyMidlet.m_Midlet.exit(true);
            } catch (Exception e) {
               ;
            }
         }
      }

   }

   public void loadServerList(PacketProcess packet, CustomScreen screen, int index) throws IOException {
      // Only index 0 fills window 4. Byte param 2 is the server count, and records of four values
      // starting at offset 3 are copied into var 0.
      if(index == 0) {
         Grid m_Grid = (Grid)screen.getCtrl(4001);
         byte MaxServerCount = packet.getByteParamAt(2);
         screen.titleCtrl(Const.other_str[401]);
         String[] ServerStatus = new String[]{"( 维护 )", "( 流畅 )", "( 拥挤 )", "( 火爆 )"};
         byte[] ServerRenQun = new byte[]{1, 3, 6, 2};
         screen.setFocusedId(4001);
         // Two cells per server, name then status, so N servers need 2N cells.
         m_Grid.tensileGridAmount(MaxServerCount * 2);
         screen.setVarAt(0, new Vector());
         Utils.insertArrayToVector(MaxServerCount, 4, 3, packet.m_vecPacket, (Vector)screen._getVarAt(0));
         screen.wnd_height = m_Grid.py + m_Grid.height + 20;
         Vector t_Vec = (Vector)screen._getVarAt(0);
         String num_ = RMS.loadRms(Const.strRMSLogin, 1);
         String[] temp1 = null;
         if(num_ != null) {
            temp1 = Utils.splitString(num_, "|");
         }

         // A saved record with more than three fields is rewritten from its fields 1, 2 and 5 and
         // read again, so field 2 can be compared with each server name below.
         if(temp1 != null && temp1.length > 3) {
            Utils.saveMyCharacterRms(temp1[1], temp1[2], temp1[5]);
            num_ = RMS.loadRms(Const.strRMSLogin, 1);
            temp1 = Utils.splitString(num_, "|");
         }

         for(int j = 0; j < MaxServerCount; ++j) {
            MyDataType[] MyArr = (MyDataType[])t_Vec.elementAt(j);
            Button temp = new Button(MyArr[0].toString(), Const.colorValArray[9], 0);
            temp.m_SaveStr = MyArr[0].toString();
            int e = j * 2;
            m_Grid.setGridObj(temp, e);
            if(num_ != null) {
               try {
                  // A matching server name preselects its name cell; errors such as a short record
                  // are ignored and keep the default selection.
                  if(temp1[2].equals(temp.m_SaveStr)) {
                     m_Grid.setSel(e);
                  }
               } catch (Exception ex) {
                  ;
               }
            }

            // Status values of 4 and above are shown as the last status
            int t_Status = 3;
            // Status values below 4 are used as given; a value of 4 or more keeps index 3.
            if(MyArr[2].getData() < 4) {
               t_Status = MyArr[2].getData();
            }

            // Status picks both the label and the colour index through ServerRenQun: status 2 uses
            // colorValArray[6].
            temp = new Button(ServerStatus[t_Status], Const.colorValArray[ServerRenQun[t_Status]], 0);
            temp.m_SaveStr = MyArr[0].toString();
            m_Grid.setGridObj(temp, e + 1);
         }

         // The height set earlier is replaced by the grid bottom minus 25.
         screen.wnd_height = m_Grid.py + m_Grid.height - 25;
      }

   }
	
	public void selRole(CustomScreen wnd, int keyNow, boolean flush)
	{
		// Lays out the three role slots, grids 4007 to 4009, of window 4; the enlarged grid from
		// the last layout marks the slot that was focused.
		int wnds_nWidth = 999;

		int wndid_tmp = 4007;

		//取最小的格子宽度；比它宽的格子就是放大的选中格子
		for(int i = 0; i < 3; i++) {
			// The narrowest width is the base and a wider grid is the enlarged one. Widths 90,
			// 100, 90 give base 90 and mark 4008.
			int nWidth = ((Grid)wnd.getCtrl(4007 + i)).width;
			if(nWidth <= wnds_nWidth) {
				wnds_nWidth = nWidth;
			}
			else {
				wndid_tmp = 4007 + i;
			}
		}

		// With flush true only focus is restored to the enlarged grid, before a simulated arrow
		// key in ctrlLoadServerList.
		if(flush == true) {
			wnd.setFocusedId(wndid_tmp);
			return;
		}

		wnd.setWndCtrlActive(4007, true, 1);

		// On KEY_VALUE[4] while 4008 is both enlarged and focused, focus moves back to 4007.
		if(wndid_tmp == wnd.getfocusedID() && wndid_tmp == 4008)
		{
			if(keyNow == Const.KEY_VALUE[4])
				wnd.setFocusedId(4007);
		}
		for(int i = 0; i < 3; i++) {

			Grid grd = (Grid)wnd.getCtrl(4007 + i);
			grd.clear();
			// Returns in the middle of the loop when no role list has arrived, leaving slots
			// cleared.
			if (m_BusinessOne.m_LoginRole == null)
				return;
			Vector vct = m_BusinessOne.m_LoginRole;
			MyDataType[] data = (MyDataType[]) vct.elementAt(i);
			int roleId = ((MyInteger) data[2]).getData();

			//如果是选中的格子，那么就变大
			boolean bFlushUse = (wnd.getfocusedID() == 4007 + i);

			int nActionId = 0;  				//非选择状态
			if(bFlushUse) nActionId = 1;		//选择状态

			// The focused slot is widened by 10/9 and the figure column takes 5/16: base 90
			// becomes 100, the figure 31 and the text 69. An empty slot (role id 0) gives the
			// whole width to the figure.
			int nWidth = wnds_nWidth;
			if(bFlushUse)
				nWidth = (nWidth*10)/9;		//先扩展1/9
			int rd = 5;
			int firsWith = (nWidth*rd)/(rd+11);
			if(roleId == 0)
			{
				firsWith = nWidth;
			}
			grd.setWH(nWidth , 0);

	 		grd.setWL(new int[] {  firsWith,nWidth-firsWith}, null, null);
			// Centres the slot horizontally on the canvas.
			grd.px =(short)((MyGameCanvas.cw-nWidth)>>1);
	 		if(roleId != 0)
	 		{
				int[] jobAction = {2010, 4010, 2010, 1010, 1010, 2010, 1010, 3010, 0, 5010};
				// Field 17's millions and above, taken modulo 100, index jobAction, and
				// out-of-range values use 0. 3012345 gives index 3 and action 1010.
				int jobIdx = data[17].getData()/1000000%100;
				if(jobIdx < 0 || jobIdx >= jobAction.length) jobIdx = 0;
				int gid_5_Id = jobAction[jobIdx];

				if(bFlushUse == true)
				{
					// The focused slot keeps the hundreds block and ends in 50: 2010 becomes 2050.
					gid_5_Id = gid_5_Id/100;
					gid_5_Id = gid_5_Id*100;
					gid_5_Id += 50;
				}

				TextEx textctl = new TextEx(grd.getGridArryWidth(1), 32, 1000,1);
				// The text column shows level (field 5), name (field 1) and a line chosen by field
				// 3.
				textctl.addString("*6"+Const.text_str[154]+"：" + data[5].toString(),false);// 人物等级

				textctl.addString("*6"+Const.other_str[118]+"："+data[1].toString(),false);//人物名字

				// Field 3 of 0 selects other_str[221] and field 3 of 1 selects other_str[220].
				textctl.addString("*6"+ Const.text_str[21]+"：" +Const.other_str[( 1 - data[3].getData()) + 220],false);

				textctl.setWH(0, textctl.getTotalHeight());
				grd.setGridObj(textctl, 1);

				final int MAX_MORPH_WEAPON_COUNT=7;

		 		Button btn = new Button("",45, grd.height, 0);
				
				// A nonzero field 21 shows the mount sprite; otherwise the figure is built from
				// field 2.
				if(data[21].getData() != 0) //骑宠
		 			btn.setSprite(Engine.createMounts(data[21].getData(), false, ( roleId/100000), null));
				else
				{
			 		btn.createSpriteImage(  data[2].getData()  ,0,2, 0);//绘制人物
			 	}
				// When the sprite lacks the focused action, the slot's base action is used.
				String idx = btn.getSprite().getActionIndex(gid_5_Id);
				if(null  == idx)
				{
					//选中动作不存在时使用普通动作
					idx = btn.getSprite().getActionIndex(jobAction[jobIdx]);
				}

		 		btn.getSprite().setAction(Integer.parseInt(idx), 0);

		 		//武器类清空
		 		ISpriteEx.setISpriteWeapon(btn.getSprite(), -1);

				// Fields 8 to 21 hold (image, quality) pairs for seven equipment slots: slot k
				// uses fields 8+2k and 9+2k, and quality 0 skips the slot.
				for (int k = 0; k < MAX_MORPH_WEAPON_COUNT; k++)
				{
					int typeIdx = k*2 + 8;
					int getQuality = data[typeIdx + 1].getData();

					if(getQuality != 0 && btn.getSprite() != null)
					{
						ISpriteEx.setISpriteImg(btn.getSprite() , data[typeIdx].getData(), getQuality, false, null);
					}
			   	}
				grd.setGridObj(btn,0);
	 		}
	 		else
	 		{
	 			// An empty slot shows a fixed placeholder sprite, in action 1 when focused and 0
	 			// otherwise.
	 			Button btn = new Button("",1,29,0);
	 			btn.setSprite(ISpriteEx.readSpriteEx(6050000, nActionId));
	 			grd.setGridObj(btn,0);
	 		}
		}
		if(wndid_tmp != -1)
		{
			// When the enlarged slot is not 4007 and focus is not on 4007, arrow 4014 shows and
			// 4015 hides; otherwise the reverse. Focus is saved and restored around the activation
			// calls.
			if(wndid_tmp != 4007 && wnd.getfocusedID() != 4007)
			{
				wnd.activeCtrl(4014);
				wnd.disactiveCtrl(4015);
				int oldfocusedId = wnd.getfocusedID();
				wnd.setWndCtrlActive(4007, false, 2);
				wnd.setWndCtrlActive(4008, true, 1);
				wnd.setFocusedId(oldfocusedId);
			} else {
				wnd.disactiveCtrl(4014);
				wnd.activeCtrl(4015);
			}
		}
		// The slot layout is recomputed from 4007 after all grid sizes are set.
		wnd.setWndCtrlPos(4007);
	}
	
	public void load_NewRoleWnd(CustomScreen screen, String sHead, boolean own)
    {
    	
    	// With sHead set, windows 2 and 109 close and the name edit gets sHead in mode 1.
    	if(sHead != null)
    	{
    		CtrlManager.closeCtrl(2);
 			CtrlManager.closeCtrl(109);

	    	Edit easset = (Edit)screen.getCtrl(10002);
	    	easset.setEditString(sHead);
	    	easset.setMode(1, false);

		// When own is false, 10003 links straight down to 10007 and the name edit and control
		// 10001 are cut out of key navigation.
		if(own == false)
			{
			
	    	screen.getCtrl(10003).downID = 10007;
	    	screen.getCtrl(10007).upID = 10003;
	    	
	        easset.upID = -1;
	        easset.rightID = -1;
	    		
	        screen.getCtrl(10001).upID = -1;
	        screen.getCtrl(10001).downID = -1;
	       }
    	}
    }
	
	public void setRaceInfo(CustomScreen wnd, String wnds_strcaption, int keyNow)
    {
    	// Confirm on 10007 creates the character, confirm on 10002 opens name input, any key on
    	// grid 10003 steps a choice, and confirm on 10018 sends 1082 sub 1.
    	if(wnd.getfocusedID() == 10007 && keyNow == Const.KEY_VALUE[6])
    	{
    		reguster(wnd);
    	}
    	else if(wnd.getfocusedID() == 10002 && keyNow == Const.KEY_VALUE[6])
    	{
	        InputForm.displayable(Const.other_str[375], 10, 0, 10002,wnd);
    	}
    	else if(wnd.getfocusedID() == 10003)
    	{

    		Grid grd = (Grid)wnd.getCtrl(10004);
    		Grid ZG = (Grid)wnd.getCtrl(10003);
	    	// The grid row picks the var: 0 appearance, 1 hair, 2 weapon. Each row has four cells:
	    	// an arrow, the value, an arrow and the label.
	    	int nRow =  ZG.getGridCurLine();
	    	int p = ZG.getSel();

	    	String[] shape = {Const.text_str[21],"发型","兵器"};
	    	String[] str = {"好汉","女侠"};
	    	String[] JOB = {"剑","扇","刀","枪","锤","鞭","斧","弓"};
	    	int typeId = nRow;
	    	boolean oldrightkey = false;

			// KEY_VALUE[2] or confirm on the row's first cell steps down; KEY_VALUE[3] or confirm
			// on its third cell steps up.
			if((keyNow == Const.KEY_VALUE[2])||(keyNow == Const.KEY_VALUE[6] && p % 4 == 0))
	    	{
	    		   ((MyInteger)wnd.getVarAt(nRow)).nData--;
	    		   // The raw var may go negative or past the range; it is folded below by abs and
	    		   // modulo, so weapon -1 becomes 1.
	    		   oldrightkey = true;
	    	}
			else if((keyNow == Const.KEY_VALUE[3])||(keyNow == Const.KEY_VALUE[6] && p % 4 == 2))
	    	{
	    		   ((MyInteger)wnd.getVarAt(nRow)).nData++;
	    		   oldrightkey = true;
	    	}

	    	int Face = wnd.getVarAt(0).getData();
		    	int Sharp = wnd.getVarAt(1).getData();//发型
		    	int Job = wnd.getVarAt(2).getData();//武器
	    	Face = Math.abs(Face);
			Sharp = Math.abs(Sharp);
		    Job = Math.abs(Job);
	    	Face = Face%2;
			Sharp = Sharp%4;
			Job = Job%8;

	    	// A weapon step sends 1602 sub 1 with the weapon index plus one.
	    	if(oldrightkey && typeId == 2)
			{
				PacketProcess.getInstance().createPacket(1602, new MyByte((byte)1), new MyInteger(Job + 1));
			}

	    	Button btn  = (Button)grd.getGridObj(0);
	    	// The sprite is rebuilt only on the appearance row or when none exists; other rows
	    	// keep it and swap images.
	    	if(typeId == 0 || btn == null)
	    	{
		    	btn = new  Button("",0, grd.height,0);//单位格子的高度
		    	btn.createSpriteImage(  100000 + 100000*(Face)  ,1,0, 0);//绘制人物
		    	grd.setGridObj(btn,0);//nCol
	    	}

	    	ISpriteEx spr = btn.getSprite();
	    	// Body images add 100 per appearance. The hair image adds 100 times (Face + 1) and
	    	// 10000 per style: Face 1 with style 2 gives 100000000 + 200 + 20000 = 100020200.
	    	ISpriteEx.setISpriteImg(spr, 1, 102050100+(Face)*100, false, null);
	    	ISpriteEx.setISpriteImg(spr, 5, 103050100+(Face)*100, false, null);
	    	ISpriteEx.setISpriteImg(spr, 8, 104050100+(Face)*100, false, null);
	    	ISpriteEx.setISpriteImg(spr, 0, 100000000+(Face+1)*100+(Sharp)*10000, false, null);

	    	// Per weapon: WeaponAnim gives the sprite layer, the image id grows by a million per
	    	// weapon, the weapon slot is 12 plus the weapon, and getAI gives the preview action.
	    	int WeaponAnim[] = {2,11,2,4,4,2,4,9};//武器
	    	ISpriteEx.setISpriteImg(spr, WeaponAnim[Job], 200050000+(Job)*1000000, false, null);
	    	ISpriteEx.setISpriteWeapon(spr,12+Job);

	    	int getAI[] = {2080,4080,2070,1060,1060,2070,1060,3130};
	    	String idx = spr.getActionIndex(getAI[Job]);
	    	spr.setAction(Integer.parseInt(idx), 0);
	    	spr.setActionCoutiune(1, true);

			// Value cells 1, 5 and 9 show the current choices; labels go to cells 3, 7 and 11 and
			// arrow images to cells 0, 2, 4, 6, 8 and 10.
			ZG.addGridStrObj(str[(Face)], Const.colorValArray[0], 1);
	    	ZG.addGridStrObj(shape[1] + "" + (1 + Sharp), Const.colorValArray[0], 5);
			ZG.addGridStrObj(JOB[(Job)], Const.colorValArray[0], 9);

			for(int i=0; i<3; i++) {
	    	ZG.addGridStrObj(shape[i],  Const.colorValArray[0], 3+(i*4));
	    	ZG.addGridImgObj(new ImagePointer(5710509,1), i*4, 0);
	    	ZG.addGridImgObj(new ImagePointer(5710509,1), i*4+2, 3);
			}

	    	// A caption, when given, replaces the description text in 10005.
	    	if(wnds_strcaption != null)
	    	{
   	    	TextEx ex = (TextEx)wnd.getCtrl(10005);
	    	ex.clean();
		    ex.AddContent(wnds_strcaption);
	    	}

    	}
    	else if (keyNow == Const.KEY_VALUE[6] && wnd.getfocusedID() == 10018)
	    {
	    	PacketProcess.getInstance().createPacket(1082, new MyShort((short)1));
	    }
    }

	public void ctrlLoadServerList(CustomScreen wnd)
	{
		// Menu or confirm in window 4, matched first by the selected menu text.
		int _only = 0;
		BusinessTwo.haveLoginEX = false;

		int focusedId = wnd.getfocusedID();
		int line = m_Engine.getMenuSelIndex(_only);
		String tmp = m_Engine.getMenuSelStr(10);
		// button_str[41] opens an edit box for numeric input limited to 13 characters, with ids
		// 4+4 and 4+101 of this window.
		if (tmp.equals(Const.button_str[41]))
		{
	        CustomScreen scn= CtrlManager.EditBox(Const.other_str[428], Const.other_str[372], CtrlManager.idWndtoidCtrl(4)+4, CtrlManager.idWndtoidCtrl(4)+101, true, wnd, null);
	        ((Edit)scn.getCtrl(1003)).setInputType(4);
	        ((Edit)scn.getCtrl(1003)).setCharLimit(13);
	    }
		else if (tmp.equals(Const.text_str[3]))
	    {

	    	// text_str[3] sends 1081 with field 0 of the focused role; the role index is the slot
	    	// id minus 4007.
	    	int p= (wnd.getfocusedID()-4007);

	    	PacketProcess.getInstance().createPacket(1081, new MyInteger((((MyDataType[])m_BusinessOne.m_LoginRole.elementAt(p))[0]).getData()),
	    	    										 new MyByte((byte)0),
	    	    										 new MyInteger( Const.ClientVec));

			MyGameCanvas.setConnectNowTime(true, false);

	    }
		else if (tmp.equals("") == false)
		{
			//选择线路的时候
		ServerLineIndex = line;

		// Any other menu text is a line choice, and ServerLineIndex has just been set to its index
		// before logging in on the account poster.
		longinGame(wnd);

		m_Engine.tcpAccountPoster.start();
		}
		else if(wnd.getfocusedID() == 4014)//只能点击左右按钮
		{
			// flush true restores focus to the enlarged slot before the simulated key.
			selRole(wnd, 0,   true );
			wnd.update(Const.KEY_VALUE[4], Const.KEY_VALUE[4],-1,-1); //模拟点了一下左键
		}
		else if(wnd.getfocusedID() == 4015)
		{
			selRole(wnd, 0, true);
			wnd.update(Const.KEY_VALUE[5], Const.KEY_VALUE[5],-1,-1);//模拟点了一下右键
		}
		else if(focusedId == 4001)
		{

				Grid grd = (Grid)wnd.getCtrl(4001);

				// Focus on the server grid opens a menu of lines; field 3 of the server row is the
				// line count.
				int nRow =  grd.getGridCurLine();

				MyDataType[] data = (MyDataType[])((Vector)wnd._getVarAt(_only)).elementAt(nRow);
				String[] Counts = new String[data[3].getData() ];
				// Labels come from nine fixed entries, so a line count above nine throws.
				String[] ls = {"一","二","三","四","五","六","七","八","九"};
				for(int i = _only; i < Counts.length; i++)
				{
					  String tmpls = ls[i]+" 线";
					  Counts[i] = tmpls;
				}
				Engine.createMenu(Counts, wnd);
		}
		else if (focusedId != 4001)//焦点不在分线列表框
		{

			// Focus is on a role slot; an empty slot (field 2 is 0) sends 1602 sub 1 with 1, a
			// filled one opens the two-entry role menu.
			MyDataType[] data = (MyDataType[])m_BusinessOne.m_LoginRole.elementAt(wnd.getfocusedID()-4007);

			if(  data[2].getData() == 0 )
			{
				PacketProcess.getInstance().createPacket(1602, new MyByte((byte)1), new MyInteger(1));
				return;
			}

			Engine.createMenu(new String[]{ Const.text_str[3],Const.button_str[41]}, wnd);
		}
	}

	public void setWndMode(boolean stEdit_mode, String wnds_String[], CustomScreen wnd)
    {

    	// Choice list 1006 is sized to its rows and focused when strings are given, else hidden;
    	// edit 1003 is focused in edit mode, else hidden, so with both, focus ends on 1003.
    	if (wnds_String != null)
	    {
	    	StringList SL = (StringList)wnd.getCtrl(1006);
			SL.setWH(0, SL.getRowHeigh()*wnds_String.length);
	    	SL.addStringArray(wnds_String);
	    	wnd.setFocusedId(1006);
	    }
	    else
	    {
	        wnd.disactiveCtrl(1006);
	    }

	    if(stEdit_mode)
	        wnd.setFocusedId(1003);
	    else
	        wnd.disactiveCtrl(1003);

	    wnd.reSetWnd_py_Height_wndheight(1001);
    }

	public void editShow(String sContent, String wnds_sButton, int wnd_id_mode, int wnds_id_abrogate, boolean stEdit_mode,
	                     ApiEventListener listener, CustomScreen wnd, final String[] wnds_String)
    {
        // Fills the edit box text and hides button 1002 when its label is empty.
        TextEx ex = (TextEx)wnd.getCtrl(1001);
        ex.clean();
        ex.AddContent(sContent);

        if(wnds_sButton.equals("") == true)wnd.disactiveCtrl(1002);
        else wnd.setButtonString(1002, wnds_sButton);

		setWndMode(stEdit_mode, wnds_String, wnd);

        // Both ids and the listener are stored for EditBoxLeftCtrl and EditBoxRightCtrl; the ids
        // live on this Business instance, so a newer edit box replaces those of an older one.
        this.wnd_id_mode = wnd_id_mode;
        this.wnds_id_abrogate = wnds_id_abrogate;
        wnd.listener = listener;
    }

    public void closeMessage(int eg_mouse, CustomScreen wnd)
    {
        // Runs per update for message window 50. With mode bit 0x10 and a start time set, once the
        // delay has passed each visible text 50001 to 50003 loses 2 colorPercent.
        if( (wnd.mode & 0x10) != 0)
        {
	        if( beginEndTime[0] != 0)
	        {
	            long counttime = System.currentTimeMillis() - beginEndTime[0];

	            if(counttime >= beginEndTime[1])
	            {
	                //逐渐淡出，淡出完毕后关闭
	                TextEx ex = null;
	                for(int i=0; i<3; i++)
	                {
		                TextEx ctrl = (TextEx)wnd.getCtrl(50001+i);
						if(ctrl != null && ctrl.isVisible())
						{
							ctrl.colorPercent -= 2;
							ex = ctrl;
						}
	                }

	                // The window stays open while the last visible text found still has
	                // colorPercent of 0 or more; otherwise it closes and the timer is cleared.
	                if(ex != null && ex.colorPercent >= 0)
	                {
	                    return;
	                }

	                CtrlManager.closeCtrl(50);
	                beginEndTime[0] = 0;
	            }
	        }
        }

        // With bit 0x20 any pointer event arms the timed close.
        if( (wnd.mode & 0x20) != 0)
        {
            if(eg_mouse != 0)
            {
                wnd.mode |= 0x10;
                // A start time of 1 ms makes the elapsed time huge, so the next call treats the
                // delay as passed.
                beginEndTime[0] = 1;
            }
        }

    }

    public void setPospx(int gatpy, CustomScreen wnd)
    {
    	// Moves window 50 to gatpy and places its texts by mode, checking 0x40, then 0x80, then
    	// 0x100.
    	wnd.py = (short)gatpy;
		if( (wnd.mode & 0x40) != 0)
        {
            TextEx ex = (TextEx)wnd.getCtrl(50001);
            // Centre x is window x plus half the spare width: window at px 20, width 200, text 120
            // gives 20 + 40 = 60.
            ex.setPospx(wnd.px+((wnd.width - ex.getTotalWidth())>>1), gatpy+5);
        }
        else if( (wnd.mode & 0x80) != 0)
        {
            TextEx ex = (TextEx)wnd.getCtrl(50002);
            ex.setPospx(wnd.px +((wnd.width - ex.getTotalWidth())>>1), gatpy+5);

            ex = (TextEx)wnd.getCtrl(50003);
            // The body text goes just under the title text.
            ex.setPospx(wnd.px +((wnd.width - ex.getTotalWidth())>>1), wnd.getCtrl(50002).py + wnd.getCtrl(50002).height);
        }
        else if( (wnd.mode & 0x100) != 0)
        {
            wnd.getCtrl(50004).setPospx(0, gatpy+5);
        }
    }

    public int setAddString(String title, String condien, int setmode, long delay, CustomScreen wnd)
    {
        // Fills window 50 and returns the content height. Only the first set bit among 0x40, 0x80
        // and 0x100 applies: one body text, a title and body, or a grid of lines.
        wnd.mode = setmode;

		int needHeight = 0;
        TextEx ex = null;

		if( (wnd.mode & 0x40) != 0)
        {
            ex = (TextEx)wnd.getCtrl(50001);

            ex.clean();
            ex.addContent(condien);
            needHeight = ex.getTotalHeight()+10;
            ex.setWH(0, needHeight);
            ex.init();
         }
         else if( (wnd.mode & 0x80) != 0)
         {
            //标题提示
            ex = (TextEx)wnd.getCtrl(50002);
            ex.clean();
            ex.addString(title);
            needHeight = ex.getTotalHeight()+10;
            ex.setWH(0, needHeight);


            ex = (TextEx)wnd.getCtrl(50003);
            ex.clean();
            ex.addContent(condien);
            // In 0x80 mode the returned height sums both texts, each with 10 pixels of padding.
            needHeight += ex.getTotalHeight()+10;
            ex.setWH(0, ex.getTotalHeight()+10);
        }
        else if( (wnd.mode & 0x100) != 0)
        {
            Grid grd = (Grid)wnd.getCtrl(50004);

            String[] rows = Utils.splitString(condien, "_@");
            grd.tensileGridAmount(rows.length, false);

            for(int row_idx = (rows.length-1); row_idx >= 0; row_idx--)
	    	{
	    		grd.addGridStrObj(rows[row_idx].substring(1, rows[row_idx].length()), Const.colorValArray[Integer.parseInt(rows[0].substring(0, 1))], row_idx);
	    	}
	    	needHeight = grd.height+10;
        }

		if(ex != null) {
			// colorPercent is reset to -1 for the text that closeMessage later lowers.
			ex.colorPercent = -1;
		}

        //定时关闭
        if( (wnd.mode & 0x10) != 0)
        {
            beginEndTime[0] = System.currentTimeMillis();
            beginEndTime[1] = delay;
        }

        // Shows only the controls for the mode.
        disactiveCtrl(wnd);

        return needHeight;
    }

    public void disactiveCtrl(CustomScreen wnd)
    {
        // Shows only the controls for the first set bit among 0x40, 0x80 and 0x100 and hides the
        // rest; with none set nothing changes.
        if( (wnd.mode & 0x40) != 0)
        {
            wnd.activeCtrl(50001, false);
            wnd.disactiveCtrl(50002);
            wnd.disactiveCtrl(50003);
            wnd.disactiveCtrl(50004);
        }
        else if( (wnd.mode & 0x80) != 0)
        {
            wnd.disactiveCtrl(50001);
            wnd.activeCtrl(50002, false);
            wnd.activeCtrl(50003, false);
            wnd.disactiveCtrl(50004);
        }
        else if( (wnd.mode & 0x100) != 0)
        {
            wnd.disactiveCtrl(50001);
            wnd.disactiveCtrl(50002);
            wnd.disactiveCtrl(50003);
            wnd.activeCtrl(50004, false);
        }
    }
    
    
    public void openMapFindRoadWnd(int mapid)
    {
        // Opens route window 45, selects tab mapid in list 45004, sets up paging for grid 45003
        // and refreshes it.
        CustomScreen wnd = CtrlManager.openCtrl(45);
        if(wnd == null) return;
        wnd.titleCtrl(Const.text_str[18]);
        ((StringList)wnd.getCtrl(45004)).setSel(mapid);
        wnd.initPageData(45003, 2, 0, ((Grid)wnd.getCtrl(45003)).getSelMaxLine(), null);
        mapFindRoadFlushWnd( wnd);
    }

    public void mapFindRoadFlushWnd(CustomScreen wnd)
    {
        // Tab 0 hides 45008 and 45009; the grid is then reloaded through _reLoadBagObject.
        if( ((StringList)wnd.getCtrl(45004)).getSel() == 0)
        {
            wnd.disactiveCtrl(45008);
            wnd.disactiveCtrl(45009);
        }
        else
        {
            wnd.activeCtrl(45008,false);
            wnd.activeCtrl(45009,false);
        }

        m_BusinessOne._reLoadBagObject(wnd, 45003, 45004, 0, -1, -1);
    }
    
    public Grid mapFindRoadInit(CustomScreen customscreen)
    {
    	// Tab 0 returns null, and so does an empty route list, which also hides the grid.
    	int nSel = (byte)((StringList)customscreen.getCtrl(45004)).getSel();
        if((byte)nSel == 0)
            return null;
        Grid grid = (Grid)customscreen.getCtrl(45003);
        grid.clear();
    	int nCount = EntityManager.m_mapFindRoadVec.size();
        if(nCount == 0)
        {
            customscreen.disactiveCtrl(45003);
            return null;
        }
        // The row vector is reused and emptied on each build.
        if(m_mapFindRoadStringListVec == null)
            m_mapFindRoadStringListVec = new Vector();
        m_mapFindRoadStringListVec.removeAllElements();
        // 每条寻路数据中依次取出的列
        byte columnOrder[] = {1, 3, 4, 5, 7};
        
        for(int i = 0; i < nCount; i++)
        {
        	// Records whose field 2 equals the tab contribute columns 1, 3, 4, 5 and 7 in that
        	// order, then the task flag.
        	MyDataType adata[] = (MyDataType[])EntityManager.m_mapFindRoadVec.elementAt(i);
        	if(nSel == 0 || adata[2].getData() == nSel)
        	{
        		for(int j = 0; j < 5; j++)
        		    m_mapFindRoadStringListVec.addElement(adata[columnOrder[j]]);

        		// The task flag comes from the live NPC with the record's id; a missing NPC counts
        		// as 0.
        		Npc npc = EntityManager.getNpc(adata[0].getData());
        		if(npc != null)
        		    m_mapFindRoadStringListVec.addElement(new MyByte(npc.s_taskNpcFlag));
        		else
        		    m_mapFindRoadStringListVec.addElement(new MyByte((byte)0));
        	}
        }
        // Hides the grid and returns null when no record matched the tab.
        if(!CustomScreen.isActiveCtrl(customscreen, 45003, 45003, m_mapFindRoadStringListVec.size() > 0))
        	return null;
        int maxCol = grid.getSelMaxCol();
        int nSize = m_mapFindRoadStringListVec.size();
        // Six values per row, so 18 values make 3 rows.
        int size = nSize / 6;
        Grid _grid = grid;
        _grid.tensileGridAmount(size * maxCol);
        int w0 = grid.getGridArryWidth(0);
        int w1 = grid.getGridArryWidth(1);
        for(int i = 0; i < size; i++)
        {
            int n = i * 6;
            int nBugId = ((MyByte)m_mapFindRoadStringListVec.elementAt(n + 5)).getData();
            String s = "";
            int color = 0;
            // Flags 1 to 4 pick the marker colour, 3 and 4 sharing one; flag 0 keeps colour 0. The
            // marker button has no text.
            if(nBugId == 1)
            {
                color = Const.colorValArray[0];
            } else
            if(nBugId == 2)
            {
                color = Const.colorValArray[4];
            } else
            if(nBugId == 3)
            {
                color = Const.colorValArray[6];
            } else
            if(nBugId == 4)
            {
                color = Const.colorValArray[6];
            }
            Button button = new Button(s, color, 0);
            button.setWH(w0, 0);
            grid.setGridObj(button, i * maxCol + 0);
            button = new Button(((MyString)m_mapFindRoadStringListVec.elementAt(n + 0)).getString(), Const.colorValArray[4], 0);
            button.setMode(4, false);
            button.setWH(w1, 0);
            grid.setGridObj(button, i * maxCol + 1);
            // The third cell shows the coordinates as "x,y".
            StringBuffer stringbuffer = Utils.AppendStr(null, ((MyByte)m_mapFindRoadStringListVec.elementAt(n + 1)).bData);
            Utils.AppendStr(stringbuffer, ",");
            Utils.AppendStr(stringbuffer, ((MyByte)m_mapFindRoadStringListVec.elementAt(n + 2)).bData);
            grid.setGridObj(new Button(stringbuffer.toString(), Const.colorValArray[4], 0), i * maxCol + 2);
        }

        grid.resetIndex();
        customscreen.wnd_height = grid.py + grid.height;
        return grid;
    }
    
    public void mapFindRoadLeftCtrl(CustomScreen customscreen)
    {
        // On tab 0 the grid holds players and a player menu opens; other tabs act on the selected
        // route row.
        if(customscreen.getfocusedID() == 45003)
        {
            StringList stringlist = (StringList)customscreen.getCtrl(45004);
            int i = stringlist.getSel();
            if(i == 0)
            {
                String as[] = {
                    Const.button_str[2], Const.button_str[12], Const.button_str[23], Const.text_str[153], Const.button_str[97], Const.button_str[20], Const.text_str[68]
                };
                Engine.createMenu(as, customscreen);
                return;
            }
            Grid grid = (Grid)customscreen.getCtrl(45003);
            i = grid.getGridCurLine();
            // With grid mode 0x2000 the visible line is offset by m_saveData[0] to reach the row
            // in the full list.
            if((grid.mode & 0x2000) != 0)
                i += grid.m_saveData[0];
            if(m_mapFindRoadStringListVec == null || m_mapFindRoadStringListVec.size() == 0)
                return;
            MyByte mybyte = (MyByte)m_mapFindRoadStringListVec.elementAt(i * 6 + 1);
            MyByte mybyte1 = (MyByte)m_mapFindRoadStringListVec.elementAt(i * 6 + 2);
            int nData = ((MyDataType)m_mapFindRoadStringListVec.elementAt(i * 6 + 4)).getData();
            // A zero target id walks here on the current map and closes only if a path was found;
            // a nonzero one sends 1145 sub 0 with the coordinates and closes.
            if(nData == 0)
            {
                MyGameCanvas.setConnectNowTime(false, false);
                // The row's auto-action value is kept for mapFindRoad to use on arrival.
                m_autoactive = ((MyByte)m_mapFindRoadStringListVec.elementAt(i * 6 + 3)).getData();
                findRoad(MapEx.getInstance().m_ID, mybyte.bData, mybyte1.bData);
                if(m_findPathVec != null)
                    CtrlManager.closeCtrl(45);
            } else
            {
                MyGameCanvas.setConnectNowTime(true, false);
                PacketProcess.getInstance().createPacket(1145, new MyByte((byte)0), new MyInteger(nData), mybyte, mybyte1);
                CtrlManager.closeCtrl(45);
            }
        }
    }

    
    public void mapFindRoadMenuCommand(CustomScreen customscreen)
    {
        // Passes the selected grid object's upID and name with the menu text to
        // BusinessOne.playerMenuCommand, then closes the window.
        m_BusinessOne.playerMenuCommand(customscreen, CustomScreen.getScreenBase(customscreen, 45003, 1000).upID, CustomScreen.getScreenBase(customscreen, 45003, 1001).getString(), m_Engine.getMenuSelStr(10));
        CtrlManager.closeCtrl(45);
    }
    
    /**
     * 查寻寻路信息
     * @param newMapID 地图id
     * @param nextX 横坐标
     * @param nextY 纵坐标
     */
    public boolean findRoad(int newMapID, int nextX, int nextY)
    {
        // Runs A* from the user's tile to (nextX, nextY) and stores the path; newMapID only has to
        // match the current map's hundred block, so 1203 and 1250 match but 1203 and 1301 do not.
        byte myFly = EntityManager.s_pUser.m_FlightBlock;
        int oldMapID = MapEx.getInstance().m_ID;
        // Refused while following a leader, before any path state changes.
        if(User.followLeaderFlag)
        {
            CtrlManager.MessageBox(Const.other_str[594]);
            return false;
        }
        if(oldMapID / 100 != newMapID / 100)
        {
            CtrlManager.MessageBox(Const.other_str[369]);
            return false;
        }
        // The previous path is dropped before the search, so a failed search leaves no walk.
        m_maxSize = 0;
        m_findPathVec = null;
        Node end = new Node(nextX, nextY);
        Node start = new Node(EntityManager.s_pUser.m_ucmapX, EntityManager.s_pUser.m_ucmapY);
        // The user's flight block and 0x1000 are passed to AStar unchanged.
        m_findPathVec = AStar.getInstance().find(myFly, start, end, 0x1000);
        if(m_findPathVec == null && !User.followLeaderFlag)
        {
            CtrlManager.MessageBox(Const.other_str[117]);
            return false;
        } else
        {
            // m_maxSize is the step count, path size minus one, for drawFindRoadScreen.
            m_maxSize = m_findPathVec.size() - 1;
            return true;
        }
    }

    /* 根据传入的参数做一次寻路 */
    public void findRoadCtrl(int nextMapID, int nextX, int nextY, boolean is_init)
    {
        // Adjusts the target, then calls findRoad on the current map; a target in another hundred
        // block is refused.
        byte myFly = EntityManager.s_pUser.m_FlightBlock;
        if(nextMapID / 100 != MapEx.getInstance().m_ID / 100)
        {
            CtrlManager.MessageBox(Const.other_str[369]);
            return;
        }
        Node end = new Node(nextX, nextY);
        // A blocked target is pulled back along a search made with block value 99 until a free
        // tile is reached.
        if(MapEx.getInstance().isBlock(myFly, nextX, nextY))
        {
            Node start = new Node(EntityManager.s_pUser.m_ucmapX, EntityManager.s_pUser.m_ucmapY);
            Vector pathVec = AStar.getInstance().find((byte)99, start, end, 0x1000);
            if(pathVec != null)
            {
                // Target (10,10) blocked with a path ending (8,10), (9,10), (10,10): (10,10) is
                // taken and removed, then (9,10); if (9,10) is free the loop stops there.
                while(pathVec.size() > 0 && MapEx.getInstance().isBlock(myFly, end.x, end.y))
                {
                    end = (Node)pathVec.lastElement();
                    pathVec.removeElement(end);
                }
            }
        }
        // With is_init, a route record with target 0 lying at most 2 tiles away in both axes snaps
        // the target onto it and sets m_autoactive to 0, so arrival triggers the action.
        if(is_init && EntityManager.m_mapFindRoadVec != null && EntityManager.m_mapFindRoadVec.size() > 0)
        {
            int count = EntityManager.m_mapFindRoadVec.size();
            for(int index = 0; index < count; index++)
            {
                MyDataType atype[] = (MyDataType[])EntityManager.m_mapFindRoadVec.elementAt(index);
                if(atype[7].getData() != 0)
                    continue;
                MyByte a_mb1 = (MyByte)atype[3];
                MyByte a_mb2 = (MyByte)atype[4];
                if(Math.abs(a_mb1.bData - end.x) < 3 && Math.abs(a_mb2.bData - end.y) < 3)
                {
                    end.x = a_mb1.bData;
                    end.y = a_mb2.bData;
                    m_autoactive = 0;
                    break;
                }
            }
        }
        findRoad(MapEx.getInstance().m_ID, end.x, end.y);
    }

    public void autoFindRoadCtrl()
    {
        // Starts the next leg of the waypoint queue; an empty queue is set to null.
        if(m_autoFindRoad == null)
            return;
        if(m_autoFindRoad.size() == 0)
        {
            m_autoFindRoad = null;
            return;
        }
        MyDataType apoint[] = (MyDataType[])m_autoFindRoad.elementAt(0);
        findRoad(apoint[0].getData(), apoint[1].getData(), apoint[2].getData());//寻路
        // A failed leg drops the whole queue with a message; a found one becomes the current
        // waypoint and leaves the queue.
        if(m_findPathVec == null)
        {
            CtrlManager.MessageBox(Const.other_str[77]);
            m_autoFindRoad = null;
        } else
        {
            //切换到下一段
            m_autoFindCurPoint = apoint;
            m_autoFindRoad.removeElementAt(0);
        }
    }

    public void isContinueFindRoad()
    {
    	// With the user's int param 10 at 0 or below, the path is removed with a message and no
    	// step is taken.
    	if( EntityManager.s_pUser.getIntParamAt(10) <= 0)
    	{
    		removeFindPathVec(true);
    		return;
    	}
        // State 4096 blocks mapFindRoad; enterState(4096, true) is called before taking one step.
        if(m_Engine.isCurrentState(4096))
        {
            m_Engine.enterState(4096, true);
            mapFindRoad(-1);
        }
    }

    /**
     * 角色实时人物移动
     */
    public boolean mapFindRoad(int flag)
    {
    	// One walking step per call; false means no movement. Element 0 is the tile walked from
    	// and element 1 the next target.
    	if( m_findPathVec == null || m_findPathVec.size() == 0 )
    		return false;

    	if(m_Engine.isCurrentState(4096))
            return false;

    	// State 128 sets state 4096 and stops, which isContinueFindRoad later resumes.
    	if( m_Engine.isCurrentState(128) )
        {
            m_Engine.enterState(4096, false);
            return false;
        }
    	// With param 10 at 0 or below, both the path and the waypoint queue are dropped.
    	if( EntityManager.s_pUser.getIntParamAt(10) <= 0)
    	{
    		removeFindPathVec(false);
    		m_autoFindRoad = null;
    		return false;
    	}
    	
    	if(m_findPathVec.size() > 1)
    	{
            Node findNext = (Node)m_findPathVec.elementAt(1);
            // Path [(5,5), (6,5), (7,5)] with the user on (6,5): (6,5) is removed and the move
            // goes to (7,5). From [(5,5), (6,5)], removal leaves one node, so the call returns
            // true without moving and the next call handles arrival.
            if(EntityManager.s_pUser.m_ucmapX == findNext.x && EntityManager.s_pUser.m_ucmapY == findNext.y)
            {
                m_findPathVec.removeElementAt(1);
                if(m_findPathVec.size() <= 1)
                    return true;
                findNext = (Node)m_findPathVec.elementAt(1);
            }
            EntityManager.s_pUser.move(findNext.x, findNext.y, true, flag);
            if(User.FindNpcKey)
                GameScreen.getInstance().FindMiniNpc_Time = System.currentTimeMillis();//设定移动时间
            return true;
        }
    	
    	//执行到这里说明，角色已经走到目标点了
        EntityManager.s_pUser.normalaction();//置人物动作
        m_findPathVec.removeAllElements();
        m_findPathVec = null;
        m_maxSize = 0;

        // With waypoints left, the arrival message and the auto action are skipped.
        int nRoadMaxSize = m_autoFindRoad != null ? m_autoFindRoad.size() : 0;
        if(!User.followLeaderFlag && nRoadMaxSize == 0)
        {
            if(!User.FindNpcKey && !User.m_TouchFlag)
                CtrlManager.MessageBox(Const.other_str[76]);
            // The saved talk NPC takes priority over the focused object; a successful trigger
            // clears both and sets m_autoactive back to 1.
            if(m_autoactive == 0)
            {
                MapObject obj = MapEx.SaveWillTalkNpc != null ? MapEx.SaveWillTalkNpc : MapObject.focusedMapObj;
                if(m_Engine.triggerPlayerAction(obj))
                {
                    MapObject.setFocuseMapObject(null);
                    MapEx.SaveWillTalkNpc = null;
                    m_autoactive = 1;
                }
            }
        }

        User.m_TouchFlag = false;
        // When the user is off the current waypoint's map block or tile, both the waypoint and the
        // queue are dropped.
        if(nRoadMaxSize > 0)
        {
            //角色走到了中间点
            if(m_autoFindCurPoint == null || MapEx.getInstance().m_ID / 100 != m_autoFindCurPoint[0].getData() / 100 ||
            		EntityManager.s_pUser.m_ucmapX != m_autoFindCurPoint[1].getData() ||
            		EntityManager.s_pUser.m_ucmapY != m_autoFindCurPoint[2].getData())
            {
                m_autoFindCurPoint = null;
                m_autoFindRoad = null;
            } else
            if(m_autoFindCurPoint[3].getData() == 1)
            {
            	//寻找下一个点
                MyDataType apoint1[] = (MyDataType[])m_autoFindRoad.elementAt(0);
                // Flag 1 sends 1145 sub 3 with the next waypoint's map id.
                PacketProcess.getInstance().createPacket(1145, new MyByte((byte)3), (MyInteger)apoint1[0]);
                MyGameCanvas.setConnectNowTime(true, false);
            }
        }
        return false;
    }

    public void drawFindRoadScreen(Graphics g)
    {
        // Nothing is drawn without a path of two or more nodes, while following, for a touch walk,
        // or in state 4096.
        if(m_findPathVec == null || m_findPathVec.size() <= 1 || User.followLeaderFlag || User.m_TouchFlag || m_Engine.isCurrentState(4096))
            return;
        int pSize = m_findPathVec.size() - 1;
        // Remaining steps are path size minus one; progress is m_maxSize minus that, so size 5
        // with m_maxSize 10 draws 6 of 10.
        if(pSize > m_maxSize)
        {
            return;
        } else
        {
            // The bar is 80 wide, centred horizontally, 65 pixels above the canvas centre.
            int px = MyGameCanvas.cw / 2 - 40;
            int py = MyGameCanvas.ch / 2 - 65;
            MyGameCanvas.drawLoadMap(g, px, py, 80, 2, m_maxSize - pSize, m_maxSize, Const.colorValArray[3], 0);
            return;
        }
    }

    public void removeFindPathVec(boolean isShowMsg)
    {
    	// Does nothing without a path; otherwise clears it, resets counters and the auto action,
    	// stops the user, enters state 4096 and forgets the current waypoint.
    	if(m_findPathVec == null) return;
    	m_findPathVec.removeAllElements();
        m_findPathVec = null;
        m_maxSize = 0;
        m_autoactive = 1;
        EntityManager.s_pUser.normalaction();
        m_Engine.enterState(4096, true);
        m_autoFindCurPoint = null;
        // With isShowMsg the queue is dropped too and a message shows unless the walk came from a
        // touch.
        if(isShowMsg)
        {
            if(!User.m_TouchFlag)
                CtrlManager.MessageBox(Const.other_str[77]);
            m_autoFindRoad = null;
        }
        User.m_TouchFlag = false;
    }

    public void setMapMultiple()
    {
        // Cell width 16 and 90 columns give 1440 / 90 = 16. With cell height 16 and 60 rows the
        // mini-map height is 960 × 90 / 1440 + 5 = 65.
        m_mapMultiple = (MapEx.cellWidth * MapEx.getInstance().cols) / 90;
        Const.MINI_MAP_WIDTH_CURRENTMAP = ((MapEx.cellHeight * MapEx.getInstance().rows) * 90) / (MapEx.cellWidth * MapEx.getInstance().cols) + 5;
    }

    /*
     * 位置转换系数运算
     */
    public Node getVirtual_nodeWorldPoint(Node point)
    {
    	// Divides the node in place and returns the same object.
    	point.x /= m_mapMultiple;
        point.y /= m_mapMultiple;
        return point;
    }

    public Vector findScreenNpc()
    {
        // Builds mini-map markers as [id, x, y, kind], the user first with kind -2.
        Vector findRoadVector = EntityManager.m_mapFindRoadVec;
        Vector worldTempPointVector = new Vector();
        Node tmp = null;
        //自己先放进去
        MyDataType npcFilter[] = new MyDataType[4];
        User user = EntityManager.s_pUser;
        tmp = MapEx.getInstance().index2worldPoint(user.m_ucmapX, user.m_ucmapY);
        tmp = getVirtual_nodeWorldPoint(tmp);
        npcFilter[0] = new MyInteger(user.getID());
        npcFilter[1] = new MyInteger(tmp.x);
        npcFilter[2] = new MyInteger(tmp.y);
        npcFilter[3] = new MyInteger(-2);
        worldTempPointVector.addElement(npcFilter);
        
        for(int i = 0; i < findRoadVector.size(); i++)
        {
            MyDataType findRoadData[] = (MyDataType[])findRoadVector.elementAt(i);
            // Records with a nonzero target id are skipped; the rest are converted from tile to
            // scaled world coordinates, with kind -1 for id 0 and field 6 otherwise.
            if(findRoadData[7].getData() != 0)
                continue;
            //坐标系统转换
            tmp = MapEx.getInstance().index2worldPoint(findRoadData[3].getData(), findRoadData[4].getData());
            tmp = getVirtual_nodeWorldPoint(tmp);
            npcFilter = new MyDataType[4];
            npcFilter[0] = new MyInteger(findRoadData[0].getData());
            npcFilter[1] = new MyInteger(tmp.x);
            npcFilter[2] = new MyInteger(tmp.y);
            if(findRoadData[0].getData() == 0)
                npcFilter[3] = new MyInteger(-1);
            else
            	npcFilter[3] = new MyInteger(findRoadData[6].getData());
            worldTempPointVector.addElement(npcFilter);
        }

        return worldTempPointVector;
    }

    public static final int isKemulator()
    {
        // Runs up to three runtime probes, trying the next only while no bit is set, so at most
        // one of bits 1, 2 and 4 ends up set.
        int ret = 0;
        
        try {
            // A lookup that throws is caught and leaves its bit clear.
            if (Class.forName(new String(new byte[]{})) != null) ret |= 1;
        } catch (Exception e) {}
        
        if (ret == 0) {
            try {
                if (Class.forName(new String(new byte[]{})) != null) ret |= 2;
            } catch (Exception e) {}
        }
        if (ret == 0) {
        	// Bit 4 depends on the exact total memory the runtime reports.
        	if(Runtime.getRuntime().totalMemory() == 8888888) 
        		ret |= 4; 
        }
        
        if (ret != 0) {
	        // A nonzero result is sent in 1311 with sub byte 8 before being returned.
	        Packet packet = new Packet();
	        packet.init(1311);
	        packet.writeByte((byte)8);
	        packet.writeInt(ret);
	        Engine.getInstance().exec(packet.toByteArray());
        }
        
        return ret;
    }
    
    public CustomScreen currMapWndInit(CustomScreen customscreen, int i)
    {
        // Opens map window 48 or reuses it; the four arrow buttons share one image with flips 0,
        // 3, 4 and 5.
        if(customscreen == null)
            customscreen = CtrlManager.openCtrl(48);
        ((Button)customscreen.getCtrl(48007)).setImage(new ImagePointer(4412620, 2));
        ((Button)customscreen.getCtrl(48007)).setBKImageFlip(0);
        ((Button)customscreen.getCtrl(48010)).setImage(new ImagePointer(4412620, 2));
        ((Button)customscreen.getCtrl(48010)).setBKImageFlip(3);
        ((Button)customscreen.getCtrl(48008)).setImage(new ImagePointer(4412620, 2));
        ((Button)customscreen.getCtrl(48008)).setBKImageFlip(4);
        ((Button)customscreen.getCtrl(48009)).setImage(new ImagePointer(4412620, 2));
        ((Button)customscreen.getCtrl(48009)).setBKImageFlip(5);
        if(i == 0)
            MapEx.m_drawObjSign = true;
        // A cursor object at the user's tile goes into var 0 and the mode into var 1; mode 0 turns
        // on object markers, and mode 1 shows 48006 with an image while other modes hide it.
        MapObject mapobject = new MapObject(0, 0, EntityManager.s_pUser.direct, 0, 0, 0);
        // Flight block 99 is the same value findRoadCtrl passes to AStar.
        mapobject.m_FlightBlock = 99;
        mapobject.setMapPosition(EntityManager.s_pUser.m_ucmapX, EntityManager.s_pUser.m_ucmapY);
        customscreen.setVarAt(0, mapobject);
        customscreen.setVarAt(1, new MyInteger(i));
        currMapWndSetPosition(customscreen, mapobject);
        if(i == 1)
            ((Button)customscreen.getCtrl(48006)).setImage(new ImagePointer(4552828, 0));
        else
            customscreen.disactiveCtrl(48006);
        return customscreen;
    }

    private void currMapWndSetPosition(CustomScreen customscreen, MapObject mapobject)
    {
        // Label 48014 shows "(x,y)".
        StringBuffer stringbuffer = Utils.AppendStr(null, "(");
        Utils.AppendStr(stringbuffer, mapobject.m_ucmapX);
        Utils.AppendStr(stringbuffer, ",");
        Utils.AppendStr(stringbuffer, mapobject.m_ucmapY);
        Utils.AppendStr(stringbuffer, ")");
        ((Button)customscreen.getCtrl(48014)).setText(stringbuffer.toString());
    }

    public int currMapDircCtrl(CustomScreen customscreen, int i, int j, int k, int l)
    {
        // Maps a pointer at (k, l) to a key code; outside the window, or on no button, j is
        // returned unchanged.
        if(!MyGameCanvas.isPointerInWnd(k, l))
            return j;
        int i1;
        if( customscreen.getCtrl(48006).isVisible() )
        	i1 = 48006;
        else
        	i1 = 48007;
        // Scanning starts at 48006 when it is visible. 48007 gives KEY_VALUE[4], 48008 [2], 48009
        // [3], 48010 [5], and any other button in range the confirm key [6].
        for(; i1 <= 48011; i1++)
        {
            Button button = (Button)customscreen.getCtrl(i1);
            if(Utils.IsInRect(k, l, button.px, button.px + button.width, button.py, button.py + button.height))
            {
                if(i1 == 48007)
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[4];
                else
                if(i1 == 48008)
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[2];
                else
                if(i1 == 48009)
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[3];
                else
                if(i1 == 48010)
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[5];
                else
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[6];
                return MyGameCanvas.getInstance().m_serialKeyCode;
            }
        }

        return j;
    }

	/**
	 *	@brief the Select Tile Ctrl
	 *	@Param cs : this Ctrl Pointer
	 *	@Param key : the pressed key
	 *	@Param prekey : the key moving the MapCursor
	 **/
	public boolean currMapWndCtrl( CustomScreen cs,short key,short prekey )
	{
		// Var 0 is the cursor, var 1 the mode (0 single, 1 multi select), var 2 a preview object,
		// var 3 the chosen bag data and var 4 a 0/1 toggle.
		MapObject mapobj	= (MapObject)cs._getVarAt(0);
		
		int bselect_tag = cs.getVarAt(1).getData();
		Entity entity	= ((Entity)cs._getVarAt(2));
		
		// The cursor moves by prekey first, so key is handled at the new tile.
		mapobj.move( prekey, true , true , MapEx.cellWidth , MapEx.cellHeight );

		// When the tile changes, the preview follows it; a preview whose type is not 32 is treated
		// as Npc and also gets pixel coordinates.
		if((mapobj.m_ucBackMapX != mapobj.m_ucmapX || mapobj.m_ucBackMapY != mapobj.m_ucmapY) )
		{
			mapobj.m_ucBackMapX = mapobj.m_ucmapX;
			mapobj.m_ucBackMapY = mapobj.m_ucmapY;
	
			if(entity!=null)
			{
				entity.m_ucmapX = mapobj.m_ucmapX;
				entity.m_ucmapY = mapobj.m_ucmapY;
	
				if(entity.m_ObjType != 32)
				{
					Npc npc = (Npc)entity;
					npc.m_Left = mapobj.m_ucmapX * MapEx.cellWidth;
					npc.m_Top = mapobj.m_ucmapY * MapEx.cellHeight;
				}
			}

			currMapWndSetPosition( cs,mapobj );
		}
		
		//0:single select 1:multi select
		if( bselect_tag == 0 ) //single
		{
			// Single select: either confirm key path-finds to the cursor, closes on success and
			// returns true; KEY_VALUE[0] closes.
			if( key == Const.KEY_VALUE[1]
				|| key == Const.KEY_VALUE[6]
			)
			{
				findRoadCtrl( MapEx.getInstance().m_ID,
							  mapobj.m_ucmapX,
							  mapobj.m_ucmapY,
							  true );
				if( m_findPathVec != null )
				{
					CtrlManager.closeCtrl( 48 );
				}
				return true;
			}
			else if( key == Const.KEY_VALUE[0] )
			{
				CtrlManager.closeCtrl( 48 );
			}
		}
		else if( bselect_tag == 1 ) //multi select
		{
			MyDataType pvars[] = (MyDataType[])cs._getVarAt(3);
			
			if( key == Const.KEY_VALUE[1]
			|| (pvars == null && key == Const.KEY_VALUE[6]))
			{
				// Without a preview: no bag data opens the two-entry menu; with bag data 1312 sub
				// 5 goes out with 0 when an NPC already stands on the tile and 6 otherwise.
				if(entity == null ){

					if( pvars == null ){
						//pos is null
						String menus[]={"添加","拆除"};
						Engine.createMenu(menus,cs);
					}
					else//add build
					{
						boolean checkFull = (EntityManager.getNpc( mapobj.m_ucmapX , mapobj.m_ucmapY ) != null);
						
						//create msg send to server to check
						PacketProcess.getInstance().createPacket( 1312,
							new MyShort((short)5					),
							new MyByte((byte)1						),
							new MyInteger( checkFull ? 0 : 6		),
							new MyInteger( mapobj.m_ucmapX*1000 + mapobj.m_ucmapY	));
					}
				}
				else
				{
					// Tiles are packed as x × 1000 + y, so (12, 34) is sent as 12034.
					PacketProcess.getInstance().createPacket( 1312,
						new MyShort((short)4					),
						new MyByte((byte)1						),
						pvars[3],
						new MyInteger( mapobj.m_ucmapX*1000 + mapobj.m_ucmapY	),
						cs.getVarAt(4));
				}
			}
			else if( key == Const.KEY_VALUE[6] )
			{
				if( entity != null ) //update properties
				{
					// Key 6 with a preview flips var 4 between 0 and 1; an NPC preview (type 8)
					// also switches its action repetition.
					int sta = 1 - cs.getVarAt(4).getData();
					cs.getVarAt(4).setType( sta );
					if( entity.m_ObjType == 8 )
					{
						((Npc)entity).pBody.setActionCoutiune( 2,sta == 1 );
					}
				}
			}
			else if( key == Const.KEY_VALUE[0] )
			{
				if( pvars == null )
					CtrlManager.closeCtrl( 48 );
				else
				{
					//destory mapobj
					cs.setVarAt( 2, null );
					// Clearing vars 2 and 3 returns to the no-choice state instead of closing.
					cs.setVarAt( 3, null );
					cs.disactiveCtrl( 48006 );
				}
			}
		}


		return false;
	}

	/**
	 *	@brief Select the Context Menu
	 **/
	public void currMapWnd_Menu( CustomScreen cs )
	{
		String menu = m_Engine.getMenuSelStr( 10 );
		// The first entry opens the bag with type 7864320; the second stores an empty array in var
		// 3, so the next confirm sends 1312 sub 5 for the tile.
		if( menu.equals("添加") )
		{
			m_BusinessOne._createBag( 7864320,cs,0,null,-1 );
		}
		else if( menu.equals("拆除") )
		{
			MyDataType pvars[] = new MyDataType[0];
			cs.setVarAt( 3,pvars );
		}
	}

	/**
	 *	@brief the Bag Menu Select
	 **/
	public void currMapWnd_BagMenu( CustomScreen cs )
	{
		CustomScreen ctr	 = CtrlManager.QueryCustomScreen( 93 );
		// pvars[1] is the chosen object's type; the building tab creates an Npc at the cursor with
		// action type % 100, others a MapTile with attribute type % 1000.
		String str = CustomScreen.getListCurStr( ctr,93006 );
		//切换建筑/屏障
		MyDataType pvars[] = (MyDataType[])m_BusinessOne.get_bag_obj( true );
		int temp	= pvars[1].getData();
		MapObject mapobj	= ( MapObject )cs._getVarAt(0);
		//replace
		if( str.equals("建筑") )
		{
			Npc npc = new Npc( temp );
			npc.m_ucmapX = mapobj.m_ucmapX;
			npc.m_ucmapY = mapobj.m_ucmapY;
			npc.m_Left = npc.m_ucmapX * MapEx.cellWidth;
			npc.m_Top = npc.m_ucmapY * MapEx.cellHeight;
			npc.updateAction( temp%100 );
			cs.setVarAt( 2, npc );
		}
		else
		{
			MapTile tile = new MapTile();
			tile.updateAttr( temp%1000, (byte)1,(byte)1 );
			tile.m_ucmapX = mapobj.m_ucmapX;
			tile.m_ucmapY = mapobj.m_ucmapY;
			cs.setVarAt( 2,tile );
		}
		// Var 4 resets to 0 and 48006 is shown for the new preview.
		cs.setVarAt( 3, pvars );
		cs.getVarAt( 4	  ).setType( 0 );
		cs.activeCtrl( 48006   );
	}

	//open formulaStudy ctrl
	public CustomScreen openFormulaWnd( CustomScreen formulLeft , int id , int count ){
		// Var 0 takes the formula id, and grid 56003 pages data 1521 with the action from
		// getFoumulaMsgAction and the page size from var 1.
		CustomScreen formulaRight = formulLeft != null ? formulLeft : CtrlManager.openCtrl( 56 );

		formulaRight.getVarAt( 0 ).setType( id );
		formulaRight.initPageData( 56003,1521, getFoumulaMsgAction(id) ,formulaRight.getVarAt( 1 ).getData() , new MyDataType[]{new MyInteger(count)});
		formulaRight.notifyFlushPage( 0 );

		return formulaRight;
	}

	//菜单:学习
	public void formulaStudyMenuCommand( CustomScreen cs )
	{
		// Entry 0 sends 1521 sub 1 for the selected formula; entry 1 opens crafting in the mode
		// from var 0 with page data 1003.
		switch( m_Engine.getMenuSelIndex(10) )
		{
		case 0:PacketProcess.getInstance().createPacket(1521,
					 new MyShort((short)1),
					 new MyInteger(CustomScreen.getScreenBase(cs, 56003, 1000).upID));
			   MyGameCanvas.setConnectNowTime(true,false);break;

		case 1:this.madeEquipInit(null, cs.getVarAt(0).getData(), new MyInteger(CustomScreen.getScreenBase(cs, 56003, 1000).upID), cs.getPageData(1003), null);
			   break;
		}
	}

	//open the made ctrl or the study menu for the focused formula
	public void formulaStudyLeftCtrl( CustomScreen cs ){
		if( cs.getfocusedID() == 56003 ){
			int targetId = cs.getVarAt( 0 ).getData();
			// Modes 2803 and 2815 open the two-entry menu; other modes open crafting directly.
			if( targetId != 2803 && targetId != 2815 ){
				madeEquipInit( null , targetId , new MyInteger(CustomScreen.getScreenBase(cs, 56003, 1000).upID), cs.getPageData(1003) , null );
			}else{
				Engine.createMenu( new String[]{ "学习" , Const.button_str[2] } , cs);
			}
		}
	}


	////////////////////////////
	
	public void madeEquipInit( CustomScreen pvCtrl, int ID,MyDataType packID,MyDataType packObjID ,MyDataType formulaID)
	{
		// Opens or reuses window 57, stores the mode in var 0, shows or hides controls per mode
		// and stores a type from 0 to 4 in var 2 for _madeEquipLeftCtrl, then sends the first
		// request.
		CustomScreen cs = pvCtrl == null ? CtrlManager.openCtrl( 57 ) : pvCtrl;

		cs.getVarAt(0).setType( ID );
		int type = 0;
		if( ID == 100 || ID == 101 )
		{
			//disable ctrl
			{
				cs.disactiveCtrl( 57005 );
				cs.disactiveCtrl( 57006 );
				cs.disactiveCtrl( 57007 );
				cs.disactiveCtrl( 57008 );
			}
			if( ID == 101 )
			{
				cs.disactiveCtrl( 57003 );
				cs.disactiveCtrl( 57020 );
			}
			type = 2;
		}
		else if( ID == 2812 || ID == 2906 || ( ID >= 2804 && ID <= 2806 ) || ID == 2856 || ID == 2857 )
		{
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			//extra ctrls only outside the 320001~339999 range
			if( packID.getData()/1000 < 320001 || packID.getData()/1000 > 339999 )
			{
				// packID / 1000 between 320001 and 339999 keeps 57040 and 57041 hidden: 325000123
				// gives 325000, inside the range.
				cs.activeCtrl( 57041, false );
				cs.activeCtrl( 57040, false );
			}
		}
		else if( ID == 2815 || ID == 2905 || ID == 2803 )
		{
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			cs.disactiveCtrl( 57020 );
			//extra ctrls only outside the 320001~329999 range
			if( packID.getData()/1000 < 320001 || packID.getData()/1000 > 329999 )
			{
				// Here the range ends at 329999, so 335000000 (335000) shows the extra controls.
				cs.activeCtrl( 57041, false );
				cs.activeCtrl( 57040, false );
			}
		}
		else if( ( ID >= 2823 && ID <= 2826 ) || ID == 2852 || ID == 2882 || ID == 2870 || ID == 2872 )
		{
			type = 1;
		}
		else if( ID == 2827 )
		{
			cs.disactiveCtrl( 57008 );
			cs.activeCtrl( 57021, false );
			type = 1;
		}
		else if( ID == 2887 || ID == 2883 )
		{
			if( ID == 2887 )
			{
				cs.disactiveCtrl( 57003 );
				cs.disactiveCtrl( 57022 );
			}
			cs.disactiveCtrl( 57005 );
			cs.disactiveCtrl( 57006 );
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			cs.disactiveCtrl( 57020 );
			type = 1;
		}
		else if( ID == 2877 )
		{
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			cs.activeCtrl( 57022, false );
			type = 1;
		}
		else if( ID == 2847 )
		{
			cs.activeCtrl( 57009, false );
			cs.activeCtrl( 57010, false );
			type = 1;
		}
		else if( ID == 2846 )
		{
			cs.activeCtrl( 57022, false );
			type = 4;
		}
		else if( ID == 2878 || ID == 2871 )
		{
			cs.disactiveCtrl( 57005 );
			cs.disactiveCtrl( 57006 );
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			cs.activeCtrl( 57031, false );
			type = 3;
		}
		else if( ID == 2891 )
		{
			cs.disactiveCtrl( 57005 );
			cs.disactiveCtrl( 57007 );
			cs.disactiveCtrl( 57008 );
			// Mode 2891 sends the focused map object's id instead of the formulaID passed in.
			formulaID = new MyInteger( GameScreen.focusedMapObjId );
			type = 3;
		}
		else if( ID == 2892 )
		{
			cs.setWndCtrlActive( 57005, false, 0 );
		}

		cs.getVarAt(2).setType( type );
		// Layout is redone from 57040 after all controls are shown or hidden.
		cs.setWndCtrlPos( 57040 );
		_madeEquip_createPack( cs, ID, packID, packObjID, formulaID );
	}

	//send the made request for the formula
	public void _madeEquip_createPack( CustomScreen cs,int ID,MyDataType packID,MyDataType packObjID,MyDataType formulaID )
	{
		// Modes with their own packet send it and set msgID to 0; other modes set msgID and cmd
		// for one generic (msgID, cmd, packID) packet at the end. 2803 keeps cmd 14 and sends
		// 1521.
		int cmd = 14		,
			 msgID = 1107;

		switch( ID )
		{
			case 100:
			{
				cmd = 43;
				break;
			}
			case 101:
			{
				PacketProcess.getInstance().createPacket(1107, new MyShort((short)47));
				msgID = 0;
				break;
			}
			case 2803:
			case 2804:
			case 2805:
			case 2806:
			case 2812:
			case 2815:
			case 2856:
			case 2857:
			case 2905:
			case 2906:
			{
				msgID = 1521;
				break;
			}
			case 2823:
			{
				cmd = 104;
				msgID = 1009;
				break;
			}
			case 2824:
			{
				cmd = 105;
				msgID = 1009;
				break;
			}
			case 2847:
			{
				cmd = 113;
				msgID = 1009;
				break;
			}
			case 2852:
			{
				cmd = 119;
				msgID = 1009;
				break;
			}
			case 2870:
			{
				cmd = 124;
				msgID = 1009;
				break;
			}
			case 2872:
			{
				cmd = 126;
				msgID = 1009;
				break;
			}
			case 2825:
			{
				cmd = 6;
				msgID = 1534;
				break;
			}
			case 2826:
			{
				cmd = 8;
				msgID = 1534;
				break;
			}
			case 2877:
			{
				cmd = 1;
				msgID = 1534;
				break;
			}
			case 2882:
			{
				cmd = 11;
				msgID = 1534;
				break;
			}
			case 2827:
			{
				PacketProcess.getInstance().createPacket(1009, new MyShort((short)107), packID, packObjID, formulaID);
				msgID = 0;
				break;
			}
			case 2883:
			case 2887:
			{
				// 2883 sends cmd, which is still the default 14; 2887 sends 17.
				PacketProcess.getInstance().createPacket(1534,
					new MyShort((short)(ID != 2883 ? 17 : cmd)),
					packID, new MyInteger(packObjID.getData()));
				msgID = 0;
				break;
			}
			case 2846:
			{
				PacketProcess.getInstance().createPacket(1506, new MyShort((short)12), packID, packObjID);
				msgID = 0;
				break;
			}
			case 2871:
			case 2878:
			{
				PacketProcess.getInstance().createPacket(1506, new MyShort((short)3), packID, packObjID);
				msgID = 0;
				break;
			}
			case 2891:
			{
				PacketProcess.getInstance().createPacket(1009, new MyShort((short)136), packID, packObjID, formulaID);
				msgID = 0;
				break;
			}
			case 2892:
			{
				// 2892 sends only when the second id is nonzero.
				if( packObjID.getData() != 0 )
					PacketProcess.getInstance().createPacket(1525, new MyShort((short)2), packID, packObjID);
				msgID = 0;
				break;
			}
			default:
			{
				msgID = 0;
				break;
			}
		}

		// Unknown modes send nothing, but setConnectNowTime below runs in every case.
		if( msgID > 0 )
			PacketProcess.getInstance().createPacket( msgID, new MyShort((short)cmd), packID );
		MyGameCanvas.setConnectNowTime( true, false );
	}

    /**
     * 装备打造的左边的控件
     */
    public void _madeEquipLeftCtrl(CustomScreen pScreen) {
        // Confirm in window 57, by focused control, using var 0 (mode) and var 2 (type); a slot
        // whose upID is -1 is empty.
        int focusedID = pScreen.getfocusedID();
        ScreenBase pSB = CustomScreen.getScreenBase(pScreen, focusedID, 1000);
        if (pSB == null) {
            return;
        }

        int nCommand = pScreen.getVarAt(0).getData();
        int type = pScreen.getVarAt(2).getData();									//得到操作类型
        switch(focusedID) {
            case 57040:
                if (type == 0) {
                    // Type 0 sends the list selection plus 5: row 2 sends 7.
                    PacketProcess.getInstance().createPacket(1521, new MyShort((short)16),
                            new MyInteger(CustomScreen.getScreenBase(pScreen, 57005, 0).upID),
                            new MyByte((byte)(((StringList) pSB).getSel()+5)));
                }
                break;
            case 57004:
                if (nCommand == 100) {
                    // Mode 100: an empty slot asks for a number, a set one offers the two
                    // permission entries.
                    if (pSB.upID == -1) {	//设置
                        InputForm.displayable("请输入每日最多可提取的物品上限：", 4, 32, CustomScreen.getScreenBase(pScreen, focusedID, 1002).getString(), pScreen);
                    } else {				//修改
                        Engine.createMenu(new String[]{"允许", "不允许"}, pScreen);
                    }
                } else if(nCommand != 101) {
                    // Modes 2846 and 2892 and types 1 and 3 fill the slot from the bag; other
                    // modes send 1032 sub 16 for its details.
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
                                // Only 2883 passes 0 as the last bag argument; the rest pass -1.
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
                    // Type 3 needs 57004 filled first, except mode 2891, where
                    // _madeEquipMenuMsgbox returns false and lets the choice go on.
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
                            // In mode 2877 a filled material slot asks for a quantity, with leftID
                            // as the current value.
                            InputForm.displayable("放入更多的材料可以提高改造的效果，请输入材料的数量：", 8, 32, pSB.leftID+"", pScreen);
                            return;
                        }
                    }
                }
                // Other cases fall through to a details request for the slot.
                PacketProcess.getInstance().createPacket(1032, new MyByte((byte)16), new MyInteger(pSB.upID));
                break;
            case 57008:
                // Details need the first slot filled; the request then depends on mode and which
                // ids the slot holds.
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
                    // Mode 100 asks to confirm the change; the edit box's confirm id is window
                    // 57's base plus 1.
                    CtrlManager.EditBox("确定更改*3"
                            + CustomScreen.getScreenBase(pScreen, 57003, 0).getString()
                            + "*0的权限吗？", "", CtrlManager.idWndtoidCtrl(57) + 1, -1, false,
                            pScreen, null);
                } else if (type != 3 && type != 1 && nCommand != 2846 && nCommand != 2892) {
                    // Types 0 and 2: text in 57001 is shown as an error; empty text means ready,
                    // so var 1 becomes 1 and the request goes out before the fixed message
                    // other_str[73].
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
                    // Types 1 and 3 and modes 2846 and 2892 check slots in order: 57004, then
                    // 57006 for type 3, then 57010 for mode 2847.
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
                                    // 2891 takes its count from the start button's saved string,
                                    // which must hold an integer.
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
                        // 2846 sends an int as the second value, other modes a byte.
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
        // Focuses nSel when nonzero, then shows the prompt with other_str[169], or button_str[49]
        // for 2846 and 2878, and returns true; 2891 returns false with only the focus change.
        if(nSel != 0)
            pScreen.setFocusedId(nSel);
        String str = Const.other_str[169];
        switch(nCommand) {
            case 2846:
            case 2878:
                str = Const.button_str[49];
                break;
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
        // Menus on 57021 and 57022 pick a row of BusinessTwo.m_screenTempVec by menu index and set
        // it to null after use; other menus are matched by text.
        int nCommand = pScreen.getVarAt(0).getData();
        int nSel = pScreen.getfocusedID();
        MyDataType[] pDT;

        if(nSel == 57021 && nCommand == 2827) {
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
        // The permission entries write 1 or 0 into the slot's upID and its label.
        if(sel.equals("允许") || sel.equals("不允许")) {
            nResult = sel.equals("允许") ? 1 : 0;
            CustomScreen.getScreenBase(pScreen, nSel, 1000).upID = nResult;
            ((Button)CustomScreen.getScreenBase(pScreen, nSel, 1002)).setText(sel);
        } else if(sel.equals(Const.button_str[2])) {
            // Viewing asks 1032 sub 1, except pet modes 2892, 2878 and 2846, which open the pet
            // status window.
            if(nCommand != 2892 && nCommand != 2878 &&
                    nCommand != 2846)
                PacketProcess.getInstance().createPacket(1032, new MyByte((byte)1), new MyInteger(CustomScreen.getScreenBase(pScreen, nSel, 1000).downID));
            else
                openPetStatusWnd(null, 0, 0, CustomScreen.getScreenBase(pScreen, nSel, 1000).downID);
        } else if(sel.equals(Const.button_str[141])) {
            // The bag type depends on mode; for 2878 the slot decides, 8192 for 57006 and 17408
            // otherwise.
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
        // Applies the chosen bag object: modes 2846, 2878, 2871 and 2892 read it as Pet, others as
        // ItemEx.
        MyInteger nOffer = null;
        boolean bNeedUse = true;
        short nShort = 0;
        Object obj = m_BusinessOne.get_bag_obj(true);
        int nCommand = pScreen.getVarAt(0).getData();

        if(nCommand == 2846) {
            nOffer = new MyInteger(((Pet)obj).getID());
            this._madeEquip_createPack(pScreen, nCommand, nOffer, new MyInteger(0), null);
        } else if(nCommand == 2878 || nCommand == 2871 || nCommand == 2892) {
            nOffer = new MyInteger(0);
            MyInteger nTemp1 = new MyInteger(0);
            // For 2878 and 2871 the pet goes first when 57004 is focused; otherwise the 57004
            // slot's downID goes first and the pet second.
            if(pScreen.getfocusedID() == 57004) {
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
            // In 2847 an item chosen for 57010 is sent directly as 1009 sub 114.
            if (pScreen.getfocusedID() == 57010 && nCommand == 2847) {
                MyGameCanvas.setConnectNowTime(true, false);
                PacketProcess.getInstance().createPacket(1009,
                        new MyShort((short) 114),
                        new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 1000).downID),
                        new MyInteger(((ItemEx) obj).ID));
            } else {
                nOffer = new MyInteger(((ItemEx) obj).ID);

                // For 2883 and 2891 the pair is ordered (57004 item, 57006 item) whichever slot
                // was focused.
                if (nCommand == 2883 ||
                        nCommand == 2891) {
                    MyInteger nNode = new MyInteger(0);
                    MyInteger nItem = new MyInteger(0);
                    MyInteger nExtent = new MyInteger(0);
                    if (pScreen.getfocusedID() == 57004) {
                        nNode.nData = ((ItemEx) obj).ID;
                        ScreenBase pSB = CustomScreen.getScreenBase(pScreen, 57006, 1000);
                        if (pSB != null) {
                            // downID -1 in the second slot means empty and is sent as 0.
                            nItem.nData = pSB.downID;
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
		// Sends 1534 with the operation type and an array: the item, the parent pack (57005's
		// upID, or pTemp), a count, then one short per grid row from leftID.
		Grid _grid = (Grid)pScreen.getCtrl(57006);			//得到gridList
		int nSize = 3;
		// With pTemp given the count is 0 and no row values follow.
		if(pTemp == null)
			nSize = nSize+_grid.getSelMaxLine();
		
		MyDataType[] pDT = new MyDataType[nSize];
		pDT[0] = new MyInteger(CustomScreen.getScreenBase(pScreen, 57004, 0).downID);		//要修改的item
		if(pTemp == null)
			pDT[1] = new MyInteger(CustomScreen.getScreenBase(pScreen, 57005, 0).upID);		//父包裹
		else
			pDT[1] = pTemp;			//父包裹
		
		pDT[2] = new MyByte((byte)(nSize-3));		//后续数据的个数

		int nPos = _grid.getSelMaxCol();
		// The selected row is the index divided by columns: cell 7 in a 3-column grid is row 2.
		int nCol = _grid.getSel()/nPos;			//当前选中的行

		for(int i=3; i<nSize; i++)	{
			// Type 2 writes rpackID into the selected row, clamped to 0 when negative.
			if(nOprateType == 2 && i-3 == nCol)
				pDT[i] = new MyShort((short)(rpackID < 0 ? 0 : rpackID));		//Index
			else
				pDT[i] = new MyShort((short)_grid.getGridObj((i-3)*nPos).leftID);		//Index
		}

		PacketProcess.getInstance().createPacket(1534, new MyShort(nOprateType), pDT);
        MyGameCanvas.setConnectNowTime(true, false);
	}

    /**
     * 队长离开队伍
     */
    public void teamLeaderLeaveTeam() {
        // Leaves with the leader id, which is -1 without a leader.
        leaveTeam(getTeamLeaderID());
    }

    /**
     * 离开队伍
     */
    public void leaveTeam(int nLeaderId) {
        // Sends 1023 sub 9, then sub 1 with the leader id, then refreshes window 145 with command
        // 4.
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
        // The member's pet follows its owner again before removal.
        setMemberPetShow(nLeaderId);
        // deleteTeamMember returns true only when the user was removed, so flag 1 refreshes window
        // 145 for another member leaving.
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
        // Sends 1023 sub 0x34 with the user id at most once per 30 s; the first call sends at once
        // since the field starts at 0.
        long temptime = System.currentTimeMillis();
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
        // At most one invitation round every 70 s, timed like beginAutoJoinTask.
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
        // Invites up to 7 minus the team size random nearby players: 2 members and 10 players
        // nearby allow 5 invitations.
        int remind = 7 - EntityManager.s_teamMembers.size();
        if(allPlayers.size() <= 0)
            return;

        OtherPlayer pOther;
        int targetID;
        // The loop removes drawn players from this copy, so each player is drawn once and the
        // player list is untouched.
        Vector allPlayersCopy = new Vector(allPlayers.size());
        int i=0;
        for(i=0; i<allPlayers.size(); i++)
            allPlayersCopy.addElement(allPlayers.elementAt(i));

        int count = allPlayersCopy.size();
        if(count > remind)
            count = remind;
        int nCount = 0;
        for(i=0; i<count && nCount<allPlayersCopy.size(); ) {		//随机挑选玩家
            int index = Utils.RandGet(allPlayersCopy.size());
            pOther =(OtherPlayer) allPlayersCopy.elementAt(index);
            targetID = pOther.getID();

            // Members and players already in a team are skipped without counting toward the
            // invitations.
            if(pOther == null || this.queryTeamMember(targetID) != null || isInTeam(pOther))
                nCount++;
            else {
                // Players with byte param 27 equal to 1 and within 5 levels of the team average
                // get 1023 sub 41; others go through askForJoinTeam.
                if(pOther.getByteParamAt(27) == 1 &&
                        Math.abs(pOther.getLevel()-getTeamMemberAverageLev()) <= 5) {
                    PacketProcess.getInstance().createPacket(1023, new MyShort((short)41), new MyInteger(targetID));
                } else {
                    this.askForJoinTeam(new MyInteger(targetID));
                }
                i++;
            }
            allPlayersCopy.removeElementAt(index);
        }
    }

    public void askForJoinTeam(MyInteger id) {
        // Outside a team 1023 sub 6 goes out; in a team with fewer than 5 entries, sub 2; a full
        // team shows a message.
        if (Business.isInATeam() == 0) {
            sendApplyInTeam(id);//邀请入队
        } else if (Business.isTeamNotFull()) {
            PacketProcess.getInstance().createPacket(1023, new MyShort((short) 2), id);
        } else {
            CtrlManager.MessageBox(Const.other_str[419]);
        }
    }

    public void teamQuit() {
        // Resets pets, ends follow mode, clears leader and member list, then refreshes window 145.
        setShowPet_crushTeam();
        clearTeamLeaderAMembersApplyers();
        CustomScreen teamWnd = CtrlManager.QueryCustomScreen(145);
        m_BusinessOne.itctrl_wnd_command(teamWnd, 4, -1, 0);
    }

    private void clearTeamLeaderAMembersApplyers() {
        if (User.followLeaderFlag) {
            User.followLeaderFlag = false;
            EntityManager.s_pUser.oldDirect = -1;
        }
        clearTeamLeaderMembers();
    }

    private void clearTeamLeaderMembers() {
        // updateTeamShowPet runs before the list is emptied, while it can still see a single
        // remaining member.
        updateTeamShowPet();
        EntityManager.teamLeader = null;
        EntityManager.s_teamMembers.removeAllElements();
        Const.autoAskingFlag = false;
    }

    public Pet setTeamMemberShowPet(int m_id, boolean showPetState, boolean updateSprite) {
        // Sets the pet's mode bit 1 and, with updateSprite, updates it on the map; returns null
        // when the player has no pet shown.
        Pet showPet = EntityManager.getShowPet_FromPlayer(m_id);
        if (showPet != null) {
            showPet.setMode(1, showPetState);
            if (updateSprite) {
                MapEx.getInstance().updateMapObj(showPet, true);
            }
        }

        return showPet;
    }

    public void setMemberPetShow(int m_id) {//队员宠物跟随
        // Only ids in the team list qualify; the user's own pet is used when the id is the user's.
        if (!Business.isInATeam(m_id)) {//不在队伍里面 返回
            return;
        } else {
            OtherPlayer player;
            if (m_id == EntityManager.s_pUser.getID()) {//如果id等于角色ID 就是自己
                player = EntityManager.s_pUser;
            } else {//否则就是其他人
                player = EntityManager.getOtherPlayer(m_id);
            }
            if (player != null && player.m_showPet != null) {//设置宠物跟随
                player.m_showPet.setMode(1, false);
                player.m_showPet.followObject_setPosTo(player);
            }

        }
    }

    public void setShowPet_crushTeam() {
        // Members not present locally are skipped, except the user, who is never in the players
        // list.
        int petCount = EntityManager.s_teamMembers.size();
        int id = 0;
        for (int i = 0; i < petCount; i++) {
            MyDataType[] teamMember = (MyDataType[]) EntityManager.s_teamMembers.elementAt(i);
            id = teamMember[0].getData();
            OtherPlayer player = EntityManager.getOtherPlayer(id);
            if (player == null && teamMember[0].getData() != EntityManager.s_pUser.getID()) {
                continue;
            } else {
                if (player == null) {
                    player = EntityManager.s_pUser;
                }
                if (player.m_showPet != null) {
                    player.m_showPet.setMode(1, false);
                    player.m_showPet.followObject_setPosTo(player);
                }
            }
        }
    }

    public static byte isInATeam() {
        // Returns 1 as leader, 2 as a following member, 3 as a member not following, 0 otherwise.
        byte teamState = 0;
        if (isAClientTeamLeader()) {//判断是否是队长
            // 自己是队长
            teamState = 1;
        } else {
            int userID = EntityManager.s_pUser.getID();
            for (int i = EntityManager.s_teamMembers.size() - 1; i >= 0; i--) {
                if (((MyDataType[]) EntityManager.s_teamMembers.elementAt(i))[0].getData() == userID) {//比较队员ID和玩家ID
                    // 自己是队员
                    if (User.followLeaderFlag) {
                        teamState = 2;//跟随队长
                    } else {
                        teamState = 3;//未跟随队长
                    }
                    break;
                }
            }

        }

        return teamState;
    }

    public static boolean isInATeam(int m_id) {
        // Linear scan of the member list by field 0.
        boolean inTeam = false;

        for (int i = 0; i < EntityManager.s_teamMembers.size(); i++) {
            if (((MyDataType[]) EntityManager.s_teamMembers.elementAt(i))[0].getData() == m_id) {
                inTeam = true;
                break;
            }
        }

        return inTeam;
    }

    public static boolean isAClientTeamLeader() {
        boolean isLeader = false;
        // No leader record means not leader, without comparing ids.
        if (EntityManager.teamLeader != null) {
            if (Business.getBusiness().getTeamLeaderID() == (EntityManager.s_pUser.getID())) {//如果队长id和本地玩家id相等
                isLeader = true;
            }
        }

        return isLeader;
    }

    public static boolean isInTeam(OtherPlayer aPlayer) {
        boolean inTeam = false;

        // Type 1 (the user) is checked through the team list; others through effect bit 0x200000.
        if (aPlayer.m_ObjType == 1) {
            inTeam = 0 < Business.isInATeam();
        } else {
            inTeam = (aPlayer.getEffectSign() & 0x200000) != 0;
        }

        return inTeam;
    }

    public static boolean isTeamNotFull() {
        boolean notFull = false;

        // Not full while the list has fewer than 5 entries.
        notFull = EntityManager.s_teamMembers.size() < 5;

        return notFull;
    }

    public static boolean isHasOtherMembers() {
        boolean hasOthers = false;

        hasOthers = EntityManager.s_teamMembers.size() > 1;

        return hasOthers;
    }

    public static boolean isTeamLeaderLeaveHasMembers() {
        boolean notLeaderWithMembers = false;

        // True unless the user leads and the list holds more than one entry.
        notLeaderWithMembers = !(isAClientTeamLeader() && isHasOtherMembers());

        return notLeaderWithMembers;
    }

    public static int getTeamMemberAverageLev() {
        // Integer average of field 2, rounded down, 0 without members: levels 30, 33 and 35 give
        // 98 / 3 = 32.
        int averageLev = 0;
        int memberCount = EntityManager.s_teamMembers.size();
        if (memberCount == 0) {
            // 没有在队伍中
            averageLev = 0;
        } else {
            for (int i = 0; i < memberCount; i++) {
                averageLev += ((MyDataType[]) EntityManager.s_teamMembers.elementAt(i))[2].getData();
            }

            averageLev /= memberCount;
        }

        return averageLev;
    }

    public void promoteLeader(PacketProcess tmpUserMsg) {
        // Applies a leader change from int param 1; does nothing outside a team.
        if (Business.isInATeam() == 0) { //判断是否在队伍里
            // 没有在队伍里
            return;
        }

        int newLeaderID = 0;
        newLeaderID = tmpUserMsg.getIntParamAt(1);//获取队长ID
        // The new leader record is looked up in the member list; an id not listed gives null.
        MyDataType[] newLeader = queryTeamMember(newLeaderID);

        int _oldLeaderID = getTeamLeaderID();

        EntityManager.teamLeader = newLeader;

        GameScreen.getInstance().SendMsg_findMiniNpc(false);

        CustomScreen _ctrlObj = CtrlManager.QueryCustomScreen(145);
        m_BusinessOne.itctrl_wnd_command(_ctrlObj, 4, -1, 0);

        // The user becoming leader stops following; a user who was leader sends 1023 sub 17 with
        // the new leader id.
        if (newLeaderID == (EntityManager.s_pUser.getID())) {//判断队长id是否和玩家id相等
            User.followLeaderFlag = false;
            EntityManager.s_pUser.oldDirect = -1;
        } else {
            if (_oldLeaderID == EntityManager.s_pUser.getID()) {
                PacketProcess packets = PacketProcess.getInstance();
                packets.createPacket(1023, new MyShort((short) 17), new MyInteger(getTeamLeaderID()));
            }
        }

        // The new leader record moves to the head of the list.
        resortTeamMember(newLeader);
    }

    private void resortTeamMember(MyDataType[] new_leader) {
        Vector members = EntityManager.s_teamMembers;
        // Vector.removeElement compares arrays by identity, so only this exact array is moved.
        members.removeElement(new_leader);
        members.insertElementAt(new_leader, 0);
    }

    public boolean deleteTeamMember(int m_id) {
        // Removes the first entry with the id; true means it was the user, whose removal also ends
        // follow mode and clears the team state.
        boolean removedSelf = false;

        int i = -1;
        int size = EntityManager.s_teamMembers.size();
        for (i = 0; i < size; i++) {
            if (getTeamMemberID((MyDataType[]) EntityManager.s_teamMembers.elementAt(i)) == m_id) {
                break;
            }
        }

        if (i < size) {
            EntityManager.s_teamMembers.removeElementAt(i);

            updateTeamShowPet();

            if (m_id == EntityManager.s_pUser.getID()) {
                clearTeamLeaderAMembersApplyers();
                removedSelf = true;
            }
        }

        return removedSelf;
    }

    public void updateTeamShowPet() {
        // With one entry left, that member's pet follows again.
        if (EntityManager.s_teamMembers.size() == 1) {//只剩一名队员
            MyDataType[] tmpTeamMember = (MyDataType[]) EntityManager.s_teamMembers.elementAt(0);
            int memberID = tmpTeamMember[0].getData();//获取队员id
            setMemberPetShow(memberID);//宠物持续跟随
        }
    }

    public MyDataType[] queryTeamMember(int m_id) {
        // Returns the first member array with the id, or null.
        MyDataType[] member = null;

        int i = 0;
        for (i = 0; i < EntityManager.s_teamMembers.size(); i++) {
            member = (MyDataType[]) EntityManager.s_teamMembers.elementAt(i);
            if (getTeamMemberID(member) == m_id) {
                break;
            }

            member = null;
        }

        return member;
    }

    public void _transferToTeamLeader(int aStep, int aDir, int _new_x, int _new_y, MyInteger[] followerIDs) {
        // Moves team members after a position update for aStep, the mover's id.
        byte moveType = 0;
        int leaderID = 0;
        byte isineam = isInATeam();
        // In a team, with the mover being the user or the leader, the chain runs only in engine
        // state 1.
        if (isineam > 0 && (aStep == EntityManager.s_pUser.getID() || aStep == getTeamLeaderID())) {
            if (m_Engine.isCurrentState(1)) {
                OtherPlayer followed = EntityManager.s_pUser;
                OtherPlayer follower = EntityManager.s_pUser;
                leaderID = getTeamLeaderID();
                // A moving leader gets its new tile, the user follows it with an A* path in
                // m_findPathVec, and each other present member follows the previous one.
                if (aStep == leaderID) { // 是队长
                    Vector diff_other_ids = EntityManager.s_teamMembers;
                    int memberCount = diff_other_ids.size();
                    followed = EntityManager.getOtherPlayer(leaderID);
                    byte userMoveType = 0;
                    byte oldFollowerDir = 0;
                    if (followed != null) {
                        followed.newMapX = ((byte) _new_x);//新坐标X
                        followed.newMapY = ((byte) _new_y);//新坐标Y
                        followed.setTarget((byte) followed.newMapX, (byte) followed.newMapY, followed.oldDirect);//设置目标坐标

                        // Move type 2 when either side has a horse, else 1.
                        if (follower.haveHorse || followed.haveHorse) {//任一方有坐骑
                            userMoveType = 2;
                        } else {
                            userMoveType = 1;
                        }

                        follower.followTeamLeaderNewPosition(followed.newMapX, followed.newMapY, aDir, follower.direct, userMoveType);

                        Node startNode = new Node(follower.m_ucmapX, follower.m_ucmapY);//设置起点坐标
                        Node endNode = new Node(follower.newMapX, follower.newMapY);//设置终点坐标
                        getBusiness();
                        m_findPathVec = AStar.getInstance().find(EntityManager.s_pUser.m_FlightBlock, startNode, endNode, 1024);//寻路开始
                    } else {
                        follower.newMapX = ((byte) _new_x);
                        follower.newMapY = ((byte) _new_y);
                    }

                    follower.oldDirect = ((byte) aDir);
                    oldFollowerDir = follower.oldDirect;

                    // 队员依次跟随前一个人，从本地玩家开始
                    followed = follower;
                    for (int i = 0; i < memberCount; i++) {
                        // The existing comment explains the chain; every follower takes
                        // oldFollowerDir as its direction.
                        int oFollowerID = ((MyDataType[]) diff_other_ids.elementAt(i))[0].getData();
                        // The leader is skipped because the leader already moved. For each other
                        // member, followed is advanced only when that member is present locally,
                        // so a missing player is left out of the chain instead of breaking it.
                        if (oFollowerID != leaderID) {
                             follower = EntityManager.getOtherPlayer(oFollowerID);
                             if (follower != null) {
                                 if (follower.haveHorse || followed.haveHorse) {
                                    moveType = 2;
                                } else {
                                    moveType = 1;
                                }

                                follower.followTeamLeaderNewPosition(followed.newMapX, followed.newMapY, aDir, follower.direct, moveType);
                                follower.setTarget((byte)follower.newMapX, (byte) follower.newMapY, oldFollowerDir);
                                followed = follower;
                            }
                        }
                    }
                } else if (aStep == follower.getID()) {
                    // The user moving as a member follows to the new tile, and the leader's target
                    // is synced to it.
                    GameScreen.getInstance().SendMsg_findMiniNpc(false);
                    moveType = follower.haveHorse ? (byte)2 : (byte)1;
                    
                    follower.followTeamLeaderNewPosition(((byte)_new_x), (byte)_new_y, aDir, follower.direct, moveType);
                    followed = EntityManager.getOtherPlayer(getTeamLeaderID());
                    if (followed != null) {
                        followed.newMapX = _new_x;//同步队长坐标 队员坐标
                        followed.newMapY = _new_y;
                    }
                }
            }
        } else {
            // A team member present locally jumps to the tile, and 1023 sub 54 goes out with its
            // id.
            if ((EntityManager.getOtherPlayer(aStep) != null) && (isInATeam(aStep))) {
                OtherPlayer member = EntityManager.getOtherPlayer(aStep);
                byte memberMoveType = (byte) (member.haveHorse ? 2 : 1);
                member.followTeamLeaderNewPosition(_new_x, _new_y, aDir, aDir, memberMoveType);
                member.setMapPosition(_new_x, _new_y);

                CustomScreen _ctrlObj = CtrlManager.QueryCustomScreen(24);
                if (_ctrlObj == null) {
                    // The view recentres on the user unless window 24 is open.
                    MapEx.getInstance().centerToMapObject(EntityManager.s_pUser);
                }

                PacketProcess packets = PacketProcess.getInstance();
                packets.createPacket(1023, new MyShort((short) 54), new MyInteger(aStep));
            } else {
                // Otherwise followers in followerIDs chain behind the mover; null entries and
                // players not present are skipped.
                OtherPlayer mover = EntityManager.getOtherPlayer(aStep);
                if (mover != null) {
                    mover.m_ucBackMapX = (byte) _new_x;
                    mover.m_ucBackMapY = (byte) _new_y;
                    mover.setTarget(mover.m_ucBackMapX, mover.m_ucBackMapY, (byte) aDir);
                    //队伍按照队长移动
                    OtherPlayer followed = mover;
                    for (int i = 0; i < followerIDs.length; i++) {
                        if (followerIDs[i] != null) {
                            OtherPlayer follower = EntityManager.getOtherPlayer(followerIDs[i].getData());
                            if (follower == null) {
                                continue;
                            }
                            if (follower.haveHorse || followed.haveHorse) {
                                moveType = 2;
                            } else {
                                moveType = 1;
                            }

                            follower.followTeamLeaderNewPositionForOther(followed.m_ucBackMapX, followed.m_ucBackMapY, aDir, follower.direct, moveType);
                            follower.setTarget(follower.m_ucBackMapX, follower.m_ucBackMapY, (byte) aDir);
                            followed = follower;
                        }
                    }
                }
            }
        }
    }

    public void clientReceiveKickout(int m_id) {
        // The kicked member's pet follows its owner again before any change.
        setMemberPetShow(m_id);
        boolean teammateKicked = false;
        // If the user was kicked while following, 1023 sub 18 goes out and following stops; team
        // state is cleared either way.
        if (m_id == EntityManager.s_pUser.getID()) {
            //自己被踢
            if (User.followLeaderFlag) {
                int id = this.getTeamLeaderID();
                PacketProcess packets = PacketProcess.getInstance();
                packets.createPacket(1023, new MyShort((short) 18), new MyInteger(id));
                User.followLeaderFlag = false;
                EntityManager.s_pUser.oldDirect = -1;
            }

            clearTeamLeaderMembers();
        } else {
            deleteTeamMember(m_id);
            teammateKicked = true;
        }

        // Flag 1 refreshes window 145 for another member's kick, 0 for the user's.
        CustomScreen _ctrlObj = CtrlManager.QueryCustomScreen(145);
        if (_ctrlObj != null) {
            m_BusinessOne.itctrl_wnd_command(_ctrlObj, 4, -1, teammateKicked ? 1 : 0);
            m_Engine.closeMenuWnd();
        }
    }

    public int getTeamLeaderID() {
        // -1 when there is no leader record.
        if (EntityManager.teamLeader == null) {
            return -1;
        } else {
            return EntityManager.teamLeader[0].getData();
        }
    }

    public int getTeamMemberID(MyDataType[] ptr) {
        return ptr[0].getData();
    }

    public void resortTeamMemberInOtherPlayerVector() {
        // Moves the leader to the end of the players list.
        Vector players = EntityManager.s_OtherPlayerDB;
        OtherPlayer leader = EntityManager.getOtherPlayer(getTeamLeaderID());
        if (leader != null) {
            players.removeElement(leader);
            players.addElement(leader);
        }
    }

    public CustomScreen openCalendarWnd(CustomScreen aWnd_Calendar,
            int calendarMode, int _customize_param0_wnd_id_abrogate) {
        // Opens window 88 if needed, sending 1527 sub 1 only for mode 1 on a new window; var 0
        // keeps the mode.
        if (aWnd_Calendar == null) {
            aWnd_Calendar = CtrlManager.openCtrl(88);
            
            if (calendarMode == 1) {
                PacketProcess packets = PacketProcess.getInstance();
                packets.createPacket(1527, new MyShort((short)1));
                
                MyGameCanvas.setConnectNowTime(true, false);
            }
        }
        
        aWnd_Calendar.getVarAt(0).setType( calendarMode );

        // Modes 0 and 2 hide the tabs and page grid 88013 from data 2402 or 1170 with the page
        // size in var 1.
        if (calendarMode == 0) {
            aWnd_Calendar.disactiveCtrl(88010);
            aWnd_Calendar.disactiveCtrl(88011);
            aWnd_Calendar.setWndCtrlPos( 88011 );
            aWnd_Calendar.initPageData(88013, 2402, 3,  aWnd_Calendar.getVarAt(1).getData(), null);
            aWnd_Calendar.notifyFlushPage(0);
        } else if (calendarMode == 2) {
            aWnd_Calendar.disactiveCtrl(88010);
            aWnd_Calendar.disactiveCtrl(88011);
            aWnd_Calendar.setWndCtrlPos( 88011 );
            aWnd_Calendar.initPageData(88013, 1170, 5,  aWnd_Calendar.getVarAt(1).getData(), null);
            aWnd_Calendar.notifyFlushPage(0);
        }

        this.getCalendarListAction(aWnd_Calendar);

        return aWnd_Calendar;
    }

    public void setCalendarWnd(Grid actCtrl) {
        // Selects the first cell of the lowest row whose first object has downID nonzero, scanning
        // upward; nothing is selected if none qualifies.
        int xlen = actCtrl.getSelMaxCol();

        int ylen = actCtrl.getSelMaxLine() - 1;

        int w_idx = 0;

        // 从最后一行往前找第一个有效的格子并选中
        for (int sLine = ylen; sLine >= 0; --sLine) {
            w_idx = sLine * xlen;
            ScreenBase cell = actCtrl.getGridObj(w_idx);

            if (cell != null && cell.downID != 0) {
                actCtrl.setSel(w_idx);
                break;
            }

        }

    }

    public void getCalendarListAction(CustomScreen aWnd_Calendar) {
        // Only mode 1 switches tabs: tab 0 shows 88021 and 88022 and drops the page, tab 1 pages
        // data 2402.
        if (aWnd_Calendar.getVarAt(0).getData() == 1) {
            StringList actCtrl = (StringList) aWnd_Calendar.getCtrl(88011);
            int sCol_0 = actCtrl.getSel();
            switch (sCol_0) {
                case 0: {
                    aWnd_Calendar.titleCtrl("\u6e38\u620f" + Const.text_str[198]);
                    aWnd_Calendar.delCurPage();
                    aWnd_Calendar.disactiveCtrl(88012);
                    aWnd_Calendar.activeCtrl(88021, false);
                    aWnd_Calendar.activeCtrl( 88022, false);
                    int ctrlBottom = aWnd_Calendar.getCtrl( 88022 ).py + aWnd_Calendar.getCtrl( 88022 ).height;
                    aWnd_Calendar.wnd_height = ctrlBottom - 10;
                    break;
                }
                case 1: {
                    aWnd_Calendar.activeCtrl(88012, false);
                    aWnd_Calendar.disactiveCtrl(88021);
                    aWnd_Calendar.disactiveCtrl(88022);
                    aWnd_Calendar.initPageData(88013, 2402, 3,  aWnd_Calendar.getVarAt(1).getData(), null);
                    aWnd_Calendar.notifyFlushPage(0);
                    int ctrlBottom = aWnd_Calendar.getCtrl( 88013 ).py + aWnd_Calendar.getCtrl( 88013 ).height;
                    aWnd_Calendar.wnd_height = ctrlBottom - 10;

                    break;
                }
            }
        }
        // The grid 88013 is then hidden in every mode.
        aWnd_Calendar.disactiveCtrl( 88013 );
    }

    public void resolveCalendarListLeftCtrl(CustomScreen aWnd_Calendar) {
        // downID other than -1 opens mail window mode 4 for upID; otherwise 1170 sub 3 is sent
        // with upID.
        if (aWnd_Calendar.getfocusedID() == 88013) {
            Button entry = (Button) CustomScreen.getScreenBase(aWnd_Calendar, aWnd_Calendar.getfocusedID(), 1000);
            if (entry.downID != -1) {
                this.m_BusinessTwo.openMailReceWnd(null, 4, entry.upID);
            } else {
                PacketProcess packets = PacketProcess.getInstance();
                packets.createPacket(1170, new MyShort((short) 3), new MyInteger(entry.upID));
            }
        }
    }

    public void flushCalendarDetailWnd(String str, CustomScreen actWnd) {

        if (actWnd != null) {
            TextEx detailText = (TextEx) actWnd.getCtrl(89003);
            detailText.clean();
            detailText.AddContent(str);

            // Needs calendarTaskNpcVector, which exists only while window 89 is open.
            int nPnt = calendarTaskNpcVector.size();
            // With task NPCs, list 89005 shows field 3 of each below 89004; without them focus is
            // cleared. The height is the last bottom minus 20.
            if (nPnt > 0) {
                actWnd.activeCtrl(89004, false);
                actWnd.activeCtrl(89005, true);
                StringList actCtrl = (StringList) actWnd.getCtrl(89005);
                actCtrl.txtColor = Const.colorValArray[4];
                String[] strArr = new String[nPnt];
                for (int sCol = 0; sCol < nPnt; sCol++) {
                    MyDataType[] calendarTask = (MyDataType[]) calendarTaskNpcVector.elementAt(sCol);
                    strArr[sCol] = ( calendarTask[3] ).toString();
                }

                actCtrl.height = actCtrl.getRowHeigh() * nPnt;
                actCtrl.addStringArray(strArr);
                actWnd.getCtrl(89004).setPospx(0, detailText.py + detailText.height);
                actCtrl.setPospx(0, actWnd.getCtrl(89004).py + actWnd.getCtrl(89004).height);
                int listBottom = actCtrl.py + actCtrl.height;

                actWnd.wnd_height = listBottom - 20;
            } else {
                actWnd.setFocusedId(-1);
                actWnd.wnd_height = detailText.py + detailText.height - 20;
            }

        }

    }

    public void resolveCalendarDetailLeft(CustomScreen aWnd_Calendar_detail) {
        if (aWnd_Calendar_detail == null || aWnd_Calendar_detail.getCtrl(89005) == null) {
            return;
        }

        if (aWnd_Calendar_detail.getfocusedID() == 89005) {
            StringList sLines = (StringList) aWnd_Calendar_detail.getCtrl(89005);
            int _index = sLines.getSel();
            // A valid choice closes all screens, then sends 1145 sub 0 with map and coordinates
            // for another map block, or path-finds on the current map.
            if (_index < calendarTaskNpcVector.size()) {
                MyDataType[] calendarTaskNpc = (MyDataType[]) calendarTaskNpcVector.elementAt(_index);
                CtrlManager.closeAllScreen(0);
                if ( ((calendarTaskNpc[0]).getData() / 100) != ((MapEx.getInstance().m_ID) / 100)) {
                    MyGameCanvas.setConnectNowTime(true, false);
                    PacketProcess packets = PacketProcess.getInstance();
                    MyByte bln_a = new MyByte((byte) 0);
                    packets.createPacket(1145, (bln_a), (MyInteger) (calendarTaskNpc[0]), new MyByte((byte) calendarTaskNpc[1].getData()), new MyByte((byte) calendarTaskNpc[2].getData()));
                } else {
                    findRoad((calendarTaskNpc[0]).getData(), (calendarTaskNpc[1]).getData(), (calendarTaskNpc[2]).getData());
                }
            }
        }
    }

    public void openSkillLL(CustomScreen skillTree, int skill_mode, int skill_exp) {
        if (skillTree == null) {
            skillTree = CtrlManager.openCtrl(35);
        }

        MyInteger mode = new MyInteger(skill_mode);
        skillTree.setVarAt(0, (mode));

        // Mode 0 requests 1103 sub 22; other modes page grid 35001 from data 1103 (mode 1) or
        // 1604, with skill_exp as page type.
        if (skill_mode == 0) {
            PacketProcess packets = PacketProcess.getInstance();
            packets.createPacket(1103, new MyShort((short) 22));
            MyGameCanvas.setConnectNowTime(true, false);
        } else {
            int skillID = 1604;
            switch (skill_mode) {
                case 1: {
                    skillID = 1103;
                    break;
                }
                case 2: {
                    skillID = 1604;
                    break;
                }
                case 3: {
                    skillID = 1604;
                    break;
                }
            }

            MyDataType[] focusedObjParams;
            // Mode 2 pages without extra parameters; the others pass the focused object id.
            if (skill_mode == 2) {
                focusedObjParams = null;
            } else {
                focusedObjParams = new MyDataType[1];
                focusedObjParams[0] = new MyInteger(GameScreen.focusedMapObjId);
            }

            int maxLine = ((Grid) skillTree.getCtrl(35001)).getSelMaxLine();
            skillTree.initPageData(35001, skillID, skill_exp, maxLine, focusedObjParams);
            skillTree.notifyFlushPage(0);
        }
    }

    //更新编辑框文字
    private void EditBoxUpdateItemS(CustomScreen aEditBox) {
        String[] _editTxtArr = (String[]) aEditBox._getVarAt(5);
        // With two or more texts in var 5, each update shows a random one.
        if (_editTxtArr != null && _editTxtArr.length > 1) {
            TextEx textCtrl = (TextEx) aEditBox.getCtrl(1001);
            textCtrl.clean();

            int _rand = Utils.RandGet(_editTxtArr.length);

            textCtrl.addContent(_editTxtArr[_rand]);
        }
    }

    //更新编辑框自动限时运行事件
    private void EditBoxUpdateTime(CustomScreen aEditBox) {
        // Var 1 is a deadline in ms, 0 meaning off.
        long _timeout = ((MyLong) aEditBox.getVarAt(1)).lData;
        if (_timeout != 0) {
            long _thisTime = System.currentTimeMillis();
            if (_thisTime >= _timeout) {
                // Past the deadline, var 7 picks the automatic reply (1 sends 1049 with 1 and 1, 2
                // sends 1530 sub 11 with 0) and the box closes.
                int _wnd_id = aEditBox.getVarAt(7).getData();
                switch (_wnd_id) {
                    case 1: {
                        MyByte _inner_param0 = new MyByte((byte) 1);
                        PacketProcess packets = PacketProcess.getInstance();
                        packets.createPacket(1049
                                , (_inner_param0)
                                , new MyByte((byte) 1));
                        break;
                    }

                    case 2: {
                        MyByte _inner_param0 = new MyByte((byte) 0);
                        PacketProcess packets = PacketProcess.getInstance();
                        packets.createPacket(1530, new MyShort((short) 11), (_inner_param0));
                        break;
                    }

                }

                CtrlManager.closeCtrl(1);
            } else {
                // Before the deadline the text refreshes at most once a second from var 6, showing
                // var 8 plus whole seconds left; 4.7 s left shows 4.
                long _delay_time = ((MyLong) aEditBox.getVarAt(6)).lData;
                if (_thisTime - _delay_time > 1000) {
                    aEditBox.setVarAt(6, (new MyLong(_thisTime)));
                    long _seconds = (_timeout - _thisTime) / 1000;
                    TextEx countdownText = (TextEx) aEditBox.getCtrl(1001);
                    countdownText.clean();
                    countdownText.addContent(((MyString) (aEditBox.getVarAt(8))).getString() + _seconds + "\u79d2");
                }
            }
        }
    }

    //编辑框更新，按经过的时间累加按钮数值
    public void EditBoxUpdate(CustomScreen aEditBox) {
        // Random text and countdown run first, then the button 1002 value may be stepped.
        EditBoxUpdateItemS(aEditBox);
        EditBoxUpdateTime(aEditBox);

        int direction = 0;
        boolean _mybool_info_top_flag_up;
        boolean _mybool_info_left_flag_light;
        // Direction is -1 when both ids exceed 127 and vars 0 and 4 are nonzero, 1 when the right
        // id is 127, else 0.
        if (wnd_id_mode > 127 && wnds_id_abrogate > 127) {
            _mybool_info_top_flag_up = aEditBox.getVarAt(0).getData() != 0;
            _mybool_info_left_flag_light = aEditBox.getVarAt(4).getData() != 0;
            if (_mybool_info_top_flag_up && _mybool_info_left_flag_light) {
                direction = -1;
            } else {
                direction = 0;
            }
        } else if (wnds_id_abrogate == 127) {
            direction = 1;
        } else {
            direction = 0;
        }

        if (direction != 0) {
            long _lastTime = ((MyLong) aEditBox.getVarAt(4)).lData;

            long _currTime = System.currentTimeMillis();
            // Var 3 is the step period in ms and must be positive, since the count divides by it.
            int _sendDelay = aEditBox.getVarAt(3).getData();
            if ((_currTime - _lastTime) > _sendDelay) {
                // This counts how many whole delay periods have passed. For example, with a 200 ms
                // delay and 450 ms elapsed, the count is 2, so the value changes by 2 ×
                // direction. The last time is then advanced by the full 450 ms, so the
                // leftover 50 ms is not carried into the next call.
                int periods = (int) (_currTime - _lastTime) / _sendDelay;
                Button mystr = (Button) aEditBox.getCtrl(1002);
                mystr.Add_SaveVal(direction * periods, false);
                ((MyLong) aEditBox.getVarAt(4)).lData += (_currTime - _lastTime);
            }
        }
    }
	
	public void EditBoxLeftCtrl(CustomScreen pScreen)
	{
		Edit pFocusedCtrl = (Edit)pScreen.getCtrl(1003);
		// With var 0 nonzero, an empty visible edit keeps the box open; otherwise 1303 sub 4 sends
		// the edit's number, or sub 6 when the edit is hidden.
		if (pScreen.getVarAt(0).getData() != 0)
		{
				if (pFocusedCtrl.isVisible())
				{
					if (pFocusedCtrl.getString().equals(""))	return;
					PacketProcess.getInstance().createPacket(1303, 
							new MyByte((byte)4), new MyInteger(pFocusedCtrl.getNumString()));
				}
				else 
					PacketProcess.getInstance().createPacket(1303,  new MyByte((byte)6));
		}
		else if (pScreen._getVarAt(2)!=null)
				{
						// Var 2 holds a prepared request; with 1003 focused its last element takes
						// the edit text, and a 1056 sub 32 request also stops walking.
						MyDataType[] types = (MyDataType[])pScreen._getVarAt(2);
						if (pScreen.getfocusedID() == 1003)
							((MyString)types[types.length-1]).setString(pScreen.focusedCtrl.getString());
						PacketProcess.getInstance().createPacekt(types, 0);
						if(types[0].getData() ==1056 && types[1].getData()==32) 
	                           removeFindPathVec(true);
				}
				else if (pScreen.listener != null)
			{
					// The listener path needs window wnd_id_mode / 1000 open and returns without
					// closing when it is not, or when 1006 is focused.
					CustomScreen temp = CtrlManager.QueryCustomScreen(this.wnd_id_mode/1000);
					if(temp==null)	
					{
		                 return;
			        }
					pScreen.listener.notifyEvent(this.wnd_id_mode,temp);
					if(pScreen.getfocusedID() == 1006) return;
			}
		  else
		  {
			   switch (this.wnd_id_mode) 
			   {
					case 123:
					     PacketProcess.getInstance().createPacket(1049, 
					    		 new MyByte((byte)1), new MyByte((byte)1));
					     break;
					case 125:
					     PacketProcess.getInstance().createPacket(1530, 
					    		 new MyShort((short)0), new MyByte((byte)1));
					     break;
					// 127 returns without closing; 123 and 125 send fixed replies and close.
					case 127: return;
			   }
		   }
		   // Every other path closes the box.
		   CtrlManager.closeCtrl(1);
	}

	public void EditBoxRightCtrl(CustomScreen pScreen)
	{
		// Built-in replies run only unless both ids exceed 127.
		if (this.wnd_id_mode > 127 && this.wnds_id_abrogate > 127) {
		} else {
			switch (this.wnds_id_abrogate) {
				case 126:
				     PacketProcess.getInstance().createPacket(1530, 
				    		 new MyShort((short)0), new MyByte((byte) 0));
				     break;
				case 127:
					// 127 with 1005 visible clears the user's effect bit 0x80, resets the action
					// and sends 1009 sub 130.
					if (pScreen.getCtrl(1005).isVisible()) {
						if (EntityManager.s_pUser != null) {
							int nEffSign=EntityManager.s_pUser.getEffectSign();
							// Clears bit 0x80 in the effect sign at index 33: 0x85 becomes 0x05.
							int nEffect=nEffSign& ~0x80;
					    	EntityManager.s_pUser.m_InfoData.setElementAt(new MyInteger(nEffect), 33);
				    	    EntityManager.s_pUser.normalaction();
							}
						PacketProcess.getInstance().createPacket(1009, 
		                		new MyShort((short)130));
					}
					break;
				case 124:
					PacketProcess.getInstance().createPacket(1049, 
				    		 new MyByte((byte) 1), new MyByte((byte) 0));
					break;
			}
		}
		// Var 0 nonzero returns without closing; otherwise the listener, if set and its window
		// open, gets the right id.
		if (pScreen.getVarAt(0).getData() != 0) {
			return;
		}
		if (pScreen.listener != null) {
			CustomScreen temp = CtrlManager.QueryCustomScreen(this.wnd_id_mode / 1000);
			if(temp!=null)
				pScreen.listener.notifyEvent(this.wnds_id_abrogate, temp);
		
		}
		CtrlManager.closeCtrl(1);
	}


	public CustomScreen openPlayerStatus(CustomScreen pScreen, int nSelectID, int nTab, MyDataType idHero)
	{
		// Opens window 7 if needed and requests data: 1006 for the user's own status, else 1303
		// with the hero id, prefixed by int 0 when idHero has type 6.
		if (pScreen == null) {
			pScreen = CtrlManager.openCtrl(7);
			MyGameCanvas.setConnectNowTime(true, false);
			if(nSelectID == 0)
				 PacketProcess.getInstance().createPacket(1006, 
		                		new MyByte((byte)1));
			else if(idHero.getType()==6)
		{
			PacketProcess.getInstance().createPacket(1303, 
                new MyByte((byte)1), new MyInteger(0), idHero);
		}
			else 
				PacketProcess.getInstance().createPacket(1303, 
                		new MyByte((byte)1),idHero );   
		}
		// Own status also draws the user's figure on 7005.
		if (nSelectID == 0) 
		{
			Button  pLogo   = (Button)pScreen.getCtrl(7005);
			pLogo.createSpriteImage(EntityManager.s_pUser.getLookFace(),0,1,0);
		}
		pScreen.getVarAt(0).setType(nSelectID);
        // Var 1 holds the hero id, or 0 for a type-6 id.
        if(idHero.getType()==6) pScreen.getVarAt(1).setType(0);
        else 	pScreen.setVarAt(1, idHero);
		((StringList)pScreen.getCtrl(7003)).setSel(nTab);
		playerStatusInit(pScreen, true);
		return pScreen;
	}


	public CustomScreen openPetStatusWnd(CustomScreen pScreen, int nSelectID, int nTab, int nPetID)
	{
		// Always sends 1127 sub 9 for the pet, even when reusing a window.
		if (pScreen == null) pScreen = CtrlManager.openCtrl(8);
		MyGameCanvas.setConnectNowTime(true, false);
	    PacketProcess.getInstance().createPacket(1127, 
	    		new MyByte((byte)9), new MyInteger(nPetID));
		pScreen.getVarAt(0).setType(nSelectID);
		pScreen.getVarAt(1).setType(nPetID);
	    ((StringList)pScreen.getCtrl(8003)).setSel(nTab);
		playerStatusInit(pScreen, true);
		return pScreen;
	}

	
	public void playerStatusInit(CustomScreen pScreen, boolean bInit)
	{
		// Lays out the status window by the tab text of list id+3, for windows 7 and 8 through
		// id-relative controls.
		String sel = CustomScreen.getListCurStr(pScreen, pScreen.id + 3);
		pScreen.disactiveCtrl(8026);
		if (sel.equals("\u57fa\u672c"))
		{
			// bInit activates the tab's controls and points the tab list's down link at the tab's
			// first control; focus returns to the tab list at the end.
			if (bInit)
			{
				pScreen.getCtrl(pScreen.id + 3).downID = pScreen.id + 8;
				playerWndActiveCtrl(pScreen, new int[] {5, 6, 7, 8, 27});
				pScreen.getCtrl(pScreen.id + 5).setPospx(pScreen.getVarAt(3).getData(), 0);
				ScreenBase ctrl = pScreen.getCtrl(pScreen.id + 27);
				if (ctrl != null)		ctrl.setPospx(pScreen.getVarAt(3).getData() - 7, 0);

			}
            if(pScreen.getCtrl(8026)!=null && !pScreen.getCtrl(8026).getString().equals(""))
            	pScreen.activeCtrl(8026);
			ScreenBase pScroll = pScreen.getCtrl(pScreen.id + 5);
			ScreenBase pScroll_2 = pScreen.getCtrl(pScreen.id + 6);
			int nHeight = pScroll.py + pScroll.height;
			int nHeight_2 = pScroll_2.py + pScroll_2.height;
			// Control id+8 is placed at the lower of the bottoms of id+5 and id+6.
			pScreen.getCtrl(pScreen.id + 8).py = (short)Math.max(nHeight_2, nHeight);
			pScreen.setWndCtrlPos(pScreen.id + 8);

		}
		else if (sel.equals(Const.other_str[169]))
		{
			if (bInit)
			{
				pScreen.getCtrl(pScreen.id + 3).downID = pScreen.id + 9;
				playerWndActiveCtrl(pScreen, new int[] {5, 9, 10, 27});
				ScreenBase pGift = pScreen.getCtrl(pScreen.id + 5);
				// Centres control id+5 in the window width.
				pGift.setPospx(pScreen.width - pGift.width >> 1, 0);
				ScreenBase ctrl =pScreen.getCtrl(pScreen.id + 27);
				if (ctrl != null)
					ctrl.setPospx(pGift.px-5, 0);
			}
			ScreenBase pGift1 = pScreen.getCtrl(pScreen.id + 9);
			ScreenBase pGift2 = pScreen.getCtrl(pScreen.id + 10);
			int nHeight = pGift1.height;
			int nHeight_2 = pGift2.height;
			nHeight = nHeight > nHeight_2 ? nHeight : nHeight_2;
			pScreen.wnd_height = pScreen.getCtrl(pScreen.id + 9).py + nHeight;
		}
		else if (sel.equals(Const.button_str[115]))
		{
			if (bInit) 
				playerWndActiveCtrl(pScreen, new int[] {11});
			pScreen.wnd_height = pScreen.getCtrl(7011).py + pScreen.getCtrl(7011).height;
		}
		else if (sel.equals(Const.button_str[31]))
		{
		
			if (bInit)
			{
				pScreen.getCtrl(8003).downID = 8012;
				playerWndActiveCtrl(pScreen, new int[] {11, 12});
			}
			ScreenBase pGrid = pScreen.getCtrl(8012);
			pGrid.py = (short)(pScreen.getCtrl(8011).py + pScreen.getCtrl(8011).height + 4);
			pScreen.wnd_height = pGrid.py + pGrid.height;
		}
		else if (sel.equals(Const.text_str[38]))
		{
			if (bInit)
			{
				pScreen.getCtrl(7003).downID = 7012;
				playerWndActiveCtrl(pScreen, new int[] {12});
			}
			Grid pGrid = (Grid)pScreen.getCtrl(7012);
			if (pGrid.getGridObj(0) == null)
			{
				// An empty grid is hidden and the window height set to 100.
				pScreen.disactiveCtrl(7012);
				pScreen.wnd_height = 100;
				
			}
			else pScreen.wnd_height = pGrid.py + pGrid.height;
		}
		else if (sel.equals("\u8d44\u8d28"))
		{
			if (bInit)
			{
				playerWndActiveCtrl(pScreen, new int[] {5, 13, 14, 27});
				pScreen.getCtrl(pScreen.id + 5).setPospx(pScreen.getVarAt(3).getData(), 0);
				ScreenBase ctrl = pScreen.getCtrl(pScreen.id + 27);
				if (ctrl != null)
					ctrl.setPospx(pScreen.getVarAt(3).getData() - 5, 0);
			}

			ScreenBase pStatic = pScreen.getCtrl(8013);
			ScreenBase pStatic_2 = pScreen.getCtrl(8005);     
            int nHeight = pStatic.py + pStatic.height + 4;
            int nHeight_2 = pStatic_2.py + pStatic_2.height + 4;
            pStatic_2 = pScreen.getCtrl(8014);
            // Control 8014 goes below the lower of 8013 and 8005, plus 4 pixels.
            pStatic_2.py = (short)Math.max(nHeight, nHeight_2);
            pScreen.wnd_height = pStatic_2.py + pStatic_2.height;
		}
		if (bInit) pScreen.setFocusedId(pScreen.id + 3);
	}

	
	// Activates the controls whose offsets are listed in pFlags and hides the others.
	private void playerWndActiveCtrl(CustomScreen pScreen, int[] pFlags)
	{
		// Window 7 covers offsets 5 to 27 and window 8 offsets 5 to 14. pFlags must be ascending,
		// since each search starts after the last match: {5, 6, 7, 8, 27} on window 7 shows 7005
		// to 7008 and 7027 and hides 7009 to 7026.
		int nNum = pScreen.id / 1000 == 7 ? 18 + 9 : 19 - 5;
		
		boolean bFind = false;
		int nCurNum = 0;		
		for (int i = 5;
		     i <=nNum;
		     i++) {
			bFind = false;
			for (int j = nCurNum;
				 j < pFlags.length;
				 j++) {
				if (i == pFlags[j]) 
				{
					pScreen.activeCtrl(pScreen.id + i,false);
					nCurNum++;
					bFind = true;
					break;
				}
			}
			if (!bFind) { pScreen.disactiveCtrl(pScreen.id + i); }
		}	
	}
	
	
	public void playerStatusLeftCtrl(CustomScreen pScreen)
	{
		int       nChangID = pScreen.getfocusedID();
		// Acts by the focused control's offset, id % 1000; nothing happens without a focused
		// object.
		ScreenBase pCtrl = CustomScreen.getScreenBase(pScreen, nChangID, 1000);
		if (pCtrl == null)  
			return;
		int  nPoint;
		int  flag         = pScreen.getVarAt(0).getData();
		int t_ID=nChangID % 1000;
		switch(t_ID)
		{
			case 8:
			{
				Grid  pSta = (Grid)pScreen.getCtrl(nChangID);
				nPoint = pSta.getGridCurLine();
				// Offset 8: on window 7 with var 0 of 0, row 0 does nothing and row 1 handles the
				// 7020 text.
				if (nPoint == 0 && flag == 0 && nChangID == 7008)
				{}
				else if (nPoint == 1 && flag == 0 && nChangID == 7008)
					{
						String data = pScreen.getCtrl(7020).getString();
						// An empty string asks for the level-up confirmation; any other text is
						// shown in the message box.
						if ("".equals(data)) 
							CtrlManager.EditBox("\u9601\u4e0b\u786e\u5b9a\u8981\u63d0\u5347\u7b49\u7ea7\u5417\uff1f", "", pScreen.id + 2, -1, false, pScreen, null);
						else 
							CtrlManager.MessageBox(data);
					}
				else if (flag / 10 != 1 && !(nChangID == 8008 && pSta.getGridObj(0).downID != 1))
				{
						// Free points come from cell 6 on window 7 and cell 0 on window 8; fewer
						// than 1 shows a message.
						if (pSta.getGridObj(nChangID == 7008 ? 6 : 0).upID < 1)
						{
							CtrlManager.MessageBox("\u5bf9\u4e0d\u8d77\uff0c\u5269\u4f59\u5c5e\u6027\u70b9\u6570\u4e0d\u8db3\uff01");
						}		
						else {
							// Window 8 rows shift up by one and window 7 rows down by one, and
							// only 1 to 5 open the edit box for control id+20+row: window 7 row 3
							// uses 7022.
							if (nChangID == 8008)
								nPoint++;
							else nPoint--;
							if(nPoint<1 || nPoint>5) return; 
							CtrlManager.EditBox(pScreen.getCtrl(pScreen.id + 20 + nPoint).getString(), "", pScreen.id + 1, -1, true, pScreen, null);
							
						}
				}
			}
			break;
			case 9:
			{
				// Offset 9 with var 0 / 10 equal to 1: rows 9 and up of 7009 with upID above 0
				// send 1127 sub 9, others with nonzero upID send 1032 sub 1.
				if (flag / 10 == 1)
				{				

					Grid  pSta = (Grid)pScreen.getCtrl(nChangID);
					if (nChangID == 7009 && pSta.getGridCurLine() >= 9)
					{
						if (pCtrl.upID > 0)
						PacketProcess.getInstance().createPacket(1127, 
                		new MyByte((byte)9), new MyInteger(pCtrl.upID));
					}
					else 
						if (pCtrl.upID!=0)
							 PacketProcess.getInstance().createPacket(1032, 
				    		 new MyByte((byte) 1), new MyInteger(pCtrl.upID));
				}
				else 
				{
					// Otherwise an empty slot opens the bag and a filled one opens a three-entry
					// menu.
					if (pCtrl.upID == 0)
					{
						m_BusinessOne._createBag(2, pScreen, 0, new String[] {Const.button_str[2], Const.other_str[169]}, -1);
					}
					else
					{
						Engine.createMenu(new String[] {Const.button_str[2], Const.other_str[169], Const.button_str[19]}, pScreen);
					}
				}
			}
			break;
			default:
			{
				// 8012 with upID above 0 sends 1032 sub 8; 8026 sends 2403 sub 7 with var 1.
				if (nChangID == 8012)
				{
					if (pCtrl.upID > 0) 
						PacketProcess.getInstance().createPacket(1032, 
	    		 		 new MyByte((byte) 8), new MyInteger(pCtrl.upID));
				}
				else if (nChangID == 8026)
				PacketProcess.getInstance().createPacket(2403, new MyShort((short)7), pScreen.getVarAt(1));
			}
			break;
			
		}
	}


	public void playerMenuCommand(CustomScreen pScreen)
	{
		String  sel = m_Engine.getMenuSelStr(10);
		ScreenBase pCtrl = CustomScreen.getScreenBase(pScreen ,pScreen.getfocusedID(), 1000);
		// Viewing sends 1032 sub 1; button_str[19] sends 1009 sub 6 on window 7 or sub 98 with var
		// 1 on window 8, with the slot's leftID as byte.
		if (sel.equals(Const.button_str[2]))
		{
			PacketProcess.getInstance().createPacket(1032, 
   		 	new MyByte((byte) 1), new MyInteger(pCtrl.upID));
		   MyGameCanvas.setConnectNowTime(true, false);
		
		}
		else if (sel.equals(Const.button_str[19]))
		{
			if (pScreen.id / 1000 == 7)
			{
				PacketProcess.getInstance().createPacket(1009, 
	    		 new MyShort((short) 6), new MyInteger(pCtrl.upID), 
	    		 new MyByte((byte) pCtrl.leftID));
			}
			else
			{
                 PacketProcess.getInstance().createPacket(1009, 
	    		 new MyShort((short) 98), new MyInteger(pCtrl.upID), 
	    		 pScreen.getVarAt(1), new MyByte((byte) pCtrl.leftID));
			}
		}
		else if (sel.equals(Const.other_str[169]))
		{
			m_BusinessOne._createBag(2, pScreen, 0, new String[] {Const.button_str[2], Const.other_str[169]}, -1);
		}
	}
	
	
	public void playerBagCommand(CustomScreen pScreen)
	{		
		// Window 8 sends 1009 sub 97 with var 1 and slot 8009's leftID; other windows send sub 5
		// with slot 7009's leftID.
		ItemEx   item = m_BusinessOne.get_bag_item(true);
		if (pScreen.id / 1000 == 8)
		{
			PacketProcess.getInstance().createPacket(1009, 
	    		new MyShort((short) 97), new MyInteger(item.ID), 
	    		pScreen.getVarAt(1), new MyByte((byte) CustomScreen.getScreenBase(pScreen ,8009, 1000).leftID));
		}
		else 
			PacketProcess.getInstance().createPacket(1009, 
	    		 new MyShort((short) 5), new MyInteger(item.ID), 
	    		 new MyByte((byte) CustomScreen.getScreenBase(pScreen ,7009, 1000).leftID));
	}


	public void playerStatusFlush(CustomScreen pScreen)
	{
		// On grid 7012 a tip shows the selected button's text and saved string at its cell;
		// elsewhere, or with no button, the tip is hidden.
		if (pScreen.getfocusedID() == 7012)
		{
			Button pBtn = (Button)CustomScreen.getScreenBase(pScreen ,7012, 1001);
			if (pBtn != null)
			{
				String[] data = {Const.other_str[6] + pBtn.getString(), Const.other_str[467] + pBtn.m_SaveStr};
				Grid pGrid = (Grid)pScreen.getCtrl(7012);
				m_BusinessTwo.getTipInFo(7012,
					pGrid.getGridPosX(pGrid.getSel(), true), pGrid.getGridPosY(pGrid.getSel(),true),
					data);
				m_BusinessTwo.setTipVisble(7012);
			}
			else m_BusinessTwo.setTipVisble(0);
		}
		else m_BusinessTwo.setTipVisble(0);
	}


	public void businessOnInit(int nID, CustomScreen pScreen)
	{
		// Fills window nID's var slots before BusinessOne and BusinessTwo do theirs; handlers cast
		// these slots to the types set here.
		switch(nID)
		{
			case 1:
				// Edit box vars: 0 flag, 1 deadline, 3 period, 4 last step time, 6 last refresh, 7
				// reply kind, 8 countdown text.
				pScreen.setVarAt(0, new MyBoolean(false));
				pScreen.setVarAt(1, new MyLong(0L));
				pScreen.setVarAt(2, null);
				pScreen.setVarAt(3, new MyInteger(0));
				pScreen.setVarAt(4, new MyLong(0L));
                pScreen.setVarAt(5, null);
                pScreen.setVarAt(6, new MyLong(0L));
                pScreen.setVarAt(7, new MyInteger(0));
                pScreen.setVarAt(8, new MyString(""));
				break;
			case 6:
				// Window 6 gets fresh dialog vectors, which addText and create need.
				data = new Vector(5);
				dataIntdeID = new Vector(); 
				break;
			case 15:
				pScreen.setVarAt(0, new MyInteger(0));
				break;
		case 7:
		case 8:
			pScreen.setVarAt(0, new MyInteger(0));
			pScreen.setVarAt(1, new MyInteger(0));
			pScreen.setVarAt(2, new MyString(""));
			// Var 3 stores the starting x of control id+5 for playerStatusInit.
			pScreen.setVarAt(3, new MyInteger(pScreen.getCtrl(pScreen.id + 5).px));
			break;
			case 20:
				pScreen.setVarAt(0, new MyByte((byte)0));
				pScreen.setVarAt(1, new MyInteger(0));
				break;
			case 48:
				pScreen.setVarAt(0, null);
				pScreen.setVarAt(1, new MyInteger(0));
				pScreen.setVarAt(2, null);
				pScreen.setVarAt(3, null);
				pScreen.setVarAt(4, new MyByte((byte)0));
				break;
			case 56:
			{
			   pScreen.setVarAt(0, new MyShort((short)2803));
			   Grid pGrid=(Grid)pScreen.getCtrl(56003);
			   // Grid 56003's page size is stored as a byte in var 1.
			   pScreen.setVarAt(1, new MyByte((byte)pGrid.getSelMaxLine()));
			   pScreen.setVarAt(2, new MyByte((byte)1));
		     }
			        break;
			case 57:
				pScreen.setVarAt(0, new MyShort((short)2803));
				pScreen.setVarAt(1, new MyByte((byte)0));
				pScreen.setVarAt(2, new MyByte((byte)0));
				break;
			case 88:
				pScreen.setVarAt(0, new MyInteger(0));
				Grid pGrid = (Grid) pScreen.getCtrl(88013);
				pScreen.setVarAt(1, new MyInteger(pGrid.getSelMaxLine()));
				break;
			case 89:
			    calendarTaskNpcVector=new Vector();		
				break;
			case 114:
				pScreen.setVarAt(0, new MyByte((byte)0));
				break;
		}
		m_BusinessOne.businessOneOnInit(nID, pScreen);
		m_BusinessTwo.businessTwoOnInit(nID, pScreen);
	}


	public void destroy(int nID)
	{
		try{
			switch(nID)
			{
			case 6:
				data = null;
				dataIntdeID = null;
				break;
			case 20:
				// Window 20 sends the cancel request 1056 sub 4 when var 1 is nonzero.
				MyDataType pVar = CtrlManager.QueryCustomScreen(20).getVarAt(1);
				if (pVar.getData() != 0) PacketProcess.getInstance().createPacket(1056, 
                		new MyShort((short) 4),pVar);
				break;
			case 45:
			{
				m_mapFindRoadStringListVec = null;
	        }
				break;
			case 48:
			
			     MapEx.m_drawObjSign = false;
			     // Closing the map window turns markers off and recentres on the user.
			     MapEx.getInstance().centerToMapObject(EntityManager.s_pUser);
				break;
			case 57:
				CtrlManager.getInstance();
				CustomScreen profetionWnd = CtrlManager.QueryCustomScreen(12);		
				if (profetionWnd != null && profetionWnd.getVarAt(0).getData() == 4) {
					profetionWnd.notifyFlushPage(0);
				}
				// Clears the temporary menu data used by the crafting menus.
				BusinessTwo.m_screenTempVec = null;
				BusinessTwo.m_screenTempData = null;
				BusinessTwo.m_screenTempData2 = null;
				break;
			case 84:
				 MapWorld.getInstance().clear();
				break;
			case 89:
				calendarTaskNpcVector=null;		
				break;
			case 109:
				// Window 109 releases the logo sprite.
				EntityManager.LogoSprite=ISpriteEx.clearISpriteEx(EntityManager.LogoSprite);
				break;
	        }
		}catch (Exception e) {
		}
		m_BusinessOne.destroyBusinessOne(nID);
	}

	
	
	/**
	 * Squared distance, enough for ordering without a square root: (3, 4) gives 25.
	 */
	private int getDistance(int x, int y){
		return x * x + y * y;
	}

	public int getFoumulaMsgAction(int uID){
		// Page type for the formula window: 4 for 2803 and 2815, 20 for 2856, 21 for 2905, 5
		// otherwise.
		switch(uID){
		case 2803:
			return 4;
		case 2815:
			return 4;
        case 2856:
			return 20;
		case 2905:
			return 21;
		default:
			return 5;
		}
	}
}
