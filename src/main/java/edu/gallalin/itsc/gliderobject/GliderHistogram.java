package edu.gallalin.itsc.gliderobject;

import java.io.IOException;

/**
 * Histogram of glider data values with its mean and standard deviation
 */
public class GliderHistogram {
	
	/**
	 * Bin count of a new histogram, and the size of the glider file's NumHistogramBins dimension.
	 */
	public static final short DEFAULT_NUM_HISTOGRAM_BINS = 256;
	/**
	 * Bin count of this histogram; read() and the array constructor set it from their data.
	 */
	public short NumHistogramBins = DEFAULT_NUM_HISTOGRAM_BINS;
	
	float Max = 0.0f;
	float Min = 0.0f;
	float BinIncrement;
	float Mean;
	float Sigma;
	float NumPixels = 0;
	int [] Histogram;
	
	public GliderHistogram(){
		Histogram = new int[NumHistogramBins];
	}
	//-------------------------------------------------------------------
	/* construtor given values
	 */
	public GliderHistogram(float max, Float min, int [] bins){
		Max = max;
		Min = min;
		// The array is used as given, not copied, so later increments change the caller's array
		// too.
		Histogram = bins;
		NumHistogramBins = (short)bins.length;
		calculateStats();
		System.out.println("GliderHistogram new: max "+ Max + " min " + Min
				+" binIncrement " + BinIncrement + " mean " + Mean + " sigma " + Sigma);
		
	}
	//-------------------------------------------------------------------
	/* calculate the mean and standard deviation given histogram
	 */
	public void calculateStats(){
		int i, j;
		float PixelValue;
		/* calculate mean */
		BinIncrement = (Max-Min)/(NumHistogramBins-1);
		NumPixels = 0;
		Mean = 0.0f;
		
		for(i=0; i< NumHistogramBins; i++){
			NumPixels += Histogram[i];
			Mean = Mean + (Min+(i*BinIncrement))*(Histogram[i]);
		}
		if (NumPixels > 0.0f){
			Mean = Mean / NumPixels;

			Sigma = 0.0f;
			for(i=0; i< NumHistogramBins; i++){
				PixelValue = Min + (i*BinIncrement);
				// Adds one squared deviation per count, so the cost grows with the total count
				// rather than the bin count.
				for(j = 0; j < Histogram[i]; j++){
					Sigma += (PixelValue - Mean)*(PixelValue - Mean);				
				}
			}
			// Divides by n-1 for the sample deviation; a single pixel has no spread, so Sigma
			// stays 0.
			if (NumPixels > 1) Sigma = Sigma/(NumPixels-1);
			Sigma = (float) Math.sqrt(Sigma);
		} else {
			Mean = 0.0f;
			Sigma = 0.0f;
		}
	}
	
	//-------------------------------------------------------------------
	/* read in the histogram object and calculated the statistics
	 */
	public void read(GliderBinaryIO fptr) throws IOException{
		NumHistogramBins = fptr.readShort(1)[0];
		Max = fptr.readFloat(1)[0];
		Min = fptr.readFloat(1)[0];

		// With zero or negative bins, Histogram and the statistics are left as they were.
		if(NumHistogramBins <=0)return;
		Histogram = fptr.readInt(NumHistogramBins).clone();
        calculateStats();
        
		System.out.println("readHistogram: max "+ Max + " min " + Min +
				" binIncrement " + BinIncrement + " mean " + Mean + " sigma " + Sigma);
	}
	//-------------------------------------------------------------------
	/* write out the histogram object
	 */
	public void write(GliderBinaryIO fptr) throws IOException{
 		fptr.writeShort(NumHistogramBins);
 		fptr.writeFloat(Max);
 		fptr.writeFloat(Min);
 		if(NumHistogramBins > 0){
 			fptr.writeInt(Histogram, NumHistogramBins);
 		}

	}

