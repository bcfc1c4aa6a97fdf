/*
 * Sends an asynchronous form-encoded POST through OkHttp and delivers results on the thread of the
 * supplied Handler, following the same steps as the GET path. postAsyn stores client and handler
 * in fields and may rewrite the URL from an md5 parameter before attempt 1. deliveryResultForPost
 * builds the form body, replays any cached body for the URL on the first attempt, and enqueues a
 * _CallBack holding the retry state. Bad responses, network errors and build failures all go to
 * OnDealWithFail, which resends to a rewritten host for attempts 2 and 3 before reporting onError.
 */
package com.dalrovo.www.okhttp.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.dalrovo.www.okhttp.Utils.OkhttpUtils;
import com.dalrovo.www.okhttp.cache.OkhttpCache;
import com.dalrovo.www.okhttp.callback.ResultCallback;
import com.dalrovo.www.okhttp.parser.BaseParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostDelegate {

    /**
     * Assigned in postAsyn and used by all later steps, including _CallBack, which reaches them
     * through its enclosing instance.
     */
    private OkHttpClient mClient;
    private Handler mDelivery;

    /**
     * 非main调用此方法，会将结果在主线程中返回
     * @param client
     * @param delivery
     * @param url
     * @param context
     * @param params
     * @param callback
     */
    public  <T> void postAsyn(OkHttpClient client, Handler delivery, String url,Map<String, String> params, ResultCallback callback, 
                              BaseParser<T> context,Object tag) {
        // Null params become an empty map, so the request goes out with an empty form body.
        if (params == null) {
            params = new HashMap<>();
        }
        mClient = client;
        mDelivery = delivery;

        FormBody.Builder builder = new FormBody.Builder();
        // When a key equals md5, its value is passed with the URL to OkhttpUtils.appendPostParams,
        // and the result replaces url for every attempt.
        for (String key : params.keySet()) {
            builder.add(key, params.get(key));
            if (key.equals("md5")){
                url = OkhttpUtils.appendPostParams(url,params.get(key));
            }
        }
        deliveryResultForPost(callback, url,params, tag, context,1);
    }

    /**
     * 发送Post请求，失败时换用备用地址重试
     * @param callback ResultCallback
     * @param url 请求地址
     * @param params 请求参数
     * @param tag 请求标签
     * @param context 
     * @param times  请求次数
     * @param <T>
     */
    private <T> void deliveryResultForPost(final ResultCallback callback, final String url, final Map<String, String> params,
                                               final Object tag, 
                                              final BaseParser<T> context, final int times) {
        // An empty URL ends the request silently, with no callback at all.
        if (TextUtils.isEmpty(url))
            return;

        final ResultCallback new_callback = callback == null ? ResultCallback.CALLBACK_DEFAULT : callback;

        // Retries receive this same map, so each attempt posts identical form fields.
        final Map<String, String> new_params = params == null ? new HashMap<String, String>() : params;

        String append_url = url;

        // Target for later attempts; unchanged if the host string is absent.
        final String new_url = url.replace("down.znds.com", "api.dalsaria.net");

        final Object new_tag = tag;
        
        try {
            FormBody.Builder builder = new FormBody.Builder();
            for (String key : new_params.keySet()) {
                builder.add(key, new_params.get(key));
            }
            RequestBody requestBody = builder.build();
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.url(append_url)
                    .post(requestBody);
            if (tag != null){
                reqBuilder.tag(tag);
            }
            final Request request = reqBuilder.build();
            // First attempt only. The cache is keyed by URL alone, so POSTs to one URL with
            // different form fields share one cached preview; errors here are printed and not
            // passed to the callback.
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


            // _CallBack carries the attempt number and fallback URL of this attempt, which
            // OnDealWithFail needs to choose between retrying and reporting.
            mClient.newCall(request).enqueue(new _CallBack(url, times, new_callback, new_url, new_tag, new_params, context));

        } catch (Exception e) {
            // Build-time exceptions, such as a malformed URL, take the retry path with a null
            // Call.
            OnDealWithFail(url,times,new_callback,new_url,new_tag,new_params,context,null,e);
        }
    }

    /**
     * 成功返回
     * @param object
     * @param callback
     * @param context
     * @param <T>
     */
    public <T> void sendSuccessResultCallback(final String object, final ResultCallback callback, final BaseParser<T> context) {
        // On the handler's thread: onResponse, onPostExecute, then onSuccess when a parser exists.
        // A parse or onSuccess exception posts a second runnable giving onError and another
        // onPostExecute.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object);
                callback.onPostExecute();
                try {
                    if (context != null ){
                        callback.onSuccess(context.parse(object));
                    }

                } catch (Exception e) {
                    sendFailedStringCallback(null, e, callback);
                }

            }
        });
    }

    /**
     * 给调用者失败回调
     * @param call
     * @param e
     * @param callback
     */
    public void sendFailedStringCallback(final Call call, final Exception e, final ResultCallback callback) {
        // Failures always go through the handler; call is null for build and parse failures.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e);
                callback.onPostExecute();
            }
        });
    }

    /**
     * 失败的进行重试
     * @param url
     * @param times
     * @param new_callback
     * @param new_url
     * @param new_tag
     * @param new_params
     * @param context
     * @param call
     * @param e
     * @param <T>
     */
    public <T> void OnDealWithFail(final String url,final int times,final ResultCallback new_callback, String new_url,
                            Object new_tag, Map<String, String> new_params, BaseParser<T> context, Call call, final Exception e) {

        // Attempts count from 1: failures on attempts 1 and 2 resend to new_url as attempts 2 and
        // 3, and a failure on attempt 3 reports the last exception. Example: times 1, 2 and 3 all
        // failing yields exactly one onError.
        if (times + 1 == 2){
            deliveryResultForPost(new_callback,new_url,new_params,new_tag,context,times+ 1);
        } else if ((times + 1) == 3){
            deliveryResultForPost(new_callback,new_url,new_params,new_tag,context,times+ 1);
        } else {
            sendFailedStringCallback(call,e,new_callback);
        }
    }

    /**
     * Non-static inner class, so its handlers can call this delegate's retry and delivery methods;
     * they run on OkHttp's worker threads and reach the caller only through methods that post to
     * the handler.
     */
    class _CallBack implements Callback {

        final String url;
        final int times;
        final ResultCallback new_callback;
        final String new_url;
        final Object new_tag;
        final Map new_params;
        final BaseParser parser;

        _CallBack(String url, int times, ResultCallback new_callback, String new_url, Object new_tag, Map new_params, BaseParser parser) {
            this.url = url;
            this.times = times;
            this.new_callback = new_callback;
            this.new_url = new_url;
            this.new_tag = new_tag;
            this.new_params = new_params;
            this.parser = parser;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                String string = response.body().string();
                // An error status, or a body containing a closing head tag (an HTML page), is
                // retried. An empty body is not cached but is still delivered as a success.
                if (response.isSuccessful() && string != null && !string.contains("</head>")){
                    if (!TextUtils.isEmpty(string)){
                        // Stored under the URL of the successful attempt, which after a retry is
                        // the rewritten one.
                        OkhttpCache.getInstance().put(url,string);
                    }
                    sendSuccessResultCallback(string, new_callback, parser);
                } else {
                    // The message separates an HTML body under a success status from a non-success
                    // status code, for example "HTTP 500".
                    OnDealWithFail(url,times,new_callback,new_url,new_tag,new_params,parser,call,
                            new Exception(response.isSuccessful() ? "contains html tag exception" : "HTTP " + response.code()));
                }

            } catch (Exception e) {
                OnDealWithFail(url,times,new_callback,new_url,new_tag,new_params,parser,call,e);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Network failures take the same retry path as bad responses; a call cancelled by its
            // tag is neither retried nor reported.
            if (!call.isCanceled()) OnDealWithFail(url,times,new_callback,new_url,new_tag,new_params,parser,call,e);
        }
    }
}
