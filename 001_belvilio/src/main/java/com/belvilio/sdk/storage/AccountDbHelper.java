/*
 * Opens Account.db at version 1 and creates the users table on first open.
 */
package com.belvilio.sdk.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belvilio.sdk.ui2.Logger;

/**
 * 类描述：账号数据库，表 users 的列依次为 id、account、pwd（Base64）、time（毫秒）
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "Account.db";

    private static final int DB_VERSION = 1;

    public AccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info("AccountDbHelper", "onCreate() called");
        // IF NOT EXISTS makes a repeat run leave an existing table untouched; time is declared
        // TEXT, so millisecond values are stored as text.
        db.execSQL("CREATE TABLE IF NOT EXISTS users (id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, pwd TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs, so raising DB_VERSION would keep the existing users table as it is.
        Logger.info("AccountDbHelper", "onUpgrade() called");
    }
}
