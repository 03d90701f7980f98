package work.mainzy;
import base.math.AStar;
import base.math.Node;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyString;
import base.utils.Packet;
import base.utils.Utils;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.Npc;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.StringList;

public class Business
{

    private static Business bs;
    public Engine m_Engine;
    public BusinessOne m_BusinessOne;
    public static MyDataType m_autoFindCurPoint[];
    public static Vector m_findPathVec;
    public Vector m_autoFindRoad;
    public int m_mapMultiple = 1;
    public Vector m_mapFindRoadStringListVec = null;
    public int m_maxSize = 0;
    public int m_autoactive = 1;
    public Vector data;
    
    public Grid mapFindRoadInit(CustomScreen customscreen)
    {
    	int nSel = (byte)((StringList)customscreen.getCtrl(45004)).getSel();
        if((byte)nSel == 0)
            return null;
        Grid grid = (Grid)customscreen.getCtrl(45003);
        grid.clear();
    	int nCount = EntityManager.m_mapFindRoadVec.size();
        if(nCount == 0)
        {
            customscreen.disactiveCtrl(45003);
            return null;
        }
        if(m_mapFindRoadStringListVec == null)
            m_mapFindRoadStringListVec = new Vector();
        m_mapFindRoadStringListVec.removeAllElements();
        // 每条寻路数据中依次取出的列
        byte columnOrder[] = {};
        
        for(int i = 0; i < nCount; i++)
        {
        	MyDataType adata[] = (MyDataType[])EntityManager.m_mapFindRoadVec.elementAt(i);
        	if(nSel == 0 || adata[2].getData() == nSel)
        	{
        		for(int j = 0; j < 5; j++)
        		    m_mapFindRoadStringListVec.addElement(adata[columnOrder[j]]);

        		Npc npc = EntityManager.getNpc(adata[0].getData());
        		if(npc != null)
        		    m_mapFindRoadStringListVec.addElement(new MyByte(npc.s_taskNpcFlag));
        		else
        		    m_mapFindRoadStringListVec.addElement(new MyByte((byte)0));
        	}
        }
        if(!CustomScreen.isActiveCtrl(customscreen, 45003, 45003, m_mapFindRoadStringListVec.size() > 0))
        	return null;
        int maxCol = grid.getSelMaxCol();
        int nSize = m_mapFindRoadStringListVec.size();
        int size = nSize / 6;
        Grid _grid = grid;
        _grid.tensileGridAmount(size * maxCol);
        int w0 = grid.getGridArryWidth(0);
        int w1 = grid.getGridArryWidth(1);
        for(int i = 0; i < size; i++)
        {
            int n = i * 6;
            int nBugId = ((MyByte)m_mapFindRoadStringListVec.elementAt(n + 5)).getData();
            String s = "";
            int color = 0;
            if(nBugId == 1)
            {
                color = Const.colorValArray[0];
            } else
            if(nBugId == 2)
            {
                color = Const.colorValArray[4];
            } else
            if(nBugId == 3)
            {
                color = Const.colorValArray[6];
            } else
            if(nBugId == 4)
            {
                color = Const.colorValArray[6];
            }
            Button button = new Button(s, color, 0);
            button.setWH(w0, 0);
            grid.setGridObj(button, i * maxCol + 0);
            button = new Button(((MyString)m_mapFindRoadStringListVec.elementAt(n + 0)).getString(), Const.colorValArray[4], 0);
            button.setMode(4, false);
            button.setWH(w1, 0);
            grid.setGridObj(button, i * maxCol + 1);
            StringBuffer stringbuffer = Utils.AppendStr(null, ((MyByte)m_mapFindRoadStringListVec.elementAt(n + 1)).bData);
            Utils.AppendStr(stringbuffer, ",");
            Utils.AppendStr(stringbuffer, ((MyByte)m_mapFindRoadStringListVec.elementAt(n + 2)).bData);
            grid.setGridObj(new Button(stringbuffer.toString(), Const.colorValArray[4], 0), i * maxCol + 2);
        }

        grid.resetIndex();
        customscreen.wnd_height = grid.py + grid.height;
        return grid;
    }
    
