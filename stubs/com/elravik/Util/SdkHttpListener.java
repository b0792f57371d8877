// Stand-in for the plug-in framework's SdkHttpListener: the answer to a server request.
package com.elravik.Util;

public interface SdkHttpListener {

	void onResponse(String response);

	void onError();
}
