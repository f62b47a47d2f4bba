/*
 * Keeps one row of daily nutrition totals per date value in a single SQLite table, reached through
 * one shared helper instance. initInstance stores the context and builds the helper, and
 * getInstance falls back to that stored context when no helper exists yet. Building the helper
 * opens a writable database right away, which runs onCreate the first time the file is created.
 * insertOrUpdate looks up the row id for a date through getId and then inserts or updates; poll
 * and getSummary(long) read rows back into Summary objects through the private cursor mapper.
 */
package com.beldavo.nutrition.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

    public static final String PAYLOAD_TABLE = "payload";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CALORIES = "calories";
    public static final String COLUMN_CARBS = "carbs";
    public static final String COLUMN_FAT = "fat";
    public static final String COLUMN_FIBER = "fiber";
    public static final String COLUMN_PROTEIN = "protein";
    public static final String COLUMN_SODIUM = "sodium";
    public static final String COLUMN_WATER = "water";
    public static final String COLUMN_DATE = "date";

    private static final String DATABASE_NAME = "payload.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Kept so that getInstance can build a helper later with the context from the last
     * initInstance call.
     */
    private static Context applicationContext;
    private static SQLHelper instance;

    // Database creation SQL statement
    private static final String DATABASE_CREATE = "create table "
            + PAYLOAD_TABLE
            + "("
            + COLUMN_ID + " integer primary key autoincrement, "
            + COLUMN_CALORIES + " REAL not null, "
            + COLUMN_CARBS + " REAL not null, "
            + COLUMN_FAT + " REAL not null, "
            + COLUMN_FIBER + " REAL not null, "
            + COLUMN_PROTEIN + " REAL not null, "
            + COLUMN_SODIUM + " REAL not null, "
            + COLUMN_WATER + " REAL not null, "
            + COLUMN_DATE + " REAL not null "
            + ");";

    private SQLiteDatabase database;

    public static void initInstance(Context applicationContext)
    {
        SQLHelper.applicationContext = applicationContext;
        // Replaces any helper made earlier, even if one already exists.
        instance = new SQLHelper(applicationContext);
    }

    public static SQLHelper getInstance()
    {
        if (instance == null) {
            instance = new SQLHelper(applicationContext);
            return instance;
        }
        return instance;
    }

    private SQLHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        open();
    }

    public void insertOrUpdate(Summary payload) {

        ContentValues insertValues = new ContentValues();
        insertValues.put(COLUMN_CALORIES, payload.getCalories());
        insertValues.put(COLUMN_CARBS, payload.getCarbs());
        insertValues.put(COLUMN_FAT, payload.getFat());
        insertValues.put(COLUMN_FIBER, payload.getFiber());
        insertValues.put(COLUMN_PROTEIN, payload.getProtein());
        insertValues.put(COLUMN_SODIUM, payload.getSodium());
        insertValues.put(COLUMN_WATER, payload.getWater());
        insertValues.put(COLUMN_DATE, payload.getDate());

        // A date that already has a row gets that row overwritten in place, so writes made only
        // through this method leave at most one row per date.
        Long id = getId(payload.getDate());
        if (id == null) {
            database.insert(PAYLOAD_TABLE, null, insertValues);
        } else {
            database.update(PAYLOAD_TABLE, insertValues, COLUMN_ID + " = ?", new String[]{Long.toString(id)});
        }
    }

    public Summary poll() {
        // Sorts by date ascending with a limit of "1", so it returns the earliest-dated row, or
        // null on an empty table; the row is not deleted.
        Cursor cursor = database.query(PAYLOAD_TABLE, null, null, null, null, null, COLUMN_DATE, "1");
        return getSummary(cursor);
    }

    public Summary getSummary(long date) {
        Cursor cursor = database.query(PAYLOAD_TABLE, null, COLUMN_DATE + " = ?", new String[]{Long.toString(date)}, null, null, null);
        return getSummary(cursor);
    }

    public Long getId(long date) {
        Cursor cursor = database.query(PAYLOAD_TABLE, null, COLUMN_DATE + " = ?", new String[]{Long.toString(date)}, null, null, null);
        Long id = null;
        if (cursor.moveToFirst()) {
            // Column 0 is _id, because the query passes null columns and so returns every column
            // in table order.
            id = cursor.getLong(0);
        }
        cursor.close();
        return id;
    }

    /**
     * Indices 1 to 8 follow the column order in DATABASE_CREATE (calories through water, then
     * date), so reordering that statement breaks this mapping. No row gives null, and the cursor
     * is closed in both cases.
     */
    private Summary getSummary(Cursor cursor) {
        Summary payload = null;
        if (cursor.moveToFirst()) {
            payload = new Summary(cursor.getDouble(1), cursor.getDouble(2), cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getLong(8));
        }
        cursor.close();
        return payload;
    }

    public void open() throws SQLException {
        database = getWritableDatabase();
    }

    @Override
    public void close() {
        // After this, open must be called again before any query or write on this helper.
        database.close();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every stored row before it is recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + PAYLOAD_TABLE);
        onCreate(db);
    }
}
