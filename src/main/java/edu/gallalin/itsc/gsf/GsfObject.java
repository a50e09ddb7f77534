/*
 * Opens a GSF image file read-only, reads its common header and channel headers, sizes the
 * per-line buffers, and converts the whole image into a Glider output file. OpenReadOnlyFile must
 * run first, since it assigns fptr and fills Header, ScanLine and Components, which every other
 * method reads. convertToGlider then fills the inherited mHeader and mChannels from that state,
 * writes the headers, then every scan line and finally the channel histograms to mFptr. ScanLine
 * keeps a current-line position, so each read is preceded by SetCurrentLine.
 */
package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.gliderobject.GliderBinaryIO;
import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFileWriteable;

/**
 *
 *         Generic image data object. Provides access to the data header and one
 *         or more data channels.
 * 
 *         Extends GliderObject.
 * 
 */
public class GsfObject extends GliderObject {

	/**
	 * Set by OpenFile to a copy of the path it was given.
	 */
	String ImageFilename; // Image filename in full path form

	/**
	 * Progress counter, reset by progressStart and advanced by progressUpdate.
	 */
	int mWorkProgress;

	int mTotalWork;

	GsfHeader Header = new GsfHeader(); // Generic image data header object.

	GsfScanLine ScanLine = new GsfScanLine(); // Generic image scan line

	GsfComponent Components = new GsfComponent();

	/**
	 * Assigned only in OpenFile, so close expects a file to have been opened first.
	 */
	GliderBinaryIO fptr; // File pointer.

