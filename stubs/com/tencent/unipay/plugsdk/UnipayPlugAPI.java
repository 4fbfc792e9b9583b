package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

/**
 * Stand-in for the Unipay billing service (not rebuilt): every call is logged, and a pay is
 * answered through the callback as unpaid (cancelled, resultCode 2). Only a test sets
 * sResultCode and sPayState to a paid answer.
 */
public class UnipayPlugAPI {
    private static final String TAG = "UnipayPlugAPI";
    private static int sResultCode = 2;
    private static int sPayState = -1;
    private IUnipayServiceCallBack mCallBack = null;

    /**
     * The context is ignored here.
     */
    public UnipayPlugAPI(Context context) {
    }

    public void setCallBack(IUnipayServiceCallBack callBack) {
        mCallBack = callBack;
    }

    public void bindUnipayService() {
        Log.d(TAG, "bindUnipayService");
    }

    public void unbindUnipayService() {
        Log.d(TAG, "unbindUnipayService");
    }

    public void setOfferId(String offerId) {
        Log.d(TAG, "setOfferId:" + offerId);
    }

    public void setEnv(String env) {
        Log.d(TAG, "setEnv:" + env);
    }

    public void setLogEnable(boolean enable) {
        Log.d(TAG, "setLogEnable:" + enable);
    }

    public void SaveGameCoinsWithNum(String userId, String userKey, String sessionId, String sessionType,
            String zoneId, String pf, String pfKey, String acctType, String saveValue, boolean isCanChange,
            byte[] resData) {
        Log.d(TAG, "SaveGameCoinsWithNum userId=" + userId + " sessionType=" + sessionType + " zoneId=" + zoneId
                + " saveValue=" + saveValue + " icon=" + resData.length + " bytes");
        answer(Integer.parseInt(saveValue));
    }

    public void SaveGameCoinsWithoutNum(String userId, String userKey, String sessionId, String sessionType,
            String zoneId, String pf, String pfKey, String acctType, byte[] resData) {
        Log.d(TAG, "SaveGameCoinsWithoutNum userId=" + userId + " sessionType=" + sessionType + " zoneId=" + zoneId
                + " icon=" + resData.length + " bytes");
        answer(0);
    }

    /**
     * Posts a fixed answer built from the static codes, with no pay screen, whereas the Unipay
     * service shows its own payment screen and reports what the user did.
     */
    private void answer(final int saveNum) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean paid = sResultCode == 0;
                try {
                    mCallBack.UnipayCallBack(sResultCode, 0, sPayState, 0, paid ? saveNum : 0,
                            paid ? "paid" : "cancelled", "");
                } catch (RemoteException e) {
                    Log.e(TAG, "UnipayCallBack error", e);
                }
            }
        });
    }
}
