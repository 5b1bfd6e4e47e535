/*
 * Reads and writes rows of the DTC log table through a DBHelper supplied at construction, which
 * provides the database on each call. addDTCLog checks whether the same code already has a row for
 * the same trip start, then either rewrites the matching rows or inserts a new one, so a code
 * reported again in a trip through addDTCLog updates the existing entry instead of adding another.
 * Dates are written and read with one millisecond-precision pattern, and getAllDTCCodes pages
 * through the log newest first.
 */
package com.sylavel.xsel.io.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sylavel.xsel.obd.DTCCode;
import com.sylavel.xsel.utils.StplLog;
import com.sylavel.xsel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class TableDTCLog {

    /**
     * The only state held; a database handle is requested from it on every call rather than kept
     * in a field.
     */
    private DBHelper dbHelper = null;

    public TableDTCLog (DBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Returns true if at least one row has this code and trip start; both values are bound as
     * parameters, and a null one becomes the text "null" through String.valueOf.
     */
    public boolean isDTCCodeExistsInTrip(String dtcCode, String tripStartDTS) {

        String selectQuery = "SELECT " + Column.CREATE_DTS +
                " FROM " + Table.DTC_LOG +
                " WHERE " + Column.DTC_CODE + "=?" +
                " AND " + Column.TRIP_START_DTS + "=?;";

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(dtcCode), String.valueOf(tripStartDTS)});

        // The cursor is closed on both branches before returning.
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;

        } else {
            cursor.close();
            return false;
        }
    }

    public boolean addDTCLog(DTCCode dtcCode) {

        try {
            boolean res = false;
            // getAllDTCCodes parses CREATE_DTS with the same pattern, so dates written here read
            // back.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

            String createDateString = "";
            String updateDateString = "";

            // Missing dates become empty strings, so insert never gets null dates on this path and
            // its current-time default for CREATE_DTS does not apply.
            if (dtcCode.getCreateDTS() != null) {
                createDateString = dateFormat.format(dtcCode.getCreateDTS());
            }
            if (dtcCode.getUpdateDTS() != null) {
                updateDateString = dateFormat.format(dtcCode.getUpdateDTS());
            }

            boolean isCodeExistsInCurrTrip = isDTCCodeExistsInTrip(dtcCode.getDTCCode(), dtcCode.getTripStartDTSToString());

            // A repeat report in the same trip rewrites the existing row with the caller's create
            // date and an update date of now, ignoring the code's own update date; for example,
            // adding one code twice in a trip leaves one row whose UPDATE_DTS is the time of the
            // second call.
            if (isCodeExistsInCurrTrip) {

                String currentDateTimeString = dateFormat.format(new Date());

                res = updateByCodeInTrip(dtcCode.getId(), dtcCode.getDTCCode(), createDateString, currentDateTimeString, dtcCode.getTripStartDTSToString());

            } else {
                res = insert(dtcCode.getDTCCode(), createDateString, updateDateString, dtcCode.getTripStartDTSToString());
            }
            return res;
        }
        catch(Exception e) {
            // Any failure, including a null DTCCode argument, is logged and reported as false.
            StplLog.appendLog(StplLog.LEVEL_ERROR, "D/Add Profile error: " + e.toString());
        }

        return false;
    }

    /**
     * Overwrites all four columns of the row with this code's id; null dates are written as empty
     * strings, and the result is false when no row has that id or an error occurs.
     */
    public boolean updateDTCLog(DTCCode dtcCode) {
        boolean res = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

            String createDateString = "";
            String updateDateString = "";

            if (dtcCode.getCreateDTS() != null) {
                createDateString = dateFormat.format(dtcCode.getCreateDTS());
            }
            if (dtcCode.getUpdateDTS() != null) {
                updateDateString = dateFormat.format(dtcCode.getUpdateDTS());
            }

            res = updateById(dtcCode.getId(), dtcCode.getDTCCode(), createDateString, updateDateString, dtcCode.getTripStartDTSToString());

        } catch (Exception e) {
            StplLog.appendLog(StplLog.LEVEL_ERROR, "D/Add Profile error: " + e.toString());
        }
        return res;
    }


    /* Insert a new row.*/
    public boolean insert(String dtcCodeString, String createDateString, String updateDateString, String currentTripStartDTS) throws Exception {

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues	initialValues = new ContentValues();

        initialValues.put(Column.DTC_CODE,		dtcCodeString);
        // Null fallbacks: the create date becomes the current time, the update date an empty
        // string and the trip start the CSV logging start time.
        initialValues.put(Column.CREATE_DTS, 	(createDateString == null) ? Utils.getCurrentTimeStamp() : createDateString);
        initialValues.put(Column.UPDATE_DTS, 	(updateDateString == null) ? "" : updateDateString);
        initialValues.put(Column.TRIP_START_DTS, (currentTripStartDTS == null) ? StplLog.getCsvLoggingStartTime() : currentTripStartDTS);

        // SQLiteDatabase.insert returns -1 on failure, so any non-negative row id counts as
        // success.
        return ((db.insert(Table.DTC_LOG, null, initialValues) >= 0) ? true : false);
    }

    /* Update a row by ID */
    public boolean updateById(int dtcRowID, String dtcCodeString, String createDateString, String updateDateString, String tripStartDTS) throws Exception {

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues	initialValues = new ContentValues();

        initialValues.put(Column.DTC_CODE,		dtcCodeString);
        initialValues.put(Column.CREATE_DTS, 	createDateString);
        initialValues.put(Column.UPDATE_DTS, 	updateDateString);
        initialValues.put(Column.TRIP_START_DTS, tripStartDTS);

        // True only if a row with that id was changed.
        return (db.update(Table.DTC_LOG, initialValues, Column.ID + " = ? ", new String[] {Integer.toString(dtcRowID)}) > 0);
    }

    /* Update a row */
    public boolean updateByCodeInTrip(int dtcRowID, String dtcCodeString, String createDateString, String updateDateString, String tripStartDTS) throws Exception {

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues	initialValues = new ContentValues();

        initialValues.put(Column.DTC_CODE,		dtcCodeString);
        initialValues.put(Column.CREATE_DTS, 	createDateString);
        initialValues.put(Column.UPDATE_DTS, 	updateDateString);
        initialValues.put(Column.TRIP_START_DTS, tripStartDTS);

        // Every row with this code and trip start is rewritten, not just one; dtcRowID plays no
        // part in the match.
        return (db.update(Table.DTC_LOG, initialValues, Column.DTC_CODE + " = ? AND " + Column.TRIP_START_DTS + " = ? ", new String[] {dtcCodeString, tripStartDTS}) > 0);
    }

    public Vector<DTCCode> getAllDTCCodes(int numberOfRows, int offsetIndex) {

        Vector<DTCCode> dtcCodes = new Vector<DTCCode>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        // Newest rows come first by ID, and LIMIT with OFFSET pages through them: 20 and 40 give
        // rows 41 to 60 counting from the newest. The numbers are concatenated into the SQL rather
        // than bound, and in SQLite a negative limit means no upper bound.
        String selectQuery = "SELECT " +
                Column.ID + ", " +
                Column.DTC_CODE + ", " +
                Column.CREATE_DTS + ", " +
                Column.TRIP_START_DTS + " " +

                " FROM " + Table.DTC_LOG + " " +

                " ORDER BY " + Column.ID + " DESC " +

                " LIMIT " + String.valueOf(numberOfRows) + " OFFSET " + String.valueOf(offsetIndex) + ";";

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty result isAfterLast is already true, so the loop is skipped and an empty
        // vector is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            DTCCode dtcCode = new DTCCode();

            dtcCode.setId(cursor.getInt(cursor.getColumnIndex(Column.ID)));
            dtcCode.setDTCCode(cursor.getString(cursor.getColumnIndex(Column.DTC_CODE)));
            // UPDATE_DTS is not selected, so the returned codes carry no update date read from the
            // table.
            dtcCode.setCreateDTS(Utils.parseDate(cursor.getString(cursor.getColumnIndex(Column.CREATE_DTS)), dateFormat));

            // The trip start is passed on as the stored text, not parsed into a date.
            dtcCode.setTripStartDTS(cursor.getString(cursor.getColumnIndex(Column.TRIP_START_DTS)));

            dtcCodes.add(dtcCode);

            cursor.moveToNext();

        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return dtcCodes;
    }
}
