package com.eltavik;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.eltavik.helper.LoggedInFragmentActivity;
import com.eltavik.model.ImageList;
import com.eltavik.viewer.ImageListAdapter;

/**
 * Shows the images of one ImageList, passed as the "MEDIA_EXTRA" intent extra, one per page of a
 * ViewPager, starting on the list's main image. The adapter loads the images the list already
 * holds and, as the pages move, asks the list's lazy loader for the ones still missing.
 */
public class ImageViewerActivity extends LoggedInFragmentActivity {

    ViewPager viewPager;
    ImageListAdapter adapter;
    ImageList imageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_viewer_activity_layout);

        // The extra must be present: without it imageList is null, and reading mainImageIndex
        // below throws a NullPointerException.
        imageList = (ImageList) getIntent().getSerializableExtra("MEDIA_EXTRA");

        viewPager = (ViewPager) findViewById(R.id.image_view_pager);
        // The adapter keeps the pages next to the current one active and disables the pages two
        // away, so those must still have their views.
        viewPager.setOffscreenPageLimit(2);
        adapter = new ImageListAdapter(getSupportFragmentManager(), imageList, this);
        viewPager.setAdapter(adapter);
        // The adapter is also the page listener, because it asks the lazy loader for missing
        // images as pages change.
        viewPager.addOnPageChangeListener(adapter);
        viewPager.setCurrentItem(imageList.mainImageIndex);
    }
}
