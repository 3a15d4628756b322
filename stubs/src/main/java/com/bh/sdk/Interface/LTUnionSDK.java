/*
 * Stand-in for the union SDK (com.bh.sdk), which is not part of this project. Init and login hand
 * on to the account SDK of 002_com (TalsaRen.init; the login view is its login centre, handler
 * message 8, whose result becomes login callback 4 with the account, or 5); the user centre is its
 * person centre; pay asks the Google billing stand-in (unpaid: 12); logout answers 9; the rest
 * answer at once as accepted.
 */
package com.bh.sdk.Interface;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.bh.sdk.LTEntity;
import com.bh.sdk.LTProduct;
import com.bh.sdk.RoleInfo;
import com.bh.sdk.UnionSDKInterface;
import com.bh.sdk.UnionSDKListener;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.stub.GooglePlayBilling;
import com.talsaren.android.webview.personcenter.TalsaRenWebviewPersonCenter;

import org.json.JSONObject;

public class LTUnionSDK {
    private static final String TAG = "LTUnionSDK";
    private static final LTUnionSDK sInstance = new LTUnionSDK();
    private UnionSDKListener mListener;
    private Activity mActivity;

    public static LTUnionSDK getInstance() { return sInstance; }

    public void LTUnionSDKListener(UnionSDKListener listener) { mListener = listener; }

    public void LTUnionSDKInit(Activity activity) {
        mActivity = activity;
        TalsaRen.init(activity, new TalsaRen.ILemonLoginCenterListener() {
            @Override
            public void onComplete(String type, int code, String message, String data) {
                if (code != 0) {
                    mListener.LTUnionSDKLoginCallBack(5, message, null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(data);
                    mListener.LTUnionSDKLoginCallBack(4, message, new LTEntity(json.getString("user_id"),
                            json.getString("token"), UnionSDKInterface.GAME_ID, UnionSDKInterface.CHANNEL));
                } catch (Exception e) {
                    mListener.LTUnionSDKLoginCallBack(5, e.toString(), null);
                }
            }
        });
        mListener.LTUnionSDKInitCallBack(1, "init success");
    }

    public void LTUnionSDKShowLoginView() {
        TalsaRen.TalsaRenHandler.sendMessage(TalsaRen.TalsaRenHandler.obtainMessage(8, mActivity));
    }

    public void LTUnionSDKShowUserCenter() {
        if (mActivity != null) { // nothing to show before init
            new TalsaRenWebviewPersonCenter(mActivity).show();
        }
    }

    public void LTUnionSDKPay(LTProduct product) {
        boolean paid = GooglePlayBilling.purchase(product.getProductId());
        mListener.LTUnionSDKPayCallBack(paid ? 11 : 12, paid ? "paid" : "unpaid");
    }

    public void LTUnionSDKLogout() { mListener.LTUnionSDKLogoutCallBack(9, "logout"); }

    public void LTUnionSDKShowWindowManager(boolean show) { Log.i(TAG, "floating window " + show); }

    public void LTUnionSDKRoleInfo(RoleInfo info) { Log.i(TAG, "role info " + info); }

    public boolean LTUnionSDKIsLTExitGame() { return false; }

    public void LTUnionSDKShowExitgame() { mListener.LTUnionSDKExitgameCallBack(14, "exit"); }

    public void LTUnionSDKDataBreakpoint(String event, String info) { Log.i(TAG, "breakpoint " + event + " " + info); }

    public void LTUnionSDKDataBreakpointTwo(Activity activity, String event, String info) {
        Log.i(TAG, "breakpoint " + event + " " + info);
    }

    public String LTUnionSDKDGetMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi.getConnectionInfo().getMacAddress();
    }
}
