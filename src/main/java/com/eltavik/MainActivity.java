/*
 * Hosts the main screen, switching between a newsfeed and a selection fragment in one frame layout
 * and opening chosen media in a viewer, a player activity or a music list fragment. onCreate reads
 * a ViewType extra to pick the first fragment. The fragments then call back into onOpenNewsfeed,
 * onSelectionOpened and onOpenMedia to move between screens. A PlayListServiceConnection is bound
 * in onResume and released in onPause. Its playing flag decides whether a nav bar click opens or
 * closes the music player fragment, and each track change it reports is passed on to the NavBar.
 */
package com.eltavik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.helper.LoggedInFragmentActivity;
import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.eltavik.model.Media;
import com.eltavik.model.MusicList;
import com.eltavik.model.Track;
import com.eltavik.model.Video;
import com.eltavik.selection.NewsfeedFragment;
import com.eltavik.selection.OnOpenMediaListener;
import com.eltavik.selection.SelectionFragment;
import com.eltavik.selection.SelectionFragment$OnOpenNewsfeedListener;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayListServiceConnection;
import com.eltavik.widget.NavBar;

import java.util.List;

public class MainActivity extends LoggedInFragmentActivity implements View.OnClickListener, NewsfeedFragment.OnOpenMySelectionListener, OnOpenMediaListener, SelectionFragment$OnOpenNewsfeedListener{

    public enum ViewType {
        NEWSFEED,
        SELECTION
    }

    /**
     * Created in the constructor, so it exists before onResume binds it. onClick reads its playing
     * flag.
     */
    public PlayListServiceConnection playListConnection;

    public MainActivity(){
        super();
        // Keeps the base track handling, then shows the new track in the NavBar.
        playListConnection = new PlayListServiceConnection(){

            @Override
            public void onTrackChanged(Track track){
                super.onTrackChanged(track);
                NavBar.setTrack(track);
            }

        };
    }

