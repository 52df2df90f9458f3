/*
 * Each test takes the intent that MainWeb started at the page's request and builds the target
 * activity from it. The video code must appear in the embed address with autoplay, and the viewer
 * must show the given file and close when tapped.
 */
package kr.co.evriren.evriren.tool;

import static kr.co.evriren.evriren.browser.MainWebScreenTest.js;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.TestSupport;
import kr.co.evriren.evriren.browser.MainWeb;
import kr.co.evriren.evriren.browser.MainWebScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tool screens the page opens through the bridge: the YouTube player and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class ToolScreensTest {
    @Test
    public void youtubeCodeFromThePagePlaysInPlayYoutube() throws Exception {
        MainWeb a = MainWebScreenTest.start();
        js(a, "callYoutubePlayer", "abc123");
        PlayYoutube player = Robolectric.buildActivity(PlayYoutube.class, shadowOf(a).getNextStartedActivity()).setup().get();
        WebView web = player.findViewById(R.id.youtube_web);
        assertEquals("https://www.youtube.com/embed/abc123?autoplay=1", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void imageFromThePageShowsInImageDisplayActivity() throws Exception {
        MainWeb a = MainWebScreenTest.start();
        js(a, "setDataFromWeb", "Image", "view", MainWebScreenTest.png(a, Color.RED).getPath());
        ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ImageView image = viewer.findViewById(R.id.display_image);
        // The drawable can arrive after setup, so the test waits for it before reading pixel
        // (0,0), which must be the file's red.
        TestSupport.waitFor(() -> image.getDrawable() != null);
        assertEquals(Color.RED, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        image.performClick();
        assertTrue(viewer.isFinishing());
    }
}
