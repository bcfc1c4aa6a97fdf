/*
 * Base activity that passes its lifecycle and key callbacks straight to the framework and keeps a
 * preferences store for counting launches of other apps. goIntentApp starts another package's
 * launch intent and, only when one exists, calls setOpenNum to bump that package's counter and
 * record it as the last opened.
 */
package com.dalrovo.english.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dalrovo.english.ZMApplication;
import com.dalrovo.log.LogCollector;

public class BaseActivity extends FragmentActivity {

	/**
	 * Read and written by setOpenNum, with package names as counter keys plus a "lastOpen" entry.
	 */
	protected SharedPreferences dataShareP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
    

	/**
	 * Returns true only for an empty package name; a launch, a missing launch intent (toast, no
	 * count) or a caught exception all return false, with exceptions printed and sent to
	 * LogCollector.
	 */
	private boolean goIntentApp(PackageManager packMgr, String packageName) {
		try {
			if (packageName.length() == 0) {
				return true;
			}
			Intent i = packMgr.getLaunchIntentForPackage(packageName);
			if (i == null) {
				Toast.makeText(this, "应用已卸载", Toast.LENGTH_SHORT).show();
			} else {
				setOpenNum(packageName);
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogCollector.reportError(ZMApplication.getInstance(), e);
		}
		return false;
	}

	/**
	 * An absent key reads as 0, so the first launch stores 1, and a stored 2 becomes 3; apply()
	 * commits in the background.
	 */
	private void setOpenNum(String packageName) {
		final int openNum = dataShareP.getInt(packageName, 0) + 1;
		SharedPreferences.Editor editor = dataShareP.edit();
		editor.putInt(packageName, openNum);
		editor.putString("lastOpen", packageName);
		editor.apply();

	}

	
}
