/*
 * Static entry points for the payment server. Each one builds a parameter map, encodes it with
 * ParamEncoder and the app secret, and executes an AsyncTask subclass that reports to the given
 * PayCallback. The server base comes from the pay.host system property when it is set. Tasks
 * register themselves under their callback before running, so cancel must be given that same
 * callback object.
 */
package com.ixvevio.pay.request;

import android.os.AsyncTask;

import com.ixvevio.pay.PayInfo;

import java.util.HashMap;

import org.json.JSONObject;

public class PayRequests {
    private static final String HOST = System.getProperty("pay.host", "https://pay.shafa.com");
    private static final String REQUEST_PAY_URL = HOST + "/api/request-pay";
    private static final String ORDER_STATUS_URL = HOST + "/api/order-status";

    /**
     * Interrupts a task that is still running; finished tasks and unknown tags are left alone.
     */
    public static void cancel(Object tag) {
        PayApiTask task = PayApiTask.getTask(tag);
        if (task != null) {
            if (task.getStatus() != AsyncTask.Status.FINISHED)
                task.cancel(true);
        }
    }


    /**
     * The encoded order id and key travel in the URL's query string.
     */
    public static void queryOrderStatus(String orderID, String appID, String appSecret, PayCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_id", orderID);
        params.put("key", appID);
        String url = ORDER_STATUS_URL + "?" + ParamEncoder.encode(params, appSecret);

        new OrderStatusTask(url, callback, orderID).execute();
    }


    /**
     * Unlike the status query, these parameters travel as the RequestPayTask request body. On
     * success that task fills the PayInfo with the server's order id and URL. custom_data is
     * omitted when PayInfo has none.
     */
    public static void requestPay(PayInfo payInfo, String appID, String appSecret, PayCallback callback) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("name", payInfo.getName());
        params.put("price", String.valueOf(payInfo.getPrice()));
        params.put("quantity", String.valueOf(payInfo.getQuantity()));
        params.put("payment_type", payInfo.getPay_Way() + "");

        params.put("notify_url", payInfo.getNotifyUrl());

        JSONObject customData = payInfo.getCustomData();
        if (customData != null) {
            params.put("custom_data", customData.toString());
        }
        params.put("view_type", "small");
        params.put("key", appID);

        final String encodedParams = ParamEncoder.encode(params, appSecret);

        new RequestPayTask(
                REQUEST_PAY_URL,
                callback,
                payInfo,
                encodedParams
        ).execute();
    }


    public static void loadImage(String url, PayCallback callback) {
        new ImageLoadTask(url, callback).execute();
    }


    /**
     * Adds nothing to ApiCallback; the tasks receive it as their ApiCallback.
     */
    public interface PayCallback extends PayApiTask.ApiCallback {
    }
}
