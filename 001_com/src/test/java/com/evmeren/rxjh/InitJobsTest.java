/*
 * Drives MainActivity under Robolectric through its start-up flow against a LoopbackServer serving
 * the announcement and server list, and checks package copying, the resource zip download,
 * server-list lookups, the assert-report upload, network alerts and the permission check. setUp
 * resets MainActivity's static state and grants permissions before each test, because those
 * statics outlive one activity and would carry results into the next test. Each test builds the
 * activity with create, which points the config, CDN and assert ports at the loopback port, then
 * advances the main looper past the splash time so the init view appears. Work done on background
 * threads posts back to the main looper, so waitFor polls a condition and idles that looper until
 * it holds.
 */
package com.evmeren.rxjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 1, 4, 5 and 18 and the rules of the init view, against the tests' own game servers. */
@RunWith(RobolectricTestRunner.class)
public class InitJobsTest {
    /**
     * Two servers with versionInner "100", which later shows up in res_version and in the zip path
     * /100/obb.zip; SignInJobsTest reuses the same list.
     */
    static final String SERVERS = "{\"versionMajor\":\"1.0\",\"versionInner\":\"100\",\"servers\":["
            + "{\"id\":1,\"name\":\"One\",\"ip\":\"127.0.0.1\",\"port\":\"18090\",\"group\":1,\"state\":1},"
            + "{\"id\":2,\"name\":\"Two\",\"ip\":\"127.0.0.2\",\"port\":\"18091\",\"group\":3,\"state\":2}]}";

    LoopbackServer server;
    MainActivity activity;
    /**
     * The activity's external files directory, where tests place skip_update.txt, packages,
     * reports and res_version.
     */
    File resDir;

    @Before
    public void setUp() throws Exception {
        server = new LoopbackServer();
        server.put("/cfg/announcement.txt", "Notice one");
        server.put("/cfg/serverlist.txt", SERVERS);
        // These statics keep their values between tests in the same JVM, so each is reset here
        // before a new activity reads them.
        MainActivity.instanceTest = null;
        MainActivity.loginData = null;
        MainActivity.sServerList = new ServerList();
        MainActivity.sAnnouncement = "";
        // Granting every permission lets the flow pass the permission check; the denial test
        // overrides this with denyPermissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.getPermissionStrings());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Builds MainActivity and points the game servers at the test's server; the splash stays. */
    private void create(boolean skipUpdate) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Assigned after setup() but before the looper passes the splash time, so requests made
        // after the splash reach the loopback port.
        GlobalSettings.mCfgPort = GlobalSettings.mCdnPort = GlobalSettings.mAssertPort = server.port;
        resDir = activity.getExternalFilesDir(null);
        if (skipUpdate) {
            // Only the package-update test passes false; every other test creates this file, and
            // none of those tests expects a copied package.
            new File(resDir, "skip_update.txt").createNewFile();
        }
    }

