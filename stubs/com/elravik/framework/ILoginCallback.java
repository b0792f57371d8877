// Stand-in for the plug-in framework's ILoginCallback: a channel SDK's login answer.
package com.elravik.framework;

public interface ILoginCallback {

	void onSuccessed(int ment, String message);

	void onFailed(int ment, String message);
}
