/*
 * Prices delivery services from one fixed set of thirteen rates. Each service multiplies the
 * rates' sum by its own factor, from 1.0 for standard up to 5.5 for courier in steps of 0.5. The
 * rates are set by initializers and nothing here changes them, so every price is a constant.
 */
package com.acme.core;

/**
 * Delivery prices: every price adds up every rate, so the class holds many dependencies
 * between its own members.
 */
public class Tariff {

    /**
     * The thirteen rates sum to 26.0: 8.75 from this line and 17.25 from the next.
     */
    private double base = 0.5, fuel = 0.75, toll = 1.0, insurance = 1.25, handling = 1.5, packing = 1.75, storage = 2.0;
    private double customs = 2.25, weekend = 2.5, night = 2.75, express = 3.0, fragile = 3.25, bulky = 3.5;

    public double standard() {
        // Factor 1.0 gives 26.0; a rate added to the fields must also be added to each of the ten
        // sums, or those prices leave it out.
        return 1.0 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double economy() {
        return 1.5 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double priority() {
        return 2.0 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double overnight() {
        return 2.5 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double sameDay() {
        return 3.0 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double weekendDelivery() {
        return 3.5 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double international() {
        return 4.0 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double returns() {
        return 4.5 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double pallet() {
        return 5.0 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }

    public double courier() {
        // 5.5 times 26.0 gives 143.0, the highest price here.
        return 5.5 * (base + fuel + toll + insurance + handling + packing + storage + customs + weekend + night + express + fragile + bulky);
    }
}
