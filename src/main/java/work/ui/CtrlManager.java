/*
 * Keeps a stack of full UI screens, each read from a binary layout file, and routes each frame's
 * input and drawing through that stack. openCtrl finds or loads a screen by window id and pushes
 * it on top, and the close and hide methods take screens off again. updatefocused walks the stack
 * from the top and gives key and touch input only to the topmost active screen. It also records
 * FullWndIndex, and draw then paints only from that index upward. Window ids and screen ids differ
 * by a factor of 1000, and every lookup converts between the two.
 */
package work.ui;

import base.utils.MyBoolean;
import base.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import work.api.ApiEventListener;
import work.api.Const;
import work.mainzy.Business;
import work.mainzy.BusinessTwo;
import work.mainzy.Engine;
import work.mainzy.MyGameCanvas;

/**
 * The stack and the flags below are static, so all callers share one set of screens whether or not
 * they go through getInstance.
 */
public class CtrlManager {
    public static int SoftWidht = 30;
    public static int SoftHeight = 20;
    /**
     * eMode is a bit set: the OPEN_FOLD bit keeps the screens already open, and the OPEN_SHOW bit
     * makes the opened screen active. OPEN_FOLD_AND_UNSHOW and OPEN_UNFOLD_AND_SHOW carry the same
     * values as OPEN_FOLD and OPEN_SHOW.
     */
    public static final byte OPEN_FOLD = 1;
    public static final byte OPEN_SHOW = 2;
    public static final byte OPEN_FOLD_AND_SHOW = 3;
    public static final byte OPEN_FOLD_AND_UNSHOW = 1;
    public static final byte OPEN_UNFOLD_AND_SHOW = 2;
    /**
     * Window ids; a screen's own id is its window id times 1000, so CTRL_MESSAGEBOX_WND 50 becomes
     * screen id 50000.
     */
    public static final int CTRL_NONE_WND = 0;
    public static final int CTRL_EDITBOX_WND = 1;
    public static final int CTRL_LOGIN_WND = 2;
    public static final int CTRL_GAMESCREEN_WND = 3;
    public static final int CTRL_SELROLE_WND = 4;
    public static final int CTRL_LOTTERY_WND = 5;
    public static final int CTRL_NPCDIALOG_WND = 6;
    public static final int CTRL_PLAYERSTATUS_1_WND = 7;
    public static final int CTRL_PETSTATUS_WND = 8;
    public static final int CTRL_SEESCREEN_WND = 9;
    public static final int CTRL_NEWROLE_WND = 10;
    public static final int CTRL_SYN_BATTLE_WND = 11;
    public static final int CTRL_FRIENDS_WND = 12;
    public static final int CTRL_ARENA_RESULT_WND = 13;
    public static final int CTRL_ARENA_RECORD_WND = 14;
    public static final int CTRL_ARENA_HISTORY_WND = 15;
    public static final int CTRL_BUSINESS_1_WND = 20;
    public static final int CTRL_CHATSCREEN_WND = 21;
    public static final int CTRL_MONOGAMYCHAT_WND = 22;
    public static final int CTRL_SYSTEMSET_WND = 23;
    public static final int CTRL_BATTLES_WND = 24;
    public static final int CTRL_EQUIPREAPIR_WND = 25;
    public static final int CTRL_PETTALEND_WND = 26;
    public static final int CTRL_CURRENYMENU_WND = 28;
    public static final int CTRL_CURRENYMENU_LEVETWO_WND = 29;
    public static final int CTRL_CURRENYMENU_LEVETHREE_WND = 30;
    public static final int CTRL_SKILLSORT_WND = 35;
    public static final int CTRL_SKILLLIST_WND = 36;
    public static final int CTRL_SYNSYSTEM_WND = 33;
    public static final int CTRL_SYNSYSTEMLIST_WND = 34;
    public static final int CTRL_PAAVISYSTEM_WND = 38;
    public static final int CTRL_FIRSTSYSTEM_WND = 39;
    public static final int CTRL_SPECIALSHOP_WND = 40;
    public static final int CTRL_MASTER_WND = 41;
    public static final int CTRL_ACHIEVEMENT_WND = 42;
    public static final int CTRL_ACHIEVEMENT_DETAIL_WND = 43;
    public static final int CTRL_MAPFINDROAD_WND = 45;
    public static final int CTRL_SECURITYLOCK_WND = 46;
    public static final int CTRL_SECURITYPASSWORD_WND = 47;
    public static final int CTRL_CURR_MAP_WND = 48;
    public static final int CTRL_MESSAGEBOX_WND = 50;
    public static final int CTRL_SKILL_LIVE_LIST_WND = 51;
    public static final int CTRL_SPAN_PK_WND = 52;
    public static final int CTRL_SPAN_PK_TEAMS_WND = 53;
    public static final int CTRL_FORMULASHOW_WND = 56;
    public static final int CTRL_MADEEQUIP_1_WND = 57;
    public static final int CTRL_SYNTECHNOLOGY_WND = 59;
    public static final int CTRL_LOGIN_TEMPO_WND = 61;
    public static final int CTRL_TASKMAIN_WND = 66;
    public static final int CTRL_TASKDMSG_WND = 67;
    public static final int CTRL_AUCTIONEER_WND = 70;
    public static final int CTRL_AUCTIONEERLIST_WND = 72;
    public static final int CTRL_AUCTIONEERMONEY_WND = 73;
    public static final int CTRL_ACCRCHG_WND = 77;
    public static final int CTRL_ACCRCHG_CARD_WND = 78;
    public static final int CTRL_MOBILERCHG_WND = 79;
    public static final int CTRL_MOBILEQUERY_WND = 80;
    public static final int CTRL_MOBILEQSE_WND = 81;
    public static final int CTRL_LGOG_WND = 82;
    public static final int CTRL_WORLD_MAP_WND = 84;
    public static final int CTRL_CALENDAR_LIST_WND = 88;
    public static final int CTRL_CALENDAR_DETAIL_WND = 89;
    public static final int CTRL_BOSSITEM_WND = 90;
    public static final int CTRL_BAGSCREEN_1_WND = 93;
    public static final int CTRL_EUDADVDES_WND = 94;
    public static final int CTRL_MAILSEND_WND = 104;
    public static final int CTRL_MAILRECEIVE_WND = 105;
    public static final int CTRL_LOGININ_WND = 109;
    public static final int CTRL_LOGINHELP_WND = 110;
    public static final int CTRL_REGISTER_WND = 114;
    public static final int CTRL_PASSWORD_WND = 115;
    public static final int CTRL_PASSWORD_SEPER_WND = 119;
    public static final int CTRL_SHORTCUTS_1_WND = 122;
    public static final int CTRL_MSGWND_WND = 103;
    public static final int CTRL_ITCTRL_WND = 0x91;
    public static final int CTRL_PETCTRL_WND = 0x92;
    /**
     * Screen stack: index 0 is the bottom, and the last element is drawn last and searched first.
     */
    public static Vector m_setCustomScreen;
    /**
     * Stays true during updatefocused until the topmost active screen has been given the frame's
     * input.
     */
    public static boolean bDrawFirst = true;
    /**
     * Index of the lowest screen that draw paints. It is set by updatefocused, so draw depends on
     * the most recent update.
     */
    public static int FullWndIndex;
    private static CtrlManager s_ctrlMgr;

