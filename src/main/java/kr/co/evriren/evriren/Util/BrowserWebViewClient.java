/*
 * Routes WebView navigation: http and https stay in the WebView, while any other scheme is turned
 * into an Intent for another app, with a store page as fallback when that app is missing. The
 * progress bar passed in is hidden when a page finishes loading.
 */
package kr.co.evriren.evriren.Util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.net.URISyntaxException;

/* 웹뷰 링크 처리: http(s)는 웹뷰에서, 그 외 스킴은 해당 앱으로 연다. */
public class BrowserWebViewClient extends WebViewClient {
    private final Context context;
    private final ProgressBar progressBar;

    public BrowserWebViewClient(Context context, ProgressBar progressBar) {
        this.context = context;
        this.progressBar = progressBar;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        Intent intent;
        try {
            // intent: URLs are parsed together with their embedded package and extras; any other
            // scheme, such as tel: or mailto:, becomes a plain ACTION_VIEW.
            intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            AppHelper.PrintLogInfo("bad url:" + url);
            return true;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 앱이 없으면 intent 의 패키지를 마켓에서 연다.
            if (intent.getPackage() != null) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage())));
            }
        }
        // Every non-http URL returns true, even when nothing could open it, so the WebView never
        // tries to load it as a page.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        progressBar.setVisibility(View.GONE);
    }
}
