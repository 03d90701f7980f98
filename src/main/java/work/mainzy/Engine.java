/*
 * Engine is a lazily created singleton that links the network transports to the rest of the game.
 * It sends request bytes through an account poster and a game poster, and collects each reply as a
 * CNetPacketData in a queue. processorrevmsg later drains that queue into CmdProcessor in arrival
 * order. It also paces heartbeats and HTTP reconnects, moves wandering NPCs and other players,
 * routes chat and system messages to the UI, lays out popup menus on control ids 28 to 30, and
 * saves or loads display settings as one pipe-separated record. getInstance and then initialize
 * must run before exec, exec_A or any receive callback, because all of them work on the posters
 * that initialize creates.
 */
package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.HttpPoster;
import base.utils.MyByte;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.OFileReader;
import base.utils.RMS;
import base.utils.TCPBase;
import base.utils.TCPHandler;
import base.utils.Utils;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import work.api.ApiEventListener;
import work.api.Const;
import work.api.ObjectDatabase;
import work.gameobj.BattlePlayer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.Npc;
import work.gameobj.OtherPlayer;
import work.gameobj.User;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.wnds.BattleScreen;

public class Engine implements ApiEventListener {
    public static final byte ACTIVITIES_MODE = 2;
    /**
     * Bit flags for gameState; GAME_STATE_IS_ALL is -1, so isCurrentState(GAME_STATE_IS_ALL) is
     * true whenever any bit is set.
     */
    public static byte ConnectStatus;
    public static final byte GAME_MUSIC_OFF = 1;
    public static final byte GAME_MUSIC_ON = 2;
    public static final byte GAME_MUSIC_RUN = 4;
    public static final short GAME_STATE_BATTLE = 128;
    public static final int GAME_STATE_BATTLE_FIND_ROAD = 4096;
    public static final int GAME_STATE_IS_ALL = -1;
    public static final int GAME_STATE_IS_SWITCHMAPING = 16384;
    public static final byte GAME_STATE_RUNNING = 1;
    public static final byte QUEST_MODE = 1;
    public static boolean bIsAccount = true;
    public static boolean bSendWapFlag;
    private static Engine engine;
    /**
     * Transport selector: 0 makes InitTcpPoster build an HttpPoster and makes receiveMsg unpack
     * batched packets, while any other value, including the initial -1, selects TCPHandler.
     */
    public static byte isCmNet = -1;
    public static long m_WalkTime;
    /**
     * Counts HTTP restarts since the last reply; receiveMsg resets it to 0, and SendTime escalates
     * to a full reset once it passes 2.
     */
    public static byte m_ucHttpConntimes;
    public static byte m_ucQuestMode;
    public static Vector m_vecDirtyWords;
    public static long saveUpdateBeginTime;
    /**
     * Last byte array that exec handed to the game poster without an exception.
     */
    private static byte[] undata;
    /**
     * Time of the last heartbeat; SendTime sends another only after more than 30000 ms have passed
     * since this value.
     */
    public static long SendTimeRecord = System.currentTimeMillis();
    public int checkCode;
    public CmdProcessor cmdProcessor;
    public int gameServerPort;
    public boolean ison_off;
    public TCPBase tcpAccountPoster;
    public TCPBase tcpPoster;
    /**
     * Holds the bit flags listed above; it starts at 0, so no state bit is set.
     */
    private int gameState;
    public String gameServerIP;
    /**
     * Progress of the one-time update-rate sample in sendUpdateTime: -1 means not started, 0 to 10
     * counts calls, and -2 means the sample has been sent.
     */
    public int updateTimeS;
    /**
     * Smallest average milliseconds per sendUpdateTime call seen so far; it starts at 999, so a
     * first sample of 999 or more leaves 999 in place.
     */
    public long minUpdateTime;
    public int m_placeT_2;
    public int m_placeT_1;
    /**
     * FIFO of CNetPacketData objects filled by the receive callbacks and drained by
     * processorrevmsg.
     */
    public Vector m_RevMsgVec;

    public Engine() {
        this.tcpAccountPoster = null;
        this.tcpPoster = null;
        this.gameServerIP = "";
        this.gameServerPort = 0;
        this.updateTimeS = -1;
        this.minUpdateTime = 999L;
        this.gameState = 0;
        this.m_placeT_2 = 2000;
        this.m_placeT_1 = 20;
        this.m_RevMsgVec = null;
        // The client string returned here is not kept, but the call still sets Const.MS_KEY_SPEED,
        // and it exits the midlet when start.o is missing.
        getClientStr();
        loadDirtyWords();
        this.m_RevMsgVec = new Vector();
    }

    /**
     * Clearing ison_off lets SendTime run again after resetHttpPoster, and dropping cmdProcessor
     * means initialize must run again before packets can be processed.
     */
    public void close(boolean g) {
        this.ison_off = false;
        this.cmdProcessor = null;
        MapEx.clean();
    }

    public int getCurGameState() {
        return this.gameState;
    }

    /**
     * True when any bit of state is set in gameState, not only when all of them are.
     */
    public boolean isCurrentState(int state) {
        return (this.gameState & state) != 0;
    }

    public void enterState(int state, boolean enter) {
        if (enter) {
            this.gameState = (~state) & this.gameState;
        } else {
            this.gameState = state | this.gameState;
        }
    }

    public static Engine getInstance() {
        if (engine == null) {
            engine = new Engine();
        }
        return engine;
    }

