/*
 * Runs the engine's text-entry dialog on the UI thread. A MSG_SHOW_EDITBOX message carries an
 * EditBoxMessage, from which showEditBox builds an EditText. The engine's input mode and return
 * type index the two tables, a password flag adds the matching variation, and a positive maxLength
 * adds a length filter. mDialog holds at most one dialog: a new show dismisses the old one, and
 * MSG_CLOSE_EDITBOX dismisses and forgets it. OK hands the text to Cocos2dxHelper; Cancel only
 * closes the dialog.
 */
package com.evmeren.rxjh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.lang.ref.WeakReference;

/**
 * The engine's dialogs on the UI thread: what 2 shows the edit-text dialog of an EditBoxMessage,
 * what 3 closes it. The text entered goes back to the engine through Cocos2dxHelper.
 */
public class MsgHandler extends Handler {

    public static final int MSG_SHOW_EDITBOX = 2;
    public static final int MSG_CLOSE_EDITBOX = 3;

    // Cocos2d-x edit box input modes 0..6: any, email, numeric, phone, url, decimal, single line.
    private static final int[] INPUT_MODES = {
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED,
        InputType.TYPE_CLASS_PHONE,
        InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI,
        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
        InputType.TYPE_CLASS_TEXT
    };
    // Return types 0..4: default, done, send, search, go.
    private static final int[] IME_ACTIONS = {
        EditorInfo.IME_ACTION_NONE, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEND,
        EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_GO
    };
    /**
     * The inputFlag value that asks for a masked field.
     */
    private static final int INPUT_FLAG_PASSWORD = 0;

    /**
     * Weak so that a queued message does not keep a finished activity alive; messages that arrive
     * after it is gone are ignored.
     */
    private WeakReference<MainActivity> mActivity;
    private AlertDialog mDialog = null;

    public MsgHandler(MainActivity activity) {
        mActivity = new WeakReference<MainActivity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        MainActivity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        switch (msg.what) {
            case MSG_SHOW_EDITBOX:
                showEditBox(activity, (EditBoxMessage) msg.obj);
                break;
            case MSG_CLOSE_EDITBOX:
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
            default:
                break;
        }
    }

    private void showEditBox(MainActivity activity, EditBoxMessage box) {
        final EditText edit = new EditText(activity);
        edit.setText(box.content);
        // An out-of-range mode falls back to index 0, multi-line text; for example inputMode 2
        // gives a signed number field, and 9 gives free text.
        int inputType = INPUT_MODES[(box.inputMode >= 0 && box.inputMode < INPUT_MODES.length) ? box.inputMode : 0];
        if (box.inputFlag == INPUT_FLAG_PASSWORD) {
            // Number classes get the number password variation and text classes get the text one;
            // for example mode 2 with flag 0 becomes a signed numeric password.
            inputType |= (inputType & InputType.TYPE_CLASS_NUMBER) != 0
                    ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        edit.setInputType(inputType);
        // An out-of-range return type keeps the EditText's default IME options.
        if (box.returnType >= 0 && box.returnType < IME_ACTIONS.length) {
            edit.setImeOptions(IME_ACTIONS[box.returnType]);
        }
        // Zero or a negative value means no length limit.
        if (box.maxLength > 0) {
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(box.maxLength) });
        }
        // Only one dialog is tracked, so an old one still open is dismissed before mDialog is
        // overwritten.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(activity)
            .setTitle(box.title)
            .setView(edit)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only OK reports text; Cancel or a dismissal sends nothing back.
                    Cocos2dxHelper.setEditTextDialogResult(edit.getText().toString());
                }
            })
            .setNegativeButton(android.R.string.cancel, null)
            .create();
        mDialog.show();
    }

    public static class EditBoxMessage {
        public String title;
        public String content;
        public int inputMode;
        public int inputFlag;
        public int returnType;
        public int maxLength;

        public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType,
                int maxLength) {
            this.title = title;
            this.content = content;
            this.inputMode = inputMode;
            this.inputFlag = inputFlag;
            this.returnType = returnType;
            this.maxLength = maxLength;
        }
    }
}
