package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyLong;
import base.utils.Packet;
import base.utils.RMS;
import base.utils.TCPBase;

import java.io.IOException;
import java.util.Vector;
import work.api.Const;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.OtherPlayer;
import work.gameobj.User;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.StringList;
import work.wnds.BattleScreen;

public class CmdProcessor 
{
    /**
     * Reads the login reply by fixed parameter index. Slots 8 and 9 go straight into Connect as
     * the second address and port, and slot 10 is read first so the bind prompt can follow a
     * successful connect.
     */
    private static void processLoginBackCmd(PacketProcess cmd) throws IOException {
        int usID = cmd.getIntParamAt(0);
        int region = cmd.getIntParamAt(1);
        int count = cmd.getIntParamAt(2);
        String sAddr = cmd.getStringParamAt(3);
        byte bTmp1 = cmd.getByteParamAt(4);
        byte bTmp2 = cmd.getByteParamAt(5);
        byte ucOpenHead = cmd.getByteParamAt(6);
        int sAddrPort = cmd.getIntParamAt(7);

        String bindAddr = cmd.getStringParamAt(10);
        Business.ucTryGame = cmd.getByteParamAt(11);
        // A zero trial flag clears any stored trial user name, so a later normal login cannot
        // reuse it.
        if (0 == Business.ucTryGame) {
            Business.TryGameUserName = null;
        }
        // When Connect returns false, both posters are already stopped, so the bind prompt is
        // skipped.
        if (!Connect(usID, region, count, sAddr, bTmp1, bTmp2, ucOpenHead, sAddrPort, cmd.getStringParamAt(8), cmd.getIntParamAt(9), Business.ucTryGame, false)) {
            return;
        }
        // The bind prompt only opens while screen 4 is up. The address is stored on the midlet
        // first, so the edit box reply can use it.
        if (bindAddr != null && !bindAddr.equals("")) {
            CustomScreen screen = CtrlManager.QueryCustomScreen(4);
            if (null != screen) {
                MyMidlet.m_Midlet.BindAddr = bindAddr;
                CtrlManager.EditBox("\u60a8\u7684\u5e10\u53f7\u672a\u7ed1\u5b9a\uff0c\u662f\u5426\u7ed1\u5b9a\u5e10\u53f7\uff1f", "", screen.id + 13, -1, false, screen, null);
            }
        }
    }

    /**
     * Moves from the account connection to the game connection and queues login packet 1052. It
     * returns false only when the login was refused, and in that case both posters are stopped
     * with their queues cleared.
     */
    private static boolean Connect(int usID, int region, int count, String sAddr, byte bTmp1, byte bTmp2, byte ucOpenHead, int sAddrPort, String sAddr_2, int sAddrPort_2, byte ucCmdDate, boolean changeURL) {
        Packet p = new Packet();
        // a zero port means the login was refused
        if (count == 0) {
            if (usID == 1 && sAddr.compareTo("IDOK") != 0) {
                if (sAddr.compareTo("IDFAIL") == 0) {
                }
            }
            // Both connections are dropped on refusal, so no queued message is sent after the
            // failed login.
            engine.tcpAccountPoster.stop();
            engine.tcpAccountPoster.clearAllMsg();
            engine.tcpPoster.stop();
            engine.tcpPoster.clearAllMsg();
            return false;
        }

        // The account poster must be stopped before the game poster is rebuilt, because both can
        // hold queued messages.
        engine.tcpAccountPoster.stop();
        engine.tcpAccountPoster.clearAllMsg();
        Engine.bIsAccount = false;
        TCPBase poster = engine.tcpPoster;
        TCPBase.usID = usID;
        poster = engine.tcpPoster;
        TCPBase.region = region;
        // The old game poster is cleared, aborted and re-initialised before its url and header are
        // set. Otherwise the new settings would land on the old connection.
        engine.tcpPoster.clearAllMsg();
        engine.tcpPoster.abort();
        engine.InitTcpPoster();
        // Mode 0 keeps a fixed url and carries the target as serverIP. Every other mode builds a
        // socket url, and a non-zero second port overrides sAddrPort.
        if (Engine.isCmNet == 0) {
            engine.tcpPoster.url = Const.other_str[5];
            engine.tcpPoster.serverIP = sAddr + ":" + count;
        } else if (changeURL) {
            engine.tcpPoster.url = "socket://" + sAddr + ":" + count;
        } else if (Engine.isCmNet == 2) {
            engine.tcpPoster.url = "socket://" + sAddr_2 + ":" + sAddrPort;
        } else {
            if (sAddrPort_2 == 0) {
                engine.tcpPoster.url = "socket://" + sAddr + ":" + sAddrPort;
            } else {
                engine.tcpPoster.url = "socket://" + sAddr + ":" + sAddrPort_2;
            }
        }
        // The header bytes and open flag must be set before exec and start, so the login packet is
        // framed with them.
        engine.tcpPoster.bHeader[0] = bTmp1;
        engine.tcpPoster.bHeader[1] = bTmp2;
        engine.tcpPoster.bOpenHead = ucOpenHead;
        p.init(1052);
        poster = engine.tcpPoster;
        // The field order must match what the server expects for command 1052: id, region, line,
        // discretion flag, trial flag, account name, password.
        p.writeInt(TCPBase.usID);
        p.writeInt(region);
        p.writeByte(Business.ServerLineIndex);
        p.writeByte(GameScreen.m_Mdiscretion);
        p.writeByte(ucCmdDate);
        p.writeString(Business.accName);
        p.writeString(Business.passWord);
        // The login packet is queued before start, so it is the first thing sent on the new
        // connection.
        engine.exec(p.toByteArray());
        poster = engine.tcpPoster;
        // Sets bit 0 of ucCmdDate and keeps any other bits already set.
        poster.ucCmdDate = (byte) (poster.ucCmdDate | 1);
        engine.tcpPoster.start();
        return true;
    }

