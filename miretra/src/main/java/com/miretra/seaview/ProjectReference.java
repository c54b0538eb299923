package com.miretra.seaview;

/**
 * A reference to another project, as the associate attribute gives it.
 */
public class ProjectReference {

  private final String reference;

  public ProjectReference(String reference) {
    this.reference = reference;
  }

  public String getReference() {
    return reference;
  }

  @Override
  public String toString() {
    return reference;
  }

}
