/*
 * Stand-in for an account record of the game's account server (the real server is not part of
 * this project): name, password, the three security answers and three role slots.
 */
package server;

public final class Account {

    public static final int SLOTS = 3;

    /** Renamed when a trial account is registered (1097). */
    public String name;
    public String password;
    /** A trial account, to be registered from inside the game (1052 p11, user info 41). */
    public boolean trial;
    /** Security answers set through 1064 sub 5; null until then. */
    public String[] answers;
    public final Role[] slots = new Role[SLOTS];

    Account(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public int roleCount() {
        int n = 0;
        for (Role r : slots) {
            if (r != null) {
                n++;
            }
        }
        return n;
    }

    /** The given slot when it is free, else the first free one, else -1. */
    int freeSlot(int wanted) {
        if (wanted >= 0 && wanted < SLOTS && slots[wanted] == null) {
            return wanted;
        }
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == null) {
                return i;
            }
        }
        return -1;
    }
}
