package com.eltavik.utils;

/**
 * The REST server's address. The base URL comes from the system property eltavik.api.url.
 */
public class Rest {
    public static final String DEFAULT_URL = "http://127.0.0.1:8080/";

    /**
     * Example: getUrl("news/") gives "http://127.0.0.1:8080/news/" by default.
     */
    public static String getUrl(String path) {
        // The property is read on every call, so changing it affects later requests. The default
        // base ends in "/", so paths take no leading slash.
        return System.getProperty("eltavik.api.url", DEFAULT_URL) + path;
    }
}
