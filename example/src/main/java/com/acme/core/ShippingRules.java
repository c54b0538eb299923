/*
 * Turns a delivery zone into a shipping cost: zones 1 to 16 map to fixed bases, every other zone
 * to 15.0, and orders above 100 pay half.
 */
package com.acme.core;

/**
 * Shipping costs by zone.
 */
public class ShippingRules {

    public double cost(int zone, double amount) {
        double base;
        switch (zone) {
        case 1: base = 2.0; break;
        case 2: base = 2.5; break;
        case 3: base = 3.0; break;
        case 4: base = 3.5; break;
        case 5: base = 4.0; break;
        case 6: base = 4.5; break;
        case 7: base = 5.0; break;
        case 8: base = 5.5; break;
        case 9: base = 6.0; break;
        case 10: base = 6.5; break;
        case 11: base = 7.0; break;
        case 12: base = 7.5; break;
        case 13: base = 8.0; break;
        case 14: base = 9.0; break;
        case 15: base = 10.0; break;
        case 16: base = 12.0; break;
        default: base = 15.0;
        }
        // The test is strictly above 100: zone 3 at amount 150 costs 1.5, and at exactly 100 it
        // costs 3.0.
        if (amount > 100) {
            base = base / 2;
        }
        return base;
    }
}
