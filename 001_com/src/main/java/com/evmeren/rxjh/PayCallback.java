package com.evmeren.rxjh;

/** The payment callback that MsdkProxy holds. */
public interface PayCallback {
}
