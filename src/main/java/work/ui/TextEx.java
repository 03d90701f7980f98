/*
 * A scrollable text control that keeps a list of AdvancedString entries, each wrapped to the
 * control width, and caches the total height and the widest entry's width after every change. Text
 * is appended through addString or addContent, or put at the top through insert; updateTextEx then
 * drops the oldest entries beyond m_max_Count and recomputes both sizes. Key and pointer input go
 * update -> setswitchSel -> resetParentMovePy, which finds the focused entry and scrolls either
 * this control's own first-line offset (mode 16) or the parent CustomScreen. m_curIndex is kept in
 * step with AdvancedString's static current index, so both must change together.
 */
package work.ui;

import base.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.api.AdvancedString;
import work.api.Const;
import work.mainzy.MyGameCanvas;

public class TextEx extends ScreenBase {	
    public int m_curIndex;
    private int m_totalHeight; // 实际的高度
    private int m_totalWidth; // 宽度
    private int m_FirstLinePy; // 变化因子，高度改变时会有参考线 0 是开始
    private Vector stringVector; // AdvancedString 向量
    private int m_max_Count ;  //控件最大支持的条数 超出部分从开头删除
    public static final byte colorMaxPercent = 2;
    /**
     * draw raises this by one per frame until it reaches colorMaxPercent, and passes it on to
     * every AdvancedString.draw call.
     */
    public byte colorPercent = colorMaxPercent;

    public TextEx(int px, int py, int max_Count, int mode) {
        super(px, py, mode);
        m_FirstLinePy = 0;
        stringVector = new Vector(1);		
        m_max_Count = max_Count; 
        init();
       ucnameflag =11;
    }

    public void init() {
        super.init();
        m_curIndex = 0;
    }
    
    public void clean(){
            stringVector.removeAllElements();
            m_curIndex = 0;
            m_totalHeight = 0; 
            m_FirstLinePy =0;
    }    
    
    public AdvancedString addString(String txt,boolean isAlignRight) {
    	// In mode 32, draw indents the text by 8 px, so the wrap width shrinks by the same amount.
    	// A width of zero or less adds nothing and returns null.
    	int clinewidth = width;
    	if(HaveMode(32))
    	{
    		clinewidth-=8;
    	}
		
    	if(clinewidth >0)
		{
	    	//私有直接参数化吧
	        AdvancedString str = AdvancedString.create(txt, clinewidth,isAlignRight,false);
	    	addString(str);
	    	return str;
		}
    	return null;
    }
    
    public void reSetWidth(){
    	setWH(m_totalWidth, 0);
    }
    public void reSetHeight(){
    	setWH(0, m_totalHeight);
    }
    public AdvancedString insert(String txt, boolean isAlignRight) {
    	int clinewidth = width;
    	if(HaveMode(32))
    	{
    		clinewidth-=8;
    	}
    	if(clinewidth >0)
    	{
        	//私有直接参数化吧
            int dis = AdvancedString.m_VectorImgMin;
        	AdvancedString str = AdvancedString.create(txt, clinewidth,isAlignRight,true);
            stringVector.insertElementAt(str,0);
        	
            if (!isFocused()) {
        		dis -= AdvancedString.m_VectorImgMin;
            	AdvancedString.m_curAdvanIndex -= dis;
            	m_curIndex -= dis;
    		}else{
    	        // When focused, the default pointer position makes resetParentMovePy bring the
    	        // focused entry back into view.
    	        resetParentMovePy(-1,-1); //让光标置于最上方	
    		}    	
	        updateTextEx();    
	    	return str;
    	}
    	return null;
    }
    public AdvancedString addString(String txt) {
    	return addString(txt,false);
    }

    private void addString(AdvancedString addstring) {
        stringVector.addElement(addstring);
        updateTextEx();
    }

    public int getTotalWidth() {
        return m_totalWidth;
    }

    private void computeWidth() {
        m_totalWidth = 0;
        for (int i = 0; i < this.stringVector.size(); i++) {
            AdvancedString as = (AdvancedString) this.stringVector.elementAt(i);
            int asw = as.getTotalWidth();
            
            if (m_totalWidth < asw) {
                m_totalWidth = asw;
                // 取兩者最大值(可能一定長度內仍只有單一換行訊息)
            }
        }
    }

    public int getTotalHeight() {
        return m_totalHeight;
    }

    private void computeHeight() {
        m_totalHeight = 0;
        for (int i = 0; i < this.stringVector.size(); i++) {
            AdvancedString as = (AdvancedString) this.stringVector.elementAt(i);
            m_totalHeight += as.getPixelHeight(); // stringHeight;
        }
    }
    
