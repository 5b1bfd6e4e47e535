/*
 * Tests DBHelper's SQLite schema at versions 1, 2 and 3, the upgrades from the older versions to
 * 3, and the default profile written when a database is created. The tests open helpers by
 * database name and version, and separate names keep each version's database apart. columns()
 * takes the column names from an unfiltered query's cursor, so schema checks work even on empty
 * tables.
 */
package com.sylavel.xsel.io.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylavel.xsel.sys.VehicleProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> columns(DBHelper helper, String table) {
        // Null columns selects every column, so the cursor lists the whole table schema.
        Cursor cursor = helper.getReadableDatabase().query(table, null, null, null, null, null, null);
        List<String> names = Arrays.asList(cursor.getColumnNames());
        cursor.close();
        return names;
    }

    /**
     * xseldb is the name MainActivityTest also uses when it reads the trouble-code log.
     */
    private DBHelper open(int version) {
        return new DBHelper(context, "xseldb", null, version);
    }

    // Job 19: the app's database (version 3) is created with the default profile ready to read.
    @Test
    public void version3IsCreatedWithTheDefaultProfile() {
        DBHelper helper = open(3);
        VehicleProfile profile = helper.getProfileByID(1);
        assertEquals("DefaultProfile  1 Petrol 1.6 true 1 10.0", com.sylavel.xsel.settings.ProfilesTest.describe(profile));
        assertNotNull(profile.getCreatedDTS());
        assertEquals(1, helper.getProfilesCount());
        assertTrue(columns(helper, Table.DTC_LOG).containsAll(Arrays.asList(Column.UPDATE_DTS, Column.TRIP_START_DTS)));
        assertTrue(columns(helper, Table.TRIP_DATA).contains(Column.DISTANCE_TRAVELLED));
        helper.close();
    }

    @Test
    public void versions1And2CreateTheirOwnSchemas() {
        // Version 1 lacks the voice alerts column in profiles and UPDATE_DTS in the trouble-code
        // log; version 2 adds the log columns but still lacks MEDIAN_KPL.
        DBHelper v1 = new DBHelper(context, "v1db", null, 1);
        assertFalse(columns(v1, Table.PROFILES).contains(Column.VOICE_ALERTS_FLAG));
        assertFalse(columns(v1, Table.DTC_LOG).contains(Column.UPDATE_DTS));
        assertEquals(1, v1.getProfilesCount());
        v1.close();

        DBHelper v2 = new DBHelper(context, "v2db", null, 2);
        assertTrue(columns(v2, Table.DTC_LOG).containsAll(Arrays.asList(Column.UPDATE_DTS, Column.TRIP_START_DTS)));
        assertFalse(columns(v2, Table.PROFILES).contains(Column.MEDIAN_KPL));
        assertEquals(1, v2.getProfilesCount());
        v2.close();
    }

    @Test
    public void upgradesFrom1And2ReachTheVersion3Schema() {
        for (int version = 1; version <= 2; version++) {
            String name = "upgrade" + version;
            // Opening the writable database creates the file at the old version; on reopening at
            // 3, the helper sees the stored version and runs onUpgrade.
            new DBHelper(context, name, null, version).getWritableDatabase().close();
            DBHelper v3 = new DBHelper(context, name, null, 3);
            assertTrue(columns(v3, Table.DTC_LOG).contains(Column.TRIP_START_DTS));
            assertTrue(name, columns(v3, Table.PROFILES).containsAll(
                    Arrays.asList(Column.VOICE_ALERTS_FLAG, Column.VOICE_ALERTS_FREQ, Column.MEDIAN_KPL)));
            // The profile that was seeded at the old version gets the new columns' defaults: voice
            // alerts off, frequency 1 and median KPL 10.0.
            VehicleProfile old = v3.getProfileByID(1);
            assertEquals("DefaultProfile", old.getName());
            assertEquals(1.6, old.getEngineDisplacement(), 1e-9);
            assertFalse(old.isVoiceAlertsEnable());
            assertEquals(1, old.getVoiceAlertsFreq());
            assertEquals(10.0, old.getMedialKPL(), 1e-9);
            VehicleProfile profile = new VehicleProfile();
            profile.setName("Truck");
            // A profile added after the upgrade takes ID 2, after the seeded one.
            assertTrue(v3.addProfile(profile));
            assertEquals("Truck", v3.getProfileByID(2).getName());
            v3.close();
        }
    }

    @Test
    public void upgradeFrom0RebuildsAndARepeatedStepIsSwallowed() {
        DBHelper helper = open(3);
        VehicleProfile profile = new VehicleProfile();
        profile.setName("Truck");
        helper.addProfile(profile);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Upgrading from 0 rebuilds the tables, so the Truck profile is gone and only the seeded
        // default remains.
        helper.onUpgrade(db, 0, 3);
        assertEquals(1, helper.getProfilesCount());
        assertEquals("DefaultProfile", helper.getProfileByID(1).getName());

        // The database already has version 3 columns, so the 2 to 3 step repeats work already
        // done; it must not throw, and the profile keeps 10.0.
        helper.onUpgrade(db, 2, 3);
        assertEquals(10.0, helper.getProfileByID(1).getMedialKPL(), 1e-9);
        helper.close();
    }
}
