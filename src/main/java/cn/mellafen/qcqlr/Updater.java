/*
 * Checks a remote version.json for a newer build of this package, then downloads and verifies its
 * APK. It is a process-wide singleton, and its fields carry state between calls: checkForUpdates
 * fills in the package name, download URL and expected MD5, which download then reads, so a
 * successful check must come before a download. download saves the file in the public Downloads
 * folder and reuses an existing file whose MD5 and signers already match. It returns the file's
 * path only when both checks pass.
 */
package cn.mellafen.qcqlr;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class Updater{
	private static String TAG = Updater.class.getSimpleName();
	private static String UPDATE_BASE_URL = "http://static.updates.example/static/update/";	
	private static Updater instance = null;
	
	private String _package_name = null;
	private String _update_version_url = null;
	private int _local_version_code = Integer.MAX_VALUE;
	private String _download_url = null;
	private String _remote_md5 = null;
	private String _local_filepath = null;
	private Context _context = null;
	
	public interface ProgressListener{
		/**
		 * 当下载进度有更新时
		 * @param progress 当前进度百分比
		 */
		public void onProgress(int progress);
	}
	
	private Updater(){
	}
	
	private static String convertStreamToString(InputStream is) {
	    // Decodes with the platform default charset and appends a newline after every line,
	    // including the last. Read errors are printed, and whatever was read so far is returned.
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
	
	/**
	 * Creates the instance once and stores the latest context on every call, so later calls use
	 * the context most recently passed in.
	 */
	public static Updater getInstance(Context context){
		if(instance == null){
			instance = new Updater();
		}
		if(instance._context != context)
			instance._context = context;
		return instance;
	}
	
	private static String md5sum(File file) {
		String md5 = "";
		MessageDigest md;
		byte[] buff = new byte[8192];
		int read = 0;
		InputStream is = null;
		try {
			md = MessageDigest.getInstance("MD5");
			is = new FileInputStream(file);
			while ((read = is.read(buff)) > 0)
				md.update(buff, 0, read);
			byte[] digest = md.digest();
			BigInteger bi = new BigInteger(1, digest);
			// BigInteger drops leading zero digits, so the hex string is left-padded to 32
			// characters. For example, a digest whose first byte is 0x0a gives 31 digits and is
			// padded back with one zero.
			md5 = bi.toString(16);
			md5 = String.format("%32s", md5).replace(' ', '0');
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		return md5;
	}
	
	/**
	 * Accepts the archive only if it parses, names exactly the installed package, and its signer
	 * set equals the installed app's. Comparing sets ignores order and duplicates. Any exception,
	 * such as NameNotFoundException, yields false.
	 */
	private boolean matchesInstalledSignature(File file) {
		try {
			PackageManager pm = _context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !archive.packageName.equals(_package_name))
				return false;
			PackageInfo installed = pm.getPackageInfo(_package_name, PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0)
				return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return false;
		}
	}
	
	/**
	 * check for updates
	 */
	public boolean checkForUpdates() throws IOException{
		boolean ret = false;
		HttpURLConnection conn = null;
		try{
			Log.d(TAG, "checkForUpdates()");
			
			_package_name = _context.getApplicationContext().getPackageName();
			Log.d(TAG, String.format("package is %s", _package_name));
			_update_version_url = String.format("%s/%s/version.json", UPDATE_BASE_URL, _package_name);
			Log.d(TAG, String.format("update json url is %s", _update_version_url));
			PackageInfo info = _context.getPackageManager().getPackageInfo(_package_name, 0);
			_local_version_code = info.versionCode;
			Log.d(TAG, String.format("versionCode is %d", _local_version_code));
			
			URL obj = new URL(_update_version_url);
			conn = (HttpURLConnection) obj.openConnection();
			conn.setRequestProperty("Content-Type", "application/json");
			// The limits are 5 s to connect and 10 s between reads. A timeout is an IOException
			// and reaches the caller through the catch below.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.connect();

			int status = conn.getResponseCode();
			Log.d(TAG, String.format("status code : %d", status));
			if(status != HttpURLConnection.HTTP_OK)
				return ret;
			String content = convertStreamToString(conn.getInputStream());
			// Closing here matters because conn is reassigned for the HEAD request, and finally
			// only disconnects the latest connection.
			conn.disconnect();
			Log.d(TAG, String.format("version.json length is %d", content.length()));

			JSONObject jo = new JSONObject(content);
			String remote_package_name = jo.getString("package");
			_remote_md5 = jo.getString("md5");
			Log.d(TAG, String.format("remote package name is %s", remote_package_name));
			String remote_version_name = jo.getString("version_name");
			Log.d(TAG, String.format("remote version name is %s", remote_version_name));
			Log.d(TAG, String.format("remote md5 is %s", _remote_md5));

			// package
			if(!_package_name.equalsIgnoreCase(remote_package_name)){
				Log.w(TAG, String.format("package not matched.[local:%s, remote:%s]", _package_name, remote_package_name));
				return ret;
			}
			// version
			int remote_version_code = jo.getInt("version_code");
			// For example, installed 12 and remote 13 means an update; an equal or lower remote
			// code does not.
			if(_local_version_code < remote_version_code){
				// updates.
				Log.w(TAG, String.format("There is newer version of app available. local version is %d, newer version is %s.", _local_version_code, remote_version_code));
				_download_url = jo.getString("url");
				
				obj = new URL(_download_url);
				conn = (HttpURLConnection) obj.openConnection();
				// HEAD confirms the download URL answers 200 without fetching the body, so true
				// means the file was reachable at check time.
				conn.setRequestMethod("HEAD");
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				conn.connect();
				// request failed
				status = conn.getResponseCode();
				if(status != HttpURLConnection.HTTP_OK){
					Log.e(TAG, String.format("request download url failed. [status:%s, url:%s]", status, _download_url));
					return ret;
				}
				ret = true;
			}else{
				// no updates found.
				Log.w(TAG, String.format("There is no updates available.local version is %s.", _local_version_code));
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
			// Only IOExceptions propagate, including MalformedURLException from a bad url field,
			// so the caller can report a connection failure. JSONException and
			// NameNotFoundException are logged and give false.
			if(e instanceof IOException){
				throw (IOException)e;
			}
		}finally{
			/* 断开连接 */
			if(conn != null)
				conn.disconnect();
		}
		return ret;
	}

	public String download(final ProgressListener listener){
		String ret_filepath = null;
		HttpURLConnection conn = null;
		FileOutputStream output = null;
		try{
			URL obj = new URL(_download_url);
			conn = (HttpURLConnection) obj.openConnection();
			conn.setRequestProperty("Content-type", "application/octet-stream");
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.connect();

			int status = conn.getResponseCode();
			Log.d(TAG, String.format("status code : %d", status));
			
			if(status != HttpURLConnection.HTTP_OK)
				return ret_filepath;
			
			// The server returns -1 when it sends no length; progress is then never reported
			// during the copy.
			long total_length = conn.getContentLength();
			String ext_pub_dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
			File pub_dir = new File(ext_pub_dir);
			pub_dir.mkdirs();
			// Named after the package, so every download writes the same path, and a file left by
			// an earlier run is checked below before reuse.
			File download_file = new File(pub_dir, String.format("%s.apk", _package_name));
			_local_filepath = download_file.getAbsolutePath();
			Log.d(TAG, String.format("Write file %s.", download_file.getAbsolutePath()));
			/* 如果已经下载过了，则只需要校验MD5 */
			if(download_file.exists()){
				String md5 = md5sum(download_file);
				Log.d(TAG, String.format("File %s exists, md5 = %s.", download_file.getAbsoluteFile(), md5));
				if(md5.equalsIgnoreCase(_remote_md5) && matchesInstalledSignature(download_file)){
					Log.d(TAG, String.format("md5 is valid,  install %s", download_file.getAbsolutePath()));
					// A reused file reports 100 at once. The open connection's body is never read,
					// and finally disconnects it.
					listener.onProgress(100);
					return _local_filepath;
				}else{
					Log.d(TAG, String.format("md5 is invalid, delete %s", download_file.getAbsolutePath()));
					download_file.delete();
				}
			}
			/* download.  */
			output = new FileOutputStream(download_file);
			InputStream input = conn.getInputStream();
			byte[] buff = new byte[1024];
			int read_length = 0;
			long count = 0;
			while ((read_length = input.read(buff)) != -1) {
				output.write(buff, 0, read_length);
				count += read_length;
				if (total_length > 0)
					listener.onProgress((int) (((float) count / total_length) * 100));
			}
			output.close();
			input.close();
			
			// validate downloaded file.
			String md5 = md5sum(download_file);
			// A file that fails either check stays on disk. The next call finds it, fails the same
			// check and deletes it before downloading again.
			if(md5.equalsIgnoreCase(_remote_md5) && matchesInstalledSignature(download_file)){
				ret_filepath = _local_filepath;
			}else{
				Log.e(TAG, "File signature error.");
				ret_filepath = null;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
			ret_filepath = null;
		}finally{
			/* 断开连接 */
			if(conn != null)
				conn.disconnect();
			// Also closes the file when the copy fails half way.
			if(output != null){
				try {
					output.close();
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		return ret_filepath;
	}
	
	public void start(){
		// Uses the context stored by the most recent getInstance call to open the update screen.
		Intent intent = new Intent(_context, UpdateActivity.class);
		_context.startActivity(intent);
	}
	
}
