package edu.gallalin.itsc.gliderobject;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 *
 * This class extends the RandomAccessFile class to provide the added functionality needed by the GSF format.
 */
public class GliderBinaryIO extends RandomAccessFile {

    /**
     * When false, bytes stay in file order and the ByteBuffer views decode them big-endian. When
     * true, every multi-byte value is reversed on read and on write.
     */
    boolean SwapFlag=false;
    File fptr;
    int bufferSize = 10000;
    /**
     * One buffer serves every read, write and parse, so each call overwrites what the previous one
     * left. The typed arrays below are likewise reused and returned, and they can be longer than
     * the last Count; only the first Count entries belong to the latest call.
     */
    ByteBuffer Buffer = ByteBuffer.allocate(bufferSize);
    /**
     * Byte count of the last file read. parseBytes and the get methods size their results from it,
     * not from their argument.
     */
    int BytesRead;
    byte[] BufferB = new byte[1];
    int[] BufferI = new int[1];
    short[] BufferS = new short[1];
    long[] BufferL = new long[1];
    float[] BufferF = new float[1];
    double[] BufferD = new double[1];


    /**
     * Basic constructor that calls it's RandomAccessFile parent constructor.
     * @param fp    The file pointer of the file to be opened.
     * @param mode  The mode by which to open the file.
     * @throws FileNotFoundException    Exception thrown when file not found.
     */
    public GliderBinaryIO(File fp, String mode) throws FileNotFoundException {
        super(fp, mode);
    }

    /**
     * Method to set the byte swapping flag to the opposite
     * of it's current state.
     */
    public void swapByteOrdering() {
        SwapFlag = !SwapFlag;
    }

    /**
     * Method that grows the size of the buffer if the
     * given number of bytes does not fit the current size.
     * @param Size          The size in bytes of the data value we are reading
     * @param Count         The number of data values we are reading.
     */
    private void checkSize(int Size, int Count) {
        // The buffer only grows and never shrinks. The replacement starts empty, so any earlier
        // contents are dropped.
        if (Size*Count > Buffer.capacity()) {
            Buffer = ByteBuffer.allocate(Size*Count);
            bufferSize = Size*Count;
        }
    }

    /**
     * Method that reads the given number of items into the Buffer
     * which is of the type byte or String,
     * and in the case of other data types, checks to see if the 
     * byte order needs to be flipped and then flips it.
     * @param Size              The size in bytes of the data we are reading
     * @param Count             The number of data values of type Size to read
     * @return int              This method returns the number of bytes read.
     * @throws IOException      The read method throws this exception if the operation cannot be complete.
     * @throws EOFException     The read method throws this exception if it runs into the end of file.
     */
    public int read(int Size, int Count) throws IOException, EOFException {

        checkSize(Size,Count);
        // Position goes back to 0. The read below fills the backing array directly without moving
        // the position, so the typed views later start at the first byte.
        Buffer.clear();

        BytesRead = super.read(Buffer.array(), 0, Size*Count);

        // Single bytes skip the end-of-file checks, and a short or negative count goes straight
        // back to the caller.
        if (Size == 1) return BytesRead; 
        // End of file or a partial multi-byte read throws, so callers never decode a stale or
        // truncated value.
        if (BytesRead < Size*Count)
            throw new EOFException("GsfRead: unexpected end of file");        

        if (SwapFlag)  {  // is the byte order swapping on , if so , reverse the bytes
            // Reverses each Size-byte value in place: with Size 4, bytes 01 02 03 04 become 04 03
            // 02 01.
            for (int ind1=0; ind1<Count*(Size); ind1+=Size) {
                for (int ind2=0; ind2<Size/2; ind2++) {
                    byte tempByte = Buffer.array()[ind1+ind2]; // switch the beginning with end byte
                    Buffer.array()[ind1+ind2] = Buffer.array()[ind1+Size-1-ind2];
                    Buffer.array()[ind1+Size-1-ind2] = tempByte;
                }
            }
            
        }
        return BytesRead;
    }



