/*
 * Holds one slice of the XS graph: a metric and scope pair, both lower-cased when set, with its
 * proportion of xs and a cumulative total.
 */
package com.miretra.plugins.sonar.xml;

/**
 * Represents a single metric slice in the XS graph.
 */
public class Slice {
    
    private String metric;
    private String scope;
    private double proportionOfXs;
    private double cumulativeXS;
    
    public double getCumulativeXS() {
        return cumulativeXS;
    }

    public void setCumulativeXS(double cumulativeXS) {
        this.cumulativeXS = cumulativeXS;
    }

    public double getProportionOfXs() {
        return proportionOfXs;
    }

    public void setProportionOfXs(double proportionOfXs) {
        this.proportionOfXs = proportionOfXs;
    }

    public void setMetric(String metric) {
        // Lower-casing here makes toString keys case-insensitive; a null argument throws
        // NullPointerException.
        this.metric = metric.toLowerCase();
    }
    
    public void setScope(String scope) {
        this.scope = scope.toLowerCase();
    }
    
    public String getMetric() {
        return metric;
    }
    
    public String getScope() {
        return scope;
    }
    
    @Override
    public String toString() {
        // For example, metric Tangled and scope Class give "tangled_class".
        return metric + "_" + scope;
    }
}
