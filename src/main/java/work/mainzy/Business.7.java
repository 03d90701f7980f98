package work.mainzy;
import base.math.AStar;
import base.math.Node;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyLong;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Utils;
import java.util.Vector;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.MapEx;
import work.gameobj.OtherPlayer;
import work.gameobj.Pet;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;

public class Business {
    public static Vector m_findPathVec;
    public Vector calendarTaskNpcVector;
    public Vector data;
    public BusinessOne m_BusinessOne;
    public BusinessTwo m_BusinessTwo;
    public Engine m_Engine;
    public int wnd_id_mode;
    public int wnds_id_abrogate;

    /**
     * If not in a team, this sends a join request. If there is room, it sends invite subcommand 2.
     * If the team is full, it shows a message.
     */
    public void askForJoinTeam(MyInteger id) {
        if (Business.isInATeam() == 0) {
            sendApplyInTeam(id);//邀请入队
        } else if (Business.isTeamNotFull()) {
            PacketProcess.getInstance().createPacket(1023, new MyShort((short) 2), id);
        } else {
            CtrlManager.MessageBox(Const.other_str[419]);
        }
    }

    public void teamQuit() {
        setShowPet_crushTeam();
        clearTeamLeaderAMembersApplyers();
        CustomScreen teamWnd = CtrlManager.QueryCustomScreen(145);
        m_BusinessOne.itctrl_wnd_command(teamWnd, 4, -1, 0);
    }

    /**
     * Following stops and the direction is reset before the member data is cleared.
     */
    private void clearTeamLeaderAMembersApplyers() {
        if (User.followLeaderFlag) {
            User.followLeaderFlag = false;
            EntityManager.s_pUser.oldDirect = -1;
        }
        clearTeamLeaderMembers();
    }

    private void clearTeamLeaderMembers() {
        updateTeamShowPet();
        EntityManager.teamLeader = null;
        EntityManager.s_teamMembers.removeAllElements();
        Const.autoAskingFlag = false;
    }

    public Pet setTeamMemberShowPet(int m_id, boolean showPetState, boolean updateSprite) {
        Pet showPet = EntityManager.getShowPet_FromPlayer(m_id);
        if (showPet != null) {
            showPet.setMode(1, showPetState);
            if (updateSprite) {
                MapEx.getInstance().updateMapObj(showPet, true);
            }
        }

        return showPet;
    }

    public void setMemberPetShow(int m_id) {//队员宠物跟随
        if (!Business.isInATeam(m_id)) {//不在队伍里面 返回
            return;
        } else {
            OtherPlayer player;
            if (m_id == EntityManager.s_pUser.getID()) {//如果id等于角色ID 就是自己
                player = EntityManager.s_pUser;
            } else {//否则就是其他人
                player = EntityManager.getOtherPlayer(m_id);
            }
            if (player != null && player.m_showPet != null) {//设置宠物跟随
                player.m_showPet.setMode(1, false);
                player.m_showPet.followObject_setPosTo(player);
            }

        }
    }

    /**
     * Every member's pet, including the local user's, goes back to following its owner. Members
     * not loaded locally are skipped.
     */
    public void setShowPet_crushTeam() {
        int petCount = EntityManager.s_teamMembers.size();
        int id = 0;
        for (int i = 0; i < petCount; i++) {
            MyDataType[] teamMember = (MyDataType[]) EntityManager.s_teamMembers.elementAt(i);
            id = teamMember[0].getData();
            OtherPlayer player = EntityManager.getOtherPlayer(id);
            if (player == null && teamMember[0].getData() != EntityManager.s_pUser.getID()) {
                continue;
            } else {
                if (player == null) {
                    player = EntityManager.s_pUser;
                }
                if (player.m_showPet != null) {
                    player.m_showPet.setMode(1, false);
                    player.m_showPet.followObject_setPosTo(player);
                }
            }
        }
    }

    /**
     * Returns the team state: 0 means not in a team, 1 means the local user is the leader, 2 means
     * a member following the leader, and 3 means a member not following.
     */
    public static byte isInATeam() {
        byte bln_int_out = 0;
        if (isAClientTeamLeader()) {//判断是否是队长
            // 自己是队长
            bln_int_out = 1;
        } else {
            int _tmpInt1 = EntityManager.s_pUser.getID();
            for (int _int_b = EntityManager.s_teamMembers.size() - 1; _int_b >= 0; _int_b--) {
                if (((MyDataType[]) EntityManager.s_teamMembers.elementAt(_int_b))[0].getData() == _tmpInt1) {//比较队员ID和玩家ID
                    // 自己是队员
                    if (User.followLeaderFlag) {
                        bln_int_out = 2;//跟随队长
                    } else {
                        bln_int_out = 3;//未跟随队长
                    }
                    break;
                }
            }

        }

        return bln_int_out;
    }

