/*
 * Checks that reading a stored histogram changes only that histogram, and that the largest value
 * in a histogram's range is counted in its last bin.
 */
package edu.gallalin.itsc.gliderobject;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliderHistogramTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readingAHistogramLeavesOtherHistogramsBinsAlone() throws Exception {
        GliderHistogram open = new GliderHistogram();
        ByteBuffer stored = ByteBuffer.allocate(10 + 4 * 512);
        // The stored form is a short bin count of 512, two floats of 10 and 0, then 512 four-byte
        // bins, which adds up to 10 + 2048 bytes.
        stored.putShort((short) 512).putFloat(10f).putFloat(0f);
        File file = tmp.newFile("hist.bin");
        Files.write(file.toPath(), stored.array());
        GliderBinaryIO in = new GliderBinaryIO(file, "r");
        GliderHistogram read = new GliderHistogram();
        read.read(in);
        in.close();

        assertEquals(512, read.getNumBins());
        // After a 512-bin histogram has been read, a new histogram still has the default 256 bins.
        assertEquals(256, new GliderHistogram().getNumBins());
        // Counts into the histogram made before the read and checks its pixel total is 2, so the
        // read did not disturb it.
        open.increment(0f);
        open.increment(10f);
        assertEquals(2f, open.getNumPixels(), 0f);
    }

    @Test
    public void maximumFallsInTheLastBin() {
        GliderHistogram histogram = new GliderHistogram();
        histogram.increment(0f);
        histogram.increment(10f);
        // With values from 0 to 10 and 256 bins, the maximum goes to index 255 and not to one past
        // the end.
        assertEquals(255, histogram.getIndex(10f));
        assertEquals(1, histogram.get()[255]);
    }
}