    /**
     * Method to read a string that is terminated by a null character.
     * @param Count is the maximum length of the string to be read.
     * @return Returns the String that was read.
     * @throws IOException    The method throws this exception if any general IO problem occurs
     * @throws EOFException   The method throws this exception if it runs into the end of file
     */
    public String readStringNull(int Count) throws IOException, EOFException {
        int index=0;

        read(1,Count);
        // End of file before any byte yields an empty string, while fewer than Count bytes throws.
        if (BytesRead < 0) return "";
        if (BytesRead < Count)
            throw new EOFException("readStringNull: unexpected end of file");
        
        // search till I find the first null character and then only return from this position
        for (int ind=0; ind < Count && Buffer.array()[ind]!=0 ; ind++) index++;

        // Keeps only the text before the first zero byte within Count. Bytes 'A','B',0,'C' give
        // "AB", and a leading zero gives "".
        return new String(Buffer.array(), 0, index); // get the string value
    }

    /**
     * Method that returns the values read in as bytes
     * @param Count The number of values to read as bytes
     * @return Array of bytes that are read in.
     * @throws EOFException
     * @throws IOException
     */
    public byte[] readByte(int Count) throws EOFException, IOException{
        read(1,Count);
        if (BytesRead < Count)
            throw new EOFException("readByte: unexpected end of file");
        if (Count > BufferB.length) BufferB = new byte[Count];
        // Buffer.get advances the buffer position, and the next read resets it with clear.
        Buffer.get(BufferB, 0, Count);

        return BufferB;
    }

    /**
     * Method that returns the values read in as signed short integers
     * @param Count The number of values to read as short integers
     * @return      Array of short integers
     * @throws IOException
     */
    public short[] readShort(int Count) throws IOException {
        read(2,Count);
        if (Count > BufferS.length) BufferS = new short[Count];
        // The view starts at the current position, which is 0 after read, and uses the buffer's
        // big-endian order. Swapping, if on, already happened in read.
        Buffer.asShortBuffer().get(BufferS, 0, Count);
 
        return BufferS;
    }

    /**
     * Method that returns the values read in as signed integers
     * @param Count The number of values to read as integers
     * @return      Array of integers
     * @throws IOException
     */
    public int[] readInt(int Count) throws IOException {
        read(4,Count);
        if (Count > BufferI.length) BufferI = new int[Count];
        Buffer.asIntBuffer().get(BufferI, 0, Count);

        return BufferI;
    }

    /**
     * Method that returns the values read in as signed long integers
     * @param Count The number of values to read as long integers
     * @return      Array of long integers
     * @throws IOException
     */
    public long[] readLong(int Count) throws IOException {
        read(8,Count);
        if (Count > BufferL.length) BufferL = new long[Count];
        Buffer.asLongBuffer().get(BufferL, 0, Count);

        return BufferL;
    }

    /**
     * Method that returns the values read in as Float
     * @param Count The number of values to read as Float
     * @return      Array of Floats
     * @throws IOException
     */
    public float [] readFloat(int Count) throws IOException{
        read(4,Count);
        if (Count > BufferF.length) BufferF = new float[Count];
        Buffer.asFloatBuffer().get(BufferF, 0, Count);

        return BufferF;
    }

    /**
     * Method that returns the values read in as Double
     * @param Count The number of values to read as Double
     * @return      Array of Doubles
     * @throws IOException
     */
    public double [] readDouble(int Count) throws IOException{
        read(8,Count);
        if (Count > BufferD.length) BufferD = new double[Count];
        Buffer.asDoubleBuffer().get(BufferD, 0, Count);

        return BufferD;
    }

    /**
     * This method writes the given buffer to the RandomAccessFile.
     * Parsing of the data values for byte order must take place
     * before calling this method.
     * @param Size              The size in bytes of each data item
     * @param Count             The number of items in the buffer
     * @throws IOException      If there is a problem with the writing of the file.
     */
    void write(int Size, int Count) throws IOException {

        // The swap is done in place, so after writing, Buffer holds file-order bytes rather than
        // the caller's values. Single-byte writes are never swapped.
        if (Size != 1 && SwapFlag)  {
            for (int ind1=0; ind1<Count*(Size); ind1+=Size) {
                for (int ind2=0; ind2<Size/2; ind2++) {
                    byte tempByte = Buffer.array()[ind1+ind2]; // switch the beginning with end byte
                    Buffer.array()[ind1+ind2] = Buffer.array()[ind1+Size-1-ind2];
                    Buffer.array()[ind1+Size-1-ind2] = tempByte;
                }
            }
            super.write(Buffer.array(), 0, Size*Count);
        }  else super.write(Buffer.array(), 0, Size*Count);
    }

