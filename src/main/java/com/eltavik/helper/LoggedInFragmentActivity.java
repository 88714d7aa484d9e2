/*
 * Fragment-based counterpart of the logged-in base activity: onCreate registers a receiver for the
 * local "ACTION_LOGOUT" broadcast, onDestroy unregisters it, and the receiver calls finish on its
 * activity.
 */
package com.eltavik.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

public abstract class LoggedInFragmentActivity extends FragmentActivity {
   private BroadcastReceiver logoutReceiver = new LogoutReceiver(this);

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      LocalBroadcastManager.getInstance(this).registerReceiver(this.logoutReceiver, new IntentFilter("ACTION_LOGOUT"));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Unregistering the same instance registered in onCreate keeps the broadcast manager from
      // holding on to a destroyed activity.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.logoutReceiver);
   }

   static class LogoutReceiver extends BroadcastReceiver {
      final LoggedInFragmentActivity activity;

      LogoutReceiver(LoggedInFragmentActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         this.activity.finish();
      }
   }
}
