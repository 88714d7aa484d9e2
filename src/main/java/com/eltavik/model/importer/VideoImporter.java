/*
 * Gson fills these fields from a video's JSON, and update then copies them onto a Video. It builds
 * the title from the name plus an optional version, picks an author from the performer or else the
 * parent profile, and chooses cover and video URLs from the nested urls map. Nested profiles are
 * applied through their own ProfileImporter.update.
 */
package com.eltavik.model.importer;

import com.eltavik.model.FakeProfile;
import com.eltavik.model.Profile;
import com.eltavik.model.Video;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class VideoImporter extends Importer<Video> {
	@SerializedName("media_uuid")
	private String uuid;
	@SerializedName("parent_profile")
	private ProfileImporter parentProfile;
	@SerializedName("performer")
	private Performer performer;
	@SerializedName("video_cover_object_name")
	private String videoCoverObjectName;
	@SerializedName("metadata")
	private Metadata metadata;
	@SerializedName("urls")
	private Map<String, Map<String, String>> urls;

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

	private static class Performer {
		@SerializedName("profile_uuid")
		public String profileUuid;
		@SerializedName("profile_name")
		public String profileName;
		@SerializedName("profile")
		public ProfileImporter profile;
	}

	@Override
	public void update (Video model) {
		model.uuid = uuid;

		// metadata and basicInfos are read without null checks, so the JSON must contain both. For
		// example, name "Trip" with name_version "2" gives the title "Trip (2)".
		String title = metadata.basicInfos.name;
		// add name version if present
		if (metadata.basicInfos.nameVersion != null && metadata.basicInfos.nameVersion.length() > 0) {
			title += " (" + metadata.basicInfos.nameVersion + ")";
		}
		model.setTitle(title);
		model.setDescription(metadata.basicInfos.description);

		// A performer takes priority over parentProfile. A performer with neither a profile nor a
		// name leaves the existing author unchanged.
		if (performer != null) {
			if (performer.profile != null) {
				Profile p = new Profile(performer.profileUuid);
				performer.profile.update(p);
				model.author = p;
			} else if (performer.profileName != null) {
				model.author = new FakeProfile(performer.profileName);
			}
		} else if (parentProfile != null) {
			Profile p = new Profile(parentProfile.uuid);
			parentProfile.update(p);
			model.author = p;
		}

		// urls is keyed by object name, and the cover's entry is looked up by
		// videoCoverObjectName. The "video_cover_hd" URL is preferred, and "video_cover" is the
		// fallback.
		Map<String, String> coverUrls = urls.get(videoCoverObjectName);
		if (coverUrls != null) {
			String url = coverUrls.get("video_cover_hd");
			model.coverUrl = url == null ? coverUrls.get("video_cover") : url;
		}

		// The video URLs sit under the fixed "video" key; a missing key leaves both URLs as they
		// were.
		Map<String, String> videoUrls = urls.get("video");
		if (videoUrls != null) {
			model.videoUrl = videoUrls.get("mp4");
			model.hqVideoUrl =  videoUrls.get("mp4-hq");
		}
	}
}
