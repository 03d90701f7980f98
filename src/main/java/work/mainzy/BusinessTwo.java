/*
 * Holds the game's feature window handlers in one lazily created instance that reaches Business,
 * Engine and BusinessOne through getBusiness. The features are mail, guild pages, shops, mentors,
 * achievements, auctions, tasks, recharge, the security lock and the login screens. Most features
 * follow the same cycle: an open method fills a CustomScreen's vars and page data, a LeftCtrl
 * method reads the focused control id and builds a menu with Engine.createMenu, and a menu-command
 * method compares the chosen label against the same Const strings before sending a request through
 * PacketProcess.createPacket. Shared state includes the static m_screenTempData arrays that feed
 * the auction submenus, a queue of floating messages drained by updateMsgCtrl, a team-PK timer box
 * and a delayed tooltip box.
 */
package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyLong;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.RMS;
import base.utils.Utils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import work.highwnd.InputForm;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Digit;
import work.ui.Edit;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;

/**
 * Per-feature state is kept in the fields near the end of the class, so one instance serves every
 * window it handles.
 */
public class BusinessTwo {

    /**
     * Single instance, created the first time getBusiness runs.
     */
    private static BusinessTwo bs;

    /**
     * Static, so packet 1529 in flushLoginTempo goes out once for the life of the process rather
     * than once per login.
     */
    public static boolean haveLoginEX;
    /**
     * Callers must obtain the instance here, because handlers dereference m_Business, m_Engine and
     * m_BusinessOne, and those three references are wired only at creation time.
     */
    public static BusinessTwo getBusiness() {
        if (bs == null) {
            bs = new BusinessTwo();
            bs.m_Business = Business.getBusiness();
            bs.m_Engine = Engine.getInstance();
            bs.m_BusinessOne = BusinessOne.getBusiness();
        }
        return bs;
    }


    /**
     *  飘字
     */
    public TextEx textBack;
    /**
     * Shows one floating message at a time. If textBack is already set, the call returns without
     * showing anything. updateMsgCtrl is what clears textBack after two seconds so the next queued
     * text can appear.
     */
    public void messageBox(String str)
    {
        if( !(textBack == null) )
            return;

        // The box is sized from the canvas width minus 14 pixels.
        int width = 14;
        textBack = new TextEx( MyGameCanvas.cw-width, 80, 1000, 256 );
        textBack.AddContent( str );

        // Clamps the content width to the box width so the horizontal offset computed next is
        // never negative. For example, a box 226 wide holding text 300 wide gives tw 226 and an x
        // offset of 0.
        int tw = textBack.getTotalWidth();
        if( textBack.width < tw )
            tw = textBack.width;

        // Centres the box. x is half the spare width, and y is half of canvas height minus text
        // height; for example, ch 320 and a text height of 40 give y 140.
        textBack.setPospx( (textBack.width-tw)>>1, ( MyGameCanvas.ch-textBack.getTotalHeight() )>>1 );
        textBack.setFocus( false );
    }

    /**
     * Draws nothing when no message is pending. Otherwise it draws the text and then a green
     * outline around the box bounds.
     */
    public void drawMessage( Graphics g )
    {
        if( textBack != null )
        {
            textBack.draw(g);
            g.setColor( 0x00ff00 );
            g.drawRect( textBack.px, textBack.py, textBack.width, textBack.height );
        }
    }


    /**
     *  按帮会关系设置其他玩家名字颜色
     */
    public static void setOtherPlayerNameColor( OtherPlayer otherPlayer )
    {
        // A null player is ignored, and the PK colour step at the end is also skipped.
        if ( otherPlayer==null ) return;
        // Int param 23 of the other player is compared with the local user's get_SYN_ID. A value
        // of 0 never counts as a match.
        int playSynID = otherPlayer.getIntParamAt( 23 );
        // Same non-zero guild id: name colour index 6, guild colour index 3 and SYN_Type 4.
        if( playSynID != 0 && playSynID == EntityManager.s_pUser.get_SYN_ID() )//同一帮
        {
            otherPlayer.setNameColor( Const.colorValArray[6],0 );
            otherPlayer.set_SYN_Color( Const.colorValArray[3], 0 );
            otherPlayer.SYN_Type = 4;
        }else if( EntityManager.s_pUser.getID() != otherPlayer.getID()
                && playSynID != 0 &&EntityManager.s_pUser.get_SYN_ID() != 0  ){
            // This branch runs only when both sides have a non-zero guild id and the player is not
            // the user. Two five-entry id lists are built from the user's int params 23-27 and
            // 28-32.
            int _f_synIds[] = { EntityManager.s_pUser.getIntParamAt( 23 ) ,EntityManager.s_pUser.getIntParamAt( 24 ) ,EntityManager.s_pUser.getIntParamAt( 25 ) ,EntityManager.s_pUser.getIntParamAt( 26 ) ,EntityManager.s_pUser.getIntParamAt( 27 ) };
            int _m_synIds[] = { EntityManager.s_pUser.getIntParamAt( 28 ) ,EntityManager.s_pUser.getIntParamAt( 29 ) ,EntityManager.s_pUser.getIntParamAt( 30 ) ,EntityManager.s_pUser.getIntParamAt( 31 ) ,EntityManager.s_pUser.getIntParamAt( 32 ) };

            // Starts at type 0. If the player's id is in neither list, SYN_Type stays 0 and the
            // guild colour set earlier is left untouched.
            otherPlayer.SYN_Type = 0;
            for( int i=0;i<5;i++ )
            {
                if( _m_synIds[i] == playSynID )
                {
                    otherPlayer.set_SYN_Color( Const.colorValArray[4], 0 );
                    otherPlayer.SYN_Type = 1;
                    break;
                }	
            }

            // This loop runs after the first one. An id present in both lists therefore ends as
            // type 2 with colour index 2, overriding the type 1 result.
            for( int i=0;i<5;i++ )
            {
                if( _f_synIds[i] == playSynID )
                {
                    otherPlayer.set_SYN_Color( Const.colorValArray[2], 0 );
                    otherPlayer.SYN_Type = 2;
                    break;
                }
            }
        }else
        {
            // Covers the cases where either side has no guild, or the other player is the user:
            // colour index 3 and type 0.
            otherPlayer.set_SYN_Color( Const.colorValArray[3], 0 );
            otherPlayer.SYN_Type = 0;
        }

        // The PK-based name colour is applied last, after whichever guild branch ran.
        MapObject.set_PK_nameColor(otherPlayer);
    }


    /**
     * When m_msgTrue is false, updateMsgCtrl holds the queued floating messages back until window
     * 50 is closed.
     */
    public boolean m_msgTrue=true,m_msgFalse=false;
    /**
     *  公用帮助面板
     */
    public void loginHelpLeftCtrl(CustomScreen ctrlWND)
    {
        // Acts only when control 110001 exists in the window and also holds focus; any other state
        // is a silent no-op.
        if ((ctrlWND) == null || ctrlWND.getCtrl(110001) == null ||ctrlWND.getfocusedID() != 110001)
        {
            return;
        }
        // Opens the help edit box. Its command id is the window id plus 2, which is how the
        // confirm comes back to the owning window.
        CtrlManager.EditBox(Const.other_str[400], "", ctrlWND.id+2, -1, false, ctrlWND, null );
    }

    /**
     *  邮件
     */
    public void mailSendLeftCtrl( CustomScreen custScreen )
    {
        // Dispatches on the focused control. The sub-index 1000 lookup guards every branch: if
        // that entry is null, nothing happens for any control.
        int idCtrl = custScreen.getfocusedID();
        ScreenBase baseScren=(ScreenBase)CustomScreen.getScreenBase(custScreen,idCtrl,1000);
        if (baseScren==null)return;
        // Recipient field: offers two choices, other_str 120 and 121, which mailSendCommand
        // resolves by comparing labels.
        if ( idCtrl==104007 ){
            Engine.createMenu(new String[]{Const.other_str[120], Const.other_str[121]}, custScreen);
        }else if ( idCtrl==104009 ){
            String []menu={Const.button_str[121],Const.button_str[49],Const.button_str[134]};
            Engine.createMenu( menu, custScreen);
        }else if ( idCtrl==104010 )	{	//发送邮件
            ScreenBase screenRecer=(ScreenBase)CustomScreen.getScreenBase( custScreen, 104007, 1000 );
            if ( screenRecer.upID==0 ){
                custScreen.setFocusedId(104007);
                CtrlManager.MessageBox( screenRecer.getString() );
            }else{
                ScreenBase subScreenBagid=(ScreenBase)CustomScreen.getScreenBase( custScreen, 104009, 1000 );
                // Same check for the attachment slot: upID 0 sends the user back to control 104009
                // with that slot's text shown.
                if ( subScreenBagid.upID==0 ) {	
                    custScreen.setFocusedId(104009);
                    CtrlManager.MessageBox(((ScreenBase)CustomScreen.getScreenBase( custScreen, 104009, 1001 )).getString());
                }else{
                    // The connect-time flag is set just before the request, as other
                    // request-sending handlers here also do.
                    MyGameCanvas.setConnectNowTime( true , false);
                    // Cells 1 and 4 of grid 104012 are parsed with Integer.parseInt. Empty or
                    // non-numeric text throws NumberFormatException, and nothing in this method
                    // catches it.
                    Grid subScreenGrid=(Grid)custScreen.getCtrl( 104012);
                    ScreenBase subScreenCountry  	= (ScreenBase)CustomScreen.getScreenBase( custScreen, 104007, 1000 );
                    // Packet 1500, subcommand 14, carries the recipient id and the attachment's
                    // upID, leftID and rightID. rightID is cut to a short, and gridAddObj sets it
                    // to the stack count for mail. The packet ends with the focused map object and
                    // the two parsed numbers.
                    PacketProcess.getInstance().createPacket( 1500,
                            new MyShort( (short)14),
                            new MyInteger( subScreenCountry.upID ),
                            new MyInteger( subScreenBagid.upID ),
                            new MyInteger(subScreenBagid.leftID ),
                            new MyShort( (short)subScreenBagid.rightID ),
                            new MyInteger( GameScreen.focusedMapObjId ),
                            new MyInteger( Integer.parseInt(subScreenGrid.getGridObj(1).getString())),
                            new MyInteger( Integer.parseInt(subScreenGrid.getGridObj(4).getString())));
                }
            }
        }else if ( idCtrl==104012 )	{
            String str = Const.other_str[375];
            if (((Grid) custScreen.focusedCtrl).getGridCurLine() == 0) str += Const.button_str[134];
            else str += Const.other_str[613];
            CtrlManager.EditBox("", str, custScreen.id + 3, -1, true, custScreen, null);
        }
    }
    /**
     * Label matching only works if the strings here are the same Const entries that
     * mailSendLeftCtrl put in its menus. An unmatched label does nothing.
     */
    public void mailSendCommand(CustomScreen scrWND)
    {
        String strCurMenu=m_Engine.getMenuSelStr(10);
        if ( strCurMenu.equals(Const.button_str[121]) ){
            // The two bag choices open the same bag view and differ only in the first argument
            // passed to _createBag.
            m_BusinessOne._createBag( 11, scrWND, 0, new String[]{Const.text_str[9], Const.button_str[2]}, -1 );
        }else if (strCurMenu.equals(Const.button_str[49]))	{
            m_BusinessOne._createBag( 14336, scrWND, 0, new String[]{Const.text_str[9], Const.button_str[2]}, -1 );
        }else if (strCurMenu.equals(Const.button_str[134]))	{
            // Int param 15 must exceed 500 before the third option is allowed. At exactly 500 the
            // user gets message other_str[485]; at 501 the edit box opens.
            if (EntityManager.s_pUser.getIntParamAt(15)<=500){
                CtrlManager.MessageBox( Const.other_str[485]);
                return;
            }
            // The result returns through command id window id plus 1; the recipient-name box below
            // uses plus 2.
            CtrlManager.EditBox("", Const.other_str[122], scrWND.id+1, -1, true, scrWND, null );
        }else if ( strCurMenu.equals(Const.other_str[120]) ){
            m_Business.openFriendWnd( null , 1);
        }else if ( strCurMenu.equals(Const.other_str[121]) ){
            CtrlManager.EditBox("", Const.other_str[123], scrWND.id+2, -1, true, scrWND, null );
        }

    }

