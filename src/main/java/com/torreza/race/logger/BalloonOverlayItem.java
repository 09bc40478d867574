package com.torreza.race.logger;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.overlay.Marker;

/**
 * A marker that, when tapped, shows a balloon. The balloon is rendered from a layout into a bitmap
 * and added to the same layers as a separate Marker.
 */
public class BalloonOverlayItem extends Marker {

	Marker balloon;

	String title = "";
	String snippet = "";
	LatLong position;

	Context context;
	Activity activity;
	
	// Layers to which the balloon is added
	Layers overlays;
	
	public BalloonOverlayItem(LatLong position, org.mapsforge.core.graphics.Bitmap defaultMarker, int minZoom, Layers overlays, Context context, Activity activity) {
		super(position, defaultMarker, 0, minZoom);
		this.position = position;
		this.context = context;
		this.activity = activity;
		this.overlays = overlays;
	}

	/**
	 *  Show the balloon when a tap hits the marker
	 */
	@Override
	public boolean onTap(LatLong geoPoint, Point drawX, Point drawY) {
		// Check if the click tapped a marker
		 if (contains(drawX, drawY)) {
			 // Default marker, show balloon
             if (balloon == null) {
                 // Inflate the map popup
    			LayoutInflater inflater = this.activity.getLayoutInflater();
    			// The balloon is built only on the first tap and then reused, so later changes to
    			// title or snippet are not shown.
    			View popupLayout = inflater.inflate(R.layout.maps_popup, null);
                // Set title and snippet
    			TextView popupTitle = (TextView) popupLayout.findViewById(R.id.title);
    			popupTitle.setText(this.title);

    			// Add the snippet
    			boolean htmlContent = false;
    			final TextView popupSnippet = (TextView) popupLayout.findViewById(R.id.snippet);
    			String popupSnippetText = this.snippet;
    			// A null or empty snippet hides the snippet view.
    			if (popupSnippetText == null || popupSnippetText.equalsIgnoreCase("")){
    				popupSnippet.setVisibility(View.GONE);
    			}else{
    				// IF HTML as input -> show as HTML
    				String htmlMarker = ".*\\<[^>]+>.*";
    				String htmlMarker2 = "</?(a|A|img|IMG|div|DIV)[^>]*>";
    				// The first pattern needs a tag on a single-line snippet, because "." does not
    				// match newlines; the second finds a, img or div tags anywhere.
    				htmlContent = popupSnippetText.matches(htmlMarker) || AppConfig.matchesRegex(htmlMarker2, popupSnippetText);
    				if (htmlContent){
    					// Set text with HTML-formatting, without links and images
    					final String notHtml = popupSnippetText.replaceAll("</?(a|A|img|IMG)[^>]*>", "");
    					popupSnippet.setText(Html.fromHtml(notHtml));
    				}else{
						popupSnippet.setText(popupSnippetText);	
    				}		                	
    			}


                ImageView img = (ImageView) popupLayout.findViewById(R.id.icon);
                img.setVisibility(View.GONE);
	                
	        	// Webview for websites
	        	WebView webview = (WebView) popupLayout.findViewById(R.id.webview);
	        	webview.setVisibility(View.GONE);
                
          		// Balloon background
          		Resources popupResources = context.getResources();
    			Drawable d = popupResources.getDrawable(R.drawable.balloon_overlay_unfocused);

    			// setBackground only exists from API 16.
    			if (Build.VERSION.SDK_INT >= 16) {
                	popupLayout.setBackground(d);
        		}else{
        			// This method is deprecated but needed on older APIs
        			popupLayout.setBackgroundDrawable(d);
        		}
    			
    			// Measure the size it will take and render the view into a bitmap
    			popupLayout.measure(View.MeasureSpec.getSize(popupLayout.getMeasuredWidth()),
    					View.MeasureSpec.getSize(popupLayout.getMeasuredHeight()));
    			// The measured size is still 0 on a fresh view, so both specs are 0 (UNSPECIFIED)
    			// and the layout takes its natural size.
    			popupLayout.layout(0, 0, popupLayout.getMeasuredWidth(), popupLayout.getMeasuredHeight());
    			popupLayout.setDrawingCacheEnabled(true);
    			BitmapDrawable balloonDrawable = new BitmapDrawable(context.getResources(),
    					Bitmap.createBitmap(popupLayout.getDrawingCache()));
    			// The bitmap was copied first because disabling the cache destroys the cached
    			// bitmap.
    			popupLayout.setDrawingCacheEnabled(false);

				// Create the balloon at last
                org.mapsforge.core.graphics.Bitmap androidBmp = AndroidGraphicFactory.convertToBitmap(balloonDrawable);
                // Shifts the bitmap up by half its height so its bottom sits at the position; a
                // 120 px balloon moves up 60 px.
                balloon = new Marker(this.position, androidBmp, 0, -androidBmp.getHeight() / 2);
            }
             
            // Add the balloon as a new overlay
            if (!overlays.contains(balloon)) {
            	// The contains check keeps repeated taps from adding the same balloon twice.
            	overlays.add(balloon);
            }
            
    		// Returning true consumes the tap.
    		return true;
    		
         } else {
            return false;
       }
       
	}

    /**
     * Takes the balloon off the map but keeps it for reuse on the next tap.
     */
    public final void removeBalloon() {
        // Remove the balloon from the map
        if (balloon != null && overlays.contains(balloon)) {
        	overlays.remove(balloon);
        }
    }
	
	
}
