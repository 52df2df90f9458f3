/*
 * Runs the launcher flow once under Robolectric and prints what it sees instead of asserting. The
 * local ApiServer and the package's signing certificate are set up before MainWeb is created, so
 * start-up requests reach that server and the app check has a signature to send. The main looper
 * then advances in stages: first load, then admin check and visible controls, then the dialog
 * after the app check.
 */
package kr.co.evriren.evriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.time.Duration;

import apiserver.ApiServer;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.browser.MainWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The README's start command: the launcher under Robolectric against the API server stand-in, printing what it shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws InterruptedException {
        ApiServer server = TestSupport.startServer();
        TestSupport.signApp();
        System.out.println("API server stand-in: " + server.url());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<MainWeb> controller = Robolectric.buildActivity(MainWeb.class, launcher).create();
        MainWeb activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView);
        System.out.println("WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());
        controller.start().resume().visible();

        // idleFor moves the looper clock 1.1 s so delayed start-up posts run. waitFor then idles
        // until ClientAdminID is non-empty, which is when the admin check result has been stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        TestSupport.waitFor(() -> !"".equals(AppHelper.GetSharedPreferences(activity, "ClientAdminID")));
        System.out.println("Admin check: IsClientAdmin=" + AppHelper.GetSharedPreferences(activity, "IsClientAdmin")
                + " ClientAdminID=" + AppHelper.GetSharedPreferences(activity, "ClientAdminID"));
        System.out.println("Visible controls:");
        printVisible(activity.getWindow().getDecorView(), "  ");

        // Another 15 s of looper time lets later delayed work run, and waitFor idles until a
        // dialog exists. The dialog is cast to MaterialDialog to read its content text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("App check sent: package_name=" + server.lastCheckApp().get("package_name")
                + " signature=" + server.lastCheckApp().get("signature"));
        System.out.println("Dialog after the app check: " + ((MaterialDialog) dialog).getContentView().getText());
        server.stop();
    }

    /**
     * Depth-first walk that skips invisible views together with their subtrees. It prints one line
     * per view whose id lies in the app's own resource range above 0x7f000000, which leaves out
     * framework ids. TextViews add their text and the bottom bar adds its item titles.
     */
    private static void printVisible(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() > 0x7f000000) {
            String line = indent + view.getResources().getResourceEntryName(view.getId()) + " (" + view.getClass().getSimpleName() + ")";
            if (view instanceof TextView) {
                line += " \"" + ((TextView) view).getText() + "\"";
            } else if (view instanceof BottomNavigationView) {
                BottomNavigationView bar = (BottomNavigationView) view;
                for (int i = 0; i < bar.getMenu().size(); i++) {
                    line += " [" + bar.getMenu().getItem(i).getTitle() + "]";
                }
            }
            System.out.println(line);
        }
        // Children of WebView and BottomNavigationView are never visited, so their internal views
        // never print. The indent is passed on unchanged, giving a flat list.
        if (view instanceof ViewGroup && !(view instanceof WebView) && !(view instanceof BottomNavigationView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printVisible(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
