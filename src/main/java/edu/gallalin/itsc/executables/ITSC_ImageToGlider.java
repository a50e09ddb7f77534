package edu.gallalin.itsc.executables;

import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.IOException;

/**
 * This class implements the binary functionality of reading a
 * image data file into a GLIDER file.
 * @see GliderObject
 */
public class ITSC_ImageToGlider {

  /**
   * Constructor
   * @param args The command line arguments.  The usage syntax describes the requirements.
   */
  public ITSC_ImageToGlider(String[] args) {

    // Check the number of arguments
    if (args.length < 3) {
      // At least three arguments are needed. The label and the comment are optional.
      System.out.println("Usage:  java -jar ITSC_ImageToGlider " +
              "input_ADAM_Image_file input_GLIDER_header " +
              "output_GLIDER_file <label_string> <comment_string>");
      System.exit(-1);
    }

    // Defaults
    String channelLabel = "class";
    String channelComment = "none";
    
    // Parse the file names
    String imgFileName = args[0];
    String headerFileName = args[1];
    String gliderFileName = args[2];
    // A fourth and fifth argument replace the "class" and "none" defaults, and further arguments
    // are ignored. An IOException from the conversion is only printed, and the object is still
    // closed.
    if (args.length >= 4) channelLabel = args[3];
    if (args.length >= 5) channelComment = args[4];

    // create the GLIDER object
    GliderObject gld = new GliderObject();

    // write out the image file in glider format
    try { gld.adamImageToGlider(headerFileName, imgFileName, gliderFileName, channelLabel, channelComment); }
    catch (IOException e) { e.printStackTrace(); }

    // close the gld file
    gld.close();
  }
}
