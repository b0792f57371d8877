/*
 * Implements the user account interface for the Wan37 SDK. The constructor stores the Activity and
 * itself in static fields and initializes the SDK on the main thread. login, logout, accountSwitch
 * and submitLoginGameRole each post their SDK call to the main thread, and the first three turn
 * the SDK callback into numeric action codes sent through UserWrapper.onActionResult with the
 * static mUserInterface. The pay plugin's init callback also reads mUserInterface, so both plugins
 * report account events to the most recently created UserWan37.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.fivegwan.multisdk.api.ResultListener;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWan37 implements InterfaceUser{
	private static final String LOG_TAG = "UserWan37";
	private static Activity mActivity = null;
	/**
	 * Public because the pay plugin passes it to UserWrapper; each constructor call reassigns it.
	 */
	public static InterfaceUser mUserInterface = null;
	private static boolean mDebug = false;
	
    /**
     * The keys of this JSON object are the only function names isSupportFunction reports as
     * supported.
     */
    private static final String SUPPORTFUNCTION_STRING = "{\"logout\":\"\",\"accountSwitch\":\"\",\"submitLoginGameRole\":\"\"}";
	
	private void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    private static void LogD(String msg) {
        if (mDebug) {
            Log.d(LOG_TAG, msg);
        }
    }
	
	/**
	 * The context must be an Activity; the static fields are assigned before init so the init
	 * task's callbacks have a listener to report to.
	 */
	public UserWan37(Context context){
		mActivity = (Activity) context;
		mUserInterface = this;
		
		// 调用相关sdk的初始化
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	
	private void configDeveloperInfo(final Hashtable<String, String> cpInfo) {
        LogD("initDeveloperInfo invoked " + cpInfo.toString());
        PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                boolean isInit = Wan37Wrapper.initSDK(mActivity, cpInfo, new ILoginCallback() {

                    @Override
                    public void onSuccessed(int ment, String message) {
                    	UserWrapper.onActionResult(mUserInterface, 15, message);
                    }

                    @Override
                    public void onFailed(int ment, String message) {
                        if (1 == ment) {
                        	UserWrapper.onActionResult(mUserInterface, 6, message);
                        } else {
                        	UserWrapper.onActionResult(mUserInterface, 16, message);
                        }

                    }
                });
                // The init outcome goes to the user listener as 0 on success and 1 on failure,
                // separately from the pay plugin's own init report.
                if (isInit) {
                	UserWrapper.onActionResult(mUserInterface, 0, "");
                } else {
                	UserWrapper.onActionResult(mUserInterface, 1, "");
                    Log.e(LOG_TAG, "initSDK failed!");
                }
            }
        });

	}
	
	/*
	 * 玩家调用登录函数后，开始登录,五游：先判断是否初始化，在进行登录的调用登录后通过回调返回登录的结果
	 * 
	 * @see com.elravik.framework.InterfaceUser#login()
	 */
	@Override
	public void login() {
	    PluginWrapper.runOnMainThread(new Runnable() {

            @Override
            public void run() {
        		// Without init, login fails at once with code 1 and the SDK login is never
        		// attempted.
        		if (!Wan37Wrapper.isInited()) {
        			UserWrapper.onActionResult(mUserInterface, 1, "initSDK fail!");
                } else {
                	// The debug flag is pushed to the SDK wrapper only here, so calling
                	// setDebugMode after a login takes effect on the next login.
                	Wan37Wrapper.setIsDebug(mDebug);
                	Wan37Wrapper.userLogin(mActivity, new ILoginCallback() {
            			
            			@Override
            			public void onSuccessed(int ment, String message) {
            				UserWrapper.onActionResult(mUserInterface, 2, message);
            			}
            			
            			@Override
            			public void onFailed(int ment, String message) {
            				// ment equal to 1 maps to code 6, as in the init and account-switch
            				// callbacks; other login failures map to 5 here rather than 16.
            				if (1 == ment)
        		            {
        						UserWrapper.onActionResult(mUserInterface, 6, message);
        		            }
        		            else
        		            {
        		            	UserWrapper.onActionResult(mUserInterface, 5, message);
        		            	
        		            }

            			}
            		});
                }

            }
        });
	}

	@Override
	public boolean isLogined() {
		return Wan37Wrapper.isLogined();
	}

	/**
	 * 
	 * 五游：返回平台注册的userID
	 */
	@Override
	public String getUserID() {
		return Wan37Wrapper.getUserID();
	}

	/**
	 * Returns true for logout, accountSwitch and submitLoginGameRole, whose values are empty
	 * strings and so are not null; any other name is absent from the object and returns false.
	 */
	@Override
	public boolean isSupportFunction(String functionName) {
		
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(SUPPORTFUNCTION_STRING);

			if (!jsonObj.isNull(functionName)) {
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		return false;
	}

	@Override
	public String getPluginId() {
		return Wan37Wrapper.getPluginId();
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return Wan37Wrapper.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return Wan37Wrapper.getPluginVersion();
	}
	
	//logout
    public void logout(){
    	 PluginWrapper.runOnMainThread(new Runnable() {
    		 
    		 @Override
    		 public void run() {
    			 LogD("will logout.");
    			 Wan37Wrapper.logout(mActivity,new ResultListener() {
    				
            		 @Override
            		 public void onSuccess(Bundle data) {
            			 // Local login state is cleared only when the SDK confirms logout; on
            			 // failure it is left unchanged and code 8 is reported.
            			 Wan37Wrapper.setLogined(false);
            			 LogD("logout success.");
            			 UserWrapper.onActionResult(mUserInterface, 7, "logout success!");
            		 }
    				
    				@Override
    				public void onFailture(int code, String msg) {
    					 LogD("logout on failure.");
    					 UserWrapper.onActionResult(mUserInterface, 8, "logout failed!");
    				}
    				
    			});
    		 }
    	 });
    	 
     }
 
    public void accountSwitch(){
    	 PluginWrapper.runOnMainThread(new Runnable() {
    		 
    		 @Override
    		 public void run() {
    			 // Uses the same code mapping as the init callback: 15 on success, 6 when ment is
    			 // 1, and 16 otherwise.
    			 Wan37Wrapper.accountSwitch(mActivity,new ILoginCallback() {
			    		 @Override
			    		 public void onSuccessed(int ment, String message) {
			    			UserWrapper.onActionResult(mUserInterface, 15, message);
			    		 }
							
						@Override
						public void onFailed(int ment, String message) {
							if (1 == ment)
		    		            {
		    						UserWrapper.onActionResult(mUserInterface, 6, message);
		    		            }
		    		            else
		    		            {
		    		            	UserWrapper.onActionResult(mUserInterface, 16, message);
		    		            }
						}
				});
    		 }

		 });
    }
    /*
     * 该接口在游戏角色信息有变化的时候调用，以便SDK可以收集该游戏角色的信息。
     * 在主线程上把角色信息（json格式）提交给SDK。
     */	
    public void submitLoginGameRole(final JSONObject jsonExData){
   	 // jsonExData is passed through unchanged, and no action result is reported to the listener
   	 // for this call.
   	 PluginWrapper.runOnMainThread(new Runnable() {
   		 
   		 @Override
   		 public void run() {
   			Wan37Wrapper.submitLoginGameRole(jsonExData);
   		 }
   	 });
   	 
    }  

}
