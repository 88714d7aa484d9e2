/*
 * Music list card: the base constructor inflates the LIKE or NEWS layout and hands it to
 * setupView, which binds title, author, logo and the music-only views. setMedia fills the shared
 * fields through the base class and then loads the cover. No description view is bound, so the
 * base class leaves the description unset.
 */
package com.eltavik.selection;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.R;
import com.eltavik.model.MusicList;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Card for a MusicList whose cover art comes from its coverUrl field.
 */
public class MusicListSummary
		extends MediaSummary<MusicList>
{
	private View root;
	private TextView category;
	private ImageView cover;
	private ImageView icon;
	private ImageView play;
	
	public MusicListSummary(Context context, ViewGroup parent, ViewType type)
	{
		super(context, parent, type);
	}

	@Override
	protected final int getLayoutId(ViewType type)
	{
		int layoutId = 0;
		
		switch(type)
		{
			case LIKE:
				layoutId = R.layout.music_list_summary_layout;
				break;
				
			case NEWS:
				layoutId = R.layout.music_list_news_layout;
				break;
		}
		
		return layoutId;

	}

	@Override
	protected void setupView(View view)
	{
		// This runs inside the superclass constructor, before this class's field initializers, so
		// these fields must not be given initializers or the values set here would be reset.
		this.root = view;
		this.title = (TextView)view.findViewById(R.id.music_summary_title);
		this.author = (TextView)view.findViewById(R.id.music_summary_author);
		this.category = (TextView)view.findViewById(R.id.music_summary_category);
		this.icon = (ImageView)view.findViewById(R.id.music_summary_icon);
		this.logo = (CircleImageView)view.findViewById(R.id.music_summary_logo);
		this.cover = (ImageView)view.findViewById(R.id.music_summary_cover);
		this.play = (ImageView)view.findViewById(R.id.music_summary_play);
	}
	
	@Override
	public void setMedia(MusicList media)
	{
		// Title and author are filled before the cover load starts; the placeholder shows while
		// the image downloads and the error image shows if the load fails.
		super.setMedia(media);
		
		// coverUrl is treated as a scheme-relative image URL and gets "http:" like other model
		// URLs. The cover stays unloaded when it is null.
		if(media.coverUrl != null)
			Picasso.with(getContext()).load("http:" + media.coverUrl)
				.placeholder(R.drawable.music_load)
				.error(R.drawable.music_load)
				.into(this.cover, null);
	}
}
