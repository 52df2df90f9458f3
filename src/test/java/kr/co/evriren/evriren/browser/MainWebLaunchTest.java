/*
 * Launches MainWeb from a launcher intent. It checks that creating the activity alone loads the
 * site_url string and ends the WebView's user agent with the app's suffix, and that the WebView is
 * shown once the lifecycle reaches visible.
 */
package kr.co.evriren.evriren.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import kr.co.evriren.evriren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainWebLaunchTest {
    @Test
    public void launchLoadsTheSiteWithTheAppUserAgent() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only create() has run at this point, so both checks below tie the first load and the
        // user-agent setup to onCreate.
        ActivityController<MainWeb> controller = Robolectric.buildActivity(MainWeb.class, launcher).create();
        WebView webView = controller.get().findViewById(R.id.webView);

        assertEquals(controller.get().getString(R.string.site_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" APPMAKE-ANDROID"));
        controller.start().resume().visible();
        assertTrue(webView.isShown());
    }
}
