/*
 * Turns a url-encoded query string into a HashMap of its decoded names and values.
 */
package com.pelvedex.core.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class StringUtil {

    /**
     * Splits a url-encoded query, e.g. utm_source=google-play&utm_medium=organic, into its decoded
     * names and values.
     */
    public static Map<String, String> getHashMapFromQuery(String query) {
        Map<String, String> map = new HashMap<>();
        try {
            for (String pair : query.split("&")) {
                int index = pair.indexOf('=');
                // Only the first '=' splits a pair, so "a=b=c" gives name "a" and value "b=c"; a
                // pair with no '=' becomes a name with an empty value.
                String name = index < 0 ? pair : pair.substring(0, index);
                String value = index < 0 ? "" : pair.substring(index + 1);
                // A repeated name keeps its last value, and an empty query gives one entry mapping
                // "" to "".
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
        }
        return map;
    }
}
