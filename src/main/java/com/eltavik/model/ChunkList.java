/*
 * A playable media item whose playback URL comes from a POST to the playback URLs endpoint with
 * its uuid, the answer being imported by a ChunkListImporter. It counts as loaded only once url is
 * set, and isCacheable returns false, so Model.loadRequest neither reads nor writes the JSON cache
 * for it.
 */
package com.eltavik.model;

import com.eltavik.model.importer.ChunkListImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.Http$METHOD;
import com.eltavik.utils.HttpRequest;

import java.util.HashMap;

public class ChunkList extends Media {
   public double duration;
   public String playUuid;
   public String url;

   public ChunkList(String uuid) {
      super(uuid);
   }

   @Override
   public final Importer getImporter() {
      return new ChunkListImporter();
   }

   @Override
   public final boolean isLoaded() {
      return super.isLoaded() && this.url != null;
   }

   @Override
   public final HttpRequest createRequest() {
      return new HttpRequest(Http$METHOD.POST, "playback/urls/", new PlaybackUrlParams(this));
   }

   @Override
   public final boolean isCacheable() {
      return false;
   }

   /**
    * Request body built at construction from the list's uuid and a fixed stream source.
    */
   static class PlaybackUrlParams extends HashMap<String, String> {
      final ChunkList list;

      PlaybackUrlParams(ChunkList chunkList) {
         this.list = chunkList;
         this.put("media_uuid", chunkList.uuid);
         this.put("stream_source", "library");
      }
   }
}
