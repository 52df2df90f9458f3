/*
 * Stand-in for the Kakao sign-in SDK (not served by any registry): the way of signing in that
 * Session.open() is asked for. Only the KakaoTalk app is used here.
 */
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
