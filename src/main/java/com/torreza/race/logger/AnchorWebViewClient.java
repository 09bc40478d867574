/*
 * Routes link taps in a WebView owned by a Weather activity. A contact URL opens a mail chooser,
 * URLs containing "openweathermap" open in an external viewer, and every other URL loads in the
 * same view. Callers set anchor and secondAnchor before a load; when the page finishes, both are
 * passed to the page's scrollAnchor script and then cleared.
 */
package com.torreza.race.logger;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AnchorWebViewClient extends WebViewClient {

    public String anchor = null;
    public String secondAnchor = null;
    
    final Weather owner;
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        
        // The URL is matched ignoring case. Because true is returned below, the WebView never
        // loads a URL by itself, and each branch decides what happens.
        if (url.equalsIgnoreCase("open://contact")) {

            Intent emailIntent = new Intent(Intent.ACTION_SEND); // set to email
            emailIntent.setType("plain/text");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Race Logger - Remote Cfg");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Hi, I would like to get more information about Remote Cfg.\n\nI am interested because: ");
            owner.startActivity(Intent.createChooser(emailIntent, "Send mail..."));

        } else if ( url.contains("openweathermap") ) {
            final Uri adjacentWeatherUri = Uri.parse( url );
            final Intent landingPage = new Intent( Intent.ACTION_VIEW , adjacentWeatherUri );

            owner.startActivity( landingPage );
       } else {
            // open links in same view
            view.loadUrl(url);
        }

        return true;
    }

    @Override
    public final void onPageFinished(final WebView view, final String url) {

        if (anchor != null) view.loadUrl("javascript:scrollAnchor(\"" + anchor + "\");");
        if (secondAnchor != null) view.loadUrl("javascript:scrollAnchor(\"" + secondAnchor + "\");");
        
        // Clearing the anchors makes them apply to one finished page only, so the next load does
        // not scroll unless they are set again.
        anchor = null;
        secondAnchor = null;
    }

    private AnchorWebViewClient( Weather theOwner ) {
        owner = theOwner;
    }

    /**
     * The byte argument is never read; this constructor only gives package code a way to reach the
     * private one.
     */
    AnchorWebViewClient( Weather theOwner, byte ignored ) {
        this(theOwner);
    }
}
