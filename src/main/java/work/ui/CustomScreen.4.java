package work.ui;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyLong;
import base.utils.MyShort;
import base.utils.Packet;
import base.utils.Utils;
import work.api.ApiEventListener;
import work.api.Const;
import work.gameobj.MapObject;
import work.gameobj.MapWorld;
import work.gameobj.User;
import work.highwnd.InputForm;
import work.mainzy.Business;
import work.mainzy.BusinessOne;
import work.mainzy.BusinessTwo;
import work.mainzy.CmdProcessor;
import work.mainzy.Engine;
import work.mainzy.Eudemon;
import work.mainzy.MyGameCanvas;
import work.mainzy.PacketProcess;
import work.wnds.BattleScreen;

/**
 * Screen for the ID-numbered custom windows. The window number is id / 1000, and control IDs
 * inside window N are N*1000 plus a small offset, for example 12003 in window 12. update() sends
 * input to the handler for that window number.
 */
public class CustomScreen extends ScreenBase implements ApiEventListener {
    private static Business m_Business = Business.getBusiness();
    private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
    private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
    private static Engine m_Engine = Engine.getInstance();
    public static int KEY_SPEED = Const.MS_KEY_SPEED;
    private long keyTime = System.currentTimeMillis();

    public ScreenBase focusedCtrl;
    public MyDataType[] m_PageArray;

