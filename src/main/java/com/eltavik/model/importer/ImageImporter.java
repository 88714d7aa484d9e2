/*
 * Gson fills an ImageImporter from an image JSON object, and update copies it onto an Image: eight
 * preview and square URL variants, an author, and a title with a description. The sections read
 * here are each null-checked, so a sparse object leaves the matching Image fields untouched. For
 * the author, a parent profile with a uuid wins over the performer. The performer's nested profile
 * in turn wins over a bare performer name, which is wrapped in a FakeProfile.
 */
package com.eltavik.model.importer;

import com.eltavik.model.FakeProfile;
import com.eltavik.model.Image;
import com.eltavik.model.Profile;
import com.google.gson.annotations.SerializedName;

/**
 * The image importer, so that it will build a image from json
 */
public class ImageImporter extends Importer<Image> {

    @SerializedName("performer")
    private Performer performer;

    @SerializedName("parent_profile")
    private ProfileImporter parentProfile;

    @SerializedName("metadata")
    private Metadata metadata;

    @SerializedName("urls")
    private Urls imageUrls;

    @SerializedName("media_uuid")
    private String uuid;

    /**
     * ImageListImporter calls this to construct each Image before it calls update.
     */
    public String getUuid() { return uuid; }

    @Override
    public void update(Image m) {
        // The URLs sit two levels down, under urls.image; if either level is missing, none of the
        // URL fields change.
        if (imageUrls != null && imageUrls.imageUrls != null) {
            m.previewUrl = imageUrls.imageUrls.previewUrl;
            m.previewMediumUrl = imageUrls.imageUrls.previewMediumUrl;
            m.previewMiniUrl = imageUrls.imageUrls.previewMiniUrl;
            m.previewMicroUrl = imageUrls.imageUrls.previewMicroUrl;
            m.squareHdUrl = imageUrls.imageUrls.squareHDUrl;
            m.squareUrl = imageUrls.imageUrls.squareUrl;
            m.squareSmallUrl = imageUrls.imageUrls.squareSmallUrl;
            m.squareMiniUrl = imageUrls.imageUrls.squareMiniUrl;
        }
        // A parent profile counts only when it has a uuid; otherwise the performer is tried, and
        // if neither yields an author, the existing author is kept.
        if (parentProfile != null && parentProfile.uuid != null) {
            Profile ap = new Profile(parentProfile.uuid);
            parentProfile.update(ap);
            m.author = ap;
        }
        else if (performer != null) {
            if (performer.profile != null) {
                // Unlike the parent case, the Profile key here is the nested profile's own uuid.
                Profile ap = new Profile(performer.profile.uuid);
                performer.profile.update(ap);
                m.author = ap;
            }
            else if (performer.name != null) {
                m.author = new FakeProfile(performer.name);
            }
        }
        if (metadata != null && metadata.basicInfos != null) {
            String name = metadata.basicInfos.name;
            // A non-empty name_version is appended in parentheses, so "Sunset" with "crop" gives
            // "Sunset (crop)".
            if (metadata.basicInfos.nameVersion != null && metadata.basicInfos.nameVersion.length() > 0)
                name += " (" + metadata.basicInfos.nameVersion + ")";
            m.setTitle(name);
            m.setDescription(metadata.basicInfos.description);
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
     * Unlike the album and track performers, this one has no profile_uuid; the uuid comes from the
     * nested profile.
     */
    private static class Performer {
        @SerializedName("profile_name")
        public String name;

        @SerializedName("profile")
        public ProfileImporter profile;
    }

    /**
     * Maps urls.image; square_hd is copied to squareHdUrl on the Image, and every other entry
     * keeps its field name.
     */
    private static class Urls {
        @SerializedName("image")
        public ImageUrls imageUrls;

        private static class ImageUrls {
            @SerializedName("square_hd")
            public String squareHDUrl;
            @SerializedName("square")
            public String squareUrl;
            @SerializedName("square_small")
            public String squareSmallUrl;
            @SerializedName("square_mini")
            public String squareMiniUrl;

            @SerializedName("preview")
            public String previewUrl;
            @SerializedName("preview_medium")
            public String previewMediumUrl;
            @SerializedName("preview_mini")
            public String previewMiniUrl;
            @SerializedName("preview_micro")
            public String previewMicroUrl;
        }
    }
}
