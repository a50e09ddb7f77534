/*
 * Checks GsfObject on the GSF test files: the printed full header is captured and searched for
 * known lines, and a scan line read without scaling keeps the stored codes. A last test builds a
 * one-table byte buffer to check the byte count that ReadTables returns.
 */
package edu.gallalin.itsc.gsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.gallalin.itsc.gliderobject.GliderBinaryIO;

public class GsfObjectTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fullHeaderReportsHeaderAndChannels() throws Exception {
        GsfObject gsf = new GsfObject();
        gsf.OpenReadOnlyFile("src/test/resources/extras.gsf");
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Sends System.out into a buffer while the header prints. The finally block puts the
        // console stream back, even if printing throws.
        System.setOut(new PrintStream(report, true, "UTF-8"));
        try {
            gsf.PrintFullHeader();
        } finally {
            System.setOut(stdout);
            gsf.close();
        }
        String text = report.toString("UTF-8");
        for (String line : new String[] {"GSF lib version 2.3000", "Maximum allowed channels 3", "Number of lines 12",
                "year: 2010", "Julian day 185", "Pixels per line 8", "DataComment synthetic gsf",
                "GSF Channel Index: 0", "Channel Label: band one", "Stored as two byte values",
                "GSF Channel Index: 2", "Channel Label: band four", "Stored as float values",
                "Measurement (units) : Temperature (Degree Kelvin)"})
            assertTrue(line, text.contains(line));
        // The file has no channel 1, so no channel index 1 may appear in the report.
        assertFalse(text.contains("GSF Channel Index: 1"));
    }

    @Test
    public void unscaledLineKeepsTheStoredCodes() throws Exception {
        GsfObject gsf = new GsfObject();
        gsf.OpenReadOnlyFile("src/test/resources/big.gsf");
        try {
            gsf.GetScanLine().ReadLineNoScale();
            // Stored two-byte codes are not scaled back: 65535 * 3 / 7 in integer arithmetic gives
            // 28086. Scaled, the same pixel reads as 300 / 7.
            assertEquals(65535 * 3 / 7, gsf.GetScanLine().GetChannels().get(0).GetChannelValues()[3], 0f);
            assertEquals(203f, gsf.GetScanLine().GetChannels().get(2).GetChannelValues()[3], 0f);
        } finally {
            gsf.close();
        }
    }

    @Test
    public void tableByteCountIsFourBytesAValue() throws Exception {
        // Two shorts, 3 and 4, fill the first four bytes, the table name field follows, then three
        // floats, or 12 bytes, at four bytes each.
        ByteBuffer table = ByteBuffer.allocate(4 + GsfTableList.TABLESTRINGLENGTH + 12);
        table.putShort((short) 3).putShort((short) 4).position(4 + GsfTableList.TABLESTRINGLENGTH);
        table.putFloat(1f).putFloat(2f).putFloat(3f);
        File file = tmp.newFile("table.bin");
        Files.write(file.toPath(), table.array());
        GliderBinaryIO in = new GliderBinaryIO(file, "r");
        GsfTableList tables = new GsfTableList();
        // Setting the table count directly makes ReadTables read exactly one table, so the bytes
        // it reports should equal the whole file's length.
        tables.NumTables = 1;
        try {
            assertEquals(file.length(), tables.ReadTables(in));
        } finally {
            in.close();
        }
    }
}
