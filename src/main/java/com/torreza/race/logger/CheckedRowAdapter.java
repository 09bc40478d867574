/*
 * Extends SimpleAdapter so each row's background reflects its data map. Rows whose "check" entry
 * is "1" get a fuchsia drawable, and all other rows alternate between blue and dark blue by
 * position.
 */
package com.torreza.race.logger;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CheckedRowAdapter
		extends SimpleAdapter {
				
			public CheckedRowAdapter(Context context,
					List<? extends Map<String, ?>> data, int resource,
					String[] from, int[] to) {
				super(context, data, resource, from, to);
			}
			
			// highlight checked rows, alternate the background of the other rows
			public final View getView(int position, View convertView, ViewGroup parent) {
			    final View v = super.getView(position, convertView, parent);
			    if (v != null) {
			    	final Object selectedItem = this.getItem(position);
			    	// Only HashMap items are inspected; any other item type counts as unchecked
			    	// and gets the stripe colours.
			    	HashMap<String,String> map = selectedItem instanceof HashMap?(HashMap<String,String>)selectedItem:null;
			    	boolean checked = false;
			        if (map != null) {
			        	if( map.containsKey("check")) {
			        		// Compared case-insensitively with String.valueOf(1), so only the
			        		// string "1" marks a row checked.
			        		checked = map.get("check").equalsIgnoreCase(String.valueOf(1)); 
			        		if( checked )
		        			v.setBackgroundResource(AppConfig.getClickableFuchsiaColor());
			        	} 
	        		}
		           		
		           	if( !checked ) {
			           	// The low bit of the position picks the stripe: position 4 gives 0 (blue),
			           	// position 5 gives 1 (dark blue).
			           	int p = position & 0x1;
			   			if( p == 0 ) // even rows
			           		v.setBackgroundResource( AppConfig.getClickableBlueDrawable());
			   			else // odd rows
			           		v.setBackgroundResource( AppConfig.getClickableDarkBlueDrawable());
	        		}
			    }
			    return v;
			}
		}