    /**
     * Lazy creation with no locking. Every run of the constructor replaces the stack with an empty
     * one, dropping open screens without destroying them.
     */
    public static CtrlManager getInstance() {
        if (s_ctrlMgr == null) {
            s_ctrlMgr = new CtrlManager();
        }
        return s_ctrlMgr;
    }

    public CtrlManager() {
        // The stack starts with capacity 5 and grows as screens are pushed.
        Utils.initBoxImg();
        m_setCustomScreen = new Vector(5);
    }

    /**
     * Default open folds onto the existing stack and shows the screen. The blank CustomScreen acts
     * only as the factory whose newCtrl builds the loaded screen.
     */
    public static CustomScreen openCtrl(int id) {
        return openCtrl(id, (byte) 3, new CustomScreen(0, 0, 0));
    }

    public static CustomScreen openCtrl(int id, byte eMode, CustomScreen pQueryScreen) {
        boolean bOpened = false;
        if (id == 2) {
            Engine.ConnectStatus = 0;
        }
        // Only an exact eMode of 2 gets here. closeAllScreen(0) destroys everything but the game
        // screen, and closeCtrl(3) then destroys the game screen too.
        if (OPEN_SHOW == eMode) {
            closeAllScreen(0);
            closeCtrl(3);
        }
        // An open screen is reused rather than loaded again, and onInit below runs only for newly
        // loaded screens.
        CustomScreen screen = QueryCustomScreen(id);
        if (screen != null) {
            bOpened = true;
        }
        if (!bOpened && pQueryScreen != null) {
            // the second and third menu levels share the layout file of the first level
            screen = loadData(pQueryScreen, (CTRL_CURRENYMENU_LEVETWO_WND == id
                    || CTRL_CURRENYMENU_LEVETHREE_WND == id) ? CTRL_CURRENYMENU_WND : id);
        }
        if (screen != null) {
            if (!bOpened) {
                screen.onInit();
            }
            // With no OPEN_SHOW bit the screen is pushed but stays inactive, so updatefocused and
            // draw skip it.
            screen.setActive((eMode & OPEN_SHOW) != 0);
            // Without the fold bit the whole stack is emptied without destroy. Otherwise any
            // existing copy is pulled out, so re-opening a screen moves it to the top instead of
            // adding a duplicate.
            if ((eMode & OPEN_FOLD) == 0) {
                m_setCustomScreen.removeAllElements();
            } else {
                removeCtrlScreen(idWndtoidCtrl(id), false, false);
            }
            m_setCustomScreen.addElement(screen);
            return screen;
        } else {
            return null;
        }
    }

