/*
 * Calls AppActivity's static entry points as the engine's scripts would, and checks what comes
 * back: scripts in the Cocos2dxJavascriptJavaBridge log, lines in the analytics log, and values
 * that FGwan records. FGwan calls such as failNextLogin, setNextToken and payNext shape how the
 * next SDK call answers, so they come before the call they affect. Each test begins only after
 * setUp has seen SDK init finish.
 */
package cn.mellafen.qcqlr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVikUser;
import com.fgwansdk.FGwan;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The game shell as the engine's scripts call it; the channel answers come from the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	/**
	 * Its last value is the same 000100 that initSdk logs with active.
	 */
	private static final String LOGIN_SUCCESS = "EventDispatcher.shared().dispatchEvent('login_success', 'elravik','10001','000100')";
	private static final String SWITCH = "EventDispatcher.shared().dispatchEvent('switch_account')";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private standin.LocalServer server;
	private ActivityController<AppActivity> controller;

	/** Starts the game as the scripts do: the activity, then initSdk. */
	@Before
	public void setUp() throws Exception {
		server = standin.LocalServer.start(folder.getRoot());
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		AppActivity.initSdk();
		// Tests need both plugins loaded, so setUp waits for the init success script.
		Waits.until(() -> logs("Cocos2dxJavascriptJavaBridge").contains("Cache.sdkInitSuccess()"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Message texts of the log entries with that tag, in logging order.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private static void waitForScript(String script) throws InterruptedException {
		Waits.until(() -> logs("Cocos2dxJavascriptJavaBridge").contains(script));
	}

	/** Pay results as "code msg". */
	private static List<String> payResults() {
		List<String> results = new ArrayList<>();
		AnySDKIAP.getInstance().setListener((code, msg) -> results.add(code + " " + msg));
		return results;
	}

	private static void pay(String price, String name, String count) {
		// Only price, name and count vary between pay calls.
		AppActivity.payForPro(price, "p1", name, "s1", "r1", "Hero", "12", "50", "", count);
	}

	@Test
	public void initSdkLoadsBothPlugins() {
		assertEquals("UserWan37", ElraVikUser.getInstance().getPluginName());
		assertEquals(Arrays.asList("000931"), AnySDKIAP.getInstance().getPluginId());
		assertTrue(logs("AnalyticsGameSDK").contains("active 000100"));
	}

	@Test
	public void loginReportsUserAndChannel() throws Exception {
		AppActivity.login();
		waitForScript(LOGIN_SUCCESS);
		// The second value joins the plugin name and the user id from LOGIN_SUCCESS.
		assertTrue(logs("AnalyticsGameSDK").contains("login 10001 UserWan37_10001 000100"));
	}

	@Test
	public void cancelledLoginLogsInAgain() throws Exception {
		// The next login answers 205, yet login must still reach LOGIN_SUCCESS.
		FGwan.failNextLogin(205);
		AppActivity.login();
		waitForScript(LOGIN_SUCCESS);
	}

	@Test
	public void rejectedTokenFailsLogin() throws Exception {
		FGwan.setNextToken("");
		AppActivity.login();
		waitForScript("EventDispatcher.shared().dispatchEvent('login_failure')");
	}

	@Test
	public void logoutAndAccountSwitchReachTheEngine() throws Exception {
		AppActivity.SDKlogout();
		waitForScript("EventDispatcher.shared().dispatchEvent('logout_success')");
		FGwan.switchAccountFromMenu();
		waitForScript(SWITCH);
		ElraVikUser.getInstance().callFunction("accountSwitch");
		// The menu switch and the accountSwitch call each send SWITCH once, so together they make
		// two.
		Waits.until(() -> logs("Cocos2dxJavascriptJavaBridge").stream().filter(SWITCH::equals).count() == 2);
	}

	@Test
	public void payGetsAnOrderThenPaysTheWholeAmount() throws Exception {
		List<String> results = payResults();
		String lastOrder = FGwan.payOrderId;
		pay("6.5", "Gems", "3");
		Waits.until(() -> results.contains("1 unpaid"));
		// 6.5 times 3 is 19.5, which is cut to 19.
		assertEquals(19, FGwan.payMoney);
		assertNotEquals(lastOrder, FGwan.payOrderId);
		// After payNext, the same purchase must come back with code 0.
		FGwan.payNext();
		pay("6.5", "Gems", "3");
		Waits.until(() -> results.size() == 2);
		assertTrue(results.get(1).startsWith("0 "));
		// A null name gives code 4.
		pay("6.5", null, "3");
		Waits.until(() -> results.size() == 3);
		assertEquals("4 something is null", results.get(2));
	}

	@Test
	public void onePurchaseIsPaidOnceWhenTheChannelHasTwoPayPlugins() throws Exception {
		List<String> results = payResults();
		List<String> secondCalls = new ArrayList<>();
		Map<String, InterfaceIAP> plugins = ReflectionHelpers.getField(AnySDKIAP.getInstance(), "mPlugins");
		// A second pay plugin that records each method called on it, put straight into AnySDKIAP's
		// plugin map.
		plugins.put("second", (InterfaceIAP) Proxy.newProxyInstance(InterfaceIAP.class.getClassLoader(),
				new Class<?>[] { InterfaceIAP.class }, (proxy, method, args) -> secondCalls.add(method.getName())));
		pay("6.5", "Gems", "3");
		plugins.remove("second");
		Waits.until(() -> results.contains("1 unpaid"));
		// The purchase still gives the unpaid result, while the second plugin records no call.
		assertEquals(new ArrayList<String>(), secondCalls);
	}

	@Test
	public void roleInfoReachesTheSdk() throws Exception {
		AppActivity.sendGameRole("r1", "Hero", "12", "3", "Zone 3", "1",
				"{\"balance\":\"50\",\"partyName\":\"Guild\",\"vipLevel\":\"2\"}");
		List<String> expected = Arrays.asList("3", "Zone 3", "r1", "Hero", "12", "50", "Guild", "2");
		// FGwan records the fourth and fifth arguments first, then the first three, then the three
		// JSON values; the sixth argument does not appear.
		Waits.until(() -> expected.equals(FGwan.roleInfo));
	}

	@Test
	public void noExitPanelLifeCycleReachesTheSdkAndDestroyReleasesIt() {
		assertEquals(0, AppActivity.showExitPan());
		// Cleared so that the onResume found comes from this resume.
		ShadowLog.clear();
		controller.pause().resume();
		assertTrue(logs("FGwan").contains("onResume"));
		controller.pause().stop().destroy();
		// After destroy, the user plugin no longer reports logout as supported, which it does
		// before, as the last test shows.
		assertFalse(ElraVikUser.getInstance().isFunctionSupported("logout"));
	}

	@Test
	public void deviceFacts() {
		assertEquals(0, AppActivity.IsWifiConnected());
		ShadowConnectivityManager connectivity = shadowOf(controller.get().getSystemService(ConnectivityManager.class));
		// With mobile disconnected and Wi-Fi connected, IsWifiConnected turns from 0 to 1.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, AppActivity.IsWifiConnected());
		assertEquals("1.0", AppActivity.getAppVersion());
	}

	@Test
	public void code205MapsToCancelAndOtherCodesToFailure() {
		List<Integer> codes = new ArrayList<>();
		ElraVikUser user = ElraVikUser.getInstance();
		user.setListener((code, msg) -> codes.add(code));
		for (int sdkCode : new int[] { 205, 3 }) {
			FGwan.failNextLogin(sdkCode);
			user.login();
			// Idling after each call delivers its result before the next code is set, which keeps
			// the codes in call order.
			shadowOf(Looper.getMainLooper()).idle();
			FGwan.failNextLogin(sdkCode);
			user.callFunction("accountSwitch");
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Login with 205 gives 6, switch with 205 gives 6, login with 3 gives 5, switch with 3
		// gives 16.
		assertEquals(Arrays.asList(6, 6, 5, 16), codes);
	}

	@Test
	public void amountIsCutToAWholeNumberOfAtLeast1() throws Exception {
		List<String> results = payResults();
		pay("0.5", "Gem", "1");
		Waits.until(() -> results.size() == 1);
		// 0.5 is raised to 1, and 2.99 is cut to 2, not rounded to 3.
		assertEquals(1, FGwan.payMoney);
		pay("2.99", "Gem", "1");
		Waits.until(() -> results.size() == 2);
		assertEquals(2, FGwan.payMoney);
	}

	@Test
	public void onlyLogoutSwitchAndRoleAreSupported() {
		ElraVikUser user = ElraVikUser.getInstance();
		for (String name : new String[] { "logout", "accountSwitch", "submitLoginGameRole" })
			assertTrue(name, user.isFunctionSupported(name));
		for (String name : new String[] { "exit", "showToolBar", "hideToolBar" })
			assertFalse(name, user.isFunctionSupported(name));
	}
}
