// Stand-in for the LT share SDK's share result callback.
package com.lt.outinterface;

public interface ShareListener {
    void complete(int code, String msg);
    void fail(int code, String msg);
    void cancle(int code, String msg);
}
