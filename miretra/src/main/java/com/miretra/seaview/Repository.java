/*
 * Loads a repository folder: each sub-folder becomes a Depot and is refreshed at once, so
 * constructing a Repository reads every snapshot file. Depots are found by index or by folder
 * name.
 */
package com.miretra.seaview;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A folder repository: each sub-folder is a project (depot), listed by name.
 */
public class Repository {

  private final String location;
  private final List depots = new ArrayList();

  Repository(String location) throws Exception {
    this.location = location;
    File[] files = new File(location).listFiles();
    // listFiles gives no set order, so sorting fixes the order that getDepot(int) indexes.
    Arrays.sort(files);
    for (int i = 0; i < files.length; i++) {
      if (files[i].isDirectory()) {
        Depot depot = new Depot(files[i]);
        // Any failure reading a snapshot propagates and aborts the whole repository.
        depot.refresh();
        depots.add(depot);
      }
    }
  }

  public int getNumDepots() {
    return depots.size();
  }

  public Depot getDepot(int i) {
    return (Depot) depots.get(i);
  }

  public Depot getDepot(String name) {
    for (Iterator it = depots.iterator(); it.hasNext(); ) {
      Depot depot = (Depot) it.next();
      if (depot.getName().equals(name)) {
        return depot;
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return location;
  }

}
