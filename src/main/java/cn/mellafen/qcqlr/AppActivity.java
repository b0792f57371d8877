/*
 * Bridges a Cocos2d-x game's script layer to the ElraVik plugin SDK and an analytics SDK through
 * static methods that all use the single activity instance held in app. Static entry points run
 * SDK calls on the UI thread with runOnUiThread. SDK callbacks registered in userPluginReg push
 * results back into script with evalString on the GL thread, as Cache.sdkInitSuccess() or
 * EventDispatcher events. onCreate must run before any static method that uses app, and initSdk
 * before login, payment or toolbar work; the toolbar methods also wait on the isanysdkinited flag
 * that the init-success callback sets. Lifecycle overrides forward to PluginWrapper and hide or
 * show the floating toolbar, tracking its state in toolbarshow.
 */
package cn.mellafen.qcqlr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.elravik.framework.PluginWrapper;
import com.elravik.framework.java.ElraVik;
import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVikListener;
import com.elravik.framework.java.ElraVikParam;
import com.elravik.framework.java.ElraVikUser;
import com.elravik.framework.java.ToolBarPlaceEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mobi.shoumeng.sdk.game.AnalyticsGameSDK;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity{

	//----AnySDK基本資料-----
	private	  static final String oauthLoginServer = "http://oauth.elravik.com/api/OauthLoginDemo/Login.php";
	private   static final String appKey    ="YOUR_APP_KEY";
	private   static final String appSecret ="YOUR_APP_SECRET";
	private   static final String privateKey="YOUR_PRIVATE_KEY";
	/**
	 * Set in onCreate; the static methods reach the activity and its context through it, so
	 * calling one of them before onCreate dereferences null.
	 */
	static AppActivity app=null;
	/**
	 * Whether the floating toolbar is shown: showFloatBox and onResume set it, and onPause clears
	 * it, so a show call happens at most once until a pause hides the toolbar.
	 */
	static  boolean toolbarshow=false;
	/**
	 * Set to true only by the init-success callback (code 0) and never reset, not even by a later
	 * init failure.
	 */
	static  boolean isanysdkinited=false;
	public AppActivity(){
	}
	/**
	 * Returns 1 if the first connected network found is Wi-Fi, and 0 if it is mobile or if nothing
	 * is connected; connected networks of other types are skipped. For example, a device connected
	 * only over Ethernet gets 0.
	 */
	public static int IsWifiConnected(){
		int status=0;
		//---判断网络状态---
		Log.d("changittag","getting wifistatus");
		ConnectivityManager connectivityManager=(ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos=connectivityManager.getAllNetworkInfo();
		for(NetworkInfo info:infos){
			if(info.getState()==NetworkInfo.State.CONNECTED){
				int type=info.getType();
				if(type==ConnectivityManager.TYPE_MOBILE){
					status=0;//mobile network
					break;
				}else if(type==ConnectivityManager.TYPE_WIFI){
					status=1;//wifi network
					break;
				}
			}
		}
		Log.d("changittag","wifistatus:"+status);
		return status;
	}
	/**
	 * Asks the user plugin to log out on the UI thread; the result comes back later in the user
	 * listener as code 7 or 8, and nothing happens if the plugin has no logout function.
	 */
	public static void SDKlogout(){
		app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("changittag","正在注销");
				if(ElraVikUser.getInstance().isFunctionSupported("logout")){
					ElraVikUser.getInstance().callFunction("logout");
				}
			}
		});
	}
	/**
	 * Returns the versionName of this app's package, or an empty string when the package info is
	 * null or the lookup throws NameNotFoundException.
	 */
	public static String getAppVersion(){
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			if(info!=null){
				return info.versionName;
			}else{
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	/**
	 * On the UI thread, starts the plugin system, registers the user and pay listeners that
	 * receive its results, and then starts the analytics SDK.
	 */
	public static void initSdk(){
		app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				//SDK初始化
				ElraVik.getInstance().initPluginSystem(app, appKey, appSecret, privateKey, oauthLoginServer);
				//登錄插件註冊
				app.userPluginReg();
				//支付插件註冊
				app.payPluginReg();
				//110000渠道调用onRestart
				if(ElraVik.getInstance().getChannelId().equals("110000")){
					PluginWrapper.onRestart();
				}
				//----统计基本数据----
				AnalyticsGameSDK.initSDK(app);
			}
		});
	}
	/**
	 * Starts the plugin login on the UI thread; the outcome is handled in the user listener, for
	 * example code 2 on success or code 6 on cancel.
	 */
	public static void login(){
		app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ElraVikUser.getInstance().login();
			}
		});
		
	}
	/**
	 * Builds the order map on the UI thread from the ten string arguments, under the key names the
	 * pay plugin reads, and pays through the first registered pay plugin; with an empty plugin
	 * list no payment call is made.
	 */
	public static void payForPro(final String price,final String id,final String name,final String sid,final String rid,final String rname,final String rgrade,final String rbalance,final String ext,final String num){
		Log.d("changittag", "SDK支付参数：price"+price+",id"+id+",name"+name+",sid"+sid+",rid"+rid+",rname"+rname+
									",rgrade"+rgrade+",rbalance"+rbalance+",num"+num+",ext"+ext+"\n正在支付.....");
				app.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Map<String, String> cpInfo = new HashMap<String, String>();
					cpInfo.put("Product_Price",price);//商品价格
					cpInfo.put("Product_Id",id);//商品id
					cpInfo.put("Product_Name",name);//商品name
					cpInfo.put("Server_Id",sid);//服务器id
					cpInfo.put("Product_Count",num);//商品个数
					cpInfo.put("Role_Id",rid);//角色id
					cpInfo.put("Role_Name",rname);//角色name
					cpInfo.put("Role_Grade",rgrade);//角色等级
					cpInfo.put("Role_Balance",rbalance);//角色余额
					cpInfo.put("EXT",ext);//扩展字段1
					
					ArrayList<String> pluginList = AnySDKIAP.getInstance().getPluginId();
					// Each pay plugin takes a whole payment, so only the first one is handed cpInfo:
					// one purchase is charged once.
					if (pluginList.size() == 1) {
						AnySDKIAP.getInstance().payForProduct(pluginList.get(0), cpInfo);
					}else {
						for (int i = 0; i < pluginList.size(); i++)
						{
							AnySDKIAP.getInstance().payForProduct(pluginList.get(i), cpInfo);
							break;
						}
					}
				}
			});
	}
    /**
     * Registers the listener for pay results; no result code is passed on to the script layer.
     */
    private void payPluginReg() {
    	//註冊回調監聽
    	AnySDKIAP.getInstance().setListener(new ElraVikListener() {
			
			@Override
			public void onCallBack(int code, String msg) {
				switch(code) {
				default:
					break;
				}
			}
		});
	}
    /**
     * Reports the player's role to the user plugin on the UI thread through submitLoginGameRole,
     * only when the plugin supports that function; dataType and ext are passed through unchanged.
     */
    public static void sendGameRole(final String roleId,final String roleName,final String roleLevel,final String zoneId,final String zoneName,final String dataType,final String ext){
    	app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Map<String, String> roleMap = new HashMap<String, String>();
				roleMap.put("roleId", roleId);//角色id
				roleMap.put("roleName", roleName);//角色name
				roleMap.put("roleLevel", roleLevel);//角色等级
				roleMap.put("zoneId", zoneId);//区服id
				roleMap.put("zoneName", zoneName);//区服Name
				roleMap.put("dataType", dataType);
				roleMap.put("ext", ext);//扩展字段
				if(ElraVikUser.getInstance().isFunctionSupported("submitLoginGameRole")){
					ElraVikParam param = new ElraVikParam(roleMap);
					ElraVikUser.getInstance().callFunction("submitLoginGameRole", param);
				}
			}
		});
    }
    /**
     * Runs on the caller's thread, not the UI thread, and returns 1 when the plugin has an exit
     * function and it was called, otherwise 0.
     */
    public static int showExitPan(){
    	int flag=0;
    	if(ElraVikUser.getInstance().isFunctionSupported("exit")){
    		flag=1;
			ElraVikUser.getInstance().callFunction("exit");
		}
    	return flag;
    }
    /**
     * Shows the toolbar at the top-left middle only after init has succeeded and a user is logged
     * in; the toolbarshow check prevents a second show while it is already up.
     */
    public static void showFloatBox(){
    	app.runOnUiThread(new Runnable(){

			@Override
			public void run() {
		    	if(isanysdkinited &&ElraVikUser.getInstance().isLogined()&& !toolbarshow && ElraVikUser.getInstance().isFunctionSupported("showToolBar")){
		    		Log.d("changittag", "正在开启浮标(JS回调)...");
					ElraVikParam param = new ElraVikParam(ToolBarPlaceEnum.kToolBarTopLeftMid.getPlace());
					ElraVikUser.getInstance().callFunction("showToolBar", param);
					toolbarshow=true;
				}
			}
    		
    	});
    }
    /**
     * Registers the user listener that turns each SDK result code into a script event, a retry or
     * a log line; each script call is posted with runOnGLThread so the script runs on the GL
     * thread.
     */
    private void userPluginReg() {
    		
    		// 设置用户登录的监听器，接收登录时的回调
    	ElraVikUser.getInstance().setListener(new ElraVikListener() {
			@Override
			public void onCallBack(int code, String msg) {
				// 根据回调参数code对用户行为进行判定
				switch (code) {
				// 初始化SDK成功回调
				case 0:
					Log.d("changittag","ANYSDK已初始化完成");
					isanysdkinited=true;
					Log.d("changittag", "正在激活手盟统计数据...("+ElraVikUser.getInstance().getPluginId()+")");
					// Analytics activation uses the channel id reported by ElraVik after init
					// succeeds.
					AnalyticsGameSDK.getInstance().active(AppActivity.this, ElraVik.getInstance().getChannelId());
					// For the channel with id 000286 the script init notice is sent from a new
					// thread after a 1000 ms sleep; every other channel gets it at once on the GL
					// thread.
					if (ElraVik.getInstance().getChannelId().equals("000286")) {
						Log.d("changittag", "金立渠道特殊处理！！！！！！！！！！！！！");
						new Thread(new Runnable() {
							@Override
							public void run() {                                                       
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}  
								app.runOnGLThread(new Runnable() {
									@Override
									public void run() {
										Log.d("changittag", "金立开始调用cache初始化操作！！！！！！！！！！！！！");
										Cocos2dxJavascriptJavaBridge.evalString("Cache.sdkInitSuccess()");									
									}
								});

							}
						}).start();	
					} else {
						app.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("Cache.sdkInitSuccess()");
							}
						});
					}
					break;
				// 初始化SDK失败回调
				case 1:
					Log.d("changittag","ANYSDK已初始化失败，重试中...");
					// Each init-failure callback starts another init with the same parameters, 300 ms
					// later as for a new login, so a lasting failure does not keep the main thread busy.
					// No retry count is kept.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							ElraVik.getInstance().initPluginSystem(app, appKey, appSecret, privateKey, oauthLoginServer);
						}
					}, 300);
					break;
				// 登录成功回调
				case 2:
					Log.d("changittag", "SDK登录成功");
					// 用户登录成功之后，解锁用户面板
					app.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							// The event arguments are the source 'elravik', the user id and the
							// channel id, in that order, each in single quotes.
							Cocos2dxJavascriptJavaBridge.evalString("EventDispatcher.shared().dispatchEvent('login_success', 'elravik',"+
									"'"+ElraVikUser.getInstance().getUserID()+"','"+ElraVik.getInstance().getChannelId()+"')");
						}
					});
					// Analytics login gets the raw user id and also a prefixed id made of the
					// plugin name, an underscore and the user id; for example, plugin name X and
					// user 42 give X_42.
					String userId=ElraVikUser.getInstance().getUserID();
					String strUserId = ElraVikUser.getInstance().getPluginName() + "_" +userId;
					String channelId=ElraVik.getInstance().getChannelId();
					AnalyticsGameSDK.getInstance().login(AppActivity.this, userId, strUserId, channelId);
					Log.d("changittag", "手盟登录统计数据："+userId+","+strUserId+","+channelId);
					break;
				// 登录失败回调
				case 5:
					Log.d("changittag", "登錄失敗，重试...");
					app.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString("EventDispatcher.shared().dispatchEvent('login_failure')");
						}
					});
					break;
				// 登录取消回调
				case 6:
					Log.d("changittag", "登录取消，再次请求登录...");
					// Cancel here, timeout (3) and operation failure (16) all go to reloginAlert,
					// which starts login again after 300 ms.
					reloginAlert("您已取消登錄，點擊重試再次登錄");
					break;
			
				 case 7://注销成功
					 Log.d("changittag", "SDK已登出");
					 app.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("EventDispatcher.shared().dispatchEvent('logout_success')");
							}
					 });
					 break;
			    case 8://注销失败
			    	Log.d("changittag", "SDK登录失败");
		        	break;
			    case 3://登录超时
			    	reloginAlert("登錄超時");
		         	break;
			    case 16://操作失败
			    	reloginAlert("操作失敗");
		        	break;
			    case 9://进入平台
			    	Log.d("changittag", "SDK进入平台");
		         	break;
			    case 10://退出平台
			    	Log.d("changittag", "SDK退出平台");
		            break;
			   case 12://退出游戏
				   Log.d("changittag", "SDK退出游戏");
				   app.runOnGLThread(new Runnable() {
					   @Override
					   public void run() {
						   Cocos2dxJavascriptJavaBridge.evalString("EventDispatcher.shared().dispatchEvent('exit_game')");
					   }
				   });
				   break;
				// 账号切换成功回调
				case 15:
					Log.d("changittag", "账号切换成功！");
					app.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString("EventDispatcher.shared().dispatchEvent('switch_account')");
						}
					});
					
					break;
				// 默认回调行为
				default:
					break;
				}
			}
		});
	}
    //----重写activity相关生命周期方法----
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the plugins after the base class has handled them.
        PluginWrapper.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Stored right after super.onCreate so the static bridge methods have an activity to use;
        // the screen stays on for the whole life of the activity.
        app=this;
        /**
         * 屏幕常亮
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the toolbar if the plugin supports that, then destroys the analytics SDK and the
        // user plugin.
        if(ElraVikUser.getInstance().isFunctionSupported("hideToolBar")){
    		ElraVikUser.getInstance().callFunction("hideToolBar");
    	}
       // ElraVik is released last, after the calls that still go through the user plugin.
       AnalyticsGameSDK.sdkDestroy(this);
       ElraVikUser.getInstance().callFunction("destroy");
       ElraVik.getInstance().release();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		Log.d("changittag", "回退键KEYUP");
    	}
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Plugins see the new intent before the base class does.
        PluginWrapper.onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // Plugins are paused first; a shown toolbar is hidden and marked hidden so that onResume
        // or showFloatBox can show it again.
        PluginWrapper.onPause();
        if(isanysdkinited && toolbarshow && ElraVikUser.getInstance().isFunctionSupported("hideToolBar")){
    		ElraVikUser.getInstance().callFunction("hideToolBar");
    		toolbarshow=false;
    	}
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
        // Shows the toolbar again when the app returns to the foreground, under the same
        // conditions as showFloatBox but called directly rather than posted to the UI thread.
        if(isanysdkinited && ElraVikUser.getInstance().isLogined() && !toolbarshow &&ElraVikUser.getInstance().isFunctionSupported("showToolBar")){
        	Log.d("changittag", "正在开启浮标(APP回到前台)...");
			ElraVikParam param = new ElraVikParam(ToolBarPlaceEnum.kToolBarTopLeftMid.getPlace());
			ElraVikUser.getInstance().callFunction("showToolBar", param);
			toolbarshow=true;
		}
    }
    
    /**
     * Starts a new thread that waits 300 ms and then calls login from that thread, so the listener
     * callback returns at once.
     */
    public void reloginAlert(String msg){
    	new Thread(new Runnable() {
			@Override
			public void run() {                                                        
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}  
				// An interrupt only cuts the wait short; login is still called.
				ElraVikUser.getInstance().login();
			}
		}).start();
    }
    

}
