package work.mainzy;
import base.utils.HttpPoster;
import base.utils.HttpTest;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.OFileReader;
import base.utils.Packet;
import base.utils.RMS;
import base.utils.Utils;

import java.io.IOException;
import java.util.Vector;
import work.api.Const;
import work.gameobj.ItemEx;
import work.highwnd.InputForm;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;

public class Business {
   public Engine m_Engine;
   public Vector m_ItemShop;
   public Vector data;
   public Vector dataIntdeID;
   public static boolean isFastRegist;
   private static Business bs;
   public static byte ucTryGame = 0;
   public static String TryGameUserName = null;
   public static int ServerLineIndex;
   public static String accName;
   public static String passWord;
   public static String[] m_loginStr;

   public void newNpc(String talk, String[] EItem, boolean isSelf, CustomScreen _screen) {
      if(isSelf) {
         _screen.activeCtrl(6005, true);
      }

      TextEx m_TextEx = (TextEx)_screen.getCtrl(6004);
      m_TextEx.clean();
      if(!talk.equals("")) {
         m_TextEx.AddContent(talk);
         m_TextEx.init();
      }

      m_TextEx.setWH(0, m_TextEx.getTotalHeight());
      StringList m_List = (StringList)_screen.getCtrl(	6006);
      // The list is sized to at most 4 visible rows, but every item is still added.
      int e = EItem.length > 4?4:EItem.length;
      m_List.setWH(0, m_List.listHeight * e);
      m_List.addStringArray(EItem);
      StringList.addStringListNumImg(m_List);
      _screen.reSetWnd_py_Height_wndheight(	6004);
   }

   public void npcDialogLeft(CustomScreen cScreen, int key) {
      int e = 0;
      int m_ID = cScreen.getfocusedID();
      ScreenBase tb = cScreen.getCtrl(6005);
      String message = tb.getString();
      // The OK key always uses the last entry of dataIntdeID and ignores the list selection.
      if(key == Const.KEY_VALUE[0]) {
         if(this.dataIntdeID.size() > 0) {
            e = Integer.parseInt((String)this.dataIntdeID.elementAt(getBusiness().dataIntdeID.size() - 1));
         }
      }else if(m_ID == 6005) {
         InputForm.displayable(Const.other_str[375], -1, 0, 6005, cScreen);
         return;
      } else if(m_ID == 6006) {
         StringList m_List = (StringList)cScreen.getCtrl(	6006);
         int i = m_List.getSel();
         // If the selection is past the known ids, e stays 0 and no packet is sent.
         if(this.dataIntdeID.size() > i) {
            e = Integer.parseInt((String)this.dataIntdeID.elementAt(i));
         }

         if(e > 0) {
            MyGameCanvas.setConnectNowTime(true, false);
         }
      }

      // Packet 2032 is sent only for a positive id. Window 6 is closed on every path except the
      // edit-field branch, which returns early.
      if(e > 0) {
         PacketProcess.getInstance().createPacket(2032, new MyShort((short)0), new MyShort((short)0), new MyInteger(0), new MyShort((short)0), new MyByte((byte)e), new MyByte((byte)101), new MyString(message));
      }

      CtrlManager.closeCtrl(6);
   }

   public ItemEx addstorageItem(int id, int type, int num) {
      ItemEx temp = new ItemEx(id, type, num);
      // Duplicate ids are allowed. delstorageItem removes only the first match, and getstorageItem
      // returns the first match or null.
      this.m_ItemShop.addElement(temp);
      return temp;
   }

   public void delstorageItem(int id) {
      int n = this.m_ItemShop.size();

      for(int i = 0; i < n; ++i) {
         if(((ItemEx)this.m_ItemShop.elementAt(i)).ID == id) {
            this.m_ItemShop.removeElementAt(i);
            break;
         }
      }

   }

