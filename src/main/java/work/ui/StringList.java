/*
 * Shows a list of strings as a grid of cells or, in mode 16, as a single horizontal strip, and
 * tracks a selection moved by keys or touch. Entries are stored twice: ListVector_all keeps every
 * entry as given, listVector only the non-empty ones, and selection, drawing and hit tests all
 * index listVector. set_mode_title derives Cols, Rows and the line count from the control and cell
 * sizes, so it must run again after sizes or entries change; addStringArray and setMode with bit
 * 16 call it. Moves update SelIndex, the selected line and the first visible line (or m_beginIndex
 * for the strip), which draw and TestAerea then read.
 */
package work.ui;

import base.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.api.Const;
import work.api.ImagePointer;
import work.mainzy.MyGameCanvas;

public class StringList extends ScreenBase {

	/**
	 * Row height in pixels; listWidth is the width of one cell.
	 */
	public int listHeight = 20;
	public int listWidth;
	public int Cols = 1;
	public int Rows = 1;
	/**
	 * Number of selectable entries, i.e. the size of listVector, not of ListVector_all.
	 */
	public int maxAmount;
	/**
	 * Index into listVector of the selected entry.
	 */
	private int SelIndex;
	/**
	 * Line (row) holding the selection; curDisplayIndex is the first line shown.
	 */
	private int LineIndex;
	private int curDisplayIndex;
	
	/**
	 * First item shown in mode 16; unused by the grid layout.
	 */
	private int m_beginIndex;
	/**
	 * Number of lines needed for maxAmount items at Cols per line, rounded up.
	 */
	private int maxLineAmount;
	/**
	 * Per-item text colours, indexed like listVector.
	 */
	private int[] m_txtColor;
	private Vector listVector = null;
	public Vector ListVector_all = null;
	/**
	 * Left icons indexed by listVector position; selimgw is the widest of them and shifts every
	 * text by that much.
	 */
	private ImagePointer[] m_ListImg;
	private int selimgw;
	/**
	 * Widest entry in the small font, computed only in mode 4.
	 */
	private int strMaxLength = 0;
	/**
	 * Optional right-aligned images, indexed like listVector.
	 */
	private ImagePointer[] m_ListImg2;
	private ImagePointer m_upISprite = null;

	/**
	 * w and h size the whole control, lW and lH one cell; Cols and Rows stay 1 until entries are
	 * added.
	 */
	public StringList(final int lW, final int lH, final int w, final int h,int mode) {
		super(w, h,mode);
		width = w;
		height = h;
		listWidth = lW;
		listHeight = lH;
		init();
	}
	
	/**
	 * Rows rounded up times row height: 5 entries at Cols 2 give 3 rows, so 60 pixels at height
	 * 20.
	 */
	public int getTotalHeight(){
		return ((listVector.size()%Cols==0) ?(listVector.size() / Cols * listHeight) : ((listVector.size() / Cols + 1) *  listHeight));
	}
	
	/**
	 * Takes the widest non-null icon so all texts start at the same x whatever each icon's width.
	 */
	public void addListImg(final ImagePointer[] _listImg) {
		m_ListImg = _listImg;
		selimgw = 0;
		if (m_ListImg != null) {

			final int len = m_ListImg.length;
			for (int i = 0; i < len; i++) {
				if (m_ListImg[i] != null) {
					if (selimgw < m_ListImg[i].getImageWidth()) {
						selimgw = m_ListImg[i].getImageWidth();
					}
				}
			}

		}
		getStringMaxLength();
	}
	
	public void addListImg2(final ImagePointer[] listImg2) {
		m_ListImg2 = listImg2;
	}

	public void addtxtColor(final int[] _txtColor) {
		m_txtColor = _txtColor;
	}

	/**
	 * Only mode 4 needs this width; draw with mode 64 uses it to centre every text as one column.
	 */
	private void getStringMaxLength() {
		if (listVector == null) {
			return;
		}
		if (HaveMode(4)) {
			strMaxLength = 0;

			final int len1 = listVector.size();
			for (int i1 = 0; i1 < len1; i1++) {
				final int swidth = Const.fontSmall
						.stringWidth((String) listVector.elementAt(i1));
				if (swidth > strMaxLength)
					strMaxLength = swidth;
			}
		}
	}

