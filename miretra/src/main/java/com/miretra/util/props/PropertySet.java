/*
 * Keeps string settings in insertion order and lays typed accessors over them. Booleans and ints
 * are stored as their string form through setString and parsed back on read through getValue, so
 * every typed getter and setter shares the one map.
 */
package com.miretra.util.props;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String properties kept in the order they were first set.
 */
public class PropertySet {

  /**
   * The map is insertion-ordered, so keys() lists keys in the order they were first set; setting
   * an existing key again keeps its place, while removing it and setting it again moves it to the
   * end.
   */
  private final Map values = new LinkedHashMap();

  public String getValue(String key) {
    return (String) values.get(key);
  }

  public String getString(String key) {
    return getValue(key);
  }

  /**
   * A null value removes the key.
   */
  public void setString(String key, String value) {
    if (value == null) {
      values.remove(key);
    } else {
      values.put(key, value);
    }
  }

  public boolean getBoolean(String key, boolean def) {
    String value = getValue(key);
    // Boolean.valueOf is true only for "true" in any letter case, so stored text such as "yes"
    // reads as false; the default applies only when the key is absent.
    return value == null ? def : Boolean.valueOf(value).booleanValue();
  }

  public void setBoolean(String key, boolean value) {
    setString(key, String.valueOf(value));
  }

  public int getInt(String key, int def) {
    String value = getValue(key);
    // A stored value that is not a decimal int makes parseInt throw NumberFormatException rather
    // than return the default.
    return value == null ? def : Integer.parseInt(value);
  }

  public void setInt(String key, int value) {
    setString(key, String.valueOf(value));
  }

  public String[] keys() {
    return (String[]) values.keySet().toArray(new String[values.size()]);
  }

  public void putAll(PropertySet other) {
    values.putAll(other.values);
  }

  /**
   * Same keys with the same values, in any order.
   */
  public boolean sameAs(PropertySet other) {
    return values.equals(other.values);
  }

}
