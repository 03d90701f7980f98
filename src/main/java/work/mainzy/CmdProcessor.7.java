package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyBoolean;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyLong;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Utils;

import java.io.IOException;
import java.util.Vector;
import work.api.Const;
import work.gameobj.BattlePlayer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapObject;
import work.gameobj.Npc;
import work.gameobj.Pet;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.StringList;
import work.wnds.BattleScreen;

public class CmdProcessor {

    public static Engine engine;
    private static Business m_Business = Business.getBusiness();
    private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
    private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();

    private static void processPetEudemon(PacketProcess process) throws IOException {

        MyGameCanvas.setConnectNowTime(false, false);

        byte type = process.getByteParamAt(0);

        switch (type) {
            case 1:
            case 15: {
                int eudID = process.getIntParamAt(1);
                Pet eud = EntityManager.getEud(eudID);
                if (eud == null) {
                    return;
                }

                // 类型个位为0的放在幻兽列表，其余放在坐骑列表
                Vector eudVec;
                // Types whose ones digit is 0 live in the eudemon list, all others in the horse
                // list. The same test must be used wherever a pet is found or removed, or the
                // removal misses.
                if (eud.getEudemonType() % 10 == 0) {
                    eudVec = EntityManager.m_eudemonVec;
                } else {
                    eudVec = EntityManager.m_HorseVec;
                }

                if (type == 1) {
                    // The list is scanned from the end so removeElementAt does not shift the
                    // elements still to be checked. The loop stops after the first match, so only
                    // one entry with this id is removed.
                    for (int i = eudVec.size() - 1; i >= 0; i--) {
                        if (((Pet) eudVec.elementAt(i)).getID() == eudID) {
                            eudVec.removeElementAt(i);
                            break;
                        }
                    }
                } else {
                    // Type 15 keeps the pet and overwrites info slot 3 with packet element 2.
                    // Clearing m_Name makes the display name be taken again from the new data.
                    eud.m_InfoData.setElementAt(process.m_vecPacket.elementAt(2), 3);
                    eud.m_Name = "";
                }

                CustomScreen screen = CtrlManager.QueryCustomScreen(146);
                if (screen != null) {
                    Eudemon.getInstance().petWndFlushCount(screen);
                    m_BusinessOne._reLoadBagObject(screen, 146005, 146004, 2, -1, -1);
                }
                break;
            }

            case 2:
            case 63: {
                CustomScreen screen = CtrlManager.QueryCustomScreen(145);
                // The bag in screen 145 is reloaded only while its var 0 equals 3. In any other
                // bag mode this packet leaves the screen as it is.
                if (screen != null && screen.getVarAt(0).getData() == 3) {
                    m_BusinessOne.m_itCtrl_vec.removeAllElements();
                    // The item list is cleared first and then refilled from the packet. Param 2
                    // gives the record count, with 4 fields per record starting at element 3.
                    Utils.insertArrayToVector(process.getByteParamAt(2), 4, 3, process.m_vecPacket,
                            m_BusinessOne.m_itCtrl_vec);
                    m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
                }
                break;
            }

            case 3: {
                int eudID = process.getIntParamAt(1);
                Pet eud = EntityManager.getEud(eudID);
                if (eud == null) {
                    return;
                }

                Vector eudVec;
                if (eud.getEudemonType() % 10 == 0) {
                    eudVec = EntityManager.m_eudemonVec;
                } else {
                    eudVec = EntityManager.m_HorseVec;
                }

                for (int i = eudVec.size() - 1; i >= 0; i--) {
                    if (((Pet) eudVec.elementAt(i)).getID() == eudID) {
                        eudVec.removeElementAt(i);
                        CustomScreen screen = CtrlManager.QueryCustomScreen(145);
                        if (screen != null && screen.getVarAt(0).getData() == 3) {
                            m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
                        }
                        break;
                    }
                }
                break;
            }

            case 4: {
                CustomScreen screen = CtrlManager.QueryCustomScreen(145);
                if (screen != null && screen.getVarAt(0).getData() == 3) {
                    for (int i = m_BusinessOne.m_itCtrl_vec.size() - 1; i >= 0; i--) {
                        // Field 0 of each stored record is compared against the item id in param
                        // 1. Only the first match from the end is removed.
                        if (((MyDataType[]) m_BusinessOne.m_itCtrl_vec.elementAt(i))[0].getData()
                                == process.getIntParamAt(1)) {
                            m_BusinessOne.m_itCtrl_vec.removeElementAt(i);
                            m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    private static void processEquipChangCmd(PacketProcess process) throws IOException {

        short type = process.getShortParamAt(0);//行动号

        if (type == 1) {
            creatMadeEquipMenu(process);
        }
    }

    private static void EditLoading(String title, String titleText, int value, int maxValue) {

        // A title of the form "text_@extra..." shows only the part before "_@". The whole split
        // array is kept in var 5 so the extra parts can be sent back to the server after OK.
        String[] strItemTemp = Utils.splitString(title, "_@");

        if (null != strItemTemp && strItemTemp.length > 1) {
            title = strItemTemp[0];
        }

        CustomScreen screen = CtrlManager.EditBox(title, "", 127, 127, false, null, null);
        if (screen != null) {

            // The second button gets a caption only when there is text and a nonzero max value.
            // Otherwise that button is disabled.
            if (!titleText.equals("") && 0 != maxValue) {
                screen.setButtonString(1005, titleText);
            } else {
                screen.disactiveCtrl(1005);
            }

            screen.disactiveCtrl(1004);
            screen.activeCtrl(1002);
            screen.reSetWnd_py_Height_wndheight(1001);

            Button btn = (Button) screen.getCtrl(1002);

            btn.m_SaveVal = 6;

            // The value is stored scaled by 10, so 10 is kept as 100. Var 4 holds the start time
            // so the elapsed time can be measured from it.
            screen.getVarAt(3).setType(value * 10);
            screen.setVarAt(4, new MyLong(System.currentTimeMillis()));

            // strItemTemp is dereferenced here without a null check, unlike the check above.
            if (strItemTemp.length > 1)//点击OK之后会把一些特定字符传回给服务端
            {
                screen.setVarAt(5, strItemTemp);
            }

            EntityManager.s_pUser.setAction(3, 1);

        }

    }

    /**
     * 物品操作及进度条
     */
    private static void processItemCmd(PacketProcess process) throws IOException {

        MyGameCanvas.setConnectNowTime(false, false);

        short id = process.getShortParamAt(0);//行动号

        int itemID;
        CustomScreen screen = null;
        screen = CtrlManager.QueryCustomScreen(145);

        switch (id) {
            case 3:

                itemID = process.getIntParamAt(1);//4个字节 id

                m_Business.deleteItem(itemID);

                break;

            case 4:
            {
                itemID = process.getIntParamAt(1);//4个字节 id

                EntityManager.delItem(itemID);

                if (null != screen) {
                    m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);

                }
            }
            break;

            case 6:

                itemID = process.getIntParamAt(1);//4个字节 id

                EntityManager.delItem(itemID, EntityManager.equipUserDB);

                break;

            case 56://放置

            {
                itemID = process.getIntParamAt(1);//4个字节 id

                short place = process.getShortParamAt(2);// 本地位置

                ItemEx item = EntityManager.getItem(itemID, EntityManager.itemDB);

                if (item != null) {
                    item.place = place;
                }

                if (null != screen) {
                    m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 0, -1, -1);

                }

            }
            break;

            case 98:

                itemID = process.getIntParamAt(1);//4个字节 id

                EntityManager.delItem(itemID, EntityManager.m_equipEudemonDB);

                break;

            case 107: {
                creatMadeEquipMenu(process);
                break;
            }

            case 112:
            case 113:

            {

                CustomScreen temp = CtrlManager.QueryCustomScreen(57);

                if (null != temp) {

                    if (id == 112) {
                        BusinessTwo.m_screenTempData = Utils.dtatVector(
                                process.getByteParamAt(1),
                                2,
                                process.m_vecPacket);
                    } else {
                        BusinessTwo.m_screenTempData2 = Utils.dtatVector(
                                process.getByteParamAt(1),
                                2,
                                process.m_vecPacket);
                    }
                }

                break;
            }

            case 120://进度条进行

            case 123: {

                if (process.getByteParamAt(1) == 1) {

                    // The progress percent uses integer math: current 37 of total 50 gives 37 *
                    // 100 / 50 = 74. A total of 0 in the packet throws ArithmeticException.
                    int temp = process.getIntParamAt(2) * 100 / process.getIntParamAt(3);

                    // Id 120 drives the build progress text and 123 drives the edit box text. Any
                    // other value in param 1 blanks the matching text.
                    if (id == 120) {
                        GameScreen.m_showBuild = Integer.toString(temp) + "%";
                    } else {
                        GameScreen.EditBoxString = Integer.toString(temp) + "%";
                    }
                } else {
                    if (id == 120) {
                        GameScreen.m_showBuild = "";
                    } else {
                        GameScreen.EditBoxString = "";
                    }
                }

                break;
            }

            case 130: {

                CtrlManager.closeCtrl(1);
                EntityManager.s_pUser.normalaction();

                break;
            }

            case 131:

            {
                EditLoading("进行中。。。", Const.button_str[142], 10, 1);
            }
            break;

            case 133://有进度条

                EditLoading("进行中。。。", Const.button_str[142], ((MyDataType) process.m_vecPacket.elementAt(1)).getData(), ((MyDataType) process.m_vecPacket.elementAt(2)).getData());

                break;

            case 135:// 修改进度条

                EditLoading(process.getStringParamAt(3), process.getStringParamAt(4), process.getIntParamAt(2), 1);

                break;

        }
    }

    /*根据服务端数据创建装备菜单*/
    private static void creatMadeEquipMenu(PacketProcess process) {

        CustomScreen screen = CtrlManager.QueryCustomScreen(57);
        if (screen == null) {
            return;
        }
        int id = screen.getVarAt(0).getData();

        int ID_base = 0;
        int col = 0;

        // Only these parent window ids have a menu layout. Each one fixes the control that anchors
        // the menu and how many packet fields make up one entry. Any other id makes no menu.
        switch (id) {
            case 2846:
            case 2877:
            case 2887:
                ID_base = 57022;
                col = 2;
                break;
            case 2827:
                ID_base = 57021;
                col = 3;
                break;
            default:
                return;
        }

        BusinessTwo.m_screenTempVec = new Vector();

        // Element 1 holds the entry count. The entries start at element 2, col fields each, with
        // the entry text in the second field. So entry i is read from element i * col + 3.
        int maxNum = ((MyDataType) process.m_vecPacket.elementAt(1)).getData();

        Utils.insertArrayToVector(maxNum, col, 2, process.m_vecPacket, BusinessTwo.m_screenTempVec);

        screen.activeCtrl(ID_base, false);
        screen.setFocusedId(ID_base);

        String[] stringData = new String[maxNum];

        for (int i = 0; i < maxNum; i++) {
            stringData[i] = process.getStringParamAt(i * col + 3);
        }

        Engine.createMenu(40, screen.getCtrl(ID_base).py, 1, 0, stringData, screen);
    }

    private static void processPlayerInfoCmd(PacketProcess process) throws IOException {

        short data;
        int pid;
        data = process.getByteParamAt(0);//第0位 数据

        MyGameCanvas.setConnectNowTime(false, false);

        switch (data) //数据
        {

            case 4:

                pid = CtrlManager.getTopWnd(1);//
            {
                CustomScreen screen = CtrlManager.QueryCustomScreen(pid);
                MapObject.canTalkNpcKey = false;

                // Control ids of a window are its window id times 1000 plus a local number. Window
                // 57 gives 57009 and 57101 for the ids passed here.
                int ID_base = pid * 1000;

                CustomScreen temp = CtrlManager.EditBox(process.getStringParamAt(1), "", 9 + ID_base, 101 + ID_base, true, screen, null);

                if (temp != null) {
                    temp.setVarAt(0, new MyBoolean(true));

                    temp.disactiveCtrl(1005);
                    temp.activeCtrl(1002);
                    temp.reSetWnd_py_Height_wndheight(1001);

                    ((Button) temp.getCtrl(1002)).m_SaveVal = 1006;
                    // Var 3 of the edit box is set to 3000 and var 4 to the open time, so that it
                    // can be timed from the moment it opened.
                    temp.getVarAt(3).setType(3000);
                    temp.setVarAt(4, new MyLong(System.currentTimeMillis()));
                }
            }
            break;

            case 5:

                CtrlManager.closeCtrl(1);

                pid = CtrlManager.getTopWnd(1);//
            {
                CustomScreen screen = CtrlManager.QueryCustomScreen(pid);
                MapObject.canTalkNpcKey = false;

                int ID_base = pid * 1000;

                CustomScreen temp = CtrlManager.EditBox(process.getStringParamAt(1), "", 9 + ID_base, 101 + ID_base, false, screen, null);

                if (temp != null) {

                    temp.setVarAt(0, new MyBoolean(true));

                    temp.disactiveCtrl(1005);//

                }
            }
            break;

            case 9:
            case 10: {
                CustomScreen temp = CtrlManager.QueryCustomScreen(23);
                if (temp != null) {
                    StringList sel = (StringList) temp.getCtrl(23008);
                    // The button text is changed only while the first list entry is selected.
                    // Packet 9 uses one label, and 10 or any other value uses the second.
                    if (sel.getSel() == 0) {
                        Grid grid = (Grid) temp.getCtrl(23003);
                        Button btn = (Button) (grid.getGridObj(20));
                        btn.setText((data == 9) ? Const.other_str[74] : Const.other_str[75]);
                    }
                }
                break;
            }
        }
    }

    private static void processSyndicateCmd(PacketProcess process) throws IOException {
        short data;

        data = process.getShortParamAt(0);
        switch (data) {
            case 29: {
                m_BusinessTwo.set_SYN_invite_dlg(process);
                break;
            }
            default:
                return;
        }

    }

    private static void processDisconnectCmd(PacketProcess process) {

        MyGameCanvas.setConnectNowTime(false, false);

        short id = process.getShortParamAt(0);

        CustomScreen temp = CtrlManager.QueryCustomScreen(56);

        switch (id) {
            case 2:

                CustomScreen.wndReflushLastPage(56, 56003);
                break;

            case 6:
                temp = CtrlManager.QueryCustomScreen(57);
                if (temp != null) {
                    temp.getVarAt(1).setType(0);

                    // The busy flag in var 1 is cleared first. Then packet 1521, action 14, asks
                    // again for the entry whose upID is taken from control 57005.
                    PacketProcess.getInstance().createPacket(1521, new MyShort((short) 14), new MyInteger(CustomScreen.getScreenBase(temp, 57005, 0).upID));
                }

                temp = CtrlManager.QueryCustomScreen(56);
                if (temp != null) {
                    temp.notifyFlushPage(0);
                }

                temp = CtrlManager.QueryCustomScreen(51);
                if (temp != null) {
                    BusinessOne.getBusiness().skillLiveListWndPacket(temp);

                }

                break;
            case 11:

            {
                m_BusinessTwo.openMsgWnd(process.getStringParamAt(1), null);
            }
            break;

            case 15:

                temp = CtrlManager.QueryCustomScreen(57);
                if (temp != null) {
                    temp.getVarAt(1).setType(0);
                }
                break;
        }
    }

    private static void processFighterInfoCmd(PacketProcess process) throws IOException //战斗者信息
    {
        BattlePlayer fighter = null;

        BattleScreen battleScreen = (BattleScreen) CtrlManager.QueryCustomScreen(24);

        short mode = process.getShortParamAt(12);
        int dbid = process.getIntParamAt(14);

        // When GameScreen.m_Mdiscretion is 1, element 1 of the packet is replaced with param 19
        // before the fighter is built. Every later read of param 1 then sees the new value.
        if (GameScreen.m_Mdiscretion == 1) {
            ((MyInteger) process.m_vecPacket.elementAt(1)).nData = process.getIntParamAt(19);
        }

        switch (mode) {
            case 4:
                fighter = new BattlePlayer(0, 0, (byte) 1, process.getIntParamAt(1), 0, 4, 2, dbid, process.getStringParamAt(10));
                break;
            case 1:
                fighter = new BattlePlayer(0, 0, (byte) 3, process.getIntParamAt(1), process.getShortParamAt(6), 1, process.getIntParamAt(3), dbid, process.getStringParamAt(10));
                break;
            case 2:
            {
                fighter = new BattlePlayer(0, 0, (byte) 3, process.getIntParamAt(1), 0, 2, process.getIntParamAt(3), dbid, process.getStringParamAt(10));

            }
            break;
            default:
                // An unknown mode returns before any use, so fighter is never null in the code
                // below.
                return;
        }

        // The fighter's info vector gets every packet element in the same order. Its param indexes
        // therefore match the packet indexes, such as 4 for the value checked next and 20 for the
        // flag.
        for (int i = 0; i < process.m_vecPacket.size(); i++) {
            fighter.m_InfoData.addElement(process.m_vecPacket.elementAt(i));
        }

        // A value of 0 or below in param 4 marks the fighter dead before it is placed on the
        // field.
        if (fighter.getIntParamAt(4) <= 0) {
            fighter.m_Status_Dead = true;
            fighter.setMode((byte) 3);
            fighter.checkPetAndDead(true);
        }

        // When flag 20 equals 1, the fighter is put in the pending list, and only while the battle
        // screen is open. Any other value registers it in fighterDB under dbid and loads it
        // straight away.
        if (fighter.getByteParamAt(20) == 1) {
            if (battleScreen != null) {
                BattleScreen.m_fightDB_temp.addElement(fighter);
            }
        } else {
            EntityManager.fighterDB.add(dbid, fighter);
            if (battleScreen != null) {
                battleScreen.loadBattle(dbid);
            }
        }

    }

    private static void processItemTypeInfoCmd(PacketProcess process) throws IOException {

        MyGameCanvas.setConnectNowTime(false, false);

        CustomScreen temp = null;

        temp = CtrlManager.QueryCustomScreen(9);
        if (null == temp) {
            // The info window is opened if it is not already on top, so temp is never null below
            // unless openCtrl fails.
            temp = CtrlManager.openCtrl(9);
        }

        short type = process.getByteParamAt(0);

        if (type != 99)//相当于物品信息
        {
            temp.titleCtrl(Const.button_str[2]);
            m_Business.setSeeScreenString(process.getShortParamAt(1), process.getIntParamAt(2), Utils.splitString(process.getStringParamAt(3), "_"), temp);

        } else { //脚本弹出
            // In script mode everything from element 3 onward is passed as 3-field records.
            m_Business.openSeeWndScript(temp, false, process.getStringParamAt(2), process.getStringParamAt(1), Utils.dtatVector(process.m_vecPacket.size() - 3, 3, process.m_vecPacket));

        }

    }

    private static void processMapItemCmd(PacketProcess process) throws IOException {

        byte type = process.getByteParamAt(0);
        int effectID = process.getIntParamAt(1);
        int posX = process.getIntParamAt(2);
        int posY = process.getIntParamAt(3);
        int playTime = process.getIntParamAt(4);
        int targetID = process.getIntParamAt(5);
        byte attachMode = process.getByteParamAt(6);

        switch (type) {
            case 14: { // 添加特效
                Npc npc;
                if (attachMode == 2) {
                    npc = EntityManager.getNpc(targetID);
                    if (npc == null) {
                        return;
                    }
                    // An NPC that already carries this effect id is left untouched, so a repeated
                    // add packet does not stack a second copy.
                    if (npc.getEffect(effectID) != null) {
                        return;
                    }
                } else {
                    // 新建一个承载特效的临时NPC
                    int npcID = Npc.EffectNpcID - 1;
                    Npc.EffectNpcID = npcID;
                    npc = EntityManager.addNPC(npcID, 0);
                    Vector infoData = npc.m_InfoData;
                    // The new NPC's info vector is rebuilt from scratch in a fixed field order:
                    // id, x, y, then zero or empty defaults. Later readers index into it by
                    // position, so the order and count of these addElement calls must stay as they
                    // are.
                    infoData.removeAllElements();
                    infoData.addElement(new MyInteger(npcID));
                    if (attachMode == 1) {
                        MapObject owner;
                        if (targetID == EntityManager.s_pUser.getID()) {
                            owner = EntityManager.s_pUser;
                        } else {
                            owner = EntityManager.getOtherPlayer(targetID);
                        }
                        // If the player to attach to is not known, the carrier NPC that was just
                        // added is removed again, so no empty NPC is left on the map.
                        if (owner == null) {
                            EntityManager.delNpc(npcID);
                            return;
                        }
                        infoData.addElement(new MyShort((short) owner.m_ucmapX));
                        infoData.addElement(new MyShort((short) owner.m_ucmapY));
                    } else {
                        infoData.addElement(new MyShort((short) posX));
                        infoData.addElement(new MyShort((short) posY));
                    }
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyShort((short) 0));
                    infoData.addElement(new MyShort((short) 0));
                    infoData.addElement(new MyString(""));
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyByte((byte) 0));
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyInteger(0));
                }

                // The effect id is split into a resource group and a frame index: effectID 12345
                // gives resource "120000" (12345 / 1000 = 12, times 10000) and index 345 (12345 %
                // 1000).
                ISpriteEx effect = npc.effectMgr.addEffect("" + effectID / 1000 * 10000, effectID % 1000);
                npc.updatePosition();
                if (effect != null) {
                    // playTime arrives in seconds and playTimeS holds milliseconds, so 3 becomes
                    // 3000. It is set only when addEffect returned a sprite.
                    effect.playTimeS = playTime * 1000;
                }
                break;
            }

            case 15: { // 删除特效
                Npc npc = EntityManager.getNpc(targetID);
                if (npc == null) {
                    return;
                }
                // An effect id of 0 means every effect on the NPC is cleared, not one effect with
                // id 0.
                if (effectID == 0) {
                    npc.effectMgr.m_vecEffect.removeAllElements();
                } else {
                    npc.deleEffect(effectID);
                }
                break;
            }
        }
    }

    private static void processTradeCmd(PacketProcess process) throws IOException {

        short operator = process.getShortParamAt(0);

        CustomScreen t_screen = null;

        switch (operator) {
            case 0x05: {
                // Without a current user the request is answered with packet 1056 and action 4,
                // echoing the requester's id, instead of opening the trade window.
                if (EntityManager.s_pUser != null) {
                    CtrlManager.closeAllScreen(0); //关闭所有窗口
                    t_screen = CtrlManager.openCtrl(20);
                    t_screen.getVarAt(1).setType(process.getIntParamAt(1));
                } else {
                    PacketProcess.getInstance().createPacket(1056, new MyShort((short) 0x4), (MyDataType) process.m_vecPacket.elementAt(1));
                }

                break;
            }
            case 0x0b: {
                t_screen = CtrlManager.QueryCustomScreen(20);
                if (t_screen != null) {
                    t_screen.getVarAt(1).setType(0);
                    CtrlManager.closeCtrl(20); //关闭交易窗口
                }

                break;
            }
            case 0x0c: {
                engine.closeMenuWnd();
                CtrlManager.closeCtrl(93);
                CtrlManager.closeCtrl(20); //关闭交易窗口
                t_screen = CtrlManager.QueryCustomScreen(1);
                // The shared dialog 1 is closed only when its mode points to the trade window, so
                // dialogs opened for other windows stay open.
                if (t_screen != null && m_Business.wnd_id_mode == CtrlManager.idWndtoidCtrl(20) + 1) {
                    CtrlManager.closeCtrl(1);
                }
                break;
            }
            case 33:
            case 34: {
                MyGameCanvas.setConnectNowTime(false, false);
                CustomScreen temp = CtrlManager.QueryCustomScreen(23);
                if (temp != null) {
                    StringList sel = (StringList) temp.getCtrl(23008);
                    if (sel.getSel() == 0) {
                        Grid grid = (Grid) temp.getCtrl(23003);
                        Button btn = (Button) (grid.getGridObj(2));
                        btn.setText((operator == 33) ? Const.other_str[74] : Const.other_str[75]);
                    }

                }
                break;
            }
        }
    }

    private static void processNpcActquest(PacketProcess process) throws IOException {

        MyGameCanvas.setConnectNowTime(false, false);

        short operator = process.getShortParamAt(0);

        CustomScreen screen = null;

        switch (operator) {
            case 12:

            case 13:

            case 14:

            case 15:

            {
                screen = CtrlManager.QueryCustomScreen(67);

                if (null != screen) {
                    if (operator == 13) {
                        screen.disactiveCtrl(67006);
                    }

                    ((Grid) screen.getCtrl(67007)).setSel(2);
                    screen.getVarAt(1).setType(process.getIntParamAt(1));
                    screen.getVarAt(4).setType(process.getIntParamAt(2));

                    MyLong temps = (MyLong) screen.getVarAt(3);
                    temps.lData = System.currentTimeMillis();

                    screen.setWndCtrlPos(67009);
                }
            }
            break;

            case 19: {
                m_BusinessTwo.openTaskDesWnd(null, 19, process.getIntParamAt(1));

                break;
            }
        }

    }
}