    private static void processShopCmd(PacketProcess cmd) throws IOException {
        // Sub-command 16 only refreshes the special shop's money on screen 40. It carries no item
        // list.
        MyGameCanvas.setConnectNowTime(false, false);
        if (16 == cmd.getShortParamAt(0)) {
            m_BusinessTwo.specialShopFlushMoney(CtrlManager.QueryCustomScreen(40), cmd.getIntParamAt(1));
            return;
        }
        CustomScreen screen = CtrlManager.QueryCustomScreen(145);
        if (null == screen) {
            return;
        }
        // New items are appended after the items already held, so a reply can extend the list page
        // by page.
        int index = 0;
        GameScreen.focusedMapObjId = cmd.getIntParamAt(1);
        short sOffset = cmd.getShortParamAt(4);
        if (m_Business.m_ItemShop != null) {
            index = m_Business.m_ItemShop.size();
        }
        // Each item uses 6 consecutive parameters starting at index 5. For example, item j=1 reads
        // indexes 11 to 16. sOffset is the item count.
        for (int i = index; i < sOffset + index; i++) {
            int j = i - index;
            int sParam1 = cmd.getIntParamAt(j * 6 + 5);
            int method = cmd.getIntParamAt(j * 6 + 6);
            String name = cmd.getStringParamAt(j * 6 + 7);
            short lvl = cmd.getShortParamAt(j * 6 + 8);
            short storeNum = cmd.getShortParamAt(j * 6 + 9);
            short photo = cmd.getShortParamAt(j * 6 + 10);
            ItemEx item = new ItemEx(i, sParam1, 1);
            item.name = name;
            // place is the absolute position in m_ItemShop, not the position within this reply.
            item.place = (short) i;
            item.money = method;
            item.amount = (short) storeNum;
            item.amountLimit = (short) storeNum;
            item.level = (byte) lvl;
            item.m_Photo = photo;
            m_Business.m_ItemShop.addElement(item);
        }
        m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
    }

    private static void processTalkCmd(PacketProcess cmd) throws IOException {
        int param2 = cmd.getIntParamAt(0);
        short method = cmd.getShortParamAt(1);
        short lvl = cmd.getShortParamAt(2);
        String _family = cmd.getStringParamAt(4);
        String name = cmd.getStringParamAt(5);
        String msgShow = cmd.getStringParamAt(6);
        Engine.receiveChatMsg(method, 0, msgShow, _family, name, lvl, param2);
    }

