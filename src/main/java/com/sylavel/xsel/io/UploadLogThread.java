package com.sylavel.xsel.io;

import com.sylavel.xsel.AppPreferences;
import com.sylavel.xsel.io.xml.UploadInfoFile;
import com.sylavel.xsel.sys.UploadInfo;
import com.sylavel.xsel.utils.Constants;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Vector;

/**
 * Sends the CSV logs of the application folder to the server, each from the line after the last
 * one stored, while the thread is not paused and the network is up. The progress of each file is
 * kept in UploadInfoFile, so UploadInfoFile.setContext must have run before the thread starts.
 *
 * One POST per file and pass: the query holds fileName, createDTS, lineNo, vehicleNumber and
 * accountName; the body holds the complete lines not yet stored, with their line ends.
 */
public class UploadLogThread extends Thread {

    /** System property that points the upload at another server; unset means Constants.SERVER_URL. */
    private static final String SERVER_URL_PROPERTY = "xsel.server.url";

    private static final String CSV_FILE_PREFIX = Constants.CSV_LOG_FILE_NAME + "_";
    private static final long PASS_INTERVAL_MS = 2000L;
    private static final int TIMEOUT_MS = 15000;

    // The upload XML is rewritten in place, so reads from other threads wait for a write to end.
    private static final Object uploadInfoLock = new Object();

    private volatile boolean runningFlag = true;
    private volatile boolean paused = false;

    public void run() {
        StplLog.appendLog(StplLog.LEVEL_CONNECT, "UploadLogThread - Started");
        while (runningFlag) {
            if (canUpload()) {
                try {
                    uploadPass();
                } catch (Exception e) {
                    e.printStackTrace();
                    StplLog.appendLog(StplLog.LEVEL_ERROR, "UploadLogThread.run(): " + e.toString());
                }
            }
            try {
                sleep(PASS_INTERVAL_MS);
            } catch (InterruptedException e) {
                // stopThread wakes the thread; the loop then ends on the cleared flag.
            }
        }
        StplLog.appendLog(StplLog.LEVEL_CONNECT, "UploadLogThread - Stopped");
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void stopThread() {
        runningFlag = false;
        interrupt();
    }

    /**
     * Whether any CSV log not yet marked done has complete lines that the server has not stored.
     */
    public boolean hasMoreToUpload() {
        Vector<UploadInfo> uploadInfoList = readUploadInfo();
        for (File csvFile : getCsvLogFiles()) {
            UploadInfo uploadInfo = findUploadInfo(uploadInfoList, csvFile.getName());
            if (uploadInfo != null && uploadInfo.hasFullyUploaded()) continue;
            try {
                if (countLines(readFile(csvFile)) > getLinesStored(uploadInfo)) return true;
            } catch (IOException e) {
                StplLog.appendLog(StplLog.LEVEL_CONNECT, "UploadLogThread: " + csvFile.getName() + " not read: " + e.toString());
            }
        }
        return false;
    }

    private boolean canUpload() {
        return runningFlag && !paused && NetworkState.isConnected();
    }

    private void uploadPass() {
        Vector<UploadInfo> uploadInfoList = readUploadInfo();
        for (File csvFile : getCsvLogFiles()) {
            if (!canUpload()) return;
            UploadInfo uploadInfo = findUploadInfo(uploadInfoList, csvFile.getName());
            if (uploadInfo != null && uploadInfo.hasFullyUploaded()) continue;
            try {
                uploadFile(csvFile, uploadInfo);
            } catch (IOException e) {
                StplLog.appendLog(StplLog.LEVEL_CONNECT, "UploadLogThread: " + csvFile.getName() + " not read: " + e.toString());
            }
        }
    }

    /**
     * Sends the complete lines after the stored ones; a partial last line waits for its line end.
     * The file is marked done once all its lines are stored and StplLog no longer writes it.
     */
    private void uploadFile(File csvFile, UploadInfo uploadInfo) throws IOException {
        String fileName = csvFile.getName();
        int linesStored = getLinesStored(uploadInfo);
        byte[] data = readFile(csvFile);

        int lines = 0;
        int start = 0;
        int end = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n') {
                lines++;
                end = i + 1;
                if (lines == linesStored) start = end;
            }
        }

