/*
 * Gson fills a ProfileImporter from a profile JSON object, which other importers nest as
 * parent_profile or performer.profile. update copies the name, bio and picture URL onto a Profile.
 * When the primary keys are absent, the name and bio fall back to other metadata keys.
 */
package com.eltavik.model.importer;

import com.eltavik.model.Profile;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ProfileImporter extends Importer<Profile> {

    @SerializedName("profile_uuid")
    public String uuid;

    @SerializedName("type")
    private String type;

    /**
     * Nested maps such as urls.profile_picture.profile_hd; any other keys are parsed but never
     * read.
     */
    @SerializedName(value = "urls")
    private Map<String, Map<String, String>> urls;

    @SerializedName(value = "metadata")
    private Metadata metadata;

    /**
     * metadata.basicInfos must be present, or a NullPointerException is thrown.
     */
    @Override
    public void update(Profile profile) {
        profile.uuid = uuid;
        String name = metadata.basicInfos.name;
        String extra_name = metadata.basicInfos.nameVersion;
        String bio = metadata.basicInfos.description;
        // When name is null, title and title_version replace both parts together, so any
        // name_version is dropped; title "Duo" with title_version "live" gives "Duo (live)".
        if (name == null) {
            name = metadata.basicInfos.title;
            extra_name = metadata.basicInfos.titleVersion;
        }
        // synopsis is used only when description is null, not when it is empty.
        if (bio == null)
            bio = metadata.basicInfos.synopsis;

        if (extra_name != null && extra_name.length() > 0)
            name += " (" + extra_name + ")";
        profile.name = name;
        profile.bio = bio;
        // urls must be present; a missing profile_picture leaves displayName and avatarUrl
        // unchanged, and the HD picture URL is stored in both.
        if (urls.get("profile_picture") != null) {
            profile.displayName = urls.get("profile_picture").get("profile_hd");
            profile.avatarUrl = profile.displayName;
        }
    }

    private static class BasicInfos {
        @SerializedName("name")
        public String name;

        @SerializedName("name_version")
        public String nameVersion;

        @SerializedName("description")
        public String description;

        @SerializedName("title")
        public String title;

        @SerializedName("title_version")
        public String titleVersion;

        @SerializedName(value = "synopsis")
        public String synopsis;
    }

    private static class Metadata {
        @SerializedName(value = "basicinfos")
        public BasicInfos basicInfos;
    }
}
