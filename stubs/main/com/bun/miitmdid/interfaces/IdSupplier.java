package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device-id supplier.
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