	/**
	 * Setting width to cols cells makes set_mode_title derive Cols equal to cols.
	 */
	public void addStringArray(String[] res, int cols) {
		width = listWidth * cols;

		addStringArray(res);
	}

	public void addStringArray(final String[] res) {

		if (res == null) {
			return;
		}
		// Mode 1024 resizes the control to fit all entries and anchors it near the bottom of the
		// canvas.
		if(HaveMode(1024)){
			setListHeight(res.length);
		}
		listVector.removeAllElements();
		ListVector_all.removeAllElements();

		// empty entries are kept only in the full list
		for (int i = 0; i < res.length; i++) {			
			ListVector_all.addElement(res[i]);
			if (!res[i].equals("")) {
				listVector.addElement(res[i]);
			}
		}

		getStringMaxLength();
		// Mode 16 lays out a single strip, otherwise a grid; the selection is not reset here.
		set_mode_title(HaveMode(16)?3:2);

	}

	private void set_mode_title(int _t) {
		// Cols is how many whole cells fit in the width, at least 1.
		if((Cols = width / listWidth)==0)
			Cols = 1;
		if (_t == 3 || _t == 1) {
			maxAmount = listVector.size();
			// With more items than cells, one cell is given up so the two half-width "..." zones
			// on each end fit.
			if (Cols > 1 && Cols < maxAmount) {
				Cols = Cols - 1;
			}
			if (_t == 1) {
				Rows = maxLineAmount = 1;
			}
		} else {
			// The grid path also computes maxLineAmount through setListAmount.
			if((Rows = height / listHeight)==0)
				Rows =1;
			setListAmount(listVector.size());
		}
	}
	
	public void init() {
		super.init();
		// Vectors are created once, so calling init again keeps the entries.
		if (listVector == null) {
			listVector = new Vector();
		}
		if (ListVector_all == null) {
			ListVector_all = new Vector();
		}
		if (m_ListImg != null && m_ListImg[0] != null) {
			selimgw = m_ListImg[0].getImageWidth();
		}
		getStringMaxLength();
	}

	public void setFocus(boolean b) {
		super.setFocus(b);
	}
	public void clear() {
		if (listVector != null) {
			listVector.removeAllElements();
		}
		if(ListVector_all!=null){
			ListVector_all.removeAllElements();	
		}		
	}

	public void reset() {
		LineIndex = curDisplayIndex = SelIndex =m_beginIndex =0;
	}
	
	public int getCurGridPosX(int index) {
		if(index == -1)
			index = SelIndex;
		// In the strip, once scrolled, cells shift right by half a cell plus one for the left
		// arrow zone: listWidth 40, m_beginIndex 2, index 3 gives px+61.
		if(HaveMode(16)){
			if(m_beginIndex==0){
				return px+index*listWidth;
			}
			return px+(index-m_beginIndex)*listWidth+listWidth/2+1;			
		}
		return px + (index % Cols) * listWidth;
	}

	public int getCurGridPosY(int index){
		if(HaveMode(16))
			return py;
		int	linePos = ((index == -1)?(SelIndex):index) / Cols - curDisplayIndex;
		return py + linePos * listHeight;
	}

	/**
	 * Returns the neighbour control id only when the key would leave the grid's edge; down also
	 * counts as leaving when no item lies directly below. Otherwise -1.
	 */
	public int getswitchFocusId(int keyValue) {
		final int curX = SelIndex % Cols;
		if (keyValue == Const.KEY_VALUE[2] && leftID != -1 && curX <= 0) {
			return leftID;
		}
		if (keyValue == Const.KEY_VALUE[3] && rightID != -1
				&& curX >= Cols - 1) {
			return rightID;
		}
		if (keyValue == Const.KEY_VALUE[4] && upID != -1 && LineIndex <= 0) {
			return upID;
		}
		if (keyValue == Const.KEY_VALUE[5]
				&& downID != -1
				&& (LineIndex + 1 >= maxLineAmount || SelIndex
					 + Cols >= maxAmount)) {
			return downID;	
		}
		return -1;
	}

