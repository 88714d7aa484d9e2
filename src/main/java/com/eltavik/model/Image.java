/*
 * An image media item loaded from the media endpoint, holding URLs for eight preview and square
 * renditions. getUrl maps a Format to its field by ordinal, and getAvailableFormat picks the first
 * non-null URL in a fixed preference order. Each image owns an ImageList with the same uuid;
 * loadImageList loads it and resolves a new promise with that list, or rejects with the load
 * error.
 */
package com.eltavik.model;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.model.importer.ImageImporter;
import com.eltavik.model.importer.Importer;
import com.eltavik.utils.HttpRequest;

public class Image extends Media {
   public String previewUrl;
   public String previewMediumUrl;
   public String previewMiniUrl;
   public String previewMicroUrl;
   public String squareHdUrl;
   public String squareUrl;
   public String squareSmallUrl;
   public String squareMiniUrl;
   /**
    * Set in the constructor to a list sharing this image's uuid.
    */
   public ImageList imageList;

   public Image(String uuid) {
      super(uuid);
      this.imageList = new ImageList(uuid);
   }

   @Override
   public final Importer getImporter() {
      return new ImageImporter();
   }

   public final String getUrl(Format format) {
      String url = null;
      // Cases follow the declaration order of Format, so reordering the enum constants changes
      // which field is returned; for example SQUARE has ordinal 5 and yields squareUrl.
      switch(format.ordinal()) {
      case 0:
         url = this.previewUrl;
         break;
      case 1:
         url = this.previewMediumUrl;
         break;
      case 2:
         url = this.previewMiniUrl;
         break;
      case 3:
         url = this.previewMicroUrl;
         break;
      case 4:
         url = this.squareHdUrl;
         break;
      case 5:
         url = this.squareUrl;
         break;
      case 6:
         url = this.squareSmallUrl;
         break;
      case 7:
         url = this.squareMiniUrl;
      }

      return url;
   }

   /**
    * Loads the viewer list around this image and resolves with it.
    */
   public final Promise<ImageList> loadImageList() {
      Promise<ImageList> promise = new Promise<ImageList>();
      // ListLoadedAction ignores the load result and fulfills with this image's imageList field;
      // ListLoadFailedAction passes the error through as a rejection.
      this.imageList.load().then(new ListLoadedAction(this, promise)).fail(new ListLoadFailedAction(this, promise));
      return promise;
   }

   @Override
   protected final HttpRequest createRequest() {
      return new HttpRequest("media/" + this.uuid + "/");
   }

   /**
    * The preference order differs from enum order: PREVIEW_MICRO is tried after SQUARE_HD and
    * SQUARE. Returns null when every URL is null.
    */
   public final Image.Format getAvailableFormat() {
      Image.Format available = null;
      if(this.previewUrl != null) {
         available = Format.PREVIEW;
      } else if(this.previewMediumUrl != null) {
         available = Format.PREVIEW_MEDIUM;
      } else if(this.previewMiniUrl != null) {
         available = Format.PREVIEW_MINI;
      } else if(this.squareHdUrl != null) {
         available = Format.SQUARE_HD;
      } else if(this.squareUrl != null) {
         available = Format.SQUARE;
      } else if(this.previewMicroUrl != null) {
         available = Format.PREVIEW_MICRO;
      } else if(this.squareSmallUrl != null) {
         available = Format.SQUARE_SMALL;
      } else if(this.squareMiniUrl != null) {
         available = Format.SQUARE_MINI;
      }

      return available;
   }

   public static enum Format {
      PREVIEW,
      PREVIEW_MEDIUM,
      PREVIEW_MINI,
      PREVIEW_MICRO,
      SQUARE_HD,
      SQUARE,
      SQUARE_SMALL,
      SQUARE_MINI;
   }

   public static class ListLoadFailedAction implements PromiseAction {
      final Image image;
      final Promise promise;

      public ListLoadFailedAction(Image image, Promise promise) {
         this.image = image;
         this.promise = promise;
      }

      @Override
      public final void call(Object result) {
         Exception error=(Exception) result;
         this.promise.reject(error);
      }
   }

   public static class ListLoadedAction implements PromiseAction {
      final Image image;
      final Promise promise;

      public ListLoadedAction(Image image, Promise promise) {
         this.image = image;
         this.promise = promise;
      }

      @Override
      public final void call(Object result) {
         // The loaded value is not used; the list is read from the image when the callback runs.
         this.promise.fulfill(this.image.imageList);
      }
   }
}
