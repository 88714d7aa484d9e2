package com.eltavik.model;

import android.util.Log;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.utils.HttpError;

/**
 * Treats 403 and 404 as a missing track. The track is skipped, not failed.
 */
class MusicList$1 implements PromiseAction {
   final MusicList musicList;
   final Track track;
   final Promise promise;

   MusicList$1(MusicList musicList, Track track, Promise promise) {
      this.musicList = musicList;
      this.track = track;
      this.promise = promise;
   }

   @Override
   public final void call(Object error) {
	  Exception e= (Exception) error;
      if(e instanceof HttpError) {
          int code=((HttpError) e).statusCode;
    	  // Only these codes are tolerated, so any other error rejects the whole pool.
    	  if(code==403 || code==404) {
            Log.e("MusicList", String.format("Failed to load tracks %s: %d (ignored)", new Object[]{this.track.uuid, Integer.valueOf(code)}));
            this.promise.fulfill((Void)null);
            return;
         }
      }
      this.promise.reject(e);
   }
}
