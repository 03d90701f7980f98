package work.ui;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.RMS;
import base.utils.Utils;

import work.api.AdvancedString;
import work.api.ApiEventListener;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.BusinessTwo;
import work.mainzy.CmdProcessor;
import work.mainzy.Engine;
import work.mainzy.Eudemon;
import work.mainzy.GameScreen;
import work.mainzy.MyGameCanvas;
import work.mainzy.MyMidlet;
import work.mainzy.PacketProcess;

/**
 * Routes UI events for every custom window; the window number is this.id/1000, and each case
 * handles the events for one window.
 */
public class CustomScreen extends ScreenBase implements ApiEventListener {

    private static Business m_Business = Business.getBusiness();
    private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
    private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
    private static Engine m_Engine = Engine.getInstance();


    /**
     * 主接口
     * @param event 事件类型，对应的控件
     * @param ctrl 事件控件
     */
    @Override
    public void notifyEvent(int event, ScreenBase ctrl)
    {
        int cid = ctrl.id;
        // Control ids are window*1000+n, so integer division gives the window number. For example,
        // 57004 / 1000 = 57, and control 57004 belongs to window 57.
        int wndID = this.id/1000;
        switch(wndID)
        {
            case 57:
                {
                    if(event == 1789450000)
                    {
                        m_Business._madeEquipMenuCommand(this);
                    }
                    else if(event == 1930000000 || event == 1940000000)
                    {
                        m_Business._madeEquipBagCommand(this);
                    }
                    //-----合成按钮
                    else if(event == (id + 1))
                    {
                        Grid gi = (Grid)this.getCtrl(57004);
                        int line = gi.getSelMaxCol();
                        ScreenBase sb;
                        MyDataType[] arrgd = new MyDataType[gi.getSelMaxLine()];
                        for(int i=0;i<arrgd.length;i++)
                        {
                            // i*line is the index of the first cell of line i. With 3 columns,
                            // line 2 starts at cell 6.
                            sb = gi.getGridObj(i*line);
                            // An empty first cell (upID -1) means the number typed in column 2 of
                            // that line is sent as an int. Otherwise the cell's upID is sent,
                            // narrowed to a byte.
                            if(sb.upID==-1)
                            {
                                // Integer.parseInt throws NumberFormatException if the column 2
                                // text is not a number.
                                arrgd[i] = new MyInteger(Integer.parseInt(gi.getGridObj(i*line+2).getString()));
                            }
                            else
                            {
                                // The (byte) cast keeps only the low 8 bits, so upID values above
                                // 127 wrap to negative numbers.
                                arrgd[i] = new MyByte((byte)sb.upID);
                            }
                        }
                        // One value per grid line is sent after the byte upID of entry 0 of
                        // control 57003.
                        PacketProcess.getInstance().createPacket(1107,new MyShort((short)44),new MyByte((byte)getScreenBase(this, 57003, 0).upID),arrgd);
                        MyGameCanvas.setConnectNowTime(true, false);
                    }
                    break;
                }
            case 56:
                {
                    if(event==1789450000)
                    {
                        m_Business.formulaStudyMenuCommand(this);
                    }
                    else if(cid==56002)
                    {
                        CtrlManager.closeCtrl(56);
                    }
                    break;
                }
            case 53:
                {
                    Button medit = (Button)getCtrl(53021);
                    // The saved text is sent only when Utils.unmeralString accepts it. The
                    // parseInt below runs only after that check.
                    if(cid == 53016 && Utils.unmeralString(medit.m_SaveStr))
                    {
                        PacketProcess.getInstance().createPacket(1518, new MyShort((short)11), new MyInteger(Integer.parseInt(medit.m_SaveStr)), new MyByte((byte)((StringList)getCtrl(53016)).getSel()));
                    }
                    else if( cid>=53001&&cid<=53015 && !(medit=(Button)getCtrl(cid)).getString().equals("") && Utils.unmeralString(medit.m_SaveStr))
                    {
                        PacketProcess.getInstance().createPacket(1518, new MyShort((short)12), new MyInteger(Integer.parseInt(medit.m_SaveStr)), new MyByte((byte)((StringList)getCtrl(53016)).getSel()) );
                    }
                    break;
                }
            case 51:
                {
                    if(event==1789450000)
                    {
                        m_BusinessOne.skillLiveListWndMenuComm(this);
                    }
                    break;
                }
            case 48:
                {
                    if(event==1789450000)
                    {
                        m_Business.currMapWnd_Menu(this);
                    }
                    else if(event==1970000000)
                    {
                        m_Business.currMapWnd_BagMenu(this) ;
                    }

                    break;
                }
            case 46:
                {
                    if(event == this.id+2)
                    {
                        PacketProcess.getInstance().createPacket(1205, new MyShort((short)6));
                        MyGameCanvas.setConnectNowTime(true, false);
                    }
                    break;
                }
            case 45:
                {
                    if(event==1789450000)
                    {
                        m_Business.mapFindRoadMenuCommand(this);
                    }
                    break;
                }
            case 43:
                {
                    if(event==1789450000)
                    {
                        m_BusinessTwo.achDetailWndMenuCommand(this);
                    }
                    break;
                }
            case 42:
                {
                    if(event==1789450000)
                    {
                        m_BusinessTwo.achieveMentWndMenuComm(this);
                    }
                    break;
                }
            case 41:
                {
                    if(event==1789450000)
                    {
                        m_BusinessTwo.masterWndMenuCommand(this);
                    }

                    break;
                }
            case 40:
                {
                    if(event==this.id+1)
                    {
                        // The quantity entered in window 1's edit control must be between 1 and
                        // 99.
                        int count = ((Edit)CtrlManager.QueryCustomScreen(1).getCtrl(1003)).getNumString();
                        if(count<=0||count>99)
                        {
                            CtrlManager.MessageBox(Const.other_str[189]);
                            return;
                        }
                        ScreenBase sb;
                        // Because || short-circuits, parseInt runs only when the text is a valid
                        // integer. The purchase goes ahead when the text is not an integer or its
                        // value is at least count; otherwise the text of control 40020 is shown.
                        if(!AdvancedString.unmeralStringInt((sb=getScreenBase(this, 40014,1003)).getString())||Integer.parseInt(sb.getString())>=count)
                        {
                            // When variable 0 holds 2884, command 13 is sent with the focused map
                            // object. Any other value sends command 11 with object id 0.
                            if(this.getVarAt(0).getData() == 2884)
                            {
                                CmdProcessor.sendShopCmdPacket((byte)13, GameScreen.focusedMapObjId, getScreenBase(this, 40014,1000).upID, (short)count, (byte)0);
                            }
                            else
                                CmdProcessor.sendShopCmdPacket((byte)11, 0, getScreenBase(this, 40014,1000).upID, (short)count, (byte)0);
                            
                            // The page is refreshed right after the purchase request.
                            notifyFlushPage(0);
                        }
                        else
                            CtrlManager.MessageBox(getCtrl(40020).getString());
                    }
                    else if( event==1789450000)
                    {
                        m_BusinessTwo.specialShopMenuCommand(this);
                    }
                    break;
                }
                
            case 38:
                {
                    if(event==1789450000)
                    {
                        m_BusinessOne.PpaaviOkCtrl(this);
                    }
                    break;
                }
            case 36:
                {
                    if(event==1789450000)
                    {
                        m_BusinessOne.skillListOkCtrl(this,event,0);
                    }
                    break;
                }
            case 35:
                {
                    if(event==1789450000)
                        m_BusinessOne.skillSortLeftCtrl(this,event);
                    break;
                }
            case 34:
                {
                    if(event==1789450000)
                    {
                        m_BusinessTwo.synSystemLeftCtrlList(this,event);
                    }
                    
                    break;
                }
            case 33:
                {
                    if(event==1789450000)
                    {
                        m_BusinessTwo.synSystemLeftCtrl(this,event);
                    }
                    else if(event==this.id+1  ||event==this.id+3 ||event==this.id+4   )
                    {
                        m_BusinessTwo.synSystemLeftCtrl(this,event);
                    }
                    break;
                }
            case 26:
                {
                    if(event==1789450000)
                    {
                        m_BusinessTwo.TalendMenu(this);
                    }
                    break;
                }
            case 23:
                {
                    if(event == 1789450000)
                    {
                        m_BusinessOne.sysSetMenuComm(this);
                    }
                    break;
                }
            case 22:
                {
                    if( event == 1789450000 || event == 1930000000 || event == 1940000000)
                    {
                        m_BusinessOne.ChatMenuCommand(this, event, 22001);
                    }
                    break;
                }
            case 21:
                {
                    if( event == 1789450000 || event == 1930000000 || event == 1940000000)
                    {
                        m_BusinessOne.ChatMenuCommand(this, event, 21006);
                    }
                    break;
                }
            case 20:
                {
                    if(event == this.id+1)
                    {
                        ScreenBase tempEdit = CtrlManager.QueryCustomScreen(1).getCtrl(1003);
                        
                        String info = tempEdit.getString();
                        // Empty or negative input is treated as "0". Any other non-digit text
                        // still makes parseInt throw.
                        if (info.equals("") || Integer.parseInt(info) < 0)
                            info = "0";
                        
                        // The amount is checked against the user's integer parameter 15 before the
                        // single-trade cap below.
                        if(Integer.parseInt(info)> EntityManager.s_pUser.getIntParamAt(15) )
                        {
                            CtrlManager.MessageBox(Const.other_str[485]);
                            return;
                        }

                        // 9*10000*1000 = 90,000,000, the largest amount allowed in a single trade.
                        if(Integer.parseInt(info)>9*10000*1000)   //单次交易金额不能超过9千万
                        {
                            CtrlManager.MessageBox("交易金额太大，单次交易最大金额为9千万!");
                            return;
                        }

                        // The checked amount is written into entry 1 of grid 20004.
                        ScreenBase ctrl1 = getScreenBase(this, 20004,1);
                        ((Button)ctrl1).setText(info);
                    }
                    else if(event==1789450000)
                    {
                        m_Business._businessMenuCommand(this);
                    }
                    else if( event==1930000000 || event ==1940000000)
                    {
                            Grid gi = (Grid)getCtrl(20004);
                            BusinessTwo.gridAddObj(gi, m_BusinessOne.get_bag_obj(true), null);
                            
                            int col = gi.getSelMaxCol();
                            // scan the lines from the last one upward while they are occupied
                            for(int i=gi.getSelMaxLine()-1; i>0 && gi.getGridObj(i*col).upID != -1; --i){
                                if(i==1)
                                    CtrlManager.MessageBox("交易栏已满！");
                            }
                    }
                    break;
                }
            case 12:
                {
                    // Window 12 compares events against idWndtoidCtrl(12) instead of this.id.
                    int wndCtrlID = CtrlManager.idWndtoidCtrl(12);
                    if( (wndCtrlID+1 == event)||(wndCtrlID+2 == event)||((wndCtrlID+3) == event)||(1789450000 == event ) )
                    {
                        m_Business.FriendsMenuCommand(event, this);
                    }
                    break;
                }
            case 9:
                {
                    if(event==this.id+1)
                    {
                        PacketProcess.getInstance().createPacekt((MyDataType[]) _getVarAt(0),0);
                        CtrlManager.closeCtrl(9);
                    }
                    break;
                }
            case 7:
                {
                    if(event == this.id + 2)
                    {
                        PacketProcess.getInstance().createPacket(1129, new MyShort((short)3));
                        return;
                    }
                    if(event == this.id + 3)
                    {
                        PacketProcess.getInstance().createPacket(1510, new MyByte((byte)4), new MyInteger(getScreenBase(this, 7012, 1000).upID));
                        return;
                    }
                    // other events of window 7 are handled like window 8
                }
            case 8: 
                {
                    if(event == this.id + 1)
                    {
                        ScreenBase ctrlEdit = CtrlManager.QueryCustomScreen(1).getCtrl(1003);
                        String info = ctrlEdit.getString();
                        if(!info.equals(""))
                        {
                            int index = Integer.parseInt(info);
                            // Values below 1 fall through to the "请输入正确的数值" message. A non-digit
                            // text makes Integer.parseInt throw NumberFormatException.
                            if(index >= 1)
                            {
                                // Window 7 reads entry 6 of control id+8, and window 8 reads entry
                                // 0. The upID of that entry is the number of points still
                                // available.
                                int tmp = getScreenBase(this, id+8, id/1000==7?6:0).upID;
                                if(index>tmp)
                                {
                                    CtrlManager.MessageBox("对不起，剩余属性点数不足");
                                    return;
                                }
                                int index2;
                                int type = 2;
                                index2 = ((Grid)getCtrl(id+8)).getGridCurLine();
                                // Window 8 sends type 2 with the grid line as it stands. Window 7
                                // sends type 1 with the line shifted down by 2; for example, line
                                // 5 is sent as 3.
                                if(id/1000 != 8)
                                {
                                    index2 -= 2;
                                    type = 1;
                                }
                                PacketProcess.getInstance().createPacket(1128, getVarAt(1), new MyShort((short)type),new MyByte((byte)index2),new MyShort((short)(index)));
                                return;
                            }
                        }
                        CtrlManager.MessageBox("请输入正确的数值");
                    }
                    else if(event == 1930000000)
                    {
                        m_Business.playerBagCommand(this);
                    }
                    else if(event == 1789450000)
                    {
                        m_Business.playerMenuCommand(this);
                    }
                    break;
                }
            case 5:
                {
                    if(event == 1789450000)
                    {
                        m_BusinessTwo.LotteryMenu(this);
                    }
                    else if(event == this.id + 14)
                    {
                        CustomScreen tempCs = CtrlManager.QueryCustomScreen(1);
                        if(tempCs == null)
                            return;
                        // parseInt of window 1's edit text throws if the text is empty or not a
                        // number.
                        PacketProcess.getInstance().createPacket(1537, new MyShort((short)2), new MyInteger(getScreenBase(this, 5005, 1000).upID), new MyInteger(Integer.parseInt(tempCs.getCtrl(1003).getString())));
                    }
                    break;
                }
            case 4: 
                {
                    if(event == 5)
                    {
                        if(4007<=cid && cid <=4009)
                        {
                            m_Business.selRole(this, 0, false);
                        }
                    }
                    else if(event == (this.id+13))
                    {
                        // The connect address is copied from BindAddr before exit(true), so the
                        // address is already set when the exit runs.
                        MyMidlet.m_Midlet.ConnectAddr = MyMidlet.m_Midlet.BindAddr;
                        MyMidlet.m_Midlet.exit(true);
                    }
                    else if(event == (this.id+103))
                    {
                        //退出游戏
                        MyMidlet.m_Midlet.exit(true);
                    }
                    else if(event == (this.id + 2))
                    {
                        m_Business.ClientUpdate_EditOK();
                    }
                    else if(event == (this.id + 4))
                    {
                        m_BusinessOne.readPassWord((byte)1);
                    }
                    
                    else if( event==1789450000)
                    {
                        m_Business.ctrlLoadServerList(this);
                    }
                    
                    break;
                }
                case 2:
                    {
                        if(event == this.id+17)
                        {
                            CtrlManager.openCtrl(109);
                            CtrlManager.closeCtrl(1);
                            CtrlManager.closeCtrl(2);
                            CtrlManager.MessageBox("需要同意协议后才能继续游戏。");
                        }
                        else if(event == this.id+16)
                        {
                              StringList sl = (StringList)CtrlManager.QueryCustomScreen(1).getCtrl(1006);
                              int sel = sl.getSel();
                              // Selection 0 stores "1" in RMS. A failed save is ignored, so the
                              // check mark and the following call still run.
                              if(sel == 0)
                              {
                                    try {
                                    RMS.saveRms(Const.strRMS_blackHoleStudio, 1, "1");
                                    } catch (Exception ex) {
                                    }
                                    Button btn = (Button)this.getCtrl(2022);
                                    if(btn != null)
                                    {
                                          // Every double space in the button text is replaced with
                                          // a check mark.
                                          btn.setText(Utils.substituteString(btn.getString(), "  ", "√"));
                                    }
                                   MyMidlet.m_Midlet.shouldShowRequestPermissionRationale();
                              }
                              else if(sel == 1)
                              {
                                   MyMidlet.m_Midlet.ConnectAddr = "https://agreement.example/doc";
                                   MyMidlet.m_Midlet.Connect();
                                   CtrlManager.openCtrl(109);
                                   CtrlManager.closeCtrl(1);
                                   CtrlManager.closeCtrl(2);
                              }
                              // Window 1 is closed for every selection, including selection 1,
                              // which has already closed it.
                              CtrlManager.closeCtrl(1);
                        }
                        else if(CtrlManager.idWndtoidCtrl(2)+4 == event || CtrlManager.idWndtoidCtrl(2)+3 == event)
                        {
                                String []strs = {Const.other_str[351], Const.other_str[352], Const.other_str[353]};
                                StringList sl = (StringList)CtrlManager.QueryCustomScreen(1).getCtrl(1006);
                                int sel = sl.getSel();
                                // Selections 0, 1 and 2 map to isCmNet 2, 1 and 0. strs has three
                                // entries and is indexed by the same sel.
                                if(sel == 0)
                                        Engine.isCmNet = 2;
                                else if(sel == 1)
                                        Engine.isCmNet = 1;
                                else if(sel == 2)
                                        Engine.isCmNet = 0;

                                // The chosen network mode is saved before the label is updated.
                                Utils.saveSetNetRms(Engine.isCmNet);
                                ((Button)getCtrl(2020)).setText(((MyString)getVarAt(0)).getString() + strs[sel]);
                                CtrlManager.closeCtrl(1);
                        }
                        else if( CtrlManager.idWndtoidCtrl(2)+5 != event && 1789450000 == event )  //登陆
                        {
                            m_Business.LoginMenu(this);
                        }
                        break;
                    }
                case 1:
                    {
                        if( cid == 1005)	//右方栏
                        {
                            m_Business.EditBoxRightCtrl(this);
                        }
                        break;
                    }
                    case 66:
                    {
                        if(event == this.id+2)
                        {
                            ScreenBase sb = getScreenBase(this, getfocusedID(), 1000);
                            // Targets whose downID/100 matches the current map's ID/100 get local
                            // path finding; anything else is sent as a request. For example, 1203
                            // and 1250 both give 12.
                            if(sb.downID/100== MapEx.getInstance().m_ID/100)
                            {
                                   m_Business.findRoad(sb.downID, sb.leftID, sb.rightID);
                            }
                            else
                            {
                                    MyGameCanvas.setConnectNowTime(true, false);
                                    PacketProcess.getInstance().createPacket(1145, new MyByte((byte)0), new MyInteger(sb.downID),new MyByte((byte)sb.leftID),new MyByte((byte)sb.rightID)); //寻路   
                            }
                            // Window 66 is closed on both paths.
                            CtrlManager.closeCtrl( 66 );
                        }
                        
                    }
                    // This break is outside the block and ends case 66 for every event.
                    break;
                    
                    case 67:
                        {
                            if(event == 1789450000)
                            {
                                m_BusinessTwo.taskDesMenuComm(this);
                            }
                            else if( event == (this.id +2) )
                            {
                                MyDataType[] front = null;
                                CustomScreen tempCs = CtrlManager.QueryCustomScreen(66);
                                int gridID=0;
                                // The special path applies only when window 66 is open and its
                                // variable 0 equals 22.
                                if(tempCs!=null && tempCs.getVarAt(0).getData()==22)
                                {
                                    gridID = tempCs.getfocusedID();
                                    // Even focused ids are moved to the next odd id. gridID-1 is
                                    // then the paired control read at the second request.
                                    if(gridID%2==0)
                                        ++gridID;

                                    // When the grid has more than one line, it is cleared and page
                                    // and line 0, 0 are sent.
                                    if(((Grid)tempCs.getCtrl(gridID)).getSelMaxLine()>1)
                                    {
                                       front = new MyDataType[]{ new MyShort((short)0), new MyShort((short)0) };
                                       ((Grid)tempCs.getCtrl(gridID)).clear();
                                    }
                                    else
                                    {
                                        MyDataType md = tempCs.getPageData(1002);
                                        // The page is decreased by one when it is above 0 and
                                        // control 66006 is hidden; the new value is stored through
                                        // setType.
                                        if(md.getData()>0&&tempCs.getCtrl(66006).isVisible()==false)
                                            md.setType(md.getData()-1);
                                        front = new MyDataType[]{md,tempCs.getPageData(1001)};
                                        // posyIndex/100 gives the highest control id. Every grid
                                        // from there down to 66004 is deactivated and cleared.
                                        for(int i=tempCs.posyIndex/100;i>=66004;--i)
                                        {
                                            tempCs.disactiveCtrl(i);
                                            ((Grid)tempCs.getCtrl(i)).clear();
                                        }
                                        // gridID is set to 0 so that the second 1403 request below
                                        // is skipped.
                                        gridID=0;
                                    }
                                }
                                else
                                    front = getWnd_curPageAndLine(66, 66006, -1);
                                 
                                        PacketProcess.getInstance().createPacket(1403, new MyShort((short)7), getVarAt(1),front[0], front[1] );
                                        if(gridID>0)
                                            PacketProcess.getInstance().createPacket(1403, new MyShort((short)6),new MyInteger(getScreenBase(tempCs,gridID-1, 1000).upID), new MyInteger(gridID));
                                        CtrlManager.closeCtrl(67);
                                        MyGameCanvas.setConnectNowTime(true, false);
                            }
                        }
                        break;
                        
                    case 70:
                        {
                            if( CtrlManager.idWndtoidCtrl(70) + 2 == event)   //竞拍
                            {
                                ScreenBase md = getScreenBase(this, 70020, 0);

                                MyGameCanvas.setConnectNowTime(true, false);
                                // leftID 0x20 chooses 2808 and any other value chooses 2833. A
                                // rightID of 0 or less is sent as 1.
                                PacketProcess.getInstance().createPacket(1138, new MyShort((short)(1)), new MyInteger(md.upID),new MyInteger(md.downID),new MyInteger(m_BusinessTwo.getAuctionNPCID(((md.leftID==0x20)?2808:2833))),
                                        (new MyByte((byte)((md.rightID>0)?md.rightID:1) )),new MyInteger(((Edit)this.getCtrl(70021)).getNumString()),
                                         new MyInteger(((Edit)this.getCtrl(70023)).getNumString())   );
                            }
                            else if(event==1789450000)
                            {
                                m_BusinessTwo.auctioneerMenuCommand(this);
                            }
                            else if( event==1930000000 )
                            {
                                m_BusinessTwo.auctioneerBagCommand(this);
                            }
                            else if( event==1940000000 )
                            {
                                m_BusinessTwo.auctioneerBagEudemon(this);
                            }
                            break;
                        }
                        case 72:
                        {
                            if(event==1789450000)
                            {
                                    m_BusinessTwo.auctionListMenuCommand(this);
                            }
                            break;
                        }
                        case 73:
                        {
                            if( event==(this.id + 1) )
                            {
                                    ScreenBase sb = getScreenBase(this, 73014, 1000);
                                    if(sb==null)
                                        return ;

                                    MyGameCanvas.setConnectNowTime(true, false);
                                    PacketProcess.getInstance().createPacket(1519, new MyShort((short)(1)), new MyByte((byte)(2)), new MyInteger(sb.upID) );
                            }
                            else if( event==(this.id + 2) ) //竟价
                            {
                                    MyGameCanvas.setConnectNowTime(true, false);
                                    PacketProcess.getInstance().createPacket(1519, new MyShort((short)(2)), 
                                            new MyByte((byte)(1)), new MyInteger(((Edit)this.getCtrl(73021)).getNumString()) );
                            }
                            break;
                        }
                        case 78:
                        {
                            if( event==(this.id+12) )
                            {
                                    m_BusinessTwo.AccRechargeCard_EditBoxOK(this);
                            }
                            break;
                        }
                        case 93:
                        {
                            if( event==1789450000)   //左侧列表菜单
                            {
                                m_BusinessOne._bagScreenMenuCommand(this);
                            }
                            else if( event == (CtrlManager.idWndtoidCtrl(93) + 1)  ) //商店出售
                            {
                                m_BusinessOne.bagScreenForShopSoldEvent(this);
                            }
                            else if( event == (CtrlManager.idWndtoidCtrl(93) + 2))
                            {
                                m_BusinessOne.bagScreenNotitfy(this);
                            }
                            else if( event == (CtrlManager.idWndtoidCtrl(93) + 3))
                            {
                                m_BusinessOne.bagScreenScriptPacket(this);
                            }
                            break;
                        }
                        case 104:
                        {
                            if( event == 1930000000 || event ==1940000000)
                            {
                                    Grid gri = (Grid)this.getCtrl(104009);
                                    BusinessTwo.gridAddObj(gri, m_BusinessOne.get_bag_obj(true), null);
                            }
                            else if(event==1789450000)   //发送邮件
                            {
                                    m_BusinessTwo.mailSendCommand(this);
                            }
                            else if( event==this.id+1 )
                            {
                                    CustomScreen tempCs = CtrlManager.QueryCustomScreen(1);
                                    Edit edo = (Edit)tempCs.getCtrl(1003);
                                    int dp = edo.getNumString();
                                    // Entries of 0 or less add nothing to the grid.
                                    if(dp>0)
                                    {
                                            // The amount is capped at parameter 15 minus 500. For
                                            // example, with 3000 and an entry of 2800, it becomes
                                            // 2500.
                                            dp = (EntityManager.s_pUser.getIntParamAt(15)-500)>dp?dp:(EntityManager.s_pUser.getIntParamAt(15)-500);
                                            BusinessTwo.gridAddObj(((Grid)this.getCtrl(104009)), ItemEx.getImage(0xC80), new MyInteger(dp));
                                    }
                            }
                            else if( event==(this.id+2) )
                            {
                                    CustomScreen tempCs = CtrlManager.QueryCustomScreen(1);
                                    Edit edo = (Edit)tempCs.getCtrl(1003);
                                    int dp = edo.getNumString();
                                    if(dp>0)
                                    {
                                           PacketProcess.getInstance().createPacket(1500, new MyShort((short)0xA), new MyInteger(dp));
                                           MyGameCanvas.setConnectNowTime(true, false);
                                    }
                            }
                            else if(event == (this.id+3))
                            {
                                    CustomScreen tempCs = CtrlManager.QueryCustomScreen(1);
                                    Edit edo = (Edit)tempCs.getCtrl(1003);
                                    int dp = edo.getNumString();
                                    // Negative entries are shown as 0.
                                    dp = dp>=0?dp:0;
                                    ((Button)getScreenBase(this, 104012, 1001)).setText(Integer.toString(dp));
                            }
                            break;
                        }
                        case 105:
                        {
                            if( event==1789450000 )
                            {
                                    m_BusinessTwo.mailReceiveMenuCommand(this);
                            }
                            else if( event==(this.id+2) )
                            {
                                    MyGameCanvas.setConnectNowTime(true, false);
                                    PacketProcess.getInstance().createPacket(1500, new MyShort((short)2), new MyInteger(getScreenBase(this, 105006, 1000).leftID));
                            }
                            break;
                        }
                        case 110:
                        {
                            if( (event==(CtrlManager.idWndtoidCtrl(110)+2)) ) 
                            {
                                MyMidlet.m_Midlet.exit(true);
                            }
                            break;
                        }
                        case 122:
                        {
                            if( event==(this.id+2) )
                            {
                                // A nonzero selection sends 9; selection 0 sends 4.
                                PacketProcess.getInstance().createPacket(1523, new MyByte((byte)((((StringList)this.getCtrl(122004)).getSel()!=0) ? 9:4) ) );
                            }
                            else if( event==1970000000 || event==1930000000 )   //物品背包
                            {
                                m_BusinessOne.shortCutWndBagCommand(this, m_BusinessOne.get_bag_obj(true) );
                            }
                            break;
                        }
                        case 146:   //宠物控制框 
                        {
                            if( event==1789450000 )
                            {
                                    Eudemon.getInstance().petCtrlMenuCommand(this);
                            }
                            else if((this.id+2)== event )
                            {
                                    final String info = CtrlManager.QueryCustomScreen(1).getCtrl(1003).getString();
                                    // An empty name shows a message instead of sending the
                                    // request.
                                    if(info.equals(""))
                                            CtrlManager.MessageBox(Const.other_str[152]);
                                    else
                                    {
                                        PacketProcess.getInstance().createPacket(1130, new MyByte((byte)(0xF)),new MyInteger(getScreenBase(this,146005,1000).upID),new MyString(info));
                                    }
                            }
                            break;
                        }
                        case 145:
                        {
                            if(event== (this.id+6) )
                            {
                                    int toid = getScreenBase(this, 145005, 1000).upID;
                                    // The team leader's own entry is skipped for both remove and
                                    // the 0x9/0x22 requests.
                                    if(toid!=m_Business.getTeamLeaderID())
                                    {
                                       PacketProcess.getInstance().createPacket(1023, new MyShort((short)(0xc)), new MyInteger(toid));
                                       m_Business.deleteTeamMember(toid);
                                       // The list is rebuilt after the member is removed locally.
                                       m_BusinessOne._reLoadBagObject(this, 145005, 145003, 2, -1, -1);
                                    }
                            }
                            else if(event==(this.id+5))
                            {
                                    int toid = getScreenBase(this, 145005, 1000).upID;
                                    if(toid!=m_Business.getTeamLeaderID())
                                    {
                                       PacketProcess.getInstance().createPacket(1023, new MyShort((short)(0x9)));
                                       PacketProcess.getInstance().createPacket(1023, new MyShort((short)(0x22)), new MyInteger(toid));
                                    }
                            }
                            else if(event==(this.id+4))
                            {
                                    MyGameCanvas.setConnectNowTime(true, false);
                                    StringList sl = (StringList)this.getCtrl(145003);
                                    String pamo = CtrlManager.QueryCustomScreen(1).getCtrl(1003).getString();
                                    // Empty input or values of 0 or less show a message. Other
                                    // non-digit text makes parseInt throw.
                                    if(pamo.equals("")||Integer.parseInt(pamo)<=0)
                                            CtrlManager.MessageBox(Const.other_str[17]);
                                    else
                                    {
                                        // The button text selects command 11; any other text sends
                                        // 10.
                                        if(sl.getString().equals(Const.button_str[76]))
                                            CmdProcessor.sendItemCmdPacket((short)11, GameScreen.focusedMapObjId, Integer.parseInt(pamo), (byte)0, (short)0, (short)0,0);
                                        else
                                            CmdProcessor.sendItemCmdPacket((short)10, GameScreen.focusedMapObjId, Integer.parseInt(pamo), (byte)0, (short)0, (short)0,0);
                                    }
                            }
                            else if(event==(this.id+3))   //出售
                            {
                                    ItemEx temObj = EntityManager.getItem(getScreenBase(this, 145005,1000).upID, EntityManager.itemDB);
                                    short amount = temObj.amountLimit;
                                    short temamout = 1;
                                    // If the high bit of ucMonopoly is set, the whole stack
                                    // (amount) is sent and the divisor is 1. Otherwise one unit is
                                    // sent and the divisor is amountLimit.
                                    if((temObj.ucMonopoly&0x80)!=0)
                                    {
                                        temamout=temObj.amount;
                                        amount = 1;
                                    }
                                    // sale price, computed but not sent
                                    int tDP = temObj.money * temObj.amount / 2 / amount;
                                    if(((MyByte)EntityManager.s_pUser.m_InfoData.elementAt(21)).bData==1)
                                        tDP = tDP*13/10;

                                    MyGameCanvas.setConnectNowTime(true, false);
                                    CmdProcessor.sendShopCmdPacket((byte)2, GameScreen.focusedMapObjId, temObj.ID, temamout, (byte)0);
                                    // The item is removed from the local list right after the sell
                                    // request is sent, without waiting for a reply.
                                    m_Business.deleteItem(temObj.ID);
                            }
                            else if(event==(this.id+1))  //交易
                            {
                                    ScreenBase md = getScreenBase(this, 145005,1000);
                                    int tradeID = md.downID;
                                    int quantity =((Edit)CtrlManager.QueryCustomScreen(1).getCtrl(1003)).getNumString();
                                    // The quantity must be between 1 and 99.
                                    if(quantity<=0||quantity>99)
                                    {
                                        CtrlManager.MessageBox(Const.other_str[189]);
                                        return;
                                    }
                                    // Variable 1 chooses the request: 1 sends 1508, 2 sends 1601
                                    // with the focused id narrowed to a byte, and anything else is
                                    // a shop purchase.
                                    int soptype = this.getVarAt(1).getData();
                                    if(soptype==1)
                                    {
                                        PacketProcess.getInstance().createPacket(1508, new MyByte((byte)3), new MyByte((byte)1), new MyInteger(tradeID), new MyInteger(quantity));
                                    }
                                    else if(soptype==2)
                                    {
                                        PacketProcess.getInstance().createPacket(1601, new MyByte((byte)3), new MyByte((byte)GameScreen.focusedMapObjId), new MyInteger(tradeID), new MyShort((short)quantity));
                                    }
                                    else
                                        CmdProcessor.sendShopCmdPacket((byte)1, GameScreen.focusedMapObjId, tradeID, (short)quantity, (byte)0); //买东西
                            }
                            else if(event==(this.id+2))
                            {
                                    ItemEx temObj = EntityManager.getItem(getScreenBase(this, 145005,1000).upID, EntityManager.itemDB);
                                    // The whole amount is dropped, then the item is deleted
                                    // locally.
                                    m_Engine.dropItem(temObj, temObj.amount);
                                    m_Business.deleteItem(temObj.ID);
                            }
                            else if( event==1789450000 )   //菜单
                            {
                                    m_BusinessOne.itCtrlMenuComm(this);
                            }
                            break;
                        }
                        case 109:
                        {
                            if( event == (CtrlManager.idWndtoidCtrl(109) + 2) )	//确定
                            {
                                     m_Business.ClientUpdate_EditOK();
                            }
                            else if( event == CtrlManager.idWndtoidCtrl(109) + 103 )
                            {
                                     // This performs the same open 109 / close 1 / close 2
                                     // sequence as window 2.
                                     CtrlManager.openCtrl(109);
                                     CtrlManager.closeCtrl(1);
                                     CtrlManager.closeCtrl(2);
                            }
                            break;
                        }
                    default:
                        break;
        }
    }
}
