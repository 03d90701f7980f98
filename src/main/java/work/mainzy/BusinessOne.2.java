package work.mainzy;

import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyShort;
import base.utils.RMS;
import base.utils.Utils;

import java.util.Vector;

import work.api.AdvancedString;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.highwnd.InputForm;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;

public class BusinessOne{
 
  public static int talkTimeDis = 30 * 1000+5000;
  public  long m_worldTime;   // 发表世界信息的最后时间
 
  
  public Vector m_AroundMsg = new Vector(5);
  public Vector m_SynMsg = new Vector(5);
  public Vector m_TeamMsg = new Vector(5);
  public Vector m_WorldMsg = new Vector(5);
  public Vector m_LeagueMsg = new Vector(5);
  public Vector m_SystemMsg = new Vector();
 
  public Vector m_ScreenPlayer = new Vector(5);
  public Vector m_PrivateLog = new Vector(5);
  public Vector[] m_PrivateLogMsg = new Vector[10];
  public int m_ChatType = -1; // 当前聊天模式

  private int m_Mhannel  = 0x7f;
  private String m_MonogName = ""; 
  public String m_MonogMsg = "";
  public void sendChatMag() {
   
    CustomScreen wndMonogamy = CtrlManager.QueryCustomScreen(21);
    CustomScreen wndChat = CtrlManager.QueryCustomScreen(22);

    String buff = "";
    String targetName = "";

    if (wndChat != null) {
      buff = wndChat.getCtrl(22001).getString();
        wndChat.setEditString(22001, "");
    }
    
    else 
    if (wndMonogamy != null) {
      buff = wndMonogamy.getCtrl(21006)
          .getString();
      wndMonogamy.setEditString(21006, "");
      targetName = wndMonogamy.getCtrl(21007).
          getString();
    }

    // System chat (type 6), empty text, or a target that is still the list placeholder are all
    // rejected with a message box.
    if (m_ChatType == 6 ||
        targetName.equals(Const.button_str[12]) ||
        buff.equals("")) {
      CtrlManager.MessageBox("对不起，无法发送此消息！");
      return;
    }

    m_MonogMsg = buff;

    if (m_ChatType == 0) {
      // World chat (type 0) is rate-limited to one message per talkTimeDis, which is 35000 ms. The
      // timestamp is updated only after a message passes the check.
      if (System.currentTimeMillis() - m_worldTime < talkTimeDis) {
        CtrlManager.MessageBox(Const.other_str[263] +
                              "30" +
                              Const.other_str[264]);
        return;
      }
      m_worldTime = System.currentTimeMillis();
    }

    //检测是否含有非法字符并替换
    int count = Engine.m_vecDirtyWords.size();
    String dirty_word = null;
    for (int i = 0; i < count; i++) {
      dirty_word = (String) Engine.m_vecDirtyWords.elementAt(i);
      buff = Engine.getInstance().replace(buff, dirty_word);
    }

    buff = getTalkColor(m_ChatType) +  buff;

    // The first header is for the local log and leaves out the partner name in the main chat
    // window. The second header, for the game screen, always includes it.
    String msg = BusinessOne.this.getChatStr(
        m_ChatType,
        EntityManager.s_pUser.getID(),
        EntityManager.s_pUser.getName(),
        wndChat != null ? m_MonogName : "", true, true);
    String buff_color = this._chatEncode(getTalkColor(m_ChatType),
                                         this.Add_ZhongKuoHao(buff));
    StringBuffer chatBuffer = new StringBuffer();
    Utils.AppendStr(chatBuffer,msg);
    Utils.AppendStr(chatBuffer,buff_color);
    
    this.addMsg(m_ChatType,chatBuffer.toString(),m_MonogName, false);

    msg = BusinessOne.this.getChatStr(
        m_ChatType,
        EntityManager.s_pUser.getID(),
        EntityManager.s_pUser.getName(),
        m_MonogName,
        true, false);
    StringBuffer GameChatBuffer = new StringBuffer();
    Utils.AppendStr(GameChatBuffer,msg);
    Utils.AppendStr(GameChatBuffer,buff_color);
    
    
    GameScreen.getInstance().addShowMsg(GameChatBuffer.toString(), false);

    // Buff starts with the colour prefix. If its third character is "/", the encoded text is sent
    // without its first two characters.
    buff = (buff.substring(2, 3).equals("/") ?
            buff_color.substring(2, buff_color.length()) :
            buff_color);

    CmdProcessor.sendTalkPacket(
        getChatMsgType(m_ChatType),
        buff,
        m_MonogName,
        EntityManager.s_pUser.getName());
  }