    public void setListener(int id, ApiEventListener listener) {
        CustomScreen screen = QueryCustomScreen(id);
        if (screen != null) {
            screen.setListener(listener);
        }
    }

    public void HideCtrl(int id) {
        removeCtrlScreen(idWndtoidCtrl(id), true, true);
    }

    public static void HideorActAllCtrl(boolean bindex) {
        // The loop runs from the top of the stack down. True clears bit 0 of every screen's state,
        // which hides them from update and draw, and false sets it again.
        for (int i = getCtrlScreenAmount() - 1; i >= 0; i--) {
            CustomScreen screen = (CustomScreen) m_setCustomScreen.elementAt(i);
            if (bindex) {
                screen.STATE_SCREENBASE_ATTRBASE &= -2;
            } else {
                screen.STATE_SCREENBASE_ATTRBASE |= 1;
            }
        }
    }

    public static void closeAllScreen(int id) {
        for (int i = getCtrlScreenAmount() - 1; i >= 0; i--) {
            CustomScreen screen = (CustomScreen) m_setCustomScreen.elementAt(i);
            // The argument is compared with screen ids as stored, so a caller must pass a window
            // id times 1000 to keep that screen.
            if (screen.id != idWndtoidCtrl(CTRL_GAMESCREEN_WND) && id != screen.id
                    && screen != null) {
                screen.destroy();
                m_setCustomScreen.removeElementAt(i);
            }
        }
        System.gc();
    }

    public static boolean closeCtrl(int id) {
        return removeCtrlScreen(idWndtoidCtrl(id), false, true);
    }

