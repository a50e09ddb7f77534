package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.gliderobject.GliderBinaryIO;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class GsfLutList {

	public static final int GSF_COLLAPSED_LUT_KEY = 1;
	public static final int GSF_FULL_LUT_KEY = 2;
	public static final String GSF_COLLAPSED_LUT_LABEL = "Collapsed Classes";
	public static final String GSF_FULL_LUT_LABEL = "Full Classes";
	public static final int GSF_COLLAPSED_LUT_COUNT = 34;
	public static final int GSF_FULL_LUT_COUNT = 34;
	public static final int LUTSTRINGLENGTH = 200;

	short NumLuts = 0;

	private Map<Short, GsfDisplayLut> DisplayLut = new TreeMap<Short, GsfDisplayLut>();

	public GsfLutList() {

	}

	/**
	 * The index is cast to short before lookup, so values outside the short range wrap before
	 * matching a key.
	 */
	public GsfDisplayLut GetLut(int index){
		if (DisplayLut.containsKey((short) index))
			return DisplayLut.get((short) index);
		else
			return null;
	}

	/**
	 * Returns the live map, so callers can modify the LUTs held here.
	 */
	public Map<Short, GsfDisplayLut> GetLutMap(){
		return DisplayLut;
	}

	/**
	 * Reads nLuts LUT records from the current file position and returns the bytes consumed, or 0
	 * when nLuts is 0. A read error or a truncated file throws IOException.
	 */
	int ReadLuts(GliderBinaryIO fptr, short nLuts) throws IOException {

		if (nLuts == 0) {
			System.out.println("ReadLuts:No LUT's defined.\n");
			return 0;
		}
		NumLuts = nLuts;

		int offset = 0;
		for (int i = 0; i < NumLuts; i++) {

			GsfDisplayLut tmpLut = new GsfDisplayLut();
			tmpLut.NumLUTValues = fptr.readShort(1)[0]; // Read numLutEntries
			tmpLut.DisplayLUTKeyValue = fptr.readShort(1)[0]; // Read LUT key
																// value.
			tmpLut.DisplayLUTLabel = fptr.readStringNull(LUTSTRINGLENGTH); // Read
																			// LUT
																			// label.

			for (int j = 0; j < tmpLut.NumLUTValues; j++) { // Loop over LUT
															// entries.
				GsfLutEntry tmpLutEntry = new GsfLutEntry();

				tmpLutEntry.R = fptr.readByte(1)[0]; // Read Red
				tmpLutEntry.G = fptr.readByte(1)[0]; // Read Green
				tmpLutEntry.B = fptr.readByte(1)[0]; // Read Blue
				tmpLutEntry.LUTEntryLabel = fptr.readStringNull(LUTSTRINGLENGTH); // Read
																					// Entry
																					// label.

				if (!tmpLut.Lut.containsKey(j)) {
					tmpLut.Lut.put(j, tmpLutEntry);
				}

			}
			// Bytes consumed: two shorts plus a fixed label, then three colour bytes plus a
			// fixed label per entry. Example: 2 entries gives 204 + 203*2 = 610.
			offset += (2 * 2 + LUTSTRINGLENGTH * 1)
					+ (3 * 1 + LUTSTRINGLENGTH * 1) * tmpLut.NumLUTValues;

			// A repeated key value keeps the first LUT read, and the later one is dropped,
			// though its bytes still count in the offset.
			if (!DisplayLut.containsKey(tmpLut.DisplayLUTKeyValue)) {
				DisplayLut.put(tmpLut.DisplayLUTKeyValue, tmpLut);
			}

		}

		return offset;
	}

	public class GsfDisplayLut {
		short NumLUTValues;
		short DisplayLUTKeyValue; // Value for linking LUTs to layers
		String DisplayLUTLabel; // Description of this LUT
		private Map<Integer, GsfLutEntry> Lut = new TreeMap<Integer, GsfLutEntry>(); // pixel
																						// values
																						// with
																						// LUT
																						// cross-reference.

	}

	public class GsfLutEntry {

		/**
		 * Java bytes are signed, so values above 127 read back negative unless masked with 0xFF.
		 */
		byte R; // Red (0-255)
		byte G; // Green (0-255)
		byte B; // Blue (0-255)
		String LUTEntryLabel; // Pixel specific label (description or descriptive
								// color name)

	}

}
