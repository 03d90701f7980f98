/*
 * Stand-in for the game server (the real server is not part of this project): the bag, shops, mall, auction, trade, repair and shortcuts.
 * A role's items live on the Role (Role.items): each has an id, a kind (type id, name, price,
 * picture) and an amount (of a stack, or the durability of equipment), and lies in the bag
 * (slot 0) or is worn in an equipment slot. Other features move items with find / fits / add /
 * itemInfo / attributes.
 *
 * The bag (1008 at entering, 1009 subs 3 drop, 4 use, 5 wear, 6 take off, 1032 descriptions);
 * the grocer (2031: his dialog, 2032: shop W145 with 1033 buy / sell, repair W25 with 1009 subs
 * 14 / 15, rare goods W40 with 1033 subs 12 / 13, selling to it 15 / 14, ingot lots W73); the mall
 * (1508); the auction (1138, W70 / W72) and ingot lots (1519); trading with the world's resident
 * (1056); the number keys' shortcuts (1523, W3's bar and W122); the grocer's crafting (formulas
 * W56, making W57, 1521) and strengthening of equipment (W57, 1534).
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

    /** The grocer: talking to him opens his shop. */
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
    static final int OPT_RARE_SELL = 6;
    static final int OPT_UPGRADE = 7;
    static final int OPT_END = 9;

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

    /** User attributes of 1017 (PacketProcess._USERINFO_*). */
    static final int ATTR_LIFE = 10;
    static final int ATTR_MANA = 12;
    static final int ATTR_MONEY = 15;

    /** ItemEx.ucMonopoly bits: stacks (0x80), asks before dropping (0x40). */
    static final int STACKS = 0x80 | 0x40;
    /**
     * ItemEx.userRule of usable items: thousands 3, used from the bag and in every fight
     * (BusinessOne._filterItem); 140, on any fighter of the own side (BattleScreen).
     */
    static final int RULE_USE = 3140;
    /** ItemEx.reqPro 9: any profession. */
    static final int ANY_JOB = 9;

    /** A kind of item: what 1008, 1032 and the shop list tell of it. */
    public static final class Kind {
        public final int type;
        public final String name;
        public final int price;
        /** Picture number (ItemEx.getItemTypeImageIndex). */
        final int photo;
        /** Equipment slot it is worn in (ItemEx.ITEMPOS_*), 0 = not worn. */
        final int slot;
        /** Most in one bag cell; 1 = does not stack. */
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

        /** ItemEx.amountLimit: the most in a stack, or the full durability. */
        int limit() {
            return stack > 1 ? stack : Math.max(1, durability);
        }

        /** The amount of one new piece that does not stack. */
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
    /** What the grocer sells, in his list's order. */
    static final Kind[] SHOP = {HEAL, MANA, SWORD, ARMOR, SHOES};
    /** His rare goods (W40), a few of each for the whole world. */
    static final Kind[] RARE = {STEEL_SWORD, LEATHER, ELIXIR};
    static final int[] RARE_STOCK = {2, 2, 10};
    /** The mall (J17): kind, its tab (1 热销, 2 药品, 3 强化, 4 时装) and its price in ingots. */
    static final Kind[] MALL = {ELIXIR, HEAL, MANA, ELIXIR, STEEL_SWORD, LEATHER};
    static final int[] MALL_TAB = {1, 2, 2, 2, 3, 3};
    static final int[] MALL_PRICE = {5, 1, 1, 5, 30, 20};
    static final int ATTR_EMONEY = 17;

    /** A formula of the grocer: what it makes, from what, for how much silver. */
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

    /** One item of a role: in the bag (slot 0) or worn in slot. */
    public static final class Item {
        public final int id;
        /** Its kind; strengthening (1534 s 7) turns it into a better one. */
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

    /** What every role starts with. */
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
            case 1138:
                auction(s, r, m);
                return true;
            case 1519:
                moneyAuction(s, r, m);
                return true;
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
            case 1521:
                return formulaCmd(s, r, m);
            case 1534:
                return upgradeCmd(s, r, m);
            case 1009:
                return itemCmd(s, r, m);
            case 1056:
                return trade(s, r, m);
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

    // ---- the bag (J15)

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
    private static byte[] wornCells(Role r) {
        return new Body.Writer(2500).b(0).i(7009).s(1).str(String.join("_@", PetFeature.equipCells(r))).bytes();
    }

    /** 1032 (b kind, i id): 1 an item of the bag or worn, 16 a kind in a shop list. */
    private void info(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        Kind k = null;
        if (m.b(0) == 16) {
            k = kind(m.i(1));
        } else if (m.b(0) == 15) {
            Lot lot = auctionOf(s.world()).lot(m.i(1));
            k = lot == null ? null : lot.item.kind;
        } else {
            synchronized (r) {
                Item it = find(r, m.i(1));
                if (it != null) {
                    k = it.kind;
                }
            }
            Trade t = trades.get(s);
            if (k == null && t != null) {
                synchronized (t.partner) {
                    Item it = find(t.partner, m.i(1));
                    if (it != null && t.theirs.contains(it)) {
                        k = it.kind;
                    }
                }
            }
        }
        if (k == null) {
            s.send(Answers.talk(Answers.TALK_BOX, "物品不存在"));
            return;
        }
        // 1032 (processItemTypeInfoCmd → W9): p0 kind, p1 picture, p2 type id (quality and
        // colour), p3 "name_line_line".
        s.send(new Body.Writer(1032).b(1).s(k.photo).i(k.type)
                .str(k.name + "_" + k.text + "_价格：" + k.price).bytes());
    }

    // ---- the grocer's shop (J16)

    /** The grocer of the role's map opens his shop to a role standing near him. */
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
            case OPT_INGOTS:
                openMoneyAuction(s, r);
                break;
            case OPT_CRAFT:
                // his formulas (W56, the page requests carry his id)
                s.send(new Body.Writer(1010).i(0).i(0).i(SHOP_NPC).s(FORMULA_LIST).s(0).i(WND_FORMULAS)
                        .s(ACT_FORMULAS).bytes());
                break;
            default:
                break;
        }
    }

    /** 1010 act 186: open window wnd with argument arg (p3). */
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
     * 13 buy rare goods, 14 sell one piece of the bag to the rare goods' counter; (s 12|15, i npc,
     * s page, s lines) the page of the rare goods / of what the counter takes from the bag.
     */
    private void shop(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.s(0);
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
                buyRare(s, r, m.i(5), m.i(6));
            } else if (sub == 14) {
                sellRare(s, r, find(r, m.i(5)));
            }
        }
    }

    // ---- crafting (J22: the grocer's formulas W56, making one in W57)

    /**
     * 1521 (s 5, i npc, s page, s lines) W56's page; (s 14, i formula) W57's contents; (s 3, i
     * formula, b 0) make it.
     */
    private boolean formulaCmd(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.s(0);
        if (sub != 5 && sub != 14 && sub != 3) {
            return false;
        }
        Formula f = null;
        for (Formula o : FORMULAS) {
            if (o.id == m.i(1)) {
                f = o;
            }
        }
        synchronized (r) {
            if (sub == 5) {
                formulaPage(s, r, m.s(2), m.s(3));
            } else if (sub == 3) {
                make(s, r, f);
            } else if (f != null) {
                s.send(makeWindow(r, f));
                // W57's tabs (57040) and slots 57006 / 57009 / 57010 serve other kinds of work:
                // hidden (2500 HiData 3, nothing)
                Body.Writer w = new Body.Writer(2500).b(0);
                for (int c : new int[] {40, 6, 9, 10}) {
                    w.i(WND_MAKE * 1000 + c).s(3000).str("");
                }
                s.send(w.bytes());
            }
        }
        return true;
    }

    /** W56's page: title, page count, rows icon (upID the formula) / made / needs; 56004 the money. */
    private static void formulaPage(GameSession s, Role r, int page, int lines) {
        lines = Math.max(1, lines);
        List<String> cells = new ArrayList<>();
        for (int i = page * lines; i < FORMULAS.length && i < (page + 1) * lines; i++) {
            Formula f = FORMULAS[i];
            StringBuilder needs = new StringBuilder();
            for (int j = 0; j < f.needs.length; j++) {
                needs.append(f.needs[j].name).append('×').append(f.counts[j]).append(' ');
            }
            cells.add("#" + f.made.photo + "@" + f.made.type + "@0@" + f.id);
            cells.add("a" + f.made.name);
            cells.add("a" + needs + f.cost + "两");
        }
        s.send(new Fill().title(WND_FORMULAS, "配方", Fill.pages(FORMULAS.length, lines))
                .grid(WND_FORMULAS * 1000 + 3, cells).grid(WND_FORMULAS * 1000 + 4, "a银两：" + r.money).bytes());
    }

    /**
     * W57 for f: title; 57005 the formula (upID its id, downID 0: 1521 s 3 sends both back) and
     * its cost; 57003 what it makes; 57004 what it takes (icon upID the kind, for 1032 b 16),
     * needed and in the bag; 57001 why it cannot be made, "" when it can (the client shows a
     * reason instead of asking).
     */
    private static byte[] makeWindow(Role r, Formula f) {
        List<String> needs = new ArrayList<>();
        for (int i = 0; i < f.needs.length; i++) {
            Kind k = f.needs[i];
            needs.add("#" + k.photo + "@" + k.type + "@0@" + k.type);
            needs.add("a" + k.name);
            needs.add("a需要" + f.counts[i] + "  现有" + count(r, k));
        }
        String why = shortage(r, f);
        Kind k = f.made;
        return new Fill().title(WND_MAKE, "打造")
                .grid(WND_MAKE * 1000 + 5, "a配方：" + k.name + "@" + f.id + "@0",
                        "a费用：" + f.cost + "两  现有" + r.money + "两")
                .grid(WND_MAKE * 1000 + 3, "#" + k.photo + "@" + k.type + "@0@" + k.type, "a" + k.name,
                        "a" + k.text.replace('_', '，'))
                .grid(WND_MAKE * 1000 + 4, needs)
                .str(WND_MAKE * 1000 + 1, why == null ? "" : "a" + why)
                .bytes();
    }

    /** Why r cannot make f now, or null. */
    private static String shortage(Role r, Formula f) {
        for (int i = 0; i < f.needs.length; i++) {
            if (count(r, f.needs[i]) < f.counts[i]) {
                return "材料不足，缺少" + f.needs[i].name;
            }
        }
        if (r.money < f.cost) {
            return "银两不足，无法打造";
        }
        return fits(r, f.made, 1) ? null : "背包已满";
    }

    /** How many of k lie in r's bag (a piece of equipment counts one). */
    private static int count(Role r, Kind k) {
        int n = 0;
        for (Item it : r.items) {
            if (it.kind == k && it.slot == 0) {
                n += k.stack > 1 ? it.amount : 1;
            }
        }
        return n;
    }

    /**
     * Makes f: takes what it needs and its cost, puts what it makes into the bag. 1521 s 6 (made:
     * W57 and W56 ask again) or s 15 (refused, with the reason) ends W57's wait.
     */
    private static void make(GameSession s, Role r, Formula f) {
        String why = f == null ? "没有这个配方" : shortage(r, f);
        if (why != null) {
            s.send(new Body.Writer(1521).s(15).bytes());
            s.send(Answers.talk(Answers.TALK_BOX, why));
            return;
        }
        for (int i = 0; i < f.needs.length; i++) {
            int n = f.counts[i];
            for (Item it : new ArrayList<>(r.items)) {
                if (n > 0 && it.kind == f.needs[i] && it.slot == 0) {
                    int used = it.kind.stack > 1 ? Math.min(n, it.amount) : 1;
                    n -= used;
                    if (it.kind.stack > 1 && (it.amount -= used) > 0) {
                        s.send(itemInfo(r, it));
                    } else {
                        r.items.remove(it);
                        s.send(new Body.Writer(1009).s(4).i(it.id).bytes());
                    }
                }
            }
        }
        r.money -= f.cost;
        s.send(attributes(r, ATTR_MONEY, r.money));
        for (Item it : add(r, f.made, 1)) {
            s.send(itemInfo(r, it));
        }
        s.send(new Body.Writer(1521).s(6).bytes());
        s.send(Answers.talk(Answers.TALK_BOX, "打造成功，得到" + f.made.name));
    }

    // ---- strengthening equipment (J22: W57 opened with UPGRADE_ARG)

    /** 1534 (s 6, i item id, 0 for none yet) W57's contents for it; (s 7, i item id) strengthen it. */
    private boolean upgradeCmd(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        int sub = m.s(0);
        if (sub != 6 && sub != 7) {
            return false;
        }
        synchronized (r) {
            Item it = find(r, m.i(1));
            if (sub == 7) {
                upgrade(s, r, it);
            } else {
                upgradeWindow(s, r, it);
            }
        }
        return true;
    }

    /** Index in UPGRADE_FROM of k, -1 for what cannot be strengthened. */
    private static int upgradeIndex(Kind k) {
        for (int i = 0; i < UPGRADE_FROM.length; i++) {
            if (UPGRADE_FROM[i] == k) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Strengthens it: takes the cost, turns it into the better kind (1008 tells the client its new
     * type and name); W57 shows it anew, which ends the client's wait.
     */
    private static void upgrade(GameSession s, Role r, Item it) {
        String why = upgradeShortage(r, it);
        if (why != null) {
            upgradeWindow(s, r, it);
            s.send(Answers.talk(Answers.TALK_BOX, why));
            return;
        }
        int i = upgradeIndex(it.kind);
        Kind from = it.kind;
        it.kind = UPGRADE_TO[i];
        r.money -= UPGRADE_COST[i];
        s.send(attributes(r, ATTR_MONEY, r.money));
        s.send(itemInfo(r, it));
        if (it.slot != 0) {
            s.send(wornCells(r));
        }
        upgradeWindow(s, r, it);
        s.send(Answers.talk(Answers.TALK_BOX, "强化成功，" + from.name + "成了" + it.kind.name));
    }

    /** Why r cannot strengthen it now, or null. */
    private static String upgradeShortage(Role r, Item it) {
        if (it == null) {
            return "请先放入要强化的装备";
        }
        int i = upgradeIndex(it.kind);
        if (i < 0) {
            return it.kind.name + "无法再强化";
        }
        return r.money < UPGRADE_COST[i] ? "银两不足，无法强化" : null;
    }

    /**
     * W57 for strengthening it (null: none put in yet): title; 57004 the piece (cell 0 upID and
     * downID its id; -1 an empty slot, which the client fills from the bag); 57003 what it
     * becomes; 57005 the cost and the money; 57001 why it cannot be done, "" when it can; 57020
     * the button's name; the slots of other kinds of work hidden (HiData 3).
     */
    private static void upgradeWindow(GameSession s, Role r, Item it) {
        int i = it == null ? -1 : upgradeIndex(it.kind);
        Fill f = new Fill().title(WND_MAKE, "强化装备");
        if (it == null) {
            f.grid(WND_MAKE * 1000 + 4, "a@-1@-1", "a点此放入要强化的装备", "a");
        } else {
            Kind k = it.kind;
            f.grid(WND_MAKE * 1000 + 4, "#" + k.photo + "@" + k.type + "@0@" + it.id + "@" + it.id,
                    "a" + k.name, "a" + k.text.replace('_', '，'));
        }
        if (i >= 0) {
            Kind to = UPGRADE_TO[i];
            f.grid(WND_MAKE * 1000 + 3, "#" + to.photo + "@" + to.type + "@0@" + to.type, "a强化为" + to.name,
                    "a" + to.text.replace('_', '，'));
            f.grid(WND_MAKE * 1000 + 5, "a费用：" + UPGRADE_COST[i] + "两", "a现有" + r.money + "两");
        } else {
            f.grid(WND_MAKE * 1000 + 3);
            f.grid(WND_MAKE * 1000 + 5, "a", "a现有" + r.money + "两");
        }
        String why = it == null ? null : upgradeShortage(r, it);
        f.str(WND_MAKE * 1000 + 1, why == null ? "" : "a" + why).str(WND_MAKE * 1000 + 20, "a强化");
        s.send(f.bytes());
        Body.Writer w = new Body.Writer(2500).b(0);
        for (int c : new int[] {40, 6, 7, 8, 9, 10}) {
            w.i(WND_MAKE * 1000 + c).s(3000).str("");
        }
        s.send(w.bytes());
    }

    // ---- the rare goods (J18, W40)

    private int[] stock(World w) {
        return rareStock.computeIfAbsent(w, k -> RARE_STOCK.clone());
    }

    /** W40's page: title with the page count, rows icon (upID the goods' index) / name / price / stock; the money. */
    private void rarePage(GameSession s, Role r, int page, int lines) {
        int[] stock = stock(s.world());
        lines = Math.max(1, lines);
        int pages = (RARE.length + lines - 1) / lines;
        List<String> cells = new ArrayList<>();
        synchronized (stock) {
            for (int i = page * lines; i < RARE.length && i < (page + 1) * lines; i++) {
                Kind k = RARE[i];
                cells.add("#" + k.photo + "@" + k.type + "@0@" + i);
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
            if (k.price * amount > r.money) {
                s.send(Answers.talk(Answers.TALK_BOX, "银两不足，无法购买"));
                return;
            }
            if (!fits(r, k, amount)) {
                s.send(Answers.talk(Answers.TALK_BOX, "背包已满"));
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

    /** Index in RARE of k, -1 for goods the rare counter does not deal in. */
    private static int rareIndex(Kind k) {
        for (int i = 0; i < RARE.length; i++) {
            if (RARE[i] == k) {
                return i;
            }
        }
        return -1;
    }

    /** What the rare counter pays for one piece of it: half the price (equipment by its durability). */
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

    // ---- the mall (J17: W145 as defType 2 / 1, prices in ingots)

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

    // ---- the auction (J19): items (W70 put up / my lots, W72 the lots) and ingots (W73)

    static final int WND_AUCTION = 70;
    static final int WND_LOTS = 72;
    static final int WND_INGOTS = 73;
    /** 1010 act 186 argument of W70: the item auction (BusinessTwo.getAuctionNPCID 2808). */
    static final int AUCTION_ARG = 2808;
    /** How long a lot runs; a lot past its time goes to the highest bidder, or back. */
    static final long AUCTION_MS = 10 * 60 * 1000;
    /** The kind of a lot in the client's grids (32: an item, BusinessTwo.auctioneerBagCommand). */
    static final int LOT_ITEM = 32;
    /** W70's search rows (70005): 0 by name, 1..4 kinds (their menus from 1138 s 6), 5 everything. */
    static final String[] LOT_KINDS = {"按名称查找", "装备", "药品", "任务物品", "其他", "全部物品"};
    /** The menus of rows 1..4 (and two unused slots): 装备 by slot, 药品 and the rest whole. */
    static final String[] LOT_MENUS = {"全部_武器_防具_鞋子", "全部", "全部", "全部", "", ""};
    /** W70's sell slot (70020) before an item is picked: the client checks upID 0. */
    static final String EMPTY_LOT = "%" + 5610000 + "@0@0_@a请选择要拍卖的物品";
    /** An ingot lot is this many ingots. */
    static final int INGOT_LOT = 100;

    /** An item put up for auction. */
    static final class Lot {
        final int id;
        final Role seller;
        final Item item;
        final int start;
        /** Buy-out price, 0 for none. */
        final int buyout;
        int bid;
        Role bidder;
        final long ends;

        Lot(int id, Role seller, Item item, int start, int buyout, long ends) {
            this.id = id;
            this.seller = seller;
            this.item = item;
            this.start = start;
            this.buyout = buyout;
            this.ends = ends;
        }

        int price() {
            return bidder == null ? start : bid;
        }

        /** What the next bid must be: the start, then a tenth more (at least 1). */
        int nextBid() {
            return bidder == null ? start : bid + Math.max(1, bid / 10);
        }
    }

    /** 100 ingots put up for silver. */
    static final class IngotLot {
        final int id;
        final Role seller;
        final int price;

        IngotLot(int id, Role seller, int price) {
            this.id = id;
            this.seller = seller;
            this.price = price;
        }
    }

    /** A world's auction house; the world's resident has a lot of each kind up from the start. */
    static final class Auction {
        final List<Lot> lots = new ArrayList<>();
        final List<IngotLot> ingots = new ArrayList<>();
        int nextId = 1;

        Lot lot(int id) {
            synchronized (this) {
                for (Lot l : lots) {
                    if (l.id == id) {
                        return l;
                    }
                }
                return null;
            }
        }
    }

    private final Map<World, Auction> auctions = Collections.synchronizedMap(new WeakHashMap<>());

    private Auction auctionOf(World w) {
        return auctions.computeIfAbsent(w, k -> {
            Auction a = new Auction();
            for (Role o : w.allRoles()) {
                if (o.account == null) {
                    a.lots.add(new Lot(a.nextId++, o, new Item(LEATHER, LEATHER.fresh()), 300, 450,
                            System.currentTimeMillis() + AUCTION_MS));
                    a.ingots.add(new IngotLot(a.nextId++, o, 300));
                    a.ingots.add(new IngotLot(a.nextId++, o, 500));
                }
            }
            return a;
        });
    }

    /** Lots past their time change hands (or go back); the sessions online hear of it. */
    private void settle(World w, Auction a) {
        List<Lot> ended = new ArrayList<>();
        synchronized (a) {
            long now = System.currentTimeMillis();
            for (Lot l : new ArrayList<>(a.lots)) {
                if (l.ends <= now) {
                    a.lots.remove(l);
                    ended.add(l);
                }
            }
        }
        for (Lot l : ended) {
            if (l.bidder == null) {
                give(w, l.seller, l.item, "你拍卖的" + l.item.kind.name + "无人竞拍，已退回");
            } else {
                give(w, l.bidder, l.item, "你竞得了" + l.item.kind.name);
                pay(w, l.seller, l.bid, "你拍卖的" + l.item.kind.name + "以" + l.bid + "两成交");
            }
        }
    }

    /** Puts an item into r's bag (when there is room; else it is lost to the auction house). */
    private static void give(World w, Role r, Item it, String note) {
        GameSession rs = w.sessionOf(r.id);
        synchronized (r) {
            if (bagCells(r) >= r.bagSize) {
                return;
            }
            it.slot = 0;
            r.items.add(it);
            if (rs != null) {
                rs.send(itemInfo(r, it));
            }
        }
        if (rs != null) {
            rs.send(Answers.talk(Answers.TALK_BOX, note));
        }
    }

    /** Money to r (a bid back, the price of a lot). */
    private static void pay(World w, Role r, int money, String note) {
        GameSession rs = w.sessionOf(r.id);
        synchronized (r) {
            r.money += money;
            if (rs != null) {
                rs.send(attributes(r, ATTR_MONEY, r.money));
            }
        }
        if (rs != null && note != null) {
            rs.send(Answers.talk(Answers.TALK_BOX, note));
        }
    }

    /**
     * 1138 (s sub ...): 6 open W70; 1 (i item, i type, i npc, b count, i start, i buy-out) put
     * up; 3 (i npc, i kind, str name, s page, s lines) a page of lots; 4 (i lot, i npc) bid;
     * 27 (i lot, i npc) buy out; 2 (i lot, i npc) take down.
     */
    private void auction(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        World w = s.world();
        Auction a = auctionOf(w);
        settle(w, a);
        switch (m.s(0)) {
            case 6:
                openAuction(s, r, a);
                break;
            case 1:
                putUp(s, r, a, m.i(1), m.i(5), m.i(6));
                break;
            case 3:
            case 31:
                lotPage(s, r, a, m.s(0) == 31, m.i(2), m.str(3), m.s(4), m.s(5));
                break;
            case 4:
                bid(s, r, a, a.lot(m.i(1)));
                break;
            case 27:
                buyOut(s, r, a, a.lot(m.i(1)));
                break;
            case 2:
                takeDown(s, r, a, a.lot(m.i(1)));
                break;
            default:
                break;
        }
    }

    /** W70, its search rows and the menus of rows 1..4, the role's lots; opened twice so its tab shows right. */
    private void openAuction(GameSession s, Role r, Auction a) {
        s.send(openWindow(WND_AUCTION, AUCTION_ARG));
        // 1138 sub 6 (processStallageCmd): the menus of the search rows (BusinessTwo.m_screenTempData)
        Body.Writer menus = new Body.Writer(1138).s(6);
        for (String m : LOT_MENUS) {
            menus.str(m);
        }
        s.send(menus.bytes());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < LOT_KINDS.length; i++) {
            rows.add("a" + LOT_KINDS[i] + "@" + (i == LOT_KINDS.length - 1 ? 0 : i));
        }
        Body.Writer fill = new Body.Writer(2500).b(0).i(WND_AUCTION * 1000).s(1).str("拍卖行")
                .i(WND_AUCTION * 1000 + 5).s(1).str(String.join("_@", rows))
                .i(WND_AUCTION * 1000 + 20).s(1).str(EMPTY_LOT);
        List<String> mine = new ArrayList<>();
        synchronized (a) {
            for (Lot l : a.lots) {
                if (l.seller == r) {
                    mine.add(myLotCells(l));
                }
            }
        }
        if (!mine.isEmpty()) {
            fill.i(WND_AUCTION * 1000 + 28).s(1).str(String.join("_@", mine));
        }
        s.send(fill.bytes());
        s.send(openWindow(WND_AUCTION, AUCTION_ARG));
    }

    /**
     * A row of W70's own lots (70028): icon (upID the lot, downID the type, leftID the start,
     * rightID the buy-out, saved "32": an item), name, price.
     */
    private static String myLotCells(Lot l) {
        Kind k = l.item.kind;
        return "#" + k.photo + "@" + k.type + "@" + (k.stack > 1 ? l.item.amount : 0) + "@" + l.id + "@" + k.type
                + "@" + l.start + "@" + l.buyout + "@s" + LOT_ITEM + "_@a" + k.name + "_@a" + l.price() + "两";
    }

    private void putUp(GameSession s, Role r, Auction a, int itemId, int start, int buyout) {
        Lot lot;
        synchronized (r) {
            Item it = find(r, itemId);
            if (it == null || it.slot != 0 || it.kind.price == 0) {
                s.send(Answers.talk(Answers.TALK_BOX, "该物品无法拍卖"));
                return;
            }
            if (start <= 0 || (buyout != 0 && buyout < start)) {
                s.send(Answers.talk(Answers.TALK_BOX, "请输入正确的价格"));
                return;
            }
            r.items.remove(it);
            s.send(new Body.Writer(1009).s(3).i(it.id).bytes());
            synchronized (a) {
                lot = new Lot(a.nextId++, r, it, start, buyout, System.currentTimeMillis() + AUCTION_MS);
                a.lots.add(lot);
            }
        }
        s.send(new Body.Writer(2500).b(0).i(WND_AUCTION * 1000 + 28).s(1).str(myLotCells(lot))
                .i(WND_AUCTION * 1000 + 20).s(1).str(EMPTY_LOT).bytes());
        s.send(Answers.talk(Answers.TALK_BOX, lot.item.kind.name + "已上架拍卖"));
    }

    /** Whether a lot fits the kind chosen in W70 (row + menu index * 100). */
    private static boolean ofKind(Lot l, int kind) {
        Kind k = l.item.kind;
        switch (kind % 100) {
            case 1:
                int slot = new int[] {0, 13, 3, 10}[Math.min(3, kind / 100)];
                return k.slot > 0 && (slot == 0 || k.slot == slot);
            case 2:
                return k.usable();
            case 3:
                return k.place() == PLACE_TASK;
            case 4:
                return k.slot == 0 && !k.usable() && k.place() != PLACE_TASK;
            default:
                return true;
        }
    }

    /** W72's page (2500): title with the page count, rows icon (upID the lot, leftID its buy-out, saved its seller) / name / price / seller. */
    private void lotPage(GameSession s, Role r, Auction a, boolean own, int kind, String name, int page, int lines) {
        List<Lot> found = new ArrayList<>();
        synchronized (a) {
            for (Lot l : a.lots) {
                if ((own ? l.seller == r : ofKind(l, kind)) && l.item.kind.name.contains(name == null ? "" : name)) {
                    found.add(l);
                }
            }
        }
        lines = Math.max(1, lines);
        int pages = Math.max(1, (found.size() + lines - 1) / lines);
        List<String> cells = new ArrayList<>();
        for (int i = page * lines; i < found.size() && i < (page + 1) * lines; i++) {
            Lot l = found.get(i);
            Kind k = l.item.kind;
            cells.add("#" + k.photo + "@" + k.type + "@" + (k.stack > 1 ? l.item.amount : 0) + "@" + l.id + "@"
                    + LOT_ITEM + "@" + l.buyout + "@s" + l.seller.name);
            cells.add("a" + k.name);
            cells.add("a" + l.price() + (l.buyout > 0 ? "/" + l.buyout : ""));
            cells.add("a" + l.seller.name);
        }
        s.send(new Body.Writer(2500).b(0).i(WND_LOTS * 1000).s(1).str("拍卖行@" + pages)
                .i(WND_LOTS * 1000 + 8).s(cells.isEmpty() ? 0 : 1).str(String.join("_@", cells)).bytes());
    }

    private void bid(GameSession s, Role r, Auction a, Lot l) {
        World w = s.world();
        Role outbid;
        int back;
        synchronized (a) {
            if (l == null || !a.lots.contains(l)) {
                s.send(Answers.talk(Answers.TALK_BOX, "该物品已不在拍卖中"));
                return;
            }
            if (l.seller == r || l.bidder == r) {
                s.send(Answers.talk(Answers.TALK_BOX, l.seller == r ? "不能竞拍自己的物品" : "你已是最高出价"));
                return;
            }
            int price = l.nextBid();
            if (l.buyout > 0 && price >= l.buyout) {
                buyOut(s, r, a, l);
                return;
            }
            synchronized (r) {
                if (price > r.money) {
                    s.send(Answers.talk(Answers.TALK_BOX, "银两不足，无法竞价"));
                    return;
                }
                r.money -= price;
                s.send(attributes(r, ATTR_MONEY, r.money));
            }
            outbid = l.bidder;
            back = l.bid;
            l.bidder = r;
            l.bid = price;
        }
        if (outbid != null) {
            pay(w, outbid, back, "你竞拍的" + l.item.kind.name + "已被他人出价超过，银两已退回");
        }
        s.send(Answers.talk(Answers.TALK_BOX, "竞价成功，当前出价" + l.bid + "两"));
    }

    private void buyOut(GameSession s, Role r, Auction a, Lot l) {
        World w = s.world();
        Role outbid;
        int back;
        synchronized (a) {
            if (l == null || !a.lots.contains(l) || l.buyout == 0) {
                s.send(Answers.talk(Answers.TALK_BOX, "该物品已不在拍卖中"));
                return;
            }
            if (l.seller == r) {
                s.send(Answers.talk(Answers.TALK_BOX, "不能购买自己的物品"));
                return;
            }
            synchronized (r) {
                if (l.buyout > r.money) {
                    s.send(Answers.talk(Answers.TALK_BOX, "银两不足，无法购买"));
                    return;
                }
                if (bagCells(r) >= r.bagSize) {
                    s.send(Answers.talk(Answers.TALK_BOX, "背包已满"));
                    return;
                }
                r.money -= l.buyout;
                s.send(attributes(r, ATTR_MONEY, r.money));
            }
            a.lots.remove(l);
            outbid = l.bidder;
            back = l.bid;
        }
        if (outbid != null) {
            pay(w, outbid, back, "你竞拍的" + l.item.kind.name + "已被他人一口价买下，银两已退回");
        }
        pay(w, l.seller, l.buyout, "你拍卖的" + l.item.kind.name + "以一口价" + l.buyout + "两成交");
        // 1138 sub 12 (auctionBuySuccess): the lot leaves the lists
        s.send(new Body.Writer(1138).s(12).i(l.id).s(LOT_ITEM).bytes());
        give(w, r, l.item, "你买下了" + l.item.kind.name);
    }

    private void takeDown(GameSession s, Role r, Auction a, Lot l) {
        synchronized (a) {
            if (l == null || l.seller != r || !a.lots.contains(l)) {
                s.send(Answers.talk(Answers.TALK_BOX, "该物品已不在拍卖中"));
                return;
            }
            if (l.bidder != null) {
                s.send(Answers.talk(Answers.TALK_BOX, "已有人竞价，无法下架"));
                return;
            }
            synchronized (r) {
                if (bagCells(r) >= r.bagSize) {
                    s.send(Answers.talk(Answers.TALK_BOX, "背包已满"));
                    return;
                }
            }
            a.lots.remove(l);
        }
        // 1138 sub 14: the lot leaves the seller's list (70028: p2 is the seller, p3 the kind)
        s.send(new Body.Writer(1138).s(14).i(l.id).i(r.id).s(LOT_ITEM).bytes());
        give(s.world(), r, l.item, l.item.kind.name + "已下架");
    }

    /** W73 with the role's own ingot lots (73024); opened twice so its tab shows right. */
    private void openMoneyAuction(GameSession s, Role r) {
        Auction a = auctionOf(s.world());
        s.send(openWindow(WND_INGOTS, 0));
        List<String> mine = new ArrayList<>();
        synchronized (a) {
            for (IngotLot l : a.ingots) {
                if (l.seller == r) {
                    mine.add(myIngotCells(l));
                }
            }
        }
        if (!mine.isEmpty()) {
            s.send(new Body.Writer(2500).b(0).i(WND_INGOTS * 1000 + 24).s(1).str(String.join("_@", mine)).bytes());
            s.send(openWindow(WND_INGOTS, 0));
        }
    }

    /** A row of W73's own lots (73024): the ingot (upID the lot), the price. */
    private static String myIngotCells(IngotLot l) {
        return "%4322424@1@" + l.id + "_@a" + INGOT_LOT + "元宝 售价" + l.price + "两";
    }

    /**
     * 1519 (s sub ...): 4 (i npc, b 2, s page, s lines) a page of ingot lots; 1 (b 2, i lot)
     * buy; 2 (b 1, i price) put 100 ingots up; 3 (b 1, i lot) take them down.
     */
    private void moneyAuction(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        World w = s.world();
        Auction a = auctionOf(w);
        switch (m.s(0)) {
            case 4: {
                int page = m.s(3);
                int lines = Math.max(1, m.s(4));
                List<String> cells = new ArrayList<>();
                int pages;
                synchronized (a) {
                    pages = Math.max(1, (a.ingots.size() + lines - 1) / lines);
                    for (int i = page * lines; i < a.ingots.size() && i < (page + 1) * lines; i++) {
                        IngotLot l = a.ingots.get(i);
                        // icon (upID the lot), seller, what, "单价", the price (a Digit, read when buying)
                        cells.add("%4322424@1@" + l.id);
                        cells.add("a" + l.seller.name);
                        cells.add("a" + INGOT_LOT + "元宝");
                        cells.add("a售价");
                        cells.add("z" + l.price);
                    }
                }
                s.send(new Body.Writer(2500).b(0).i(WND_INGOTS * 1000).s(1).str("元宝寄售@" + pages)
                        .i(WND_INGOTS * 1000 + 14).s(cells.isEmpty() ? 0 : 1).str(String.join("_@", cells)).bytes());
                break;
            }
            case 1:
                buyIngots(s, r, a, m.i(2));
                break;
            case 2:
                sellIngots(s, r, a, m.i(2));
                break;
            case 3:
                takeIngotsDown(s, r, a, m.i(2));
                break;
            default:
                break;
        }
    }

    private void buyIngots(GameSession s, Role r, Auction a, int id) {
        IngotLot lot = null;
        synchronized (a) {
            for (IngotLot l : a.ingots) {
                if (l.id == id) {
                    lot = l;
                }
            }
            if (lot == null) {
                s.send(Answers.talk(Answers.TALK_BOX, "这份元宝已售出"));
                return;
            }
            if (lot.seller == r) {
                s.send(Answers.talk(Answers.TALK_BOX, "不能购买自己寄售的元宝"));
                return;
            }
            synchronized (r) {
                if (lot.price > r.money) {
                    s.send(Answers.talk(Answers.TALK_BOX, "银两不足，无法购买"));
                    return;
                }
                r.money -= lot.price;
                r.emoney += INGOT_LOT;
                s.send(attributes(r, ATTR_MONEY, r.money, ATTR_EMONEY, r.emoney));
            }
            a.ingots.remove(lot);
        }
        pay(s.world(), lot.seller, lot.price, "你寄售的" + INGOT_LOT + "元宝以" + lot.price + "两售出");
        // 1519 sub 1 (processEmoneyExchange): the list reloads
        s.send(new Body.Writer(1519).s(1).bytes());
        s.send(Answers.talk(Answers.TALK_BOX, "购得" + INGOT_LOT + "元宝"));
    }

    private void sellIngots(GameSession s, Role r, Auction a, int price) {
        IngotLot lot;
        synchronized (r) {
            if (price <= 0) {
                s.send(Answers.talk(Answers.TALK_BOX, "请输入正确的价格"));
                return;
            }
            if (r.emoney < INGOT_LOT) {
                s.send(Answers.talk(Answers.TALK_BOX, "元宝不足！"));
                return;
            }
            r.emoney -= INGOT_LOT;
            s.send(attributes(r, ATTR_EMONEY, r.emoney));
            synchronized (a) {
                lot = new IngotLot(a.nextId++, r, price);
                a.ingots.add(lot);
            }
        }
        s.send(new Body.Writer(2500).b(0).i(WND_INGOTS * 1000 + 24).s(1).str(myIngotCells(lot)).bytes());
    }

    private void takeIngotsDown(GameSession s, Role r, Auction a, int id) {
        synchronized (a) {
            IngotLot lot = null;
            for (IngotLot l : a.ingots) {
                if (l.id == id && l.seller == r) {
                    lot = l;
                }
            }
            if (lot == null) {
                s.send(Answers.talk(Answers.TALK_BOX, "这份元宝已售出"));
                return;
            }
            a.ingots.remove(lot);
        }
        synchronized (r) {
            r.emoney += INGOT_LOT;
            s.send(attributes(r, ATTR_EMONEY, r.emoney));
        }
        // 1519 sub 3: the lot leaves the seller's list
        s.send(new Body.Writer(1519).s(3).i(id).bytes());
    }

    // ---- repair (J21, W25)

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
        if (cost > r.money) {
            s.send(Answers.talk(Answers.TALK_BOX, "银两不足，无法购买"));
            return;
        }
        if (!fits(r, k, amount)) {
            s.send(Answers.talk(Answers.TALK_BOX, "背包已满"));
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
        // a stack sells by the piece; anything else whole, by what is left of its durability
        int paid;
        if (it.kind.stack > 1) {
            amount = Math.max(1, Math.min(amount, it.amount));
            paid = it.kind.price / 2 * amount;
            it.amount -= amount;
        } else {
            paid = it.kind.price / 2 * it.amount / it.kind.limit();
            it.amount = 0;
        }
        if (it.amount > 0) {
            s.send(itemInfo(r, it));
        } else {
            r.items.remove(it);
        }
        r.money += Math.max(1, paid);
        s.send(attributes(r, ATTR_MONEY, r.money));
    }

    // ---- trading with another player (J20): the world's resident plays the other side

    /** Item rows of each offer in W20 (its grids' rows below the money row). */
    static final int TRADE_ROWS = 4;
    /** Picture of an empty offer row (BusinessTwo.gridAddObj). */
    static final int EMPTY_PICTURE = 5610000;

    /** A trade a session has open: the partner, each side's offer. */
    static final class Trade {
        final Role partner;
        final List<Item> mine = new ArrayList<>();
        int myMoney;
        boolean offered;
        final List<Item> theirs = new ArrayList<>();

        Trade(Role partner) {
            this.partner = partner;
        }
    }

    /** Roles with the grocer's dialog open. */
    private final Set<Role> atGrocer = Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));
    /** What is left of the rare goods, per world. */
    private final Map<World, int[]> rareStock = Collections.synchronizedMap(new WeakHashMap<>());

    private final Map<GameSession, Trade> trades = Collections.synchronizedMap(new IdentityHashMap<>());

    /** 1056 (s sub, ...): 1 ask for a trade, 4 cancel, 9 offer, 10 make the trade. */
    private boolean trade(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        switch (m.s(0)) {
            case 1:
                askTrade(s, r, s.world().roleById(m.i(1)));
                return true;
            case 4:
                trades.remove(s);
                return true;
            case 9:
                offer(s, r, m);
                return true;
            case 10:
                makeTrade(s, r);
                return true;
            default:
                return false;
        }
    }

    /** A resident on the role's map trades at once and puts up its first item; players online are busy. */
    private void askTrade(GameSession s, Role r, Role partner) {
        World w = s.world();
        boolean resident;
        synchronized (w) {
            resident = partner != null && partner != r && partner.account == null && partner.mapId == r.mapId
                    && w.map(r.mapId).present.containsKey(partner.id);
        }
        if (!resident) {
            s.send(Answers.talk(Answers.TALK_BOX, partner == null || partner == r ? "无法交易" : "对方拒绝了交易"));
            return;
        }
        Trade t = new Trade(partner);
        synchronized (partner) {
            for (Item it : partner.items) {
                if (it.slot == 0 && it.kind.price > 0 && t.theirs.isEmpty()) {
                    t.theirs.add(it);
                }
            }
        }
        trades.put(s, t);
        // 1056 sub 5 (processTradeCmd): open W20 with the partner
        s.send(new Body.Writer(1056).s(5).i(partner.id).bytes());
        s.send(new Body.Writer(2500).b(0)
                .i(20004).s(1).str(offerCells(0, new ArrayList<Item>()))
                .i(20005).s(1).str(offerCells(0, t.theirs))
                .bytes());
    }

    /** 1056 (s 9, i money, i item ids * rows, b kinds * rows): the role's offer, locked. */
    private void offer(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        Trade t = trades.get(s);
        if (t == null || t.offered) {
            return;
        }
        int rows = (m.size() - 2) / 2;
        List<Item> mine = new ArrayList<>();
        synchronized (r) {
            int money = m.i(1);
            for (int k = 0; k < rows; k++) {
                if (m.i(2 + k) == 0) {
                    continue;
                }
                Item it = find(r, m.i(2 + k));
                if (it == null || it.slot != 0 || it.kind.price == 0 || mine.contains(it)) {
                    s.send(Answers.talk(Answers.TALK_BOX, "该物品无法交易"));
                    return;
                }
                mine.add(it);
            }
            if (money < 0 || money > r.money) {
                s.send(Answers.talk(Answers.TALK_BOX, "银两不足"));
                return;
            }
            t.myMoney = money;
        }
        t.mine.addAll(mine);
        t.offered = true;
        // the partner locks its offer too
        s.send(new Body.Writer(2500).b(0).i(20002).s(1).str("a对方物品（已确认）").bytes());
    }

    /** 1056 (s 10, i partner): both offers change hands; the window closes (sub 0x0b). */
    private void makeTrade(GameSession s, Role r) {
        Trade t = trades.get(s);
        if (t == null || !t.offered) {
            return;
        }
        Role p = t.partner;
        Object first = r.id < p.id ? r : p;
        Object second = first == r ? p : r;
        synchronized (first) {
            synchronized (second) {
                if (!r.items.containsAll(t.mine) || !p.items.containsAll(t.theirs) || t.myMoney > r.money
                        || bagCells(r) - t.mine.size() + t.theirs.size() > r.bagSize) {
                    s.send(Answers.talk(Answers.TALK_BOX, "交易失败"));
                    return;
                }
                trades.remove(s);
                for (Item it : t.mine) {
                    r.items.remove(it);
                    p.items.add(it);
                    s.send(new Body.Writer(1009).s(3).i(it.id).bytes());
                }
                for (Item it : t.theirs) {
                    p.items.remove(it);
                    r.items.add(it);
                    s.send(itemInfo(r, it));
                }
                r.money -= t.myMoney;
                p.money += t.myMoney;
                s.send(attributes(r, ATTR_MONEY, r.money));
            }
        }
        s.send(new Body.Writer(1056).s(0x0b).i(p.id).bytes());
        s.send(Answers.talk(Answers.TALK_BOX, "交易成功"));
    }

    /**
     * One offer as W20 grid cells (2500): the money row, then an icon / name row per item
     * (#picture@type@amount, then upID 32 = an item, downID its type, leftID its id), the rest empty.
     */
    private static String offerCells(int money, List<Item> items) {
        StringBuilder b = new StringBuilder("a银两_@a").append(money);
        for (int k = 0; k < TRADE_ROWS; k++) {
            if (k < items.size()) {
                Item it = items.get(k);
                b.append("_@#").append(it.kind.photo).append('@').append(it.kind.type).append('@')
                        .append(it.kind.stack > 1 ? it.amount : 0).append("@32@").append(it.kind.type)
                        .append('@').append(it.id).append("_@a").append(it.kind.name);
            } else {
                b.append("_@%").append(EMPTY_PICTURE).append("@0_@a无");
            }
        }
        return b.toString();
    }

    // ---- shortcuts: the number keys of the game screen's bar and of battle (W3 c3005, W122)

    /** The keys in the bar's order (StringList.getListIndexOrKeyNum): 1 3 7 9 0 * #. */
    static final int[] KEYS = {28, 30, 34, 36, 27, 37, 38};
    /** What the client's picker calls functions 1..14 (BusinessOne.shortCutWndLeftCtrl_1) and 21..24. */
    static final String[] FUNCTIONS = {"", "背包", "人物", "宠物", "任务", "NPC寻路", "地图", "地图寻路", "好友", "聊天",
        "选择目标", "无", "日程表", "山寨", "屏蔽玩家"};
    static final String[] BATTLE_FUNCTIONS = {"法术", "物品", "道具", "捕捉"};
    static final int NONE = 11;
    /** A new role's keys, in KEYS order: the map's set and the battle's. */
    static final int[] DEFAULTS = {1, 2, 4, 8, 9, NONE, NONE};
    static final int[] BATTLE_DEFAULTS = {21, 23, 24, 9, NONE, NONE, NONE};

    /** Each role's two sets of shortcut ids and their type ids (items), by key index. */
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

    // ---- items of a role (also for the features that move items: mail, trade, auction)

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

    /** Bag cells taken. */
    static int bagCells(Role r) {
        int n = 0;
        for (Item it : r.items) {
            if (it.slot == 0) {
                n++;
            }
        }
        return n;
    }

    /** Whether amount of k fit in the bag: into the stacks of k there, then into free cells. */
    static boolean fits(Role r, Kind k, int amount) {
        for (Item it : r.items) {
            if (k.stack > 1 && it.kind == k && it.slot == 0) {
                amount -= k.stack - it.amount;
            }
        }
        int cells = amount <= 0 ? 0 : (amount + k.stack - 1) / k.stack;
        return bagCells(r) + cells <= r.bagSize;
    }

    /** Puts amount of k into the bag (check fits first); returns the items changed or made. */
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

    /** Place of a bag item: its part's start plus the number of items of that part before it. */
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

    /** 1017 (processUserAttriCmd): p1 role id, p2 count, then (attribute, value) pairs. */
    static byte[] attributes(Role r, int... pairs) {
        Body.Writer w = new Body.Writer(1017).i(0).i(r.id).i(pairs.length / 2);
        for (int v : pairs) {
            w.i(v);
        }
        return w.bytes();
    }
}
