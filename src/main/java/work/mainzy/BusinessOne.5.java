package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.Utils;

import java.util.Vector;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Edit;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.wnds.BattleScreen;

public class BusinessOne {
    public BusinessTwo m_BusinessTwo;
    public Vector m_bagScreenItemVec;
    String[]	m_bagScreenMenu;
    public Vector m_itCtrl_vec;
    public Vector m_petCtrl_vec;
    public byte m_unBinding;
    private Engine m_Engine = Engine.getInstance();

    /**
     * 物品添加到对象表-按打开背包的窗口过滤物品
     *
     * @param customScreen
     * @param flags
     * @param vector
     * @return
     */
    public Vector _filterItem(CustomScreen customScreen, int flags, Vector vector) {
        CustomScreen bagScreen = null;
        if (customScreen == null) {
            return null;
        }

        int iSize;
        ItemEx		itemEx;
        Vector		vTemp;

        vTemp = new Vector();

        iSize = vector.size();

        // Screen IDs are window ID times 1000 plus a control number, so dividing by 1000 gives the
        // window; for example 93005 / 1000 is 93, the bag window.
        int screenID = customScreen.getID()/1000;
        // Window 93 is the bag; its filter depends on which window opened it, and that window is
        // looked up here so the cases below can read its controls and variables.
        if (screenID == 93) {
            bagScreen = CtrlManager.QueryCustomScreen(Const.CREATE_BAG_WNDID);
        }

        for (int i = 0; i < iSize; ++i) {
            itemEx = (ItemEx)vector.elementAt(i);

            // 特殊处理
            if (screenID != 93) {
                // Outside the bag, only window 145 in mode 2 filters: items with no money value or
                // of type 21 are dropped.
                if (screenID == 145 && customScreen.getVarAt(0).getData() == 2 &&
                        (itemEx.money == 0 || ItemEx.TestType(21, itemEx.itemTypeID))) {
                    continue;
                }
            } else {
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
                        if (!ItemEx.testProfession(itemEx.reqPro, (EntityManager.s_pUser.getByteParamAt(6) / 10)))
                            continue;

                        byte battleType = BattleScreen.battleType;
                        // The thousands digit of userRule is compared with the battle type; for
                        // example userRule 5000 gives rule 5, which is kept only in battle type 3.
                        int rule = (itemEx.userRule / 1000) % 10;
                        boolean bvalid = battleType == 1 ? rule == 4 :
                                battleType == 8 ? rule == 7 :
                                        battleType == 3 ? rule == 5 :
                                                battleType == 4 && rule == 6;

                        // Rule values 2 and 3 pass in every battle type, whatever the
                        // battle-specific match gave.
                        if (!bvalid && itemEx.userRule / 1000 != 2 && itemEx.userRule / 1000 != 3)
                            continue;
                        break;
                    }
                    case 57: {
                        int data = bagScreen.getVarAt(0).getData();
                        boolean bskip;
                        if (bagScreen.getfocusedID() == 57004) {
                            if (data == 2847) {
                                // Whether an item can be fused is checked against the first shared
                                // data set when control 57004 has focus and the second when 57010
                                // has focus.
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

                        // In mode 2891 an item is dropped when it has no price, or when it already
                        // sits in slot 57004 or 57006 and cannot be split (not stackable, or fewer
                        // than 2 in the stack).
                        if (bskip || data == 2891 && (itemEx.price <= 0 ||
                                (CustomScreen.getScreenBase(bagScreen, 57004, 1000).downID == itemEx.ID ||
                                        CustomScreen.getScreenBase(bagScreen, 57006, 1000).downID == itemEx.ID) &&
                                        (!itemEx.typeOverAdd() || itemEx.amount < 2)))
                            continue;
                        break;
                    }
                    case 122: {
                        int tavartrait_temp;
                        tavartrait_temp = ((StringList) bagScreen.getCtrl(122004)).getSel();
                        // An item is kept if it is type 27 with list selection 0, or type 20 whose
                        // rule digit equals the selection plus one or equals 3; the pre-increment
                        // changes the local value only inside this test.
                        if ((tavartrait_temp != 0 || !ItemEx.TestType(27, (int) ItemEx.convertInt(itemEx.itemTypeID))) &&
                                (!ItemEx.TestType(20, (int) ItemEx.convertInt(itemEx.itemTypeID)) ||
                                        itemEx.userRule / 1000 != ++tavartrait_temp && itemEx.userRule / 1000 != 3))
                            continue;
                        break;
                    }
                    case 145:
                        // Unbinding mode 1 keeps only unbound items of types 100 and 110; mode 2
                        // keeps only bound ones; any other mode keeps everything.
                        if (m_unBinding == 1
                                ? itemEx.ucBinding == 1 || !ItemEx.TestType(100, itemEx.itemTypeID)
                                || !ItemEx.TestType(110, itemEx.itemTypeID)
                                : m_unBinding == 2 && (itemEx.ucBinding == 0
                                || !ItemEx.TestType(100, itemEx.itemTypeID)
                                || !ItemEx.TestType(110, itemEx.itemTypeID)))
                            continue;
                        break;
                }
            }

            // Inserting at index 0 reverses the kept items, so the list shown in the bag is in the
            // opposite order to the input vector.
            vTemp.insertElementAt(itemEx, 0);
        }
        // The filtered list is also stored on the window's field, so a later selection by grid
        // line indexes this same list.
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
                        // nEvoType packs allowed pact types as decimal digits; for example 312
                        // lets types 2, 1 and 3 through. A pet is added once for each digit it
                        // matches, so repeated digits add duplicates.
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

            // Window 145 in mode 4 leaves out players already in the team.
            if (screenID == 145 && customScreen.getVarAt(0).getData() == 4) {
                if (Business.isInTeam(oplayer))
                    continue;
            }

            vTemp.addElement(oplayer);
        }

