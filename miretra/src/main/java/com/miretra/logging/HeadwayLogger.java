/*
 * Static helpers that send messages to the java.util.logging logger "com.miretra"; logStackTrace
 * logs the throwable at SEVERE with its string form as the message.
 */
package com.miretra.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class HeadwayLogger {

  private static final Logger logger = Logger.getLogger("com.miretra");

  public static void info(String message) {
    logger.info(message);
  }

  public static void warning(String message) {
    logger.warning(message);
  }

  public static void severe(String message) {
    logger.severe(message);
  }

  public static void logStackTrace(Throwable t) {
    logger.log(Level.SEVERE, String.valueOf(t), t);
  }

}
