/*
 * A screen control that draws a labelled button, optionally with an image, a coloured progress bar
 * and an animated sprite. It is built directly by the constructors or read field by field from a
 * data stream in newCtrl. update reports event 2 to the listener when the pointer lands in the
 * window and mode bit 1 is set, or when either of two key codes arrives. The sprite in pBody comes
 * from setSprite, from setItemQuality or from createSpriteImage, and draw paints it last through
 * updateSpriteImagePosition.
 */
package work.ui;

import base.draw.ISpriteEx;
import base.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.mainzy.Engine;
import work.mainzy.MyGameCanvas;

public class Button extends ScreenBase {
	private byte bkImgFlip = 0;
	public String m_SaveStr = "";
	/**
	 * Encodes a bar: value / 10 is the fill percent and value % 10 indexes Const.colorValArray, so
	 * 735 draws 73% in colour 5; -1 hides the bar.
	 */
	public int m_SaveVal = -1;
	private String btnText;
	private ImagePointer pImg;
	private ISpriteEx pBody;
	/**
	 * Set for the item quality sprite, which is painted at the bottom edge and animates only under
	 * a condition.
	 */
	boolean itemOrBody;

	public Button(String btnName, int txtColor, int mode) {
		// Bit 4 is always added, and draw treats it as centred text unless bit 8 is also set.
		super(0, 0, mode | 4);
		this.init();
		this.btnText = btnName;
		this.txtColor = txtColor;
		if (this.width == 0) {
			this.width = this.txtFont.stringWidth(btnName);
		}

		this.ucnameflag = 2;
	}

	public Button(String btnName, int x, int y, int mode) {
		super(x, y, mode);
		this.init();
		this.mode |= mode | 4;
		this.btnText = btnName;
		if (this.width == 0) {
			this.width = this.txtFont.stringWidth(btnName);
		}

		this.ucnameflag = 2;
	}

	public void setText(String btnText) {
		this.btnText = btnText;
		// Mode 1024 cuts the text to fit the current width; otherwise the width only grows to fit
		// the text.
		if (this.HaveMode(1024)) {
			this.btnText = Utils.getSubstringName(this.btnText, this.width);
		} else if (this.width < this.txtFont.stringWidth(btnText)) {
			this.width = this.txtFont.stringWidth(btnText);
		}

	}

	@Override
	public String getString() {
		return this.btnText;
	}

	public void setImage(ImagePointer img) {
		this.pImg = img;
		if (img != null) {
			if (!this.HaveMode(256)) {
				this.width = this.pImg.getImageSeparatedWidth();
			}

			this.height = this.pImg.getImageHeight();
		} else {
			this.height = 16;
		}
		// A null image, or the image with this particular ID, also drops any sprite.
		if (img == null || img.getID() == 5610000) {
			this.pBody = null;
		}

	}

	public ImagePointer getButtonImg() {
		return this.pImg;
	}

	@Override
	public void update(int commond, int keycode, int x, int y) {
		if (MyGameCanvas.isPointerInWnd(x, y) && this.HaveMode(1)) {
			if (this.listener != null) {
				this.listener.notifyEvent(2, this);
			}

		} else {
			// Reached when the pointer is outside the window or mode 1 is unset; these two keys
			// then act as a press.
			if (keycode == Const.KEY_VALUE[6] || keycode == Const.KEY_VALUE[1]) {
				if (this.listener != null) {
					this.listener.notifyEvent(2, this);
				}

			}
		}
	}

	public void setBKImageFlip(int axd) {
		this.bkImgFlip = (byte) axd;
	}

