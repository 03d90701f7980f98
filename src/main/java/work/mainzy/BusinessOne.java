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

public class BusinessOne {
    private static BusinessOne bs;
    private Engine m_Engine = Engine.getInstance();
    public Business m_Business;
    public BusinessTwo m_BusinessTwo;

    String[] m_bagScreenMenu;
    public MyDataType[] m_SmsData;
    public Vector m_bagScreenItemVec;
    public Vector m_itCtrl_vec;
    public Vector m_petCtrl_vec;
    public byte m_unBinding;
    public long m_worldTime;

    /**
     * *********************************************************************
     * 聊天窗口相关函数
     * **********************************************************************
     */
    public Vector m_AroundMsg = new Vector(5); // 周围玩家
    public Vector m_SynMsg = new Vector(5); // 同盟
    public Vector m_TeamMsg = new Vector(5); // 队伍
    public Vector m_WorldMsg = new Vector(5); // 世界
    public Vector m_LeagueMsg = new Vector(5); // 联盟
    public Vector m_SystemMsg = new Vector(); // 系统
    public Vector m_ScreenPlayer = new Vector(5); // 屏蔽玩家
    public Vector m_PrivateLog = new Vector(5);
    public Vector[] m_PrivateLogMsg = new Vector[10];

    public int m_ChatType = -1; // 当前聊天频道

    private int m_Mhannel = 127; // 可显示的频道
    private String m_MonogName = ""; // 私聊名字
    public String m_MonogMsg = ""; // 私聊消息记录

    public static int talkTimeDis = 35000; // 发言间隔（毫秒）

    public static BusinessOne getBusiness() {
        if (bs == null) {
            bs = new BusinessOne();
        }
        return bs;
    }

    /**
     * 打开聊天窗口，partner 为要选中的频道名
     */
    public CustomScreen openChatScreen(String partner) {
        CustomScreen chat = CtrlManager.openCtrl(21);
        StringList sl = (StringList) chat.getCtrl(21007);
        String[] tmp;
        // The channel list grows with membership: the team channel needs a team, the alliance
        // channels need a non-zero SYN rank. Partner names must match these strings exactly.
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
        int num = 0;
        if (partner != null) {
            for (int i = 0; i < tmp.length; i++) {
                if (tmp[i].equals(partner)) {
                    num = i;
                    break;
                }
            }
        }
        // An unmatched or null partner falls back to the first channel.
        if (num < sl.getAmount()) {
            sl.setSel(num);
        }
        switchChatWnd(0, sl.getString(), 0, chat);
        return chat;
    }

    public void updateSetChatWnd(CustomScreen screen, int value) {
        int sel = -1;
        StringList sl = (StringList) screen.getCtrl(21007);
        if (screen.getfocusedID() == 21007
                || screen.getfocusedID() == 21013
                || screen.getfocusedID() == 21001) {
            // When the list itself has focus, the selection is kept as is; arrow handling happens
            // only from the neighbouring controls.
            if (screen.getfocusedID() != 21007) {
                if (value == Const.KEY_VALUE[2]) {
                    // With selection 0, (0 - 1) % n gives -1, and abs turns it into 1, not the
                    // last entry. Stepping up from the top wraps to the second item.
                    sel = (sl.getSel() - 1) % sl.maxAmount;
                } else {
                    sel = (sl.getSel() + 1) % sl.maxAmount;
                }
                sl.setSel(Math.abs(sel));
            }
            switchChatWnd(0, sl.getString(), 0, screen);
        }
    }