    public void mapFindRoadLeftCtrl(CustomScreen customscreen)
    {
        if(customscreen.getfocusedID() == 45003)
        {
            StringList stringlist = (StringList)customscreen.getCtrl(45004);
            int i = stringlist.getSel();
            if(i == 0)
            {
                String as[] = {
                    Const.button_str[2], Const.button_str[12], Const.button_str[23], Const.text_str[153], Const.button_str[97], Const.button_str[20], Const.text_str[68]
                };
                Engine.createMenu(as, customscreen);
                return;
            }
            Grid grid = (Grid)customscreen.getCtrl(45003);
            i = grid.getGridCurLine();
            if((grid.mode & 0x2000) != 0)
                i += grid.m_saveData[0];
            if(m_mapFindRoadStringListVec == null || m_mapFindRoadStringListVec.size() == 0)
                return;
            MyByte mybyte = (MyByte)m_mapFindRoadStringListVec.elementAt(i * 6 + 1);
            MyByte mybyte1 = (MyByte)m_mapFindRoadStringListVec.elementAt(i * 6 + 2);
            int nData = ((MyDataType)m_mapFindRoadStringListVec.elementAt(i * 6 + 4)).getData();
            if(nData == 0)
            {
                MyGameCanvas.setConnectNowTime(false, false);
                m_autoactive = ((MyByte)m_mapFindRoadStringListVec.elementAt(i * 6 + 3)).getData();
                findRoad(MapEx.getInstance().m_ID, mybyte.bData, mybyte1.bData);
                if(m_findPathVec != null)
                    CtrlManager.closeCtrl(45);
            } else
            {
                MyGameCanvas.setConnectNowTime(true, false);
                PacketProcess.getInstance().createPacket(1145, new MyByte((byte)0), new MyInteger(nData), mybyte, mybyte1);
                CtrlManager.closeCtrl(45);
            }
        }
    }

    
    public void mapFindRoadMenuCommand(CustomScreen customscreen)
    {
        m_BusinessOne.playerMenuCommand(customscreen, CustomScreen.getScreenBase(customscreen, 45003, 1000).upID, CustomScreen.getScreenBase(customscreen, 45003, 1001).getString(), m_Engine.getMenuSelStr(10));
        CtrlManager.closeCtrl(45);
    }
    
    /**
     * 查寻寻路信息
     * @param newMapID 地图id
     * @param nextX 横坐标
     * @param nextY 纵坐标
     */
    public boolean findRoad(int newMapID, int nextX, int nextY)
    {
        byte myFly = EntityManager.s_pUser.m_FlightBlock;
        int oldMapID = MapEx.getInstance().m_ID;
        if(User.followLeaderFlag)
        {
            CtrlManager.MessageBox(Const.other_str[594]);
            return false;
        }
        if(oldMapID / 100 != newMapID / 100)
        {
            CtrlManager.MessageBox(Const.other_str[369]);
            return false;
        }
        m_maxSize = 0;
        m_findPathVec = null;
        Node end = new Node(nextX, nextY);
        Node start = new Node(EntityManager.s_pUser.m_ucmapX, EntityManager.s_pUser.m_ucmapY);
        m_findPathVec = AStar.getInstance().find(myFly, start, end, 0x1000);
        if(m_findPathVec == null && !User.followLeaderFlag)
        {
            CtrlManager.MessageBox(Const.other_str[117]);
            return false;
        } else
        {
            m_maxSize = m_findPathVec.size() - 1;
            return true;
        }
    }