    private static CustomScreen loadData(CustomScreen ownCtrl, int resID) {
        // The layout file name is "u", then the resource id, then ".ui", so resID 28 loads
        // "u28.ui".
        StringBuffer buff = Utils.AppendStr(null, "u");
        Utils.AppendStr(buff, resID);
        Utils.AppendStr(buff, ".ui");
        String filename = buff.toString();

        DataInputStream infile = null;
        try {
            InputStream in = null;
            in = Utils.loadScriptFile(filename);
            infile = new DataInputStream(in);
            // A missing file returns null. Exceptions while opening are swallowed and leave infile
            // unread.
            if (in == null) {
                return null;
            }
        } catch (Exception e) {
        }
        CustomScreen newCtrl = null;

        try {
            newCtrl = loadMainScreen(ownCtrl, infile);
        } catch (Exception e1) {
        }

        if (newCtrl == null) {
            return null;
        }

        try {

            // The child count is a signed byte. Any exception while reading children stops the
            // loop but still returns the screen with the children read so far.
            byte childNum = infile.readByte();
            for (int i = 0; i < childNum; i++) {
                loadScreen(newCtrl, infile);
            }
        } catch (Exception e1) {
        }
        return newCtrl;
    }

    public static CustomScreen loadMainScreen(CustomScreen ownCtrl, DataInputStream infile) throws IOException {
        CustomScreen newMainScreen = (CustomScreen) ownCtrl.newCtrl(ownCtrl, infile);
        return newMainScreen;
    }

    private static void loadScreen(CustomScreen ownCtrl, DataInputStream infile) throws IOException {
        // Each child record starts with an int control id and a byte type, followed by
        // type-specific data that newScreen reads.
        int postfieldID = infile.readInt();
        byte type = infile.readByte();
        ScreenBase newCtrl = newScreen(postfieldID, type, infile);
        if (newCtrl != null) {
            // The child's position is stored relative to the parent's scroll offset and is turned
            // into screen coordinates. For example, a parent at px 10 with offset_x 0 and a child
            // at px 5 gives 15.
            newCtrl.setPospx(newCtrl.px - ownCtrl.offset_x + ownCtrl.px,
                    newCtrl.py - ownCtrl.offset_y + ownCtrl.py);
            if (((newCtrl.mode & 0x400) != 0) && type == 4) {
                ((StringList) newCtrl).reSetWH();
            }
            // distance from the child's bottom edge to the bottom of its parent
            short py_end = 0;
            // Mode 0x4000000 pins the child's bottom gap and 0x8000000 stretches its height. Both
            // use the gap measured here against the parent's height from the layout. With the
            // parent at 0,0 and height 200, a child at py 150 with height 30 has a gap of 20.
            if ((newCtrl.mode & 0x4000000) != 0 || (newCtrl.mode & 0x8000000) != 0) {
                py_end = (short) (ownCtrl.height - newCtrl.py - newCtrl.height);
            }
            // The target height is the canvas height or the parent's height, whichever is larger.
            int ch_temp = ownCtrl.height < MyGameCanvas.ch ? MyGameCanvas.ch : ownCtrl.height;
            if (((newCtrl.mode & 0x4000000) != 0)
                    && (((ownCtrl.mode & 0x200000) != 0) || ((ownCtrl.mode & 0x80000) != 0))) {
                // Keeps the same bottom gap against the taller target. With ch 320 in the example
                // above, py becomes 320 - 20 - 30 = 270.
                newCtrl.py = (short) (ch_temp - py_end - newCtrl.height);
            }

            // If both bits are set, this uses the py already moved above. With the parent at 0,0,
            // ch 320 and the gap of 20, a child left at py 150 gets height 320 - 150 - 20 = 150.
            if (((newCtrl.mode & 0x8000000) != 0)
                    && (((ownCtrl.mode & 0x200000) != 0) || ((ownCtrl.mode & 0x80000) != 0))) {
                if (type == 12) {
                    ((Grid) newCtrl)._tensileGridAmount(ch_temp - newCtrl.py - py_end, 11);
                } else {
                    newCtrl.setWH(0, ch_temp - newCtrl.py - py_end);
                }
            }
            ownCtrl.addCtrl(newCtrl);
        }
    }

