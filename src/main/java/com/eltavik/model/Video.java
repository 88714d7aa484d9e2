package com.eltavik.model;

import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.VideoImporter;
import com.eltavik.utils.HttpRequest;

/**
 * Media loaded from the same media path as tracks; title2, url and thumbnailUrl are filled by its
 * importer.
 */
public class Video extends Media {
    public String title2, url, thumbnailUrl;

    public Video(String uuid) {
        super(uuid);
    }

    @Override
    public final Importer getImporter() {
        return new VideoImporter();
    }

    @Override
    protected final HttpRequest createRequest() {
        return new HttpRequest("media/" + this.uuid + '/');
    }
}
