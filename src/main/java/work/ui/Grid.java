/*
 * Lays out child controls in a table of columns (widths in m_gridArryW) and rows (heights in
 * m_gridArryH), where cell index i sits in column i % columns and row i / columns. m_gridattr
 * holds the selected index, the cell count and a Y offset; keys move the selection through
 * setswitchSel, touches pick a cell through testAerea, and draw paints the background, focus
 * marks, cell contents, corner counts and table lines. In mode 0x2000 (8192) a larger backing list
 * in m_saveObj/m_saveAmount is paged into the visible m_gridObj/m_amount by saveObj_arrayCopy,
 * with m_saveData tracking the first visible row, the page height in rows and the total rows.
 * newCtrl builds a grid from a stream and must call setWL before use, because the cell arrays only
 * exist after setWL or tensileGridAmount.
 */
package work.ui;

import base.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import work.api.Const;
import work.api.ImagePointer;
import work.mainzy.MyGameCanvas;

// 网格控件Grid
public class Grid extends ScreenBase {

	/**
	 * Resets the selection index and Y offset but not the cell count; m_gridattr[1] is only filled
	 * in later by setWL or tensileGridAmount.
	 */
	public  Grid (int w, int h, int mode) {
		super(w, h, mode);
		m_gridattr[0] = 0;
		m_gridattr[2] = 0;
		this.width = w;
		this.height = h;
		init();
	}

	/** @Cuem_depend <每行列数相同>：格子控件的每行格子数必须相同, 且必须设置
	 * GRID_W[{m_col 1,m_col 2,...]>的数组
	 * <行高>：格子控件的每列行高可以不同且可以不设, 默认取第一个行高值作为行高。*/

	public void clear(){
		// Empties every slot and zeroes its count while keeping the array length.
		int length = m_gridObj.length;
		for(int i = 0; i < length; i++){
			m_gridObj[i] = null;
			setAmount(i, 0);
		}
	}

	// 设置格子下标为index的槽的显示数量
	public void setAmount(int index, int amount) {
		// Out-of-range indices are ignored. The value is cast to byte, so 200 is stored as -56 and
		// is then not drawn, because drawGridData draws only counts above 0.
		if(index < m_amount.length)
			m_amount[index] = (byte)amount;
	}

	// 取得格子下标为index的槽的显示数量
	public byte getAmount(int index) {
		// Returns -1 for an index past the end, so callers can tell it apart from an empty count
		// of 0.
		return index < m_amount.length ? m_amount[index] : -1;
	}

	// 设置格子对象数组的大小
	private void setGridObjSize(int objSize) {
		// Allocates fresh arrays, so every previous object and count is dropped and all slots
		// start null with count 0.
		m_gridObj = null;
		m_gridObj = new ScreenBase[objSize];
		m_amount = new byte[objSize];

	}

	// 设置格子下标为index的槽的显示图元组件
	public void addGridImgObj(ImagePointer img, int index, int imgIndex) {
		// Wraps the image in a text-less Button and uses imgIndex as its flip value; setGridObj
		// then resets the slot's count to 0.
		Button obj = new Button("", 0, 0);// 创建Button需指定位置类型并清空箭头

		obj.setImage(img);
		obj.setBKImageFlip(imgIndex);
		setGridObj(obj, index);
	}

	// 设置格子下标为index的槽的显示文本组件
	public void addGridStrObj(String str, int type, int index) {
		Button obj = new Button(str, type, 0); // 创建Button需指定位置类型并清空箭头
		setGridObj(obj, index);
	}

	// 设置格子下标为index的槽的组件, 并清空该槽的显示数量
	public void setGridObj(ScreenBase obj, int index) {
		// Bounds are checked against m_amount, which setGridObjSize always allocates with the same
		// length as m_gridObj.
		if(index >= m_amount.length)
			return;
		m_gridObj[index] = obj;
		m_amount[index] = 0;
	}

	// 取得下标为index的格子控件的组件
	public ScreenBase getGridObj(int index) {
		// There is no bounds check here, so an index outside the array throws
		// ArrayIndexOutOfBoundsException.
		return m_gridObj[index];
	}

	// 取得格子对象数组, 注意：此方法可以修改格子控件的对象数组内容，但是千万不要修改其数组对象的大小
	public ScreenBase[] getGridObjS() {
		// Returns the live array itself, so writes go straight into the grid.
		return m_gridObj;
	}

