/*
 * Stand-in for the game server (the real server is not part of this project): trading with
 * another player (1056, W20), moving the items and money of ItemFeature.
 */
package server;

import static server.ItemFeature.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class TradeFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws java.io.IOException {
        Role r = s.role();
        if (r == null) {
            return false;
        }
        switch (m.cmd) {
            case 1056:
                return trade(s, r, m);
            default:
                return false;
        }
    }

    static final int TRADE_ROWS = 4;
    static final int EMPTY_PICTURE = 5610000;
    /** 1605 type 2: the question over the map; its "no" is sent back too (GameScreen.eventType). */
    static final int ASK_ON_MAP = 2;
    /** 1056 sub of the asked player's answer (s 32, b 1 yes | 0 no, i asker); Business.EditBoxLeftCtrl knows it. */
    static final int SUB_ANSWER = 32;

    static final class Trade {
        final Role partner;
        /** The partner's session; null for the resident, whose offer stands and who agrees at once. */
        final GameSession partnerSession;
        final List<Item> mine = new ArrayList<>();
        int myMoney;
        boolean offered;
        boolean agreed;
        final List<Item> theirs = new ArrayList<>();
        int theirMoney;

        Trade(Role partner, GameSession partnerSession) {
            this.partner = partner;
            this.partnerSession = partnerSession;
        }
    }

    static final Map<GameSession, Trade> trades = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<Role, Role> asked = Collections.synchronizedMap(new IdentityHashMap<>());

    /** 1056 (s sub, ...): 1 ask for a trade, 32 the answer to it, 4 cancel, 9 offer, 10 make the trade. */
    private boolean trade(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        switch (m.s(0)) {
            case 1:
                askTrade(s, r, s.world().roleById(m.i(1)));
                return true;
            case SUB_ANSWER:
                answer(s, r, m.b(1) == 1, m.i(2));
                return true;
            case 4:
                cancel(s, r, m.i(1));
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

    private static boolean near(World w, Role r, Role partner) {
        synchronized (w) {
            return partner != null && partner != r && partner.mapId == r.mapId
                    && w.map(r.mapId).present.containsKey(partner.id);
        }
    }

    /**
     * A resident on the role's map trades at once and puts up its first item; a player online
     * with trading on is asked (1605), the asker told so.
     */
    private void askTrade(GameSession s, Role r, Role partner) {
        World w = s.world();
        if (!near(w, r, partner)) {
            s.send(Answers.talk(Answers.TALK_BOX, partner == null || partner == r ? "无法交易" : "对方不在附近"));
            return;
        }
        if (partner.account == null) {
            Trade t = new Trade(partner, null);
            synchronized (partner) {
                for (Item it : partner.items) {
                    if (it.slot == 0 && it.kind.price > 0 && t.theirs.isEmpty()) {
                        t.theirs.add(it);
                    }
                }
            }
            trades.put(s, t);
            open(s, partner, t.theirs);
            return;
        }
        GameSession ps = w.sessionOf(partner.id);
        SettingsFeature.Player settings = SettingsFeature.player(partner);
        boolean tradesOn;
        synchronized (settings) {
            tradesOn = settings.trade;
        }
        if (ps == null || !tradesOn) {
            s.send(Answers.talk(Answers.TALK_BOX, "对方拒绝了交易"));
            return;
        }
        if (trades.containsKey(ps)) {
            s.send(Answers.talk(Answers.TALK_BOX, "对方正在交易中"));
            return;
        }
        asked.put(partner, r);
        // 1605 (processSplitEquipTwice): the question, then what its answer sends: 1056 (s 32, b answer, i asker)
        ps.send(new Body.Writer(1605).str(r.name + "（" + r.level + "级）想与你交易，是否同意？")
                .s(1056).s(SUB_ANSWER).b(ASK_ON_MAP).b(1).i(r.id).bytes());
        s.send(Answers.talk(Answers.TALK_BOX, "已向" + partner.name + "发出交易请求"));
    }

    private void answer(GameSession s, Role r, boolean yes, int askerId) {
        World w = s.world();
        Role asker;
        synchronized (asked) {
            asker = asked.get(r);
            if (asker == null || asker.id != askerId) {
                return;
            }
            asked.remove(r);
        }
        GameSession as = w.sessionOf(asker.id);
        if (!yes) {
            if (as != null) {
                as.send(Answers.talk(Answers.TALK_BOX, r.name + "拒绝了交易"));
            }
            return;
        }
        synchronized (trades) {
            if (as == null || !near(w, r, asker) || trades.containsKey(as) || trades.containsKey(s)) {
                s.send(Answers.talk(Answers.TALK_BOX, "对方已无法交易"));
                return;
            }
            trades.put(as, new Trade(r, s));
            trades.put(s, new Trade(asker, as));
        }
        open(as, r, new ArrayList<Item>());
        open(s, asker, new ArrayList<Item>());
    }

    private static void open(GameSession s, Role partner, List<Item> theirs) {
        s.send(new Body.Writer(1056).s(5).i(partner.id).bytes());
        s.send(new Body.Writer(2500).b(0)
                .i(20004).s(1).str(offerCells(0, new ArrayList<Item>()))
                .i(20005).s(1).str(offerCells(0, theirs))
                .bytes());
    }

    /** 1056 (s 4, i partner): the trade ends; a partner online has its window closed (sub 0x0c). */
    private void cancel(GameSession s, Role r, int partnerId) {
        Trade t;
        synchronized (trades) {
            t = trades.get(s);
            if (t == null || t.partner.id != partnerId) {
                return;
            }
            trades.remove(s);
            if (t.partnerSession == null || trades.get(t.partnerSession) == null
                    || trades.get(t.partnerSession).partner != r) {
                return;
            }
            trades.remove(t.partnerSession);
        }
        t.partnerSession.send(new Body.Writer(1056).s(0x0c).i(r.id).bytes());
        t.partnerSession.send(Answers.talk(Answers.TALK_BOX, r.name + "取消了交易"));
    }

    private static Trade other(Role r, Trade t) {
        if (t.partnerSession == null) {
            return null;
        }
        Trade o = trades.get(t.partnerSession);
        return o != null && o.partner == r ? o : null;
    }

    /**
     * 1056 (s 9, i money, i item ids * rows, b kinds * rows): the role's offer, locked; the
     * partner sees it in its 20005 (the resident locks its own at once).
     */
    private void offer(GameSession s, Role r, Body.Reader m) throws java.io.IOException {
        Trade t = trades.get(s);
        if (t == null || t.offered) {
            return;
        }
        int rows = (m.size() - 2) / 2;
        List<Item> mine = new ArrayList<>();
        int money = m.i(1);
        synchronized (trades) {
            Trade o = other(r, t);
            if (t.partnerSession != null && o == null) {
                return;
            }
            synchronized (r) {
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
                t.mine.addAll(mine);
                t.offered = true;
                if (o != null) {
                    o.theirs.addAll(mine);
                    o.theirMoney = money;
                }
            }
        }
        if (t.partnerSession == null) {
            // the resident locks its offer too
            s.send(new Body.Writer(2500).b(0).i(20002).s(1).str("a对方物品（已确认）").bytes());
        } else {
            t.partnerSession.send(new Body.Writer(2500).b(0).i(20005).s(1).str(offerCells(money, mine))
                    .i(20002).s(1).str("a对方物品（已确认）").bytes());
        }
    }

    /**
     * 1056 (s 10, i partner): the role agrees; once both have, both offers change hands and the
     * windows close (sub 0x0b).
     */
    private void makeTrade(GameSession s, Role r) {
        Trade t;
        Trade o;
        synchronized (trades) {
            t = trades.get(s);
            if (t == null || !t.offered) {
                return;
            }
            o = other(r, t);
            if (t.partnerSession != null) {
                if (o == null) {
                    return;
                }
                if (!o.offered) {
                    s.send(Answers.talk(Answers.TALK_BOX, "对方还未确认物品"));
                    return;
                }
                t.agreed = true;
                if (!o.agreed) {
                    t.partnerSession.send(new Body.Writer(2500).b(0).i(20040).s(1)
                            .str("a" + r.name + "已同意交易，按交易完成").bytes());
                    return;
                }
            }
            trades.remove(s);
            if (o != null) {
                trades.remove(t.partnerSession);
            }
        }
        Role p = t.partner;
        GameSession ps = t.partnerSession;
        boolean done;
        Object first = r.id < p.id ? r : p;
        Object second = first == r ? p : r;
        synchronized (first) {
            synchronized (second) {
                done = r.items.containsAll(t.mine) && p.items.containsAll(t.theirs) && t.myMoney <= r.money
                        && t.theirMoney <= p.money && bagCells(r) - t.mine.size() + t.theirs.size() <= r.bagSize
                        && bagCells(p) - t.theirs.size() + t.mine.size() <= p.bagSize;
                if (done) {
                    hand(s, r, ps, p, t.mine);
                    hand(ps, p, s, r, t.theirs);
                    r.money += t.theirMoney - t.myMoney;
                    p.money += t.myMoney - t.theirMoney;
                    s.send(attributes(r, ATTR_MONEY, r.money));
                    if (ps != null) {
                        ps.send(attributes(p, ATTR_MONEY, p.money));
                    }
                }
            }
        }
        String note = done ? "交易成功" : "交易失败";
        s.send(new Body.Writer(1056).s(0x0b).i(p.id).bytes());
        s.send(Answers.talk(Answers.TALK_BOX, note));
        if (ps != null) {
            ps.send(new Body.Writer(1056).s(0x0b).i(r.id).bytes());
            ps.send(Answers.talk(Answers.TALK_BOX, note));
        }
    }

    /** Items from one side's bag to the other's: the giver's client drops them (1009 s 3), the taker's gets them (1008). */
    private static void hand(GameSession gs, Role giver, GameSession ts, Role taker, List<Item> items) {
        for (Item it : items) {
            giver.items.remove(it);
            taker.items.add(it);
            if (gs != null) {
                gs.send(new Body.Writer(1009).s(3).i(it.id).bytes());
            }
            if (ts != null) {
                ts.send(itemInfo(taker, it));
            }
        }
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

}
