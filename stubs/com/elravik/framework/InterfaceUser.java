// Stand-in for the plug-in framework's InterfaceUser: what a user plug-in offers.
package com.elravik.framework;

public interface InterfaceUser {

	void login();

	boolean isLogined();

	String getUserID();

	boolean isSupportFunction(String functionName);

	String getPluginId();

	void setDebugMode(boolean debug);

	String getSDKVersion();

	String getPluginVersion();
}
