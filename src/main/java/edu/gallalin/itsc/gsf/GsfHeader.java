package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.gliderobject.GliderBinaryIO;
import edu.gallalin.itsc.gliderobject.GliderHeader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** 
 * GSF Header.
 */ 
public class GsfHeader extends GliderHeader{

  public static final int    GSF_CHAR_LENGTH                    =120;
  public static final int    GSF_READ_ONLY                      =1;
  public static final int    GSF_WRITE_ONLY                     =2;
  public static final int    GSF_APPEND                         =3;
  
  public static final int    GSF_GENERIC                        =0;
  public static final int    GSF_AVHRR_LAC                      =1;
  public static final int    GSF_AVHRR_GAC                      =2;
  public static final int    GSF_MAS                            =3;
  public static final int    GSF_VIRS                           =4;
  public static final int    GSF_LANDSAT_TM                     =5;
  public static final int    GSF_GOES                           =6;
  public static final int    GSF_MODIS                          =7;
  public static final int    GSF_ASTER                          =8;
  public static final int    GSF_CLOUD_VIS_VIRS                 =9;
  public static final int    GSF_CLOUD_VIS_MODIS               =10;
  public static final int    GSF_LANDSAT_MSS                   =11;
  public static final int    GSF_LANDSAT_ETM                   =12;
  public static final int    GSF_IKONOS                        =13;
  public static final int    GSF_MSG                           =14;
  public static final int    GSF_UNSUPPORTED                   =15;
 
  
  public static final Map<Integer,String> STR_GSF_DATA_TYPES;
  
  static
     {
		STR_GSF_DATA_TYPES=new HashMap<Integer,String>();
 		STR_GSF_DATA_TYPES.put(GSF_GENERIC,"Generic");  
		STR_GSF_DATA_TYPES.put(GSF_AVHRR_LAC,"AVHRR LAC");
		STR_GSF_DATA_TYPES.put(GSF_AVHRR_GAC,"AVHRR GAC");
		STR_GSF_DATA_TYPES.put(GSF_MAS,"MAS");
		STR_GSF_DATA_TYPES.put(GSF_VIRS,"VIRS");
		STR_GSF_DATA_TYPES.put(GSF_LANDSAT_TM,"Landsat TM");
		STR_GSF_DATA_TYPES.put(GSF_GOES,"GOES");
		STR_GSF_DATA_TYPES.put(GSF_MODIS,"MODIS");
		STR_GSF_DATA_TYPES.put(GSF_ASTER,"ASTER");
		STR_GSF_DATA_TYPES.put(GSF_CLOUD_VIS_VIRS,"CloudVis VIRS");
		STR_GSF_DATA_TYPES.put(GSF_CLOUD_VIS_MODIS,"CloudVis MODIS");
		STR_GSF_DATA_TYPES.put(GSF_LANDSAT_MSS,"Landsat MSS");
		STR_GSF_DATA_TYPES.put(GSF_LANDSAT_ETM,"Landsat ETM");
		STR_GSF_DATA_TYPES.put(GSF_IKONOS,"IKONOS");
		STR_GSF_DATA_TYPES.put(GSF_MSG,"MSG");
		STR_GSF_DATA_TYPES.put(GSF_UNSUPPORTED,"UNSUPPORTED");
 		
     }	
  
  public static final int    GSF_AVHRR_NUMCHAN                  =6;
  public static final int    MAS_START_CHANNEL                =100;
  
  public static final int    DATACOMMENTLENGTH              =2000;
  
  public static final  int    GSF_MAX_COMPOSITES                  =100;
  
  public static String VersionText="2.3";
  public static String GSFString="GSF";
  
  public static final int  GSF_METADATALENGTH            =20000;
  public static final int  GSF_METADATA_NONE                 =0;
  public static final int  GSF_METADATA_NLAPS                =1;
  public static final int  GSF_METADATA_LSAT_GTIF            =2;
  public static final int  GSF_METADATA_ERDAS                =3;


/* number of navigation points in a series of scan lines */
/* number of pixels in a single LAC scan line */

