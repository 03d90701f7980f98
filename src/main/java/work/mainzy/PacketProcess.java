/*
 * Decodes a stream of type-tagged values into a shared vector and builds outgoing command packets.
 * processDataInputStream reads one tag byte, then a payload whose size depends on the tag, and
 * appends a wrapper (MyByte, MyShort, MyInteger, MyString or a raw byte[]) to m_vecPacket. The
 * typed getters read those values back by position, so a value's index is its order in the stream.
 * Because decoding appends and never empties the vector, clear() must run between packets. The
 * createPacket family starts a Packet with a command, writes the given MyDataType values in
 * argument order, and hands the bytes to CmdProcessor.engine.exec.
 */
package work.mainzy;

import base.utils.HttpPoster;
import base.utils.MyByte;
import base.utils.MyDataType;
import base.utils.MyInteger;
import base.utils.MyShort;
import base.utils.MyString;
import base.utils.Packet;
import base.utils.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class PacketProcess {

    /**
     * Slot ranges with inclusive ends, each BEGIN being the previous END plus one: normal 0 to 79
     * is 80 slots, material 80 to 139 and task 140 to 199 are 60 each, and temp bag 200 to 229 is
     * 30.
     */
    public static final int BAG_TYPE_NORMAL_BEGIN = 0;
    public static final int BAG_TYPE_NORMAL_END = 79;
    public static final int BAG_TYPE_MATERIAL_BEGIN = 80;
    public static final int BAG_TYPE_MATERIAL_END = 139;
    public static final int BAG_TYPE_TASK_BEGIN = 140;
    public static final int BAG_TYPE_TASK_END = 199;
    public static final int BAG_TYPE_TEMPBAG_BEGIN = 200;
    public static final int BAG_TYPE_TEMPBAG_END = 229;

    /**
     * The command occupies index 0 of the decoded vector when the stream's first tag is TYPE_CMD,
     * since nothing precedes it.
     */
    public static final int PARAM_CMD = 0;

    /**
     * Tag bytes matched by processDataInputStream: CMD and SHORT both read 2 bytes into a MyShort,
     * INT and LONG both read 4 bytes into a MyInteger, BYTE reads 1, BUFDATA and STRING carry
     * their own length, and BOOL and DATAARRAY consume no payload.
     */
    public static final byte TYPE_CMD = 1;
    public static final byte TYPE_BYTE = 2;
    public static final byte TYPE_SHORT = 3;
    public static final byte TYPE_INT = 4;
    public static final byte TYPE_LONG = 5;
    public static final byte TYPE_STRING = 6;
    public static final byte TYPE_BUFDATA = 7;
    public static final byte TYPE_BOOL = 8;
    /**
     * TYPE_VECTOR has no case in processDataInputStream, so it falls to the default branch, which
     * consumes only the tag byte.
     */
    public static final byte TYPE_VECTOR = 11;
    public static final byte TYPE_DATAARRAY = 12;

    /**
     * In these flags 0 means true and 1 means false, so a zero byte from the stream reads as true.
     */
    public static final byte IS_MEETCREATE_TRUE = 0;
    public static final byte IS_MEETCREATE_FALSE = 1;

    public static final byte IS_CREATE_TRUE = 0;
    public static final byte IS_CREATE_FALSE = 1;

    /**
     * Colour values paired with the create flags: the true case maps to 10, and both the false
     * case and the meet-create true case map to 0.
     */
    public static final byte IS_CREATE_TRUE_COLOR = 10;
    public static final byte IS_CREATE_FALSE_COLOR = 0;
    public static final byte IS_MEETCREATE_TRUE_COLOR = 0;

    /**
     * Decoded values in stream order; it is public and also returned by getVector, so every holder
     * of the instance sees the same contents.
     */
    public Vector m_vecPacket;
    /**
     * Shared instance created lazily by getInstance; the public constructor can still make
     * separate instances, each with its own vector.
     */
    public static PacketProcess s_PacketProcess = null;

    public static final byte _ACTION_TIMESTAMP = 0;
    public static final byte _ACTION_IDUSER = 1;
    public static final byte _ACTION_POSX = 2;
    public static final byte _ACTION_POSY = 3;
    public static final byte _ACTION_DIR = 4;
    public static final byte _ACTION_DATA = 5;
    public static final byte _ACTION_ACTION = 6;

    public static final byte OTHERPLAYER_TEAMSTAUS_LEADER = 1;

    public static final byte _OTHERPLAYER_ID_INT = 0;
    public static final byte _OTHERPLAYER_LOOKFACE_INT = 1;
    public static final byte _OTHERPLAYER_EFFECT_INT = 2;
    public static final byte _OTHERPLAYER_WEAPONTYE_INT = 3;
    public static final byte _OTHERPLAYER_SCAPULATTYPE_INT = 4;
    public static final byte _OTHERPLAYER_LIFE_SHORT = 5;
    public static final byte _OTHERPLAYER_LEVEL_SHORT = 6;
    public static final byte _OTHERPLAYER_POSX_SHORT = 7;
    public static final byte _OTHERPLAYER_POSY_SHORT = 8;
    public static final byte _OTHERPLAYER_HAIR_SHORT = 9;
    public static final byte _OTHERPLAYER_DIR_BYTE = 10;
    public static final byte _OTHERPLAYER_POSE_BYTE = 11;
    public static final byte _OTHERPLAYER_TEAMSTATUS_BYTE = 12;
    public static final byte _OTHERPLAYER_TEAMEMBERAMOUNT_BYTE = 13;
    public static final byte _OTHERPLAYER_IDBATTLEFIELD_INT = 14; //所在的战场的动态ID
    public static final byte _OTHERPLAYER_CAMPTYPE_SHORT = 15;
    public static final byte _OTHERPLAYER_IDOWNER_INTP = 16;
    public static final byte _OTHERPLAYER_PK_SHORT = 17;
    public static final byte _OTHERPLAYER_NAME_STR = 18;
    public static final byte _OTHERPLAYER_PRESTIGE = 19;
    public static final byte _OTHERPLAYER_PROFESSION = 20;
    public static final byte _OTHERPLAYER_HAIR_BYTE = 21; //头发装饰, 0表示没有
    public static final byte _OTHERPLAYER_SYN_RANK_BYTE = 22;
    public static final byte _OTHERPLAYER_SYN_ID_INT = 23;
    public static final byte _OTHERPLAYER_SYN_NAME_STR = 24;
    public static final byte _OTHERPLAYER_LOWLOOK_INT = 25;
    public static final byte _OTHERPLAYER_AUTO_JOIN_BYTE = 27;
    public static final byte _OTHERPLAYER_STRENGTHLEVEL = 26; // 强化等级
    public static final byte _OTHERPLAYER_Str_Title = 28;

    public static final byte _NPCINFO_ID_INT = 0;
    public static final byte _NPCINFO_CELLX_SHORT = 1;											// 格子坐标
    public static final byte _NPCINFO_CELLY_SHORT = 2;
    public static final byte _NPCINFO_LOOK_INT = 3;
    public static final byte _NPCINFO_TYPE_SHORT = 4;
    public static final byte _NPCINFO_SORT_SHORT = 5;
    public static final byte _NPCINFO_NAME_STRING = 6;
    public static final byte _NPCINFO_DATA3_INT = 7;
    public static final byte _NPCINFO_TASK0_INT = 8;
    public static final byte _NPCINFO_LOWLOOK_INT = 9;
    public static final byte _NPCINFO_ucQuestStatus = 10; //-1:可接 0未完成</br>1完成
    public static final byte _NPCINFO_LIFE_INT = 11;
    public static final byte _NPCINFO_MAXLIFE_INT = 12;
    public static final byte _NPCINFO_LEVEL_SHORT = 14;
    public static final byte _NPCINFO_RADNMINEID_INT = 15;



    public static final byte _USERINFO_HAIR_SHORT = 1;
    public static final byte _USERINFO_ID_INT = 2;
    public static final byte _USERINFO_LOOKFACE_INT = 3;
    public static final byte _USERINFO_NAME_STR = 4;
    public static final byte _USERINFO_LEVEL_BYTE = 5;
    public static final byte _USERINFO_PROFESSION_BYTE = 6;
    public static final byte _USERINFO_EXPBALLUSETIMES_BYTE = 7;
    public static final byte _USERINFO_PK_SHORT = 8;
    public static final byte _USERINFO_GRIDaMOUNT_SHORT = 9;

    public static final byte _USERINFO_LIFE_INT = 10;
    public static final byte _USERINFO_MAXLIFE_INT = 11;
    public static final byte _USERINFO_MANA_INT = 12;
    public static final byte _USERINFO_MAXMANA_INT = 13;
    public static final byte _USERINFO_SP = 14;
    public static final byte _USERINFO_MONEY_INT = 15;//现金
    public static final byte _USERINFO_MONEYSAVED_INT = 16;//储物格
    public static final byte _USERINFO_EMONEY_INT = 17;
    public static final byte _USERINFO_EXP_INT = 18;
    public static final byte _USERINFO_MAXEXP_INT = 19;
    public static final byte _USERINFO_MATE_STR = 20; //伴侣
    public static final byte _USERINFO_GOD_STATUS = 21; //是否有神仙状态
    public static final byte _USERINFO_SYN_RANK_BYTE = 22; //军团修子称号
    public static final byte _USERINFO_ID_ENEMYSYN_1_INT = 23;
    public static final byte _USERINFO_ID_ENEMYSYN_2_INT = 24;
    public static final byte _USERINFO_ID_ENEMYSYN_3_INT = 25;
    public static final byte _USERINFO_ID_ENEMYSYN_4_INT = 26;//战争敌对军团id
    public static final byte _USERINFO_ID_ENEMYSYN_5_INT = 27;
    public static final byte _USERINFO_ID_ALLYSYN_1_INT = 28;
    public static final byte _USERINFO_ID_ALLYSYN_2_INT = 29;
    public static final byte _USERINFO_ID_ALLYSYN_3_INT = 30;
    public static final byte _USERINFO_ID_ALLYSYN_4_INT = 31;
    public static final byte _USERINFO_ID_ALLYSYN_5_INT = 32;//战争同盟军团id
    public static final byte _USERINFO_KEEPEFFECT_INT = 33; //保持不动的特殊效果状态
    public static final byte _USERINFO_WEAPON_INT = 34; // 武器
    public static final byte _USERINFO_MAPX_INT = 35; // 地图坐标
    public static final byte _USERINFO_MAPY_INT = 36;
    public static final byte _USERINFO_ID_Syn = 37;
    public static final byte _USERINFO_Str_SynName = 38;
    public static final byte _USERATTRIB_STRENGTHLEVEL = 39; // 强化等级
    public static final byte _USERINFO_RESERVE_INT = 40;

    public static final byte _USERINFO_AUTO_JOIN_BYTE = 41; //是否有自动添加组队功能 
    public static final byte _USERINFO_TRYGAME_FLAG_BYTE = 41;
    public static final byte _USERINFO_Str_Title = 42; //人物称号
    public static final byte _USERINFO_Short_MaxLevel = 43; //已经达到的最高等级

    public static final byte _USERINFO_int_STORAGE_LEV = 69; //药品仓库等级

    public static final byte _USERINFO_CITYWAR_NAMECOLORE = 121;			// 攻防战信息
    //军团武器科技次等武器
    public static final byte _USERATTRIB_WEAPON_VICE = 123;
    public static final byte _USERINFO_EUD_BAG_SIZE = 117;
    public static final byte _USERINFO_BYTE_Transfe = 44; //转生
    
    public static final byte _FRIEND_ID_INT = 0;
    public static final byte _FRIEND_NAME_STR = 1;
    public static final byte _FRIEND_ONLINEFLAG_BYTE = 2;
    public static final byte _FRIEND_LEVEL_SHORT = 3;
    public static final byte _FRIEND_DEGREE_INT = 4;
    public static final byte _FRIEND_ACTION_BYTE = 0;

    public static final byte NPCATTRIB_KEEPEFFECT = 13;

    public static final byte _TICK_IDPLAYER_INT = 0;
    public static final byte _TICK_DATA_INT = 1;
    public static final byte _TICK_RESERVE1_INT = 2;
    public static final byte _TICK_RESERVE2_INT = 3;
    public static final byte _TICK_RESERVE3_INT = 4;
    public static final byte _TICK_RESERVE4_INT = 5;
    public static final byte _TICK_CHKDATA_INT = 6;

    /**
     * The HP fields sit at this offset plus 0 to 3: HP 20, MAXHP 21, MP 22, MAXMP 23.
     */
    public static final byte EUDEMONATTRIB_OFFSET = 20;
    public static final byte EUDEMONATTRIB_HP = 20;
    public static final byte EUDEMONATTRIB_MAXHP = 21;
    public static final byte EUDEMONATTRIB_MP = 22;
    public static final byte EUDEMONATTRIB_MAXMP = 23;

    /**
     * Per-entry fields follow at offset 2 onward; name 0 and id 1 come first, so an index here can
     * share a value with a count constant, as ID and COUNT both do at 1.
     */
    public static final byte _MSG_ARCHIT_OFFSET = 2;
    public static final byte _MSG_ARCHIT_NAME_STRING = 0;
    public static final byte _MSG_ARCHIT_ID_INT = 1;
    public static final byte _MSG_ARCHIT_COUNT = 1;
    public static final byte _MSG_ARCHIT_ISCREATE_BYTE = 2;
    public static final byte _MSG_ARCHIT_ISMEETCREATE_BYTE = 3;
    public static final byte _MSG_ARCHIT_INDEX_COUNT = 4; //索引个数
    public static final byte _MSG_ARCHIT_DESC_STRING = 4; //描述

    //日历活动
    public static final byte _MSG_CALENDAR_TASK_OFFSET = 4;
    public static final byte _MSG_CALENDAR_TASK_HEADTIME_STRING = 1;
    public static final byte _MSG_CALENDAR_TASK_TOTALPAGES_BYTE = 2;
    public static final byte _MSG_CALENDAR_TASK_TASKCOUNT_BYTE = 3;
    public static final byte _MSG_CALENDAR_TASK_ID_INT = 4;
    public static final byte _MSG_CALENDAR_TASK_TIME_STRING = 5;
    public static final byte _MSG_CALENDAR_TASK_DESC_STRING = 6;

    public static final byte _MSG_WALK_USERID_INT = 0;
    public static final byte _MSG_WALK_DIR_BYTE = 1;
    public static final byte _MSG_WALK_MODE_BYTE = 2;
    public static final byte _MSG_WALK_POSX_SHORT = 3;
    public static final byte _MSG_WALK_POSY_SHORT = 4;
    public static final byte _MSG_WALK_AMOUNT_BYTE = 5;

    public static final byte _MSG_TEAM_ID_INT = 0;
    public static final byte _MSG_TEAM_NAME_STRING = 1;
    public static final byte _MSG_TEAM_LEVEL_SHORT = 2;
    public static final byte _MSG_TEAM_PAI_BYTE = 4;
    public static final byte _MSG_TEAM_MEMBER_COUNT_BYTE = 5;
    public static final byte _MSG_TEAM_WALK_COUNT = 6;  //队员的个数


    /**
     * Member fields run 0 to 8, below the per-member size of 10 given by INDEX_MAXSIZE.
     */
    public static final byte _MSG_TEAMMEMBERS_OFFSET = 2;
    public static final byte _MSG_TEAMMEMBERS_ID_INT = 0;
    public static final byte _MSG_TEAMMEMBERS_NAME_STRING = 1;
    public static final byte _MSG_TEAMMEMBERS_LEVEL_SHORT = 2;
    public static final byte _MSG_TEAMMEMBERS_MAXHP_INT = 3;
    public static final byte _MSG_TEAMMEMBERS_HP_INT = 4;
    public static final byte _MSG_TEAMMEMBERS_PROFESSION_SHORT = 5;
    public static final byte _MSG_TEAMMEMBERS_MP_INT = 6;
    public static final byte _MSG_TEAMMEMBERS_MAXMP_INT = 7;
    public static final byte _MSG_TEAMMEMBERS_HAIRIMG_INT = 8;//头像.
    public static final byte _MSG_TEAMMEMBERS_INDEX_COUNT = 8; //索引个数.
    public static final int _MSG_TEAMMEMBERS_INDEX_MAXSIZE = 10; //每一个队员，目前占用了10个int


    public static final byte _EUDEMONINFO_ID_INT = 0;							//精灵的ID		  		
    public static final byte _EUDEMONINFO_LOOKFACE_INT = 1;                                            // 样子
    public static final byte _EUDEMONINFO_OWNER_ID_INT = 2;						//主人的ID
    public static final byte _EUDEMONINFO_NAME_STRING = 3;						//名字
    public static final byte _EUDEMONINFO_LEVEL_SHORT = 4;						//等级
    public static final byte _EUDEMONINFO_FIGHTER_FLAG_BYTE = 5;					//参战标志 
    public static final byte _EUDEMONINFO_EVO_TYPE_SHORT = 6;					//进化等级 纯骑
    public static final byte _EUDEMONINFO_ACTIVE_FLAG_BYTE = 7;					//激活策略标志
    public static final byte _EUDEMONINFO_EFFECTS = 9;
    public static final byte _EUDEMONINFO_PactType = 8;
    public static final byte _EUDEMONINFO_EudemonType = 10;
    public static final byte _EUDEMONINFO_HorseID = 11; //马ID
    public static final byte _EUDEMONINFO_INT_PHOTO = 12; //头像
    public static final byte _EUDEMONINFO_BYTE_Transfe = 13; //转生

    //魔法信息
    public static final byte _MAGICINFO_NAME_STR = 0;
    public static final byte _MAGICINFO_TYPE_INT = 1;
    public static final byte _MAGICINFO_LEVEL_BYTE = 2;
    public static final byte _MAGICINFO_MAX_LEVEL_BYTE = 3;
    public static final byte _MAGICINFO_PHOTO_SHORT = 4;
    public static final byte _MAGICINFO_CONSUME_TYPE_BYTE = 5;// 0  魔法值 1 生命值
    public static final byte _MAGICINFO_SPEND_INT = 6;		  //消耗的魔法  当 目标为 怪物的时候为施放时间（坐标）
    public static final byte _MAGICINFO_SORT_BYTE = 7; // 0被动 1主度
    public static final byte _MAGICINFO_TATGET_TYPE_BYTE = 8; //目标类型 0范围 1怪物 2玩家 3NPC(守卫)  4(我方人物) 5宠物 9自己(状态)
    public static final byte _MAGICINFO_ACTIVE_TYPE_BYTE = 9; //激活方式 0瞬发 1持续
    public static final byte _MAGICINFO_AURA_FLAG_BYTE = 10;

    /**
     * The four fields are numbered 0 to 3, matching this size.
     */
    public static final byte _FIGHT_EUD_INFO_SIZE = 4; //字段个数
    public static final byte _FIGHT_EUD_LIFE_INT = 0; //当前命
    public static final byte _FIGHT_EUD_MAX_LIFE_INT = 1;
    public static final byte _FIGHT_EUD_MANA_INT = 2;
    public static final byte _FIGHT_EUD_MAX_MANA = 3;



    /**
     * The first call creates the instance; every later call returns that same object and its
     * vector, so decoded values persist until clear().
     */
    public static PacketProcess getInstance() {
        if (s_PacketProcess == null) {
            s_PacketProcess = new PacketProcess();
        }
        return s_PacketProcess;
    }

    /**
     * The vector starts empty; getters return 0 or null until a stream is decoded.
     */
    public PacketProcess() {
        m_vecPacket = new Vector();
    }

    /**
     * Appends decoded values to m_vecPacket without clearing it first, so call clear() beforehand
     * if indexes should start at 0. Example: tags TYPE_CMD, TYPE_INT, TYPE_STRING fill index 0
     * with a MyShort, 1 with a MyInteger and 2 with a MyString.
     */
    public void processDataInputStream(DataInputStream packet) {
        try {
            while (true) {
                // read() returns -1 at end of stream, and the cast keeps it -1; a tag byte of 0xFF
                // also casts to -1 and ends decoding the same way.
                byte type = (byte) packet.read();
                if (type == -1) {
                    break;
                }
                // Declared outside the switch because several cases share them.
                int len;
                MyString str;
                long ammount;
                // Any IOException, such as an EOFException when a payload is cut short, is caught
                // below and ends the loop; values decoded before it stay in the vector.
                switch (type) {
                    case TYPE_CMD:
                    case TYPE_SHORT:
                        // The command is read as a 2-byte short and stored as a MyShort, so read
                        // it back with getShortParamAt.
                        short s = packet.readShort();
                        m_vecPacket.addElement(new MyShort(s));
                        break;
                    case TYPE_INT:
                    case TYPE_LONG:
                        // Both tags read exactly 4 bytes, so a LONG value comes back through
                        // getIntParamAt.
                        ammount = packet.readInt();
                        m_vecPacket.addElement(new MyInteger((int) ammount));
                        break;
                    case TYPE_BYTE:
                        // Reuses the short variable from the CMD case, which Java allows because
                        // the declaration is in scope for the whole switch block, then narrows it
                        // back to a byte for MyByte.
                        s = packet.readByte();
                        m_vecPacket.addElement(new MyByte((byte) s));
                        break;
                    // These tags add nothing to the vector, so the following values shift down one
                    // position relative to the tag sequence.
                    case TYPE_BOOL:
                        break;
                    case TYPE_BUFDATA:
                        // A 2-byte length prefix, passed through Utils.shortConvertInt before it
                        // sizes the buffer.
                        len = packet.readShort();
                        len = Utils.shortConvertInt((short) len);
                        byte[] buf = new byte[len];
                        packet.read(buf);
                        // Stored as a bare byte[], not a wrapper, which is why getBufParamAt casts
                        // straight to byte[].
                        m_vecPacket.addElement(buf);
                        break;
                    case TYPE_STRING:
                        // HttpPoster.readString decides how the string's bytes and length are read
                        // from the stream.
                        str = new MyString(HttpPoster.readString(packet));
                        m_vecPacket.addElement(str);
                        break;
                    case TYPE_DATAARRAY:
                        break;
                    default:
                        // Unknown tags consume just the tag byte; the next byte is then read as a
                        // new tag.
                        continue;
                }
            }
        } catch (IOException ioe) {
        }
    }

    /**
     * Returns 0 when the index is past the end. The element must have been decoded from a
     * TYPE_BYTE tag, or the cast throws ClassCastException. A negative index passes the check and
     * then throws from Vector.elementAt.
     */
    public byte getByteParamAt(int index) {
        if (m_vecPacket != null && index < m_vecPacket.size()) {
            return ((MyByte) m_vecPacket.elementAt(index)).bData;
        }
        return 0;
    }

    /**
     * Holds values from both TYPE_SHORT and TYPE_CMD tags. Returns 0 past the end, so a 0 result
     * cannot distinguish a missing value from a real zero.
     */
    public short getShortParamAt(int index) {
        if (m_vecPacket != null && index < m_vecPacket.size()) {
            return ((MyShort) m_vecPacket.elementAt(index)).sData;
        }
        return 0;
    }

    /**
     * Reads values tagged TYPE_INT or TYPE_LONG. Example: with a MyShort at 0 and a MyInteger at
     * 1, getIntParamAt(1) returns the int, getIntParamAt(3) returns 0, and getIntParamAt(0) throws
     * ClassCastException.
     */
    public int getIntParamAt(int index) {
        if (m_vecPacket != null && index < m_vecPacket.size()) {
            return ((MyInteger) m_vecPacket.elementAt(index)).nData;
        }
        return 0;
    }

    /**
     * Returns null past the end, so callers that use the result directly must check for null.
     */
    public String getStringParamAt(int index) {
        if (m_vecPacket != null && index < m_vecPacket.size()) {
            return ((MyString) m_vecPacket.elementAt(index)).getString();
        }
        return null;
    }

    /**
     * Returns the same array object stored by the decoder, not a copy, so writes to it change what
     * later calls see.
     */
    public byte[] getBufParamAt(int index) {
        if (m_vecPacket != null && index < m_vecPacket.size()) {
            return (byte[]) m_vecPacket.elementAt(index);
        }
        return null;
    }

    /**
     * Returns the live vector itself; adding or removing elements through it shifts the indexes
     * the getters use.
     */
    public Vector getVector() {
        return m_vecPacket;
    }

    /**
     * Empties the shared vector in place so the next decode starts again at index 0.
     */
    public void clear() {
        m_vecPacket.removeAllElements();
    }

    /**
     * @param datas datas[startIndex]为COMMEND
     * @param startIndex 其中startIndex位置一定是COMMEND
     */
    public void createPacekt(MyDataType[] datas, int startIndex) {
        // The command comes from datas[startIndex] via getData(); entries before startIndex are
        // ignored. Example: with five entries and startIndex 1, datas[1] is the command, datas[2]
        // to datas[4] are written in order, and datas[0] is not sent.
        Packet packet = new Packet();
        packet.init(datas[startIndex].getData());
        for (int i = startIndex + 1; i < datas.length; i++) {
            packet.writeMyData(datas[i]);
        }
		CmdProcessor.engine.exec(packet.toByteArray());
    }

    /**
     * Sends a packet that carries only the command, with no values after it.
     */
    public void createPacket(int commend) {
        Packet packet = new Packet();
        packet.init(commend);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    /**
     * In each fixed-arity overload, values are written in parameter order and that order is the
     * order on the wire, so swapping arguments changes the packet the receiver decodes.
     */
    public void createPacket(int commend, MyDataType data0) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    public void createPacket(int commend, MyDataType data0, MyDataType data1) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        packet.writeMyData(data1);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    public void createPacket(int commend, MyDataType data0, MyDataType data1, MyDataType data2) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        packet.writeMyData(data1);
        packet.writeMyData(data2);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    public void createPacket(int commend, MyDataType data0, MyDataType data1, MyDataType data2, MyDataType data3) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        packet.writeMyData(data1);
        packet.writeMyData(data2);
        packet.writeMyData(data3);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    public void createPacket(int commend, MyDataType data0, MyDataType data1, MyDataType data2, MyDataType data3, MyDataType data4) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        packet.writeMyData(data1);
        packet.writeMyData(data2);
        packet.writeMyData(data3);
        packet.writeMyData(data4);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    public void createPacket(int commend,
            MyDataType data0, MyDataType data1, MyDataType data2, MyDataType data3, MyDataType data4, MyDataType data5) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        packet.writeMyData(data1);
        packet.writeMyData(data2);
        packet.writeMyData(data3);
        packet.writeMyData(data4);
        packet.writeMyData(data5);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    public void createPacket(int commend,
            MyDataType data0, MyDataType data1, MyDataType data2, MyDataType data3, MyDataType data4, MyDataType data5, MyDataType data6) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        packet.writeMyData(data1);
        packet.writeMyData(data2);
        packet.writeMyData(data3);
        packet.writeMyData(data4);
        packet.writeMyData(data5);
        packet.writeMyData(data6);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    public void createPacket(int commend,
            MyDataType data0, MyDataType data1, MyDataType data2, MyDataType data3, MyDataType data4, MyDataType data5, MyDataType data6, MyDataType data7) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        packet.writeMyData(data1);
        packet.writeMyData(data2);
        packet.writeMyData(data3);
        packet.writeMyData(data4);
        packet.writeMyData(data5);
        packet.writeMyData(data6);
        packet.writeMyData(data7);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    public void createPacket(int commend,
            MyDataType data0, MyDataType data1, MyDataType data2, MyDataType data3, MyDataType data4, MyDataType data5, MyDataType data6, MyDataType data7, MyDataType data8) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);
        packet.writeMyData(data1);
        packet.writeMyData(data2);
        packet.writeMyData(data3);
        packet.writeMyData(data4);
        packet.writeMyData(data5);
        packet.writeMyData(data6);
        packet.writeMyData(data7);
        packet.writeMyData(data8);
        CmdProcessor.engine.exec(packet.toByteArray());
    }

    /**
     * data1 must be a MyByte, because of the cast below; it is written as a count, and then that
     * many ints from datas follow it. Example: a count of 3 with datas {7, 8, 9, 10} writes data0,
     * the count, then 7, 8 and 9, and 10 is not sent.
     */
    public void creatPacket(int commend, MyDataType data0, MyDataType data1, int[] datas) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(data0);

        packet.writeMyData(data1);
        // The byte counter works because bData is at most 127; a count of zero or less writes no
        // ints, and datas shorter than the count throws ArrayIndexOutOfBoundsException.
        for (byte i = 0; i < ((MyByte) data1).bData; i++) {
            packet.writeMyData(new MyInteger(datas[i]));
        }

        CmdProcessor.engine.exec(packet.toByteArray());
    }

    /**
     * Writes dataType0 and then every element of data in array order; an empty array sends only
     * the command and dataType0, and a null array throws at data.length.
     */
    public void createPacket(int commend, MyDataType dataType0, MyDataType[] data) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(dataType0);
        for (int i = 0; i < data.length; i++) {
            packet.writeMyData(data[i]);
        }
        CmdProcessor.engine.exec(packet.toByteArray());
    }
    
    /**
     * Same as the single-prefix array form, with two fixed values written before the array
     * elements.
     */
    public void createPacket(int commend, MyDataType dataType0, MyDataType dataType1, MyDataType[] data) {
        Packet packet = new Packet();
        packet.init(commend);
        packet.writeMyData(dataType0);
        packet.writeMyData(dataType1);
        for (int i = 0; i < data.length; i++) {
            packet.writeMyData(data[i]);
        }
        CmdProcessor.engine.exec(packet.toByteArray());
    }
}
