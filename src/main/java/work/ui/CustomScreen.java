/*
 * Hosts one ID-numbered window. Its controls are kept in ctrlsList, keyed by control id, and in
 * displayList, in drawing order, and each of onInit, draw, update, notifyEvent, notifyEventScreen
 * and processInput picks its behaviour from the window number id / 1000. newCtrl reads a window's
 * header and focus links from a DataInputStream, and addCtrl and activeCtrl register and show
 * controls. setFocusedId, updateIndirect and switchFocus move focus along each control's left,
 * right, up and down links. update takes each key or touch: it throttles repeats, scrolls, lets
 * the focused control and the soft keys react, then runs the window's case, which often calls
 * Business, BusinessOne or BusinessTwo or sends packets through PacketProcess. Paged lists keep
 * their state in m_PageArray, which notifyFlushPage sends as a packet when the page changes;
 * m_vecVar holds per-window values written in onInit and read by later handlers, and destroy tears
 * both down with every control.
 */
package work.ui;

import work.api.ApiEventListener;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import java.util.Vector;
import work.api.Const;
import work.api.ObjectDatabase;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.BusinessTwo;
import work.mainzy.Engine;
import work.mainzy.MyGameCanvas;
import work.mainzy.PacketProcess;
import base.draw.ISpriteEx;
import base.utils.MyByte;
import base.utils.MyLong;
import base.utils.MyString;
import base.utils.RMS;
import base.utils.Utils;
import javax.microedition.lcdui.Graphics;
import work.api.ImagePointer;
import work.gameobj.Entity;
import work.gameobj.MapEx;
import work.gameobj.MapTile;
import work.gameobj.MapWorld;
import work.mainzy.GameScreen;
import base.utils.Packet;
import work.gameobj.MapObject;
import work.gameobj.User;
import work.highwnd.InputForm;
import work.mainzy.CmdProcessor;
import work.mainzy.Eudemon;
import work.wnds.BattleScreen;
import work.api.AdvancedString;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.mainzy.MyMidlet;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Holds the integer ids of screen controls, grouped by screen. Most groups share one thousands
 * block. For example, the map screen uses 48006 to 48014, which all fall in 48000 + n. A new id
 * should stay inside its group's block so that it reads as part of that screen.
 *
 * 　界面控件框架处理类
 *
 * Window screen whose layout, drawing and init steps are chosen by id / 1000, the window number;
 * controls in it carry ids of the form window * 1000 + index, e.g. 115010 in window 115.
 *
 * Screen for the ID-numbered custom windows. The window number is id / 1000, and control IDs
 * inside window N are N*1000 plus a small offset, for example 12003 in window 12. update() sends
 * input to the handler for that window number.
 *
 * Routes UI events for every custom window; the window number is this.id/1000, and each case
 * handles the events for one window.
 */
public class CustomScreen extends ScreenBase implements ApiEventListener {
// 区域 地图界面 currmap


    public final static int UID_CURRMAP_OK_BN11 = 48011;

    /**
     * The handlers in this class test literal numbers such as 48006 rather than these names, so
     * changing a value here does not change which control this class addresses. Window 48 is the
     * screen that draw hands to MapEx.getInstance().draw and that update routes through
     * currMapDircCtrl and currMapWndCtrl.
     */
    public final static int UID_CURRMAP_Turn = 48006;

    public final static int UID_CURRMAP_RIGHT_BN9 = 48009;

    public final static int UID_CURRMAP_LEFT_BN8 = 48008;

    public final static int UID_CURRMAP_DOWN_BN10 = 48010;

    public final static int UID_CURRMAP_UP_BN7 = 48007;

    public final static int UID_CURRMAP_BN14 = 48014;


    /**
     * 21013 sits in window 21's block. Window 21 is the chat window whose update toggles edit
     * 21006 and whose notifyEvent passes 21006 to ChatMenuCommand.
     */
    public final static int UID_CHATSCREENGRID27 = 21013;
    // 区域 聊天界面

    public final static int UID_CHATSCREENCUSTOMSCREEN1 = 21000;

    public final static int UID_CHATSCREENTEXTEX5 = 21001;

    public final static int UID_CHATSCREENGRID21 = 21002;

    public final static int UID_CHATSCREENSTRINGLIST62 = 21007;

    public final static int UID_CHATSCREENEDIT3 = 21006;

    public final static int UID_CHATSCREENBUTTON61 = 21004;

    public final static int UID_CHATSCREENBUTTON4 = 21005;

    public final static int UID_CHATSCREENBUTTON15 = 21008;

    // 区域 装备修理

    public final static int UID_EQUIPREPAIR_SL12 = 25012;

    public final static int UID_EQUIPREPAIR_GD13 = 25013;

    public final static int UID_EQUIPREPAIR_BN14 = 25014;

    public final static int UID_EQUIPREPAIR_GD15 = 25015;

    public final static int UID_EQUIPREPAIR_BN20 = 25020;

    /**
     * Window 41 treats list 41011 as its tab strip; on a tab change update stores selection + 1 in
     * page slot 1003 and requests page 0.
     */
    public final static int UID_MASTER_LIST11 = 41011;

    public final static int UID_MASTER_GD12 = 41012;

    public final static int UID_MASTER_GD17 = 41017;

    // 区域 成就详情界面

    public final static int UID_ACHIEVEDETAIL_BN12 = 43012;

    public final static int UID_ACHIEVEDETAIL_BN13 = 43013;

    public final static int UID_ACHIEVEDETAIL_BN14 = 43014;

    public final static int UID_ACHIEVEDETAIL_GD15 = 43015;

    // 区域 仙鹤活动

    public final static int UID_ACTIVEMENT_BT20 = 42020;

    // 区域 仙鹤活动
    public final static int UID_ACTIVEMENT_GD13 = 42013;

    /**
     * List 42011 is window 42's tab strip, and its selection + 1 is written to paging index 3
     * through resetPageData.
     */
    public final static int UID_ACTIVEMENT_LIST11 = 42011;

    /**
     * Window 39 pages with wndPageTurning, and a tab change on list 39002 calls firstOk with true.
     */
    public final static int UID_FIRSTSYSTEMCUSTOMSCREEN47 = 39000;

    public final static int UID_FIRSTSYSTEM_BT7 = 39007;

    public final static int UID_FIRSTSYSTEM_GD6 = 39006;

    public final static int UID_FIRSTSYSTEM_TX5 = 39005;

    public final static int UID_FIRSTSYSTEM_GD4 = 39004;

    public final static int UID_FIRSTSYSTEM_SL2 = 39002;

    public final static int UID_FIRSTSYSTEM_BT1 = 39001;

    // 区域 进入战斗界面

    public final static int UID_CONNECT_TYPE = 2020;

    /**
     * 114010, 114011 and 114015 fall in window 114's block, not the battle block named above.
     * Window 114's update reads the saved string of button 114011 and refuses to register while it
     * is not empty.
     */
    public final static int UID_BUTTON17 = 114010;

    public final static int UID_BUTTON18 = 114011;

    public final static int UID_BUTTON42 = 114015;

    // 区域 切磋 ArenaHistory

    public final static int UID_ARENAHISTORY_GD4 = 15004;

    public final static int UID_ARENAHISTORY_SL2 = 15002;

    public final static int UID_ARENAHISTORY_BT1 = 15001;

    /**
     * A value of N * 1000, such as 15000, is the id of window N itself, because every per-window
     * switch in this class uses id / 1000.
     */
    public final static int UID_ARENAHISTORY_WND = 15000;

    // 区域  ArenaRecord

    public final static int UID_ARENARECORD_GD5 = 14005;

    public final static int UID_ARENARECORD_GD4 = 14004;

    public final static int UID_ARENARECORD_BT3 = 14003;

    public final static int UID_ARENARECORD_SL2 = 14002;

    public final static int UID_ARENARECORD_BT1 = 14001;

    public final static int UID_ARENARECORD_WND = 14000;

    // 区域 ArenaResult

    public final static int UID_ARENARESULT_GD2 = 13002;

    public final static int UID_ARENARESULT_GD1 = 13001;

    public final static int UID_ARENARESULT_WND = 13000;

    // 区域 称号功能界面

    public final static int UID_CURRENCYMENUSTRINGLIST2 = 28001;

    /**
     * Window 28 is the first of the menu windows 28 to 30, which draw paints without a frame and
     * update closes on KEY_VALUE[0] or a qualifying touch.
     */
    public final static int UID_CURRENCYMENUCUSTOMSCREEN1 = 28000;

    // 区域 帮会旗子层次

    public final static int UID_FORMULA_GD5 = 56004;

    public final static int UID_FORMULAGRID4 = 56003;

    public final static int UID_FORMULABUTTONRIGHT3 = 56002;

    public final static int UID_FORMULABUTTONLEFT2 = 56001;

    /**
     * In window 56, notifyEvent closes the window when control 56002 raises an event, and onInit
     * gives grids 56003 and 56004 mode 290.
     */
    public final static int UID_CUSTOMSCREEN161 = 56000;

    public final static int UID_LOGIN_TEMPO_TEXTEX1 = 61001;

    /**
     * Window 61 does nothing in update but call flushLoginTempo.
     */
    public final static int UID_LOGIN_TEMPO_CUSTOMSCREEN0 = 61000;

    // 区域 拍卖行

    public final static int UID_AUCTIONEER_CS = 70000;

    public final static int UID_AUCTIONEER_LIST3 = 70003;

    public final static int UID_AUCTIONEER_GD5 = 70005;

    public final static int UID_AUCTIONEER_BN4 = 70004;

    public final static int UID_AUCTIONEER_BN6 = 70006;

    public final static int UID_AUCTIONEER_GD7 = 70007;

    public final static int UID_AUCTIONEER_BN8 = 70008;

    public final static int UID_AUCTIONEER_GD28 = 70028;

    public final static int UID_AUCTIONEER_BN22 = 70022;

    public final static int UID_AUCTIONEER_BN25 = 70025;

    public final static int UID_AUCTIONEER_BN24 = 70024;

    public final static int UID_AUCTIONEER_GD20 = 70020;

    public final static int UID_AUCTIONEER_EDIT23 = 70023;

    public final static int UID_AUCTIONEER_EDIT21 = 70021;

    public final static int UID_AUCTIONEER_BN26 = 70026;

    public final static int UID_AUCTIONEER_BN27 = 70027;

    public final static int UID_AUCTIONEER_BN29 = 70029;

    // 区域 拍卖行记录

    public final static int UID_AUCTIONLIST_CS = 72000;

    public final static int UID_AUCTIONLIST__GRID7 = 72007;

    public final static int UID_AUCTIONLIST__GRID8 = 72008;

    // 区域 拍卖行卖以物易物列表
    public final static int UID_AUC_MONEY_BN11 = 73011;

    public final static int UID_AUC_MONEY_LIST12 = 73012;

    public final static int UID_AUC_MONEY_GD13 = 73013;

    public final static int UID_AUC_MONEY_GD14 = 73014;

    public final static int UID_AUC_MONEY_EDIT21 = 73021;

    public final static int UID_AUC_MONEY_GD24 = 73024;

    public final static int UID_AUC_MONEY_BN20 = 73020;

    public final static int UID_AUC_MONEY_BN23 = 73023;

    public final static int UID_AUC_MONEY_BN22 = 73022;

    /**
     * Window 103 fills its own rectangle in draw. It closes on confirm, on a touch inside it, or
     * more than two seconds after opening while User.FindNpcKey is set.
     */
    public final static int UID_MSGWND_Wnd = 103000;

    public final static int UID_MSGWND_BN3 = 103003;

    public final static int UID_MSGWND_TX4 = 103004;

    public final static int UID_MSGWND_BN7 = 103007;

    public final static int UID_MSGWND_GD8 = 103008;

    /**
     * onInit pages window 5's grid 5005 with initPageData, and notifyEvent reads that grid's
     * selected cell when sending packet 1537.
     */
    public final static int UID_LOTTERY_WND = 5000;

    public final static int UID_LOTTERY_BT1 = 5001;

    public final static int UID_LOTTERY_BT2 = 5002;

    public final static int UID_LOTTERY_TX3 = 5003;

    public final static int UID_LOTTERY_GD4 = 5004;

    public final static int UID_LOTTERY_GD5 = 5005;

    /**
     * Mail windows 105 and 104: notifyEvent sends 1500 requests using grid 105006 and caps the
     * money placed into grid 104009.
     */
    public final static int UID_MAILRECE_GD5 = 105005;

    public final static int UID_MAILRECE_GD6 = 105006;

    public final static int UID_MAILSEND_BN10 = 104010;

    public final static int UID_MAILSEND_TXT5 = 104005;

    public final static int UID_MAILSEND_BN6 = 104006;

    public final static int UID_MAILSEND_GD7 = 104007;

    public final static int UID_MAILSEND_BN8 = 104008;

    public final static int UID_MAILSEND_GD9 = 104009;

    public final static int UID_MAILSEND_GD12 = 104012;

    public final static int UID_BOSSITEM_BN5 = 90005;

    public final static int UID_BOSSITEM_BN6 = 90006;

    public final static int UID_BOSSITEM_BN7 = 90007;

    public final static int UID_BOSSITEM_GD23 = 90023;

    public final static int UID_BOSSITEM_GD24 = 90024;

    public final static int UID_BOSSITEM_GD4 = 90004;

    public final static int UID_BOSSITEM_GD3 = 90003;

    public final static int UID_BOSSITEM_BN25 = 90025;

    public final static int UID_BOSSITEM_BN26 = 90026;

    public final static int UID_BOSSITEM_BN27 = 90027;

    public final static int UID_BOSSITEM_GD14 = 90014;

    public final static int UID_BOSSITEM_GD13 = 90013;

    public final static int UID_BOSSITEM_BN17 = 90017;

    public final static int UID_BOSSITEM_BN16 = 90016;

    public final static int UID_BOSSITEM_BN15 = 90015;

    /**
     * Window 89's onInit sets its title and gives list 89005 mode 544.
     */
    public final static int UID_CALENDARBUTTON4 = 89004;

    public final static int UID_CALENDARSTRINGLIST5 = 89005;

    public final static int UID_CALENDAR_DETAIL_DETAILTEXTEX = 89003;

    /**
     * Window 88 uses list 88011 as its tab strip ahead of its paging and confirm handling.
     */
    public final static int UID_CALENDARLIST_TXT22 = 88022;

    public final static int UID_CALENDARLIST_BN21 = 88021;

    public final static int UID_CALENDARLIST_BN10 = 88010;

    public final static int UID_CALENDARLIST_SL11 = 88011;

    public final static int UID_CALENDARLIST_GD12 = 88012;

    public final static int UID_CALENDARLIST_GD13 = 88013;

    public final static int UID_MOBILEQUERY_BT11 = 80011;

    public final static int UID_MOBILEQUERY_ED10 = 80010;

    public final static int UID_MOBILEQUERY_BT12 = 80012;

    public final static int UID_MOBILEQUERY_BT9 = 80009;

    public final static int UID_MOBILEQUERY_ED8 = 80008;

    public final static int UID_MOBILEQUERY_BT7 = 80007;

    public final static int UID_MOBILEQUERY_ED6 = 80006;

    public final static int UID_MOBILEQUERY_BT5 = 80005;

    public final static int UID_MOBILEQUERY_ED4 = 80004;

    public final static int UID_MOBILEQUERY_BT3 = 80003;

    public final static int UID_MOBILEQUERY_ED2 = 80002;

    public final static int UID_MOBILEQUERY_BT1 = 80001;

    public final static int UID_MOBILEQUERY_WND = 80000;

    /**
     * Window 50's background height comes from these controls. Mode bit 0x40 uses the height of
     * 50001, and bit 0x80 uses the heights of 50002 and 50003 together.
     */
    public final static int UID_MESSAGEBOXSCREEN = 50000;

    public final static int UID_MESSAGEBOXTEXTBOX = 50001;

    public final static int UID_MESSAGEBOXGRID4 = 50004;

    public final static int UID_MESSAGEBOXTEXTEX6 = 50002;

    public final static int UID_MESSAGEBOXTEXTEX7 = 50003;


    // 区域 装备打造功能界面

    public final static int UID_MADEEQUIP_CS = 57000;

    /**
     * In window 57, onInit gives grids 57003 to 57010 mode 290 and column mode 1. The lines of
     * grid 57004 supply the values of the combine packet in notifyEvent.
     */
    public final static int UID_MADEEQUIP_GRID3 = 57003;

    public final static int UID_MADEEQUIP_GRID4 = 57004;

    public final static int UID_MADEEQUIP_GRID5 = 57005;

    public final static int UID_MADEEQUIP_GRID6 = 57006;

    public final static int UID_MADEEQUIP_GRID7 = 57007;

    public final static int UID_MADEEQUIP_GRID8 = 57008;

    public final static int UID_MADEEQUIP_GRID9 = 57009;

    public final static int UID_MADEEQUIP_GRID10 = 57010;

    public final static int UID_MADEEQUIP_TX30 = 57030;

    public final static int UID_MADEEQUIP_TX31 = 57031;

    public final static int UID_MADEEQUIP_BN20 = 57020;

    public final static int UID_MADEEQUIP_BN21 = 57021;

    public final static int UID_MADEEQUIP_BN22 = 57022;

    public final static int UID_MADEEQUIP_BN1 = 57001;

    public final static int UID_MADEEQUIP_BN2 = 57002;

    public final static int UID_MADEEQUIP_BN41 = 57041;

    public final static int UID_MADEEQUIP_LIST40 = 57040;
    // 区域 手机取回

    public final static int UID_MOBLIERCHG_WND = 79000;

    public final static int UID_MOBLIERCHG_BT8 = 79008;

    public final static int UID_MOBLIERCHG_BT9 = 79009;

    public final static int UID_MOBLIERCHG_BT10 = 79010;

    public final static int UID_MOBLIERCHG_BT11 = 79011;

    public final static int UID_MOBILERCHG_TX5 = 79005;

    public final static int UID_MOBLIERCHG_TITLE = 79003;

    public final static int UID_MOBLIERCHG_SL = 79004;

    public final static int UID_MOBLIERCHG_BT6 = 79006;

    public final static int UID_MOBLIERCHG_ED7 = 79007;

    public final static int UID_MOBLIERCHG_TX12 = 79012;

    // 区域 手机取回查询sel -- query

    public final static int UID_MOBILEQUERY_TX13 = 80013;

    // 区域 手机取回sel

    public final static int UID_MOBILEQUSE_BT24 = 81024;

    public final static int UID_MOBILEQUSE_BT22 = 81022;

    public final static int UID_MOBILEQUSE_BT12 = 81012;

    public final static int UID_MOBILEQUSE_BT11 = 81011;

    public final static int UID_MOBILEQUSE_ED10 = 81010;

    public final static int UID_MOBILEQUSE_BT9 = 81009;

    public final static int UID_MOBILEQUSE_ED8 = 81008;

    public final static int UID_MOBILEQUSE_BT7 = 81007;

    public final static int UID_MOBILEQUSE_ED6 = 81006;

    public final static int UID_MOBILEQUSE_BT5 = 81005;

    public final static int UID_MOBILEQUSE_ED4 = 81004;

    public final static int UID_MOBILEQUSE_BT3 = 81003;

    public final static int UID_MOBILEQUSE_ED2 = 81002;

    public final static int UID_MOBILEQUSE_BT1 = 81001;

    public final static int UID_MOBILEQUSE_WND = 81000;

    public final static int UID_MOBILEQUSE_TX13 = 81013;


    /**
     * Window 10 is role creation. onInit hides 10018, lays out the chain from 10007 and skips the
     * rest of its image setup when button 10011 is absent.
     */
    public final static int UID_NEWROLE = 10000;

    public final static int UID_NEWROLE_BT1 = 10001;

    public final static int UID_NEWROLE_BT10 = 10010;

    public final static int UID_NEWROLE_BT11 = 10011;

    public final static int UID_NEWROLE_BT12 = 10012;

    // 区域 好友按钮

    public final static int UID_FRIENDSCUSTOMSCREEN13 = 12000;

    /**
     * Window 12 pages through wndPageTurning and treats list 12003 as its tab strip. It maps
     * selections 0, 1 and 2 to page parameters 15, 28 and 32.
     */
    public final static int UID_FRIENDSGRID21 = 12001;

    public final static int UID_FRIENDSBUTTON7 = 12002;

    public final static int UID_FRIENDSTRINGLIST17 = 12003;

    public final static int UID_FRIENDS_GD4 = 12004;

    // 区域 EditBox

    public final static int UID_EDITBOXCUSTOMSCREEN1 = 1000;

    /**
     * Window 1 is the shared edit box. Other windows read the typed value from its edit 1003
     * through CtrlManager.QueryCustomScreen(1), and login window 2 reads choices from its list
     * 1006.
     */
    public final static int UID_EDITBOXTEXTEX2 = 1001;

