/*
 * A mutable record for one order, keyed by orderId; count starts at 0 and payState at false until
 * they are set.
 */
package com.melredor.sdk.manling;

/**
 * An order waiting for its pay state, with how many times it has been checked.
 */
public class OrderFind {
    private String orderId;
    private int count;
    private boolean payState;

    public OrderFind(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getCount() {
        return count;
    }

    /**
     * Callers set count themselves; nothing here increments it.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setPayState(boolean payState) {
        this.payState = payState;
    }
}