        bagObjDataChg(screenID, vTemp);
        return vTemp;
    }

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

            // Skills are filtered only when the bag is opened from battle window 24; flag 65536
            // also requires a weapon that fits the skill.
            if (screenID == 93 && Const.CREATE_BAG_WNDID == 24) {
                if (flags == 65536) {
                    if (!EntityManager.s_pUser.haveWeapon((mydata[1].getData() % 100000) / 1000, level, maxLevel))
                        continue;
                }

                // Skills with field 7 not positive or equal to 20, or with field 9 set, are never
                // listed.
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
     * Only windows 93, 145 and 146 keep their list; other IDs are returned without being stored.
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
            // A valid bag type means the grid lists objects from the vector; otherwise the
            // control's own screen base is returned as the selection.
            if (ItemEx.getBagType(getBagTypeStr_chg(customScreen, bt)) != -1) {
                if (vector != null) {
                    Grid grid = (Grid) customScreen.getCtrl(itemCtrlID);

                    int line = grid.getGridCurLine();
                    // With mode bit 0x2000 the grid scrolls, so the visible line is offset by the
                    // saved first row to get the vector index.
                    if ((grid.mode & 0x2000) != 0) {
                        line += grid.m_saveData[0];
                    }

                    // A line past the end of the list, for example an empty grid, returns null
                    // instead of throwing.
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
        // The window is closed only after the object has been read, so its controls are still
        // there when they are read.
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
        return get_bag_obj(CtrlManager.QueryCustomScreen(93), 93006, 93005, m_bagScreenItemVec, Close);
    }

    /**
     * 获得背包物品
     * @param Close
     * @return
     */
    public  ItemEx get_bag_item(boolean Close) {
        return (ItemEx)get_bag_obj(Close);
    }

    /**
     * 获得背包宠物
     * @param Close
     * @return
     */
    public  Pet get_bag_Pet(boolean Close) {
        return (Pet)get_bag_obj(Close);
    }

    /**
     * 菜单
     *
     * @param customScreen
     */
    public void _bagScreenLeftCtrl(CustomScreen customScreen) {
        if (customScreen == null || m_bagScreenItemVec == null) {
            return;
        }

        if (customScreen.getfocusedID() != 93005)
            return;

        Object	pObject;

        // A menu or event is raised only when the focused cell holds an object.
        pObject = get_bag_obj(customScreen, 93006, 93005, m_bagScreenItemVec, false);
        if (pObject == null)
            return;

        if (m_bagScreenMenu != null)
            Engine.createMenu(m_bagScreenMenu, customScreen);
        else
            bagScreenNotitfy(customScreen);
    }

    public  void _bagScreenMenuCommand(CustomScreen customScreen) {
        String str;
        Object pObject;
        ScreenBase sb;
        str = m_Engine.getMenuSelStr(10);

        pObject = get_bag_obj(customScreen, 93006, 93005, m_bagScreenItemVec, false);
        sb = CustomScreen.getScreenBase(customScreen, 93005, 1000);

        // The first button sends a packet chosen by the kind of object; a screen base is matched
        // by upID, and in window 93 also by downID (32 item, 2 pet, 64 player).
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
                String string = customScreen.getVarAt(3).toString();
                // An empty prompt in variable 3 sends the script at once; otherwise an edit box
                // asks first, with "@#" replaced by the selected name.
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
        int event;
        CustomScreen aimScreen = CtrlManager.QueryCustomScreen(Const.CREATE_BAG_WNDID);
        // With no target window or no listener the bag just closes instead of notifying.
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


    public int get_bag_obj_event(CustomScreen customScreen, int t) {
        //BagType
        int atype = ItemEx.getBagType(getBagTypeStr_chg(customScreen, t));
        // The bag type range sets the event code: below 256, below 1024, below 65536, up to
        // 262144, or above 4194304 returns the type itself. Unknown types and the gap between
        // 262144 and 4194304 fall through to 1970000000.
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
    private String getBagScriptDescri(int nKey, Vector vLst) {
        MyDataType[] pObj;
        int iSize;
        iSize = vLst.size();
        for (int i = 0; i < iSize; i++) {
            pObj = (MyDataType[])vLst.elementAt(i);
            if (pObj[0].getData()== nKey)
                return pObj[1].toString();
        }
        // An empty string is returned when no entry has the key.
        return "";
    }

    /**背包执行脚本
     *
     * @param customScreen
     */
    public void bagScreenScriptPacket(CustomScreen customScreen) {
        MyDataType[] pData;
        int three_wndscrID = 1;
        int four_wndscrID = 4;
        int noDeldisposable = 0;
        pData = (MyDataType[])customScreen._getVarAt(three_wndscrID);
        ScreenBase sb = CustomScreen.getScreenBase(customScreen, 93005, 1000);
        // The selected object's upID is written into the script data before sending, so the packet
        // names the chosen object.
        pData[2].setType(sb.upID);
        PacketProcess.getInstance().createPacekt( pData, 0x00);
        // The bag closes after sending only when variable 4 is 0.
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
        ScreenBase sb;
        // Only the first column of each row is checked; a match on object kind and ID means the
        // object is already in the consignment grid and is filtered out.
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
        ItemEx	siBase;
        Pet		pPet;

        if ( pObject instanceof Pet ) {
            pPet = (Pet)pObject;
            // Only pets with fight flag 1 are refused here; window 70 shows a message and window
            // 104 asks for confirmation.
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
            // Rule set 2 is used for window 70 and 3 for 104; if a rule fails a message is shown
            // and nothing else happens.
            if (itemSelectRuleMsg(siBase, ((Const.CREATE_BAG_WNDID == 70) ? 2 : 3) ) )
                return;
            if (((Const.CREATE_BAG_WNDID == 104) && ((siBase.ucMonopoly & 0x0200) != 0))) {
                StringBuffer pstr = Utils.AppendStr(null, "*2");
                Utils.AppendStr(pstr, siBase.name);
                Utils.AppendStr(pstr, Const.other_str[596]);
                CtrlManager.EditBox(pstr.toString(), "", CtrlManager.idWndtoidCtrl(93) + 2, -1, false, customScreen, null);
            } else {
                // Stackable items with more than one in the stack ask for a quantity first.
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
        // The quantity must be between 1 and the stack size; with no quantity window it defaults
        // to 1.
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
        // Checks run in order and only the first failing rule's message is shown; true means the
        // item was refused.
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
                    // In mode 2878 pets below level 20 are refused, and the message wording
                    // changes for mount-type pets.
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
                    // The same pet cannot be chosen for slot 57006 if it is already in 57004.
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

        // Activating a control that is already visible only moves focus to it.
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

}
