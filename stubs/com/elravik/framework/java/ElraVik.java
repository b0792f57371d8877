// Stand-in for the plug-in framework's ElraVik: keeps the developer info and loads the plug-ins that the settings file names.
package com.elravik.framework.java;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.Wrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Copies plugins.properties from the assets into the developer info and adds the app key, the
 * secret and the login server. It then builds the user and pay plug-ins by reflection from the
 * userPlugin and iapPlugin class names; release drops both.
 */
public class ElraVik {
	private static final String LOG_TAG = "ElraVik";
	/** In src/main/assets: the channel's keys, its id and the plug-in class names. */
	private static final String SETTINGS = "plugins.properties";
	private static final ElraVik sInstance = new ElraVik();
	private final Properties mSettings = new Properties();

	public static ElraVik getInstance() {
		return sInstance;
	}

	public void initPluginSystem(Activity activity, String appKey, String appSecret, String privateKey, String oauthLoginServer) {
		try {
			InputStream in = activity.getAssets().open(SETTINGS);
			mSettings.load(in);
			in.close();
		} catch (IOException e) {
			Log.e(LOG_TAG, "cannot read " + SETTINGS, e);
		}
		Hashtable<String, String> info = Wrapper.getDeveloperInfo();
		for (String key : mSettings.stringPropertyNames()) {
			info.put(key, mSettings.getProperty(key));
		}
		info.put("uApiKey", appKey);
		info.put("uApiSecret", appSecret);
		info.put("oauthLoginServer", oauthLoginServer);
		ElraVikUser.getInstance().mPlugin = (InterfaceUser) createPlugin(activity, mSettings.getProperty("userPlugin"));
		InterfaceIAP iap = (InterfaceIAP) createPlugin(activity, mSettings.getProperty("iapPlugin"));
		AnySDKIAP.getInstance().mPlugins.put(iap.getPluginId(), iap);
	}

	private static Object createPlugin(Activity activity, String className) {
		try {
			return Class.forName(className).getConstructor(Context.class).newInstance(activity);
		} catch (Exception e) {
			Log.e(LOG_TAG, "cannot create plug-in " + className, e);
			return null;
		}
	}

	public String getChannelId() {
		return mSettings.getProperty("channelId");
	}

	public void release() {
		ElraVikUser.getInstance().mPlugin = null;
		AnySDKIAP.getInstance().mPlugins.clear();
	}
}