    @Override
    public void update(int keyState, int keyCode, int touchX, int touchY) {
        m_BusinessTwo.updateMsgCtrl();

        // 按键移动速度控制
        if (keyState != 0) {
            if (MyGameCanvas.isTouchDir || keyCode == 0) {
                long nowTime = System.currentTimeMillis();
                // Throttles repeated movement. A touch-direction or zero-code input is only let
                // through once more than KEY_SPEED ms have passed since the last accepted one.
                // Inside that interval, state and code are both zeroed, so every later step sees a
                // frame with no input.
                if (nowTime - keyTime > KEY_SPEED) {
                    keyTime = System.currentTimeMillis();
                } else {
                    keyState = 0;
                    keyCode = 0;
                }
            } else {
                // Any other key press restarts the interval, so a touch-direction input that comes
                // right after a key press is held back.
                keyTime = System.currentTimeMillis();
            }
        }

        // Window number taken from the screen ID, for example 112034 / 1000 = 112.
        int wndIDt = id / 1000;

        // Control movement, indirect controls and system controls are updated before the
        // per-window handling. The indirect control ID returned here is what cases 21 and 22 check
        // against the focused control.
        ctrlMoveUpdate(touchX, touchY, keyState, wndIDt);

        // 更新间接控件
        int indirectCtrlID = updateIndirect(keyState, keyCode, touchX, touchY);

        // 更新系统控件
        updateSysCtrl(keyCode);

        // 数字键14且焦点控件类型为7时不再处理
        if (MyGameCanvas.numberKeyCode == Const.KEY_VALUE[14] && (this.focusedCtrl != null && this.focusedCtrl.getNameflag() == 7)) {
            // With number key 14 held and a focused control whose name flag is 7, all per-window
            // handling is skipped, including the back-key close below.
            return;
        }

        // The back key closes the window here only when no control is pressed (downID == -1). When
        // one is pressed, the key goes on to the switch instead.
        if (keyCode == Const.KEY_VALUE[0] && this.downID == -1) {
            CtrlManager.closeCtrl(wndIDt);
            return;
        }

        switch (wndIDt) {

            case 1:
                // The edit box handler runs on every frame except back-key frames.
                if (keyCode != Const.KEY_VALUE[0]) {
                    m_Business.EditBoxUpdate(this);
                }
                // Confirming on control 1003 opens the text input form and assumes the focused
                // control is an Edit. Any other confirm goes to the left-soft handler.
                if (keyCode == Const.KEY_VALUE[6] && upID == 1003) {
                    InputForm.displayable(Const.other_str[375], -1,
                            Edit.getTextFieldType(((Edit) this.focusedCtrl).getTxtInput()), this.focusedCtrl.getID(), this);
                } else if (keyCode == Const.KEY_VALUE[6] || keyCode == Const.KEY_VALUE[1]) {
                    m_Business.EditBoxLeftCtrl(this);
                }
                break;

            case 2:
                if (keyCode != 0) {

                    ((Button) getCtrl(2021)).getButtonImg().setIndex(getfocusedID() == 2021 ? 1 : 0);
                }
                // Confirm is ignored while number key 14 is held. Key 1 still reaches the same
                // handler.
                if (keyCode == Const.KEY_VALUE[6] && MyGameCanvas.numberKeyCode != Const.KEY_VALUE[14]) {
                    m_Business.longLeftCtrl(this);
                }
                else if (keyCode == Const.KEY_VALUE[1]) {
                    m_Business.longLeftCtrl(this);
                }
                else if (keyCode == Const.KEY_VALUE[0]) {

                    // Backing out of window 2 returns to window 109. It is closed first, so both
                    // are never open at once.
                    CtrlManager.closeCtrl(2);

                    CtrlManager.openCtrl(109);
                }
                break;

            case 4:

                if (verdictOk(keyCode)) {

                    m_Business.ctrlLoadServerList(this);

                } else if (keyCode == Const.KEY_VALUE[0]) {

                    // Goes back to the main menu and also closes any message window (50).
                    Engine.getInstance().returnMainMenu("", false);

                    CtrlManager.closeCtrl(50);
                } else if (4001 != getfocusedID() && (keyCode == Const.KEY_VALUE[4] || keyCode == Const.KEY_VALUE[5])) {

                    m_Business.selRole(this, keyCode, false);
                }
                break;

            case 5:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.LotteryOK(this);
                } else {
                    wndPageTurning(keyCode);
                }
                break;

            case 6:
                if (verdictOk(keyCode) || keyCode == Const.KEY_VALUE[0]) {
                    m_Business.npcDialogLeft(this, keyCode);
                }
                break;

            // 玩家状态
            case 7:
                // Status is refreshed only on frames with key state. There is deliberately no
                // break, so window 7 also runs window 8's tab and confirm handling.
                if (keyState != 0) {
                    m_Business.playerStatusFlush(this);
                }
                // 继续执行标签页与确认处理
            case 8:
                // The tab control ID is id + 3. That is relative to the full screen ID, so it
                // works for both windows 7 and 8.
                if (wndTabcontrol(this, keyCode, id + 3)) {
                    m_Business.playerStatusInit(this, true);
                } else if (verdictOk(keyCode)) {
                    m_Business.playerStatusLeftCtrl(this);
                }
                break;

            case 9: {
                if (verdictOk(keyCode) && getfocusedID() == 9009) {
                    // An empty saved string on button 9009 sends the packet held in variable 0 and
                    // closes the window. A non-empty one opens an edit box on control id + 1
                    // instead.
                    if (((Button) this.focusedCtrl).m_SaveStr.equals("")) {
                        PacketProcess.getInstance().createPacekt((MyDataType[]) _getVarAt(0), 0);
                        CtrlManager.closeCtrl(9);
                        break;
                    }
                    CtrlManager.EditBox(((Button) this.focusedCtrl).m_SaveStr, "", id + 1, -1, false, this, null);
                    break;
                }
                if (keyCode != Const.KEY_VALUE[7] && keyCode != Const.KEY_VALUE[8]) {
                    break;
                }
                MyDataType[] pageArray = this.m_PageArray;
                // Only keys 7 and 8 turn pages, going back and forward by one. The text is rebuilt
                // only when isFlushPage accepts the move.
                if (pageArray != null && isFlushPage(pageArray, keyCode == Const.KEY_VALUE[7] ? -1 : 1)) {
                    TextEx text = (TextEx) getCtrl(9003);
                    text.clean();
                    String content = getPageData(1003).toString();
                    int pageSize = getPageData(1004).getData();
                    // Page p covers characters p*size up to (p+1)*size, capped at the text length.
                    // For example, page 2 with size 100 on 250 characters gives the range
                    // 200..250.
                    int start = getPageData(1002).getData() * pageSize;
                    int end = pageSize + start;
                    text.AddContent(content.substring(start, end > content.length() ? content.length() : end));
                }
                break;
            }

            case 10:
                // Button 10007 shows frame 1 while focused and frame 0 otherwise. This is
                // re-evaluated every frame.
                if (getfocusedID() == 10007) {
                    ((Button) getCtrl(10007)).setFrame(1);
                } else {
                    ((Button) getCtrl(10007)).setFrame(0);
                }
                if (verdictOk(keyCode)) {
                    // Confirm is passed on as key 6, so setRaceInfo gets the same code whichever
                    // confirm input was used.
                    m_Business.setRaceInfo(this, null, Const.KEY_VALUE[6]);
                } else if (keyCode == Const.KEY_VALUE[2]) {
                    m_Business.setRaceInfo(this, null, keyCode);
                } else if (keyCode == Const.KEY_VALUE[3]) {
                    m_Business.setRaceInfo(this, null, keyCode);
                }
                break;

            case 11:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.SynBattle_LeftSoft(this);
                }
                break;

