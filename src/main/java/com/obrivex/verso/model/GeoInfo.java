package com.obrivex.verso.model;

import com.obrivex.verso.kdtree.KDNodeComparator;

import java.util.Comparator;
import java.util.Locale;

public class GeoInfo extends KDNodeComparator<GeoInfo> {

    /**
     * Unit-sphere coordinates filled by setPoint. Every distance and comparison uses these, not
     * the raw angles.
     */
    private double point[] = new double[3];
    private String cityName;
    private boolean majorPlace;
    private double latitude, longitude;
    private String countryCode, countryName;

    /**
     * Builds a search probe: the name and code are the text Search, countryName stays null and
     * majorPlace is false.
     */
    GeoInfo(Double d_latitude, Double d_longitude) {
        countryCode = "Search";
        cityName = "Search";
        latitude = d_latitude;
        longitude = d_longitude;
        setPoint();
    }

    public GeoInfo(String line) {
        // Needs at least nine fields: 1 is the name, 4 the latitude, 5 the longitude and 8 the
        // country code, and field 6 equal to P marks a major place. Non-numeric coordinates throw
        // NumberFormatException.
        String[] fields = line.split("\t");
        cityName = fields[1];
        majorPlace = fields[6].equals("P");
        latitude = Double.parseDouble(fields[4]);
        longitude = Double.parseDouble(fields[5]);
        setPoint();
        countryCode = fields[8];
        countryName = setCountryDisplayName(countryCode);
    }

    private void setPoint() {
        // Latitude 0 and longitude 90 give (0, 1, 0); latitude 90 gives about (0, 0, 1).
        point[0] = Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(longitude));
        point[1] = Math.cos(Math.toRadians(latitude)) * Math.sin(Math.toRadians(longitude));
        point[2] = Math.sin(Math.toRadians(latitude));
    }

    private String setCountryDisplayName(String countryCode) {
        String country = "";
        Locale locale = new Locale("", countryCode);
        // Country name in the default display locale, derived from the code.
        country = locale.getDisplayCountry();
        return country;
    }

    public String getCityName() {
        return cityName;
    }

    public boolean isMajorPlace() {
        return majorPlace;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String toString() {
        return cityName;
    }

    @Override
    protected double squaredDistance(GeoInfo other) {
        double dist = 0;
        // Squared chord length: 0 for the same point, up to 4 for opposite points.
        for (int i = 0; i < point.length; i++) {
            double d = point[i] - other.point[i];
            dist += d * d;
        }
        return dist;
    }

    @Override
    protected double axisSquaredDistance(GeoInfo other, int axis) {
        double d = point[axis] - other.point[axis];
        return d * d;
    }

    @Override
    protected Comparator<GeoInfo> getComparator(int axis) {
        // Axis must be 0, 1 or 2, since enum order x, y, z maps onto point indices.
        return GeoNameComparator.values()[axis];
    }

    protected enum GeoNameComparator implements Comparator<GeoInfo> {
        x {
            @Override
            public int compare(GeoInfo g1, GeoInfo g2) {
                return Double.compare(g1.point[0], g2.point[0]);
            }
        },
        y {
            @Override
            public int compare(GeoInfo g1, GeoInfo g2) {
                return Double.compare(g1.point[1], g2.point[1]);
            }
        },
        z {
            @Override
            public int compare(GeoInfo g1, GeoInfo g2) {
                return Double.compare(g1.point[2], g2.point[2]);
            }
        }
    }
}