  public static final int NUM_NAV_PTS    = 51;
  public static final int NUM_LAC_PIX    = 2048;
  public static final int GSF_MAX_CHAN   = 1000;
  
  
  int      ReadWriteFlag;
  int      NavOffset;
  long     HeaderOffset;
  int      LUTStartOffset;
  int      intVersion;

/* Used to indicate the type of data stored as defined by the constants above */
  short            DataType; 

/** 
 * Year of data collection. 
 */ 
  short            year;    

/** 
 * Julian day of data collection. 
 */ 
  short            julian;   

/** 
 * Satellite number.  
 */ 
  short            sat_no;

  float          FileVersionNumber;
  short          NPixelPerLine;
  short          MaxNumChan;
  int            NumNavPoints;
  int            NavPointInterval;
  int            StartNavPoint;
  int            NavPointIncrement;

/* Satellite altitude in kilometers */

  float          SatelliteAltitude;
  float         SpatialResolution;
  
  /* Optional user comment next the image data */
  
  String DataComment;
  
/* Strings to store HDF file meta data */

  byte MetaDataText[]; 
  int MetaDataType;  
  int MetaDataSize;

/* Display table header */

  short NumDisplayLUTs;
  GsfLutList   DisplayLutHead=new GsfLutList();
 
long             Offset;

 int            LineOffset;
 
/* Standard table header */
      GsfTableList   TableList=new GsfTableList();
 
  short 	   SZChannelIndex;
  short	   VZChannelIndex;
  short	   AZChannelIndex;  
  long fileOffset;
  int NumTotalChans;

  Boolean HistogramFlag;
  
  int NumLines;
 
