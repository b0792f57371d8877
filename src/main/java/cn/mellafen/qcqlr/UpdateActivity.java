/*
 * Drives the update screen. onCreate asks UpdateService to check for an update, and the service
 * answers with broadcasts. _process_msg maps each broadcast's ACTION code to a confirm dialog,
 * progress updates, a failure dialog, a process exit for installation, or a hand-off to
 * AppActivity. The static action field records the latest code and outlives any single activity
 * instance, so a recreated activity re-shows the matching dialog instead of starting over. _dialog
 * tracks whichever dialog is current, and each new dialog dismisses the previous one.
 */
package cn.mellafen.qcqlr;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

@SuppressLint("NewApi")
public class UpdateActivity extends FragmentActivity {
	
	private static String TAG = UpdateActivity.class.getSimpleName();
	public static final String ACTION = "ACTION";
	public static final String KEY_PROGRESS = "progress";

	/**
	 * Codes 1 and 2 reuse the service's request codes, so one ACTION extra key carries both
	 * requests to the service and replies from it. Every code below UPDATE_NOT_FOUND counts as an
	 * in-progress state in the receiver and in the onResume check.
	 */
	public static final int SHOW_UPDATE_CONFIRM = 	UpdateService.ACTION_CHECK_UPDATE;
	public static final int PUBLISH_PROGRESS = 		UpdateService.ACTION_DOWNLOAD;
	public static final int SHOW_DOWNLOAD_FAILED_DIALOG = 3;
	public static final int START_INSTALL =			4;
	public static final int SHOW_CONNECT_FAILED_DIALOG = 5;
	public static final int UPDATE_NOT_FOUND = 		10;
	
	/**
	 * Static, so it survives the activity being destroyed and recreated in the same process.
	 * onCreate reads it to decide whether to start a check (0), re-show a dialog, or go straight
	 * to AppActivity (UPDATE_NOT_FOUND).
	 */
	private static int action = 0;							/* 动作，用来记录activity要执行动作，或者展示界面内容 */
	private Dialog _dialog = null;
	private ProgressDialog _download_progress_dialog;		/* 下载进度条，用于显示下载进度 */
	
	/**
	 * Holds a broadcast that arrives while action is UPDATE_NOT_FOUND or higher. onResume passes
	 * it to _process_msg only when action is in 1..9.
	 */
	private Intent _last_intent = null;	
	/**
	 * Needed because onCreate's UPDATE_NOT_FOUND path never registers the receiver, and
	 * unregistering a receiver that is not registered throws IllegalArgumentException.
	 */
	private boolean registered = false;
	

	private BroadcastReceiver receiver = new BroadcastReceiver(){

		public void onReceive(Context context, Intent intent) {
			if(action < UPDATE_NOT_FOUND)
				_process_msg(intent);
			else{
				_last_intent = intent;
			}
		}
	};
	
	/**
	 * 接收到service返回消息处理
	 * @param intent
	 */
	private void _process_msg(Intent intent){
		// Each reply code is stored in the static action before any branch runs, so the last reply
		// decides what a recreated activity shows. A missing ACTION reads as 0; it is stored but
		// matches no branch.
		Bundle msg = intent.getExtras();
		if(msg != null){
			action = msg.getInt(ACTION);
			if(action == SHOW_UPDATE_CONFIRM){	/* 检查更新后的提示对话框，此处决定是否更新 */
				showUpdateDialog();				
			}else if(action == PUBLISH_PROGRESS){	/* 更新下载进度条 */
				// This needs _download_progress_dialog to exist already. sendDownloadIntent or
				// onCreate's PUBLISH_PROGRESS case creates it on the main thread before any
				// progress broadcast is delivered.
				int progress = msg.getInt(KEY_PROGRESS);
				_download_progress_dialog.setProgress(progress);
			}else if(action == SHOW_DOWNLOAD_FAILED_DIALOG){	/* 显示下载失败对话框 */
				showDownloadFailedDialog();				
			}else if(action == SHOW_CONNECT_FAILED_DIALOG){
				showConnectFailedDialog();
			}else if(action == START_INSTALL){		/* 结束本致程序，便于进入安装 */
				finish();
				System.exit(0);
			}else if(action == UPDATE_NOT_FOUND){
				startActivity(new Intent(this, AppActivity.class));
				finish();
			}
		}
	}

	/**
	 * 下载失败对话框
	 */
	private class DownloadFailedDialogFragment extends DialogFragment {
	    @NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	// Replaces the tracked dialog (confirm or progress) so only one is shown, and stores
	    	// the new one in _dialog so that later dialogs and onDestroy can dismiss it.
	    	if(_dialog != null)
	    		_dialog.dismiss();
	    	AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
	    	
