/*
 * Click handler for one PopupMenu cell; it passes its MenuItem2 to the menu's MenuListener, then
 * closes the menu when dismissOnSelect is set.
 */
package com.torreza.race.logger;

import android.view.View;

final class MenuItemClickListener implements View.OnClickListener {

    final PopupMenu menu;
    final MenuItem2 item;

    MenuItemClickListener(PopupMenu popupMenu, MenuItem2 menuItem) {
        this.menu = popupMenu;
        this.item = menuItem;
    }

    @Override
    public final void onClick(View view) {
        this.menu.listener.onItemClick(this.item);

        if (this.menu.dismissOnSelect) {
            this.menu.dismiss();
        }
    }
}
