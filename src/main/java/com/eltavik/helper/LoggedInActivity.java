package com.eltavik.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Each subclass instance closes itself when an "ACTION_LOGOUT" local broadcast is sent.
 */
public abstract class LoggedInActivity extends Activity {
   private BroadcastReceiver logoutReceiver = new LoggedInActivity$1(this);

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The receiver is registered here and removed in onDestroy, so the two calls must stay
      // paired.
      LocalBroadcastManager.getInstance(this).registerReceiver(this.logoutReceiver, new IntentFilter("ACTION_LOGOUT"));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Without this, the manager keeps a reference to the finished activity.
      LocalBroadcastManager.getInstance(this).unregisterReceiver(this.logoutReceiver);
   }
}
