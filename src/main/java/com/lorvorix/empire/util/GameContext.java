/*
 * Holds the publish channel for the whole process; it stays null until CommonActivity's onCreate
 * sets it.
 */
package com.lorvorix.empire.util;

import com.lorvorix.empire.publish.IPublishChannel;

public class GameContext {
    private static IPublishChannel sGamePublisher = null;

    public static IPublishChannel getGamePublisher() {
        return sGamePublisher;
    }

    public static void setGamePublisher(IPublishChannel publisher) {
        sGamePublisher = publisher;
    }
}
