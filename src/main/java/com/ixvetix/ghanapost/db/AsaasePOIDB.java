/*
 * Searches a local SQLite file of places by name, opening it read-only for each search and
 * returning each row as a map from column name to text.
 */
package com.ixvetix.ghanapost.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Offline point-of-interest search in files/asaase_poi_db.db, unzipped from the assets at start.
 */
public class AsaasePOIDB {

    /**
     * At most 20 places, the first in name order.
     */
    private static final int LIMIT = 20;
    private final File file;

    public AsaasePOIDB(Context context) {
        file = new File(context.getFilesDir(), "asaase_poi_db.db");
    }

    /**
     * The places whose name holds the term, in any case; an empty list when the file is missing.
     */
    public ArrayList<HashMap<String, String>> searchPoiLocation(String term) {
        ArrayList<HashMap<String, String>> places = new ArrayList<>();
        if (!file.exists()) return places;
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT name, street, region, district, area, latitude, longitude FROM Places"
                     + " WHERE name LIKE ? ORDER BY name LIMIT " + LIMIT, new String[]{"%" + term + "%"})) {
            while (cursor.moveToNext()) {
                HashMap<String, String> place = new HashMap<>();
                // Keys are the selected column names, with latitude and longitude also as text.
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    place.put(cursor.getColumnName(i), cursor.getString(i));
                }
                places.add(place);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return places;
    }
}
