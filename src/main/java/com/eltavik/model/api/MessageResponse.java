/*
 * Plain message-and-success response, loaded from a given request and filled by
 * MessageResponseImporter, which adds nothing to the base status parsing.
 */
package com.eltavik.model.api;

import com.eltavik.model.api.importer.MessageResponseImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.HttpRequest;

public class MessageResponse extends BaseMessageResponse {
    public MessageResponse(HttpRequest request) {
        super(request);
    }

    @Override
    public final Importer getImporter() {
        return new MessageResponseImporter();
    }
}
