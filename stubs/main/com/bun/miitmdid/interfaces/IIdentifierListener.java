package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA device-id callback.
 */
public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