    public static boolean isInATeam(int m_id) {
        boolean bln_out = false;

        for (int _int_b = 0; _int_b < EntityManager.s_teamMembers.size(); _int_b++) {
            if (((MyDataType[]) EntityManager.s_teamMembers.elementAt(_int_b))[0].getData() == m_id) {
                bln_out = true;
                break;
            }
        }

        return bln_out;
    }

    public static boolean isAClientTeamLeader() {
        boolean bln_out = false;
        if (EntityManager.teamLeader != null) {
            if (Business.getBusiness().getTeamLeaderID() == (EntityManager.s_pUser.getID())) {//如果队长id和本地玩家id相等
                bln_out = true;
            }
        }

        return bln_out;
    }

    /**
     * For the local user (object type 1), membership comes from the team list. For other players,
     * it comes from effect bit 0x200000.
     */
    public static boolean isInTeam(OtherPlayer aPlayer) {
        boolean bln_out = false;

        if (aPlayer.m_ObjType == 1) {
            bln_out = 0 < Business.isInATeam();
        } else {
            bln_out = (aPlayer.getEffectSign() & 0x200000) != 0;
        }

        return bln_out;
    }

    public static boolean isTeamNotFull() {
        boolean bln_out = false;

        // A team is full at 5 members, so 4 or fewer means another member can join.
        bln_out = EntityManager.s_teamMembers.size() < 5;

        return bln_out;
    }

    public static boolean isHasOtherMembers() {
        boolean bln_out = false;

        bln_out = EntityManager.s_teamMembers.size() > 1;

        return bln_out;
    }

    /**
     * This is false only when the local user leads a team that still has other members. In every
     * other case it is true.
     */
    public static boolean isTeamLeaderLeaveHasMembers() {
        boolean bln_out = false;

        bln_out = !(isAClientTeamLeader() && isHasOtherMembers());

        return bln_out;
    }

    /**
     * Element [2] of each member entry is summed and divided with integer division; for example,
     * levels 30, 31 and 35 give 96 / 3 = 32. An empty team returns 0 and avoids dividing by zero.
     */
    public static int getTeamMemberAverageLev() {
        int _int_out = 0;
        int _int_size = EntityManager.s_teamMembers.size();
        if (_int_size == 0) {
            // 没有在队伍中
            _int_out = 0;
        } else {
            for (int _int_b = 0; _int_b < _int_size; _int_b++) {
                _int_out += ((MyDataType[]) EntityManager.s_teamMembers.elementAt(_int_b))[2].getData();
            }

            _int_out /= _int_size;
        }

        return _int_out;
    }

    public void promoteLeader(PacketProcess tmpUserMsg) {
        if (Business.isInATeam() == 0) { //判断是否在队伍里
            // 没有在队伍里
            return;
        }

        int _tmpInt1 = 0;
        _tmpInt1 = tmpUserMsg.getIntParamAt(1);//获取队长ID
        MyDataType[] _new_leader = queryTeamMember(_tmpInt1);

        // The old leader's ID must be read before teamLeader is replaced. It decides whether the
        // local user, as the former leader, must tell the server about the handover.
        int _oldLeaderID = getTeamLeaderID();

        EntityManager.teamLeader = _new_leader;

        GameScreen.getInstance().SendMsg_findMiniNpc(false);

        CustomScreen _ctrlObj = CtrlManager.QueryCustomScreen(145);
        m_BusinessOne.itctrl_wnd_command(_ctrlObj, 4, -1, 0);

        // If the local user became leader, following stops, because a leader has no one to follow.
        if (_tmpInt1 == (EntityManager.s_pUser.getID())) {//判断队长id是否和玩家id相等
            User.followLeaderFlag = false;
            EntityManager.s_pUser.oldDirect = -1;
        } else {
            if (_oldLeaderID == EntityManager.s_pUser.getID()) {
                PacketProcess _inner_param = PacketProcess.getInstance();
                _inner_param.createPacket(1023, new MyShort((short) 17), new MyInteger(getTeamLeaderID()));
            }
        }

        // The new leader is kept at index 0 of the member list.
        resortTeamMember(_new_leader);
    }

