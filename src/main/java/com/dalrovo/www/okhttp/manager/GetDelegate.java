/*
 * Issues an asynchronous GET through OkHttp and relays each outcome to the thread of the supplied
 * Handler. getAsyn stores the client and handler in fields, appends the query parameters and
 * starts attempt 1 in deliveryResultForGet. On the first attempt only, a cached body for the URL
 * is replayed before the network call. Failures go to OnDealWithFail, which re-issues the request
 * on a rewritten host for attempts 2 and 3 before reporting onError; successes are cached and
 * delivered as raw text and, with a parser, as a parsed value.
 */
package com.dalrovo.www.okhttp.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.dalrovo.www.okhttp.Utils.OkhttpUtils;
import com.dalrovo.www.okhttp.cache.OkhttpCache;
import com.dalrovo.www.okhttp.callback.ResultCallback;
import com.dalrovo.www.okhttp.parser.BaseParser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetDelegate {

    /**
     * Set in getAsyn and read by every later step, so getAsyn must be the entry point;
     * OkHttpClientManager makes a new instance per request.
     */
    private OkHttpClient mClient;
    private Handler mDelivery;

    /**
     * 非main调用此方法，会将结果在主线程中返回
     * @param client
     * @param delivery
     * @param url
     * @param params
     * @param callback
     * @param context
     * @param <T>
     */
    public  <T> void getAsyn(OkHttpClient client, Handler delivery, String url,
                            Map<String, String> params, ResultCallback callback, BaseParser<T> context,Object tag) {
        mClient = client;
        mDelivery = delivery;
        // Parameters are folded into the URL once, so every retry reuses this URL with only the
        // host rewrite applied.
        String append_url = OkhttpUtils.appendParams(url, params);
        deliveryResultForGet(callback, append_url,tag, context,1);
    }

    /**
     * 发送Get请求，失败时换用备用地址重试
     * @param callback
     * @param url
     * @param context
     */
    private <T> void deliveryResultForGet(final ResultCallback callback, final String url,final Object tag,
                                              final BaseParser<T> context,final int times) {
        // An empty URL returns without any callback, so the caller sees neither onPreExecute,
        // onError nor onPostExecute.
        if (TextUtils.isEmpty(url))
            return;

        // A null callback becomes the shared no-op CALLBACK_DEFAULT, so later steps need no null
        // checks.
        final ResultCallback new_callback = callback == null ? ResultCallback.CALLBACK_DEFAULT : callback;

        // Target for the next attempt; if the host string is absent, replace returns the URL
        // unchanged and the retry hits the same address.
        final String new_url = url.replace("down.znds.com", "api.dalsaria.net");

        final Object new_tag = tag;



        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (tag != null){
                builder.tag(tag);
            }
            final Request request = builder.build();

            // Only attempt 1 posts onPreExecute and the cache preview, so retries do not repeat
            // them. Exceptions from parsing the cached body are printed and never reach the
            // callback.
            if (times == 1){
                mDelivery.post(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            new_callback.onPreExecute(request);
                            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(OkhttpCache.getInstance().getAsString(url))){
                                new_callback.onCacheResult(OkhttpCache.getInstance().getAsString(url));
                                if (context != null && OkhttpCache.getInstance() != null ){
                                    new_callback.onCacheSuccess(context.parse(OkhttpCache.getInstance().getAsString(url)));
                                }

                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            mClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A call cancelled by its tag is neither retried nor reported.
                    if (!call.isCanceled()) OnDealWithFail(url,times,new_callback,new_url,new_tag,null,context,call,e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        String string = response.body().string();
                        // An error status, or a body containing a closing head tag (an HTML page,
                        // not the expected payload), counts as a failure and is retried. An empty
                        // body is not cached but is still delivered as a success.
                        if (response.isSuccessful() && string != null && !string.contains("</head>")){
                            if (!TextUtils.isEmpty(string)){
                                // Cached under the URL of the attempt that succeeded, which after
                                // a retry is the rewritten one.
                                OkhttpCache.getInstance().put(url,string);
                            }
                            sendSuccessResultCallback(string, new_callback, context);
                        } else {
                            OnDealWithFail(url,times,new_callback,new_url,new_tag,null,context,call,
                                    new Exception(response.isSuccessful() ? "contains html tag exception" : "HTTP " + response.code()));
                        }
                    } catch (Exception e) {
                        OnDealWithFail(url,times,new_callback,new_url,new_tag,null,context,call,e);
                    }


                }
            });

        } catch (Exception e) {
            // Exceptions while building the request, such as a malformed URL, take the same retry
            // path with a null Call.
            OnDealWithFail(url, times, new_callback, new_url, new_tag, null, context, null, e);
        }
    }


    /**
     * Runs on the handler's thread in this order: onResponse, onPostExecute, then onSuccess when a
     * parser exists. If parsing or onSuccess throws, a second post delivers onError and another
     * onPostExecute, so onPostExecute can run twice for one request.
     */
    public <T> void sendSuccessResultCallback(final String object, final ResultCallback callback, final BaseParser<T> context) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object);
                callback.onPostExecute();
                try {
                    if (context != null){
                        callback.onSuccess(context.parse(object));
                    }

                } catch (Exception e) {
                    sendFailedStringCallback(null, e, callback);
                }

            }
        });
    }

    public void sendFailedStringCallback(final Call call, final Exception e, final ResultCallback callback) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onPostExecute();
            }
        });
    }

    /**
     * 失败的进行重试，最多请求三次
     */
    public  <T>void OnDealWithFail(final String url,final int times,final ResultCallback new_callback, String new_url,
                            Object new_tag, Map<String, String> map, BaseParser<T> parser, Call call, final Exception e) {
        // times counts attempts from 1: a failure on attempt 1 or 2 resends to the rewritten URL
        // as attempt 2 or 3, and a failure on attempt 3 reports the last exception. Example: three
        // failures give calls with times 1, 2, 3 and then one onError.
        if (times + 1 == 2){
            deliveryResultForGet(new_callback,new_url,new_tag,parser,times+ 1);
        } else if ((times + 1) == 3){
            deliveryResultForGet(new_callback,new_url,new_tag,parser,times+ 1);
        } else {
            sendFailedStringCallback(call,e,new_callback);
        }
    }



}
