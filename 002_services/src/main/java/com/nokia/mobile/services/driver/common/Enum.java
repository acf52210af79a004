package com.nokia.mobile.services.driver.common;

import java.util.Map;

/**
 * Base class helper for enums simulation. A proper enum extends this class, has
 * a private constructor and a number of public static final declarations. The
 * view that an invoker of such enum has is as follows...
 * 
 * <code>
 * 
 * ... ... MyEnum e = MyEnum.MY_VALUE ;
 * 
 * if (e == MyEnum.MY_OTHER_VALUE) ...
 * 
 * ... ...
 * 
 * </code>
 */

public abstract class Enum {

  /**
   * Enum has no equals override, so two values are equal only if they are the same object.
   */
  private final String m_Name;

  /*
   * The name is final, hence it must be set in the constructor.
   * 
   * When a Map is passed, the enum value registers itself in it under its
   * name, so the full list of enum values is available at runtime. Passing
   * null (or using the one-parameter constructor) skips the registration.
   */

  protected Enum(String name) {
    m_Name = name;
  }

  protected Enum(String name, Map map) {
    m_Name = name;
    if (map != null) {
      // A second value with the same name replaces the earlier entry in the map.
      map.put(m_Name, this);
    }
  }

  /** Returns the name of this enum constant. */
  public String getName() {
    return m_Name;
  }

  /**
   * <p>
   * Returns a string representation of this Enum: the class name followed by
   * the constant name in brackets.
   * </p>
   * <p>
   * Notably, enums have equality equivalent to that of identity.
   * </p>
   */
  public String toString() {
    return getClass().getName() + "[" + m_Name + "]";
  }

}