	public boolean Add_SaveVal(int v, boolean ret) {
		// Adds v percent while keeping the colour digit, and returns true when clamped: 955 with v
		// = 7 gives 1025, whose percent 102 is at least 100, so the value becomes 1005.
		int b = this.m_SaveVal % 10;
		this.m_SaveVal += v * 10;
		if (this.m_SaveVal / 10 >= 100) {
			this.m_SaveVal = 1000 + b;
			return true;
		} else if (this.m_SaveVal < 10) {
			this.m_SaveVal = b;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void draw(Graphics g) {
		int lineHeight = 0;
		int lineX = 0;
		if (this.HaveMode(16) && this.pImg == null && this.pBody == null) {
			Utils.drawRectBox(g, this.px, this.py, this.width, this.height,
					Const.COLOR_WNDBK);
		} else {
			// A scroll offset for this control; every later y position subtracts it.
			lineHeight = getCtrlMovePy(this.id);
		}

		// A height of zero is tested against one font line.
		if (ScreenBase.isOutScreen(this.py - lineHeight,
				this.height == 0 ? Const.m_fontHeight : this.height)) {
			return;
		}
		if (this.m_SaveVal > -1) {
			// Taller buttons get a 10-pixel bar centred vertically, filled to percent * width /
			// 100, so 500 on a 60-pixel button fills 30 pixels.
			if (this.height > 10) {
				lineX = this.py - lineHeight + (this.height - 10) / 2;
				Utils.drawFillRect(g, this.px, lineX,
						this.m_SaveVal / 10 * this.width / 100, 10, false,
						Const.colorValArray[this.m_SaveVal % 10]);
				g.setColor(0);
				g.drawRect(this.px, lineX, this.width, 10);
			} else {
				MyGameCanvas.drawLoadMap(g, this.px, this.py - lineHeight,
						this.width, this.height, this.m_SaveVal / 10, 100,
						Const.colorValArray[this.m_SaveVal % 10],
						Const.colorValArray[1]);
			}
		} else if (this.HaveMode(512)) {
			Utils.drawFillRect(g, this.px, this.py - lineHeight, this.width,
					this.height, false, this.txtColor);
		}

		// Mode 2048 has no background and only draws a double red frame while focused.
		if ((this.mode & 2048) != 0) {
			if (this.isFocused()) {
				g.setColor(16711680);
				g.drawRect(this.px, this.py - lineHeight, this.width,
						this.height);
				g.drawRect(this.px + 1, this.py - lineHeight + 1, this.width - 2,
						this.height - 2);
			}
		} else if (!this.HaveMode(1) || this.pImg != null || this.pBody != null) {
			if (this.HaveMode(64)) {
				Utils.drawTip(g, this.px, this.py - lineHeight, this.width,
						this.height, true);
			}
		} else {
			Utils.drawMenu(g, this.px, this.py - lineHeight, this.width,
					this.height, this.isFocused());
		}

		lineX = 0;
		int imageWidth = 0;
		if (this.pImg != null) {
			imageWidth = this.pImg.getImageWidth();
		}

		int imgX = this.px;
		if (this.btnText != null && this.btnText != "") {
			int strWidth = this.txtFont.stringWidth(this.btnText);
			if (this.HaveMode(8)) {
				lineX = this.width - strWidth;
			} else if (this.HaveMode(4)) {
				// Subtraction binds tighter than the shift, so this is half the free width.
				lineX = this.width - strWidth >> 1;
			}

			// By default the text starts after the image, which is drawn at px.
			int x = this.px + lineX + imageWidth;
			if (this.HaveMode(256)) {
				// text is shifted left and the image is drawn after it
				x -= imageWidth * 3 / 2;
				// Keeps the text inside the left edge, and the image then goes 2 pixels after the
				// text.
				if (x < this.px) {
					x = this.px;
				}

				imgX = x + strWidth + 2;
			}

			Utils.drawStringWithBorder(g, this.btnText, x,
					this.py - lineHeight
							+ (this.height - Const.m_fontHeight + Utils.Font_Y_off >> 1),
					this.txtColor, 0);
		}

		if (this.pImg != null) {
			this.pImg.draw(g, imgX, this.py - lineHeight, this.bkImgFlip);
		}

		updateSpriteImagePosition(g, lineHeight);
	}

	public static ScreenBase newCtrl(int nID, byte nType, DataInputStream dis)
			throws IOException {
		Button ctrl = new Button("", 0, 0, 0);
		ScreenBase.newCtrl(ctrl, nID, nType, dis);
		// The stream fields are read in a fixed order: text, image ID, sequence, one ignored byte,
		// then flip flags.
		ctrl.setText(dis.readUTF());
		int imgID = dis.readInt();
		byte seq = dis.readByte();
		// skipped byte
		dis.readByte();
		if (imgID > 0) {
			ctrl.setImage(new ImagePointer(imgID, seq));
		}

		byte m_Type = dis.readByte();
		// Flag bit 1 takes precedence over bit 2, and neither gives 0.
		m_Type = (byte) getImageFlip(((m_Type & 1) != 0) ? 1
				: ((m_Type & 2) != 0 ? 2 : 0));
		ctrl.setBKImageFlip(m_Type);
		ctrl.init();

		return ctrl;
	}

	public void setItemQualityByTypeID(int typeid) {
		// Takes the ten-thousands digit of the converted ID and raises it to at least 5, so digits
		// 0 to 5 all select action 0.
		int qualityAction = (int) (ItemEx.convertInt(typeid) % 100000L / 10000L);
		qualityAction = (qualityAction < 5) ? 5 : qualityAction;
		this.pBody = ISpriteEx.readSpriteEx("2030000", 0);
		this.pBody.setAction(qualityAction - 5, 0);
		this.itemOrBody = true;
	}

	public void setItemQuality(ItemEx pItem) {
		if (pItem == null)
			return;
		this.setImage(pItem.getItemImage());
		setItemQualityByTypeID(pItem.itemTypeID);
	}

	public void setSprite(ISpriteEx pS) {
		if (pS != null) {
			this.pBody = pS;
		}
	}

	public ISpriteEx getSprite() {
		return this.pBody;
	}

	public void setFrame(int action) {
		if (this.pBody != null) {
			this.pBody.setAction(action, 0);
		}
	}

	public void createSpriteImage(int typeid, int weaponFlag, int oneself,
			int flip) {
		// The hundred-thousands digit picks the category: 1 and 2, 3 and 4, or 8.
		int flag = typeid / 100000;

		this.pBody = null;
		if (flag == 1 || flag == 2) {
			flag *= 100000;
			this.pBody = ISpriteEx.readSpriteEx(Integer.toString(flag), 1);
			ISpriteEx.setISpriteWeapon(this.pBody, -1);
			// Replaces the loaded sprite with the user's own when one exists, and returns early in
			// either case without setting an action.
			if (oneself == 1) {
				if (EntityManager.s_pUser != null) {
					this.pBody = EntityManager.s_pUser.pBody;
				}
				return;
			}
		} else if (flag == 4 || flag == 3) {
			// Moves the middle digits into a sprite ID, so 312345 becomes 1230000.
			int spriteID = typeid % 100000 / 100 * 10000;
			if (flag == 3) {
				this.pBody = ISpriteEx.readSpriteEx(Integer.toString(spriteID), 1);
			} else {
				this.pBody = ISpriteEx.readSpriteEx(Integer.toString(spriteID), 0);
			}
		} else if (flag == 8) {
			this.pBody = Engine.createMounts(typeid, true, 1, null);
		}

		if (this.pBody != null) {
			this.pBody.setAction(0, 0);
			if (flag == 3) {
				if (typeid >= 315000 && typeid <= 319900) {
					ISpriteEx.setISpriteImg(this.pBody, 2,
							0);
				}

				this.pBody.setAction(Engine.actionFrameIndex(
						typeid % 10, 1, 2, 0, this.pBody.s_ActionIndex), 0);
			} else if (flag == 4) {
				// Looks up the action through a key made from the type ID followed by 011.
				flag = typeid * 1000 + 11;
				if (this.pBody != null) {
					String index = this.pBody.getActionIndex(flag);
					if (index != null) {
						this.pBody.setAction(Integer.parseInt(index), 0);
					}
				}
			}
		}

	}

	public void updateSpriteImagePosition(Graphics g, int movePy) {
		if (this.pBody != null) {
			// Centred horizontally and 10 pixels above the bottom edge; item sprites sit on the
			// bottom edge instead.
			int x = this.px + this.width / 2;
			int y = this.py + this.height - 10;
			if(itemOrBody){
				y = this.py + this.height;
			}

			// Other sprites step every draw, while the item sprite steps only once its m_ActionPos
			// reaches 2.
			if (!this.itemOrBody || this.itemOrBody
					&& this.pBody.m_ActionPos >= 2) {
				this.pBody.nextActionFrame(100);
			}

			this.pBody.paint(x, y - movePy, g);
		}
	}
}
