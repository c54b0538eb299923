package com.miretra.brands;

public class Branding {

  private static final Branding brand = new Branding();

  public static Branding getBrand() {
    return brand;
  }

  public boolean isCodemapEnabled() {
    return true;
  }

  /**
   * Null when the brand has no help page for the plug-in.
   */
  public String getPluginHelpURL() {
    return null;
  }

}
