/*
 * Tests three XML-backed stores: vehicle profiles, trips, and upload progress per CSV file. setUp
 * hands each store and AppPreferences the application context through their static setters before
 * any read or write. Each record is checked by joining its fields into one string, so a single
 * assertion compares them all. The profile store also updates the active profile name and the next
 * profile ID in AppPreferences.
 */
package com.sylavel.xsel.io.xml;

import android.app.Application;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.settings.ProfileListItem;
import com.sylavel.xsel.sys.TripData;
import com.sylavel.xsel.sys.UploadInfo;
import com.sylavel.xsel.sys.VehicleProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class XmlStoresTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppPreferences.SetAppContext(app);
        VehicleProfileXml.setContext(app);
        TripDataXml.setContext(app);
        UploadInfoFile.setContext(app);
    }

    private static VehicleProfile profile(long id, String name, int fuelType, String fuelName, double displacement) {
        VehicleProfile profile = new VehicleProfile();
        profile.setId(id);
        profile.setName(name);
        // The vehicle number is derived from the ID, so ID 2 gives "KA02", which the update test
        // reads back.
        profile.setVehicleNumber("KA0" + id);
        profile.setFuelType(fuelType);
        profile.setFuelTypeName(fuelName);
        profile.setEngineDisplacement(displacement);
        return profile;
    }

    private static String ids(Vector<ProfileListItem> items) {
        String text = "";
        // Gives "name=id" pairs joined by spaces, with the trailing space trimmed away.
        for (ProfileListItem item : items) text += item.getProfileName() + "=" + item.getProfileID() + " ";
        return text.trim();
    }

    // Job 20: a new profile store starts with DefaultProfile; profiles are added, replaced by ID and deleted.
    @Test
    public void vehicleProfilesAreSeededAddedReplacedAndDeleted() {
        VehicleProfileXml store = new VehicleProfileXml();

        // Reading from an empty store seeds DefaultProfile with ID 1; the first argument is 0
        // here, and the profile is found by its name.
        VehicleProfile seeded = store.readVehicleProfile(0, "DefaultProfile");
        assertEquals("1 Petrol 1.6 true null", seeded.getId() + " " + seeded.getFuelTypeName() + " "
                + seeded.getEngineDisplacement() + " " + (seeded.getCreatedDTS() != null) + " " + seeded.getUpdatedDTS());
        // After seeding, DefaultProfile is the active profile and the next free ID is 2.
        assertEquals("DefaultProfile 2", AppPreferences.GetActiveVehicleProfileName() + " " + AppPreferences.GetNextVehicleProfileID());

        assertTrue(store.addProfile(profile(2, "Truck", 1, "Petrol", 2.5)));
        assertEquals("DefaultProfile=1 Truck=2", ids(store.readVehicleProfileNamesAndIDs()));

        VehicleProfile changed = profile(2, "Lorry", 4, "Diesel", 3.0);
        changed.setUpdatedDTS(new Date(1500000000123L));
        // The update finds the record by ID 2 and replaces its name, so "Truck" is no longer
        // found.
        assertTrue(store.updateProfile(changed));
        assertEquals(Arrays.asList("DefaultProfile", "Lorry"), store.readVehicleProfileNames());
        assertNull(store.readVehicleProfile(0, "Truck"));
        VehicleProfile read = store.readVehicleProfile(0, "Lorry");
        // The updated time comes back to the millisecond, and the fuel type and vehicle number
        // survive the update.
        assertEquals("2 KA02 4 Diesel 3.0 1500000000123", read.getId() + " " + read.getVehicleNumber() + " " + read.getFuelType()
                + " " + read.getFuelTypeName() + " " + read.getEngineDisplacement() + " " + read.getUpdatedDTS().getTime());

        // Deleting ID 9, which is absent, reports false and leaves both profiles in place.
        assertFalse(store.deleteProfile(9));
        assertTrue(store.deleteProfile(2));
        assertEquals("DefaultProfile=1", ids(store.readVehicleProfileNamesAndIDs()));
    }

    @Test
    public void tripsAreAddedUpdatedByIdAndReadBack() {
        TripDataXml store = new TripDataXml();
        assertTrue(store.readTripData().isEmpty());
        store.addTripData(new TripData("T1", new Date(1000L), new Date(2000L), 1.5, 20.0, 13.3, 3.4, 40));
        store.addTripData(new TripData("T2", new Date(3000L), new Date(4000L), 0.5, 5.0, 10.0, 1.1, 30));
        // The update finds T1 by trip ID and replaces its end time and figures, keeping its place
        // in the list.
        store.updateTripData(new TripData("T1", new Date(1000L), new Date(9000L), 2.5, 30.0, 12.0, 5.7, 45));

        // A new store instance reads from the file, which proves the trips were written out rather
        // than held in memory.
        Vector<TripData> trips = new TripDataXml().readTripData();
        assertEquals(2, trips.size());
        TripData t1 = trips.get(0), t2 = trips.get(1);
        assertEquals("T1 1000 9000 2.5 30.0 12.0 5.7 45", t1.getTripID() + " " + t1.getStartDTS().getTime() + " " + t1.getEndDTS().getTime()
                + " " + t1.getFuelUsed() + " " + t1.getDistanceTravelled() + " " + t1.getAverageKmpl() + " " + t1.getCo2Emission() + " " + t1.getAverageSpeed());
        assertEquals("T2 4000", t2.getTripID() + " " + t2.getEndDTS().getTime());
    }

    @Test
    public void uploadProgressIsKeptPerCsvFile() {
        assertTrue(UploadInfoFile.readUploadInfo().isEmpty());
        UploadInfoFile.addUploadInfo(new UploadInfo("a.csv", "2018-09-20 10:00:00.000", 10, false));
        UploadInfoFile.addUploadInfo(new UploadInfo("b.csv", "2018-09-20 11:00:00.000", 3, false));
        // Adding an entry for a file already present updates its record count and flag but keeps
        // the first start time, so "ignored" never shows.
        UploadInfoFile.addUploadInfo(new UploadInfo("a.csv", "ignored", 25, true));
        UploadInfoFile.addUploadInfo(new UploadInfo("a.csv", "ignored", 26, true));

        Vector<UploadInfo> entries = UploadInfoFile.readUploadInfo();
        String text = "";
        for (UploadInfo entry : entries) {
            text += entry.getTripCsvFileName() + "|" + entry.getCsvLoggingStartTime() + "|" + entry.getLastRecNoUploaded() + "|" + entry.hasFullyUploaded() + " ";
        }
        // Entries keep the order of their first addition, and a.csv carries the last values, 26
        // and true; the loop leaves a trailing space.
        assertEquals("a.csv|2018-09-20 10:00:00.000|26|true b.csv|2018-09-20 11:00:00.000|3|false ", text);
    }
}
