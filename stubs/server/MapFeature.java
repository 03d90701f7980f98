/*
 * Stand-in for the game server (the real server is not part of this project): walking, portals, NPC talk, tasks, calendar and server prompts.
 */
package server;

import java.io.IOException;

final class MapFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        return false;
    }
}
