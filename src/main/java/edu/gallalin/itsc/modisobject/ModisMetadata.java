/*
 * Reads the metadata and geolocation of a MODIS Level-1B swath through NetCDF-Java and expands the
 * coarse latitude/longitude grid to one value per pixel. init is the entry point: it fills
 * resolution, platform and date fields from either the CoreMetadata text (initEOS) or the file
 * name and global attributes (initDB). It then derives the scan and navigation-point counts, reads
 * the geolocation, gflags and SolarZenith fields, calls interpolateLatLon and builds per-scan
 * start times. The getters, getScanTime and QualityCheck read that shared state, so they give
 * meaningful results only after init has run. checkLatLons and its helpers repair out-of-range
 * points in LatBuffer/LonBuffer in place by extrapolating from good neighbours.
 */
package edu.gallalin.itsc.modisobject;

import edu.gallalin.itsc.gliderobject.GliderNavigate;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayShort;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

public class ModisMetadata {
	/**
	 * Threshold for out-of-range geolocation points in interpolateLatLon when the CheckLatLonFlag
	 * option is set; the test is >=, so the tenth bad point throws.
	 */
	final static int LatLonErrorMax = 10;
	final static int LATLON_NEIGHBORHOOD = 3;
	String mCoreMetaData = null;
	String shortname;
	float SpatialResolution;
	float SatelliteAltitude;
	String DataSource;
	String RangeBeginningTime;
	String RangeEndingTime;
	float EarthSunDistance;
	int Year;
	int DayOfYear;
	int nscans;
	int Max_EV_frames;
	int NumNavPts;
	int NonInterpolatedScans;
	int InterpolatedScans;
	int StartNavPoint;
	int NavPointInterval;
	/**
	 * Raw geolocation grid as read from the file, indexed [line][navigation point]; checkLatLons
	 * edits it in place and interpolateLatLon reads it to build Lat and Lon.
	 */
	ArrayFloat.D2 LatBuffer;
	ArrayFloat.D2 LonBuffer;
	/**
	 * Per-point flags read alongside the geolocation; stays null when the field is absent
	 * (MissingGflags is set instead). The neighbourhood search and isBadNavigationPoint read it
	 * directly.
	 */
	ArrayByte.D2 gflags = null;
	/**
	 * Seed point in the raw grid, written by findGoodNeighborhood; checkLatLons starts its outward
	 * repair here.
	 */
	int NavStartLine;
	int NavStartPixel;
	float maxLatDist = (float) 0.0;

	ModisOptions mModisOptions;

	/* Interpolated Lat/Lon */
	float Lat[][];
	/**
	 * Both are sized [InterpolatedScans][Max_EV_frames] by interpolateLatLon and stay null until
	 * it runs.
	 */
	float Lon[][];
	/**
	 * Coarse solar zenith grid, sampled every 5 lines and 5 pixels as setNavigationFlags reads it;
	 * the raw shorts must be multiplied by SolarZenithScaleFactor before comparing against 85 and
	 * 90.
	 */
	ArrayShort.D2 SolarZenith = null;
	/**
	 * Start of each scan in decimal hours, one entry per scan (nscans), evenly spaced between the
	 * range beginning and ending times.
	 */
	float StartTime[];
	boolean DBdata = false;
	boolean SubsettedData = false;
	boolean Is1KmData = false;
	boolean MissingSolarZenith = false;
	boolean MissingLevel1BMetadata = false;
	boolean MissingGflags = false;
	double SolarZenithScaleFactor;
	final static double timePerScan = 1.477145;
	/**
	 * Hours between adjacent pixels of one scan; set at the end of init.
	 */
	double timePerPixel;
	
	QualityCheck Quality;
	
	/**
	 * Per-pixel quality bits, one byte per pixel with each flag in its own bit, so flags combine
	 * with OR and are tested with AND. Being an inner class, it reads the outer object's Lat, Lon,
	 * SolarZenith, scan times and counts directly.
	 */
	public class QualityCheck {
		final static short SATURATION_HIGH 	= (1 << 0);
		final static short SATURATION_LOW 	= (1 << 1);
		final static short BAD_DATA 		= (1 << 2);
		final static short BAD_NAVIGATION  	= (1 << 3);
		final static short SUNGLINT_GT_20  	= (1 << 4);
		final static short SUNGLINT_GT_50   = (1 << 5);
		final static short TWILIGHT 	    = (1 << 6);
		final static short NIGHT 	        = (1 << 7);
		/**
		 * Sized by the constructor; indices are (line, pixel) and must stay inside the dimensions
		 * given there.
		 */
		byte[][] Flags;
		
		QualityCheck(int x, int y) {
			Flags = new byte[x][y];
		}
		
		public void clearFlags(int x, int y) {
			Flags[x][y] = 0;
		}
		
		public byte getFlags(int x, int y) {
			return Flags[x][y];
		}
				
		public void setFlags(byte flags, int x, int y) {
			this.Flags[x][y] = flags;
		}
		
		public boolean isSaturatedHigh(int x, int y) {
			int stmp = this.Flags[x][y] & SATURATION_HIGH;
			if (stmp > 0) return true; else return false;
		}
		
		public void setSaturatedHigh(int x, int y) {
			// OR keeps every other bit already set; the int result is narrowed back to byte, and
			// for these single-bit masks that narrowing loses nothing.
			this.Flags[x][y] = (byte) (this.Flags[x][y] | SATURATION_HIGH);
		}
		
		public boolean isSaturatedLow(int x, int y) {
			int stmp = this.Flags[x][y] & SATURATION_LOW;
			if (stmp > 0) return true; else return false;
		}

		public void setBadData(int x, int y) {
			this.Flags[x][y] = (byte) (this.Flags[x][y] | BAD_DATA);
		}

		public boolean isBadData(int x, int y) {
			int stmp = this.Flags[x][y] & BAD_DATA;
			if (stmp > 0) return true; else return false;
		}

		public void setBadNavigation(int x, int y) {
			this.Flags[x][y] = (byte) (this.Flags[x][y] | BAD_NAVIGATION);
		}

		public boolean isBadNavigation(int x, int y) {
			int stmp = this.Flags[x][y] & BAD_NAVIGATION;
			if (stmp > 0) return true; else return false;
		}
		
		public void setSunglint(int x, int y) {
			this.Flags[x][y] = (byte) (this.Flags[x][y] | SUNGLINT_GT_20);
		}

		public boolean isSunglint(int x, int y) {
			int stmp = this.Flags[x][y] & SUNGLINT_GT_20;
			if (stmp > 0) return true; else return false;
		}
		
		public void setSunglintHigh(int x, int y) {
			this.Flags[x][y] = (byte) (this.Flags[x][y] | SUNGLINT_GT_50);
		}

		public boolean isSunglintHigh(int x, int y) {
			int stmp = this.Flags[x][y] & SUNGLINT_GT_50;
			if (stmp > 0) return true; else return false;
		}
		
		public void setTwilight(int x, int y) {
			this.Flags[x][y] = (byte) (this.Flags[x][y] | TWILIGHT);
		}

		public boolean isTwilight(int x, int y) {
			int stmp = this.Flags[x][y] & TWILIGHT;
			if (stmp > 0) return true; else return false;
		}
		
