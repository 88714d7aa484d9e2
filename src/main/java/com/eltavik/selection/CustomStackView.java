/*
 * Shows the adapter's item at currentIndex as the top card and lets the user drag it away. Touch
 * down moves the card into an ItemSelectContainer on rootFragmentLayout and advances currentIndex.
 * Moves make the card follow the finger and fade in a like or cross overlay. On release, the card
 * slides off when its left margin passes a quarter of the screen width, and otherwise slides back.
 * onAnimationEnd then reports the choice or restores the index, and removes the container.
 * setAdapter and setRootFragmentLayout must both be called before touches arrive.
 */
package com.eltavik.selection;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltavik.R;
import com.eltavik.model.Media;

/**
 * This class displays a 'stack of cards' {@link View}s and lets cards gets removed
 * to reject or to select an item.
 *
 */
public class CustomStackView extends RelativeLayout implements View.OnTouchListener, View.OnClickListener, Animation.AnimationListener {
	/**
	 * getCurrentItem reads this without a null check, so setAdapter must run first.
	 */
	NewsfeedAdapter adapter;
	/**
	 * Passed back to the adapter as the convertView each time refreshTopView rebuilds the top
	 * card.
	 */
	MediaSummary currentView;
	int currentIndex = 0;
	/**
	 * Extra top margin for the dragged container. It stays 0 until the runnable posted by
	 * setAdapter sets it to 20.
	 */
	int stackOffset = 0;

	/**
	 * Non-null only from startDrag until onAnimationEnd, while a card is detached from this stack.
	 */
	ItemSelectContainer selectContainer;
	enum AnimationAction {
		SELECT,
		REJECT,
		CANCEL
	};
	/**
	 * Set on release and read in onAnimationEnd to choose between reporting a choice and stepping
	 * the index back.
	 */
	AnimationAction pendingAction;

	private OnOpenMediaListener openMediaListener;
	private OnSwipeSelectListener swipeSelectListener;
	private OnItemPopListener itemPopListener;

	private FrameLayout rootFragmentLayout;

	/**
	 * Raw screen coordinates of the touch that started the drag, used both for tap detection and
	 * for the exit slope.
	 */
	private int downX;
	private int downY;
	private boolean dragging;

	/**
	 * Finger position minus the card's margins at grab time, so the card keeps the same point
	 * under the finger while it moves.
	 */
	private int grabOffsetX;
	private int grabOffsetY;

	/**
	 * Rebuilds the top card whenever the adapter reports a change.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			refreshTopView();
		}

		@Override
		public void onInvalidated() {
		}
	};

	public CustomStackView(Context context, AttributeSet attrs) {
		super(context, attrs);

		dragging = false;
	}

	private void notifyItemPop () {
		if (itemPopListener != null) {
			itemPopListener.onItemPop();
		}
	}

	/**
	 * For example, a 1080-pixel-wide screen gives 270.
	 */
	private int getSelectDistance () {
		return getScreenSize().x / 4;
	}

	/**
	 * Asks the adapter for the view at currentIndex, reusing currentView. The view is detached
	 * from any current parent before it is added here, because a view may have only one parent.
	 */
	public final void refreshTopView () {
		if (adapter == null) {
			return;
		}

		currentView = (MediaSummary) adapter.getView(currentIndex, currentView, this);
		if (currentView != null) {
			currentView.setOnTouchListener(this);
			currentView.setOnClickListener(this);
			ViewGroup parent = (ViewGroup) currentView.getParent();
			if (parent != null) {
				parent.removeView(currentView);
			}
			addView(currentView);
		}
	}

	/**
	 * Slides the container to the screen's right edge, or to one card width past the left, along
	 * the line from the down point through the release point. The animation's end callback
	 * finishes the action.
	 */
	final void animateOut (int eventX, int eventY, boolean rightEscape) {
		if (selectContainer == null) {
			return;
		}

		int[] offset = new int[2];
		selectContainer.getLocationOnScreen(offset);

		int targetXOffset = getScreenSize().x;
		if (!rightEscape) {
			targetXOffset = -selectContainer.summary.getMeasuredWidth();
		}

		// Example: down at (100,500) and release at (400,400) give a slope of -1/3. With offset
		// (300,350) and targetX 1080, targetY becomes -1/3 * 780 + 350 = 90.
		float slope = ((float)(downY) - eventY) / ((float)(downX) - eventX);
		int targetX = targetXOffset;
		// The inner subtractions cancel, so this reduces to slope * (targetX - offset[0]) + offset[1]:
		// the card leaves along the finger's slope.
		int targetY = (int) (-slope * (eventX - (eventX - offset[0])) + targetX * slope + (eventY - (eventY - offset[1])));

		// slide it away
		TranslateAnimation anim = new TranslateAnimation(0, targetX - offset[0], 0, targetY - offset[1]);
		anim.setDuration(150);
		// setFillAfter keeps the card at its end position until onAnimationEnd removes the
		// container.
		anim.setFillAfter(true);
		anim.setAnimationListener(this);
		selectContainer.startAnimation(anim);
	}

