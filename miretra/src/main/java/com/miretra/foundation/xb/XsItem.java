/*
 * Holds one measured item and derives its excess. The fat part counts only above the threshold,
 * and tangleXs is added on top: fat 20 with threshold 15 and tangleXs 3 gives getFatXs 5 and getXs
 * 8. Fat equal to the threshold is not fat and adds nothing.
 */
package com.miretra.foundation.xb;

/**
 * A method, class, package or meta-package with its fat and tangle figures.
 */
public class XsItem {

  private final String name;
  private final String type;
  private final int fat;
  private final int threshold;
  private final int tangleXs;
  private final double tangledValue;

  XsItem(String name, String type, int fat, int threshold, int tangleXs, double tangledValue) {
    this.name = name;
    this.type = type;
    this.fat = fat;
    this.threshold = threshold;
    this.tangleXs = tangleXs;
    this.tangledValue = tangledValue;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public int getXs() {
    return getFatXs() + tangleXs;
  }

  public int getFat() {
    return fat;
  }

  public boolean isFat() {
    return fat > threshold;
  }

  public boolean isTangled() {
    return tangleXs > 0;
  }

  public double getTangledValue() {
    return tangledValue;
  }

  int getFatXs() {
    return isFat() ? fat - threshold : 0;
  }

  /**
   * The child dependency weight inside the tangles.
   */
  int getTangleXs() {
    return tangleXs;
  }

}
