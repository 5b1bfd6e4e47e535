/*
 * Exercises the vehicle profile screens against a real DBHelper and the static AppPreferences
 * state: the profile list, the create and edit screen with its editors and validation, deletion,
 * and the screen for the active profile. Every test starts with the default profile, ID 1, loaded
 * as active and the preferences-changed flag cleared, so later asserts on that flag show only what
 * the screen under test did. ProfileActivity takes its mode from static fields set through
 * setCreateProfileEnabled or setEditProfileEnabled before it is built. The save helper clicks save
 * and then runs the main looper so toasts, dialogs and finishing take effect.
 */
package com.sylavel.xsel.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.view.*;
import android.widget.*;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.R;
import com.sylavel.xsel.io.db.DBHelper;
import com.sylavel.xsel.reports.HistoryActivity;
import com.sylavel.xsel.sys.VehicleProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

    private DBHelper db;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.SetAppContext(app);
        AppPreferences.SetDefaultSharedPreferences(PreferenceManager.getDefaultSharedPreferences(app));
        // The tests below expect this profile to keep its name, to stay undeletable, and to become
        // active again when the active profile is deleted.
        AppPreferences.LoadVehicleProfile(1, "DefaultProfile");
        AppPreferences.SetPreferencesChanged(false);
        db = new DBHelper(app, "xseldb", null, 3);
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Stores a second profile and reads its ID back from the last list item, which assumes new
     * profiles are listed last.
     */
    private long addTruck() {
        VehicleProfile profile = new VehicleProfile();
        profile.setName("Truck");
        profile.setVehicleNumber("KA02");
        db.addProfile(profile);
        return db.getAllProfileListItems().lastElement().getProfileID();
    }

    private static ProfileActivity open() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private static ListView rows(ProfileActivity activity) {
        return (ListView) activity.findViewById(R.id.profile_list_view);
    }

    private static void save(ProfileActivity activity) {
        activity.findViewById(R.id.profile_save_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Joins name, number, fuel type code and name, displacement, voice alert flag and frequency,
     * and KPL value with single spaces, so one string comparison checks a whole stored profile.
     */
    public static String describe(VehicleProfile p) {
        return p.getName() + " " + p.getVehicleNumber() + " " + p.getFuelType() + " " + p.getFuelTypeName() + " "
                + p.getEngineDisplacement() + " " + p.isVoiceAlertsEnable() + " " + p.getVoiceAlertsFreq() + " " + p.getMedialKPL();
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so consecutive calls check
     * consecutive launches; the static CreateProfile flag tells ProfileActivity whether to open in
     * create or edit mode.
     */
    private static void assertOpensProfileScreen(android.app.Activity activity, boolean create) {
        assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(create, ProfileActivity.CreateProfile);
    }

    // Job 17: the list shows the stored profiles, the active one checked; its buttons open the
    // profile screen in edit or create mode, and tapping a profile makes it the active one.
    @Test
    public void profileListOpensAndSelectsProfiles() {
        // The asserts below rely on row 0 being the default profile and row 1 the truck.
        long id = addTruck();
        VehicleProfileListActivity activity = Robolectric.buildActivity(VehicleProfileListActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.vehicle_profiles_list_view);
        View defaultRow = Ui.row(list, 0);
        View truckRow = Ui.row(list, 1);
        assertEquals("DefaultProfile", ((TextView) defaultRow.findViewById(R.id.vehicle_profile_item_title)).getText());
        assertTrue(((CompoundButton) defaultRow.findViewById(R.id.vehicle_profile_item_radiobutton)).isChecked());
        assertFalse(((CompoundButton) truckRow.findViewById(R.id.vehicle_profile_item_radiobutton)).isChecked());

        // The row's button opens the profile screen in edit mode with that row's ID; the create
        // button then opens it in create mode.
        truckRow.findViewById(R.id.vehicle_profile_item_button).performClick();
        assertOpensProfileScreen(activity, false);
        assertEquals(id, ProfileActivity.ProfileIDToEdit);
        activity.findViewById(R.id.vehicle_profile_create_button).performClick();
        assertOpensProfileScreen(activity, true);

        // Tapping the title makes the truck the active profile, marks preferences changed and
        // closes the list.
        truckRow.findViewById(R.id.vehicle_profile_item_title).performClick();
        assertEquals("Profile: \"Truck\" loaded successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(id + " Truck KA02", AppPreferences.GetActiveVehicleProfileID() + " "
                + AppPreferences.GetActiveVehicleProfileName() + " " + AppPreferences.GetVehicleNumber());
        assertTrue(AppPreferences.HasPreferencesChanged() && activity.isFinishing());
    }

    @Test
    public void createProfileThroughEveryEditor() {
        ProfileActivity.setCreateProfileEnabled();
        ProfileActivity activity = open();
        ListView list = rows(activity);
        // A profile that is not stored yet has nothing to delete, so delete starts disabled.
        assertFalse(activity.findViewById(R.id.profile_delete_button).isEnabled());

        // Rows follow the field order seen in describe: name, number, fuel type, displacement,
        // voice alerts, alert frequency, KPL.
        Ui.tapRow(list, 0); Ui.typeAndOk("  MyCar ");
        Ui.tapRow(list, 1); Ui.typeAndOk("KA01AB1234");
        Ui.tapRow(list, 2); Ui.pickPopupItem(activity, "Diesel");
        Ui.tapRow(list, 3); Ui.typeAndOk("2.0");
        Ui.tapRow(list, 4); Ui.pickPopupItem(activity, "Enable");
        Ui.tapRow(list, 5); Ui.pickPopupItem(activity, "5");
        Ui.tapRow(list, 6); Ui.typeAndOk("14.5");
        // The padded name comes back trimmed.
        assertEquals("MyCar", Ui.value(list, 0));
        assertEquals("Diesel", Ui.value(list, 2));
        save(activity);

        assertEquals("Profile \"MyCar\" saved successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Worked result: Diesel is stored as fuel type 4, the typed 2.0 displacement as 1.998, and
        // Enable as true.
        assertEquals("MyCar KA01AB1234 4 Diesel 1.998 true 5 14.5",
                describe(db.getProfileByID((int) db.getAllProfileListItems().lastElement().getProfileID())));
    }

    @Test
    public void invalidProfilesAreRefusedWithTheirReason() {
        ProfileActivity.setCreateProfileEnabled();
        ProfileActivity activity = open();
        ListView list = rows(activity);

        // Each refusal exposes the next rule in the order save checks them: name present, name
        // letters and digits only, number present, number letters and digits only, displacement
        // not zero.
        assertRefused(activity, "Please enter profile name.");
        Ui.tapRow(list, 0); Ui.typeAndOk("My Car");
        assertRefused(activity, "Please enter valid profile name. Only letters and numbers are allowed. Space and special characters not allowed.");
        Ui.tapRow(list, 0); Ui.typeAndOk("MyCar");
        assertRefused(activity, "Please enter vehicle number.");
        Ui.tapRow(list, 1); Ui.typeAndOk("KA-01");
        assertRefused(activity, "Please enter valid vehicle number. Only letters and numbers are allowed.");
        Ui.tapRow(list, 1); Ui.typeAndOk("KA01");
        Ui.tapRow(list, 3); Ui.typeAndOk("0");
        assertRefused(activity, "Engine displacement can not be zero. Please enter valid value.");
        // A lone dot is refused with the same message as zero.
        Ui.tapRow(list, 3); Ui.typeAndOk(".");
        assertRefused(activity, "Engine displacement can not be zero. Please enter valid value.");
        // Empty KPL input is shown as 0.0 rather than refused.
        Ui.tapRow(list, 6); Ui.typeAndOk("");
        assertEquals("0.0", Ui.value(list, 6));
        // Only the default profile exists, so none of the refused saves wrote a row.
        assertEquals(1, db.getProfilesCount());
    }

    /**
     * A refusal shows its reason in an alert dialog and leaves the screen open.
     */
    private static void assertRefused(ProfileActivity activity, String message) {
        save(activity);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void editingTheActiveProfileSavesItAndReloadsPreferences() {
        ProfileActivity.setEditProfileEnabled(1, "DefaultProfile");
        ProfileActivity activity = open();
        ListView list = rows(activity);
        assertEquals("DefaultProfile", Ui.value(list, 0));
        assertEquals("Petrol", Ui.value(list, 2));
        assertFalse("the default profile cannot be deleted", activity.findViewById(R.id.profile_delete_button).isEnabled());
        // Clearing the dialog record first means a null result can only come from the name row
        // opening nothing.
        ShadowAlertDialog.reset();
        Ui.tapRow(list, 0);
        assertNull("the default name is not editable", ShadowAlertDialog.getLatestAlertDialog());

        Ui.tapRow(list, 1); Ui.typeAndOk("MH12XY0001");
        save(activity);

        // Saving writes the number and an update time to the database. Because the edited profile
        // is the active one, AppPreferences also picks up the new number.
        assertEquals("MH12XY0001", db.getProfileByID(1).getVehicleNumber());
        assertNotNull(db.getProfileByID(1).getUpdatedDTS());
        assertEquals("MH12XY0001", AppPreferences.GetVehicleNumber());
        assertTrue(AppPreferences.HasPreferencesChanged());
        assertFalse(ProfileActivity.CreateProfile);
    }

    @Test
    public void renamingTheActiveProfileKeepsTheEditOverAPauseAndReloadsItsNewName() {
        long id = addTruck();
        AppPreferences.LoadVehicleProfile(id, "Truck");
        ProfileActivity.setEditProfileEnabled(id, "Truck");
        org.robolectric.android.controller.ActivityController<ProfileActivity> controller =
                Robolectric.buildActivity(ProfileActivity.class).setup();
        ListView list = rows(controller.get());

        Ui.tapRow(list, 0); Ui.typeAndOk("Lorry");
        // A full pause-to-resume cycle must not drop the unsaved name.
        controller.pause().stop().restart().start().resume();
        assertEquals("Lorry", Ui.value(list, 0));
        save(controller.get());

        // The ID stays the same, while the active profile's name follows the rename.
        assertEquals(id + " Lorry", AppPreferences.GetActiveVehicleProfileID() + " " + AppPreferences.GetActiveVehicleProfileName());
        assertTrue(AppPreferences.HasPreferencesChanged());
    }

    @Test
    public void deletingTheActiveProfileFallsBackToTheDefault() {
        long id = addTruck();
        AppPreferences.LoadVehicleProfile(id, "Truck");
        ProfileActivity.setEditProfileEnabled(id, "Truck");
        ProfileActivity activity = open();

        Button delete = (Button) activity.findViewById(R.id.profile_delete_button);
        // Delete is enabled for this non-default profile.
        assertTrue(delete.isEnabled());
        delete.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete this profile?", shadowOf(confirm).getMessage().toString());
        // Confirming removes the truck; idling lets the deletion's toast and finish run.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Profile \"Truck\" deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getProfilesCount());
        // The deleted profile was active, so the default profile becomes active again.
        assertEquals("1 DefaultProfile", AppPreferences.GetActiveVehicleProfileID() + " " + AppPreferences.GetActiveVehicleProfileName());
        assertTrue(activity.isFinishing());
    }

    // Job 18: the active profile screen shows the loaded profile and its editors change the rows.
    @Test
    public void activeProfileScreenShowsAndEditsTheActiveProfile() {
        AppPreferences.LoadVehicleProfile(addTruck(), "Truck");
        VehicleProfileActivity activity = Robolectric.buildActivity(VehicleProfileActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.vehicle_profile_list_view);
        // Rows 0 to 2 show the loaded profile's name, number and fuel type name.
        assertEquals("Truck", Ui.value(list, 0));
        assertEquals("KA02", Ui.value(list, 1));
        assertEquals("Petrol", Ui.value(list, 2));

        Ui.tapRow(list, 1); Ui.typeAndOk("KA03");
        // Each accepted edit is echoed in a toast and written back to its row.
        assertEquals("Input: KA03", ShadowToast.getTextOfLatestToast());
        assertEquals("KA03", Ui.value(list, 1));
        Ui.tapRow(list, 2); Ui.pickPopupItem(activity, "CNG");
        assertEquals("CNG", Ui.value(list, 2));
        Ui.tapRow(list, 3); Ui.typeAndOk("1.4");
        assertEquals("1.4", Ui.value(list, 3));
        // Unlike the KPL row on the profile screen, an empty displacement here shows as empty
        // text, not 0.0.
        Ui.tapRow(list, 3); Ui.typeAndOk("");
        assertEquals("", Ui.value(list, 3));
    }

    @Test
    public void historyScreenShowsItsLayout() {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // Takes the layout's top view inside the content root, whose first child is the title.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("History", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
