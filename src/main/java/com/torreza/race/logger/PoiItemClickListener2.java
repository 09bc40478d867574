/*
 * Handles a tap on a row of the POI list. It maps the row position back to a GeoPosition and its
 * source list by walking every visible collection in a fixed order. If the row is the "Search
 * Places Online" entry, it opens a dialog of place categories that starts a search. For any other
 * POI, it opens an action menu. Taps that match no POI, and taps made while the GPS service is
 * missing, open nothing.
 */
package com.torreza.race.logger;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.torreza.race.logger.position.GeoPosition;

import java.util.ArrayList;
import java.util.List;

final class PoiItemClickListener2 implements AdapterView.OnItemClickListener {
		
	final TabPOILayerManager tabManager;

	PoiItemClickListener2(final TabPOILayerManager tabManager) {
		this.tabManager = tabManager;
	}
	
	@Override
	final public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        
		// The service holds every collection walked below, so without it no row can be resolved.
		if ( tabManager.gpsService == null) return;
		GeoPosition posItem = null;
		List<GeoPosition> list = null;
		
		// find GeoPosition
		int counter = 0;
		// get all positions (only from active collections)
		if ( tabManager.gpsService.isCollectionVisible("Main POIs") ) {
			// Each visible collection takes one position before its items. For example, with Main
			// POIs visible and holding 3 items, they map to positions 1 to 3, position 4 is
			// skipped, and the first User POI is at 5. Positions 0 and 4 then resolve to nothing.
			counter++;
			// Locking the displayed list stops it from being changed by other threads while it is
			// iterated.
			synchronized ( tabManager.gpsService.mainPoisDisplayed ) {
				for (GeoPosition item : tabManager.gpsService.mainPoisDisplayed) {
					// The loop does not stop at a match, but the positions it checks only ever
					// increase, so at most one item can match.
					if (counter == position) {
						posItem = item;
						list = tabManager.gpsService.mainPoisDisplayed;
					}
					counter++;
				}
			}
		}
		// The order of these blocks, Main, User, Track, City, Places, must match the order of rows
		// in the list, or taps will resolve to the wrong POI.
		if ( tabManager.gpsService.isCollectionVisible("User POIs")) {
			counter++;
			synchronized ( tabManager.gpsService.userPoisDisplayed ) {
				for (GeoPosition item : tabManager.gpsService.userPoisDisplayed) {
					if (counter == position) {
						posItem = item;
						list = tabManager.gpsService.userPoisDisplayed;
					}
					counter++;
				}
			}
		}
		if ( tabManager.gpsService.isCollectionVisible("Track POIs")) {
			counter++;
			synchronized ( tabManager.gpsService.trackPoisDisplayed ) {
				for (GeoPosition item : tabManager.gpsService.trackPoisDisplayed) {
					if (counter == position) {
						posItem = item;
						list = tabManager.gpsService.trackPoisDisplayed;
					}
					counter++;
				}
			}
		}
		if ( tabManager.gpsService.isCollectionVisible("City POIs")) {
			counter++;
			synchronized ( tabManager.gpsService.cityPoisDisplayed ) {
				for (GeoPosition item : tabManager.gpsService.cityPoisDisplayed) {
					if (counter == position) {
						posItem = item;
						list = tabManager.gpsService.cityPoisDisplayed;
					}
					counter++;
				}
			}
		}
		// Places visibility is checked with isPlacesCollectionVisible, not isCollectionVisible as
		// for the other four.
		if ( tabManager.gpsService.isPlacesCollectionVisible("Places POIs")) {
			counter++;
			synchronized ( tabManager.gpsService.placesPoisDisplayed ) {
				for (GeoPosition item : tabManager.gpsService.placesPoisDisplayed) {
					if (counter == position) {
						posItem = item;
						list = tabManager.gpsService.placesPoisDisplayed;
					}
					counter++;
				}
			}
		}
		
		// build a list of actions
		List<CharSequence> items = new ArrayList();
		// The dialog reports the picked row by its index in this array, so adding or reordering
		// entries changes which index each action gets.
		items.add(tabManager.getString(R.string.view));
		items.add(tabManager.getString(R.string.head_to_map));
		// add head to radar
		items.add(tabManager.getString(R.string.head_to_radar));
		items.add(tabManager.getString(R.string.navigate_drive_));
		// add navigate by foot 
		items.add(tabManager.getString(R.string.navigate_walk_));
		items.add( tabManager.getString(R.string.get_address));
		items.add( tabManager.getString(R.string.get_weather));
		items.add( tabManager.getString(R.string.send_share));
		items.add( tabManager.getString(R.string.edit));
		items.add( tabManager.getString(R.string.delete));
		// add geofence only if enabled
		if (Prefs.prefs_geofences > 0)
			items.add("Geofence");
		
