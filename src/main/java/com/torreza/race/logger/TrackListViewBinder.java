package com.torreza.race.logger;

import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

/**
 * The dummy text columns carry "1", another value, or "no change". They set the row background or
 * the name style instead of showing text.
 */
public final class TrackListViewBinder implements SimpleAdapter.ViewBinder {
    final SegmentSummary summary;
    public TrackListViewBinder(SegmentSummary activity) {
        summary = activity;
    }


    @Override
    public final boolean setViewValue(View view, Object data, String text) {
        boolean handled = false;
        TextView nameView;
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(this.summary.getResources().getDrawable(Integer.parseInt(text)));
            handled = true;
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Any text_path value except "no change" tints the row, the grandparent view. A
            // checkbox column of the same row may overwrite that colour.
            if (textView.getId() == R.id.text_path && !text.equalsIgnoreCase("no change")) {
                ((View) view.getParent().getParent()).setBackgroundColor(LoggerUtil.getAccentColorC());
            }

            if (textView.getId() == R.id.text_dummy_checkbox) {
                if (!text.equalsIgnoreCase("no change")) {
                    if (text.equalsIgnoreCase("1")) {
                        // A checked row is highlighted only in multi-select mode; otherwise it is
                        // cleared like an unchecked one.
                        if (this.summary.multi_select_on) {
                            ((View) view.getParent().getParent()).setBackgroundColor(LoggerUtil.getAccentColorA());
                        } else {
                            ((View) view.getParent().getParent()).setBackgroundColor(0);
                        }
                    } else {
                        ((View) view.getParent().getParent()).setBackgroundColor(0);
                    }
                }

                handled = true;
            } else if (textView.getId() == R.id.text_dummy_checkbox_directory) {
                if (!text.equalsIgnoreCase("no change")) {
                    if (text.equalsIgnoreCase("1")) {
                        ((View) view.getParent().getParent()).setBackgroundColor(LoggerUtil.getAccentColorB());
                    } else {
                        ((View) view.getParent().getParent()).setBackgroundColor(0);
                    }
                }

                handled = true;
            } else if (textView.getId() == R.id.text_dummy_checkbox_directory2) {
                if (!text.equalsIgnoreCase("no change")) {
                    // text_name is looked up in the row, so the row layout must contain it.
                    nameView = (TextView) (((View) view.getParent().getParent())).findViewById(R.id.text_name);
                    if (text.equalsIgnoreCase("1")) {
                        nameView.setTypeface(null, 3);
                    } else {
                        nameView.setTypeface(null, 0);
                    }
                }

                handled = true;
            }
        }

        // True stops SimpleAdapter from setting the text itself, so text_path and other text views
        // still show their text.
        return handled;
    }

}
