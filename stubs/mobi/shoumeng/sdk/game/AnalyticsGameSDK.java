// Stand-in for the analytics SDK: logs each call it gets.
package mobi.shoumeng.sdk.game;

import android.content.Context;
import android.util.Log;

public class AnalyticsGameSDK {
	private static final String TAG = "AnalyticsGameSDK";
	private static final AnalyticsGameSDK instance = new AnalyticsGameSDK();

	public static void initSDK(Context context) {
		Log.d(TAG, "initSDK");
	}

	public static AnalyticsGameSDK getInstance() {
		return instance;
	}

	public void active(Context context, String channelId) {
		Log.d(TAG, "active " + channelId);
	}

	public void login(Context context, String userId, String loginAccount, String channelId) {
		Log.d(TAG, "login " + userId + " " + loginAccount + " " + channelId);
	}

	public static void sdkDestroy(Context context) {
		Log.d(TAG, "sdkDestroy");
	}
}
