/*
 * Each test builds MainActivity under Robolectric with permissions granted and storage mounted. It
 * then drives the activity through its static entry points, handler messages and lifecycle, and
 * checks results in ModMudEngine's static fields, Robolectric shadows and the LTUnionSDK log tag.
 * Work posted from other threads is awaited with waitFor, which alternates short sleeps with
 * running the main looper for up to 10 s. Engine counters are static and carry over between tests,
 * so tests save them before acting and compare against the saved value.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.joypie.operators.GameRole;
import com.joypie.operators.IUserCenter;
import com.lt.outinterface.LtsSdkInterface;
import com.talsaren.android.webview.personcenter.TalsaRenWebviewPersonCenter;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** Jobs 3, 7, 8, 12-17 and 19 of the game client, through MainActivity and the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameClientJobsTest {

    /**
     * Kept so tests can pause and resume the activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Counts user-centre calls and keeps the last pushed role; showExitPage always returns false.
     */
    static class UserCenter implements IUserCenter {
        int creates, shows, hides, exitPages;
        GameRole role;
        public void create(Activity a) { creates++; }
        public void show() { shows++; }
        public void hide() { hides++; }
        public void destroy() { }
        public void showPausePage(Activity a) { }
        public boolean showExitPage(Activity a) { exitPages++; return false; }
        public void pushGameRoleInfo(GameRole r) { role = r; }
    }

    @Before
    public void setUp() throws Exception {
        // Static handles of the previous test's activity are cleared before a new one is built.
        MainActivity.instanceTest = null;
        GameView.sHandlerGameView = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.getPermissionStrings());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        new File(activity.getExternalFilesDir(null), "skip_update.txt").createNewFile();
    }

    /** Lets an init view's flow end (no game servers here: at the announcement's error) before the next test. */
    private void settleInitView() throws Exception {
        waitFor(() -> activity.getString(R.string.initres_err_no_annc).equals(activity.GetInitView().mTexProgress.getText().toString()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Gives up after 10 s by failing the assertion with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Sleeping lets other threads move on; idle then runs what they posted to the main
            // looper.
            Thread.sleep(20);
            idle();
        }
    }

    /** The game view that sign-in launches. */
    private GameView launchGame() {
        activity.LaunchGame();
        return activity.GetGameView();
    }

    private UserCenter registerUserCenter() {
        UserCenter center = new UserCenter();
        // The centre travels as the message object; idling makes sure the handler saw it before
        // the centre is returned.
        Message msg = Message.obtain(MainActivity.sHandlerMain, MainActivity.SDKMSG_REG_USERCENTER, center);
        msg.sendToTarget();
        idle();
        return center;
    }

    /** A PNG's signature and IHDR header: all that the QR position reads. */
    private File png(String name, int width, int height) throws Exception {
        File f = new File(activity.getFilesDir(), name);
        ByteBuffer b = ByteBuffer.allocate(24);
        // ByteBuffer writes big-endian, so the width lands in bytes 16 to 19 and the height in 20
        // to 23 of the 24 written.
        b.putInt(0x89504E47).putInt(0x0D0A1A0A).putInt(13).putInt(0x49484452).putInt(width).putInt(height);
        FileOutputStream out = new FileOutputStream(f);
        out.write(b.array());
        out.close();
        return f;
    }

    @Test
    public void backExitAndRestart() throws Exception {
        UserCenter center = registerUserCenter();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back); // no game view: ExitApp, the user centre's exit page
        assertEquals(1, center.exitPages);
        // MSG_EXIT_APP reaches the exit page again, so the count is 2.
        MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_EXIT_APP);
        idle();
        assertEquals(2, center.exitPages);
        // MSG_SDK_BACK asks first; confirming the dialog brings the third exit page.
        MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_SDK_BACK);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.main_tip_exitgame), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, center.exitPages);

        launchGame();
        // Counters are static, so their values before this part are saved for comparison.
        final int backs = ModMudEngine.sBackKeys, exits = ModMudEngine.sExits, inits = ModMudEngine.sNetworkInits;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        idle();
        // With a game view shown, back reaches the engine as one back-key call.
        waitFor(() -> ModMudEngine.sBackKeys == backs + 1);
        // Restarting tears down the game view: one engine exit, one network init, an init view
        // back in place and no game-view handler.
        MainActivity.restartApp(false);
        waitFor(() -> activity.GetGameView() == null);
        assertEquals(exits + 1, ModMudEngine.sExits);
        assertEquals(inits + 1, ModMudEngine.sNetworkInits);
        assertNotNull(activity.GetInitView());
        assertNull(GameView.sHandlerGameView);
        settleInitView();
    }

    @Test
    public void roleReportsReachTheSdkAndTheUserCentre() {
        UserCenter center = registerUserCenter();
        ModMudEngine.sRoleId = "7";
        ModMudEngine.sRoleName = "Hero";
        ModMudEngine.sRoleLevel = 30;
        ModMudEngine.sRoleServerName = "One";
        MainActivity.getRoleInfo();
        idle();
        assertEquals("7", center.role.id);
        assertEquals("Hero", center.role.name);
        assertEquals(30, center.role.level);
        assertEquals("One", center.role.serverName);

        ShadowLog.clear();
        // Times are shifted by 28800 s before logging: roleCreateTime 1000000 becomes 971200, and
        // roleLevelMTime 1000100 becomes 971300.
        MainActivity.onRoleInfoChanged("sendtype=1|playerid=7|rolename=Hero|rolelevel=30|viplevel=2|serverid=1"
                + "|servername=One|laborunion=G|roleCreateTime=1000000|roleLevelMTime=1000100");
        MainActivity.AppsFlyerTrackEvent("lv", "10");
        MainActivity.onRoleBreakPoint("Game_Test", "x");
        String sdk = sdkLog();
        assertTrue(sdk, sdk.contains("rolename=Hero rolelevel=30 viplevel=2 serverid=1 servername=One laborunion=G"
                + " roleCreateTime=971200 roleLevelMTime=971300"));
        // The tracked event is logged with sendtype=4 and its name and value as a one-key JSON
        // extension.
        assertTrue(sdk, sdk.contains("sendtype=4 ") && sdk.contains("extension={\"lv\":\"10\"}"));
        assertTrue(sdk, sdk.contains("breakpoint Game_Test x"));
    }

    private static String sdkLog() {
        StringBuilder sb = new StringBuilder();
        // Joins the messages logged under the LTUnionSDK tag, one per line.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LTUnionSDK")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    @Test
    public void localPushPostsAtItsTimeAndRestartsFromTheSavedFile() throws Exception {
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        Calendar next = (Calendar) now.clone();
        next.add(Calendar.MINUTE, 1);
        // Each day's bit is DAY_OF_WEEK - 1, set for today and for one minute ahead, so the mask
        // holds both days across midnight; for example, Saturday gives bit 6 and Sunday bit 0,
        // mask 65.
        int days = (1 << (now.get(Calendar.DAY_OF_WEEK) - 1)) | (1 << (next.get(Calendar.DAY_OF_WEEK) - 1));
        String json = "[" + push("Daily", days, now) + "," + push("Daily", days, next) + "]";
        // The saved JSON starts MessageService with a parsed list whose first entry holds the
        // current hour and minute, and is written to a file that readPushService returns.
        MainActivity.setPushServiceData(json);
        idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
        ArrayList<LocalNotification> list = started.getParcelableArrayListExtra("LocalNotificationList");
        assertEquals(now.get(Calendar.HOUR_OF_DAY), list.get(0).hour);
        assertEquals(now.get(Calendar.MINUTE), list.get(0).min);
        assertEquals(json, InitresView.readPushService());

        // The game is in the background and the system restarts the sticky service without an intent.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // The app's only process is reported at background importance before the service starts.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Collections.singletonList(p));
        MessageService service = Robolectric.buildService(MessageService.class).create().get();
        // A null intent makes the service rebuild its list from the saved file, which holds an
        // entry for the current minute.
        service.onStartCommand(null, 0, 1);
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).size() >= 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification shows the entry's name as title and its description as text.
        assertEquals("Daily", shadowOf(n).getContentTitle().toString());
        assertEquals("Come back", shadowOf(n).getContentText().toString());
        service.onDestroy();

        // An entry sent at its time is sent again on its next day, once its minute has passed.
        Calendar before = (Calendar) now.clone();
        // An entry one minute in the past, passed in as already sent, is expected to return to
        // isSend 0.
        before.add(Calendar.MINUTE, -1);
        LocalNotification sent = new LocalNotification(before.get(Calendar.HOUR_OF_DAY), before.get(Calendar.MINUTE), 1, "Daily", "Come back", 127);
        service.onStartCommand(new Intent().putParcelableArrayListExtra("LocalNotificationList", new ArrayList<>(Collections.singletonList(sent))), 0, 2);
        waitFor(() -> sent.isSend == 0);
        service.onDestroy();
    }

    /**
     * Builds one push entry: the name, a fixed description, the day mask and a single
     * hour-and-minute time.
     */
    private static String push(String name, int days, Calendar at) {
        return "{\"name\":\"" + name + "\",\"desc\":\"Come back\",\"days\":" + days + ",\"times\":[{\"h\":"
                + at.get(Calendar.HOUR_OF_DAY) + ",\"m\":" + at.get(Calendar.MINUTE) + "}]}";
    }

    @Test
    public void snapshotIsCopiedOrShared() throws Exception {
        launchGame();
        File shot = png("screenshot_3.png", 800, 600);
        // Without a pending share, a finished snapshot is copied to rxjh under the SD path with
        // its length unchanged.
        MainActivity.snapShotFinish(shot.getAbsolutePath());
        idle();
        File copy = new File(InitresView.getSDPath() + "/rxjh/screenshot_3.png");
        waitFor(copy::isFile);
        assertEquals(shot.length(), copy.length());

        MainActivity.shareScreenSnapShotAndText("Come and play");
        // Reset to -1 so the wait below sees a new result of 0.
        ModMudEngine.sShareResult = -1;
        MainActivity.snapShotFinish(shot.getAbsolutePath());
        idle();
        // The next snapshot after shareScreenSnapShotAndText opens a chooser whose inner send
        // intent carries the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));
        waitFor(() -> ModMudEngine.sShareResult == 0);

        // QR code: x from the left, y from the bottom edge of the 800x600 picture, less its size.
        MainActivity.shareScreenSnapshotWithQRCode("task1", 100, 0.5f, 0.25f, 0x12AB34, true);
        MainActivity.snapShotFinish(shot.getAbsolutePath());
        idle();
        // From the QR arguments: x = 0.5 × 800 = 400, and y = 600 − 0.25 × 600 − 100 = 350.
        assertEquals(400, LtsSdkInterface.getInstance().mQrX);
        assertEquals(350, LtsSdkInterface.getInstance().mQrY);
        // The QR share also ends in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // A task's share: its id, then its title and content, reach the share SDK.
        MainActivity.shareTaskID("task7");
        idle();
        Intent task = shadowOf(activity).getNextStartedActivity();
        // The task's text arrives in the chooser's inner send intent; with a title and content,
        // the content comes first, then a space, then the same text.
        assertEquals("1/task7/ch1", ((Intent) task.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        MainActivity.shareTaskIDWithTitleAndContent("task8", "Join my guild", "Lotus recruits");
        idle();
        Intent titled = shadowOf(activity).getNextStartedActivity();
        assertEquals("Join my guild", titled.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("Lotus recruits 1/task8/ch1", ((Intent) titled.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void clipboardCopyAndPaste() {
        // A copy followed by a paste returns the same text.
        MainActivity.copyToClipboard("guild 42");
        assertEquals("guild 42", MainActivity.pasteFromClipboard());
    }

    @Test
    public void screenBrightnessReadAndSet() {
        MainActivity.SetScreenAutoBrightness(false);
        // Turning automatic brightness off reads back as 0.
        assertEquals(0, MainActivity.IsScreenAutoBrightness());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        assertEquals(100, MainActivity.GetScreenBrightness());
        // Window brightness is the level over 255, capped at 1: 300 gives 1, and 51 gives 51 / 255
        // = 0.2.
        MainActivity.SetScreenBrightness(300);
        idle();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        MainActivity.SetScreenBrightness(51);
        idle();
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void deviceFactsAndReceivers() throws Exception {
        activity.LeaveSplashView(); // splash gone, permissions granted: the init view's setup registers the receivers
        idle();
        launchGame();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile LTE network is reported as 4G, and as network=4 in the device info.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals(MainActivity.NETWORK_TYPE_4G, MainActivity.getCurrentNetworkStatus());
        String info = activity.getDeviceInfo();
        // Device info is a pipe-separated list whose core count matches the JVM's processors and
        // whose memory is not 0.
        assertTrue(info, info.contains("|coreNum=" + Runtime.getRuntime().availableProcessors() + "|"));
        assertTrue(info, info.contains("|network=4|"));
        assertFalse(info, info.contains("memory=0|"));
        // The device id starts with the manufacturer and an underscore.
        assertTrue(MainActivity.getDeviceID().startsWith(android.os.Build.MANUFACTURER + "_"));

        final int changes = ModMudEngine.sNetworkChanges;
        // The connectivity broadcast should add one network change; the battery broadcast, level 1
        // of scale 3, should give 33 percent and a charging state.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 1)
                .putExtra(BatteryManager.EXTRA_SCALE, 3).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        waitFor(() -> ModMudEngine.sBatteryLevel == 33 && ModMudEngine.sNetworkChanges == changes + 1);
        assertEquals(33, MainActivity.getBatteryLevel());
        assertTrue(MainActivity.getBatteryConnectState());
        settleInitView();
    }

    @Test
    public void openUrlVideoAndUserCentre() {
        // openUrl starts a WebActivity whose first content child is a WebView that loads the given
        // URL.
        MainActivity.openUrl("http://127.0.0.1:18080/notice.html");
        idle();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18080/notice.html", shadowOf(view).getLastLoadedUrl());

        MainActivity.startVideo(); // the default screen is 320 wide: no video
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A 1024 dp wide screen starts the video activity.
        RuntimeEnvironment.setQualifiers("w1024dp-h768dp");
        MainActivity.startVideo();
        idle();
        assertEquals(DummyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserCenter center = registerUserCenter();
        // Pausing the activity hides the registered centre once, and resuming shows it once.
        controller.pause();
        assertEquals(1, center.hides);
        controller.resume();
        assertEquals(1, center.shows);
        MainActivity.mSDK.LoginGame(); // the union SDK's init, then its login view
        idle();
        // After the login view, the user centre opens as a shown person-centre web-view dialog.
        MainActivity.ShowUserCenter();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TalsaRenWebviewPersonCenter);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editTextDialogReturnsTextToTheEngine() throws Exception {
        Cocos2dxHelper.init(activity); // as the init view's setup does
        launchGame();
        // The last argument caps the input length: "longname" is cut to "longn".
        activity.showEditTextDialog("Name", "old", 6, 1, 1, 5);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText edit = (EditText) shadowOf(dialog).getView();
        assertEquals("old", edit.getText().toString());
        edit.setText("longname");
        assertEquals("longn", edit.getText().toString());
        // Confirming hands the text to the engine through Cocos2dxHelper.sEditTextResult.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> "longn".equals(Cocos2dxHelper.sEditTextResult));

        // An open dialog is closed from code with closeEditTextDialog.
        activity.showEditTextDialog("Name", "", 0, 0, 0, 0);
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        activity.closeEditTextDialog();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void gameViewMessagesReachTheEngine() throws Exception {
        GameView view = launchGame();
        // Pausing reports paused with pay state 0; with sPayState set, resuming reports 1, and the
        // static flag is reset so later tests start false.
        controller.pause();
        idle();
        waitFor(() -> ModMudEngine.sPaused && ModMudEngine.sPayState == 0);
        MainActivity.sPayState = true;
        controller.resume();
        idle();
        waitFor(() -> !ModMudEngine.sPaused && ModMudEngine.sPayState == 1);
        MainActivity.sPayState = false;

        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // IME height is the view height minus the visible frame height; the engine value is preset
        // one higher so the wait only passes on a fresh report.
        final int ime = view.getHeight() - r.height();
        ModMudEngine.sImeHeight = ime + 1;
        activity.onLayoutChanged();
        idle();
        waitFor(() -> ModMudEngine.sImeHeight == ime);

        // Show and hide requests reach the engine's input-view flag.
        MainActivity.triggerShowInputView();
        idle();
        waitFor(() -> ModMudEngine.sInputViewShown);
        MainActivity.triggerHideInputView();
        idle();
        waitFor(() -> !ModMudEngine.sInputViewShown);

        final int shots = ModMudEngine.sSnapshots;
        activity.SnapshotScreen();
        idle();
        waitFor(() -> ModMudEngine.sSnapshots == shots + 1);
        // The FPS limit is read back with no idle, so it reaches the engine on the calling thread.
        MainActivity.setFPSLimit(30);
        assertEquals(30, ModMudEngine.sFPSLimit);
    }

    @Test
    public void roleInfoTextParsing() {
        ShadowLog.clear();
        // a repeated key keeps its last value; text after a second "=" is lost
        MainActivity.onRoleInfoChanged("rolename=A|rolename=B=C|roleCreateTime=28800|roleLevelMTime=28801");
        // The 8-hour shift shows here: 28800 becomes 0 and 28801 becomes 1; a missing rolelevel is
        // logged as null.
        assertTrue(sdkLog(), sdkLog().contains("rolename=B rolelevel=null"));
        assertTrue(sdkLog(), sdkLog().contains("roleCreateTime=0 roleLevelMTime=1 "));
        // a missing time drops the whole report
        ShadowLog.clear();
        MainActivity.onRoleInfoChanged("rolename=A|roleCreateTime=5");
        // The missing roleLevelMTime drops the report, so nothing at all is logged under the tag.
        assertEquals("", sdkLog());
    }

    @Test
    public void pushListWeekdayMaskAndPngSize() throws Exception {
        // days 34 = bits 1 and 5: Monday and Friday (0 = Sunday)
        ArrayList<LocalNotification> list = MainActivity.getNotificationList(
                "[{\"name\":\"A\",\"desc\":\"B\",\"days\":34,\"times\":[{\"h\":20,\"m\":30}]}]");
        LocalNotification n = list.get(0);
        assertEquals(20, n.hour);
        assertEquals(30, n.min);
        // A new entry starts unsent, and each weekday is checked against its bit.
        assertEquals(0, n.isSend);
        boolean[] expected = {false, true, false, false, false, true, false};
        for (int day = 0; day < 7; day++) {
            assertEquals("day " + day, expected[day], n.checkWeekday(day));
        }

        // Width and height come from the 24-byte header; a non-PNG file and a missing file both
        // give null.
        assertArrayEquals(new int[] {1280, 720}, activity.getPngWidthAndHeight(png("a.png", 1280, 720).getAbsolutePath()));
        File text = new File(activity.getFilesDir(), "b.png");
        FileOutputStream out = new FileOutputStream(text);
        out.write("not a picture, just text".getBytes());
        out.close();
        assertNull(activity.getPngWidthAndHeight(text.getAbsolutePath()));
        assertNull(activity.getPngWidthAndHeight(new File(activity.getFilesDir(), "none.png").getAbsolutePath()));
    }
}
