/*
 * Base for responses that report a message and a success flag, both filled by
 * BaseMessageResponseImporter from the reply status.
 */
package com.eltavik.model.api;

import com.eltavik.utils.HttpRequest;

public abstract class BaseMessageResponse extends BaseResponse {
    public String message;
    public boolean success;

    public BaseMessageResponse(HttpRequest request) {
        super(request);
    }

    public BaseMessageResponse(String json) {
        super(json);
    }
}
