// Stand-in for the game engine's activity: a plain Activity that runs GL-thread tasks at once.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(Runnable task) {
		task.run();
	}
}