    /**
     * Method that writes the given values to the file as bytes
     * @param outBuffer The array of byte values.
     * @param Count     The number of bytes to write
     * @throws IOException
     */
    public void writeByte(byte outBuffer[], int Count) throws IOException{
        checkSize(1,Count);
        Buffer.clear();
        // put advances the position, but write sends the backing array from index 0 regardless.
        Buffer.put(outBuffer, 0, Count);

        write(1,Count);
    }

    /**
     * Method that writes the given values to the file as signed short integers
     * @param outBuffer The array of short values.
     * @param Count     The number of short integer values to write
     * @throws IOException
     */
    public void writeShort(short outBuffer[], int Count) throws IOException{
        checkSize(2,Count);
        Buffer.clear();
        // Only the first Count values are put, so a longer array still fits the buffer.
        Buffer.asShortBuffer().put(outBuffer, 0, Count);

        write(2,Count);                            
    }

    /**
     * Method that writes the given values to the file as signed integers
     * @param outBuffer The array of integers.
     * @param Count     The number of integers to write
     * @throws IOException
     */
    public void writeInt(int outBuffer[], int Count) throws IOException{
        checkSize(4,Count);
        Buffer.clear();
        Buffer.asIntBuffer().put(outBuffer, 0, Count);

        write(4,Count);
    }

    /**
     * Method that writes the given values to the file as signed long integers
     * @param outBuffer The array of long integers.
     * @param Count     The number of long integers to write
     * @throws IOException
     */
    public void writeLong(long outBuffer[], int Count) throws IOException{
        checkSize(8,Count);
        Buffer.clear();
        Buffer.asLongBuffer().put(outBuffer, 0, Count);

        write(8,Count);
    }

    /**
     * Method that writes the given values to the file as float values
     * @param outBuffer The array of float values.
     * @param Count     The number of float values to write
     * @throws IOException
     */
    public void writeFloat(float outBuffer[], int Count) throws IOException{
        checkSize(4,Count);
        Buffer.clear();
        Buffer.asFloatBuffer().put(outBuffer, 0, Count);

        write(4,Count);
    }

    /**
     * Method that writes the given values to the file as double values
     * @param outBuffer The array of double values.
     * @param Count     The number of double values to write
     * @throws IOException
     */
    public void writeDouble(double outBuffer[], int Count) throws IOException{
        checkSize(8,Count);
        Buffer.clear();
        Buffer.asDoubleBuffer().put(outBuffer, 0, Count);

        write(8,Count);
    }

  /**
    * This code parses and swaps the bytes of the input buffer so
    * they are readable on this platform.
    * @param  buf  The byte buffer to be parsed and swapped.
    * @param Size  The size in bytes of the data values we have
    * @return int  Returns the number of data values that are in the input buffer.
    */
    private int parseBytes(ByteBuffer buf, int Size) {

        // Count comes from the last file read, not from the size of buf. BytesRead 10 with Size 4
        // gives Count 2, and the two trailing bytes are ignored.
        int Count = BytesRead/Size;
        Buffer.clear();
        checkSize(Size,Count);
        
        if (SwapFlag) { // is the byte order swapping on
            for (int ind1=0; ind1<Count*(Size); ind1+=Size) {
                for (int ind2=0; ind2<Size/2; ind2++) {
                    // Copies the bytes reversed from buf into Buffer, so buf itself is left
                    // unchanged.
                    Buffer.array()[ind1+ind2] = buf.array()[ind1+Size-1-ind2];
                    Buffer.array()[ind1+Size-1-ind2] = buf.array()[ind1+ind2];
                    }
                }
            return Count;               
        }

        // With no swap, the bytes are copied in their original order.
        for (int ind1=0; ind1<Count*(Size); ind1++) {
            Buffer.array()[ind1] = buf.array()[ind1];
        }
        return Count;

    }

    /**
     * Method that takes in a byte buffer and returns the converted byte values as signed short integers
     * @param buf   The buffer of byte values
     * @return      Array of short values that are parsed to prepare them for this platform.
     */
    public short[] bufferShort(ByteBuffer buf) {

        int Count;

         Count = parseBytes(buf,2);

        if (Count > BufferS.length) BufferS = new short[Count];
        Buffer.asShortBuffer().get(BufferS, 0, Count);

        return BufferS;
     }

