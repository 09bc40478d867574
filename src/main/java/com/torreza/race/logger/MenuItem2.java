/*
 * Holds the caption, icon resource and extra integer for one popup menu entry, plus the TextView
 * that shows its caption once PopupMenu has built the cell.
 */
package com.torreza.race.logger;

import android.widget.TextView;

public final class MenuItem2 {

    private String caption = null;

    /**
     * Icon and extra stay -1 until set.
     */
    private int icon = -1;
    private int extra = -1;
    private TextView captionView;

    public final void setCaption(String caption) {
        this.caption = caption;

        // Once a caption view is attached, caption changes are shown in it at once; any exception
        // from setText is ignored, and the stored caption is already updated.
        if (this.captionView != null) {
            try {
                this.captionView.setText(this.caption);
            }
            catch (Exception ignore) {}
        }
    }

    public final void setCaptionView(TextView text) {
        this.captionView = text;
    }

    public final String getCaption() {
        return this.caption;
    }

    public final void setIcon(int icon) {
        this.icon = icon;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final void setExtra(int extra) {
        this.extra = extra;
    }

    public final int getExtra() {
        return this.extra;
    }
}
