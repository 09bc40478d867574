/*
 * Supplies TrackAdapter section headers by inflating R.layout.header with the CatStats_obsolete
 * activity's inflater and setting the title as text.
 */
package com.torreza.race.logger;

import android.view.View;
import android.widget.TextView;

final class StatsHeaderFactory extends TrackAdapter {
  final CatStats_obsolete stats;
  StatsHeaderFactory(CatStats_obsolete stats) {
    this.stats = stats;
  }

  @Override
  protected final View createHeaderView(final String title) {
    TextView row = (TextView) stats.getLayoutInflater().inflate(R.layout.header, null);
    row.setText(title);
    return row;
  }
}
