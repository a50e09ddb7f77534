package edu.gallalin.itsc.executables;

import edu.gallalin.itsc.modisobject.ModisObject;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class implements the functionality of converting a MODIS L1B data 
 * file to a GLIDER file.
 */

public class ITSC_ModisToGlider {

  /**
   * Constructor which converts a MODIS file to a GLIDER file.
   * @param args The command line arguments.
   */
  public ITSC_ModisToGlider(String[] args) {

    // Check the number of arguments
    if (args.length < 2) {
      System.out.println("Usage:  java -jar ITSC_ModisToGlider " +
              "input_MODIS_L1B_file output_glider_file");
      System.exit(-1);
    }

    // Parse the file names
    String modisFileName = args[0];
    String gliderFileName = args[1];

    // open the MODIS file for reading
    ModisObject modis = new ModisObject();
    // Open, conversion and close share one try, so an exception skips closeFile. Errors here do
    // not exit the JVM; the constructor returns normally.
    try {
      modis.openFile(modisFileName);

    // Do the conversion and close the file
      modis.convertToGlider(gliderFileName);
      modis.closeFile();
    }
    catch (FileNotFoundException e1) {
      // This is caught before IOException because FileNotFoundException is a subclass of it.
      System.out.println("File " + modisFileName + " not found");
      e1.printStackTrace();
    }
    catch (IOException e1) {
      System.out.println("Cannot read file " + modisFileName);
      e1.printStackTrace();
    }
    
  }
}
