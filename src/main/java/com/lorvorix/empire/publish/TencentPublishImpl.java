/*
 * Tencent's channel, which reports the same "CN" region as CNPublishImpl.
 */
package com.lorvorix.empire.publish;

public class TencentPublishImpl extends AbstractPublishImpl {
    @Override
    public String getPublish_Region() {
        return "CN";
    }
}