    public final static int UID_EDITBOXBUTTON3 = 1002;

    public final static int UID_EDITBOXEDIT4 = 1003;

    public final static int UID_EDITBOXBUTTON5 = 1004;

    public final static int UID_EDITBOXBUTTON6 = 1005;

    public final static int UID_EDITBOXSTRINGLIST7 = 1006;

    public final static int UID_EDITBOXSTRINGGRID8 = 1007;

    public final static int UID_EDITBOXSTRINGGRID9 = 1008;


    /**
     * onInit reads these for window 2. Edits 2015 and 2016 are filled from the saved login record,
     * and button 2013 shows the last login text.
     */
    public final static int UID_BUTTON14 = 2013;

    public final static int UID_EDIT17 = 2015;

    public final static int UID_EDIT18 = 2016;


    public final static int UID_BUTTON8 = 2006;

    // 区域 游戏登录 LoginGame

    public final static int UID_CUSTOMSCREEN1 = 2000;

    public final static int UID_BUTTON35 = 2009;

    public final static int UID_BUTTON11 = 2011;

    public final static int UID_BUTTON13 = 2010;

    public final static int UID_BUTTON37 = 2022;

    /**
     * update switches button 2021's image to frame 1 while it has focus and back to frame 0
     * otherwise.
     */
    public final static int LOGIN_BT21 = 2021;


    // 庄园

    public final static int UID_BUSINESS_CS = 20000;

    /**
     * Window 20 is the trade screen. onInit gives grids 20004 and 20005 column mode 1 and lays the
     * window out from list 20040.
     */
    public final static int UID_BUSINESS_LIST40 = 20040;

    public final static int UID_BUSINESS_LIST41 = 20041;

    public final static int UID_BUSINESS_GD5 = 20005;

    public final static int UID_BUSSINESS_BN17 = 20017;

    public final static int UID_BUSSINESS_BN18 = 20018;

    public final static int UID_BUSSINESS_BN19 = 20019;

    public final static int UID_BUSINESS_GD4 = 20004;

    // CustomScreen

    public final static int UID_BlackImg_BT2 = 4003;

    public final static int UID_MsgStr_BT2 = 4002;

    public final static int UID_Icon1_BT5 = 4005;
    public final static int UID_Icon1_BT6 = 4006;
    public final static int UID_Icon2_BT10 = 4010;
    public final static int UID_Icon2_BT11 = 4011;
    public final static int UID_Icon2_BT12 = 4012;
    public final static int UID_Icon2_BT13 = 4013;
    public final static int UID_Icon3_BT14 = 4014;
    public final static int UID_Icon4_BT15 = 4015;

    // 自动战斗
    public final static int UID_AUTOBATTLECUSTOMSCREEN1 = 108000;
    public final static int UID_AUTOBATTLESTRINGLIST2 = 108001;
    public final static int UID_AUTOBATTLEBUTTON3 = 108002;
    public final static int UID_AUTOBATTLEBUTTON4 = 108003;
    public final static int UID_AUTOBATTLEBUTTON5 = 108004;
    public final static int UID_AUTOBATTLEBUTTON6 = 108005;
    public final static int UID_AUTOBATTLETEXTEX7 = 108006;
    public final static int UID_AUTOBATTLETEXTEX8 = 108007;
    public final static int UID_AUTOBATTLEGRID208 = 108008;
    public final static int UID_AUTOBATTLETEXTEX155 = 108009;
    public final static int UID_AUTOBATTLEBUTTON156 = 108010;

    // 背包
    public final static int UID_BAGSCREEM_Wnd = 93000;
    /**
     * Window 93: grid 93005 pages itself on KEY_VALUE[7] and [8], and list 93006 is the tab strip
     * that reloads it through _reLoadBagObject.
     */
    public final static int UID_BAGSCREEM_GRID5 = 93005;
    public final static int UID_BAGSCREEM_STRINGLIST6 = 93006;

    //进入战斗-星耀战
    public final static int UID_BUILDTECUSTOMSCREEN23 = 10263;

    public final static int UID_BUILDTEGRID30 = 119003;

    public final static int UID_BUILDTEBUTTON24 = 119001;

    public final static int UID_BUILDTEBUTTON25 = 119002;

    public final static int UID_BUILDTEBUTTON26 = 119004;

    public final static int UID_BUILDTEBUTTON27 = 119005;

    public final static int UID_BUILDTEBUTTON28 = 119006;

    public final static int UID_BUILDTEBUTTON29 = 119007;

    public final static int UID_BUILDTEBUTTON17 = 119008;

    public final static int UID_BUILDTEBUTTON18 = 119009;

    // 区域 AccountRecharge

    public final static int UID_ACCOUNTRECHARGE_CS = 77000;

    /**
     * Window 77: update cycles list 77011 on KEY_VALUE[2] and [3] on every pass, after handling
     * confirm.
     */
    public final static int UID_ACCRECHARGE_BN10 = 77010;

    public final static int UID_ACCRECHARGE_SL11 = 77011;

    public final static int UID_ACCRECHARGE_GD13 = 77013;

    public final static int UID_ACCRECHARGE_TXT14 = 77014;

    public final static int UID_ACCRECHARGE_BN15 = 77015;

    public final static int UID_ACCRECHARGE_BN16 = 77016;

    // 区域 AccRchgCard

    public final static int UID_ACCRCHGCARD_WND = 78000;

    public final static int UID_ACCRCHGCARD_BN1 = 78001;

    public final static int UID_ACCRCHGCARD_BN2 = 78002;

    public final static int UID_ACCRCHGCARD_BN3 = 78003;

    public final static int UID_ACCRCHGCARD_BN4 = 78004;

    public final static int UID_ACCRCHGCARD_BN5 = 78005;

    public final static int UID_ACCRCHGCARD_BN6 = 78006;

    public final static int UID_ACCRCHGCARD_BN7 = 78007;

    public final static int UID_ACCRCHGCARD_BN8 = 78008;

    public final static int UID_ACCRCHGCARD_ED9 = 78009;

    public final static int UID_ACCRCHGCARD_BN10 = 78010;

    public final static int UID_ACCRCHGCARD_ED11 = 78011;

    public final static int UID_ACCRCHGCARD_BN12 = 78012;

    public final static int UID_ACCRCHGCARD_TXT13 = 78013;

    // 区域 ItCtrl

    public final static int UID_ITCTRL_CS = 145000;

    /**
     * Window 145: list 145003 is the tab strip, and the action events read the upID of grid
     * 145005's current line.
     */
    public final static int UID_ITCTRL_LIST3 = 145003;

    public final static int UID_ITCTRL_GRID4 = 145004;

    public final static int UID_ITCTRL_GRID5 = 145005;

    public final static int UID_ITCTRL_BN7 = 145007;

    // 区域 LoginHelp

    public final static int UID_LOGINHELPCUSTOMSCREEN9 = 110000;

    /**
     * Window 110: onInit grows text 110002 to its full height and derives wnd_height from its
     * bottom.
     */
    public final static int UID_LOGINHELPBUTTON10 = 110001;

    public final static int UID_LOGINHELPTEXTEX11 = 110002;

    // 区域 LoginIn

    public final static int UID_LOGININ = 109000;

    /**
     * Window 109: onInit hides 109001, and draw shows the controls only while something has focus.
     */
    public final static int UID_LOGININ_GD1 = 109001;

    public final static int UID_LOGININ_BT2 = 109002;

    // 区域 MapFindRoad

    public final static int UID_MAPFINDROADCUSTOMSCREEN1 = 45000;

    public final static int UID_MAPFINDROADGRID4 = 45003;

    public final static int UID_MAPFINDROADSTRINGLIST5 = 45004;

    public final static int UID_MAPFINDROADBUTTON8 = 45008;

    public final static int UID_MAPFINDROADBUTTON9 = 45009;

    // 区域 Monogamy

    public final static int UID_MONOGAMYCUSTOMSCREEN1 = 22000;

    /**
     * Window 22: edit 22001 receives the stored placeholder on KEY_VALUE[4], and onInit gives grid
     * 22011 mode 768.
     */
    public final static int UID_MONOGAMYCHATDIT3 = 22001;

    public final static int UID_MONOGAMYBUTTON4 = 22002;

    public final static int UID_MONOGAMYTEXTEX5 = 22003;

    public final static int UID_MONOGAMYBUTTON25 = 22004;

    public final static int UID_MONOGAMYBUTTON15 = 22008;

    public final static int UID_MONOGAMYGRID21 = 22011;
	//◆可増加变量◆
	public static final int UID_PASSWORDCUSTOMSCREEN31=115000;
	/**
	 * Window 115: onInit sets wnd_height from the bottom of 115010. Edits 115002, 115004, 115005,
	 * 115008, 115011 and 115013 open the text input form, 115015 opens window 119, and 115009
	 * validates the fields and sends the request.
	 */
	public static final int UID_PASSWORDBUTTON1=115001;
	public static final int UID_PASSWORDEDIT1=115002;
	public static final int UID_PASSWORDBUTTON2=115003;
	public static final int UID_PASSWORDEDIT2=115004;
	public static final int UID_PASSWORDEDIT05=115005;
	public static final int UID_PASSWORDBUTTON06=115006;
	public static final int UID_PASSWORDBUTTON61=115007;
	public static final int UID_PASSWORDEDIT62=115008;
	public static final int UID_PASSWORDBUTTON82=115009;
	public static final int UID_PASSWORDTEXTEX81=115010;
	public static final int UID_PASSWORDEDIT11=115011;
	public static final int UID_PASSWORDBUTTON12=115012;
	public static final int UID_PASSWORDEDIT13=115013;
	public static final int UID_PASSWORDBUTTON14=115014;
	public static final int UID_PASSWORDBUTTON15=115015;
	/**
	 * Window 119 follows the same pattern with five fields. onInit measures wnd_height from
	 * 119010, and button 119009 sends the packet.
	 */
	public static final int UID_PASSWORDSUPERCUSTOMSCREEN31=119000;
	public static final int UID_PASSWORDSUPERBUTTON1=119001;
	public static final int UID_PASSWORDSUPEREDIT1=119002;
	public static final int UID_PASSWORDSUPERBUTTON2=119003;
	public static final int UID_PASSWORDSUPEREDIT2=119004;
	public static final int UID_PASSWORSUPERDEDIT05=119005;
	public static final int UID_PASSWORDSUPERBUTTON06=119006;
	public static final int UID_PASSWORDSUPERBUTTON61=119007;
	public static final int UID_PASSWORDSUPEREDIT62=119008;
	public static final int UID_PASSWORDSUPERBUTTON82=119009;
	public static final int UID_PASSWORDSUPERTEXTEX81=119010;
	public static final int UID_PASSWORDSUPEREDIT11=119011;
	public static final int UID_PASSWORDSUPERBUTTON12=119012;
	public static final int UID_PETSTU_CS0=8000;
	public static final int UID_PETSTU_LIST3=8003;
	public static final int UID_PETSTU_BN4=8004;
	public static final int UID_PETSTU_BN5=8005;
	public static final int UID_PETSTU_TEXT6=8006;
	public static final int UID_PETSTU_TEXTE7=8007;
	public static final int UID_PETSTU_GRID8=8008;
	public static final int UID_PETSTU_GRID9=8009;
	public static final int UID_PETSTU_TEXT10=8010;
	public static final int UID_PETSTU_TEXT11=8011;
	public static final int UID_PETSTU_GRID12=8012;
	public static final int UID_PETSTU_TEXT13=8013;
	public static final int UID_PETSTU_GRID14=8014;
	public static final int UID_PETSTU_BN20=8020;
	public static final int UID_PETSTU_RESET_POINT = 8026;
	/**
	 * Window 146: grid 146005 holds the entries whose upID notifyEvent sends, and list 146004 is
	 * its tab strip.
	 */
	public static final int UID_PETCTRL_CS0=146000;
	public static final int UID_PETCTRL_BN3=146003;
	public static final int UID_PETCTRL_LIST4=146004;
	public static final int UID_PETCTRL_GRID5=146005;
	public static final int UID_PETCTRL_GRID6=146006;
	/**
	 * Window 9: button 9009 confirms, and text 9003 shows one page of text held in the paging
	 * array.
	 */
	public static final int UID_SEESCREENCUSTOMSCREEN88=9000;
	public static final int UID_SEESCREENTEXTEX90=9003;
	public static final int UID_SEESCREENBN9=9009;
	public static final int UID_SEESCREENGRID=9006;
	/**
	 * Window 66: grids from 66004 up to the one named by posyIndex / 100 are emptied and hidden
	 * when the page turns.
	 */
	public static final int UID_TASKMAIN_CS=66000;
	public static final int UID_TASKMAIN_GD10=66010;
	public static final int UID_TASKMAIN_GD11=66011;
	public static final int UID_TASKMAIN_GD12=66012;
	public static final int UID_TASKMAIN_GD13=66013;
	public static final int UID_TASKMAIN_GD3=66003;
	public static final int UID_TASKMAIN_GD4=66004;
	public static final int UID_TASKMAIN_GD5=66005;
	public static final int UID_TASKMAIN_GD6=66006;
	public static final int UID_TASKMAIN_GD7=66007;
	public static final int UID_TASKMAIN_GD8=66008;
	public static final int UID_TASKMAIN_GD9=66009;
	/**
	 * Window 67: button 67009 shows the countdown kept in var 4, and grid 67007 is the grid whose
	 * selection update pushes to 2.
	 */
	public static final int UID_TASKDES_BN5=67005;
	public static final int UID_TASKDES_BN6=67006;
	public static final int UID_TASKDES_BN9=67009;
	public static final int UID_TASKDES_TXT8=67008;
	public static final int UID_TASKDES_TXT10=67010;
	public static final int UID_TASKDES_TXT12=67012;
	public static final int UID_TASKDES_GD7=67007;
	public static final int UID_TASKDES_GD11=67011;
	public static final int UID_TASKDES_GD13=67013;
	public static final int UID_SUBJECTMESSAGE=63000;
	public static final int UID_SUBJECTMESSAGE_LEFTSOFT=63001;
	public static final int UID_SUBJECTMESSAGE_RIGHTSOFT=63002;
	public static final int UID_SUBJECTMESSAGE_NAME=63003;
	public static final int UID_SUBJECTMESSAGE_LEVEL=63004;
	public static final int UID_SUBJECTMESSAGE_NEED=63005;
	public static final int UID_SUBJECTMESSAGE_EFFET=63006;
	public static final int UID_SUBJECTMESSAGE_NAME_TEXT=63007;
	public static final int UID_SUBJECTMESSAGE_LEVEL_TEXT=63008;
	public static final int UID_SUBJECTMESSAGE_NEED_TEXT=63009;
	public static final int UID_SUBJECTMESSAGE_EFFECT_TEXT=63010;
	/**
	 * Window 4: role cells 4007 to 4009 call selRole on event 5. The visibility of server list
	 * 4001 decides whether draw uses the framed window, and button 4004 gets its image in onInit.
	 */
	public static final int UID_SELROLECUSTOMSCREEN33=4000;
	public static final int UID_Role1_GD7=4007;
	public static final int UID_Role2_GD8=4008;
	public static final int UID_Role3_GD9=4009;
	public static final int UID_SeverList_GD1=4001;
	public static final int UID_TopImg_BT2=4004;
	public static final int UID_SECPASSWORD_BN10=47010;
	public static final int UID_SECPASSWORD_EDIT11=47011;
	public static final int UID_SECPASSWORD_EDIT13=47013;
	public static final int UID_SECPASSWORD_EDIT15=47015;
	public static final int UID_SECPASSWORD_BN16=47016;
	public static final int UID_SECPASSWORD_TXT17=47017;
	public static final int UID_SECPASSWORD_BN21=47021;
	/**
	 * Window 23: KEY_VALUE[0] first hides panel 23005 if focus is on it, and list 23008 is the tab
	 * strip that reopens the settings view.
	 */
	public static final int UID_SYSTEMSET_GRID3=23003;
	public static final int UID_SYSTEMSET_GRID5=23005;
	public static final int UID_SYSTEMSET_BN7=23007;
	public static final int UID_SYSTEMSET_LIST8=23008;
	/**
	 * Window 7: onInit gives grid 7008 column mode 0, and grid 7012 supplies the id for request
	 * 1510.
	 */
	public static final int UID_PLAYER_CS0=7000;
	public static final int UID_PLAYER_LIST3=7003;
	public static final int UID_PLAYER_BN4=7004;
	public static final int UID_PLAYER_BN5=7005;
	public static final int UID_PLAYER_TEXT6=7006;
	public static final int UID_PLAYER_TEXTE7=7007;
	public static final int UID_PLAYER_GRID8=7008;
	public static final int UID_PLAYER_GRID9=7009;
	public static final int UID_PLAYER_TEXT10=7010;
	public static final int UID_PLAYER_TEXT11=7011;
	public static final int UID_PLAYER_GRID12=7012;
	public static final int UID_PLAYER_BN20=7020;
	public static final int UID_PLAYER_BN27=7027;
	public static final int UID_SECURITYLOCK_EDIT7=46007;
	public static final int UID_SECURITYLOCK_EDIT9=46009;
	public static final int UID_SECURITYLOCK_TXT6=46006;
	public static final int UID_SECURITYLOCK_EDIT11=46011;
	public static final int UID_SECURITYLOCK_EDIT13=46013;
	public static final int UID_SECURITYLOCK_BN14=46014;
	public static final int UID_SECURITYLOCK_TXT15=46015;
	public static final int UID_SECURITYLOCK_BN31=46031;
	public static final int UID_SECURITYLOCK_GD21=46021;
	public static final int UID_SECURITYLOCK_TXT20=46020;
	public static final int UID_REGISTERCUSTOMSCREEN31=114000;
	public static final int UID_REGISTERBUTTON1=114001;
	public static final int UID_REGISTERBUTTON2=114002;
	public static final int UID_REGISTERBUTTON5=114005;
	public static final int UID_REGISTEREDIT1=114007;
	public static final int UID_REGISTEREDIT2=114008;
	public static final int UID_REGISTEREDIT3=114009;
	/**
	 * Window 122: the selection of list 122004 decides whether event id + 2 sends 4 or 9.
	 */
	public static final int UID_SHORTCUT_1_CS=122000;
	public static final int UID_SHORTCUT_1_GD5=122005;
	public static final int UID_SHORTCUT_1_BN3=122003;
	public static final int UID_SHORTCUT_1_LIST4=122004;
	public static final int UID_SHORTCUT_1_BN6=122006;
	public static final int UID_PETTALEND_WND=26000;
	public static final int UID_PETTALEND_TX1=26001;
	public static final int UID_PETTALEND_GD2=26002;
	public static final int UID_SKILL_LIVE_LIST_LIST4=51004;
	public static final int UID_SKILL_LIVE_LIST_TXT5=51005;
	public static final int UID_SKILL_LIVE_LIST_GD6=51006;
	/**
	 * Window 52: onInit lays out the chain starting at 52002.
	 */
	public static final int UID_SPANPK_WND=52000;
	public static final int UID_SPANPK_GD1=52001;
	public static final int UID_SPANPK_GD2=52002;
	public static final int UID_SYNSYSTEMADMINCUSTOMSCREEN47=33000;
	public static final int UID_SYNSYSTEMADMINBUTTON50=33001;
	public static final int UID_SYNSYSTEMADMINSTRINGLIST51=33002;
	public static final int UID_SYNSYSTEMADMINBUTTON55=33003;
	public static final int UID_SYNSYSTEM_BN20=33020;
	public static final int UID_SYNSYSTEMADMINGRID16=33004;
	public static final int UID_SYNSYSTEMADMINEDIT54=33005;
	public static final int UID_SYNSYSTEMADMINTEXTEX52=33006;
	public static final int UID_SYNSYSTEMADMINGRID43=33007;
	public static final int UID_SYNSYSTEMLISTCUSTOMSCREEN47=34000;
	public static final int UID_SYNSYSTEMLISTBUTTON50=34001;
	public static final int UID_SYNSYSTEMLISTEDIT54=34002;
	public static final int UID_SYNSYSTEMLISTBUTTON55=34003;
	public static final int UID_SYNSYSTEMLISTGRID15=34004;
	public static final int UID_SYNSYSTEMLISTGRID16=34005;
	public static final int UID_SYNSYSTEMLISTBUTTON17=34006;
	/**
	 * Window 11: onInit lays out the chain from 11019 and sets the title.
	 */
	public static final int UID_SYNBATTLE_WND=11000;
	public static final int UID_SYNBATTLE_BT1=11001;
	public static final int UID_SYNBATTLE_BT2=11002;
	public static final int UID_SYNBATTLE_BT3=11003;
	public static final int UID_SYNBATTLE_BT4=11004;
	public static final int UID_SYNBATTLE_BT6=11006;
	public static final int UID_SYNBATTLE_BT7=11007;
	public static final int UID_SYNBATTLE_BT8=11008;
	public static final int UID_SYNBATTLE_BT9=11005;
	public static final int UID_SYNBATTLE_BT10=11010;
	public static final int UID_SYNBATTLE_ED5=11009;
	public static final int UID_SYNBATTLE_BT12=11012;
	public static final int UID_SYNBATTLE_BT14=11014;
	public static final int UID_SYNBATTLE_BT16=11016;
	public static final int UID_SYNBATTLE_BT18=11018;
	public static final int UID_SYNBATTLE_BT21=11021;
	public static final int UID_SYNBATTLE_ED11=11011;
	public static final int UID_SYNBATTLE_ED13=11013;
	public static final int UID_SYNBATTLE_ED15=11015;
	public static final int UID_SYNBATTLE_ED17=11017;
	public static final int UID_SYNBATTLE_ED19=11019;
	/**
	 * Window 53: list 53016 and button 53021 feed the 1518 requests built in notifyEvent.
	 */
	public static final int UID_SPANPKTEAMS_WND=53000;
	public static final int UID_SPANPKTEAMS_BT1=53001;
	public static final int UID_SPANPKTEAMS_BT2=53002;
	public static final int UID_SPANPKTEAMS_BT3=53003;
	public static final int UID_SPANPKTEAMS_BT4=53004;
	public static final int UID_SPANPKTEAMS_BT5=53005;
	public static final int UID_SPANPKTEAMS_BT6=53006;
	public static final int UID_SPANPKTEAMS_BT7=53007;
	public static final int UID_SPANPKTEAMS_BT8=53008;
	public static final int UID_SPANPKTEAMS_BT9=53009;
	public static final int UID_SPANPKTEAMS_SL16=53016;
	public static final int UID_SPANPKTEAMS_BT10=53010;
	public static final int UID_SPANPKTEAMS_BT11=53011;
	public static final int UID_SPANPKTEAMS_BT14=53014;
	public static final int UID_SPANPKTEAMS_BT15=53015;
	public static final int UID_SPANPKTEAMS_BT13=53013;
	public static final int UID_SPANPKTEAMS_BT12=53012;
	public static final int UID_SPANPKTEAMS_BT19=53019;
	public static final int UID_SPANPKTEAMS_BT21=53021;
	public static final int UID_SKILLSORTCUSTOMSCREEN13=35000;
	public static final int UID_SKILLSORTGRID21=35001;
	/**
	 * Window 40: list 40011 is the tab strip, and cell 3 of grid 40014's current line decides
	 * whether a purchase goes ahead.
	 */
	public static final int UID_SPECIALSHOP_LIST11=40011;
	public static final int UID_SPECIALSHOP_GD13=40013;
	public static final int UID_SPECIALSHOP_GD14=40014;
	public static final int UID_SPECIALSHOP_BN20=40020;
	public static final int UID_SETBATTLEBUTTONCUSTOMSCREEN29=107000;
	public static final int UID_SETBATTLEBUTTONGRID31=107001;
	public static final int UID_SETBATTLEBUTTONBUTTON32=107002;
	public static final int UID_SETBATTLEBUTTONGRID33=107003;
	public static final int UID_SETBATTLEBUTTONGRID34=107004;
	public static final int UID_SETBATTLEBUTTONBUTTON35=107005;
	public static final int UID_SETBATTLEBUTTONGRID36=107006;
	public static final int UID_SETBATTLEBUTTONBUTTON15=107007;
	public static final int UID_SETBATTLEBUTTONBUTTON61=107008;
	public static final int UID_SETBATTLEBUTTONBUTTON62=107009;
	public static final int UID_SETBATTLEBUTTONBUTTON21=107010;
	public static final int UID_SKILLLISTGRID16=36004;
	public static final int UID_SKILLLISTBUTTON50=36001;
	public static final int UID_SKILLLISTSTRINGLIST51=36002;
	public static final int UID_SKILLLISTCUSTOMSCREEN47=36000;
	public static final int UID_PAAVISYSTEMCUSTOMSCREEN47=38000;
	public static final int UID_PAAVISYSTEMBUTTON50=38001;
	public static final int UID_PAAVISYSTEMTRINGLIST51=38002;
	public static final int UID_PAAVISYSTEMGRID16=38004;
	public static final int UID_PAAVISYSTEMTEXTEX9=38005;
	public static final int UID_SYNTECHNOLOGY_BN5=59005;
	public static final int UID_SYNTECHNOLOGY_LIST6=59006;
	public static final int UID_SYNTECHNOLOGY_GD7=59007;
	public static final int UID_SYNTECHNOLOGY_GD8=59008;
	public static final int UID_SYNTECHNOLOGY_TXT20=59020;
	/**
	 * Window 6: onInit gives Business fresh data vectors, and both confirm and KEY_VALUE[0] go to
	 * npcDialogLeft.
	 */
	public static final int UID_NPCDIALOGCUSTOMSCREEN29=6000;
	public static final int UID_NPCDIALOGBUTTON3=6001;
	public static final int UID_NPCDIALOGBUTTON4=6002;
	public static final int UID_NPCDIALOGBUTTON5=6003;
	public static final int UID_NPCDIALOGTEXTEX6=6004;
	public static final int UID_NPCDIALOGEDIT7=6005;
	public static final int UID_NPCDIALOGSTRINGLIST8=6006;
	
