/*
 * Holds the conversion settings and fills them from a command line. processCommandLine walks the
 * arguments with a pending-switch state: -i and -o wait for the next argument, other switches take
 * effect at once, and an unexpected argument sets Errors. printCommandLineOptions writes the
 * matching usage text. ModisObject reads the flip flag, which no switch sets, and hands the whole
 * object to ModisChannels.init.
 */
package edu.gallalin.itsc.modisobject;

public class ModisOptions {
  /*
  //Maximum number of invalid lat/lon values reported with -check_latlon.
  */
  public static final int LatLonErrorMax = 10;

  /*
  //These are the different options that are set by the user to control the
  //program.
  */
  String InputFileName = null;
  String OutputFileName = null;

  /**
   * Output precision in bytes for visible and thermal bands; it stays 2 unless -one_byte,
   * -vis_one_byte or -tir_one_byte lowers it to 1.
   */
  int VISByteSize = 2;
  int TIRByteSize = 2;

  /**
   * Set by -sc, -sc_one_byte or -sc_two_bytes; -sc leaves SpecialChannelByteSize at its current
   * value.
   */
  boolean SpecialChannelFlag = false;

  int SpecialChannelByteSize = 2;

  /**
   * No switch in processCommandLine changes this.
   */
  boolean FullResOnlyFlag = true;

  /**
   * Set when an argument is not understood or a file name is missing; processCommandLine keeps
   * parsing after setting it.
   */
  boolean Errors = false;

  boolean CheckLatLonFlag = false;

  /**
   * On by default; -ch20_ref sets it again, and -radiance clears it at the end of parsing.
   */
  boolean ch20ReflFlag = true;

  boolean radianceOnlyFlag = false;

  /**
   * Decides whether ModisObject computes the solar zenith and may rotate the image; no
   * command-line switch changes it.
   */
  boolean flipAscendingFlag = true;

  public ModisOptions() {
  }

  public boolean isFlipAscendingFlag() {
    return flipAscendingFlag;
  }

  public void setFlipAscendingFlag(boolean flipAscendingFlag) {
    this.flipAscendingFlag = flipAscendingFlag;
  }

  /**
   * Argv[0] is printed as the program name, so the array must not be empty.
   */
  void printCommandLineOptions(String[] Argv) {
    System.out.printf("\n");

    System.out.printf("Usage: %s [-i  <HDF level 1B input file>] [-o <GSF output file name>]\n", Argv[0]);
    System.out.printf("          [-one_byte] [-two_bytes] [-sc]\n");
    System.out.printf("          [-vis_one_byte] [-vis_two_bytes]\n");
    System.out.printf("          [-tir_one_byte] [-tir_two_bytes]\n");
    System.out.printf("          [-sc_one_byte] [-sc_two_bytes]\n");
    System.out.printf("          [-check_latlon]\n");
    System.out.printf("          [-radiance]\n");
    System.out.printf("          [-ch20_ref]\n");
    System.out.printf("          [-overwrite]\n");
    System.out.printf("\n");

    System.out.printf("Required parameters:\n");
    System.out.printf("    -i <HDF level 1B input file>\n");
    System.out.printf("    -o <Glider output file name>\n");
    System.out.printf("\nOptional Parameters:\n");
    System.out.printf("    -one_byte      scale all output channels to one byte precision\n");
    System.out.printf("    -two_bytes     (default) scale all output channels to two byte precision\n");
    System.out.printf("    -vis_one_byte      scale all output channels to one byte precision\n");
    System.out.printf("    -vis_two_bytes     (default) scale all output channels to two byte precision\n");
    System.out.printf("    -tir_one_byte      scale all output channels to one byte precision\n");
    System.out.printf("    -tir_two_bytes     (default) scale all output channels to two byte precision\n");
    System.out.printf("    -sc or -sc_two_bytes  include special difference and ratio channels (1km only)\n");
    System.out.printf("    \t    \t    \t  in output scaled to two byte precision\n");
    System.out.printf("    -sc_one_byte   include special channels in output scaled to one byte precision (1km only)\n");
    System.out.printf("    -check_latlon  exit if too many lat/lons are invalid (currently %d)\n", LatLonErrorMax);
    System.out.printf("    -radiance output channels as radiance values (not reflectance and brightness temp)\n");
    System.out.printf("    -ch20_ref output the visible (reflectance) version of channel 20 as an additional channel\n");
    System.out.printf("    -overwrite do not prompt for overwrite of existing output file\n");
    System.out.printf("\n");
  }