	public void update(int keyValue, int keyCode, int px, int py) {
		// Touch is handled first, so a tap can change the selection before keys are read; event
		// 19876543 reports a tap that hit a cell or arrow zone.
		if (TestAerea(px, py)) {
			if (listener != null)
				listener.notifyEvent(19876543, this);
			
		}
			
		if (keyValue != 0 && SelIndex != -1) {
			// The strip reads the raw key code instead of the mapped key value.
			if(HaveMode(16))
				keyValue = keyCode ;
			if (keyValue == Const.KEY_VALUE[5]) {
				if(!HaveMode(16)){
					move(keyValue);
					if (listener != null)
						listener.notifyEvent(1, this);
				}
			} else if (keyValue == Const.KEY_VALUE[4]) {
				if(!HaveMode(16)){
					move(keyValue);
					if (listener != null)
						listener.notifyEvent(1, this);
				}
			} else if (keyValue == Const.KEY_VALUE[2]) {
				if(!HaveMode(2)){
					move(keyValue);
					if (listener != null)
						listener.notifyEvent(1, this);
				}
			} else if (keyValue == Const.KEY_VALUE[3]) {
				if(!HaveMode(2)){
					move(keyValue);
					if (listener != null)
						listener.notifyEvent(1, this);
				}
			}
		}
		// Either confirm key, tested on keyCode, reports event 0 whatever the mode.
		if ((keyCode == Const.KEY_VALUE[6]||keyCode == Const.KEY_VALUE[1])
				&& listener != null) {
			listener.notifyEvent(0, this);
		}
		
	}

	private void move(int keyValue) {
		if (keyValue == Const.KEY_VALUE[5]) {
			moveDown();
		} else if (keyValue == Const.KEY_VALUE[4]) {
			moveUp();
		} else if (keyValue == Const.KEY_VALUE[2]) {
			moveLeft();
		} else if (keyValue == Const.KEY_VALUE[3]) {
			moveRight();
		}
	}

	public boolean TestAerea(final int px, final int py) {
		if (MyGameCanvas.isPointerInWnd(px, py)) {
			int curDrawState;
			int start;
			int end;
			// Only visible cells are tested: the strip window, or the rows from curDisplayIndex,
			// clipped to maxAmount; the grid also subtracts the same scroll offset draw uses.
			if(HaveMode(16)){
				start = m_beginIndex;
				end = m_beginIndex+Cols;
				curDrawState = 0;
			}else{
				curDrawState = getCtrlMovePy(id);
				start = curDisplayIndex * Cols;
				end = start + Rows * Cols;
			}
			if(end>maxAmount)
				end = maxAmount;
			for (int i = start; i < end; i++) {
				int nx = getCurGridPosX(i);
				int ny = getCurGridPosY(i) - curDrawState;
				// The hit box is 6 pixels narrower than the cell.
				if (Utils.IsInRect(px, py, nx, nx + listWidth - 6, ny, ny
						+ listHeight)) {
					SelIndex = i;
					return true;
				}
			}
			// half-width arrow zones on both ends of a horizontal list
			if(HaveMode(16)){
				int x0 = this.px + 0;
				if(m_beginIndex>0){
					x0 +=(listWidth/2);
					if(Utils.IsInRect(px, py, this.px, x0, this.py,this.py+listHeight)){
						moveLeft();
						return true;
					}
				}
				if(m_beginIndex+Cols<maxAmount){
					// Right zone starts after the cells: listWidth 40, Cols 3, scrolled, gives
					// px+20+121 up to px+161.
					x0 += listWidth*Cols+1;
					final int w = listWidth/2;
					if (Utils.IsInRect(px, py, x0, x0 + w,
							this.py, this.py + listHeight)) {
						moveRight();
						return true;
					}	
				}
			}
		}
		return false;
	}

	private void moveLeft() {
		SelIndex--;
		// In mode 16 titleMove keeps the window around the selection and no wrap happens here.
		if(titleMove(0)){
			return;
		}
		// The grid wraps from the first item to the last.
		if (SelIndex < 0) {
			SelIndex = maxAmount - 1;
		}
		setSel(SelIndex);
		return;
	}

	private void moveRight() {
		SelIndex++;
		if(titleMove(1)){
			return;
		}
		if (SelIndex >= maxAmount) {
			SelIndex = 0;
		}
		setSel(SelIndex);
		return;
	}

