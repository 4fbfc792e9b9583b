/*
 * Connects a plugin framework to the MSDK login platform (WGPlatform) and the Unipay payment
 * plugin, as one shared instance for both the user and payment adapters. initSDK must run first:
 * it reads the developer settings once, registers activity lifecycle forwarding, and then starts
 * either the login side or the payment side, depending on the adapter type. Login goes from
 * userLogin on the main thread to the observer's OnLoginNotify, then to getAccessToken for server
 * verification, and finally to the current ILoginCallback. By default that callback passes the
 * outcome to the user adapter. payInSDK and getExtParams both read the platform's stored login
 * record to get the open id, pf values and tokens for payment.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elravik.Util.SdkHttpListener;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.RelationRet;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import org.json.JSONObject;

public class TXMSDKWrapper { 

    private static final String LOG_TAG =TXMSDKWrapper.class.getSimpleName();
    private static final String PLUGIN_VERSION = "2.0.3_2.5.4a";
    private static final String SDK_VERSION = "2.5.4a";
    private static final String PLUGIN_ID = "131";
    private static final String CHANNEL = "TXMSDK";

    /**
     * Created lazily by getInstance, so the user and payment adapters share these fields;
     * whichever adapter initializes first decides the parsed settings.
     */
    private static TXMSDKWrapper mInstance = null;
    /**
     * Both adapters are later cast to UserTXMSDK and IAPOnlineTXMSDK, so only those concrete types
     * work here.
     */
    private InterfaceUser mUserAdapter = null;
    private InterfaceIAP mIAPAdapter = null;
    
    private boolean mDebug = false;
    private Context mContext = null;
    /**
     * Set only from the server verification in getAccessToken or through setLogined; isLogined()
     * also checks the platform's own login record.
     */
    private boolean isLogined = false;
    private boolean isInited = false;
    /**
     * Open id, overwritten by OnLoginNotify, by the verification response's common.uid and by
     * payInSDK.
     */
    private String sUid = "";
    private String mSQAppId = "";
    private String mSQAppKey = "";
    private String mWXAppId = "";
    private String mWXAppKey = "";
    private String mPayMode = "";
    private boolean mIsChangeMoney = false ;
    private String mEnvironment = "";
    private String mZoneId = "";
    /**
     * Stays 1 unless TCMSDKRate holds a number.
     */
    private int mRate = 1;
    private UnipayPlugAPI mUnipay = null;

    /**
     * Default receiver for login outcomes, passing success and failure alike to the user adapter's
     * actionResult; userLogin can replace it.
     */
    private ILoginCallback mLoginCallback = new ILoginCallback() {

        @Override
        public void onSuccessed(int code, String msg) {
            if (mUserAdapter != null) {
                ((UserTXMSDK) mUserAdapter).actionResult(code, msg);
            } else {
                LogD("mUserAdapter is null.ILoginCallback onSuccessed call actionResult fail.");
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            if (mUserAdapter != null) {
                ((UserTXMSDK) mUserAdapter).actionResult(code, msg);
            } else {
                LogD("mUserAdapter is null.ILoginCallback onFailed call actionResult fail.");
            }
        }

    };

    public static TXMSDKWrapper getInstance() {
        if ( mInstance == null) {
            mInstance = new TXMSDKWrapper();
        }
        return mInstance;
    }

    public ILoginCallback getLoginCallback() {
        return mLoginCallback;
    }

    /**
     * Parses the developer info and initializes the user or payment part,
     * depending on the type of the given adapter.
     * 
     * @param context
     * @param cpInfo
     * @param adapter an InterfaceUser or an InterfaceIAP
     * @return whether the wrapper is initialized
     */
    public boolean initSDK(Context context,Hashtable<String, String> cpInfo, Object adapter) {
        // The context must be an Activity, because initUser and the onDestroy forwarding cast it.
        mContext = context;
        if (!initDevelopinfo(cpInfo)) {
        	isInited = false;
        	return isInited;
        }
        
        isInited = true;
        // An adapter of neither type starts no SDK part but still gets true back.
        if((adapter instanceof InterfaceUser)) {
            this.mUserAdapter = (InterfaceUser)adapter;
            this.initUser();
        } else if((adapter instanceof InterfaceIAP)) {
            this.mIAPAdapter = (InterfaceIAP)adapter;
            this.initIAP();
        }
        
        isInited = true;
        return isInited;
    }

    /*
     * parse Developer info
     */
    private Boolean initDevelopinfo(Hashtable<String, String> cpInfo) {
    	// A second call, such as the payment adapter after the user adapter, skips parsing and
    	// returns true, so the first cpInfo's values remain in use.
    	if (isInited) {
    		return isInited;
    	}
    	
        mSQAppId = cpInfo.get("TCMSDKAppId");
        mSQAppKey = cpInfo.get("TCMSDKAppKey");
        // Missing QQ id or key returns false here, because isInited is still false at this point.
        if (mSQAppId == null || mSQAppKey == null) { // 必填项
            return isInited;
        }
        
        mWXAppId = cpInfo.get("TCMSDKwxAppId");
        mWXAppKey = cpInfo.get("TCMSDKwxAppKey");
        mPayMode = cpInfo.get("TCMSDKPayMode");
        String szIsChange = cpInfo.get("TCMSDKChangeMoney");
        // Only the exact string "true" enables it; "TRUE", "1" or null give false.
        mIsChangeMoney = szIsChange != null && szIsChange.equals("true") ? true : false;
        mEnvironment = cpInfo.get("TCMSDKEnvironment");
        mZoneId = cpInfo.get("TCMSDKZoneId");
        if (mZoneId == null) {
            mZoneId = "1";
        }
        
        String strRate = cpInfo.get("TCMSDKRate");
        // For example, "10" sets mRate to 10. If the value is not a number, Integer.parseInt
        // throws NumberFormatException, which leaves initSDK.
        if (strRate != null && !strRate.isEmpty()) {
            mRate = Integer.parseInt(strRate);
        }

        // Any TCMSDKEnvironment value is replaced here: debug mode gives "test", otherwise
        // "release". initIAP's setEnv and getExtParams use this value.
        mDebug = PluginHelper.getDebugModeStatus();
        if (mDebug) {
            mEnvironment = "test";
        } else {
            mEnvironment = "release";
        }
        
        // Registered only on the first successful parse, because later calls return early above.
        setActivityCallback();
        
        return true;
    }
    
    private void initUser() {
        // 初始化SDK
        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
        // The QQ pair is always set; the Weixin pair is added only when both its id and key are
        // non-empty.
        baseInfo.qqAppId = mSQAppId;
        baseInfo.qqAppKey = mSQAppKey;
        if (mWXAppId != null && !mWXAppId.isEmpty() && mWXAppKey != null && !mWXAppKey.isEmpty()) {
            baseInfo.wxAppId = mWXAppId;
            baseInfo.wxAppKey = mWXAppKey;
        }

        // The QQ app id also serves as the offer id, just as initIAP passes it to Unipay.
        baseInfo.offerId = mSQAppId;

        // Initialization and the observer must be in place before the launch intent is handled, so
        // that any login result it carries reaches OnLoginNotify.
        WGPlatform.Initialized((Activity) mContext, baseInfo);
        // 设置回调
        setSDKUserCallback();

        // 唤醒判断及处理唤醒信息
        if (WGPlatform
                .wakeUpFromHall(((Activity) mContext).getIntent())) {
            LogD("LoginPlatform is Hall");
        } else {
            LogD("LoginPlatform is not Hall");
           // 处理MSDK回调
            WGPlatform.handleCallback(((Activity) mContext).getIntent());
        }
    }
    
    /**
     * The callback is set before the service is bound; onDestroy unbinds it only when mUnipay
     * exists.
     */
    private void initIAP() {
        mUnipay = new UnipayPlugAPI(mContext);
        mUnipay.setCallBack(((IAPOnlineTXMSDK)mIAPAdapter).getSDKIAPCallback());
        mUnipay.bindUnipayService();
        mUnipay.setOfferId(mSQAppId);
        mUnipay.setEnv(mEnvironment);
        mUnipay.setLogEnable(mDebug);
    }

    /**
     * Replaces the callback that OnLoginNotify reports to. The result does not come back from
     * here; it arrives later through the observer.
     */
    public void userLogin(ILoginCallback listener) {
        mLoginCallback = listener;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WGPlatform.WGLoginWithLocalInfo();
            }
        });
    }
    
    /**
     * Posts codeInfo through UserWrapper. For example,
     * {"status":"ok","common":{"uid":"u1"},"ext":"x"} sets sUid to "u1" and calls onSuccessed(2,
     * "x"). Any other status gives onFailed(5), and so does a parse error such as a missing
     * "common" object.
     */
    public void getAccessToken(Hashtable<String, String> codeInfo,final ILoginCallback listener) {
        LogD("getAccessTokenParams:" + codeInfo.toString());
        UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                LogD("getAccessToken response:" + response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String status = jsonObj.optString("status");
                    if (status != null && status.equals("ok")) {
                        isLogined = true;
                        JSONObject commonObj = jsonObj.getJSONObject("common");
                        sUid = commonObj.optString("uid");
                        String ext = jsonObj.optString("ext");
                        if (ext == null) {
                            ext = "";
                        }
                        listener.onSuccessed(2, ext);
                    } else {
                        isLogined = false;
                        String errorCode = jsonObj.optString("error_no");
                        String error = jsonObj.optString("error");
                        // Joined without a separator; for example, error_no 12 and error "bad"
                        // become "error_no=12error=bad".
                        listener.onFailed(5, "error_no="+ errorCode +"error="+error);
                    }
                } catch (Exception e) {
                    LogE("getAccessToken response error", e);
                    isLogined = false;
                    listener.onFailed(5 ,"getAccessToken error");
                }
            }
            @Override
            public void onError() {
                isLogined = false;
                listener.onFailed(5 ,"getAccessToken onError");
            }
        });
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
    
    public String getSDKVersion() {
        return SDK_VERSION;
    }
    
    public String getPluginId() {
        return PLUGIN_ID;
    }

    /**
     * Reads the open id from the platform's login record, not from sUid.
     */
    public String getUserID() {
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);
        return loginRet.open_id;
    }

    public boolean isLogined() {
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);
        // Needs both the server verification flag and a record flag of 0.
        return isLogined && loginRet.flag == 0;
    }

    public void setLogined(boolean login) {
        this.isLogined = login;
    }
    
    public boolean isInited() {
        return isInited;
    }

    /**
     * Always returns true. A failure here is reported through payResult(1, ...) on the payment
     * adapter; otherwise the outcome comes through the Unipay callback set in initIAP. mUnipay
     * exists only after initIAP has run.
     */
    public boolean payInSDK(int money) {
        LogD("payInSDK(" + money + ") invaild");
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);
        
        if (loginRet.flag == 0) {
            String qqPayToken = "";
            String wxAccessToken = "";
            // A type 2 token is kept as the QQ pay token and a type 3 token as the Weixin access
            // token; if a type repeats, the last one in the list wins.
            for (TokenRet tr : loginRet.token) {
                switch (tr.type) {
                case 2:
                    qqPayToken = tr.value;
                    break;
                case 3:
                    wxAccessToken = tr.value;
                    break;
                default:
                    break;
                }
            }            
            sUid = loginRet.open_id;
            String userKey ="";
            String sessionId ="";
            String sessionType ="";
            String pf = loginRet.pf;
            String pfKey = loginRet.pf_key;
            // QQ uses the pay token with "openid"/"kp_actoken", and Weixin uses its access token
            // with "hy_gameid"/"wc_actoken". Any other platform leaves the key and both session
            // fields empty.
            if (loginRet.platform == EPlatform.ePlatform_QQ.val()) {
            	userKey = qqPayToken;
            	sessionId ="openid";
            	sessionType ="kp_actoken";
            } else if (loginRet.platform == EPlatform.ePlatform_Weixin.val()) {
            	sessionId="hy_gameid";
            	sessionType="wc_actoken";
            	userKey = wxAccessToken;
            }
            
            // 默认支付金额图标
            Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
    				mContext.getResources().getIdentifier("game_coin_icon","drawable",mContext.getPackageName()));
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
    		byte[] gameCoinIcon = baos.toByteArray();
    		
            try {
                // "APP" mode sends the given amount, e.g. money 60 becomes "60"; any other mode
                // or none leaves the amount to the payment UI.
                if ("APP".equals(mPayMode)) {
                    String gameCoinNum = String.valueOf(money);             
                    mUnipay.SaveGameCoinsWithNum(sUid,// 用户OpenId
                            userKey,// 用户openKey
                            sessionId,// platform 会话id
                            sessionType,// platform 会话类型
                            mZoneId,// 用户游戏服zoneid
                            pf,// 用户所选平台的PF值
                            pfKey,// 用户所选平台的Key
                            "common",// 固定填"common"
                            gameCoinNum,// 充值金额
                            mIsChangeMoney,// 金额是否可修改
                            gameCoinIcon);// 支付金额图标
                } else {
                    mUnipay.SaveGameCoinsWithoutNum(sUid,// 用户OpenId
                            userKey,// 用户openKey
                            sessionId,// platform 会话id
                            sessionType,// platform 会话类型
                            mZoneId, // 用户游戏服zoneid
                            pf,// 用户所选平台的PF值
                            pfKey,// 用户所选平台的Key
                            "common",// 固定填"common"
                            gameCoinIcon);// 支付金额图标                   
                }
            } catch (Exception e) {
            	// Only exceptions thrown by the Unipay calls reach this point; they are reported
            	// as payResult code 1.
            	LogE("payInSDK  error", e);
            	if (mIAPAdapter != null) {
                    ((IAPOnlineTXMSDK)mIAPAdapter).payResult(1, "payInSDK  error");
                } else {                 
                    LogD("mIAPAdapter is null.payInSDK call payResult fail.");
                }
            }
        } else {
			// A record flag other than 0 means no usable login, so nothing is sent to Unipay.
			if (mIAPAdapter != null)
				((IAPOnlineTXMSDK)mIAPAdapter).payResult(1, "get LoginRet fail");
			else
				LogD("mIAPAdapter is null.payInSDK call payResult fail.");			
		}
        return true;
    }
    
	public int getmRate(){
		return mRate;
	}
	
	public String getmEnvironment(){
		return mEnvironment;
	}	
	
    protected void setSDKUserCallback() {
        // The observer replaces any earlier one. Only OnLoginNotify acts: flags 0 and 2005 start
        // server verification, -2 starts an interactive login, 2007 asks for a Weixin token
        // refresh, and the rest report failure.
        WGPlatform.WGSetObserver(new WGPlatformObserver() {

            @Override
            public void OnWakeupNotify(WakeupRet wakeupRet) {
            }

            @Override
            public void OnLoginNotify(LoginRet loginRet) {
                LogD("OnLoginNotify(" + loginRet.desc + ")");
                String msg = loginRet.desc;
                switch (loginRet.flag) {
                case 0:
                    sUid = loginRet.open_id;
                    // Uses mLoginCallback as it is when the notification arrives, which may be the
                    // listener passed to userLogin.
                    getAccessToken(getInfo(sUid, loginRet.getAccessToken(), loginRet.pf, loginRet.platform),mLoginCallback);
                    break;
                case -2:
                    // Same Weixin check as in initUser. With Weixin configured, the user chooses
                    // in LoginChangeActivity; otherwise QQ login starts directly.
                    if (mWXAppId != null && !mWXAppId.isEmpty() && mWXAppKey != null && !mWXAppKey.isEmpty()) {
                        showLoginView();
                    } else {
                        WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
                    }
                    break; 
                case -3:
                case 1000:
                case 1003:
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 2000:
                case 2001:
                case 2008:
                    // These listed flags and any unlisted flag (see default) give code 5, while
                    // 1001, 2002 and 2003 give code 6; the message is the record's desc.
                    mLoginCallback.onFailed(5, msg);
                    break;
                case 1001:
                case 2002:
                case 2003:
                    mLoginCallback.onFailed(6, msg);
                    break;
                case 2005:
                    sUid = loginRet.open_id;
                    getAccessToken(getInfo(sUid, loginRet.getAccessToken(), loginRet.pf, loginRet.platform),mLoginCallback);
                    break;
                case 2007:
                    WGPlatform.WGRefreshWXToken();
                    break;
                default:
                    mLoginCallback.onFailed(5, msg);
                    break;
                }

            }

            @Override
            public void OnRelationNotify(RelationRet relationRet) {
            }
        });
    }
    
    protected void setActivityCallback() {
        // Forwards lifecycle events to WGPlatform: pause and resume directly, and new intents with
        // the same hall check used for the launch intent in initUser.
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                
            }
            
            @Override
            public void onStop() {
                
            }
            
            @Override
            public void onRestart() {
                
            }
            
            @Override
            public void onPause() {
                WGPlatform.onPause();
            }
            
            @Override
            public void onNewIntent(Intent intent) {
                if (WGPlatform.wakeUpFromHall(intent)) {
                    LogD("LoginPlatform is Hall");
                } else {
                    LogD("LoginPlatform is not Hall");
                   // 处理MSDK回调
                    WGPlatform.handleCallback(intent);
                }
            }
            
            @Override
            public void onResume() {
                WGPlatform.onResume();
            }
            
            @Override
            public void onDestroy() {
                // onDestory is the library's own method name.
                WGPlatform.onDestory((Activity)mContext);
                // payment service is only bound when the IAP part was initialized
                if (mUnipay != null) {
                    mUnipay.unbindUnipayService();
                }
            }
        });
    }

    protected void LogE(String msg, Exception e) {
        PluginHelper.LogE(LOG_TAG, msg, e);
    }

    protected void LogD(String msg) {
        // Logging failures are passed to LogE so that a debug log can never break the caller.
        try {
            PluginHelper.LogD(LOG_TAG, msg);
        }
        catch (Exception e) {
            LogE("LogD error",e);
        }
    }

    /**
     * Builds the request for getAccessToken. For a platform other than QQ or Weixin, "type" is
     * left out; a null openid, openkey or pf makes Hashtable.put throw NullPointerException.
     */
    private Hashtable<String, String> getInfo(String openid, String openkey, String pf,int platform) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        info.put("plugin_id", getPluginId());
        info.put("channel", CHANNEL);
        info.put("openid", openid);
        info.put("openkey", openkey);
        info.put("pf", pf);
        if (platform == EPlatform.ePlatform_QQ.val()) {
            info.put("type", "ePlatform_QQ");
        } else if (platform == EPlatform.ePlatform_Weixin.val()) {
            info.put("type", "ePlatform_Weixin");
        }
        return info;
    }
    
    /**
     * Fills orderInfo with txmsdk_* entries and returns true only when the login record flag is 0;
     * otherwise orderInfo is left unchanged and false is returned.
     */
    public Boolean getExtParams(Hashtable<String, String> orderInfo) {
        LoginRet loginRet = new LoginRet();
        WGPlatform.WGGetLoginRecord(loginRet);
        
        if (loginRet.flag == 0) {

            for (TokenRet tr : loginRet.token) {
                switch (tr.type) {
                // Types 1 and 3 both write txmsdk_access_token, so whichever comes later in the
                // token list wins.
                case 1:
                    orderInfo.put("txmsdk_access_token", tr.value);
                    break;
                case 2:
                    orderInfo.put("txmsdk_pay_token", tr.value);
                    break;
                case 3:
                    orderInfo.put("txmsdk_access_token", tr.value);
                    break;
                default:
                    break;
                }
            }
            
            orderInfo.put("txmsdk_openid", loginRet.open_id);
            orderInfo.put("txmsdk_pf", loginRet.pf);
            orderInfo.put("txmsdk_pfkey", loginRet.pf_key);
            
            if (loginRet.platform == EPlatform.ePlatform_QQ.val()) {
                orderInfo.put("txmsdk_type", "ePlatform_QQ");
            } else if (loginRet.platform == EPlatform.ePlatform_Weixin.val()) {
                orderInfo.put("txmsdk_type", "ePlatform_Weixin");
            }
            
            // Zone and environment come from initDevelopinfo, so getExtParams depends on initSDK
            // having run.
            orderInfo.put("txmsdk_zoneid", mZoneId);
            orderInfo.put("txmsdk_env", getmEnvironment());
           
            return true;
        }
        return false;
    }
    
    private void showLoginView(){
        // Opens the login selection screen from mContext, which OnLoginNotify uses only when
        // Weixin credentials are configured.
        Intent i = new Intent();
        i.setClass(mContext, LoginChangeActivity.class);
        mContext.startActivity(i);     
    }
}
