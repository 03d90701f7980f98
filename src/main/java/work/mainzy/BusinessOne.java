/*
 * Holds the screen logic for many game windows, reached through one lazily created instance that
 * links to the Business and BusinessTwo singletons. Chat flows in through inceptChatMag and out
 * through sendChatMag. Both encode item, pet and emote links, store lines in per-channel histories
 * capped at 50 (private ones at 10), and push them to open chat windows 21 and 22. Other windows
 * open bag picker window 93 after recording themselves in Const.CREATE_BAG_WNDID; that value
 * drives filtering, tab labels and where the chosen entry is sent. The reflushWnd_* builders draw
 * the lists, and get_bag_obj reads a choice back through the list saved by bagObjDataChg. The
 * remaining methods map focused control ids and menu labels to request packets for settings, boss
 * rewards, repair, item shop, skills, rankings, arena and shortcut keys.
 */
package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Utils;
import java.util.Vector;
import work.api.AdvancedString;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.Pet;
import work.highwnd.InputForm;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.StringList;
import work.wnds.BattleScreen;
import base.utils.RMS;
import work.api.ImagePointer;
import work.ui.Button;
import work.ui.ScreenBase;
import work.ui.TextEx;
import base.utils.MyLong;
import work.gameobj.MapObject;
import work.gameobj.User;
import work.gameobj.OtherPlayer;
import work.ui.Edit;
import work.ui.Digit;

public class BusinessOne {
    /**
     * Single shared instance. getBusiness creates it on first use and links it to the other two
     * business singletons, so code reaches this class through getBusiness rather than by
     * constructing it.
     */
    private static BusinessOne bs;
    /**
     * Engine instance captured when this object is built. It is used to read menu selections
     * (getMenuSelStr, getMenuSelIndex), to apply for friends and to drop items.
     */
    private Engine m_Engine = Engine.getInstance();
    public Business m_Business;
    public BusinessTwo m_BusinessTwo;

    /**
     * Labels of the menu shown when a bag entry is clicked, supplied by the opener through
     * _createBag or openBagScreenWnd. When null, _bagScreenLeftCtrl skips the menu and notifies
     * the opener at once; destroyBusinessOne(93) clears it.
     */
    String[] m_bagScreenMenu;
    public MyDataType[] m_SmsData;
    /**
     * Filtered list behind bag grid 93005, stored by bagObjDataChg when the shown window is group
     * 93. Grid line n (plus the page offset) is element n; get_bag_obj relies on that to turn a
     * selection back into an object, so grid and list must be rebuilt together.
     */
    public Vector m_bagScreenItemVec;
    /**
     * List behind item window 145's grid. It is set by bagObjDataChg(145) and by reflushWnd_other
     * when a tab uses a local shop list, and reset in businessOneOnInit. itCtrlMenuComm looks
     * selected items up in it by id.
     */
    public Vector m_itCtrl_vec;
    /**
     * List behind pet window group 146, recorded by bagObjDataChg(146) and reset or released
     * together with that window.
     */
    public Vector m_petCtrl_vec;
    /**
     * Unbinding mode set in itCtrlMenuComm just before the item bag opens. Values 1 and 2 choose
     * which items _filterItem hides when the bag's opener is window 145; any other value hides
     * nothing there.
     */
    public byte m_unBinding;
  /**
   * Time in milliseconds of the last accepted world-channel message. sendChatMag refuses another
   * world message until talkTimeDis has passed since this value.
   */
  public  long m_worldTime;   // 发表世界信息的最后时间

    /**
     * *********************************************************************
     * 聊天窗口相关函数
     * **********************************************************************
     */
    public Vector m_AroundMsg = new Vector(5); // 周围玩家
    /**
     * Per-channel histories for nearby, sect, team, world, alliance and system. insertMsg keeps
     * the oldest line at index 0 and drops it once 50 are stored. addMsg puts every message into
     * m_WorldMsg as well as into its own channel list, so the world view shows all traffic.
     */
    public Vector m_SynMsg = new Vector(5); // 同盟
    public Vector m_TeamMsg = new Vector(5); // 队伍
    public Vector m_WorldMsg = new Vector(5); // 世界
    public Vector m_LeagueMsg = new Vector(5); // 联盟
    public Vector m_SystemMsg = new Vector(); // 系统
    /**
     * Names whose incoming messages inceptChatMag drops, matched with equals. setScreenMsg fills
     * it and onInitChat empties it.
     */
    public Vector m_ScreenPlayer = new Vector(5); // 屏蔽玩家
	/**
	 * Private-chat index stored as flat pairs: element 2k is a partner name and element 2k+1 a
	 * decimal string counting unread lines from that partner, capped at 10. Pair k owns slot k of
	 * m_PrivateLogMsg. addMonogamyWnd keeps at most ten pairs, and loadMonogamMsg resets a counter
	 * to "0" when that conversation is opened.
	 */
	public Vector m_PrivateLog = new Vector(5);	// 底部私聊内容
    /**
     * Message lists parallel to the pairs in m_PrivateLog: slot k belongs to pair k and holds at
     * most 10 lines. addMonogamyWnd allocates all ten slots together when it finds slot 0 null;
     * onInitChat replaces the array with empty slots again.
     */
    public Vector[] m_PrivateLogMsg = new Vector[10];

    /**
     * Active channel index: 0 world, 1 private, 2 team, 3 and 5 the two group channels (m_SynMsg,
     * m_LeagueMsg), 4 nearby, 6 system, as set by switchChatWnd and chatPrivate; -1 until a
     * channel is chosen. It picks the history for copyStr, the send type and color in sendChatMag,
     * and which incoming lines addMsg shows live.
     */
    public int m_ChatType = -1; // 当前聊天频道

    /**
     * Bit mask of accepted incoming channels; the starting 127 has bits 0x1 to 0x40 set.
     * setChatOff tests bit 2 << k for channel setting k (0x2 for kind 2021 up to 0x40 for 2031).
     * chatOff and loadTalkSet set or clear those bits from the saved on/off string.
     */
    private int m_Mhannel = 127; // 可显示的频道
    /**
     * Partner of the open private window. loadMonogamMsg sets it, and addMsg pushes a private line
     * into window 22 only when the line's partner equals this name.
     */
    private String m_MonogName = ""; // 私聊名字
    /**
     * Last text sent from an edit box or copied out of the history by ChatMenu.
     */
    public String m_MonogMsg = ""; // 私聊消息记录

    /**
     * Minimum gap in milliseconds between two world-channel messages sent from this client.
     */
    public static int talkTimeDis = 35000; // 发言间隔（毫秒）

    /**
     * On the first call creates the instance and links m_Business and m_BusinessTwo; every later
     * call returns that same object.
     */
    public static BusinessOne getBusiness() {
        if (bs == null) {
            bs = new BusinessOne();
            bs.m_Business = Business.getBusiness();
            bs.m_BusinessTwo = BusinessTwo.getBusiness();
        }
        return bs;
    }

