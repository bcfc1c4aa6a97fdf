/*
 * Initializes the app's shared libraries once per process and publishes itself through a static
 * instance for screens such as IndexActivity. Any Throwable during setup is caught and kept in
 * exception, so startup continues with whatever finished before the failure. The download service
 * reference arrives later from the service connection and stays null until then.
 */
package com.dalrovo.english;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.ixvevio.pay.TVPayment;
import com.dalrovo.english.bean.BookConstants;
import com.dalrovo.english.util.Axis;
import com.dalrovo.english.util.OkHttpManager;
import com.dalrovo.english.www.DownloadService;
import com.dalrovo.log.LogCollector;
import com.dalrovo.www.imageloader.cache.CacheMannagerCustom;
import com.dalrovo.www.okhttp.manager.OkHttpClientManager;

public class ZMApplication extends Application {
	private static ZMApplication instance;
	/**
	 * Set only in onServiceConnected, so readers must handle null.
	 */
	public DownloadService downloadService ;
	public Throwable exception;
    @Override
    public void onCreate() {
        super.onCreate();
        Toast.makeText(this, "正在启动甜甜圈英语...", Toast.LENGTH_SHORT).show();
        instance = this;
        exception = null;
        // Steps run in order; one failure skips every later step, e.g. a failure in Axis.init
        // leaves BookConstants, payment and the download service uninitialized.
        try {
            LogCollector.setDebugMode(true);
            LogCollector.init(this);

            OkHttpClientManager.initClient(this);
            OkHttpManager.init();
            CacheMannagerCustom.getInstance().init(this);
            Axis.init(this);
            BookConstants.init(this);
            TVPayment.init(this);
            DownloadService.intiService(this, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    downloadService = ((DownloadService.DownloadServiceBinder)service).getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            });


        }catch (Throwable e){
            exception = e;
            e.printStackTrace();
        }

    }

	/**
	 * Does nothing until the download service has connected.
	 */
	public void resetState(){
		if(downloadService != null){
			downloadService.resetState();
		}

	}

	/**
	 * Returns the instance stored by onCreate; if called earlier, a new ZMApplication is created
	 * and stored instead.
	 */
	public static ZMApplication getInstance(){
		if(instance == null){
			instance = new ZMApplication();
		}
		return instance;
	}

}