    /**
     * Removing by reference before inserting keeps the entry from being listed twice.
     */
    private void resortTeamMember(MyDataType[] new_leader) {
        Vector _tmpVec = EntityManager.s_teamMembers;
        _tmpVec.removeElement(new_leader);
        _tmpVec.insertElementAt(new_leader, 0);
    }

    /**
     * Returns true only when the local user was the one removed. In that case all local team state
     * is cleared as well. An unknown ID changes nothing.
     */
    public boolean deleteTeamMember(int m_id) {
        boolean bln_out = false;

        int _int_b = -1;
        int size = EntityManager.s_teamMembers.size();
        for (_int_b = 0; _int_b < size; _int_b++) {
            if (getTeamMemberID((MyDataType[]) EntityManager.s_teamMembers.elementAt(_int_b)) == m_id) {
                break;
            }
        }

        if (_int_b < size) {
            EntityManager.s_teamMembers.removeElementAt(_int_b);

            updateTeamShowPet();

            if (m_id == EntityManager.s_pUser.getID()) {
                clearTeamLeaderAMembersApplyers();
                bln_out = true;
            }
        }

        return bln_out;
    }

    public void updateTeamShowPet() {
        // When a single member is left, that member's pet goes back to following its owner.
        if (EntityManager.s_teamMembers.size() == 1) {//只剩一名队员
            MyDataType[] tmpTeamMember = (MyDataType[]) EntityManager.s_teamMembers.elementAt(0);
            int _tmpInt2 = tmpTeamMember[0].getData();//获取队员id
            setMemberPetShow(_tmpInt2);//宠物持续跟随
        }
    }

    /**
     * Returns the entry whose element [0] equals m_id, or null when no entry matches. The reset at
     * the end of each pass is what gives null.
     */
    public MyDataType[] queryTeamMember(int m_id) {
        MyDataType[] bln_out = null;

        int _int_b = 0;
        for (_int_b = 0; _int_b < EntityManager.s_teamMembers.size(); _int_b++) {
            bln_out = (MyDataType[]) EntityManager.s_teamMembers.elementAt(_int_b);
            if (getTeamMemberID(bln_out) == m_id) {
                break;
            }

            bln_out = null;
        }

        return bln_out;
    }

