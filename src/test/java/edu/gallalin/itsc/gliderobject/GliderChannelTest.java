/*
 * Writes a one-channel Glider file with the netCDF writer, stores a missing-data bit mask for it,
 * then reopens the file through GliderObject and compares the mask bit by bit.
 */
package edu.gallalin.itsc.gliderobject;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ucar.nc2.NetcdfFileWriteable;

public class GliderChannelTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void missingDataMaskTravelsThroughAGliderFile() throws Exception {
        int lines = 3, pixels = 10;
        String name = new File(tmp.getRoot(), "mask.nc").getPath();
        // Header, channel and missing-data variables must all be declared before create(); image
        // and mask data can be written only after it.
        NetcdfFileWriteable out = NetcdfFileWriteable.createNew(name, false);
        GliderHeader header = new GliderHeader();
        header.init("mask test", "TEST", 2010, 185, "none", pixels, lines, 1000f);
        header.setNumberOfChannels(1);
        header.write(out);
        GliderChannel channel = new GliderChannel(0, 1f, 0f, GliderChannel.FLOAT, "none", "data", "none",
                0f, 1000f, pixels, lines);
        channel.writeHeader(out);
        channel.addMissingData(out);
        out.create();
        // The image is all zeros, so only the mask carries information.
        channel.writeImage(out, new float[lines * pixels]);
        BitMask mask = new BitMask(lines, pixels);
        mask.setPixel(0, 0);
        mask.setPixel(1, 7);
        mask.setPixel(1, 9);
        mask.setPixel(2, 8);
        // Setting then clearing (2, 8) checks that clearPixel removes a bit. Lines of 10 pixels
        // are not a multiple of eight, so bits such as (1, 9) are tested where a line ends partway
        // through a byte.
        mask.clearPixel(2, 8);
        channel.writeMissingData(out, mask);
        out.close();

        GliderObject glider = new GliderObject();
        glider.openRead(name);
        BitMask read = glider.getChannels().get(0).readMissingData(glider.getNcfile());
        for (int line = 0; line < lines; line++)
            for (int pixel = 0; pixel < pixels; pixel++)
                assertEquals(line + "," + pixel, mask.getPixel(line, pixel), read.getPixel(line, pixel));
        assertEquals(true, read.getPixel(1, 7));
        assertEquals(false, read.getPixel(2, 8));
        glider.close();
    }
}
