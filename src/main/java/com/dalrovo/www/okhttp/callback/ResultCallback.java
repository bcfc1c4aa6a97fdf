package com.dalrovo.www.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 网络请求的回调：onPreExecute 和 onCacheResult 在网络请求返回结果之前调用，
 * 可以在这里显示加载图标或者先展示缓存内容。
 */

public abstract class ResultCallback<T> {

    /**
     * No-op callback the delegates use when the caller passes null, so later steps can call it
     * without null checks.
     */
    public static ResultCallback CALLBACK_DEFAULT = new ResultCallback() {
        @Override
        public void onError(Call call, Exception e) {

        }

        @Override
        public void onSuccess(Object response) {

        }

        @Override
        public void onResponse(String rawjson) {

        }
    };

    /**
     * 请求之前的一些处理
     * @param request the request
     */
    public void onPreExecute(Request request) {

    }

    /**
     * Receives the raw cached body for the URL on the main thread, before the network result, and
     * only on the first attempt.
     */
    public void onCacheResult(String rawjson){

    }

    /**
     * Called after onResponse or onError.
     */
    public void onPostExecute() {

    }

    /**
     * Called with the parsed cached response, if there is one.
     */
    public void onCacheSuccess(T parseResult){

    }
    /**
     * For success , before this method onSuccess will be called . Notice : UI Thread
     * @param rawjson response的原始json
     */
    public abstract void onResponse(String rawjson);


    /**
     * 请求成功时调用此方法
     * @param parseResult
     */
    public abstract void onSuccess(T parseResult);

    /**
     * 请求失败时调用此方法
     * @param call
     * @param e
     */
    public abstract void onError(Call call, Exception e);
}
