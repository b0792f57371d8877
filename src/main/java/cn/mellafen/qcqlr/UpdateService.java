/*
 * Background worker for UpdateActivity. Each incoming intent carries an ACTION code, and
 * onHandleIntent runs it on IntentService's worker thread, using the shared Updater to check for
 * or download an update. Every outcome goes back as a broadcast on RECEIVER_NAME carrying an
 * UpdateActivity code. A download request relies on Updater state left by an earlier successful
 * check.
 */
package cn.mellafen.qcqlr;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Updater service
 */

public class UpdateService extends IntentService {

	private static String TAG = UpdateService.class.getSimpleName();
	
	public static final String RECEIVER_NAME = "cn.mellafen.qcqlr.update_service.receiver";
	
	public static final int ACTION_CHECK_UPDATE = 1;
	public static final int ACTION_DOWNLOAD = 2;
	
	public UpdateService() {
		super(TAG);
	}
	
	private void install(final String filepath){
		if(filepath != null){
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to launch
			// the installer into.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}		
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		Log.d(TAG, "onHandleIntent()");
		// A missing extra gives -1, which matches neither branch, so such intents are ignored.
		int action = intent.getIntExtra(UpdateActivity.ACTION, -1);
		if(action == ACTION_CHECK_UPDATE){
			Intent out_intent = new Intent(RECEIVER_NAME);
			try{
				// An IOException maps to the connect-failed dialog. A false result covers both "no
				// newer version" and the failures Updater only logs, such as a package-name
				// mismatch or a failed HEAD request.
				if(Updater.getInstance(getApplicationContext()).checkForUpdates()){
					out_intent.putExtra(UpdateActivity.ACTION, UpdateActivity.SHOW_UPDATE_CONFIRM);
				}else{
					// no updates
					out_intent.putExtra(UpdateActivity.ACTION, UpdateActivity.UPDATE_NOT_FOUND);
				}
			}catch(IOException e){
				out_intent.putExtra(UpdateActivity.ACTION, UpdateActivity.SHOW_CONNECT_FAILED_DIALOG);
			}
			sendBroadcast(out_intent);			
		}else if(action == ACTION_DOWNLOAD){
			String filepath = Updater.getInstance(getApplicationContext()).download(new Updater.ProgressListener(){
				// Only increases are broadcast, so repeated percentages are dropped, and a first
				// report of 0 is never sent.
				int older_progress = 0;
				public void onProgress(final int progress) {
					if(older_progress < progress){
						older_progress = progress;
						Intent out_intent = new Intent(RECEIVER_NAME);
						out_intent.putExtra(UpdateActivity.ACTION, UpdateActivity.PUBLISH_PROGRESS);
						out_intent.putExtra(UpdateActivity.KEY_PROGRESS, progress);
						sendBroadcast(out_intent);		
					}
				}
			});
			if(filepath != null){
				// install.
				install(filepath);
				Intent out_intent = new Intent(RECEIVER_NAME);
				out_intent.putExtra(UpdateActivity.ACTION, UpdateActivity.START_INSTALL);
				sendBroadcast(out_intent);					
			}else{
				Intent out_intent = new Intent(RECEIVER_NAME);
				out_intent.putExtra(UpdateActivity.ACTION, UpdateActivity.SHOW_DOWNLOAD_FAILED_DIALOG);
				sendBroadcast(out_intent);
			}
		}
	}
	

}
