/*
 * Supplies TrackAdapter section headers by inflating R.layout.header through the owner's context
 * service and setting the section title as its text.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

final class HeaderRowFactory extends TrackAdapter {
  final LoggerOwner owner;
  HeaderRowFactory(LoggerOwner owner) {
    this.owner = owner;
  }

  @Override
  protected final View createHeaderView(final String title) {
    TextView row = (TextView) ((LayoutInflater) owner.context.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.header, null);
    row.setText(title);
    return row;
  }
}
