package edu.gallalin.itsc.executables;

import java.util.Arrays;

/**
 * This class is the jar's entry point. The first command line argument names the tool to run,
 * and the remaining arguments go to that tool's constructor, which does the work.
 */
public class ITSC_BinaryHandler {

  public static void main(String[] args) {

    // With no arguments `args` is passed on unchanged, because `copyOfRange(args, 1, 0)` throws on
    // an empty array. Otherwise the tool name is dropped and only the tool's own arguments remain.
    String[] toolArgs = args.length > 0 ? Arrays.copyOfRange(args, 1, args.length) : args;
    // An empty name matches no tool, so running with no arguments ends at the usage message.
    String tool = args.length > 0 ? args[0] : "";

    if (tool.equals("ITSC_GsfToGlider")) new ITSC_GsfToGlider(toolArgs);
    else if (tool.equals("ITSC_ModisToGlider")) new ITSC_ModisToGlider(toolArgs);
    else if (tool.equals("ITSC_GliderToArff")) new ITSC_GliderToArff(toolArgs);
    else if (tool.equals("ITSC_ImageToGlider")) new ITSC_ImageToGlider(toolArgs);
    else {
      System.out.println("Usage:  java -jar ITSC_BinaryHandler " +
              "ITSC_GsfToGlider|ITSC_ModisToGlider|ITSC_GliderToArff|ITSC_ImageToGlider <arguments>");
      // A nonzero status tells the calling shell that no tool ran.
      System.exit(-1);
    }
  }
}
