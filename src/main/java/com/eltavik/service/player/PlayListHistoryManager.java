package com.eltavik.service.player;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Order of history mode: each track of the playlist once per round, in random order. tracks keeps
 * the order the tracks were handed out in, so previous steps back through it and next steps
 * forward again before a new track is drawn.
 */
public class PlayListHistoryManager<T> {
    /**
     * The tracks to draw from; the service points it at its own list.
     */
    public List<T> playlist = new ArrayList<>();
    /**
     * Tracks played in the current round; the service empties it once it holds the whole playlist.
     */
    public List<T> played = new ArrayList<>();
    /**
     * Tracks in the order history mode played them, each once, at its last place.
     */
    public List<T> tracks = new ArrayList<>();
    private final Random random = new Random();

    /**
     * The track after current in the history, or else a random one not played in this round
     * (never current itself); null when none is left.
     */
    public T getNext(T current) {
        int index = tracks.indexOf(current);
        // Steps forward only to a track still in the playlist. A track removed from it falls
        // through to a random draw.
        if (index >= 0 && index < tracks.size() - 1 && playlist.contains(tracks.get(index + 1))) {
            return tracks.get(index + 1);
        }
        List<T> left = new ArrayList<>();
        for (T track : playlist) {
            // Skipping current means the playing track is never drawn again, even before it is
            // added to played.
            if (!played.contains(track) && !track.equals(current)) {
                left.add(track);
            }
        }
        if (left.isEmpty()) {
            // Null when every playlist track is either played in this round or is the current one.
            return null;
        }
        T next = left.get(random.nextInt(left.size()));
        // Remove-then-add moves a redrawn track to the end, so it appears once: drawing A from [A,
        // B, C] gives [B, C, A].
        tracks.remove(next);
        tracks.add(next);
        return next;
    }

    /**
     * The track before current in the history; with no current track the last one played.
     */
    public T getPrevious(T current) {
        if (current == null) {
            return tracks.isEmpty() ? null : tracks.get(tracks.size() - 1);
        }
        int index = tracks.indexOf(current);
        // Returns null for the first track and for a track that is not in the history.
        return index > 0 ? tracks.get(index - 1) : null;
    }
}
