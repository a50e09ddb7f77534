/*
 * Reads the scan lines of a GSF file through a GliderBinaryIO stream and keeps the fields of the
 * most recent line for callers. init must run first to supply the header, stream and component
 * info. ReadLine then seeks when the read is not sequential and reads the scan time, the
 * per-version pixel bounds and the navigation points. It then reads each channel's pixels into
 * that GsfChannel's ChannelData, mapped through its lookup table or kept raw. GetLat and GetLon
 * build per-pixel positions from the navigation points on first use and reuse them until the next
 * read.
 */
package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.gliderobject.GliderBinaryIO;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class GsfScanLine {

    /**
     * Header fields drive every read: the pixel count, line count, offsets, version and navigation
     * layout all come from it.
     */
    GsfHeader Header;

    GliderBinaryIO fptr;
	
	/**
	 * Keyed by channel index, so ReadLine visits channels in ascending index order. The stream
	 * advances only over channels held in this map, so the map must describe the channel blocks
	 * stored in each line, in that order.
	 */
	Map<Integer,GsfChannel> Channels = new TreeMap<Integer,GsfChannel>();
	
    GsfComponent Components;
    
    float []SolarZenith;
    float []ViewZenith;
    float []Azimuth;
    float []Lat;
    float []Lon;
    float []Sunglint;
    byte []OlsonEcosystem; 
    byte []PercentWater; 
    byte []IGBPEcosystem;
    byte []Terrain;
    double ScanTime;
    float ScanAltitude;
    int CurrentLine = 0;
    /**
     * Starting two below CurrentLine means the first ReadLine is neither a repeat of a buffered
     * line nor a sequential read, so it always seeks.
     */
    int PreviousLine = -2;
    /**
     * Raw navigation points of the current line, one per NavPointInterval pixels starting at
     * StartNavPoint.
     */
    float []LatBuffer;
    float []LonBuffer;
    /**
     * Cleared by every fresh read and set by InterpolateLatLong, so positions are computed at most
     * once per line.
     */
    boolean LatLonInterpolated = false;
    boolean SolarAnglesCalculated;
    int LeftPixel;
    int RightPixel;
    int NadirPixel;
    float NadirLat;
    float NadirLon;
    int FileVersion;
    
    /********************** GetChannels**************************************/
    
    public Map<Integer,GsfChannel> GetChannels() {
        return Channels;
    }
    
 /********************** Setup*****************************************/
    public void init(GsfHeader header, GliderBinaryIO fp, GsfComponent comp){
        // Must be called before any read or navigation method, since all of them dereference these
        // fields.
        Header = header;
        fptr = fp;
        FileVersion= header.intVersion;
        Components = comp;

        return;
    }

 /********************** read line*****************************************/
   public  int ReadLine(boolean scaleFlag) throws IOException{
         int ind;      /* counter */
        int ind1;
        int intVersion;

        // Turns the version into an integer in hundredths. The 0.005 absorbs float error: 2.2
        // stored as 2.1999 gives 220.49 and truncates to 220, not 219. Version 1.3 gives 130 and
        // so does not read an altitude.
        intVersion = (int)((Header.FileVersionNumber + 0.005) * 100.);
        
        if (Header.ReadWriteFlag == GsfHeader.GSF_WRITE_ONLY) {
            System.out.println("GSFReadLine can only be used on a read only GSF file");
            System.exit(-1);
        }
        // The requested line is already in the buffers, for example after SkipLines(-1) right
        // after a read, so only the position advances.
        if (CurrentLine == PreviousLine) {
            CurrentLine++;
            return(Header.NPixelPerLine);
        }
        LatLonInterpolated = false;
        SolarAnglesCalculated = false;

        if ((CurrentLine - PreviousLine) != 1) {
            fptr.seek(Header.HeaderOffset + Header.fileOffset + CurrentLine * Header.LineOffset);
        }
        
        // Recorded before the data is read, so a later request for this same line is served from
        // the buffers.
        PreviousLine = CurrentLine;
        float []tempFlt;
        int []tempInt;
        ScanTime = fptr.readDouble(1)[0];
        ScanAltitude = 0;
        // The altitude float is present only in files after version 1.30; older files leave it 0.
        if(intVersion > 130){
            tempFlt = fptr.readFloat(1);
            ScanAltitude = tempFlt[0];
        }
        /* Version 2.0 and newer */
        LeftPixel = 0;
        // Defaults for files up to version 2.00: the full line, with the nadir just left of
        // centre, so 100 pixels give nadir 49.
        RightPixel = Header.NPixelPerLine-1;
        NadirPixel = (Header.NPixelPerLine/2)-1;
        // Newer files store explicit left, right and nadir pixels, and files after 2.20 also store
        // the nadir position.
        if (intVersion > 200) {
            tempInt = fptr.readInt(3);
            LeftPixel = tempInt[0];
            RightPixel = tempInt[1];
            NadirPixel = tempInt[2];
            /* Version 2.2 and newer */
            if (intVersion > 220) {
                tempFlt = fptr.readFloat(2);
                NadirLat = tempFlt[0];
                NadirLon = tempFlt[1];
            }    
        }

        // Latitudes and longitudes are stored as two separate blocks of NumNavPoints floats. With
        // no navigation points, the buffers keep the previous line's contents.
        if(Header.NumNavPoints > 0){
            tempFlt = fptr.readFloat(Header.NumNavPoints);
            LatBuffer = tempFlt.clone();
            tempFlt = fptr.readFloat(Header.NumNavPoints);
            LonBuffer = tempFlt.clone();
        }
        // Channel indices run 0 to MaxNumChan-1, and indices missing from the map are skipped
        // without touching the stream.
        for (ind = 0; ind < Header.MaxNumChan; ind++) {
            if(Channels.containsKey(ind)){
                switch (Channels.get(ind).Type) {
                    case GsfChannel.GSF_ONE_BYTE:
                        {
                           byte[] bBuf    = fptr.readByte(Header.NPixelPerLine);
                            for (ind1 = 0; ind1 < Header.NPixelPerLine; ind1++) {
                                // Masking makes the byte 0..255, so the LUT needs at least 256
                                // entries; byte -1 indexes entry 255. Unscaled reads keep the code.
                                Channels.get(ind).ChannelData[ind1] = scaleFlag ? Channels.get(ind).ChannelLUT[0x00ff & (bBuf[ind1])] : 0x00ff & (bBuf[ind1]);
                            }
                            break;
                        }
                    case GsfChannel.GSF_TWO_BYTES:
                        {
                            short[] sBuf    = fptr.readShort(Header.NPixelPerLine);
                            for (ind1 = 0; ind1 < Header.NPixelPerLine; ind1++) {
                                // Scaled two-byte reads need a lookup table of 65536 entries,
                                // because the masked code runs 0..65535.
                                Channels.get(ind).ChannelData[ind1] = scaleFlag ? Channels.get(ind).ChannelLUT[0x0000ffff & (sBuf[ind1])] : 0x0000ffff & (sBuf[ind1]);
                            }
                            break;
                        }
                    case GsfChannel.GSF_ONE_BYTE_NO_SCALE:
                        {
                            // No-scale types keep the raw unsigned code whatever scaleFlag says.
                            byte[] bBuf    = fptr.readByte(Header.NPixelPerLine);
                            for (ind1 = 0; ind1 < Header.NPixelPerLine; ind1++) {
                                Channels.get(ind).ChannelData[ind1] = 0x00ff & (bBuf[ind1]);
                            }
                            break;
                        }
                    case GsfChannel.GSF_FLOAT:
                        {
                            // Float channels are copied as stored, with no table lookup.
                            float[] fBuf    = fptr.readFloat(Header.NPixelPerLine);
                            for (ind1 = 0; ind1 < Header.NPixelPerLine; ind1++) {
                                Channels.get(ind).ChannelData[ind1] = fBuf[ind1];
                            }
                            break;
                        }
                    case GsfChannel.GSF_TWO_BYTES_NO_SCALE:
                        {
                            short[] sBuf    = fptr.readShort(Header.NPixelPerLine);
                            for (ind1 = 0; ind1 < Header.NPixelPerLine; ind1++) {
                                Channels.get(ind).ChannelData[ind1] = 0x0000ffff & (sBuf[ind1]);
                            }
                            break;
                        }    
                }
            }
        }
        // Leaves CurrentLine one past PreviousLine, so the next call reads sequentially without
        // seeking.
        CurrentLine++;
        return(Header.NPixelPerLine);
    }
/********************** read next scan line from a scaled file.*****************************************/
   
    public  int ReadLine() throws IOException{
        // With more than one component, no line is read and 0 is returned in place of a pixel
        // count.
        if (Components.numGSFComponents > 1) {
             if(Components.GSFComponent == null) {
                System.out.println("GSFReadLine: Error NULL GSFComponent");
                System.exit(-1);
            }
            return 0;  /* else ERROR */
        }  else {
            return(ReadLine(true));
        }
    }

/********************** read next scan line without scaling.*****************************************/
   
    public int ReadLineNoScale() throws IOException {
 
        if (Components.numGSFComponents > 1) {
            if(Components.GSFComponent == null) {
                System.out.println("GSFReadLineNoScale: Error NULL GSFComponent");
                System.exit(-1);
            }
            return(0);  /* else ERROR */
        } else {
            return(ReadLine(false));
        }
    }
    
/********************** Skip lines *****************************************/

    public int SkipLines(int Count){

        if (Header.ReadWriteFlag == GsfHeader.GSF_WRITE_ONLY) {
            System.out.println("SkipLines can only be used on a read only GSF file");
            System.exit(-1);
        }
        CurrentLine += Count;
        if (CurrentLine >= Header.NumLines) {
            CurrentLine = Header.NumLines;
            return(-1);
        }
        return(CurrentLine);
    }

    /********************** Set current line *****************************************/
    public int SetCurrentLine(int Count) {

        if (Header.ReadWriteFlag == GsfHeader.GSF_WRITE_ONLY) {
            System.out.println("GSFSetCurrentLine can only be used on a read only GSF file");
            System.exit(-1);
        }
        // Clamped to NumLines the same way as SkipLines, returning -1 at or past the end.
        CurrentLine = Count;
        if (CurrentLine >= Header.NumLines) {
            CurrentLine = Header.NumLines;
            return (-1);
        }
        return (CurrentLine);
    }
    
     /********************** Get current line *****************************************/
    public int GetCurrentLine() {
        return (CurrentLine);
    }
    
       /********************** Get scan time *****************************************/

    public double GetScanTime() {
        return (ScanTime);
    }
    
     /********************** Get Latitude *****************************************/

    public float[] GetLat() {
        // The first call after each read runs the interpolation; later calls return the same
        // arrays.
        if (LatLonInterpolated == false) {
            InterpolateLatLong();
        }
        
        return (Lat);
    }

    /********************** Get Longitude *****************************************/

    public float[] GetLon() {
        if (LatLonInterpolated == false) {
            InterpolateLatLong();
        }
        return (Lon);
    }
 
   private void InterpolateLatLong() {
        float dvalue;
        int start;
        int endCnt = 0;
        int i, j, k;
        int interval;

        // With no navigation points, every pixel gets the fill value -9999.
        if (Header.NumNavPoints <= 0) {
            for (i = 0; i < Header.NPixelPerLine; i++) {
                Lat[i] = Lon[i] = -9999.0f;
            }
            return;
        }

        start = Header.StartNavPoint;
        interval = Header.NavPointInterval;
        // The points are already one per pixel from pixel 0, so they are copied and only
        // NumNavPoints pixels are filled.
        if (start == 0 && interval == 1) {
            for (i = 0; i < Header.NumNavPoints; i++) {
                Lat[i] = LatBuffer[i];
                Lon[i] = LonBuffer[i];
            }
            LatLonInterpolated = true;
            return;
    }
    
        /* calculate the Latitude */
        dvalue = (LatBuffer[1] - LatBuffer[0]) / interval;

        /* extrapolate the leading pixels backwards from the starting Latitude value */
        Lat[start] = LatBuffer[0];
        // The slope of the first segment, extended back to pixel 0; this needs at least two
        // navigation points. With start 2, interval 4 and latitudes 10 and 14, the step is 1,
        // giving 8, 9, 10 for pixels 0 to 2.
        for (i = start - 1; i >= 0; i--) {
            Lat[i] = Lat[i + 1] - dvalue;
        }

        /* Now do all of the internal points */
        for (i = 0; i < (Header.NumNavPoints - 1); i++) {
            dvalue = (LatBuffer[i + 1] - LatBuffer[i]) / interval;
            // Fills the pixels after each point up to the next one, stopping at the line end. In
            // the example, pixels 3 to 6 get 11 to 14.
            for (j = (start + i * interval) + 1; j <= (start + (i + 1) * interval) && j < Header.NPixelPerLine; j++) {
                Lat[j] = Lat[j - 1] + dvalue;
            }
            // Ends one past the last filled pixel, where the trailing extrapolation starts with
            // the last segment's step.
            endCnt = j;
        }

    
        /* extrapolate the last pixels with the last Latitude step */
        for (k = endCnt; k < Header.NPixelPerLine; k++) {
            Lat[k] = Lat[k - 1] + dvalue;
        }
    
        /* Now do the Longitude */
        dvalue = (LonBuffer[1] - LonBuffer[0]);

        /* Check to see if the first segment of Longitude crosses the date line. */
        if (Math.abs(dvalue) > 180.0) {
            // A jump over 180 degrees means the segment crosses the date line, so the step is
            // taken the short way. With longitudes 179 and -179 and interval 4, the step is
            // (-358+360)/4 = 0.5.
            if (LonBuffer[0] > 0.0) {
                dvalue = (float) ((dvalue + 360.0) / interval);
            } else {
               dvalue = (float) ((dvalue - 360.0) / interval);
            }
        } else {
           dvalue /= interval;
        }
        
        /* extrapolate the leading pixels backwards from the starting Longitude value */
        Lon[start] = LonBuffer[0];
        // Backward steps can leave the -180..180 range, so each value is wrapped into it.
        for (i = start - 1; i >= 0; i--) {
                Lon[i] = Lon[i + 1] - dvalue;
                if (Lon[i] < -180.0) {
                    Lon[i] += 360.0f;
                }
                if (Lon[i] > 180.0) {
                    Lon[i] -= 360.0f;
                }
            }

            /* Now do all of the internal points  */
        for (i = 0; i < (Header.NumNavPoints - 1); i++) {
            dvalue = LonBuffer[i + 1] - LonBuffer[i];
            if (Math.abs(dvalue) > 180.0) {
                // A positive start crossing the line moves east. In the example, 179.5 and 180 are
                // followed by 180.5, which wraps to -179.5.
                if (LonBuffer[i] > 0.0) /* Going across the dateline, eastward		  */ {
                    dvalue = (float) ((dvalue + 360.0) / interval);

                    for (j = (start + i * interval) + 1; j <= (start + (i + 1) * interval) && j < Header.NPixelPerLine; j++) {
                        Lon[j] = Lon[j - 1] + dvalue;
                        if (Lon[j] > 180.0) {
                            Lon[j] -= 360.0f;
                        }
                    }
                } else /* Going across the dateline, westward	     */ {
                    dvalue = (float) ((dvalue - 360.0) / interval);

                    for (j = (start + i * interval) + 1; j <= (start + (i + 1) * interval) && j < Header.NPixelPerLine; j++) {
                        Lon[j] = Lon[j - 1] + dvalue;
                        if (Lon[j] < -180.0) {
                            Lon[j] += 360.0f;
                        }
                    }
                }
            } else {
                // Only segments that do not cross the date line update endCnt.
                dvalue /= interval;
                for (j = (start + i * interval) + 1; j <= (start + (i + 1) * interval) && j < Header.NPixelPerLine; j++) {
                    Lon[j] = Lon[j - 1] + dvalue;
                }
                endCnt = j;
            }
        }
        /* extrapolate the last pixels with the last Longitude step */
        for (k = endCnt; k < Header.NPixelPerLine; k++) {
            // Uses the last segment's step, wrapping each value back into -180..180.
            Lon[k] = Lon[k - 1] + dvalue;
            if (Lon[k] > 180.0) {
                Lon[k] -= 360.0f;
            }
            if (Lon[k] < -180.0) {
                Lon[k] += 360.0f;
            }
        }

        // Set only on the interpolating paths; the no-navigation branch returns without setting it
        // and refills the fill values on each call.
        LatLonInterpolated = true;
        return;
    }

}
