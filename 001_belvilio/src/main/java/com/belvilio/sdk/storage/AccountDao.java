/*
 * Stores saved accounts with a password and a time in the users table through one shared instance.
 * getInstance records the Context that later database opens use. Each public method opens the
 * database through openDatabase, runs one query or change, then closes both the database and the
 * helper, so every call starts fresh. When the open fails, each method returns its default instead
 * of touching the table.
 */
package com.belvilio.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvilio.sdk.ui2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：账号保持实现类，该类为单例，当用户调用 getInstance() 方法时，如果对象不存在，则创建对象并返回，否则直接返回对象引用。
 */
public class AccountDao {
    private static AccountDao instance = null;
    private SQLiteDatabase database = null;
    private AccountDbHelper dbHelper = null;
    /**
     * Static and set only while null, so the first non-null context passed to getInstance is the
     * one every later open uses.
     */
    private static Context appContext = null;
    private static final String TABLE_USERS = "users";
    private static final String COLUMN_ACCOUNT = "account";
    private static final String COLUMN_PWD = "pwd";
    private static final String COLUMN_TIME = "time";

    /**
     * The context argument is not used; openDatabase reads appContext, which getInstance sets
     * before it constructs the instance.
     */
    private AccountDao(Context context) {
        openDatabase();
    }

    /**
     * Double-checked creation under the class lock gives one instance; a null first context leaves
     * appContext null, so a later call can still fill it.
     */
    public static AccountDao getInstance(Context context) {
        if (appContext == null) {
            appContext = context;
        }
        if (instance == null) {
            synchronized (AccountDao.class) {
                if (instance == null) {
                    instance = new AccountDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * Rebuilds the helper after closeDatabase has cleared it and reopens a closed handle; returns
     * true only with an open database and false while no context is set.
     */
    private boolean openDatabase() {
        if (appContext != null && dbHelper == null) {
            dbHelper = new AccountDbHelper(appContext);
        }

        if (dbHelper != null) {
            if (database == null || !database.isOpen()) {
                database = dbHelper.getReadableDatabase();
            }
        }
        return database != null && database.isOpen();
    }

    /**
     * Clearing both fields is what makes the next openDatabase build a new helper instead of
     * reusing a closed one.
     */
    private void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }


    public int deleteAccount(String value) {
        if (openDatabase()) {
            // Returns the number of rows removed: 0 when no account matches or the database does
            // not open.
            int result = database.delete(TABLE_USERS, " " + COLUMN_ACCOUNT + " = ?", new String[]{value});
            closeDatabase();
            return result;
        }
        return 0;
    }


    public long insertAccount(String value, String pwd, String time) {
        // Stays -1 when the database does not open; SQLiteDatabase.insert also returns -1 when the
        // insert fails.
        long result = -1;
        if (openDatabase()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_ACCOUNT, value);
            contentValues.put(COLUMN_PWD, pwd);
            contentValues.put(COLUMN_TIME, time);
            result = database.insert(TABLE_USERS, null, contentValues);
            closeDatabase();
        }
        return result;
    }

    public List<Map<String, String>> getAllAccounts() {
        // null means the database did not open; an empty list means it opened but no row was read.
        List<Map<String, String>> list = null;
        Cursor cursor = null;
        if (openDatabase()) {
            list = new ArrayList<>();
            try {
                // Newest time first, ordered by the stored time values.
                cursor = database.query(TABLE_USERS, null, null, null, null, null, COLUMN_TIME + " DESC");
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Reads by position: column 1 of each row becomes the "account" entry.
                    String username = cursor.getString(1);
                    if (username != null) {
                        Map<String, String> map = new HashMap<>();
                        map.put("account", username);
                        list.add(map);
                    } else {
                        // A null in that column ends the scan, so rows after it are left out of
                        // the list.
                        break;
                    }
                }
                cursor.close();
            } catch (Exception exception) {
                Logger.error("getAllAccount Cursor Error -> " + exception.toString());
                if (cursor != null) {
                    cursor.close();
                }
            }
            closeDatabase();
        }
        return list;
    }


    public String getPwd(String value) {
        // Returns "" when no row matches or the database does not open.
        String pwd = "";
        if (openDatabase()) {
            Cursor cursor = database.query(TABLE_USERS, null, " " + COLUMN_ACCOUNT + " = ? ", new String[]{value}, null, null, null);
            // Only the first matching row is read, taking column 2 by position.
            if (cursor.moveToFirst()) {
                pwd = cursor.getString(2);
            }
            cursor.close();
            closeDatabase();
        }
        return pwd;
    }

    public boolean updateAccount(String value, String pwd, String time) {
        boolean result = false;
        if (openDatabase()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_ACCOUNT, value);
            contentValues.put(COLUMN_PWD, pwd);
            contentValues.put(COLUMN_TIME, time);
            // True when at least one row matched the account; the account column is rewritten with
            // the same value it was matched on.
            result = database.update(TABLE_USERS, contentValues, COLUMN_ACCOUNT + " = ? ", new String[]{value}) > 0;
            closeDatabase();
        }
        return result;
    }


    public String getTime(String value) {
        // "0" is returned when no row matches or the database does not open.
        String time = "0";
        if (openDatabase()) {
            Cursor cursor = database.query(TABLE_USERS, null, " " + COLUMN_ACCOUNT + " = ? ", new String[]{value}, null, null, null);
            if (cursor.moveToFirst()) {
                time = cursor.getString(3);
            }
            cursor.close();
            closeDatabase();
        }
        return time;
    }

    public boolean hasAccount(String value) {
        boolean result = false;
        if (openDatabase()) {
            Cursor cursor = database.query(TABLE_USERS, null, " " + COLUMN_ACCOUNT + " = ? ", new String[]{value}, null, null, null);
            // A new cursor sits before its first row; isAfterLast is true there only when the
            // cursor has no rows, so this is true when any row matches.
            result = !cursor.isAfterLast();
            cursor.close();
            closeDatabase();
        }
        return result;
    }

}
