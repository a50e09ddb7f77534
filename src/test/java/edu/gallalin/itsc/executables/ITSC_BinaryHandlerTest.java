package edu.gallalin.itsc.executables;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import edu.gallalin.itsc.gliderobject.GliderObject;

public class ITSC_BinaryHandlerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startsTheNamedToolWithTheRemainingArguments() throws Exception {
        String out = new File(tmp.getRoot(), "big.nc").getPath();
        // `main` drops the tool name, so `ITSC_GsfToGlider` receives only the input GSF path and
        // the output path.
        ITSC_BinaryHandler.main(new String[] {"ITSC_GsfToGlider", "src/test/resources/big.gsf", out});

        GliderObject glider = new GliderObject();
        glider.openRead(out);
        // Channel 1 is absent. Keys 3 and 4 are the latitude and longitude channels.
        assertEquals(new TreeSet<Integer>(Arrays.asList(0, 2, 3, 4)), glider.getChannels().keySet());
        assertEquals(208f, glider.getChannels().get(2).readScaledPixelValue(glider.getNcfile(), 3, 5), 1e-4);
        glider.close();
    }
}