	// 重置格子对象数组指定格子数量
	public void tensileGridAmount(int amount) {
		// Rounds the requested amount up to whole rows and gives every row the first row's height.
		// With 4 columns, an amount of 10 gives (10+4)/4 = 3 rows (12 cells), and 8 gives 2 rows.
		// Widths are untouched, but the cell arrays are reallocated, so their contents are lost.
		int col	  = this.m_gridArryW.length; // 格子控件格子横向坐标值的数组长度
		int oldRow = this.m_gridArryH.length; // 格子控件格子纵向坐标值的数组长度
		int rowH = m_gridArryH[0];			  // 设置新的行高值
		int newRow = (amount + ((amount % col) > 0 ?  col : 0)) / col; // 新的格子上下栏数

		// 更新格子控件的行高数组
		int[] rowH_Arry = new int[newRow];
		this.height = newRow * rowH; // 更新格子控件的高度
		for(int i = 0; i < newRow; i++)
			rowH_Arry[i] = rowH;
		this.m_gridArryH = rowH_Arry;

		this.m_gridattr[1] = newRow * col; // 新的格子个数
		this.setGridObjSize(this.m_gridattr[1]); // 调整格子控件格子对象数据的个数
	}

	/**
	 * Works out how many rows of the first row height fit in ctrH (at least 1, at most maxin). For
	 * example ctrH 100 and rowH 30 give 3 rows; with maxin 2 this becomes 2, and with 4 columns
	 * the grid is resized to 8 cells.
	 */
	public void _tensileGridAmount(int ctrH, int maxin){
		int rowH = m_gridArryH[0];
		int amount = ctrH / rowH >= 1 ? ctrH / rowH : 1;
		amount = amount <= maxin ? amount : maxin;
		tensileGridAmount(getSelMaxCol() * amount);
	}

	// 设置格子对象数组的格子数量, 且重置格子控件当前定位值index, reset=true时初始化index值为0
	public void tensileGridAmount(int amount, boolean reset) {
		int col = this.m_gridArryW.length;
		if(reset){
			this.m_gridattr[0] = 0;
		}else if(this.m_gridattr[0] >= amount){
			// Keeps the column and moves to the last row of the new size. For example, with 4
			// columns, selection 13 and amount 8 this gives 1 + 8 - 4 = 5.
			setSel(m_gridattr[0] % col + amount - col); // 保持所在列, 移到最后一行
		}
		// The selection is adjusted before resizing, but resizing does not touch the selection
		// itself.
		tensileGridAmount(amount);
	}

	// 重写基类初始函数
	public void init() {
		// In paging mode the backing store starts as the current arrays, and both the page height
		// and the total rows start at the visible row count; m_saveData[0] (the first visible row)
		// starts at 0.
		super.init();
		if(HaveMode(8192)){
			m_saveObj = m_gridObj;
			m_saveAmount = m_amount;
			m_saveData = new int[3];
			m_saveData[2] = m_saveData[1] = getSelMaxLine();
		}
	}

	// 更新格子控件
	public void update(int timeMode, int keys, int sx, int sy) {
		// Event 5 reports a navigation key and event 2 reports the cancel key. Up and down always
		// count as handled, even when the selection did not move.
		if(setswitchSel(keys)){
			if(listener != null)
				listener.notifyEvent(5, this);
		}else {
			if(keys == Const.KEY_VALUE[6]) { // 是否按取消键
				if(listener != null)
					listener.notifyEvent(2, this);
			}
		}
	}

	//触屏处理
	public boolean testAerea(int px, int py) {

		// Cells are tested in index order with the same scrolled coordinates used for drawing; the
		// first hit becomes the selection and stops the search.
		if(MyGameCanvas.isPointerInWnd(px,py)){

			for(int i = 0; i < m_gridattr[1]; i++) {

				int xs = i % m_gridArryW.length; // 列 数(0, 1, 2, 3, ...)
				int ys = i / m_gridArryW.length; // 行 数(0, 1, 2, 3, ...)
				// 各格子对象锚点改变
				int y = getGridPosY(i, false);
				int x = getGridPosX(i, false);

				if(Utils.IsInRect(px, py, x, x + m_gridArryW[xs], y, y + m_gridArryH[ys])){
					m_gridattr[0] = i;	//设置选中格子为当前点击的格子
					if(listener != null)
						listener.notifyEvent(5, this);
					return true;
				}
			}
		}
		return false;
	}

	// 重写基类的绘画函数, 绘制格子控件
	public void draw(Graphics g){
		drawGrid(g);
	}

