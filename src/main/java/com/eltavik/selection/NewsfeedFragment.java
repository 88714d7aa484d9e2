/*
 * Drives a swipeable card deck of news media: view creation shows only a loader, fetches a page of
 * news from the cursor saved in PreferenceDatabase, and hands the items to NewsfeedAdapter and
 * CustomStackView. Swipes and the SelectorBar buttons both end in the stack view's callbacks; a
 * select saves the item as an inspiration and bumps the counter on the bar, and every swipe stores
 * the item's sort value as the resume cursor. When a card pops, a MusicList on the new top card
 * plays its first track through the bound PlayListService. An empty page or an exhausted deck
 * swaps in a ready layout and then opens the selection.
 */
package com.eltavik.selection;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.MainActivity;
import com.eltavik.R;
import com.eltavik.api.InspirationsAPI;
import com.eltavik.api.NewsAPI;
import com.eltavik.api.NewsAPI$PaginationType;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.helper.TrackedFragment;
import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.eltavik.model.Media;
import com.eltavik.model.MusicList;
import com.eltavik.model.Track;
import com.eltavik.model.api.NewsResponse;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayListServiceConnection;
import com.eltavik.utils.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Acts as its own listener for both the stack view and the selector bar; the public listener
 * fields are set by the host and may stay null, which every call site checks.
 */
public class NewsfeedFragment extends TrackedFragment implements CustomStackView.OnItemPopListener, CustomStackView.OnSwipeSelectListener, OnOpenMediaListener, SelectorBar$OnOpenClickListener, SelectorBar$OnRejectClickListener, SelectorBar$OnSelectClickListener {
    CustomStackView stackView;
    ViewGroup rootView;
    RelativeLayout loaderOverlay;
    NewsfeedAdapter adapter;
    /**
     * Count of items selected since the view was created; reset in onCreateView and pushed to the
     * selector bar after each select.
     */
    private int selectedCount;
    private SelectorBar selectorBar;
    public OnOpenMediaListener openMediaListener;
    public OnOpenMySelectionListener mySelectionListener;
    /**
     * Last successful page; null until the first load completes, and while null a swipe stores no
     * resume cursor.
     */
    NewsResponse newsResponse = null;
    /**
     * Set and cleared only by serviceConnection, so it is null before binding completes and after
     * a disconnect; each use checks it.
     */
    PlayListService playListService;
    public PlayListServiceConnection serviceConnection = new PlayListServiceConnection() {
        @Override
        public final void onServiceDisconnected() {
            NewsfeedFragment.this.playListService = null;
        }

        @Override
        public final void onServiceConnected(PlayListService playListService) {
            NewsfeedFragment.this.playListService = playListService;
        }
    };

