/*
 * A channel that reports its publish region as "CN".
 */
package com.lorvorix.empire.publish;

public class CNPublishImpl extends AbstractPublishImpl {
    @Override
    public String getPublish_Region() {
        return "CN";
    }
}
