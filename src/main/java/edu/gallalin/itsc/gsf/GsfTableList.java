package edu.gallalin.itsc.gsf;

import edu.gallalin.itsc.gliderobject.GliderBinaryIO;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Lookup tables stored in the file, kept by key value.
 */
public class GsfTableList {
	
	public static final int TABLESTRINGLENGTH = 200;
    int TableStartOffset;
    short NumTables;
    private Map<Integer,GsfTable> TableHead = new TreeMap<Integer,GsfTable>();

    /**
     * Reads NumTables records from the current file position and returns the bytes they take. A
     * read error or a truncated file throws IOException.
     */
    public int ReadTables( GliderBinaryIO fptr) throws IOException {
        int ind1;
        GsfTable tmpTable;
        int offset = 0;
    
        if (NumTables == 0) {
            return (0); /* No tables */
        }

        System.out.println("GSFReadTables:NumTables "+NumTables);
        // Each record is a count short, a key short, a fixed 200-byte label and the values.
        // Ten values give 204 + 10*4 = 244 to the offset.
        for (ind1 = 0; ind1 < NumTables; ind1++) {
            tmpTable=new GsfTable();
            tmpTable.NumTableValues = fptr.readShort(1)[0];
            
            tmpTable.TableKeyValue =fptr.readShort(1)[0];
            tmpTable.TableLabel=fptr.readStringNull(TABLESTRINGLENGTH);
            System.out.println("GSFReadTables:NumTableValues "+tmpTable.NumTableValues);
            System.out.println("GSFReadTables:TableKeyValue "+tmpTable.TableKeyValue);
            System.out.println("GSFReadTables:TableLabel "+tmpTable.TableLabel);
            // The table holds NumTableValues floats. A count of 0 gives an empty table.
            tmpTable.Table=fptr.readFloat(tmpTable.NumTableValues).clone();

            /* keep the first table read for each key */
            if ( !TableHead.containsKey((int)tmpTable.TableKeyValue))  {
                TableHead.put((int)tmpTable.TableKeyValue,tmpTable );
            }
            /* two shorts plus the label, then four bytes per float value */
            offset+=(2+2+TABLESTRINGLENGTH)+tmpTable.NumTableValues*4;
        }
        System.out.println("Table offset "+offset);
        return offset;
    }

	public class GsfTable {
		short NumTableValues;
		short TableKeyValue;
		String TableLabel;
	    float []Table;
	    GsfTable NextTable;
	}
}