    /**
     * Writes an icon cell and a name cell into the row that holds the grid's selection. What goes
     * in depends on the runtime type of obj; an unmatched type leaves the row as it was.
     */
    public static void gridAddObj( Grid grid, Object obj, Object obj2 )
    {
        int nSelCol = grid.getSelMaxCol();
        int nSel = grid.getSel();
        // Rounds the selection down to the first column of its row. With 4 columns, selection 7
        // becomes 4. The column count must not be zero.
        nSel = nSel/nSelCol*nSelCol;	//定位为起始位置
        // Null obj clears the row to a placeholder image and the text "无".
        if ( obj==null ){
            Button btnName = new Button( "", 0, 0 );
            btnName.setImage( new ImagePointer(5610000) );
            grid.setGridObj( btnName, nSel );
            grid.setGridObj( new Button( "无", Const.colorValArray[0], 0), nSel+1  );
        }else if (obj instanceof ItemEx){
            // The existing stack count has to be read before the cell is replaced two lines later.
            // The code assumes the cell is already non-null.
            int nCurCount = grid.getGridObj(nSel).rightID;		//当前堆叠数量
            Button btn = new Button("",0,0);
            ItemEx pItem=(ItemEx)obj;
            btn.setItemQuality(pItem);
            // upID 32 tags an item. Pets use 2 and images use 128 below, and mailReceLeftCtrl and
            // the auction handlers branch on these same codes.
            btn.upID=32;
            btn.downID=pItem.itemTypeID;
            btn.leftID=pItem.ID;
            btn.rightID=1;
            grid.setGridObj(btn, nSel);
            // A count is shown only for stacks larger than 1 whose ucMonopoly has bit 0x80 set.
            // The mail attachment grid keeps the previously chosen count, and mirrors it into
            // rightID for packet 1500; other grids show the full stack.
            if (pItem.amount>1&&(pItem.ucMonopoly&0x80)!=0){
                if (grid.id==104009){	//邮件交易
                    grid.setAmount(nSel, nCurCount);
                    btn.rightID=nCurCount;
                }else grid.setAmount( nSel, pItem.amount );	//数量
            }
            // The name is coloured according to the item type id.
            Button btnName = new Button( pItem.name, Utils.color(ItemEx.convertInt(pItem.itemTypeID)), 0 );
            grid.setGridObj( btnName, nSel+1 );
        }else if ( obj instanceof Pet ){
            Button btn = new Button( "", 0, 0 );
            Pet eudemons          = (Pet)obj;
            btn.setImage(Pet.getEudPhotoImg(eudemons, 0));
            btn.upID				  = 2;
            btn.downID				  = eudemons.getIntParamAt( 1 );
            btn.leftID 				  = eudemons.getID();								//EUDEMON_ID
            grid.setGridObj( btn, nSel );

            Button btnName = new Button(eudemons.getName(), Const.colorValArray[0], 0);
            grid.setGridObj( btnName, nSel+1 );
        }else if ( obj instanceof ImagePointer ){
            Button btn = new Button( "", 0, 0 );
            btn.setImage((ImagePointer)obj);
            btn.upID=128;
            grid.setGridObj( btn, nSel );
            // obj2 must be a MyDataType; any other type throws ClassCastException here. Its
            // getData value becomes leftID, and its toString text becomes the name cell.
            btn.leftID = ((MyDataType)obj2).getData();

            Button btnName = new Button( obj2.toString() , Const.colorValArray[0], 0);
            grid.setGridObj(btnName, nSel+1);
        }
    }
    /**邮件接收公共窗口
     * @param cs
     * @param kind
     * @return
     */
    public CustomScreen openMailReceWnd(CustomScreen cs,int kind,int param){
        // Reuses the given window, or opens window 105 when none is passed.
        if (cs==null)cs=CtrlManager.openCtrl(105);
        // Var 0 stores the kind, and mailReceLeftCtrl later branches on it to decide what a click
        // does.
        cs.setVarAt(0, new MyInteger(kind));	//点击方式
        // Each kind binds the grid to its own packet and mode: 0 uses 1500/4; 1 uses 1403/20 plus
        // param; 2 uses 1177/1; 3 uses 1606/4; 4 uses 2402/5 plus param. The page size is the
        // grid's visible line count. Any other kind flushes with no new page data.
        if (kind==0)cs.initPageData(105006,1500, 4, ((Grid)cs.getCtrl(105006)).getSelMaxLine(), null);
        else if (kind==1)cs.initPageData(105006, 1403, 20,((Grid)cs.getCtrl(105006)).getSelMaxLine(), new MyDataType[]{new MyInteger(param)});
        else if (kind==2)cs.initPageData(105006, 1177, 1, ((Grid)cs.getCtrl(105006)).getSelMaxLine(), null);
        else if (kind==3){
            // Kind 3 also keeps param in var 1, which is echoed back in packet 1606 when a row is
            // chosen.
            cs.setVarAt(1, new MyInteger(param));
            cs.initPageData(105006, 1606, 4, ((Grid)cs.getCtrl(105006)).getSelMaxLine(), null);
        }else if (kind==4){
            cs.initPageData(105006, 2402, 5, ((Grid)cs.getCtrl(105006)).getSelMaxLine(), new MyDataType[]{new MyInteger(param)});
        }
        cs.notifyFlushPage(0);
        return cs;
    }
    public void mailReceLeftCtrl(CustomScreen cs){
        // Kind is read before the focus check. Every path assumes var 0 was set by
        // openMailReceWnd.
        int idKind=cs.getVarAt(0).getData();
        if ((cs.getfocusedID())!=105006)return;
        ScreenBase objGrid=null;
        // Kind 1 reads its target from sub-index 1 instead, so the sub-index 1000 lookup is
        // skipped for it.
        if (idKind!=1){
            objGrid=(ScreenBase)CustomScreen.getScreenBase( cs, 105006, 1000 );
            if (objGrid==null)return;
        }
        if (idKind==0){
            ScreenBase objText=(ScreenBase)CustomScreen.getScreenBase( cs, 105006, 1001 );
            // If sub-index 1001 has upID 1, the gold option uses label button_str[55], which sends
            // 1500/2 straight away. Otherwise it uses button_str[5], which first asks for
            // confirmation.
            boolean flag=objText.upID==1?true:false;
            String strGold=Const.button_str[5];
            if (flag)strGold=Const.button_str[55];//领取
            // A downID of 0 removes the button_str[57] option. In the three-slot arrays that slot
            // is left as an empty string rather than dropped.
            boolean flagDown=objGrid.downID==0?true:false;
            String []s;
            // Image rows (128 or 256) get no button_str[2] option. Pets and items (2 or 32) get it
            // as their second entry.
            if (objGrid.upID==128||objGrid.upID==256){
                if (flag)s=new String[]{Const.button_str[8],flagDown?"":Const.button_str[57],strGold};
                else if (flagDown)s=new String[]{Const.button_str[8]};
                else s=new String[]{Const.button_str[8],Const.button_str[57]};
            }else if (objGrid.upID==2||objGrid.upID==32){//宠物和物品
                if (flagDown)s=new String[]{Const.button_str[8],Const.button_str[2],strGold};
                else s=new String[]{Const.button_str[8],Const.button_str[2],strGold,Const.button_str[57]};
            }else{
                s=new String[]{Const.button_str[8],flagDown?"":Const.button_str[57],strGold};
            }
            Engine.createMenu( s, cs );
        }else if (idKind==1){
            objGrid=(ScreenBase)CustomScreen.getScreenBase( cs, 105006, 1 );
            if (objGrid==null)return;
            // The map group is the map id divided by 100. For example, 1203 and 1250 are both
            // group 12, so the route is found locally, and all screens close only when a path was
            // found.
            if (objGrid.upID/100==MapEx.getInstance().m_ID/100){
                m_Business.findRoad( objGrid.upID,objGrid.downID, objGrid.leftID);
                if (Business.m_findPathVec!=null){
                    CtrlManager.closeAllScreen(0);
                }
            }else	{
                // For a different map group, travel is requested with packet 1145. The two
                // coordinates are cut to bytes.
                MyGameCanvas.setConnectNowTime( true , false);
                PacketProcess.getInstance().createPacket( (short)1145, new MyByte((byte)0),new MyInteger( objGrid.upID ),
                        new MyByte( (byte)objGrid.downID),new MyByte( (byte)objGrid.leftID));
            }
        }else if (idKind==2){
            // Kind 2 opens the guild tech window in mode 43 for the chosen guild id.
            openSynTechWnd( null, 43, objGrid.upID);
        }else if (idKind==3){
            // Reads the NPC id and map id from window 43's page data 1002 and 1001. Both default
            // to 0 if that window is closed, and both are truncated to short.
            CustomScreen screen=CtrlManager.QueryCustomScreen( 43);
            int mapNpc=0,npcID=0;
            if (screen!=null){
                npcID=(short)screen.getPageData( 1002).getData();
                mapNpc=(short)screen.getPageData( 1001).getData();
            }
            // Echoes var 1 (the param saved for kind 3) with the chosen row, then closes the mail
            // window.
            PacketProcess.getInstance().createPacket( (short)1606, new MyShort((short)2),cs.getVarAt(1),new MyInteger( objGrid.upID ),
                    new MyShort ((short)npcID),new MyShort ((short)mapNpc));
            MyGameCanvas.setConnectNowTime( true , false);
            CtrlManager.closeCtrl(105);
        }else if (idKind==4){
            // Kind 4 sends 2402/1 with the row id and waits for no flag.
            PacketProcess.getInstance().createPacket(2402, new MyShort((short)1),new MyInteger( objGrid.upID ));
        }
    }
    public void mailReceiveMenuCommand( CustomScreen custScreen ){
        String strCurMenu = m_Engine.getMenuSelStr( 10 );
        // Every branch reads the focused row's sub-index 1000 entry.
        ScreenBase objGrid = (ScreenBase)CustomScreen.getScreenBase( custScreen, custScreen.getfocusedID(), 1000 );
        if ( strCurMenu.equals(Const.button_str[8]) )	{
            MyGameCanvas.setConnectNowTime( true , false);
            // Deletes or opens the mail by its index id, leftID, through 1500/3.
            PacketProcess.getInstance().createPacket((short)1500, new MyShort((short)3),new MyInteger(objGrid.leftID));//索引id
        }else if ( strCurMenu.equals(Const.button_str[2]) ) {
            // Queries the attachment's details using its type code (upID) and rightID.
            m_Business._business_info_query( objGrid.upID, objGrid.rightID );
        }else if ( strCurMenu.equals(Const.button_str[5]) ) {
            // Builds a confirmation sentence around the amount text at sub-index 1001. The answer
            // returns through command id window id plus 2.
            StringBuffer strbuf = Utils.AppendStr(null, "你");
            strbuf = Utils.AppendStr(strbuf, Const.button_str[6]);
            strbuf = Utils.AppendStr(strbuf, Const.button_str[5]);
            ScreenBase subScreenCountry = (ScreenBase)CustomScreen.getScreenBase( custScreen, custScreen.getfocusedID(), 1001 );
            strbuf = Utils.AppendStr(strbuf,subScreenCountry.getString());
            strbuf = Utils.AppendStr(strbuf, Const.other_str[216]);
            CtrlManager.EditBox( strbuf.toString(), "", custScreen.id+2, -1, false, custScreen, null );
        }else if ( strCurMenu.equals(Const.button_str[55]) ){
            MyGameCanvas.setConnectNowTime( true , false);
            // Claims directly with 1500/2, with no confirmation step.
            PacketProcess.getInstance().createPacket((short)1500, new MyShort((short)2),new MyInteger(objGrid.leftID));
        }else if ( strCurMenu.equals(Const.button_str[57]) ) {
            ScreenBase subScreenCountry = (ScreenBase)CustomScreen.getScreenBase( custScreen, custScreen.getfocusedID(), 1003 );
            String name = subScreenCountry.getString();
            // Opens a private chat with the sender name held at sub-index 1003.
            m_BusinessOne.chatPrivate(name, "");
        }
    }

