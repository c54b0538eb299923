/*
 * Builds Sonar Metric objects whose historical data is kept. The full overload also sets
 * description, direction, the qualitative flag and the domain, while the short one sets only key,
 * name and value type.
 */
package com.miretra.plugins.sonar;

import java.io.Serializable;

import org.sonar.api.measures.Metric;

/**
 * Has factory methods to create new {@code Metric}s.
 */
public class MetricFactory {

    public static Metric<Serializable> create(final String key,
            final String name, final String description,
            final Metric.ValueType valueType, final Integer direction,
            final Boolean qualitative, final String domain) {
        Metric.Builder builder = new Metric.Builder(key, name, valueType);
        builder.setDeleteHistoricalData(false);
        builder.setQualitative(qualitative);
        builder.setDomain(domain);
        // Description and direction are set on the created metric, not the builder, and domain is
        // set on both.
        final Metric<Serializable> metric = builder.create();
        metric.setDescription(description);
        metric.setDirection(direction);
        metric.setDomain(domain);
        return metric;
    }

    public static Metric<Serializable> create(final String key,
            final String name, final Metric.ValueType valueType) {
        Metric.Builder builder = new Metric.Builder(key, name, valueType);
        builder.setDeleteHistoricalData(false);
        return builder.create();
    }
}
