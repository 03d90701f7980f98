/*
 * Holds one game item instance and the static rules that sort item type ids into categories by
 * numeric range. TestType maps a category code to an inclusive begin/end pair of ids. testType
 * maps an equipment slot code onto one of those categories, and testItemBagType and getItemBagType
 * decide bag placement on top of TestType. Ids above Integer.MAX_VALUE arrive as negative ints, so
 * their ranges are written as negative longs or checked through convertInt. Instances only carry
 * public fields set by the caller; the stack count depends on one flag bit, and images are looked
 * up through ImagePointer.
 */
package work.gameobj;

import work.api.Const;
import work.api.ImagePointer;

/**
 * All fields are public and mutable, and no method synchronizes them. The static helpers read no
 * instance state, so they can be called without creating an item.
 */
public class ItemEx {

    public short place;
    public String name;
    public int money;
    public byte ucPosition;
    public int ucBinding;
    public short amountLimit;
    /**
     * Type id that every range test on this instance uses, through TestType(int) and
     * getItemQuarlity().
     */
    public int itemTypeID;
    /**
     * Bit 0x80 of this field marks the item as stackable; typeOverAdd reads only that bit and
     * ignores the rest.
     */
    public short ucMonopoly;
    /**
     * Accumulates flag bits through setIdent, which ORs new bits in and never clears old ones.
     */
    public short ucIdent;
    public short userRule;
    /**
     * Image key that getItemImage passes to getItemTypeImageIndex, kept apart from itemTypeID. As
     * a short it holds at most 32767.
     */
    public short m_Photo;
    public String m_itDescri;
    public byte targetType;
    /**
     * The constructor sets reqPro to 9. testProfession accepts such a code for every profession,
     * because its units digit is 9.
     */
    public int reqPro, price;
    public byte level, ucSort;

    public int ID;
    public int idKeeper;
    /**
     * Raw stored count. getAmount reports it only when typeOverAdd is true and reports 1
     * otherwise, whatever is stored here.
     */
    public short amount;
    /**
     * ITEM_TYPE_BOOK (1) and ITEM_TYPE_DIJOU (2) equal the only two codes that getType accepts.
     */
    public static final byte ITEM_TYPE_DIJOU = 2;
    public static final byte ITEM_TYPE_BOOK = 1;
    public static final byte ITEMTYPE_ID = 0;
    public static final byte ITEMTYPE_PROFESSION = 1;
    public static final byte ITEMTYPE_LEVEL = 2;
    public static final byte ITEMTYPE_MONOPOLY = 3;
    public static final byte USERATTRIB_MONEY = 4;
    public static final byte ITEMTYPE_AMOUNT = 5;
    public static final byte ITEMTYPE_ONSALE = 6;

    public static final byte ITEMTPYE_MINATTACK = 7;
    public static final byte ITEMTPYE_MAXATTACK = 8;
    public static final byte ITEMTPYE_DEFENSE = 9;
    public static final byte ITEMTYPE_MAGICATK = 10;
    public static final byte ITEMTYPE_MANA = 11;
    public static final byte ITEMTYPE_LIFE = 12;
    public static final byte ITEMTYPE_HITRATE = 13;

    public static final byte ITEMTYPE_DEXTERITY = 14;
    public static final byte ITEMTYPE_ATKSPEED = 15;
    public static final byte ITEMTYPE_EFFECT1 = 16;
    public static final byte ITEMTYPE_EFFECT2 = 17;
    public static final byte ITEMTYPE_ADDLEVEL = 18;

    public static final byte ITEMTYPE_ADDHARM = 19;
    public static final byte ITEMTYPE_ADDTHUNDER = 20;
    public static final byte ITEMTYPE_ADDHOLY = 21;
    public static final byte ITEMTYPE_ADDICE= 22;
    public static final byte ITEMTYPE_FIRE = 23;
    public static final byte ITEMTYPE_DARK = 24;
    public static final byte ITEMTYPE_WIND = 25;
    /**
     * Item rule flags, each non-zero one a single bit so several can be ORed into one mask.
     * ITEMAS_BEGIN and ITEMAS_NPC_STORAGE_SAVE_DISABLE share the value 1.
     */
    public static final int ITEMAS_DEFAULT = 0;
    public static final int ITEMAS_BEGIN = 1;
    public static final int ITEMAS_NPC_STORAGE_SAVE_DISABLE = 1;//禁止存入仓库
    public static final int ITEMAS_TRADE_BOOTH_DISABLE = 4;//禁止交易摆摊
    public static final int ITEMAS_DROP_DISABLE = 8;
    public static final int ITEMAS_TRADE_PROMPT = 0x20;//交易提示
    public static final int ITEMAS_DROP_PROMPT = 0x40;// 丢弃
    /**
     * Same bit, 0x80, that typeOverAdd tests in ucMonopoly.
     */
    public static final int ITEMAS_ADD_AMOUNT = 0x80;//可叠加数量
    public static final int ITEMAS_HANDSEL_DISABLE = 0x100;//禁止赠送
    public static final int ITEMAS_HANDSEL_PROMPT = 0x200;//赠送

    /**
     * Bag codes are single bits so they can form a mask. testItemBagType and getBagName switch on
     * exact values, though, so a combined mask matches none of their cases.
     */
    public static final int BAG_TYPE_NORMAL = 0x1;
    public static final int BAG_TYPE_EQUIP = 0x2;
    public static final int BAG_TYPE_TASK = 0x4;
    public static final int BAG_TYPE_TEMPBAG = 0x8;
    public static final int BAG_TYPE_MATERIAL = 0x10;
    public static final int BAG_TYPE_PLAYER = 0x100;
    public static final int BAG_TYPE_EUD_HORSE = 0x400;
    public static final int BAG_TYPE_EUDEMON = 0x800;
    public static final int BAG_TYPE_EUD_GOD = 0x1000;
    public static final int BAG_TYPE_EUD_DEVIL = 0x2000;
    public static final int BAG_TYPE_HORSE = 0x4000;
    public static final int BAG_TYPE_SKILL_MOVES = 0x10000;
    public static final int BAG_TYPE_SKILL_STUNT = 0x20000;
    public static final int BAG_TYPE_SKILL_TALENT = 0x40000;
    public static final int BAG_TYPE_BUILD_NPC = 0x80000;
    public static final int BAG_TYPE_BUILD_Base = 0x100000;
    public static final int BAG_TYPE_BUILD_ADORN = 0x200000;
    public static final int BAG_TYPE_BUILD_Special = 0x400000;

    public static final long ITEMID_NORMAL_BEGIN = 0xFFFFFFFF;

    /**
     * Category codes 90 to 96, which TestType pairs with the seven sub-ranges below; testType
     * reaches them from slots 25 to 31.
     */
    public static final int ITEMID_SYNANIMAL_EQUIP1 = 90;
    public static final int ITEMID_SYNANIMAL_EQUIP2 = 91;
    public static final int ITEMID_SYNANIMAL_EQUIP3 = 92;
    public static final int ITEMID_SYNANIMAL_EQUIP4 = 93;
    public static final int ITEMID_SYNANIMAL_EQUIP5 = 94;
    public static final int ITEMID_SYNANIMAL_EQUIP6 = 95;
    public static final int ITEMID_SYNANIMAL_EQUIP7 = 96;
    /**
     * Whole-family range tested by category 13. The seven ten-million blocks below sit inside it
     * and stop at 1379999999.
     */
    public static final long ITEMID_SYNANIMAL_EQUIP_BEGIN = 1310000000;
    public static final long ITEMID_SYNANIMAL_EQUIP_END = 1399999999;
    public static final long ITEMID_SYNANIMAL_EQUIP1_BEGIN = 1310000000;
    public static final long ITEMID_SYNANIMAL_EQUIP1_END = 1319999999;
    public static final long ITEMID_SYNANIMAL_EQUIP2_BEGIN = 1320000000;
    public static final long ITEMID_SYNANIMAL_EQUIP2_END = 1329999999;
    public static final long ITEMID_SYNANIMAL_EQUIP3_BEGIN = 1330000000;
    public static final long ITEMID_SYNANIMAL_EQUIP3_END = 1339999999;
    public static final long ITEMID_SYNANIMAL_EQUIP4_BEGIN = 1340000000;
    public static final long ITEMID_SYNANIMAL_EQUIP4_END = 1349999999;
    public static final long ITEMID_SYNANIMAL_EQUIP5_BEGIN = 1350000000;
    public static final long ITEMID_SYNANIMAL_EQUIP5_END = 1359999999;
    public static final long ITEMID_SYNANIMAL_EQUIP6_BEGIN = 1360000000;
    public static final long ITEMID_SYNANIMAL_EQUIP6_END = 1369999999;
    public static final long ITEMID_SYNANIMAL_EQUIP7_BEGIN = 1370000000;
    public static final long ITEMID_SYNANIMAL_EQUIP7_END = 1379999999;

