/*
 * Stand-in for the game server (the real server is not part of this project): team, friends, guild, mail, master and apprentice, ranking.
 */
package server;

import java.io.IOException;

final class SocialFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        return false;
    }
}
