/*
 * Records per-user login events and online-time slices in a local SQLite database and answers
 * count and total queries over a time window. Each method opens a database through the
 * SQLiteOpenHelper getters, runs one statement and passes the database to
 * StreamUtils.closeDatabase before returning. refreshUpdateTime reads the user's latest update
 * time and derives the time since it. It then closes its cursor and database and calls
 * insertUpdateTime to store a new row. Inserted rows carry a game id from ManifestMeta, read
 * through the static appContext that the constructor sets.
 */
package com.belvilio.sdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.StreamUtils;

import java.util.Date;

/**
 * 类描述：用户信息数据库操作类
 */
public class UserInfoDbHelper extends SQLiteOpenHelper {

    /**
     * Column names for user_login, one row per recorded login; onCreate builds the table from
     * these constants.
     */
    public interface LoginColumns {
        String TABLE_NAME = "user_login"; // 数据库表名
        String ID = "id"; // 主键，自增长
        String GAME_ID = "game_id"; // 游戏 ID
        String USER_ID = "user_id"; // 用户 ID
        String LOGIN_TIME = "login_time"; // 登录时间
        String CREATE_TIME = "create_time"; // 创建时间
    }

    /**
     * Column names for user_online, one row per refresh; online_duration holds the gap since the
     * previous update_time, in the same units as the stored times.
     */
    public interface OnlineColumns {
        String TABLE_NAME = "user_online"; // 数据库表名
        String ID = "id"; // 主键，自增长
        String GAME_ID = "game_id"; // 游戏 ID
        String USER_ID = "user_id"; // 用户 ID
        String UPDATE_TIME = "update_time"; // 更新时间
        String ONLINE_DURATION = "online_duration"; // 在线时长
    }

    private static final String TAG = "UserInfoDbHelper";

    public static final String DB_NAME = "UserInfo.db";

    /**
     * Only onCreate creates tables, and onUpgrade changes nothing, so existing tables keep their
     * layout when the version rises.
     */
    public static final int DB_VERSION = 2;

    /**
     * Static and overwritten by each new helper; the insert methods read it to look up the game
     * id.
     */
    public static Context appContext = null;

