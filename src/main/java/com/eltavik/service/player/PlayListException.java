package com.eltavik.service.player;

/**
 * Thrown when the service is asked to play something it cannot.
 */
public class PlayListException extends Exception {
    /**
     * A checked exception, so every caller must catch it or declare it.
     */
    public PlayListException(String message) {
        super(message);
    }
}
