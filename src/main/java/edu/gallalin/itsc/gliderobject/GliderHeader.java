/*
 * Holds the global metadata of a Glider NetCDF file: date, data source, image size, resolution,
 * start and end times, four corner coordinates, channel indices and orientation. read() fills the
 * fields from an open NetcdfFile's global attributes, and write() adds dimensions and the same
 * attributes to a NetcdfFileWriteable, so the attribute names in the two methods must stay
 * matched. The two init overloads set the date from either month/day or year/day-of-year and
 * derive the missing form with a GregorianCalendar. getMetadata formats the fields as a readable
 * text block.
 */
package edu.gallalin.itsc.gliderobject;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;

/**
 *<h1>GliderHeader
 * <p>Constructor GliderHeader(GliderHeader orig)</p></h1>
 * 	<ul><li>
 * Creates new GliderHeader with same values as those used in orig.
 * Creates new comment to avoid unintended memory reuse
 * 	</li></ul><br/>
 *
 *<h1>GliderHeader
 * <p>init(String comment, String Type, int Month,
 * int Day, int Year, String DataSource, int NumPix, 
 * int NumLines, float SpatialResolution)</p></h1>
 *	<ul><li>
 * Initializes class with given variables
 *	</li></ul><br/>
 *
 *
 *<h1>GliderHeader
 * <p>init(String comment, String Type, int Year,
 * int DayOfYear, String DataSource, int NumPix, 
 * int NumLines, float SpatialResolution)</p></h1>
 *	<ul><li>
 * Initializes class with given variables
 *	</li></ul><br/>
 *
 *<h1><p>getMetadata</p></h1>
 *	<ul><li>
 * Returns all of the NetCDF global attribute information in a String Object
 *	</li></ul><br/>
 *
 *
 *<h1>write
 * <p>public void write(NetcdfFile)</p></h1>
 *	<ul><li>
 * Writes NETcdf global attribute values
 *	(with extra artificial attributes for reading and writing array sizes to separate dimensions)
 *	</li></ul><br/>
 *
 *
 *<h1>read
 * <p>public void read(NetcdfFile)</p></h1>
 *	<ul><li>
 * Assigns member variable values based on read-in data
 *	</li></ul><br/>
 *
 *
 *<h1>assign the following member variables</h1><p>
 *
 * setDataType(String)<br/>
 * setDataSource(String)<br/>
 * setDayOfYear(int)<br/>
 * setSpatialResolution(float)<br/>
 * setSatelliteAltitude(float)<br/>
 * setNumPix(int)<br/>
 * setNumLines(int)<br/>
 * setDataComment(String)<br/>
 * setStartTime(float)<br/>
 * setEndTime(float)<br/>
 * setNumberOfChannels(int)<br/>
 * setStartLat1(float)<br/>
 * setStartLon1(float)<br/>
 * setStartLat2(float)<br/>
 * setStartLon2(float)<br/>
 * setEndLat1(float)<br/>
 * setEndLon1(float)<br/>
 * setEndLat2(float)<br/>
 * setEndLon2(float)<br/>
 *</p>
**/
public class GliderHeader
{
   
   /**
    * Channel count: 0 until read() or setNumberOfChannels assigns it. The copy constructor sets it
    * to 0 rather than copying it from the original.
    */
   private int mNumChans = 0;

   private String mDataType;
   private int mYear;
   /**
    * -1 marks the day of year as unset. The month/day init only computes it from the calendar
    * while it is negative, so once it is set, that init keeps the existing value.
    */
   private int  mDayOfYear = -1;
   private int mMonth;
   private int mDay;
   private String mDataSource;
   /**
    * Starts at currentVersionNumber, which is 4. read() replaces it with the file's GliderVersion
    * attribute, and both init overloads reset it to the current number.
    */
   private int mFileVersionNumber = currentVersionNumber;
   /**
    * Metres, as getMetadata labels it.
    */
   private float mSpatialResolution; //in m
   private float mSatelliteAltitude = 0.0f;    //in m
   private int mNumPix;
   private int mNumLines;
   private String mDataComment;
   private float mStartTime;
   private float mEndTime;
   /**
    * -999 marks an unset corner coordinate. These eight values are the same ones getBoundingBox
    * and setBoundingBox exchange, in declaration order.
    */
   private float mStartLat1  = -999.0f;
   private float mStartLon1 = -999.0f;
   private float mStartLat2 = -999.0f;
   private float mStartLon2 = -999.0f;
   private float mEndLat1 = -999.0f;
   private float mEndLon1 = -999.0f;
   private float mEndLat2 = -999.0f;
   private float mEndLon2 = -999.0f;
   /**
    * -1 means no channel is assigned. The six channel indices travel through integer global
    * attributes in read() and write().
    */
   private int mLatChanIndex = -1;
   private int mLonChanIndex = -1;
   private int mZAxisChanIndex = -1;
   private int mSZChanIndex = -1;
   private int mVZChanIndex = -1;
   private int mAZChanIndex = -1;
   /**
    * write() stores this as "Vertical" or "Horizontal". read() sets it true only for the exact
    * string "Vertical".
    */
   private boolean mVerticalOrientationFlag = false;

