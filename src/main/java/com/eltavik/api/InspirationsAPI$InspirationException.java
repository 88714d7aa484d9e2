/*
 * Checked error that rejects saves for model types that can't be saved.
 */
package com.eltavik.api;

public class InspirationsAPI$InspirationException extends Exception {
    public InspirationsAPI$InspirationException(String message) {
        super(message);
    }
}
