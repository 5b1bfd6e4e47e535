/*
 * Tests GpsLocationTracker against Robolectric's ShadowLocationManager. setUp grants the location,
 * storage and accounts permissions and keeps the shadow for setting providers and fixes. The first
 * test builds MainActivity and finds its tracker among the GPS update listeners. The second builds
 * a tracker directly and switches the GPS and network providers on and off. Each coordinate check
 * follows a getLocation call.
 */
package com.sylavel.xsel.location;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.sylavel.xsel.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationTrackerTest {

    private Context context;
    private ShadowLocationManager locations;

    @Before
    public void grantLocation() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS);
        locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The longitude comes before the latitude in this helper's arguments.
     */
    private static Location at(String provider, double longitude, double latitude) {
        Location location = new Location(provider);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void trackerTheMainScreenMakesReportsTheGpsPosition() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix is set before the activity is built, so the tracker can find it
        // when it looks up the location.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 72.8777, 19.0760));

        Robolectric.buildActivity(MainActivity.class).setup();

        GpsLocationTracker tracker = null;
        // Scans the registered GPS listeners, and the last GpsLocationTracker found is the one
        // checked.
        for (LocationListener listener : locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER)) {
            if (listener instanceof GpsLocationTracker) tracker = (GpsLocationTracker) listener;
        }
        assertNotNull("the main screen started no tracker", tracker);
        tracker.getLocation();
        assertTrue(tracker.canGetLocation());
        assertEquals(72.8777, tracker.getLongitude(), 1e-9);
        assertEquals(19.0760, tracker.getLatitude(), 1e-9);

        // simulateLocation delivers the fix to the registered listeners, and idling the looper
        // runs their callbacks.
        locations.simulateLocation(at(LocationManager.GPS_PROVIDER, 77.5946, 12.9716));
        ShadowLooper.idleMainLooper();
        tracker.getLocation();
        assertEquals(77.5946, tracker.getLongitude(), 1e-9);
        assertEquals(12.9716, tracker.getLatitude(), 1e-9);
    }

    @Test
    public void networkStandsInWhenGpsIsOffAndNoProviderMeansNoLocation() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the tracker reports that it cannot get a location from the
        // start.
        GpsLocationTracker tracker = new GpsLocationTracker(context);
        assertFalse(tracker.canGetLocation());

        // The network provider is enabled only after construction, so getLocation must check the
        // providers again to find it.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(LocationManager.NETWORK_PROVIDER, 2.35, 48.85));
        tracker.getLocation();
        assertTrue(tracker.canGetLocation());
        assertEquals(2.35, tracker.getLongitude(), 1e-9);
        assertEquals(48.85, tracker.getLatitude(), 1e-9);

        // Disabling the only provider again turns canGetLocation back to false on the next
        // getLocation.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tracker.getLocation();
        assertFalse(tracker.canGetLocation());
    }
}