  public void ReadHeader( GliderBinaryIO fptr, Long fOffset ) throws IOException
  {
	    int       MajorVersion;
	    int       MinorVersion;
	    
		 fileOffset=fOffset;
	     
	    String GSFCheckString= fptr.readStringNull(3);
	    System.out.println("CheckString "+GSFCheckString);
	 
	  

	if (GSFCheckString.equals(GSFString))
	    {	      
	
	      /* Read the version string as an ASCII value and convert to a float */
	      
	      
	      String VersionString=fptr.readStringNull(10);
	      System.out.println("VersionString "+VersionString);
	      if( Float.parseFloat(VersionString) > Float.parseFloat(VersionText) )
		{
		  System.out.println("GSFOpen: Error: GSF Library version "+
			 VersionString+" or higher needed to open file");
		  // Ends the whole process instead of throwing to the caller.
		  System.exit(-1);
		}
	      // VersionString must contain a dot, or strtok[1] throws.
	      String[] strtok=VersionString.split("\\.");
	      MajorVersion=Integer.parseInt(strtok[0]);
	      MinorVersion=Integer.parseInt(strtok[1]);
	      System.out.println("Major version "+MajorVersion+" Minor version "+MinorVersion);

	      // byte format
	      fptr.readInt(1);
	      // HDF flag
	      fptr.readInt(1);
	      // reserved
	      fptr.readInt(100);
	      // Reserved block: 100 ints, 100 floats and 100 ints are read only to move past them.
	      fptr.readFloat(100);
	      fptr.readInt(100);
	    }
	  else
	    {
	      /* Return the file pointer to the start offset */

	      fptr.seek(fOffset);
	    }
       
	    // Saved so the version float can be re-read after the byte order is swapped.
	    long marker=fptr.getFilePointer();
	    
	     FileVersionNumber=fptr.readFloat(1)[0];
	     // Adding 0.005 before truncating rounds to the nearest hundredth, because a float like
	     // 2.2 is stored as about 2.1999998. That gives (2.2049998 * 100) = 220 instead of 219.
	     intVersion = (int) ((FileVersionNumber + 0.005) * 100.0);
	     System.out.println("file version "+ FileVersionNumber+" int version "+intVersion);
	    
	  // A wrong byte order usually yields a version far outside 0.01 to 10.00, which is what this
	  // range test catches.
	  if (intVersion <= 0 || intVersion>1000 || 
              intVersion>(int)((FileVersionNumber+0.005)*100.0)
	      )
	    {
	      
	      /* Try a different byte ordering
		 We assume that byte orderings will be switched if 
		 the file version number is too big */
	      
	      System.out.println("OpenReadOnlyFile: Trying another byte ordering...\n");
	      
	      // The swap stays in effect for every later read on fptr.
	      fptr.swapByteOrdering();
	      fptr.seek(marker);
	      FileVersionNumber=fptr.readFloat(1)[0];
		
	      intVersion = (int) ((FileVersionNumber + 0.005) * 100.0);
	      System.out.println("file version "+ FileVersionNumber+" int version "+intVersion);  
	    }

	  if (intVersion <= 0 || intVersion>1000 ||
              intVersion>(int)((FileVersionNumber+0.005)*100.0)
	      )
	    {
	      /* If the versions still don't match then exit */
	      System.out.println("OpenReadOnlyFile: unsupported data type\n");
	      // Even after swapping, the version is out of range, so the process exits.
	      System.exit(-1) ;
	    }

	  // Version 1.00 stores no channel count, so it is fixed at 20. Versions below 1.00 set
	  // neither value, leaving MaxNumChan at 0, so no channel headers are read.
	  if (intVersion == 100)
	    {
	      MaxNumChan = 20;
	      HeaderOffset = 12;
	    }
	  else if (intVersion > 100)
	    {
	      
	      MaxNumChan = fptr.readShort(1)[0];
	      HeaderOffset = 14;
	      // The channel count must lie between 0 and GSF_MAX_CHAN, or reading stops with an
	      // IOException.
	      if (MaxNumChan < 0 || MaxNumChan > GSF_MAX_CHAN)
	        {
		  throw new IOException("ReadHeader: invalid number of channels "+MaxNumChan);
	        }
	    }

	  /* Now that the preliminary checks are complete, we need to */
	  /* get the year, julian day, satellite number, and pixels per line */

	  year = fptr.readShort(1)[0];
	  julian = fptr.readShort(1)[0];
	  sat_no = fptr.readShort(1)[0];
	  NPixelPerLine = fptr.readShort(1)[0];
	   System.out.println("year "+ year+" julian "+julian+" sat_no "+ sat_no + " nPixelPerLine "+ NPixelPerLine);
	  // Zero pixels per line is accepted; only negative counts are rejected.
	  if (NPixelPerLine < 0)
	    {
	      throw new IOException("ReadHeader: invalid number of pixels per line "+NPixelPerLine);
	    }
	    
	  
	  /* Overwrite some old version header information for backward compatibility */

	  if (intVersion > 110)
	    {


/* Newer versions of the GSF files contain the true number
   of navigation points */

	      NumNavPoints = fptr.readInt(1)[0];


	      /* Start and interval locations for derivation of main navigation 
		 lines 
	      */

	      StartNavPoint=fptr.readInt(1)[0];
	      NavPointInterval=fptr.readInt(1)[0];
		
	      /* Specify the type of data */
	      
	      DataType = fptr.readShort(1)[0];
	      
	      SatelliteAltitude=fptr.readFloat(1)[0];

	      /* Retrieve additional info about the data */

        	SpatialResolution= fptr.readFloat(1)[0];
	      DataComment =fptr.readStringNull(DATACOMMENTLENGTH);
	      NumDisplayLUTs = fptr.readShort(1)[0];
	      // The count is set before TableList.ReadTables is called below.
	      TableList.NumTables = fptr.readShort(1)[0];

	      System.out.println("NumNavPoints "+ NumNavPoints);
	      System.out.println("StartNavPoint "+ StartNavPoint);
	      System.out.println("NavPointInterval "+ NavPointInterval);
	      System.out.println("DataType "+ DataType);
	      System.out.println("SatelliteAltitude "+ SatelliteAltitude);
	      System.out.println("SpatialResolution "+ SpatialResolution);
	      System.out.println("DataComment "+ DataComment);
	      System.out.println("NumDisplayLUTs "+ NumDisplayLUTs);
	      System.out.println("TableList.NumTables "+ TableList.NumTables);
	      
	 
	      /* Determine the location of first channel header block. Each version
		 must account for increases in size of the header block */

	      if (intVersion > 150)
	       	HeaderOffset = 3261;
	      else    
	       	HeaderOffset = 2040;
	      


	      // Each navigation point takes two 32-bit values, 8 bytes, plus 8 more bytes. Newer
	      // versions add 4 (after 1.30), 12 (after 2.00) and 8 (after 2.20). For example, 51
	      // points at version 2.30 gives 416 + 4 + 12 + 8 = 440. NavOffset is where the first
	      // channel's data starts in each line.
	      NavOffset=NumNavPoints*2*32/8+8;
	
	      if (intVersion > 130) 
			NavOffset += 4;
	      if (intVersion > 200)
	      {
			   NavOffset+=12;
			   if (intVersion > 220)
                {
			     NavOffset+=8;
                }
	       }

	      /* Be sure to advance the file ptr beyond the display and standard LUTs */
	      int LutBytesRead;
	      if (NumDisplayLUTs > 0)
		{
		  LutBytesRead = DisplayLutHead.ReadLuts(  fptr, NumDisplayLUTs);
		}
	      else
		{
		  LutBytesRead = 0;
		}
	      int TableBytesRead;
	      // Called even when NumTables is 0.
	      TableBytesRead = TableList.ReadTables( fptr);
	      // Must run after the 3261 or 2040 base is chosen, since that assignment replaces the
	      // earlier value. The sum points past the LUT and table blocks.
	      HeaderOffset += LutBytesRead ;
	      HeaderOffset += TableBytesRead;
	
	      /* Read the index of the channel corresponding to the solar zenith angle, satellite
		 zenith angle, and relative azimuth angle,  if version greater than 1.41 */
	      
	      if (intVersion > 141)
		    {
		     // -1 in the else branch marks that the file names no angle channel.
		     SZChannelIndex = fptr.readShort(1)[0];
		     VZChannelIndex = fptr.readShort(1)[0];
		     AZChannelIndex = fptr.readShort(1)[0];
		    } else {
		     SZChannelIndex=-1;
		     VZChannelIndex=-1;
		     AZChannelIndex=-1;
		}

	
	      /* Read HDF MetaData Informantion */    
	  if (intVersion>200)
         {
             MetaDataType=fptr.readInt(1)[0];
             MetaDataSize=fptr.readInt(1)[0];
          
             // The full 20000-byte field is read whatever MetaDataSize says.
             MetaDataText=fptr.readByte(GSF_METADATALENGTH).clone();
          
         }
	  else {
	           // Versions 1.11 to 2.00 carry no metadata, and MetaDataText stays null.
	           MetaDataType=GSF_METADATA_NONE;
		   MetaDataSize=0;
		}

	    }
	  /* OK, this is an old gsf version, so we only know a few things */
	  else 
	    {

	      System.out.println("old version "+FileVersionNumber);
	      // Old files store no altitude: an even sat_no gives 820 km, an odd one 860 km.
	      SatelliteAltitude = (float)((sat_no%2 == 0)?820.0:860.0);
	      NumNavPoints= NUM_NAV_PTS;

	      /* Comment about the data */
	 
	      DataComment = "";              
	      
	      /* Display table header */

	      NumDisplayLUTs=0;


	      /* Standard table header */
	      TableList.NumTables = 0;
 
	      /* Depending on the number of pixels, we can set the to known values */

	      if (NPixelPerLine == NUM_LAC_PIX)
	      {
                   // 2048 pixels means LAC, with navigation from pixel 24 every 40, so the last of
                   // 51 points is 24 + 50*40 = 2024. Anything else is treated as GAC: 4 + 50*8 =
                   // 404.
                   StartNavPoint = 24;
		   NavPointInterval = 40;
		   DataType = GSF_AVHRR_LAC;
		   SpatialResolution = (float)1.1;
		} else {
                 DataType = GSF_AVHRR_GAC;
                 StartNavPoint = 4;
                 NavPointInterval = 8;
		 SpatialResolution = (float)4.0;
               }
	      // Old versions add no extra bytes, so 51 points give 51*8 + 8 = 416.
	      NavOffset=NumNavPoints*2*32/8+8;
	    }


	}
  
   