            // 好友
            case 12:
                // Page turning takes priority. A frame used for turning is not also treated as a
                // tab change or a confirm.
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (wndTabcontrol(this, keyCode, 12003)) {
                    int sel = ((StringList) getCtrl(12003)).getSel();
                    // Tab index maps to a list type: 0 gives 15, 1 gives 28, 2 gives 32, and any
                    // other index is sent unchanged.
                    int type = sel == 0 ? 15 : sel == 1 ? 28 : sel == 2 ? 32 : sel;
                    // Switching tabs resets the paging to the first page of the new type before
                    // asking for it.
                    PacketProcess.getInstance().createPacekt(resetPageData(0, type, 0, 1, 0), 2);
                    break;
                }
                if (verdictOk(keyCode)) {
                    m_Business.setMenuFriends(this);
                }
                break;

            case 13:

                if (verdictOk(keyCode)) {

                    m_BusinessOne.ArenaResult_Ok(this);
                }
                break;

            case 14:
                if (wndTabcontrol(this, keyCode, 14002)) {
                    m_BusinessOne.ArenaRecord_Ok(this, true);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.ArenaRecord_Ok(this, false);
                }
                break;

            case 15:
                // Tab switches are the only action here. Page turns and frames without a tab
                // change stop at this point.
                if (wndPageTurning(keyCode) || !wndTabcontrol(this, keyCode, 15002)) {

                    break;
                }
                m_BusinessOne.ArenaHistory_Ok(this, true, null);
                break;

            case 20:

                if (verdictOk(keyCode)) {
                    m_Business._businessLeftCtrl(this);
                }

                break;

            case 21: {
                // Frames with no input are ignored completely.
                if (keyCode == 0 && keyState == 0) {
                    break;
                }
                // Key 4 on the focused chat edit 21006 switches it between empty and the stored
                // message. Only those two states change; any other text is left as it is.
                if (keyCode == Const.KEY_VALUE[4] && getfocusedID() == 21006 && indirectCtrlID == 21006) {
                    String text = getCtrl(21006).getString();
                    if (text.equals(m_BusinessOne.m_MonogMsg)) {
                        setEditString(21006, "");
                    } else if (text.equals("")) {
                        setEditString(21006, m_BusinessOne.m_MonogMsg);
                    }
                    break;
                }
                // Keys 2 and 3 go to the chat settings update. All other keys are confirm, back or
                // send.
                if (keyCode != Const.KEY_VALUE[2] && keyCode != Const.KEY_VALUE[3]) {
                    if (verdictOk(keyCode)) {
                        m_BusinessOne.chatLeftCtrl(this);
                    } else if (keyCode == Const.KEY_VALUE[0]) {
                        m_BusinessOne.chatRightCtrl(this);
                    } else if (keyCode == Const.KEY_VALUE[8]) {
                        m_BusinessOne.sendChatMag();
                    }
                    break;
                }
                m_BusinessOne.updateSetChatWnd(this, keyCode);
                break;
            }

            case 22:
                if (keyCode == 0 && keyState == 0) {
                    break;
                }
                if (verdictOk(keyCode)) {
                    m_BusinessOne.monogamyLeftCtrl(this);
                } else if (keyCode == Const.KEY_VALUE[0]) {
                    m_BusinessOne.monogamyRightCtrl(this);
                } else if (keyCode == Const.KEY_VALUE[8]) {
                    // Chat type 1 is set before sending, so messages from this window go out as
                    // that type.
                    m_BusinessOne.m_ChatType = 1;
                    m_BusinessOne.sendChatMag();
                } else if (keyCode == Const.KEY_VALUE[4] && getfocusedID() == 22001 && indirectCtrlID == 22001) {
                    setEditString(22001, m_BusinessOne.m_MonogMsg);
                }
                break;

            // 系统设置
            case 23:

                if (keyCode == Const.KEY_VALUE[0]) {

                    // When control 23005 holds focus, back closes only that sub-control and moves
                    // focus to 23003. Otherwise it closes the window and saves the system
                    // settings.
                    if (upID == 23005) {

                        disactiveCtrl(23005);
                        setFocusedId(23003);
                        break;
                    }

                    CtrlManager.closeCtrl(23);
                    Engine.saveSystemSetRms();
                    MyGameCanvas.ClearAllDrawObjKey = true;
                    break;
                } else if (wndTabcontrol(this, keyCode, 23008)) {

                    // The 23005 sub-control is closed before the window is rebuilt for the new
                    // tab.
                    if (getCtrl(23005).isVisible()) {

                        disactiveCtrl(23005);
                        setFocusedId(23003);
                    }

                    m_BusinessOne.openSystemSetWnd(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.systemSetLeftCtrl(this);
                }
                break;

            // 修理装备
            case 25:

                if (wndTabcontrol(this, keyCode, 25012)) {
                    m_BusinessOne.reloadEquipReapirWnd(this, true);
                } else if (keyCode != Const.KEY_VALUE[7] &&
                        keyCode != Const.KEY_VALUE[8]) {

                    if (verdictOk(keyCode)) {

                        m_BusinessOne.equipRepairLeftCtrl(this);
                    }
                } else {
                    // Keys 7 and 8 turn the pages of grid 25015. The second argument says whether
                    // that grid has focus.
                    Grid.gridNotifyFlushPage((Grid) getCtrl(25015), getfocusedID() == 25015, keyCode);
                }
                break;

            case 26:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.TalendOK(this);
                }
                break;

