package com.sylavel.xsel;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tilesAndStatusLineShowWhatTheFragmentReports() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onReceiveBTStatusMessage("Reset OK");
        activity.onReceivedKMPL(1, "Km/L", "km/l", 12.345);
        activity.onReceivedVehicleSpeed(8, "Vehicle Speed", "km/h", 42);
        ShadowLooper.idleMainLooper();

        assertEquals("Reset OK", ((TextView) activity.findViewById(R.id.status_view)).getText().toString());
        FragmentTwo first = (FragmentTwo) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_two_blocks_1_4);
        FragmentTwo second = (FragmentTwo) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_two_blocks_5_8);
        assertEquals("Km/L|12.35|km/l", tile(first, R.id.fragment_pid1));
        assertEquals("Vehicle Speed|42|km/h", tile(second, R.id.fragment_pid4));
    }

    private static String tile(FragmentTwo tiles, int id) {
        android.view.View view = tiles.getChildFragmentManager().findFragmentById(id).getView();
        return ((TextView) view.findViewById(R.id.pid_header)).getText() + "|"
                + ((TextView) view.findViewById(R.id.pid_value)).getText() + "|"
                + ((TextView) view.findViewById(R.id.pid_footer)).getText();
    }
}
