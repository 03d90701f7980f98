/*
 * Routes each incoming server command packet to a handler chosen by its numeric command code, and
 * applies the packet's parameters to the client's shared state: the logged-in user, other players,
 * NPCs, pets, items, map data, battle state and the open UI screens. processHttpResponse is the
 * single entry point. It publishes the packet's PacketProcess as the shared instance, drops every
 * command outside a short list until EntityManager.s_pUser exists, and then switches to a private
 * handler. Handlers read typed parameters by position through getIntParamAt, getShortParamAt,
 * getByteParamAt and getStringParamAt, so each one depends on a fixed field layout and fixed
 * record widths. Screens are looked up by window id through CtrlManager, and control ids are the
 * window id times 1000 plus an offset. The public send methods build outgoing packets with Packet
 * and pass the bytes to the Engine held in the static engine field, which the constructor sets and
 * clean clears.
 */
package work.mainzy;

import base.draw.ISpriteEx;
import base.utils.MyDataType;
import base.utils.MyString;
import base.utils.Utils;
import java.io.IOException;
import java.util.Vector;
import work.api.Const;
import work.api.ImagePointer;
import work.gameobj.EntityManager;
import work.gameobj.ItemEx;
import work.gameobj.Skill;
import work.ui.Button;
import work.ui.CtrlManager;
import work.ui.CustomScreen;
import work.ui.Digit;
import work.ui.Edit;
import work.ui.Grid;
import work.ui.ScreenBase;
import work.ui.StringList;
import work.ui.TextEx;
import work.wnds.BattleScreen;
import base.utils.MyByte;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.Packet;
import work.api.AdvancedString;
import work.gameobj.Npc;
import work.gameobj.User;
import base.utils.MyLong;
import base.utils.RMS;
import base.utils.TCPBase;
import work.gameobj.MapEx;
import work.gameobj.MapObject;
import work.gameobj.OtherPlayer;
import work.gameobj.BattlePlayer;
import work.gameobj.MapTile;
import work.gameobj.Pet;
import base.utils.MyBoolean;

/**
 * Static handlers that process incoming server command packets for walking,
 * pets, items, shops and dialogs.
 */
public class CmdProcessor
{
	  /**
	   * Set by the constructor and nulled by clean. Every send method and several handlers
	   * dereference it, so an instance must have been constructed before any packet is sent or
	   * handled.
	   */
	  public static Engine engine;					//系统实例
  /**
   * Business singletons fetched once when the class initialises. Handlers use them to fill,
   * refresh and open windows, and to hold lists such as the shop items and login roles.
   */
  private static Business m_Business = Business.getBusiness();
  private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
  private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
  private static GameScreen m_GameScreen = GameScreen.getInstance();
  /**
   * Id of the NPC last sent by sendTaskNPCPacket. A second request for the same NPC with a
   * non-zero isother flag is dropped, so repeated automatic requests do not resend.
   */
  public static int talkNpcID = 0;

    /**
     * Map record names still to be downloaded, in request order. It is kept in step with
     * SaveRmsIndex: notice 44 appends to both and notice 47 removes the head of both, so the two
     * vectors always have the same length.
     */
    private static Vector SaveRmsName = new Vector();
  /**
   * Checksum bytes, boxed as Integer, paired by position with SaveRmsName. The head entry's byte
   * is the one sent in each 1311 request, and only one request is in flight at a time.
   */
  private static Vector SaveRmsIndex = new Vector();
  static short m_nPngLen;
  static byte[] m_pszPngData;
  
  /**
   * Stores the engine in the static field, so the most recently constructed instance supplies the
   * engine that every static method uses.
   */
  public CmdProcessor(Engine param)
  { 
      engine = param;
  }

  /**
   * Sets PacketProcess.s_PacketProcess to this packet's processor before calling
   * PacketProcess.getInstance(), and passes that instance to the handler chosen by m_sCmd.
   * Handlers that reply through PacketProcess.getInstance().createPacket run after this
   * assignment.
   */
  public static void processHttpResponse(CNetPacketData packet) throws IOException
  {
    short m_sCmd = packet.m_sCmd;
    PacketProcess.s_PacketProcess = packet.m_pPacketProcess;
    PacketProcess packetProcess = PacketProcess.getInstance();

    // Without a logged-in user only these commands are handled
    switch (m_sCmd)
    {
    // Each listed code falls through to break and is dispatched even while EntityManager.s_pUser
    // is null. Any other code returns at the check below until a 1006 reply with subcommand 2 has
    // created the user in processUserInfoCmd.
    case 1004:
    case 1006:
    case 1010:
    case 1012:
    case 1051:
    case 1052:
    case 1055:
    case 1065:
    case 1066:
    case 1077:
    case 1080:
    case 1081:
    case 1082:
    case 1504:
    case 1527:
    case 1602:
    case 1605:
    case 2500:
      break;
    default:
      // This guard lets handlers reached through the second switch for unlisted codes dereference
      // EntityManager.s_pUser without their own null check.
      if (EntityManager.s_pUser == null) {
        return;
      }
      break;
    }

    // Codes with no case fall to default and are ignored without any reply.
    switch (m_sCmd)
    {
    case 1004:
      processTalkCmd(packetProcess);
      break;
    case 1005:
      processWalkCmd(packetProcess);
      break;
    case 1006:
      processUserInfoCmd(packetProcess);
      break;
    case 1008:
      processItemInfoCmd(packetProcess);
      break;
    case 1009:
      processItemCmd(packetProcess);
      break;
    case 1010:
      processActionCmd(packetProcess);
      break;
    case 1012:
      processTickInfo(packetProcess);
      break;
    case 1014:
      processOtherPlayerCmd(packetProcess);
      break;
    case 1015:
      processMarryNameCmd(packetProcess);
      break;
    case 1017:
      processUserAttriCmd(packetProcess);
      break;
    case 1023:
      processTeamCmd(packetProcess);
      break;
    case 1026:
      processTeamMemberCmd(packetProcess);
      break;
    case 1031:
      processMagicCmd(packetProcess);
      break;
    case 1032:
      processItemTypeInfoCmd(packetProcess);
      break;
    case 1033:
      processShopCmd(packetProcess);
      break;
    case 1037:
      processStageHelpCmd(packetProcess);
      break;
    case 1038:
      processTeamWalk(packetProcess);
      break;
    case 1040:
      processBattleCmd(packetProcess);
      break;
    case 1041:
      processBattleDictateCmd(packetProcess);
      break;
    case 1042:
      processBattleAckCmd(packetProcess);
      break;
    case 1043:
      processBattleResultCmd(packetProcess);
      break;
    case 1044:
      processBattleMessageCmd(packetProcess);
      break;
    case 1048:
      processFighterInfoCmd(packetProcess);
      break;
    case 1049:
      processBattleEndCmd(packetProcess);
      break;
    case 1052:
      processLoginBackCmd(packetProcess);
      break;
    case 1055:
      SmsFenbaoCmd(packetProcess);
      break;
    case 1056:
      processTradeCmd(packetProcess);
      break;
    case 1059:
      // Inline handler: parameter 0 is the fighter id, and every parameter from index 1 to the end
      // is gathered into a MyDataType array for the battle screen, window 24. Nothing happens when
      // no battle screen is open.
      short wFighterId = packetProcess.getShortParamAt(0);
      BattleScreen attackres = (BattleScreen)CtrlManager.QueryCustomScreen(24);
      if (attackres != null) {
	      // The count is the packet size minus one because parameter 0, the fighter id, is not
	      // part of the effect data.
	      int cnt = packetProcess.m_vecPacket.size() - 1;
	      MyDataType[] ret = Utils.dtatVector(cnt, 1, packetProcess);
	      attackres.setBattleDatam_Effect(wFighterId, ret);
      }
      break;
    case 1060:
      processBattleEffectCmd(packetProcess);
      break;
    case 1061:
      processGodBlessCmd(packetProcess);
      break;
    case 1065:
      processLoginFastGame(packetProcess);
      break;
    case 1066:
      processNewAccountIpCmd(packetProcess);
      break;
    case 1077:
      // Clears the pending connect timer first, then loads the server list into window 4. The
      // reply is dropped when window 4 is not open.
      MyGameCanvas.setConnectNowTime(false, false);
      CustomScreen cs4 = CtrlManager.QueryCustomScreen(4);
      if (cs4 != null) {
        m_Business.loadServerList(packetProcess, cs4, 0);
      } 
      break;
    case 1080:
      processLoginRoleCmd(packetProcess);
      break;
    case 1081:
      processDelRoleCmd(packetProcess);
      break;
    case 1082:
      CreateRole(packetProcess);
      break;
    case 1101:
      processMapItemCmd(packetProcess);
      break;
    case 1103:
      processMagicInfoCmd(packetProcess);
      break;
    case 1107:
      processSyndicateCmd(packetProcess);
      break;
    case 1110:
      processMapInfoCmd(packetProcess);
      break;
    case 1126:
      processMapPortalCmd(packetProcess);
      break;
    case 1127:
      processPetInfoCmd(packetProcess);
      break;
    case 1129:
      processLeaveUp(packetProcess);
      break;
    case 1130:
      processPetEudemon(packetProcess);
      break;
    case 1132:
      procss_MSG_TUTOR(packetProcess);
      break;
    case 1134:
      processPetAttribCmd(packetProcess);
      break;
    case 1138:
      processStallageCmd(packetProcess);
      break;
    case 1141:
      processFindRoadCmd(packetProcess);
      break;
    case 1142:
      processActNpcInfo(packetProcess);
      break;
    case 1145:
      processAutoFindRoad(packetProcess);
      break;
    case 1146:
      processNpcAttrCmd(packetProcess);
      break;
    case 1147:
      processNpcDialogCmd(packetProcess);
      break;
    case 1157:
      processRehearseCmd(packetProcess);
      break;
    case 1158:
      processBattleModeCmd(packetProcess);
      break;
    case 1170:
      FuBen_InFo(packetProcess);
      break;
    case 1171:
      FuBen_Item(packetProcess);
      break;
    case 1176:
      processSynWarCmd(packetProcess);
      break;
    case 1303:
      processPlayerInfoCmd(packetProcess);
      break;
    case 1311:
      processTestSpeed(packetProcess);
      break;
    case 1312:
      processBuild(packetProcess);
      break;
    case 1313:
      processUpdateItemInfoCmd(packetProcess);
      break;
    case 1400:
      processShopBuyItemCmd(packetProcess);
      break;
    case 1403:
      processNpcActquest(packetProcess);
      break;
    case 1407:
      processMapDataCmd(packetProcess);
      break;
    case 1500:
      processMailCtrl(packetProcess);
      break;
    case 1504:
      processUpdateClient(packetProcess);
      break;
    case 1506:
      processPetScoreCmd(packetProcess);
      break;
    case 1508:
      processVipShopCmd(packetProcess);
      break;
    case 1510:
      processgStatusExTimeCmd(packetProcess);
      break;
    case 1518:
      processTeamPK(packetProcess);
      break;
    case 1519:
      processEmoneyExchange(packetProcess);
      break;
    case 1521:
      processDisconnectCmd(packetProcess);
      break;
    case 1523:
      processShortCutCmd(packetProcess);
      break;
    case 1527:
      processShowUpdateCmd(packetProcess);
      break;
    case 1530:
      processArenaCmd(packetProcess);
      break;
    case 1531:
      processSysHelpCmd(packetProcess);
      break;
    case 1534:
      processEquipChangCmd(packetProcess);
      break;
    case 1535:
      processOpenBagCmd(packetProcess);
      break;
    case 1602:
      processSeachCmd(packetProcess);
      break;
    case 1603:
      processEquipPhoto(packetProcess);
      break;
    case 1605:
      processSplitEquipTwice(packetProcess);
      break;
    case 2030:
      processNpcInfoCmd(packetProcess);
      break;
    case 2031:
      processNpcUpdateCmd(packetProcess);
      break;
    case 2032:
      processTaskDialogCmd(packetProcess);
      break;
    case 2402:
      processCalendarAction(packetProcess);
      break;
    case 2500:
      processLoadCtrlCmd(packetProcess);
      break;
    default:
     break;
    }
  }

