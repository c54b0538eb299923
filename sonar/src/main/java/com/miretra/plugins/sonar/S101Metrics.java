/*
 * Declares the Sonar metrics this plugin records and hands them to Sonar through getMetrics. Most
 * are built by MetricFactory's full overload with direction 1, not qualitative, and the
 * complexity, general or design domain. The model metrics are built directly with Metric.Builder
 * and so carry no description, direction or domain. getMetricForLastAnalysis returns a subset, and
 * getMetricForItemType maps an item type and metric kind to one of the fat or tangle metrics.
 */
package com.miretra.plugins.sonar;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.sonar.api.measures.CoreMetrics;
import org.sonar.api.measures.Metric;
import org.sonar.api.measures.Metrics;

/**
 * Implements Sonar's Metrics extension point, whose getMetrics list declares the plugin's metrics
 * to Sonar.
 */
public class S101Metrics implements Metrics {

    public final static Metric<Serializable> XS = MetricFactory
            .create("xs", "Total XS", "Total XS", Metric.ValueType.INT,
                    1, false, CoreMetrics.DOMAIN_COMPLEXITY);
    public final static Metric<Serializable> XS_PERCENT = MetricFactory
            .create("xs_percent", "Total XS(%)", "Total XS in percent",
                    Metric.ValueType.PERCENT, 1, false,
                    CoreMetrics.DOMAIN_COMPLEXITY);

    /**
     * TANGLE_DESIGN holds a PERCENT value while the fat metrics hold INT counts;
     * getMetricForItemType returns it for meta-package items of kind tangled.
     */
    public final static Metric<Serializable> TANGLE_DESIGN = MetricFactory
            .create("tangle_design", "Tangle Design",
                    "Tangle Design Description", Metric.ValueType.PERCENT,
                    1, false, CoreMetrics.DOMAIN_COMPLEXITY);

    public final static Metric<Serializable> FAT_DESIGN = MetricFactory
            .create("fat_design", "Fat Design", "Fat Design Description",
                    Metric.ValueType.INT, 1, false,
                    CoreMetrics.DOMAIN_COMPLEXITY);

    public final static Metric<Serializable> FAT_LEAF_PACKAGE = MetricFactory
            .create("fat_leaf_package", "Fat Leaf Package",
                    "Fat Leaf Package Description", Metric.ValueType.INT,
                    1, false,
                    CoreMetrics.DOMAIN_COMPLEXITY);

    public final static Metric<Serializable> FAT_CLASS = MetricFactory.create(
            "fat_class", "Fat Class", "Fat Class Description", Metric.ValueType.INT,
            1, false, CoreMetrics.DOMAIN_COMPLEXITY);

    public final static Metric<Serializable> FAT_METHOD = MetricFactory.create(
            "fat_method", "Fat Method", "Fat Method Description",
            Metric.ValueType.INT, 1, false,
            CoreMetrics.DOMAIN_COMPLEXITY);

    /**
     * Raw-typed and holding DATA with no direction; it appears in both metric lists.
     */
    public final static Metric ARCH_DIAGRAMS = MetricFactory.create(
            "arch-diagrams", "Architecture diagrams Binary data",
            "Image binary data", Metric.ValueType.DATA, Metric.DIRECTION_NONE, false,
            CoreMetrics.DOMAIN_GENERAL);

    /**
     * The only metric given qualitative true; ArchViolationBuildBreaker reads its data and fails
     * the build when that text is "true".
     */
    public final static Metric BUILD_BREAKER = MetricFactory.create(
            "s101.buildbreaker", "Break build", "breaks build",
            Metric.ValueType.BOOL, Metric.DIRECTION_NONE, true,
            CoreMetrics.DOMAIN_GENERAL);

    public final static Metric<Serializable> ARCH_VIOLATIONS = MetricFactory
            .create("arch_violations", "Architecture Violations",
                    "Number of Architecture Violations", Metric.ValueType.INT,
                    1, false, CoreMetrics.DOMAIN_DESIGN);

    public final static Metric<Serializable> ACTION_MOVE = MetricFactory
            .create("action_move", "Moved Items",
                    "Items moved from one location to another", Metric.ValueType.INT,
                    1, false, CoreMetrics.DOMAIN_DESIGN);

    public final static Metric<Serializable> ACTION_RENAME = MetricFactory
            .create("action_rename", "Renamed Items",
                    "Items moved from one location to another", Metric.ValueType.INT,
                    1, false, CoreMetrics.DOMAIN_DESIGN);
    public final static Metric<Serializable> ACTION_REMOVE_NODE = MetricFactory
            .create("action_removed_node", "Removed Items",
                    "Items removed from", Metric.ValueType.INT, 1,
                    false, CoreMetrics.DOMAIN_DESIGN);