    public boolean isVerticalOrientation()
    {
        return mVerticalOrientationFlag;
    }

    public void setVerticalOrientation(boolean VerticalOrientationFlag)
    {
        mVerticalOrientationFlag = VerticalOrientationFlag;
    }

    public static int getCurrentVersionNumber()
    {
        return currentVersionNumber;
    }
 
   /**
    * Version written into new files. init restores it, while read() may load an older number from
    * the file.
    */
   public static final int currentVersionNumber = 4;
   
   /**
    * GliderHeader Constructor
    */
   public GliderHeader()
   {
       //Nothing to do...
   }

   /**
    * Copies every date, size, time and coordinate field. The channel count is reset to 0. The six
    * channel indices and the orientation flag are not copied, so they keep their defaults of -1
    * and false.
    */
   public GliderHeader(GliderHeader orig)
   {
       mNumChans = 0;
       mDataType = orig.mDataType;
       mYear = orig.mYear;
       mDayOfYear = orig.mDayOfYear;
       mMonth = orig.mMonth;
       mDay = orig.mDay;
       mDataSource= orig.mDataSource;
       mFileVersionNumber = orig.mFileVersionNumber;
       mSpatialResolution = orig.mSpatialResolution;
       mSatelliteAltitude = orig.mSatelliteAltitude;
       mNumPix = orig.mNumPix;
       mNumLines = orig.mNumLines;
       // The String copy constructor dereferences its argument, so the original must have a
       // non-null comment or this throws NullPointerException.
       mDataComment = new String(orig.mDataComment);
       mStartTime = orig.mStartTime;
       mEndTime = orig.mEndTime;
       mStartLat1  = orig.mStartLat1;
       mStartLon1 = orig.mStartLon1;
       mStartLat2 = orig.mStartLat2;
       mStartLon2 = orig.mStartLon2;
       mEndLat1 = orig.mEndLat1;
       mEndLon1 = orig.mEndLon1;
       mEndLat2 = orig.mEndLat2;
       mEndLon2 = orig.mEndLon2;
   }
   /**
    * Month is 1-based: 1 is January. It is turned into Calendar's 0-based month below.
    */
   public void init(String comment, String Type, int Month, int Day, int Year,
                   String DataSource, int NumPix, int NumLines, float SpatialResolution)
   {
       setDataType(Type);
       setYear(Year);
       // Day of year is derived only while it is still unset, at -1. The year/day-of-year overload
       // sets it before delegating here, so its given value survives.
       if(getDayOfYear() < 0)
       {
           // The calendar starts at the current time, but only DAY_OF_YEAR is read back, so the
           // leftover time fields do not matter. GregorianCalendar is lenient: Month 2, Day 30 in
           // a common year rolls to March 2, giving day 61.
           Calendar calendar = new GregorianCalendar();
           calendar.set(Calendar.YEAR, getYear());
           calendar.set(Calendar.MONTH, Month-1);
           calendar.set(Calendar.DAY_OF_MONTH, Day);
           setDayOfYear(calendar.get(Calendar.DAY_OF_YEAR));
       }
       // Month and day are stored as given, even when leniency made the derived day of year fall
       // in another month.
       setMonth(Month);
       setDay(Day);
       setDataSource(DataSource);
       mFileVersionNumber = currentVersionNumber;
       setSpatialResolution(SpatialResolution);
       setNumPix(NumPix);
       setNumLines(NumLines);
       // Throws NullPointerException if comment is null, because the String constructor
       // dereferences it.
       setDataComment(new String(comment));

   }

