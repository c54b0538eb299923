/*
 * Returns the trimmed value, or the default when the value is null or only whitespace.
 */
package com.acme.util;

/**
 * String helpers.
 */
public class Strings {

    public static String trimToDefault(String value, String defaultValue) {
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        return value.trim();
    }
}
