package edu.gallalin.itsc.modisobject;

import edu.gallalin.itsc.gliderobject.GliderNavigate;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import ucar.ma2.Array;
import ucar.ma2.ArrayShort;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Attribute;
import ucar.nc2.Dimension;
import ucar.nc2.NetcdfFile;
import ucar.nc2.Variable;

/**
 * ModisChannels is the class used for extracting the various MODIS channels.
 * 
 */
public class ModisChannels extends ModisMetadata {

    static final int REFLECTIVE_BAND = 1;
    static final int EMISSIVE_BAND = 2;
    static final double deg2rad = 0.01745329251994329509;

    /**
     * An array of wavelengths
     */
    static final float[] wavelength = {
        0.645f, 0.858f, 0.469f, 0.555f, 1.24f,
        1.64f, 2.13f, 0.412f, 0.443f, 0.488f,
        0.531f, 0.551f, 0.667f, 0.667f, 0.678f,
        0.678f, 0.748f, 0.869f, 0.905f, 0.936f,
        0.940f, 1.37f, 3.75f, 3.96f, 3.96f,
        4.05f, 4.47f, 4.51f, 6.72f, 7.33f,
        8.55f, 9.73f, 11.03f, 12.02f, 13.34f,
        13.64f, 13.94f, 14.24f, 1.375f
    };