    public final static Metric<Serializable> ACTION_REMOVE_EDGE = MetricFactory
            .create("action_remove_edge", "Removed Edges",
                    "Edges removed from one location to another",
                    Metric.ValueType.INT, 1, false,
                    CoreMetrics.DOMAIN_DESIGN);

    public final static Metric<Serializable> ACTION_ADD_FOLDER = MetricFactory
            .create("action_add_folder", "Folders Added", "Items added",
                    Metric.ValueType.INT, 1, false,
                    CoreMetrics.DOMAIN_DESIGN);

    public final static Metric<Serializable> ACTION_ADD_EXTENSION_NODE = MetricFactory
            .create("action_add_extension_node", "Extension Nodes Added",
                    "Extension Nodes added", Metric.ValueType.INT,
                    1, false, CoreMetrics.DOMAIN_DESIGN);

    /**
     * Uses the short factory overload, so unlike FAT_METHOD it gets only key, name and INT type.
     */
    public final static Metric<Serializable> FAT_METHOD_LIST = MetricFactory
            .create("fat_method_list", "Fat method", Metric.ValueType.INT);
    
    /**
     * These model metrics bypass MetricFactory, so historical-data deletion is left at the
     * builder's default rather than turned off.
     */
    public final static Metric<Serializable> MODEL =
        new org.sonar.api.measures.Metric.Builder(
            "s101_model_name", "Model", Metric.ValueType.STRING)
            .create();
    
    public final static Metric<Serializable> SEQUENTIAL_ACTIONS =
        new org.sonar.api.measures.Metric.Builder(
            "s101_model_sequential_actions",
            "#sequential actions", Metric.ValueType.INT)
            .create();

    public final static Metric<Serializable> REFACTORING_ACTIONS =
        new org.sonar.api.measures.Metric.Builder(
            "s101_model_refactoring_actions",
            "#refactoring actions", Metric.ValueType.INT)
            .create();
    
    public final static Metric<Serializable> CLASS_MAPPINGS =
        new org.sonar.api.measures.Metric.Builder("s101_model_class_mappings",
            "#class mappings", Metric.ValueType.INT)
            .create();
    
    public final static Metric<Serializable> ALIGNMENT =
        new org.sonar.api.measures.Metric.Builder("s101_model_alignment",
            "Alignment", Metric.ValueType.PERCENT)
            .create();

    /**
     * Returns the subset without FAT_METHOD_LIST, BUILD_BREAKER and the model metrics; each call
     * builds a new fixed-size list.
     */
    public static List<Metric> getMetricForLastAnalysis() {
        return Arrays.asList(XS, XS_PERCENT, TANGLE_DESIGN, FAT_CLASS,
                FAT_DESIGN, FAT_LEAF_PACKAGE, FAT_METHOD, ARCH_DIAGRAMS,
                ARCH_VIOLATIONS);
    }

    /**
     * Returns sixteen metrics, including BUILD_BREAKER and the model metrics.
     */
    public List<Metric> getMetrics() {
        return Arrays.asList(XS, XS_PERCENT, TANGLE_DESIGN, FAT_CLASS,
                FAT_DESIGN, FAT_LEAF_PACKAGE, FAT_METHOD, FAT_METHOD_LIST,
                ARCH_DIAGRAMS, BUILD_BREAKER, ARCH_VIOLATIONS,MODEL,SEQUENTIAL_ACTIONS,
                REFACTORING_ACTIONS,CLASS_MAPPINGS,ALIGNMENT);
    }

    /**
     * type is matched case-sensitively, but metricType ignoring case. For example,
     * ("meta-package", "FAT") gives FAT_DESIGN, and ("class", anything) gives FAT_CLASS without
     * looking at metricType. A null type throws NullPointerException; a null metricType does so
     * only for meta-package.
     */
    public static Metric getMetricForItemType(final String type,
            final String metricType) {
        if (type.equals("class"))
            return FAT_CLASS;
        else if (type.equals("method"))
            return FAT_METHOD;
        else if (type.equals("package"))
            return FAT_LEAF_PACKAGE;
        else if (type.equals("meta-package")
                && metricType.equalsIgnoreCase("tangled"))
            return TANGLE_DESIGN;
        else if (type.equals("meta-package")
                && metricType.equalsIgnoreCase("fat"))
            return FAT_DESIGN;
        // Unknown types, and meta-package with a kind other than tangled or fat, return null, so
        // callers must check.
        return null;
    }
}
