package work.ui;
import work.api.ApiEventListener;

/**
 * Holds the integer ids of screen controls, grouped by screen. Most groups share one thousands
 * block. For example, the map screen uses 48006 to 48014, which all fall in 48000 + n. A new id
 * should stay inside its group's block so that it reads as part of that screen.
 */
public class CustomScreen extends ScreenBase implements ApiEventListener {
// 区域 地图界面 currmap


    public final static int UID_CURRMAP_OK_BN11 = 48011;

    public final static int UID_CURRMAP_Turn = 48006;

    public final static int UID_CURRMAP_RIGHT_BN9 = 48009;

    public final static int UID_CURRMAP_LEFT_BN8 = 48008;

    public final static int UID_CURRMAP_DOWN_BN10 = 48010;

    public final static int UID_CURRMAP_UP_BN7 = 48007;

    public final static int UID_CURRMAP_BN14 = 48014;


    /**
     * This chat id sits in the 21000 block but does not follow the name's digits: 21013 − 21000 =
     * 13, while the name says 27. Match controls by value, not by name.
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
     * These ids use block 41000, not the 25000 block of the constants just above.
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

    public final static int UID_ACTIVEMENT_LIST11 = 42011;

    /**
     * Block 39000. The custom-screen id takes the base value, and the controls count up from
     * 39001.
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
     * These buttons use block 114000. Their values do not follow the digits in their names.
     */
    public final static int UID_BUTTON17 = 114010;

    public final static int UID_BUTTON18 = 114011;

    public final static int UID_BUTTON42 = 114015;

    // 区域 切磋 ArenaHistory

    public final static int UID_ARENAHISTORY_GD4 = 15004;

    public final static int UID_ARENAHISTORY_SL2 = 15002;

    public final static int UID_ARENAHISTORY_BT1 = 15001;

    /**
     * The window id takes the block base (15000), and each control adds its own number to it.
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

    public final static int UID_CURRENCYMENUCUSTOMSCREEN1 = 28000;

    // 区域 帮会旗子层次

    public final static int UID_FORMULA_GD5 = 56004;

    public final static int UID_FORMULAGRID4 = 56003;

    public final static int UID_FORMULABUTTONRIGHT3 = 56002;

    public final static int UID_FORMULABUTTONLEFT2 = 56001;

    public final static int UID_CUSTOMSCREEN161 = 56000;

    /**
     * Block 61000.
     */
    public final static int UID_LOGIN_TEMPO_TEXTEX1 = 61001;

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
     * Block 103000. Offsets follow the digits in the names.
     */
    public final static int UID_MSGWND_Wnd = 103000;

    public final static int UID_MSGWND_BN3 = 103003;

    public final static int UID_MSGWND_TX4 = 103004;

    public final static int UID_MSGWND_BN7 = 103007;

    public final static int UID_MSGWND_GD8 = 103008;

    /**
     * Block 5000. The window id takes the base, and the controls count up from 5001.
     */
    public final static int UID_LOTTERY_WND = 5000;

    public final static int UID_LOTTERY_BT1 = 5001;

    public final static int UID_LOTTERY_BT2 = 5002;

    public final static int UID_LOTTERY_TX3 = 5003;

    public final static int UID_LOTTERY_GD4 = 5004;

    public final static int UID_LOTTERY_GD5 = 5005;

    /**
     * Block 105000, separate from the 104000 block used by the send-mail ids below.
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

    /**
     * Block 90000. Offsets follow the digits in the names.
     */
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
     * Block 89000. The detail id 89003 shares this block.
     */
    public final static int UID_CALENDARBUTTON4 = 89004;

    public final static int UID_CALENDARSTRINGLIST5 = 89005;

    public final static int UID_CALENDAR_DETAIL_DETAILTEXTEX = 89003;

    /**
     * Block 88000, separate from the 89000 block above.
     */
    public final static int UID_CALENDARLIST_TXT22 = 88022;

    public final static int UID_CALENDARLIST_BN21 = 88021;

    public final static int UID_CALENDARLIST_BN10 = 88010;

    public final static int UID_CALENDARLIST_SL11 = 88011;

    public final static int UID_CALENDARLIST_GD12 = 88012;

    public final static int UID_CALENDARLIST_GD13 = 88013;

    /**
     * Block 80000. Offsets follow the digits in the names.
     */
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
     * Block 50000. The TEXTEX ids take offsets 2 and 3, which differ from the digits in their
     * names.
     */
    public final static int UID_MESSAGEBOXSCREEN = 50000;

    public final static int UID_MESSAGEBOXTEXTBOX = 50001;

    public final static int UID_MESSAGEBOXGRID4 = 50004;

    public final static int UID_MESSAGEBOXTEXTEX6 = 50002;

    public final static int UID_MESSAGEBOXTEXTEX7 = 50003;


    // 区域 装备打造功能界面

    public final static int UID_MADEEQUIP_CS = 57000;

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
     * Block 10000. The screen id takes the base value.
     */
    public final static int UID_NEWROLE = 10000;

    public final static int UID_NEWROLE_BT1 = 10001;

    public final static int UID_NEWROLE_BT10 = 10010;

    public final static int UID_NEWROLE_BT11 = 10011;

    public final static int UID_NEWROLE_BT12 = 10012;

    // 区域 好友按钮

    public final static int UID_FRIENDSCUSTOMSCREEN13 = 12000;

    public final static int UID_FRIENDSGRID21 = 12001;

    public final static int UID_FRIENDSBUTTON7 = 12002;

    public final static int UID_FRIENDSTRINGLIST17 = 12003;

    public final static int UID_FRIENDS_GD4 = 12004;

    // 区域 EditBox

    public final static int UID_EDITBOXCUSTOMSCREEN1 = 1000;

    public final static int UID_EDITBOXTEXTEX2 = 1001;

    public final static int UID_EDITBOXBUTTON3 = 1002;

    public final static int UID_EDITBOXEDIT4 = 1003;

    public final static int UID_EDITBOXBUTTON5 = 1004;

    public final static int UID_EDITBOXBUTTON6 = 1005;

    public final static int UID_EDITBOXSTRINGLIST7 = 1006;

    public final static int UID_EDITBOXSTRINGGRID8 = 1007;

    public final static int UID_EDITBOXSTRINGGRID9 = 1008;


    /**
     * These ids share the 2000 login block with the group below.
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
     * Unlike the other ids, this name has no UID_ prefix.
     */
    public final static int LOGIN_BT21 = 2021;


    // 庄园

    public final static int UID_BUSINESS_CS = 20000;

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

    public final static int UID_ITCTRL_LIST3 = 145003;

    public final static int UID_ITCTRL_GRID4 = 145004;

    public final static int UID_ITCTRL_GRID5 = 145005;

    public final static int UID_ITCTRL_BN7 = 145007;

    // 区域 LoginHelp

    public final static int UID_LOGINHELPCUSTOMSCREEN9 = 110000;

    public final static int UID_LOGINHELPBUTTON10 = 110001;

    public final static int UID_LOGINHELPTEXTEX11 = 110002;

    // 区域 LoginIn

    public final static int UID_LOGININ = 109000;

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

    public final static int UID_MONOGAMYCHATDIT3 = 22001;

    public final static int UID_MONOGAMYBUTTON4 = 22002;

    public final static int UID_MONOGAMYTEXTEX5 = 22003;

    public final static int UID_MONOGAMYBUTTON25 = 22004;

    public final static int UID_MONOGAMYBUTTON15 = 22008;

    public final static int UID_MONOGAMYGRID21 = 22011;

}
