/*
 * Sectioned adapter whose headers are either an image row or a text row naming the section, chosen
 * by the section's type.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final class SectionViewAdapter extends SectionedAdapter {
  SectionViewAdapter(TabPOILayerManager parent) {
    layerManager = parent;
  }

  @Override
  protected final View getHeaderView(final String section, final View view,
      final Section section_obj) {
    View label;
    // Type 1 uses R.layout.powered and never shows the name, while any other type uses a text
    // header.
    if (section_obj.type == 1) {
      View imageView = null;

      // A recycled view is reused only when it is of the needed widget class; otherwise a fresh
      // header is inflated.
      if (view instanceof ImageView) {
        imageView = view;
      }

      if (imageView == null) {
        imageView = layerManager.getLayoutInflater().
            inflate(R.layout.powered, null);
      }

      label = imageView;
    } else {
      TextView textView = null;

      if (view instanceof TextView) {
        textView = (TextView) view;
      }

      if (textView == null) {
        textView = (TextView) layerManager.getLayoutInflater().
            inflate(R.layout.header, null);
      }

      textView.setText(section);
      label = textView;
    }
    return label;
  }

  final TabPOILayerManager layerManager;
}
