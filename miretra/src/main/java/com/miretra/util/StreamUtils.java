/*
 * Closes a stream and ignores null as well as any IOException from close.
 */
package com.miretra.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtils {

  public static void closeQuietly(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        // nothing to do
      }
    }
  }

}
