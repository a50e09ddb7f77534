package edu.gallalin.itsc.gliderobject;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A set of methods to store information about a look-up table (lut)
 * and a lut entry. The initial implementation does not include a
 * color function to interpolate between colors in a color map.
 */


public class GliderLUT {
	
	//there are 3 kinds of LUTs: fixed
	//linear: scalar maps to index by scaling between min and max
	//fixed_range: scalar maps to the entry whose min - max range contains it
	public static String FixedLUT = "fixed_lut";
	/**
	 * The type string compared against is the one in mType, so a parsed type must match these
	 * exactly, without surrounding blanks.
	 */
	public static String FixedRange = "fixed_range";
	public static String LinearRange = "linear_range";
	
	protected String mType = FixedLUT;							//see above for options
	protected float mColorMax = (float) 1.0;
	protected float mColorMin = (float) 0.0;
	protected String Title = null;
	protected GliderLUTEntry mMissingLUTEntry = new GliderLUTEntry();
	/**
	 * A TreeMap keeps keys in ascending order, which the fixed_range search depends on to scan
	 * entries from the lowest key.
	 */
	protected Map <Integer, GliderLUTEntry> mLut =  new TreeMap();
	//---------------------------------------------------------
	/*
	 * getLUTColor when called with color component index reference 
	 */
	public Color getLUTColor(int index){
		Color col = null;
		GliderLUTEntry lut;
		// Any index with no entry, including -1 from findIndex, gets the missing-entry colour.
		if(mLut.containsKey(index)){
			lut = mLut.get(index);
		}
		else {
			lut = mMissingLUTEntry;
		}
		// scale color to # between 0 and 1.0
		float red = (lut.getRed() - mColorMin)/(mColorMax - mColorMin);
		float green = (lut.getGreen() - mColorMin)/(mColorMax - mColorMin);
		float blue = (lut.getBlue() - mColorMin)/(mColorMax - mColorMin);
		col = new Color( red, green, blue, (float) 1.0);
		return col;
	}
		
	//---------------------------------------------------------
	/* 
	 * finds the lut index for the value: linear_range scales the value
	 * between dataMin and dataMax, fixed_range searches the lut for the
	 * entry whose min - max contains the value
	 */
	public int findIndex(float value, float dataMin, float dataMax){
		int index = -1;
		// Any type other than linear_range or fixed_range, such as fixed_lut, returns -1 here, so
		// the colour comes from the missing entry unless the caller indexes the table directly.
		if(!mType.equals(LinearRange)){
			if(mType.equals(FixedRange)){
				/* loop through to find matching range */
				Collection c = mLut.keySet();
				Iterator itr = c.iterator();
				int key = -1;
		         while (itr.hasNext()) {
		        	 key = (Integer)itr.next();
		        	 // Each range includes its min but not its max, so touching ranges never both
		        	 // match.
		        	 if(value >= mLut.get(key).getMin() && value < mLut.get(key).getMax()){
		        		 index = key;
		        		 break;
		        	 }
		          }
		         // The last entry's max is also accepted so the top of the whole range maps to a
		         // colour; an empty table leaves key at -1 and the value unmatched.
		         if(!itr.hasNext() && key >= 0 && value == mLut.get(key).getMax()){
		        	 index = key;
		         }
				
			}
		} else {
			/* just linearly scale from input data range */
			index = (int)(mLut.size()*(value - dataMin)/(dataMax-dataMin));
			// A value exactly at dataMax would give size, so it is pulled into the last slot.
			if(index == mLut.size())index--;
		}
		return index;		
	}
	
	//---------------------------------------------------------
	/*
	 * called with value, color function may be linear, pseudo or 
	 * just a look up table jusmp between values (like Contour)
	 * The latter is handled here.
	 */
	public Color getLUTColor(float value, float dataMin, float dataMax){
		Color col = null;
		int index = findIndex(value, dataMin, dataMax);
		
		col = getLUTColor(index);
			
		return col;
	}
	//---------------------------------------------------------
	/*
	 * called with value only, data range passed on as 0
	 */
	public Color getLUTColor(float value){
		// With both data limits 0, linear_range divides by zero, so this form fits only the other
		// types.
		return getLUTColor(value, 0.0f, 0.0f);		
	}
	