    private static ScreenBase newScreen(int ctrlID, byte type, DataInputStream infile)
            throws IOException {
        ScreenBase newCtrl = null;
        // Only types 2, 4, 7, 11 and 12 build a control. Any other type returns null, and
        // loadScreen then adds nothing.
        switch (type) {
            case 2:
                newCtrl = Button.newCtrl(ctrlID, type, infile);
                break;
            case 4:
                newCtrl = StringList.newCtrl(ctrlID, type, infile);
                break;
            case 7:
                newCtrl = Edit.newCtrl(ctrlID, type, infile);
                break;
            case 11:
                newCtrl = TextEx.newCtrl(ctrlID, type, infile);
                break;
            case 12:
                newCtrl = Grid.newCtrl(ctrlID, type, infile);
                break;
            default:
                break;
        }
        return newCtrl;
    }

    public static void clean() {

        // Every screen is destroyed from the top down before the stack is emptied.
        for (int i = getCtrlScreenAmount() - 1; i >= 0; i--) {
            CustomScreen screen = (CustomScreen) m_setCustomScreen.elementAt(i);
            if (screen != null)
                screen.destroy();
        }

        m_setCustomScreen.removeAllElements();
        // After this the stack is null, and every static method that reads it needs the
        // constructor to run again first.
        m_setCustomScreen = null;
    }

    private static boolean removeCtrlScreen(int id, boolean visible, boolean release) {
        // The search runs from the top, and only the topmost screen with a matching id is
        // affected.
        for (int i = getCtrlScreenAmount() - 1; i >= 0; i--) {
            CustomScreen screen = (CustomScreen) m_setCustomScreen.elementAt(i);
            if (screen != null && screen.id == id) {
                // visible true only deactivates the screen and leaves it in the stack. Otherwise
                // the screen is removed, and destroyed too only when release is true.
                if (visible) {
                    screen.setActive(false);
                } else {
                    if (release) {
                        screen.destroy();

                    }
                    m_setCustomScreen.removeElementAt(i);
                    System.gc();
                }
                return true;
            }
        }
        return false;
    }

    public static int getTopWnd(int depth) {
        if (CtrlManager.m_setCustomScreen.size() == 0) {
            return 0;
        }
        // depth 1 means the top screen, and depth must lie between 1 and the stack size. The
        // result is a window id, and 0 is returned for an empty stack.
        return ((CustomScreen) CtrlManager.m_setCustomScreen.elementAt(CtrlManager.m_setCustomScreen.size()
                - depth)).id / 1000;
    }

    public static int getCtrlScreenAmount() {
        return m_setCustomScreen.size();
    }

