/*
 * Robolectric tests that start the app's launch activity against a local HTTP backend stub and
 * drive its web view. They cover the H5 home page, load errors, refresh, back navigation, ID-card
 * and face capture results, credit results, contact picking, channel and share modules, push
 * messages and the version check. Each test starts a fresh stub and activity, and the stub is
 * stopped after the test. Broadcasts and JavaScript interface calls go into the activity. The page
 * replies are read back from the last JavaScript the web view evaluated.
 */
package net.bralavex.lldapp;

import android.app.Activity;
import android.content.*;
import android.database.*;
import android.net.Uri;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;

import backend.BackendStub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import net.bralavex.lldapp.activity.*;
import net.bralavex.lldapp.commons.CustomSwipeRefreshLayout;
import net.bralavex.lldapp.modules.DeviceModule;
import net.bralavex.lldapp.modules.javascript.*;
import net.bralavex.lldapp.modules.jpush.JPushModule;
import net.bralavex.lldapp.utils.SharedPrefenceHelper;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static net.bralavex.lldapp.activity.SecondMainAcitivity.MY_PERMISSIONS_REQUEST_READ_CONTACTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecondMainAcitivityTest {

    /**
     * HOME is the URL the main screen is expected to load; ID is the identity number embedded in
     * the fake capture images.
     */
    static final String HOME = "https://loan.example", ID = "11010519491231002X";
    static final String FRONT = "IDCARD_IMAGE_CAPTURED_FRONT", FACE = "LIVENESS_CAPTURED";

    HttpServer backend;
    Activity activity;
    ShadowActivity shadow;
    WebView webView;
    ShadowWebView web;
    WebViewClient client;

    @Before
    public void start() throws Exception {
        // A minimum version of 1 is used so that the startup version check does not open the
        // update screen; the last test raises it to 2.
        backend = startBackend(1);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.bralavex.lldapp");
        // The activity class is taken from the package's launch intent, so the test starts
        // whatever activity the manifest marks as the launcher.
        activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadow = shadowOf(activity);
        webView = activity.findViewById(R.id.main_webview);
        web = shadowOf(webView);
        client = web.getWebViewClient();
        // Returns RESULT_OK with an empty intent to the first activity the launch started, so the
        // main screen carries on as if that screen had succeeded.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent());
    }

    @After
    public void stop() {
        backend.stop(0);
    }

    HttpServer startBackend(int minVersion) throws Exception {
        HttpServer server = BackendStub.start(0, minVersion, HOME + "/lldapp.apk");
        // The app reads the backend address from this system property, and the port is whichever
        // one the stub actually bound.
        System.setProperty("lld.backend", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    void idle() throws Exception {
        // The short sleep lets the backend stub's thread answer before tasks posted to the main
        // looper are run.
        Thread.sleep(20);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    String page(String handler) throws Exception {
        // Polls up to 500 times, idling between tries, so a page reply is waited on for at least
        // about ten seconds before the handler name is reported as missing.
        for (int i = 0; i < 500; i++, idle()) {
            String js = web.getLastEvaluatedJavascript();
            if (js != null && js.contains(handler)) {
                // Evaluating an empty script replaces the remembered one, so a later call for the
                // same handler waits for a new reply instead of rereading this one.
                webView.evaluateJavascript("", null);
                // The reply has the form handler({...}). The text between the first '(' and the
                // last ')' is parsed as JSON and its "data" string is returned.
                return JSONObject.parseObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getString("data");
            }
        }
        throw new AssertionError(handler);
    }

    String message(String action, String image) throws Exception {
        // A null image sends "cancel". Otherwise the image text is Base64-encoded inside
        // {"imageData":...}; for example "face=ann" becomes {"imageData":"ZmFjZT1hbm4="}.
        String data = image == null ? "cancel" : "{\"imageData\":\"" + Base64.getEncoder().encodeToString(image.getBytes()) + "\"}";
        activity.sendBroadcast(new Intent("net.bralavex.action.ACTION_" + action)
                .putExtra(action == FACE ? "key_liveness_image_data" : "key_idcard_image_data", data));
        // The getImg data is itself a JSON string, and only its message field is returned.
        return JSONObject.parseObject(page("getImg")).getString("message");
    }

    /** The README's start: prints what the main screen holds. */
    @Test
    public void startShowsTheH5HomeWithItsModulesAndAsksPermissions() {
        // These are the permissions requested while the activity was set up, before any test
        // action.
        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        for (String name : new String[] {"channelModule", "jpushModule", "shareModule", "deviceModule"}) {
            assertNotNull(web.getJavascriptInterface(name));
        }
        System.out.println(activity.getLocalClassName() + " loaded " + web.getLastLoadedUrl() + ", JS modules registered, asked "
                + Arrays.toString(asked) + ", HAS_AUTHORIED " + SharedPrefenceHelper.get("HAS_AUTHORIED"));
        assertEquals(HOME, web.getLastLoadedUrl());
        assertArrayEquals(new String[] {CAMERA, READ_CONTACTS}, asked);
        assertEquals("TRUE", SharedPrefenceHelper.get("HAS_AUTHORIED"));
    }

    @Test
    public void pageShellHidesSplashShowsLoadErrorsAndRefreshesAtTheTop() {
        // Marks the layout as refreshing so the check below proves that finishing a page load
        // stops the spinner and hides the splash dialog.
        CustomSwipeRefreshLayout swipe = activity.findViewById(R.id.id_swipe_ly);
        swipe.setRefreshing(true);
        client.onPageFinished(webView, HOME);
        assertFalse(ShadowDialog.getLatestDialog().isShowing() || swipe.isRefreshing());

        // A host lookup failure swaps the web view for the network-error panel.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "", HOME);
        View error = activity.findViewById(R.id.ll_network_error);
        assertTrue(error.isShown() && !webView.isShown());
        // Loading a blank page first makes the URL check below prove that the reload button loaded
        // HOME again.
        webView.loadUrl("about:blank");
        activity.findViewById(R.id.btn_reload).performClick();
        assertFalse(error.isShown());
        assertEquals(HOME, web.getLastLoadedUrl());

        // The history URL HOME/me becomes the current URL, and refreshing is expected to reload
        // that URL.
        webView.loadDataWithBaseURL(HOME, "", null, null, HOME + "/me");
        ((SecondMainAcitivity) activity).onRefresh();
        assertEquals(HOME + "/me", web.getLastLoadedUrl());
        // Scrolled 300 pixels down, the child can scroll up, and a refresh then only clears the
        // spinner.
        webView.scrollTo(0, 300);
        swipe.setRefreshing(true);
        ((SecondMainAcitivity) activity).onRefresh();
        assertTrue(swipe.canChildScrollUp() && !swipe.isRefreshing());
    }

    @Test
    public void leavingTheSiteShowsBackWhichReturnsToThePageLeft() throws Exception {
        View back = activity.findViewById(R.id.back);
        webView.loadUrl(HOME + "/loan");
        // Leaving HOME's site is expected to show the back button.
        client.shouldOverrideUrlLoading(webView, "https://bank.example");
        webView.loadUrl("https://bank.example");
        // Back returns to the last page on the site and hides the button again.
        back.performClick();
        assertEquals(HOME + "/loan", web.getLastLoadedUrl());
        assertFalse(back.isShown());
        activity.onBackPressed();
        // Pressing back on a site page asks the page through checkIsRootPage, and that reply
        // carries no data.
        assertNull(page("checkIsRootPage"));
    }

    @Test
    public void idCardSidesAndFaceAreRecognised() throws Exception {
        // The fake image holds semicolon-separated fields: the card side, the identity number and
        // the face it shows.
        assertEquals("身份证识别成功", message(FRONT, "side=1;id=" + ID + ";face=ann"));
        assertEquals("身份证识别成功", message("IDCARD_IMAGE_CAPTURED_BACKGROUND", "side=2;id=" + ID));
        // The identity number must not appear anywhere in the log.
        assertFalse(ShadowLog.getLogs().toString().contains(ID));
        // The face capture matches only the face recorded from the front of the card, which is
        // ann.
        assertEquals("人脸与身份证比对成功", message(FACE, "face=ann"));
        assertEquals("人脸与身份证不符，请重新拍照", message(FACE, "face=bob"));
    }

    @Test
    public void idCardErrorsReachThePage() throws Exception {
        // This number differs from ID only in its last character, and the page is expected to get
        // the blurry-image message.
        assertEquals("图片模糊，识别失败，请重新拍照", message(FRONT, "side=1;id=110105194912310021"));
        // A back-side image sent as a front capture is expected to fail recognition.
        assertEquals("图片识别失败，请重新拍照", message(FRONT, "side=2;id=" + ID));
        assertEquals("身份证识别取消", message(FRONT, null));
        // With the backend stopped, the capture result is expected to reach the page as a network
        // error.
        backend.stop(0);
        assertEquals("网络错误，请稍后再试", message(FRONT, "side=1;id=" + ID));
    }

    @Test
    public void creditResultReachesThePage() throws Exception {
        activity.sendBroadcast(new Intent("net.bralavex.action.ACTION_ZHIMA_SUCCESS").putExtra("data", "{}"));
        assertEquals("{}", page("getCredit"));
    }

    @Test
    public void pickedContactReachesThePage() throws Exception {
        // Registers the fake provider under the contacts authority so the picked contact URI is
        // resolved by Contacts.query.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ((DeviceModule) web.getJavascriptInterface("deviceModule")).openContact();
        idle();
        Object asked = shadow.getLastRequestedPermission();
        // A denied request must not ask again, so the last permission request stays the same
        // object.
        activity.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_READ_CONTACTS, null, new int[] {PERMISSION_DENIED});
        assertSame(asked, shadow.getLastRequestedPermission());
        shadow.grantPermissions(READ_CONTACTS);
        activity.onRequestPermissionsResult(MY_PERMISSIONS_REQUEST_READ_CONTACTS, null, new int[] {PERMISSION_GRANTED});
        Intent pick = shadow.getNextStartedActivity();

        // The stored number "+86 138-0013-8000" is expected to arrive with the country code,
        // spaces and dashes removed, as 13800138000.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/1")));
        assertEquals("{\"name\":\"张三\",\"phoneNum\":\"13800138000\"}", page("getContact"));
        // With contact 2 the provider returns no row, and the activity shows a toast instead of
        // replying to the page.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/2")));
        assertEquals("联系人选择失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void channelAndShareModulesServeThePage() throws Exception {
        assertEquals("official", ((ChannelModule) web.getJavascriptInterface("channelModule")).getChannel());
        ((ShareModule) web.getJavascriptInterface("shareModule")).share("借款", HOME);
        // Sharing starts a chooser, and the share intent is wrapped in its EXTRA_INTENT.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the title, a space, then the URL.
        assertEquals("借款 " + HOME, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushRegistrationIdIsKeptAndAnOpenedNotificationShows() throws Exception {
        activity.sendBroadcast(new Intent("cn.jpush.android.intent.REGISTRATION").putExtra("cn.jpush.android.REGISTRATION_ID", "r7"));
        activity.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "还款").putExtra("cn.jpush.android.ALERT", "明天到期"));
        // A volume key press with a null event must neither show a toast nor fail.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
        idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals("r7", ((JPushModule) web.getJavascriptInterface("jpushModule")).getRegistrationId());

        // The opened notification starts an activity from the application context. Delivering that
        // intent to a fresh main activity shows an alert made from the push title and text.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(SecondMainAcitivity.class).setup().newIntent(opened);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("还款明天到期", dialog.getTitle() + "" + dialog.getMessage());
    }

    @Test
    public void unsupportedVersionOpensUpdateWhoseButtonOpensTheDownload() throws Exception {
        // Waits long enough for the startup version check to return, to show that version 1 opens
        // nothing.
        Thread.sleep(500);
        idle();
        assertNull(shadow.getNextStartedActivity());

        backend.stop(0);
        backend = startBackend(2);
        shadow = shadowOf(Robolectric.setupActivity(SecondMainAcitivity.class));
        Intent update = null;
        // Polls until a started intent names a component, which is the one expected to target the
        // update screen.
        for (int i = 0; i < 500 && (update == null || update.getComponent() == null); i++, idle()) {
            update = shadow.getNextStartedActivity();
        }
        ViewGroup layout = Robolectric.buildActivity(UpdateActivity.class, update).setup().get().findViewById(R.id.update_layout);
        assertEquals("检测到新的版本，您的版本不再被支持，请更新版本", ((TextView) layout.getChildAt(0)).getText());
        // The third child of the update layout is the button, and clicking it opens the APK
        // download URL given to the stub.
        assertEquals("马上升级", ((TextView) layout.getChildAt(2)).getText());
        layout.getChildAt(2).performClick();
        assertEquals(HOME + "/lldapp.apk", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    /**
     * A fake contacts provider that answers every query with one contact row or none.
     */
    public static class Contacts extends SearchRecentSuggestionsProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"data1", "_id", "display_name"});
            // A row is added only when there are no selection args or the first one is "1"; for
            // example, contact 2 gets an empty cursor.
            if (args == null || args[0].equals("1")) {
                // The row id is taken from the last segment of the queried URI.
                cursor.addRow(new Object[] {"+86 138-0013-8000", uri.getLastPathSegment(), "张三"});
            }
            return cursor;
        }
    }
}
