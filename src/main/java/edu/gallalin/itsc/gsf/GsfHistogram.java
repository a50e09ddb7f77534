package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.gliderobject.GliderHistogram;

/**
 *
 * Basic Histogram object. Extends {@link GliderHistogram}
 * 
 */
public class GsfHistogram extends GliderHistogram {
	
	/**
	 * Stored on the object here but never read or written anywhere else in this code.
	 */
	long  fileOffset;		// Placeholder to remember.

}