    //获取当前要切到的控件id
    public int getswitchFocusId(int keyValue) {
        // -1 means the key stays inside this control. Up leaves only from the first selectable
        // index, and both direction tests match the ones setswitchSel uses to move within the
        // text.
        int switch_id = -1;
        if (keyValue == Const.KEY_VALUE[2] && leftID != -1) {
            switch_id = leftID;
        } else if (keyValue == Const.KEY_VALUE[3] && rightID != -1) {
            switch_id = rightID;
        } else if (keyValue == Const.KEY_VALUE[4] && upID != -1 && m_curIndex <= AdvancedString.m_VectorImgMin) {
            switch_id = upID;
        } else if (keyValue == Const.KEY_VALUE[5] && downID != -1 && AdvancedString.setCurIndex(m_curIndex) - 1 > m_curIndex) {
            //加入setCurIndex为了更改当前选中的Advanced 因为如果Font_Y_off为负则渲染和焦点不一致 防止出现焦点消失
            switch_id = downID;
        }
        return switch_id;
    }

    //设置当前选中项 使光标移动上下移动
    public void setswitchSel(int key,int keySelCode, int pointX,int pointY) {
        // A key of 0 means no fresh key event, so the selection code is used instead.
        if (key == 0) {
            key = keySelCode;
        }
        if (key == Const.KEY_VALUE[4]) {
            if (this.m_curIndex > AdvancedString.m_VectorImgMin) {
                AdvancedString.setCurIndex(--m_curIndex);
            }
        } else if (key == Const.KEY_VALUE[5]) {
            if (AdvancedString.setCurIndex(this.m_curIndex) - 1 > this.m_curIndex) {
                AdvancedString.setCurIndex(++this.m_curIndex);
            }
        }

        // Scrolling to the focus happens for up/down keys, or for a pointer inside the window.
        if (MyGameCanvas.isPointerInWnd(pointX,pointY)|| key == Const.KEY_VALUE[5] || key == Const.KEY_VALUE[4]) {
        	resetParentMovePy(pointX,pointY);
        }

    }
    
    public void resetParentMovePy(int x, int y){
        //由于父控件整体移动,子元素传递位置时应减去移动偏移
        int index = 0;
        // moveY is the parent's scroll offset, except in mode 16, where this control scrolls
        // itself through m_FirstLinePy instead.
        int moveY =  HaveMode(16)?0:getCtrlMovePy(id);
        int offsetY = py - moveY;
        // Only a real pointer y is turned into text coordinates. The default y marks a keyboard
        // request and is passed through unchanged.
        if(y !=  MyGameCanvas.M_KEYPOS_DEFAULT_Y)
        {
        	y -= m_FirstLinePy;
        }
        while (index < this.stringVector.size()) {
            AdvancedString as = (AdvancedString) this.stringVector.elementAt(index);
            // getPosY returns the y for the next entry, or -999 once this entry holds the focus.
            offsetY = as.getPosY(px+1, offsetY, x, y);
            if (offsetY == -999) {
            	//当前获取光标时恢复一下位置 使用默认位置参数时 当前光标置顶
                m_curIndex =  AdvancedString.getCurIndex();;
            	if(x == MyGameCanvas.M_KEYPOS_DEFAULT_X && y == MyGameCanvas.M_KEYPOS_DEFAULT_Y){
                	offsetY = AdvancedString.getFocusedPosY();
                	// For example, with py=100 and the focused line at 140, offsetY becomes -40.
                	// Mode 16 then shifts the first line up by 40; otherwise the parent is moved
                	// by moveY+40.
                	offsetY = py -offsetY; //参考点转换成上边沿为0
                	if(HaveMode(16)){
                		m_FirstLinePy  = offsetY;
                	}else{
                		((CustomScreen) listener).moveCtrlPy(moveY- offsetY);	
                	}                	
            	}
                break;
            } else {
                index++;
            }
        }
    }

    public void update(int key,int keySelCode, int pointerX,int point_y) {
        setswitchSel(key,keySelCode,pointerX,point_y);
        if(keySelCode == Const.KEY_VALUE[6]){ //如果有点击 则显示详细内容
        	if(listener != null)
        		listener.notifyEvent(2,this);
        }
    }
    
