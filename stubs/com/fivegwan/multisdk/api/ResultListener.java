// Stand-in for the channel SDK's ResultListener: the answer to a sign-in, logout or pay call.
package com.fivegwan.multisdk.api;

import android.os.Bundle;

public interface ResultListener {

	void onSuccess(Bundle bundle);

	void onFailture(int code, String msg);
}
