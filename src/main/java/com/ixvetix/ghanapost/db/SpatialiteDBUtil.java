/*
 * Resolves a code to coordinates and coordinates back to a code, using Spatialite SQLite files
 * kept in the app's files directory. getLocationByCode picks a region database from the code's
 * first character, reads the postcode row and its geometry envelope, then refines the position
 * through the lat.sqlite and lon.sqlite lookup tables. getLocationByGPS searches the region
 * databases in list order for an area whose bounding rectangle holds the point, then appends the
 * longitude and latitude names from those same tables to build the code. All text columns other
 * than the postcode are decrypted with aeSenc. Each openDataBase call replaces the shared
 * mDataBase field, so callers keep their own reference to a region handle before calling a helper
 * that opens another file.
 */
package com.ixvetix.ghanapost.db;

import android.content.Context;
import android.database.SQLException;
import android.util.Base64;
import android.util.Log;

import com.ixvetix.ghanapost.util.AESenc;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jsqlite.Constants;
import jsqlite.Database;
import jsqlite.Stmt;

/**
 * Both lookups return an empty map rather than throwing when a database is absent, a query fails,
 * or no row matches.
 */
public class SpatialiteDBUtil {
    private static final String TAG = SpatialiteDBUtil.class.getSimpleName();

    /**
     * Directory that every database name is resolved against in openDataBase.
     */
    private String DB_PATH;
    /**
     * Handle of the most recently opened database; it is overwritten on each successful open and
     * set to null when an open throws.
     */
    private Database mDataBase;
    private Context mContext;

    /**
     * Base64 text that the constructor decodes into the key string passed to AESenc.
     */
    private String PK = "VGghczFTZXAoRCo4MWtlWQ==";

    AESenc aeSenc;

    //All Sqlite database exist
    public List<String> RegionsDB = Arrays.asList(
            "gdb.sqlite",
            "adb.sqlite",
            "cdb.sqlite",
            "edb.sqlite",
            "wdb.sqlite",
            "vdb.sqlite",
            "bdb.sqlite",
            "udb.sqlite",
            "xdb.sqlite",
            "ndb.sqlite");

    /**
     * The key bytes are turned into a String with the platform default charset before AESenc
     * receives them.
     */
    public SpatialiteDBUtil(Context context) {


        /**
         * Persistent location to store the Databases
         */
        DB_PATH = context.getFilesDir().getAbsolutePath();
        mContext = context;

        byte[] keyBytes = Base64.decode(PK, Base64.DEFAULT);
        String key = new String(keyBytes);
        aeSenc = new AESenc(key);
    }

    /**
     * Returns false when the file is missing or cannot be opened. Open errors are printed and not
     * rethrown.
     */
    private boolean openDataBase(String dbName) throws SQLException {
        boolean status = false;
        try {
            // Only a bare file name is expected; it is joined to the files directory with a slash.
            String myPath = DB_PATH + "/" +  dbName;
            File database = new File(myPath);
            // A missing file returns false without creating it, and mDataBase keeps its previous
            // value in this case.
            if (!database.exists()) {
                return false;
            }

            // Opened read-write without a create flag, so only existing files can be opened.
            mDataBase = new Database();
            mDataBase.open(database.getAbsolutePath(), Constants.SQLITE_OPEN_READWRITE);
        } catch (Exception e) {
            e.printStackTrace();
            mDataBase = null;
        }

        if (mDataBase != null) {
            status = true;
        }

        return status;
    }