	/**
	 * Ignores a touch on the card already being dragged or on a view that is not in this stack. It
	 * moves the card into a new container in rootFragmentLayout at the same position plus
	 * stackOffset.
	 */
	final void startDrag (MediaSummary selectedView, int x, int y) {
		if (selectContainer != null && selectedView == selectContainer.summary) {
			return;
		}

		if (selectedView.getParent() != this) {
			return;
		}

		dragging = true;

		final LayoutParams params = (LayoutParams) selectedView.getLayoutParams();
		grabOffsetX = x - params.leftMargin;
		grabOffsetY = y - params.topMargin;
		downX = x;
		downY = y;

		removeView(selectedView);
		// The index advances now; a cancelled drag steps it back in onAnimationEnd.
		setCurrentItemIndex(currentIndex + 1);

		selectContainer = new ItemSelectContainer(this, getContext());
		selectContainer.summary = selectedView;
		selectContainer.addView(selectedView, 0);
		rootFragmentLayout.addView(selectContainer);

		FrameLayout.LayoutParams newParams = (FrameLayout.LayoutParams) selectContainer.getLayoutParams();
		newParams.leftMargin = x - grabOffsetX;
		newParams.topMargin = y - grabOffsetY + stackOffset;
		// The right and bottom margins take up the rest of the root frame, so the container keeps
		// the card's measured size.
		newParams.rightMargin = rootFragmentLayout.getMeasuredWidth() - (newParams.leftMargin + selectContainer.summary.getMeasuredWidth());
		newParams.bottomMargin = rootFragmentLayout.getMeasuredHeight() - (newParams.topMargin + selectContainer.summary.getMeasuredHeight());
		selectContainer.setLayoutParams(newParams);
	}

	/**
	 * Returns false for the whole of a drag, even when items remain.
	 */
	public final boolean hasCurrentItem () {
		return !dragging && getCurrentItem() != null;
	}

	public NewsfeedAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Returns null once currentIndex reaches getCount(). The adapter's items are MediaSummary
	 * views, and the media is read from them.
	 */
	public Media getCurrentItem () {
		return currentIndex < adapter.getCount() ? ((MediaSummary) adapter.getItem(currentIndex)).getMedia() : null;
	}

	public int getCurrentItemIndex() {
		return currentIndex;
	}

	/**
	 * CANCEL steps currentIndex back so the returned card is on top again. SELECT and REJECT
	 * report the media and fire the pop listener. Every path clears dragging and removes the
	 * container.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (pendingAction == AnimationAction.CANCEL) {
			setCurrentItemIndex(currentIndex - 1);
		} else {
			if (selectContainer != null) {
				boolean select = pendingAction == AnimationAction.SELECT;
				Media item = selectContainer.summary.getMedia();
				if (swipeSelectListener != null) {
					swipeSelectListener.onSwipeSelect(select, item);
				}
				notifyItemPop();
			}
		}

		this.dragging = false;
		if (selectContainer != null) {
			rootFragmentLayout.removeView(selectContainer);
			selectContainer = null;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onClick(View view) {
		if (view instanceof MediaSummary) {
			Media currentMedia = ((MediaSummary) view).getMedia();
			if (openMediaListener != null) {
				openMediaListener.onOpenMedia(currentMedia);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public boolean onTouch(View v, MotionEvent event) {
		// Raw coordinates are screen-based, so they stay meaningful while the card moves between
		// this view and the root frame.
		int newPointerX = (int) event.getRawX();
		int newPointerY = (int) event.getRawY();
    	// ACTION_MASK drops the pointer-index bits, so only the kind of action is compared.
    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
    		case MotionEvent.ACTION_MOVE:
    			if (selectContainer != null) {
	    			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) selectContainer.getLayoutParams();
	    			params.leftMargin = newPointerX - grabOffsetX;
	    			params.topMargin = newPointerY - grabOffsetY + stackOffset;
	    			params.rightMargin = rootFragmentLayout.getMeasuredWidth() - (params.leftMargin + selectContainer.summary.getMeasuredWidth());
	    			params.bottomMargin = rootFragmentLayout.getMeasuredHeight() - (params.topMargin + selectContainer.summary.getMeasuredHeight());
	    			selectContainer.setLayoutParams(params);

	    			// ratio (-1 - 1) of the displacement according to the screen width
	    			float progress = ((float) (newPointerX - grabOffsetX)) / getScreenSize().x;
	    			// For example, a left margin of 540 on a 1080-pixel screen gives 0.5, already
	    			// past the 0.25 needed for a fully opaque overlay.
	    			selectContainer.setOverlayProgress(progress);
    			}
	    		break;

    		case MotionEvent.ACTION_DOWN:
    			if (!dragging) {
    				startDrag((MediaSummary) v, newPointerX, newPointerY);
    			}
    			break;

    		case MotionEvent.ACTION_UP:
    			// Squared distance from the down point; a value below 100 counts as a tap.
    			int dragDistance = (newPointerX - downX) * (newPointerX - downX) + (newPointerY - downY) * (newPointerY - downY);
    			// For example, moving 6 right and 8 down gives 36 + 64 = 100, which is not a tap,
    			// while 5 and 5 gives 50, which is.
    			int selectDistance = getSelectDistance();
    			dragging = false;

    			// The decision uses the card's left margin (finger minus grab offset), not the
    			// finger's travel.
    			if (newPointerX - grabOffsetX > selectDistance) {
    				pendingAction = AnimationAction.SELECT;
    				animateOut(newPointerX, newPointerY, true);

    			} else if (newPointerX - grabOffsetX < -selectDistance) {
    				pendingAction = AnimationAction.REJECT;
    				animateOut(newPointerX, newPointerY, false);

    			} else if (selectContainer != null) {
					// cancel
					pendingAction = AnimationAction.CANCEL;
					selectContainer.setOverlayProgress(0);

					int[] offset = new int[2];
					selectContainer.getLocationOnScreen(offset);
					int[] selfOffset = new int[2];
					getLocationOnScreen(selfOffset);

					// slide it back
					TranslateAnimation anim = new TranslateAnimation(0, selfOffset[0] - offset[0], 0, selfOffset[1] - offset[1]);
					anim.setDuration(150);
					anim.setFillAfter(true);
					anim.setAnimationListener(this);
					selectContainer.startAnimation(anim);
				}

				// A tap calls performClick, which reaches onClick and opens the media, after the
				// slide-back has started.
				if (dragDistance < 100) {
					v.performClick();
				}
	    		break;
    	} // end switch

		invalidate();

		// Returning true consumes each event, so this listener keeps receiving MOVE and UP.
		return true;
    }

   /**
    * set the adapter
    *
    * @param adapter the adapter
    */
   public void setAdapter(NewsfeedAdapter adapter) {
	   this.adapter = adapter;

	   // The first refresh is posted so that it runs later on the UI thread with stackOffset
	   // already set. The pop listener fires immediately.
	   this.adapter.registerDataSetObserver(dataObserver);

		post(new Runnable() {
			public void run() {
				stackOffset = 20;
				refreshTopView();
			}
		});

	   notifyItemPop();
   }

