/*
 * Wraps one classpath file, either a folder or a jar, and lists its .class files as resource
 * entries. Folders are walked recursively and each entry gets a '/'-joined path relative to the
 * folder; a jar's entries are read in their stored order. Two owners are equal when their files
 * are equal.
 */
package com.miretra.archive.entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * A classpath entry: a class folder or a jar.
 */
public class ResourceOwner {

  private final File file;

  public ResourceOwner(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  /**
   * The class files of the folder, all sub-folders included, or of the jar.
   */
  public List getClassEntries() throws IOException {
    List entries = new ArrayList();
    if (file.isDirectory()) {
      // The empty prefix makes each path relative to the folder, so dir/a/B.class becomes
      // a/B.class.
      addFolder(file, "", entries);
    } else {
      // Anything that is not a directory is read as a jar, whose entry names are already
      // '/'-separated paths.
      JarInputStream in = new JarInputStream(new FileInputStream(file));
      try {
        JarEntry entry;
        while ((entry = in.getNextJarEntry()) != null) {
          if (entry.getName().endsWith(".class")) {
            entries.add(new JarResourceEntry(this, entry.getName(), entry, in));
          }
        }
      } finally {
        in.close();
      }
    }
    return entries;
  }

  private void addFolder(File folder, String prefix, List entries) {
    File[] files = folder.listFiles();
    for (int i = 0; i < files.length; i++) {
      String path = prefix + files[i].getName();
      if (files[i].isDirectory()) {
        // The trailing '/' separates levels: folder a inside the root gives the prefix "a/".
        addFolder(files[i], path + "/", entries);
      } else if (path.endsWith(".class")) {
        entries.add(new FileResourceEntry(this, path, files[i]));
      }
    }
  }

  public boolean equals(Object o) {
    return o instanceof ResourceOwner && file.equals(((ResourceOwner) o).file);
  }

  public int hashCode() {
    return file.hashCode();
  }

  public String toString() {
    return file.getPath();
  }

}
