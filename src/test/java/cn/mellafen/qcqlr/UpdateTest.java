/*
 * Tests the update flow against a local server that serves version.json and app.apk from a
 * temporary folder. publish writes both files and tells the package manager which signer the
 * downloaded archive has, while setUp gives the installed package a fixed signature. launch starts
 * UpdateActivity and runs the check service it asked for, and click drives the dialogs by title.
 * The last tests call Updater directly: checkForUpdates, then download.
 */
package cn.mellafen.qcqlr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import standin.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private static final String PACKAGE = "cn.mellafen.qcqlr";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * 3000 zero bytes; publish always takes its md5 from this array, whatever file it serves.
	 */
	private final byte[] apk = new byte[3000];
	/**
	 * The path the update is saved to, for which publish registers the archive info.
	 */
	private final File download = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), PACKAGE + ".apk");
	private File folder;
	private LocalServer server;

	@Before
	public void setUp() throws Exception {
		ReflectionHelpers.setStaticField(UpdateActivity.class, "action", 0);
		folder = Files.createTempDirectory("update").toFile();
		server = LocalServer.start(folder);
		// Deleted so that no earlier file can match the md5; the md5 test depends on that.
		download.delete();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures = new Signature[] {new Signature("0a0b")};
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Serves a version.json and the apk that it names; the archive is signed with signer. */
	private void publish(String pkg, int versionCode, byte[] file, String signer) throws Exception {
		Files.write(new File(folder, "app.apk").toPath(), file);
		// Hex of the digest, padded with leading zeros to 32 digits, since BigInteger drops them:
		// a digest whose first byte is 0x0f gives 31 digits before padding.
		String md5 = String.format("%32s", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)).toString(16)).replace(' ', '0');
		Files.write(new File(folder, "version.json").toPath(), ("{\"package\":\"" + pkg + "\",\"version_name\":\"2.0\",\"version_code\":"
				+ versionCode + ",\"md5\":\"" + md5 + "\",\"url\":\"http://static.updates.example/static/update/" + PACKAGE + "/app.apk\"}").getBytes("UTF-8"));
		PackageInfo archive = new PackageInfo();
		archive.packageName = PACKAGE;
		archive.signatures = new Signature[] {new Signature(signer)};
		// The package manager reports this signer for the file at the download path.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(download.getAbsolutePath(), archive);
	}

	/** Launches UpdateActivity and runs the check that it starts, as the host would. */
	private UpdateActivity launch() throws Exception {
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		runService(activity);
		return activity;
	}

	private static void runService(UpdateActivity activity) throws Exception {
		// Called directly: the controller's handleIntent would also run the main looper.
		Robolectric.buildIntentService(UpdateService.class).create().get().onHandleIntent(shadowOf(activity).getNextStartedService());
	}

	/** Waits for the dialog of that title, then clicks its button (unless which is 0). */
	private static void click(String title, int which) throws Exception {
		Waits.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		if (which != 0)
			ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Idling runs what the click posted, such as starting the service or showing the next
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void newerVersionIsConfirmedDownloadedCheckedAndInstalled() throws Exception {
		publish(PACKAGE, 2, apk, "0a0b");
		UpdateActivity activity = launch();
		click("发现新版本", DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Cleared so that the list holds only the broadcasts sent by the download run below.
		shadowOf(app).clearBroadcastIntents();
		runService(activity);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Deliver the progress broadcasts; START_INSTALL, the last, would end the JVM.
		for (int i = 0; i < sent.size() - 1; i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// The progress broadcasts bring the dialog to 100 before the install one.
		assertEquals(100, progress.getProgress());
		assertEquals(UpdateActivity.START_INSTALL, sent.get(sent.size() - 1).getIntExtra(UpdateActivity.ACTION, 0));
		// The install asks to view the downloaded file as an Android package archive.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(download), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void updateFoundInTheBackgroundIsConfirmedOnReturn() throws Exception {
		publish(PACKAGE, 2, apk, "0a0b");
		ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class).setup();
		// The activity is stopped with its state saved before the check runs, so the answer
		// arrives while it is in the background.
		controller.pause().saveInstanceState(new Bundle()).stop();
		runService(controller.get());
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
		// A which of 0 only waits for the dialog, shown once the activity is back.
		click("发现新版本", 0);
	}

	@Test
	public void badFileShowsDownloadFailedWhoseRetryDownloadsAgain() throws Exception {
		// The served file matches the md5, but the archive's signer differs from the installed
		// package's, so the download fails.
		publish(PACKAGE, 2, apk, "0c0d");
		UpdateActivity activity = launch();
		click("发现新版本", DialogInterface.BUTTON_POSITIVE);
		runService(activity);
		click(":( 下载失败", DialogInterface.BUTTON_POSITIVE);
		// The retry starts the service again with ACTION_DOWNLOAD and shows a new progress dialog.
		assertEquals(UpdateService.ACTION_DOWNLOAD, shadowOf(activity).getNextStartedService().getIntExtra(UpdateActivity.ACTION, 0));
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void cancelEndsTheProcess() throws Exception {
		publish(PACKAGE, 2, apk, "0a0b");
		UpdateActivity activity = launch();
		click("发现新版本", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		// Cancel both finishes the activity and kills this process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void unreachableServerShowsConnectFailed() throws Exception {
		// Stopped before launch, so the check cannot connect.
		server.stop();
		launch();
		click(":( 连接服务器失败", 0);
	}

	@Test
	public void startOpensTheUpdateScreen() {
		// The host is built but not set up; start is checked only for the activity it asks to
		// open.
		UpdateActivity host = Robolectric.buildActivity(UpdateActivity.class).get();
		Updater.getInstance(host).start();
		assertEquals(UpdateActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkComparesVersionPackageAndDownloadUrl() throws Exception {
		Updater updater = Updater.getInstance(app);
		publish(PACKAGE, 1, apk, "0a0b");
		// Version 1 is not taken as newer.
		assertFalse(updater.checkForUpdates());
		publish("cn.other.app", 2, apk, "0a0b");
		// A newer version of another package is refused.
		assertFalse(updater.checkForUpdates());
		publish(PACKAGE, 2, apk, "0a0b");
		assertTrue(updater.checkForUpdates());
		new File(folder, "app.apk").delete();
		// With app.apk gone, the check fails even though version.json still names it.
		assertFalse(updater.checkForUpdates());
		new File(folder, "version.json").delete();
		assertFalse(updater.checkForUpdates());
		server.stop();
		try {
			// An unreachable server throws IOException instead of returning false.
			updater.checkForUpdates();
			fail("an unreachable server must throw");
		} catch (IOException expected) {
		}
	}

	@Test
	public void downloadChecksMd5AndReusesAMatchingEarlierFile() throws Exception {
		Updater updater = Updater.getInstance(app);
		byte[] other = new byte[3000];
		// One changed byte makes the served file differ from apk, whose md5 publish sends.
		other[0] = 1;
		publish(PACKAGE, 2, other, "0a0b");
		assertTrue(updater.checkForUpdates());
		// download returns null when the fetched file fails the md5.
		assertNull(updater.download(progress -> { }));
		// The served file differs from the md5, so only the earlier file can match.
		Files.write(download.toPath(), apk);
		assertEquals(download.getAbsolutePath(), updater.download(progress -> { }));
	}
}
