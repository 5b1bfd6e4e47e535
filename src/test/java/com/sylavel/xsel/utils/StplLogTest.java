/*
 * Checks that StplLog.appendLog writes each flagged level only while its AppPreferences flag is
 * on. Error lines are always written and LEVEL_NONE lines never are. It also checks that the log
 * file lives under external storage when mounted and under the app's files folder otherwise.
 */
package com.sylavel.xsel.utils;

import android.content.Context;
import android.os.Environment;

import com.sylavel.xsel.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StplLogTest {

    /**
     * These four levels each have their own enable flag.
     */
    private static final int[] FLAGGED_LEVELS = {StplLog.LEVEL_CONNECT, StplLog.LEVEL_AT_CMD,
            StplLog.LEVEL_REQ_RSP, StplLog.LEVEL_FORMULA};

    private static void enableOnly(int level) {
        AppPreferences.SetHasEnabledConnectionLogFlag(level == StplLog.LEVEL_CONNECT);
        AppPreferences.SetHasEnabledATCmdLogFlag(level == StplLog.LEVEL_AT_CMD);
        AppPreferences.SetHasEnabledReqRspCmdLogFlag(level == StplLog.LEVEL_REQ_RSP);
        AppPreferences.SetHasEnabledPIDFormulaLogFlag(level == StplLog.LEVEL_FORMULA);
    }

    /**
     * Mounting external storage before each test makes the log folder resolve there unless a test
     * unmounts it.
     */
    @Before
    public void mountExternalStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restoreDefaultFlags() {
        // The loop below ends with only the formula flag on, so the four flags are set back to
        // connection and AT-command on, request/response and formula off.
        AppPreferences.SetHasEnabledConnectionLogFlag(true);
        AppPreferences.SetHasEnabledATCmdLogFlag(true);
        AppPreferences.SetHasEnabledReqRspCmdLogFlag(false);
        AppPreferences.SetHasEnabledPIDFormulaLogFlag(false);
    }

    private static String textLog() throws Exception {
        File folder = new File(Utils.GetApplicationFolder());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Xsel"), folder);
        File[] logs = folder.listFiles((dir, name) -> name.startsWith("XselLog_") && name.endsWith(".txt"));
        // Every write in a test must land in one XselLog_*.txt file.
        assertEquals(1, logs.length);
        return new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void eachLevelIsWrittenOnlyWhenItsFlagIsOnAndErrorsAlways() throws Exception {
        for (int enabled : FLAGGED_LEVELS) {
            enableOnly(enabled);
            for (int level : FLAGGED_LEVELS) StplLog.appendLog(level, "line " + level + " with " + enabled + " on");
            StplLog.appendLog(StplLog.LEVEL_ERROR, "error with " + enabled + " on");
            StplLog.appendLog(StplLog.LEVEL_NONE, "none with " + enabled + " on");
        }

        String log = textLog();
        for (int enabled : FLAGGED_LEVELS) {
            for (int level : FLAGGED_LEVELS) {
                String line = ": line " + level + " with " + enabled + " on\n";
                // Each line is ": " plus the message plus a newline. So a message found in the log
                // proves it was written as a whole line, and it should appear exactly when its
                // level was the enabled one.
                assertEquals(line, level == enabled, log.contains(line));
            }
            assertTrue(log.contains(": error with " + enabled + " on\n"));
            // LEVEL_NONE messages must be missing under every flag setting.
            assertTrue(!log.contains("none with " + enabled));
        }
    }

    @Test
    public void withoutExternalStorageTheLogGoesToTheAppsOwnFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app context is set first, because the fallback folder is the Xsel folder under that
        // context's files directory.
        AppPreferences.SetAppContext(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        StplLog.appendLog(StplLog.LEVEL_ERROR, "unmounted");

        File[] logs = new File(app.getFilesDir(), "Xsel").listFiles((dir, name) -> name.startsWith("XselLog_"));
        assertEquals(1, logs.length);
        // The error line is written even though no other flag was changed for this test.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).endsWith(": unmounted\n"));
    }
}