    /**
     * Applies one chunk of streamed map or sprite data. Paired notice types share a copy target,
     * and only the second of each pair finishes the resource. Any exception stops processing of
     * this packet and is swallowed.
     */
    private static void processMapDataCmd(PacketProcess cmd) {
        int mapId = 0;
        byte noticeType = cmd.getByteParamAt(0);
        try {
            switch (noticeType) {
                case 9:
                case 10:
                    MapEx.getInstance().dataArrrayCopy(cmd.getBufParamAt(2), 0);
                    break;
                case 11:
                case 12:
                    MapEx.getInstance().dataArrrayCopy(cmd.getBufParamAt(2), 3);
                    break;
                case 13:
                case 14:
                    MapEx.getInstance().updateArrayBoosImages(cmd.getBufParamAt(2), MapEx.m_MapImages, 1);
                    break;
                case 15:
                case 16:
                    MapEx.getInstance().dataArrrayCopy(cmd.getBufParamAt(2), 4);
                    // Type 16 is the last map chunk. Only then is the data saved to RMS and the
                    // zip data loaded.
                    if (16 == noticeType) {
                        MapEx.getInstance().saveMapDataRms();
                        MapEx.getInstance().loadZipData();
                    }
                    break;
                default:
                    switch (noticeType) {
                        case 44:
                            byte sumPage = cmd.getByteParamAt(1);
                            // Each listed map name is checked against RMS. Only names missing from
                            // RMS are queued for download.
                            while (mapId < sumPage) {
                                String mapName = cmd.getStringParamAt(mapId + 2);
                                if (null == RMS.LoadRms(mapName, 1)) {
                                    byte crc32Low2 = cmd.getByteParamAt(mapId + 3);
                                    SaveRmsName.addElement(mapName);
                                    SaveRmsIndex.addElement(new Integer(crc32Low2));
                                    // A request is sent only when the queue goes from empty to one
                                    // entry. This keeps a single 1311 request in flight, and type
                                    // 47 chains the rest.
                                    if (SaveRmsIndex.size() == 1) {
                                        PacketProcess.getInstance().createPacket(1311, new MyByte((byte) 5), new MyLong((long) crc32Low2));
                                    }
                                }
                                mapId++;
                            }
                            break;
                        case 45:
                            byte sumPage2 = cmd.getByteParamAt(1);
                            while (mapId < sumPage2) {
                                // Deletes every record named in the list, starting at parameter 2.
                                RMS.DeletRms(cmd.getStringParamAt(mapId + 2));
                                mapId++;
                            }
                            break;
                        case 46:
                        case 47:
                            MapEx.getInstance().dataArrrayCopy(cmd.getBufParamAt(2), 1);
                            // Type 47 completes the download at the head of the queue. SaveRmsName
                            // and SaveRmsIndex are removed together so the two stay aligned.
                            if (47 == noticeType) {
                                String name = (String) SaveRmsName.elementAt(0);
                                SaveRmsName.removeElementAt(0);
                                SaveRmsIndex.removeElementAt(0);
                                RMS.saveRms(name, 1, BattleScreen.m_BoosDat);
                                BattleScreen.m_BoosDat = null;
                                // If more names are queued, the next request goes out now. Its
                                // value is read back from the parallel index vector.
                                if (SaveRmsIndex.size() > 0) {
                                    byte crc32Low3 = ((Integer) SaveRmsIndex.elementAt(0)).byteValue();
                                    PacketProcess.getInstance().createPacket(1311, new MyByte((byte) 5), new MyLong((long) crc32Low3));
                                }
                            }
                            break;
                        default:
                            // For these types, parameter 1 holds the id used as the key suffix,
                            // and the data buffer moves to parameter 3.
                            mapId = cmd.getIntParamAt(1);
                            switch (noticeType) {
                                case 30:
                                case 31:
                                case 38:
                                case 39:
                                    MapEx.getInstance().dataArrrayCopy(cmd.getBufParamAt(3), 2);
                                    // The closing type of each pair stores the assembled resource
                                    // under a "png", "dat" or "img" key. It then drops the
                                    // reference, so the next download starts empty.
                                    if (39 == noticeType || 31 == noticeType) {
                                        ISpriteEx.s_SendData.put("png" + mapId, BattleScreen.m_BoosPng);
                                        BattleScreen.m_BoosPng = null;
                                    }
                                    break;
                                case 32:
                                case 33:
                                case 40:
                                case 41:
                                    MapEx.getInstance().dataArrrayCopy(cmd.getBufParamAt(3), 1);
                                    if (41 == noticeType || 33 == noticeType) {
                                        ISpriteEx.s_SendData.put("dat" + mapId, BattleScreen.m_BoosDat);
                                        BattleScreen.m_BoosDat = null;
                                    }
                                    break;
                                case 34:
                                case 35:
                                case 42:
                                case 43:
                                    MapEx.getInstance().updateArrayBoosImages(cmd.getBufParamAt(3), BattleScreen.m_BoosImages, 2);
                                    if (43 == noticeType || 35 == noticeType) {
                                        ISpriteEx.s_SendData.put("img" + mapId, BattleScreen.m_BoosImages);
                                        BattleScreen.m_BoosImages = null;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    private static void processUserInfoCmd(PacketProcess cmd) throws IOException {
        byte subCmd = cmd.getByteParamAt(0);
        User pTmpUser;
        if (2 == subCmd) {
            if (!Business.getBusiness().isKemulator()) {
            }
            // Chat is re-initialised only when the user id actually changes. A repeat of the same
            // user's info keeps chat state.
            int _id = cmd.getIntParamAt(2);
            if (User.UserID != _id) {
                User.UserID = _id;
                BusinessOne.getBusiness().onInitChat();
            }
            int photo = cmd.getIntParamAt(3);
            String trueName = cmd.getStringParamAt(4);
            short job = cmd.getShortParamAt(35);
            short url = cmd.getShortParamAt(36);
            short age = cmd.getShortParamAt(1);
            int lvl = cmd.getIntParamAt(34);
            pTmpUser = new User(job, url, (byte) 0, photo, age, lvl, _id, trueName);
            // Every parameter is copied into m_InfoData. Attribute updates later index it by
            // attribute position.
            int size = cmd.m_vecPacket.size();
            for (int i = 0; i < size; i++) {
                pTmpUser.m_InfoData.addElement(cmd.m_vecPacket.elementAt(i));
            }
            EntityManager.s_pUser = null;
            EntityManager.s_pUser = pTmpUser;
            sendActionPacket((short) 137, EntityManager.s_pUser.getID(), (short) 0, (short) 0, (short) 0, 0);
            MyGameCanvas.setConnectNowTime(false, false);
            CtrlManager.closeCtrl(4);
            CtrlManager.closeCtrl(10);
            BusinessOne.sendSetReceiveMessage(6, GameScreen.m_showHelp);
            PacketProcess.getInstance().createPacket(1602, new MyByte((byte) 1), new MyInteger((int) 13));
            m_BusinessOne.loadTalkSet();
            ISpriteEx iSpriteEx = EntityManager.s_pUser.pBody;
            // Keeps only the part of photo above 100000, scaled by 100. For example, photo 1234567
            // gives 12*100 = 1200, so the image id is 100001200.
            int temp = (photo / 100000) * 100;
            ISpriteEx.setISpriteImg(iSpriteEx, 0, 100000000 + temp, true, EntityManager.s_pUser);
            GameScreen.getInstance().updateHair();
        } else if (6 != subCmd) {
            if (5 == subCmd) {
                // The server sends the colour index plus one. A value of 0 becomes -1, which still
                // saves settings but skips initColor.
                GameScreen.serverColorIndex = cmd.getByteParamAt(1) - 1;
                Engine.saveSystemSetRms();
                if (GameScreen.serverColorIndex != -1) {
                    m_GameScreen.initColor();
                }
            }
        }
    }

    private static void processUserAttriCmd(PacketProcess cmd) throws IOException {
        MyGameCanvas.setConnectNowTime(false, false);
        boolean bTmp = false;
        CustomScreen winPageOne = CtrlManager.QueryCustomScreen(145);
        // After the target id and count, attributes arrive as (position, value) pairs starting at
        // index 3. For example, pair i=2 reads indexes 7 and 8.
        int targetId = cmd.getIntParamAt(1);
        int attrNum = cmd.getIntParamAt(2);
        int i;
        int attrPos;
        int attrVal;
        MyDataType[] data;
        // Targets other than the local user are updated only if they are known in EntityManager.
        // Otherwise the whole packet is ignored.
        if (EntityManager.s_pUser == null || targetId != EntityManager.s_pUser.getID()) {
            OtherPlayer pTmpUser = EntityManager.getOtherPlayer(targetId);
            if (null == pTmpUser) {
                return;
            }
            data = m_Business.queryTeamMember(targetId);
            for (i = 0; i < attrNum; i++) {
                attrPos = cmd.getIntParamAt(i * 2 + 3);
                attrVal = cmd.getIntParamAt(i * 2 + 4);
                if (attrPos == 121) {
                    if (attrVal <= 10) {
                        pTmpUser.Syn_Color = Const.colorValArray[attrVal];
                        pTmpUser.nameColor = Const.colorValArray[attrVal];
                    }
                } else if (attrPos == 1) {
                    pTmpUser.resetHair(attrVal, 0);
                } else if (attrPos == 5 && data != null) {
                    data[2].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 10 && data != null) {
                    data[4].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 11 && data != null) {
                    data[3].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 12 && data != null) {
                    data[6].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 13 && data != null) {
                    data[7].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 34) {
                    // attribute 34 is not stored for other players
                } else if (attrPos == 8) {
                    ((MyDataType) pTmpUser.m_InfoData.elementAt(17)).setType(attrVal);
                    MapObject.set_PK_nameColor(pTmpUser);
                } else if (attrPos == 39) {
                    ((MyDataType) pTmpUser.m_InfoData.elementAt(26)).setType(attrVal);
                } else if (attrPos == 33) {
                    ((MyDataType) pTmpUser.m_InfoData.elementAt(2)).setType(attrVal);
                    if ((0x80 & attrVal) == 0 && pTmpUser.isAction(3)) {
                        pTmpUser.normalaction();
                    }
                    pTmpUser.setMoveSpeed(attrVal);
                } else if (attrPos == 41) {
                    ((MyDataType) pTmpUser.m_InfoData.elementAt(27)).setType(attrVal);
                } else if (attrPos < pTmpUser.m_InfoData.size()) {
                    ((MyDataType) pTmpUser.m_InfoData.elementAt(attrPos)).setType(attrVal);
                }

                if (22 == attrPos || 23 == attrPos) {
                    if ((User.user_show_sign & 4) == 0) {
                        BusinessTwo.setOtherPlayerNameColor(pTmpUser);
                    }
                } else if (attrPos == 8 && (User.user_show_sign & 4) == 0) {
                    MapObject.set_PK_nameColor(pTmpUser);
                }
            }
        } else {
            OtherPlayer pTmpUser2 = EntityManager.s_pUser;
            data = m_Business.queryTeamMember(targetId);
            // previous value of the last stored attribute, kept across iterations
            int oldData = 0;
            for (i = 0; i < attrNum; i++) {
                attrPos = cmd.getIntParamAt(i * 2 + 3);
                attrVal = cmd.getIntParamAt(i * 2 + 4);
                // The value is stored before the per-position handling. oldData captures the
                // previous value so later checks can compare old and new bits.
                if (pTmpUser2.m_InfoData != null && attrPos < pTmpUser2.m_InfoData.size()) {
                    MyDataType posType = ((MyDataType) pTmpUser2.m_InfoData.elementAt(attrPos));
                    oldData = posType.getData();
                    posType.setType(attrVal);
                }

                if (attrPos == 8) {
                    MapObject.set_PK_nameColor(pTmpUser2);
                } else if (attrPos == 121) {
                    // A value above 10 turns mode 4 off, sets colour entry 3 and recolours every
                    // other player. Values up to 10 index the colour table directly.
                    if (attrVal > 10) {
                        OtherPlayer.DrawTitleKey = 0;
                        User.setUserMode(4, false);
                        pTmpUser2.Syn_Color = Const.colorValArray[3];
                        MapObject.set_PK_nameColor(pTmpUser2);

                        for (int j = EntityManager.s_OtherPlayerDB.size() - 1; j >= 0; j--) {
                            BusinessTwo.setOtherPlayerNameColor((OtherPlayer) EntityManager.s_OtherPlayerDB.elementAt(j));
                        }
                    } else {
                        User.setUserMode(4, true);
                        pTmpUser2.Syn_Color = Const.colorValArray[attrVal];
                        pTmpUser2.nameColor = Const.colorValArray[attrVal];
                        OtherPlayer.DrawTitleKey = 1;
                    }
                } else if (attrPos == 1) {
                    pTmpUser2.resetHair(attrVal, 0);
                } else if (attrPos == 5 && data != null) {
                    data[2].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 10 && data != null) {
                    data[4].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 11 && data != null) {
                    data[3].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 12 && data != null) {
                    data[6].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 13 && data != null) {
                    data[7].setType(attrVal);
                    bTmp = true;
                } else if (attrPos == 123) {
                    if (attrVal != 0) {
                        // Takes the two digits below the hundred millions. For example, 123456789
                        // % 100000000 = 23456789, and / 1000000 gives 23. A value of 0 sets the
                        // index to -1.
                        byte stone01 = (byte) ((attrVal % 100000000) / 1000000);
                        EntityManager.s_pUser.m_EqtypeIndex = stone01;
                    } else {
                        EntityManager.s_pUser.m_EqtypeIndex = -1;
                    }
                } else if (attrPos == 33) {
                    CustomScreen pc = CtrlManager.QueryCustomScreen(23);
                    if (pc != null && ((StringList) pc.getCtrl(23008)).getSel() == 0) {
                        ((Button) ((Grid) pc.getCtrl(23003)).getGridObj(8)).setText((0x1000000 & attrVal) != 0 ? Const.other_str[74] : Const.other_str[75]);
                    }
                    // When bit 0x80 clears while the player is in action 3, the player returns to
                    // normal action.
                    if ((0x80 & attrVal) == 0 && pTmpUser2.isAction(3)) {
                        pTmpUser2.normalaction();
                    }
                    if ((0x400000 & attrVal) != 0) {
                        User.have_Effect_Banish = true;
                    } else {
                        User.have_Effect_Banish = false;
                    }

                    // Only a transition of bit 0x800 from set to clear sends the find-mini-NPC off
                    // message. A bit that stays clear sends nothing.
                    if ((oldData & 0x800) != 0 && (attrVal & 0x800) == 0) {
                        m_GameScreen.SendMsg_findMiniNpc(false);
                    }

                    pTmpUser2.setMoveSpeed(attrVal);
                } else if (attrPos == 9) {
                    if (winPageOne != null) {
                        m_BusinessOne.itWndFlushMoney(winPageOne);
                    }
                } else if (attrPos == 69) {
                    // Applies only while screen 145 is in mode 1. The last two digits are taken as
                    // the selection, so 1234 gives 34.
                    if (null != winPageOne && winPageOne.getVarAt(0).getData() == 1) {
                        int sel = attrVal % 100;
                        winPageOne.getVarAt(2).setType(sel);
                        m_BusinessOne.itWndFlushMoney(winPageOne);
                    }
                } else if (attrPos == 117) {
                    Const.EUDEMON_UPPPER_LIMIT = (short) attrVal;
                } else if (attrPos == 15 || attrPos == 16 || attrPos == 17) {
                    if (winPageOne != null) {
                        m_BusinessOne.itWndFlushMoney(winPageOne);
                    }

                    if (attrPos == 15) {
                        m_BusinessOne.equRepairWndFlushMoney(CtrlManager.QueryCustomScreen(25));
                    }
                    m_BusinessOne._wndFlushMoney(CtrlManager.QueryCustomScreen(73), 73013, false);
                }
            }
        }

        // The team window is refreshed once per packet, however many team fields changed.
        if (bTmp) {
            m_BusinessOne.itctrl_wnd_command(CtrlManager.QueryCustomScreen(145), 4, -1, 1);
        }
    }

    public static Engine engine;
    private static Business m_Business = Business.getBusiness();
    private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
    private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
    private static GameScreen m_GameScreen = GameScreen.getInstance();

    /**
     * Parallel queues of map record names and their request values. Entry 0 is the download in
     * flight, and both must be pushed and removed together.
     */
    private static Vector SaveRmsName = new Vector();
    private static Vector SaveRmsIndex = new Vector();

}
