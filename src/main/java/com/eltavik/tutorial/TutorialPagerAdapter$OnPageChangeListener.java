/*
 * Tells the tutorial host to advance a page or to finish.
 */
package com.eltavik.tutorial;

public interface TutorialPagerAdapter$OnPageChangeListener {
    void onNextPage();
    void onFinish();
}
