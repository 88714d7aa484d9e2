package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;

/**
 * A track's result is discarded and only its completion is signalled.
 */
class MusicList$2 implements PromiseAction  {
   final MusicList musicList;
   final Promise promise;

   MusicList$2(MusicList musicList, Promise promise) {
      this.musicList = musicList;
      this.promise = promise;
   }

   @Override
   public final void call(Object ignore) {
      this.promise.fulfill((Void)null);
   }
}
