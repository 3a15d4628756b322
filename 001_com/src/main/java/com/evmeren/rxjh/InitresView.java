/*
 * Drives the game's startup screen: it lays out a progress label, version text and login button,
 * then runs a chain of background steps that prepare local resources before the game can start.
 * The worker threads started here post MSG_* codes to the static sHandler rather than touching
 * views, and handleMessage updates the label, shows retry dialogs and starts the next step on the
 * handler's thread. The usual order is asset copy or OBB download, then sendCheckRes, then the
 * resource update polled from ModMudEngine, then the announcement, then the server list, then
 * launchGame. A res_version file in the folder returned by getResDir records the inner version
 * whose packages are in place. Static fields carry state between the instance and the static
 * helpers: extFileDir, packageName, kpkFiles and sHandler.
 */
package com.evmeren.rxjh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class InitresView {
	/**
	 * Message codes handled by InitresHandler; worker threads and dialog buttons post these to
	 * sHandler so that every view change and every next step runs on the handler's thread.
	 */
	static final int MSG_COPYASSET = 1;
	static final int MSG_START_COPYASSET = 2;
	static final int MSG_LAUNCH = 4;
	static final int MSG_ERROR = 5;
	static final int MSG_UPDATE_SERVER_LIST = 6;
	static final int MSG_UPDATE_GAME_RES = 7;
	static final int MSG_DOWNLOAD_RES = 8;
	static final int MSG_DOWNLOAD_SIZE = 9;
	static final int MSG_IMAGEPIC = 10;
	static final int MSG_UPLOAD_ASSERT = 11;
	static final int MSG_UPDATE_ANNOUNCEMENT = 14;
	static final int MSG_DOWNLOAD_OBB_START = 15; 
	static final int MSG_DOWNLOAD_OBB_PROG = 16; 
	static final int MSG_DOWNLOAD_OBB_UNZIP = 17; 
	static final int MSG_DOWNLOAD_OBB_DONE = 18; 
	
	/**
	 * Canonical path of the app's external files directory, filled by the constructor; while it
	 * stays null, getResDir falls back to a folder named after packageName on external storage.
	 */
	static String extFileDir = null;
	/**
	 * Replaced by the real package name in the constructor; getResDir uses it only in its fallback
	 * branch.
	 */
	static String packageName = "rxjh";
	
	int mForceVersion = -1;
	int mNewestVersion = -1;
	String mVersionName = "";
	int mVersionCode = -1;

	View mInitView;
	ImageView mImageView;	
	ImageView mImgPicture;
	TextView mTexProgress;
	TextView mTexVersion;
	/**
	 * Cast from the constructor's Context, so the view must be created by a MainActivity; the cast
	 * throws for any other Context.
	 */
	MainActivity mContext;
	ImageButton mBtnLogin;
	/**
	 * Codes carried in arg1 of MSG_ERROR. The handler picks the label text by this value, and for
	 * server list, announcement and OBB failures it also shows a retry dialog.
	 */
	static final int ERR_NO_EXTERNAL_STORAGE = 1;
	static final int ERR_CREATE_DOWNLOAD = 2;
	static final int ERR_DOWNLOAD_APP = 3;
	static final int ERR_UPDATE_RES = 4;
	static final int ERR_GET_SERVER_LIST = 5;
	static final int ERR_GET_ANNOUNCEMENT = 6;
	static final int ERR_DOWNLOAD_OBB = 7;
	
	/**
	 * Asset paths of the form packages/<name>, filled by the copy runnable's Init; the -1004
	 * update error uses it to delete the local copies before copying again.
	 */
	static Vector<String> kpkFiles = null;
	/**
	 * Set by destroy. The handler checks it before any case, so messages that arrive after destroy
	 * has nulled the views are dropped instead of dereferencing them.
	 */
	boolean mbDestroyed = false;
	/**
	 * Human-readable update size from getSizeDesc; it is stored on MSG_DOWNLOAD_SIZE and appended
	 * to each later update-progress line.
	 */
	String mContentSize;
	
	/**
	 * Holds its InitresView only through a weak reference, so a pending message does not keep the
	 * view alive; once the view is collected, handleMessage returns at once.
	 */
	static class InitresHandler extends Handler{
		private WeakReference<InitresView> m_wref = null;
		
		public InitresHandler(InitresView view) {
			m_wref = new WeakReference<InitresView>(view);
		}
		
        public void handleMessage(final Message msg) {	
            final InitresView parentView = m_wref.get();
            if (parentView == null) {
				return;
			}
            
            if( parentView.mbDestroyed ) {
            	return;
            }

			switch (msg.what) {
			// Re-entry from the OBB retry dialog, which passes false; the constructor passes true.
			case MSG_DOWNLOAD_OBB_START:
				parentView.downloadObbFile(false);
				break;
			// arg1 and arg2 carry bytes done and total bytes, both shown through getSizeDesc; for
			// example, 524288 of 2097152 shows as 512K/2048K.
			case MSG_DOWNLOAD_OBB_PROG:
			{
				final int curSize = msg.arg1; 
				final int totalSize = msg.arg2; 
				final String strCurSize = parentView.getSizeDesc(curSize);
				final String strTotalSize = parentView.getSizeDesc(totalSize);
				parentView.mTexProgress.setText(parentView.RSTR("initres_download_res") + "(" + strCurSize + "/" + strTotalSize + ")");
				break;
			}
			// Same size pair as the download case, with obj carrying a String that is placed
			// between the unzip label and the sizes.
			case MSG_DOWNLOAD_OBB_UNZIP:
			{
				final int curSize = msg.arg1; 
				final int totalSize = msg.arg2; 
				final String strCurSize = parentView.getSizeDesc(curSize);
				final String strTotalSize = parentView.getSizeDesc(totalSize);
				final String strMsg = (String)msg.obj;
				parentView.mTexProgress.setText(parentView.RSTR("initres_unzip_res") + strMsg + "(" + strCurSize + "/" + strTotalSize + ")");
				break;
			}
			// Unzip finished: downloadObbSucc removes the archive, records the inner version and
			// continues with sendCheckRes.
			case MSG_DOWNLOAD_OBB_DONE:
				parentView.downloadObbSucc();
				break;
			case MSG_COPYASSET:
			{
				int percent = msg.arg1;
				String info;
				// -1 is the copy runnable's failure signal (no resource directory, or a failed
				// copy) and shows the no-space text; any other value is a whole percent.
				if (percent == -1) {
					info = parentView.RSTR("initres_err_nospace");
				} else {
					info = parentView.RSTR("initres_prepare_res") + percent + "%";
				}
				Log.i(GameView.TAG, info);
				parentView.mTexProgress.setText(info);
				break;
			}
			// Sent after the -1004 update error has deleted the local packages, to run the asset
			// copy again from the start.
			case MSG_START_COPYASSET: {
				parentView.copyAssetToStorage();
				if (parentView.mContext != null) {
					MainActivity.onRoleBreakPoint("Game_Prepare_Run", "");
				}
				break;
			}
			// Final step after the server list; launchGame either hands saved login data to
			// MainActivity or shows the login button.
			case MSG_LAUNCH: {
				parentView.launchGame();
				break;
			}
			case MSG_ERROR:
				int errNum =msg.arg1;
				switch(errNum){
				case ERR_NO_EXTERNAL_STORAGE:
					parentView.mTexProgress.setText(GlobalSettings.GetResID("string", "initres_err_no_storage"));
					break;
				case ERR_CREATE_DOWNLOAD:
					parentView.mTexProgress.setText(GlobalSettings.GetResID("string", "initres_err_create_download_dir"));
					break;
				case ERR_DOWNLOAD_APP:
					parentView.mTexProgress.setText(GlobalSettings.GetResID("string", "initres_err_update_fail"));
					break;
				// Retry fetches the server list again; Skip posts MSG_LAUNCH without a new server
				// list.
				case ERR_GET_SERVER_LIST:
				{
					parentView.mTexProgress.setText(GlobalSettings.GetResID("string", "initres_err_serverlist"));
					AlertDialog.Builder alert = new AlertDialog.Builder(parentView.mContext);
					alert.setTitle(GlobalSettings.GetResID("string", "initres_alert_network")).
					setMessage(GlobalSettings.GetResID("string", "initres_err_serverlist")).
					setPositiveButton(GlobalSettings.GetResID("string", "btn_retry"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sHandler.sendEmptyMessage(MSG_UPDATE_SERVER_LIST);
						}
					}).setNegativeButton(GlobalSettings.GetResID("string", "btn_skip"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sHandler.sendEmptyMessage(MSG_LAUNCH);
						}
					});
					AlertDialog dialog = alert.create();
					// Tapping outside does not close the dialog, which keeps the choice in front
					// of the user.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();					
					break;
				}
				// An announcement failure does not stop startup: Skip moves on to the server list,
				// and Retry posts MSG_UPDATE_ANNOUNCEMENT again.
				case ERR_GET_ANNOUNCEMENT:
				{
					
					parentView.mTexProgress.setText(GlobalSettings.GetResID("string", "initres_err_no_annc"));
					AlertDialog.Builder alert = new AlertDialog.Builder(parentView.mContext);
					alert.setTitle(GlobalSettings.GetResID("string", "initres_alert_network")).
					setMessage(GlobalSettings.GetResID("string", "initres_err_no_annc")).
					setPositiveButton(GlobalSettings.GetResID("string", "btn_retry"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sHandler.sendEmptyMessage(MSG_UPDATE_ANNOUNCEMENT);
						}
					}).setNegativeButton(GlobalSettings.GetResID("string", "btn_skip"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sHandler.sendEmptyMessage(MSG_UPDATE_SERVER_LIST);
						}
					});
					AlertDialog dialog = alert.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();					
					break;
				}
				// Retry re-runs downloadObbFile through MSG_DOWNLOAD_OBB_START, and Exit asks
				// MainActivity's handler to close the app, so this dialog has no skip path.
				case ERR_DOWNLOAD_OBB:
				{
					parentView.mTexProgress.setText(GlobalSettings.GetResID("string",
							"initres_err_download_res"));
					AlertDialog.Builder alert = new AlertDialog.Builder(parentView.mContext);
					alert.setTitle(GlobalSettings.GetResID("string", "initres_err_download_res")).
							setMessage(GlobalSettings.GetResID("string", "initres_alert_network")).
							setPositiveButton(GlobalSettings.GetResID("string", "btn_retry"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Message msg = new Message();
									msg.what = MSG_DOWNLOAD_OBB_START;
									sHandler.sendMessage(msg);
								}
							}).setNegativeButton(GlobalSettings.GetResID("string", "btn_exit"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_EXIT_APP);
						}
					});
					AlertDialog dialog = alert.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					break;
				}
				}
				break;
			case MSG_UPDATE_SERVER_LIST:
				parentView.updateServerList();
				break;
			case MSG_UPDATE_ANNOUNCEMENT:
				parentView.updateAnnouncement();
				break;
			case MSG_UPLOAD_ASSERT:
				parentView.uploadAssert();
				break;
			case MSG_UPDATE_GAME_RES:
				parentView.updateGameRes();
				break;
			// arg1 is ModMudEngine.checkUpdateProgress in tenths of a percent. 1000 means
			// finished, 950 is shown as the optimise-local-data stage, negative values are errors,
			// and anything else is progress.
			case MSG_DOWNLOAD_RES:
			{
				int percent = msg.arg1;
				String info;
				if(percent == 1000){
					//percent 1000 表示全部成功
					if (parentView.mContext != null) {
						MainActivity.onRoleBreakPoint("Game_End_Update", "");
					}
					parentView.mTexProgress.setText(GlobalSettings.GetResID("string", "initres_update_res_done"));
				}
				else if(percent == 950){
					parentView.mTexProgress.setText(GlobalSettings.GetResID("string", "initres_optimize_local_data"));
				}
				else if( percent < 0 ){

					// -1004 is handled by discarding the copied packages without a dialog. Each
					// path in kpkFiles is deleted under the resource directory, then the packages
					// folder is deleted, and MSG_START_COPYASSET copies the assets again.
					if(percent == -1004 ){
						//删除pkg 文件夹，重新解压。
						if(kpkFiles != null){
							
							for (String kpkFile : kpkFiles) {
								File f = new File(getResDir()+"/"+kpkFile);
								Log.i(GameView.TAG, "progress== -1004 -> delete kpk:"+ f.toString());
								if(f.exists()){
									Log.i(GameView.TAG, "delete " + f.toString());
									f.delete();
								}
							}
						}
						File folder = new File(getResDir()+"/packages/");
						if(folder.exists()){
							Log.i(GameView.TAG, folder.toString()+"exists, delete this folder...");
							folder.delete();
						}
						sHandler.sendEmptyMessage(MSG_START_COPYASSET);
						break;
					}
					// Any other negative code shows a dialog whose message ends with the code, for
					// example "(-1012)". Retry restarts updateGameRes and Exit closes the app.
					AlertDialog.Builder alert = new AlertDialog.Builder(parentView.mContext);
					alert.setTitle(GlobalSettings.GetResID("string","initres_alert_update_failed")).
							setMessage(parentView.RSTR("initres_alert_network") + "."+"("+percent+")").
							setPositiveButton(GlobalSettings.GetResID("string", "btn_retry"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									sHandler.sendEmptyMessage(MSG_UPDATE_GAME_RES);
								}
							}).setNegativeButton(GlobalSettings.GetResID("string", "btn_exit"), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_EXIT_APP);
								}
					});
					AlertDialog dialog = alert.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					// Failures are also recorded as the Game_Check_Update_Fail break point when a
					// context exists.
					if (parentView.mContext != null) {
						MainActivity.onRoleBreakPoint("Game_Check_Update_Fail", "");
					}
				}
				else{
					// Scales tenths to one decimal, so 537 becomes 53.7%, then adds the total size
					// when known and the don't-shut-down tip.
					info = String.format(parentView.RSTR("initres_updating_res") + "%.1f%%", percent * 0.1f);
					if(parentView.mContentSize != null && !parentView.mContentSize.isEmpty()) {
						info +=  "(" + parentView.RSTR("initres_tip_total_size") 
								+ parentView.mContentSize + ")";
					}
					
					info += "," +parentView.RSTR("initres_tip_dont_shutdown");
					
					parentView.mTexProgress.setText(info);
				}
				break;
			}
			// obj must be a Bitmap; it is shown in mImgPicture.
			case MSG_IMAGEPIC:
			{
				Bitmap bmp = (Bitmap) msg.obj;
				parentView.mImgPicture.setImageBitmap(bmp);					
				break;
			}
			// arg1 is the update size in bytes; -1 makes mContentSize null, which the progress
			// case treats as unknown and leaves out.
			case MSG_DOWNLOAD_SIZE:
			{
				int ctsize = msg.arg1;
				parentView.mContentSize = parentView.getSizeDesc(ctsize);
				break;
			}
			default: 
				break;
			}
		}	
	}
	/**
	 * Static so worker threads and dialog listeners can post without a reference to the view; each
	 * constructor replaces it with a handler bound to the new instance.
	 */
	static Handler sHandler;
	
	
	/**
	 * Order matters here: extFileDir and packageName must be set before getResDir is used, and
	 * sHandler must exist before copyAssetToStorage starts its thread, whose messages go to it.
	 */
	public InitresView(Context context) {
		mContext = (MainActivity) context;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		mInitView = inflater.inflate(GlobalSettings.GetResID("layout", "initres"), null);
		mInitView.setKeepScreenOn(true);
		
		mTexProgress = (TextView)mInitView.findViewById(GlobalSettings.GetResID("id", "progress"));
		mTexVersion   = (TextView)mInitView.findViewById(GlobalSettings.GetResID("id", "version_info"));
		mImageView = (ImageView)mInitView.findViewById(GlobalSettings.GetResID("id", "background"));
		mBtnLogin   = (ImageButton)mInitView.findViewById(GlobalSettings.GetResID("id", "loginBtn"));

		// getExternalFilesDir can return null when storage is unavailable; extFileDir then stays
		// null and getResDir takes its fallback branch.
		File f =  mContext.getExternalFilesDir(null);
		if (f != null) {
			try {
				extFileDir = f.getCanonicalPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
			if(extFileDir == null){
				Log.e(GameView.TAG, "extFileDir get null");
      	  	}
	    } else {
      	  Log.e(GameView.TAG, "mContext.getExternalFilesDir(null); get null");
        }  
	    
		packageName = mContext.getPackageName();
		
		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( MainActivity.mSDK != null )
				{
					MainActivity.mSDK.LoginGame();
				}
			}
		});
	
		InitCtrls();
		
		// Created before any worker thread is started, because every thread below posts its
		// progress and its next step through sHandler.
		sHandler = new InitresHandler(this);
		// A null resource directory stops the chain here, leaving only the no-storage text.
		String sdcard = getResDir();
		if (sdcard == null) {
			mTexProgress.setText(GlobalSettings.GetResID("string", "initres_err_no_storage"));
		} else {
			Log.i(GameView.TAG, "Copy config file to sdcard ...\n");
			initFenberixVoice(context);
			// Returns true when every file under the assets packages folder could be opened and
			// its copy thread was started. False means the list was empty or some package could
			// not be opened, and the packages are then fetched as an OBB instead.
			boolean kpkInApk = copyAssetToStorage();
			// Sends a leftover AssertErr.txt in the background, independent of the copy or
			// download.
			uploadAssert();
			if( !kpkInApk )
			{
				//有kpk包不在apk里面，说明有分包，此时需要下载obb。
				downloadObbFile(true);
			}
		}
	}
	
	/**
	 * Resolves a string resource by name through GlobalSettings.GetResID, for messages that are
	 * concatenated with numbers or sizes.
	 */
	protected String RSTR(String fieldName) {
		return mContext.getResources().getString(GlobalSettings.GetResID("string", fieldName));
	}
	
	/**
	 * Positions the label, version text and login button in absolute pixels from the display size,
	 * with the longer side of the display treated as width.
	 */
	private void InitCtrls() {
		Display display = mContext.getWindowManager().getDefaultDisplay();
		int dw = display.getWidth();
		int dh = display.getHeight();
		// Swaps width and height without a temporary, so the layout is computed for landscape; for
		// example, 720x1280 becomes dw=2000, dh=720, then dw=1280.
		if (dw < dh) {
			dw = dw + dh;
			dh = dw - dh;
			dw = dw - dh;
		}
		float scalex = dw / 1280.0f;
		float scaley = dh / 720.0f;
		float scale = Math.max(scalex, scaley);
		float iw = 1280.0f * scale;
		float ih = 720.0f * scale;
		// The progress label takes 90% of the width starting at 5%, in a bottom band that is 20%
		// of the height but at least 128 px tall. On 1280x720 that gives x=64, width=1152,
		// height=144 and y=576; y is clamped to 0 on displays shorter than the band.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mTexProgress.getLayoutParams();
		lp.x = (int) (dw * 0.05f);
		float fh = dh *0.2f;
		fh = Math.max(fh, 128);
		float y = dh - fh;
		lp.y = (int) Math.max(y, 0);
		lp.width = (int) (dw * 0.9f);
		lp.height = (int) fh;
		mTexProgress.setLayoutParams(lp);
		
		lp = (AbsoluteLayout.LayoutParams) mTexVersion.getLayoutParams();
		lp.x = 5;
		fh = dh *0.2f;
		fh = Math.max(fh, 128);
		lp.y = 5;
		lp.width = dw - 5;
		lp.height = (int) fh;
		mTexVersion.setLayoutParams(lp);
		
		// The login button's top-left corner sits 42% across and 70% down (537,504 on 1280x720),
		// and it stays hidden until showLoginButtons.
		lp = (AbsoluteLayout.LayoutParams) mBtnLogin.getLayoutParams();
		lp.x = (int) (dw * 0.42);
		lp.y = (int) (dh * 0.7);
		mBtnLogin.setLayoutParams(lp); 
		mBtnLogin.setVisibility(View.INVISIBLE);
		
		// If package info cannot be read, the version text stays empty and mVersionName and
		// mVersionCode keep their defaults, without stopping startup.
		try {
			PackageInfo pki = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			String version = "  Version " + pki.versionName + "_" + pki.versionCode +"("+GlobalSettings.mInnerVersion+")"+
					" Model: " + android.os.Build.MODEL + " OS: " + android.os.Build.VERSION.RELEASE ;
			mVersionName = pki.versionName;
			mVersionCode = pki.versionCode;

			mTexVersion.setText(version);
		} catch (Exception e) {

		}
	}
	
	/**
	 * Only makes sure the voice folder exists and logs the result; the context argument is not
	 * used.
	 */
	public void initFenberixVoice(Context context)
	{
		if(createVoiceFolder() == false)
		{
			Log.i(GameView.TAG, "InitresView.createVoiceFolderStatus is false");
		}
		else
		{
			Log.i(GameView.TAG, "InitresView.createVoiceFolderStatus is true");
		}
	}
	
	public void hideLoginButtons()
	{
		mBtnLogin.setVisibility(View.INVISIBLE);
	}
	
	public void setLoadText()
	{
		mTexProgress.setText(GlobalSettings.GetResID("string", "initres_tip_loading"));
	}
	
	/**
	 * Triggers the SDK login right away when an SDK object exists, and also shows the button so
	 * the user can start login again.
	 */
	public void showLoginButtons()
	{
		if( MainActivity.mSDK != null )
		{
			MainActivity.mSDK.LoginGame();
		}

		mBtnLogin.setVisibility(View.VISIBLE);
		mTexProgress.setText(GlobalSettings.GetResID("string", "initres_tip_login"));
	}
	
	public View getView() {
		return mInitView;
	}

	/**
	 * Clears drawing caches and view references, then sets mbDestroyed so the static handler
	 * ignores any message still queued or posted later by a worker thread.
	 */
	public void destroy() {
		if(mImgPicture!=null)
			mImgPicture.destroyDrawingCache();
		mImgPicture = null;
		if(mImageView!=null)
			mImageView.destroyDrawingCache();
		mImageView = null;
		mTexProgress.destroyDrawingCache();
		mTexProgress = null;
		mTexVersion.destroyDrawingCache();
		mTexVersion = null;
		mInitView.destroyDrawingCache();
		mInitView = null;
		mbDestroyed = true;
	}
	
	/**
	 * Formats a byte count for progress text: -1 gives null (unknown), counts below 1024 give
	 * bytes such as "512B", and larger counts give whole kilobytes rounded down, so 1536 gives
	 * "1K".
	 */
	private String getSizeDesc(int ctsize)
	{
		String result = null;
		if( ctsize == -1 )
		{
			result = null;
		}
		else if( ctsize < 1024  )
		{
			result = String.valueOf( ctsize ) + "B";
		}
		else
		{
			result = String.valueOf( ctsize / 1024 ) + "K";
		}
		
		return result;
	}
	
	/**
	 * Drains the stream in 1 KB reads and returns all the bytes; the caller owns the stream and
	 * must close it.
	 */
	private static byte[] readInputStream(InputStream inputStream) throws IOException {    
        byte[] buffer = new byte[1024];    
        int len = 0;    
        ByteArrayOutputStream bos = new ByteArrayOutputStream();    
        while((len = inputStream.read(buffer)) != -1) {    
            bos.write(buffer, 0, len);    
        }    
        bos.close();    
        return bos.toByteArray();    
    }
	/**
	 * Performs a blocking GET with a 5-second read timeout and returns the whole body, so it
	 * cannot run on Android's main thread.
	 */
	private static byte[] getImage(String path) throws IOException {
        URL url = new URL(path);    
        HttpURLConnection conn =  (HttpURLConnection) url.openConnection();    
        conn.setRequestMethod("GET");    
        conn.setReadTimeout(5 * 1000);    
        InputStream inputStream = conn.getInputStream();    
        byte[] data = readInputStream(inputStream);                                                                                                                                                     
        return data;       
    } 
	
	/**
	 * Sleeps the calling thread; an interrupt is logged and ends the wait early. The worker
	 * threads use it to space their steps one second apart.
	 */
	private void waitWhile(long millseconds)
	{
		try
		{
			Thread.sleep(millseconds);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Acts only when AssertErr.txt exists as a file in the resource directory; AssertUploader then
	 * runs on its own thread with that file, user.cfg and the submit URL.
	 */
	private void uploadAssert(){
		Log.i(GameView.TAG, "uploadAssert called.");
		String AssertFile = getResDir() + "/AssertErr.txt";
		String UserCfgFile = getResDir() + "/user.cfg";
		// Scheme and port follow mUseHttps together, so the URL is either https with
		// mHttpsAssertPort or http with mAssertPort.
		int assertPort = GlobalSettings.mUseHttps ? GlobalSettings.mHttpsAssertPort : GlobalSettings.mAssertPort;
		String AssertServerPath = (GlobalSettings.mUseHttps ? "https://" : "http://") + GlobalSettings.mAssertServer +":"+ assertPort+"/assertserver/submit";
		File f = new File(AssertFile);
		if(f.exists() && f.isFile()){ 
			Log.i(GameView.TAG, "AssertErr.txt exist! upload the fild to server");
			Runnable run = new AssertUploader(AssertFile,UserCfgFile,AssertServerPath);
	    	new Thread(run).start(); 
		}
		
	}

	/**
	 * Passes the downloaded archive under obb/, with that same obb/ folder as destination, to the
	 * SDK's unzipFile.
	 */
	private void unzipObb(){
		String obbFilename = getResDir() + "/obb/" + GlobalSettings.mObbFilename;
		String dstDir = getResDir() + "/obb/";
		MainActivity.mSDK.unzipFile(obbFilename, dstDir);

	}

	/**
	 * Deletes the archive, writes the current inner version into res_version so that later starts
	 * skip the download, and then continues with the update check.
	 */
	private void downloadObbSucc(){
		//删除obb文件
		String obbFilename = getResDir() + "/obb/" + GlobalSettings.mObbFilename;
		File f = new File(obbFilename);
		try {
			if (f.exists() && f.isFile()) {
				f.delete();
			}
		}
		catch (Exception e){

		}
		// A failed write is only logged and the chain still continues; a later start that reaches
		// downloadObbFile without res_version downloads again.
		try {
			String resVersionFile = getResDir() + "/res_version";
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resVersionFile));
			String ver = String.valueOf(GlobalSettings.mInnerVersion);
			bos.write(ver.getBytes(), 0, ver.getBytes().length);
			bos.flush();
			bos.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		sendCheckRes();
	}

	/**
	 * Decides whether the OBB must be fetched. A readable res_version means the packages are
	 * already unpacked, so only the update check runs; a missing or unreadable one leads to a
	 * fresh download.
	 */
	private void downloadObbFile(boolean needDoanloadAlert)
	{
		String resDir = getResDir();
		File resVersionFile = new File(resDir + "/res_version");
		boolean bNeedCopyPack = true;
		if( resVersionFile.exists() )
		{
			// 检查Res version是否正确，不正确就改Res version
			int len = (int)resVersionFile.length();
			byte[] buf = new byte[len];
			try
			{
				FileInputStream is = new FileInputStream(resVersionFile);
				is.read(buf,0,len);
				String ver = new String(buf);
				String innerVer = String.valueOf(GlobalSettings.mInnerVersion);
				Log.i(GameView.TAG, "ver = " + ver+ " innerVer =" + innerVer);
				is.close();

				// A version mismatch is corrected in place rather than forcing a new download; for
				// example, a res_version holding "100" with inner version 101 is rewritten to
				// "101" and the packages are kept.
				if(ver.compareTo(innerVer) != 0){
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(resVersionFile));
					bos.write(innerVer.getBytes(), 0, innerVer.getBytes().length);
					bos.flush();
					bos.close();
				}
				// Reached only when the read and any rewrite succeeded; an exception leaves
				// bNeedCopyPack true and the file is deleted below.
				bNeedCopyPack = false;
			}
			catch(Exception e)
			{
			}
			if( bNeedCopyPack )
			{
				// Delete the res version file
				resVersionFile.delete();
			}
		}

		if(!bNeedCopyPack){
			Log.i(GameView.TAG, "Send check res");
			sendCheckRes();
		}
		else {
			CallSDKDownloadAndUnzip();
		}
	}

	/**
	 * Builds the archive URL from the CDN host, CDN port and inner version, then hands it to the
	 * SDK with obb as download folder and packages as unzip folder. The label shows the download
	 * text until progress messages replace it.
	 */
	private void CallSDKDownloadAndUnzip(){
		String obbUrl = "http://" + GlobalSettings.mCdnServer + ":"
				+ GlobalSettings.mCdnPort + "/" + GlobalSettings.mInnerVersion+"/obb.zip" ;
		String downloadDir = "obb";
		String unzipDir = "packages";
		MainActivity.mSDK.downloadAndUnzip(obbUrl,downloadDir,unzipDir);
		mTexProgress.setText(GlobalSettings.GetResID("string", "initres_download_res"));
	}
	/**
	 * Init runs here on the calling thread to list and check the assets, and returns null when no
	 * copy should happen; only a non-null runnable gets its own thread. The copy, the progress
	 * messages and the final sendCheckRes all happen on that thread.
	 */
	private boolean copyAssetToStorage() {
		Runnable r = new Runnable() {
			private Vector<String> files = new Vector<String>();
			private String[] fileNames = null;
			private boolean bHasKPK = false;
			private AssetManager am = null;
			public Runnable Init(){
				Runnable o = this;
				am = mContext.getAssets();
				try {
					// Lists the assets packages folder; each entry becomes a relative path
					// packages/<name>, used both as the asset name and as the destination under
					// the resource directory.
					fileNames = am.list("packages");
				}
				catch (IOException e) {
					Log.i(GameView.TAG, "AssetManager.list() = " + e.getMessage());
				}
				for (int i = 0; i < fileNames.length; i++) {
					files.add("packages/" + fileNames[i]);
				}
				// Published to the static field even when Init then returns null, so the -1004
				// handler knows which files to delete.
				kpkFiles = files;
				bHasKPK = hasAllKpkFiles(files);
				Log.i(GameView.TAG, "has all kpk files = " + bHasKPK);
				// A package that cannot be opened, or an empty list, means the APK does not carry
				// the full set, and copyAssetToStorage then reports false.
				if (!bHasKPK || files.isEmpty()) {
					o = null;
				}
				return o;
			}

			// Posts MSG_COPYASSET with a whole percent, or with -1 for failure.
			private void sendPercent(int p) {
				Message msg = new Message();
				msg.what = MSG_COPYASSET;
				msg.arg1 = p;
				sHandler.sendMessage(msg);
			}

			// Opening and closing the asset is the existence test; any exception counts as
			// missing.
			private boolean hasFileInAsset(String file) {
				boolean result = false;
				try {
					InputStream dstStream = am.open(file);
					dstStream.close();
					result = true;
				} catch (Exception e) {
				}
				return result;
			}

			@Override
			public void run() {
				waitWhile(1000);
				String resDir = getResDir();
				if (resDir == null) {
					Log.e(GameView.TAG, "find sdcard path failed.");
					sendPercent(-1);
					return;
				}
				String rootDir = resDir;

				// 先留出一个config目录
				File cfgDir = new File(resDir + "/gamedata/config/");
				if (!cfgDir.exists()) {
					cfgDir.mkdirs();
				}

				// A copy is needed unless res_version exists, can be read and equals mInnerVersion
				// as text. A stale or unreadable file is deleted first, so a copy that is
				// interrupted cannot leave a matching version behind.
				boolean bNeedCopyPack = true;
				File resVersionFile = new File(resDir + "/res_version");
				if (resVersionFile.exists()) {
					// 检查Res version是否正确，不正确就需要重新copy
					int len = (int) resVersionFile.length();
					byte[] buf = new byte[len];
					try {
						FileInputStream is = new FileInputStream(resVersionFile);
						is.read(buf, 0, len);
						String ver = new String(buf);
						String innerVer = String.valueOf(GlobalSettings.mInnerVersion);
						Log.i(GameView.TAG, "ver = " + ver + " innerVer =" + innerVer);
						if (ver.compareTo(innerVer) != 0) {
							bNeedCopyPack = true;
						} else {
							bNeedCopyPack = false;
						}
						is.close();
					} catch (Exception e) {
						bNeedCopyPack = true;
					}
					if (bNeedCopyPack) {
						// Delete the res version file
						resVersionFile.delete();
					}
				} else {
					bNeedCopyPack = true;
				}


				// A missing packages folder forces a copy even when res_version matches.
				File folder = new File(getResDir() + "/packages/");
				// 如果packages文件夹不存在，说明还没有copy，强制重新copy一遍
				if (!folder.exists()) {
					folder.mkdirs();
					bNeedCopyPack = true;
				}

				Log.i(GameView.TAG, "bNeedCopyPack = " + bNeedCopyPack);

				if (bNeedCopyPack) {
					Log.i(GameView.TAG, "fileNames.length = "
							+ fileNames.length);

					// 需要copy,先检查基础pkg
					for (int i = 0; i < fileNames.length; i++) {
						String kpkFilePath = "packages/" + fileNames[i];
						File packFile = new File(resDir + "/" + kpkFilePath);
						if (packFile.exists()) {
							if (!bNeedCopyPack) {
								sendCheckRes();
								return;
							} else {
								if (!bHasKPK) {// 如果不等于全部的kpk，就认为是有分包，直接去更新
									WriteVersionFile(resVersionFile);
									sendCheckRes();
									return;
								} else {
									packFile.delete(); // 删除这个文件，强制初始化
								}

							}
						}
					}

					// 检查结束，开始初始化过程
					long totalSize = 0; // 总大小，统计进度使用
					// Sums each asset's available() as its size to get the total used for
					// percentages. If any asset fails to open, the current inner version is
					// written to res_version and the copy is given up in favour of the update
					// check.
					for (String assetFileName : files) {
						try {
							InputStream dstStream = am.open(assetFileName);
							totalSize += dstStream.available();
							dstStream.close();
						} catch (Exception e) {
							// 打开文件失败，说明文件不在asset里面，直接返回，开始更新
							Log.i(GameView.TAG, "No asset " + assetFileName + " exists. update directly."+e.toString());
							// 将apk内部的版本号写入到文件
							try {
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(resVersionFile));
								String ver = String
										.valueOf(GlobalSettings.mInnerVersion);
								Log.i(GameView.TAG,
										"String.valueOf(GlobalSettings.mInnerVersion) = "
												+ ver);
								bos.write(ver.getBytes(), 0, ver.getBytes().length);
								bos.flush();
								bos.close();
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							sendCheckRes();
							return;
						}
					}

					// Copies in list order and carries the running byte count between files, so
					// the percentage covers all packages. A return of -1 from copyAssetFile means
					// it has already reported the failure, and the runnable stops without writing
					// res_version.
					long curSize = 0;
					for (String fileToCopy : files) {
						Log.i(GameView.TAG, "Copy file " + fileToCopy);
						String srcFile = fileToCopy;
						String dstFile = rootDir + "/" + fileToCopy;
						curSize = copyAssetFile(srcFile, dstFile, curSize,
								totalSize);
						if (curSize == -1) {
							return;
						}
					}
					// res_version is written only when the bytes counted equal the measured total,
					// so a short copy is redone on the next start; sendCheckRes follows either
					// way.
					if (curSize == totalSize) {
						sendPercent(100);
						// 写入资源版本文件
						WriteVersionFile(resVersionFile);
					}
					sendCheckRes();
				} else {
					sendCheckRes();
				}
			}

			// Overwrites res_version with mInnerVersion as decimal text, for example "101"; write
			// errors are only logged.
			private void WriteVersionFile(File resVersionFile) {
				try {
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(resVersionFile));
					String ver = String.valueOf(GlobalSettings.mInnerVersion);
					bos.write(ver.getBytes(), 0, ver.getBytes().length);
					bos.flush();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Copies one asset and returns the new running byte count, or -1 on any error. A
			// destination that exists with the same length as the asset's available() is not
			// copied again, and its length is added to the count.
			private long copyAssetFile(String srcFile, String dstFile,
					long curSize, long totalSize) {
				try {
					File destFile = new File(dstFile);
					InputStream dstStream = am.open(srcFile);
					if (!destFile.exists()
							|| destFile.length() != dstStream.available()) {
						int pageSize = 16 * 1024;
						byte[] data = new byte[pageSize];
						// The percent is recomputed after each 16 KB block but sent only when the
						// whole number changes. With a 1638400-byte total, each 16384-byte block
						// adds exactly one percent, so one message per block; with larger totals
						// several blocks pass between messages.
						int percent = (int) ((double) curSize / totalSize * 100);
						int oldPercent = percent;
						try (BufferedInputStream bis = new BufferedInputStream(
								dstStream);
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(destFile))) {
							while (true) {
								int readnum = bis.read(data, 0, pageSize);
								if (readnum == -1) {
									break;
								}
								bos.write(data, 0, readnum);
								curSize += readnum;
								percent = (int) ((double) curSize / totalSize * 100);

								if (percent != oldPercent) {
									sendPercent(percent);
									oldPercent = percent;
								}
							}
							bos.flush();
						}
					} else {
						// 文件已存在且大小一致，跳过复制
						int percent = (int) (100 * (destFile.length() + curSize)
								/ totalSize);
						sendPercent(percent);
						dstStream.close();
						curSize += destFile.length();
					}
				} catch (Exception e) {
					Log.e(GameView.TAG, "Copy asset " + srcFile + " to file "
							+ dstFile + " failed." + e.toString());
					sendPercent(-1);
					curSize = -1;
				}
				return curSize;
			}

			// True only when every listed path opens as an asset; an empty list yields true, which
			// Init rejects separately.
			private boolean hasAllKpkFiles(Vector<String> files) {
				boolean result = true;
				for (String fileToCopy : files) {
					result &= hasFileInAsset(fileToCopy);
				}
				return result;
			}

		}.Init();

		// True means the copy thread was started; false leaves the constructor to take the OBB
		// path.
		boolean result;
		if ( r != null ) {
			new Thread(r).start();
			result = true;
		} else {
			result = false;
		}

		return result;
	}
	
	/**
	 * Runs only with a MainActivity context. It sets the update state and starts a thread that
	 * drives ModMudEngine's resource update and turns the polled progress into MSG_DOWNLOAD_RES
	 * messages.
	 */
	private void updateGameRes() {
		if (mContext != null) {
			MainActivity.onRoleBreakPoint("Game_Check_Update", "");
			mTexProgress.setText(GlobalSettings.GetResID("string", "initres_tip_check_need_update"));
			GlobalSettings.mState = GlobalSettings.STATE_UPDATE_RES;
			Runnable run = new Runnable() {
				@Override
				public void run() {
					int retryTime = 0;
					String resURL = GlobalSettings.mCdnKdistDir;
					int i = 0;
					int j = 0;
					// Fallback hosts, tried in order on network errors. Indexes i and j only move
					// forward, each on its own, so each fallback host is used at most once.
					String[] cdnServerIpArray = {GlobalSettings.mCdnServer1, GlobalSettings.mCdnServer2, GlobalSettings.mCdnServer3};
					String[] cfgServerIpArray = {GlobalSettings.mCfgServer1, GlobalSettings.mCfgServer2};
					String cdnServerIp = GlobalSettings.mCdnServer;
					String cfgServerIp = GlobalSettings.mCfgServer;

					// The query string carries the game platform and the inner version, and is
					// rebuilt the same way on each retry.
					String srcFile = GlobalSettings.GetCfgDir() + GlobalSettings.mVersionFile
							+ "?channel=" + mContext.GetGamePlatform()
							+ "&version=" + GlobalSettings.mInnerVersion;

					resURL += "android";
					waitWhile(1000);

					int cfgPort = GlobalSettings.mCfgPort;
					int cdnPort = GlobalSettings.mCdnPort;
					if (GlobalSettings.mUseHttps) {
						cfgPort = GlobalSettings.mHttpsCfgPort;
						cdnPort = GlobalSettings.mHttpsCdnPort;
					}
					String useHttps = GlobalSettings.mUseHttps ? "true" : "false";
					Log.i(GameView.TAG, "(0)Https:" + useHttps + " StartUpdateRes from DIR Server:("
							+ GlobalSettings.mCfgServer + ":" + cfgPort + "), path: " + srcFile
							+ "\nCDN Server:(" + GlobalSettings.mCdnServer + ":" + cdnPort + "), resURL: " + resURL);

					// Starts the update with the primary config and CDN hosts; progress is then
					// read back by polling.
					ModMudEngine.startUpdateRes(GlobalSettings.mUseHttps, GlobalSettings.mCfgServer,
							cfgPort, srcFile, GlobalSettings.mCdnServer, cdnPort, resURL, getResDir());

					int updateProgress;
					// Polls once a second. The loop ends on 1000, on an error that is not retried,
					// or when the next error after five restarts is posted.
					while(true)
					{
						waitWhile(1000);

						updateProgress = ModMudEngine.checkUpdateProgress();
						
						Log.i(GameView.TAG, "updateProgress = " + updateProgress);
						// On non-negative progress, the content size is reported on every poll
						// when known, but progress messages are sent only when that size is
						// positive. With size 0 the label stays on the check text, while the loop
						// still ends on 1000 and moves on to the announcement.
						if( updateProgress >= 0 )
						{
							if( mContext != null )
							{
								MainActivity.onRoleBreakPoint("Game_Start_Update", "");
							}
							//获取更新内容大小
							int ctsize = ModMudEngine.getUpdateContentSize();
							if( ctsize != -1 )
							{
								Message msg = new Message();
								msg.what = MSG_DOWNLOAD_SIZE;
								msg.arg1 = ctsize;
								sHandler.sendMessage(msg);
								Log.i(GameView.TAG, "GetUpdateContentSize is " + (ctsize / 1024) + "K");
							}
							
							if (ctsize > 0) {
								Message msg = new Message();
								msg.what = MSG_DOWNLOAD_RES;
								msg.arg1 = updateProgress;
								sHandler.sendMessage(msg);
							}

							if( updateProgress == 1000 )
							{
								break;
							}
						}
						else
						{
							// Codes from -1999 to -1000 are treated as network errors and restart
							// the update, at most five times; for example, a first -1005 switches
							// the CDN to mCdnServer1 and sets retryTime to 1. Codes that match no
							// case, such as -1004, restart with the same hosts.
							if (updateProgress > -2000 && updateProgress <= -1000 && retryTime < 5) {
								// 断网错误, 换服务器重试
								waitWhile(1000);
								switch (updateProgress) {
									// -1015 switches both hosts, but only while both lists still
									// have entries left.
									case -1015:
										if( i < cfgServerIpArray.length
												&& j < cdnServerIpArray.length)
										{
											cfgServerIp = cfgServerIpArray[i];
											cdnServerIp = cdnServerIpArray[j];
											i++; j++;
										}
										break;
									// These codes switch only the CDN host.
									case -1011:
									case -1009:
									case -1007:
									case -1005:
										if( j < cdnServerIpArray.length)
										{
											cdnServerIp = cdnServerIpArray[j];
											j++;
										}
										break;
									// -1003 switches only the config host.
									case -1003:
										if( i < cfgServerIpArray.length)
										{
											cfgServerIp = cfgServerIpArray[i];
											i++;
										}
										break;
									default:
										break;
								}
								srcFile = GlobalSettings.GetCfgDir() + GlobalSettings.mVersionFile
										+ "?channel=" + mContext.GetGamePlatform()
										+ "&version=" + GlobalSettings.mInnerVersion;
								// Ports are chosen again for https, matching the first start.
								if (GlobalSettings.mUseHttps) {
									cfgPort = GlobalSettings.mHttpsCfgPort;
									cdnPort = GlobalSettings.mHttpsCdnPort;
								}
								Log.i(GameView.TAG, "(" + retryTime + ")StartUpdateRes from DIR Server:("
										+ cfgServerIp + ":" + cfgPort + "), path:" + srcFile 
										+ "CDN Server:(" + cdnServerIp + ":" + cdnPort + ")), resURL: " + resURL);
								ModMudEngine.startUpdateRes(GlobalSettings.mUseHttps, cfgServerIp,
										cfgPort, srcFile, cdnServerIp, cdnPort, resURL, getResDir());
								retryTime++;
								continue;
							} else {
								// Any other negative code, or any error after five retries, goes
								// to the handler and ends the thread; the handler then either
								// re-copies the packages (-1004) or shows the retry/exit dialog.
								Message msg = new Message();
								msg.what = MSG_DOWNLOAD_RES;
								msg.arg1 = updateProgress;
								sHandler.sendMessage(msg);
								return;
							}
						}
					}
					
					// Only a completed update leads on to the announcement.
					if(updateProgress == 1000)//更新完成后获取公告
					{
						waitWhile(1000);
						Message msg = new Message();
						msg.what = MSG_UPDATE_ANNOUNCEMENT;
						sHandler.sendMessage(msg);
					}
				}
			};
			
			new Thread(run).start(); 
		}
	}
	
	/**
	 * Fetches the announcement text on a worker thread into MainActivity.sAnnouncement, then
	 * chains to the server list. On failure it posts ERR_GET_ANNOUNCEMENT, so the handler offers
	 * retry or skip.
	 */
	private void updateAnnouncement() {
		mTexProgress.setText(GlobalSettings.GetResID("string", "initres_tip_downloading_annc"));

		GlobalSettings.mState = GlobalSettings.STATE_UPDATE_RES;
		Runnable run = new Runnable() {
			private boolean getAnnouncement() {
				if (mContext != null) {
					MainActivity.onRoleBreakPoint("Game_Get_Announcement", "");
				}
				
				InputStream is = null;
				HttpURLConnection conn = null;
				try {
					String srcFile = GlobalSettings.GetCfgPath() + GlobalSettings.mAnnouncementFile + "?channel=" + mContext.GetGamePlatform() +
							"&version=" + GlobalSettings.mInnerVersion;

					// A configured announce URL replaces the built config path entirely.
					if( GlobalSettings.mUseAnnounceUrl )
					{
						srcFile = GlobalSettings.mAnnounceUrl;
					}
					
					Log.i(GameView.TAG, "Announcement file:" + srcFile);
					URL  url = new URL(srcFile);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("User-Agent", "PacificHttpClient");
					// Asks for the whole body uncompressed, so that the byte count can be compared
					// with Content-Length.
					conn.setRequestProperty("RANGE", "bytes=0-");
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					int totalSize = conn.getContentLength();
					// Only 404 is rejected here; other error statuses surface as exceptions from
					// getInputStream and also yield false.
					if(conn.getResponseCode() == 404) {
						throw new Exception("404 Error!");
					}
					
					is = conn.getInputStream();
					byte buffer[] = new byte[4*1024];
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					int curSize = 0;
					int readNum;

					// Reading stops at end of stream, on a zero-byte read, or as soon as
					// Content-Length bytes have arrived.
					while(true)
					{
						readNum = is.read(buffer, 0, buffer.length);
						if (readNum == 0 || readNum == -1) break; // end of stream reached
						os.write(buffer, 0, readNum);
						curSize += readNum;
						
						if( curSize == totalSize )
						{
							break;
						}
					}
					
					// A body whose length differs from Content-Length counts as failure, and so
					// does a response without that header, since getContentLength then gives -1.
					if( curSize != totalSize )
					{
						return false;
					}
					else
					{
						// Decoded with the platform default charset.
						MainActivity.sAnnouncement = new String(os.toByteArray());

						Log.i(GameView.TAG, "Announcement:" + MainActivity.sAnnouncement);
						return true;
					}
				}catch (Exception e) {
					Log.i(GameView.TAG, "get announcement failed. "+e.toString());
					return false;
				}
				finally {
					try {
						if (is != null) {
							is.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					} catch (Exception e2) {}
				}
			}

			@Override
			public void run(){
				waitWhile(1000);
				// On success, waits one more second before moving on to the server list.
				if( getAnnouncement() == false )
				{
					sendError(ERR_GET_ANNOUNCEMENT);
				}
				else
				{
					waitWhile(1000);
					Message msg = new Message();
					msg.what = MSG_UPDATE_SERVER_LIST;
					sHandler.sendMessage(msg);
				}
				
			}
			
			private void sendError( int err )
			{
				Message msg = new Message();
				msg.what = MSG_ERROR;
				msg.arg1 = err;
				sHandler.sendMessage(msg);
			}
		}; 
		new Thread(run).start();
	}
	
	/**
	 * Same fetch pattern as the announcement, but the body is parsed by ServerList. Success
	 * publishes the list and the first entry's address; failure posts ERR_GET_SERVER_LIST for the
	 * retry or skip dialog.
	 */
	private void updateServerList() {
		mTexProgress.setText(GlobalSettings.GetResID("string", "initres_downloading_serverlist"));
		
		GlobalSettings.mState = GlobalSettings.STATE_UPDATE_RES;
		Runnable run = new Runnable() {
			// Created with each call's runnable, so a retry starts from an empty list.
			private ServerList m_serverList = new ServerList();
			private boolean getServerList() {
				if (mContext != null) {
					MainActivity.onRoleBreakPoint("Game_Get_Server_List", "");
				}
				
				InputStream is = null;
				HttpURLConnection conn = null;
				try {
					String srcFile = GlobalSettings.GetCfgPath() + GlobalSettings.mServerListFile + "?channel=" + mContext.GetGamePlatform() +
									"&version=" + GlobalSettings.mInnerVersion;
					Log.i(GameView.TAG, "ServerList file " + srcFile);
					URL  url = new URL(srcFile);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("User-Agent", "PacificHttpClient");
					conn.setRequestProperty("RANGE", "bytes=0-");
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					int totalSize = conn.getContentLength();
					if(conn.getResponseCode() == 404) {
						throw new Exception("404 Error!");
					}
					
					is = conn.getInputStream();
					byte buffer[] = new byte[4*1024];
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					int curSize = 0;
					int readNum;

					while(true)
					{
						readNum = is.read(buffer, 0, buffer.length);
						if (readNum == 0 || readNum == -1) break; // end of stream reached
						os.write(buffer, 0, readNum);
						curSize += readNum;
						
						if( curSize == totalSize )
						{
							break;
						}
					}
					
					// Failure if the length check fails or parse rejects the text; the first
					// server is read only after a successful parse.
					if( curSize != totalSize || m_serverList.parse(new String( os.toByteArray())) == false )
					{
						return false;
					}
					else
					{
						// The first entry becomes the default game server, with its port converted
						// through Integer.valueOf.
						GlobalSettings.mGameServer = m_serverList.serverList.get(0).m_ip;
						GlobalSettings.mGameServerPort = Integer.valueOf(m_serverList.serverList.get(0).m_port);
						m_serverList.dump();
						MainActivity.sServerList = m_serverList;

						// 本地debug_server.txt中的服务器列表合并进来
						String filepath = getResDir()+"/debug_server.txt";
						File f = new File(filepath);
						if(f.exists()&&f.isFile()){
							Log.i(GameView.TAG, "debug_server");
							totalSize = (int)f.length();
							ServerList tmpserverList = new ServerList();
							FileInputStream dsis = new FileInputStream(f);
							ByteArrayOutputStream dsos = new ByteArrayOutputStream();
							curSize = 0;
							while(true)
							{
								readNum = dsis.read(buffer, 0, buffer.length);
								if (readNum == 0 || readNum == -1) break; // end of stream reached
								dsos.write(buffer, 0, readNum);
								curSize += readNum;

								if( curSize == totalSize )
								{
									break;
								}
							}
							dsis.close();
							if(tmpserverList.parse(new String( dsos.toByteArray()))){
								GlobalSettings.mGameServer = tmpserverList.serverList.get(0).m_ip;
								GlobalSettings.mGameServerPort = Integer.valueOf(tmpserverList.serverList.get(0).m_port);
								MainActivity.sServerList.merge(tmpserverList);
							}

						}
						return true;
					}
				}catch (Exception e) {
					Log.i(GameView.TAG, "getServerList failed. "+e.toString());
					return false;
				}
				finally {
					try {
						if (is != null) {
							is.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
					} catch (Exception e2) {}
				}
			}

			@Override
			public void run(){
				waitWhile(1000);
				// Success logs the chosen address and, after one second, posts MSG_LAUNCH.
				if( getServerList() == false )
				{
					sendError(ERR_GET_SERVER_LIST);
				}
				else
				{
					Log.i(GameView.TAG, "GameServer Address " + GlobalSettings.mGameServer + ":" + GlobalSettings.mGameServerPort);
					
					waitWhile(1000);
					Message msg = new Message();
					msg.what = MSG_LAUNCH;
					sHandler.sendMessage(msg);
				}
				
			}
			
			private void sendError( int err )
			{
				Message msg = new Message();
				msg.what = MSG_ERROR;
				msg.arg1 = err;
				sHandler.sendMessage(msg);
			}
		}; 
		new Thread(run).start();
	}
	
	private void launchGame() {
		Log.i(GameView.TAG, "InitresView.launchGame()");
		// A missing SDK is only logged; the steps below still run.
		if( MainActivity.mSDK == null )
		{
			Log.i(GameView.TAG, "InitresView failed");
		}
		// check if already login on
		if(mContext.getLoginData() != null)
		{
			//用login data去启动游戏
			Message msg = new Message();
			// Saved login data is handed to MainActivity's handler as SDKMSG_STARTGAME and then
			// cleared, so it is used once. Without it, the login button is shown and the state is
			// set to STATE_LOGIN.
			msg.what = MainActivity.SDKMSG_STARTGAME;
			msg.obj = mContext.getLoginData();
			MainActivity.sHandlerMain.sendMessage(msg);
			mContext.setLoginData(null);
		}
		else
		{
			mTexProgress.setText(GlobalSettings.GetResID("string", "initres_loading_gameres"));

			showLoginButtons();
			GlobalSettings.mState = GlobalSettings.STATE_LOGIN;
		}
	}
	
	/**
	 * Runs ps and builds the result from the first output line that contains qjctx, reading
	 * indexes 3 and 4 of the whitespace-split line as VSIZE and RSS. Returns an empty string when
	 * there is no such line, the line has fewer than five columns, or the command fails.
	 */
	public static String getGameMemory()
	{
		String memResult = "";
		try
		{
			Process proc = Runtime.getRuntime().exec("ps");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			while (true)
			{
				String line = br.readLine();
				if (line == null)
				{
					break;
				}
				
				if (line.contains("qjctx"))
				{
					String[] columns = line.split("\\s+");
					if (columns != null)
	                {
	                   	if (columns.length >= 5)
	                	{
		                    memResult = "Memory: VSIZE=" + columns[3]+"KB RSS="+columns[4]+"KB";
	                	}
	                }
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return memResult;
	}
	
	/**
	 * Next step once the assets are in place: a skip_update.txt file in the resource directory
	 * bypasses the resource update and goes straight to the announcement; otherwise
	 * MSG_UPDATE_GAME_RES starts the update. It only posts messages, so worker threads call it
	 * directly.
	 */
	void sendCheckRes() {
		
		String filePath = getResDir() + "/skip_update.txt";
        File f = new File(filePath);
    	// skip update
        if(f.exists() && f.isFile()){
			Log.i(GameView.TAG, "copyAssetToStorage. skip update and sendLaunch");

			Message msg = new Message();
			msg.what = MSG_UPDATE_ANNOUNCEMENT;
			sHandler.sendMessage(msg);
        }
        else{
			Log.i(GameView.TAG, "copyAssetToStorage. Send update game res.");
			Message msg = new Message();
			msg.what = MSG_UPDATE_GAME_RES;
			sHandler.sendMessage(msg);
        }
	}
	
	/**
	 * Returns the external storage root when media is mounted.
	 */
	public static String getSDPath(){ 
	       File sdDir = null; 
	       boolean sdCardExist = Environment.getExternalStorageState()    
	                           .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
	       if   (sdCardExist)    
	       {                               
	         sdDir = Environment.getExternalStorageDirectory();//获取根目录 
	      }   
	       return sdDir.toString(); 	         
	}
	/**
	 * Scans mount output for a second card. Lines containing secure or asec are ignored; a line
	 * mentioning fat or fuse together with /mnt/ supplies its second space-separated column as
	 * mount point, unless that equals sd_default. The last such line wins, and no match gives an
	 * empty string.
	 */
	public static String getSDCardPath(String sd_default){
		String sdcard_path = new String();
		try {
	        //开始做mount命令
	        Process proc = Runtime.getRuntime().exec("mount");
	        //获取返回的数据流
	        InputStream is = proc.getInputStream();
	        //逐行逐字符扫描 
	        InputStreamReader isr = new InputStreamReader(is);
	        //获取所有的挂载点
	        BufferedReader br = new BufferedReader(isr);
	        while (true) {
	            String line = br.readLine();
	            if (line == null) {
	                break;
	            }
	            if (!line.contains("secure") && !line.contains("asec")) {
	            	if (line.contains("fat") && line.contains("/mnt/")) {//fat文件系统的挂载点
	            		String[] columns = line.split(" ");
		                if (columns != null && columns.length > 1) {
		                    if (!sd_default.trim().equals(columns[1].trim())) {
		                    	 sdcard_path = columns[1];
							}
		                }
					}
	                else if(line.contains("fuse") && line.contains("/mnt/")) {//一些内置SD卡，在底层驱动中是当U盘处理的
	                	String[] columns = line.split(" ");
	                	if (columns != null && columns.length > 1) {
		                    if (!sd_default.trim().equals(columns[1].trim())) {
		                    	 sdcard_path = columns[1];
							}
		                }
	                }
	            }
	        }
	        br.close();
	        proc.destroy();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		return sdcard_path;
	}
	/**
	 * Resolves and creates the folder that holds packages, res_version and the control files,
	 * returning null when no usable folder exists. It logs on each call, and callers concatenate
	 * the result directly.
	 */
	public static String getResDir() {
		File resDir;
		String s = null;
		Log.i(GameView.TAG, "Context.getExternalFilesDir(String) = " + extFileDir);
		Log.i(GameView.TAG, "app packageName =" + packageName);
		// Used only when the app's external files directory was not found: the external storage
		// root if mounted, otherwise a card found through mount output, with the folder named
		// after packageName under it.
		if (extFileDir == null) {
			Log.w(GameView.TAG, "extFileDir is null, use sdDir");
			File sdDir = null;
			//判断sd卡是否存在
			boolean sdCardExist = Environment.getExternalStorageState()
					.equals(android.os.Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				File default_sdcard = Environment.getExternalStorageDirectory();
				if (default_sdcard == null) {
					Log.w(GameView.TAG, "default_sdcard is null !");
					return s;
				}
				String default_sdcard_dir  = default_sdcard.getAbsolutePath();
				if (default_sdcard_dir.endsWith("/")) {
					default_sdcard_dir = default_sdcard_dir.substring(0,default_sdcard_dir.length()-1);
				}
				String sdcard_path = getSDCardPath(default_sdcard_dir);
				Log.i(GameView.TAG, "Find sdcard dir: "+sdcard_path);
				if (!sdcard_path.isEmpty()) {// 如果mount结果中有fat挂载点
					sdDir = new File(sdcard_path);
				}
			} else {
				sdDir = Environment.getExternalStorageDirectory();
			}
			if (sdDir == null) {
				Log.w(GameView.TAG, "sdDir is null !");
				return s;
			}

			resDir = new File(sdDir, packageName);
		}
		else {
			// extFileDir is an absolute path, so resolving it against "/" gives that same path.
			resDir = new File("/", extFileDir);
		}
		// Creates the folder on first use; an existing non-directory, or a failed mkdirs, yields
		// null.
		if (!resDir.exists()) {
			if (resDir.mkdirs()) {
				s = resDir.getAbsolutePath();
			} else {
				Log.w(GameView.TAG, "resDir.mkdirs() failed ! "+resDir.toString());
			}
		} else if (resDir.isDirectory()) {
			s = resDir.getAbsolutePath();
		}
		return s;
	}
	
	/**定义语音文件的存放路径
	 */
	public static String getVoiceFolder()
	{
		// Built from getResDir on each call, ending in a separator.
		return getResDir() + File.separator + "voice" + File.separator;
	}
	/**
	 * 定义语音文件和声音文件的存放路径
	 * 
	 * @return {@link Boolean} <b>true</b>文件夹已存在或创建成功，<b>false</b> 创建文件夹失败
	 */
	public static boolean createVoiceFolder()
	{
		String voiceFolder = getVoiceFolder();
		Log.i(GameView.TAG, "InitresView.createVoiceFolder:" + voiceFolder);
		File file = new File(voiceFolder);
		if (file.exists())
		{
			return true;
		}
		// Returns the result of mkdirs, which is false when the folder cannot be created.
		return file.mkdirs();
	}
	
	
	/**
	 * Same storage lookup as getResDir's fallback, but it ignores extFileDir and returns the
	 * storage root itself rather than a package subfolder.
	 */
	public static String getPushServicePath(){ 
		String s = null;
	    File sdDir = null; 
	    boolean sdCardExist = Environment.getExternalStorageState()    
	                        .equals(android.os.Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
	    if (!sdCardExist) {
			File default_sdcard = Environment.getExternalStorageDirectory();
			if (default_sdcard == null) {
				Log.w(GameView.TAG, "default_sdcard is null !");
				return s;
			}
			String default_sdcard_dir  = default_sdcard.getAbsolutePath();
			if (default_sdcard_dir.endsWith("/")) {
				default_sdcard_dir = default_sdcard_dir.substring(0,default_sdcard_dir.length()-1);
			}
			String sdcard_path = getSDCardPath(default_sdcard_dir);
			Log.i(GameView.TAG, "Find sdcard dir: "+sdcard_path);
			if (!sdcard_path.isEmpty()) {// 如果mount结果中有fat挂载点
				sdDir = new File(sdcard_path);
			}
		} else {
			sdDir = Environment.getExternalStorageDirectory();
		}
	    if (sdDir == null) {
			Log.w(GameView.TAG, "sdDir is null !");
			return s;
		}

		File resDir = new File(sdDir, "/");
	    if (!resDir.exists()) {
			if (resDir.mkdirs()) {
				s = resDir.getAbsolutePath();
			} else {
				Log.w(GameView.TAG, "resDir.mkdirs() failed ! "+resDir.toString());
			}
		} else if (resDir.isDirectory()) {
			s = resDir.getAbsolutePath();
		}
	    
	    return s;
	   
	}
	
	/**
	 * Overwrites rxjh_push_service.txt at the storage root with msg in the default charset. A null
	 * msg, or no storage, writes nothing, and I/O errors are only logged.
	 */
	public static void writePushService( String msg )
	{
		String filePath = getPushServicePath();
		if (filePath != null) {
			if (msg == null) {
				return;
			}
			
			filePath += "/" + "rxjh_push_service.txt";
			Log.i(GameView.TAG, "write filePath:" + filePath);
			try {
				
				File file = new File(filePath);
				if (!file.exists()) {
					File dir = new File(file.getParent());
					dir.mkdirs();
					file.createNewFile();
				}
				FileOutputStream outStream = new FileOutputStream(file);
				outStream.write(msg.getBytes());
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
	}
	
	
	/**
	 * Returns the file's lines joined without separators, or null when the storage, the file or
	 * any content is missing.
	 */
	public static String readPushService() throws IOException
	{
		
		String filePath = getPushServicePath();
		if (filePath != null) {
			filePath += "/" + "rxjh_push_service.txt";
			Log.i("RXJH_Message_Server", "read filePath:" + filePath);
			
			File f = new File(filePath);
			if (f.exists() && f.isFile()) {
				try {
					FileInputStream fis;
					fis = new FileInputStream(f);
					InputStreamReader isr = new InputStreamReader(fis);
					BufferedReader br = new BufferedReader(isr);
					String str = "";
					String result = "";
					while ((str = br.readLine()) != null) {
						result += str;
					}
					br.close();isr.close();fis.close();
					return result.isEmpty() ? null : result;
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return null;
			
		} else {
			return null;
		}
	}

	/**
	 * Reads push_service.txt from the resource directory and joins its lines without separators;
	 * returns null when the file is missing or empty.
	 */
	public static String getPushServiceFromFile() throws IOException {
		// 由文件名读出push服务器的信息地址
		Log.i(GameView.TAG, "read push_service.txt");
		String filePath = getResDir() + "/push_service.txt";
		File f = new File(filePath);

		if (f.exists() && f.isFile()) {
			try {
                FileInputStream fis;
                fis = new FileInputStream(f);
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader br = new BufferedReader(isr);
                String str = "";
                String result = null;
                while ((str = br.readLine()) != null) {
                    result = (result == null) ? str : result + str;
                }
                br.close();isr.close();fis.close();
                return result;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
			}
		} else {
			return null;
		}

        return null;
	}
}