    /**
     * Handles a position update for the player whose ID is aStep. The first branch runs when the
     * local user is in a team and aStep is either the local user or the leader. The else branch
     * covers other teams seen on the map.
     */
    public void _transferToTeamLeader(int aStep, int aDir, int _new_x, int _new_y, MyInteger[] _other_ids) {
        byte _bln_moveType_int_0 = 0;
        int _tmpInt1 = 0;
        byte isineam = isInATeam();
        if (isineam > 0 && (aStep == EntityManager.s_pUser.getID() || aStep == getTeamLeaderID())) {
            if (m_Engine.isCurrentState(1)) {
                OtherPlayer _tmpUser1 = EntityManager.s_pUser;
                OtherPlayer _tmpUser2 = EntityManager.s_pUser;
                _tmpInt1 = getTeamLeaderID();
                // When the leader moved, the local user steps toward the leader's new cell first.
                // Each later member then follows the one placed before it, so the team moves as a
                // chain rather than everyone heading for the leader's cell.
                if (aStep == _tmpInt1) { // 是队长
                    Vector diff_other_ids = EntityManager.s_teamMembers;
                    int _int_size = diff_other_ids.size();
                    _tmpUser1 = EntityManager.getOtherPlayer(_tmpInt1);
                    byte _bln_moveType_int_1 = 0;
                    byte oldFollowerDir = 0;
                    if (_tmpUser1 != null) {
                        _tmpUser1.newMapX = ((byte) _new_x);//新坐标X
                        _tmpUser1.newMapY = ((byte) _new_y);//新坐标Y
                        _tmpUser1.setTarget((byte) _tmpUser1.newMapX, (byte) _tmpUser1.newMapY, _tmpUser1.oldDirect);//设置目标坐标

                        // The move type is 2 if either of the pair is mounted and 1 otherwise. The
                        // same rule is used for every link in the chain below.
                        if (_tmpUser2.haveHorse || _tmpUser1.haveHorse) {//任一方有坐骑
                            _bln_moveType_int_1 = 2;
                        } else {
                            _bln_moveType_int_1 = 1;
                        }

                        _tmpUser2.followTeamLeaderNewPosition(_tmpUser1.newMapX, _tmpUser1.newMapY, aDir, _tmpUser2.direct, _bln_moveType_int_1);

                        Node _polar1 = new Node(_tmpUser2.m_ucmapX, _tmpUser2.m_ucmapY);//设置起点坐标
                        Node _polar2 = new Node(_tmpUser2.newMapX, _tmpUser2.newMapY);//设置终点坐标
                        getBusiness();
                        // The path runs from the local user's current cell to the new cell chosen
                        // by followTeamLeaderNewPosition. It is stored in the shared static
                        // m_findPathVec.
                        m_findPathVec = AStar.getInstance().find(EntityManager.s_pUser.m_FlightBlock, _polar1, _polar2, 1024);//寻路开始
                    } else {
                        _tmpUser2.newMapX = ((byte) _new_x);
                        _tmpUser2.newMapY = ((byte) _new_y);
                    }

                    _tmpUser2.oldDirect = ((byte) aDir);
                    oldFollowerDir = _tmpUser2.oldDirect;

                    // 队员依次跟随前一个人，从本地玩家开始
                    _tmpUser1 = _tmpUser2;
                    for (int _int_b = 0; _int_b < _int_size; _int_b++) {
                        int oFollowerID = ((MyDataType[]) diff_other_ids.elementAt(_int_b))[0].getData();
                        // The leader is skipped because the leader already moved. For each other
                        // member, _tmpUser1 is advanced only when that member is present locally,
                        // so a missing player is left out of the chain instead of breaking it.
                        if (oFollowerID != _tmpInt1) {
                             _tmpUser2 = EntityManager.getOtherPlayer(oFollowerID);
                             if (_tmpUser2 != null) {
                                 if (_tmpUser2.haveHorse || _tmpUser1.haveHorse) {
                                    _bln_moveType_int_0 = 2;
                                } else {
                                    _bln_moveType_int_0 = 1;
                                }

                                _tmpUser2.followTeamLeaderNewPosition(_tmpUser1.newMapX, _tmpUser1.newMapY, aDir, _tmpUser2.direct, _bln_moveType_int_0);
                                _tmpUser2.setTarget((byte)_tmpUser2.newMapX, (byte) _tmpUser2.newMapY, oldFollowerDir);
                                _tmpUser1 = _tmpUser2;
                            }
                        }
                    }
                } else if (aStep == _tmpUser2.getID()) {
                    GameScreen.getInstance().SendMsg_findMiniNpc(false);
                    _bln_moveType_int_0 = _tmpUser2.haveHorse ? (byte)2 : (byte)1;
                    
                    _tmpUser2.followTeamLeaderNewPosition(((byte)_new_x), (byte)_new_y, aDir, _tmpUser2.direct, _bln_moveType_int_0);
                    // This path is taken when the local user (not the leader) moved. The leader's
                    // target is set to the same cell so that both stay in step.
                    _tmpUser1 = EntityManager.getOtherPlayer(getTeamLeaderID());
                    _tmpUser1.newMapX = _new_x;//同步队长坐标 队员坐标
                    _tmpUser1.newMapY = _new_y;
                }
            }
        } else {
            // A member of the local user's team, who is not the leader and not the local user,
            // moved. It is snapped straight to the new cell and the server is sent subcommand 54
            // with its ID.
            if ((EntityManager.getOtherPlayer(aStep) != null) && (isInATeam(aStep))) {
                OtherPlayer _tmpUser2 = EntityManager.getOtherPlayer(aStep);
                byte _bln_isAll = (byte) (_tmpUser2.haveHorse ? 2 : 1);
                _tmpUser2.followTeamLeaderNewPosition(_new_x, _new_y, aDir, aDir, _bln_isAll);
                _tmpUser2.setMapPosition(_new_x, _new_y);

                CustomScreen _ctrlObj = CtrlManager.QueryCustomScreen(24);
                if (_ctrlObj == null) {
                    MapEx.getInstance().centerToMapObject(EntityManager.s_pUser);
                }

                PacketProcess _inner_param = PacketProcess.getInstance();
                _inner_param.createPacket(1023, new MyShort((short) 54), new MyInteger(aStep));
            } else {
                // Another team on the map: the mover goes to the new cell, and each listed ID
                // follows the previous one's back position. Null or unknown IDs are skipped
                // without breaking the chain.
                OtherPlayer _tmp_aFollower = EntityManager.getOtherPlayer(aStep);
                if (_tmp_aFollower != null) {
                    _tmp_aFollower.m_ucBackMapX = (byte) _new_x;
                    _tmp_aFollower.m_ucBackMapY = (byte) _new_y;
                    _tmp_aFollower.setTarget(_tmp_aFollower.m_ucBackMapX, _tmp_aFollower.m_ucBackMapY, (byte) aDir);
                    //队伍按照队长移动
                    OtherPlayer _tmpUser2 = _tmp_aFollower;
                    for (int _int_b = 0; _int_b < _other_ids.length; _int_b++) {
                        if (_other_ids[_int_b] != null) {
                            OtherPlayer _tmpUser1 = EntityManager.getOtherPlayer(_other_ids[_int_b].getData());
                            if (_tmpUser1 == null) {
                                continue;
                            }
                            if (_tmpUser1.haveHorse || _tmpUser2.haveHorse) {
                                _bln_moveType_int_0 = 2;
                            } else {
                                _bln_moveType_int_0 = 1;
                            }

                            _tmpUser1.followTeamLeaderNewPositionForOther(_tmpUser2.m_ucBackMapX, _tmpUser2.m_ucBackMapY, aDir, _tmpUser1.direct, _bln_moveType_int_0);
                            _tmpUser1.setTarget(_tmpUser1.m_ucBackMapX, _tmpUser1.m_ucBackMapY, (byte) aDir);
                            _tmpUser2 = _tmpUser1;
                        }
                    }
                }
            }
        }
    }

