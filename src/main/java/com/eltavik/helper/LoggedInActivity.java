/*
 * Base activity that finishes itself when a local broadcast with the action "ACTION_LOGOUT" is
 * sent. onCreate registers a receiver with LocalBroadcastManager, onDestroy unregisters it, and
 * the receiver's onReceive calls finish on the activity it was built with.
 */
package com.eltavik.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

public abstract class LoggedInActivity extends Activity {
   /**
    * Built in the field initializer so the same receiver object is registered in onCreate and
    * unregistered in onDestroy.
    */
   private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LocalBroadcastManager.getInstance(this).registerReceiver(this.logoutReceiver, new IntentFilter("ACTION_LOGOUT"));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.logoutReceiver);
   }

   static class LogoutReceiver extends BroadcastReceiver {
      final LoggedInActivity activity;

      LogoutReceiver(LoggedInActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         this.activity.finish();
      }
   }
}