    /**
     * Starts the image viewer with the list as the MEDIA_EXTRA extra. If starting fails, a toast
     * shows the message and the method returns before the slide transition is set, so no animation
     * override is applied.
     */
    private void showImageList(ImageList imageList){
        try {
            Intent imageIntent = new Intent(MainActivity.this, ImageViewerActivity.class);
            imageIntent.putExtra("MEDIA_EXTRA", imageList);
            MainActivity.this.startActivity(imageIntent);
        }catch(Exception e){
            Toast.makeText(MainActivity.this, "fail: " + e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void setNavBarActivity(String title) {
        NavBar.setActivity(title);
    }

    /**
     * Adds a SelectionFragment above whatever already fills the main frame. This activity is its
     * media and newsfeed listener, and the favourite entry is highlighted in the NavBar menu.
     */
    private void showSelectionFragment(){
        SelectionFragment selectionFragment = new SelectionFragment();
        selectionFragment.mediaOpenListener = this;
        selectionFragment.newsfeedListener = this;
        NavBar.setChoiceMenu(MenuActivity.MenuIlluminator.FAVORITE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The slide-from-right animation is used only when the newsfeed is on top. On first launch
        // no fragment exists yet, so no custom animation is set.
        String currentFragmentTag = getTopFragmentTag();
        if(currentFragmentTag.equals("NewsfeedFragment")){
            transaction.setCustomAnimations(R.anim.slide_in_right,R.anim.slide_out_left);
        }

        // The fragment is added, not replaced, and gets no back stack entry, so earlier fragments
        // stay in the manager and getTopFragmentTag reads the newest one.
        transaction.add(R.id.main_frame_layout, selectionFragment, "SelectionFragment");
        transaction.commit();
    }

    /**
     * Returns the tag of the last fragment in the manager's list, or an empty string when the list
     * is null or empty, so callers can call equals on the result in those cases.
     */
    private String getTopFragmentTag(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        final Fragment currentFragment = (fragments == null || fragments.isEmpty())?
                null: fragments.get(fragments.size()-1);
        final String currentFragmentTag = currentFragment == null? "": currentFragment.getTag();
        return currentFragmentTag;
    }

    private void showNewsfeedFragment(){
        NewsfeedFragment newsfeedFragment = new NewsfeedFragment();
        newsfeedFragment.openMediaListener = this;
        newsfeedFragment.mySelectionListener = this;
        NavBar.setChoiceMenu(MenuActivity.MenuIlluminator.NEWS);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Coming back from the selection screen slides the opposite way: in from the left and out
        // to the right.
        String currentFragmentTag = getTopFragmentTag();
        if(currentFragmentTag.equals("SelectionFragment")){
            transaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
        }

        transaction.add(R.id.main_frame_layout, newsfeedFragment, "NewsfeedFragment");
        transaction.commit();
    }

    /**
     * Dispatches on the runtime type of the media. A type that matches none of the four branches
     * is ignored.
     */
    @Override
    public void onOpenMedia(Media media) {
        // An Image loads its ImageList asynchronously first. On failure only a warning is logged
        // and nothing opens.
        if (media instanceof Image) {
            ((Image) media).loadImageList().then(new PromiseAction() {
                @Override
                public void call(Object imageList) {
                    showImageList((ImageList) imageList);
                }
            }).fail(new PromiseAction() {
                @Override
                public void call(Object exception) {
                    Log.w("MainActivity", "Could not load ImageList: " + exception.toString());
                    ((Exception) exception).printStackTrace();
                }
            });
        } else if (media instanceof ImageList) {
            showImageList((ImageList) media);
        } else if (media instanceof MusicList) {
            MusicList musicList = (MusicList) media;
            MusicListFragment fragment = new MusicListFragment();

            fragment.musicList = musicList;
            // Unlike the feed fragments, the music list goes on the back stack, so Back removes it
            // with the reverse slide given by the last two animation ids.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(
                    R.anim.slide_in_right, R.anim.slide_out_left,  // enter animations
                    R.anim.slide_in_left, R.anim.slide_out_right  // back animations
            ).add(R.id.main_frame_layout, fragment,  "MusicListFragment").addToBackStack("MusicListFragment").commit();

        } else if (media instanceof Video) {
            Video video = (Video) media;
            // Same failure handling as showImageList: a toast, then an early return that skips the
            // transition.
            try {
                Intent intent = new Intent(MainActivity.this, VideoPlayerActivity.class);
                intent.putExtra("MEDIA_EXTRA", video);
                MainActivity.this.startActivity(intent);
            }catch(Exception e){
                Toast.makeText(MainActivity.this, "fail: " + e.getMessage(), Toast.LENGTH_LONG).show();
                e.printStackTrace();
                return;
            }
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onOpenNewsfeed(){
        showNewsfeedFragment();
    }

    @Override
    public void onSelectionOpened(){
        showSelectionFragment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_bar_container:
                // A nav bar click toggles the player only while the connection reports playback.
                if (playListConnection.playing) {
                    FragmentManager manager = getSupportFragmentManager();

                    // The player counts as open only when it is the newest back stack entry. With
                    // an empty stack the index is -1 and a new player is added. With
                    // MusicListFragment then MusicPlayerFragment on the stack, the index is 1, the
                    // name matches, and the pop closes the player.
                    final int playerFragmentIndex = manager.getBackStackEntryCount() - 1;
                    if(playerFragmentIndex >= 0 && (manager.getBackStackEntryAt(playerFragmentIndex).getName().equals("MusicPlayerFragment"))){
                        getSupportFragmentManager().popBackStack();
                    }else {
                        MusicPlayerFragment musicPlayerFragment = new MusicPlayerFragment();
                        getSupportFragmentManager().beginTransaction().setCustomAnimations(
                                R.anim.slide_in_bottom, R.anim.no_animation,
                                R.anim.no_animation, R.anim.slide_out_bottom
                        ).add(R.id.main_frame_layout, musicPlayerFragment, "MusicPlayerFragment").addToBackStack("MusicPlayerFragment").commit();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        setContentView(R.layout.main_activity_layout);

        NavBar.setHostActivity(this);


        ViewType viewType = (ViewType) getIntent().getSerializableExtra("type");
        // A missing "type" extra falls back to NEWSFEED.
        viewType = viewType == null? ViewType.NEWSFEED: viewType;

        switch (viewType) {
            case NEWSFEED: {
                showNewsfeedFragment();
                break;
            }
            case SELECTION: {
                showSelectionFragment();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Paired with startAndBind in onResume, so the connection is held only between resume and
        // pause.
        PlayListService.stopAndUnbind(this, playListConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PlayListService.startAndBind(this, playListConnection);
    }

}
