/*
 * Gson target for a news event's target fields, which pick its model type and, for tracks, the
 * parent media.
 */
package com.eltavik.model.api.importer;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

class BaseTarget {
    @SerializedName("model")
    String model;
    @SerializedName("parent_media_uuid")
    String parentMediaUuid;
    @SerializedName("parent_media")
    JsonElement rawParentMedia;
    @SerializedName("type")
    String type;
}
