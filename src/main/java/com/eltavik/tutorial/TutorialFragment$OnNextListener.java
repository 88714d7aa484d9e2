/*
 * Lets a tutorial fragment report that its next button was pressed.
 */
package com.eltavik.tutorial;

public interface TutorialFragment$OnNextListener {
    void onNext(TutorialFragment frag);
}
