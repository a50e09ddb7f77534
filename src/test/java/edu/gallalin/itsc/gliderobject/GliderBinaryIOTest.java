/*
 * Reads from a six-byte file through GliderBinaryIO to check that a read asking for more bytes
 * than remain throws EOFException instead of returning short data.
 */
package edu.gallalin.itsc.gliderobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GliderBinaryIOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsPastTheEndOfTheFileThrow() throws Exception {
        File file = tmp.newFile("six.bin");
        Files.write(file.toPath(), new byte[] {0, 0, 0, 7, 1, 2});
        GliderBinaryIO in = new GliderBinaryIO(file, "r");
        try {
            // The first four bytes read as the big-endian int 7, which leaves two bytes in the
            // file.
            assertEquals(7, in.readInt(1)[0]);
            try {
                in.readByte(4);
                fail("two bytes left, four asked for");
            } catch (EOFException expected) {
            }
            try {
                // An int needs four bytes, so this read also fails whether or not the failed
                // four-byte read used up the last two.
                in.readInt(1);
                fail("at end of file");
            } catch (EOFException expected) {
            }
        } finally {
            in.close();
        }
    }
}