    public static void updatefocused(int key_state, int key_serial, int key_x, int key_y) {
        try {
            // Runs once per frame. The key repeat speed resets here and only a passing drag raises
            // it to 100 below.
            CustomScreen.KEY_SPEED = Const.MS_KEY_SPEED;

            int count = getCtrlScreenAmount();
            bDrawFirst = true;

            // 0 also means "no full window found yet", so a full window at index 0 is treated the
            // same as none.
            FullWndIndex = 0;
            for (int i = count - 1; i >= 0; i--) {
                // A screen's update can close screens, so the stack may shrink during the loop and
                // stale indexes are skipped.
                if (i >= getCtrlScreenAmount()) {
                    continue;
                }

                CustomScreen ctrlScreen = (CustomScreen) m_setCustomScreen.elementAt(i);
                // Bit 0 of the state marks an active screen, and inactive screens get no update at
                // all.
                if ((ctrlScreen.STATE_SCREENBASE_ATTRBASE & 1) != 0) {

                    if (bDrawFirst) {

                        // A zero key state and serial means this frame carries pointer input
                        // rather than a key press.
                        if (0 == key_state && 0 == key_serial) {
                            if (MyGameCanvas.isPointerInWnd(key_x, key_y)) {
                                // A tap in the top 24 pixels of a full window with a non-empty
                                // m_ScreenStr is replaced by the canvas default pointer position
                                // before update.
                                if (key_y < 24 && isFullWnd(ctrlScreen.id / 1000)
                                        && (!ctrlScreen.m_ScreenStr.equals(""))) {
                                    key_x = MyGameCanvas.M_KEYPOS_DEFAULT_X;
                                    key_y = MyGameCanvas.M_KEYPOS_DEFAULT_Y;
                                    bDrawFirst = false;
                                } else {
                                    // If the screen's own touch or drag handler returns true, this
                                    // screen gets no update call this frame.
                                    if (!(ctrlScreen.screenCtrlTouch(key_x, key_y) || ctrlScreen
                                            .topWndPointerDragged(key_x, key_y))) {

                                        bDrawFirst = false;
                                    }
                                }
                            } else {
                                // A pointer outside the window counts only when m_keyState / 10
                                // equals 1024 and topWndPointerPressed returns false. Any other
                                // state passes straight to update.
                                if (MyGameCanvas.m_keyState / 10 == 1024) {
                                    if (!ctrlScreen.topWndPointerPressed()) {
                                        bDrawFirst = false;
                                    }
                                } else {
                                    bDrawFirst = false;
                                }
                            }
                        } else {
                            bDrawFirst = false;
                        }

                        // Whether bDrawFirst ends up true or false here, it is false afterwards,
                        // so every lower active screen falls to update(0, 0, -1, -1) and gets no
                        // input.
                        if (!bDrawFirst) {
                            CustomScreen.getStringListNum(key_serial, ctrlScreen);

                            // A nonzero numberKeyCode makes the canvas's serial and click codes
                            // replace the key values passed in.
                            if (0 != MyGameCanvas.getInstance().numberKeyCode) {
                                key_state = MyGameCanvas.getInstance().m_serialKeyCode;
                                key_serial = MyGameCanvas.getInstance().m_clickKeyCode;
                            }

                            // m_keyState / 10 equal to 256 or 512 is treated as a drag. On the
                            // game screen the touch data is simply freed.
                            if (MyGameCanvas.m_keyState / 10 == 256
                                    || MyGameCanvas.m_keyState / 10 == 512) {
                                if (ctrlScreen.getID() / 1000 == CTRL_GAMESCREEN_WND) {
                                    MyGameCanvas.freeTouchData();
                                } else {
                                    // a drag turns into scrolling once it passes the screen's scroll speed
                                    if (Math.abs(MyGameCanvas.willMoveY) > ctrlScreen.m_ScrollpSpeed) {
                                        CustomScreen.KEY_SPEED = 100;
                                        // The scroll step is the screen's scroll speed, negated
                                        // for a drag with positive willMoveY. For example, speed 8
                                        // with willMoveY 20 gives -8.
                                        int dir_wm = MyGameCanvas.willMoveY > 0 ? -ctrlScreen.m_ScrollpSpeed
                                                : ctrlScreen.m_ScrollpSpeed;
                                        ScreenBase focused = ctrlScreen.focusedCtrl;
                                        // A focused TextEx (name flag 11) in mode 1 scrolls its
                                        // own text instead of moving focus.
                                        if (focused != null && focused.getNameflag() == 11
                                                && focused.HaveMode(1)) {
                                            ((TextEx) focused).updateTouch(dir_wm);
                                        } else {
                                            short keyvalue = MyGameCanvas.willMoveY > 0 ? Const.KEY_VALUE[4]
                                                    : Const.KEY_VALUE[5];
                                            // When ctrlMoveUpdate returns 0, the screen scrolls
                                            // and the chosen key value becomes key_state, so
                                            // update sees the drag as a key press.
                                            if (ctrlScreen.ctrlMoveUpdate(-1, -1, keyvalue, ctrlScreen.getID() / 1000) == 0) {
                                                ctrlScreen.updateTouch(dir_wm);
                                                key_state = keyvalue;
                                            }
                                        }
                                    } else {
                                        MyGameCanvas.freeTouchData();
                                    }
                                }
                            }

                            ctrlScreen.update(key_state, key_serial, key_x, key_y);
                        } else {
                            bDrawFirst = false;
                        }

                    } else {

                        // Lower active screens still update each frame but with no key and the
                        // pointer at -1,-1.
                        ctrlScreen.update(0, 0, -1, -1);
                    }

                    // Records the topmost full window whose update left it on the stack. If update
                    // removed it, the screen now at index i is checked instead.
                    if (m_setCustomScreen.contains(ctrlScreen)) {
                        if (isFullWnd(ctrlScreen.id / 1000)) {
                            if (FullWndIndex == 0) {
                                FullWndIndex = i;
                            }
                        }
                    } else if (i >= getCtrlScreenAmount()) {
                        continue;
                    } else {
                        ctrlScreen = (CustomScreen) m_setCustomScreen.elementAt(i);
                        if (ctrlScreen == null) {
                            continue;
                        }
                        if (isFullWnd(ctrlScreen.id / 1000)) {
                            if (FullWndIndex == 0) {
                                FullWndIndex = i;
                            }
                        }
                    }
                }

            }

            // An open battle screen overrides the scan, so drawing always starts from the battle
            // screen's index.
            CustomScreen ctrlScreen24 = QueryCustomScreen(CTRL_BATTLES_WND);
            if (ctrlScreen24 != null) {
                FullWndIndex = m_setCustomScreen.indexOf(ctrlScreen24);
            }

        } catch (Exception ex) {
        }
    }

