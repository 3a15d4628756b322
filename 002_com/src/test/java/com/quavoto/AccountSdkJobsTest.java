/*
 * Robolectric tests that drive the account SDK by posting numbered messages to the static TalsaRen
 * handler, draining the main looper, then finding the resulting dialogs and views and checking
 * toasts, stored accounts, the static user id and listener results. Each test starts from a fresh
 * activity and a fresh init, whose listener appends one entry to results per completion, so result
 * counts show how many sign-ins finished. Helpers walk view trees to reach fields and buttons,
 * rebuild login-centre rows from its adapter, and call JavaScript bridge methods by reflection.
 * Static SDK state (handler, user id, account database, ad keys, language) is shared across calls,
 * so steps within a test depend on their order.
 */
package com.quavoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.quavoto.authorization.TalsaRenLemonLogin;
import com.quavoto.dao.TalsaRenPerson;
import com.talsaren.android.TalsaRen;
import com.talsaren.android.ad.TalsaRenAdstrack;
import com.talsaren.android.utils.TalsaRenRhelper;
import com.talsaren.android.webview.personcenter.TalsaRenWebviewPersonCenter;
import com.talsaren.android.webview.purchase.TalsaRenMobileBind;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Jobs 20-25 of the account SDK through its handler, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountSdkJobsTest {

    Activity activity;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time and its size
     * counts completions within one test.
     */
    final List<String> results = new ArrayList<String>(); // "type code data" of each onComplete

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs shown on it get
        // a visible window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The handler is a static field that outlives a test; clearing it means the handler used
        // by send() is the one this test's init sets.
        TalsaRen.TalsaRenHandler = null;
        // Besides storing the listener, init queues its own messages (101, 102 and 104 per the
        // ad-key test), which run at the first idle.
        TalsaRen.init(activity, new TalsaRen.ILemonLoginCenterListener() {
            @Override
            public void onComplete(String type, int code, String message, String data) {
                results.add(type + " " + code + " " + data);
            }
        });
    }

    private static void idle() {
        // Robolectric holds main-looper messages until idled; this runs everything due now,
        // including tasks those messages post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(int what, Object obj) {
        // obtainMessage fills what and obj; idling straight after lets the handler finish, so
        // callers can check dialogs and results at once.
        TalsaRen.TalsaRenHandler.sendMessage(TalsaRen.TalsaRenHandler.obtainMessage(what, obj));
        idle();
    }

    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        // The root is added before its children, so found follows layout order; callers rely on
        // that, e.g. the account field before the password field.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) views(((ViewGroup) root).getChildAt(i), type, found);
        }
        return found;
    }

    private static <T extends View> List<T> views(Dialog d, Class<T> type) {
        // The decor view holds the dialog's whole content, its buttons included.
        return views(d.getWindow().getDecorView(), type, new ArrayList<T>());
    }

    /** The login dialog that shows last (the spinner may have shown after it). */
    private static Dialog loginDialog() {
        // Dialogs are listed in the order they were shown, so scanning from the end finds the
        // newest first.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loop has no end test: if no dialog matches, the index drops to -1 and get throws,
        // which fails the test.
        for (int i = shown.size() - 1; ; i--) {
            // Two EditTexts mark the login dialog (account and password); a spinner shown after it
            // has none and is skipped, and dismissed dialogs fail isShowing.
            if (shown.get(i).isShowing() && views(shown.get(i), EditText.class).size() == 2) return shown.get(i);
        }
    }

    /** Fills the login dialog and presses its button. */
    private static Dialog loginWith(String account, String password) {
        Dialog d = loginDialog();
        List<EditText> fields = views(d, EditText.class);
        fields.get(0).setText(account);
        fields.get(1).setText(password);
        // The first Button found is taken as the login button.
        views(d, Button.class).get(0).performClick();
        // Idling lets the toast, the listener result and any dismissal happen before the caller
        // asserts.
        idle();
        return d;
    }

    private static View row(int position, String id) {
        ListView list = (ListView) TalsaRenLemonLoginCenterTwice.selectPopupWindow.getContentView();
        // A fresh row is built with no convertView instead of using the one on screen; clicking it
        // works only because getView attaches the listeners.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(TalsaRenRhelper.getIdResIDByName(list.getContext(), id));
    }

    private static Object invokeJs(WebView web, String method, Object... args) throws Exception {
        // The page bridge is registered under this name; its methods are found by name, whatever
        // their visibility.
        Object bridge = shadowOf(web).getJavascriptInterface("_script_2_java_");
        for (java.lang.reflect.Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                // The first declared method with that name is used, so args must fit its
                // parameters; an overload would make the choice depend on reflection order.
                return m.invoke(bridge, args);
            }
        }
        // Naming the method in the error shows which bridge call the page object lacks.
        throw new AssertionError(method);
    }

    /**
     * Messages 19 and 20 take this map as obj; mobile set leads to the confirm dialog (19), null
     * to the bind page (20).
     */
    private HashMap<String, Object> loginResult(String userid, String mobile) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("dbtype", "lemon");
        map.put("type", "lemon");
        map.put("userid", userid);
        map.put("username", "carol");
        map.put("usernames", "Carol");
        map.put("userpwd", "pw");
        map.put("code", 0);
        map.put("message", "ok");
        // The listener gets this JSON as data, e.g. userid 700 gives "lemon 0
        // {\"user_id\":\"700\"}".
        map.put("data", "{\"user_id\":\"" + userid + "\"}");
        map.put("mobile", mobile);
        map.put("ctx", activity);
        return map;
    }

    @Test
    public void loginCentreLogsInPicksAndDeletesStoredAccounts() {
        send(8, activity); // no stored account: the login dialog
        // An empty account is refused with a toast, and the dialog stays open.
        Dialog login = loginWith("", "pw1");
        assertTrue(login.isShowing());
        assertEquals("Please enter account and password", ShadowToast.getTextOfLatestToast());
        loginWith("alice", "pw1");
        assertFalse(login.isShowing());
        assertTrue(results.get(0).startsWith("lemon 0 "));
        String aliceId = TalsaRen.LOGIN_AUTH_USERID;
        // A direct login adds bob after alice, so he becomes row 0 of the stored accounts.
        TalsaRenLemonLogin.login(activity, "bob", "pw2", TalsaRen.iLemonLoginCenterListener);
        assertEquals("bob", TalsaRen.db.selectAccounts().get(0).getNick_name());

        send(8, activity); // stored accounts, most recent first, then "other"
        Dialog centre = TalsaRenLemonLoginCenterTwice.dialog;
        assertTrue(centre.isShowing());
        // Three rows: bob, alice, then the "other account" entry.
        assertEquals(3, ((ListView) TalsaRenLemonLoginCenterTwice.selectPopupWindow.getContentView()).getAdapter().getCount());
        row(1, "item_text").performClick(); // pick alice
        idle();
        assertFalse(centre.isShowing());
        assertEquals(aliceId, TalsaRen.LOGIN_AUTH_USERID);
        // Entry 2 because entries 0 and 1 came from the alice and bob logins.
        assertTrue(results.get(2).contains("\"user_id\":\"" + aliceId + "\""));

        send(8, activity);
        row(2, "item_text").performClick(); // "Other account": the login dialog
        idle();
        loginWith("bob", "pw2"); // bob again: his row is replaced, not added
        // Logging bob in again keeps two rows and moves him back to the top.
        assertEquals(2, TalsaRen.db.selectAccounts().size());
        assertEquals("bob", TalsaRen.db.selectAccounts().get(0).getNick_name());

        send(8, activity);
        // Row 0 is bob because his login was the latest.
        row(0, "delImage").performClick(); // delete bob (now most recent)
        idle();
        assertEquals(1, TalsaRen.db.selectAccounts().size());
        // Read after the first delete, this is the centre still showing; it must close once the
        // last account goes.
        Dialog centre2 = TalsaRenLemonLoginCenterTwice.dialog;
        row(0, "delImage").performClick(); // delete alice: nothing stored, the login dialog opens
        idle();
        assertEquals(0, TalsaRen.db.selectAccounts().size());
        assertFalse(centre2.isShowing());
        assertTrue(loginDialog().isShowing());
    }

    @Test
    public void signInRefusesAWrongPasswordAndAStoredAccountWhosePasswordChanged() {
        send(8, activity);
        loginWith("dave", "right");
        // Saving under the same user id replaces dave's row with a stale password, so the
        // stored-account button sends one the server refuses.
        TalsaRen.db.saveAccount(TalsaRen.LOGIN_AUTH_USERID, "dave", "dave", "stale", "lemon");
        send(8, activity);
        // The centre's first button signs in with the stored account.
        views(TalsaRenLemonLoginCenterTwice.dialog, Button.class).get(0).performClick(); // stored password is refused
        idle();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        Dialog retry = loginWith("dave", "wrong");
        assertTrue(retry.isShowing());
        // The refused attempts add nothing: still only dave's first login.
        assertEquals(1, results.size());
        loginWith("dave", "right");
        assertFalse(retry.isShowing());
        assertEquals(2, results.size());
    }

    @Test
    public void twoStepConfirmAndMobileBindStoreTheAccountAndAnswer() throws Exception {
        // A mobile number makes this a two-step login: a confirm dialog must name it before the
        // account is stored.
        send(19, loginResult("700", "13800000000"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("13800000000"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("lemon 0 {\"user_id\":\"700\"}", results.get(0));
        assertEquals("700", TalsaRen.db.selectAccounts().get(0).getUserid());
        assertEquals("700", TalsaRen.LOGIN_AUTH_USERID);

        // The user id is set as soon as the bind page opens, before the user acts on it.
        send(20, loginResult("701", null));
        assertEquals("701", TalsaRen.LOGIN_AUTH_USERID);
        TalsaRenMobileBind bind = (TalsaRenMobileBind) ShadowDialog.getLatestDialog();
        WebView web = views(bind, WebView.class).get(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://bind.gamesdk.example/user/sdkbindmob?"));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("user_id=701"));
        // Only the bind site's own pages load, and a certificate error never lets a page through.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // http is handled by the client (true) and not loaded, while the same path over https
        // loads (false).
        assertTrue(client.shouldOverrideUrlLoading(web, "http://bind.gamesdk.example/user/next"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://bind.gamesdk.example/user/next"));
        final List<String> answers = new ArrayList<String>();
        // The handler records its calls; the certificate error raises an alert whose positive
        // button still ends in cancel only.
        client.onReceivedSslError(web, new SslErrorHandler() {
            public void proceed() { answers.add("proceed"); }
            public void cancel() { answers.add("cancel"); }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("bind", "bind", "", ""), "https://bind.gamesdk.example/"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(java.util.Arrays.asList("cancel"), answers);
        // doNextstep closes the bind page, stores account 701 first and adds the second
        // completion.
        invokeJs(web, "doNextstep");
        idle();
        assertFalse(bind.isShowing());
        assertEquals("701", TalsaRen.db.selectAccounts().get(0).getUserid());
        assertEquals(2, results.size());

        send(20, loginResult("702", null));
        TalsaRenMobileBind bind2 = (TalsaRenMobileBind) ShadowDialog.getLatestDialog();
        // Back on the bind page asks first: negative keeps the page, positive closes it and
        // reports a third completion.
        bind2.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TalsaRen.NOTICE_LANAGE_9, shadowOf(leave).getTitle().toString());
        leave.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(bind2.isShowing());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(bind2.isShowing());
        assertEquals(3, results.size());
    }

    @Test
    public void activationCodeIsAlwaysRefused() {
        send(13, null);
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        // An empty code brings a prompt instead of a server call.
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // nothing entered: 17
        idle();
        AlertDialog noCode = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please enter your activation code.", shadowOf(noCode).getMessage().toString());
        noCode.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // enter again
        idle();
        AlertDialog entry2 = ShadowAlertDialog.getLatestAlertDialog();
        views(entry2, EditText.class).get(0).setText("ABCD-1234");
        entry2.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the licence server: 14
        idle();
        assertEquals("Activation code refused", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Neither refusal reaches the listener.
        assertTrue(results.isEmpty());
    }

    @Test
    public void versionNoticeSpinnerAndPersonCentreRefresh() throws Exception {
        // The app version is 1.0, so 1.0.1 is newer and message 6 shows a notice naming it.
        TalsaRenAdstrack.latest_version = "1.0.1"; // the app is 1.0
        send(6, null);
        AlertDialog version = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(version).getMessage().toString().contains("1.0.1"));
        TalsaRenAdstrack.latest_version = "1.0";
        send(6, null);
        // With equal versions no new alert appears, so the latest is still the first one.
        assertEquals(version, ShadowAlertDialog.getLatestAlertDialog());

        send(7, activity);
        WebView notice = views(ShadowAlertDialog.getLatestAlertDialog(), WebView.class).get(0);
        assertTrue(shadowOf(notice).getLastLoadedUrl().startsWith("http://notice.gamesdk.example/notice?"));

        // Message 3 shows the shared spinner and 4 hides it.
        send(3, null);
        assertTrue(TalsaRen.mSpinner.isShowing());
        send(4, null);
        assertFalse(TalsaRen.mSpinner.isShowing());

        // The person centre reads this static id into its URL.
        TalsaRen.LOGIN_AUTH_USERID = "900";
        new TalsaRenWebviewPersonCenter(activity).show();
        WebView centre = TalsaRenWebviewPersonCenter.mWebView;
        assertTrue(shadowOf(centre).getLastLoadedUrl().contains("user_id=900"));
        invokeJs(centre, "doRefreshImage", "setHead", "http://img.example/9.png", "9.png");
        idle();
        assertEquals("javascript:setHead('http://img.example/9.png','9.png')", shadowOf(centre).getLastLoadedUrl());
    }

    @Test
    public void adKeysComeFromTheDefaultRowsAtInit() {
        // Clearing the keys first proves the values come from the init messages still queued until
        // the next idle.
        TalsaRenAdstrack.devKey = TalsaRenAdstrack.AppId = TalsaRenAdstrack.AppSignature = TalsaRenAdstrack.inmobi_AppId = null;
        idle(); // init sent 101, 102 and 104
        assertEquals("talsaren-af-devkey", TalsaRenAdstrack.devKey);
        // The AppsFlyer stub keeps the key passed to startTracking, so this shows the key reached
        // it.
        assertEquals("talsaren-af-devkey", AppsFlyerLib.getInstance().mDevKey);
        assertEquals("talsaren-cb-appid", TalsaRenAdstrack.AppId);
        assertEquals("talsaren-cb-signature", TalsaRenAdstrack.AppSignature);
        assertEquals("talsaren-inmobi-appid", TalsaRenAdstrack.inmobi_AppId);
    }

    @Test
    public void googlePurchaseFromTheBindPageIsUnpaid() throws Exception {
        send(20, loginResult("703", null));
        WebView web = views(ShadowDialog.getLatestDialog(), WebView.class).get(0);
        invokeJs(web, "doGoogle", "gem_60", "s1", "role=5");
        idle();
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());
        assertFalse(TalsaRen.mSpinner.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void adapterIconAndColourFollowLanguageAndType() {
        ArrayList<TalsaRenPerson> list = new ArrayList<TalsaRenPerson>();
        // Each type gets one row, in this order; the fifth, "other", is checked apart below.
        for (String type : new String[] {"lemon", "guest", "facebook", "googleplus", "other"}) {
            list.add(new TalsaRenPerson("1", "n", "n", "p", type));
        }
        TalsaRenLemonOptionsAdapter adapter = new TalsaRenLemonOptionsAdapter(activity, null, list);
        String[][] expected = { // language, then the icon of each type but "other"
            {"zh-cn", "longtugame_icon", "longtugame_icon", "facebook_icon", "google_icon"},
            {"zh-tw", "lemon_foreign_icon", "lemon_foreign_icon", "facebook_icon", "google_icon"},
            {"vi", "funapps_login_head", "funapps_login_head", "tw_facebook_head", "tw_googleplus_head"},
            {"en", "lemon_foreign_icon", "lemon_foreign_icon", "facebook_icon", "google_icon"}};
        for (String[] lang : expected) {
            TalsaRen.GAME_LANG = lang[0];
            // Only the first four rows have icons in the table; the language is switched between
            // passes over the same adapter.
            for (int i = 0; i < 4; i++) {
                View row = adapter.getView(i, null, null);
                ImageView icon = (ImageView) row.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "ImageType"));
                // funapps names take the com_ prefix and the rest com_talsaren_, e.g.
                // facebook_icon becomes com_talsaren_facebook_icon and funapps_login_head becomes
                // com_funapps_login_head.
                String name = lang[i + 1].startsWith("funapps") ? "com_" + lang[i + 1] : "com_talsaren_" + lang[i + 1];
                assertEquals(lang[0] + " " + i, TalsaRenRhelper.getDrawableResIDByName(activity, name),
                        shadowOf(icon.getBackground()).getCreatedFromResId());
                int colour = ((TextView) row.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "item_text"))).getCurrentTextColor();
                // Only the guest row (index 1) has red text, in every language.
                assertEquals(lang[0] + " " + i, i == 1, colour == Color.RED);
            }
        }
        View other = adapter.getView(4, null, null);
        ImageView del = (ImageView) other.findViewById(TalsaRenRhelper.getIdResIDByName(activity, "delImage"));
        // The "other" row's delete image has a plain white background.
        assertEquals(Color.WHITE, ((android.graphics.drawable.ColorDrawable) del.getBackground()).getColor());
    }
}
