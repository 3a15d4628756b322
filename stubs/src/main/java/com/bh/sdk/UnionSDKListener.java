/*
 * Stand-in for the union SDK (com.bh.sdk), which is not part of this project: its listener type.
 */
package com.bh.sdk;

public interface UnionSDKListener {
    void LTUnionSDKInitCallBack(int code, String msg);

    void LTUnionSDKLoginCallBack(int code, String msg, LTEntity entity);

    void LTUnionSDKPayCallBack(int code, String msg);

    void LTUnionSDKLogoutCallBack(int code, String msg);

    void LTUnionSDKExitgameCallBack(int code, String msg);
}
