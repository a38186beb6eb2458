/*
 * Wraps any adapter it is given in a PromptAdapter, whose closed view shows the spinner's prompt
 * until the user has chosen an item. performClick records that the list was opened. The first
 * setSelection after that sets chosen and refreshes the wrapper, and from then on the closed view
 * comes from the real adapter. Change notifications from the wrapped adapter are passed on through
 * the wrapper, which is the only adapter the spinner observes.
 */
package com.dalvolin.srvme.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * A spinner that shows its prompt instead of an item until the user has picked one from the
 * list; selections made in code before that do not replace the prompt.
 */
public class NoDefaultSpinner extends AppCompatSpinner {

    /**
     * Set when the user opens the list and never cleared; it tells a user pick apart from a
     * selection made in code.
     */
    private boolean listOpened;
    /**
     * Once true it stays true for the life of the view, even after setAdapter wraps a new adapter.
     */
    private boolean chosen;
    private PromptAdapter promptAdapter;

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        listOpened = true;
        return super.performClick();
    }

    @Override
    public void setSelection(int position) {
        // A setSelection made before the list has ever been opened, such as one from setup code,
        // leaves the prompt showing.
        if (listOpened && !chosen) {
            chosen = true;
            // Makes the spinner build its closed view again instead of reusing the prompt.
            promptAdapter.notifyDataSetChanged();
        }
        super.setSelection(position);
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Each new adapter gets a fresh wrapper, so the prompt view is built again for it.
        promptAdapter = new PromptAdapter(adapter);
        super.setAdapter(promptAdapter);
    }

    /** Passes everything to the given adapter but shows the prompt as the closed view. */
    private class PromptAdapter extends BaseAdapter {
        private final SpinnerAdapter adapter;
        private TextView promptView;

        PromptAdapter(SpinnerAdapter adapter) {
            this.adapter = adapter;
            // Passes data changes on so the spinner stays in step, since it observes only the
            // wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!chosen) {
                // A single prompt view is built on first use and reused; its text is set each
                // time, so a changed prompt shows.
                if (promptView == null) {
                    promptView = new TextView(getContext());
                    int pad = (int) (8 * getResources().getDisplayMetrics().density);
                    promptView.setPadding(pad, pad, pad, pad);
                    promptView.setTextSize(16);
                }
                promptView.setText(getPrompt());
                return promptView;
            }
            // The prompt view is never handed to the real adapter to recycle, since it is not one
            // of that adapter's views.
            return adapter.getView(position, convertView == promptView ? null : convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return adapter.getDropDownView(position, convertView, parent);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }
    }
}
