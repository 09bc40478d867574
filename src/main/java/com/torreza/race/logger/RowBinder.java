/*
 * SimpleAdapter view binder for list rows. An ImageView gets a drawable whose resource id arrives
 * as text. Three marker TextViews turn a flag into row styling instead of showing text: the first
 * sets the accent colour on the row, the second sets a fixed colour, and the third makes the name
 * bold italic. "no change" leaves styling untouched, and other views fall back to SimpleAdapter's
 * own binding.
 */
package com.torreza.race.logger;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public final class RowBinder implements SimpleAdapter.ViewBinder {
  final LoggerOwner owner;

  public RowBinder(LoggerOwner owner) {
    this.owner = owner;
  }

  @Override
  @SuppressWarnings("deprecation")
  public final boolean setViewValue(View view, Object data, String textRepresentation) {
    boolean done = false;

    if (view instanceof ImageView) {
      ImageView iv = (ImageView) view;
      // textRepresentation must be a decimal resource id; parseInt throws on anything else.
      iv.setImageDrawable(
          owner.context.getResources().getDrawable(
            Integer.parseInt(textRepresentation)));
      return true;
    } else if (view instanceof TextView) {
      final TextView textView = (TextView) view;
      // The background is set on the marker's grandparent, so the row layout must keep the marker
      // at that depth.
      if (textView.getId() == R.id.text_dummy_checkbox) {
        if (!textRepresentation.equalsIgnoreCase("no change")) {
          // Any flag other than "1" clears the background to transparent.
          if (textRepresentation.equalsIgnoreCase("1")) {
            ((View) view.getParent().getParent()).setBackgroundColor(
              AppConfig.getAccentColorA());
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
        // The name TextView is looked up under the same grandparent, so it must sit inside that
        // view.
        if (!textRepresentation.equalsIgnoreCase("no change")) {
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
    // done stays false here, so SimpleAdapter sets the text of any other view itself.
    return done;
  }
}
