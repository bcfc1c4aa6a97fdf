package com.ixvevio.pay.request;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Turns request parameters into a query string signed with the app secret: the parameters sorted
 * by name, then sign = md5 of that string followed by the secret.
 */
final class ParamEncoder {

    static String encode(Map<String, String> params, String secret) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : new TreeMap<>(params).entrySet()) {
                if (param.getValue() == null) {
                    continue;
                }
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((query + secret).getBytes("UTF-8"))) {
                sign.append(String.format("%02x", b));
            }
            return query + "&sign=" + sign;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
