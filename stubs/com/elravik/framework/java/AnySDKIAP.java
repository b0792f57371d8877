// Stand-in for the plug-in framework's AnySDKIAP: the app's handle on the pay plug-ins.
package com.elravik.framework.java;

import com.elravik.framework.InterfaceIAP;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class AnySDKIAP {
	private static final AnySDKIAP sInstance = new AnySDKIAP();
	/** Pay plug-ins by plug-in id, filled by ElraVik. */
	final Map<String, InterfaceIAP> mPlugins = new LinkedHashMap<String, InterfaceIAP>();
	private ElraVikListener mListener;

	public static AnySDKIAP getInstance() {
		return sInstance;
	}

	public void setListener(ElraVikListener listener) {
		mListener = listener;
	}

	public ElraVikListener getListener() {
		return mListener;
	}

	public ArrayList<String> getPluginId() {
		return new ArrayList<String>(mPlugins.keySet());
	}

	/** Null values are left out, so the plug-in sees such a field as missing. */
	public void payForProduct(String pluginId, Map<String, String> info) {
		Hashtable<String, String> cpInfo = new Hashtable<String, String>();
		for (Map.Entry<String, String> entry : info.entrySet()) {
			if (entry.getValue() != null) {
				cpInfo.put(entry.getKey(), entry.getValue());
			}
		}
		mPlugins.get(pluginId).payForProduct(cpInfo);
	}
}
