/*
 * Tests UploadLogThread against an UploadServer that is started for each test, with its URL passed
 * through the system property xsel.server.url. setUp turns on CSV and connection logging, marks
 * the network connected and creates the thread without starting it. Each test writes CSV lines,
 * either through StplLog or as a file in the application folder, starts the thread and polls the
 * server until the lines arrive. Progress is then read from the UploadInfoFile entry for that CSV
 * file name: the last record number uploaded and whether the file is fully uploaded. tearDown
 * stops and joins the thread before stopping the server.
 */
package com.sylavel.xsel.io;

import android.app.Application;
import android.os.Environment;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.io.xml.UploadInfoFile;
import com.sylavel.xsel.stubs.UploadServer;
import com.sylavel.xsel.sys.UploadInfo;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class UploadLogThreadTest {

    private UploadServer server;
    private UploadLogThread thread;

    @Before
    public void setUp() throws Exception {
        // Mounted, the application folder is in the test's own temporary external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The static contexts are set before StplLog or UploadInfoFile touch any files.
        AppPreferences.SetAppContext(app);
        AppPreferences.SetHasEnabledCSVLogFlag(true);
        AppPreferences.SetHasEnabledConnectionLogFlag(true);
        UploadInfoFile.setContext(app);
        // While this flag is false the thread sends nothing, as sendsNothingWhilePausedOrOffline
        // shows.
        NetworkState.setIsConnected(true);
        server = UploadServer.start();
        // The 404 test changes this property after the thread has started and expects later sends
        // to succeed, so the thread must read it when it sends rather than only once here.
        System.setProperty("xsel.server.url", server.getUrl());
        thread = new UploadLogThread();
    }

    @After
    public void tearDown() throws Exception {
        // Tests that already stopped the thread come through here again; joining a thread that has
        // finished returns at once.
        stopThread();
        server.stop();
        System.clearProperty("xsel.server.url");
    }

    @Test
    public void sendsTheCsvLinesAndLaterOnesFromWhereItStopped() throws Exception {
        // The text ends in "2," with no newline, so only two whole lines exist at first; the third
        // is expected only after "30\n" completes it.
        StplLog.appendCSVLog("time,speed\n1,20\n2,");
        final String name = StplLog.getCsvLogFileName();
        thread.start();
        waitForLines(name, 2);
        StplLog.appendCSVLog("30\n");
        waitForLines(name, 3);
        stopThread();

        assertEquals(Arrays.asList("time,speed", "1,20", "2,30"), server.getLines(name));
        UploadInfo info = readUploadInfo(name);
        // All three lines are counted, but the file still belongs to the current log, so it is not
        // marked fully uploaded.
        assertEquals(3, info.getLastRecNoUploaded());
        assertFalse(info.hasFullyUploaded());
    }

    @Test
    public void marksAFileOfAnEarlierRunDoneOnceAllIsSent() throws Exception {
        File folder = new File(Utils.GetApplicationFolder());
        folder.mkdirs();
        // The file name marks it as the log of an earlier run, and the start time written in the
        // name is expected back in upload info with milliseconds added.
        String name = "XselCsvLog_2018-09-20_10-00-00.csv";
        FileOutputStream os = new FileOutputStream(new File(folder, name));
        os.write("time,speed\n1,20\n".getBytes("UTF-8"));
        os.close();
        thread.start();
        waitForLines(name, 2);
        stopThread();

        assertEquals(Arrays.asList("time,speed", "1,20"), server.getLines(name));
        UploadInfo info = readUploadInfo(name);
        assertEquals(2, info.getLastRecNoUploaded());
        // Unlike the current log, this file gets no further lines, so sending all of it marks it
        // done.
        assertTrue(info.hasFullyUploaded());
        assertEquals("2018-09-20 10:00:00.000", info.getCsvLoggingStartTime());
    }

    @Test
    public void sendsNothingWhilePausedOrOffline() throws Exception {
        StplLog.appendCSVLog("1,20\n");
        final String name = StplLog.getCsvLogFileName();
        // Pausing before start ensures that no line can go out during the first wait.
        thread.setPaused(true);
        thread.start();
        // This is a fixed sleep rather than a poll, because the assertion is that nothing arrives
        // within it.
        Thread.sleep(5000);
        assertEquals(Collections.emptyList(), server.getLines(name));
        assertTrue(thread.hasMoreToUpload());

        // Unpaused but offline must still send nothing, so each condition blocks sending on its
        // own.
        NetworkState.setIsConnected(false);
        thread.setPaused(false);
        Thread.sleep(5000);
        assertEquals(Collections.emptyList(), server.getLines(name));

        NetworkState.setIsConnected(true);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !thread.hasMoreToUpload();
            }
        });
        assertEquals(Arrays.asList("1,20"), server.getLines(name));
    }

    @Test
    public void aRefusedSendKeepsTheLineNumberAndIsRetried() throws Exception {
        // The stand-in has nothing at this path, so it answers 404.
        System.setProperty("xsel.server.url", server.getUrl().replace("service.php", "missing.php"));
        StplLog.appendCSVLog("1,20\n");
        final String name = StplLog.getCsvLogFileName();
        thread.start();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The thread writes each refused send to the XselLog_ text log with the file name,
                // the starting line and the HTTP status.
                return readTextLog().contains(name + " from line 1 HTTP 404");
            }
        });
        assertEquals(0, UploadInfoFile.readUploadInfo().size());
        assertTrue(thread.hasMoreToUpload());

        System.setProperty("xsel.server.url", server.getUrl());
        waitForLines(name, 1);
        stopThread();
        assertEquals(Arrays.asList("1,20"), server.getLines(name));
        assertEquals(1, readUploadInfo(name).getLastRecNoUploaded());
    }

    private void stopThread() throws InterruptedException {
        thread.stopThread();
        thread.join();
    }

    private void waitForLines(final String name, final int count) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return server.getLines(name).size() >= count;
            }
        });
    }

    /**
     * Polls every 100 ms for up to 20 seconds; fail throws AssertionError, which ends the loop and
     * the test.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000L;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            Thread.sleep(100L);
        }
    }

    /**
     * Looks up the entry by CSV file name and fails the test when there is none.
     */
    private static UploadInfo readUploadInfo(String name) {
        for (UploadInfo info : UploadInfoFile.readUploadInfo()) {
            if (name.equals(info.getTripCsvFileName())) return info;
        }
        throw new AssertionError("no upload info for " + name);
    }

    /**
     * Joins all XselLog_ files in the application folder into one string.
     */
    private static String readTextLog() throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = new File(Utils.GetApplicationFolder()).listFiles();
        // listFiles returns null when the folder does not exist, which is treated as an empty
        // folder.
        for (File file : files == null ? new File[0] : files) {
            if (!file.getName().startsWith("XselLog_")) continue;
            // The \A delimiter makes the whole file one token; an empty file has no token and adds
            // nothing.
            Scanner scanner = new Scanner(file, "UTF-8").useDelimiter("\\A");
            if (scanner.hasNext()) text.append(scanner.next());
            scanner.close();
        }
        return text.toString();
    }
}
