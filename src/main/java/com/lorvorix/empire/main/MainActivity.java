package com.lorvorix.empire.main;

/**
 * Set when the player logged out to switch accounts; the game activity's next start or resume
 * clears it.
 */
public class MainActivity {
    public static boolean isSwitchAccount = false;
}