        boolean isLogging = fileName.equals(StplLog.getCsvLogFileName());
        String createDTS = getLoggingStartTime(fileName, uploadInfo);
        if (lines > linesStored) {
            if (!sendLines(fileName, createDTS, linesStored + 1, Arrays.copyOfRange(data, start, end))) return;
            linesStored = lines;
        } else if (isLogging) {
            return;
        }
        synchronized (uploadInfoLock) {
            UploadInfoFile.addUploadInfo(new UploadInfo(fileName, createDTS, linesStored, !isLogging));
        }
    }

    /**
     * Posts the lines; firstLineNo is the 1-based number of the first of them in the file.
     * Returns true when the server answers 2xx, that is, it stored them.
     */
    private boolean sendLines(String fileName, String createDTS, int firstLineNo, byte[] lines) {
        String range = fileName + " from line " + firstLineNo;
        HttpURLConnection connection = null;
        try {
            String query = "fileName=" + encode(fileName)
                    + "&createDTS=" + encode(createDTS)
                    + "&lineNo=" + firstLineNo
                    + "&vehicleNumber=" + encode(AppPreferences.GetVehicleNumber())
                    + "&accountName=" + encode(AppPreferences.GetGmailAccountName());
            URL url = new URL(System.getProperty(SERVER_URL_PROPERTY, Constants.SERVER_URL) + "?" + query);

            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            connection.setFixedLengthStreamingMode(lines.length);
            OutputStream os = connection.getOutputStream();
            os.write(lines);
            os.close();

            int responseCode = connection.getResponseCode();
            StplLog.appendLog(StplLog.LEVEL_CONNECT, "UploadLogThread: " + range + " HTTP " + responseCode);
            return responseCode >= 200 && responseCode < 300;
        } catch (IOException e) {
            StplLog.appendLog(StplLog.LEVEL_CONNECT, "UploadLogThread: " + range + " not sent: " + e.toString());
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static Vector<UploadInfo> readUploadInfo() {
        synchronized (uploadInfoLock) {
            return UploadInfoFile.readUploadInfo();
        }
    }

    private static UploadInfo findUploadInfo(Vector<UploadInfo> uploadInfoList, String fileName) {
        for (UploadInfo uploadInfo : uploadInfoList) {
            if (fileName.equals(uploadInfo.getTripCsvFileName())) return uploadInfo;
        }
        return null;
    }

    private static int getLinesStored(UploadInfo uploadInfo) {
        return uploadInfo == null ? 0 : uploadInfo.getLastRecNoUploaded();
    }

    /**
     * The stored start time, else StplLog's for the file it writes, else the time in the name of a
     * file from an earlier run, in the format of Utils.getCurrentTimeStamp.
     */
    private static String getLoggingStartTime(String fileName, UploadInfo uploadInfo) {
        if (uploadInfo != null) return uploadInfo.getCsvLoggingStartTime();
        if (fileName.equals(StplLog.getCsvLogFileName())) return StplLog.getCsvLoggingStartTime();

        String dts = fileName.substring(CSV_FILE_PREFIX.length(), fileName.length() - Constants.CSV_LOG_FILE_EXT.length());
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").parse(dts));
        } catch (ParseException e) {
            return dts;
        }
    }

    private static File[] getCsvLogFiles() {
        File[] files = new File(Utils.GetApplicationFolder()).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(CSV_FILE_PREFIX) && name.endsWith(Constants.CSV_LOG_FILE_EXT);
            }
        });
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            int n;
            while (read < data.length && (n = is.read(data, read, data.length - read)) > 0) {
                read += n;
            }
            return read == data.length ? data : Arrays.copyOf(data, read);
        } finally {
            is.close();
        }
    }

    private static int countLines(byte[] data) {
        int lines = 0;
        for (byte b : data) {
            if (b == '\n') lines++;
        }
        return lines;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }
}
