/*
 * Runs MainWeb against the API server in the inherited server field and checks what the activity
 * reports and stores. The jobs covered are a pushed page and its receipt, token upload, the admin
 * check with its image downloads, the app check, login registration and sendPush. setUp signs the
 * app and works out the device id that the server's records are keyed by. launch() keeps the
 * controller and WebView in fields shared by callBridge, waitForUrl and the tests. Results arrive
 * later than the triggering call, so tests poll with TestSupport.waitFor rather than asserting
 * right away.
 */
package kr.co.evriren.evriren.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import apiserver.ApiServer;
import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.ServerTest;
import kr.co.evriren.evriren.TestSupport;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.message.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MainWeb's jobs against the API server stand-in: a pushed page and its receipt, the token, the admin check and images, the app check, the login id and a push sent from the page. */
@RunWith(RobolectricTestRunner.class)
public class MainWebServerTest extends ServerTest {
    private Context app;
    private String device;
    private ActivityController<MainWeb> controller;
    private WebView webView;

    @Before
    public void setUp() {
        TestSupport.signApp();
        app = RuntimeEnvironment.getApplication();
        // The same UUID that isReceived, tokenOf and userOf are queried with.
        device = new DeviceInfo(app).getDeviceUuid().toString();
    }

    private MainWeb launch() {
        // Kept in fields so tests can send new intents and the helpers can reach the WebView.
        controller = Robolectric.buildActivity(MainWeb.class, new Intent(Intent.ACTION_MAIN)).setup();
        webView = controller.get().findViewById(R.id.webView);
        return controller.get();
    }

    private void callBridge(String method, Object... args) throws Exception {
        // Unlike the js helper in the screen test, this does not idle the main looper; callers
        // wait or idle afterwards.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    private String pref(String key) {
        return AppHelper.GetSharedPreferences(app, key);
    }

    private void waitForUrl(String part) throws InterruptedException {
        // String.valueOf turns a missing last URL into the text null, so polling before the first
        // load does not throw.
        TestSupport.waitFor(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains(part));
    }

    @Test
    public void pushedPageOpensAndReportsItsSeqNoElseTheSite() throws Exception {
        launch();
        // A message tap reopens MainWeb with a target address and seq_no; the page loads and
        // receipt of number 2 is reported for this device.
        controller.newIntent(new Intent(app, MainWeb.class).putExtra("from", "message")
                .putExtra("target_url", "https://www.mobile-site.example/notice/2").putExtra("seq_no", "2"));
        TestSupport.waitFor(() -> server.isReceived(2, device));
        assertEquals("https://www.mobile-site.example/notice/2", shadowOf(webView).getLastLoadedUrl());

        // Without target_url, the site home is loaded instead.
        controller.newIntent(new Intent(app, MainWeb.class).putExtra("from", "message"));
        assertEquals(app.getString(R.string.site_url), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void tokenIsSentAtStartAndWhenFirebaseGivesANewOne() throws Exception {
        // A token waiting in new_token before launch is sent and moved to my_token, and new_token
        // is emptied.
        AppHelper.SetSharedPreferences(app, "new_token", "token-1");
        launch();
        TestSupport.waitFor(() -> "token-1".equals(pref("my_token")));
        assertEquals("", pref("new_token"));
        assertEquals("token-1", server.tokenOf(device));

        // A token that differs from my_token goes the same way while MainWeb is running.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-2");
        TestSupport.waitFor(() -> "token-2".equals(pref("my_token")));
        assertEquals("token-2", server.tokenOf(device));
        assertEquals("", pref("new_token"));
    }

    @Test
    public void adminCheckStoresFlagsAndDownloadsTheImages() throws Exception {
        // Registering this device under the admin id is what lets the admin check succeed.
        server.registerDevice(device, server.adminId());
        launch();
        // Moves the looper clock 1.1 s so the delayed admin check gets started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        String root = Environment.getExternalStorageDirectory() + "/Appmake/File/";
        File splash = new File(root + "Splash/splash.png");
        File banner = new File(root + "Banner/banner.png");
        // File.length is 0 for a file that does not exist, so this waits until both downloads have
        // written data.
        TestSupport.waitFor(() -> splash.length() > 0 && banner.length() > 0);
        assertEquals("Y", pref("IsClientAdmin"));
        assertEquals(server.adminId(), pref("ClientAdminID"));
        assertEquals("https://www.mobile-site.example/event", pref("Banner_link"));
        assertEquals(splash.getPath(), pref("Splash"));
        assertEquals(banner.getPath(), pref("Banner"));
        // The saved banner must match the server's resource byte for byte.
        try (InputStream seed = ApiServer.class.getResourceAsStream("/apiserver/files/banner.png")) {
            assertArrayEquals(seed.readAllBytes(), Files.readAllBytes(banner.toPath()));
        }
    }

    @Test
    public void refusedAppCheckClosesTheApp() throws Exception {
        MainWeb activity = launch();
        // Fifteen seconds of looper time lets the delayed app check go out; the server refuses it
        // and the finish dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.word_app_finish), dialog.getContentView().getText().toString());
        // What the app sent is read back from the server's last check request.
        assertEquals("kr.co.evriren.evriren", server.lastCheckApp().get("package_name"));
        assertEquals("O=Evriren, OU=Mobile, CN=Evriren", server.lastCheckApp().get("signature"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginCompleteRegistersTheIdUnlessAnotherDeviceHoldsIt() throws Exception {
        launch();
        // loginComplete registers member1 for this device and stores it as LastLoginID.
        callBridge("loginComplete", "member1");
        TestSupport.waitFor(() -> "member1".equals(pref("LastLoginID")));
        assertEquals("member1", server.userOf(device));
        callBridge("getLastLoginID4Web");
        // getLastLoginID4Web answers by loading a call to the page's getLastLoginID with the
        // stored id.
        waitForUrl("getLastLoginID('member1')");

        // member2 now belongs to another device, so logging it in here must leave both the
        // preference and the server record on member1.
        server.registerDevice("other-device", "member2");
        callBridge("loginComplete", "member2");
        for (int i = 0; i < 50; i++) {  // the refusal changes nothing to wait for
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("member1", pref("LastLoginID"));
        assertEquals("member1", server.userOf(device));
    }

    @Test
    public void sendPushHandsTheServersAnswerToThePage() throws Exception {
        server.registerDevice("other-device", "member2");
        launch();
        // The count before the call; the new notice lands at this index, and an unknown id adds
        // none.
        int notices = server.notices().size();
        callBridge("sendPush", 7, "member2", "Hello", "A message", "https://www.mobile-site.example/p", 1, "c7", "", "");
        // The server's answer reaches the page as sendPush_result, with the request number echoed
        // in no and the server's message text passed through unchanged.
        waitForUrl("sendPush_result( { 'no' : '7' , 'result' : 'Y' , 'msg' : '기기 1대에 발송했습니다' } )");
        ApiServer.Notice sent = server.notices().get(notices);
        assertEquals("member2", sent.user);
        assertEquals("Hello", sent.title);

        // An id with no registered device gets result N and no notice.
        callBridge("sendPush", 8, "nobody", "Hello", "A message", "", 1, "c8", "", "");
        waitForUrl("sendPush_result( { 'no' : '8' , 'result' : 'N' , 'msg' : '등록된 기기가 없는 아이디입니다: nobody' } )");
        assertEquals(notices + 1, server.notices().size());
    }
}
