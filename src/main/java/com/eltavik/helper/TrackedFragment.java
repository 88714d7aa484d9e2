package com.eltavik.helper;

import android.support.v4.app.Fragment;

import com.eltavik.EltavikApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A screen view is sent under the subclass's simple class name each time onResume runs.
 */
public abstract class TrackedFragment extends Fragment {
   @Override
   public void onResume() {
      super.onResume();
      Tracker tracker = ((EltavikApplication)this.getActivity().getApplication()).getTracker();
      // A null tracker skips analytics without raising an error.
      if (tracker != null) {
         // "&cd" is the screen name parameter
         tracker.set("&cd", this.getClass().getSimpleName());
         // The screen name must be set before the hit is built so the hit carries it.
         tracker.send((new HitBuilders.ScreenViewBuilder()).build());
      }

   }
}
