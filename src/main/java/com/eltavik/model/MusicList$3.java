package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * This replaces tracks with a new list, so references to the old list no longer reflect it.
 */
class MusicList$3 implements RepromiseFunction {
   final MusicList musicList;

   MusicList$3(MusicList musicList) {
      this.musicList = musicList;
   }

   @Override
   public final Object call(Object r) {
      Promise<Void> promise = new Promise<Void>();

      List<Track> tracks = new ArrayList<Track>();
      for (Track track : musicList.tracks) {
          // Tracks skipped through 403 or 404 are not loaded, so they are dropped here.
          if (track.isLoaded()) {
              tracks.add(track);
          }
      }

      musicList.tracks = tracks;
      promise.fulfill((Void)null);

      return promise;
   }
}