	//---------------------------------------------------------
	/**
	 * Just returns everything between the outermost braces < >
	 * @param inStr
	 * @param span
	 * @return
	 */
	static public String matchBraces(String inStr, Span span){
		int braceCnt = 0;
		
		System.out.println(" match " + inStr);
		
		int start = inStr.indexOf('<', span.getStart());
		if(start < 0){
			System.out.println("matchBraces, no starting <  from "
					 + span.getStart() + " to " + span.getEnd() + " -- " + inStr);
			return null;
		}
		for(int i = start; i < inStr.length(); i++){
			if (inStr.charAt(i)=='<')braceCnt++;
			if (inStr.charAt(i)=='>')braceCnt--;
			if (braceCnt == 0){
				// Start moves forward by just one; the caller then sets start to this end, which
				// is the closing '>', so the next search begins after this element.
				span.setStart(span.getStart()+1);
				span.setEnd(i);
				// Returns the inside of the outermost pair only; nested braces are kept in the
				// result for the caller to parse.
				return inStr.substring(start+1, i );		
			}
		}
		if(braceCnt > 0){
			System.out.println(
					"matchBraces, parse error: missing ending bracket --" + inStr);
		}
		return null;
	}
	//---------------------------------------------------------
	/*
	 * removes all blanks from the string
	 */
	static public String stripBlanks(String str){
		// Only space characters are removed; tabs and other whitespace stay.
		String [] tok = str.split(" ");
		String element = "";
		for (int i = 0; i < tok.length; i++){
			element = element.concat(tok[i]);
		}
		return element;
	}


//---------------------------------------------------------
/**
 * Given a string will assemble a LUT, the syntax assumed is
 * <type:fixed_lut>
 * <entry: <key:1> <label:long label> <r:1.0> <g:0.0> <b:0.0>> 
 * @param lutString
 */
public void parse(String lutString){
	Span span = new Span(0, lutString.length()-1);
	boolean done = false;
	while(!done){
		String elementString = matchBraces(lutString,span);
		System.out.println("elementString " + elementString);
		if(elementString == null)done = true;
		else {
			try {
				parseElement(elementString);
			} catch (Exception e) {
				System.out.println("parseLUT, parse error in parse");
				e.printStackTrace();
			}
		}
		span.setStart(span.getEnd());
		span.setEnd(lutString.length()-1);
	}
	
}
public static class Span {
	
	int start;
	int end;
	
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
	
	public Span(int x, int y){
		start = x;
		end = y;
		
	}
}
		/**
		 * load in a single element from the string
		 * parses on ':'  token title \w* value
		 * @param elementString
		 * @throws Exception
		 */
		private void parseElement(String elementString) throws Exception {
			// Only the text before the first ':' names the element; the rest, colons included, is
			// passed on whole.
			String [] tokens = elementString.split(":");
			String element = GliderLUT.stripBlanks(tokens[0]);
			String rightString;
			GliderLUTEntry lutEntry = null;
			
			if(elementString.indexOf(':') > 0){
				rightString = elementString.
						substring(elementString.indexOf(':')+1);
			} else {
				System.out.println("parseElement: missing delimeter or righthand side ");
				throw (new Exception());
				
			}
			if(element.toLowerCase().equals("type")){
				// The right-hand side keeps its blanks, so "type: fixed_range" stores a leading
				// space and will not match the type constants.
				setType(rightString);
			} else if (element.toLowerCase().equals("title")){
				setTitle(rightString);
			} else if (element.toLowerCase().equals("color_min")){
				setColorMin(Float.parseFloat(rightString));
			} else if (element.toLowerCase().equals("color_max")){
				setColorMax(Float.parseFloat(rightString));
			} else if (element.toLowerCase().equals("missing_entry")){
				lutEntry = new GliderLUTEntry();
				lutEntry.parse(rightString);
				setMissingLUTEntry(lutEntry);
			} else if (element.toLowerCase().equals("entry")){
				lutEntry = new GliderLUTEntry();
				lutEntry.parse(rightString);
				addLUTEntry(lutEntry);
			} else {
				System.out.println("parseElement: unknown element type "+ element);
				throw (new Exception());			}
		}
	//---------------------------------------------------------
	/**
	 * getters and setters and housekeeping methods
	 */
	public GliderLUTEntry getMissingLUTEntry() {
		return mMissingLUTEntry;
	}

	public void setMissingLUTEntry(GliderLUTEntry mMissingLUT) {
		this.mMissingLUTEntry = mMissingLUT;
	}


	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}

	public float getColorMax() {
		return mColorMax;
	}

	public void setColorMax(float mColorMax) {
		this.mColorMax = mColorMax;
	}

	public float getColorMin() {
		return mColorMin;
	}

	public void setColorMin(float mColorMin) {
		this.mColorMin = mColorMin;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}


public void addLUTEntry(int key, GliderLUTEntry entry){
	mLut.put(key, entry);
}


