package com.eltavik.viewer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.eltavik.model.ImageList$OnImagesLoadedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @class ImageListAdapter
 * @brief Adapter of the view pager showing the images of an {@link ImageList}
 */
public class ImageListAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener, ImageList$OnImagesLoadedListener {

    private Context context;
    ImageList imageList;
    ArrayList<ImageViewerFragment> fragments;

    boolean loaded;
    private int currentPosition;

    public ImageListAdapter$OnAdapterInitListener initListener;

    /**
     * Set contextual data and intialize list of views
     */
    public ImageListAdapter(FragmentManager fm, final ImageList images, Context context) {
        super(fm);

        this.context = context;
        imageList = images;
        loaded = false;

        // Starts at the main image so the first swipe direction in onPageSelected is judged from
        // where the pager opens.
        currentPosition = imageList.mainImageIndex;

        // The list reports later batches through onImagesLoaded, which writes into fragments built
        // here; one fragment per image, so indices match.
        imageList.listener = this;
        fragments = new ArrayList<ImageViewerFragment>();
        // Every fragment exists up front, so getItem never creates one; an empty list gives zero
        // pages.
        for (int i = 0; i < images.size; i++) {
            fragments.add(new ImageViewerFragment());
        }

        // The callback runs once the first load resolves; only the range
        // firstImageIndex..lastImageIndex (inclusive) is filled here, the rest comes through
        // onImagesLoaded.
        imageList.loadImages(context).then(new PromiseAction() {
            @Override
            public void call(Object arg) {
                Image image;

                List<Image> loadedImages = imageList.images;

                // Load the current image in the fragment
                for (int i = imageList.firstImageIndex(); i <= imageList.lastImageIndex(); i++) {
                    image = loadedImages.get(i);
                    fragments.get(i).setImage(image);
                }

                // The init listener is notified before loaded becomes true, so it must not rely on
                // that flag.
                if (initListener != null) {
                    initListener.onAdapterReady();
                }

                notifyDataSetChanged();
                loaded = true;
            }
        });
    }

    @Override
    public int getCount() {
        return imageList.size;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //when scroll position is, for example, 0.5 it means we are halfway between page 'position' and page 'position+1'
    }

    @Override
    public void onPageSelected(int position) {
        // Asks the lazy loader for images three pages away on both sides; at position 1 this
        // requests index -2, so moveTo has to cope with out-of-range values.
        imageList.lazyLoader.moveTo(position - 3);
        imageList.lazyLoader.moveTo(position + 3);

        ImageViewerFragment current;

        // Keeps a window of active fragments around the page: moving from 4 to 5 disables 3 and
        // enables 6. Jumps of more than one page only adjust the pages next to the new one.
        if (position > this.currentPosition) {
            // Swipe to the right (-imagenumber), we unset p-2 and set p+1
            if (position - 2 >= 0) {
                current = fragments.get(position - 2);
                current.setActive(false);
            }
            if (position + 1 < imageList.size) {
                current = fragments.get(position + 1);
                current.setActive(true);

            }
        } else if (position < this.currentPosition) {
            // Swipe to the left (+imagenumber), we unset p+2 and set p-1
            if (position + 2 < imageList.size) {
                current = fragments.get(position + 2);
                current.setActive(false);
            }
            if (position - 1 >= 0) {
                current = fragments.get(position - 1);
                current.setActive(true);
            }
        }
        // Stored after the window update so the next call compares against the page that was just
        // left.
        this.currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //next state can be: SCROLL_STATE_IDLE (value = 0), SCROLL_STATE_DRAGGING (value = 1), SCROLL_STATE_SETTLING (value = 2)
    }

    @Override
    public void onImagesLoaded(int startIndex, int offset) {
        Image image;
        // Fills the range [startIndex, startIndex + offset); offset is a count, so 10 and 5 cover
        // positions 10 to 14.
        for (int position = startIndex; position < startIndex + offset; position++) {
            image = imageList.images.get(position);
            fragments.get(position).setImage(image);
        }
    }
}
