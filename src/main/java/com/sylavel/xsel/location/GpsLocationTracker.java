/*
 * Registers itself for updates from the GPS provider, or the network provider when GPS is off, on
 * the main looper. The constructor calls getLocation once, so listening starts right away. Later
 * calls recheck the providers and move the registration when the enabled one changes.
 * onLocationChanged replaces the cached fix, and the getters read that cache, giving 0 when there
 * is none.
 */
package com.sylavel.xsel.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.sylavel.xsel.utils.StplLog;

/**
 * Keeps the newest location from the GPS provider, or from the network provider when GPS is off:
 * the last known one, then the updates it asks for.
 */
public class GpsLocationTracker implements LocationListener {

    /**
     * Updates come at most every 10 seconds and only after 10 metres of movement.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 10;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final LocationManager locationManager;
    private String provider = null;
    private Location location = null;

    public GpsLocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            // When both providers are enabled, GPS is chosen.
            String enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            // With neither provider enabled, the cached fix is cleared, so canGetLocation turns
            // false and both coordinates read 0.
            if (enabled == null) {
                location = null;
            } else if (!enabled.equals(provider)) {
                // The old registration is removed before the new one, so only one provider feeds
                // this listener.
                if (provider != null) locationManager.removeUpdates(this);
                locationManager.requestLocationUpdates(enabled, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                Location lastKnown = locationManager.getLastKnownLocation(enabled);
                // A null last-known fix keeps the older cached one instead of clearing it.
                if (lastKnown != null) location = lastKnown;
            }
            provider = enabled;
        } catch (Exception e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "GpsLocationTracker.getLocation(): " + e.toString());
        }
        return location;
    }

    public boolean canGetLocation() {
        return location != null;
    }

    public double getLatitude() {
        // 0 is also a real coordinate, so callers check canGetLocation to tell "no fix" from a
        // true 0.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
