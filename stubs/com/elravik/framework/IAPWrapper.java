// Stand-in for the plug-in framework's IAPWrapper: brings pay plug-in results to the app and asks the order server for an order id.
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.framework.java.AnySDKIAP;

import java.util.Hashtable;

public class IAPWrapper {
	public static final int PAYRESULT_FAIL = 1;
	private static final String ORDER_SERVER = "http://order.elravik.com/api/getPayOrderId.php";

	public static void onPayResult(InterfaceIAP plugin, int code, String msg) {
		AnySDKIAP.getInstance().getListener().onCallBack(code, msg);
	}

	public static void getPayOrderId(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
		Wrapper.postForm(ORDER_SERVER, info, listener);
	}
}
