/*
 * Converts a MODIS file opened through NetCDF into a Glider output file. openFile keeps the name
 * and handle; initFile or convertToGlider then loads the bands into the shared ModisChannels,
 * which also serves as the metadata source. convertToGlider builds the header from that metadata
 * and decides whether to rotate the image by 180 degrees. It then creates one GliderChannel per
 * band, plus latitude and longitude channels when navigation points exist, and declares all of
 * them before switching the output to data mode. Each channel image is written in turn, and
 * progress is printed as a percentage after each one.
 */
package edu.gallalin.itsc.modisobject;

import edu.gallalin.itsc.gliderobject.GliderChannel;
import edu.gallalin.itsc.gliderobject.GliderNavigate;
import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 * Holds the shared band store, the options, and the flip decision that loadGliderHeader sets and
 * the image loop reads.
 */
public class ModisObject extends GliderObject {
  /****************************************************************************
//
//	The timePerScan is the average time (in seconds) of a single scan line,
//	which is used to derive the time values for each scanline later.  The 
//	timePerScan for a 1 km file is 5 times greater than the individual
//	timePerScan for a 250 m and a 500 m file.
//
//***************************************************************************/

  static final float timePerScan = 1477145.f / 1000000.f; 	// time per scan for a 1km Modis file.
  /**
   * Seconds per pixel, set in convertToGlider as timePerScan divided by the band pixel count; for
   * example, 1000 pixels gives about 0.001477 s.
   */
  float timePerPixel;

  float deg2rad = (float) (Math.PI / 180.0);

  /**
   * Name given to openFile; it is passed to ModisChannels.init and used in error messages.
   */
  String NCFileName;

  /**
   * Holds the bands read from the file and, through getMetadata, the time, position and size
   * values used for the header.
   */
  ModisChannels mModisChannels = new ModisChannels();
  ModisOptions mOptions = new ModisOptions();
  /**
   * Set only in loadGliderHeader; once true, the header corners and times are swapped and every
   * channel image is rotated before it is written.
   */
  boolean mFlipImages = false;

  /**
   * Total and finished work units for the percentage printed by progressUpdate.
   */
  int mTotalWork;
  int mWorkProgress;

