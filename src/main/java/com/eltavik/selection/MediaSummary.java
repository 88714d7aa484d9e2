/*
 * Base card that inflates a subclass-chosen layout in its constructor and fills the title,
 * description and author views that media cards share. The constructor calls getLayoutId, then
 * setupView, then adds the inflated view as a child. Subclasses must therefore set their view
 * fields in setupView before setMedia is used.
 */
package com.eltavik.selection;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltavik.R;
import com.eltavik.model.Author;
import com.eltavik.model.Media;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class MediaSummary<T extends Media>
		extends RelativeLayout
{
	public enum ViewType
	{
		LIKE,
		NEWS
	}
	
	// Shared member
	protected CircleImageView logo = null;
	protected TextView author = null;
	protected TextView title = null;
	protected TextView description = null;
	protected T media;
	
	private String authorFormat;
	
	public MediaSummary(Context context, ViewGroup parent, ViewType type)
	{
		super(context, null);
		
		// With no parent given, the card itself supplies layout params for inflation; attachToRoot
		// is false, so addView below does the attaching.
		if(parent == null)
			parent = this;
		
		// Set formater
		Resources resources = context.getResources();
		this.authorFormat = resources.getString(R.string.summary_format_author);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(this.getLayoutId(type), parent, false);
		this.setupView(view);
		this.addView(view);
	}
	
	protected abstract int getLayoutId(ViewType type);
	
	protected abstract void setupView(View view);
	
	public T getMedia()
	{
		return this.media;
	}
	
	public void setMedia(T media)
	{
		this.media = media;
		
		// Subclass layouts may lack a title or description, so these are null-checked, while
		// author is used unchecked and must be set by setupView.
		if(this.title != null) this.title.setText(media.getTitle());
		if(this.description != null) this.description.setText(media.getDescription());
		
		Author mediaAuthor = media.author;
		
		String logoUrl = null;
		String authorName = null;
		
		if(mediaAuthor != null)
		{
			authorName = mediaAuthor.getName();
			logoUrl = mediaAuthor.getDisplayName();
		}
		
		if(authorName == null)
			authorName = "LUMENFEED";
		
		this.author.setText(String.format(this.authorFormat, authorName));
		if(logoUrl != null) Picasso.with(getContext()).load("http:" + logoUrl).into(this.logo, null);
		
	}

}
