/*
 * Builds a plain-text account of what an Android screen run under Robolectric shows, for reading
 * or comparing in tests. describe takes the decor views of the dialogs and the activity, with the
 * last dialog first. Each goes through visible, which gathers shown views depth-first and drops
 * any hidden under a later opaque one. walk then keeps the views worthALine, and line renders each
 * one, labelled by its resource id name. Fragments are listed by recursing into child managers.
 * texts and toastText reuse walk for bare strings, and all methods are static with no shared
 * state.
 */
package com.eltavik.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** The text a person would read on the screen: activity, fragments, views, dialogs, toasts. */
final class Screen {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Screen() {
    }

    /** The view itself is visible: VISIBLE, not fully transparent, and not clipped off the window. */
    static boolean shown(View view) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() <= 0f) {
            return false;
        }
        View root = view.getRootView();
        // A root of width zero means the window was never laid out, so nothing can be clipped yet
        // and the view counts as shown; otherwise getGlobalVisibleRect returns false when no part
        // of the view falls inside the window.
        if (root.getWidth() == 0 || view.getGlobalVisibleRect(new Rect())) {
            return true;
        }
        // Scrolled out of a scroll view: still there for a person who scrolls.
        return view.getWidth() > 0 && view.getHeight() > 0 && inScrollView(view);
    }

    private static boolean inScrollView(View view) {
        // The climb stops at the first parent that is not a View, such as the window's root or
        // null.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof ScrollView) {
                return true;
            }
        }
        return false;
    }

    /**
     * The output starts with a "== " header naming the activity; a null activity yields only that
     * header, so the dialogs are never read.
     */
    static String describe(Activity activity, List<Dialog> dialogs) {
        StringBuilder out = new StringBuilder();
        out.append("== ").append(Host.name(activity));
        out.append('\n');
        if (activity == null) {
            return out.toString();
        }
        if (activity instanceof FragmentActivity) {
            List<String> names = new ArrayList<>();
            // Fragments are named only when their root view survived the visibility pass over the
            // whole activity window.
            List<View> seen = visible(activity.getWindow().getDecorView());
            fragments(((FragmentActivity) activity).getSupportFragmentManager(), "", seen, names);
            out.append("fragments: ").append(names.isEmpty() ? "(none)" : String.join(", ", names)).append('\n');
        }
        List<View> roots = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // The dialogs are walked in reverse, so the last one in the list is printed first and the
        // activity's own views come after all dialogs.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            roots.add(dialogs.get(i).getWindow().getDecorView());
            labels.add("dialog " + Host.name(dialogs.get(i)) + ":");
        }
        roots.add(activity.getWindow().getDecorView());
        labels.add("views:");

        // views and owners are parallel lists: owners holds, for each view, the index of the root
        // it came from, which picks its label.
        List<View> views = new ArrayList<>();
        List<Integer> owners = new ArrayList<>();
        for (int r = 0; r < roots.size(); r++) {
            List<View> found = new ArrayList<>();
            walk(roots.get(r), found);
            for (View view : found) {
                views.add(view);
                owners.add(r);
            }
        }
        Resources resources = activity.getResources();
        // Counting ids over all roots before printing lets a repeated id get a suffix even on its
        // first occurrence.
        Map<String, Integer> counts = new HashMap<>();
        for (View view : views) {
            String id = idName(resources, view);
            if (id != null) {
                counts.merge(id, 1, Integer::sum);
            }
        }
        Map<String, Integer> seen = new HashMap<>();
        // owner starts at -1 so the first view always prints its root's label; a root that
        // contributes no views prints no label at all.
        int owner = -1;
        for (int i = 0; i < views.size(); i++) {
            if (owners.get(i) != owner) {
                owner = owners.get(i);
                out.append(labels.get(owner)).append('\n');
            }
            View view = views.get(i);
            String id = idName(resources, view);
            out.append("  ");
            if (id != null) {
                // merge returns the running count, so subtracting one gives a zero-based index:
                // two views with id title print as [title#0] and [title#1], while a unique id
                // prints as [title] with no suffix.
                int n = seen.merge(id, 1, Integer::sum) - 1;
                out.append('[').append(id).append(counts.get(id) > 1 ? "#" + n : "").append("] ");
            }
            out.append(line(view)).append('\n');
        }
        return out.toString();
    }

    /**
     * Names form a path joined by "/", for example Main/Detail (tag); a fragment is only descended
     * into when it is itself listed, and a null child manager ends that branch.
     */
    private static void fragments(FragmentManager manager, String prefix, List<View> seen, List<String> names) {
        if (manager == null || manager.getFragments() == null) {
            return;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isVisible() && seen.contains(fragment.getView())) {
                String tag = fragment.getTag() == null ? "" : " (" + fragment.getTag() + ")";
                names.add(prefix + fragment.getClass().getSimpleName() + tag);
                FragmentManager child = ReflectionHelpers.getField(fragment, "mChildFragmentManager");
                fragments(child, prefix + fragment.getClass().getSimpleName() + "/", seen, names);
            }
        }
    }

    /** Collects the views worth a line that a person sees: texts, fields, views with an id to act on. */
    private static void walk(View root, List<View> found) {
        for (View view : visible(root)) {
            if (worthALine(view)) {
                found.add(view);
            }
        }
    }

    /**
     * The views under root a person sees, in drawing order: shown (with their ancestors), and not
     * covered by a view with an opaque background drawn after them (a screen stacked over another
     * in the same container hides it).
     */
    static List<View> visible(View root) {
        // Views are listed depth-first, so a view that comes later in the list is drawn later,
        // over an earlier one it overlaps.
        List<View> all = new ArrayList<>();
        collectShown(root, all);
        List<Rect> rects = new ArrayList<>();
        List<Boolean> opaque = new ArrayList<>();
        for (View view : all) {
            Rect rect = new Rect();
            // A view clipped out of the window, such as one scrolled away inside a ScrollView, has
            // no global visible rect, so its on-screen position and size stand in for the area it
            // covers.
            if (!view.getGlobalVisibleRect(rect)) {
                int[] at = new int[2];
                view.getLocationOnScreen(at);
                rect.set(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            }
            rects.add(rect);
            Drawable background = view.getBackground();
            // A view only hides others when its background reports OPAQUE and its alpha is fully
            // one; a translucent view covers nothing.
            opaque.add(background != null && background.getOpacity() == PixelFormat.OPAQUE && view.getAlpha() >= 1f);
        }
        List<View> seen = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            boolean covered = false;
            // A view is dropped when a later opaque view's non-empty rect contains its rect and
            // that later view is not inside its own subtree. A child filling its parent therefore
            // never hides the parent, but a second full-size sibling stacked in a FrameLayout
            // hides the first and all of its children.
            for (int j = i + 1; j < all.size() && !covered; j++) {
                covered = opaque.get(j) && !rects.get(j).isEmpty() && rects.get(j).contains(rects.get(i))
                        && !within(all.get(j), all.get(i));
            }
            if (!covered) {
                seen.add(all.get(i));
            }
        }
        return seen;
    }

    private static void collectShown(View view, List<View> all) {
        // A view that is not shown is skipped together with its whole subtree, so children of a
        // hidden parent never appear.
        if (!shown(view)) {
            return;
        }
        all.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectShown(group.getChildAt(i), all);
            }
        }
    }

    /** view lies within ancestor's subtree. */
    private static boolean within(View view, View ancestor) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static boolean worthALine(View view) {
        // A TextView is kept when it has text, a hint or an id, or is an EditText, so empty input
        // fields still appear.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)
                    || view instanceof EditText || view.getId() != View.NO_ID;
        }
        // Any other view needs a real id, and the window's content frame is excluded even though
        // it has one. It is then kept when it is clickable or is a progress bar, list or pager, so
        // a plain FrameLayout with an id but no click handling is left out.
        if (view.getId() == View.NO_ID || view.getId() == android.R.id.content) {
            return false;
        }
        return view.isClickable() || view.hasOnClickListeners() || view instanceof ProgressBar
                || view instanceof AdapterView || view instanceof RecyclerView || view instanceof ViewPager;
    }

    private static String line(View view) {
        StringBuilder out = new StringBuilder();
        String kind = view.getClass().getSimpleName();
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // A plain TextView prints only as its quoted text, while subclasses get their class
            // name first, for example Button "OK", or CheckBox "Wi-Fi" (on) with the checked
            // state.
            if (view.getClass() != TextView.class) {
                out.append(kind).append(' ');
            }
            out.append('"').append(text.getText()).append('"');
            if (text.getText().length() == 0 && text.getHint() != null && text.getHint().length() > 0) {
                out.append(" hint \"").append(text.getHint()).append('"');
            }
            if (view instanceof CompoundButton) {
                out.append(((CompoundButton) view).isChecked() ? " (on)" : " (off)");
            }
        } else if (view instanceof AbsSeekBar) {
            AbsSeekBar bar = (AbsSeekBar) view;
            out.append(kind).append(' ').append(bar.getProgress()).append('/').append(bar.getMax());
        } else if (view instanceof ProgressBar) {
            out.append(kind);
        } else if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            out.append(kind).append(" (").append(adapter == null ? 0 : adapter.getItemCount()).append(" items)");
        } else if (view instanceof AdapterView) {
            out.append(kind).append(" (").append(((AdapterView<?>) view).getCount()).append(" items)");
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            int pages = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            // getCurrentItem is zero-based, so item 0 of a three-page adapter prints as (page 1 of
            // 3).
            out.append(kind).append(" (page ").append(pager.getCurrentItem() + 1).append(" of ").append(pages).append(')');
        } else {
            out.append(kind);
        }
        if (!view.isEnabled()) {
            out.append(" (disabled)");
        }
        return out.toString();
    }

    private static String idName(Resources resources, View view) {
        int id = view.getId();
        // Resource ids keep their package in the top byte, so an id whose top byte is zero cannot
        // name a resource and is skipped without a lookup.
        if (id == View.NO_ID || (id >>> 24) == 0) {
            return null;
        }
        try {
            // An id missing from the resources gives null, and the view then prints without a
            // bracketed label.
            return resources.getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Adds the texts of the shown views under root, one entry per view, in screen order. */
    static void texts(View root, List<String> texts) {
        List<View> views = new ArrayList<>();
        walk(root, views);
        // Only TextViews add entries, with text taking precedence over hint; a kept TextView that
        // has neither adds nothing.
        for (View view : views) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (text.getText().length() > 0) {
                    texts.add(text.getText().toString());
                } else if (text.getHint() != null && text.getHint().length() > 0) {
                    texts.add(text.getHint().toString());
                }
            }
        }
    }

    static String toastText(Toast toast) {
        // The shadow's text field is read by reflection; when it is null, the texts of the toast's
        // custom view are joined with spaces instead, and a toast with no view gives an empty
        // string.
        Object text = ReflectionHelpers.getField(shadowOf(toast), "text");
        if (text != null) {
            return text.toString();
        }
        List<String> texts = new ArrayList<>();
        if (toast.getView() != null) {
            texts(toast.getView(), texts);
        }
        return String.join(" ", texts);
    }
}