	        builder.setTitle(":( 下载失败")
	        	.setCancelable(false)
	        	.setPositiveButton("重新下载",
	            	new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int id) {
	                	// Retry sends a new download request. Updater still holds the URL and MD5
	                	// from the earlier check, so no new check is needed.
	                	dismiss();
	                	sendDownloadIntent();
	           	   	}
	           	})
	           	.setNegativeButton("取消",
	           		new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int id) {
	        				finish();
	        				// Cancel ends the whole process, not just this activity.
	        				android.os.Process.killProcess(android.os.Process.myPid());
	        			}
	           		});
	        _dialog = builder.create();
	        _dialog.setCanceledOnTouchOutside(false);
	        return _dialog;
	    }

		
	}
	
	private class ConnectFailedDialogFragment extends DialogFragment {
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstance){
	    	if(_dialog != null)
	    		_dialog.dismiss();
	    	AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
			builder.setTitle(":( 连接服务器失败")
				.setCancelable(false)
	        	.setPositiveButton("关闭",
	        	    new DialogInterface.OnClickListener() {
	        			public void onClick(DialogInterface dialog, int which) {
	        				finish();
	        				android.os.Process.killProcess(android.os.Process.myPid());
	        			}
	        	   	});
	        _dialog = builder.create();
	        _dialog.setCanceledOnTouchOutside(false);
	        return _dialog;
		}
	}
	
	/**
	 * The progress dialog is shown right after the request so it is ready for the PUBLISH_PROGRESS
	 * broadcasts.
	 */
	private void sendDownloadIntent(){
		Intent intent = new Intent(UpdateActivity.this, UpdateService.class);
		intent.putExtra(ACTION, UpdateService.ACTION_DOWNLOAD);
		UpdateActivity.this.startService(intent);
		showDownloadProgressdDialog();
	}

	/**
	 * 显示连接服务器失败的提示对话框
	 * 对话框上只有一个“关闭”按钮，点击后会关闭updater的Activity
	 */
	private void showConnectFailedDialog() {
		ConnectFailedDialogFragment newFragment = new ConnectFailedDialogFragment();
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    transaction.add(newFragment, "ConnectFailedFragment");
	    transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 显示下载失败的提示对话框
	 * 对话框上有“重新下载”和“取消”按钮
	 */
	private void showDownloadFailedDialog() {
		Log.d(TAG, "showDownloadFailedDialog()");
		DownloadFailedDialogFragment newFragment = new DownloadFailedDialogFragment();		
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    transaction.add(newFragment, "DownloadFaildFragment");
	    transaction.commitAllowingStateLoss();
	}
	
	private void showDownloadProgressdDialog(){
		/* 显示进度条 */
		if(_dialog != null)
			_dialog.dismiss();
		// A plain ProgressDialog rather than a fragment, so it is not restored with the activity;
		// onCreate's PUBLISH_PROGRESS case builds a new one. Its range of 0..100 matches the
		// percentages Updater reports.
		_download_progress_dialog = new ProgressDialog(this);
		_download_progress_dialog.setTitle("下载中...");
		_download_progress_dialog.setIndeterminate(false);
		_download_progress_dialog.setMax(100);
		_download_progress_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		_download_progress_dialog.setCancelable(false);
		_download_progress_dialog.show();
		_dialog = _download_progress_dialog;		
	}
	
	private class ConfirmDialogFragment extends DialogFragment {
	    @NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
	    	if(_dialog != null)
	    		_dialog.dismiss();
	        AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
	        builder.setTitle("发现新版本")
		        .setMessage("推荐在WIFI环境下安装.")
		  	    .setCancelable(false)
		  	    .setPositiveButton("立即更新",
		  			new DialogInterface.OnClickListener() {
		  				public void onClick(DialogInterface dialog, int id) {
		                	dismiss();	        				
		                	sendDownloadIntent();
		           	   }
		  			})
		    	   .setNegativeButton("取消",
		    		   new DialogInterface.OnClickListener() {
		           			public void onClick(DialogInterface dialog, int id) {
		        			   dismiss();	
		        			   finish();
		        			   android.os.Process.killProcess(android.os.Process.myPid());
		           			}
		    		   });
	        _dialog = builder.create();
	        return _dialog;
	    }
	}
	
	/**
	 * 显示更新提示对话框
	 */
	@SuppressLint("NewApi") private void showUpdateDialog() {
	    // Create an instance of the dialog fragment and show it
	    DialogFragment newFragment = new ConfirmDialogFragment();
	    newFragment.setCancelable(false);
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	    transaction.add(newFragment,"NoticeDialogFragment");
	    // As for the failure dialogs: the broadcast can arrive after onSaveInstanceState.
	    transaction.commitAllowingStateLoss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		// Passing null keeps the fragment manager from restoring old dialog fragments; the static
		// action decides what to re-show instead.
		super.onCreate(null);
		if(action == UPDATE_NOT_FOUND){
			startActivity(new Intent(this, AppActivity.class));
			finish();
		}else{
			registerReceiver(receiver, new IntentFilter(UpdateService.RECEIVER_NAME));
			registered = true;
			Intent intent = new Intent(this, UpdateService.class);
			// Only case 0 adds an ACTION extra. In the other cases the intent still goes to
			// startService below, where UpdateService reads -1 and does nothing.
			switch(action){
			case 0:
				intent.putExtra(ACTION, UpdateService.ACTION_CHECK_UPDATE);
				break;
			case SHOW_UPDATE_CONFIRM:
				showUpdateDialog();
				break;
			case SHOW_DOWNLOAD_FAILED_DIALOG:
				showDownloadFailedDialog();
				break;
			case SHOW_CONNECT_FAILED_DIALOG:
				showConnectFailedDialog();
				break;
			case START_INSTALL:
				// If the activity is recreated after installation was started, it ends the process
				// at once.
				System.exit(0);
				break;
			case PUBLISH_PROGRESS:
				showDownloadProgressdDialog();
				break;				
			}
			startService(intent);
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		Intent service = new Intent(this, UpdateService.class);
		stopService(service);
		if(registered){
			unregisterReceiver(receiver);
			registered = false;
		}
		if(_dialog != null)
			_dialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.d(TAG, "onRestoreInstanceState()");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		if(action > 0 && action < UPDATE_NOT_FOUND){
			if(_last_intent != null){
				_process_msg(_last_intent);
				_last_intent = null;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "onSaveInstanceState()");
		outState.putInt(ACTION, action);
		super.onSaveInstanceState(outState);
	}

}
