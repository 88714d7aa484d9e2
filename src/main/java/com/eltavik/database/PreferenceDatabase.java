/*
 * Wraps the private SharedPreferences file named "settings" behind a lazily created shared
 * instance, with typed accessors for a tutorial flag and a stored newsfeed page string.
 */
package com.eltavik.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceDatabase {
   private static PreferenceDatabase instance;
   public SharedPreferences preferences;

   private PreferenceDatabase(Context context) {
      this.preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
   }

   /**
    * Only the context passed on the first call creates the instance; later calls ignore their
    * argument and return that same object.
    */
   public static PreferenceDatabase getInstance(Context context) {
      if (instance == null) {
         instance = new PreferenceDatabase(context);
      }

      return instance;
   }

   public final boolean isTutorialDone() {
      return this.preferences.getBoolean("tutorialDone", false);
   }

   public final void setNewsfeedLastPage(String value) {
      this.preferences.edit().putString("newsfeedLastPage", value).apply();
   }

   public final String getNewsfeedLastPage() {
      // Returns null until setNewsfeedLastPage has stored a value.
      return this.preferences.getString("newsfeedLastPage", null);
   }
}
