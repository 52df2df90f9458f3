/*
 * Hosts the app's single full-screen WebView and connects it to native features. onCreate finds
 * the controls, configures the WebView with a JavaScript bridge named android, registers push and
 * Kakao callbacks, then loads a deep-link, push or home URL. Native code answers the page by
 * loading javascript: URLs that mostly call a page function only if the page defines it. Bridge
 * methods post their work onto the main thread. Every Retrofit call follows one pattern: multipart
 * fields go out, Set-Cookie headers are handed to AppHelper, and a result flag is stored in shared
 * preferences. The first resume chains a device-admin check into a splash and banner download, and
 * a randomly delayed app check can close the activity.
 */
package kr.co.evriren.evriren.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;

import kr.co.evriren.evriren.MyApplication;
import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.Util.ApiClient;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.BrowserChromeClient;
import kr.co.evriren.evriren.Util.BrowserWebViewClient;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.Util.DialogHelper;
import kr.co.evriren.evriren.Util.RealPathUtil;
import kr.co.evriren.evriren.Util.ServiceAPI;
import kr.co.evriren.evriren.data.ReceiveData;
import kr.co.evriren.evriren.data.ReceiveDataMessage;
import kr.co.evriren.evriren.data.checkAppData;
import kr.co.evriren.evriren.notice.NoticeMain;
import kr.co.evriren.evriren.tool.BottomNavFragment;
import kr.co.evriren.evriren.tool.ImageDisplayActivity;
import kr.co.evriren.evriren.tool.PlayYoutube;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * webView, chromeClient, handler, dialogManager and the menu views are shared by nearly every
 * method, and they are only assigned once setControl and setWebView have run inside onCreate.
 */
public class MainWeb extends AppCompatActivity {
	private MyWebView webView;										//웹뷰 변수
	private BrowserWebViewClient webViewClient;						//웹뷰 이벤트 리스너
	private BrowserChromeClient chromeClient;					//웹뷰 크롬 클라이언트
	private Handler handler;											//핸들러 객체
	private ProgressBar progressBar;									//로딩 진행율을 표시
	private SwipeRefreshLayout swipeRefreshLayout;						//화면을 스크롤해서 새로 고침
	/**
	 * Set to false on the first onResume, so the device-admin check, and the banner download it
	 * chains, run once per activity instance rather than on every resume.
	 */
	private boolean firstResume = true;									//어플이 시작되고 나서 최초로 실행됨을 체크
	private FloatingActionsMenu fabMenu;								//FAB 메뉴
	private ViewGroup popupLayer;										//팝업버튼을 포함한 Layout
	private LinearLayout dimmLayout;									//FAB 메뉴가 열렸을 때 동작할 DimmLayout
	private BottomNavFragment bottomMenuDialog;							//하단의 더보기 메뉴가 Bubble로 표시될 다이얼로그 보여주기 위한 변수
	/**
	 * Reassigned by deep-link and push handling just before the chosen URL is loaded;
	 * onActivityResult declares its own local of the same name and leaves this field untouched.
	 */
	private String targetUrl;											//push로 받은 URL 변수
	private Runnable bottomHideRunnable;								//하단의 메뉴바를 자동으로 숨기기 위한 러너블 객체
	/**
	 * Holds the most recently posted delayed goBack from onKeyDown so that onDestroy can remove it
	 * from the handler before the activity goes away.
	 */
	private Runnable backRunnable;										//back 버튼 처리 시 실행할 러너블 객체
	private Runnable adminCheckRunnable;								//기기 관리 체크할 러너블 객체
	private String versionCode;											//app Code
	private String versionName;											//app Name
	/**
	 * setControl replaces this with a random 5000 to 14000 ms before it calls scheduleAppCheck,
	 * which is the only reader, so the 10000 default is never the delay actually used.
	 */
	private int delayTime = 10000;										//앱 체크 호출 전 지연 시간
	private FirebaseAnalytics firebaseAnalytics;						// Firebase Analytics 변수
	private ImageView menuPrev;
	private ImageView menuNext;

	private DialogHelper dialogManager;						// 다이얼로그를 관리한다.

	/**
	 * Assigned only by the page's Load/startScript bridge call and kept when a later call sends an
	 * empty value; until the first call it is null, and onPause and onResume then send the text
	 * null to the page.
	 */
	private String startScriptValue;									// 스크립트에서 startScript의 CustomNo 값을 지정
	private ValueCallback<Uri> uploadMessage;							// 이미지 업로드 할때 컨트롤 하기 위한 변수 (5.0 미만)
	private ValueCallback<Uri[]> filePathCallback;						// 이미지 업로드 할때 컨트롤 하기 위한 변수 (5.0 이상)
	private String cameraPhotoPath;										// 카메라로 사진 찍을때 이미지 저장할 위치
	/**
	 * Request codes matched in onActivityResult; the WebView file chooser result is matched on the
	 * literal 1 and a returned link on 102 rather than on named fields.
	 */
	private final int requestUrlLoad = 101;                                // URL 로딩 요청을 위한 request
	private final int requestUploadImage = 11;							// 이미지 업로드 요청을 위한 request
	private final int requestUploadImageMulti = 12;						// 다중 이미지 업로드 요청을 위한 request
	private final int requestPicture = 13;								// 사진 선택 요청을 위한 request
	private final int requestPictureMulti = 14;							// 다중 사진 선택 요청을 위한 request
	private String fileType = "image/*";										// 파일 업로드시 설정할 파일 타입 지정

	/**
	 * Filled from the all_path extra of upload and picture results; only the first file name and
	 * the number of paths are reported to the page.
	 */
	private String[] selectedPaths;										// 사진앨범 or 카메라를 통해 업로드 된 파일 위치 리스트

	// 카카오톡 연동 관련 변수
	private KakaoSessionCallback kakaoCallback;

	/**
	 * Used twice in onKeyDown: as the window in which a repeated back press is ignored, and as the
	 * delay before the single scheduled goBack runs.
	 */
	private final long doubleBackInterval = 500;						// 500 밀리세컨 (back 버튼이 두번 호출되는 경우를 체크하기 위한 변수)
	private long lastBackTime = 0;										// 마지막 back 버튼 클릭 시간 체크

	//push 수신을 위한 receiver
	private BroadcastReceiver tokenReceiver = null;						//token 변경을 받는 브로드 캐스트 리시버
	//push token 등록 for Firebase
	private void saveToken(String token) {
		// Sends the token together with the device UUID, a model string, a refresh flag of 1 and
		// the app number as multipart fields. The outcome is handled later in the Retrofit
		// callback, not in this method.
		String appNumber = getString(R.string.app_number);
		ApiClient apiClient = new ApiClient(this);
		ServiceAPI serviceAPI = apiClient.createService(ServiceAPI.class);
		RequestBody app = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);

		// Device ID를 가져와서 등록한다.
		DeviceInfo deviceInfo = new DeviceInfo(this);
		String strDeviceUuid = deviceInfo.getDeviceUuid().toString();
		RequestBody devid = RequestBody.create(MediaType.parse("multipart/form-data"), strDeviceUuid);

		// Produces codename(release) model, so a release of 10 and a model named ABC give the
		// codename followed by (10) ABC.
		String model = String.format("%s(%s) %s", AppHelper.getCodename(), Build.VERSION.RELEASE, Build.MODEL);
		RequestBody modelName = RequestBody.create(MediaType.parse("multipart/form-data"), model);
		RequestBody tToken = RequestBody.create(MediaType.parse("multipart/form-data"), token);
		RequestBody tokenRefresh = RequestBody.create(MediaType.parse("multipart/form-data"), "1");

		Call<ReceiveData> retService = serviceAPI.saveToken(devid, tToken, modelName, tokenRefresh, app);
		retService.enqueue(new Callback<ReceiveData>() {
			@Override
			public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
				// cookie update
				if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
					// Every API callback in this class starts the same way, passing all Set-Cookie
					// header values to AppHelper.setCookieDataFromApi before reading the body.
					List<String> headerCookies = response.headers().values("Set-Cookie");
					AppHelper.setCookieDataFromApi(MainWeb.this, headerCookies);
				}

				ReceiveData wData = response.body();

				if (wData != null) {
					if (wData.getResult() != null) {
						// Only a Y result counts as stored: my_token keeps the token and new_token
						// is cleared, so initPushToken stops resending a pending token. Any other
						// result, an empty body or a network failure leaves new_token as it was,
						// so the token is sent again on the next start.
						if ("Y".equals(wData.getResult())) {
							// 성공한 경우 토큰을 보관하고 Flag를 세팅한다.
							AppHelper.SetSharedPreferences(MainWeb.this, "my_token", token);
							AppHelper.SetSharedPreferences(MainWeb.this, "new_token", "");
						}
					}
				}
			}

