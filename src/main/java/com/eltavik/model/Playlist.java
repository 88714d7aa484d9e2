/*
 * A music list fetched from the playlist endpoint by uuid and imported by a PlaylistImporter;
 * loading, caching and track loading come from Model and MusicList.
 */
package com.eltavik.model;

import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.PlaylistImporter;
import com.eltavik.utils.HttpRequest;

public class Playlist extends MusicList {
   public Playlist(String uuid) {
      super(uuid);
   }

   @Override
   public final Importer getImporter() {
      return new PlaylistImporter();
   }

   @Override
   protected final HttpRequest createRequest() {
      return new HttpRequest("playlist/" + this.uuid + "/");
   }
}
