/*
 * Declares the hospital server's endpoints as Retrofit calls, each path resolved against the base
 * URL ApiClient builds and sent with the token header its interceptor adds. GET methods pass their
 * arguments as query parameters, and methods marked FormUrlEncoded post them as form fields. Most
 * answers use the BaseResult envelope; the QR-code and marquee calls decode their own types.
 */
package com.midavia.ehospital.data.api;

import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.chat.ConsultDetailsInfo;
import com.midavia.ehospital.data.model.chat.ConsultInfo;
import com.midavia.ehospital.data.model.home.HomeGroupListInfo;
import com.midavia.ehospital.data.model.home.HomeMarqueeInfo;
import com.midavia.ehospital.data.model.home.UniAppVersionInfo;
import com.midavia.ehospital.data.model.me.AgreementServiceResponse;
import com.midavia.ehospital.data.model.me.AppVersionUpdateInfo;
import com.midavia.ehospital.data.model.me.BallUnreadInfo;
import com.midavia.ehospital.data.model.me.MeFunctionListResponse;
import com.midavia.ehospital.data.model.me.MsgListInfo;
import com.midavia.ehospital.data.model.me.PatientInfo;
import com.midavia.ehospital.data.model.me.QrCodeResponse;
import com.midavia.ehospital.data.model.me.RemindConfigurationInfo;
import com.midavia.ehospital.data.model.me.ServiceAgreementUpdateResponse;
import com.midavia.ehospital.data.model.me.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/** The hospital server's endpoints behind ApiClient. */
interface ApiService {

    /**
     * Paths have no leading slash, so they append to the base URL's path instead of replacing it;
     * this relies on the trailing slash ApiClient adds.
     */
    @GET("agreement/get")
    Call<BaseResult<AgreementServiceResponse>> getAgreement(@Query("code") String code);

    @GET("agreement/update")
    Call<BaseResult<ServiceAgreementUpdateResponse>> getAgreementUpdate(@Query("hospitalId") String hospitalId);

    /**
     * The raw BaseResult type gives Gson no type for data, so data arrives as whatever Gson builds
     * for untyped JSON: a map, list, string, number or boolean.
     */
    @FormUrlEncoded
    @POST("agreement/agree")
    Call<BaseResult> agreeServiceAgreement(@Field("hospitalId") String hospitalId, @Field("serviceType") String serviceType);

    /**
     * FormUrlEncoded needs at least one Field; a null argument leaves that field out of the body.
     */
    @FormUrlEncoded
    @POST("sms/send")
    Call<BaseResult> sendSmsCode(@Field("type") int type, @Field("phone") String phone, @Field("captcha") String captcha);