	private void moveDown() {
		LineIndex++;

		// Going past the last line wraps back to the top via reset().
		if (LineIndex >= maxLineAmount) {
			reset();
			return;
		}

		// Steps one line down, clamped to the last item when the next line is short.
		if (SelIndex < maxAmount - 1) {
			SelIndex += Cols;
			if (SelIndex >= maxAmount) {
				SelIndex = maxAmount - 1;
			}
		}

		if (curDisplayIndex + Rows < maxLineAmount && LineIndex >= Rows)
			curDisplayIndex++;
	}

	private void moveUp() {
		LineIndex--;

		// Going above the first line wraps to the last item; setSel recomputes line and scroll.
		if (LineIndex < 0) {
			setSel(maxAmount - 1);
			return;
		}

		SelIndex -= Cols;
		if (SelIndex < 0) {
			SelIndex = 0;
		}
		// Scrolls up when the selection moves just above the first visible line.
		if (curDisplayIndex == LineIndex + 1)
			curDisplayIndex--;

		if (curDisplayIndex < 0)
			curDisplayIndex = maxAmount - 1;
	}

	private void setListAmount(final int Amount) {
		maxAmount = Amount;
		if(Cols==0) return;
		// Rounds up: 7 items at Cols 3 give 3 lines.
		maxLineAmount = maxAmount / Cols;
		if (maxAmount % Cols != 0) {
			maxLineAmount++;
		}
	}

	public void draw(Graphics g) {
		super.draw(g);
		g.setColor(98, 0, 0);
		int curDrawState = 0;
		// The scroll offset of the owning window applies to neither mode 128 nor the strip.
		if(!HaveMode(128) && !HaveMode(16)){
			curDrawState = getCtrlMovePy(id);
		}
		int py = this.py - curDrawState;		

		if (isOutScreen(py, height)) {
			return;
		}
		// Centres the cells; the strip adds one cell for its two half-width arrow zones when it
		// scrolls: width 200, listWidth 40, Cols 4 gives sx = px.
		int sx = px
				+ (width - (Cols+(HaveMode(16)?(Cols<maxAmount?1:0):0)) * listWidth)
				/ 2;
		int y = py + 1;
		if (HaveMode(16384)) {
			Utils.drawTip(g, px - 2, y - 2, width + 4, height, false);
			y += 2;
		} else if (!HaveMode(32)) {
			Utils.drawFillRect(g, px - 2, y - 2, width + 4, height, true,Const.COLOR_WNDBK);
			y += 2;
		}
		if (listVector.size() <= 0) {
			return;
		}
		// Draws from the first item of the first visible line to the end of the last visible line,
		// clipped to maxAmount.
		int count = curDisplayIndex * Cols + m_beginIndex;
		int _count = (curDisplayIndex + Rows) * Cols + m_beginIndex;
		_count = _count > maxAmount ? maxAmount : _count;
		int x1 = sx;
		if(HaveMode(16)){
			final int h = listHeight;
			Utils.drawListBlack(g, px, y, width, h);
			if(m_beginIndex>0){
				Utils.drawStringWithBorder(g, "...", x1+2, y - 4,txtColor,0);
				x1 = x1 + listWidth / 2 + 1;
			}
			if(m_beginIndex+Cols<maxAmount){
				Utils.drawStringWithBorder(g, "...", x1 + Cols*listWidth + 1, y - 4,txtColor,0);
			}
		
		}
		int x = x1;
		int curCol = 0;
		
		int b1w = listWidth;
		for (int i = count; i < _count; i++) {
			// A 2-pixel gap is added after an icon only when this item has one.
			int imgw = 2;
			if ((m_ListImg == null) || (m_ListImg[i] == null)) {
				imgw = 0;
			}
			if (curCol < Cols) {
				String res = (String) listVector.elementAt(i);
				
				int nCenterX;
				if (HaveMode(4)) {
					if(HaveMode(64)){
						// Mode 64 centres on the widest string so all texts share one left edge; a
						// negative offset is clamped to 0.
						nCenterX = ((listWidth - strMaxLength - selimgw - imgw) / 2);
						if(nCenterX<0)
							nCenterX =0;
					}else{
						nCenterX = ((listWidth - Const.fontSmall.stringWidth(res)
								- selimgw - imgw) / 2);
					}
					
				} else {
					nCenterX =HaveMode(64)?6:0;
				}


				if (res != null) {
					int _color = this.txtColor;
					if (m_txtColor != null) {
						_color = m_txtColor[i];
					}
					// Mode 512 marks the focused selection with a bar across the control instead
					// of red text and per-cell backgrounds.
					if(HaveMode(512)){
						if(i == SelIndex && isFocused()){
							if(!HaveMode(32)){
								Utils.fillRectBox(g,px +4,y,width-8, listHeight,Const.COLOR_Button_Focuse_OutOne);
							}else{
								Utils.fillRectBox(g,px -2,y,width+2, listHeight,Const.COLOR_Button_Focuse_OutOne);
							}	
						}
					}else{
						if (isFocused() && i == SelIndex) {
							_color = 0xff0000;
						}
						if((mode & 0x10)!=0){
							
							Utils.drawListButton(g, x1, y+3, b1w-1, listHeight-6, i==SelIndex);
						}else{
							Utils.drawMenu(g, x1, y,b1w, listHeight-2, i==SelIndex);
						}					
					}	
				
					// Text starts after the widest icon, not this item's icon, and is centred
					// vertically by font height.
					Utils.drawStringWithBorder(g, res, x+nCenterX + selimgw
							+ imgw, y + 2
							+ ((listHeight-2 - Const.m_fontHeight + Utils.Font_Y_off) >> 1) ,_color,0);
					
				}
				if(imgw==2){
					m_ListImg[i].draw(g, x+nCenterX, y +((listHeight-m_ListImg[i].getImageHeight())>>1), 0);				
				}
				if(m_ListImg2!=null && m_ListImg2[i]!=null){
					// The second image is right-aligned with a 3-pixel margin.
					m_ListImg2[i].draw(g, x + b1w
							- m_ListImg2[i].getImageWidth() - 3, y
							+ ((listHeight-m_ListImg2[i].getImageHeight())>>1), 0);                    
				}
				x = (x + b1w);
				x1 = x;
				curCol++;
				continue;
			}			

			// row is full: go to the next row and redo this item
			y += listHeight;
			i--;
			if (y > MyGameCanvas.ch) {
				break;
			}
			curCol = 0;
			x = sx;  
			x1 = x;
		}
		
		updateISprite(g);
	}
	