    /**
     * Task ids run from 2100000000 past Integer.MAX_VALUE, so END is kept in signed form. TestType
     * category 21 passes both bounds through convertInt, which turns END into 2199999999.
     */
    public static final long ITEMID_TASK_BEGIN = 2100000000L;
    public static final long ITEMID_TASK_CENTER = -2104967297L;
    public static final long ITEMID_TASK_END = -2094967297L;

    /**
     * From here on, negative bounds are the signed int form of ids above Integer.MAX_VALUE, and
     * TestType compares them directly with the signed id. For example, the id 2400000000 reaches
     * an int as -1894967296, which is MATERIAL_BEGIN.
     */
    public static final long ITEMID_NORMAL_END = -1894967296L;
    public static final long ITEMID_MATERIAL_BEGIN = -1894967296L;
    /**
     * Functor ids occupy -1994967296 to -1894967297, the signed form of 2300000000 to 2399999999.
     * Every ITEMID_FUNCTOR_* sub-range below lies inside this block, so an id in one of them also
     * passes category 23.
     */
    public static final long ITEMID_FUNCTOR_BEGIN = -1994967296L;

    public static final long ITEMID_FUNCTOR_KEEPEXP_BEGIN = -1939967296L;
    public static final long ITEMID_FUNCTOR_KEEPEXP_END = -1939467297L;

    public static final long ITEMID_FUNCTOR_KEEPGODEXP_BEGIN = -1939467296L;
    public static final long ITEMID_FUNCTOR_KEEPGODEXP_END = -1938967297L;

    /**
     * Unsigned, this block is 2315000000 to 2319999999, still inside the functor block.
     */
    public static final long ITEMID_FUNCTOR_EUDSKILLBOOK_BEGIN = -1979967296L;
    public static final long ITEMID_FUNCTOR_EUDSKILLBOOK_END = -1974967297L;

    public static final long ITEMID_FUNCTOR_ADDSKILLPOS_BEGIN = -1952857296L;
    public static final long ITEMID_FUNCTOR_ADDSKILLPOS_END = -1952767297L;

    public static final long ITEMID_FUNCTOR_ADDTALENTPOS_BEGIN = -1952757296L;
    public static final long ITEMID_FUNCTOR_ADDTALENTPOS_END = -1952667297L;

    public static final long ITEMID_FUNCTOR_UNBINDING_BEGIN = -1951757296L;
    public static final long ITEMID_FUNCTOR_UNBINDING_END = -1951747297L;

    public static final long ITEMID_FUNCTOR_BINDING_BEGIN = -1951857296L;
    public static final long ITEMID_FUNCTOR_BINDING_END = -1951847297L;

    public static final long ITEMID_FUNCTOR_PETBINDING_BEGIN = -1951847296L;
    public static final long ITEMID_FUNCTOR_PETBINDING_END = -1951837297L;

    public static final long ITEMID_FUNCTOR_PETUNBINDING_BEGIN = -1951747296L;
    public static final long ITEMID_FUNCTOR_PETUNBINDING_END = -1951737297L;

    /**
     * FUNCTOR_END is exactly one below MATERIAL_BEGIN, so the functor and material categories
     * touch without overlapping.
     */
    public static final long ITEMID_FUNCTOR_END = -1894967297L;
    public static final long ITEMID_MATERIAL_END = -1794967297L;
    public static final long ITEMID_MATERIAL_canAdd_end = -1834967297L;

    /**
     * The drug, skill and seed blocks are ten-million slices of the expendable range 2000000000 to
     * 2099999999, so such ids also pass category 20.
     */
    public static final long ITEMID_DRUG_BEGIN = 2000000000L;
    public static final long ITEMID_DRUG_END = 2009999999L;

    public static final long ITEMID_EXPEND_BEGIN = 2000000000L;
    public static final long ITEMID_EXPEND_END = 2099999999L;

    public static final long ITEMID_EXPEND_SKILL_BEGIN = 2020000000L;
    public static final long ITEMID_EXPEND_SKILL_END = 2029999999L;

    public static final long ITEMID_SEED_BEGINE = 2030000000L;
    public static final long ITEMID_SEED_EDN = 2039999999L;

    /**
     * Category codes 70 to 76 for EUD equipment; testType maps slots 18 to 24 onto them in the
     * same order.
     */
    public static final int ITEMID_EUD_EQUIP_WEAPON = 70;
    public static final int ITEMID_EUD_EQUIP_ARMOR = 71;
    public static final int ITEMID_EUD_EQUIP_CHAPLET = 72;
    public static final int ITEMID_EUD_EQUIP_HELMET = 73;
    public static final int ITEMID_EUD_EQUIP_ADORN = 74;
    public static final int ITEMID_EUD_EQUIP_TROUSERS = 75;
    public static final int ITEMID_EUD_EQUIP_SHOES = 76;

    /**
     * EUD family range, tested by category 11. Seven ten-million blocks follow, one per code 70 to
     * 76, each inclusive at both ends.
     */
    public static final long ITEMID_EUD_EQUIP_BEGIN = 1110000000;
    public static final long ITEMID_EUD_EQUIP_END = 1199999999;

    public static final long ITEMID_EUD_EQUIP_WEAPON_BEGIN = 1110000000;//武器
    public static final long ITEMID_EUD_EQUIP_WEAPON_END = 1119999999;

    public static final long ITEMID_EUD_EQUIP_ARMOR_BEGIN = 1120000000;//战甲
    public static final long ITEMID_EUD_EQUIP_ARMOR_END = 1129999999;

    public static final long ITEMID_EUD_EQUIP_CHAPLET_BEGIN = 1130000000;//战冠
    public static final long ITEMID_EUD_EQUIP_CHAPLET_END = 1139999999;

    public static final long ITEMID_EUD_EQUIP_HELMET_BEGIN = 1140000000;//战盔
    public static final long ITEMID_EUD_EQUIP_HELMET_END = 1149999999;

    public static final long ITEMID_EUD_EQUIP_ADORN_BEGIN = 1150000000;//战宝
    public static final long ITEMID_EUD_EQUIP_ADORN_END = 1159999999;

    public static final long ITEMID_EUD_EQUIP_TROUSERS_BEGIN = 1160000000;//战裤
    public static final long ITEMID_EUD_EQUIP_TROUSERS_END = 1169999999;

    public static final long ITEMID_EUD_EQUIP_SHOES_BEGIN = 1170000000;//战靴
    public static final long ITEMID_EUD_EQUIP_SHOES_END = 1179999999;

    /**
     * Category codes 80 to 86 for horse equipment; testType maps slots 32 to 38 onto them.
     */
    public static final int ITEMID_HORSE_EQUIP_WEAPON = 80;
    public static final int ITEMID_HORSE_EQUIP_ARMOR = 81;
    public static final int ITEMID_HORSE_EQUIP_CHAPLET = 82;
    public static final int ITEMID_HORSE_EQUIP_HELMET = 83;
    public static final int ITEMID_HORSE_EQUIP_ADORN = 84;
    public static final int ITEMID_HORSE_EQUIP_TROUSERS = 85;
    public static final int ITEMID_HORSE_EQUIP_SHOES = 86;

    /**
     * Horse family range, tested by category 12, with one ten-million block per code 80 to 86.
     */
    public static final long ITEMID_HORSE_EQUIP_BEGIN = 1210000000;
    public static final long ITEMID_HORSE_EQUIP_END = 1299999999;

    public static final long ITEMID_HORSE_EQUIP_WEAPON_BEGIN = 1210000000;//武器
    public static final long ITEMID_HORSE_EQUIP_WEAPON_END = 1219999999;

    public static final long ITEMID_HORSE_EQUIP_ARMOR_BEGIN = 1220000000;//战甲
    public static final long ITEMID_HORSE_EQUIP_ARMOR_END = 1229999999;

    public static final long ITEMID_HORSE_EQUIP_CHAPLET_BEGIN = 1230000000;//战冠
    public static final long ITEMID_HORSE_EQUIP_CHAPLET_END = 1239999999;

