package com.nokia.mobile.services.driver.common;

import java.util.Vector;

/** This class contains the static method for parsing property strings.
 */

public class PropertyParser {

    /**
     * This method parses the provided property. This implies the removal
     * of dots from it i.e. 
     *
     * "auto-0.1" => [ "auto-0", 1 ]
     * "sound=true" => [ "sound=true" ] //syntax not checked here...
     * "sound" => [ "sound" ]
     * "custom-custom=all" => [ "custom-custom=all" ]
     *
     * Fragments that parse as integers are added as Integer objects,
     * all others as Strings.
     *
     * @param property - the property to be parsed
     * @return a Vector of 1 or more property elements  
     * 
     */
    public static Vector parse(String property){
	Vector elements = new Vector();
	int nextFragPos = 0;
	do {
	    // For "auto-0.1", the first dot is at 6, so the fragments are "auto-0" and "1".
	    int dotPos = property.indexOf('.' , nextFragPos);
	    if (dotPos == -1) {
		dotPos = property.length();
	    }
	    // Get the next property fragment inbetween the dots then  add it
	    String fragment = property.substring(nextFragPos, dotPos);
	    // -1 marks a non-number, so a literal "-1" fragment is kept as a String.
	    int v = -1;  //not found
	    try{
	      v = Integer.parseInt(fragment);
	    }
	    catch (Exception ex){
	      //not a number, v stays -1
	    }
	    if (v == -1) {
	      elements.add(fragment);
	    }
	    else {
	      elements.add(new Integer(v));
	    }
	    // The loop always runs once, so "" yields [""]. A trailing dot adds no empty fragment, but
	    // a leading dot does.
	    nextFragPos = dotPos + 1;
	} while (nextFragPos < property.length());

	return elements;
    }
}
