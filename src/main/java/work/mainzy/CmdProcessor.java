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

public class CmdProcessor
{

  public static Engine engine;
  private static Business m_Business = Business.getBusiness();
  private static BusinessOne m_BusinessOne = BusinessOne.getBusiness();
  private static BusinessTwo m_BusinessTwo = BusinessTwo.getBusiness();
  private static GameScreen m_GameScreen = GameScreen.getInstance();
  public static int talkNpcID = 0;
  private static Vector SaveRmsName = new Vector();
  private static Vector SaveRmsIndex = new Vector();
  static short m_nPngLen;
  static byte[] m_pszPngData;
  
  public CmdProcessor(Engine param)
  { 
      engine = param;
  }

  public static void processHttpResponse(CNetPacketData packet) throws IOException
  {
    short m_sCmd = packet.m_sCmd;
    // The shared PacketProcess instance must point at this packet before any handler reads
    // parameters through getInstance().
    PacketProcess.s_PacketProcess = packet.m_pPacketProcess;
    PacketProcess packetProcess = PacketProcess.getInstance();

    // Without a logged-in user only these commands are handled
    switch (m_sCmd)
    {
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
      // Every other command needs a logged-in user and is dropped silently while
      // EntityManager.s_pUser is null.
      if (EntityManager.s_pUser == null) {
        return;
      }
      break;
    }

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
      short wFighterId = packetProcess.getShortParamAt(0);
      BattleScreen attackres = (BattleScreen)CtrlManager.QueryCustomScreen(24);
      if (attackres != null) {
	      int cnt = packetProcess.m_vecPacket.size() - 1;
	      Vector ret = Utils.dtatVector(cnt, 1, packetProcess);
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

  private static void processLoadCtrlCmd(PacketProcess packetProcess)
  {
    int paramcount = packetProcess.m_vecPacket.size();
    String paramStr = null;
    int i = 1;
    MyGameCanvas.setConnectNowTime(false, false);

    // Each entry is a control ID, a packed header short, then that control's own parameters. i
    // must end exactly on the next control ID, or every later entry is misread.
    while (i < paramcount)
    {
      int paramInt = packetProcess.getIntParamAt(i);
      // Control IDs carry their screen in the thousands. For example, 93005 is control 5 of screen
      // 93, and 93000 addresses the screen itself.
      int screenIndex = paramInt / 1000;
      CustomScreen cs = CtrlManager.QueryCustomScreen(screenIndex);
      // An unknown screen ends the whole packet, because the parameter count of the remaining
      // entries cannot be known without it.
      if (cs == null) {
        break;
      }

      // The second parameter packs two values: thousands give HiData, the remainder gives how many
      // parameters follow. For example, 2005 gives HiData 2 and typeRefulsh 5.
      short HiData = (short)(packetProcess.getShortParamAt(i + 1) / 1000);
      short typeRefulsh = (short)(packetProcess.getShortParamAt(i + 1) % 1000);
      int j = i + 2;
      // count marks the end of this control's parameters. Only the TextEx branch reads up to it;
      // other branches read one string.
      int count = typeRefulsh + j;
      i = j;
      // A control number of 0 sets the screen title. An optional "@type" suffix sets the type of
      // page 1 when the screen has pages.
      if (paramInt % 1000 == 0) {
        paramStr = packetProcess.getStringParamAt(i++);
        String[] paraSplit = Utils.splitString(paramStr, "@");
        cs.titleCtrl(paraSplit[0]);
        if ((paraSplit.length > 1) && (cs.m_PageArray != null))
          cs.getPageData(1).setType(Integer.parseInt(paraSplit[1]));
      }
      else
      {
        ScreenBase ctrl = cs.getCtrl(paramInt);
        // HiData from 1 to 3 asks for an activity check before the control is filled
        if ((HiData > 0) && (HiData <= 3) && 
          (!CustomScreen.isActiveCtrl(cs, paramInt, HiData > 2 ? paramInt : (short)(HiData - 2), typeRefulsh > 0))) {
          i++;
          continue;
        }
        if (ctrl.ucnameflag == 2) {
          Button button = (Button)ctrl;
          paramStr = packetProcess.getStringParamAt(i++);
          String[] para = Utils.splitString(paramStr, "@");
          String head = "";
          // The first character of the text selects how the rest is shown: "#" item type, "*"
          // skill, "$" or "%" image, "!" sprite, "a" default color, or a digit that indexes
          // Const.colorValArray.
          if (para[0].length() > 0) {
            head = para[0].substring(0, 1);
          }
          else
            head = para[0];
          if (para.length > 1) {
            // The first character after "@" is dropped from the saved string.
            button.m_SaveStr = para[1].substring(1, para[1].length());
          }
          if (head.equals("")) {
            button.setText("");
          } else if (head.equals("#")) {
            int typeID = (int)Long.parseLong(para[0].substring(1, para[0].length()));
            button.setImage(ItemEx.getItemTypeImageIndex(typeID));
            button.setItemQualityByTypeID(typeID);
          } else if (head.equals("*")) {
            button.setImage(Skill.getSkillTypeImageIndex(Integer.parseInt(para[0].substring(1, para[0].length()))));
          } else if (head.equals("$")) {
            button.setImage(new ImagePointer(Integer.parseInt(para[0].substring(1, para[0].length()))));
          }
          else if (head.equals("%"))
            button.setImage(new ImagePointer(Integer.parseInt(para[0].substring(1, para[0].length())), Integer.parseInt(para[1])));
          else if (head.equals("!")) {
            button.createSpriteImage(Integer.parseInt(para[0].substring(1, para[0].length())), 0, 0, 0);
            if (para.length > 1) {
              // Up to four extra image IDs after the sprite fill sprite slots 0 to 3. An ID of 0
              // leaves that slot unchanged.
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
            if (head.equals("a"))
              button.txtColor = Const.colorValArray[1];
            else {
              button.txtColor = Const.colorValArray[Integer.parseInt(head)];
            }
            button.setText(para[0].substring(1, para[0].length()));
          }
        } else if (ctrl.ucnameflag == 7) {
          Edit editBox = (Edit)ctrl;
          paramStr = packetProcess.getStringParamAt(i++);
          editBox.setEditString(paramStr);
        } else if (ctrl.ucnameflag == 11) {
          TextEx text = (TextEx)ctrl;
          text.clean();
          // TextEx consumes every parameter up to count, one line each.
          while (i < count) {
            paramStr = packetProcess.getStringParamAt(i++);
            text.AddContent(paramStr);
          }
          // With a zero count one empty line is still added, and i advances once to step over one
          // parameter.
          if (typeRefulsh == 0) {
            paramStr = "";
            text.AddContent(paramStr);
            i++;
          }
          text.setWH(0, text.getTotalHeight());
        }
        else if (ctrl.ucnameflag == 4) {
          paramStr = packetProcess.getStringParamAt(i++);
          // List rows are separated by "_@". Each row starts with "#", "*" or a single color digit
          // that is removed from the shown text.
          String[] para = Utils.splitString(paramStr, "_@");
          ImagePointer[] Image = new ImagePointer[para.length];
          int[] txtColor = new int[para.length];
          StringList list = (StringList)ctrl;
          list.clear();
          list.reset();

          for (int count2 = 0; count2 < para.length; count2++) {
            if (para[count2].substring(0, 1).equals("#")) {
              int typeID = Integer.parseInt(para[count2].substring(1, para[count2].length()));
              Image[count2] = ItemEx.getItemTypeImageIndex(typeID);
            } else if (para[count2].substring(0, 1).equals("*")) {
              Image[count2] = Skill.getSkillTypeImageIndex(Integer.parseInt(para[count2].substring(1, para[count2].length())));
            }
            else {
              int colorIndex = Integer.parseInt(para[count2].substring(0, 1));
              txtColor[count2] = Const.colorValArray[colorIndex];
              para[count2] = para[count2].substring(1, para[count2].length());
              Image[count2] = null;
            }

          }

          list.addListImg(Image);
          list.addStringArray(para);
          list.addtxtColor(txtColor);
          // The 12 extra pixels go below the list's content height.
          ctrl.setWH(0, list.getTotalHeight() + 12);
        }
        else if (ctrl.ucnameflag == 12)
        {
          // Screen 1 ignores this and all later entries of the packet once its variable 0 is
          // nonzero.
          if ((screenIndex == 1) && (cs.getVarAt(0).getData() != 0)) {
            return;
          }
          paramStr = packetProcess.getStringParamAt(i++);

          // With no HiData, screens 7, 20, 57 and control 56004 are always filled. Screens 145 and
          // 146 use the static check, and all others use the BusinessOne check. Skipped controls
          // have already consumed their one string.
          if (HiData <= 0) {
            switch (screenIndex) {
            case 145:
            case 146:
              if (CustomScreen.isActiveCtrl(cs, paramInt, 0, typeRefulsh > 0))
                break;
              continue;
            case 57:
              break;
            case 7:
            case 20:
              break;
            case 56:
              if (paramInt == 56004) {
                break;
              }
              // other controls of screen 56 go through the default check
            default:
              if (!m_BusinessOne.isActiveCtrl(cs, paramInt, typeRefulsh > 0)) {
                continue;
              }
            }
          }

          int varIndex = -1;

          switch (paramInt) {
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

          // For these controls new cells are appended to the text held in the screen variable, so
          // the grid shows the accumulated list, not just this packet's part.
          if (varIndex > -1) {
            if (!cs.getVarAt(varIndex).toString().equals("")) {
              paramStr = cs.getVarAt(varIndex).toString() + "_@" + paramStr;
            }

            ((MyString)cs.getVarAt(varIndex)).setString(paramStr);
          }

          Grid grid = (Grid)ctrl;
          String[] temstr = Utils.splitString(paramStr, "_@");
          // The grid is sized to the number of "_@" cells before they are filled.
          grid.tensileGridAmount(temstr.length, false);

          grid.getSelMaxCol();

          for (int count2 = 0; count2 < temstr.length; count2++)
          {
            String[] para = Utils.splitString(temstr[count2], "@");
            Button button = new Button("", 0, 0);
            grid.setGridObj(button, count2);

            // A cell starts with a type character. An empty first field counts as '\0' and, like
            // '&', leaves the cell empty.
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
            case '#':
              // "#" cells are typeID@quality@amount followed by extras. An amount of 0 leaves the
              // grid amount unset.
              int typeID = Integer.parseInt(para[0].substring(1, para[0].length()));
              button.setImage(ItemEx.getItemTypeImageIndex(typeID));
              button.setItemQualityByTypeID((int)Long.parseLong(para[1]));
              if (Integer.parseInt(para[2]) != 0)
                grid.setAmount(count2, Integer.parseInt(para[2]));
              itemPos = 3; break;
            case 'a':
              button.txtColor = Const.colorValArray[1];
              button.setText(para[0].substring(1, para[0].length())); itemPos = 1; break;
            case '%':
              int index = Integer.parseInt(para[0].substring(1, para[0].length()));
              // Image indexes whose ten-thousands part is 496, for example 4960012, are built as
              // sprites instead of plain images.
              if (index / 10000 == 496)
              {
                button.setSprite(ISpriteEx.readSpriteEx(4960000, Integer.parseInt(para[1])));
              }
              else {
                button.setImage(new ImagePointer(index, Integer.parseInt(para[1])));
              }
              itemPos = 2; break;
            case '$':
              int index2 = Integer.parseInt(para[0].substring(1, para[0].length()));
              if (index2 != 0) {
                button.setImage(new ImagePointer(index2));
              }
              itemPos = 1; break;
            case '*':
              button.setImage(Skill.getSkillTypeImageIndex(Integer.parseInt(para[0].substring(1, para[0].length()))));
              itemPos = 1; break;
            case 'z':
              // The digit size depends on canvas width: narrower than 240 uses 2, otherwise 1.
              Digit emon = new Digit(10, 8, MyGameCanvas.cw < 240 ? 2 : 1, 4, para[0].substring(1, para[0].length()));
              grid.setGridObj(emon, count2);
              continue;
            case ' ':
              // itemPos is where optional fields start after the cell's fixed fields.
              itemPos = 1; break;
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
            // Extra fields: "e"/"f" progress bars, "m" mode followed by a "1"/other flag field,
            // "s" saved string. Any other field is a navigation ID, assigned in order up, down,
            // left, right, and later ones are ignored.
            for (int pos = itemPos; pos < para.length; pos++) {
              creatType = para[pos].charAt(0);
              switch (creatType)
              {
              case 'e':
              case 'f':
                button.setWH(grid.getGridArryWidth(count2), grid.getGridArryHight(count2));
                String[] str = Utils.splitString(para[pos].substring(2, para[pos].length()), "/");
                int temp = Integer.parseInt(str[1]);
                if (creatType == 'f')
                  button.width = (button.width * temp / 100);
                // The value is the percentage times 10 plus one digit. For example, "e3" with
                // 50/200 gives 25*10+3 = 253. A divisor of 0 throws.
                button.m_SaveVal = (Integer.parseInt(str[0]) * 100 / temp * 10 + Integer.parseInt(para[pos].substring(1, 2)));
                break;
              case 'm':
                String modStr = para[pos];
                int modID = Integer.parseInt(modStr.substring(1, modStr.length()));
                // "m" consumes the next field as its flag, so pos advances twice.
                button.setMode(modID, para[(++pos)].equals("1"));
                button.setWH(grid.getGridArryWidth(count2), grid.getGridArryHight(count2) - 6);

                break;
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

        // The window height is recomputed after each control, because filled controls may change
        // size.
        resetWndHeight(cs, ctrl);
      }
    }
  }

 
  private static void processOpenBagCmd(PacketProcess packetProcess)
  {
    MyGameCanvas.setConnectNowTime(false, false);
    // The first parameter selects the bag operation: 0 or 3 open, 1 insert, and 4 closes screen 93
    // when the next byte is 1.
    int optionID = ((MyDataType)packetProcess.m_vecPacket.elementAt(0)).getData();
    int CtrlID;
    CustomScreen screen;
    switch (optionID) {
    case 0:
    case 3:
      CtrlID = packetProcess.getIntParamAt(1);
      String[] temstr = { Const.text_str[9], Const.button_str[2] };
      // CtrlID 0 opens the bag in the other mode flag (1), and only a nonzero CtrlID gets an empty
      // vector in variable 2.
      screen = m_BusinessOne._createBag(CtrlID, null, CtrlID == 0 ? 1 : 0, temstr, -1);

      screen.setVarAt(3, packetProcess.m_vecPacket.elementAt(2));
      // Bag entries start at parameter 3 after the option, control ID and the value kept in
      // variable 3.
      Vector BagVec = Utils.dtatVector(packetProcess.m_vecPacket.size() - 3, 3, packetProcess.m_vecPacket);
      screen.setVarAt(1, BagVec);
      screen.getVarAt(4).setType(optionID);

      if (CtrlID != 0)
        screen.setVarAt(2, new Vector());
      break;
    case 1:
      screen = CtrlManager.QueryCustomScreen(93);
      // An insert with no open screen 93 is dropped.
      if (screen == null) {
        return;
      }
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

  }
