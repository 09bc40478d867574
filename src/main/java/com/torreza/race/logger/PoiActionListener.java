/*
 * Carries out the entry picked from the action menu of a POI. Map, compass and radar return the
 * POI's coordinates to the calling activity as a result and close it. Navigate, walk, share,
 * weather, details and track hand off to other activities or dialogs. Delete and geofence open
 * further dialogs whose listeners keep this object as owner and read poi and poiList from it.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.torreza.ConfigLists;
import com.torreza.DebugLog;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.logger.position.PositionMarker;
import com.torreza.race.logger.weather.WeatherFetcher;
import com.torreza.race.logger.weather.WeatherReport;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class PoiActionListener implements DialogInterface.OnClickListener {
    /**
     * Its tabManager activity serves as context, result target and source of gpsService for every
     * action.
     */
    final PoiItemClickListener2 owner;
    // Indices of the entries in the POI action menu.
    private final int optionCompass;
    private final int optionDelete;
    private final int optionDetails;
    private final int optionGeofence;
    private final int optionMap;
    private final int optionNavigate;
    private final int optionRadar;
    private final int optionShare;
    private final int optionTrack;
    private final int optionWalk;
    private final int optionWeather;
    /**
     * The POI the menu was opened for; it may or may not be a PositionMarker, and the geofence
     * path checks which.
     */
    final GeoPosition poi;
    /**
     * The list the POI was shown from; delete compares it by reference with the main and track
     * lists of gpsService.
     */
    final List poiList;

    /**
     * Maps menu positions to actions: 0 map, 1 compass, 2 radar, 3 navigate, 4 walk, 5 track, 6
     * weather, 7 share, 8 details, 9 delete, 10 geofence. A which outside 0 to 10 matches no
     * branch and does nothing.
     */
    PoiActionListener(PoiItemClickListener2 owner, GeoPosition poi, List poiList) {
        this.owner = owner;
        this.optionMap = 0;
        this.poi = poi;
        this.optionCompass = 1;
        this.optionRadar = 2;
        this.optionNavigate = 3;
        this.optionWalk = 4;
        this.optionShare = 7;
        this.optionDetails = 8;
        this.optionDelete = 9;
        this.poiList = poiList;
        this.optionWeather = 6;
        this.optionTrack = 5;
        this.optionGeofence = 10;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Map, compass and radar all put the coordinates into a Bundle under Lat and Lon.
        // setResult uses which as the result code so the caller can tell the three apart, and
        // finish delivers the result.
        if (which == this.optionMap) {
            Intent mapIntent = new Intent(this.owner.tabManager, TabPOILayerManager.class);
            Bundle mapBundle = new Bundle();
            mapBundle.putDouble("Lat", this.poi.latitude);
            mapBundle.putDouble("Lon", this.poi.longitude);
            mapIntent.putExtras(mapBundle);
            this.owner.tabManager.setResult(which, mapIntent);
            this.owner.tabManager.finish();
        } else if (which == this.optionCompass) {
            Intent compassIntent = new Intent(this.owner.tabManager, TabPOILayerManager.class);
            Bundle compassBundle = new Bundle();
            compassBundle.putDouble("Lat", this.poi.latitude);
            compassBundle.putDouble("Lon", this.poi.longitude);
            compassIntent.putExtras(compassBundle);
            Toast.makeText(this.owner.tabManager, "Mini compass is pointing to: " + this.poi.name, Toast.LENGTH_LONG).show();
            this.owner.tabManager.setResult(which, compassIntent);
            this.owner.tabManager.finish();
        } else if (which == this.optionRadar) {
            Intent radarIntent = new Intent(this.owner.tabManager, TabPOILayerManager.class);
            Bundle radarBundle = new Bundle();
            radarBundle.putDouble("Lat", this.poi.latitude);
            radarBundle.putDouble("Lon", this.poi.longitude);
            // Only the radar result also carries the POI name.
            radarBundle.putString("Name", this.poi.name);
            radarIntent.putExtras(radarBundle);
            Toast.makeText(this.owner.tabManager, "Radar is pointing to: " + this.poi.name, Toast.LENGTH_LONG).show();
            this.owner.tabManager.setResult(which, radarIntent);
            this.owner.tabManager.finish();
        } else if (which == this.optionNavigate) {
            try {
                List navIntents = new ArrayList();
                // A navigation URI and a geo URI are offered together in one chooser. For latitude
                // 48.1 and longitude 11.5 the second is "geo:48.1,11.5?q=48.1,11.5". If the start
                // throws, the toast reports no compatible navigation app.
                navIntents.add(new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:q=" + this.poi.latitude + "," + this.poi.longitude)));
                navIntents.add(new Intent("android.intent.action.VIEW", Uri.parse("geo:" + this.poi.latitude + "," + this.poi.longitude + "?q=" + this.poi.latitude + "," + this.poi.longitude)));
                this.owner.tabManager.startActivity(TabPOILayerManager.buildChooserIntent(navIntents, "Navigation"));
            } catch (Exception e) {
                DebugLog.showToast(this.owner.tabManager, this.owner.tabManager.logTag, this.owner.tabManager.getString(R.string.no_compatible_nav_apps));
            }
        } else if (which == this.optionWalk) {
            try {
                // Walking mode is requested with mode=w on a single intent with no chooser; if
                // starting it throws, the catch shows the same toast.
                this.owner.tabManager.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("google.navigation:ll=" + this.poi.latitude + "," + this.poi.longitude + "&mode=w")));
            } catch (Exception e) {
                DebugLog.showToast(this.owner.tabManager, this.owner.tabManager.logTag, this.owner.tabManager.getString(R.string.no_compatible_nav_apps));
            }
        } else if (which == this.optionShare) {
            // prefs_autosend_to holds comma-separated recipients; split turns a value with two
            // entries into a two-element array for the EMAIL extra.
            String recipients = Prefs.prefs_autosend_to;
            // Only the name is URL-encoded, so spaces or ampersands in it cannot break the query;
            // the header shows the name unencoded.
            String poiUrl = "http://places.example/poi?name=" + URLEncoder.encode(this.poi.name) + "&lat=" + this.poi.latitude + "&lon=" + this.poi.longitude;
            String mapUrl = "http://maps.places.example/view?name=" + URLEncoder.encode(this.poi.name) + "&lat=" + this.poi.latitude + "&lon=" + this.poi.longitude;
            String header = "A place worth sharing:\n\nName: " + this.poi.name + "\n\nLocation: " + this.poi.latitude + ", " + this.poi.longitude;
            String withPoiUrl = header + "\n\n" + poiUrl;
            String withMapUrl = withPoiUrl + "\n" + mapUrl;
            String shareText = withMapUrl + "\n\nShared via Race Logger";
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.EMAIL", recipients.split(","));
            shareIntent.putExtra("android.intent.extra.SUBJECT", "Race Logger: Place/POI");
            shareIntent.putExtra("android.intent.extra.TEXT", shareText);
            // The chooser lets the user pick any app that accepts a text/plain send.
            this.owner.tabManager.startActivity(Intent.createChooser(shareIntent, this.owner.tabManager.getString(R.string.send_share)));
        } else if (which == this.optionDetails) {
            // The details dialog gets a PositionMarker built from the POI, so a plain GeoPosition
            // works here too.
            AppConfig.showPoiDialogForLocation(this.owner.tabManager, PositionMarker.fromPosition(this.poi));
        } else if (which == this.optionShare) {
            AppConfig.showPoiDialogForLocation(this.owner.tabManager, PositionMarker.fromPosition(this.poi));
        } else if (which == this.optionDelete) {
            // Deletion is offered only when poiList is the very main or track list object; an
            // equal but separate list counts as other. Yes runs PoiRemoveListener and No does
            // nothing. Any other list gets a notice whose OK button only closes it.
            if ((this.poiList == this.owner.tabManager.gpsService.mainPois) || (this.poiList == this.owner.tabManager.gpsService.trackPois)) {
                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this.owner.tabManager);
                confirmBuilder.setTitle(R.string.delete_poi_);
                confirmBuilder.setMessage(this.owner.tabManager.getString(R.string.do_you_really_want_to_delete_POI, new Object[]{this.poi.name}));
                confirmBuilder.setPositiveButton("Yes", new PoiRemoveListener(this));
                confirmBuilder.setNegativeButton("No", new PoiDeleteCancelListener(this));
                confirmBuilder.show();
            } else {
                AlertDialog.Builder noticeBuilder = new AlertDialog.Builder(this.owner.tabManager);
                noticeBuilder.setTitle(R.string.delete_poi_);
                noticeBuilder.setMessage(R.string.only_mainNtrack_poi_can);
                noticeBuilder.setPositiveButton("OK", new PoiNoticeListener(this));
                noticeBuilder.show();
            }
        } else if (which == this.optionWeather) {
            try {
                // The location info and three templates, whose resource ids are looked up by field
                // name, feed the weather fetch. The result passes through the static
                // Weather.pageContent, which is set before the activity starts. Any exception ends
                // in the no internet toast.
                LocationInfo locationInfo = this.owner.tabManager.gpsService.getLocationInfo(this.poi.latitude, this.poi.longitude);
                WeatherReport weatherReport = WeatherFetcher.fetchWeatherPage(this.poi.getLatitudeE6(), this.poi.getLongitudeE6(), locationInfo, Weather.loadTemplate(this.owner.tabManager, AppConfig.getStaticIntField("weather_main", HelpResourceKeys.class)), Weather.loadTemplate(this.owner.tabManager, AppConfig.getStaticIntField("weather_head", HelpResourceKeys.class)), Weather.loadTemplate(this.owner.tabManager, AppConfig.getStaticIntField("weather_row", HelpResourceKeys.class)));
                Intent weatherIntent = new Intent(this.owner.tabManager, Weather.class);
                Weather.pageContent = weatherReport.content;
                this.owner.tabManager.startActivity(weatherIntent);
            } catch (Exception e) {
                Toast.makeText(this.owner.tabManager, "No internet connection...", Toast.LENGTH_LONG).show();
            }
        } else if (which == this.optionTrack) {
            // optionTrack opens the address dialog for this POI with the GPS service.
            AppConfig.showAddressDialog(this.owner.tabManager, this.owner.tabManager.gpsService, this.poi);
        } else if (which == this.optionGeofence) {
            PositionMarker marker;
            // A PositionMarker POI is edited in place; any other POI is converted, and
            // GeofenceSaveListener later swaps the copy into poiList.
            if ((this.poi instanceof PositionMarker)) {
                marker = (PositionMarker) this.poi;
            } else {
                marker = PositionMarker.fromPosition(this.poi);
            }
            LayoutInflater inflater = this.owner.tabManager.getLayoutInflater();
            View geofenceView = inflater.inflate(R.layout.geofense_poi, null);
            EditText radiusText = (EditText) geofenceView.findViewById(R.id.pars_radius);
            // The fields are prefilled from the marker: radius from heading, so 150 shows as
            // "150.0", enter text from provider2 and exit text from label.
            radiusText.setText("" + marker.heading);
            Button radiusButton = (Button) geofenceView.findViewById(R.id.show_radius);
            EditText enterText = (EditText) geofenceView.findViewById(R.id.pars_edittext_enter);
            enterText.setText(marker.provider2);
            Button enterButton = (Button) geofenceView.findViewById(R.id.showwildcards_enter);
            EditText exitText = (EditText) geofenceView.findViewById(R.id.pars_edittext_exit);
            exitText.setText(marker.label);
            Button exitButton = (Button) geofenceView.findViewById(R.id.showwildcards_exit);
            Spinner enterSpinner = (Spinner) geofenceView.findViewById(R.id.actions_spinner_enter);
            // Both spinners list ConfigLists.commandArray; themes 1 and 2 use the dark dropdown
            // row, and any other theme uses the platform default.
            ArrayAdapter enterAdapter = new ArrayAdapter(this.owner.tabManager, android.R.layout.simple_spinner_item, ConfigLists.commandArray);
            if ((Prefs.prefs_theme == 1) || (Prefs.prefs_theme == 2)) {
                enterAdapter.setDropDownViewResource(R.layout.spinner_holo_dark_dropdown_item);
            } else {
                enterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
            enterSpinner.setAdapter(enterAdapter);
            // lastIndexOf finds the stored enter action, category, in ConfigLists.commands; the
            // exit spinner does the same with comment.
            enterSpinner.setSelection(ConfigLists.commands.lastIndexOf(marker.category));
            Spinner exitSpinner = (Spinner) geofenceView.findViewById(R.id.actions_spinner_exit);
            ArrayAdapter exitAdapter = new ArrayAdapter(this.owner.tabManager, android.R.layout.simple_spinner_item, ConfigLists.commandArray);
            if ((Prefs.prefs_theme == 1) || (Prefs.prefs_theme == 2)) {
                exitAdapter.setDropDownViewResource(R.layout.spinner_holo_dark_dropdown_item);
            } else {
                exitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            }
            exitSpinner.setAdapter(exitAdapter);
            exitSpinner.setSelection(ConfigLists.commands.lastIndexOf(marker.comment));
            // The picker buttons write a chosen template or radius into their fields. The spinner
            // listeners change the hints and hide a field whose action takes no text.
            enterButton.setOnClickListener(new EnterFieldPickerListener(this, enterText));
            exitButton.setOnClickListener(new ExitFieldPickerListener(this, exitText));
            radiusButton.setOnClickListener(new RadiusPickerListener(this, radiusText));
            enterSpinner.setOnItemSelectedListener(new EnterActionSelectedListener(this, enterAdapter, enterText, enterButton));
            exitSpinner.setOnItemSelectedListener(new ExitActionSelectedListener(this, exitAdapter, exitText, exitButton));
            radiusText.setInputType(12290);
            AlertDialog.Builder geofenceBuilder = new AlertDialog.Builder(this.owner.tabManager).setTitle("Geofence").setView(geofenceView);
            // OK hands the marker and every widget to GeofenceSaveListener, which reads them only
            // when pressed.
            geofenceBuilder.setPositiveButton(R.string.ok, new GeofenceSaveListener(this, marker, enterAdapter, enterSpinner, enterText, exitAdapter, exitSpinner, exitText, radiusText)).setNegativeButton(R.string.cancel, new GeofenceCancelListener(this)).show();
        }
    }
}
