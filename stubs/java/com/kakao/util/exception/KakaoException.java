/*
 * Stand-in for the Kakao sign-in SDK (not served by any registry): the error a failed sign-in
 * hands to ISessionCallback.onSessionOpenFailed.
 */
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