	public int touchScrollpy(int px,int py) {
		// Scroll touch works only when there are more lines than visible rows.
		if(Rows>=maxLineAmount)
			return 0;
		int dkta = 8;
		int sx = this.px+(width>>1)-dkta;
		// Arrow zones are 16 pixels wide in the middle: the top one answers up unless on the first
		// line, the bottom one down unless on the last.
		if(LineIndex>0 && Utils.IsInRect(px, py,sx,sx+dkta*2,this.py-10,this.py+5)){
			return Const.KEY_VALUE[4];
		}else if(LineIndex<maxLineAmount-1 && Utils.IsInRect(px, py,sx,sx+dkta*2,this.py+height-12,this.py+height)){
			return Const.KEY_VALUE[5];
		}
		int stringH = Rows * listHeight;
		// Thumb size and position scale with the visible share: Rows 4, height 20, 10 lines,
		// curDisplayIndex 3 give track 80, thumb 32 at py+24.
		int scrollH = stringH * Rows / maxLineAmount;
		int _py = this.py + curDisplayIndex * stringH / maxLineAmount;
		int col = 12;
		return  Utils.touchScroll(px, py, this.px + width - col-0, this.py + 4,col, scrollH, stringH, _py + 4,-1);
	}
	
	private void updateISprite(Graphics g) {
		// Arrows appear only when the list can scroll, up unless on the first line, down unless on
		// the last.
		if(Rows>=maxLineAmount)
			return;
		int px,py ;
		if (LineIndex != 0	) {
			px = this.px + (width >> 1);
			py = this.py;
			// The sprite is created on the first pass and drawn only from the next one.
			if(m_upISprite==null)
				m_upISprite = new ImagePointer(5710509);
			else
				m_upISprite.draw(g, px, py, 5);
					
		}
		if (LineIndex != maxLineAmount - 1) {
			px = this.px + (width>>1);
			py = this.py + height-6;	
			if(m_upISprite==null)
				m_upISprite = new ImagePointer(5710509);
			else			
				m_upISprite.draw(g, px, py, 6);	
		
		}

	}
	/**
	 * PosInAll indexes the full list. The entry is found in the compact list by equality, so
	 * duplicate strings resolve to the first match, and an empty entry is not present there at
	 * all, so only the full list takes the new string.
	 */
	public void setStringPos(String res,int PosInAll){		
		Object obj = ListVector_all.elementAt(PosInAll);
		int PosInList = listVector.indexOf(obj);		
		if (PosInList >= 0)
			listVector.setElementAt(res, PosInList);
		ListVector_all.setElementAt(res, PosInAll);
	}
	
