/*
 * Stand-in for the game server's window contents (the real server is not part of this project):
 * a 2500 body (CmdProcessor.processLoadCtrlCmd) that fills an open window: p0 unused, then per
 * control: i id, s HiData * 1000 + count, its values. A window's own id * 1000 takes its title
 * ("title@pages").
 */
package server;

import java.util.List;

final class Fill {
    private final Body.Writer w = new Body.Writer(2500).b(0);

    Fill title(int wnd, String title) {
        w.i(wnd * 1000).s(1).str(title);
        return this;
    }

    Fill title(int wnd, String title, int pages) {
        return title(wnd, title + "@" + Math.max(1, pages));
    }

    /** A button's, edit's or list's string: colour digit then text for buttons. */
    Fill str(int id, String v) {
        w.i(id).s(1).str(v);
        return this;
    }

    /** A text's lines (none: one empty line, which the client reads all the same). */
    Fill text(int id, String... lines) {
        w.i(id).s(lines.length);
        for (String l : lines) {
            w.str(l);
        }
        if (lines.length == 0) {
            w.str("");
        }
        return this;
    }

    /** A grid's cells ("_@" between them, fields "@"-separated); none turns the grid off. */
    Fill grid(int id, String... cells) {
        w.i(id).s(cells.length > 0 ? 1 : 0).str(String.join("_@", cells));
        return this;
    }

    Fill grid(int id, List<String> cells) {
        return grid(id, cells.toArray(new String[0]));
    }

    static int pages(int n, int lines) {
        return lines <= 0 ? 1 : Math.max(1, (n + lines - 1) / lines);
    }

    byte[] bytes() {
        return w.bytes();
    }
}
