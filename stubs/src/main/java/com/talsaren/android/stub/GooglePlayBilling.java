/*
 * Stand-in for Google Play billing, which is not part of this project. Every purchase answers
 * unpaid.
 */
package com.talsaren.android.stub;

import android.util.Log;

public class GooglePlayBilling {

    private static boolean sPaid = false;

    public static boolean purchase(String productId) {
        Log.i("GooglePlayBilling", "purchase " + productId + " paid=" + sPaid);
        return sPaid;
    }
}
