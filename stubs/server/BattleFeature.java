/*
 * Stand-in for the game server (the real server is not part of this project): battles, the arena and PK.
 */
package server;

import java.io.IOException;

final class BattleFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        return false;
    }
}