    public UserInfoDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    /**
     * 获取 [beginTime, endTime] 的时间段登录次数
     */
    public int getLoginNumberDuringPeriod(String userID, long beginTime, long endTime) {
        Logger.info(TAG, "SqlUserLoginDoGetLoginNumberDuringPeriod called");
        // A null or empty user id returns 0 before any database is opened.
        if (TextUtils.isEmpty(userID)) {
            return 0;
        }
        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (readableDatabase == null) {
            return 0;
        }

        // 时间段内登录次数
        String sql = "SELECT " + LoginColumns.USER_ID + ",  COUNT( " + LoginColumns.USER_ID + " ) AS login_num "
                + " FROM " + LoginColumns.TABLE_NAME
                + " WHERE " + LoginColumns.USER_ID + " = ? "
                + " AND ? <= " + LoginColumns.LOGIN_TIME + " AND " + LoginColumns.LOGIN_TIME + " <= ?";
        Logger.debug(TAG, "Table user_login Do Get Login Number During Period SQL -> " + sql);

        Cursor cursor = null;
        try {
            // The bounds are bound as strings; login_time has INTEGER affinity, so SQLite converts
            // them to numbers for the comparison.
            cursor = readableDatabase.rawQuery(sql, new String[] {userID, beginTime + "", endTime + ""});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndexUserID = cursor.getColumnIndex(LoginColumns.USER_ID);
                    String userIDValue = cursor.getString(columnIndexUserID);
                    if (userID.equals(userIDValue)) {
                        int columnIndexCount = cursor.getColumnIndex("login_num");
                        int loginNumDuring = cursor.getInt(columnIndexCount);
                        // Closes here because returning from inside the loop skips the cleanup at
                        // the end of the method.
                        cursor.close();
                        StreamUtils.closeDatabase(readableDatabase);
                        return loginNumDuring;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "SqlUserLoginDoGetLoginNumberDuringPeriod Cursor Error -> " + e.toString());
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached when no row matched or the query threw.
        StreamUtils.closeDatabase(readableDatabase);
        return 0;
    }

    /**
     * 插入用户登录记录
     */
    public void insertUserLogin(String userID, long loginTime) {
        Logger.info(TAG, "SqlUserLoginDoInsertUserLoginInfo called");

        if (TextUtils.isEmpty(userID)) {
            return;
        }

        SQLiteDatabase writableDatabase = getWritableDatabase();
        if (writableDatabase == null) {
            return;
        }

        // The game id comes from manifest metadata and goes into a TEXT column.
        Object gameId = ManifestMeta.getGameId(appContext);
        // create_time is the moment of the insert in milliseconds since the epoch, while
        // login_time is whatever the caller passed.
        long createTime = new Date().getTime();

        // 插入用户登录数据语句
        String sql =
                "INSERT INTO "
                + LoginColumns.TABLE_NAME
                + " ( "
                + LoginColumns.GAME_ID + ", " + LoginColumns.USER_ID + ", " + LoginColumns.LOGIN_TIME + ", "
                + LoginColumns.CREATE_TIME + " )"
                + " VALUES ( "
                + gameId + ", " + userID + ", " + loginTime + ", "
                + createTime + " )";
        Logger.debug(TAG, "Table user_login Do Insert User Login Info SQL -> " + sql);
        // 以绑定参数执行插入
        writableDatabase.execSQL("INSERT INTO " + LoginColumns.TABLE_NAME + " ( "
                + LoginColumns.GAME_ID + ", " + LoginColumns.USER_ID + ", " + LoginColumns.LOGIN_TIME + ", "
                + LoginColumns.CREATE_TIME + " ) VALUES ( ?, ?, ?, ? )",
                new Object[] {gameId, userID, loginTime, createTime});

        StreamUtils.closeDatabase(writableDatabase);
    }

    /**
     * 刷新更新时间
     */
    public void refreshUpdateTime(String userID, long updateTimeNew) {
        Logger.info(TAG, "SqlUserOnlineDoRefreshUpdateTime called");

        if (TextUtils.isEmpty(userID)) {
            return;
        }

        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (readableDatabase == null) {
            return;
        }

        // MAX without GROUP BY always yields one row; for a user with no rows, user_id is NULL, so
        // the else branch stores a duration of 0.
        String sql = "SELECT " + OnlineColumns.USER_ID + ",  MAX( " + OnlineColumns.UPDATE_TIME + ") AS max_update_time "
            + " FROM " + OnlineColumns.TABLE_NAME
            + " WHERE " + OnlineColumns.USER_ID + " = ? ";
        Logger.debug(TAG, "Table user_online Do Refresh Update Time SQL -> " + sql);

        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery(sql, new String[] {userID});

            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToNext()) {
                    long difference;
                    int columnIndexUserID = cursor.getColumnIndex(OnlineColumns.USER_ID);
                    String userIDValue = cursor.getString(columnIndexUserID);
                    if (userID.equals(userIDValue)) {
                        int indexMaxUpdateTime = cursor.getColumnIndex("max_update_time");
                        long maxUpdateTimeValue = cursor.getLong(indexMaxUpdateTime);
                        // Gaps outside 0 to 300000 are treated as no online time for this slice.
                        long validInterval = 300000; // 5 分钟

                        Logger.warn(TAG, "SqlUserOnlineDoRefreshUpdateTime called"
                                + " index_max_update_time -> " + indexMaxUpdateTime
                                + " max_update_time_value -> " + maxUpdateTimeValue
                                + " updateTime -> " + updateTimeNew);

                        // For example, a latest time of 1,000,000 and a new one of 1,120,000 keep
                        // 120,000; 1,400,000 gives 400,000, which is too large, and 900,000 gives
                        // a negative gap, so both become 0.
                        difference = updateTimeNew - maxUpdateTimeValue;

                        if (0 > difference || difference > validInterval) {
                            difference = 0;
                        }

                        Logger.warn(TAG, "SqlUserOnlineDoRefreshUpdateTime called"
                                + " user_id_value -> " + userIDValue
                                + " difference -> " + difference);
                    } else {
                        Logger.error(TAG, "SqlUserOnlineDoRefreshUpdateTime called"
                                + " user_id_value -> " + userIDValue);
                        difference = 0;
                    }
                    // The read cursor and database are released before insertUpdateTime opens a
                    // writable database.
                    cursor.close();
                    StreamUtils.closeDatabase(readableDatabase);
                    // A row is added even on a user's first refresh, with duration 0, so the next
                    // MAX sees this update time.
                    insertUpdateTime(userID, updateTimeNew, difference);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "SqlUserOnlineDoRefreshUpdateTime Cursor Error -> " + e.toString());
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached after the insert as well as when the query threw.
        StreamUtils.closeDatabase(readableDatabase);
    }

