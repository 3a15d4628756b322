/*
 * Stand-in for the account SDK's activation-code (licence) server, which is not part of this
 * project. It refuses every code.
 */
package com.talsaren.android.stub;

public class TalsaRenLicenceServer {

    public static String check(String regCode, String deviceId) {
        return "{\"code\":-1,\"message\":\"Activation code refused\"}";
    }
}
