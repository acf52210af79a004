package com.nokia.mobile.services.driver.common;

import com.nokia.mobile.services.api.DriverEvent;

/**
 * This helper can help with driver event related utility functions.
 */
public class EventHelper {

  /**
   * Determine if the passed in filter matches the class sequence of the passed
   * in event. The sequence is built from the simple class names of the event
   * class and its superclasses up to DriverEvent, separated by ".", e.g.
   * "DriverEvent.SomeCategory.SomeEvent".
   * <li>Will return true if the passed filter is * (asterisk), for all events
   * received.</li>
   * <li>Will return false if the event or the filter is null.</li>
   * <li>A filter ending with ".*" is matched as a prefix of the sequence;
   * any other filter must equal the sequence.</li>
   * <li>Matching is case sensitive.</li>
   * 
   * @param aEvent
   *          the DriverEvent to test against.
   * @param aFilter
   *          the class sequence to match against, separated by ".", or
   *          * (asterisk) for any one.
   * @return true if the filter matches; false otherwise.
   */
  public static boolean isMatching(DriverEvent aEvent, String aFilter) {
    if (aEvent == null || aFilter == null)
      return false;

    if (aFilter.equals("*"))
      return true;

    Class classObj = aEvent.getClass();

    // Map the event to a list of categories
    String className = classObj.getName();
    // Keeps only the simple name, so "a.b.SomeEvent" becomes "SomeEvent".
    className = className.substring(className.lastIndexOf('.') + 1);
    StringBuffer dotClasses = new StringBuffer(className);

    // Walks up the superclasses and prepends each name until DriverEvent is reached. Every event
    // class must descend from a class whose simple name is "DriverEvent".
    while (!"DriverEvent".equals(className)) {
      classObj = classObj.getSuperclass();
      className = classObj.getName();
      className = className.substring(className.lastIndexOf('.') + 1);
      dotClasses.insert(0, className + ".");
    }
    String classSeq = dotClasses.toString();

    // Wildcard filter: prefix match
    if (aFilter.endsWith(".*"))
      return classSeq.equals(aFilter.substring(0, aFilter.length() - 2))
          || classSeq.startsWith(aFilter.substring(0, aFilter.length() - 1));

    // Otherwise an exact match is required
    return aFilter.equals(classSeq);
  }

}
