package edu.gallalin.itsc.gliderobject;

import ucar.ma2.Array;

/**
 * This class defines and manages the use of bit masks within the glider object format.
 * 
 */
public class BitMask {

    /**
     * There is one row per line, with 8 pixels per byte. Pixel p lives in byte p/8 at bit p%8,
     * least significant bit first.
     */
    private byte[][] mBits;
    int mLines;
    int mPixels;

    /**
     * General constructor
     */
    public BitMask(){}

    /**
     * Constructor which creates a bit mask from the
     * array passed to it.
     * @param arr The array to make the bit mask from.
     */
    public BitMask(Array arr) {
        int[] shape = arr.getShape();
        mLines = shape[0];
        mPixels = shape[1];
        // The cast only succeeds for a 2-D byte array. Any other array type throws
        // ClassCastException.
        mBits = (byte[][])arr.copyToNDJavaArray();
    }

    /**
     * Constructor which creates and has the ability to store
     * a bit mask of the given size.
     * @param numLines     The number of lines or scan in image.
     * @param numPix       The number of pixels in the image
     */
    public BitMask(int numLines, int numPix) {
        mLines = numLines;
        mPixels = numPix;
        mBits = new byte[mLines][];
        for (int ind1=0; ind1 < mLines; ind1++) {
            // Rounds the row length up: 10 pixels need 2 bytes, and 16 pixels need exactly 2.
            if (mPixels%8 > 0)
                mBits[ind1] = new byte[mPixels/8+1];
            else
                mBits[ind1] = new byte[mPixels/8];
        }
    }

    /**
     * Retrieves the array that represents the bit mask
     * @return The array with the bit mask
     */
    public byte[][] getBits() {
        // Returns the internal array itself, so changes made through it change the mask.
        return mBits;        
    }

    /**
     * Method that is used to set the bit mask information
     * @param bits  The array that contains the mask information
     */
    public void setBits(byte[][] bits) {
        // Does not update mLines or mPixels to match the new array.
        mBits = bits;
    }

    /**
     * Method that sets a mask bit to high for the given pixel and scan
     * @param line  the line or scan of the pixel
     * @param pixel the pixel in the scan
     */
    public void setPixel(int line, int pixel) {
        byte mask = 1;
        // For example, pixel 13 is byte 1, bit 5, which gives mask 0x20.
        int shift = (pixel%8);
        mask = (byte)(mask << shift);
        mBits[line][pixel/8] = (byte)(mBits[line][pixel/8]|mask);
    }

    /**
     * Method that clears the mask or sets it to false for the given pixel and scan
     * @param line  The scan line number
     * @param pixel The pixel number in the scan
     */
    public void clearPixel(int line, int pixel) {
        byte mask = 1;
        int shift = (pixel%8);
        mask = (byte)~(mask << shift);
        mBits[line][pixel/8] = (byte)(mBits[line][pixel/8]&mask);
    }

    /**
     * Method to get the mask value(true or false) for the given pixel and scan
     * @param line  The scan line
     * @param pixel The pixel in the scan
     * @return Boolean true if the mask is set for that pixel
     */
    public boolean getPixel(int line, int pixel) {
        byte mask = 1;
        int shift = (pixel%8);
        mask = (byte)(mask << shift);
        // Bit 7 makes the byte negative, which is why the test is != 0 rather than > 0.
        byte value = (byte)(mBits[line][pixel/8]&mask);
        if (value != 0) return true;
        return false;
    }
    
}
