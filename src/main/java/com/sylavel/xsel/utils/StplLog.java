package com.sylavel.xsel.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.sylavel.xsel.AppPreferences;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

/*==============================================================================
StplLog - Using Shared Preferences F/W, skip the logging when the 
"Enabled" flag is unchecked. This will help when the app is used in the field 
as it will minimize the SDCard read / write.

Types of logging:
	- Log all Connection Status. // skip if unchecked.
	- Log all AT commands // skip if unchecked.
	- Log all Request / Response with OBD Device // skip if unchecked.
	- Log all Formula Parameters // skip if unchecked.
	- Log all Error / Exception messages. - always logged -
 ==============================================================================*/

public class StplLog {
	// Log Levels
	public static final int LEVEL_NONE = 99;
    public static final int LEVEL_CONNECT = 100;
    public static final int LEVEL_AT_CMD = 101;
    public static final int LEVEL_REQ_RSP = 102;
    public static final int LEVEL_FORMULA = 103;
    public static final int LEVEL_ERROR = 104;
    
	// If Flag enabled, append logs to Text file
	public static boolean hasEnabledCommLog() {
		return AppPreferences.HasEnabledConnectionLog();
	}

	// If Flag enabled, append logs to Text file
	public static boolean hasEnabledATCmdLog() {
		return AppPreferences.HasEnabledATCmdLog();
	}

	// If Flag enabled, append logs to Text file
	public static boolean hasEnabledReqRspCmdLog() {
		return AppPreferences.HasEnabledReqRspCmdLog();
	}

	// If Flag enabled, append logs to Text file
	public static boolean hasEnabledPIDFormulaLog() {
		return AppPreferences.HasEnabledPIDFormulaLog();
	}
    
	// If Flag enabled, append logs to CSV file
	public static boolean hasEnabledCSVLog() {
		return AppPreferences.HasEnabledCSVLog();
	}
    
    public static String getCsvLogFileName() { return CsvLogFileName;}
    public static String getCsvLoggingStartTime() {return CsvLoggingStartTime;}

	/**
	 * Names are set on the first successful write and kept for the life of the process, so one run
	 * writes one text file and one CSV file.
	 */
	private static String CsvLogFileName = null;
	private static String TextLogFileName = null; 
	private static String CsvLoggingStartTime = null;