  /**
   * 返回聊天消息格式的字符串
   */
  public String getChatStr( int type, int uid, String name,
                           String otherName, boolean isSelf, boolean isShowID)  {
    StringBuffer backStr = new StringBuffer();
    StringBuffer farmstr = new StringBuffer("*3*(");
    // Type 1 picks chat_str[1]. Any type of 6 or more wraps around modulo 6.
    Utils.AppendStr(farmstr,Const.chat_str[type % 6]);
    Utils.AppendStr(farmstr,")");
    backStr.append(farmstr.toString());
    farmstr.delete(0, farmstr.length());
    if (isShowID) {
    	
    	farmstr = Utils.AppendStr(farmstr, uid);
    	farmstr = Utils.AppendStr(farmstr, "|");
    	if (isSelf) {
    		farmstr = Utils.AppendStr(farmstr,otherName);
    	}else {
    		farmstr = Utils.AppendStr(farmstr,name);
    	}
    	farmstr = Utils.AppendStr(farmstr, "+");
    	backStr.append(farmstr.toString());
    }
    farmstr.delete(0, farmstr.length());
     if (isSelf) {
    	 farmstr = Utils.AppendStr(farmstr, Const.other_str[81]);
        if (type == 1) {
        	farmstr = Utils.AppendStr(farmstr,Const.other_str[83]);
        	farmstr = Utils.AppendStr(farmstr,otherName);
        }
        farmstr = Utils.AppendStr(farmstr, Const.other_str[82]);
        backStr.append(farmstr.toString());
      }else {
        // 处理系统消息
        if (type == 6 ||
        		name.equals(Const.text_str[169])) {
        	farmstr = Utils.AppendStr(farmstr,Const.chat_str[6]);
          backStr.append(farmstr.toString());
          return backStr.toString();
        }
        farmstr = Utils.AppendStr(farmstr,name);
        if (type == 1 ) {
        	farmstr = Utils.AppendStr(farmstr,Const.other_str[83]);
        	farmstr = Utils.AppendStr(farmstr,Const.other_str[84]);
        }
        farmstr = Utils.AppendStr(farmstr,Const.other_str[82]);
        backStr.append(farmstr.toString());
      }
    return backStr.toString();
  }
  
