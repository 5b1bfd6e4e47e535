/*
 * Tests of VoiceAlertsManager's median alert. Each test queues readings and calls algo(), then
 * checks the text handed to the listener. That listener is either a collector list or the main
 * screen's fragment, which speaks the text.
 */
package com.sylavel.xsel.sys;

import android.Manifest;
import android.speech.tts.TextToSpeech;

import com.sylavel.xsel.BluetoothFragment;
import com.sylavel.xsel.MainActivity;
import com.sylavel.xsel.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoiceAlertsManagerTest {

    /**
     * Collects every alert text the default listener receives, in order.
     */
    private final List<String> spoken = new ArrayList<String>();
    private VoiceAlertsManager manager;

    /** A one-minute period gives a window of 20 readings; an alert needs more than 10. */
    @Before
    public void oneMinuteAlerts() {
        manager = new VoiceAlertsManager();
        manager.setAlertsEnabled(true);
        manager.setAlertFreqInMillisec(60 * 1000);
        manager.setVoiceAlertsListener(new VoiceAlertsListener() {
            @Override
            public void onReceivedKPLAlert(String kpl) {
                spoken.add(kpl);
            }
        });
    }

    private void enqueue(double... values) {
        for (double value : values) manager.enqueueKPLValue(value);
    }

    @Test
    public void medianBelowTargetIsSpokenThroughTheMainScreensTextToSpeech() {
        // These permissions are granted so MainActivity can be set up without permission prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BluetoothFragment fragment = (BluetoothFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_bluetooth);
        manager.setVoiceAlertsListener(fragment);
        manager.setTargetMedianKPL(10);

        // Sorted, the 11 readings have 7.9 in the middle. That is below the target of 10, so there
        // is no achieved prefix, and the speech shows 7, the whole-number part.
        enqueue(14, 3, 12, 7.9, 5, 11, 4, 13, 9, 6, 7);
        manager.algo();

        TextToSpeech textToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("Running, 7 Kilometers Per Liter.", shadowOf(textToSpeech).getLastSpokenText());
    }

    @Test
    public void medianOfAnEvenWindowAveragesTheMiddleOfTheSortedNewestReadings() {
        manager.setTargetMedianKPL(10.5);
        enqueue(45, 45, 45, 45, 45, 45, 45, 45, 45); // pushed out of the 20-slot window below
        // Only these 20 newest readings stay in the window. Their middle pair is 10 and 11, giving
        // a median of 10.5, which meets the 10.5 target and is spoken as 10.
        enqueue(3, 17, 8, 12, 1, 20, 5, 14, 9, 19, 18, 2, 11, 6, 15, 4, 10, 16, 7, 13);

        manager.algo();

        assertEquals(Arrays.asList("Target KPL has been achieved. Running, 10 Kilometers Per Liter."), spoken);
    }

    @Test
    public void noAlertUntilMoreThanHalfTheWindowIsFilledAndEachAlertStartsAfresh() {
        manager.setTargetMedianKPL(10);
        enqueue(8, 8, 8, 8, 8, 8, 8, 8, 8, 8);
        manager.algo();
        assertEquals(0, spoken.size());

        enqueue(8);
        // The second algo() adds no alert because the window starts empty again after an alert.
        manager.algo();
        manager.algo();
        assertEquals(Arrays.asList("Running, 8 Kilometers Per Liter."), spoken);
    }

    @Test
    public void readingsOutside0Point09To50AreDropped() {
        manager.setTargetMedianKPL(10);
        // The first three readings are dropped, but both bounds are kept. That leaves 10 readings,
        // too few for an alert. One more 10 makes 11, with a median of 10 that meets the target.
        enqueue(0.08, 50.01, -1, 0.09, 50, 10, 10, 10, 10, 10, 10, 10, 10);
        manager.algo();
        assertEquals(0, spoken.size());

        enqueue(10);
        manager.algo();
        assertEquals(Arrays.asList("Target KPL has been achieved. Running, 10 Kilometers Per Liter."), spoken);
    }
}
