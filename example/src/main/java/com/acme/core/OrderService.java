package com.acme.core;

import com.acme.util.Strings;
import com.acme.web.Formats;

/**
 * Places orders. It formats totals with the web layer's Formats, a dependency on the layer above.
 */
public class OrderService {

    private final ShippingRules shipping = new ShippingRules();

    public Order place(String customer, double amount, int zone) {
        return new Order(Strings.trimToDefault(customer, "anonymous"), amount, shipping.cost(zone, amount));
    }

    public String describe(Order order) {
        return order.getCustomer() + ": " + Formats.money(order.getTotal());
    }
}
