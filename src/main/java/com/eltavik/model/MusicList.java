package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.eltavik.utils.PromisePool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tracks may be removed by loadTracks when they fail to load.
 */
public abstract class MusicList extends Media {
   public String subtitle;
   public List<Track> tracks = new ArrayList<Track>();

   public MusicList(String uuid) {
      super(uuid);
   }

   public final Promise<Void> loadTracks() {
      // One promise per track, so the pool completes after all of them settle.
      PromisePool pool = new PromisePool(this.tracks.size());
      Iterator iter = this.tracks.iterator();

      while(iter.hasNext()) {
         Track track = (Track)iter.next();
         Promise promise = new Promise();
         track.load().then(new MusicList$2(this, promise)).fail(new MusicList$1(this, track, promise));
         pool.add(promise);
      }

      // After all tracks settle, the list is rebuilt to keep only the loaded tracks.
      return pool.promise.then(new MusicList$3(this));
   }
}
