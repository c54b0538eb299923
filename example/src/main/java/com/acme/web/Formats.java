package com.acme.web;

/**
 * Formats amounts for display.
 */
public class Formats {

    public static String money(double amount) {
        return String.format("%.2f EUR", amount);
    }
}
