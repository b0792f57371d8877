// Stand-in for the plug-in framework's UserWrapper: brings user plug-in results to the app and checks tokens with the login server.
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.framework.java.ElraVikUser;

import java.util.Hashtable;

public class UserWrapper {

	public static void onActionResult(InterfaceUser plugin, int code, String msg) {
		ElraVikUser.getInstance().getListener().onCallBack(code, msg);
	}

	/** Posts the fields to the login server named by the field server_url. */
	public static void getAccessToken(Context context, Hashtable<String, String> info, SdkHttpListener listener) {
		Wrapper.postForm(info.get("server_url"), info, listener);
	}
}