    public static final long ITEMID_HORSE_EQUIP_HELMET_BEGIN = 1240000000;//战盔
    public static final long ITEMID_HORSE_EQUIP_HELMET_END = 1249999999;

    public static final long ITEMID_HORSE_EQUIP_ADORN_BEGIN = 1250000000;//战宝
    public static final long ITEMID_HORSE_EQUIP_ADORN_END = 1259999999;

    public static final long ITEMID_HORSE_EQUIP_TROUSERS_BEGIN = 1260000000;//战裤
    public static final long ITEMID_HORSE_EQUIP_TROUSERS_END = 1269999999;

    public static final long ITEMID_HORSE_EQUIP_SHOES_BEGIN = 1270000000;//战靴
    public static final long ITEMID_HORSE_EQUIP_SHOES_END = 1279999999;

    /**
     * -1294967296 to -294967297 is the signed form of 3000000000 to 3999999999, the range that
     * category 48 tests.
     */
    public static final long ITEMID_ON_SALE_BEGIN = -1294967296L;
    public static final long ITEMID_ON_SALE_END = -294967297L;
    public static final long ITEMID_PET_UP_ITEM_BEGIN = -1934967296L;
    public static final long ITEMID_PET_UP_ITEM_END = -1924967297L;//结束

    public static final long ITEMID_PETBREED_BEGIN = -1974967296L;
    /**
     * PETBREED_END is -1964977296, which leaves this block ending at unsigned 2329990000 instead
     * of at the end of a ten-million boundary.
     */
    public static final long ITEMID_PETBREED_END = -1964977296L;//结束

    public static final long ITEMID_HOLD_STILETTO_BEGIN = -1942157296L;
    public static final long ITEMID_HOLD_STILETTO_END = -1942097297L;//结束

    /**
     * Range for categories 100 and 110. Starting at 32768, it covers every positive equipment
     * block in this class, including the EUD, horse, synanimal and suit blocks.
     */
    public static final long ITEMID_EQUIP_BEGIN = 32768L;
    public static final long ITEMID_EQUIP_END = 1999999999L;

    /**
     * Slot codes, which testType takes as its first argument. A slot code and the TestType
     * category it maps to usually differ: slot 1 maps to category 0, and slot 6 maps to category
     * 8.
     */
    static public final byte ITEMPOS_GRID = 0;//背包
    static public final byte ITEMPOS_HELMET = 1;//头盔
    static public final byte ITEMPOS_Scapula = 2;//肩甲
    static public final byte ITEMPOS_ARMOR = 3;//铠甲
    static public final byte ITEMPOS_CAP_BELT = 4;//护腕
    static public final byte ITEMPOS_RIGHT_PANTS = 5;//腰带
    static public final byte ITEMPOS_ACCESORIES = 6;//腿甲
    static public final byte ITEMPOS_LEFT_OVERCOAT = 7;//靴子
    static public final byte ITEMPOS_CUFF = 8;
    /**
     * ITEMPOS_GLOVE and ITEMPOS_WEAPON_VICE share the value 9, which testType treats as a weapon
     * slot just like 13.
     */
    static public final byte ITEMPOS_GLOVE = 9;
    static public final byte ITEMPOS_WEAPON_VICE = 9;//副手
    static public final byte ITEMPOS_SHOES = 10;
    static public final byte ITEMPOS_RING = 11;
    static public final byte ITEMPOS_ADORN = 12;

    static public final byte ITEMPOS_WEAPON = 13;
    static public final byte ITEMPOS__SUIT_WEAPON = 14;//时装武器
    static public final byte ITEMPOS_SUIT_ARMOR = 15;//时装防具
    /**
     * ITEMPOS_CLOTHS_FASHION repeats 15 and ITEMPOS_WEAPON_FASHION repeats 14, so each pair is
     * interchangeable in comparisons.
     */
    static public final byte ITEMPOS_CLOTHS_FASHION = 15;//时装防具
    static public final byte ITEMPOS_WEAPON_FASHION = 14;//时装武器
    static public final byte ITEMPOS_EFFECT = 16;
    static public final byte ITEMPOS_EXT_PACKAGE = 17;//扩展包裹

    /**
     * Equals ITEMPOS_EXT_PACKAGE (17); the EUD slots start right after it, at 18.
     */
    static public final byte ITEMPOS_EQUIP_END = 17;
    static public final byte ITEMPOS_EUDEQUIP_WEAPON = 18;//灵武器
    static public final byte ITEMPOS_EUDEQUIP_ARMOR = 19;//灵防具
    static public final byte ITEMPOS_EUDEQUIP_CHAPLET = 20;//灵战冠
    static public final byte ITEMPOS_EUDEQUIP_HELMET = 21;//灵战盔
    static public final byte ITEMPOS_EUDEQUIP_ADORN = 22;//灵战宝
    static public final byte ITEMPOS_EUDEQUIP_TROUSERS = 23;//灵战裤
    static public final byte ITEMPOS_EUDEQUIP_SHOES = 24;//灵战靴

    static public final byte ITEMPOS_SYNANIMAL_EQUIP1 = 25;// 1.冲锋头盔/血贡手镯
    static public final byte ITEMPOS_SYNANIMAL_EQUIP2 = 26;// 2.聚魂丸/驱魔符
    static public final byte ITEMPOS_SYNANIMAL_EQUIP3 = 27;//3.干钧之力
    static public final byte ITEMPOS_SYNANIMAL_EQUIP4 = 28;//4.星河宝甲/
    static public final byte ITEMPOS_SYNANIMAL_EQUIP5 = 29;//5.丹雀宝靴/玉兔宝靴
    static public final byte ITEMPOS_SYNANIMAL_EQUIP6 = 30;//6.雀尾弓/
    static public final byte ITEMPOS_SYNANIMAL_EQUIP7 = 31;//7.昆仑神剑

    static public final byte ITEMPOS_HORSE_EQUIP_WEAPON = 32;//坐骑武器
    static public final byte ITEMPOS_HORSE_EQUIP_ARMOR = 33;//坐骑防具
    static public final byte ITEMPOS_HORSE_EQUIP_CHAPLET = 34;//坐骑战冠
    static public final byte ITEMPOS_HORSE_EQUIP_HELMET = 35;//坐骑战盔
    static public final byte ITEMPOS_HORSE_EQUIP_ADORN = 36;//坐骑战宝
    static public final byte ITEMPOS_HORSE_EQUIP_TROUSERS = 37;//坐骑战裤
    static public final byte ITEMPOS_HORSE_EQUIP_SHOES = 38;//坐骑战靴



    /**
     * Values above 127 wrap when cast to byte, so ITEMPOS_STORAGE holds -55 and ITEMPOS_INVALID
     * holds -1. Compare against these constants, not against the unsigned numbers.
     */
    static public final byte ITEMPOS_STORAGE = (byte) 201;
    static public final byte ITEMPOS_TRUNK = (byte) 202;//摊位
    static public final byte ITEMPOS_BAG = (byte) 203;
    static public final byte ITEMPOS_HOME = (byte) 198;

    static public final byte ITEMPOS_BAG_SYN = (byte) 205;
    static public final byte ITEMPOS_BAG_SYN_AWARD = (byte) 206;//奖励
    static public final byte ITEMPOS_BAG_SYN_SPECIAL = (byte) 207;//特種

    static public final byte ITEMPOS_USER_LIMIT = (byte) 199;

    static public final byte ITEMPOS_GROUND = (byte) 254;
    static public final byte ITEMPOS_INVALID = (byte) 255;
    static public final byte ITEMPOS_MAX = 18;

    /**
     * Body-equipment categories 0 to 10, each with an inclusive block mostly one hundred million
     * wide; scapula, for example, is 100000000 to 199999999. The helmet block starts at 100000
     * rather than 0.
     */
    public static final int ITEMTS_EQ_HELMET = 0; //龙盔龙甲
    public static final long ITEMTS_EQ_HELMET_BEGIN=100000L; //头盔开始
    public static final long ITEMTS_EQ_HELMET_END=99999999L; //头盔结束

    public static final int ITEMTS_EQ_SCAPULA = 1; //肩甲
    public static final long ITEMTS_EQ_SCAPULA_BEGIN=100000000L; //肩甲开始
    public static final long ITEMTS_EQ_SCAPULA_END=199999999L; //肩甲结束