    /**
     * 插入更新时间
     */
    public void insertUpdateTime(String userID, long updateTime, long onlineDuration) {
        Logger.info(TAG, "SqlUserOnlineDoInsertUpdateTime called");

        if (TextUtils.isEmpty(userID)) {
            return;
        }

        SQLiteDatabase writableDatabase = getWritableDatabase();
        if (writableDatabase == null) {
            return;
        }

        Object gameId = ManifestMeta.getGameId(appContext);

        // This inline-values string is only logged; the executed statement binds the values as
        // parameters.
        String sql = "INSERT INTO "
            + OnlineColumns.TABLE_NAME
            + " ( "
            + OnlineColumns.GAME_ID + ", " + OnlineColumns.USER_ID + ", " + OnlineColumns.UPDATE_TIME + ", "
            + OnlineColumns.ONLINE_DURATION + " )"
            + " VALUES ( "
            + gameId + ", " + userID + ", " + updateTime + ", "
            + onlineDuration + " ) ";
        Logger.debug(TAG, "Table user_online Do Insert Update Time SQL -> " + sql);
        // 以绑定参数执行插入
        writableDatabase.execSQL("INSERT INTO " + OnlineColumns.TABLE_NAME + " ( "
                + OnlineColumns.GAME_ID + ", " + OnlineColumns.USER_ID + ", " + OnlineColumns.UPDATE_TIME + ", "
                + OnlineColumns.ONLINE_DURATION + " ) VALUES ( ?, ?, ?, ? )",
                new Object[] {gameId, userID, updateTime, onlineDuration});

        StreamUtils.closeDatabase(writableDatabase);
    }

    /**
     * 获取 [beginTime, endTime] 的时间段在线时长
     */
    public long getOnlineTimeDuringPeriod(String userID, long beginTime, long endTime) {
        Logger.info(TAG, "SqlUserOnlineDoGetOnlintTimeDuringPeriod called");

        if (TextUtils.isEmpty(userID)) {
            return 0;
        }

        SQLiteDatabase readableDatabase = getReadableDatabase();
        if (readableDatabase == null) {
            return 0;
        }

        // sql 语句
        String sql = "SELECT " + OnlineColumns.USER_ID + ",  SUM( " + OnlineColumns.ONLINE_DURATION + ") AS online_time "
                + " FROM " + OnlineColumns.TABLE_NAME
                + " WHERE " +OnlineColumns.USER_ID +" = ? "
                + " AND ? <= " + OnlineColumns.UPDATE_TIME + " AND " + OnlineColumns.UPDATE_TIME + " <= ? ";
        Logger.debug(TAG, "Table user_online Do Get Onlint Time During Period SQL -> " + sql);

        Cursor cursor = null;
        try {
            cursor = readableDatabase.rawQuery(sql, new String[] {userID, beginTime + "", endTime + ""});

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnIndexUserID = cursor.getColumnIndex(OnlineColumns.USER_ID);
                    String userIDValue = cursor.getString(columnIndexUserID);
                    if (userID.equals(userIDValue)) {
                        // The total is read as a long, so durations summed in milliseconds do not
                        // overflow an int.
                        int columnIndexCount = cursor.getColumnIndex("online_time");
                        long onlineTime = cursor.getLong(columnIndexCount);
                        cursor.close();
                        StreamUtils.closeDatabase(readableDatabase);
                        return onlineTime;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error(TAG, "SqlUserOnlineDoGetOnlintTimeDuringPeriod Cursor Error -> " + e.toString());
            if (cursor != null) {
                cursor.close();
            }
        }

        StreamUtils.closeDatabase(readableDatabase);
        return 0;
    }

    /**
     * 第一次创建数据库时调用，也就是调用 getReadableDatabase() 或者 getWritableDatabase() 时
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.info(TAG, "onCreate() called");

        // 创建登录表
        String sqlCreateTable = "CREATE TABLE IF NOT EXISTS " + LoginColumns.TABLE_NAME + " ("
            + LoginColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT " + ", " + LoginColumns.GAME_ID + " TEXT "
            + ", " + LoginColumns.USER_ID + " TEXT "  + ", " + LoginColumns.LOGIN_TIME + " INTEGER "
            + ", "  + LoginColumns.CREATE_TIME + " INTEGER " + ")";
        Logger.debug(TAG, "Create Table user_login SQL -> " + sqlCreateTable);
        db.execSQL(sqlCreateTable);

        // 创建在线表
        sqlCreateTable = "CREATE TABLE IF NOT EXISTS " + OnlineColumns.TABLE_NAME + " ("
            + OnlineColumns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT " + ", " + OnlineColumns.GAME_ID + " TEXT "
            + ", " + OnlineColumns.USER_ID + " TEXT "  + ", " + OnlineColumns.UPDATE_TIME + " INTEGER "
            + ", "  + OnlineColumns.ONLINE_DURATION + " INTEGER " + ")";
        Logger.debug(TAG, "Create Table user_online SQL -> " + sqlCreateTable);
        db.execSQL(sqlCreateTable);
    }

    /**
     * 当 Database 需要升级的时候，该方法会被调用，这里只记录日志。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; moving from version 1 to 2 leaves existing tables and their data as they are.
        Logger.info(TAG, "onUpgrade() called");
    }
}
