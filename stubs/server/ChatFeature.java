/*
 * Stand-in for the game server (the real server is not part of this project): chat channels and private chat.
 */
package server;

import java.io.IOException;

final class ChatFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        return false;
    }
}
