package com.dalrovo.www.okhttp.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class OkhttpUtils {

    /** The url with the params as its query string; null or empty params leave it as it is. */
    public static String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url).append(url.contains("?") ? '&' : '?');
        for (Map.Entry<String, String> param : params.entrySet()) {
            sb.append(encode(param.getKey())).append('=').append(encode(param.getValue())).append('&');
        }
        return sb.substring(0, sb.length() - 1);
    }

    /** The url with the post's md5 signature appended as a query parameter. */
    public static String appendPostParams(String url, String md5) {
        return url + (url.contains("?") ? "&" : "?") + "md5=" + encode(md5);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
