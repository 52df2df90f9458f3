/*
 * Loads the received notices in pages of 20 from the test server. It checks that the refresh menu
 * item empties the list at once and reloads it, and it follows the last row into the detail screen
 * and that screen's link into MainWeb. Row 22, the last of 23, is one of the seeded notices, as
 * the detail assertions show.
 */
package kr.co.evriren.evriren.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.ServerTest;
import kr.co.evriren.evriren.TestSupport;
import kr.co.evriren.evriren.Util.DeviceInfo;
import kr.co.evriren.evriren.browser.MainWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Received notices, page by page, and the detail screen. */
@RunWith(RobolectricTestRunner.class)
public class NoticeReceiveListTest extends ServerTest {
    private static int rows(RecyclerView list) {
        // A fixed 480×800 layout pass makes rows exist before the count is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void pagesOf20RefreshAndDetailOpeningTheLinkInMainWeb() throws Exception {
        // 20 notices for this device's user beside the 3 seeded for every device: two pages
        server.registerDevice(new DeviceInfo(RuntimeEnvironment.getApplication()).getDeviceUuid().toString(), "user");
        for (int i = 0; i < 20; i++) {
            HttpURLConnection post = (HttpURLConnection) new URL(server.url() + "sendPush4ClientFromJS").openConnection();
            post.setDoOutput(true);
            post.getOutputStream().write(("app_number=4721&user_id=user&title=T" + i).getBytes());
            // Every post must be accepted, or the list would fall short of 23 rows.
            assertEquals(200, post.getResponseCode());
        }
        NoticeReceiveList activity = Robolectric.setupActivity(NoticeReceiveList.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // 23 rows means that page 1 (20 rows) and page 2 (3 rows) have both arrived.
        TestSupport.waitFor(() -> rows(list) == 23);
        // the scroll listener asks for page 2 as soon as page 1 is laid out; the refresh starts over
        shadowOf(activity).clickMenuItem(R.id.refresh);
        // Refresh empties the list at once, before its own reply arrives.
        assertEquals(0, rows(list));
        assertEquals(0, list.getChildCount());   // no row of the old list is left to tap before the answer
        TestSupport.waitFor(() -> rows(list) == 23);

        list.scrollToPosition(22);
        rows(list);
        // Row 22 is laid out only after the scroll and the layout pass in rows().
        list.findViewHolderForAdapterPosition(22).itemView.findViewById(R.id.lyt_parent).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        NoticeDetailActivity screen = Robolectric.buildActivity(NoticeDetailActivity.class, detail).setup().get();
        assertEquals("설 연휴 배송 안내", ((TextView) screen.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("02/05 10:00", ((TextView) screen.findViewById(R.id.detail_date)).getText().toString());
        assertEquals("연휴 기간에는 배송이 지연될 수 있습니다.", ((TextView) screen.findViewById(R.id.detail_contents)).getText().toString());
        // A notice without an image leaves the image view hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.detail_image).getVisibility());

        screen.findViewById(R.id.detail_link).performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainWeb.class.getName(), web.getComponent().getClassName());
        // The link starts MainWeb marked as coming from a message and carries the notice's
        // address.
        assertEquals("message", web.getStringExtra("from"));
        assertEquals("https://www.mobile-site.example/notice/2", web.getStringExtra("target_url"));
    }
}
