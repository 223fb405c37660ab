/*
 * Loads places from a text stream, one per line, optionally keeps only major places, and indexes
 * them in a k-d tree for nearest-place lookup by latitude and longitude.
 */
package com.obrivex.verso.model;

import com.obrivex.verso.kdtree.KDTree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ReverseGeoCode {

    private KDTree<GeoInfo> kdTree;

    public ReverseGeoCode(ZipInputStream zipInputStream,
            boolean majorCitiesOnly) throws IOException {
        // Skip readme.txt entries, stop at the first data entry
        while (true) {
            // A zip with nothing after its readme.txt entries makes getNextEntry return null, and
            // getName then fails.
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            if (!zipEntry.getName().equals("readme.txt")) {
                break;
            }
        }
        // The zip stream now reads only that entry's data.
        createKdTree(zipInputStream, majorCitiesOnly);
    }

    public ReverseGeoCode(InputStream inputStream, boolean majorCitiesOnly)
            throws IOException {
        createKdTree(inputStream, majorCitiesOnly);
    }

    private void createKdTree(InputStream inputStream, boolean majorCitiesOnly)
            throws IOException {
        List<GeoInfo> geoList = new ArrayList<GeoInfo>();
        // Decoded with the platform default charset. Closing the reader in finally also closes the
        // given stream.
        BufferedReader br = new BufferedReader(new InputStreamReader(
                inputStream));
        try {
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                GeoInfo geoInfo = new GeoInfo(line);
                // Each line is parsed before filtering, so a malformed line fails even if it would
                // have been skipped.
                if (majorCitiesOnly && !geoInfo.isMajorPlace()) {
                    continue;
                }
                geoList.add(geoInfo);
            }
        } catch (IOException e) {
            throw e;
        } finally {
            br.close();
        }
        kdTree = new KDTree<GeoInfo>(geoList);
    }

    /**
     * Needs at least one loaded place. Returns the stored place nearest on the unit sphere.
     */
    public GeoInfo nearestPlace(double latitude, double longitude) {
        GeoInfo target = new GeoInfo(latitude, longitude);
        GeoInfo best = kdTree.findNearest(target);
        return best;
    }
}