    /* 根据传入的参数做一次寻路 */
    public void findRoadCtrl(int nextMapID, int nextX, int nextY, boolean is_init)
    {
        byte myFly = EntityManager.s_pUser.m_FlightBlock;
        if(nextMapID / 100 != MapEx.getInstance().m_ID / 100)
        {
            CtrlManager.MessageBox(Const.other_str[369]);
            return;
        }
        Node end = new Node(nextX, nextY);
        if(MapEx.getInstance().isBlock(myFly, nextX, nextY))
        {
            Node start = new Node(EntityManager.s_pUser.m_ucmapX, EntityManager.s_pUser.m_ucmapY);
            Vector pathVec = AStar.getInstance().find((byte)99, start, end, 0x1000);
            if(pathVec != null)
            {
                while(pathVec.size() > 0 && MapEx.getInstance().isBlock(myFly, end.x, end.y))
                {
                    end = (Node)pathVec.lastElement();
                    pathVec.removeElement(end);
                }
            }
        }
        if(is_init && EntityManager.m_mapFindRoadVec != null && EntityManager.m_mapFindRoadVec.size() > 0)
        {
            int count = EntityManager.m_mapFindRoadVec.size();
            for(int index = 0; index < count; index++)
            {
                MyDataType atype[] = (MyDataType[])EntityManager.m_mapFindRoadVec.elementAt(index);
                if(atype[7].getData() != 0)
                    continue;
                MyByte a_mb1 = (MyByte)atype[3];
                MyByte a_mb2 = (MyByte)atype[4];
                if(Math.abs(a_mb1.bData - end.x) < 3 && Math.abs(a_mb2.bData - end.y) < 3)
                {
                    end.x = a_mb1.bData;
                    end.y = a_mb2.bData;
                    m_autoactive = 0;
                    break;
                }
            }
        }
        findRoad(MapEx.getInstance().m_ID, end.x, end.y);
    }

    public void autoFindRoadCtrl()
    {
        if(m_autoFindRoad == null)
            return;
        if(m_autoFindRoad.size() == 0)
        {
            m_autoFindRoad = null;
            return;
        }
        MyDataType apoint[] = (MyDataType[])m_autoFindRoad.elementAt(0);
        findRoad(apoint[0].getData(), apoint[1].getData(), apoint[2].getData());//寻路
        if(m_findPathVec == null)
        {
            CtrlManager.MessageBox(Const.other_str[77]);
            m_autoFindRoad = null;
        } else
        {
            //切换到下一段
            m_autoFindCurPoint = apoint;
            m_autoFindRoad.removeElementAt(0);
        }
    }

    public void isContinueFindRoad()
    {
    	if( EntityManager.s_pUser.getIntParamAt(10) <= 0)
    	{
    		removeFindPathVec(true);
    		return;
    	}
        if(m_Engine.isCurrentState(4096))
        {
            m_Engine.enterState(4096, true);
            mapFindRoad(-1);
        }
    }

    /**
     * 角色实时人物移动
     */
    public boolean mapFindRoad(int flag)
    {
    	if( m_findPathVec == null || m_findPathVec.size() == 0 )
    		return false;

    	if(m_Engine.isCurrentState(4096))
            return false;

    	if( m_Engine.isCurrentState(128) )
        {
            m_Engine.enterState(4096, false);
            return false;
        }
    	if( EntityManager.s_pUser.getIntParamAt(10) <= 0)
    	{
    		removeFindPathVec(false);
    		m_autoFindRoad = null;
    		return false;
    	}
    	
    	if(m_findPathVec.size() > 1)
    	{
            Node findNext = (Node)m_findPathVec.elementAt(1);
            if(EntityManager.s_pUser.m_ucmapX == findNext.x && EntityManager.s_pUser.m_ucmapY == findNext.y)
            {
                m_findPathVec.removeElementAt(1);
                if(m_findPathVec.size() <= 1)
                    return true;
                findNext = (Node)m_findPathVec.elementAt(1);
            }
            EntityManager.s_pUser.move(findNext.x, findNext.y, true, flag);
            if(User.FindNpcKey)
                GameScreen.getInstance().FindMiniNpc_Time = System.currentTimeMillis();//设定移动时间
            return true;
        }
    	
    	//执行到这里说明，角色已经走到目标点了
        EntityManager.s_pUser.normalaction();//置人物动作
        m_findPathVec.removeAllElements();
        m_findPathVec = null;
        m_maxSize = 0;

        int nRoadMaxSize = m_autoFindRoad != null ? m_autoFindRoad.size() : 0;
        if(!User.followLeaderFlag && nRoadMaxSize == 0)
        {
            if(!User.FindNpcKey && !User.m_TouchFlag)
                CtrlManager.MessageBox(Const.other_str[76]);
            if(m_autoactive == 0)
            {
                MapObject obj = MapEx.SaveWillTalkNpc != null ? MapEx.SaveWillTalkNpc : MapObject.focusedMapObj;
                if(m_Engine.triggerPlayerAction(obj))
                {
                    MapObject.setFocuseMapObject(null);
                    MapEx.SaveWillTalkNpc = null;
                    m_autoactive = 1;
                }
            }
        }

        User.m_TouchFlag = false;
        if(nRoadMaxSize > 0)
        {
            //角色走到了中间点
            if(m_autoFindCurPoint == null || MapEx.getInstance().m_ID / 100 != m_autoFindCurPoint[0].getData() / 100 ||
            		EntityManager.s_pUser.m_ucmapX != m_autoFindCurPoint[1].getData() ||
            		EntityManager.s_pUser.m_ucmapY != m_autoFindCurPoint[2].getData())
            {
                m_autoFindCurPoint = null;
                m_autoFindRoad = null;
            } else
            if(m_autoFindCurPoint[3].getData() == 1)
            {
            	//寻找下一个点
                MyDataType apoint1[] = (MyDataType[])m_autoFindRoad.elementAt(0);
                PacketProcess.getInstance().createPacket(1145, new MyByte((byte)3), (MyInteger)apoint1[0]);
                MyGameCanvas.setConnectNowTime(true, false);
            }
        }
        return false;
    }

