package edu.gallalin.itsc.executables;

import edu.gallalin.itsc.gsf.GsfObject;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This class implements the functionality of converting an ADAMS GSF data
 * file to a GLIDER file.  All channels are converted.
 */

public class ITSC_GsfToGlider {

  /**
   * Constructor which converts a GSF file to a GLIDER file.
   * @param args The command line arguments.
   */
  public ITSC_GsfToGlider(String[] args) {

    // Check the number of arguments
    if (args.length < 2) {
      // With fewer than two file names, this prints the usage and ends the JVM with status -1.
      System.out.println("Usage:  java -jar ITSC_GsfToGlider " +
              "input_GSF_file output_GLIDER_file");
      System.exit(-1);
    }

    // Parse the file names
    String gsfFileName = args[0];
    String gliderFileName = args[1];

    // open the GSF file for reading
    GsfObject gsf = new GsfObject();
    // An open failure exits at once, so the conversion below only runs on a file that opened.
    try {gsf.OpenReadOnlyFile(gsfFileName);}
    catch (FileNotFoundException e1) {
      System.out.println("File " + gsfFileName + " not found");
      System.exit(-1);
    }
    catch (IOException e1) {
      System.out.println("Cannot read file " + gsfFileName);
      System.exit(-1);
    }

    // Do the conversion and close the file
    try {gsf.convertToGlider(gliderFileName);}
    catch (IOException e1) {
      System.out.println("Cannot convert file " + gsfFileName + " to " + gliderFileName);
      System.exit(-1);
    }
    gsf.close();
  }
}