    /**
     * Every view field and listener is wired before loadNews runs, because the load's callbacks
     * use rootView, loaderOverlay, adapter and stackView.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, android.os.Bundle savedInstanceState) {
        this.selectedCount = 0;
        MainActivity.setNavBarActivity(getString(R.string.news_selector_activity_title));
        this.rootView = (ViewGroup) layoutInflater.inflate(R.layout.news_selector_fragment_layout, viewGroup, false);
        this.loaderOverlay = (RelativeLayout) this.rootView.findViewById(R.id.viewer_loader_overlay);
        this.selectorBar = (SelectorBar) this.rootView.findViewById(R.id.selector_bar);
        this.selectorBar.setOnOpenClickListener(this);
        this.selectorBar.setOnRejectClickListener(this);
        this.selectorBar.setOnSelectClickListener(this);
        this.stackView = (CustomStackView) this.rootView.findViewById(R.id.news_stack_view);
        this.stackView.setOnOpenMediaListener(this);
        this.stackView.setOnSwipeSelectListener(this);
        this.stackView.setOnItemPopListener(this);
        this.stackView.setRootFragmentLayout((FrameLayout) this.rootView.findViewById(R.id.root_frame_layout));
        this.adapter = new NewsfeedAdapter(getActivity(), this.stackView);
        // Show only the loader overlay until the news are loaded
        for (int i = 0; i < this.rootView.getChildCount(); i++) {
            View childAt = this.rootView.getChildAt(i);
            childAt.setVisibility(childAt == this.loaderOverlay ? View.VISIBLE : View.GONE);
        }
        // A null stored cursor takes the AFTER branch in loadNews; the retry count starts at 0.
        loadNews(PreferenceDatabase.getInstance(getActivity()).getNewsfeedLastPage(), 0);
        return this.rootView;
    }

    private void loadNews(final String cursor, final int retryCount) {
        // Without a cursor the page is requested with AFTER pagination and reversed once it
        // arrives; with a cursor it is requested with BEFORE and kept in order.
        NewsAPI.getNews(cursor, cursor == null ? NewsAPI$PaginationType.AFTER : NewsAPI$PaginationType.BEFORE).then(new PromiseAction() {
            @Override
            public final void call(Object result) {
                NewsResponse newsResponse = (NewsResponse) result;
                NewsfeedFragment.this.newsResponse = newsResponse;
                List<Media> list = newsResponse.items;
                if (cursor == null) {
                    Collections.reverse(list);
                }
                // Hide the loader overlay and show everything else
                // The inverse of the loop in view creation: every child except the overlay becomes
                // visible.
                for (int i = 0; i < rootView.getChildCount(); i++) {
                    View childAt = rootView.getChildAt(i);
                    childAt.setVisibility(childAt != loaderOverlay ? View.VISIBLE : View.GONE);
                }
                // The adapter is filled before it is attached, so it already holds the list when
                // setAdapter runs.
                adapter.setMediaList(list);
                adapter.notifyDataChanged();
                // An empty page never attaches the adapter and goes straight to the ready layout.
                if (list.size() != 0) {
                    stackView.setAdapter(adapter);
                } else {
                    showReadyLayout();
                }
            }
        }).fail(new PromiseAction() {
            @Override
            public final void call(Object error) {
                Exception e = (Exception) error;
                e.printStackTrace();
                final Activity activity = NewsfeedFragment.this.getActivity();
                // Retry up to five times while the network is available
                final boolean retry = retryCount < 5 && Utils.isNetworkAvailable(activity);
                // Posted through runOnUiThread so the toast is shown from the UI thread whichever
                // thread runs the failure callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, retry ? R.string.connection_error_retry : R.string.connection_error_long, Toast.LENGTH_SHORT).show();
                    }
                });
                // retryCount starts at 0, so failures at counts 0 to 4 schedule another try; when
                // the attempt made at count 5 fails, only the long error toast shows and loading
                // stops.
                if (retry) {
                    // Each retry reuses the same cursor after a 5000 ms wait.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadNews(cursor, retryCount + 1);
                        }
                    }, 5000);
                }
            }
        });
    }

    @Override
    public final void onOpenMedia(Media media) {
        // Forwards only while a card is on top and the host has set a listener.
        if (this.stackView.hasCurrentItem() && this.openMediaListener != null) {
            this.openMediaListener.onOpenMedia(media);
        }
    }

    @Override
    public final void onSwipeSelect(boolean selected, Media media) {
        String sortValue;
        // The cursor is the sort value the last response maps to this media's uuid; it is saved
        // for rejects and selects alike, so the next view creation loads from this card's sort
        // value.
        if (this.newsResponse == null) {
            sortValue = null;
        } else {
            sortValue = this.newsResponse.sortValues.get(media.uuid);
        }
        if (sortValue != null) {
            PreferenceDatabase.getInstance(getActivity()).setNewsfeedLastPage(sortValue);
        }
        if (selected) {
            this.selectedCount++;
            // Save failures are only logged; the counter has already been raised and is not rolled
            // back.
            InspirationsAPI.saveInspiration(media).fail(new PromiseAction() {
                @Override
                public final void call(Object error) {
                    Log.e("NewsfeedFragment", ((Exception) error).toString());
                }
            });
            this.selectorBar.setSizeNews(this.selectedCount);
        }
    }

    @Override
    public final void onItemPop() {
        // The service is null until the connection is made, e.g. when the first page pops at once.
        if (this.playListService != null) {
            this.playListService.reset();
        }
        CustomStackView customStackView = this.stackView;
        // True once the index has reached the end of the adapter, e.g. 3 items with currentIndex
        // 3.
        boolean noCardsLeft = customStackView.adapter.getCount() == 0 || customStackView.adapter.getCount() <= customStackView.currentIndex;
        if (noCardsLeft) {
            showReadyLayout();
            return;
        }
        final Media currentItem = this.stackView.getCurrentItem();
        // Only a MusicList on the new top card starts playback; any other media leaves the player
        // reset.
        if (!(currentItem instanceof Image) && !(currentItem instanceof ImageList) && currentItem instanceof MusicList) {
            final MusicList musicList = (MusicList) currentItem;
            // The second promise is chained so the action below runs only after both the list and
            // its tracks load; a failure in either step reaches the fail handler.
            musicList.load().then(new RepromiseFunction() {
                @Override
                public final Object call(Object obj) {
                    return musicList.loadTracks();
                }
            }).then(new PromiseAction() {
                @Override
                public final void call(Object obj) {
                    // The first track is played; the playlist is cleared and reseeded with it only
                    // when the service does not already hold it.
                    Track track = musicList.tracks.get(0);
                    // Checked again because the service may disconnect while the tracks load.
                    if (playListService != null) {
                        playListService.reset();
                        if (!playListService.containsTrack(track)) {
                            playListService.clearPlaylist();
                            if (track != null) {
                                playListService.enqueue(track);
                            }
                        }
                        playListService.playTrack(track);
                    }
                }
            }).fail(new PromiseAction() {
                @Override
                public final void call(Object error) {
                    Exception e = (Exception) error;
                    Log.w("NewsfeedFragment", "Load error: " + e.toString(), e);
                }
            });
        }
    }

    final void showReadyLayout() {
        // Every child, the stack view and loader included, is replaced by the ready layout; the
        // view fields still point at the removed views.
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.selection_ready_layout, this.rootView, false);
        this.rootView.removeAllViews();
        this.rootView.addView(inflate);
        // After 1750 ms the host is asked to open the selection, the same path the open button
        // takes.
        this.rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewsfeedFragment.this.openMySelection();
            }
        }, 1750);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Bound here and unbound in onPause, so the service is only connected while the fragment
        // is resumed.
        PlayListService.startAndBind(getActivity(), this.serviceConnection);
    }

    @Override
    public final void onPause() {
        super.onPause();
        PlayListService.stopAndUnbind(getActivity(), this.serviceConnection);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onOpenClick() {
        openMySelection();
    }

    @Override
    public final void onRejectClick() {
        if (this.stackView.hasCurrentItem()) {
            CustomStackView customStackView = this.stackView;
            if (customStackView.adapter.getCount() > 0 && customStackView.adapter.getCount() >= customStackView.currentIndex && customStackView.hasCurrentItem()) {
                // The action is recorded before the drag starts, so it is already in place when
                // the card animates out.
                customStackView.pendingAction = CustomStackView.AnimationAction.REJECT;
                // The drag starts at the horizontal centre and the card is thrown to one third of
                // the width, e.g. on a 1080 px screen from 540 to 360, with the select state off.
                customStackView.startDrag(customStackView.currentView, customStackView.getScreenSize().x / 2, 0);
                int targetX = customStackView.getScreenSize().x / 3;
                customStackView.selectContainer.setSelectState(false);
                customStackView.animateOut(targetX, 0, false);
            }
        }
    }

    @Override
    public final void onSelectClick() {
        if (this.stackView.hasCurrentItem()) {
            CustomStackView customStackView = this.stackView;
            if (customStackView.adapter.getCount() > 0 && customStackView.adapter.getCount() >= customStackView.currentIndex && customStackView.hasCurrentItem()) {
                customStackView.pendingAction = CustomStackView.AnimationAction.SELECT;
                customStackView.startDrag(customStackView.currentView, customStackView.getScreenSize().x / 2, 0);
                // Mirror of reject: the target is two thirds of the width, e.g. 720 on a 1080 px
                // screen, with the select state on.
                int targetX = (customStackView.getScreenSize().x * 2) / 3;
                customStackView.selectContainer.setSelectState(true);
                customStackView.animateOut(targetX, 0, true);
            }
        }
    }

    public final void openMySelection() {
        if (this.mySelectionListener != null) {
            this.mySelectionListener.onSelectionOpened();
        }
    }

    /**
     * Implemented by the host; called from the open button and after the ready layout's delay.
     */
    public interface OnOpenMySelectionListener {
        void onSelectionOpened();
    }
}