            // 菜单
            case 28:
            case 29:
            case 30:

                if (verdictOk(keyCode)) {

                    m_Engine.currentMenuLeftCtrl(this);
                } else if (keyCode != Const.KEY_VALUE[0] && (MyGameCanvas.m_keyState / 10 != 1024 || touchX <= 0)) {

                    break;
                } else {

                    CtrlManager.closeCtrl(id / 1000);
                    // Closing menu 29 or 30 makes the menu one level below active again.
                    if (id / 1000 > 28) {
                        CustomScreen cs = CtrlManager.QueryCustomScreen(id / 1000 - 1);
                        if (cs != null) {
                            cs.setActive(true);
                        }
                    }
                    // When the menu was created for window 24, the battle screen is reset to state
                    // 0. Otherwise the map focus is cleared, except during NPC pathfinding.
                    if (Const.CREATE_MENU_WNDID == 24) {
                        BattleScreen screen = (BattleScreen) CtrlManager.QueryCustomScreen(24);
                        if (screen != null) {
                            screen.m_state = 0;
                        }
                    } else if (!User.FindNpcKey) {

                        MapObject.setFocuseMapObject(null);
                    }
                }
                break;

            case 33:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (wndTabcontrol(this, keyCode, 33002)) {
                    m_BusinessTwo.synWndInit(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.synSystemLeftCtrl(this, 0);
                }
                break;

            case 34:
                if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                    break;
                }
                m_BusinessTwo.synSystemLeftCtrlList(this, 0);
                break;

