/*
 * Keeps a SQLite list of order cnos that mark purchases which may need resubmitting.
 * IabResubmitHelper reads them with getAllCnos to decide whether to start billing setup at all,
 * and calls clearCnos after a successful inventory query. Each method opens a database handle and
 * closes it before returning.
 */
package com.belvilio.sdk.thirdparty.google.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.StreamUtils;

import java.util.ArrayList;

/** Stores the cno of orders for resubmitting the missed google iab orders.
 * Notice: it is not the google order id.
 *
 */

public class PendingOrderDb extends SQLiteOpenHelper {

    private static final String DB_NAME = "pay_cno_db";//数据库名称
    private static final int DB_VERSION = 1;//数据库版本
    private static final String TABLE_NAME = "pay_cno_table";//表名
    /**
     * The table's only column; with no key, the same cno can be stored more than once.
     */
    private static final String COLUMN_CNO = "cno";//field

    public PendingOrderDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }


    /**
     * Returns every stored cno in cursor order, or an empty list when the table is empty or can't
     * be opened; a row holding SQL NULL adds null to the list.
     */
    public ArrayList<String> getAllCnos() {

        ArrayList<String> cnos = new ArrayList<String>();

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            return cnos;
        }

        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        if (cursor == null || cursor.getCount() <= 0 || !cursor.moveToFirst()) {
            StreamUtils.close(cursor);
            StreamUtils.close(db);
            return cnos;
        }

        while (!cursor.isAfterLast()) {

            int column = cursor.getColumnIndex(COLUMN_CNO);

            if (column >= 0) {
                cnos.add(cursor.getString(column));
            }

            cursor.moveToNext();

        }

        StreamUtils.close(cursor);
        StreamUtils.close(db);

        return cnos;

    }

    /**
     * Null or empty cnos are rejected before the database is opened; returns true only when SQLite
     * assigned a row id.
     */
    public boolean insertCno(String cno) {

        if (TextUtils.isEmpty(cno)) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put(COLUMN_CNO, cno);

        long ret = db.insert(TABLE_NAME, null, values);

        if (ret > 0) {
            Logger.debug("a new order is inserted to db successfully");
        }

        StreamUtils.close(db);

        boolean result = ret > 0;

        return result;

    }

    /**
     * Removes all rows; returns false when nothing was deleted, so an already empty table reads
     * the same as a failure.
     */
    public boolean clearCnos() {

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            return false;
        }

        long ret = db.delete(TABLE_NAME, null, null);

        if (ret > 0) {
            Logger.debug("all orders are deleted from db successfully");
        }

        StreamUtils.close(db);

        boolean result = ret > 0;
        return result;

    }

    /**
     * Deletes every row equal to cno, duplicates included; returns false for an empty cno or no
     * match.
     */
    public boolean deleteCno(String cno) {

        if (TextUtils.isEmpty(cno)) {
            return false;
        }

        SQLiteDatabase db = getWritableDatabase();

        if (db == null) {
            return false;
        }

        String whereClause = COLUMN_CNO + "=?";
        String[] whereArgs = new String[]{cno};

        long ret = db.delete(TABLE_NAME, whereClause, whereArgs);

        if (ret > 0) {
            Logger.debug("order is deleted from db successfully");
        }

        StreamUtils.close(db);

        boolean result = ret > 0;

        return result;

    }

    //called when there is really no db file
    @Override
    public void onCreate(SQLiteDatabase db) {

        Logger.debug("google order db onCreate() called");

        // varchar(512) is a declared type only; SQLite stores longer strings unchanged.
        String sql = "create table if not exists "
                + TABLE_NAME
                + "("
                + COLUMN_CNO + " varchar("
                + 512 + ")"
                + ");";

        db.execSQL(sql);

    }

    /**
     * Empty, so raising DB_VERSION leaves the existing table and its rows untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
