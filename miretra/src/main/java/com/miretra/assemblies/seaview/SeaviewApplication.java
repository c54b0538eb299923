/*
 * Holds the application version as a public string constant.
 */
package com.miretra.assemblies.seaview;

public class SeaviewApplication {

  public static final String VERSION = "1.0";

}
