/*
 * Drives MainWeb's own screen under Robolectric: deep links, the bottom bar, the back key and exit
 * dialog, drag gestures, the FAB menu and the page-load hooks. The Recorder shadow logs every
 * address passed to WebView.loadUrl, in order, because the stock shadow only reports the last one.
 * launch() empties that log, so each test reads its own loads starting from index 0. The public
 * static helpers hold the shared steps, so a test only states the action and the load, count or
 * preference it expects.
 */
package kr.co.evriren.evriren.browser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.TestSupport;
import kr.co.evriren.evriren.Util.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** MainWeb's own screen: deep links, bottom bar, back key and exit dialog, gestures, FAB menu, page hooks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainWebScreenTest.Recorder.class)
public class MainWebScreenTest {
    /**
     * Expected home address: tests compare MainWeb's loads to it and expect relative deep-link
     * paths to be loaded on it.
     */
    static final String SITE = "https://www.mobile-site.example";

    /** Keeps every address a WebView was given, in order. */
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        /**
         * Static, so one list serves every WebView and every test; only launch() and explicit
         * clear() calls reset it.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation @Override
        protected void loadUrl(String url) {
            // Recorded before delegating, and calling super keeps the stock shadow's last-loaded
            // address current for getLastLoadedUrl.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    public static ActivityController<MainWeb> launch(Intent intent) {
        // Signing comes before the activity is built, and the log is emptied so only this launch's
        // loads remain; setup() runs create, start, postCreate, resume and visible.
        TestSupport.signApp();
        Recorder.urls.clear();
        return Robolectric.buildActivity(MainWeb.class, intent).setup();
    }

    public static MainWeb start() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
    }

    public static WebView webView(Activity a) {
        return a.findViewById(R.id.webView);
    }

    public static String lastUrl(Activity a) {
        return shadowOf(webView(a)).getLastLoadedUrl();
    }

    /** Calls the "android" bridge object the way the page's script does. */
    public static void js(Activity a, String method, Object... args) throws Exception {
        // Every public method with this name is invoked with the same arguments, so the arguments
        // must fit each overload of that name; if no name matches, nothing is called.
        Object bridge = shadowOf(webView(a)).getJavascriptInterface("android");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Drains the main looper so UI work posted by the bridge method has run before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MaterialDialog dialog() {
        // Still returns the latest dialog after it is dismissed, which is how a test can check
        // that isShowing() is false.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Installs an app that answers the intent. */
    public static void installApp(Context c, Intent intent) {
        // Registers an activity in a made-up package with the shadow package manager, so lookups
        // for this intent find an app to hand it to.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "other.app";
        info.activityInfo.name = "other.app.Main";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A 40x30 PNG file of one colour. */
    public static File png(Context c, int color) throws Exception {
        // Always the same file name, so a second call overwrites the first; PNG is lossless and
        // ignores the quality value of 100.
        File file = new File(c.getFilesDir(), "image.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A back key press; the app tells presses apart by wall-clock time, so the next one comes later. */
    public static void back(MainWeb a) throws InterruptedException {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // idleFor moves the looper clock 600 ms so delayed callbacks from the press fire;
        // Thread.sleep is what moves the real clock on between presses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(510);
    }

    @Test
    public void deepLinkLoadsWebUrlWithTypeAtLaunchAndAsNewIntent() {
        ActivityController<MainWeb> c = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("evriren://open?type=t&web_url=" + Uri.encode(SITE + "/p?id=1"))));
        // The decoded web_url gets type appended as one more parameter: /p?id=1 with type=t
        // becomes /p?id=1&type=t.
        assertEquals(SITE + "/p?id=1&type=t", Recorder.urls.get(0));
        // A path without a host is loaded on the site: /board?no=2 with type=u becomes SITE +
        // /board?no=2&type=u, this time through onNewIntent.
        c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("evriren://open?type=u&web_url=" + Uri.encode("/board?no=2"))));
        assertTrue(Recorder.urls.contains(SITE + "/board?no=2&type=u"));

        // A page off the site never opens in the WebView that carries the app's bridge; a launch opens the site
        Intent foreign = new Intent(Intent.ACTION_VIEW, Uri.parse("evriren://open?type=t&web_url=" + Uri.encode("https://other.example/p?id=1")));
        // The same foreign intent goes through both the launch path and onNewIntent.
        launch(foreign).newIntent(foreign);
        assertEquals(SITE, Recorder.urls.get(0));
        assertFalse(Recorder.urls.stream().anyMatch(u -> u.contains("other.example")));
    }

    @Test
    public void bottomBarGoesBackForwardHomeReloadAndSetsPush() {
        MainWeb a = start();
        // Gives the shadow a history so the back and forward buttons have pages to move between;
        // the shadow counts the calls it receives.
        ShadowWebView w = twoPages(a);
        a.findViewById(R.id.navigation_menu1).performClick();
        a.findViewById(R.id.navigation_menu2).performClick();
        assertEquals(1, w.getGoBackInvocations());
        assertEquals(1, w.getGoForwardInvocations());
        a.findViewById(R.id.navigation_menu4).performClick();
        // Reload is done by loading a javascript: address rather than calling WebView.reload, so
        // it shows up as the last loaded URL.
        assertEquals("javascript:document.location.reload();", w.getLastLoadedUrl());
        a.findViewById(R.id.navigation_menu3).performClick();
        assertEquals(SITE, w.getLastLoadedUrl());

        a.findViewById(R.id.navigation_menu5).performClick();
        // menu5 opens a MaterialDialog; its negative button stores PushYn as N and its positive
        // button stores it as Y.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals("N", AppHelper.GetSharedPreferences(a, "PushYn"));
        a.findViewById(R.id.navigation_menu5).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Y", AppHelper.GetSharedPreferences(a, "PushYn"));
    }

    @Test
    public void backKeyGoesBackThenAsksToExitWithTheBanner() throws Exception {
        MainWeb a = start();
        ShadowWebView w = twoPages(a);
        // Sent without the helper's wait, so this press and the one that follows count as two
        // quick presses.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(a);   // a press twice in quick succession goes back once
        assertEquals(1, w.getGoBackInvocations());

        // The next separate press opens the exit dialog instead of going back; with no Banner
        // preference set, the dialog shows the bundled bn drawable.
        back(a);
        View v = dialog().getCustomView();
        assertEquals(R.drawable.bn, shadowOf(((ImageView) v.findViewById(R.id.ivImage)).getDrawable()).getCreatedFromResId());
        v.findViewById(R.id.tvNo).performClick();
        // dialog() still returns the dismissed dialog, so this shows that tvNo closed it without
        // finishing the activity.
        assertFalse(dialog().isShowing());
        assertFalse(a.isFinishing());

        // The Banner preference holds a file path; the dialog must decode this red file, which is
        // checked through its top-left pixel.
        File banner = png(a, Color.RED);
        AppHelper.SetSharedPreferences(a, "Banner", banner.getPath());
        AppHelper.SetSharedPreferences(a, "Banner_link", SITE + "/event");
        back(a);
        ImageView image = dialog().getCustomView().findViewById(R.id.ivImage);
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        // Tapping the banner loads Banner_link in the WebView.
        image.performClick();
        assertEquals(SITE + "/event", w.getLastLoadedUrl());

        back(a);
        dialog().getCustomView().findViewById(R.id.tvYes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void pullReloadsAndFlingsGoForwardAndBack() throws Exception {
        MainWeb a = start();
        WebView web = webView(a);
        ShadowWebView w = twoPages(a);
        // A rightward drag of 280 px across the WebView goes back, and the mirrored leftward drag
        // goes forward.
        drag(web, 20, 100, 300, 100);
        assertEquals(1, w.getGoBackInvocations());
        drag(web, 300, 100, 20, 100);
        assertEquals(1, w.getGoForwardInvocations());

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipeRefreshLayout);
        // A downward pull of 580 px on the refresh layout is enough to start refreshing.
        drag(swipe, 100, 20, 100, 600);
        assertTrue(swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");   // called when the spinner has settled
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Refreshing reloads the page through the same javascript: address as menu4 and then
        // clears the spinner.
        assertEquals("javascript:document.location.reload();", w.getLastLoadedUrl());
        assertFalse(swipe.isRefreshing());
    }

    private static ShadowWebView twoPages(MainWeb a) {
        ShadowWebView w = shadowOf(webView(a));
        w.pushEntryToHistory("p1");
        w.pushEntryToHistory("p2");
        return w;
    }

    private static void drag(View v, float x1, float y1, float x2, float y2) {
        // All events share downTime t, and the moves are spaced 10 ms apart, with the up event 50
        // ms after the down.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 4; i++) {
            // Four evenly spaced moves: for x going from 20 to 300 they land at 90, 160, 230 and
            // 300, so the last move already sits on the end point.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void fabMenuExpandsOverTheDimmLayerAndCollapses() throws Exception {
        MainWeb a = start();
        FloatingActionsMenu fab = a.findViewById(R.id.fab_menu);
        View dimm = a.findViewById(R.id.layoutDimm);
        // The expand button's id comes from the floating-action-button library's own R class, not
        // from the app's.
        View add = fab.findViewById(com.getbase.floatingactionbutton.R.id.fab_expand_menu_button);
        add.performClick();
        assertTrue(fab.isExpanded());
        assertEquals(View.VISIBLE, dimm.getVisibility());
        // The dim layer covers the page while the menu is open; tapping it collapses the menu and
        // hides the layer.
        dimm.performClick();
        assertFalse(fab.isExpanded());
        assertEquals(View.GONE, dimm.getVisibility());
        add.performClick();
        // The page can also collapse the menu through the bridge's closeFab.
        js(a, "closeFab");
        assertFalse(fab.isExpanded());
    }

    @Test
    public void pageHooksInjectTheScriptFollowProgressAndPassCustomNo() throws Exception {
        ActivityController<MainWeb> c = launch(new Intent(Intent.ACTION_MAIN));
        MainWeb a = c.get();
        WebView web = webView(a);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        View bar = a.findViewById(R.id.pro);
        // Progress is fed straight to the chrome client; below 100, the bar with id pro is shown.
        chrome.onProgressChanged(web, 50);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Cleared just before completion, so the count below is exactly what finishing the load
        // triggers.
        Recorder.urls.clear();
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(2, Recorder.urls.size());
        assertTrue(Recorder.urls.get(0).startsWith("javascript:function app_init(){"));
        // Completion first loads a script that defines app_init, then a second address that calls
        // it.
        assertEquals("javascript:app_init()", Recorder.urls.get(1));

        // After this call, 77 is the value the pause and resume hooks pass to the page.
        js(a, "setDataFromWeb", "Load", "startScript", "77");
        c.pause();
        // The hook is guarded with typeof, so a page without checkOnPause raises no script error.
        assertEquals("javascript:if (typeof checkOnPause === 'function') checkOnPause('77');", lastUrl(a));
        c.resume();
        assertEquals("javascript:if (typeof checkOnResume === 'function') checkOnResume('77');", lastUrl(a));
    }
}
