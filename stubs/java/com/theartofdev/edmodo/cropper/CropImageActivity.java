/*
 * Stand-in for the image cropper library (com.theartofdev.edmodo.cropper, not served by any
 * registry): no cropping screen; it decodes the source image, crops its centred square, writes it
 * as PNG into the cache folder and returns RESULT_OK with that file's Uri; a source it cannot read
 * returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try {
            // There is no crop screen: the centred square is taken without asking the user, and
            // the guidelines extra is never read. The library instead lets the user move the crop
            // window over the image.
            Uri cropped = cropSquare(source);
            setResult(RESULT_OK, result(new CropImage.ActivityResult(cropped, null)));
        } catch (Exception e) {
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result(new CropImage.ActivityResult(null, e)));
        }
        finish();
    }

    private Uri cropSquare(Uri source) throws IOException {
        if (source == null) throw new IOException("자를 이미지가 없습니다");
        Bitmap bitmap;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) throw new IOException("이미지를 읽을 수 없습니다: " + source);
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Intent result(CropImage.ActivityResult activityResult) {
        return new Intent().putExtra(CropImage.EXTRA_RESULT, activityResult);
    }
}
