package work.ui;
import base.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import work.api.ApiEventListener;
import work.api.Const;
import work.api.ObjectDatabase;
import work.gameobj.EntityManager;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.BusinessTwo;
import work.mainzy.CmdProcessor;
import work.mainzy.MyGameCanvas;

public class CustomScreen extends ScreenBase implements ApiEventListener {

    private static Business m_Business = Business.getBusiness();
    private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
    private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();

    public ScreenBase focusedCtrl;
  
    public short scrollpy;
    public int wnd_height;
    public short wnd_move;
    
    public int m_ScrollpSpeed = 18;
    public short offset_x = 0;
    public short offset_y = 0;
    private ObjectDatabase ctrlsList = new ObjectDatabase();
    private Vector displayList = new Vector();
    private Vector m_vecVar = new Vector(1);
      
    public boolean wndPageTurning(int i)
    {
        if(i == Const.KEY_VALUE[7])
            return notifyFlushPage(-1);
        if(i == Const.KEY_VALUE[8])
            return notifyFlushPage(1);
        return false;
    }
    
    /**
     * Handles list cycling for control j. The fire key on the focused list returns true; left and
     * right keys step the selection with wraparound, but only while the list itself is not
     * focused.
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
                    // Left from item 0 wraps to the last item; right past the end wraps to 0.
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
    @Override
    public void processInput(String text, int type) {
	// Reject input that does not fit the field's input type
	if (type != 0
		&& (type == 2 ? !Utils.Email(text)
			: (type == 32 ? !Utils.unmeralString(text)
				: ((type == 64 || type == 512) && !Utils.canUseAccount(text.trim())))))
	    CtrlManager.MessageBox(Const.other_str[562]);
	else {
	    if (getCtrl(getfocusedID()) != null
		    && getCtrl(getfocusedID()).getNameflag() == 7)
		setEditString(getfocusedID(), text);
	    switch (id / 1000) {
	    case 3:
		// Chat input is sent only when it is non-empty and does not start with "/".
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
		// The first stored var selects the action: 100 copies the text onto the button, and 2877
		// parses it as an integer.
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
    @Override
    public void destroy()
    {
        // Business-side cleanup for this window runs before the base and child controls are torn
        // down, while they still exist.
        m_Business.destroy(id / 1000);
        super.destroy();
        int i = ctrlsList.getCount();
        for(int j = 0; j < i; j++)
            ((ScreenBase)ctrlsList.throughGet()).destroy();

        ctrlsList.clear();
        displayList.removeAllElements();
        m_vecVar = null;
        Utils.Arris_Icon = null;
    }
    /**
     * Reads the control header from the stream in a fixed order: an int and a byte, then three
     * byte offsets for the focus, left and right ids. The reads must stay in this order to match
     * the stream layout.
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
        // Mode 0x2000000 implies 0x200000, so the horizontal centring below also applies.
        if((pList.mode & 0x2000000) != 0)
            pList.setMode(0x200000, true);
        if((pList.mode & 0x200000) != 0 || (pList.mode & 0x1000) != 0)
        {
            // Centres horizontally when the control fits the screen, else pins it to the left. For
            // example, cw 240 and width 200 give px 20.
            pList.px = (short)(pList.width <= MyGameCanvas.cw ? (MyGameCanvas.cw - pList.width) >> 1 : 0);
        }
        if((pList.mode & 0x800) != 0)
            pList.setPospx(pList.width <= MyGameCanvas.cw ? (MyGameCanvas.cw - pList.width) >> 1 : 0, 
                    pList.height <= MyGameCanvas.ch ? (MyGameCanvas.ch - pList.height) >> 1 : 0);
        // The offsets are relative to this control's id; an offset of 0 leaves upID untouched.
        int j = pList.id + dis.readByte();
        if(j != pList.id)
            pList.upID = j;
        ScreenBase.m_FocusID = j;
        pList.setSysCtrls(pList.id + dis.readByte(), pList.id + dis.readByte());
        pList.init();
        return pList;
    }
    /**
     * Scrolls the window content by one step for the down key (KEY_VALUE[5]) or the up key
     * (KEY_VALUE[4]) and returns the applied delta in pixels. Any other key returns 0 with no
     * change.
     */
    public int ctrlMoveUpdate(int i, int j, int key, int py)
    {
        if(key == 0 || (null != focusedCtrl && (focusedCtrl.mode & 0x80) != 0))
            return 0;
        int k = 0;
        // The visible list area is the screen height less 40 and 16 pixels of fixed chrome.
        int listHeight = MyGameCanvas.ch - 40 - 16;
        // Thumb height is listHeight squared over wnd_height. For example, ch 320 gives listHeight
        // 264; with wnd_height 528 the thumb is 132.
        int iScrollHeight = listHeight * listHeight/ wnd_height;
        short wndMove = wnd_move;
        if(key == Const.KEY_VALUE[5])
        {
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
        // Maps wnd_move onto the free track. With the numbers above, wnd_move 132 gives
        // (264-132)*132/264 = 66.
        if(wnd_height == listHeight)
            scrollpy = 0;
        else
            scrollpy =(short)((listHeight -iScrollHeight) * wnd_move/ (wnd_height - listHeight));
        moveCtrlPy(py, wnd_move);
        // The delta is measured against the value saved before clamping, so a clamped step reports
        // only the distance actually moved.
        k = wnd_move - wndMove;
        updateTouch(k);
        return k;
    }
    /**
     * Shifts a pending touch drag by the distance just scrolled, but only while the pending drag
     * is larger than that distance.
     */
    public void updateTouch(int i)
    {
        if(Math.abs(MyGameCanvas.willMoveY) > Math.abs(i))
        {
            MyGameCanvas.willMoveY += i;
            MyGameCanvas.savePressY -= i;
        }
    }
    public void moveCtrlPy(int py)
    {
        wnd_move = (short)py;
        moveCtrlPy(id / 1000, py);
    }
    /**
     * Packs the window id and offset into a single int as i*10000+j; for example, window 70 with
     * offset 36 gives 700036. Only the top window records it.
     */
    public static void moveCtrlPy(int i, int j)
    {
        if(CtrlManager.getTopWnd(1) != i)
            return;
        m_MovePy[i] = i * 10000 + j;
    }
    public Vector getDisplayList() {
        return displayList;
    }
    public void setButtonString(int i, String s)
    {
        ((Button)getCtrl(i)).setText(s);
    }
    public void setEditString(int i, String s) {
	Edit pEditControl = (Edit) getCtrl(i);
	pEditControl.setEditString(s);
    }
    /**
     * Keeps the display list ordered so that controls with mode bits 0x8010 stay at the end and
     * are drawn last. A control already in the list is ignored.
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
            // Flagged controls are always appended.
            if((flag & 0x8010) != 0)
                displayList.addElement(screenbase);
            else
            for(int i = 0; i < size; i++)
                if(((((ScreenBase)displayList.elementAt(i)).mode & 0x8010) != 0) || 
                                i == size - 1)
                {
                    // size is decremented here, so the test is true only when the loop reached the
                    // last index.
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
    public void addCtrl(ScreenBase screenbase)
    {
        // Registers a control once per id; a repeat add only re-adds it to the display list if it
        // is visible.
        if(ctrlsList.get(screenbase.getID()) == null)
        {
            ctrlsList.add(screenbase.getID(), screenbase);
            screenbase.setListener(this);
        }
        if(screenbase.isVisible())
            addlist(screenbase);
    }
 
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
    public void drawCtrls(Graphics g)
    {
        if(displayList == null)
            return;
        for(int i = 0; i < displayList.size(); i++)
        {
            ScreenBase screenbase = (ScreenBase)displayList.elementAt(i);
            // Nothing is drawn unless bit 1 of STATE_SCREENBASE_ATTRBASE is set.
            if((STATE_SCREENBASE_ATTRBASE & 1) != 0)
                screenbase.draw(g);
        }
    }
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
     * Only a hidden control that is registered in ctrlsList is activated; a control that is
     * already visible is left as it is.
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
    public void setSysCtrls(int leftid, int rightid)
    {
        leftID = leftid;
        rightID = rightid;
    }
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
     * Passing -1 clears focus. Any other id must name a visible control, or the call does nothing.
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
        // Removing and re-adding moves the focused control to the end of its draw group, so it is
        // drawn above its peers.
        displayList.removeElement(pCtrl);
        addlist(pCtrl);
        upID = id;
        if(focusedCtrl != null)
            focusedCtrl.setFocus(false); 
        focusedCtrl = pCtrl;
        pCtrl.setFocus(true);
    }
    public boolean isFocusedCtrl()
    {
        return focusedCtrl != null;
    }
    /**
     * After this, ctrlsList and displayList are null, so later calls that use them will fail.
     */
    public void cleanCtrls()
    {
        ctrlsList.clear();
        displayList.removeAllElements();
        focusedCtrl = null;
        ctrlsList = null;
        displayList = null;
    }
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
     * Picks the next focus from the neighbours in the order left, right, up, down, taking the
     * first visible one. If none is visible, focus is cleared and false is returned.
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
    public void updateSysCtrl(int i)
    {
        // Any key press resets the tip timer.
        if(i != 0)
        {
            m_BusinessTwo.TipTime = 0L;
        }
        if(i == Const.KEY_VALUE[1])
        {
            ScreenBase ctrl = getCtrl(leftID);
            // Soft keys are forwarded as a fire key unless the right soft control itself holds
            // focus.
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
    private static boolean verdictOk(int key)
    {
        return key == Const.KEY_VALUE[6] || key == Const.KEY_VALUE[1];
    }
    /**
     * Routes a navigation key. The focused control handles the key itself when there is no visible
     * target, and otherwise focus moves. Returns the id that was focused on entry, or -1 when
     * nothing visible is focused.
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
        // Edit controls keep focus for these number keys, so the keys reach the text entry.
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
     * The scroll step follows the focused control: the grid row height, the list row height, a
     * fixed 18 for TextEx, or the control height otherwise.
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

    public boolean screenCtrlTouch(int px, int py)
    {
        ScreenBase screenbase = null;
        // Walks from the end of the list so that the topmost drawn control wins the hit test. Only
        // controls with mode bit 1 are hit-tested.
        for(int i = displayList.size() - 1; i >= 0; i--)
        {
            screenbase = (ScreenBase)displayList.elementAt(i);
            if(((screenbase.mode & 1) == 0) || 
            		!Utils.IsInRect(px, py, screenbase.px, screenbase.px + screenbase.width, 
                            screenbase.py - ((screenbase.mode & 0x10) != 0 ? 0 : ScreenBase.getCtrlMovePy(screenbase.id)), 
                            (screenbase.py - ((screenbase.mode & 0x10) != 0 ? 0 : ScreenBase.getCtrlMovePy(screenbase.id))) + screenbase.height))
                continue;
            // The return value is true only for the left soft control, which then triggers a left
            // soft key press.
            if(Event_ChangeFocused(focusedCtrl, screenbase, px, py))
                wndCtrlTouchProcess(Const.KEY_VALUE[1], Const.KEY_VALUE[1]);
            return true;
        }
        return false;
    }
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
        
		// A focused control with no neighbours at all keeps focus; a touch on another control is
		// ignored.
		if (preCtrl != null) 
		{
			if ((preCtrl.id != id && ((preCtrl.leftID == -1 && preCtrl.rightID == -1) &&
					(preCtrl.upID == -1 && preCtrl.downID == -1))))
				return false;
		}
        
		setFocusedId(id);
        
		if (nextCtrl.getNameflag() == 4) 
		{
			// A non-zero row from the touch is sent to the list as its key. Otherwise a touch
			// inside the list area acts as fire.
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
    protected void wndCtrlTouchProcess(int key, int Keyvalue)
    {
            // Forwards the key only when m_keyState is in the range 10240 to 10249; otherwise it
            // sends an empty update.
            if(MyGameCanvas.m_keyState / 10 == 1024)
                    update(key, Keyvalue, -1, -1);
            else
                    update(0, 0, -1, -1);
    }
    /**
     * Shows or hides control i and then focuses j when j is non-zero. Hiding the target itself
     * skips the refocus.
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
     * Returns "" when the list control is absent.
     */
    public static String getListCurStr(CustomScreen pWnd, int i)
    {
        String s = "";
        StringList pListCtrl = (StringList)pWnd.getCtrl(i);
        if(pListCtrl != null)
            s = pListCtrl.getString();
        return s;
    }
    /**
     * For a grid, ctrl_id values of 1000 and above pick a column on the current line. For example,
     * line 2, 3 columns and id 1001 give object 7. Smaller non-negative ids index grid objects
     * directly.
     */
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
   
}
