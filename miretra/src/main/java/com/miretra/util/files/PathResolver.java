package com.miretra.util.files;

import java.io.File;

public class PathResolver {

  private static final String THIS_FILE = "const(THIS_FILE)";

  /**
   * const(THIS_FILE) is the given file's folder; an absolute path stays; a relative one is taken
   * from the file's folder.
   */
  public static File resolve(String path, File file) {
    if (THIS_FILE.equals(path)) {
      return file.getAbsoluteFile().getParentFile();
    }
    File f = new File(path);
    if (f.isAbsolute()) {
      return f;
    }
    return new File(file.getAbsoluteFile().getParentFile(), path);
  }

}
