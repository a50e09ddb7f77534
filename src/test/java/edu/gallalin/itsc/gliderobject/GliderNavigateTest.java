package edu.gallalin.itsc.gliderobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GliderNavigateTest {

    private static double zenith(float lat, float lon, int dayOfYear, double hourUtc) {
        // The pixel is passed as its own scan centre, and only the returned zenith is used.
        return GliderNavigate.calculateAngles(lat, lon, 705f, dayOfYear, lat, lon, hourUtc, 0.0, 0.0, 0.0);
    }

    /**
     * 60 N at the June solstice comes out at 60 - 23.44 = 36.56 degrees.
     */
    @Test
    public void solarZenithAtNoonMidnightAndSolstice() {
        // equator at the March equinox: local solar noon is 12:07 UTC on the Greenwich meridian
        assertTrue(zenith(0f, 0f, 80, 12.12) < 1.0);
        // the same place at local midnight: the sun is below the horizon
        assertTrue(zenith(0f, 0f, 80, 0.12) > 90.0);
        // 60 N at the June solstice, local noon at 90 W is 18:00 UTC: 60 - 23.44
        assertEquals(36.6, zenith(60f, -90f, 172, 18.0), 0.3);
    }
}
