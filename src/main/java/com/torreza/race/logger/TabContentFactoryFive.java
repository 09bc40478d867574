/*
 * Tab content factory for CoordinatePickers; it returns, for every tag, the single LinearLayout
 * given at construction, so this tab always shows that layout.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

final class TabContentFactoryFive implements TabHost.TabContentFactory {

    final CoordinatePickers owner;
    final LinearLayout layout;

    TabContentFactoryFive(CoordinatePickers pickers, LinearLayout layoutTab) {
        this.owner = pickers;
        this.layout = layoutTab;
    }

    @Override
    public final View createTabContent(String tag) {
        return layout;
    }
}
