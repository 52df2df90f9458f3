/*
 * Turns incoming push data messages into notifications and in-app events, after checking that
 * system notifications are allowed and that the stored "PushYn" preference is not "N".
 * showNotification first picks the activity a tap opens. It then builds the notification: on
 * Android O and later a group summary plus an individual notification on a low-importance channel,
 * and on older versions a single notification, with an image downloaded when "imageUrl" is set. A
 * chat message that arrives while "IsChatting" is "Y" is not shown and is broadcast as a chat
 * refresh instead. Every other message may be forwarded to the web layer, may open an alert
 * screen, and is acknowledged to the server when its "messageType" is "1". The per-message state
 * shared between steps is the notiGroupId field, the generated notification id and values read
 * from shared preferences.
 */
package kr.co.evriren.evriren.message;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.Util.ApiClient;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.Util.ServiceAPI;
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

/**
 * Firebase calls onNewToken when the registration token changes and onMessageReceived for each
 * incoming message; the other methods are helpers reached from onMessageReceived.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Group id for the current message on Android O and later: 3001 for chat messages and 3002
     * otherwise. It is used both as the summary notification's id and, as a string, as the group
     * key.
     */
    int notiGroupId;
    int chatNotiId = 3001;
    int pushNotiId = 3002;

    @Override
    public void onNewToken(String token) {
        // Hands the refreshed registration token to MyFirebaseInstanceIDService.saveNewToken
        // together with this context.
        MyFirebaseInstanceIDService.saveNewToken(this, token);
    }

    //푸시알림을 받았을 때
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // When the user has turned off this app's notifications at system level, nothing else
        // happens: no notification, broadcast, alert screen or receipt.
        if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) return;
        String pushYn = AppHelper.GetSharedPreferences(this, "PushYn");
        // Only an exact "N" blocks delivery, so a missing or empty preference lets messages
        // through.
        if("N".equals(pushYn)) return;//수신거부 인경우 푸시 받지 않기

        // 알림 및 데이터 유무 체크
        if (remoteMessage.getNotification() != null) {
            AppHelper.PrintLogInfo("Notification Message Body: " + remoteMessage.getNotification().getBody());
        }
        // getData returns an empty map for a notification-only message, so such a message still
        // reaches showNotification and every lookup there yields null.
        if (remoteMessage.getData() != null) {
            showNotification( remoteMessage.getData() );
            AppHelper.PrintLogInfo("Data Message Body: "+remoteMessage.getData().get("contentTitle")+" / "+remoteMessage.getData().get("message")+" / "+remoteMessage.getData().get("tickerText") );
        }
    }

    //푸시알림 보여주기
    private void showNotification(Map<String, String> data) {

        Intent intent;
        // A "Y" here combined with isChat "Y" suppresses the notification and sends a chat refresh
        // broadcast instead.
        String isChatting = AppHelper.GetSharedPreferences(this, "IsChatting");
        String msgType = data.get("messageType");
        String isChat = data.get("isChat");
        // A fresh id per message serves as both the PendingIntent request code and the
        // notification id, so each notification keeps its own tap intent. The counter is static,
        // so ids rise within the process starting at 2001.
        int notiId = NotificationIdGenerator.getID(); //notification id 를 생성한다
        if("Y".equals(isChat)){
            final String profileNickName = AppHelper.GetSharedPreferences(this, "ProfileNickName");
            final String profileImagePath = AppHelper.GetSharedPreferences(this, "ProfileImagePath");
            final String clientAdminId = AppHelper.GetSharedPreferences(this, "ClientAdminID");
            // All three stored profile values must be non-empty to open a chat screen; otherwise
            // the tap opens NoticeMain.
            if(!"".equals(profileImagePath) && !"".equals(profileNickName) && !"".equals(clientAdminId)) {
                // When the stored nickname equals the admin id, the tap opens the chat list;
                // otherwise it opens a chat with that admin id as the target.
                if (profileNickName.equals(clientAdminId)){
                    intent = new Intent(this, NoticeChatList.class);
                }else{
                    intent = new Intent(this, NoticeChatting.class);
                    intent.putExtra("target_user_id", clientAdminId);
                }
            }else{
                intent = new Intent(this, NoticeMain.class);
            }
        }else {
            intent = new Intent(this, MainWeb.class);
            String msgPath = data.get("msgPath");
            // A missing or empty msgPath falls back to the site URL, so MainWeb always receives a
            // target.
            if(msgPath == null || "".equals(msgPath)) msgPath=AppHelper.getSiteUrl(this);
            intent.putExtra ( "target_url",msgPath);
            intent.putExtra ( "from","message");
            intent.putExtra ( "seq_no",data.get("seqNo"));
        }
        // NEW_TASK is required because the activity starts from a service context. CLEAR_TOP
        // together with SINGLE_TOP reuses a running instance instead of stacking a new one.
        intent.addFlags ( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this  ,   notiId /* Request code */, intent,PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bitmap=null;

        // Android O and later require a channel, so this branch creates one before building.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String appNm = this.getString ( R.string.app_name );
            String appNo = this.getString ( R.string.app_number );
            NotificationChannel notificationChannel;

            // The channel id comes from the app_number string. Creating a channel that already
            // exists with that id keeps the existing one, so repeating this for every message is
            // harmless. Low importance means the channel plays no sound, whatever setSound asks
            // for.
            notificationChannel = new NotificationChannel ( appNo,appNm, NotificationManager.IMPORTANCE_LOW );

            notificationChannel.setLightColor ( Color.parseColor ( "#281c5c" ) );
            notificationManager.createNotificationChannel(notificationChannel);

            if("Y".equals(isChat)){
                notiGroupId = chatNotiId;
            }else{
                notiGroupId = pushNotiId;
            }

            // 그룹 요약 알림
            String channelId = notificationChannel.getId();
            // Builder for the group summary, posted under notiGroupId, so each new message in the
            // same group replaces the previous summary.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder (MyFirebaseMessagingService.this, channelId);
            if(data.get("imageUrl")==null || "".equals(data.get("imageUrl"))){
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
                bigTextStyle.bigText ( data.get ( "message" ) ).setBigContentTitle ( data.get ( "contentTitle" ) );
                notificationBuilder.setStyle ( bigTextStyle );
            }else{
                // Any imageUrl that contains "http" anywhere is used as an absolute URL; any other
                // value is appended to the fixed host, so "/a.png" becomes host plus "/a.png". A
                // bad URL or download error is only printed, and the notification goes out in
                // plain text style.
                try{URL url; if (data.get("imageUrl").indexOf ( "http" ) >= 0) url = new URL( data.get("imageUrl") ); else url = new URL("https://www.push-images.example" + data.get("imageUrl"));
                    // The download runs synchronously on the current thread. The summary and the
                    // individual notification each fetch the image separately, and bitmap keeps
                    // the later result.
                    try (InputStream in = url.openConnection().getInputStream()) { bitmap = BitmapFactory.decodeStream(in); }
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle (notificationBuilder);
                    bigPictureStyle.bigPicture ( bitmap ).setBigContentTitle( data.get ( "contentTitle" ) ).setSummaryText( data.get ( "message" ) );
                    notificationBuilder.setStyle ( bigPictureStyle );
                }catch (Exception e){ e.printStackTrace ();}
            }
            notificationBuilder.setSmallIcon ( getSmallIconRes() ).setColor ( Color.parseColor ( "#281c5c" ) ).setColorized ( true).setContentTitle( data.get ( "contentTitle" ) );
            // A message longer than 72 characters shows the help string in the collapsed view; an
            // 80-character message, for example, shows help text there. The full message stays in
            // the expanded style.
            if(data.get("message") != null && data.get("message").length()>72){ notificationBuilder.setContentText( getString(R.string.message_push_help) ); }else { notificationBuilder.setContentText( data.get ( "message" ) ); }
            notificationBuilder.setAutoCancel  (true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
            notificationBuilder.setGroup( String.valueOf(notiGroupId) );
            notificationBuilder.setGroupSummary( true );
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);

            // 개별 알림
            NotificationCompat.Builder notificationBuilder2 = new NotificationCompat.Builder (MyFirebaseMessagingService.this, channelId);
            if(data.get("imageUrl")==null || "".equals(data.get("imageUrl"))){
                NotificationCompat.BigTextStyle bigTextStyle2 = new NotificationCompat.BigTextStyle(notificationBuilder2);
                bigTextStyle2.bigText ( data.get ( "message" ) ).setBigContentTitle ( data.get ( "contentTitle" ) );
                notificationBuilder2.setStyle ( bigTextStyle2 );
            }else{
                try{URL url; if (data.get("imageUrl").indexOf ( "http" ) >= 0) url = new URL( data.get("imageUrl") ); else url = new URL("https://www.push-images.example" + data.get("imageUrl"));
                    try (InputStream in = url.openConnection().getInputStream()) { bitmap = BitmapFactory.decodeStream(in); }
                    NotificationCompat.BigPictureStyle bigPictureStyle2 = new NotificationCompat.BigPictureStyle (notificationBuilder2);
                    bigPictureStyle2.bigPicture ( bitmap ).setBigContentTitle( data.get ( "contentTitle" ) ).setSummaryText( data.get ( "message" ) );
                    notificationBuilder2.setStyle ( bigPictureStyle2 );
                }catch (Exception e){ e.printStackTrace ();}
            }
            notificationBuilder2.setSmallIcon ( getSmallIconRes() ).setColor ( Color.parseColor ( "#281c5c" ) ).setColorized ( true).setContentTitle( data.get ( "contentTitle" ) );
            if(data.get("message") != null && data.get("message").length()>72){ notificationBuilder2.setContentText( getString(R.string.message_push_help) ); }else { notificationBuilder2.setContentText( data.get ( "message" ) ); }
            notificationBuilder2.setAutoCancel  (true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
            notificationBuilder2.setGroup( String.valueOf(notiGroupId) );
            notificationBuilder2.setPriority(NotificationCompat.PRIORITY_LOW);

            // Both notifications are posted unless the message is a chat message and "IsChatting"
            // is "Y".
            if (!"Y".equals(isChatting) || !"Y".equals(isChat)) {
                notificationManager.notify(notiGroupId, notificationBuilder.build());
                notificationManager.notify(notiId, notificationBuilder2.build());
            }
        }else{
            // Before Android O no channel is needed, and only one notification, marked as a group
            // summary, is posted.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this);
            notificationBuilder.setSmallIcon(getSmallIconRes()).setColor(Color.parseColor("#281c5c")).setColorized(true).setContentTitle(data.get("contentTitle"));
            if (data.get("message") != null && data.get("message").length() > 72) {
                notificationBuilder.setContentText(getString(R.string.message_push_help));
            } else {
                notificationBuilder.setContentText(data.get("message"));
            }
            notificationBuilder.setAutoCancel(true).setSound(defaultSoundUri).setContentIntent(pendingIntent);
            // On this path chat and push messages share one group key, the app_number string.
            notificationBuilder.setGroup(this.getString(R.string.app_number));
            notificationBuilder.setGroupSummary(true);

            if(data.get("imageUrl")==null || "".equals(data.get("imageUrl"))){
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notificationBuilder);
                bigTextStyle.bigText ( data.get ( "message" ) ).setBigContentTitle ( data.get ( "contentTitle" ) );

                if (!"Y".equals(isChatting) || !"Y".equals(isChat)) {
                    // Style.build() builds the notification from the builder the style is attached
                    // to.
                    notificationManager.notify(notiId, bigTextStyle.build());
                }
            }else{
                try{URL url; if (data.get("imageUrl").indexOf ( "http" ) >= 0) url = new URL( data.get("imageUrl") ); else url = new URL("https://www.push-images.example" + data.get("imageUrl"));
                    try (InputStream in = url.openConnection().getInputStream()) { bitmap = BitmapFactory.decodeStream(in); }
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle (notificationBuilder);
                    bigPictureStyle.bigPicture ( bitmap ).setBigContentTitle( data.get ( "contentTitle" ) ).setSummaryText( data.get ( "message" ) );
                    if(!"Y".equals(isChatting) || !"Y".equals(isChat)) {
                        notificationManager.notify(notiId, bigPictureStyle.build());
                    }
                }catch (Exception e){ e.printStackTrace ();
                    // 이미지를 받지 못해도 알림은 글로만 띄운다
                    if(!"Y".equals(isChatting) || !"Y".equals(isChat)) notificationManager.notify(notiId, notificationBuilder.build());
                }
            }
        }

        // The bitmap is freed only after every notify call that uses it has run.
        if(bitmap != null)bitmap.recycle();

        // For a chat message while "IsChatting" is "Y", the payload goes out as a broadcast
        // limited to this package. The return skips the web forwarding, the alert screen and the
        // server receipt, even when messageType is "1".
        if("Y".equals(isChatting) && "Y".equals(isChat)) {
            //채팅 브로드 캐스트
            Intent msgIntent = new Intent(  "kr.co.evriren.evriren.chat_refresh");
            msgIntent.putExtra("Title" , data.get ( "contentTitle" ));
            msgIntent.putExtra("Message" , data.get ( "message" ));
            msgIntent.putExtra("SeqNo" , data.get ( "seqNo" ));
            msgIntent.putExtra("ImageUrl" , data.get ( "imageUrl" ));
            msgIntent.putExtra("MsgPath" , data.get ( "msgPath" ));
            msgIntent.putExtra("PushType" , data.get ( "pushType" ));
            msgIntent.putExtra("IsChat" , isChat);
            msgIntent.putExtra("CustomNo" , data.get ( "customNo" ));
            msgIntent.putExtra("NotiId" , String.valueOf(notiId));
            msgIntent.setPackage(getPackageName());
            sendBroadcast(msgIntent);
            return;
        }else {
            // Only non-chat messages are forwarded to the web layer; chat messages go no further
            // here.
            if (!"Y".equals(isChat)) sendReceiveInfoToWeb(data);
            //push type check
            String pushType = data.get("pushType");
            // pushType "1" also opens MessageAlert straight away with the same payload and the
            // notification id, on top of the posted notification.
            if ("1".equals(pushType)) {
                //1:alert type
                Intent popupIntent = new Intent(this, MessageAlert.class);
                popupIntent.putExtra("Title", data.get("contentTitle"));
                popupIntent.putExtra("Message", data.get("message"));
                popupIntent.putExtra("SeqNo", data.get("seqNo"));
                popupIntent.putExtra("ImageUrl", data.get("imageUrl"));
                popupIntent.putExtra("MsgPath", data.get("msgPath"));
                popupIntent.putExtra("PushType", data.get("pushType"));
                popupIntent.putExtra("IsChat", isChat);
                popupIntent.putExtra("CustomNo", data.get("customNo"));
                popupIntent.putExtra("NotiId", String.valueOf(notiId));
                // NEW_TASK is needed because the activity starts from a service context.
                popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(popupIntent);
            }
        }

        //수신가 메시지이면 수신처리
        if("1".equals(msgType)){
            // Only messages with messageType "1" that did not take the chat refresh path are
            // acknowledged to the server.
            sendReceiveInfo(data.get("seqNo"));
        }
    }

    // 버전별 아이콘 설정
    private int getSmallIconRes() {
        // API 21 and later use the ic_noti icon; older versions fall back to the launcher icon.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_noti : R.mipmap.ic_launcher;
    }

    // 푸시 수신 정보를 서버로 전송
    public void sendReceiveInfo(String seqNo){
        // A new API client and service are created on every call.
        ServiceAPI apiService = new ApiClient(this).createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        // The device UUID and the message sequence number are sent as the two text parts of a
        // multipart request.
        RequestBody deviceId = RequestBody.create ( MediaType.parse ( "multipart/form-data" ), deviceInfo.getDeviceUuid ().toString ());
        RequestBody queId = RequestBody.create ( MediaType.parse ( "multipart/form-data" ), seqNo);
        Call<ReceiveData> receiveCall = apiService.receivePushMessage (deviceId,queId);
        // enqueue runs the request asynchronously, so this method returns before the server
        // answers.
        receiveCall.enqueue ( new Callback<ReceiveData> () {
            @Override
            public void onResponse(@NonNull Call<ReceiveData> call, @NonNull Response<ReceiveData> response) {
                ReceiveData receiveData = response.body ();
                if(receiveData != null) {
                    String  jsonResult = receiveData.getResult();
                    if ("Y".equals ( jsonResult )) {
                    }
                }
            }
            @Override
            public void onFailure(@NonNull Call<ReceiveData> call, @NonNull Throwable t) {
                // A transport failure is only logged; the receipt is not retried.
                AppHelper.PrintLogInfo("sendReceiveInfo error:"+t.getMessage());
            }
        } );
    }

    /**
     * Broadcasts the push payload, limited to this app's package, without the IsChat and NotiId
     * extras that the chat refresh and alert intents carry.
     */
    public void sendReceiveInfoToWeb(Map<String, String> data){
        Intent msgIntent = new Intent("kr.co.evriren.evriren.send_web");
        msgIntent.putExtra("Title" , data.get ( "contentTitle" ));
        msgIntent.putExtra("Message" , data.get ( "message" ));
        msgIntent.putExtra("SeqNo" , data.get ( "seqNo" ));
        msgIntent.putExtra("ImageUrl" , data.get ( "imageUrl" ));
        msgIntent.putExtra("MsgPath" , data.get ( "msgPath" ));
        msgIntent.putExtra("PushType" , data.get ( "pushType" ));
        msgIntent.putExtra("CustomNo" , data.get ( "customNo" ));
        msgIntent.setPackage(getPackageName());
        sendBroadcast(msgIntent);
    }
}