    public void drawFindRoadScreen(Graphics g)
    {
        if(m_findPathVec == null || m_findPathVec.size() <= 1 || User.followLeaderFlag || User.m_TouchFlag || m_Engine.isCurrentState(4096))
            return;
        int pSize = m_findPathVec.size() - 1;
        if(pSize > m_maxSize)
        {
            return;
        } else
        {
            int px = MyGameCanvas.cw / 2 - 40;
            int py = MyGameCanvas.ch / 2 - 65;
            MyGameCanvas.drawLoadMap(g, px, py, 80, 2, m_maxSize - pSize, m_maxSize, Const.colorValArray[3], 0);
            return;
        }
    }

    public void removeFindPathVec(boolean isShowMsg)
    {
    	if(m_findPathVec == null) return;
    	m_findPathVec.removeAllElements();
        m_findPathVec = null;
        m_maxSize = 0;
        m_autoactive = 1;
        EntityManager.s_pUser.normalaction();
        m_Engine.enterState(4096, true);
        m_autoFindCurPoint = null;
        if(isShowMsg)
        {
            if(!User.m_TouchFlag)
                CtrlManager.MessageBox(Const.other_str[77]);
            m_autoFindRoad = null;
        }
        User.m_TouchFlag = false;
    }

    public void setMapMultiple()
    {
        m_mapMultiple = (MapEx.cellWidth * MapEx.getInstance().cols) / 90;
        Const.MINI_MAP_WIDTH_CURRENTMAP = ((MapEx.cellHeight * MapEx.getInstance().rows) * 90) / (MapEx.cellWidth * MapEx.getInstance().cols) + 5;
    }

    /*
     * 位置转换系数运算
     */
    public Node getVirtual_nodeWorldPoint(Node point)
    {
    	point.x /= m_mapMultiple;
        point.y /= m_mapMultiple;
        return point;
    }

    public Vector findScreenNpc()
    {
        Vector findRoadVector = EntityManager.m_mapFindRoadVec;
        Vector worldTempPointVector = new Vector();
        Node tmp = null;
        //自己先放进去
        MyDataType npcFilter[] = new MyDataType[4];
        User user = EntityManager.s_pUser;
        tmp = MapEx.getInstance().index2worldPoint(user.m_ucmapX, user.m_ucmapY);
        tmp = getVirtual_nodeWorldPoint(tmp);
        npcFilter[0] = new MyInteger(user.getID());
        npcFilter[1] = new MyInteger(tmp.x);
        npcFilter[2] = new MyInteger(tmp.y);
        npcFilter[3] = new MyInteger(-2);
        worldTempPointVector.addElement(npcFilter);
        
        for(int i = 0; i < findRoadVector.size(); i++)
        {
            MyDataType findRoadData[] = (MyDataType[])findRoadVector.elementAt(i);
            if(findRoadData[7].getData() != 0)
                continue;
            //坐标系统转换
            tmp = MapEx.getInstance().index2worldPoint(findRoadData[3].getData(), findRoadData[4].getData());
            tmp = getVirtual_nodeWorldPoint(tmp);
            npcFilter = new MyDataType[4];
            npcFilter[0] = new MyInteger(findRoadData[0].getData());
            npcFilter[1] = new MyInteger(tmp.x);
            npcFilter[2] = new MyInteger(tmp.y);
            if(findRoadData[0].getData() == 0)
                npcFilter[3] = new MyInteger(-1);
            else
            	npcFilter[3] = new MyInteger(findRoadData[6].getData());
            worldTempPointVector.addElement(npcFilter);
        }

        return worldTempPointVector;
    }