    /**
     * If the local user is kicked while following, the server is first told that following has
     * stopped, and then all team state is dropped. A kicked teammate is removed instead, and the
     * window is refreshed with flag 1.
     */
    public void clientReceiveKickout(int m_id) {
        setMemberPetShow(m_id);
        boolean _int_out_notifyFlush0 = false;
        if (m_id == EntityManager.s_pUser.getID()) {
            //自己被踢
            if (User.followLeaderFlag) {
                int id = this.getTeamLeaderID();
                PacketProcess _inner_param = PacketProcess.getInstance();
                _inner_param.createPacket(1023, new MyShort((short) 18), new MyInteger(id));
                User.followLeaderFlag = false;
                EntityManager.s_pUser.oldDirect = -1;
            }

            clearTeamLeaderMembers();
        } else {
            deleteTeamMember(m_id);
            _int_out_notifyFlush0 = true;
        }

        CustomScreen _ctrlObj = CtrlManager.QueryCustomScreen(145);
        if (_ctrlObj != null) {
            m_BusinessOne.itctrl_wnd_command(_ctrlObj, 4, -1, _int_out_notifyFlush0 ? 1 : 0);
            m_Engine.closeMenuWnd();
        }
    }

    /**
     * Returns -1 when there is no leader, which never matches a real player ID in the comparisons
     * that use it.
     */
    public int getTeamLeaderID() {
        if (EntityManager.teamLeader == null) {
            return -1;
        } else {
            return EntityManager.teamLeader[0].getData();
        }
    }

    public int getTeamMemberID(MyDataType[] ptr) {
        return ptr[0].getData();
    }

    /**
     * Moves the leader to the end of the other-player list, or does nothing if the leader is not
     * loaded.
     */
    public void resortTeamMemberInOtherPlayerVector() {
        Vector _tmpVec = EntityManager.s_OtherPlayerDB;
        OtherPlayer _tmp_aFollower = EntityManager.getOtherPlayer(getTeamLeaderID());
        if (_tmp_aFollower != null) {
            _tmpVec.removeElement(_tmp_aFollower);
            _tmpVec.addElement(_tmp_aFollower);
        }
    }

    public CustomScreen openCalendarWnd(CustomScreen aWnd_Calendar,
            int calendarMode, int _customize_param0_wnd_id_abrogate) {
        // A new calendar window asks the server for data only in mode 1. Modes 0 and 2 load their
        // pages from sources 2402 and 1170.
        if (aWnd_Calendar == null) {
            aWnd_Calendar = CtrlManager.openCtrl(88);
            
            if (calendarMode == 1) {
                PacketProcess _inner_param = PacketProcess.getInstance();
                _inner_param.createPacket(1527, new MyShort((short)1));
                
                MyGameCanvas.setConnectNowTime(true, false);
            }
        }
        
        aWnd_Calendar.getVarAt(0).setType( calendarMode );

        if (calendarMode == 0) {
            aWnd_Calendar.disactiveCtrl(88010);
            aWnd_Calendar.disactiveCtrl(88011);
            aWnd_Calendar.setWndCtrlPos( 88011 );
            aWnd_Calendar.initPageData(88013, 2402, 3,  aWnd_Calendar.getVarAt(1).getData(), null);
            aWnd_Calendar.notifyFlushPage(0);
        } else if (calendarMode == 2) {
            aWnd_Calendar.disactiveCtrl(88010);
            aWnd_Calendar.disactiveCtrl(88011);
            aWnd_Calendar.setWndCtrlPos( 88011 );
            aWnd_Calendar.initPageData(88013, 1170, 5,  aWnd_Calendar.getVarAt(1).getData(), null);
            aWnd_Calendar.notifyFlushPage(0);
        }

        this.getCalendarListAction(aWnd_Calendar);

        return aWnd_Calendar;
    }