    /**
     * 打开聊天窗口，partner 为要选中的频道名
     */
    public CustomScreen openChatScreen(String partner) {
        // Opens chat window 21 and fills channel list 21007 with the labels the player may use.
        // World, private list, nearby and system are always listed; team appears only while in a
        // team; sect and the literal alliance label appear only when the sect rank is non-zero.
        // The label equal to partner is selected (index 0 otherwise) and its history is loaded.
        CustomScreen chat = CtrlManager.openCtrl(21);
        StringList sl = (StringList) chat.getCtrl(21007);
        String[] tmp;
        if (Business.isInATeam() > 0
                && EntityManager.s_pUser.get_SYN_rank() != 0) {
            tmp = new String[]{
                    Const.text_str[13],
                    Const.button_str[12],
                    Const.button_str[22],
                    Const.text_str[92],
                    "同盟",
                    Const.button_str[116],
                    Const.text_str[169],
            };
        } else if (EntityManager.s_pUser.get_SYN_rank() != 0) {
            tmp = new String[]{Const.text_str[13], Const.button_str[12],
                    Const.text_str[92], "同盟",
                    Const.button_str[116],
                    Const.text_str[169],};
        } else if (Business.isInATeam() > 0) {
            tmp = new String[]{Const.text_str[13], Const.button_str[12],
                    Const.button_str[22],
                    Const.button_str[116],
                    Const.text_str[169],};
        } else {
            tmp = new String[]{
                    Const.text_str[13],
                    Const.button_str[12],
                    Const.button_str[116],
                    Const.text_str[169],
            };
        }
        sl.addStringArray(tmp);
        // Example: with no team and rank 0 the list is world, private, nearby, system, so a
        // partner equal to Const.button_str[116] gives num 2; an unknown or null partner keeps 0.
        int num = 0;
        if (partner != null) {
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i].equals(partner)) {
                    num = i;
                    break;
                }
            }
        }
        // setSel runs only when num is below the entry count the list reports; otherwise the list
        // keeps its current selection.
        if (num < sl.getAmount()) {
            sl.setSel(num);
        }
        // The list's current string is the selected label, which switchChatWnd maps to a channel
        // and its history. touchType 0 means the emote grid is not involved.
        switchChatWnd(0, sl.getString(), 0, chat);
        return chat;
    }

    public void updateSetChatWnd(CustomScreen screen, int value) {
        // When focus is on private-list grid 21013 or history 21001, the channel selection steps
        // by one; with focus on the list itself only the reload runs. Key value KEY_VALUE[2] steps
        // backward and any other value forward, modulo maxAmount. Example: forward from entry 3 in
        // a four-entry list gives (3 + 1) % 4 = 0.
        int sel = -1;
        StringList sl = (StringList) screen.getCtrl(21007);
        if (screen.getfocusedID() == 21007
                || screen.getfocusedID() == 21013
                || screen.getfocusedID() == 21001) {
            if (screen.getfocusedID() != 21007) {
                if (value == Const.KEY_VALUE[2]) {
                    sel = (sl.getSel() - 1) % sl.maxAmount;
                } else {
                    sel = (sl.getSel() + 1) % sl.maxAmount;
                }
                sl.setSel(Math.abs(sel));
            }
            // Reloads the chosen channel even when the selection did not change, so history and
            // list stay in step.
            switchChatWnd(0, sl.getString(), 0, screen);
        }
    }

    /**
     * 聊天窗口左键处理
     */
    public void chatLeftCtrl(CustomScreen screen) {
        // Dispatches on the focused control of window 21: send button 21005, edit 21006, history
        // 21001, menu button 21008, emote grid 21002, private-list grid 21013 and channel list
        // 21007.
        int focus = screen.getfocusedID();
        if (21005 == focus) {
            sendChatMag();
        } else if (21006 == focus) {
            // Typing happens in InputForm, which receives the prompt, the value 80, the target
            // edit id 21006 and this window.
            InputForm.displayable(Const.other_str[375], 80, 0,
                    21006, screen);
        } else if (21001 == focus) {
            // A history whose height is below 5 counts as empty, so focus jumps to the edit
            // instead of opening a menu.
            if (screen.getCtrl(21001).height < 5) {
                screen.setFocusedId(21006);
                return;
            }
            // The id under the history cursor is the speaker name on text lines or a numeric
            // object id on link icons. Icons are resolved first and end the click.
            String name = AdvancedString.getCurIndexItemId();
            if (chatWnd_lookItemOrPet(AdvancedString.getStrOnImg())) {
                return;
            }
            // The last menu entry toggles between block (button_str[24]) and unblock
            // (button_str[25]) depending on whether the name is already in m_ScreenPlayer.
            // ChatMenu routes either label to setScreenMsg.
            String block_msg = (getMsgScreen(name)) ? Const.button_str[25]
                    : Const.button_str[24];
            String[] chatlsrMenu = new String[]{Const.button_str[21],
                    Const.button_str[12], Const.button_str[2],
                    Const.button_str[22], Const.button_str[23], block_msg};
            Engine.createMenu(chatlsrMenu, screen);
        } else if (21008 == focus) {
            chatSetMenu(screen);
        } else if (focus == 21002) {
            // A click on the emote grid appends "p" plus the selected cell index to edit 21006 and
            // closes the grid.
            setImgMsg(21002, 21006,
                    21001, null, screen);
            return;
        } else if (focus == 21013) {
            // Opens a private conversation with the name in the selected cell. Passing
            // button_str[12] makes window 22 record, in var 0, that it came from the list, so
            // closing it reopens this list.
            chatPrivate(((Grid) screen.getCtrl(21013))
                    .getGridObj(((Grid) screen.getCtrl(21013))
                            .getSel()).getString(), Const.button_str[12]);
        } else if (focus == 21007) {
            updateSetChatWnd(screen, 0);
        }

    }

    /**
     * 查看物品或宠物
     */
    private boolean chatWnd_lookItemOrPet(int strImg) {
        // Icon kind 1 sends packet 1032 with byte 1 and kind 2 sends packet 1127 with byte 9, each
        // carrying the id under the cursor parsed as a decimal int. Returns whether a request went
        // out. A non-numeric id makes Integer.parseInt throw NumberFormatException.
        if (strImg == 1) {
            // 物品信息查看
            PacketProcess
                    .getInstance()
                    .createPacket(
                            1032,
                            new MyByte((byte) 1),
                            new MyInteger(Integer
                                    .parseInt(AdvancedString.getCurIndexItemId())));

            return true;
        } else if (strImg == 2) {
            // 宠物信息查看

            PacketProcess
                    .getInstance()
                    .createPacket(
                            1127,
                            new MyByte((byte) 9),
                            new MyInteger(Integer
                                    .parseInt(AdvancedString.getCurIndexItemId())));

            return true;
        }
        return false;
    }

    public void readPassWord(byte kind) {
        // Checks the password typed into control 1003 of window 1 against Business.passWord. With
        // window 1 closed, oldPassword stays null, equals fails and the error box shows. On a
        // match, kind 1 sends packet 1081 for the role picked in window 4; any other kind sends
        // packet 1010 with the user id and short 149.
        CustomScreen screen = CtrlManager
                .QueryCustomScreen(1);
        CustomScreen temp = CtrlManager
                .QueryCustomScreen(4);
        String oldPassword = null;
        if (screen != null) {

            oldPassword = screen.getCtrl(1003)
                    .getString();
        }
        if (Business.passWord.equals(oldPassword)) {
            if (kind == 1) {
                // Role rows in window 4 start at control 4007, so focus 4009 picks entry 2 of
                // m_LoginRole; element 0 of each entry holds the role id. Window 4 must be open
                // for kind 1.
                int index = temp.getfocusedID() - 4007;
                PacketProcess
                        .getInstance()
                        .createPacket(
                                1081,
                                new MyInteger(
                                        ((MyDataType[]) m_LoginRole
                                                .elementAt(index))[0]
                                                .getData()),
                                new MyByte((byte) 1), new MyInteger(Const.ClientVec));
            } else {
                PacketProcess.getInstance().createPacket(
                        1010,
                        new MyInteger(EntityManager.s_pUser.getID()),
                        new MyInteger(0), new MyShort((short) 0),
                        new MyShort((short) 0), new MyShort((short) 0),
                        new MyInteger(0),
                        new MyShort((short) 149));
            }

            return;
        } else {
            CtrlManager.MessageBox(Const.other_str[640]);
        }

    }

    /**
     * 聊天窗口的表情菜单
     */
    public void chatSetMenu(CustomScreen screen) {
        // The three entries are emotes, Const.button_str[121] and Const.button_str[49]. ChatMenu
        // opens the emote grid, an item bag of kinds 15 or a bag of kinds 18432 for them.
        Engine.createMenu(new String[]{
                "表情", Const.button_str[121], Const.button_str[49]}, screen);
    }

    /**
     * 菜单命令触发
     */
    public void ChatMenuCommand(CustomScreen screen, int kind, int screenFocus) {
        // Kinds 1930000000 and 1940000000 are the item and pet events that bagScreenNotitfy sends
        // back from the bag picker (see get_bag_obj_event). Any other kind means a plain chat menu
        // label was chosen.
        if (1930000000 != kind && 1940000000 != kind) {
            ChatMenu(screen, m_Engine.getMenuSelStr(10),
                    screenFocus);
            return;
        }
        // Reads the picked entry and closes bag window 93 in the same call.
        Object data = get_bag_obj(true); // 当前栏选择
        int num = -1;
        String m_bagScreen = null;

        int bagKind = 1;
        if (1930000000 == kind) {
            bagKind = 1;
            Vector m_bagVec = EntityManager.get_bag_obj_vec(bagKind, -1);
            // A link is written as a letter plus the entry's position counted from the end of the
            // unfiltered bag list. Example: five items with the pick at index 1 gives num 5 - 1 =
            // 4 and the code "a4"; _chatEncode later reads "[a4" back as elementAt(5 - 4).
            num = ((ItemEx) data).ID;
            for (int i = 0; i < m_bagVec.size(); i++) {
                if (((ItemEx) m_bagVec.elementAt(i)).ID == num) {
                    num = m_bagVec.size() - i;
                    m_bagScreen = "a" + num;
                    break;
                }
            }
        } else if (1940000000 == kind) {
            bagKind = 2048;
            // Pets are searched in bag kind 2048 with letter "j". When the pet is not found there,
            // kind 16384 is searched with letter "m".
            Vector m_bagVec = EntityManager.get_bag_obj_vec(bagKind, -1);
            num = ((Pet) data).getID();
            for (int i = 0; i < m_bagVec.size(); i++) {
                if (((Pet) m_bagVec.elementAt(i)).getID() == num) {
                    num = m_bagVec.size() - i;
                    m_bagScreen = "j" + num;
                    break;
                }
            }
            if (m_bagScreen == null) // 表示宠物没有在背包中
            {
                bagKind = 16384;
                m_bagVec = EntityManager.get_bag_obj_vec(bagKind, -1);
                for (int i = 0; i < m_bagVec.size(); i++) {
                    if (((Pet) m_bagVec.elementAt(i)).getID() == num) {
                        num = m_bagVec.size() - i;
                        m_bagScreen = "m" + num;
                        break;
                    }
                }
            }

        }
        {
            // The code is appended to whichever edit had focus: 21006 in the chat window or 22001
            // in the private window. The matching emote grid and history ids are passed so
            // setImgMsg can close the grid and resize the window.
            if (screenFocus == 21006) {
                setImgMsg(21002, 21006,
                        21001, m_bagScreen, screen);
            } else if (screenFocus == 22001) {
                setImgMsg(22011,
                        22001, 22003,
                        m_bagScreen, screen);
            }
        }
        return;

    }

    /**
     * 聊天窗口菜单命令
     */
    private void ChatMenu(CustomScreen screen, String select_menu_str,
                          int screen_focus) {
        // Handles a chat menu label. name is the id under the history cursor, normally the speaker
        // name.
        String name = AdvancedString.getCurIndexItemId();
        // Const.button_str[21] copies a line. For text it puts the message body into the edit; for
        // an icon it requests the item or pet details instead.
        if (select_menu_str.equals(Const.button_str[21])) {

            if (AdvancedString.getStrOnImg() == 0) {
                String temp = copyStr(AdvancedString.getCurStrIndex());
                // The body starts three characters after the first full-width colon, dropping the
                // colon and the two characters after it; for example "甲：*4hi" gives "hi". A line
                // without that colon has indexOf -1, so the cut starts at index 2.
                temp = temp
                        .substring(temp.indexOf("：") + 3, temp.length());
                // screen_focus -1 means there is no edit to fill, so the copied text is discarded.
                if (screen_focus != -1) {
                    m_MonogMsg = temp;
                    screen.setEditString(screen_focus, temp);
                    screen.setFocusedId(screen_focus); // 设置焦点
                }
            } else {
                chatWnd_lookItemOrPet(AdvancedString.getStrOnImg());
            }
        } else {
            CustomScreen chatPrivateScreen = CtrlManager
                    .QueryCustomScreen(22);

            // The emote grid lives in the private window (22011) when window 22 is open, otherwise
            // in the chat window (21002).
            int face_SetSlt_id = 21002;
            if (chatPrivateScreen != null) {
                face_SetSlt_id = 22011;
            }

            if (select_menu_str.equals("表情")) {

                // touchType 8 with an empty label matches no channel in switchChatWnd and falls
                // through to loading the 25 emotes into the grid.
                switchChatWnd(8, "", face_SetSlt_id, screen);
            } else if (select_menu_str.equals(Const.button_str[121])) {

                _createBag(15, screen, 0, new String[]{Const.text_str[9],
                        Const.button_str[2],}, -1);
            } else if (select_menu_str.equals(Const.button_str[49])) {

                _createBag(18432, screen, 0, new String[]{Const.text_str[9],
                        Const.button_str[2],}, -1);
            }

            // The remaining labels act on another player, so they are skipped for the user's own
            // name and for an empty id.
            if (name.equals(EntityManager.s_pUser.getName()) || name.equals("")) {
                return;
            }
            if (select_menu_str.equals(Const.button_str[12])) {
                chatPrivate(name, "");
            } else if (select_menu_str.equals(Const.button_str[2])) {
                // 查看角色
                MyGameCanvas.setConnectNowTime(true, false);
                if (chatWnd_lookItemOrPet(AdvancedString.getStrOnImg())) {
                    return;
                }
                PacketProcess.getInstance().createPacket(1303,
                        new MyByte((byte) 1), new MyInteger(0), new MyString(name));
            } else if (select_menu_str.equals(Const.button_str[22])) {
                PacketProcess.getInstance().createPacket(1023,
                        new MyShort((short) 53), new MyInteger(0), new MyString(name));
            } else if (select_menu_str.equals(Const.button_str[23])) {
                // 申请添加好友
                m_Engine.applyFriend(0, name);
            } else if (select_menu_str.equals(Const.button_str[24])) {
                // 屏蔽角色
                setScreenMsg(name, true);
            } else if (select_menu_str.equals(Const.button_str[25])) {
                // 解除屏蔽角色
                setScreenMsg(name, false);
            }
        }
    }

    /**
     * 私聊
     */
    public void chatPrivate(String name, String ctrl) {
        // Swaps the chat window for private window 22. When ctrl is Const.button_str[12], var 0 of
        // the new window becomes 1; monogamyRightCtrl reads it to reopen the chat list on close.
        CtrlManager.closeCtrl(21);
        CustomScreen screen = CtrlManager.openCtrl(22);
        if (ctrl.equals(Const.button_str[12])) {
            screen.setVarAt(0, new MyByte((byte) 1));
        }
        // The window is reset and the channel set to private before loadMonogamMsg resolves the
        // partner and fills history 22003.
        correctChatWnd(screen, true);
        m_ChatType = 1; // 聊天模式为私聊
        AdvancedString.setclear();
        loadMonogamMsg(name, screen);

    }

    /**
     * 聊天窗口右键处理
     */
    public void chatRightCtrl(CustomScreen screen) {
        // Back key. The first press closes an open emote grid and returns focus to the menu
        // button. A later press closes window 21 and, if battle window 24 is open, sets its state
        // to 0.
        if (screen.getCtrl(21002).isVisible()) {
            screen.disactiveCtrl(21002);
            screen.setFocusedId(21008);
            correctChatWnd(screen, true);
        } else {
            CtrlManager.closeCtrl(21); // 关闭聊天窗口
            BattleScreen b_screen = (BattleScreen) CtrlManager
                    .QueryCustomScreen(24);
            if (b_screen != null) {
                b_screen.m_state = 0;
            }
        }

    }

    /**
     * Role list from login, one MyDataType[] per role with the role id at index 0; readPassWord
     * indexes it by the focused row of window 4.
     */
    public Vector m_LoginRole; // 存放人物登陆的角色信息

    public void inceptChatMag(String name, int level, String data, int kind,
                              String spk) {
        {
            // Drops the message when its channel is switched off in m_Mhannel, when the sender is
            // blocked, or before the user object exists.
            if (!setChatOff(kind)) {
                return;
            }
            if (getMsgScreen(name) || EntityManager.s_pUser == null) {
                return; // 屏蔽信息
            }

            // The channel color for the raw server kind is prefixed (2003 gives "*6") unless the
            // text already opens with '*' followed by a character AdvancedString.unmeralString
            // accepts. data needs at least two characters, as substring(0, 2) below also assumes.
            if (!data.substring(0, 1).equals("*")
                    || !AdvancedString.unmeralString(data.substring(1, 2))) {
                data = getTalkColor(kind) + data;
            }

            // Maps server kinds to channel indices: 2021 to 0, 2001 and 2026 to 1, 2003 to 2, 2004
            // to 3, 2000 to 4, 2031 to 5, 2022 and 2005 to 6; other kinds keep their value.
            // getChatMsgType is the reverse used when sending.
            switch (kind) {
                case 2021:
                    kind = 0;
                    break;
                case 2022:
                    kind = 6;
                    break;
                case 2003:
                    kind = 2;
                    break;
                case 2004:
                    kind = 3;
                    break;
                case 2031:
                    kind = 5;
                    break;
                case 2000:
                    kind = 4;
                    break;
                case 2005:
                    kind = 6;
                    break;
                case 2001:
                    kind = 1;
                    break;
                case 2026:
                    kind = 1;
                    break;
            }
            // The first two characters, the color tag, go to _chatEncode so that text after each
            // embedded link resumes in the message color.
            String contract_str = data.substring(0, 2);
            data = _chatEncode(contract_str, data);
            // Two lines are built. The first carries the level argument in the header's id slot
            // and goes to the chat history; addMsg gets IsSelf true, so a private line raises the
            // unread counter. The second has no id and goes to the overlay on the game screen.
            StringBuffer data1 = Utils.AppendStr(null, getChatStr(kind, level, name, spk, false, true));
            Utils.AppendStr(data1, data);
            addMsg(kind, data1.toString(), name, true);
            StringBuffer gameData = Utils.AppendStr(null, getChatStr(kind, level, name, spk, false, false));
            Utils.AppendStr(gameData, data);
            // 显示到游戏屏幕
            GameScreen.getInstance().addShowMsg(gameData.toString(), false);
            return;
        }
    }

    /**
     * Marks link codes the user typed: each of the six letters followed by a character
     * unmeralString accepts gets '[' in front, producing the "[a3" style markers _chatEncode
     * expects. Each letter is handled in a separate pass over the previous result.
     */
    public String Add_ZhongKuoHao(String data) {

        // 依次处理 a、d、g、j、m、p
        data = Add_For_Char(data, "a");
        data = Add_For_Char(data, "d");
        data = Add_For_Char(data, "g");
        data = Add_For_Char(data, "j");
        data = Add_For_Char(data, "m");
        data = Add_For_Char(data, "p");
        return data;
    }

    /**
     * Rebuilds data in r while scanning for zifu. A hit already preceded by '[' or at the last
     * position is copied unchanged; a hit followed by an accepted character gets '[' inserted.
     * Example with "a": "xa3y" becomes "x[a3y" and "[a3" stays as it is. Null input is returned
     * unchanged.
     */
    public String Add_For_Char(String data, String zifu) {
        StringBuffer r = Utils.AppendStr(null, "");
        if (data == null || zifu == null) {
            return data;
        }
        while (true) {
            int point = data.indexOf(zifu);
            if (point == -1) {
                r.append(data.substring(0, data.length()));
                break;
            } else if (point != 0 && data.charAt(point - 1) == '[') {
                point++;
                r.append(data.substring(0, point));
                data = data.substring(point, data.length());
            } else if (point >= data.length() - 1) {
                point++;
                r.append(data.substring(0, point));
                data = data.substring(point, data.length());
            } else if (AdvancedString.unmeralString(data.substring(point + 1,
                    point + 2))) {
                r.append(data.substring(0, point));
                r.append('[');
                r.append(data.substring(point, point + 2));
                data = data.substring(point + 2, data.length());

            } else {
                point++;
                r.append(data.substring(0, point));
                data = data.substring(point, data.length());
            }
        }
        return r.toString();
    }

    /**
     * Appends an item link for the entry contractStr places from the end of bag kind bagKind: "#("
     * photo "," id "a)", then the type's color tag, the name and the resume color str. Example:
     * contractStr 1 takes the last element. Out-of-range positions append nothing, and the method
     * returns true either way.
     */
    private boolean getItemInfo(StringBuffer temp, int bagKind,
                                int contractStr, String str) {
        Vector bag_Vec = EntityManager.get_bag_obj_vec(bagKind, -1);
        if (contractStr > 0 && bag_Vec.size() > 0
                && contractStr <= bag_Vec.size()) {
            ItemEx obj = (ItemEx) bag_Vec
                    .elementAt(bag_Vec.size() - contractStr);
            Utils.AppendStr(temp, "#(");

            Utils.AppendStr(temp, obj.m_Photo);
            Utils.AppendStr(temp, ",");
            Utils.AppendStr(temp, obj.ID);
            Utils.AppendStr(temp, "a)");
            Utils.AppendStr(temp, Utils.colorStr(obj.itemTypeID));
            Utils.AppendStr(temp, obj.name);
            Utils.AppendStr(temp, str);
        }
        return true;
    }


    /**
     * Pet or mount link: "#(" image parameter 12 "," id "j)", then color "*0", the name and the
     * resume color. Positions outside 1..size append nothing and return false.
     */
    private boolean getEudemonInfo(StringBuffer temp, Vector mon_vec,
                                   int contractStr, String str) {
        if (contractStr > 0 && mon_vec.size() > 0
                && contractStr <= mon_vec.size()) {
            Pet obj = (Pet) mon_vec.elementAt(mon_vec.size() - contractStr);
            Utils.AppendStr(temp, "#(");

            Utils.AppendStr(temp, obj.getIntParamAt(12));

            Utils.AppendStr(temp, ",");

            Utils.AppendStr(temp, obj.getID());

            Utils.AppendStr(temp, "j)");

            Utils.AppendStr(temp, "*0");

            Utils.AppendStr(temp, obj.getName());
            Utils.AppendStr(temp, str);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Emote link "#(N,0p)" for emote index N. N is not range-checked, so any number the user typed
     * is passed on.
     */
    private boolean getFaccialExp(StringBuffer temp, int contractStr) {
        Utils.AppendStr(temp, "#(");
        Utils.AppendStr(temp, contractStr);
        Utils.AppendStr(temp, ",0p)");
        return true;
    }

    /**
     * Replaces link markers with display tokens, one marker type per pass: [a, [d, [g for item
     * bags 1, 2 and 8; [j and [m for pets from m_eudemonVec and mounts from m_HorseVec; [p for
     * emotes. Text before each marker is copied to temp, the marker and its digits are consumed,
     * and the rest is scanned again until no marker remains.
     */
    public String _chatEncode(String contract_str, String data) {
        int chatType = 0;
        String[] tempStrs = new String[]{"[a", "[d", "[g", "[j", "[m", "[p"};

        for (chatType = 0; chatType < 6; chatType++) {
            StringBuffer temp = Utils.AppendStr(null, "");
            while (true) {

                int index = data.indexOf(tempStrs[chatType]);
                if (index < 0) {
                    Utils.AppendStr(temp, data);
                    data = temp.toString();
                    break;
                }
                // Up to two digits are read. If the two characters after the marker pass
                // unmeralStringInt they form the number; otherwise one character is tried;
                // otherwise the marker stays as text. Example: "[a12" gives 12, and "[a2x" gives 2
                // when "2x" fails the two-character test.
                int temp_str = 1;
                if (index + 4 <= data.length()
                        && AdvancedString.unmeralStringInt(data.substring(
                        index + 2, index + 4))) {
                    temp_str = 2;
                } else if (index + 3 <= data.length()
                        && AdvancedString.unmeralStringInt(data.substring(
                        index + 2, index + 3))) {
                    temp_str = 1;
                } else {
                    // Copying the marker itself through (index + 2) keeps the next indexOf from
                    // finding the same marker again.
                    index += 2;
                    Utils.AppendStr(temp, data.substring(0, index));
                    data = data.substring(index, data.length());
                    continue;
                }

                int contractStr = Integer.parseInt(data.substring(index + 2,
                        index + 2 + temp_str));
                Utils.AppendStr(temp, data.substring(0, index));
                int bagKind = 1;

                if (chatType < 3) {
                    if (chatType == 1) {
                        bagKind = 2;
                    } else if (chatType == 2) {
                        bagKind = 8;
                    }
                    // Once the rebuilt text reaches 100 characters (120 for emotes), later markers
                    // and their digits are still removed but no token is added, which bounds the
                    // link text in one message.
                    if (temp.length() < 100) {
                        getItemInfo(temp, bagKind, contractStr, contract_str);
                    }
                } else if (chatType < 5) {
                    Vector monster = EntityManager.m_eudemonVec;
                    if (chatType != 3) {
                        monster = EntityManager.m_HorseVec;
                    }
                    if (temp.length() < 100) {
                        getEudemonInfo(temp, monster, contractStr,
                                contract_str);
                    }
                } else {
                    if (temp.length() < 120) {
                        getFaccialExp(temp, contractStr);
                    }
                }
                // Skips the two marker characters and the digits in every case, whether or not a
                // token was written.
                data = data.substring(index + 2 + temp_str, data.length());
            }

        }
        return data;
    }

    /**
     * 是否已屏蔽该玩家的消息
     */
    public boolean getMsgScreen(String name) {
        // Linear search of the block list by exact name.
        for (int i = 0; i < m_ScreenPlayer.size(); i++) {
            if (((String) m_ScreenPlayer.elementAt(i)).equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 设置或解除对玩家消息的屏蔽
     */
    public void setScreenMsg(String name, boolean kind) {
        // Adds the name when kind is true, otherwise removes its first occurrence, then reports
        // the result with the name and a fixed text.
        String str = "";
        if (kind) // 被屏蔽
        {
            m_ScreenPlayer.addElement(name);
            str = "：已被屏蔽！";
        } else // 解除屏蔽
        {
            for (int i = 0; i < m_ScreenPlayer.size(); i++) {
                if (((String) m_ScreenPlayer.elementAt(i)).equals(name)) {
                    m_ScreenPlayer.removeElementAt(i);
                    break;
                }
            }
            str = "：屏蔽已解除！";
        }

        CtrlManager.MessageBox(name + str);
    }

    /**
     * Returns the history line that index places before the newest line of the current channel, so
     * index 0 is the last element. The private channel uses the partner's list from
     * addMonogamyWnd, which also adds m_MonogName as a partner when absent. 1205 and 6 both read
     * the system list.
     */
    public String copyStr(int index) {
        Vector m_Msg_Vec = null;
        switch (m_ChatType) {
            case 4:
                m_Msg_Vec = m_AroundMsg;
                break;
            case 1:
                m_Msg_Vec = addMonogamyWnd(m_MonogName, false, null);
                break;
            case 1205:
            case 6:
                m_Msg_Vec = m_SystemMsg;
                break;
            case 2:
                m_Msg_Vec = m_TeamMsg;
                break;
            case 3:
                m_Msg_Vec = m_SynMsg;
                break;
            case 5:
                m_Msg_Vec = m_LeagueMsg;
                break;
            case 0:
                m_Msg_Vec = m_WorldMsg;
                break;

        }
        int w = m_Msg_Vec.size();
        // An index larger than the list size gives an empty string.
        if (index <= w) {
            return (String) m_Msg_Vec.elementAt(w - index - 1);
        } else {
            return "";
        }
    }
  public void sendChatMag() {
   
    // Private window 22 takes priority: its edit 22001 is read and cleared. Otherwise chat window
    // 21 supplies the text from 21006 and the selected channel label.
    CustomScreen wndMonogamy = CtrlManager.QueryCustomScreen(21);
    CustomScreen wndChat = CtrlManager.QueryCustomScreen(22);

    String buff = "";
    String targetName = "";

    if (wndChat != null) {
      buff = wndChat.getCtrl(22001).getString();
        wndChat.setEditString(22001, "");
    }
    
    else 
    if (wndMonogamy != null) {
      buff = wndMonogamy.getCtrl(21006)
          .getString();
      wndMonogamy.setEditString(21006, "");
      targetName = wndMonogamy.getCtrl(21007).
          getString();
    }

    // Refused when the system channel is active, when window 21 shows the private-list tab (which
    // has no target), or when the text is empty.
    if (m_ChatType == 6 ||
        targetName.equals(Const.button_str[12]) ||
        buff.equals("")) {
      CtrlManager.MessageBox("对不起，无法发送此消息！");
      return;
    }

    m_MonogMsg = buff;

    // World channel rate limit. A second world message within talkTimeDis of m_worldTime is
    // refused and the timestamp is kept; only an accepted message moves it forward.
    if (m_ChatType == 0) {
      if (System.currentTimeMillis() - m_worldTime < talkTimeDis) {
        CtrlManager.MessageBox(Const.other_str[263] +
                              "30" +
                              Const.other_str[264]);
        return;
      }
      m_worldTime = System.currentTimeMillis();
    }

    //检测是否含有非法字符并替换
    int count = Engine.m_vecDirtyWords.size();
    // Each word in the engine's dirty-word list goes through Engine.replace in turn, so later
    // words see text already changed by earlier ones.
    String dirty_word = null;
    for (int i = 0; i < count; i++) {
      dirty_word = (String) Engine.m_vecDirtyWords.elementAt(i);
      buff = Engine.getInstance().replace(buff, dirty_word);
    }

    // The color tag goes first, so the channel color and the "/" check below sit at fixed
    // positions 0 to 2.
    buff = getTalkColor(m_ChatType) +  buff;

    // History header with the user id. Because isSelf is true, the name slot holds m_MonogName
    // when the private window is open and an empty name otherwise.
    String msg = BusinessOne.this.getChatStr(
        m_ChatType,
        EntityManager.s_pUser.getID(),
        EntityManager.s_pUser.getName(),
        wndChat != null ? m_MonogName : "", true, true);
    // Add_ZhongKuoHao turns typed codes such as "a4" into "[a4", and _chatEncode then replaces
    // them with display tokens. The same encoded text is used for history, overlay and packet.
    String buff_color = this._chatEncode(getTalkColor(m_ChatType),
                                         this.Add_ZhongKuoHao(buff));
    StringBuffer chatBuffer = new StringBuffer();
    Utils.AppendStr(chatBuffer,msg);
    Utils.AppendStr(chatBuffer,buff_color);
    
    // IsSelf is false here, so a private line the user sends is stored without raising that
    // partner's unread counter.
    this.addMsg(m_ChatType,chatBuffer.toString(),m_MonogName, false);

    msg = BusinessOne.this.getChatStr(
        m_ChatType,
        EntityManager.s_pUser.getID(),
        EntityManager.s_pUser.getName(),
        m_MonogName,
        true, false);
    StringBuffer GameChatBuffer = new StringBuffer();
    Utils.AppendStr(GameChatBuffer,msg);
    Utils.AppendStr(GameChatBuffer,buff_color);
    
    
    GameScreen.getInstance().addShowMsg(GameChatBuffer.toString(), false);

    // buff has at least three characters here (two-character color tag plus non-empty text), so
    // substring(2, 3) stays in range. Text starting with '/' is sent without its color tag.
    buff = (buff.substring(2, 3).equals("/") ?
            buff_color.substring(2, buff_color.length()) :
            buff_color);

    // getChatMsgType turns the channel index into the server message kind; the partner name is
    // sent together with the user's own name.
    CmdProcessor.sendTalkPacket(
        getChatMsgType(m_ChatType),
        buff,
        m_MonogName,
        EntityManager.s_pUser.getName());
  }

  /**
   * 返回聊天消息格式的字符串
   */
  public String getChatStr( int type, int uid, String name,
                           String otherName, boolean isSelf, boolean isShowID)  {
    // Builds "*3*(" + channel label + ")". With isShowID it adds "uid|name+", where name is
    // otherName for the user's own lines and name otherwise, then the speaker part. Example: type
    // 2, uid 7, name "A", not self, showing ids gives "*3*(" + chat_str[2] + ")7|A+A" +
    // other_str[82].
    StringBuffer backStr = new StringBuffer();
    StringBuffer farmstr = new StringBuffer("*3*(");
    // type % 6 keeps the index inside the first six channel labels.
    Utils.AppendStr(farmstr,Const.chat_str[type % 6]);
    Utils.AppendStr(farmstr,")");
    backStr.append(farmstr.toString());
    farmstr.delete(0, farmstr.length());
    if (isShowID) {
    	
    	farmstr = Utils.AppendStr(farmstr, uid);
    	farmstr = Utils.AppendStr(farmstr, "|");
    	if (isSelf) {
    		farmstr = Utils.AppendStr(farmstr,otherName);
    	}else {
    		farmstr = Utils.AppendStr(farmstr,name);
    	}
    	farmstr = Utils.AppendStr(farmstr, "+");
    	backStr.append(farmstr.toString());
    }
    farmstr.delete(0, farmstr.length());
     // Own lines use other_str[81] in place of a name, plus other_str[83] and the partner name for
     // private chat.
     if (isSelf) {
    	 farmstr = Utils.AppendStr(farmstr, Const.other_str[81]);
        if (type == 1) {
        	farmstr = Utils.AppendStr(farmstr,Const.other_str[83]);
        	farmstr = Utils.AppendStr(farmstr,otherName);
        }
        farmstr = Utils.AppendStr(farmstr, Const.other_str[82]);
        backStr.append(farmstr.toString());
      }else {
        // 处理系统消息
        if (type == 6 ||
        		name.equals(Const.text_str[169])) {
        	// System lines, detected by channel 6 or by a sender name equal to the system label,
        	// end here with chat_str[6] and carry no speaker name.
        	farmstr = Utils.AppendStr(farmstr,Const.chat_str[6]);
          backStr.append(farmstr.toString());
          return backStr.toString();
        }
        farmstr = Utils.AppendStr(farmstr,name);
        if (type == 1 ) {
        	farmstr = Utils.AppendStr(farmstr,Const.other_str[83]);
        	farmstr = Utils.AppendStr(farmstr,Const.other_str[84]);
        }
        farmstr = Utils.AppendStr(farmstr,Const.other_str[82]);
        backStr.append(farmstr.toString());
      }
    return backStr.toString();
  }
  
  public void switchChatWnd(int touchType,String item,int touchx,
                             CustomScreen wndWorldChat)
  {
    // In the chat window (group 21), every switch first hides the private-list grid and makes
    // 21001 the control below the channel list; the private-list case below changes that target to
    // 21013.
    if( wndWorldChat.id / 1000 == 21 )
    {
      wndWorldChat.disactiveCtrl(21013);
      wndWorldChat.setFocusedId(21007);
      wndWorldChat.getCtrl(21007).downID
          = 21001;
    }

    // The label picks the channel: m_ChatType is updated and the matching history is loaded into
    // 21001. Labels are compared in order, and touchType is only looked at when the label matches
    // none of them.
    if (Const.text_str[13].equals(item)) { //世界
      m_ChatType = 0;
      this.chatLoad(21001, m_WorldMsg, wndWorldChat);
    }
    else if (Const.button_str[22].equals(item)) { //队伍
      m_ChatType = 2;
      this.chatLoad(21001, m_TeamMsg, wndWorldChat);
    }
    else if (Const.text_str[92].equals(item)) { //门派
      m_ChatType = 3;
      this.chatLoad(21001, m_SynMsg, wndWorldChat);
    }
    else if (Const.button_str[116].equals(item)) { //附近
      m_ChatType = 4;
      this.chatLoad(21001, m_AroundMsg, wndWorldChat);
    }
    else if ("同盟".equals(item)) { //同盟
      m_ChatType = 5;
      this.chatLoad(21001, m_LeagueMsg, wndWorldChat);
    }
    else if (Const.text_str[169].equals(item)) { //系统
      m_ChatType = 6;
      this.chatLoad(21001, m_SystemMsg, wndWorldChat);
    }
    else if (Const.button_str[12].equals(item)) { //私聊列表
      ((StringList)wndWorldChat.getCtrl(21007)).setSel(1);
      // Entry 1 was just selected; every list openChatScreen builds holds the private label at
      // index 1. The partner grid replaces the history, and the window height is set to the grid's
      // bottom edge less 30.
      wndWorldChat.getCtrl(21007).downID = 21013;
      this.chatListTemporary(21013, wndWorldChat);

      ScreenBase temp = wndWorldChat.getCtrl(21013);
      wndWorldChat.wnd_height = temp.py + temp.height - 30;
    }
    else if (8 == touchType)
    {
        this.chatLoadFace(touchx, wndWorldChat);
    }
  }
  public void chatListTemporary(int id,CustomScreen form) {
    ( (TextEx) form.getCtrl(21001)).clean();
    // Lists private partners in grid id, three cells per row: name in cell 0, "count/10" in cell
    // 2, cell 1 left empty. Example: pair ("B", "3") shows "B" and "3/10". The history text is
    // cleared first; with no partners the grid is not activated.
    int counts = m_PrivateLog.size() / 2;
    if( counts < 1 )
      return;
    Grid chatgrid = (Grid)
        form.getCtrl(id);
    form.activeCtrl(id, true);
    chatgrid.tensileGridAmount(3 * counts);
    String privName, other;
    int index = 0;
    for (int i = 0; i < counts; i++) {
      index=i * 3;
      privName = (String) m_PrivateLog.elementAt(i * 2);
      other = (String) m_PrivateLog.elementAt(i * 2 + 1);

      StringBuffer buf = new StringBuffer(other);
      Utils.AppendStr(buf,"/");
      buf = Utils.AppendStr(buf,10L);
      
      other = buf.toString();
      chatgrid.addGridStrObj(privName,
                                               16777215 ,index);
      
      chatgrid.addGridStrObj(other, 16777215, index+2);
    }
  }
  public void chatListSwitc(int id, CustomScreen form) {
    // Shows the channel on/off table: 6 rows of 3 cells (18 in all), with the channel name in
    // brackets in cell 1 and its state in cell 2. The state comes from digit i of the saved RMS
    // string: 1 shows other_str[75] in color 2; 0 or an unreadable digit shows other_str[74] in
    // color 3. With nothing saved, every row shows other_str[74].
    int _ID = id;
    Grid chatgrid = (Grid)
        form.getCtrl(_ID);

    form.activeCtrl(_ID, true);
    chatgrid.tensileGridAmount(18);
    Button button;

    String buf = RMS.loadRms(
        Const.strRMS_Chat, 1);
    
    int index = 0;
    int counts = 0;
    int color;
    StringBuffer buff;
    for (int i = 0; i < 6; i++) 
    {
      buff = new StringBuffer();
      buff = Utils.AppendStr(buff, "【");
      buff = Utils.AppendStr(buff, Const.text_str[27 + i]);
      buff = Utils.AppendStr(buff, "】");
      button = new Button(buff.toString(), 75,18,0);
      button.mode = 0;
      button.txtColor = Const.colorValArray[9];
      index = i * 3;
      chatgrid.setGridObj(button, index + 1);
      
      if (buf != null) {
        counts = 0;
        try {
          counts = Integer.parseInt(buf.substring(i, i + 1));
        }
        catch (Exception ex) {
        }
        color = counts == 1 ? 2 : 3;
        button = new Button( Const.other_str[74 + counts]
                             , Const.colorValArray[color], 0);
        chatgrid.setGridObj(button,index + 2);
        
      }
      else {
        button = new Button( Const.other_str[74]
                             , Const.colorValArray[3], 0);
        chatgrid.setGridObj(button,
                                                 index + 2);
      }
    }
      
  }
  public boolean setChatOff(int type) {
    // Tells whether a message of server kind type may be shown. 2022 always passes, the seven
    // other listed kinds pass by their bit in m_Mhannel, and any other kind is rejected. Example:
    // the default 127 has bit 0x40 set, so 2031 passes until chatOff clears it.
    switch (type) {
      case 2022:
        return true;
      case 2000:
        if ( (m_Mhannel & 0x20) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2021:
        if ( (m_Mhannel & 0x2) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2001:
        if ( (m_Mhannel & 0x4) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2026:
        if ( (m_Mhannel & 0x4) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2003:
        if ( (m_Mhannel & 0x8) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2004:
        if ( (m_Mhannel & 0x10) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2031:
        if ( (m_Mhannel & 0x40) > 0) {
          return true;
        }
        else {
          return false;
        }
      default:
        return false;
    }
  }
  public void chatOff(CustomScreen form, int id) {
    // Flips one channel setting from the table built by chatListSwitc. The row is the grid
    // selection / 3 and its bit is 2 << row, matching setChatOff; row 2 gives 8, the bit for kind
    // 2003.
    int _ID = id;
    int index = ( (Grid)form.getCtrl(_ID)).
        getSel();
    index = index / 3;

    boolean isOff;
    int counts = 2;
    String buff = RMS.loadRms(
        Const.strRMS_Chat, 1);
    StringBuffer buf;
    buf = new StringBuffer();
    buf.append("");
    int status;
    // With nothing saved yet, only the default string "0000000" is written. No bit changes,
    // nothing is sent, and the table is redrawn from that string.
    if (buff == null) {
       buf = Utils.AppendStr(buf, "0000000");
    }
    else {
      for (int i = 0; i < index; i++) {
        counts *= 2;
      }
      try {
        // Saved digit 0 means accepted. The digit is flipped: a new 0 sets the bit, a new 1 clears
        // it. Example: saved "0000000", row 1 gives status 1, clears bit 4, saves "0100000" and
        // calls sendSetReceiveMessage(1, false) for kind 2001.
        status = 1
            - Integer.parseInt(buff.substring(index, index + 1));
        isOff = (status == 0) ? true : false;
        
        if (isOff) {
          m_Mhannel = m_Mhannel | counts;
        }
        else {
          m_Mhannel = m_Mhannel & ( ~counts);
        }
        buf = Utils.AppendStr(buf,buff.substring(0,
                                      index));
        buf = Utils.AppendStr(buf,status);
        buf = Utils.AppendStr(buf,buff.substring(index + 1, buff.length()));
        
        this.sendSetReceiveMessage(index, isOff);
      }
      catch (Exception e) {
        // A missing or unreadable digit leaves everything untouched and skips both saving and
        // redrawing.
        return;
      }
    }
    // Save failures are ignored; the table is redrawn from storage either way.
    try {
      RMS.saveRms(
          Const.strRMS_Chat, 1, buf.toString());
    }
    catch (Exception e) {
    }

    this.chatListSwitc(id, form);
  }

public void loadTalkSet() {
    // Applies the saved seven-digit string at startup. Digit i controls bit 2 << i of m_Mhannel
    // (counts doubles before use, so 2 up to 128) and is also reported through
    // sendSetReceiveMessage. A missing or unreadable digit counts as 0, which keeps the channel
    // accepted. With nothing saved, the mask keeps its current value and nothing is sent.
    try {

      String buf = RMS.loadRms( Const.
          strRMS_Chat, 1);
      if (buf == null) {
        return;
      }
      int counts = 1;
      int status;
      boolean isOff;
      for (int i = 0; i < 7; i++) {
        counts *= 2;
        try {
          status = Integer.parseInt(buf.substring(i, i + 1));
        }
        catch (Exception ex) {
          status = 0;
        }
        isOff =  (status == 0) ? true : false;
        if (isOff) {
          this.m_Mhannel = this.m_Mhannel | counts;
        }
        else {
          this.m_Mhannel = this.m_Mhannel & ( ~ (counts));
        }

        sendSetReceiveMessage(i, isOff);
      }
    }
    catch (Exception ex) {

    }
  }

/**
 * Tells the server whether channel setting type (0 to 6) is received. ids maps it to kinds 2021,
 * 2001, 2003, 2004, 2000, 2031 and 2022, the same order as chatOff's bits. A type outside 0..6
 * throws ArrayIndexOutOfBoundsException.
 */
public static void sendSetReceiveMessage(int type, boolean setOn) {
  // 频道序号对应的消息类型
  short[] ids = {2021, 2001, 2003, 2004, 2000, 2031, 2022};

  MyDataType param[] = new MyDataType[] {
      (MyDataType) new MyShort(ids[type]),
      (MyDataType) new MyByte( (byte) (setOn ? 1 : 0))};

  PacketProcess.getInstance().createPacket(1528,
                                           new MyByte( (byte) 1),
                                                   param);
}

  /**
   * Fills the emote grid with 25 buttons, frame i of one emote image in cell i, and gives it
   * focus. setImgMsg later appends "p" plus the chosen cell; cell 7 gives "p7", which
   * Add_ZhongKuoHao and _chatEncode turn into "#(7,0p)".
   */
  public void chatLoadFace(int grid_index, CustomScreen form) {
    int _ID = grid_index;
    ((Grid) form.getCtrl(_ID)).clear();
    ((Grid) form.getCtrl(_ID)).setSel(0);
    form.activeCtrl(_ID, false);
    form.setFocusedId(_ID);

    Grid emotion_grid = (Grid)
        form.getCtrl(_ID);
    emotion_grid.setMode(64,true);
    ImagePointer image;
    Button button;
    for (int i = 0; i < 25; i++) {
      button = new Button("", 0, 0);
      image = new ImagePointer(4491616, i);
      button.setImage(image);
      emotion_grid.setGridObj(button, i);
    }
  }

  /**
   * Redraws a history. The vector holds the oldest line first, so lines are added from the last
   * element back to the first. AdvancedString.setclear runs before the new text is added.
   */
  public void chatLoadMag(int id, Vector vecMes,
                           CustomScreen form) {
    int icounts = vecMes.size();

    TextEx chattext = (TextEx)
        form.getCtrl(id);
    chattext.clean();
    AdvancedString.setclear();
    for (int i = icounts - 1; i >= 0; i--) {
      chattext.addString( (String) vecMes.elementAt(i), true);
    }
    setChatTextH(id, form);
  }

  /**
   * Stores a finished line and shows it live. Every type lands in the world list; types 1 to 6
   * also go to their own list, type 0 only to world. Live display happens only when the active
   * channel is this type or world. The chat window is skipped while it shows the private list, and
   * the private window gets the line only when MonoPlayer is its partner.
   */
  public void addMsg( int type,String message,String MonoPlayer,boolean IsSelf) {
	 
	  CustomScreen wndChat = CtrlManager.QueryCustomScreen(21);
	  CustomScreen wndMonogamy = CtrlManager.QueryCustomScreen(22);
	  
	  this.insertMsg(m_WorldMsg,message);
	  
    switch (type) 
    {
      case 1: //私聊
        addMonogamyWnd(MonoPlayer, IsSelf,message);
        break;
      case 2: //组队
        this.insertMsg(m_TeamMsg,message);
        break;
      case 3: //门派
        this.insertMsg(m_SynMsg,message);
        break;
      case 4: //附近
    	this.insertMsg(m_AroundMsg,message);
        break;
      case 5: //同盟
    	this.insertMsg(m_LeagueMsg,message);
        break;
      case 6: //系统
    	this.insertMsg(m_SystemMsg,message);
        break;
    }

    if (m_ChatType != type && m_ChatType != 0)
      return;

    if (wndChat != null)
      if (!wndChat.getCtrl(21007).getString().
          equals(Const.button_str[12])) {
        this.inSertMessage(21001, message,wndChat);
      }

    if (wndMonogamy != null)
      if (MonoPlayer.equals(m_MonogName)) {
        this.inSertMessage(22003, message,wndMonogamy);
      }

  }

private Vector insertMsg(Vector vecMSG, String message) {
    // Keeps at most 50 lines: when full, the oldest (index 0) is removed before the new line is
    // appended at the end.
    String strMsg = message;
    if (vecMSG.size() >= 50)
      vecMSG.removeElementAt(0);

    vecMSG.addElement(strMsg);
    return vecMSG;
  }


  /**
   * Sizes a text control to its content height. An empty text gets height 1 and is deactivated; a
   * non-empty one is activated.
   */
  private void setChatTextH(int Eventid, CustomScreen chatForm) {
    int h = ((TextEx) chatForm.getCtrl(Eventid)).
        getTotalHeight();
    if (h == 0) {
      h = 1;
      chatForm.disactiveCtrl(Eventid);
    } else
      chatForm.activeCtrl(Eventid);
    ((TextEx) chatForm.getCtrl(Eventid)).setWH(0,
        h);

  }

  /**
   * Loads a channel history into text control id and sizes it to its content.
   */
  public void chatLoad(int id, Vector vecMsg,
                        CustomScreen form) {
    chatLoadMag(id,vecMsg,form);
    setChatTextH(id, form);
  }

  /**
   * Adds one line to an open text control and refits its height.
   */
  public void inSertMessage(int id ,String message,CustomScreen chatForm) {
    ((TextEx) chatForm.getCtrl(id)).insert(
        message, true);
    this.setChatTextH(id, chatForm);
  }

  /**
   * Resets scrolling for a window. It clears the window's entry in ScreenBase.m_MovePy (only when
   * the group index is above 0 and inside the array), the move offset and the scroll position.
   * With updataH it also sets wnd_height to 1.
   */
  public static void correctChatWnd(CustomScreen form ,boolean updataH) {
    if(form==null)
      return;

    if(ScreenBase.m_MovePy.length>form.id/1000 && form.id/1000>0)
      ScreenBase.m_MovePy[form.id/1000]=0;

    form.wnd_move = 0;
    form.scrollpy=0;

    if (updataH)
      form.wnd_height = 1;
  }
// 清空所有聊天记录
public void onInitChat() {
  // Clears all chat histories, the block list and the private index, and replaces the private
  // message array with ten null slots that addMonogamyWnd allocates again on next use. m_ChatType,
  // m_MonogName and the channel mask stay as they are.
  m_AroundMsg.removeAllElements();
  m_SynMsg.removeAllElements();
  m_TeamMsg.removeAllElements();
  m_WorldMsg.removeAllElements();
  m_LeagueMsg.removeAllElements();
  m_SystemMsg.removeAllElements();
  
  m_ScreenPlayer.removeAllElements();
  m_PrivateLog.removeAllElements();
  m_PrivateLogMsg=new Vector[10];
}
public void monogamyLeftCtrl(CustomScreen form) {
    // Dispatches for private window 22: edit 22001, send 22002, menu button 22008, emote grid
    // 22011, history 22003.
    int id = form.getfocusedID();

    if (id == 22001) {
      InputForm.displayable(
          Const.other_str[375],  80,0,
                                     22001, form);
    }
    else if (id == 22002) {
      // m_ChatType is set to private before sending, since the send path takes the type and color
      // from it.
      m_ChatType = 1;
      this.sendChatMag();
    }
    else if (22008 == id) {
      this.chatSetMenu(form);
    }
    else if (id == 22011) {
      setImgMsg(22011, 22001,
                22003, null, form);
    }
    else if (id == 22003) {
      // A height below 5 means an empty history, so focus moves to the edit instead.
      if ( ( (TextEx) form.getCtrl(22003)).getTotalHeight() < 5) {
        form.setFocusedId(22001);
        return;
      }
      // Text lines get a four-entry menu; an item or pet icon requests its details and ends the
      // click.
      String[] str = null;
      if (AdvancedString.getStrOnImg() == 0) {
        str = new String[] {
            Const.button_str[21], Const.button_str[2],
            Const.button_str[22], Const.button_str[23],

        };

      }
      else {
        if (chatWnd_lookItemOrPet(AdvancedString.getStrOnImg())) {
          return;
        }
      }
      Engine.createMenu(str, form);
    }

  }



public void notifyEventShortcutMonogamy(int keyCode, CustomScreen wndChat) {
  // '#' (key code 35) opens the input form for edit 22001 when the edit is not already focused;
  // other keys are ignored here.
  if (!wndChat.getCtrl(22001).isFocused()) {
    if (35 == keyCode) { //#
      InputForm.displayable(
          Const.other_str[375],  80,0,
                                     22001, wndChat);
      wndChat.setFocusedId(22001);
      return;
    }
  }
}

/**
 * Appends a code to the text of edit did: "p" plus the selected cell of grid idk for an emote, or
 * imgFile (such as "a4") for a bag link. It then closes the grid, resets scrolling, focuses the
 * edit and sizes the window to text sid, with 1 as the minimum. The '[' is added later by
 * Add_ZhongKuoHao in sendChatMag.
 */
private void setImgMsg(int idk, int did, int sid, String imgFile,
                               CustomScreen form) {

  StringBuffer buff = new StringBuffer() ;

  Utils.AppendStr(buff,form.getCtrl(did).getString());
  if (imgFile == null) {
    Utils.AppendStr(buff,"p");
    Utils.AppendStr(buff,
        ( (Grid)
         form.getCtrl(idk)).getSel());
  }
  else
    Utils.AppendStr(buff,imgFile);

  form.setEditString(did, buff.toString());
  form.disactiveCtrl(idk);
  BusinessOne.correctChatWnd(form, true);
  form.setFocusedId(did);
  form.wnd_height = ( (TextEx)
                     form.getCtrl(sid)).getTotalHeight();
  if (form.wnd_height == 0)
    form.wnd_height = 1;
}

/**
 * Finds the conversation to show: the pair whose name equals name or, for an empty name, the first
 * pair with unread lines. That pair's counter becomes "0". Example: log [A, "0", B, "2"] with name
 * "" selects B. With no match, history 22003 is cleared; the title is set from name in both cases.
 */
public void loadMonogamMsg(String name, CustomScreen wndMonogamy) {
  int index = -1;
  int num;
  String per;
  for (int i = 0; i < m_PrivateLog.size() / 2; i++) {
    per = (String) m_PrivateLog.elementAt(i * 2);
    // Counters are stored as decimal strings, so each is parsed here.
    num = Integer.parseInt( (String)
                           m_PrivateLog.elementAt(i * 2 + 1));
    // && binds tighter than ||, so this reads as a name match, or an empty name together with a
    // non-zero counter.
    if (per.equals(name) || name.equals("") && num != 0) {
      m_PrivateLog.setElementAt(Integer.toString(0),
                                               i * 2 + 1);
      m_MonogName = per;
      name = per;
      index = i;
      break;
    }
  }

  if (!name.equals(""))
    m_MonogName = name;

  wndMonogamy.titleCtrl("与" + name + "对话中");

  if (index == -1) {
      ( (TextEx) wndMonogamy.getCtrl(
          22003)).clean();
    return;
  }

  this.chatLoadMag(22003, (
      Vector) m_PrivateLogMsg[index],wndMonogamy);
  setChatTextH(22003, wndMonogamy);
}


/**
 * Back key. It first closes an open emote grid and refits the window to history 22003. Otherwise
 * it closes window 22 and, when var 0 is 1 (opened from the private list), reopens the chat window
 * on that list.
 */
public void monogamyRightCtrl(CustomScreen wndMonogamy) {
    if (wndMonogamy.getCtrl(22011).isVisible()) {
      wndMonogamy.disactiveCtrl(22011);
      this.correctChatWnd(wndMonogamy, true);
      wndMonogamy.wnd_height = ( (TextEx)
          wndMonogamy.getCtrl(22003)).getTotalHeight();
      if (wndMonogamy.wnd_height == 0) {
        wndMonogamy.wnd_height = 1;
      }
    }
    else {
      if (wndMonogamy.getVarAt(0).getData() == 1) {
        CtrlManager.closeCtrl(22);
        openChatScreen(Const.button_str[12]);
      }
      else {
        CtrlManager.closeCtrl(22);
      }
    }
}


  /**
   * Finds or creates partner MonoPlayer in m_PrivateLog and returns its message list, appending
   * msg when not null. IsSelf true raises the unread counter by one, up to 10; inceptChatMag
   * passes true and sendChatMag passes false.
   */
  public Vector addMonogamyWnd(
      String MonoPlayer, boolean IsSelf, String msg) {
    int counts = 10;
    // Slot 0 null means the array is fresh (at start or after onInitChat), so all ten slots are
    // created together.
    if (m_PrivateLogMsg[0] == null) {
      for (int i = 0; i < counts; i++) {
        m_PrivateLogMsg[i] = new Vector(5);
      }
    }

    boolean flag = false;
    String per;
    
    int numTar = 0;
    int num = m_PrivateLog.size();
    int indx = num / 2;
    for (int i = 0; i < num; i = i + 2)
    {
      per = (String) m_PrivateLog.elementAt(i);
      if (per.equals(MonoPlayer)) {
        numTar = Integer.
            parseInt( (String) m_PrivateLog.elementAt(i + 1));
        // The counter is capped at 10, matching the "/10" shown by chatListTemporary.
        numTar = IsSelf == true ? numTar + 1 : numTar;
        numTar = numTar > 10 ? 10 : numTar;
        indx = i / 2;
        flag = true;
        m_PrivateLog.setElementAt(Integer.toString(numTar), i + 1);
        break;
      }
    }

    if (flag == false) {
      m_PrivateLog.addElement(MonoPlayer);
      m_PrivateLog.addElement(Integer.toString(IsSelf == true ?
          1 : 0));
      // An eleventh partner evicts the oldest pair: its two entries are removed, the message slots
      // shift down one, and slot 9 gets a new empty list. Example: ten partners plus new name K
      // leave K at pair 9; indexOf gives 18 and indx is 18 / 2 = 9.
      if (m_PrivateLog.size() / 2 > 10) {
        m_PrivateLog.removeElementAt(0);
        m_PrivateLog.removeElementAt(0);

        for (int i = 0; i < m_PrivateLogMsg.length - 1; i++) {
          m_PrivateLogMsg[i] = m_PrivateLogMsg[i + 1];
        }
        m_PrivateLogMsg[m_PrivateLogMsg.length - 1] = new Vector();
      }
      indx = m_PrivateLog.indexOf(MonoPlayer) / 2;
    }

    if (msg != null) {
      m_PrivateLogMsg[indx].addElement(msg);
      // Each conversation keeps its latest 10 lines; the oldest is removed first.
      if (m_PrivateLogMsg[indx].size() > counts) {
        m_PrivateLogMsg[indx].removeElementAt(0);
      }
    }

    return m_PrivateLogMsg[indx];
  }

	public int getMonogmyMsgCont(){
		// Counts partners whose unread counter is not "0". notify_shortCut_event opens the chat on
		// the private list when the count is positive.
		int count = 0;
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
		// Builds the settings page chosen in list 23008 (1, 2, or anything else as page 0) into
		// grid 23003. Each row has its label in cell row*width and its value in cell row*width +
		// 2. The value button's upID is page * 100 + row, the key systemSetLeftCtrl and
		// sysSetMenuComm switch on; page 1 row 3 gives 103.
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
			// Values show other_str[74] or [75] from local flags; the PK row reads bit 0x1000000
			// of the user's effect sign. Rows 0, 5 and 6 start blank and get text only when
			// clicked.
			szVar = new String[] {
					"",
                    Business.isaskPkOPpen ? Const.other_str[74] : Const.other_str[75],
					(EntityManager.s_pUser.getEffectSign() & 0x1000000) != 0 ? Const.other_str[74] : Const.other_str[75],
					User.refuseOtherAskJoinTeam ? Const.other_str[74] : Const.other_str[75],
					GameScreen.m_DrawMiniMap ? Const.other_str[74] : Const.other_str[75],
					"",
					"",
					GameScreen.m_ShowBattle ? Const.other_str[74] : Const.other_str[75] };

            // Page 0 also sends three requests (1056, 1040, 1303) and marks a pending reply, each
            // time the page is built.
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
		// Rows are placed from last to first; the grid was already resized to hold szCfg.length
		// rows.
		for (int i = szCfg.length - 1; i >= 0; i--) {
			grid = new Button(szCfg[i], Const.colorValArray[9], 0);
			pGrid.setGridObj(grid, i * width);
			// 变量值
			grid = new Button(szVar[i], Const.colorValArray[0], 0);
			grid.upID = leftID * 100 + i;
			pGrid.setGridObj(grid, i * width + 2);
		}
		// The window height follows the grid's bottom edge less 10.
		wnd.wnd_height = pGrid.py + pGrid.height - 10;

		return wnd;
	}

	public void systemSetLeftCtrl(CustomScreen wnd) {
		// Focus on 23005, the channel table from chatListSwitc, toggles a channel through chatOff.
		// Every other control except grid 23003 is ignored.
		int leftID = wnd.getfocusedID();
		if (leftID == 23005) {
			chatOff(wnd, leftID);
			return;
		}else if(leftID != 23003){
			return;
		}

		// The returned cell's upID selects the action; openSystemSetWnd set it to page * 100 + row
		// on each value button.
		ScreenBase sbase = CustomScreen.getScreenBase(wnd, leftID, 1002);
		String strList[] = null;
		switch (sbase.upID) {
		case 0:
		case 5:
		case 6:
			// Rows 0, 5 and 6 send a server request and immediately flip the shown text between
			// other_str[74] and [75], without waiting for a reply.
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
		// The PK row only sends packet 1010 with short 229; its text is not changed here.
		case 2:	// PK开关
			PacketProcess.getInstance().createPacket(1010, new MyInteger(0), new MyInteger(0), new MyShort((short)0),
					new MyShort((short)0), new MyShort((short)0), new MyInteger(0), new MyShort((short)229));
			break;
		case 3:	// 拒绝邀请
			// Refusing team invitations can only be changed outside a team; otherwise a message is
			// shown.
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
			// Shows the channel table and centres it vertically at (canvas height - table height)
			// / 2.
			chatListSwitc(23005, wnd);
			wnd.focusedCtrl.setPospx(0, (MyGameCanvas.ch - wnd.focusedCtrl.height) >> 1);
			break;
		case 102:	// 人物模式
			User.setUserMode(1, (User.user_show_sign & 1) == 0);
			((Button) sbase).setText((User.user_show_sign & 1) != 0 ? Const.button_str[124] : Const.button_str[125]);
			break;
		case 103:	// 最大显示玩家数目
			// Rows that open a choice menu only build strList here; sysSetMenuComm applies the
			// choice, keyed by the same upID.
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
			// The help toggle is also sent as receive setting 6, which sendSetReceiveMessage maps
			// to kind 2022.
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

		if (strList != null)
			Engine.createMenu(strList, wnd);
	}

	// 回调
	public void sysSetMenuComm(CustomScreen wnd) {
		// Applies a menu choice to the settings row under focus; sel is the menu index. For 201
		// the stored count is sel + 1, since the menu offers 1 to 4. 204 to 206 store the index
		// and then show the chosen label.
		ScreenBase sbase = CustomScreen.getScreenBase(wnd, wnd.getfocusedID(), 1002);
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

	/**
	 * Label for display type SeType, where -1 means the current GameScreen.m_ShowType. Values 0 to
	 * 3 map to other_str 425, 426, 427 and 422; any other value gives an empty string.
	 */
	private String getShowTypeStr(int SeType) {
		if (SeType == -1)
			SeType = GameScreen.m_ShowType;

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

	/**
	 * Text for a message count: other_str[483] + n + other_str[109]. -1 uses the current
	 * GameScreen.m_MagAmount.
	 */
	private String getShowMsgAmount(int SeType) {
		if (SeType == -1)
			SeType = GameScreen.m_MagAmount;

		StringBuffer str = null;
		str = Utils.AppendStr(str, Const.other_str[483]);
		Utils.AppendStr(str, SeType);
		Utils.AppendStr(str, Const.other_str[109]);
		return (str.toString());
	}

	/**
	 * 打开BOSS装备获得界面
	 */
	public CustomScreen openBossItemWnd(CustomScreen showWnd, Vector itemInfo) {
		// Window 90 shows up to three reward panels, grids 90024, 90014 and 90004, each with
		// controls from the grid id -1 to +3. Var 0 holds the queue of pending rewards and var 1
		// the opening time. Each call fills hidden panels from the queue front in that order until
		// the queue is empty; an empty queue closes the window and returns null. When a window is
		// passed in, its stored queue replaces itemInfo.
		if (showWnd == null) {
			showWnd = CtrlManager.openCtrl(90);
			showWnd.setVarAt(0, itemInfo);
			showWnd.setVarAt(1, new MyLong(System.currentTimeMillis()));
		}
		itemInfo = (Vector) showWnd._getVarAt(0);
		int vis = itemInfo.size();

		Grid ctrl = null;
		int[] cid = { 90024, 90014, 90004 };
		if (vis > 0) {					// 添加新的物品信息
			for (int i = 0; i < cid.length; i++) {
				ctrl = (Grid) showWnd.getCtrl(cid[i]);
				if (!ctrl.isVisible()) {
					bossItemWndAddData(showWnd, ctrl, itemInfo, cid[i] + 3);
					bossItemWndCtrlVisiable(showWnd, cid[i] - 1, true);
					showWnd.setFocusedId(cid[i]);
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
		// Takes the queue head, a MyDataType[] of server id, item type id, name and image type,
		// and shows it in cells 0 and 1 of ctrl. The panel's button (grid id + 3) gets m_SaveVal
		// 1003. The head is removed last, so the queue shrinks by exactly one per call.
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
		// The last digit of the control id gives its role in a panel. 4 is the grid and requests
		// item details by type id. 5 and 6 are the two buttons, sending packet 1171 with the
		// panel's server id and a final byte of 1 or 0. Any other id closes window 90.
		int ctrlType = ctrlID % 10;
		if (ctrlType == 4) {	// 物品信息按钮
			ScreenBase sb = CustomScreen.getScreenBase(showWnd, ctrlID, 1000);
			PacketProcess.getInstance().createPacket(1032, new MyByte((byte) 16), new MyInteger(sb.downID));
			return true;
		} else if (ctrlType == 5) {
            ScreenBase sb = CustomScreen.getScreenBase(showWnd, ctrlID - 1, 1000);
			PacketProcess.getInstance().createPacket(1171, new MyShort((short) 0), new MyByte((byte) 1),
					new MyByte((byte) sb.upID), new MyByte((byte) 1));
		} else if (ctrlType == 6) {
            ScreenBase sb = CustomScreen.getScreenBase(showWnd, ctrlID - 2, 1000);
			PacketProcess.getInstance().createPacket(1171, new MyShort((short) 0), new MyByte((byte) 1),
					new MyByte((byte) sb.upID), new MyByte((byte) 0));
		} else {
			CtrlManager.closeCtrl(90);
			return false;
		}

		Vector itemInfo = (Vector) showWnd._getVarAt(0);

		// With the queue empty, panels collapse downward. After the bottom panel is used, a shown
		// middle panel is copied into it, and a shown top panel into the middle; the emptied panel
		// is hidden, and with no middle panel the window closes. After the middle is used, the top
		// moves into it if shown, else the middle is hidden and focus goes to the bottom. A used
		// top panel is hidden and focus goes to the middle.
		if (itemInfo.size() == 0) {							// 队列中无数据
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
			// With entries still queued, the used panel is refilled. Rounding the id down to tens
			// and adding 4 gives the panel's grid; 90016 becomes 90014.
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

		// If panel src is shown, copies its two cells and its button's m_SaveVal into the panel
		// ten ids higher (90004 to 90014, 90014 to 90024) and returns true. Returns false when src
		// is hidden.
		Grid srcC = (Grid) showWnd.getCtrl(src);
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
		// Shows or hides the five consecutive controls of a panel, starting at offset (the grid id
		// minus 1).
		for (int i = 0; i < 5; i++) {
			if (visiable)
			    showWnd.activeCtrl(offset + i, false);
			else
			    showWnd.disactiveCtrl(offset + i);
		}
	}

	public CustomScreen _createBag(int mapType, CustomScreen Wnd, int mode, String sbath[], int curtype) {
		// Opens bag picker window 93, re-initialising it when already open. Const.CREATE_BAG_WNDID
		// records the opener's group, or 93 when there is none; filters, tab labels and
		// notifications all read it later, so it is set before loading. Bit 1 of mode opens with
		// an empty, hidden tab list. Otherwise tabs come from the bits of mapType (15 gives kinds
		// 1, 2, 4 and 8) and the first list loads.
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
		// Turns the bag kind bits of mapType (values below 1 count as 1) into tab names, walking
		// single bits from 0x1 to 0x400000. Bit 0x400 without bit 0x1 is listed under kind 1's
		// name and records 0x400 in var 0, which getBagTypeStr_chg uses to relabel that tab. The
		// loop stops early when mapType is exactly the current bit.
		if (mapType < 1)
			mapType = 0x0001;

		Vector vc = new Vector();
		int curType = 0x1;

		for (int i = 0x1; i <= 0x400000; i *= 0x2) {
			if ((mapType & i) != 0) {
				if (i == 0x400 && (mapType & 0x1) == 0) {
					vc.addElement(ItemEx.getBagName(0x1));
					curType = 0x400;
				} else {
					vc.addElement(ItemEx.getBagName(i));
				}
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
		// Opens the picker for a caller-supplied set of lists. data goes to var 5, and the tabs
		// come from itctrl_add_title, which depends on CREATE_BAG_WNDID (122 or 24). showWnd must
		// not be null, since its group becomes the opener.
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
		// Grid of function entries, each an Object[]{ImagePointer, MyDataType id, label}: the icon
		// with the id as upID goes in the row's first cell and the label in the next.
		// CustomScreen.isActiveCtrl gets the non-empty test and decides whether the grid is
		// filled; otherwise null is returned.
		if (CustomScreen.isActiveCtrl(wnd, ctrl_id, ctrl_id, vCurInfo != null && vCurInfo.size() > 0)) {
			Grid _g = (Grid) wnd.getCtrl(ctrl_id);
			int count = vCurInfo.size(); // 这里填入 背包格子数
			int width = _g.getSelMaxCol();
			_g.tensileGridAmount(count * width, false);
			Button button = null;

			for (int j = 0; j < count; j++) {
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
		// Grid of skill entries, each a MyDataType[]{id, image type, name, category}. upID gets
		// the id and downID the category; shortCutWndBagCommand later sends the two as the
		// shortcut pair. An empty or null list gives null.
		if (CustomScreen.isActiveCtrl(wnd, ctrl_id, ctrl_id, vCurInfo != null && vCurInfo.size() > 0)) {
			Grid _g = (Grid) wnd.getCtrl(ctrl_id);
			int count = vCurInfo.size(); // 这里填入 背包格子数
			int width = _g.getSelMaxCol();
			_g.tensileGridAmount(count * width, false);
			Button button = null;

			for (int j = 0; j < count; j++) {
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

	/**
	 * Returns the selected tab label of list selIndex, adjusted per window so that
	 * ItemEx.getBagType or reflushWnd_other can recognise it. For shop window 145 the adjustment
	 * depends on the operation in var 0 and may also refresh money or pet counts and hide grid
	 * 145004. Those refreshes therefore also run on reads through get_bag_obj.
	 */
	public String getBagTypeStr_chg(CustomScreen wnd, int selIndex) {
		String str = CustomScreen.getListCurStr(wnd, selIndex);
		if (wnd.id / 1000 == 93) {//bag
			if (str.equals(Const.other_str[175])) {
				if ((wnd.getVarAt(0).getData() & 0x400) != 0) {
					str = "宝/骑";
				}
			}
		} else if (wnd.id / 1000 == 145) {//shop
			// Var 1 of the shop picks the pet-tab label for operation 3: 0 gives button_str[49],
			// anything else button_str[111].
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

	/**
	 * Reloads a list window. It resolves the tab to a bag type (unless bagType is given), asks
	 * EntityManager for the entries and routes them by type range to a filter and grid builder:
	 * below 256 items, below 1024 players, below 65536 pets, up to 262144 skills, up to 4194304
	 * build entries. A null list means the tab is not a bag type, and reflushWnd_other builds or
	 * requests it.
	 */
	public void _reLoadBagObject(CustomScreen wnd, int ctrlId,
			int selIndex, int mode, int bagType, int findDataType) {
		String typeChangeName = getBagTypeStr_chg(wnd, selIndex);
		Grid grid = null;
		Vector bagObjVec = null;
		if (bagType == -1) {
			bagType = ItemEx.getBagType(typeChangeName);
		}
		bagObjVec = EntityManager.get_bag_obj_vec(bagType, findDataType);
		// bag type ranges: item, player, pet, skill, build
		if (bagObjVec == null) {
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
			// Build entries are not filtered and are recorded as group 93's list, whatever window
			// shows them.
			bagObjDataChg(screenId, bagObjVec);
			grid = reflushWnd_Build(wnd, ctrlId, bagObjVec);
		}
		// No grid means nothing shown: page data 2 becomes type 3 and mode 8192 is cleared. A
		// filled grid gets type 2, mode 8192 and saveGridObj, whose flag is true unless bit 2 of
		// mode is set. Mode 8192 (0x2000) is the bit get_bag_obj checks before adding the page
		// offset.
		if (grid == null) {
			wnd.getPageData(2).setType(3);
			wnd.getCtrl(ctrlId).setMode(8192, false);
		} else {
			wnd.getPageData(2).setType(2);
			grid.setMode(8192, true);
			Grid.saveGridObj(grid, (mode & 2) == 0);
		}
		// Outside the bag window, the focus position moves to the tab list when selIndex is
		// positive and to the grid otherwise.
		if (wnd.id / 1000 != 93) {
			if (selIndex > 0) {//show sel initPos
				wnd.setWndCtrlPos(selIndex);
			} else {
				wnd.setWndCtrlPos(ctrlId);
			}
		}
	}

	/**
	 * Fills tabs that are not bag types. Shop window 145 switches on the operation in var 0: some
	 * tabs show local shop lists, others send a request and leave the grid cleared and hidden
	 * (roundClear) until the reply. Map window 45 builds its road list, and the bag opened from
	 * window 122 shows var 5's function or skill lists. Returns null when nothing was built here.
	 */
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
					// Tab button_str[122]: header grid 145004 gets fixed captions in cells 1, 2
					// and 4 when cell 1 is still empty. List 145005's column widths are derived
					// from it, the first column taking the rest: width - (w2 + w3) - (w4 + w5).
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
					// Other tabs of this operation hide the header and restore the column widths
					// that businessOneOnInit saved in var 3.
					int[] ctrlOpW = (int[]) wnd._getVarAt(3);
					grid.m_gridArryW = ctrlOpW;
					if (curTypeName.equals(Const.text_str[11])) {
						roundClear = true;
						PacketProcess.getInstance().createPacket(
								1023,
								new MyShort((short) 50),
								new MyInteger(EntityManager.s_pUser.getID()));
					} else if (curTypeName.equals(Const.button_str[95])) {
						// Options table built locally as four rows of key and current state: auto
						// join, the autoAskingFlag row, refuse invitations, refuse applications.
						// itCtrlLeftCtrl matches them by rows 0 to 3, and the last row shows
						// other_str[74] when joining is not allowed. Element 0 stays null, so the
						// number column is empty and no "LV:" prefix is added. The method still
						// returns null, so _reLoadBagObject takes its no-grid path.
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
				// Tab button_str[76] of operation 3 clears var 4 and requests the list with packet
				// 1130: byte 63 when var 1 is 1, else 2, plus the focused map object id.
				if (curTypeName.equals(Const.button_str[76])) {
					MyDataType md = wnd.getVarAt(4);
					((MyString) md).setString("");
					roundClear = true;
					int a = 2;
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
			// For requested tabs, list 145005 is cleared and hidden until the server answers, and
			// the pending request is marked.
			if (roundClear) {
				((Grid) wnd.getCtrl(145005)).clear();
				wnd.disactiveCtrl(145005);
				MyGameCanvas.setConnectNowTime(true, false);
			}
			break;
		case 45://map
			return this.m_Business.mapFindRoadInit(wnd);
		case 93://bag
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

	/**
	 * Fills an item grid: icon with id and type in cell 0, a count badge on stackable items (bit
	 * 0x80 of ucMonopoly) holding more than one, colored name in cell 1, and a third cell chosen
	 * by window. Bag window 93 shows script descriptions from var 2. Shop 145 shows by operation:
	 * 2 the sell price (var 1 = 0) or a coin price, 1 the item's bag name, 6 the plain price.
	 */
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
		if (CustomScreen.isActiveCtrl(wnd, ctrlId, ctrlId, objSize >= 1)) {
			Grid grid = (Grid) wnd.getCtrl(ctrlId);
			int colSize = grid.getSelMaxCol();
			grid.tensileGridAmount(objSize * colSize, false);
			for (int i = 0; i < objSize; i++) {
				ItemEx item = (ItemEx) vec.elementAt(i);
				Button obj = new Button("", 0, 0);
				obj.setItemQuality(item);
				obj.upID = item.ID;
				obj.downID = item.itemTypeID;
				int idx = i * colSize;
				grid.setGridObj(obj, idx);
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
					// Sell tab price. Stackable items give (money / 2) * amount; others give money
					// / 2, scaled by amount / amountLimit when amountLimit is below 999; the
					// minimum is 1. Examples: money 7, stackable, amount 3 gives 3 * 3 = 9; money
					// 101, amount 40 of limit 100 gives 50 * 40 / 100 = 20.
					if (curTypeName.equals(Const.other_str[175])) {
						String sold_money = "";
						if ((item.ucMonopoly & 0x80) != 0) {
							baseMoney = (item.money / 2) * item.amount;
						} else {
							baseMoney = item.money / 2;//不叠加道具价值/2
							if (item.amountLimit < 999) {
								baseMoney = (baseMoney * item.amount)
										/ item.amountLimit;
							}
						}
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
					// The price button is sized to column 2's width less 2, with mode 8 set.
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
					// The description is kept in m_SaveStr for the tip shown by itWndFlushTip.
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

	/**
	 * Fills a pet grid: icon (id, type) in cell 0, colored name in cell 1, and a third cell
	 * holding a script description (bag), the level (bag or window 146; column 3 on grid 146005)
	 * or the type name. Color: in the bag, pets with mode 2 use color 1; otherwise fight flag 1
	 * uses color 3, 2 uses color 2, anything else color 0.
	 */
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
					int col = ctrlId == 146005 ? 3 : 2;
					grid.setGridObj(obj, (idx + col));
				}
			}
			return grid;
		}
		return null;
	}

	/**
	 * Fills a player grid: strength sprite and id in cell 0, name in cell 1, script description or
	 * level in cell 2. On grid 145005 under tab button_str[148], the column widths saved in var 3
	 * are restored first.
	 */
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

	/**
	 * Fills a skill grid from MyDataType[] rows: [0] name, [1] id (both upID and downID), [4]
	 * image type, [5] and [6] cost inputs. When the bag was opened from battle window 24 (needType
	 * 1), rightID holds a color index from getSkillColorIndex that colors the name and the cost
	 * shown in cell 2.
	 */
	public Grid reflushWnd_skill(CustomScreen wnd, int ctrlId, Vector skillVec) {
		boolean modSet = CustomScreen.isActiveCtrl(wnd, ctrlId, ctrlId,
				skillVec != null && skillVec.size() > 0);
		int needType = 0;
		Vector lastVec = null;
		if (modSet) {
			if (wnd.id / 1000 == 93) {
				lastVec = this.getBagScriptData(wnd);
			}
			if (ctrlId == 93005 && Const.CREATE_BAG_WNDID == 24) {
				needType = 1;
			}
			Grid grid = (Grid) wnd.getCtrl(ctrlId);
			int size = skillVec.size();
			int colSize = grid.getSelMaxCol();
			grid.tensileGridAmount(size * colSize, false);
			for (int i = 0; i < size; i++) {
				MyDataType[] skill = (MyDataType[]) skillVec.elementAt(i);
				Button obj = new Button("", 0, 0);
				obj.setImage(ItemEx.getItemTypeImageIndex(skill[4].getData()));
				obj.upID = skill[1].getData();
				obj.downID = skill[1].getData();
				if (needType == 1) {
					obj.rightID = BattleScreen.getSkillColorIndex(skill);
				}
				int idx = i * colSize;
				grid.setGridObj(obj, idx);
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

	/**
	 * Fills a build list: [0] is the label in cell 0 with [1] as its downID, and [2] goes in cell
	 * 2. An empty or null list clears the grid and returns null.
	 */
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
				grid.setGridObj(new Button(value[2].toString(),
						Const.colorValArray[0], 0), (idx + 2));
			}
			return grid;
		} else {
			grid.clear();
		}
		return null;
	}

    /**
     * 物品添加到对象表-按打开背包的窗口过滤物品
     *
     * @param customScreen
     * @param flags
     * @param vector
     * @return
     */
    public Vector _filterItem(CustomScreen customScreen, int flags, Vector vector) {
        // Copies the entries the opener accepts into a new vector, inserting each at the front, so
        // the result is in reverse order of the source. The result is recorded per window group
        // through bagObjDataChg. A null window gives null and records nothing.
        CustomScreen bagScreen = null;
        if (customScreen == null) {
            return null;
        }

        int iSize;
        ItemEx		itemEx;
        Vector		vTemp;

        vTemp = new Vector();

        iSize = vector.size();

        // Outside the bag, only the shop sell operation (145 with var 0 = 2) filters, skipping
        // free items and type 21.
        int screenID = customScreen.getID()/1000;
        if (screenID == 93) {
            bagScreen = CtrlManager.QueryCustomScreen(Const.CREATE_BAG_WNDID);
        }

        for (int i = 0; i < iSize; ++i) {
            itemEx = (ItemEx)vector.elementAt(i);

            // 特殊处理
            if (screenID != 93) {
                if (screenID == 145 && customScreen.getVarAt(0).getData() == 2 &&
                        (itemEx.money == 0 || ItemEx.TestType(21, itemEx.itemTypeID))) {
                    continue;
                }
            } else {
                // In the bag, the opener in CREATE_BAG_WNDID decides. 7 and 8 keep items matching
                // that window's slot type, 20 drops items already placed there, 24 keeps items fit
                // for the profession and battle type, and 57, 122 and 145 have their own rules
                // below. Other openers keep everything.
                switch (Const.CREATE_BAG_WNDID) {
                    case 7:
                        if (!ItemEx.testType(CustomScreen.getScreenBase(bagScreen, 7009, 1000).leftID, itemEx.itemTypeID))
                            continue;
                        break;
                    case 8:
                        if (!ItemEx.testType(CustomScreen.getScreenBase(bagScreen, 8009, 1000).leftID, itemEx.itemTypeID))
                            continue;
                        break;
                    case 20:
                        if (bagScreenFilter_business(bagScreen, 32, itemEx.ID))
                            continue;
                        break;
                    case 24: {
                        // Battle bag: the profession must match byte parameter 6 / 10 of the user.
                        // Then digit (userRule / 1000) % 10 must fit the battle type (1 needs 4, 8
                        // needs 7, 3 needs 5, 4 needs 6), unless userRule / 1000 is 2 or 3.
                        // Example: userRule 4123 gives digit 4, usable in battle type 1.
                        if (!ItemEx.testProfession(itemEx.reqPro, (EntityManager.s_pUser.getByteParamAt(6) / 10)))
                            continue;

                        byte battleType = BattleScreen.battleType;
                        int rule = (itemEx.userRule / 1000) % 10;
                        boolean bvalid = battleType == 1 ? rule == 4 :
                                battleType == 8 ? rule == 7 :
                                        battleType == 3 ? rule == 5 :
                                                battleType == 4 && rule == 6;

                        if (!bvalid && itemEx.userRule / 1000 != 2 && itemEx.userRule / 1000 != 3)
                            continue;
                        break;
                    }
                    case 57: {
                        // Window 57 filter, driven by the mode in its var 0 and its focused slot.
                        // For slot 57004, mode 2847 keeps fusable items, 2870/2872 keep only type
                        // 12 and 2852 drops type 12; slot 57010 with 2847 checks the second fusion
                        // set. Mode 2891 also drops unpriced items and items already in slot 57004
                        // or 57006, unless they stack and have at least two.
                        int data = bagScreen.getVarAt(0).getData();
                        boolean bskip;
                        if (bagScreen.getfocusedID() == 57004) {
                            if (data == 2847) {
                                bskip = !m_BusinessTwo.isCanFuse(BusinessTwo.m_screenTempData, itemEx.ID);
                            } else if (data == 2870 || data == 2872) {
                                bskip = !ItemEx.TestType(12, itemEx.itemTypeID);
                            } else {
                                bskip = data == 2852 && ItemEx.TestType(12, itemEx.itemTypeID);
                            }
                        } else {
                            bskip = bagScreen.getfocusedID() == 57010 && bagScreen.getVarAt(0).getData() == 2847 &&
                                    !m_BusinessTwo.isCanFuse(BusinessTwo.m_screenTempData2, itemEx.ID);
                        }

                        if (bskip || data == 2891 && (itemEx.price <= 0 ||
                                (CustomScreen.getScreenBase(bagScreen, 57004, 1000).downID == itemEx.ID ||
                                        CustomScreen.getScreenBase(bagScreen, 57006, 1000).downID == itemEx.ID) &&
                                        (!itemEx.typeOverAdd() || itemEx.amount < 2)))
                            continue;
                        break;
                    }
                    case 122: {
                        // Window 122 tab selection t: type 27 items are kept on tab 0, and type 20
                        // items when userRule / 1000 equals t + 1 or is 3. The pre-increment runs
                        // only once the type 20 test is reached. Example: tab 1 keeps type 20
                        // items with userRule / 1000 of 2 or 3.
                        int tavartrait_temp;
                        tavartrait_temp = ((StringList) bagScreen.getCtrl(122004)).getSel();
                        if ((tavartrait_temp != 0 || !ItemEx.TestType(27, (int) ItemEx.convertInt(itemEx.itemTypeID))) &&
                                (!ItemEx.TestType(20, (int) ItemEx.convertInt(itemEx.itemTypeID)) ||
                                        itemEx.userRule / 1000 != ++tavartrait_temp && itemEx.userRule / 1000 != 3))
                            continue;
                        break;
                    }
                    case 145:
                        // Unbinding mode 1 hides bound items (ucBinding 1) and items of neither
                        // type 100 nor 110. Mode 2 hides unbound items (ucBinding 0) and the same
                        // non-100/110 items.
                        if (m_unBinding == 1
                                ? itemEx.ucBinding == 1 || !ItemEx.TestType(100, itemEx.itemTypeID)
                                && !ItemEx.TestType(110, itemEx.itemTypeID)
                                : m_unBinding == 2 && (itemEx.ucBinding == 0
                                || !ItemEx.TestType(100, itemEx.itemTypeID)
                                && !ItemEx.TestType(110, itemEx.itemTypeID)))
                            continue;
                        break;
                }
            }

            vTemp.insertElementAt(itemEx, 0);
        }
        bagObjDataChg(screenID, vTemp);
        return vTemp;
    }

    /**
     * 宠物添加到对象表-缺省执行该函数,用于处理过滤宠物表
     *
     * @param customScreen
     * @param flags
     * @param vector
     * @return
     */
    public Vector _filterPet(CustomScreen customScreen, int flags, Vector vector) {
        // Pet filter. From opener 20, pets already placed there are dropped. From opener 57 in
        // mode 2892, pets with evolution type 0 are kept when their pact type equals any decimal
        // digit of rightID on slot 57004; 31 accepts pact types 1 and 3. In all other cases the
        // source vector itself, not a copy, is recorded and returned.
        if (customScreen == null) {
            return null;
        }

        int iSize;
        Pet		pPet;
        Vector	vTemp;
        CustomScreen bagScreen;

        vTemp = new Vector();

        iSize = vector.size();
        int screenID = customScreen.getID()/1000;

        if (screenID == 93) {
            bagScreen = CtrlManager.QueryCustomScreen(Const.CREATE_BAG_WNDID);
            if (Const.CREATE_BAG_WNDID == 20) {
                for (int i = 0; i < iSize; i++) {
                    pPet = (Pet)vector.elementAt(i);
                    if (!bagScreenFilter_business(bagScreen, 2, pPet.getID())) {
                        vTemp.addElement(pPet);
                    }
                }
            } else {
                if (Const.CREATE_BAG_WNDID == 57 && bagScreen.getVarAt(0).getData() == 2892) {
                    int nEvoType;
                    ScreenBase sb = CustomScreen.getScreenBase(bagScreen, 57004, 1000);
                    nEvoType = sb.rightID;

                    for (int i = 0; i < iSize; i++) {
                        pPet = (Pet)vector.elementAt(i);
                        for (int j = 1; j <= nEvoType; j *= 10) {
                            if (pPet.getEudemonPactType() == (nEvoType / j) % 10 &&
                                    pPet.getEudemon_EVO_type() == 0)
                                vTemp.addElement(pPet);
                        }
                    }
                } else
                    vTemp = vector;
            }


        } else
            vTemp = vector;

        bagObjDataChg(screenID, vTemp);
        return vTemp;
    }

    /**
     * 玩家添加到对象表-默认执行该函数
     *
     * @param customScreen
     * @param flags
     * @param vector
     * @return
     */
    public Vector _filterPlayer(CustomScreen customScreen, int flags, Vector vector) {
        // Player filter: the team window (145 with var 0 = 4) drops players already in the team;
        // otherwise all players are kept in order.
        if (customScreen == null) {
            return null;
        }

        int iSize;
        OtherPlayer oplayer;
        Vector	vTemp;

        vTemp = new Vector();

        iSize = vector.size();
        int screenID = customScreen.getID()/1000;

        for (int i = 0; i < iSize; i++) {
            oplayer = (OtherPlayer)vector.elementAt(i);

            if (screenID == 145 && customScreen.getVarAt(0).getData() == 4) {
                if (Business.isInTeam(oplayer))
                    continue;
            }

            vTemp.addElement(oplayer);
        }

        bagObjDataChg(screenID, vTemp);
        return vTemp;
    }

    /**
     * Skill filter, active only for the bag opened from battle window 24. With flags 65536 the
     * user needs a weapon for group (id % 100000) / 1000 (12345678 gives 45). Skills with [7] at
     * most 0 or equal to 20, or with non-zero [9], are dropped, the same rule
     * shortCutWndLeftCtrl_1 applies.
     */
    public Vector _filterSkill(CustomScreen customScreen, int flags, Vector vector) {
        if (customScreen == null) {
            return null;
        }

        int iSize;
        MyDataType[] mydata;
        Vector		vTemp;
        vTemp = new Vector();
        iSize = vector.size();
        int screenID = customScreen.getID()/1000;
        int level = EntityManager.s_pUser.getLevel();
        int maxLevel = EntityManager.s_pUser.getMaxLevel();
        for (int i = 0; i < iSize; i++) {
            mydata = (MyDataType[]) vector.elementAt(i);

            if (screenID == 93 && Const.CREATE_BAG_WNDID == 24) {
                if (flags == 65536) {
                    if (!EntityManager.s_pUser.haveWeapon((mydata[1].getData() % 100000) / 1000, level, maxLevel))
                        continue;
                }

                if (mydata[7].getData() <= 0 || mydata[7].getData() == 20 ||
                        mydata[9].getData() != 0)
                    continue;
            }

            vTemp.addElement(mydata);
        }

        bagObjDataChg(screenID, vTemp);
        return vTemp;
    }

    /**
     * Records the list shown by window group nOldID (93 bag, 145 item window, 146 pet window) so
     * later clicks can map a grid line back to an object; other groups record nothing.
     */
    private void bagObjDataChg(int nOldID, Vector vTemp ) {
        switch( nOldID ) {
            case 93:
                m_bagScreenItemVec = vTemp;
                break;
            case 145:
                m_itCtrl_vec = vTemp;
                break;
            case 146:
                m_petCtrl_vec = vTemp; // pet vec
                break;
        }
    }

    public Object get_bag_obj(CustomScreen customScreen, int bt, int itemCtrlID, Vector vector,boolean Close) {
        Object pObj;
        if (customScreen != null) {
            if (ItemEx.getBagType(getBagTypeStr_chg(customScreen, bt)) != -1) {
                if (vector != null) {
                    Grid grid = (Grid) customScreen.getCtrl(itemCtrlID);

                    int line = grid.getGridCurLine();
                    if ((grid.mode & 0x2000) != 0) {
                        line += grid.m_saveData[0];
                    }

                    if (line < vector.size()) {
                        pObj = vector.elementAt(line);
                    } else
                        pObj = null;
                } else
                    pObj = null;
            } else
                pObj = CustomScreen.getScreenBase(customScreen, itemCtrlID, 1000);
        } else
            pObj = null;
        if (Close && customScreen != null) {
            CtrlManager.closeCtrl(customScreen.getID() / 1000);
        }
        return pObj;
    }


    /**
     * 获取背包对象
     * @param Close
     * @return
     */
    public Object get_bag_obj(boolean Close) {
        // Selection in bag window 93 using its recorded list; null when the bag is not open.
        return get_bag_obj(CtrlManager.QueryCustomScreen(93), 93006, 93005, m_bagScreenItemVec, Close);
    }

    /**
     * 获得背包物品
     * @param Close
     * @return
     */
    public  ItemEx get_bag_item(boolean Close) {
        // The caller must know the bag shows items; a pet or cell here makes the cast throw
        // ClassCastException.
        return (ItemEx)get_bag_obj(Close);
    }

    /**
     * 获得背包宠物
     * @param Close
     * @return
     */
    public  Pet get_bag_Pet(boolean Close) {
        // Same lookup, cast to Pet for pet tabs.
        return (Pet)get_bag_obj(Close);
    }

    /**
     * 菜单
     *
     * @param customScreen
     */
    public void _bagScreenLeftCtrl(CustomScreen customScreen) {
        // Reacts only to a click on grid 93005 with a real selection: it shows the opener's menu
        // when one was supplied and otherwise notifies the opener at once.
        if (customScreen == null || m_bagScreenItemVec == null) {
            return;
        }

        if (customScreen.getfocusedID() != 93005)
            return;

        Object	pObject;

        pObject = get_bag_obj(customScreen, 93006, 93005, m_bagScreenItemVec, false);
        if (pObject == null)
            return;

        if (m_bagScreenMenu != null)
            Engine.createMenu(m_bagScreenMenu, customScreen);
        else
            bagScreenNotitfy(customScreen);
    }

    /**
     * Handles the bag menu. Info (button_str[2]) sends a details request by entry kind: items or
     * cells with upID 32 use 1032, pets or upID 2 use 1127, players or upID 64 use 1303; in the
     * standalone bag, downID chooses the same way. Confirm (text_str[9]) runs the standalone bag's
     * script or prompt, or the opener-specific checks for 57, 70/104 and 20 before notifying.
     */
    public  void _bagScreenMenuCommand(CustomScreen customScreen) {
        String str;
        Object pObject;
        ScreenBase sb;
        str = m_Engine.getMenuSelStr(10);

        pObject = get_bag_obj(customScreen, 93006, 93005, m_bagScreenItemVec, false);
        sb = CustomScreen.getScreenBase(customScreen, 93005, 1000);

        if( str.equals(Const.button_str[2]) ) {
            if( pObject instanceof ItemEx ||
                    (pObject instanceof ScreenBase && ((ScreenBase) pObject).upID == 32) ) {
                PacketProcess.getInstance().createPacket(1032, new MyByte((byte)0x01), new MyInteger(sb.upID));
            } else if( pObject instanceof Pet ||
                    (pObject instanceof ScreenBase && ((ScreenBase) pObject).upID == 2) ) {
                PacketProcess.getInstance().createPacket(1127, new MyByte((byte)9), new MyInteger(sb.upID));
            } else if( pObject instanceof OtherPlayer ||
                    (pObject instanceof ScreenBase && ((ScreenBase) pObject).upID == 64) ) {
                PacketProcess.getInstance().createPacket(1303, new MyByte((byte)0x01), new MyInteger(sb.upID));
            } else if( Const.CREATE_BAG_WNDID == 93 &&
                    pObject instanceof ScreenBase ) {
                if( ((ScreenBase) pObject).downID == 32 ) {
                    PacketProcess.getInstance().createPacket(1032, new MyByte((byte)0x01), new MyInteger(sb.upID));
                } else if( ((ScreenBase) pObject).downID == 2 ) {
                    PacketProcess.getInstance().createPacket(1127, new MyByte((byte)9), new MyInteger(sb.upID));
                } else if( ((ScreenBase) pObject).downID == 64 ) {
                    PacketProcess.getInstance().createPacket(1303, new MyByte((byte)0x01), new MyInteger(sb.upID));
                }
            }
        } else if( str.equals(Const.text_str[9]) ) {
            if( Const.CREATE_BAG_WNDID == 93 ) {
                // Var 3 holds an optional confirmation prompt; "@#" in it is replaced by the
                // selected row's name before the edit box opens.
                String string = customScreen.getVarAt(3).toString();
                if( string.equals("") ) {
                    bagScreenScriptPacket(customScreen);
                } else {
                    string = Utils.substituteString(string, "@#",
                            CustomScreen.getScreenBase(customScreen, 93005, 1001).getString());
                    CtrlManager.EditBox(
                            string,
                            "",
                            CtrlManager.idWndtoidCtrl(93) + 3,
                            -1,
                            false,
                            customScreen,
                            null);
                }
            } else if( Const.CREATE_BAG_WNDID == 57 ) {
                bagScreenForUpClothEvent(customScreen, pObject);
            } else if( Const.CREATE_BAG_WNDID == 70 || Const.CREATE_BAG_WNDID == 104 ) {
                shopForSoldGoodsAdd_Menu(customScreen, pObject);
            } else if( Const.CREATE_BAG_WNDID == 20 ) {
                _business_bag_menu(customScreen, pObject);
            } else {
                bagScreenNotitfy(customScreen);
            }
        } else {
            bagScreenNotitfy(customScreen);
        }
    }

    /**
     * 处理背包事件
     * @param customScreen
     */
    public void bagScreenNotitfy(CustomScreen customScreen) {
        // Sends the bag event to the opener recorded in CREATE_BAG_WNDID; when the opener is gone
        // or the bag has no listener, the bag closes instead. The event code comes from
        // get_bag_obj_event, and battle window 24 is called through its BattleScreen type.
        int event;
        CustomScreen aimScreen = CtrlManager.QueryCustomScreen(Const.CREATE_BAG_WNDID);
        if (aimScreen != null && customScreen.listener != null) {
            if ( Const.CREATE_BAG_WNDID == 24 ) {
                event = get_bag_obj_event(customScreen, 93006);
                ((BattleScreen) aimScreen).notifyEvent(event, customScreen);
            } else {
                event = get_bag_obj_event(customScreen, 93006);
                aimScreen.notifyEvent(event, customScreen);
            }
        } else
            CtrlManager.closeCtrl(customScreen.id / 1000);
    }


    /**
     * Event code for the current tab's bag type: below 256 gives 1930000000 (items), below 1024
     * 1950000000 (players), below 65536 1940000000 (pets), up to 262144 1960000000 (skills), above
     * 4194304 the type itself. Anything else, including no bag type and the build range, gives
     * 1970000000.
     */
    public int get_bag_obj_event(CustomScreen customScreen, int t) {
        //BagType
        int atype = ItemEx.getBagType(getBagTypeStr_chg(customScreen, t));
        if (atype != -1) {
            if (atype < 256) {
                return 1930000000;
            } else if (atype < 1024) {
                return 1950000000;
            } else if (atype < 65536) {
                return 1940000000;
            } else if (atype <= 262144) {
                return 1960000000;
            } else if (atype > 4194304) {
                return atype; // 本屏动作
            }
        }
        return 1970000000;
    }
    /**
     * Var 2 of the bag may hold a list of MyDataType[]{key, text} descriptions. Only a non-empty
     * Vector counts, so the initial empty MyString gives null.
     */
    private Vector getBagScriptData(CustomScreen customScreen) {
        Object pObj;
        Vector vTemp;
        int second_wndscrID = 2;
        pObj = customScreen._getVarAt(second_wndscrID);
        if (pObj instanceof Vector) {
            vTemp = (Vector)pObj;
            if (vTemp.size() > 0)
                return vTemp;
        }
        return null;
    }
    /**
     * Text for key nKey from that list, or an empty string when no entry matches.
     */
    private String getBagScriptDescri(int nKey, Vector vLst) {
        MyDataType[] pObj;
        int iSize;
        iSize = vLst.size();
        for (int i = 0; i < iSize; i++) {
            pObj = (MyDataType[])vLst.elementAt(i);
            if (pObj[0].getData()== nKey)
                return pObj[1].toString();
        }
        return "";
    }

    /**背包执行脚本
     *
     * @param customScreen
     */
    public void bagScreenScriptPacket(CustomScreen customScreen) {
        // Sends the opener's script packet. Var 1 must hold a MyDataType[] template, whose element
        // 2 is set to the selected row's upID. The bag closes afterwards when var 4 is 0, the
        // value businessOneOnInit starts with.
        MyDataType[] pData;
        int three_wndscrID = 1;
        int four_wndscrID = 4;
        int noDeldisposable = 0;
        pData = (MyDataType[])customScreen._getVarAt(three_wndscrID);
        ScreenBase sb = CustomScreen.getScreenBase(customScreen, 93005, 1000);
        pData[2].setType(sb.upID);
        PacketProcess.getInstance().createPacekt( pData, 0x00);
        if (customScreen.getVarAt(four_wndscrID).getData() == noDeldisposable)
            CtrlManager.closeCtrl(93);

    }
    /**
     * 背包过滤
     * @param customScreen -屏
     * @param nOffset - 对象类型
     * @param nid - 物品
     * @return
     */
    private boolean bagScreenFilter_business(CustomScreen customScreen, int nOffset, int nid) {
        // True when grid 20004 of the given window already has a row whose first cell has upID
        // nOffset (32 items, 2 pets) and leftID nid. Rows are scanned from the last one up.
        ScreenBase sb;
        Grid grid = (Grid)customScreen.getCtrl(20004);
        int count = grid.getSelMaxCol();
        int total = grid.getSelMaxLine();
        int i = total;
        while (--i >= 0) {
            sb = grid.getGridObj(i * count);
            if (sb != null && sb.upID == nOffset && sb.leftID == nid)
                return true;
        }
        return false;
    }
/**
 * 背包物品菜单处理(窗口70/104)
 * @param customScreen
 * @param pObject
 */
    private void shopForSoldGoodsAdd_Menu(CustomScreen customScreen, Object pObject) {
        // Sale checks for openers 70 and 104. Pets with fight flag 1 are refused in 70 and need
        // confirmation in 104; other pets go straight through. Items must pass itemSelectRuleMsg
        // (2 for window 70, 3 for 104). In 104, bit 0x200 asks for confirmation; stackable items
        // with more than one ask for a quantity; the rest are passed on.
        ItemEx	siBase;
        Pet		pPet;

        if ( pObject instanceof Pet ) {
            pPet = (Pet)pObject;
            if (pPet.getFightFlag() == 1) {
                if (Const.CREATE_BAG_WNDID == 70) {
                    bagMsgPet(pPet);
                } else {
                    CtrlManager.EditBox(Const.other_str[543] + Const.text_str[8], "", CtrlManager.idWndtoidCtrl(93) + 2, -1, false, customScreen, null);
                }
            } else {
                bagScreenNotitfy(customScreen);
            }
        } else {
            siBase = (ItemEx)pObject;
            if (itemSelectRuleMsg(siBase, ((Const.CREATE_BAG_WNDID == 70) ? 2 : 3) ) )
                return;
            if (((Const.CREATE_BAG_WNDID == 104) && ((siBase.ucMonopoly & 0x0200) != 0))) {
                StringBuffer pstr = Utils.AppendStr(null, "*2");
                Utils.AppendStr(pstr, siBase.name);
                Utils.AppendStr(pstr, Const.other_str[596]);
                CtrlManager.EditBox(pstr.toString(), "", CtrlManager.idWndtoidCtrl(93) + 2, -1, false, customScreen, null);
            } else {
                if ((siBase.amount > 1) && ((siBase.ucMonopoly & 0x80) != 0)) {
                    CtrlManager.EditBox(Const.other_str[193], Const.other_str[194], CtrlManager.idWndtoidCtrl(93) + 1, -1, true, customScreen, null);
                } else {
                    bagScreenNotitfy(customScreen);
                }
            }
        }
    }

    /**
     * 宠物消息
     * @param pPet
     */
    private void bagMsgPet(Pet pPet) {
        // Mounts (last digit of the pet type above 0) get the fixed mount text; other pets get
        // other_str[393].
        if ((pPet.getEudemonType() % 10) > 0) {
            CtrlManager.MessageBox("骑乘坐骑无法交易！");
        } else {
            CtrlManager.MessageBox(Const.other_str[393]);
        }
    }
/**
 * 出售
 * @param customScreen
 */
    public void bagScreenForShopSoldEvent(  CustomScreen customScreen ) {
        // Takes the quantity from edit 1003 of window 1 (1 when that window is closed) and checks
        // it lies between 1 and the selected item's amount. It then stores the quantity in rightID
        // of the opener's slot control (70020 in window 70, 104009 otherwise) before notifying.
        int data, wndscrID;
        wndscrID = 1;

        data = 1; // prescreen
        CustomScreen stCustomMsg = CtrlManager.QueryCustomScreen(wndscrID);
        CustomScreen bagScreen = CtrlManager.QueryCustomScreen(Const.CREATE_BAG_WNDID);
        if (null != stCustomMsg) {
            Edit edit = (Edit)stCustomMsg.getCtrl(1003);
            data = edit.getNumString();
        }
        ItemEx	stItem = get_bag_item(false);
        if ((data <= 0) || (data > stItem.amount)) {
            CtrlManager.MessageBox(Const.other_str[200]);
        } else {

            if (Const.CREATE_BAG_WNDID == 70) {
                ScreenBase stb;
                stb = CustomScreen.getScreenBase(bagScreen, 70020, 0);
                stb.rightID = data;
            } else {
                ScreenBase stb;
                stb = CustomScreen.getScreenBase(bagScreen, 104009, 1000);
                stb.rightID = data;
            }
            bagScreenNotitfy(customScreen);
        }


    }
    /**寄售
     *
     * @param customScreen
     * @param pObject
     */
    private void _business_bag_menu(CustomScreen customScreen, Object pObject) {
        // Consignment checks for opener 20: pets with fight flag 1 are refused, items must pass
        // rule 1, and bit 0x20 of ucMonopoly asks for confirmation.
        ItemEx siBase;
        Pet pPet;

        if (pObject instanceof Pet) {
            pPet = (Pet)pObject;
            if (pPet.getFightFlag() == 1) {
                bagMsgPet(pPet);
            } else {
                bagScreenNotitfy(customScreen);
            }
        } else {
            siBase = (ItemEx)pObject;
            if (itemSelectRuleMsg(siBase, 1) )
                return;
            if ((siBase.ucMonopoly & 0x20) != 0) 	{
                StringBuffer pstr = Utils.AppendStr(null, "*2");
                Utils.AppendStr(pstr, siBase.name);
                Utils.AppendStr(pstr, Const.other_str[592]);
                CtrlManager.EditBox(pstr.toString(), "", CtrlManager.idWndtoidCtrl(93) + 2, -1, false, customScreen, null);
            } else {
                bagScreenNotitfy(customScreen);
            }
        }
    }
    /**判断物品选择规则,不满足时提示
     *
     * @param siBase
     * @param nInfoID
     * @return
     */
    public static boolean itemSelectRuleMsg( ItemEx siBase, int nInfoID ) {
        // Checks, in this order, whether an item may be used for purpose nInfoID (callers use 1
        // consignment, 2 window 70, 3 window 104, 4 selling, 5 dropping). The first failing rule
        // shows its message and returns true: ucBinding 1 always fails; binding 2 or 3 fails
        // except for 4 and 5; bit 4 fails 1 and 2; bit 0x100 fails 3; bit 8 fails 5. Example:
        // binding 2 with bit 8 passes the binding rule for purpose 5 but fails the last one.
        if (siBase.ucBinding == 1) {
            CtrlManager.MessageBox(siBase.name + Const.other_str[638]);
        } else if ((nInfoID != 4 &&
                nInfoID != 5 ) &&
                (siBase.ucBinding == 2 ||
                        siBase.ucBinding == 3)) {
            CtrlManager.MessageBox(siBase.name + Const.other_str[639]);
        } else if ((nInfoID == 1 ||
                nInfoID == 2 ) &&
                ((siBase.ucMonopoly & 4) != 0) ) {
            CtrlManager.MessageBox(Const.other_str[308]);
        } else if( (nInfoID == 3) &&
                ((siBase.ucMonopoly & 0x100) != 0) ) {
            CtrlManager.MessageBox(Const.other_str[595]);
        } else if (nInfoID == 5 &&
                ((siBase.ucMonopoly & 8) != 0) ) {
            CtrlManager.MessageBox(Const.other_str[590]);
        } else
            return false;
        return true;
    }

    
    /**窗口57选择对象检查
     *
     * @param customScreen
     * @param pObject
     */
    private void bagScreenForUpClothEvent(CustomScreen customScreen, Object pObject) {
        // Checks for opener 57; nothing happens when window 57 is closed. Slot 57004 in mode 2878
        // rejects pets below level 20 (text adjusted for mounts). Mode 2826 rejects items whose
        // digit (itemTypeID % 100000) / 10000 is 9; 1294567 gives 9. Slot 57006 in mode 2878
        // rejects the pet already in slot 57004. Anything else goes to the opener.
        int i;
        if (customScreen == null)
            return;

        CustomScreen stCustomMsg = CtrlManager.QueryCustomScreen(57);
        if (stCustomMsg != null) {
            String	str = null;
            i = stCustomMsg.getfocusedID();
            Pet pet;
            if (i == 57004) {
                int data = stCustomMsg.getVarAt(0).getData();
                if (data == 2878) {
                    pet = (Pet)pObject;
                    if (pet.getLevel() < 20) {
                        str = Const.other_str[540];
                        if ((pet.getEudemonType() % 10) > 0)
                            str = Utils.substituteString(str, Const.button_str[49], Const.button_str[111]);
                    }
                } else if (data == 2826 && ((ItemEx)pObject).itemTypeID % 100000 / 10000 == 9) {
                    str = Const.other_str[533];
                }
            } else {
                if (i == 57006) {
                    if (stCustomMsg.getVarAt(0).getData() == 2878 &&
                            ((Pet)pObject).getID() == CustomScreen.getScreenBase(stCustomMsg, 57004, 1000).downID) {
                        str = Const.other_str[542];
                    }
                }
            }

            if (str != null) {
                CtrlManager.MessageBox(str);
            } else {
                bagScreenNotitfy(customScreen);
            }

        }
    }

    /**
     * 激活或关闭控件
     * @param customScreen
     * @param ctrlid
     * @param activeFlag
     * @return
     */
    public boolean isActiveCtrl(CustomScreen customScreen, int ctrlid, boolean activeFlag) {

        // For true, shows the control, or focuses it when already visible; for false, hides it.
        // Returns the flag.
        if (activeFlag == true) {
            if (customScreen.getCtrl(ctrlid).isVisible() == false) {
                customScreen.activeCtrl(ctrlid, true);
            } else {
                customScreen.setFocusedId(ctrlid);

            }
        } else {
            customScreen.disactiveCtrl(ctrlid);
        }
        return activeFlag;
    }

    /**
     * 0 selects user equipment, 1 pet equipment, 2 mount equipment, anything else bag kind 2.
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

    /**
     * Opens repair window 25 when needed, then pages grid 25015, shows the money and loads the
     * list.
     */
    public CustomScreen openEquipRepeWnd(CustomScreen screen) {
        if (screen == null) {
            screen = CtrlManager.openCtrl(25);
        }
        screen.initPageData(25015, 2, 0, ((Grid) screen.getCtrl(25015)).getSelMaxLine(), null);
        equRepairWndFlushMoney(screen);
        reloadEquipReapirWnd(screen, true);
        return screen;
    }

    /**
     * 维修窗口刷新金钱
     */
    public void equRepairWndFlushMoney(CustomScreen wndEx) {
        // Money cell of the repair window: coin icon in cell 0 and int parameter 15 of the user in
        // cell 1.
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
        // Lists equipment of the type picked in 25012: icon with id, name, and "amount/limit"
        // drawn in color 2 when amount is 0. downID 1 marks items below their limit (30/50, say),
        // which equipRepairLeftCtrl requires. An empty list hides the grid and shows control
        // 25020.
        StringList typeSl = ((StringList) wnd.getCtrl(25012));
        Vector aimVect = getEquipArray(typeSl.getSel());
        boolean repairAbleFlag = CustomScreen.isActiveCtrl(wnd, 25015, 25015, aimVect.size() > 0);
        if (repairAbleFlag == true) {
            int equipLen = aimVect.size();
            Grid wndGrid = ((Grid) wnd.getCtrl(25015));
            int seleColSize = wndGrid.getSelMaxCol();
            wndGrid.tensileGridAmount(equipLen * seleColSize, false);
            for (int equipIndex = 0; equipIndex < equipLen; equipIndex++) {
                ItemEx item = (ItemEx) aimVect.elementAt(equipIndex);
                Button button = new Button("", 0, 0);
                button.setItemQuality(item);
                button.upID = item.ID;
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
        int cid = Integer.parseInt(screen.getfocusedID() + "");
        if (cid == 25014) {
            if (screen.getCtrl(25015).isVisible()) {
                PacketProcess.getInstance().createPacket(1009, new MyShort((short) 15),
                        new MyShort((short) ((StringList) screen.getCtrl(25012)).getSel()));
                MyGameCanvas.setConnectNowTime(true, false);
            }
        } else if (cid == 25015) {
            ScreenBase screenBase = CustomScreen.getScreenBase(screen, cid, 1000);
            if (screenBase.downID == 1) {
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
            if (defType % 10 == 0) {
                if (defType / 10 == 1) {
                    labels = new String[] { Const.text_str[198], Const.button_str[15], Const.text_str[78] };
                } else {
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
        if (labels != null) {
            StringList sl = (StringList) wnd.getCtrl(subCtrID);
            sl.addStringArray(labels);
            sl.setSel(menuIndex);
        }
    }

    public boolean itctrl_wnd_command(CustomScreen wnd, int defType, int defSubType, int command) {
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
        if (wndGroup == 146) {
            Eudemon.getInstance().petWndFlushCount(wnd);
        } else {
            if (showType == 0 || showType == 2 || showType == 1) {
                Grid wndGrid = (Grid) wnd.getCtrl(145004);
                if (wndGrid.isVisible() == false) {
                    wnd.activeCtrl(145004, false);
                    if (showType == 1) {
                        wndGrid.upID = 145003;
                        wndGrid.downID = 145005;
                        wnd.getCtrl(145003).downID = 145004;
                        wnd.getCtrl(145005).upID = 145004;
                    }
                }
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
                    int selTeamFunc = wndGrid.getGridCurLine();
                    Button isTeamingFun = (Button) CustomScreen.getScreenBase(wnd, 145005, 1002);
                    if (selTeamFunc == 0) {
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
                int itemid = CustomScreen.getScreenBase(wnd, 145005, 1000).downID;
                if (lb.equals(Const.button_str[80])) {
                    if ((ItemEx.convertInt(itemid) > ItemEx.convertInt(-2104967297)) && (ItemEx.convertInt(itemid) <= ItemEx.convertInt(-2094967297))) {
                        labels = new String[] { Const.button_str[2], Const.button_str[3], Const.button_str[5] };
                    } else {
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
                        long longID = ItemEx.convertInt(itemid);
                        // The id is converted the same way as the other bounds, so ids above 2^31
                        // can fall in these ranges and get the reduced menu.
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
    
    public void itCtrlMenuComm(CustomScreen screen)
    {
        String menuName = m_Engine.getMenuSelStr(10);
        ScreenBase btn = CustomScreen.getScreenBase(screen, 145005, 1000);

        int type = screen.getVarAt(0).getData();
        if(type == 4 || type == 5 )
        {
            String pname = "";
            if( type == 4 
             && CustomScreen.getListCurStr(screen, 145003).equals(Const.button_str[122]))
                pname = btn.getString();
            else
                pname = CustomScreen.getScreenBase(screen, 145005, 1001).getString();
            if(playerMenuCommand(screen, btn.upID, pname, menuName));
            else if(menuName.equals( Const.text_str[55]))
            {
                PacketProcess.getInstance().createPacket(1132, 
                                new MyShort((short)4), new MyInteger(btn.upID) );
            }
            else if(menuName.equals( Const.text_str[56]))
            {
                PacketProcess.getInstance().createPacket(1132, 
                                new MyShort((short)1), new MyInteger(btn.upID));
            }
            else if(menuName.equals( Const.text_str[11]))
            {
                PacketProcess.getInstance().createPacket(1023, 
                                new MyShort((short)6), new MyInteger(btn.upID));
            }
            else if(menuName.equals( Const.text_str[62]))
            {
                StringBuffer stringbuffer = Utils.AppendStr(null, Const.other_str[158]);
                Utils.AppendStr(stringbuffer, CustomScreen.getScreenBase(screen, 145005, 1000).getString());
                Utils.AppendStr(stringbuffer,Const.other_str[285]);
                CtrlManager.EditBox(stringbuffer.toString(), "", CtrlManager.idWndtoidCtrl(145) + 5, -1, false, screen, null);
            }
            else if(menuName.equals( Const.text_str[61]))
            {
                StringBuffer stringbuffer1 = Utils.AppendStr(null, Const.other_str[157]);
                Utils.AppendStr(stringbuffer1, CustomScreen.getScreenBase(screen, 145005, 1000).getString());
                Utils.AppendStr(stringbuffer1,Const.other_str[286]);
                CtrlManager.EditBox(stringbuffer1.toString(), "", CtrlManager.idWndtoidCtrl(145) + 6, -1, false, screen, null);
            }
            else if(menuName.equals("解散"))
            {
                if(Business.isAClientTeamLeader())
                {
                	GameScreen.getInstance().showApplyDlg(
                        "", Const.other_str[155], (byte)10, (byte)11);
                }
                
            }
            else if(menuName.equals( Const.text_str[63]))
            {
                if(Business.isAClientTeamLeader())
                {
                    if(Business.isTeamLeaderLeaveHasMembers())
                    {
                    	GameScreen.getInstance().showApplyDlg("", Const.other_str[156], 
                                (byte)12, (byte)13);
                    } else
                    {
                        m_Business.teamLeaderLeaveTeam();
                    }
                } else
                {
                	GameScreen.getInstance().showApplyDlg("", Const.other_str[156], 
                            (byte)14, (byte)15);
                }
            }
            if(type == 5)
            {
                CtrlManager.closeCtrl(145);
            }
        }
        else
        {
            if(menuName.equals( Const.button_str[2] ))
            {
                MyGameCanvas.setConnectNowTime(true, false);
                int subType = screen.getVarAt(1).getData();
                if(type == 2 && (subType == 1 || CustomScreen.getListCurStr(screen, 145003).equals(Const.button_str[9]))
                        || type == 6 && subType == 2)
                {
                    PacketProcess.getInstance().createPacket(1032, 
                            new MyByte((byte)16), new MyInteger(btn.downID));
                }
                else if(type == 3)
                {
                    m_Business.openPetStatusWnd(null, 0, 0, btn.upID);
                }
                else
                {
                    PacketProcess.getInstance().createPacket(1032, 
                            new MyByte((byte)1), new MyInteger(btn.upID));
                }
            }
            else if(menuName.equals( Const.button_str[3] ))
            {
                ItemEx itemex = EntityManager.getItem(btn.upID, m_itCtrl_vec);
                if(!ItemEx.TestType(100, itemex.itemTypeID) && !ItemEx.TestType(110, itemex.itemTypeID))
                {
                    if(ItemEx.convertInt(itemex.getitemtypeid()) > 2315000000L
                            && ItemEx.convertInt(itemex.getitemtypeid()) < 2319999999L)
                    {
                        PacketProcess.getInstance().createPacket(1009, new MyShort((short)111));
                        return;
                    }
                    if(ItemEx.TestType(20, itemex.itemTypeID))
                    {
                        if(itemex.userRule / 1000 != 1 && itemex.userRule / 1000 != 3)
                        {
                            CtrlManager.MessageBox(Const.other_str[55]);
                        } else
                        {
                            PacketProcess.getInstance().createPacket(1009, 
                                    new MyShort((short)4), new MyInteger(itemex.ID),
                                    new MyInteger(EntityManager.s_pUser.getID()));
                        }
                    }
                    else if(ItemEx.TestType(23, itemex.itemTypeID))
                    {
                        if(ItemEx.TestType(54, itemex.itemTypeID))
                        {
                            m_unBinding = 1;
                            MyGameCanvas.setConnectNowTime(false, false);
                            _createBag(1, screen, 0, new String[] {Const.text_str[9], Const.button_str[2]}, -1);
                        }
                        else if(ItemEx.TestType(52, itemex.itemTypeID))
                        {
                            m_unBinding = 2;
                            MyGameCanvas.setConnectNowTime(false, false);
                            _createBag(1, screen, 0, new String[] {Const.text_str[9], Const.button_str[2]}, -1);
                        }
                        else if(ItemEx.TestType(55, itemex.itemTypeID))
                        {
                            PacketProcess.getInstance().createPacket(1130, new MyByte((byte)57));
                        }
                        else if(ItemEx.TestType(56, itemex.itemTypeID))
                        {
                            PacketProcess.getInstance().createPacket(1130, new MyByte((byte)58));
                        }
                        else
                        {
                            PacketProcess.getInstance().createPacket(1009, 
                                    new MyShort((short)4), new MyInteger(itemex.ID),
                                    new MyInteger(EntityManager.s_pUser.getID()));
                        }
                    }
                    else
                    {
                        PacketProcess.getInstance().createPacket(1009, 
                                new MyShort((short)4), new MyInteger(itemex.ID),
                                new MyInteger(EntityManager.s_pUser.getID()));
                    }
                }
                else if(ItemEx.TestType(11, itemex.itemTypeID))
                {
                    PacketProcess.getInstance().createPacket(1009, 
                            new MyShort((short)99), new MyInteger(itemex.ID));
                }
                else if(ItemEx.TestType(12, itemex.itemTypeID))
                {
                    PacketProcess.getInstance().createPacket(1009, 
                            new MyShort((short)100), new MyInteger(itemex.ID));
                }
                else
                {
                    PacketProcess.getInstance().createPacket(1009, 
                            new MyShort((short)5), new MyInteger(itemex.ID), new MyByte((byte)0));
                }
            }
            else if(menuName.equals( Const.button_str[5] ))
            {
                MyGameCanvas.setConnectNowTime(false, false);
                ItemEx itemex = EntityManager.getItem(btn.upID, EntityManager.itemDB);
                if(itemSelectRuleMsg(itemex, 5))
                    return;
                // Bit 0x80 of ucMonopoly marks a stackable item. The quantity edit box replaces the
                // drop, so nothing is dropped or deleted here until it is confirmed.
                if((itemex.ucMonopoly & 0x80) != 0)
                {
                  // 堆叠物品: 先输入数量
                  CtrlManager.EditBox(Const.other_str[14], "", CtrlManager.idWndtoidCtrl(145) + 2, -1, false, 
                  		screen, null);
                  return;
                }
                m_Engine.dropItem(itemex, itemex.amount);
                if(ItemEx.TestType(21, itemex.getitemtypeid()))
                    return;
              	m_Business.deleteItem(itemex.ID);
            }
            else if(menuName.equals( Const.button_str[8] ) || menuName.equals( Const.button_str[7] ))
            {
                if(type == 3)
                {
                    int opr = menuName.equals(Const.button_str[8]) ? 4 : 3;
                    ((MyString)screen.getVarAt(4)).setString("");
                    PacketProcess.getInstance().createPacket(1130, 
                            new MyByte((byte)opr), new MyInteger(btn.upID),
                            new MyInteger(GameScreen.focusedMapObjId));
                }
                else
                {
                    ItemEx tempItem = EntityManager.getItem(btn.upID, m_itCtrl_vec);
                    int cmd;
                    if(menuName.equals(Const.button_str[8]))
                    {
                        m_Business.delstorageItem(tempItem.ID);
                        cmd = 30;
                    }
                    else
                    {
                        EntityManager.delItem(tempItem.ID);
                        cmd = 29;
                    }
                    _reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
                    CmdProcessor.sendItemCmdPacket((short)cmd, GameScreen.focusedMapObjId, tempItem.ID,
                            tempItem.ucPosition, (short)0, (short)0, 0);
                }
                MyGameCanvas.setConnectNowTime(true, false);
            }
            else if(menuName.equals( Const.button_str[9] ))
            {
                m_BusinessTwo.openEditBox_buyItem(screen,
                        CustomScreen.getScreenBase(screen, 145005, 1001).getString(), screen.id + 1);
            }
            else if(menuName.equals( Const.button_str[10] ))
            {
                ItemEx itemex = EntityManager.getItem(btn.upID, m_itCtrl_vec);
                if(itemSelectRuleMsg(itemex, 4))
                    return;
                int price = itemex.money / 2;
                if(((MyByte)EntityManager.s_pUser.m_InfoData.elementAt(21)).bData == 1)
                {
                    price = (itemex.money * 13 + 5) / 10 / 2;
                }
                int total;
                if((itemex.ucMonopoly & 0x80) != 0)
                    total = price * itemex.amount;
                else
                    total = price * itemex.amount / itemex.amountLimit;
                // 最低价为 1
                if(total < 1)
                    total = 1;
                CtrlManager.EditBox(Const.other_str[409] + "*2" + itemex.name + "*0" + Const.other_str[43],
                        Const.other_str[410] + ":" + total, 3 + CtrlManager.idWndtoidCtrl(145), -1, false, screen,
                        null);
            }

        }
    }
    
    // 玩家 菜单操作
    public boolean playerMenuCommand(CustomScreen screen, int playerId, String pname, String opt)
    {
    	boolean ret = true;
        if(opt.equals(Const.button_str[2]))
            PacketProcess.getInstance().createPacket(1303, 
                new MyByte((byte)1), new MyInteger(playerId));
        else if(opt.equals( Const.button_str[12] ))	//聊天
        {
            chatPrivate(pname, "");
        }
        else if(opt.equals( Const.button_str[23] ))
        {
        	m_Engine.applyFriend(playerId, pname);
        }
        else if(opt.equals( Const.text_str[153] ))
        {
            playerRelationCommand(playerId, 2);	
        }
        else if(opt.equals( Const.button_str[97] ))
        {
            playerRelationCommand(playerId, 3);
        }
        else if(opt.equals( Const.button_str[20] ))
        {
        	playerRelationCommand(playerId, 1);
        }
        else if(opt.equals( Const.text_str[1] ))
        {
        	PacketProcess.getInstance().createPacket(1107, 
                new MyShort((short)29), 
                new MyInteger(playerId));
        }
        else if(opt.equals( Const.text_str[68] ))
        {
            m_Business.askForJoinTeam(new MyInteger(playerId));
        } else
        {
            ret = false;
        }
        return ret;
    }
    
    
    // 关于 Grid 上面的tips ...
    public void itWndFlushTip(CustomScreen screen)
    {
        Button btn;
        if(screen.getVarAt(0) != null && screen.getVarAt(0).getData() == 2)
            if(screen.getVarAt(1).getData() == 1)
            {
                if(screen.getfocusedID() == 145005)
                {
                    Grid grid = (Grid)screen.focusedCtrl;
                    int line = grid.getGridCurLine();
                    int maxCol = grid.getSelMaxCol();
                    String strI = (new StringBuilder()).append(Const.other_str[6]).append(grid.getGridObj(line * maxCol + 1).getString()).toString();
                    int szC = line * maxCol + 2;
                    btn = (Button)grid.getGridObj(szC);
                    String strC = (new StringBuilder()).append(Const.other_str[467]).append(btn.m_SaveStr).toString();
                    String strTmp[] = new String[2];
                    strTmp[0] = strI;
                    strTmp[1] = strC;
                    m_BusinessTwo.getTipInFo(145005, grid.getGridPosX(grid.getSel(), true),
                            grid.getGridPosY(grid.getSel(), true), strTmp);
                    m_BusinessTwo.setTipVisble(145005);
                } else
                {
                    m_BusinessTwo.setTipVisble(0);
                }
            }
        
    }
    
    // 关于 玩家 命令
    public static boolean playerRelationCommand(int targetId, int opt)
    {
        boolean ret = false;
        if(opt == 2)
        {
            if(!Business.isaskPkOPpen)
                CtrlManager.MessageBox(Const.other_str[395]);
            else
            {
                if(EntityManager.getOtherPlayer(targetId) != null)
                {
                    PacketProcess.getInstance().createPacket(1157, 
                            new MyShort((short)2), 
                            new MyInteger(EntityManager.s_pUser.getID()), 
                            new MyInteger(targetId));
                    ret = true;
                } else
                {
                    CtrlManager.MessageBox(Const.other_str[473]);
                }
            }
        }
        else if(opt == 3)
        {
            if(Business.isInATeam(targetId))
                CtrlManager.MessageBox(Const.other_str[396]);
            else
            if(EntityManager.getOtherPlayer(targetId) != null)
            {
                PacketProcess.getInstance().createPacket(1158, 
                        new MyByte((byte)2), 
                        new MyInteger(EntityManager.s_pUser.getID()), 
                        new MyInteger(targetId));
                ret = true;
            } else
            {
                CtrlManager.MessageBox(Const.other_str[473]);
            }
        }
        else if(opt == 1)
        {
            PacketProcess.getInstance().createPacket(1056, 
                    new MyShort((short)1), new MyInteger(targetId));
            ret = true;
        }
        return ret;
    }

    // 关于 战斗技能...
    public void skillSortLeftCtrl(CustomScreen screen, int Id)
    {
        int focusedId = screen.getfocusedID();
        int varData = screen.getVarAt(0).getData();
        if(focusedId == 35001)
        {
            if(varData == 0)
            {
                ScreenBase sb = CustomScreen.getScreenBase(screen, focusedId, 1001);
                skillListOkCtrl(null, 1, sb.upID);
            } else
            if(Id == 1789450000)
            {
                String str = m_Engine.getMenuSelStr(10);
                Button btn = (Button)CustomScreen.getScreenBase(screen, screen.focusedCtrl.getID(), 1001);
                if(btn == null)
                {
                    return;
                }
                if(str.equals(Const.button_str[2]))
                    PacketProcess.getInstance().createPacket(1032, 
                            new MyByte((byte)9), new MyInteger(btn.upID));
                else
                if(str.equals(Const.button_str[26]))
                {
                    if(varData == 1)
                        PacketProcess.getInstance().createPacket(1103, 
                                new MyShort((short)35), 
                                new MyInteger(btn.upID),  new MyInteger(GameScreen.focusedMapObjId));
                    else
                        PacketProcess.getInstance().createPacket(1103, 
                                new MyShort((short)20), 
                                new MyInteger(btn.upID));
                    screen.notifyFlushPage(0);
                    MyGameCanvas.setConnectNowTime(true, false);
                }
            } else
            {
                String menu[] = new String[2];
                menu[0] = Const.button_str[2];
                menu[1] = Const.button_str[26];
                Engine.createMenu(menu, screen);
            }
        }
    }
    
    // 关于 学习的 战斗技能..
    public void skillSelPag(CustomScreen screen)
    {
        String str = screen.getCtrl(36002).getString();
        int slot = -1;
        if(str.equals(Const.button_str[101]))
            slot = 23;
        else
        if(str.equals(Const.button_str[102]))
            slot = 24;
        if(slot >= 0)
        {
            screen.resetPageData(0, slot, 0,1, 0);
            screen.notifyFlushPage(0);
        }
    }
    
    public boolean skillListopen(CustomScreen screen, int slot, boolean isOpen)
    {
        if(slot % 2 == 0)
        {
            if(isOpen)
            {
                if(!screen.getCtrl(slot + 1).isVisible())
                {
                    Button btn = (Button)CustomScreen.getScreenBase(screen, slot, 0);
                    btn.setText("-");
                    screen.activeCtrl(slot + 1, true);
                    return true;
                }
            }
            if(!isOpen)
            {
                Button btn = (Button)CustomScreen.getScreenBase(screen, slot, 0);
                btn.setText("+");
                screen.disactiveCtrl(slot + 1);
                return false;
            }
            return true;
        }
        screen.disactiveCtrl(slot);
        Button btn = (Button)CustomScreen.getScreenBase(screen, slot - 1, 0);
        btn.setText("+");
        screen.setWndCtrlPos(slot - 1);
        return false;
    }
    
    // 技能列表: 打开窗口 / 菜单操作
    public void skillListOkCtrl(CustomScreen screen, int opt, int pro)
    {
        if(screen == null)
        {
            screen = CtrlManager.openCtrl(36);
            screen.setVarAt(0, new MyByte((byte)opt));
            Grid grid = (Grid)screen.getCtrl(36004);
            screen.initPageData(36004, 1103, 23, grid.getSelMaxLine(), new MyDataType[] {
                    new MyInteger(pro)
                });
            screen.notifyFlushPage(0);
        } else
        {
            String menus[] = null;
            int Varslot = screen.getVarAt(0).getData();
            if(opt == 1789450000)
            {
                String str = m_Engine.getMenuSelStr(10);
                Button btn = (Button)CustomScreen.getScreenBase(screen, screen.focusedCtrl.getID(), 1001);
                if(str.equals(Const.button_str[2]))
                {
                    PacketProcess.getInstance().createPacket(1032, 
                            new MyByte((byte)8), new MyInteger(btn.upID));
                } else
                if(str.equals(Const.button_str[95]))
                {
                    openShortCutWnd(null, 1);	//打开快捷栏
                }
                else if(str.equals("喊话"))
                {
                    PacketProcess.getInstance().createPacket(1103, 
                            new MyShort((short)52), 
                            new MyInteger(btn.upID));
                }
            } else
            if(screen.getfocusedID() == 36004)
            {
                Button btn = (Button)CustomScreen.getScreenBase(screen, screen.focusedCtrl.getID(), 1001);
                if(btn != null)
                {
                    if(Varslot == 1)
                    {
                        if(screen.getCtrl(36002).getString().equals(Const.button_str[102]))
                        {
                            menus = new String[1];
                            menus[0] = Const.button_str[2];
                        } else
                        {
                            menus = new String[3];
                            menus[0] = Const.button_str[2];
                            menus[1] = Const.button_str[95];
                            menus[2] = "喊话";
                        }
                    }
                    if(menus != null)
                        Engine.createMenu(menus, screen);
                }
            }
        }
    }
    
    ////////////////  生活技能
    public void openSkillLiveListWnd(CustomScreen screen, int slot)
    {
        if(screen == null)
        {
            screen = CtrlManager.openCtrl(51);
            Grid grid = (Grid)screen.getCtrl(51006);
            screen.initPageData(51006, 1103, 37, grid.getSelMaxLine(), new MyDataType[] {
                new MyInteger(0)
            });
        }
        ((StringList)screen.getCtrl(51004)).setSel(slot);
        skillLiveListWndPacket(screen);
    }
    
    // 关于 生活技能0 1 
    public void skillLiveListWndPacket(CustomScreen screen)
    {
        MyGameCanvas.setConnectNowTime(true, false);
        int sel = ((StringList)screen.getCtrl(51004)).getSel();
        if(sel == 0)
            PacketProcess.getInstance().createPacket(1103, 
                    new MyShort((short)36));
        else
        if(sel == 1)
            screen.notifyFlushPage(0);
        ((TextEx)screen.getCtrl(51005)).clean();
        screen.disactiveCtrl(51006);
    }
    
    public void skillLiveListWndLeftCtrl(CustomScreen screen)
    {
        int focusedId = screen.getfocusedID();
        ScreenBase sb = CustomScreen.getScreenBase(screen, focusedId, 1000);
        if(sb == null) {
            return;
        }
        if(focusedId == 51006) {
            if(sb.upID == 0) {
                PacketProcess.getInstance().createPacket(1032, 
                                new MyByte((byte)8), new MyInteger(sb.downID));
            } else {
                String menus[] = new String[2];
                menus[0] = Const.button_str[3];
                menus[1] = Const.button_str[2];
                Engine.createMenu(menus, screen);
            }
        }
    }
    
    public void skillLiveListWndMenuComm(CustomScreen screen)
    {
    	String focusedMenu = m_Engine.getMenuSelStr(10);
        ScreenBase sb = CustomScreen.getScreenBase(screen, 51006, 1000);
        if(focusedMenu.equals(Const.button_str[3])) {
            // 生活技能
            useSkill_live(sb.upID, sb.downID / 1000);
        }
        else if( focusedMenu.equals (Const.button_str[2]) ) {
            PacketProcess.getInstance().createPacket(1032, 
                            new MyByte((byte)8), new MyInteger(sb.downID));
        }
    }
    // 使用 生活 技能...
    private void useSkill_live(int id, int skillSortID)
    {
    	int sortId = skillSortID;
    	if( skillSortID >= 320001 && skillSortID <= 339999 )
    		sortId = 320001;
    	
		switch(sortId)
		{
		 case 319501:
		 case 319502:
         case 319503:
         case 319504:
         case 320001:
         	m_Business.openFormulaWnd(null, 2804, skillSortID);
             break;
         case 319531:
         	PacketProcess.getInstance().createPacket(1521, 
                     new MyShort((short)13), new MyInteger(skillSortID));
             break;
         case 319532:
         	m_Business.openFormulaWnd(null, 2812, skillSortID);
         	break;
         default :
             break;
         }
    }

    public void PpaaviOkCtrl(CustomScreen screen)
    {
        String str = m_Engine.getMenuSelStr(10);
        if(screen.getfocusedID() == 38004)
        {
            Button btn = (Button)CustomScreen.getScreenBase(screen, screen.getfocusedID(), 1000);
            if(btn == null)
            {
                return;
            }
            if(str.equals(Const.button_str[2]))
            {
                PacketProcess.getInstance().createPacket(1303, 
                        new MyByte((byte)1), new MyInteger(btn.upID));
            }
            else if(str.equals(Const.button_str[12]))
            {
                chatPrivate(btn.getString(), "");
            } else
            {
                String str1[] = new String[2];
                str1[0] = Const.button_str[2];
                str1[1] = Const.button_str[12];
                Engine.createMenu(str1, screen);
            }
        }
    }

    public void businessOneOnInit(int id, CustomScreen screen) {
        if (id != 11) {
            if (id != 93) {
                if (id != 122) {
                    if (id == 145 || id == 146) {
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
                if (tarSelStr.equals(Const.button_str[73])) {
                    data_type = new MyDataType[]{new MyShort((short) 0)};
                } else if (tarSelStr.equals(Const.other_str[169])) {
                    data_type = new MyDataType[]{new MyShort((short) 1)};
                    itctrlScreen.activeCtrl(39004);
                } else if (tarSelStr.equals(Const.button_str[31])) {
                    data_type = new MyDataType[]{new MyShort((short) 2)};
                }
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
                mdt[1] = m_Business.m_shortCutSet_skill;
            } else {// 战斗快捷键
                String name[] = new String[]{Const.button_str[101],
                            Const.button_str[33], Const.button_str[34],
                            Const.button_str[35]};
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
                    if (data[7].getData() <= 0) {
                        continue;
                    }
                    if (data[7].getData() == 20) {
                        continue;
                    }
                    if (data[9].getData() != 0) {
                        continue;
                    }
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
        itemListCtrl.tensileGridAmount(size * getMaxCol, false);
        for (int i = 0; i < size; i++) {
            MyDataType data[] = (MyDataType[]) vec.elementAt(i);
            keyNum = StringList.getListIndexOrKeyNum(data[1].getData());

            Button curCtrlObj = new Button("", 0, 0);
            // 保存id
            curCtrlObj.upID = data[0].getData();
            curCtrlObj.setImage(getShortCutImg(curCtrlObj.upID));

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
            return ItemEx.getImage(id % 1000000);
        }
    }

    public void openShortCutWnd(CustomScreen itctrlScreen, int curpower) {
        if (itctrlScreen == null) {
            itctrlScreen = CtrlManager.openCtrl(122);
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
                openChatScreen(getMonogmyMsgCont() > 0 ? Const.button_str[12] : chatTab);
                break;
            }
            case 10: {
                this.m_Business.selectCurrentNpc();
                return;
            }
            case 13: {
                byte rank = EntityManager.s_pUser.get_SYN_rank();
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
                GameScreen.m_ShowType++;
                if (GameScreen.m_ShowType > 3) {
                    GameScreen.m_ShowType = 0;
                }
                CtrlManager.MessageBox(getShowTypeStr(-1));
                Engine.saveSystemSetRms();
                break;
            }
            default: {
                if (data[0].getData() >= 21 && data[0].getData() <= 24) {
                    break;
                }
                int maxGoodsType = data[0].getData() / 1000000;
                if (maxGoodsType == 9) {// 指定技能
                    if (axle_direction) {// 战斗
                        break;
                    }
                    useSkill_live(0, data[3].getData());
                } else if (maxGoodsType == 8) {// 指定物品
                    int tc = data[3].getData();
                    ItemEx ie;
                    for (int i = EntityManager.itemDB.size() - 1; i >= 0; i--) {
                        ie = (ItemEx) EntityManager.itemDB.elementAt(i);
                        if (ie.itemTypeID == tc && !axle_direction) {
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