    public void draw(Graphics g) {
        super.draw(g);
		if(colorPercent < colorMaxPercent)
		{
			colorPercent++;
		}
        int moveToPy = HaveMode(16)?0:getCtrlMovePy(id);
        int px_off = px;
        int py_off = py - moveToPy;
        // Nothing is drawn when the shifted area lies off screen.
        if (isOutScreen(py_off, this.height))
            return;

        int ch = this.height;
        boolean isfocused = isFocused();

        Utils.setGraphicsClip(g, px, py_off, width, height);        
        if (this.HaveMode(256)) {
            Utils.drawTip(g, px, py_off, width, height, true);
        } else if (this.HaveMode(32)) {
        	Utils.drawFillRect(g, px, py_off, width, height,true, Const.COLOR_Button_BK);      	
        	// The mode 32 background gets an 8 px left indent and a 3 px top margin, and the
        	// usable height loses 6 px (3 at the top and 3 at the bottom).
        	px_off +=8;
        	py_off +=3;
        	ch -=6;
        }
        // Drawing starts at the font offset plus the scroll offset, which is zero or negative when
        // the content is scrolled up.
        int line_py = py_off + Utils.Font_Y_off+m_FirstLinePy;
        for (int i = 0; i < this.stringVector.size(); i++) {
            AdvancedString as = (AdvancedString) this.stringVector.elementAt(i);
            line_py = as.draw(g, px_off+2, line_py, width, 0, isfocused,colorPercent,py_off);
            // 考虑到srcollText控件换行several行前面会有隐藏行对height-m_FirstLinePy变化有影响 故判断可绘制的层(使用一个值作为变更因子提高点效率吧 、因为数值也不大)
            if (line_py - py_off > ch || line_py > MyGameCanvas.ch) {
                break;
            }
        }
        Utils.resumeClips(g);
    }

    public void updateTouch(int moveY){
    	// A drag of moveY shifts the offset the other way. A result larger in size than the whole
    	// text is ignored.
    	int Tmp_Y = m_FirstLinePy - moveY;
    	if(Math.abs(Tmp_Y) > getTotalHeight()){
    		return;
    	}
		// A positive offset would pull the text below the control's top, so the parent handles it
		// as an up key instead.
		if(Tmp_Y >0 ){
			//如果超过控件上面 再用向上按键逻辑移动
			((CustomScreen)listener).update(Const.KEY_VALUE[4],Const.KEY_VALUE[4],-1,-1);   
		}else{			
			m_FirstLinePy = Tmp_Y;
    		((CustomScreen)listener).updateTouch(moveY); //通知消息体本身去更新	
		}		
    }
    
    public static ScreenBase newCtrl( int ctrlID, byte ctrlMode,DataInputStream dis) throws IOException {
        // Controls read from a stream get room for 1000 entries. The base fields are read first,
        // then one UTF string with the text, and init afterwards puts the cursor back at 0.
        TextEx ir = new TextEx(0, 0, 1000,64);
        ScreenBase.newCtrl(ir, ctrlID, ctrlMode, dis);
        ir.AddContent(dis.readUTF());
        ir.init();
        return ir;
    }

    public void AddContent(String param) {
    	addContent(param);
    	// The control's height is set to fit the whole text.
    	this.height = this.getTotalHeight();
	}
    
    public void addContent(String param) {
    	if(param != null && param.length()>0){
    		// Each "_"-separated piece becomes its own entry. A null or empty param adds nothing.
    		String[] pans = Utils.splitString(param, "_");
    		for (int i = 0; i < pans.length; i++) {
    			addString(pans[i]);
    		}
    	}
	}
    
    public int getVectorSize() {
		return stringVector.size();
	}
    
    public int getMaxCount(){
    	return m_max_Count;
    }
    
    public void setMaxCount(int max_count){
    	this.m_max_Count = max_count;
    	updateTextEx();
    }
    
    public void removeStringAt(int index){		
		// An index at or past the size is ignored.
		if(index < stringVector.size())
		{			
			 stringVector.removeElementAt(index);
			 computeHeight();
			 computeWidth();
		}
    }
    
    public void updateTextEx(){
    	// Oldest entries go first: with a maximum of 3 and 5 entries, the first 2 are removed.
    	if(stringVector.size() > m_max_Count){
        	//挪出上面一部分
    		while (stringVector.size()-m_max_Count > 0) {
    	        stringVector.removeElementAt(0);
			}    		
    	}      
    	computeHeight();
    	computeWidth();
    }
   
    public void setMaxLine(int maxLine){
    	AdvancedString as = null;
    	// Whole entries are dropped from the front until the line count fits. as holds the last
    	// entry dropped.
    	while(getTextLineCount()  > maxLine){    		
    		as = (AdvancedString)stringVector.elementAt(0);
    		stringVector.removeElementAt(0);
    	}
    	int oldLineCount = getTextLineCount();
    	// If dropping left spare lines, the last dropped entry goes back on top showing only that
    	// many lines. For example, maxLine 5 with entries of 3 and 4 lines drops the 3-line one (4
    	// lines left), then re-adds it showing 1 line.
    	if(maxLine > oldLineCount && as != null)
    	{
    		as.setShowLineS(maxLine - oldLineCount);
    		stringVector.insertElementAt(as, 0);
    	}
        computeHeight();
        computeWidth();
    }
    
    public int getTextLineCount(){
    	int lineCount = 0;
    	for (int i = 0; i < stringVector.size(); i++) {
    		// Sums the wrapped line counts of all entries, not the number of entries.
    		lineCount += ((AdvancedString)stringVector.elementAt(i)).getLineCount();
		}
    	return lineCount;
    }

}
