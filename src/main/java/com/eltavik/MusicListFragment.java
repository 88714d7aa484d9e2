/*
 * Shows one music list and starts playback from it. onCreateView shows only the loader overlay,
 * then a promise chain loads the list, fills in the title and author, loads the tracks, and on the
 * UI thread adds one row per track before showing every child except the overlay. The cover URL is
 * loaded three times with Picasso: blurred, plain, and blurred and tinted as the list background.
 * The fragment binds to PlayListService in onResume and unbinds in onPause. ListServiceConnection
 * keeps playService set only while bound, and the click handlers do nothing while it is null.
 */
package com.eltavik;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.darylteo.rx.promises.java.Promise;
import com.darylteo.rx.promises.java.functions.PromiseAction;
import com.darylteo.rx.promises.java.functions.RepromiseFunction;
import com.eltavik.helper.TrackedFragment;
import com.eltavik.model.MusicList;
import com.eltavik.model.Track;
import com.eltavik.service.player.PlayListService;
import com.eltavik.service.player.PlayListServiceConnection;
import com.eltavik.utils.BlurTransformation;
import com.eltavik.utils.ColorFilterTransformation;
import com.eltavik.viewer.MusicListAdapter;
import com.eltavik.viewer.MusicRow;
import com.eltavik.widget.NavBar;
import com.eltavik.widget.PicassoListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class MusicListFragment extends TrackedFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Must be assigned before onCreateView runs, because onCreateView calls load() and reads
     * coverUrl on it; this class never assigns it.
     */
    MusicList musicList;

    View rootView;
    private PicassoListView trackListView;
    /**
     * Its rows are added only by AddTrackRowsTask, so the click handlers see only tracks whose
     * loading has finished.
     */
    MusicListAdapter adapter;

    private ImageView backCover , coverImage;
    private ImageView backCoverView;
    RelativeLayout loaderOverlay;
    TextView titleView , authorView;
    private ImageView closeButton;
    private TextView shuffleView;
    private NavBar navBar;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; onClick and onItemClick
     * return early while it is null.
     */
    PlayListService playService;

    /**
     * One instance is passed to both startAndBind and stopAndUnbind, so each unbind matches the
     * earlier bind.
     */
    public PlayListServiceConnection serviceConnection = new ListServiceConnection(this);

    /**
     * Hides every direct child of rootView except loaderOverlay; the cast requires the layout root
     * to be a ViewGroup.
     */
    private void showLoader() {
        ViewGroup vg = (ViewGroup) rootView;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            v.setVisibility(v == loaderOverlay ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.music_list_fragment_layout, container, false);
        trackListView = (PicassoListView) rootView.findViewById(R.id.track_list_view);
        coverImage = (ImageView) rootView.findViewById(R.id.playlistCover);
        loaderOverlay = (RelativeLayout) rootView.findViewById(R.id.viewer_loader_overlay);
        titleView = (TextView) rootView.findViewById(R.id.playListTitle);
        authorView = (TextView) rootView.findViewById(R.id.playListAuthor);
        closeButton = (ImageView) rootView.findViewById(R.id.buttonClose);
        shuffleView = (TextView) rootView.findViewById(R.id.shuffle);
        // Looked up in the container passed in, not in the inflated view, so container must be
        // non-null here.
        navBar = (NavBar) container.findViewById(R.id.nav_bar);
        backCover = (ImageView) rootView.findViewById(R.id.backCover);
        backCoverView = (ImageView) rootView.findViewById(R.id.backCover);



        // The adapter is attached while still empty; rows are appended after loading and shown
        // through notifyDataSetChanged.
        adapter = new MusicListAdapter(this);
        trackListView.setAdapter(adapter);
        trackListView.setOnItemClickListener(this);

        closeButton.setOnClickListener(this);
        shuffleView.setOnClickListener(this);

        final FragmentActivity activity = getActivity();
        // AddTrackRowsTask reverses this only on success; if loading fails, only the error is
        // logged and the overlay stays visible.
        this.showLoader();
        // Step order: load() resolves, LoadTracksFunction writes the header and returns the
        // loadTracks() promise, ShowTracksAction runs once that resolves, and fail is attached at
        // the end of the chain.
        musicList.load()
            .then(new LoadTracksFunction(this))
            .then(new ShowTracksAction(this, activity))
            .fail(new LogLoadErrorAction(this));

        // load covers
        Picasso.with(activity).load("http:"+musicList.coverUrl).transform(new BlurTransformation(60)).into(backCover, null);

        Picasso.with(activity).load("http:"+musicList.coverUrl).placeholder(R.drawable.music_load).error(R.drawable.music_load).into(coverImage, null);

        // Blur first, then the grey color filter, on the same cover; PicassoListView is the load
        // target, so the image goes to the list itself.
        RequestCreator listBackground = Picasso.with(activity).load("http:"+musicList.coverUrl).transform(new BlurTransformation(60)).transform(new ColorFilterTransformation(getResources().getColor(R.color.music_grey_listfilter)));
        listBackground.into(trackListView);
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Bound on every resume and unbound on every pause, so playService is usable only while
        // the fragment is resumed.
        PlayListService.startAndBind(activity, serviceConnection);
    }

    @Override
    public final void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        PlayListService.stopAndUnbind(activity, serviceConnection);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener and are told apart by reference.
        if (v == closeButton) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        else if (v == shuffleView) {
            // The first row is used as a probe for whether this list is already the service's
            // playlist.
            MusicRow topRow = (MusicRow) adapter.getItem(0);
            if (topRow == null || playService == null)
                return;

            // only start a new playlist if the top track is not in the current playlist
            if (!playService.containsTrack(topRow.getTrack())) {
                // clear playlist
                playService.clearPlaylist();

                // enqueue all tracks
                for (int i = 0, size = adapter.getCount(); i < size; i++) {
                    Track trackRow = ((MusicRow) adapter.getItem(i)).getTrack();
                    playService.enqueue(trackRow);
                }
            }

            // Unlike onItemClick, no reset is done and no particular track is chosen; playNext
            // picks what plays.
            playService.setHistoryMode(true);
            playService.playNext();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (playService == null)
            return;

        final MusicRow trackRow = (MusicRow) adapter.getItem(position);
        Track track = trackRow.getTrack();
        // reset runs before the membership check, so it also happens when the current queue is
        // kept.
        playService.reset();

        // only start a new playlist if the clicked track is not in the current playlist
        if (!playService.containsTrack(track)) {
            // clear playlist
            playService.clearPlaylist();

            // enqueue all tracks
            for (int i = 0, size = adapter.getCount(); i < size; i++) {
                Track trackRow2 = ((MusicRow) adapter.getItem(i)).getTrack();
                playService.enqueue(trackRow2);
            }
        }
        // Plays the tapped track whether the queue was rebuilt or kept as it was.
        playService.playTrack(track);
    }

    /**
     * Only logs the failure; the list stays empty and the loader overlay stays shown.
     */
    static class LogLoadErrorAction implements PromiseAction<Exception>
    {
        final MusicListFragment fragment;

        LogLoadErrorAction(final MusicListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public final void call(Exception e) {
            Log.w("MusicListFragment", "Load error: " + e.toString(), e);
        }
    }

    static class ShowTracksAction implements PromiseAction<Void>
    {
        final MusicListFragment fragment;
        final Activity activity;

        ShowTracksAction(final MusicListFragment fragment, final Activity activity) {
            super();
            this.fragment = fragment;
            this.activity = activity;
        }

        @Override
        public final void call(final Void v) {
            // Rows and views are changed only through runOnUiThread, because Android allows view
            // changes only on the UI thread.
            this.activity.runOnUiThread(new AddTrackRowsTask(this));
        }

        static class AddTrackRowsTask implements Runnable
        {
            final ShowTracksAction owner;

            AddTrackRowsTask(final ShowTracksAction owner) {
                super();
                this.owner = owner;
            }

            @Override
            public void run() {
                // Appends to the existing rows rather than replacing them, so each run adds every
                // track of the list again.
                for (Track track : owner.fragment.musicList.tracks) {
                    owner.fragment.adapter.rows.add(new MusicRow(owner.activity, track));
                }
                owner.fragment.adapter.notifyDataSetChanged();
                // show everything but the loader overlay
                ViewGroup vg = (ViewGroup)owner.fragment.rootView;
                // This is the reverse of showLoader: every child becomes VISIBLE and the overlay
                // becomes GONE.
                for (int i = 0; i < vg.getChildCount(); ++i) {
                    View v = vg.getChildAt(i);
                    boolean visible = v != owner.fragment.loaderOverlay;
                    v.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    static class LoadTracksFunction implements RepromiseFunction<Void, Void>
    {
        final MusicListFragment fragment;

        LoadTracksFunction(final MusicListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public final Promise<Void> call(final Void v) {
            this.fragment.titleView.setText(this.fragment.musicList.getTitle());
            // author is optional; when it is null, authorView keeps whatever text the layout gave
            // it.
            if (this.fragment.musicList.author != null) {
                this.fragment.authorView.setText(this.fragment.musicList.author.getName());
            }
            // Returning this promise makes the next then wait until the tracks are loaded.
            return this.fragment.musicList.loadTracks();
        }
    }

    /**
     * Reads position and duration every 500 ms while the connection reports playing; each pass
     * posts a fresh instance.
     */
    static class PollingLoop implements Runnable
    {
        final MusicListFragment fragment;

        PollingLoop(final MusicListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.playService != null) {
                final long currentPosition = fragment.playService.getCurrentPosition();
                final long duration = fragment.playService.getDuration();
            }
            if (fragment.serviceConnection.playing) {
                // new Handler() binds to the calling thread's Looper, so the next pass runs on the
                // same thread; the chain ends the first time playing is false.
                new Handler().postDelayed(new PollingLoop(fragment), 500L);
            }
        }
    }

    static class ListServiceConnection extends PlayListServiceConnection
    {
        final MusicListFragment fragment;

        ListServiceConnection(final MusicListFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public final void onTrackChanged(final Track track) {
            // The adapter gets the playing track so rows can mark it when they are redrawn.
            fragment.adapter.currentTrack = track;
            fragment.adapter.notifyDataSetChanged();
        }

        @Override
        public final void onServiceConnected(final PlayListService playService) {
            fragment.playService = playService;
        }

        @Override
        public final void onServiceDisconnected() {
            fragment.playService = null;
        }

        @Override
        public final void onPlaybackStarted() {
            if (fragment.playService != null) {
                final long currentPosition = fragment.playService.getCurrentPosition();
                final long duration = fragment.playService.getDuration();
            }
            // The polling chain starts only if playing is already true at this callback.
            if (fragment.serviceConnection.playing) {
                new Handler().postDelayed(new PollingLoop(fragment), 500L);
            }
        }
    }
}
