/*
 * Abstract base for a readable resource that belongs to a ResourceOwner. Subclasses supply the
 * stream, the backing file, the display string and the location, and this class derives the
 * modification time and equality from them.
 */
package com.miretra.archive.entry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class ResourceEntry {

  protected final ResourceOwner owner;
  protected final String name;

  public ResourceEntry(ResourceOwner owner, String location) {
    this.owner = owner;
    this.name = location;
  }

  public abstract InputStream openStream() throws IOException;

  public abstract File getFile();

  
  public abstract String toString();

  
  public abstract String getLocation();

  
  public final Long getLastModified() {
    // Returns null when the subclass reports no file, otherwise the file's timestamp in
    // milliseconds.
    if (getFile() != null) {
      return new Long(getFile().lastModified());
    } else {
      return null;
    }
  }

  public final ResourceOwner getOwner() {
    return owner;
  }

  public final String getName() {
    return name;
  }

  public boolean equals(Object e) {
    if (e == null)
      return false;

    if (e.getClass() != this.getClass())
      return false;

    ResourceEntry r = (ResourceEntry) e;

    // Entries match only when they are of the same concrete class, have equal owners and render
    // the same toString; the stored name is not compared.
    return (owner.equals(r.owner) && toString().equals(r.toString()));
  }

}
