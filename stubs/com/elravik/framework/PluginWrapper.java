// Stand-in for the plug-in framework's PluginWrapper: runs plug-in tasks on the main thread and forwards the activity life cycle.
package com.elravik.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	private static IActivityCallback sCallback;

	/**
	 * Always posts, even from the main thread, so a result reaches a listener that the caller
	 * registers right after its call.
	 */
	public static void runOnMainThread(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sCallback = callback;
	}

	public static void onResume() {
		if (sCallback != null) {
			sCallback.onResume();
		}
	}

	public static void onPause() {
		if (sCallback != null) {
			sCallback.onPause();
		}
	}

	public static void onRestart() {
		if (sCallback != null) {
			sCallback.onRestart();
		}
	}

	public static void onNewIntent(Intent intent) {
		if (sCallback != null) {
			sCallback.onNewIntent(intent);
		}
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sCallback != null) {
			sCallback.onActivityResult(requestCode, resultCode, data);
		}
	}
}
