/*
 * Static helpers shared across the app: a private string preference store where "" means unset,
 * cookie syncing from API responses into the WebView, device registration through
 * ServiceAPI.saveId, and small file, image, date and system utilities. connectDeviceToId reads its
 * token and writes LastLoginID through that same store. setCookieDataFromApi asks ApiClient for
 * the API address, and ApiClient also reads that address from the store.
 */
package kr.co.evriren.evriren.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.util.Log;
import android.webkit.CookieManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.data.ReceiveData;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* 앱 공통 함수 */
public class AppHelper {
    private static final String TAG = "evriren";

    public static String GetSharedPreferences(Context context, String key) {
        // Missing keys read as "", which callers test for instead of null.
        return prefs(context).getString(key, "");
    }

    public static void SetSharedPreferences(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // One private preference file named after the package, so every caller shares the same
        // keys.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // 앱에 포함된 설정 값 (res/values/settings.xml), 없으면 ""
    public static String getMyData(Context context, String key) {
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when no string resource has that name, giving "" instead of an
        // exception.
        return id == 0 ? "" : context.getString(id);
    }

    public static String getSiteUrl(Context context) {
        return context.getString(R.string.site_url);
    }

    // 사이트 안의 주소인지 (딥 링크의 주소를 'android' 브릿지가 있는 웹뷰에 열기 전에 확인)
    public static boolean isSiteUrl(Context context, String url) {
        String site = getSiteUrl(context);
        // Both sides end in a slash, so only the site root or paths under it match: for site S,
        // the URL S becomes S/ and matches, while S followed directly by other characters does
        // not; a null URL is rejected.
        return url != null && (url + "/").startsWith(site.endsWith("/") ? site : site + "/");
    }

    public static void PrintLogInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    // API 응답의 쿠키를 웹뷰 쿠키 저장소에 넣어 웹뷰와 API가 같은 세션을 쓰도록 한다.
    public static void setCookieDataFromApi(Context context, List<String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Each cookie is stored under both the API base URL and the site URL, so ApiClient's
        // interceptor and the WebView pages send the same session.
        String apiUrl = new ApiClient(context).getBaseUrl();
        String siteUrl = getSiteUrl(context);
        for (String cookie : cookies) {
            cookieManager.setCookie(apiUrl, cookie);
            cookieManager.setCookie(siteUrl, cookie);
        }
        cookieManager.flush();
    }

    // 푸시 수신 여부 설정 다이얼로그
    public static void AlertPush(final Context context) {
        String message = context.getString(R.string.message_alert_push);
        // Only an explicit "N" counts as off; an unset value shows the positive prefix, so push
        // reads as on by default.
        if (!"N".equals(GetSharedPreferences(context, "PushYn"))) {
            message = context.getString(R.string.message_alert_positive) + "\r\n" + message;
        } else {
            message = context.getString(R.string.message_alert_negative) + "\r\n" + message;
        }
        new DialogHelper(context).alertMessage(R.string.notice_title, message, R.string.notice_push_positive, R.string.notice_push_negative,
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SetSharedPreferences(context, "PushYn", "Y");
                    }
                },
                new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        SetSharedPreferences(context, "PushYn", "N");
                    }
                });
    }

    // 로그인 아이디를 기기와 연결하여 서버에 등록한다. 등록되면 LastLoginID 로 보관
    public static void connectDeviceToId(final Context context, final String id, String flag) {
        String token = GetSharedPreferences(context, "new_token");
        // A token saved under new_token wins; otherwise Firebase is asked now, and a null token
        // becomes "" so RequestBody.create gets a string.
        if ("".equals(token)) {
            token = FirebaseInstanceId.getInstance().getToken();
            if (token == null) {
                token = "";
            }
        }
        MediaType type = MediaType.parse("multipart/form-data");
        // Arguments follow saveId's order: device UUID, user id, app_number, token, token_refresh
        // fixed to "1", then flag as is_profile.
        new ApiClient(context).createService(ServiceAPI.class).saveId(
                RequestBody.create(type, new DeviceInfo(context).getDeviceUuid().toString()),
                RequestBody.create(type, id),
                RequestBody.create(type, context.getString(R.string.app_number)),
                RequestBody.create(type, token),
                RequestBody.create(type, "1"),
                RequestBody.create(type, flag)
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    setCookieDataFromApi(context, response.headers().values("Set-Cookie"));
                }
                ReceiveData data = response.body();
                // LastLoginID changes only when both the result and getInfo(1) are "Y"; a refused
                // call or a network failure keeps the previous value.
                if (data != null && "Y".equals(data.getResult()) && "Y".equals(data.getInfo(1))) {
                    SetSharedPreferences(context, "LastLoginID", id);
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                PrintLogInfo("connectDeviceToId error:" + t.getMessage());
            }
        });
    }

    // 스플래쉬, 배너 이미지 저장 폴더를 만든다.
    public static void CheckFolder(Context context) {
        String root = Environment.getExternalStorageDirectory().toString() + "/Appmake/File/";
        new File(root + "Splash").mkdirs();
        new File(root + "Banner").mkdirs();
    }

    public static void DeleteFileInFolder(String path) {
        // listFiles returns null for a missing path or a non-directory; only direct children are
        // deleted, and a subfolder goes only if it is already empty.
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public static String GetFilename(String path) {
        // With no slash, lastIndexOf gives -1 and so the whole string comes back; "dir/a.png"
        // yields "a.png", and a trailing slash yields "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String GetDateTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static int GetPx(Context context, int dp) {
        // Rounded, not truncated: 10 dp at density 2.75 is 27.5, returned as 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    // 지정된 크기에 맞도록 줄여서 이미지 파일을 읽는다.
    public static Bitmap decodeSampledBitmapFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size while one more halving still covers the request on both sides:
        // 4000x3000 for a 1000x700 request goes 1, 2, 4 and stops because 4000/8 = 500 < 1000,
        // decoding a 1000x750 bitmap.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // 현재 OS 버전의 코드명 (예: Q)
    public static String getCodename() {
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // Returns the name of the first public static VERSION_CODES constant equal to the
                // running SDK level; non-int constants make getInt throw and are skipped after
                // logging.
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == Build.VERSION.SDK_INT) {
                    return field.getName();
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                PrintLogInfo(e.getMessage());
            }
        }
        return Build.VERSION.CODENAME;
    }

    // 디버거가 연결된 경우에만 웹뷰 디버깅을 허용
    public static boolean isWebviewDebug() {
        return Debug.isDebuggerConnected();
    }

    public static String readAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Bytes are collected first and decoded once, so UTF-8 characters split across buffer
            // reads stay intact; a missing asset yields "".
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            PrintLogInfo("readAsset error:" + e.getMessage());
            return "";
        }
    }

    public static void setStatusBarColor(Activity activity, String color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the bar is left as is; Color.parseColor throws
            // IllegalArgumentException for a string it cannot parse.
            activity.getWindow().setStatusBarColor(Color.parseColor(color));
        }
    }
}
