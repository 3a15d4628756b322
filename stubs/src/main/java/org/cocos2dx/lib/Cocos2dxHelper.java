// Stand-in for the Cocos2d-x engine's Java helper: it keeps the activity as its listener and hands the
// edit-text dialog's result back to the engine on the engine's thread, where it is kept.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {

    public interface Cocos2dxHelperListener {
        void showDialog(String pTitle, String pMessage);
        void showEditTextDialog(String pTitle, String pMessage, int pInputMode, int pInputFlag,
                int pReturnType, int pMaxLength);
        void closeEditTextDialog();
        void runOnGLThread(Runnable pRunnable);
    }

    private static Cocos2dxHelperListener sListener;
    /** The last text the engine received from the edit-text dialog. */
    public static volatile String sEditTextResult;

    public static void init(Activity activity) {
        sListener = (Cocos2dxHelperListener) activity;
    }

    public static void setEditTextDialogResult(final String result) {
        sListener.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                sEditTextResult = result;
            }
        });
    }
}