	/**
	 * More window 10 ids. notifyEventScreen opens the text input form for edit 10002, update swaps
	 * button 10007 between frames 1 and 0 as it gains and loses focus, and onInit hides 10018.
	 */
	public static final int UID_NEWROLE_ED2=10002;
	public static final int UID_NEWROLE_GD3=10003;
	public static final int UID_NEWROLE_GD4=10004;
	public static final int UID_NEWROLE_TX5=10005;
	public static final int UID_NEWROLE_GD9=10009;
	public static final int UID_NEWROLE_BT13=10013;
	public static final int UID_NEWROLE_BT8=10008;
	public static final int UID_NEWROLE_BT7=10007;
	public static final int UID_NEWROLE_BT18=10018;
	
	/**
	 * Shared singletons fetched once when the class loads, so every window instance routes its
	 * handlers through the same objects.
	 */
	private static Business m_Business = Business.getBusiness();
	private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
	private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
	private static Engine m_Engine = Engine.getInstance();
	
	/**
	 * Pixels moved per scroll step in ctrlMoveUpdate. setScrollpSpeed replaces it with the row
	 * height or height of the focused control.
	 */
	public int m_ScrollpSpeed = 18;
	/**
	 * Minimum gap in milliseconds between two repeated held-key or touch-direction events that
	 * update lets through.
	 */
	public static int KEY_SPEED = Const.MS_KEY_SPEED;
	/**
	 * Paging state built by initPageData and sent whole as a packet by notifyFlushPage. Index 0 is
	 * the control id that must hold focus for a page step, 1 is the page count, 2 and 3 are
	 * parameters, and extra values follow from index 4. The second-to-last element is the
	 * zero-based current page, and the last holds the line count (window 5 passes its grid's
	 * getSelMaxLine).
	 */
	public MyDataType[] m_PageArray;
	/**
	 * Title text drawn by drawWnd; titleCtrl stores it wrapped in reference marks.
	 */
	public String m_ScreenStr = "";
	/**
	 * Scrollbar thumb offset computed by ctrlMoveUpdate and passed to Utils.drawScroll in drawWnd.
	 */
	public short scrollpy;
	/**
	 * Height of the window's scrollable content. ctrlMoveUpdate compares it with the visible list
	 * height, and onInit, setWndCtrlPos and setWndCtrlActive derive it from the bottom of a final
	 * control.
	 */
	public int wnd_height;
	/**
	 * Current scroll offset in pixels, kept between 0 and wnd_height minus the visible list height
	 * by ctrlMoveUpdate and recorded through moveCtrlPy.
	 */
	public short wnd_move;
	
	/**
	 * Position as read from the layout stream, saved by newCtrl before the centring mode bits move
	 * px and py.
	 */
	public short offset_x = 0;
	public short offset_y = 0;
	/**
	 * Time of the last key event let through by the repeat throttle in update; window 48 resets it
	 * to 0 on every pass.
	 */
	private long keyTime = System.currentTimeMillis();
	/**
	 * Control that has focus, or null; setFocusedId keeps it in step with upID, which holds its
	 * id.
	 */
	public ScreenBase focusedCtrl;

	
	/**
	 * All controls of the window keyed by id, filled by addCtrl; getCtrl finds them here whether
	 * or not they are shown.
	 */
	private ObjectDatabase ctrlsList = new ObjectDatabase();
	/**
	 * Shown controls in drawing order. drawCtrls paints them first to last and screenCtrlTouch
	 * tests them last to first, so later entries are on top.
	 */
	private Vector displayList = new Vector();
	/**
	 * Per-window values by index, written with setVarAt and read with getVarAt. destroy sets it to
	 * null, after which writes are ignored and reads return null.
	 */
	private Vector m_vecVar = new Vector(1);
	
	/**
	 * Creates an empty window at the given position; controls arrive through newCtrl or addCtrl,
	 * and setup happens in onInit.
	 */
	public CustomScreen(int id, int x, int y){
		super(id, x, y);
	}
	//把当前界面的数据清空
	public void delCurPage(){

		// Drops the paging state, so getPageData returns null and notifyFlushPage sends nothing
		// until initPageData runs again.
		m_PageArray = null;
	}
	/**
	 * Builds or reuses the paging array and returns it. Its length is the number of extras plus
	 * six. A new array starts with 1 at indices 1 to 3, page 0 and a line count of 1. Index 0
	 * takes iData0. resetPageData then stores iData1 at index 2 unless it is 0 and iData2 at index
	 * 3 unless it is -1, sets the count to 1 and the page to 0, and stores iData3 as line count
	 * when above 1. Window 5 passes 5005, 1537, 1 and its grid's line count with no extras, giving
	 * six elements.
	 */
	public MyDataType[] initPageData(int iData0,int iData1,int iData2,
			int iData3,
			MyDataType[] curPage){
		int len;
		if ( curPage==null ) {
			len = 0;
		} else {
			len = curPage.length;
		}
		// Four slots at the front and two at the end (page and line count) surround the extras.
		len += 6;
		// Reuse keeps the existing element objects, which getWnd_curPageAndLine hands out and
		// callers change in place.
		if( m_PageArray == null || m_PageArray.length != len ) {
			m_PageArray = new MyDataType[len];
			for ( int i = 1; i < 4; i++ ) {
				m_PageArray[i] = new MyShort((short)(1));
			}
			m_PageArray[len-2] = new MyShort((short)(0));
			m_PageArray[len-1] = new MyShort((short)(1));
		}
		//标识信息
		m_PageArray[0] = new MyInteger(iData0);
		//大屏信息
		resetPageData(iData1, iData2, 0, 1, iData3);
		//额外信息
		if ( curPage!= null ) {
			// Extras start at index 4, so two extras fill 4 and 5 and the page sits at 6.
			System.arraycopy(curPage, 0, m_PageArray, 4, curPage.length);
		}
		return m_PageArray;
	}
	//重新设定 m_PageArray中的数据值
	public MyDataType[] resetPageData(int iData0,int iData1,int iData2,
			int iData3,
			int iData4){
		// Overwrites chosen slots and returns the array. iData3 sets the page count unless 0,
		// iData0 sets index 2 unless 0, iData1 sets index 3 unless -1, iData2 sets the page unless
		// -1, and iData4 sets the line count when above 1. Windows 12, 40, 41 and 42 call it as
		// (0, x, 0, 1, 0), which resets to page 0 of 1 and sets index 3 to x unless x is -1. It
		// needs an array from initPageData.
		if( iData3 != 0 ){
			m_PageArray[1].setType(iData3);	//-- 设置ID
		}
		if( iData0 != 0 ){
			m_PageArray[2].setType(iData0);	//设置参数0
		}
		if( iData1 != -1 ){
			m_PageArray[3].setType(iData1);	//设置参数1
		}
		if( iData2 != -1 ){
			m_PageArray[m_PageArray.length-2].setType(iData2);	//设置大参数
		}
		if( iData4 > 1 ){
			m_PageArray[m_PageArray.length-1].setType(iData4);	//设置大参数
		}
		return m_PageArray;
	}
	//得到界面的参数
	public MyDataType getPageData(int iIndex){
		// Indices below the length read directly, and values above 1000 count back from the end.
		// 1001 is the line count, 1002 the current page, and 1003 and 1004 the two elements before
		// it. Window 9 reads its text from 1003 and its page size from 1004, which with two extras
		// are the extras at 5 and 4. Other indices from the length up to 1000 return null.
		if ( m_PageArray == null )
			return null;
		if( m_PageArray.length > iIndex )
			return m_PageArray[iIndex];
		else {
			if ( iIndex > 1000 ){
				iIndex %= 1000;
				return m_PageArray[m_PageArray.length-iIndex];
			}
			else 
				return null;
		}
	}
	
	//在显示该界面后获得焦点的是否会去刷新该页面

	public boolean notifyFlushPage(int iData){
		// Steps the page by iData (0 reloads, -1 goes back, 1 goes forward). On success it sends
		// the whole paging array as packet type 2 and marks the connection time. A step with iData
		// other than 0 goes ahead only when index 0 is not positive or equals the focused id, so
		// page keys act on the intended list. Returns whether a request was sent; at page 0 of 3,
		// iData 1 moves to page 1 and sends.
		if ( m_PageArray != null && (iData == 0 || m_PageArray[0].getData() <= 0 || getfocusedID() == m_PageArray[0].getData()) ) {
			boolean bRet = isFlushPage( m_PageArray, iData );
			if ( bRet ) {
				PacketProcess.getInstance().createPacekt( m_PageArray, 2 );
				MyGameCanvas.setConnectNowTime(true,false);
			}
			return bRet;
		}
		return false;
	}

	/**
	 * Returns the current page and line-count elements of window wndID for building a request.
	 * When the window is not open, window 66 gets a fresh pair of zeros and any other window gets
	 * null. Paging back with the page above 0 and a visible grid ctrlID holding one line lowers
	 * the stored page by one first; this changes the window's own state, since the returned
	 * elements are the array's objects.
	 */
	public static MyDataType[] getWnd_curPageAndLine(int wndID, int ctrlID, int pgUpOrDown) {
		Grid grid;
		CustomScreen pCustomScreen = CtrlManager.QueryCustomScreen(wndID);

		if (pCustomScreen == null) {
			if (wndID == 66) return new MyDataType[] { new MyShort((short) 0), new MyShort((short) 0) };
			return null;
		}

		MyDataType[] ret_array = pCustomScreen.m_PageArray;

		// The second-to-last element is the current page index.
		MyDataType page = ret_array[ret_array.length - 2];

		// paging up from a page that holds a single line: step back one page
		if (pgUpOrDown == -1 && page.getData() > 0 && (grid = (Grid) pCustomScreen.getCtrl(ctrlID)).isVisible() && grid.getSelMaxLine() == 1) {
			page.setType(page.getData() - 1);
		}

		return new MyDataType[] { page, ret_array[ret_array.length - 1] };
	}

	/**
	 * Reloads window wndID after its grid ctrlID changed. When the grid holds fewer than two lines
	 * and the page is above 0, it goes back a page; otherwise it reloads the current one. Nothing
	 * happens when the window is not open. The step back still passes notifyFlushPage's focus
	 * check.
	 */
	public static void wndReflushLastPage(int wndID, int ctrlID) {
		CustomScreen pCustomScreen = CtrlManager.QueryCustomScreen(wndID);
		if (pCustomScreen != null) {

			if (((Grid) pCustomScreen.getCtrl(ctrlID)).getSelMaxLine() < 2 && pCustomScreen.m_PageArray != null && pCustomScreen.getPageData(1002).getData() > 0) {
				pCustomScreen.notifyFlushPage(-1);
			}
			else {
				pCustomScreen.notifyFlushPage(0);
			}
		}
	}
	
	/**
	 * Applies a page step to the array and reports whether it happened. 0 keeps the page and
	 * returns true, -1 needs a page above 0, 1 needs a page below the count minus one, and other
	 * values return false. With a count of 3 at page 2, a step of 1 returns false and the page
	 * stays.
	 */
	private static boolean isFlushPage(MyDataType[] pageArray, int pageUpDown) {
		boolean flushPageArray = true;
		int curpage = pageArray[pageArray.length - 2].getData();
		switch (pageUpDown) {
			case 0:
				break;
			case -1:
				if (curpage <= 0)
					flushPageArray = false;
				break;
			case 1:
				if (curpage >= pageArray[1].getData() - 1)
					flushPageArray = false;
				break;
			default:
				flushPageArray = false;
				break;
		}
		if (flushPageArray) { // 页变化了
			pageArray[pageArray.length - 2].setType(curpage + pageUpDown);
		}
		return flushPageArray;
	}

	/**
	 * Stores var at index i, replacing what is there, or appends it when i is at or past the end;
	 * so setVarAt(5, x) on an empty vector lands at index 0. onInit writes indices in ascending
	 * order from 0, which keeps each value where later reads expect it.
	 */
	public void setVarAt(int i, Object var) {
		if (m_vecVar == null)
			return;
		
		if (i < m_vecVar.size()) {
			m_vecVar.setElementAt(var, i);
		}
		else {
			m_vecVar.addElement(var);
		}
	}

	/**
	 * Same replace-or-append rule on a caller's vector, doing nothing for null.
	 */
	public static void setVarAt(Vector vars, int i, Object var) {
		if (vars == null)
			return;
		
		if (i < vars.size()) {
			vars.setElementAt(var, i);
		}
		else {
			vars.addElement(var);
		}
	}

	/**
	 * Returns the value at i cast to MyDataType, or null when i is past the end or the vector was
	 * dropped. Window 57's update tests var 1 for null before reading it.
	 */
	public MyDataType getVarAt(int i) {
		if (m_vecVar != null && i < m_vecVar.size())
			return (MyDataType) m_vecVar.elementAt(i);
		return null;
	}

	/**
	 * Uncast form for values that are not MyDataType, such as the Entity objects window 48 keeps
	 * at indices 0 and 2.
	 */
	public Object _getVarAt(int i) {
		if (m_vecVar != null && i < m_vecVar.size())
			return m_vecVar.elementAt(i);
		return null;
	}

	/**
	 * Stores the title with a reference mark on each side for drawWnd.
	 */
	public void titleCtrl(String titleStr) {
		m_ScreenStr = "\u203B" + titleStr + "\u203B";
	}