		public void setNight(int x, int y) {
			this.Flags[x][y] = (byte) (this.Flags[x][y] | NIGHT);
		}

		public boolean isNight(int x, int y) {
			// NIGHT is bit 7, the byte's sign bit: a stored (byte)0x80 widens to -128, but ANDing
			// with 0x80 strips the extended sign bits and leaves 128, so the > 0 test still works.
			int stmp = this.Flags[x][y] & NIGHT;
			if (stmp > 0) return true; else return false;
		}

		/**
		 * Out-of-range lat/lon marks bad navigation. A solar zenith from 85 up to but not
		 * including 90 marks twilight, and 90 or more marks night, so a pixel gets at most one of
		 * the two. Example: sz 87.2 sets TWILIGHT only; sz 95 sets NIGHT only. The bits are set on
		 * the outer object's Quality grid.
		 */
		public void setNavigationFlags(int ind1, int ind2, float lat, float lon, double sz) {
			if ((lat < -90.f) || (lon < -180.f) || (lat > 90.f)
					|| (lon > 180.f))
				Quality.setBadNavigation(ind1, ind2);

			if ((sz >= 85) && (sz < 90))
				Quality.setTwilight(ind1, ind2);

			if (sz >= 90)
				Quality.setNight(ind1, ind2);
		}

		public void setNavigationFlags(int ind1, int ind2) {
			Double sz=0.0, vz=0.0 , az=0.0;

			if (NumNavPts == 0) return;
			if (MissingSolarZenith) {
				// Without a SolarZenith field, angles are computed from the pixel position, the
				// scan-center pixel and the pixel's own time. The solar zenith is the return value.
				sz = GliderNavigate.calculateAngles(Lat[ind1][ind2], Lon[ind1][ind2], SatelliteAltitude, DayOfYear, Lat[ind1][getNumPixels()/2], Lon[ind1][getNumPixels()/2],  getScanTime(ind1) + getTimePerPixel()*ind2, sz, vz, az);
			} else {
				// The zenith grid is five times coarser in both directions, so integer division
				// picks the covering sample: pixel (12, 33) reads SolarZenith(2, 6), then the
				// scale factor converts it.
				sz = (SolarZenith.get(ind1/5, ind2/5) * SolarZenithScaleFactor);
			}
			setNavigationFlags(ind1, ind2, Lat[ind1][ind2], Lon[ind1][ind2], sz);
		}
		
		/**
		 * Visits every pixel of the interpolated grid, so it needs Lat, Lon and either SolarZenith
		 * or the scan times; call it only after init.
		 */
		public void setNavigationFlags() {
			for (int ind1 = 0; ind1 < InterpolatedScans; ind1++) {
				for (int ind2 = 0; ind2 < Max_EV_frames; ind2++) {
					setNavigationFlags(ind1, ind2);
				}
			}
		}

	}
	
	public double getTimePerPixel() {
		return timePerPixel;
	}

	public int getNumNavPts() {
		return NumNavPts;
	}

	public void setNumNavPts(int numNavPts) {
		NumNavPts = numNavPts;
	}

	public int getNumLines() {
		return InterpolatedScans;
	}

	public int getNumPixels() {
		return Max_EV_frames;
	}

	public float getLat(int line, int pixel) {
		return Lat[line][pixel];
	}
	
	public float getLon(int line, int pixel) {
		return Lon[line][pixel];
	}
	
	public float[][] getLat() {
		return Lat;
	}

	public float[][] getLon() {
		return Lon;
	}

	public float getScanTime(int line) {
		return StartTime[(int) (line * ((float) nscans / (float) InterpolatedScans))];
	}

	public void flipScanTime() {
		// Reverses StartTime in place by swapping ends toward the middle; with an odd length the
		// middle entry stays put, e.g. [a, b, c] becomes [c, b, a].
		for (int ind1 = 0; ind1 < StartTime.length / 2; ind1++) {
			float temp = StartTime[ind1];
			StartTime[ind1] = StartTime[StartTime.length - ind1 - 1];
			StartTime[StartTime.length - ind1 - 1] = temp;
		}
	}

	public int getYear() {
		return Year;
	}

	public int getDOY() {
		return DayOfYear;
	}

	public String getDataSource() {
		return DataSource;
	}

	public float getSpatialResolution() {
		return SpatialResolution;
	}

	public float getSatelliteAltitude() {
		return SatelliteAltitude;
	}

