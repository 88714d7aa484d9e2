/*
 * Turns the inspirations reply, a bare JSON array, into a list of media models. fromJson wraps the
 * array as an items field so the base parser can read it. update then reads each element's common
 * fields, builds the matching model and fills it with that model's own importer. It caches the raw
 * JSON of cacheable non-album models. Items that share a cache key are kept once, in first-seen
 * order, and the resulting list replaces the response's items.
 */
package com.eltavik.model.api.importer;

import com.eltavik.cache.Cache;
import com.eltavik.model.Album;
import com.eltavik.model.Image;
import com.eltavik.model.Media;
import com.eltavik.model.Playlist;
import com.eltavik.model.Video;
import com.eltavik.model.api.InspirationsResponse;
import com.eltavik.model.importer.Importer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashSet;

public class InspirationsResponseImporter extends Importer<InspirationsResponse> {
    private static final String TAG = "InspirationsRespImp";
    private JsonElement[] items;

    @Override
    public Importer<InspirationsResponse> fromJson(String json) {
        return super.fromJson(wrap(json));// Ex: {"items":[{}, {}, ...]}
    }

    @Override
    public void update(InspirationsResponse instance) {
        // A null or empty array empties the list and leaves nextCursor unchanged.
        if (this.items == null || this.items.length == 0) {
            instance.items.clear();
            return;
        }
        HashSet<String> seenInspirations = new HashSet();
        ArrayList<Media> inspirationItems = new ArrayList();
        int length = this.items.length;
        for (int i = 0; i < length; i++) {
            JsonElement rawItem = this.items[i];
            BaseItem baseItem = new Gson().fromJson(rawItem, BaseItem.class);
            // Set for every element, skipped ones included, so it ends at the last element's sort
            // value.
            instance.nextCursor = baseItem.sortValue;
            Media model;
            JsonElement rawModel = rawItem;
            // Switching on a null model or type throws NullPointerException; unknown values give a
            // null model, and the element is skipped.
            switch (baseItem.model) {
                case "media":
                    switch (baseItem.type) {
                        case "image":
                            model = new Image(baseItem.mediaUuid);
                            break;
                        case "album":
                            model = new Album(baseItem.mediaUuid);
                            break;
                        case "track":
                            // Tracks are shown through their parent album
                            model = new Album(baseItem.parentMediaUuid);
                            // The album is filled from the parent's raw JSON, not from the item
                            // itself.
                            rawModel = baseItem.rawParentMedia;
                            break;
                        case "video":
                            model = new Video(baseItem.mediaUuid);
                            break;
                        default:
                            model = null;
                            break;
                    }
                    break;
                case "playlist":
                    model = new Playlist(baseItem.playlistUuid);
                    break;
                default:
                    model = null;
                    break;
            }
            if (model != null) {
                // Duplicates are found by cache key, so two tracks of one album yield a single
                // album.
                String id = model.getCacheKey();
                if (!seenInspirations.contains(id)) {
                    model.getImporter().fromJson(rawModel).update(model);
                    // Albums are reset instead of cached; other cacheable models store their raw
                    // JSON under the cache key.
                    if (model instanceof Album) {
                        model.reset();
                    } else if (model.isCacheable()) {
                        Cache.putJson(id, rawModel.toString());
                    }
                    inspirationItems.add(model);
                    seenInspirations.add(id);
                }
            }
        }
        instance.items = inspirationItems;
    }

    /**
     * Builds {"items":<json>} with the input inserted as-is; for example, [1,2] becomes
     * {"items":[1,2]}.
     */
    public String wrap(String json) {
        StringBuilder wrapped = new StringBuilder();
        wrapped.append("{\"");
        wrapped.append("items");
        wrapped.append("\":");
        wrapped.append(json);
        wrapped.append("}");
        return wrapped.toString();
    }
}
