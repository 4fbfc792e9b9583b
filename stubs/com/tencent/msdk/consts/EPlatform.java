package com.tencent.msdk.consts;

/**
 * Stand-in for the Tencent MSDK sign-in service's platform names.
 */
public enum EPlatform {
    ePlatform_None(0), ePlatform_Weixin(1), ePlatform_QQ(2);

    private final int mValue;

    EPlatform(int value) {
        mValue = value;
    }

    public int val() {
        return mValue;
    }
}