	@Override
	public void close() {

		// A failure closing the GSF file is printed, and the parent close still runs.
		try {
			this.fptr.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		super.close();
	}

	public GsfHeader GetHeader() {

		return Header;
	}

	public GsfScanLine GetScanLine() {

		return ScanLine;

	}

	/**
	 * An offset of 0 and a byte count of 0 mean reading starts at the beginning of the file and
	 * its full length is used.
	 */
	public void OpenReadOnlyFile(String RawFileName)
			throws FileNotFoundException, IOException {

		this.OpenFile(RawFileName, 0, 0);
	}

	private void OpenFile(String RawFileName, long fOffset, long numBytes)
			throws IOException, FileNotFoundException {

		long filesize = 0;

		Header.SetFileAccess(GsfHeader.GSF_READ_ONLY); // * Read only access.

		ImageFilename = new String(RawFileName);

		File fp = new File(RawFileName);

		// Checks that the file exists so a missing file gives a clear IOException before
		// GliderBinaryIO is created.
		if (!fp.exists()) {
			System.out.println("file " + RawFileName + " not found");
			throw new IOException("Error, cannot open file " + RawFileName);
		}

		fptr = new GliderBinaryIO(fp, "r");

		// A byte count of 0 takes the size from the file length; any other value is used as the
		// size of the GSF data.
		if (numBytes == 0) {
			fptr.seek(0);
			filesize = fptr.length();
		} else {
			filesize = numBytes;
		}

		if (fOffset > 0) {
			fptr.seek(fOffset);
		}

		// Order matters: ScanLine.init needs the header just read, and the channel headers are
		// read into the ScanLine.Channels map that init prepares.
		Header.ReadHeader(fptr, fOffset); // * Read common header data.
		ScanLine.init(Header, fptr, Components);
		Header.ReadChannelHeader(fptr, ScanLine.Channels); // Read in the channel headers.

		// Data bytes after the header divided by bytes per line; integer division drops a partial
		// last line, e.g. (10240 - 1024) / 512 gives 18.
		Header.NumLines = (int) ((filesize - Header.HeaderOffset) / Header.LineOffset);

		// Navigation buffers hold one value per navigation point and are null when the header
		// lists none.
		if (Header.NumNavPoints > 0) {
			ScanLine.LatBuffer = new float[Header.NumNavPoints];
			ScanLine.LonBuffer = new float[Header.NumNavPoints];
		} else {
			ScanLine.LatBuffer = null;
			ScanLine.LonBuffer = null;
		}

		// A negative index means the angle has no channel, so ScanLine gets its own per-pixel
		// array for it; the same holds for the two checks below.
		if (Header.SZChannelIndex < 0) {
			ScanLine.SolarZenith = new float[Header.NPixelPerLine];
		}

		if (Header.VZChannelIndex < 0) {
			ScanLine.ViewZenith = new float[Header.NPixelPerLine];
		}

		if (Header.AZChannelIndex < 0) {
			ScanLine.Azimuth = new float[Header.NPixelPerLine];
		}

		// Latitude, longitude and sunglint always get one value per pixel.
		ScanLine.Lat = new float[Header.NPixelPerLine];
		ScanLine.Lon = new float[Header.NPixelPerLine];
		ScanLine.Sunglint = new float[Header.NPixelPerLine];

	}

	public int GetNumLines() {
		return Header.NumLines;
	}

	public void PrintChannelInfo() {

		// Walks every possible index up to MaxNumChan and prints only the ones present, so gaps in
		// the channel map are skipped.
		for (int channelIndex = 0; channelIndex < Header.MaxNumChan; channelIndex++) {
			if (ScanLine.Channels.containsKey(channelIndex)) {
				System.out.printf("GSF Channel Index: %d\n", channelIndex);
				ScanLine.Channels.get(channelIndex).PrintInfo();
			}
		}
	}

	public void PrintHeaderInfo(boolean channelFlag) {

		System.out.printf("GSF lib version %2.4f\n", Header.FileVersionNumber);
		System.out.printf("Maximum allowed channels %d\n", Header.MaxNumChan);
		System.out.printf("Number of lines %d\n", Header.NumLines);

		if (Components.numGSFComponents > 1) {
			System.out.printf(
					"File is a GSF composite with %d components\n",
					Components.numGSFComponents);
			// Components are shown 1-based, so the base component index is printed plus one.
			System.out.printf(
					"Component %d is the default base resolution component\n",
					Components.baseGSFComponent + 1);

			for (int i = 0; i < Components.numGSFComponents; i++) {
				System.out.printf("\nGSF Component %d data header:\n", i + 1);
				Header.Print();

				if (channelFlag) {
					System.out.printf(
							"\nChannels defined in Component %d:\n", i + 1);
					PrintChannelInfo();
				}

			}
			System.out.printf("\nGSF Composite data header:\n");
			Header.Print();
			if (channelFlag) {
				System.out
						.printf("\nAll Channels defined in GSF composite file:\n");
				PrintChannelInfo();
			}
		} else {
			System.out.printf("\nGSF data header:\n");
			Header.Print();
			if (channelFlag) {
				System.out.printf("\nChannels defined in gsf file:\n");
				PrintChannelInfo();
			}
		}
	}

	public void PrintFullHeader() {
		PrintHeaderInfo(true);
	}

	public void PrintHeader() {
		PrintHeaderInfo(false);
	}

	public void ReadLine() throws IOException {
		ScanLine.ReadLine();
	}

	public int SetCurrentLine(int Count) {
		return ScanLine.SetCurrentLine(Count);
	}

	public double GetScanTime() {
		return ScanLine.GetScanTime();
	}
	
	private void loadGliderHeader() throws IOException {

        mHeader.setDataType(new String(GetHeader().getDataType()));
        mHeader.setDayOfYear(GetHeader().getDayOfYear());
        mHeader.setYear(GetHeader().getYear());
        
        // Turns year and day of year into month and day; for 2020, day 60 gives month 2 (Calendar
        // month 1 plus one) and day 29.
        GregorianCalendar calendar =  new GregorianCalendar();
        calendar.set(GregorianCalendar.YEAR, GetHeader().getYear());
        calendar.set(GregorianCalendar.DAY_OF_YEAR,GetHeader().getDayOfYear());
        
        mHeader.setMonth(calendar.get(GregorianCalendar.MONTH)+1);
        mHeader.setDay(calendar.get(GregorianCalendar.DAY_OF_MONTH));
        
        mHeader.setDataSource(Integer.toString(GetHeader().getSatNumber()));
        mHeader.setSpatialResolution(GetHeader().getSpatialResolution());
        mHeader.setSatelliteAltitude(GetHeader().getSatelliteAltitude());
        mHeader.setNumPix(GetHeader().GetPixelsPerLine());
        mHeader.setNumLines(GetHeader().getNumLines());
        mHeader.setDataComment(new String(GetHeader().getDataComment()));

        // SetCurrentLine must precede ReadLine so the first line is the one read.
        GetScanLine().SetCurrentLine(0);
        GetScanLine().ReadLine();
        mHeader.setStartTime((float)GetScanLine().GetScanTime());
        mHeader.setStartLat1(GetScanLine().GetLat()[0]);
        mHeader.setStartLon1(GetScanLine().GetLon()[0]);
        // Pixel 0 is the left edge and index pixels-per-line minus one the right edge.
        mHeader.setStartLat2(GetScanLine().GetLat()[GetHeader().getPixelsPerLine()-1]);
        mHeader.setStartLon2(GetScanLine().GetLon()[GetHeader().getPixelsPerLine()-1]);

        // The last line is NumLines minus one, so this expects at least one line.
        GetScanLine().SetCurrentLine(GetNumLines()-1);
        GetScanLine().ReadLine();
        mHeader.setEndTime((float)GetScanLine().GetScanTime());
        mHeader.setEndLat1(GetScanLine().GetLat()[0]);
        mHeader.setEndLon1(GetScanLine().GetLon()[0]);
        mHeader.setEndLat2(GetScanLine().GetLat()[GetHeader().getPixelsPerLine()-1]);
        mHeader.setEndLon2(GetScanLine().GetLon()[GetHeader().getPixelsPerLine()-1]);

        System.err.println("latlon read");
        System.err.printf("StartLeft %f %f StartRight %f %f\n",mHeader.getStartLat1(),mHeader.getStartLon1(),mHeader.getStartLat2(),mHeader.getStartLon2());
        System.err.printf("EndLeft %f %f EndRight %f %f\n",mHeader.getEndLat1(),mHeader.getEndLon1(),mHeader.getEndLat2(),mHeader.getEndLon2());
        
        // Rewinds so later line reads start from the first line.
        GetScanLine().SetCurrentLine(0);

        
	}
	
	/**
	 * Copies one GSF channel's metadata into a Glider channel: the key stays the GSF index while
	 * the group name uses the Glider index, so GSF index 3 loaded as Glider index 0 gets key 3 and
	 * group "ch0". Units are mapped through STR_GSF_UNITS by the channel's unit code.
	 */
	public void loadGliderChannel(GliderChannel tmpChan, int index, int gsfIndex){
		// Load the channel
		tmpChan.setKey(gsfIndex);
		tmpChan.setGroupName(String.format("ch%d", index));
		tmpChan.setMax(GetScanLine().GetChannels().get(gsfIndex).GetMax());
		tmpChan.setMin(GetScanLine().GetChannels().get(gsfIndex).GetMin());
		tmpChan.setType(GetScanLine().GetChannels().get(gsfIndex).GetType());
		tmpChan.setUnits(new String(GsfChannel.STR_GSF_UNITS.get(GetScanLine().GetChannels().get(gsfIndex).GetUnits())));
		tmpChan.setDataByteSize(GetScanLine().GetChannels().get(gsfIndex).GetDataBytesize());
		tmpChan.setChannelComment(new String(GetScanLine().GetChannels().get(gsfIndex).GetChannelComment()));
		tmpChan.setChannelLabel(new String(GetScanLine().GetChannels().get(gsfIndex).GetChannelLabel()));
		tmpChan.setChannelHistogram(GetScanLine().GetChannels().get(gsfIndex).GetChannelHistogram());
		tmpChan.setChannelLUT(GetScanLine().GetChannels().get(gsfIndex).GetChannelLUT());
		tmpChan.setChannelWaveLength(GetScanLine().GetChannels().get(gsfIndex).GetChannelWaveLength());
		tmpChan.setSpatialResolutionX(GetHeader().getSpatialResolution());
		tmpChan.setSpatialResolutionY(GetHeader().getSpatialResolution());
		tmpChan.setNumPix(GetHeader().GetPixelsPerLine());
		tmpChan.setNumLines(GetHeader().getNumLines());
		
		// Integer channel types get their full value range
		if(tmpChan.getType() == GliderChannel.ONE_BYTE_NO_SCALE){
			// Stored min and max are replaced by the full unsigned range of one byte, and of two
			// bytes below.
			tmpChan.setMax(255);
			tmpChan.setMin(0);
		}
			
		if(tmpChan.getType() == GliderChannel.TWO_BYTES_NO_SCALE){
			tmpChan.setMax(65535);
			tmpChan.setMin(0);

		}
			
		
		
	}

	/**
	 * Steps must run in order: define the header and channels, write their headers, call create to
	 * leave define mode, then write line data, then histograms.
	 *
	 * @throws IOException when the output cannot be created or a line cannot be read
	 */
	public void convertToGlider(String GliderFilename) throws IOException {

		System.out.println("Converting GSF file to Glider...");
		
		// One progress unit per started 100 lines, matching the updates at lines 0, 100, 200...
		progressStart((GetNumLines()+99)/100);
		openCreate(GliderFilename);

		// Convert the header
		loadGliderHeader();

		Collection c = GetScanLine().GetChannels().keySet();
		Iterator itr = c.iterator();
		
		int key = 0;
		int gliderIndex = 0;
		int lastKey = 0;
		
		while (itr.hasNext()) {

			key = (Integer) itr.next();

			
			// mChannels is keyed by GSF index; only a new key gets a channel, so gliderIndex
			// advances once per added channel.
			if(!mChannels.containsKey(key)){

				
				GliderChannel tmpChan = new GliderChannel(gliderIndex);
				
				loadGliderChannel(tmpChan, gliderIndex, key);
				
				mChannels.put(key, tmpChan);
				
				gliderIndex++;
			}

			// The last key seen decides the keys of the lat/lon channels: keys 0, 1, 4 give
			// latitude key 5 and longitude key 6.
			lastKey = key;
					
		}

		
		if(GetHeader().getNumNavPts() > 0){
			
			lastKey++;
			
			// Latitude is declared over -90 to 90 and longitude over -180 to 180 degrees, both as
			// two-byte channels.
			GliderChannel tmpChan = new GliderChannel(gliderIndex, lastKey, 90, -90, GliderChannel.TWO_BYTES, "Degrees", "Latitude", "Degrees", 0, GetHeader().getSpatialResolution(), GetHeader().getPixelsPerLine(), GetHeader().getNumLines());
			mChannels.put(lastKey, tmpChan);
			mHeader.setLatChan(lastKey);
			gliderIndex++;
			lastKey++;
			tmpChan = new GliderChannel(gliderIndex, lastKey, 180, -180, GliderChannel.TWO_BYTES, "Degrees", "Longitude", "Degrees", 0, GetHeader().getSpatialResolution(), GetHeader().getPixelsPerLine(), GetHeader().getNumLines());
			mChannels.put(lastKey, tmpChan);
			mHeader.setLonChan(lastKey);
			gliderIndex++;
			
		}else{
			// -1 records that there are no latitude or longitude channels.
			mHeader.setLatChan(-1);
			mHeader.setLonChan(-1);
		}

		// The count includes the two navigation channels when present.
		mHeader.setNumberOfChannels(mChannels.size());
		
		// A header write failure is printed and the conversion continues.
		try {
			mHeader.write(mFptr);
		} catch (IOException e) {
			e.printStackTrace();
		}

		

		c = mChannels.keySet();
		itr = c.iterator();
			
		// chIndex is the position passed to each writeHeader call, in mChannels iteration order.
		int chIndex = 0;
		int chanIndex;
		GliderChannel chan;
		while (itr.hasNext()) {

			chanIndex = (Integer) itr.next();
			chan = mChannels.get(chanIndex);
			
			System.out.println("channel "+chanIndex);
			
			try {
				chan.writeHeader(mFptr, chIndex++);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			System.out.println(chan.getMetadata());
		}
		
		
		((NetcdfFileWriteable) mFptr).create();
		
		// Loop over all lines.
		GetScanLine().SetCurrentLine(0);
		
		for (int i = 0; i < GetNumLines(); i++) {
			
			if(i%100 == 0)
				this.progressUpdate(1);
		
			GetScanLine().ReadLine();
			
			// Read each channel.
			
			// Iterate over each channel index in the scanline.
			c = GetScanLine().GetChannels().keySet();
			itr = c.iterator();
			

			// Restarted for each line; latitude and longitude continue the count after the GSF
			// channels.
			chIndex = 0;
			while (itr.hasNext()) {

				key = (Integer) itr.next();

				float[] buf = GetScanLine().GetChannels().get(key).GetChannelValues();
			
				try {
					// Each line is written and also added to that channel's histogram; write or
					// range errors are printed and the loop moves on.
					mChannels.get(key).writeLine(mFptr, buf, i, chIndex++);
					mChannels.get(key).getChannelHistogram().increment(buf);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidRangeException e) {
					e.printStackTrace();
				}
			}
			
			// Latitude and longitude are written after the GSF channels for the same line index.
			if(GetHeader().getNumNavPts() > 0){
				float[] latbuf = GetScanLine().GetLat();
				float[] lonbuf = GetScanLine().GetLon();
				
				try {
					mChannels.get(mHeader.getLatChan()).writeLine(mFptr, latbuf, i, chIndex++);
					mChannels.get(mHeader.getLatChan()).getChannelHistogram().increment(latbuf);
					mChannels.get(mHeader.getLonChan()).writeLine(mFptr, lonbuf, i, chIndex++);
					mChannels.get(mHeader.getLonChan()).getChannelHistogram().increment(lonbuf);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidRangeException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		// Histograms are written only after all lines so each covers every line added.
		c = mChannels.keySet();
		itr = c.iterator();
			
		chIndex = 0;
		while (itr.hasNext()) {

			chanIndex = (Integer) itr.next();
			chan = mChannels.get(chanIndex);
			chan.writeChannelHistogram(mFptr, chIndex++);
		}
		this.progressEnd();

	}
	
	public void progressStart(int totalWork){
		mWorkProgress = 0;
		mTotalWork = totalWork;
	}

	public void progressUpdate(int update){
		
		mWorkProgress += update;
		
		// Percentage of units done, e.g. 2 of 3 prints about 66.67%.
		System.out.println(100.0*((float)mWorkProgress/mTotalWork)+"%");
	}
	
	public void progressEnd(){
		// Reports the line count from the header, not a count of lines actually written.
		System.out.println("Finished, " + GetNumLines() + " lines processed");
	}
}