   /**
    * Initialization from year and day of year
    *
    * @param comment - Comment tag
    * @param Type - Data type
    * @param Year - Year
    * @param DayOfYear - Day of year
    * @param DataSource - Data source
    * @param NumPix - Number of pixels in imagery
    * @param NumLines - Number of scan lines in imagery
    * @param SpatialResolution - Spatial resolution of imagery
    */   
   public void init(String comment, String Type, int Year, int DayOfYear,
                   String DataSource, int NumPix, int NumLines, float SpatialResolution)
   {
       // Set first so the delegated month/day init sees a non-negative day of year and skips
       // recomputing it.
       setDayOfYear(DayOfYear);
       Calendar calendar = new GregorianCalendar();
       calendar.set(Calendar.YEAR, Year);
       // DAY_OF_YEAR is set after YEAR, so the calendar resolves the date from the day of year.
       // For example, day 60 gives MONTH 2 (0-based), so Month 3 and Day 1 in a common year, and
       // February 29 in a leap year.
       calendar.set(Calendar.DAY_OF_YEAR,getDayOfYear());
       int Month   = (calendar.get(Calendar.MONTH)+1);
       int Day     = (calendar.get(Calendar.DAY_OF_MONTH));
       // The delegate also sets the year, type, source, sizes, resolution and comment, and resets
       // the file version number.
       init(comment, Type, Month, Day,Year,
               DataSource,NumPix, NumLines, SpatialResolution);
     
   }
   /**
    * Each channel accessor pair holds a position among the file's channels, or -1 for none. read()
    * and write() move each index through its own integer attribute.
    */
   public void setLatChan(int chan) {
        mLatChanIndex = chan;
    }
   public int getLatChan() {
        return mLatChanIndex;
    }
   public void setZAxisChan(int chan) {
        mZAxisChanIndex = chan;
    }
   public int getZAxisChan() {
        return mZAxisChanIndex;
    }
   public void setLonChan(int chan) {
        mLonChanIndex = chan;
    }
   public int getLonChan() {
        return mLonChanIndex;
    }
   
   public void setSZChan(int chan) {
        mSZChanIndex = chan;
    }
   public int getSZChan() {
        return mSZChanIndex;
    }
   
   public void setVZChan(int chan) {
        mVZChanIndex = chan;
    }
   public int getVZChan() {
        return mVZChanIndex;
    }
   
