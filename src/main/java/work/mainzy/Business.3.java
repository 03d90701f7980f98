package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.Utils;
import java.util.Vector;

import work.api.ApiEventListener;
import work.api.Const;
import work.api.ImagePointer;
import work.highwnd.InputForm;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Edit;
import work.ui.Grid;
import work.ui.StringList;
import work.ui.TextEx;

public class Business
{
	public static int ServerLineIndex;			//当前Server线路索引
	public Vector data;
	public BusinessOne m_BusinessOne;
	public Engine m_Engine;
	public int wnd_id_mode;
	public int wnds_id_abrogate;
	
	public long beginEndTime[] = new long[2];
	
	public void selRole(CustomScreen wnd, int keyNow, boolean flush)
	{
		int wnds_nWidth = 999;

		int wndid_tmp = 4007;

		//取最小的格子宽度；比它宽的格子就是放大的选中格子
		for(int i = 0; i < 3; i++) {
			int nWidth = ((Grid)wnd.getCtrl(4007 + i)).width;
			if(nWidth <= wnds_nWidth) {
				wnds_nWidth = nWidth;
			}
			else {
				wndid_tmp = 4007 + i;
			}
		}

		// A flush only moves the focus to the enlarged cell and does not rebuild the grids.
		if(flush == true) {
			wnd.setFocusedId(wndid_tmp);
			return;
		}

		wnd.setWndCtrlActive(4007, true, 1);

		if(wndid_tmp == wnd.getfocusedID() && wndid_tmp == 4008)
		{
			if(keyNow == Const.KEY_VALUE[4])
				wnd.setFocusedId(4007);
		}
		for(int i = 0; i < 3; i++) {

			Grid grd = (Grid)wnd.getCtrl(4007 + i);
			grd.clear();
			// Without a role list the grids are already cleared and the later button and position
			// updates are skipped.
			if (m_BusinessOne.m_LoginRole == null)
				return;
			Vector vct = m_BusinessOne.m_LoginRole;
			// Three grids read three role entries, so the role list must hold at least three rows.
			MyDataType[] data = (MyDataType[]) vct.elementAt(i);
			int roleId = ((MyInteger) data[2]).getData();

			//如果是选中的格子，那么就变大
			boolean bFlushUse = (wnd.getfocusedID() == 4007 + i);

			int nActionId = 0;  				//非选择状态
			if(bFlushUse) nActionId = 1;		//选择状态

			int nWidth = wnds_nWidth;
			if(bFlushUse)
				nWidth = (nWidth*10)/9;		//先扩展1/9
			int rd = 5;
			// The picture column gets 5/16 of the width, e.g. 200*5/16 = 62, and the text column
			// the other 138; an empty slot (role id 0) gives the whole width to column 0.
			int firsWith = (nWidth*rd)/(rd+11);
			if(roleId == 0)
			{
				firsWith = nWidth;
			}
			grd.setWH(nWidth , 0);

	 		grd.setWL(new int[] {  firsWith,nWidth-firsWith}, null, null);
			grd.px =(short)((MyGameCanvas.cw-nWidth)>>1);
	 		if(roleId != 0)
	 		{
				int[] jobAction = {2010, 4010, 2010, 1010, 1010, 2010, 1010, 3010, 0, 5010};
				// Only the two digits above the millions place pick the job, e.g. 3051234 gives
				// 3051234/1000000 = 3, 3 % 100 = 3; anything outside the table falls back to entry
				// 0.
				int jobIdx = data[17].getData()/1000000%100;
				if(jobIdx < 0 || jobIdx >= jobAction.length) jobIdx = 0;
				int gid_5_Id = jobAction[jobIdx];

				if(bFlushUse == true)
				{
					gid_5_Id = gid_5_Id/100;
					gid_5_Id = gid_5_Id*100;
					gid_5_Id += 50;
				}

				TextEx textctl = new TextEx(grd.getGridArryWidth(1), 32, 1000,1);
				textctl.addString("*6"+Const.text_str[154]+"：" + data[5].toString(),false);// 人物等级

				textctl.addString("*6"+Const.other_str[118]+"："+data[1].toString(),false);//人物名字

				// The stored value is subtracted from 1, so a value of 0 reads entry 221 and 1
				// reads entry 220; other values index outside that pair.
				textctl.addString("*6"+ Const.text_str[21]+"：" +Const.other_str[( 1 - data[3].getData()) + 220],false);

				textctl.setWH(0, textctl.getTotalHeight());
				grd.setGridObj(textctl, 1);

				final int MAX_MORPH_WEAPON_COUNT=7;

		 		Button btn = new Button("",45, grd.height, 0);
				
				if(data[21].getData() != 0) //骑宠
		 			btn.setSprite(Engine.createMounts(data[21].getData(), false, ( roleId/100000), null));
				else
				{
			 		btn.createSpriteImage(  data[2].getData()  ,0,2, 0);//绘制人物
			 	}
				String idx = btn.getSprite().getActionIndex(gid_5_Id);
				if(null  == idx)
				{
					//选中动作不存在时使用普通动作
					idx = btn.getSprite().getActionIndex(jobAction[jobIdx]);
				}

		 		btn.getSprite().setAction(Integer.parseInt(idx), 0);

		 		//武器类清空
		 		ISpriteEx.setISpriteWeapon(btn.getSprite(), -1);

				// Equipment pairs start at slot 8 as (image, quality), so k runs over slots 8/9 up
				// to 20/21; a pair with quality 0 is skipped.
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
	 			Button btn = new Button("",1,29,0);
	 			btn.setSprite(ISpriteEx.readSpriteEx(6050000, nActionId));
	 			grd.setGridObj(btn,0);
	 		}
		}
		if(wndid_tmp != -1)
		{
			// When the second or third cell is enlarged the left button is shown and the focus
			// saved, because switching the active grid would otherwise move the focus.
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
		wnd.setWndCtrlPos(4007);
	}
	
	public void load_NewRoleWnd(CustomScreen screen, String sHead, boolean own)
    {
    	
    	if(sHead != null)
    	{
    		CtrlManager.closeCtrl(2);
 			CtrlManager.closeCtrl(109);

	    	Edit easset = (Edit)screen.getCtrl(10002);
	    	easset.setEditString(sHead);
	    	easset.setMode(1, false);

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
	    	int nRow =  ZG.getGridCurLine();
	    	int p = ZG.getSel();

	    	String[] shape = {Const.text_str[21],"发型","兵器"};
	    	String[] str = {"好汉","女侠"};
	    	String[] JOB = {"剑","扇","刀","枪","锤","鞭","斧","弓"};
	    	int typeId = nRow;
	    	boolean oldrightkey = false;

			// Left, or confirm on column 0 of a row, steps the value back; right, or confirm on
			// column 2, steps it forward. Each row uses four grid columns.
			if((keyNow == Const.KEY_VALUE[2])||(keyNow == Const.KEY_VALUE[6] && p % 4 == 0))
	    	{
	    		   ((MyInteger)wnd.getVarAt(nRow)).nData--;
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
	    	// The counters can go below zero, so the absolute value is folded into the option
	    	// count, e.g. -3 % 4 gives Sharp 3.
	    	Face = Math.abs(Face);
			Sharp = Math.abs(Sharp);
		    Job = Math.abs(Job);
	    	Face = Face%2;
			Sharp = Sharp%4;
			Job = Job%8;

	    	// Only a change on the weapon row (row 2) sends the weapon choice, as a 1-based value.
	    	if(oldrightkey && typeId == 2)
			{
				PacketProcess.getInstance().createPacket(1602, new MyByte((byte)1), new MyInteger(Job + 1));
			}

	    	Button btn  = (Button)grd.getGridObj(0);
	    	// The character sprite is rebuilt when the face row changes, since the body image
	    	// depends on Face; other rows only swap parts on the existing sprite.
	    	if(typeId == 0 || btn == null)
	    	{
		    	btn = new  Button("",0, grd.height,0);//单位格子的高度
		    	btn.createSpriteImage(  100000 + 100000*(Face)  ,1,0, 0);//绘制人物
		    	grd.setGridObj(btn,0);//nCol
	    	}

	    	ISpriteEx spr = btn.getSprite();
	    	ISpriteEx.setISpriteImg(spr, 1, 102050100+(Face)*100, false, null);
	    	ISpriteEx.setISpriteImg(spr, 5, 103050100+(Face)*100, false, null);
	    	ISpriteEx.setISpriteImg(spr, 8, 104050100+(Face)*100, false, null);
	    	// The hair image puts Face+1 in the hundreds and the style in the ten-thousands, e.g.
	    	// Face 1, Sharp 2 gives 100020200.
	    	ISpriteEx.setISpriteImg(spr, 0, 100000000+(Face+1)*100+(Sharp)*10000, false, null);

	    	int WeaponAnim[] = {2,11,2,4,4,2,4,9};//武器
	    	// WeaponAnim and getAI are indexed by Job, which is always 0 to 7 here, so both tables
	    	// need eight entries.
	    	ISpriteEx.setISpriteImg(spr, WeaponAnim[Job], 200050000+(Job)*1000000, false, null);
	    	ISpriteEx.setISpriteWeapon(spr,12+Job);

	    	int getAI[] = {2080,4080,2070,1060,1060,2070,1060,3130};
	    	String idx = spr.getActionIndex(getAI[Job]);
	    	spr.setAction(Integer.parseInt(idx), 0);
	    	spr.setActionCoutiune(1, true);

			ZG.addGridStrObj(str[(Face)], Const.colorValArray[0], 1);
	    	ZG.addGridStrObj(shape[1] + "" + (1 + Sharp), Const.colorValArray[0], 5);
			ZG.addGridStrObj(JOB[(Job)], Const.colorValArray[0], 9);

			for(int i=0; i<3; i++) {
	    	ZG.addGridStrObj(shape[i],  Const.colorValArray[0], 3+(i*4));
	    	ZG.addGridImgObj(new ImagePointer(5710509,1), i*4, 0);
	    	ZG.addGridImgObj(new ImagePointer(5710509,1), i*4+2, 3);
			}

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
		int _only = 0;
		BusinessTwo.haveLoginEX = false;

		int focusedId = wnd.getfocusedID();
		int line = m_Engine.getMenuSelIndex(_only);
		String tmp = m_Engine.getMenuSelStr(10);
		if (tmp.equals(Const.button_str[41]))
		{
	        CustomScreen scn= CtrlManager.EditBox(Const.other_str[428], Const.other_str[372], CtrlManager.idWndtoidCtrl(4)+4, CtrlManager.idWndtoidCtrl(4)+101, true, wnd, null);
	        ((Edit)scn.getCtrl(1003)).setInputType(4);
	        ((Edit)scn.getCtrl(1003)).setCharLimit(13);
	    }
		else if (tmp.equals(Const.text_str[3]))
	    {

	    	// The focused id minus 4007 gives the role slot, so this relies on the focus being on
	    	// one of the three role grids.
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

		longinGame(wnd);

		m_Engine.tcpAccountPoster.start();
		}
		else if(wnd.getfocusedID() == 4014)//只能点击左右按钮
		{
			selRole(wnd, 0,   true );
			// The left and right buttons first put the focus back on the enlarged cell, then
			// replay the arrow key so the grid handles the move.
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

				int nRow =  grd.getGridCurLine();

				MyDataType[] data = (MyDataType[])((Vector)wnd._getVarAt(_only)).elementAt(nRow);
				String[] Counts = new String[data[3].getData() ];
				String[] ls = {"一","二","三","四","五","六","七","八","九"};
				// Line names come from a nine-entry table, so a server with more than nine lines
				// would index past it.
				for(int i = _only; i < Counts.length; i++)
				{
					  String tmpls = ls[i]+" 线";
					  Counts[i] = tmpls;
				}
				Engine.createMenu(Counts, wnd);
		}
		else if (focusedId != 4001)//焦点不在分线列表框
		{

			// Outside the line list the focus is taken to be a role grid; an empty slot (id 0)
			// asks to create a role instead of opening the menu.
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
        TextEx ex = (TextEx)wnd.getCtrl(1001);
        ex.clean();
        ex.AddContent(sContent);

        if(wnds_sButton.equals("") == true)wnd.disactiveCtrl(1002);
        else wnd.setButtonString(1002, wnds_sButton);

		setWndMode(stEdit_mode, wnds_String, wnd);

        this.wnd_id_mode = wnd_id_mode;
        this.wnds_id_abrogate = wnds_id_abrogate;
        wnd.listener = listener;
    }

    public void closeMessage(int eg_mouse, CustomScreen wnd)
    {
        if( (wnd.mode & 0x10) != 0)
        {
	        if( beginEndTime[0] != 0)
	        {
	            // The fade only starts once the stored delay has passed since the start time.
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
							// Every visible message line fades by 2 per call, and the window stays
							// open while the last of them is still at or above zero.
							ctrl.colorPercent -= 2;
							ex = ctrl;
						}
	                }

	                if(ex != null && ex.colorPercent >= 0)
	                {
	                    return;
	                }

	                CtrlManager.closeCtrl(50);
	                beginEndTime[0] = 0;
	            }
	        }
        }

        if( (wnd.mode & 0x20) != 0)
        {
            if(eg_mouse != 0)
            {
                wnd.mode |= 0x10;
                // A click on a click-to-close message turns on the timed close with start time 1,
                // so the elapsed time is already past any normal delay and the fade starts at
                // once.
                beginEndTime[0] = 1;
            }
        }

    }

    public void setPospx(int gatpy, CustomScreen wnd)
    {
    	wnd.py = (short)gatpy;
		if( (wnd.mode & 0x40) != 0)
        {
            TextEx ex = (TextEx)wnd.getCtrl(50001);
            ex.setPospx(wnd.px+((wnd.width - ex.getTotalWidth())>>1), gatpy+5);
        }
        else if( (wnd.mode & 0x80) != 0)
        {
            TextEx ex = (TextEx)wnd.getCtrl(50002);
            ex.setPospx(wnd.px +((wnd.width - ex.getTotalWidth())>>1), gatpy+5);

            ex = (TextEx)wnd.getCtrl(50003);
            ex.setPospx(wnd.px +((wnd.width - ex.getTotalWidth())>>1), wnd.getCtrl(50002).py + wnd.getCtrl(50002).height);
        }
        else if( (wnd.mode & 0x100) != 0)
        {
            wnd.getCtrl(50004).setPospx(0, gatpy+5);
        }
    }

    public int setAddString(String title, String condien, int setmode, long delay, CustomScreen wnd)
    {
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
	    		// The colour of every row comes from the first character of row 0, and each row's
	    		// first character is cut off before showing; rows are split on "_@".
	    		grd.addGridStrObj(rows[row_idx].substring(1, rows[row_idx].length()), Const.colorValArray[Integer.parseInt(rows[0].substring(0, 1))], row_idx);
	    	}
	    	needHeight = grd.height+10;
        }

		if(ex != null) {
			// A start value of -1 matters only to the fade code; a new text starts below zero, so
			// without a fade in progress the close step runs as soon as the delay ends.
			ex.colorPercent = -1;
		}

        //定时关闭
        if( (wnd.mode & 0x10) != 0)
        {
            // Setting the start time turns on the timed close in closeMessage; a start of 0 means
            // no timer is running.
            beginEndTime[0] = System.currentTimeMillis();
            beginEndTime[1] = delay;
        }

        disactiveCtrl(wnd);

        return needHeight;
    }

    public void disactiveCtrl(CustomScreen wnd)
    {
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
        CustomScreen wnd = CtrlManager.openCtrl(45);
        if(wnd == null) return;
        wnd.titleCtrl(Const.text_str[18]);
        ((StringList)wnd.getCtrl(45004)).setSel(mapid);
        wnd.initPageData(45003, 2, 0, ((Grid)wnd.getCtrl(45003)).getSelMaxLine(), null);
        mapFindRoadFlushWnd( wnd);
    }

    public void mapFindRoadFlushWnd(CustomScreen wnd)
    {
        // Row 0 of the list hides the two action buttons; any other row shows them.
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
	
}
