/*
 * Wraps the reference string unchanged in a new ProjectReference.
 */
package com.miretra.seaview;

public class ProjectReferences {

  public static ProjectReference parse(String reference) {
    return new ProjectReference(reference);
  }

}