    /**
     * The account channel always uses HTTP and the game channel starts on TCP, and both report
     * back to this object; InitTcpPoster can later swap the game channel's transport.
     */
    public boolean initialize() {
        this.tcpAccountPoster = new HttpPoster("");
        this.tcpAccountPoster.setListener(this);
        this.tcpPoster = new TCPHandler("");
        this.tcpPoster.setListener(this);
        this.cmdProcessor = new CmdProcessor(this);
        return true;
    }

    /**
     * Stops and replaces the game poster with the transport chosen by isCmNet, so isCmNet must be
     * set before this call; any traffic still queued in the old poster is not carried over.
     */
    public void InitTcpPoster() {
        if (this.tcpPoster != null) {
            this.tcpPoster.stop();
            this.tcpPoster = null;
        }
        if (isCmNet == (byte) 0) {
            this.tcpPoster = new HttpPoster("");
        } else {
            this.tcpPoster = new TCPHandler("");
        }
        this.tcpPoster.setListener(this);
    }

    /**
     * Restarts the game poster and stamps startWaitTime, which restarts the 50000 ms stall window
     * that SendTime measures.
     */
    public void resetHttp() {
        if (this.tcpPoster != null) {
            this.tcpPoster.start();
            this.tcpPoster.startWaitTime = Utils.s_currentTimeMillistime;
        }
    }

    /**
     * Stops the game thread and both posters and drops the references, so exec and exec_A become
     * silent no-ops until initialize runs again.
     */
    public void uninitialize() {
        stopMainThread();
        if (this.tcpAccountPoster != null) {
            this.tcpAccountPoster.stop();
            this.tcpAccountPoster = null;
        }
        if (this.tcpPoster != null) {
            this.tcpPoster.stop();
            this.tcpPoster = null;
        }
    }

    public void stopMainThread() {
        MyGameCanvas.m_mainGameThread = true;
        MyGameCanvas.m_GameThread = null;
        MyMidlet.m_Gamecan = null;
        EntityManager.clearEntity(true);
    }

    /**
     * Unlike resetHttp this does not restart anything: it stops both posters, clears their queues,
     * sets bit 4 in ucCmdDate and sets ison_off, and that flag keeps SendTime idle until close
     * clears it.
     */
    public void resetHttpPoster() throws IOException {
        if (this.tcpAccountPoster != null) {
            this.tcpAccountPoster.stop();
            this.tcpAccountPoster.clearAllMsg();
        }
        if (this.tcpPoster != null) {
            this.tcpPoster.stop();
            this.tcpPoster.clearAllMsg();
            this.tcpPoster.ucCmdDate = (byte) (this.tcpPoster.ucCmdDate | 4);
            this.ison_off = true;
        }
    }

    /**
     * Sends on the account channel; send errors are swallowed, so callers get no sign of failure.
     */
    public void exec_A(byte[] sendData) {
        if (this.tcpAccountPoster != null) {
            try {
                this.tcpAccountPoster.sendRequest(sendData);
            } catch (Exception e) {
            }
        }
    }

