/*
 * The two kinds of swipe a DialogSwipeBox can be shown for.
 */
package com.eltavik.widget;

enum DialogSwipeBox$SwipeType {LIKE, NOPE}
