package com.eltavik.selection;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.eltavik.MainActivity;
import com.eltavik.api.AccountAPI;
import com.eltavik.start.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedScratchTest {
    static void dirty(View v, String indent) {
        if (v.isDirty()) System.err.println(indent + v.getClass().getSimpleName() + " " + v.getId() + " vis=" + v.getVisibility());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dirty(((ViewGroup) v).getChildAt(i), indent + " ");
    }
    static void dirty2(View v, String indent) {
        if (v.isDirty() && v.getVisibility() == 0) System.err.println(indent + v.getClass().getName() + " " + v.getId() + " alpha=" + v.getAlpha() + " anim=" + v.getAnimation());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dirty2(((ViewGroup) v).getChildAt(i), indent + " ");
    }
    static void snap(View v, java.util.Map<View, Boolean> m) {
        m.put(v, v.isDirty());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) snap(((ViewGroup) v).getChildAt(i), m);
    }
    static void newly(View v, java.util.Map<View, Boolean> m) {
        if (v.isDirty() && !Boolean.TRUE.equals(m.get(v))) System.err.println("  newly dirty " + v.getClass().getName() + " id=" + v.getId() + " shown=" + v.isShown() + " known=" + m.containsKey(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) newly(((ViewGroup) v).getChildAt(i), m);
    }
    static void pb(View v, String when) {
        if (v instanceof android.widget.ProgressBar) { android.graphics.drawable.Drawable d = ((android.widget.ProgressBar) v).getIndeterminateDrawable();
            System.err.println(when + " pb shown=" + v.isShown() + " d=" + d + " running=" + (d instanceof android.graphics.drawable.Animatable ? ((android.graphics.drawable.Animatable) d).isRunning() : "-") + " vis=" + (d == null ? "" : d.isVisible())); }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) pb(((ViewGroup) v).getChildAt(i), when);
    }
    static void anims(View v, String indent) {
        String extra = "";
        if (v instanceof ViewGroup) try { java.lang.reflect.Field f = ViewGroup.class.getDeclaredField("mDisappearingChildren"); f.setAccessible(true); Object o = f.get(v); if (o != null) extra = " disappearing=" + o; } catch (Exception e) { extra = " ?" + e; }
        if (v.getAnimation() != null || !extra.isEmpty() || v.getWidth() == 0 || v.isDirty()) System.err.println(indent + v.getClass().getSimpleName() + " id=" + v.getId() + " anim=" + v.getAnimation() + extra + " w=" + v.getWidth() + " dirty=" + v.isDirty() + " vis=" + v.getVisibility() + " lr=" + v.isLayoutRequested());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) anims(((ViewGroup) v).getChildAt(i), indent + " ");
    }
    @Test
    public void explore() {
        Host.reset();
        Host h = Host.start();
        Host.await(AccountAPI.signup("Feed", "feed" + System.nanoTime() + "@example.org", "pw"));
        long t = System.nanoTime();
        h.launch(new Intent(h.application(), MainActivity.class));
        System.err.println("launch " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
        h.settle();
        System.err.println("settle " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
        h.pump();
        dirty(h.current().getWindow().getDecorView(), "");
        h.settle();
        System.err.println("settle2 " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
        pb(h.current().getWindow().getDecorView(), "before");
        h.view("reject_button").performClick();
        for (int i = 0; i < 200; i++) {
            long t0 = System.nanoTime();
            java.util.Map<View, Boolean> before = new java.util.IdentityHashMap<>();
            snap(h.current().getWindow().getDecorView(), before);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (i == 100) anims(h.current().getWindow().getDecorView(), "A ");
            if (i % 40 == 5) pb(h.current().getWindow().getDecorView(), "step" + i);
            if (i % 20 == 5) newly(h.current().getWindow().getDecorView(), before);
            boolean d = h.current().getWindow().getDecorView().isDirty();
            h.pump();
            if (i % 10 == 0 || !d) System.err.println("step " + i + " dirty=" + d + " ms=" + (System.nanoTime() - t0) / 1000000);
            if (i == 150) dirty2(h.current().getWindow().getDecorView(), "");
        }
        System.err.println("reject " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
        h.pump();
        dirty(h.current().getWindow().getDecorView(), "");
        h.stop();
    }
}
