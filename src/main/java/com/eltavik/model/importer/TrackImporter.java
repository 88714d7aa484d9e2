/*
 * Gson fills a TrackImporter from a track JSON object, either standalone or as an album child.
 * update copies the uuid, title, artist, cover, track number, duration and author onto a Track.
 * Each update also gives the track a fresh ChunkList keyed by the media uuid, replacing any
 * existing one.
 */
package com.eltavik.model.importer;

import com.eltavik.model.ChunkList;
import com.eltavik.model.FakeProfile;
import com.eltavik.model.Profile;
import com.eltavik.model.Track;
import com.google.gson.annotations.SerializedName;

/**
 * The track importer, so that it will build a track from json
 */
public class TrackImporter extends Importer<Track> {

    @SerializedName("media_uuid")
    private String uuid;

    @SerializedName("parent_profile")
    private ProfileImporter parentProfile;

    @SerializedName("performer")
    private Performer performer;

    @SerializedName("metadata")
    private Metadata metadata;

    /**
     * When their keys are absent, trackNumber and duration stay at 0 and overwrite the track's
     * values.
     */
    @SerializedName("track_number")
    private int trackNumber;

    @SerializedName("duration")
    private double duration;

    @SerializedName("thumbnail_hd")
    private String thumbnailHd;

    @SerializedName("thumbnail")
    private String thumbnail;

    public String getUuid() { return uuid; }

    @Override
    public void update(Track track) {
        track.uuid = uuid;
        if (metadata != null && metadata.basicInfos != null) {
            // A null name keeps the existing title, while artist is overwritten with description
            // even when description is null.
            if (metadata.basicInfos.name != null) {
                String name = metadata.basicInfos.name;
                if (metadata.basicInfos.nameVersion != null && metadata.basicInfos.nameVersion.length() > 0)
                    name += " (" + metadata.basicInfos.nameVersion + ")";
                track.title = name;
            }
            track.artist = metadata.basicInfos.description;
        }

        // The HD thumbnail is preferred; the plain one is the fallback and may be null.
        track.coverUrl = thumbnailHd != null ? thumbnailHd : thumbnail;
        track.trackNumber = trackNumber;
        track.duration = duration;

        track.chunks = new ChunkList(uuid);

        // A performer that has a profile_uuid must also carry the nested profile; without a uuid,
        // a FakeProfile is made from profile_name, which may be null. parent_profile is read only
        // when performer is absent.
        if (performer != null) {
            if (performer.profileUuid != null) {
                Profile ap = new Profile(performer.profileUuid);
                performer.profile.update(ap);
                track.author = ap;
            }
            else {
                track.author = new FakeProfile(performer.profileName);
            }
        }
        else if (parentProfile != null) {
            Profile ap = new Profile(parentProfile.uuid);
            parentProfile.update(ap);
            track.author = ap;
        }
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

    /**
     * profile_uuid decides whether the nested profile or a FakeProfile from profile_name becomes
     * the author.
     */
    private class Performer {
        @SerializedName("profile")
        ProfileImporter profile;

        @SerializedName("profile_name")
        String profileName;

        @SerializedName("profile_uuid")
        String profileUuid;
    }
}