    public static final int ITEMTS_EQ_ARMOR = 2;//铠甲
    public static final long ITEMTS_EQ_ARMOR_BEGIN=200000000L; //铠甲开始
    public static final long ITEMTS_EQ_ARMOR_END=299999999L; //铠甲结束

    public static final int ITEMTS_EQ_GLOVE = 3;//护腕
    public static final long ITEMTS_EQ_GLOVE_BEGIN=300000000L; //护腕开始
    public static final long ITEMTS_EQ_GLOVE_END=399999999L; //护腕结束

    public static final int ITEMTS_EQ_BELT = 4;//腰带
    public static final long ITEMTS_EQ_BELT_BEGIN=400000000L; //腰带开始
    public static final long ITEMTS_EQ_BELT_END=499999999L; //腰带结束

    public static final int ITEMTS_EQ_PANTS = 5;//腿铠
    public static final long ITEMTS_EQ_PANTS_BEGIN=500000000L; //腿铠开始
    public static final long ITEMTS_EQ_PANTS_END=599999999L; //腿铠结束

    public static final int ITEMTS_EQ_SHOES = 6;//鞋子
    public static final long ITEMTS_EQ_SHOES_BEGIN=600000000L; //鞋子开始
    public static final long ITEMTS_EQ_SHOES_END=699999999L; //鞋子结束

    public static final int ITEMTS_EQ_CUFF = 7;//副手括弧
    public static final long ITEMTS_EQ_CUFF_BEGIN=700000000L; //副手括弧开始
    public static final long ITEMTS_EQ_CUFF_END=799999999L; //副手括弧结束

    public static final int ITEMTS_EQ_ACCESORIES = 8;//副手装备戒指
    public static final long ITEMTS_EQ_ACCESORIES_BEGIN=800000000L; //副手装备戒指开始
    public static final long ITEMTS_EQ_ACCESORIES_END=899999999L; //副手装备戒指结束

    public static final int ITEMTS_EQ_RING = 9;
    public static final long ITEMTS_EQ_RING_BEGIN=900000000L; //戒指开始
    public static final long ITEMTS_EQ_RING_END=999999999L; //戒指结束

    public static final int ITEMTS_EQ_CAP_OVERCOAT = 10;//头盔肩甲战甲
    public static final long ITEMTS_EQ_CAP_OVERCOAT_BEGIN=1000000000L; //头肩盔甲开始
    public static final long ITEMTS_EQ_CAP_OVERCOAT_END=1099999999L; //头肩盔甲结束

    /**
     * Both 100 and 110 select TestType's all-equipment range, 32768 to 1999999999; testItemBagType
     * passes ITEMTS_EQUIP_0.
     */
    public static final int ITEMTS_EQUIP_1 = 110;  //副手
    public static final int ITEMTS_EQUIP_0 = 100;  //主手

    /**
     * Weapon blocks end at ...89999999, so the top ten million of each hundred-million span falls
     * outside them. Single-hand, for example, is 1600000000 to 1689999999.
     */
    public static final int ITEMTS_EQ_WEAPON_SINGLEHAND = 16;//单手武器
    public static final long ITEMTS_EQ_WEAPON_SINGLEHAND_BEGIN=1600000000L; //单手武器开始
    public static final long ITEMTS_EQ_WEAPON_SINGLEHAND_END=1689999999L; //单手武器结束

    public static final int ITEMTS_EQ_WEAPON_DOUBLEHAND = 17;//双手武器
    public static final long ITEMTS_EQ_WEAPON_DOUBLEHAND_BEGIN=1700000000L; //双手武器开始
    public static final long ITEMTS_EQ_WEAPON_DOUBLEHAND_END=1789999999L; //双手武器结束

    public static final int ITEMTS_EQ_FARNESS_SINGLEHAND = 18; //远程单手武器
    public static final int ITEMTS_EQ_FARNESS_DOUBLEHAND = 19; //远程双手武器


    /**
     * Code 15 is distinct from ITEMTS_EQ_ACCESORIES (8). testType uses 8 for slot 6 and 15 for
     * slot 12.
     */
    public static final int ITEMTS_EQ_ACCESSORY = 15;//装饰品
    public static final long ITEMTS_EQ_ADORN_BEGIN=1500000000L; //装饰品开始
    public static final long ITEMTS_EQ_ADORN_END=1599999999L; //装饰品之结束

    public static final int ITEMTS_EXPEND_SKILL = 59;//消耗类技能
    public static final int ITEMTS_KEEPEXP = 57;//尸解仙丹
    public static final int ITEMTS_KEEPGODEXP = 58;//尸解神丹

    /**
     * Code 26 is the category that TestType checks against the suit armor block, 1820000000 to
     * 1829999999.
     */
    public static final int ITEMTS_EQ_ADD_SUIT_ARMOR=26;//时装防具扩充格
    public static final int ITEMTS_EQ_EUD_SKILL_BOOK=40;//可装技能书

    /**
     * Code 25 checks the suit weapon block, 1810000000 to 1819999999.
     */
    public static final int ITEMTS_EQ_SUIT_WEAPON_POS=25;//时装武器
    public static final long ITEMTS_EQ_SUIT_WEAPON_BEGIN=1810000000L; //时装武器开始
    public static final long ITEMTS_EQ_SUIT_WEAPON_END=1819999999L; //时装武器结束

    public static final long ITEMTS_EQ_SUIT_ARMOR_BEGIN=1820000000L; //时装防具开始
    public static final long ITEMTS_EQ_SUIT_ARMOR_END=1829999999L; //时装防具结束

    /**
     * Family-wide codes 11, 12 and 13, each covering every slot block of its family at once.
     */
    public static final int ITEMS_EQ_EUDEMON = 11; //神兽
    public static final int ITEMS_EQ_Horse = 12; //坐骑
    public static final int ITEMS_EQ_SYNANIMAL = 13; //师门神兽

    public static final int ITEMTS_EQ_ADD_SKILL_POS=41;//技能格

    public static final int ITEMTS_EQ_ADD_TALENT_POS=42;//天赋格

    public static final int ITEMTS_FUNCTORS=23;//功能道具

    public static final int ITEMTS_EXPEND = 20; //消耗类道具

    public static final int ITEMTS_DRUG = 53; //药品
    public static final int ITEMTS_ON_SALE = 48; //可摆摊类物品
    public static final int ITEMTS_MATERIAL = 24;
    public static final int ITEMTS_BINDING = 54;//绑定
    public static final int ITEMTS_UNBINDING = 52;//解绑
    public static final int ITEMTS_PETBINDING=55;//宠物绑定
    public static final int ITEMTS_PETUNBINDING=56;//宠物解绑

    public static final int ITEMTS_HOLD_STILETTO=51;//短刃
    public static final int ITEMTS_PETBREED=50;//宠物培养
    /**
     * The shortcut bounds are the signed form of 2370400000 to 2370499999, inside the functor
     * block.
     */
    public static final int ITEMTS_EXPEND_SHORTCUT = 27;
    public static final long ITEMTS_EXPEND_SHORTCUT_BEGIN = -1924567296L; //快搜消耗品开始的范围
    public static final long ITEMTS_EXPEND_SHORTCUT_END = -1924467297L; //快搜消耗品结束的范围
    public static final int ITEMTS_SEED=60;//种子
    public static final int ITEMTS_PET_UP_ITEM = 61;
    public static final int ITEMTS_TASKITEM = 21;//任务物品

    public static final short IDENT_TYPE_OVER_ADD = 2;


    public int getitemtypeid() {
        return itemTypeID;
    }

    /**
     * ORs the given bits into ucIdent, so bits already set stay set. Passing 0 changes nothing.
     */
    public void setIdent(short val) {
        ucIdent |= val;
    }

    public short getIdent() {
        return ucIdent;
    }

    /**
     * True only when bit 0x80 is set in ucMonopoly. For example, 0x84 gives true and 0x04 gives
     * false.
     */
    public boolean typeOverAdd() {
        return (ucMonopoly & 0x80) != 0;//判断是否可叠加
    }

    /**
     * Only ID, itemTypeID and amount come from the arguments. The other fields start at fixed
     * defaults or Java's zero, so name is empty rather than null and m_Photo is 0 until set. cnt
     * is cast to short, so 40000 is stored as -25536.
     */
    public ItemEx(int idOn, int itemtypeId, int cnt) {
        name = "";
        reqPro = 9;
        ucSort = 0;
        targetType = -1; //物品实例化
        ID = idOn;
        itemTypeID = itemtypeId;
        amount = (short) cnt;
    }

