/*
 * Splash screen that shows an optional cached image while a background task uploads pending crash
 * reports, refreshes cached data sets and looks for a newer APK. The task's result goes through
 * onPostExecute and sendMessage to a main-thread handler, which stores it in status and shows the
 * matching toast, error text or upgrade prompt. onKeyDown reads status to retry the task or fall
 * through to login. Login completion triggers the move to IndexActivity after a minimum display
 * time. Enter or Center also swaps the splash image for a detail image, and the move is deferred
 * while that detail image is shown.
 */
package com.dalrovo.english.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalrovo.english.AppData;
import com.dalrovo.english.IndexActivity;
import com.dalrovo.english.R;
import com.dalrovo.english.ZMApplication;
import com.dalrovo.english.bean.Book;
import com.dalrovo.english.user.User;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.UIFactory;
import com.dalrovo.english.www.YunAdapter;
import com.dalrovo.log.LogCollector;
import com.dalrovo.log.capture.LogFileStorage;
import com.dalrovo.log.utils.LogCollectorUtility;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SplashActivity extends Activity implements User.UserCallback {
	/**
	 * Minimum time from onCreate to the main screen; OnLogin waits out whatever remains.
	 */
	private static final int SHOW_DURATION_IN_MS = 6000;

	/**
	 * These codes are used both as InitTask results and as handler message types, and the last one
	 * handled becomes status.
	 */
	private static final int MSG_INIT = 10, MSG_NONETWORK = 11,
			MSG_FAIL_REPORT_ERROR = 13, MSG_DONE = 15, MSG_UPGRADE= 16, MSG_FAIL_GET_APPDATA = 17;

	/**
	 * Taken just before the task starts; OnLogin measures elapsed display time from it.
	 */
	private long startTime;

	Handler handler;

	/**
	 * Set only on the main thread by the handler, and by onKeyDown when it restarts the task.
	 */
	int status = MSG_INIT;

	TextView txtInfo, txtDetail;

	/**
	 * Written on the background thread and shown by the handler under MSG_FAIL_REPORT_ERROR.
	 */
	String mCrashStack;
	
	/**
	 * Filled by Gson by field name from the APK version query, so field names must match the JSON
	 * keys.
	 */
	static class JsonApkData {
		String objectId;
		Integer versionCode;
		String versionName;
		String description;
		String upgradeRule;
		String applicationId;
		String apk_url;
	}
	
	static class JsonApkTable {
		public List<JsonApkData> results;
	}
	
	/*model*/
	static class JsonAppData {
		String objectId;
		String applicationId;
		Integer versionCode;
		String key;
		public Book.JsonFile file;
		public Date updatedAt;
	}
	/*cloud*/
	static class JsonAppDataTable {
		public List<JsonAppData> results;
	}

	/**
	 * Non-static so its listeners can call the activity's startLogin and startActivity.
	 */
	public class UpgradeViewHolder {
		View rootView;
		@BindView(R.id.txtTitle)
		TextView txtTitle;
		@BindView(R.id.txtVersionName)
		TextView txtVersionName;
		@BindView(R.id.txtUpgradeDetail)
		TextView txtUpgradeDetail;
		@BindView(R.id.btnUpgrade)
		Button btnUpgrade;
		@BindView(R.id.btnNotUpgrade)
		Button btnNotUpgrade;
		
		public UpgradeViewHolder(View rootView) {
            // Binding must run first because every following line dereferences the bound fields.
            ButterKnife.bind(this, rootView);
			this.rootView = rootView;
			txtTitle.setTextSize(Axis.scaleTextSize(80));
			UIFactory.setLinearLayoutMargin(txtTitle, 0, 100, 0, 40);
			txtTitle.setText("发现甜甜圈英语新版本");
			txtVersionName.setTextSize(Axis.scaleTextSize(50));
			UIFactory.setLinearLayoutMargin(txtVersionName, 0, 0, 0, 20);
			txtUpgradeDetail.setTextSize(Axis.scaleTextSize(40));
			UIFactory.setLinearLayoutMargin(txtUpgradeDetail, 0, 0, 0, 150);
			btnUpgrade.setTextSize(Axis.scaleTextSize(40));
			btnNotUpgrade.setTextSize(Axis.scaleTextSize(40));
			UIFactory.setLinearLayoutMargin(btnUpgrade, 0, 0, 0, 24, 600, 100);
			UIFactory.setLinearLayoutMargin(btnNotUpgrade, 0, 0, 0, 24, 600, 100);

			btnNotUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLogin();
				}
			});
		}
		public void hide() {
			rootView.setVisibility(View.GONE);
		}
		/**
		 * The upgrade listener is replaced on each call, so it installs the most recent apkFile;
		 * focus goes to the upgrade button so Enter or Center activates it.
		 */
		public void show(String versionName, String description, final File apkFile) {
			txtVersionName.setText("V" + versionName);
			txtUpgradeDetail.setText(description);
			rootView.setVisibility(View.VISIBLE);
			btnUpgrade.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//调用系统安装程序
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			btnUpgrade.requestFocus();
		}
	}
	@BindView(R.id.basicLayout)
	RelativeLayout basicLayout;
    @BindView(R.id.upgradLayout)
    LinearLayout upgradLayout;
    private UpgradeViewHolder upgradeViewHolder; // initiated in onCreate

    /**
     * Set when startHomeActivity ran while the detail image was up; the next Enter or Center then
     * starts the main screen.
     */
    private boolean readyToStartMainScreen;
	/**
	 * True only while the first splash image is up and can still be swapped for the detail image.
	 */
	private boolean splashScreenShown;
	private boolean splashScreenShownInDetail;
    @BindView(R.id.imgSplashImage)
    ImageView imgSplashImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		ButterKnife.bind(this);
        basicLayout.setVisibility(View.INVISIBLE);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
    	txtInfo.setTextSize(Axis.scaleTextSize(50));
		txtDetail = (TextView) findViewById(R.id.txtDetail);
		
		// Created on the main thread, so messages sent from the background task are handled on the
		// UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				status = msg.what;
				switch (status) {
				case MSG_INIT:
					break;
				case MSG_NONETWORK:
					Toast.makeText(SplashActivity.this, "请检查网络连接，按任意键继续...", Toast.LENGTH_SHORT)
							.show();
					break;
				case MSG_FAIL_REPORT_ERROR:
                    basicLayout.setVisibility(View.VISIBLE);
					txtInfo.setText("1. 搜集错误信息失败，请拍屏并反馈给客服，按任意键继续...");
					if (mCrashStack != null) {
						txtDetail.setText(mCrashStack);
					}
					break;
				case MSG_FAIL_GET_APPDATA:
					Toast.makeText(SplashActivity.this, "无法获取应用数据，请检查网络连接，按任意键继续...", Toast.LENGTH_SHORT)
							.show();
					break;
				case MSG_UPGRADE:
                    basicLayout.setVisibility(View.GONE);
					JsonApkData apkData = (JsonApkData) msg.obj;
					// If no APK file is available the prompt is skipped and login starts directly.
					File apkFile = ZMApplication.getInstance().downloadService.getApkFile(apkData.versionName);
					if(apkFile == null) {
						startLogin();
						break;
					}
					upgradeViewHolder.show(apkData.versionName, apkData.description, apkFile);
					break;
				case MSG_DONE:
					break;
				}
			}
		};
    	// With no cached image, splashScreenShown stays false and key presses never switch images.
    	File imgFile = AppData.getData(SplashActivity.this, "SPLASH_PICTURE");
    	if(imgFile != null) {
    		splashScreenShown = true;
    		Glide.with(this).load(imgFile).into(imgSplashImage);
		}
    	Toast.makeText(SplashActivity.this, "正在启动甜甜圈英语，请稍候...", Toast.LENGTH_SHORT).show();
       	// Created and hidden before the task starts, so a MSG_UPGRADE message always finds it
       	// ready.
       	upgradeViewHolder = new UpgradeViewHolder(upgradLayout);
       	upgradeViewHolder.hide();
	    startTime = System.currentTimeMillis();
	    status = MSG_INIT;
	    InitTask task = new InitTask();
	    task.execute();
	}

	/**
	 * Null input gives null, which the task treats as nothing to report.
	 */
	private String getStack(Throwable e) {
		if (e == null) {
			return null;
		}
		String rtn = null;
		Writer localWriter = new StringWriter();
		PrintWriter printWriter = new PrintWriter(localWriter);
		e.printStackTrace(printWriter);
		rtn = localWriter.toString();
		return rtn;

	}

	private void startLogin() {
		User user = User.getUserInstance(SplashActivity.this);
		// Registered before autoLogin so the result reaches OnLogin, which unregisters it.
		user.addCallback(SplashActivity.this);
		user.autoLogin();
		Toast.makeText(SplashActivity.this, "加载甜甜圈英语数据，请稍候...", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Enter or Center fades the image to 0.3 over 300 ms, loads the detail image and
		// fades back over 200 ms; the flags switch at once, so the next press takes the branch
		// below.
		if (splashScreenShown && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {//go to detail screen
			final File imgFile = AppData.getData(SplashActivity.this, "SPLASH_PICTURE_DETAIL");
			if(imgFile != null) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.3f);
				alphaAnimation.setDuration(300);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						Glide.with(SplashActivity.this).load(imgFile).into(imgSplashImage);
						AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.3f, 1.0f);
						alphaAnimation2.setDuration(200);
						alphaAnimation2.setFillAfter(true);
						imgSplashImage.startAnimation(alphaAnimation2);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {}
				});
				imgSplashImage.startAnimation(alphaAnimation);
				splashScreenShown = false;
				splashScreenShownInDetail = true;
			}
		}
		else if (splashScreenShownInDetail && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			splashScreenShownInDetail = false;
			if(readyToStartMainScreen)
				startHomeActivity();
		}

		// Checked on every key, including those handled above: a crash-report failure continues to
		// login, and a network or data failure restarts the task.
		if (status == MSG_FAIL_REPORT_ERROR) {
			startLogin();
		} else if (status == MSG_NONETWORK || status == MSG_FAIL_GET_APPDATA) {
			status = MSG_INIT;
			InitTask task = new InitTask();
		    task.execute();
		}
		return false;
	}

	@Override
	public void OnLogin(User owner, User.USER_LOGIN_CODE code) {
		owner.removeCallback(SplashActivity.this);
		long endTime = System.currentTimeMillis();
		long elapse = endTime - startTime;
		long remain = SHOW_DURATION_IN_MS - elapse;

		if (elapse < SHOW_DURATION_IN_MS-500) {
			basicLayout.setVisibility(View.INVISIBLE);
			upgradLayout.setVisibility(View.INVISIBLE);
			Handler handler = new Handler();

			Runnable run = new Runnable() {
				public void run() {
					startHomeActivity();
				}

			};
			handler.postDelayed(run, remain);
		} else {
			startHomeActivity();
		}
	}

	private void startHomeActivity() {
		// While the detail image is shown it only raises the flag; finish() removes the splash
		// from the back stack.
		if (splashScreenShownInDetail) {
			readyToStartMainScreen = true;
			return;
		}
		basicLayout.setVisibility(View.GONE);

		Intent intent = new Intent();

		intent.setClass(SplashActivity.this, IndexActivity.class);

		startActivity(intent);
		finish();
	}

	@Override
	public void OnLogout() {

	}

	/**
	 * Callable from the background thread, since the handler runs the message on its own thread.
	 */
	private void sendMessage(int what, Object obj) {
		Message m = new Message();
		m.what = what;
		m.obj = obj;
		handler.sendMessage(m);
	}
	
	class InitTask extends AsyncTask<Void, Void, Integer> {
		
		/**
		 * Kept so onPostExecute can pass it as the MSG_UPGRADE payload.
		 */
		JsonApkData apkData;

		@Override
		protected Integer doInBackground(Void... params) {

			try {

				if (LogCollectorUtility.isNetworkConnected(SplashActivity.this)) {
					
					// A failed upload changes the result to MSG_FAIL_REPORT_ERROR but the task
					// goes on; the log file is deleted only after a successful upload.
					mCrashStack = LogCollector.getCrashStack();
					int result = MSG_DONE;
					if (mCrashStack != null) {
						boolean rtn = YunAdapter.postCrashError(mCrashStack, "1.6.6");
						if (rtn) {
							LogFileStorage.getInstance(SplashActivity.this).deleteUploadLogFile();
						} else {
							result = MSG_FAIL_REPORT_ERROR;
						}
					}
					// Overwrites mCrashStack, so it now holds the application's stored exception
					// or null.
					mCrashStack = getStack(ZMApplication.getInstance().exception);
					if (mCrashStack != null) {
						boolean rtn = YunAdapter.postCrashError(mCrashStack, "1.6.6");
						if (!rtn) {
							result = MSG_FAIL_REPORT_ERROR;
						}
					}

					/* query app datas */
					String tableJsonData = YunAdapter.queryAppDataInDescentOrder("com.dalrovo.english");
					// A null or empty response ends the task early; onKeyDown restarts it on the
					// next key.
					if(tableJsonData == null || tableJsonData.isEmpty()) {
						return MSG_FAIL_GET_APPDATA;
					}
					String[] dataKeys = new String[AppData.DATA_KEYS.length];
					System.arraycopy(AppData.DATA_KEYS, 0, dataKeys, 0, AppData.DATA_KEYS.length);
					// Working list of keys still to handle; removing from it leaves
					// AppData.DATA_KEYS untouched.
					List<String> remainingKeys = new ArrayList<String>(Arrays.asList(dataKeys));
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					JsonAppDataTable table = gson.fromJson(tableJsonData, JsonAppDataTable.class);
					for(JsonAppData data : table.results) {
						if(data.versionCode > 14) {
							continue; //skip data sets of incompatible version
						}
						// Only the first record met for each key is handled: e.g. two records with
						// key K, the first removes K and the second gets index -1 and is skipped.
						int index = remainingKeys.indexOf(data.key);
						if(index < 0) {
							continue; // skip unused data sets
						}
						// The cached date is updated only after a successful download, so a failed
						// one is not recorded as current.
						if(AppData.wasCachedVersionOutOfDate(SplashActivity.this, data.key, data.updatedAt)) {
							File dataDir = AppData.getAppDataDir(SplashActivity.this);
							String filename = AppData.getFileName(data.key, data.updatedAt);
							boolean rtn = YunAdapter.downloadFile(dataDir, data.file.url, filename, /*abort_on_error*/false);
							if(rtn) {
								AppData.setData(SplashActivity.this, data.key, data.updatedAt);
							}
						}
						// Removed even when the download failed, so no later record for that key
						// is tried.
						remainingKeys.remove(index);
						if(remainingKeys.isEmpty()) {
							break;
						}
					}
					
					gson = new GsonBuilder().create();
					/* query apk version */
					tableJsonData = YunAdapter.queryApkVersion("com.dalrovo.english.dbei", 14);
					JsonApkTable table2 = gson.fromJson(tableJsonData, JsonApkTable.class);
					if(table2 != null && table2.results.size() > 0) {
						/* newest apk record, upgrade if its version code is higher */
						apkData = table2.results.get(0);
						// With the file present the task returns MSG_UPGRADE at once; otherwise a
						// download starts and the normal result is returned, so the prompt appears
						// only once the file exists.
						if(14 < apkData.versionCode) {
							File f = ZMApplication.getInstance().downloadService.getApkFile(apkData.versionName);
							if(f == null || !f.exists()) {
								if(ZMApplication.getInstance().downloadService != null) {
									ZMApplication.getInstance().downloadService.downloadApk(apkData.versionName, apkData.apk_url);
								}
							} else {
								return MSG_UPGRADE;
							}
						}
					}
					return result;
				} else {

					return MSG_NONETWORK;

				}
			} catch (Throwable e) {
				// The failure is sent to the handler here and returned again below, so
				// MSG_FAIL_REPORT_ERROR arrives twice.
				mCrashStack = getStack(e);
				sendMessage(MSG_FAIL_REPORT_ERROR, mCrashStack);
				LogCollector.reportError(ZMApplication.getInstance(), e);
			}// end try
			return MSG_FAIL_REPORT_ERROR;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the main thread; only MSG_DONE goes straight to login, and every other code
			// is handed to the handler.
			if (result == MSG_DONE) {
				startLogin();
			} else if(result == MSG_UPGRADE) {	
				sendMessage(result, apkData);
			} else {
				sendMessage(result, null);
			}
		}
	}
}
