/*
 * Binds rows the same way as RowBinder, but with two differences: resources come from the
 * CatStats_obsolete activity, and the accent highlight appears only while stats.multiSelect is
 * true.
 */
package com.torreza.race.logger;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public final class StatsRowBinder implements SimpleAdapter.ViewBinder {
  final CatStats_obsolete stats;

  public StatsRowBinder(CatStats_obsolete stats) {
    this.stats = stats;
  }

  @Override
  @SuppressWarnings("deprecation")
  public final boolean setViewValue(View view, Object data, String textRepresentation) {
    boolean done = false;

    if (view instanceof ImageView) {
      ImageView iv = (ImageView) view;
      // The text must be a decimal drawable resource id, or parseInt throws.
      iv.setImageDrawable(stats.getResources().getDrawable(Integer.parseInt(textRepresentation)));
      return true;
    } else if (view instanceof TextView) {
      final TextView textView = (TextView) view;

      if (textView.getId() == R.id.text_dummy_checkbox) {
        // "no change" skips styling, so a reused row view keeps the background it already had.
        if (!textRepresentation.equalsIgnoreCase("no change")) {
          if (textRepresentation.equalsIgnoreCase("1")) {
            // Outside multi-select mode, a flag of 1 clears the background just as other flags do,
            // so the accent colour never shows then.
            if (stats.multiSelect) {
              ((View) view.getParent().getParent()).setBackgroundColor(
                AppConfig.getAccentColorA());
            } else {
              ((View) view.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
            }
          } else {
            ((View) view.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
          }
        }
        return true;
      } else if (textView.getId() == R.id.text_dummy_checkbox_directory) {
        if (!textRepresentation.equalsIgnoreCase("no change")) {
          if (textRepresentation.equalsIgnoreCase("1")) {
            ((View) view.getParent().getParent()).setBackgroundColor(0xFF8B0000);
          } else {
            ((View) view.getParent().getParent()).setBackgroundColor(Color.TRANSPARENT);
          }
        }
        return true;
      } else if (textView.getId() == R.id.text_dummy_checkbox_directory2) {
        if (!textRepresentation.equalsIgnoreCase("no change")) {
          // The name TextView must sit under the same grandparent; its typeface toggles between
          // bold italic and normal.
          final TextView textView2 =
            (TextView) ((View) view.getParent().getParent())
            .findViewById(R.id.text_name);

          if (textRepresentation.equalsIgnoreCase("1")) {
            // set style to bold italic
            textView2.setTypeface(null, Typeface.BOLD_ITALIC);
          } else {
            textView2.setTypeface(null, Typeface.NORMAL);
          }
        }
        return true;
      }
    }
    // Any other view returns false, so SimpleAdapter binds it itself.
    return done;
  }
}
