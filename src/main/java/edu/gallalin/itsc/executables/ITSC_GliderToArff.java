package edu.gallalin.itsc.executables;

import edu.gallalin.itsc.gliderobject.GliderObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import ucar.ma2.InvalidRangeException;

/**
 * This class implements the binary functionality of reading a GLIDER file and writing an
 * ARFF and header file.
 * @see GliderObject
 */
public class ITSC_GliderToArff {
  
  /**
   * Constructor which implements GLIDER to arff file functionality.
   * @param args The command line arguments.  The usage syntax describes the requirements.
   *             There is a fourth option to specify if the data should be binary or not
   *             <tt>true - binary (Default)</tt> or <tt>- false</tt>.
   */
  public ITSC_GliderToArff (String[] args) {

    // Check the number of arguments
    if (args.length < 3) {
      System.out.println("Usage:  java -jar ITSC_BinaryHandler ITSC_GliderToArff " +
              "input_GLIDER_file output_GLIDER_header_file output_ARFF_file "+
              "<binary_flag(true/false)>");
      System.exit(-1);
    }
    
    // Parse the file names
    String gliderFileName = args[0];
    String gliderHeaderFileName = args[1];
    String arffFileName = args[2];
    //   parse the flag to see if a binary file is to be created
    boolean binaryFlag=true; // default
    // Only the word "false", in any case, turns binary output off. Any other fourth argument keeps
    // the default of true.
    if (args.length > 3)
      if (args[3].equalsIgnoreCase("false")) binaryFlag=false;

    // open the GLIDER file for reading
    GliderObject glider = new GliderObject();
    try {glider.openRead(gliderFileName);}
    catch (FileNotFoundException e1) {
      System.out.println("File " + gliderFileName + " not found");
      System.exit(-1);
    }
    catch (IOException e1) {
      System.out.println("Cannot read file " + gliderFileName);
      System.exit(-1);
    }
    
    // get all the channels to write out to the arff file
    Collection c = glider.getChannels().keySet();
    Iterator itr = c.iterator();
    
    //   parse the class channels to the arff
    int[] chans = new int[c.size()];
    int i=0;
    while (itr.hasNext()) {
      chans[i++] = ((Integer)itr.next()).intValue();
    }
    // Conversion failures are only printed and are not fatal. The file is still closed, and no
    // exit status is set.
    try {
      glider.gliderToArff(arffFileName, gliderHeaderFileName, chans, "class", binaryFlag, false);
    } catch (IOException e) {
      e.printStackTrace();
    } catch (InvalidRangeException e) {
      e.printStackTrace();
    }

    glider.close();
  }
}
