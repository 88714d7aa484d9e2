/*
 * Builds an ImageList from a paged view of an image collection. The JSON carries the current
 * image, the image before it, a run of images after it, the 1-based position of the current image
 * and the collection length. update converts the position to 0-based, creates a list of size null
 * slots, and fills only the slots the page covers, leaving the rest null. Finally, the list is
 * handed to a new ImageListLazyLoader.
 */
package com.eltavik.model.importer;

import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.eltavik.model.Profile;
import com.eltavik.model.loader.ImageListLazyLoader;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedList;

public class ImageListImporter extends Importer<ImageList> {
    private static final String TAG = "ImageListImporter";

    @SerializedName("media")
    private ImageImporter mainImage;

    @SerializedName("prev_media")
    private MediaWrapper previousImage;

    @SerializedName("next_media")
    private ArrayList<MediaWrapper> nextImages;

    @SerializedName("current_index")
    private int mainImageIndex;

    @SerializedName("parent_profile")
    private ProfileImporter parentProfile;

    @SerializedName("collection_length")
    private int size;

    @Override
    public void update(ImageList list) {
        StringBuilder debug = new StringBuilder("update ")
                .append(mainImage.getUuid())
                .append(": mainImageIndex=").append(mainImageIndex)
                .append(", size=").append(size)
                .append(", size(next_media)=").append(nextImages != null ? nextImages.size() : 0);

        // current_index is 1-based in the JSON, so current_index 3 becomes slot 2. Because the
        // field itself is decremented, calling update twice on the same importer shifts the index
        // a second time.
        mainImageIndex -= 1;
        list.mainImageIndex = mainImageIndex;

        list.size = size;
        if (parentProfile != null && parentProfile.uuid != null) {
            Profile ap = new Profile(parentProfile.uuid);
            parentProfile.update(ap);
            list.author = ap;
        }

        // The LinkedList is filled with size nulls so that set() can place images by index; with
        // size 0 the list stays empty and no image is placed.
        LinkedList<Image> images = new LinkedList<>();

        /* Initialize the entire list to null images so we can place images at
         * correct positions */
        for (int idx = 0; idx < list.size; ++idx) {
            images.add(null);
        }

        /* If mainImageIndex is zero then there is no previous image.
         * Otherwise the previous image is placed at mainImageIndex-1.
         */
        if (mainImageIndex > 0 && mainImageIndex - 1 < images.size()
                && previousImage != null && previousImage.image != null) {
            Image previous = new Image(previousImage.image.getUuid());
            previousImage.image.update(previous);
            images.set(mainImageIndex-1, previous);
        }

        // media must be present, because mainImage is dereferenced here and at the start of
        // update; the main Image is built even when its index falls outside the list, and is then
        // not stored.
        Image main = new Image(mainImage.getUuid());
        mainImage.update(main);
        if (mainImageIndex >= 0 && mainImageIndex < images.size()) {
            images.set(mainImageIndex, main);
        }

        /* Next N images */
        if (nextImages != null) {
            // idx advances with every entry, so a null entry leaves its slot empty and the images
            // after it keep their places.
            int idx = 1;
            for (MediaWrapper mw : nextImages) {
                if (mw != null && mw.image != null) {
                    // Entry k of next_media, counting from 1, lands at mainImageIndex+k. For
                    // example, with current slot 2 and size 5, the first two entries go to slots 3
                    // and 4 and a third is dropped.
                    int found_index = mainImageIndex+idx;
                    if (found_index >= 0 && found_index < size && found_index < images.size()) {
                        Image next = new Image(mw.image.getUuid());
                        mw.image.update(next);
                        images.set(found_index, next);
                    }
                }
                idx += 1;
            }
        }
        list.images = images;

        list.mainImageIndex = mainImageIndex;

        // The loader is created last, after images, size and mainImageIndex have been set on the
        // list.
        list.lazyLoader = new ImageListLazyLoader(list);
    }

    @Override
    public String toString() {
        return "ImageListImporter{" +
                "mainImage=" + mainImage +
                ", previousImage=" + previousImage +
                ", nextImages=" + nextImages +
                ", parentProfile=" + parentProfile +
                ", mainImageIndex=" + mainImageIndex +
                ", size=" + size +
                '}';
    }

    /**
     * prev_media and next_media entries nest the image object under a media key; a wrapper without
     * that key is skipped.
     */
    private static class MediaWrapper {
        @SerializedName("media")
        public ImageImporter image;
    }
}