    @FormUrlEncoded
    @POST("sms/verify")
    Call<BaseResult> verifyCode(@Field("type") int type, @Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("user/register")
    Call<BaseResult> register(@Field("phone") String phone, @Field("password") String password, @Field("code") String code);

    /**
     * The parameter order matches ApiClient.resetPassword's arguments: new password, code, then
     * confirmation.
     */
    @FormUrlEncoded
    @POST("user/resetPassword")
    Call<BaseResult> resetPassword(@Field("phone") String phone, @Field("password") String password,
                                   @Field("code") String code, @Field("confirmPassword") String confirmPassword);

    @FormUrlEncoded
    @POST("user/loginByCode")
    Call<BaseResult<UserInfo>> loginByCode(@Field("phone") String phone, @Field("code") String code, @Field("type") int type);

    @FormUrlEncoded
    @POST("user/loginByPassword")
    Call<BaseResult<UserInfo>> loginByPassword(@Field("phone") String phone, @Field("password") String password,
                                               @Field("captcha") String captcha);

    @GET("user/info")
    Call<BaseResult<UserInfo>> getUserInfo();

    @FormUrlEncoded
    @POST("user/update")
    Call<BaseResult> updateProfile(@Field("birthday") String birthday, @Field("sex") String sex, @Field("nickname") String nickname);

    /**
     * A Part without a name must be a MultipartBody.Part, which carries its own form name and file
     * name, so the caller builds the whole part.
     */
    @Multipart
    @POST("user/avatar")
    Call<BaseResult> uploadHeadImage(@Part MultipartBody.Part file);

    @FormUrlEncoded
    @POST("user/changePhone")
    Call<BaseResult> changePhone(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("user/changePassword")
    Call<BaseResult> changePassword(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPassword);

    @FormUrlEncoded
    @POST("user/cancel")
    Call<BaseResult> submitCancelReason(@Field("reason") String reason);

    @FormUrlEncoded
    @POST("feedback/submit")
    Call<BaseResult> submitFeedback(@Field("content") String content);

    /**
     * Decoded straight into QrCodeResponse, so its fields sit at the top level of the JSON.
     */
    @GET("share/qrcode")
    Call<QrCodeResponse> getShareQrCode();

    @GET("app/version")
    Call<BaseResult<AppVersionUpdateInfo>> checkVersionUpdate(@Query("versionCode") int versionCode);

    /**
     * Same Java name as the overload below but a different path; the parameter list picks which
     * one runs.
     */
    @GET("message/page")
    Call<BaseResult<MsgListInfo>> getMessageList(@Query("page") int page, @Query("size") int size,
                                                 @Query("status") String status, @Query("hospitalId") String hospitalId);

    @GET("message/list")
    Call<BaseResult<MsgListInfo>> getMessageList(@Query("status") String status, @Query("msgType") String msgType);

    @FormUrlEncoded
    @POST("message/delete")
    Call<BaseResult> deleteMessage(@Field("id") String id);

    /**
     * No form annotation and no body parameter, so the POST goes out with an empty body.
     */
    @POST("message/readAll")
    Call<BaseResult> markAllMessagesRead();

    @FormUrlEncoded
    @POST("message/read")
    Call<BaseResult> markMessageRead(@Field("id") String id);

    @GET("remind/get")
    Call<BaseResult<RemindConfigurationInfo>> getRemindSetting();

    @FormUrlEncoded
    @POST("remind/update")
    Call<BaseResult> updateRemindSetting(@Field("consultRemind") int consultRemind, @Field("clinicRemind") int clinicRemind);

    @GET("uniapp/info")
    Call<BaseResult<UniAppVersionInfo>> getUniAppInfo(@Query("funcName") String funcName);

    @GET("uniapp/list")
    Call<BaseResult<List<UniAppVersionInfo>>> getUniAppList();

    @GET("function/groups")
    Call<BaseResult<List<HomeGroupListInfo.GroupListBean>>> getGroupList(@Query("type") String type);

    /**
     * Another answer decoded without the envelope.
     */
    @GET("marquee/list")
    Call<HomeMarqueeInfo> getMarqueeList(@Query("type") int type, @Query("position") String position);

    /**
     * The user id is sent in the query string, besides the token header.
     */
    @GET("aiguide/url")
    Call<BaseResult> getAiGuideUrl(@Query("userId") String userId);

    @GET("ball/unread")
    Call<BaseResult<BallUnreadInfo>> getBallUnread();

    @GET("me/functions")
    Call<BaseResult<List<MeFunctionListResponse>>> getMeFunctionList(@Query("type") String type);

    /**
     * Declared with ArrayList, so Gson builds an ArrayList for data.
     */
    @GET("patient/list")
    Call<BaseResult<ArrayList<PatientInfo>>> getPatientList();

    /**
     * consultId is sent as a query value; getConsultDetails takes the same id on another path.
     */
    @GET("consult/info")
    Call<BaseResult<ConsultInfo>> getConsultInfo(@Query("consultId") String consultId);

    @GET("consult/details")
    Call<BaseResult<ConsultDetailsInfo>> getConsultDetails(@Query("consultId") String consultId);
}
