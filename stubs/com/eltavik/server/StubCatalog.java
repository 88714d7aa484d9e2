/*
 * Stand-in for the app's REST server (not part of the app): the catalog it serves (profiles,
 * albums and tracks, playlists, images and image collections, videos, news), read from its data
 * file, and the JSON shapes the app's importers read (model/importer, model/api/importer).
 * URLs the app prefixes with "http:" are protocol-relative ("//127.0.0.1:port/...").
 */
package com.eltavik.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StubCatalog {
    /** Sort value of the oldest news event; each later one is an hour on. */
    static final long NEWS_START = 1700000000L;

    /** Every item by uuid; each carries "kind": profile, album, track, playlist, image, collection, video. */
    final Map<String, JsonObject> items = new HashMap<>();
    /** News events as [sort value, target uuid], oldest first. */
    final List<Object[]> news = new ArrayList<>();
    /** Track uuids whose media/ answer is 403, as for a track the user may not play. */
    final java.util.Set<String> restricted = new java.util.HashSet<>();
    /** "//127.0.0.1:port/" */
    final String base;

    StubCatalog(JsonObject data, int port) {
        base = "//127.0.0.1:" + port + "/";
        for (JsonElement p : data.getAsJsonArray("profiles")) {
            put("profile", p.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("albums")) {
            JsonObject album = put("album", e.getAsJsonObject());
            int number = 1;
            for (JsonElement t : album.getAsJsonArray("tracks")) {
                JsonObject track = put("track", t.getAsJsonObject());
                track.addProperty("album", str(album, "uuid"));
                track.addProperty("profile", str(album, "profile"));
                track.addProperty("number", number++);
            }
        }
        for (JsonElement e : data.getAsJsonArray("playlists")) {
            put("playlist", e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("images")) {
            put("image", e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("collections")) {
            JsonObject collection = put("collection", e.getAsJsonObject());
            for (JsonElement i : collection.getAsJsonArray("images")) {
                JsonObject image = put("image", i.getAsJsonObject());
                image.addProperty("collection", str(collection, "uuid"));
                image.addProperty("profile", str(collection, "profile"));
            }
        }
        for (JsonElement e : data.getAsJsonArray("videos")) {
            put("video", e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("restricted")) {
            restricted.add(e.getAsString());
        }
        long sort = NEWS_START;
        for (JsonElement e : data.getAsJsonArray("news")) {
            if (!items.containsKey(e.getAsString())) {
                throw new IllegalArgumentException("news names unknown item " + e);
            }
            news.add(new Object[] {sort, e.getAsString()});
            sort += 3600;
        }
    }

    private JsonObject put(String kind, JsonObject item) {
        item.addProperty("kind", kind);
        items.put(str(item, "uuid"), item);
        return item;
    }

    /** The item's kind, or null for an unknown uuid. */
    String kind(String uuid) {
        JsonObject item = items.get(uuid);
        return item == null ? null : str(item, "kind");
    }

    /** Adds the main profile a signup creates. */
    void addUserProfile(String uuid, String name) {
        put("profile", obj("uuid", uuid, "type", "user", "name", name));
    }

    /** Path of a served file, protocol-relative. */
    String url(String path) {
        return base + path;
    }

    private JsonObject images(String uuid, String... names) {
        JsonObject o = new JsonObject();
        for (String name : names) {
            o.addProperty(name, url("img/" + uuid + "/" + name + ".png"));
        }
        return o;
    }

    JsonObject profile(String uuid) {
        JsonObject p = items.get(uuid);
        JsonObject urls = "user".equals(str(p, "type")) ? new JsonObject()
                : obj("profile_picture", images(uuid, "profile", "profile_hd"));
        return obj("profile_uuid", uuid, "type", str(p, "type"), "metadata", meta(str(p, "name"), null, str(p, "bio")),
                "urls", urls);
    }

    private static JsonObject meta(String name, String version, String description) {
        return obj("basicinfos", obj("name", name, "name_version", version, "description", description));
    }

    /** Fields every media or playlist shape shares: uuid, model, type, metadata, parent_profile. */
    private JsonObject head(JsonObject item, String model, String description) {
        JsonObject o = obj(model.equals("playlist") ? "playlist_uuid" : "media_uuid", str(item, "uuid"), "model", model);
        if (model.equals("media")) {
            o.addProperty("type", str(item, "kind"));
        }
        o.add("metadata", meta(str(item, "title"), str(item, "version"), description));
        o.add("parent_profile", profile(str(item, "profile")));
        return o;
    }

    /** The JSON of any item as media/, playlist/ and profile/ answer it, "model" included. */
    JsonObject target(String uuid) {
        JsonObject item = items.get(uuid);
        switch (str(item, "kind")) {
            case "album":
                return album(uuid, false);
            case "track":
                return track(uuid, true);
            case "playlist": {
                JsonObject o = head(item, "playlist", str(item, "description"));
                o.add("tracks", item.get("tracks"));
                o.addProperty("thumbnail", url("img/" + uuid + "/cover.png"));
                o.addProperty("thumbnail_hd", url("img/" + uuid + "/cover_hd.png"));
                return o;
            }
            case "image": {
                JsonObject o = head(item, "media", str(item, "description"));
                o.add("urls", obj("image", images(uuid, "square_hd", "square", "square_small", "square_mini",
                        "preview", "preview_medium", "preview_mini", "preview_micro")));
                return o;
            }
            case "video": {
                JsonObject o = head(item, "media", str(item, "description"));
                o.addProperty("video_cover_object_name", "video_cover");
                o.add("urls", obj("video_cover", images(uuid, "video_cover", "video_cover_hd"),
                        "video", obj("mp4", url("video/" + uuid + ".mp4"), "mp4-hq", url("video/" + uuid + "-hq.mp4"))));
                return o;
            }
            case "profile": {
                JsonObject o = profile(uuid);
                o.addProperty("model", "profile");
                return o;
            }
            default:
                throw new IllegalArgumentException("no JSON shape for " + uuid);
        }
    }

    /** An album; with children its tracks come along as child_medias. */
    JsonObject album(String uuid, boolean children) {
        JsonObject item = items.get(uuid);
        JsonObject o = head(item, "media", str(item, "description"));
        o.add("urls", obj("album_cover", images(uuid, "album_cover", "album_cover_hd")));
        if (children) {
            JsonArray tracks = new JsonArray();
            for (JsonElement t : item.getAsJsonArray("tracks")) {
                tracks.add(track(str(t.getAsJsonObject(), "uuid"), false));
            }
            o.add("child_medias", tracks);
        }
        return o;
    }

    /** A track: its artist is the description, its cover the album's; withParent adds the album. */
    JsonObject track(String uuid, boolean withParent) {
        JsonObject item = items.get(uuid);
        String album = str(item, "album");
        JsonObject o = head(item, "media", str(items.get(str(item, "profile")), "name"));
        o.addProperty("track_number", item.get("number").getAsInt());
        o.addProperty("duration", item.get("duration").getAsDouble());
        o.addProperty("thumbnail", url("img/" + album + "/album_cover.png"));
        o.addProperty("thumbnail_hd", url("img/" + album + "/album_cover_hd.png"));
        o.addProperty("parent_media_uuid", album);
        if (withParent) {
            o.add("parent_media", album(album, false));
        }
        return o;
    }

    /**
     * The viewer window of an image collection: the image asked for (or a collection's first),
     * its previous image, the next three, current_index one-based. A single image is a
     * collection of one.
     */
    JsonObject viewer(String uuid) {
        JsonObject item = items.get(uuid);
        List<String> list = new ArrayList<>();
        String owner = str(item, "profile");
        if ("collection".equals(str(item, "kind")) || item.has("collection")) {
            JsonObject collection = items.get(item.has("collection") ? str(item, "collection") : uuid);
            for (JsonElement i : collection.getAsJsonArray("images")) {
                list.add(str(i.getAsJsonObject(), "uuid"));
            }
        } else {
            list.add(uuid);
        }
        int index = Math.max(0, list.indexOf(uuid));
        JsonArray next = new JsonArray();
        for (int i = index + 1; i < Math.min(list.size(), index + 4); i++) {
            next.add(obj("media", target(list.get(i))));
        }
        return obj("media", target(list.get(index)),
                "prev_media", index > 0 ? obj("media", target(list.get(index - 1))) : null,
                "next_media", next, "current_index", index + 1, "collection_length", list.size(),
                "parent_profile", profile(owner));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A JSON object from key, value pairs; null values are left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v != null) {
                o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                        : v instanceof Number ? new JsonPrimitive((Number) v)
                        : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }
}
