/*
 * Checks the three rows of the notice settings screen. The push row confirms in a dialog and then
 * saves the opposite value on the server, in preferences and in its icon. The received row opens
 * the notice list. The chat row needs a profile and then leads a user to the admin's chat and the
 * admin to the conversation list. Rows are reached through a forced layout pass, and dialogs
 * through the latest one Robolectric recorded.
 */
package kr.co.evriren.evriren.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.ServerTest;
import kr.co.evriren.evriren.TestSupport;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The notice settings screen, as MainWeb's setPushAlert opens it. */
@RunWith(RobolectricTestRunner.class)
public class NoticeMainTest extends ServerTest {
    static View row(NoticeMain activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out at a fixed 480×800 creates the view holders without a window.
        // The view returned is the lyt_parent child, which the tests tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt_parent);
    }

    static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // This returns "" before any dialog exists, so waitFor conditions can poll it without a
        // null check.
        return dialog == null ? "" : dialog.getContentView().getText().toString();
    }

    static int pushImage(NoticeMain activity) {
        // The icon is identified by the resource its drawable was created from.
        return shadowOf(((ImageView) row(activity, 0).findViewById(R.id.push)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pushRowSavesTheOtherValueAndReceivedRowOpensTheList() throws Exception {
        NoticeMain activity = Robolectric.setupActivity(NoticeMain.class);
        String device = new DeviceInfo(activity).getDeviceUuid().toString();
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // Push starts on, as stored for the device until it is changed.
        assertEquals(R.drawable.checked, pushImage(activity));

        row(activity, 0).performClick();
        TestSupport.waitFor(() -> dialogText().startsWith(activity.getString(R.string.message_alert_positive)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        TestSupport.waitFor(() -> dialogText().equals(activity.getString(R.string.change_ok)));
        assertEquals("N", server.pushOf(device));
        assertEquals("N", AppHelper.GetSharedPreferences(activity, "PushYn"));
        assertEquals(R.drawable.unchecked, pushImage(activity));

        row(activity, 1).performClick();
        assertEquals(NoticeReceiveList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatRowNeedsAProfileThenOpensTheChatForAUserAndTheListForTheAdmin() {
        NoticeMain activity = Robolectric.setupActivity(NoticeMain.class);
        row(activity, 2).performClick();
        // Without a profile image the row only shows this dialog and starts nothing.
        assertEquals(activity.getString(R.string.regist_image), dialogText());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        AppHelper.SetSharedPreferences(activity, "ProfileImagePath", activity.getCacheDir() + "/p.png");
        AppHelper.SetSharedPreferences(activity, "ProfileNickName", "nick");
        AppHelper.SetSharedPreferences(activity, "ClientAdminID", server.adminId());
        // Preferences are read when the screen is set up, so a new activity is built after each
        // change.
        activity = Robolectric.setupActivity(NoticeMain.class);
        row(activity, 2).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeChatting.class.getName(), chat.getComponent().getClassName());
        assertEquals(server.adminId(), chat.getStringExtra("target_user_id"));

        AppHelper.SetSharedPreferences(activity, "IsClientAdmin", "Y");
        activity = Robolectric.setupActivity(NoticeMain.class);
        row(activity, 2).performClick();
        // The conversation list is matched by the end of its class name.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith(".NoticeChatList"));
    }
}