	/**
	 * Append the new log line. (Call if Flag enabled already checked).
	 * @param logLine
	 */
	public static void appendLog(String logLine) {

		// TODO - SDCard May Not be available.
		try {
			String appFolderPath = Utils.GetApplicationFolder();
			File loggingRootFolder = new File(appFolderPath);
			
			// mkdir creates only the last folder; if a parent is missing the line is dropped
			// without an exception.
			boolean folderReady = loggingRootFolder.exists() || loggingRootFolder.mkdir();

			if (folderReady && loggingRootFolder.canWrite()) {
		         if (TextLogFileName == null || TextLogFileName.length() == 0) {
		 			String dts = Utils.getCurrentDTS_DateFormat("yyyy-MM-dd_HH-mm-ss");
		 			TextLogFileName = Constants.LOG_FILE_NAME + "_" + dts + Constants.LOG_FILE_EXT; //Txt File
		         }
		         
				File logFile = new File(loggingRootFolder, TextLogFileName);
				
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				
				// The file is opened in append mode and closed per line, so each line reaches
				// storage at once, at the cost of one open per call.
				try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile,
						true))) {
					writer.append(Utils.getCurrentTimeStamp() + ": " + logLine);
					writer.newLine();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			StplLog.DebugException("Error: appendLog(): " + e.toString());

		}
	}

	// Checks the LEVEL and calls appendLog(String logLine)
	public static void appendLog(int logLevel, String logLine) {

		switch(logLevel) {
		case LEVEL_CONNECT:
			if (hasEnabledCommLog()) {
				appendLog(logLine);
			}
			break;
		case LEVEL_AT_CMD:
			if (hasEnabledATCmdLog()) {
				appendLog(logLine);
			}
			break;
		case LEVEL_REQ_RSP:
			if (hasEnabledReqRspCmdLog()) {
				appendLog(logLine);
			}
			break;
		case LEVEL_FORMULA:
			if (hasEnabledPIDFormulaLog()) {
				appendLog(logLine);
			}
			break;
		case LEVEL_ERROR:
			appendLog(logLine);
			break;
		// LEVEL_NONE and any unknown level write nothing.
		default:
			//do Nothing
		}
	}
	
	public static void appendStackTrace(Exception e) {
		
		PrintWriter pw = null;
		try {
			// PrintWriter on a File truncates it, so only the most recent stack trace is kept. If
			// the Xsel folder is missing, the trace is dropped.
			pw = new PrintWriter(new File(Environment.getExternalStorageDirectory() +
					"/Xsel/" + Constants.APP_ERROR_TRACE_FILE_NAME + Constants.ERR_FILE_EXT)
					);
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
		}
		if (pw != null) {
			e.printStackTrace(pw);
			pw.close();
		}
	}
	
	public static void appendLog1(Context context, String logLine) {
		try {
			// MODE_APPEND keeps the earlier lines; each line ends with a newline.
			try (FileOutputStream fileOutput = context.openFileOutput(
					Constants.LOG_FILE_NAME,	Context.MODE_PRIVATE | Context.MODE_APPEND)) {
			
				fileOutput.write((logLine + "\n").getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Append the new log line. (Call if Flag enabled already checked).
	 * @param logLine
	 * @return true if the line was written else false
	 */
	public static boolean appendCSVLog(String logLine) {
		
		// This method checks the CSV flag itself and returns false without touching storage when
		// it is off.
		if (!hasEnabledCSVLog()) {
			return false; // no action required.
		}

		// TODO - SDCard May Not be available.
		try {
			String appFolderPath = Utils.GetApplicationFolder();
			File loggingRootFolder = new File(appFolderPath);
			
			boolean folderReady = loggingRootFolder.exists() || loggingRootFolder.mkdir();

			if (folderReady && loggingRootFolder.canWrite()) {
				
				if (CsvLogFileName == null || CsvLogFileName.length() == 0) {
					String dts = Utils.getCurrentDTS_DateFormat("yyyy-MM-dd_HH-mm-ss");
					CsvLogFileName = Constants.CSV_LOG_FILE_NAME + "_" + dts + Constants.CSV_LOG_FILE_EXT; //CSV Log File
					// Start time is recorded only with a new file name, so it marks when this CSV
					// file began.
					CsvLoggingStartTime = Utils.getCurrentTimeStamp();
				}
				
				File logFile = new File(loggingRootFolder, CsvLogFileName);
				
				if (!logFile.exists()) {
					logFile.createNewFile();
				}
				
				try (BufferedWriter writer = new BufferedWriter(new FileWriter(logFile,
						true))) {
					// No timestamp or newline is added here; the caller supplies the full row
					// including its line end.
					writer.append(logLine);
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			StplLog.DebugException("Error: appendLog(): " + e.toString());
		}
		return false;
	}
	
	
	
	//========Dummy Log ===================================
	/**
	 * Use only for Debugging till the Log is enhanced.
	 * 
	 * @param info
	 */
	public static void DebugException(String info) {
		Log.d(Constants.APP_NAME, info);
	}

	/**
	 * Use only for Debugging till the Log is enhanced.
	 * 
	 * @param info
	 */
	public static void Debug(String info) {
		// DEBUG_CONSOLE is a constant false, so this writes nothing; use DebugException for output
		// that must appear.
		if (Constants.DEBUG_CONSOLE) {
			Log.d(Constants.APP_NAME, info);
		}
	}

	/**
	 * Use only for Debugging till the Log is enhanced.
	 * 
	 * @param info
	 */
	public static void Debug(String tag, String info) {
		if (Constants.DEBUG_CONSOLE) {
			Log.d(tag, info);
		}
	}
}
