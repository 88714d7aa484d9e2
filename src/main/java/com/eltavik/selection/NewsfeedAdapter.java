/*
 * Feeds a stack of media cards: setMediaList turns each Image, ImageList, MusicList or Video into
 * its matching summary view with the LIKE layout, and getView hands those prebuilt views out by
 * position. Views are built eagerly, one per item, and are not recycled, so every card stays in
 * memory while the list is set. setMediaList does not notify observers; notifyDataChanged walks
 * the registered DataSetObserver list for that.
 */
package com.eltavik.selection;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

import com.eltavik.model.Image;
import com.eltavik.model.ImageList;
import com.eltavik.model.Media;
import com.eltavik.model.MusicList;
import com.eltavik.model.Video;

import java.util.ArrayList;
import java.util.List;

public class NewsfeedAdapter implements Adapter
{
	private ArrayList<DataSetObserver> observers;
	private ArrayList<MediaSummary> summaries;
	private Context context;
	private CustomStackView stackView;
	
	public NewsfeedAdapter(Context context, CustomStackView stackView)
	{
		this.context = context;
		this.stackView = stackView;
		this.observers = new ArrayList<DataSetObserver>();
		this.summaries = new ArrayList<MediaSummary>();
	}
	
	public final void notifyDataChanged()
	{
		for(DataSetObserver observer : this.observers)
		{
			observer.onChanged();
		}
	}
	
	public final void setMediaList(List<Media> mediaList)
	{
		// Old cards are dropped before the rebuild, and items of any other Media type are skipped,
		// so getCount can be smaller than the size of mediaList.
		this.summaries.clear();
		for(Media m : mediaList)
		{
			if(m instanceof Image)
			{
				Image image = (Image)m;
				ImageSummary summary = new ImageSummary(this.context, null, MediaSummary.ViewType.LIKE);
				summary.setMedia(image);
				this.summaries.add(summary);
			}
			else if(m instanceof ImageList)
			{
				ImageList imageList = (ImageList)m;
				ImageListSummary summary = new ImageListSummary(this.context, null, MediaSummary.ViewType.LIKE);
				summary.setMedia(imageList);
				this.summaries.add(summary);
			}
			else if(m instanceof MusicList)
			{
				MusicList musicList = (MusicList)m;
				MusicListSummary summary = new MusicListSummary(this.context, null, MediaSummary.ViewType.LIKE);
				summary.setMedia(musicList);
				this.summaries.add(summary);
			}
			else if(m instanceof Video)
			{
				Video video = (Video)m;
				VideoSummary summary = new VideoSummary(this.context, null, MediaSummary.ViewType.LIKE);
				summary.setMedia(video);
				this.summaries.add(summary);
			}
		}
	}
	
	@Override
	public int getCount()
	{
		return this.summaries.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.summaries.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are just positions, and hasStableIds reports false because they change whenever the
		// list is rebuilt.
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Tells the host not to recycle these views, which matches getView ignoring convertView
		// for valid positions.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View result;
		if(position < this.summaries.size() && position >= 0)
		{
			result = this.summaries.get(position);
			
			// Resize view to match parent size
			int height = parent.getMeasuredHeight();
			int width = parent.getMeasuredWidth();
			
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
			result.setLayoutParams(params);
		}
		else if(position >= this.summaries.size())
		{
			result = null;
		}
		else
		{
			result = convertView;
		}
		
		return result;
	}

	@Override
	public int getViewTypeCount()
	{
		return 0;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public boolean isEmpty()
	{
		return this.summaries.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		// Duplicates are not filtered, so an observer registered twice is notified twice and must
		// be unregistered twice.
		this.observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		this.observers.remove(observer);
	}
}
