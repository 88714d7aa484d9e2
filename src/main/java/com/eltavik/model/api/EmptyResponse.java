/*
 * Response for calls whose reply carries no data; its importer copies nothing, so loading leaves
 * the object unchanged.
 */
package com.eltavik.model.api;

import com.eltavik.model.api.importer.EmptyResponseImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.HttpRequest;

public class EmptyResponse extends BaseResponse {
    public EmptyResponse(HttpRequest request) {
        super(request);
    }

    @Override
    public final Importer getImporter() {
        return new EmptyResponseImporter();
    }
}
