/*
 * Retrofit endpoint declarations, each relative path joined to ApiClient's base URL; calls are
 * created through ApiClient.createService, so the WebView session cookie is attached. Most
 * endpoints are multipart: each @Part name is the form field the server receives, and callers pass
 * text bodies built with type multipart/form-data. checkApp alone posts URL-encoded strings.
 * Arguments are positional, so callers must follow each parameter order.
 */
package kr.co.evriren.evriren.Util;

import kr.co.evriren.evriren.data.ReceiveData;
import kr.co.evriren.evriren.data.ReceiveDataMessage;
import kr.co.evriren.evriren.data.ReceiveNoticeData;
import kr.co.evriren.evriren.data.ReceiveOne2OneData;
import kr.co.evriren.evriren.data.checkAppData;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/* API 서버 호출 목록 (Retrofit) */
public interface ServiceAPI {
    @Multipart
    @POST("saveToken")
    Call<ReceiveData> saveToken(@Part("device_id") RequestBody deviceId, @Part("token") RequestBody token, @Part("model") RequestBody model, @Part("token_refresh") RequestBody tokenRefresh, @Part("app_number") RequestBody appNumber);

    @Multipart
    @POST("receivePushMessage")
    Call<ReceiveData> receivePushMessage(@Part("device_id") RequestBody deviceId, @Part("seq_no") RequestBody seqNo);

    @Multipart
    @POST("checkAdminDevice")
    Call<ReceiveDataMessage> checkAdminDevice(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId);

    @Multipart
    @POST("selectLatestImage")
    Call<ReceiveData> selectLatestImage(@Part("app_number") RequestBody appNumber);

    /**
     * Plain GET on a URL given by the caller; an absolute URL overrides the base URL, and the body
     * is left unparsed for the caller to stream.
     */
    @GET
    Call<ResponseBody> downloadUrl(@Url String url);

    @Multipart
    @POST("sendPush4ClientFromJS")
    Call<ReceiveDataMessage> sendPush4ClientFromJS(@Part("app_number") RequestBody appNumber, @Part("push_seq") RequestBody pushSeq, @Part("user_id") RequestBody userId, @Part("title") RequestBody title, @Part("message") RequestBody message, @Part("url") RequestBody url, @Part("send_type") RequestBody sendType, @Part("custom_no") RequestBody customNo, @Part("url_iphone") RequestBody urlIphone, @Part("url_android") RequestBody urlAndroid);

    /**
     * Unlike the others, these fields are URL-encoded strings rather than multipart parts, so
     * callers pass Java strings directly.
     */
    @FormUrlEncoded
    @POST("checkApp")
    Call<checkAppData> checkApp(@Field("app_number") String appNumber, @Field("device_id") String deviceId, @Field("app_package") String appPackage, @Field("package_name") String packageName, @Field("signature") String signature, @Field("installer") String installer, @Field("install_time") String installTime);

    @Multipart
    @POST("getPush")
    Call<ReceiveDataMessage> getPush(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId);

    @Multipart
    @POST("savePush")
    Call<ReceiveDataMessage> savePush(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId, @Part("push_yn") RequestBody pushYn);

    /**
     * Called by AppHelper.connectDeviceToId with token_refresh fixed to "1"; a response whose
     * result and getInfo(1) are both Y makes that caller remember the user id as LastLoginID.
     */
    @Multipart
    @POST("saveId")
    Call<ReceiveData> saveId(@Part("device_id") RequestBody deviceId, @Part("user_id") RequestBody userId, @Part("app_number") RequestBody appNumber, @Part("token") RequestBody token, @Part("token_refresh") RequestBody tokenRefresh, @Part("is_profile") RequestBody isProfile);

    @Multipart
    @POST("saveProfileImage")
    Call<ReceiveData> saveProfileImage(@Part("device_id") RequestBody deviceId, @Part("user_id") RequestBody userId, @Part("app_number") RequestBody appNumber, @Part("nickname") RequestBody nickname, @Part("image") RequestBody image);

    @Multipart
    @POST("selectProfileInfo")
    Call<ReceiveData> selectProfileInfo(@Part("device_id") RequestBody deviceId, @Part("app_number") RequestBody appNumber);

    @Multipart
    @POST("getNoticeList")
    Call<ReceiveNoticeData> getNoticeList(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId, @Part("count") RequestBody count, @Part("page") RequestBody page);

    // 1:1 상담 (관리자의 대화 목록, 대화 내용, 메시지 보내기)
    @Multipart
    @POST("selectChatList")
    Call<ReceiveOne2OneData> selectChatList(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId);

    /**
     * Used by NoticeChatting with count "20", page 1 for the newest messages and 2 and up for
     * older ones; that caller uses MSG_SRNO as the message id.
     */
    @Multipart
    @POST("selectChatMessage")
    Call<ReceiveOne2OneData> selectChatMessage(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId, @Part("target_user_id") RequestBody targetUserId, @Part("count") RequestBody count, @Part("page") RequestBody page);

    /**
     * NoticeChatting takes the first element of the returned array as the sent message and
     * displays it; an empty array leaves the input text in place.
     */
    @Multipart
    @POST("sendChatMessage")
    Call<ReceiveOne2OneData> sendChatMessage(@Part("app_number") RequestBody appNumber, @Part("device_id") RequestBody deviceId, @Part("target_user_id") RequestBody targetUserId, @Part("message") RequestBody message);
}
