/*
 * Shows a notice menu list and a profile header (round image plus nickname) whose values are
 * cached in shared preferences and synced with a server through Retrofit multipart calls. onCreate
 * wires the controls, builds the list and restores the cached profile, and it fetches the profile
 * from the server only when both the cached image path and the nickname are empty. A picked image
 * goes through ImagePicker (request 100) and then the cropper, and the cropped local path becomes
 * profileImagePath. connectDeviceToId then registers the nickname, and once the server accepts it,
 * sendProfileImage uploads the image as base64 PNG. The fields profileImagePath, isClientAdmin and
 * clientAdminId are shared by the click handlers and the network callbacks.
 */
package kr.co.evriren.evriren.notice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.nguyenhoanglam.imagepicker.model.Image;
import com.nguyenhoanglam.imagepicker.ui.imagepicker.ImagePicker;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.Util.ApiClient;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.Util.DialogHelper;
import kr.co.evriren.evriren.Util.ServiceAPI;
import kr.co.evriren.evriren.data.ReceiveData;
import kr.co.evriren.evriren.data.ReceiveDataMessage;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeMain extends AppCompatActivity {
    private RecyclerView recyclerView;
    private SetupListAdapter adapter;
    private View rootView;
    /**
     * Row order matters: the click handler maps position 0 to the push setting and 1 to the
     * received list. Any later position goes to chat, and that third row only exists when the
     * login flag is "Y".
     */
    private List<SetupItem> noticeItems = new ArrayList<>();
    private RelativeLayout notMemberLayer;
    private LinearLayout recyclerLayer;
    private DialogHelper alertHelper;
    /**
     * Holds "N" or any other value read from preferences; setControl turns null or empty into "N"
     * so the equality checks in the list builder and the click handler always have a value to
     * compare.
     */
    private String isClientAdmin;
    /**
     * Passed as target_user_id when opening the single chat screen.
     */
    private String clientAdminId;
    private FloatingActionButton saveButton;
    private ImageView profileImage;
    private EditText nicknameInput;
    /**
     * Holds one of three things: a local file path produced by the cropper, a full URL built in
     * selectProfileInfo from a server path, or null/empty. connectDeviceToId tells the first two
     * apart with File.isFile before uploading.
     */
    private String profileImagePath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_main);
        rootView = findViewById(android.R.id.content);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);

        notMemberLayer = findViewById(R.id.layerNotMember);
        recyclerLayer = findViewById(R.id.layerRecyclerView);
        recyclerLayer.setVisibility(View.VISIBLE);

        //유관 컨트롤 초기화
        setControl();

        //RecyclerView 초기화
        setRecyclerView();

        //타이틀 프로필 이미지 표출
        profileImagePath = AppHelper.GetSharedPreferences(this, "ProfileImagePath");
        // setControl has just reset this field to null, so this reread from preferences is what
        // restores a cached path; the null check guards a missing preference.
        if (profileImagePath != null && !"".equals(profileImagePath)) {
            ImageUtils.displayImageRound(this, profileImage, profileImagePath);
        }

        //타이틀 닉네임 설정
        String profileNickName = AppHelper.GetSharedPreferences(this, "ProfileNickName");
        nicknameInput.setText(profileNickName);

        // Worked cases: if both the cached image and the nickname are set, the field is locked and
        // the save button hidden. If both are empty, the profile is fetched from the server. If
        // exactly one is empty, the field stays editable and no call is made. A null value is not
        // equal to "" and so counts as filled here.
        if(!"".equals(profileImagePath) && !"".equals(profileNickName)) {
            nicknameInput.setEnabled(false);
            saveButton.setVisibility(View.GONE);
        } else if("".equals(profileImagePath) && "".equals(profileNickName)) {
            selectProfileInfo();
        }
    }

    /**
     * Assigns profileImage, nicknameInput, saveButton, alertHelper and the admin fields, so it
     * must run before setRecyclerView and before onCreate uses those views.
     */
    public void setControl() {
        alertHelper = new DialogHelper(this);

        String isLogin = AppHelper.getMyData(this, "One2OneList");
        // The not-member layer is hidden unless the "One2OneList" flag is exactly "Y".
        if(!"Y".equals(isLogin)) notMemberLayer.setVisibility(View.GONE);

        //이미지로 표시된 버튼을 클릭 시 이전 페이지로 돌아가기 위한 처리
        ImageButton ibPrev = findViewById(R.id.ibPrev);
        ibPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView ivRight = findViewById(R.id.ivTitle);
        ivRight.setImageResource(R.mipmap.ic_launcher);
        ivRight.setVisibility(View.GONE);

        TextView menuTitle = findViewById(R.id.tvTitle);
        menuTitle.setText(getString(R.string.notice));
        // This back area goes through onBackPressed, while ibPrev above calls finish directly.
        findViewById(R.id.lyt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //상담톡 설정을 위한 설정
        isClientAdmin = AppHelper.GetSharedPreferences(this, "IsClientAdmin");
        if(isClientAdmin == null || "".equals(isClientAdmin)) isClientAdmin = "N";
        clientAdminId = AppHelper.GetSharedPreferences(this, "ClientAdminID");
        
        //프로필 이미지 선택
        profileImagePath = null;
        profileImage = findViewById(R.id.image);
        // Request code 100 is what onActivityResult matches to hand the picked file to the
        // cropper; with multiple mode off, only the first returned image is used.
        profileImage.setOnClickListener(v -> {
            ImagePicker.with(NoticeMain.this)
                    .setToolbarColor("#212121")         //색상 지정
                    .setStatusBarColor("#000000")
                    .setToolbarTextColor("#FFFFFF")
                    .setToolbarIconColor("#FFFFFF")
                    .setProgressBarColor("#4CAF50")
                    .setBackgroundColor("#212121")
                    .setCameraOnly(false)               //카메라 이미지만 가져오기. false == 사진앨범 보여주기
                    .setMultipleMode(false)             //여러장 선택하지 않도록 지정
                    .setFolderMode(true)                //폴더모드(true)/평면모드(false)
                    .setShowCamera(true)                //카메라 버튼 표시 여부
                    .setFolderTitle("Albums")
                    .setImageTitle("Galleries")
                    .setDoneTitle("Done")
                    .setLimitMessage("You have reached selection limit")
                    .setMaxSize(10)
                    .setSavePath("ImagePicker")
                    .setAlwaysShowDoneButton(true)
                    .setRequestCode(100)
                    .setKeepScreenOn(true)
                    .start();
        });

        //닉네임 입력란 설정
        nicknameInput = findViewById(R.id.nickname);
        nicknameInput.setFocusableInTouchMode(true);
        nicknameInput.setGravity(Gravity.CENTER_HORIZONTAL);

        //프로필 저장버튼 설정
        saveButton = findViewById(R.id.fab_save);
        // Needs both an image path and a non-empty nickname. It only registers the nickname with
        // flag "N"; the image upload follows in connectDeviceToId's callback when the path is a
        // local file.
        saveButton.setOnClickListener(view -> {
            if(profileImagePath == null || "".equals(profileImagePath)) {
                alertHelper.alertMessage(getString(R.string.regist_image));
            } else if("".equals(nicknameInput.getText().toString())) {
                alertHelper.alertMessage(getString(R.string.regist_nickname));
            } else {
                String nickName = nicknameInput.getText().toString();
                connectDeviceToId(nickName, "N");
            }
        });
    }

    /**
     * Reads isClientAdmin, which setControl fills in, so it must be called after setControl. The
     * notMemberLayer visibility set there uses the same "One2OneList" flag that decides the third
     * row here.
     */
    public void setRecyclerView() {
        //RecyclerView 설정
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        //공지 목록 항목 추가
        noticeItems.add(new SetupItem(getString(R.string.notice_title1), getString(R.string.notice_desc1)));
        noticeItems.add(new SetupItem(getString(R.string.notice_title2), getString(R.string.notice_desc2)));

        String isLogin = AppHelper.getMyData(this, "One2OneList");
        // Without the login flag only the two fixed rows exist. With it, a non-admin ("N") gets
        // the title3 row and any other admin value gets the title4 row.
        if("Y".equals(isLogin)) {
            if("N".equals(isClientAdmin)) {
                noticeItems.add(new SetupItem(getString(R.string.notice_title3), getString(R.string.notice_desc3)));
            } else {
                noticeItems.add(new SetupItem(getString(R.string.notice_title4), getString(R.string.notice_desc4)));
            }
        }

        //SetupListAdapter를 사용하여 표시
        adapter = new SetupListAdapter(this, noticeItems);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new SetupListAdapter.SetupClickListener() {
            @Override
            public void onItemClick(View view, SetupItem data, int position) {
                // Position 0 queries the push setting, 1 opens the received list, and anything
                // else is the optional third row.
                if(position == 0) {
                    getPush();
                } else if(position == 1) {
                    goReceiveList();
                } else {
                    // Same profile checks as the save button. After they pass, a non-admin goes to
                    // the single chat with clientAdminId and an admin goes to the chat list.
                    if(profileImagePath == null || "".equals(profileImagePath)) {
                        alertHelper.alertMessage(getString(R.string.regist_image));
                    } else if("".equals(nicknameInput.getText().toString())) {
                        alertHelper.alertMessage(getString(R.string.regist_nickname));
                    } else {
                        if ("N".equals(isClientAdmin)) {
                            goChatting();
                        } else {
                            goChatList();
                        }
                    }
                }
            }
        });
    }

    public void goReceiveList() {
        Intent intent = new Intent(this, NoticeReceiveList.class);
        startActivity(intent);
    }

    public void goChatList() {
        Intent intent = new Intent(this, NoticeChatList.class);
        startActivity(intent);
    }

    public void goChatting() {
        // The nickname comes from preferences, which connectDeviceToId writes only after the
        // server accepts it, so a name that is only typed into the field does not pass this check.
        String profileNickName = AppHelper.GetSharedPreferences(this, "ProfileNickName");

        if("".equals(profileImagePath) || "".equals(profileNickName)) {
            alertHelper.alertMessage(getString(R.string.regist_profile));
        } else {
            Intent intent = new Intent(this, NoticeChatting.class);
            intent.putExtra("target_user_id", clientAdminId);
            startActivity(intent);
        }
    }

    /**
     * pushYn is the current server setting. The positive button turns push on and the negative
     * button turns it off, and each one calls savePush only when the choice differs. Example: with
     * pushYn "Y", tapping positive does nothing; tapping negative sends "N", stores "N" in PushYn
     * and rebinds row 0.
     */
    public void AlertPush(String pushYn) {
        MaterialDialog.SingleButtonCallback onPositive = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if(!"Y".equals(pushYn)) {
                    savePush("Y");
                    AppHelper.SetSharedPreferences(NoticeMain.this, "PushYn", "Y");
                    // Asks the adapter to rebind the first row, the push row, after the preference
                    // changes.
                    adapter.notifyItemChanged(0);
                }
            }
        };

        MaterialDialog.SingleButtonCallback onNegative = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if(!"N".equals(pushYn)) {
                    savePush("N");
                    AppHelper.SetSharedPreferences(NoticeMain.this, "PushYn", "N");
                    adapter.notifyItemChanged(0);
                }
            }
        };
        String message = getString(R.string.message_alert_push);
        // Any value other than "N", including null, gets the positive lead-in text.
        if(!"N".equals(pushYn)) {
            message = getString(R.string.message_alert_positive) + "\r\n" + message;
        } else {
            message = getString(R.string.message_alert_negative) + "\r\n" + message;
        }
        alertHelper.alertMessage(R.string.notice_title, message, R.string.notice_push_positive, R.string.notice_push_negative, onPositive, onNegative);
    }
    /**
     * Sends the app number and device UUID to read the push setting. On result "Y" it opens
     * AlertPush with the returned YN value; any other result goes to AppHelper.AlertPush. A
     * network failure is only logged.
     */
    public void getPush() {
        ServiceAPI service = new ApiClient(this).createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(this);
        String appNumber = getString(R.string.app_number);

        service.getPush(
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber),
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString())
        ).enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                // Cookies are stored before the body is checked, so responses whose result is not
                // "Y" still update them; every callback in this class repeats this step.
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppHelper.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                if(response!=null && response.body() != null) {
                    ReceiveDataMessage data = response.body();
                    if("Y".equals(data.getResult())) {
                        String yn = data.getYN();
                        AlertPush(yn);
                    } else {
                        AppHelper.AlertPush(NoticeMain.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppHelper.PrintLogInfo("readPushList error:"+t.getMessage());
            }
        });
    }
    /**
     * Writes the chosen Y/N push flag for this device and app number. The caller updates the local
     * PushYn preference at once, without waiting for this response, so the preference can differ
     * from the server if the call fails.
     */
    public void savePush(final String pushYn) {
        ServiceAPI service = new ApiClient(this).createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(this);
        String appNumber = getString(R.string.app_number);

        service.savePush(
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber),
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), pushYn)
        ).enqueue(new Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppHelper.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                if(response!=null && response.body() != null) {
                    ReceiveDataMessage data = response.body();
                    if("Y".equals(data.getResult())) {
                        // On success a fixed confirmation is shown; otherwise the server's own
                        // message text is shown.
                        alertHelper.alertMessage(getString(R.string.change_ok));
                    } else {
                        alertHelper.alertMessage(data.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppHelper.PrintLogInfo("readPushList error:"+t.getMessage());
            }
        });
    }

    //프로필에 대한 이미지 처리
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A pick result (100) is forwarded to the cropper. A crop result stores the new local
        // path, shows it, caches it, and then registers or uploads.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if(requestCode==100) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("ImagePickerImages");
                // Only the first selected image is cropped; an empty list ends the flow without a
                // crop.
                if (images.size() > 0) {
                    Image image = images.get(0);
                    String path = image.getPath();
                    CropImage.activity(Uri.fromFile(new File(path)))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(NoticeMain.this);
                }
            } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == Activity.RESULT_OK) {
                    profileImagePath = result.getUri().getPath();
                    ImageUtils.displayImageRound(this, profileImage, profileImagePath);
                    AppHelper.SetSharedPreferences(this, "ProfileImagePath", profileImagePath);

                    // With a nickname present, registration runs first and uploads on acceptance.
                    // With an empty nickname, sendProfileImage returns early and focuses the
                    // field, so the image is only cached locally.
                    if(!"".equals(nicknameInput.getText().toString())) {
                        connectDeviceToId(nicknameInput.getText().toString(), "N");
                    } else {
                        sendProfileImage();//프로필 업로드
                    }
                }
            }
        } else if(requestCode != 100 && resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE ) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                AppHelper.PrintLogInfo("crop error:" + result.getError());
                alertHelper.alertMessage(getString(R.string.profile_reg_error3));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Expects profileImagePath to be a local file. The bitmap is decoded through AppHelper with
     * 288 by 288 as the target size. PNG is lossless, so the quality argument of 100 has no
     * effect. Base64.DEFAULT wraps lines and, unlike the nickname, the result is not stripped of
     * them.
     */
    public String convertBase64FromImage() {
        String encodeString="";

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bitmap = AppHelper.decodeSampledBitmapFile(profileImagePath, 288, 288);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        encodeString = Base64.encodeToString(byteArrayOutputStream.toByteArray(),Base64.DEFAULT);

        return encodeString;
    }

    /**
     * Registers the device UUID with the nickname sent with a "※" prefix, plus the app number and
     * the push token. Only "N" is passed for isProfileImage in this class.
     */
    public void connectDeviceToId(final String profileNickName, String isProfileImage) {
        ServiceAPI service = new ApiClient(this).createService(ServiceAPI.class);
        String appNumber = getString(R.string.app_number);
        String fcm_token = AppHelper.GetSharedPreferences(this, "new_token");

        // The token comes from the "new_token" preference first, then from Firebase, and falls
        // back to "" so the request body never gets a null string.
        if (fcm_token == null || "".equals(fcm_token)) {
            fcm_token = FirebaseInstanceId.getInstance().getToken();
            if(fcm_token == null || "".equals(fcm_token)) {
                fcm_token = "";
            }
        }

        DeviceInfo deviceInfo = new DeviceInfo(this);
        service.saveId(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), "※" + profileNickName), //고객 아이디
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber), //앱 정보
                RequestBody.create(MediaType.parse("multipart/form-data"), fcm_token), //푸시 토큰
                RequestBody.create(MediaType.parse("multipart/form-data"), "1"), //토큰갱신
                RequestBody.create(MediaType.parse("multipart/form-data"), isProfileImage)  //프로필 이미지/닉네임 등록
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppHelper.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                final ReceiveData data = response.body();
                if (data != null && "Y".equals(data.getResult())) {
                    // Info slot 1 is the save result code. "Y" stores the plain nickname, without
                    // the prefix, as LastLoginID and ProfileNickName. "N1" and "N2" map to their
                    // own error strings, and any other value shows the third error string.
                    String saveResult = data.getInfo(1);

                    if ("Y".equals(saveResult)) {
                        AppHelper.SetSharedPreferences(NoticeMain.this, "LastLoginID", profileNickName);
                        AppHelper.SetSharedPreferences(NoticeMain.this, "ProfileNickName", profileNickName);

                        // After an image is cropped, the upload happens here, once the nickname is
                        // accepted. An image restored from the server (a URL, no local file) is
                        // already there and is not uploaded again.
                        if(profileImagePath != null && !"".equals(profileImagePath) && new File(profileImagePath).isFile()) {
                            sendProfileImage();
                        }
                    } else if ("N1".equals(saveResult)) {
                        alertHelper.alertMessage(getString(R.string.profile_reg_error1));
                    } else if ("N2".equals(saveResult)) {
                        alertHelper.alertMessage(getString(R.string.profile_reg_error2));
                    } else {
                        alertHelper.alertMessage(getString(R.string.profile_reg_error3));
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppHelper.PrintLogInfo("connectDeviceToId error:"+t.getMessage());
            }
        });
    }

    /**
     * Uploads the nickname in two forms, with the prefix and as base64 without it, together with
     * the image as a PNG data URI.
     */
    public void sendProfileImage() {
        ServiceAPI service = new ApiClient(this).createService(ServiceAPI.class);
        String appNumber = getString(R.string.app_number);
        String profileNickName = nicknameInput.getText().toString();

        // An empty nickname stops the upload; the cropped image stays cached in preferences, so a
        // later save can still send it.
        if("".equals(profileNickName)) {
            nicknameInput.requestFocus();
            return;
        }

        String encodeString = null;
        try {
            // UTF-8 support is required on every Java platform, so the catch is not expected to run.
            encodeString = Base64.encodeToString(profileNickName.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Base64.DEFAULT adds line breaks, including one at the end; they are removed so the
        // encoded nickname is sent as a single line.
        if(!"".equals(encodeString)) {
            encodeString = encodeString.replace("\n","");
        }

        // The data URI prefix declares PNG because convertBase64FromImage always compresses to
        // PNG.
        String encodeImageString = "data:image/png;base64," + convertBase64FromImage();

        DeviceInfo deviceInfo = new DeviceInfo(this);
        service.saveProfileImage(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), "※" + profileNickName), 
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber), 
                RequestBody.create(MediaType.parse("multipart/form-data"), encodeString), 
                RequestBody.create(MediaType.parse("multipart/form-data"), encodeImageString)  
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppHelper.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                final ReceiveData data = response.body();
                // Only a "Y" result locks the nickname field and hides the save button; any other
                // result leaves the form editable, and a network failure is only logged.
                if (data != null && "Y".equals(data.getResult())) {
                    nicknameInput.setEnabled(false);
                    saveButton.setVisibility(View.GONE);
                    alertHelper.alertMessage(getString(R.string.regist_complete));
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppHelper.PrintLogInfo("sendProfileImage error:"+t.getMessage());
            }
        });
    }

    //멤버의 프로필 정보를 읽음
    public void selectProfileInfo() {
        // Asks the server for this device's stored profile; called from onCreate only when both
        // the cached image path and the nickname are empty.
        ServiceAPI service = new ApiClient(this).createService(ServiceAPI.class);
        String appNumber = getString(R.string.app_number);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        service.selectProfileInfo(
                RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString()),
                RequestBody.create(MediaType.parse("multipart/form-data"), appNumber)  //앱 정보
        ).enqueue(new Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppHelper.setCookieDataFromApi(NoticeMain.this, response.headers().values("Set-Cookie"));
                }

                final ReceiveData data = response.body();
                if (data != null && "Y".equals(data.getResult())) {
                    // Info slot 0 is a server-relative image path. It is joined to a fixed host to
                    // make a URL, and that URL later fails the isFile check in connectDeviceToId,
                    // so the image is not uploaded again.
                    profileImagePath = data.getInfo(0);

                    if(profileImagePath != null && !"".equals(profileImagePath)) {
                        profileImagePath = "https://www.service-host.example" + data.getInfo(0);
                        AppHelper.SetSharedPreferences(NoticeMain.this, "ProfileImagePath", profileImagePath);
                        ImageUtils.displayImageRound(NoticeMain.this, profileImage, profileImagePath);
                    }

                    String profileNickName = data.getInfo(1);
                    if(profileNickName != null && !"".equals(profileNickName)) {
                        // The preference gets the nickname with every "※" removed, while the field
                        // shows the server text as is; for example "※abc" is stored as "abc" but
                        // displayed as "※abc".
                        AppHelper.SetSharedPreferences(NoticeMain.this, "ProfileNickName", profileNickName.replace("※",""));

                        nicknameInput.setText(profileNickName);
                        nicknameInput.setEnabled(false);
                        saveButton.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppHelper.PrintLogInfo("selectProfileInfo error:"+t.getMessage());
            }
        });
    }

    /**
     * Only delegates to the superclass. Without a setIntent call, getIntent keeps returning the
     * intent that first started this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
}
