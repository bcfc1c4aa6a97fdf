package com.ixvevio.pay.request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

abstract class PayApiTask extends HttpRequestTask {

    private static volatile Map tasksByKey = new HashMap();
    private ApiCallback callback;

    @Override
    protected void onCancelled(Response ress) {
        notifyCancelled(ress);
    }

    @Override
    protected void onPostExecute(Response ress) {
        deliverResult(ress);
    }

    private synchronized static void register(Object tag, PayApiTask task) {
        tasksByKey.put(tag, task);
    }

    public synchronized static PayApiTask getTask(Object tag) {
        return (PayApiTask) tasksByKey.get(tag);
    }


    private synchronized static void unregister(Object tag) {
        tasksByKey.remove(tag);
    }

    /**
     * Creates a api task with a Callback.
     *
     * @param url      the URL to fetch the JSONObject at.
     * @param callback the Callback to receive the JSONObject when the web service loads a response.
     */
    public PayApiTask(String url,
                      ApiCallback callback) {
        super(url);

        this.callback = callback;
    }

    /**
     * Creates a api task with a Callback.
     *
     * @param url      the URL to fetch the JSONObject at.
     * @param config   网络访问配置
     * @param callback the Callback to receive the JSONObject when the web service loads a response.
     */
    public PayApiTask(String url,
                      HttpRequestTask.Config config,
                      ApiCallback callback) {
        super(url, config);

        this.callback = callback;
    }

    @Override
    protected final void onPreExecute() {
        register(callback, this);
    }

    @Override
    protected final Response decodeResult(String url, String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            if (!json.optBoolean("success")) {
                throw new Exception(json.getString("msg"));
            }

            jsonString = json.getString("data");

            return Response.ofResult(parseResponse(jsonString));

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    protected final void deliverResult(Response response) {
        if (callback != null) {
            if ((response == null) || (response.result == null)) {
                int code = 0;
                String errorMessage = null;
                Throwable cause = null;

                if ((response != null) && (response.error != null)) {
                    code = response.error.getCode();
                    errorMessage = response.error.getMessage();
                    cause = response.error.getCause();
                }

                if (callback != null) {
                    callback.onError(
                            code,
                            errorMessage,
                            cause);
                }
            } else if (callback != null) {
                callback.onSuccess(response.result);
            }
        }
        unregister(callback);
    }

    protected final void notifyCancelled(Response response) {
        unregister(callback);
    }

    protected abstract Object parseResponse(String jsonString);

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    public static interface ApiCallback {

        static final int ERROR_CONNECTION = 1;
        static final int ERROR_TIMEOUT = 2;
        static final int ERROR_NETWORK = 3;
        static final int ERROR_SERVER = 4;
        static final int ERROR_AUTH_FAILURE = 5;
        static final int ERROR_PARSE = 6;
        static final int ERROR_OTHER = 0;

        /**
         * 请求成功
         */
        void onSuccess(Object response);

        /**
         * 请求失败
         */
        void onError(int errorCode, String errorMessage, Throwable cause);
    }

}