	// 绘制当前索引处的焦点框(红白闪烁)
	private void drawFocus(Graphics g) {
		// Nothing is drawn with a negative selection or while the grid has no focus.
		if(m_gridattr[0] < 0 || !isFocused()) return;
		int xs = m_gridattr[0] % m_gridArryW.length;
		int ys = m_gridattr[0] / m_gridArryW.length;
		int y  = getGridPosY(m_gridattr[0], false);  // 当前焦点光标上下坐标
		int x  = getGridPosX(m_gridattr[0], false);  // 当前焦点光标左右坐标

		// The blink cycle is red for the first 250 ms and white from 250 to 500 ms; after 500 ms
		// the timer restarts. In the frame where it restarts, and at exactly 250 ms, no colour is
		// set, so the previous colour is used.
		if((System.currentTimeMillis() - m_GridIndex) < 250L){
			g.setColor(255, 0, 0);
		}else if(System.currentTimeMillis() - m_GridIndex > 500L){
			m_GridIndex = System.currentTimeMillis();
		}else if ((System.currentTimeMillis() - m_GridIndex) < 500L
				&& (System.currentTimeMillis() - m_GridIndex) > 250L){
			g.setColor(255, 255, 255);
		}

		if(HaveMode(2048) && m_gridObj[m_gridattr[0]] != null){ // 方格内的组件自适应方格大小时
			// This reads the focused cell's object; an empty cell gets the full cell frame below.
			int width  = m_gridObj[m_gridattr[0]].width +2;
			int height = m_gridObj[m_gridattr[0]].height+2;
			// The object size plus 2 is centred in the cell, and the rectangle is drawn 1 px
			// further out. For example, a 40-wide cell with a 30-wide object gives width 32, xx =
			// x + 4, and a rectangle from x + 3 that is 34 wide.
			int xx = x + ((m_gridArryW[xs] - width ) >> 1);
			int yy = y + ((m_gridArryH[ys] - height) >> 1);
			g.drawRect(xx - 1, yy - 1, width+2, height+2);
		}else{ // 方格内的组件不自适应方格大小时
			g.drawRect(x, y, m_gridArryW[xs], m_gridArryH[ys]);
		}
	}

	// 绘制表格
	public void drawTable(Graphics g, int x, int y, int w, int h, int xUnit, int yUnit) {
		// Draws a line under each row, stepping down by each row's height. In mode 32 it stops
		// there; otherwise it adds the top and left borders and a line at each column's right
		// edge. xUnit and yUnit must not exceed the lengths of the width and height arrays.
		int col = xUnit;	// 表格列数
		int row = yUnit; 	// 表格行数

		// 绘制横条纹
		g.setColor(Const.COLOR_Button_BK);
		for(int i = 0, yy = y; i < row; i++) {
			g.drawLine(x, yy + m_gridArryH[i], x + w, yy + m_gridArryH[i]);
			yy += m_gridArryH[i];
		}

		if(HaveMode(32)){
			return;
		}

		// 画表格上边框
		g.drawLine(x, y, x + w, y);
		// 画表格左边框
		g.drawLine(x, y, x, y + h);
		// 绘制竖条纹
		for(int i = 0, px = x; i < col; i++) {
			g.drawLine(px + m_gridArryW[i], y, px + m_gridArryW[i], y + h);
			px += m_gridArryW[i];
		}
	}

	// 绘制格子
	private void drawGrid(Graphics g) {
		// Nothing is drawn until the width and height arrays are set.
		if(m_gridArryW == null || m_gridArryH == null) return;

		// The same scroll adjustment as in getGridPosY, so the table lines line up with the cells;
		// mode 16 pins the grid and ignores scrolling.
		int py = this.py - (HaveMode(16) ? 0 : getCtrlMovePy(id));

		// Skips the whole grid when it lies off screen.
		if(ScreenBase.isOutScreen(py, height)) return;

		boolean tipMode    = HaveMode(16384);
		boolean rowFocus   = HaveMode(32);

		// The mode 512 background extends 3 px on each side and also reaches up by the Y offset
		// set through setOffY.
		if(HaveMode(512))
			Utils.drawFillRect(g, px-3, py-m_gridattr[2]-3, width+6, height+m_gridattr[2]+6, true, Const.COLOR_Button_BK);
		else if(tipMode)
			Utils.drawTip(g, px, py, width, height, false);

		boolean focused = isFocused();

		// The filled focus box is drawn before the contents so the selected cell's object paints
		// over it.
		if(focused && HaveMode(64)){
			int xx  = getGridPosX(m_gridattr[0], false);
			int yy  = getGridPosY(m_gridattr[0], false);
			int xUnit = m_gridattr[0] % m_gridArryW.length;
			int yUnit = m_gridattr[0] / m_gridArryW.length;

			Utils.drawBox(g, xx, yy, m_gridArryW[xUnit], m_gridArryH[yUnit],
					Const.COLOR_Button_Focuse_BK, 0xFFFFFF, 0xFFFFFF);
		}

		drawGridData(g, focused, rowFocus, tipMode);

		// In row-focus mode the whole selected row is outlined across the full grid width; the row
		// index is taken modulo the row count.
		if(focused && rowFocus && !tipMode) {

			int xx = this.px;
			int yy = getGridPosY(m_gridattr[0], false);
			int width = this.width;
			int height = m_gridArryH[(m_gridattr[0] / m_gridArryW.length) % m_gridArryH.length] - 2;
			Utils.DrawRectBox(g, xx, yy, width, height, Const.COLOR_Button_Focuse_OutOne);
		}

		// In row mode (32) lines are always drawn, and drawTable then draws only horizontal ones;
		// otherwise mode 256 suppresses them.
		if(!tipMode && (rowFocus || !HaveMode(256)))
			drawTable(g, this.px, py, this.width, height, m_gridArryW.length, m_gridArryH.length); // 画表格

		// 恢复全屏裁剪区
		g.setClip(0, 0, MyGameCanvas.cw, MyGameCanvas.ch);

		// The blinking frame is drawn last so that it sits on top of the table lines.
		if(!rowFocus && HaveMode(64) && !HaveMode(4096)) // 绘制焦点
			drawFocus(g);
	}

