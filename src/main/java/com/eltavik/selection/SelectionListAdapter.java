package com.eltavik.selection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.eltavik.model.Media;
import com.eltavik.model.MusicList;
import com.eltavik.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler view adapter of the selection list.
 */
public class SelectionListAdapter extends RecyclerView.Adapter {

    /**
     * Fragment displaying the list, notified when a media is clicked.
     */
    private SelectionFragment fragment;

    /**
     * Usefull to quickly access the fragment context.
     */
    private Context context;

    /**
     * Contains all the media to display.
     */
    private ArrayList<Media> media;

    /**
     * Creates the adapter.
     * @param fragment The fragment that will display the list.
     */
    public SelectionListAdapter(SelectionFragment fragment) {
        this.fragment = fragment;
        // The context is captured once here; the fragment must already be attached when the
        // adapter is built.
        this.context = fragment.getActivity();

        this.media = new ArrayList<>();

    }

    /**
     * Display a new view.
     * @param parent Parent layout used for resource.
     * @param type type of view to show.
     * @return the view to show with the viewType.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        MediaSummary summary = null;

        // These type codes must match the values returned by getItemViewType below: 0 image, 1 image list,
        // 2 music list, 3 video.
        switch (type) {
            case 0:
                summary = new ImageSummary(context, parent, MediaSummary.ViewType.NEWS);
                break;

            case 1:
                summary = new ImageListSummary(context, parent, MediaSummary.ViewType.NEWS);
                break;

            case 2:
                summary = new MusicListSummary(context, parent, MediaSummary.ViewType.NEWS);
                break;

            case 3:
                summary = new VideoSummary(context, parent, MediaSummary.ViewType.NEWS);
                break;

            // An unknown media type yields -1 from getItemViewType and ends up here, returning a null
            // holder.
            default:
                Log.e("SelectionListAdapter", "onCreateViewHolder viewType not handled: " + type);
                return null;
        }

        SelectionListAdapter$MediaSummaryHolder viewHolder = new SelectionListAdapter$MediaSummaryHolder(summary, fragment);

        return viewHolder;
    }

    /**
     * Fill data.
     * @param oldHolder The holder to put update with new data.
     * @param position the position in the list of this holder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder oldHolder, int position) {
        SelectionListAdapter$MediaSummaryHolder holder = (SelectionListAdapter$MediaSummaryHolder) oldHolder;

        // Positions index straight into the accumulated list, which only grows through addMedia.
        Media media = this.media.get(position);
        holder.summary.setMedia(media);
    }

    /**
     * Returns the size of the data array.
     * @return the number of elements stored in data.
     */
    @Override
    public final int getItemCount() {
        return media.size();
    }

    /**
     * Add media in the list.
     */
    public final void addMedia(List<Media> media) {

        // ----------------------------------------------------------------------
        // We store the media.
        // ----------------------------------------------------------------------

        for (Media m : media)
            this.media.add(m);
    }

    /**
     * Returns the type of view displayed in the given position.
     * @param position position in the list.
     * @return type of view displaye.
     */
    @Override
    public final int getItemViewType(int position) {
        // Compute the view type that must be displayed from data.
        Media media = this.media.get(position);
        int viewType = -1;
        // Checks are in order, so a media matching several types takes the first match.
        if (media instanceof Image)
            viewType = 0;
        else if (media instanceof ImageList)
            viewType = 1;
        else if (media instanceof MusicList)
            viewType = 2;
        else if (media instanceof Video)
            viewType = 3;
        return viewType;
    }
}
