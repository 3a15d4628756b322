/*
 * A Cocos2d-x GL surface that bridges the UI thread and the engine's GL thread. The constructor
 * publishes a GameViewHandler in the static sHandlerGameView, and MainActivity's messages reach it
 * on the thread that built the view. Engine calls are wrapped in Runnables and passed to
 * queueEvent, so ModMudEngine runs on the GL thread. Keyboard show and hide act on the handler's
 * thread first and are then reported to the engine. onMsgExit clears the static handler before it
 * queues shutdown, then replies to MainActivity.sHandlerMain from the GL thread.
 */
package com.evmeren.rxjh;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.lang.ref.WeakReference;

/**
 * The game's GL view. MainActivity's messages arrive on sHandlerGameView and are handed to the
 * engine on the engine's own thread.
 */
public class GameView extends Cocos2dxGLSurfaceView {

    public static final String TAG = "RXJH";
    /**
     * Null before any view is built and after onMsgExit, so a sender that finds null has no view
     * to reach.
     */
    public static Handler sHandlerGameView = null;

    public GameView(MainActivity context) {
        super(context);
        setFocusableInTouchMode(true);
        // Each new view replaces the static handler, so messages go to the latest view.
        sHandlerGameView = new GameViewHandler(this);
    }

    public static void setFPSLimitValue(int fps) {
        ModMudEngine.setFPSLimit(fps);
    }

    /**
     * Ends the engine on its thread, then tells MainActivity with MSG_GAMEVIEW_EXIT (arg1 = relogin).
     * From here on MainActivity no longer sends to this view.
     */
    public void onMsgExit(final int relogin) {
        // Cleared before the shutdown is queued, so no further message reaches a view whose engine
        // is ending.
        sHandlerGameView = null;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onExit();
                Message msg = new Message();
                msg.what = MainActivity.MSG_GAMEVIEW_EXIT;
                msg.arg1 = relogin;
                // Sent from the GL thread after onExit returns, so MainActivity learns of the exit
                // only once the engine is done.
                MainActivity.sHandlerMain.sendMessage(msg);
            }
        });
    }

    private void showInputView(final boolean show) {
        // Runs on the handler's thread; only the engine notice below is deferred to the GL thread.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // The view needs focus for showSoftInput to attach the keyboard to it.
            requestFocus();
            imm.showSoftInput(this, 0);
        } else {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                ModMudEngine.onInputViewShown(show);
            }
        });
    }

    static class GameViewHandler extends Handler {
        /**
         * Weak so that the static handler does not keep a discarded view alive; messages that
         * arrive after it is collected are dropped.
         */
        private WeakReference<GameView> m_wref;

        GameViewHandler(GameView view) {
            m_wref = new WeakReference<GameView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            GameView view = m_wref.get();
            if (view == null) {
                return;
            }
            // Copied to a final local because msg is recycled once handleMessage returns, while
            // the Runnables run later on the GL thread.
            final int arg1 = msg.arg1;
            Runnable event = null;
            switch (msg.what) {
                case MainActivity.MSG_PAUSE:
                    event = new Runnable() { public void run() { ModMudEngine.onPause(arg1); } };
                    break;
                case MainActivity.MSG_RESUME:
                    event = new Runnable() { public void run() { ModMudEngine.onResume(arg1); } };
                    break;
                case MainActivity.MSG_IME_CHANGED:
                    event = new Runnable() { public void run() { ModMudEngine.onIMEHeightChanged(arg1); } };
                    break;
                case MainActivity.MSG_SNAPSHOT:
                    event = new Runnable() { public void run() { ModMudEngine.snapshot(); } };
                    break;
                case MainActivity.MSG_BACK:
                    event = new Runnable() { public void run() { ModMudEngine.onBackKey(); } };
                    break;
                // The input view cases act at once and queue their own engine event, so event
                // stays null for them.
                case MainActivity.MSG_SHOW_INPUTVIEW:
                    view.showInputView(true);
                    break;
                case MainActivity.MSG_HIDE_INPUTVIEW:
                    view.showInputView(false);
                    break;
                default:
                    break;
            }
            if (event != null) {
                view.queueEvent(event);
            }
        }
    }
}