    public void setCalendarWnd(Grid actCtrl) {
        int xlen = actCtrl.getSelMaxCol();

        int ylen = actCtrl.getSelMaxLine() - 1;

        int w_idx = 0;

        // 从最后一行往前找第一个有效的格子并选中
        for (int sLine = ylen; sLine >= 0; --sLine) {
            // sLine * xlen is the first cell of a row. With 3 columns and 3 lines, rows are
            // checked at indices 6, 3 and then 0, and the first filled one is selected.
            w_idx = sLine * xlen;
            ScreenBase _tmpImg = actCtrl.getGridObj(w_idx);

            if (_tmpImg != null && _tmpImg.downID != 0) {
                actCtrl.setSel(w_idx);
                break;
            }

        }

    }

    /**
     * Mode 1 switches layout by tab. In every mode, control 88013 ends up deactivated.
     */
    public void getCalendarListAction(CustomScreen aWnd_Calendar) {
        if (aWnd_Calendar.getVarAt(0).getData() == 1) {
            StringList actCtrl = (StringList) aWnd_Calendar.getCtrl(88011);
            int sCol_0 = actCtrl.getSel();
            switch (sCol_0) {
                case 0: {
                    aWnd_Calendar.titleCtrl("\u6e38\u620f" + Const.text_str[198]);
                    aWnd_Calendar.delCurPage();
                    aWnd_Calendar.disactiveCtrl(88012);
                    aWnd_Calendar.activeCtrl(88021, false);
                    aWnd_Calendar.activeCtrl( 88022, false);
                    int _int_wnd_height = aWnd_Calendar.getCtrl( 88022 ).py + aWnd_Calendar.getCtrl( 88022 ).height;
                    aWnd_Calendar.wnd_height = _int_wnd_height - 10;
                    break;
                }
                case 1: {
                    aWnd_Calendar.activeCtrl(88012, false);
                    aWnd_Calendar.disactiveCtrl(88021);
                    aWnd_Calendar.disactiveCtrl(88022);
                    aWnd_Calendar.initPageData(88013, 2402, 3,  aWnd_Calendar.getVarAt(1).getData(), null);
                    aWnd_Calendar.notifyFlushPage(0);
                    int _int_wnd_height = aWnd_Calendar.getCtrl( 88013 ).py + aWnd_Calendar.getCtrl( 88013 ).height;
                    aWnd_Calendar.wnd_height = _int_wnd_height - 10;

                    break;
                }
            }
        }
        aWnd_Calendar.disactiveCtrl( 88013 );
    }

    public void resolveCalendarListLeftCtrl(CustomScreen aWnd_Calendar) {
        if (aWnd_Calendar.getfocusedID() == 88013) {
            Button _tmpImg = (Button) CustomScreen.getScreenBase(aWnd_Calendar, aWnd_Calendar.getfocusedID(), 1000);
            // A downID other than -1 opens the mail window for the entry. Otherwise the server is
            // sent request 3 for that entry.
            if (_tmpImg.downID != -1) {
                this.m_BusinessTwo.openMailReceWnd(null, 4, _tmpImg.upID);
            } else {
                PacketProcess _inner_param = PacketProcess.getInstance();
                _inner_param.createPacket(1170, new MyShort((short) 3), new MyInteger(_tmpImg.upID));
            }
        }
    }

