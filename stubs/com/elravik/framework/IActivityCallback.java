// Stand-in for the plug-in framework's IActivityCallback: the activity life cycle a plug-in follows.
package com.elravik.framework;

import android.content.Intent;

public interface IActivityCallback {

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);

	void onPause();

	void onResume();

	void onRestart();

	void onStop();

	void onDestroy();
}
