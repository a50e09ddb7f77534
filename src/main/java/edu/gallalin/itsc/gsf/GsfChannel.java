/*
 * Holds one channel's description and per-line value buffer for a GSF image.
 * GsfHeader.ReadChannelHeader creates one per channel slot and fills its package-private fields
 * straight from the channel header. It builds the lookup table and stores the channel in a map
 * keyed by channel index, but only when the channel is flagged present. The getters then expose
 * these values, and PrintInfo reports them with the unit name looked up in STR_GSF_UNITS.
 */
package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.gliderobject.GliderHistogram;

import java.util.HashMap;
import java.util.Map;

public class GsfChannel{
 
	 /**
	  * Unit codes are read from the header for versions above 1.30. Older files derive them from
	  * wavelength: above 0 and below 3.5 microns gives reflectance, 3.5 and above gives Kelvin,
	  * anything else gives none.
	  */
	 public static final int GSF_UNITS_NONE                      =0;
	 public static final int GSF_UNITS_DEGREE_K                  =1;
	 public static final int GSF_UNITS_ALBEDO                    =2;
	 public static final int GSF_UNITS_REFLECTANCE               =3;
	 public static final int GSF_UNITS_DEGREE_C                  =4;
	 public static final int GSF_UNITS_LUT_INDEX                 =5;
	 public static final int GSF_UNITS_NONE_DAYTIME              =6;
	 public static final int GSF_UNITS_RADIANCE                  =7;
	 public static final int GSF_UNITS_DEGREES                   =8;
	
	 /**
	  * Filled once in the static block and keyed by the unit codes above; a code outside 0..8
	  * makes get return null.
	  */
	 public static final Map<Integer,String> STR_GSF_UNITS;
	 static
	    {
		  STR_GSF_UNITS=new HashMap<Integer,String>();
		  STR_GSF_UNITS.put(GSF_UNITS_NONE,"None");
		  STR_GSF_UNITS.put(GSF_UNITS_DEGREE_K,"Temperature (Degree Kelvin)");
		  STR_GSF_UNITS.put(GSF_UNITS_ALBEDO,"Reflectance (Percent Albedo)");
		  STR_GSF_UNITS.put(GSF_UNITS_REFLECTANCE,"Reflectance (n/a)");
		  STR_GSF_UNITS.put(GSF_UNITS_DEGREE_C,"Temperature (Degree Celcius)");
		  STR_GSF_UNITS.put(GSF_UNITS_LUT_INDEX,"Look up Table Index (n/a)");
		  STR_GSF_UNITS.put(GSF_UNITS_NONE_DAYTIME,"Daytime (n/a)");
		  STR_GSF_UNITS.put(GSF_UNITS_RADIANCE,"Radiance (W/m^2/micron/steradian)");
		  STR_GSF_UNITS.put(GSF_UNITS_DEGREES,"Lat/Lon (Degrees)");
	    }
	 /**
	  * Storage codes read into Type are not in byte-size order (float is 4, one-byte unscaled is
	  * 3). Only GSF_ONE_BYTE and GSF_TWO_BYTES get a ChannelLUT.
	  */
	 public static final int GSF_ONE_BYTE            =1;
	 
	 public static final int GSF_TWO_BYTES           =2;
	 public static final int GSF_FLOAT               =4;
	 public static final int GSF_ONE_BYTE_NO_SCALE   =3;
	 public static final int GSF_TWO_BYTES_NO_SCALE  =5; 
	 	
  Boolean   ChannelPresentFlag;
  float     MaxValue;
  float      MinValue;
  int       Type;
  int       Units;
  int        DataByteSize;
  int        DataBitResolution;
  /**
   * Byte position of this channel's values inside one line. It starts at the header's NavOffset
   * and grows by DataByteSize*NPixelPerLine for each present channel; e.g. NavOffset 416 with
   * 2-byte channels at 2048 pixels gives 416, then 4512.
   */
  int          DataOffset;
  String    ChannelLabel;
  String    ChannelComment;
  Boolean   UpdateChannelHistogramFlag;
  GsfHistogram     ChannelHistogram=new GsfHistogram();
  
  GsfHistogram     ChannelStandardHistogram=new GsfHistogram();
 
  float              []ChannelData;
  /**
   * Entry j holds MinValue + j*(MaxValue-MinValue)/255, or /65535 for two bytes; e.g. Min 0, Max
   * 510 gives entry 10 = 20. It stays null for other types.
   */
  float              [] ChannelLUT;
 
  float              ChannelWaveLength;
  Boolean   BaseChannelFlag;
 
  Boolean   LoadChannelFlag;
  float      [] Pixel;
 int NumPix; 
 GsfTableList TableList=new GsfTableList();
    
 
 
 

  /**
   * NumPix is fixed here, and ChannelData is sized to it; ReadChannelHeader rejects a negative
   * pixel count before this runs.
   */
  public GsfChannel( int pixPerLine)
  {
 NumPix=pixPerLine;
 ChannelData=new float[NumPix];
  }
  
  public float[] GetChannelLUT()
  {
 return ChannelLUT;
  }
  
  public GliderHistogram GetChannelHistogram()
  {
      return ChannelHistogram;
  }
 
  public GliderHistogram GetChannelStandardHistogram()
  {
      return ChannelStandardHistogram;
  }
  
  public int GetDataBytesize()
  {
      return DataByteSize;
  }
  
  /**
   * Returns the field's own array, so writes by the caller change this channel's buffer.
   */
  public float [] GetChannelValues()
  {
      return ChannelData;
  }
  
  
  
  public float GetMax()
  {
	  return MaxValue;
  }
  
  public float GetMin()
  {
	  return MinValue;
  }
  
  public int GetType()
  {
	  return Type;
  }
  
  public int GetUnits()
  {
	  return Units;
  }
  
  public float GetChannelWaveLength()
  {
	  return ChannelWaveLength;
  }
  
  public String GetChannelLabel()
  {
	  return ChannelLabel;
  }
  
  public String GetChannelComment()
  {
	  return ChannelComment;
  }

  void PrintInfo()
  {
      System.out.println("");
      // Print data fields 
      System.out.printf("Channel Label: %s\n",ChannelLabel);
      System.out.printf("Channel Comment: %s\n",ChannelComment);
      System.out.printf("Scale range Max: %f Min: %f\n",MaxValue,MinValue);
      // A Type with no case prints no storage line.
      switch (Type)
	{
	case GSF_ONE_BYTE:
	  /* 1 byte values */
	  System.out.printf("Stored as one byte values\n");
	  break;
	case GSF_TWO_BYTES:
	  /* 2 byte values */
	  System.out.printf("Stored as two byte values\n");
	  break;
	case GSF_ONE_BYTE_NO_SCALE:
	  /* 1 byte unscaled */
	  System.out.printf("Stored as one byte unscaled values\n");
	  break;
	case GSF_FLOAT:
	  /* float values */
	  System.out.printf("Stored as float values\n");
	  break;
	case GSF_TWO_BYTES_NO_SCALE:
	  /* 2 byte unscaled */  
	  System.out.printf("Stored as two byte unscaled values\n");
	  break;
	default:
	  break;
	} 
      System.out.printf("Wavelength (in microns): %f\n",ChannelWaveLength);
      // An unknown Units code prints as "null".
      System.out.printf("Measurement (units) : "+STR_GSF_UNITS.get(Units)+"\n");
  }
 
}
