/*
 * Gson fills a PlaylistImporter from a playlist JSON object, and update copies the uuid, the title
 * with an optional version, the description, the parent profile author and the cover URL onto a
 * Playlist. Tracks arrive only as uuid strings, so each becomes a bare Track with nothing but its
 * uuid filled in here.
 */
package com.eltavik.model.importer;

import com.eltavik.model.Playlist;
import com.eltavik.model.Profile;
import com.eltavik.model.Track;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaylistImporter extends Importer<Playlist> {
    @SerializedName("playlist_uuid")
    private String uuid;

    @SerializedName("metadata")
    private Metadata metadata;

    @SerializedName("tracks")
    private String[] trackUuids;

    @SerializedName("thumbnail_hd")
    private String thumbnailHd;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("parent_profile")
    private ProfileImporter parentProfile;

    /**
     * metadata.basicInfos and tracks must be present; a missing parent_profile leaves the author
     * unchanged.
     */
    @Override
    public void update(Playlist playlist) {
        playlist.uuid = uuid;

        String name = metadata.basicInfos.name;
        if (metadata.basicInfos.nameVersion != null && metadata.basicInfos.nameVersion.length() > 0)
            name += " (" + metadata.basicInfos.nameVersion + ")";
        playlist.setTitle(name);
        playlist.setDescription(metadata.basicInfos.description);

        if (parentProfile != null) {
            Profile ap = new Profile(parentProfile.uuid);
            parentProfile.update(ap);
            playlist.author = ap;
        }

        // The HD thumbnail is preferred and the plain one is the fallback.
        playlist.coverUrl = thumbnailHd != null ? thumbnailHd : thumbnail;

        // Track order follows the tracks array; an empty array gives an empty list, and a
        // duplicate uuid gives a separate Track object.
        ArrayList<Track> tracks = new ArrayList<Track>(trackUuids.length);
        for (String trackUuid : trackUuids) {
            tracks.add(new Track(trackUuid));
        }
        playlist.tracks = tracks;
    }

    private static class BasicInfos {
        @SerializedName("name")
        public String name;
        @SerializedName("name_version")
        public String nameVersion;
        @SerializedName("description")
        public String description;
    }

    private static class Metadata {
        @SerializedName("basicinfos")
        public BasicInfos basicInfos;
    }
}