	public String getString() {
		// An index past the compact list yields an empty string.
		if (SelIndex < listVector.size()) {
			return (String) listVector.elementAt(SelIndex);
		} else {
			return "";
		}
	}
	
	public int getSel(){
		return SelIndex;
	}

	public void setSel(int index) {
		// Out-of-range indices are ignored.
		if (index < 0 || index >= maxAmount)
			return;
		this.SelIndex = index;
		if(HaveMode(16)){
			// Strip window: the last item puts the window flush right, an item outside the window
			// starts it there, an item in the first Cols starts it at 0. maxAmount 10, Cols 4,
			// index 9 gives m_beginIndex 6.
			if(index==maxAmount-1){
				m_beginIndex = maxAmount-Cols;
				if(m_beginIndex<0)
					m_beginIndex = 0;				
			}else if(index>=Cols){
				if(m_beginIndex>index || index-m_beginIndex>=Cols)
					m_beginIndex=SelIndex;	
			}else{
				m_beginIndex=0;
			}
			return;
		}

		
		LineIndex = SelIndex / Cols;
		
		// Scrolls the least needed to show the selected line, then clamps so no empty lines show
		// past the end.
		if (LineIndex < curDisplayIndex) {
			curDisplayIndex = LineIndex;
		} else if (LineIndex - curDisplayIndex >= Rows) {
			curDisplayIndex = LineIndex - Rows + 1;
		}
		if (maxLineAmount < Rows) {
			curDisplayIndex = 0;
		} else if (curDisplayIndex > (maxLineAmount - Rows)) {
			curDisplayIndex = maxLineAmount - Rows;
		}
		
		return;
	}

	/**
	 * Takes a position in the full list; empty entries are not selectable and return false,
	 * duplicates select the first match.
	 */
	public boolean setSel_(int index2) {
		String _s = (String) ListVector_all.elementAt(index2);
		if (_s.equals("")) {
			return false;
		}	
		setSel(listVector.indexOf(_s));
		return true;
	}
	
	public void destroy() {

	}
	
	private void setListHeight(int itr){
		// Height fits itr rows plus 12 pixels; the control is placed 20 pixels above the canvas
		// bottom.
		setWH(0, listHeight*itr+12);
		setPospx(px, MyGameCanvas.ch- height-20);
	}
	
	public void setListWH(int sw, int listHeight){
		this.listWidth = sw;
		this.listHeight = listHeight;
	}
	public static ScreenBase newCtrl(int id, byte round, DataInputStream dis)throws IOException {
    	// Sizes are placeholders; real cell sizes come from the stream below.
    	StringList curCtrl = new StringList(20, 20, 10, 10, 0);				
    	
		ScreenBase.newCtrl(curCtrl, id, round,dis);

    	
		// Stream layout after the base fields: a skipped byte, the entries joined by "_", a count
		// byte, that many colour bytes, then a skipped int.
		dis.readByte();
		String name = dis.readUTF();
		
		byte txCountRenter = dis.readByte();
		int[] txColors = new int[txCountRenter];
		for (int i = 0; i < txColors.length; i++) {
			txColors[i] = Utils.byteConvertInt(dis.readByte());
		}
		
		dis.readInt();
		
		curCtrl.init();
		// The first two bytes are used as cell width and height, so at least two must be present.
		curCtrl.setListWH(txColors[0], txColors[1]);
    	if (name.length() > 0) {
    		// Empty segments become empty entries, kept only in the full list.
    		String[] itr = Utils.splitString(name, "_");
    		curCtrl.addStringArray(itr);
		}
    	
    	
    	return curCtrl;

	}

	public int getRowHeigh() {
		return listHeight;
	}
	
