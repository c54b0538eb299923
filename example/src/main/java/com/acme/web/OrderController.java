package com.acme.web;

import com.acme.core.Order;
import com.acme.core.OrderService;

/**
 * Takes an order request and answers with its total.
 */
public class OrderController {

    private final OrderService service = new OrderService();

    public String order(String customer, double amount, int zone) {
        Order order = service.place(customer, amount, zone);
        return service.describe(order);
    }
}
