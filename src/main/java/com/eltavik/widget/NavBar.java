/*
 * A navigation bar that shows either the current screen's title or the current track, and opens
 * the menu or the music player when tapped. Its subviews, host activity, menu choice and context
 * live in static fields, so the static setters act on the views found by the most recent
 * onFinishInflate, which must have run before setActivity or setTrack. setTrack shows the track's
 * title, author and cover in place of the screen title. Tapping the track area opens or closes a
 * MusicPlayerFragment on the host activity's back stack, so setHostActivity must have been called
 * first.
 */
package com.eltavik.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eltavik.MenuActivity;
import com.eltavik.MenuActivity.MenuIlluminator;
import com.eltavik.MusicPlayerFragment;
import com.eltavik.R;
import com.eltavik.model.Track;
import com.squareup.picasso.Picasso;

public class NavBar extends LinearLayout {

    /**
     * Sent as the "type" extra when the menu opens; it is static so setChoiceMenu works without an
     * instance.
     */
    static MenuActivity.MenuIlluminator choiceMenu;
    static FragmentActivity activity;
    private static Context context;
    private static ImageView playerButton;
    private static RelativeLayout activityContainer;
    private static TextView activityTitle;
    private static RelativeLayout trackDescription;
    private static TextView trackTitle;
    private static TextView trackAuthor;
    @Bind(R.id.menu_button)
    RelativeLayout menuButton;
    /**
     * While false, onFinishInflate looks up the static subviews and attaches the click listeners.
     */
    private boolean initialized;

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        NavBar.context = context;

        // The layout is inflated without being attached and then added, so it becomes a child of
        // this bar; ButterKnife.bind comes after, so that menuButton can be found.
        addView(inflater.inflate(R.layout.nav_bar_layout, this, false));
        ButterKnife.bind(this);

        initialized = false;
    }

    public static void setActivity(String title) {
        // The title changes only while the track area is INVISIBLE, as setTrack(null) leaves it;
        // while a track is shown, the call does nothing.
        if (NavBar.trackDescription.getVisibility() == View.INVISIBLE) {
            NavBar.playerButton.setVisibility(View.INVISIBLE);
            NavBar.activityContainer.setVisibility(View.VISIBLE);
            NavBar.activityTitle.setText(title);
        }
    }

    public static void setChoiceMenu(MenuActivity.MenuIlluminator _choiceMenu) {
        choiceMenu = _choiceMenu;
    }

    public static void setTrack(Track track) {
        // A null track hides the player button and the track area but leaves the activity
        // container as it was; a later setActivity call makes it visible again.
        if (track != null) {
            NavBar.trackDescription.setVisibility(View.VISIBLE);
            NavBar.playerButton.setVisibility(View.VISIBLE);
            NavBar.activityContainer.setVisibility(View.INVISIBLE);
            NavBar.trackTitle.setText(track.title);

            if (track.author != null) {
                NavBar.trackAuthor.setVisibility(View.VISIBLE);
                NavBar.trackAuthor.setText(track.author.getName());
            } else {
                NavBar.trackAuthor.setVisibility(View.INVISIBLE);
            }
            // The cover is loaded for every track, so the button never keeps the previous one.
            Picasso.with(context).load("http:" + track.coverUrl).error(R.drawable.music_load).placeholder(R.drawable.music_load).into(NavBar.playerButton, null);
        } else {
            NavBar.playerButton.setVisibility(View.INVISIBLE);
            NavBar.trackDescription.setVisibility(View.INVISIBLE);
        }
    }

    public static void setHostActivity(FragmentActivity hostActivity) {
        activity = hostActivity;
    }

    private OnClickListener menuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Passes the static choiceMenu as the "type" extra, which is null if setChoiceMenu was
            // never called.
            getContext().startActivity(new Intent(getContext(), MenuActivity.class).putExtra("type", choiceMenu));
        }

    };
    private OnClickListener trackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean playerOpen = false;
            // Toggles the player by the name of the top back-stack entry. With a stack of [A,
            // MusicPlayerFragment] the top entry is popped, closing the player; with [A] or an
            // empty stack a new player is added. The name checked here must match the name given
            // to addToBackStack below.
            int count = activity.getSupportFragmentManager().getBackStackEntryCount();
            if (count > 0) {
                FragmentManager.BackStackEntry backEntry = activity.getSupportFragmentManager().getBackStackEntryAt(count - 1);
                if (backEntry.getName().equals("MusicPlayerFragment")) {
                    playerOpen = true;
                    activity.getSupportFragmentManager().popBackStack();
                }
            }
            if (playerOpen == false) {
                MusicPlayerFragment fragment = new MusicPlayerFragment();
                // The player slides in from the bottom when added and slides out to the bottom
                // when popped; the other two transitions use no_animation.
                activity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_bottom, R.anim.no_animation, R.anim.no_animation, R.anim.slide_out_bottom).add(R.id.main_frame_layout, fragment, "MusicPlayerFragment").addToBackStack("MusicPlayerFragment").commit();
            }
        }

    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!initialized) {
            // The views are searched from getRootView, the topmost ancestor at this moment, so
            // these ids may lie outside the bar's own layout.
            NavBar.playerButton = (ImageView) getRootView().findViewById(R.id.player_button);
            NavBar.activityContainer = (RelativeLayout) getRootView().findViewById(R.id.activityContainer);
            NavBar.activityTitle = (TextView) getRootView().findViewById(R.id.activityTitle);
            NavBar.trackDescription = (RelativeLayout) getRootView().findViewById(R.id.trackDescription);
            NavBar.trackTitle = (TextView) getRootView().findViewById(R.id.textTrackTitle);
            NavBar.trackAuthor = (TextView) getRootView().findViewById(R.id.trackAuthorTitle);

            menuButton.setOnClickListener(menuClickListener);
            // This uses the static trackDescription assigned just above, so it must be looked up
            // before this line.
            trackDescription.setOnClickListener(trackClickListener);
        }
    }

}
