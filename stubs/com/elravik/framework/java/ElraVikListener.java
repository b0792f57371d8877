// Stand-in for the plug-in framework's ElraVikListener: receives the plug-ins' action and pay results.
package com.elravik.framework.java;

public interface ElraVikListener {

	void onCallBack(int code, String msg);
}
