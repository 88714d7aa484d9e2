package com.eltavik.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This receiver finishes only the activity passed in, so each instance closes itself.
 */
class LoggedInActivity$1 extends BroadcastReceiver {
   final LoggedInActivity activity;

   LoggedInActivity$1(LoggedInActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // The message is built but never logged or stored.
      new StringBuilder("Received ACTION_LOGOUT in ").append(this.activity.getClass().getSimpleName());
      this.activity.finish();
   }
}
