package com.eltavik.model;

import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.VideoImporter;
import com.eltavik.utils.HttpRequest;

/**
 * Media loaded from the same media path as tracks; hqVideoUrl, coverUrl and videoUrl are filled by its
 * importer.
 */
public class Video extends Media {
    public String hqVideoUrl, coverUrl, videoUrl;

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
