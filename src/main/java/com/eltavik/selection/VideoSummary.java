package com.eltavik.selection;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.R;
import com.eltavik.model.Video;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Summary of a video, showing its preview image and the shared logo, author, title and description
 * fields.
 */
public class VideoSummary extends MediaSummary<Video>  {

    /**
     * Image view that will contain the image preview stored in the model.
     */
    private ImageView preview;

    @Override
    protected final int getLayoutId(ViewType viewType) {
        // The view type picks the layout; an unmatched value returns 0, which is not a valid
        // layout id.
        switch (viewType) {
            case LIKE:
                return R.layout.video_summary_layout;

            case NEWS:
                return R.layout.video_news_layout;
        }

        return 0;
    }

    @Override
    protected void setupView(View layout) {
        // The layout chosen for every view type must contain all five of these ids.
        preview = (ImageView) layout.findViewById(R.id.video_summary_preview);
        logo = (CircleImageView) layout.findViewById(R.id.video_summary_logo);
        author = (TextView) layout.findViewById(R.id.video_summary_author);
        title = (TextView) layout.findViewById(R.id.video_summary_title);
        description = (TextView) layout.findViewById(R.id.video_summary_description);
    }

    /**
     * Constructor. Just to fill the image view. Methods for the other.
     * @param context context of the activity containing the view.
     * @param parent parent view group of the summary.
     * @param viewType layout to use to display the medias.
     */
    public VideoSummary(Context context, ViewGroup parent, ViewType viewType) {
        super(context, parent, viewType);

    }

    /**
     * Set the media to be displayed in the summary.
     * @param video part of the media that must be shown in the summary.
     */
    @Override
    public void setMedia(Video video) {
        super.setMedia(video);
        // The stored url has no scheme, so "http:" is added in front; the placeholder and the
        // error image use the same drawable.
        Picasso.with(getContext()).load("http:" + video.coverUrl)
                .error(R.drawable.video_load)
                .placeholder(R.drawable.video_load).into(preview, new Callback() {

            @Override
            public final void onSuccess() {

            }

            @Override
            public final void onError() {
                // The media is read again here because the holder may have been rebound to another
                // video by the time loading fails.
                Log.e("VideoSummary", "Fail to load image for " + getMedia().uuid);
            }
        });
    }



}
