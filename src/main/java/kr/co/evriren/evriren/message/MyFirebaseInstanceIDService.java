/*
 * Receives token refreshes from Firebase Instance ID, logs the new token and passes it to
 * saveNewToken. saveNewToken compares the token with the stored "my_token". When they differ, or
 * nothing is stored, it saves the token as "new_token" and broadcasts it under the token_refresh
 * action.
 */
package kr.co.evriren.evriren.message;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import kr.co.evriren.evriren.Util.AppHelper;

public class MyFirebaseInstanceIDService  extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AppHelper.PrintLogInfo("Refreshed token: " + refreshedToken);
        saveNewToken(this, refreshedToken);
    }

    /** Also called from MyFirebaseMessagingService.onNewToken, where Firebase hands a new token. */
    static void saveNewToken(Context context, String token) {
        // 토큰 저장 변경 처리
        String my_token = AppHelper.GetSharedPreferences(context, "my_token");

        // A blank stored value always triggers the update. A matching token causes nothing to be
        // written or sent. my_token is only read here, so each call with a different token repeats
        // the save and the broadcast.
        if ("".equals(my_token) || !token.equals(my_token)) {
            AppHelper.SetSharedPreferences(context, "new_token", token);
            // Receivers registered for this action get the token in the "token" extra.
            Intent pushIntent = new Intent("kr.co.evriren.evriren.token_refresh");
            pushIntent.putExtra("token", token);
            context.sendBroadcast(pushIntent);
        }
    }
}
