/*
 * Close helpers that accept null. A Closeable is closed with any exception printed and swallowed,
 * and a database is closed only while it is still open.
 */
package com.belvilio.sdk.ui2;

import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;

public class StreamUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Alias of closeQuietly, so it never throws either.
     */
    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }

    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
