/*
 * Checks the trouble code log end to end under Robolectric. Codes written through DBHelper read
 * back newest first with one row per code and trip. MainActivity turns received codes into a
 * notification that opens DTCCodeActivity, and that activity pages the log thirty rows at a time.
 * Each test opens its own DBHelper before it runs and closes it afterwards, and the empty-log test
 * depends on the database holding no rows at start. The scrollTo and row helpers drive the list
 * the way a finished user scroll would and read a row's title straight from the adapter.
 */
package com.sylavel.xsel.reports;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavel.xsel.MainActivity;
import com.sylavel.xsel.R;
import com.sylavel.xsel.io.db.DBHelper;
import com.sylavel.xsel.obd.DTCCode;
import com.sylavel.xsel.utils.XselNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DTCCodeActivityTest {

    /**
     * Trip start stamps used as the second half of the duplicate key: a code repeated within one
     * trip is kept once, while the same code under another trip becomes a new row.
     */
    private static final String TRIP_A = "2024-05-01 08:00:00.000";
    private static final String TRIP_B = "2024-05-02 08:00:00.000";

    private DBHelper db;

    @Before
    public void openDatabase() {
        db = new DBHelper(RuntimeEnvironment.getApplication(), "xseldb", null, 3);
    }

    @After
    public void closeDatabase() {
        db.close();
    }

    /**
     * Every stored code gets ID 0 and the current time, so only the code text and the trip string
     * differ between rows.
     */
    private void store(String code, String trip) {
        db.addDTCLog(new DTCCode(0, code, new Date(), trip));
    }

    /**
     * Flattens each code to "code@trip" so a single list comparison checks order, codes and trips
     * at once.
     */
    private static List<String> codesAndTrips(Vector<DTCCode> codes) {
        List<String> list = new ArrayList<String>();
        for (DTCCode code : codes) list.add(code.getDTCCode() + "@" + code.getTripStartDTSToString());
        return list;
    }

    @Test
    public void troubleCodesAreStoredOncePerTripAndTheUserIsNotified() {
        // Four writes, one of them a repeat of P0133 in trip A. Expected read-back is P0133@B,
        // P0300@A, P0133@A: the repeat added no row and left the first P0133@A in place, and the
        // newest write comes first.
        store("P0133", TRIP_A);
        store("P0300", TRIP_A);
        store("P0133", TRIP_A);
        store("P0133", TRIP_B);

        assertEquals(Arrays.asList("P0133@" + TRIP_B, "P0300@" + TRIP_A, "P0133@" + TRIP_A),
                codesAndTrips(db.getAllDTCCodes(30, 0)));

        // Permissions are granted before MainActivity is built, so its setup runs with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // These codes carry only their text; the notification text joins them in the given order
        // with a comma and space.
        main.onReceivedDTCCode(new Vector<DTCCode>(Arrays.asList(new DTCCode("P0133"), new DTCCode("P0300"))));

        Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(XselNotification.ID_DTC_CODE);
        assertEquals("P0133, P0300", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content intent must target DTCCodeActivity, so tapping the notification opens the
        // log list.
        assertEquals(DTCCodeActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Robolectric does not scroll, so the helper selects the position, lets queued work run, then
     * calls the list's own scroll listener with an idle state as a finished scroll would. The
     * second idle lets work the listener posts, such as a page load or a toast, complete before
     * the caller asserts.
     */
    private static void scrollTo(ListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds the row view fresh from the adapter with no recycled view, so the title reflects the
     * adapter's current data rather than what the list has laid out.
     */
    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.dtc_item_title))
                .getText().toString();
    }

    @Test
    public void listPagesThirtyNewestFirstAndATapOpensTheCodesLookupPage() {
        // Writes P0001 to P0031 in order, one more than a page, so P0031 is newest.
        for (int i = 1; i <= 31; i++) store(String.format("P%04d", i), TRIP_A);
        DTCCodeActivity activity = Robolectric.buildActivity(DTCCodeActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.dtc_list_view);

        // First page: 30 rows, from P0031 down to P0002; P0001 waits for the next page.
        assertEquals(30, list.getAdapter().getCount());
        assertEquals("P0031", row(list, 0));
        assertEquals("P0002", row(list, 29));

        // Reaching row 29, the last loaded, adds the single remaining code: 31 rows, with P0001 at
        // the end.
        scrollTo(list, 29);
        assertEquals(31, list.getAdapter().getCount());
        assertEquals("P0001", row(list, 30));

        // Reaching the end again finds nothing more, so the count stays at 31 and a toast says so.
        scrollTo(list, 30);
        assertEquals(31, list.getAdapter().getCount());
        assertEquals("Have no more trouble codes.", ShadowToast.getTextOfLatestToast());

        // Scrolling back to the top reloads only the first page, which drops the count to 30.
        scrollTo(list, 0);
        assertEquals(30, list.getAdapter().getCount());

        // After that reload, position 1 is P0030, so the tap must open a VIEW intent for the
        // lookup page named by that code.
        shadowOf(list).performItemClick(1);
        Intent lookup = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lookup.getAction());
        assertEquals("http://www.obd-codes.com/P0030", lookup.getDataString());
    }

    @Test
    public void emptyLogSaysNoTroubleCodesFound() {
        // No codes are stored, so the list is empty and the activity reports this in a toast.
        DTCCodeActivity activity = Robolectric.buildActivity(DTCCodeActivity.class).setup().get();
        assertEquals(0, ((ListView) activity.findViewById(R.id.dtc_list_view)).getAdapter().getCount());
        assertEquals("DTC trouble codes are not found.", ShadowToast.getTextOfLatestToast());
    }
}
