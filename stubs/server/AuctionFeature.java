/*
 * Stand-in for the game server (the real server is not part of this project): the auction
 * (1138, W70 / W72) and ingot lots (1519, W73), dealing in the items and money of ItemFeature.
 */
package server;

import static server.ItemFeature.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class AuctionFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws java.io.IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 1138:
                auction(s, r, m);
                return true;
            case 1519:
                moneyAuction(s, r, m);
                return true;
            default:
                return false;
        }
    }

    static final int WND_AUCTION = 70;
    static final int WND_LOTS = 72;
    static final int WND_INGOTS = 73;
    static final int AUCTION_ARG = 2808;
    /** How long a lot runs; a lot past its time goes to the highest bidder, or back. */
    static final long AUCTION_MS = 10 * 60 * 1000;
    /** The kind of a lot in the client's grids (32: an item, BusinessTwo.auctioneerBagCommand). */
    static final int LOT_ITEM = 32;
    /** W70's search rows (70005): 0 by name, 1..4 kinds (their menus from 1138 s 6), 5 everything. */
    static final String[] LOT_KINDS = {"按名称查找", "装备", "药品", "任务物品", "其他", "全部物品"};
    static final String[] LOT_MENUS = {"全部_武器_防具_鞋子", "全部", "全部", "全部", "", ""};
    /** W70's sell slot (70020) before an item is picked: the client checks upID 0. */
    static final String EMPTY_LOT = "%" + 5610000 + "@0@0_@a请选择要拍卖的物品";
    static final int COLOUR_TIME = 3;
    static final int COLOUR_ENDING = 2;
    static final int INGOT_LOT = 100;

    static final class Lot {
        final int id;
        final Role seller;
        final Item item;
        final int start;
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

        int nextBid() {
            return bidder == null ? start : bid + Math.max(1, bid / 10);
        }
    }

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

    private static final Map<World, Auction> auctions = Collections.synchronizedMap(new WeakHashMap<>());

    static Auction auctionOf(World w) {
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

    /**
     * W72's page (2500): title with the page count, rows icon (upID the lot, leftID its buy-out,
     * saved its seller) / name / price / time left (a Digit, set by the 1138 s 28 after the page).
     */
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
            cells.add("z");
        }
        s.send(new Body.Writer(2500).b(0).i(WND_LOTS * 1000).s(1).str("拍卖行@" + pages)
                .i(WND_LOTS * 1000 + 8).s(cells.isEmpty() ? 0 : 1).str(String.join("_@", cells)).bytes());
        long now = System.currentTimeMillis();
        for (int i = page * lines; i < found.size() && i < (page + 1) * lines; i++) {
            s.send(timeLeft(found.get(i), now));
        }
    }

    /**
     * 1138 sub 28 (processStallageCmd → auctionBuySuccess): p1 the lot, p2 its kind (32), p3 the
     * colour index of the text (green, red in the last minute), p4 the time left, shown in the
     * last column of the lot's row.
     */
    private static byte[] timeLeft(Lot l, long now) {
        long left = Math.max(0, l.ends - now);
        boolean ending = left < 60 * 1000;
        return new Body.Writer(1138).s(28).i(l.id).s(LOT_ITEM).b(ending ? COLOUR_ENDING : COLOUR_TIME)
                .str(ending ? "不足1分钟" : (left + 59999) / 60000 + "分钟").bytes();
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

    static void openMoneyAuction(GameSession s, Role r) {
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

}
