/*
 * Writes LUT text files to a temporary folder, parses them with GliderLUTMap and looks up colours
 * and entries. One test covers fixed-range and linear-range tables, including values that fall
 * outside every range. The other covers keyed entries, including a label that spans two lines.
 */
package edu.gallalin.itsc.gliderobject;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliderLUTMapTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * GREY is the 0.5, 0.5, 0.5 missing colour of the classes table; WHITE is the missing colour
     * of the ramp.
     */
    private static final Color GREY = new Color(0.5f, 0.5f, 0.5f), WHITE = Color.WHITE;

    /**
     * Each argument becomes one line of the file, so a test can put a line break inside a tag.
     */
    private GliderLUTMap readLutFile(String name, String... lines) throws Exception {
        File lutFile = tmp.newFile(name);
        Files.write(lutFile.toPath(), Arrays.asList(lines));
        GliderLUTMap map = new GliderLUTMap();
        map.readLUTfile(lutFile.getPath());
        return map;
    }

    @Test
    public void lutFileMapsValuesToEntryColours() throws Exception {
        // Two tables, each bracketed by a lone < and >: a fixed range keyed by min and max, and a
        // two-entry linear range.
        GliderLUTMap map = readLutFile("classes.lut",
                "<",
                "<type:fixed_range> <title:classes>",
                "<missing_entry: <r:0.5> <g:0.5> <b:0.5>>",
                "<entry: <key:1> <label:water> <r:0> <g:0> <b:1> <min:0> <max:10>>",
                "<entry: <key:2> <label:land> <r:0> <g:1> <b:0> <min:10> <max:20>>",
                ">",
                "<",
                "<type:linear_range> <title:ramp>",
                "<missing_entry: <r:1> <g:1> <b:1>>",
                "<entry: <r:0> <g:0> <b:0>>",
                "<entry: <r:1> <g:0> <b:0>>",
                ">");
        assertEquals(2, map.getLutCount());

        GliderLUT classes = map.getLut("classes");
        // 5 lies in the 0 to 10 range of the water entry, whose colour is 0, 0, 1, which is blue.
        assertEquals(Color.BLUE, classes.getLUTColor(5f));
        assertEquals(Color.GREEN, classes.getLUTColor(10f));   // a range holds its min, not its max
        assertEquals(Color.GREEN, classes.getLUTColor(20f));   // the last range also holds its max
        // Values outside every range, above or below, get the missing entry's colour.
        assertEquals(GREY, classes.getLUTColor(25f));
        assertEquals(GREY, classes.getLUTColor(-1f));

        GliderLUT ramp = map.getLut("ramp");
        // Over 0 to 1, the two ramp entries split the range: 0.25 falls on the first entry and
        // gets black, while 0.75 and the top value 1 fall on the second and get red. Values
        // outside the range get the missing colour.
        assertEquals(Color.BLACK, ramp.getLUTColor(0.25f, 0f, 1f));
        assertEquals(Color.RED, ramp.getLUTColor(0.75f, 0f, 1f));
        assertEquals(Color.RED, ramp.getLUTColor(1f, 0f, 1f));
        assertEquals(WHITE, ramp.getLUTColor(1.5f, 0f, 1f));
        assertEquals(WHITE, ramp.getLUTColor(-0.5f, 0f, 1f));
    }

    @Test
    public void entryKeysAndLabelsAcrossLines() throws Exception {
        // The opening < shares a line with the type tag and the final > shares a line with the
        // last entry. The "open water" label is broken across two lines.
        GliderLUTMap map = readLutFile("keys.lut",
                "< <type:fixed_lut> <title:keys>",
                "<entry: <key:1> <label:open",
                "water> <r:0> <g:0> <b:1>>",
                "<entry: <key:2> <label:land> <r:0> <g:1> <b:0>>",
                "<entry: <label:ice> <r:1> <g:1> <b:1>>",
                "<entry: <key:0> <label:none> <r:0> <g:0> <b:0>> >");
        GliderLUT keys = map.getLut("keys");
        // Four entries are read even though the ice entry has no key.
        assertEquals(4, keys.getLUTEntryCount());
        assertEquals("open water", keys.getLUTEntry(1).getLabel());
        assertEquals("land", keys.getLUTEntry(2).getLabel());
        // The keyless ice entry is found under 3.
        assertEquals("ice", keys.getLUTEntry(3).getLabel());
        assertEquals("none", keys.getLUTEntry(0).getLabel());
    }
}
