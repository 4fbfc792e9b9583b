/*
 * A publish channel, which reports its region as a string.
 */
package com.lorvorix.empire.publish;

public interface IPublishChannel {
    String getPublish_Region();
}