   public ItemEx getstorageItem(int id) {
      int n = this.m_ItemShop.size();

      for(int i = 0; i < n; ++i) {
         ItemEx pItem = (ItemEx)this.m_ItemShop.elementAt(i);
         if(pItem.ID == id) {
            return pItem;
         }
      }

      return null;
   }

   public void reguster(CustomScreen _screen) {
      MyDataType t_Code = _screen.getVarAt(0);
      MyDataType t_GetRace = _screen.getVarAt(1);
      MyDataType t_JogGet = _screen.getVarAt(2);
      int getCode = t_Code.getData();
      int getRace = t_GetRace.getData();
      int getJog = t_JogGet.getData();
      // Each value is reduced to a fixed range whatever its sign: code 0..1, race 0..3, job 0..7.
      getCode = Math.abs(getCode) % 2;
      getRace = Math.abs(getRace) % 4;
      getJog = Math.abs(getJog) % 8;
      CustomScreen sel = CtrlManager.QueryCustomScreen(4);
      String inputstr = _screen.getCtrl(10002).getString();
      if(inputstr != null && !inputstr.trim().equals("")) {
         for(int num = 0; num < Engine.m_vecDirtyWords.size(); ++num) {
            if(!Engine.checkReplace(inputstr, (String)Engine.m_vecDirtyWords.elementAt(num))) {
               CtrlManager.MessageBox("含不文明词，请重新输入昵称");
               return;
            }
         }

         Packet packet = new Packet();
         packet.init(1001);
         packet.writeString(inputstr);
         packet.writeInt(getCode);
         // Job is sent as a multiple of ten, 0..70, which fits in a byte.
         packet.writeByte(getJog * 10);
         packet.writeByte(getRace);
         packet.writeInt(HttpPoster.usID);
         packet.writeInt(0);
         packet.writeString("");
         // The focused control id minus 4007 gives the selected slot on screen 4; 0 is sent when
         // nothing there has focus.
         packet.writeByte(sel.focusedCtrl != null?sel.getfocusedID() - 4007:0);
         packet.writeInt(0);
         packet.writeByte((byte)ServerLineIndex);
         packet.writeByte(GameScreen.m_Mdiscretion);
         packet.writeByte(ucTryGame);
         packet.writeInt(Const.ClientVec);
         packet.writeString(this.m_Engine.getClientStr());
         this.m_Engine.exec(packet.toByteArray());
         // Only code 1 triggers the colour setup, and only after the packet has been handed to the
         // engine.
         if(getCode == 1) {
            GameScreen.getInstance().initColor();
         }

         TryGameUserName = null;
         MyGameCanvas.setConnectNowTime(true, false);
      } else {
         CtrlManager.MessageBox("请输入昵称");
      }
   }

