package com.eltavik.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.eltavik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The swipe dialog: a like shows the love texts, and its button closes it. */
@RunWith(RobolectricTestRunner.class)
public class DialogSwipeBoxTest {
    @Test
    public void likeDialogShowsItsTextsAndItsButtonClosesIt() {
        // setup() takes the activity to resumed, so the dialog has a window to show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogSwipeBox box = new DialogSwipeBox(activity, DialogSwipeBox$SwipeType.LIKE);
        box.show();
        assertEquals(activity.getString(R.string.swipe_love_title), box.mTitle.getText().toString());
        assertEquals(activity.getString(R.string.swipe_love_subtitle), box.mText.getText().toString());
        // The button's click alone must dismiss the dialog.
        box.mButton.performClick();
        assertFalse(box.isShowing());
    }
}
