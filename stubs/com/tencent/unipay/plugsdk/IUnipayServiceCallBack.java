package com.tencent.unipay.plugsdk;

import android.os.RemoteException;

/**
 * Stand-in for the Unipay billing service's callback.
 */
public interface IUnipayServiceCallBack {
    void UnipayCallBack(int resultCode, int payChannel, int payState, int provideState, int saveNum,
            String resultMsg, String extendInfo) throws RemoteException;

    void UnipayNeedLogin() throws RemoteException;

    /**
     * Unlike an AIDL-generated Stub, this one is no Binder.
     */
    abstract class Stub implements IUnipayServiceCallBack {
    }
}
