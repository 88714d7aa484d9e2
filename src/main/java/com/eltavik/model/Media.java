/*
 * Base for media models: it stores the uuid along with an optional title, description and author,
 * and makes each subclass cacheable unless it overrides isCacheable.
 */
package com.eltavik.model;

import java.io.Serializable;

public abstract class Media extends Model implements Serializable {
   private String title;
   private String description;
   public Author author;

   public Media(String uuid) {
      this.uuid = uuid;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   @Override
   public boolean isCacheable() {
      return true;
   }

   public String getTitle() {
      return this.title;
   }

   public String getDescription() {
      return this.description;
   }

   @Override
   public String toString() {
      return "Media{uuid=\'" + this.uuid + '\'' + '}';
   }
}