  /**
   * Windows whose id divided by 1000 is 21 have their focus and down-navigation reset to the type
   * list before the tab is switched.
   */
  public void switchChatWnd(int touchType,String item,int touchx,
                             CustomScreen wndWorldChat)
  {
    if( wndWorldChat.id / 1000 == 21 )
    {
      wndWorldChat.disactiveCtrl(21013);
      wndWorldChat.setFocusedId(21007);
      wndWorldChat.getCtrl(21007).downID
          = 21001;
    }

    if (Const.text_str[13].equals(item)) { //世界
      m_ChatType = 0;
      this.chatLoad(21001, m_WorldMsg, wndWorldChat);
    }
    else if (Const.button_str[22].equals(item)) { //队伍
      m_ChatType = 2;
      this.chatLoad(21001, m_TeamMsg, wndWorldChat);
    }
    else if (Const.text_str[92].equals(item)) { //门派
      m_ChatType = 3;
      this.chatLoad(21001, m_SynMsg, wndWorldChat);
    }
    else if (Const.button_str[116].equals(item)) { //附近
      m_ChatType = 4;
      this.chatLoad(21001, m_AroundMsg, wndWorldChat);
    }
    else if ("同盟".equals(item)) { //同盟
      m_ChatType = 5;
      this.chatLoad(21001, m_LeagueMsg, wndWorldChat);
    }
    else if (Const.text_str[169].equals(item)) { //系统
      m_ChatType = 6;
      this.chatLoad(21001, m_SystemMsg, wndWorldChat);
    }
    else if (Const.button_str[12].equals(item)) { //私聊列表
      ((StringList)wndWorldChat.getCtrl(21007)).setSel(1);
      wndWorldChat.getCtrl(21007).downID = 21013;
      this.chatListTemporary(21013, wndWorldChat);

      ScreenBase temp = wndWorldChat.getCtrl(21013);
      // Makes the window tall enough to end 30 pixels above the bottom of the list grid.
      wndWorldChat.wnd_height = temp.py + temp.height - 30;
    }
    else if (8 == touchType)
    {
        this.chatLoadFace(touchx, wndWorldChat);
    }
  }
  /**
   * Shows one grid row of three cells for each private partner. If there are no partners, the
   * method stops after clearing the text.
   */
  public void chatListTemporary(int id,CustomScreen form) {
    ( (TextEx) form.getCtrl(21001)).clean();
    int counts = m_PrivateLog.size() / 2;
    if( counts < 1 )
      return;
    Grid chatgrid = (Grid)
        form.getCtrl(id);
    form.activeCtrl(id, true);
    chatgrid.tensileGridAmount(3 * counts);
    String privName, other;
    int index = 0;
    for (int i = 0; i < counts; i++) {
      index=i * 3;
      privName = (String) m_PrivateLog.elementAt(i * 2);
      other = (String) m_PrivateLog.elementAt(i * 2 + 1);

      StringBuffer buf = new StringBuffer(other);
      Utils.AppendStr(buf,"/");
      buf = Utils.AppendStr(buf,10L);
      
      other = buf.toString();
      chatgrid.addGridStrObj(privName,
                                               16777215 ,index);
      
      chatgrid.addGridStrObj(other, 16777215, index+2);
    }
  }
  public void chatListSwitc(int id, CustomScreen form) {
    int _ID = id;
    Grid chatgrid = (Grid)
        form.getCtrl(_ID);

    form.activeCtrl(_ID, true);
    chatgrid.tensileGridAmount(18);
    Button button;

    String buf = RMS.loadRms(
        Const.strRMS_Chat, 1);
    
    int index = 0;
    int counts = 0;
    int color;
    StringBuffer buff;
    for (int i = 0; i < 6; i++) 
    {
      buff = new StringBuffer();
      buff = Utils.AppendStr(buff, "【");
      buff = Utils.AppendStr(buff, Const.text_str[27 + i]);
      buff = Utils.AppendStr(buff, "】");
      button = new Button(buff.toString(), 75,18,0);
      button.mode = 0;
      button.txtColor = Const.colorValArray[9];
      index = i * 3;
      chatgrid.setGridObj(button, index + 1);
      
      // Each of the six rows reads its own digit from the saved string. A digit that is missing or
      // unparsable shows as 0, and only a 1 gets colour 2.
      if (buf != null) {
        counts = 0;
        try {
          counts = Integer.parseInt(buf.substring(i, i + 1));
        }
        catch (Exception ex) {
        }
        color = counts == 1 ? 2 : 3;
        button = new Button( Const.other_str[74 + counts]
                             , Const.colorValArray[color], 0);
        chatgrid.setGridObj(button,index + 2);
        
      }
      else {
        button = new Button( Const.other_str[74]
                             , Const.colorValArray[3], 0);
        chatgrid.setGridObj(button,
                                                 index + 2);
      }
    }
      
  }
  /**
   * Says whether the message type is switched off in m_Mhannel. Type 2022 always counts as off,
   * and unknown types never do. 2001 and 2026 share bit 0x4.
   */
  public boolean setChatOff(int type) {
    switch (type) {
      case 2022:
        return true;
      case 2000:
        if ( (m_Mhannel & 0x20) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2021:
        if ( (m_Mhannel & 0x2) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2001:
        if ( (m_Mhannel & 0x4) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2026:
        if ( (m_Mhannel & 0x4) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2003:
        if ( (m_Mhannel & 0x8) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2004:
        if ( (m_Mhannel & 0x10) > 0) {
          return true;
        }
        else {
          return false;
        }

      case 2031:
        if ( (m_Mhannel & 0x40) > 0) {
          return true;
        }
        else {
          return false;
        }
      default:
        return false;
    }
  }
  /**
   * Toggles the channel in the selected grid row. The grid has three cells per row, so row = sel /
   * 3. The channel bit is 2 << row; for example, row 2 gives 8. This matches bit 0x8 for type 2003
   * in setChatOff.
   */
  public void chatOff(CustomScreen form, int id) {
    int _ID = id;
    int index = ( (Grid)form.getCtrl(_ID)).
        getSel();
    index = index / 3;

    boolean isOff;
    int counts = 2;
    String buff = RMS.loadRms(
        Const.strRMS_Chat, 1);
    StringBuffer buf;
    buf = new StringBuffer();
    buf.append("");
    int status;
    // With no saved settings, it only stores seven zeros and does not change m_Mhannel or the
    // server.
    if (buff == null) {
       buf = Utils.AppendStr(buf, "0000000");
    }
    else {
      for (int i = 0; i < index; i++) {
        counts *= 2;
      }
      try {
        // The stored digit flips. A new status of 0 sets the bit, which means the channel is off.
        status = 1
            - Integer.parseInt(buff.substring(index, index + 1));
        isOff = (status == 0) ? true : false;
        
        if (isOff) {
          m_Mhannel = m_Mhannel | counts;
        }
        else {
          m_Mhannel = m_Mhannel & ( ~counts);
        }
        buf = Utils.AppendStr(buf,buff.substring(0,
                                      index));
        buf = Utils.AppendStr(buf,status);
        buf = Utils.AppendStr(buf,buff.substring(index + 1, buff.length()));
        
        this.sendSetReceiveMessage(index, isOff);
      }
      catch (Exception e) {
        return;
      }
    }
    try {
      RMS.saveRms(
          Const.strRMS_Chat, 1, buf.toString());
    }
    catch (Exception e) {
    }

    this.chatListSwitc(id, form);
  }

/**
 * Reapplies the seven saved channel digits at load time. Digit i controls bit 2 << i, where i = 0
 * gives 2 and i = 6 gives 128. A digit that is missing or unreadable counts as 0, which means off.
 * Each result is also sent to the server.
 */
public void loadTalkSet() {
    try {

      String buf = RMS.loadRms( Const.
          strRMS_Chat, 1);
      if (buf == null) {
        return;
      }
      int counts = 1;
      int status;
      boolean isOff;
      for (int i = 0; i < 7; i++) {
        counts *= 2;
        try {
          status = Integer.parseInt(buf.substring(i, i + 1));
        }
        catch (Exception ex) {
          status = 0;
        }
        isOff =  (status == 0) ? true : false;
        if (isOff) {
          this.m_Mhannel = this.m_Mhannel | counts;
        }
        else {
          this.m_Mhannel = this.m_Mhannel & ( ~ (counts));
        }

        sendSetReceiveMessage(i, isOff);
      }
    }
    catch (Exception ex) {

    }
  }

/**
 * The type argument is the channel index, 0 to 6, and picks the message type below. Any index
 * outside that range throws.
 */
public static void sendSetReceiveMessage(int type, boolean setOn) {
  // 频道序号对应的消息类型
  short[] ids = {2021, 2001, 2003, 2004, 2000, 2031, 2022};

  MyDataType param[] = new MyDataType[] {
      (MyDataType) new MyShort(ids[type]),
      (MyDataType) new MyByte( (byte) (setOn ? 1 : 0))};

  PacketProcess.getInstance().createPacket(1528,
                                           new MyByte( (byte) 1),
                                                   param);
}

  public void chatLoadFace(int grid_index, CustomScreen form) {
    int _ID = grid_index;
    ((Grid) form.getCtrl(_ID)).clear();
    ((Grid) form.getCtrl(_ID)).setSel(0);
    form.activeCtrl(_ID, false);
    form.setFocusedId(_ID);

    Grid emotion_grid = (Grid)
        form.getCtrl(_ID);
    emotion_grid.setMode(64,true);
    ImagePointer image;
    Button button;
    for (int i = 0; i < 25; i++) {
      button = new Button("", 0, 0);
      image = new ImagePointer(4491616, i);
      button.setImage(image);
      emotion_grid.setGridObj(button, i);
    }
  }

  public void chatLoadMag(int id, Vector vecMes,
                           CustomScreen form) {
    int icounts = vecMes.size();

    TextEx chattext = (TextEx)
        form.getCtrl(id);
    chattext.clean();
    AdvancedString.setclear();
    // Messages are added from the newest to the oldest.
    for (int i = icounts - 1; i >= 0; i--) {
      chattext.addString( (String) vecMes.elementAt(i), true);
    }
    setChatTextH(id, form);
  }

  /**
   * Every message goes into the world log as well as its own channel log. Private messages (type
   * 1) go to the partner's log instead of a channel log.
   */
  public void addMsg( int type,String message,String MonoPlayer,boolean IsSelf) {
	 
	  CustomScreen wndChat = CtrlManager.QueryCustomScreen(21);
	  CustomScreen wndMonogamy = CtrlManager.QueryCustomScreen(22);
	  
	  this.insertMsg(m_WorldMsg,message);
	  
    switch (type) 
    {
      case 1: //私聊
        addMonogamyWnd(MonoPlayer, IsSelf,message);
        break;
      case 2: //组队
        this.insertMsg(m_TeamMsg,message);
        break;
      case 3: //门派
        this.insertMsg(m_SynMsg,message);
        break;
      case 4: //附近
    	this.insertMsg(m_AroundMsg,message);
        break;
      case 5: //同盟
    	this.insertMsg(m_LeagueMsg,message);
        break;
      case 6: //系统
    	this.insertMsg(m_SystemMsg,message);
        break;
    }

    // Live windows update only when the current tab is this type or the world tab.
    if (m_ChatType != type && m_ChatType != 0)
      return;

    if (wndChat != null)
      if (!wndChat.getCtrl(21007).getString().
          equals(Const.button_str[12])) {
        this.inSertMessage(21001, message,wndChat);
      }

    if (wndMonogamy != null)
      if (MonoPlayer.equals(m_MonogName)) {
        this.inSertMessage(22003, message,wndMonogamy);
      }

  }

/**
 * Keeps at most 50 messages, and the oldest one is dropped first.
 */
private Vector insertMsg(Vector vecMSG, String message) {
    String strMsg = message;
    if (vecMSG.size() >= 50)
      vecMSG.removeElementAt(0);

    vecMSG.addElement(strMsg);
    return vecMSG;
  }


  private void setChatTextH(int Eventid, CustomScreen chatForm) {
    int h = ((TextEx) chatForm.getCtrl(Eventid)).
        getTotalHeight();
    // A height of 0 hides the control and is stored as 1.
    if (h == 0) {
      h = 1;
      chatForm.disactiveCtrl(Eventid);
    } else
      chatForm.activeCtrl(Eventid);
    ((TextEx) chatForm.getCtrl(Eventid)).setWH(0,
        h);

  }

  public void chatLoad(int id, Vector vecMsg,
                        CustomScreen form) {
    chatLoadMag(id,vecMsg,form);
    setChatTextH(id, form);
  }

  public void inSertMessage(int id ,String message,CustomScreen chatForm) {
    ((TextEx) chatForm.getCtrl(id)).insert(
        message, true);
    this.setChatTextH(id, chatForm);
  }

  public static void correctChatWnd(CustomScreen form ,boolean updataH) {
    if(form==null)
      return;

    // Resets the move offset only when the id divided by 1000 is a valid index other than 0.
    if(ScreenBase.m_MovePy.length>form.id/1000 && form.id/1000>0)
      ScreenBase.m_MovePy[form.id/1000]=0;

    form.wnd_move = 0;
    form.scrollpy=0;

    if (updataH)
      form.wnd_height = 1;
  }
// 清空所有聊天记录
public void onInitChat() {
  m_AroundMsg.removeAllElements();
  m_SynMsg.removeAllElements();
  m_TeamMsg.removeAllElements();
  m_WorldMsg.removeAllElements();
  m_LeagueMsg.removeAllElements();
  m_SystemMsg.removeAllElements();
  
  m_ScreenPlayer.removeAllElements();
  m_PrivateLog.removeAllElements();
  // Sets the slots back to null so that addMonogamyWnd allocates them again.
  m_PrivateLogMsg=new Vector[10];
}
public void monogamyLeftCtrl(CustomScreen form) {
    int id = form.getfocusedID();

    if (id == 22001) {
      InputForm.displayable(
          Const.other_str[375],  80,0,
                                     22001, form);
    }
    else if (id == 22002) {
      m_ChatType = 1;
      this.sendChatMag();
    }
    else if (22008 == id) {
      this.chatSetMenu(form);
    }
    else if (id == 22011) {
      setImgMsg(22011, 22001,
                22003, null, form);
    }
    else if (id == 22003) {
      // Almost empty text sends focus back to the input field and opens no menu.
      if ( ( (TextEx) form.getCtrl(22003)).getTotalHeight() < 5) {
        form.setFocusedId(22001);
        return;
      }
      String[] str = null;
      if (AdvancedString.getStrOnImg() == 0) {
        str = new String[] {
            Const.button_str[21], Const.button_str[2],
            Const.button_str[22], Const.button_str[23],

        };

      }
      else {
        if (chatWnd_lookItemOrPet(AdvancedString.getStrOnImg())) {
          return;
        }
      }
      Engine.createMenu(str, form);
    }

  }



public void notifyEventShortcutMonogamy(int keyCode, CustomScreen wndChat) {
  if (!wndChat.getCtrl(22001).isFocused()) {
    // Key 35 is "#" and opens the input form when the input field does not have focus.
    if (35 == keyCode) { //#
      InputForm.displayable(
          Const.other_str[375],  80,0,
                                     22001, wndChat);
      wndChat.setFocusedId(22001);
      return;
    }
  }
}

/**
 * Appends either "p" plus the selected grid cell or imgFile to the edit text, then closes the
 * picker and resizes the window.
 */
private void setImgMsg(int idk, int did, int sid, String imgFile,
                               CustomScreen form) {

  StringBuffer buff = new StringBuffer() ;

  Utils.AppendStr(buff,form.getCtrl(did).getString());
  if (imgFile == null) {
    Utils.AppendStr(buff,"p");
    Utils.AppendStr(buff,
        ( (Grid)
         form.getCtrl(idk)).getSel());
  }
  else
    Utils.AppendStr(buff,imgFile);

  form.setEditString(did, buff.toString());
  form.disactiveCtrl(idk);
  BusinessOne.correctChatWnd(form, true);
  form.setFocusedId(did);
  form.wnd_height = ( (TextEx)
                     form.getCtrl(sid)).getTotalHeight();
  if (form.wnd_height == 0)
    form.wnd_height = 1;
}

public void loadMonogamMsg(String name, CustomScreen wndMonogamy) {
  int index = -1;
  int num;
  String per;
  for (int i = 0; i < m_PrivateLog.size() / 2; i++) {
    per = (String) m_PrivateLog.elementAt(i * 2);
    num = Integer.parseInt( (String)
                           m_PrivateLog.elementAt(i * 2 + 1));
    // An empty name opens the first partner whose count is not zero. Either match resets that
    // count to 0.
    if (per.equals(name) || name.equals("") && num != 0) {
      m_PrivateLog.setElementAt(Integer.toString(0),
                                               i * 2 + 1);
      m_MonogName = per;
      name = per;
      index = i;
      break;
    }
  }

  if (!name.equals(""))
    m_MonogName = name;

  wndMonogamy.titleCtrl("与" + name + "对话中");

  // A partner who is not in the log gets an empty text area.
  if (index == -1) {
      ( (TextEx) wndMonogamy.getCtrl(
          22003)).clean();
    return;
  }

  this.chatLoadMag(22003, (
      Vector) m_PrivateLogMsg[index],wndMonogamy);
  setChatTextH(22003, wndMonogamy);
}


public void monogamyRightCtrl(CustomScreen wndMonogamy) {
    if (wndMonogamy.getCtrl(22011).isVisible()) {
      wndMonogamy.disactiveCtrl(22011);
      this.correctChatWnd(wndMonogamy, true);
      wndMonogamy.wnd_height = ( (TextEx)
          wndMonogamy.getCtrl(22003)).getTotalHeight();
      if (wndMonogamy.wnd_height == 0) {
        wndMonogamy.wnd_height = 1;
      }
    }
    else {
      // Variable 0 equal to 1 means the window came from the private list, so that list is opened
      // again when the window closes.
      if (wndMonogamy.getVarAt(0).getData() == 1) {
        CtrlManager.closeCtrl(22);
        openChatScreen(Const.button_str[12]);
      }
      else {
        CtrlManager.closeCtrl(22);
      }
    }
}


  /**
   * Keeps the private-chat state: m_PrivateLog stores flat pairs (name, count string) and slot k
   * of m_PrivateLogMsg holds the messages of pair k. It allocates all ten vectors on first use,
   * when slot 0 is still null. It returns the vector for MonoPlayer.
   */
  public Vector addMonogamyWnd(
      String MonoPlayer, boolean IsSelf, String msg) {
    int counts = 10;
    if (m_PrivateLogMsg[0] == null) {
      for (int i = 0; i < counts; i++) {
        m_PrivateLogMsg[i] = new Vector(5);
      }
    }

    boolean flag = false;
    String per;
    
    int numTar = 0;
    int num = m_PrivateLog.size();
    int indx = num / 2;
    for (int i = 0; i < num; i = i + 2)
    {
      per = (String) m_PrivateLog.elementAt(i);
      if (per.equals(MonoPlayer)) {
        numTar = Integer.
            parseInt( (String) m_PrivateLog.elementAt(i + 1));
        // The stored count goes up only when IsSelf is true and is capped at 10. A count of 10
        // stays 10.
        numTar = IsSelf == true ? numTar + 1 : numTar;
        numTar = numTar > 10 ? 10 : numTar;
        indx = i / 2;
        flag = true;
        m_PrivateLog.setElementAt(Integer.toString(numTar), i + 1);
        break;
      }
    }

    if (flag == false) {
      m_PrivateLog.addElement(MonoPlayer);
      m_PrivateLog.addElement(Integer.toString(IsSelf == true ?
          1 : 0));
      // With more than ten partners, the oldest pair is dropped from the front. Every message
      // vector then shifts down one slot so that pair k still lines up with m_PrivateLogMsg[k],
      // and the last slot gets an empty vector.
      if (m_PrivateLog.size() / 2 > 10) {
        m_PrivateLog.removeElementAt(0);
        m_PrivateLog.removeElementAt(0);

        for (int i = 0; i < m_PrivateLogMsg.length - 1; i++) {
          m_PrivateLogMsg[i] = m_PrivateLogMsg[i + 1];
        }
        m_PrivateLogMsg[m_PrivateLogMsg.length - 1] = new Vector();
      }
      // Looks the index up again after a possible eviction, because the new pair may have moved
      // from slot 10 to slot 9.
      indx = m_PrivateLog.indexOf(MonoPlayer) / 2;
    }

    if (msg != null) {
      m_PrivateLogMsg[indx].addElement(msg);
      // Each partner keeps at most counts (10) messages, and the oldest one is dropped first.
      if (m_PrivateLogMsg[indx].size() > counts) {
        m_PrivateLogMsg[indx].removeElementAt(0);
      }
    }

    return m_PrivateLogMsg[indx];
  }



}
