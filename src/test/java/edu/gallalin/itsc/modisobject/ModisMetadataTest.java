/*
 * Checks that a hand-built granule of one point and one scan, with no stored solar zenith, gets
 * its zenith from position, day and start time and is flagged as night, not twilight.
 */
package edu.gallalin.itsc.modisobject;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ModisMetadataTest {

    @Test
    public void computedZenithFlagsNightPixels() {
        ModisMetadata granule = new ModisMetadata();
        granule.NumNavPts = 1;
        granule.MissingSolarZenith = true;
        granule.Lat = new float[][] {{35f}};
        granule.Lon = new float[][] {{-100f}};
        granule.Max_EV_frames = 1;
        granule.nscans = 1;
        granule.InterpolatedScans = 1;
        granule.DayOfYear = 185;
        // 07:00 UTC is a little after local midnight at 100 W
        granule.StartTime = new float[] {7f};
        // The inner check belongs to this granule and is also stored in its Quality field before
        // the flags for point (0, 0) are set.
        ModisMetadata.QualityCheck quality = granule.Quality = granule.new QualityCheck(1, 1);
        quality.setNavigationFlags(0, 0);
        assertTrue(quality.isNight(0, 0));
        assertFalse(quality.isTwilight(0, 0));
    }
}
