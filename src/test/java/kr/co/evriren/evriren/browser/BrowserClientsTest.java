/*
 * Exercises the WebView clients MainWeb installs by taking them from the Robolectric shadow of its
 * WebView and calling their callbacks directly, as the WebView would. Each test answers dialogs by
 * clicking their action buttons. It checks what the client starts, one Intent at a time through
 * getNextStartedActivity, and what it hands back to the page.
 */
package kr.co.evriren.evriren.browser;

import static kr.co.evriren.evriren.browser.MainWebScreenTest.dialog;
import static kr.co.evriren.evriren.browser.MainWebScreenTest.js;
import static kr.co.evriren.evriren.browser.MainWebScreenTest.webView;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.DialogAction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.Util.BrowserChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

/** The WebView's clients as MainWeb sets them: links, sub windows, page dialogs, file input, downloads. */
@RunWith(RobolectricTestRunner.class)
public class BrowserClientsTest {
    /**
     * Ordinary https links return false, so the WebView loads them itself. tel, sms, mailto and
     * market links return true and start an activity whose Intent data is the unchanged URL.
     */
    @Test
    public void linksStayInTheWebViewOrOpenTheirApps() {
        MainWeb a = MainWebScreenTest.start();
        WebView web = webView(a);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.mobile-site.example/a"));
        for (String url : new String[]{"tel:0101234", "sms:0101234", "mailto:a@x.example", "market://details?id=x.y"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, url));
            assertEquals(url, shadowOf(a).getNextStartedActivity().getDataString());
        }
        String intentUrl = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end";
        assertTrue(client.shouldOverrideUrlLoading(web, intentUrl));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("zxing://scan/", i.getDataString());
        assertEquals("com.example.scanner", i.getPackage());

        // With checkActivities on, starting an Intent that no installed activity resolves throws.
        // Only the store page is installed here, so the client opens the market page for the
        // scanner's package instead.
        shadowOf(a.getApplication()).checkActivities(true);
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.scanner"));
        MainWebScreenTest.installApp(a, store);
        assertTrue(client.shouldOverrideUrlLoading(web, intentUrl));
        assertEquals(store.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    /**
     * A sub window closes three ways: its own bridge's closeSubWindow, the back key, and the page
     * calling checkSubWindow through the main bridge.
     */
    @Test
    public void windowOpenAddsASubWebViewThatClosesByItsScriptByBackAndByCheckSubWindow() throws Exception {
        MainWeb a = MainWebScreenTest.start();
        WebView web = webView(a);
        BrowserChromeClient chrome = chrome(a);
        WebView sub = openWindow(chrome, web);
        assertSame(sub, web.getChildAt(0));
        Object subBridge = shadowOf(sub).getJavascriptInterface("android");
        // The bridge method is found by name, as the page would call it, and setAccessible keeps
        // access checks on the bridge's class from blocking the call.
        Method close = subBridge.getClass().getMethod("closeSubWindow");
        close.setAccessible(true);
        close.invoke(subBridge);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chrome.hasSubWebView());
        // closeSubWindow loads self.close() into the sub view and tells the main page through
        // removeSubWindow. The typeof guard keeps a page without that function from failing.
        assertEquals("javascript:self.close()", shadowOf(sub).getLastLoadedUrl());
        assertEquals("javascript: if (typeof removeSubWindow === 'function') removeSubWindow();", shadowOf(web).getLastLoadedUrl());
        // The child count reaches zero once onCloseWindow has run on the sub view's own chrome
        // client.
        shadowOf(sub).getWebChromeClient().onCloseWindow(sub);   // what the WebView does on self.close()
        assertEquals(0, web.getChildCount());

        // The main page is made able to go back, so a goBack count of zero shows that back closes
        // the open sub window instead of navigating.
        shadowOf(web).setCanGoBack(true);
        openWindow(chrome, web);
        MainWebScreenTest.back(a);
        assertFalse(chrome.hasSubWebView());
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        openWindow(chrome, web);
        js(a, "checkSubWindow");
        assertFalse(chrome.hasSubWebView());
    }

    private static BrowserChromeClient chrome(MainWeb a) {
        return (BrowserChromeClient) shadowOf(webView(a)).getWebChromeClient();
    }

