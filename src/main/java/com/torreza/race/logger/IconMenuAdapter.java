/*
 * Backs a dialog list of labelled rows, each with an optional icon, and keeps two lookup maps
 * between a row's position and the caller's menu item id. Callers add items, set a click listener
 * and then call showDialog. Dialog clicks go through IconMenuClickListener, which turns the
 * clicked position into the menu item id before the caller's listener sees it. The items list is
 * the same list handed to ArrayAdapter, so items added here are the rows that render.
 * sortAndReindex reorders that list and rebuilds both maps so that positions stay in step.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public final class IconMenuAdapter extends ArrayAdapter<IconItem> {
    /**
     * Maps a row position to the menu item id added at that position; IconMenuClickListener reads
     * it to resolve clicks.
     */
    final HashMap<Integer, Integer> iconIdByPosition = new HashMap<Integer, Integer>();
    /**
     * Reverse map from menu item id to row position; if the same id is added twice, the later
     * position replaces the earlier one.
     */
    final HashMap<Integer, Integer> positionByIconId = new HashMap<Integer, Integer>();
    final ArrayList<IconItem> items;
    Context context;
    DialogInterface.OnClickListener itemClickListener;
    /**
     * Position the next added item will take; it equals items.size() as long as items are only
     * added through this class.
     */
    Integer nextPosition = 0;
    public boolean showIcons = true;

    public IconMenuAdapter(Context context) {
        this(context, new ArrayList<IconItem>());
    }

    private IconMenuAdapter(Context context, ArrayList<IconItem> items) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
        this.items = items;
        this.context = context;
    }

    public final void setItemClickListener(DialogInterface.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v;

        if (!showIcons) {
            v = super.getView(position, convertView, parent);
        } else {
            v = super.getView(position, convertView, parent);

            // Puts the item's icon drawable to the left of the label text.
            final TextView tv = (TextView) v.findViewById(android.R.id.text1);
            tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).icon, 0, 0, 0);

            // Converts 5 dp to pixels, rounded to nearest: at density 2.0 this gives 5 * 2.0 + 0.5
            // = 10.5, cast to 10 px.
            final int dip = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
            tv.setCompoundDrawablePadding(dip);
        }
        return v;
    }

    /**
     * A simple way to add objects to the IconMenuAdapter
     */
    public final void addItem(Integer menuItemId, Integer iconId) {
        // Here the label is read from menuItemId itself as a string resource, and the key is
        // always "_".
        String text = context.getString(menuItemId);

        items.add(new IconItem(menuItemId, "_", text, iconId));

        iconIdByPosition.put(nextPosition, menuItemId);
        positionByIconId.put(menuItemId, nextPosition);
        nextPosition++;
    }

    /**
     * Adds an item whose label is taken from a string resource.
     */
    public final void addItemWithTitleRes(Integer menuItemId, Integer iconId,
                                          Integer textResource) {
        addItemWithKeyAndRes(menuItemId, "_", iconId, textResource);
    }

    public final void addItemWithKeyAndRes(Integer menuItemId,
                                           String key,
                                           Integer iconId,
                                           Integer textResource) {
        addItemWithKey(menuItemId, key, iconId, context.getString(textResource));
    }

    public final void addItemWithLabel(Integer menuItemId, Integer iconId,
                                       String textLabel) {
        addItemWithKey(menuItemId, "_", iconId, textLabel);
    }

    public final void addItemWithKey(Integer menuItemId,
                                     String key,
                                     Integer iconId,
                                     String textLabel) {
        items.add(new IconItem(menuItemId, key, textLabel, iconId));

        iconIdByPosition.put(nextPosition, menuItemId);
        positionByIconId.put(menuItemId, nextPosition);
        nextPosition++;
    }

    /**
     * Update the menu item text with a resource
     */
    public final void updateItemText(Integer menuItemId, Integer textResource) {
        String text = context.getString(textResource);

        // An id that was never added makes get return null, and unboxing that null throws a
        // NullPointerException.
        IconItem item = items.get(positionByIconId.get(menuItemId));
        item.text = text;

        items.set(positionByIconId.get(menuItemId), item);
    }

    /**
     * Show the menu in a dialog titled with a string resource.
     */
    public final void showDialogWithTitleRes(Integer titleResource) {
        showDialog(context.getString(titleResource));
    }

    public final void showDialog(String title) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);

        dlg.setTitle(title);
        dlg.setAdapter(this, new IconMenuClickListener(this));

        AlertDialog alert = dlg.create();

        alert.show();
    }

    public final void sortAndReindex() {
        // Orders rows by IconItem's natural ordering, then rebuilds both maps from scratch so a
        // click on row n still resolves to the item now shown there.
        Collections.sort(items);

        nextPosition = 0;

        iconIdByPosition.clear();
        positionByIconId.clear();

        for (IconItem item : items) {
            iconIdByPosition.put(nextPosition, item.id);
            positionByIconId.put(item.id, nextPosition);
            nextPosition++;
        }
    }
}
