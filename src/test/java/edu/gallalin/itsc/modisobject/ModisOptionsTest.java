/*
 * Checks that a command line giving input, output and -overwrite parses without raising the Errors
 * flag.
 */
package edu.gallalin.itsc.modisobject;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ModisOptionsTest {

    @Test
    public void documentedOverwriteOptionIsAccepted() {
        ModisOptions options = new ModisOptions();
        options.processCommandLine(new String[] {"modis", "-i", "in.hdf", "-o", "out.nc", "-overwrite"});
        assertFalse(options.Errors);
    }
}