	/**
	 * 设置当列颜色模式
	 */
	private int gridColMode = 0;
	/**
	 * One bit per column index from 0 to 10; a column whose bit is set in gridColMode is
	 * left-aligned instead of centred.
	 */
	public static final short[] m_grid_colMode = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024 };

	private void drawGridData(Graphics g, boolean drawFocus, boolean rowFocus, boolean tipMode){
		if(m_gridObj == null) return;
		int amount = m_gridObj.length;
		int w_n = m_gridArryW.length;// 记住当前格子列数
		// Loops over the smaller of the array length and the recorded cell count.
		amount = amount > m_gridattr[1] ? m_gridattr[1] : amount;
		for(int i = 0; i < amount; i++){
			int xs = i % w_n; // 列 数(0, 1, 2, 3, ...)
			int ys = i / w_n; // 行 数(0, 1, 2, 3, ...)
			ScreenBase obj = m_gridObj[i];
			// 各格子对象锚点改变
			int y = getGridPosY(i, false);
			int x = getGridPosX(i, false);
			// Only the first column satisfies x == px, so each row is striped once, with colours
			// alternating between even and odd rows, a top line and a line just above the row
			// bottom.
			if(rowFocus && !tipMode && x == px){
				g.setColor(ys % 2 == 0 ? 1722956 : 1922654);
				g.fillRect(px, y, width, m_gridArryH[ys]-1);

				g.setColor(2118475);
				g.drawLine(px, y, px + width, y);
				g.setColor(ys % 2 == 0 ? 1922654 : 1854541);
				g.drawLine(px, y + m_gridArryH[ys] - 2, px + width, y + m_gridArryH[ys] - 2);
			}
			// Taken before centering, so the count is anchored at the cell's right edge minus 5,
			// whatever the object's width.
			int x_amount = x - 5;
			if(obj != null) {
				// Mode 1024 stretches each object to its column width.
				if ( HaveMode(1024)) obj.width  = m_gridArryW[xs];
				if((gridColMode & m_grid_colMode[xs] / 1) == 0 && obj.width < m_gridArryW[xs]) x += ((m_gridArryW[xs] - obj.width) >> 1);// 控件横向居中
				int yy = y;
				if(obj.height < m_gridArryH[ys]) yy = y + ((m_gridArryH[ys] - obj.height) >> 1); // 控件纵向居中
				// The computed position is written into the child, and the child's draw uses it.
				obj.px = (short)x;
				obj.py = (short)yy;
				// Cells below the screen end the loop, skipping this cell's count and every later
				// cell.
				if(yy > MyGameCanvas.ch)
					return;
				// This also skips the count for a cell above the screen.
				if(yy + obj.height < 0) // 判断是否在屏幕内,如果在屏幕外则不绘制
					continue;
				// Only objects with mode bit 1 take focus; bit 2 of their state marks the selected
				// cell, or every cell of the selected row in row mode.
				if(drawFocus && (obj.mode & 1) != 0){ // 当前位置是否是光标指向的位置
					if(m_gridattr[0] == i || (rowFocus && (m_gridattr[0] / w_n == ys))) // 下标焦点在当前格子或当行获得焦点时绘制焦点
						obj.STATE_SCREENBASE_ATTRBASE |= 2; // 方格组件获得焦点
					else
						obj.STATE_SCREENBASE_ATTRBASE &= ~2; // 方格组件失去焦点
				}
				obj.draw(g);	// 绘制该格子的内容组件
			}
			// Counts are drawn even for empty slots.
			if(m_amount[i] > 0)
				Utils.drawImg(g, x_amount + m_gridArryW[xs], y + m_gridArryH[ys]-2, m_amount[i]);// 绘制右下角数量
		}
	}

	// 重设某一列的宽度
	public void setGridW(int row, int w) {
		// The first argument indexes the column-width array; an out-of-range index or a negative
		// width is ignored, but the total width is recomputed either way.
		if((row < m_gridArryW.length) && (w >= 0)) // 修改指定列的格子宽度
			m_gridArryW[row] = w;

		this.width = 0;
		for(int i = 0; i < m_gridArryW.length; i++)
			this.width += m_gridArryW[i];
	}

	// 重设某一行的高度
	public void setGridH(int line, int h) {
		// An out-of-range line or a negative height is ignored; the total height is always
		// recomputed from all rows.
		if((line < m_gridArryH.length) && (h >= 0)) // 修改指定行的格子高度
			m_gridArryH[line] = h;

		this.height = 0;
		for(int i = 0; i < m_gridArryH.length; i++)
			this.height += m_gridArryH[i];
	}

	// 取得指定格子下标的格子控件的左上角Y坐标值
	public int getGridPosY(int index, boolean centerAnchor) {
		// Adds the heights of the rows above. For example, heights {20,30,25}, 4 columns and index
		// 9 give row 2, so py + 50; centerAnchor adds half of that row's height.
		int py = this.py - (HaveMode(16) ? 0 : getCtrlMovePy(id));
		int ys = index / m_gridArryW.length; // 求出当前索引在第几行
		if(ys < m_gridArryW.length * m_gridArryH.length){
			for(int i = 0; i < ys; i++)
				py += m_gridArryH[i];
		}
		if(centerAnchor) py = py + m_gridArryH[ys] / 2;// (采用中点锚点)
		return py;
	}

	// 取得指定格子下标的格子控件的左上角X坐标值
	public int getGridPosX(int index, boolean centerAnchor) {
		// Adds the widths of the columns to the left. For example, widths {40,60,50} and index 5
		// give column 2, so px + 100.
		int px = this.px;
		int xs = index % m_gridArryW.length; // 求出当前索引在第几列(注，小于格子控件分栏数)
		if(xs < m_gridArryW.length * m_gridArryH.length){
			for(int i = 0; i < xs; i++)
				px += m_gridArryW[i];
		}
		if(centerAnchor) px = px + m_gridArryW[xs] / 2;// (采用中点锚点)
		return px;
	}

	// 根据按键键值判断焦点是否保留在格子控件内
	public boolean switchFocused(int keys){
		// Returns true to keep focus inside the grid. Mode 2 always releases left and right. Down
		// on the last row keeps focus only when paging can still advance, and up on the first row
		// only when the page is not at the top. Left on the first column or right on the last
		// releases focus.
		if(HaveMode(2) && (keys == Const.KEY_VALUE[3] || keys == Const.KEY_VALUE[2]))
			return false;
		int curPerRowIndex = m_gridattr[0] / m_gridArryW.length; // 分界线索引值
		if(curPerRowIndex >= m_gridArryH.length - 1 && keys == Const.KEY_VALUE[5])
			return HaveMode(8192) && m_saveData[0] + m_gridArryH.length < m_saveData[2];
		else if(curPerRowIndex <= 0 && keys == Const.KEY_VALUE[4])
			return HaveMode(8192) && m_saveData[0] > 0;
		else if (m_gridattr[0] % m_gridArryW.length <= 0 && keys == Const.KEY_VALUE[2])
			return false;
		else if (m_gridattr[0]% m_gridArryW.length >= m_gridArryW.length - 1 && keys == Const.KEY_VALUE[3])
			return false;
		return true;
	}

	// 格子控件的偏移Y值
	public void setOffY(int oy) {
		// In this class the offset is read only by the mode 512 background.
		m_gridattr[2] = oy;
	}

	// 取得格子控件的当前下标
	public int getSel() {
		return m_gridattr[0];
	}

	// 取得格子获得焦点时选中格子的对象, line为目标格子距离初始格子的行数
	public ScreenBase getSelOffIndexObj(int line) {
		int oriIndex = m_gridattr[0]; // 当前格子的下标
		// Divides by the column count to find the current row.
		int oriLine = oriIndex / m_gridArryW.length; // 当前格子的行序
		// The start of the current row plus line, so line acts as a column offset: with 4 columns
		// and selection 6, the result is 4 + line.
		int finalLine = oriLine * m_gridArryW.length + line;// 目标格子的行序
		return getGridObj(finalLine);
	}

	// 取得格子每页最大行数
	public int getSelMaxLine() {
		return m_gridArryH.length;
	}

	/**
	 * Stores any value without a range check.
	 */
	public void setSel(int line) {
		m_gridattr[0] = line;
	}

	public void resetIndex() {
		m_gridattr[0] = 0;
	}

	/**
	 * 取得格子控件的总的格子数量
	 * @return 格子数量
	 */
	public int getGridZize(){
		return m_gridattr[1];
	}

	// 取得格子每页最大列数
	public int getSelMaxCol() {
		return m_gridArryW.length;
	}

	// 取得指定格子下标的格子控件的格子的宽度
	public int getGridArryWidth(int index) {
		// The column is taken modulo the column count; negative indices give 0.
		return index >= 0 ? this.m_gridArryW[index % m_gridArryW.length] : 0;
	}

	// 取得指定格子下标的格子控件的格子的高度
	public int getGridArryHight(int index) {
		// The row is index / columns, wrapped modulo the row count; negative indices give 0.
		return index >= 0 ? this.m_gridArryH[(index / m_gridArryW.length) % m_gridArryH.length] : 0;
	}

	// 取得当前的格子行数
	public int getGridCurLine() {
		return m_gridattr[0]/ m_gridArryW.length;
	}

	// 取得要显示的名字信息(返回光标当前位置的组件的显示信息)
	public String getString(){
		// In row mode the first cell of the selected row names the selection; an empty slot gives
		// "".
		int selIndex = HaveMode(32) ? getGridCurLine() * getSelMaxCol() : m_gridattr[0];
		ScreenBase obj = getGridObj(selIndex);
		if(obj == null) return "";
		return obj.getString();
	}

	// ===========================以上为Grid类公曰方法=================================//

	// ************************ 以下为Grid类私有变量和方法************************************//
	private boolean[] m_ucnameflag;
	/**
	 * Per-slot count shown in the cell's corner; it has the same length as m_gridObj.
	 */
	private byte[] m_amount;		 // 槽显示的个数
	private ScreenBase[] m_gridObj;  // 格子内容对象数据
	/**
	 * Its length is the column count, and all index-to-row/column arithmetic divides by it.
	 */
	public  int[] m_gridArryW; 		 // 格子控件格子的宽度
	private int[] m_gridArryH;       // 格子控件格子的高度
	private int[] m_gridattr = new int[3]; // [0]当前下标 [1]格子总个数 [2]格子控件的偏移Y值
	/**
	 * Start time of the current focus-blink cycle.
	 */
	private long m_GridIndex;        // 焦点框闪烁计时

	// 接口变量
	public ScreenBase[] m_saveObj;
	/**
	 * In paging mode m_saveObj and m_saveAmount hold the full list, and the visible arrays are a
	 * window copied out of them.
	 */
	public byte[] m_saveAmount;
	public int[] m_saveData;     // [0]页数页序 [1]页的最大行数 [2]对象数组总行数

	// 向左切换选中格子
	private void switchSelLeft(){
		// With flags, cells whose column flag is false are skipped; after running past index 0 the
		// search restarts from the end.
		if(m_ucnameflag != null){
			int selIndex = 1;

			while(true){
				boolean ok = (m_gridattr[0] - selIndex) >= 0 && m_ucnameflag[(m_gridattr[0] - selIndex) % m_gridArryW.length];
				if(!ok && (m_gridattr[0] - selIndex) > 0)
					selIndex++;
				else if ((m_gridattr[0] - selIndex) >= 0 && ok){
					m_gridattr[0] = m_gridattr[0] - selIndex;
					return;
				}else {
					m_gridattr[0] = m_gridattr[1];
					selIndex = 1;
				}
			}
		}else{
			// Without flags, moving left from index 0 wraps to the last cell.
			if (m_gridattr[0]> 0)
				m_gridattr[0]--;
			else
				m_gridattr[0] = m_gridattr[1] - 1;
		}
	}

	// 向右切换选中格子
	private void switchSelRight(){
		// With flags, cells whose column flag is false are skipped; after running past the end the
		// search restarts at index 0, which can itself be chosen on the next pass because selIndex
		// becomes 0.
		if(m_ucnameflag != null){
			int selIndex = 1;
			while(true){
				boolean ok = m_ucnameflag[(m_gridattr[0] + selIndex) % m_gridArryW.length];
				if(!ok && ((m_gridattr[0] + selIndex) < m_gridattr[1])){
					selIndex++;
				}else if (ok && (m_gridattr[0] + selIndex) == m_gridattr[1] - 1){
					m_gridattr[0] = m_gridattr[1] - 1;
					return;
				}else if (ok && (m_gridattr[0] + selIndex) < m_gridattr[1] - 1){
					m_gridattr[0] = m_gridattr[0] + selIndex;
					return;
				}else{
					m_gridattr[0] = 0;
					selIndex = 0;
				}
			}
		}else {
			// Moving right from the last cell wraps to 0.
			if (m_gridattr[0] < m_gridattr[1] - 1)
				m_gridattr[0]++;
			else
				m_gridattr[0] = 0;
		}
	}

	// 选择切换
	public boolean setswitchSel(int keys){
		// Left and right are ignored while HaveMode(34) holds.
		if(keys == Const.KEY_VALUE[2] && !HaveMode(34)){// 向左
			switchSelLeft();
			return true;
		}else if(keys == Const.KEY_VALUE[3] && !HaveMode(34)){// 向右
			switchSelRight();
			return true;
		}else if(keys == Const.KEY_VALUE[4]) {// 向上
			// At the top row in paging mode the selection stays put and the window scrolls up one
			// row instead.
			if(m_gridattr[0] - m_gridArryW.length >= 0)
				m_gridattr[0] -= m_gridArryW.length;
			else if(HaveMode(8192))
			{
				if(m_saveData[0] > 0){
					m_saveData[0]--;
					saveObj_arrayCopy(this);
				}
			}
			return true;
		}
		else if(keys == Const.KEY_VALUE[5]) {// 向下
			// At the bottom row in paging mode the window scrolls down one row while rows remain
			// below the page.
			if(m_gridattr[0] + m_gridArryW.length < m_gridattr[1])
				m_gridattr[0] += m_gridArryW.length;
			else if(HaveMode(8192))
			{
				if(m_saveData[0] + m_gridArryH.length < m_saveData[2])
				{
					m_saveData[0]++;
					saveObj_arrayCopy(this);
				}
			}
			return true;
		}
		return false;
	}

	// 设置格子宽高数组及控件尺寸
	public void setWL(int[] arryW, int[] arryH, int[] wh) {
		// Null arrays keep the current ones. Without wh the size is the sum of widths and heights:
		// widths {40,60} and heights {20,20,20} give 100x60 and 6 cells. The slots are
		// reallocated, so their contents are lost.
		if(arryW != null) this.m_gridArryW = arryW;
		if(arryH != null) this.m_gridArryH = arryH;

		if(wh == null){
			this.width = 0;
			for(int i = 0; i < m_gridArryW.length; i++)
				this.width += m_gridArryW[i];

			this.height = 0;
			for(int i = 0; i < m_gridArryH.length; i++)
				this.height += m_gridArryH[i];
		}else{
			this.width = wh[0];
			this.height = wh[1];
		}
		m_gridattr[1] = m_gridArryW.length * m_gridArryH.length; // 更新格子个数
		this.setGridObjSize(m_gridattr[1]); // 重新设置格子对象的个数
	}

	// ===========================以下为Grid类接口方法===========================//

	// 新建方格组件
	public static ScreenBase newCtrl(int id, byte state, DataInputStream dis) throws IOException{
		// The 10x10 size is replaced by setWL. After the base fields, the stream holds a count
		// byte and column widths, a count byte and row heights, then a count byte and mode bytes.
		Grid grid = new Grid(10, 10, 0);
		ScreenBase.newCtrl(grid, id, state, dis);

		// 读取格子的宽
		byte w_n = dis.readByte();
		int w_r[] = new int[w_n];
		int[] w_wh = new int[2];
		int ww = 0;
		for (int i = 0; i < w_n; i++){
			w_r[i] = Utils.byteConvertInt(dis.readByte());
			ww += w_r[i];
		}
		w_wh[0] = ww;

		// 读取格子的高
		byte h_n = dis.readByte();
		int h_r[] = new int[h_n];
		int hh = 0;
		for (int i = 0; i < h_n; i++){
			h_r[i] = Utils.byteConvertInt(dis.readByte());
			hh += h_r[i];
		}
		w_wh[1] = hh;

		// 读取功能模式参数
		byte funMode_len = dis.readByte();
		int[] funMode = null;
		// With a count of 0 or less the loop does not run, so the null array is never indexed.
		if(funMode_len > 0)
			funMode = new int[funMode_len];
		for (int i = 0; i < funMode_len; i++){
			funMode[i] = dis.readByte();
		}

		grid.setWL(w_r, h_r, w_wh);
		// Runs init again so that the paging state sees the real row count.
		grid.init();
		return grid;
	}

	// 为格子控件绑定内显窗口的属性
	public void setMode(int mode, boolean set) {
		super.setMode(mode, set);
		// Turning off paging mode (0x2000) drops the references to the backing arrays.
		if((mode & 0x2000) != 0 && !set){
			m_saveObj = null;
			m_saveAmount = null;
		}
	}

	// 为格子控件设置列的显示模式
	public void setColMode(int mode, boolean set){
		// Sets or clears column bits; use m_grid_colMode[column] as the mask.
		gridColMode = set ? gridColMode | mode : gridColMode & ~mode;
	}

	// 给文字格子控件中的文字控件赋内容
	public static TextEx setTextToGrid(Grid grid, int line, int index, String text, int width, int textSize){
		// Each row's height becomes the text's height plus textSize; line picks the row and index
		// picks the slot, independently.
		TextEx ctext = new TextEx(width, 20, 100, 0);
		ctext.AddContent(text);
		grid.setGridH(line, ctext.height+textSize);
		grid.setGridObj(ctext, index);
		return ctext;
	}

	/**
	 * Removes the whole row containing selIndex, or the current selection when it is negative.
	 * saveStr is a "_@"-separated list parallel to the cells and is rebuilt without that row. For
	 * example, with 3 columns and 9 cells, selIndex 4 drops cells 3 to 5, leaving 6 cells.
	 */
	public static String deleteGridObjOfRow(CustomScreen win, int grid_id, int selIndex, String saveStr){
		//获取指定grid
		int containerIdx = grid_id;
		Grid grid = (Grid)win.getCtrl(containerIdx);

		selIndex = selIndex < 0 ? grid.getSel() : selIndex;

		int col = grid.getSelMaxCol();
		int row = selIndex / col;

		//计算删除当前所在行后新的grid容量
		int gridzize = grid.getGridZize();
		int newSize = gridzize - col;

		String[] oriArr = (saveStr == null || saveStr.equals("")) ? null : Utils.splitString(saveStr, "_@");

		// When no row would remain, the grid is cleared and deactivated and "" is returned.
		if(newSize <= 0)
		{
			grid.clear();					//清空grid信息
			win.disactiveCtrl(grid_id);	    //取消此Grid位置
			return "";
		}

		//分别记录grid中的obj和amount
		ScreenBase[] newObjs = new ScreenBase[newSize];
		byte[] newAmounts = new byte[newSize];

		StringBuffer newstr = Utils.AppendStr(null, "");

		int wIndex = 0;

		for (int i = 0; i < gridzize; i ++){

			if(i / col != row){

				newObjs[wIndex] = grid.getGridObj(i);
				newAmounts[wIndex] = grid.getAmount(i);

				if(oriArr != null){
					// The string is indexed by cell index, so saveStr needs at least as many
					// entries as there are cells.
					Utils.AppendStr(newstr, oriArr[i]);
					Utils.AppendStr(newstr , "_@");
				}

				wIndex++;
			}
		}

		// Resizing reallocates the slots, which is why the copied arrays are installed afterwards
		// rather than before.
		grid.tensileGridAmount(newSize);

		if(grid.getSel() >= newSize)
		{
			// Keeps the column in the new last row: with 3 columns, selection 7 and size 6, this
			// gives 3 + 1 = 4.
			int selineIndex = grid.getSel() % col;
			grid.setSel(newSize - col + selineIndex);
		}

		grid.m_gridObj = newObjs;
		grid.m_amount = newAmounts;

		String retStr = newstr.toString();
		// Removes the separator left after the last kept entry.
		if(retStr.endsWith("_@"))
			retStr = retStr.substring(0, retStr.length() - 2);
		return retStr;
	}

	public static void saveGridObj(Grid grid, boolean reset){
		if((grid.mode&0x2000) != 0)
		{
			// The backing store must be captured before tensileGridAmount, which reallocates the
			// visible arrays.
			grid.m_saveObj = grid.m_gridObj;
			grid.m_saveAmount = grid.m_amount;

			// [2]记录对象数组的总行数
			grid.m_saveData[2] = grid.getSelMaxLine();

			// Only a list taller than one page is windowed; a shorter one stays whole and starts
			// at row 0.
			if(grid.m_saveData[2] > grid.m_saveData[1])
			{
				// 调整viewer中的grid容量
				grid.tensileGridAmount(grid.m_saveData[1] * grid.getSelMaxCol(), false);

				if(!reset)
				{
					// Clamps the start to the last full page: 10 total rows, a page of 4 and a
					// start of 8 become 6.
					int maxmovepage = grid.m_saveData[2] - grid.m_saveData[1];
					if(maxmovepage < grid.m_saveData[0])
						grid.m_saveData[0] = maxmovepage;
				}
				else
					grid.m_saveData[0] = 0;

				saveObj_arrayCopy(grid);
			}
			else
				grid.m_saveData[0] = 0;
		}
	}

	/**
	 * Copies one page starting at the first visible row. With 4 columns, start row 2 and 3 rows
	 * per page, srcpos is 8 and length is 12, so backing cells 8 to 19 are copied. Callers keep
	 * the start no greater than total rows minus the page height, so the source range fits.
	 */
	public static void saveObj_arrayCopy(Grid grid){
		// 计算数组拷贝的长度和起始点
		int col = grid.getSelMaxCol();
		int srcpos = grid.m_saveData[0] * col;
		int length = grid.getSelMaxLine() * col;

		System.arraycopy(grid.m_saveObj,
				srcpos,
				grid.m_gridObj,
				0,
				length);
		System.arraycopy(grid.m_saveAmount,
				srcpos,
				grid.m_amount,
				0,
				length);
	}

	/**
	 * Pages only on the up flag in paging mode: KEY_VALUE[8] moves forward one page, clamped to
	 * the last full page, and any other key moves back one page, clamped at 0. For example, 10
	 * rows, a page of 4 and start 4 give 8, clamped to 6.
	 */
	public static void gridNotifyFlushPage(Grid grid, boolean up, int keys){
		if(up && (grid.mode&0x2000) != 0)
		{
			if(keys == Const.KEY_VALUE[8])
			{
				int movepagesize = grid.getSelMaxLine();

				if(grid.m_saveData[0] + movepagesize < grid.m_saveData[2]){

					grid.m_saveData[0] += movepagesize;

					int maxmovepage = grid.m_saveData[2] - movepagesize;

					if(maxmovepage < grid.m_saveData[0])
						grid.m_saveData[0] = maxmovepage;
					saveObj_arrayCopy(grid);
				}
			}
			else if (grid.m_saveData[0] > 0)
			{
				grid.m_saveData[0] -= grid.getSelMaxLine();

				if(grid.m_saveData[0] < 0)
					grid.m_saveData[0] = 0;
				saveObj_arrayCopy(grid);
			}
		}
	}
}
