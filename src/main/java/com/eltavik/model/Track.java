/*
 * Track is a media item filled by a TrackImporter and fetched from the path "media/<uuid>/", the
 * same path Video uses. Its generic title and description accessors map onto the title and artist
 * fields.
 */
package com.eltavik.model;

import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.TrackImporter;
import com.eltavik.utils.HttpRequest;

public class Track extends Media {
    public ChunkList chunks;
    public String title, coverUrl, artist;
    public double duration;
    public int trackNumber;

    public Track(String uuid) {
        super(uuid);
    }

    @Override
    public final Importer getImporter() {
        return new TrackImporter();
    }

    @Override
    public final HttpRequest createRequest() {
        return new HttpRequest("media/" + this.uuid + '/');
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * The description of a track is its artist, and setDescription writes the same field, so
     * writing a description replaces the artist.
     */
    @Override
    public final String getDescription() {
        return this.artist;
    }

    @Override
    public final void setDescription(String description) {
        this.artist = description;
    }
}