    /**
     * Static lookup keyed by a type id. It always takes the synchronous path of
     * getItemTypeImageIndex.
     */
    public static ImagePointer getImage(int input_paraItemTypeId) {
        return getItemTypeImageIndex(input_paraItemTypeId);
    }

    /**
     * A non-stackable item counts as 1 even when amount holds a larger stored value.
     */
    public int getAmount() {
        return typeOverAdd() ? amount : 1;
    }

    /**
     * Uses m_Photo, not itemTypeID, as the image key, so the picture follows the stored photo id.
     */
    public ImagePointer getItemImage() {
        return getItemTypeImageIndex(m_Photo);
    }

    /**
     * Compares the id by unsigned value through convertInt. Code 1 accepts 2309000000 to
     * 2309199999, tested as two adjacent blocks. Code 2 accepts 2303000000 to 2305999999, so the
     * int -1991967296, read as 2303000000, passes it. Every other code returns false.
     */
    public static boolean getType(byte m_type, int id) {
        switch (m_type) {
            case 1:
            {
                if ((convertInt(id) >= 2309000000L
                        && convertInt(id) <= 2309099999L)
                        || (convertInt(id) >= 2309100000L
                        && convertInt(id) <= 2309199999L))
                {
                    return true;
                }
                break;
            }
            case 2:
            {
                if (convertInt(id) >= 2303000000L
                        && convertInt(id) <= 2305999999L) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Runs the static range test on this item's itemTypeID.
     */
    public boolean TestType(int m_atype) {
        return TestType(m_atype, itemTypeID);
    }

    // 判断物品类型ID是否落在指定类别的ID范围内
    public static boolean TestType(int m_atype, int id) {
        // The id is widened with its sign kept. Negative-bound ranges therefore match ids stored
        // in signed form, and positive ranges never match a negative id. A category code with no
        // case returns false.
        long itemype = (id);
        switch (m_atype) {
            // Among codes 0 to 10 an id falls into at most one block. For example, 250000000
            // passes only code 2, though it also passes 100 and 110.
            case 0: //头盔
            {
                if (itemype >= ITEMTS_EQ_HELMET_BEGIN
                        && itemype <= ITEMTS_EQ_HELMET_END) {
                    return true;
                }
                break;
            }
            case 1: //肩甲
            {
                if (itemype >= ITEMTS_EQ_SCAPULA_BEGIN
                        && itemype <= ITEMTS_EQ_SCAPULA_END) {
                    return true;
                }
                break;
            }
            case 2://铠甲
            {
                if (itemype >= ITEMTS_EQ_ARMOR_BEGIN
                        && itemype <= ITEMTS_EQ_ARMOR_END) {
                    return true;
                }
                break;
            }
            case 3://护腕
            {
                if (itemype >= ITEMTS_EQ_GLOVE_BEGIN
                        && itemype <= ITEMTS_EQ_GLOVE_END) {
                    return true;
                }
                break;
            }
            case 4://腰带
            {
                if (itemype >= ITEMTS_EQ_BELT_BEGIN
                        && itemype <= ITEMTS_EQ_BELT_END) {
                    return true;
                }
                break;
            }
            case 5://腿铠
            {
                if (itemype >= ITEMTS_EQ_PANTS_BEGIN
                        && itemype <= ITEMTS_EQ_PANTS_END) {
                    return true;
                }
                break;
            }
            case 6://鞋子
            {
                if (itemype >= ITEMTS_EQ_SHOES_BEGIN
                        && itemype <= ITEMTS_EQ_SHOES_END) {
                    return true;
                }
                break;
            }
            case 7://副手盾牌
            {
                if (itemype >= ITEMTS_EQ_CUFF_BEGIN
                        && itemype <= ITEMTS_EQ_CUFF_END) {
                    return true;
                }
                break;
            }
            case 8://饰品
            {
                if (itemype >= ITEMTS_EQ_ACCESORIES_BEGIN
                        && itemype <= ITEMTS_EQ_ACCESORIES_END) {
                    return true;
                }
                break;
            }
            case 9://戒指
            {
                if (itemype >= ITEMTS_EQ_RING_BEGIN
                        && itemype <= ITEMTS_EQ_RING_END) {
                    return true;
                }
                break;
            }
            case 10://头肩盔甲
            {
                if (itemype >= ITEMTS_EQ_CAP_OVERCOAT_BEGIN
                        && itemype <= ITEMTS_EQ_CAP_OVERCOAT_END) {
                    return true;
                }
                break;
            }
            // Codes 11, 12 and 13 cover a whole family's slot blocks at once, so they also pass
            // any id accepted by codes 70 to 76, 80 to 86 and 90 to 96 respectively.
            case ITEMS_EQ_EUDEMON://神兽装备
            {
                if (itemype >= ITEMID_EUD_EQUIP_BEGIN
                        && itemype <= ITEMID_EUD_EQUIP_END) {
                    return true;
                }
                break;
            }
            case ITEMS_EQ_Horse://坐骑装备
            {
                if (itemype >= ITEMID_HORSE_EQUIP_BEGIN
                        && itemype <= ITEMID_HORSE_EQUIP_END) {
                    return true;
                }
                break;
            }
            case ITEMS_EQ_SYNANIMAL://师门神兽装备
            {
                if (itemype >= ITEMID_SYNANIMAL_EQUIP_BEGIN
                        && itemype <= ITEMID_SYNANIMAL_EQUIP_END) {
                    return true;
                }
                break;
            }
            case 15://装饰品
            {
                if (itemype >= ITEMTS_EQ_ADORN_BEGIN
                        && itemype <= ITEMTS_EQ_ADORN_END) {
                    return true;
                }
                break;
            }
            case 16://单手武器
            {
                if (itemype >= ITEMTS_EQ_WEAPON_SINGLEHAND_BEGIN
                        && itemype <= ITEMTS_EQ_WEAPON_DOUBLEHAND_END) {
                    return true;
                }
                break;
            }
            case 17://双手武器
            {
                if (itemype >= ITEMTS_EQ_WEAPON_DOUBLEHAND_BEGIN
                        && itemype <= ITEMTS_EQ_WEAPON_DOUBLEHAND_END) {
                    return true;
                }
                break;
            }
            // This is the only case that converts to unsigned. The id and ITEMID_TASK_END both go
            // through convertInt, so the upper bound becomes 2199999999, and an id stored as
            // -2094967297 counts as the last task id.
            case 21://任务
            {
                if (convertInt((int) itemype) >= ITEMID_TASK_BEGIN
                        && convertInt((int) itemype) <= convertInt((int) ITEMID_TASK_END)) {
                    return true;
                }
                break;
            }
            case 20://消耗品
            {
                if (itemype >= ITEMID_EXPEND_BEGIN
                        && itemype <= ITEMID_EXPEND_END) {
                    return true;
                }
                break;
            }
            // The id 2300000000 arrives as the int -1994967296 and matches the lower bound
            // exactly; 2399999999 arrives as -1894967297, the upper bound.
            case 23: //功能道具
            {
                if (itemype >= ITEMID_FUNCTOR_BEGIN
                        && itemype <= ITEMID_FUNCTOR_END) {
                    return true;
                }
                break;
            }
            // Unsigned, the material range is 2400000000 to 2499999999, starting right after the
            // functor block.
            case 24://原材料
            {
                if (itemype >= ITEMID_MATERIAL_BEGIN
                        && itemype <= ITEMID_MATERIAL_END) {
                    return true;
                }
                break;
            }
            case 25://时装武器
            {
                if (itemype >= ITEMTS_EQ_SUIT_WEAPON_BEGIN
                        && itemype <= ITEMTS_EQ_SUIT_WEAPON_END) {
                    return true;
                }
                break;
            }
            case 26://时装防具
            {
                if (itemype >= ITEMTS_EQ_SUIT_ARMOR_BEGIN
                        && itemype <= ITEMTS_EQ_SUIT_ARMOR_END) {
                    return true;
                }
                break;
            }
            case 27://快捷消耗品
            {
                if (itemype >= ITEMTS_EXPEND_SHORTCUT_BEGIN
                        && itemype <= ITEMTS_EXPEND_SHORTCUT_END) {
                    return true;
                }
                break;
            }
            // Matches only negative ints, since both bounds are negative; unsigned, that is
            // 3000000000 to 3999999999.
            case 48://可摆摊
            {
                if (itemype >= ITEMID_ON_SALE_BEGIN && itemype <= ITEMID_ON_SALE_END) {
                    return true;
                }
                break;
            }
            case 51: //短刃
            {
                if (itemype >= ITEMID_HOLD_STILETTO_BEGIN
                        && itemype <= ITEMID_HOLD_STILETTO_END) {
                    return true;
                }
                break;
            }
            case 53: //药品
            {
                if (itemype >= ITEMID_DRUG_BEGIN
                        && itemype <= ITEMID_DRUG_END) {
                    return true;
                }
                break;
            }
            // Codes 57, 58, 40, 41, 42, 50, 52, 54, 55 and 56 each test a narrow block inside the
            // functor range. An id that passes any of them also passes code 23.
            case 57: //尸解仙丹
            {
                if (itemype >= ITEMID_FUNCTOR_KEEPEXP_BEGIN
                        && itemype <= ITEMID_FUNCTOR_KEEPEXP_END) {
                    return true;
                }
                break;
            }
            case 58: //尸解神丹
            {
                if (itemype >= ITEMID_FUNCTOR_KEEPGODEXP_BEGIN
                        && itemype <= ITEMID_FUNCTOR_KEEPGODEXP_END) {
                    return true;
                }
                break;
            }
            case 40: //可装技能书
            {
                if (itemype >= ITEMID_FUNCTOR_EUDSKILLBOOK_BEGIN
                        && itemype <= ITEMID_FUNCTOR_EUDSKILLBOOK_END) {
                    return true;
                }
                break;
            }
            case 41: //技能格
            {
                if (itemype >= ITEMID_FUNCTOR_ADDSKILLPOS_BEGIN
                        && itemype <= ITEMID_FUNCTOR_ADDSKILLPOS_END) {
                    return true;
                }
                break;
            }
            case 42: //天赋
            {
                if (itemype >= ITEMID_FUNCTOR_ADDTALENTPOS_BEGIN
                        && itemype <= ITEMID_FUNCTOR_ADDTALENTPOS_END) {
                    return true;
                }
                break;
            }
            case 50://宠物培养
            {
                if (itemype >= ITEMID_PETBREED_BEGIN
                        && itemype <= ITEMID_PETBREED_END) {
                    return true;
                }
                break;
            }
            case 52: //解绑
            {
                if (itemype >= ITEMID_FUNCTOR_UNBINDING_BEGIN
                        && itemype <= ITEMID_FUNCTOR_UNBINDING_END) {
                    return true;
                }
                break;
            }
            case 54: //绑定
            {
                if (itemype >= ITEMID_FUNCTOR_BINDING_BEGIN
                        && itemype <= ITEMID_FUNCTOR_BINDING_END) {
                    return true;
                }
                break;
            }
            case 56: //宠物解绑
            {
                if (itemype >= ITEMID_FUNCTOR_PETUNBINDING_BEGIN
                        && itemype <= ITEMID_FUNCTOR_PETUNBINDING_END) {
                    return true;
                }
                break;
            }
            case 55: //宠物绑定
            {
                if (itemype >= ITEMID_FUNCTOR_PETBINDING_BEGIN
                        && itemype <= ITEMID_FUNCTOR_PETBINDING_END) {
                    return true;
                }
                break;
            }
            // The skill and seed blocks (codes 59 and 60) both lie inside the range of code 20.
            case 59://技能物品
            {
                if (itemype >= ITEMID_EXPEND_SKILL_BEGIN
                        && itemype <= ITEMID_EXPEND_SKILL_END) {
                    return true;
                }
                break;
            }
            case 60://种子
            {
                if (itemype >= ITEMID_SEED_BEGINE
                        && itemype <= ITEMID_SEED_EDN) {
                    return true;
                }
            }
            break;
            case 61://宠物升级道具
            {
                if (itemype >= ITEMID_PET_UP_ITEM_BEGIN
                        && itemype <= ITEMID_PET_UP_ITEM_END) {
                    return true;
                }
                break;
            }
            // Codes 70 to 76 test the ten-million EUD blocks in slot order, weapon first; each
            // block is also inside code 11.
            case 70://灵武器
            {
                if (itemype >= ITEMID_EUD_EQUIP_WEAPON_BEGIN
                        && itemype <= ITEMID_EUD_EQUIP_WEAPON_END) {
                    return true;
                }
                break;
            }
            case 71://灵战甲
            {
                if (itemype >= ITEMID_EUD_EQUIP_ARMOR_BEGIN
                        && itemype <= ITEMID_EUD_EQUIP_ARMOR_END) {
                    return true;
                }
                break;
            }
            case 72://灵战冠
            {
                if (itemype >= ITEMID_EUD_EQUIP_CHAPLET_BEGIN
                        && itemype <= ITEMID_EUD_EQUIP_CHAPLET_END) {
                    return true;
                }
                break;
            }
            case 73://灵盔
            {
                if (itemype >= ITEMID_EUD_EQUIP_HELMET_BEGIN
                        && itemype <= ITEMID_EUD_EQUIP_HELMET_END) {
                    return true;
                }
                break;
            }
            case 74://灵宝
            {
                if (itemype >= ITEMID_EUD_EQUIP_ADORN_BEGIN
                        && itemype <= ITEMID_EUD_EQUIP_ADORN_END) {
                    return true;
                }
                break;
            }
            case 75://灵战裤
            {
                if (itemype >= ITEMID_EUD_EQUIP_TROUSERS_BEGIN
                        && itemype <= ITEMID_EUD_EQUIP_TROUSERS_END) {
                    return true;
                }
            }
            break;
            case 76://灵战靴
            {
                if (itemype >= ITEMID_EUD_EQUIP_SHOES_BEGIN
                        && itemype <= ITEMID_EUD_EQUIP_SHOES_END) {
                    return true;
                }
            }
            break;

            // Codes 80 to 86 mirror 70 to 76 one hundred million higher, and each block is also
            // inside code 12.
            case 80://坐骑武器
            {
                if (itemype >= ITEMID_HORSE_EQUIP_WEAPON_BEGIN
                        && itemype <= ITEMID_HORSE_EQUIP_WEAPON_END) {
                    return true;
                }
                break;
            }
            case 81://坐骑战甲
            {
                if (itemype >= ITEMID_HORSE_EQUIP_ARMOR_BEGIN
                        && itemype <= ITEMID_HORSE_EQUIP_ARMOR_END) {
                    return true;
                }
                break;
            }
            case 82://坐骑战冠
            {
                if (itemype >= ITEMID_HORSE_EQUIP_CHAPLET_BEGIN
                        && itemype <= ITEMID_HORSE_EQUIP_CHAPLET_END) {
                    return true;
                }
                break;
            }
            case 83://坐骑战盔
            {
                if (itemype >= ITEMID_HORSE_EQUIP_HELMET_BEGIN
                        && itemype <= ITEMID_HORSE_EQUIP_HELMET_END) {
                    return true;
                }
                break;
            }
            case 84://坐骑战宝
            {
                if (itemype >= ITEMID_HORSE_EQUIP_ADORN_BEGIN
                        && itemype <= ITEMID_HORSE_EQUIP_ADORN_END) {
                    return true;
                }
                break;
            }
            case 85://坐骑战裤
            {
                if (itemype >= ITEMID_HORSE_EQUIP_TROUSERS_BEGIN
                        && itemype <= ITEMID_HORSE_EQUIP_TROUSERS_END) {
                    return true;
                }
            }
            break;
            case 86://坐骑战靴
            {
                if (itemype >= ITEMID_HORSE_EQUIP_SHOES_BEGIN
                        && itemype <= ITEMID_HORSE_EQUIP_SHOES_END) {
                    return true;
                }
            }
            break;
            // Codes 90 to 96 test the seven synanimal blocks, 1310000000 upward in steps of ten
            // million.
            case 90:
            {
                if (itemype >= ITEMID_SYNANIMAL_EQUIP1_BEGIN
                        && itemype <= ITEMID_SYNANIMAL_EQUIP1_END) {
                    return true;
                }
                break;
            }
            case 91:
            {
                if (itemype >= ITEMID_SYNANIMAL_EQUIP2_BEGIN
                        && itemype <= ITEMID_SYNANIMAL_EQUIP2_END) {
                    return true;
                }
                break;
            }
            case 92:
            {
                if (itemype >= ITEMID_SYNANIMAL_EQUIP3_BEGIN
                        && itemype <= ITEMID_SYNANIMAL_EQUIP3_END) {
                    return true;
                }
                break;
            }
            case 93:
            {
                if (itemype >= ITEMID_SYNANIMAL_EQUIP4_BEGIN
                        && itemype <= ITEMID_SYNANIMAL_EQUIP4_END) {
                    return true;
                }
                break;
            }
            case 94:
            {
                if (itemype >= ITEMID_SYNANIMAL_EQUIP5_BEGIN
                        && itemype <= ITEMID_SYNANIMAL_EQUIP5_END) {
                    return true;
                }
                break;
            }
            case 95:
            {
                if (itemype >= ITEMID_SYNANIMAL_EQUIP6_BEGIN
                        && itemype <= ITEMID_SYNANIMAL_EQUIP6_END) {
                    return true;
                }
                break;
            }
            case 96:
            {
                if (itemype >= ITEMID_SYNANIMAL_EQUIP7_BEGIN
                        && itemype <= ITEMID_SYNANIMAL_EQUIP7_END) {
                    return true;
                }
                break;
            }
            // Codes 100 and 110 share one test. Any positive id from 32768 to 1999999999 passes,
            // whatever its finer category.
            case 100:
            case 110://全部装备
            {
                if (itemype >= ITEMID_EQUIP_BEGIN
                        && itemype <= ITEMID_EQUIP_END) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    // 按装备部位判断物品是否可装备
    public static boolean testType(int m_atype, int id) {
        // Maps an equipment slot to the category its items must fall in, then delegates to
        // TestType. For example, testType(1, 50000000) runs TestType(0, ...), finds 50000000
        // inside the helmet block and returns true.
        switch (m_atype) {
            case 1: //头盔
            {
                return TestType(ITEMTS_EQ_HELMET, id);
            }
            case 2: //肩甲
            {
                return TestType(ITEMTS_EQ_SCAPULA, id);
            }
            case 3://铠甲
            {
                return TestType(ITEMTS_EQ_ARMOR, id);
            }
            case 4://腰带
            {
                return TestType(ITEMTS_EQ_BELT, id);
            }
            case 5://腿铠
            {
                return TestType(ITEMTS_EQ_PANTS, id);
            }
            case 6://饰品
            {
                return TestType(ITEMTS_EQ_ACCESORIES, id);
            }
            case 7://头肩盔甲
            {
                return TestType(ITEMTS_EQ_CAP_OVERCOAT, id);
            }
            case 8://副手盾牌
            {
                return TestType(ITEMTS_EQ_CUFF, id);
            }
            // Slots 9 and 13 bypass TestType and accept 1600000000 up to ITEMID_EQUIP_END. That
            // span takes in both weapon blocks, the suit blocks at 1810000000 to 1829999999 and
            // every other id up to 1999999999.
            case 9:
            case 13: //主副武器
            {
                long itemype = id;
                if (itemype >= ITEMTS_EQ_WEAPON_SINGLEHAND_BEGIN
                        && itemype <= ITEMID_EQUIP_END) {
                    return true;
                }
                return false;
            }
            case 10://鞋子
            {
                return TestType(ITEMTS_EQ_SHOES, id);
            }
            case 11: //戒指
            {
                return TestType(ITEMTS_EQ_RING, id);
            }
            case 12:// 装饰品
            {
                return TestType(ITEMTS_EQ_ACCESSORY, id);
            }
            // Slots 18 to 24 map one-to-one onto EUD categories 70 to 76.
            case 18://灵武器
            {
                return TestType(ITEMID_EUD_EQUIP_WEAPON, id);
            }
            case 19://灵战甲
            {
                return TestType(ITEMID_EUD_EQUIP_ARMOR, id);
            }
            case 20://灵战冠
            {
                return TestType(ITEMID_EUD_EQUIP_CHAPLET, id);
            }
            case 21://灵战盔
            {
                return TestType(ITEMID_EUD_EQUIP_HELMET, id);
            }
            case 22://灵战宝
            {
                return TestType(ITEMID_EUD_EQUIP_ADORN, id);
            }
            case 23: //灵战裤
            {
                return TestType(ITEMID_EUD_EQUIP_TROUSERS, id);
            }
            case 24://灵战鞋
            {
                return TestType(ITEMID_EUD_EQUIP_SHOES, id);
            }


            // Slots 32 to 38 map one-to-one onto horse categories 80 to 86.
            case 32: {
                return TestType(ITEMID_HORSE_EQUIP_WEAPON, id);
            }
            case 33: {
                return TestType(ITEMID_HORSE_EQUIP_ARMOR, id);
            }
            case 34: {
                return TestType(ITEMID_HORSE_EQUIP_CHAPLET, id);
            }
            case 35: {
                return TestType(ITEMID_HORSE_EQUIP_HELMET, id);
            }
            case 36: {
                return TestType(ITEMID_HORSE_EQUIP_ADORN, id);
            }
            case 37:
                return TestType(ITEMID_HORSE_EQUIP_TROUSERS, id);
            case 38:
                return TestType(ITEMID_HORSE_EQUIP_SHOES, id);

            // Slots 25 to 31 map one-to-one onto synanimal categories 90 to 96.
            case 25: {//师门神兽
                return TestType(ITEMID_SYNANIMAL_EQUIP1, id); //冲锋头盔/血贡手镯
            }
            case 26: {
                return TestType(ITEMID_SYNANIMAL_EQUIP2, id);  //聚魂丸/驱魔符
            }
            case 27: {
                return TestType(ITEMID_SYNANIMAL_EQUIP3, id);  //干钧之力
            }
            case 28: {
                return TestType(ITEMID_SYNANIMAL_EQUIP4, id);  //星河宝甲/
            }
            case 29: {
                return TestType(ITEMID_SYNANIMAL_EQUIP5, id);  //丹雀宝靴/玉兔宝靴
            }
            case 30: {
                return TestType(ITEMID_SYNANIMAL_EQUIP6, id);  //雀尾弓
            }
            case 31: {
                return TestType(ITEMID_SYNANIMAL_EQUIP7, id);  //昆仑神剑
            }

            // Slot 0, slots 14 to 17, slots above 38 and the negative byte slots all land here and
            // accept nothing.
            default:
                return false;
        }
    }

    /**
     * Takes the ten-thousands digit of the unsigned type id. For example, 1234567 % 100000 is
     * 34567, and 34567 / 10000 gives 3.
     */
    public int getItemQuarlity() {
        return (int) ((convertInt(getitemtypeid())) % (convertInt(100000))) / 10000;
    }

    /**
     * Same digit for any id. A negative int is read unsigned first, so -1894967296 becomes
     * 2400000000 and gives 0.
     */
    public static int getItemQuarlity(int itemId) {
        return (int) ((convertInt(itemId)) % (convertInt(100000))) / 10000;
    }

    public static ImagePointer getItemTypeImageIndex(int itemtypeid) {
        return getItemTypeImageIndex(itemtypeid, true);
    }

    /**
     * With bSync true it returns a pointer to the item's image, or to image 5610000 when no stored
     * image is found. With bSync false it only triggers ImagePointer.getImgSynchronization and
     * returns null. A type id of -1 returns null on either path.
     */
    public static ImagePointer getItemTypeImageIndex(int itemtypeid,
            boolean bSync) {
        if (itemtypeid == -1) {
            return null;
        }
        ImagePointer img = null;
        // The image id is built from the type id with its last two digits removed, and those two
        // digits become the frame. For example, 123456 gives 1234 * 10000 + 4000000 + 2424 =
        // 16342424, with frame 56. The arithmetic is int, so from 21434900 upward the sum exceeds
        // int range and wraps.
        int imageid = (itemtypeid / 100) * 10000 + 4000000 + 2424;
        int mywidth = 0;
        int imgFrameInfo = itemtypeid % 100;
        if (bSync) {
            img = new ImagePointer(imageid, imgFrameInfo);
            if (ImagePointer.getImageStoreEx(imageid, null) == null) {
                // Replaces the pointer built above whenever ImagePointer.getImageStoreEx has
                // nothing for imageid.
                img = new ImagePointer(5610000);//当拿不到图档的时候，使用默认的图档
            }
            mywidth = img.getImageWidth();
            int usrtype = imageid % 100;
        } else {
            // On this path img stays null, so callers of the asynchronous form must handle a null
            // result.
            ImagePointer.getImgSynchronization(imageid);
        }
        return img;
    }

    // 职业限制码按十进制逐位比较，个位为9表示不限职业
    public static boolean testProfession(int type,
            int profession) {
        // Reads the code's decimal digits from the units digit upward. 315 with profession 1
        // checks 5, then 1, and returns true. 305 with profession 3 stops at the 0 digit and
        // returns false, never reaching the 3. A code of 0 returns false at once.
        boolean bResult = false;
        int nBase = 10;
        if ((type % nBase) == 9) {
            bResult = true;
        } else {
            // Checks at most eight digits; higher digits of a larger code are never compared.
            for (int i = 0; i < 8; i++) {
                int tmpType = type % nBase;
                type /= nBase;
                if (tmpType == 0) {
                    break;
                }
                if (tmpType == profession) {
                    bResult = true;
                    break;
                }
            }
        }
        return bResult;
    }

    /**
     * 物品是否能存在某个包裹
     *
     * @param ni：目标包裹
     * @param itemtypeid：物品类型ID
     * @param ucsorttype：排除的物品类别
     * @return 是否能存放
     */
    public static boolean testItemBagType(int ni, int itemtypeid,
            int ucsorttype) {
        // Bag codes without a case, such as BAG_TYPE_PLAYER, keep ret false and reject every item.
        boolean ret = false;
        switch (ni) {
            case BAG_TYPE_NORMAL:/**普通包裹**/ {
                ret = true;
                break;
            }
            case BAG_TYPE_EQUIP:/**装备包裹**/ {
                // The exclusion test runs first. For example, with itemtypeid 950000000,
                // ucsorttype 9 matches the ring block and gives false, while ucsorttype 0 does not
                // match, so the all-equipment test returns true.
                if (ItemEx.TestType(ucsorttype, itemtypeid)) {
                    ret = false;
                } else if (ItemEx.TestType(ITEMTS_EQUIP_0, itemtypeid)) {
                    ret = true;
                }
                break;
            }
            case BAG_TYPE_TASK:/**任务物品**/ {
                if (ItemEx.TestType(21, itemtypeid)) {
                    ret = true;
                }
                break;
            }
            case BAG_TYPE_TEMPBAG:/**临时包裹**/ {
                // Rejects every equipment id (32768 to 1999999999) and every task id, and accepts
                // everything else, including materials.
                if (ItemEx.TestType(ITEMTS_EQUIP_0, itemtypeid)//装备/任务除外
                        || ItemEx.TestType(21, itemtypeid)) {
                    ret = false;
                } else {
                    ret = true;
                }
                break;
            }
            case BAG_TYPE_MATERIAL:/**装备材料**/ {
                // Accepts only unsigned 2400000000 to 2499999999, which arrive as negative ints.
                if (ItemEx.TestType(ITEMTS_MATERIAL, itemtypeid) == true) {
                    ret = true;
                }
                break;
            }
        }
        return ret;
    }

    /**
     * Equipment is checked before task, and everything else defaults to the temporary bag. The
     * result is therefore always one of three codes, never BAG_TYPE_NORMAL or BAG_TYPE_MATERIAL.
     */
    public static int getItemBagType(int itemtypeid) {
        return ItemEx.TestType(100, itemtypeid) ? BAG_TYPE_EQUIP : ItemEx.TestType(21, itemtypeid) ? BAG_TYPE_TASK : BAG_TYPE_TEMPBAG;
    }

    public static int getBagType(String name)//-----获得包裹类型通过包裹的名字
    {
        // Null or empty names return -1 before any lookup, so Const is never consulted for them.
        if (name == null || name.equals("")) {
            return -1;
        }
        // Comparisons run in order and the first exact match wins. If two Const entries held the
        // same text, the earlier bag type would shadow the later one.
        if (name.equals(Const.other_str[175])) {
            return BAG_TYPE_NORMAL;
        }
        if (name.equals(Const.other_str[169])) {
            return BAG_TYPE_EQUIP;
        }
        if (name.equals(Const.button_str[80])) {
            return BAG_TYPE_TASK;
        }
        if (name.equals(Const.button_str[33])) {
            return BAG_TYPE_TEMPBAG;
        }
        if (name.equals(Const.button_str[48])) {
            return BAG_TYPE_MATERIAL;
        }
        // Some bag names are literal strings rather than Const entries. getBagName returns the
        // same literals, so the two methods stay paired only while both keep identical text.
        if (name.equals("宝/骑")) {
            return BAG_TYPE_EUD_HORSE;
        }
        if (name.equals(Const.button_str[148])) {
            return BAG_TYPE_PLAYER;
        }
        if (name.equals(Const.button_str[49])) {
            return BAG_TYPE_EUDEMON;
        }

        if (name.equals("仙将")) {
            return BAG_TYPE_EUD_GOD;
        }
        if (name.equals("妖兽")) {
            return BAG_TYPE_EUD_DEVIL;
        }

        if (name.equals(Const.button_str[111])) {
            return BAG_TYPE_HORSE;
        }
        if (name.equals(Const.button_str[101])) {
            return BAG_TYPE_SKILL_MOVES;
        }
        if (name.equals(Const.button_str[117])) {
            return BAG_TYPE_SKILL_STUNT;
        }
        if (name.equals(Const.text_str[20])) {
            return BAG_TYPE_SKILL_TALENT;

        }
        if (name.equals("建筑")) {
            return BAG_TYPE_BUILD_NPC;

        }
        if (name.equals("地基")) {
            return BAG_TYPE_BUILD_Base;

        }
        if (name.equals(Const.button_str[120])) {
            return BAG_TYPE_BUILD_ADORN;

        }
        if (name.equals("特殊")) {
            return BAG_TYPE_BUILD_Special;

        }
        // Unrecognised names also return -1, so -1 means no bag in both failure cases.
        return -1;
    }

    /**
     * Covers the same eighteen bag codes as getBagType, using the same Const entries and literals.
     */
    public static String getBagName(int m_ucCur) {
        String name = "";
        switch (m_ucCur) {
            case BAG_TYPE_NORMAL:/**普通包裹**/ {
                name = Const.other_str[175];
                break;
            }
            case BAG_TYPE_EQUIP:/**装备包裹**/ {
                name = Const.other_str[169];
                break;
            }
            case BAG_TYPE_TASK:/**任务包裹**/ {
                name = Const.button_str[80];
                break;
            }
            case BAG_TYPE_EUD_HORSE:/**宝/骑**/ {
                name = "宝/骑";
                break;
            }
            case BAG_TYPE_EUDEMON:/**幻兽**/ {
                name = Const.button_str[49];
                break;
            }
            case BAG_TYPE_MATERIAL:/**宝石物品**/
            {
                name = Const.button_str[48];
                break;
            }
            case BAG_TYPE_EUD_GOD:/**仙将**/ {
                name = "仙将";
                break;
            }
            case BAG_TYPE_EUD_DEVIL:/**妖兽**/ {
                name = "妖兽";
                break;
            }
            case BAG_TYPE_TEMPBAG:/**临时包裹**/ {
                name = Const.button_str[33];
                break;
            }
            case BAG_TYPE_PLAYER:/**主人物背包**/ {
                name = Const.button_str[148];
                break;
            }
            case BAG_TYPE_HORSE:/**坐骑**/ {
                name = Const.button_str[111];
                break;
            }
            case BAG_TYPE_SKILL_MOVES:/**主动技能**/ {
                name = Const.button_str[101];
                break;
            }
            case BAG_TYPE_SKILL_STUNT:/**特技**/ {
                name = Const.button_str[117];
                break;
            }
            case BAG_TYPE_SKILL_TALENT:/**天赋**/
            {
                name = Const.text_str[20];
                break;
                }
            case BAG_TYPE_BUILD_NPC: {
                name = "建筑";
                break;
            }
            case BAG_TYPE_BUILD_Base:/**地基**/ {
                name = "地基";
                break;
            }
            case BAG_TYPE_BUILD_ADORN: {
                name = Const.button_str[120];
                break;
            }
            case BAG_TYPE_BUILD_Special: {
                name = "特殊";
                break;
            }
        }
        // A code with no case, including any combined mask, returns an empty string rather than
        // null.
        return name;
    }

    // 把int按无符号32位数值转换为long
    public static long convertInt(int x) {
        // Adds 2^32 to negative values, so -1 becomes 4294967295 and -1894967296 becomes
        // 2400000000. Non-negative values come back unchanged.
        long l = x;
        if (x < 0) {
            l += 0x100000000L;
        }
        return l;
    }
}
