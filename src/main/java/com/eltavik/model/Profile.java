/*
 * A user profile loaded from the profile endpoint and imported by a ProfileImporter, acting as an
 * Author through its name and displayName fields. isCacheable returns true, so its JSON is read
 * from and stored in the cache under a key of the form "profile-" plus the lower-cased uuid.
 */
package com.eltavik.model;

import com.eltavik.model.importer.Importer;
import com.eltavik.model.importer.ProfileImporter;
import com.eltavik.utils.HttpRequest;

import java.io.Serializable;

public class Profile extends Model implements Author, Serializable {
   public String name;
   public String bio;
   public String avatarUrl;
   public String displayName;

   public Profile(String uuid) {
      this.uuid = uuid;
   }

   @Override
   public final Importer getImporter() {
      return new ProfileImporter();
   }

   @Override
   public final String getDisplayName() {
      return this.displayName;
   }

   @Override
   public final HttpRequest createRequest() {
      return new HttpRequest("profile/" + this.uuid + "/");
   }

   @Override
   public final String getName() {
      return this.name;
   }

   @Override
   public final boolean isCacheable() {
      return true;
   }

   @Override
   public String toString() {
      return String.format("Profile{uuid=\'%s\'}", new Object[]{this.uuid});
   }
}