	/**
	 * Prepares the window after its controls are loaded. Focus is reset and given to the control
	 * named by upID, the chat and business init hooks run, and then the window's case sets titles,
	 * grid column modes, layout chains and stored values. It ends by sizing the scroll step for
	 * whichever control has focus and returns true.
	 */
	public boolean onInit() {
		focusedCtrl = null;
		InitFocused();
		int wid = this.id / 1000;
		BusinessOne.correctChatWnd(this, true);
		m_Business.businessOnInit(wid, this);
		switch (wid) {
			case 52: {
				// Lays out the linked chain from 52002 and sets wnd_height from it.
				setWndCtrlPos(52002);
			}
				break;
			case 6: {
				// Fresh containers in the shared Business object for window 6's data.
				m_Business.data = new Vector(5);
				m_Business.dataIntdeID = new Vector();
				break;
			}
			case 14: {
				titleCtrl("竞技场");
				break;
			}
			case 15: {
				titleCtrl("竞技历史");
				break;
			}
			case 77:
			case 78: {
				titleCtrl("帐号充值");

			}
				break;
			case 115: {
				titleCtrl(Const.other_str[589]);
				// The scrollable height reaches the bottom of control 115010.
				wnd_height = getCtrl(115010).py + getCtrl(115010).height;
			}
				break;
			case 119: {
				titleCtrl("保密设置");
				wnd_height = getCtrl(119010).py + getCtrl(119010).height;

			}
				break;
			case 114: {
				titleCtrl(Const.other_str[588]);

			}
				break;
			case 53: {
				setWndCtrlPos(53008);
			}
				break;
			case 146: {
				// Grid 146005 gets column mode 1 before any rows arrive.
				Grid _grid = (Grid) getCtrl(146005);
				_grid.setColMode(Grid.m_grid_colMode[1], true);

			}
				break;

			case 145: {

				Grid mainGrid = (Grid) getCtrl(145004);
				mainGrid.setColMode(Grid.m_grid_colMode[1] | Grid.m_grid_colMode[3], true);
				Grid expMainGrid = (Grid) getCtrl(145005);
				expMainGrid.setColMode(Grid.m_grid_colMode[1] | Grid.m_grid_colMode[2], true);
				break;
			}
			case 20: {
				GameScreen.getInstance().SendMsg_findMiniNpc(false);
				Grid gridtp = (Grid) getCtrl(20004);
				gridtp.setColMode(Grid.m_grid_colMode[1], true);

				Grid gridcj = (Grid) getCtrl(20005);
				gridcj.setColMode(Grid.m_grid_colMode[1], true);

				setWndCtrlPos(20040);
			}
				break;
			case 89: {
				titleCtrl(Const.text_str[74]); // 取名
				getCtrl(89005).setMode(544, true);
			}
				break;
			case 5: {
				int ctrlID = 5005;
				// Sets up paging for grid 5005, with 1537 at index 2, 1 at index 3 and the grid's
				// visible line count, then requests page 0.
				initPageData(ctrlID, 1537, 1, ((Grid) getCtrl(ctrlID)).getSelMaxLine(), null);
				notifyFlushPage(0);
				break;
			}
			case 2: {
				titleCtrl(Const.text_str[3]);
				setFocusedId(2015);
				Utils.saveSetNetRms(1);
				// Saved login record split on '|'. Field 0 fills the account edit, field 1 the
				// password edit and field 2 the last-login text, while account and password
				// already held in Business take priority.
				String s = RMS.loadRms(Const.strRMSLogin, 1);
				String netRms = RMS.loadRms(Const.strRMS_NetSet, 1);
				if (s != null) {
					String[] sLUs = Utils.splitString(s, "|");
					// Only records with at least six fields are rewritten through
					// saveMyCharacterRms and then read again, because sLUs[5] needs six fields.
					if (sLUs.length > 5) {
						Utils.saveMyCharacterRms(sLUs[1], sLUs[2], sLUs[5]);
						s = RMS.loadRms(Const.strRMSLogin, 1);
						sLUs = Utils.splitString(s, "|");
					}
					// Any exception here, such as one from a record with fewer than three fields,
					// leaves the edits as they are.
					try {
						setEditString(2015, Business.accName != null ? Business.accName : sLUs[0]);
						setEditString(2016, Business.passWord != null ? Business.passWord : sLUs[1]);

						Business.accName = getCtrl(2015).getString();
						Business.passWord = getCtrl(2016).getString();
						setButtonString(2013, "上次登录：" + sLUs[2]);
						setFocusedId(2006);
					} catch (Exception e) {
					}
				}
				// Button 2011 reads as quick registration while no account is known and as
				// password change otherwise.
				setButtonString(2011, Business.accName == null ? "快速注册" : "修改密码");
				String szServer = getCtrl(2020).getString();
				// Var 0 keeps the server name without its network suffix, so notifyEvent can
				// rebuild the button text after a network change. Var 1 holds the stored login
				// server record.
				setVarAt(0, new MyString(szServer));
				setVarAt(1, RMS.getRmsRecordS(Const.strRMS_LoginS));
				// A missing network record counts as 0. Modes 1 and 2 pick suffix texts 352 and
				// 351 and anything else 353, the same mapping notifyEvent writes back.
				Engine.isCmNet = (byte) Integer.parseInt(netRms == null ? "0" : netRms);
				if (Engine.isCmNet == 1) {
					setButtonString(2020, szServer + Const.other_str[352]);
				}
				else if (Engine.isCmNet == 2) {
					setButtonString(2020, szServer + Const.other_str[351]);
				}
				else {
					setButtonString(2020, szServer + Const.other_str[353]);
				}
			}
				break;
			case 4: {
				// Server list 4001 gets mode 64.
				getCtrl(4001).setMode(64, true);
				((Button) getCtrl(4004)).setImage(new ImagePointer(6070000));
				// Passes 0 and 1 give buttons 4005 and 4006 sprite frame 3 and, when present, 4014
				// and 4015 frames 9 and 8. The next loop gives 4010 to 4013 frame 2.
				for (int n = 0; n < 2; n++) {
					((Button) getCtrl(n + 4005)).setSprite(ISpriteEx.readSpriteEx(6050000, 3));
					Button button = (Button) getCtrl(n + 4014);
					if (button != null) {
						button.setSprite(ISpriteEx.readSpriteEx(6050000, 9 - n));
					}
				}
				for (int n = 0; n < 4; n++) {
					((Button) getCtrl(n + 4010)).setSprite(ISpriteEx.readSpriteEx(6050000, 2));
				}
			}
				break;
			case 10: {
				titleCtrl("创建角色");
				m_Business.load_NewRoleWnd(this, Business.TryGameUserName, false);
				setWndCtrlPos(10007);
				disactiveCtrl(10018);
				((Button) getCtrl(10007)).setSprite(ISpriteEx.readSpriteEx(6050000, 0));
				// Without button 10011, the remaining image setup is skipped.
				if (getCtrl(10011) == null) {
					break;
				}
				((Button) getCtrl(10011)).setImage(new ImagePointer(6070000));
				for (int n = 0; n < 2; n++) {
					((Button) getCtrl(n + 10012)).setSprite(ISpriteEx.readSpriteEx(6050000, 3));
				}
			}
				break;
			case 56: {
				titleCtrl("配方");
				getCtrl(56003).setMode(290, true);
				getCtrl(56004).setMode(290, true);
				((Grid) getCtrl(56003)).setColMode(Grid.m_grid_colMode[1], true);
			}
				break;
			case 57: {
				// Each of the eight grids 57003 to 57010 gets mode 290 and column mode 1.
				for (int ctrlID = 57003; ctrlID <= 57010; ctrlID++) {
					getCtrl(ctrlID).setMode(290, true);
					((Grid) getCtrl(ctrlID)).setColMode(Grid.m_grid_colMode[1], true);
				}
			}
				break;
			case 22: {
				// Var 0 starts as byte 0 for window 22.
				setVarAt(0, new MyByte((byte) 0));
				getCtrl(22011).setMode(768, true);

			}
				break;
			case 11: {
				setWndCtrlPos(11019);
				titleCtrl("寨战信息");
				break;
			}
			case 8: {
				((Grid) getCtrl(8008)).setColMode(Grid.m_grid_colMode[0], true);
				((Grid) getCtrl(8012)).setColMode(Grid.m_grid_colMode[1], true);
				((Grid) getCtrl(8014)).setColMode(Grid.m_grid_colMode[0] | Grid.m_grid_colMode[1], true);

			}
				break;
			case 7: {
				((Grid) getCtrl(7008)).setColMode(Grid.m_grid_colMode[0], true);
			}
				break;
			case 103: {
				// Opening time, which update uses to allow closing after two seconds while
				// User.FindNpcKey is set.
				setVarAt(0, new MyLong(System.currentTimeMillis()));
				Grid grid = (Grid) getCtrl(103008);
				grid.setColMode(Grid.m_grid_colMode[1] | Grid.m_grid_colMode[3], true);
			}
				break;
			case 23: {
				titleCtrl(Const.button_str[95]);
			}
				break;
			case 110: {
				titleCtrl(Const.other_str[442]);
				int textEditID = 110002;
				TextEx textEx = (TextEx) getCtrl(textEditID);
				// The text control grows to its full text height, and the scrollable height ends
				// 10 pixels above its bottom.
				textEx.setWH(0, textEx.getTotalHeight());
				wnd_height = textEx.py + textEx.height - 10;
			}
				break;
			case 84: {
				MapWorld.getInstance().load();

			}
				break;
			case 109: {
				// Var 0 gets 7 when no network setting is stored and 6 when one is; var 1 starts
				// at 0 and var 2 holds the opening time.
				int levelRMS = 0x07;
				if (RMS.loadRms(Const.strRMS_NetSet, 1) != null) {
					levelRMS = 0x06;
				}
				setVarAt(0, new MyInteger(levelRMS));
				setVarAt(1, new MyInteger(0));
				setVarAt(2, new MyLong(System.currentTimeMillis()));
				m_BusinessTwo.logLeftRight(0, this, true, 0, 0);
				disactiveCtrl(109001);

			}
				break;
			default: {
				break;
			}
		}

		// The scroll step follows whichever control now has focus.
		setScrollpSpeed();
		return true;
	}

	/**
	 * Draws a framed window in this order: background, controls, title bar, scrollbar, page
	 * indicator, border and tip, so the title, page text and border sit over the controls. It
	 * covers the canvas size by default; with mode bit 0x1000 it uses the window's own position
	 * and size.
	 */
	private void drawWnd(Graphics g) {
		int ch = MyGameCanvas.ch;
		int py = 0;
		int px = 0;
		int color = Const.COLOR_WNDBK;
		int cw = MyGameCanvas.cw;
		// mode 0x1000: draw within the screen's own bounds instead of the whole canvas
		int k = mode & 0x1000;
		if (k != 0) {
			cw = this.width;
			ch = this.height;
			px = this.px;
			py = this.py;
		}
		Utils.fillRectBox(g, px, py, cw, ch, color);

		drawCtrls(g);
		Utils.draw_Title_Back(g, m_ScreenStr, px, py, cw);
		// The scroll track measures the canvas height less 50 against wnd_height, with the thumb
		// at scrollpy.
		Utils.drawScroll(g, this.scrollpy, MyGameCanvas.ch - 50, wnd_height);

		drawFlushPage(g);
		Utils.drawRectBox(g, px, py, cw, ch);
		m_BusinessTwo.wndTipDraw(g, this);
	}

	/**
	 * Draws paging only when a paging array exists and index 2 is not 3. Unless index 2 is 2, the
	 * text 'page + 1 / page count' is centred 20 pixels above the canvas bottom, so page index 1
	 * of 3 reads '2/3'. The page sign is drawn in both cases.
	 */
	private void drawFlushPage(Graphics g) {
		if (m_PageArray != null && m_PageArray[2].getData() != 3) {
			if (m_PageArray[2].getData() != 2) {
				StringBuffer sb = Utils.AppendStr(null, m_PageArray[m_PageArray.length - 2].getData() + 1);
				Utils.AppendStr(sb, "/");
				Utils.AppendStr(sb, m_PageArray[1].getData());
				g.setColor(0xfcffb4);
				g.drawString(sb.toString(), (MyGameCanvas.cw >> 1) - (g.getFont().stringWidth(sb.toString()) >> 1), MyGameCanvas.ch - 20, 0);
			}
			Utils.drawWndPageSign(g, 553 - MyGameCanvas.m_keyPos_offset_X_5800, 100 - MyGameCanvas.m_keyPos_offset_Y_5800);
		}
	}

	/**
	 * Draws the window by its number. Most framed windows go through drawWnd, a few fill their own
	 * rectangle or a background image before the controls, map windows hand drawing to MapEx or
	 * MapWorld, and unlisted numbers draw the drawBetweenBK_AND_CTRLS hook and then the controls.
	 */
	@Override
	public void draw(Graphics g) {
		int wid = this.id / 1000;
		switch (wid) {
			case 2: {
				// Writes the shared canvas size before drawing, so drawWnd and every later reader
				// of MyGameCanvas.cw and ch see 438 by 298.
				MyGameCanvas.cw = 438;
				MyGameCanvas.ch = 298;
				drawWnd(g);
				break;
			}
			case 1: {
				Utils.drawFillRect(g, px, py, width, height, true, Const.COLOR_WNDBK);
				drawCtrls(g);
				break;
			}
			case 6: {
				Utils.drawFillRect(g, px, py, width, height, true, Const.COLOR_WNDBK);
				drawCtrls(g);
				break;
			}
			case 103: {
				Utils.drawFillRect(g, px, py, width, height, true, Const.COLOR_WNDBK);
				drawCtrls(g);
				break;
			}
			case 4: {
				// With the server list shown the window is framed; otherwise a full-screen image
				// sits behind the controls.
				if (getCtrl(4001).isVisible()) {
					drawWnd(g);
				}
				else {
					Utils.drawImage(g, ImagePointer.getImageStoreEx(5010000, null), 0, 0);
					drawCtrls(g);
				}
			}
				break;
			case 5:
			case 7:
			case 8:
			case 9:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 20:
			case 21:
			case 22:
			case 23:
			case 25:
			case 26:
			case 33:
			case 34:
			case 35:
			case 36:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
			case 43:
			case 45:
			case 46:
			case 47:
			case 51:
			case 52:
			case 53:
			case 56:
			case 57:
			case 59:
			case 67:
			case 70:
			case 72:
			case 73:
			case 77:
			case 78:
			case 88:
			case 89:
			case 93:
			case 94:
			case 104:
			case 105:
			case 110:
			case 114:
			case 115:
			case 119:
			case 122:
			case 145:
			case 146:
				drawWnd(g);
				break;
			case 10: {
				Utils.drawImage(g, ImagePointer.getImageStoreEx(5010000, null), 0, 0);
				drawCtrls(g);
			}
				break;
			case 28:
			case 29:
			case 30:
			case 90:
				drawCtrls(g);
				break;
			case 66: {

				// Window 66 draws framed unless var 0 holds 10, in which case it fills its own
				// rectangle.
				if (getVarAt(0).getData() != 10) {
					drawWnd(g);
					return;
				}
				Utils.drawFillRect(g, px, py, width, height, true, Const.COLOR_WNDBK);
				drawCtrls(g);
			}
				break;
			case 84: {
				MapWorld.getInstance().drawWorld(g);
			}
				break;
			case 48: {
				MapEx.getInstance().draw(g);
				// Var 2 holds an optional entity drawn over the map. Map tiles (object type 32)
				// are drawn with the frame in var 4, and the entity's frame advances after
				// drawing.
				Entity entity = (Entity) _getVarAt(2);
				if (entity != null) {
					Utils.resumeClips(g);
					if (entity.m_ObjType == 32) {
						((MapTile) entity).Show(g, getVarAt(4).getData());
					}
					else {
						entity.draw(g);
					}
					entity.updateFrame(0);
				}
				// When var 3 is set, a 16 by 16 outline marks the cell of the entity in var 0. The
				// cell is converted from map cells to screen pixels by multiplying by the cell
				// size and subtracting the map's left and top.
				if (_getVarAt(3) != null) {
					MapEx map = MapEx.getInstance();
					Entity marked = (Entity) _getVarAt(0);
					Utils.resumeClips(g);
					int cellX = marked.m_ucmapX * MapEx.cellWidth;
					int cellY = marked.m_ucmapY * MapEx.cellHeight;
					g.drawRect(cellX - map.m_Left, cellY - map.m_Top, 16, 16);
				}
				drawCtrls(g);
			}
				break;
			case 50: {
				// The background height depends on mode bits: 0x40 uses the height of 50001, and
				// 0x80 uses the heights of 50002 and 50003 together.
				if ((mode & 0x40) != 0) {
					Utils.drawFillRect(g, px, py, width, getCtrl(50001).height, true, Const.COLOR_WNDBK);
				}
				else if ((mode & 0x80) != 0) {
					Utils.drawFillRect(g, px, py, width, getCtrl(50002).height + getCtrl(50003).height, true, Const.COLOR_WNDBK);
				}
				drawCtrls(g);
			}
				break;
			case 109: {
				Utils.drawImage(g, ImagePointer.getImageStoreEx(5010000, null), 0, 0);
				// A focused control means the login controls are shown with the client version at
				// the top right; with no focus, only the blinking prompt is drawn.
				if (getfocusedID() != -1) {
					drawCtrls(g);
					String cvString = "内测:" + Const.ClientVec;
					Utils.drawStringWithBorder(g, cvString, MyGameCanvas.cw - Const.fontSmall.stringWidth(cvString), 3, 0xffffff, 0);

				}
				else {
					// blink the prompt
					if (System.currentTimeMillis() / 100 / 3 % 2 == 0) return;
					String pressStr = "按任意键进入" + Const.ClientVec;
					// Binary minus binds tighter than >> 1, so the prompt starts at (canvas width
					// - text width) / 2 and is centred.
					Utils.drawStringWithBorder(g, pressStr, MyGameCanvas.cw - Const.fontSmall.stringWidth(pressStr) >> 1, MyGameCanvas.ch - 40, 0xff0000, 0);
				}
			}
				break;
			default:
				drawBetweenBK_AND_CTRLS(g);
				drawCtrls(g);
				break;
		}
	}

	/**
	 * Turns keys into list events for the window's listener, skipping windows without a listener
	 * and window 1. With no number key pending, KEY_VALUE[7] sends 37 and KEY_VALUE[8] sends 38. A
	 * number key between KEY_VALUE[9] and KEY_VALUE[18] sends its code plus 27 minus KEY_VALUE[9],
	 * so KEY_VALUE[9] itself sends 27.
	 */
	public static void getStringListNum(int key, CustomScreen word_customScreen) {
		if (word_customScreen.listener == null || (word_customScreen.id / 1000) == 1) return;
		if (MyGameCanvas.numberKeyCode == 0) {
			if (key == Const.KEY_VALUE[7])
				word_customScreen.notifyEventScreen(37, word_customScreen.listener);
			else if (key == Const.KEY_VALUE[8]) {
				word_customScreen.notifyEventScreen(38, word_customScreen.listener);
			}
		}
		else {
			if (MyGameCanvas.numberKeyCode >= Const.KEY_VALUE[9] && MyGameCanvas.numberKeyCode <= Const.KEY_VALUE[18])
				word_customScreen.notifyEventScreen(MyGameCanvas.numberKeyCode + 27 - Const.KEY_VALUE[9], word_customScreen.listener);
		}
	}