    /**
     * Returns keys PostCode, Area, District, Region, GPSName, Latitude and Longitude when a row
     * matches, otherwise an empty map. An empty or all-blank code makes charAt throw here, before
     * the try block, so that exception reaches the caller.
     */
    public HashMap<String, String> getLocationByCode(String code) {

        //Get the first character (which represent the database name)
        String dbName = String.valueOf(code.trim().charAt(0));
        // The lowercase first letter is matched with startsWith against RegionsDB; for example,
        // code "ga-123-4567" selects gdb.sqlite.
        dbName = dbName.toLowerCase();
        // Default used when no file name begins with the first character.
        String dbNameWithExtension = "gdb.sqlite";
        for(String db : RegionsDB) {
            if(db.startsWith(dbName)) {
                dbNameWithExtension = db;
                break;
            }
        }

        //Initialize a new hashmap
        HashMap<String, String> Location = new HashMap<>();

        Stmt stmt;

        try {
            if(openDataBase(dbNameWithExtension)) {
                Database regionDataBase = mDataBase;
                // Hyphens are removed after upper-casing, so "ga-123-4567" becomes "GA1234567".
                code = code.trim().toUpperCase();
                code = code.replace("-", ""); //Remove hypen
                // All but the last four characters form the postcode key; "GA1234567" gives
                // "GA123". A code shorter than four characters throws here and the catch leaves
                // the map empty.
                String asaaseCode = code.substring(0, code.length() - 4);
                stmt = mDataBase.prepare("SELECT PostCodeAsaase,District,Region, PostCodeName," +
                        "ST_MaxX(Envelope(GeomFromText(PostCodeGeo))) as NorthLatitude," +
                        " ST_MinX(Envelope(GeomFromText(PostCodeGeo))) as SouthLatitude," +
                        " ST_MaxY(Envelope(GeomFromText(PostCodeGeo))) as EastLongitude," +
                        " ST_MinY(Envelope(GeomFromText(PostCodeGeo))) as WestLongitude" +
                        " FROM PostCodes" +
                        " WHERE (PostCodeAsaase=?)" +
                        " LIMIT 1");
                // The SQL has LIMIT 1, so the loop below runs at most once.
                stmt.bind(1, asaaseCode);

                while (stmt.step()) {
                    Location.put("PostCode", stmt.column_string(0));

                    // Empty strings are kept as they are; only non-empty values go through
                    // decryption.
                    String district = stmt.column_string(1);
                    if(!district.isEmpty())
                        district = aeSenc.decrypt(district);
                    String region = stmt.column_string(2);
                    if(!region.isEmpty())
                        region = aeSenc.decrypt(region);
                    String area = stmt.column_string(3);
                    if(!area.isEmpty())
                        area = aeSenc.decrypt(area);

                    Location.put("Area", area);
                    Location.put("District", district);
                    Location.put("Region", region);
                    // GPSName is the normalized code, upper-case and without hyphens.
                    Location.put("GPSName", code);

                    //Derive the destination coordinates using the code
                    double northLatitude = stmt.column_double(4);
                    double southLatitude = stmt.column_double(5);
                    double eastLongitude = stmt.column_double(6);
                    double westLongitude = stmt.column_double(7);

                    // The last four characters split into two pairs: "4567" gives "45", passed to
                    // getLongitude, and "67", passed to getLatitude. This is the same
                    // longitude-then-latitude order getLocationByGPS uses when it appends names to
                    // the postcode.
                    int counter = code.length() - 4;
                    String altNameCode = code.substring(counter);
                    String LongitudeAlt = altNameCode.substring(2);
                    String LatitudeAlt = altNameCode.substring(0, 2);
                    // Each helper opens and closes its own database, which replaces mDataBase, so
                    // the region database is closed through regionDataBase after this loop.
                    double latitude = getLatitude(LongitudeAlt, northLatitude, southLatitude);
                    double longitude = getLongitude(LatitudeAlt, eastLongitude, westLongitude);

                    //This is code for calculating destination coordinate in decimal
                    double pi = 3.142857142857143; // 22/7 approximation of pi
                    // Uses the spherical destination-point formula to move the looked-up corner a
                    // very short step along a fixed bearing.
                    double d = 5.54320784569654e-07; // angular distance
                    double brng = 0.785398163397448; // 45° bearing in radians
                    // Only the latitude is converted here; the longitude is converted inside the
                    // lon2 expression.
                    double lat1 = latitude * pi / 180.0;

                    double lat2 = Math.asin(Math.sin(lat1) * Math.cos(d) + Math.cos(lat1) * Math.sin(d) * Math.cos(brng));
                    double lon2 = longitude * pi / 180.0 + Math.atan2(Math.sin(brng) * Math.sin(d) * Math.cos(lat1), Math.cos(d) - Math.sin(lat1) * Math.sin(lat2));

                    // Converts back to degrees using the same pi value, so the round trip matches
                    // the forward conversion.
                    latitude = lat2 * 180.0 / pi;
                    longitude = lon2 * 180.0 / pi;

                    Location.put("Latitude", "" + latitude);
                    Location.put("Longitude", "" + longitude);
                }
                stmt.close();
                // Closes the region handle that was saved before the helpers replaced mDataBase.
                regionDataBase.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return Location;
    }

    /**
     * Returns PostCode, District, Region, Area, Latitude, Longitude and GPSName from the first
     * region whose area matches, or an empty map if none does. Area is filled with the district
     * value.
     */
    public HashMap<String, String> getLocationByGPS(double lat, double lon) {
        HashMap<String, String> location = new HashMap<>();
        Stmt stmt;

        try {

            boolean PostCodeFound = false;
            // openDataBase replaces mDataBase each time, so each region file is opened in turn and
            // closed through regionDataBase before the next one.
            for(String dbname : RegionsDB) {
                // Files that are missing or fail to open are skipped, and the search moves to the
                // next name in RegionsDB.
                if (!openDataBase(dbname)) continue;
                Database regionDataBase = mDataBase;
                // MBRIntersects tests the point against each area's bounding rectangle, not its
                // exact outline, and LIMIT 0,1 keeps only the first hit.
                stmt = mDataBase.prepare("SELECT PostCodeAsaase, District, Region FROM PostCodes " +
                        "WHERE MBRIntersects(MakePOINT(?,?), GeomFromText(PostCodeGeo))" +
                        " LIMIT 0,1");
                // The latitude is bound as the point's X value and the longitude as its Y value.
                stmt.bind(1, lat);
                stmt.bind(2, lon);

                while(stmt.step()) {
                    String postcode = stmt.column_string(0);
                    Log.d(TAG, "callAsaaseGetAddress: " + postcode+"=="+lat+","+lon);

                    location.put("PostCode", postcode);
                    String district = stmt.column_string(1);
                    if(!district.isEmpty())
                        district = aeSenc.decrypt(district);
                    String region = stmt.column_string(2);
                    if(!region.isEmpty())
                        region = aeSenc.decrypt(region);

                    location.put("District", district);
                    location.put("Region", region);
                    location.put("Area", district);
                    location.put("Latitude", "" + lat);
                    location.put("Longitude", "" + lon);

                    // Each name lookup opens and closes its own table file; when no row matches,
                    // an empty string is returned and that part of GPSName is left out.
                    String LatitudeAlt = getLatAltName(lat);//Latitude GPSNameAlt

                    String postcodeName;
                    String LongitudeAlt = getLonAltName(lon);//Longitude GPSNameAlt
                    // The code is the postcode followed by the longitude name and then the
                    // latitude name.
                    postcodeName = postcode + LongitudeAlt + LatitudeAlt;

                    location.put("GPSName", postcodeName);

                    PostCodeFound = true;
                }
                stmt.close();
                regionDataBase.close();
                // The flag is checked after the close calls, so the matched region is still closed
                // before the loop stops.
                if(PostCodeFound) break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return location;
    }


    /**
     * This method return latitude decimal value using the latitudeName and the north latitude of the ghanpostgps code derived from the gpsname
     *
     * @param latitudeName   last 2 characters of an ghanpostgps code
     * @param northLatitude  latitude of the northlatitude derived from the ghanpost code
     * @param southLatitudes latitude of the south latitude derived from the ghanpost code
     * @return latitude
     */
    private double getLatitude(String latitudeName, double northLatitude, double southLatitudes) {
        // Stays 0 when the file is missing, no row matches, or the query throws.
        double latitudes = 0;

        try {
            if (openDataBase("lat.sqlite")) {

                Stmt st = mDataBase.prepare("SELECT SouthLatitude " +
                        " FROM LatitudeTable" +
                        " WHERE LatitudeAltName = ? AND (NorthLatitude < ? AND SouthLatitude >= ?)" +
                        " LIMIT 0, 1");
                st.bind(1, latitudeName);
                st.bind(2, northLatitude);
                st.bind(3, southLatitudes);

                // Because of LIMIT 0,1, at most one row is read.
                while (st.step()) {
                    latitudes = st.column_double(0);
                }

                st.close();
                mDataBase.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return latitudes;
    }

    /**
     * Finds the band whose SouthLatitude is less than or equal to lat and whose NorthLatitude is
     * greater, so a value on a boundary falls into the band to the north. Returns an empty string
     * when no band is found.
     */
    private String getLatAltName(double lat) {
        String latName = "";

        try {
            if (openDataBase("lat.sqlite")) {
                Stmt st = mDataBase.prepare("SELECT LatitudeAltName" +
                        " FROM LatitudeTable" +
                        " WHERE SouthLatitude <=? AND NorthLatitude >?" +
                        " LIMIT 0,1");
                st.bind(1, lat);
                st.bind(2, lat);

                while (st.step()) {
                    latName = st.column_string(0);
                }
                st.close();
                mDataBase.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return latName;
    }

    /**
     * Uses the same half-open band rule as getLatAltName, with WestLongitude inclusive and
     * EastLongitude exclusive. Returns an empty string when nothing matches.
     */
    private String getLonAltName(double lon) {
        String lonName = "";

        try {
            if (openDataBase("lon.sqlite")) {
                Stmt st = mDataBase.prepare("SELECT LongitudeAltName" +
                        " FROM LongitudeTable" +
                        " WHERE WestLongitude<=? AND EastLongitude > ?" +
                        " LIMIT 0,1");
                st.bind(1, lon);
                st.bind(2, lon);

                while (st.step()) {
                    lonName = st.column_string(0);
                }
                st.close();
                mDataBase.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return lonName;
    }

    /**
     * This method return the west longitude using the longName and the east/west longitude of the ixvetix code
     *
     * @param longName      first 2 characters of the last four characters of an ixvetix code
     * @param eastLongitude east longitude derived from the ghanapost code
     * @param westLongitude west longitude derived from the ghanapost code
     * @return longitude
     */
    private double getLongitude(String longName, double eastLongitude, double westLongitude) {
        // Stays 0 when the file is missing, no row matches, or the query throws.
        double longitudes = 0;

        try {

            if (openDataBase("lon.sqlite")) {

                // Returns the WestLongitude of the first band with the given name whose edges
                // satisfy both bound comparisons.
                Stmt st = mDataBase.prepare("SELECT WestLongitude " +
                        "FROM LongitudeTable " +
                        "WHERE LongitudeAltName = ? " +
                        "AND (EastLongitude < ? " +
                        "AND WestLongitude >= ?) LIMIT 0, 1");
                st.bind(1, longName);
                st.bind(2, eastLongitude);
                st.bind(3, westLongitude);

                while (st.step()) {
                    longitudes = st.column_double(0);
                }
                st.close();
                mDataBase.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return longitudes;
    }
}
