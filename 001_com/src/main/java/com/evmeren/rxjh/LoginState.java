package com.evmeren.rxjh;

/** The SDK login state that MsdkProxy holds. */
public class LoginState {
}
