/*
 * Stand-in for the Kakao sign-in SDK (not served by any registry): what Session tells its
 * callbacks when a sign-in ends.
 */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
