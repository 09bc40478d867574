/*
 * Binds SimpleAdapter row data for FileSelect's file list. Image views get a drawable by resource
 * id. Several marker text fields recolour the whole row or restyle its name instead of showing
 * their text. Returning true tells SimpleAdapter that the view is handled; false lets the adapter
 * apply its default text binding.
 */
package com.torreza.race.logger;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public final class FileListViewBinder implements SimpleAdapter.ViewBinder {
    @Override
    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof ImageView) {
            ImageView image = (ImageView) view;
            // The text must be a decimal drawable resource id; any other text makes parseInt throw
            // NumberFormatException.
            image.setImageDrawable(fileSelect.getResources().getDrawable(Integer.parseInt(textRepresentation)));
            return true;
        } else if (view instanceof TextView) {
            TextView txtView = (TextView) view;
            // The row is the view's grandparent. This branch only colours the row and then reaches
            // the final return false, so SimpleAdapter still sets the path text.
            if (txtView.getId() == R.id.text_path && !textRepresentation.equalsIgnoreCase("no change")) {
                ((View) view.getParent().getParent()).setBackgroundColor(AppConfig.getAccentColorC());
            }
            if (txtView.getId() == R.id.text_dummy_checkbox) {
                // "no change" leaves the row's current background as it is.
                if (textRepresentation.equalsIgnoreCase("no change")) {
                    return true;
                }
                if (textRepresentation.equalsIgnoreCase("1")) {
                    // A value of "1" shades the row only in multi-select mode; every other value
                    // clears the background to transparent.
                    if (this.fileSelect.multiSelect) {
                        ((View) view.getParent().getParent()).setBackgroundColor(AppConfig.getAccentColorA());
                    } else {
                        ((View) view.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
                    }
                    return true;
                } else {
                    ((View) view.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
                    return true;
                }
            } else if (txtView.getId() == R.id.text_dummy_checkbox_directory) {
                if (textRepresentation.equalsIgnoreCase("no change")) {
                    return true;
                }
                if (textRepresentation.equalsIgnoreCase("1")) {
                    ((View) view.getParent().getParent()).setBackgroundColor(AppConfig.getAccentColorB());
                    return true;
                } else {
                    ((View) view.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
                    return true;
                }
            } else if (txtView.getId() != R.id.text_dummy_checkbox_directory2) {
                // Text views with any other id get the adapter's default binding.
                return false;
            } else {
                if (textRepresentation.equalsIgnoreCase("no change")) {
                    return true;
                }
                TextView textView = (TextView) ((View) view.getParent().getParent()).findViewById(R.id.text_name);
                if (textRepresentation.equalsIgnoreCase("1")) {
                    // Style 3 is Typeface.BOLD_ITALIC and 0 is NORMAL, both applied to the row's
                    // text_name view.
                    textView.setTypeface(null, 3);
                    return true;
                } else {
                    textView.setTypeface(null, 0);
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    public FileListViewBinder(FileSelect fileSelect) {
        this.fileSelect = fileSelect;
    }

    final FileSelect fileSelect;
}
