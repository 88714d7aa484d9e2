package com.eltavik.model.api;

import com.eltavik.model.Media;
import com.eltavik.model.api.importer.InspirationsResponseImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of inspiration items with duplicates removed; items is replaced as a whole on each parse,
 * not appended to.
 */
public class InspirationsResponse extends BaseResponse {
    public List<Media> items = new ArrayList();
    /**
     * nextCursor is set during parsing to the sort value of the last parsed item.
     * Its value stays null when no item was parsed.
     */
    public String nextCursor = null;

    public InspirationsResponse(HttpRequest request) {
        super(request);
    }

    @Override
    public final Importer getImporter() {
        return new InspirationsResponseImporter();
    }
}