    public void flushCalendarDetailWnd(String str, CustomScreen actWnd) {

        if (actWnd != null) {
            TextEx _outer_text = (TextEx) actWnd.getCtrl(89003);
            _outer_text.clean();
            _outer_text.AddContent(str);

            // The NPC list is sized to one row per entry and stacked below control 89004, which
            // sits below the text. The window height follows the bottom of the list.
            int nPnt = calendarTaskNpcVector.size();
            if (nPnt > 0) {
                actWnd.activeCtrl(89004, false);
                actWnd.activeCtrl(89005, true);
                StringList actCtrl = (StringList) actWnd.getCtrl(89005);
                actCtrl.txtColor = Const.colorValArray[4];
                String[] strArr = new String[nPnt];
                for (int sCol = 0; sCol < nPnt; sCol++) {
                    MyDataType[] calendarTask = (MyDataType[]) calendarTaskNpcVector.elementAt(sCol);
                    // Element [3] of each task entry is its display text.
                    strArr[sCol] = ( calendarTask[3] ).toString();
                }

                actCtrl.height = actCtrl.getRowHeigh() * nPnt;
                actCtrl.addStringArray(strArr);
                actWnd.getCtrl(89004).setPospx(0, _outer_text.py + _outer_text.height);
                actCtrl.setPospx(0, actWnd.getCtrl(89004).py + actWnd.getCtrl(89004).height);
                int _int_wnd_height = actCtrl.py + actCtrl.height;

                actWnd.wnd_height = _int_wnd_height - 20;
            } else {
                actWnd.setFocusedId(-1);
                actWnd.wnd_height = _outer_text.py + _outer_text.height - 20;
            }

        }

    }

    public void resolveCalendarDetailLeft(CustomScreen aWnd_Calendar_detail) {
        if (aWnd_Calendar_detail == null || aWnd_Calendar_detail.getCtrl(89005) == null) {
            return;
        }

        if (aWnd_Calendar_detail.getfocusedID() == 89005) {
            StringList sLines = (StringList) aWnd_Calendar_detail.getCtrl(89005);
            int _index = sLines.getSel();
            // The selected row is checked against the list size before it is read, so an
            // out-of-range selection does nothing.
            if (_index < calendarTaskNpcVector.size()) {
                MyDataType[] calendarTaskNpc = (MyDataType[]) calendarTaskNpcVector.elementAt(_index);
                CtrlManager.closeAllScreen(0);
                // Map IDs are compared after dividing by 100; for example, 1203 and 1250 both give
                // 12. If they match, the route is found locally. If not, the server is asked to
                // move the player to that map, cell and coordinates.
                if ( ((calendarTaskNpc[0]).getData() / 100) != ((MapEx.getInstance().m_ID) / 100)) {
                    MyGameCanvas.setConnectNowTime(true, false);
                    PacketProcess _inner_param = PacketProcess.getInstance();
                    MyByte bln_a = new MyByte((byte) 0);
                    _inner_param.createPacket(1145, (bln_a), (MyInteger) (calendarTaskNpc[0]), new MyByte((byte) calendarTaskNpc[1].getData()), new MyByte((byte) calendarTaskNpc[2].getData()));
                } else {
                    findRoad((calendarTaskNpc[0]).getData(), (calendarTaskNpc[1]).getData(), (calendarTaskNpc[2]).getData());
                }
            }
        }
    }

    public void openSkillLL(CustomScreen skillTree, int skill_mode, int skill_exp) {
        if (skillTree == null) {
            skillTree = CtrlManager.openCtrl(35);
        }

        MyInteger _tmp_myVar_mode = new MyInteger(skill_mode);
        skillTree.setVarAt(0, (_tmp_myVar_mode));

        if (skill_mode == 0) {
            PacketProcess _inner_param = PacketProcess.getInstance();
            _inner_param.createPacket(1103, new MyShort((short) 22));
            MyGameCanvas.setConnectNowTime(true, false);
        } else {
            // Mode 1 uses page source 1103 and every other mode uses 1604. Mode 2 passes no
            // focused-object ID.
            int skillID = 1604;
            switch (skill_mode) {
                case 1: {
                    skillID = 1103;
                    break;
                }
                case 2: {
                    skillID = 1604;
                    break;
                }
                case 3: {
                    skillID = 1604;
                    break;
                }
            }

            MyDataType[] _tmp_myVar_expID;
            if (skill_mode == 2) {
                _tmp_myVar_expID = null;
            } else {
                _tmp_myVar_expID = new MyDataType[1];
                _tmp_myVar_expID[0] = new MyInteger(GameScreen.focusedMapObjId);
            }

            int _tmpInt2 = ((Grid) skillTree.getCtrl(35001)).getSelMaxLine();
            skillTree.initPageData(35001, skillID, skill_exp, _tmpInt2, _tmp_myVar_expID);
            skillTree.notifyFlushPage(0);
        }
    }

