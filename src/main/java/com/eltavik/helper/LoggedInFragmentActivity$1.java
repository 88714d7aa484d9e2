package com.eltavik.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This finishes the owning activity when the logout broadcast arrives.
 */
class LoggedInFragmentActivity$1 extends BroadcastReceiver {
   final LoggedInFragmentActivity activity;

   LoggedInFragmentActivity$1(LoggedInFragmentActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // The result is discarded, so nothing is output.
      new StringBuilder("Received ACTION_LOGOUT in ").append(this.activity.getClass().getSimpleName());
      this.activity.finish();
   }
}
