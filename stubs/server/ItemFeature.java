/*
 * Stand-in for the game server (the real server is not part of this project): the bag, shops,
 * mall, repair and shortcuts.
 * A role's items live on the Role (Role.items): each has an id, a kind (type id, name, price,
 * picture) and an amount (of a stack, or the durability of equipment), and lies in the bag
 * (slot 0) or is worn in an equipment slot. Other features move items with find / fits / add /
 * itemInfo / attributes.
 *
 * The bag (1008 at entering, 1009 subs 3 drop, 4 use, 5 wear, 6 take off, 1032 descriptions);
 * the grocer (2031: his dialog, 2032: shop W145 with 1033 buy / sell and buying back what was
 * sold, 9 / 10, repair W25 with 1009 subs 14 / 15, rare goods W40 with 1033 subs 12 / 13, selling
 * to it 15 / 14, ingot lots W73); the guild shop (W40 from the guild menu, 1033 subs 8 / 11); the
 * mall (1508); the number keys' shortcuts (1523, W3's bar and W122). The auction, trade and crafting
 * are AuctionFeature's, TradeFeature's and CraftFeature's.
 */
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class ItemFeature implements Feature {

    static final int SHOP_NPC = 10002;
    /** 1010 act 186 argument that opens W145 as an NPC shop (CmdProcessor: state 2, layer 0). */
    static final int SHOP_ARG = 2880;
    static final int ACT_OPEN = 186;
    static final int WND_ITEMS = 145;
    static final int WND_REPAIR = 25;
    static final int WND_RARE = 40;
    /** 1010 act 186 argument that opens W40 as the NPC's buying list (BusinessTwo.openSpeicalShopWnd). */
    static final int RARE_ARG = 2884;
    /** 1010 act 186 argument that opens W40 as the NPC's selling tab (1033 s 15 pages, s 14 sells). */
    static final int RARE_SELL_ARG = 2885;
    /** Grocer dialog choices (2032 line indexes); OPT_END is the closing line (Back sends it). */
    static final int OPT_TRADE = 1;
    static final int OPT_REPAIR = 2;
    static final int OPT_RARE = 3;
    static final int OPT_INGOTS = 4;
    static final int OPT_CRAFT = 5;
    /** The grocer's study list (W56 of kind CraftFeature.STUDY_LIST), shown after 强化装备. */
    static final int OPT_STUDY = 8;
    static final int OPT_RARE_SELL = 6;
    static final int OPT_UPGRADE = 7;
    static final int OPT_END = 9;
    /** His other work on equipment in W57 (CraftFeature): 改造, 洗炼, 附魔. */
    static final int OPT_ALTER = 10;
    static final int OPT_WASH = 11;
    static final int OPT_ENCHANT = 12;

    /** 1010 act 250 opens W56 (p5) with the formula list's kind (p3) and a number (p2) its pages carry. */
    static final int ACT_FORMULAS = 250;
    static final int WND_FORMULAS = 56;
    static final int WND_MAKE = 57;
    /**
     * W56's kind for formulas made in W57 through 1521 (Business.madeEquipInit / _madeEquip_createPack:
     * 1521 s 14 asks for a formula, s 3 makes it); its pages are 1521 s 5 (getFoumulaMsgAction).
     */
    static final int FORMULA_LIST = 2804;
    /**
     * 1010 act 186 argument that opens W57 for strengthening equipment (Business.madeEquipInit:
     * 57004 takes a piece from the bag, 1534 s 6 asks for its contents, 57020 sends 1534 s 7).
     */
    static final int UPGRADE_ARG = 2825;

    /** Bag parts by item kind (ItemEx: equipment 0..79, task items 140..199, other items 200..229). */
    static final int PLACE_EQUIP = 0;
    static final int PLACE_TASK = 140;
    static final int PLACE_ITEM = 200;

    static final int ATTR_LIFE = 10;
    static final int ATTR_MANA = 12;
    static final int ATTR_MONEY = 15;

    /** ItemEx.ucMonopoly bit: stacks (0x80). */
    static final int STACKS = 0x80;
    /**
     * ItemEx.userRule of usable items: thousands 3, used from the bag and in every fight
     * (BusinessOne._filterItem); 140, on any fighter of the own side (BattleScreen).
     */
    static final int RULE_USE = 3140;
    static final int ANY_JOB = 9;

    public static final class Kind {
        public final int type;
        public final String name;
        public final int price;
        final int photo;
        /** Equipment slot it is worn in (ItemEx.ITEMPOS_*), 0 = not worn. */
        final int slot;
        final int stack;
        /** Full durability of equipment (the amount of a worn-down piece is less), 0 for the rest. */
        final int durability;
        final int life;
        final int mana;
        final String text;

        Kind(int type, String name, int price, int photo, int slot, int stack, int life, int mana, String text) {
            this.type = type;
            this.name = name;
            this.price = price;
            this.photo = photo;
            this.slot = slot;
            this.stack = stack;
            this.durability = slot > 0 ? 100 : 0;
            this.life = life;
            this.mana = mana;
            this.text = text;
        }

        int limit() {
            return stack > 1 ? stack : Math.max(1, durability);
        }

        int fresh() {
            return Math.max(1, durability);
        }

        boolean usable() {
            return life > 0 || mana > 0;
        }

        /** Bag part by the client's type ranges: equipment 32768..1999999999, task 2100000000... */
        int place() {
            long t = type & 0xFFFFFFFFL;
            if (t >= 32768L && t <= 1999999999L) {
                return PLACE_EQUIP;
            }
            return t >= 2100000000L && t <= 2199999999L ? PLACE_TASK : PLACE_ITEM;
        }
    }

    static final Kind SWORD = new Kind(1600050001, "木剑", 200, 6500, 13, 1, 0, 0, "攻击+8_新手练习用的木剑");
    static final Kind ARMOR = new Kind(200050001, "布甲", 150, 6501, 3, 1, 0, 0, "防御+6_粗布缝制的护甲");
    static final Kind SHOES = new Kind(600050001, "草鞋", 80, 6502, 10, 1, 0, 0, "防御+2_轻便的草鞋");
    static final Kind HEAL = new Kind(2000050001, "金创药", 20, 6503, 0, 99, 100, 0, "恢复100点生命");
    static final Kind MANA = new Kind(2000050002, "回气丹", 30, 6504, 0, 99, 0, 50, "恢复50点法力");
    static final Kind LETTER = new Kind(2100050001, "村长的信", 0, 6505, 0, 1, 0, 0, "交给杂货商的信");
    static final Kind STEEL_SWORD = new Kind(1600060001, "精钢剑", 600, 6506, 13, 1, 0, 0, "攻击+20_百炼精钢打成的长剑");
    static final Kind LEATHER = new Kind(200060001, "皮甲", 400, 6507, 3, 1, 0, 0, "防御+14_硝制牛皮缝成的护甲");
    static final Kind ELIXIR = new Kind(2000060001, "大还丹", 80, 6508, 0, 99, 300, 100, "恢复300点生命、100点法力");
    static final Kind[] KINDS = {SWORD, ARMOR, SHOES, HEAL, MANA, LETTER, STEEL_SWORD, LEATHER, ELIXIR};
    static final Kind[] SHOP = {HEAL, MANA, SWORD, ARMOR, SHOES};
    static final Kind[] RARE = {STEEL_SWORD, LEATHER, ELIXIR};
    static final int[] RARE_STOCK = {2, 2, 10};
    /** The mall: kind, its tab (1 热销, 2 药品, 3 强化, 4 时装) and its price in ingots. */
    static final Kind[] MALL = {ELIXIR, HEAL, MANA, ELIXIR, STEEL_SWORD, LEATHER};
    static final int[] MALL_TAB = {1, 2, 2, 2, 3, 3};
    static final int[] MALL_PRICE = {5, 1, 1, 5, 30, 20};
    static final int ATTR_EMONEY = 17;
    static final int BUY_BACK_MAX = 5;
    /**
     * The guild shop (W40 from the guild menu's 山寨商店, its var0 0): the goods of its tabs
     * (u40's 珍品 / 材料, the tab index the page requests carry), what each guild's shop holds
     * of them at first, and the share of the price (in tenths) its members pay.
     */
    static final Kind[][] GUILD_GOODS = {{STEEL_SWORD, LEATHER, ELIXIR}, {HEAL, MANA, ARMOR, SHOES}};
    static final int[][] GUILD_STOCK = {{2, 2, 10}, {50, 50, 5, 5}};
    static final int GUILD_PRICE_TENTHS = 8;
    static final int COIN_IMAGE = 4322424;

    static final class Formula {
        /** Its id (W56's cell upID, W57's 57005 upID); 320001..339999 thousands: no W57 tabs. */
        final int id;
        final Kind made;
        final int cost;
        final Kind[] needs;
        final int[] counts;

        Formula(int id, Kind made, int cost, Kind[] needs, int... counts) {
            this.id = id;
            this.made = made;
            this.cost = cost;
            this.needs = needs;
            this.counts = counts;
        }
    }

    static final Formula[] FORMULAS = {
        new Formula(320001001, ELIXIR, 30, new Kind[] {HEAL, MANA}, 2, 1),
        new Formula(320001002, LEATHER, 150, new Kind[] {ARMOR, SHOES}, 1, 1),
    };

    /** What the grocer strengthens (W57, 1534) into what, for how much silver. */
    static final Kind[] UPGRADE_FROM = {SWORD, ARMOR};
    static final Kind[] UPGRADE_TO = {STEEL_SWORD, LEATHER};
    static final int[] UPGRADE_COST = {300, 200};

    public static final class Item {
        public final int id;
        public Kind kind;
        public int amount;
        public int slot;

        Item(Kind kind, int amount) {
            this.id = NEXT_ID.getAndIncrement();
            this.kind = kind;
            this.amount = amount;
        }
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(50000001);

    static List<Item> startingKit() {
        List<Item> items = new ArrayList<>();
        // an old practice sword, worn down
        items.add(new Item(SWORD, 60));
        items.add(new Item(ARMOR, ARMOR.fresh()));
        items.add(new Item(HEAL, 5));
        items.add(new Item(MANA, 3));
        items.add(new Item(LETTER, 1));
        return items;
    }

    static Kind kind(int type) {
        for (Kind k : KINDS) {
            if (k.type == type) {
                return k;
            }
        }
        return null;
    }

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws java.io.IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 1010:
                // (i 0, i uid, s x, s y, s z, i like, s act): act 209 asks for the map on entering;
                // the bag goes with it, and the way in goes on (false).
                if (m.s(6) == 209) {
                    for (Item it : items(r)) {
                        s.send(itemInfo(r, it));
                    }
                    s.send(shortcutList(r, false));
                    s.send(shortcutList(r, true));
                }
                return false;
            case 1523:
                return shortcut(s, r, m);
            case 1508:
                return mall(s, r, m);
            case 2031:
                // (i npc, i like, s x, s y, s isother, s taskType): the grocer opens his shop
                if (m.i(0) != SHOP_NPC) {
                    return false;
                }
                talkToGrocer(s, r);
                return true;
            case 2032:
                // (s 0, s 0, i 0, s 0, b choice, b 101, str input): a choice in the grocer's dialog
                if (m.b(5) != 101 || !atGrocer.remove(r)) {
                    return false;
                }
                grocerChoice(s, r, m.b(4));
                return true;
            case 1033:
                shop(s, r, m);
                return true;
            case 1009:
                return itemCmd(s, r, m);
            case 1032:
                // (b 1, i item id), (b 16, i type id) or (b 15, i auction lot); other kinds are
                // other features'
                if (m.b(0) != 1 && m.b(0) != 16 && m.b(0) != 15) {
                    return false;
                }
                info(s, r, m);
                return true;
            default:
                return false;
        }
    }

    /** 1009 (s sub, i item id, ...): 3 drop, 4 use, 5 wear, 6 take off. */
    private boolean itemCmd(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.s(0);
        if (sub == 15) {
            // (s 15, s list): mend everything damaged in W25's list (0 worn, 3 the bag)
            int list = m.s(1);
            synchronized (r) {
                List<Item> items = new ArrayList<>();
                for (Item it : r.items) {
                    if (it.kind.durability > 0 && (list == 0 ? it.slot != 0 : list == 3 && it.slot == 0)) {
                        items.add(it);
                    }
                }
                repair(s, r, items);
            }
            return true;
        }
        if (sub != 3 && sub != 4 && sub != 5 && sub != 6 && sub != 14) {
            return false;
        }
        synchronized (r) {
            Item it = find(r, m.i(1));
            if (it == null) {
                s.send(Answers.talk(Answers.TALK_BOX, "物品不存在"));
                return true;
            }
            switch (sub) {
                case 3:
                    r.items.remove(it);
                    s.send(new Body.Writer(1009).s(3).i(it.id).bytes());
                    break;
                case 4:
                    use(s, r, it);
                    break;
                case 5:
                    wear(s, r, it);
                    break;
                case 14:
                    repair(s, r, java.util.Collections.singletonList(it));
                    break;
                default:
                    takeOff(s, r, it);
                    break;
            }
        }
        return true;
    }

    private void use(GameSession s, Role r, Item it) {
        if (!it.kind.usable() || it.slot != 0) {
            s.send(Answers.talk(Answers.TALK_BOX, "该物品无法在此使用"));
            return;
        }
        r.life = Math.min(r.maxLife, r.life + it.kind.life);
        r.mana = Math.min(r.maxMana, r.mana + it.kind.mana);
        s.send(attributes(r, ATTR_LIFE, r.life, ATTR_MANA, r.mana));
        if (--it.amount > 0) {
            s.send(itemInfo(r, it));
        } else {
            r.items.remove(it);
            s.send(new Body.Writer(1009).s(4).i(it.id).bytes());
        }
    }

    private void wear(GameSession s, Role r, Item it) {
        if (it.kind.slot == 0 || it.slot != 0) {
            s.send(Answers.talk(Answers.TALK_BOX, "该物品无法装备"));
            return;
        }
        for (Item worn : r.items) {
            if (worn.slot == it.kind.slot) {
                worn.slot = 0;
                s.send(itemInfo(r, worn));
            }
        }
        it.slot = it.kind.slot;
        s.send(itemInfo(r, it));
        s.send(wornCells(r));
    }

    private void takeOff(GameSession s, Role r, Item it) {
        if (it.slot == 0) {
            return;
        }
        if (bagCells(r) >= r.bagSize) {
            s.send(Answers.talk(Answers.TALK_BOX, "背包已满"));
            return;
        }
        it.slot = 0;
        s.send(itemInfo(r, it));
        s.send(wornCells(r));
    }

    /** 2500 for the status window's equipment rows (PetFeature fills W7), dropped unless W7 is open. */
    static byte[] wornCells(Role r) {
        return new Body.Writer(2500).b(0).i(7009).s(1).str(String.join("_@", PetFeature.equipCells(r))).bytes();
    }

    /** 1032 (b kind, i id): 1 an item of the bag or worn, 16 a kind in a shop list. */
    private void info(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        Kind k = null;
        Item seen = null;
        if (m.b(0) == 16) {
            k = kind(m.i(1));
        } else if (m.b(0) == 15) {
            AuctionFeature.Lot lot = AuctionFeature.auctionOf(s.world()).lot(m.i(1));
            seen = lot == null ? null : lot.item;
        } else {
            synchronized (r) {
                seen = find(r, m.i(1));
            }
            TradeFeature.Trade t = TradeFeature.trades.get(s);
            if (seen == null && t != null) {
                synchronized (t.partner) {
                    Item it = find(t.partner, m.i(1));
                    if (it != null && t.theirs.contains(it)) {
                        seen = it;
                    }
                }
            }
        }
        if (seen != null) {
            k = seen.kind;
        }
        if (k == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "物品不存在"));
            return;
        }
        // 1032 (processItemTypeInfoCmd → W9): p0 kind, p1 picture, p2 type id (quality and
        // colour), p3 "name_line_line" (a piece of equipment: a line of what 改造 and 附魔 laid on it).
        String altered = seen == null || k.slot == 0 ? "" : "_" + CraftFeature.alterText(seen);
        s.send(new Body.Writer(1032).b(1).s(k.photo).i(k.type)
                .str(k.name + "_" + k.text + altered + "_价格：" + k.price).bytes());
    }

    private void talkToGrocer(GameSession s, Role r) {
        MapNpc grocer = null;
        boolean near = false;
        World w = s.world();
        synchronized (w) {
            WorldMap map = w.map(r.mapId);
            for (MapNpc n : map != null ? map.npcs : new ArrayList<MapNpc>()) {
                if (n.id == SHOP_NPC) {
                    grocer = n;
                    near = Math.abs(n.x - r.x) <= 3 && Math.abs(n.y - r.y) <= 3;
                }
            }
        }
        if (grocer == null) {
            return;
        }
        if (!near) {
            s.send(Answers.talk(Answers.TALK_BOX, "离" + grocer.name + "太远了"));
            return;
        }
        // his dialog (2032 lines, as MapFeature's NPCs speak): text, choices, the closing line
        s.send(MapFeature.dialogLine(grocer, 0, 0, 1, "杂货商：客官要些什么？小店还修补兵器，另有几件珍品。"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_TRADE, 2, "买卖物品"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_REPAIR, 2, "修理装备"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_RARE, 2, "珍品商店"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_INGOTS, 2, "元宝寄售"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_CRAFT, 2, "打造物品"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_RARE_SELL, 2, "出售珍品"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_UPGRADE, 2, "强化装备"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_STUDY, 2, "学习配方"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_ALTER, 2, "改造装备"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_WASH, 2, "洗炼装备"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_ENCHANT, 2, "装备附魔"));
        s.send(MapFeature.dialogLine(grocer, 0, OPT_END, 100, ""));
        atGrocer.add(r);
    }

    private void grocerChoice(GameSession s, Role r, int choice) {
        switch (choice) {
            case OPT_TRADE:
                openShop(s, SHOP_NPC);
                break;
            case OPT_REPAIR:
                s.send(openWindow(WND_REPAIR, 0));
                break;
            case OPT_RARE:
                s.send(openWindow(WND_RARE, RARE_ARG));
                break;
            case OPT_RARE_SELL:
                s.send(openWindow(WND_RARE, RARE_SELL_ARG));
                break;
            case OPT_UPGRADE:
                s.send(openWindow(WND_MAKE, UPGRADE_ARG));
                break;
            case OPT_ALTER:
                s.send(openWindow(WND_MAKE, CraftFeature.ALTER));
                break;
            case OPT_WASH:
                s.send(openWindow(WND_MAKE, CraftFeature.WASH));
                break;
            case OPT_ENCHANT:
                s.send(openWindow(WND_MAKE, CraftFeature.ENCHANT));
                break;
            case OPT_INGOTS:
                AuctionFeature.openMoneyAuction(s, r);
                break;
            case OPT_CRAFT:
                // his formulas (W56, the page requests carry his id)
                s.send(new Body.Writer(1010).i(0).i(0).i(SHOP_NPC).s(FORMULA_LIST).s(0).i(WND_FORMULAS)
                        .s(ACT_FORMULAS).bytes());
                break;
            case OPT_STUDY:
                // the formulas he teaches (W56 as his study list)
                s.send(new Body.Writer(1010).i(0).i(0).i(SHOP_NPC).s(CraftFeature.STUDY_LIST).s(0)
                        .i(WND_FORMULAS).s(ACT_FORMULAS).bytes());
                break;
            default:
                break;
        }
    }

    static byte[] openWindow(int wnd, int arg) {
        return new Body.Writer(1010).i(0).i(0).s(0).s(arg).s(0).i(wnd).s(ACT_OPEN).bytes();
    }

    private void openShop(GameSession s, int npc) {
        s.send(openWindow(WND_ITEMS, SHOP_ARG));
        // 1033 (processShopCmd): p0 sub, p1 npc, p2, p3, p4 count, then (type, price, name,
        // level, stock, picture) per item
        Body.Writer w = new Body.Writer(1033).s(1).i(npc).i(0).i(0).s(SHOP.length);
        for (Kind k : SHOP) {
            w.i(k.type).i(k.price).str(k.name).s(1).s(k.stack).s(k.photo);
        }
        s.send(w.bytes());
    }

    /**
     * 1033 (s sub, i npc, b ctl, i 0, s 1, i type or item id, i amount, str ""): 1 buy, 2 sell,
     * 11 buy in the guild shop (npc 0), 13 buy rare goods, 14 sell one piece of the bag to the
     * rare goods' counter; (s 12|15, i npc, s page, s lines) the page of the rare goods / of what
     * the counter takes from the bag; (s 8, b tab, s page, s lines) the guild shop's page;
     * (s 9) the grocer's 回购 tab, (s 10, i item id) buying one back.
     */
    private void shop(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.s(0);
        if (sub == 8) {
            guildPage(s, r, m.b(1), m.s(2), m.s(3));
            return;
        }
        if (sub == 12) {
            rarePage(s, r, m.s(2), m.s(3));
            return;
        }
        if (sub == 15) {
            synchronized (r) {
                rareSellPage(s, r, m.s(2), m.s(3));
            }
            return;
        }
        synchronized (r) {
            if (sub == 1) {
                buy(s, r, kind(m.i(5)), m.i(6));
            } else if (sub == 2) {
                sell(s, r, find(r, m.i(5)), m.i(6));
            } else if (sub == 13) {
                buyRare(s, r, rareIndex(kind(m.i(5))), m.i(6));
            } else if (sub == 14) {
                sellRare(s, r, find(r, m.i(5)));
            } else if (sub == 9) {
                buyBackList(s, r);
            } else if (sub == 10) {
                buyBack(s, r, m.i(1));
            } else if (sub == 11) {
                buyGuild(s, r, m.i(5), m.i(6));
            }
        }
    }

    private int[] stock(World w) {
        return rareStock.computeIfAbsent(w, k -> RARE_STOCK.clone());
    }

    /** W40's page: title with the page count, rows icon (upID the type, which 1033 s 13 and 1032 b 16 send back) / name / price / stock; the money. */
    private void rarePage(GameSession s, Role r, int page, int lines) {
        int[] stock = stock(s.world());
        lines = Math.max(1, lines);
        int pages = (RARE.length + lines - 1) / lines;
        List<String> cells = new ArrayList<>();
        synchronized (stock) {
            for (int i = page * lines; i < RARE.length && i < (page + 1) * lines; i++) {
                Kind k = RARE[i];
                cells.add("#" + k.photo + "@" + k.type + "@0@" + k.type);
                cells.add("a" + k.name);
                cells.add("a" + k.price);
                cells.add("a" + stock[i]);
            }
        }
        s.send(new Body.Writer(2500).b(0).i(WND_RARE * 1000).s(1).str("珍品商店@" + pages)
                .i(WND_RARE * 1000 + 14).s(cells.isEmpty() ? 0 : 1).str(String.join("_@", cells)).bytes());
        s.send(new Body.Writer(1033).s(16).i(r.money).bytes());
    }

    private void buyRare(GameSession s, Role r, int index, int amount) {
        if (index < 0 || index >= RARE.length || amount < 1) {
            return;
        }
        Kind k = RARE[index];
        int[] stock = stock(s.world());
        synchronized (stock) {
            if (stock[index] < amount) {
                s.send(Answers.talk(Answers.TALK_BOX, "珍品存货不足"));
                return;
            }
            String why = cannotBuy(r, k, amount, k.price * amount);
            if (why != null) {
                s.send(Answers.talk(Answers.TALK_BOX, why));
                return;
            }
            stock[index] -= amount;
        }
        r.money -= k.price * amount;
        s.send(attributes(r, ATTR_MONEY, r.money));
        s.send(new Body.Writer(1033).s(16).i(r.money).bytes());
        for (Item it : add(r, k, amount)) {
            s.send(itemInfo(r, it));
        }
    }

    private static int rareIndex(Kind k) {
        for (int i = 0; i < RARE.length; i++) {
            if (RARE[i] == k) {
                return i;
            }
        }
        return -1;
    }

    private static int rarePaid(Item it) {
        int half = it.kind.price / 2;
        return Math.max(1, it.kind.stack > 1 ? half : half * it.amount / it.kind.limit());
    }

    /**
     * W40's selling tab: title with the page count, rows icon (upID the item, for 1032 b 1) /
     * name / what the counter pays for one / how many in the bag, of the bag's rare goods; the
     * money; the columns' names.
     */
    private static void rareSellPage(GameSession s, Role r, int page, int lines) {
        lines = Math.max(1, lines);
        List<Item> goods = new ArrayList<>();
        for (Item it : r.items) {
            if (it.slot == 0 && rareIndex(it.kind) >= 0) {
                goods.add(it);
            }
        }
        List<String> cells = new ArrayList<>();
        for (int i = page * lines; i < goods.size() && i < (page + 1) * lines; i++) {
            Item it = goods.get(i);
            cells.add("#" + it.kind.photo + "@" + it.kind.type + "@0@" + it.id);
            cells.add("a" + it.kind.name);
            cells.add("a" + rarePaid(it));
            cells.add("a" + (it.kind.stack > 1 ? it.amount : 1));
        }
        s.send(new Fill().title(WND_RARE, "出售珍品", Fill.pages(goods.size(), lines))
                .grid(WND_RARE * 1000 + 14, cells)
                .str(WND_RARE * 1000 + 1, "9收价").str(WND_RARE * 1000 + 2, "9持有").bytes());
        s.send(new Body.Writer(1033).s(16).i(r.money).bytes());
    }

    /**
     * Sells one piece of it to the rare counter (the client keeps the item: 1009 s 4 takes it
     * out of the bag, or the item's new amount), which takes it back into its stock.
     */
    private void sellRare(GameSession s, Role r, Item it) {
        int index = it == null || it.slot != 0 ? -1 : rareIndex(it.kind);
        if (index < 0) {
            s.send(Answers.talk(Answers.TALK_BOX, "该物品无法出售"));
            return;
        }
        int paid = rarePaid(it);
        if (it.kind.stack > 1 && --it.amount > 0) {
            s.send(itemInfo(r, it));
        } else {
            r.items.remove(it);
            s.send(new Body.Writer(1009).s(4).i(it.id).bytes());
        }
        int[] stock = stock(s.world());
        synchronized (stock) {
            stock[index]++;
        }
        r.money += paid;
        s.send(attributes(r, ATTR_MONEY, r.money));
        s.send(new Body.Writer(1033).s(16).i(r.money).bytes());
    }

    private int[][] guildStockOf(GameSession s, Role r) {
        int guild = SocialFeature.guildOf(s.world(), r.id);
        if (guild == 0) {
            return null;
        }
        Map<Integer, int[][]> stocks = guildStock.computeIfAbsent(s.world(), k -> new java.util.HashMap<>());
        synchronized (stocks) {
            return stocks.computeIfAbsent(guild, k -> {
                int[][] stock = new int[GUILD_STOCK.length][];
                for (int t = 0; t < stock.length; t++) {
                    stock[t] = GUILD_STOCK[t].clone();
                }
                return stock;
            });
        }
    }

    static int guildPrice(Kind k) {
        return Math.max(1, k.price * GUILD_PRICE_TENTHS / 10);
    }

    /**
     * The guild shop's page of tab: title with the page count, the money row (coin, money),
     * rows icon (upID the type, which 1033 s 11 and 1032 b 16 send back) / name / price / stock.
     */
    private void guildPage(GameSession s, Role r, int tab, int page, int lines) {
        int[][] stock = guildStockOf(s, r);
        if (stock == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "你还没有加入山寨"));
            return;
        }
        tab = Math.max(0, Math.min(tab, GUILD_GOODS.length - 1));
        lines = Math.max(1, lines);
        Kind[] goods = GUILD_GOODS[tab];
        List<String> cells = new ArrayList<>();
        synchronized (stock) {
            for (int i = page * lines; i >= 0 && i < goods.length && i < (page + 1) * lines; i++) {
                Kind k = goods[i];
                cells.add("#" + k.photo + "@" + k.type + "@0@" + k.type);
                cells.add("a" + k.name);
                cells.add("a" + guildPrice(k));
                cells.add("a" + stock[tab][i]);
            }
        }
        s.send(new Fill().title(WND_RARE, "山寨商店", Fill.pages(goods.length, lines))
                .grid(WND_RARE * 1000 + 13, "%" + COIN_IMAGE + "@0", "z" + r.money)
                .grid(WND_RARE * 1000 + 14, cells).bytes());
    }

    private void buyGuild(GameSession s, Role r, int type, int amount) {
        int[][] stock = guildStockOf(s, r);
        if (stock == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "你还没有加入山寨"));
            return;
        }
        int tab = -1;
        int index = -1;
        for (int t = 0; t < GUILD_GOODS.length; t++) {
            for (int i = 0; i < GUILD_GOODS[t].length; i++) {
                if (GUILD_GOODS[t][i].type == type) {
                    tab = t;
                    index = i;
                }
            }
        }
        if (tab < 0 || amount < 1 || amount > 99) {
            s.send(Answers.talk(Answers.TALK_BOX, "没有这件商品"));
            return;
        }
        Kind k = GUILD_GOODS[tab][index];
        int cost = guildPrice(k) * amount;
        synchronized (stock) {
            if (stock[tab][index] < amount) {
                s.send(Answers.talk(Answers.TALK_BOX, "山寨商店存货不足"));
                return;
            }
            String why = cannotBuy(r, k, amount, cost);
            if (why != null) {
                s.send(Answers.talk(Answers.TALK_BOX, why));
                return;
            }
            stock[tab][index] -= amount;
        }
        r.money -= cost;
        s.send(attributes(r, ATTR_MONEY, r.money));
        for (Item it : add(r, k, amount)) {
            s.send(itemInfo(r, it));
        }
    }

    /** 1508 (b 1) the goods; (b 3, b 1, i type, i amount) buy. */
    private boolean mall(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        if (m.b(0) == 1) {
            // 1508 sub 1 (processVipShopCmd): count, then (type, tab, price, name, text, picture)
            Body.Writer w = new Body.Writer(1508).b(1).b(MALL.length);
            for (int i = 0; i < MALL.length; i++) {
                Kind k = MALL[i];
                w.i(k.type).b(MALL_TAB[i]).i(MALL_PRICE[i]).str(k.name).str(k.text.replace('_', '，')).s(k.photo);
            }
            s.send(w.bytes());
            return true;
        }
        if (m.b(0) != 3) {
            return false;
        }
        int type = m.i(2);
        int amount = m.i(3);
        int price = -1;
        Kind k = null;
        for (int i = 0; i < MALL.length; i++) {
            if (MALL[i].type == type) {
                k = MALL[i];
                price = MALL_PRICE[i];
            }
        }
        if (k == null || amount < 1 || amount > 99) {
            s.send(Answers.talk(Answers.TALK_BOX, "没有这件商品"));
            return true;
        }
        synchronized (r) {
            if (price * amount > r.emoney) {
                s.send(Answers.talk(Answers.TALK_BOX, "元宝不足，无法购买"));
                return true;
            }
            if (!fits(r, k, amount)) {
                s.send(Answers.talk(Answers.TALK_BOX, "背包已满"));
                return true;
            }
            r.emoney -= price * amount;
            s.send(attributes(r, ATTR_EMONEY, r.emoney));
            for (Item it : add(r, k, amount)) {
                s.send(itemInfo(r, it));
            }
        }
        return true;
    }

    /** What mending it costs: half its price for the share of durability it lost, at least 1. */
    static int repairCost(Item it) {
        if (it.kind.durability == 0) {
            return 0;
        }
        int lost = it.kind.limit() - it.amount;
        return lost <= 0 ? 0 : Math.max(1, it.kind.price * lost / it.kind.limit() / 2);
    }

    /**
     * Mends items (all damaged equipment when one is null); category is W25's list (0 worn,
     * 3 the bag) for the 1313 answer.
     */
    private void repair(GameSession s, Role r, List<Item> items) {
        int cost = 0;
        for (Item it : items) {
            cost += repairCost(it);
        }
        if (cost == 0) {
            s.send(Answers.talk(Answers.TALK_BOX, "此装备无需修理！"));
            return;
        }
        if (cost > r.money) {
            s.send(Answers.talk(Answers.TALK_BOX, "银两不足，修理需要" + cost + "两"));
            return;
        }
        r.money -= cost;
        s.send(attributes(r, ATTR_MONEY, r.money));
        // 1313 (processUpdateItemInfoCmd): p0 the W25 list (0 worn, 3 the bag), p1 count,
        // then (item id, amount) pairs
        Body.Writer worn = new Body.Writer(1313).s(0).i(0);
        Body.Writer bag = new Body.Writer(1313).s(3).i(0);
        for (Item it : items) {
            if (repairCost(it) > 0) {
                it.amount = it.kind.limit();
                (it.slot != 0 ? worn : bag).i(it.id).i(it.amount);
            }
        }
        s.send(worn.bytes());
        s.send(bag.bytes());
    }

    private void buy(GameSession s, Role r, Kind k, int amount) {
        boolean sold = false;
        for (Kind o : SHOP) {
            sold |= o == k;
        }
        if (!sold || amount < 1 || amount > 99) {
            s.send(Answers.talk(Answers.TALK_BOX, "没有这件商品"));
            return;
        }
        int cost = k.price * amount;
        String why = cannotBuy(r, k, amount, cost);
        if (why != null) {
            s.send(Answers.talk(Answers.TALK_BOX, why));
            return;
        }
        r.money -= cost;
        s.send(attributes(r, ATTR_MONEY, r.money));
        for (Item it : add(r, k, amount)) {
            s.send(itemInfo(r, it));
        }
    }

    private void sell(GameSession s, Role r, Item it, int amount) {
        if (it == null || it.slot != 0 || it.kind.price == 0) {
            s.send(Answers.talk(Answers.TALK_BOX, "该物品无法出售"));
            return;
        }
        // a stack sells by the piece; anything else whole, by what is left of its durability; the
        // village head's blessing raises the half price by 13/10 as the client works it out
        int half = r.blessedUntil > System.currentTimeMillis() ? (it.kind.price * 13 + 5) / 10 / 2 : it.kind.price / 2;
        int paid;
        Item gone = it;
        if (it.kind.stack > 1) {
            amount = Math.max(1, Math.min(amount, it.amount));
            paid = half * amount;
            if (amount < it.amount) {
                // the rest stays in the bag; the pieces sold are kept as an item of their own
                gone = new Item(it.kind, amount);
                it.amount -= amount;
                s.send(itemInfo(r, it));
            }
        } else {
            paid = half * it.amount / it.kind.limit();
        }
        if (gone == it) {
            r.items.remove(it);
        }
        paid = Math.max(1, paid);
        r.money += paid;
        s.send(attributes(r, ATTR_MONEY, r.money));
        List<Sold> mine = sold.computeIfAbsent(r, k -> new ArrayList<>());
        mine.add(0, new Sold(gone, paid));
        if (mine.size() > BUY_BACK_MAX) {
            mine.remove(BUY_BACK_MAX);
        }
    }

    /**
     * W145's 回购 tab (1033 s 9): the role's sold items, rows icon (upID the item, which 1033
     * s 10 sends back) / name / what buying it back costs.
     */
    private void buyBackList(GameSession s, Role r) {
        List<String> cells = new ArrayList<>();
        for (Sold o : sold.getOrDefault(r, Collections.emptyList())) {
            Item it = o.item;
            cells.add("#" + it.kind.photo + "@" + it.kind.type + "@" + (it.kind.stack > 1 ? it.amount : 0) + "@" + it.id);
            cells.add("a" + it.kind.name);
            cells.add("a" + o.paid);
        }
        s.send(new Fill().grid(WND_ITEMS * 1000 + 5, cells).bytes());
    }

    private void buyBack(GameSession s, Role r, int id) {
        List<Sold> mine = sold.getOrDefault(r, Collections.emptyList());
        Sold o = null;
        for (Sold x : mine) {
            if (x.item.id == id) {
                o = x;
            }
        }
        if (o == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "没有这件物品"));
        } else if (o.paid > r.money) {
            s.send(Answers.talk(Answers.TALK_BOX, "银两不足，无法回购"));
        } else if (!fits(r, o.item.kind, o.item.kind.stack > 1 ? o.item.amount : 1)) {
            s.send(Answers.talk(Answers.TALK_BOX, "背包已满"));
        } else {
            mine.remove(o);
            r.money -= o.paid;
            s.send(attributes(r, ATTR_MONEY, r.money));
            // a stack joins the bag's stacks; equipment comes back as it was sold
            List<Item> back;
            if (o.item.kind.stack > 1) {
                back = add(r, o.item.kind, o.item.amount);
            } else {
                r.items.add(o.item);
                back = Collections.singletonList(o.item);
            }
            for (Item it : back) {
                s.send(itemInfo(r, it));
            }
        }
        buyBackList(s, r);
    }

    private final Set<Role> atGrocer = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    private final Map<World, int[]> rareStock = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<World, Map<Integer, int[][]>> guildStock = Collections.synchronizedMap(new WeakHashMap<>());

    static final class Sold {
        final Item item;
        final int paid;

        Sold(Item item, int paid) {
            this.item = item;
            this.paid = paid;
        }
    }

    private final Map<Role, List<Sold>> sold = Collections.synchronizedMap(new WeakHashMap<>());

    /** The keys in the bar's order (StringList.getListIndexOrKeyNum): 1 3 7 9 0 * #. */
    static final int[] KEYS = {28, 30, 34, 36, 27, 37, 38};
    /** What the client's picker calls functions 1..14 (BusinessOne.shortCutWndLeftCtrl_1) and 21..24. */
    static final String[] FUNCTIONS = {"", "背包", "人物", "宠物", "任务", "NPC寻路", "地图", "地图寻路", "好友", "聊天",
        "选择目标", "无", "日程表", "山寨", "屏蔽玩家"};
    static final String[] BATTLE_FUNCTIONS = {"法术", "物品", "道具", "捕捉"};
    static final int NONE = 11;
    static final int[] DEFAULTS = {1, 2, 4, 8, 9, NONE, NONE};
    static final int[] BATTLE_DEFAULTS = {21, 23, 24, 9, NONE, NONE, NONE};

    private final Map<Role, int[][]> shortcuts = Collections.synchronizedMap(new WeakHashMap<>());

    /** [0] map ids, [1] map types, [2] battle ids, [3] battle types. */
    private int[][] shortcutsOf(Role r) {
        return shortcuts.computeIfAbsent(r, k -> new int[][] {DEFAULTS.clone(), new int[KEYS.length],
            BATTLE_DEFAULTS.clone(), new int[KEYS.length]});
    }

    /** 1523 (b sub ...): 3|7 (i id, b key, i type) set a key of the map's|battle's set, 4|9 the defaults. */
    private boolean shortcut(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.b(0);
        if (sub != 3 && sub != 7 && sub != 4 && sub != 9) {
            return false;
        }
        boolean battle = sub == 7 || sub == 9;
        int[][] all = shortcutsOf(r);
        synchronized (all) {
            int[] ids = all[battle ? 2 : 0];
            int[] types = all[battle ? 3 : 1];
            if (sub == 4 || sub == 9) {
                System.arraycopy(battle ? BATTLE_DEFAULTS : DEFAULTS, 0, ids, 0, KEYS.length);
                java.util.Arrays.fill(types, 0);
                s.send(shortcutList(r, battle));
                return true;
            }
            int key = -1;
            for (int k = 0; k < KEYS.length; k++) {
                if (KEYS[k] == m.b(2)) {
                    key = k;
                }
            }
            if (key < 0 || shortcutName(m.i(1), m.i(3)) == null) {
                return true;
            }
            ids[key] = m.i(1);
            types[key] = m.i(3);
            // 1523 sub 0|8 (processShortCutCmd): one record (id, key, name, type) from p1
            s.send(new Body.Writer(1523).b(battle ? 8 : 0).i(ids[key]).b(KEYS[key])
                    .str(shortcutName(ids[key], types[key])).i(types[key]).bytes());
        }
        return true;
    }

    /** 1523 sub 1|6: the whole set, count and (id, key, name, type) per key. */
    private byte[] shortcutList(Role r, boolean battle) {
        int[][] all = shortcutsOf(r);
        synchronized (all) {
            Body.Writer w = new Body.Writer(1523).b(battle ? 6 : 1).b(KEYS.length);
            for (int k = 0; k < KEYS.length; k++) {
                int id = all[battle ? 2 : 0][k];
                int type = all[battle ? 3 : 1][k];
                w.i(id).b(KEYS[k]).str(shortcutName(id, type)).i(type);
            }
            return w.bytes();
        }
    }

    /** Name of a shortcut: a function, an item (8000000 + picture, with its type) or a skill; null for none. */
    private static String shortcutName(int id, int type) {
        if (id >= 1 && id < FUNCTIONS.length) {
            return FUNCTIONS[id];
        }
        if (id >= 21 && id <= 24) {
            return BATTLE_FUNCTIONS[id - 21];
        }
        if (id / 1000000 == 8) {
            Kind k = kind(type);
            return k == null ? null : k.name;
        }
        return id / 1000000 == 9 ? "技能" : null;
    }

    static List<Item> items(Role r) {
        return r.items;
    }

    public static Item find(Role r, int id) {
        for (Item it : r.items) {
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    static int bagCells(Role r) {
        int n = 0;
        for (Item it : r.items) {
            if (it.slot == 0) {
                n++;
            }
        }
        return n;
    }

    /** Why r cannot buy amount of k for cost (money, then room in the bag), or null. */
    private static String cannotBuy(Role r, Kind k, int amount, int cost) {
        return cost > r.money ? "银两不足，无法购买" : !fits(r, k, amount) ? "背包已满" : null;
    }

    static boolean fits(Role r, Kind k, int amount) {
        for (Item it : r.items) {
            if (k.stack > 1 && it.kind == k && it.slot == 0) {
                amount -= k.stack - it.amount;
            }
        }
        int cells = amount <= 0 ? 0 : (amount + k.stack - 1) / k.stack;
        return bagCells(r) + cells <= r.bagSize;
    }

    static List<Item> add(Role r, Kind k, int amount) {
        List<Item> changed = new ArrayList<>();
        for (Item it : r.items) {
            if (amount > 0 && k.stack > 1 && it.kind == k && it.slot == 0 && it.amount < k.stack) {
                int n = Math.min(amount, k.stack - it.amount);
                it.amount += n;
                amount -= n;
                changed.add(it);
            }
        }
        while (amount > 0) {
            Item it = new Item(k, k.stack > 1 ? Math.min(amount, k.stack) : k.fresh());
            amount -= k.stack > 1 ? it.amount : 1;
            r.items.add(it);
            changed.add(it);
        }
        return changed;
    }

    /**
     * 1008 sub 1 (processItemInfoCmd) for an item of r: p1 id, p2 keeper, p3 amount (of a stack,
     * or durability), p4 its limit, p5 slot (0 bag, 1..15 worn), p6 place in the bag, p7 ident, p8 binding, p9 money,
     * p10 type, p11 name, p12 monopoly bits, p13 use rule, p14 level, p15 target, p16 profession,
     * p17 sort, p18 picture, p19 price.
     */
    static byte[] itemInfo(Role r, Item it) {
        Kind k = it.kind;
        return new Body.Writer(1008).b(1).i(it.id).i(r.id).s(it.amount).s(k.limit()).b(it.slot)
                .s(place(r, it)).s(0).i(0).i(k.price).i(k.type).str(k.name)
                .s(k.stack > 1 ? STACKS : 0).s(k.usable() ? RULE_USE : 0).b(1).b(0).i(ANY_JOB)
                .b(0).s(k.photo).i(k.price)
                .bytes();
    }

    private static int place(Role r, Item it) {
        int part = it.kind.place();
        int n = 0;
        for (Item o : r.items) {
            if (o == it) {
                break;
            }
            if (o.slot == 0 && o.kind.place() == part) {
                n++;
            }
        }
        return part + n;
    }

    static byte[] attributes(Role r, int... pairs) {
        Body.Writer w = new Body.Writer(1017).i(0).i(r.id).i(pairs.length / 2);
        for (int v : pairs) {
            w.i(v);
        }
        return w.bytes();
    }
}