			@Override
			public void onFailure(Call<ReceiveData> call, Throwable t) {
				AppHelper.PrintLogInfo("saveToken error:" + t.getMessage());
			}
		});
	}
	
	/**
	 * Push 받는 경우를 처리할 리시버를 등록한다.
	 * 여기에서는 token 처리 브로드캐스트/메시지 수신 두 가지 만 처리
	 */
	private void registerTokenReceiver() {
		// One receiver serves two actions. token_refresh resends a non-empty token through
		// saveToken. send_web forwards the CustomNo extra to the page's checkOnNotice, but only
		// when the page defines that function.
		tokenReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if ("kr.co.evriren.evriren.token_refresh".equals(action)) {
					String token = intent.getStringExtra("token");
					if (token != null && !"".equals(token)) {
						saveToken(token);
					}
				} else if ("kr.co.evriren.evriren.send_web".equals(action)) {
					String cusNo = intent.getStringExtra("CustomNo");
					// JSONObject.quote turns the value into a quoted and escaped JavaScript string
					// literal; a missing extra becomes the quoted text null through
					// String.valueOf.
					webView.evaluateJavascript("if (typeof checkOnNotice === 'function') checkOnNotice(" + JSONObject.quote(String.valueOf(cusNo)) + ");", null);
				}
			}
		};
		
		// Both actions share this filter. registerReceiver is given the package's
		// .permission.APP_BROADCAST permission, so a broadcast reaches the receiver only if its
		// sender holds that permission.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.evriren.evriren.token_refresh");
		intentFilter.addAction("kr.co.evriren.evriren.send_web");

		// 이 앱의 서명 권한을 가진 쪽(이 앱)이 보낸 브로드캐스트만 받는다.
		registerReceiver(tokenReceiver, intentFilter, getPackageName() + ".permission.APP_BROADCAST", null);
	}

	/**
	 * 브로드캐스트 수신 리시버를 해제한다.
	 */
	private void unregisterTokenReceiver() {
		// 리시버를 해제한다.
		if (tokenReceiver != null) {
			// The null check avoids unregistering a receiver that was never created, which would
			// throw IllegalArgumentException.
			unregisterReceiver(tokenReceiver);
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 프로그래스 바 기능 요청
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		// super.onCreate and setContentView run after requestFeature because a window feature can
		// only be requested before content is set.
		super.onCreate(savedInstanceState);
		// Firebase analytics 설정
		firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		setContentView(R.layout.main_web);

		//상태바 컬러 설정
		AppHelper.setStatusBarColor(this, "#000000");

		MyApplication.setCurrentActivity(this);

		kakaotalkInit();		//카카오톡 연동 처리

		// Besides sending any known token, this call registers the broadcast receiver that
		// onDestroy later unregisters.
		initPushToken();
		handler = new Handler();	//쓰레드 제어 Handler 생성

		AppHelper.CheckFolder(this);
		// The order matters. setControl finds webView, progressBar, fabMenu and the dialog helper;
		// setWebView configures the webView found there; setupFabAutoHide then attaches to both.
		// Moving either later call ahead of setControl would dereference null fields.
		setControl();			//컨트롤별 셋팅 처리
		setWebView();			//웹뷰 셋팅 처리

		//FAB 자동으로 닫는 기능 있으면 체크하여 키보드 이벤트 처리 추가
		setupFabAutoHide();

		// Relaxes the main-thread StrictMode policy so that no StrictMode penalty is raised for
		// disk or network work done on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// 인텐트 데이터 받아서 처리
		Intent intent = getIntent();
		
		// 딥 링크 처리
		Uri uri = intent.getData();
		// A deep link takes priority over the target_url extra. When web_url is present and
		// resolves to a site URL, it is loaded and onCreate returns; otherwise control falls
		// through to the extra and then to the home URL.
		if (uri != null) {
			//딥 링크로 데이터를 받았다면 해당 데이터 처리 ("web_url" 값이 넘어와야 한다.)
			String weburl = uri.getQueryParameter("web_url");
			String type = uri.getQueryParameter("type");
			
			if (weburl != null && !"".equals(weburl)) {
				// A web_url containing http anywhere is treated as absolute; otherwise the site
				// domain is put in front. The type parameter is always appended, so
				// web_url=/board?id=3 with type=a becomes domain plus /board?id=3&type=a, and a
				// missing type gives &type=null.
				if (weburl.indexOf("http") >= 0) {
					targetUrl = weburl + "&type=" + type;
				} else {
					//URL 주소에 Domain 정보가 없으면 넣어서 처리해준다.
					String strDomain = AppHelper.getSiteUrl(this);
					
					targetUrl = strDomain + weburl + "&type=" + type;
				}
				// 사이트 밖의 주소는 'android' 브릿지가 있는 웹뷰에 열지 않는다.
				if (AppHelper.isSiteUrl(this, targetUrl)) {
					loadUrl(targetUrl);
					return;
				}
			}	
		}
		
		// Reached when there is no deep link or it was rejected; a push that launched the activity
		// provides target_url, and an empty value falls back to the site home.
		targetUrl = intent.getStringExtra("target_url");
		
		//push 푸시에서 새로 수신되었을 경우 처리
		if (targetUrl != null && !"".equals(targetUrl)) {
			loadUrl(targetUrl);
		} else {
			String url = AppHelper.getSiteUrl(this);
			loadUrl(url);
		}
	}
	
	/**
	 *  FAB 버튼 자동으로 닫는 기능이 활성화 된 경우 키보드 이벤트 처리
	 */
	private void setupFabAutoHide() {
		// Runs only when FabMenu is Y, the same flag setControl uses to show the menu. On each
		// layout pass, the hidden height is the root view height minus the visible window frame. A
		// 2000 px root with a 1200 px visible frame gives 800, which is compared with
		// AppHelper.GetPx for 100; a larger value hides the FAB while the keyboard covers the
		// screen.
		if ("Y".equals(AppHelper.getMyData(this, "FabMenu"))) {
			webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					webView.getWindowVisibleDisplayFrame(r);
					int screenHeight = webView.getRootView().getHeight();
					int keypadHeight = screenHeight - (r.bottom - r.top);

					if (keypadHeight > AppHelper.GetPx(MainWeb.this, 100)) { // if more than 100 pixels, its probably a keyboard...
						fabMenu.setVisibility(View.GONE);
					} else {
						fabMenu.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Handles intents delivered to the running activity. getIntent is not updated by
		// super.onNewIntent, so only the intent passed in is read.
		if (intent != null) {
			// A push tap is marked by from=message; it loads target_url or the home page, then
			// reports seq_no to the server.
			String fromStr = intent.getStringExtra("from");
			//push 푸시에서 새로 수신되었을 경우 처리
			if ("message".equals(fromStr)) {
				// 푸시를 눌렀을 때 동작할 WebPage의 URL을 받아서 처리
				targetUrl = intent.getStringExtra("target_url");
				if (targetUrl != null && !"".equals(targetUrl)) {
					loadUrl(targetUrl);
				} else {
					String url = AppHelper.getSiteUrl(this);
					loadUrl(url);
				}

				// 서버에 데이터 처리를 위해서 처리한다.
				String message_SeqNo = intent.getStringExtra("seq_no");
				// The receipt report is sent after the page load has been started, and only when
				// the push carried a non-empty seq_no.
				if (message_SeqNo != null && !"".equals(message_SeqNo)) {
					this.sendReceiveInfo(message_SeqNo);
				}
			} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				// 2번째 실행부터는 URL 체계가 등록되어있으면 Intent.ACTION_VIEW 로 불리게 된다.
				Uri intentUri = intent.getData();
				
				// ACTION_VIEW intents go through the same web_url and site check as in onCreate; a
				// site URL is loaded and the method returns early.
				AppHelper.PrintLogInfo("================uri" + String.valueOf(intentUri));

				if (intentUri != null) {
					String weburl = intentUri.getQueryParameter("web_url");
					String type = intentUri.getQueryParameter("type");

					if (weburl != null && !"".equals(weburl)) {
						if (weburl.indexOf("http") >= 0) {
							targetUrl = weburl + "&type=" + type;
						} else {
							//URL 주소에 Domain 정보가 없으면 넣어서 처리해준다.
							String strDomain = AppHelper.getSiteUrl(this);

							targetUrl = strDomain + weburl + "&type=" + type;
						}
						// 사이트 밖의 주소는 'android' 브릿지가 있는 웹뷰에 열지 않는다.
						if (AppHelper.isSiteUrl(this, targetUrl)) {
							loadUrl(targetUrl);
							return;
						}
					}
				}

				// Reached when the link had no usable web_url or did not resolve to a site URL.
				// The whole URI text is matched against fixed prefixes. For the first prefix, the
				// result parameter selects doPostProcess for success, doCancelProcess for cancel,
				// and doNoteProcess for anything else, including a missing parameter.
				if (String.valueOf(intentUri).startsWith("ISP 커스텀스키마를 넣어주세요")) {
					// ISP : 성공, 실패, 취소
					String result = intentUri.getQueryParameter("result");

					if ("success".equals(result)) {
						loadUrl("javascript:doPostProcess();");
					} else if ("cancel".equals(result)) {
						loadUrl("javascript:doCancelProcess();");
					} else {
						loadUrl("javascript:doNoteProcess();");
					}

				} else if (String.valueOf(intentUri).startsWith("계좌이체 커스텀스키마를 넣어주세요")) {
					// 계좌이체
					// 처리함수 없음
				} else if (String.valueOf(intentUri).startsWith("paypin 커스텀스키마를 넣어주세요")) {
					// paypin
					loadUrl("javascript:doPostProcess();");
				} else if (String.valueOf(intentUri).startsWith("paynow 커스텀스키마를 넣어주세요")) {
					// PAYNOW
					// 처리함수 없음
				}
			}
		}
	}

	/**
	 * 지정된 seq_no 데이터를 서버에 전달하여 push 수신에 대해 처리한다.
	 */
	public void sendReceiveInfo(String message_SeqNo) {
		// Reports to the server that this device received the push with this seq_no. Only cookies
		// are taken from the response, and a failure is logged without a retry.
		ApiClient apiClient = new ApiClient(this);
		ServiceAPI serviceAPI = apiClient.createService(ServiceAPI.class);
		DeviceInfo deviceInfo = new DeviceInfo(this);
		RequestBody deviceId = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
		RequestBody seqNo = RequestBody.create(MediaType.parse("multipart/form-data"), message_SeqNo);

		Call<ReceiveData> retService = serviceAPI.receivePushMessage(deviceId, seqNo);
		retService.enqueue(new Callback<ReceiveData>() {
			@Override
			public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
				// cookie update
				if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
					List<String> headerCookies = response.headers().values("Set-Cookie");
					AppHelper.setCookieDataFromApi(MainWeb.this, headerCookies);
				}
			}

			@Override
			public void onFailure(Call<ReceiveData> call, Throwable t) {
				AppHelper.PrintLogInfo("sendReceiveInfo error:" + t.getMessage());
			}
		});
	}

	/**
	 * Firebase 서비스를 통해 전달받은 Push 토큰을 가져와서 서버에 저장한다.
	 */
	private void initPushToken() {
		// Firebase Token 처리
		String fb_token = AppHelper.GetSharedPreferences(this, "new_token");
		// A pending new_token, which stays non-empty until saveToken succeeds, takes priority.
		// Otherwise the current Firebase token is read directly. Either path skips a null or empty
		// token.
		if (fb_token != null && !"".equals(fb_token)) {
			saveToken(fb_token);
		} else {
			fb_token = FirebaseInstanceId.getInstance().getToken();
			if (fb_token != null && !"".equals(fb_token)) {
				saveToken(fb_token);
			}
		}

		AppHelper.PrintLogInfo("=================> Firebase Token: " + fb_token);

		registerTokenReceiver();	// token 리시버 등록
	}

	// 액티비티가 사용자와 상호 작용하기 바로 직전에 부르는 함수
	@Override
	protected void onResume() {
		// Besides the cookie sync below Lollipop, each resume sends startScriptValue to the page's
		// checkOnResume, mirroring checkOnPause in onPause.
		super.onResume();
		
		// CookieSyncManager exists only below Lollipop, where setWebView created it; newer
		// versions persist WebView cookies without it.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync();
		}

		//onPause 했을 때 현재 페이지의 CustomNo 값을 web에 다시 던져 준다.
		webView.loadUrl("javascript:if (typeof checkOnResume === 'function') checkOnResume('" + startScriptValue +  "');");

		// 어플이 시작되면 기기 관리 설정을 체크
		if (firstResume) {
			// The flag is cleared before scheduling, so later resumes never post another admin
			// check.
			firstResume = false;

			// 해당 기기가 기기관리로 등록되어 있는지 1초 후에 확인
			adminCheckRunnable = new Runnable() {
				@Override
				public void run() {
					checkAdminDevice();
				}
			};
			// Runs 1000 ms later on the main thread. Its response goes on to loadLatestBanner,
			// while a network failure ends the chain without loading the banner.
			handler.postDelayed(adminCheckRunnable, 1000);
		}
	}

	// 기기관리자인지 체크하여 처리하는 로직
	private void checkAdminDevice() {
		// Asks the server whether this device is registered for this app number, storing
		// IsClientAdmin as Y or N and ClientAdminID from the message.
		ApiClient apiClient = new ApiClient(this);
		ServiceAPI serviceAPI = apiClient.createService(ServiceAPI.class);
		String appNumber = getString(R.string.app_number);
		RequestBody app = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);

		// Device ID를 가져와서 등록한다.
		DeviceInfo deviceInfo = new DeviceInfo(this);
		String strDeviceUuid = deviceInfo.getDeviceUuid().toString();
		RequestBody deviceId = RequestBody.create(MediaType.parse("multipart/form-data"), strDeviceUuid);

		Call<ReceiveDataMessage> retService = serviceAPI.checkAdminDevice(app, deviceId);
		retService.enqueue(new Callback<ReceiveDataMessage>() {
			@Override
			public void onResponse(Call<ReceiveDataMessage> call, retrofit2.Response<ReceiveDataMessage> response) {
				if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
					List<String> headerCookies = response.headers().values("Set-Cookie");
					AppHelper.setCookieDataFromApi(MainWeb.this, headerCookies);
				}

				// 기기 관리 여부를 확인하여 서버에 있는경우 preference 관리
				ReceiveDataMessage wData = response.body();

				// loadLatestBanner below runs for any response, including one with an empty body;
				// only onFailure skips it.
				if (wData != null) {
					if ("Y".equals(wData.getResult())) {
						// 성공한 경우 Flag를 세팅한다.
						AppHelper.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "Y");

					} else {
						AppHelper.SetSharedPreferences(MainWeb.this, "IsClientAdmin", "N");
					}

					// The message is stored whatever the result is, so ClientAdminID holds the
					// server's text even when the device is not an admin.
					AppHelper.SetSharedPreferences(MainWeb.this, "ClientAdminID", wData.getMessage());
				}

				// 메뉴 체크 후 list 요청
				loadLatestBanner();
			}

			@Override
			public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
				AppHelper.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
			}
		});
	}

	/**
	 * 클라이언트의 최근 등록된 이미지 Path를 가져온다.
	 */
	private void loadLatestBanner() {
		// Feature gate: no request is made unless the ChangeBanner setting is Y.
		if (!"Y".equals(AppHelper.getMyData(this, "ChangeBanner"))) {
			return;
		}

		ApiClient apiClient = new ApiClient(this);
		ServiceAPI serviceAPI = apiClient.createService(ServiceAPI.class);
		String appNumber = getString(R.string.app_number);
		RequestBody app = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);
		Call<ReceiveData> retService = serviceAPI.selectLatestImage(app);
		retService.enqueue(new Callback<ReceiveData>() {
			@Override
			public void onResponse(Call<ReceiveData> call, retrofit2.Response<ReceiveData> response) {
				if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
					List<String> headerCookies = response.headers().values("Set-Cookie");
					AppHelper.setCookieDataFromApi(MainWeb.this, headerCookies);
				}

				ReceiveData wData = response.body();
				String pathInfo = "";

				if (wData != null) {
					if ("Y".equals(wData.getResult())) {
						//만약 splash 이미지가 변경이 된경우 다운로드 및 파일 변경
						int imgCount = 2;
						// Slot 0 holds the splash path and slot 1 the banner path; imgCount limits
						// how far downloadImagesInOrder walks. Without a banner, imgCount drops to
						// 1, so slot 1 stays null and is never read.
						String imgPath[] = new String[2];

						// 스플래쉬와 배너이미지를 가져온다 0 'Splash' 1 'Banner' 2 'Banner_link'
						pathInfo = wData.getInfo(0);
						if (pathInfo != null && !"".equals(pathInfo)) {
							imgPath[0] = pathInfo;
						} else {
							imgPath[0] = "";
							AppHelper.SetSharedPreferences(MainWeb.this, "Splash", "");
						}

						pathInfo = wData.getInfo(1);
						String bannerLinkInfo = wData.getInfo(2);
						// An empty banner link falls back to the site URL, so Banner_link is
						// always non-empty after a Y response.
						if (bannerLinkInfo != null && !"".equals(bannerLinkInfo)) {
							AppHelper.SetSharedPreferences(MainWeb.this, "Banner_link", bannerLinkInfo);
						} else {
							// 링크 주소가 없으면 무조건 사이트로 이동시킨다.
							String url = AppHelper.getSiteUrl(MainWeb.this);
							bannerLinkInfo = url;
							AppHelper.SetSharedPreferences(MainWeb.this, "Banner_link", bannerLinkInfo);
						}

						if (pathInfo != null && !"".equals(pathInfo)) {
							imgPath[1] = pathInfo;
						} else {
							AppHelper.SetSharedPreferences(MainWeb.this, "Banner", "");
							imgCount = 1;
						}

						// Starts at slot 0; each step downloads or skips one slot before moving to
						// the next.
						downloadImagesInOrder(imgPath, 0, imgCount);
					}
				}
			}

			@Override
			public void onFailure(Call<ReceiveData> call, Throwable t) {
				AppHelper.PrintLogInfo("ImagesResourceCheck error:" + t.getMessage());
			}
		});
	}

	/**
	 * 작성한 리스트를 순차적으로 다운로드 하여 배너 이미지를 등록한다.
	 */
	private void downloadImagesInOrder(final String[] urls, final int index, final int count) {
		// Works as a recursive chain: each call handles urls[index] and continues with index + 1
		// only after its download callback, so downloads never overlap. An empty slot is skipped
		// at once, so urls {"", "b.png"} with count 2 skips the splash and fetches only the
		// banner.
		if (index >= count) {
			return; // 모든 이미지를 다운로드한 경우
		} else {
			if ("".equals(urls[index])) {
				downloadImagesInOrder(urls, index + 1, count);
				return;
			}
		}

		// Urls의 정보에서 파일명 추출하여 파일 경로 만듦
		File imageFile;
		String fileName = AppHelper.GetFilename(urls[index]);
		final String saveName;

		// The preference is pointed at the target path before any download, so it is already set
		// when the file exists and is skipped.
		if (index == 0) {
			saveName = Environment.getExternalStorageDirectory().toString() + "/Appmake/File/Splash/" + fileName;
			AppHelper.SetSharedPreferences(this, "Splash", saveName);

			// 파일이 있을경우 다운로드 하지 않음
			imageFile = new File(saveName);
			// An existing file with the same name is treated as current and not fetched again.
			// Otherwise the whole Splash folder is emptied first, so only the new image remains
			// there.
			if (imageFile.exists()) {
				downloadImagesInOrder(urls, index + 1, count);
				return;
			} else {
				AppHelper.DeleteFileInFolder(Environment.getExternalStorageDirectory().toString() + "/Appmake/File/Splash");
			}

		} else {
			saveName = Environment.getExternalStorageDirectory().toString() + "/Appmake/File/Banner/" + fileName;
			AppHelper.SetSharedPreferences(this, "Banner", saveName);

			// 파일이 있을경우 다운로드 하지 않음
			imageFile = new File(saveName);
			// Returning without recursing is enough here because the banner is always the last
			// slot.
			if (imageFile.exists()) {
				return;
			} else {
				AppHelper.DeleteFileInFolder(Environment.getExternalStorageDirectory().toString() + "/Appmake/File/Banner");
			}
		}

		ApiClient apiClient = new ApiClient(this);
		ServiceAPI serviceAPI = apiClient.createService(ServiceAPI.class);

		// The stored path is passed as the full request URL to downloadUrl.
		Call<ResponseBody> call = serviceAPI.downloadUrl(urls[index]);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
				if (response != null && response.body() != null) {
					File file = new File(saveName);
					// The whole body is read into memory and written in one call; if writing
					// fails, the partial file is deleted.
					try (FileOutputStream fos = new FileOutputStream(file)) {
						fos.write(response.body().bytes());
					} catch (Exception e) {
						e.printStackTrace();
						file.delete();		// 다 쓰지 못한 파일은 지워서 다음 실행 때 다시 받는다
					}
				}
				// 다음 이미지 다운로드
				downloadImagesInOrder(urls, index + 1, count);
			}

			// A network failure also moves on to the next slot, so one failed image does not stop
			// the rest of the chain.
			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// 에러 발생 시 다음 이미지 다운로드
				downloadImagesInOrder(urls, index + 1, count);
			}
		});
	}

	/**
	 * web에서 다른 사용자에게 push 보내기를 요청
	 */
	public void callSendPush(final int push_num, final String push_to, final String push_msg1, final String push_msg2, final String push_msg3, final int send_type, final String customNo, final String iPhoneInfo, final String AndroidInfo ) {
		// Turns the page's sendPush arguments into multipart fields, with integers converted
		// through String.valueOf. It then reports the server's result and message to the page's
		// sendPush_result, keyed by push_num.
		ApiClient apiClient = new ApiClient(this);
		ServiceAPI serviceAPI = apiClient.createService(ServiceAPI.class);
		String appNumber = getString(R.string.app_number);
		RequestBody app = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);
		RequestBody push_seq = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(push_num));
		RequestBody user_id = RequestBody.create(MediaType.parse("multipart/form-data"), push_to);
		RequestBody to_title = RequestBody.create(MediaType.parse("multipart/form-data"), push_msg1);
		RequestBody message = RequestBody.create(MediaType.parse("multipart/form-data"), push_msg2);
		RequestBody to_url = RequestBody.create(MediaType.parse("multipart/form-data"), push_msg3);
		RequestBody s_type = RequestBody.create(MediaType.parse("multipart/form-data"), String.valueOf(send_type));
		RequestBody card_num = RequestBody.create(MediaType.parse("multipart/form-data"), customNo);
		RequestBody urlInfo_iphone = RequestBody.create(MediaType.parse("multipart/form-data"), iPhoneInfo);
		RequestBody urlInfo_ANDROID = RequestBody.create(MediaType.parse("multipart/form-data"), AndroidInfo);

		Call<ReceiveDataMessage> retService = serviceAPI.sendPush4ClientFromJS(app, push_seq, user_id, to_title, message, to_url, s_type, card_num, urlInfo_iphone, urlInfo_ANDROID);
		retService.enqueue(new Callback<ReceiveDataMessage>() {
			@Override
			public void onResponse(Call<ReceiveDataMessage> call, retrofit2.Response<ReceiveDataMessage> response) {
				if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
					List<String> headerCookies = response.headers().values("Set-Cookie");
					AppHelper.setCookieDataFromApi(MainWeb.this, headerCookies);
				}

				// 발송 결과를 web에 전달한다.
				ReceiveDataMessage wData = response.body();
				if (wData != null) {
					// Only a non-null body is reported back; when the call fails, the error only
					// reaches the log and the page receives no callback.
					webView.loadUrl("javascript: if (typeof sendPush_result === 'function') sendPush_result( { 'no' : '" + String.valueOf(push_num) + "' , 'result' : '" + wData.getResult() + "' , 'msg' : '" + wData.getMessage() + "' } );");
				}
			}

			@Override
			public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
				AppHelper.PrintLogInfo("CheckAdminDevice error:" + t.getMessage());
			}
		});
	}

	// 액티비티가 더이상 사용자와 상호작용하지 않을 때 부르는 함수
	@Override
	protected void onPause() {
		// Besides stopping the pre-Lollipop cookie sync, sends startScriptValue to the page's
		// checkOnPause when the activity stops interacting with the user.
		super.onPause();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}

		//현재 페이지의 CustomNo 값을 web에 던져 준다.
		webView.loadUrl("javascript:if (typeof checkOnPause === 'function') checkOnPause('" + startScriptValue +  "');");
	}
	
	// 액티비티가 소멸되기 바로 직전에 부르는 함수
	@Override
	protected void onDestroy() {
		// Removes the pending bottom-bar hide and the delayed back runnable so neither runs after
		// destruction. The receiver and Kakao callback registered in onCreate are released after
		// super.onDestroy.
		handler.removeCallbacks(bottomHideRunnable);
		handler.removeCallbacks(backRunnable);
		super.onDestroy();
		unregisterTokenReceiver();		// 종료 시 브로드캐스트 리시버를 해제한다.

		Session.getCurrentSession().removeCallback(kakaoCallback); // 카카오톡 콜백 제거
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 다이얼로그 메시지 처리
	 */
	public void alertMessage(final String message, final boolean isFinish) {
		MaterialDialog.SingleButtonCallback callBack;
		// With isFinish set, pressing the dialog button closes the activity; otherwise it only
		// dismisses the dialog.
		if (isFinish) {
			callBack = new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialog, DialogAction which) {
					finish();
				}
			};
		} else {
			callBack = new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(MaterialDialog dialogInterface, DialogAction which) {
					dialogInterface.dismiss();
				}
			};
		}
		
		dialogManager.alertMessage(message, callBack);
	}

	/**
	 * 자주 사용하는 컨트롤에 대해 한번에 핸들러를 설정
	 */
	public void setControl() {
		// Creates the DialogHelper that alertMessage, popupMessage, AppFinish and the app check
		// use, so none of them may run before setControl.
		dialogManager = new DialogHelper(this);
		progressBar = findViewById(R.id.pro);

		// 설정에 따라 Progress bar hide
		if ("Y".equals(AppHelper.getMyData(this, "HideProgressBar"))) {
			progressBar.setVisibility(View.GONE);
		}

		swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
		webView = findViewById(R.id.webView);

		// 웹뷰 히스토리와 캐시 초기화
		webView.clearHistory();
		// Each start begins with an empty back stack and no cached pages, so canGoBack in
		// goBackScript stays false until the user navigates.
		webView.clearCache(true);
		webView.clearView();

		// 당겨서 새로고침에 대한 설정
		if (!"Y".equals(AppHelper.getMyData(this, "GestureUI"))) {
			// Pull-to-refresh is disabled unless GestureUI is Y; the listener below checks the
			// same flag again.
			swipeRefreshLayout.setEnabled(false);
		}
		
		swipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// The spinner is stopped straight away in both cases, because goReload
						// reloads through JavaScript and gives no completion signal here.
						if ("Y".equals(AppHelper.getMyData(MainWeb.this, "GestureUI"))) {
							goReload();
						}

						swipeRefreshLayout.setRefreshing(false);
					}
				}
		);
		
		final LinearLayout layoutContainer = findViewById(R.id.layoutContainer);
		final LinearLayout bottomLine = findViewById(R.id.layout_line_bottom);
		final LinearLayout layoutAdmobTop = findViewById(R.id.layout_admob_top);

		//version code & name Display 요청시를 위한 변수
		versionCode = "101";
		// These fixed strings are what the page receives through the VersionCode and VersionName
		// bridge actions; they are not read from the installed package.
		versionName = "2.0";

		// 팝업 레이어를 표시할 Layout
		dimmLayout = findViewById(R.id.layoutDimm);
		// Tapping the dim layer collapses the FAB menu, and the collapse listener then hides the
		// dim layer again.
		dimmLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fabMenu.collapse();
			}
		});

		popupLayer = findViewById(R.id.layerPopup);

		// FAB 관련 설정 및 동작 처리
		fabMenu = findViewById(R.id.fab_menu);
		if (!"Y".equals(AppHelper.getMyData(this, "FabMenu"))) {
			fabMenu.setVisibility(View.GONE);
		}

		fabMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
			@Override
			public void onMenuExpanded() {
				dimmLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onMenuCollapsed() {
				dimmLayout.setVisibility(View.GONE);
			}
		});
		
		menuPrev = findViewById(R.id.menu_prev);
		menuNext = findViewById(R.id.menu_next);
		ImageView menuHome = findViewById(R.id.menu_home);
		ImageView menuRefresh = findViewById(R.id.menu_refresh);
		ImageView menuExit = findViewById(R.id.menu_exit);

		// Each popup-bar button runs its action and then hides the bar through downToBottom, which
		// also cancels the pending auto-hide.
		menuPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
				downToBottom();
			}
		});
		
		menuNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goNextScript();
				downToBottom();
			}
		});
		
		menuHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome();
				downToBottom();
			}
		});
		
		menuRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goReload();
				downToBottom();
			}
		});
		
		menuExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppFinish();
				downToBottom();
			}
		});

		// Bottom Navigation View
		BottomNavigationView bnv = findViewById(R.id.bottom_navigation_view);
		bnv.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
		// Maps the five bottom items to back, forward, home, reload and push settings; returning
		// true keeps the tapped item shown as selected.
		bnv.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.navigation_menu1: {
						goBack();
						break;
					}
					case R.id.navigation_menu2: {
						goNextScript();
						break;
					}
					case R.id.navigation_menu3: {
						goHome();
						break;
					}
					case R.id.navigation_menu4: {
						goReload();
						break;
					}
					case R.id.navigation_menu5: {
						AppHelper.AlertPush(MainWeb.this);
						break;
					}
				}

				return true;
			}
		});

		// 메뉴 보임/숨김 설정
		if (!"Y".equals(AppHelper.getMyData(this, "BottomMenu"))) {
			// When BottomMenu is not Y, both divider lines and the navigation view are hidden
			// together.
			LinearLayout line = findViewById(R.id.layout_line);
			line.setVisibility(View.GONE);
			bottomLine.setVisibility(View.GONE);
			bnv.setVisibility(View.GONE);
		}

		// check 호출간 간격 설정 시간 5~14초 랜덤
		delayTime = ((int) (Math.random() * 10) + 5) * 1000;
		AppHelper.PrintLogInfo("delayTime: " + String.valueOf(delayTime));

		// setControl is the point where the app check is scheduled, so it must run after delayTime
		// is set above.
		scheduleAppCheck();			// 권한 체크 트리거 시작
	}
	
	/**
	 * 하단의 더보기 메뉴 Dialog Bubble 닫기
	 */
	public void closeBottomView() {
		// bottomMenuDialog is assigned only in viewMoreMenu, so this must follow a viewMoreMenu
		// call.
		bottomMenuDialog.dismiss();
	}

	/**
	 * 앱이 켜졌을 때 보여지는 최초 페이지로 이동
	 */
	public void goHome() {
		String url = AppHelper.getSiteUrl(this);
		webView.loadUrl(url);
	}

	/**
	 * 하단의 더보기 메뉴 Dialog 표시
	 */
	public void viewMoreMenu() {
		bottomMenuDialog = new BottomNavFragment();
		bottomMenuDialog.show(getSupportFragmentManager(), bottomMenuDialog.getTag());
	}

	/**
	 * 하단바 UI 돌아가는 처리
	 */
	public void downToBottom() {
		// Hides the popup bar and removes the pending auto-hide runnable, so a bar closed by hand
		// is not hidden a second time.
		Animation downBottom = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
		popupLayer.startAnimation(downBottom);
		popupLayer.setVisibility(View.GONE);
		handler.removeCallbacks(bottomHideRunnable);		//애니메이션이 끝나면 러너블 객체 지우기
	}

	/**
	 * 화면 하단이 잠시 나타났다가 숨겨짐
	 */
	public void upToBottom() {
		// Icons reflect the history of this webView. With currentIndex 0 and size 3, prev shows
		// the disabled icon and next the enabled one.
		WebBackForwardList myList = webView.copyBackForwardList();
		int currentPos = myList.getCurrentIndex();

		if (currentPos > 0) {
			menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev));
		} else {
			menuPrev.setImageDrawable(getResources().getDrawable(R.drawable.mnu_prev_un));
		}

		if (currentPos < (myList.getSize() - 1)) {
			menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next));
		} else {
			menuNext.setImageDrawable(getResources().getDrawable(R.drawable.mnu_next_un));
		}

		//상태바 애니메이션
		Animation upBottom = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		popupLayer.startAnimation(upBottom);
		popupLayer.setVisibility(View.VISIBLE);

		// Each call replaces bottomHideRunnable, which downToBottom and onDestroy then remove from
		// the handler.
		bottomHideRunnable = new Runnable() {
			@Override
			public void run() {
				downToBottom();
			}
		};

		//5초가 지나도 안내려오면 보이지 않게 러너블 실행
		handler.postDelayed(bottomHideRunnable, 5000);
	}

	/**
	 * 웹뷰 관련 설정 처리
	 */
	public void setWebView() {
		final String ua_ext = " APPMAKE-ANDROID";
		// The suffix is appended to the default user agent, so the server can recognise requests
		// made from this app.
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(ua + ua_ext);

		//쿠키를 다 받아오기 설정
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		} else {
			// Lollipop and later need third-party cookies enabled per WebView; older versions use
			// the CookieSyncManager created here instead.
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote WebView debugging follows AppHelper.isWebviewDebug.
			MyWebView.setWebContentsDebuggingEnabled(AppHelper.isWebviewDebug());
		}

		webView.getSettings().setAppCacheEnabled(true);					//앱 캐시 사용 유무
		webView.getSettings().setAllowFileAccess(true);					//웹뷰의 파일 접근 유무 (기본값 true)
		// Together with setSupportMultipleWindows, window.open and target links go to the chrome
		// client's onCreateWindow instead of replacing the page; the bridge's openWindow depends
		// on this.
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);	//웹뷰의 스크립트로 새창 여는 기능 (기본값 false) window_open 에 대한 권한 처리

		// web에서 new window open 기능 지원을 위해 해당 2개 함수 호출
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");

		// 웹뷰 자바스크립트 설정
		webView.getSettings().setJavaScriptEnabled(true);

		// 웹뷰 요소 최대화 설정(PC web 보여주려면 전체 화면으로 설정)
		webView.getSettings().setUseWideViewPort(true);
		// The page is laid out at its viewport width and zoomed out to fit the screen.
		webView.getSettings().setLoadWithOverviewMode(true);

		// Pinch zoom stays available while the on-screen zoom buttons are hidden; setZoomWindow
		// can later switch zoom support off.
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(true);

		// 웹뷰 플러그인 설정
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// 웹뷰 스크롤바 삭제
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		/*
		 * localstorage 지원을 위해 해당함수 호출해야 함
		 */
		webView.getSettings().setDomStorageEnabled(true);
		// DOM storage and database support give pages a working localStorage.
		webView.getSettings().setDatabaseEnabled(true);
		
		/*
		 *  Cache 설정
		 */
		File dir = getCacheDir();
		if (!dir.exists()) {
			dir.mkdirs();
		}
		webView.getSettings().setAppCachePath(dir.getPath());
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setAllowContentAccess(true);
		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// A fixed text zoom of 100 keeps page text at its own size regardless of the system
			// font scale.
			webView.getSettings().setTextZoom(100);			//글꼴 크기 고정
		}

		// the following code set SSL Mixed Content
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// 웹뷰 이벤트 리스너 : 보통 웹뷰에서 링크를 선택해도 외부 App 이 자동 실행되지 않고, 새창이 띄워지지 않고, 등의 정상적인 동작을 수행하기 위해서 필요
		webViewClient = new BrowserWebViewClient(this, progressBar);
		// After the client is set, WebAppInterface is exposed to pages as window.android; only its
		// @JavascriptInterface methods can be called from scripts.
		webView.setWebViewClient(webViewClient);
		
		// 웹뷰 Javascript Interface 설정
		webView.addJavascriptInterface(new WebAppInterface(), "android");
		
		// 크롬이벤트 리스너 : 종종 Web 페이지를 로딩할 중 자바스크립트의 alert 이벤트나 progress 바의 표시 등을 이벤트 리스너를 만들어서 처리를 해주어야 할 때가 있다.
		chromeClient = new BrowserChromeClient(this, webView, progressBar, 0);
		webView.setWebChromeClient(chromeClient);

		setWebviewDownload();				// 웹뷰 다운로드 설정
		webView.setHapticFeedbackEnabled(false);

		// 웹화면에서 제스처 기능 등록설정
		if ("Y".equals(AppHelper.getMyData(this, "GestureUI"))) {			
			// Swipe gestures are attached only when GestureUI is Y, the same flag that enables
			// pull-to-refresh.
			webView.setGestureDetector(new GestureDetector(this, new SwipeGestureListener()));
		}
	}
	
	/**
	 * 웹뷰 Download 지원을 위한 설정
	 */
	public void setWebviewDownload() {
		webView.setDownloadListener(new DownloadListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// Every WebView download goes to the system DownloadManager.
				DownloadManager downloadManager = (DownloadManager) getSystemService (DOWNLOAD_SERVICE);
				Uri downfileUri = Uri.parse (url);
				String extName = URLUtil.guessFileName (url, contentDisposition, mimetype);
				// The extension is whatever follows the last dot, so song.mp3 gives mp3 and
				// therefore audio/mpeg; a name without a dot yields the whole name.
				String ext = extName.substring (extName.lastIndexOf(".")+1, extName.length ());

				// mp3 파일은 audio/mpeg 타입으로 지정한다.
				mimetype = "mp3".equals(ext)? "audio/mpeg" : mimetype;

				DownloadManager.Request request = new DownloadManager.Request (downfileUri);
				// Copies the WebView's cookies and user agent into the request, so a download that
				// needs the page session is sent with it.
				request.addRequestHeader ("cookie", CookieManager.getInstance ().getCookie (url));
				request.addRequestHeader ("User-Agent", userAgent);
				request.setNotificationVisibility (DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				request.setTitle (extName);
				request.setDescription (url);
				request.setMimeType(mimetype);
				// Files are saved under the guessed name in the public Downloads folder, which is
				// created below if it does not exist yet.
				request.setDestinationInExternalPublicDir (Environment.DIRECTORY_DOWNLOADS, extName);
				Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_DOWNLOADS).mkdirs ();
				downloadManager.enqueue(request);
			}
		});
	}
	
	/**
	 * 웹 히스토리 백 처리 (Key Down 이벤트 후킹하여 goBack call)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are debounced. A press at 1000 ms posts goBack for 1500 ms. A second press
		// at 1300 ms has a gap of 300, not more than 500, so it is swallowed. A press at 1600 ms
		// has a gap of 600 and schedules another goBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back이 짧은 간격으로 2번 불려지는지 체크하여 한번만 처리한다.
			long curTime = System.currentTimeMillis();
			long gapTime = curTime - lastBackTime;

			// The 0 <= gapTime test treats a negative gap, from a clock moved backwards, as a new
			// press.
			if (0 <= gapTime && doubleBackInterval >= gapTime) {
				return true;		// 두번째 호출은 무시하고 예약된 처리만 남긴다 (취소하면 한번도 처리되지 않는다)
			} else {
				lastBackTime = curTime;
				backRunnable = new Runnable() {
					@Override
					public void run() {
						goBack();
					}
				};

				handler.postDelayed(backRunnable, doubleBackInterval);
			}

			return true;
		} else {
			// 다른 키는 기본 처리
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 이전 페이지로 돌아간다.
	 */
	public boolean goBack() {

		// An open sub-window is closed first; only with no sub-window does back navigate history,
		// possibly ending with the exit dialog.
		if (chromeClient.hasSubWebView()) {
			chromeClient.closeWindow();
		} else {
			goBackScript(1);
		}
		
		return true;
	}

	/**
	 * 이전 페이지로 돌아가기
	 */
	public void goBackScript(int closeYn) {
		// History is taken from the chrome client's main web view. With no history at level 0,
		// closeYn 1 shows the exit dialog and 0 does nothing. At a deeper level the page's own
		// self.close() is run.
		WebView mainWebView = chromeClient.getMainWebView();

		if (mainWebView.canGoBack()) {
			mainWebView.goBack();
		} else {
			
			// The swipe path passes 0, so a swipe can never lead to the exit dialog.
			if (chromeClient.getWebViewLevel() == 0) {
				if (closeYn == 1) {
					AppFinish();		//이전 페이지가 없는경우 어플을 종료시키도록 한다.
				}
			} else {
				mainWebView.loadUrl("javascript: self.close();");
			}
		}
	}

	/**
	 * 현재 페이지 새로고침
	 */
	public void goReload() {
		// Reloads through the page's own location.reload rather than the WebView reload call.
		webView.loadUrl("javascript:document.location.reload();");
	}

	/**
	 * Moves forward in the chrome client's main web view; at the end of history it does nothing.
	 */
	public void goNextScript() {
		WebView mainWebView = chromeClient.getMainWebView();
		if (mainWebView.canGoForward()) {
			mainWebView.goForward();
		}
	}

	/**
	 * 앱 설정페이지로 이동한다
	 */
	public void appSetting() {
		// When AllPushReceiveList is Y, opens the NoticeMain list; otherwise shows the push
		// settings alert.
		if ("Y".equals(AppHelper.getMyData(this, "AllPushReceiveList")))  {
			Intent intent = new Intent(MainWeb.this, NoticeMain.class);
			startActivity(intent);
		} else {
			AppHelper.AlertPush(this);
		}
	}

	/**
	 * 사용자가 어플을 종료할 때나
	 * 하단바 또는 뒤로가기 버튼으로 어플 종료시
	 * 'AppFinish' 함수를 실행 시킨다.
	 */
	public void AppFinish() {
		// 종료 확인 다이얼로그 후 나가기
		final OnClickListener finishCall = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};

		// Nothing closes until the user confirms in the image dialog; the finishCall listener then
		// calls finish.
		dialogManager.alertMessageWithImage(R.string.notice_title, getString(R.string.message_finish), finishCall, R.layout.image_dialog);
	}
	
	/**
	 * 알림 메시지를 보여준다.
	 */
	public void popupMessage(String msg) {
		dialogManager.alertMessage(R.string.notice_title, msg);
	}

	/**
	 * 웹뷰에 지정된 URL을 로드한다.
	 */
	public void loadUrl(String url)  {
		// All native page loads go through this wrapper on the main webView.
		webView.loadUrl(url);
	}
	
	/**
	 * Dialog를 종료한다.
	 */
	public void finishDialog() {
		finish();
	}

	/**
	 * 카메라 or 이미지 선택후의 결과를 처리
	 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The Kakao session gets the first chance at every result; when it consumes one, none of
		// the request codes below are checked.
		if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, intent)) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == requestUrlLoad) {
				// This local shadows the field, so the field keeps its earlier value.
				String targetUrl = intent.getStringExtra("target_url");

				if (targetUrl != null && !"".equals(targetUrl)) {
					loadUrl(targetUrl);
				}
			} else if (requestCode == requestUploadImage) {
				// 업로드 처리
				selectedPaths = intent.getStringArrayExtra("all_path");
				// With paths a.jpg, b.jpg and c.jpg, the page receives a.jpg followed by the
				// word_included text and 3; a single path sends only its file name.
				if (selectedPaths.length > 0) {
					String firstFileName = AppHelper.GetFilename(selectedPaths[0]);

					if (selectedPaths.length != 1) {
						firstFileName += " " + getString(R.string.word_included) + " " + selectedPaths.length;
					}

					webView.loadUrl("javascript:setUploadImage('" + firstFileName + "')");
				}
			} else if (requestCode == requestPicture) {
				// 선택된 사진 수 전달
				selectedPaths = intent.getStringArrayExtra("all_path");

				// Only the count of selected pictures is sent; the paths stay in selectedPaths.
				webView.loadUrl("javascript:setSelectedPicture('" + selectedPaths.length + "')");
			} else if (requestCode == requestUploadImageMulti) {
				selectedPaths = intent.getStringArrayExtra("all_path");
				if (selectedPaths.length > 0) {
					String firstFileName = AppHelper.GetFilename(selectedPaths[0]);

					if (selectedPaths.length != 1) {
						firstFileName += " " + getString(R.string.word_included) + " " + selectedPaths.length;
					}

					webView.loadUrl("javascript:setUploadImage('" + firstFileName + "')");
				}
			} else if (requestCode == requestPictureMulti) {
				selectedPaths = intent.getStringArrayExtra("all_path");

				webView.loadUrl("javascript:setSelectedPicture('" + selectedPaths.length + "')");
			} else if (requestCode == 1) {
				// Request 1 is the WebView file chooser. Lollipop and later answer
				// filePathCallback with an array, older versions answer uploadMessage with a
				// single Uri. A missing callback means there is nothing to answer.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (this.filePathCallback == null) {
						return;
					}

					if (intent != null) {
						if (intent.getData() != null) {
							// A single pick is converted to a file: Uri of its real path by
							// resolveUploadUri.
							Uri[] result = new Uri[] { resolveUploadUri(intent) };

							this.filePathCallback.onReceiveValue(result);
							this.filePathCallback = null;
						} else if (intent.getClipData() != null) {
							// A multiple pick arrives as ClipData; three images give a Uri array
							// of length 3 holding the content URIs unchanged.
							ClipData clipData = intent.getClipData();
							final int numSelectedFiles = clipData.getItemCount();

							Uri[] result = new Uri[numSelectedFiles];
							for (int i = 0; i < numSelectedFiles; i++) {
								result[i] = clipData.getItemAt(i).getUri();
							}

							this.filePathCallback.onReceiveValue(result);
							this.filePathCallback = null;
						}
					} else {
						// A result without an intent is taken to come from the camera, so
						// cameraPhotoPath is returned.
						Uri[] result = new Uri[] { resolveUploadUri(intent) };

						this.filePathCallback.onReceiveValue(result);
						this.filePathCallback = null;
					}
				} else {
					if (uploadMessage == null) {
						return;
					}

					// Before Lollipop, only one Uri is delivered, resolved the same way as a
					// single pick.
					Uri result = resolveUploadUri(intent);
					uploadMessage.onReceiveValue(result);
					uploadMessage = null;
				}
			} else if (requestCode == 102) {
				loadUrl(intent.getStringExtra("link"));
			}
		} else {
			// On cancel or failure, only the file chooser request is answered; the other request
			// codes are ignored.
			if (requestCode == 1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (this.filePathCallback == null) {
						return;
					}

					// The callback must receive null; the WebView opens no new chooser until the
					// pending callback has been answered.
					this.filePathCallback.onReceiveValue(null);
					this.filePathCallback = null;
				} else {
					if (uploadMessage == null) {
						return;
					}

					uploadMessage.onReceiveValue(null);
					uploadMessage = null;
				}
			}
		}
	}

	/**
	 * When the intent has no data, the camera path set through setCameraPhotoPath is used, and
	 * null when none was set. Otherwise a file: Uri is built from the real path RealPathUtil finds
	 * for the picked content.
	 */
	private Uri resolveUploadUri(Intent intent) {
		Uri result = null;

		if (intent == null || TextUtils.isEmpty(intent.getDataString())) {
			// 선택된 데이터가 없으면 카메라로 찍은 사진 경로를 사용한다.
			if (cameraPhotoPath != null) {
				result = Uri.parse(cameraPhotoPath);
			}
		} else {
			result = Uri.parse("file:" + RealPathUtil.getRealPath(this, intent.getData()));
		}

		return result;
	}

	/**
	 * 카카오톡 연동 처리를 위한 객체
	 */
	public class KakaoSessionCallback implements ISessionCallback {
		/**
		 * A session that opens with a non-empty refresh token passes it to the page; an empty
		 * token reports a failed login instead.
		 */
		@Override
		public void onSessionOpened() {
			String tempToken = Session.getCurrentSession().getRefreshToken();

			if (tempToken != null && !"".equals(tempToken)) {
				setRefreshTokenToWeb(tempToken);
			} else {
				setFailLoginInApp();
			}
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
			// A failure callback with a null exception sends nothing to the page.
			if (exception != null) {
				setFailLoginInApp();
			}
		}
	}

	/**
	 * 카카오톡 연동을 위한 객체 생성
	 */
	public void kakaotalkInit() {
		// The callback stays registered on the shared Kakao session until onDestroy removes it.
		kakaoCallback = new KakaoSessionCallback();
		Session.getCurrentSession().addCallback(kakaoCallback);
	}

	/**
	 * 웹에서 카카오 로그인 요청시 처리를 위한 kakao 로그인 처리함수
	 */
	public void kakaotalkLogin() {
		// The session opens through the Kakao Talk app; the outcome returns through
		// onActivityResult, which hands it to the session, and then reaches KakaoSessionCallback.
		Session.getCurrentSession().getRefreshToken();

		//로그인 시도
		Session.getCurrentSession().open(AuthType.KAKAO_TALK, this);
	}

	/**
	 * 회원 Refresh Token을 Web에 전달한다.
	 */
	public void setRefreshTokenToWeb(String val) {
		// The token is placed inside single quotes and passed to setRefreshTokenInWeb only if the
		// page defines that function.
		webView.loadUrl("javascript: if (typeof setRefreshTokenInWeb === 'function') setRefreshTokenInWeb('" + val + "');");
	}

	/**
	 * 회원 Refresh Token Web에서 전달 받을 수 없는 경우 처리를 요청한다.
	 */
	public void setFailLoginInApp() {
		webView.loadUrl("javascript: if (typeof failLoginInApp === 'function') failLoginInApp();");
	}

	/**
	 * 이미지 업로드 처리를 위해 하단 두개의 설정이 필요 (assign,get)
	 */
	public void setUploadMessage(ValueCallback<Uri> val) {
		// These setters and getters let the chrome client park the chooser callbacks and camera
		// path here until onActivityResult answers them.
		uploadMessage = val;
	}

	public void setFilePathCallback(ValueCallback<Uri[]> val) {
		filePathCallback = val;
	}

	public void setFilePathCallbackNull() {
		// Answers the pending chooser with null but keeps the reference, unlike onActivityResult,
		// which clears it after answering.
		filePathCallback.onReceiveValue(null);
	}

	public ValueCallback<Uri[]> getFilePathCallback() {
		return filePathCallback;
	}

	public void setCameraPhotoPath(String val) {
		cameraPhotoPath = val;
	}

	public String getCameraPhotoPath() {
		return cameraPhotoPath;
	}

	/**
	 * Firebase Analytics에 선택된 컨텐츠 이벤트를 기록한다.
	 */
	public void writeFirebaseLog(String itemName) {
		// Logs a select_content event whose item_id is the device UUID and whose item_name is the
		// value passed in.
		DeviceInfo deviceInfo = new DeviceInfo(this);
		Bundle bundle = new Bundle();
		bundle.putString("item_id", deviceInfo.getDeviceUuid().toString());
		bundle.putString("item_name", itemName);
		bundle.putString("content_type", "URL");
		firebaseAnalytics.logEvent("select_content", bundle);
	}

	public String getFileType() {
		return fileType;
	}

	/**
	 * After delayTime, sends package, signature and installer details to the server. An action of
	 * Y or X shows a dialog that closes the activity.
	 */
	private void scheduleAppCheck() {
		Runnable checkCall = new Runnable() {
			@Override
			public void run() {
				// 앱 정보를 서버에 보내고 action에 따른 다음 로직을 태운다.
				new AsyncTask<Integer, Integer, Void>() {
					// The fixed package string is sent next to the value from getPackageName, so
					// the server receives both.
					private String appPackage = "kr.co.evriren.evriren";
					private String packageName = null;
					private String signatureInfo = null;
					private String installerPackage = null;
					private String installTime = null;

					@Override
					protected void onPreExecute() {
						// onPreExecute runs on the main thread, so the package fields are filled
						// before doInBackground reads them.
						loadPackageInfo();
					}

					// The background step only enqueues the Retrofit call; the response arrives
					// later through the callback, after onPostExecute has already run.
					@Override
					protected Void doInBackground(Integer... integers) {
						// 발송
						checkApp();
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						finishCheck(aVoid);
					}

					private void loadPackageInfo() {
						PackageManager pm = getPackageManager();
						packageName = getPackageName();

						try {
							installerPackage = pm.getInstallerPackageName(packageName);
							// The first install time is sent as 14-digit yyyyMMddHHmmss text.
							installTime = AppHelper.GetDateTime(pm.getPackageInfo(packageName, 0).firstInstallTime, "yyyyMMddHHmmss");

							@SuppressLint("PackageManagerGetSignatures") Signature[] sigArr;
							sigArr = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
							// Only the first signer certificate is read. If parsing fails,
							// signatureInfo stays null; if the package is not found, the later
							// fields also stay null.
							Signature sig = sigArr[0];
							ByteArrayInputStream input = new ByteArrayInputStream(sig.toByteArray());
							CertificateFactory cf = null;

							try {
								cf = CertificateFactory.getInstance("X509");
								X509Certificate c = (X509Certificate) cf.generateCertificate(input);
								X500Principal x500Principal = c.getSubjectX500Principal();
								StringBuffer stringBuffer = new StringBuffer();

								// Keeps only the CN, O and OU parts of the subject name, in their
								// original order, so CN=A, OU=B, O=C, L=D, C=E becomes CN=A, OU=B,
								// O=C.
								for (String s : x500Principal.getName("RFC1779").split(", ")) {
									if (s.startsWith("CN=") || s.startsWith("O=") || s.startsWith("OU=")) {
										if (stringBuffer.length() > 0) {
											stringBuffer.append(", ");
										}

										stringBuffer.append(s.trim());
									}
								}

								signatureInfo = stringBuffer.toString();
							} catch (CertificateException e) {
								e.printStackTrace();
							}
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}

					private void checkApp() {
						DeviceInfo deviceInfo = new DeviceInfo(MainWeb.this);
						String strDeviceUuid = deviceInfo.getDeviceUuid().toString();
						String appNumber = getString(R.string.app_number);
						ApiClient adminCell = new ApiClient(MainWeb.this);
						ServiceAPI servCls = adminCell.createService(ServiceAPI.class);
						// A null installer package, which PackageManager returns when the
						// installer is unknown, is sent as an empty string.
						Call<checkAppData> retService = servCls.checkApp(appNumber, strDeviceUuid, appPackage, packageName, signatureInfo, installerPackage == null ? "" : installerPackage, installTime);
						retService.enqueue(new Callback<checkAppData>() {
							@Override
							public void onResponse(Call<checkAppData> call, retrofit2.Response<checkAppData> response) {
								if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
									List<String> header_coocies = response.headers().values("Set-Cookie");
									AppHelper.setCookieDataFromApi(MainWeb.this, header_coocies);
								}

								if (response != null && response.body() != null) {
									checkAppData wData = response.body();

									// Only a complete result with action Y or X leads to the
									// dialog; the activity closes when its button is pressed, and
									// any other answer leaves the app running.
									if ("complete".equals(wData.getResult())) {
										String action = wData.getAction();
										if (action != null && ("Y".equals(action) || "X".equals(action))) {
											MaterialDialog.SingleButtonCallback callBack = new MaterialDialog.SingleButtonCallback() {
												@Override
												public void onClick(MaterialDialog dialogInterface, DialogAction which) {
													finish();
												}
											};

											dialogManager.alertMessage(getString(R.string.word_app_finish), callBack);
										}
									}
								}
							}

							@Override
							public void onFailure(Call<checkAppData> call, Throwable t) {
								AppHelper.PrintLogInfo(t.getMessage());
							}
						});
					}

					// Nothing is done after the background step, since the result is handled in
					// the Retrofit callback.
					private void finishCheck(Void aVoid) {}
				}.execute(new Integer[0]);
			}
		};
		// A new Handler created here on the main thread runs the check once after delayTime.
		new Handler().postDelayed(checkCall, delayTime);
	}

	/**
	 * A fling counts as a page swipe when it moves at most 250 px vertically, at least 200 px/s
	 * horizontally, and more than 120 px horizontally.
	 */
	private class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final float SWIPE_MAX_OFF_PATH = 250;
		private static final float SWIPE_MIN_DISTANCE = 120;
		private static final float SWIPE_THRESHOLD_VELOCITY = 200;
		
		@Override 
		public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY) { 
			
			//2개 이상의 TouchEvent를 넘겨 받는경우는 취소
			if (e1 == null || e2 == null) {
				// Null events and multi-finger flings are rejected, so pinch zoom never triggers
				// navigation.
				return false;
			} else if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
				return false;
			}

            try {
				// 세로 이동이 크면 무시
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // 가로 속도가 느리면 무시
                if(Math.abs(velocityX) < SWIPE_THRESHOLD_VELOCITY) {
                    return false;
                }

                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) { 
                    // From x 600 to 400, with 50 px of vertical movement and a speed of 800 px/s,
                    // the 200 px leftward move exceeds 120 and goes forward.
                    AppHelper.PrintLogInfo("right->left" + (e1.getX() - e2.getX()) + " " + (e1.getY() - e2.getY()));
                    goNextScript();
                    return true;
                    
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) { 
                    AppHelper.PrintLogInfo("left->right" + (e1.getX() - e2.getX()) + " " + (e1.getY() - e2.getY()));
                    // Passes 0 so that swiping back at the start of history never opens the exit
                    // dialog.
                    goBackScript(0);
                    return true;
                }
            } catch (Exception e) { 
            } 

			// Also reached when an exception inside the try is swallowed, so a failed gesture is
			// reported as not handled.
			return false; 
		}
	}

	/**
	 * 자바 스크립트 사용을 위한 클래스
	 */
	private class WebAppInterface {
		/**
		 * Created during setWebView on the main thread, so posted runnables run there. Bridge
		 * methods are called on a WebView background thread, and every method posts before
		 * touching views or the activity.
		 */
		private final Handler handler;
		
	    WebAppInterface() {
	    	handler = new Handler();
	    }
	    
	    /**
	     * 웹페이지와 인터페이스를 구성 및 처리
	     */
	    @JavascriptInterface
	    public void setDataFromWeb(final String category, final String action, final String customNo) {
	    	handler.post(new Runnable() {
                @Override
                public void run() {
                	// Dispatches on category and action. Login/Success is ignored,
                	// Load/startScript stores customNo and closes the FAB, and Load/VersionCode
                	// and Load/VersionName send the fixed values back. Login/finish closes the
                	// activity, and Image/view or view2 open ImageDisplayActivity with the value
                	// as source.
                	if ("Login".equals(category) && "Success".equals(action)) {
                		
                		// 로그인 성공 시에는 처리하지 않는다.
                		
                	} else if ("Load".equals(category) && "startScript".equals(action)) {
                		// 현재 페이지의 CustomNo 값을 보관
                		if (customNo != null && !"".equals(customNo)) {
                			// An empty or null customNo keeps the previously stored value, so
                			// onPause and onResume keep reporting the last page that sent one.
                			startScriptValue = customNo;
                		}

                	    // closeFab posts once more to the same handler, so the collapse happens on
                	    // a later pass of the main thread.
                	    closeFab();		// 돌아가기 또는 화면이 떠질때 FAB 버튼은 닫는다.

                	} else if ("Load".equals(category) && "VersionCode".equals(action)) {
                		//version code Display 요청시 처리하는 로직
                		webView.loadUrl("javascript:setVersionCode(" + versionCode + ")");
                	} else if ("Load".equals(category) && "VersionName".equals(action)) {
                		//version Name Display 요청시 처리하는 로직
                		webView.loadUrl("javascript:setVersionName('" + versionName + "')");
                	} else if ("Login".equals(category) && "finish".equals(action)) {
                		// Splash 에서 바로 종료 시도 시
                		finishDialog();
                	} else if ("Image".equals(category) && "view".equals(action)) {
						// Both image actions send the same source extra; only the from extra, Web
						// or Web2, tells ImageDisplayActivity which one called.
						if (customNo != null && !"".equals(customNo)) {
							Intent intent = new Intent(MainWeb.this, ImageDisplayActivity.class);
							intent.putExtra("source", customNo);
							intent.putExtra("from", "Web");
							startActivity(intent);
						}
					} else if ("Image".equals(category) && "view2".equals(action)) {
						// 이미지 주소가 있을경우 ImageDisplayActivity 띄워준다.
						if (customNo != null && !"".equals(customNo)) {
							Intent intent = new Intent(MainWeb.this, ImageDisplayActivity.class);
							intent.putExtra("source", customNo);
							intent.putExtra("from", "Web2");	// view 요청과 구분
							startActivity(intent);
						}
					}
                }
			});
	    }

		@JavascriptInterface
		public void openWindow(final String url) {
			// Opens the URL through the page's own window.open, so the chrome client's
			// multiple-window handling creates the new window.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// URL 즉시 로딩을 위해서 Call
					webView.loadUrl("javascript:window.open('" + url + "', 'NewWindow')");
				}
			});
		}

		// 어플에서 로그인 된 아이디를 기기와 연결하여 서버에 등록 처리한다.
		@JavascriptInterface
		public void loginComplete(final String VipID) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Links the login ID to this device through AppHelper.connectDeviceToId with
					// flag Y.
					AppHelper.connectDeviceToId(MainWeb.this, VipID, "Y");
				}
			});
		}

		/**
	     * 전화걸기를 위한 다이얼 이동 
	     */
	    @JavascriptInterface
	    public void goTel(final String telNo) {
	    	handler.post(new Runnable() {
                @Override
                public void run() {
                	// ACTION_DIAL only fills in the dialer and needs no call permission; the
                	// number is placed after tel: as given.
                	String str="tel:"+telNo;
                	startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(str)));
                }
            });
	    }
	    
	    /**
	     * SMS 문자 전송을 위한 SMS 이동
	     */
	    @JavascriptInterface
	    public void goSms(final String body) {
	    	handler.post(new Runnable() {
                @Override
                public void run() {
                	try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("address", "");
						intent.putExtra("sms_body", body);
						// Opens the messaging app with an empty address and the given body; when
						// no app handles it, a notice is shown instead.
						intent.setType("vnd.android-dir/mms-sms");
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						dialogManager.alertMessage(R.string.notice_title, "문자발송앱이 없습니다.");
					}
                }
            });
	    }
	    
	    /**
	     * 외부 링크(전화,SMS를 제외한 3rd party App URL 호출)
	     */
	    @JavascriptInterface
	    public void goExternalLink(final String url) {
	    	handler.post(new Runnable() {
                @Override
                public void run() {
					//----- http가 없는 상태로 호출되면 해당 domain을 붙여준다.
					String tempUrl = url;
					// A url without http anywhere is treated as relative and gets the site domain
					// in front, then opens through ACTION_VIEW outside the WebView.
					if (tempUrl.indexOf("http") < 0) {
						String strDomain = AppHelper.getSiteUrl(MainWeb.this);
						tempUrl = strDomain + url;
					}

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempUrl));
                	startActivity(intent);
                }
            });
	    }
	    
	    /**
	     * 앱 종료 처리
	     */
	    @JavascriptInterface
	    public void finishApp() {
	    	handler.post(new Runnable() {
                @Override
                public void run() {
                	// Shows the same exit confirmation as the back button and bottom bar.
                	AppFinish();
                }
            });
	    }

		/**
		 * 서브 윈도우가 켜져 있는지 체크하여 닫음
		 */
		@JavascriptInterface
		public void checkSubWindow() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Closes a sub-window only when one is open; otherwise nothing happens.
					if (chromeClient.hasSubWebView()) {
						chromeClient.closeWindow();
					}
				}
			});
		}
	    
	    /**
	     * PUSH 수신여부를 preference에 세팅
	     */
	    @JavascriptInterface
	    public void setPush(final String value) {
	    	handler.post(new Runnable() {
                @Override
                public void run() {
                	// Stores the page's value under PushYn exactly as given.
                	AppHelper.SetSharedPreferences(MainWeb.this, "PushYn", value);
                }
            });
	    }
	    
	    /**
	     * 앱 설정 페이지로 이동
	     */
	    @JavascriptInterface
	    public void setPushAlert() {
	    	handler.post(new Runnable() {	    		
                @Override
                public void run() {  
                	// Opens NoticeMain or the push alert depending on the AllPushReceiveList
                	// setting.
                	appSetting();
                }
            });
	    }
	    
	    /**
	     * Play 스토어로 이동
	     */
	    @JavascriptInterface
	    public void goMarket() {
	    	handler.post(new Runnable() {
                @Override
                public void run() {
                	// Opens this package's store page through a market: URI.
                	String str="market://details?id="+getPackageName();
                	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(str)));
                }
            });
	    }
	    
	    /**
	     * 요구사항에 따라 web에서 zoom 설정을 다르게 가지고 갔을때 처리 
	     */
	    @JavascriptInterface
	    public void setZoomWindow(final String support) {
	    	handler.post(new Runnable() {
                @Override
                public void run() {
                	// Only Y enables zoom; any other value, including null, disables it.
                	if ("Y".equals(support)) {
                		webView.getSettings().setSupportZoom(true);
                	} else {
                		webView.getSettings().setSupportZoom(false);
                	}
                }
            });
	    }

		/**
		 * FAB 메뉴 닫기 (초기화)
		 */
		@JavascriptInterface
		public void closeFab() {
			handler.post(new Runnable() {
				@Override
				public void run() {
                	// Collapsing only an expanded menu avoids running the collapse listener when
                	// the menu is already closed.
                	if (fabMenu.isExpanded()) {
						fabMenu.collapse();
					}					
				}
			});
		}

		/**
		 * kakaotalk 호출 처리
		 */
		@JavascriptInterface
		public void kakaoLogin() {
			// Starts the Kakao Talk login on the main thread; the result reaches the page through
			// setRefreshTokenInWeb or failLoginInApp.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// 카카오톡을 실행한다
					kakaotalkLogin();
				}
			});
		}

		/**
		 * 지정된 유튜브 코드를 전달 받아서 호출
		 */
		@JavascriptInterface
		public void callYoutubePlayer(final String code) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Hands the code to PlayYoutube in its code extra.
					Intent intent = new Intent(MainWeb.this, PlayYoutube.class);
					intent.putExtra("code", code);
					startActivity(intent);
				}
			});
		}

		/**
		 * send push for web button call (사용자 지정 방식시)
 		 */
		@JavascriptInterface
		public void sendPush(final int push_num, final String push_to, final String push_msg1, final String push_msg2, final String push_msg3, final int send_type, final String customNo, final String iPhoneInfo, final String AndroidInfo) {
			handler.post(new Runnable() {
				public void run() {
					// Moves the call to the main thread, where callSendPush builds the request and
					// later reports to sendPush_result.
					callSendPush(push_num, push_to, push_msg1, push_msg2, push_msg3, send_type, customNo, iPhoneInfo, AndroidInfo);
				}
			});
		}

		// 로그인 아이디를 리턴해준다
		@JavascriptInterface
		public void getLastLoginID4Web() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The saved LastLoginID goes to the page's getLastLoginID callback, since a
					// bridge method returning void cannot return it; a missing value is sent as
					// the text null.
					String lastID = AppHelper.GetSharedPreferences(MainWeb.this, "LastLoginID");

					// 마지막 로그인 아이디를 web에 전달한다.
					webView.loadUrl("javascript: if (typeof getLastLoginID === 'function') getLastLoginID('" + lastID + "');");
				}
			});
		}

		//웹사이트에서 객체를 통하여 지정된 이미지 타입을 전달할 수 있도록 초기화 한다.
		//이미지를 업로드하거나 카메라에서 타입을 지정하여 처리하고자 할떄만 사용
		@JavascriptInterface
		public void setFileType(final String type) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					fileType = type;
				}
			});
		}
    }
}
