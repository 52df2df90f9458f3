/*
 * Drives one level of the in-app browser's WebView. It follows load progress to show or hide the
 * shared ProgressBar, and injects a bundled script once per finished load. It answers page alerts,
 * confirms, geolocation and media permission requests with modal dialogs, and shows fullscreen
 * video over the activity's decor view. When a page opens a new window, it builds a child WebView
 * inside the main one, configures it in setWebView and gives it its own client one level deeper,
 * so windows nest as a chain. File uploads store the page's callback on the MainWeb activity and
 * start a chooser under request code 1. The context is always cast to Activity and, for uploads,
 * to MainWeb, so it must be one.
 */
package kr.co.evriren.evriren.Util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.browser.MainWeb;

/* WebChrome 클래스들 */
public class BrowserChromeClient extends WebChromeClient {

    private Context context;
    /**
     * Child window opened by this level's page. It is null until onCreateWindow runs, and is set
     * back to null by closeWindow.
     */
    private WebView subWebView;
    private WebView mainWebView;
    private ProgressBar progressBar;
    /**
     * Makes script injection happen once per load. Any progress value below 100 clears it again.
     */
    private boolean pageLoaded;
    /**
     * Nesting depth of this window; clients for child windows get this value plus one.
     */
    private int webViewLevel;
    private boolean progressStarted;

    /**
     * Orientation captured when fullscreen starts; onHideCustomView restores it.
     */
    private int requestedOrientation;

    /**
     * Fullscreen state. A non-null customView means a fullscreen view is showing. The container
     * and callback are kept so onHideCustomView can remove the container and notify the page.
     */
    private FullScreenContainer customViewContainer;
    private CustomViewCallback customViewCallback;
    private View customView;

    /**
     * The progressBar is handed on to every child window, so all nesting levels drive the same
     * bar.
     */
    public BrowserChromeClient(Context context, WebView mainWebView, ProgressBar progressBar, int level) {
        this.context = context;
        this.mainWebView = mainWebView;
        this.subWebView = null;
        this.progressBar = progressBar;
        this.pageLoaded = false;
        this.webViewLevel = level;
        this.progressStarted = true;
    }

    /**
     * onCloseWindow never clears this reference; only closeWindow does, so this can stay true
     * after a child has closed itself.
     */
    public boolean hasSubWebView() {
        return subWebView != null;
    }

    // 서브윈도우 닫기
    public void closeWindow() {
        // Asks the main page to tear down its own sub-window UI. The typeof guard makes this do
        // nothing on pages that do not define removeSubWindow.
        mainWebView.loadUrl("javascript: if (typeof removeSubWindow === 'function') removeSubWindow();");
        if (subWebView != null) {
            // The child is closed by running self.close() in its own page rather than by removing
            // its view here. The reference is dropped at once, so hasSubWebView turns false before
            // that close completes.
            subWebView.loadUrl("javascript:self.close()");
            subWebView = null;
            AppHelper.PrintLogInfo("closeWindow()");
        }
    }

    public WebView getMainWebView() {
        return mainWebView;
    }

    public int getWebViewLevel() {
        return webViewLevel;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        if (newProgress == 10) {
            progressStarted = true;
        } else if (newProgress > 10) {
            progressStarted = false;
        }

        progressBar.setProgress(newProgress);
        if (newProgress >= 100) {
            if (!pageLoaded) {
                AppHelper.PrintLogInfo("loadjs");
                // Both loads go through this level's mainWebView, whichever view reported the
                // progress; the script text is evaluated before app_init() is called.
                final String js = loadJs();
                mainWebView.loadUrl("javascript:" + js);
                mainWebView.loadUrl("javascript:app_init()");
                pageLoaded = true;
            }

            // 로딩이 끝나면 ProgressBar 없애기
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            pageLoaded = false;
            // HideProgressBar 값이 N일 때만 프로그레스바 표시
            if ("N".equals(AppHelper.getMyData(context, "HideProgressBar"))) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
        AppHelper.PrintLogInfo("progress=" + newProgress);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        return super.getDefaultVideoPoster();
    }

    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void getVisitedHistory(final ValueCallback<String[]> callback) {
        super.getVisitedHistory(callback);
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    // 서브 웹뷰 생성
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Creates the child window synchronously. A new WebView is configured, stacked full size
        // inside the main WebView, then handed back through the WebViewTransport in resultMsg;
        // sending that message lets WebView load the requested page into it. Returning true
        // reports that the window was created. A second call replaces the subWebView reference
        // without removing the earlier child view.
        AppHelper.PrintLogInfo("onCreateWindow");

        subWebView = new WebView(context);
        // setWebView reads subWebView, so the field must be assigned first.
        setWebView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        subWebView.setLayoutParams(params);
        // Added as a child of the main WebView itself, so it covers the parent page.
        mainWebView.addView(subWebView);

        WebView.WebViewTransport bridge = (WebView.WebViewTransport) resultMsg.obj;
        bridge.setWebView(subWebView);
        resultMsg.sendToTarget();

        // 새 윈도우 창에 웹페이지 로드(메인 웹뷰 스크롤 초기화)
        view.scrollTo(0, 0);
        subWebView.scrollTo(0, 0);
        subWebView.requestFocus();

        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        // This runs on the closing window's own client, so the parent level's subWebView field is
        // not cleared here.
        super.onCloseWindow(window);
        // The cast holds because onCreateWindow always adds child windows directly to a WebView. A
        // null parent means the view is already detached.
        WebView parentView = (WebView) window.getParent();
        if (parentView != null)
            parentView.removeView(window);
        AppHelper.PrintLogInfo("onCloseWindow");
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // If the activity is finishing, the origin is denied at once so the page is not left
        // waiting. Otherwise a non-cancelable dialog forces an explicit answer. In both outcomes
        // retain is false, so the answer is not remembered and the prompt appears again on the
        // next request.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        if (((Activity)context).isFinishing()) {
            callback.invoke(origin, false, false);
            return;
        }
        new MaterialDialog.Builder(context)
                .title(R.string.notice_title)
                .content(origin + "\n" + "GEOLOCATION")
                .positiveText(R.string.notice_positive)
                .negativeText(R.string.notice_negative)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        callback.invoke(origin, true, false);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }

    // alert 다이얼로그
    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        // Returning true means this client owns the JsResult, and the non-cancelable dialog
        // releases the page's script only through confirm(). While the activity is finishing,
        // returning false leaves the alert to WebView's default handling.
        if (!((Activity)context).isFinishing()) {
            new MaterialDialog.Builder(view.getContext())
                    .title(R.string.notice_title)
                    .content(message)
                    .positiveText(R.string.notice_positive)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            result.confirm();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onJsBeforeUnload(WebView view, String url, final String message, final JsResult result) {
        return super.onJsBeforeUnload(view, url, message, result);
    }

    // confirm 다이얼로그
    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        // The positive button maps to confirm() (script sees true) and the negative button to
        // cancel() (script sees false). A finishing activity falls back to the default handling.
        if (!((Activity)context).isFinishing()) {
            new MaterialDialog.Builder(view.getContext())
                    .title(R.string.notice_title)
                    .content(message)
                    .positiveText(R.string.notice_positive)
                    .negativeText(R.string.notice_negative)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            result.confirm();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            result.cancel();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsTimeout() {
        return super.onJsTimeout();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onRequestFocus(WebView view) {
        super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        super.onShowCustomView(view, callback);

        // Only one fullscreen view is allowed at a time. A second request is refused by telling
        // its own callback that it is hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        requestedOrientation = ((Activity)context).getRequestedOrientation();

        // The container is appended last (-1) to the decor view, so it draws above all existing
        // content.
        FrameLayout decor = (FrameLayout) ((Activity)context).getWindow().getDecorView();
        customViewContainer = new FullScreenContainer((Activity)context);
        customViewContainer.addView(view, -1);
        decor.addView(customViewContainer, -1);

        customView = view;
        customViewCallback = callback;

        ((Activity)context).setRequestedOrientation(requestedOrientation);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();

        // Nothing to do when no fullscreen view is active.
        if (customView == null)
            return;

        FrameLayout decor = (FrameLayout) ((Activity)context).getWindow().getDecorView();
        decor.removeView(customViewContainer);
        // The fields are cleared before notifying the callback, so the next onShowCustomView is
        // accepted.
        customViewContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();

        ((Activity)context).setRequestedOrientation(requestedOrientation);
    }

    /**
     * Black full-screen backdrop. Returning true from onTouchEvent consumes the touches that reach
     * it, so they do not fall through to the page beneath.
     */
    static class FullScreenContainer extends FrameLayout {

        public FullScreenContainer(Context context) {
            super(context);
            this.setBackgroundColor(context.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    /**
     * Registered on child pages under the name "android". JavascriptInterface methods are called
     * off the UI thread, so each call is posted to a Handler created on the thread that runs
     * setWebView from onCreateWindow.
     */
    private class JsBridge {

        private final Handler handler = new Handler();

        @JavascriptInterface
        public void closeSubWindow() {
            handler.post(new Runnable() {
                public void run() {
                    closeWindow();
                }
            });
        }

        @JavascriptInterface
        public void setZoomWindow(final String zoom) {
            handler.post(new Runnable() {
                public void run() {
                    // "Y" enables zoom on the child window; any other value, including null,
                    // disables it.
                    if ("Y".equals(zoom)) {
                        subWebView.getSettings().setSupportZoom(true);
                    } else {
                        subWebView.getSettings().setSupportZoom(false);
                    }
                }
            });
        }

    }

    /**
     * Requires subWebView to be already assigned. It enables JavaScript, script-opened windows,
     * DOM and database storage, zoom without on-screen controls, and wide viewport. It attaches
     * the JsBridge, a new BrowserWebViewClient sharing this progressBar, and a fresh
     * BrowserChromeClient whose main view is the child itself, so windows the child opens nest one
     * level deeper.
     */
    public void setWebView() {
        final String agent = subWebView.getSettings().getUserAgentString();
        subWebView.getSettings().setUserAgentString(agent + " APPMAKE-ANDROID"); // 유저 에이전트 생성

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        // Before Lollipop the sync manager must exist before cookies are used. From Lollipop on,
        // third-party cookies are set per WebView and are off by default, so they are turned on
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        } else {
            cookieManager.setAcceptThirdPartyCookies(subWebView, true); // 타사 쿠키 허용
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static, process-wide switch, so it affects every WebView in the app, not
            // only the child.
            WebView.setWebContentsDebuggingEnabled(AppHelper.isWebviewDebug()); // 웹뷰 디버깅필요할때 true, 반대일때 false
        }
        subWebView.getSettings().setAppCacheEnabled(true);
        subWebView.getSettings().setAllowFileAccess(true); // 파일 접근 허용
        subWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // 자바 스크립트로 새창 띄우기 허용
        subWebView.getSettings().setSupportMultipleWindows(true); // 멀티 윈도우 생성 허용
        subWebView.getSettings().setDefaultTextEncodingName("utf-8"); // 텍스트 인코딩 설정
        subWebView.getSettings().setJavaScriptEnabled(true); // 자바 스크립트 실행 허용
        subWebView.getSettings().setDomStorageEnabled(true); // DOM 저장소 사용 허용(localStorage, sessionStorage 지원 여부)
        subWebView.getSettings().setDatabaseEnabled(true); // 데이터베이스 사용 가능 유무
        subWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        subWebView.getSettings().setUseWideViewPort(true); // 컨텐츠가 웹뷰보다 클 경우 맞추는 방법 설정(브라우저 크기 맞춤)
        subWebView.getSettings().setBuiltInZoomControls(true); // 줌 컨트롤 설정 허용
        subWebView.getSettings().setDisplayZoomControls(false);
        subWebView.getSettings().setSupportZoom(true);
        subWebView.getSettings().setLoadWithOverviewMode(true); // 컨텐츠 사이즈에 맞게 자동 호출. WebView 화면크기에 맞추도록
        subWebView.getSettings().setAllowContentAccess(true); // Content Provider(파일 액세스 가능) 사용 허용

        // 웹뷰 캐싱 사용 설정
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // App cache storage points at the app's cache directory, which is created first if it is
        // missing.
        subWebView.getSettings().setAppCachePath(dir.getPath());
        subWebView.getSettings().setAppCacheEnabled(true);

        // 혼합적인 HTTPS 데이터의 로드를 WebView에서 허용하는 모드를 설정(LOLLIPOP)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            subWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        subWebView.setHorizontalScrollBarEnabled(false); // 좌우 스크롤바 제거
        subWebView.setVerticalScrollBarEnabled(false); // 상하 스크롤바 제거

        // JS에서 Java 함수를 사용하기 위한 설정
        subWebView.addJavascriptInterface(new JsBridge(), "android");

        // WebViewClient 클래스 적용.(with WebChromeClient)
        subWebView.setWebViewClient(new BrowserWebViewClient(context, progressBar));

        // WebChromeClient 클래스 적용.(with WebViewClient)
        subWebView.setWebChromeClient(new BrowserChromeClient(context, subWebView, progressBar, webViewLevel + 1));

        // 다운로드 수신기. Download URL(url), User-Agent(userAgent), Content-Disposition (contentDisposition),
        // MIME type(mimeType), Response 본문의 크기(contentLength)
        setWebviewDownload();
    }

    // 다운로드 설정
    public void setWebviewDownload() {
        // Passes every download started in the child window to the system DownloadManager, saving
        // it under public Downloads. The name defaults to the URL's last path segment and is
        // replaced by the filename= value from Content-Disposition when present. Example: for
        // attachment; filename="a b.pdf"; size=9 the text after filename= is cut at ';' to "a
        // b.pdf" with quotes, then trimmed and unquoted to a b.pdf.
        subWebView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri src_uri = Uri.parse(url);
                String filename = src_uri.getLastPathSegment();
                String content_disposition_keyword = "filename=";
                // Searching the lower-cased header matches the key regardless of case, and
                // lastIndexOf takes the last occurrence.
                int pos_start = contentDisposition.toLowerCase().lastIndexOf(content_disposition_keyword);

                if (pos_start >= 0) {
                    filename = contentDisposition.substring(pos_start + content_disposition_keyword.length());

                    int pos_end = filename.indexOf(";");
                    // A ';' at position 0 is not cut, so the name is never shortened to an empty
                    // string here.
                    if (pos_end > 0)
                        filename = filename.substring(0, pos_end);
                    filename = filename.trim().replace("\"", "");
                }
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                // Cookies and the user agent are copied onto the manager's separate request, so it
                // is sent with the same session as the page.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setTitle(filename);
                request.setDescription(url);
                request.setMimeType(mimetype);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
                dm.enqueue(request);
            }
        });
    }

    /**
     * Older upload entry point, not an override. This one-argument form opens a plain content
     * picker with no camera option. The callback is held by MainWeb, and the picker result arrives
     * in that activity under request code 1.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        ((MainWeb)context).setUploadMessage(uploadMsg);

        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(((MainWeb)context).getFileType());
        ((Activity)context).startActivityForResult(i, 1);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The capture hint is passed as empty, and the three-argument form ignores it.
        openFileChooser(uploadMsg, acceptType, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        ((MainWeb)context).setUploadMessage(uploadMsg);

        launchFileChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // Any pending callback is cleared before the new one is stored, so only the latest request
        // is tracked. fileChooserParams is never read; the type comes from MainWeb.getFileType().
        if (((MainWeb)context).getFilePathCallback() != null) {
            ((MainWeb)context).setFilePathCallbackNull();
        }
        ((MainWeb)context).setFilePathCallback(filePathCallback);

        launchFileChooser();
        // Returning true tells WebView this client will deliver the result through the stored
        // callback.
        return true;
    }

    /**
     * Builds a chooser whose main intent picks openable content of MainWeb's file type with
     * multiple selection allowed. A camera capture option is added only when a camera app exists
     * and a target JPEG file could be created. In that case MainWeb's camera photo path becomes
     * file: plus that file's absolute path.
     */
    private void launchFileChooser() {
        // create an intent only for camera
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // check if the file camera is available
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // create the file where the photo will be stored
            File photoFile = null;
            try {
                photoFile = createImageFile();
                // This extra carries the path MainWeb held before it is replaced below with the
                // new file's path.
                takePictureIntent.putExtra("PhotoPath", ((MainWeb)context).getCameraPhotoPath());
            } catch (IOException ex) {
                // error occurred while creating the file.
                Log.e(getClass().getName(), "Unable to create Image File", ex);
            }
            // continue only if the file was successfully created
            if (photoFile != null) {
                ((MainWeb)context).setCameraPhotoPath("file:" + photoFile.getAbsolutePath());
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                // Dropping the camera intent leaves the chooser with only the file picker.
                takePictureIntent = null;
            }
        }
        // Check for last intent (Select File)
        Intent lastIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // set types of intent (file)
        lastIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // allow multiple
        lastIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // set intent with file type
        lastIntent.setType(((MainWeb)context).getFileType());
        // set a intent array for extra intents
        Intent[] intentArray = takePictureIntent != null ? new Intent[]{takePictureIntent} : new Intent[0];

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // set lastIntent as intent for the chooser
        chooserIntent.putExtra(Intent.EXTRA_INTENT, lastIntent);
        // set title and intent array (takePicture intent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        ((Activity)context).startActivityForResult(chooserIntent, 1);
    }

    // create new image file
    private File createImageFile() throws IOException {
        // The prefix is JPEG_, a timestamp to the second and an underscore. createTempFile adds a
        // unique part before .jpg, so two calls in the same second still get distinct files. It
        // throws IOException when the Pictures directory cannot be written.
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imageFileName = "JPEG_" + timeStamp.format(new Date()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Returns the asset's text, which onProgressChanged runs as a javascript: URL.
     */
    public String loadJs() {
        // asset 폴더에서 callapp_min.js로 JS(자바스크립트)와 JAVA(안드로이드) 연결
        return AppHelper.readAsset(context, "js/callapp_min.js");
    }

    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (((Activity)context).isFinishing()) {
                request.deny();
                return;
            }
            new MaterialDialog.Builder(context)
                    .title(R.string.notice_title)
                    .content(request.getOrigin() + "\n" + TextUtils.join(", ", request.getResources()))
                    .positiveText(R.string.notice_positive)
                    .negativeText(R.string.notice_negative)
                    .cancelable(false)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            request.grant(request.getResources());
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {
                            request.deny();
                        }
                    })
                    .show();
        }
    }

}