    /**
     * undata is updated only when sendRequest returns normally, so after a failed send it still
     * holds the previous request.
     */
    public void exec(byte[] sendData) {
        if (this.tcpPoster != null) {
            try {
                this.tcpPoster.sendRequest(sendData);
                undata = sendData;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Socket data arrives one packet per call, so the bytes are queued as a single CNetPacketData
     * without any length parsing.
     */
    @Override
    public void receiveSocketMsg(byte[] recvData) throws IOException {
        this.m_RevMsgVec.addElement(new CNetPacketData(HttpPoster.bufferToDataInputStream(recvData)));
    }

    /**
     * Game traffic on a non-HTTP transport (not the account phase and isCmNet not 0) is queued as
     * one packet, while HTTP and account replies carry a count byte followed by length-prefixed
     * packets.
     */
    @Override
    public void receiveMsg(DataInputStream dataInput) throws IOException {
        if (!bIsAccount && isCmNet != (byte) 0) {
            this.m_RevMsgVec.addElement(new CNetPacketData(dataInput));
            return;
        }
        int packetNum = dataInput.read();
        for (int i = 0; i < packetNum; i++) {
            // the two-byte length prefix counts itself
            int high = dataInput.read();
            int low = dataInput.read();
            if ((high | low) < 0) {
                throw new EOFException();
            }
            // The prefix includes its own two bytes: a prefix of 0x00 0x0A gives 10 - 2 = 8
            // payload bytes, and a prefix below 2 is rejected.
            int length = ((high << 8) | low) - 2;
            if (length < 0) {
                throw new IOException("invalid packet length");
            }
            byte[] recvData = new byte[length];
            HttpPoster.readBuffer(dataInput, recvData);
            this.m_RevMsgVec.addElement(new CNetPacketData(HttpPoster.bufferToDataInputStream(recvData)));
        }
        // Any complete reply counts as proof the link is alive, so the HTTP retry counter used by
        // SendTime starts over.
        m_ucHttpConntimes = (byte) 0;
    }

    /**
     * Samples the average interval over the first ten calls after the start: for example, ten
     * calls spanning 2500 ms give 250 ms. It reports the minimum once as packet 1311 with flag 1,
     * then parks updateTimeS at -2 so no later call changes anything.
     */
    public void sendUpdateTime() {
        if (this.updateTimeS == -1) {
            saveUpdateBeginTime = System.currentTimeMillis();
            this.updateTimeS = 0;
        } else if (this.updateTimeS >= 0) {
            this.updateTimeS++;
            if (this.updateTimeS == 10 && saveUpdateBeginTime != 0) {
                long currUptime = (System.currentTimeMillis() - saveUpdateBeginTime) / ((long) this.updateTimeS);
                if (currUptime < this.minUpdateTime) {
                    this.minUpdateTime = currUptime;
                }
                PacketProcess.getInstance().createPacket(1311, new MyByte((byte) 1), new MyInteger((int) this.minUpdateTime));
                saveUpdateBeginTime = 0;
                this.updateTimeS = -2;
            }
        }
    }

    /**
     * Refreshes the shared clock, then acts only while the game poster exists, ison_off is false
     * and bit 1 of ucCmdDate is set. Any exception is swallowed so this method never interrupts
     * its caller.
     */
    public void SendTime() {
        try {
            Utils.s_currentTimeMillistime = System.currentTimeMillis();
            if (this.tcpPoster != null && !this.ison_off && (this.tcpPoster.ucCmdDate & 1) != 0) {
                // On HTTP, after 50000 ms without a restart it calls resetHttp up to three times
                // (counter 0, 1 and 2), and the next stall, with the counter at 3, does a full
                // resetHttpPoster instead.
                if (isCmNet == (byte) 0 && TCPBase.randdata != 0 && Utils.s_currentTimeMillistime - this.tcpPoster.startWaitTime >= 50000) {
                    if (m_ucHttpConntimes > (byte) 2) {
                        resetHttpPoster();
                    } else {
                        resetHttp();
                        m_ucHttpConntimes = (byte) (m_ucHttpConntimes + 1);
                    }
                }
                if (EntityManager.s_pUser != null) {
                    long longtimer = Utils.s_currentTimeMillistime - SendTimeRecord;
                    if (longtimer > 30000L) {
                        SendTimeRecord = Utils.s_currentTimeMillistime;
                        // The heartbeat carries flag 0 and the send time reduced modulo 1000000000
                        // so that it fits in an int.
                        PacketProcess.getInstance().createPacket(1311, new MyByte((byte) 0), new MyInteger((int) (SendTimeRecord % 1000000000)));
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Hands every queued packet to CmdProcessor, oldest first, and returns true if at least one
     * was waiting; an exception returns false and leaves the packets after the failing one queued
     * for the next call.
     */
    public boolean processorrevmsg() {
        try {
            if (this.m_RevMsgVec.size() <= 0) {
                return false;
            }
            while (this.m_RevMsgVec.size() != 0) {
                if (this.m_RevMsgVec.elementAt(0) != null) {
                    CNetPacketData dg = (CNetPacketData) this.m_RevMsgVec.elementAt(0);
                    this.m_RevMsgVec.removeElementAt(0);
                    CmdProcessor.processHttpResponse(dg);
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A non-null object that passes the type check is treated as an Npc; its name and id are
     * stored on GameScreen before the NPC action runs.
     */
    public boolean triggerPlayerAction(MapObject mo) {
        if (mo == null) {
            return false;
        }
        if (mo.m_ObjType == 8 || MapObject.focusedMapObj.m_ObjType == 2048) {
            GameScreen.getInstance();
            GameScreen.focusedMapObjName = mo.getName();
            GameScreen.focusedMapObjId = mo.getID();
            return processNpcAction((Npc) mo);
        }
        return false;
    }

    /**
     * Only the listed NPC types send a task packet with the NPC's map cell and random id, but the
     * connect timer is set and true is returned for every type.
     */
    public boolean processNpcAction(Npc npc) {
        int npcType = npc.getNpcType();
        MyGameCanvas.setConnectNowTime(true, false);
        switch (npcType) {
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 38:
            case 200:
            case 201:
                CmdProcessor.sendTaskNPCPacket(0, npc.getID(), (short) npc.m_ucmapX, (short) npc.m_ucmapY, (short) 0, npc.m_NPCRandID);
                break;
        }
        return true;
    }

    /**
     * First lets wandering NPCs (types 200 and 201 that stand on an unblocked cell and have a
     * nonzero range in int param 7) choose a new goal. Then it advances every NPC in the walking
     * list by one step.
     */
    public void updateNPC() {
        int i;
        Npc npc;
        for (i = EntityManager.s_NpcDB.size() - 1; i >= 0; i--) {
            npc = (Npc) EntityManager.s_NpcDB.elementAt(i);
            if (npc != null && ((npc.getNpcType() == 200 || npc.getNpcType() == 201) && !MapEx.getInstance().isBlock(npc.m_FlightBlock, npc.m_ucmapX, npc.m_ucmapY))) {
                int range = npc.getIntParamAt(7);
                // A new goal is chosen when the NPC has no route at all, or when its route is
                // empty and RandGet(20) returns 0, which throttles re-planning.
                if (range != 0 && (npc.vecFindRoad == null || (npc.vecFindRoad.size() == 0 && Utils.RandGet(20) == 0))) {
                    // Short params 1 and 2 hold the home cell, narrowed to byte; if all 10 tries
                    // fail, the target stays at this home cell.
                    int tx = (byte) npc.getShortParamAt(1);
                    int ty = (byte) npc.getShortParamAt(2);
                    // Candidates are offset from the current cell: with range 3, x = 10 and
                    // RandGet(6) returning 5, a = 10 + 5 - 3 = 12, and the candidate is accepted
                    // only if it lies within range of home and is not blocked.
                    int a = (npc.m_ucmapX + Utils.RandGet(range << 1)) - range;
                    int b = (npc.m_ucmapY + Utils.RandGet(range << 1)) - range;
                    int TryTime = 0;
                    // pick a random free cell within range of the home position, at most 10 tries
                    while (true) {
                        if (Math.abs(ty - b) <= range && Math.abs(tx - a) <= range && !MapEx.getInstance().isBlock(npc.m_FlightBlock, a, b)) {
                            tx = a;
                            ty = b;
                            break;
                        }
                        a = (npc.m_ucmapX + Utils.RandGet(range << 1)) - range;
                        b = (npc.m_ucmapY + Utils.RandGet(range << 1)) - range;
                        if (++TryTime >= 10) {
                            break;
                        }
                    }
                    npc.setTarget((byte) tx, (byte) ty, (byte) -1);
                }
            }
        }
        for (i = 0; i < EntityManager.s_OtherNPCWalk.size(); i++) {
            npc = (Npc) EntityManager.s_OtherNPCWalk.elementAt(i);
            // When AutoMove reports true, the index is stepped back so the same slot is visited
            // again. An NPC with a LuaID then reports packet 2032 with flag 102, and its speed is
            // zeroed.
            if (npc != null && npc.AutoMove(-1)) {
                i--;
                if (npc.LuaID != 0) {
                    PacketProcess.getInstance().createPacket(2032, new MyShort((short) 0), new MyShort((short) 0), new MyInteger(npc.LuaID), new MyShort((short) 0), new MyByte((byte) 0), new MyByte((byte) 102), new MyString(""));
                    npc.m_moveSpeed = 0;
                }
            }
        }
    }

    /**
     * Steps each walking player and keeps its pet in step: a player that is no longer in the draw
     * list has its pet passed to updateMapObj with true, and otherwise the pet follows unless it
     * is in mode 1.
     */
    public void updatePlayer() {
        int i = 0;
        while (i < EntityManager.s_OtherPlayerWalk.size()) {
            OtherPlayer plyer = (OtherPlayer) EntityManager.s_OtherPlayerWalk.elementAt(i);
            if (plyer != null) {
                // When AutoMove reports true, the decrement cancels the i++ below, so the same
                // slot is visited again.
                if (plyer.AutoMove(-1)) {
                    i--;
                }
                if (!MapEx.getInstance().m_DrawObjVec.contains(plyer)) {
                    if (plyer.m_showPet != null) {
                        MapEx.getInstance().updateMapObj(plyer.m_showPet, true);
                    }
                } else if (!(plyer.m_showPet == null || plyer.m_showPet.checkMode(1))) {
                    plyer.m_showPet.followObject_moveTo(plyer);
                }
            }
            i++;
        }
    }

    /**
     * Sends item command 3 for the given item and count with fixed trailing arguments; the item
     * itself is not changed here.
     */
    public void dropItem(ItemEx itemex, int num) {
        MyGameCanvas.setConnectNowTime(true, false);
        CmdProcessor.sendItemCmdPacket((short) 3, itemex.ID, num, (byte) -2, (short) 0, (short) 0, 0);
    }

    /**
     * The first call with a user present triggers GameScreen.testconnect once. After that, each
     * call made while the user moves and is not following a leader sends packet 1005 with the
     * user's id, direction, cell and map id.
     */
    public void notifySynWalkPos() {
        if (EntityManager.s_pUser != null) {
            if (!bSendWapFlag) {
                bSendWapFlag = true;
                GameScreen.testconnect();
            }
            User pUser = EntityManager.s_pUser;
            if (pUser.isMove(true) && !User.followLeaderFlag) {
                PacketProcess.getInstance().createPacket(1005, new MyInteger(pUser.getID()), new MyByte(pUser.direct), new MyByte((byte) 0), new MyShort((short) pUser.m_ucmapX), new MyShort((short) pUser.m_ucmapY), new MyInteger(MapEx.getInstance().getMapID()));
                // Pruning runs after every position report, so other players drop out as the user
                // walks away.
                removePlayerOrNpc(pUser.m_ucmapX, pUser.m_ucmapY);
            }
        }
    }

    /**
     * Only s_OtherPlayerDB is scanned. A player more than 18 cells away on either axis is removed
     * from drawing and from the list; for example, a user at (40,10) drops a player at (20,12)
     * because 20 > 18.
     */
    public void removePlayerOrNpc(int ucmapX, int ucmapY) {
        int i = 0;
        while (i < EntityManager.s_OtherPlayerDB.size()) {
            OtherPlayer player = (OtherPlayer) EntityManager.s_OtherPlayerDB.elementAt(i);
            if (Math.abs(ucmapX - player.m_ucmapX) > 18 || Math.abs(ucmapY - player.m_ucmapY) > 18) {
                MapEx.getInstance().updateMapObj(player, true);
                EntityManager.s_OtherPlayerDB.removeElementAt(i);
                // Removal shifts the next player into slot i, so the decrement keeps that player
                // from being skipped.
                i--;
            }
            i++;
        }
    }

    /**
     * Dispatches by message type: most chat types go to BusinessOne, system types open a message
     * box, and help texts are queued on EntityManager; unknown types are ignored.
     */
    public static void receiveChatMsg(short type, int subID, String text, String selfName, String senderName, int uiSubType, int senderIndex) {
        MyGameCanvas.setConnectNowTime(false, false);
        switch (type) {
            case 1010:
            case 2000:
            case 2001:
            case 2003:
            case 2004:
            case 2009:
                BusinessOne.getBusiness().inceptChatMag(selfName, subID, text, type, senderName);
                return;
            case 2005:
                CtrlManager.MessageBox(text);
                BusinessOne.getBusiness().inceptChatMag(selfName, subID, text, type, senderName);
                return;
            case 2011:
                // A GM text such as "*3Hello" picks its color from Const.colorValArray at the
                // digit 3, replacing senderIndex, and stores only "Hello".
                if (text.substring(0, 1).equals("*")) {
                    senderIndex = Const.colorValArray[Integer.parseInt(text.substring(1, 2))];
                    text = text.substring(2, text.length());
                }
                EntityManager.GM_Message.addElement("[GM]：" + text);
                EntityManager.GM_MeColor.addElement(new MyInteger(senderIndex));
                return;
            case 2018:
                CtrlManager.MessageBox(text);
                return;
            case 2021:
            case 2022:
            case 2026:
            case 2031:
                BusinessOne.getBusiness().inceptChatMag(selfName, subID, text, type, senderName);
                return;
            case 2023:
                // Subtype 22 queues the text on BusinessTwo without showing it, subtype 50 only
                // shows a box, and any other subtype also clears m_msgTrue.
                if (uiSubType == 22) {
                    if (BusinessTwo.getBusiness().m_msgVec == null) {
                        BusinessTwo.getBusiness().m_msgVec = new Vector();
                    }
                    BusinessTwo.getBusiness().m_msgVec.addElement(text);
                    return;
                } else if (uiSubType == 50) {
                    CtrlManager.MessageBox(text);
                    return;
                } else {
                    BusinessTwo.getBusiness().m_msgTrue = false;
                    CtrlManager.MessageBox(text);
                    return;
                }
            case 2024:
                EntityManager.HELPTop_Message.addElement(text);
                return;
            case 2025:
                EntityManager.HELP_Message.addElement(text);
                return;
            case 2100:
                CtrlManager.MessageBox(text);
                return;
            case 2101:
                // Account results: NEW_ROLE from the name in Const.text_str[169] swaps control 61
                // for control 10 and passes it to BusinessOne.correctChatWnd. ACCOK and PASSWDOK
                // return to the menu with a fixed notice. Any other text except NEW_ROLE is shown
                // as an error and clears the saved login, and NEW_ROLE from any other sender
                // returns with a failure notice.
                if (selfName.compareTo(Const.text_str[169]) == 0 && text.compareTo("NEW_ROLE") == 0) {
                    CtrlManager.closeCtrl(61);
                    CustomScreen captcaWnd = CtrlManager.openCtrl(10);
                    BusinessOne.getBusiness();
                    BusinessOne.correctChatWnd(captcaWnd, true);
                } else if (text.compareTo("ACCOK") == 0) {
                    returnMainMenu("注册成功！！", false);
                } else if (text.compareTo("PASSWDOK") == 0) {
                    returnMainMenu("密码修改成功！！", false);
                } else if (text.compareTo("NEW_ROLE") != 0) {
                    returnMainMenu(text, false);
                    Business.m_loginStr = null;
                    String[] liu = new String[0];
                    CtrlManager.EditBox("Error Msg:" + text, "", 16, 17, false, null, liu);
                } else {
                    returnMainMenu("连接失败！！", false);
                }
                return;
            case 2104:
                CtrlManager.MessageBox(text);
                return;
            case 2110:
                BusinessOne.getBusiness().inceptChatMag(selfName, subID, text, type, senderName);
                return;
            default:
                return;
        }
    }

    /**
     * Tears down the session from static context through the engine field, so getInstance must
     * already have run. Zeroing ucCmdDate clears the bit that SendTime checks, which stops
     * heartbeats.
     */
    public static void returnMainMenu(String str, boolean isAccountOnly) {
        MyGameCanvas.setConnectNowTime(false, false);
        engine.tcpPoster.clearAllMsg();
        engine.tcpPoster.abort();
        engine.tcpPoster.ucCmdDate = (byte) 0;
        CtrlManager.closeAllScreen(0);
        CustomScreen goto2 = CtrlManager.openCtrl(2, (byte) 2, new CustomScreen(0, 0, 0));
        // An account-only return shows an edit box with the three labels in Const.other_str;
        // otherwise a non-empty string is shown as a plain message, and an empty one shows
        // nothing.
        if (isAccountOnly) {
            String[] dddd = new String[]{Const.other_str[351], Const.other_str[352], Const.other_str[353]};
            CtrlManager.EditBox(str, "", CtrlManager.idWndtoidCtrl(2) + 4, CtrlManager.idWndtoidCtrl(2) + 101, false, goto2, dddd);
        } else if (!str.equals("")) {
            CtrlManager.MessageBox(str);
        }
        EntityManager.clearEntity(true);
        getInstance().close(false);
    }

    public void applyFriend(int id, String name) {
        MyGameCanvas.setConnectNowTime(true, false);
        PacketProcess.getInstance().createPacket(1019, new MyShort((short) 10), new MyInteger(id), new MyString(name));
    }

    /**
     * Top-level menu with an automatic column count, placed at (1,1) before the clamping in the
     * full createMenu.
     */
    public static void createMenu(String[] str, CustomScreen screen) {
        createMenu(1, 1, 1, 0, str, screen);
    }

    /**
     * Opens a menu one level deeper than the deepest open one, preferring window 29 over 28. The
     * level is the found screen's id in thousands minus 27, so a screen whose id is in the 28000s
     * gives level 1. Positions -1 and -2 also deactivate the parent menu.
     */
    public static void createMenu_2_3(int xx, int yy, int lieNum, String[] str, CustomScreen screen) {
        if (str != null) {
            CustomScreen cs = CtrlManager.QueryCustomScreen(28);
            CustomScreen subCs = CtrlManager.QueryCustomScreen(29);
            if (subCs != null) {
                cs = subCs;
            }
            if (cs != null) {
                createMenu(xx, yy, lieNum, (cs.id / 1000) - 27, str, screen);
                if (xx == -1 || xx == -2) {
                    cs.setActive(false);
                }
            }
        }
    }

    /**
     * Builds a StringList menu on window 28 + lev and sizes it to its strings. Its screen id is
     * raised by lev * 1000, and the window that opened it is stored in Const.CREATE_MENU_WNDID for
     * currentMenuLeftCtrl. Returns null on an empty or null array.
     */
    public static CustomScreen createMenu(int xx, int yy, int lieNum, int lev, String[] str, CustomScreen screen) {
        if (str == null || str.length <= 0) {
            return null;
        }
        int itemwidth = 34;
        // A string wider than itemwidth - 28 resets the width to its own width + 58: widths 10
        // then 40 give 6 < 10, so 68, and then 40 < 40 fails, so it stays 68.
        for (int i = 0; i < str.length; i++) {
            if (itemwidth - 28 < CustomScreen.txtFont.stringWidth(str[i])) {
                itemwidth = CustomScreen.txtFont.stringWidth(str[i]) + 58;
            }
        }
        Const.CREATE_MENU_WNDID = screen.getID() / 1000;
        CustomScreen cs = CtrlManager.openCtrl(lev + 28);
        cs.id += lev * 1000;
        StringList ls = (StringList) cs.getCtrl(28001);
        ls.setMode(68, true);
        int num = StringList.getTrueAmount(str);
        // lieNum 1 means automatic, with up to five items per column; for example, 7 items give 2
        // columns, and then 7 / 2 = 3 rows plus 1 for the remainder gives 4 rows.
        if (lieNum == 1) {
            lieNum = num / 5;
            if (num % 5 > 0) {
                lieNum++;
            }
        }
        int hangNum = num / lieNum;
        // A y of -1 or -2 fixes the height at 3 rows regardless of item count.
        if (yy == -1 || yy == -2) {
            hangNum = 3;
        } else if (num % lieNum > 0) {
            hangNum++;
        }
        ls.width = (lieNum * itemwidth) + 10;
        ls.setListWH(itemwidth, Const.m_fontHeight + 30);
        ls.height = (hangNum * ls.listHeight) + 10;
        ls.addStringArray(str);
        if (0 < lev) {
            // sub menus open next to the focused item of the parent menu
            StringList zjls = (StringList) CtrlManager.QueryCustomScreen((28 + lev) - 1).focusedCtrl;
            if (xx == -1) {
                xx = zjls.getCurGridPosX(0);
                yy = zjls.getCurGridPosY(0);
            } else {
                xx = (zjls.listWidth >> 1) + (zjls.getCurGridPosX(-1) + 10);
                yy = zjls.getCurGridPosY(-1);
            }
        }
        if (Const.CREATE_MENU_WNDID != 24) {
            StringList.addStringListNumImg(ls);
        }
        // A top-level menu with -2 in either coordinate is centered on the canvas before the
        // clamping below.
        if (lev == 0 && (xx == -2 || yy == -2)) {
            xx = (MyGameCanvas.cw - ls.width) / 2;
            yy = (MyGameCanvas.ch - ls.height) / 2;
        }
        // Clamping: x is at least 50, a y below 5 moves the menu to the bottom, a right overflow
        // shifts the menu left by its own width (centered if that goes negative), and the bottom
        // keeps a 20-pixel margin.
        if (xx < 50) {
            xx = 50;
        }
        if (yy < 5) {
            yy = MyGameCanvas.ch - ls.height;
        }
        if (ls.width + xx > MyGameCanvas.cw) {
            xx -= ls.width;
            if (xx < 0) {
                xx = (MyGameCanvas.cw >> 1) - (ls.width >> 1);
            }
        }
        if (ls.height + yy > MyGameCanvas.ch - 20) {
            yy = (MyGameCanvas.ch - 20) - ls.height;
            if (yy < 0) {
                yy = (MyGameCanvas.ch >> 1) - (ls.height >> 1);
            }
        }
        ls.reset();
        ls.setPospx(xx, yy);
        cs.setFocusedId(28001);
        return cs;
    }

    /**
     * Reads the text from the deepest open menu, checking windows 30, 29 and 28 in that order, and
     * returns "" if none is open. A pos of 10 or more closes all menu levels after reading.
     */
    public String getMenuSelStr(int pos) {
        CustomScreen cs = null;
        int i = 2;
        while (i > -1) {
            cs = CtrlManager.QueryCustomScreen(28 + i);
            if (cs != null) {
                break;
            }
            i--;
        }
        String s = "";
        if (cs != null) {
            s = cs.getCtrl(28001).getString();
        }
        if (pos >= 10) {
            closeMenuWnd();
        }
        return s;
    }

    /**
     * The ones digit of pos picks the menu level (28 + pos % 10), and the return is -1 when that
     * window is not open; a pos of 10 or more closes all levels afterward.
     */
    public int getMenuSelIndex(int pos) {
        CustomScreen cs = CtrlManager.QueryCustomScreen((pos % 10) + 28);
        int s = -1;
        if (cs != null) {
            s = ((StringList) cs.getCtrl(28001)).getSel();
        }
        if (pos >= 10) {
            closeMenuWnd();
        }
        return s;
    }

    public void closeMenuWnd() {
        for (int i = 0; i < 3; i++) {
            CtrlManager.closeCtrl(i + 28);
        }
    }

    /**
     * Passes event 1789450000 to the window that opened the menu. The menu closes itself instead
     * when that window is gone or the menu has no listener.
     */
    public void currentMenuLeftCtrl(CustomScreen cs) {
        CustomScreen menuWnd = CtrlManager.QueryCustomScreen(Const.CREATE_MENU_WNDID);
        if (menuWnd == null || cs.listener == null) {
            CtrlManager.closeCtrl(cs.id / 1000);
        } else if (Const.CREATE_MENU_WNDID == 3) {
            ((GameScreen) menuWnd).notifyEvent(1789450000, cs);
        } else if (Const.CREATE_MENU_WNDID == 24) {
            ((BattleScreen) menuWnd).notifyEvent(1789450000, cs);
        } else {
            menuWnd.notifyEvent(1789450000, cs);
        }
    }

    /**
     * Builds a sprite action key and looks it up. The base key is (currentActionIndex % 10) * 1000
     * + m * 10, so current 12, m 3, direction 1 and mount 2 give 2032. Directions 1 and 64 add the
     * mount value, with 3 mapped to 1. Direction 8 uses m * 10 + current % 10 when current /
     * 100000 exceeds 2. Directions 2 and 4 use m * 10 + current.
     */
    public static int actionFrameIndex(int currentActionIndex, int m, int fangxiang, int zuoji, ObjectDatabase db) {
        int actionIndex = ((currentActionIndex % 10) * 1000) + (m * 10);
        if (fangxiang == 1 || fangxiang == 64) {
            if (zuoji == 3) {
                zuoji = 1;
            }
            actionIndex += zuoji;
        } else if (fangxiang == 8) {
            if (currentActionIndex / 100000 > 2) {
                actionIndex = (m * 10) + (currentActionIndex % 10);
            }
        } else if (fangxiang == 2 || fangxiang == 4) {
            actionIndex = (m * 10) + currentActionIndex;
        }
        String temp = ISpriteEx.getActionIndex(db, actionIndex);
        if (temp != null) {
            return Integer.parseInt(temp);
        }
        // On a lookup miss, direction 8 falls back to the last two digits of the current index,
        // and other directions return m, or 0 if the database holds fewer than m entries.
        if (fangxiang == 8) {
            return currentActionIndex % 100;
        }
        if (!(db == null || db.getCount() >= m)) {
            m = 0;
        }
        return m;
    }

    public String getHttpStr(String str, boolean is) {
        String libstr = "";
        try {
            OFileReader infile = new OFileReader("connect_b.o");
            int i = 0;
            // file holds the four address octets followed by the port
            while (infile.hasMoreLine()) {
                libstr = libstr + Integer.toString(infile.readInteger());
                if (i == 3) {
                    libstr = libstr + ":";
                } else if (i < 3) {
                    libstr = libstr + ".";
                }
                i++;
            }
        } catch (Exception e) {
        }
        if (libstr.equals("")) {
            if (is) {
                return "http://login.example:12012";
            }
            return "login.example:12012";
        } else if (is) {
            return str + libstr;
        } else {
            return libstr;
        }
    }

    public String getClientStr() {
        String libstr = "";
        try {
            OFileReader infile = new OFileReader("start.o");
            if (infile.isNullOfile()) {
                MyMidlet.m_Midlet.exit(true);
                return "";
            }
            int i = 0;
            while (infile.hasMoreLine()) {
                i++;
                if (i == 1) {
                    libstr = libstr + infile.read();
                }
                if (i == 2) {
                    Const.MS_KEY_SPEED = infile.readInteger();
                }
            }
        } catch (Exception e) {
        }
        return libstr;
    }

    /**
     * The model id splits into a body part and a head part: prototype 12345 at level 2 gives body
     * "120200" (12 * 10000 + 200) and head 3450000 (345 * 10000). Returns null when there is no
     * prototype and no target object.
     */
    public static ISpriteEx createMounts(int prototypemodelID, boolean biandun, int level, MapObject obj) {
        int levelOffset = level * 100;
        int id = ((prototypemodelID / 1000) * 10000) + levelOffset;
        String strid = Integer.toString(id);
        int zoneheadid = (prototypemodelID % 1000) * 10000;
        if (prototypemodelID == 0 && obj == null) {
            return null;
        }
        // With a target object and biandun set, the object's own body is replaced by the level *
        // 100000 sprite with no weapon, and no mount sprite is returned.
        if (obj != null && biandun) {
            obj.pBody = ISpriteEx.readSpriteEx(Integer.toString(level * 100000), 0);
            ISpriteEx.setISpriteWeapon(obj.pBody, -1);
            obj.updateAction();
            return null;
        }
        ISpriteEx p = ISpriteEx.readSpriteEx(strid, 0);
        if (p == null) {
            // fall back to the default mount model
            p = ISpriteEx.readSpriteEx("" + (levelOffset + 8200000), 0);
            zoneheadid = 8200000;
        }
        ISpriteEx.setISpriteWeapon(p, -1);
        ISpriteEx.mountsSpriteImg(p, zoneheadid, biandun);
        if (obj != null) {
            obj.pBody = p;
        }
        return p;
    }

    /**
     * Uses the same id split as createMounts: the head part goes into image slot 0 and slots 1 to
     * 4 are zeroed, and the sprite is also attached to obj when one is given.
     */
    public static ISpriteEx createCrops(int prototypemodelID, MapObject obj) {
        String strid = Integer.toString((prototypemodelID / 1000) * 10000);
        int zoneheadid = (prototypemodelID % 1000) * 10000;
        if (prototypemodelID == 0 && obj == null) {
            return null;
        }
        ISpriteEx p = ISpriteEx.readSpriteEx(strid, 0);
        ISpriteEx.setISpriteImg(p, 0, zoneheadid);
        ISpriteEx.setISpriteImg(p, 1, 0);
        ISpriteEx.setISpriteImg(p, 2, 0);
        ISpriteEx.setISpriteImg(p, 3, 0);
        ISpriteEx.setISpriteImg(p, 4, 0);
        if (obj != null) {
            obj.pBody = p;
        }
        return p;
    }

    /**
     * Writes 13 pipe-separated fields to record 1 of the settings store. Field 2 is always 0 and
     * field 7 holds Color_Index, and loadSystemSetData reads neither of them back.
     */
    public static void saveSystemSetRms() {
        try {
            StringBuffer savestr = Utils.AppendStr(null, GameScreen.m_MagAmount);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, Business.isaskPkOPpen ? 1L : 0L);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, 0L);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, GameScreen.m_showHelp ? 1L : 0L);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, GameScreen.m_ShowType);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, User.user_show_sign);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, GameScreen.m_showstateword ? 1L : 0L);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, GameScreen.Color_Index);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, GameScreen.serverColorIndex);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, MapObject.maxVisibalePlayers);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, MapObject.nameColorIndex);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, BattleScreen.ShowNameType);
            Utils.AppendStr(savestr, "|");
            Utils.AppendStr(savestr, BattleScreen.ShowBloodType);
            RMS.saveRms(Const.strRMS_SystemSet, 1, savestr.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Parses the fields in order, so a short or malformed record stops at the first bad field and
     * keeps the values already set; initColor runs in every case, including when no record exists.
     */
    public static void loadSystemSetData() {
        try {
            String oioio = RMS.loadRms(Const.strRMS_SystemSet, 1);
            if (oioio != null) {
                String[] str = Utils.splitString(oioio, "|");
                GameScreen.m_MagAmount = Integer.parseInt(str[0]);
                Business.isaskPkOPpen = str[1].equals("1");
                GameScreen.m_showHelp = str[3].equals("1");
                GameScreen.m_ShowType = Integer.parseInt(str[4]);
                User.user_show_sign = Integer.parseInt(str[5]);
                GameScreen.m_showstateword = str[6].equals("1");
                GameScreen.serverColorIndex = Integer.parseInt(str[8]);
                MapObject.maxVisibalePlayers = Integer.parseInt(str[9]);
                MapObject.nameColorIndex = Integer.parseInt(str[10]);
                BattleScreen.ShowNameType = Integer.parseInt(str[11]);
                BattleScreen.ShowBloodType = Integer.parseInt(str[12]);
            }
        } catch (Exception e) {
        }
        GameScreen.getInstance().initColor();
    }

    /**
     * True while less than millis has passed since the player's last action; only then, and only
     * with three set, is millis stored in m_placeT_2.
     */
    public boolean placeMillis(BattlePlayer bp, long millis, boolean three) {
        if (System.currentTimeMillis() - bp.TimeAction < millis) {
            if (three) {
                this.m_placeT_2 = (int) millis;
            }
            return true;
        }
        return false;
    }

    /**
     * Each line of the file becomes one entry; the vector is created before reading, so a read
     * failure keeps the lines read so far. Returns false when no words were loaded.
     */
    public boolean loadDirtyWords() {
        try {
            OFileReader reader = new OFileReader(Const.pathsStr[0] + "dirtywords_b.o");
            m_vecDirtyWords = new Vector();
            while (reader.hasMoreLine()) {
                m_vecDirtyWords.addElement(reader.readEx());
            }
        } catch (Exception e) {
        }
        if (m_vecDirtyWords == null || m_vecDirtyWords.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Replaces each non-overlapping match with asterisks of the same length, scanning left to
     * right: "abcab" with "ab" gives "**c**".
     */
    public String replace(String orgStr, String findStr) {
        StringBuffer bufer = new StringBuffer();
        int lastIndex = 0;
        while (true) {
            int i = orgStr.indexOf(findStr, lastIndex);
            if (i < 0) {
                return bufer.append(orgStr.substring(lastIndex)).toString();
            }
            StringBuffer smallbf = new StringBuffer();
            int len = findStr.length() + i;
            for (int j = i; j < len; j++) {
                smallbf.append("*");
            }
            bufer.append(orgStr.substring(lastIndex, i));
            bufer.append(smallbf);
            lastIndex = i + findStr.length();
        }
    }

    /**
     * True when str2 does not occur in str, false when it does.
     */
    public static boolean checkReplace(String str, String str2) {
        if (str.indexOf(str2, 0) >= 0) {
            return false;
        }
        return true;
    }

    /**
     * Listener callbacks that Engine does not handle; only the two receive methods above act on
     * input.
     */
    @Override
    public void notifyEvent(int eventId, ScreenBase sender) {
    }

    @Override
    public void notifySwitchFocus(byte unfocusedScreenId, ScreenBase sender) {
    }

    @Override
    public void notifyEventScreen(int eventId, ApiEventListener sender) {
    }

    @Override
    public void processInput(String input, int ins) {
    }

    @Override
    public void receiveError(String errorMsg) {
    }
}
