package com.eltavik.selection;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.eltavik.MainActivity;
import com.eltavik.R;
import com.eltavik.api.InspirationsAPI;
import com.eltavik.api.NewsAPI;
import com.eltavik.api.NewsAPI$PaginationType;
import com.eltavik.database.PreferenceDatabase;
import com.eltavik.helper.TrackedFragment;
import com.eltavik.model.Media;
import com.eltavik.model.api.InspirationsResponse;
import com.eltavik.model.api.NewsResponse;
import com.eltavik.utils.Utils;
import com.mugen.Mugen;
import com.mugen.MugenCallbacks;

import it.carlom.stikkyheader.core.StikkyHeader;
import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.util.List;

/**
 * This fragment displays the list of inspirations.
 *
 */
public class SelectionFragment extends TrackedFragment implements MugenCallbacks {

    /* ___________________________________ DATA MEMBERS ___________________________________ */

    /**
     * Listener when user clicks on a media summary.
     */
    public OnOpenMediaListener mediaOpenListener;

    /**
     * Listener when user clicks on the newsfeed indicator.
     */
    public SelectionFragment$OnOpenNewsfeedListener newsfeedListener;

    /**
     * This adapter handles the list with all the medias.
     */
    SelectionListAdapter adapter;

    /**
     * The root view layout.
     */
    RelativeLayout rootLayout;

    /**
     * Bar displaying the amount of pending news in the newsfeed.
     */
    @Bind(R.id.back_to_selector_bar) RelativeLayout headerBar;

    /**
     * Header text in above news bar.
     */
    @Bind(R.id.available_news) TextView headerBarText;

    /**
     * Format of text to show in the newsfeed header.
     */
    @BindString(R.string.back_to_selector_text) String newsFormat;

    /**
     * Height of the header bar.
     */
    @BindDimen(R.dimen.back_to_selector_bar_height) int headerHeight;

    /**
     * List of media items.
     */
    @Bind(R.id.news_stack_view) RecyclerView listView;

    /**
     * This view is displayed while the app is loading.
     */
    @Bind(R.id.viewer_loader_overlay) RelativeLayout loaderProgressCircle;

    /**
     * This view is displayed when no more selection is available.
     */
    @Bind(R.id.empty) RelativeLayout emptyContainer;

    /**
     * Indicates that the content is very probably loading something.
     */
    boolean loading = false;

    /**
     * Sort value of the last received items. It can be null because:
     * -> Not initialized.
     * -> Sort value of the first items.
     */
    String lastSortValue = null;

    /**
     * Amount of inspiration received until now.
     */
    int inspirationTotal = 0;

    /**
     * Indicate that there is no more inspirations to load.
     */
    boolean noMoreInspirations = false;

    private StikkyHeader stikkyHeader;

    /* ___________________________________ FRAGMENT METHODS ___________________________________ */

