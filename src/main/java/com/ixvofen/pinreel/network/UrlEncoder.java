/*
 * Turns a string map into an application/x-www-form-urlencoded query string by encoding each key
 * and value with the standard URLEncoder and joining the pairs with '&' in the map's iteration
 * order.
 */
package com.ixvofen.pinreel.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a query string from parameters.
 */
public class UrlEncoder {

    /**
     * {a=1, b=x y} gives "a=1&b=x+y", keys and values UTF-8 URL-encoded.
     */
    public static String urlEncodeUTF8(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes before every pair but the first, so an empty map gives an empty
            // string and there is never a trailing '&'.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(urlEncodeUTF8(entry.getKey())).append("=").append(urlEncodeUTF8(entry.getValue()));
        }
        return sb.toString();
    }

    static String urlEncodeUTF8(String s) {
        try {
            // A null value is encoded as the empty string, so {a=null} gives "a=".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this checked exception is
            // only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
