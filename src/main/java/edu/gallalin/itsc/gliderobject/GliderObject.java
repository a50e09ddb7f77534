package edu.gallalin.itsc.gliderobject;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import ucar.ma2.InvalidRangeException;
import ucar.nc2.NetcdfFile;
import ucar.nc2.NetcdfFileWriteable;

/**
 * \class GliderObject
 *  Class abstracts a NetCDF based Glider image object
 *
 */
public class GliderObject {
    /**
     * Image header
     */
    protected GliderHeader mHeader = new GliderHeader();
    /**
     * file descriptor
     */
    protected NetcdfFile mFptr = null;
    /**
     * array of channel objects contained in object.
     */
    protected Map<Integer, GliderChannel> mChannels = new TreeMap<Integer, GliderChannel> ();
    /**
     * image file name
     */
    protected String mImageFilename = null;

    /**
     * @return the mImageFilename
     */
    public String getImageFilename() {
        return mImageFilename;
    }

    /**
     * @return the mFptr
     */
    public NetcdfFile getNcfile() {
        return mFptr;
    }

    /**
     * @param ncfile Sets NetcdfFile object pointer to ncfile
     */
    public void setNcfile(NetcdfFile ncfile) {
        mFptr = ncfile;
    }

    /**
     * closes file and clears channel array
     */
    public void close() {
        try {
            // Close errors are only printed, and channels are cleared either way.
            closeNetcdf();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mChannels.clear();
    }

    /**
     * read in the netCDF headers and all the channel headers.
     */
    private void readHeaders() throws IOException {
        // A header read failure is thrown, so no channel is read with a stale count.
        mHeader.read(mFptr);
        int numberOfChannels = mHeader.getNumberOfChannels();
        // Channels are read by position 0..n-1 but stored under getKey(). All later lookups
        // (lat/lon/z, channelIndex) use that key, not the position.
        for(int chanIndex = 0; chanIndex < numberOfChannels; chanIndex++) {
            GliderChannel tempCh = new GliderChannel(chanIndex);
            try {
                tempCh.readHeader(mFptr);
                mChannels.put(tempCh.getKey(), tempCh);
            } catch (IOException e) {
                // The first channel header that fails ends the loop. Channels after it are missing
                // from mChannels, and get() returns null for their keys.
                break;
            }
        }
    }

    /**
     * open the file for read
     * 
     * @param filename Filename of NetCDF file to open.
     * @throws IOException when the file specified by filename cannot be found
     */
    public void openRead(String filename) throws IOException {
        System.out.println("openfile " + filename);
        mImageFilename = new String(filename);
        try {
            mFptr = NetcdfFile.open(filename);
        } catch (IOException ioe) {
            System.out.println("file " + filename + " not found");
            // The cause from NetcdfFile.open is replaced, and only the filename is reported.
            throw new IOException("Error, cannot open file " + filename);
        }
        // mChannels is not cleared before reading. Channels from a previous file stay unless their
        // keys are overwritten, so call close() between opens.
        readHeaders();
    }
        
    /**
     * close the netCDF link to file.
     * 
     * @throws IOException when the file cannot be closed.
     */
    public void closeNetcdf() throws IOException {
        try {
            if(mFptr != null)
                mFptr.close();
        } catch (IOException ioe) {
            throw new IOException("Error, cannot close file ");
        }
    }

    /**
     * open existing file for read/write
     * 
     * @param filename name of existing netCDF file to open
     * @throws IOException when file cannot be found
     */
    public void openWrite(String filename) throws IOException {
        mImageFilename = new String(filename);
        // The false flag turns off netCDF fill. Data not written later is left undefined.
        mFptr = NetcdfFileWriteable.openExisting(filename, false);
    }

    /**
     * open new file for read/write
     * 
     * @param filename name of netCDF file to create.
     * @throws IOException when file cannot be created
     */
    public void openCreate(String filename) throws IOException {
        mImageFilename = new String(filename);
        // The false flag turns off netCDF fill. Data not written later is left undefined.
        mFptr = NetcdfFileWriteable.createNew(filename, false);
    }

    /**
     * Get Image header class
     * 
     * @return instance of GliderHeader
     */
    public GliderHeader getHeader() {
        return mHeader;
    }

    /**
     * Convert the object to a Glider file. A GliderObject is already in Glider format; the
     * source-format subclasses do the converting.
     *
     * @param GliderFilename name of the output Glider file
     * @throws IOException when the source cannot be read or the output cannot be written
     */
    public void convertToGlider(String GliderFilename) throws IOException {
    }

    /**
     * Get the object's metadata.
     *
     * @return the image header, GliderHeader
     */
    public Object getMetadata() {
        return mHeader;
    }

    /**
     * Get the header metadata as a string.
     * 
     * @return the metadata in string format for string IO.
     */
    public String getImageMetadata() {
        return mHeader.getMetadata();
    }

    /**
     * get all channel metadata in string format.
     * 
     * @return string of metadata  for all channels in the object
     */
    public String getChannelMetadata() {
        StringBuffer sb = new StringBuffer();
        // TreeMap keys iterate in ascending order, so channel metadata appears sorted by key.
        Collection keys = mChannels.keySet();
        Iterator itr = keys.iterator();
        int key = 0;
        while(itr.hasNext()) {
            key = (Integer)itr.next();
            sb.append(mChannels.get(key).getMetadata());
        }
        return(sb.toString());
    }

    /**
     * get the entire object metadata in string format.
     * 
     * @return string of object metadata
     */
    public String getAllMetadata() {
        return "Glider Image Metadata:\n " + getImageMetadata() + getChannelMetadata();
    }

    /**
     * get all metadata from file.
     * 
     * @param filename name of NetCDF file to extract all metadata
     * @throws IOException when the file cannot be opened or is not in Glider format
     */
    public String getAllMetadata(String filename) throws IOException {
        openRead(filename);
        String metadata = getAllMetadata();
        // close() clears mChannels, so the object is empty after this call.
        close();
        return metadata;
    }

    /**
     * @return channel map of all channels in the object.
     */
    public Map<Integer, GliderChannel> getChannels() {
        return mChannels;
    }


    /** 
     * get Latitude channel  in scaled format.
     * 
     * @return scaled float array of lat channel data.
     */
    public float[] getLat() {
        try {
            // A negative channel number means latitude is not defined. A non-negative number
            // missing from mChannels throws NullPointerException, which is not caught.
            if(mHeader.getLatChan() < 0) {
                System.out.println("getLat: lat channel not defined");
                return(null);
            } else {
                return(mChannels.get(mHeader.getLatChan()).readScaledImage(mFptr));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return(null);
    }

    /**
     * get longitude channel  in scaled format.
     * 
     * @return scaled float array of log channel data.
     */
    public float[] getLon() {
        try {
            // A negative channel number means longitude is not defined. A non-negative number
            // missing from mChannels throws NullPointerException, which is not caught.
            if(mHeader.getLonChan() < 0) {
                System.out.println("getLon: lon channel not defined");
                return(null);
            } else {
                return(mChannels.get(mHeader.getLonChan()).readScaledImage(mFptr));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return(null);
    }

    /**
     * get scaled pixel value from Latitude channel.
     * 
     * @param line   line value of latitude to return
     * @param pixel  pixel value of latitude to return
     * @return float with scaled value of latitude at the pixel
     */
    public float getLat(int line, int pixel) {
        try {
            if(mHeader.getLatChan() < 0) {
                // -999 is returned both when no latitude channel is defined and when the read
                // fails.
                return -999;
            } else {
                return(mChannels.get(mHeader.getLatChan()).readScaledPixelValue(mFptr, line, pixel));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidRangeException e) {
            e.printStackTrace();
        }
        return -999;
    }

    /**
     * get scaled pixel value from longitude channel.
     * 
     * @param line  line value of longitude to return
     * @param pixel pixel value of longitude to return
     * @return      float value of scaled longitude at line and pixel
     */
    public float getLon(int line, int pixel) {
        try {
            if(mHeader.getLonChan() < 0) {
                // -999 is returned both when no longitude channel is defined and when the read
                // fails.
                return -999;
            } else {
                return(mChannels.get(mHeader.getLonChan()).readScaledPixelValue(mFptr, line, pixel));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidRangeException e) {
            e.printStackTrace();
        }
        return -999;
    }

    /**
     * get scaled pixel value from Z axis channel. Returns 0 when no Z axis
     * channel is defined.
     * 
     * @param line  Line value of z axis channel to return
     * @param pixel Pixel value of z axis channel to return
     * @return      float value of scaled z axis channel value
     */
    public float getZAxis(int line, int pixel) {
        try {
            if(mHeader.getZAxisChan() < 0) {
                // An undefined Z axis gives 0, but a read failure gives -999, so 0 may also be a
                // real value.
                return 0;
            } else {
                return(mChannels.get(mHeader.getZAxisChan()).readScaledPixelValue(mFptr, line, pixel));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidRangeException e) {
            e.printStackTrace();
        }
        return -999;
    }

    /** 
     * get latitude array in scaled format.
     * 
     * @param startLine  starting line of section to return
     * @param startPixel starting pixel of section to return
     * @param endLine    last line of section to return
     * @param endPixel   last pixel of section to return
     * @return float array containing latitudes in the section specified
     */
    public float[] getLat(int startLine, int startPixel, int endLine, int endPixel) {
        try {
            if(mHeader.getLatChan() < 0) {
                return(null);
            } else {
                return(mChannels.get(mHeader.getLatChan()).readScaledImage(mFptr, startLine, startPixel, endLine, endPixel));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidRangeException e) {
            e.printStackTrace();
        }
        return(null);
    }

    /**
     * get longitude array in scaled format.
     * 
     * @param startLine  starting line of section to return
     * @param startPixel starting pixel of section to return
     * @param endLine    last line of section to return
     * @param endPixel   last pixel of section to return
     * @return float array containing longitudes in the section specified
     */
    public float[] getLon(int startLine, int startPixel, int endLine, int endPixel) {
        try {
            if(mHeader.getLonChan() < 0) {
                return(null);
            } else {
                return(mChannels.get(mHeader.getLonChan()).readScaledImage(mFptr, startLine, startPixel, endLine, endPixel));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidRangeException e) {
            e.printStackTrace();
        }
        return(null);
    }

    /**
     * get z axis in scaled format.
     * 
     * @param startLine  starting line of section to return
     * @param startPixel starting pixel of section to return
     * @param endLine    last line of section to return
     * @param endPixel   last pixel of section to return
     * @return float array containing z axis values in the section specified
     */
    public float[] getZAxis(int startLine, int startPixel, int endLine, int endPixel) {
        try {
            if(mHeader.getZAxisChan() < 0) {
                return null;
            } else {
                return(mChannels.get(mHeader.getZAxisChan()).readScaledImage(mFptr, startLine, startPixel, endLine, endPixel));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidRangeException e) {
            e.printStackTrace();
        }
        return(null);
    }

    /**
     * Create an object containing only latitude and longitude channels.
     * 
     * @param filename output NetCDF filenamd of this object stub.
     * @throws IOException when the file cannot be created.
     * @throws InvalidRangeException when the output image writing fails.
     */
    private void dumpGliderStub(String filename) throws IOException, InvalidRangeException {
        NetcdfFileWriteable ncfile = NetcdfFileWriteable.createNew(filename, false);

        // Create header, modifying number of channels, and channel nums of lat and lon
        GliderHeader header = new GliderHeader(mHeader);
        header.setNumberOfChannels(2);
        header.setLatChan(mHeader.getLatChan());
        header.setLonChan(mHeader.getLonChan());
        header.write(ncfile);
        // Create lat/lon channel headers
        mChannels.get(mHeader.getLatChan()).writeHeader(ncfile, 0);
        mChannels.get(mHeader.getLonChan()).writeHeader(ncfile, 1);

        // create() must follow all header writes and precede the image and histogram writes.
        ncfile.create();

        // Write lat and lon channels
        float[] chan = mChannels.get(mHeader.getLatChan()).readScaledImage(mFptr);
        mChannels.get(mHeader.getLatChan()).writeImage(ncfile, chan, 0);
        mChannels.get(mHeader.getLatChan()).writeChannelHistogram(ncfile, 0);

        chan = mChannels.get(mHeader.getLonChan()).readScaledImage(mFptr);
        mChannels.get(mHeader.getLonChan()).writeImage(ncfile, chan, 1);
        mChannels.get(mHeader.getLonChan()).writeChannelHistogram(ncfile, 1);

        // Only the stub is closed, and mFptr remains open for the caller.
        ncfile.close();
    }

    /**
     * Write a single channel in ADaM binary image format, together with
     * a lat/lon stub file named filename + ".ghd".
     * 
     * @param filename       output filename to create
     * @param channelIndex   channel index of channel to write
     * @throws IOException          when the files cannot be created
     * @throws InvalidRangeException When the image cannot be written to the ADAM file.
     */
    public void gliderToAdamImage(String filename, int channelIndex) throws IOException, InvalidRangeException {
        // This is checked before anything is written, so an absent channel leaves no stub or image
        // file.
        if(!mChannels.containsKey(channelIndex)) {
            System.err.println("gliderToImg: channel " + channelIndex + " not present");
            throw new IOException();
        }
        System.out.println("Converting GSF channel index " + channelIndex + " to ADaM...");
        // Write out the header. Make sure we include any lat/lon channels
        dumpGliderStub(filename + ".ghd");
        File file = new File(filename);
        GliderBinaryIO binOut = null;

        // write out the binary image header and image data.
        try {
            binOut = new GliderBinaryIO(file, "rwd");
            int hdr[] = new int[4];
            hdr[0] = 43981; // magic number 0xABCD
            // Width goes before height. A reader of this format takes hdr[1]*hdr[2] floats after
            // the four header ints.
            hdr[1] = mChannels.get(channelIndex).getNumPix();
            hdr[2] = mChannels.get(channelIndex).getNumLines();
            hdr[3] = 1;
            binOut.writeInt(hdr, 4);

            // Write out the channel
            float[] channel = mChannels.get(channelIndex).readScaledImage(mFptr);
            // The whole channel is written in the order readScaledImage returns it, immediately
            // after the header.
            binOut.writeFloat(channel, channel.length);
            binOut.close();
        } catch (FileNotFoundException e) {
            // The original cause is discarded, and callers get an IOException with no message.
            throw new IOException();
        } catch (IOException e) {
            throw new IOException();
        }
    }

    /**
     * Create an Glider image file from a subclassed ADaM image, progagates proper
     * geolocation information from the passed in Glider object.
     * 
     * @param hdrFilename    Filename of glider header source
     * @param adamFilename   ADaM filename
     * @param outFilename    NetCDF file to create
     * @param label          Channel label to use
     * @param comment        Channel comment to use
     * @throws IOException   when the file cannot be created or opened.
     */
    public void adamImageToGlider(String hdrFilename, String adamFilename, String outFilename, String label, String comment) throws IOException {
        try {
            // This loads the header source into this object. mFptr stays open afterwards, because
            // the lat/lon images are read from it.
            openRead(hdrFilename);
            adamImageToGlider(adamFilename, outFilename, label, comment);
        } catch (FileNotFoundException e) {
            throw new IOException();
        } catch (IOException e) {
            throw new IOException();
        }
    }

    /**
     * Create an Glider image file from a subclassed ADaM image, progagates proper
     * geolocation information from passed in Glider object.
     * 
     * @param adamFilename  ADaM filename to convert
     * @param outFilename   NetCDF filename to create
     * @param label         Channel label to use
     * @param comment       Channel comment to use
     * @throws IOException  when the files cannot be opened or created.
     */
    public void adamImageToGlider(String adamFilename, String outFilename, String label, String comment) throws IOException {
        System.out.println("Converting ADaM file to Glider...");
        NetcdfFileWriteable ncOut;
        try {
            File adamFile = new File(adamFilename);
            GliderBinaryIO adamIn = new GliderBinaryIO(adamFile, "r");
            int[] hdr = adamIn.readInt(4).clone();
            // Magic number mismatch means the file has the other byte order
            if(hdr[0] != 43981) {
                // The magic number did not match, so the header was read in the wrong byte order.
                // Swap the ordering, rewind to offset 0 and read the four header ints again.
                // Reading on without the seek would take pixel data as header.
                adamIn.swapByteOrdering();
                adamIn.seek(0L);
                hdr = adamIn.readInt(4).clone();
            }
            // hdr[1] is the pixel count and hdr[2] the line count. The product is the number of
            // floats that follow the header, so it must come from the byte-order-checked header.
            float[] channel = adamIn.readFloat(hdr[1] * hdr[2]).clone();
            int numPix = hdr[1];
            int numLines = hdr[2];

            // scale spatial resolution according to new pixel measurement.
            float spatialResolution = mHeader.getSpatialResolution();
            if(mHeader.getNumPix() != numPix) {
                // Resolution is scaled by the ratio of source width to ADaM width. The cast to
                // float comes before the division, so 1000/300 does not truncate to 3. For 1000
                // source pixels at 0.5 and an ADaM width of 500: 1000/500*0.5 = 1.0.
                spatialResolution = (float) mHeader.getNumPix() / numPix * spatialResolution;
            }
            // Create an empty image
            ncOut = NetcdfFileWriteable.createNew(outFilename, false);

            // Write a GliderHeader
            GliderHeader newHeader = new GliderHeader(mHeader);
            // The output holds the new channel plus lat and lon. The lat/lon channel numbers are
            // copied unchanged from the source header.
            newHeader.setNumberOfChannels(3);
            newHeader.setLatChan(mHeader.getLatChan());
            newHeader.setLonChan(mHeader.getLonChan());
            newHeader.write(ncOut);

            // Create an empty channel
            GliderChannel newChan = new GliderChannel(0, 0,  0, 0, GliderChannel.FLOAT, "None", label, comment, 0,
                    spatialResolution, numPix, numLines);
            newChan.writeHeader(ncOut);
            // Create lat/lon channel headers
            mChannels.get(mHeader.getLatChan()).writeHeader(ncOut, 1);
            mChannels.get(mHeader.getLonChan()).writeHeader(ncOut, 2);
            // create() ends netCDF define mode. Every header (the new channel and lat/lon) must be
            // written before it, and every image write after it.
            ncOut.create();

            // Write out the ADaM channel
            newChan.writeImage(ncOut,channel);
            // The histogram is filled from the ADaM data before it is written, so the stored
            // histogram reflects the new channel.
            newChan.getChannelHistogram().increment(channel);
            newChan.writeChannelHistogram(ncOut);

            // Write out the lat/lon image channels
            float chan[] = mChannels.get(mHeader.getLatChan()).readScaledImage(mFptr);
            mChannels.get(mHeader.getLatChan()).writeImage(ncOut, chan, 1);
            mChannels.get(mHeader.getLatChan()).writeChannelHistogram(ncOut,1);

            chan = mChannels.get(mHeader.getLonChan()).readScaledImage(mFptr);
            mChannels.get(mHeader.getLonChan()).writeImage(ncOut, chan, 2);
            mChannels.get(mHeader.getLonChan()).writeChannelHistogram(ncOut,2);
            
            adamIn.close();
            ncOut.close();
        } catch (FileNotFoundException e) {
            throw new IOException();
        } catch (IOException e) {
            throw new IOException();
        } catch (InvalidRangeException e) {
            // A range error leaves the output incomplete, so it is thrown to the caller.
            throw new IOException(e);
        }
    }

    /**
     * Create an ARFF file.  The channels to print
     * are in the channelIndex list.  Optionally a class attribute is added for supervised
     * learning.  If the classAtt is null, an attribute titled 'class' is added for supervised
     * learning with a value of zero.  Format of the data can be binary or ASCII text
     * as selected by binaryFlag.
     *
     * @param filename       ARFF filename of output filename
     * @param channelIndex   Index to channels to include in output matrix
     * @param classAtt       name of supervised attribute
     * @param binaryFlag     true=binary false=ASCII
     * @param normalizeFlag  Flag to determine whether to scale data points for channels from 0 to 1.
     * @throws IOException         when the files cannot be created.
     * @throws InvalidRangeException when the file will not write.
     */
    public void gliderToArff(String filename, int channelIndex[], String classAtt, boolean binaryFlag, boolean normalizeFlag) throws IOException, InvalidRangeException {
        // The stub name is always filename + ".ghd".
        gliderToArff(filename, filename + ".ghd", channelIndex, classAtt, binaryFlag, normalizeFlag);
    }

    /**
     * open an output ouput stream. Used for writing binary/dataformat dependent byte streams.
     * 
     * @param name output filename
     * @return     output stream
     * @throws     Exception when the file cannot be created
     */
    private static DataOutputStream openOutputStream(String name) throws Exception {
        DataOutputStream out = null;

        File file = new File(name);
        out = new DataOutputStream(
                new BufferedOutputStream( new FileOutputStream( file ) ) );
        return out;
    }
    /**
     * Create an ARFF file.  The channels to print
     * are in the channelIndex list.  Optionally a class attribute is added for supervised
     * learning.  If the classAtt is null, an attribute titled 'class' is added for supervised
     * learning with a value of zero.  Format of the data can be binary or ASCII text
     * as selected by binaryFlag.
     * <p>
     * Each attribute is specified as 'chxx:min:max' where xx is the channel index. Class attribute,
     * if used, is in addition, upon reading the dataset the channels and the class attribute
     * can be separated according to the channel lineage.
     * 
     * @param filename       ARFF data matrix filename
     * @param stubname       stub filename of written image header file
     * @param channelIndex   Index to channels to include in output matrix
     * @param classAtt       name of supervised attribute
     * @param binaryFlag     true=binary false=ASCII
     * @param normalizeFlag  Flag to determine whether to scale data points for channels from 0 to 1.
     * 
     * @throws IOException         when the files cannot be created.
     * @throws InvalidRangeException when the file will not write.
     */
    public void gliderToArff(String filename, String stubname, int channelIndex[], String classAtt, boolean binaryFlag, boolean normalizeFlag) throws IOException, InvalidRangeException {
        File file = new File(stubname);
        // Any old stub is removed first, even if the channel check below then fails.
        if(file.exists()) {
            file.delete();
        }

        // Figure out if we are using a supervised learning class attribute
        String classAttribute;
        // A null classAtt falls back to the attribute name "class".
        if(classAtt == null) {
            classAttribute = "class";
        }
        else {
            classAttribute = classAtt;
        }

        // Check if the channels exist
        for(int i = 0; i < channelIndex.length; i++) {
            if(!mChannels.containsKey(channelIndex[i])) {
                System.err.println("gliderToImg: channel " + channelIndex[i] + " not present");
                throw new IOException();
            }
        }

        // Create the header file
        dumpGliderStub(stubname);

        file = new File(filename);
        // Delete output file if it exists
        if(file.exists()) {
            // The old output is deleted, so a failure below leaves no file or a partial one rather
            // than stale data.
            file.delete();
        }
        GliderBinaryIO binOut = null;
        OutputStreamWriter out = null;

        // set up references to line/pixel values
        int numLines = mHeader.getNumLines();
        int numPix = mHeader.getNumPix();

        try {
            if(binaryFlag) {
                // Use a binary file for output
                binOut = new GliderBinaryIO(file, "rwd");
            }
            else {
                // Standard formatted output
                // Open the file for writing
                FileOutputStream fos = new FileOutputStream(filename);
                out = new OutputStreamWriter(fos, "UTF-8");
            }

            // Write out the arff header
            // Header string
            String relationName = String.format("GSFImage_%d_%d_1", numPix, numLines);
            if(binaryFlag) {
                int[] hdr = new int[5];
                hdr[0] = 0x9753; //! Magic number for ARFF files
                hdr[1] = channelIndex.length+1; // !< Total number of columns
                hdr[2] = channelIndex.length; // !< Number of numeric columns
                hdr[3] = channelIndex.length;  //!< Number of @data rows
                // This is the number of pixels, one data row each. For 512x256 it is 131072, and
                // it is int arithmetic, so it wraps past 2^31-1.
                hdr[4] = numPix*numLines; //!< Number of rows of data
                binOut.writeInt(hdr,5);

                // Write relation info
                binOut.writeBytes("Relation");
                binOut.writeInt(relationName.length());
                binOut.writeBytes(relationName);
            }
            else {
                relationName = String.format("@RELATION %s\n",relationName);
                out.write(relationName);
            }
            // Create attribute information, we write 'chxx:min:max' for the min/max of the channel if normalized
            // hold min/max for normalization
            float min = 0, max = 0;
            for(int attr = 0; attr < channelIndex.length; attr++) {
                // If normalize flag is set
                if(normalizeFlag) {
                    // get the normalization min/max from the histograms if available.
                    if(mChannels.get(channelIndex[attr]).getChannelHistogram() != null) {
                        min = mChannels.get(channelIndex[attr]).getChannelHistogram().getMin();
                        max = mChannels.get(channelIndex[attr]).getChannelHistogram().getMax();
                    }
                    else {
                        // otherwise use the min/max
                        min = mChannels.get(channelIndex[attr]).getMin();
                        max = mChannels.get(channelIndex[attr]).getMax();
                    }
                }
                // %f gives six decimals in the default locale. Channel 3 with range 0..1 gives
                // "ch3:0.000000:1.000000".
                relationName = String.format("ch%d:%f:%f",channelIndex[attr],min,max);
                if(binaryFlag) {
                    binOut.writeInt(0); // 0 for numeric
                    binOut.writeInt(relationName.length());
                    binOut.writeBytes(relationName);
                }
                else {
                    // ASCII
                    relationName = String.format("@ATTRIBUTE %s NUMERIC\n",relationName);
                    out.write(relationName);
                }
            }
            // Write class column
            if(!binaryFlag) {
                relationName = String.format("@ATTRIBUTE %s NUMERIC\n",classAttribute);
                out.write(relationName);
                // write the  data directive
                out.write("@DATA\n");
            }
            else {
                binOut.writeInt(0); // Attribute type
                // Attribute name
                binOut.writeInt(classAttribute.length());
                binOut.writeBytes(classAttribute);
            }
            // Assume all image channels are at the same resolution
            float[][] lineBuf = new float[channelIndex.length][];
            // Each pixel takes channelIndex.length + 1 slots, and the last slot is for the class
            // column. Only chan < channelIndex.length is ever stored, so the class slot keeps
            // Java's initial 0. For 3 channels, pixel 2, channel 1 lands at 2*4+1 = 9.
            float[] pixelBuf = new float[numPix*(channelIndex.length+1)];
            // Write the data

            String outLine = null;
            for(int line = 0; line < numLines; line++) {
                // read the line of data from each of the output channels scaled
                for(int i = 0; i < channelIndex.length; i++) {
                    // Each listed channel is read once per line. lineBuf[i] is replaced on every
                    // line.
                    lineBuf[i] = mChannels.get(channelIndex[i]).readScaledLine(mFptr, line);
                }
                if(line % 10 == 0) // Print an occasional line counter so we know how far are
                    System.out.println("line " + line);
                // buffer is empty for ASCII output
                if(!binaryFlag)
                    outLine = "";
                // for each pixel
                for(int pixel = 0; pixel < numPix; pixel++) {
                    for(int chan = 0; chan < channelIndex.length; chan++) {
                        // if the normalize flag is set,
                        if(normalizeFlag) {
                            float minValue, maxValue;
                            // Check for a histogram, use the histograms data range if present.
                            if(mChannels.get(channelIndex[chan]).getChannelHistogram() != null) {
                                minValue = mChannels.get(channelIndex[chan]).getChannelHistogram().getMin();
                                maxValue = mChannels.get(channelIndex[chan]).getChannelHistogram().getMax();
                            }
                            else {
                                // If histogram not present, use the data range stored in the header.
                                minValue = mChannels.get(channelIndex[chan]).getMin();
                                maxValue = mChannels.get(channelIndex[chan]).getMax();
                            }
                            // If the range is defined, scale the data to zero-one inclusive.
                            if(minValue < maxValue) {
                                pixelBuf[pixel*(channelIndex.length + 1)+chan] = (lineBuf[chan][pixel] - minValue)/(maxValue - minValue);
                            }
                            else {
                                // if range undefined, return the value.
                                pixelBuf[pixel*(channelIndex.length + 1)+chan] = lineBuf[chan][pixel];
                            }
                        }
                        else {
                            // store the scaled data pixel in the write buffer
                            pixelBuf[pixel*(channelIndex.length + 1)+chan] = lineBuf[chan][pixel];
                        }
                        // if ASCII output, append to end of line buffer.
                        if(!binaryFlag) {
                            // Each channel value is width 10 with six decimals, followed by a
                            // comma. The class value appended next is always 0.
                            out.write(String.format("%10f,",pixelBuf[pixel*(channelIndex.length + 1)+chan]));
                        }
                    }
                    // If using the class attribute, and ASCII output, write zero value.
                    if(!binaryFlag) {
                        // The class column is always 0 in ASCII output, whatever classAtt names.
                        out.write(" 0\n");
                    }
                }
                // Write binary channel data
                if(binaryFlag) {
                    // There is one write per line, covering numPix rows of channelIndex.length + 1
                    // floats each.
                    binOut.writeFloat(pixelBuf, (numPix)*(channelIndex.length + 1));
                }
            }
            // Output is closed only on the success path.
            if(binaryFlag) {
                // Close the buffers.
                binOut.close();
            }
            else {
                // Close the buffers.
                out.close();
            }
        } catch (FileNotFoundException e) {
            // File failed to open, throw an exception.
            throw new IOException();
        } catch (IOException e) {
            // File failed to open, throw an exception.
            throw new IOException();
        }
    }
}
