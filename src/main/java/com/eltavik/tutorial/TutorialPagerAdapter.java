/*
 * Supplies the four tutorial pages to a ViewPager, one TutorialFragment per layout, and turns each
 * fragment's next press into a request for the next page or a finish. Fragments are built up front
 * with their layout and this adapter as listener. instantiateItem keeps the list pointing at the
 * fragments actually shown, which onNext relies on to recognise the last page.
 */
package com.eltavik.tutorial;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.eltavik.R;

import java.util.ArrayList;

public class TutorialPagerAdapter extends FragmentPagerAdapter implements TutorialFragment$OnNextListener {

    /**
     * Order matters: layoutIds entry i becomes fragment i and pager position i.
     */
    private ArrayList<Integer> layoutIds;
    private ArrayList<TutorialFragment> fragments;
    TutorialPagerAdapter$OnPageChangeListener pageChangeListener;


    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);
        layoutIds = new ArrayList<>();
        fragments = new ArrayList<>();

        layoutIds.add(R.layout.tutorial_first_page_layout);
        layoutIds.add(R.layout.tutorial_second_page_layout);
        layoutIds.add(R.layout.tutorial_third_page_layout);
        layoutIds.add(R.layout.tutorial_forth_page_layout);

        populateFragments();
    }

    /**
     * Called once, from the constructor; a second call would append another four pages.
     */
    private void populateFragments() {
        for (Integer layoutId : layoutIds) {
            TutorialFragment frag = new TutorialFragment();
            frag.layoutId = layoutId;
            frag.nextListener = this;
            fragments.add(frag);
        }
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only for positions the fragment manager has no fragment
        // for yet, so after a restore these prepared fragments can go unused.
        return fragments.get(position);
    }

    /**
     * After a restore the pager gets back the fragments the manager kept, not the ones made here:
     * they take this adapter as their listener and their place in the list.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TutorialFragment frag = (TutorialFragment) super.instantiateItem(container, position);
        frag.nextListener = this;
        fragments.set(position, frag);
        return frag;
    }

    @Override
    public final int getCount() {
        // Always 4, because instantiateItem replaces list entries and never adds any.
        return fragments.size();
    }

    @Override
    public final void onNext(TutorialFragment frag) {
        if (pageChangeListener != null) {
            // Compares by identity with the last list entry: the fragment at position 3 finishes
            // the tutorial, and those at positions 0 to 2 advance it.
            if (frag == fragments.get(fragments.size() - 1)) {
                pageChangeListener.onFinish();
            } else {
                pageChangeListener.onNextPage();
            }
        }
    }
}