  /**
   * Starts at index 1, skipping the program name. For example, with {prog, -i, a.hdf, -one_byte},
   * -i sets the pending state, a.hdf matches no switch and is stored as InputFileName, and
   * -one_byte sets both byte sizes to 1 in the same pass.
   */
  void processCommandLine(String[] Argv) {
    switches iState = switches.iNONE;

    for (int iArgIndex = 1; iArgIndex < Argv.length; iArgIndex++) {
      // -i and -o only set the state and skip the switch below, so their value comes from the next
      // argument.
      if (Argv[iArgIndex].equals("-i")) {
        iState = switches.iINPUT_FILE_NAME;
      } else if (Argv[iArgIndex].equals("-o")) {
        iState = switches.iOUTPUT_FILE_NAME;
      } else {
        // A switch here replaces any pending state, so -i followed directly by a switch leaves the
        // input name null and Errors set.
        if (Argv[iArgIndex].equals("-one_byte")) {
          iState = switches.iONE_BYTE;
        }
        if (Argv[iArgIndex].equals("-two_bytes")) {
          iState = switches.iTWO_BYTES;
        }
        if (Argv[iArgIndex].equals("-vis_one_byte")) {
          iState = switches.iVIS_ONE_BYTE;
        }
        if (Argv[iArgIndex].equals("-vis_two_bytes")) {
          iState = switches.iVIS_TWO_BYTES;
        }
        if (Argv[iArgIndex].equals("-tir_one_byte")) {
          iState = switches.iTIR_ONE_BYTE;
        }
        if (Argv[iArgIndex].equals("-tir_two_bytes")) {
          iState = switches.iTIR_TWO_BYTES;
        }
        if (Argv[iArgIndex].equals("-sc")) {
          iState = switches.iSPECIAL_CHANS;
        }
        if (Argv[iArgIndex].equals("-sc_one_byte")) {
          iState = switches.iSPECIAL_CHANS_ONE_BYTE;
        }
        if (Argv[iArgIndex].equals("-sc_two_bytes")) {
          iState = switches.iSPECIAL_CHANS_TWO_BYTES;
        }
        if (Argv[iArgIndex].equals("-check_latlon")) {
          iState = switches.iCHECK_LAT_LON;
        }
        if (Argv[iArgIndex].equals("-radiance")) {
          iState = switches.iRADIANCE;
        }
        if (Argv[iArgIndex].equals("-ch20_ref")) {
          iState = switches.iCH20_REFL;
        }
        if (Argv[iArgIndex].equals("-overwrite")) {
          iState = switches.iOVERWRITE;
        }

        // Each case resets the state to iNONE, so a plain argument with no pending -i or -o falls
        // to default.
        switch (iState) {

          case iINPUT_FILE_NAME:
            InputFileName = Argv[iArgIndex];
            iState = switches.iNONE;
            break;
          case iOUTPUT_FILE_NAME:
            OutputFileName = Argv[iArgIndex];
            iState = switches.iNONE;
            break;
          case iONE_BYTE:
            VISByteSize = TIRByteSize = 1;
            iState = switches.iNONE;
            break;
          case iTWO_BYTES:
            VISByteSize = TIRByteSize = 2;
            iState = switches.iNONE;
            break;
          case iTIR_ONE_BYTE:
            TIRByteSize = 1;
            iState = switches.iNONE;
            break;
          case iTIR_TWO_BYTES:
            TIRByteSize = 2;
            iState = switches.iNONE;
            break;
          case iVIS_ONE_BYTE:
            VISByteSize = 1;
            iState = switches.iNONE;
            break;
          case iVIS_TWO_BYTES:
            VISByteSize = 2;
            iState = switches.iNONE;
            break;
          case iSPECIAL_CHANS:
            SpecialChannelFlag = true;
            iState = switches.iNONE;
            break;
          case iSPECIAL_CHANS_ONE_BYTE:
            SpecialChannelByteSize = 1;
            SpecialChannelFlag = true;
            iState = switches.iNONE;
            break;
          case iSPECIAL_CHANS_TWO_BYTES:
            SpecialChannelByteSize = 2;
            SpecialChannelFlag = true;
            iState = switches.iNONE;
            break;
          case iRADIANCE:
            radianceOnlyFlag = true;
            iState = switches.iNONE;
            break;
          case iCH20_REFL:
            ch20ReflFlag = true;
            iState = switches.iNONE;
            break;
          // The output file is always written over without a prompt, so there is nothing to set.
          case iOVERWRITE:
            iState = switches.iNONE;
            break;
          case iCHECK_LAT_LON:
            CheckLatLonFlag = true;
            iState = switches.iNONE;
            break;
          // iNONE lands here: the unexpected argument is flagged, but parsing goes on.
          default:
            Errors = true;
            break;
        }
      }
    }

    // Both file names are required, and missing either one sets Errors.
    if (InputFileName == null) {
      Errors = true;
    }

    if (OutputFileName == null) {
      Errors = true;
    }

    // if the radianceOnlyFlag is set then the ch20ReflFlag is no longer relevant
    if (radianceOnlyFlag == true) {
      ch20ReflFlag = false;
    }
  }

  /**
   * iNONE means nothing is pending; each other value names the switch being applied.
   */
  private enum switches {
    iNONE,
    iINPUT_FILE_NAME,
    iOUTPUT_FILE_NAME,
    iONE_BYTE,
    iTWO_BYTES,
    iTIR_ONE_BYTE,
    iTIR_TWO_BYTES,
    iVIS_ONE_BYTE,
    iVIS_TWO_BYTES,
    iSPECIAL_CHANS,
    iSPECIAL_CHANS_ONE_BYTE,
    iSPECIAL_CHANS_TWO_BYTES,
    iRADIANCE,
    iCH20_REFL,
    iCHECK_LAT_LON,
    iOVERWRITE
  }
}
