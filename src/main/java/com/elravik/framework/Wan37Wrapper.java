/*
 * Connects a game to the FGwan login and payment SDK through static state. initSDK reads developer
 * keys from a Hashtable, creates the single FGwan instance, forwards activity stop and resume to
 * it and registers an account-switch listener. Every other SDK call uses that instance, so initSDK
 * must succeed first. Login, account switch and the switch listener each take the SDK's userid and
 * token and mark the user logged in. They then send the token through getInfo and getAccessToken
 * to the login server, whose reply decides the final ILoginCallback result and the sIsLogined
 * flag.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.fgwansdk.FGwan;
import com.fivegwan.multisdk.api.ResultListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class Wan37Wrapper {
	private static final String SDK_VERSION = "1.6.0";
	private static final String PLUGIN_ID = "000931";
	private static final String PLUGIN_VERSION = "V2.0.4";
	private static final String CHANNEL = "37wan";
	/**
	 * Set only after a complete initSDK; once true, later initSDK calls return true without
	 * rereading any keys.
	 */
	private static boolean mIsInited;
	/**
	 * Turns on the debug logging in getAccessToken and submitLoginGameRole.
	 */
	private static boolean mIsDebug;
	private static String mWan37_Appid = null;
	private static String mWan37_AppKey = null;
	private static String mAuthLoginServer = null;
	private static String mUApiKey;
	private static String mUApiSecret;
	/**
	 * Set on each SDK login success, then confirmed or cleared by the server check in
	 * getAccessToken; setLogined can also overwrite it.
	 */
	static boolean sIsLogined;
	static String sUid;
	/**
	 * Stays null until initSDK passes its key checks; the login, logout, role and pay methods all
	 * call through it.
	 */
	static FGwan fgwan;

	/**
	 * Returns false when any of the five keys is missing and leaves mIsInited false, so the call
	 * can be retried. On success the callbacks keep act and listener for later account switches.
	 */
	public static boolean initSDK(final Activity act, Hashtable<String, String> curInfo, final ILoginCallback listener) {
		// A repeat call ignores its arguments, so the listener from the first successful call
		// stays the one used for switches.
		if (mIsInited) {
			return true;
		}
		mUApiKey = curInfo.get("uApiKey");
		mUApiSecret = curInfo.get("uApiSecret");
		mAuthLoginServer = curInfo.get("oauthLoginServer");
		mWan37_Appid = curInfo.get("WAN37APPID");
		mWan37_AppKey = curInfo.get("WAN37APPKEY");
		if ((mWan37_Appid == null) || (mWan37_AppKey == null) || (mAuthLoginServer == null) || (mUApiKey == null)
				|| (mUApiSecret == null)) {
			Log.e("Wan37Wrapper", "DeveloperInfo something is null.");
			// Only the keys are logged; the values hold the app key and api secret
			Log.d("Wan37Wrapper", "initParams: " + curInfo.keySet().toString());
			return false;
		}

		fgwan = new FGwan(act, mWan37_Appid, mWan37_AppKey);
		// Only onStop and onResume are passed to the SDK; the other lifecycle hooks are empty.
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onStop() {
				fgwan.onStop();

			}

			@Override
			public void onResume() {
				fgwan.onResume();
			}

			@Override
			public void onRestart() {

			}

			@Override
			public void onPause() {
			}

			@Override
			public void onNewIntent(Intent intent) {

			}

			@Override
			public void onDestroy() {

			}

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {

			}
		});
		// Fires when the account is changed from inside the SDK and runs the same token check as
		// userLogin.
		fgwan.setSwitchAccountListener(new ResultListener() {

			@Override
			public void onSuccess(Bundle bundle) {
				Log.d("wan37", "login onSuccess. user:" + bundle.getString("username"));
				// sIsLogined is set before the server has checked the token; a failed check
				// clears it.
				sIsLogined = true;
				Wan37Wrapper.sUid = bundle.getString("userid");
				String mAuthCode = bundle.getString("token");
				Wan37Wrapper.getAccessToken(act, Wan37Wrapper.getInfo(mAuthCode), listener);
			}

			@Override
			public void onFailture(int errCode, String errMsg) {
				// Error 205 is passed to the listener as code 1, so onFailture(205, msg) becomes
				// onFailed(1, msg). Any other code, such as 300, passes through unchanged.
				if (errCode == 205) {
					listener.onFailed(1, errMsg);
					return;
				}
				listener.onFailed(errCode, errMsg);
			}
		});

		mIsInited = true;
		return mIsInited;
	}

	public static boolean isInited() {
		return mIsInited;
	}

	public static void setIsDebug(boolean isDebug) {
		mIsDebug = isDebug;
	}

	/**
	 * Runs fgwan.login on the main thread. On success the listener hears only the result of
	 * getAccessToken, never the raw SDK success.
	 */
	public static void userLogin(final Activity act, final ILoginCallback listener) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				fgwan.login(new ResultListener() {

					@Override
					public void onSuccess(Bundle bundle) {
						Log.d("wan37", "login onSuccess. user:" + bundle.getString("username"));

						sIsLogined = true;
						Wan37Wrapper.sUid = bundle.getString("userid");
						String mAuthCode = bundle.getString("token");
						Wan37Wrapper.getAccessToken(act, Wan37Wrapper.getInfo(mAuthCode), listener);
					}

					@Override
					public void onFailture(int errCode, String errMsg) {
						if (errCode == 205) {
							listener.onFailed(1, errMsg);
							return;
						}
						listener.onFailed(errCode, errMsg);
					}
				});
			}
		});
	}

	/**
	 * Same flow as userLogin, but starts the SDK's account change on the given activity.
	 */
	public static void accountSwitch(final Activity act, final ILoginCallback listener) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				fgwan.changeAccount(act, new ResultListener() {

					@Override
					public void onSuccess(Bundle bundle) {
						Log.d("wan37", "login onSuccess. user:" + bundle.getString("username"));

						sIsLogined = true;
						Wan37Wrapper.sUid = bundle.getString("userid");
						String mAuthCode = bundle.getString("token");
						Wan37Wrapper.getAccessToken(act, Wan37Wrapper.getInfo(mAuthCode), listener);
					}

					@Override
					public void onFailture(int errCode, String errMsg) {
						if (errCode == 205) {
							listener.onFailed(1, errMsg);
							return;
						}
						listener.onFailed(errCode, errMsg);
					}
				});
			}
		});

	}

	public static void setLogined(boolean value) {
		sIsLogined = value;
	}

	public static boolean isLogined() {
		return sIsLogined;
	}

	public static String getUserID() {
		return sUid;
	}

	public static String getUApiKey() {
		return mUApiKey;
	}

	public static String getUApiSecret() {
		return mUApiSecret;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}

	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public static String getPluginId() {
		return PLUGIN_ID;
	}

	/**
	 * Returns false when there is no active network or when the lookup throws, for example on a
	 * null context; otherwise returns NetworkInfo.isAvailable.
	 */
	public static boolean networkReachable(Context ctx) {
		boolean bRet = false;
		try {
			ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conn.getActiveNetworkInfo();
			if (null == netInfo) {
				bRet = false;
			} else {
				bRet = netInfo.isAvailable();
			}
		} catch (Exception e) {
			Log.e("getActiveNetworkInfo", e.getMessage());
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Checks the SDK token with the login server. Only status "ok" counts as success; any other
	 * status, bad JSON or a request error clears the logged-in flag and reports -1.
	 */
	static void getAccessToken(Context context, Hashtable<String, String> info, final ILoginCallback listener) {
		if (mIsDebug) {
			// Only the keys are logged; the values hold the token and api secret
			Log.d("Wan37Wrapper", "getAccessTokenParams:" + info.keySet().toString());
		}

		UserWrapper.getAccessToken(context, info, new SdkHttpListener() {
			@Override
			public void onResponse(String msg) {
				if (mIsDebug) {
					Log.d("Wan37Wrapper", "getAccessToken response:" + msg);
				}
				try {
					JSONObject json = new JSONObject(msg);
					// getString throws when status is absent, which sends the reply into the
					// JSONException branch and reports -1.
					String status = json.getString("status");
					if (status.equals("ok")) {
						Wan37Wrapper.sIsLogined = true;
						// optString gives an empty string when ext is absent, so the listener
						// receives "" in that case.
						String extension = json.optString("ext");
						if (extension == null) {
							extension = "";
						}
						listener.onSuccessed(0, extension);
					} else {
						Wan37Wrapper.sIsLogined = false;
						listener.onFailed(-1, "status fail");
					}
				} catch (JSONException e) {
					Wan37Wrapper.sIsLogined = false;
					listener.onFailed(-1, e.getMessage());
				}
			}

			@Override
			public void onError() {
				String msg = "getAccessToken onError";
				Wan37Wrapper.sIsLogined = false;
				listener.onFailed(-1, msg);
			}
		});
	}

	/**
	 * Builds the parameters for the login server check. Hashtable does not accept null values, so
	 * a null token or unset key throws NullPointerException here.
	 */
	static Hashtable<String, String> getInfo(String token) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("channel", "37wan");
		info.put("server_url", mAuthLoginServer);
		info.put("token", token);
		info.put("uapi_key", mUApiKey);
		info.put("uapi_secret", mUApiSecret);
		return info;
	}

	/**
	 * Hands the SDK result straight to resultListener; sIsLogined is left as it was.
	 */
	public static void logout(final Activity mActivity, final ResultListener resultListener) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				fgwan.logout(mActivity, resultListener);

			}
		});
	}

	public static void submitLoginGameRole(JSONObject jsonExData) {
		if (mIsDebug) {
			Log.d("submitLoginGameRole json=>", jsonExData.toString());
		}
		// These fields are read on the caller's thread; optString turns any missing one into an
		// empty string.
		final String serverId = jsonExData.optString("zoneId");
		final String serverName = jsonExData.optString("zoneName");
		final String roleId = jsonExData.optString("roleId");
		final String roleName = jsonExData.optString("roleName");
		final String roleLevel = jsonExData.optString("roleLevel");
		final String extName = jsonExData.optString("ext");
		if (mIsDebug) {
			Log.d("submitLoginGameRole data=>",
					("serverId=>" + serverId + "| serverName=>" + serverName + "| roleId=》" + roleId + "| roleName=>" + roleName + "| roleLevel=》" + roleLevel));
		}
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// balance and partyName default to empty and vipLevel to "0" when ext is empty or
				// cannot be parsed. A parsed ext that lacks a key gives an empty string for it, so
				// {"balance":"50"} sends balance "50", partyName "" and vipLevel "".
				String balance = "";
				String partyName = "";
				String vipLevel = "0";
				if (!extName.equals("") || extName.length() > 0) {
					try {
						JSONObject jsonObject = new JSONObject(extName);
						balance = jsonObject.optString("balance");
						partyName = jsonObject.optString("partyName");
						vipLevel = jsonObject.optString("vipLevel");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				fgwan.submitRoleInfo(serverId, serverName, roleId, roleName, roleLevel, balance, partyName, vipLevel);
			}
		});
	}

	/**
	 * money is passed to the SDK unchanged as an int; the outcome goes only to resultListener and
	 * not through the login server.
	 */
	public static void pay(final String productName, final int money, final String mOrderId, final String extInfo, final ResultListener resultListener) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				fgwan.pay(productName, money, mOrderId, extInfo, resultListener);
			}
		});
	}
}