public void addLUTEntry(GliderLUTEntry entry){
	int key;
	// A key of 0 or more from the entry is used as given and replaces any entry already under
	// that key.
	if(entry.getKey() >=0){
		key = entry.getKey();
		addLUTEntry(key, entry);
	}
	else {
		key = 0;
		Set<Integer> c = mLut.keySet();
		if(c.size()> 0){
			// An entry without a key goes after the largest key, so it never replaces another.
			key = Collections.max(c) + 1;
		}
		entry.setKey(key);
		addLUTEntry(key, entry);
	}
}

public GliderLUTEntry getLUTEntry(int key){
	return mLut.get(key);
}

public int getLUTEntryCount(){
	return mLut.size();
}

	/*
	 * inner class contains LUT entry attributes
	 */
	public class GliderLUTEntry {
		String mLabel = null;
		float mRed = 0f;					// r, g, b components
		float mGreen = 0f;
		float mBlue = 0f;
		float mMax = 0f;
		float mMin = 0f;
		int mKey = -1;
		//---------------------------------------------------------
		/**
		 * empty entry
		 */
		public GliderLUTEntry(){
			
		}
		//---------------------------------------------------------
		/**
		 * 
		 * @param label
		 * @param red
		 * @param green
		 * @param blue
		 */
		public GliderLUTEntry(String label, float red, float green, float blue){
			mLabel = new String(label);
			mRed = red;
			mGreen = green;
			mBlue = blue;
		}
		//---------------------------------------------------------
		/**
		 * 
		 * @param label
		 * @param red
		 * @param green
		 * @param blue
		 * @param min
		 * @param max
		 */
		public GliderLUTEntry(String label, float red, float green, float blue,
				float min, float max){
			mLabel = new String(label);
			mRed = red;
			mGreen = green;
			mBlue = blue;
			mMax = max;
			mMin = min;
		}
		
		public String getLabel() {
			return mLabel;
		}

		public void setLabel(String mLabel) {
			this.mLabel = mLabel;
		}

		public float getRed() {
			return mRed;
		}

		public void setRed(float mRed) {
			this.mRed = mRed;
		}

		public float getGreen() {
			return mGreen;
		}

		public void setGreen(float mGreen) {
			this.mGreen = mGreen;
		}

		public float getBlue() {
			return mBlue;
		}

		public void setBlue(float mBlue) {
			this.mBlue = mBlue;
		}

		public float getMax() {
			return mMax;
		}

		public void setMax(float mMax) {
			this.mMax = mMax;
		}

		public float getMin() {
			return mMin;
		}

		public void setMin(float mMin) {
			this.mMin = mMin;
		}

		public int getKey() {
			return mKey;
		}

		public void setKey(int mKey) {
			this.mKey = mKey;
		}

		/**
		 * load in a single element from the string
		 * parses on ':'  token title \w* value
		 * @param lutString
		 * @throws Exception
		 */
		public void parseElement(String lutString) throws Exception {
			String [] tokens = lutString.split(":");
			String element = GliderLUT.stripBlanks(tokens[0]);
			if(element.toLowerCase().equals("r")){
				// Only tokens[1] is used, so for a label holding ':' the text after the second
				// colon is dropped.
				setRed(Float.parseFloat(tokens[1]));
			} else if (element.toLowerCase().equals("g")){
				setGreen(Float.parseFloat(tokens[1]));
			} else if (element.toLowerCase().equals("b")){
				setBlue(Float.parseFloat(tokens[1]));
			} else if (element.toLowerCase().equals("min")){
				setMin(Float.parseFloat(tokens[1]));
			} else if (element.toLowerCase().equals("max")){
				setMax(Float.parseFloat(tokens[1]));
			} else if (element.toLowerCase().equals("label")){
				setLabel(tokens[1]);
			} else if (element.toLowerCase().equals("key")){
				setKey((Integer.parseInt(tokens[1])));
			} else {
				System.out.println("GliderLUTEntry.parseElement: unknown element type "+ element);
				throw (new Exception());			}
		}
		/**
		 * load in all braced elements of the entry string
		 * @param lutString
		 * @throws Exception
		 */
		public void parse(String lutString) throws Exception{
			Span span = new Span(0, lutString.length()-1);
			boolean done = false;
			while(!done){
				String elementString = matchBraces(lutString,span);
				System.out.println("Entry element String " + elementString);
				if(elementString == null)done = true;
				else {

					try {
						parseElement(elementString);
					} catch (Exception e) {
						System.out.println("GliderLUTEntry.parse, parse error in parseElement");
						e.printStackTrace();
					}
				}
				span.setStart(span.getEnd());
				span.setEnd(lutString.length()-1);
			}

		}
	}


}