    /**
     * Handles one input step. It throttles repeats, scrolls, lets the focused control and the soft
     * keys react, closes the window on KEY_VALUE[0] when downID is -1, and then runs the case for
     * the window number. indirectCtrlID is the id that had focus before the step, which the chat
     * windows use to tell whether focus stayed on their edit.
     */
    @Override
    public void update(int keyState, int keyCode, int touchX, int touchY) {
        m_BusinessTwo.updateMsgCtrl();

        // 按键移动速度控制
        if (keyState != 0) {
            // Held keys and touch directions pass at most once per KEY_SPEED milliseconds;
            // otherwise both values are zeroed and the rest of update sees no key. A fresh press
            // only restarts the timer.
            if (MyGameCanvas.isTouchDir || keyCode == 0) {
                long nowTime = System.currentTimeMillis();
                if (nowTime - keyTime > KEY_SPEED) {
                    keyTime = System.currentTimeMillis();
                } else {
                    keyState = 0;
                    keyCode = 0;
                }
            } else {
                keyTime = System.currentTimeMillis();
            }
        }

        int wndIDt = id / 1000;

        // The window number travels as the last argument and becomes the slot under which
        // moveCtrlPy records the scroll offset.
        ctrlMoveUpdate(touchX, touchY, keyState, wndIDt);

        // 更新间接控件
        int indirectCtrlID = updateIndirect(keyState, keyCode, touchX, touchY);

        // 更新系统控件
        updateSysCtrl(keyCode);

        // 数字键14且焦点控件类型为7时不再处理
        if (MyGameCanvas.numberKeyCode == Const.KEY_VALUE[14] && (this.focusedCtrl != null && this.focusedCtrl.getNameflag() == 7)) {
            return;
        }

        // Because KEY_VALUE[0] closes the window here whenever downID is -1, the KEY_VALUE[0]
        // branches in the cases below run only when downID is not -1.
        if (keyCode == Const.KEY_VALUE[0] && this.downID == -1) {
            CtrlManager.closeCtrl(wndIDt);
            return;
        }

        switch (wndIDt) {

            case 1:
                // Edit-box logic runs for every key but KEY_VALUE[0]. Confirm on edit 1003 opens
                // the full input form with the edit's text field type, while other confirm or left
                // soft keys go to EditBoxLeftCtrl.
                if (keyCode != Const.KEY_VALUE[0]) {
                    m_Business.EditBoxUpdate(this);
                }
                if (keyCode == Const.KEY_VALUE[6] && upID == 1003) {
                    InputForm.displayable(Const.other_str[375], -1,
                            Edit.getTextFieldType(((Edit) this.focusedCtrl).getTxtInput()), this.focusedCtrl.getID(), this);
                } else if (keyCode == Const.KEY_VALUE[6] || keyCode == Const.KEY_VALUE[1]) {
                    m_Business.EditBoxLeftCtrl(this);
                }
                break;

            case 2:
                // Any key refreshes button 2021's image: frame 1 while focused, frame 0 otherwise.
                if (keyCode != 0) {

                    ((Button) getCtrl(2021)).getButtonImg().setIndex(getfocusedID() == 2021 ? 1 : 0);
                }
                // Confirm is ignored while number key KEY_VALUE[14] is pending, but the left soft
                // key still logs in. KEY_VALUE[0] swaps this window for window 109.
                if (keyCode == Const.KEY_VALUE[6] && MyGameCanvas.numberKeyCode != Const.KEY_VALUE[14]) {
                    m_Business.longLeftCtrl(this);
                }
                else if (keyCode == Const.KEY_VALUE[1]) {
                    m_Business.longLeftCtrl(this);
                }
                else if (keyCode == Const.KEY_VALUE[0]) {

                    CtrlManager.closeCtrl(2);

                    CtrlManager.openCtrl(109);
                }
                break;

            case 4:

                // Confirm loads the server list, and KEY_VALUE[0] returns to the main menu and
                // closes window 50. KEY_VALUE[4] or [5] picks a role when focus is not on the
                // server list.
                if (verdictOk(keyCode)) {

                    m_Business.ctrlLoadServerList(this);

                } else if (keyCode == Const.KEY_VALUE[0]) {

                    Engine.getInstance().returnMainMenu("", false);

                    CtrlManager.closeCtrl(50);
                } else if (4001 != getfocusedID() && (keyCode == Const.KEY_VALUE[4] || keyCode == Const.KEY_VALUE[5])) {

                    m_Business.selRole(this, keyCode, false);
                }
                break;

            case 5:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.LotteryOK(this);
                } else {
                    wndPageTurning(keyCode);
                }
                break;

            case 6:
                if (verdictOk(keyCode) || keyCode == Const.KEY_VALUE[0]) {
                    m_Business.npcDialogLeft(this, keyCode);
                }
                break;

            // 玩家状态
            case 7:
                // Window 7 refreshes player status whenever a key state is present, then falls
                // through to share window 8's tab and confirm handling.
                if (keyState != 0) {
                    m_Business.playerStatusFlush(this);
                }
                // 继续执行标签页与确认处理
            case 8:
                // The tab list is this window's id + 3, i.e. 7003 or 8003.
                if (wndTabcontrol(this, keyCode, id + 3)) {
                    m_Business.playerStatusInit(this, true);
                } else if (verdictOk(keyCode)) {
                    m_Business.playerStatusLeftCtrl(this);
                }
                break;

            case 9: {
                // Confirm on button 9009 with no saved string sends the packet stored in var 0 and
                // closes. Otherwise an edit box opens with that string, and its confirmation
                // arrives in notifyEvent as event id + 1.
                if (verdictOk(keyCode) && getfocusedID() == 9009) {
                    if (((Button) this.focusedCtrl).m_SaveStr.equals("")) {
                        PacketProcess.getInstance().createPacekt((MyDataType[]) _getVarAt(0), 0);
                        CtrlManager.closeCtrl(9);
                        break;
                    }
                    CtrlManager.EditBox(((Button) this.focusedCtrl).m_SaveStr, "", id + 1, -1, false, this, null);
                    break;
                }
                if (keyCode != Const.KEY_VALUE[7] && keyCode != Const.KEY_VALUE[8]) {
                    break;
                }
                // Paging happens locally: the text in page slot 1003 is cut into pieces of the
                // size in slot 1004. With size 100 at page 2, the shown piece is characters 200 to
                // 300, cut short at the end of the text.
                MyDataType[] pageArray = this.m_PageArray;
                if (pageArray != null && isFlushPage(pageArray, keyCode == Const.KEY_VALUE[7] ? -1 : 1)) {
                    TextEx text = (TextEx) getCtrl(9003);
                    text.clean();
                    String content = getPageData(1003).toString();
                    int pageSize = getPageData(1004).getData();
                    int start = getPageData(1002).getData() * pageSize;
                    int end = pageSize + start;
                    text.AddContent(content.substring(start, end > content.length() ? content.length() : end));
                }
                break;
            }

            case 10:
                // Button 10007 shows frame 1 while focused and frame 0 otherwise, refreshed on
                // every pass.
                if (getfocusedID() == 10007) {
                    ((Button) getCtrl(10007)).setFrame(1);
                } else {
                    ((Button) getCtrl(10007)).setFrame(0);
                }
                // Confirm and the left soft key both reach setRaceInfo as KEY_VALUE[6];
                // KEY_VALUE[2] and [3] pass their own codes.
                if (verdictOk(keyCode)) {
                    m_Business.setRaceInfo(this, null, Const.KEY_VALUE[6]);
                } else if (keyCode == Const.KEY_VALUE[2]) {
                    m_Business.setRaceInfo(this, null, keyCode);
                } else if (keyCode == Const.KEY_VALUE[3]) {
                    m_Business.setRaceInfo(this, null, keyCode);
                }
                break;

            case 11:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.SynBattle_LeftSoft(this);
                }
                break;

            // 好友
            case 12:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                // On a tab change, selections 0, 1 and 2 map to 15, 28 and 32, and larger
                // selections pass through. resetPageData puts the value at index 3 and returns to
                // page 0 of 1, and the array is sent at once.
                if (wndTabcontrol(this, keyCode, 12003)) {
                    int sel = ((StringList) getCtrl(12003)).getSel();
                    int type = sel == 0 ? 15 : sel == 1 ? 28 : sel == 2 ? 32 : sel;
                    PacketProcess.getInstance().createPacekt(resetPageData(0, type, 0, 1, 0), 2);
                    break;
                }
                if (verdictOk(keyCode)) {
                    m_Business.setMenuFriends(this);
                }
                break;

            case 13:

                if (verdictOk(keyCode)) {

                    m_BusinessOne.ArenaResult_Ok(this);
                }
                break;

            case 14:
                // A tab change on list 14002 reloads with true; confirm runs the same handler with
                // false.
                if (wndTabcontrol(this, keyCode, 14002)) {
                    m_BusinessOne.ArenaRecord_Ok(this, true);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.ArenaRecord_Ok(this, false);
                }
                break;

            case 15:
                // Only a tab change reloads the history; page keys and other keys stop here.
                if (wndPageTurning(keyCode) || !wndTabcontrol(this, keyCode, 15002)) {

                    break;
                }
                m_BusinessOne.ArenaHistory_Ok(this, true, null);
                break;

            case 20:

                if (verdictOk(keyCode)) {
                    m_Business._businessLeftCtrl(this);
                }

                break;

            case 21: {
                if (keyCode == 0 && keyState == 0) {
                    break;
                }
                // KEY_VALUE[4] on edit 21006, with focus already there before the step, toggles
                // between the stored placeholder text and an empty edit.
                if (keyCode == Const.KEY_VALUE[4] && getfocusedID() == 21006 && indirectCtrlID == 21006) {
                    String text = getCtrl(21006).getString();
                    if (text.equals(m_BusinessOne.m_MonogMsg)) {
                        setEditString(21006, "");
                    } else if (text.equals("")) {
                        setEditString(21006, m_BusinessOne.m_MonogMsg);
                    }
                    break;
                }
                // Keys other than KEY_VALUE[2] and [3] handle confirm, KEY_VALUE[0] and
                // KEY_VALUE[8] (send); KEY_VALUE[2] and [3] go to updateSetChatWnd.
                if (keyCode != Const.KEY_VALUE[2] && keyCode != Const.KEY_VALUE[3]) {
                    if (verdictOk(keyCode)) {
                        m_BusinessOne.chatLeftCtrl(this);
                    } else if (keyCode == Const.KEY_VALUE[0]) {
                        m_BusinessOne.chatRightCtrl(this);
                    } else if (keyCode == Const.KEY_VALUE[8]) {
                        m_BusinessOne.sendChatMag();
                    }
                    break;
                }
                m_BusinessOne.updateSetChatWnd(this, keyCode);
                break;
            }

            case 22:
                if (keyCode == 0 && keyState == 0) {
                    break;
                }
                if (verdictOk(keyCode)) {
                    m_BusinessOne.monogamyLeftCtrl(this);
                } else if (keyCode == Const.KEY_VALUE[0]) {
                    m_BusinessOne.monogamyRightCtrl(this);
                } else if (keyCode == Const.KEY_VALUE[8]) {
                    // KEY_VALUE[8] sends the chat message with chat type 1.
                    m_BusinessOne.m_ChatType = 1;
                    m_BusinessOne.sendChatMag();
                } else if (keyCode == Const.KEY_VALUE[4] && getfocusedID() == 22001 && indirectCtrlID == 22001) {
                    setEditString(22001, m_BusinessOne.m_MonogMsg);
                }
                break;

            // 系统设置
            case 23:

                if (keyCode == Const.KEY_VALUE[0]) {

                    // KEY_VALUE[0] while focus is on 23005 only hides that panel and returns focus
                    // to 23003. Otherwise the window closes, settings are saved and a full redraw
                    // is flagged.
                    if (upID == 23005) {

                        disactiveCtrl(23005);
                        setFocusedId(23003);
                        break;
                    }

                    CtrlManager.closeCtrl(23);
                    Engine.saveSystemSetRms();
                    MyGameCanvas.ClearAllDrawObjKey = true;
                    break;
                } else if (wndTabcontrol(this, keyCode, 23008)) {

                    // A tab change first hides the open 23005 panel.
                    if (getCtrl(23005).isVisible()) {

                        disactiveCtrl(23005);
                        setFocusedId(23003);
                    }

                    m_BusinessOne.openSystemSetWnd(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.systemSetLeftCtrl(this);
                }
                break;

            // 修理装备
            case 25:

                if (wndTabcontrol(this, keyCode, 25012)) {
                    m_BusinessOne.reloadEquipReapirWnd(this, true);
                } else if (keyCode != Const.KEY_VALUE[7] &&
                        keyCode != Const.KEY_VALUE[8]) {

                    if (verdictOk(keyCode)) {

                        m_BusinessOne.equipRepairLeftCtrl(this);
                    }
                } else {
                    // Page keys go to the grid's own paging, which is told whether the grid has
                    // focus.
                    Grid.gridNotifyFlushPage((Grid) getCtrl(25015), getfocusedID() == 25015, keyCode);
                }
                break;

            case 26:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.TalendOK(this);
                }
                break;

            // 菜单
            case 28:
            case 29:
            case 30:

                if (verdictOk(keyCode)) {

                    m_Engine.currentMenuLeftCtrl(this);
                } else if (keyCode != Const.KEY_VALUE[0] && (MyGameCanvas.m_keyState / 10 != 1024 || touchX <= 0)) {

                    break;
                } else {

                    CtrlManager.closeCtrl(id / 1000);
                    // Closing menu 29 or 30 reactivates the menu one level down.
                    if (id / 1000 > 28) {
                        CustomScreen cs = CtrlManager.QueryCustomScreen(id / 1000 - 1);
                        if (cs != null) {
                            cs.setActive(true);
                        }
                    }
                    // A menu opened from window 24 resets that battle screen's state. Otherwise
                    // the focused map object is cleared unless User.FindNpcKey is set.
                    if (Const.CREATE_MENU_WNDID == 24) {
                        BattleScreen screen = (BattleScreen) CtrlManager.QueryCustomScreen(24);
                        if (screen != null) {
                            screen.m_state = 0;
                        }
                    } else if (!User.FindNpcKey) {

                        MapObject.setFocuseMapObject(null);
                    }
                }
                break;

            case 33:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                // Tab changes on list 33002 rebuild the window. Confirm runs synSystemLeftCtrl
                // with 0, where notifyEvent passes its event code instead.
                if (wndTabcontrol(this, keyCode, 33002)) {
                    m_BusinessTwo.synWndInit(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.synSystemLeftCtrl(this, 0);
                }
                break;

            case 34:
                if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                    break;
                }
                m_BusinessTwo.synSystemLeftCtrlList(this, 0);
                break;