    /**
     * Builds the Message the WebView sends for window.open, carrying a WebViewTransport.
     * onCreateWindow must return true and place the new sub WebView in that transport.
     */
    private static WebView openWindow(BrowserChromeClient chrome, WebView web) {
        WebView.WebViewTransport transport = web.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(web, false, true, Message.obtain(new Handler(), 0, transport)));
        assertTrue(chrome.hasSubWebView());
        return transport.getWebView();
    }

    /**
     * Alerts, confirms, geolocation prompts and camera permission requests each show a dialog, and
     * the button pressed decides what reaches the page.
     */
    @Test
    public void pageDialogsAnswerThePage() {
        MainWeb a = MainWebScreenTest.start();
        WebView web = webView(a);
        BrowserChromeClient chrome = chrome(a);
        List<Object> answers = new ArrayList<>();
        JsResult.ResultReceiver receiver = r -> answers.add(r.getResult());
        assertTrue(chrome.onJsAlert(web, "https://x.example", "hello", new JsResult(receiver)));
        assertEquals("hello", dialog().getContentView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        JsResult refused = new JsResult(receiver);
        chrome.onJsConfirm(web, "https://x.example", "sure?", refused);
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(shadowOf(refused).wasCancelled());
        chrome.onJsConfirm(web, "https://x.example", "sure?", new JsResult(receiver));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Both trues come from positive buttons, the alert's and the second confirm's. The refused
        // confirm shows up only through wasCancelled.
        assertEquals(List.of(true, true), answers);

        answers.clear();
        // Geolocation answers go to the callback's allow flag: true for positive, false for
        // negative.
        chrome.onGeolocationPermissionsShowPrompt("https://x.example", (origin, allow, retain) -> answers.add(allow));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://x.example", (origin, allow, retain) -> answers.add(allow));
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // The camera request is granted the resources it asked for on positive and denied on
        // negative, which gives the last two entries.
        PermissionRequest camera = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://x.example"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { answers.add(resources[0]); }
            public void deny() { answers.add("deny"); }
        };
        chrome.onPermissionRequest(camera);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        chrome.onPermissionRequest(camera);
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(List.of(true, false, PermissionRequest.RESOURCE_VIDEO_CAPTURE, "deny"), answers);
    }

    /**
     * A single pick, a multi-pick from a chooser that also offers the camera, and a cancel each
     * answer the callback exactly once.
     */
    @Test
    public void fileInputOpensTheChooserAndPassesPickedFilesOrNull() throws Exception {
        MainWeb a = MainWebScreenTest.start();
        WebView web = webView(a);
        BrowserChromeClient chrome = chrome(a);
        ShadowActivity s = shadowOf(a);
        List<Uri[]> got = new ArrayList<>();
        chrome.onShowFileChooser(web, got::add, null);
        Intent chooser = s.getNextStartedActivity();
        Uri picked = Uri.parse("content://media/external/files/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("pdf".getBytes()));
        s.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The single content Uri reaches the page as a file path whose bytes match the registered
        // stream, so the picked content is copied to a local file first.
        assertEquals("pdf", new String(Files.readAllBytes(new File(got.get(0)[0].getPath()).toPath())));

        // Once the page sets a file type, a camera app is installed, a media provider answers and
        // the Pictures folder exists, the chooser filters by that type. It also lists a capture
        // Intent with an output location among its initial intents.
        js(a, "setFileType", "application/pdf");
        MainWebScreenTest.installApp(a, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        chrome.onShowFileChooser(web, got::add, null);
        chooser = s.getNextStartedActivity();
        assertEquals("application/pdf", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://f/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://f/2")));
        Intent several = new Intent();
        several.setClipData(clip);
        s.receiveResult(chooser, Activity.RESULT_OK, several);
        // A multi-select result arrives as ClipData, and every item is passed on in order.
        assertArrayEquals(new Uri[]{Uri.parse("content://f/1"), Uri.parse("content://f/2")}, got.get(1));

        chrome.onShowFileChooser(web, got::add, null);
        // A cancelled chooser with no data still answers, with null, so the WebView's pending file
        // request is not left open.
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(3, got.size());
        assertNull(got.get(2));
    }

    /** The phone's media provider: Android asks it for a content Uri for the camera's file:// output (targetSdk < 30). */
    public static class Media extends ContentProvider {
        /**
         * Every call answers with the same content Uri under EXTRA_STREAM. The other operations
         * return null, zero or true and hold no data.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/1"));
            return out;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Page downloads become DownloadManager requests that carry the page's cookie and user agent
     * and take their title and MIME type from the response details.
     */
    @Test
    public void downloadsBecomeDownloadManagerRequests() {
        MainWeb a = MainWebScreenTest.start();
        CookieManager.getInstance().setCookie("https://files.example/", "sid=1");
        DownloadListener page = shadowOf(webView(a)).getDownloadListener();
        page.onDownloadStart("https://files.example/a/report.pdf", "UA-1", "attachment; filename=\"report.pdf\"", "application/pdf", 10);
        // An empty content-disposition is accepted, and the reported audio/mp3 type is stored as
        // audio/mpeg.
        page.onDownloadStart("https://files.example/a/song.mp3", "UA-1", "", "audio/mp3", 10);
        ShadowDownloadManager dm = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        ShadowDownloadManager.ShadowRequest pdf = Shadow.extract(dm.getRequest(0));
        assertEquals("report.pdf", pdf.getTitle());
        assertEquals("application/pdf", pdf.getMimeType());
        assertEquals("report.pdf", pdf.getDestination().getLastPathSegment());
        // The cookie set for the site beforehand is copied into the request, so the file is
        // fetched with the page's session.
        assertTrue(pdf.getRequestHeaders().contains(Pair.create("cookie", "sid=1")));
        assertTrue(pdf.getRequestHeaders().contains(Pair.create("User-Agent", "UA-1")));
        assertEquals("audio/mpeg", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(dm.getRequest(1))).getMimeType());

        // a sub window names the file from content-disposition, whole and without its quotes
        shadowOf(openWindow(chrome(a), webView(a))).getDownloadListener()
                .onDownloadStart("https://files.example/get?id=3", "UA-1", "attachment; filename=\"report.pdf\"; size=10", "application/pdf", 10);
        assertEquals("report.pdf", ((ShadowDownloadManager.ShadowRequest) Shadow.extract(dm.getRequest(2))).getTitle());
    }
}
