/*
 * Stand-in for the game server (the real server is not part of this project): pets, skills and status.
 */
package server;

import java.io.IOException;

final class PetFeature implements Feature {

    @Override
    public boolean handle(GameSession s, Body.Reader m) throws IOException {
        return false;
    }
}