    // windows not listed here cover the whole screen, so nothing below them needs drawing
    private static boolean isFullWnd(int id) {
        // Takes a window id, so callers divide a screen id by 1000 first.
        return !(id == CTRL_EDITBOX_WND || id == CTRL_GAMESCREEN_WND
                || id == CTRL_NPCDIALOG_WND || id == CTRL_BATTLES_WND
                || id == CTRL_CURR_MAP_WND || id == CTRL_MESSAGEBOX_WND
                || id == CTRL_TASKMAIN_WND || id == CTRL_BOSSITEM_WND
                || id == CTRL_BAGSCREEN_1_WND || id == CTRL_MSGWND_WND
                || id == CTRL_CURRENYMENU_WND || id == CTRL_CURRENYMENU_LEVETWO_WND
                || id == CTRL_CURRENYMENU_LEVETHREE_WND);
    }

    public static void draw(Graphics g) {
        int count = getCtrlScreenAmount();

        // Screens below FullWndIndex are skipped. Drawing runs bottom to top so later screens
        // paint over earlier ones, and inactive screens are skipped.
        for (int i = FullWndIndex; i < count; i++) {

            CustomScreen ctrlScreen = (CustomScreen) m_setCustomScreen.elementAt(i);
            if ((ctrlScreen.STATE_SCREENBASE_ATTRBASE & 1) != 0) {
                // Clipping is reset before each screen so one screen's clip cannot cut off the
                // next.
                Utils.resumeClips(g);
                ctrlScreen.draw(g);
            }
        }
        // Messages are drawn after all screens, so they appear above every window.
        BusinessTwo.getBusiness().drawMessage(g);
    }

    public static CustomScreen QueryCustomScreen(int id) {
        // Takes a window id and returns the topmost screen with that id, or null.
        id = idWndtoidCtrl(id);
        for (int i = getCtrlScreenAmount() - 1; i >= 0; i--) {

            CustomScreen screen = (CustomScreen) m_setCustomScreen.elementAt(i);
            if (screen != null && screen.getID() == id) {
                return screen;
            }
        }
        return null;
    }

