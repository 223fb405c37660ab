/*
 * Checks ReverseGeoCode's nearest-place lookup against four Ghanaian places read from
 * tab-separated text.
 */
package com.obrivex.verso.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayInputStream;

public class ReverseGeoCodeTest {
    /**
     * Only the airport row is not feature class P, so it is the row the major-cities test expects
     * to be dropped.
     */
    private static final String PLACES =
            "1\tAccra\tAccra\t\t5.556\t-0.1969\tP\tPPLC\tGH\n"
            + "2\tKotoka Airport\tKotoka\t\t5.6052\t-0.1668\tS\tAIRP\tGH\n"
            + "3\tKumasi\tKumasi\t\t6.6885\t-1.6244\tP\tPPLA\tGH\n"
            + "4\tTamale\tTamale\t\t9.4008\t-0.8393\tP\tPPLA\tGH\n";

    private static ReverseGeoCode geocoder(boolean majorCitiesOnly) throws Exception {
        return new ReverseGeoCode(new ByteArrayInputStream(PLACES.getBytes()), majorCitiesOnly);
    }

    @Test
    public void nearestPlaceIsTheClosestOfAll() throws Exception {
        assertEquals("Kumasi", geocoder(false).nearestPlace(6.7, -1.6).getCityName());
        assertEquals("Kotoka Airport", geocoder(false).nearestPlace(5.60, -0.17).getCityName());
    }

    @Test
    public void majorCitiesOnlyLeavesOutOtherClasses() throws Exception {
        // The airport lies about 0.006 degrees from (5.60, -0.17) and Accra about 0.05, so Accra
        // wins only because the airport row is left out.
        assertEquals("Accra", geocoder(true).nearestPlace(5.60, -0.17).getCityName());
    }
}