   public void setAZChan(int chan) {
        mAZChanIndex = chan;
    }
   public int getAZChan() {
        return mAZChanIndex;
    }
   /**
    * Returns all the NetcdfFile Global Attribute information in a String Object
    *
    * @return Metadata string
    */
   public String getMetadata()
   {
      StringBuffer str = new StringBuffer();
      // Rebuilds the date from year and day of year, so the printed month/day/year comes from the
      // calendar and not from mMonth and mDay.
      Calendar calendar = new GregorianCalendar();
      calendar.set(Calendar.YEAR,getYear());
      calendar.set(Calendar.DAY_OF_YEAR,getDayOfYear());
      // The start time is in hours. The whole part becomes the hour and the fraction becomes
      // minutes: 13.75 gives 13:45. Because the calendar is lenient, a value of 24 or more rolls
      // the printed date forward.
      calendar.set(Calendar.HOUR_OF_DAY,(int)getStartTime());
      calendar.set(Calendar.MINUTE, (int)((getStartTime() - (int)getStartTime()) *(float)60.0));
      str.append("\nDate: " + (calendar.get(Calendar.MONTH)+1) + "/" + 
                calendar.get(Calendar.DAY_OF_MONTH) + "/" + 
                         calendar.get(Calendar.YEAR) + "\n");
      str.append("Day of Year: " + calendar.get(Calendar.DAY_OF_YEAR) + "\n");
      str.append("Glider file version " + mFileVersionNumber + "\n");
      str.append("Data Type: " + mDataType + "\n");
      str.append("Data Source "+ getDataSource() + "\n");
      str.append("Satellite altitude (m) "+ getSatelliteAltitude() + "\n");
      str.append("spatial resolution (m) "+ getSpatialResolution() + "\n");
      str.append("number of pixels " +  getNumPix() +"\n");
      str.append("number of lines " +  getNumLines() +"\n");
      // Corners print their raw values, so an unset corner shows as -999.0.
      str.append("Starting lat/lon (" + mStartLat1 + "," + mStartLon1 + ") (" + mStartLat2 + "," + mStartLon2 + ")\n");
      str.append("Ending lat/lon (" + mEndLat1 + "," + mEndLon1 + ") (" + mEndLat2 + "," + mEndLon2 + ")\n");
      str.append("Starting Time (Hrs) " + mStartTime + "\n");
      str.append("Ending Time (Hrs) " + mEndTime + "\n");
      str.append("Comment " + getDataComment() + "\n\n");
      return(str.toString());
   }

   
   /**
    * Sets all header information from the file's global attributes
    *
    * @param fptr - NetCDF file pointer
    * @throws IOException if the file is not in Glider format
    */
   public void read(NetcdfFile fptr) throws IOException
   {
       Attribute attrib;

       // GliderVersion is the only attribute whose absence is handled. If it is missing, a message
       // goes to stderr and an IOException is thrown.
       attrib = fptr.findGlobalAttributeIgnoreCase("GliderVersion");
       if(attrib == null)
       {
           System.err.println("Error, file is not in Glider format ");
            throw new IOException();
       }
       // write() stores the version as a Float, and intValue() turns 4.0 back into 4.
       mFileVersionNumber = attrib.getNumericValue().intValue();
       // From here on, lookups are not null-checked, so any attribute that write() adds must be
       // present. A missing one makes the following getNumericValue or getStringValue call throw
       // NullPointerException.
       attrib = fptr.findGlobalAttributeIgnoreCase("NumberOfChannels");
       setNumberOfChannels(attrib.getNumericValue().intValue());
       attrib = fptr.findGlobalAttributeIgnoreCase("DataType");
      
       // Copies the attribute's string into a new String before storing it. The same is done for
       // DataSource and Comment.
       setDataType(new String(attrib.getStringValue()));
       attrib = fptr.findGlobalAttributeIgnoreCase("Year");
       setYear(attrib.getNumericValue().intValue());
      
       attrib = fptr.findGlobalAttributeIgnoreCase("DayOfYear");
       setDayOfYear(attrib.getNumericValue().intValue());
      
       attrib = fptr.findGlobalAttributeIgnoreCase("Month");
       setMonth(attrib.getNumericValue().intValue());
       attrib = fptr.findGlobalAttributeIgnoreCase("DayOfMonth");
       setDay(attrib.getNumericValue().intValue());
       attrib = fptr.findGlobalAttributeIgnoreCase("DataSource");
       
       setDataSource(new String(attrib.getStringValue()));
       
       attrib = fptr.findGlobalAttributeIgnoreCase("SpatialResolution");
       setSpatialResolution(attrib.getNumericValue().floatValue());
       
       attrib = fptr.findGlobalAttributeIgnoreCase("SatelliteAltitude");
       setSatelliteAltitude(attrib.getNumericValue().floatValue());
       
       attrib = fptr.findGlobalAttributeIgnoreCase("NumberOfPixels");
       setNumPix(attrib.getNumericValue().intValue());

       attrib = fptr.findGlobalAttributeIgnoreCase("NumberOfLines");
       setNumLines(attrib.getNumericValue().intValue());

       attrib = fptr.findGlobalAttributeIgnoreCase("StartTime");
       setStartTime(attrib.getNumericValue().floatValue());
       
       attrib = fptr.findGlobalAttributeIgnoreCase("EndTime");
       setEndTime(attrib.getNumericValue().floatValue());

       attrib = fptr.findGlobalAttributeIgnoreCase("StartLat1");
       // Corner values go straight into the fields, which has the same effect as the corresponding
       // setters.
       mStartLat1 = attrib.getNumericValue().floatValue();

       attrib = fptr.findGlobalAttributeIgnoreCase("StartLon1");
       mStartLon1 = attrib.getNumericValue().floatValue();
       
       attrib = fptr.findGlobalAttributeIgnoreCase("StartLat2");
       mStartLat2 = attrib.getNumericValue().floatValue();

       attrib = fptr.findGlobalAttributeIgnoreCase("StartLon2");
       mStartLon2 = attrib.getNumericValue().floatValue();

       attrib = fptr.findGlobalAttributeIgnoreCase("EndLat1");
       mEndLat1 = attrib.getNumericValue().floatValue();

       attrib = fptr.findGlobalAttributeIgnoreCase("EndLon1");
       mEndLon1 = attrib.getNumericValue().floatValue();

       attrib = fptr.findGlobalAttributeIgnoreCase("EndLat2");
       mEndLat2 = attrib.getNumericValue().floatValue();

       attrib = fptr.findGlobalAttributeIgnoreCase("EndLon2");
       mEndLon2 = attrib.getNumericValue().floatValue();

       attrib = fptr.findGlobalAttributeIgnoreCase("LatitudeChannelIndex");
       setLatChan(attrib.getNumericValue().intValue());

       attrib = fptr.findGlobalAttributeIgnoreCase("LongitudeChannelIndex");
       setLonChan(attrib.getNumericValue().intValue());
       
       attrib = fptr.findGlobalAttributeIgnoreCase("ZAxisChannelIndex");
       setZAxisChan(attrib.getNumericValue().intValue());

       
       attrib = fptr.findGlobalAttributeIgnoreCase("SolarZenithChannelIndex");
       setSZChan(attrib.getNumericValue().intValue());

       attrib = fptr.findGlobalAttributeIgnoreCase("ViewingZenithChannelIndex");
       setVZChan(attrib.getNumericValue().intValue());

       attrib = fptr.findGlobalAttributeIgnoreCase("SolarAzimuthChannelIndex");
       setAZChan(attrib.getNumericValue().intValue());

       attrib = fptr.findGlobalAttributeIgnoreCase("Comment");
       setDataComment(new String(attrib.getStringValue()));

       // Orientation is the one optional attribute. If it is absent, the header falls back to
       // horizontal.
       attrib = fptr.findGlobalAttributeIgnoreCase("Orientation");
       if(attrib == null)
       {
           this.setVerticalOrientation(false);
       }
       else
       {
           // The attribute lookup ignores case, but this value comparison does not: "vertical" is
           // treated as horizontal.
           if(attrib.getStringValue().equals("Vertical"))
           {
               this.setVerticalOrientation(true);
           }
           else
           {
               this.setVerticalOrientation(false);
           }
       }

   }