		// There are always ten fixed actions, and "Geofence" is added as the eleventh only when
		// prefs_geofences is above zero.
		CharSequence [] charitems = items.toArray(new CharSequence[items.size()]);
		
		// The "Search Places Online" entry opens a category picker instead of the action menu. A
		// null posItem opens no dialog.
		if (posItem != null && posItem.name.equalsIgnoreCase("Search Places Online")) {
			
			// --------------------------------
			// Category Overview
			// --------------------------------
			List<String> types = new ArrayList();
			// These strings are passed unchanged to searchPlaces as the category, and a row's
			// index in this list is the index the category listener receives.
			types.add("accounting");
			types.add("airport");
			types.add("amusement_park");
			types.add("aquarium");
			types.add("art_gallery");
			types.add("atm");
			types.add("bakery");
			types.add("bank");
			types.add("bar");
			types.add("beauty_salon");
			types.add("bicycle_store");
			types.add("book_store");
			types.add("bowling_alley");
			types.add("bus_station");
			types.add("cafe");
			types.add("campground");
			types.add("car_dealer");
			types.add("car_rental");
			types.add("car_repair");
			types.add("car_wash");
			types.add("casino");
			types.add("cemetery");
			types.add("church");
			types.add("city_hall");
			types.add("clothing_store");
			types.add("convenience_store");
			types.add("courthouse");
			types.add("dentist");
			types.add("department_store");
			types.add("doctor");
			types.add("electrician");
			types.add("electronics_store");
			types.add("embassy");
			types.add("establishment");
			types.add("finance");
			types.add("fire_station");
			types.add("florist");
			types.add("food");
			types.add("funeral_home");
			types.add("furniture_store");
			types.add("gas_station");
			types.add("general_contractor");
			types.add("grocery_or_supermarket");
			types.add("gym");
			types.add("hair_care");
			types.add("hardware_store");
			types.add("health");
			types.add("hindu_temple");
			types.add("home_goods_store");
			types.add("hospital");
			types.add("insurance_agency");
			types.add("jewelry_store");
			types.add("laundry");
			types.add("lawyer");
			types.add("library");
			types.add("liquor_store");
			types.add("local_government_office");
			types.add("locksmith");
			types.add("lodging");
			types.add("meal_delivery");
			types.add("meal_takeaway");
			types.add("mosque");
			types.add("movie_rental");
			types.add("movie_theater");
			types.add("moving_company");
			types.add("museum");
			types.add("night_club");
			types.add("painter");
			types.add("park");
			types.add("parking");
			types.add("pet_store");
			types.add("pharmacy");
			types.add("physiotherapist");
			types.add("place_of_worship");
			types.add("plumber");
			types.add("police");
			types.add("post_office");
			types.add("real_estate_agency");
			types.add("restaurant");
			types.add("roofing_contractor");
			types.add("rv_park");
			types.add("school");
			types.add("shoe_store");
			types.add("shopping_mall");
			types.add("spa");
			types.add("stadium");
			types.add("storage");
			types.add("store");
			types.add("subway_station");
			types.add("synagogue");
			types.add("taxi_stand");
			types.add("train_station");
			types.add("travel_agency");
			types.add("university");
			types.add("veterinary_care");
			types.add("zoo");
			
			// The same array is used for the dialog rows and by CategoryClickListener, so the
			// index of a tapped row picks the right string.
			final String[] category = types.toArray(new String[0]);
			
			// The tab manager is used as the dialog's context.
			AlertDialog.Builder alert2 = new AlertDialog.Builder(tabManager);
			final GeoPosition pos = posItem;
			alert2.setItems(category, new CategoryClickListener(this, category, pos));
			alert2.show();
		} else if (posItem != null) {
			// --------------------------------
			// actions overview
			// --------------------------------
			AlertDialog.Builder alert2 = new AlertDialog.Builder(tabManager);
			// The source list goes to the action listener with the POI, so an action can work on
			// the collection the POI came from.
			alert2.setTitle("POI: " + posItem.name);
			final GeoPosition pos = posItem;
			final List<GeoPosition> list2 = list;
			alert2.setItems(charitems, new PoiActionListener(this, pos, list2));
			alert2.create().show();
		}
    } 
	
}
