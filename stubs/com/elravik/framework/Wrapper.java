// Stand-in for the plug-in framework's Wrapper: the developer info and the form request the plug-ins send to servers.
package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elravik.Util.SdkHttpListener;
import com.fgwansdk.net.HttpRequester;
import com.fgwansdk.request.RequestParams;

import java.util.Hashtable;
import java.util.Map;

public class Wrapper {
	/** Filled by ElraVik.initPluginSystem. */
	private static final Hashtable<String, String> sDeveloperInfo = new Hashtable<String, String>();

	public static Hashtable<String, String> getDeveloperInfo() {
		return sDeveloperInfo;
	}

	/**
	 * Posts the fields as a form on a worker thread. The listener hears on the main thread:
	 * onResponse with the body for HTTP 200, otherwise onError.
	 */
	static void postForm(String url, Hashtable<String, String> fields, final SdkHttpListener listener) {
		RequestParams params = new RequestParams();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			params.put(field.getKey(), field.getValue());
		}
		HttpRequester.requestUrl(url, params, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == 1) {
					listener.onResponse(message.obj.toString());
				} else {
					listener.onError();
				}
			}
		});
	}
}
