package work.ui;

import work.api.ApiEventListener;
import work.api.Const;
import work.highwnd.InputForm;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.MyGameCanvas;
import work.wnds.BattleScreen;

public class CustomScreen extends ScreenBase implements ApiEventListener{
	
	private static Business m_Business = Business.getBusiness();
	private static BusinessOne m_BusinessOne  = BusinessOne.getBusiness();
	
	public ScreenBase focusedCtrl;
	
	@Override
	public void notifyEventScreen(int keyPressed, ApiEventListener listener) {
		// bit 1: number key selects a list entry; bit 2: number key acts as a direction key
		int type = 3;
		// The thousands part of id picks the handling. Each branch sets type, and the two steps
		// after the switch act on it; branches that return skip those steps.
		switch (id / 1000) {
		case 2:
			if (upID == 2015) {
				// Opens an input form with listener as its listener, not this screen. type 0
				// leaves the key to the form.
				InputForm.displayable(Const.other_str[371], 13, 512, 2015, listener);
				type = 0;
				break;
			}
			if (upID == 2016) {
				InputForm.displayable(Const.other_str[372], 13, 64, 2016, listener);
				type = 0;
				break;
			}
			// With upID -1 the key does nothing here.
			if (upID == -1) {
				type = 0;
				break;
			}
			type = 2;
			break;

		case 3:
		case 24:
			type = 2;
			break;

		case 10:
			if (upID == 10002) {
				InputForm.displayable(Const.other_str[375], 10, 0, 10002, this);
				type = 0;
				break;
			}
			if (upID == -1) {
				type = 0;
				break;
			}
			type = 2;
			break;

		case 22:
			// This screen family hands every key to BusinessOne and skips the number-key steps.
			m_BusinessOne.notifyEventShortcutMonogamy(keyPressed, this);
			return;

		case 50:
			// Only when bit 0x20 is set does it add bit 0x10 and put 1 in the first beginEndTime
			// slot.
			if ((mode & 0x20) != 0) {
				mode |= 0x10;
				m_Business.beginEndTime[0] = 1L;
			}
			type = 0;
			break;

		case 28:
		case 29:
		case 30:
			if (Const.CREATE_MENU_WNDID == 24) {
				// list selections are forwarded to the battle screen
				if (StringList.getListIndexOrKeyNum(keyPressed) != -1) {
					BattleScreen screen = (BattleScreen) CtrlManager.QueryCustomScreen(24);
					if (screen != null) {
						screen.notifyEventScreen(keyPressed, listener);
					}
					return;
				}
				type = 2;
			} else {
				type = 3;
			}
			break;

		default:
			ScreenBase ctrl = this.focusedCtrl;
			// Default mode: no focused control, or one with ucnameflag 7, consumes the key. Flag 4
			// keeps type 3. Any other flag gets direction keys only.
			if (ctrl != null && ctrl.ucnameflag != 7) {
				if (this.focusedCtrl.ucnameflag == 4)
					break;
				type = 2;
				break;
			}
			type = 0;
			break;
		}

		if ((type & 1) != 0) {
			int custom = StringList.getListIndexOrKeyNum(keyPressed);
			// Casting focusedCtrl needs a StringList whenever bit 1 is set. The index must lie
			// below its item count. For example, key 5 on a three-item list falls through to the
			// direction step.
			if (custom != -1 && custom < ((StringList) this.focusedCtrl).getAmount_()) {
				if (!((StringList) this.focusedCtrl).setSel_(custom))
					return;
				// A successful selection acts as pressing KEY_VALUE[6].
				update(Const.KEY_VALUE[6], Const.KEY_VALUE[6], -1, -1);
				return;
			}
		}

		if ((type & 2) != 0) {
			int dirKey = StringList.get_NumKey_To_DirKey(keyPressed);
			if (dirKey != -1) {
				MyGameCanvas.getInstance();
				// Sets both key codes to the mapped direction key.
				MyGameCanvas.m_serialKeyCode = MyGameCanvas.m_clickKeyCode = Const.KEY_VALUE[dirKey];
			}
		}
	}
}