  /**
   * Fills mHeader from the metadata; it must run after the bands are loaded, since it reads the
   * lat, lon and scan times of the corner pixels.
   */
  private void loadGliderHeader() {
    mHeader.setDataType("MODIS");
    mHeader.setDataSource(getMetadata().getDataSource());
    mHeader.setDayOfYear(getMetadata().getDOY());

    mHeader.setYear(getMetadata().getYear());

    // Calendar months start at 0, hence the +1 below; for example, day 32 of a year gives MONTH 1,
    // so month 2, day 1.
    Calendar calendar = new GregorianCalendar();
    calendar.set(Calendar.YEAR, mHeader.getYear());
    calendar.set(Calendar.DAY_OF_YEAR, getMetadata().getDOY());

    mHeader.setMonth(calendar.get(Calendar.MONTH) + 1);
    mHeader.setDay(calendar.get(Calendar.DAY_OF_MONTH));

    mHeader.setSpatialResolution(getMetadata().getSpatialResolution());

    mHeader.setSatelliteAltitude(getMetadata().getSatelliteAltitude());
    mHeader.setNumPix(getMetadata().getNumPixels());
    mHeader.setNumLines(getMetadata().getNumLines());
    mHeader.setDataComment("Modis Calibrated Reflectance and Temperatures");

    // Four lat/lon pairs: 0-1 first line first pixel, 2-3 first line last pixel, 4-5 last line
    // first pixel, 6-7 last line last pixel.
    float boundingBox[] = new float[8];

    mHeader.setStartTime(getMetadata().getScanTime(0));
    boundingBox[0] = getMetadata().getLat(0, 0);
    boundingBox[1] = getMetadata().getLon(0, 0);
    boundingBox[2] = getMetadata().getLat(0, mHeader.getNumPix() - 1);
    boundingBox[3] = getMetadata().getLon(0, mHeader.getNumPix() - 1);

    mHeader.setEndTime(getMetadata().getScanTime(mHeader.getNumLines() - 1));
    boundingBox[4] = getMetadata().getLat(mHeader.getNumLines() - 1, 0);
    boundingBox[5] = getMetadata().getLon(mHeader.getNumLines() - 1, 0);
    boundingBox[6] = getMetadata().getLat(mHeader.getNumLines() - 1, mHeader.getNumPix() - 1);
    boundingBox[7] = getMetadata().getLon(mHeader.getNumLines() - 1, mHeader.getNumPix() - 1);

    // The solar zenith is computed only with the flip option on; sz, vz and az start at 0.0, and
    // the result is taken from the return value.
    if (mOptions.isFlipAscendingFlag()) {
      Double sz = 0.0;
      Double vz = 0.0;
      Double az = 0.0;

      // calculateAngles returns the solar zenith; an Aqua granule in daylight or a Terra granule
      // at night is rotated.
      sz = GliderNavigate.calculateAngles(getMetadata().getLat(0, 0), getMetadata().getLon(0, 0), getMetadata().getSatelliteAltitude(), getMetadata().getDOY(), getMetadata().getLat(0, mHeader.getNumPix() / 2), getMetadata().getLon(0, mHeader.getNumPix() / 2), getMetadata().getScanTime(0), sz, vz, az);

      // The comparison is exact, so any other source string is treated as Terra.
      if (mHeader.getDataSource().equals("Aqua")) {
        System.out.println("Aqua");

        if (sz < 90.0) {
          System.out.println("daytime");
          mFlipImages = true;
        }
      } else {
        System.out.println("Terra");

        if (sz >= 90.0) {
          System.out.println("nighttime");
          mFlipImages = true;
        }
      }

      // Swap bounding box corners

      if (mFlipImages) {
        System.out.println("Flipping image...");

        float temp;

        // A 180-degree rotation moves each corner to the diagonally opposite one, so pair 0-1
        // trades with 6-7 and 2-3 with 4-5; start and end times trade too, because the last line
        // becomes the first.
        temp = boundingBox[0];
        boundingBox[0] = boundingBox[6];
        boundingBox[6] = temp;

        temp = boundingBox[1];
        boundingBox[1] = boundingBox[7];
        boundingBox[7] = temp;

        temp = boundingBox[2];
        boundingBox[2] = boundingBox[4];
        boundingBox[4] = temp;

        temp = boundingBox[3];
        boundingBox[3] = boundingBox[5];
        boundingBox[5] = temp;

        mHeader.setEndTime(getMetadata().getScanTime(0));
        mHeader.setStartTime(getMetadata().getScanTime(mHeader.getNumLines() - 1));
      }
    }

    mHeader.setBoundingBox(boundingBox);
  }

