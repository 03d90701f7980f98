/*
 * Stand-in for the game server (the real server is not part of this project): achievements, lottery, settings, security lock and recharge.
 */
package server;

import java.io.IOException;

final class SettingsFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        return false;
    }
}
