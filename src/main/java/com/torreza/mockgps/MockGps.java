package com.torreza.mockgps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.util.Log;

import com.torreza.race.events.LogSink;

/**
 * mock gps location simulation
 * 
 *
 */

public final class MockGps {
  /** receives error reports of this mock instance */
  public LogSink listener;
  /** is the mock provider active */
  public boolean mockActive = false;
  /** mock gps is busy; no locations are set meanwhile */
  public boolean busy = false;
  /** mock gps needs too be stopped */
  public boolean stopPending = false;
  /** countdown until the next activation attempt */
  int retryCount = 0;
  /** latest location to set */
  private Location lastLocation = null;
  /** location manager holding the test provider */
  private LocationManager locationManager;

  public static final String LOCATION_MOCK_TAG = "MockGPS.EasyMock";

  /**
   * place a location to be simulated
   * @param con the context
   * @param loc the location to set
   */
  public void pushLocation(Context con, Location loc) {
    lastLocation = loc;

    // While busy the location is only stored, and nothing reaches the provider.
    if (busy) return;

    // activate if not active and the retry countdown has run out
    if (!mockActive && retryCount <= 0)
    {
      Log.i(LOCATION_MOCK_TAG, "mockActive not active => activating");
      startMock(con);
      // The next attempt comes no sooner than 30 further calls, one per pushed location. The
      // countdown keeps falling while active, which is harmless because the test is <= 0.
      retryCount = 30;
    }
    else
      retryCount--;


    // and set the location
    if (lastLocation != null && locationManager != null) {
      // Until an activation yields a manager, locationManager is null and the location is only
      // logged.
      Log.i(LOCATION_MOCK_TAG, "Setting location: lat=" + lastLocation.getLatitude() + " lng=" + lastLocation.getLongitude());
      try {
        // A failure here goes to the listener and the log, and the call still returns normally.
        locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, lastLocation);
      }
      catch (Exception e) {
        if (listener != null) listener.log(LOCATION_MOCK_TAG, "Allow Mock locations in system settings!!!", this, e);
        Log.e(LOCATION_MOCK_TAG, "setTestProviderLocation error: " + e.getMessage());
      }
    }
    else
      Log.i(LOCATION_MOCK_TAG, "Setting location: CANNOT SET NULL");
  }

  /**
   * start the mock provider
   * @param con the context
   */
  public void startMock(Context con) {
    Log.i(LOCATION_MOCK_TAG, "Starting mock");
    // Replaces any earlier manager. A null result sends control to stopMock instead.
    locationManager = getTestLocationManager(con);

    if (locationManager != null) {
      // stop old test provider if active
      if (mockActive || busy) {
        Log.i(LOCATION_MOCK_TAG, "Stop old mock");
        stopMock(con);
      }

      // disable and remove previously installed Mock GPS provider
      try {
        // A failure while removing is only logged, so the add below still runs.
        if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
          locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, false);
          locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        }
      }
      catch (Exception e) {
        Log.e(LOCATION_MOCK_TAG, "disable and remove error: " + e.getMessage());
      }

      // add and enable a Mock Provider to enable manual location management
      try {
        // setTestProviderStatus(String provider, int status, Bundle extras, long updateTime)
        locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        locationManager.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setTestProviderStatus(LocationManager.GPS_PROVIDER, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
      }
      catch (Exception e) {
        if (listener != null) listener.log(LOCATION_MOCK_TAG, "Allow Mock locations in system settings!!!", this, e);
        Log.e(LOCATION_MOCK_TAG, "startMock error: " + e.getMessage());
      }

      mockActive = true;
    } else {
      stopMock(con);
    }
  }

  /**
   * disable mock and reset to original gps active mode
   * @param con the context
   */
  public void stopMock(Context con) {
    // Does nothing unless active.
    if (mockActive) {
      Log.i(LOCATION_MOCK_TAG, "Ending mock");

      if (locationManager == null) locationManager = getTestLocationManager(con);
      try {
        locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
      }
      catch (Exception e) {
        Log.e(LOCATION_MOCK_TAG, "removeTestProvider error: " + e.getMessage());
      }
      finally {
        // Cleared in finally, so it is false even when removal throws. If busy, stopPending is
        // raised and this thread waits in 50 ms steps until busy is cleared elsewhere. An
        // interrupt ends the wait and is kept on the thread.
        mockActive = false;

        if (busy) {
          stopPending = true;
          // wait
          while (busy) {
            try { Thread.sleep(50); }
            catch (InterruptedException e) {
              Thread.currentThread().interrupt();
              break; }
          }
        }
      }
    }
  }


  /**
   * returns the location manager
   * @param con the context
   * @return LocationManager, null on error
   */
  private LocationManager getTestLocationManager(Context con) {
    // Returns null and reports to the listener when either the service lookup or adding the test
    // provider throws, unless the provider is already registered.
    LocationManager locationManager = null;
    try {
      // add Test location provider
      // addTestProvider(String name, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing, int powerRequirement, int accuracy)
      locationManager = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
      // Adding the provider is part of the lookup, so a failed add makes the whole result null,
      // except when the test provider is already registered.
      try {
        locationManager.addTestProvider(LocationManager.GPS_PROVIDER, false, false, false, false, true, true, true, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
      }
      catch (IllegalArgumentException e) {
        Log.i(LOCATION_MOCK_TAG, "test provider already registered: " + e.getMessage());
      }
    }
    catch (Exception e) {
      if (listener != null) {
        listener.log(LOCATION_MOCK_TAG, "Allow Mock locations in system settings!!!", this, e);
      }
      Log.e(LOCATION_MOCK_TAG, "getTestLocationManager error: " + e.getMessage());
      locationManager = null;
    }
    return locationManager;
  }

}
