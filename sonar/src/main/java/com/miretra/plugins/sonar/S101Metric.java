package com.miretra.plugins.sonar;

/**
 * Encapsulates the different metric names of S101, and their scopes.
 * Theoretically
 * the metrics and their scopes could be dealt with using a simple Map. This
 * enum is just to make it extendible/flexible/OO -- whatever you like to call
 * it.
 */
public enum S101Metric {

    /**
     * Several constants share the name "fat" and differ only by scope, so both are needed to tell
     * them apart.
     */
    TANGLED_DESIGN("tangled", "design"), FAT_DESIGN("fat", "design"), FAT_LEAF_PACKAGE(
            "fat", "leaf package"), FAT_CLASS("fat", "class"), FAT_METHOD(
            "fat", "method");

    private String scope;
    private String name;

    private S101Metric(final String name, final String scope) {
        this.scope = scope;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getScope() {
        return scope;
    }

    @Override
    public String toString() {
        // Joins name and scope with an underscore, e.g. FAT_LEAF_PACKAGE gives "fat_leaf package",
        // keeping the space from the scope.
        return name + "_" + scope;
    }
}
