/*
 * Gets each ResponseEvent for the command it was registered under.
 */
package com.fenberix.extension.request;

public interface ResponseListener {
    void onResponse(ResponseEvent event);
}
