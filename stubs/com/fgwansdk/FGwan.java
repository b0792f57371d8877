// Stand-in for the channel SDK's FGwan: a plain sign-in and billing stand-in whose answers tests can steer.
package com.fgwansdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.fivegwan.multisdk.api.ResultListener;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class FGwan {
	private static final String TAG = "FGwan";
	private static final String USER_ID = "10001";
	/** The SDK's own menu acts on the last instance made. */
	private static FGwan sCurrent;
	private static int sFailCode;
	private static String sNextToken;
	private static boolean sPaid;
	/** What the last submitRoleInfo got, in its order. */
	public static List<String> roleInfo;
	/** What the last pay got. */
	public static int payMoney;
	public static String payOrderId;
	private final SharedPreferences mPrefs;
	private ResultListener mSwitchListener;

	public FGwan(Activity activity, String appId, String appKey) {
		mPrefs = activity.getSharedPreferences("fgwan", Context.MODE_PRIVATE);
		mPrefs.edit().putString("app_id", appId).apply();
		sCurrent = this;
	}

	/** The next sign-in fails with this code (205 = cancelled). */
	public static void failNextLogin(int code) {
		sFailCode = code;
	}

	/** The next sign-in answers this token instead of a fresh one. */
	public static void setNextToken(String token) {
		sNextToken = token;
	}

	/** The next pay succeeds. */
	public static void payNext() {
		sPaid = true;
	}

	/** The player switches account from the SDK's own menu. */
	public static void switchAccountFromMenu() {
		sCurrent.signIn(sCurrent.mSwitchListener);
	}

	public void login(ResultListener listener) {
		signIn(listener);
	}

	public void changeAccount(Activity activity, ResultListener listener) {
		signIn(listener);
	}

	private void signIn(ResultListener listener) {
		if (sFailCode != 0) {
			int code = sFailCode;
			sFailCode = 0;
			listener.onFailture(code, "login failed");
			return;
		}
		String token = sNextToken != null ? sNextToken : UUID.randomUUID().toString();
		sNextToken = null;
		mPrefs.edit().putString("token", token).apply();
		Bundle bundle = new Bundle();
		bundle.putString("userid", USER_ID);
		bundle.putString("username", "player" + USER_ID);
		bundle.putString("token", token);
		listener.onSuccess(bundle);
	}

	public void setSwitchAccountListener(ResultListener listener) {
		mSwitchListener = listener;
	}

	public void logout(Activity activity, ResultListener listener) {
		listener.onSuccess(new Bundle());
	}

	public void submitRoleInfo(String serverId, String serverName, String roleId, String roleName, String roleLevel,
			String balance, String partyName, String vipLevel) {
		roleInfo = Arrays.asList(serverId, serverName, roleId, roleName, roleLevel, balance, partyName, vipLevel);
	}

	public void pay(String productName, int money, String orderId, String ext, ResultListener listener) {
		payMoney = money;
		payOrderId = orderId;
		if (sPaid) {
			sPaid = false;
			Bundle bundle = new Bundle();
			bundle.putString("orderId", orderId);
			listener.onSuccess(bundle);
		} else {
			listener.onFailture(1, "unpaid");
		}
	}

	public void onStop() {
		Log.d(TAG, "onStop");
	}

	public void onResume() {
		Log.d(TAG, "onResume");
	}
}