	/**
	 * Fills shortname, SpatialResolution, SubsettedData, Year, DayOfYear, the range times,
	 * DataSource and SatelliteAltitude from the CoreMetadata text. An unknown or missing shortname
	 * throws IOException, which stops init.
	 */
	public void initEOS(Variable var) throws IOException {
		// A failed read throws IOException to the caller.
		Array MetaBuffer = var.read();
		try {
			// The whole variable is decoded as UTF-8 text and kept in mCoreMetaData, which each
			// getMetadataObjectValue call below searches.
			mCoreMetaData = new String(MetaBuffer.getDataAsByteBuffer()
					.array(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String strVal;
		shortname = getMetadataObjectValue("SHORTNAME");
		if (shortname == null) {
			System.out.printf("shortname not found\n");
			throw new IOException();
		} else {
			// Each product name sets the pixel size in metres, with the MOD and MYD variants
			// mapping alike. Only the SS1 pair marks the data as subsetted, which changes the
			// navigation-point count in init. Any other name throws.
			if ((shortname.compareTo("MOD021KM") == 0)
					|| (shortname.compareTo("MYD021KM") == 0))
				SpatialResolution = (float) 1000.;
			else if ((shortname.compareTo("MOD02HKM") == 0)
					|| (shortname.compareTo("MYD02HKM") == 0))
				SpatialResolution = (float) 500.;
			else if ((shortname.compareTo("MOD02QKM") == 0)
					|| (shortname.compareTo("MYD02QKM") == 0))
				SpatialResolution = (float) 250.;
			else if ((shortname.compareTo("MOD02SS1") == 0)
					|| (shortname.compareTo("MYD02SS1") == 0)) {
				SpatialResolution = (float) 1000.;
				SubsettedData = true;
			} else if ((shortname.compareTo("MOD02SSH") == 0)
					|| (shortname.compareTo("MYD02SSH") == 0)) {
				SpatialResolution = (float) 5000.;
				SubsettedData = false;
			} else {
				System.out.printf("unknown shortname %s\n", shortname);
				System.out.printf("unsupported spatial resolution\n");
				throw new IOException();
			}
		}

		System.out.printf("spatial resolution %f\n", SpatialResolution);
		// The date string must hold the year at characters 0-3, the month at 5-6 and the day at
		// 8-9; other layouts make substring or parseInt throw.
		strVal = getMetadataObjectValue("RANGEBEGINNINGDATE");
		String tempStr = strVal.substring(0, 4);
		/* convert string to integer */
		Year = Integer.parseInt(tempStr);

		tempStr = strVal.substring(5, 7);
		/* convert string to integer */
		int month = Integer.parseInt(tempStr);

		tempStr = strVal.substring(8, 10);
		/* convert string to integer */
		int day = Integer.parseInt(tempStr);
		// Calendar months are zero-based, hence month - 1. Example: 2010-03-15 gives year 2010,
		// month index 2, day 15 and DAY_OF_YEAR 74 (31 + 28 + 15).
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR, Year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		DayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

		System.out.printf("rangebeginningdate %s:  year %d month %d day %d,  jday %d\n",
				strVal, Year, month, day, DayOfYear);
		RangeBeginningTime = getMetadataObjectValue("RANGEBEGINNINGTIME");
		RangeEndingTime = getMetadataObjectValue("RANGEENDINGTIME");
		System.out.printf("start time: %s\n", RangeBeginningTime);
		System.out.printf("end time: %s\n", RangeEndingTime);
		String platformName = getMetadataObjectValue("ASSOCIATEDPLATFORMSHORTNAME");
		if (platformName == null) {
			System.out.printf("ASSOCIATEDPLATFORMSHORTNAME not found... assuming terra\n");
			DataSource = "Terra";
			SatelliteAltitude = (float) 705.;
		} else {
			// The shortname prefix is tested first, so a MOD product is Terra whatever the
			// platform name says. Every branch sets the same 705 altitude, which calculateAngles
			// later receives.
			if ((shortname.contains("MOD"))
					|| (platformName.compareTo("AM-1") == 0)
					|| (platformName.compareTo("Terra") == 0)) {
				DataSource = "Terra";
				SatelliteAltitude = (float) 705.;
			} else if ((shortname.contains("MYD"))
					|| (platformName.compareTo("Aqua") == 0)) {
				DataSource = "Aqua";
				SatelliteAltitude = (float) 705.;
			} else {
				DataSource = "unknown";
				SatelliteAltitude = (float) 705.;
			}
			System.out.printf("Platform: %s\n", platformName);
			System.out.printf("DataSource: %s\n", DataSource);
		}
	}

	/**
	 * Used when the file has no CoreMetadata variable. Resolution and platform come from
	 * substrings of the file name, and the date and range times come from global attributes. Only
	 * the 1KM, HKM and QKM names are accepted, and SubsettedData is left as it was.
	 */
	public void initDB(NetcdfFile ncfile, String filename) throws IOException {
		System.out.println("Direct broadcast file....");

		if ((filename.indexOf("MOD021KM") >= 0)
				|| filename.indexOf("MYD021KM") >= 0)
			SpatialResolution = (float) 1000.;
		else if ((filename.indexOf("MOD02HKM") >= 0)
				|| filename.indexOf("MYD02HKM") >= 0)
			SpatialResolution = (float) 500.;
		else if ((filename.indexOf("MOD02QKM") >= 0)
				|| filename.indexOf("MYD02QKM") >= 0)
			SpatialResolution = (float) 250.;
		else {
			System.out.printf("Spatial resolution cannot be parsed from filename, i.e. MOD021KM\n");
			throw new IOException("Spatial resolution cannot be parsed from filename, i.e. MOD021KM");
		}
		System.out.printf("spatial resolution %f\n", SpatialResolution);

		// Tested in order, so a name containing both MOD02 and MYD02 counts as Terra; without
		// either it becomes Unknown but keeps the 705 altitude.
		if ((filename.indexOf("MOD02")) >= 0)
			DataSource = "Terra";
		else if ((filename.indexOf("MYD02")) >= 0)
			DataSource = "Aqua";
		else
			DataSource = "Unknown";
		SatelliteAltitude = (float) 705.;

		System.out.printf("spatial resolution %f\n", SpatialResolution);

		Attribute attrib = ncfile
				.findGlobalAttributeIgnoreCase("RANGEBEGINNINGDATE");
		Array value = attrib.getValues();
		// The attribute's bytes are decoded as UTF-8 and must follow the same year/month/day
		// character positions as the EOS path.
		String strVal = new String(value.getDataAsByteBuffer().array(),
				"utf-8");
		String tempStr = strVal.substring(0, 4);
		/* convert string to integer */
		Year = Integer.parseInt(tempStr);

		tempStr = strVal.substring(5, 7);
		/* convert string to integer */
		int month = Integer.parseInt(tempStr);

		tempStr = strVal.substring(8, 10);
		/* convert string to integer */
		int day = Integer.parseInt(tempStr);
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR, Year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DATE, day);
		DayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

		System.out.printf("rangebeginningdate %s:  year %d month %d day %d,  jday %d\n",
				strVal, Year, month, day, DayOfYear);
		attrib = ncfile.findGlobalAttributeIgnoreCase("RANGEBEGINNINGTIME");
		value = attrib.getValues();
		// init later splits both range times.
		RangeBeginningTime = new String(value.getDataAsByteBuffer()
				.array(), "utf-8");
		System.out.printf("RANGEBEGINNINGTIME %s\n", RangeBeginningTime);
		attrib = ncfile.findGlobalAttributeIgnoreCase("RANGEENDINGTIME");
		value = attrib.getValues();
		RangeEndingTime = new String(value.getDataAsByteBuffer()
				.array(), "utf-8");
		System.out.printf("RANGEENDINGTIME %s\n", RangeEndingTime);
	}

	/**
	 * The order of steps matters. The metadata path sets SpatialResolution and the range times.
	 * The resolution then fixes the scan and navigation-point counts, which size the arrays in
	 * interpolateLatLon. The range times finally give StartTime. Missing Latitude or Longitude, or
	 * a SolarZenith without scale_factor, throws IOException.
	 */
	public void init(NetcdfFile ncfile, String NCFileName, ModisOptions opt) throws IOException {
		Attribute attrib;
		Variable var;
		int ind1;

		mModisOptions = opt;
		/* Get the CoreMetdata */
        var = ncfile.findVariable("/CoreMetadata%2e0");
        // The presence of this variable selects the EOS path; without it the file counts as direct
        // broadcast, and its name must then carry the product code.
        if (var != null) {
            System.out.println("Found CoreMetadata.0");
            DBdata = false;
            initEOS(var);
        } else {
            System.out.println("Direct broadcast data");
            DBdata = true;
            initDB(ncfile, NCFileName);
        }

        attrib = ncfile.findGlobalAttributeIgnoreCase("Earth-Sun Distance");
        EarthSunDistance = attrib.getNumericValue().floatValue();
        System.out.println("earth-sun distance" + EarthSunDistance);

        attrib = ncfile.findGlobalAttributeIgnoreCase("Number Of Scans");
        nscans = attrib.getNumericValue().intValue();
        System.out.println("nscans " + nscans);

        attrib = ncfile.findGlobalAttributeIgnoreCase("Max Earth View Frames");
        Max_EV_frames = attrib.getNumericValue().intValue();
        System.out.println("Max EV frames " + Max_EV_frames);

        // Navigation points across the swath: subsetted data has one per 5 frames; 1 km and 5 km
        // have one per 5 plus one; 250 m and 500 m have one per frame. Example: 1354 frames at 1
        // km gives 1354 / 5 + 1 = 271.
        if (SubsettedData) {
            NumNavPts = Max_EV_frames / 5;
        } else if ((SpatialResolution == 1000) || (SpatialResolution == 5000)) {
            NumNavPts = (Max_EV_frames / 5) + 1;
        } else
            NumNavPts = Max_EV_frames;

        // StartNavPoint is the output index that receives the first navigation sample, and
        // NavPointInterval is the number of output samples between navigation points. The line
        // counts keep the same ratio along track: 1 km 10/2 = 5, 500 m 20/10 = 2, 250 m 40/10 = 4,
        // 5 km 2/2 = 1.
        if (SpatialResolution == 1000) {
            StartNavPoint = 2;
            NavPointInterval = 5;
            NonInterpolatedScans = 2 * nscans;
            InterpolatedScans = 10 * nscans;
            Is1KmData = true;
        } else if (SpatialResolution == 500) {
            StartNavPoint = 0;
            NavPointInterval = 2;
            NonInterpolatedScans = 10 * nscans;
            InterpolatedScans = 20 * nscans;
            Is1KmData = false;
        } else if (SpatialResolution == 250) {
            StartNavPoint = 0;
            NavPointInterval = 4;
            NonInterpolatedScans = 10 * nscans;
            InterpolatedScans = 40 * nscans;
            Is1KmData = false;
        } else if (SpatialResolution == 5000) {
            StartNavPoint = 0;
            NavPointInterval = 1;
            NonInterpolatedScans = 2 * nscans;
            InterpolatedScans = 2 * nscans;
            Is1KmData = true;
        } else {
            // Any other resolution only prints, and the counts above keep their previous values.
            System.err.printf("error:  unsupported spatial resolution\n");
        }

		/* Read the geolocation fields */
		var = ncfile
				.findVariable("/MODIS_SWATH_Type_L1B/Geolocation Fields/Latitude");
		if (var == null) {
			System.err.println("error: cannot find Latitude");
			throw new IOException();
		}
		// The cast requires a two-dimensional float variable; any other type or rank throws
		// ClassCastException.
		LatBuffer = (ArrayFloat.D2) var.read();

		var = ncfile
				.findVariable("/MODIS_SWATH_Type_L1B/Geolocation Fields/Longitude");
		if (var == null) {
			System.err.println("error: cannot find Longitude");
			throw new IOException();
		}
		LonBuffer = (ArrayFloat.D2) var.read();

		var = ncfile.findVariable("/MODIS_SWATH_Type_L1B/Data Fields/gflags");
		if (var == null) {
			System.err.println("error: cannot find gflags");
			// A missing gflags field is not fatal here, unlike Latitude and Longitude.
			MissingGflags = true;
		} else
			gflags = (ArrayByte.D2) var.read();

		// Must come after the geolocation reads and the count setup above, because
		// interpolateLatLon sizes its arrays from NonInterpolatedScans, InterpolatedScans,
		// NumNavPts and Max_EV_frames.
		interpolateLatLon();

		var = ncfile.findVariable("/MODIS_SWATH_Type_L1B/Data Fields/SolarZenith");
		if (var == null) {
			System.err.println("error: cannot find solar zenith");
			// Without SolarZenith, QualityCheck computes the angle from position and pixel time
			// instead, which is why StartTime and timePerPixel are built below in both cases.
			MissingSolarZenith = true;
			SolarZenith = null;
		} else {
			attrib = var.findAttribute("scale_factor");
			if (attrib == null) {
				System.err.println("error: cannot find Solar Zenith.scale_factor");
                throw new IOException();
			}
			// The scale factor turns the stored shorts into angles; QualityCheck multiplies each
			// sample by it.
			SolarZenithScaleFactor = attrib.getNumericValue().doubleValue();
			System.out.println("SolarZenith.scale_factor " + SolarZenithScaleFactor);
			SolarZenith = (ArrayShort.D2) var.read();
		}
	
		/* Store the start time for each scan */
		String[] splitStr = RangeBeginningTime.split(":");
		// Each time is turned into decimal hours. Example: 17:45:30.5 gives 17 + 45/60 + 30.5/3600
		// = 17.7585.
		int hour = Integer.parseInt(splitStr[0]);
		int minute = Integer.parseInt(splitStr[1]);
		float second = Float.parseFloat(splitStr[2]);
		float beginTime = hour + minute / 60f + second / 3600f;
        System.out.printf("begin time %f\n", beginTime);

		splitStr = RangeEndingTime.split(":");
		hour = Integer.parseInt(splitStr[0]);
		minute = Integer.parseInt(splitStr[1]);
		second = Float.parseFloat(splitStr[2]);
		float endTime = hour + minute / 60f + second / 3600f;
		// An end earlier than the start means the granule crossed midnight. Example: begin 23.95
		// and end 0.03 become 23.95 and 24.03, so the span stays positive.
		if (endTime < beginTime)
			endTime += 24.0;
		System.out.printf("end time %f\n", endTime);

		// Scans are spaced evenly over the span. Example: begin 10.00, end 10.10 and 5 scans give
		// a 0.02-hour step, so StartTime is 10.00, 10.02, 10.04, 10.06, 10.08.
		float timeInterval = (endTime - beginTime) / nscans;
		StartTime = new float[nscans];
		for (ind1 = 0; ind1 < nscans; ind1++) {
			StartTime[ind1] = beginTime + ind1 * timeInterval;
		}

		// Per-pixel time offset inside a scan, in decimal hours like StartTime: timePerScan is in
		// seconds.
		timePerPixel = timePerScan/Max_EV_frames/3600.0;
	}

	/**
	 * Finds the first occurrence of attrName anywhere in the metadata text, as a plain substring,
	 * and returns what lies between the next two double quotes. Example: from SHORTNAME ... VALUE
	 * = "MOD021KM" it returns MOD021KM. It returns null when the text or the name is missing; with
	 * no quote after the name, index [1] throws ArrayIndexOutOfBoundsException.
	 */
	String getMetadataObjectValue(String attrName) {
		String tempStr;
		String[] splitStr;
		int index;

		if (mCoreMetaData == null) {
			System.out.println("getMetadataObjectValue: CoreMetaData.0 not defined");
			return null;
		}
		index = mCoreMetaData.indexOf(attrName);
		if (index < 0) {
			System.out.printf("getOneTextObjectValue: cannot find attribute %s\n",
					attrName);
			return null;
		}
		tempStr = mCoreMetaData.substring(index);
		splitStr = tempStr.split("\"");
		System.out.printf("attribute %s value %s\n", attrName, splitStr[1]);
		return splitStr[1];
	}

	/**
	 * Values lying exactly on ±90 latitude or ±180 longitude count as good.
	 */
	boolean checkForBadLatLon(float lat, float lon) {
		if ((lat < -90.f) || (lat > 90.f) || (lon < -180.f) || (lon > 180.f))
			return true;
		return false;
	}

	/**
	 * Accepts a raw grid point when the absolute lat and lon of each of its 8 neighbours differ
	 * from its own by at most five navigation spacings in degrees. The spacing scales with sqrt(1
	 * - (lat/84)^2). At the equator a 1 km grid spans 5000 m per point over about 111352 m per
	 * degree, which is 0.0449 degrees, so the limit is 0.2245. line and pixel must be at least 1
	 * from every edge.
	 */
	boolean checkNeighborhood(int line, int pixel) {
		float radiusEarth = (float) 6380000.; /* metres */
		float latRadius = (float) Math.sqrt(1.
				- (LatBuffer.get(line, pixel) / 84.)
				* (LatBuffer.get(line, pixel) / 84.));
		float circumference = 2 * (float) Math.PI * radiusEarth;
		float metersPerDegree = (latRadius * circumference) / 360.f;
		float DegreesPerNavPoint = (NavPointInterval * SpatialResolution)
				/ metersPerDegree;
		float maxDist = DegreesPerNavPoint * 5.f;
		for (int ind1 = -1; ind1 <= 1; ind1++) {
			for (int ind2 = -1; ind2 <= 1; ind2++) {
				float dist = Math.abs(Math.abs(LatBuffer.get(line
						+ ind1, pixel + ind2))
						- Math.abs(LatBuffer.get(line, pixel)));
				if (dist > maxDist) {
					System.out.printf("checkNeighborhood failed\n");
					return false;
				}
				dist = Math.abs(
						Math.abs(LonBuffer.get(line + ind1, pixel + ind2))
								- Math.abs(LonBuffer.get(line, pixel)));
				if (dist > maxDist) {
					System.out.printf("checkNeighborhood failed\n");
					return false;
				}
			}
		}
		return true;
	}

	boolean findGoodNeighborhood() {
		/*
		 * Find a neighborhood of the center of the image with no bad data
		 * points, no bad lat/lon values, a maximum lat distance below a
		 * threshold
		 */
		for (int ind1 = NonInterpolatedScans / 2; ind1 >= 1; ind1--) {
			for (int ind2 = NumNavPts / 2; ind2 < NumNavPts - 1; ind2++) {
				boolean foundBadPoint = false;
				for (int ind3 = -1; ind3 <= 1; ind3++) {
					for (int ind4 = -1; ind4 <= 1; ind4++) {
						// A neighbour is rejected when its gflags value is above zero and not
						// 0x20, or when its lat/lon is out of range; one rejected neighbour ends
						// the check for that centre.
						if (((gflags.get(ind1 + ind3, ind2 + ind4) > 0) && (gflags
								.get(ind1 + ind3, ind2 + ind4) != 0x20))
								|| checkForBadLatLon(LatBuffer.get(ind1
										+ ind3, ind2 + ind4),
										LonBuffer.get(ind1 + ind3, ind2 + ind4))) {
							foundBadPoint = true;
							break;
						}
					}
					if (foundBadPoint == true)
						break;
				}
				if (foundBadPoint == false) {
					if (checkNeighborhood(ind1, ind2)) {
						NavStartLine = ind1;
						NavStartPixel = ind2;
						return true;
					}
				}
			}
			// Same test as the rightward scan, walking from the middle pixel toward pixel 1; the
			// middle pixel is tried twice.
			for (int ind2 = NumNavPts / 2; ind2 >= 1; ind2--) {
				boolean foundBadPoint = false;
				for (int ind3 = -1; ind3 <= 1; ind3++) {
					for (int ind4 = -1; ind4 <= 1; ind4++) {
						if (((gflags.get(ind1 + ind3, ind2 + ind4) > 0) && (gflags
								.get(ind1 + ind3, ind2 + ind4) != 0x20))
								|| checkForBadLatLon(LatBuffer.get(ind1
										+ ind3, ind2 + ind4),
										LonBuffer.get(ind1 + ind3, ind2 + ind4))) {
							foundBadPoint = true;
							break;
						}
					}
					if (foundBadPoint == true)
						break;
				}
				if (foundBadPoint == false) {
					if (checkNeighborhood(ind1, ind2)) {
						NavStartLine = ind1;
						NavStartPixel = ind2;
						return true;
					}
				}
			}
		}
		// Second pass, from the middle line toward the last line but one; it runs only when
		// nothing above the middle qualified.
		for (int ind1 = NonInterpolatedScans / 2; ind1 < NonInterpolatedScans - 1; ind1++) {
			for (int ind2 = NumNavPts / 2; ind2 < NumNavPts - 1; ind2++) {
				boolean foundBadPoint = false;
				for (int ind3 = -1; ind3 <= 1; ind3++) {
					for (int ind4 = -1; ind4 <= 1; ind4++) {
						if (((gflags.get(ind1 + ind3, ind2 + ind4) > 0) && (gflags
								.get(ind1 + ind3, ind2 + ind4) != 0x20))
								|| checkForBadLatLon(LatBuffer.get(ind1
										+ ind3, ind2 + ind4),
										LonBuffer.get(ind1 + ind3, ind2 + ind4))) {
							foundBadPoint = true;
							break;
						}
					}
					if (foundBadPoint == true)
						break;
				}
				if (foundBadPoint == false) {
					if (checkNeighborhood(ind1, ind2)) {
						NavStartLine = ind1;
						NavStartPixel = ind2;
						return true;
					}
				}
			}
			for (int ind2 = NumNavPts / 2; ind2 >= 1; ind2--) {
				boolean foundBadPoint = false;
				for (int ind3 = -1; ind3 <= 1; ind3++) {
					for (int ind4 = -1; ind4 <= 1; ind4++) {
						if (((gflags.get(ind1 + ind3, ind2 + ind4) > 0) && (gflags
								.get(ind1 + ind3, ind2 + ind4) != 0x20))
								|| checkForBadLatLon(LatBuffer.get(ind1
										+ ind3, ind2 + ind4),
										LonBuffer.get(ind1 + ind3, ind2 + ind4))) {
							foundBadPoint = true;
							break;
						}
					}
					if (foundBadPoint == true)
						break;
				}
				if (foundBadPoint == false) {
					if (checkNeighborhood(ind1, ind2)) {
						NavStartLine = ind1;
						NavStartPixel = ind2;
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Reflects a latitude that overshot a pole back into range. Example: 92 becomes 88 and -95
	 * becomes -85; values within ±90 pass through.
	 */
	float fixLatCrossing(float lat) {
		if (lat > 90f)
			return (180f - lat);
		else if (lat < -90f)
			return (-180f - lat);
		return lat;
	}

	/**
	 * Wraps one turn only: 185 becomes -175 and -190 becomes 170; a value beyond ±540 would stay
	 * out of range.
	 */
	float fixLonCrossing(float lon) {
		if (lon > 180f)
			return (lon - 360f);
		else if (lon < -180f)
			return (lon + 360f);
		return lon;
	}

	/**
	 * Repairs bad raw navigation points in place, starting from the seed found by
	 * findGoodNeighborhood. It walks lines upward from the seed and then downward. On each line it
	 * goes from the seed pixel rightward and then leftward, replacing each bad neighbour with a
	 * linear extrapolation of two points beyond it. Because repaired values feed later
	 * extrapolations, the walk order matters. The changes reach Lat/Lon only if interpolateLatLon
	 * runs after this.
	 */
	void checkLatLons() {
		int ind1, ind2;
		int badLatLonCnt = 0;

		/* check for bad Lat/Lon values */
		if (findGoodNeighborhood() == false) {
			System.out.printf("cannot find good lat/lon neighborhood\n");
			return;
		}

		System.out.printf("found good neighborhood at line %d pixel %d\n",
				NavStartLine, NavStartPixel);
		System.out.printf("Latitude neighborhood:\n");
		for (ind1 = -1; ind1 <= 1; ind1++) {
			for (ind2 = -1; ind2 <= 1; ind2++)
				System.out.printf("%6.5f ", LatBuffer.get(ind1 + NavStartLine, ind2
						+ NavStartPixel));
			System.out.printf("\n");
		}
		System.out.printf("Longitude neighborhood:\n");
		for (ind1 = -1; ind1 <= 1; ind1++) {
			for (ind2 = -1; ind2 <= 1; ind2++)
				System.out.printf("%6.5f ", LonBuffer.get(ind1 + NavStartLine, ind2
						+ NavStartPixel));
			System.out.printf("\n");
		}
		System.out.printf("\n");

		System.out.printf("numLines %d NumNavPts %d\n", NonInterpolatedScans,
				NumNavPts);
		// Upward pass: a bad point on the line above is extrapolated from the current line and the
		// line below it.
		for (ind1 = NavStartLine; ind1 >= 1; ind1--) {
			/* from center pixel to end of line */
			for (ind2 = NavStartPixel; ind2 < NumNavPts - 1; ind2++) {
				// Extrapolation is a + (a - b), with a the nearer point and b the farther one.
				// Example: lat 40.10 on this line and 40.05 below gives 40.15 above; longitude
				// goes through calculateLongitude to handle the ±180 seam.
				if (isBadNavigationPoint(ind1 - 1, ind2 - 1, ind1, ind2 - 1,
						ind1 + 1, ind2 - 1)) {
					LatBuffer.set(
							ind1 - 1,
							ind2 - 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2 - 1)
									+ (LatBuffer.get(ind1, ind2 - 1)
									- LatBuffer.get(ind1 + 1, ind2 - 1))));
					LonBuffer.set(
							ind1 - 1,
							ind2 - 1,
							calculateLongitude(LatBuffer.get(ind1, ind2 - 1),
									LonBuffer.get(ind1, ind2 - 1),
									LonBuffer.get(ind1 + 1, ind2 - 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 - 1, ind2, ind1, ind2, ind1 + 1,
						ind2)) {
					LatBuffer.set(
							ind1 - 1,
							ind2,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1 + 1, ind2))));
					LonBuffer.set(
							ind1 - 1,
							ind2,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1 + 1, ind2)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1, ind2 + 1, ind1, ind2, ind1,
						ind2 - 1)) {
					LatBuffer.set(
							ind1,
							ind2 + 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1, ind2 - 1))));
					LonBuffer.set(
							ind1,
							ind2 + 1,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2 - 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 + 1, ind2 + 1, ind1 + 1, ind2,
						ind1 + 1, ind2 - 1)) {
					LatBuffer.set(
							ind1 + 1,
							ind2 + 1,
							fixLatCrossing(LatBuffer.get(ind1 + 1, ind2)
									+ (LatBuffer.get(ind1 + 1, ind2)
									- LatBuffer.get(ind1 + 1, ind2 - 1))));
					LonBuffer.set(
							ind1 + 1,
							ind2 + 1,
							calculateLongitude(LatBuffer.get(ind1 + 1, ind2),
									LonBuffer.get(ind1 + 1, ind2),
									LonBuffer.get(ind1 + 1, ind2 - 1)));
					badLatLonCnt++;
				}
				// The diagonal case uses the current point and its opposite diagonal neighbour as
				// the pair.
				if (isBadNavigationPoint(ind1 - 1, ind2 + 1, ind1, ind2,
						ind1 + 1, ind2 - 1)) {
					LatBuffer.set(
							ind1 - 1,
							ind2 + 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1 + 1, ind2 - 1))));
					LonBuffer.set(
							ind1 - 1,
							ind2 + 1,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1 + 1, ind2 - 1)));
					badLatLonCnt++;
				}
			}
			/* check from centerpixel to beginning of line */
			for (ind2 = NavStartPixel; ind2 >= 1; ind2--) {
				// Leftward half of the same line: the same patterns mirrored, with the reference
				// points on the right.
				if (isBadNavigationPoint(ind1 - 1, ind2 + 1, ind1, ind2 + 1,
						ind1 + 1, ind2 + 1)) {
					LatBuffer.set(
							ind1 - 1,
							ind2 + 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2 + 1)
									+ (LatBuffer.get(ind1, ind2 + 1)
									- LatBuffer.get(ind1 + 1, ind2 + 1))));
					LonBuffer.set(
							ind1 - 1,
							ind2 + 1,
							calculateLongitude(LatBuffer.get(ind1, ind2 + 1),
									LonBuffer.get(ind1, ind2 + 1),
									LonBuffer.get(ind1 + 1, ind2 + 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 - 1, ind2, ind1, ind2, ind1 + 1,
						ind2)) {
					LatBuffer.set(
							ind1 - 1,
							ind2,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1 + 1, ind2))));
					LonBuffer.set(
							ind1 - 1,
							ind2,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1 + 1, ind2)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1, ind2 - 1, ind1, ind2, ind1,
						ind2 + 1)) {
					LatBuffer.set(
							ind1,
							ind2 - 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1, ind2 + 1))));
					LonBuffer.set(
							ind1,
							ind2 - 1,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2 + 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 + 1, ind2 - 1, ind1 + 1, ind2,
						ind1 + 1, ind2 + 1)) {
					LatBuffer.set(
							ind1 + 1,
							ind2 - 1,
							fixLatCrossing(LatBuffer.get(ind1 + 1, ind2)
									+ (LatBuffer.get(ind1 + 1, ind2)
									- LatBuffer.get(ind1 + 1, ind2 + 1))));
					LonBuffer.set(
							ind1 + 1,
							ind2 - 1,
							calculateLongitude(LatBuffer.get(ind1 + 1, ind2),
									LonBuffer.get(ind1 + 1, ind2),
									LonBuffer.get(ind1 + 1, ind2 + 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 - 1, ind2 - 1, ind1, ind2,
						ind1 + 1, ind2 + 1)) {
					LatBuffer.set(
							ind1 - 1,
							ind2 - 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1 + 1, ind2 + 1))));
					LonBuffer.set(
							ind1 - 1,
							ind2 - 1,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1 + 1, ind2 + 1)));
					badLatLonCnt++;
				}
			}
		}
		/* from center line to end of swath */
		for (ind1 = NavStartLine; ind1 < NonInterpolatedScans - 1; ind1++) {
			/* from center pixel to end of line */
			for (ind2 = NavStartPixel; ind2 < NumNavPts - 1; ind2++) {
				// Downward pass, mirroring the upward one: points below are extrapolated from the
				// current line and the line above it.
				if (isBadNavigationPoint(ind1 + 1, ind2 - 1, ind1, ind2 - 1,
						ind1 - 1, ind2 - 1)) {
					LatBuffer.set(
							ind1 + 1,
							ind2 - 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2 - 1)
									+ (LatBuffer.get(ind1, ind2 - 1)
									- LatBuffer.get(ind1 - 1, ind2 - 1))));
					LonBuffer.set(
							ind1 + 1,
							ind2 - 1,
							calculateLongitude(LatBuffer.get(ind1, ind2 - 1),
									LonBuffer.get(ind1, ind2 - 1),
									LonBuffer.get(ind1 - 1, ind2 - 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 + 1, ind2, ind1, ind2, ind1 - 1,
						ind2)) {
					LatBuffer.set(
							ind1 + 1,
							ind2,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1 - 1, ind2))));
					LonBuffer.set(
							ind1 + 1,
							ind2,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1 - 1, ind2)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 - 1, ind2 + 1, ind1 - 1, ind2,
						ind1 - 1, ind2 - 1)) {
					LatBuffer.set(
							ind1 - 1,
							ind2 + 1,
							fixLatCrossing(LatBuffer.get(ind1 - 1, ind2)
									+ (LatBuffer.get(ind1 - 1, ind2)
									- LatBuffer.get(ind1 - 1, ind2 - 1))));
					LonBuffer.set(
							ind1 - 1,
							ind2 + 1,
							calculateLongitude(LatBuffer.get(ind1 - 1, ind2),
									LonBuffer.get(ind1 - 1, ind2),
									LonBuffer.get(ind1 - 1, ind2 - 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1, ind2 + 1, ind1, ind2, ind1,
						ind2 - 1)) {
					LatBuffer.set(
							ind1,
							ind2 + 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1, ind2 - 1))));
					LonBuffer.set(
							ind1,
							ind2 + 1,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2 - 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 + 1, ind2 + 1, ind1, ind2,
						ind1 - 1, ind2 - 1)) {
					LatBuffer.set(
							ind1 + 1,
							ind2 + 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1 - 1, ind2 - 1))));
					LonBuffer.set(
							ind1 + 1,
							ind2 + 1,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1 - 1, ind2 - 1)));
					badLatLonCnt++;
				}
			}
			/* check from centerpixel to beginning of line */
			for (ind2 = NavStartPixel; ind2 >= 1; ind2--) {
				// Leftward half of the downward pass, with references taken to the right and
				// above.
				if (isBadNavigationPoint(ind1 + 1, ind2 + 1, ind1, ind2 + 1,
						ind1 - 1, ind2 + 1)) {
					LatBuffer.set(
							ind1 + 1,
							ind2 + 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2 + 1)
									+ (LatBuffer.get(ind1, ind2 + 1)
									- LatBuffer.get(ind1 - 1, ind2 + 1))));
					LonBuffer.set(
							ind1 + 1,
							ind2 + 1,
							calculateLongitude(LatBuffer.get(ind1, ind2 + 1),
									LonBuffer.get(ind1, ind2 + 1),
									LonBuffer.get(ind1 - 1, ind2 + 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 + 1, ind2, ind1, ind2, ind1 - 1,
						ind2)) {
					LatBuffer.set(
							ind1 + 1,
							ind2,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1 - 1, ind2))));
					LonBuffer.set(
							ind1 + 1,
							ind2,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1 - 1, ind2)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1, ind2 - 1, ind1, ind2, ind1,
						ind2 + 1)) {
					LatBuffer.set(
							ind1,
							ind2 - 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1, ind2 + 1))));
					LonBuffer.set(
							ind1,
							ind2 - 1,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2 + 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 - 1, ind2 - 1, ind1 - 1, ind2,
						ind1 - 1, ind2 + 1)) {
					LatBuffer.set(
							ind1 - 1,
							ind2 - 1,
							fixLatCrossing(LatBuffer.get(ind1 - 1, ind2)
									+ (LatBuffer.get(ind1 - 1, ind2)
									- LatBuffer.get(ind1 - 1, ind2 + 1))));
					LonBuffer.set(
							ind1 - 1,
							ind2 - 1,
							calculateLongitude(LatBuffer.get(ind1 - 1, ind2),
									LonBuffer.get(ind1 - 1, ind2),
									LonBuffer.get(ind1 - 1, ind2 + 1)));
					badLatLonCnt++;
				}
				if (isBadNavigationPoint(ind1 + 1, ind2 - 1, ind1, ind2,
						ind1 - 1, ind2 + 1)) {
					LatBuffer.set(
							ind1 + 1,
							ind2 - 1,
							fixLatCrossing(LatBuffer.get(ind1, ind2)
									+ (LatBuffer.get(ind1, ind2)
									- LatBuffer.get(ind1 - 1, ind2 + 1))));
					LonBuffer.set(
							ind1 + 1,
							ind2 - 1,
							calculateLongitude(LatBuffer.get(ind1, ind2),
									LonBuffer.get(ind1, ind2),
									LonBuffer.get(ind1 - 1, ind2 + 1)));
					badLatLonCnt++;
				}
			}
		}
		// The total counts raw grid points; a point repaired by more than one pattern is counted
		// each time.
		System.out.printf("interpolated %d bad lat/lons out of %d total\n",
				badLatLonCnt, NonInterpolatedScans * NumNavPts);
	}

	/**
	 * Extrapolates a longitude as refLon + (refLon - lon1). When the two straddle zero by more
	 * than 20 navigation spacings, refLon is first moved by 360 so that both lie on the same side
	 * of the ±180 seam. lat is used only to scale that spacing, and beyond ±87 no shift is tried.
	 */
	float calculateLongitude(float lat, float refLon, float lon1) {
		float radiusEarth = (float) 6380000.; /* metres */
		float newLon = refLon;
		float lon;

		if (Math.abs(lat) <= 87.) {
			float latRadius = (float) Math.sqrt(1.
					- (lat / 84.) * (lat / 84.));
			float circumference = 2 * (float) Math.PI * radiusEarth;
			float metersPerDegree = (latRadius * circumference) / 360.f;
			float DegreesPerNavPoint = (NavPointInterval * SpatialResolution)
					/ metersPerDegree;
			float maxDist = 20 * DegreesPerNavPoint;
			if (refLon < 0.f && lon1 > 0.f) {
				if (Math.abs(refLon - lon1) > maxDist)
					newLon = refLon + 360.f;
			}
			if (refLon > 0.f && lon1 < 0.f) {
				if (Math.abs(refLon - lon1) > maxDist)
					newLon = refLon - 360.f;
			}
		}
		// Example: refLon -179.9 and lon1 179.9 differ by 359.8, so refLon becomes 180.1. The
		// result is 180.1 + 0.2 = 180.3, which fixLonCrossing wraps to -179.7.
		lon = fixLonCrossing(newLon + (newLon - lon1));
		return lon;
	}

	/**
	 * Judges only the point at (line, pixel): bad when its gflags value is above zero and not
	 * 0x20, or when its lat/lon is out of range.
	 */
	boolean isBadNavigationPoint(int line, int pixel, int refLine1,
			int refPixel1, int refLine2, int refPixel2) {
		if (((gflags.get(line, pixel) > 0) && (gflags.get(line, pixel) != 0x20))
				|| checkForBadLatLon(LatBuffer.get(line, pixel),
						LonBuffer.get(line, pixel)))
			return true;
		return false;
	}

	/**
	 * Builds Lat and Lon in two separable passes. First each navigation column is interpolated
	 * along track from NonInterpolatedScans to InterpolatedScans. Then each resulting line is
	 * interpolated across track from NumNavPts to Max_EV_frames. Both passes use the same
	 * StartNavPoint and NavPointInterval. With CheckLatLonFlag set, the tenth out-of-range raw
	 * value throws IOException.
	 */
	void interpolateLatLon() throws IOException {
		int BadLatCount = 0;
		int ind1, ind2;
		float ColumnLatBuffer[] = new float[NonInterpolatedScans];
		float ColumnLonBuffer[] = new float[NonInterpolatedScans];
		float ColumnLat[] = new float[InterpolatedScans];
		float ColumnLon[] = new float[InterpolatedScans];
		float LineLat[][] = new float[InterpolatedScans][NumNavPts];
		float LineLon[][] = new float[InterpolatedScans][NumNavPts];
		float RowLat[] = new float[Max_EV_frames];
		float RowLon[] = new float[Max_EV_frames];

		/*
		 * Perform linear interpolation for all lines/columns across the swath
		 * on the data
		 */
		for (ind1 = 0; ind1 < NumNavPts; ind1++) {
			/* check for bad Lat/Lon values */
			for (ind2 = 0; ind2 < NonInterpolatedScans; ind2++) {
				if (checkForBadLatLon(LatBuffer.get(ind2, ind1),
						LonBuffer.get(ind2, ind1))) {
					if (BadLatCount == 0) {
						System.out.printf("WARNING: Bad Lat/lon value detected in hdf file\n");
					}
					BadLatCount++;
					// Bad values are still copied into the column below; without the option they
					// are only counted and interpolated like any other value.
					if (mModisOptions.CheckLatLonFlag) {
						if (BadLatCount >= LatLonErrorMax) {
							System.out.printf("ERROR: Too Many bad lat/lons:  exiting...\n");
							throw new IOException();
						}
					}
				}
				ColumnLatBuffer[ind2] = LatBuffer.get(ind2, ind1);
				ColumnLonBuffer[ind2] = LonBuffer.get(ind2, ind1);
			}
			// The column buffers are reused for every navigation column, so each result is copied
			// out before the next column overwrites it.
			interpolateRowCol(ColumnLatBuffer, ColumnLonBuffer, ColumnLat,
					ColumnLon, NonInterpolatedScans, InterpolatedScans,
					StartNavPoint, NavPointInterval);

			for (ind2 = 0; ind2 < InterpolatedScans; ind2++) {
				LineLat[ind2][ind1] = ColumnLat[ind2];
				LineLon[ind2][ind1] = ColumnLon[ind2];
			}
		}

		System.out.printf("interpolatedscans %d maxevframes %d\n",
				InterpolatedScans, Max_EV_frames);
		Lat = new float[InterpolatedScans][Max_EV_frames];
		Lon = new float[InterpolatedScans][Max_EV_frames];

		for (ind1 = 0; ind1 < InterpolatedScans; ind1++) {
			// RowLat and RowLon are reused per line in the same way and copied into the final
			// arrays.
			interpolateRowCol(LineLat[ind1], LineLon[ind1], RowLat, RowLon,
					NumNavPts, Max_EV_frames, StartNavPoint, NavPointInterval);

			for (ind2 = 0; ind2 < Max_EV_frames; ind2++) {
				Lat[ind1][ind2] = RowLat[ind2];
				Lon[ind1][ind2] = RowLon[ind2];
			}
		}
	}

	/**
	 * Places input sample k at output index start + k * interval and fills the samples between by
	 * adding a constant step. Samples before start are stepped backward using the first slope, and
	 * samples after the last node continue with the last slope. The nodes are reached by
	 * accumulation, not copied. At least two input values are needed, since value[1] is always
	 * read.
	 */
	void interpolateRowCol(float[] LatBuffer, float[] LonBuffer, float[] Lat,
			float[] Lon, int NumNavPoints, int NumInterpolatedSamples,
			int start, int interval) {
		int i, j;
		float dvalue;
		float value[];

		/*
		 * Latitudes
		 */
		i = 0;
		j = 0;

		/* Interpolate through first set of samples */
		value = LatBuffer;
		// Trace with start 2, interval 5 and values 10, 15: the step is 1, Lat[2] = 10, Lat[1] =
		// 9, Lat[0] = 8, and the loop below gives Lat[3..7] = 11..15, so Lat[7] meets the second
		// value.
		dvalue = (value[i + 1] - value[i]) / interval;
		Lat[start] = value[0];
		for (i = start - 1; i >= 0; i--) {
			Lat[i] = Lat[i + 1] - dvalue;
		}
		for (i = 0; i < NumNavPoints - 1; i++) {
			dvalue = (value[i + 1] - value[i]) / interval;
			for (j = start + i * interval + 1; (j <= start + (i + 1) * interval)
					&& (j < NumInterpolatedSamples); j++) {
				Lat[j] = Lat[j - 1] + dvalue;
			}
		}
		// j carries over from the loop above, so this only extends past the last node with the
		// last step.
		for (; j < NumInterpolatedSamples; j++) {
			Lat[j] = Lat[j - 1] + dvalue;
		}
		/*
		 * Longitudes
		 */

		/* Interpolate through first set of samples */
		value = LonBuffer;
		// A jump of more than 180 degrees between neighbours is treated as crossing the ±180 seam,
		// and the step is taken the short way round.
		dvalue = value[1] - value[0];

		if (Math.abs(dvalue) > 180.) {
			/* have range crossing */
			if (value[0] > 0.) {
				dvalue = (360.f + dvalue) / interval;
			} else {
				dvalue = (dvalue - 360.f) / interval;
			}
		} else
			dvalue = dvalue / interval;
		// Values stepped backward from start are wrapped into range one at a time.
		Lon[start] = value[0];
		for (i = start - 1; i >= 0; i--) {
			Lon[i] = Lon[i + 1] - dvalue;
			if (Lon[i] < -180.)
				Lon[i] += 360.;
			if (Lon[i] > 180.)
				Lon[i] -= 360.;
		}
		for (i = 0; i < NumNavPoints - 1; i++) {
			dvalue = value[i + 1] - value[i];
			if (Math.abs(dvalue) > 180.) {
				/* have range crossing */
				if (value[i] > 0.) {
					dvalue = (360.f + dvalue) / interval;
					// Example: 179 to -179 gives a difference of -358; the short way is (360 -
					// 358) / 5 = 0.4 per sample, so the values run 179.4, 179.8, 180.2 wrapped to
					// -179.8, -179.4, -179.0.
					for (j = start + i * interval + 1; (j <= start + (i + 1)
							* interval)
							&& (j < NumInterpolatedSamples); j++) {
						Lon[j] = Lon[j - 1] + dvalue;
						if (Lon[j] > 180.)
							Lon[j] -= 360.;
					}
				} else {
					dvalue = (dvalue - 360.f) / interval;
					for (j = start + i * interval + 1; (j <= start + (i + 1)
							* interval)
							&& (j < NumInterpolatedSamples); j++) {
						Lon[j] = Lon[j - 1] + dvalue;
						if (Lon[j] < -180.)
							Lon[j] += 360.;
					}
				}
			} else {
				dvalue = dvalue / interval;
				for (j = start + i * interval + 1; (j <= start + (i + 1)
						* interval)
						&& (j < NumInterpolatedSamples); j++) {
					Lon[j] = Lon[j - 1] + dvalue;
				}
			}
		}
		// The tail reuses the last step and wraps in both directions, since that step may come
		// from either kind of segment.
		for (; j < NumInterpolatedSamples; j++) {
			Lon[j] = Lon[j - 1] + dvalue;
			if (Lon[j] > 180.)
				Lon[j] -= 360.;
			if (Lon[j] < -180.)
				Lon[j] += 360.;
		}
	}
}
