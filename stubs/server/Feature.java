/*
 * Stand-in for the game server (the real server is not part of this project): one area of the
 * world's answers (walking, chat, items, pets, social, battle, settings). GameSession offers each
 * game-link body to every feature in turn before its own way-in handling.
 */
package server;

import java.io.IOException;

interface Feature {

    /** Handles m for the session's role; false when the body isn't this feature's. */
    boolean handle(GameSession s, Body.Reader m) throws IOException;
}