    /**
     * An array of wavelength Names
     */
    static final String[] band_names = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "10",
        "11", "12", "13lo", "13hi", "14lo", "14hi",
        "15", "16", "17", "18", "19", "26", "20", "21",
        "22", "23", "24", "25", "27", "28", "29", "30",
        "31", "32", "33", "34", "35", "36", "EV_Band26"
    };

    /**
     * map of MODIS channel descriptors
     */
    private Map<Integer, ModisHDFChannel> mChannelHDF = new TreeMap<Integer, ModisHDFChannel>();
    /**
     * number of MODIS channels processed, used to fill next channeld descriptor
     */
    private int mNumChannels = 0;

    /**
     * fetch theset of HDF channel descriptors
     *
     * @return HDF channel descriptor
     */
    public Map<Integer, ModisHDFChannel> getHDFChannel() {
        return mChannelHDF;
    }

    /**
     * fetch this HDF channel descriptor
     *
     * @param index channel number
     * @return HDF channel descriptor
     */
    public ModisHDFChannel getHDFChannel(int index) {
        return mChannelHDF.get(index);
    }

    /**
     * add this data field to channel list
     *
     * @param ncfile handle for this HDF file
     * @param SDSName Scientific Data Set Name
     * @throws IOException
     */
    public void addChannels(NetcdfFile ncfile, String SDSName) throws IOException {

        int bandCount = 0;

        // Channels are keyed by a running counter over all addChannels calls, so startBand marks
        // where this data field's channels begin in mChannelHDF.
        int startBand = mNumChannels;


        /* find requested file */

        String FullName = "/MODIS_SWATH_Type_L1B/Data Fields/" + SDSName;
        Variable var = ncfile.findVariable(FullName);
        if (var == null) {
            System.err.println("error: cannot find data field " + SDSName);
            throw new IOException();
        }

        /* read dimensions */
        List<Dimension> dimensions = var.getDimensions();

        /* read band_names */
        String Name = "band_names";


        Attribute attrib = var.findAttribute(Name);
        if (attrib == null) {
            // no band names: set up a single channel
            // create a channel descriptor
            ModisHDFChannel Channel = new ModisHDFChannel();

            System.out.println("ModisChannels.AddChannels: "
                    + Name + " not found, ");
            // fill it in
            Channel.SDSName = new String(SDSName);
            Channel.SDSBandNumber = -1;
            Channel.wavelength = find_wavelength(SDSName);
            // the band's position in band_names, which indexes the emissive coefficients
            Channel.bandIndex = find_band_index(SDSName);
            // Char 181 is the micro sign, so names read like "20 [3.7500µ]". Later code finds
            // channels by substring on this text ("20 [3.75", "31 [11.0300"), so changing this
            // format or precision breaks those lookups.
            Channel.Name = String.format(Locale.ROOT, "%s [%3.4f%c]", SDSName, Channel.wavelength, 181);
            // assume dimensions then are lines, pixels

            Channel.Lines = dimensions.get(0).getLength();
            Channel.Pixels = dimensions.get(1).getLength();
            // put it in mChannelHDF
            mChannelHDF.put(mNumChannels++, Channel);
            System.out.printf("extracted band %s linesPerScan %d PixelsPerLIne %d\n",
                    Channel.Name, Channel.Lines, Channel.Pixels);
            bandCount += 1;

        } else {
            // parse the string by commas
            String MetaBuffer = attrib.getValues().toString();
            System.out.printf("parsing band_names %s\n", MetaBuffer);

            // The band_names attribute is a comma-separated list; its order gives each channel's
            // SDSBandNumber, the slice index along the first dimension of the variable.
            String MetaSplit[] = MetaBuffer.split(",");

            // for each parsed substring create a channel

            for (int i = 0; i < MetaSplit.length; i++) {
                // create a channel descriptor
                ModisHDFChannel Channel = new ModisHDFChannel();

                // set up for the conversion
                Channel.SDSName = new String(SDSName);
                Channel.SDSBandNumber = i;
                // A band name not in band_names gets wavelength 0, which in the EV_1KM_SUBSET pass
                // classes it as reflective (below 3.5).
                Channel.wavelength = find_wavelength(MetaSplit[i]);
                // the band's position in band_names, which indexes the emissive coefficients
                Channel.bandIndex = find_band_index(MetaSplit[i]);
                // Same name format as the single-channel case; the "%3.4f" precision is what makes
                // "31 [11.0300" match band 31 at 11.03 microns.
                Channel.Name = String.format(Locale.ROOT, "%s [%3.4f%c]", MetaSplit[i], Channel.wavelength, 181);

                // dimensions are bands, lines, pixels
                Channel.Lines = dimensions.get(1).getLength();
                Channel.Pixels = dimensions.get(2).getLength();
                mChannelHDF.put(mNumChannels++, Channel);
                System.out.printf("extracted band %s linesPerScan %d PixelsPerLIne %d\n",
                        Channel.Name, Channel.Lines, Channel.Pixels);
                bandCount += 1;
            }
        }

        /* scaling parameters */
        Array radianceScales = null;
        Array radianceOffsets = null;
        Array reflectanceScales = null;
        Array reflectanceOffsets = null;
        // radianceScales
        Name = "radiance_scales";
        attrib = var.findAttribute(Name);
        if (attrib == null) {
            System.err.println("ModisChannels.AddChannels: "
                    + Name + " not found, ");
            throw new IOException();
        }
        radianceScales = attrib.getValues();

        // radianceOffsets
        Name = "radiance_offsets";
        attrib = var.findAttribute(Name);
        if (attrib == null) {
            System.err.println("ModisChannels.AddChannels: "
                    + Name + " not found, ");
            throw new IOException();
        }
        radianceOffsets = attrib.getValues();

        // reflectanceScales
        Name = "reflectance_scales";
        attrib = var.findAttribute(Name);
        if (attrib == null) {
            System.out.println("no reflectance scales.. all Emmissive channels");
            // EV_1KM_SUBSET mixes reflective and emissive bands, so it skips this uniform
            // assignment and is split by wavelength below.
            if (!SDSName.equals("EV_1KM_SUBSET")) {
                for (int i = 0; i < bandCount; i++) {
                    mChannelHDF.get(startBand + i).Type = EMISSIVE_BAND;
                    // Scale and offset arrays are indexed by position within this field
                    // (0..bandCount-1), not by the global channel key.
                    mChannelHDF.get(startBand + i).Scale = radianceScales.getFloat(i);
                    mChannelHDF.get(startBand + i).Offset = radianceOffsets.getFloat(i);
                }
            }
        } else {
            reflectanceScales = attrib.getValues();
            // reflectanceOffsets
            Name = "reflectance_offsets";
            attrib = var.findAttribute(Name);
            if (attrib == null) {
                System.err.println("ModisChannels.AddChannels: "
                        + Name + " not found, ");
                throw new IOException();
            }
            reflectanceOffsets = attrib.getValues();
            if (!SDSName.equals("EV_1KM_SUBSET")) {
                System.out.println("all Reflective channels");
                for (int i = 0; i < bandCount; i++) {
                    mChannelHDF.get(startBand + i).Type = REFLECTIVE_BAND;
                    mChannelHDF.get(startBand + i).Scale = reflectanceScales.getFloat(i);
                    mChannelHDF.get(startBand + i).Offset = reflectanceOffsets.getFloat(i);
                }
            }



        }

        // subsetted 1km data: bands below 3.5u are reflective, the rest emissive
        if (SDSName.equals("EV_1KM_SUBSET")) {
            System.out.println("subsetted data");
            for (int i = 0; i < bandCount; i++) {
                // For example band 20 at 3.75 microns is emissive, while band 7 at 2.13 and band
                // 26 at 1.375 are reflective.
                if (mChannelHDF.get(startBand + i).wavelength < 3.5) {
                    mChannelHDF.get(startBand + i).Type = REFLECTIVE_BAND;
                    mChannelHDF.get(startBand + i).Scale = reflectanceScales.getFloat(i);
                    mChannelHDF.get(startBand + i).Offset = reflectanceOffsets.getFloat(i);
                } else {
                    mChannelHDF.get(startBand + i).Type = EMISSIVE_BAND;
                    mChannelHDF.get(startBand + i).Scale = radianceScales.getFloat(i);
                    mChannelHDF.get(startBand + i).Offset = radianceOffsets.getFloat(i);
                }
            }
        }
    }

    /**
     * Find the position of the band name in the list of band names
     *
     * @param bandName name to find
     * @return its index in band_names, or -1 when the name is not listed
     */
    int find_band_index(String bandName) {
        for (int i = 0; i < band_names.length; i++) {
            // Spaces are stripped so entries like " 20" from the comma split still match. The
            // table maps band 26 to 1.375 microns and also lists it by the field name "EV_Band26".
            String tempStr = (bandName.replaceAll(" ", ""));
            if (tempStr.equals(band_names[i])) {
                return i;
            }

        }
        return -1;
    }

    /**
     * Find wavelength for the band name from a list of known wavelengths
     *
     * @param bandName name to find
     * @return corresponding wavelengths, or 0 for a name not listed
     */
    float find_wavelength(String bandName) {
        int index = find_band_index(bandName);
        return (index < 0 ? 0.f : wavelength[index]);
    }

    /**
     * readModis reads this MODIS band to fill in this data buffer
     *
     * @param ncfile user supplied file reference
     * @param bandNumber Number of band to read
     * @return buffer of band image. If a reflective band store the reflectance,
     * otherwise the brightness temperature
     * @throws IOException
     * @throws InvalidRangeException
     */
    public float[] readModis(NetcdfFile ncfile, int bandNumber) throws IOException, InvalidRangeException {


        /* Ch 20 is special case */
        if ((getHDFChannel(bandNumber).getType() == REFLECTIVE_BAND)
                && (getHDFChannel(bandNumber).getName().contains("20 [3.75"))) {
            return (readModisCh20Refl(ncfile, bandNumber));
        } else {
            /* regular cahnnel reading
             normal channel extract */
            System.out.println("readModis....");
            String FullName = "/MODIS_SWATH_Type_L1B/Data Fields/" + getHDFChannel(bandNumber).SDSName;
            Variable var = ncfile.findVariable(FullName);
            Array data;
            assert (var != null);
            if (var == null) {
                System.err.println("readModis error: cannot find channel " + getHDFChannel(bandNumber).SDSName);
                return (null);
            }

            int varShape[] = var.getShape();
            data = null;
            try {
                String Name = "band_names";
                Attribute attrib = var.findAttribute(Name);


                if (attrib == null) {

                    /* single channel: read the whole variable */
                    data = (ArrayShort) var.read();

                } else {
                    //get element bandNumber
                    int origin[] = new int[3];
                    int size[] = new int[3];


                    //size = [ 1 x Lines x Elements ]
                    size[0] = 1;
                    size[1] = varShape[1];
                    size[2] = varShape[2];
                    // origin [ band Offset, 0, 0 ]
                    origin[0] = getHDFChannel(bandNumber).getSDSBandNumber();

                    // drop the band dimension
                    data = var.read(origin, size).reduce(0);

                }
            } catch (java.io.IOException e) {
                System.err.println("trying to read " + getHDFChannel(bandNumber).SDSName);
                e.printStackTrace();
                System.exit(-1);
            } catch (ucar.ma2.InvalidRangeException e) {
                System.err.println("invalid Range for " + getHDFChannel(bandNumber).SDSName);
                e.printStackTrace();
                System.exit(-1);
            } catch (java.lang.NullPointerException e) {
                System.err.println("NullPointerException for " + getHDFChannel(bandNumber).SDSName);
                e.printStackTrace();
                System.exit(-1);
            }


            // The buffer length comes from the descriptor, while the loops run over the data
            // shape; they must agree or the fill overruns or leaves a tail.
            float[] image = new float[getHDFChannel(bandNumber).getNumLines() * getHDFChannel(bandNumber).getNumPixels()];

            int[] shape = data.getShape();
            Index index = data.getIndex();

            // Quality flags are rebuilt for every band read, so flags from an earlier band are not
            // kept.
            Quality = new QualityCheck(InterpolatedScans, Max_EV_frames);
            Quality.setNavigationFlags();


            int count = 0;
            int intVal;
            double scaledValue;
            // now we can populate the histogram
            // and create the image

            for (int i = 0; i < shape[0]; i++) {
                for (int j = 0; j < shape[1]; j++) {
                    /* i is line.  j is pixel */
                    intVal = data.getShort(index.set(i, j)) & 0xFFFF;

                    // Normal counts are 0..32767; anything higher is a flag value.
                    if (intVal > 32767) {

                        if (intVal == 0xFFFD || intVal == 0xFFF8) {// saturated high detector value is 0xFFFD (65533) or 0xFFF8 (65528)
                            // Set it to a high temp
                            if (getHDFChannel(bandNumber).getType() == EMISSIVE_BAND) {
                                // Saturation is clamped to the top of the range: 330 K for
                                // emissive, reflectance 1.
                                image[count] = 330.f;
                            } else {
                                image[count] = 1.f;
                            }

                            Quality.setSaturatedHigh(i, j);

                        } else {
                            //illegal data value, if emissive low temp otherwise zero
                            if (getHDFChannel(bandNumber).getType() == EMISSIVE_BAND) {
                                // Other flag values go to the bottom of the range: 180 K for
                                // emissive, reflectance 0.
                                image[count] = 180.f;
                            } else {
                                image[count] = 0.f;
                            }
                            Quality.setBadData(i, j);

                        }

                    } else { // normal data
                        // convert the DN to radiance (emissive bands) or reflectance (short wave bands).
                        scaledValue = (getHDFChannel(bandNumber).getScale()
                                * (intVal - getHDFChannel(bandNumber).getOffset()));
                        if (getHDFChannel(bandNumber).getType() == EMISSIVE_BAND) {
                            // earthTemperature is just temp, not brightness

                            image[count] = (float) modisRadToTemp(scaledValue, getHDFChannel(bandNumber).bandIndex);
                            // Temperatures are clamped to 180..330 K, the same limits used for
                            // flagged pixels, so the histogram stays in range.
                            if (image[count] > 330)
                                image[count] = 330;
                            if (image[count] < 180)
                                image[count] = 180;

                            // the data has been converted to brightness temperatures, now bin them, if in good pixel
                            if (!Quality.isBadData(i, j))
                                getHDFChannel(bandNumber).getHistogram().increment(image[count]);


                        } else {
                            // With no solar zenith data the angle is computed per pixel and
                            // returned by calculateAngles.
                            if(MissingSolarZenith) { // no solar angles were provided
                                Double sz;
                                Double vz;
                                Double az;

                                sz= 0.0; vz= 0.0; az = 0.0;

                                    // longitude, latitude, altitude
                                    sz = GliderNavigate.calculateAngles(Lat[i][j],Lon[i][j], SatelliteAltitude,DayOfYear,
                                            Lat[i][getNumPixels()/2], Lon[i][getNumPixels()/2], getScanTime(i) + getTimePerPixel()*j,
                                            sz, vz, az);

                                  image[count] = (float) (scaledValue / Math.cos(deg2rad * sz));
                            } else {
                                 // SolarZenith is stored at 1/5 resolution, so pixel (i, j) uses
                                 // cell (i/5, j/5), scaled from stored counts to degrees. Dividing
                                 // by cos(zenith) normalises reflectance; near 90 degrees this
                                 // grows large and is then clamped.
                                 image[count] = (float) (scaledValue / Math.cos(deg2rad * SolarZenith.get(i / 5, j / 5) * SolarZenithScaleFactor));
                            }

                            // Reflectance is clamped to 0..1 before it goes into the histogram.
                            if (image[count] > 1) {
                                image[count] = 1;
                            }
                            if (image[count] < 0) {
                                image[count] = 0;
                            }

                            // Reflective histograms leave out bad and night pixels, because
                            // reflectance means nothing without sunlight.
                            if ((!Quality.isBadData(i, j)) && (!Quality.isNight(i, j))) {
                                getHDFChannel(bandNumber).getHistogram().increment(image[count]);
                            }

                        }

                    }
                    count++;
                }
            }

            return image;
        }
    }

    public float[] readModisCh20Refl(NetcdfFile ncfile, int bandNumber) throws IOException, InvalidRangeException {
        float[] image20Refl;
        /* find Ch31  */
        int ch31Index;
        int ch20Index;
        ch31Index = -1;
        ch20Index = -1;

        // Channel 20 solar irradiance term in the reflectance formula below; it is divided by
        // EarthSunDistance as the code uses it.
        double solar20 = 10.725412;



        /* Find the ch 31 key  */
        int key = 0;
        Collection c;
        Iterator itr;

        c = mChannelHDF.keySet();
        itr = c.iterator();
        while (itr.hasNext()) {
            key = (Integer) itr.next();
            // Channel 31 is found by its formatted name (11.03 microns), so this needs band 31 to
            // be loaded.
            if (getHDFChannel(key).getName().contains("31 [11.0300")) {  // get the temperature at channel 31
                ch31Index = key;
                System.out.println("found ch 31 key " + key);
                break;
            }
        }
        if (ch31Index < 0) {
            System.err.println("readModisCh20Refl error: cannot find channel 31");
            return (null);
        }

        c = mChannelHDF.keySet();
        itr = c.iterator();
        while (itr.hasNext()) {
            key = (Integer) itr.next();
            // Looks for the emissive copy of channel 20; the reflective copy added by init has the
            // same name. If it is not found, ch20Index stays -1 and getHDFChannel(-1) below
            // returns null.
            if ((getHDFChannel(key).getType() == EMISSIVE_BAND) && (getHDFChannel(key).getName().contains("20 [3.75"))) {
                System.out.println("found ch 20 key " + key);
                ch20Index = key;
                break;
            }
        }



        /*----------------------------------*/
        /* normal channel extract 20        */
        /*----------------------------------*/

        System.out.println("readModisCh20Refl....");
        String FullName20 = "/MODIS_SWATH_Type_L1B/Data Fields/" + getHDFChannel(ch20Index).SDSName;
        Variable var20 = ncfile.findVariable(FullName20);
        Array data20;
        assert (var20 != null);
        if (var20 == null) {
            System.err.println("readModisCh20Refl error: cannot find channel " + getHDFChannel(ch20Index).SDSName);
            return (null);
        }

        int varShape20[];
        varShape20 = var20.getShape();
        data20 = null;

        /*-------------------------------------*/
        /* normal channel extract 31 for bt    */
        /*-------------------------------------*/
        String FullName31 = "/MODIS_SWATH_Type_L1B/Data Fields/" + getHDFChannel(ch31Index).SDSName;
        Variable var31 = ncfile.findVariable(FullName31);
        Array data31;
        assert (var31 != null);
        if (var31 == null) {
            System.err.println("readModisCh20Refl error: cannot find channel " + getHDFChannel(ch31Index).SDSName);
            return (null);
        }

        int varShape31[];
        varShape31 = var31.getShape();
        data31 = null;
        try {

            // ch20
            int size20[] = new int[3];
            int size31[] = new int[3];
            int origin20[] = new int[3];
            int origin31[] = new int[3];

            size20[0] = 1; // one elemet only
            size20[1] = varShape20[1];  //  scans * 10
            size20[2] = varShape20[2];  // 1354

            size31[0] = 1; // one elemet only
            size31[1] = varShape31[1];  //  scans * 10
            size31[2] = varShape31[2];  // 1354


            origin20[0] = getHDFChannel(ch20Index).getSDSBandNumber();
            origin31[0] = getHDFChannel(ch31Index).getSDSBandNumber();


            // drop the band dimension
            data20 = var20.read(origin20, size20).reduce(0);
            // Both bands are read at full size and indexed with the same (i, j), so channels 20
            // and 31 must share line and pixel dimensions.
            data31 = var31.read(origin31, size31).reduce(0);

        } catch (java.io.IOException e) {
            System.err.println("trying to read " + getHDFChannel(ch20Index).SDSName);
            e.printStackTrace();
            System.exit(-1);
        } catch (ucar.ma2.InvalidRangeException e) {
            System.err.println("invalid Range for " + getHDFChannel(ch20Index).SDSName);
            e.printStackTrace();
            System.exit(-1);
        } catch (java.lang.NullPointerException e) {
            System.err.println("NullPointerException for " + getHDFChannel(ch20Index).SDSName);
            e.printStackTrace();
            System.exit(-1);
        }


        image20Refl = new float[getHDFChannel(ch20Index).getNumLines() * getHDFChannel(ch20Index).getNumPixels()];

        int[] shape20 = data20.getShape();
        Index index20 = data20.getIndex();  //index20 is ch20
        Index index31 = data31.getIndex();  //index31 is ch31


        /* create quality information and setup the navigation errors */
        Quality = new QualityCheck(InterpolatedScans, Max_EV_frames);
        Quality.setNavigationFlags();

        // set some variables

        int count = 0;
        int intVal20;
        int intVal31;

        double rad20;
        double rad31;
        double bt31;
        double ems20;
        for (int i = 0; i < shape20[0]; i++) {
            for (int j = 0; j < shape20[1]; j++) {
                double solarZenith;
                /* i is line.  j is pixel */
                intVal20 = data20.getShort(index20.set(i, j)) & 0xFFFF;
                intVal31 = data31.getShort(index31.set(i, j)) & 0xFFFF;

                // test for bad data
                if (!(intVal20 > 32767 || intVal31 > 32767)) {

                    // 1) convert counts to radiance 20 and radiance 31
                    // 2) convert radiance 31 to temperature temp31
                    // 3) compute a ch20 radiance from temp31 = Ems20
                    // 4) compute refl(20)= pi(rad20-ems20)/(solar20*cos(sz)/r-pi*ems20)

                    rad20 = (getHDFChannel(ch20Index).getScale()
                            * (intVal20 - getHDFChannel(ch20Index).getOffset()));
                    rad31 = (getHDFChannel(ch31Index).getScale()
                            * (intVal31 - getHDFChannel(ch31Index).getOffset()));
                    // The channel 31 brightness temperature is an estimate of the surface
                    // temperature, used to take out the thermal part of channel 20.
                    bt31 = modisRadToTemp(rad31, getHDFChannel(ch31Index).bandIndex);

                    // Ems20 is the radiance channel 20 would see from emission alone at
                    // temperature bt31.
                    ems20 = modisTempToRad(bt31, getHDFChannel(ch20Index).bandIndex);
                    if (MissingSolarZenith) { // no solar angles were provided
                        Double sz;
                        Double vz;
                        Double az;

                        sz= 0.0; vz= 0.0; az = 0.0;

                        // longitude, latitude, altitude
                        sz = GliderNavigate.calculateAngles(Lat[i][j],Lon[i][j], SatelliteAltitude,DayOfYear,
                                Lat[i][getNumPixels()/2], Lon[i][getNumPixels()/2], getScanTime(i) + getTimePerPixel()*j,
                                sz, vz, az);

                        solarZenith = sz;
                    } else {
                     solarZenith = SolarZenith.get(i / 5, j / 5) * SolarZenithScaleFactor;
                    }
                   // refl = pi*(rad20 - ems20) / (solar20*cos(sz)/d - pi*ems20). The sun term
                   // outweighs ems20 only in daylight; at night the result is out of range and
                   // gets clamped.
                   image20Refl[count] = (float) (Math.PI * (rad20 - ems20)
                            / ((solar20 * (Math.cos(deg2rad * solarZenith) / EarthSunDistance)) - Math.PI * ems20));

                    if (image20Refl[count] > 1.) {

                        image20Refl[count] = 1;
                    }

                    if (image20Refl[count] < 0.) {
                        image20Refl[count] = 0;
                    }
                    if (!Quality.isBadData(i, j) && (!Quality.isNight(i, j))) {
                        // The histogram updated is the requested reflective channel's, not the
                        // emissive channel 20 descriptor that supplies the data.
                        getHDFChannel(bandNumber).getHistogram().increment(image20Refl[count]);
                    }
                } else {// if illegal data value
                    // Saturation in either band gives full reflectance; any other flag gives zero.
                    if (intVal20 == 0xFFFD || intVal20 == 0xFFF8 || intVal31 == 0xFFFD || intVal31 == 0xFFF8) {// saturated high detector value is 0xFFFD (65533) or 0xFFF8 (65528)

                        image20Refl[count] = 1.f;

                        Quality.setSaturatedHigh(i, j);

                    } else {
                        //illegal data value, zero reflectance
                        image20Refl[count] = 0.f;

                        Quality.setBadData(i, j);

                    }

                }


                count++;
            }
        }

        return image20Refl;

    }

    double bright_m(double wavelength, double radiance) {

        /*
         * bright_m finds the temperature which yields this radiance when
         * input into the Planck equation; wavelength is in microns.
         */
        double value;
        double h = 6.6260755e-34; /* Planck's constant (mks) */
        double c = 2.9979246e8; /* velocity of light (mks) */
        double k = 1.380658e-23; /* Boltzmann's constant (mks) */
        double c1 = 2 * h * c * c; /* 1st radiation constant (mks) */
        double c2 = h * c / k; /* 2nd radiation constant (mks) */
        value = -1.0;
        double ws;
        ws = 1.0e-6 * wavelength;
        // Inverse Planck: T = c2 / (lambda * ln(1 + c1 / (1e6 * L * lambda^5))). The 1e6 converts
        // radiance per micron into per metre. Radiance 0 or below gives an infinite or NaN result.
        value = c2 / (ws * Math.log(1.0 + (c1 / (1.0e6 * radiance * Math.pow(ws, 5))))); /* Planck equation */

        return (value);
    }

    double modisRadToTemp(double radiance, int band) {

        /* these are actually wavenumbers */
        double cwn[] = {
            2641.775,
            2505.277,
            2518.028,
            2465.428,
            2235.815,
            2200.346,
            1477.967,
            1362.737,
            1173.190,
            1027.715,
            908.0884,
            831.5399,
            748.3394,
            730.8963,
            718.8681,
            704.5367
        };
        /* temperature correction slopes and intercepts per band */

        double tcs[] = {
            0.9993411,
            0.9998646,
            0.9998584,
            0.9998682,
            0.9998819,
            0.9998845,
            0.9994877,
            0.9994918,
            0.9995495,
            0.9997398,
            0.9995608,
            0.9997256,
            0.9999160,
            0.9999167,
            0.9999191,
            0.9999281
        };
        double tci[] = {
            0.4770532,
            0.09262664,
            0.09757996,
            0.08929242,
            0.07310901,
            0.07060415,
            0.2204921,
            0.2046087,
            0.1599191,
            0.08253401,
            0.1302699,
            0.07181833,
            0.01972608,
            0.01913568,
            0.01817817,
            0.01583042
        };

        double modis_bright = -1.0;
        // The coefficient tables cover 16 emissive bands and are indexed by band - 22, so band is
        // the channel's position in band_names, where band 20 is 22, not a MODIS band number.
        // Values above 37 go past the tables and throw.
        if ((band - 22) < 0) {
            System.out.println("error: band - 22 < 0");
            throw new IndexOutOfBoundsException("error: band - 22 < 0");
        }

        // The wavenumber in cm^-1 becomes microns as 10000/cwn; for example 10000/908.0884 gives
        // about 11.01 microns. The result is then corrected as (T - tci) / tcs.
        modis_bright = (bright_m((10000.0 / cwn[band - 22]), radiance) - tci[band - 22]) / tcs[band - 22];

        return modis_bright;
    }

    double modisTempToRad(double modis_bright, int band) {
        /* these are actually wavenumbers */

        double cwn[] = {
            2641.775,
            2505.277,
            2518.028,
            2465.428,
            2235.815,
            2200.346,
            1477.967,
            1362.737,
            1173.190,
            1027.715,
            908.0884,
            831.5399,
            748.3394,
            730.8963,
            718.8681,
            704.5367
        };
        double h = 6.6260755e-34; /* Planck's constant (mks) */
        double c = 2.9979246e8; /* velocity of light (mks) */
        double k = 1.380658e-23; /* Boltzmann's constant (mks) */

        if ((band - 22) < 0) {
            System.out.println("error: band - 22 < 0");
            throw new IndexOutOfBoundsException("error: band - 22 < 0");
        }
        double c1 = 2 * h * c * c; /* 1st radiation constant (mks) */
        double c2 = h * c / k; /* 2nd radiation constant (mks) */
        double radiance = -1.0;
        double ws;
        // 0.01/cwn gives the wavelength in metres directly, for example 0.01/2641.775 is about
        // 3.785e-6 m.
        ws = 0.01 / cwn[band - 22];
        // Forward Planck, the inverse of bright_m. It does not apply the tcs/tci correction, so
        // modisTempToRad(modisRadToTemp(L)) does not return exactly L.
        radiance = (c1 / (1e6 * Math.pow(ws, 5))) * (1 / (Math.exp(c2 / (modis_bright * ws)) - 1)); /* Planck equation */

        return radiance;
    }

    double rad2temp(double radiance, double wavelength) {
        /*
         * rad2temp computes a brightness temperature from a radiance at the
         * given wavelength in microns by inverting the Planck equation.
         */

        double C1 = 1.1910439e-16; /* c1 in mks */
        double C2 = 1.4387686e-2; /*c2 in mks */
        double n_wl = wavelength / 1.0e6;
        // lambda^5 * L * 1e6, where the 1e6 turns per-micron radiance into per-metre units to
        // match C1 and C2.
        double term1 = n_wl * n_wl * n_wl * n_wl * n_wl * radiance * 1.0e6;

        double term2 = (C1 / term1) + 1.;
        double tempr = C2 / (n_wl * Math.log(term2));

        return tempr;
    }

    @Override
    public void init(NetcdfFile ncfile, String NCFileName, ModisOptions opt) throws IOException {

        super.init(ncfile, NCFileName, opt);

        // Subsetted files hold every band in one EV_1KM_SUBSET field, so they are handled
        // separately from the resolution-based layout.
        if (SubsettedData) {
            addChannels(ncfile, "EV_1KM_SUBSET");
        } else if ((SpatialResolution == 1000) || (SpatialResolution == 5000)) {
            addChannels(ncfile, "EV_250_Aggr1km_RefSB");
            addChannels(ncfile, "EV_500_Aggr1km_RefSB");
            addChannels(ncfile, "EV_1KM_RefSB");
            addChannels(ncfile, "EV_1KM_Emissive");

            // EV_Band26 is not read at 5000 m resolution.
            if (SpatialResolution != 5000) {
                addChannels(ncfile, "EV_Band26");
            }

            // The extra channel 20 reflectance copy is added last, after all emissive channels, so
            // it takes the highest key. If no channel 20 is found, ch20Index stays 0 and channel 0
            // gets copied.
            if (Is1KmData) { // Ch20Refl
                int key = 0;
                Collection c;
                Iterator itr;

                int ch20Index = 0;
                c = mChannelHDF.keySet();
                itr = c.iterator();
                while (itr.hasNext()) {
                    key = (Integer) itr.next();
                    if (getHDFChannel(key).getName().contains("20 [3.75")) {
                        ch20Index = key;
                        break;
                    }
                }

                // create a new ch20 reflectance channel
                ModisHDFChannel Channel20 = getHDFChannel(ch20Index);
                ModisHDFChannel Channel = new ModisHDFChannel();
                Channel.SDSName = new String(Channel20.SDSName);
                Channel.SDSBandNumber = Channel20.SDSBandNumber;
                Channel.wavelength = Channel20.wavelength;
                Channel.bandIndex = Channel20.bandIndex;
                Channel.Name = new String(Channel20.Name);

                Channel.Lines = Channel20.Lines;
                Channel.Pixels = Channel20.Pixels;
                // Marking the copy reflective is what sends readModis to readModisCh20Refl; the
                // scale and offset still belong to emissive channel 20.
                Channel.Type = REFLECTIVE_BAND;
                Channel.Scale = Channel20.Scale;
                Channel.Offset = Channel20.Offset;
                mChannelHDF.put(mNumChannels++, Channel);
            }
        } else if (SpatialResolution == 250) {
            addChannels(ncfile, "EV_250_RefSB");
        } else if (SpatialResolution == 500) {
            addChannels(ncfile, "EV_250_Aggr500_RefSB");
            addChannels(ncfile, "EV_500_RefSB");
        } else {
            // An unsupported resolution only prints a message; init returns with no channels
            // added.
            System.err.printf("error:  unsupported spatial resolution\n");
        }

    }
}