    public static final int isKemulator()
    {
        int ret = 0;
        
        try {
            if (Class.forName(new String(new byte[]{})) != null) ret |= 1;
        } catch (Exception e) {}
        
        if (ret == 0) {
            try {
                if (Class.forName(new String(new byte[]{})) != null) ret |= 2;
            } catch (Exception e) {}
        }
        if (ret == 0) {
        	if(Runtime.getRuntime().totalMemory() == 8888888) 
        		ret |= 4; 
        }
        
        if (ret != 0) {
	        Packet packet = new Packet();
	        packet.init(1311);
	        packet.writeByte((byte)8);
	        packet.writeInt(ret);
	        Engine.getInstance().exec(packet.toByteArray());
        }
        
        return ret;
    }
    
    public CustomScreen currMapWndInit(CustomScreen customscreen, int i)
    {
        if(customscreen == null)
            customscreen = CtrlManager.openCtrl(48);
        ((Button)customscreen.getCtrl(48007)).setImage(new ImagePointer(4412620, 2));
        ((Button)customscreen.getCtrl(48007)).setBKImageFlip(0);
        ((Button)customscreen.getCtrl(48010)).setImage(new ImagePointer(4412620, 2));
        ((Button)customscreen.getCtrl(48010)).setBKImageFlip(3);
        ((Button)customscreen.getCtrl(48008)).setImage(new ImagePointer(4412620, 2));
        ((Button)customscreen.getCtrl(48008)).setBKImageFlip(4);
        ((Button)customscreen.getCtrl(48009)).setImage(new ImagePointer(4412620, 2));
        ((Button)customscreen.getCtrl(48009)).setBKImageFlip(5);
        if(i == 0)
            MapEx.m_drawObjSign = true;
        MapObject mapobject = new MapObject(0, 0, EntityManager.s_pUser.direct, 0, 0, 0);
        mapobject.m_FlightBlock = 99;
        mapobject.setMapPosition(EntityManager.s_pUser.m_ucmapX, EntityManager.s_pUser.m_ucmapY);
        customscreen.setVarAt(0, mapobject);
        customscreen.setVarAt(1, new MyInteger(i));
        currMapWndSetPosition(customscreen, mapobject);
        if(i == 1)
            ((Button)customscreen.getCtrl(48006)).setImage(new ImagePointer(4552828, 0));
        else
            customscreen.disactiveCtrl(48006);
        return customscreen;
    }

    private void currMapWndSetPosition(CustomScreen customscreen, MapObject mapobject)
    {
        StringBuffer stringbuffer = Utils.AppendStr(null, "(");
        Utils.AppendStr(stringbuffer, mapobject.m_ucmapX);
        Utils.AppendStr(stringbuffer, ",");
        Utils.AppendStr(stringbuffer, mapobject.m_ucmapY);
        Utils.AppendStr(stringbuffer, ")");
        ((Button)customscreen.getCtrl(48014)).setText(stringbuffer.toString());
    }

    public int currMapDircCtrl(CustomScreen customscreen, int i, int j, int k, int l)
    {
        if(!MyGameCanvas.isPointerInWnd(k, l))
            return j;
        int i1;
        if( customscreen.getCtrl(48006).isVisible() )
        	i1 = 48006;
        else
        	i1 = 48007;
        for(; i1 <= 48011; i1++)
        {
            Button button = (Button)customscreen.getCtrl(i1);
            if(Utils.IsInRect(k, l, button.px, button.px + button.width, button.py, button.py + button.height))
            {
                if(i1 == 48007)
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[4];
                else
                if(i1 == 48008)
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[2];
                else
                if(i1 == 48009)
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[3];
                else
                if(i1 == 48010)
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[5];
                else
                    MyGameCanvas.getInstance().m_serialKeyCode = Const.KEY_VALUE[6];
                return MyGameCanvas.getInstance().m_serialKeyCode;
            }
        }

        return j;
    }
}
