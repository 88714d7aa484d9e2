package com.eltavik;

import static org.junit.Assert.assertEquals;

import com.eltavik.model.Image;
import com.eltavik.model.ImageList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 8's rule: ImageListImporter places the viewer's window in a collection-sized list. */
@RunWith(RobolectricTestRunner.class)
public class ImageListImporterTest {
    /**
     * The result is each slot's uuid, with null for an empty slot, followed by "main=" and the
     * main image index.
     */
    private static List<String> window(String json) {
        ImageList list = new ImageList("col");
        list.getImporter().fromJson(json.replace('\'', '"')).update(list);
        List<String> uuids = new ArrayList<>();
        for (Image image : list.images) {
            uuids.add(image == null ? null : image.uuid);
        }
        uuids.add("main=" + list.mainImageIndex);
        return uuids;
    }

    /**
     * current_index is one-based. 3 puts m in slot 2, p in slot 1, and the next images from slot 3
     * on. The list always has collection_length slots, so slot 0 stays empty.
     */
    @Test
    public void windowAroundTheOneBasedIndex() {
        // a null entry keeps its slot empty: b after it takes the sixth slot, c falls past the end
        assertEquals(Arrays.asList(null, "p", "m", "a", null, "b", "main=2"), window("{'media':{'media_uuid':'m'},"
                + "'prev_media':{'media':{'media_uuid':'p'}},'current_index':3,'collection_length':6,'next_media':["
                + "{'media':{'media_uuid':'a'}},{'media':null},{'media':{'media_uuid':'b'}},"
                + "{'media':{'media_uuid':'c'}},{'media':{'media_uuid':'d'}}]}"));
        // first image: no previous slot, whatever the payload says
        assertEquals(Arrays.asList("m", "a", null, "main=0"), window("{'media':{'media_uuid':'m'},"
                + "'prev_media':{'media':{'media_uuid':'p'}},'current_index':1,'collection_length':3,"
                + "'next_media':[{'media':{'media_uuid':'a'}}]}"));
    }
}
