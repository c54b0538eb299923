/*
 * Holds a customer's order amount and shipping cost, both fixed at construction; the total is
 * their sum, so 50.0 and 4.5 give 54.5.
 */
package com.acme.core;

/**
 * An order of one customer.
 */
public class Order {

    private final String customer;
    private final double amount;
    private final double shipping;

    public Order(String customer, double amount, double shipping) {
        this.customer = customer;
        this.amount = amount;
        this.shipping = shipping;
    }

    public String getCustomer() {
        return customer;
    }

    public double getTotal() {
        return amount + shipping;
    }
}
