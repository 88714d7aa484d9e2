/*
 * Observable holder of a player's state code, video size, playWhenReady, title and subtitle. Each
 * setter stores its value, marks the object changed and notifies observers with an integer naming
 * the change: 1 title, 2 subtitle, 3 state, 4 playWhenReady, 5 video size.
 */
package com.eltavik.service.player;

import java.io.Serializable;
import java.util.Observable;

/**
 * Observable is not Serializable, so only the fields declared here are serialized, and a
 * deserialized copy starts with no observers.
 */
public class PlayerState extends Observable implements Serializable {

    static int STATE_IDLE = 0;
    static int STATE_BUFFERING = 1;
    static int STATE_PREPARING = 2;
    static int STATE_READY = 3;
    static int STATE_PLAYING = 4;
    public static int STATE_PAUSED = 5;
    public static int STATE_ENDED = 6;
    static int STATE_ERROR = 7;

    public int state;
    int width;
    int height;
    float pixelRatio;
    boolean playWhenReady;
    private String title;
    private String subtitle;

    public final void setState(int state) {
        this.state = state;
        // notifyObservers does nothing unless the changed flag is set, and it clears the flag
        // afterwards, so each setter must call setChanged first.
        setChanged();
        notifyObservers(3);
    }

    public final void setVideoSize(int width, int height, float pixelRatio) {
        this.width = width;
        this.height = height;
        this.pixelRatio = pixelRatio;

        setChanged();
        notifyObservers(5);
    }

    public final void setTitle(String title) {
        this.title = title;
        setChanged();
        notifyObservers(1);
    }

    public final void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        setChanged();
        notifyObservers(4);
    }

    /**
     * True for states 1 to 4; idle, paused, ended and error return false. Example: STATE_PAUSED,
     * 5, counts as inactive.
     */
    public final boolean isActive() {
        return state == STATE_BUFFERING || state == STATE_PREPARING
                || state == STATE_READY || state == STATE_PLAYING;
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        setChanged();
        notifyObservers(2);
    }

    @Override
    public String toString() {
        // Returns null until setTitle has been called.
        return title;
    }
}
