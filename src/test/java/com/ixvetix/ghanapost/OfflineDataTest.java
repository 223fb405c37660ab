/*
 * Checks SpatialiteDBUtil's offline lookups and AsaasePOIDB's place search on the data unzipped
 * before each test. It covers point to code and code back to point, empty results for unknown
 * input, and that lookups leave no database file open.
 */
package com.ixvetix.ghanapost;

import static com.ixvetix.ghanapost.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvetix.ghanapost.db.AsaasePOIDB;
import com.ixvetix.ghanapost.db.SpatialiteDBUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** The offline address database and place search, on the data that the app unzips at start. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {

    @Before
    public void unzipped() throws Exception {
        TestSupport.offlineData();
    }

    @Test
    public void pointGivesItsDigitalAddressAndTheCodeGivesThePointBack() {
        // A non-empty map file shows the unzipped data is in place.
        assertTrue(TestSupport.mapFile().length() > 0);
        SpatialiteDBUtil db = new SpatialiteDBUtil(app());
        HashMap<String, String> found = db.getLocationByGPS(5.5592, -0.2754);
        assertEquals("GA124", found.get("PostCode"));
        assertEquals("GA1242459", found.get("GPSName"));
        assertEquals("Ablekuma Central", found.get("District"));
        assertEquals("Greater Accra", found.get("Region"));

        // Both the compact and the hyphenated form of a code resolve to the same cell, and that
        // cell's coordinates lead back to the same code.
        for (String code : new String[]{"GA1242459", "GA-124-2459"}) {
            HashMap<String, String> cell = db.getLocationByCode(code);
            assertEquals("Mataheko", cell.get("Area"));
            double lat = Double.parseDouble(cell.get("Latitude"));
            double lon = Double.parseDouble(cell.get("Longitude"));
            assertEquals("GA1242459", db.getLocationByGPS(lat, lon).get("GPSName"));
        }
    }

    @Test
    public void lookupsCloseEveryDatabaseTheyOpen() throws IOException {
        SpatialiteDBUtil db = new SpatialiteDBUtil(app());
        // The util is built before the first count, so any file its constructor holds open belongs
        // to the baseline.
        int open = openDatabaseFiles();
        db.getLocationByGPS(5.5592, -0.2754);
        db.getLocationByCode("GA1242459");
        assertEquals(open, openDatabaseFiles());
    }

    /**
     * Counts the entries in /proc/self/fd, one per open descriptor of this process, whose resolved
     * path ends in .sqlite. This needs a Linux-style /proc.
     */
    private static int openDatabaseFiles() throws IOException {
        int count = 0;
        for (File descriptor : new File("/proc/self/fd").listFiles())
            if (descriptor.getCanonicalPath().endsWith(".sqlite")) count++;
        return count;
    }

    @Test
    public void pointOutsideAndUnknownCodeGiveNothing() {
        SpatialiteDBUtil db = new SpatialiteDBUtil(app());
        // This point only gets an address after the Ashanti download in NavigationTest, so the
        // unzipped data alone gives nothing.
        assertTrue(db.getLocationByGPS(6.69, -1.62).isEmpty());
        assertTrue(db.getLocationByCode("GA9991234").isEmpty());
    }

    @Test
    public void placesAreFoundByPartOfTheirNameInAnyCase() {
        // A mixed-case part of a name still matches three places, so the search ignores case and
        // matches inside names. Kejetia is not among the offline places.
        ArrayList<HashMap<String, String>> places = new AsaasePOIDB(app()).searchPoiLocation("oDoRkOr");
        assertEquals(3, places.size());
        assertEquals("Odorkor Lorry Station", places.get(0).get("name"));
        assertEquals(5.550732, Double.parseDouble(places.get(0).get("latitude")), 1e-5);
        assertTrue(new AsaasePOIDB(app()).searchPoiLocation("Kejetia").isEmpty());
    }
}
