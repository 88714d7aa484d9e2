/*
 * A media list of tracks with a cover URL. loadTracks loads every track at once, turning a 403 or
 * 404 failure into success after logging it and any other failure into a rejection. Once the
 * pool's promise fulfills, the tracks field is replaced by a new list holding only the tracks that
 * report isLoaded.
 */
package com.eltavik.model;

import android.util.Log;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.utils.HttpError;
import com.eltavik.utils.PromisePool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class MusicList extends Media {
   public String coverUrl;
   public List<Track> tracks = new ArrayList<Track>();

   public MusicList(String uuid) {
      super(uuid);
   }

   public final Promise<Void> loadTracks() {
      // Sized to the current track count, and one promise is added per track below.
      PromisePool pool = new PromisePool(this.tracks.size());
      Iterator iter = this.tracks.iterator();

      while(iter.hasNext()) {
         Track track = (Track)iter.next();
         Promise promise = new Promise();
         // Each track gets its own wrapper promise, so a skipped track still counts as settled in
         // the pool.
         track.load().then(new TrackLoadedAction(this, promise)).fail(new SkipMissingTrackAction(this, track, promise));
         pool.add(promise);
      }

      return pool.promise.then(new DropUnloadedTracksFunction(this));
   }

   static class SkipMissingTrackAction implements PromiseAction {
      final MusicList musicList;
      final Track track;
      final Promise promise;

      SkipMissingTrackAction(MusicList musicList, Track track, Promise promise) {
         this.musicList = musicList;
         this.track = track;
         this.promise = promise;
      }

      @Override
      public final void call(Object error) {
         Exception e= (Exception) error;
         if(e instanceof HttpError) {
            int code=((HttpError) e).statusCode;
            // Forbidden and missing tracks are logged and treated as done, so one unavailable
            // track does not fail the whole list; a 404 fulfills, while a 500 rejects.
            if(code==403 || code==404) {
               Log.e("MusicList", String.format("Failed to load tracks %s: %d (ignored)", new Object[]{this.track.uuid, Integer.valueOf(code)}));
               this.promise.fulfill((Void)null);
               return;
            }
         }
         this.promise.reject(e);
      }
   }

   static class TrackLoadedAction implements PromiseAction  {
      final MusicList musicList;
      final Promise promise;

      TrackLoadedAction(MusicList musicList, Promise promise) {
         this.musicList = musicList;
         this.promise = promise;
      }

      @Override
      public final void call(Object ignore) {
         this.promise.fulfill((Void)null);
      }
   }

   static class DropUnloadedTracksFunction implements RepromiseFunction {
      final MusicList musicList;

      DropUnloadedTracksFunction(MusicList musicList) {
         this.musicList = musicList;
      }

      @Override
      public final Object call(Object value) {
         Promise<Void> promise = new Promise<Void>();

         List<Track> tracks = new ArrayList<Track>();
         for (Track track : musicList.tracks) {
            if (track.isLoaded()) {
               tracks.add(track);
            }
         }

         // The field is reassigned to a new list rather than changed in place, so a caller holding
         // the old list still sees the skipped tracks.
         musicList.tracks = tracks;
         promise.fulfill((Void)null);

         return promise;
      }
   }
}