   /**
    * Write out global attributes for a Glider NetCDF file
    *
    * @param ncfile - NetCDF file pointer
    * @throws IOException on file errors
    */
   public void write(NetcdfFile ncfile) throws IOException
   {
       // The caller must pass a NetcdfFileWriteable instance, or this cast throws
       // ClassCastException.
       NetcdfFileWriteable fptr = (NetcdfFileWriteable)ncfile;
       //define dimensions
       fptr.addDimension("NumberOfLines",this.getNumLines());
       fptr.addDimension("NumberOfPixels", this.getNumPix());
       // One bit per pixel, rounded up to whole bytes: 1000 pixels give 125 bytes, and 1001 pixels
       // give 126.
       if(getNumPix()%8 > 0)
       {
           fptr.addDimension("BitmaskLineSize",getNumPix()/8 + 1);
       }
       else
       {
           fptr.addDimension("BitmaskLineSize",getNumPix()/8);
       }
       // The bin count comes from the GliderHistogram constant, not from any header field.
       fptr.addDimension("NumHistogramBins", GliderHistogram.DEFAULT_NUM_HISTOGRAM_BINS);
       //write global attributes
       fptr.addGlobalAttribute("GliderVersion",new Float(mFileVersionNumber));
       fptr.addGlobalAttribute("NumberOfChannels", new Integer(getNumberOfChannels()));
       // The data type, data source and comment must be non-null here, because new String(...)
       // dereferences them. init or read() normally sets all three.
       fptr.addGlobalAttribute("DataType",new String(getDataType()));
       fptr.addGlobalAttribute("Year",new Integer(getYear()));
       fptr.addGlobalAttribute("DayOfYear",new Integer(getDayOfYear()));
       fptr.addGlobalAttribute("Month", new Integer(getMonth()));
       fptr.addGlobalAttribute("DayOfMonth", new Integer(getDay()));
       fptr.addGlobalAttribute("DataSource",new String(getDataSource()));
       fptr.addGlobalAttribute("SpatialResolution", new Float(getSpatialResolution()));
       fptr.addGlobalAttribute("SatelliteAltitude",new Float(getSatelliteAltitude()));
       fptr.addGlobalAttribute("NumberOfPixels",new Integer(getNumPix()));
       fptr.addGlobalAttribute("NumberOfLines", new Integer(getNumLines()));
       fptr.addGlobalAttribute("StartTime",new Float(getStartTime()));
       fptr.addGlobalAttribute("EndTime",new Float(getEndTime()));
       fptr.addGlobalAttribute("StartLat1", new Float(mStartLat1));
       fptr.addGlobalAttribute("StartLon1", new Float(mStartLon1));
       fptr.addGlobalAttribute("StartLat2", new Float(mStartLat2));
       fptr.addGlobalAttribute("StartLon2", new Float(mStartLon2));
       fptr.addGlobalAttribute("EndLat1", new Float(mEndLat1));
       fptr.addGlobalAttribute("EndLon1",new Float(mEndLon1));
       fptr.addGlobalAttribute("EndLat2", new Float(mEndLat2));
       fptr.addGlobalAttribute("EndLon2", new Float(mEndLon2));
       // Unassigned channels are written as -1. Headers made by the copy constructor always write
       // -1 for all six.
       fptr.addGlobalAttribute("LatitudeChannelIndex",new Integer(getLatChan()));
       fptr.addGlobalAttribute("LongitudeChannelIndex",new Integer(getLonChan()));
       fptr.addGlobalAttribute("ZAxisChannelIndex",new Integer(getZAxisChan()));
       fptr.addGlobalAttribute("SolarZenithChannelIndex",new Integer(getSZChan()));
       fptr.addGlobalAttribute("ViewingZenithChannelIndex",new Integer(getVZChan()));
       fptr.addGlobalAttribute("SolarAzimuthChannelIndex",new Integer(getAZChan()));
       fptr.addGlobalAttribute("Comment",new String(getDataComment()));
       // Exactly one of the two strings is written, so a later read() always finds an Orientation
       // attribute.
       if(isVerticalOrientation())
           fptr.addGlobalAttribute("Orientation","Vertical");
        else
            fptr.addGlobalAttribute("Orientation","Horizontal");

   }

