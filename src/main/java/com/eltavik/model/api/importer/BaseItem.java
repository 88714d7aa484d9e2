/*
 * Gson target for the common fields of one inspiration item, used to pick the model type and uuid;
 * parent_media stays raw JSON.
 */
package com.eltavik.model.api.importer;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

class BaseItem {
    @SerializedName("media_uuid")
    String mediaUuid;
    String model;
    @SerializedName("parent_media_uuid")
    String parentMediaUuid;
    @SerializedName("playlist_uuid")
    String playlistUuid;
    @SerializedName("sort_value")
    String sortValue;
    String type;
    @SerializedName("parent_media")
    JsonElement rawParentMedia;
}
