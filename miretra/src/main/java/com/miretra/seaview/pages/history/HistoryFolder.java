/*
 * Holds the date format used to parse and show snapshot dates.
 */
package com.miretra.seaview.pages.history;

import java.text.SimpleDateFormat;

public class HistoryFolder {

  public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

}
