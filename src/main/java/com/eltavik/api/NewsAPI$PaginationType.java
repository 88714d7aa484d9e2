/*
 * Tells the news call which way a cursor pages.
 */
package com.eltavik.api;

public enum NewsAPI$PaginationType {
    BEFORE,
    AFTER
}