	public void setCurrentItemIndex(int index) {
		this.currentIndex = index;
		refreshTopView();
	}

	public void setOnItemPopListener (OnItemPopListener onItemPopListener) {
		this.itemPopListener = onItemPopListener;
	}

	public void setOnOpenMediaListener(OnOpenMediaListener onOpenMediaListener) {
		this.openMediaListener = onOpenMediaListener;
	}

	public void setOnSwipeSelectListener(OnSwipeSelectListener onSwipeSelectListener) {
		this.swipeSelectListener = onSwipeSelectListener;
	}

	public void setRootFragmentLayout (FrameLayout rootFragmentLayout) {
		this.rootFragmentLayout = rootFragmentLayout;
	}

	public interface OnSwipeSelectListener {
		void onSwipeSelect (boolean select, Media item);
	}

	public interface OnItemPopListener {
		void onItemPop ();
	}

	Point getScreenSize () {
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
 		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * A frame holding the dragged card beneath an inflated overlay. The overlay is added first and
	 * the card is inserted at index 0, so the overlay draws on top.
	 */
	static class ItemSelectContainer extends FrameLayout {
		final CustomStackView owner;
		MediaSummary summary;
		private RelativeLayout overlayLayout;
		// defines the length of the overlay progress to reach the max value (1F)
		private final float swipeThreshold;

	    public ItemSelectContainer (CustomStackView owner, Context context) {
	        super(context);

	        this.owner = owner;
	        this.swipeThreshold = 0.25F;

	        // The overlay is inflated without attaching and then added, so it takes layout params
	        // from this container.
	        overlayLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_select_overlay_layout, this, false);
			setOverlayProgress(0);

			addView(overlayLayout);
	    }

		/**
		 * Update the overlay according to it's progress.
		 * @param progress The progress, a ratio of the screen size (-1 to 1)
		 */
		public final void setOverlayProgress (float progress) {
			// clamp to range -1 to 1
			if (progress < -1) {
				progress = -1;
			} else if (progress > 1) {
				progress = 1;
			}

			ImageView overlayImage = (ImageView)(overlayLayout.findViewById(R.id.overlay_image));

			// set appropriate icon
			int drawableId = progress > 0 ? R.drawable.swipe_like : R.drawable.swipe_cross;
			overlayImage.setImageDrawable(getContext().getResources().getDrawable(drawableId));

			// the overlay is fully opaque once the progress reaches the threshold
			float visibleThreshold = swipeThreshold;
			float localProgress = Math.abs(progress);
			if (localProgress > visibleThreshold) {
				localProgress = visibleThreshold;
			}

			// For example, progress -0.1 gives 255 * 0.4 = 102, while -0.5 clamps to 0.25 and
			// gives 255.
			int alpha = (int) (255F * (localProgress / visibleThreshold));

			overlayLayout.getBackground().setAlpha(alpha);
			overlayImage.setAlpha(alpha);
		}

		/**
		 * Passes exactly the threshold, so the like or cross overlay shows at full opacity.
		 */
		public final void setSelectState (boolean select) {
			setOverlayProgress(select ? swipeThreshold : -swipeThreshold);
		}
	}
}
