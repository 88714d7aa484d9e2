/*
 * Shared status and message parsing for responses that report success.
 */
package com.eltavik.model.api.importer;

import com.eltavik.model.api.BaseMessageResponse;
import com.eltavik.model.importer.Importer;
import com.google.gson.annotations.SerializedName;

public class BaseMessageResponseImporter<T extends BaseMessageResponse> extends Importer<T> {
    @SerializedName("error_message")
    private String errorMessage;
    private String message;
    private String status;

    @Override
    public void update(T instance) {
        BaseMessageResponse baseMessageResponse = instance;
        // success is true only for the status "success"; a missing or different status gives
        // false.
        baseMessageResponse.success = this.status != null && this.status.equals("success");
        // error_message wins over message when both are present.
        if (this.errorMessage != null) {
            baseMessageResponse.message = this.errorMessage;
        } else {
            baseMessageResponse.message = this.message;
        }
    }
}