    //更新编辑框文字
    private void EditBoxUpdateItemS(CustomScreen aEditBox) {
        String[] _editTxtArr = (String[]) aEditBox._getVarAt(5);
        if (_editTxtArr != null && _editTxtArr.length > 1) {
            TextEx _outer_text = (TextEx) aEditBox.getCtrl(1001);
            _outer_text.clean();

            // The text is picked at random among the entries, and only when there is more than
            // one. A single entry is never rewritten.
            int _rand = Utils.RandGet(_editTxtArr.length);

            _outer_text.addContent(_editTxtArr[_rand]);
        }
    }

    //更新编辑框自动限时运行事件
    private void EditBoxUpdateTime(CustomScreen aEditBox) {
        long _timeout = ((MyLong) aEditBox.getVarAt(1)).lData;
        if (_timeout != 0) {
            long _thisTime = System.currentTimeMillis();
            // Once the deadline set in var 1 passes, the action chosen by var 7 is sent and the
            // window is closed. A deadline of 0 disables the countdown entirely.
            if (_thisTime >= _timeout) {
                int _wnd_id = aEditBox.getVarAt(7).getData();
                switch (_wnd_id) {
                    case 1: {
                        MyByte _inner_param0 = new MyByte((byte) 1);
                        PacketProcess _inner_param = PacketProcess.getInstance();
                        _inner_param.createPacket(1049
                                , (_inner_param0)
                                , new MyByte((byte) 1));
                        break;
                    }

                    case 2: {
                        MyByte _inner_param0 = new MyByte((byte) 0);
                        PacketProcess _inner_param = PacketProcess.getInstance();
                        _inner_param.createPacket(1530, new MyShort((short) 11), (_inner_param0));
                        break;
                    }

                }

                CtrlManager.closeCtrl(1);
            } else {
                long _delay_time = ((MyLong) aEditBox.getVarAt(6)).lData;
                if (_thisTime - _delay_time > 1000) {
                    aEditBox.setVarAt(6, (new MyLong(_thisTime)));
                    // Seconds are truncated, so 2500 ms left shows as 2. The text is redrawn at
                    // most once per second, using the time stored in var 6.
                    long _seconds = (_timeout - _thisTime) / 1000;
                    TextEx _outer_text = (TextEx) aEditBox.getCtrl(1001);
                    _outer_text.clean();
                    _outer_text.addContent(((MyString) (aEditBox.getVarAt(8))).getString() + _seconds + "\u79d2");
                }
            }
        }
    }

    //编辑框更新，按经过的时间累加按钮数值
    public void EditBoxUpdate(CustomScreen aEditBox) {
        EditBoxUpdateItemS(aEditBox);
        EditBoxUpdateTime(aEditBox);

        int _int_doReward = 0;
        boolean _mybool_info_top_flag_up;
        boolean _mybool_info_left_flag_light;
        // The direction is decided here. When both fields are above 127 and both flags are set,
        // the value counts down (-1). When wnds_id_abrogate is exactly 127, it counts up (+1).
        // Every other case leaves the value alone.
        if (wnd_id_mode > 127 && wnds_id_abrogate > 127) {
            _mybool_info_top_flag_up = aEditBox.getVarAt(0).getData() != 0;
            _mybool_info_left_flag_light = aEditBox.getVarAt(4).getData() != 0;
            if (_mybool_info_top_flag_up && _mybool_info_left_flag_light) {
                _int_doReward = -1;
            } else {
                _int_doReward = 0;
            }
        } else if (wnds_id_abrogate == 127) {
            _int_doReward = 1;
        } else {
            _int_doReward = 0;
        }

        if (_int_doReward != 0) {
            long _lastTime = ((MyLong) aEditBox.getVarAt(4)).lData;

            long _currTime = System.currentTimeMillis();
            int _sendDelay = aEditBox.getVarAt(3).getData();
            if ((_currTime - _lastTime) > _sendDelay) {
                // This counts how many whole delay periods have passed. For example, with a 200 ms
                // delay and 450 ms elapsed, the count is 2, so the value changes by 2 ×
                // _int_doReward. The last time is then advanced by the full 450 ms, so the
                // leftover 50 ms is not carried into the next call.
                int _tmpInt1 = (int) (_currTime - _lastTime) / _sendDelay;
                Button mystr = (Button) aEditBox.getCtrl(1002);
                mystr.Add_SaveVal(_int_doReward * _tmpInt1, false);
                ((MyLong) aEditBox.getVarAt(4)).lData += (_currTime - _lastTime);
            }
        }
    }
}
