package edu.gallalin.itsc.executables;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.gallalin.itsc.gliderobject.GliderHeader;
import edu.gallalin.itsc.gliderobject.GliderNavigate;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.modisobject.ModisObject;

public class ITSC_ModisToGliderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final GliderObject glider = new GliderObject();

    private GliderObject convert(String modisFile) throws IOException {
        String out = new File(tmp.getRoot(), "out.nc").getPath();
        new ITSC_ModisToGlider(new String[] {"src/test/resources/" + modisFile, out});
        glider.openRead(out);
        return glider;
    }

    private float value(int key, int line, int pixel) throws Exception {
        return glider.getChannels().get(key).readScaledPixelValue(glider.getNcfile(), line, pixel);
    }

    @After
    public void close() {
        glider.close();
    }

    @Test
    public void terraGranuleGivesCalibratedBandsAndNavigation() throws Exception {
        convert("terra.hdf");
        // Band channels come first; latitude and longitude are the last two keys, 40 and 41.
        assertEquals(42, glider.getChannels().size());
        assertEquals(40, glider.getHeader().getLatChan());
        assertEquals(41, glider.getHeader().getLonChan());
        // band 1: reflectance scale times counts, over the cosine of the 30 degree SolarZenith
        assertEquals(0.0002 * 1053 / Math.cos(Math.toRadians(30)), value(0, 5, 3), 1e-4);
        assertEquals(1f, value(0, 0, 0), 1e-4);   // saturated
        assertEquals(0f, value(0, 0, 1), 1e-4);   // flagged
        // band 20 (key 22) as a brightness temperature
        assertEquals(301.8, value(22, 5, 3), 0.1);
        // navigation point (1, 1) of the 4 x 3 grid lands on line 7, pixel 7
        assertEquals(35.0 - 0.05 + 0.01, glider.getLat(7, 7), 0.003);
        assertEquals(-100.0 + 0.06, glider.getLon(7, 7), 0.006);
        assertEquals(35.0, glider.getLat(2, 2), 0.003);
        GliderHeader header = glider.getHeader();
        assertEquals("Terra", header.getDataSource());
        assertEquals(17.0f, header.getStartTime(), 1e-4);
    }

    @Test
    public void aquaGranuleIsRotatedAndCorrectedWithComputedZenith() throws Exception {
        convert("aqua.hdf");
        GliderHeader header = glider.getHeader();
        assertEquals("Aqua", header.getDataSource());
        // two scans over five minutes: the last line's scan starts 2.5 minutes in
        assertEquals(19.0 + 2.5 / 60, header.getStartTime(), 1e-4);
        // The end time is the first scan's start, 19:00.
        assertEquals(19.0f, header.getEndTime(), 1e-4);
        // corners swapped: the first is source line 19, pixel 9, the last source line 0, pixel 0
        float[] box = header.getBoundingBox();
        assertEquals(35.0 - 0.05 * 3.4 + 0.01 * 1.4, box[0], 1e-4);
        assertEquals(-100.0 + 0.06 * 1.4, box[1], 1e-4);
        // Source (0, 0) lies at grid position -0.4, so it is extrapolated: 35 + 0.05 * 0.4 - 0.01
        // * 0.4.
        assertEquals(35.0 + 0.05 * 0.4 - 0.01 * 0.4, box[6], 1e-4);
        assertEquals(box[0], glider.getLat(0, 0), 0.003);

        // output (14, 6) is source line 5, pixel 3: counts 1053, scan 0 at 19:00 UTC
        double time = 19.0 + 3 * (1.477145 / 10) / 3600.0;
        // The zenith comes from `calculateAngles` rather than from the file, with (14, 4) passed
        // as the scan centre. The time adds 3 pixels of 1.477145 / 10 seconds each.
        double sz = GliderNavigate.calculateAngles(glider.getLat(14, 6), glider.getLon(14, 6), 705f, 185,
                glider.getLat(14, 4), glider.getLon(14, 4), time, 0.0, 0.0, 0.0);
        assertEquals(0.0002 * 1053 / Math.cos(Math.toRadians(sz)), value(0, 14, 6), 1e-4);
        // channel 20 reflectance (key 39) with the same zenith: band 20 radiance less the emission
        // at band 31's 198.6 K, over the sun term at Earth-Sun distance 1.0167
        double rad20 = 0.0005 * 1053, ems20 = 0.00075090;
        assertEquals(Math.PI * (rad20 - ems20) / (10.725412 * Math.cos(Math.toRadians(sz)) / 1.0167 - Math.PI * ems20),
                value(39, 14, 6), 1e-4);
        assertEquals(1f, value(0, 19, 9), 1e-4);   // saturated source pixel (0, 0)
    }

    @Test
    public void directBroadcastGranuleConvertsWithItsDates() throws Exception {
        convert("MOD021KM.db.hdf");
        GliderHeader header = glider.getHeader();
        assertEquals(2010, header.getYear());
        assertEquals(185, header.getDayOfYear());
        assertEquals(17.0f, header.getStartTime(), 1e-4);
        // The direct broadcast granule covers two scans over five minutes, so it ends 2.5 minutes
        // after it starts.
        assertEquals(17.0 + 2.5 / 60, header.getEndTime(), 1e-4);
        assertEquals(42, glider.getChannels().size());
    }

    @Test
    public void subsetGranuleUsesEachEmissiveBandsOwnConstants() throws Exception {
        convert("subset.hdf");
        // bands 1, 20 and 31 under keys 0, 1 and 2, then latitude and longitude
        assertEquals(5, glider.getChannels().size());
        assertEquals(304.0, value(1, 5, 3), 0.1);   // band 20, counts 1153
        assertEquals(184.8, value(2, 5, 3), 0.1);   // band 31, counts 1253
    }

    @Test(expected = IOException.class)
    public void outputThatCannotBeCreatedIsAnIOException() throws Exception {
        ModisObject modis = new ModisObject();
        modis.openFile("src/test/resources/terra.hdf");
        try {
            // The parent directory does not exist. The finally block closes the granule anyway.
            modis.convertToGlider(new File(tmp.getRoot(), "missing/out.nc").getPath());
        } finally {
            modis.closeFile();
        }
    }
}
