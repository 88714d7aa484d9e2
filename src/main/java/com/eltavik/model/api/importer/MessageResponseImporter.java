/*
 * Applies the base status and message parsing unchanged to MessageResponse.
 */
package com.eltavik.model.api.importer;

import com.eltavik.model.api.MessageResponse;

public class MessageResponseImporter extends BaseMessageResponseImporter<MessageResponse> {
}