    /**
     * Returns a new eight-element array in this order: start lat1, lon1, lat2, lon2, then end
     * lat1, lon1, lat2, lon2. Changing the array does not change the header.
     */
    public float[] getBoundingBox()
    {
        float[] boundingBox = new float[8];
        boundingBox[0] = mStartLat1;
        boundingBox[1] = mStartLon1;
        boundingBox[2] = mStartLat2;
        boundingBox[3] = mStartLon2;
        boundingBox[4] = mEndLat1;
        boundingBox[5] = mEndLon1;
        boundingBox[6] = mEndLat2;
        boundingBox[7] = mEndLon2;
        return(boundingBox);
    }

    /**
     * Reads indices 0 to 7 in the same order getBoundingBox uses. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra elements are ignored.
     */
    public void setBoundingBox(float[] boundingBox)
    {
        mStartLat1 = boundingBox[0];
        mStartLon1 = boundingBox[1];
        mStartLat2 = boundingBox[2];
        mStartLon2 = boundingBox[3];
        mEndLat1 = boundingBox[4];
        mEndLon1 = boundingBox[5];
        mEndLat2 = boundingBox[6];
        mEndLon2 = boundingBox[7];
    }

    /**
    * @param mDataType the mDataType to set
    */
    public void setDataType(String mDataType)
    {
        this.mDataType = mDataType;
    }

    /**
     * @return the mDataType
     */
    public String getDataType()
    {
        return mDataType;
    }

    /**
     * @param mDayOfYear the mDayOfYear to set
     */
    public void setDayOfYear(int mDayOfYear)
    {
        // Setting a non-negative value before the month/day init makes that init keep this value
        // instead of deriving one from month and day.
        this.mDayOfYear = mDayOfYear;
    }

    /**
     * @return the mDayOfYear
     */
    public int getDayOfYear()
    {
        return mDayOfYear;
    }

    /**
    * @param mYear the mYear to set
    */
    public void setYear(int mYear)
    {
        // getMetadata combines the year with the day of year to build the printed date.
        this.mYear = mYear;
    }

    /**
    * @return the mYear
    */
    public int getYear()
    {
        return mYear;
    }
    /**
     * @param mMonth the mMonth to set
     */
    public void setMonth(int mMonth)
    {
        // 1-based, matching what init stores. Calendar's 0-based month is never kept here.
        this.mMonth = mMonth;
    }

    /**
     * @return the mMonth
     */
    public int getMonth()
    {
        return mMonth;
    }

