/*
 * Holds one jar entry's bytes in memory, read eagerly from a JarInputStream when constructed, so
 * openStream can hand out a fresh stream any number of times after the jar stream has moved on.
 */
package com.miretra.archive.entry;

import com.miretra.logging.HeadwayLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;

public class JarResourceEntry extends ResourceEntry {

  private ZipEntry entry;
  private byte[] contents;

  public JarResourceEntry(ResourceOwner owner, String location, ZipEntry entry, JarInputStream input) throws IOException {
    super(owner, location);

    List contentList = new ArrayList();
    byte[] buffer = new byte[1];
    try {
      // JarInputStream returns -1 at the end of the current entry, so the caller must have
      // positioned the stream on this entry; each loop step reads and boxes a single byte.
      while (input.read(buffer) != -1) {
        contentList.add(new Byte(buffer[0]));
      }
    } catch (IOException e) {
      // A read failure is logged and rethrown, so no entry is built from partial contents.
      HeadwayLogger.logStackTrace(e);
      throw e;
    }
    // Copies the boxed bytes into a primitive array in the order they were read.
    byte[] bufferArr = new byte[contentList.size()];
    int count = 0;
    Iterator iterator = contentList.iterator();
    while (iterator.hasNext()) {
      byte b = ((Byte) (iterator.next())).byteValue();
      bufferArr[count++] = b;
    }

    contents = bufferArr;
    this.entry = entry;
  }

  public InputStream openStream() throws IOException {
    return new ByteArrayInputStream(contents);
  }

  public File getFile() {
    // The path joins the owner's file path and the entry name, e.g. lib.jar and a/B.class give
    // lib.jar/a/B.class with a slash separator. File.lastModified gives 0 for such a path if
    // nothing exists there.
    return new File(owner.getFile().getPath() + File.separator + entry.getName());
  }

  public String toString() {
    return entry.getName();
  }

  public String getLocation() {
    // No location is reported, although getName still returns the location passed to the
    // constructor.
    return null;
  }
}