   public void longinGame(CustomScreen cScreen) {
      Grid get = (Grid)cScreen.getCtrl(4001);
      int pos = get.getSel();
      // The grid holds two cells per server (name, then status), so halving the selection gives
      // the server row; the row index times 2 is that row's name cell.
      pos /= 2;
      if(accName != null) {
         if(((Grid)cScreen.getCtrl(4001)).getGridObj(pos) == null) {
            return;
         }

         Button name = (Button)((Grid)cScreen.getCtrl(4001)).getGridObj(pos * 2);
         String address = name.m_SaveStr;
         Vector vec = (Vector)cScreen._getVarAt(0);
         MyDataType[] MyArr = (MyDataType[])vec.elementAt(pos);
         Packet packet = new Packet();
         packet.init(1051);
         packet.writeString(accName);
         packet.writeString(passWord);
         packet.writeString(MyArr[1].toString());
         packet.writeInt(0);
         // The stored network setting must parse as an integer, because it is written as a single
         // byte.
         packet.writeByte(Integer.parseInt(RMS.loadRms(Const.strRMS_NetSet, 1)));
         packet.writeByte(0);
         packet.writeString(this.m_Engine.getClientStr());
         packet.writeInt(Const.ClientVec);
         // The account, password and chosen server name are saved before the login packet is sent.
         Utils.saveMyCharacterRms(accName, passWord, address);
         this.m_Engine.exec_A(packet.toByteArray());
         MyGameCanvas.setConnectNowTime(false, true);
      }
   }

  
   public void longLeftCtrl(CustomScreen cScreen) {
      String info = RMS.loadRms(Const.strRMS_blackHoleStudio, 1);
      // The policy dialog is shown until the stored record equals "1"; a missing record counts as
      // not accepted.
      if(info == null || !info.equals("1")) {
         String[] buf = new String[]{"同意协议", "查看协议"};
         CtrlManager.EditBox("《忠义》隐私政策“Maple Games -枫叶游戏”(以下简称“我们”），非常重视您的隐私和个人信息保护。我们深知个人信息对您的重要性，并会尽全力保护您个人信息的安全。您在使用我们的产品或服务时，我们可能会收集和使用您的相关信息。...", "", cScreen.id + 16, cScreen.id + 17, false, cScreen, buf);
         CustomScreen screen = CtrlManager.QueryCustomScreen(1);
         if(screen != null) {
            Button button = (Button)screen.getCtrl(1004);
            Button button1 = (Button)screen.getCtrl(1005);
            button.setText("同意协议");
            button1.setText("拒绝");
         }

      } else {
         int m_ID = cScreen.focusedCtrl.id;
         ScreenBase val;
         if(m_ID == 2021) {
            val = cScreen.getCtrl(2015);
            Engine.createMenu(val.px + 3, val.py + val.height + 2, 1, 0, this.getLoginAccPasswordList(cScreen, 0), cScreen);
         } else if(m_ID == 2015) {
            InputForm.displayable(Const.other_str[371], 13, 512, 2015, cScreen.listener);
         } else if(m_ID == 2016) {
            InputForm.displayable(Const.other_str[372], 13, 512, 2016, cScreen.listener);
         } else {
            String name;
            if(m_ID == 2006) {
               name = cScreen.getCtrl(2015).getString();
               String address = cScreen.getCtrl(2016).getString();
               if(name.trim().equals("")) {
                  CtrlManager.MessageBox(Const.other_str[376]);
                  cScreen.setFocusedId(2015);
               } else if(!Utils.canUseAccount(name.trim())) {
                  CtrlManager.MessageBox(Const.other_str[377]);
                  cScreen.setFocusedId(2015);
               } else if(address.trim().equals("")) {
                  CtrlManager.MessageBox(Const.other_str[378]);
                  cScreen.setFocusedId(2016);
               } else if(!Utils.canUseAccount(address.trim())) {
                  CtrlManager.MessageBox(Const.other_str[379]);
                  cScreen.setFocusedId(2016);
               } else {
                  // The credentials are kept in the static fields before the login window closes,
                  // so LoginServer and later longinGame can use them.
                  GameScreen.m_AountBatt = false;
                  CtrlManager.openCtrl(4);
                  accName = name;
                  passWord = address;
                  CtrlManager.closeCtrl(2);
                  this.LoginServer(true, (String)null);
               }
            } else if(m_ID == 2009) {
               String[] buf = new String[]{Const.other_str[351], Const.other_str[352], Const.other_str[353]};
               CtrlManager.EditBox("cmwap:适用于移动cmwap网络使用。cmnet:适用于移动cmnet,联通,电信,wifi网络使用", "", CtrlManager.idWndtoidCtrl(2) + 3, -1, false, cScreen, buf);
            } else {
               Button ctrl;
               String str;
               if(m_ID == 2010) {
                  this.openRegisterWnd(0);
               } else if(m_ID == 2011) {
                  ctrl = (Button)cScreen.getCtrl(2011);
                  if(ctrl != null && !ctrl.getString().equals("修改密码")) {
                     str = RMS.loadRms(Const.strRMS_Register, 1);
                     if(str == null) {
                        // Fast registration uses a random 13-character account, and a second
                        // random string fills both password fields.
                        name = Utils.getRandomString(13);
                        m_loginStr = new String[]{Utils.getRandomString(13), name, name};
                        this.LoginServer(false, (String)null);
                        Packet temp1 = this.initRegisterPacket(1055);
                        this.m_Engine.exec_A(temp1.toByteArray());
                        this.m_Engine.tcpAccountPoster.start();
                        isFastRegist = true;
                     } else {
                        // A stored registration "account|password" is split and copied into the
                        // login edits instead of registering again.
                        String[] temp = Utils.splitString(str, "|");
                        CtrlManager.closeCtrl(109);
                        CustomScreen temp2 = CtrlManager.openCtrl(2);
                        temp2.setEditString(2015, temp[0]);
                        temp2.setEditString(2016, temp[1]);
                     }
                  } else {
                     CtrlManager.openCtrl(115);
                  }
               } else if(m_ID == 2022) {
                  Button but = (Button)cScreen.focusedCtrl;
                  // This only turns the flag from unset or "1" to "0". A failed save is ignored,
                  // but the check mark is still removed from the button text.
                  if(info == null || info.equals("1")) {
                     try {
                        RMS.saveRms(Const.strRMS_blackHoleStudio, 1, "0");
                     } catch (Exception var8) {
                        ;
                     }

                     but.setText(Utils.substituteString(but.getString(), "√", "  "));
                  }
               }
            }
         }

      }
   }
   public void LoginMenu(CustomScreen _screen) {
      String AccountOrder = this.m_Engine.getMenuSelStr(0);
      // The index selected in menu 10 picks the password from column 1 of the same stored list
      // whose column 0 filled the account menu.
      int PasswordIndex = this.m_Engine.getMenuSelIndex(10);
      String[] array = this.getLoginAccPasswordList(_screen, 1);
      _screen.setEditString(2015, AccountOrder);
      _screen.setEditString(2016, array[PasswordIndex]);
   }

