/*
 * Gson fills an AlbumImporter from an album JSON object, and update copies it onto an Album: the
 * title with an optional version suffix, the description, the author, the cover URL and the
 * tracks. The author comes from the performer's nested profile, or else from a FakeProfile built
 * from the performer name. The parent profile is read only when no performer object is present.
 * Each child TrackImporter builds a Track that is marked loaded, and when that track is cacheable
 * the child's JSON is stored in Cache under the track's cache key.
 */
package com.eltavik.model.importer;

import com.eltavik.cache.Cache;
import com.eltavik.model.Album;
import com.eltavik.model.FakeProfile;
import com.eltavik.model.Profile;
import com.eltavik.model.Track;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class AlbumImporter extends Importer<Album> {
    private static final String TAG = "AlbumImporter";

    @SerializedName("media_uuid")
    private String uuid;

    @SerializedName("metadata")
    private Metadata metadata;

    @SerializedName("type")
    private String type;

    @SerializedName("parent_profile")
    private ProfileImporter parentProfile;

    @SerializedName("urls")
    private Urls urls;

    @SerializedName("performer")
    private Performer performer;

    @SerializedName("child_medias")
    private TrackImporter[] children;

    /**
     * metadata.basicInfos and urls.albumCover must be present, or a NullPointerException is
     * thrown; performer, parent_profile and child_medias may each be absent.
     */
    @Override
    public void update(Album album) {
        album.uuid = uuid;
        String name = metadata.basicInfos.name;
        // A non-empty version is appended in parentheses, so name "Live" with version "Remastered"
        // gives "Live (Remastered)"; a null or empty version leaves the name as it is.
        if (metadata.basicInfos.nameVersion != null && metadata.basicInfos.nameVersion.length() > 0)
            name += " (" + metadata.basicInfos.nameVersion + ")";
        album.setTitle(name);
        album.setDescription(metadata.basicInfos.description);
        // A performer object takes precedence over parent_profile even when it carries neither a
        // profile nor a name, and in that case author is left unchanged.
        if (performer != null) {
            if (performer.profile != null) {
                // The Profile is constructed with the performer's profile_uuid, but update then
                // sets profile.uuid to the nested profile's own profile_uuid.
                Profile p = new Profile(performer.profileUuid);
                performer.profile.update(p);
                album.author = p;
            }
            else if (performer.profileName != null) {
                album.author = new FakeProfile(performer.profileName);
            }
        }
        else if (parentProfile != null) {
            Profile p = new Profile(parentProfile.uuid);
            parentProfile.update(p);
            album.author = p;
        }
        // The HD cover is used when present, else the standard cover, which may itself be null.
        album.coverUrl = urls.albumCover.albumCoverHd != null ? urls.albumCover.albumCoverHd : urls.albumCover.albumCover;
        if (children != null) {
            // Tracks keep the order of child_medias; when child_medias is absent, the album's
            // existing track list is not touched.
            ArrayList<Track> tracks = new ArrayList<>(children.length);
            for (TrackImporter trackImporter : children) {
                Track t = new Track(trackImporter.getUuid());
                trackImporter.update(t);
                // Set before the cacheability check, so every child track ends up loaded whether
                // or not it is cached.
                t.loaded = true;
                if (t.isCacheable()) {
                    String key = t.getCacheKey();
                    // Serialize the track importer to JSON and cache it under the track's key
                    String json;
                    // The output uses the same @SerializedName keys as the input, but holds only
                    // the fields TrackImporter declares.
                    Gson gson = new Gson();
                    json = gson.toJson(trackImporter);
                    Cache.putJson(key, json);
                }
                tracks.add(t);
            }
            album.tracks = tracks;
        }
    }

    /**
     * Cover URLs found under urls.album_cover; either one may be missing.
     */
    private static class AlbumCover {
        @SerializedName("album_cover")
        String albumCover;
        @SerializedName("album_cover_hd")
        String albumCoverHd;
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
     * profile_uuid is the Profile key only when profile is present; profile_name is used only to
     * build a FakeProfile.
     */
    private static class Performer {
        @SerializedName("profile_name")
        public String profileName;

        @SerializedName("profile_uuid")
        public String profileUuid;

        @SerializedName("profile")
        public ProfileImporter profile;
    }

    private static class Urls {
        @SerializedName("album_cover")
        AlbumCover albumCover;
    }
}