  @Override
  public void convertToGlider(String GliderFilename) throws IOException {
    // Loads the bands again even if initFile ran; an IOException here is only printed, and
    // conversion goes on with whatever the channel map then holds.
    try {
      mModisChannels.init(mFptr, NCFileName, mOptions);
    } catch (IOException e) {
      e.printStackTrace();
    }    

    // With no bands nothing is created, so progressStart below always gets at least one unit.
    if (mModisChannels.getHDFChannel().size() <= 0) {
      return;
    }

    // One unit per band, plus latitude and longitude when there are navigation points.
    progressStart(mModisChannels.getHDFChannel().size() + (mModisChannels.getNumNavPts() > 0 ? 2 : 0));
    System.out.println("Converting MODIS file to Glider...");
    // The output starts in define mode, so every variable and attribute must be added before
    // create() below.
    NetcdfFileWriteable fptrOut = NetcdfFileWriteable.createNew(GliderFilename, false);

    // Must precede the channel setup, which reads the spatial resolution from the header.
    loadGliderHeader();

    /****** Compute Time Per-Pixel ******/

    timePerPixel = timePerScan / mModisChannels.getNumPixels();

    /**********************************************************************************
    //	Convert Wavelength, MinValue, MaxValue, and Reflectance Flag To Metadata 
    //  into GliderChannels 
    //**********************************************************************************/
    Collection c = mModisChannels.getHDFChannel().keySet();

    Iterator itr = c.iterator();
    // Loop through channels
    int key = 0;
    // Bands keep their HDF key as the channel index, and a key already in mChannels is left as it
    // is; after the loop, key holds the last key read.
    while (itr.hasNext()) {
      key = (Integer) itr.next();

      ModisHDFChannel meta = mModisChannels.getHDFChannel().get(key);

      if (!mChannels.containsKey(key)) {
        // Reflective bands get scale bounds 1.0 and 0.0; every other type is treated as brightness
        // temperature with bounds 330 and 180.
        if (meta.Type == ModisChannels.REFLECTIVE_BAND) {
          // Reflectance
          mChannels.put(key, new GliderChannel(key, key, 1.0f, 0.0f, GliderChannel.TWO_BYTES, "Reflectance (n/a)", meta.Name,"Reflectance scaled 0 to 1", meta.getWavelength(), mHeader.getSpatialResolution(), meta.getNumPixels(), meta.getNumLines()));
        } else {
          mChannels.put(key, new GliderChannel(key, key, 330.0f, 180.0f, GliderChannel.TWO_BYTES, "Temperature (Degree Kelvin)", meta.Name, "Brightness Temperature scaled 180 to 330K", meta.getWavelength(), mHeader.getSpatialResolution(), meta.getNumPixels(), meta.getNumLines()));
        }
      }
    }

    // Add locations channels	
    if (mModisChannels.getNumNavPts() > 0) {
      // Latitude and longitude take the two keys after the last band key read; for example, a last
      // key of 36 gives 37 and 38.
      key++;
      GliderChannel tmpChan = new GliderChannel(key, key, 90.0f, -90.0f, GliderChannel.TWO_BYTES, "Degrees", "Latitude", "Degrees", 0.0f, mHeader.getSpatialResolution(), getMetadata().getNumPixels(), getMetadata().getNumLines());
      mChannels.put(key, tmpChan);
      // Set Latitudinal assignment
      mHeader.setLatChan(key);

      key++;
      tmpChan = new GliderChannel(key, key, 180.0f, -180.0f, GliderChannel.TWO_BYTES, "Degrees", "Longitude", "Degrees", 0.0f, mHeader.getSpatialResolution(), getMetadata().getNumPixels(), getMetadata().getNumLines());
      mChannels.put(key, tmpChan);
      // Set Lon assignment
      mHeader.setLonChan(key);
    } else {
      // No Navigation points determined
      mHeader.setLatChan(-1);
      mHeader.setLonChan(-1);
    }

    // Counts the bands plus any latitude and longitude channels.
    mHeader.setNumberOfChannels(mChannels.size());

    // Write header file to output
    try {
      mHeader.write(fptrOut);
    } catch (IOException e) {
      e.printStackTrace();
    }

    //Get channel headers ready;
    c = mChannels.keySet();
    itr = c.iterator();

    while (itr.hasNext()) {
      // isCanceled in this class returns false, so this loop reaches every channel.
      if (isCanceled()) {
        return;
      }

      int chanIndex = (Integer) itr.next();
      GliderChannel chan = mChannels.get(chanIndex);

      try {
        // Header and missing-data attributes must be declared before create(); a failure is
        // printed and the loop moves on.
        chan.writeHeader(fptrOut);// for each channel write channel header
        chan.addMissingData(fptrOut);
      } catch (IOException e) {
        e.printStackTrace();
      }
      System.out.println(chan.getMetadata());
    }

    // Leaves define mode; from here only data can be written, so no channel can be added.
    fptrOut.create();

    //Cycle through the channels reading the HDF data and writing to disk:
    c = mChannels.keySet();

    itr = c.iterator();
    while (itr.hasNext()) {
      if (isCanceled()) {
        return;
      }

      int chanIndex = (Integer) itr.next();
      GliderChannel chan = mChannels.get(chanIndex);

      System.out.println("channel " + chanIndex);

      float[] channel = null;

      //Assign data to arrays
      if (chan.getChannelLabel().equals("Latitude")) {
        // Flattened row by row: pixel p of line l goes to l*numPix+p, so with 3 pixels per line
        // Lat[1][2] lands at index 5.
        channel = new float[chan.getNumLines() * chan.getNumPix()];

        int pixcnt = 0;

        for (int ind1 = 0; ind1 < chan.getNumLines(); ind1++) {
          for (int ind2 = 0; ind2 < chan.getNumPix(); ind2++) {
            channel[pixcnt++] = mModisChannels.Lat[ind1][ind2];
          }
        }

        chan.getChannelHistogram().increment(channel);
      } else if (chan.getChannelLabel().equals("Longitude")) {
        channel = new float[chan.getNumLines() * chan.getNumPix()];

        int pixcnt = 0;

        for (int ind1 = 0; ind1 < chan.getNumLines(); ind1++) {
          for (int ind2 = 0; ind2 < chan.getNumPix(); ind2++) {
            channel[pixcnt++] = mModisChannels.Lon[ind1][ind2];
          }
        }

        chan.getChannelHistogram().increment(channel);
      } else {
        try {
          // A read failure ends the conversion with an IOException.
          channel = mModisChannels.readModis(mFptr, chanIndex);
          // The histogram kept on the ModisHDFChannel replaces the channel's own.
          chan.setChannelHistogram(mModisChannels.getHDFChannel(chanIndex).getHistogram());
        } catch (InvalidRangeException e1) {
          throw new IOException(e1);
        }
      }

      try {
        // Rotate the image by 180 degrees
        if (mFlipImages) {
          System.out.println("Flipping image...");
          float temp;

          // Swaps pixel (l,p) with (L-1-l, P-1-p), two pairs per step across the top-left quarter;
          // with 4 lines and 4 pixels, the first step swaps index 0 with 15 and index 3 with 12.
          for (int ind1 = 0; ind1 < chan.getNumLines() / 2; ind1++) {
            for (int ind2 = 0; ind2 < chan.getNumPix() / 2; ind2++) {
              temp = channel[ind1 * chan.getNumPix() + ind2];
              channel[ind1 * chan.getNumPix() + ind2] = channel[(chan.getNumLines() - ind1) * chan.getNumPix() - 1 - ind2];
              channel[(chan.getNumLines() - ind1) * chan.getNumPix() - 1 - ind2] = temp;
              temp = channel[ind1 * chan.getNumPix() + chan.getNumPix() - 1 - ind2];
              channel[ind1 * chan.getNumPix() + chan.getNumPix() - 1 - ind2] = channel[(chan.getNumLines() - ind1 - 1) * chan.getNumPix() + ind2];
              channel[(chan.getNumLines() - ind1 - 1) * chan.getNumPix() + ind2] = temp;
            }
          }
        }

        // A write error is only printed, so progress still advances for that channel.
        chan.writeImage(fptrOut, channel);
      } catch (IOException e) {
        e.printStackTrace();
      } catch (InvalidRangeException e) {
        e.printStackTrace();
      }
      // Moves forward one unit per written channel.
      progressUpdate(1);
    }

    try {
      fptrOut.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    progressEnd();
  }

  @Override
  public ModisMetadata getMetadata() {
    // ModisChannels doubles as the metadata source, so the values read by loadGliderHeader come
    // from the last init call.
    return mModisChannels;
  }

  /**
   * Prints the title, variables and global attributes of the opened file.
   */
  public void dumpInfo() {
    // Needs openFile first, since mFptr is read directly.
    String Title = mFptr.getTitle();
    List<Variable> vars = mFptr.getVariables();
    List<Attribute> attr = mFptr.getGlobalAttributes();

    System.out.println("Title: " + Title);
    System.out.println(vars);
    System.out.println(attr);
  }

  /**
   * Attempt to open the source file for reading
   * @param filename
   * @exception java.io.IOException,java.io.FileNotFoundException 	see java.io.IOException,java.io.FileNotFoundException
   */
  public void openFile(String filename) throws IOException, FileNotFoundException {
    System.out.println("openfile " + filename);
    // The name is kept for init and for messages; if the open fails, the caught exception is
    // replaced by a new IOException naming the file.
    NCFileName = new String(filename);

    try {
      mFptr = NetcdfFile.open(NCFileName);
    } catch (IOException ioe) {
      System.out.println("file " + NCFileName + " not found");
      throw new IOException("Error, cannot open file " + NCFileName);
    }
  }

  /**
   * close the modis file, overriden from GliderObject
   * @exception java.io.IOException	see java.io.IOException
   */
  public void closeFile() throws IOException {
    // A close failure is rethrown with the file name, and super.close is then skipped.
    try {
      if (mFptr != null) {
        mFptr.close();
      }
    } catch (IOException ioe) {
      throw new IOException("Error, cannot close file " + NCFileName);
    }

    super.close();
  }

  /**
   * initializes the ModisObject from the opened hdf file, overriden from the parent class
   * @exception java.io.IOException,java.io.FileNotFoundException
   */
  public void initFile() throws IOException, FileNotFoundException {
    // Needs openFile first, which sets mFptr and NCFileName.
    mModisChannels.init(mFptr, NCFileName, mOptions);
  }

  public void progressStart(int totalWork) {
    // Resets the counter, so a second conversion starts again at 0%.
    mWorkProgress = 0;
    mTotalWork = totalWork;
  }

  public void progressUpdate(int update) {
    mWorkProgress += update;
    // For example, 4 units in total and one update prints 25.0%.
    System.out.println(100.0 * ((float) mWorkProgress / mTotalWork) + "%");
  }

  public void progressEnd() {
    System.out.println("Finished");
  }

  public boolean isCanceled() {
    return false;
  }
}