    public static int idCtrltoidWnd(int ctrlID) {

        // Integer division drops the low three digits, so 21000 gives window 21.
        return ctrlID / 1000;
    }

    public static int idWndtoidCtrl(int wndId) {

        return wndId * 1000;
    }

    /**
     * The scan runs from the bottom, and only the first chat screen, private chat screen or
     * flagged edit box found is moved. It is taken out without destroy and pushed back on top, and
     * the loop then stops.
     */
    public static void setMainScreen() {

        for (int i = 0; i < m_setCustomScreen.size(); i++) {

            CustomScreen ctrl = (CustomScreen) m_setCustomScreen.elementAt(i);

            if ((ctrl.id / 1000) == CTRL_CHATSCREEN_WND
                    || (ctrl.id / 1000) == CTRL_MONOGAMYCHAT_WND
                    || ((ctrl.id / 1000) == CTRL_EDITBOX_WND && ctrl.getVarAt(0) != null && ((MyBoolean) ctrl
                    .getVarAt(0)).bData)) {

                removeCtrlScreen(idWndtoidCtrl((ctrl.id / 1000)), false, false);
                m_setCustomScreen.addElement(ctrl);
                break;
            }

        }
    }

    public static CustomScreen MessageBox(String title, String info, int type,
                                          long time) {
        CustomScreen ctrl = openCtrl(CTRL_MESSAGEBOX_WND);
        // setAddString fills the box and returns its content height, which is used to centre it.
        int height = Business.getBusiness().setAddString(title, info, type, time,
                ctrl);
        // Passes half the free height: with ch 320 and a height of 100 that is (320 - 100) >> 1 =
        // 110.
        Business.getBusiness().setPospx((MyGameCanvas.ch - height) >> 1, ctrl);
        return ctrl;
    }

    public static CustomScreen MessageBox(String info) {
        BusinessTwo.getBusiness().m_msgTrue = false;
        // m_msgTrue is cleared first, then the short form passes an empty title, type 112 and a
        // time value of 3500.
        return MessageBox("", info, 112, 3500L);
    }

    public static CustomScreen EditBox(String title, String content,
                                       int maxnum, int mode, boolean canSendNULL,
                                       ApiEventListener listener, String VarSer[]) {
        CustomScreen pEditCtrl;
        // At most one edit box is kept, and an existing one is destroyed before the new one opens,
        // unless canOpenEditBox refuses first.
        CustomScreen previousEditCtrl = QueryCustomScreen(CTRL_EDITBOX_WND);
        if (!canOpenEditBox(previousEditCtrl)) {
            return null;
        }

        if (previousEditCtrl != null) {
            closeCtrl(CTRL_EDITBOX_WND);
        }
        pEditCtrl = openCtrl(CTRL_EDITBOX_WND);
        Business.getBusiness().editShow(title, content, maxnum, mode, canSendNULL, listener,
                pEditCtrl, VarSer);
        // The serial and click codes are zeroed so updatefocused cannot hand stale codes from them
        // to the new box.
        MyGameCanvas tmpMGC = MyGameCanvas.getInstance();
        tmpMGC.m_serialKeyCode = 0;
        tmpMGC = MyGameCanvas.getInstance();
        tmpMGC.m_clickKeyCode = 0;
        return pEditCtrl;
    }

    private static boolean canOpenEditBox(CustomScreen preEditCtrl) {
        if (preEditCtrl != null) {

            // An existing edit box blocks a new one when its first variable's flag is set, or when
            // the business window mode is 123 or 125. With no edit box open the answer is always
            // true.
            if (((MyBoolean) preEditCtrl.getVarAt(0)).bData) {
                return false;
            }

            int wnd_id_mode = Business.getBusiness().wnd_id_mode;

            if (wnd_id_mode == 123
                    || wnd_id_mode == 125) {
                return false;
            }
        }

        return true;
    }

}
