// Stand-in for the LT share SDK: init completes at once and sharing hands the content to Android's
// share sheet (an ACTION_SEND chooser), then reports complete. The share-pool server that would
// build a task's link and draw the QR code onto the picture is not here: the QR code's place is
// kept instead.
package com.lt.outinterface;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class LtsSdkInterface {

    private static final LtsSdkInterface sInstance = new LtsSdkInterface();
    private Activity mActivity;
    /** Where the last QR share asked the code to be drawn, in pixels of the picture. */
    public int mQrSize, mQrX, mQrY;

    public static LtsSdkInterface getInstance() {
        return sInstance;
    }

    public void init(Activity activity, InitListener listener) {
        mActivity = activity;
        listener.complete(0, "init complete");
    }

    public boolean isSupportShare() {
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void ShareImage(String title, String desc, String imglink, String appname, ShareListener listener) {
        share(title, desc, imglink, listener);
    }

    public void SharePool(String productId, String taskId, String channelId, String title, String content,
            String imglink, ShareListener listener) {
        share(title, (content != null ? content + " " : "") + productId + "/" + taskId + "/" + channelId, imglink, listener);
    }

    public void SharePool_QRCode(String productId, String taskId, String channelId, String bgImgPath, int size,
            int x, int y, int r, int g, int b, boolean isShowBg, ShareListener listener) {
        mQrSize = size;
        mQrX = x;
        mQrY = y;
        share(null, productId + "/" + taskId + "/" + channelId, bgImgPath, listener);
    }

    private void share(String title, String text, String imagePath, ShareListener listener) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(imagePath != null ? "image/png" : "text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (imagePath != null) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        }
        mActivity.startActivity(Intent.createChooser(send, title));
        listener.complete(0, "share complete");
    }
}