    private void start(boolean skipUpdate) throws Exception {
        create(skipUpdate);
        // Robolectric's main looper is paused, so the splash's delayed step runs only when its
        // clock is advanced by SPLASH_TIME.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashView.SPLASH_TIME));
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // The 30 s wall-clock deadline makes a stuck flow fail the test instead of hanging it; the
        // sleep gives background threads time, and idle runs what they posted.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The end of the init flow: login button and its tip (the tip changes while a flow runs). */
    private boolean loginShown() {
        InitresView v = activity.GetInitView();
        // The tip text is checked as well as the button, since the button alone does not show that
        // no other flow is running.
        return v != null && v.mBtnLogin.getVisibility() == View.VISIBLE && progress().equals(str("initres_tip_login"));
    }

    private String progress() {
        return activity.GetInitView().mTexProgress.getText().toString();
    }

    private String str(String name) {
        return activity.getString(GlobalSettings.GetResID("string", name));
    }

    private AlertDialog alertTitled(String title) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null unless the latest dialog is still showing and has this title, so a
        // dismissed alert or a different one counts as absent.
        return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle().toString()) ? d : null;
    }

    @Test
    public void startCopiesPackageUpdatesAndShowsLoginButton() throws Exception {
        create(false);
        File pack = new File(resDir, "packages/base.kpk");
        pack.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(pack)) {
            w.write("stale package of old one\n"); // an older version's pack, as long as the new one
        }
        // With https on, each server gets its own https port.
        GlobalSettings.mUseHttps = true;
        GlobalSettings.mHttpsCfgPort = 18443;
        GlobalSettings.mHttpsCdnPort = 18444;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashView.SPLASH_TIME));
        assertTrue(activity.GetInitView() != null);
        // The engine's update ports should come from the https fields while https is on: 18443 for
        // cfg and 18444 for cdn.
        waitFor(() -> ModMudEngine.sUpdateCfgPort == 18443);
        assertEquals(18444, ModMudEngine.sUpdateCdnPort);
        GlobalSettings.mUseHttps = false; // the test's servers are plain http
        waitFor(this::loginShown);
        // Both texts are 25 bytes, so only the content shows that the stale package was replaced.
        assertEquals("placeholder game package\n", new String(java.nio.file.Files.readAllBytes(pack.toPath())));
        // "100" is versionInner from SERVERS.
        assertEquals("100", new String(java.nio.file.Files.readAllBytes(new File(resDir, "res_version").toPath())));
        assertEquals(GlobalSettings.STATE_LOGIN, GlobalSettings.mState);
        // The first entry of SERVERS becomes the game server.
        assertEquals("127.0.0.1", GlobalSettings.mGameServer);
        assertEquals(18090, GlobalSettings.mGameServerPort);
    }

    @Test
    public void obbDownloadRetriesOnMissingZipThenUnzips() throws Exception {
        start(true);
        waitFor(this::loginShown);
        // Deleted so that its reappearance marks the end of the download and unzip below.
        new File(resDir, "res_version").delete();
        InitresView.sHandler.sendEmptyMessage(InitresView.MSG_DOWNLOAD_OBB_START);
        // No zip has been put yet, so the download gets a 404 and the flow shows this alert and
        // sets the same text as its tip.
        waitFor(() -> alertTitled(str("initres_err_download_res")) != null);
        assertEquals(str("initres_err_download_res"), progress());

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(zip)) {
            zos.putNextEntry(new ZipEntry("sub/res1.kpk"));
            zos.write("package data".getBytes());
        }
        // The path is built from versionInner "100".
        server.files.put("/100/obb.zip", zip.toByteArray());
        // The positive button retries the download, which now finds the zip.
        alertTitled(str("initres_err_download_res")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> new File(resDir, "res_version").isFile());
        // The entry's folder is kept under packages, and the downloaded zip is deleted once
        // extracted.
        assertEquals("package data", new String(java.nio.file.Files.readAllBytes(new File(resDir, "packages/sub/res1.kpk").toPath())));
        assertFalse(new File(resDir, "obb/obb.zip").exists());
        waitFor(this::loginShown);
    }

    @Test
    public void serverListAndAnnouncementLookupsAndRefetch() throws Exception {
        start(true);
        waitFor(this::loginShown);
        assertEquals("Notice one", MainActivity.getAnnouncement());
        assertEquals(2, MainActivity.getServerListCount(true));
        // Index 1 is the second server in SERVERS.
        assertEquals("Two", MainActivity.getServerName(1, true));
        assertEquals("127.0.0.2", MainActivity.getServerAddr(1, true));
        assertEquals(18091, MainActivity.getServerPort(1, true));
        assertEquals(2, MainActivity.getServerId(1, true));
        assertEquals(3, MainActivity.getServerGroup(1, true));
        assertEquals(2, MainActivity.getServerState(1, true));
        // Index 2 is past the end, and the lookups answer with an empty name and port 0.
        assertEquals("", MainActivity.getServerName(2, true));
        assertEquals(0, MainActivity.getServerPort(2, true));

        // In game, the engine asks for both again; they are fetched on its thread.
        MainActivity.sHandlerMain.sendEmptyMessage(MainActivity.MSG_LAUNCH);
        shadowOf(Looper.getMainLooper()).idle();
        server.put("/cfg/announcement.txt", "Notice two");
        // This list has no version fields, and it is still accepted.
        server.put("/cfg/serverlist.txt", "{\"servers\":[{\"id\":9,\"name\":\"Nine\",\"ip\":\"127.0.0.9\",\"port\":\"18099\"}]}");
        MainActivity.startReGetAnnouncement();
        MainActivity.startReGetServerlist();
        // Both refetches must finish: the list shrinks to the one new server and the announcement
        // changes.
        waitFor(() -> MainActivity.getServerListCount(true) == 1 && "Notice two".equals(MainActivity.getAnnouncement()));
        assertEquals("Nine", MainActivity.getServerName(0, true));
    }

    @Test
    public void assertReportIsUploadedAndRemoved() throws Exception {
        create(true);
        File report = new File(resDir, "AssertErr.txt");
        try (FileWriter w = new FileWriter(report)) {
            w.write("assert at line 42");
        }
        // Written before the splash ends, so the flow finds both files when it starts.
        try (FileWriter w = new FileWriter(new File(resDir, "user.cfg"))) {
            w.write("user=7");
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashView.SPLASH_TIME));
        waitFor(() -> !report.exists());
        // LoopbackServer records each POST as its path, a newline, then the body, hence the prefix
        // check.
        String post = server.posts.get(0);
        assertTrue(post.startsWith("/assertserver/submit\n"));
        // The upload body carries both the report and user.cfg, and the report file is deleted
        // afterwards.
        assertTrue(post.contains("assert at line 42") && post.contains("user=7"));
        waitFor(this::loginShown);
    }

    @Test
    public void missingServerListAlertRetriesThenSkipsToLogin() throws Exception {
        // Without the list every fetch gets a 404.
        server.files.remove("/cfg/serverlist.txt");
        start(true);
        waitFor(() -> alertTitled(str("initres_alert_network")) != null);
        assertEquals(str("initres_err_serverlist"), progress());
        AlertDialog first = alertTitled(str("initres_alert_network"));
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry fails again; the check for another instance is needed because the first alert
        // carries the same title.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first && alertTitled(str("initres_alert_network")) != null);
        // The negative button gives up on the list and goes on to login with no servers.
        alertTitled(str("initres_alert_network")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(this::loginShown);
        assertEquals(0, MainActivity.getServerListCount(true));
    }

    @Test
    public void deniedPermissionsShowTheAlertAndNoInitView() throws Exception {
        String[] perms = MainActivity.getPermissionStrings();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(perms);
        start(true);
        // Every permission was requested in one request.
        assertEquals(perms.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Two of the three results are denied, which leads to the alert instead of the init view.
        activity.onRequestPermissionsResult(MainActivity.REQUEST_CODE_ASK_CALL_PHONE, perms,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str("permissions_alert"), shadowOf(alert).getMessage().toString());
        assertEquals(null, activity.GetInitView());
    }

    @Test
    public void serverListParse() {
        ServerList list = new ServerList();
        // Ports are kept as the strings they arrive as.
        assertTrue(list.parse(SERVERS));
        assertEquals(2, list.serverList.size());
        assertEquals("18090", list.serverList.get(0).m_port);
        assertEquals("100", list.versionInner);

        // Both a non-JSON answer and a server missing fields are rejected, and the list parsed
        // before stays as it was.
        assertFalse(list.parse("<html>not found</html>"));
        assertFalse(list.parse("{\"servers\":[{\"id\":1}]}"));
        assertEquals(2, list.serverList.size());

        // An empty array is accepted and clears the list.
        assertTrue(list.parse("{\"servers\":[]}"));
        assertEquals(0, list.serverList.size());
    }
}