   public String[] getLoginAccPasswordList(CustomScreen _screen, int index) {
      Vector LoginArr = (Vector)_screen._getVarAt(1);
      // An empty list returns null, not an empty array, so callers must handle null.
      if(LoginArr.size() == 0) {
         return null;
      } else {
         int e = LoginArr.size();
         String[] array = new String[e];

         for(int num = 0; num < e; ++num) {
            array[num] = ((String[])LoginArr.elementAt(num))[index];
         }

         return array;
      }
   }

    public void LoginServer(boolean newThread, String addr) {
        // Pending work is dropped before the poster is reused, and url, usID and randdata are
        // reset, so no state from an earlier session carries over.
        this.m_Engine.tcpAccountPoster.abort();
        this.m_Engine.tcpAccountPoster.clearAllMsg();
        Engine.bIsAccount = true;
        Engine.bSendWapFlag = false;
        Engine.isCmNet = (byte) 1;
        if (addr == null) {
            if (Engine.isCmNet == (byte) 1) {
                this.m_Engine.getHttpStr("http://", true);
                Utils.saveSetNetRms(Engine.isCmNet);
                addr = "http://203.0.113.10:12012";
            } else {
                addr = Const.other_str[5];
            }
        }
        this.m_Engine.tcpAccountPoster.url = addr;
        this.m_Engine.tcpAccountPoster.usID = 0;
        this.m_Engine.tcpAccountPoster.randdata = 0;
        // Only here is the server-list request queued before the poster starts. The fast-register
        // path passes false, queues its own packet and starts the poster itself.
        if (newThread) {
            this.sendServerListCmdPacket_A();
            this.m_Engine.tcpAccountPoster.start();
        }
        MyGameCanvas.resetKey();
        MyGameCanvas.setConnectNowTime(false, true);
    }

   public void openRegisterWnd(int type) {
      CustomScreen scn = CtrlManager.openCtrl(114);
      scn.getVarAt(0).setType(type);
   }