            // 技能
            case 35:
                if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                    break;
                }

                m_BusinessOne.skillSortLeftCtrl(this, 1);
                break;

            case 36:
                // Window 36 pages only when var 0 holds 1.
                if (getVarAt(0).getData() == 1) {
                    if (wndPageTurning(keyCode)) {

                        break;
                    }
                }

                if (wndTabcontrol(this, keyCode, 36002)) {
                    m_BusinessOne.skillSelPag(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.skillListOkCtrl(this, 0, keyCode);
                }
                break;

            case 38:
                // Selection 1 sends request 1132 with 27, and any other selection sends it with
                // 28.
                if (wndTabcontrol(this, keyCode, 38002)) {
                    int sel = ((StringList) getCtrl(38002)).getSel();
                    if (sel == 1) {
                        PacketProcess.getInstance().createPacket(1132, new MyShort((short) 27));
                    } else {
                        PacketProcess.getInstance().createPacket(1132, new MyShort((short) 28));
                    }
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.PpaaviOkCtrl(this);
                }
                break;

            case 39:
                if (wndPageTurning(keyCode)) {
                    break;
                } else if (wndTabcontrol(this, keyCode, 39002)) {
                    m_BusinessOne.firstOk(this, true);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.firstOk(this, false);
                }
                break;

            case 40:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (wndTabcontrol(this, keyCode, 40011)) {
                    // Tab changes reload only when var 0 holds 0: paging restarts, the selection
                    // goes to page slot 1003 and page 0 is requested.
                    if (getVarAt(0).getData() == 0) {
                        resetPageData(0, -1, 0, 1, 0);
                        getPageData(1003).setType(((StringList) getCtrl(40011)).getSel());
                        this.notifyFlushPage(0);
                    }
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.specialShopLeftCtrl(this);
                }
                break;

            case 41:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (wndTabcontrol(this, keyCode, 41011)) {
                    resetPageData(0, -1, 0, 1, 0);
                    // Window 41 stores selection + 1 instead of the raw selection.
                    getPageData(1003).setType(((StringList) getCtrl(41011)).getSel() + 1);
                    notifyFlushPage(0);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.masterWndLeftCtrl(this);
                }
                break;

            case 42:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (wndTabcontrol(this, keyCode, 42011)) {
                    getVarAt(0).getData();
                    // Window 42 puts selection + 1 at index 3 through resetPageData.
                    resetPageData(0, ((StringList) getCtrl(42011)).getSel() + 1, 0, 1, 0);
                    notifyFlushPage(0);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.achieveMentLeftCtrl(this);
                }
                break;

            case 43:
                if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                    break;
                }
                m_BusinessTwo.achDetailWndLeftCtrl(this);
                break;

            // 寻路功能
            case 45:
                // A tab change on list 45004 refreshes the window, page keys page grid 45003
                // itself, and confirm runs the route action.
                if (wndTabcontrol(this, keyCode, 45004)) {
                    m_Business.mapFindRoadFlushWnd(this);
                } else if (keyCode == Const.KEY_VALUE[7]
                        || keyCode == Const.KEY_VALUE[8]) {
                    Grid.gridNotifyFlushPage((Grid) getCtrl(45003)
                            , getfocusedID() == 45003, keyCode);
                } else if (verdictOk(keyCode)) {
                    m_Business.mapFindRoadLeftCtrl(this);
                }
                break;

            case 46:

                if (verdictOk(keyCode)) {
                    m_BusinessTwo.securityWndLeftCtrl(this);
                }
                break;

            case 47:

                if (verdictOk(keyCode)) {

                    m_BusinessTwo.secPasswordWndLeftCtrl(this);
                }
                break;

            // 小地图模式
            case 48:

                // Zeroing keyTime makes the next held key pass the throttle at once, since any
                // current time minus 0 exceeds KEY_SPEED.
                keyTime = 0;
                // With no key state, currMapDircCtrl derives one from the key and touch input. The
                // result is passed to currMapWndCtrl for both of its arguments.
                if (keyState == 0) {
                    keyState = m_Business.currMapDircCtrl(this, keyState, keyCode, touchX, touchY);
                }

                m_Business.currMapWndCtrl(this, (short) keyState, (short) keyState);
                break;

            // 提示窗, 点击窗口内按999处理
            case 50:
                // A touch inside the window is reported to closeMessage as key 999.
                int msgKey = MyGameCanvas.isPointerInWnd(touchX, touchY) ? 999 : keyCode;
                m_Business.closeMessage(msgKey, this);
                break;

            case 51:

                // Window 51 pages only while grid 51006 has focus.
                if (getfocusedID() == 51006) {
                    if (wndPageTurning(keyCode)) {
                        break;
                    }
                }

                if (wndTabcontrol(this, keyCode, 51004)) {
                    m_BusinessOne.skillLiveListWndPacket(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.skillLiveListWndLeftCtrl(this);
                }
                break;

            case 52:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.SpanPk_Ok(this);
                } else {
                    wndPageTurning(keyCode);
                }
                break;

            case 56:

                if (wndPageTurning(keyCode)) {
                    break;
                }

                if (verdictOk(keyCode)) {

                    m_Business.formulaStudyLeftCtrl(this);
                }
                break;

            case 57: {
                // Nothing happens without a key or before var 1 is set. Var 1 equal to 1 shows a
                // notice and moves focus to 57020.
                if (keyState == 0 && keyCode == 0 || getVarAt(1) == null) {
                    break;
                }
                if (getVarAt(1).getData() == 1) {
                    CtrlManager.MessageBox(Const.other_str[73]);
                    setFocusedId(57020);
                    break;
                }
                // Var 2 selects the mode. && binds first, so normal handling runs when var 2 is
                // not 1, 3 or 4, when grid 57004 has focus, or when its first cell's upID is not
                // -1. Otherwise focus is forced to grid 57004.
                int data = getVarAt(2).getData();
                if (data != 3 && data != 1 && data != 4 || getfocusedID() == 57004
                        || getScreenBase(this, 57004, 1000) != null
                        && getScreenBase(this, 57004, 1000).upID != -1) {
                    if (getCtrl(57040).isVisible() && wndTabcontrol(this, keyCode, 57040)) {
                        if (data == 0) {
                            // In mode 0, a tab change on list 57040 sends packet 1521 with the
                            // upID of grid 57005's first cell and selection + 5.
                            PacketProcess.getInstance().createPacket(1521, new MyShort((short) 16),
                                    new MyInteger(getScreenBase(this, 57005, 0).upID),
                                    new MyByte((byte) (((StringList) getCtrl(57040)).getSel() + 5)));
                        }
                        break;
                    }
                    if (verdictOk(keyCode)) {
                        m_Business._madeEquipLeftCtrl(this);
                    }
                    break;
                }
                setFocusedId(57004);
                break;
            }

            case 59:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (getCtrl(59006).isVisible() && wndTabcontrol(this, keyCode, 59006)) {
                    m_BusinessTwo.synTechnologyFlushWnd(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.synTechnologyLeftCtrl(this);
                }
                break;

            case 61:

                m_BusinessTwo.flushLoginTempo();
                break;

            case 66:
                if (wndPageTurning(keyCode)) {
                    // On a page turn, grids from 66004 to the one named by posyIndex / 100 are
                    // emptied and hidden before the new page arrives.
                    for (int ctrlId = 66004; ctrlId <= posyIndex / 100; ctrlId++) {
                        Grid grid = (Grid) getCtrl(ctrlId);
                        if (grid.getGridObj(0) != null) {
                            grid.clear();
                        }
                        disactiveCtrl(ctrlId);
                    }
                    BusinessOne.correctChatWnd(this, true);
                    break;
                }
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.taskMainLeftCtrl(this);
                }
                break;

            // 任务详情, 倒计时按秒刷新
            case 67:
                if (getCtrl(67007) != null) {
                    Grid gridTask = (Grid) getCtrl(67007);
                    // Var 4 is a countdown in seconds and var 3 the time of the last tick. Once
                    // more than a second has passed, the count drops by one, the tick time resets
                    // and button 67009 shows the new time.
                    MyDataType remainTime = this.getVarAt(4);
                    if (remainTime.getData() > 0
                            && System.currentTimeMillis() - ((MyLong) this.getVarAt(3)).lData > 1000L) {
                        remainTime.setType(remainTime.getData() - 1);
                        ((MyLong) this.getVarAt(3)).lData = System.currentTimeMillis();
                        this.setButtonString(67009, Utils.getTimeString(remainTime.getData()));
                    }
                    if (keyState != 0 || keyCode != 0) {
                        // A key while focus is on grid 67007 with a selection below 2 pushes the
                        // selection to 2, and moves focus to 67006 when keyState equals
                        // KEY_VALUE[4].
                        if (upID == 67007 && gridTask.getSel() < 2) {
                            if (keyState == Const.KEY_VALUE[4]) {
                                setFocusedId(67006);
                            }
                            gridTask.setSel(2);
                        }
                    }
                    if (verdictOk(keyCode)) {
                        m_BusinessTwo.taskDesLeftCtrl(this);
                    }
                }
                break;

            case 70:

                // A tab change on list 70003 reloads the auction window with true.
                if (wndTabcontrol(this, keyCode, 70003)) {
                    m_BusinessTwo.auctioneerWndInit(this, true);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.auctioneerWndLeftCtrl(this);
                }
                break;

            case 72:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.auctionListLeftCtrl(this);
                } else {
                    wndPageTurning(keyCode);
                }
                break;

            case 73:

                if (wndTabcontrol(this, keyCode, 73012)) {
                    m_BusinessTwo.auctionMoneyInit(this, true);
                } else {
                    if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                        break;
                    }

                    m_BusinessTwo.auctionMoneyLeftCtrl(this);
                }
                break;

            // 充值
            case 77:

                if (verdictOk(keyCode)) {
                    m_BusinessTwo.AccRecharge_OK(this);
                }

                // List 77011 cycles on KEY_VALUE[2] and [3] on every pass, after confirm is
                // handled; the return value is not used.
                wndTabcontrol(this, keyCode, 77011);
                break;

            // 充值卡
            case 78:

                if (verdictOk(keyCode)) {

                    m_BusinessTwo.AccRechargeCard_OK(this);
                }
                break;

            // 世界地图点击
            case 84:

                MapWorld.getInstance().ChangeFouceCity(keyState);
                break;

            case 88:

                // A tab change on list 88011 reloads the calendar list; page keys and confirm are
                // handled after it.
                if (wndTabcontrol(this, keyCode, 88011)) {

                    m_Business.getCalendarListAction(this);
                } else if (wndPageTurning(keyCode)) {

                    break;
                } else if (verdictOk(keyCode)) {

                    m_Business.resolveCalendarListLeftCtrl(this);
                }
                break;
            case 89:
                if (verdictOk(keyCode)) {
                    m_Business.resolveCalendarDetailLeft(this);
                }
                break;

            case 90:

                // Without a timer in var 1, the window ignores input.
                if (getVarAt(1) == null) {
                    break;
                }

                // 每600毫秒刷新一次按钮计数
                if (System.currentTimeMillis() - ((MyLong) getVarAt(1)).lData > 600L) {
                    ((MyLong) getVarAt(1)).lData += 600L;
                    // Every 600 ms the timer advances by 600 rather than resetting, so a late pass
                    // catches up one step per call. Add_SaveVal(-1, false) runs on each visible
                    // button among 90007, 90017 and 90027. When it returns true, bossItemLeftCtrl
                    // runs for the id one below, and a true result ends update.
                    int flushIndex = 0;
                    int[] bossFlushBox = {90007, 90017, 90027};
                    for (int index = 0; index < 3; index++) {
                        Button bosBtnFlush = (Button) getCtrl(bossFlushBox[index]);
                        if (!bosBtnFlush.isVisible()) continue;

                        if (bosBtnFlush.Add_SaveVal(-1, false)) {
                            flushIndex = bossFlushBox[index] - 1;
                            if (m_BusinessOne.bossItemLeftCtrl(this, flushIndex)) {
                                return;
                            }
                        }
                    }
                }

                if (verdictOk(keyCode)) {
                    m_BusinessOne.bossItemLeftCtrl(this, getfocusedID());
                }

                break;

            case 93:

                if (keyCode == Const.KEY_VALUE[0]) {
                    CtrlManager.closeCtrl(93);
                    // A bag opened from window 24 resets that battle screen's state on close.
                    if (Const.CREATE_BAG_WNDID == 24) {
                        BattleScreen screen = (BattleScreen) CtrlManager.QueryCustomScreen(24);
                        if (screen != null) {
                            screen.m_state = 0;
                        }
                    }
                    break;
                }
                if (keyCode == Const.KEY_VALUE[7] || keyCode == Const.KEY_VALUE[8]) {
                    Grid.gridNotifyFlushPage((Grid) getCtrl(93005), getfocusedID() == 93005, keyCode);
                    break;
                }

                if (wndTabcontrol(this, keyCode, 93006)) {
                    m_BusinessOne._reLoadBagObject(this, 93005, 93006, 0, -1, -1);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne._bagScreenLeftCtrl(this);
                }
                break;

            case 94:

                if (verdictOk(keyCode)) {
                    CtrlManager.closeCtrl(94);
                }
                break;

            case 103: {
                // Closes on confirm, on a touch inside the window, or on any pass more than two
                // seconds after opening while User.FindNpcKey is set.
                long openTime = ((MyLong) getVarAt(0)).lData;
                if (!verdictOk(keyCode) && !MyGameCanvas.isPointerInWnd(touchX, touchY)
                        && (!User.FindNpcKey || System.currentTimeMillis() - openTime <= 2000L)) {
                    break;
                }
                CtrlManager.closeCtrl(wndIDt);
                break;
            }

            case 104:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.mailSendLeftCtrl(this);
                }
                break;

            case 105:
                if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                    break;
                }
                m_BusinessTwo.mailReceLeftCtrl(this);
                break;

            case 109:
                // When var 2 holds 0, this pass forces a full redraw and stores -1, so it happens
                // once.
                if (((MyLong) getVarAt(2)).lData == 0L) {
                    Utils.drawFlushRect(true);
                    setVarAt(2, new MyLong(-1L));
                }

                m_BusinessTwo.logLeftRight(keyState, this, false, touchX, touchY);
                break;

            case 110:

                if (verdictOk(keyCode)) {

                    m_BusinessTwo.loginHelpLeftCtrl(this);
                }
                break;

            // 注册
            case 114:
                if (keyCode == Const.KEY_VALUE[6]) {
                    m_Business.registerWndLeftCtrl(this);
                } else if (keyCode == Const.KEY_VALUE[1]) {

                    // Edits 114007 to 114009 need at least six characters each.
                    for (int i = 0; i < 3; i++) {
                        if (getCtrl(114007 + i).getString().length() < 6) {
                            CtrlManager.MessageBox(Const.other_str[583]);
                            return;
                        }
                    }

                    Button ctrl = (Button) getCtrl(114011);
                    if (!ctrl.m_SaveStr.equals("")) {
                        CtrlManager.MessageBox(Const.other_str[260] + Const.other_str[261]);
                        setFocusedId(114011);
                        return;
                    }

                    String accUser = getCtrl(114007).getString();
                    String accPassword = getCtrl(114008).getString();
                    String accPasswordConfirm = getCtrl(114009).getString();

                    Business.m_loginStr = new String[]{accUser, accPassword, accPasswordConfirm};

                    // Var 0 equal to 0 opens a new account connection, sends request 1055 and
                    // starts the poster thread. Otherwise request 1097 goes out over the existing
                    // engine.
                    if (getVarAt(0).getData() == 0) {
                        //连接服务器
                        m_Business.LoginServer(false, null);
                        //组服务端协议
                        Packet packet = m_Business.initRegisterPacket(1055);
                        //发送协议
                        m_Engine.exec_A(packet.toByteArray());
                        m_Engine.tcpAccountPoster.start();
                        Business.isFastRegist = false;
                    } else {
                        Packet packet = m_Business.initRegisterPacket(1097);
                        CmdProcessor.engine.exec(packet.toByteArray());
                    }
                    MyGameCanvas.resetKey();
                }
                break;

            case 115:

                if (verdictOk(keyCode)) {
                    // Confirm on one of the six edits opens the text input form for it. 115015
                    // opens window 119, and 115009 validates the fields and sends.
                    if (getfocusedID() == 115002 || getfocusedID() == 115004
                            || getfocusedID() == 115005 || getfocusedID() == 115011
                            || getfocusedID() == 115013 || getfocusedID() == 115008) {
                        InputForm.displayable(Const.other_str[375], 13, 0, getfocusedID(), this);
                    } else if (getfocusedID() == 115015) {
                        CtrlManager.openCtrl(119);
                    } else if (getfocusedID() == 115009) {

                        String szAccount = ((Edit) getCtrl(115002)).getString();
                        String szSuper_1 = ((Edit) getCtrl(115004)).getString();
                        String szSuper_2 = ((Edit) getCtrl(115005)).getString();
                        String szSuper_3 = ((Edit) getCtrl(115011)).getString();
                        String szNewPassword = ((Edit) getCtrl(115008)).getString();
                        String szNewPassword_1 = ((Edit) getCtrl(115013)).getString();
                        if (szAccount.equals("") ||
                                szSuper_1.equals("") ||
                                szSuper_2.equals("") ||
                                szSuper_3.equals("") ||
                                szNewPassword.equals("") ||
                                szNewPassword_1.equals("")) {
                            CtrlManager.MessageBox("请正确填写信息！");
                            break;
                        }
                        if (!szNewPassword.equals(szNewPassword_1)) {
                            CtrlManager.MessageBox("新密码填写不一致！");
                            break;
                        }

                        // Packet 1064 with sub-type 6 carries the account, three answers and the
                        // new password over a fresh connection.
                        m_Business.LoginServer(false, null);
                        Packet packet = new Packet();
                        packet.init(1064);
                        packet.writeByte(6);
                        packet.writeString(szAccount);
                        packet.writeString(szSuper_1);
                        packet.writeString(szSuper_2);
                        packet.writeString(szSuper_3);
                        packet.writeString(szNewPassword);
                        packet.writeInt(0);
                        m_Engine.exec_A(packet.toByteArray());
                        m_Engine.tcpAccountPoster.start();
                    }
                }
                break;

            case 119:

                if (verdictOk(keyCode)) {
                    if (getfocusedID() == 119002 || getfocusedID() == 119004
                            || getfocusedID() == 119005 || getfocusedID() == 119008
                            || getfocusedID() == 119011) {
                        InputForm.displayable(Const.other_str[375], 13, 0, getfocusedID(), this);
                    } else if (getfocusedID() == 119009) {

                        String szAccount = ((Edit) getCtrl(119002)).getString();
                        String szPassword = ((Edit) getCtrl(119008)).getString();
                        String szSuper_1 = ((Edit) getCtrl(119004)).getString();
                        String szSuper_2 = ((Edit) getCtrl(119005)).getString();
                        String szSuper_3 = ((Edit) getCtrl(119011)).getString();
                        if (szAccount.equals("") ||
                                szSuper_1.equals("") ||
                                szSuper_2.equals("") ||
                                szSuper_3.equals("") ||
                                szPassword.equals("")) {
                            CtrlManager.MessageBox("请正确填写信息！");
                            break;
                        }

                        m_Business.LoginServer(false, null);
                        Packet packet = new Packet();
                        packet.init(1064);
                        // Sub-type 5 carries the account, the password and three answers, in that
                        // order.
                        packet.writeByte(5);
                        packet.writeString(szAccount);
                        packet.writeString(szPassword);
                        packet.writeString(szSuper_1);
                        packet.writeString(szSuper_2);
                        packet.writeString(szSuper_3);
                        packet.writeInt(0);
                        m_Engine.exec_A(packet.toByteArray());
                        m_Engine.tcpAccountPoster.start();
                    }
                }
                break;

            case 122:
                if (wndTabcontrol(this, keyCode, 122004)) {
                    m_BusinessOne.shortCutWndInit_1(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.shortCutWndLeftCtrl_1(this);
                }
                break;

            // 145为道具, 146为宠物
            case 145:
            case 146: {
                // Window 145 uses list 145003 and grid 145005, and window 146 uses list 146004 and
                // grid 146005. Tab changes reload the grid, KEY_VALUE[7] and [8] page it, and
                // confirm runs the item or pet action.
                int tabId = wndIDt == 145 ? 145003 : 146004;
                if (wndTabcontrol(this, keyCode, tabId)) {
                    m_BusinessOne._reLoadBagObject(this, 5 + wndIDt * 1000, tabId, 0, -1, -1);
                } else if (keyCode != Const.KEY_VALUE[7] && keyCode != Const.KEY_VALUE[8]) {
                    if (verdictOk(keyCode)) {
                        if (wndIDt == 145) {
                            m_BusinessOne.itCtrlLeftCtrl(this);
                        } else {
                            Eudemon.getInstance().petCtrlLeftCtrl(this);
                        }
                    }
                } else {
                    int bagIndex = wndIDt * 1000 + 5;
                    Grid.gridNotifyFlushPage((Grid) getCtrl(bagIndex), getfocusedID() == bagIndex, keyCode);
                }

                // Window 145 refreshes its tip whenever a key state is present.
                if (keyState != 0 && wndIDt == 145) {
                    m_BusinessOne.itWndFlushTip(this);
                }
                break;
            }

            default:
                break;
        }
    }
	
	/**
	 * Handles a number key the listener forwards to this window. The window's case sets type: bit
	 * 1 lets the key choose and confirm an entry of the focused list, bit 2 turns it into a
	 * direction key, and 0 does neither. Some cases open the text input form or hand the key to
	 * another screen and return.
	 */
	@Override
	public void notifyEventScreen(int keyPressed, ApiEventListener listener) {
		// bit 1: number key selects a list entry; bit 2: number key acts as a direction key
		int type = 3;
		switch (id / 1000) {
		case 2:
			// Login edits 2015 and 2016 open the text input form with types 512 and 64, the types
			// processInput checks with canUseAccount.
			if (upID == 2015) {
				InputForm.displayable(Const.other_str[371], 13, 512, 2015, listener);
				type = 0;
				break;
			}
			if (upID == 2016) {
				InputForm.displayable(Const.other_str[372], 13, 64, 2016, listener);
				type = 0;
				break;
			}
			if (upID == -1) {
				type = 0;
				break;
			}
			type = 2;
			break;

		case 3:
		case 24:
			type = 2;
			break;

		case 10:
			if (upID == 10002) {
				InputForm.displayable(Const.other_str[375], 10, 0, 10002, this);
				type = 0;
				break;
			}
			if (upID == -1) {
				type = 0;
				break;
			}
			type = 2;
			break;

		case 22:
			m_BusinessOne.notifyEventShortcutMonogamy(keyPressed, this);
			return;

		case 50:
			// With mode bit 0x20 set, bit 0x10 is added and the first entry of
			// Business.beginEndTime becomes 1.
			if ((mode & 0x20) != 0) {
				mode |= 0x10;
				m_Business.beginEndTime[0] = 1L;
			}
			type = 0;
			break;

		case 28:
		case 29:
		case 30:
			// For menus opened from window 24, a key that names a list entry is passed to the
			// battle screen.
			if (Const.CREATE_MENU_WNDID == 24) {
				// list selections are forwarded to the battle screen
				if (StringList.getListIndexOrKeyNum(keyPressed) != -1) {
					BattleScreen screen = (BattleScreen) CtrlManager.QueryCustomScreen(24);
					if (screen != null) {
						screen.notifyEventScreen(keyPressed, listener);
					}
					return;
				}
				type = 2;
			} else {
				type = 3;
			}
			break;

		default:
			// By default a focused string list (nameflag 4) keeps both bits, another non-edit
			// control gets direction keys only, and an edit or no focus gets neither.
			ScreenBase ctrl = this.focusedCtrl;
			if (ctrl != null && ctrl.ucnameflag != 7) {
				if (this.focusedCtrl.ucnameflag == 4)
					break;
				type = 2;
				break;
			}
			type = 0;
			break;
		}

		if ((type & 1) != 0) {
			// A key naming an entry within getAmount_ of the focused list selects that entry and
			// confirms it by a simulated KEY_VALUE[6] through update. If setSel_ refuses, nothing
			// more happens.
			int custom = StringList.getListIndexOrKeyNum(keyPressed);
			if (custom != -1 && custom < ((StringList) this.focusedCtrl).getAmount_()) {
				if (!((StringList) this.focusedCtrl).setSel_(custom))
					return;
				update(Const.KEY_VALUE[6], Const.KEY_VALUE[6], -1, -1);
				return;
			}
		}

		if ((type & 2) != 0) {
			// Keys that map to a direction are written into MyGameCanvas as both the serial and
			// the click key code.
			int dirKey = StringList.get_NumKey_To_DirKey(keyPressed);
			if (dirKey != -1) {
				MyGameCanvas.getInstance();
				MyGameCanvas.m_serialKeyCode = MyGameCanvas.m_clickKeyCode = Const.KEY_VALUE[dirKey];
			}
		}
	}


    /**
     * 主接口
     * @param event 事件类型，对应的控件
     * @param ctrl 事件控件
     */
    @Override
    public void notifyEvent(int event, ScreenBase ctrl)
    {
        // Dispatches control events by window number. event is either an offset from this.id, such
        // as this.id + 1 for the first action, or one of the shared codes 1789450000, 1930000000,
        // 1940000000 and 1970000000 that several windows pass to their menu or bag handlers. ctrl
        // is the control that raised it.
        int cid = ctrl.id;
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
                            sb = gi.getGridObj(i*line);
                            if(sb.upID==-1)
                            {
                                arrgd[i] = new MyInteger(Integer.parseInt(gi.getGridObj(i*line+2).getString()));
                            }
                            else
                            {
                                arrgd[i] = new MyByte((byte)sb.upID);
                            }
                        }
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
                    // Both branches read a number from a saved string: 53016 uses button 53021's,
                    // and buttons 53001 to 53015 use their own when their text is not empty; the
                    // assignment inside the condition makes medit the pressed button. Sub-types 11
                    // and 12 also carry list 53016's selection.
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
                        // The quantity typed in edit box window 1 must be from 1 to 99.
                        int count = ((Edit)CtrlManager.QueryCustomScreen(1).getCtrl(1003)).getNumString();
                        if(count<=0||count>99)
                        {
                            CtrlManager.MessageBox(Const.other_str[189]);
                            return;
                        }
                        ScreenBase sb;
                        // The purchase goes ahead when cell 3 of grid 40014's current line is not
                        // a number or is at least the quantity; otherwise button 40020's text is
                        // shown. Var 0 of 2884 sends shop command 13 with the focused map object,
                        // other values send command 11, and the page then reloads.
                        if(!AdvancedString.unmeralStringInt((sb=getScreenBase(this, 40014,1003)).getString())||Integer.parseInt(sb.getString())>=count)
                        {
                            if(this.getVarAt(0).getData() == 2884)
                            {
                                CmdProcessor.sendShopCmdPacket((byte)13, GameScreen.focusedMapObjId, getScreenBase(this, 40014,1000).upID, (short)count, (byte)0);
                            }
                            else
                                CmdProcessor.sendShopCmdPacket((byte)11, 0, getScreenBase(this, 40014,1000).upID, (short)count, (byte)0);
                            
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
                        
                        // The typed amount is read as 0 when empty or negative. It must not exceed
                        // user parameter 15 or 90,000,000 (9 * 10000 * 1000), and is written as
                        // text into cell 1 of grid 20004.
                        String info = tempEdit.getString();
                        if (info.equals("") || Integer.parseInt(info) < 0)
                            info = "0";
                        
                        if(Integer.parseInt(info)> EntityManager.s_pUser.getIntParamAt(15) )
                        {
                            CtrlManager.MessageBox(Const.other_str[485]);
                            return;
                        }

                        if(Integer.parseInt(info)>9*10000*1000)   //单次交易金额不能超过9千万
                        {
                            CtrlManager.MessageBox("交易金额太大，单次交易最大金额为9千万!");
                            return;
                        }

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
                    // Events at this window's control base + 1 to + 3 and the menu code go to
                    // FriendsMenuCommand.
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
                    // Window 7's own actions return here; any other event continues into window
                    // 8's handling.
                    if(event == this.id + 2)
                    {
                        PacketProcess.getInstance().createPacket(1129, new MyShort((short)3));
                        return;
                    }
                    if(event == this.id + 3)
                    {
                        // Sends the upID in column 0 of grid 7012's current line.
                        PacketProcess.getInstance().createPacket(1510, new MyByte((byte)4), new MyInteger(getScreenBase(this, 7012, 1000).upID));
                        return;
                    }
                    // other events of window 7 are handled like window 8
                }
            case 8: 
                {
                    // Point allocation: the typed value must be at least 1 and no more than the
                    // remaining points, read from cell 6 of grid 7008 in window 7 or cell 0 of
                    // grid 8008. The grid's current line is sent as the index, less 2 with type 1
                    // in window 7 and unchanged with type 2 in window 8, after var 1. Empty input
                    // or values below 1 show a message.
                    if(event == this.id + 1)
                    {
                        ScreenBase ctrlEdit = CtrlManager.QueryCustomScreen(1).getCtrl(1003);
                        String info = ctrlEdit.getString();
                        if(!info.equals(""))
                        {
                            int index = Integer.parseInt(info);
                            if(index >= 1)
                            {
                                int tmp = getScreenBase(this, id+8, id/1000==7?6:0).upID;
                                if(index>tmp)
                                {
                                    CtrlManager.MessageBox("对不起，剩余属性点数不足");
                                    return;
                                }
                                int index2;
                                int type = 2;
                                index2 = ((Grid)getCtrl(id+8)).getGridCurLine();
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
                        // Sends the selected lottery cell's upID and the number typed in edit box
                        // window 1; nothing is sent when that window is not open.
                        CustomScreen tempCs = CtrlManager.QueryCustomScreen(1);
                        if(tempCs == null)
                            return;
                        PacketProcess.getInstance().createPacket(1537, new MyShort((short)2), new MyInteger(getScreenBase(this, 5005, 1000).upID), new MyInteger(Integer.parseInt(tempCs.getCtrl(1003).getString())));
                    }
                    break;
                }
            case 4: 
                {
                    if(event == 5)
                    {
                        // Event 5 from role cells 4007 to 4009 selects that role.
                        if(4007<=cid && cid <=4009)
                        {
                            m_Business.selRole(this, 0, false);
                        }
                    }
                    else if(event == (this.id+13))
                    {
                        // Sets the connect address to the bound address before exiting.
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
                        // Declining returns to window 109, closes windows 1 and 2 and shows a
                        // notice.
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
                              // Selection 0 stores the accepted flag, replaces a double space in
                              // button 2022's text with a check mark and calls the permission
                              // request. Selection 1 opens the agreement address and returns to
                              // window 109. Window 1 closes either way.
                              int sel = sl.getSel();
                              if(sel == 0)
                              {
                                    try {
                                    RMS.saveRms(Const.strRMS_blackHoleStudio, 1, "1");
                                    } catch (Exception ex) {
                                    }
                                    Button btn = (Button)this.getCtrl(2022);
                                    if(btn != null)
                                    {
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
                              CtrlManager.closeCtrl(1);
                        }
                        else if(CtrlManager.idWndtoidCtrl(2)+4 == event || CtrlManager.idWndtoidCtrl(2)+3 == event)
                        {
                                // Selections 0, 1 and 2 map to network modes 2, 1 and 0, and strs
                                // holds texts 351, 352 and 353 in the same positions, matching
                                // onInit. The mode is saved, and the server button is rebuilt from
                                // the name kept in var 0.
                                String []strs = {Const.other_str[351], Const.other_str[352], Const.other_str[353]};
                                StringList sl = (StringList)CtrlManager.QueryCustomScreen(1).getCtrl(1006);
                                int sel = sl.getSel();
                                if(sel == 0)
                                        Engine.isCmNet = 2;
                                else if(sel == 1)
                                        Engine.isCmNet = 1;
                                else if(sel == 2)
                                        Engine.isCmNet = 0;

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
                            // The target comes from column 0 of the focused grid's current line,
                            // with downID as the map and leftID and rightID passed along. When
                            // downID / 100 equals the current map id / 100, the route is found
                            // locally; otherwise request 1145 goes out. Window 66 closes either
                            // way.
                            ScreenBase sb = getScreenBase(this, getfocusedID(), 1000);
                            if(sb.downID/100== MapEx.getInstance().m_ID/100)
                            {
                                   m_Business.findRoad(sb.downID, sb.leftID, sb.rightID);
                            }
                            else
                            {
                                    MyGameCanvas.setConnectNowTime(true, false);
                                    PacketProcess.getInstance().createPacket(1145, new MyByte((byte)0), new MyInteger(sb.downID),new MyByte((byte)sb.leftID),new MyByte((byte)sb.rightID)); //寻路   
                            }
                            CtrlManager.closeCtrl( 66 );
                        }
                        
                    }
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
                                // With window 66 open and its var 0 at 22, the focused grid id is
                                // made odd (66006 becomes 66007). If that grid shows more than one
                                // line, a page pair of zeros is sent and the grid emptied.
                                // Otherwise the page steps back when above 0 and 66006 is hidden,
                                // and grids down to 66004 are hidden and cleared.
                                if(tempCs!=null && tempCs.getVarAt(0).getData()==22)
                                {
                                    gridID = tempCs.getfocusedID();
                                    if(gridID%2==0)
                                        ++gridID;

                                    if(((Grid)tempCs.getCtrl(gridID)).getSelMaxLine()>1)
                                    {
                                       front = new MyDataType[]{ new MyShort((short)0), new MyShort((short)0) };
                                       ((Grid)tempCs.getCtrl(gridID)).clear();
                                    }
                                    else
                                    {
                                        MyDataType md = tempCs.getPageData(1002);
                                        if(md.getData()>0&&tempCs.getCtrl(66006).isVisible()==false)
                                            md.setType(md.getData()-1);
                                        front = new MyDataType[]{md,tempCs.getPageData(1001)};
                                        for(int i=tempCs.posyIndex/100;i>=66004;--i)
                                        {
                                            tempCs.disactiveCtrl(i);
                                            ((Grid)tempCs.getCtrl(i)).clear();
                                        }
                                        gridID=0;
                                    }
                                }
                                else
                                    front = getWnd_curPageAndLine(66, 66006, -1);
                                 
                                        // Request 1403 with sub-type 7 carries var 1 and the page
                                        // pair. When an odd grid id was kept, sub-type 6 follows
                                        // with the upID at column 0 of control gridID - 1's
                                        // current line and the grid id.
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
                                // Bid: the current line of grid 70020 gives the item's upID and
                                // downID. leftID 0x20 picks auction NPC 2808 and any other value
                                // 2833, and a rightID of 0 or less is sent as 1. The amounts come
                                // from edits 70021 and 70023.
                                ScreenBase md = getScreenBase(this, 70020, 0);

                                MyGameCanvas.setConnectNowTime(true, false);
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
                                    // Column 0 of grid 73014's current line; nothing is sent when
                                    // it is absent.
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
                                    if(dp>0)
                                    {
                                            // The attached money is capped at user parameter 15
                                            // minus 500, so with 1000 held and 800 typed, 500 is
                                            // added to grid 104009.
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
                                    // Negative input becomes 0 before it is written to column 1 of
                                    // grid 104012's current line.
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
                                    // Sends the leftID from column 0 of grid 105006's current
                                    // line.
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
                                // Selection 0 of list 122004 sends 4, and any other selection
                                // sends 9.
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
                                    // The typed text from edit box window 1 is sent with the upID
                                    // of grid 146005's current line; empty text shows a message
                                    // instead.
                                    final String info = CtrlManager.QueryCustomScreen(1).getCtrl(1003).getString();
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
                                    // The team leader cannot be removed. Another member is removed
                                    // locally right after the request, and the list reloads.
                                    int toid = getScreenBase(this, 145005, 1000).upID;
                                    if(toid!=m_Business.getTeamLeaderID())
                                    {
                                       PacketProcess.getInstance().createPacket(1023, new MyShort((short)(0xc)), new MyInteger(toid));
                                       m_Business.deleteTeamMember(toid);
                                       m_BusinessOne._reLoadBagObject(this, 145005, 145003, 2, -1, -1);
                                    }
                            }
                            else if(event==(this.id+5))
                            {
                                    int toid = getScreenBase(this, 145005, 1000).upID;
                                    if(toid!=m_Business.getTeamLeaderID())
                                    {
                                       // Sends 0x9 and then 0x22 with the member id, again
                                       // skipping the team leader.
                                       PacketProcess.getInstance().createPacket(1023, new MyShort((short)(0x9)));
                                       PacketProcess.getInstance().createPacket(1023, new MyShort((short)(0x22)), new MyInteger(toid));
                                    }
                            }
                            else if(event==(this.id+4))
                            {
                                    MyGameCanvas.setConnectNowTime(true, false);
                                    StringList sl = (StringList)this.getCtrl(145003);
                                    String pamo = CtrlManager.QueryCustomScreen(1).getCtrl(1003).getString();
                                    if(pamo.equals("")||Integer.parseInt(pamo)<=0)
                                            CtrlManager.MessageBox(Const.other_str[17]);
                                    else
                                    {
                                        // Command 11 when the list's current string equals button
                                        // text 76, otherwise 10, with the typed amount.
                                        if(sl.getString().equals(Const.button_str[76]))
                                            CmdProcessor.sendItemCmdPacket((short)11, GameScreen.focusedMapObjId, Integer.parseInt(pamo), (byte)0, (short)0, (short)0,0);
                                        else
                                            CmdProcessor.sendItemCmdPacket((short)10, GameScreen.focusedMapObjId, Integer.parseInt(pamo), (byte)0, (short)0, (short)0,0);
                                    }
                            }
                            else if(event==(this.id+3))   //出售
                            {
                                    ItemEx temObj = EntityManager.getItem(getScreenBase(this, 145005,1000).upID, EntityManager.itemDB);
                                    // A stack with bit 0x80 of ucMonopoly set is sold whole with a
                                    // divisor of 1; otherwise one unit is sold. With money 100,
                                    // amount 4 and limit 2, tDP is 100 * 4 / 2 / 2 = 100, or 130
                                    // when user info 21 is 1.
                                    short amount = temObj.amountLimit;
                                    short temamout = 1;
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
                                    // Sends temamout units and removes the item locally at once.
                                    CmdProcessor.sendShopCmdPacket((byte)2, GameScreen.focusedMapObjId, temObj.ID, temamout, (byte)0);
                                    m_Business.deleteItem(temObj.ID);
                            }
                            else if(event==(this.id+1))  //交易
                            {
                                    ScreenBase md = getScreenBase(this, 145005,1000);
                                    // The quantity must be from 1 to 99. Var 1 picks packet 1508
                                    // (1), packet 1601 (2) or the plain shop buy command.
                                    int tradeID = md.downID;
                                    int quantity =((Edit)CtrlManager.QueryCustomScreen(1).getCtrl(1003)).getNumString();
                                    if(quantity<=0||quantity>99)
                                    {
                                        CtrlManager.MessageBox(Const.other_str[189]);
                                        return;
                                    }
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
                                    // Drops the whole stack and removes the item locally.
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
      
    /**
     * Maps KEY_VALUE[7] to the previous page and KEY_VALUE[8] to the next, returning true only
     * when a page request was sent. Other keys return false so callers go on handling them.
     */
    public boolean wndPageTurning(int i)
    {
        if(i == Const.KEY_VALUE[7])
            return notifyFlushPage(-1);
        if(i == Const.KEY_VALUE[8])
            return notifyFlushPage(1);
        return false;
    }
    
    /**
     * Returns true when key i acts on tab list j of window wnd: KEY_VALUE[6] while the list has
     * focus, or KEY_VALUE[2] or [3] while it is visible. Without focus on the list, those keys
     * move its selection with wrap-around, so with three entries [2] from 0 gives 2 and [3] from 2
     * gives 0; with focus, the list moves itself. Callers reload the window on true.
     */
    public static boolean wndTabcontrol(CustomScreen wnd, int i, int j)
    {
        if(i == Const.KEY_VALUE[6] && wnd.getfocusedID() == j)
        {
            BusinessOne.correctChatWnd(wnd, false);
            return true;
        }
        if((i == Const.KEY_VALUE[2] || i == Const.KEY_VALUE[3]) && wnd.getCtrl(j).isVisible())
        {
            BusinessOne.correctChatWnd(wnd, false);
            int k = 0;
            if(wnd.getfocusedID() != j)
            {
                StringList pListCtrl = (StringList)wnd.getCtrl(j);
                k = pListCtrl.getSel();
                if(i == Const.KEY_VALUE[2])
                {
                    if(--k < 0)
                        k = pListCtrl.getAmount() - 1;
                } else
                if(++k >= pListCtrl.getAmount())
                    k = 0;
                pListCtrl.setSel(k);
            }
            return true;
        } else
        {
            return false;
        }
    }    
    /**
     * Checks typed text against the field type (2 by Utils.Email, 32 as a number, 64 or 512 by
     * canUseAccount on the trimmed text) and shows an error on failure. Accepted text fills the
     * focused edit and is then used per window for chat, auction searches and item values.
     */
    @Override
    public void processInput(String text, int type) {
	// Reject input that does not fit the field's input type
	if (type != 0
		&& (type == 2 ? !Utils.Email(text)
			: (type == 32 ? !Utils.unmeralString(text)
				: ((type == 64 || type == 512) && !Utils.canUseAccount(text.trim())))))
	    CtrlManager.MessageBox(Const.other_str[562]);
	else {
	    // Only an edit control (nameflag 7) takes the text.
	    if (getCtrl(getfocusedID()) != null
		    && getCtrl(getfocusedID()).getNameflag() == 7)
		setEditString(getfocusedID(), text);
	    switch (id / 1000) {
	    case 3:
		// Non-empty text not starting with '/' is sent as chat. The sender field is '*1', and the
		// body is '*1' plus the text, bracketed by Add_ZhongKuoHao before encoding.
		if (!(text.equals("")) && !((text
			.substring(0, 1)).equals("/"))) {
		    StringBuffer sb = Utils
			    .AppendStr(null, "*1");
		    String sender = sb.toString();
		    sb = Utils.AppendStr(sb, text);
		    CmdProcessor.sendTalkPacket(
			    2026, m_BusinessOne
				    ._chatEncode(sender,
					    m_BusinessOne
						    .Add_ZhongKuoHao(sb
							    .toString())), "",
			    EntityManager.s_pUser.getName());
		}
		break;
	    case 72:
		m_BusinessTwo.auctionList_reFlush(this, 0, text);
		break;
	    case 70:
		if (getfocusedID() == 70005) {
		    int gridCurLine = ((Grid) focusedCtrl).getGridCurLine();
		    if (gridCurLine == 0) {
			m_BusinessTwo.openAuctionListWnd(null,
				2808, 0, text);
		    } else if (gridCurLine == 9) {
			if (type == 32)
			    m_BusinessTwo.openAuctionListWnd(null,
				    0, Integer
					    .parseInt(text), "");
			else
			    m_BusinessTwo.openAuctionListWnd(null,
				    0, 0, text);
		    } else {
			m_BusinessTwo.openAuctionListWnd(null,
				2833, getScreenBase(
					this, 70005, 1000).rightID, text);
		    }
		}
		break;
	    case 57:
		// Var 0 of 100 writes the text into column 2 of grid 57004's current line. Var 0 of 2877
		// parses non-empty text as a number for _create_itemaliter_update.
		if (getVarAt(0).getData() == 100)
		    ((Button) getScreenBase(this, 57004, 1002))
			    .setText(text);
		else if (!text.equals("")) {
		    if (getVarAt(0).getData() == 2877)
			m_Business._create_itemaliter_update(this,
				(short) 2, null, Integer
					.parseInt(text));
		}
		break;
	    }
	}
    }
    /**
     * Tears down the window: business cleanup by window number, the base destroy, then destroy on
     * each registered control. Both lists are then emptied, the value vector dropped and
     * Utils.Arris_Icon cleared.
     */
    @Override
    public void destroy()
    {
        m_Business.destroy(id / 1000);
        super.destroy();
        int i = ctrlsList.getCount();
        // throughGet is called once per counted control, walking the database.
        for(int j = 0; j < i; j++)
            ((ScreenBase)ctrlsList.throughGet()).destroy();

        ctrlsList.clear();
        displayList.removeAllElements();
        m_vecVar = null;
        Utils.Arris_Icon = null;
    }
    /**
     * Reads a window's header from dis and finishes setting it up. An int and a byte go to the
     * overloaded newCtrl, then three bytes give offsets from the window id for the first focused
     * control and the left and right soft keys. Mode bit 0x2000000 turns on 0x200000; 0x200000 or
     * 0x1000 centres the window across the canvas, and 0x800 centres it both ways. Returns null
     * for a null window.
     */
    public ScreenBase newCtrl(CustomScreen pList, DataInputStream dis) 
            throws IOException
    {
        if(pList == null)
            return null;
        pList.setListener(this);
        newCtrl(pList, dis.readInt(), dis.readByte(), dis);
        pList.offset_x = pList.px;
        pList.offset_y = pList.py;
        if((pList.mode & 0x2000000) != 0)
            pList.setMode(0x200000, true);
        if((pList.mode & 0x200000) != 0 || (pList.mode & 0x1000) != 0)
        {
            // With a canvas 480 wide and a window 400 wide, px becomes 40; a window wider than the
            // canvas starts at 0.
            pList.px = (short)(pList.width <= MyGameCanvas.cw ? (MyGameCanvas.cw - pList.width) >> 1 : 0);
        }
        if((pList.mode & 0x800) != 0)
            pList.setPospx(pList.width <= MyGameCanvas.cw ? (MyGameCanvas.cw - pList.width) >> 1 : 0, 
                    pList.height <= MyGameCanvas.ch ? (MyGameCanvas.ch - pList.height) >> 1 : 0);
        // An offset of 0 leaves upID unchanged, while the shared m_FocusID is set either way.
        int j = pList.id + dis.readByte();
        if(j != pList.id)
            pList.upID = j;
        ScreenBase.m_FocusID = j;
        pList.setSysCtrls(pList.id + dis.readByte(), pList.id + dis.readByte());
        pList.init();
        return pList;
    }
    /**
     * Scrolls the window for KEY_VALUE[4] and [5] and returns the pixels moved; py here carries
     * the window number for moveCtrlPy. The visible list height is the canvas height less 56, and
     * the thumb is listHeight² / wnd_height long, placed in proportion to wnd_move. With
     * listHeight 240 and wnd_height 480, the thumb is 120, and a move of 120 puts it at (240 -
     * 120) * 120 / 240 = 60.
     */
    public int ctrlMoveUpdate(int i, int j, int key, int py)
    {
        // No key, or a focused control with mode bit 0x80, means no scrolling.
        if(key == 0 || (null != focusedCtrl && (focusedCtrl.mode & 0x80) != 0))
            return 0;
        int k = 0;
        int listHeight = MyGameCanvas.ch - 40 - 16;
        int iScrollHeight = listHeight * listHeight/ wnd_height;
        short wndMove = wnd_move;
        if(key == Const.KEY_VALUE[5])
        {
            // KEY_VALUE[5] stops where the content's bottom meets the list's, and content no
            // taller than the list does not move.
            wnd_move += m_ScrollpSpeed;
            if(wnd_height >= listHeight)
            {
                if(wnd_move + listHeight > wnd_height)
                    wnd_move =(short) (wnd_height - listHeight);
            } else
            {
                wnd_move -= m_ScrollpSpeed;
            }
        } else
        if(key == Const.KEY_VALUE[4])
        {
            wnd_move -= m_ScrollpSpeed;
            if(wnd_move < 0)
                wnd_move = 0;
        } else
        {
            return k;
        }
        if(wnd_height == listHeight)
            scrollpy = 0;
        else
            scrollpy =(short)((listHeight -iScrollHeight) * wnd_move/ (wnd_height - listHeight));
        moveCtrlPy(py, wnd_move);
        // The difference from the old offset feeds the pending touch drag.
        k = wnd_move - wndMove;
        updateTouch(k);
        return k;
    }
    /**
     * Consumes i pixels of a pending drag: when MyGameCanvas.willMoveY is larger in size than i, i
     * is added to it and taken from savePressY.
     */
    public void updateTouch(int i)
    {
        if(Math.abs(MyGameCanvas.willMoveY) > Math.abs(i))
        {
            MyGameCanvas.willMoveY += i;
            MyGameCanvas.savePressY -= i;
        }
    }
    /**
     * Sets the window's scroll offset and records it under this window number.
     */
    public void moveCtrlPy(int py)
    {
        wnd_move = (short)py;
        moveCtrlPy(id / 1000, py);
    }
    /**
     * Records offset j for window i only when i is the top window, encoded as i * 10000 + j, so
     * window 12 at offset 36 stores 120036.
     */
    public static void moveCtrlPy(int i, int j)
    {
        if(CtrlManager.getTopWnd(1) != i)
            return;
        m_MovePy[i] = i * 10000 + j;
    }
    /**
     * Returns the window's own draw list, so changes to it affect drawing.
     */
    public Vector getDisplayList() {
        return displayList;
    }
    /**
     * Casts the control to Button, so the id must name one.
     */
    public void setButtonString(int i, String s)
    {
        ((Button)getCtrl(i)).setText(s);
    }
    /**
     * Casts the control to Edit, so the id must name one.
     */
    public void setEditString(int i, String s) {
	Edit pEditControl = (Edit) getCtrl(i);
	pEditControl.setEditString(s);
    }
    /**
     * Adds a control to the draw list once. Controls with mode bits 0x8010 go to the end. Others
     * go in front of the first such control, except that they are appended when that control is
     * the last entry or none exists. With [B(0x10), A], adding C gives [C, B, A]; with [A,
     * B(0x10)], C is appended after B.
     */
    public void addlist(ScreenBase screenbase)
    {
        if(screenbase == null)
            return;
    	if(displayList.contains(screenbase))
    		return;
            
        int size = displayList.size();
        if(size > 0)
        {
            int flag = screenbase.mode;
            if((flag & 0x8010) != 0)
                displayList.addElement(screenbase);
            else
            for(int i = 0; i < size; i++)
                if(((((ScreenBase)displayList.elementAt(i)).mode & 0x8010) != 0) || 
                                i == size - 1)
                {
                    if(i == --size)
                        displayList.addElement(screenbase);
                    else
                        displayList.insertElementAt(screenbase, i);
                    break;
                }

        } else
        {
            displayList.addElement(screenbase);
        }
    }
    /**
     * Registers a control under its id once and makes this window its listener, and a visible
     * control also joins the draw list. A second control with an id already taken is not
     * registered but can still be drawn.
     */
    public void addCtrl(ScreenBase screenbase)
    {
        if(ctrlsList.get(screenbase.getID()) == null)
        {
            ctrlsList.add(screenbase.getID(), screenbase);
            screenbase.setListener(this);
        }
        if(screenbase.isVisible())
            addlist(screenbase);
    }
 
    /**
     * Gives focus to the control named by upID when nothing has focus and that control exists and
     * is visible.
     */
    private void InitFocused()
    {
        if(upID == -1 || focusedCtrl != null)
            return;
        ScreenBase screenbase = getCtrl(upID);
        if(screenbase == null || !screenbase.isVisible())
            return;
        focusedCtrl = screenbase;
        screenbase.setFocus(true);
    }
    /**
     * Draws the list first to last. The draw bit is read from STATE_SCREENBASE_ATTRBASE, not from
     * each control.
     */
    public void drawCtrls(Graphics g)
    {
        if(displayList == null)
            return;
        for(int i = 0; i < displayList.size(); i++)
        {
            ScreenBase screenbase = (ScreenBase)displayList.elementAt(i);
            if((STATE_SCREENBASE_ATTRBASE & 1) != 0)
                screenbase.draw(g);
        }
    }
    /**
     * Returns null for unknown ids.
     */
    public ScreenBase getCtrl(int i)
    {
        return (ScreenBase)ctrlsList.get(i);
    }
    public void activeCtrl(int i)
    {
        ScreenBase pWnd = getCtrl(i);
        if(pWnd != null)
            activeCtrl(pWnd);
    }
    /**
     * The focused id lives in upID, with -1 for none.
     */
    public int getfocusedID()
    {
        return upID;
    }
    public void activeCtrl(int i, boolean flag)
    {
        ScreenBase pWnd = getCtrl(i);
        if(pWnd != null)
            activeCtrl(pWnd, flag);
    }
    public void activeCtrl(ScreenBase screenbase)
    {
        activeCtrl(screenbase, false);
    }
    /**
     * Shows a registered hidden control: it joins the draw list, is activated and, with flag,
     * takes focus. Visible or unregistered controls are left alone.
     */
    public void activeCtrl(ScreenBase screenbase, boolean flag)
    {
        if(screenbase.isVisible())
            return;
        if(ctrlsList.get(screenbase.getID()) == null)
            return;
        addlist(screenbase);
        screenbase.setActive(true);
        if(flag)
            setFocusedId(screenbase.getID());
    }
    /**
     * Soft-key control ids that updateSysCtrl presses for KEY_VALUE[1] and KEY_VALUE[0].
     */
    public void setSysCtrls(int leftid, int rightid)
    {
        leftID = leftid;
        rightID = rightid;
    }
    /**
     * Hides and destroys a visible control, first moving focus off it through switchFocus, and
     * removes it from the draw list whether or not it was visible.
     */
    public void disactiveCtrl(int i)
    {
        ScreenBase pCtrl = getCtrl(i);
        if(pCtrl != null)
        {
            if(pCtrl.isVisible())
            {
            	pCtrl.setActive(false);
                if(focusedCtrl != null && pCtrl.id == focusedCtrl.id)
                    switchFocus();
                pCtrl.destroy();
            }
            displayList.removeElement(pCtrl);
        }
    }
    /**
     * Moves focus to a visible control and updates upID. Re-adding the control to the draw list
     * draws it above other plain controls. -1 clears focus, and unknown or hidden ids are ignored,
     * leaving focus as it was.
     */
    public void setFocusedId(int id)
    {
        if(id == -1)
        {
            if(focusedCtrl != null)
                focusedCtrl.setFocus(false);
            upID = id;
            focusedCtrl = null;
            return;
        }
        ScreenBase pCtrl = getCtrl(id);
        if(pCtrl == null || !pCtrl.isVisible())
            return;
        displayList.removeElement(pCtrl);
        addlist(pCtrl);
        upID = id;
        if(focusedCtrl != null)
            focusedCtrl.setFocus(false); 
        focusedCtrl = pCtrl;
        pCtrl.setFocus(true);
    }
    /**
     * True while any control has focus.
     */
    public boolean isFocusedCtrl()
    {
        return focusedCtrl != null;
    }
    /**
     * Empties and drops both control lists and the focus; drawCtrls returns early afterwards.
     */
    public void cleanCtrls()
    {
        ctrlsList.clear();
        displayList.removeAllElements();
        focusedCtrl = null;
        ctrlsList = null;
        displayList = null;
    }
    /**
     * Takes the two soft-key ids from the controls and places them at the bottom corners, one
     * pixel from the edges.
     */
    public void setSysCtrls(ScreenBase screen1, ScreenBase screen2)
    {
        if(screen1 != null)
        {
            leftID = screen1.getID();
            screen1.setProps(1, MyGameCanvas.ch - screen1.height - 1, -1);
        }
        if(screen2 != null)
        {
            rightID = screen2.getID();
            screen2.setProps(MyGameCanvas.cw - screen2.width - 1, MyGameCanvas.ch - screen2.height - 1, -1);
        }
    }
    /**
     * Moves focus to the first visible neighbour of the focused control, checking its left, right,
     * up and down links in that order, and returns true. With no such neighbour it clears focus
     * and returns false. It also returns false when the draw list is empty or does not hold the
     * focused control.
     */
    public boolean switchFocus()
    {
        int size = displayList.size();
        if(size == 0)
            return false;
        if(!displayList.contains(focusedCtrl))
        	return false;
        ScreenBase screenbase1 = focusedCtrl;
        int id = -1;
        int i1;
        if(screenbase1.leftID != -1 && getCtrl(screenbase1.leftID).isVisible())
            i1 = screenbase1.leftID;
        else
        if(screenbase1.rightID != -1 && getCtrl(screenbase1.rightID).isVisible())
            i1 = screenbase1.rightID;
        else
        if(screenbase1.upID != -1 && getCtrl(screenbase1.upID).isVisible())
            i1 = screenbase1.upID;
        else
        if(screenbase1.downID != -1 && getCtrl(screenbase1.downID).isVisible())
            i1 = screenbase1.downID;
        else
        {
            id = -1;
            i1 = -1;
        }
        if(i1 != -1)
            id = i1;
        if(id != -1)
        {
            setFocusedId(id);
            return true;
        } else
        {
            setFocusedId(-1);
            return false;
        }
    }
    /**
     * Any key resets the tip timer. KEY_VALUE[1] presses the leftID control and KEY_VALUE[0] the
     * rightID control with KEY_VALUE[6], if that control is visible and the focused control is not
     * the rightID control.
     */
    public void updateSysCtrl(int i)
    {
        if(i != 0)
        {
            m_BusinessTwo.TipTime = 0L;
        }
        if(i == Const.KEY_VALUE[1])
        {
            ScreenBase ctrl = getCtrl(leftID);
            if(ctrl != null && ctrl.isVisible() &&
               (focusedCtrl == null || rightID != focusedCtrl.id))
                ctrl.update(0, Const.KEY_VALUE[6], -1, -1);
            return;
        }
        if(i == Const.KEY_VALUE[0])
        {
            ScreenBase ctrl = getCtrl(rightID);
            if(ctrl != null && ctrl.isVisible() &&
               (focusedCtrl == null || rightID != focusedCtrl.id))
                ctrl.update(0, Const.KEY_VALUE[6], -1, -1);
        }
    }
    /**
     * KEY_VALUE[6] and the left soft key KEY_VALUE[1] both count as confirm.
     */
    private static boolean verdictOk(int key)
    {
        return key == Const.KEY_VALUE[6] || key == Const.KEY_VALUE[1];
    }
    /**
     * Routes a key through focus and returns the id that had focus, or -1 with no visible focus.
     * getswitchFocusId gives the neighbour for the key, and hidden neighbours are skipped along
     * their own links. With no neighbour, the focused control takes the key. An edit keeps number
     * keys KEY_VALUE[11], [13], [15] and [17], and a grid keeps keys its switchFocused accepts;
     * otherwise focus moves and the scroll step is updated.
     */
    public int updateIndirect(int key, int keyvalue, int px, int py)
    {
        if(focusedCtrl == null || !focusedCtrl.isVisible())
            return -1;
        int top_id = focusedCtrl.id;
        byte ucnameflag = focusedCtrl.ucnameflag;
        int i1 = focusedCtrl.getswitchFocusId(key);
        // Skip over hidden controls along the focus chain
        while(i1 != -1) 
        {
            ScreenBase ctrl = getCtrl(i1);
            if(ctrl != null && !(ctrl.isVisible())) {
                    i1 = ctrl.getswitchFocusId(key);
            }
            else
                break;
        }
        if(i1 == -1)
        {
            focusedCtrl.update(key, keyvalue, px, py);
            return top_id;
        }
        if(ucnameflag == 7) 
        {
                if(MyGameCanvas.numberKeyCode == Const.KEY_VALUE[11] ||
                   MyGameCanvas.numberKeyCode == Const.KEY_VALUE[13] ||
                   MyGameCanvas.numberKeyCode == Const.KEY_VALUE[15] ||
                   MyGameCanvas.numberKeyCode == Const.KEY_VALUE[17])
                {
                    focusedCtrl.update(key, keyvalue, px, py);
                    return top_id;
                }
        }
        else if(ucnameflag == 12 && ((Grid)focusedCtrl).switchFocused(key))
        {
                focusedCtrl.update(key, keyvalue, px, py);
                return top_id;
        }
        setFocusedId(i1);
        setScrollpSpeed();
        return top_id;
    }

    /**
     * Scroll step per control type: grid row height, list row height, 18 for text (nameflag 11),
     * or the control's height for the rest. With no focus, the old step stays.
     */
    public void setScrollpSpeed(){
        if(focusedCtrl == null) return;
         if(focusedCtrl.ucnameflag == 12)
            m_ScrollpSpeed = ((Grid)focusedCtrl).getGridArryHight(0);
        else if(focusedCtrl.ucnameflag == 4)
            m_ScrollpSpeed = ((StringList)focusedCtrl).getRowHeigh();
        else if(focusedCtrl.ucnameflag == 11)
            m_ScrollpSpeed = 18;
        else
            m_ScrollpSpeed = focusedCtrl.height;
    }

    /**
     * Finds the top-most control under a touch by walking the draw list backwards, skipping
     * controls without mode bit 1. Controls without bit 0x10 are tested at their position less
     * their scroll offset from getCtrlMovePy. The first hit goes to Event_ChangeFocused, and a
     * true result presses the left soft key. Returns whether anything was hit.
     */
    public boolean screenCtrlTouch(int px, int py)
    {
        ScreenBase screenbase = null;
        for(int i = displayList.size() - 1; i >= 0; i--)
        {
            screenbase = (ScreenBase)displayList.elementAt(i);
            if(((screenbase.mode & 1) == 0) || 
            		!Utils.IsInRect(px, py, screenbase.px, screenbase.px + screenbase.width, 
                            screenbase.py - ((screenbase.mode & 0x10) != 0 ? 0 : ScreenBase.getCtrlMovePy(screenbase.id)), 
                            (screenbase.py - ((screenbase.mode & 0x10) != 0 ? 0 : ScreenBase.getCtrlMovePy(screenbase.id))) + screenbase.height))
                continue;
            if(Event_ChangeFocused(focusedCtrl, screenbase, px, py))
                wndCtrlTouchProcess(Const.KEY_VALUE[1], Const.KEY_VALUE[1]);
            return true;
        }
        return false;
    }
    /**
     * Handles a touch on nextCtrl. The left soft-key control returns true for the caller to press,
     * and the right one is pressed here. A different control is ignored when the focused one has
     * no links at all. Otherwise it takes focus: a list gets the touched item id, or KEY_VALUE[6]
     * inside its area; a grid or text reacts to the point and then KEY_VALUE[6] is sent. These
     * cases return false.
     */
    public boolean Event_ChangeFocused(ScreenBase preCtrl, ScreenBase nextCtrl, int px, int py) 
    {
        int id = nextCtrl.id;
		if (id == leftID) 
			return true;
        
		if (id == rightID) 
                {
			wndCtrlTouchProcess(Const.KEY_VALUE[0], Const.KEY_VALUE[0]);
			return false;
		}
        
		if (preCtrl != null) 
		{
			if ((preCtrl.id != id && ((preCtrl.leftID == -1 && preCtrl.rightID == -1) &&
					(preCtrl.upID == -1 && preCtrl.downID == -1))))
				return false;
		}
        
		setFocusedId(id);
        
		if (nextCtrl.getNameflag() == 4) 
		{
			int selItemId = ((StringList) nextCtrl).touchScrollpy(px, py);
			if (selItemId != 0) 
			{
				nextCtrl.update(selItemId, selItemId, -1, -1);
			} 
			else 
			{
				StringList ctrl = (StringList) nextCtrl;
				if (ctrl.TestAerea(px, py)) 
				{
					wndCtrlTouchProcess(Const.KEY_VALUE[6], Const.KEY_VALUE[6]);
				}
			}
			return false;
		}
        
		if (nextCtrl.ucnameflag == 12)
                {
			((Grid) nextCtrl).testAerea(px, py);
		} 
                else if (nextCtrl.ucnameflag == 11)
                {
			((TextEx) nextCtrl).update(Const.KEY_VALUE[6], Const.KEY_VALUE[6], px, py);
		}
        
		wndCtrlTouchProcess(Const.KEY_VALUE[6], Const.KEY_VALUE[6]);
		return false;
    }
    /**
     * Passes the key to update only when m_keyState / 10 is 1024; otherwise update runs with no
     * key.
     */
    protected void wndCtrlTouchProcess(int key, int Keyvalue)
    {
            if(MyGameCanvas.m_keyState / 10 == 1024)
                    update(key, Keyvalue, -1, -1);
            else
                    update(0, 0, -1, -1);
    }
    /**
     * With flag, shows control i without focusing it. Without flag, hides it and returns at once
     * when i equals j. A non-zero j then takes focus. Returns flag.
     */
    public static boolean isActiveCtrl(CustomScreen pWnd, int i, int j, boolean flag)
    {
        if(flag)
            pWnd.activeCtrl(i, false);
        else
        {
            pWnd.disactiveCtrl(i);
            if(i == j)
                return flag;
        }
        if(j != 0)
            pWnd.setFocusedId(j);
        return flag;
    }
    /**
     * Current string of list i, or an empty string when the list is absent.
     */
    public static String getListCurStr(CustomScreen pWnd, int i)
    {
        String s = "";
        StringList pListCtrl = (StringList)pWnd.getCtrl(i);
        if(pListCtrl != null)
            s = pListCtrl.getString();
        return s;
    }
    public static ScreenBase getScreenBase(CustomScreen pWnd, int window_id, int ctrl_id)
    {
            ScreenBase screenbase = null;
            screenbase = pWnd.getCtrl(window_id);
            // Ids of 1000 and above address a column of the grid's current line
            if(screenbase != null && screenbase.ucnameflag == 12 && ctrl_id >= 1000)
            {
                    Grid pGridCtrl = (Grid)screenbase;
                    screenbase = pGridCtrl.getGridObj(pGridCtrl.getGridCurLine() * pGridCtrl.getSelMaxCol() + ctrl_id % 1000);
            }
            else if(screenbase != null && screenbase.ucnameflag == 12 && ctrl_id >= 0)
                    screenbase = ((Grid)screenbase).getGridObj(ctrl_id);
            return screenbase;
    }
	/**
	 * Hook drawn before the controls for windows draw does not list; empty here so subclasses can
	 * fill it.
	 */
	protected void drawBetweenBK_AND_CTRLS(Graphics g)
	{

	}
 
    /**
     * Shows or hides a chain of controls from ctrlIndex, following posyIndex / 100 and stopping on
     * a missing id or after the control count plus one steps. Showing lays the chain out again.
     * mode 1 sets wnd_height from the last control visited, mode 2 from the window's own posyIndex
     * / 100 control, and a mode above 1000 from that control id, each as its bottom less 10 and
     * the window's py. Returns the last control visited.
     */
    public ScreenBase setWndCtrlActive(int ctrlIndex, boolean active, int mode)
    {
        ScreenBase ss = (ScreenBase)ctrlsList.get(ctrlIndex);
        int cnt = ctrlsList.getCount();
        int i = 0;
        ScreenBase son = null;
        // follow the chain of linked ctrls, bounded by the ctrl count
        while(i <= cnt)
        {
            if(ss == null)
            {
                break;
            }
            son = ss;
            if(active)
            {
                activeCtrl(ss.id,false);
            }
            else
            {
                disactiveCtrl(ss.id);
            }
            int f = ss.posyIndex/100;
            ss = (ScreenBase)ctrlsList.get(f);
            i++;
        }
    	if(active)
        {
    		setWndCtrlPos(ctrlIndex);
    	}
        if(mode == 1 && son != null)
        {
            this.wnd_height = son.py+son.height-10 - (int)this.py;
        }
        else if(mode == 2 || mode > 1000)
        {
            int ind = (mode == 2? this.posyIndex/100: mode);
            ScreenBase sonTmp = (ScreenBase)ctrlsList.get(ind);
            if(sonTmp != null)
                this.wnd_height = (sonTmp.py+sonTmp.height-10 - (int)this.py);
        }
        return son;
    }
    
    /**
     * Resizes and recentres the window around a menu chain. height becomes wnd_height + 24, py is
     * centred within the canvas height less 25, the menu control is placed 8 below it, and the
     * chain is laid out again. With canvas height 296 and wnd_height 200, height is 224, py 23 and
     * the control's py 31. wnd_height ends as 1.
     */
    public void reSetWnd_py_Height_wndheight(int selectMenuCtrl){
    	ScreenBase ubs = (ScreenBase)getCtrl(selectMenuCtrl);
    	setWndCtrlPos(selectMenuCtrl);
    	height = wnd_height + 24;
    	py = (short)((MyGameCanvas.ch - 25 - height)>>1);
    	ubs.py = (short)(py+8);
	    setWndCtrlPos(selectMenuCtrl);
		wnd_height=1;
    }
    
    /**
     * Stacks the chain of controls from ctrlIndex. posyIndex holds the next control id * 100 plus
     * a gap, and gaps above 50 mean 50 minus the gap; so 2000412 is control 20004 with gap 12, and
     * a gap of 53 means -3. A visible control with a gap puts the next one below it plus the gap;
     * otherwise the next takes the same py, collapsing hidden controls. wnd_height ends at the
     * bottom of the window's own posyIndex / 100 control less 15 and py.
     */
    public void setWndCtrlPos(int ctrlIndex)
    {
    	ScreenBase ss = (ScreenBase)ctrlsList.get(ctrlIndex);
        int cnt = ctrlsList.getCount();
        int i = 0;
        while(i <= cnt)
        {
            // posyIndex = next ctrl index * 100 + vertical gap (gaps above 50 mean negative offsets)
            int index = ss.posyIndex;
            int f = index/100;
            ScreenBase son = (ScreenBase)ctrlsList.get(f);
            if(son == null)
            {
                break;
            }
            int byvalue = index%100;
            if(ss.isVisible() && byvalue != 0)
            {
                if(byvalue > 50)
                {
                    byvalue = 50 - byvalue;
                }
                son.setPospx(0,ss.py+ss.height+byvalue);
            }
            else
            {
                son.setPospx(0,ss.py);
            }
            i++;
            ss = son;
        }
        ScreenBase son = (ScreenBase)ctrlsList.get(this.posyIndex/100);
        if(son == null)
        {
            return;
        }
        wnd_height = (int)(son.py+son.height-15 - this.py);
    }
    
    /**
     * Pointer value 19 on a paged window sends KEY_VALUE[7] through update, and value 20 sends
     * KEY_VALUE[8]. Returns whether either happened.
     */
    public boolean topWndPointerPressed(){
		if(getPageData(0)!=null&&MyGameCanvas.m_keyPointValue_5800==19){
			update(0, Const.KEY_VALUE[7],-1,-1);
		}else if(getPageData(0)!=null&&MyGameCanvas.m_keyPointValue_5800==20){
			update(0,Const.KEY_VALUE[8] ,-1,-1);
		}else{
			return false;
		}
		return true;
	}
    
	/**
	 * A drag below the last recorded Y, when that is not the default, sends KEY_VALUE[5], and a
	 * drag above it sends KEY_VALUE[4]; y is then recorded. Returns false when neither applies.
	 */
	public boolean topWndPointerDragged(int x,int y){
		if(MyGameCanvas.m_keyPointPos_Y_5800!=MyGameCanvas.M_KEYPOS_DEFAULT_Y
				&&y>MyGameCanvas.m_keyPointPos_Y_5800){
			update(Const.KEY_VALUE[5],Const.KEY_VALUE[5],-1,-1);
		}else 
		if(y<MyGameCanvas.m_keyPointPos_Y_5800){
			update(Const.KEY_VALUE[4],Const.KEY_VALUE[4],-1,-1);
		}else{
			return false;
		}
		MyGameCanvas.m_keyPointPos_Y_5800=y;
		return true;
	}

	/**
	 * Empty: this screen does nothing with socket data, received messages or errors.
	 */
	@Override
	public void receiveSocketMsg(byte[] bs) throws IOException {
		
	}

	@Override
	public void receiveMsg(DataInputStream dis) throws IOException {
		
	}

	@Override
	public void receiveError(String err) {
		
	}
}
