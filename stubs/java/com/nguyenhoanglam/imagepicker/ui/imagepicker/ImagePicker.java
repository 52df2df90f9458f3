/*
 * Stand-in for the image picker library (com.nguyenhoanglam.imagepicker, not served by any
 * registry): ImagePicker.with(activity) gives a builder whose settings travel as extras to
 * ImagePickerActivity; start() opens it for result with the request code given.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class ImagePicker {
    public static final String EXTRA_IMAGES = "ImagePickerImages";

    private final Activity activity;
    private final Intent intent;
    /**
     * Stays 0 unless setRequestCode is called, while the library falls back to its own default
     * request code.
     */
    private int requestCode;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setToolbarColor(String color) { intent.putExtra("toolbarColor", color); return this; }
    public ImagePicker setStatusBarColor(String color) { intent.putExtra("statusBarColor", color); return this; }
    public ImagePicker setToolbarTextColor(String color) { intent.putExtra("toolbarTextColor", color); return this; }
    public ImagePicker setToolbarIconColor(String color) { intent.putExtra("toolbarIconColor", color); return this; }
    public ImagePicker setProgressBarColor(String color) { intent.putExtra("progressBarColor", color); return this; }
    public ImagePicker setBackgroundColor(String color) { intent.putExtra("backgroundColor", color); return this; }
    public ImagePicker setCameraOnly(boolean cameraOnly) { intent.putExtra("cameraOnly", cameraOnly); return this; }
    public ImagePicker setMultipleMode(boolean multipleMode) { intent.putExtra("multipleMode", multipleMode); return this; }
    public ImagePicker setFolderMode(boolean folderMode) { intent.putExtra("folderMode", folderMode); return this; }
    public ImagePicker setShowCamera(boolean showCamera) { intent.putExtra("showCamera", showCamera); return this; }
    public ImagePicker setFolderTitle(String title) { intent.putExtra("folderTitle", title); return this; }
    public ImagePicker setImageTitle(String title) { intent.putExtra("imageTitle", title); return this; }
    public ImagePicker setDoneTitle(String title) { intent.putExtra("doneTitle", title); return this; }
    public ImagePicker setLimitMessage(String message) { intent.putExtra("limitMessage", message); return this; }
    public ImagePicker setMaxSize(int maxSize) { intent.putExtra("maxSize", maxSize); return this; }
    public ImagePicker setSavePath(String path) { intent.putExtra("savePath", path); return this; }
    public ImagePicker setAlwaysShowDoneButton(boolean show) { intent.putExtra("alwaysShowDoneButton", show); return this; }
    public ImagePicker setKeepScreenOn(boolean keepScreenOn) { intent.putExtra("keepScreenOn", keepScreenOn); return this; }

    public ImagePicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        activity.startActivityForResult(intent, requestCode);
    }
}
