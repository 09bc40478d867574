/*
 * List adapter for the GPS activity's rows that adds styling on top of SimpleAdapter's data
 * binding. A disabled flag makes every row non-clickable. Rows are painted with alternating
 * colours or black and given the configured icon. Rows that contain a compass view are styled by
 * their title: the closest-city, closest-POI and compass rows show the Rose in modes 4, 5 and 3,
 * the fix-age row colours its value by age, and all other rows hide the Rose.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;

final class LocationListAdapter extends SimpleAdapter
{
    final GPS gps;
    /**
     * When true, isEnabled and areAllItemsEnabled report false for every row, so the list ignores
     * taps.
     */
    public boolean disabled;
    /**
     * Turns on alternating row backgrounds; when false, every row is black.
     */
    public boolean alternateRows;

    public LocationListAdapter( GPS gps, Context context, List list, int resource, String[] from, int[] to )
    {
        super(context, list, resource, from, to);
        this.disabled = false;
        this.alternateRows = true;
        this.gps = gps;
    }

    @Override
    public boolean isEnabled( int position )
    {
        return this.disabled ? false : super.isEnabled(position);
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return this.disabled ? false : super.areAllItemsEnabled();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        int defaultColor;
        View viewItem;
        TextView text1Tv;
        TextView text2Tv;
        
        // super.getView binds the row's data first, so the styling below overrides it. Because row
        // views are reused, each branch sets the colour and visibility again.
        viewItem = super.getView(position, convertView, parent);

        if( this.alternateRows )
        {
            // Even positions (0, 2, ...) use the alternate text colour as their background; odd
            // positions use the normal background colour.
            if( (position & 1) == 0 )
            {
                viewItem.setBackgroundColor(AppConfig.getTextColorAlt());
            }
            else
            {
                viewItem.setBackgroundColor(AppConfig.getBackgroundColor());
            }
        }
        else
        {
            viewItem.setBackgroundColor(Color.rgb(0, 0, 0));
        }
        
        

        ImageView iconIv = (ImageView) viewItem.findViewById(R.id.icon);
        if( iconIv != null )
        {
            try
            {
                // A failing icon resource is ignored so that the row still renders.
                iconIv.setImageResource(AppConfig.iconResource);
            }
            catch(Exception e)
            {}
        }

        View compassVi = viewItem.findViewById(R.id.icond);
        if( compassVi != null )
        {
            text1Tv = (TextView) viewItem.findViewById(R.id.text1);
            text2Tv = (TextView) viewItem.findViewById(R.id.text2);

            // The title's default text colour is used to reset the value colour on rows that were
            // previously painted green, yellow or red.
            defaultColor = text1Tv.getTextColors().getDefaultColor();

            // Titles are compared case-insensitively with localised strings formatted with an
            // empty argument, so the label text decides which role the row plays.
            if( text1Tv.getText().toString().equalsIgnoreCase(this.gps.getString(R.string.ClosestCity, "")) )
            {
                ((Rose) compassVi).setVisibility(View.VISIBLE);
                ((Rose) compassVi).mode = 4;
                ((Rose) compassVi).invalidate();
                text2Tv.setTextColor(defaultColor);
            }
            else if( text1Tv.getText().toString().equalsIgnoreCase(this.gps.getString(R.string.ClosestPOI, "")) )
            {
                ((Rose) compassVi).setVisibility(View.VISIBLE);
                ((Rose) compassVi).mode = 5;
                ((Rose) compassVi).invalidate();
                text2Tv.setTextColor(defaultColor);
            }
            else if( text1Tv.getText().toString().equalsIgnoreCase(this.gps.getString(R.string.Compass, "")) )
            {
                ((Rose) compassVi).setVisibility(View.VISIBLE);
                ((Rose) compassVi).mode = 3;
                ((Rose) compassVi).invalidate();
                text2Tv.setTextColor(defaultColor);//default original
            }
            
            else if( text1Tv.getText().toString().equalsIgnoreCase(this.gps.getString(R.string.FixAge, "")) )
            {
                // Thresholds are 30000 and 45000: below the first shows green, below the second
                // shows yellow, otherwise red; for example, 40000 shows yellow.
                if( AppConfig.lastUpdateTime < 30000L )
                {
                    text2Tv.setTextColor(Color.GREEN);
                }
                else
                if( AppConfig.lastUpdateTime < 45000L )
                {
                    text2Tv.setTextColor(Color.YELLOW);
                }
                else
                {
                    text2Tv.setTextColor(Color.RED);
                }
                compassVi.setVisibility(View.GONE);
            }
            else if( text1Tv.getText().toString().equalsIgnoreCase("Fix Ages") )
            {
                text2Tv.setTextColor(Color.GREEN);
                compassVi.setVisibility(View.GONE);
            }
            else
            {
                text2Tv.setTextColor(defaultColor);//default original
                compassVi.setVisibility(View.GONE);
            }
        }
        return viewItem;
    }
}
