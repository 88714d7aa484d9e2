package com.eltavik.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltavik.R;

/**
 * Bar with a reject button, a counter and a select button.
 */
public class SelectorBar extends LinearLayout implements View.OnClickListener {

    /* ___________________________________ DATA MEMBERS ___________________________________ */

    /**
     * Listener for {@link SelectorBar$OnRejectClickListener}.
     */
    private SelectorBar$OnRejectClickListener rejectListener;

    /**
     * Listener for {@link SelectorBar$OnSelectClickListener}.
     */
    private SelectorBar$OnSelectClickListener selectListener;

    /**
     * Listener for {@link SelectorBar$OnOpenClickListener}.
     */
    private SelectorBar$OnOpenClickListener openListener;

    /**
     * Reject button.
     */
    private ImageView rejectButton;

    /**
     * Select button.
     */
    private ImageView selectButton;

    /**
     * Number of select or reject action of news
     */
    private int sizeNews;

    /**
     * TextView containing count
     */
    private TextView counterView;

    /* ___________________________________ SELECTION BAR LIFE CYCLE ___________________________________ */

    /**
     * Constructor. Listeners setup.
     */
    public SelectorBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate the used layout.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false and then added, so the layout sits as a single child
        // inside this bar.
        View layout = inflater.inflate(R.layout.selector_bar_layout, this, false);
        addView(layout);

        // Setup.
        rejectButton = (ImageView) findViewById(R.id.reject_button);
        counterView = (TextView) findViewById(R.id.selection_counter_selector);
        selectButton = (ImageView) findViewById(R.id.select_button);

        rejectButton.setOnClickListener(this);
        // The counter is also clickable and reports through the open listener.
        counterView.setOnClickListener(this);
        selectButton.setOnClickListener(this);
    }

    /* ___________________________________ LISTENERS ___________________________________ */

    /**
     * Registers a callback to be invoked when the reject button is clicked. Overwrite previous.
     * @param listener Listener that will be called when the button is clicked.
     */
    public void setOnRejectClickListener(SelectorBar$OnRejectClickListener listener) {
        // Passing null removes the callback; onClick checks for null before calling.
        this.rejectListener = listener;
    }

    /**
     * Registers a callback to be invoked when the select button is clicked. Overwrite previous.
     * @param listener Listener that will be called when the button is clicked.
     */
    public void setOnSelectClickListener(SelectorBar$OnSelectClickListener listener) {
        this.selectListener = listener;
    }

    /**
     * Registers a callback to be invoked when the counter is clicked. Overwrite previous.
     * @param listener Listener that will be called when the counter is clicked.
     */
    public void setOnOpenClickListener(SelectorBar$OnOpenClickListener listener) {
        this.openListener = listener;
    }

    /* ___________________________________ STATE ___________________________________ */

    /**
     * Number of select or reject action of news.
     * @return number of news selected or reject
     */
    public int getSizeNews() {
        return sizeNews;
    }

    /**
     * Number of select or reject action of news
     * @param sizeNews number of news selected or reject
     */
    public void setSizeNews(int sizeNews) {
        this.sizeNews = sizeNews;
        // Setting the count here updates the visible counter right away, so keep calls to this
        // method on the UI thread.
        counterView.setText(String.valueOf(this.sizeNews));
    }

    /* ___________________________________ INTERACTION ___________________________________ */

    /**
     * When one of the bar button is clicked.
     */
    @Override
    public void onClick(View view) {
        // One handler for all three views; the view id picks the listener.
        switch (view.getId()) {
            case R.id.select_button:
                if (selectListener != null)
                    selectListener.onSelectClick();
                break;

            case R.id.reject_button:
                if (rejectListener != null)
                    rejectListener.onRejectClick();
                break;

            case R.id.selection_counter_selector:
                if (openListener != null)
                    openListener.onOpenClick();
                break;

            default:
                break;
        }
    }


}
