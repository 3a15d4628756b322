// Stand-in for the LT share SDK's init callback.
package com.lt.outinterface;

public interface InitListener {
    void complete(int errorCode, String message);
    void fail(int errorCode, String message);
}
