package edu.gallalin.itsc.executables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.gallalin.itsc.gliderobject.GliderObject;

public class ITSC_GliderToArffTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Paths inside the temporary folder, set again by convertGsf before every test, so each test
     * starts from a freshly converted Glider file.
     */
    private String glider, stub, arff;

    @Before
    public void convertGsf() {
        glider = new File(tmp.getRoot(), "big.nc").getPath();
        stub = new File(tmp.getRoot(), "big.ghd").getPath();
        arff = new File(tmp.getRoot(), "big.arff").getPath();
        new ITSC_GsfToGlider(new String[] {"src/test/resources/big.gsf", glider});
    }

    /**
     * Reads a string in the binary matrix's layout: an int byte count, then that many ASCII bytes.
     */
    private static String readString(DataInputStream in) throws Exception {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.US_ASCII);
    }

    @Test
    public void asciiMatrixHasAttributesAndOneRowPerPixel() throws Exception {
        // With "false" as the fourth argument the matrix is written as text lines; the
        // three-argument call in the binary test writes the binary form instead.
        new ITSC_GliderToArff(new String[] {glider, stub, arff, "false"});

        List<String> lines = Files.readAllLines(new File(arff).toPath());
        // One attribute for each of the Glider file's channel keys 0, 2, 3 and 4, plus the class
        // attribute, then the @DATA marker.
        assertEquals(Arrays.asList("@RELATION GSFImage_8_12_1", "@ATTRIBUTE ch0:0.000000:0.000000 NUMERIC",
                "@ATTRIBUTE ch2:0.000000:0.000000 NUMERIC", "@ATTRIBUTE ch3:0.000000:0.000000 NUMERIC",
                "@ATTRIBUTE ch4:0.000000:0.000000 NUMERIC", "@ATTRIBUTE class NUMERIC", "@DATA"),
                lines.subList(0, 7));
        // Seven header lines, then one row for each of the 8 pixels on each of the 12 lines: 7 +
        // 96 = 103 lines.
        assertEquals(7 + 8 * 12, lines.size());
        // line 0, pixel 3: channel 0, channel 2, latitude, longitude, class
        String[] row = lines.get(7 + 3).split(",");
        assertEquals(5, row.length);
        assertEquals(100.0 * 3 / 7, Double.parseDouble(row[0]), 0.01);
        assertEquals(203.0, Double.parseDouble(row[1]), 1e-4);
        // Navigation gives 29.99 + 0.01 * 3 = 30.02 for latitude and -95.01 + 0.03 = -94.98 for
        // longitude.
        assertEquals(30.02, Double.parseDouble(row[2]), 0.003);
        assertEquals(-94.98, Double.parseDouble(row[3]), 0.006);
        assertEquals("0", row[4].trim());
    }

    @Test
    public void binaryMatrixAndLatLonStub() throws Exception {
        new ITSC_GliderToArff(new String[] {glider, stub, arff});

        try (DataInputStream in = new DataInputStream(new FileInputStream(arff))) {
            int[] hdr = new int[5];
            for (int i = 0; i < 5; i++) hdr[i] = in.readInt();
            // The fifth header int, 96, matches the 8 x 12 rows; the second matches the five
            // attribute names read below.
            assertArrayEquals(new int[] {0x9753, 5, 4, 4, 96}, hdr);
            byte[] relation = new byte[8];
            in.readFully(relation);
            assertEquals("Relation", new String(relation, StandardCharsets.US_ASCII));
            assertEquals("GSFImage_8_12_1", readString(in));
            for (String name : new String[] {"ch0:0.000000:0.000000", "ch2:0.000000:0.000000",
                    "ch3:0.000000:0.000000", "ch4:0.000000:0.000000", "class"}) {
                // Each attribute name is preceded by an int that is 0 for every attribute here.
                assertEquals(0, in.readInt());
                assertEquals(name, readString(in));
            }
            float[] row = new float[5];
            for (int pixel = 0; pixel <= 3; pixel++)
                for (int i = 0; i < 5; i++) row[i] = in.readFloat();
            assertEquals(100f * 3 / 7, row[0], 0.01);
            assertEquals(203f, row[1], 1e-4);
            assertEquals(30.02f, row[2], 0.003);
            assertEquals(0f, row[4], 0f);
        }

        GliderObject header = new GliderObject();
        header.openRead(stub);
        // The stub keeps only the latitude and longitude channels, keys 3 and 4.
        assertEquals(new TreeSet<Integer>(Arrays.asList(3, 4)), header.getChannels().keySet());
        assertEquals(30.02f, header.getLat(0, 3), 0.003);
        assertEquals(-94.98f, header.getLon(0, 3), 0.006);
        header.close();
    }

    @Test(expected = IOException.class)
    public void stubThatCannotBeCreatedIsAnIOException() throws Exception {
        GliderObject source = new GliderObject();
        source.openRead(glider);
        String noDir = new File(tmp.getRoot(), "missing/big.ghd").getPath();
        try {
            // The stub sits under a directory that was never created, so creating it fails before
            // anything is closed; the finally block still closes the source.
            source.gliderToArff(arff, noDir, new int[] {0}, "class", true, false);
        } finally {
            source.close();
        }
    }
}