    /**
     * 聊天窗口左键处理
     */
    public void chatLeftCtrl(CustomScreen screen) {
        int focus = screen.getfocusedID();
        if (21005 == focus) {
            sendChatMag();
        } else if (21006 == focus) {
            InputForm.displayable(Const.other_str[375], 80, 0,
                    21006, screen);
        } else if (21001 == focus) {
            // A message area with almost no height has nothing to choose from, so focus moves to
            // the input box instead.
            if (screen.getCtrl(21001).height < 5) {
                screen.setFocusedId(21006);
                return;
            }
            String name = AdvancedString.getCurIndexItemId();
            if (chatWnd_lookItemOrPet(AdvancedString.getStrOnImg())) {
                return;
            }
            // The last menu entry toggles between block and unblock, depending on whether the name
            // is already blocked.
            String block_msg = (getMsgScreen(name)) ? Const.button_str[25]
                    : Const.button_str[24];
            String[] chatlsrMenu = new String[]{Const.button_str[21],
                    Const.button_str[12], Const.button_str[2],
                    Const.button_str[22], Const.button_str[23], block_msg};
            Engine.createMenu(chatlsrMenu, screen);
        } else if (21008 == focus) {
            chatSetMenu(screen);
        } else if (focus == 21002) {
            setImgMsg(21002, 21006,
                    21001, null, screen);
            return;
        } else if (focus == 21013) {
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
        CustomScreen screen = CtrlManager
                .QueryCustomScreen(1);
        CustomScreen temp = CtrlManager
                .QueryCustomScreen(4);
        String oldPassword = null;
        if (screen != null) {

            oldPassword = screen.getCtrl(1003)
                    .getString();
        }
        // A null oldPassword (login screen not open) never matches, so the mismatch message is
        // shown.
        if (Business.passWord.equals(oldPassword)) {
            if (kind == 1) {
                // The role index is the focused control's offset from 4007, and it must be a valid
                // index into m_LoginRole.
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
        Engine.createMenu(new String[]{
                "表情", Const.button_str[121], Const.button_str[49]}, screen);
    }

    /**
     * 菜单命令触发
     */
    public void ChatMenuCommand(CustomScreen screen, int kind, int screenFocus) {
        // Only these two codes come from the bag picker. Every other code is a plain chat-menu
        // choice, named by the selected menu string.
        if (1930000000 != kind && 1940000000 != kind) {
            ChatMenu(screen, m_Engine.getMenuSelStr(10),
                    screenFocus);
            return;
        }
        Object data = get_bag_obj(true); // 当前栏选择
        int num = -1;
        String m_bagScreen = null;

        int bagKind = 1;
        if (1930000000 == kind) {
            bagKind = 1;
            Vector m_bagVec = EntityManager.get_bag_obj_vec(bagKind, -1);
            // The cast assumes get_bag_obj returned an ItemEx for this menu code and a Pet for the
            // other one. A null selection throws here.
            num = ((ItemEx) data).ID;
            for (int i = 0; i < m_bagVec.size(); i++) {
                if (((ItemEx) m_bagVec.elementAt(i)).ID == num) {
                    // The slot number counts back from the end of the list so _chatEncode can find
                    // the same object again: with 5 items, index 1 becomes "a4". If the item is
                    // not found, m_bagScreen stays null.
                    num = m_bagVec.size() - i;
                    m_bagScreen = "a" + num;
                    break;
                }
            }
        } else if (1940000000 == kind) {
            bagKind = 2048;
            Vector m_bagVec = EntityManager.get_bag_obj_vec(bagKind, -1);
            num = ((Pet) data).getID();
            for (int i = 0; i < m_bagVec.size(); i++) {
                if (((Pet) m_bagVec.elementAt(i)).getID() == num) {
                    num = m_bagVec.size() - i;
                    m_bagScreen = "j" + num;
                    break;
                }
            }
            // When the pet is not in the list for kind 2048, the list for kind 16384 is searched,
            // and the "m" prefix is used instead of "j".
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
        String name = AdvancedString.getCurIndexItemId();
        if (select_menu_str.equals(Const.button_str[21])) {

            if (AdvancedString.getStrOnImg() == 0) {
                String temp = copyStr(AdvancedString.getCurStrIndex());
                // Skips the full-width colon plus two more characters to drop the speaker prefix.
                // With no colon, indexOf gives -1 and the cut starts at character 2.
                temp = temp
                        .substring(temp.indexOf("：") + 3, temp.length());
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

            int face_SetSlt_id = 21002;
            if (chatPrivateScreen != null) {
                face_SetSlt_id = 22011;
            }

            if (select_menu_str.equals("表情")) {

                switchChatWnd(8, "", face_SetSlt_id, screen);
            } else if (select_menu_str.equals(Const.button_str[121])) {

                _createBag(15, screen, 0, new String[]{Const.text_str[9],
                        Const.button_str[2],}, -1);
            } else if (select_menu_str.equals(Const.button_str[49])) {

                _createBag(18432, screen, 0, new String[]{Const.text_str[9],
                        Const.button_str[2],}, -1);
            }

            // Actions aimed at a player stop here for your own name or an empty name. The
            // expression and bag choices above have already been handled by then.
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
        CtrlManager.closeCtrl(21);
        CustomScreen screen = CtrlManager.openCtrl(22);
        // Only the private-chat button sets variable 0 on the new screen. Other callers pass ""
        // and leave it unset.
        if (ctrl.equals(Const.button_str[12])) {
            screen.setVarAt(0, new MyByte((byte) 1));
        }
        correctChatWnd(screen, true);
        m_ChatType = 1; // 聊天模式为私聊
        AdvancedString.setclear();
        loadMonogamMsg(name, screen);

    }

    /**
     * 聊天窗口右键处理
     */
    public void chatRightCtrl(CustomScreen screen) {
        // The right key first closes the expression panel if it is open, and only closes the chat
        // window on a second press.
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

    public Vector m_LoginRole; // 存放人物登陆的角色信息

    public void inceptChatMag(String name, int level, String data, int kind,
                              String spk) {
        {
            if (!setChatOff(kind)) {
                return;
            }
            if (getMsgScreen(name) || EntityManager.s_pUser == null) {
                return; // 屏蔽信息
            }

            // A message that already starts with '*' and a digit has its own colour prefix, so the
            // channel colour is added only when that prefix is missing. Messages of fewer than two
            // characters fail on the substring below.
            if (!data.substring(0, 1).equals("*")
                    || !AdvancedString.unmeralString(data.substring(1, 2))) {
                data = getTalkColor(kind) + data;
            }

            // Server message codes are mapped to the local channel indexes used by addMsg and
            // copyStr. Codes not listed pass through unchanged.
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
            // The first two characters, which are normally the colour prefix, are appended after
            // every expanded link to restore the text colour.
            String contract_str = data.substring(0, 2);
            data = _chatEncode(contract_str, data);
            // Two versions are built: one for the chat window history (last argument true) and one
            // for the in-game overlay (false).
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
     * Adds the bracket that _chatEncode looks for, one tag letter at a time. The letters match the
     * order of that method's tag table.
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

    private boolean getItemInfo(StringBuffer temp, int bagKind,
                                int contractStr, String str) {
        Vector bag_Vec = EntityManager.get_bag_obj_vec(bagKind, -1);
        if (contractStr > 0 && bag_Vec.size() > 0
                && contractStr <= bag_Vec.size()) {
            // Slots count from the end of the bag list: with 5 items, slot 1 is element 4 and slot
            // 5 is element 0. This matches the numbering built in ChatMenuCommand.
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
        // This returns true even when the slot is out of range and nothing was appended. Callers
        // ignore the result.
        return true;
    }


    private boolean getEudemonInfo(StringBuffer temp, Vector mon_vec,
                                   int contractStr, String str) {
        if (contractStr > 0 && mon_vec.size() > 0
                && contractStr <= mon_vec.size()) {
            // The same end-relative slot numbering as getItemInfo. The "j)" marker and "*0" colour
            // prefix are written for both pet lists.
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

    private boolean getFaccialExp(StringBuffer temp, int contractStr) {
        Utils.AppendStr(temp, "#(");
        Utils.AppendStr(temp, contractStr);
        Utils.AppendStr(temp, ",0p)");
        return true;
    }

    public String _chatEncode(String contract_str, String data) {
        int chatType = 0;
        String[] tempStrs = new String[]{"[a", "[d", "[g", "[j", "[m", "[p"};

        for (chatType = 0; chatType < 6; chatType++) {
            StringBuffer temp = Utils.AppendStr(null, "");
            while (true) {

                // Each pass looks for one bracket tag, and the pass order (a, d, g, j, m, p) picks
                // what the number means: passes 0-2 are item bags, 3-4 are pet/mount lists, 5 is
                // an expression.
                int index = data.indexOf(tempStrs[chatType]);
                if (index < 0) {
                    Utils.AppendStr(temp, data);
                    data = temp.toString();
                    break;
                }
                int temp_str = 1;
                // Two digits are tried before one, so "[a12" reads as slot 12, not slot 1 followed
                // by a literal "2".
                if (index + 4 <= data.length()
                        && AdvancedString.unmeralStringInt(data.substring(
                        index + 2, index + 4))) {
                    temp_str = 2;
                } else if (index + 3 <= data.length()
                        && AdvancedString.unmeralStringInt(data.substring(
                        index + 2, index + 3))) {
                    temp_str = 1;
                } else {
                    // A tag with no digit after it is copied through unchanged, and the scan
                    // carries on past it so the same match is not found again.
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
                    // Above these lengths the tag is dropped, not expanded; it is still consumed
                    // below, so a long message loses the extra links and keeps its text.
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
                // The tag and its digits are always removed, even when the info method added
                // nothing (slot out of range or over the length cap).
                data = data.substring(index + 2 + temp_str, data.length());
            }

        }
        return data;
    }

    /**
     * 是否已屏蔽该玩家的消息
     */
    public boolean getMsgScreen(String name) {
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
        String str = "";
        if (kind) // 被屏蔽
        {
            // Blocking does not check for duplicates, and unblocking removes only the first match,
            // so a name blocked twice stays blocked.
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
        // An unknown m_ChatType leaves the vector null, and this line throws. The newest message
        // is at index 0: with w = 3, index 0 reads element 2.
        int w = m_Msg_Vec.size();
        // When index equals w, the read below uses w - index - 1 = -1 and throws. Only index < w
        // is in range.
        if (index <= w) {
            return (String) m_Msg_Vec.elementAt(w - index - 1);
        } else {
            return "";
        }
    }
}
