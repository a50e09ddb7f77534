package edu.gallalin.itsc.gliderobject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * A set of methods to read in a lutfile and build a map of lut's.
 */


public class GliderLUTMap {
	
	private Map <String, GliderLUT> mLutMap = new HashMap();
	
	//---------------------------------------------------------
	/*
	 * gettter's and setter's and other commonly used map
	 * operations
	 */
	public int getLutCount(){
		return mLutMap.size();
	}
	
	public GliderLUT getLut(String key){
		return mLutMap.get(key);
	}
	
	public Map<String, GliderLUT> getLutMap(){
		return mLutMap;
	}
	
	public void addLut(GliderLUT lut){
		// Luts are keyed by title; a second lut with the same title replaces the first, and an
		// untitled lut goes under a null key.
		mLutMap.put(lut.getTitle(), lut);
	}
	
	public void deleteLut(GliderLUT lut){
		mLutMap.remove(lut.getTitle());
	}

	//---------------------------------------------------------
	/*
	 * readins in a lut file picks out the Lut's and puts them into a map
	 */
	public void readLUTfile(String filename) throws Exception{
		String text = "";
		File fptr = new File(filename);
		
		if(!fptr.exists()){
			System.out.println("cannot read lut file " + filename);
			throw(new Exception());
		}
		// read in the file as a string
    	Scanner input = new Scanner(fptr);
    	
    	while(input.hasNext()){
    		String line = input.nextLine();
    		// Lines are joined with a blank, so a word at a line end stays apart from the next
    		// line's first word.
    		text = text.concat(line).concat(" ");
    	}
    	input.close();
    	parseLUTText(text);
	}

	//---------------------------------------------------------
	/*
	 * picks out the Lut's in the text and puts them into a map
	 */

	public void parseLUTText(String inputText){
		boolean done = false;
		GliderLUT.Span span = new GliderLUT.Span(0, inputText.length()-1);
		
		while(!done){
			String lutString = GliderLUT.matchBraces(inputText, span);
			System.out.println("lutString " + lutString);
			if(lutString == null){
				done = true;
			}
			else {
				GliderLUT lut = new GliderLUT();
				// Errors inside a lut are reported and skipped by parse, and lut is never null
				// here, so every braced block is added to the map.
				lut.parse(lutString);
				if (lut == null){
	            	System.out.println("readLUTFile, parse error in readLUTFile");
	            	System.exit(0);
				}
				addLut(lut);
			}
			// The next search starts at the closing brace just found, so the following lut is
			// taken from the remaining text.
			span.setStart(span.getEnd());
			span.setEnd(inputText.length()-1);
		}

	}
	
}
