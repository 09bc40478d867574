/*
 * Callbacks PopupMenu uses to report a tapped or long-pressed menu item.
 */
package com.torreza.race.logger;

public interface MenuListener {
    void onItemClick(MenuItem2 item);
    void onItemLongClick(MenuItem2 item);
}
