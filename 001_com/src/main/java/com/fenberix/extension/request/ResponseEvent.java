/*
 * Pairs a voice-tool command with its reply; toString prints the command and the reply's result,
 * or null when no reply is held.
 */
package com.fenberix.extension.request;

public class ResponseEvent {
    private final int cmd;
    private final RespInfo respInfo;

    public ResponseEvent(int cmd, RespInfo respInfo) {
        this.cmd = cmd;
        this.respInfo = respInfo;
    }

    public RespInfo getRespInfo() {
        return respInfo;
    }

    @Override
    public String toString() {
        return "ResponseEvent{cmd=" + cmd + ", result=" + (respInfo == null ? "null" : respInfo.getResult()) + "}";
    }
}
