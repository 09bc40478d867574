/*
 * Long-click handler for one PopupMenu cell; it reports its MenuItem2 to the menu's listener and
 * dismisses the menu if dismissOnSelect is set.
 */
package com.torreza.race.logger;

import android.view.View;

final class MenuItemLongClickListener implements View.OnLongClickListener {

    final PopupMenu menu;
    final MenuItem2 item;

    MenuItemLongClickListener(PopupMenu popupMenu, MenuItem2 menuItem) {
        this.menu = popupMenu;
        this.item = menuItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        this.menu.listener.onItemLongClick(this.item);

        if (this.menu.dismissOnSelect) {
            this.menu.dismiss();
        }
        // Returning true consumes the long click.
        return true;
    }
}
