/*
 * Does the same as the enter-action listener for the exit spinner of the geofence dialog. It fills
 * the exit text field with a hint marked [leave] and shows or hides that field with its picker
 * button.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

final class ExitActionSelectedListener implements AdapterView.OnItemSelectedListener {
    final PoiActionListener owner;
    final ArrayAdapter adapter;
    final TextView hintView;
    final Button button;

    ExitActionSelectedListener(PoiActionListener owner, ArrayAdapter adapter, TextView hintView, Button button) {
        this.owner = owner;
        this.adapter = adapter;
        this.hintView = hintView;
        this.button = button;
    }

    /**
     * The name at position picks the hint: both log actions want a file name, EMail a subject and
     * TTS the spoken text. Any unmatched action leaves "(none)", so the field and button get
     * visibility 4 (invisible) instead of 0 (visible).
     */
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String hint = "(none)";
        if (((String) this.adapter.getItem(position)).equals("StartLog")) {
            hint = "log file name [leave]";
        }
        if (((String) this.adapter.getItem(position)).equals("StartStop_Toggle")) {
            hint = "log file name [leave]";
        }
        if (((String) this.adapter.getItem(position)).equals("EMail")) {
            hint = "subject text [leave]";
        }
        if (((String) this.adapter.getItem(position)).equals("TTS")) {
            hint = "text to speak [leave]";
        }
        this.hintView.setHint(hint);
        if (hint.equalsIgnoreCase("(none)")) {
            this.hintView.setVisibility(4);
            this.button.setVisibility(4);
        } else {
            this.hintView.setVisibility(0);
            this.button.setVisibility(0);
        }
    }

    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
