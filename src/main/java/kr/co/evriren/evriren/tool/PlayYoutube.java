/*
 * Plays a YouTube video by loading the embed player page for the "code" extra with autoplay on.
 * The WebView follows the activity lifecycle: it resumes and pauses with the screen and is
 * destroyed with it.
 */
package kr.co.evriren.evriren.tool;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.evriren.evriren.R;

/**
 * 유튜브 영상 (extra "code" 의 영상 id) 을 embed 플레이어 페이지로 재생
 */
public class PlayYoutube extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_youtube);

        webView = findViewById(R.id.youtube_web);
        WebSettings settings = webView.getSettings();
        // The player page needs script, and with the gesture requirement off, autoplay can start
        // without a tap.
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);	// autoplay 허용
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        String code = getIntent().getStringExtra("code");
        // Uri.encode escapes the id, so characters such as / or ? cannot alter the path or query.
        webView.loadUrl("https://www.youtube.com/embed/" + Uri.encode(code) + "?autoplay=1");
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        // 화면을 벗어나면 재생 멈춤
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
