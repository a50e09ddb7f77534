package edu.gallalin.itsc.modisobject;

import edu.gallalin.itsc.gliderobject.GliderHistogram;

public class ModisHDFChannel {
	/* Used to convert MODIS HDF type to NetCDF type */
  /* 1: "Visible"              SDS is type BYTE      DFNT_UCHAR8 
   /* 2: "Thermal Infrared"     SDS is type NT16/UINT16
*/
	int Type;
	 /* Scale and Offset used to convert DFNT_UCHAR to reflectance or degree K */
	double Scale;
	double Offset;
	
	String Name;
	String SDSName;
	int SDSBandNumber;
	
  /* Dimensions of band pixels */
	int Lines;
	int Pixels;
	
	/*** Gliders Color Channel Info ***/
	float wavelength;
	

  int bandIndex;
	
  /**
   * Each channel starts with its own empty histogram; the converter replaces a GliderChannel's
   * histogram with this one after reading the channel data.
   */
  private GliderHistogram mHistogram = new GliderHistogram();
	
	public int getNumLines() {
		return Lines;
	}
	public int getNumPixels() {
		return Pixels;
	}
	public String getName() {
		return Name;
	}
	public int getType() {
		return Type;
	}
	public float getWavelength() {
		return wavelength;
	}
	public double getScale() {
		return Scale;
	}
	public double getOffset() {
		return Offset;
	}
	public String getSDSName() {
		return SDSName;
	}
	public int getSDSBandNumber() {
		return SDSBandNumber;
	}
  public GliderHistogram getHistogram() {
    return mHistogram;
  }

  /**
   * Replaces the reference, so the caller's histogram object becomes the one later handed to the
   * output channel.
   */
  public void setHistogram(GliderHistogram mHistogram) {
    this.mHistogram = mHistogram;
  }
}
