package com.eltavik.utils;

/**
 * The HTTP methods the REST calls use.
 */
public enum Http$METHOD {
    /**
     * Http.request sends parameters as a query string for GET and as form fields for POST.
     */
    GET,
    POST
}
