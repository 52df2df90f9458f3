/*
 * Turns a picked Uri into a file-system path: file Uris give their path directly, and content Uris
 * are first asked for their MediaStore DATA column. When that yields nothing, the content is
 * copied into the app's cache folder.
 */
package kr.co.evriren.evriren.Util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* 선택된 파일 Uri 의 실제 파일 경로 */
public class RealPathUtil {
    public static String getRealPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // A provider that throws, returns no row or returns a null DATA value falls through to the
        // copy below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            AppHelper.PrintLogInfo("getRealPath query:" + e.getMessage());
        }
        // 경로가 없는 Uri 는 캐시 폴더에 복사하여 그 경로를 쓴다.
        File file = new File(context.getCacheDir(), "upload_" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
        // The timestamp in the name keeps repeated picks of the same Uri from overwriting each
        // other; the name ends in the Uri's last path segment.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException | RuntimeException e) {
            AppHelper.PrintLogInfo("getRealPath copy:" + e.getMessage());
        }
        return file.getAbsolutePath();
    }
}