	public void reSetWH(){
		// Rescales the cell so its height equals the font height: listWidth 60, listHeight 20,
		// font 15 give 45 by 15.
		int _w = (listWidth *Const.m_fontHeight)/listHeight;
		int _h = Const.m_fontHeight;
		setListWH(_w,_h);
		setWH((width*Const.m_fontHeight)/listHeight, (height*Const.m_fontHeight)/listHeight);
	}
	/**
	 * Count of selectable entries; getAmount_ counts empty ones too.
	 */
	public int getAmount(){
		return maxAmount;
	}
	public int getAmount_(){
		return ListVector_all.size();
	}
	
	public void setMode(final int n, boolean b) {
		super.setMode(n, b);
		// Toggling bit 16 relays out as strip (1) or grid (0) and clears selection and scroll.
		if((n&0x10)!=0){
			set_mode_title(b?1:0);
			reset();
		}			
	}
	
	/**
	 * Returns true only in mode 16, where it keeps the window on the selection: moving right from
	 * 4 with Cols 4 and window at 0 moves the window to 1; past either end it wraps.
	 */
	private boolean titleMove(int _type){
		if(HaveMode(16)){			
			if(_type==0){
				if(SelIndex<0){
					setSel(maxAmount-1);
				}else if(SelIndex ==0){
					m_beginIndex=0;
				}else if(SelIndex<m_beginIndex){
					m_beginIndex = SelIndex;	
				}
			}else if(_type==1){
				if(SelIndex>=maxAmount){
					setSel(0);					
				}else if(SelIndex>=maxAmount-1){
					SelIndex = maxAmount-1;
					m_beginIndex = maxAmount-Cols;
					if(m_beginIndex<0)
						m_beginIndex = 0;
				}else if(SelIndex>=m_beginIndex+Cols){
					m_beginIndex=SelIndex-Cols+1;	
				}
			}
			return true;
		}
		return false;
	}
	
	public static void addStringListNumImg(StringList stringList){	
		
		int b1Num = stringList.getAmount();
		int b2Num = stringList.getAmount_();
		ImagePointer[] listImg =  new ImagePointer[b1Num];
		int num = 0;
		// Icons are stored by compact position, matching draw's indexing, and stop after 7 or once
		// every selectable entry has one.
		for (int i = 0; i < b2Num; i++) {
			String b1aNum = (String) stringList.ListVector_all.elementAt(i);
			if(!b1aNum.equals("")){
				listImg[num] =new ImagePointer(4610912,StringList.getListIndexOrKeyNum(i)-27);
				num++;
				if(num==b1Num || num==7)
					break;
			}
		}
		stringList.addListImg(listImg);
	}
	
	public static String getNumberStr(int num){
		// 37 and 38 give "*" and "#"; other values subtract 27, so 28 gives "1", each with the
		// same suffix.
		if(num==37){
			return "*"+Const.button_str[61];
		}else if(num==38){
			return "#"+Const.button_str[61];
		}
		return (num-27)+Const.button_str[61];
	}
	
	/**
	 * Counts non-empty entries, the number listVector would hold.
	 */
	public static int getTrueAmount(String[] is) {
		int num=0;
		for (int i = 0; i < is.length; i++) {
			if(!is[i].equals("")){
				num++;
			}
		}
		return num;
	}
	
	// maps a list index to its number key code and a key code back to its list index
	public static int getListIndexOrKeyNum(int _index){
		switch (_index) {
		case 27:
			return 4;
		case 28:
			return 0;
		case 30:
			return 1;
		case 34:
			return 2;
		case 0:
			return 28;
		case 2:
			return 34;
		case 3:
			return 36;	
		case 1:
			return 30;	
		case 4:
			return 27;
		case 5:
			return 37;
		case 6:
			return 38;
		case 36:
			return 3;
		case 37:
			return 5;
		case 38:
			return 6;

		default:
			return -1;
		}
	}
	/**
	 * Returns the KEY_VALUE indices that getswitchFocusId pairs with upID (4), leftID (2), rightID
	 * (3) and downID (5), or -1.
	 */
	public static int get_NumKey_To_DirKey(int key36){
		
		if(key36 ==29){
			return 4;
		}else if(key36 ==31){
			return 2;
		}else if(key36 ==33){
			return 3;
		}else if(key36 ==35){
			return 5;
		}
			
		return -1;
	}
	
}
