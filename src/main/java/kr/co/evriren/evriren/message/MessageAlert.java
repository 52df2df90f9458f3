/*
 * Shows a received push message as a full-screen, portrait dialog that can appear over the lock
 * screen. onCreate reads the intent extras into fields, picks the page to open, wires the views
 * through setControl, then calls sendReceiveInfo to tell the server the message arrived. The "go"
 * button either routes into the chat screens or opens the main web page, depending on the IsChat
 * extra. onResume and onDestroy bracket the wake handling.
 */
package kr.co.evriren.evriren.message;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.Util.ApiClient;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.Util.ServiceAPI;
import kr.co.evriren.evriren.Util.WakeHelper;
import kr.co.evriren.evriren.browser.MainWeb;
import kr.co.evriren.evriren.data.ReceiveData;
import kr.co.evriren.evriren.notice.NoticeChatList;
import kr.co.evriren.evriren.notice.NoticeChatting;
import kr.co.evriren.evriren.notice.NoticeMain;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageAlert extends AppCompatActivity {
    private String title;
    private String message;
    private String imageUrl;
    private String seqNo;
    private String url;
    private String msgPath;
    private String isChat;
    private int notiId;
    private int pushType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags must be set before setContentView, otherwise Android rejects
        // the title feature request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 전체화면 모드 설정
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Together these flags let the alert display above the keyguard and switch the screen on
        // when it opens.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // 화면회전방향 고정 모드 설정 (세로 고정)
        try {
            // Any IllegalStateException is swallowed so that the alert still opens, keeping
            // whatever orientation the system allows.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (IllegalStateException ex) {
        }
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.message_alert);

        Intent intent = getIntent();
        title = intent.getStringExtra("Title");
        message = intent.getStringExtra("Message");
        seqNo = intent.getStringExtra("SeqNo");
        imageUrl = intent.getStringExtra("ImageUrl");
        msgPath = intent.getStringExtra("MsgPath");
        // PushType and NotiId arrive as strings. Both must be present and decimal, or
        // Integer.valueOf throws and the alert never opens.
        pushType = Integer.valueOf(intent.getStringExtra("PushType"));
        isChat = intent.getStringExtra("IsChat");
        notiId = Integer.valueOf(intent.getStringExtra("NotiId"));


        url = null;
        // A non-empty MsgPath becomes the page to open. Otherwise the stored site URL is used, so
        // url is set before any button can be pressed.
        if (msgPath != null && !"".equals(msgPath)) {
            url = msgPath;
        } else {
            url = AppHelper.getSiteUrl(this);
        }
        // Control Setting
        this.setControl();
        // Message 수신처리
        this.sendReceiveInfo();
    }
    /**
     * Fills the text from the extras and attaches three click handlers. It also decides whether
     * the image area is shown, based on imageUrl.
     */
    public void setControl() {
        // 제목
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(this.title);
        // Chat alerts show only the body text.
        if ("Y".equals(isChat)) {
            tvTitle.setVisibility(View.GONE);
        }
        // 내용
        TextView tvContents = findViewById(R.id.tvContents);
        tvContents.setText(this.message);
        // 레이어 이미지1
        LinearLayout layerImage1 = findViewById(R.id.layerImage1);
        // 이미지
        ImageView ivImage = findViewById(R.id.ivImage);
        // 닫기 레이어
        LinearLayout layerClose = findViewById(R.id.layerClose);
        // Both the close layer and the close icon finish the alert with no exit animation. They
        // leave the notification in place.
        layerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // 닫기 버튼
        ImageView ivClose = findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        // 보기 버튼
        ImageView ivGo = findViewById(R.id.ivGo);
        ivGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the system notification with the id it was posted under. It runs only on
                // this path, not when the alert is closed.
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(notiId);
                if ("Y".equals(isChat)) {
                    String my_name = AppHelper.GetSharedPreferences(MessageAlert.this, "ProfileNickName");
                    String my_img = AppHelper.GetSharedPreferences(MessageAlert.this, "ProfileImagePath");
                    String client_id = AppHelper.GetSharedPreferences(MessageAlert.this, "ClientAdminID");
                    // 클라이언트 ID 가 없거나 채팅유저 정보 없을 경우에는 상담채팅 메인 이동
                    if ("".equals(my_img) || "".equals(my_name) || "".equals(client_id)) {
                        // An empty stored nickname, profile image or client ID sends the user to
                        // the chat main screen.
                        Intent intentChatList = new Intent(MessageAlert.this, NoticeMain.class);
                        startActivity(intentChatList);
                    } else {
                        // A nickname that equals the stored client ID opens the chat list. Any
                        // other value opens a conversation with the client ID as target_user_id.
                        if (my_name.equals(client_id)) {
                            // 채팅 리스트로 이동
                            Intent intentChatList = new Intent(MessageAlert.this, NoticeChatList.class);
                            startActivity(intentChatList);
                        } else {
                            Intent intentChatting = new Intent(MessageAlert.this, NoticeChatting.class);
                            intentChatting.putExtra("target_user_id", client_id);
                            startActivity(intentChatting);
                        }
                    }
                } else {
                    Intent intent = new Intent(MessageAlert.this, MainWeb.class);
                    // With CLEAR_TOP and SINGLE_TOP, an existing MainWeb is brought forward and
                    // receives the extras, instead of a second copy being stacked. The "from"
                    // extra marks the source as this alert.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("from", "message");
                    if (url != null) {
                        intent.putExtra("target_url", url);
                    }
                    startActivity(intent);
                }
                // The alert closes after every route, so pressing back does not return to it.
                finish();
            }
        });

        // Image 설정
        String targetImageUrl = "";
        if (imageUrl != null && !"".equals(imageUrl)) {
            layerImage1.setVisibility(View.VISIBLE);
            // Any URL containing "http" anywhere is used as given. Otherwise it is treated as a
            // path on the fixed site host, so "/a.jpg" is appended directly after that host.
            if (imageUrl.indexOf("http") >= 0) {
                targetImageUrl = imageUrl;
            } else {
                targetImageUrl = "https://www.mobile-site.example" + imageUrl;
            }

            // Glide shows the no_media placeholder while loading. It loads a preview at one tenth
            // of the size first, then cross-fades to the full image, fitted inside the view.
            Glide.with(MessageAlert.this).load(targetImageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.no_media).fitCenter())
                    .transition(new DrawableTransitionOptions().crossFade())
                    .thumbnail(0.1f)
                    .into(ivImage);
        } else {
            // Without an image, the body is capped at four lines and the image area is removed
            // from the layout.
            tvContents.setMaxLines(4);
            layerImage1.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume and is paired with the release call in onDestroy.
        WakeHelper.WakeUp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WakeHelper.releaseWakeLock();
    }

    /**
     * Reports receipt of this message: the device UUID and seqNo are sent as two multipart text
     * parts. The call is asynchronous, so onCreate does not wait for it, and a failure is only
     * logged.
     */
    public void sendReceiveInfo() {
        ServiceAPI webServiceCall = new ApiClient(this).createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(this);
        Call<ReceiveData> data = webServiceCall.receivePushMessage(RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()), RequestBody.create(MediaType.parse("multipart/form-data"), this.seqNo));
        data.enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                // get serves only as a presence check. values then passes every Set-Cookie header
                // on to storage, and the reply body is ignored.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppHelper.setCookieDataFromApi(MessageAlert.this, response.headers().values("Set-Cookie"));
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppHelper.PrintLogInfo("sendReceiveInfo error:" + t.getMessage());
            }
        });
    }


}
