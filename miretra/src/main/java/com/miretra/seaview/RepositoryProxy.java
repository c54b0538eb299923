package com.miretra.seaview;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Names a folder repository by its location; connect opens it.
 */
public class RepositoryProxy {

  private final String location;

  public RepositoryProxy(String location) {
    this.location = location;
  }

  public String getLocation() {
    return location;
  }

  /**
   * Fails when the location is not an existing folder.
   */
  public Repository connect(Object owner) throws Exception {
    if (!new File(location).isDirectory()) {
      throw new FileNotFoundException("No repository folder: " + location);
    }
    return new Repository(location);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof RepositoryProxy && location.equals(((RepositoryProxy) obj).location);
  }

  @Override
  public int hashCode() {
    return location.hashCode();
  }

  @Override
  public String toString() {
    return location;
  }

}
