/*
 * Holds one shared OkHttpClient and a main-looper Handler, and hands each asynchronous GET or POST
 * to a new delegate that uses both. initClient has to run before RequestAsyn, since it stores the
 * Context used by the connectivity check and passes it to OkhttpCache.get.
 */
package com.dalrovo.www.okhttp.manager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dalrovo.www.okhttp.Utils.NetWorkUtils;
import com.dalrovo.www.okhttp.cache.OkhttpCache;
import com.dalrovo.www.okhttp.callback.ResultCallback;
import com.dalrovo.www.okhttp.parser.BaseParser;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class OkHttpClientManager {

    public static final int REQ_GET = 0x2002;
    public static final int REQ_POST = 0x2001;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile OkHttpClientManager mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;
    private static Context mContext;

    /**
     * Marker annotation with no members, kept only in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface REQ_TYPE {
    }

    private OkHttpClientManager() {

        // Both read and connect time out after 20 seconds, and each of the up to three attempts
        // gets these limits separately.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();
        // Main-looper handler through which the delegates deliver every callback to the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * 提供线程安全的单例模式
     *
     * @return the okhttpclientmanager
     */
    public static OkHttpClientManager getInstance() {
        if (null == mInstance) {
            synchronized (OkHttpClientManager.class) {
                if (null == mInstance) {
                    mInstance = new OkHttpClientManager();
                }
            }
        }
        return mInstance;
    }

    public static void initClient(Context context){
        getInstance();
        OkhttpCache.get(context);
        mContext = context;
    }

    /**
     * 异步请求（Get或Post）
     * @param type
     * @param url
     * @param params
     * @param callback
     * @param parser
     * @param <T>
     */
    public static <T> void RequestAsyn(@REQ_TYPE int type, String url, Map<String, String> params,
                                       ResultCallback<?> callback,BaseParser<T> parser,Object tag) {
        // When offline, onError is called directly on the caller's thread, not through the
        // handler, with a null Call and without onPostExecute.
        if (NetWorkUtils.getSingleton().isConnectingToInternet(mContext)){
            switch (type) {
                case REQ_GET:
                    // Only synchronous exceptions from starting a GET are caught and reported as a
                    // network error; the POST branch has no such guard, and a type other than the
                    // two constants matches no case and produces no callback.
                    try {
                        new GetDelegate().getAsyn(getInstance().client(), getInstance().mDelivery, url, params, callback,parser,tag);
                    } catch (Exception e){
                        if (callback != null){
                            callback.onError(null, new Exception("Network is not available"));
                        }
                    }
                    break;
                case REQ_POST:
                    new PostDelegate().postAsyn(getInstance().client(), getInstance().mDelivery, url, params, callback,parser,tag);
                    break;
            }
        } else {
            if (callback != null){
                callback.onError(null, new Exception("Network is not available"));
            }
        }
    }



    public OkHttpClient client() {
        return mOkHttpClient;
    }
}
