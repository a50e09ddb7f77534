package edu.gallalin.itsc.gsf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GsfObjectTest {

    @Test
    public void fullHeaderReportsHeaderAndChannels() throws Exception {
        GsfObject gsf = new GsfObject();
        gsf.OpenReadOnlyFile("src/test/resources/extras.gsf");
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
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
        assertFalse(text.contains("GSF Channel Index: 1"));
    }
}
