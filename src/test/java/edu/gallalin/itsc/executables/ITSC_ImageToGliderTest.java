/*
 * Makes an ADaM image from channel 2 of the converted GSF file, then converts it back to a Glider
 * file using a header source for size and navigation. Tests cover the ADaM byte layout, labels and
 * comments passed as extra arguments, the same image written in little-endian order, a full Glider
 * file used as the header source, and an image with a header but no pixels.
 */
package edu.gallalin.itsc.executables;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderObject;

public class ITSC_ImageToGliderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String path(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    /** Writes channel 2 of big.gsf as an ADaM image beside its .ghd stub. */
    private String adamImage() throws Exception {
        new ITSC_GsfToGlider(new String[] {"src/test/resources/big.gsf", path("big.nc")});
        GliderObject glider = new GliderObject();
        glider.openRead(path("big.nc"));
        glider.gliderToAdamImage(path("img.adam"), 2);
        glider.close();
        return path("img.adam");
    }

    /**
     * Arguments are the image, the .ghd stub written beside img.adam, the output file, then any
     * label and comment. Arrays.copyOf pads the array with nulls, which arraycopy then overwrites
     * with the labels.
     */
    private GliderObject imageToGlider(String adam, String... labels) throws Exception {
        String[] args = {adam, path("img.adam.ghd"), path("img.nc")};
        String[] all = Arrays.copyOf(args, 3 + labels.length);
        System.arraycopy(labels, 0, all, 3, labels.length);
        new ITSC_ImageToGlider(all);
        GliderObject glider = new GliderObject();
        glider.openRead(path("img.nc"));
        return glider;
    }

    @Test
    public void adamImageAndStubMakeAGliderFile() throws Exception {
        String adam = adamImage();
        try (DataInputStream in = new DataInputStream(new FileInputStream(adam))) {
            assertEquals(0xABCD, in.readInt());
            assertEquals(8, in.readInt());
            assertEquals(12, in.readInt());
            assertEquals(1, in.readInt());
            assertEquals(200f, in.readFloat(), 0f);
            assertEquals(201f, in.readFloat(), 0f);
        }

        GliderObject glider = imageToGlider(adam, "cloud", "from ADaM");
        // The image becomes channel 0, and the latitude and longitude channels 3 and 4 come from
        // the stub.
        assertEquals(new TreeSet<Integer>(Arrays.asList(0, 3, 4)), glider.getChannels().keySet());
        GliderChannel image = glider.getChannels().get(0);
        assertEquals("cloud", image.getChannelLabel());
        assertEquals("from ADaM", image.getChannelComment());
        assertEquals(208f, image.readScaledPixelValue(glider.getNcfile(), 3, 5), 0f);
        // Position (3, 4) gives 29.99 + 0.07 = 30.06 and -95.01 + 0.07 = -94.94.
        assertEquals(30.06f, glider.getLat(3, 4), 0.003);
        assertEquals(-94.94f, glider.getLon(3, 4), 0.006);
        glider.close();
    }

    @Test
    public void adamImageInTheOtherByteOrderReadsTheSame() throws Exception {
        byte[] big = Files.readAllBytes(new File(adamImage()).toPath());
        ByteBuffer in = ByteBuffer.wrap(big);
        ByteBuffer out = ByteBuffer.allocate(big.length).order(ByteOrder.LITTLE_ENDIAN);
        // Copies the four header ints and every float after them in little-endian order, so only
        // the byte order differs from the original image.
        for (int i = 0; i < 4; i++) out.putInt(in.getInt());
        while (in.hasRemaining()) out.putFloat(in.getFloat());
        String little = path("little.adam");
        Files.write(new File(little).toPath(), out.array());

        GliderObject glider = imageToGlider(little);
        GliderChannel image = glider.getChannels().get(0);
        // With no label argument, the channel label is "class".
        assertEquals("class", image.getChannelLabel());
        assertEquals(208f, image.readScaledPixelValue(glider.getNcfile(), 3, 5), 0f);
        // The last line's pixel 7 gives 200 + 11 + 7 = 218, which checks that the whole
        // little-endian image was read in order.
        assertEquals(218f, image.readScaledPixelValue(glider.getNcfile(), 11, 7), 0f);
        glider.close();
    }

    @Test
    public void fullGliderFileAsHeaderSourceGivesThreeChannels() throws Exception {
        String adam = adamImage();
        // Takes the header from the full big.nc instead of the stub, and the result then has three
        // channels.
        new ITSC_ImageToGlider(new String[] {adam, path("big.nc"), path("img.nc")});
        GliderObject glider = new GliderObject();
        glider.openRead(path("img.nc"));
        assertEquals(3, glider.getHeader().getNumberOfChannels());
        glider.close();
    }

    @Test(expected = IOException.class)
    public void adamImageWithNoPixelsIsRefused() throws Exception {
        // Keeps only the first 16 bytes, the four header ints, so the image has a size but no
        // pixel data.
        byte[] header = Arrays.copyOf(Files.readAllBytes(new File(adamImage()).toPath()), 16);
        Files.write(new File(path("empty.adam")).toPath(), header);
        // adamImageToGlider takes the stub before the image, the reverse of the command-line
        // order.
        new GliderObject().adamImageToGlider(path("img.adam.ghd"), path("empty.adam"), path("img.nc"), "class", "none");
    }
}