    /**
     * Called when the view should be created, to setup the layout.
     *
     * @param inflater tool used to get the view from a predefined xml file.
     * @param container parent view that will contain the view of this fragment.
     * @return the base view to display in the fragment.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {

        // Inflate interface from xml.
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.my_selection_fragment_layout, container, false);
        // Binds the annotated views, string and dimension from the inflated layout; every field
        // used below (listView, headerBar, headerHeight) is null until this runs.
        ButterKnife.bind(this, rootLayout);

        MainActivity.setNavBarActivity(getString(R.string.my_selection_activity_title));

        // Initialize the list view.
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        // The spacing decoration gets a null context when the fragment has no host, so its dp-to-px conversion
        // runs without a context in that case.
        listView.addItemDecoration(new SelectionFragment$PaddingItemDecoration(getContext()));
        adapter = new SelectionListAdapter(this);
        listView.setAdapter(adapter);
        // Registers this fragment as the load-more callback; Mugen polls isLoading() and hasLoadedAllItems() before
        // calling onLoadMore(), so those flags gate every page request.
        Mugen.with(listView, this).loadMoreOffset(2).start();

        // The sticky header needs headerHeight, which is only set by the bind call above, so this
        // must stay after ButterKnife.bind.
        stikkyHeader = StikkyHeaderBuilder.a(listView).a(headerBar).a(headerHeight).a();

        // Display the loading animation, the header bar is left as it is.
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View view = rootLayout.getChildAt(i);

            if (view == headerBar)
                continue;

            if (view == loaderProgressCircle)
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }

        // Load the first inspirations.
        loadInspirations(null, 0);

        return rootLayout;
    }

    /**
     * Called when fragment must be displayed again.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Start a call to refresh the newsfeed indicator.
        String news = PreferenceDatabase.getInstance(getActivity()).getNewsfeedLastPage();
        // With no stored newsfeed page, items are fetched after the start; otherwise only items
        // before the stored page, which are the unread ones.
        NewsAPI.getNews(news, news == null ? NewsAPI$PaginationType.AFTER : NewsAPI$PaginationType.BEFORE).then(new PromiseAction<NewsResponse>() {

            /**
             * Listener when we successfully retrieve the amount of new items in the newsfeed.
             * @param response contains the new items count.
             */
            @Override
            public final void call(NewsResponse response) {
                int newItems = response.items.size();
                headerBarText.setText(String.format(newsFormat, newItems));
                // With no new items, the text slides out over 500 ms and the bar is hidden at
                // once, before the slide has finished.
                if (newItems == 0) {
                    YoYo.AnimationComposer composer = YoYo.with(Techniques.SlideOutUp);
                    composer.duration(500);
                    composer.playOn(headerBarText);
                    headerBar.setVisibility(View.INVISIBLE);
                }
                else {
                    // The bar must be visible before the slide-in starts, or the animation would
                    // run on a hidden view.
                    headerBar.setVisibility(View.VISIBLE);
                    YoYo.AnimationComposer composer = YoYo.with(Techniques.SlideInDown);
                    composer.duration(500);
                    composer.playOn(headerBarText);
                }
            }
        });
    }

    /* ___________________________________ INTERACTION METHODS ___________________________________ */

    /**
     * When user clicks on the header bar text.
     */
    @OnClick(R.id.available_news)
    public void onHeaderBarClick() {
        if (newsfeedListener != null)
            newsfeedListener.onOpenNewsfeed();
    }

    @Override
    public final void onLoadMore() {
        // Paging stops once lastSortValue is null: the response gave no next cursor, or the first
        // page has not arrived yet.
        Log.d("SelectionFragment.q", "onLoadMore lastSortValue=" + lastSortValue + ", noMoreInspirations=" + noMoreInspirations);
        if (lastSortValue != null && !noMoreInspirations)
            loadInspirations(lastSortValue, 0);
    }

    @Override
    public final boolean isLoading() {
        Log.d("SelectionFragment.r", "isLoading " + loading);
        return loading;
    }

    @Override
    public final boolean hasLoadedAllItems() {
        Log.d("SelectionFragment.s", "hasLoadedAllItems " + noMoreInspirations);
        return noMoreInspirations;
    }

    /* ___________________________________ INSPIRATIONS ___________________________________ */

    /**
     * Load a bunch of inspirations.
     * @param sortValue sort value to load the items after, null for the first items.
     * @param retryCount number of retries already done after a failure.
     */
    private void loadInspirations(final String sortValue, final int retryCount) {

        // Remember that we are currently loading.
        loading = true;

        InspirationsAPI.getInspirations(sortValue).then(new PromiseAction<InspirationsResponse>() {

            /**
             * Listener when we fetch inspirations from the server.
             * @param response contains a list of new items to show.
             */
            public void call(InspirationsResponse response) {
                List<Media> items = response.items;
                // The next cursor replaces the previous one even when it is null, and a null value
                // ends paging in onLoadMore().
                lastSortValue = response.nextCursor;
                // A running count across pages; the empty-state view is hidden only after at least
                // one item has arrived.
                inspirationTotal += items.size();

                // If no inspiration is sent then the list is finished.
                noMoreInspirations = items.size() == 0;

                Log.d("inspirationTotal", "inspirationTotal: " + inspirationTotal);

                // Hide the progress circle, the header bar is left as it is.
                for (int i = 0; i < rootLayout.getChildCount(); i++) {
                    View view = rootLayout.getChildAt(i);

                    if (view == headerBar) continue;

                    // Show the content views.
                    if (view == loaderProgressCircle)
                        view.setVisibility(View.GONE);
                    else
                        view.setVisibility(View.VISIBLE);
                }

                // Add the received items and refresh the list.
                adapter.addMedia(items);
                // Notifies the whole list rather than the inserted range, so every visible row is
                // rebound after each page.
                adapter.notifyDataSetChanged();

                // If we have inspirations then remove the no more inspiration message.
                if (inspirationTotal > 0)
                    emptyContainer.setVisibility(View.GONE);

                // Cleared last, so Mugen cannot request another page while this one is being
                // applied.
                loading = false;
            }
        }).fail(new PromiseAction<Exception>() {

            /**
             * Listener when we fail to load inspirations.
             * @param e error containing message.
             */
            @Override
            public final void call(Exception e) {
                Log.d("loadInspirations", "Failed to load inspirations: " + e.getMessage());
                e.printStackTrace();

                // The host activity; the retry decision and the toast both depend on it.
                final Activity activity = getActivity();
                final int messageRes;

                // Should we retry or not?
                final boolean shouldRetry = retryCount < 5 && Utils.isNetworkAvailable(activity);

                // Display a message to notify the user.
                if (shouldRetry)
                    messageRes = R.string.connection_error_retry;
                else
                    messageRes = R.string.connection_error_long;
                // The failure callback may run off the main thread, so the toast is posted to the
                // UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
                    }
                });

                // Try to load data again, or not.
                if (shouldRetry) {
                    // Retries after 5 seconds with the same cursor; loading stays true meanwhile,
                    // so Mugen does not start a second request.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadInspirations(sortValue, retryCount + 1);
                        }
                    }, 5000);
                }
                else
                    loading = false;
            }
        });
    }

}
