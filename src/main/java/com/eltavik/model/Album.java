/*
 * A music list fetched from the media endpoint with child media included, whose JSON is imported
 * by an AlbumImporter; loading and caching come from Model through MusicList.
 */
package com.eltavik.model;

import com.eltavik.model.importer.AlbumImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.HttpRequest;

public class Album extends MusicList {

   public Album(String uuid) {
      super(uuid);
   }

   @Override
   public final Importer getImporter() {
      return new AlbumImporter();
   }

   @Override
   protected final HttpRequest createRequest() {
      return new HttpRequest("media/" + this.uuid + "/?fetch_child_media=true");
   }
}