  /**
   * Fills screen controls from a packet of variable-length records that starts at parameter 1.
   * Each record is an int control id followed by a short header; the control type then decides how
   * many further parameters the record uses. The loop ends when the parameters run out, when a
   * control id's screen is not open, or on screen 1 when its var 0 is non-zero.
   */
  private static void processLoadCtrlCmd(PacketProcess packetProcess)
  {
    int paramcount = packetProcess.m_vecPacket.size();
    String paramStr = null;
    // Parameter 0 is not read here, so record parsing starts at index 1.
    int i = 1;
    MyGameCanvas.setConnectNowTime(false, false);

    while (i < paramcount)
    {
      int ctrlID = packetProcess.getIntParamAt(i);
      // The window id is the control id divided by 1000. For example, 145005 belongs to screen
      // 145.
      int screenIndex = ctrlID / 1000;
      CustomScreen cs = CtrlManager.QueryCustomScreen(screenIndex);
      // A screen that is not open ends the whole packet, not just this record, so later records
      // for other screens are not applied either.
      if (cs == null) {
        break;
      }

      // The short after the control id packs two values: the thousands are HiData and the
      // remainder is typeRefulsh. For a header of 2003, HiData is 2 and typeRefulsh is 3.
      // typeRefulsh is the number of lines a TextEx record carries; for other controls it is
      // passed on as a flag that is true when non-zero.
      short HiData = (short)(packetProcess.getShortParamAt(i + 1) / 1000);
      short typeRefulsh = (short)(packetProcess.getShortParamAt(i + 1) % 1000);
      // count marks the index just past a TextEx record's lines. With the record's id at index 5
      // and typeRefulsh 3, the lines sit at 7, 8 and 9, and count is 10.
      int j = i + 2;
      int count = typeRefulsh + j;
      i = j;
      // A control id that is an exact multiple of 1000 addresses the screen itself. Its single
      // string is the title, optionally followed by '@' and a page type for page 1, which is
      // applied only when the screen has a page array.
      if (ctrlID % 1000 == 0) {
        paramStr = packetProcess.getStringParamAt(i++);
        String[] paraSplit = Utils.splitString(paramStr, "@");
        cs.titleCtrl(paraSplit[0]);
        if ((paraSplit.length > 1) && (cs.m_PageArray != null))
          cs.getPageData(1).setType(Integer.parseInt(paraSplit[1]));
      }
      else
      {
        // The control is looked up by its full id. The branches below pick a parser by ucnameflag:
        // 2 is Button, 7 is Edit, 11 is TextEx, 4 is StringList and 12 is Grid. A control with any
        // other flag consumes no parameters.
        ScreenBase ctrl = cs.getCtrl(ctrlID);
        // HiData from 1 to 3 asks for an activity check before the control is filled
        if ((HiData > 0) && (HiData <= 3) && 
          (!CustomScreen.isActiveCtrl(cs, ctrlID, HiData > 2 ? ctrlID : (short)(HiData - 2), typeRefulsh > 0))) {
          // Skipping an inactive control consumes exactly one parameter. The third argument passed
          // to isActiveCtrl above is -1 for HiData 1, 0 for HiData 2 and the control id itself for
          // HiData 3.
          i++;
          continue;
        }
        // A button record is one string: a mark character, a payload, and optional '@' fields. The
        // first character of field 0 decides whether the button shows text, an item icon, a skill
        // icon, an image or a sprite.
        if (ctrl.ucnameflag == 2) {
          Button button = (Button)ctrl;
          paramStr = packetProcess.getStringParamAt(i++);
          String[] para = Utils.splitString(paramStr, "@");
          String head = "";
          // An empty field 0 leaves head empty, and the button text is then cleared.
          if (para[0].length() > 0) {
            head = para[0].substring(0, 1);
          }
          else
            head = para[0];
          // A second field, without its first character, is kept in m_SaveStr. For controls 7027
          // and 39007, resetWndHeight later parses that saved string as a sprite image number.
          if (para.length > 1) {
            button.m_SaveStr = para[1].substring(1, para[1].length());
          }
          if (head.equals("")) {
            button.setText("");
          } else if (head.equals("#")) {
            // '#' carries an item type id, parsed as a long and narrowed to int. It supplies both
            // the icon and the quality frame.
            int typeID = (int)Long.parseLong(para[0].substring(1, para[0].length()));
            button.setImage(ItemEx.getItemTypeImageIndex(typeID));
            button.setItemQualityByTypeID(typeID);
          } else if (head.equals("*")) {
            // '*' carries a skill type id, '$' a plain image id, and '%' an image id whose second
            // argument is field 1 parsed as an int.
            button.setImage(Skill.getSkillTypeImageIndex(Integer.parseInt(para[0].substring(1, para[0].length()))));
          } else if (head.equals("$")) {
            button.setImage(new ImagePointer(Integer.parseInt(para[0].substring(1, para[0].length()))));
          }
          else if (head.equals("%"))
            button.setImage(new ImagePointer(Integer.parseInt(para[0].substring(1, para[0].length())), Integer.parseInt(para[1])));
          else if (head.equals("!")) {
            // '!' builds a sprite from the id after the mark. Fields 1 to 4, when present and
            // non-zero, then replace sprite image slots 0 to 3 in order, so "!5@0@7" changes only
            // slot 1.
            button.createSpriteImage(Integer.parseInt(para[0].substring(1, para[0].length())), 0, 0, 0);
            if (para.length > 1) {
              for (int count2 = 0; count2 < 4; count2++) {
                if (para.length > count2 + 1) {
                  int imageID = Integer.parseInt(para[(count2 + 1)]);
                  if (imageID != 0) {
                    ISpriteEx.setISpriteImg(button.getSprite(), count2, imageID);
                  }
                }
              }
            }
          } else {
            // Any other head is a colour mark. 'a' picks palette entry 1 and a digit picks that
            // entry of Const.colorValArray; the text is everything after the mark. A head that is
            // neither 'a' nor a digit makes parseInt throw.
            if (head.equals("a"))
              button.txtColor = Const.colorValArray[1];
            else {
              button.txtColor = Const.colorValArray[Integer.parseInt(head)];
            }
            button.setText(para[0].substring(1, para[0].length()));
          }
        } else if (ctrl.ucnameflag == 7) {
          // An edit record is one string that replaces the box's content as-is, with no mark
          // character.
          Edit editBox = (Edit)ctrl;
          paramStr = packetProcess.getStringParamAt(i++);
          editBox.setEditString(paramStr);
        } else if (ctrl.ucnameflag == 11) {
          TextEx text = (TextEx)ctrl;
          text.clean();
          // Reads exactly typeRefulsh strings, one line each, so a text record's length comes from
          // its header short rather than from a terminator.
          while (i < count) {
            paramStr = packetProcess.getStringParamAt(i++);
            text.AddContent(paramStr);
          }
          // A line count of zero still occupies one parameter slot: an empty line is added and
          // that slot is skipped, so the next record starts in the right place.
          if (typeRefulsh == 0) {
            paramStr = "";
            text.AddContent(paramStr);
            i++;
          }
          // Resizes the control's height to the total height of its lines.
          text.setWH(0, text.getTotalHeight());
        }
        else if (ctrl.ucnameflag == 4) {
          // A list record is one string whose entries are separated by "_@". Each entry's first
          // character chooses an item icon ('#'), a skill icon ('*') or a text colour (a digit).
          paramStr = packetProcess.getStringParamAt(i++);
          String[] para = Utils.splitString(paramStr, "_@");
          ImagePointer[] Image = new ImagePointer[para.length];
          int[] txtColor = new int[para.length];
          StringList list = (StringList)ctrl;
          list.clear();
          list.reset();

          // Builds three parallel arrays, one slot per entry: icon, entry text and text colour.
          // Entries with an icon keep colour 0.
          for (int count2 = 0; count2 < para.length; count2++) {
            if (para[count2].substring(0, 1).equals("#")) {
              int typeID = Integer.parseInt(para[count2].substring(1, para[count2].length()));
              Image[count2] = ItemEx.getItemTypeImageIndex(typeID);
            } else if (para[count2].substring(0, 1).equals("*")) {
              Image[count2] = Skill.getSkillTypeImageIndex(Integer.parseInt(para[count2].substring(1, para[count2].length())));
            }
            else {
              // An entry that starts with neither '#' nor '*' must begin with a digit colour
              // index. Only these entries have their mark removed, so icon entries keep their
              // prefix in the text array.
              int colorIndex = Integer.parseInt(para[count2].substring(0, 1));
              txtColor[count2] = Const.colorValArray[colorIndex];
              para[count2] = para[count2].substring(1, para[count2].length());
              Image[count2] = null;
            }

          }

          // The icons, texts and colours are handed to the list in that order, and the arrays stay
          // aligned by index.
          list.addListImg(Image);
          list.addStringArray(para);
          list.addtxtColor(txtColor);
          // The list's height is set to its content height plus 12.
          ctrl.setWH(0, list.getTotalHeight() + 12);
        }
        else if (ctrl.ucnameflag == 12)
        {
          // On screen 1, a non-zero var 0 stops processing the rest of the packet before the grid
          // string is read.
          if ((screenIndex == 1) && (cs.getVarAt(0).getData() != 0)) {
            return;
          }
          paramStr = packetProcess.getStringParamAt(i++);

          // With no HiData check, whether a grid is filled depends on its screen. Screens 145 and
          // 146 ask CustomScreen.isActiveCtrl with 0. Screens 57, 7 and 20, and control 56004, are
          // always filled. Every other grid goes through BusinessOne.isActiveCtrl. A skipped
          // grid's string has already been consumed, so continue moves cleanly to the next record,
          // and resetWndHeight is not called for it.
          if (HiData <= 0) {
            switch (screenIndex) {
            case 145:
            case 146:
              if (CustomScreen.isActiveCtrl(cs, ctrlID, 0, typeRefulsh > 0))
                break;
              continue;
            case 57:
              break;
            case 7:
            case 20:
              break;
            case 56:
              if (ctrlID == 56004) {
                break;
              }
              // other controls of screen 56 go through the default check
            default:
              if (!m_BusinessOne.isActiveCtrl(cs, ctrlID, typeRefulsh > 0)) {
                continue;
              }
            }
          }

          // Some grids keep their full content in a screen variable so that later packets add rows
          // instead of replacing them: 70028 and 73024 use var 1, 93005, 70007 and 7012 use var 2,
          // and 145005 uses var 4 only while var 0 is 3. processStallageCmd, processEmoneyExchange
          // and processgStatusExTimeCmd later delete rows from these stored strings.
          int varIndex = -1;

          switch (ctrlID) {
          case 70028:
          case 73024:
            varIndex = 1;
            break;
          case 93005:
          case 70007:
            varIndex = 2;
            break;
          case 7012:
            varIndex = 2;
            break;
          case 145005:
            if (cs.getVarAt(0).getData() == 3)
              varIndex = 4;
            break;
          }

          if (varIndex > -1) {
            // When the stored string is non-empty, the new rows are joined after it with "_@", and
            // the grid is rebuilt from the joined string, so earlier rows stay in the grid.
            if (!cs.getVarAt(varIndex).toString().equals("")) {
              paramStr = cs.getVarAt(varIndex).toString() + "_@" + paramStr;
            }

            ((MyString)cs.getVarAt(varIndex)).setString(paramStr);
          }

          // A grid string holds cells separated by "_@". Each cell holds fields separated by '@':
          // the first field chooses what the cell shows, and later fields add ids, a mode, a saved
          // string or a progress bar.
          Grid grid = (Grid)ctrl;
          String[] temstr = Utils.splitString(paramStr, "_@");
          // Sizes the grid to one cell per entry before any cell is filled.
          grid.tensileGridAmount(temstr.length, false);

          grid.getSelMaxCol();

          for (int count2 = 0; count2 < temstr.length; count2++)
          {
            String[] para = Utils.splitString(temstr[count2], "@");
            // Each cell starts as an empty button placed in the grid. itemPos records the index of
            // the first optional field, which differs by cell type.
            Button button = new Button("", 0, 0);
            grid.setGridObj(button, count2);

            char creatType = 0;
            if (para[0].length() > 0) {
              creatType = para[0].charAt(0);
            }
            int itemPos;
            switch (creatType)
            {
            case '\0':
            case '&':
              // empty cell
              grid.setGridObj(null, count2);
              continue;
            // '#': field 0 holds the item type for the icon, field 1 a type id for the quality
            // frame, and field 2 an amount that is shown only when non-zero. Optional fields start
            // at field 3.
            case '#':
              int typeID = Integer.parseInt(para[0].substring(1, para[0].length()));
              button.setImage(ItemEx.getItemTypeImageIndex(typeID));
              button.setItemQualityByTypeID((int)Long.parseLong(para[1]));
              if (Integer.parseInt(para[2]) != 0)
                grid.setAmount(count2, Integer.parseInt(para[2]));
              itemPos = 3; break;
            // 'a' is the plain-text cell in palette colour 1, with its text taken from after the
            // mark.
            case 'a':
              button.txtColor = Const.colorValArray[1];
              button.setText(para[0].substring(1, para[0].length())); itemPos = 1; break;
            // '%': an index whose value divided by 10000 is 496, such as 4960012, becomes a sprite
            // from group 4960000 with field 1 as its image. Any other index becomes an image
            // pointer with field 1 as its second argument. Optional fields start at field 2.
            case '%':
              int index = Integer.parseInt(para[0].substring(1, para[0].length()));
              if (index / 10000 == 496)
              {
                button.setSprite(ISpriteEx.readSpriteEx(4960000, Integer.parseInt(para[1])));
              }
              else {
                button.setImage(new ImagePointer(index, Integer.parseInt(para[1])));
              }
              itemPos = 2; break;
            // '$': an image id of 0 leaves the button without an image, while still reading the
            // cell's optional fields.
            case '$':
              int index2 = Integer.parseInt(para[0].substring(1, para[0].length()));
              if (index2 != 0) {
                button.setImage(new ImagePointer(index2));
              }
              itemPos = 1; break;
            // '*' shows the icon of the skill type that follows the mark.
            case '*':
              button.setImage(Skill.getSkillTypeImageIndex(Integer.parseInt(para[0].substring(1, para[0].length()))));
              itemPos = 1; break;
            // 'z' replaces the button with a Digit that shows the text after the mark. Its third
            // argument is 2 on screens narrower than 240 and 1 otherwise, and the cell's optional
            // fields are not read.
            case 'z':
              Digit emon = new Digit(10, 8, MyGameCanvas.cw < 240 ? 2 : 1, 4, para[0].substring(1, para[0].length()));
              grid.setGridObj(emon, count2);
              continue;
            // A space mark shows nothing but still reads the optional fields, so such a cell
            // carries only ids, a mode or a saved string.
            case ' ':
              itemPos = 1; break;
            // Any other mark must be a digit colour index. The text after it becomes the label.
            default:
              if (creatType == 'a')
                button.txtColor = Const.colorValArray[1];
              else {
                button.txtColor = Const.colorValArray[Integer.parseInt(para[0].substring(0, 1))];
              }
              button.setText(para[0].substring(1, para[0].length()));
              itemPos = 1;
            }

            int btnID = 0;
            // Each optional field is read by its first character. Fields that are not 'e', 'f',
            // 'm' or 's' are numbers and fill upID, downID, leftID and rightID in that order; a
            // fifth number is counted but not stored.
            for (int pos = itemPos; pos < para.length; pos++) {
              creatType = para[pos].charAt(0);
              switch (creatType)
              {
              // 'e' and 'f' fit the button to its cell and encode a progress value as
              // "<mark><digit><num>/<den>". For "e360/120" the digit is 3, and m_SaveVal is
              // 60*100/120*10 + 3 = 503, the percentage times ten plus the digit. For 'f' the
              // width is also scaled by den/100.
              case 'e':
              case 'f':
                button.setWH(grid.getGridArryWidth(count2), grid.getGridArryHight(count2));
                String[] str = Utils.splitString(para[pos].substring(2, para[pos].length()), "/");
                int temp = Integer.parseInt(str[1]);
                if (creatType == 'f')
                  button.width = (button.width * temp / 100);
                button.m_SaveVal = (Integer.parseInt(str[0]) * 100 / temp * 10 + Integer.parseInt(para[pos].substring(1, 2)));
                break;
              // 'm' uses two fields: the mode id after the mark, and the next field, where "1"
              // means true. The button is sized to its cell minus 6 in height.
              case 'm':
                String modStr = para[pos];
                int modID = Integer.parseInt(modStr.substring(1, modStr.length()));
                button.setMode(modID, para[(++pos)].equals("1"));
                button.setWH(grid.getGridArryWidth(count2), grid.getGridArryHight(count2) - 6);

                break;
              // 's' stores the text after the mark in m_SaveStr.
              case 's':
                button.m_SaveStr = para[pos].substring(1, para[pos].length());
                break;
              default:
                if (btnID == 0) {
                  button.upID = (int)Long.parseLong(para[pos]);
                }
                else if (btnID == 1) {
                  button.downID = (int)Long.parseLong(para[pos]);
                }
                else if (btnID == 2) {
                  button.leftID = (int)Long.parseLong(para[pos]);
                }
                else if (btnID == 3) {
                  button.rightID = (int)Long.parseLong(para[pos]);
                }
                btnID++;
              }
            }
          }
        }

        // Records that reach this point, meaning they were not skipped by an activity check, end
        // with resetWndHeight fitting the window to this control.
        resetWndHeight(cs, ctrl);
      }
    }
  }

 
  /**
   * Handles bag commands whose option is parameter 0. Options 0 and 3 open a bag window and load
   * its contents. Option 1 adds entries to the bag in window 93. Option 4 closes window 93 when
   * byte 1 is 1. Other options do nothing beyond clearing the connect timer.
   */
  private static void processOpenBagCmd(PacketProcess packetProcess)
  {
    MyGameCanvas.setConnectNowTime(false, false);
    int optionID = ((MyDataType)packetProcess.m_vecPacket.elementAt(0)).getData();
    int CtrlID;
    CustomScreen screen;
    switch (optionID) {
    case 0:
    case 3:
      // Parameter 1 is the owning control id, and 0 means the bag is not tied to a control. That
      // choice is passed to _createBag as 1 for id 0 and 0 otherwise. Parameter 2 goes to var 3,
      // and every parameter from index 3 onward becomes the bag contents in var 1.
      CtrlID = packetProcess.getIntParamAt(1);
      String[] temstr = { Const.text_str[9], Const.button_str[2] };
      screen = m_BusinessOne._createBag(CtrlID, null, CtrlID == 0 ? 1 : 0, temstr, -1);

      screen.setVarAt(3, packetProcess.m_vecPacket.elementAt(2));
      MyDataType[] BagVec = Utils.dtatVector(packetProcess.m_vecPacket.size() - 3, 3, packetProcess.m_vecPacket);
      screen.setVarAt(1, BagVec);
      screen.getVarAt(4).setType(optionID);

      // Only a bag tied to a control gets an empty vector in var 2; option 1 later inserts entries
      // into that vector.
      if (CtrlID != 0)
        screen.setVarAt(2, new Vector());
      break;
    case 1:
      screen = CtrlManager.QueryCustomScreen(93);
      if (screen == null) {
        return;
      }
      // Byte 1 is the record count. Records of two parameters each start at index 2 and are
      // appended to window 93's var 2 before the bag grid 93005 is reloaded.
      byte indexID = packetProcess.getByteParamAt(1);
      Utils.insertArrayToVector(indexID, 2, 2, packetProcess.m_vecPacket, (Vector)screen._getVarAt(2));

      m_BusinessOne._reLoadBagObject(screen, 93005, 93006, 2, -1, -1);
      break;

  
    case 4:
      if (packetProcess.getByteParamAt(1) == 1)
        CtrlManager.closeCtrl(93);
      break;
    }
  }
	/**
	 * Adjusts a screen after processLoadCtrlCmd has filled one of its controls. The window id is
	 * the screen id divided by 1000. Several windows run their own init routine and return. The
	 * others fall through to the default: the window height becomes the control's bottom edge
	 * minus 20, and the window is positioned on that control.
	 */
	private static void resetWndHeight(CustomScreen c_tempScreen,ScreenBase ctrl) {
		int wndid=c_tempScreen.id/1000;
		if(wndid==1){
			c_tempScreen.reSetWnd_py_Height_wndheight(1001);
			return;
		}else if(wndid==5){
			// On window 5, only a change to control 5005 moves the window's position to control
			// 5003.
			if(ctrl.id==5005){
				c_tempScreen.setWndCtrlPos(5003);
			}
			return;
		}else if(wndid==7){
			// Control 7027 shows a sprite from group 4960000. The image number is the m_SaveStr
			// stored from the button string's second '@' field.
			if(ctrl.id==7027){
				Button mBtn=(Button)ctrl;
				mBtn.setSprite(ISpriteEx.readSpriteEx(4960000,Integer.parseInt(mBtn.m_SaveStr)));
			}
			m_Business.playerStatusInit(c_tempScreen, false);
			return;
		}else if(wndid==8){
			m_Business.playerStatusInit(c_tempScreen, false);
			return;
		}else if(wndid==39){
			if(ctrl.id==39007){
				Button mButton=(Button)ctrl;
				mButton.setSprite(ISpriteEx.readSpriteEx(4960000,Integer.parseInt(mButton.m_SaveStr)));
			}
		}else if(wndid==66){
			// Window 66 re-fits to control 66003 only while var 0 is 10; in every other state it
			// uses the default sizing.
			if(c_tempScreen.getVarAt(0).getData()==10){
				c_tempScreen.reSetWnd_py_Height_wndheight(66003);
				return;
			}
		}else if(wndid==70){
			if(ctrl.id==70005){
				c_tempScreen.setWndCtrlPos(ctrl.id);
			}
			m_BusinessTwo.auctioneerWndInit(c_tempScreen, false);
			return;
		}else if(wndid==73){
			// On window 73, every control except 73014 re-runs the money-page init. 73014 uses the
			// default sizing.
			if(ctrl.id!=73014){
				m_BusinessTwo.auctionMoneyInit(c_tempScreen, false);
				return;
			}
		}else if(wndid==88){
			// The calendar grid is rebuilt only when control 88013 changes while var 0 is 1; the
			// window is then sized by the default rule.
			if(ctrl.id==88013&&c_tempScreen.getVarAt(0).getData()==1){
				Grid mGrid=(Grid)ctrl;
				m_Business.setCalendarWnd(mGrid);
			}
		}else if(wndid==93){
		    // The bag grid 93005 has its objects saved after each fill. The window keeps its size.
		    if(ctrl.id==93005){
                Grid.saveGridObj((Grid)ctrl, false);
            }
		    return;
		}else if(wndid==103){
			m_BusinessTwo.openMsgWnd(null, c_tempScreen);
			return;
		}
		//其余情况按控件底部重设窗口高度
		c_tempScreen.wnd_height=ctrl.height+ctrl.py-20;
		c_tempScreen.setWndCtrlPos(ctrl.id);
		if((ctrl.mode&0x80)!=0){
			c_tempScreen.wnd_height=ctrl.height+ctrl.py-20;
		}
	}
	/**
	 * Shows a question dialog from the server and keeps a reply template in its var 2. Byte 3 is
	 * the dialog style and byte 4 is askCount. Parameters 1 to 3 and then 5 onward fill the
	 * template. An optional flag byte after those entries turns on an input box and adds an empty
	 * string slot to the template. Some team and PK requests are answered automatically and show
	 * no dialog.
	 */
	private static void processSplitEquipTwice(PacketProcess m_packet){
		MyGameCanvas.setConnectNowTime(false, false);
		boolean hasBlackListCheck=false;
		byte type=m_packet.getByteParamAt(3);
		int askCount=m_packet.getByteParamAt(4);
		MyDataType askerArry[];
		int flag=0;
		// The flag byte at askCount + 5 exists only when the packet is longer than the fixed part.
		// When it is 1, two more bytes at askCount + 6 and askCount + 7 give the input type and
		// character limit.
		if(m_packet.m_vecPacket.size()>askCount+5){
			flag=m_packet.getByteParamAt(askCount+5);
			if(flag==1){
				hasBlackListCheck=true;
			}
		}
		askerArry=new MyDataType[3+askCount+(hasBlackListCheck?1:0)];
		if(hasBlackListCheck)
			askerArry[askerArry.length-1]=new MyString("");
		Vector listvec=null;
		// Template slots 0 to 2 are parameters 1 to 3. Slot 0 is a command code, slot 1 a subcode
		// and slot 2 the answer, which starts as 1.
		for(int i=0;i<3;++i){
			listvec=m_packet.getVector();
			askerArry[i]=(MyDataType)listvec.elementAt(i+1);
		}
		askerArry[2].setType(1);
		// The asker's extra fields start at parameter 5, so parameter 4, the count itself, is not
		// copied.
		for(int i=0;i<askCount;++i){
			listvec=m_packet.getVector();	
			askerArry[i+3]=(MyDataType)listvec.elementAt(i+5);
		}
		// A 1157 subcode 6 request is declined at once while Business.isaskPkOPpen is false: the
		// answer slot is set to 0 and the template is sent back.
		if(askerArry[0].getData()==1157&&askerArry[1].getData()==6&&!Business.isaskPkOPpen){
			askerArry[2].setType(0);
			PacketProcess.getInstance().createPacekt(askerArry, 0);
			return;
		}
		else if(askerArry[0].getData()==1023){
			// Team invitations, subcode 55, are refused with reply 5 when the user refuses all
			// invitations. They are refused with reply 38 when the same asker, whose id is
			// template slot 3, was refused less than 60 000 ms ago according to
			// EntityManager.s_refusedAskerList.
			if(askerArry[1].getData()==55){
				if(User.refuseOtherAskJoinTeam){
					PacketProcess.getInstance().createPacket(1023, new MyShort((short)5), askerArry[3]);
					return;
				}
				//判断是否是之前拒绝过玩家请求组队
				Integer idArer=new Integer(askerArry[3].getData());
				if(EntityManager.s_refusedAskerList.containsKey(idArer)){
					long refuseTime=((Long)EntityManager.s_refusedAskerList.get(idArer)).longValue();
					if(System.currentTimeMillis()-refuseTime<=1*1000*60){
						//如果在1分钟之内，则为拒绝该玩家
						PacketProcess.getInstance().createPacket(1023, new MyShort((short)38), askerArry[3]);
						return;
					}
				}
			}else if(askerArry[1].getData()==56){
				// A team join request, subcode 56, is answered with 57 while User.TeamAllowJoin is
				// false.
				if(!User.TeamAllowJoin){
					PacketProcess.getInstance().createPacket(1023, new MyShort((short)57), askerArry[3]);
					return;
				}
			}

		}
		String quesString=m_packet.getStringParamAt(0);
		CustomScreen scrren;
		// An empty question opens a dialog on the game screen with callbacks 3005 and 3006 and
		// disables controls 1007 and 1008. Otherwise style 2 uses the same callbacks, and every
		// other style opens a dialog without callbacks or parent.
		if(quesString.equals("")){
			scrren=CtrlManager.EditBox(quesString, "", 3005, 3006, hasBlackListCheck, m_GameScreen,null);
			if(scrren==null)
				return;
			scrren.activeCtrl(1007, false);
			scrren.activeCtrl(1008, false);
        }
		else if(type==1)
			scrren=CtrlManager.EditBox(quesString, "", 0, 0, hasBlackListCheck, null,null);
		else if(type==2)
			scrren=CtrlManager.EditBox(quesString, "", 3005, 3006, hasBlackListCheck, m_GameScreen,null);
		else
			scrren=CtrlManager.EditBox(quesString, "", 0, 0, hasBlackListCheck, null,null);
		if(scrren==null)
			return;
		// The template stored in var 2 is what the dialog's buttons send back, with slot 2 holding
		// the answer.
		scrren.setVarAt(2,askerArry );
		if(hasBlackListCheck){
			// Input type and character limit apply to edit control 1003 only when the input box
			// was requested by the flag byte.
			Edit mEdit=(Edit)scrren.getCtrl(1003);	
			mEdit.setInputType(m_packet.getByteParamAt(askCount+6) );
			mEdit=(Edit)scrren.getCtrl(1003);
			mEdit.setCharLimit(m_packet.getByteParamAt(askCount+7));	
		}

	}
	/**
	 * 处理登陆返回的注册ip地址
	 * @param m_packet
	 */
	private static void processNewAccountIpCmd(PacketProcess m_packet){
		// Prefixes the address with an http scheme, drops queued messages, aborts the game poster
		// and resets its ucCmdDate flags to 0, then logs in again against that URL through
		// Business.LoginServer(true, ...).
		String newip= "http://"+ m_packet.getStringParamAt(0);
		engine.tcpPoster.clearAllMsg();
		engine.tcpPoster.abort();
		engine.tcpPoster.ucCmdDate=0;
		m_Business.LoginServer(true,newip);
	}

	private static void processBuild(PacketProcess m_packet)
	{
		// Short 0 selects one of four build lists, 6 to 9. loadBuild may return a new vector, so
		// each result is stored back into EntityManager. Other values are ignored.
		int nType = m_packet.getShortParamAt(0);
		switch(nType)
		{
		case 6:                EntityManager.m_Bag_Build_Npc = loadBuild(EntityManager.m_Bag_Build_Npc, m_packet);                  break;
		case 7:                EntityManager.m_Bag_Build_Base = loadBuild(EntityManager.m_Bag_Build_Base, m_packet);                 break;
		case 8:                EntityManager.m_Bag_Build_Adorn = loadBuild(EntityManager.m_Bag_Build_Adorn, m_packet);           break;
		case 9:                EntityManager.m_Bag_Build_Special = loadBuild(EntityManager.m_Bag_Build_Special, m_packet);              break;
		default:               break;
		}
	}    
	/**
	 * Appends records of four parameters starting at index 2, with the count in byte 1. With a
	 * count of 2, records come from indexes 2 to 5 and 6 to 9. A null list is replaced by a new
	 * vector, which is why the caller must keep the return value; a count of 0 leaves the list as
	 * it was.
	 */
	private static Vector loadBuild( Vector tempBuild, PacketProcess m_packet ){
		byte m_size = m_packet.getByteParamAt(1);
		if( tempBuild == null ){
			tempBuild = new Vector();
		}

		for( int i = 0; i < m_size; i++ ) {  
			tempBuild.addElement(Utils.dtatVector(4,2 + 4*i,m_packet)); 
		}
		return tempBuild;
	}

	/**
	 * 获得副本各种信息
	 * @param m_PacketProcess
	 */
	private static void FuBen_InFo( PacketProcess m_PacketProcess){
		MyGameCanvas.setConnectNowTime(false, false);
		// Type 3 shows a task description in window 89, opening it if needed, with NPC names
		// resolved through Utils.getTextString against calendarTaskNpcVector. Type 0 keeps
		// parameter 1 as the pending invitation and asks to confirm it on window 3 with that
		// window's control ids 52 and 53.
		int type=m_PacketProcess.getShortParamAt(0);
		switch(type)
		{
			case 3:
				String arrStr = m_PacketProcess.getStringParamAt(2);
				CustomScreen m_wnd=CtrlManager.QueryCustomScreen(89);
				if(m_wnd==null){
				    m_wnd=CtrlManager.openCtrl(89);
				}
			    m_Business.flushCalendarDetailWnd(Utils.getTextString(arrStr, m_Business.calendarTaskNpcVector),m_wnd);
				break;
			case 0:
				EntityManager.m_invite_data=(MyDataType) m_PacketProcess.m_vecPacket.elementAt(1);
				CtrlManager.EditBox(m_PacketProcess.getStringParamAt(2), "", CtrlManager.idWndtoidCtrl(3)+52
						, CtrlManager.idWndtoidCtrl(3)+53, false,
						CtrlManager.QueryCustomScreen(3),null);
				return;
			default:
				break;
		}
		return ;
	}
	private static void FuBen_Item( PacketProcess m_PacketProcess){
		// Index 0 adds boss item records: int 1 is the count and records of four fields start at
		// index 2. They are appended to window 90's var 0 when the window is open, or to a new
		// vector otherwise; openBossItemWnd receives the window, which may be null.
		short index=m_PacketProcess.getShortParamAt(0);
		switch(index)
		{
		case 0:
		{
			CustomScreen m_BossItemWnd=CtrlManager.QueryCustomScreen(90);
			Vector bossItem;
			if(m_BossItemWnd==null)
				bossItem=new Vector();
			else{
				bossItem=(Vector)m_BossItemWnd._getVarAt(0);
			}
			Utils.insertArrayToVector(m_PacketProcess.getIntParamAt(1), 4, 2,m_PacketProcess.m_vecPacket, bossItem);
			m_BusinessOne.openBossItemWnd(m_BossItemWnd, bossItem);
			break;
		}
		default:
			break;
		}
		return ;
	}

	private static void SmsFenbaoCmd(PacketProcess m_packet){
		MyGameCanvas.setConnectNowTime(false, false);
		// Byte 0 is the result. 0 reopens login window 2 and fills account edit 2015, password
		// edit 2016 and button 2011 from Business.m_loginStr. 2 fills the same controls from
		// parameters 1 and 2 and shows them in a message box. Other results are ignored.
		byte es_error_  = m_packet.getByteParamAt(0);
		if ( es_error_ == 0 ){
			CustomScreen m_wnd = CtrlManager.openCtrl(2);
			if(!Utils.dtatVector(3,1,m_packet)[0].equals("")){
				CtrlManager.MessageBox("","账号注册成功!",80,5000L);
			}
			if(m_wnd!=null&&Business.m_loginStr!=null){
				m_wnd.setEditString(2015, Business.m_loginStr[0]);
				m_wnd.setEditString(2016, Business.m_loginStr[1]);
				m_wnd.setButtonString(2011, "修改密码");
			}
			// A fast registration saves the credentials locally before Business.m_loginStr is
			// cleared just below; the opposite order would lose the strings.
			if(Business.isFastRegist){
				Business.isFastRegist=false;
				Utils.SaveRegister(Business.m_loginStr[0], Business.m_loginStr[1]);
			}
			Business.m_loginStr=null;
		}else if ( es_error_ == 2){
			//修改密码 
			String zhanghao  = m_packet.getStringParamAt(1);
			String mima  = m_packet.getStringParamAt(2);
			CustomScreen m_wnd = CtrlManager.QueryCustomScreen(2);
			if(m_wnd!=null){
				m_wnd.setFocusedId(2006);
				m_wnd.setEditString(2015, zhanghao);
				m_wnd.setEditString(2016, mima);
				m_wnd.setButtonString(2011, "修改密码");
			}
			CtrlManager.MessageBox("游客注册成功!","游客账号:"+zhanghao+"_"+"密码:"+mima,160,0L);

		}
	}
	private static void processSeachCmd(PacketProcess m_packet){
		// Byte 0 counts records of three fields from index 1, and only the first record is used.
		// When its id is below 9, window 10 opens with the first record's name passed to
		// setRaceInfo. A count of 0 opens nothing.
		byte count=m_packet.getByteParamAt(0);
		int[] mpuid=new int[count];
		String[] mpname=new String[count];
	    for(int i=0;i<count;++i){
	    	MyDataType[] mpArry=Utils.dtatVector(3,1+i*3,m_packet);
			mpuid[i]=mpArry[0].getData();
			mpname[i]=mpArry[1].toString();
	    }
	    if(count>0&&mpuid[0]<9){
			CustomScreen  screen=CtrlManager. openCtrl(10);
			m_Business.setRaceInfo(screen, mpname[0], 0);
        }
	    MyGameCanvas.setConnectNowTime(false, false);
	}
	
	private static void processDelRoleCmd(PacketProcess m_packet){
		// Byte 1 is the result. 2 returns to the main menu. 3 reopens role window 4 with a fresh
		// screen and clears all entities. 1 replaces the deleted role with an empty placeholder
		// and reselects slot 0.
		if(m_packet.getByteParamAt(1)==2){
			Engine.returnMainMenu("退出游戏 ！！",false);
		}
		else if(m_packet.getByteParamAt(1)==3){
			CtrlManager.openCtrl(4, (byte)2, new CustomScreen(0, 0, 0));
			EntityManager.clearEntity(true);
		}else if(m_packet.getByteParamAt(1)==1){
				int seluid = m_packet.getIntParamAt(0);
				for( int i = 0; i < m_BusinessOne.m_LoginRole.size(); i++ ) {
					// A role is matched by its id in element 0. Its slot is element 6, the same
					// index processLoginRoleCmd uses to place roles, so the placeholder keeps that
					// slot's number and goes back into the same position.
					if( seluid == ((MyDataType[])m_BusinessOne.m_LoginRole.elementAt(i))[0].getData()) {
						MyDataType m_data[] = new MyDataType[] { 
								new MyInteger(0),new MyInteger(0),new MyInteger(0),new MyByte((byte)0),new MyShort((short)1),new MyString("") ,new MyByte((byte)(((MyDataType[])m_BusinessOne.m_LoginRole.elementAt(i))[6].getData()))};
								m_BusinessOne.m_LoginRole.setElementAt(m_data,m_data[6].getData());
							m_Business.selRole(CtrlManager.QueryCustomScreen(4), 0,false);
							CtrlManager.MessageBox("删除成功") ;
							break;
					}
				}
		}
	}
	
