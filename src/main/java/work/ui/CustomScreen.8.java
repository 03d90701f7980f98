package work.ui;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import work.api.ApiEventListener;
import work.api.Const;
import work.api.ObjectDatabase;
import work.mainzy.MyGameCanvas;

public class CustomScreen extends ScreenBase implements
	ApiEventListener
{
    public int wnd_height;
	private ObjectDatabase ctrlsList = new ObjectDatabase();
	protected void drawBetweenBK_AND_CTRLS(Graphics g)
	{

	}
 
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
            // In mode 1 the last ctrl in the chain sets the height; mode 2 uses the window's own
            // linked ctrl, and modes above 1000 are taken as a ctrl index.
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
    
    public void reSetWnd_py_Height_wndheight(int selectMenuCtrl){
    	ScreenBase ubs = (ScreenBase)getCtrl(selectMenuCtrl);
    	setWndCtrlPos(selectMenuCtrl);
    	height = wnd_height + 24;
    	// Centres the window in the canvas height, less 25 pixels.
    	py = (short)((MyGameCanvas.ch - 25 - height)>>1);
    	ubs.py = (short)(py+8);
	    // Positions are laid out a second time because ubs.py changed after the first pass.
	    setWndCtrlPos(selectMenuCtrl);
		wnd_height=1;
    }
    
    public void setWndCtrlPos(int ctrlIndex)
    {
    	// ss is read without a null check, so ctrlIndex must name an existing ctrl.
    	ScreenBase ss = (ScreenBase)ctrlsList.get(ctrlIndex);
        int cnt = ctrlsList.getCount();
        int i = 0;
        // The step count is capped at the ctrl count, so a chain that loops back on itself still
        // ends.
        while(i <= cnt)
        {
            // posyIndex = next ctrl index * 100 + vertical gap (gaps above 50 mean negative offsets)
            int index = ss.posyIndex;
            // posyIndex packs two values: the next ctrl's index in the hundreds and a gap in the
            // last two digits; e.g. 1205 links to ctrl 12 with a 5-pixel gap.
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
                    // Gaps 51 to 99 map to negative offsets: 53 becomes -3, so the next ctrl
                    // overlaps this one by 3 pixels.
                    byvalue = 50 - byvalue;
                }
                son.setPospx(0,ss.py+ss.height+byvalue);
            }
            else
            {
                // A hidden ctrl, or a zero gap, puts the next ctrl at the same py, so hidden ctrls
                // take no vertical space.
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
        // The window's own posyIndex names the ctrl used as the bottom edge; the height runs from
        // this.py to 15 pixels above that ctrl's bottom.
        wnd_height = (int)(son.py+son.height-15 - this.py);
    }
    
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
		// The new y becomes the reference point, so each further drag scrolls again only once y
		// moves past it.
		MyGameCanvas.m_keyPointPos_Y_5800=y;
		return true;
	}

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
