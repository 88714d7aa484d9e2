/*
 * One news event from the events list; its target stays raw JSON until the type is known.
 */
package com.eltavik.model.api.importer;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

class Event {
    @SerializedName("box_type")
    String boxType;
    @SerializedName("target")
    JsonElement rawTarget;
    @SerializedName("sort_value")
    String sortValue;
    @SerializedName("target_uuid")
    String targetUuid;
}
