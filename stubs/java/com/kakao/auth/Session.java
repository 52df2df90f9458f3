/*
 * Stand-in for the Kakao sign-in SDK (not served by any registry): the app's one sign-in session.
 * open() asks the KakaoTalk app to log in (an activity for result with ACTION_LOGIN, package
 * com.kakao.talk, REQUEST_CODE); handleActivityResult turns its answer into an open session
 * (RESULT_OK with the refresh token in EXTRA_REFRESH_TOKEN) or a failure for every callback.
 */
package com.kakao.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.kakao.util.exception.KakaoException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {
    public static final String ACTION_LOGIN = "com.kakao.talk.intent.action.LOGIN_STANDIN";
    public static final String KAKAO_TALK_PACKAGE = "com.kakao.talk";
    public static final String EXTRA_REFRESH_TOKEN = "refresh_token";
    public static final int REQUEST_CODE = 0x4b41;

    private static final Session currentSession = new Session();
    private final List<ISessionCallback> callbacks = new CopyOnWriteArrayList<>();
    private String refreshToken;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    // 카카오톡 앱에 로그인을 요청한다. 받을 앱이 없으면 바로 실패를 알린다.
    public void open(AuthType authType, Activity activity) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(KAKAO_TALK_PACKAGE);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            fail("카카오톡 앱을 찾을 수 없습니다 (" + authType + ")");
        }
    }

    // 자기 요청의 결과만 처리하고 true 를 돌려준다.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) return false;
        String token = data == null ? null : data.getStringExtra(EXTRA_REFRESH_TOKEN);
        // The refresh token is taken straight from the result extra and onSessionOpened runs at
        // once, while the Kakao SDK gets an authorization code from KakaoTalk and exchanges it
        // over the network for tokens before it opens the session.
        if (resultCode == Activity.RESULT_OK && token != null && !token.isEmpty()) {
            refreshToken = token;
            for (ISessionCallback callback : callbacks) callback.onSessionOpened();
        } else {
            fail(resultCode == Activity.RESULT_OK ? "refresh token 이 없습니다" : "로그인이 취소되었습니다");
        }
        return true;
    }

    private void fail(String message) {
        refreshToken = null;
        KakaoException exception = new KakaoException(message);
        for (ISessionCallback callback : callbacks) callback.onSessionOpenFailed(exception);
    }
}