	private static void processLoginRoleCmd(PacketProcess m_packet){
		// Opens role window 4 if it is not open, and reopens window 10 when it is already open,
		// before the role list is loaded.
		CustomScreen m_wnd = CtrlManager.QueryCustomScreen(4);
			if( m_wnd == null){
				m_wnd = CtrlManager.openCtrl(4);
				if( CtrlManager.QueryCustomScreen(10) != null )	CtrlManager.openCtrl(10);
			}
			engine.closeMenuWnd();
			m_wnd.disactiveCtrl(4001);
			m_wnd.setWndCtrlActive(4003,true,1);
			m_wnd.setFocusedId(4007);
			String passWord=Business.passWord;
			// A password shorter than 6 characters, or exactly 6 for which
			// AdvancedString.unmeralString returns true, queues the text of control 4002 into
			// BusinessTwo.m_msgVec. A null password counts as length 999 and never queues
			// anything.
			int leng=passWord==null?999:passWord.length();
			if(leng<6||(leng==6&&AdvancedString.unmeralString(passWord))){
				if(m_BusinessTwo.m_msgVec==null){
					m_BusinessTwo.m_msgVec=new Vector();
				}
					m_BusinessTwo.m_msgVec.addElement(m_wnd.getCtrl(4002).getString());
			}
			BusinessOne. correctChatWnd(m_wnd, false);
			m_wnd.setScrollpSpeed();
			m_wnd.titleCtrl(Const.text_str[5]);
			byte roleCount = m_packet.getByteParamAt(0); 
			m_BusinessOne.m_LoginRole = new Vector();
			// Three empty slots are created first, so a login with fewer than three roles still
			// has a placeholder in every slot. The placeholders hold only seven of their 22
			// fields.
			for( int i = 0; i < 3; i ++ ) {
				MyDataType m_data[] = new MyDataType[22];
				m_data[0] = new MyInteger(0);
				m_data[1] = new MyInteger(0);
				m_data[2] = new MyInteger(0);
				m_data[3] = new MyByte((byte)0);
				m_data[4] = new MyShort((short)1);
				m_data[5] = new MyString("");
				m_data[6] = new MyByte((byte)0);
				m_BusinessOne.m_LoginRole.addElement( m_data );
			}
			// Each role is a 22-field record from index 1 and is stored at the slot given by its
			// field 6. With two roles, the records are indexes 1 to 22 and 23 to 44; a slot field
			// outside 0 to 2 makes setElementAt throw.
			for( int i= 0; i< roleCount ; i++ ) {
				MyDataType m_data[] = Utils.dtatVector(22, 1 + 22 * i,m_packet);
				m_BusinessOne.m_LoginRole.setElementAt( m_data,m_data[6].getData());
			}
			MyGameCanvas.setConnectNowTime(false, false);
			m_Business.selRole(m_wnd, 0,false);
	}
	private static void processSysHelpCmd(PacketProcess m_packet){
	    byte type=m_packet.getByteParamAt(0);
	    // Only type 5 is handled, and it opens page 21 of the task window.
	    if(type==5){
	        m_BusinessTwo.openTaskMainWnd(null,21);
	    }
	    
	}
	private static void processShowUpdateCmd(PacketProcess m_packet){
		int type=m_packet.getShortParamAt(0);
		// Type 4 replaces the battle show strings: short 1 is the count and the strings start at
		// index 2. Other types are ignored.
		if(type==4){
			int size=m_packet.getShortParamAt(1);
	        EntityManager.m_battleShowStr = new String[size];
	        for (int i = 0; i < size; i++) {
	        	EntityManager.m_battleShowStr[i] = m_packet.getStringParamAt(i + 2);
	        }
	    }	
     
	}
	private static void processNpcUpdateCmd(PacketProcess m_packet){
		MyGameCanvas.setConnectNowTime(false, false);
		// Short 4 selects the action. 4 moves an existing NPC toward shorts 2 and 3 and sets its
		// LuaID from int 1. 2 removes the NPC. Other values are ignored, as are unknown NPC ids in
		// mode 4.
		int NPC_MODE=m_packet.getShortParamAt(4);
		if(NPC_MODE==4) {
			int NPCID=m_packet.getIntParamAt(0);
			Npc TempNPC = EntityManager.getNpc(NPCID);
			if(TempNPC!=null){
				TempNPC.LuaID=m_packet.getIntParamAt(1);
				TempNPC.m_moveSpeed=m_packet.getShortParamAt(4);
				TempNPC.setTarget((byte)m_packet.getShortParamAt(2),(byte)m_packet.getShortParamAt(3), (byte)-1);//根据服务器返回的信息设置NPC目标位置
			}
		}
		else if(NPC_MODE==2) {
			int NPCID=m_packet.getIntParamAt(0);
			EntityManager.delNpc(NPCID);
		}
	}
			
	/**
	 * Sends command 1033 in a fixed layout: short type, int mid, byte control, int 0, short 1, int
	 * shopIndex, number widened to int, and an empty string. The constant fields are always
	 * written as shown.
	 */
	public static void sendShopCmdPacket(byte type,int mid,int shopIndex,short number,byte control){
		Packet m_Packet = new Packet();
		m_Packet.init( 1033 );			//开始写数据包
		m_Packet.writeShort( type );
		m_Packet.writeInt( mid);
		m_Packet.writeByte(control);
		m_Packet.writeInt(0);
		m_Packet.writeShort( 1 );
		m_Packet.writeInt(shopIndex);
		m_Packet.writeInt(number);
		m_Packet.writeString("");
		engine.exec(m_Packet.toByteArray());
	}
	
	/**
	 * Sends command 1009. Which fields follow the protocol short depends on the protocol. Protocol
	 * 56 sends the protocol alone. Any protocol not listed sends the full set: packetid, quantity,
	 * rect, gridType, contorlId and like.
	 */
	public static void sendItemCmdPacket(short protocol,int packetid,int quantity,byte rect,short contorlId,short gridType,int like){
		Packet m_Packet = new Packet();
		m_Packet.init( 1009 );			//开始写数据包
		m_Packet.writeShort( protocol );
		if(protocol==85||protocol==92){
			m_Packet.writeInt(packetid);
		}
		else if(protocol==29||protocol==30){
			m_Packet.writeInt(packetid);
			m_Packet.writeInt(quantity);
			// Protocols 29 and 30 add one flag byte that is 1 while
			// GameScreen.download_focusedMapObjId is set, that is, not -1.
			if(GameScreen.download_focusedMapObjId!=-1){
				m_Packet.writeByte(1);
			}else{
				m_Packet.writeByte(0);
			}
		}
		else if(protocol==10||protocol==11||protocol==40||protocol==9||protocol==93){
			m_Packet.writeInt(packetid);
			m_Packet.writeInt(quantity);
		}
		else if(protocol==5||protocol==6){
			m_Packet.writeInt(packetid);
			m_Packet.writeByte(rect);
			m_Packet.writeShort(contorlId);
		}
		else if(protocol==3){
			m_Packet.writeInt(packetid);
		}
		else if(protocol==28){
			m_Packet.writeInt(packetid);
			m_Packet.writeInt(quantity);
			m_Packet.writeByte(rect);
			m_Packet.writeShort(gridType);
			m_Packet.writeShort(contorlId);
		} else if(protocol!=56){
				m_Packet.writeInt(packetid);
				m_Packet.writeInt(quantity);
				m_Packet.writeByte(rect);
				m_Packet.writeShort(gridType);
				m_Packet.writeShort(contorlId);
				m_Packet.writeInt(like);
		}
		
		engine.exec(m_Packet.toByteArray());
	}
	/**
	 * Sends command 1004 with int 0, the type, short 0 and int 0 before the three strings. The
	 * strings go in the order uid, whom, content, not the parameter order.
	 */
	public static void sendTalkPacket( int type,String content,String whom,String uid ){
		Packet m_Packet = new Packet();
		m_Packet.init( 1004 );			//开始写数据包
		m_Packet.writeInt( 0 );
		m_Packet.writeShort( type );
		m_Packet.writeShort( 0 );
		m_Packet.writeInt( 0 );
		m_Packet.writeString(uid);
		m_Packet.writeString(whom);
		m_Packet.writeString(content);
		engine.exec(m_Packet.toByteArray());
	}
	public static void sendTaskNPCPacket(int isother,int npcid,short type,short type2,short taskType,int like) {
	    // A non-zero isother request for the NPC already recorded in talkNpcID is dropped. Any
	    // request that goes out records its NPC, so the next automatic request for it is
	    // suppressed.
	    if(isother!=0&&talkNpcID==npcid){
	        return ;
	    }
	    talkNpcID=npcid;
		Packet m_Packet = new Packet();
		m_Packet.init( 2031 );			//开始写数据包
		m_Packet.writeInt( npcid );
		m_Packet.writeInt( like );
		m_Packet.writeShort( type );
		m_Packet.writeShort( type2 );
		m_Packet.writeShort( isother );
		m_Packet.writeShort( taskType );

		engine.exec(m_Packet.toByteArray());
	}
	/**
	 * Sends command 1010 in the same field order that processActionCmd reads from incoming 1010
	 * packets: int 0, user id, x, y, z, like, and then the action code as field 6.
	 */
	public static void sendActionPacket( short protocol,int userId,short x,short y,short z,int like ){
		Packet m_Packet = new Packet();
		m_Packet.init( 1010 );			//开始写数据包
		m_Packet.writeInt( 0 );
		m_Packet.writeInt( userId );
		m_Packet.writeShort( x );
		m_Packet.writeShort( y );
		m_Packet.writeShort( z );
		m_Packet.writeInt( like );
		m_Packet.writeShort( protocol );

		engine.exec(m_Packet.toByteArray());
	}
		

