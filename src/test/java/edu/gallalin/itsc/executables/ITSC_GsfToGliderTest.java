/*
 * Converts GSF test files to Glider files and checks the channels, navigation and header dates
 * against the pattern the test files were made with. convertAndCheck is shared by a byte-swapped
 * file and a file with extra sections that must be skipped, and both should give the same Glider
 * file. Separate tests cover a file with no navigation and an output path that cannot be created.
 */
package edu.gallalin.itsc.executables;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.gallalin.itsc.gliderobject.GliderHeader;
import edu.gallalin.itsc.gliderobject.GliderObject;
import edu.gallalin.itsc.gsf.GsfObject;

public class ITSC_GsfToGliderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Converts a GSF file written by make_gsf.py and checks the Glider file against its layout. */
    private void convertAndCheck(String gsfFile) throws Exception {
        String out = new File(tmp.getRoot(), "out.nc").getPath();
        new ITSC_GsfToGlider(new String[] {"src/test/resources/" + gsfFile, out});

        GliderObject glider = new GliderObject();
        glider.openRead(out);
        assertEquals(new TreeSet<Integer>(Arrays.asList(0, 2, 3, 4)), glider.getChannels().keySet());
        assertEquals(3, glider.getHeader().getLatChan());
        assertEquals(4, glider.getHeader().getLonChan());
        // Steps by 11, so only the first and last of the 12 lines are checked.
        for (int line = 0; line < 12; line += 11) {
            float[] ch0 = glider.getChannels().get(0).readScaledLine(glider.getNcfile(), line);
            float[] ch2 = glider.getChannels().get(2).readScaledLine(glider.getNcfile(), line);
            for (int pixel = 0; pixel < 8; pixel++) {
                assertEquals(100f * ((line + pixel) % 8) / 7, ch0[pixel], 0.01);
                assertEquals(200f + line + pixel, ch2[pixel], 1e-4);
                // navigation points at pixels 1, 4 and 7, 0.03 degrees apart
                assertEquals(29.99 + 0.01 * (line + pixel), glider.getLat(line, pixel), 0.003);
                assertEquals(-95.01 + 0.01 * (line + pixel), glider.getLon(line, pixel), 0.006);
            }
        }
        GliderHeader header = glider.getHeader();
        assertEquals(2010, header.getYear());
        assertEquals(185, header.getDayOfYear());
        assertEquals(7, header.getMonth());
        assertEquals(4, header.getDay());
        assertEquals("16", header.getDataSource());
        assertEquals(10.0f, header.getStartTime(), 1e-5);
        // The end time lies 11 seconds, or 11 / 3600 of an hour, after the 10.0 start.
        assertEquals(10.0f + 11 / 3600f, header.getEndTime(), 1e-5);
        glider.close();
    }

    @Test
    public void littleEndianFileIsSwapped() throws Exception {
        convertAndCheck("little.gsf");
    }

    @Test
    public void lutTableAndHistogramAreSteppedOver() throws Exception {
        convertAndCheck("extras.gsf");
    }

    @Test
    public void fileWithoutNavigationHasNoLatLonChannels() throws Exception {
        String out = new File(tmp.getRoot(), "nonav.nc").getPath();
        new ITSC_GsfToGlider(new String[] {"src/test/resources/nonav.gsf", out});
        GliderObject glider = new GliderObject();
        glider.openRead(out);
        // Without navigation no latitude or longitude channels are added, and getLatChan reports
        // -1.
        assertEquals(2, glider.getHeader().getNumberOfChannels());
        assertEquals(new TreeSet<Integer>(Arrays.asList(0, 2)), glider.getChannels().keySet());
        assertEquals(-1, glider.getHeader().getLatChan());
        glider.close();
    }

    @Test(expected = IOException.class)
    public void outputThatCannotBeCreatedIsAnIOException() throws Exception {
        GsfObject gsf = new GsfObject();
        gsf.OpenReadOnlyFile("src/test/resources/big.gsf");
        // GsfObject.convertToGlider is called directly, so the IOException from the missing
        // directory reaches the test and is not caught by the command-line tool.
        gsf.convertToGlider(new File(tmp.getRoot(), "missing/out.nc").getPath());
    }
}
