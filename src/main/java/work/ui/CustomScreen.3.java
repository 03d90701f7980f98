package work.ui;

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
import work.api.ApiEventListener;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.Entity;
import work.gameobj.MapEx;
import work.gameobj.MapTile;
import work.gameobj.MapWorld;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.BusinessTwo;
import work.mainzy.Engine;
import work.mainzy.GameScreen;
import work.mainzy.MyGameCanvas;

/**
 * Window screen whose layout, drawing and init steps are chosen by id / 1000, the window number;
 * controls in it carry ids of the form window * 1000 + index, e.g. 115010 in window 115.
 */
public class CustomScreen extends ScreenBase implements ApiEventListener {
	public String	m_ScreenStr						= "";

	private Vector	m_vecVar						= new Vector(1);
	public ScreenBase focusedCtrl;
	public MyDataType[] m_PageArray;
	public int		wnd_height;
	public short	scrollpy;

	private static Business		m_Business		= Business.getBusiness();
	private static BusinessTwo	m_BusinessTwo	= BusinessTwo.getBusiness();

	/**
	 * Returns {current page, last entry} from the window's page array, or null when the window is
	 * not open; window 66 is the one exception and gets {0, 0} even when closed. The page object
	 * is shared with the window, so a page change here changes the window's state.
	 */
	public static MyDataType[] getWnd_curPageAndLine(int wndID, int ctrlID, int pgUpOrDown) {
		Grid grid;
		CustomScreen pCustomScreen = CtrlManager.QueryCustomScreen(wndID);

		if (pCustomScreen == null) {
			if (wndID == 66) return new MyDataType[] { new MyShort((short) 0), new MyShort((short) 0) };
			return null;
		}

		MyDataType[] ret_array = pCustomScreen.m_PageArray;

		MyDataType page = ret_array[ret_array.length - 2];

		// paging up from a page that holds a single line: step back one page
		if (pgUpOrDown == -1 && page.getData() > 0 && (grid = (Grid) pCustomScreen.getCtrl(ctrlID)).isVisible() && grid.getSelMaxLine() == 1) {
			// setType is used as the setter for the value getData reads; the page number is
			// changed in place.
			page.setType(page.getData() - 1);
		}

		return new MyDataType[] { page, ret_array[ret_array.length - 1] };
	}

	/**
	 * Reloads the current page, unless the grid now shows fewer than two lines and the page is
	 * past the first, in which case it steps back one page. This keeps the view off a page that
	 * may have emptied.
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
	 * Moves the current page (second-to-last entry) by pageUpDown and reports whether a reload is
	 * due. 0 always reloads in place; -1 stops at page 0; 1 stops at the last page, entry 1 minus
	 * one. Any other step is refused. With 3 pages on page 2, +1 returns false and the page stays
	 * at 2.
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
	 * Replaces slot i if it exists, otherwise appends. Any index past the end lands at the next
	 * free slot, not at i, so slots must be filled in order from 0.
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
	 * Returns null for a missing slot; the cast throws if the slot holds something that is not a
	 * MyDataType.
	 */
	public MyDataType getVarAt(int i) {
		if (m_vecVar != null && i < m_vecVar.size())
			return (MyDataType) m_vecVar.elementAt(i);
		return null;
	}

	/**
	 * Untyped form of getVarAt for slots holding entities or other objects.
	 */
	public Object _getVarAt(int i) {
		if (m_vecVar != null && i < m_vecVar.size())
			return m_vecVar.elementAt(i);
		return null;
	}

	public void titleCtrl(String titleStr) {
		m_ScreenStr = "\u203B" + titleStr + "\u203B";
	}