	private static void CreateRole(PacketProcess m_packet){
		// fastGameUse is never set, so the role window receives true only for mode 1.
		boolean fastGameUse=false;
		String name = m_packet.getStringParamAt(0);
		byte name_err_ = m_packet.getByteParamAt(1);
		short mode = m_packet.getShortParamAt(2);
		// Mode 0 records the name as the trial user name, mode 1 continues without checking the
		// error byte, and any other mode is ignored.
		if( mode == 0 ) {
			Business.TryGameUserName=name;
		}
		else if( mode != 1 ) {
			return;
		}
		// The new-role window opens for mode 1, or for mode 0 when the name error byte is 0. It
		// then sends 1602 with byte 1 and int 1.
		if( mode == 1 || name_err_ == 0 ){
			CustomScreen m_wnd = CtrlManager.openCtrl(10);
			m_Business.load_NewRoleWnd(m_wnd, name,mode==1?true:fastGameUse);
			PacketProcess.getInstance().createPacket(1602,new MyByte((byte)1),new MyInteger(1));
		}
	}
	  private static void processLoginFastGame(PacketProcess m_packet){
		  String username=m_packet.getStringParamAt(0);
		  String password=m_packet.getStringParamAt(1);
		  String userremote=m_packet.getStringParamAt(2);
		  // Parameter 3 is read and discarded; only its position matters.
		  m_packet.getStringParamAt(3);
		  int	subgametype=m_packet.getIntParamAt(4);
		  int retsub= m_packet.getIntParamAt(5);
		  int gotoTxgame=m_packet.getIntParamAt(6);
		  String realPwd=m_packet.getStringParamAt(7);
		  byte authtype=m_packet.getByteParamAt(8);
		  byte ostype=m_packet.getByteParamAt(9);
		  byte gameid=m_packet.getByteParamAt(10);
		  // Stores the trial flag and the credentials, and saves the account, password and remote
		  // string locally before deciding whether to reconnect.
		  Business.ucTryGame=m_packet.getByteParamAt(11);
		  Business.accName=username;
		  Business.passWord=password;
		  Utils.saveMyCharacterRms(username,password,userremote);
		  // A gotoTxgame of 0 means no reconnect: the user's info element 41 is reset to 0 when a
		  // user exists, and window 114 is closed.
		  if(gotoTxgame==0){
			  if(EntityManager. s_pUser!=null){
				  ((MyDataType)EntityManager. s_pUser.m_InfoData.elementAt(41)).setType(0);
			  }
			CtrlManager.closeCtrl(114);
			return;
		  }
		  else{
			  // Reuses Connect positionally: subgametype is the usID, retsub the region,
			  // gotoTxgame the port, realPwd the address, and authtype, ostype and gameid the
			  // header bytes. changeURL is true, so unless Engine.isCmNet is 0 the socket URL is
			  // realPwd and gotoTxgame.
			  Connect(subgametype,retsub,gotoTxgame,realPwd,authtype,ostype,gameid,0,"",0,Business.ucTryGame,true);
		  }
	  }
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
        // Byte 11 is the trial flag. When it is 0, the trial user name is cleared before
        // connecting.
        Business.ucTryGame = cmd.getByteParamAt(11);
        if (0 == Business.ucTryGame) {
            Business.TryGameUserName = null;
        }
        // A refused login returns here, so the bind prompt below appears only after the game
        // connection has been started.
        if (!Connect(usID, region, count, sAddr, bTmp1, bTmp2, ucOpenHead, sAddrPort, cmd.getStringParamAt(8), cmd.getIntParamAt(9), Business.ucTryGame, false)) {
            return;
        }
        // A non-empty bind address is kept on the midlet and, when window 4 is open, a confirm box
        // with callback control id screen.id + 13 is shown. When window 4 is not open the address
        // is not stored.
        if (bindAddr != null && !bindAddr.equals("")) {
            CustomScreen screen = CtrlManager.QueryCustomScreen(4);
            if (null != screen) {
                MyMidlet.m_Midlet.BindAddr = bindAddr;
                CtrlManager.EditBox("\u60a8\u7684\u5e10\u53f7\u672a\u7ed1\u5b9a\uff0c\u662f\u5426\u7ed1\u5b9a\u5e10\u53f7\uff1f", "", screen.id + 13, -1, false, screen, null);
            }
        }
    }

    /**
     * Switches from the account poster to the game poster and sends the 1052 login packet. It
     * returns false, stopping and clearing both posters, when count is 0; otherwise it returns
     * true after starting the game poster.
     */
    private static boolean Connect(int usID, int region, int count, String sAddr, byte bTmp1, byte bTmp2, byte ucOpenHead, int sAddrPort, String sAddr_2, int sAddrPort_2, byte ucCmdDate, boolean changeURL) {
        Packet p = new Packet();
        // a zero port means the login was refused
        if (count == 0) {
            if (usID == 1 && sAddr.compareTo("IDOK") != 0) {
                if (sAddr.compareTo("IDFAIL") == 0) {
                }
            }
            engine.tcpAccountPoster.stop();
            engine.tcpAccountPoster.clearAllMsg();
            engine.tcpPoster.stop();
            engine.tcpPoster.clearAllMsg();
            return false;
        }

        // The account poster is stopped and Engine.bIsAccount cleared before the game poster is
        // rebuilt, so replies after this point are read from the game connection.
        engine.tcpAccountPoster.stop();
        engine.tcpAccountPoster.clearAllMsg();
        Engine.bIsAccount = false;
        TCPBase poster = engine.tcpPoster;
        // usID and region are static on TCPBase, so they are shared by every poster and are
        // written again into the login packet below.
        TCPBase.usID = usID;
        poster = engine.tcpPoster;
        TCPBase.region = region;
        engine.tcpPoster.clearAllMsg();
        engine.tcpPoster.abort();
        engine.InitTcpPoster();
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
        engine.tcpPoster.bHeader[0] = bTmp1;
        engine.tcpPoster.bHeader[1] = bTmp2;
        engine.tcpPoster.bOpenHead = ucOpenHead;
        // The login packet carries the user id, region, server line index, discretion flag,
        // ucCmdDate, account and password. It is queued before the poster starts, and bit 0 of the
        // poster's ucCmdDate is set after it is built.
        p.init(1052);
        poster = engine.tcpPoster;
        p.writeInt(TCPBase.usID);
        p.writeInt(region);
        p.writeByte(Business.ServerLineIndex);
        p.writeByte(GameScreen.m_Mdiscretion);
        p.writeByte(ucCmdDate);
        p.writeString(Business.accName);
        p.writeString(Business.passWord);
        engine.exec(p.toByteArray());
        poster = engine.tcpPoster;
        poster.ucCmdDate = (byte) (poster.ucCmdDate | 1);
        engine.tcpPoster.start();
        return true;
    }

    private static void processShopCmd(PacketProcess cmd) throws IOException {
        MyGameCanvas.setConnectNowTime(false, false);
        // Short 0 of 16 only refreshes the money shown in special shop window 40 from int 1. Every
        // other value adds shop items to window 145 and does nothing when that window is not open.
        if (16 == cmd.getShortParamAt(0)) {
            m_BusinessTwo.specialShopFlushMoney(CtrlManager.QueryCustomScreen(40), cmd.getIntParamAt(1));
            return;
        }
        CustomScreen screen = CtrlManager.QueryCustomScreen(145);
        if (null == screen) {
            return;
        }
        int index = 0;
        GameScreen.focusedMapObjId = cmd.getIntParamAt(1);
        short sOffset = cmd.getShortParamAt(4);
        // Item places continue after the items already listed, so a second page appends. With 10
        // items listed and 3 arriving, the new items get places 10 to 12, and the first new record
        // is read from indexes 5 to 10.
        if (m_Business.m_ItemShop != null) {
            index = m_Business.m_ItemShop.size();
        }
        // Each item record has six fields starting at index 5: type, price, name, level, stock and
        // photo. Short 4 is the record count, and stock sets both amount and amountLimit.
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
        // Parameter 3 is not read. The chat line takes the channel from short 1, the level from
        // short 2, the family name, sender name and text from strings 4 to 6, and the sender id
        // from int 0.
        int param2 = cmd.getIntParamAt(0);
        short method = cmd.getShortParamAt(1);
        short lvl = cmd.getShortParamAt(2);
        String _family = cmd.getStringParamAt(4);
        String name = cmd.getStringParamAt(5);
        String msgShow = cmd.getStringParamAt(6);
        Engine.receiveChatMsg(method, 0, msgShow, _family, name, lvl, param2);
    }

    /**
     * Stores map and sprite data that arrives in chunks. Byte 0 selects the notice and a byte
     * buffer carries each chunk. In most pairs of notice codes, the second code also completes the
     * transfer: it saves the result, stores it for later use or requests the next record.
     */
    private static void processMapDataCmd(PacketProcess cmd) {
        int mapId = 0;
        byte noticeType = cmd.getByteParamAt(0);
        try {
            switch (noticeType) {
                // Notices 9 to 16 copy buffer parameter 2 into MapEx's data slots 0, 3 or 4, or
                // update the map images. Notice 16 also saves the map to the record store and
                // loads the compressed data, so it must come after the last 15 or 16 chunk.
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
                    if (16 == noticeType) {
                        MapEx.getInstance().saveMapDataRms();
                        MapEx.getInstance().loadZipData();
                    }
                    break;
                default:
                    switch (noticeType) {
                        // Notice 44 lists map records the client should hold. Names with no stored
                        // record are queued with their checksum byte. A 1311 request is sent only
                        // when the queue grows to one entry, so one download is in flight at a
                        // time and later ones wait for notice 47.
                        case 44:
                            byte sumPage = cmd.getByteParamAt(1);
                            while (mapId < sumPage) {
                                String mapName = cmd.getStringParamAt(mapId + 2);
                                if (null == RMS.LoadRms(mapName, 1)) {
                                    byte crc32Low2 = cmd.getByteParamAt(mapId + 3);
                                    SaveRmsName.addElement(mapName);
                                    SaveRmsIndex.addElement(new Integer(crc32Low2));
                                    if (SaveRmsIndex.size() == 1) {
                                        PacketProcess.getInstance().createPacket(1311, new MyByte((byte) 5), new MyLong((long) crc32Low2));
                                    }
                                }
                                mapId++;
                            }
                            break;
                        // Notice 45 deletes every named record, with the count in byte 1 and the
                        // names from index 2.
                        case 45:
                            byte sumPage2 = cmd.getByteParamAt(1);
                            while (mapId < sumPage2) {
                                RMS.DeletRms(cmd.getStringParamAt(mapId + 2));
                                mapId++;
                            }
                            break;
                        // Notice 47 ends a record download: the buffered data is saved under the
                        // head name, the head is removed from both queues, and the next queued
                        // record, if any, is requested with its checksum byte.
                        case 46:
                        case 47:
                            MapEx.getInstance().dataArrrayCopy(cmd.getBufParamAt(2), 1);
                            if (47 == noticeType) {
                                String name = (String) SaveRmsName.elementAt(0);
                                SaveRmsName.removeElementAt(0);
                                SaveRmsIndex.removeElementAt(0);
                                RMS.saveRms(name, 1, BattleScreen.m_BoosDat);
                                BattleScreen.m_BoosDat = null;
                                if (SaveRmsIndex.size() > 0) {
                                    byte crc32Low3 = ((Integer) SaveRmsIndex.elementAt(0)).byteValue();
                                    PacketProcess.getInstance().createPacket(1311, new MyByte((byte) 5), new MyLong((long) crc32Low3));
                                }
                            }
                            break;
                        default:
                            // The remaining notices carry a map id in int 1 and the chunk in
                            // parameter 3. Notices 31, 33, 35, 39, 41 and 43 finish a png, dat or
                            // image set: the result is stored in ISpriteEx.s_SendData under "png",
                            // "dat" or "img" plus the map id, and the static buffer is cleared for
                            // the next transfer.
                            mapId = cmd.getIntParamAt(1);
                            switch (noticeType) {
                                case 30:
                                case 31:
                                case 38:
                                case 39:
                                    MapEx.getInstance().dataArrrayCopy(cmd.getBufParamAt(3), 2);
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
        // Only subcommands 2 and 5 are handled. 2 creates the logged-in user and starts the game
        // session. 5 stores the server colour index.
        byte subCmd = cmd.getByteParamAt(0);
        User pTmpUser;
        if (2 == subCmd) {
            if (0 == Business.getBusiness().isKemulator()) {
            }
            // A change of user id restarts chat, so messages from a previous character are not
            // kept.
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
            int size = cmd.m_vecPacket.size();
            // Every packet parameter is copied in order, so m_InfoData index n is packet parameter
            // n. processUserAttriCmd relies on this when it writes attributes by index.
            for (int i = 0; i < size; i++) {
                pTmpUser.m_InfoData.addElement(cmd.m_vecPacket.elementAt(i));
            }
            EntityManager.s_pUser = null;
            EntityManager.s_pUser = pTmpUser;
            // Sends action 137 for the new user. An incoming 1010 with action 137 is what enters
            // the game state in processActionCmd.
            sendActionPacket((short) 137, EntityManager.s_pUser.getID(), (short) 0, (short) 0, (short) 0, 0);
            MyGameCanvas.setConnectNowTime(false, false);
            CtrlManager.closeCtrl(4);
            CtrlManager.closeCtrl(10);
            BusinessOne.sendSetReceiveMessage(6, GameScreen.m_showHelp);
            PacketProcess.getInstance().createPacket(1602, new MyByte((byte) 1), new MyInteger((int) 13));
            m_BusinessOne.loadTalkSet();
            ISpriteEx iSpriteEx = EntityManager.s_pUser.pBody;
            // The body image group comes from the photo: for photo 1234567, 1234567 / 100000 * 100
            // = 1200, and the group is 100001200.
            int temp = (photo / 100000) * 100;
            ISpriteEx.setISpriteImg(iSpriteEx, 0, 100000000 + temp, true, EntityManager.s_pUser);
            GameScreen.getInstance().updateHair();
        } else if (6 != subCmd) {
            if (5 == subCmd) {
                // The stored index is byte 1 minus 1. A byte of 0 gives -1, which is saved, but
                // the colours are not re-initialised.
                GameScreen.serverColorIndex = cmd.getByteParamAt(1) - 1;
                Engine.saveSystemSetRms();
                if (GameScreen.serverColorIndex != -1) {
                    m_GameScreen.initColor();
                }
            }
        }
    }

    /**
     * Applies attribute changes. Int 1 is the target id, int 2 the pair count, and the pairs of
     * position and value start at index 3. Other players have only chosen positions mapped, while
     * the user's own info is written at each position directly. Team fields 5, 10, 11, 12 and 13
     * also update the team member record and trigger one window refresh at the end.
     */
    private static void processUserAttriCmd(PacketProcess cmd) throws IOException {
        MyGameCanvas.setConnectNowTime(false, false);
        boolean bTmp = false;
        CustomScreen winPageOne = CtrlManager.QueryCustomScreen(145);
        int targetId = cmd.getIntParamAt(1);
        int attrNum = cmd.getIntParamAt(2);
        int i;
        int attrPos;
        int attrVal;
        MyDataType[] data;
        // An unknown other player ends the handler; only the user and known players are updated.
        if (EntityManager.s_pUser == null || targetId != EntityManager.s_pUser.getID()) {
            OtherPlayer pTmpUser = EntityManager.getOtherPlayer(targetId);
            if (null == pTmpUser) {
                return;
            }
            data = m_Business.queryTeamMember(targetId);
            for (i = 0; i < attrNum; i++) {
                attrPos = cmd.getIntParamAt(i * 2 + 3);
                attrVal = cmd.getIntParamAt(i * 2 + 4);
                // Position 121 is a colour index; values above 10 are ignored for other players.
                // Team fields 5, 10, 11, 12 and 13 go to team record slots 2, 4, 3, 6 and 7.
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
                    // Several positions are stored at a different info index for other players: 8
                    // at 17, 39 at 26, 33 at 2 and 41 at 27. Other positions within the info size
                    // are stored at their own index.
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
                    // Attribute 33 is a flag word. When bit 0x80 is clear, a player in action 3
                    // returns to its normal action, and the move speed is recomputed from the
                    // whole word.
                    if ((0x80 & attrVal) == 0 && pTmpUser.isAction(3)) {
                        pTmpUser.normalaction();
                    }
                    pTmpUser.setMoveSpeed(attrVal);
                } else if (attrPos == 41) {
                    ((MyDataType) pTmpUser.m_InfoData.elementAt(27)).setType(attrVal);
                } else if (attrPos < pTmpUser.m_InfoData.size()) {
                    ((MyDataType) pTmpUser.m_InfoData.elementAt(attrPos)).setType(attrVal);
                }

                // Positions 22 and 23 recolour the name, and 8 recolours it for PK status, only
                // while bit 4 of User.user_show_sign is clear.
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
                // The user's info is written at each attribute's own index before the special
                // handling below, and the previous value is kept in oldData for the flag
                // comparison.
                if (pTmpUser2.m_InfoData != null && attrPos < pTmpUser2.m_InfoData.size()) {
                    MyDataType posType = ((MyDataType) pTmpUser2.m_InfoData.elementAt(attrPos));
                    oldData = posType.getData();
                    posType.setType(attrVal);
                }

                if (attrPos == 8) {
                    MapObject.set_PK_nameColor(pTmpUser2);
                } else if (attrPos == 121) {
                    // A value above 10 hides the syndicate title, resets the user's colour to
                    // palette entry 3 and recolours every other player's name. Values up to 10
                    // select that palette entry and show the title.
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
                    // The stone index is the digit pair below the top two of eight: for 123456789,
                    // 123456789 % 100000000 is 23456789, and dividing by 1000000 gives 23. A value
                    // of 0 means no stone and stores -1.
                    if (attrVal != 0) {
                        byte stone01 = (byte) ((attrVal % 100000000) / 1000000);
                        EntityManager.s_pUser.m_EqtypeIndex = stone01;
                    } else {
                        EntityManager.s_pUser.m_EqtypeIndex = -1;
                    }
                } else if (attrPos == 33) {
                    CustomScreen pc = CtrlManager.QueryCustomScreen(23);
                    // Bit 0x1000000 chooses between two labels for grid item 8 of window 23, but
                    // only while that window's list is on its first entry.
                    if (pc != null && ((StringList) pc.getCtrl(23008)).getSel() == 0) {
                        ((Button) ((Grid) pc.getCtrl(23003)).getGridObj(8)).setText((0x1000000 & attrVal) != 0 ? Const.other_str[74] : Const.other_str[75]);
                    }
                    if ((0x80 & attrVal) == 0 && pTmpUser2.isAction(3)) {
                        pTmpUser2.normalaction();
                    }
                    if ((0x400000 & attrVal) != 0) {
                        User.have_Effect_Banish = true;
                    } else {
                        User.have_Effect_Banish = false;
                    }

                    // Bit 0x800 going from set in the old value to clear in the new one stops the
                    // mini-NPC search.
                    if ((oldData & 0x800) != 0 && (attrVal & 0x800) == 0) {
                        m_GameScreen.SendMsg_findMiniNpc(false);
                    }

                    pTmpUser2.setMoveSpeed(attrVal);
                } else if (attrPos == 9) {
                    if (winPageOne != null) {
                        m_BusinessOne.itWndFlushMoney(winPageOne);
                    }
                } else if (attrPos == 69) {
                    if (null != winPageOne && winPageOne.getVarAt(0).getData() == 1) {
                        // Position 69 keeps only the last two decimal digits as the selection, so
                        // 1203 selects 3, and only while window 145 is in mode 1.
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

        // One team window refresh covers all the team fields changed in this packet.
        if (bTmp) {
            m_BusinessOne.itctrl_wnd_command(CtrlManager.QueryCustomScreen(145), 4, -1, 1);
        }
    }


    /*   VIP商店   */
    private static void processVipShopCmd(PacketProcess unpack) throws IOException
    {
        // Works only while window 145 is open. gid 5 sets the focused object id from int 1. gid 1
        // adds items to the VIP shop lists and reloads the grid. It returns without changes when
        // those lists have not been created.
        byte gid = unpack.getByteParamAt(0) ;
        MyGameCanvas.setConnectNowTime(false, false);
        CustomScreen pNowWnd = CtrlManager.QueryCustomScreen(145);
        if(pNowWnd==null)
            return ;
        switch(gid)
        {
            case 5:
            {
                GameScreen.download_focusedMapObjId = unpack.getIntParamAt(1);
                GameScreen.focusedMapObjId = GameScreen.download_focusedMapObjId;
            }
            break;
            case 1://新增物品到商店
            {
                if( m_Business.m_vipShopItem==null )
                    return ;
                byte typeNumber = unpack.getByteParamAt(1);
                for( short i = 0 ; i < typeNumber ;i++ )
                {
                    // 每件物品占6个参数
                    int base = (i<<2)+ (i<<1) ;
                    // For record i, base is i*6, so record 2 reads its type at 14, its category at
                    // 15, price at 16, name at 17, description at 18 and photo at 19. The category
                    // is 1-based and picks one of m_Business.m_vipShopItem's vectors.
                    ItemEx skin = new ItemEx(i, unpack.getIntParamAt(base+2), 1) ;
                    skin.money = unpack.getIntParamAt(base+4) ;
                    skin.name = unpack.getStringParamAt(base+5) ;
                    skin.m_itDescri = unpack.getStringParamAt(base+6) ;
                    skin.m_Photo = unpack.getShortParamAt(base+7) ;
                    m_Business.m_vipShopItem[unpack.getByteParamAt(base+3)-1].addElement(skin) ;
                }
                
                m_BusinessOne._reLoadBagObject(pNowWnd, 145005, 145003 , 
                        2 , -1 , -1);
            }
            break ;
        }
    }

    /*回装外形图片*/
    private static void processEquipPhoto(PacketProcess unpack) throws IOException{
        int i;
        // Pairs of position byte and image id start at index 4, with the count in byte 3. State 3
        // dresses the preview in window 7, state 5 dresses battle and shown pets, and any other
        // state dresses a map player and its battle copy.
        byte stateId = unpack.getByteParamAt(0);
        int playerId = unpack.getIntParamAt(1);
        byte equipNum = unpack.getByteParamAt(3);
        if (EntityManager.s_pUser == null) {
            return;
        }

        if (stateId == 3) {
            CustomScreen customScreen = CtrlManager.QueryCustomScreen(7);
            if(customScreen!=null){
                final Button render_ctrl = (Button) customScreen.getCtrl(7005);
                //获取坐骑装饰
                for(i = 0;i<equipNum;i++){
                    // The mount is set first because it replaces the control's sprite; the parts
                    // loop then dresses whichever sprite the control holds. With two pairs, the
                    // second is at parameters 6 and 7.
                    if (unpack.getByteParamAt(2 * i + 4) == OtherPlayer.PLAYER_HORSE_POSITION) {//坐骑
                        int horseId = unpack.getIntParamAt(i*2+5);
                        final ISpriteEx petImg= Engine.createMounts(horseId,false, playerId / 100000, null);
                        render_ctrl.setSprite(petImg);
                    }
                }
                for(i=0;i<equipNum;i++){
                    final ISpriteEx photo = render_ctrl.getSprite();
                    setMapObjISpriteImg(photo,unpack.getByteParamAt(i*2+4),unpack.getIntParamAt(2*i+5),true,null);
                }
            }
            return;

        }
        if(stateId == 5){//查看宠物战斗形象装备变化
            ISpriteEx tempSpriteEx1 ;
            ISpriteEx tempSpriteEx2 ;
            MapObject battlePlayer = BattleScreen.getBattlePlayer(playerId);
            MapObject sharePet = EntityManager.getShowPet(playerId);

            // Pet images are applied to every pair directly, without the low-memory filter used
            // for players.
            for(i = 0;i<equipNum;i++){
                if(battlePlayer!=null){
                    tempSpriteEx1 = battlePlayer.pBody;
                    byte position1 = unpack.getByteParamAt(2*i+4);
                    ISpriteEx.setISpriteImg(tempSpriteEx1,position1,unpack.getIntParamAt(i*2+5));
                }
                if(sharePet != null){
                    tempSpriteEx2 = sharePet.pBody;
                    byte position2 = unpack.getByteParamAt(2*i+4);
                    ISpriteEx.setISpriteImg(tempSpriteEx2,position2,unpack.getIntParamAt(i*2+5));
                }
            }
            return;
        }
        OtherPlayer battlePlayer = BattleScreen.getBattlePlayer(playerId);
        OtherPlayer tempPlayer = null;
        boolean  user = false;
        //------------找到相应的玩家并保存在变量temPlayer，user用来判断是否是主人
        if(playerId == EntityManager.s_pUser.getID()){
            tempPlayer = EntityManager.s_pUser;
            user = true;
        }else{
            tempPlayer = EntityManager.getOtherPlayer(playerId);
        }
        //取坐骑装备
        if (tempPlayer != null) {
            for (i = 0; i < equipNum; i++) {
                if (unpack.getByteParamAt(i * 2 + 4) == OtherPlayer.PLAYER_HORSE_POSITION) {//坐骑
                    int horseId = unpack.getIntParamAt(i * 2 + 5);
                    // A mount id of 0 removes the mount but still calls createMounts with it, so
                    // the player's sprite is rebuilt without one.
                    if(horseId==0){
                        tempPlayer.haveHorse=false;
                        Engine.createMounts(horseId, true, tempPlayer.getLookFace() / 100000, tempPlayer);
                    }else {
                        tempPlayer.haveHorse=true;
                        Engine.createMounts(horseId, false, tempPlayer.getLookFace() / 100000, tempPlayer);
                    }
                }
            }
        }
        //-------取玩家装备信息
        for(i= 0 ;i<equipNum;i++){
            if(tempPlayer!=null){
                setMapObjISpriteImg(tempPlayer.pBody, unpack
                        .getByteParamAt(2 * i + 4),unpack.getIntParamAt(i*2+5),user,tempPlayer);
            }
            if(battlePlayer!=null){
                setMapObjISpriteImg(battlePlayer.pBody, unpack
                        .getByteParamAt(2 * i + 4),unpack.getIntParamAt(i*2+5),false,battlePlayer);
            }
        }
        if(playerId == EntityManager.s_pUser.getID()){
            m_GameScreen.updateHair();
        }

        // A battle copy already marked dead is put back into mode 3 after re-dressing, so the new
        // images do not leave it looking alive.
        if(battlePlayer != null){
            BattlePlayer tempBp = (BattlePlayer)battlePlayer;
            if(tempBp.m_Status_Dead){
               tempBp.setMode((byte)3);
            }
        }

    }

    /**
     * In low-memory mode only body positions 0, 2, 4, 9, 11 and 21 are loaded, and other parts
     * keep their current image. Otherwise every position is passed on.
     */
    private static void setMapObjISpriteImg(ISpriteEx pthis, int data,
                                            int groupType, boolean customLook,MapObject mapObject) {
        // 内存较小时只加载部分部位
        if (MyGameCanvas.m_isMemorySmall) {
            if ( data!=0 && data!=2&&data!=4&&data!=9&&data!=11&&data!=21 )
                return;
        }

            ISpriteEx.setISpriteImg(pthis, data, groupType, customLook, mapObject);
    }

    /*宠物评分网络包控制*/
    private static void processPetScoreCmd(PacketProcess unpack) throws IOException
    {
        MyGameCanvas.setConnectNowTime(false, false);
        // Short 0 selects the action. 5 focuses control 57004 and re-fits window 57. 10 and 14
        // re-fit window 57 and open window 94. 12 builds the made-equipment menu. 13 shows string
        // 1 in a message window. Other values only clear the connect timer.
        switch(unpack.getShortParamAt(0))
        {
            case 5 :
            {
                CustomScreen submit = CtrlManager.QueryCustomScreen(57);
                if( submit!=null )
                {
                    submit.setFocusedId(57004);
                    BusinessOne.correctChatWnd(submit, false);
                }
            }
                break ;
            case 10 :
            {
                MyGameCanvas.setConnectNowTime(false, false);
				BusinessOne.correctChatWnd(CtrlManager.QueryCustomScreen(57), false);
				CtrlManager.openCtrl(94);
			}
				break ;
			case 12 :
			{
                MyGameCanvas.setConnectNowTime(false, false);
                creatMadeEquipMenu(unpack);
            }
			break ;
			case 14 :
			{
				MyGameCanvas.setConnectNowTime(false, false);
				BusinessOne.correctChatWnd(CtrlManager.QueryCustomScreen(57), false);
				CtrlManager.openCtrl(94);
			}
			break ;

			case 13:
			{
                String chat = unpack.getStringParamAt(1);
                m_BusinessTwo.openMsgWnd(chat , null );
			}
			break ;
            
		}
    }
    
    /*网络包控制战斗结束*/
    private static void processBattleEndCmd(PacketProcess unpack) throws IOException
    {
        // When byte 0 is 1, a confirm box with callbacks 123 and 124 is shown. Its var 1 is a
        // deadline 30000 ms from now, var 7 is 1 and var 8 the prompt. processArenaCmd uses the
        // same pattern with 60000 ms and var 7 set to 2.
        byte inteam = unpack.getByteParamAt(0);
        if ( inteam ==1) 
        {
            CustomScreen qin = CtrlManager.EditBox(Const.other_str[323],
                    "", 123, 124, false,
                    null, null);
            if (qin != null) {
                qin.setVarAt(1, new MyLong(System.currentTimeMillis()
                        + 30000L));
                qin.setVarAt(7, new MyInteger(1));
                qin.setVarAt(8, new MyString(Const.other_str[323]));
            }
        }
    }
    
    /*网络包控制竞技场*/
    private static void processArenaCmd(PacketProcess unpack) throws IOException
    {
        CustomScreen qin;
        // Short 0 of 0 shows a timed confirm box with a 60000 ms deadline and var 7 set to 2. 1
        // closes window 1.
        switch(unpack.getShortParamAt(0))
        {
            case 0:
            {
                qin = CtrlManager.EditBox(Const.other_str[9],
                       "", 125, 126, false,
                       null, null);
                if (qin != null) 
                {
                    qin.setVarAt(1, new MyLong(System.currentTimeMillis()
                            + 60000));
                    qin.setVarAt(7, new MyInteger(2));
                    qin.setVarAt(8, new MyString(Const.other_str[9] ));
                }
            }
            break;
            
            case 1:
            {
                CtrlManager.closeCtrl(1);
            }
            break;
        }
    }
    
    private static void processRehearseCmd(PacketProcess pack) throws IOException
    {
        // Only short 0 of 3 is handled: while window 3 is open, parameter 2 becomes the pending
        // invitation and a confirm box is shown with window 3's control id 29.
        switch(pack.getShortParamAt(0))
        {
            case 3:
            {
                CustomScreen qin = CtrlManager.QueryCustomScreen(3) ;
                if (qin != null)
                {
                    EntityManager.m_invite_data = ( MyDataType )pack.m_vecPacket.elementAt( 2 ) ;
                    CtrlManager.EditBox(Const.other_str[563],
                            "", CtrlManager.idWndtoidCtrl(3)+29, -1, false, qin, null);
                }
            }
        }
    }
    //---------------------快捷栏，技能配置
    private static void processShortCutCmd(PacketProcess pack) throws IOException
    {
        MyDataType[] sccpk;
        CustomScreen p = CtrlManager.QueryCustomScreen(122);
        // Byte 0 selects the shortcut list. 1 replaces the main bar, 6 the battle bar, and 2 the
        // skill setting list when window 122 is open. 0 and 8 update or add one entry. In every
        // case the shortcut window and the background are refreshed afterwards.
        byte type = pack.getByteParamAt(0);
        switch(type)
        {
            case 1:
            {
                EntityManager.m_shortCutDB.removeAllElements( );
				// Lists are rebuilt from records of four parameters starting at index 2, with the
				// count in byte 1.
				Utils.insertArrayToVector( pack.getByteParamAt(1) , 4 , 2 , pack.m_vecPacket , EntityManager.m_shortCutDB );
            }
            break;
            case 2:
            {
    			MyGameCanvas.setConnectNowTime(false, false);
                if( p!=null )
                {
                    m_Business.m_shortCutSet_skill.removeAllElements() ;
                    Utils.insertArrayToVector( pack.getByteParamAt( 1 ) , 4 , 2 , pack.m_vecPacket , m_Business.m_shortCutSet_skill) ;
                }
            }
            break ;
    		case 6:
    		{
                EntityManager.m_shortCutDB_battle.removeAllElements( );
				Utils.insertArrayToVector( pack.getByteParamAt(1) , 4 , 2 , pack.m_vecPacket , EntityManager.m_shortCutDB_battle );
    		}
    	    break ;
            case 0:
    	    case 8:
    	    {
    			MyGameCanvas.setConnectNowTime(false, false);
    			// The entry is found by the key in byte 2. A found entry has its fields
    			// overwritten in place from parameters 1 onward, so every holder of that array
    			// sees the change. An unknown key appends four parameters from index 1 instead.
    			sccpk= EntityManager.getShortCutDB(pack.getByteParamAt(2),
                        type==8 ? EntityManager.m_shortCutDB_battle : EntityManager.m_shortCutDB );
                if( sccpk!= null )
                {
    				for( int i=0 ; i < sccpk.length ; i++ )
                    {
                        sccpk[i] = (MyDataType) pack.m_vecPacket.elementAt( i+1 );
                    }
                }
                else
    				(type==8 ? EntityManager.m_shortCutDB_battle : EntityManager.m_shortCutDB)
                            .addElement( Utils.dtatVector( 4 , 1 , pack.m_vecPacket ) );
            }
            break ;

        }
        // The skill window and the main window's background are refreshed whatever the type, even
        // when nothing was stored.
        if( p!=null )
            m_BusinessOne.shortCutWndInit_1( p );
		CustomScreen m = CtrlManager.QueryCustomScreen( 3 ) ;
		if( m!=null )
			MyGameCanvas.getInstance().initBackGroundImg( MyGameCanvas.m_true_cw_5800 , MyGameCanvas.m_true_ch_5800 ) ;
    }
    
    /* 即时直接的数据处理 */
    private static void processActionCmd(PacketProcess pack) throws IOException
    {
        MyGameCanvas.setConnectNowTime(false, false);
        // Handles the action code in short 6. The other fields are int 1 id, shorts 2 to 4
        // coordinates and int 5, in the layout that sendActionPacket writes. Unknown codes only
        // clear the connect timer.
        short cd = pack.getShortParamAt(6);
        switch(cd)
        {
            case 102:
            {
                EntityManager.deleteShowPet_ByPlayer( pack.getIntParamAt(1) ) ;
            }
            break ;

            case 106:
            {
            	engine.enterState(16384, true);
            }
            break ;

            // Action 131 moves the user, an other player or an NPC to shorts 2 and 3. An NPC's
            // coordinates are written into info slots 1 and 2 and then applied through
            // updatePosition. An unknown id is ignored.
            case 131:
            {
                MapObject objg;
                if(EntityManager.s_pUser==null)
                    return ;

                int val = pack.getIntParamAt(1);
                if( val==EntityManager.s_pUser.getID())
                    objg = (MapObject)EntityManager.s_pUser ;                        //----人物自己
                else
                {
                    objg = (MapObject)EntityManager.getOtherPlayer(
                            val) ;
                    if( objg==null )
                    {
                        Npc npc = EntityManager.getNpc( val );

                        if (npc == null )
                            return ;

                        npc.m_InfoData.setElementAt( new MyShort( pack.getShortParamAt( 2 ))  , 1 ) ;
                        npc.m_InfoData.setElementAt( new MyShort( pack.getShortParamAt( 3 )) , 2 ) ;
                        npc.updatePosition() ;
                    }
                }

                if( objg!=null )
                    objg.setMapPosition( pack.getShortParamAt( 2 ) , pack.getShortParamAt( 3 ) )  ;
            }
            break ;

            // Action 137 completes entry into the game. A running load indicator jumps to 100, the
            // game state 16384 is entered, the user's shown pet is added and any pending automatic
            // route resumes.
            case 137:
            {
                if( EntityManager.s_pUser==null )
                    return ;
                if( MyGameCanvas.loadPercent!=0 )
                    MyGameCanvas.loadPercent = 100 ;
                engine.enterState( 16384 , true );
                EntityManager.addShowPetForUser( );
                m_Business.autoFindRoadCtrl();
            }
            break ;

            case 141:
            {
                // 删除对象
                int id = pack.getIntParamAt(1);

                if( MapObject.focusedMapObj!=null && MapObject.focusedMapObj.getID()== id )
                    MapObject.setFocuseMapObject(null);

                // Ids from 1 to 299999 are removed as NPCs, and ids from 1000000 to 999999999 as
                // other players. Any other id only loses focus if it had it.
                if(  id>=1 && id<=299999 )  // NPC
                    EntityManager.delNpc(id);
                else if( id>=1000000 && id<=999999999 )  // 玩家
                    EntityManager.delOtherPlayer(id) ;
            }
            break ;

            // Action 186 opens the window whose id is int 5 and then sets it up according to short
            // 3. The same argument means different things for each window, and windows without a
            // case are only opened.
            case 186:
    		{
                int id = pack.getIntParamAt(5);
                CustomScreen p = CtrlManager.openCtrl(id);
                short arg = pack.getShortParamAt(3);
                switch(id)
                {
                    case 7:
                        m_Business.openPlayerStatus(p, arg == 1 ? 0 : 10, 0,
                                new MyInteger(arg == 1 ? EntityManager.s_pUser.getID() : 0));
                        break;
                    case 8:
                        if( p.getVarAt(1).getData() == 0 )
                            p.getVarAt(0).setType(10);
                        m_Business.playerStatusInit(p, true);
                        break;
                    case 11:
                        p.setVarAt(0, new MyInteger(arg));
                        break;
                    case 12:
                        if( arg == 2895 )
                            m_Business.openFriendWnd(p, 4);
                        else
                            m_Business.openFriendWnd(p, 0);
                        break;
                    case 25:
                        m_BusinessOne.openEquipRepeWnd(p);
                        break;
                    case 34:
                        m_BusinessTwo.openSynListWnd(p, 12);
                        break;
                    case 35:
                        m_Business.openSkillLL(p, 1, arg);
                        break;
                    case 39:
                        m_BusinessOne.tabFirst(p, arg);
                        break;
                    case 40:
                        m_BusinessTwo.openSpeicalShopWnd(p, arg);
                        break;
                    case 43:
                        // Window 43 shows achievement details only for arguments 2893 and 2894;
                        // any other argument leaves it as opened.
                        if( arg == 2893 )
                            m_BusinessTwo.openAchDetailWnd(null, 0, 0, 3);
                        else if( arg == 2894 )
                            m_BusinessTwo.openAchDetailWnd(null, 0, 0, 2);
                        break;
                    case 46:
                        m_BusinessTwo.openSecurityWnd(p, arg);
                        break;
                    case 48:
                    	if( arg == 2896 )
                    		m_Business.currMapWndInit( null,  1 );
                        break;
                    case 52:
                        if( arg == 0 )
                        {
                            p.initPageData(52002, 1518, 10,
                                    ((Grid) p.getCtrl(52002)).getSelMaxLine(), null);
                            p.notifyFlushPage(0);
                        }
                        break;
                    case 57:
                        if( arg == 2891 )
                            m_Business.madeEquipInit(
                                    p,
                                    2891,
                                    new MyInteger( 0 ),
                                    new MyInteger( 0 ),
                                    new MyInteger( 0 ));
                        else
                            m_Business.madeEquipInit(
                                    p,
                                    arg,
                                    new MyInteger( 0 ),
                                    new MyByte( (byte)0 ),
                                    new MyShort(  (short)0 ));
                        break;
                    case 59:
                        m_BusinessTwo.openSynTechWnd(p, 42, arg);
                        break;
                    case 66:
                        if( arg == 2816 )//取得每日任务
                            m_BusinessTwo.openTaskMainWnd(p, 10);
                        break;
                    case 67:
                        p.getVarAt(0).setType(arg);
                        break;
                    case 70:
                        m_BusinessTwo.openAuctioneerWnd(p, arg);
                        break;
                    case 73:
                        m_BusinessTwo.openAuctionMoneyWnd(p);
                        break;
                    case 88:
                        m_Business.openCalendarWnd(p, 1, 0);
                        break;
                    case 103:
                        // Window 103 is closed and reopened only while the battle screen is open,
                        // so it is rebuilt on top of it.
                        if( CtrlManager.QueryCustomScreen(24) != null )
                        {
                            CtrlManager.closeCtrl(id);
                            CtrlManager.openCtrl(id);
                        }
                        break;
                    case 105:
                        m_BusinessTwo.openMailReceWnd(p, 0, 0);
                        break;
                    case 114:
                        p.getVarAt(0).setType(1);
                        break;
                    case 145: {
						// Maps the argument to a state and layer. 2880 gives state 2 layer 0, 2879
						// state 1 layer 0, 2811 state 3 layer 0, 2810 state 3 layer 1, and 2890
						// state 6 layer 2. Any other argument is the state itself on layer 0, so 4
						// opens state 4 layer 0.
						short state = 6;
						int layer = 1;
						
						switch( arg ){
							case 2880:	state = 2;	layer = 0;	break;								
							case 2879:	state = 1;	layer = 0;	break;
							case 2811:	state = 3;	layer = 0;	break;								
							case 2810:	state = 3;				break;
							case 2890:				layer = 2;	break;								
							default:	state = arg;	layer = 0;	break;
						}					
						m_BusinessOne.openItCtrlWnd(null, state, layer, 0);
					}
					break;
                    default:
                        break;
                }
            }
            break ;

            case 230:
            {
                // Action 230 closes window int 5, and also the menu window when the close
                // succeeded.
                if( CtrlManager.closeCtrl(pack.getIntParamAt(5)) )
                    engine.closeMenuWnd();
            }
            break ;

            case 250:
            {
                int id = pack.getIntParamAt(5);
                CustomScreen p = CtrlManager.openCtrl(id);
                if( id == 56 )
                    m_Business.openFormulaWnd(p, pack.getShortParamAt(3), pack.getIntParamAt(2));
            }
            break ;

            case 148:
            {
                if( EntityManager.s_pUser==null )
                    return ;
                // Action 148 is answered by sending action 148 back with like set to 1.
                sendActionPacket((short) 148, EntityManager.s_pUser.getID(), (short) 0,
                        (short) 0, (short) 0, 1);
            }
            break ;

            case 149:
            {
                MyMidlet.m_Midlet.exit(true);
            }
            break ;
        }
       
    }

    /*获取地图信息请求地图图片*/
    private static void processMapInfoCmd(PacketProcess unpack) throws IOException 
    {
            	
        // Reads the new map: player id, game map id, map id, name, line and a new-map flag. Bytes
        // 6 and 7 are read and dropped. Bytes 8 and 9 are the user's next map coordinates.
        int playerId = unpack.getIntParamAt(0);
        int gameMapID = unpack.getIntParamAt(1);
        int mapId = unpack.getIntParamAt(2);
        String name=unpack.getStringParamAt(3);
        short lineId = unpack.getShortParamAt(4);
        byte isNew = unpack.getByteParamAt(5);
        unpack.getByteParamAt(6);
        unpack.getByteParamAt(7);
        boolean isEnterMap = isNew == 1;
        MapEx map = MapEx.getInstance();

        // Resets user state tied to the old map: the target position, any route, the mini-NPC
        // search, the syndicate name colour and the title display.
        if (null != EntityManager.s_pUser) {
            EntityManager.s_pUser.newMapX = -1;
            EntityManager.s_pUser.newMapY = -1;

            if(Business.m_findPathVec!=null)
                Business.m_findPathVec.removeAllElements();

            User.nextMapX = (byte) unpack.getByteParamAt(8);
            User.nextMapY = (byte) unpack.getByteParamAt(9);
            m_GameScreen.SendMsg_findMiniNpc(false);
            EntityManager.s_pUser.Syn_Color = Const.colorValArray[3];
            MapObject.set_PK_nameColor(EntityManager.s_pUser);
            OtherPlayer.DrawTitleKey = 0x0;
        }

        /*清除所有动态怪物和人物*/
        EntityManager.clearEntity(false);

        // For a newly entered map, action 209 reports in z whether a stored copy exists, 1 or 0,
        // with the game map id as like. The stored or blank map is then loaded before setMap.
        if (isNew == 1) {
            int custMapIndex = map.haveRmsMap(gameMapID, lineId) ? 1 : 0;
            sendActionPacket((short) 209, playerId, (short) 0, (short) 0,
                    (short) custMapIndex, (short) gameMapID);
            map.loadRmsMap(custMapIndex != 0, gameMapID);
        }

        map.setMap(mapId, playerId, gameMapID, name, lineId, isEnterMap);

    }

	/** 处理地图传送点 */
	private static void processMapPortalCmd(PacketProcess packet)
			throws IOException {
		// Byte 0 selects the update. 0 replaces the portal list, 2 changes walk and flight
		// blocking for several cells, and 3 replaces one tile and its turn bit.
		switch (packet.getByteParamAt(0)) {
		case 0:
			EntityManager.switchPointsList.removeAllElements();
			EntityManager.m_switchPointDB.removeAllElements();

			byte b = packet.getByteParamAt(1);
			// Each portal is four parameters from index 2: fields 1 and 2 are its position and
			// field 3 its name. A MapObject of type 1024 is created for each portal so it can be
			// drawn.
			for (int i = 0; i < b; i++) {
				MyDataType[] data = new MyDataType[6];
				data[0] = (MyDataType) packet.m_vecPacket.elementAt(2 + i * 4);
				data[1] = (MyDataType) packet.m_vecPacket.elementAt(3 + i * 4);
				data[2] = (MyDataType) packet.m_vecPacket.elementAt(4 + i * 4);
				data[3] = (MyDataType) packet.m_vecPacket.elementAt(5 + i * 4);
				EntityManager.switchPointsList.addElement(data);

				MapObject obj = new MapObject(0, 0, (byte) 0, 2010000, 0, 0);
				obj.m_Name = data[3].toString();
				obj.m_ObjType = 1024;
				obj.setMapPosition(data[1].getData(), data[2].getData());
				EntityManager.m_switchPointDB.addElement(obj);
			}

			// 每个传送点后续的两个附加字段紧跟在传送点列表之后
			for (int i = 0; i < b; i++) {
				MyDataType[] data = (MyDataType[]) EntityManager.switchPointsList
						.elementAt(i);
				// The two extra fields for each portal start right after the last portal, at index
				// 4*b + 2. With three portals, records use indexes 2 to 13 and the pairs are at 14
				// and 15, 16 and 17, and 18 and 19.
				data[4] = (MyDataType) packet.m_vecPacket.elementAt((b - 1) * 4 + 5
						+ 1 + i * 2);
				data[5] = (MyDataType) packet.m_vecPacket.elementAt((b - 1) * 4 + 5
						+ 2 + i * 2);
			}
			break;
		case 2: {
			short nCount = packet.getShortParamAt(1);
			if (MapEx.getInstance() == null) {
				return;
			}
			else {
				// Each change is three bytes: x, y and a turn code. The cell index is cols*y + x,
				// stored as one bit at byte index/8 with mask s_sBinDataIndex[index%8]. With cols
				// 40, x 5 and y 2, the index is 85, in byte 10 at bit position 5.
				for (int i = 0; i < nCount; i++) {
					int nIndex = MapEx.cols
							* packet.getByteParamAt(3 + i * 3)
							+ packet.getByteParamAt(2 + i * 3);
					byte nTurn = packet.getByteParamAt(4 + i * 3);
					// Coordinates are signed bytes, so a negative index is skipped rather than
					// written.
					if (nIndex < 0) {
						continue;
					}
					if (MapEx.getInstance().m_pszBlockCell != null
							&& nIndex / 8 < MapEx.getInstance().m_pszBlockCell.length) {
						// The units digit of the turn code controls walk blocking and the tens
						// digit controls flight blocking; 0 clears the bit and anything else sets
						// it. A code of 10 clears the walk bit and sets the flight bit.
						if (nTurn % 10 == 0) {
							MapEx.getInstance().m_pszBlockCell[nIndex / 8] &= (byte) ~MapTile.s_sBinDataIndex[nIndex % 8];
						}
						else {
							MapEx.getInstance().m_pszBlockCell[nIndex / 8] |= MapTile.s_sBinDataIndex[nIndex % 8];
						}
					}
					if (MapEx.getInstance().m_pszBlockCellFlight != null
							&& nIndex / 8 < MapEx.getInstance().m_pszBlockCellFlight.length) {
						if (nTurn / 10 == 0) {
							MapEx.getInstance().m_pszBlockCellFlight[nIndex / 8] &= (byte) ~MapTile.s_sBinDataIndex[nIndex % 8];
						}
						else {
							MapEx.getInstance().m_pszBlockCellFlight[nIndex / 8] |= MapTile.s_sBinDataIndex[nIndex % 8];
						}
					}
				}
			}
		}
			break;
		case 3: {
			MapEx map = MapEx.getInstance();
			if (map == null) {
				return;
			}

			int nIndex = MapEx.cols * packet.getByteParamAt(2)
					+ packet.getByteParamAt(1);
			byte nTileIndex = packet.getByteParamAt(3);

			byte cBlock = packet.getByteParamAt(4);
			if (nIndex < 0) {
				break;
			}
			// The tile is written only while a block array exists and the index is inside the tile
			// array. Block values other than 0 or 1 leave the turn bit unchanged.
			if (map.m_pszBlockCell != null && MapEx.s_pArrayTile != null
					&& nIndex < MapEx.s_pArrayTile.length) {
				MapEx.s_pArrayTile[nIndex] = nTileIndex;
			}

			if (map.m_pszTurnData != null
					&& (nIndex >> 3) < map.m_pszTurnData.length) {
				if (cBlock == 0) {
					map.m_pszTurnData[nIndex >> 3] &= (byte) ~MapTile.s_sBinDataIndex[nIndex % 8];
				}
				else if (cBlock == 1) {
					map.m_pszTurnData[nIndex >> 3] |= MapTile.s_sBinDataIndex[nIndex % 8];
				}
			}

			// A zero scroll with the redraw flag repaints the map so the changed tile shows at
			// once.
			MapEx.getInstance().scroll(0, 0, true);
		}
			break;

		default:
			break;
		}
	}

	/** 处理NPC状态 */
	private static void processActNpcInfo(PacketProcess packet)
			throws IOException {
		// Sets the NPC flag of the NPC whose id is int 1 from byte 2.
		int nGUID = packet.getIntParamAt(1);
		EntityManager.updateNpcFlag(nGUID, packet.getByteParamAt(2));
	}

	/** 寻路 */
	private static void processFindRoadCmd(PacketProcess packet)
			throws IOException {
		Vector data = packet.m_vecPacket;
		// Parameter 0 counts records of eight fields from index 1. They are appended to the route
		// list without clearing it, and the on-screen NPC list is then recomputed. A count of 0
		// changes nothing.
		int nCount = ((MyDataType) data.elementAt(0)).getData();

		if (nCount == 0) {
			return;
		}

		for (int i = 0; i < nCount; i++) {
			MyDataType[] dwData = Utils.dtatVector(8, 8 * i + 1, packet);
			EntityManager.m_mapFindRoadVec.addElement(dwData);
		}

		EntityManager.m_npcVecInScreen = m_Business.findScreenNpc();

	}

	/** 处理其它人物的添加，替换 */
	private static void processOtherPlayerCmd(PacketProcess packet)
			throws IOException {
		int GUID = packet.getIntParamAt(0);
		if (EntityManager.s_pUser == null) {
			return;
		}

		// The user's own id is ignored, since the user is not stored among other players.
		if (packet.getIntParamAt(0) == EntityManager.s_pUser.getID()) {
			return;
		}

		// In discretion mode, the look in parameter 1 is overwritten in the packet with parameter
		// 25 before anything is read or copied, so both the new player and its info see the
		// replacement.
		if (GameScreen.m_Mdiscretion == 1) {
			((MyInteger) packet.m_vecPacket.elementAt(1)).nData = packet
					.getIntParamAt(25);
		}

		OtherPlayer player = EntityManager.addOtherPlayer(GUID,
				packet.getStringParamAt(18), 0, packet.getShortParamAt(7),
				packet.getShortParamAt(8), packet.getIntParamAt(1),
				packet.getByteParamAt(21), packet.getIntParamAt(3));

		// The player's info is replaced by every packet parameter, so info index n is parameter n,
		// as processUserAttriCmd expects.
		int size = packet.m_vecPacket.size();
		player.m_InfoData.removeAllElements();
		for (int i = 0; i < size; i++) {
			player.m_InfoData.addElement((Object) packet.m_vecPacket
					.elementAt(i));
		}

		player.setMapPosition(packet.getShortParamAt(7),
				packet.getShortParamAt(8));
		BusinessTwo.setOtherPlayerNameColor(player);
		// The move speed is computed from the player's effect flags, the same word that attribute
		// 33 updates.
		player.setMoveSpeed(player.getEffectSign());
	}

	/** 处理战斗信息 */
	private static void processBattleMessageCmd(PacketProcess packet)
			throws IOException {
		BattlePlayer tmpPlayer;
		BattleScreen m_Wnd = (BattleScreen) CtrlManager
				.QueryCustomScreen(24);
		if (m_Wnd == null) {
			return;
		}

		int nGUID = packet.getIntParamAt(0);
		int nType = packet.getIntParamAt(1);
		String szText = packet.getStringParamAt(2);
		// Types 1105 to 1109 replace the battle screen's m_StrTake text. 1112 shows the text as a
		// speech bubble over the fighter with id int 0, half the screen width minus 10 wide. Other
		// types go to the battle chat. Nothing happens when no battle screen is open.
		switch (nType) {
		case 1106:
		case 1105:
		case 1107:
		case 1108:
		case 1109: {
			m_Wnd.m_StrTake = szText;
		}
		break;

		case 1112: {
			tmpPlayer = BattleScreen.getBattlePlayer(nGUID);
			if (tmpPlayer != null) {
				tmpPlayer.m_AIdialog_text = MapObject.setObjAIdialog(
						tmpPlayer, "*0" + szText, (MyGameCanvas.cw >> 1) - 10);
			}
		}
		break;

		default:
			m_Wnd.battleChat(szText);
			break;
		}
	}

	/** 处理技能的攻击效果 */
	private static void processBattleEffectCmd(PacketProcess packet)
			throws IOException {
		BattlePlayer tmpPlayer;

		short paramCount = packet.getShortParamAt(1);
		// Short 1 counts effect records, with record i starting at index 7*i + 2: fighter id,
		// effect id, hurt type, effect type, value and description. Fighters not in battle are
		// skipped.
		for (int i = 0; i < paramCount; i++) {
			int index = i * 7;
			int nGUID = packet.getIntParamAt(index + 2);
			int nEffectId = packet.getIntParamAt(index + 3);
			int Hurttype = packet.getIntParamAt(index + 4);
			short nEffectType = packet.getShortParamAt(index + 5);
			int nValue = packet.getIntParamAt(index + 6);
			tmpPlayer = BattleScreen.getBattlePlayer(nGUID);
			if (tmpPlayer == null) {
				continue;
			}

			// Hurt types 2 and 10 mark the fighter dead and set mode 4 before the effect is
			// applied.
			if (2 == Hurttype || 10 == Hurttype) {
				tmpPlayer.setMode((byte) 4);
				tmpPlayer.m_Status_Dead = true;
			}
			String AIDesc = packet.getStringParamAt(index + 7);
			// Effect types 22 and 31 show a hurt value and change blood or mana. 23 and 32 change
			// blood or mana the other way. 33 sets anger with 100. 37 sets a skill cooldown. Every
			// effect is also queued with addOnEndState.
			if (nEffectType == 22) {
				tmpPlayer.setHurtValue(nValue, false);
				BattleScreen.setBlood(tmpPlayer, 0, nValue);
			}
			else if (nEffectType == 23) {
				BattleScreen.setBlood(tmpPlayer, nValue, 0);
			}
			else if (nEffectType == 31) {
				tmpPlayer.setHurtValue(nValue, false);
				BattleScreen.setMana(tmpPlayer, 0, nValue);
			}
			else if (nEffectType == 32) {
				BattleScreen.setMana(tmpPlayer, nValue, 0);
			}
			else if (nEffectType == 33) {
				BattleScreen.setAngerp(tmpPlayer, 100, nValue);
			}
			else if (nEffectType == 37) {
				BattleScreen m_Wnd = (BattleScreen) CtrlManager
						.QueryCustomScreen(24);
				// For a cooldown the skill id is the hurt type divided by 1000, so 5003 means
				// skill 5, and the value is the cooldown.
				m_Wnd.setObjSkillCoolDown(nGUID, Hurttype / 1000, nValue);
			}
			tmpPlayer.addOnEndState(nEffectType, nEffectId, nValue, AIDesc,
					Hurttype, nEffectId);
		}
	}

	/** 处理技能攻击效果 */
	private static void processBattleAckCmd(PacketProcess packet)
			throws IOException {
		// Only the listed action codes in int 5 are kept. Accepted packets are stored whole in
		// EntityManager.otherBattle, which battle state 2 hands to the battle screen and state 0
		// empties.
		switch (packet.getIntParamAt(5)) {
		case -1:
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 12:
		case 13:
		case 99:
			break;
		default:
			return;
		}
		MyDataType[] dwData = Utils.dtatVector(packet.m_vecPacket.size(), 0,
				packet);
		EntityManager.otherBattle.addElement(dwData);
	}

	/** 处理进入战斗模式 */
	private static void processBattleModeCmd(PacketProcess packet)
			throws IOException {
		CustomScreen m_wnd = CtrlManager.QueryCustomScreen(3);
		if (m_wnd == null) {
			return;
		}
		// The invitation in parameter 2 is stored only when the confirm box actually opened.
		if (CtrlManager.EditBox(Const.other_str[569], "",
				CtrlManager.idWndtoidCtrl(3) + 31, -1,
				false, m_wnd, null) != null) {
			EntityManager.m_invite_data = (MyDataType) packet.m_vecPacket
					.elementAt(2);
		}
	}

	/** 处理战斗指令 */
	private static void processBattleDictateCmd(PacketProcess packet)
			throws IOException {
		BattlePlayer player = (BattlePlayer) EntityManager.fighterDB
				.get(packet.getIntParamAt(1));
		if (player == null) {
			return;
		}
		// Code 101 in int 0 sets the state action of the fighter whose id is int 1; other codes
		// and unknown fighters are ignored.
		if (packet.getIntParamAt(0) == 101) {
			player.setStateAction(true);
		}
	}

	/** 处理战斗状态 */
	private static void processBattleCmd(PacketProcess packet)
			throws IOException {
		// Byte 0 is the battle state. 14 and 15 toggle a label, 17 updates the NPC-search counter,
		// 0 prepares a new battle, 1 and 12 enter or resume the battle screen, 2 plays queued
		// actions, 4 leaves the battle and 6 removes one fighter.
		byte btBattleState = packet.getByteParamAt(0);
		int nFindNpcTimes = packet.getIntParamAt(1);
		byte info = packet.getByteParamAt(2);
		if ((btBattleState != 14) && (btBattleState != 15)) {
			if ((btBattleState != 17)) {
				// State 0 starts a new battle: it stores the turn count and battle type, stops
				// automatic routing, and clears the fighter table and queued actions so the next
				// round starts empty.
				if (btBattleState == 0) {
					BattleScreen.m_CountTurn = packet.getIntParamAt(4);
					BattleScreen.battleType = packet.getByteParamAt(7);
					
					m_Business.mapFindRoad(-1);
					EntityManager.fighterDB.clear();
					MyGameCanvas.resetKey();
					EntityManager.otherBattle.removeAllElements();
				} else {
					CustomScreen m_wnd = null, m_wnd_BG = null, m_wnd_Main = null, m_wnd_MainMenu = null;
					if (btBattleState != 1
							&& btBattleState != 12) {
						if (btBattleState == 2) { 
							BattleScreen tmpBattleScreen = (BattleScreen) CtrlManager
									.QueryCustomScreen(24);
							if (tmpBattleScreen != null) {
								tmpBattleScreen.setBattleData(EntityManager.otherBattle);
							}
						} else if (btBattleState == 4) {
							if (EntityManager.s_pUser == null) {
								return;
							}
							MapEx.getInstance().clearBattleMapDraw();
							engine.enterState(16384, true);
							MapEx.getInstance().switchMap(
									(short) EntityManager.s_pUser.m_ucmapX,
									(short) EntityManager.s_pUser.m_ucmapY);
							BattleScreen tmpBattleScreen = (BattleScreen) CtrlManager
									.QueryCustomScreen(24);
							if (tmpBattleScreen != null) {
								tmpBattleScreen.exitBattle(true);
							}
							m_Business.tempPosX = 0;
							m_GameScreen.loadAutoTip(m_GameScreen, 3001);
							CtrlManager.FullWndIndex = 0;
							MapEx.getInstance().SortMapObj();
							Utils.drawFlushRect(true);
						} else if (btBattleState == 6) { 
							BattleScreen tmpBattleScreen = (BattleScreen) CtrlManager
									.QueryCustomScreen(24);
							// In state 6, int 1 is the leaving fighter. When it is the user, the
							// battle is exited and the equipped skill lists are dropped; otherwise
							// the fighter is removed and the screen reloaded.
							if (nFindNpcTimes == EntityManager.s_pUser.getID()) { 
								MapEx.getInstance().clearBattleMapDraw();
								BusinessTwo.m_skillequipmagic = null;
								BusinessTwo.m_skillequipmagic_eudemon = null;
								if (tmpBattleScreen != null) {
									tmpBattleScreen.exitBattle(true);
								}
							} else { 
								if (tmpBattleScreen != null) {
									EntityManager.fighterDB
											.del(nFindNpcTimes);
									tmpBattleScreen.loadBattle(0);
								}
							}
						}
					} else {
						
						if (CtrlManager
								.QueryCustomScreen(48) != null) {
							CtrlManager
									.closeCtrl(48);
						}
						BattleScreen mainScreen = null;
						mainScreen = (BattleScreen) CtrlManager
								.QueryCustomScreen(24);
						// When no battle screen exists, the map state is left and a battle screen
						// is opened. State 1 closes or hides the other windows, while state 12, a
						// reconnect, leaves them as they are. When a battle screen already exists,
						// the turn count is increased instead.
						if (mainScreen == null) {
							Utils.drawFlushRect(false);
							engine.enterState(128, false);
							MyGameCanvas.resetKey();
							engine.closeMenuWnd();
							
							m_wnd_BG = CtrlManager.QueryCustomScreen(21);
							m_wnd_Main = CtrlManager.QueryCustomScreen(22);
							m_wnd_MainMenu = CtrlManager.QueryCustomScreen(1);
							if (m_wnd_BG != null) {
								m_wnd = m_wnd_BG;
							} else if (m_wnd_Main != null) {
								m_wnd = m_wnd_Main;
							}
							// The background window 21 or main window 22, if open, is kept while
							// every other screen closes. Without either, and with no active main
							// menu, all controls are hidden instead.
							if (btBattleState != 12) {
								if (m_wnd_BG == null
										&& m_wnd_Main == null
										&& (m_wnd_MainMenu == null || m_wnd_MainMenu
												.getVarAt(0).getData() == 0)) {
									CtrlManager.HideorActAllCtrl(true);
								} else {
									CtrlManager.closeAllScreen(m_wnd != null ? m_wnd.id : 0);
								}
							}
							mainScreen = (BattleScreen) CtrlManager
									.openCtrl(24,
											(byte) 3, new BattleScreen());
							mainScreen.setbattlemode();
						
							
							m_GameScreen.loadAutoTip(mainScreen, 24014);
							MapObject.canTalkNpcKey = false;
						
							CtrlManager.setMainScreen();
							Utils.drawFlushRect(true);
							if (m_wnd_Main != null || m_wnd_BG != null) {
								CtrlManager.MessageBox("你已进入战斗");
							}
						} else {
							BattleScreen.m_CountTurn++;
						}
						if (mainScreen != null) {
							// State 1 starts command selection; state 12 resumes the battle with
							// the info byte.
							if (btBattleState == 1) {
								mainScreen.startSel();
								mainScreen.battleStateClear(true);
							} else if (btBattleState == 12) {
								mainScreen.setRecconBattle(true, info);
							}
						}
					}
				}
			} else {
				// State 17 stores the NPC-search count, and a positive count turns searching on.
				User.FindNpc_Times = nFindNpcTimes;
				if (nFindNpcTimes > 0) {
					User.FindNpcKey = true;
				} else {
					User.FindNpcKey = false;
				}
			}
		} else {
			MyGameCanvas.setConnectNowTime(false, false);
			CustomScreen m_wnd_MenuList = CtrlManager.QueryCustomScreen(23);
			if ((m_wnd_MenuList != null)
					&& ((StringList) m_wnd_MenuList.getCtrl(23008)).getSel() == 0) {
				((Button) ((Grid) m_wnd_MenuList.getCtrl(23003)).getGridObj(17))
						.setText(btBattleState == 14 ? Const.other_str[74]
								: Const.other_str[75]);
			}
		}
	}
	
	private static void processNpcAttrCmd(PacketProcess packet)
			throws IOException {

		// Byte 0 is the info type, for the NPC whose id is int 1. Type 0 applies attribute pairs
		// but keeps only attribute 13. Types 1 and 2 set the crop message and end time. Type 3
		// sets four overlay images from bit flags.
		int infoType = packet.getByteParamAt(0);
		Npc npc = EntityManager.getNpc(packet.getIntParamAt(1));
		if (npc == null) {
			return;
		}
		if (infoType == 0) {
			for (int i = 0; i < packet.getIntParamAt(2); i++) {
				int attrId = packet.getIntParamAt(3 + i * 2);
				int value = packet.getIntParamAt(4 + i * 2);
				if (attrId == 13) {
					((MyDataType) npc.m_InfoData.elementAt(13)).setType(value);
				}
			}
		}
		else if (infoType == 1) {
			npc.cropMsg = packet.getStringParamAt(2);
			npc.CropEndTime = 0;
		}
		else if (infoType == 2) {
			// The end time is the seconds in int 2 converted to milliseconds and added to the
			// current time.
			int time = packet.getIntParamAt(2) * 1000;
			npc.CropEndTime = System.currentTimeMillis() + time;
		}
		else if (infoType == 3) {
			// Bits 1, 2, 4 and 8 turn on overlay layers 1 to 4, and a clear bit sets that layer's
			// image to 0. A value of 5 shows layers 1 and 3 and clears 2 and 4.
			int data = packet.getIntParamAt(2);
			if ((data & 1) != 0) {
				ISpriteEx.setISpriteImg(npc.pBody, 1, 9960000);
			}
			else {
				ISpriteEx.setISpriteImg(npc.pBody, 1, 0);
			}
			if ((data & 2) != 0) {
				ISpriteEx.setISpriteImg(npc.pBody, 2, 9970000);
			}
			else {
				ISpriteEx.setISpriteImg(npc.pBody, 2, 0);
			}
			if ((data & 4) != 0) {
				ISpriteEx.setISpriteImg(npc.pBody, 3, 9980000);
			}
			else {
				ISpriteEx.setISpriteImg(npc.pBody, 3, 0);
			}
			if ((data & 8) != 0) {
				ISpriteEx.setISpriteImg(npc.pBody, 4, 9950000);
			}
			else {
				ISpriteEx.setISpriteImg(npc.pBody, 4, 0);
			}
		}

	}

	private static void processNpcInfoCmd(PacketProcess packet)
			throws IOException {

		// In discretion mode, the look in parameter 3 is overwritten with parameter 9 before the
		// NPC is created, so the replacement look is used.
		if (GameScreen.m_Mdiscretion == 1) {
			((MyInteger) packet.m_vecPacket.elementAt(3)).nData = packet
					.getIntParamAt(9);
		}

		int GUID = packet.getIntParamAt(0);
		Npc npc = EntityManager.getNpc(GUID);
		// NPCs of type 200 or 201 that already exist are not rebuilt by this packet.
		if (npc != null) {
			if (npc.getNpcType() == 200 || npc.getNpcType() == 201)
				return;
		}
		int CID = packet.getIntParamAt(3);
		npc = EntityManager.addNPC(GUID, CID);
		npc.m_InfoData.removeAllElements();

		// The first 14 parameters become the NPC's info, so info index n is parameter n for n
		// below 14.
		for (int i = 0; i < 14; i++) {
			npc.m_InfoData.addElement((Object) packet.m_vecPacket.elementAt(i));
		}

		// Byte 14 counts equipment pairs of position and id from index 15. Position 13 is handled
		// first because it rebuilds the body sprite as a mount; the second loop then sets the
		// other parts on that sprite, skipping ids of 0 or less.
		byte count = packet.getByteParamAt(14);
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				if (packet.getByteParamAt(15 + i * 2) == 13) {
					npc.pBody = Engine.createMounts(packet
							.getIntParamAt(16 + i * 2), false, CID / 100000,
							npc);
				}
			}
			for (int i = 0; i < count; i++) {
				if (packet.getIntParamAt(16 + i * 2) > 0) {
					ISpriteEx.setISpriteImg(npc.pBody, packet
							.getByteParamAt(15 + i * 2), packet
							.getIntParamAt(16 + i * 2), false, npc);
				}
			}
		}
		// The position is applied only when the NPC is not walking a route, so a moving NPC is not
		// made to jump.
		if (npc.vecFindRoad == null || npc.vecFindRoad.size() == 0) {
			npc.updatePosition();
		}

		if (packet.getShortParamAt(4) == 9) {
			npc.normalaction();
			npc.pBody.setActionCoutiune(8, true);
		}
		else {
			npc.updateLook();
		}

		npc.m_Name = packet.getStringParamAt(6);

		EntityManager.updateNpcFlag(GUID, packet.getByteParamAt(10));
		// Optional fields follow the equipment pairs. With two pairs, parameter 19 is an extra
		// info entry, 20 packs the action and mirror state, and 21 is the random id.
		if (packet.m_vecPacket.size() > (15 + (count * 2))) {
			npc.m_InfoData.addElement(packet.m_vecPacket.elementAt(15
					+ (count * 2)));
		}
		if (packet.m_vecPacket.size() > (16 + (count * 2))) {
			// 十位为动作，个位为镜像状态
			int msg = packet.getIntParamAt(16 + (count * 2));
			// The action is the tens part and the mirror state the units digit: 31 gives action 3
			// and mirror 1. Zero values are not applied.
			int ptKey = msg / 10;
			int typeKey = msg % 10;
			if (ptKey > 0) {
				npc.updateAction(ptKey);
			}
			if (typeKey > 0) {
				npc.mirrorState(typeKey);
			}
		}
		if (packet.m_vecPacket.size() > (17 + (count * 2))) {
			npc.m_NPCRandID = packet.getIntParamAt(17 + (count * 2));
		}

	}

	private static void processWalkCmd(PacketProcess packet) throws IOException {
		// Action byte 0 walks and 3 places. For the user only action 3 is applied, and it moves
		// the map view. Other players are walked or placed. Actions other than 0 and 3 are
		// ignored.
		byte bAction = packet.getByteParamAt(2);
		if (EntityManager.s_pUser == null)
			return;
		if (bAction == 0 || bAction == 3) {
			int id = packet.getIntParamAt(0);
			if (EntityManager.s_pUser != null && EntityManager.s_pUser.getID() == id) {
				if (bAction == 3) {
					EntityManager.s_pUser.setMapPosition(packet.getShortParamAt(3), packet.getShortParamAt(4));
					m_GameScreen.setMapPxy(true);
				}
				return;
			}
			OtherPlayer player = EntityManager.getOtherPlayer(id);
			if (player != null) {
				// 超出可视范围则删除该玩家
				if (Math.abs(EntityManager.s_pUser.m_ucmapX - packet.getShortParamAt(3)) > 18
						|| Math.abs(EntityManager.s_pUser.m_ucmapY - packet.getShortParamAt(4)) > 18) {
					EntityManager.delOtherPlayer(id);
					return;
				}
				if (bAction == 0) {
					player.setTarget((byte) packet.getShortParamAt(3), (byte) packet.getShortParamAt(4),
							packet.getByteParamAt(1));
				} else {
					player.setMapPosition(packet.getShortParamAt(3), packet.getShortParamAt(4));
				}
			} else if (Math.abs(EntityManager.s_pUser.m_ucmapX - packet.getShortParamAt(3)) <= 18
					&& Math.abs(EntityManager.s_pUser.m_ucmapY - packet.getShortParamAt(4)) <= 18) {
				// 可视范围内的未知玩家，请求其信息
				PacketProcess.getInstance().createPacket(1014, new MyInteger(id));
			}
		}
	}

	/**
	 * Applies bought items for the user. Byte 1 counts 13-field records from index 2, so record 1
	 * starts at 15.
	 */
	private static void processShopBuyItemCmd(PacketProcess packet) throws IOException {
		MyGameCanvas.setConnectNowTime(false, false);
		int actionid = packet.getIntParamAt(0);
		byte bCount = packet.getByteParamAt(1);
		if (actionid == EntityManager.s_pUser.getID()) {
			for (int i = 0; i < bCount; i++) {
				int offset = 2 + 13 * i;
				ItemEx item = null;
				// Only records with position byte 0 are looked up in, or added to, the bag list.
				if (packet.getByteParamAt(3 + offset) == 0) {
					item = EntityManager.getItem(packet.getIntParamAt(offset), EntityManager.itemDB);
					if (item == null) {
						item = EntityManager.addItem(packet.getIntParamAt(offset), packet.getIntParamAt(8 + offset),
								packet.getShortParamAt(1 + offset), EntityManager.itemDB);
					}
				}

				// When the position byte is not 0, item is null and the record is not applied.
				if (item != null) {
					item.ID = packet.getIntParamAt(offset);
					item.itemTypeID = packet.getIntParamAt(8 + offset);
					item.amount = packet.getShortParamAt(1 + offset);
					item.amountLimit = packet.getShortParamAt(2 + offset);
					item.place = packet.getShortParamAt(4 + offset);
					item.ucPosition = packet.getByteParamAt(3 + offset);
					item.name = packet.getStringParamAt(9 + offset);
					item.money = packet.getIntParamAt(7 + offset);
					item.ucBinding = packet.getIntParamAt(6 + offset);
					item.ucMonopoly = packet.getShortParamAt(10 + offset);
					item.userRule = packet.getShortParamAt(11 + offset);
					item.level = packet.getByteParamAt(12 + offset);
				}
				// The shop window is reloaded after each record.
				CustomScreen wndNow = CtrlManager.QueryCustomScreen(145);
				if (wndNow != null) {
					m_BusinessOne._reLoadBagObject(wndNow, 145005, 145003, 2, -1, -1);
				}
			}
		}
	}

	private static void processItemInfoCmd(PacketProcess packet) throws IOException {
		MyGameCanvas.setConnectNowTime(false, false);
		CustomScreen wnd = CtrlManager.QueryCustomScreen(145);
		byte cmdid = packet.getByteParamAt(0);
		ItemEx item = null;
		int itemtypeid = 0;
		byte bNomenclature = 0;
		// Commands 1 and 3 update the user's items, and byte 5 decides where the item goes. 1 to
		// 15 are equipment slots, so the item leaves the bag and goes to the equipment list. -55,
		// -51, -50 and -49 are storage, used only while window 145 is in mode 1. 0 is the bag, so
		// the item leaves all three equipment lists.
		if (cmdid == 3 || cmdid == 1) {
			if (EntityManager.s_pUser != null && packet.getIntParamAt(2) == EntityManager.s_pUser.getID()) {
				bNomenclature = packet.getByteParamAt(5);
				if (bNomenclature >= 1 && bNomenclature <= 15) {
					itemtypeid = packet.getIntParamAt(1);
					EntityManager.delItem(itemtypeid);
					item = EntityManager.getItem(itemtypeid, EntityManager.equipUserDB);// 取得物。
					if (item == null) {// 該物品為新ID的裝備，自動增加之。
						item = EntityManager.addItem(packet.getIntParamAt(1), packet.getIntParamAt(10),
								packet.getShortParamAt(3), EntityManager.equipUserDB);// 增加之。
					}
				} else if (bNomenclature == -55 || bNomenclature == -51 || bNomenclature == -50 || bNomenclature == -49) {
					if (wnd != null && wnd.getVarAt(0).getData() == 1) {
						item = m_Business.getstorageItem(packet.getIntParamAt(1));
						if (item == null) {// 該物品為新ID的裝備，自動增加之。
							item = m_Business.addstorageItem(packet.getIntParamAt(1), packet.getIntParamAt(10),
									packet.getShortParamAt(3));// 增加之。
						}
					}
				} else if (bNomenclature == 0) {
					itemtypeid = packet.getIntParamAt(1);
					// item刪除ID
					EntityManager.delItem(itemtypeid, EntityManager.equipUserDB);
					EntityManager.delItem(itemtypeid, EntityManager.m_equipEudemonDB);
					EntityManager.delItem(itemtypeid, EntityManager.m_equipHorseDB);
					item = EntityManager.getItem(packet.getIntParamAt(1), EntityManager.itemDB);// 取得物
					if (item == null) {// 該物品為新ID的裝備，自動增加之。
						item = EntityManager.addItem(packet.getIntParamAt(1), packet.getIntParamAt(10),
								packet.getShortParamAt(3), EntityManager.itemDB);// 增加之。
					}
				}

			}

		}

		// Commands 12 and 13 update equipment of the fighting pet. When the list still holds items
		// of another keeper, judged by its first item, the whole list is cleared before adding.
		if (cmdid == 13 || cmdid == 12) {
			if (EntityManager.s_pPet != null && packet.getIntParamAt(2) == EntityManager.s_pPet.getID()) {
				itemtypeid = packet.getIntParamAt(1);
				// item刪除ID
				EntityManager.delItem(itemtypeid);
				if (EntityManager.m_equipEudemonDB.size() > 0) {
					item = (ItemEx) EntityManager.m_equipEudemonDB.elementAt(0);
					if (item.idKeeper != packet.getIntParamAt(2)) {
						EntityManager.m_equipEudemonDB.removeAllElements();
					}
				}
				item = EntityManager.getItem(packet.getIntParamAt(1), EntityManager.m_equipEudemonDB);// 取得物
				if (item == null) {// 該物品為新ID的裝備，自動增加之。
					item = EntityManager.addItem(packet.getIntParamAt(1), packet.getIntParamAt(10),
							packet.getShortParamAt(3), EntityManager.m_equipEudemonDB);// 增加之。
				}
			}
		}

		// The same 20-field layout fills every kind of item: keeper, amount, limit, position,
		// place and the rest through price.
		if (item != null) {
			item.idKeeper = packet.getIntParamAt(2);
			item.amount = packet.getShortParamAt(3);
			item.amountLimit = packet.getShortParamAt(4);
			item.ucPosition = packet.getByteParamAt(5);
			item.place = packet.getShortParamAt(6);
			item.ucIdent = packet.getShortParamAt(7);
			item.ucBinding = packet.getIntParamAt(8);
			item.money = packet.getIntParamAt(9);
			item.itemTypeID = packet.getIntParamAt(10);
			item.name = packet.getStringParamAt(11);
			item.ucMonopoly = packet.getShortParamAt(12);
			item.userRule = packet.getShortParamAt(13);
			item.level = packet.getByteParamAt(14);
			item.targetType = packet.getByteParamAt(15);
			item.reqPro = packet.getIntParamAt(16);// 装备的职业要求
			item.ucSort = packet.getByteParamAt(17);
			item.m_Photo = packet.getShortParamAt(18);
			item.price = packet.getIntParamAt(19);
		}

		// The item window is refreshed unless its mode, var 0, is 3, 4 or 5; the money in window
		// 73 is always refreshed.
		if (wnd != null) {
			int data = wnd.getVarAt(0).getData();
			if (data < 3 || data > 5) {
				m_BusinessOne.itWndFlushMoney(wnd);
				m_BusinessOne._reLoadBagObject(wnd, 145005, 145003, 2, -1, -1);
			}
		}

		CustomScreen userinfownd = CtrlManager.QueryCustomScreen(73);
		m_BusinessOne._wndFlushMoney(userinfownd, 73013, false);

	}

	/**
	 * 对任务发放的NPC对话处理
	 */
	private static void processTaskDialogCmd(PacketProcess packet) throws IOException {
		// The whole packet is passed to the game screen, which builds the NPC dialog from it.
		m_GameScreen.makeNPCDialog(packet);
		// 接收命令并分析完成，清空cookie传送时间
		MyGameCanvas.setConnectNowTime(false, false);

	}

	private static void processgStatusExTimeCmd(PacketProcess packet) throws IOException {
		byte bStatus = packet.getByteParamAt(0);
		// Status 4 removes an expired status from window 7's grid 7012, only while var 0 is 0. The
		// first row, searched from the bottom, whose first button upID equals int 1 is deleted,
		// and the grid string in var 2, which processLoadCtrlCmd accumulates for 7012, is updated.
		if (bStatus == 4) {
			CustomScreen wnd = CtrlManager.QueryCustomScreen(7);
			if (wnd == null || wnd.getVarAt(0).getData() != 0) {
				return;
			}
			int idAction = packet.getIntParamAt(1);
			Grid grid = (Grid) wnd.getCtrl(7012);
			int nCol = grid.getSelMaxCol();
			int nGridIndex;
			for (int i = grid.getSelMaxLine() - 1; i >= 0; i--) {
				nGridIndex = i * nCol;
				Button button = (Button) grid.getGridObj(nGridIndex);
				if (button != null && button.upID == idAction) {
					((MyString) wnd.getVarAt(2)).setString(Grid.deleteGridObjOfRow(wnd, 7012, nGridIndex, wnd
							.getVarAt(2).toString()));
					break;
				}
			}
		}
	}

	private static void processStageHelpCmd(PacketProcess packet) throws IOException {
		byte type = packet.getByteParamAt(0);
		String help = packet.getStringParamAt(1);
		// Only type 3 is kept, as the system help text.
		if (type == 3) {
			m_BusinessTwo.SystemHelpStr = help;
		}
	}

	/**
	 * 祝福是否生效的处理
	 */
	private static void processGodBlessCmd(PacketProcess packet) throws IOException {
		byte bBlessOpt = packet.getByteParamAt(0);
		// Option 0 stores 1 in user info 21 and option 1 stores 0; other options leave it
		// unchanged.
		switch (bBlessOpt) {
		case 0:
			EntityManager.s_pUser.m_InfoData.setElementAt(new MyByte((byte) 1), 21);
			break;
		case 1:
			EntityManager.s_pUser.m_InfoData.setElementAt(new MyByte((byte) 0), 21);
			break;
		}
	}

	private static void processPetInfoCmd(PacketProcess packet) throws IOException {
		MyGameCanvas.setConnectNowTime(false, false);
		Pet pet = null;
		// Command type 1 adds or replaces one of the user's pets. 0x0d sets the pet shown beside a
		// player. 0x0e and 0x13 rebuild the equipment of the fighting pet or a horse.
		byte CmdType = packet.getByteParamAt(0);
		if (CmdType == 1) {
			if (packet.m_vecPacket.size() <= 1) // 没有附加数据。
				return;

			Vector arry = null;
			// A type whose units digit is above 0 goes to the horse list; a units digit of 0 goes
			// to the eudemon list.
			short m_eudemonType = packet.getShortParamAt(11);
			if (m_eudemonType % 10 > 0)// 马
				arry = EntityManager.m_HorseVec;
			else
				// 灵兽
				arry = EntityManager.m_eudemonVec;
			int count = packet.m_vecPacket.size();
			int ID = packet.getIntParamAt(2);
			pet = new Pet(packet.getIntParamAt(1), packet.getIntParamAt(3), ID, packet.getIntParamAt(10));
			// Pets of other owners are built but not stored by this command; only the user's pets
			// are kept.
			if (packet.getIntParamAt(3) == EntityManager.s_pUser.getID()) {
				// Info starts at parameter 1, so pet info index n is packet parameter n + 1.
				for (int i = 1; i < count; i++) {
					pet.m_InfoData.addElement(packet.m_vecPacket.elementAt(i));
				}
				// 如果原来vec中不存在该ID，就添加一条；
				// 如果原来的vec中有该ID灵兽存在，就进行比较。
				if (arry.size() != 0) {
					int size = arry.size();
					// The list is searched by id. A match is replaced, with a message when the
					// level differs; reaching the last element without a match appends the pet.
					for (int i = 0; i < size; i++) {
						if (pet.getID() == ((Pet) arry.elementAt(i)).getID()) {
							if (pet.getLevel() != ((Pet) arry.elementAt(i)).getLevel()) {// 等级变化
								String name = "";
								String actionName = Const.button_str[49];
								if (m_eudemonType == 1)
									actionName = Const.button_str[111];
								name = Const.other_str[570] + actionName + pet.getName() + Const.other_str[571]
										+ pet.getLevel() + "级";
								CtrlManager.MessageBox(name);
							}
							arry.setElementAt(pet, i);
							break;
						}
						if (i == size - 1) {
							arry.addElement(pet);
							break;
						}
					}
				} else
					arry.addElement(pet);
				// For non-horse pets the shown pet object is swapped for the new one at the same
				// position, a pet whose fight flag is 1 becomes the fighting pet, and the pet
				// portrait is rebuilt.
				if (m_eudemonType % 10 != 1) {
					Pet objRest = EntityManager.s_pUser.m_showPet;
					if (objRest != null && objRest.getID() == pet.getID()) {
						MapEx.getInstance().updateMapObj(objRest, true);
						EntityManager.s_pUser.m_showPet = pet;
						pet.followObject_setPosTo(EntityManager.s_pUser);
					}
					if (pet.getFightFlag() == 1) {
						EntityManager.s_pPet = pet;
					}
					GameScreen.m_PetImg = Pet.getEudPhotoImg(EntityManager.s_pPet, 0);
				}
			}
			CustomScreen wnd = CtrlManager.QueryCustomScreen(146);
			if (wnd != null) {
				m_BusinessOne._reLoadBagObject(wnd, 146005, 146004, 2, -1, -1);
				Eudemon.getInstance().petWndFlushCount(wnd);
			}
		} else if (CmdType == 0x0d) {
			if (EntityManager.s_pUser == null)
				return;
			OtherPlayer objuser = null;
			// For the user, the pet must already be known. For other players a new pet is built
			// from the packet, with info starting at parameter 1.
			if (packet.getIntParamAt(3) == EntityManager.s_pUser.getID()) {
				pet = EntityManager.getPet(packet.getIntParamAt(1));
				if (pet != null)
					objuser = EntityManager.s_pUser;
			} else {
				objuser = EntityManager.getOtherPlayer(packet.getIntParamAt(3));
				if (objuser != null) {
					pet = new Pet(packet.getIntParamAt(1), packet.getIntParamAt(3), packet.getIntParamAt(2),
							packet.getIntParamAt(5));
					pet.m_InfoData.removeAllElements();
					int count = packet.m_vecPacket.size();
					for (int i = 1; i < count; i++) {
						pet.m_InfoData.addElement(packet.m_vecPacket.elementAt(i));
					}
				}
			}
			if (objuser != null && pet != null) {
				// 删除同id的
				EntityManager.deleteShowPet(pet.getID());
				objuser.m_showPet = pet;

				// Inside a team, a pet whose owner's object type is not 1 is not placed, and in a
				// team of more than one the pet goes into mode 1 instead of following.
				if (Business.isInATeam(objuser.getID()) == true) // 是否有组队
				{// 有组队信息
					if (objuser.m_ObjType != 1)
						return;
					if (EntityManager.s_teamMembers.size() > 1) {
						pet.setMode(1, true);
						return;
					}
				}
				pet.followObject_setPosTo(objuser);
			}
		} else if (CmdType == 0x0e || CmdType == 0x13) {
			Vector arry = null;
			if (CmdType == 0x13) {
				pet = EntityManager.getHorse(packet.getIntParamAt(1));
				arry = EntityManager.m_equipHorseDB;
			} else {
				pet = EntityManager.getPet(packet.getIntParamAt(1));
				arry = EntityManager.m_equipEudemonDB;
			}
			if (pet == null)
				return;
			// Type 0x0e also makes the pet the fighting pet and keeps four extra values from index
			// 2, which processPetAttribCmd later updates as attributes 20 to 23.
			if (CmdType == 0x0e) { // 出战神兽信息
				EntityManager.s_pPet = pet;
				GameScreen.m_PetImg = Pet.getEudPhotoImg(EntityManager.s_pPet, 0);
				EntityManager.m_fightEudemonInfo = Utils.dtatVector(4, 2, packet);
			}
			int Count = packet.getByteParamAt(6);
			MyDataType[] retEquip = null;

			if (arry == null)
				arry = new Vector();
			else
				arry.removeAllElements();
			// Byte 6 counts 12-field equipment records from index 7. The list is cleared first, so
			// it matches the packet exactly.
			for (int i = 0; i < Count; i++) {
				retEquip = Utils.dtatVector(12, 7 + i * 12, packet);
				ItemEx ie = EntityManager.addItem(retEquip[0].getData(), retEquip[1].getData(), retEquip[3]
						.getData(), arry);
				ie.idKeeper = retEquip[2].getData();
				ie.amount = ((MyShort) retEquip[3]).sData;
				ie.amountLimit = ((MyShort) retEquip[4]).sData;
				ie.ucPosition = ((MyByte) retEquip[5]).bData;
				ie.place = ((MyShort) retEquip[6]).sData;
				ie.ucMonopoly = ((MyShort) retEquip[7]).sData;
				ie.userRule = ((MyShort) retEquip[8]).sData;
				ie.level = ((MyByte) retEquip[9]).bData;
				ie.name = ((MyString) retEquip[10]).getString();
				ie.m_Photo = ((MyShort) retEquip[11]).sData;
			}
		}
	}

	// 由灵兽类型ID取头像索引
	private static byte GetEudemonHeadImg(int nID) {
		if (nID > 9999) {
			nID /= 1000;
		}

		if (nID >= 1000 && nID <= 3999)
			return (byte) (nID / 1000 - 1);
		else if (nID >= 5000 && nID <= 7999)
			return (byte) (nID / 1000 - 2);
		return 0;
	}

	private static void processPetAttribCmd(PacketProcess packet) throws IOException {
		// Applies attribute pairs from index 2, with the count in int 1, to the pet whose id is
		// int 0. Unknown pets are ignored.
		Pet eud = EntityManager.getEud(packet.getIntParamAt(0));
		if (eud == null)
			return;
		int nCount = packet.getIntParamAt(1);
		for (int i = 0; i < nCount; i++) {
			int nIndex = i * 2;
			int nAttr = packet.getIntParamAt(nIndex + 2);
			// Indexes inside the info are written there. Indexes 20 to 23 beyond it are the
			// fighting pet's extra values in m_fightEudemonInfo slots 0 to 3, used only when this
			// pet is the fighting pet.
			if (nAttr < eud.m_InfoData.size()) {
				MyDataType data = (MyDataType) eud.m_InfoData.elementAt(nAttr);
				data.setType(packet.getIntParamAt(nIndex + 3));
			} else if (EntityManager.m_fightEudemonInfo != null && EntityManager.s_pPet != null
					&& eud.getID() == EntityManager.s_pPet.getID() && nAttr >= 20 && nAttr <= 23) {
				// 出战灵兽的附加属性
				MyDataType data = EntityManager.m_fightEudemonInfo[nAttr - 20];
				data.setType(packet.getIntParamAt(nIndex + 3));
			}
			// After attribute 5, getFightFlag decides the fighting pet for eudemons. 1 makes this
			// pet the fighting pet. Otherwise, if it was the fighting pet, that pet and its
			// skills, equipment and extra info are cleared.
			if (nAttr == 5) {
				if (eud.getEudemonType() % 10 == 0) {
					if (eud.getFightFlag() == 1) {
						EntityManager.s_pPet = eud;
						GameScreen.m_PetImg = Pet.getEudPhotoImg(EntityManager.s_pPet, 0);
					} else if (EntityManager.s_pPet != null && EntityManager.s_pPet.getID() == eud.getID()) {
						EntityManager.s_pPet = null;
						EntityManager.m_eudemonSkillVec.removeAllElements();
						EntityManager.m_equipEudemonDB.removeAllElements();
						EntityManager.clearFightEudInfo();
					}
				}
				CustomScreen wnd = CtrlManager.QueryCustomScreen(146);
				if (wnd != null) {
					m_BusinessOne._reLoadBagObject(wnd, 146005, 146004, 2, -1, -1);
				}
			}
		}
	}

    private static void processPetEudemon(PacketProcess process) throws IOException {

        MyGameCanvas.setConnectNowTime(false, false);

        // Byte 0 selects the action. 1 removes a pet from its list. 15 replaces a pet's info slot
        // 3 and clears its name. 2 and 63 replace the item-window list. 3 removes a pet and
        // refreshes the item window. 4 removes one item-window entry.
        byte type = process.getByteParamAt(0);

        switch (type) {
            case 1:
            case 15: {
                int eudID = process.getIntParamAt(1);
                Pet eud = EntityManager.getEud(eudID);
                if (eud == null) {
                    return;
                }

                // 类型个位为0的放在幻兽列表，其余放在坐骑列表
                Vector eudVec;
                if (eud.getEudemonType() % 10 == 0) {
                    eudVec = EntityManager.m_eudemonVec;
                } else {
                    eudVec = EntityManager.m_HorseVec;
                }

                if (type == 1) {
                    for (int i = eudVec.size() - 1; i >= 0; i--) {
                        if (((Pet) eudVec.elementAt(i)).getID() == eudID) {
                            eudVec.removeElementAt(i);
                            break;
                        }
                    }
                } else {
                    // Parameter 2 replaces info slot 3, and m_Name is cleared at the same time.
                    eud.m_InfoData.setElementAt(process.m_vecPacket.elementAt(2), 3);
                    eud.m_Name = "";
                }

                CustomScreen screen = CtrlManager.QueryCustomScreen(146);
                if (screen != null) {
                    Eudemon.getInstance().petWndFlushCount(screen);
                    m_BusinessOne._reLoadBagObject(screen, 146005, 146004, 2, -1, -1);
                }
                break;
            }

            case 2:
            case 63: {
                // The item-window list is replaced only while window 145 is in mode 3; it holds
                // records of four fields from index 3, with the count in byte 2.
                CustomScreen screen = CtrlManager.QueryCustomScreen(145);
                if (screen != null && screen.getVarAt(0).getData() == 3) {
                    m_BusinessOne.m_itCtrl_vec.removeAllElements();
                    Utils.insertArrayToVector(process.getByteParamAt(2), 4, 3, process.m_vecPacket,
                            m_BusinessOne.m_itCtrl_vec);
                    m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
                }
                break;
            }

            case 3: {
                int eudID = process.getIntParamAt(1);
                Pet eud = EntityManager.getEud(eudID);
                if (eud == null) {
                    return;
                }

                Vector eudVec;
                if (eud.getEudemonType() % 10 == 0) {
                    eudVec = EntityManager.m_eudemonVec;
                } else {
                    eudVec = EntityManager.m_HorseVec;
                }

                for (int i = eudVec.size() - 1; i >= 0; i--) {
                    if (((Pet) eudVec.elementAt(i)).getID() == eudID) {
                        eudVec.removeElementAt(i);
                        CustomScreen screen = CtrlManager.QueryCustomScreen(145);
                        if (screen != null && screen.getVarAt(0).getData() == 3) {
                            m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
                        }
                        break;
                    }
                }
                break;
            }

            case 4: {
                CustomScreen screen = CtrlManager.QueryCustomScreen(145);
                if (screen != null && screen.getVarAt(0).getData() == 3) {
                    for (int i = m_BusinessOne.m_itCtrl_vec.size() - 1; i >= 0; i--) {
                        // An entry is matched by its first field against int 1, searching from the
                        // end, and only the first match is removed.
                        if (((MyDataType[]) m_BusinessOne.m_itCtrl_vec.elementAt(i))[0].getData()
                                == process.getIntParamAt(1)) {
                            m_BusinessOne.m_itCtrl_vec.removeElementAt(i);
                            m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);
                            break;
                        }
                    }
                }
                break;
            }
        }
    }

    private static void processEquipChangCmd(PacketProcess process) throws IOException {

        // Only type 1 is handled, and it builds the made-equipment menu.
        short type = process.getShortParamAt(0);//行动号

        if (type == 1) {
            creatMadeEquipMenu(process);
        }
    }

    /**
     * Opens a progress box with callbacks 127. The title may carry extra tokens after "_@"; only
     * the first part is shown, and the whole split array is kept in var 5 for the reply. Var 3
     * holds value times 10, so 10 becomes 100, and var 4 the start time.
     */
    private static void EditLoading(String title, String titleText, int value, int maxValue) {

        String[] strItemTemp = Utils.splitString(title, "_@");

        if (null != strItemTemp && strItemTemp.length > 1) {
            title = strItemTemp[0];
        }

        CustomScreen screen = CtrlManager.EditBox(title, "", 127, 127, false, null, null);
        if (screen != null) {

            // The extra button 1005 shows titleText only when that text is non-empty and maxValue
            // is not 0; otherwise it is disabled.
            if (!titleText.equals("") && 0 != maxValue) {
                screen.setButtonString(1005, titleText);
            } else {
                screen.disactiveCtrl(1005);
            }

            screen.disactiveCtrl(1004);
            screen.activeCtrl(1002);
            screen.reSetWnd_py_Height_wndheight(1001);

            Button btn = (Button) screen.getCtrl(1002);

            btn.m_SaveVal = 6;

            screen.getVarAt(3).setType(value * 10);
            screen.setVarAt(4, new MyLong(System.currentTimeMillis()));

            if (strItemTemp.length > 1)//点击OK之后会把一些特定字符传回给服务端
            {
                screen.setVarAt(5, strItemTemp);
            }

            // The user is put into action 3 while the progress box is shown.
            EntityManager.s_pUser.setAction(3, 1);

        }

    }

    /**
     * 物品操作及进度条
     */
    private static void processItemCmd(PacketProcess process) throws IOException {

        MyGameCanvas.setConnectNowTime(false, false);

        // Short 0 is the action. Item ids are in int 1. Actions 120 and 123 carry progress as a
        // current value in int 2 and a total in int 3. Unknown actions only clear the connect
        // timer.
        short id = process.getShortParamAt(0);//行动号

        int itemID;
        CustomScreen screen = null;
        screen = CtrlManager.QueryCustomScreen(145);

        switch (id) {
            case 3:

                itemID = process.getIntParamAt(1);//4个字节 id

                m_Business.deleteItem(itemID);

                break;

            case 4:
            {
                itemID = process.getIntParamAt(1);//4个字节 id

                EntityManager.delItem(itemID);

                if (null != screen) {
                    m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 2, -1, -1);

                }
            }
            break;

            case 6:

                itemID = process.getIntParamAt(1);//4个字节 id

                EntityManager.delItem(itemID, EntityManager.equipUserDB);

                break;

            case 56://放置

            {
                itemID = process.getIntParamAt(1);//4个字节 id

                // Action 56 sets a bag item's place to short 2 and reloads the grid with mode 0
                // instead of 2.
                short place = process.getShortParamAt(2);// 本地位置

                ItemEx item = EntityManager.getItem(itemID, EntityManager.itemDB);

                if (item != null) {
                    item.place = place;
                }

                if (null != screen) {
                    m_BusinessOne._reLoadBagObject(screen, 145005, 145003, 0, -1, -1);

                }

            }
            break;

            case 98:

                itemID = process.getIntParamAt(1);//4个字节 id

                EntityManager.delItem(itemID, EntityManager.m_equipEudemonDB);

                break;

            case 107: {
                creatMadeEquipMenu(process);
                break;
            }

            case 112:
            case 113:

            {

                CustomScreen temp = CtrlManager.QueryCustomScreen(57);

                if (null != temp) {

                    // The data arrays are stored only while window 57 is open; 112 and 113 fill
                    // separate holders, each taking byte 1 values from index 2.
                    if (id == 112) {
                        BusinessTwo.m_screenTempData = Utils.dtatVector(
                                process.getByteParamAt(1),
                                2,
                                process.m_vecPacket);
                    } else {
                        BusinessTwo.m_screenTempData2 = Utils.dtatVector(
                                process.getByteParamAt(1),
                                2,
                                process.m_vecPacket);
                    }
                }

                break;
            }

            case 120://进度条进行

            case 123: {

                // Progress is current times 100 divided by total, so 30 of 120 shows "25%". A flag
                // other than 1 in byte 1 clears the text instead.
                if (process.getByteParamAt(1) == 1) {

                    int temp = process.getIntParamAt(2) * 100 / process.getIntParamAt(3);

                    if (id == 120) {
                        GameScreen.m_showBuild = Integer.toString(temp) + "%";
                    } else {
                        GameScreen.EditBoxString = Integer.toString(temp) + "%";
                    }
                } else {
                    if (id == 120) {
                        GameScreen.m_showBuild = "";
                    } else {
                        GameScreen.EditBoxString = "";
                    }
                }

                break;
            }

            case 130: {

                CtrlManager.closeCtrl(1);
                EntityManager.s_pUser.normalaction();

                break;
            }

            case 131:

            {
                // Action 131 opens a progress box with a fixed value of 10 and total 1. 133 takes
                // the value and total from parameters 1 and 2. 135 takes the title, button text
                // and value from the packet.
                EditLoading("进行中。。。", Const.button_str[142], 10, 1);
            }
            break;

            case 133://有进度条

                EditLoading("进行中。。。", Const.button_str[142], ((MyDataType) process.m_vecPacket.elementAt(1)).getData(), ((MyDataType) process.m_vecPacket.elementAt(2)).getData());

                break;

            case 135:// 修改进度条

                EditLoading(process.getStringParamAt(3), process.getStringParamAt(4), process.getIntParamAt(2), 1);

                break;

        }
    }

    /*根据服务端数据创建装备菜单*/
    private static void creatMadeEquipMenu(PacketProcess process) {

        // The layout depends on the mode in window 57's var 0. Modes 2846, 2877 and 2887 use
        // control 57022 and records of two fields. Mode 2827 uses 57021 and three fields. Any
        // other mode, or a closed window, builds nothing.
        CustomScreen screen = CtrlManager.QueryCustomScreen(57);
        if (screen == null) {
            return;
        }
        int id = screen.getVarAt(0).getData();

        int ID_base = 0;
        int col = 0;

        switch (id) {
            case 2846:
            case 2877:
            case 2887:
                ID_base = 57022;
                col = 2;
                break;
            case 2827:
                ID_base = 57021;
                col = 3;
                break;
            default:
                return;
        }

        BusinessTwo.m_screenTempVec = new Vector();

        int maxNum = ((MyDataType) process.m_vecPacket.elementAt(1)).getData();

        // Parameter 1 counts records from index 2, and each menu label is the second field of its
        // record. With three fields, records are at 2 to 4 and 5 to 7, and the labels at 3 and 6.
        Utils.insertArrayToVector(maxNum, col, 2, process.m_vecPacket, BusinessTwo.m_screenTempVec);

        screen.activeCtrl(ID_base, false);
        screen.setFocusedId(ID_base);

        String[] stringData = new String[maxNum];

        for (int i = 0; i < maxNum; i++) {
            stringData[i] = process.getStringParamAt(i * col + 3);
        }

        // The menu is placed at x 40, level with the control, and owned by window 57.
        Engine.createMenu(40, screen.getCtrl(ID_base).py, 1, 0, stringData, screen);
    }

    private static void processPlayerInfoCmd(PacketProcess process) throws IOException {

        short data;
        int pid;
        // Byte 0 selects the action. 4 shows a timed prompt on the top window, 5 closes window 1
        // and shows a plain prompt, and 9 and 10 toggle a label in window 23.
        data = process.getByteParamAt(0);//第0位 数据

        MyGameCanvas.setConnectNowTime(false, false);

        switch (data) //数据
        {

            case 4:

                pid = CtrlManager.getTopWnd(1);//
            {
                CustomScreen screen = CtrlManager.QueryCustomScreen(pid);
                MapObject.canTalkNpcKey = false;

                // Callback control ids are the top window's id times 1000 plus 9 and 101, so for
                // window 3 they are 3009 and 3101.
                int ID_base = pid * 1000;

                CustomScreen temp = CtrlManager.EditBox(process.getStringParamAt(1), "", 9 + ID_base, 101 + ID_base, true, screen, null);

                if (temp != null) {
                    temp.setVarAt(0, new MyBoolean(true));

                    temp.disactiveCtrl(1005);
                    temp.activeCtrl(1002);
                    temp.reSetWnd_py_Height_wndheight(1001);

                    ((Button) temp.getCtrl(1002)).m_SaveVal = 1006;
                    temp.getVarAt(3).setType(3000);
                    temp.setVarAt(4, new MyLong(System.currentTimeMillis()));
                }
            }
            break;

            case 5:

                CtrlManager.closeCtrl(1);

                pid = CtrlManager.getTopWnd(1);//
            {
                CustomScreen screen = CtrlManager.QueryCustomScreen(pid);
                MapObject.canTalkNpcKey = false;

                int ID_base = pid * 1000;

                CustomScreen temp = CtrlManager.EditBox(process.getStringParamAt(1), "", 9 + ID_base, 101 + ID_base, false, screen, null);

                if (temp != null) {

                    temp.setVarAt(0, new MyBoolean(true));

                    temp.disactiveCtrl(1005);//

                }
            }
            break;

            case 9:
            case 10: {
                CustomScreen temp = CtrlManager.QueryCustomScreen(23);
                if (temp != null) {
                    StringList sel = (StringList) temp.getCtrl(23008);
                    if (sel.getSel() == 0) {
                        Grid grid = (Grid) temp.getCtrl(23003);
                        Button btn = (Button) (grid.getGridObj(20));
                        btn.setText((data == 9) ? Const.other_str[74] : Const.other_str[75]);
                    }
                }
                break;
            }
        }
    }

    private static void processSyndicateCmd(PacketProcess process) throws IOException {
        short data;

        data = process.getShortParamAt(0);
        // Only subcommand 29 is handled: a syndicate invitation dialog built from the whole
        // packet.
        switch (data) {
            case 29: {
                m_BusinessTwo.set_SYN_invite_dlg(process);
                break;
            }
            default:
                return;
        }

    }

    private static void processDisconnectCmd(PacketProcess process) {

        MyGameCanvas.setConnectNowTime(false, false);

        // Short 0 selects the action. 2 reloads window 56's last page. 6 and 15 reset window 57's
        // var 1. 6 also sends 1521 subcode 14 with the upID of control 57005's first cell and
        // refreshes windows 56 and 51. 11 shows string 1.
        short id = process.getShortParamAt(0);

        CustomScreen temp = CtrlManager.QueryCustomScreen(56);

        switch (id) {
            case 2:

                CustomScreen.wndReflushLastPage(56, 56003);
                break;

            case 6:
                temp = CtrlManager.QueryCustomScreen(57);
                if (temp != null) {
                    temp.getVarAt(1).setType(0);

                    PacketProcess.getInstance().createPacket(1521, new MyShort((short) 14), new MyInteger(CustomScreen.getScreenBase(temp, 57005, 0).upID));
                }

                temp = CtrlManager.QueryCustomScreen(56);
                if (temp != null) {
                    temp.notifyFlushPage(0);
                }

                temp = CtrlManager.QueryCustomScreen(51);
                if (temp != null) {
                    BusinessOne.getBusiness().skillLiveListWndPacket(temp);

                }

                break;
            case 11:

            {
                m_BusinessTwo.openMsgWnd(process.getStringParamAt(1), null);
            }
            break;

            case 15:

                temp = CtrlManager.QueryCustomScreen(57);
                if (temp != null) {
                    temp.getVarAt(1).setType(0);
                }
                break;
        }
    }

    private static void processFighterInfoCmd(PacketProcess process) throws IOException //战斗者信息
    {
        BattlePlayer fighter = null;

        BattleScreen battleScreen = (BattleScreen) CtrlManager.QueryCustomScreen(24);

        // Short 12 is the fighter kind, 4, 1 or 2, and int 14 the table id. Any other kind is
        // ignored.
        short mode = process.getShortParamAt(12);
        int dbid = process.getIntParamAt(14);

        // In discretion mode, the look in parameter 1 is replaced by parameter 19 before the
        // fighter is built.
        if (GameScreen.m_Mdiscretion == 1) {
            ((MyInteger) process.m_vecPacket.elementAt(1)).nData = process.getIntParamAt(19);
        }

        switch (mode) {
            case 4:
                fighter = new BattlePlayer(0, 0, (byte) 1, process.getIntParamAt(1), 0, 4, 2, dbid, process.getStringParamAt(10));
                break;
            case 1:
                fighter = new BattlePlayer(0, 0, (byte) 3, process.getIntParamAt(1), process.getShortParamAt(6), 1, process.getIntParamAt(3), dbid, process.getStringParamAt(10));
                break;
            case 2:
            {
                fighter = new BattlePlayer(0, 0, (byte) 3, process.getIntParamAt(1), 0, 2, process.getIntParamAt(3), dbid, process.getStringParamAt(10));

            }
            break;
            default:
                return;
        }

        // The fighter's info is every packet parameter, so fighter.getIntParamAt(4) reads packet
        // parameter 4; a value of 0 or below makes the fighter start dead in mode 3.
        for (int i = 0; i < process.m_vecPacket.size(); i++) {
            fighter.m_InfoData.addElement(process.m_vecPacket.elementAt(i));
        }

        if (fighter.getIntParamAt(4) <= 0) {
            fighter.m_Status_Dead = true;
            fighter.setMode((byte) 3);
            fighter.checkPetAndDead(true);
        }

        // Byte 20 of 1 holds the fighter in a temporary list while a battle screen is open;
        // without a screen such a fighter is not kept. Other fighters go into the table, and the
        // battle screen, if open, loads them.
        if (fighter.getByteParamAt(20) == 1) {
            if (battleScreen != null) {
                BattleScreen.m_fightDB_temp.addElement(fighter);
            }
        } else {
            EntityManager.fighterDB.add(dbid, fighter);
            if (battleScreen != null) {
                battleScreen.loadBattle(dbid);
            }
        }

    }

    private static void processItemTypeInfoCmd(PacketProcess process) throws IOException {

        MyGameCanvas.setConnectNowTime(false, false);

        CustomScreen temp = null;

        // Window 9 is reused or opened. Type 99 runs a script view with the strings in parameters
        // 2 and 1 and every value from index 3. Other types show item text, with string 3 split on
        // "_".
        temp = CtrlManager.QueryCustomScreen(9);
        if (null == temp) {
            temp = CtrlManager.openCtrl(9);
        }

        short type = process.getByteParamAt(0);

        if (type != 99)//相当于物品信息
        {
            temp.titleCtrl(Const.button_str[2]);
            m_Business.setSeeScreenString(process.getShortParamAt(1), process.getIntParamAt(2), Utils.splitString(process.getStringParamAt(3), "_"), temp);

        } else { //脚本弹出
            m_Business.openSeeWndScript(temp, false, process.getStringParamAt(2), process.getStringParamAt(1), Utils.dtatVector(process.m_vecPacket.size() - 3, 3, process.m_vecPacket));

        }

    }

    private static void processMapItemCmd(PacketProcess process) throws IOException {

        // Type 14 adds an effect and 15 removes one. Attach mode 2 puts the effect on an existing
        // NPC, 1 on a temporary NPC at a player's position, and any other mode on a temporary NPC
        // at the given position.
        byte type = process.getByteParamAt(0);
        int effectID = process.getIntParamAt(1);
        int posX = process.getIntParamAt(2);
        int posY = process.getIntParamAt(3);
        int playTime = process.getIntParamAt(4);
        int targetID = process.getIntParamAt(5);
        byte attachMode = process.getByteParamAt(6);

        switch (type) {
            case 14: { // 添加特效
                Npc npc;
                if (attachMode == 2) {
                    npc = EntityManager.getNpc(targetID);
                    if (npc == null) {
                        return;
                    }
                    // An NPC that already has this effect is left unchanged, so the same effect is
                    // not stacked.
                    if (npc.getEffect(effectID) != null) {
                        return;
                    }
                } else {
                    // 新建一个承载特效的临时NPC
                    int npcID = Npc.EffectNpcID - 1;
                    Npc.EffectNpcID = npcID;
                    npc = EntityManager.addNPC(npcID, 0);
                    Vector infoData = npc.m_InfoData;
                    infoData.removeAllElements();
                    infoData.addElement(new MyInteger(npcID));
                    if (attachMode == 1) {
                        MapObject owner;
                        if (targetID == EntityManager.s_pUser.getID()) {
                            owner = EntityManager.s_pUser;
                        } else {
                            owner = EntityManager.getOtherPlayer(targetID);
                        }
                        // If the owning player is unknown, the temporary NPC is removed at once,
                        // so no empty effect holder is left.
                        if (owner == null) {
                            EntityManager.delNpc(npcID);
                            return;
                        }
                        infoData.addElement(new MyShort((short) owner.m_ucmapX));
                        infoData.addElement(new MyShort((short) owner.m_ucmapY));
                    } else {
                        infoData.addElement(new MyShort((short) posX));
                        infoData.addElement(new MyShort((short) posY));
                    }
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyShort((short) 0));
                    infoData.addElement(new MyShort((short) 0));
                    infoData.addElement(new MyString(""));
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyByte((byte) 0));
                    infoData.addElement(new MyInteger(0));
                    infoData.addElement(new MyInteger(0));
                }

                // The sprite group is the effect id divided by 1000 times 10000, and the frame is
                // the remainder: for 12345 the group is "120000" and the frame 345. The play time
                // converts seconds to milliseconds.
                ISpriteEx effect = npc.effectMgr.addEffect("" + effectID / 1000 * 10000, effectID % 1000);
                npc.updatePosition();
                if (effect != null) {
                    effect.playTimeS = playTime * 1000;
                }
                break;
            }

            case 15: { // 删除特效
                Npc npc = EntityManager.getNpc(targetID);
                if (npc == null) {
                    return;
                }
                // An effect id of 0 removes all effects from the NPC.
                if (effectID == 0) {
                    npc.effectMgr.m_vecEffect.removeAllElements();
                } else {
                    npc.deleEffect(effectID);
                }
                break;
            }
        }
    }

    private static void processTradeCmd(PacketProcess process) throws IOException {

        // Short 0 selects the trade step. 0x05 opens trade window 20 for a request. 0x0b closes it
        // with the partner cleared. 0x0c closes trade and related windows. 33 and 34 toggle a
        // label in window 23.
        short operator = process.getShortParamAt(0);

        CustomScreen t_screen = null;

        switch (operator) {
            case 0x05: {
                if (EntityManager.s_pUser != null) {
                    // All screens are closed before the trade window opens, and the partner id
                    // from int 1 is stored in var 1.
                    CtrlManager.closeAllScreen(0); //关闭所有窗口
                    t_screen = CtrlManager.openCtrl(20);
                    t_screen.getVarAt(1).setType(process.getIntParamAt(1));
                } else {
                    PacketProcess.getInstance().createPacket(1056, new MyShort((short) 0x4), (MyDataType) process.m_vecPacket.elementAt(1));
                }

                break;
            }
            case 0x0b: {
                t_screen = CtrlManager.QueryCustomScreen(20);
                if (t_screen != null) {
                    t_screen.getVarAt(1).setType(0);
                    CtrlManager.closeCtrl(20); //关闭交易窗口
                }

                break;
            }
            case 0x0c: {
                engine.closeMenuWnd();
                CtrlManager.closeCtrl(93);
                CtrlManager.closeCtrl(20); //关闭交易窗口
                t_screen = CtrlManager.QueryCustomScreen(1);
                // Window 1 is closed only when it was opened for the trade window's first control.
                if (t_screen != null && m_Business.wnd_id_mode == CtrlManager.idWndtoidCtrl(20) + 1) {
                    CtrlManager.closeCtrl(1);
                }
                break;
            }
            case 33:
            case 34: {
                MyGameCanvas.setConnectNowTime(false, false);
                CustomScreen temp = CtrlManager.QueryCustomScreen(23);
                if (temp != null) {
                    StringList sel = (StringList) temp.getCtrl(23008);
                    if (sel.getSel() == 0) {
                        Grid grid = (Grid) temp.getCtrl(23003);
                        Button btn = (Button) (grid.getGridObj(2));
                        btn.setText((operator == 33) ? Const.other_str[74] : Const.other_str[75]);
                    }

                }
                break;
            }
        }
    }

    private static void processNpcActquest(PacketProcess process) throws IOException {

        MyGameCanvas.setConnectNowTime(false, false);

        // Actions 12 to 15 refresh quest window 67: they select grid row 2, store int 1 and int 2
        // in vars 1 and 4, restart the timestamp in var 3 and reposition the window. 13 also
        // disables control 67006. 19 opens a task description.
        short operator = process.getShortParamAt(0);

        CustomScreen screen = null;

        switch (operator) {
            case 12:

            case 13:

            case 14:

            case 15:

            {
                screen = CtrlManager.QueryCustomScreen(67);

                if (null != screen) {
                    if (operator == 13) {
                        screen.disactiveCtrl(67006);
                    }

                    ((Grid) screen.getCtrl(67007)).setSel(2);
                    screen.getVarAt(1).setType(process.getIntParamAt(1));
                    screen.getVarAt(4).setType(process.getIntParamAt(2));

                    MyLong temps = (MyLong) screen.getVarAt(3);
                    temps.lData = System.currentTimeMillis();

                    screen.setWndCtrlPos(67009);
                }
            }
            break;

            case 19: {
                m_BusinessTwo.openTaskDesWnd(null, 19, process.getIntParamAt(1));

                break;
            }
        }

    }		


	private static void processTeamCmd(PacketProcess package_received) throws IOException
	{
		// Short 0 selects the team event. 1 is a member leaving, 11 quitting, 12 a kick, and 34
		// and 35 promotion. 18 stops following for members who are not the leader. 17 starts
		// following in teams of more than one and resets the item window.
		short cmd = package_received.getShortParamAt(0);
		switch (cmd)
		{
			case 1:
				m_Business.resolveTeamLeave(
						package_received.getIntParamAt(1),
						package_received.getStringParamAt(2));
				break;
			case 11:
				m_Business.teamQuit();
				break;
			case 12:
				m_Business.clientReceiveKickout(package_received.getIntParamAt(1));
				break;
			case 34:
			case 35:
				m_Business.promoteLeader(package_received);
				break;
			case 18:
				{
					if (!Business.isAClientTeamLeader())
					{
						User.followLeaderFlag = false;
						EntityManager.s_pUser.oldDirect = -1;
					}
				}
				break;

			case 17:
				{
					if (Business.isInATeam() > 1)
					{
				        m_Business.removeFindPathVec(false);
				        User.followLeaderFlag = true;
					}				
					CustomScreen wnd = CtrlManager.QueryCustomScreen(145);
					if (wnd != null)
					{
						m_BusinessOne.itctrl_wnd_command(wnd, 4, -1, 0);
						engine.closeMenuWnd();
					}
				}
				break;
		}
	}

	private static void processTeamWalk(PacketProcess package_received) throws IOException
	{
		// Byte 5 is the number of member ids that follow from index 6. The array holds five, so a
		// team packet carries at most five members.
		byte TeamNumber = package_received.getByteParamAt(5);
		MyInteger[] teamList = new MyInteger[5];
		for (int i = 0; i < TeamNumber; ++i) 
		{
			teamList[i] = ((MyInteger) (package_received.m_vecPacket.
					elementAt(i+5+1)));

		}
		// Byte 2 selects the move. 0 transfers to the leader. 3 makes everyone jump to shorts 3
		// and 4: the leader in int 0 first, then each member. Unknown players are skipped.
		byte cmd = package_received.getByteParamAt(2);
		switch (cmd) 
		{
			case 0:
				m_Business._transferToTeamLeader(
				package_received.getIntParamAt(0),
						package_received.getByteParamAt(1),
						package_received.getShortParamAt(3),
						package_received.getShortParamAt(4), 
						teamList);
				break;
			case 3:
				{
					for (int subTeamID = -1; subTeamID < TeamNumber; ++subTeamID) 
					{
						int userid;
						if (subTeamID == -1) 
						{
							userid = package_received.getIntParamAt(0);
						} 
						else 
						{
							userid = teamList[subTeamID].getData();
						}
						OtherPlayer jumpUser;
						if (userid == EntityManager.s_pUser.m_ID) 
						{
							jumpUser = EntityManager.s_pUser;
						} 
						else 
						{
							jumpUser = EntityManager.getOtherPlayer(userid);
						}
						if (jumpUser != null) 
						{
							OtherPlayer.teamWalkJump(
									jumpUser,
									package_received.getShortParamAt(3),
									package_received.getShortParamAt(4), 
									package_received.getByteParamAt(1));
						}
					}
				}
				break;
		}
	}
	
	private static void processTeamMemberCmd(PacketProcess package_received) throws IOException
	{
		CustomScreen wnd = CtrlManager.QueryCustomScreen(145);
		int PlayID;
		boolean ShowPet =false;

		// Byte 0 selects the update. 0 appends one member record from index 2. 2 loads every
		// member from eight-field records, with the first record being the leader, and then sends
		// 1023 subcode 17 with the leader id.
		byte teamAttr = package_received.getByteParamAt(0);
		byte memberNumber = package_received.getByteParamAt(1);
		Business business = m_Business;

		switch (teamAttr) {
			case 0:
			{
				MyDataType[] teamer = memebercopy(2, package_received);

				// In an add, the member record becomes the leader record only when it is the
				// user's own.
				if (teamer[0].getData() == EntityManager.s_pUser.getID()) 
				{
					EntityManager.teamLeader = teamer;
				}
				business.resortTeamMemberInOtherPlayerVector();
				m_BusinessOne.itctrl_wnd_command(wnd,4,-1,1);
				PlayID=teamer[0].getData();
				// Pets are shown for team members only when the team has more than one member.
				if (EntityManager.s_teamMembers.size() > 1)
					ShowPet = true;
				m_Business.setTeamMemberShowPet(PlayID,true,ShowPet);
			}
			break;
			case 2:
			{
				for (byte i = 0; i < memberNumber; i++)
					{
					MyDataType[] teamer = memebercopy(i * 8 + 2, package_received);
					if (i == 0) {
						EntityManager.teamLeader = teamer;
					}
					PlayID=teamer[0].getData();
					m_Business.setTeamMemberShowPet(PlayID,true,(memberNumber>1?true:false));
					}
			
				business.resortTeamMemberInOtherPlayerVector();
				// The item window is refreshed with the first command, and the second form is
				// tried only when the first one reports false.
				if(!m_BusinessOne.itctrl_wnd_command(wnd,4,1,0))
					m_BusinessOne.itctrl_wnd_command(wnd,4,-1,1);
				
				GameScreen.testconnect();
				PacketProcess.getInstance().createPacket(1023,
						new MyShort((short) 17),
						new MyInteger(m_Business.getTeamLeaderID()));
			}
			break;
		}
	}
	/**
	 * Copies eight parameters from StartData and adds a ninth slot holding 0. The record is
	 * appended to EntityManager.s_teamMembers and returned. processUserAttriCmd writes team
	 * attributes into slots 2 to 7 of these records.
	 */
	private static MyDataType[] memebercopy(int StartData, PacketProcess package_received)
	{
		// 参数
		MyDataType[] src = Utils.dtatVector(
				8,StartData,package_received);
//		 存储参数和点数
		MyDataType[] to = new MyDataType[src.length+1];
		to[src.length] = new MyInteger(0);
		System.arraycopy(src, 0, to, 0, src.length);
//		 存储成员
		EntityManager.s_teamMembers.addElement(to);
		return to;
	}
	private static void processCalendarAction(PacketProcess package_received)
	{
		MyGameCanvas.setConnectNowTime(false, false);		

		byte cmdType = package_received.getByteParamAt(0);
		// Type 1 shows the named task in window 89, opening it if needed, with NPC names resolved
		// against calendarTaskNpcVector.
		if (cmdType == 1)
		{
			String taskName = package_received.getStringParamAt(1);
			CustomScreen wnd = CtrlManager.QueryCustomScreen(89);
			if (wnd == null)
				wnd = CtrlManager.openCtrl(89);
			Business business = m_Business;
			String TaskDesc = Utils.getTextString(taskName, business.calendarTaskNpcVector);
			business.flushCalendarDetailWnd(TaskDesc, wnd);
		}
	}

	private static void processBattleResultCmd(PacketProcess package_received) throws IOException
	{
		// Result 0 leaves the battle through the battle screen when it is open; 1 only closes
		// window 24.
		byte cmd = package_received.getByteParamAt(0);

		switch (cmd)
		{
			case 0:
			{
				BattleScreen wnd = (BattleScreen)CtrlManager.QueryCustomScreen(24);
				if (wnd != null)
				{
					wnd.exitBattle(true);
				}
			}
			break;
			case 1:
				CtrlManager.closeCtrl(24);
				break;
		}
	}

// 摊位
	private static void processStallageCmd(PacketProcess package_received) throws IOException
	{
		MyGameCanvas.setConnectNowTime(false, false);

		// 12 and 28 update sold or expiring entries in stall window 72 and auction window 70. 6
		// keeps every value from index 1 while window 70 is open. 14 removes one listing from
		// window 70.
		short	stallageCmd = package_received.getShortParamAt(0);
		switch (stallageCmd)
		{
			case 12:
			case 28:
			{
				{
					CustomScreen custMyStall = CtrlManager.QueryCustomScreen(72);
					if (custMyStall != null)
						auctionBuySuccess(custMyStall, 72008, package_received);
				}
				{
					CustomScreen custMyStall = CtrlManager.QueryCustomScreen(70);
					if (custMyStall != null)
						auctionBuySuccess(custMyStall, 70007, package_received);
				}
			}
			break;
			case 6:
			{
				{
				CustomScreen custMyStall = CtrlManager.QueryCustomScreen(70);
				if (custMyStall != null)
				{
					BusinessTwo.m_screenTempData = Utils.dtatVector(package_received.m_vecPacket.size() - 1,1,package_received.m_vecPacket);
					}
				}
			}
			break;
			case 14:
			{
				CustomScreen custMyStall = CtrlManager.QueryCustomScreen(70);
				if (custMyStall != null)
				{
					int EditPetIndex = package_received.getIntParamAt(1);
					// the owner's own list or the list of other sellers
					int gridID;
					// A listing of the user's own is in grid 70028, stored in var 1. Others'
					// listings are in 70007, stored in var 2: the same grids and vars that
					// processLoadCtrlCmd accumulates.
					if (package_received.getIntParamAt(2) == EntityManager.s_pUser.getID())
						gridID = 70028;
					else
						gridID = 70007;
					short dbID = package_received.getShortParamAt(3);
					Grid gridCtrl = (Grid)custMyStall.getCtrl(gridID);
					int colNumber = gridCtrl.getSelMaxCol();
					for (int row = gridCtrl.getSelMaxLine() - 1; row >= 0; --row)
					{
						int posID = row * colNumber;						
						Button btn_pet = (Button)gridCtrl.getGridObj(posID);
						if (btn_pet != null)
						{
							// In 70007 a row matches by upID and downID; in 70028 by upID and an
							// m_SaveStr equal to the short id written in decimal.
							if ((btn_pet.upID == EditPetIndex) && (gridID == 70007
									? btn_pet.downID == dbID
									: btn_pet.m_SaveStr.equals(Integer.toString(dbID))))
							{
								int varIndex = (gridID == 70028) ? 1 : 2;
								MyString infoStr = (MyString)custMyStall.getVarAt(varIndex);
								infoStr.setString(Grid.deleteGridObjOfRow(custMyStall,gridID,posID,custMyStall.getVarAt(varIndex).toString()));
								break;	
							}
						}
					}
				}
			}
			break;
		
		}
	}
	
	private static void processMarryNameCmd(PacketProcess package_received)
	{
		byte type = package_received.getByteParamAt(0);
		
		// Type 1 sets user info 20, type 3 replaces info 38 and type 28 sets info 42, each from
		// string 1. Type 27 renames a pet, 30 shows a message for 3000 ms, and 31 sets an other
		// player's info 28.
		if (type == 1)
		{
			String PlayersNmae = package_received.getStringParamAt(1);
			((MyString)(EntityManager.s_pUser.m_InfoData.elementAt(20))).setString(PlayersNmae);   
		}
		else if (type == 3)
		{
			String name = package_received.getStringParamAt(1);
			EntityManager.s_pUser.m_InfoData.setElementAt(new MyString(name), 38);			
		}
		else if (type == 28)
		{	
			String SetMarryName = package_received.getStringParamAt(1);
			((MyString)EntityManager.s_pUser.m_InfoData.elementAt(42)).setString(SetMarryName);
		}
		else if (type == 27)
		{
			int sealID = package_received.getIntParamAt(1);

			// The pet is looked up among the user's pets first, then among the pets shown beside
			// other players. Slot 3 is replaced from parameter 2 and the name cleared.
			Pet sealPet = EntityManager.getEud(sealID);
			if(sealPet == null)
			{
				OtherPlayer others;
				for(int m=EntityManager.s_OtherPlayerDB.size()-1; m>=0; m--)
				{
					others = (OtherPlayer)EntityManager.s_OtherPlayerDB.elementAt(m);
					if(others.m_showPet != null)
						if(others.m_showPet.getID() == sealID)
						{
							sealPet = others.m_showPet;
							break;
						}
				}			
			}
			if(sealPet != null)
			{
				sealPet.m_InfoData.setElementAt(package_received.m_vecPacket.elementAt(
				2), 3);
				sealPet.m_Name = "";
			}
		}
		else if (type == 30)
		{
			String caption = package_received.getStringParamAt(1);
			CtrlManager.MessageBox("", caption, 272, 3000L);					
		}  
		else if (type == 31)
		{
			int playerID = package_received.getIntParamAt(1);	
			OtherPlayer player = EntityManager.getOtherPlayer(playerID);
			if(player != null)
			{
				String getTile = package_received.getStringParamAt(2);					
				((MyString)(player.m_InfoData.elementAt(28))).setString(getTile);
			}
		}

	}
	
		

	private static void processMagicCmd(PacketProcess package_received) throws IOException
	{
		short cmdType = package_received.getShortParamAt(0);

		switch (cmdType)
		{
			case 4:
			{
				{					
					// A learned-skill entry matches when its field 1 times 1000 plus field 2
					// equals int 1; with fields 12 and 5 that is 12005. Only the first match is
					// removed.
					int playerID = package_received.getIntParamAt(1);

					for (int index = 0; index < EntityManager.m_skillLearnLook.size(); index++ )
					{
						MyDataType[] skill = (MyDataType[])EntityManager.m_skillLearnLook.elementAt(index);
						if (skill[1].getData()*1000+skill[2].getData() == playerID)
						{
							EntityManager.m_skillLearnLook.removeElementAt(index);
							break;
						}
					}
				}
			}
			break;
		}
	}

	private static void processMagicInfoCmd(PacketProcess package_received) throws IOException
	{
		MyGameCanvas.setConnectNowTime(false, false);

		short cmdType = package_received.getShortParamAt(0);
		// 16 and 50 load equipped skills for the user and the pet. Byte 1 of 0, or no list yet,
		// starts a new list, and any other value appends, so multi-packet lists build up. 0
		// appends learned skills and 14 replaces the pet's skills.
		switch (cmdType)
		{
			case 16:
				if (BusinessTwo.m_skillequipmagic == null
						|| package_received.getByteParamAt(1) == 0) 
				{					
					BusinessTwo.m_skillequipmagic = new Vector<>();										
				}
				EntityManager.addSkillData(true, 1, package_received,
						BusinessTwo.m_skillequipmagic);
				break;
			
			case 50:
				if (BusinessTwo.m_skillequipmagic_eudemon == null
						|| package_received.getByteParamAt(1) == 0) {
					BusinessTwo.m_skillequipmagic_eudemon = new Vector<>();
				}
				EntityManager.addSkillData(true, 1, package_received,
						BusinessTwo.m_skillequipmagic_eudemon);
				break;

			case 0:
			{
				{
					EntityManager.addSkillData(true, 1, package_received, EntityManager.m_skillLearnLook);
				}
			}
			break;

			case 14:
			{
				{
					EntityManager.m_eudemonSkillVec.removeAllElements();
					EntityManager.addSkillData(false, 1, package_received, EntityManager.m_eudemonSkillVec);
				}
			}
			break;

		}
	}

	/**
	 * Drops the engine reference, after which the send methods and handlers that use engine cannot
	 * run until an instance is constructed again.
	 */
	public static void clean()
	{
		engine = null;
	}

	private static void processUpdateClient(PacketProcess package_received) throws IOException
	{
		// The update prompt goes on window 109, or on login window 4. When neither is open, the
		// application exits instead; otherwise the update address from string 1 is kept on the
		// midlet.
		CustomScreen wnd = CtrlManager.QueryCustomScreen(109);
		if (wnd == null)
			wnd = CtrlManager.QueryCustomScreen(4);
		if (wnd == null)
		{
			MyMidlet.m_Midlet.exit(true);
		}
		else
		{
			MyMidlet.m_Midlet.UpdateAddr = package_received.getStringParamAt(1);
			CtrlManager.EditBox(Const.other_str[363], "", wnd.id+2, wnd.id+103, false, wnd,new String[]{"版本更新","打开官网"});
			MyGameCanvas.setConnectNowTime(false, false);
		}
	}


	private static void procss_MSG_TUTOR(PacketProcess package_received)
	{
		// 16 and 31 affect the apprentice grid in window 41, only while its list is on entry 0 and
		// the grid is visible. 29 plays effect "2080000" with mode 2 on the player in int 1. 33
		// sets User.m_tutorMode.
		short msgType = package_received.getShortParamAt(0);
		switch (msgType)
		{
			case 31:   //毕业返回
			case 16:  //徒弟信息查询返回
			{
				CustomScreen mainWnd = CtrlManager.QueryCustomScreen(41);
				if (mainWnd != null)
				{
					int typeID = ((StringList)mainWnd.getCtrl(41011)).getSel();
					if (typeID == 0)
					{
						Grid grid = (Grid)mainWnd.getCtrl(41017);
						if ((grid.isVisible()))
						{
							boolean refresh = msgType == 31;
							if (refresh)
							{
								// A graduation with fewer than two rows left goes back one page
								// when page 1002 has data above 0; otherwise the current page is
								// reloaded.
								if (grid.getSelMaxLine() < 2)
								{
									if ((mainWnd.m_PageArray != null)
											&&  mainWnd.getPageData(1002).getData() > 0)										
									{
										mainWnd.notifyFlushPage(-1);
									}
									else
									{
										mainWnd.notifyFlushPage(0);
									}
								}
								else
								{
									mainWnd.notifyFlushPage(0);
								}
							}
							else
							{
								// For query 16 the row whose first cell's upID is int 1 gets its
								// fourth cell relabelled.
								int playerID = package_received.getIntParamAt(1);
								int colNumber = grid.getSelMaxCol();
								for (int row = grid.getSelMaxLine() - 1; row >= 0; --row)
								{
									int posID = row * colNumber;						
									ScreenBase playerInfo = grid.getGridObj(posID);
									if (playerInfo != null)
									{
										if (playerInfo.upID == playerID)
										{
											((Button)grid.getGridObj(posID + 3)).setText(Const.text_str[110]);
											break;	
										}
									}
								}
							}
						}
					}
				}
			}
			break;
			case 29:
			{
				EntityManager.SomeBodyAddEffect(
						package_received.getIntParamAt(1),
						"2080000",
						2);
			}
			break;
			case 33:
			{
				// The mode is the first value times 10000 plus the second, so 3 and 1 give 30001.
				User.m_tutorMode =(short)(
						((MyDataType)package_received.m_vecPacket.elementAt(1)).getData()*10000
						+((MyDataType)package_received.m_vecPacket.elementAt(2)).getData());
			}
			break;
					
		}
	}

	private static void processLeaveUp(
			PacketProcess package_received) throws IOException
	{
		// Plays effect "2080000" with mode 0 on the object whose id is int 0.
		EntityManager.SomeBodyAddEffect(
				package_received.getIntParamAt(0),
				"2080000",
				0);
	}

	private static void processTickInfo(
			PacketProcess package_received) throws IOException
	{
		// Replies with command 1012 containing int 0, the low 32 bits of the current time XOR int
		// 0, and int 6 echoed back. With int 0 of 5 and a time whose low bits are 12, the middle
		// value is 9.
		int const_expansion = (int)System.currentTimeMillis()
				^
						package_received.getIntParamAt(0);
		Packet tempPacket = new Packet();
		tempPacket.init(1012);
		tempPacket.writeInt(package_received.getIntParamAt(0));
		tempPacket.writeInt(const_expansion);
		tempPacket.writeInt(package_received.getIntParamAt(6));
		engine.exec(tempPacket.toByteArray());

	}

	private static void processTeamPK(
			PacketProcess package_received) throws IOException
	{
		// 5 starts the team PK tip with byte 1, storing the remaining time from int 2 and the
		// current time as its base. 4 shows the tip with -1 and text from string 1. 6 frees the
		// tip.
		short msgType = package_received.getShortParamAt(0);
		switch (msgType)
		{
			case 5:
			{
				byte def_a = package_received.getByteParamAt(1);
				m_BusinessTwo.team_pk_tip_init(def_a);
				m_BusinessTwo.m_TeamPK_Time =
						package_received
								.getIntParamAt(2);
				BusinessTwo.m_offset_time = System.currentTimeMillis();
			}
			break;
			case 4:
			{
				m_BusinessTwo.team_pk_tip_init(-1);
				m_BusinessTwo.team_pk_str = package_received.getStringParamAt(1);
			}
			break;
			case 6:
			{
				m_BusinessTwo.free_team_pk_tip();
			}
			break;
		}
	}

	private static void processMailCtrl(
			PacketProcess package_received) throws IOException
	{
		MyGameCanvas.setConnectNowTime(false, false);

		// Subcommands 2 and 3 reload the last page of mail window 105 at control 105006.
		short cmd = package_received.getShortParamAt(0);
		switch (cmd)
		{
			case 2:
			case 3:
				CustomScreen.wndReflushLastPage(105,105006);
				break;
		}
	}

	private static void processAutoFindRoad(
			PacketProcess package_received) throws IOException
	{
		// Only type 2 is handled. The route is replaced by records of four fields from index 2,
		// with the count in byte 1, and every screen is closed before automatic routing starts.
		if (package_received.getByteParamAt(0) == 2)
		{
			MyGameCanvas.setConnectNowTime(false, false);

			// 这里进行更新
			m_Business.m_autoFindRoad = new Vector(5);
			byte temp = package_received.getByteParamAt(1);

			for (int i = 0; i < temp; ++i)
			{
				MyDataType[] data = Utils.dtatVector(
						4,
						i * 4 + 2,
						package_received);
				m_Business.m_autoFindRoad.addElement(data);
			}
			CtrlManager.closeAllScreen(0);
			m_Business.autoFindRoadCtrl();
		}
	}

	private static void processEmoneyExchange(
			PacketProcess package_received) throws IOException
	{
		MyGameCanvas.setConnectNowTime(false, false);
		
		// Works only while window 73 is open. 1 reloads its last page. 3 removes the first row of
		// grid 73024, searched from the bottom, whose upID equals int 1, and updates the stored
		// grid string in var 1.
		CustomScreen custMyStall = CtrlManager.QueryCustomScreen(73);
		if (custMyStall == null)
		{
			return;
		}
		short cmd = package_received.getShortParamAt(0);
		switch (cmd)
		{
			case 1:
				CustomScreen.wndReflushLastPage(73,73014);
				break;
			case 3:
				{
					int EditPetIndex = package_received.getIntParamAt(1);
					Grid gridCtrl = (Grid)custMyStall.getCtrl(73024);
					int colNumber = gridCtrl.getSelMaxCol();	
					int row = gridCtrl.getSelMaxLine() - 1;
					for(; row >= 0; row -- )
					{
						int posID = row * colNumber;

						Button btn_pet = (Button)gridCtrl.getGridObj(posID);
						if (btn_pet != null)
						{
							if (btn_pet.upID == EditPetIndex)
							{
								MyString infoStr = (MyString)custMyStall.getVarAt(1);
								infoStr.setString(Grid.deleteGridObjOfRow(custMyStall,73024,posID,custMyStall.getVarAt(1).toString()));								
								break;	
							}
						}
					}
				}
				break;
		}
	}
	
	private static void processSynWarCmd(
			PacketProcess package_received) throws IOException
	{
		// State 4 keeps parameter 1 as the pending invitation and shows an apply dialog with
		// string 2 and callbacks 55 and 56.
		byte state = package_received.getByteParamAt(0);
		if (state == 4)
		{
			EntityManager.m_invite_data = (MyDataType)package_received.m_vecPacket.elementAt(1);
			m_GameScreen.showApplyDlg(
					"", 
					package_received.getStringParamAt(2),
					(byte) 55, (byte) 56);
		}
	}
	
	private static void processTestSpeed(
			PacketProcess package_received)
	{
		// 1 sets engine.updateTimeS to -1, and 3 replies with 1311 byte 3.
		byte suboperate = package_received.getByteParamAt(0);
		switch(suboperate)
		{
			case 1:
				engine.updateTimeS = -1;
				break;
			case 3:
				PacketProcess.getInstance().createPacket(
						1311,
						new MyByte((byte) 3));
				break;
		}
	}
	
	/**
	 * Finds the row whose first cell's upID is int 1 in the given grid, searching from the bottom;
	 * in grid 70007 its downID must also equal short 2. Message 28 updates the remaining time in
	 * that row's last cell. Any other message removes the row.
	 */
	private static void auctionBuySuccess(CustomScreen custMyStall, int grid_id, PacketProcess package_received)
	{
		Grid gridCtrl = (Grid)custMyStall.getCtrl(grid_id);
		int colNumber = gridCtrl.getSelMaxCol();
		int EditPetIndex = package_received.getIntParamAt(1);
		short dbID = package_received.getShortParamAt(2);
		for (int row = gridCtrl.getSelMaxLine() - 1; row >= 0; --row)
		{
			int posID = row * colNumber;						
			ScreenBase btn_pet = gridCtrl.getGridObj(posID);
			if (btn_pet != null)
			{
				if ((btn_pet.upID == EditPetIndex) && 
				((grid_id != 70007) || 
				(btn_pet.downID == dbID )) )
				{
					short messageID = package_received.getShortParamAt(0);
					if (messageID == 28)
					{
						// The time cell is the last column of the row, posID + colNumber - 1. Its
						// colour is byte 3 used as a palette index and its value string 4.
						ScreenBase remaintime = gridCtrl.getGridObj(posID + colNumber - 1);
						remaintime.txtColor = Const.colorValArray[package_received.getByteParamAt(3)];
						((Digit)remaintime).setDigitVal(package_received.getStringParamAt(4));					
					}
					else
					{
						// Window 72's grid is rebuilt without keeping a string and its page is
						// reloaded, going back one page when the grid is no longer visible. Other
						// grids update the string in var 2.
						if (grid_id != 72008)
						{
							MyString infoStr = (MyString)custMyStall.getVarAt(2);
							infoStr.setString(Grid.deleteGridObjOfRow(custMyStall,grid_id,posID,custMyStall.getVarAt(2).toString()));
						}
						else								
						{
							Grid.deleteGridObjOfRow(custMyStall,grid_id,posID,"");
							if (!gridCtrl.isVisible())
								custMyStall.notifyFlushPage(-1);
							else
								custMyStall.notifyFlushPage(0);
						}
					}
					break;	
				}
			}
		}
	}

	
//	物品修理更新
	private static void processUpdateItemInfoCmd(PacketProcess package_received) throws IOException
	{
		// Short 0 from 0 to 3 selects an equipment list. Pairs of item id and amount follow from
		// index 2. An unknown id skips its amount too, so the pairs stay aligned. The repair
		// window 25 is reloaded when open.
		short bodyAttribute=package_received.getShortParamAt(0);
		CustomScreen pScreen=CtrlManager.QueryCustomScreen(25);
		switch (bodyAttribute)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			{
				Vector itemVector;
				itemVector = m_BusinessOne.getEquipArray(bodyAttribute);
				// entries are pairs of item id and amount
				for(int index=2, packet_size=package_received.m_vecPacket.size();
									  index<packet_size;)
				{
					ItemEx item = EntityManager.getItem(package_received.getIntParamAt(index++), itemVector);
					if (item==null)
					{
						index++;
						continue;
					}
					item.amount=(short) package_received.getIntParamAt(index++);
				}
				if (pScreen!=null)
				{
					m_BusinessOne.reloadEquipReapirWnd(pScreen,false);
				}
			}

		}
	}
	
//	任务
	
	private static void processNpcDialogCmd(PacketProcess package_received) throws IOException
	{
		// Type 0 puts a speech bubble over the NPC in int 1, two thirds of the screen wide, with
		// style byte 3 stored in downID and the time noted. The text also goes to chat channel
		// 2000 under the NPC's name. Unknown NPCs are ignored.
		byte cmdType = package_received.getByteParamAt(0);
		switch (cmdType)
		{
			case 0:
			{
				int npcID = package_received.getIntParamAt(1);
				Npc npc = EntityManager.getNpc(npcID);
				if (npc==null)
					return;
				byte style = package_received.getByteParamAt(3);
				String txt_str = package_received.getStringParamAt(4);
				
				npc.m_AIdialog_text = MapObject.setObjAIdialog(npc, "*0"+txt_str, MyGameCanvas.cw*2/3);
				npc.m_AIdialog_text.downID = style;
				npc.m_AIdialog_time = System.currentTimeMillis();
				
				Engine.receiveChatMsg((short)2000, 0, txt_str, npc.getName(), "", 0, 0);
			}
		}
	}
}
