/*
 * Keeps a SQLite table of Google pay results that still have to reach the SDK server: the order
 * cno, the original purchase JSON and the signature. IabResubmitHelper checks isOrderPaid before
 * calling insertResult. PayResultHandler reads all rows, sends each one and deletes those the
 * server accepted. Every method opens its own database handle and closes it before returning, so
 * no connection is held between calls.
 */
package com.belvilio.sdk.thirdparty.google.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belvilio.sdk.data.request.Goods.OrderRecord;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.StreamUtils;

import java.util.ArrayList;

/**
 * Stores the google iab pay results that still have to be sent to the SDK server.
 *
 */


public class PayResultDb extends SQLiteOpenHelper {

    public static final String DB_NAME = "unlock_iabs_result_db";//数据库名称
    public static final int DB_VERSION = 1;//数据库版本
    public static final String TABLE_NAME = "unlock_iabs_results";//表名
    /**
     * Passed to OrderRecord.fromCursor when rows are rebuilt.
     */
    private Context context = null;

    //field

    public static final String COLUMN_ORDER_ID = "order_id";
    public static final String COLUMN_ORIGINAL_JSON = "original_json";
    /**
     * Changing this string would not rename the column in tables already created, since onUpgrade
     * does nothing.
     */
    public static final String COLUMN_PURCHASE_SIGNATURE = "pruchase_signature";

    public PayResultDb(Context context) {

        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;

    }

    /**
     * Returns every row as an OrderRecord and skips rows for which fromCursor gives null. An empty
     * table, or a database or cursor that can't be had, yields an empty list, never null.
     */
    public ArrayList<OrderRecord> getAllResults() {

        ArrayList<OrderRecord> records = new ArrayList<OrderRecord>();

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            return records;
        }

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        if (cursor == null
                || cursor.getCount() <= 0
                || !cursor.moveToFirst()) {

            StreamUtils.close(cursor);
            StreamUtils.close(db);
            return records;
        }

        while (!cursor.isAfterLast()) {

            OrderRecord record = OrderRecord.fromCursor(context, cursor);

            if (record != null) {
                records.add(record);
            }

            cursor.moveToNext();
        }

        StreamUtils.close(cursor);
        StreamUtils.close(db);

        return records;

    }

    /**
     * No uniqueness is enforced, so inserting the same cno twice gives two rows, and callers check
     * isOrderPaid first; SQLite's insert returns -1 on error, so ret > 0 means a row id was
     * assigned.
     */
    public boolean insertResult(OrderRecord result) {

        if (result == null) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            return false;
        }

        long ret = db.insert(TABLE_NAME, null, result.toContentValues());

        if (ret > 0) {
            Logger.debug("a new pay result is inserted to db successfully");
        }

        StreamUtils.close(db);

        boolean result_bool = ret > 0;

        return result_bool;

    }

    /**
     * Returns true when at least one row with this cno is stored, that is, the result is queued
     * and not yet deleted. Returns false when no such row exists or when the database can't be
     * opened.
     */
    public boolean isOrderPaid(String cno) {

        boolean result = false;

        SQLiteDatabase db = getReadableDatabase();

        if (db == null) {
            return result;
        }

        Cursor cursor = db.query(TABLE_NAME, null, COLUMN_ORDER_ID + "=?", new String[]{cno}, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {

            // From the cursor's initial position, moveToNext lands on the first row.
            boolean isMoveToFirst = cursor.moveToNext();

            if (isMoveToFirst) {

                Logger.debug("order = " + cno + ", the pay is already in the db");
                result = true;
            } else {

                Logger.debug("order = " + cno + ", the pay is not in the db");
                result = false;
            }
        } else {

            Logger.debug("order = " + cno + ", the pay is not in the db");
        }

        StreamUtils.close(cursor);
        StreamUtils.close(db);

        return result;
    }

    /**
     * Returns false both on failure and when the table was already empty, since it reports whether
     * any row was deleted.
     */
    public boolean clearResults() {

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            return false;
        }

        int ret = db.delete(TABLE_NAME, null, null);

        StreamUtils.close(db);

        return ret > 0;

    }

    /**
     * Deletes every row carrying the record's cno, duplicates included; returns false for a null
     * record, an empty cno, or no matching row.
     */
    public boolean deleteResult(OrderRecord result) {

        if (result == null) {
            return false;
        }

        String cno = result.getCno();

        if (TextUtils.isEmpty(cno)) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            return false;
        }

        String whereClause = COLUMN_ORDER_ID + "=?";
        String[] whereArgs = new String[]{cno};

        long ret = db.delete(TABLE_NAME, whereClause, whereArgs);

        if (ret > 0) {
            Logger.debug("a pay result is deleted from db successfully");
        }

        StreamUtils.close(db);

        boolean result_bool = ret > 0;

        return result_bool;

    }


    //called when there is really no db file
    @Override
    public void onCreate(SQLiteDatabase db) {

        Logger.debug("google pay result db onCreate() called");

        // No primary key or unique constraint; the varchar lengths (1024 for JSON and signature,
        // 512 for the order id) are declarations only, which SQLite does not enforce.
        String sql = "create table if not exists "
                + TABLE_NAME
                + "("
                + COLUMN_ORIGINAL_JSON + " varchar("
                + 1024 + "),"
                + COLUMN_PURCHASE_SIGNATURE + " varchar("
                + 1024 + "),"
                //the order id is with 512 chars or less
                + COLUMN_ORDER_ID + " varchar("
                + 512 + ")"
                + ");";

        db.execSQL(sql);

    }

    /**
     * Does nothing, so raising DB_VERSION keeps the existing table and rows unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Logger.debug("google pay result db onUpgrade() called");
    }

}
