/*
 * Base for API responses, built either from a request to load later or from JSON parsed at once.
 */
package com.eltavik.model.api;

import com.eltavik.model.Model;
import com.eltavik.utils.HttpRequest;

public abstract class BaseResponse extends Model {
    private HttpRequest request = null;

    public BaseResponse(HttpRequest request) {
        this.request = request;
    }

    public BaseResponse(String json) {
        // Parses during construction, before subclass field initializers run; with this
        // constructor createRequest returns null.
        this.getImporter().fromJson(json).update(this);
    }

    @Override
    public final HttpRequest createRequest() {
        return this.request;
    }
}