    /**
     * Method that takes in a byte buffer and returns the converted byte values as signed integers
     * @param buf   The buffer of byte values
     * @return      Array of integer values that are parsed to prepare them for this platform.
     */
    public int[] bufferInt(ByteBuffer buf) {
        
        int Count;
        
        Count = parseBytes(buf,4);
        if (Count > BufferI.length) BufferI = new int[Count];
        Buffer.asIntBuffer().get(BufferI, 0, Count);

        return BufferI;
    }

    /**
     * Method that takes in a byte buffer and returns the converted byte values as signed long integers
     * @param buf   The buffer of byte values
     * @return      Array of long integer values that are parsed to prepare them for this platform.
     */
    public long[] bufferLong(ByteBuffer buf) {
         
        int Count;
        
        Count = parseBytes(buf,8);

        if (Count > BufferL.length) BufferL = new long[Count];
        Buffer.asLongBuffer().get(BufferL, 0, Count);

        return BufferL;
    }

    /**
     * Method that takes in a byte buffer and returns the converted byte values as float values
     * @param buf   The buffer of byte values
     * @return      Array of float values that are parsed to prepare them for this platform.
     */
    public float[] bufferFloat(ByteBuffer buf) {

        int Count;
        
        Count = parseBytes(buf,4);

        if (Count > BufferF.length) BufferF = new float[Count];
        Buffer.asFloatBuffer().get(BufferF, 0, Count);

        return BufferF;
    }

    /**
     * Method that takes in a byte buffer and returns the converted byte values as double values
     * @param buf   The buffer of byte values
     * @return      Array of double values that are parsed to prepare them for this platform.
     */
    public double[] bufferDouble(ByteBuffer buf) {

        int Count;
        
        Count = parseBytes(buf,8);

        if (Count > BufferD.length) BufferD = new double[Count];
        Buffer.asDoubleBuffer().get(BufferD, 0, Count);

        return BufferD;
    }

    /**
     * Gets a byte value read from the file.
     * @return Array of bytes from the last read from the file.
     */
    public byte[] getByte() {

        int Count=BytesRead;
        if (Count > BufferB.length) BufferB = new byte[Count];
        // getByte moves the buffer position by Count. The typed get methods build views from the
        // current position, so after getByte they read from where it stopped.
        Buffer.get(BufferB, 0, Count);

        return BufferB;
    }

    /**
     * Gets the converted signed short integer values from the Buffer
     * @return Array of signed short values in the last read buffer.
     */
    public short[] getShort() {

        int Count=BytesRead/2;
        if (Count > BufferS.length) BufferS = new short[Count];
        // Decodes the bytes left in Buffer by the last read or parse without reading the file
        // again. A trailing partial value, such as the fifth byte when reading shorts, is dropped.
        Buffer.asShortBuffer().get(BufferS, 0, Count);

        return BufferS;
    }

    /**
     * Gets the converted integer values from the last read
     * @return Array of integer values from the last file read
     */
    public int[] getInt() {

        int Count=BytesRead/4;
        if (Count > BufferI.length) BufferI = new int[Count];
        Buffer.asIntBuffer().get(BufferI, 0, Count);

        return BufferI;

    }

    /**
     * Method to get the long integer values from the last read and returns them.
     * @return Array of long integer values from the last read.
     */
    public long[] getLong() {

        int Count=BytesRead/8;
        if (Count > BufferL.length) BufferL = new long[Count];
        Buffer.asLongBuffer().get(BufferL, 0, Count);

        return BufferL;

    }

    /**
     * Get the converted signed float values in the Buffer
     * @return      Returns an array of values read.
     */
    public float[] getFloat(){
   
        int Count=BytesRead/4;
        if (Count > BufferF.length) BufferF = new float[Count];
        Buffer.asFloatBuffer().get(BufferF, 0, Count);

        return BufferF;
    }

    /**
     * Gets the converted double values from the last read from the file.
     * @return      Array of converted double values from the last read.
     */
    public double[] getDouble() {

        int Count=BytesRead/8;
        if (Count > BufferD.length) BufferD = new double[Count];
        Buffer.asDoubleBuffer().get(BufferD, 0, Count);

        return BufferD;
    }
}
