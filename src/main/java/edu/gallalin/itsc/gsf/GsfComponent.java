/*
 * Holds a GSF component record; construction sets one component, no linked GsfObject, and
 * isComponent false.
 */
package edu.gallalin.itsc.gsf;

/** 
 * GSF Component.
 */ 
public class GsfComponent{

  int baseGSFComponent;
  int samplingFlag;
  int samplingFactor;
  boolean isComponent;
  int numGSFComponents;
  GsfObject GSFComponent=null;
    
  public GsfComponent()
	{
	  
		this.numGSFComponents = 1;
		    GSFComponent = null;
		    isComponent = false;
	}
}
