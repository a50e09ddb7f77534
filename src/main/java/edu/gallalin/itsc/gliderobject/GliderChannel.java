/*
 * Holds one image channel's metadata (storage type, value range, units, image size, resolution,
 * histogram and lookup table) and moves it and its pixels to and from a netCDF file, under names
 * prefixed "ch<n>_". Writing has two stages: writeHeader and addMissingData define the variables
 * and global attributes, and only then can writeImage, writeLine, writeChannelHistogram and
 * writeMissingData fill them. Reading starts with readHeader, which loads the fields and
 * histogram; readImage or readLine then return raw stored bytes. createScaledImage turns those
 * bytes into physical floats through the lookup table, and createByteImage turns them into 8-bit
 * display values through the histogram. The type code decides the storage width, mDataByteSize,
 * and whether the min/max range scales the values.
 */
package edu.gallalin.itsc.gliderobject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import ucar.ma2.Array;
import ucar.ma2.ArrayByte;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayShort;
import ucar.ma2.DataType;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;
import ucar.nc2.Variable;

/**
 *
 *  GliderChannel is the container for image data.  This class takes
 *  unsigned short data from the glider and converts it into
 *  unsigned byte (unless otherwise specified).
 *
 */
	public class GliderChannel {

		/**
		 * Type codes are stored as the "_Type" attribute and compared again after readHeader, so
		 * their numeric values must stay fixed for files already written.
		 */
		public final static int ONE_BYTE = 1; //write and read scaled byte values
		public final static int TWO_BYTES = 2; //write and read scaled short data
		public final static int FLOAT = 4; //write and read float data
		public final static int ONE_BYTE_NO_SCALE = 3; //write and read raw bytes, unscaled
		public final static int TWO_BYTES_NO_SCALE = 5; //write and read raw short data, unscaled
		/**
		 * Read methods find their variables with this prefix, while write methods build the prefix
		 * from a key argument, so a channel can be read from one slot and written to another.
		 */
		private String		mGroupName;
		private int   		mKey;
		/**
		 * Holds one of the five type codes above; every read, write and conversion branches on it,
		 * and any other value falls through all branches.
		 */
		private int   		mType;
		private String		mUnits;
		/**
		 * Bytes per stored sample, used to turn a buffer's byte capacity into a sample count; init
		 * sets it only for the five known types.
		 */
		private int   		mDataByteSize;
		/**
		 * For scaled types these bound the physical range mapped onto the full integer range;
		 * setupLUT forces them to the integer range for unscaled types, and createByteImage may
		 * overwrite them for FLOAT.
		 */
		private float 		mMaxValue;
		private float 		mMinValue;
		private String		mChannelLabel;
		private String		mChannelComment;
		/**
		 * Starts as an empty histogram; createByteImage checks its pixel count to choose between
		 * histogram mapping and linear mapping.
		 */
		private GliderHistogram mChannelHistogram = new GliderHistogram();
		/**
		 * Stays null until setupLUT runs for a scaled type; it is indexed by the unsigned stored
		 * value.
		 */
		private float[] 	mChannelLUT = null;
		private float 		mChannelWaveLength;
		private float 		mSpatialResolutionX;  // in meters
		private float 		mSpatialResolutionY;  // in meters
		/**
		 * mNumPix and mNumLines give the extent used by full-image writes and by line reads and
		 * writes.
		 */
		private int   		mNumPix;            // number of pixels in an image line
		private int   		mNumLines;          // number of image lines in image

		/**
		 * Leaves every field unset and the lookup table null, so the setters or readHeader must
		 * fill the channel before use.
		 */
		public GliderChannel(){};

		/**
		 * Sets only the group name, which is enough for readHeader to then load the rest from a
		 * file.
		 */
		public GliderChannel(int index) {
			mGroupName = String.format("ch%d", index);
		}

		/**
		 * Builds an evenly spaced table from min to max for the scaled types. For example,
		 * ONE_BYTE with min 0 and max 25.5 gives an increment of 0.1, so entry 100 is 10.0 and
		 * entry 255 is 25.5. It must run after mType, mMinValue and mMaxValue are set. FLOAT
		 * builds no table, and the unscaled types only pin the range.
		 */
		private void setupLUT(){

			if (mType == ONE_BYTE){

				setChannelLUT(new float[256]);

				float increment = (mMaxValue - mMinValue)/255;

				for (int ind1 = 0; ind1 < getChannelLUT().length; ind1++)
					getChannelLUT()[ind1] =  mMinValue + ind1*increment;

			} else if (mType == TWO_BYTES){

				setChannelLUT(new float[65536]);

				float increment = (mMaxValue - mMinValue)/65535;

				for (int ind1 = 0; ind1 < getChannelLUT().length; ind1++)
					getChannelLUT()[ind1] =  mMinValue + ind1*increment;

			} else if (mType == ONE_BYTE_NO_SCALE){
				mMaxValue = 255.0f;
				mMinValue = 0.0f;

			} else if (mType == TWO_BYTES_NO_SCALE){
				mMaxValue = 65535.0f;
				mMinValue = 0.0f;
			}
		}

		/**
		 * The key also serves as the group index, and the X resolution is reused for Y.
		 */
		public GliderChannel(int key, float MaxValue, float MinValue, int Type, String Units, String ChannelLabel, String ChannelComment, float ChannelWaveLength, float SpatialResolutionX, int NumPix, int NumLines){
			this.init(key, key, MaxValue, MinValue, Type, Units, ChannelLabel, ChannelComment, ChannelWaveLength, SpatialResolutionX, SpatialResolutionX, NumPix, NumLines);
		}

		public GliderChannel(int key, float MaxValue, float MinValue, int Type, String Units, String ChannelLabel, String ChannelComment, float ChannelWaveLength, float SpatialResolutionX, float SpatialResolutionY, int NumPix, int NumLines){
			this.init(key, key, MaxValue, MinValue, Type, Units, ChannelLabel, ChannelComment, ChannelWaveLength, SpatialResolutionX, SpatialResolutionY, NumPix, NumLines);
		}

		/**
		 * This form lets the read prefix come from index while key is recorded separately.
		 */
		public GliderChannel(int index, int key, float MaxValue, float MinValue, int Type, String Units, String ChannelLabel, String ChannelComment, float ChannelWaveLength, float SpatialResolutionX, int NumPix, int NumLines){
			this.init(index, key, MaxValue, MinValue, Type, Units, ChannelLabel, ChannelComment, ChannelWaveLength, SpatialResolutionX, SpatialResolutionX, NumPix, NumLines);
		}

		public GliderChannel(int index, int key, float MaxValue, float MinValue, int Type, String Units, String ChannelLabel, String ChannelComment, float ChannelWaveLength, float SpatialResolutionX, float SpatialResolutionY, int NumPix, int NumLines){
			this.init(index, key, MaxValue, MinValue, Type, Units, ChannelLabel, ChannelComment, ChannelWaveLength, SpatialResolutionX, SpatialResolutionY, NumPix, NumLines);
		}

		/**
		 * Fields are assigned first and setupLUT runs last, because the table depends on the type
		 * and range set here.
		 */
		private void init(int index, int key, float MaxValue, float MinValue, int Type, String Units, String ChannelLabel, String ChannelComment, float ChannelWaveLength, float SpatialResolutionX, float SpatialResolutionY, int NumPix, int NumLines){
			mKey = key;
			mGroupName = String.format("ch%d", index);
			mMaxValue = MaxValue;
			mMinValue = MinValue;
			mType = Type;
			mUnits = Units;
			mChannelComment = ChannelComment;
			mChannelLabel = ChannelLabel;
			mChannelWaveLength = ChannelWaveLength;
			mSpatialResolutionX = SpatialResolutionX;
			mSpatialResolutionY = SpatialResolutionY;
			mNumPix = NumPix;
			mNumLines = NumLines;

			// For a type code outside the five, mDataByteSize keeps its prior value.
			if (mType == ONE_BYTE || mType == ONE_BYTE_NO_SCALE)
				mDataByteSize = 1;
			else if (mType == TWO_BYTES || mType == TWO_BYTES_NO_SCALE)
				mDataByteSize = 2;
			else if (mType == FLOAT)
				mDataByteSize = 4;
			setupLUT();
		}

		//methods
		/**
		*  readHeader reads the channel specific data in the header.
		*
		*/

		public void readHeader(NetcdfFile  file) throws IOException{


			// Each attribute is looked up by mGroupName plus a suffix, the same suffixes
			// writeHeader uses. The byte size is taken from the file rather than derived from the
			// type.
			mKey = file.findGlobalAttribute(mGroupName + "_Key").getNumericValue().intValue();
			mType = file.findGlobalAttribute(mGroupName + "_Type").getNumericValue().intValue();
			mUnits = file.findGlobalAttribute(mGroupName + "_Units").getStringValue();
			mNumPix = file.findGlobalAttribute(mGroupName + "_NumPix").getNumericValue().intValue();
			mNumLines = file.findGlobalAttribute(mGroupName + "_NumLines").getNumericValue().intValue();
			mChannelWaveLength = file.findGlobalAttribute(mGroupName + "_ChannelWaveLength").getNumericValue().floatValue();
			mSpatialResolutionX = file.findGlobalAttribute(mGroupName + "_SpatialResolutionX").getNumericValue().floatValue();
			mSpatialResolutionY = file.findGlobalAttribute(mGroupName + "_SpatialResolutionY").getNumericValue().floatValue();

			mDataByteSize = file.findGlobalAttribute(mGroupName + "_DataByteSize").getNumericValue().intValue();
			mMaxValue = file.findGlobalAttribute(mGroupName + "_MaxValue").getNumericValue().floatValue();
			mMinValue = file.findGlobalAttribute(mGroupName + "_MinValue").getNumericValue().floatValue();
			mChannelLabel = file.findGlobalAttribute(mGroupName + "_ChannelLabel").getStringValue();
			mChannelComment = file.findGlobalAttribute(mGroupName + "_ChannelComment").getStringValue();
			// Runs only after type, max and min are all read, so the table matches the file and
			// not earlier values.
			setupLUT();

			// The histogram is rebuilt from the two scalar variables and the bin array that
			// writeChannelHistogram fills.
			Variable var = file.findVariable(mGroupName + "_" + "HistogramMaxValue");
			float HistMax = var.readScalarFloat();
			var = file.findVariable(mGroupName + "_" + "HistogramMinValue");
			float HistMin = var.readScalarFloat();

			var = file.findVariable(mGroupName + "_" + "HistogramBins");
			Array array = var.read();
			// The bins variable is defined as INT by writeHeader, so the flat copy is an int
			// array.
			int []	Histo = (int []) array.copyTo1DJavaArray();
			setChannelHistogram(new GliderHistogram(HistMax, HistMin, Histo));
			System.out.println(getMetadata());
		}

		/**
		*  writeHeader writes the channel specific data in the header.
		*
		*/

		public void writeHeader(NetcdfFile ncfile) throws IOException {
			// Uses the channel's own key as the slot number.
			writeHeader(ncfile, mKey);
		}

		/**
		 * Only defines the variables and attributes; it writes no pixel or histogram data. The
		 * names come from the key argument, while the "_Key" attribute stores mKey. The dimensions
		 * are named in strings, so they must already exist in the file.
		 */
		public void writeHeader(NetcdfFile ncfile, int key) throws IOException {

			NetcdfFileWriteable writeFile = (NetcdfFileWriteable)ncfile;
			String GroupName = String.format("ch%d",key);
			// The netCDF element type follows the storage width: BYTE for both one-byte types,
			// SHORT for both two-byte types and FLOAT for FLOAT; any other type defines no image
			// variable.
			switch (mType)
			{
			case ONE_BYTE:
			case ONE_BYTE_NO_SCALE:
				writeFile.addVariable( GroupName + "_" +  "Image", DataType.BYTE, "NumberOfLines NumberOfPixels");
				break;
			case TWO_BYTES:
			case TWO_BYTES_NO_SCALE:
				writeFile.addVariable( GroupName + "_" +  "Image", DataType.SHORT, "NumberOfLines NumberOfPixels");
				break;
			case FLOAT:
				writeFile.addVariable( GroupName + "_" +  "Image", DataType.FLOAT, "NumberOfLines NumberOfPixels");
				break;
			}

			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "Key", new Integer(mKey)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "Type", new Integer(mType)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "Units", new String(mUnits)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "NumPix", new Integer(mNumPix)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "NumLines", new Integer(mNumLines)));

			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "ChannelWaveLength", new Float(mChannelWaveLength)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "SpatialResolutionX", new Float(mSpatialResolutionX)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "SpatialResolutionY", new Float(mSpatialResolutionY)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "DataByteSize", new Integer(mDataByteSize)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "MaxValue", new Float(mMaxValue)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "MinValue", new Float(mMinValue)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "ChannelLabel", new String(mChannelLabel)));
			writeFile.addGlobalAttribute( new Attribute(GroupName + "_" + "ChannelComment", new String(mChannelComment)));

			// An empty dimension list makes these two variables scalars.
			writeFile.addVariable( GroupName + "_" + "HistogramMaxValue", DataType.FLOAT, new ArrayList(0));
			writeFile.addVariable( GroupName + "_" + "HistogramMinValue", DataType.FLOAT, new ArrayList(0));
			writeFile.addVariable( GroupName + "_" + "HistogramBins", DataType.INT, "NumHistogramBins");
		}

				/**
		*  readImage reads the entire image data
		*
		*/

		public ByteBuffer readImage(NetcdfFile ncfile) throws IOException {

			// Returns the raw stored bytes of the whole image; the caller must interpret them by
			// mType, for instance through createScaledImage.
			Variable var = ncfile.findVariable(mGroupName + "_" + "Image");

			if (var == null) {
				System.err.println("readImage: cannot find variable " + mGroupName + "_" + "Image");
				throw new IOException();
			}
			Array array = var.read();
			return array.getDataAsByteBuffer();
		}

		/**
		*  readImage reads the subset of an image into a byte buffer
		*
		* @param ncfile		A NetcdfFile handle.
		* @param StartRow   starting row to read  (starts at zero)
		* @param StartCol    starting column to read (starts at zero)
		* @param EndRow     ending row to read (starts at zero)
		* @param EndCol      ending column to read (starts at zero)
		*
		*/

		public ByteBuffer readImage(NetcdfFile ncfile, int StartRow, int StartCol, int EndRow, int EndCol) throws IOException, InvalidRangeException {

			// Both end indices are inclusive: StartRow 2 and EndRow 5 read 4 rows.
			Variable var = ncfile.findVariable(mGroupName + "_" + "Image");
			int[] origin = new int[]{StartRow, StartCol};

			int[] size = new int[]{ EndRow-StartRow + 1, EndCol - StartCol + 1};
			Array array = var.read( origin, size);

			return array.getDataAsByteBuffer();
		}

		/**
		*  readScaledImage reads the entire image data and scales it using it's LUT
		*
		*/

		public float[] readScaledImage( NetcdfFile ncfile) throws IOException{
			// Reads the raw image and converts it to physical values in one step.
			ByteBuffer img = readImage(ncfile);
			return createScaledImage(img);

		}

		public float[] readScaledImage( NetcdfFile ncfile, int StartRow, int StartCol, int EndRow, int EndCol) throws IOException, InvalidRangeException{
			ByteBuffer img = readImage(ncfile, StartRow, StartCol, EndRow, EndCol);
			return createScaledImage(img);

		}

		/**
		*  readLine reads a single line from the image data
		*
		*/
		public ByteBuffer readLine(NetcdfFile ncfile, int LineNumber) throws IOException, InvalidRangeException{

			// Reads mNumPix values starting at column 0; reduce drops the length-1 row dimension
			// so the result is one-dimensional.
			Variable var = ncfile.findVariable(mGroupName + "_" + "Image");

			int[] origin = new int[]{LineNumber,0};
			int[] size = new int[]{1, mNumPix};

			Array array = var.read(origin, size).reduce();
			return array.getDataAsByteBuffer();
		}

		/**
		*  readScaledLine reads a single line from the image data and scales it using it's LUT.
		* Reads and scales image data
		*/
		public float[] readScaledLine( NetcdfFile ncfile, int LineNumber) throws IOException, InvalidRangeException{
			ByteBuffer img = readLine(ncfile, LineNumber);

			return createScaledImage(img);
		}

		/**
		 * Reads one sample and converts it as createScaledImage would. Masking treats stored
		 * values as unsigned: a stored byte of -1 becomes 255 and, for ONE_BYTE, maps to LUT[255],
		 * which is the max. An unknown type returns 0.
		 */
		public float readScaledPixelValue( NetcdfFile ncfile, int LineNumber, int PixelNumber) throws IOException, InvalidRangeException{
			Variable var = ncfile.findVariable(mGroupName + "_" + "Image");

			int[] origin = new int[]{LineNumber, PixelNumber};
			int[] size = new int[]{1, 1};

			Array array = var.read(origin, size).reduce();
			ByteBuffer buf =  array.getDataAsByteBuffer();

			float value = 0;
			if (mType == ONE_BYTE)
				value = getChannelLUT()[buf.get() & 0xff];
			else if (mType == ONE_BYTE_NO_SCALE)
				value = (buf.get() & 0xff);
			else if (mType == TWO_BYTES)
				value = getChannelLUT()[buf.getShort() & 0xffff];
			else if (mType == TWO_BYTES_NO_SCALE)
				value = (buf.getShort() & 0xffff);
			else if (mType == FLOAT)
				value = (buf.getFloat());
			return value;
		}

	/**
	*  createByteImage returns a ByteBuffer that can be used with ImageFactory.
	*
	*/
		public ByteBuffer createByteImage(ByteBuffer buf)
		{
			// size is the sample count: a 200-byte buffer of TWO_BYTES data gives 100 samples and
			// a 100-byte output. Reads use absolute indexes, so buf's position is not consumed.
			int size = buf.capacity()/mDataByteSize;  // This will be used for ShortBuffers and FloatBuffers
			ByteBuffer image = ByteBuffer.allocate(size);
			if (mType == ONE_BYTE || mType == ONE_BYTE_NO_SCALE){
				int temp;
				System.out.println("CreateByteImage 1byte");
				for (int i= 0 ; i < size; i++)
				{
					// With an empty histogram the raw byte is copied; otherwise the histogram maps
					// the unsigned value to an output index.
					if (getChannelHistogram().getNumPixels() == 0)
						image.put(buf.get(i));
					else{
						temp = getChannelHistogram().getIndex(buf.get(i) & 0xff);
						image.put((byte)temp);
					}
				}
			}
			else if (mType == TWO_BYTES || mType == TWO_BYTES_NO_SCALE)
			{
				short stmp;

				if (buf.hasArray())
					System.out.println("has array");
				else
					System.out.println("doesn't have array");
				for (int i = 0; i < size; i++)
				{
					if (getChannelHistogram().getNumPixels() == 0)
					{
						stmp = buf.asShortBuffer().get(i);
						// Linear reduction from 16 to 8 bits: 32768 gives 32768/65535*255 ≈ 127.5,
						// which the cast truncates to 127.
						image.put((byte)  (((float)((long)stmp & 0xffff)/65535.0f)*255.0f) );
					}else{

						stmp = buf.asShortBuffer().get(i);
						image.put((byte) getChannelHistogram().getIndex(stmp & 0xffff));
					}
				}
			} else if (mType == FLOAT)
			{
				// With no histogram and a collapsed range (max equal to min), the data is scanned
				// for its real extremes. With a histogram, its range is used instead. Either way
				// the result stays in mMaxValue and mMinValue after this call.
				if (getChannelHistogram().getNumPixels() == 0)
				{
					if (mMaxValue == mMinValue)
					{
						float tempf;

						mMaxValue = buf.asFloatBuffer().get(0);
						mMinValue = mMaxValue;
						for (int i = 0; i < size; i++)
						{
							tempf = buf.asFloatBuffer().get(i);
							if (tempf > mMaxValue)
								mMaxValue = tempf;
							if (tempf < mMinValue)
								mMinValue = tempf;
						}


					}
				}else{
					mMaxValue = getChannelHistogram().getMax();
					mMinValue = getChannelHistogram().getMin();
				}

				for (int i= 0 ; i < size; i++)
				{
					if (getChannelHistogram().getNumPixels() == 0)
					{
						// Maps min..max onto 0..255: with min 0 and max 10, a value of 5 gives
						// 127.5, stored as 127. Results above 127 wrap to negative bytes that read
						// back unsigned.
						image.put((byte)(((buf.asFloatBuffer().get(i)-mMinValue)/(mMaxValue-mMinValue))*255.0f));
					}else{
						image.put((byte)(((buf.asFloatBuffer().get(i)-getChannelHistogram().getMin())/(getChannelHistogram().getMax()-getChannelHistogram().getMin()))*255.0f));
					}
				}

			}
			// Puts advanced image's position, so it is rewound for the caller to read from the
			// start.
			image.rewind();
			buf.rewind();
			return image;
		}

	/**
	*  createScaledImage returns a float image of size mNumPix x mNumLines.
	*
	*/
		public float[] createScaledImage(ByteBuffer buf)
		{
			// Produces one physical float per stored sample: LUT lookup for scaled types, the
			// unsigned integer for unscaled types, and the stored value for FLOAT.
			int size = buf.capacity()/mDataByteSize;  // This will be used for ShortBuffers and FloatBuffers
			float[] image = new float[size];
			if (mType == ONE_BYTE) {
				for (int i= 0 ; i < size; i++)
					image[i] = getChannelLUT()[buf.get(i) & 0xff];
			} else if (mType == ONE_BYTE_NO_SCALE){
				for (int i= 0 ; i < size; i++)
					image[i] = (buf.get(i) & 0xff);
			} else if (mType == TWO_BYTES){
				// Index i counts shorts, not bytes, because it goes through a short view of the
				// buffer.
				for (int i = 0; i < size; i++)
					image[i]=getChannelLUT()[buf.asShortBuffer().get(i) & 0xffff];
			} else if (mType == TWO_BYTES_NO_SCALE){
				for (int i = 0; i < size; i++)
					image[i]=(buf.asShortBuffer().get(i) & 0xffff);
			} else if (mType == FLOAT){
				for (int i = 0; i < size; i++)
					image[i]=buf.asFloatBuffer().get(i);
			}
			buf.rewind();
			return image;
		}


		/**
		*  writeImage writes a float image of size mNumPix x mNumLines.
		*
		* @param ncfile		A NetcdfFile handle.
		* @param buf   	    float array to write to image
		*
		*/

		public void writeImage( NetcdfFile ncfile, float[] buf) throws IOException, InvalidRangeException{
			// Writes under the channel's own key.
			writeImage(ncfile, buf, mKey);
		}

		/**
		 * Covers the whole image from the origin, so buf must hold at least mNumLines*mNumPix
		 * values in row-major order.
		 */
		public void writeImage( NetcdfFile ncfile, float[] buf, int key) throws IOException, InvalidRangeException{
			int[] origin = new int[]{0, 0};
			int[] size = new int[]{mNumLines, mNumPix};

			writeImage(ncfile, buf, origin, size, key);

		}

		/**
		*  writeLine writes a single line of mNumPix float values.
		*
		* @param ncfile		A NetcdfFile handle.
		* @param buf   	    float array to write to the line
		*
		*/
		public void writeLine(NetcdfFile ncfile, float[] buf, int LineNumber) throws IOException, InvalidRangeException{
			writeLine(ncfile, buf, LineNumber, mKey);
		}

		/**
		 * Writes mNumPix values into row LineNumber from column 0.
		 */
		public void writeLine(NetcdfFile ncfile, float[] buf, int LineNumber, int key) throws IOException, InvalidRangeException {
			int[] origin = new int[]{LineNumber,0};
			int[] size = new int[]{1, mNumPix};

			writeImage(ncfile, buf, origin, size, key);
		}

		/**
		*  writeImage writes a float array of into the netCDF image variable.
		*
		* @param ncfile		A NetcdfFile handle.
		* @param buf   	    float array to write to image
		* @param start      int array of starting line (row) and starting pixel (column) of write  (0 is the first)
		* @param size       int array of number of lines (rows)  and number of pixels (columns) to write
		*
		*/
		public void writeImage( NetcdfFile ncfile, float[] buf, int[] start, int[] size) throws IOException, InvalidRangeException
		{
			writeImage(ncfile, buf, start, size, mKey);
		}

		/**
		 * buf is read row-major, with imgInd running across each row before moving to the next.
		 * For the scaled types, values below min store 0 and values above max store the top code.
		 * Values in range store ratio*255 (or *65535) truncated: with min 0 and max 10, 2.5 gives
		 * 63.75, stored as 63, which the lookup table reads back as 6.3. For the unscaled types
		 * the value is truncated and its low bits kept: 300.0 stored as a byte becomes 44.
		 */
		public void writeImage( NetcdfFile ncfile, float[] buf, int[] start, int[] size, int key) throws IOException, InvalidRangeException
		{

			NetcdfFileWriteable writeFile = (NetcdfFileWriteable)ncfile;

			String GroupName = String.format("ch%d",key);
			Variable variable =  writeFile.findVariable(GroupName + "_" + "Image");

			if (variable == null) {
				System.err.println("writeImage: cannot find variable " + GroupName + "_" + "Image");
				throw new IOException();
			}

			if (mType == ONE_BYTE || mType == ONE_BYTE_NO_SCALE)
			{

				ArrayByte.D2 temp = new ArrayByte.D2(size[0], size[1]);

				int imgInd = 0;
				for (int i = 0; i < size[0]; i++)
					for (int j = 0; j < size[1]; j++)
					{
						if (mType == ONE_BYTE)
						{
							if (buf[imgInd] < mMinValue)
								temp.set(i, j, (byte) 0);
							else
							{
								if (buf[imgInd] > mMaxValue)
									temp.set(i, j, (byte) 255);
								else
								{
									float ratio = (buf[imgInd] - mMinValue)/(mMaxValue - mMinValue);
									temp.set( i, j, (byte) ((long)(ratio * 255.0) & 0xff));
								}
							}
						}else{
							temp.set(i,j, (byte) ((long)buf[imgInd] & 0xff));
						}
						imgInd++;
					}
				// start is the write origin within the image variable, so partial writes land in
				// place.
				writeFile.write( GroupName + "_" +  "Image", start,  temp);
			}else if (mType == TWO_BYTES || mType == TWO_BYTES_NO_SCALE)
			{

				ArrayShort.D2 temp = new ArrayShort.D2(size[0], size[1]);

				int imgInd = 0;
				for (int i = 0; i < size[0]; i++)
					for (int j = 0; j < size[1]; j++)
					{
						if (mType == TWO_BYTES)
						{
							if (buf[imgInd] < mMinValue)
								temp.set(i, j, (short) 0);
							else
							{
								if (buf[imgInd] > mMaxValue)
									temp.set(i, j, (short) 65535);
								else
								{
									float ratio = (buf[imgInd] - mMinValue)/(mMaxValue - mMinValue);
									temp.set( i, j, (short) ((long)(ratio * 65535.0) & 0xffff));
								}
							}
						}else{
							temp.set(i,j, (short) ((long)buf[imgInd] & 0xffff));
						}
						imgInd++;
					}
				writeFile.write( GroupName + "_" +  "Image", start,  temp);
			} else if (mType == FLOAT)
			{
				ArrayFloat.D2 temp = new ArrayFloat.D2(size[0], size[1]);

				int imgInd = 0;
				for (int i = 0; i < size[0]; i++)
					for (int j = 0; j < size[1]; j++)
					{
						temp.set( i, j, buf[imgInd]);
						imgInd++;
					}

			writeFile.write( GroupName + "_" +  "Image", start,  temp);
			}

		// The histogram is rewritten every time image data is written.

			writeChannelHistogram(ncfile, key);

		}

		/**
		 * Builds a readable summary of the channel; readHeader prints it after every load.
		 */
		public String getMetadata()
		{
			StringBuffer sb = new StringBuffer();

			sb.append("Channel " + mKey + ": " + mChannelLabel + "\n");
			sb.append("Comment: " + mChannelComment + "\n");
			switch (mType){
			case ONE_BYTE:
				sb.append("Byte (scaled)\n");
				break;
			case TWO_BYTES:
				sb.append("Short (scaled)\n");
				break;
			case ONE_BYTE_NO_SCALE:
				sb.append("Byte (unscaled)\n");
				break;
			case FLOAT:
				sb.append("Float\n");
				break;
			case TWO_BYTES_NO_SCALE:
				sb.append("Short (unscaled)\n");
				break;
				}

			sb.append(mUnits);

			sb.append("Scaling: " + "Max " + mMaxValue + " Min " + mMinValue + "\n");
			sb.append("Wavelength: " + mChannelWaveLength + "\n");
			sb.append("Spatial resolutionX (m): " + mSpatialResolutionX + "\n");
			sb.append("Spatial resolutionY (m): " + mSpatialResolutionY + "\n");


			sb.append("Number of Pixels " + mNumPix + "\n");
			sb.append("Number of Lines " + mNumLines + "\n\n");

			return sb.toString();

		}

		public String getChannelComment(){
			return mChannelComment;
		}
		public String getChannelLabel(){
			return mChannelLabel;
		}

		public float getMax()
		{
			return mMaxValue;
		}
		public float getMin()
		{
			return mMinValue;
		}
		/**
		 * setMax and setMin do not rebuild the lookup table, so scaled reads keep the old range
		 * until init or readHeader runs setupLUT again.
		 */
		public void setMax(float MaxValue)
		{
			mMaxValue = MaxValue;
		}
		public void setMin(float MinValue)
		{
			mMinValue = MinValue;
		}
		public int getKey()
		{
			return mKey;
		}

		public int getNumPix()
		{
			return mNumPix;
		}
		public int getNumLines()
		{
			return mNumLines;
		}

		public String getUnits()
		{
			return mUnits;

		}

		/**
		 * Returns the live histogram object, not a copy, so changes by the caller affect later
		 * writes and conversions.
		 */
		public GliderHistogram getChannelHistogram() {
			return mChannelHistogram;
		}

		public void setChannelHistogram(GliderHistogram channelHistogram) {
			mChannelHistogram = channelHistogram;
		}

		public void writeChannelHistogram(NetcdfFile ncfile){
			writeChannelHistogram(ncfile, mKey);
		}

		/**
		 * Writes the histogram's current max, min and bins into the variables writeHeader defined.
		 * I/O and range errors are printed and swallowed, so the caller is not told of a failed
		 * write.
		 */
		public void writeChannelHistogram(NetcdfFile ncfile, int key){

			NetcdfFileWriteable writeFile = (NetcdfFileWriteable) ncfile;
			String GroupName = String.format("ch%d",key);


			String varName = GroupName + "_HistogramMaxValue";
			try {
				ArrayFloat.D0 scalar = new ArrayFloat.D0();

				scalar.set(getChannelHistogram().getMax());
				writeFile.write(varName, scalar);

				varName = GroupName + "_HistogramMinValue";
				scalar = new ArrayFloat.D0();

				scalar.set(getChannelHistogram().getMin());
				writeFile.write(varName, scalar);

				varName = GroupName + "_HistogramBins";

				int[] Histo = getChannelHistogram().get();
				Array hist = Array.factory(Histo);

				writeFile.write(varName, hist);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidRangeException e) {
				e.printStackTrace();
			}

		}

		public String getGroupName() {
			return mGroupName;
		}

		public void setGroupName(String groupName) {
			this.mGroupName = groupName;
		}

		/**
		 * Changing the key does not change mGroupName, so reads still use the old prefix.
		 */
		public void setKey(int key) {
			this.mKey = key;
		}

		/**
		 * Does not update mDataByteSize or the lookup table.
		 */
		public void setType(int Type) {
			this.mType = Type;
		}

		public int getType(){
			return this.mType;
		}

		public void setUnits(String Units) {
			this.mUnits = Units;
		}

		public void setDataByteSize(int DataByteSize) {
			this.mDataByteSize = DataByteSize;
		}

		public int getDataByteSize() {
			return this.mDataByteSize;
		}

		/**
		 * A null label becomes an empty string, so writeHeader, which copies the label with new
		 * String, never gets null.
		 */
		public void setChannelLabel(String ChannelLabel) {
			if (ChannelLabel !=null)
				this.mChannelLabel = ChannelLabel;
			else
				this.mChannelLabel = "";
		}

		/**
		 * Null is replaced by an empty string for the same reason as the label.
		 */
		public void setChannelComment(String ChannelComment) {
			if (ChannelComment !=null)
				this.mChannelComment = ChannelComment;
			else
				this.mChannelComment = "";
		}

		public void setChannelLUT(float[] ChannelLUT) {
			this.mChannelLUT = ChannelLUT;
		}

		public float[] getChannelLUT() {
			return mChannelLUT;
		}

		public void setChannelWaveLength(float ChannelWaveLength) {
			this.mChannelWaveLength = ChannelWaveLength;
		}

		public float getChannelWaveLength() {
			return mChannelWaveLength;
		}

		public void setSpatialResolutionX(float SpatialResolutionX) {
			this.mSpatialResolutionX = SpatialResolutionX;
		}

		public float getSpatialResolutionX() {
			return mSpatialResolutionX;
		}

		public void setSpatialResolutionY(float SpatialResolutionY) {
			this.mSpatialResolutionY = SpatialResolutionY;
		}

		public float getSpatialResolutionY() {
			return mSpatialResolutionY;
		}

		public void setNumPix(int NumPix) {
			this.mNumPix = NumPix;
		}

		public void setNumLines(int NumLines) {
			this.mNumLines = NumLines;
		}

		public void writeMissingData(NetcdfFile ncfile, BitMask MissingData) {
			writeMissingData(ncfile, mKey, MissingData);
		}

		public void addMissingData(NetcdfFile ncfile)	{
			addMissingData(ncfile, mKey);
		}

		/**
		 * Defines a byte variable with dimensions NumberOfLines and BitmaskLineSize; it must be
		 * called during definition alongside writeHeader, before writeMissingData can fill it.
		 */
		public void addMissingData(NetcdfFile ncfile, int key){
			NetcdfFileWriteable writeFile = (NetcdfFileWriteable) ncfile;
			String GroupName = String.format("ch%d",key);
			writeFile.addVariable( GroupName + "_" +  "MissingData", DataType.BYTE, "NumberOfLines BitmaskLineSize");


		}
		/**
		 * Writes the whole bit array from the origin of the variable; errors are printed and
		 * swallowed.
		 */
		public void writeMissingData(NetcdfFile ncfile, int key, BitMask MissingData) {
			NetcdfFileWriteable writeFile = (NetcdfFileWriteable) ncfile;
			String GroupName = String.format("ch%d",key);

			String varName = GroupName + "_MissingData";
			try {
				Array temp = Array.factory(MissingData.getBits());
				writeFile.write(varName, temp);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidRangeException e) {
				e.printStackTrace();
			}
		}

		public BitMask readMissingData(NetcdfFile ncfile) throws IOException	{
			return readMissingData(ncfile, mKey);
		}

		/**
		 * Returns null when the file has no such variable, so callers must check the result before
		 * use.
		 */
		public BitMask readMissingData(NetcdfFile ncfile, int key) throws IOException {

			String GroupName = String.format("ch%d",key);

			Variable var = ncfile.findVariable(GroupName + "_MissingData");


			if (var == null) {
				System.out.println("Variable MissingData not present in Glider file");

				return null;
			}else{
				System.out.println("Variable MissingData found in Glider file");
			}


			Array array = var.read();
			BitMask bits = new BitMask(array);


			return bits;
		}

	}
