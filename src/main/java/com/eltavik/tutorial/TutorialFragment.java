/*
 * Shows one tutorial page: it inflates the layout given by layoutId, binds the title and next
 * button, and reports next-button clicks to nextListener. The pager adapter sets layoutId and
 * nextListener before the fragment is shown. layoutId is also kept in the saved state, while the
 * listener is set again by the adapter after a restore.
 */
package com.eltavik.tutorial;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eltavik.R;
import com.eltavik.helper.TrackedFragment;

public class TutorialFragment extends TrackedFragment implements View.OnClickListener {

    @Bind(R.id.tuto_title_text)
    TextView titleText;
    @Bind(R.id.tuto_next_button)
    TextView nextButton;

    /**
     * Defaults to the first page's layout if nothing else sets it.
     */
    int layoutId = R.layout.tutorial_first_page_layout;
    TutorialFragment$OnNextListener nextListener;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        // A fragment restored by the manager gets its page's layout back from its saved state.
        if (savedInstanceState != null) {
            layoutId = savedInstanceState.getInt("layoutId", layoutId);
        }
        // With a null parent, the layout_ attributes on the layout's root element are not applied.
        View parent = inflater.inflate(layoutId, null);
        // Must run before the next line, because binding is what fills nextButton.
        ButterKnife.bind(this, parent);
        nextButton.setOnClickListener(this);
        return parent;
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layoutId", layoutId);
    }

    @Override
    public void onClick(View v) {
        // Only the next button has this listener, and with no nextListener a click does nothing.
        switch (v.getId()) {
            case R.id.tuto_next_button:
                if (nextListener != null) {
                    nextListener.onNext(this);
                }
                break;
            default: break;
        }
    }
}
