/*
 * Exercises the one-to-one chat screens against the server held by ServerTest: the admin's list of
 * conversations, paging and sending on the chat screen, and a chat push that arrives while that
 * screen is open. Each test signs this device in, seeds chats on the server, builds the activities
 * with Robolectric, and then waits for the adapters to reach exact row counts, because the screens
 * load in the background. The static helpers force layout and drain the main looper, so a row
 * exists before its text is read.
 */
package kr.co.evriren.evriren.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import apiserver.ApiServer;
import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.ServerTest;
import kr.co.evriren.evriren.TestSupport;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.message.MyFirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private String admin;

    @Before
    public void setUp() {
        // The admin id comes from the server, so the id the app gets in ClientAdminID and the one
        // the chats use are the same.
        admin = server.adminId();
    }

    /** This device's user with a profile, as the callers leave it. */
    private void signIn(String user) {
        AppHelper.SetSharedPreferences(app, "ProfileNickName", user);
        AppHelper.SetSharedPreferences(app, "ProfileImagePath", "/files/profile/1.png");
        AppHelper.SetSharedPreferences(app, "ClientAdminID", admin);
        // The server resolves who is asking from the device id, so this mapping is what lets the
        // list and message calls answer for this user.
        server.registerDevice(new DeviceInfo(app).getDeviceUuid().toString(), user);
    }

    private static View row(RecyclerView list, int pos) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out. The list is
        // therefore scrolled there and the looper drained first, and without this the itemView
        // read throws.
        list.scrollToPosition(pos);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static void settle() throws InterruptedException {
        // Sleeping lets background replies arrive and idling then runs what they posted, so an
        // assertion made after this also catches a late or extra reply.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private ActivityController<NoticeChatting> openChat(int rows) throws Exception {
        ActivityController<NoticeChatting> c = Robolectric.buildActivity(NoticeChatting.class,
                new Intent(app, NoticeChatting.class).putExtra("target_user_id", admin)).setup();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        // An exact count is awaited so that each test knows which page or message has arrived.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == rows);
        return c;
    }

    @Test
    public void adminListShowsEachConversationAndOpensIt() throws Exception {
        signIn(admin);
        // Three chats in two conversations give one row per partner, showing the last message in
        // either direction: the admin's reply heads the first conversation.
        server.addChat("kim", admin, "hi");
        server.addChat(admin, "kim", "hello kim");
        server.addChat("※lee", admin, "question");
        RecyclerView list = Robolectric.setupActivity(NoticeChatList.class).findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // The partner with the newest last message comes first, so the ※-prefixed sender, who
        // wrote last, is at 0 and the other is at 1.
        View kim = row(list, 1);
        assertEquals("kim", text(kim, R.id.nickname));
        assertEquals("hello kim", text(kim, R.id.contents));
        View lee = row(list, 0);
        // The ※ prefix on the sender's id is dropped both in the shown nickname and in the
        // target_user_id passed to the chat screen.
        assertEquals("lee", text(lee, R.id.nickname));
        assertEquals("question", text(lee, R.id.contents));
        lee.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NoticeChatting.class.getName(), started.getComponent().getClassName());
        assertEquals("lee", started.getStringExtra("target_user_id"));
    }

    @Test
    public void chattingSendsAndShowsOlderPagesWithoutRepeats() throws Exception {
        signIn("kim");
        for (int i = 1; i <= 25; i++) {
            // Odd numbers go from the admin to this user and even numbers come back, so m1 is
            // received and m2 is sent.
            server.addChat(i % 2 == 0 ? "kim" : admin, i % 2 == 0 ? admin : "kim", "m" + i);
        }
        // A page holds 20, so opening shows the newest 20, m6 to m25, with the oldest first and
        // m25 at position 19.
        NoticeChatting activity = openChat(20).get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("m25", text(row(list, 19), R.id.text_content));
        settle();
        // After settling there are still 20 rows, so opening alone does not fetch the older page.
        assertEquals(20, list.getAdapter().getItemCount());

        EditText input = activity.findViewById(R.id.chat_input);
        View send = activity.findViewById(R.id.chat_send);
        input.setText("  ");
        send.performClick();
        settle();
        // A message of blanks is not sent, and the server still holds 25 chats.
        assertEquals(25, server.chats().size());
        input.setText("hello");
        send.performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Index 25 is the 26th chat, the one just sent, stored as going from this user to the
        // admin.
        ApiServer.Chat sent = server.chats().get(25);
        assertEquals("kim>" + admin + ":hello", sent.from + ">" + sent.to + ":" + sent.text);
        assertEquals("hello", text(row(list, 20), R.id.text_content));
        assertEquals("", input.getText().toString());
        input.setText("again");
        send.performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 22);

        // The older page now overlaps the two messages sent since opening: each shows once
        list.scrollToPosition(0);
        // The server counts page 2 back from the end of the 27 chats it now holds: it ends at 27 −
        // 20 = 7, so it brings m1 to m7. Because m6 and m7 are already shown, 22 + 5 = 27 rows
        // result.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 27);
        // Waiting for at least 27 and then settling before the exact check shows that no duplicate
        // arrives late.
        settle();
        assertEquals(27, list.getAdapter().getItemCount());
        View older = row(list, 0);
        assertEquals("m1", text(older, R.id.text_content));
        assertEquals("m7", text(row(list, 6), R.id.text_content));
        assertTrue(text(older, R.id.text_time).matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        // m1 came from the admin and sits on the left; m2 was sent by this user and sits on the
        // right.
        assertEquals(Gravity.LEFT, ((LinearLayout) older).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((LinearLayout) row(list, 1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void openChatTakesChatPushesLiveAndNoticesLeaving() throws Exception {
        signIn("kim");
        server.addChat(admin, "kim", "hi");
        ActivityController<NoticeChatting> c = openChat(1);
        // The open chat screen marks IsChatting as Y.
        assertEquals("Y", AppHelper.GetSharedPreferences(app, "IsChatting"));

        Bundle push = new Bundle();
        push.putString("isChat", "Y");
        push.putString("contentTitle", admin);
        push.putString("message", "any news?");
        push.putString("seqNo", "7");
        // Calling onMessageReceived directly hands the service the push without Firebase delivery.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        // The push is appended to the open conversation after the first message, and no
        // notification is posted for it.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("any news?", text(row(list, 1), R.id.text_content));
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

        // Pausing alone is enough to set the flag back to N.
        c.pause();
        assertEquals("N", AppHelper.GetSharedPreferences(app, "IsChatting"));
    }
}
