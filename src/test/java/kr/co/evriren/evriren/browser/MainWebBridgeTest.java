/*
 * Drives MainWeb's "android" script bridge through MainWebScreenTest.js, which calls a bridge
 * method by name as the page would. Each case checks the javascript: URL the app loads back, the
 * Intent it starts, or the dialog it shows. The Kakao case installs a matching login activity and
 * feeds a result back to show the token reaching the page.
 */
package kr.co.evriren.evriren.browser;

import static kr.co.evriren.evriren.browser.MainWebScreenTest.SITE;
import static kr.co.evriren.evriren.browser.MainWebScreenTest.dialog;
import static kr.co.evriren.evriren.browser.MainWebScreenTest.js;
import static kr.co.evriren.evriren.browser.MainWebScreenTest.lastUrl;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.Session;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.notice.NoticeMain;
import kr.co.evriren.evriren.tool.ImageDisplayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The "android" bridge the page's script calls, and the Kakao login it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainWebBridgeTest {
    @Test
    public void bridgeAnswersThePageAndOpensOtherApps() throws Exception {
        MainWeb a = MainWebScreenTest.start();
        ShadowActivity s = shadowOf(a);
        // Load requests answer with the version code as a bare number and the version name as a
        // quoted string.
        js(a, "setDataFromWeb", "Load", "VersionCode", "");
        assertEquals("javascript:setVersionCode(101)", lastUrl(a));
        js(a, "setDataFromWeb", "Load", "VersionName", "");
        assertEquals("javascript:setVersionName('2.0')", lastUrl(a));
        // openWindow opens nothing itself; it has the page call window.open with the target
        // NewWindow.
        js(a, "openWindow", "https://x.example/w");
        assertEquals("javascript:window.open('https://x.example/w', 'NewWindow')", lastUrl(a));

        js(a, "goTel", "0101234");
        Intent i = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:0101234", i.getDataString());
        js(a, "goSms", "hi");
        i = s.getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", i.getType());
        assertEquals("hi", i.getStringExtra("sms_body"));
        js(a, "goExternalLink", "https://x.example/e");
        assertEquals("https://x.example/e", s.getNextStartedActivity().getDataString());
        // A path starting with / is resolved against SITE before it is opened.
        js(a, "goExternalLink", "/e");
        assertEquals(SITE + "/e", s.getNextStartedActivity().getDataString());
        js(a, "goMarket");
        assertEquals("market://details?id=kr.co.evriren.evriren", s.getNextStartedActivity().getDataString());
        // Both view and view2 open ImageDisplayActivity with the address as its source extra.
        js(a, "setDataFromWeb", "Image", "view", "https://x.example/1.png");
        i = s.getNextStartedActivity();
        assertEquals(ImageDisplayActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://x.example/1.png", i.getStringExtra("source"));
        js(a, "setDataFromWeb", "Image", "view2", "https://x.example/2.png");
        assertEquals("https://x.example/2.png", s.getNextStartedActivity().getStringExtra("source"));

        // With checkActivities on and no SMS app installed, goSms cannot start anything and shows
        // a dialog saying so.
        shadowOf(a.getApplication()).checkActivities(true);
        js(a, "goSms", "hi");
        assertEquals("문자발송앱이 없습니다.", dialog().getContentView().getText().toString());
    }

    /**
     * setPush stores PushYn, setZoomWindow turns WebView zoom off and setPushAlert opens
     * NoticeMain. finishApp only shows a dialog holding ivImage, while the Login finish command
     * closes the activity at once.
     */
    @Test
    public void bridgeSettingsAndClosing() throws Exception {
        MainWeb a = MainWebScreenTest.start();
        js(a, "setPush", "N");
        assertEquals("N", AppHelper.GetSharedPreferences(a, "PushYn"));
        js(a, "setZoomWindow", "N");
        assertFalse(MainWebScreenTest.webView(a).getSettings().supportZoom());
        js(a, "setPushAlert");
        assertEquals(NoticeMain.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        js(a, "finishApp");
        assertNotNull(dialog().getCustomView().findViewById(R.id.ivImage));
        assertFalse(a.isFinishing());
        js(a, "setDataFromWeb", "Login", "finish", "");
        assertTrue(a.isFinishing());
    }

    @Test
    public void kakaoLoginFailsWithoutKakaoTalkAndPassesItsToken() throws Exception {
        MainWeb a = MainWebScreenTest.start();
        // With checkActivities on and no KakaoTalk login activity, kakaoLogin reports failure to
        // the page through failLoginInApp.
        shadowOf(a.getApplication()).checkActivities(true);
        js(a, "kakaoLogin");
        assertEquals("javascript: if (typeof failLoginInApp === 'function') failLoginInApp();", lastUrl(a));

        MainWebScreenTest.installApp(a, new Intent(Session.ACTION_LOGIN).setPackage(Session.KAKAO_TALK_PACKAGE));
        js(a, "kakaoLogin");
        Intent login = shadowOf(a).getNextStartedActivity();
        // The refresh token in the login result is passed to the page's setRefreshTokenInWeb.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(Session.EXTRA_REFRESH_TOKEN, "tok1"));
        assertEquals("javascript: if (typeof setRefreshTokenInWeb === 'function') setRefreshTokenInWeb('tok1');", lastUrl(a));
    }
}
