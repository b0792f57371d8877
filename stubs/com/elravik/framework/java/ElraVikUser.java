// Stand-in for the plug-in framework's ElraVikUser: the app's handle on the user plug-in.
package com.elravik.framework.java;

import android.util.Log;

import com.elravik.framework.InterfaceUser;

import java.util.Map;

import org.json.JSONObject;

public class ElraVikUser {
	private static final String LOG_TAG = "ElraVikUser";
	private static final ElraVikUser sInstance = new ElraVikUser();
	/** Set by ElraVik; null before init and after release. */
	InterfaceUser mPlugin;
	private ElraVikListener mListener;

	public static ElraVikUser getInstance() {
		return sInstance;
	}

	public void setListener(ElraVikListener listener) {
		mListener = listener;
	}

	public ElraVikListener getListener() {
		return mListener;
	}

	public void login() {
		mPlugin.login();
	}

	public boolean isLogined() {
		return mPlugin != null && mPlugin.isLogined();
	}

	public String getUserID() {
		return mPlugin.getUserID();
	}

	public String getPluginId() {
		return mPlugin.getPluginId();
	}

	public String getPluginName() {
		return mPlugin.getClass().getSimpleName();
	}

	public boolean isFunctionSupported(String functionName) {
		return mPlugin != null && mPlugin.isSupportFunction(functionName);
	}

	public void callFunction(String functionName) {
		callFunction(functionName, null);
	}

	/** Calls the plug-in's public method of that name: a map goes as a JSONObject, an int as an int. */
	@SuppressWarnings("unchecked")
	public void callFunction(String functionName, ElraVikParam param) {
		try {
			if (param == null) {
				mPlugin.getClass().getMethod(functionName).invoke(mPlugin);
			} else if (param.value instanceof Map) {
				JSONObject json = new JSONObject((Map<String, String>) param.value);
				mPlugin.getClass().getMethod(functionName, JSONObject.class).invoke(mPlugin, json);
			} else {
				mPlugin.getClass().getMethod(functionName, int.class).invoke(mPlugin, param.value);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "callFunction " + functionName + " failed: " + e);
		}
	}
}
