/*
 * Carries one slice of the total excess: a metric and scope name, the excess summed for them, and
 * its share of the cumulative excess, from 0 to 1.
 */
package com.miretra.foundation.xb;

/**
 * The part of the cumulative XS that one metric gives at one scope.
 */
public class XsSlice {

  private final String metric;
  private final String scope;
  private final int cumulativeXs;
  private final double proportionOfXs;

  XsSlice(String metric, String scope, int cumulativeXs, double proportionOfXs) {
    this.metric = metric;
    this.scope = scope;
    this.cumulativeXs = cumulativeXs;
    this.proportionOfXs = proportionOfXs;
  }

  public String getMetric() {
    return metric;
  }

  public String getScope() {
    return scope;
  }

  public int getCumulativeXs() {
    return cumulativeXs;
  }

  public double getProportionOfXs() {
    return proportionOfXs;
  }

}
