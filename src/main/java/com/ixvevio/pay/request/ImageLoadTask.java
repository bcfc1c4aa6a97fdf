package com.ixvevio.pay.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

final class ImageLoadTask extends PayApiTask {
    /**
     * Creates a api task with a Callback.
     *
     * @param url      the URL to fetch the JSONObject at.
     * @param callback the Callback to receive the JSONObject when the web service loads a response.
     */
    ImageLoadTask(String url, ApiCallback callback) {
        super(url, callback);
    }

    @Override
    protected Object parseResponse(String jsonString) {
        return parseBitmap(jsonString);
    }

    @Override
    protected Response decodeResult(String url, byte[] response, String encoding) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
        return bitmap != null ? Response.ofResult(bitmap)
                : Response.ofError(new RequestError(ApiCallback.ERROR_PARSE, "the image could not be decoded"));
    }


    protected Bitmap parseBitmap(String imageData) {
        return null;
    }
}