    /**
     * 帮会系统
     */
    public CustomScreen synSystemInit(CustomScreen c,int moder,int synid){
        // Opens guild window 33 when none is passed, otherwise reuses the given one.
        if (c==null){
            c=CtrlManager.openCtrl(33);
        }
        // Stores the mode, the member grid's visible line count and the guild id. synRowW later
        // uses the line count as its page size, so this must run before any tab is loaded.
        c.setVarAt( Const.SYNSYSTEM_STATUS_CURWND, new MyInteger(moder) );
        c.setVarAt( Const.SYNSYSTEM_INT_MAXLINE, new MyInteger(((Grid)c.getCtrl( 33004 )).getSelMaxLine()) );
        c.setVarAt( Const.SYNSTEM_INT_SYNID,new MyInteger(synid) );
        BusinessOne.itctrl_add_title( c, moder, 0, 0, 33002 );
        // The tens digit of moder is a rank; rank 1 links down-navigation from the tab bar to
        // editor 33005. A ones digit of 1 hides the tab bar and header and moves the text to y 30.
        // Mode 1, used when viewing another guild, takes this path.
        int rank=moder/10;
        if (rank==1)c.getCtrl( 33002 ).downID = 33005;
        if (moder%10==1){
            c.disactiveCtrl( 33001);
            c.disactiveCtrl( 33002);
            c.getCtrl( 33006 ).setPospx( 0, 30 );
        }
        synWndInit(c);
        return c;
    }
    public void synWndInit(CustomScreen c){
        // Clears the text box and current page before dispatching on the selected tab label. A tab
        // not listed here ends up with an empty page and no request sent.
        String strCurTitle = CustomScreen.getListCurStr( c, 33002 );
        ((TextEx)c.getCtrl( 33006 )).clean();
        c.delCurPage();
        if ( strCurTitle.equals(Const.button_str[103]) ){
            synWndActiveCtrl(c);
            // The info tab shows the text box, hides the grid and requests 1107/11 for the stored
            // guild id.
            PacketProcess.getInstance().createPacket( 1107, new MyShort((short)11) , c.getVarAt(Const.SYNSTEM_INT_SYNID) );
        }else if ( strCurTitle.equals(Const.button_str[122]) )	{
            synRowW(c,33004,1137,1);
        }else if ( strCurTitle.equals(Const.text_str[75]) )	{
            c.titleCtrl(Const.text_str[75]);
            synRowW(c,33004,1136,6);
        }else if ( strCurTitle.equals(Const.text_str[76]) )	{
            // This tab hides both the text and the grid and asks 1604/29. synSystemLeftCtrl
            // ignores grid clicks on this tab.
            c.disactiveCtrl( 33006 );
            c.disactiveCtrl(33004);
            PacketProcess.getInstance().createPacket(1604, new MyShort((short)29) , c.getVarAt(Const.SYNSTEM_INT_SYNID));
        }else if ( strCurTitle.equals(Const.text_str[77]) )	{
            synRowW( c,33004,1140,0);
        }else if ( strCurTitle.equals(Const.text_str[198]) )	{
            // Announcement tabs query with 19 or 35. The 33003 button later edits with 20 or 36,
            // using the matching pairs.
            synDicate_packet_announce(c,(short)19);
        }else if ( strCurTitle.equals(Const.button_str[15]) )	{
            synDicate_packet_announce(c,(short)35);
        }else if ( strCurTitle.equals(Const.button_str[16]) )	{
            synRowW( c,33004,1137,3);
        }else if ( strCurTitle.equals(Const.text_str[78]) )	{
            // Hides the editor and its button, then requests 1107/37.
            c.disactiveCtrl( 33005 );
            c.disactiveCtrl(33003);
            PacketProcess.getInstance().createPacket((short)1107, new MyShort((short)37) , c.getVarAt(Const.SYNSTEM_INT_SYNID));
        }
    }
    /**
     * Shows text control 33006 and hides grid 33004.
     */
    private void synWndActiveCtrl(CustomScreen c){
        c.activeCtrl(33006, false);
        c.disactiveCtrl(33004);
    }
    private void synDicate_packet_announce(CustomScreen c,short packet){
        // Ranks 4 and below get the announcement editor and its button. Higher ranks see the text
        // only.
        if ( EntityManager.s_pUser.get_SYN_rank()<=4 ) {
            c.activeCtrl(33005, false);
            c.activeCtrl(33003, false);
            c.setWndCtrlPos(33006);
        }
        PacketProcess.getInstance().createPacket( (short)1107, new MyShort(packet) , c.getVarAt(Const.SYNSTEM_INT_SYNID));
    }
    /**
     * 帮派列表
     * @param c
     */
    public CustomScreen openSynListWnd(CustomScreen c,int moder){
        // Opens guild list window 34 if none is given, pages it with 1136 mode 1 and stores the
        // mode.
        if (c==null){
            c=CtrlManager.openCtrl( 34);
        }
        c.initPageData(0, 1136, 1, ((Grid)c.getCtrl(34005)).getSelMaxLine(), null);
        c.notifyFlushPage(0);
        // Mode 13 turns a click in the list into a choice sent back to window 33; see the 34005
        // branch of synSystemLeftCtrlList.
        c.setVarAt( Const.SYNSYSTEM_STATUS_CURWND, new MyInteger(moder) );
        return c;
    }
    /**
     * 打开行
     * @param c
     * @param id
     * @param packet
     * @param mod
     */
    private void synRowW( CustomScreen c,int	id,int packet ,int mod){
        Grid gridItem = (Grid)c.getCtrl( id);
        // The page size comes from SYNSYSTEM_INT_MAXLINE, which synSystemInit stores.
        c.initPageData( 0, packet, mod,
                c.getVarAt(Const.SYNSYSTEM_INT_MAXLINE).getData(), null);
        c.notifyFlushPage(0);
        // Clears the grid and hides both grid and text. Nothing in this method shows them again.
        gridItem.clear();
        c.disactiveCtrl( 33006 );
        c.disactiveCtrl(33004);
    }
    /**
     * 帮派列表左键事件
     * @param custScreen
     * @param command
     */
    public void synSystemLeftCtrlList(CustomScreen custScreen,int command){
        if (custScreen.focusedCtrl==null)return;
        int id=custScreen.getfocusedID();
        // Command 1789450000 is the menu-confirm event, also used in synSystemLeftCtrl. The row
        // data is taken from sub-index 1001, but only when the focused control has nameflag 12.
        if ( command==1789450000 )	{		//弹出菜单	
            String strCurMenu=m_Engine.getMenuSelStr(10);	
            Button scrScreen=null;
            if (custScreen.focusedCtrl.getNameflag()==12){
                scrScreen=(Button)	CustomScreen.getScreenBase( custScreen, custScreen.focusedCtrl.getID(), 1001 );
            }
            if (scrScreen==null)return;
            if ( Const.text_str[129].equals(strCurMenu) ){
                // text_str[129] is offered only at rank 0 (see below) and sends 1107/27 with the
                // chosen guild id.
                PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)27) , new MyInteger( scrScreen.upID ) );	
            }else if ( Const.button_str[2].equals(strCurMenu) ){
                // Opens the chosen guild's window in mode 1, which hides the tab bar.
                synSystemInit(null,1,scrScreen.upID);
            }else if ( Const.button_str[12].equals(strCurMenu) ){
                m_BusinessOne.chatPrivate(scrScreen.m_SaveStr,"");
            }else if ( Const.button_str[23].equals(strCurMenu) ){
                // The friend request uses downID as the player id and m_SaveStr as the name.
                m_Engine.applyFriend(scrScreen.downID, scrScreen.m_SaveStr);
            }
        }else if (id==34005)	{		//帮派列表
            if(custScreen.getVarAt(Const.SYNSYSTEM_STATUS_CURWND).getData()==13){
                Button screenBase=(Button)CustomScreen.getScreenBase( custScreen, custScreen.focusedCtrl.getID(), 1001 );
                CustomScreen custListBor=CtrlManager.QueryCustomScreen( 33 );
                int gridLine=0;
                gridLine=(short)((Grid)custListBor.focusedCtrl).getGridCurLine()>5?8:39;
                PacketProcess.getInstance().createPacket(1107, new MyShort((short)(gridLine)), new MyString(screenBase.getString()));
                CtrlManager.closeCtrl( 34);
                custListBor.notifyFlushPage( 0 );
                return;
            }
            String strMenu[]=null;
            // Rank 0 gets the extra text_str[129] option ahead of the three common ones.
            if (EntityManager.s_pUser.get_SYN_rank() == 0)
                strMenu=new String[]{Const.text_str[129],Const.button_str[2],Const.button_str[12],Const.button_str[23]};
            else strMenu=new String[]{Const.button_str[2],Const.button_str[12],Const.button_str[23]};
            Engine.createMenu( strMenu, custScreen);
        }else if (id==34002)	{
            InputForm.displayable( Const.other_str[375],10, 32, 34002, custScreen );
        }else if (id==34003)	{
            // An empty id is ignored. Otherwise the text is parsed as an int, which throws on
            // non-digits, and searched with 1107/5.
            String synID=custScreen.getCtrl( 34002).getString();
            if (synID.equals(""))return;
            PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)5) , new MyInteger(Integer.parseInt(synID)) );
        }
    }
    /**
     * 帮派系统左键事件
     * @param custScreen
     * @param command
     */
    public void synSystemLeftCtrl(CustomScreen custScreen,int command)	{
        int id = custScreen.getfocusedID();	
        if ( id==-1 ) return;
        String strCurTitle = CustomScreen.getListCurStr( custScreen, 33002);
        // Row data is loaded only for nameflag 12 controls, and on the text_str[76] tab those
        // clicks return at once. The command branches below rely on subScreenGrid having been set
        // here.
        byte ctrlID=custScreen.focusedCtrl.getNameflag();
        String []strMenu=null;
        Button subScreenGrid=null;
        if (ctrlID==12){
            if (strCurTitle.equals(Const.text_str[76]))	return;
            subScreenGrid=(Button)CustomScreen.getScreenBase( custScreen, id, 1001 );
        }
        // Salary confirmation: the value from edit box window 1 must pass Utils.unmeralString, or
        // other_str[200] is shown. If it passes, 1107/52 sends the row's downID and the parsed
        // amount.
        if ( command == custScreen.id + 1 )	{
            CustomScreen editBox = CtrlManager.QueryCustomScreen(1);
            String strMsg = editBox.getCtrl(1003).getString();
            if( !Utils.unmeralString(strMsg) ){
                CtrlManager.MessageBox( Const.other_str[200] );
                return;
            }
            PacketProcess.getInstance().createPacket(1107, new MyShort((short)52), new MyInteger(subScreenGrid.downID),new MyInteger(Integer.parseInt(strMsg)));
            custScreen.notifyFlushPage(0);
        }else if(command==custScreen.id+3){
            PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)16) , new MyString(subScreenGrid.m_SaveStr) );
            CtrlManager.closeCtrl(33);
        }else if ( command == custScreen.id+4 )	{
            Button subScreenCountry=(Button)CustomScreen.getScreenBase( custScreen, id, 1000 );
            PacketProcess.getInstance().createPacket( (short)1107, new MyShort( (short)(((Grid)custScreen.focusedCtrl).getGridCurLine()>5?9:7) ) , new MyString(subScreenCountry.getString()) );	
            custScreen.notifyFlushPage(0);	
        }else if (command==1789450000)	{		//菜单操作事件
            String strCurMenu = m_Engine.getMenuSelStr(10);	
            if (subScreenGrid==null)return;
            // On the member tab, menu actions on the user's own row are ignored.
            if (strCurTitle.equals(Const.button_str[122]) && subScreenGrid.upID==EntityManager.s_pUser.getID())return;
            if ( strCurMenu.equals(Const.button_str[64]) )	{
                StringBuffer strbuf = Utils.AppendStr(null, Const.other_str[282]);
                strbuf = Utils.AppendStr(strbuf, subScreenGrid.m_SaveStr);
                strbuf = Utils.AppendStr(strbuf, Const.other_str[216]);
                CtrlManager.EditBox( strbuf.toString(), "", custScreen.id+3, 0, false, custScreen, null );
            }else if ( strCurMenu.equals(Const.button_str[2]) )		{		//查看
                int mapSyn=subScreenGrid.upID;
                // View uses 1107/55 on the text_str[75] tab and a player query, 1303/1, on the
                // others.
                if (strCurTitle.equals(Const.text_str[75])){
                    PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)55) , new MyInteger( subScreenGrid.upID ) );
                }else{
                    PacketProcess.getInstance().createPacket( (short)1303, new MyByte((byte)1),new MyInteger( mapSyn ) );
                }

            }else if (strCurMenu.equals("升职")){
                PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)50) , new MyInteger( subScreenGrid.upID),new MyString(subScreenGrid.m_SaveStr ) );
                custScreen.notifyFlushPage(0);
            }else if (strCurMenu.equals("降职")){
                PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)51) , new MyInteger( subScreenGrid.upID),new MyString(subScreenGrid.m_SaveStr) );
                custScreen.notifyFlushPage( 0 );
            }else if ( strCurMenu.equals(Const.button_str[53]) )	{
                PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)4) , new MyString(subScreenGrid.m_SaveStr) );
                custScreen.notifyFlushPage(0);
            }else if ( strCurMenu.equals(Const.button_str[23]) ) {
                m_Engine.applyFriend(subScreenGrid.upID, subScreenGrid.m_SaveStr);
            }else if ( strCurMenu.equals(Const.button_str[12]) )	{
                // On the text_str[75] tab the chat target is the cell text. Elsewhere it is
                // m_SaveStr.
                String str = (strCurTitle.equals(Const.text_str[75]))?subScreenGrid.getString():subScreenGrid.m_SaveStr;
                m_BusinessOne.chatPrivate(str,"");
            }else if (strCurMenu.equals("通过")){
                PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)28) , new MyInteger( subScreenGrid.upID) );
                custScreen.notifyFlushPage(0);
            }else if (strCurMenu.equals("拒绝")){
                PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)26) , new MyInteger( subScreenGrid.upID) );
                custScreen.notifyFlushPage(0);
            }else if ( strCurMenu.equals("清空") )	{
                // The clear option sends 0 rather than a row id.
                PacketProcess.getInstance().createPacket( (short)1107, new MyShort((short)49) , new MyInteger( 0 ) );
                custScreen.notifyFlushPage(0);
            }else if (strCurMenu.equals("调薪")){
                // A downID of 9 blocks salary changes with a message. Any other rank opens the
                // amount box, whose command comes back as window id plus 1.
                if (subScreenGrid.downID==9){
                    CtrlManager.MessageBox("见习小喽喽不能拿工资");
                }else{
                    int nID = CtrlManager.idWndtoidCtrl( 33 )+1;
                    CtrlManager.EditBox( "调整职位薪资：*2"+subScreenGrid.getString(), "", nID, 0, true, custScreen, null );
                }
            }else if (strCurMenu.equals(Const.button_str[25])){
                Button subScreenName=(Button)CustomScreen.getScreenBase( custScreen, id, 1000 );
                // The prompt is control 33020's text with "%" replaced by the name at sub-index
                // 1000. The answer returns as window id plus 4.
                CtrlManager.EditBox( Utils.substituteString(custScreen.getCtrl(33020).getString(), "%", subScreenName.getString()), "", 4+custScreen.id, 0, false, custScreen, null );
            }else if (strCurMenu.equals(Const.button_str[45]))	{
                // Opens the guild list in mode 13 so a selection there is sent back here.
                openSynListWnd( null , 13);
            }
        }else if (id==33004)	{						//帮会信息
            if (subScreenGrid==null)return;
            if ( strCurTitle.equals(Const.button_str[122]) ){
                // Menus depend on rank. Rank 1 gets seven options, including button_str[64]. Any
                // other rank below 4 gets six, and rank 4 or above gets three. The user's own row
                // gets none.
                byte myRank=EntityManager.s_pUser.get_SYN_rank();
                if (subScreenGrid.upID==EntityManager.s_pUser.getID()){//自己不给操作
                    return;
                }else if ( myRank==1)	{
                    strMenu=new String[]{Const.button_str[2],"升职","降职",Const.button_str[53],Const.button_str[23],Const.button_str[12],Const.button_str[64]};
                }else if(myRank<4){
                    strMenu=new String[]{Const.button_str[2],"升职","降职",Const.button_str[53],Const.button_str[23],Const.button_str[12]};
                }else{
                    strMenu=new String[]{Const.button_str[2],Const.button_str[23],Const.button_str[12]};
                }
            }else if ( strCurTitle.equals(Const.text_str[75]) ){
                // A filled row (upID non-zero) offers view, button_str[25] and chat. An empty row
                // offers only button_str[45], and only to rank 1; other ranks get nothing.
                if (subScreenGrid.upID!=0){
                    strMenu=new String[]{Const.button_str[2],Const.button_str[25],Const.button_str[12]};
                }else if (EntityManager.s_pUser.get_SYN_rank()==1){
                    strMenu=new String[]{Const.button_str[45]};
                }else return;
            }else if ( strCurTitle.equals(Const.text_str[77]) ){
                // Ranks below 7 can approve, reject and clear. Higher ranks can only view.
                if ( EntityManager.s_pUser.get_SYN_rank()<7 )	
                    strMenu=new String[]{ Const.button_str[2],"通过","拒绝","清空"};
                else strMenu=new String[]{Const.button_str[2]};		
            }else if ( strCurTitle.equals(Const.button_str[16]) )	{
                if ( EntityManager.s_pUser.get_SYN_rank()==1 )
                    strMenu=new String[]{Const.button_str[2],"调薪"};
                else strMenu=new String[]{Const.button_str[2]};
            }
            // A tab with no matching rule leaves strMenu null, so no menu opens.
            if (strMenu!=null)	{
                Engine.createMenu( strMenu, custScreen );
            }
        }else if ( id==33005 )	{
            InputForm.displayable( Const.other_str[375], 150, 0, 33005, custScreen );
        }else if ( id==33003 )	{
            // Defaults 20 (edit) and 19 (query) serve the text_str[198] tab. button_str[15]
            // switches to 36 and 35, the same pairs synWndInit uses. The edit goes out before the
            // re-query.
            int editCmd=20,queryCmd=19;
            if (strCurTitle.equals(Const.button_str[15])){
                editCmd=36;
                queryCmd=35;
            }
            PacketProcess.getInstance().createPacket( (short)1107, new MyShort( (short)editCmd ) , new MyString( custScreen.getCtrl( 33005).getString() ));		
            PacketProcess.getInstance().createPacket( (short)1107, new MyShort( (short)queryCmd ) , new MyInteger( 0) );
        }
    }


    public void LotteryOK(CustomScreen c){
        int id=c.getfocusedID();
        // Only the grid row 5005 opens the two-option menu.
        if (id!=5005)return;
        String []menu=new String[]{Const.button_str[2],Const.button_str[0]};
        Engine.createMenu(menu, c);
    }
    public void LotteryMenu(CustomScreen c){
        String menuStr=m_Engine.getMenuSelStr( 10 );
        ScreenBase b=(ScreenBase)CustomScreen.getScreenBase( c, 5005, 1000 );
        // View sends 1537/3 with the row id. The other option opens an input box, whose command is
        // window id plus 14.
        if (menuStr.equals(Const.button_str[2]))
            PacketProcess.getInstance().createPacket( 1537, new MyShort( (short)3 ),new MyInteger(b.upID));
        else if (menuStr.equals(Const.button_str[0]))	 CtrlManager.EditBox("", Const.other_str[17], c.id+14, -1, true, c, null );
    }
    /**
     * 跨服PK赛
     */
    public void SpanPk_Ok(CustomScreen c){
        int id=c.getfocusedID();
        if (id!=52002)return;
        ScreenBase b=(ScreenBase)CustomScreen.getScreenBase( c, 52002, 1000 );
        // A missing entry, or one with upID -1, sends nothing. Otherwise 1518/11 goes out with a
        // trailing byte of -1.
        if (b!=null&&b.upID!=-1){
            PacketProcess.getInstance().createPacket(1518, new MyShort((short)11),new MyInteger(b.upID),new MyByte((byte)-1));
        }
    }
    public void TalendOK(CustomScreen c){
        int id=c.getfocusedID();
        if (id!=26002)return;
        ScreenBase b=(ScreenBase)CustomScreen.getScreenBase( c, 26002, 1000 );
        // Rows whose downID is 0 or less get no menu.
        if (b.downID<=0)return;
        String []menu=new String[]{Const.button_str[2],Const.button_str[146]};
        Engine.createMenu(menu, c);
    }
    public void TalendMenu(CustomScreen c){
        String menuStr=m_Engine.getMenuSelStr( 10 );
        ScreenBase b=(ScreenBase)CustomScreen.getScreenBase( c, 26002, 1000 );
        // View sends downID with 1032/8. button_str[146] sends both ids with 1130/65.
        if (menuStr.equals(Const.button_str[2]))
            PacketProcess.getInstance().createPacket(1032, new MyByte( (byte)8 ),new MyInteger(b.downID));
        else if (menuStr.equals(Const.button_str[146]))
            PacketProcess.getInstance().createPacket(1130, new MyByte((byte) 65),new MyInteger(b.upID), new MyInteger(b.downID));
    }

    /**
     * 特殊商人
     * @param c
     * @param type
     * @return
     */
    public CustomScreen openSpeicalShopWnd(CustomScreen c,int type){
        // Var 0 holds the shop type. specialShopFlushMoney does nothing while it is 0.
        if (c==null)c=CtrlManager.openCtrl( 40);
        c.setVarAt(0, new MyInteger(type));
        // Types 2884 and 2885 lock the tab list to a single label, button_str[9] or [10]. They
        // show money and page 1033 with mode 12 or 15 for the focused NPC. Any other type pages
        // mode 8, keyed by the tab index sent as a byte.
        if (type==2884||type==2885){
            StringList stringList = (StringList)c.getCtrl( 40011 );
            stringList.addStringArray(new String[]{type==2884?Const.button_str[9]:Const.button_str[10]});
            stringList.setSel(0);
            specialShopFlushMoney(c,0);
            c.initPageData(40014,1033,type==2884?12:15,((Grid)c.getCtrl(40014)).getSelMaxLine(),new MyDataType[]{new MyInteger( GameScreen.focusedMapObjId )});
        }else{
            c.initPageData( 40014, 1033, 8, ((Grid)c.getCtrl( 40014)).getSelMaxLine(), new MyDataType[]{ new MyByte( (byte)(((StringList)c.getCtrl( 40011)).getSel() )) });
        }
        c.notifyFlushPage( 0);
        return c;
    }
    public void specialShopLeftCtrl(CustomScreen c)	{	
        int id = c.getfocusedID();
        if ( id==40014 )	{	//商品列表
            String strCurTitle = CustomScreen.getListCurStr( c, 40011 );
            String strMenu[]=null;
            // The button_str[10] tab offers three options and any other tab two; each label is
            // matched in specialShopMenuCommand.
            if (strCurTitle.equals(Const.button_str[10])){
                strMenu=new String[]{Const.button_str[10],Const.button_str[2],Const.button_str[5]};
            }else strMenu=new String[]{Const.button_str[9],Const.button_str[2]};
            Engine.createMenu(strMenu, c);
        }
    }
    public void specialShopMenuCommand(CustomScreen c){
        String menuCmd=m_Engine.getMenuSelStr(10);
        if (menuCmd.equals(Const.button_str[2])){
            String strCurTitle = CustomScreen.getListCurStr( c, 40011 );
            int mod=1;
            // View uses mode 1 on the button_str[10] tab and 16 elsewhere.
            if (!strCurTitle.equals(Const.button_str[10]))mod=16;
            PacketProcess.getInstance().createPacket(1032, new MyByte( (byte)mod ),new MyInteger( CustomScreen.getScreenBase( c, 40014, 1000).upID));
        }else if (menuCmd.equals(Const.button_str[9])){
            ScreenBase sc=(ScreenBase)CustomScreen.getScreenBase( c, 40014, 1003);
            // A stock cell reading exactly "0" shows control 40020's text instead of opening the
            // buy box.
            if (sc.getString().equals("0")){
                CtrlManager.MessageBox(c.getCtrl( 40020).getString());
            }else{
                openEditBox_buyItem(c,((ScreenBase)CustomScreen.getScreenBase( c, 40014, 1001)).getString(),c.id+1);
            }
        }else if (menuCmd.equals( Const.button_str[10])){
            // Shop command 14 sends the row id with quantity 1, then reloads the page that was
            // last shown.
            CmdProcessor.sendShopCmdPacket((byte)14,GameScreen.focusedMapObjId,((ScreenBase)CustomScreen.getScreenBase( c, 40014, 1000)).upID,(short)1,(byte)0);
            CustomScreen.wndReflushLastPage( 40,40014 );
        }
    }
    public void openEditBox_buyItem(CustomScreen c,String s,int id)
    {
        // The box is limited to two characters and starts at "1", so the quantity typed has at
        // most two digits.
        CustomScreen	custScreen = CtrlManager.EditBox( "购买*2"+s, Const.other_str[368], id, -1, true, c, null);
        ((Edit)custScreen.getCtrl(1003)).setCharLimit(2);
        custScreen.setEditString(1003, "1");
    }
    /**
     * 银两、背包格子更新
     * @param c
     * @param type
     */
    public void specialShopFlushMoney(CustomScreen c,int type){
        // Returns when no window is given or when var 0 is 0.
        if (c==null||c.getVarAt( 0).getData()==0)return;
        Grid moneyGrid=(Grid)c.getCtrl( 40013 );
        // Screens narrower than 240 use digit image set 2.
        int nImage	   = 1;
        if( MyGameCanvas.cw<240 )
            nImage = 2;		
        // The money icon is created only the first time; later calls leave it in place.
        if ((Button)moneyGrid.getGridObj(0)==null){
            Button btn = new Button("",0,0);
            btn.setImage( ItemEx.getImage( 3200));
            moneyGrid.setGridObj(btn, 0);
        }
        // A negative value leaves the money digits as they were, so a caller can refresh only the
        // bag or header cells.
        if (type>=0){
            Digit digit=new Digit(30,8,nImage,0);
            digit.setDigitVal( type );
            moneyGrid.setGridObj( digit,1);
        }
        // On the button_str[10] tab, cell 3 shows used over total bag slots, for example "23/40",
        // from itemDB size and short param 9. Other tabs put the fixed headers "库存" and "价格" there
        // instead.
        if (CustomScreen.getListCurStr( c, 40011).equals(Const.button_str[10])){
            Button btn = new Button("",0,0);
            btn.setImage( ItemEx.getImage(3100));//格子
            moneyGrid.setGridObj(btn, 2);
            Digit digit=new Digit(30,8,nImage,0);
            digit.setDigitVal(EntityManager.itemDB.size()+"/"+EntityManager.s_pUser.getShortParamAt( 9 ) );
            moneyGrid.setGridObj(digit, 3);
        }else{
            moneyGrid.setGridObj(new Button("库存",Const.colorValArray[9],0), 2);
            moneyGrid.setGridObj(new Button("价格",Const.colorValArray[9],0), 3);
        }
    }
    /**
     * 帮会邀请
     * @param pkt
     */
    public void set_SYN_invite_dlg( PacketProcess pkt ){		
        // Element 1 of the packet is kept in EntityManager.m_invite_data. The text is
        // other_str[302], then param 3, a fixed fragment and other_str[303], and param 2 becomes
        // the dialog title. Bytes 25 and 26 are handed to showApplyDlg.
        EntityManager.m_invite_data = (MyInteger)pkt.m_vecPacket.elementAt( 1 );
        StringBuffer strbuf=Utils.AppendStr( null, Const.other_str[302]);
        strbuf=Utils.AppendStr( strbuf, pkt.getStringParamAt( 3 ));
        strbuf=Utils.AppendStr( strbuf, "  *0山寨，");
        strbuf=Utils.AppendStr( strbuf, Const.other_str[303]);
        GameScreen.getInstance().showApplyDlg( pkt.getStringParamAt( 2 ), strbuf.toString(), (byte)25, (byte)26 );		
    }

    /**
     * 师徒
     */
    public CustomScreen openMasterWnd(CustomScreen c,int sel){
        // Opens window 41 if needed, selects tab sel and pages 1132 mode 9. The tab number is sent
        // as sel+1, so tab 0 goes out as 1.
        if (c==null)c=CtrlManager.openCtrl(41);
        ((StringList)c.getCtrl(41011)).setSel(sel);
        c.initPageData(41017,1132,9,((Grid)c.getCtrl(41017)).getSelMaxLine(),new MyDataType[]{new MyInteger(sel+1)});
        c.notifyFlushPage(0);
        return c;
    }
    public void masterWndLeftCtrl(CustomScreen c){
        int id=c.getfocusedID();
        // Control 41012 reads sub-index 1002 and every other control reads 1000.
        // masterWndMenuCommand uses the same rule, so both act on the same entry.
        ScreenBase b=CustomScreen.getScreenBase(c,id,id==41012?1002:1000);
        if (b==null)return;
        if (id==41012){
            // Rows with upID 0 get no menu.
            if (b.upID!=0)
                Engine.createMenu(new String[]{Const.button_str[12],Const.button_str[2],Const.text_str[50]}, c);
        }else if (id==41017){
            // Tab 0 rows get five options; other tabs get two.
            if (((StringList)c.getCtrl(41011)).getSel()==0)
                Engine.createMenu(new String[]{Const.button_str[12],Const.button_str[2],Const.text_str[64],Const.text_str[65],Const.button_str[53]}, c);
            else Engine.createMenu(new String[]{Const.button_str[12],Const.text_str[64]}, c);
        }
    }
    public void masterWndMenuCommand(CustomScreen c){
        String menuStr=m_Engine.getMenuSelStr(10);
        int id=c.getfocusedID();
        ScreenBase b=CustomScreen.getScreenBase(c,c.getfocusedID(),id==41012?1002:1000);
        if (b==null)return;
        // Shared player actions such as chat and view are tried first. A true return means they
        // were handled, and the remaining labels map to packets 1132 and 1032.
        if (m_BusinessOne.playerMenuCommand(c,b.upID,b.getString(),menuStr))return;
        if (menuStr.equals(Const.text_str[50]))
            PacketProcess.getInstance().createPacket(1132,new MyShort((short)7),new MyInteger(b.upID));
        else if (menuStr.equals(Const.text_str[64]))
            PacketProcess.getInstance().createPacket(1032,new MyByte((byte)17),new MyInteger(b.upID));
        else if (menuStr.equals(Const.text_str[65]))
            PacketProcess.getInstance().createPacket(1132,new MyShort((short)16),new MyInteger(b.upID));
        else if (menuStr.equals(Const.button_str[53]))
            PacketProcess.getInstance().createPacket(1132,new MyShort((short)8),new MyInteger(b.upID));
    }

    /**
     * 成就
     */
    public CustomScreen openAchieveMentWnd(CustomScreen c,int sel,int kind,int param){
        if (c==null)c=CtrlManager.openCtrl(42);
        // Var 0 keeps the kind, which achieveMentLeftCtrl branches on.
        c.setVarAt(0, new MyInteger(kind));
        StringList strList=(StringList)c.getCtrl(42011);
        strList.setSel(sel);
        int packet;
        // Kind 1 uses packet 1131 and appends three tab labels. Any other kind uses 1314 and
        // passes param. The mode is the tab number plus 1.
        if (kind==1){
            packet=1131;
            strList.addStringArray(new String[]{"剧情",Const.text_str[12],Const.button_str[40]});
        }else packet=1314;
        c.initPageData(42013,packet,sel+1,((Grid)c.getCtrl(42013)).getSelMaxLine(),kind==1?null:new MyDataType[]{new MyInteger(param)});
        c.notifyFlushPage(0);
        return c;
    }
    public void achieveMentLeftCtrl(CustomScreen c){
        if (c.getfocusedID()!=42013)return;
        ScreenBase b=CustomScreen.getScreenBase(c,c.getfocusedID(),1000);
        if (b==null)return;
        int kind=c.getVarAt(0).getData();
        if (kind==0){
            // Kind 0 opens the detail only for rows whose downID is 1, passing page data 1003 as
            // the extra parameter.
            if (b.downID==1)openAchDetailWnd(null,b.upID,c.getPageData(1003).getData(),0);
        }else if (kind==1){
            // Kind 1 offers the opposite of the label in the row's status cell: other_str[325]
            // when it shows [483], otherwise [483].
            String str=CustomScreen.getScreenBase(c,c.getfocusedID(),1003).getString().equals(Const.other_str[483])?Const.other_str[325]:Const.other_str[483];
            Engine.getInstance().createMenu(new String[]{str,Const.button_str[2],"说明"}, c);
        }
    }
    public void achieveMentWndMenuComm(CustomScreen c){
        ScreenBase b=CustomScreen.getScreenBase(c,c.getfocusedID(),1000);
        if (b==null)return;
        String menuStr=Engine.getInstance().getMenuSelStr(10);
        if (menuStr.equals(Const.other_str[483])){
            // Both toggle packets are followed at once by a local relabel, so the grid changes
            // without waiting for a reply.
            PacketProcess.getInstance().createPacket(1131,new MyShort((short)4),new MyInteger(b.upID));
            setachieveMentWndGridData(c,menuStr);
        }else if (menuStr.equals(Const.other_str[325])){
            PacketProcess.getInstance().createPacket(1131,new MyShort((short)5),new MyInteger(b.upID));
            setachieveMentWndGridData(c,menuStr);
        }else if (menuStr.equals(Const.button_str[2])){
            PacketProcess.getInstance().createPacket(1032,new MyByte((byte)8),new MyInteger(b.upID));
        }else if (menuStr.equals("说明")){
            CtrlManager.MessageBox(c.getCtrl(42020).getString());
        }
    }
    private void setachieveMentWndGridData(CustomScreen c,String str){
        Grid grid=(Grid)c.focusedCtrl;
        // Marking with any label other than other_str[325] first resets the last column of every
        // row to [325], so at most one row keeps the new label. With 4 columns the cells visited
        // are 3, 7, 11 and so on.
        if (!str.equals(Const.other_str[325])){
            //其他行的状态全部重置
            int maxLine=grid.getSelMaxLine();
            int maxCol=grid.getSelMaxCol();
            for (int i=0;i<maxLine;i++){
                ((Button)grid.getGridObj(i*maxCol+(maxCol-1))).setText(Const.other_str[325]);
            }
        }
        ((Button)CustomScreen.getScreenBase(c,c.getfocusedID(),1003)).setText(str);
    }
    public CustomScreen openAchDetailWnd(CustomScreen c,int id,int param,int kind){
        // Var 0 keeps the kind for the click and menu handlers.
        if (c==null)c=CtrlManager.openCtrl(43);
        c.setVarAt(0, new MyInteger(kind));
        String []title=null;
        if (kind==0){
            // Kind 0 pages 1314 mode 3 with the achievement id and param. It sets no titles, so
            // the existing header text stays.
            c.initPageData(43015,1314,3,((Grid)c.getCtrl(43015)).getSelMaxLine(),new MyDataType[]{new MyInteger(id),new MyInteger(param)});
        }else if (kind==1){
            title=new String[]{Const.text_str[107],Const.text_str[108],Const.text_str[106]};
            c.initPageData(43015,1606,1,((Grid)c.getCtrl(43015)).getSelMaxLine(),null);
        }else if (kind==2){
            title=new String[]{Const.text_str[92],"","规模"};
            c.initPageData(43015,1175,8,((Grid)c.getCtrl(43015)).getSelMaxLine(),null);
        }else if (kind==3){
            title=new String[]{"挑战方","","应战方"};
            Grid grid=(Grid)c.getCtrl(43015);
            // Kind 3 reorders the column widths to the old columns 2, 0, 1 and 3, then pages 1175
            // mode 4.
            grid.setWL(new int[]{grid.getGridArryWidth(2),grid.getGridArryWidth(0),grid.getGridArryWidth(1),grid.getGridArryWidth(3)}, null, null);
            c.initPageData(43015,1175,4,((Grid)c.getCtrl(43015)).getSelMaxLine(),null);
        }
        // The titles are written, in order, into header buttons starting at 43012.
        if (title!=null){
            for (int i=0;i<title.length;i++){
                ((Button)c.getCtrl(43012+i)).setText(title[i]);
            }
        }
        c.notifyFlushPage(0);
        return c;
    }
    public void achDetailWndLeftCtrl(CustomScreen c){
        int kind=c.getVarAt(0).getData();
        int id=c.getfocusedID();
        if (id!=43015)return;
        ScreenBase b=CustomScreen.getScreenBase(c,id,1000);
        if (b==null)return;
        if (kind==0){
            PacketProcess.getInstance().createPacket(1032,new MyByte((byte)19),new MyInteger(b.upID));
        }else if (kind==1){
            // For kind 1, rank 1 gets a menu whose first entry depends on downID. Other ranks send
            // 1032/20 directly.
            if (EntityManager.s_pUser.get_SYN_rank()==1){
                if (b.downID==0)Engine.getInstance().createMenu(new String[]{Const.text_str[108],Const.button_str[2]}, c);
                else Engine.getInstance().createMenu(new String[]{Const.text_str[109],Const.button_str[2]}, c);
            }else{
                PacketProcess.getInstance().createPacket(1032,new MyByte((byte)20),new MyInteger(b.upID));
            }
        }else if (kind==2){
            Engine.getInstance().createMenu(new String[]{"挑战",Const.button_str[2]}, c);
        }else if (kind==3){
            PacketProcess.getInstance().createPacket(1175,new MyShort((short)5),new MyInteger(b.upID));
        }
    }
    public void achDetailWndMenuCommand(CustomScreen c){
        int kind=c.getVarAt(0).getData();
        String menuStr=Engine.getInstance().getMenuSelStr(10);
        ScreenBase b=CustomScreen.getScreenBase(c,c.getfocusedID(),1000);
        if (b==null)return;
        if (menuStr.equals(Const.button_str[2])){
            // For kind 2, view opens the guild window in mode 1. Every other kind queries the row
            // with 1032/20.
            if (kind==2)synSystemInit(null,1,b.upID);
            else PacketProcess.getInstance().createPacket(1032,new MyByte((byte)20),new MyInteger(b.upID));
        }else if (menuStr.equals(Const.text_str[109])){
            // Sends both row ids, then page data 1002 and 1001. In mailReceLeftCtrl, kind 3 reads
            // these same slots from window 43.
            PacketProcess.getInstance().createPacket(1606,new MyShort((short)3),new MyInteger(b.upID),new MyInteger(b.downID),c.getPageData(1002),c.getPageData(1001));
            MyGameCanvas.setConnectNowTime(true,false);
        }else if (menuStr.equals(Const.text_str[108])){
            // Opens the mail window in kind 3 with this row's id. That id is echoed back in 1606/2
            // when a row is chosen there.
            openMailReceWnd(null,3,b.upID);
        }else if (menuStr.equals("挑战")){
            PacketProcess.getInstance().createPacket(1175,new MyShort((short)9),new MyInteger(b.upID));
        }
    }

    /**
     * 帮会战设置
     */
    public void SynBattle_LeftSoft(CustomScreen c){
        // Edit controls (nameflag 7) open the input form with their own character limit, and
        // nothing else happens on that click.
        if (c.focusedCtrl.getNameflag()==7){
            InputForm.displayable(Const.other_str[375],((Edit)c.focusedCtrl).getChartLimit(),32,c.focusedCtrl.getID(),c);
            return;
        }
        if (c.getfocusedID()!=11021)return;
        // Var 0 equal to -1 blocks submission.
        if (c.getVarAt(0).getData()==-1)return;
        MyInteger []data=new MyInteger[7];
        // Six edit boxes, 11009 to 11019 in steps of 2, fill a seven-slot array. The index is
        // (id-11009)>>1, and from 2 upward it is shifted by one, so 11013 goes to slot 3 and 11019
        // to slot 6.
        for (int id=11009;id<=11019;id+=2){
            String str=((Edit)c.getCtrl(id)).getString().trim();
            // An empty field counts as 0, so an empty hour fails the 10-23 check.
            if (str.equals(""))str="0";
            int index=id-11009>>1;
            if (index==0){
                int hour=Integer.parseInt(str);
                // Only the first field, the hour, is range-checked. For example, 9 or 24 shows the
                // message and sends nothing.
                if (hour>23||hour<10){
                    CtrlManager.MessageBox("时间必须在10点到23点之间");
                    return;
                }
            }else if (index>=2)index++;	//下标2单独填0
            data[index]=new MyInteger(Integer.parseInt(str));
        }
        // Slot 2 is never filled from an edit box and is always sent as 0.
        data[2]=new MyInteger(0);
        // Var 0 is sent ahead of the seven values.
        PacketProcess.getInstance().createPacket(1175,new MyShort((short)0),c.getVarAt(0),data);
    }

    /**
     * 账号充值
     */
    public void openAccountRecharg(){
        CustomScreen c=CtrlManager.openCtrl(77);
        if (c==null)return;
        Grid grid=(Grid)c.getCtrl(77013);
        // Seven price rows of four cells give 28 cells. Columns 1 and 3 carry text.
        grid.tensileGridAmount(28);
        short []money={500,300,100,50,30,20,10};
        for (int i=0;i<7;i++){
            // Column 3 shows twenty times the column 1 amount; for example, 50 becomes 1000.
            Button btn=new Button(money[i]+Const.other_str[512],Const.colorValArray[0],0);
            int index=i*4;
            grid.setGridObj(btn, index+1);
            grid.setGridObj(new Button(money[i]*20+Const.other_str[388],Const.colorValArray[0],0), index+3);
        }
        c.setWndCtrlPos(77013);
    }
    public void AccRecharge_OK(CustomScreen c){
        if (c.getfocusedID()!=77013)return;
        StringList strList=(StringList)c.getCtrl(77011);
        // Tab 3 is refused with a message and opens no card window.
        if (strList.getSel()==3){
            CtrlManager.MessageBox("暂时还不支持短信充值!");
            return;
        }
        int line=((Grid)c.getCtrl(77013)).getSel()/4;
        CustomScreen cardWnd=CtrlManager.openCtrl(78);
        cardWnd.setButtonString(78002, EntityManager.s_pUser.getName());
        cardWnd.setButtonString(78004, strList.getString());
        Button btn=(Button)cardWnd.getCtrl(78006);
        btn.setText(new short[]{500,300,100,50,30,20,10}[line]+Const.other_str[512]);
        // Stores the tab index as text; AccRechargeCard_EditBoxOK turns it into the card type.
        btn.m_SaveStr=Integer.toString(strList.getSel());
        cardWnd.setWndCtrlPos(78013);
    }
    public void AccRechargeCard_OK(CustomScreen c){
        int id=c.getfocusedID();
        if (id==78009||id==78011){
            InputForm.displayable(Const.other_str[375],-1,32,id,c);
        }else if (id==78012){
            // Both card number and password must be non-empty.
            if (c.getCtrl(78009).getString().equals("")||c.getCtrl(78011).getString().equals("")){
                CtrlManager.MessageBox("请输入卡号与密码！");
                return;
            }
            StringBuffer strbuf=new StringBuffer();
            int i=0;
            // Joins the texts of controls 78001 to 78007, adding "_" after the 2nd, 4th and 6th,
            // to build the confirmation text.
            while (i<7){
                strbuf.append(c.getCtrl(78001+i).getString());
                i++;
                if (i%2==0)strbuf.append("_");
            }
            CtrlManager.EditBox(strbuf.toString(),"",CtrlManager.idWndtoidCtrl(78)+12,-1,false,c,null);
        }
    }
    public void AccRechargeCard_EditBoxOK(CustomScreen c){
        Button btn=(Button)c.getCtrl(78006);
        // Drops the last character of the amount label before parsing, so this works only while
        // other_str[512] is one character long. "100" followed by that character gives 100.
        int money=Integer.parseInt(btn.getString().substring(0,btn.getString().length()-1));
        byte cardType=(byte)Integer.parseInt(btn.m_SaveStr);
        // Card type is tab index plus 1, sent with the amount, card number and password.
        PacketProcess.getInstance().createPacket(1511,new MyByte((byte)(cardType+1)),new MyInteger(money),
                new MyString(c.getCtrl(78009).getString()),new MyString(c.getCtrl(78011).getString()));
        MyGameCanvas.setConnectNowTime(true,false);
    }

    /**
     * 消息窗口
     */
    public void openMsgWnd(String str,CustomScreen c){
        if (c==null)c=CtrlManager.openCtrl(103);
        TextEx text=(TextEx)c.getCtrl(103004);
        // A null string keeps the existing text and only re-lays the window out.
        if (str!=null){
            text.clean();
            text.AddContent(str);
        }
        setMsgWndHeight(c);
    }
    public void setMsgWndHeight(CustomScreen c){
        // Hides each optional part that is empty (the header text, title and button grid) so it
        // takes no space in the layout.
        if (c.getCtrl(103003).getString().equals(""))c.disactiveCtrl(103003);
        else c.activeCtrl(103003);
        ScreenBase title=c.getCtrl(103007);
        if (title.getString().equals(""))c.disactiveCtrl(103007);
        else c.activeCtrl(103007);
        if (((Grid)c.getCtrl(103008)).getGridObj(0)==null)c.disactiveCtrl(103008);
        else c.activeCtrl(103008);
        c.setWndCtrlPos(103007);
        // Height runs from the title's top to the body text's bottom, plus 10, and is capped at
        // the screen height. It is then centred; ch 320 with height 200 gives py 60.
        int height=c.getCtrl(103004).py+c.getCtrl(103004).height+10-title.py;
        c.height=height>MyGameCanvas.ch?MyGameCanvas.ch:height;
        c.py=(short)(MyGameCanvas.ch-c.height>>1);
        // The title moves to py+5 and layout runs again so the other controls follow it.
        // wnd_height becomes 1 only when the window fits the screen.
        title.setPospx(0, c.py+5);
        c.setWndCtrlPos(103007);
        if (c.height<MyGameCanvas.ch)c.wnd_height=1;
    }

    /**
     * 拍卖行
     */
    public CustomScreen openAuctioneerWnd(CustomScreen c,int type){
        if (c==null)c=CtrlManager.openCtrl(70);
        // Var 0 holds the type, which auctioneerWndLeftCtrl passes to openAuctionListWnd.
        c.getVarAt(0).setType(type);
        auctioneerWndInit(c,true);
        return c;
    }
    public void auctioneerWndInit(CustomScreen c,boolean reset){
        int id;
        // Tab button_str[9] is the browse side, with grid 70005 and list 70007. The other tab is
        // the sell side, with panel 70020 and list 70028. reset swaps which panel is active and
        // focused.
        if (CustomScreen.getListCurStr(c,70003).equals(Const.button_str[9])){
            if (reset){
                c.getCtrl(70003).downID=70005;
                c.setWndCtrlActive(70020,false,0);
                c.setWndCtrlActive(70005,true,0);
                c.setFocusedId(70005);
            }
            id=70007;
        }else{
            if (reset){
                c.getCtrl(70003).downID=70020;
                c.setWndCtrlActive(70005,false,0);
                c.setWndCtrlActive(70020,true,0);
                c.setFocusedId(70020);
            }
            id=70028;
        }
        // The list is shown only when its first cell exists. The window height is then taken from
        // the list's bottom.
        if (CustomScreen.getScreenBase(c,id,0)!=null)c.activeCtrl(id,false);
        else c.disactiveCtrl(id);
        c.wnd_height=c.getCtrl(id).py+c.getCtrl(id).height-10;
    }
    public void auctioneerWndLeftCtrl(CustomScreen c){
        int id=c.getfocusedID();
        ScreenBase b=CustomScreen.getScreenBase(c,id,1000);
        if (b==null)return;
        int maxPrice=0;
        int type=c.getVarAt(0).getData();
        if (id==70005){
            int line=((Grid)c.getCtrl(id)).getGridCurLine();
            switch (line){
                case 0:
                    auctionOpenInputForm(c);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 7:
                    {
                        MyDataType []tempData=BusinessTwo.m_screenTempData;
                        if (tempData!=null){
                            Engine.createMenu(-1,-1,2,0,Utils.splitString(tempData[(line==7?6:line)-1].toString(),"_"),c);
                        }
                        break;
                    }
                case 5:
                case 8:
                    openAuctionListWnd(null,type,b.upID,"");
                    break;
                case 6:
                    Engine.createMenu(-1,-1,1,0,new String[]{"全部","仙缘","通灵","非凡","一般"},c);
                    break;
                case 9:
                    Engine.createMenu(new String[]{Const.button_str[148]+Const.text_str[102],Const.button_str[148]+Const.text_str[154].substring(0,1)},c);
                    break;
                default:
                    break;
            }
        }else if (id==70007){
            // Listings sold by "系统" get no chat option.
            if (!((Button)b).m_SaveStr.equals("系统"))
                Engine.createMenu(new String[]{Const.button_str[2],Const.button_str[57],Const.text_str[33],Const.button_str[42]},c);
            else Engine.createMenu(new String[]{Const.button_str[2],Const.text_str[33],Const.button_str[42]},c);
        }else if (id==70020){
            m_BusinessOne._createBag(28683,c,0,new String[]{Const.text_str[9],Const.button_str[2]},-1);
        }else if (id==70021||id==70023){
            InputForm.displayable(Const.other_str[17],8,32,id,c);
        }else if (id==70026){
            // The sell slot must hold an object with a non-zero id before prices are read.
            ScreenBase sellObj=CustomScreen.getScreenBase(c,70020,0);
            if (sellObj==null||sellObj.upID==0){
                CtrlManager.MessageBox(Const.other_str[513]);
                return;
            }
            int price=((Edit)c.getCtrl(70021)).getNumString();
            int inputMax=((Edit)c.getCtrl(70023)).getNumString();
            // A negative maximum is reset to "0" and leaves maxPrice at 0. A price is accepted if
            // it is positive and either no maximum is set or price is at most maximum; 100 against
            // a maximum of 80 is refused.
            if (inputMax<0)c.setEditString(70023,"0");
            else maxPrice=inputMax;
            if (price>0&&(maxPrice==0||price<=maxPrice)){
                StringBuffer strbuf=new StringBuffer(Const.other_str[190]);
                Utils.AppendStr(strbuf,price);
                if (maxPrice>0){
                    Utils.AppendStr(strbuf,"_");
                    Utils.AppendStr(strbuf,Const.text_str[33]);
                    Utils.AppendStr(strbuf,"：");
                    Utils.AppendStr(strbuf,maxPrice);
                }
                Utils.AppendStr(strbuf,"_");
                Utils.AppendStr(strbuf,Const.button_str[10]);
                // The count is prefixed only when above 0. Items (leftID 32) also get their type
                // colour code before the name.
                if (sellObj.rightID>0){
                    Utils.AppendStr(strbuf,sellObj.rightID);
                    Utils.AppendStr(strbuf,"件");
                }
                if (sellObj.leftID==32)Utils.AppendStr(strbuf,Utils.colorStr(sellObj.downID));
                Utils.AppendStr(strbuf,CustomScreen.getScreenBase(c,70020,1).getString());
                CtrlManager.EditBox(strbuf.toString(),"",CtrlManager.idWndtoidCtrl(70)+2,-1,false,c,null);
            }else CtrlManager.MessageBox(Const.other_str[192]);
        }else if (id==70028){
            Engine.createMenu(new String[]{Const.button_str[2],Const.button_str[66]},c);
        }
    }
    public void auctioneerMenuCommand(CustomScreen c){
        // Two menu levels are read: index 0 is the first pick and index 1 the second, which is -1
        // while no second level exists.
        int menuIndex=m_Engine.getMenuSelIndex(0);
        int menuIndex1=m_Engine.getMenuSelIndex(1);
        String menuStr=m_Engine.getMenuSelStr(0);
        int id=c.getfocusedID();
        ScreenBase b=CustomScreen.getScreenBase(c,id,1000);
        if (id==70005){
            int line=((Grid)c.focusedCtrl).getGridCurLine();
            if (line==6){
                if (menuIndex1==-1){
                    MyDataType []tempData=BusinessTwo.m_screenTempData;
                    if (tempData!=null){
                        Engine.createMenu_2_3(0,0,2,Utils.splitString(tempData[4].toString(),"_"),c);
                    }
                    return;
                }
                // Builds a search code from upID plus first×100 plus second×10. For example, upID
                // 5000 with picks 2 and 3 gives 5230.
                int kind=b.upID+menuIndex*100+menuIndex1*10;
                // A second pick above 0 stores the code in rightID and asks for a minimum
                // aptitude. Pick 0 lists type 2833 at once with "0".
                if (menuIndex1>0){
                    b.rightID=kind;
                    InputForm.displayable("您要查找"+menuStr+"资质高于多少的宝宝？",3,32,"",c);
                }else openAuctionListWnd(null,2833,kind,"0");
            }else if (line==9){
                if (menuIndex==0)
                    InputForm.displayable(Const.other_str[375]+Const.button_str[148]+Const.text_str[102],8,32,"",c);
                else
                    InputForm.displayable(Const.other_str[375]+Const.button_str[148]+Const.text_str[154].substring(0,1),8,0,"",c);
            }else{
                // Other lines list type 2808 with upID plus first index×100.
                openAuctionListWnd(null,2808,b.upID+menuIndex*100,"");
            }
        }else if (menuStr.equals(Const.button_str[2])){
            // On list 70007 the item test is downID 32. Elsewhere it is m_SaveStr "32", which
            // auctioneerBagEudemon never sets because it stores "2".
            boolean isItem=id==70007?b.downID==32:((Button)b).m_SaveStr.equals(Integer.toString(32));
            if (isItem)PacketProcess.getInstance().createPacket(1032,new MyByte((byte)15),new MyInteger(b.upID));
            else PacketProcess.getInstance().createPacket(1127,new MyByte((byte)9),new MyInteger(b.upID));
        }else if (menuStr.equals(Const.button_str[57])){
            String name=((Button)b).m_SaveStr;
            if (!name.equals("系统"))m_BusinessOne.chatPrivate(name,"");
        }else if (menuStr.equals(Const.button_str[66])){
            // The NPC is chosen by the row's type string: 2808 for items, 2833 otherwise.
            PacketProcess.getInstance().createPacket(1138,new MyShort((short)2),new MyInteger(b.upID),
                    new MyInteger(getAuctionNPCID(((Button)b).m_SaveStr.equals(Integer.toString(32))?2808:2833)));
        }else if (menuStr.equals(Const.text_str[33])){
            PacketProcess.getInstance().createPacket(1138,new MyShort((short)27),new MyInteger(b.upID),
                    new MyInteger(getAuctionNPCID(b.downID==32?2808:2833)));
        }else if (menuStr.equals(Const.button_str[42])){
            PacketProcess.getInstance().createPacket(1138,new MyShort((short)4),new MyInteger(b.upID),
                    new MyInteger(getAuctionNPCID(b.downID==32?2808:2833)));
        }
        // Closes the menu after every branch that did not return early.
        m_Engine.closeMenuWnd();
    }
    public void auctioneerBagCommand(CustomScreen c){
        // Fills the sell slot from the bag item just chosen: id, 32 as the item tag and type id.
        ItemEx pItem=m_BusinessOne.get_bag_item(true);
        Grid grid=(Grid)c.getCtrl(70020);
        Button btn=(Button)grid.getGridObj(0);
        btn.upID=pItem.ID;
        btn.leftID=32;
        btn.downID=pItem.itemTypeID;
        // Items without bit 0x80 in ucMonopoly are treated as a count of 0 (single). Others keep
        // the count already in rightID.
        if ((pItem.ucMonopoly&0x80)==0)btn.rightID=0;
        int count=btn.rightID;
        btn.setItemQuality(pItem);
        grid.setAmount(0, btn.rightID);
        Button btnName=(Button)grid.getGridObj(1);
        btnName.setText(pItem.name);
        btnName.txtColor=Utils.color(pItem.itemTypeID);
        // The suggested price is money × count, with count at least 1, or 500 when money is 0.
        // Money 20 with count 5 gives 100 and a maximum of 200.
        auctioneerSetSellMoney(c,pItem.money>0?pItem.money*(count>=1?count:1):500,32,pItem.itemTypeID,count);
    }
    public void auctioneerBagEudemon(CustomScreen c){
        Pet eudemons=m_BusinessOne.get_bag_Pet(true);
        Grid grid=(Grid)c.getCtrl(70020);
        Button btn=(Button)grid.getGridObj(0);
        btn.upID=eudemons.getID();
        // Pets store "2" as the type string, so the view action routes them to packet 1127.
        btn.m_SaveStr=Integer.toString(2);
        btn.downID=eudemons.getEudemonType();
        btn.rightID=0;
        btn.leftID=2;
        btn.setImage(Pet.getEudPhotoImg(eudemons,0));
        Button btnName=(Button)grid.getGridObj(1);
        btnName.setText(eudemons.getName());
        btnName.txtColor=Const.colorValArray[0];
        auctioneerSetSellMoney(c,500,2,eudemons.getEudemonType(),0);
    }
    private void auctioneerSetSellMoney(CustomScreen c,int price,int type,int typeID,int count){
        // The maximum defaults to double the price.
        int maxPrice=price*2;
        if (type==32){
            //同类物品沿用已上架的价格
            Grid grid=(Grid)c.getCtrl(70028);
            int maxCol=grid.getSelMaxCol();
            // Scans the seller's listings from the bottom row up for the same item type. The first
            // match supplies the price (leftID) and the maximum (rightID).
            for (int line=grid.getSelMaxLine()-1;line>=0;line--){
                int index=line*maxCol;
                Button btn=(Button)grid.getGridObj(index);
                if (btn!=null&&btn.downID==typeID&&btn.m_SaveStr.equals(Integer.toString(type))){
                    if (count>0){
                        // For a stack, the listed price is scaled by count over the listed amount
                        // with integer division. A listing of 300 for 3, selling 2, gives 200. A
                        // listed amount of 0 throws ArithmeticException.
                        price=btn.leftID*count/grid.getAmount(index);
                        maxPrice=btn.rightID*count/grid.getAmount(index);
                        break;
                    }
                    price=btn.leftID;
                    maxPrice=btn.rightID;
                    break;
                }
            }
        }
        c.setEditString(70021,""+price);
        c.setEditString(70023,""+maxPrice);
    }
    private void auctionOpenInputForm(CustomScreen c){
        InputForm.displayable("请您输入需要查找的物品：",10,0,"",c);
    }
    public void openAuctionListWnd(CustomScreen c,int type,int kind,String str){
        if (c==null)c=CtrlManager.openCtrl(72);
        int mod;
        // Type 0 means the user's own listings: it is treated as 2808 with mode 31. Every other
        // type uses mode 3.
        if (type==0){
            type=2808;
            mod=31;
        }else mod=3;
        c.getVarAt(0).setType(type);
        // Sends the NPC id for the type, the search kind and the search text.
        c.initPageData(72008,1138,mod,((Grid)c.getCtrl(72008)).getSelMaxLine(),
                new MyDataType[]{new MyInteger(getAuctionNPCID(type)),new MyInteger(kind),new MyString(str)});
        c.notifyFlushPage(0);
    }
    public void auctionListLeftCtrl(CustomScreen c){
        if (c.getfocusedID()!=72008)return;
        ScreenBase b=CustomScreen.getScreenBase(c,72008,1000);
        if (b==null)return;
        String []strMenu;
        // Mode 31 is the own-listings view. The user's own rows offer view and button_str[66].
        // Other rows add text_str[33] only when leftID is non-zero.
        if (c.getPageData(3).getData()==31){
            if (((Button)b).m_SaveStr.equals(EntityManager.s_pUser.getName()))
                strMenu=new String[]{Const.button_str[2],Const.button_str[66]};
            else if (b.leftID==0)
                strMenu=new String[]{Const.button_str[2],Const.button_str[42],Const.button_str[57]};
            else
                strMenu=new String[]{Const.button_str[2],Const.button_str[42],Const.text_str[33],Const.button_str[57]};
        }else{
            String name=((Button)b).m_SaveStr;
            String str=""+Const.button_str[2];
            str=str+"_"+Const.button_str[42];
            if (b.leftID!=0)str=str+"_"+Const.text_str[33];
            // The chat option is left out for a blank name or "系统".
            if (name!=null&&!name.equals("")&&!name.equals("系统"))str=str+"_"+Const.button_str[57];
            if (c.getVarAt(0).getData()!=2833){
                // Non-pet lists add a filter option, unless the window text contains "道具" or "部".
                // They also add a search option.
                if (c.m_ScreenStr.indexOf("道具")==-1&&c.m_ScreenStr.indexOf("部")==-1)str=str+"_"+Const.other_str[174];
                str=str+"_"+Const.button_str[84];
            }
            strMenu=Utils.splitString(str,"_");
        }
        Engine.createMenu(strMenu,c);
    }
    public void auctionListMenuCommand(CustomScreen c){
        String menuStr=m_Engine.getMenuSelStr(0);
        ScreenBase b=CustomScreen.getScreenBase(c,c.getfocusedID(),1000);
        int type=c.getVarAt(0).getData();
        if (menuStr.equals(Const.button_str[2])){
            if (type==2833)PacketProcess.getInstance().createPacket(1127,new MyByte((byte)9),new MyInteger(b.upID));
            else PacketProcess.getInstance().createPacket(1032,new MyByte((byte)15),new MyInteger(b.upID));
        }else if (menuStr.equals(Const.button_str[66])){
            PacketProcess.getInstance().createPacket(1138,new MyShort((short)2),new MyInteger(b.upID),new MyInteger(getAuctionNPCID(2808)));
            c.notifyFlushPage(0);
        }else if (menuStr.equals(Const.button_str[57])){
            m_BusinessOne.chatPrivate(((Button)b).m_SaveStr,"");
        }else if (menuStr.equals(Const.text_str[33])){
            PacketProcess.getInstance().createPacket(1138,new MyShort((short)27),new MyInteger(b.upID),new MyInteger(getAuctionNPCID(type)));
        }else if (menuStr.equals(Const.other_str[174])){
            // The filter opens a second-level menu and returns without closing it. Its pick comes
            // back through the last branch.
            Engine.createMenu_2_3(0,0,1,new String[]{Const.other_str[175],Const.other_str[181],Const.other_str[180],Const.other_str[179],Const.other_str[178]},c);
            return;
        }else if (menuStr.equals(Const.button_str[84])){
            auctionOpenInputForm(c);
        }else if (menuStr.equals(Const.button_str[42])){
            PacketProcess.getInstance().createPacket(1138,new MyShort((short)4),new MyInteger(b.upID),new MyInteger(getAuctionNPCID(type)));
        }else{
            // A second-level filter pick keeps the hundreds of the current kind and adds the pick
            // index. Kind 2830 with pick 4 becomes 2804.
            auctionList_reFlush(c,c.getPageData(5).getData()/100*100+m_Engine.getMenuSelIndex(1),null);
        }
        m_Engine.closeMenuWnd();
    }
    public void auctionList_reFlush(CustomScreen c,int kind,String str){
        // Sets page slot 1 to 1 and slot 7 to 0, stores the new kind in slot 5 and, if given, the
        // text in slot 6. It then clears and hides the grid before reloading.
        c.getPageData(1).setType(1);
        c.getPageData(5).setType(kind);
        if (str!=null)((MyString)c.getPageData(6)).setString(str);
        c.getPageData(7).setType(0);
        ((Grid)c.getCtrl(72008)).clear();
        c.disactiveCtrl(72008);
        c.notifyFlushPage(0);
    }
    public CustomScreen openAuctionMoneyWnd(CustomScreen c){
        if (c==null)c=CtrlManager.openCtrl(73);
        // Refreshes the money cells before choosing which tab to show.
        m_BusinessOne._wndFlushMoney(c,73013,false);
        auctionMoneyInit(c,true);
        return c;
    }
    public void auctionMoneyInit(CustomScreen c,boolean reset){
        if (((StringList)c.getCtrl(73012)).getSel()==0){
            if (reset){
                // Tab 0 pages 1519 mode 4, using var 0 (set in businessTwoOnInit) as the page
                // size. NPC type 2843 maps to the default id 10904.
                c.initPageData(73014,1519,4,c.getVarAt(0).getData(),new MyDataType[]{new MyInteger(getAuctionNPCID(2843)),new MyByte((byte)2)});
                c.notifyFlushPage(0);
                c.setWndCtrlActive(73020,false,73014);
                c.setFocusedId(73012);
            }
        }else{
            if (reset){
                // The sell tab drops the page and shows form 73020. Its list 73024 is shown only
                // when its first cell exists.
                c.delCurPage();
                c.disactiveCtrl(73014);
                c.setWndCtrlActive(73020,true,73024);
            }
            if (CustomScreen.getScreenBase(c,73024,0)!=null)c.activeCtrl(73024,false);
            else c.disactiveCtrl(73024);
            c.wnd_height=c.getCtrl(73024).py+c.getCtrl(73024).height-10;
        }
    }
    public void auctionMoneyLeftCtrl(CustomScreen c){
        int id=c.getfocusedID();
        if (id==73014){
            Grid grid=(Grid)c.focusedCtrl;
            // Reads the chosen row's price from the cell 4 after the row start and the seller from
            // cell 1. The confirm comes back as window id plus 1.
            int index=grid.getGridCurLine()*grid.getSelMaxCol();
            StringBuffer strbuf=Utils.AppendStr(null,"您是否确定以");
            Utils.AppendStr(strbuf,((Digit)grid.getGridObj(index+4)).getDigitVal());
            Utils.AppendStr(strbuf,"银两购买由");
            Utils.AppendStr(strbuf,grid.getGridObj(index+1).getString());
            Utils.AppendStr(strbuf,"出售的100元宝？");
            CtrlManager.EditBox(strbuf.toString(),"",c.id+1,-1,false,c,null);
        }else if (id==73021){
            InputForm.displayable(Const.other_str[418],8,32,73021,c);
        }else if (id==73023){
            // Selling needs a positive price and int param 17 of at least 100; 99 shows "元宝不足！".
            // The confirm uses window id plus 2.
            int price=((Edit)c.getCtrl(73021)).getNumString();
            if (price<=0){
                CtrlManager.MessageBox(Const.other_str[192]);
            }else if (EntityManager.s_pUser.getIntParamAt(17)<100){
                CtrlManager.MessageBox("元宝不足！");
            }else{
                StringBuffer strbuf=Utils.AppendStr(null,"您是否确定以");
                Utils.AppendStr(strbuf,price);
                Utils.AppendStr(strbuf,"银两的价格出售100元宝？");
                CtrlManager.EditBox(strbuf.toString(),"",c.id+2,-1,false,c,null);
            }
        }else if (id==73024){
            MyGameCanvas.setConnectNowTime(true,false);
            // Sends 1519/3 with byte 1 and the row id.
            PacketProcess.getInstance().createPacket(1519,new MyShort((short)3),new MyByte((byte)1),
                    new MyInteger(CustomScreen.getScreenBase(c,id,1000).upID));
        }
    }

    /**
     * 任务
     */
    public CustomScreen openTaskMainWnd(CustomScreen c,int type){
        if (c==null)c=CtrlManager.openCtrl(66);
        // Walks the header/list pairs from posyIndex/100 down to 66004. Even ids get column mode 1
        // and odd ids mode 0.
        for (int id=c.posyIndex/100;id>=66004;id--){
            Grid grid=(Grid)c.getCtrl(id);
            grid.setColMode(Grid.m_grid_colMode[id%2!=1?1:0],true);
        }
        MyDataType []param=null;
        // Type 10 resizes the window from 66003 and sends the focused NPC id.
        if (type==10){
            c.reSetWnd_py_Height_wndheight(66003);
            param=new MyDataType[]{new MyInteger(GameScreen.focusedMapObjId)};
        }
        // Page size is the number of pairs. If posyIndex/100 is 66011, ids 66004 to 66011 make
        // (8)/2 = 4.
        c.initPageData(0,1403,type,(c.posyIndex/100-66004+1)/2,param);
        c.getVarAt(0).setType(type);
        c.notifyFlushPage(0);
        return c;
    }
    public void taskMainLeftCtrl(CustomScreen c){
        int id=c.getfocusedID();
        if (id==-1)return;
        int type=c.getVarAt(0).getData();
        ScreenBase b=CustomScreen.getScreenBase(c,id,1000);
        if (b==null)return;
        // Even ids are headers, and the list they control is the next id.
        if (id%2==0){
            int listID=id+1;
            Grid grid=(Grid)c.getCtrl(listID);
            if (type==21||type==22){
                // Types 21 and 22 toggle sections. If the list is hidden, every header's "+" mark
                // is set and every list is hidden; skillListopen then applies the new state.
                boolean open=!c.getCtrl(listID).isVisible();
                for (int i=66004;i<=c.posyIndex/100;i+=2){
                    Button btn=(Button)CustomScreen.getScreenBase(c,i,0);
                    if (btn!=null&&open)btn.setText("+");
                    c.disactiveCtrl(i+1);
                }
                m_BusinessOne.skillListopen(c,id,open);
                c.setWndCtrlPos(66004);
                // Contents are requested only when the list is still empty. The list id is sent so
                // the reply fills the right list, and a list opened a second time reuses its
                // contents.
                if (grid.getGridObj(0)==null){
                    if (type==21)
                        PacketProcess.getInstance().createPacket(1403,new MyShort((short)2),new MyInteger(b.upID),new MyInteger(listID));
                    else if (type==22)
                        PacketProcess.getInstance().createPacket(1403,new MyShort((short)6),new MyInteger(b.upID),new MyInteger(listID));
                }
            }else if (type==10){
                // Type 10 headers request task details 1403/11 for the focused NPC.
                PacketProcess.getInstance().createPacket(1403,new MyShort((short)11),new MyInteger(b.upID),new MyInteger(GameScreen.focusedMapObjId));
                MyGameCanvas.setConnectNowTime(true,false);
            }
        }else if (type==21){
            // Type 21 list rows ask to travel to the saved place name. The confirm returns as
            // window id plus 2.
            CtrlManager.EditBox("是否前往【"+((Button)b).m_SaveStr+"】？","",c.id+2,-1,false,c,null);
        }else if (type==22){
            openTaskDesWnd(null,15,b.upID);
        }
    }
    public CustomScreen openTaskDesWnd(CustomScreen c,int type,int taskID){
        if (c==null){
            // A new window also preselects grid 67007 row 2.
            c=CtrlManager.openCtrl(67);
            ((Grid)c.getCtrl(67007)).setSel(2);
        }
        c.getVarAt(0).setType(type);
        c.getVarAt(1).setType(taskID);
        c.setWndCtrlPos(67006);
        // Type 15 requests 1403/15 and type 19 sends nothing. Any other type asks 1403/11 with the
        // focused NPC.
        if (type==15)PacketProcess.getInstance().createPacket(1403,new MyShort((short)15),new MyInteger(taskID));
        else if (type!=19)PacketProcess.getInstance().createPacket(1403,new MyShort((short)11),new MyInteger(taskID),new MyInteger(GameScreen.focusedMapObjId));
        return c;
    }
    public void taskDesLeftCtrl(CustomScreen c){
        int id=c.getfocusedID();
        if (id==-1)return;
        ScreenBase b=CustomScreen.getScreenBase(c,id,1000);
        if (b==null)return;
        int type=c.getVarAt(0).getData();
        if (id==67006){
            // An empty button label does nothing.
            if (b.getString().equals(""))return;
            if (type==15){
                CtrlManager.EditBox("",Const.other_str[283],c.id+2,-1,false,c,null);
            }else if (type==12){
                // Type 12 sends 1403/8 with the page and line of task list 66006 in window 66,
                // then closes.
                MyDataType []pageLine=CustomScreen.getWnd_curPageAndLine(66,66006,0);
                PacketProcess.getInstance().createPacket(1403,new MyShort((short)8),new MyInteger(GameScreen.focusedMapObjId),
                        c.getVarAt(1),pageLine[0],pageLine[1]);
                CtrlManager.closeCtrl(67);
                MyGameCanvas.setConnectNowTime(true,false);
            }else if (c.getCtrl(67013).isVisible()&&c.getVarAt(2).getData()==0){
                CtrlManager.MessageBox(Const.other_str[284]);
            }else{
                MyDataType []pageLine=null;
                if (type!=19)pageLine=CustomScreen.getWnd_curPageAndLine(66,66006,-1);
                if (pageLine==null)pageLine=new MyDataType[]{new MyShort((short)0),new MyShort((short)0)};
                PacketProcess.getInstance().createPacket(1403,new MyShort((short)16),c.getVarAt(1),c.getVarAt(2),
                        new MyInteger(type==19?0:GameScreen.focusedMapObjId),pageLine[0],pageLine[1]);
                CtrlManager.closeCtrl(67);
                MyGameCanvas.setConnectNowTime(true,false);
            }
        }else if (id==67007){
            CtrlManager.closeAllScreen(0);
            // Travel uses the same map-group test as mail: map id divided by 100. The same group
            // routes locally; a different one requests 1145.
            if (b.upID/100==MapEx.getInstance().m_ID/100){
                MyGameCanvas.setConnectNowTime(false,false);
                m_Business.findRoad(b.upID,b.downID,b.leftID);
            }else{
                PacketProcess.getInstance().createPacket(1145,new MyByte((byte)0),new MyInteger(b.upID),
                        new MyByte((byte)b.downID),new MyByte((byte)b.leftID));
            }
        }else if (id==67011){
            PacketProcess.getInstance().createPacket(1032,new MyByte((byte)10),new MyInteger(b.upID),c.getVarAt(1));
        }else if (id==67013){
            Engine.createMenu(new String[]{Const.text_str[9],Const.button_str[2]},c);
        }
    }
    public void taskDesMenuComm(CustomScreen c){
        String menuStr=m_Engine.getMenuSelStr(10);
        if (menuStr.equals(Const.text_str[9])){
            Grid grid=(Grid)c.getCtrl(67013);
            int curLine=grid.getGridCurLine();
            int maxCol=grid.getSelMaxCol();
            // Starts at the last cell and steps back by the column count, so it visits the last
            // column of each row. With 12 cells and 3 columns those are cells 11, 8, 5 and 2. The
            // current row gets the label and its upID goes into var 2; the others read "未选".
            for (int i=grid.getGridZize()-1;i>=0;i-=maxCol){
                Button btn=(Button)grid.getGridObj(i);
                if (i/maxCol==curLine){
                    btn.setText(menuStr);
                    c.getVarAt(2).setType(btn.upID);
                }else btn.setText("未选");
            }
        }else if (menuStr.equals(Const.button_str[2])){
            // Queries the reward on the row currently focused.
            PacketProcess.getInstance().createPacket(1032,new MyByte((byte)16),new MyInteger(CustomScreen.getScreenBase(c,67013,1000).upID));
        }
    }

    /**
     * 帮会科技
     */
    public CustomScreen openSynTechWnd(CustomScreen c,int type,int synid){
        if (c==null)c=CtrlManager.openCtrl(59,(byte)3,new CustomScreen(0,0,0));
        // Type 42 hides the tab controls and pages 1604/42 for the guild.
        if (type==42){
            c.disactiveCtrl(59005);
            c.disactiveCtrl(59006);
        }else if (type==43){
            // Type 43 stores the page size and guild id for the building tab and adds two tab
            // labels. It requests 1177/2 and returns before any page is set up.
            c.setVarAt(0,new MyInteger(((Grid)c.getCtrl(59007)).getSelMaxLine()));
            c.setVarAt(1,new MyInteger(synid));
            ((StringList)c.getCtrl(59006)).addStringArray(new String[]{Const.button_str[73],"建筑"});
            PacketProcess.getInstance().createPacket(1177,new MyShort((short)2),new MyInteger(synid));
            MyGameCanvas.setConnectNowTime(true,false);
            return c;
        }
        c.initPageData(59007,1604,type,((Grid)c.getCtrl(59007)).getSelMaxLine(),type==42?new MyDataType[]{new MyInteger(synid)}:null);
        c.notifyFlushPage(0);
        return c;
    }
    public void synTechnologyFlushWnd(CustomScreen c){
        String strCurTitle=c.getCtrl(59006).getString();
        // Tab button_str[73] drops the page and shows text 59020.
        if (strCurTitle.equals(Const.button_str[73])){
            c.delCurPage();
            c.activeCtrl(59020,false);
            c.disactiveCtrl(59007);
            c.wnd_height=c.getCtrl(59020).py+c.getCtrl(59020).height-10;
        }else if (strCurTitle.equals("建筑")){
            // The building tab sets up paging 1604 mode 43 the first time only, detected by a
            // missing page slot 3, using the vars from type 43.
            if (c.getPageData(3)==null){
                c.disactiveCtrl(59020);
                c.disactiveCtrl(59007);
                c.wnd_height=10;
                c.initPageData(0,1604,43,c.getVarAt(0).getData(),new MyDataType[]{c.getVarAt(1)});
            }
            c.notifyFlushPage(0);
        }else{
            // Other tabs map the index into one of two mode ranges, chosen by the current mode.
            // Mode 32 with index 2 gives 33, and mode 36 with index 1 gives 35. The page is reset
            // only when the mode changes.
            int sel=((StringList)c.getCtrl(59006)).getSel();
            if (c.getPageData(3).getData()<34)sel+=31;
            else sel+=34;
            if (c.getPageData(3).getData()!=sel)c.resetPageData(0,sel,0,1,0);
            c.notifyFlushPage(0);
        }
    }
    public void synTechnologyLeftCtrl(CustomScreen c){
        int id=c.getfocusedID();
        if (id!=59007)return;
        ScreenBase b=CustomScreen.getScreenBase(c,id,1000);
        if (b==null)return;
        MyDataType pageType=c.getPageData(3);
        if (pageType==null)return;
        int cmd;
        // Maps the page mode to a command: 42 to 40, 43 to 46, 33 to 44, 36 to 45, 31 or 32 to 38,
        // and anything else to 39. Page data 1002 and 1001 go with it.
        if (pageType.getData()==42)cmd=40;
        else if (pageType.getData()==43)cmd=46;
        else if (pageType.getData()==33)cmd=44;
        else if (c.getPageData(3).getData()==36)cmd=45;
        else if (pageType.getData()==31||c.getPageData(3).getData()==32)cmd=38;
        else cmd=39;
        PacketProcess.getInstance().createPacket(1604,new MyShort((short)cmd),new MyInteger(b.upID),c.getPageData(1002),c.getPageData(1001));
    }

    /**
     * 登录界面
     */
    public void logLeftRight(int key,CustomScreen c,boolean flush,int px,int py){
        // Var 0 holds the number of entries drawn on the login grid.
        int count=c.getVarAt(0).getData();
        c.getVarAt(1).getData();
        Grid grid=(Grid)c.getCtrl(109001);
        grid.getSel();
        CustomScreen editBox=CtrlManager.QueryCustomScreen(1);
        // A pointer press, or key 1 or 6, with nothing focused and no edit box open, closes this
        // screen and opens login window 2.
        if ((px>0||py>0||key==Const.KEY_VALUE[1]||key==Const.KEY_VALUE[6])&&c.getfocusedID()==-1&&editBox==null){
            CtrlManager.closeCtrl(109);
            CtrlManager.openCtrl(2);
            CustomScreen loginWnd=CtrlManager.QueryCustomScreen(2);
            // Reads the stored consent record. Unless it is exactly "1", a box with the escaped
            // agreement text opens and its two buttons are relabelled, and the method returns.
            String agree=RMS.loadRms(Const.strRMS_blackHoleStudio,1);
            if (agree==null||!agree.equals("1")){
                //未同意隐私协议时先弹出协议
                CtrlManager.openCtrl(2);
                String []btnStr={"同意协议","查看协议"};
                CtrlManager.EditBox("\u300a\u5fe0\u4e49\u300b\u9690\u79c1\u653f\u7b56\u201cNova Games -\u65b0\u661f\u6e38\u620f\u201d(\u4ee5\u4e0b\u7b80\u79f0\u201c\u6211\u4eec\u201d\uff09\uff0c\u975e\u5e38\u91cd\u89c6\u60a8\u7684\u9690\u79c1\u548c\u4e2a\u4eba\u4fe1\u606f\u4fdd\u62a4\u3002\u6211\u4eec\u6df1\u77e5\u4e2a\u4eba\u4fe1\u606f\u5bf9\u60a8\u7684\u91cd\u8981\u6027\uff0c\u5e76\u4f1a\u5c3d\u5168\u529b\u4fdd\u62a4\u60a8\u4e2a\u4eba\u4fe1\u606f\u7684\u5b89\u5168\u3002\u60a8\u5728\u4f7f\u7528\u6211\u4eec\u7684\u4ea7\u54c1\u6216\u670d\u52a1\u65f6\uff0c\u6211\u4eec\u53ef\u80fd\u4f1a\u6536\u96c6\u548c\u4f7f\u7528\u60a8\u7684\u76f8\u5173\u4fe1\u606f\u3002...",
                        "",loginWnd.id+16,loginWnd.id+17,false,loginWnd,btnStr);
                CustomScreen box=CtrlManager.QueryCustomScreen(1);
                if (box!=null){
                    Button btnOK=(Button)box.getCtrl(1004);
                    Button btnCancel=(Button)box.getCtrl(1005);
                    btnOK.setText("同意协议");
                    btnCancel.setText("拒绝");
                }
                return;
            }
        }
        if (flush){
            // Remembers the selection in var 1 and rebuilds the grid centred with a 40-pixel
            // offset.
            int sel=grid.getSel();
            c.setVarAt(1,new MyInteger(sel));
            // The image frame base is 1 minus count mod 6; count 4 gives -3. Each cell uses frame
            // base plus index, and the selected cell is redrawn from the second image set.
            int frame=1-count%6;
            grid.setMode(256,true);
            grid.tensileGridAmount(count);
            grid.setPospx(0,MyGameCanvas.ch+40-grid.height>>1);
            for (int i=0;i<count;i++){
                Button btn=new Button("",0,0);
                btn.setImage(new ImagePointer(5028222,i+frame));
                grid.setGridObj(btn,i);
            }
            Button btn=new Button("",0,0);
            btn.setImage(new ImagePointer(5039526,frame+sel));
            grid.setGridObj(btn,sel);
        }
    }

    /**
     * 安全锁
     */
    public CustomScreen openSecurityWnd(CustomScreen c,int type){
        if (c==null)c=CtrlManager.openCtrl(46);
        // Type 0 sizes the window down to control 46015. Other types switch to panel 46020 and
        // focus 46021.
        if (type==0){
            ScreenBase b=c.getCtrl(46015);
            c.wnd_height=b.py+b.height-10;
        }else{
            BusinessOne.correctChatWnd(c,true);
            c.setWndCtrlActive(46006,false,0);
            c.setWndCtrlActive(46020,true,1);
            c.setFocusedId(46021);
        }
        return c;
    }
    public void securityWndLeftCtrl(CustomScreen c){
        int id=c.getfocusedID();
        switch (c.getfocusedID()){
            case 46007:
            case 46009:
            case 46011:
            case 46013:
                InputForm.displayable("",11,512,id,c);
                break;
            case 46014:
                // All four fields, 46007 to 46013, must pass isPasswordEnough, and the first
                // failure stops the check. After that both pairs must match.
                for (int i=46007;i<46014;i+=2){
                    if (!isPasswordEnough(c,i))return;
                }
                if (isSameString(c,46007,46009,Const.other_str[640])
                        &&isSameString(c,46011,46013,Utils.substituteString(Const.other_str[640],"密码","修改码"))){
                    PacketProcess.getInstance().createPacket(1205,new MyShort((short)1),
                            new MyString(((Edit)c.getCtrl(46007)).getString()),new MyString(((Edit)c.getCtrl(46011)).getString()));
                }
                break;
            case 46021:
                {
                    Grid grid=(Grid)c.focusedCtrl;
                    int line=grid.getGridCurLine();
                    if (line==0){
                        PacketProcess.getInstance().createPacket(1205,new MyShort((short)3));
                        MyGameCanvas.setConnectNowTime(true,false);
                    }else if (line==1||line==2){
                        if (CustomScreen.getScreenBase(c,id,1000)!=null)
                            openSecPasswordWnd(null,grid.getGridCurLine()==1?4:5,grid.getString());
                    }else if (line==3){
                        CtrlManager.EditBox(c.getCtrl(46031).getString(),"",c.id+2,-1,false,c,null);
                    }else if (line==4){
                        CtrlManager.closeAllScreen(0);
                        PacketProcess.getInstance().createPacket(1081,new MyInteger(EntityManager.s_pUser.getID()),
                                new MyByte((byte)2),new MyInteger(Const.ClientVec));
                    }
                    break;
                }
            default:
                break;
        }
    }
    /**
     * Rejects text under six characters, so five characters fail. It also rejects text equal to
     * Business.passWord, when that is set. Focus moves to the failing field.
     */
    private boolean isPasswordEnough(CustomScreen c,int id){
        String str=c.getCtrl(id).getString();
        if (str.length()<6){
            CtrlManager.MessageBox("密码或修改码长度不能小于6");
            c.setFocusedId(id);
            return false;
        }
        if (Business.passWord!=null&&str.equals(Business.passWord)){
            CtrlManager.MessageBox("密码或修改码不能与账号密码相同");
            c.setFocusedId(id);
            return false;
        }
        return true;
    }
    private boolean isSameString(CustomScreen c,int id,int id2,String msg){
        // On a mismatch the message shows and focus moves to the second field.
        if (!c.getCtrl(id).getString().equals(c.getCtrl(id2).getString())){
            CtrlManager.MessageBox(msg);
            c.setFocusedId(id2);
            return false;
        }
        return true;
    }
    public CustomScreen openSecPasswordWnd(CustomScreen c,int type,String title){
        if (c==null)c=CtrlManager.openCtrl(47);
        // Var 0 holds the type as a short. secPasswordWndLeftCtrl sends it as the subcommand of
        // 1205.
        c.setVarAt(0,new MyShort((short)type));
        c.titleCtrl(title);
        // Type 5 copies control 47021's text into button 47010.
        if (type==5)((Button)c.getCtrl(47010)).setText(c.getCtrl(47021).getString());
        c.setWndCtrlPos(47010);
        return c;
    }
    public void secPasswordWndLeftCtrl(CustomScreen c){
        int id=c.getfocusedID();
        if (id==47011||id==47013||id==47015){
            InputForm.displayable("",11,512,id,c);
        }else if (id==47016){
            // Checks all three fields, 47011, 47013 and 47015, then requires the second and third
            // to match.
            for (int i=47011;i<47016;i+=2){
                if (!isPasswordEnough(c,i))return;
            }
            if (isSameString(c,47013,47015,Const.other_str[640])){
                PacketProcess.getInstance().createPacket(1205,c.getVarAt(0),
                        new MyString(((Edit)c.getCtrl(47011)).getString()),new MyString(((Edit)c.getCtrl(47013)).getString()));
                MyGameCanvas.setConnectNowTime(true,false);
            }
        }
    }

    /**
     * 窗口初始化变量
     */
    public void businessTwoOnInit(int idWnd,CustomScreen c){
        // Seeds the vars the handlers later read with getData or change with setType, so those
        // calls find a slot. Windows 70 and 72 start as type 2808. Window 67 var 3 holds its
        // creation time, and window 73 var 0 holds the page size.
        if (idWnd==10){
            c.setVarAt(0,new MyInteger(0));
            c.setVarAt(1,new MyInteger(0));
            c.setVarAt(2,new MyInteger(0));
        }else if (idWnd==70){
            c.setVarAt(0,new MyShort((short)2808));
            c.setVarAt(1,new MyString(""));
            c.setVarAt(2,new MyString(""));
        }else if (idWnd==66){
            c.setVarAt(0,new MyInteger(0));
        }else if (idWnd==67){
            c.setVarAt(0,new MyInteger(0));
            c.setVarAt(1,new MyInteger(0));
            c.setVarAt(2,new MyInteger(0));
            c.setVarAt(3,new MyLong(System.currentTimeMillis()));
            c.setVarAt(4,new MyInteger(0));
        }else if (idWnd==72){
            c.setVarAt(0,new MyShort((short)2808));
        }else if (idWnd==73){
            c.setVarAt(0,new MyInteger(((Grid)c.getCtrl(73014)).getSelMaxLine()));
            c.setVarAt(1,new MyString(""));
        }
    }
    /**
     * Type 2808 maps to 10901 and 2833 to 10902. Any other type, such as 2843, maps to 10904.
     */
    public int getAuctionNPCID(int type){
        if (type==2808)return 10901;
        if (type==2833)return 10902;
        return 10904;
    }


    /**
     * The auction browse submenus index this array by grid line. Each element's text is split on
     * "_", and a null array opens no submenu.
     */
    public  static MyDataType m_screenTempData[];
    public  static MyDataType m_screenTempData2[];
    public  static Vector m_skillequipmagic,m_skillequipmagic_eudemon,m_screenTempVec;
    /**
     * Start time of the floating message now on screen; 0 means the timer has not started.
     */
    public  long m_msgTime;
    /**
     * FIFO queue of floating messages that updateMsgCtrl shows one at a time.
     */
    public  Vector m_msgVec=new Vector();
    public Vector m_npcPoint;
    public long TipTime;
    /**
     * Subtracted from the current time to give the seconds used by the team-PK timer.
     */
    public static long m_offset_time;//时间偏移

    public Business m_Business;
    public Engine   m_Engine;
    public BusinessOne  m_BusinessOne;
    /**
     * Time of the last team-PK text refresh. The refresh runs at most once per second.
     */
    public long	m_TeamPK_HeartTime;
    public int m_TeamPK_Time;
    /**
     * -1 means the team-PK box is inactive. Modes 0-3 choose how the timer text is built.
     */
    public int m_teamPK_mode = -1;
    public String team_pk_str = "";
    public String SystemHelpStr = null;
    public TextEx PKLIstCont;

    /**
     * 提示框内容
     */
    public TextEx textexWndTip = new TextEx(100, 0, 1000, 0);
    /**
     * Refreshes at most once per second. Mode 0 counts up from m_TeamPK_Time; mode 1 counts down
     * and stops updating below 0, so 120 with 30 seconds elapsed shows 90. Mode 2 shows no time.
     * Mode 3 counts up and re-centres the box on the right edge.
     */
    public int drawTeamPKMainTip( Graphics g )
    {
        // Any mode of 0 or above needs PKLIstCont, which team_pk_tip_init creates.
        if( m_teamPK_mode >= 0 )
        {
            if( (System.currentTimeMillis()-m_TeamPK_HeartTime) >= 1000 )
            {
                if( m_teamPK_mode == 0 )
                    PKsetString( m_TeamPK_Time+((System.currentTimeMillis()-m_offset_time )/1000) );
                else if( m_teamPK_mode == 1 )
                {
                    long pksecond = m_TeamPK_Time - (( System.currentTimeMillis()-m_offset_time )/1000);
                    if( pksecond >= 0 )
                        PKsetString( pksecond );
                }
                else if( m_teamPK_mode == 2 )
                    PKsetString( -1 );
                else if( m_teamPK_mode == 3 )
                {
                    PKLIstCont.setPospx( MyGameCanvas.cw-PKLIstCont.width,
                            MyGameCanvas.ch-PKLIstCont.height>>1 );
                    PKsetString( m_TeamPK_Time+((System.currentTimeMillis()-m_offset_time)/1000) );
                }

                m_TeamPK_HeartTime = System.currentTimeMillis();
            }
            PKLIstCont.draw( g );

            // Modes 0-2 return the box's bottom y. Mode 3 and the inactive state return -1.
            if( m_teamPK_mode != 3 )
                return PKLIstCont.py+PKLIstCont.height;
        }
        return -1;
    }

    public void PKsetString( long time )
    {
        if( PKLIstCont == null ) return;
        PKLIstCont.clean();
        StringBuffer strBuf = Utils.AppendStr( null, "" );
        // The prefix team_pk_str is left out while window 24 is open, and a time of -1 leaves out
        // the time.
        if( CtrlManager.QueryCustomScreen( 24 ) == null )
            Utils.AppendStr( strBuf, team_pk_str );
        if( time != -1 )
            Utils.AppendStr( strBuf, Utils.getTimeString( time ) );
        PKLIstCont.addContent( strBuf.toString() );
        // Resizes the box height to the content plus 5.
        PKLIstCont.setWH( 0,PKLIstCont.getTotalHeight()+5 );	
    }


    public void team_pk_tip_init( int mode )
    {
        // A negative mode keeps the current mode and prefix and only ensures the box exists.
        if( mode >= 0 )
        {
            m_teamPK_mode = mode;
            team_pk_str = "";
        }
        // The box is created once, about seven wide characters wide. Its position is fixed by the
        // mode at creation: y 48 at the right edge, or centred vertically with placeholder content
        // in mode 3.
        if( PKLIstCont == null )
        {
            PKLIstCont = new TextEx( Const.fontSmall.stringWidth("国")*7+5, 100, 1000, 256 );
            if(  m_teamPK_mode != 3 )
                PKLIstCont.setPospx( MyGameCanvas.cw-PKLIstCont.width,48 );
            else               
            {
                PKLIstCont.AddContent(" _ ");
                PKLIstCont.setPospx( MyGameCanvas.cw-PKLIstCont.width,MyGameCanvas.ch-PKLIstCont.height>>1 );
            }
        }
    }

    public void free_team_pk_tip()
    {
        // Resets mode and box so drawTeamPKMainTip returns -1 until the next init.
        m_teamPK_mode = -1;
        PKLIstCont = null;
        team_pk_str = "";
        m_TeamPK_Time = 0;
    }
    

    /**
     * 自动刷新登录排队界面
     */
    public void flushLoginTempo() {
        // Does nothing unless login queue window 61 is open. Then it waits for loading to reach
        // 100.
        CustomScreen cs=CtrlManager.QueryCustomScreen(61);
        if (cs==null)return;
        try {
            if (MyGameCanvas.loadPercent>=100){
                MapObject.canTalkNpcKey = false;
                MyGameCanvas.getInstance().renderPercent( 100 );
                // Resetting the load percentage to 0 means this entry sequence runs once per time
                // loading completes.
                MyGameCanvas.loadPercent = 0;
                MyGameCanvas.m_eLoadIcon = ISpriteEx.clearISpriteEx(MyGameCanvas.m_eLoadIcon);
                if( MyGameCanvas.m_LogoImg != null ) MyGameCanvas.m_LogoImg.free();
                if( MyGameCanvas.m_FourRectImg != null ) MyGameCanvas.m_FourRectImg.free();
                CtrlManager.closeAllScreen(0);
                CtrlManager.openCtrl( 3,(byte)3,GameScreen.getInstance() );
                // A pending map position (nextMapX not -1) is applied, then cleared to -1.
                if ( EntityManager.s_pUser.nextMapX != -1 )
                {
                    EntityManager.s_pUser.setMapPosition(EntityManager.s_pUser.nextMapX, EntityManager.s_pUser.nextMapY);				
                    EntityManager.s_pUser.nextMapX = -1;
                    EntityManager.s_pUser.nextMapY = -1;
                }
                MapEx.getInstance().SortMapObj();
                Engine.getInstance().enterState( 1, false );
                Engine.getInstance().enterState( 16384, true );

                // Sends the entry requests in order: action 105, then 1040/12, then 1529 once per
                // process, then 1303/7.
                CmdProcessor.sendActionPacket( (short)105, EntityManager.s_pUser.getID(), (short)0, (short)0, (short)0, 0 );

                PacketProcess.getInstance().createPacket( 1040, new MyByte((byte)12));
                if (!haveLoginEX){
                    haveLoginEX=true;
                    PacketProcess.getInstance().createPacket(1529);
                }
                PacketProcess.getInstance().createPacket(1303, new MyByte((byte)7));
            }
        }catch( Exception e ){
        }
    }
    public void setLoginTempoTextInit(String str ){
        CustomScreen cs=CtrlManager.QueryCustomScreen(61);
        // Does nothing if window 61 or its text control is absent.
        if (cs==null||cs.getCtrl( 61001)==null)return;
        TextEx t = (TextEx)cs.getCtrl( 61001);
        t.clean();
        t.AddContent(str);
    }


    /**
     * The focused control id for which the tooltip may draw; wndTipDraw compares it with the
     * current focus.
     */
    public int m_TipVisbleId;
    public  void setTipVisble(int id)
    {
        m_TipVisbleId = id;
        // Ids below 1 also empty the tooltip and shrink it to 1×1. The draw check needs a height
        // above 1, so the tooltip stops showing.
        if (id<1)
        {
            textexWndTip.clean();
            textexWndTip.setWH(1, 1);
        }
    }

    public void getTipInFo(int id,int px,int py,String[] strInfo){
        // Clearing TipTime restarts the 1.5-second delay for the new content.
        TipTime = 0;
        if( strInfo == null )
        {
            textexWndTip.clean();
            textexWndTip.setWH( 0, 1 );
            return;
        }

        textexWndTip.setPospx( px, py );
        tipWndAddStr( strInfo, 100 );
    }
    public void wndTipDraw(Graphics g,CustomScreen cs)
    {
        // Draws only if this window is the top one (its id/1000 matches), its focused control is
        // the tip's id, and the tooltip has content.
        if( CtrlManager.getTopWnd(1)==cs.id/1000 && m_TipVisbleId==cs.getfocusedID()	//获得首位窗口焦点
                && textexWndTip.height>1 )
        {
            if( TipTime == 0 )
                TipTime = System.currentTimeMillis();

            // The first qualifying frame starts the timer, and the tooltip appears once 1500 ms
            // have passed.
            if( (System.currentTimeMillis()-TipTime)>1500)
            {
                Utils.drawSEMITransBK(g, textexWndTip.px-1, textexWndTip.py, textexWndTip.width+2, textexWndTip.height+1, textexWndTip.width+2, 0);
                g.setColor( Const.COLOR_Button_Focuse_BK );	
                g.drawRect(textexWndTip.px-1,textexWndTip.py,textexWndTip.width+2,textexWndTip.height+2);
                textexWndTip.draw(g);
            }
        }
    }
    private void tipWndAddStr(String []str,int width ) {
        textexWndTip.clean();
        // Sets the width first so the text wraps to it, then sets the height from the wrapped
        // content.
        textexWndTip.setWH( width,1 );
        if (str==null) return;

        int end=str.length;
        for( int i=0; i<end; i++ ){
            textexWndTip.addString( str[i] );
        }
        textexWndTip.setWH( 0,textexWndTip.getTotalHeight() );

        int px,py;
        // A box that overflows the right edge is centred if it is wider than its x, otherwise
        // placed to the left of the anchor. With cw 240, px 180 and width 100, it goes to 80.
        if( textexWndTip.px + textexWndTip.width > MyGameCanvas.cw  ) {		//屏幕宽
            if( textexWndTip.width > textexWndTip.px )
                px = (MyGameCanvas.cw-textexWndTip.width)/2;
            else
                px = textexWndTip.px - textexWndTip.width;
        }else
            px = (int)textexWndTip.px;

        // Very tall overflow past ch+36 pins the bottom 18 above the screen bottom. Smaller
        // overflow past ch-36 moves the box above the anchor.
        if( textexWndTip.py + textexWndTip.height > MyGameCanvas.ch+36     //屏幕高
                && textexWndTip.height > textexWndTip.py-18 )
            py = MyGameCanvas.ch-textexWndTip.height-18;
        else if( textexWndTip.py + textexWndTip.height > MyGameCanvas.ch-36 ) {	
            py = textexWndTip.py - textexWndTip.height;
        }else
            py = (int)textexWndTip.py;
        textexWndTip.setPospx( px,py );
    }
    public boolean isCanFuse( MyDataType []m_itemData, int itemType )
    {
        // Null or empty data gives false. Otherwise it is true if any element's getData equals
        // itemType.
        if (m_itemData==null)return false;
        for( int i=m_itemData.length-1; i>=0; i-- ){
            if( itemType == m_itemData[i].getData() )
                return true;
        }
        return false;
    }
    public void updateMsgCtrl() {
        // While m_msgTrue is false, the queue waits; it resumes once window 50 is closed.
        if (!m_msgTrue){
            if (CtrlManager.QueryCustomScreen(50)==null)m_msgTrue=true;
        }else{
            if (m_msgVec==null) return;
            if (m_msgVec.size()>0){
                // The head of the queue is shown first. After 2000 ms it is removed and textBack
                // cleared, so the next call shows the following message.
                if (textBack==null){
                    messageBox((String)m_msgVec.elementAt(0));
                }else{
                    if (m_msgTime==0)m_msgTime=System.currentTimeMillis();
                    if (System.currentTimeMillis()-m_msgTime>2000){
                        m_msgVec.removeElementAt(0);
                        textBack=null;
                        m_msgTime=0;
                    }
                }
            }
        }
    }
    
}
