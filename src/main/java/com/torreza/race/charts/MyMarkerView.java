/*
 * Fills a chart marker's single TextView for the highlighted entry, then lets MPAndroidChart place
 * it above the point. Candle entries show their high; other entries show Y and X as numbers, or Y
 * with two HH:mm clock times when timeOffset is non-zero.
 */
package com.torreza.race.charts;

import android.content.Context;
import android.widget.TextView;

import com.torreza.race.logger.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyMarkerView extends MarkerView {
  private TextView contentView;
  SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
  /**
   * Zero keeps the numeric label; any other value selects the clock-time label and is added, in
   * milliseconds, to the bracketed time.
   */
  public long timeOffset = 0;
  private Date date = new Date();

  public MyMarkerView(Context context) {
    super(context, R.layout.custom_marker_view);
    contentView = (TextView) findViewById(R.id.tvContent);
  }

  @Override
  public void refreshContent(Entry e, Highlight highlight) {
    if (e instanceof CandleEntry) {
      CandleEntry ce = (CandleEntry) e;
      contentView.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
    } else {
      if (timeOffset == 0) {
        contentView.setText(Utils.formatNumber(e.getY(), 2, true) + " :: " + Utils.formatNumber(e.getX(), 2, true));
      } else {
        long x = (long) e.getX();
        // The integer steps run like this: X 1234 gives 12, then 720, then 7, then 420 ms, which
        // is formatted in the default time zone.
        String sTime = formatTime(x / 100 * 60 / 100 * 60);
        String sTImeOffset = formatTime((x / 100 * 60 / 100 * 60) + timeOffset);
        contentView.setText(Utils.formatNumber(e.getY(), 2, true) + " :: " + sTime + " [" + sTImeOffset + "]");
      }
    }
    super.refreshContent(e, highlight);
  }

  private String formatTime(long dateInMillis) {
    String sfDate = "xx";
    try {
      // The Date field is reused on each call; on any exception "xx" is returned.
      date.setTime(dateInMillis);
      sfDate = timeFormat.format(date);
    } catch (Exception e) {
    }
    return sfDate;
  }

  @Override
  public MPPointF getOffset() {
    return new MPPointF(-(getWidth() / 2), -getHeight());
  }
}
