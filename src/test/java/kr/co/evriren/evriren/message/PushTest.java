/*
 * Feeds data messages to MyFirebaseMessagingService and opens MessageAlert. It checks the
 * notifications posted, the popup and chat broadcasts, the intents a tap sends, token handling,
 * and receipts reported to the server in the inherited server field. push() turns alternating
 * key/value strings into a RemoteMessage, hands it to a fresh service instance and idles the main
 * looper so posted work lands before the asserts. Preferences set through AppHelper steer each
 * branch. tearDown drops Firebase state so one test's app and tokens do not carry into the next.
 */
package kr.co.evriren.evriren.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.ServerTest;
import kr.co.evriren.evriren.TestSupport;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.browser.MainWeb;
import kr.co.evriren.evriren.notice.NoticeChatList;
import kr.co.evriren.evriren.notice.NoticeChatting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private String deviceId;

    @Before
    public void setUp() {
        // The server records receipts under this id.
        deviceId = new DeviceInfo(app).getDeviceUuid().toString();
    }

    @After
    public void tearDown() {
        dropFirebase();
    }

    /** Firebase keeps its app (with an earlier test's context) and token store across tests: drop both. */
    private static void dropFirebase() {
        FirebaseApp.getInstance().delete();
        FirebaseInstanceId.clearInstancesForTest();
    }

    private void push(String... keyValues) {
        Bundle b = new Bundle();
        // Keys sit at even indexes with their values right after them; an odd count would read
        // past the end of the array.
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tapIntent(Notification n) {
        // The shadow keeps the intent the PendingIntent was built from, so a tap can be checked
        // without sending it.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushPostsNotificationOpensPopupReportsReceiptAndReachesMainWeb() throws Exception {
        TestSupport.signApp();
        // MainWeb is running first so the push can reach its WebView, with signApp called before
        // it as in the other MainWeb tests.
        WebView webView = Robolectric.buildActivity(MainWeb.class).setup().get().findViewById(R.id.webView);
        // 73 characters of x: a new char array holds only NUL characters, and each one is
        // replaced.
        String longText = new String(new char[73]).replace('\0', 'x');
        push("contentTitle", "T", "message", longText, "seqNo", "2", "imageUrl", server.url() + "files/banner.png",
                "msgPath", "", "pushType", "1", "isChat", "N", "customNo", "7'7", "messageType", "1");

        // One message gives two notifications: the message itself and a group summary with id
        // 3002.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        assertTrue((shadowOf(nm).getNotification(3002).flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        Notification n = shadowOf(nm).getAllNotifications().get(1);
        assertEquals("4721", n.getChannelId());
        // For this 73-character message the notification shows the message_push_help text, while
        // the popup below still gets the whole message.
        assertEquals(app.getString(R.string.message_push_help), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The image at imageUrl was fetched from the server and attached as the big picture.
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = tapIntent(n);
        assertEquals(MainWeb.class.getName(), tap.getComponent().getClassName());
        // With msgPath empty, the tap opens the site home.
        assertEquals("https://www.mobile-site.example", tap.getStringExtra("target_url"));
        assertEquals("message", tap.getStringExtra("from"));
        assertEquals("2", tap.getStringExtra("seq_no"));

        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageAlert.class.getName(), popup.getComponent().getClassName());
        assertEquals(longText, popup.getStringExtra("Message"));
        // the page gets CustomNo as one whole string, quote and all
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().endsWith("checkOnNotice(\"7'7\");"));
        // Receipt of seqNo 2 reaches the server for this device.
        TestSupport.waitFor(() -> server.isReceived(2, deviceId));
    }

    @Test
    public void pushWithoutMessageStillNotifiesAndReportsReceipt() throws Exception {
        // No message, image or pushType, yet both notifications are posted and the receipt is
        // reported.
        push("contentTitle", "T", "seqNo", "1", "isChat", "N", "messageType", "1");
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        TestSupport.waitFor(() -> server.isReceived(1, deviceId));
    }

    @Test
    public void pushRefusedOrChatting() {
        // PushYn set to N suppresses everything: no notification, popup or broadcast.
        AppHelper.SetSharedPreferences(app, "PushYn", "N");
        push("contentTitle", "T", "message", "m", "seqNo", "1", "pushType", "1", "isChat", "N");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        AppHelper.SetSharedPreferences(app, "PushYn", "Y");
        // While IsChatting is Y, a chat message is broadcast as chat_refresh with its text instead
        // of being notified.
        AppHelper.SetSharedPreferences(app, "IsChatting", "Y");
        push("contentTitle", "T", "message", "hi", "seqNo", "1", "isChat", "Y");
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        Intent chat = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("kr.co.evriren.evriren.chat_refresh", chat.getAction());
        assertEquals("hi", chat.getStringExtra("Message"));

        AppHelper.SetSharedPreferences(app, "IsChatting", "N");
        AppHelper.SetSharedPreferences(app, "ProfileNickName", "me");
        AppHelper.SetSharedPreferences(app, "ProfileImagePath", "/p.png");
        AppHelper.SetSharedPreferences(app, "ClientAdminID", "evriren_admin");
        // Away from the chat screen, the same message is notified under id 3001, and the tap opens
        // NoticeChatting with ClientAdminID as target_user_id.
        push("contentTitle", "T", "message", "hi", "seqNo", "1", "isChat", "Y");
        Notification n = shadowOf(nm).getNotification(3001);
        assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = tapIntent(n);
        assertEquals(NoticeChatting.class.getName(), tap.getComponent().getClassName());
        assertEquals("evriren_admin", tap.getStringExtra("target_user_id"));
    }

    @Test
    public void newTokenFromFirebaseIsStoredAndBroadcastOnlyWhenNew() {
        AppHelper.SetSharedPreferences(app, "my_token", "tok-2");
        // A token equal to my_token is ignored: new_token stays empty and nothing is broadcast.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-2");
        assertEquals("", AppHelper.GetSharedPreferences(app, "new_token"));
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        AppHelper.SetSharedPreferences(app, "my_token", "tok-1");
        // A different token is stored as new_token and broadcast as token_refresh.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("tok-2");
        assertEquals("tok-2", AppHelper.GetSharedPreferences(app, "new_token"));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        Intent b = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("kr.co.evriren.evriren.token_refresh", b.getAction());
        assertEquals("tok-2", b.getStringExtra("token"));
    }

    private ActivityController<MessageAlert> alert(String imageUrl, String isChat) {
        // NotiId names the notification the alert cancels when ivGo is tapped.
        Intent i = new Intent(app, MessageAlert.class).putExtra("Title", "T").putExtra("Message", "M").putExtra("SeqNo", "3")
                .putExtra("ImageUrl", imageUrl).putExtra("MsgPath", "https://www.mobile-site.example/notice/3")
                .putExtra("PushType", "1").putExtra("IsChat", isChat).putExtra("NotiId", "2005");
        return Robolectric.buildActivity(MessageAlert.class, i).setup();
    }

    @Test
    public void messageAlertShowsReportsViewsAndHoldsWakeLock() throws Exception {
        // Posted first so that its removal after ivGo can be observed.
        nm.notify(2005, new Notification());
        ActivityController<MessageAlert> c = alert(server.url() + "files/banner.png", "N");
        MessageAlert a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvTitle).getVisibility());
        assertEquals("M", ((TextView) a.findViewById(R.id.tvContents)).getText().toString());
        // A non-empty ImageUrl shows the image layer and loads the picture.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layerImage1).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.ivImage)).getDrawable());
        // The alert holds a wake lock while shown, and the destroy step below releases it.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        TestSupport.waitFor(() -> server.isReceived(3, deviceId));

        // ivGo cancels the notification, opens MainWeb on MsgPath marked as from message, and
        // finishes the alert.
        a.findViewById(R.id.ivGo).performClick();
        assertEquals(null, shadowOf(nm).getNotification(2005));
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(MainWeb.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.mobile-site.example/notice/3", web.getStringExtra("target_url"));
        assertEquals("message", web.getStringExtra("from"));
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void messageAlertChatWithoutImageAndClose() {
        // With the profile nickname equal to ClientAdminID, ivGo on a chat alert opens
        // NoticeChatList.
        AppHelper.SetSharedPreferences(app, "ProfileNickName", "evriren_admin");
        AppHelper.SetSharedPreferences(app, "ProfileImagePath", "/p.png");
        AppHelper.SetSharedPreferences(app, "ClientAdminID", "evriren_admin");
        MessageAlert a = alert("", "Y").get();
        // A chat alert hides the title, and with an empty ImageUrl the image layer too, and limits
        // the text to 4 lines.
        assertEquals(View.GONE, a.findViewById(R.id.tvTitle).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layerImage1).getVisibility());
        assertEquals(4, ((TextView) a.findViewById(R.id.tvContents)).getMaxLines());
        a.findViewById(R.id.ivGo).performClick();
        assertEquals(NoticeChatList.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        MessageAlert b = alert("", "N").get();
        // Both ivClose and layerClose just finish the alert.
        b.findViewById(R.id.ivClose).performClick();
        assertTrue(b.isFinishing());
        MessageAlert d = alert("", "N").get();
        d.findViewById(R.id.layerClose).performClick();
        assertTrue(d.isFinishing());
    }
}
