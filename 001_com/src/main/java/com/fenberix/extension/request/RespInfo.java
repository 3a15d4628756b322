package com.fenberix.extension.request;

/**
 * A reply of the voice tool: result 0 is success, data is the reply's body.
 */
public class RespInfo {
    private final int result;
    private final Object data;

    public RespInfo(int result, Object data) {
        this.result = result;
        this.data = data;
    }

    public int getResult() {
        return result;
    }

    public Object getData() {
        return data;
    }
}
