/*
 * Sectioned list adapter whose section headers are text rows naming the section.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.TextView;

final class HeaderViewAdapter extends SectionedAdapter {
  HeaderViewAdapter(TabPOILayerManager parent) {
    layerManager = parent;
  }

  @Override
  protected final View getHeaderView(final String section, final View view,
      final Section section_obj) {
    // A recycled header view is reused as a TextView, and R.layout.header is inflated only when no
    // view is given.
    TextView textView = (TextView) view;
    if (view == null) {
      textView = (TextView) layerManager.getLayoutInflater().inflate(R.layout.header,
          null);
    }

    textView.setText(section);
    return textView;
  }

  final TabPOILayerManager layerManager;
}
