/*
 * Initializes Firebase once at process start, before any activity runs; the static activity field
 * is written only through setCurrentActivity.
 */
package kr.co.evriren.evriren;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.FirebaseApp;

public class MyApplication extends Application {
    private static Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
