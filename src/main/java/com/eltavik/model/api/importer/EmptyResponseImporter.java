/*
 * Importer that sets nothing, for replies whose content is ignored.
 */
package com.eltavik.model.api.importer;

import com.eltavik.model.api.EmptyResponse;
import com.eltavik.model.importer.Importer;

public class EmptyResponseImporter extends Importer<EmptyResponse> {
    @Override
    public void update(EmptyResponse instance) {
    }
}
