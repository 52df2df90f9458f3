/*
 * Builds Retrofit services against a base URL read from the ApiUrl preference, falling back to the
 * api_url resource when that preference is unset. Every createService call builds a new
 * OkHttpClient whose interceptor copies the WebView cookies for that base URL onto each outgoing
 * request, so API calls and web pages share one session.
 */
package kr.co.evriren.evriren.Util;

import android.content.Context;
import android.webkit.CookieManager;

import kr.co.evriren.evriren.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/* API 서버 연결 (주소는 "ApiUrl" 설정, 없으면 앱 기본값) */
public class ApiClient {
    private final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    public String getBaseUrl() {
        String url = AppHelper.GetSharedPreferences(context, "ApiUrl");
        // GetSharedPreferences returns "" for a missing key, so both an absent and an empty ApiUrl
        // select the resource value.
        return "".equals(url) ? context.getString(R.string.api_url) : url;
    }

    public <T> T createService(Class<T> service) {
        final String baseUrl = getBaseUrl();
        // 보관된 쿠키를 함께 보내 웹뷰와 같은 세션을 사용한다.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            String cookie = CookieManager.getInstance().getCookie(baseUrl);
            if (cookie != null) {
                request.header("Cookie", cookie);
            }
            return chain.proceed(request.build());
        }).build();
        return new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build().create(service);
    }
}