    /**
     * @param mDay the mDay to set
     */
    public void setDay(int mDay)
    {
        this.mDay = mDay;
    }

    /**
     * @return the mDay
     */
    public int getDay()
    {
        return mDay;
    }

    /**
     * @param DataSource the mDataSource to set
     */
    public void setDataSource(String DataSource)
    {
        mDataSource = DataSource;
    }

    /**
     * @return the mDataSource
     */
    public String getDataSource()
    {
        return mDataSource;
    }
    /**
     * @param mSpatialResolution the mSpatialResolution to set
     */
    public void setSpatialResolution(float mSpatialResolution)
    {
        this.mSpatialResolution = mSpatialResolution;
    }

    /**
     * @return the mSpatialResolution
     */
    public float getSpatialResolution()
    {
        return mSpatialResolution;
    }

    /**
     * @param mSatelliteAltitude the mSatelliteAltitude to set
     */
    public void setSatelliteAltitude(float mSatelliteAltitude)
    {
        // Metres. Defaults to 0 until set or read.
        this.mSatelliteAltitude = mSatelliteAltitude;
    }

    /**
     * @return the mSatelliteAltitude
     */
    public float getSatelliteAltitude()
    {
        return mSatelliteAltitude;
    }
    /**
     * @param mNumPix the mNumPix to set
     */
    public void setNumPix(int mNumPix)
    {
        // write() also uses this as the NumberOfPixels dimension and derives BitmaskLineSize from
        // it.
        this.mNumPix = mNumPix;
    }

    /**
     * @return the mNumPix
     */
    public int getNumPix()
    {
        return mNumPix;
    }
    /**
     * @param mNumLines the mNumLines to set
     */
    public void setNumLines(int mNumLines)
    {
        // write() also uses this as the NumberOfLines dimension length.
        this.mNumLines = mNumLines;
    }

    /**
     * @return the mNumLines
     */
    public int getNumLines()
    {
        return mNumLines;
    }
    /**
     * @param mDataComment the mDataComment to set
     */
    public void setDataComment(String mDataComment)
    {
        this.mDataComment = mDataComment;
    }

    /**
     * @return the mDataComment
     */
    public String getDataComment()
    {
        return mDataComment;
    }

     /**
     * @param mStartTime the mStartTime to set
     */
    public void setStartTime(float mStartTime)
    {
        // Hours as a fraction: getMetadata treats the part after the point as a fraction of an
        // hour.
        this.mStartTime = mStartTime;
    }

    /**
     * @return the mStartTime
     */
    public float getStartTime()
    {
        return mStartTime;
    }

     /**
     * @param mEndTime the mEndTime to set
     */
    public void setEndTime(float mEndTime)
    {
        this.mEndTime = mEndTime;
    }

    /**
     * @return the mEndTime
     */
    public float getEndTime()
    {
        return mEndTime;
    }
    /**
     * Only read() and callers of this method change the count. init leaves it at its current
     * value.
     */
    public void setNumberOfChannels(int mNumChans) {
        this.mNumChans = mNumChans;
    }

    public int getNumberOfChannels() {
        return mNumChans;
    }
    public void setStartLat1(float startLat1) {
        mStartLat1 = startLat1;
    }

    public void setEndLat1(float endLat1) {
        mEndLat1 = endLat1;
    }

    public void setStartLat2(float startLat2) {
        mStartLat2 = startLat2;
    }

    public void setEndLat2(float endLat2) {
        mEndLat2 = endLat2;
    }

    public void setStartLon1(float startLon1) {
        mStartLon1 = startLon1;
    }

    public void setEndLon1(float endLon1) {
        mEndLon1 = endLon1;
    }

    public void setStartLon2(float startLon2) {
        mStartLon2 = startLon2;
    }

    /**
     * @param endLon2 the mEndLon2 to set
     */
    public void setEndLon2(float endLon2) {
        mEndLon2 = endLon2;
    }

    public float getStartLat1() {
        return mStartLat1;
    }

    public float getStartLon1() {
        return mStartLon1;
    }

    public float getStartLat2() {
        return mStartLat2;
    }

    public float getStartLon2() {
        return mStartLon2;
    }

    public float getEndLat1() {
        return mEndLat1;
    }

    public float getEndLon1() {
        return mEndLon1;
    }

    public float getEndLat2() {
        return mEndLat2;
    }

    public float getEndLon2() {
        return mEndLon2;
    }
}
