package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Utils;

import java.util.Vector;
import work.api.Const;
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

    private Engine m_Engine = Engine.getInstance();

    
    public Vector m_itCtrl_vec;
    public byte m_unBinding;
    
    public void itCtrlMenuComm(CustomScreen screen)
    {
        String menuName = m_Engine.getMenuSelStr(10);
        ScreenBase btn = CustomScreen.getScreenBase(screen, 145005, 1000);

        // Var 0 selects the menu family. Types 4 and 5 are player and team menus, and all others
        // are item, pet or storage menus.
        int type = screen.getVarAt(0).getData();
        if(type == 4 || type == 5 )
        {
            String pname = "";
            // For type 4 with list entry 122 selected, the name comes from field 1000 of the
            // focused row. In every other case it comes from field 1001.
            if( type == 4 
             && CustomScreen.getListCurStr(screen, 145003).equals(Const.button_str[122]))
                pname = btn.getString();
            else
                pname = CustomScreen.getScreenBase(screen, 145005, 1001).getString();
            // The empty statement is deliberate. When playerMenuCommand handles the entry, the
            // team menu chain below is skipped, but the close step for type 5 still runs.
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
                // Only the team leader may disband. Other players get no feedback here.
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
                    // A leader who leaves while members remain must confirm in a dialog first. A
                    // leader alone leaves directly.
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
            // Type 5 closes window 145 after any player or team command, including ones that only
            // open a dialog.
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
                // "&&" binds tighter than "||", so this reads as (type 2 with subtype 1 or list
                // entry 9) or (type 6 with subtype 2). Only these cases use downID, and the rest
                // use upID.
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
                // The item lookup result is used without a null check, so btn.upID must name an
                // item in m_itCtrl_vec.
                if(!ItemEx.TestType(100, itemex.itemTypeID) && !ItemEx.TestType(110, itemex.itemTypeID))
                {
                    // Items whose converted type id lies strictly between 2315000000 and
                    // 2319999999 skip the normal use path; only opcode 111 goes out, with no item
                    // id, and the method returns.
                    if(ItemEx.convertInt(itemex.getitemtypeid()) > 2315000000L
                            && ItemEx.convertInt(itemex.getitemtypeid()) < 2319999999L)
                    {
                        PacketProcess.getInstance().createPacket(1009, new MyShort((short)111));
                        return;
                    }
                    if(ItemEx.TestType(20, itemex.itemTypeID))
                    {
                        // userRule / 1000 takes the thousands group. Only groups 1 and 3 may use
                        // type 20 items, and any other group shows a message and sends nothing.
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
                            // m_unBinding records which unbinding kind (1 for type 54, 2 for type
                            // 52) the bag picker opened for. Its later handler has to read the
                            // same value.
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
                // Bit 64 of ucMonopoly marks a stackable item. The quantity edit box replaces the
                // drop, so nothing is dropped or deleted here until it is confirmed.
                if((itemex.ucMonopoly & 64) != 0)
                {
                  // 堆叠物品: 先输入数量
                  CtrlManager.EditBox(Const.other_str[14], "", CtrlManager.idWndtoidCtrl(145) + 2, -1, false, 
                  		screen, null);
                  return;
                }
                // The whole amount is dropped at once. Type 21 items stay in the local list after
                // the drop, while every other type is removed at once by id.
                m_Engine.dropItem(itemex, itemex.amount);
                if(ItemEx.TestType(21, itemex.getitemtypeid()))
                    return;
              	m_Business.deleteItem(itemex.ID);
            }
            else if(menuName.equals( Const.button_str[8] ) || menuName.equals( Const.button_str[7] ))
            {
                // Type 3 sends the storage opcode 1130 (4 for button 8, 3 for button 7) and clears
                // var 4 first. Other types update the local list before the packet.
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
                    // The bag is reloaded after the local delete and before the packet, so the
                    // grid already leaves out the moved item.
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
                // Sell price is half the item's money. With the user flag at m_InfoData index 21
                // equal to 1 it is raised 30 percent first, rounded: money 100 gives (1300 + 5) /
                // 10 / 2 = 65 instead of 50.
                int price = itemex.money / 2;
                if(((MyByte)EntityManager.s_pUser.m_InfoData.elementAt(21)).bData == 1)
                {
                    price = (itemex.money * 13 + 5) / 10 / 2;
                }
                int total;
                // With bit 0x80 of ucMonopoly set the price is per unit and scales by amount.
                // Otherwise money is for a full stack of amountLimit, so price 50, amount 3, limit
                // 10 gives 15. Integer division can reach 0, which the floor below lifts to 1. An
                // amountLimit of 0 on this path throws.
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
    	// Returns false only when opt matches none of the player entries, so the caller can fall
    	// through to the team entries.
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
        // The tip shows only for type 2 with subtype 1. Var 1 is read without a null check.
        if(screen.getVarAt(0) != null && screen.getVarAt(0).getData() == 2)
            if(screen.getVarAt(1).getData() == 1)
            {
                if(screen.getfocusedID() == 145005)
                {
                    Grid grid = (Grid)screen.focusedCtrl;
                    int line = grid.getGridCurLine();
                    int maxCol = grid.getSelMaxCol();
                    // Row cells are addressed as line * maxCol + column. Column 1 holds the item
                    // text and column 2 the button whose m_SaveStr gives the second tip line. On
                    // line 2 with 4 columns, those are cells 9 and 10.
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
        // Returns true only when a request packet was sent. Rejected cases show a message and
        // return false.
        boolean ret = false;
        if(opt == 2)
        {
            // Duel requests need Business.isaskPkOPpen and a target visible as another player.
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
            // A player already in a team cannot be invited again. Otherwise the target must be
            // visible.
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
                // With var 0 at 0, the left key opens the skill list window for the focused
                // entry's upID instead of showing a menu.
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
        // Even slots are header buttons, and the list at slot + 1 belongs to the header. Returns
        // true when the list is or becomes open. Opening an already visible list leaves it
        // unchanged.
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
        // An odd slot is a list. Closing it resets its header at slot - 1 to "+" and moves focus
        // back to the header.
        screen.disactiveCtrl(slot);
        Button btn = (Button)CustomScreen.getScreenBase(screen, slot - 1, 0);
        btn.setText("+");
        screen.setWndCtrlPos(slot - 1);
        return false;
    }
    
    // 技能列表: 打开窗口 / 菜单操作
    public void skillListOkCtrl(CustomScreen screen, int opt, int pro)
    {
        // A null screen means open window 36 first. Var 0 keeps opt so later menu handling knows
        // the mode, and paging asks 1103/23 with pro as the argument.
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
                    // Only mode 1 builds a menu. Page 102 offers just button 2, and other pages
                    // add the shortcut and shout entries.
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
        // Tab 0 is fetched from the server, while tab 1 only refreshes the paged data. In both
        // cases the text box is cleared and the grid hidden.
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
            // Entries with upID 0 send the info request for downID at once, without a menu.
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
    	// Every id from 320001 to 339999 uses the same branch as 320001. The full original id is
    	// still passed on. Unknown ids do nothing.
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
        // Only grid 38004 reacts. A menu choice sends info or starts a chat, and any other input
        // opens that menu.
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
}