            // 技能
            case 35:
                if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                    break;
                }

                m_BusinessOne.skillSortLeftCtrl(this, 1);
                break;

            case 36:
                // Page turning is used only when variable 0 is 1.
                if (getVarAt(0).getData() == 1) {
                    if (wndPageTurning(keyCode)) {

                        break;
                    }
                }

                if (wndTabcontrol(this, keyCode, 36002)) {
                    m_BusinessOne.skillSelPag(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.skillListOkCtrl(this, 0, keyCode);
                }
                break;

            case 38:
                if (wndTabcontrol(this, keyCode, 38002)) {
                    int sel = ((StringList) getCtrl(38002)).getSel();
                    if (sel == 1) {
                        // The second tab asks for list 27 and every other tab asks for 28.
                        PacketProcess.getInstance().createPacket(1132, new MyShort((short) 27));
                    } else {
                        PacketProcess.getInstance().createPacket(1132, new MyShort((short) 28));
                    }
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.PpaaviOkCtrl(this);
                }
                break;

            case 39:
                if (wndPageTurning(keyCode)) {
                    break;
                } else if (wndTabcontrol(this, keyCode, 39002)) {
                    m_BusinessOne.firstOk(this, true);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.firstOk(this, false);
                }
                break;

            case 40:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (wndTabcontrol(this, keyCode, 40011)) {
                    // The list is reloaded by tab only when variable 0 is 0. The selected tab
                    // becomes the page type.
                    if (getVarAt(0).getData() == 0) {
                        resetPageData(0, -1, 0, 1, 0);
                        getPageData(1003).setType(((StringList) getCtrl(40011)).getSel());
                        this.notifyFlushPage(0);
                    }
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.specialShopLeftCtrl(this);
                }
                break;

            case 41:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (wndTabcontrol(this, keyCode, 41011)) {
                    resetPageData(0, -1, 0, 1, 0);
                    // Tabs count from 1 here, so selection 0 is sent as type 1.
                    getPageData(1003).setType(((StringList) getCtrl(41011)).getSel() + 1);
                    notifyFlushPage(0);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.masterWndLeftCtrl(this);
                }
                break;

            case 42:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                if (wndTabcontrol(this, keyCode, 42011)) {
                    getVarAt(0).getData();
                    resetPageData(0, ((StringList) getCtrl(42011)).getSel() + 1, 0, 1, 0);
                    notifyFlushPage(0);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.achieveMentLeftCtrl(this);
                }
                break;

            case 43:
                if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                    break;
                }
                m_BusinessTwo.achDetailWndLeftCtrl(this);
                break;

            // 寻路功能
            case 45:
                if (wndTabcontrol(this, keyCode, 45004)) {
                    m_Business.mapFindRoadFlushWnd(this);
                } else if (keyCode == Const.KEY_VALUE[7]
                        || keyCode == Const.KEY_VALUE[8]) {
                    Grid.gridNotifyFlushPage((Grid) getCtrl(45003)
                            , getfocusedID() == 45003, keyCode);
                } else if (verdictOk(keyCode)) {
                    m_Business.mapFindRoadLeftCtrl(this);
                }
                break;

            case 46:

                if (verdictOk(keyCode)) {
                    m_BusinessTwo.securityWndLeftCtrl(this);
                }
                break;

            case 47:

                if (verdictOk(keyCode)) {

                    m_BusinessTwo.secPasswordWndLeftCtrl(this);
                }
                break;

            // 小地图模式
            case 48:

                // Clearing keyTime turns off the throttle for the next frame, so map movement is
                // never held back.
                keyTime = 0;
                if (keyState == 0) {
                    // With no key state, the state is worked out from the direction input. The
                    // same value is then passed as both short arguments.
                    keyState = m_Business.currMapDircCtrl(this, keyState, keyCode, touchX, touchY);
                }

                m_Business.currMapWndCtrl(this, (short) keyState, (short) keyState);
                break;

            // 提示窗, 点击窗口内按999处理
            case 50:
                // A touch inside the message window is reported as code 999, whatever key was
                // pressed.
                int msgKey = MyGameCanvas.isPointerInWnd(touchX, touchY) ? 999 : keyCode;
                m_Business.closeMessage(msgKey, this);
                break;

            case 51:

                // Page turning works here only while list 51006 has focus.
                if (getfocusedID() == 51006) {
                    if (wndPageTurning(keyCode)) {
                        break;
                    }
                }

                if (wndTabcontrol(this, keyCode, 51004)) {
                    m_BusinessOne.skillLiveListWndPacket(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.skillLiveListWndLeftCtrl(this);
                }
                break;

            case 52:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.SpanPk_Ok(this);
                } else {
                    wndPageTurning(keyCode);
                }
                break;

            case 56:

                if (wndPageTurning(keyCode)) {
                    break;
                }

                if (verdictOk(keyCode)) {

                    m_Business.formulaStudyLeftCtrl(this);
                }
                break;

            case 57: {
                // Variable 1 is needed. Its value 1 blocks the window with a message and moves
                // focus to 57020.
                if (keyState == 0 && keyCode == 0 || getVarAt(1) == null) {
                    break;
                }
                if (getVarAt(1).getData() == 1) {
                    CtrlManager.MessageBox(Const.other_str[73]);
                    setFocusedId(57020);
                    break;
                }
                int data = getVarAt(2).getData();
                // For data values 1, 3 and 4, focus is forced to 57004 until that control has
                // focus or its sub-control has a pressed item.
                if (data != 3 && data != 1 && data != 4 || getfocusedID() == 57004
                        || getScreenBase(this, 57004, 1000) != null
                        && getScreenBase(this, 57004, 1000).upID != -1) {
                    if (getCtrl(57040).isVisible() && wndTabcontrol(this, keyCode, 57040)) {
                        // The tab request is sent only for data 0. The tab index is offset by 5
                        // and goes with the up ID of 57005.
                        if (data == 0) {
                            PacketProcess.getInstance().createPacket(1521, new MyShort((short) 16),
                                    new MyInteger(getScreenBase(this, 57005, 0).upID),
                                    new MyByte((byte) (((StringList) getCtrl(57040)).getSel() + 5)));
                        }
                        break;
                    }
                    if (verdictOk(keyCode)) {
                        m_Business._madeEquipLeftCtrl(this);
                    }
                    break;
                }
                setFocusedId(57004);
                break;
            }

            case 59:
                if (wndPageTurning(keyCode)) {
                    break;
                }
                // Tabs count only while the 59006 tab control is visible.
                if (getCtrl(59006).isVisible() && wndTabcontrol(this, keyCode, 59006)) {
                    m_BusinessTwo.synTechnologyFlushWnd(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.synTechnologyLeftCtrl(this);
                }
                break;

            case 61:

                m_BusinessTwo.flushLoginTempo();
                break;

            case 66:
                if (wndPageTurning(keyCode)) {
                    // After a page turn, grids 66004 up to posyIndex / 100 are cleared and turned
                    // off before the chat layout is corrected.
                    for (int ctrlId = 66004; ctrlId <= posyIndex / 100; ctrlId++) {
                        Grid grid = (Grid) getCtrl(ctrlId);
                        if (grid.getGridObj(0) != null) {
                            grid.clear();
                        }
                        disactiveCtrl(ctrlId);
                    }
                    BusinessOne.correctChatWnd(this, true);
                    break;
                }
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.taskMainLeftCtrl(this);
                }
                break;

            // 任务详情, 倒计时按秒刷新
            case 67:
                if (getCtrl(67007) != null) {
                    Grid gridTask = (Grid) getCtrl(67007);
                    MyDataType remainTime = this.getVarAt(4);
                    // Variable 4 counts down once a second, using variable 3 as the time of the
                    // last tick. It stops at 0.
                    if (remainTime.getData() > 0
                            && System.currentTimeMillis() - ((MyLong) this.getVarAt(3)).lData > 1000L) {
                        remainTime.setType(remainTime.getData() - 1);
                        ((MyLong) this.getVarAt(3)).lData = System.currentTimeMillis();
                        this.setButtonString(67009, Utils.getTimeString(remainTime.getData()));
                    }
                    if (keyState != 0 || keyCode != 0) {
                        // Moving within grid 67007 while its selection is below 2 forces the
                        // selection to 2. Key 4 also moves focus to 67006.
                        if (upID == 67007 && gridTask.getSel() < 2) {
                            if (keyState == Const.KEY_VALUE[4]) {
                                setFocusedId(67006);
                            }
                            gridTask.setSel(2);
                        }
                    }
                    if (verdictOk(keyCode)) {
                        m_BusinessTwo.taskDesLeftCtrl(this);
                    }
                }
                break;

            case 70:

                if (wndTabcontrol(this, keyCode, 70003)) {
                    m_BusinessTwo.auctioneerWndInit(this, true);
                } else if (verdictOk(keyCode)) {
                    m_BusinessTwo.auctioneerWndLeftCtrl(this);
                }
                break;

            case 72:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.auctionListLeftCtrl(this);
                } else {
                    wndPageTurning(keyCode);
                }
                break;

            case 73:

                if (wndTabcontrol(this, keyCode, 73012)) {
                    m_BusinessTwo.auctionMoneyInit(this, true);
                } else {
                    if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                        break;
                    }

                    m_BusinessTwo.auctionMoneyLeftCtrl(this);
                }
                break;

            // 充值
            case 77:

                if (verdictOk(keyCode)) {
                    m_BusinessTwo.AccRecharge_OK(this);
                }

                // The tab control runs on every frame, even after a confirm.
                wndTabcontrol(this, keyCode, 77011);
                break;

            // 充值卡
            case 78:

                if (verdictOk(keyCode)) {

                    m_BusinessTwo.AccRechargeCard_OK(this);
                }
                break;

            // 世界地图点击
            case 84:

                MapWorld.getInstance().ChangeFouceCity(keyState);
                break;

            case 88:

                if (wndTabcontrol(this, keyCode, 88011)) {

                    m_Business.getCalendarListAction(this);
                } else if (wndPageTurning(keyCode)) {

                    break;
                } else if (verdictOk(keyCode)) {

                    m_Business.resolveCalendarListLeftCtrl(this);
                }
                break;
            case 89:
                if (verdictOk(keyCode)) {
                    m_Business.resolveCalendarDetailLeft(this);
                }
                break;

            case 90:

                if (getVarAt(1) == null) {
                    break;
                }

                // 每600毫秒刷新一次按钮计数
                if (System.currentTimeMillis() - ((MyLong) getVarAt(1)).lData > 600L) {
                    ((MyLong) getVarAt(1)).lData += 600L;
                    int flushIndex = 0;
                    int[] bossFlushBox = {90007, 90017, 90027};
                    for (int index = 0; index < 3; index++) {
                        Button bosBtnFlush = (Button) getCtrl(bossFlushBox[index]);
                        if (!bosBtnFlush.isVisible()) continue;

                        // When a visible counter runs out, its item control (button ID - 1) is
                        // handled. A true result ends update straight away.
                        if (bosBtnFlush.Add_SaveVal(-1, false)) {
                            flushIndex = bossFlushBox[index] - 1;
                            if (m_BusinessOne.bossItemLeftCtrl(this, flushIndex)) {
                                return;
                            }
                        }
                    }
                }

                if (verdictOk(keyCode)) {
                    m_BusinessOne.bossItemLeftCtrl(this, getfocusedID());
                }

                break;

            case 93:

                if (keyCode == Const.KEY_VALUE[0]) {
                    CtrlManager.closeCtrl(93);
                    // Closing the bag window that was created for battle window 24 resets the
                    // battle state to 0.
                    if (Const.CREATE_BAG_WNDID == 24) {
                        BattleScreen screen = (BattleScreen) CtrlManager.QueryCustomScreen(24);
                        if (screen != null) {
                            screen.m_state = 0;
                        }
                    }
                    break;
                }
                if (keyCode == Const.KEY_VALUE[7] || keyCode == Const.KEY_VALUE[8]) {
                    Grid.gridNotifyFlushPage((Grid) getCtrl(93005), getfocusedID() == 93005, keyCode);
                    break;
                }

                if (wndTabcontrol(this, keyCode, 93006)) {
                    m_BusinessOne._reLoadBagObject(this, 93005, 93006, 0, -1, -1);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne._bagScreenLeftCtrl(this);
                }
                break;

            case 94:

                if (verdictOk(keyCode)) {
                    CtrlManager.closeCtrl(94);
                }
                break;

            case 103: {
                long openTime = ((MyLong) getVarAt(0)).lData;
                // Closes on confirm or on a touch inside the window. During NPC pathfinding it
                // also closes by itself once more than 2000 ms have passed since opening.
                if (!verdictOk(keyCode) && !MyGameCanvas.isPointerInWnd(touchX, touchY)
                        && (!User.FindNpcKey || System.currentTimeMillis() - openTime <= 2000L)) {
                    break;
                }
                CtrlManager.closeCtrl(wndIDt);
                break;
            }

            case 104:
                if (verdictOk(keyCode)) {
                    m_BusinessTwo.mailSendLeftCtrl(this);
                }
                break;

            case 105:
                if (wndPageTurning(keyCode) || !verdictOk(keyCode)) {
                    break;
                }
                m_BusinessTwo.mailReceLeftCtrl(this);
                break;

            case 109:
                // The first frame, with variable 2 at 0, draws the refresh rectangle once. It then
                // marks it done with -1.
                if (((MyLong) getVarAt(2)).lData == 0L) {
                    Utils.drawFlushRect(true);
                    setVarAt(2, new MyLong(-1L));
                }

                m_BusinessTwo.logLeftRight(keyState, this, false, touchX, touchY);
                break;

            case 110:

                if (verdictOk(keyCode)) {

                    m_BusinessTwo.loginHelpLeftCtrl(this);
                }
                break;

            // 注册
            case 114:
                if (keyCode == Const.KEY_VALUE[6]) {
                    m_Business.registerWndLeftCtrl(this);
                } else if (keyCode == Const.KEY_VALUE[1]) {

                    for (int i = 0; i < 3; i++) {
                        // Each of the three fields 114007..114009 needs at least 6 characters. The
                        // first short one stops the registration.
                        if (getCtrl(114007 + i).getString().length() < 6) {
                            CtrlManager.MessageBox(Const.other_str[583]);
                            return;
                        }
                    }

                    Button ctrl = (Button) getCtrl(114011);
                    // A non-empty saved string on button 114011 blocks registration and moves
                    // focus to it.
                    if (!ctrl.m_SaveStr.equals("")) {
                        CtrlManager.MessageBox(Const.other_str[260] + Const.other_str[261]);
                        setFocusedId(114011);
                        return;
                    }

                    String accUser = getCtrl(114007).getString();
                    String accPassword = getCtrl(114008).getString();
                    String accPasswordConfirm = getCtrl(114009).getString();

                    Business.m_loginStr = new String[]{accUser, accPassword, accPasswordConfirm};

                    // Variable 0 == 0 means a new connection with packet 1055 sent through the
                    // account poster. Otherwise packet 1097 goes over the current engine.
                    if (getVarAt(0).getData() == 0) {
                        //连接服务器
                        m_Business.LoginServer(false, null);
                        //组服务端协议
                        Packet packet = m_Business.initRegisterPacket(1055);
                        //发送协议
                        m_Engine.exec_A(packet.toByteArray());
                        m_Engine.tcpAccountPoster.start();
                        Business.isFastRegist = false;
                    } else {
                        Packet packet = m_Business.initRegisterPacket(1097);
                        CmdProcessor.engine.exec(packet.toByteArray());
                    }
                    // Keys are reset so the same press does not submit a second time.
                    MyGameCanvas.resetKey();
                }
                break;

            case 115:

                if (verdictOk(keyCode)) {
                    if (getfocusedID() == 115002 || getfocusedID() == 115004
                            || getfocusedID() == 115005 || getfocusedID() == 115011
                            || getfocusedID() == 115013 || getfocusedID() == 115008) {
                        InputForm.displayable(Const.other_str[375], 13, 0, getfocusedID(), this);
                    } else if (getfocusedID() == 115015) {
                        CtrlManager.openCtrl(119);
                    } else if (getfocusedID() == 115009) {

                        String szAccount = ((Edit) getCtrl(115002)).getString();
                        String szSuper_1 = ((Edit) getCtrl(115004)).getString();
                        String szSuper_2 = ((Edit) getCtrl(115005)).getString();
                        String szSuper_3 = ((Edit) getCtrl(115011)).getString();
                        String szNewPassword = ((Edit) getCtrl(115008)).getString();
                        String szNewPassword_1 = ((Edit) getCtrl(115013)).getString();
                        // All six fields must be filled in and the two new passwords must match
                        // before request type 6 is sent.
                        if (szAccount.equals("") ||
                                szSuper_1.equals("") ||
                                szSuper_2.equals("") ||
                                szSuper_3.equals("") ||
                                szNewPassword.equals("") ||
                                szNewPassword_1.equals("")) {
                            CtrlManager.MessageBox("请正确填写信息！");
                            break;
                        }
                        if (!szNewPassword.equals(szNewPassword_1)) {
                            CtrlManager.MessageBox("新密码填写不一致！");
                            break;
                        }

                        m_Business.LoginServer(false, null);
                        Packet packet = new Packet();
                        packet.init(1064);
                        packet.writeByte(6);
                        packet.writeString(szAccount);
                        packet.writeString(szSuper_1);
                        packet.writeString(szSuper_2);
                        packet.writeString(szSuper_3);
                        packet.writeString(szNewPassword);
                        packet.writeInt(0);
                        m_Engine.exec_A(packet.toByteArray());
                        m_Engine.tcpAccountPoster.start();
                    }
                }
                break;

            case 119:

                if (verdictOk(keyCode)) {
                    if (getfocusedID() == 119002 || getfocusedID() == 119004
                            || getfocusedID() == 119005 || getfocusedID() == 119008
                            || getfocusedID() == 119011) {
                        InputForm.displayable(Const.other_str[375], 13, 0, getfocusedID(), this);
                    } else if (getfocusedID() == 119009) {

                        String szAccount = ((Edit) getCtrl(119002)).getString();
                        String szPassword = ((Edit) getCtrl(119008)).getString();
                        String szSuper_1 = ((Edit) getCtrl(119004)).getString();
                        String szSuper_2 = ((Edit) getCtrl(119005)).getString();
                        String szSuper_3 = ((Edit) getCtrl(119011)).getString();
                        // All five fields must be filled in before request type 5 is sent.
                        if (szAccount.equals("") ||
                                szSuper_1.equals("") ||
                                szSuper_2.equals("") ||
                                szSuper_3.equals("") ||
                                szPassword.equals("")) {
                            CtrlManager.MessageBox("请正确填写信息！");
                            break;
                        }

                        m_Business.LoginServer(false, null);
                        Packet packet = new Packet();
                        packet.init(1064);
                        packet.writeByte(5);
                        packet.writeString(szAccount);
                        packet.writeString(szPassword);
                        packet.writeString(szSuper_1);
                        packet.writeString(szSuper_2);
                        packet.writeString(szSuper_3);
                        packet.writeInt(0);
                        m_Engine.exec_A(packet.toByteArray());
                        m_Engine.tcpAccountPoster.start();
                    }
                }
                break;

            case 122:
                if (wndTabcontrol(this, keyCode, 122004)) {
                    m_BusinessOne.shortCutWndInit_1(this);
                } else if (verdictOk(keyCode)) {
                    m_BusinessOne.shortCutWndLeftCtrl_1(this);
                }
                break;

            // 145为道具, 146为宠物
            case 145:
            case 146: {
                // The bag grid is control 5 of each window (145005 or 146005). The tab IDs differ
                // between the two windows.
                int tabId = wndIDt == 145 ? 145003 : 146004;
                if (wndTabcontrol(this, keyCode, tabId)) {
                    m_BusinessOne._reLoadBagObject(this, 5 + wndIDt * 1000, tabId, 0, -1, -1);
                } else if (keyCode != Const.KEY_VALUE[7] && keyCode != Const.KEY_VALUE[8]) {
                    if (verdictOk(keyCode)) {
                        if (wndIDt == 145) {
                            m_BusinessOne.itCtrlLeftCtrl(this);
                        } else {
                            Eudemon.getInstance().petCtrlLeftCtrl(this);
                        }
                    }
                } else {
                    int bagIndex = wndIDt * 1000 + 5;
                    Grid.gridNotifyFlushPage((Grid) getCtrl(bagIndex), getfocusedID() == bagIndex, keyCode);
                }

                // The item tip is refreshed on any frame with key state, whatever branch ran
                // above.
                if (keyState != 0 && wndIDt == 145) {
                    m_BusinessOne.itWndFlushTip(this);
                }
                break;
            }

            default:
                break;
        }
    }
}
