package com.ixvevio.pay.request;

import com.ixvevio.pay.PayInfo;

import org.json.JSONObject;

final class RequestPayTask extends PayApiTask {
    final PayInfo payInfo;
    final String requestBody;

    /**
     * Creates a api task with a Callback.
     *
     * @param url         the URL to fetch the JSONObject at.
     * @param callback    the Callback to receive the JSONObject when the web service loads a response.
     */
    RequestPayTask(String url,
                   ApiCallback callback,
                   PayInfo payInfo,
                   String requestBody) {
        super(url, callback);

        this.payInfo = payInfo;
        this.requestBody = requestBody;
    }

    @Override
    protected Object parseResponse(String jsonString) {
        return parseOrder(jsonString);
    }


    protected PayInfo parseOrder(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            String url = json.getString("url");
            String orderID = json.getString("order_id");

            //填充数据
            synchronized (this) {
                payInfo.setCallbackURL(url);
                payInfo.setCallbackId(orderID);
            }

            return payInfo;

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    @Override
    protected byte[] getRequestBody() {
        return requestBody.getBytes();
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
