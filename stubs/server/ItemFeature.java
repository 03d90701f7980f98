/*
 * Stand-in for the game server (the real server is not part of this project): the bag, shops, mall, auction, trade, repair, crafting and shortcuts.
 */
package server;

import java.io.IOException;

final class ItemFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        return false;
    }
}
