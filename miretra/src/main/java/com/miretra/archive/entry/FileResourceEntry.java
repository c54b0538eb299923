package com.miretra.archive.entry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file in a class folder; its name is the path inside the folder ("a/B.class").
 */
public class FileResourceEntry extends ResourceEntry {

  private final File file;

  public FileResourceEntry(ResourceOwner owner, String location, File file) {
    super(owner, location);
    this.file = file;
  }

  public InputStream openStream() throws IOException {
    return new FileInputStream(file);
  }

  public File getFile() {
    return file;
  }

  public String toString() {
    return name;
  }

  public String getLocation() {
    return file.getPath();
  }

}
