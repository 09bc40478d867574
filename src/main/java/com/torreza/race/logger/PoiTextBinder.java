/*
 * Binds rows of the POI list. Image views get a drawable by resource id, optionally aimed at a
 * position. Text views get the row value as plain text or as HTML. Any other view returns false
 * for SimpleAdapter's own binding.
 */
package com.torreza.race.logger;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torreza.race.logger.position.GeoPosition;

public final class PoiTextBinder implements SimpleAdapter.ViewBinder {
    final TabPOILayerManager activity;

    public PoiTextBinder(TabPOILayerManager activity) {
        this.activity = activity;
    }

    public final boolean setViewValue(View view, Object data, String textRepresentation) {
        boolean flag = true;
        double latitude;
        double longitude;
        if ((view instanceof ImageView)) {
            // "drawableId,lat,lon" marks a compass rose pointing at the given position
            if (textRepresentation.contains(",")) {
                // For "123,48.1,11.5" the parts are 123, 48.1 and 11.5: the rose is aimed at
                // latitude 48.1 and longitude 11.5 and shows drawable 123.
                String[] parts = textRepresentation.split(",");
                Rose rose = (Rose) view;
                latitude = Double.parseDouble(parts[1]);
                longitude = Double.parseDouble(parts[2]);
                rose.setTarget(new GeoPosition(latitude, longitude, 0.0D));
                rose.setImageDrawable(this.activity.getResources().getDrawable(Integer.parseInt(parts[0])));
            } else {
                ((ImageView) view).setImageDrawable(this.activity.getResources().getDrawable(Integer.parseInt(textRepresentation)));
            }
        } else if ((view instanceof TextView)) {
            // The value comes from data, not textRepresentation, so a null value shows as "null".
            String text = String.valueOf(data);
            // Text holding a tag is rendered as HTML after link and image tags are stripped while
            // their inner text stays. For example, "<b>Cafe</b> <a href=x>map</a>" shows a bold
            // Cafe followed by map.
            if ((text.matches(".*\\<[^>]+>.*")) || (AppConfig.matchesRegex("</?(a|A|img|IMG|div|DIV)[^>]*>", text))) {
                ((TextView) view).setText(Html.fromHtml(text.replaceAll("</?(a|A|img|IMG)[^>]*>", "")));
            } else {
                ((TextView) view).setText(text);
            }
        } else {
            flag = false;
        }
        return flag;
    }
}