   public void sendServerListCmdPacket_A() {
      Packet packet = new Packet();
      packet.init(1077);
      packet.writeInt(Const.ClientVec);
      packet.writeString(this.m_Engine.getClientStr());
      packet.writeByte(0);
      packet.writeString("");
      this.m_Engine.exec_A(packet.toByteArray());
   }

   public Packet initRegisterPacket(int order) {
      Packet pack = new Packet();
      pack.init(order);
      byte type = 0;
      pack.writeByte(type);
      pack.writeString(m_loginStr[0]);
      pack.writeString(m_loginStr[1]);
      pack.writeString(m_loginStr[2]);
      pack.writeString("");
      pack.writeInt(this.getFenBaoID());
      pack.writeInt(this.getBaoUserID());
      return pack;
   }

   public void sendRegister_TryGame() {
      Packet pack = new Packet();
      pack.init(1065);
      pack.writeInt(Const.ClientVec);
      pack.writeString(this.m_Engine.getClientStr());
      pack.writeByte(Engine.isCmNet);
      pack.writeInt(this.getFenBaoID());
      pack.writeInt(this.getBaoUserID());
      pack.writeInt(0);
      this.m_Engine.exec_A(pack.toByteArray());
      this.m_Engine.tcpAccountPoster.start();
   }

    // First line of packageid.o holds the package id, the second one the connect address.
    public int getFenBaoID() {
        int m_ID = 0;
        // A missing file or any read error yields package id 0. Line 2 only fills ConnectAddr when
        // it is still empty.
        try {
            OFileReader readed = new OFileReader("packageid.o");
            if (readed.isNullOfile()) {
                return 0;
            }
            int line = 0;
            while (readed.hasMoreLine()) {
                ++line;
                if (line == 1) {
                    m_ID = readed.readInteger();
                }

                if (line == 2 && MyMidlet.m_Midlet.ConnectAddr.equals("")) {
                    MyMidlet.m_Midlet.ConnectAddr = "" + readed.read();
                }
            }
        } catch (Exception var5) {
            ;
        }
        return m_ID;
    }

   private int getBaoUserID() {
      String temp = RMS.loadRms(Const.strRMS_FengBaoID, 1);
      int num;
      if(temp == null) {
         num = 0;

         try {
            // Example: 1712345678901 ms % 10000000 = 5678901, times 10 = 56789010, plus a random
            // digit 0..9. The result is at most 99999999, so the cast to int cannot overflow.
            long e = System.currentTimeMillis() % 10000000L * 10L + (long)Utils.RandGet(10);
            // The id is stored before it is used. If saving throws, 0 is returned and the next
            // call generates a new id.
            RMS.saveRms(Const.strRMS_FengBaoID, 1, "" + e);
            num = (int)e;
         } catch (Exception var4) {
            ;
         }
      } else {
         num = Integer.parseInt(temp);
      }

      return num;
   }

   public byte getWapNet() {
      Utils.saveSetNetRms(1);
      String temp = RMS.loadRms(Const.strRMS_NetSet, 1);
      if(temp != null || Engine.isCmNet != -1) {
         // A stored network setting overrides Engine.isCmNet. Otherwise the current value is
         // returned unchanged.
         byte b = temp != null?(Engine.isCmNet = (byte)Integer.parseInt(temp)):Engine.isCmNet;
         return Engine.isCmNet;
      } else {
         CtrlManager.MessageBox("", "自动分配网络，请稍等!", 96, 5000L);
         MyGameCanvas.setConnectNowTime(false, true);
         HttpTest httpTest = new HttpTest();
         httpTest.start(true);
         return -1;
      }
   }

   public void sendUpdate_A() {
      if(this.getWapNet() != -1) {
         Packet packet = new Packet();
         packet.init(1504);
         packet.writeByte(0);
         packet.writeString(this.m_Engine.getClientStr());
         packet.writeInt(Const.ClientVec);
         this.m_Engine.exec_A(packet.toByteArray());
         this.m_Engine.tcpAccountPoster.start();
      }
   }

