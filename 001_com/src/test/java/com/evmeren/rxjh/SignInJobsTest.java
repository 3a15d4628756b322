/*
 * Signs in through the account SDK's login dialog and checks that the game launches, that re-login
 * from the login centre relaunches it, that switching user goes back to the init view, and that
 * payment answers unpaid. setUp resets the static login state, grants permissions, builds the
 * activity, points the server ports at a LoopbackServer and creates skip_update.txt so the flow
 * goes straight to login. SDK dialogs are found through Robolectric's list of shown dialogs and
 * picked out by the fields and buttons in their view trees. SDK callbacks are seen only through
 * lines logged under GameView.TAG, which logged searches.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.quavoto.TalsaRenLemonLoginCenterTwice;
import com.talsaren.android.TalsaRen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Jobs 2 and 6: sign-in through the union SDK stand-in and the account SDK, and payment. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    LoopbackServer server;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        server.put("/cfg/announcement.txt", "Notice");
        server.put("/cfg/serverlist.txt", InitJobsTest.SERVERS);
        MainActivity.instanceTest = null;
        MainActivity.loginData = null;
        // The SDK's static handler would otherwise keep the previous test's activity.
        TalsaRen.TalsaRenHandler = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.getPermissionStrings());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlobalSettings.mCfgPort = GlobalSettings.mCdnPort = GlobalSettings.mAssertPort = server.port;
        new File(activity.getExternalFilesDir(null), "skip_update.txt").createNewFile();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Depth-first walk of the view tree, collecting matches in tree order into the given list.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    /** The account SDK's login dialog (account and password fields), once it shows. */
    private static Dialog loginDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && views(d.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).size() == 2) return d;
        }
        return null;
    }

    private static Button button(Dialog d) {
        // The first button in tree order, which clicks are sent to.
        return views(d.getWindow().getDecorView(), Button.class, new ArrayList<Button>()).get(0);
    }

    private boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(GameView.TAG)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void signInLaunchesTheGameReloginReturnsAndLogoutGoesBackToInit() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashView.SPLASH_TIME));
        // Reached without any click, because skip_update.txt sends the flow straight to login.
        waitFor(() -> loginDialog() != null); // the init view reached login and opened the SDK's login
        Dialog login = loginDialog();
        List<EditText> fields = views(login.getWindow().getDecorView(), EditText.class, new ArrayList<EditText>());
        fields.get(0).setText("erin");
        fields.get(1).setText("secret");
        button(login).performClick();
        waitFor(() -> activity.GetGameView() != null);
        GameView first = activity.GetGameView();
        // The engine gets the SDK's fixed user id.
        assertEquals(TalsaRen.LOGIN_AUTH_USERID, ModMudEngine.sGameUserId);
        assertEquals(GlobalSettings.STATE_LAUNCHGAME, GlobalSettings.mState);

        // LoginGame opens the login centre, and clicking its button signs in again with the stored
        // account, which replaces the game view.
        MainActivity.mSDK.LoginGame(); // in game: the login centre lists the stored account
        shadowOf(Looper.getMainLooper()).idle();
        button(TalsaRenLemonLoginCenterTwice.dialog).performClick();
        waitFor(() -> activity.GetGameView() != null && activity.GetGameView() != first);
        assertEquals(TalsaRen.LOGIN_AUTH_USERID, ModMudEngine.sGameUserId);
        Dialog centre = TalsaRenLemonLoginCenterTwice.dialog;
        // arg1 of 1 asks the restart to switch user.
        MainActivity.sHandlerMain.obtainMessage(MainActivity.MSG_RESTART_APP, 1, 0).sendToTarget(); // switch user
        // The switch is done once the game view is gone, the init view is back and a new
        // login-centre dialog is showing.
        waitFor(() -> activity.GetGameView() == null && activity.GetInitView() != null // init again, then login
                && TalsaRenLemonLoginCenterTwice.dialog != centre && TalsaRenLemonLoginCenterTwice.dialog.isShowing());
        // The logout callback's log line shows the SDK was logged out on the way.
        assertTrue(logged("LTUnionSDKLogoutCallBack 退出账户成功"));
    }

    @Test
    public void paymentAnswersUnpaid() throws Exception {
        // Initialises the SDK without advancing the splash, so no init view takes part.
        MainActivity.mSDK.PlatformInit(""); // the splash stays: no init view
        // The order is a pipe-separated list of key=value fields, and the SDK reports it unpaid.
        MainActivity.onRolePay("productId=gem_60|productName=Gems|price=6|extension=x");
        assertTrue(logged("LTUnionSDKPayCallBack 支付失败:unpaid"));
        MainActivity.buyStone(60, "seq1", 3);
        shadowOf(Looper.getMainLooper()).idle();
        // buyStone logs the amount and sets the static pay flag, which is reset because it
        // outlives the test.
        assertTrue(logged("MsdkProxy buystone 60") && MainActivity.sPayState);
        MainActivity.sPayState = false;
    }
}