	//-------------------------------------------------------------------
	/* rescale histogram for new Max Min
	 */
	public void rescale(float NewMax, float NewMin){
		int NewBin;
		float value;
		float NewBinIncrement;
		
		// An empty histogram has nothing to move, so only the range and increment change.
		if (NumPixels == 0){
			/* histogram empty just set Max and Min */
			Max = NewMax;
			Min = NewMin;
			BinIncrement = (NewMax - NewMin)/(NumHistogramBins-1);
			return;
		}
		int [] NewHistogram = new int[NumHistogramBins];
		/* offset one to check for boundary condition */
		NewBinIncrement = (NewMax - NewMin)/(float)(NumHistogramBins-1.0);
		for(int i = 0; i < NumHistogramBins; i++){
			int num = Histogram[i];
			value = i*BinIncrement + Min;
			// Maps each old bin centre into the new range; for example old value 5 with a new
			// range of 0 to 10 and 256 bins gives bin (int)(255*0.5) = 127.
			NewBin = (int) ((NumHistogramBins-1)*(value-NewMin)/(NewMax-NewMin));
			// If any old bin falls outside the new range, the method returns with the old
			// histogram and range unchanged, and bins already copied are discarded.
			if(NewBin < 0 || NewBin >= NumHistogramBins){
				return;
			}
			NewHistogram[NewBin] += num;
		}
		Max = NewMax;
		Min = NewMin;
		BinIncrement = NewBinIncrement;
		Histogram = NewHistogram;
	}
	//-------------------------------------------------------------------
	/* add in an array of data
	 */
	public void increment(float [] data){
		for(int i=0; i< data.length; i++){
			increment(data[i]);
		}
	}
	/** add in a pixel
	 * increment the count, rescale if necessary
	 */
	public void increment(float value){
		boolean foundNewMax = false;
		boolean foundNewMin = false;
		float NewMax;
		float NewMin;
		
		// The first value sets a zero-width range, so rescale runs on the empty histogram and only
		// Min and Max are set.
		if(NumPixels > 0){
			NewMax = Max;
			NewMin = Min;
		}
		else {
			NewMax = value;
			NewMin = value;
			rescale(NewMax, NewMin);
		}

		
		// don't process infinite or nan values
		
		if(value == Float.MAX_VALUE || Float.isNaN(value)
				|| value == Float.POSITIVE_INFINITY || value == Float.NEGATIVE_INFINITY)return;
		
		/* find new values */
		if(value > NewMax){
			NewMax = value;
			foundNewMax = true;
		}
		if(value < NewMin){
			NewMin = value;
			foundNewMin = true;
		}
		
		if(foundNewMin || foundNewMax){
			// The range only widens; an existing bound is never narrowed.
			rescale((NewMax > Max?NewMax:Max),(NewMin < Min?NewMin:Min));
		}
		
		// When Max equals Min, as with the first value, this divides zero by zero; the NaN casts
		// to index 0, so the value is counted in bin 0.
		int BinIndex = (int) ((NumHistogramBins-1)*(value-Min)/(Max-Min));
		if(BinIndex>=NumHistogramBins || BinIndex < 0){
			return;
			
		} else {
			Histogram[BinIndex]++;
			NumPixels++;
		}
	}
	/**
	 * @return histogram
	 */
	public int[] get() {
		return Histogram;
	}
	/**
	 * @return NumPixels
	 */
	public float getNumPixels() {
		return NumPixels;
	}
	/**
	 * set total number of pixels in histogram
	 */
	public void setNumPixels(float numPixels) {
		NumPixels = numPixels;
	}
	/**
	 * returns number of bins in histogram
	 */
	public short getNumBins() {
		return NumHistogramBins;
	}
	/**
	 * returns max value in histogram
	 */
	public float getMax() {
		return Max;
	}
	/**
	 * force set max value in histogram
	 * use with caution, does not reset bin count
	 */
	public void setMax(float max) {
		Max = max;
	}
	/**
	 * returns min value in histogram
	 */
	public float getMin() {
		return Min;
	}
	/**
	 * forces setting Min value of histogram
	 * use with caution, does not reset bin count
	 */
	public void setMin(float min) {
		Min = min;
	}
	/**
	 * returns the bin index for input value
	 */
	public int getIndex(float value){
		int index;
		
		// Scales by count-1 as increment() does, so the maximum lands in the last bin.
		index = (int) ((NumHistogramBins-1)*(value-Min)/(Max-Min));
		if(index >= NumHistogramBins || index < 0)index = -1;
		
		return index;
	}

}