   public void ClientUpdate_EditOK() {
      CustomScreen cScreen = CtrlManager.QueryCustomScreen(1);
      if(cScreen != null) {
         int m_ID = ((StringList)cScreen.getCtrl(1006)).getSel();
         switch(m_ID) {
         case 0:
            // Choice 0 exits toward the update address. Choice 1 exits with the default address,
            // and any exception from that is ignored.
            MyMidlet.m_Midlet.ConnectAddr = MyMidlet.m_Midlet.UpdateAddr;
            MyMidlet.m_Midlet.exit(false);
            break;
         case 1:
            try {
               MyMidlet.m_Midlet.ConnectAddr = Const.other_str[0];
               MyMidlet.m_Midlet.exit(true);
            } catch (Exception var5) {
               ;
            }
         }
      }

   }

   public void loadServerList(PacketProcess packet, CustomScreen screen, int index) throws IOException {
      if(index == 0) {
         Grid m_Grid = (Grid)screen.getCtrl(4001);
         byte MaxServerCount = packet.getByteParamAt(2);
         screen.titleCtrl(Const.other_str[401]);
         String[] ServerStatus = new String[]{"( 维护 )", "( 流畅 )", "( 拥挤 )", "( 火爆 )"};
         byte[] ServerRenQun = new byte[]{1, 3, 6, 2};
         screen.setFocusedId(4001);
         // Two cells per server: the even cell is the name button and the odd cell is the status
         // button.
         m_Grid.tensileGridAmount(MaxServerCount * 2);
         screen.setVarAt(0, new Vector());
         Utils.insertArrayToVector(MaxServerCount, 4, 3, packet.m_vecPacket, (Vector)screen._getVarAt(0));
         screen.wnd_height = m_Grid.py + m_Grid.height + 20;
         Vector t_Vec = (Vector)screen._getVarAt(0);
         String num_ = RMS.loadRms(Const.strRMSLogin, 1);
         String[] temp1 = null;
         if(num_ != null) {
            temp1 = Utils.splitString(num_, "|");
         }

         // A saved record with more than three fields is rewritten through saveMyCharacterRms from
         // fields 1, 2 and 5, then read again so the match below uses the rewritten layout.
         if(temp1 != null && temp1.length > 3) {
            Utils.saveMyCharacterRms(temp1[1], temp1[2], temp1[5]);
            num_ = RMS.loadRms(Const.strRMSLogin, 1);
            temp1 = Utils.splitString(num_, "|");
         }

         for(int j = 0; j < MaxServerCount; ++j) {
            MyDataType[] MyArr = (MyDataType[])t_Vec.elementAt(j);
            Button temp = new Button(MyArr[0].toString(), Const.colorValArray[9], 0);
            temp.m_SaveStr = MyArr[0].toString();
            int e = j * 2;
            m_Grid.setGridObj(temp, e);
            if(num_ != null) {
               try {
                  // Field 2 of the saved login record is compared with each server name to
                  // preselect the last used server; any failure here is ignored and the default
                  // selection is kept.
                  if(temp1[2].equals(temp.m_SaveStr)) {
                     m_Grid.setSel(e);
                  }
               } catch (Exception var17) {
                  ;
               }
            }

            // Status values of 4 and above are shown as the last status
            int t_Status = 3;
            if(MyArr[2].getData() < 4) {
               t_Status = MyArr[2].getData();
            }

            // ServerStatus and ServerRenQun are indexed by the same 0..3 status, so the label and
            // its colour index stay paired.
            temp = new Button(ServerStatus[t_Status], Const.colorValArray[ServerRenQun[t_Status]], 0);
            temp.m_SaveStr = MyArr[0].toString();
            m_Grid.setGridObj(temp, e + 1);
         }

         screen.wnd_height = m_Grid.py + m_Grid.height - 25;
      }

   }

}
