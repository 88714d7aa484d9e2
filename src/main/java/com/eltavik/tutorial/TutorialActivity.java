/*
 * Shows the tutorial pages in a ViewPager with a circle indicator and moves through them as the
 * adapter reports next-button presses. Before the last page the pager advances one page. On the
 * last page the activity finishes, stores tutorialDone as true in the app preferences and starts
 * MainActivity.
 */
package com.eltavik.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.eltavik.MainActivity;
import com.eltavik.R;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.helper.LoggedInFragmentActivity;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends LoggedInFragmentActivity implements TutorialPagerAdapter$OnPageChangeListener {

    private ViewPager viewPager;
    private TutorialPagerAdapter adapter;
    private CirclePageIndicator pageIndicator;
    private PreferenceDatabase preferences;

    @Override
    public final void onNextPage() {
        // The adapter calls this only for a page other than the last.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public final void onFinish() {
        // finish() only schedules the close, so the preference write and the start of MainActivity
        // below still run.
        super.finish();
        PreferenceDatabase.getInstance(this).preferences.edit().putBoolean("tutorialDone", true)
                .apply();
        startActivity(new Intent(this, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tutorial_activity_layout);
        adapter = new TutorialPagerAdapter(getSupportFragmentManager());
        // Without this listener, the adapter's onNext ignores every press.
        adapter.pageChangeListener = this;
        viewPager = (ViewPager) findViewById(R.id.tutorial_view_pager);
        viewPager.setAdapter(adapter);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.tutorial_view_pager_indicator);
        // CirclePageIndicator requires the pager to have its adapter already, so this call comes
        // after setAdapter.
        pageIndicator.setViewPager(viewPager);

        preferences = PreferenceDatabase.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
