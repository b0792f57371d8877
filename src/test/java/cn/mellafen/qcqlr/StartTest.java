/*
 * Runs the whole start: UpdateActivity starts the check service, the service is run by hand
 * against a local server whose version.json offers version 1, and once the launcher finishes, the
 * activity it started next must be AppActivity with the screen kept on.
 */
package cn.mellafen.qcqlr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import standin.LocalServer;

/**
 * Starts the app as its host would: the launcher asks the update server (the stand-in, holding
 * no newer version), the service it starts runs, and the game screen comes up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheGameWhenNoNewerVersion() throws Exception {
		// Log output goes to standard output while this test runs and is switched off in finally.
		ShadowLog.stream = System.out;
		// The static action field is set to 0 before the launch, as UpdateTest's setUp does.
		ReflectionHelpers.setStaticField(UpdateActivity.class, "action", 0);
		File folder = Files.createTempDirectory("update").toFile();
		Files.write(new File(folder, "version.json").toPath(), ("{\"package\":\"cn.mellafen.qcqlr\",\"version_name\":\"1.0\","
				+ "\"version_code\":1,\"md5\":\"\",\"url\":\"\"}").getBytes("UTF-8"));
		LocalServer server = LocalServer.start(folder);
		try {
			UpdateActivity launcher = Robolectric.buildActivity(UpdateActivity.class).setup().get();
			Intent check = shadowOf(launcher).getNextStartedService();
			System.out.println("start: UpdateActivity started " + check.getComponent().getShortClassName());
			Robolectric.buildIntentService(UpdateService.class, check).create().handleIntent();
			// The launcher finishes once the check's answer reaches it, which this wait covers.
			Waits.until(launcher::isFinishing);
			Intent game = shadowOf(launcher).getNextStartedActivity();
			assertEquals(AppActivity.class.getName(), game.getComponent().getClassName());
			AppActivity app = Robolectric.buildActivity(AppActivity.class, game).setup().get();
			assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
			System.out.println("start: no newer version, " + app.getLocalClassName() + " is up");
		} finally {
			server.stop();
			ShadowLog.stream = null;
		}
	}
}
