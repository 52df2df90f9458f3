/*
 * Stand-in for the image picker library (com.nguyenhoanglam.imagepicker, not served by any
 * registry): no gallery of its own; it asks the system for an image (ACTION_GET_CONTENT, image/*),
 * makes the picked Uri a readable file path (a file: Uri's path as is, a content: Uri copied into
 * the cache folder) and returns RESULT_OK with an ArrayList<Image> in "ImagePickerImages";
 * a cancel (or no app to pick with) returns RESULT_CANCELED.
 */
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ImagePickerActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        if (options.getBooleanExtra("keepScreenOn", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        String statusBarColor = options.getStringExtra("statusBarColor");
        if (statusBarColor != null) {
            getWindow().setStatusBarColor(Color.parseColor(statusBarColor));
        }
        if (savedInstanceState != null) return;   // 이미 요청 중

        // Only keepScreenOn and statusBarColor are read. Multiple mode, max size, camera only,
        // folder mode, titles and the other colours are ignored, and at most one image comes back.
        // The library instead shows its own gallery that honours those settings.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        Uri uri = data == null ? null : data.getData();
        if (resultCode == RESULT_OK && uri != null) {
            try {
                ArrayList<Image> images = new ArrayList<>();
                images.add(new Image(toFilePath(uri)));
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_IMAGES, images));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    // file: 은 경로 그대로, 그 밖의 Uri 는 캐시 폴더에 복사한 파일의 경로
    private String toFilePath(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("열 수 없는 이미지: " + uri);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        }
        return file.getAbsolutePath();
    }
}
