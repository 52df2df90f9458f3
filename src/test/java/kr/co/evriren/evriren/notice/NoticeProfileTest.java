/*
 * Runs the chat profile flow on the notice settings screen: picker result, crop, nickname, upload,
 * and restoring the profile after app data is cleared. The first test hands results back to the
 * activity's startActivityForResult calls itself. The second walks the save button's checks in
 * order: image, then nickname, then the server's refusal of a taken nickname.
 */
package kr.co.evriren.evriren.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.nguyenhoanglam.imagepicker.model.Image;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import kr.co.evriren.evriren.R;
import kr.co.evriren.evriren.ServerTest;
import kr.co.evriren.evriren.TestSupport;
import kr.co.evriren.evriren.Util.AppHelper;
import kr.co.evriren.evriren.Util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The chat profile on NoticeMain (picked, cropped image and nickname). */
@RunWith(RobolectricTestRunner.class)
public class NoticeProfileTest extends ServerTest {
    private static String pref(String key) {
        return AppHelper.GetSharedPreferences(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void pickedAndCroppedImageWithNicknameIsRegisteredUploadedAndLaterRestored() throws Exception {
        // A fixed ANDROID_ID keeps the device UUID the same across the data clear below, so the
        // server still knows this device afterwards.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e1b2d4e6f");
        NoticeMain activity = Robolectric.setupActivity(NoticeMain.class);
        String device = new DeviceInfo(activity).getDeviceUuid().toString();
        EditText nickname = activity.findViewById(R.id.nickname);
        nickname.setText("nick");
        activity.findViewById(R.id.image).performClick();

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(100, picker.requestCode);
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40×30 PNG is written so that the crop screen gets a file it can decode.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<Image> images = new ArrayList<>();
        images.add(new Image(picked.getPath()));
        // The picker returns its images in the ImagePickerImages extra, and the app must answer by
        // starting the crop screen.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImagePickerImages", images));

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The crop screen is only created, and the result it set then is returned under the crop
        // request code.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadow.receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);

        // The stored path is the crop output's path, not the picked file's path.
        assertEquals(CropImage.getActivityResult(cropped).getUri().getPath(), pref("ProfileImagePath"));
        // Registration and upload finish in the background, and the nickname field is locked once
        // they succeed.
        TestSupport.waitFor(() -> server.profileImage("nick") != null && !nickname.isEnabled());
        assertEquals("nick", server.userOf(device));
        assertEquals("nick", pref("LastLoginID"));
        assertEquals("nick", pref("ProfileNickName"));
        assertEquals(View.GONE, activity.findViewById(R.id.fab_save).getVisibility());

        // A data clear (same ANDROID_ID); only the test's ApiUrl comes back
        activity.getSharedPreferences(activity.getPackageName(), 0).edit().clear().commit();
        // ApiUrl is put back so that the new screen reaches the test server again.
        AppHelper.SetSharedPreferences(activity, "ApiUrl", server.url());
        NoticeMain again = Robolectric.setupActivity(NoticeMain.class);
        TestSupport.waitFor(() -> "nick".equals(pref("ProfileNickName")));
        // The server returns the relative path of its first stored profile file, and the app keeps
        // it as an absolute address under a fixed host rather than under server.url().
        assertEquals("https://www.service-host.example/files/profile/1.png", pref("ProfileImagePath"));
        // The input shows the nickname as the server sends it, with its "※" prefix
        assertEquals("※nick", ((EditText) again.findViewById(R.id.nickname)).getText().toString());
        assertFalse(again.findViewById(R.id.nickname).isEnabled());
    }

    @Test
    public void saveNeedsImageAndNicknameAndShowsTheServersRefusal() throws Exception {
        // Another device already holds this nickname, so saving it from this device must be
        // refused.
        server.registerDevice("another-device", "nick");
        NoticeMain activity = Robolectric.setupActivity(NoticeMain.class);
        activity.findViewById(R.id.fab_save).performClick();
        // The image is checked before the nickname.
        assertEquals(activity.getString(R.string.regist_image), NoticeMainTest.dialogText());

        // an image restored from the server, nickname still to be given; what is no image file decodes to null, as on a device
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AppHelper.SetSharedPreferences(activity, "ProfileImagePath", "https://www.service-host.example/files/profile/1.png");
        NoticeMain second = Robolectric.setupActivity(NoticeMain.class);
        second.findViewById(R.id.fab_save).performClick();
        // With an image path present, the next check is the nickname.
        assertEquals(activity.getString(R.string.regist_nickname), NoticeMainTest.dialogText());

        ((EditText) second.findViewById(R.id.nickname)).setText("nick");
        second.findViewById(R.id.fab_save).performClick();
        // The server refuses a nickname that another device holds, and the app then shows
        // profile_reg_error1 and stores no login id.
        TestSupport.waitFor(() -> NoticeMainTest.dialogText().equals(activity.getString(R.string.profile_reg_error1)));
        assertEquals("", pref("LastLoginID"));
        // This device stays without a user on the server.
        assertEquals(null, server.userOf(new DeviceInfo(activity).getDeviceUuid().toString()));

        // another nickname is accepted; the image already on the server is not uploaded again
        ((EditText) second.findViewById(R.id.nickname)).setText("nick2");
        second.findViewById(R.id.fab_save).performClick();
        TestSupport.waitFor(() -> "nick2".equals(pref("ProfileNickName")));
        assertEquals("nick2", server.userOf(new DeviceInfo(activity).getDeviceUuid().toString()));
    }
}
