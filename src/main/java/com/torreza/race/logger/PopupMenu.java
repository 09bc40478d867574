/*
 * Shows a popup menu at the bottom of the screen as a grid of icon-and-caption cells. It picks one
 * of four item lists by screen orientation and AppConfig.useActionBarDefault. Callers set the
 * lists through setItems or setAllItems while the menu is hidden, then call show. Each cell gets
 * click and long-click listeners that report to the MenuListener and may call dismiss. The showing
 * flag and popupWindow are shared by show, dismiss and the setters, all synchronized on the menu.
 * dismiss clears both, so the next show builds the window again from the current lists.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

public final class PopupMenu {

    /**
     * Read directly by the cell click listeners.
     */
    MenuListener listener = null;

    public ArrayList<MenuItem2> portraitItems;
    public ArrayList<MenuItem2> landscapeItems;
    /**
     * The extended lists replace the plain ones in show when AppConfig.useActionBarDefault is set,
     * and they stay null until setItems or setAllItems runs.
     */
    public ArrayList<MenuItem2> extendedPortraitItems;
    public ArrayList<MenuItem2> extendedLandscapeItems;

    private Context context = null;
    private LayoutInflater inflater = null;
    private PopupWindow popupWindow = null;

    /**
     * Set by show and cleared only by dismiss; while it is true, setAllItems refuses to change the
     * lists.
     */
    private boolean showing = false;

    /**
     * Read by the cell listeners to decide whether a selection closes the menu.
     */
    boolean dismissOnSelect = true;

    /**
     * Number of grid rows computed by the last show that built a window.
     */
    private int rowCount = 0;
    private int portraitColumns = 3;
    private int landscapeColumns = 6;

    /**
     * The extended lists are not created here, so calling show while AppConfig.useActionBarDefault
     * is set needs a setter call first.
     */
    public PopupMenu(Context context, MenuListener listener, LayoutInflater inflater) {
        this.listener = listener;
        this.portraitItems = new ArrayList<>();
        this.landscapeItems = new ArrayList<>();
        this.context = context;
        this.inflater = inflater;
    }

    public final boolean isShowing() {
        return this.showing;
    }

    public final void enableDismissOnSelect() {
        this.dismissOnSelect = true;
    }

    public final void setPortraitColumns(int cols) {
        this.portraitColumns = cols;
    }

    public final void setLandscapeColumns(int cols) {
        this.landscapeColumns = cols;
    }

    /**
     * The same lists serve the plain and extended cases, so the action-bar setting does not change
     * which items appear.
     */
    public final synchronized void setItems(final ArrayList<MenuItem2> portItems,
                                            final ArrayList<MenuItem2> landItems)
            throws Exception {
        setAllItems(portItems, landItems, portItems, landItems);
    }

    public final synchronized void setAllItems(final ArrayList<MenuItem2> portItems,
                                               final ArrayList<MenuItem2> landItems,
                                               final ArrayList<MenuItem2> extPortraitItems,
                                               final ArrayList<MenuItem2> extLandscapeItems)
            throws Exception {

        // While the menu is showing, changing the lists is refused with a checked Exception; call
        // dismiss first.
        if (showing) {
            throw new Exception("Menu list may not be modified while menu is displayed.");
        }

        // Lists are stored by reference, so later changes the caller makes to them appear at the
        // next show that builds a window.
        this.extendedPortraitItems = extPortraitItems;
        this.extendedLandscapeItems = extLandscapeItems;

        this.portraitItems = portItems;
        this.landscapeItems = landItems;

    }

    public final synchronized void show(View view)
    {
        // showing is set even when no window gets built, such as for an empty list, so the setters
        // keep refusing until dismiss.
        this.showing = true;

        // If the window already exists, this call does nothing more: a second show neither
        // rebuilds nor re-lays out the grid.
        if (this.popupWindow == null)
        {
            WindowManager windowMgr = (WindowManager) this.context.getSystemService(
                    Context.WINDOW_SERVICE);

            Display display = windowMgr.getDefaultDisplay();
            // Orientation comes from comparing display width and height; a square display counts
            // as portrait.
            boolean isHorizontal = display.getWidth() > display.getHeight();
            ArrayList<MenuItem2> items =
                    isHorizontal ? this.landscapeItems : this.portraitItems;

            if (AppConfig.useActionBarDefault) {
                items = isHorizontal ? this.extendedLandscapeItems : this.extendedPortraitItems;
            }

            // An empty list builds no window; a null list throws here.
            final int size = items.size();

            if (size > 0)
            {
                View menu = this.inflater.inflate(R.layout.custom_menu, null);
                View topBar = menu.findViewById(R.id.custom_menu_top_header);
                ImageView bottomBar
                        = (ImageView)menu.findViewById(R.id.custom_menu_bottom_header);

                // INVISIBLE hides the bottom header image but keeps the space it takes in the
                // layout.
                bottomBar.setVisibility(View.INVISIBLE);

                this.popupWindow = new PopupWindow(menu, LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, false);

                this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                this.popupWindow.setWidth(display.getWidth());
                this.popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

                // The row count is size divided by columns, rounded up: 7 items in 3 columns give
                // 2 full rows plus 1 for the remainder, so 3 rows. Fewer items than columns give
                // one row. columns must be positive, because 0 would divide by zero.
                int columns = isHorizontal ? this.landscapeColumns : this.portraitColumns;

                if (size < columns) {
                    this.rowCount = 1;
                }

                else
                {
                    this.rowCount = size / columns;

                    if ((size % columns) != 0) {
                        ++this.rowCount;
                    }
                }

                TableLayout table = (TableLayout) menu.findViewById(R.id.custom_menu_table);
                table.setBackgroundColor(AppConfig.getBlackColor());
                // Any views that came with the inflated table are removed before the rows are
                // added.
                table.removeAllViews();

                for (int row = 0; row < this.rowCount; ++row)
                {
                    TableRow tableRow = new TableRow(this.context);
                    tableRow.setLayoutParams(new WindowManager.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                    for (int column = 0; column < columns; ++column)
                    {
                        // The last row stops once the item index reaches size, so it may hold
                        // fewer cells than columns.
                        if ((row * columns) + column >= size) {
                            break;
                        }

                        MenuItem2 item = items.get((row * columns) + column);
                        View menuItem = this.inflater.inflate(R.layout.custom_menu_item, null);
                        TextView itemCaption = (TextView)menuItem.findViewById(
                                R.id.custom_menu_item_caption);

                        // For a light theme, the default cell is replaced by the light layout, and
                        // the caption is looked up again in the view that is actually added.
                        if (AppConfig.isLightTheme()) {
                            menuItem = this.inflater.inflate(R.layout.custom_menu_item_light, null);
                            itemCaption = (TextView)menuItem.findViewById(
                                    R.id.custom_menu_item_caption);
                        }

                        itemCaption.setText(item.getCaption());
                        // Linking the caption view lets later setCaption calls update the visible
                        // cell.
                        item.setCaptionView(itemCaption);

                        ImageView itemIcon = (ImageView)menuItem.findViewById(
                                R.id.custom_menu_item_icon);

                        // For these three system drawables the icon gets a 36 dp minimum size,
                        // converted to pixels with the system density, e.g. 72 px at density 2.0;
                        // other icons keep their own size.
                        switch (item.getIcon())
                        {
                            case android.R.drawable.checkbox_off_background:
                            case android.R.drawable.checkbox_on_background:
                            case android.R.drawable.ic_menu_sort_alphabetically:
                                DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
                                int padding = (int)(36.0F * dm.density);
                                itemIcon.setMinimumWidth(padding);
                                itemIcon.setMinimumHeight(padding);
                        }

                        itemIcon.setImageResource(item.getIcon());

                        // Each cell gets its own listeners, bound to its MenuItem2.
                        menuItem.setOnClickListener(new MenuItemClickListener(this, item));
                        menuItem.setOnLongClickListener(new MenuItemLongClickListener(this, item));
                        tableRow.addView(menuItem);
                    }

                    table.addView(tableRow);
                }
            }
        }
    }

    /**
     * Dropping the window reference makes the next show rebuild the grid, so it picks up new lists
     * and the current orientation.
     */
    public final synchronized void dismiss() {
        this.showing = false;

        if (this.popupWindow != null)
        {
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }
}
