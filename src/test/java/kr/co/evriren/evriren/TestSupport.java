/*
 * Helpers for Robolectric tests. startServer and signApp prepare the app's environment before an
 * activity is built. waitFor drives the main looper until an asynchronous answer has been applied.
 */
package kr.co.evriren.evriren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import kr.co.evriren.evriren.Util.AppHelper;

import org.robolectric.RuntimeEnvironment;

/** Starts the API server stand-in for a test and waits for answers on the main looper. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the stand-in on a free port and points the app's ApiUrl setting at it. */
    public static ApiServer startServer() {
        // Port 0 lets the system pick a free port, so the actual URL is read back from the server
        // before it is stored as ApiUrl.
        ApiServer server = ApiServer.start(0);
        AppHelper.SetSharedPreferences(RuntimeEnvironment.getApplication(), "ApiUrl", server.url());
        return server;
    }

    /**
     * Gives the installed package a signing certificate, as every installed app has (Robolectric's has none):
     * app-cert.der, a small self-signed X.509 certificate (CN=Evriren, OU=Mobile, O=Evriren) kept as test data.
     */
    public static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        try (InputStream cert = TestSupport.class.getResourceAsStream("/app-cert.der")) {
            // The signatures set on the shadow's package info are what the package manager then
            // reports for this package.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature(cert.readAllBytes())};
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Work that other threads post to the main looper runs only when the test idles it.
            // Each round therefore sleeps briefly, runs what has been posted, and checks again.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
