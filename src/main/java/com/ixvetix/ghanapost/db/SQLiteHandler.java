/*
 * Keeps two tables in one local database, saved locations and push messages, with ids from
 * AUTOINCREMENT. LOCATION_COLUMNS both creates the location table and fills rows in addLocation.
 * The two list reads go through query, which turns each row into a map from column name to text.
 */
package com.ixvetix.ghanapost.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Local store of the saved addresses and of the messages received by push.
 */
public class SQLiteHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ghanapost.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops all
     * stored data.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_LOCATIONS = "locations";
    private static final String TABLE_MESSAGES = "messages";
    /**
     * Location columns in the order of addLocation's parameters; they are also the keys of the
     * rows that getLocations returns.
     */
    private static final String[] LOCATION_COLUMNS = {"title", "address_code", "street", "address",
            "latitude", "longitude", "district", "region", "postcode", "locationtype", "country",
            "world_address", "area", "accuracy", "saved_date"};

    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every location column is TEXT NOT NULL with '' as default, e.g. ", title TEXT NOT NULL
        // DEFAULT ''".
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_LOCATIONS + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : LOCATION_COLUMNS) {
            sql.append(", ").append(column).append(" TEXT NOT NULL DEFAULT ''");
        }
        db.execSQL(sql.append(")").toString());
        // Message columns may hold null, unlike the location columns.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, message TEXT, timestamp TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped and rebuilt, so saved addresses and messages are lost on any
        // version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        onCreate(db);
    }

    public void addLocation(String title, String addressCode, String street, String address, String latitude,
                            String longitude, String district, String region, String postcode, String locationType,
                            String country, String worldAddress, String area, String accuracy, String savedDate) {
        // Must stay in the order of LOCATION_COLUMNS, since values[i] fills column i.
        String[] values = {title, addressCode, street, address, latitude, longitude, district, region, postcode,
                locationType, country, worldAddress, area, accuracy, savedDate};
        ContentValues row = new ContentValues();
        for (int i = 0; i < LOCATION_COLUMNS.length; i++) {
            // Null becomes "" to satisfy the NOT NULL columns.
            row.put(LOCATION_COLUMNS[i], values[i] == null ? "" : values[i]);
        }
        getWritableDatabase().insert(TABLE_LOCATIONS, null, row);
    }

    public ArrayList<HashMap<String, String>> getLocations() {
        // Oldest first, by id.
        return query(TABLE_LOCATIONS, "id");
    }

    public boolean hasLocation(String digitalAddress) {
        // True when one or more rows carry this code; addLocation inserts without calling it.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_LOCATIONS, "address_code = ?", new String[]{digitalAddress}) > 0;
    }

    public void updateLocation(String id, String title, String locationType) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("locationtype", locationType);
        // Only title and type change; an id that matches no row updates nothing.
        getWritableDatabase().update(TABLE_LOCATIONS, row, "id = ?", new String[]{id});
    }

    public void deleteLocation(String id) {
        // An id with no row deletes nothing.
        getWritableDatabase().delete(TABLE_LOCATIONS, "id = ?", new String[]{id});
    }

    public void addMessage(String title, String message, String timestamp) {
        ContentValues row = new ContentValues();
        row.put("title", title);
        row.put("message", message);
        row.put("timestamp", timestamp);
        getWritableDatabase().insert(TABLE_MESSAGES, null, row);
    }

    /**
     * The stored messages, newest first.
     */
    public ArrayList<HashMap<String, String>> getMessages() {
        // Ordered by id, which follows insert order, not by the timestamp text.
        return query(TABLE_MESSAGES, "id DESC");
    }

    private ArrayList<HashMap<String, String>> query(String table, String orderBy) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // Null columns select all of them, id included; try-with-resources closes the cursor even
        // when reading fails.
        try (Cursor cursor = getReadableDatabase().query(table, null, null, null, null, null, orderBy)) {
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString returns each column as text, e.g. id 7 as "7", and null for a null
                    // cell.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
