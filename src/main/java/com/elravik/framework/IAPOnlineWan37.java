/*
 * Implements the in-app payment interface for the Wan37 SDK. The constructor initializes the SDK
 * on the main thread and reports the outcome as a pay result; payForProduct then checks init,
 * network and login state before handing off to addPayment. addPayment validates the product
 * fields, computes a whole-unit amount and requests an order id from the server; on an "ok"
 * response, payOnline passes the product name, the amount and that id to the SDK's pay call. All
 * pay outcomes go through the static payResult to IAPWrapper.onPayResult with the most recently
 * constructed instance, and mOrderId holds the id from the latest successful order request.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.fivegwan.multisdk.api.ResultListener;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineWan37 implements InterfaceIAP {
    private static final String LOG_TAG = "IAPOnlineWan37";
    private static final int PAY_RESULT = 1000;
    /**
     * Set by the constructor and read by the static payResult, so results are always attributed to
     * the most recently created instance.
     */
    private static InterfaceIAP mIAPOnline = null;
    /**
     * Static, so setDebugMode on any instance toggles LogD output for every instance of this
     * class.
     */
    private static boolean mDebug = false;
    /**
     * Sent as order_type in every order-id request.
     */
    private static final String ORDER_TYPE = "113";
    private Activity mActivity = null;
    /**
     * Empty until an order-id response with status ok arrives, and overwritten by each later
     * successful request; both payOnline and getOrderId read it.
     */
    private String mOrderId = "";

    public IAPOnlineWan37(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        mIAPOnline = this;

        // Starts SDK initialization at once; the init outcome reaches listeners through payResult,
        // which is why mIAPOnline is assigned first.
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
    	PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
            	// This callback sends its events to the user plugin's listener through
            	// UserWan37.mUserInterface, not to the pay listener: success gives code 15, a
            	// failure with ment equal to 1 gives 6, and any other failure gives 16.
            	boolean isInit = Wan37Wrapper.initSDK(mActivity,cpInfo,new ILoginCallback() {
					
					@Override
					public void onSuccessed(int ment, String message) {
						 UserWrapper.onActionResult(UserWan37.mUserInterface, 15, message);
					}
					
					@Override
					public void onFailed(int ment, String message) {
						  if (1 == ment)
		                    {
		                        UserWrapper.onActionResult(UserWan37.mUserInterface, 6,
		                                message);
		                    }
		                    else
		                    {
		                        UserWrapper.onActionResult(UserWan37.mUserInterface, 16,
		                                message);
		                    }
					}
				});
            	// The init outcome is reported as pay result 5 on success or 6 on failure, not
            	// through the user listener.
            	if(isInit){
            	    payResult(5, "");
            	}else{
            	    payResult(6, "initSDK failed!");
            	    LogD("initSDK failed!");
            	}
            }
        });
    }

    @Override
    public void payForProduct(final Hashtable<String, String> cpInfo) {
        // The raw product map is logged behind its own debug check, so its toString call is
        // skipped when debug is off.
        if (mDebug) {
            LogD("payForProductParams: " + cpInfo.toString());
        }
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// When the SDK is not inited, only a debug log is written and no pay result is
            	// sent, so the caller gets no callback in this case.
            	if (!Wan37Wrapper.isInited()) {
                    LogD("inited failed!");
                } else if (!Wan37Wrapper.networkReachable(mActivity)) {
                    payResult(1, "Network not available!");
                } else {
                    // 控制未登录也可以支付,如果未登录，登录之后再支付
                    if (cpInfo == null) {
                        LogD("ProductInfo error!");
                        payResult(IAPWrapper.PAYRESULT_FAIL, "ProductInfo error!");
                    } else {
                        // Both branches end in addPayment, which checks login state again to
                        // decide whether user_id is sent.
                        if (Wan37Wrapper.isLogined()) {
                            addPayment(cpInfo);
                        } else {
                            // If this login fails, PAYRESULT_FAIL is reported and the product map
                            // is not kept for a later attempt.
                            Wan37Wrapper.userLogin(mActivity, new ILoginCallback() {

                                @Override
                                public void onSuccessed(int ment, String message) {
                                    addPayment(cpInfo);
                                }

                                @Override
                                public void onFailed(int ment, String message) {
                                    payResult(IAPWrapper.PAYRESULT_FAIL, "Login failed");
                                }

                            });
                        }
                    }
				}
            }
        });
       
    }

    /**
     * The order request is asynchronous, so the SDK pay step starts only from inside its response
     * handler.
     */
    private void addPayment(final Hashtable<String, String> info) {
        try {
             String productId = info.get("Product_Id");
             String productPrice = info.get("Product_Price");
             String productName = info.get("Product_Name");
             String productCount = info.get("Product_Count");
             String roleId = info.get("Role_Id");
             String roleName = info.get("Role_Name");
             String serverId = info.get("Server_Id");
             // A missing required key ends here with pay result 4 and no network request; EXT is
             // optional.
             if (productId == null || productPrice == null || productName == null || productCount == null
                     || roleId == null || roleName == null || serverId == null) {
                 payResult(4, "something is null");
                 return;
             }
             String ext = info.get("EXT");
             // A non-numeric price or count throws NumberFormatException, which the outer catch
             // reports as PAYRESULT_FAIL.
             float fproductPrice = Float.parseFloat(productPrice);
             int iproductCount = Integer.parseInt(productCount);
             float allAmount = fproductPrice * iproductCount;

             // The total is rounded to two decimals, then truncated to whole units with a floor of
             // 1: price 6.5 times count 3 gives 19.5, formatted as 19.50 and sent as 19; price 0.5
             // times count 1 gives 0.5, which truncates to 0 and is raised to 1.
             String floatAmount = String.format("%1$03.2f", allAmount);
             Float fl = Float.valueOf(floatAmount);
             int req_amount = fl.intValue(); // 取整后的金额，最少为1
             req_amount = req_amount < 1 ? 1 : req_amount;
             final String amount = req_amount + "";
             Hashtable<String, String> getOrderIdParams = new Hashtable<String, String>();
             getOrderIdParams.put("uapi_key", Wan37Wrapper.getUApiKey()); //平台授权key
             getOrderIdParams.put("uapi_secret", Wan37Wrapper.getUApiSecret());// 平台授权密钥
             getOrderIdParams.put("order_type", ORDER_TYPE);// 充值项目类型：平台币充值为113
             getOrderIdParams.put("money", amount);// 本次需要充值的金额
             // user_id is sent only when a session exists at this moment; the order request itself
             // does not require login.
             if (Wan37Wrapper.isLogined()) {
                 getOrderIdParams.put("user_id", Wan37Wrapper.getUserID());
             }
             getOrderIdParams.put("game_user_id", roleId);// 游戏角色id
             getOrderIdParams.put("game_server_id", serverId);// 服务器id
             getOrderIdParams.put("product_id", productId);// 游戏商品id 
             getOrderIdParams.put("product_name", productName);//游戏商品名称
             getOrderIdParams.put("coin_num", productCount);// 游戏币数量
             // An empty EXT is treated like a missing one, and private_data is omitted.
             if (ext != null && ext.length() > 0) {
                 getOrderIdParams.put("private_data", ext);// 游戏扩展备注
             }
             LogD("getOrderIdParams:" + getOrderIdParams.toString());
             IAPWrapper.getPayOrderId(mActivity, getOrderIdParams, new SdkHttpListener() {
                 @Override
                 public void onResponse(String response) {
                     LogD("getOrderIdResponse:" + response);
                     try {
                         JSONObject json = new JSONObject(response);
                         // A malformed body, or a response without status or data.order_id, throws
                         // JSONException and ends as PAYRESULT_FAIL through the inner catch.
                         if (json.getString("status").equals("ok")) {
                             JSONObject jsonData = json.getJSONObject("data");
                             // Stored before payOnline runs, because payOnline reads mOrderId
                             // instead of taking the id as a parameter.
                             mOrderId = jsonData.getString("order_id");
                             HashMap<String, String> payOnlineInfo = new HashMap<String, String>();
                             // amount is the whole-unit string computed above, so the integer
                             // parse in payOnline succeeds for it.
                             payOnlineInfo.put("amount", amount);
                             payOnlineInfo.put("productName", productName);
                             payOnlineInfo.put("productDesc", productName);
                             
                             PluginWrapper.runOnMainThread(new Runnable() {
                                 public void run() {
                                	 payOnline(payOnlineInfo);
                                 }
                             });
                         } else {
                             payResult(IAPWrapper.PAYRESULT_FAIL, "getPayOrderId failed");
                         }
                     } catch (JSONException e) {
                         e.printStackTrace();
                         payResult(IAPWrapper.PAYRESULT_FAIL, "getPayOrderId failed" + e.toString());
                     }

                 }

                 @Override
                 public void onError() {
                     payResult(IAPWrapper.PAYRESULT_FAIL, "getPayOrderId->onError");
                 }
             });
        } catch (Exception e) {
            LogE("Error during payment", e);
            payResult(IAPWrapper.PAYRESULT_FAIL, "getPayOrderId failed " + e.toString());
        }
       
    }

    /**
     * The order id is read from mOrderId when the posted task runs, so a newer successful order
     * request would change the id used here.
     */
    private void payOnline(HashMap<String, String> payOnlineInfo) {
        final String productName = payOnlineInfo.get("productName");
        final int amount = Integer.valueOf(payOnlineInfo.get("amount"));
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                    try {
                    	// SDK success is reported as pay result 0 with the Bundle's string form as
                    	// the message; SDK failure forwards the SDK's message with PAYRESULT_FAIL
                    	// and drops its code.
                    	Wan37Wrapper.pay(productName, amount, mOrderId, "S1", new ResultListener() {

                            @Override
                            public void onSuccess(Bundle data) {
                                LogD("bundle:" + data.toString());
                                payResult(0, data.toString());
                            }

                            @Override
                            public void onFailture(int code, String msg) {
                                // code：错误码
                                // msg：错误信息
                                payResult(IAPWrapper.PAYRESULT_FAIL, msg);
                            }

                        });
                    } catch (Exception e) {
                        // Only exceptions thrown synchronously by the pay call land here; callback
                        // outcomes arrive through the listener.
                        payResult(IAPWrapper.PAYRESULT_FAIL, "Unknown Error");
                        LogE("Unknown Error!", e);
                    }
               

            }

        });

    }

    @Override
    public void setDebugMode(boolean debug) {
        mDebug = debug;

    }

    @Override
    public String getSDKVersion() {
        return Wan37Wrapper.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return Wan37Wrapper.getPluginVersion();
    }

    @Override
    public String getPluginId() {
        return Wan37Wrapper.getPluginId();
    }

    /**
     * 返回服务器下发的订单号
     */
    @Override
    public String getOrderId() {
        return mOrderId;
    }

    private void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    /**
     * Debug lines are dropped unless setDebugMode(true) was called, while LogE always writes.
     */
    private void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }

    /**
     * Static, so callbacks and the constructor's init task can report without an instance
     * reference; each result goes to mIAPOnline and is also always logged under the tag wan37,
     * whatever the debug setting.
     */
    private static void payResult(int ret, String msg) {
        IAPWrapper.onPayResult(mIAPOnline, ret, msg);
        Log.d("wan37","payResult: "+ret+" msg : "+msg);
    }

}
