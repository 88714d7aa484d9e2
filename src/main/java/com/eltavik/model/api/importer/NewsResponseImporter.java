/*
 * Turns a news reply, a bare array of events, into media added to a NewsResponse. fromJson wraps
 * the array as an events field. update walks the events in order and tracks the first and last
 * sort values. It resolves each target to a model through parseEvent and appends the model unless
 * its cache key is already in the list. Unlike the inspirations importer, it adds to the existing
 * items instead of replacing them, so NewsResponse can gather several pages into one list.
 */
package com.eltavik.model.api.importer;

import android.util.Log;

import com.eltavik.cache.Cache;
import com.eltavik.model.Album;
import com.eltavik.model.Image;
import com.eltavik.model.Media;
import com.eltavik.model.Playlist;
import com.eltavik.model.Video;
import com.eltavik.model.api.NewsResponse;
import com.eltavik.model.importer.Importer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Iterator;

public class NewsResponseImporter extends Importer<NewsResponse> {
    private static final String TAG = "NewsResponseImporter";
    @SerializedName("events")
    private Event[] events;

    /**
     * Returns null when the target is missing, has no model, or names an unknown model or type.
     * Otherwise the model is filled from the target's raw JSON, or from the parent media for
     * tracks.
     */
    private Media parseEvent(Event event) {
        Media summary = null;
        BaseTarget baseTarget = new Gson().fromJson(event.rawTarget, BaseTarget.class);
        if (!(baseTarget == null || baseTarget.model == null)) {
            JsonElement rawModel = event.rawTarget;
            switch (baseTarget.model) {
                case "media":
                    switch (baseTarget.type) {
                        case "album":
                            summary = new Album(event.targetUuid);
                            break;
                        case "track":
                            // Tracks are shown through their parent album
                            summary = new Album(baseTarget.parentMediaUuid);
                            rawModel = baseTarget.rawParentMedia;
                            break;
                        case "image":
                            summary = new Image(event.targetUuid);
                            break;
                        case "video":
                            summary = new Video(event.targetUuid);
                            break;
                        default:
                            break;
                    }
                    break;
                case "playlist":
                    summary = new Playlist(event.targetUuid);
                    break;
                default:
                    break;
            }
            if (summary != null) {
                summary.getImporter().fromJson(rawModel).update(summary);
                // Albums are reset instead of cached; other cacheable models store their raw JSON
                // under their cache key.
                if (summary instanceof Album) {
                    summary.reset();
                } else if (summary.isCacheable()) {
                    Cache.putJson(summary.getCacheKey(), rawModel.toString());
                }
            }
        }
        return summary;
    }

    @Override
    public Importer<NewsResponse> fromJson(String json) {
        return super.fromJson(wrap(json));
    }

    @Override
    public void update(NewsResponse instance) {
        int i = 0;
        // total counts every event, unsupported and duplicate ones included, so NewsResponse can
        // see that a page brought events even when it added no items. A null events array throws
        // here.
        instance.total = instance.total + this.events.length;
        HashSet<String> uuids = new HashSet();
        // Seeds the seen set with items from earlier pages so that duplicates across pages are
        // dropped.
        Iterator it = instance.items.iterator();
        while (it.hasNext()) {
            uuids.add(((Media) it.next()).getCacheKey());
        }
        int length = this.events.length;
        while (i < length) {
            Event event = this.events[i];
            // Only the first event ever seen sets firstSortValue, while lastSortValue follows
            // every event, supported or not.
            if (instance.firstSortValue == null) {
                instance.firstSortValue = event.sortValue;
            }
            instance.lastSortValue = event.sortValue;
            Media media = parseEvent(event);
            if (media == null) {
                Log.w(TAG, "Unsupported event box type: " + event.boxType);
            } else {
                String uuid = media.getCacheKey();
                if (!uuids.contains(uuid)) {
                    uuids.add(uuid);
                    instance.items.add(media);
                    // Keyed by uuid rather than cache key; for a track event this is the parent
                    // album's uuid.
                    instance.sortValues.put(media.uuid, event.sortValue);
                }
            }
            i++;
        }
    }

    /**
     * Builds {"events":<json>} with the input inserted as-is; for example, [] becomes
     * {"events":[]}.
     */
    public String wrap(String json) {
        StringBuilder wrapped = new StringBuilder();
        wrapped.append("{\"");
        wrapped.append("events");
        wrapped.append("\":");
        wrapped.append(json);
        wrapped.append("}");
        return wrapped.toString();
    }
}
