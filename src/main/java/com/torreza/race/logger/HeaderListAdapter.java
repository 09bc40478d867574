/*
 * TrackAdapter subclass that builds each section header by inflating R.layout.header through the
 * owning FileSelect's layout inflater and setting the header text on it.
 */
package com.torreza.race.logger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

final class HeaderListAdapter extends TrackAdapter {

    final FileSelect fileSelect;

    HeaderListAdapter(FileSelect fileSelect) {
        super();
        this.fileSelect = fileSelect;
    }

    @Override
    protected final View createHeaderView(String headerText)
    {
        LayoutInflater inflater = this.fileSelect.getLayoutInflater();
        TextView temp = (TextView)inflater.inflate(R.layout.header, null);
        temp.setText(headerText);
        return temp;
    }
}