	/**
	 * Resets focus, then runs the shared business init before the per-window setup, so the
	 * window-specific steps can override what it sets. Scroll speed is set last, after wnd_height
	 * is known.
	 */
	public boolean onInit() {
		focusedCtrl = null;
		InitFocused();
		int wid = this.id / 1000;
		BusinessOne.correctChatWnd(this, true);
		m_Business.businessOnInit(wid, this);
		switch (wid) {
			case 52: {
				setWndCtrlPos(52002);
			}
				break;
			case 6: {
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
				// wnd_height is the bottom edge of the last control; drawScroll uses it as the
				// content height.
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
				// Sets up paging with one page of as many lines as the grid shows, then loads page
				// 0.
				initPageData(ctrlID, 1537, 1, ((Grid) getCtrl(ctrlID)).getSelMaxLine(), null);
				notifyFlushPage(0);
				break;
			}
			case 2: {
				titleCtrl(Const.text_str[3]);
				setFocusedId(2015);
				Utils.saveSetNetRms(1);
				String s = RMS.loadRms(Const.strRMSLogin, 1);
				String netRms = RMS.loadRms(Const.strRMS_NetSet, 1);
				if (s != null) {
					String[] sLUs = Utils.splitString(s, "|");
					// Only records with more than three fields are rewritten through
					// saveMyCharacterRms and then read again. sLUs[5] needs six fields, so a four-
					// or five-field record throws here.
					if (sLUs.length > 3) {
						Utils.saveMyCharacterRms(sLUs[1], sLUs[2], sLUs[5]);
						s = RMS.loadRms(Const.strRMSLogin, 1);
						sLUs = Utils.splitString(s, "|");
					}
					// A short record makes the indexing throw; the catch leaves the fields empty
					// and focus on 2015.
					try {
						setEditString(2015, Business.accName != null ? Business.accName : sLUs[0]);
						setEditString(2016, Business.passWord != null ? Business.passWord : sLUs[1]);

						// Reads the names back from the edit controls so that Business holds what
						// is shown.
						Business.accName = getCtrl(2015).getString();
						Business.passWord = getCtrl(2016).getString();
						setButtonString(2013, "上次登录：" + sLUs[2]);
						setFocusedId(2006);
					} catch (Exception e) {
					}
				}
				setButtonString(2011, Business.accName == null ? "快速注册" : "修改密码");
				String szServer = getCtrl(2020).getString();
				setVarAt(0, new MyString(szServer));
				setVarAt(1, RMS.getRmsRecordS(Const.strRMS_LoginS));
				// A stored network setting that is not a number throws NumberFormatException out
				// of onInit.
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
				getCtrl(4001).setMode(64, true);
				((Button) getCtrl(4004)).setImage(new ImagePointer(6070000));
				// Button 4014 + n may be absent in some layouts, hence the null check; 4005 + n is
				// assumed present.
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
				// Without control 10011 the window has no image buttons, so the rest of the setup
				// is skipped.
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
				for (int ctrlID = 57003; ctrlID <= 57010; ctrlID++) {
					getCtrl(ctrlID).setMode(290, true);
					((Grid) getCtrl(ctrlID)).setColMode(Grid.m_grid_colMode[1], true);
				}
			}
				break;
			case 22: {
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
				textEx.setWH(0, textEx.getTotalHeight());
				// Uses the text's full height so the scroll range covers all of it; the 10 trims
				// the bottom margin.
				wnd_height = textEx.py + textEx.height - 10;
			}
				break;
			case 84: {
				MapWorld.getInstance().load();

			}
				break;
			case 109: {
				// Start value for slot 0 is 0x07, or 0x06 when a network setting has already been
				// saved.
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

		setScrollpSpeed();
		return true;
	}

	/**
	 * Fill, then controls, then title and scroll bar on top, then page marker, border and tip
	 * last, so that later layers cover earlier ones.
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
		// The scroll bar is always laid against the full canvas height minus 50, even when mode
		// 0x1000 confines the window.
		Utils.drawScroll(g, this.scrollpy, MyGameCanvas.ch - 50, wnd_height);

		drawFlushPage(g);
		Utils.drawRectBox(g, px, py, cw, ch);
		m_BusinessTwo.wndTipDraw(g, this);
	}

	private void drawFlushPage(Graphics g) {
		// Entry 2 picks the page-indicator style: 3 draws nothing, 2 draws the sign only, anything
		// else also shows "current/total" with the page counted from 1.
		if (m_PageArray != null && m_PageArray[2].getData() != 3) {
			if (m_PageArray[2].getData() != 2) {
				StringBuffer sb = Utils.AppendStr(null, m_PageArray[m_PageArray.length - 2].getData() + 1);
				Utils.AppendStr(sb, "/");
				Utils.AppendStr(sb, m_PageArray[1].getData());
				g.setColor(0xfcffb4);
				g.drawString(sb.toString(), (MyGameCanvas.cw >> 1) - (g.getFont().stringWidth(sb.toString()) >> 1), MyGameCanvas.ch - 20, 0);
			}
			// Position given in base-layout coordinates, shifted by the canvas key offsets.
			Utils.drawWndPageSign(g, 553 - MyGameCanvas.m_keyPos_offset_X_5800, 100 - MyGameCanvas.m_keyPos_offset_Y_5800);
		}
	}

	@Override
	public void draw(Graphics g) {
		int wid = this.id / 1000;
		switch (wid) {
			case 2: {
				// Window 2 forces the canvas size to 438 by 298 before drawing, and this persists
				// for the windows drawn after it.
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

				// Slot 0 must be set before drawing; otherwise getVarAt returns null and this
				// throws.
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
				if (_getVarAt(3) != null) {
					MapEx map = MapEx.getInstance();
					Entity marked = (Entity) _getVarAt(0);
					Utils.resumeClips(g);
					// Marks the cell of entity 0 with a 16-pixel box in screen space, the map cell
					// converted to pixels minus the map scroll.
					int cellX = marked.m_ucmapX * MapEx.cellWidth;
					int cellY = marked.m_ucmapY * MapEx.cellHeight;
					g.drawRect(cellX - map.m_Left, cellY - map.m_Top, 16, 16);
				}
				drawCtrls(g);
			}
				break;
			case 50: {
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
				if (getfocusedID() != -1) {
					drawCtrls(g);
					String cvString = "内测:" + Const.ClientVec;
					Utils.drawStringWithBorder(g, cvString, MyGameCanvas.cw - Const.fontSmall.stringWidth(cvString), 3, 0xffffff, 0);

				}
				else {
					// blink the prompt
					if (System.currentTimeMillis() / 100 / 3 % 2 == 0) return;
					String pressStr = "按任意键进入" + Const.ClientVec;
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
	 * Turns a key press into an event for the listener. With no number key, KEY_VALUE[7] sends 37
	 * and KEY_VALUE[8] sends 38. A number key in the range KEY_VALUE[9]..[18] sends 27 plus its
	 * offset, so KEY_VALUE[9] sends 27. Window 1 and screens with no listener are ignored.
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
}