  /**
   * A header is read for every one of the MaxNumChan slots, present or not, to keep the stream
   * aligned. Only present channels are stored, keyed by slot index, so keys can have gaps.
   */
  public void ReadChannelHeader(  GliderBinaryIO fptr, Map<Integer,GsfChannel> Channels) throws IOException
  {
	    int      maskHeaderFlag;
	    int      i;
	    
	    float     increment;
	    int DataOffset;
	    
	DataOffset = NavOffset;
long HistogramOffset = 0;
long StandardHistogramOffset = 0;

	/* total number of channels */
	NumTotalChans = 0;
HistogramFlag = false;

/* Set the channel presence flag according to the GSF file header */
      
	for (i=0,DataOffset=NavOffset;i<MaxNumChan;i++)
	{
// create a temp chan to store the data which is eventually going to be added to hash map
 		GsfChannel tempChannel=new GsfChannel(NPixelPerLine);
		/* Check to see if this channel is present in this data file */
		int temp=fptr.readInt(1)[0];
		 // Any nonzero word marks the channel as present.
		 if (temp == 0)
		    {
		    	tempChannel.ChannelPresentFlag = false;
		    }
		  else
		    {
		     tempChannel.ChannelPresentFlag = true;
		    }
		/* Retrieve the maximum and minimum values
		   for scaling purposes */
		
		 tempChannel.MaxValue =fptr.readFloat(1)[0];	
		 tempChannel.MinValue =fptr.readFloat(1)[0];	
		
		/* Get information about the data for each channel */
		  tempChannel.Type = fptr.readInt(1)[0];
		  tempChannel.DataByteSize = fptr.readInt(1)[0];
		  tempChannel.DataBitResolution =fptr.readInt(1)[0];

		  // Label and comment are fixed 120-byte fields.
		  tempChannel.ChannelLabel =fptr.readStringNull(GSF_CHAR_LENGTH);
		  tempChannel.ChannelComment =fptr.readStringNull(GSF_CHAR_LENGTH);
		 
		  if (tempChannel.ChannelPresentFlag)
		  {
		      System.out.println("chan "+i);
			  System.out.println("max "+ tempChannel.MaxValue);
			  System.out.println("min "+ tempChannel.MinValue);
			  System.out.println("label "+ tempChannel.ChannelLabel);
			  System.out.println("comment "+ tempChannel.ChannelComment);
      
		  }
		  
/* If the GSF file version is above 1.10, then get the wavelength of the channel */

		  if (intVersion > 110)
		    {
		    	tempChannel.ChannelWaveLength = fptr.readFloat(1)[0];	
		    }

/* If the GSF file version is above 1.30, then get the units of the channel */

		  if (intVersion > 130)
		    {
		      // Versions up to 1.30 store no units, so they are inferred from wavelength. A
		      // wavelength of 0, which every version up to 1.10 leaves, gives GSF_UNITS_NONE.
		      tempChannel.Units = fptr.readInt(1)[0];	
		    }
		  else 

		    /* Wavelengths of 3.5 microns and above are treated as emitted thermal
		       (temperature) instead of reflectance */

		    if (tempChannel.ChannelWaveLength < 3.5 && tempChannel.ChannelWaveLength > 0.0)
		      {
			tempChannel.Units = GsfChannel.GSF_UNITS_REFLECTANCE;
		      }
		    else if (tempChannel.ChannelWaveLength >= 3.5) 
		      {
			tempChannel.Units = GsfChannel.GSF_UNITS_DEGREE_K;
		      }
		    else 
		      {
			tempChannel.Units = GsfChannel.GSF_UNITS_NONE;
		      }
	
/* If the GSF file version is above 1.31, then read whether this is a base channel */  

	      if (intVersion > 131)
		{
		 int count = fptr.readInt(1)[0];	
		  
          if( count==0 )
		    {
			  tempChannel.BaseChannelFlag=false;
		    }
		  else
		    {
			  tempChannel.BaseChannelFlag=true;
		    }

	      /* Present MAS channels in the base range are always base channels */

		  if( (DataType == GSF_MAS) && tempChannel.ChannelPresentFlag && 
		      (i >= MAS_START_CHANNEL) && 
		      (i <  150)
		      )
		    {
		      // Present MAS channels in slots 100 to 149 are forced to base, whatever the stored
		      // flag says.
		      tempChannel.BaseChannelFlag=true;
		    }
		}
	      else
		{
		  /* For older versions, just check the type and flag the proper channels */

		  switch (DataType)
		    {
		    case GSF_AVHRR_LAC:
		    case GSF_AVHRR_GAC:
		    case GSF_VIRS:
		      // For old files, only the first 6 slots are base channels. Channels not matched here
		      // keep BaseChannelFlag null, not false.
		      if (i < GSF_AVHRR_NUMCHAN)
			{
			  tempChannel.BaseChannelFlag=true;
			}
		      break;
		    case GSF_MAS:
		      if ((i >= MAS_START_CHANNEL) && (i <  150) ) 
			{
			  tempChannel.BaseChannelFlag=true;
			}
		      break;
		    default:
		      break;
		    }
		}
	      /* If version > 1.40 check for masks; masks are not read */

	      if (intVersion > 140)
		{
			// Only the flag word is consumed; a nonzero flag just prints a notice.
			maskHeaderFlag = fptr.readInt(1)[0];

		  if( maskHeaderFlag!=0)
		    {
		    	System.out.println("Masks are present in channel headers, this is currently not supported");
     		System.out.println("Masks will not be read.");
		    }
		}
	     
	      /* Get handle to standard data table list */

	      if (intVersion > 210)
		{
			  tempChannel.TableList.NumTables = fptr.readShort(1)[0];
		
		  /* Search list for tables and read them in */
		  tempChannel.TableList.ReadTables(  fptr);
		}

    /* Update histogram flag to indicate no update */

	      tempChannel.UpdateChannelHistogramFlag = false;

	      /* Check for any histogram data */

	      if (intVersion > 120)
		{
		  int Result = fptr.readByte(1)[0];
		  HistogramOffset=1;
		    
		  if (Result != 0)
		    {
			  System.out.println("Histogram found");
		      HistogramFlag = true;
                       // Records where the histogram begins, relative to fileOffset, before read
                       // advances the stream.
                       long tempOffset=fptr.getFilePointer()-fileOffset;
                       tempChannel.ChannelHistogram.read(fptr);
                       tempChannel.ChannelHistogram.fileOffset=tempOffset;
		      // Histogram bytes are the 1-byte flag, 10 bytes of header, and 4 bytes per bin. For
		      // example, 256 bins gives 1 + 10 + 1024 = 1035.
		      HistogramOffset += 10 + 4*tempChannel.ChannelHistogram.NumHistogramBins;
		    }
		    
		  Result = fptr.readByte(1)[0];
		  StandardHistogramOffset = 1;
		  
		  
		  if (Result != 0)
		      {
		      System.out.println("Standard Histogram found");
                   long tempOffset=fptr.getFilePointer()-fileOffset;
                      tempChannel.ChannelStandardHistogram.read(fptr);
                       tempChannel.ChannelStandardHistogram.fileOffset=tempOffset;
		       StandardHistogramOffset += 10 + 4*tempChannel.ChannelStandardHistogram.NumHistogramBins;  
		      }
		 
		}
	      

	      // The running offset is taken before this channel's bytes are added, so it marks the
	      // channel's start within the line. Absent channels take no space. After the loop the
	      // final value becomes LineOffset, the navigation block plus all present channels.
	      tempChannel.DataOffset=DataOffset;
/* Determine the offset of the channel data in the file ptr. */

	      if (tempChannel.ChannelPresentFlag)
		{
		  NumTotalChans++;
		  // For example, 2048 pixels at 2 bytes each moves the next channel 4096 bytes along.
		  DataOffset += tempChannel.DataByteSize*NPixelPerLine;
		
/*--------------------------------------------------------------------- 
         Sub section of Channel Read - Determine 
         the display scale factors 
  ---------------------------------------------------------------------*/
	  
	     switch(tempChannel.Type)
	   {
	   case GsfChannel.GSF_ONE_BYTE:
	  
	    // Code j maps to MinValue + j*(MaxValue-MinValue)/255, so 0 gives MinValue and 255 gives
	    // MaxValue. For example, Min 0 and Max 510 gives a step of 2. If Max equals Min, the table
	    // is constant.
	    tempChannel.ChannelLUT=new float[256];  
	    increment = (tempChannel.MaxValue-tempChannel.MinValue)/(255);

	    /* Fill the color table */

	    for( int j=0 ; j<256  ; j++)
	      {
		tempChannel.ChannelLUT[j] = tempChannel.MinValue+j*increment;
	      }

	    break;
	  case GsfChannel.GSF_TWO_BYTES:

	    // Same linear mapping over 65536 codes, with step (Max-Min)/65535.
	    tempChannel.ChannelLUT=new float[65536];
     
	    increment = (tempChannel.MaxValue-tempChannel.MinValue)/(float)65535.0;

	    /* Fill the color table */
   
	    for( int j=0 ; j < 65536 ;j++)
	      {
		tempChannel.ChannelLUT[j] = tempChannel.MinValue+j*increment;
	      }

	    break;
	  default:
	    break;
	  }  
		}
	      else
		{
		  tempChannel.ChannelLabel="";
		  tempChannel.ChannelComment="";
	    }
		if (intVersion > 140)
		  {
		    // From 1.41 on, per-channel headers vary in length, so the offset is taken from the
		    // actual stream position, relative to fileOffset.
		    HeaderOffset = fptr.getFilePointer()-fileOffset;
		  }
		else if (intVersion > 131) 
		  {
		    // For versions 1.40 and older the channel header size is fixed. It is 264 bytes: six
		    // 4-byte fields plus two 120-byte strings. Each newer field adds 4 bytes: wavelength
		    // after 1.10, units after 1.30, base flag after 1.31. From 1.21 on, the histogram
		    // bytes are added as well.
		    HeaderOffset += 276 + HistogramOffset + StandardHistogramOffset;
	     }
		else if (intVersion > 130) 
		  {
		    HeaderOffset += 272 + HistogramOffset + StandardHistogramOffset;
		  }
		else if (intVersion > 120) 
		  {
		    HeaderOffset += 268 + HistogramOffset + StandardHistogramOffset;
		  }
		else if (intVersion > 110) 
		  {
		   
		    HeaderOffset += 268;
		  }
		else 
		  {
		    HeaderOffset += 264;
		  }
		// Absent channels are dropped here, but their header bytes were already consumed.
		if (tempChannel.ChannelPresentFlag)
		Channels.put(i, tempChannel);
	}
   
    /* Size of one line of channel data including navigation */
   LineOffset=DataOffset;
  }

public void Print()
{
  System.out.printf("\nyear: %d\nJulian day %d\nSatellite Number %d\nPixels per line %d\n",
		    year,julian,sat_no,NPixelPerLine);
  // A DataType outside 0 to 15 prints null.
  System.out.printf("DataType %s\n",STR_GSF_DATA_TYPES.get((int)DataType));
  System.out.printf("DataComment %s\n",DataComment);
  System.out.printf("SpatialResolution (meters) %f\n",SpatialResolution);  
  System.out.printf("NumNavPoints %d\n",NumNavPoints);  
  System.out.printf("StartNavPoint %d\n",StartNavPoint);  
  System.out.printf("NavPointInterval %d\n",NavPointInterval);  
  System.out.printf("DataType %d\n",DataType);  
  System.out.printf("SatelliteAltitude %f\n",SatelliteAltitude);  
  System.out.printf("SpatialResolution %f\n",SpatialResolution);  
  System.out.printf("DataComment %s\n",DataComment);
  System.out.println("Histogram flag "+HistogramFlag);
  
 
  
}
public void SetFileAccess( int acc)
{
 ReadWriteFlag=acc;
} 

public int GetPixelsPerLine( )
{
  return   NPixelPerLine;
}

@Override
public String getDataType() {
	// Returns null for DataType codes outside 0 to 15.
	return STR_GSF_DATA_TYPES.get((int)DataType);
}

@Override
public int getYear() {
	return year;
}

@Override
public int getDayOfYear() {
	return julian;
}

public int getSatNumber() {
	return sat_no;
}

public short getPixelsPerLine() {
	return NPixelPerLine;
}

@Override
public int getNumLines() {
	return NumLines;
}

public int getNumNavPts()
{
	return NumNavPoints;
}

@Override
public float getSatelliteAltitude(){
	return SatelliteAltitude;
}

@Override
public float getSpatialResolution(){
	return SpatialResolution;
}

@Override
public String getDataComment(){
	return DataComment;
}
}
