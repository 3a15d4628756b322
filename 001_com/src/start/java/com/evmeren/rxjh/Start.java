/*
 * Starts the game servers on the gameservers.port property (default 18080), runs App through
 * JUnit, stops the servers, and exits with 0 on success or 1 after printing the failures.
 * App.start creates MainActivity, moves the main looper past the splash, then polls up to 120 s
 * for the login dialog while echoing the init view's progress text. With an account property it
 * fills the dialog's two fields, clicks its first button and polls up to 60 s for the game view.
 */
package com.evmeren.rxjh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.evmeren.rxjh.stub.GameServers;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start: runs the app under Robolectric against the stubs' loopback game servers
 * (mvn -Pstart test-compile exec:exec [-Daccount=NAME -Dpassword=PASS]). Not a test: JUnit only
 * hosts Robolectric's sandbox.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        GameServers.start(Integer.getInteger("gameservers.port", 18080));
        // runClasses returns a Result instead of throwing, so the servers are stopped after a
        // failed run too.
        Result result = JUnitCore.runClasses(App.class);
        GameServers.stop();
        if (!result.wasSuccessful()) {
            System.out.println("Start failed: " + result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class App {
        private String mText = "";

        @Test
        public void start() throws Exception {
            // Sends android.util.Log output to standard output.
            ShadowLog.stream = System.out;
            // Permissions are granted before the activity is built.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.getPermissionStrings());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Start: MainActivity created, splash shown");
            // idleFor moves the looper's clock forward by the splash time, running tasks delayed
            // up to then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashView.SPLASH_TIME));
            Dialog login = null;
            for (long end = System.currentTimeMillis() + 120000; login == null; ) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no login dialog");
                // Sleeping in real time lets background threads progress; idle then runs what they
                // posted to the main looper.
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                InitresView init = activity.GetInitView();
                // Progress text is printed only when it changes.
                if (init != null && init.mTexProgress != null && !mText.equals(init.mTexProgress.getText().toString())) {
                    mText = init.mTexProgress.getText().toString();
                    System.out.println("Start: init view says \"" + mText + "\"");
                }
                login = loginDialog();
            }
            System.out.println("Start: the account SDK's login dialog is shown");
            String account = System.getProperty("account", "");
            // Without an account the run ends once the dialog is shown.
            if (account.isEmpty()) {
                return;
            }
            // Fields are taken in view-tree order: the first EditText gets the account, the second
            // the password.
            List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
            fields.get(0).setText(account);
            fields.get(1).setText(System.getProperty("password", ""));
            views(login.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0).performClick();
            for (long end = System.currentTimeMillis() + 60000; activity.GetGameView() == null; ) {
                if (System.currentTimeMillis() > end) throw new AssertionError("no game view");
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println("Start: game view created; the engine holds the login of user "
                    + ModMudEngine.sGameUserId + " (" + ModMudEngine.sUserName + ")");
        }

        private static Dialog loginDialog() {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches newest first for a showing dialog with exactly two EditTexts, the shape
            // taken as the login dialog.
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && views(d.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).size() == 2) {
                    return d;
                }
            }
            return null;
        }

        /**
         * Depth-first, parent before children, so matches come back in tree order.
         */
        private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
            if (type.isInstance(root)) {
                found.add(type.cast(root));
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    views(((ViewGroup) root).getChildAt(i), type, found);
                }
            }
            return found;
        }
    }
}
