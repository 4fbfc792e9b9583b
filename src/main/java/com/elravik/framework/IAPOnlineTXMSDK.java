/*
 * Runs an in-app purchase through a payment SDK wrapped by TXMSDKWrapper. The constructor starts
 * SDK init on the main thread. payForProduct then checks init, network and login, getPayOrderId
 * gets an order id and balance from the server, and payInSDK charges in the SDK only the part the
 * balance does not cover. mOrderId and mBalance are set by the order step and read later by
 * payInSDK and by the server notifications. Outcomes go through payResult, and each server
 * notification is signed with an MD5 of its sorted key=value pairs.
 */
package com.elravik.framework;

import android.content.Context;
import android.os.RemoteException;

import com.elravik.Util.SdkHttpListener;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBack;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineTXMSDK implements InterfaceIAP {
	private final static String LOG_TAG = "IAPTXMSDK";
	/**
	 * Put into every order request as order_type.
	 */
	private final static String ORDER_TYPE = "165";

	private Context mContext = null;
	private InterfaceIAP mAdapter = null;
	/**
	 * Empty until a successful order response, and sent as txmsdk_order_id with each server
	 * notification.
	 */
	private String mOrderId = "";
	/**
	 * Balance from the order response: subtracted from the charge in payInSDK and added to saveNum
	 * in the callback notification.
	 */
	private int mBalance = 0;
	private float mMoney = 0;

	private  String notifyUrl="http://pay.notify-server.example/v5/TXMSDKPayNotice/payNotice/";
	public String getOrderId() {
		return mOrderId;
	}

	public IAPOnlineTXMSDK(Context context) {
		mContext = context;
		// The same object is passed to initSDK and onPayResult, and its class selects the notify
		// URL through replaceNotifyURL.
		mAdapter = this;
		// Init is posted to the main thread, so its outcome arrives later through payResult, not
		// as a return value here.
		configDeveloperInfo(PluginHelper.getParamsInfo());
	}

	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return TXMSDKWrapper.getInstance().getPluginId();
	}
	
	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return TXMSDKWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return TXMSDKWrapper.getInstance().getSDKVersion();
	}
	
	@Override
	public void payForProduct(final Hashtable<String, String> curCPInfo) {
		LogD("payForProduct(" + curCPInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The checks run in order (init, then network, then login), and a failing check
				// reports and stops before any order is requested.
				if (!TXMSDKWrapper.getInstance().isInited()) {
					payResult(1, "init fail");
					return;
				}
				if (!PluginHelper.networkReachable(mContext)) {
					payResult(3,
							"Network not available!");
					return;
				}
				if (TXMSDKWrapper.getInstance().isLogined()) {
					getPayOrderId(curCPInfo);
				} else {
					// When the user is not logged in, a successful login continues with the same
					// product info.
					TXMSDKWrapper.getInstance().userLogin(
							new ILoginCallback() {

								@Override
								public void onSuccessed(int res, String msg) {
									getPayOrderId(curCPInfo);
								}

								@Override
								public void onFailed(int res, String msg) {
									payResult(1,"login fail,msg:"+msg);
								}

							});
				}
			}
		});
	}

	@Override
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				if (TXMSDKWrapper.getInstance().initSDK(mContext, cpInfo,
						mAdapter)) {
					payResult(5, "initSDK true");
				} else {
					payResult(6, "initSDK false");
				}
			}
		});
	}

	private void getPayOrderId(
			final Hashtable<String, String> productInfo) {
		// A null order info is reported as code 4 without a request.
		Hashtable<String, String> orderInfo = IAPWrapper.getOrderInfo(
				productInfo,
				TXMSDKWrapper.getInstance().getUserID());
		if (orderInfo == null) {
			payResult(4, "something is null");
			return;
		}
		orderInfo.put("order_type", ORDER_TYPE);
		orderInfo.put("plugin_id", getPluginId());
		// getExtParams adds SDK fields to orderInfo, and a false return aborts with code 1.
		if (!TXMSDKWrapper.getInstance().getExtParams(orderInfo)) {
			payResult(1,"getExtParams is false");
			return;
		}
		LogD("orderInfo:" + orderInfo.toString());

		IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {

			@Override
			public void onResponse(String msg) {
				LogD("getPayOrderId onResponse:" + msg);
				try {

					// A missing key or a non-JSON body throws JSONException, which is caught below
					// and reported as code 1.
					JSONObject jsonObject = new JSONObject(msg);
					String status = jsonObject.getString("status");
					if (status != null && status.equals("ok")) {
						JSONObject dataObj = jsonObject
								.getJSONObject("data");
						mOrderId = dataObj.getString("order_id");
						JSONObject expand = dataObj
								.getJSONObject("order_expand");
						// Only an ext of "0" goes on to payment, and any other value fails.
						if (expand.getString("ext").equals("0")) {
							mBalance=Integer.parseInt(expand.getString("balance"));
							payInSDK(productInfo);
						} else {
							payResult(1,
									"getPayOrderId: get balance fail");
						}
					} else {
						payResult(1, "status error");
					}
				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1,
							"getPayOrderId response error");
				}

			}

			@Override
			public void onError() {
				payResult(1, "getPayOrderId onError");

			}
		});
	}

	private void payInSDK(Hashtable<String, String> productInfo) {
		
		try {
			String strPrice = productInfo.get("Product_Price");
			String strCount = productInfo.get("Product_Count");
			// A missing price or count throws here, and the catch below reports code 1.
			float price = Float.parseFloat(strPrice);
			float count = Float.parseFloat(strCount);
			mMoney = price * count;
			// Example: price 6 and count 2 give mMoney 12. With a rate of 10 that is orderNum 120,
			// and a balance of 50 leaves num 70 to charge in the SDK. The cast truncates, so 0.1
			// becomes 0 and is raised to 1.
			int orderNum = (int) (TXMSDKWrapper.getInstance().getmRate() * mMoney);
			if (orderNum<1) {
				orderNum=1;
			}
			final int num = orderNum - mBalance; 	 // 实际需要支付的金额
			LogD("payment num="+num);
			
			// A positive remainder opens the SDK payment, whose result arrives through
			// getSDKIAPCallback. Otherwise the balance covers the whole order, and the server is
			// told with no SDK charge.
			if(num>0){				
				PluginWrapper.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						TXMSDKWrapper.getInstance().payInSDK(num);
					}
				});
			}else{
				notifyElraVikServer(orderNum);
			}
		} catch (Exception e) {
			LogE("payInSDK error",e);
			payResult(1, "payInSDK error");
		}
	}

	/**
	 * A null exception logs only the message.
	 */
	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	/**
	 * A logging failure is caught and sent to LogE, so logging never stops the payment flow.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	public void payResult(int ret, String msg) {
		LogD("payResult( " + ret + ", " + msg + ") invoked!");
		IAPWrapper.onPayResult(mAdapter, ret, msg);
	}

	/**
	 * Each call builds a new stub, so any state belongs to this object and not to the callback.
	 */
	public IUnipayServiceCallBack.Stub getSDKIAPCallback() {
		return new IUnipayServiceCallBack.Stub() {
			@Override
			public void UnipayCallBack(int resultCode, int payChannel,
					int payState, int provideState, int saveNum,
					String resultMsg, String extendInfo)
					throws RemoteException {
				LogD("UnipayCallBack:resultCode=" + resultCode	+ ",payChannel=" + payChannel
						+ ",payState=" + payState	+ ",provideState="
						+ provideState + ",saveNum=" + saveNum + ",resultMsg="	+ resultMsg
						+ ",extendInfo=" + extendInfo);
				// 通知anysdk后台
				notifyElraVikServer(resultCode, payChannel, payState,
						provideState, saveNum, resultMsg, extendInfo);
				
				// resultCode 0 is decided by payState: -1 and 0 give 0, 1 gives 2, and anything
				// else gives 1. resultCode 2 gives 2, and every other resultCode gives 1.
				switch (resultCode) {
				case 0:
					
					switch (payState) {
					case -1:
					case 0:
						payResult(0, "payState:"+payState+ " Msg:"+resultMsg);
						break;
					case 1:
						payResult(2, "payState:"+payState+ " Msg:"+resultMsg);
						break;
					case 2:
						payResult(1, "payState:"+payState+ " Msg:"+resultMsg);
						break;
					default:
						payResult(1, "payState:"+payState+ " Msg:"+resultMsg);
						break;
					}

					break;
				case -2:
				case -1:
					payResult(1, "resultCode:"+resultCode+" Msg:" + resultMsg);
					break;
				case 2:
					payResult(2, "resultCode:"+resultCode+" Msg:" + resultMsg);
					break;
				default:
					payResult(1, "resultCode:"+resultCode+" Msg:" + resultMsg);
				}
			}

			@Override
			public void UnipayNeedLogin() throws RemoteException {
				// A login request from the SDK ends the purchase with code 1 and no retry.
				payResult(1, "UnipayNeedLogin");
			}
		};
	}

	/**
	 * Used when the balance already covers the order: only an exact "SUCCESS" reply reports 0, and
	 * any other reply or an error reports 1.
	 */
	protected void notifyElraVikServer(int orderNum){
		Hashtable<String, String> sendInfo = new Hashtable<String, String>();
		sendInfo.put("txmsdk_is_payment", "false");
		sendInfo.put("txmsdk_money", String.valueOf(orderNum));
		notifyElraVikServer(sendInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				LogD("sendToElraVik response:" + msg);
				if (msg.equals("SUCCESS")) {
					payResult(0, msg);
				} else {
					payResult(1, msg);
				}
			}

			@Override
			public void onError() {
				LogD("sendToElraVik onError");
				payResult(1,
						"sendToElraVik onError");
			}
		});
	}
	
	/**
	 * Sends the SDK result fields with mBalance plus saveNum as the money. The purchase outcome
	 * comes from the callback's switch, not from this request.
	 */
	protected void notifyElraVikServer(int resultCode, int payChannel,
			int payState, int provideState, int saveNum, String resultMsg,
			String extendInfo) {
		Hashtable<String, String> sendInfo = new Hashtable<String, String>();
		sendInfo.put("iap_resultCode", String.valueOf(resultCode));
		sendInfo.put("iap_payChannel", String.valueOf(payChannel));
		sendInfo.put("iap_payState", String.valueOf(payState));
		sendInfo.put("iap_provideState", String.valueOf(provideState));
		sendInfo.put("iap_saveNum", String.valueOf(saveNum));
		sendInfo.put("iap_resultMsg", resultMsg);
		sendInfo.put("iap_extendInfo", extendInfo);
		sendInfo.put("txmsdk_is_payment", "true");
		sendInfo.put("txmsdk_money", String.valueOf(mBalance+saveNum));
		
		notifyElraVikServer(sendInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				LogD("sendToElraVik response:" + msg);
			}

			@Override
			public void onError() {
				LogD("sendToElraVik onError");
			}
		});
	}
	

	/**
	 * getExtParams must succeed first, and on failure the listener's onError runs instead of a
	 * request. The order id is then added, so it is covered by the signature.
	 */
	protected void notifyElraVikServer(Hashtable<String, String> sendInfo,
			SdkHttpListener httpListener) {
		if (!TXMSDKWrapper.getInstance().getExtParams(sendInfo)) {
			LogD("notifyElraVikServer getExtParams false");
			httpListener.onError();
		} else {
			sendInfo.put("txmsdk_order_id", mOrderId);
			String[] keys = new String[sendInfo.size()];
			Object[] temp = sendInfo.keySet().toArray();
			int i;
			for (i = 0; i < temp.length; i++) {
				keys[i] = temp[i].toString();
			}
			// sign over the sorted key=value pairs
			Arrays.sort(keys);
			StringBuffer stringBuffer = new StringBuffer();
			for (i = 0; i < keys.length; i++) {
				if (i == 0)
					stringBuffer.append(keys[i] + "=" + sendInfo.get(keys[i]));
				else
					stringBuffer.append("&" + keys[i] + "="
							+ sendInfo.get(keys[i]));
			}
			sendInfo.put("sign", getMd5(stringBuffer.toString()));
			sendInfo.put("server_url",
					IAPWrapper.replaceNotifyURL(mAdapter.getClass(), notifyUrl));

			LogD("notifyElraVikServer params:" + sendInfo.toString());
			PluginHelper.pluginHttp(mContext, sendInfo, httpListener);
		}
	}


	/**
	 * Returns 32 lowercase hex digits, each byte padded to two digits, so 0x0a becomes "0a". If
	 * hashing throws, the input string is returned unchanged.
	 */
	protected String getMd5(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			byte[] bytes = str.getBytes("UTF-8");
			byte[] results = messageDigest.digest(bytes);
			StringBuffer hexValue = new StringBuffer();
			for (int i = 0; i < results.length; i++) {
				int val = results[i] & 0xff;
				if (val < 16) {
					hexValue.append("0");
				}
				hexValue.append(Integer.toHexString(val));
			}
			str = hexValue.toString();
		} catch (NoSuchAlgorithmException e) {
			LogE("getMd5 NoSuchAlgorithmException", e);
		} catch (UnsupportedEncodingException e) {
			LogE("getMd5 UnsupportedEncodingException", e);
		}
		return str;
	}

}
