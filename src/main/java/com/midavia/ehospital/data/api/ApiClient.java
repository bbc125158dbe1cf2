/*
 * Sends requests to the hospital server through one OkHttp client and a Retrofit instance built
 * from AppConfig's base URL, and turns each ApiService call into calls on a ResultCallback. Each
 * public method asks service() for the current ApiService, builds the call and passes it to
 * enqueue, which files it under the caller's tag before sending. Every request on this client
 * passes the interceptor, which adds the stored login token and posts a 403 on EventBus before the
 * answer reaches the callback. The tag map is shared between the network callbacks and cancel, so
 * it is only touched under its own lock; the Retrofit and service pair is guarded by the instance
 * lock.
 */
package com.midavia.ehospital.data.api;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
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

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Every request to the hospital server. Callbacks run on the main thread: onSuccess with the
 * decoded answer or onError, then onFinish; calls made with a tag are dropped by cancel(tag).
 */
public final class ApiClient {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    private final Gson gson = new Gson();
    /**
     * Maps a caller's tag to its calls still in flight; a list is removed once it empties, so a
     * tag with nothing pending has no entry, and calls without a tag are never stored.
     */
    private final Map<Object, List<Call<?>>> callsByTag = new HashMap<>();
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(chain -> {
                // The token is read from UserLogin on every request, so a login or logout takes
                // effect on the next call without rebuilding the client.
                Request.Builder request = chain.request().newBuilder();
                String token = UserLogin.get().getToken();
                // A null or empty token sends no header at all, rather than an empty one.
                if (!TextUtils.isEmpty(token)) {
                    request.header("token", token);
                }
                Response response = chain.proceed(request.build());
                // The session is gone: HomeActivity logs out on this event.
                if (response.code() == 403) {
                    // The event is a plain String posted on the thread running the request; it
                    // fires for every 403, including the ones enqueue later hands to onSuccess.
                    EventBus.getDefault().post("403");
                }
                return response;
            })
            .build();
    private Retrofit retrofit;
    private ApiService service;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /** Built anew when AppConfig's base URL changes; AppSession shares it. */
    synchronized Retrofit retrofit() {
        // Retrofit rejects a base URL without a trailing slash, so one is added: a base ending in
        // "/api" becomes "/api/", and that form is what is compared below.
        String baseUrl = AppConfig.getBaseUrl();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/";
        }
        // A change of the configured URL rebuilds on the next call, while an unchanged URL keeps
        // reusing the cached instance; the OkHttp client and Gson are kept across rebuilds.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            // Each callback is posted through a new main-looper Handler, and the RxJava2 adapter
            // lets AppSession's interfaces return Observables from this same instance.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            // The service is recreated together with Retrofit so it never points at the old base
            // URL.
            service = retrofit.create(ApiService.class);
        }
        return retrofit;
    }

    /**
     * Shares the instance lock with retrofit(), so the service returned always belongs to the
     * Retrofit built for the current base URL.
     */
    private synchronized ApiService service() {
        retrofit();
        return service;
    }

    /**
     * The tag's list is removed under the lock and the calls are cancelled outside it; a cancelled
     * call's callback returns early, so neither onError nor onFinish is delivered for it. An
     * unknown or null tag finds no entry and does nothing.
     */
    public void cancel(Object tag) {
        List<Call<?>> calls;
        synchronized (callsByTag) {
            calls = callsByTag.remove(tag);
        }
        if (calls != null) {
            for (Call<?> call : calls) {
                call.cancel();
            }
        }
    }

    /**
     * Drops one finished call and, when it was the tag's last, the tag's entry too; with a null
     * tag nothing was stored and nothing happens.
     */
    private void forget(Object tag, Call<?> call) {
        synchronized (callsByTag) {
            List<Call<?>> calls = callsByTag.get(tag);
            if (calls != null && calls.remove(call) && calls.isEmpty()) {
                callsByTag.remove(tag);
            }
        }
    }

    /**
     * The call is registered before it is sent, so a cancel(tag) made right after this method
     * returns already finds it.
     */
    private <T> void enqueue(Call<T> call, final Object tag, final ResultCallback<T> cb) {
        if (tag != null) {
            synchronized (callsByTag) {
                List<Call<?>> calls = callsByTag.get(tag);
                if (calls == null) {
                    calls = new ArrayList<>();
                    callsByTag.put(tag, calls);
                }
                calls.add(call);
            }
        }
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, retrofit2.Response<T> response) {
                // The call is forgotten before the cancel check, so even a cancelled call leaves
                // the map.
                forget(tag, c);
                // A call cancelled while its answer was on the way ends here silently, without
                // onFinish.
                if (c.isCanceled()) {
                    return;
                }
                T expired;
                // A success status with no body, such as 204, which Retrofit delivers with a null
                // body, reaches the last branch; its errorBody is null, so errorMessage falls back
                // to the status text carrying 204.
                if (response.isSuccessful() && response.body() != null) {
                    cb.onSuccess(response.body());
                } else if (response.code() == 403 && (expired = decodeExpired(response, cb)) != null) {
                    cb.onSuccess(expired);
                } else {
                    cb.onError(new SystemException(errorMessage(response)));
                }
                // onFinish follows either outcome, after onSuccess or onError has returned.
                cb.onFinish();
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                forget(tag, c);
                if (c.isCanceled()) {
                    return;
                }
                // IOException covers transport failures such as no network or a timeout and gets
                // the network text; any other throwable gets the parse-failure text. The cause is
                // kept inside the SystemException.
                cb.onError(new SystemException(t instanceof IOException ? "网络连接失败，请检查网络" : "数据解析失败", t));
                cb.onFinish();
            }
        });
    }

    /** A 403 carries the server's envelope (code 403): the screen reads it as any other answer. */
    @SuppressWarnings("unchecked")
    private <T> T decodeExpired(retrofit2.Response<T> response, ResultCallback<T> cb) {
        try {
            // A type is found only when the callback's class extends a parameterized class, e.g.
            // an anonymous new ResultCallback<BaseResult<UserInfo>>() {...} if ResultCallback is a
            // generic class; otherwise the cast throws, the catch returns null and the 403 goes to
            // onError.
            Type type = ((ParameterizedType) cb.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            // A type variable or wildcard is no concrete target for Gson, so the plain envelope is
            // used instead.
            if (!(type instanceof Class) && !(type instanceof ParameterizedType)) {
                type = BaseResult.class;
            }
            // Any exception here, such as a null error body or text that is not JSON, makes the
            // method return null.
            return (T) gson.fromJson(response.errorBody().string(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /** The server's own message when its error answer carries one. */
    private String errorMessage(retrofit2.Response<?> response) {
        try {
            // Decoded as a raw BaseResult and only msg is used, so the shape of data does not
            // matter.
            BaseResult<?> result = gson.fromJson(response.errorBody().string(), BaseResult.class);
            if (result != null && !TextUtils.isEmpty(result.getMsg())) {
                return result.getMsg();
            }
        } catch (Exception ignored) {
            // not an envelope
        }
        // Fallback when the body is missing, is not JSON or has an empty msg; e.g. a 500 answered
        // with an HTML page gives this text with 500.
        return "服务器异常（" + response.code() + "）";
    }

    public void getAgreement(String code, Object tag, ResultCallback<BaseResult<AgreementServiceResponse>> cb) {
        enqueue(service().getAgreement(code), tag, cb);
    }

    public void getAgreementUpdate(String hospitalId, Object tag, ResultCallback<BaseResult<ServiceAgreementUpdateResponse>> cb) {
        enqueue(service().getAgreementUpdate(hospitalId), tag, cb);
    }

    public void agreeServiceAgreement(String hospitalId, String serviceType, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().agreeServiceAgreement(hospitalId, serviceType), tag, cb);
    }

    /** type: 0 register, 2 reset password, 3 change phone, 6 login, 99 cancel the account. */
    public void sendSmsCode(int type, String phone, CodeJSResponse captcha, Object tag, ResultCallback<BaseResult> cb) {
        // The captcha result is sent as JSON text in one form field; a null captcha leaves the
        // field null, and Retrofit leaves null form fields out of the body.
        enqueue(service().sendSmsCode(type, phone, captcha == null ? null : gson.toJson(captcha)), tag, cb);
    }

    public void verifyCode(int type, String phone, String code, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().verifyCode(type, phone, code), tag, cb);
    }

    public void register(String phone, String password, String smsCode, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().register(phone, password, smsCode), tag, cb);
    }

    public void resetPassword(String phone, String newPwd, String smsCode, String confirmPwd, Object tag, ResultCallback<BaseResult> cb) {
        // newPwd is sent as the password field and smsCode as code, in the order ApiService
        // declares.
        enqueue(service().resetPassword(phone, newPwd, smsCode, confirmPwd), tag, cb);
    }

    public void loginByCode(String phone, String code, int type, Object tag, ResultCallback<BaseResult<UserInfo>> cb) {
        enqueue(service().loginByCode(phone, code, type), tag, cb);
    }

    public void loginByPassword(String phone, String password, CodeJSResponse captcha, Object tag, ResultCallback<BaseResult<UserInfo>> cb) {
        // Same captcha handling as sendSmsCode.
        enqueue(service().loginByPassword(phone, password, captcha == null ? null : gson.toJson(captcha)), tag, cb);
    }

    public void getUserInfo(Object tag, ResultCallback<BaseResult<UserInfo>> cb) {
        enqueue(service().getUserInfo(), tag, cb);
    }

    /** An empty value leaves that field as it is. */
    public void updateProfile(String birthday, String sex, String nickname, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().updateProfile(birthday, sex, nickname), tag, cb);
    }

    /** data of the answer: the new avatar URL. */
    public void uploadHeadImage(MultipartBody.Part file, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().uploadHeadImage(file), tag, cb);
    }

    public void changePhone(String phone, String code, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().changePhone(phone, code), tag, cb);
    }

    public void changePassword(String oldPwd, String newPwd, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().changePassword(oldPwd, newPwd), tag, cb);
    }

    public void submitCancelReason(String reason, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().submitCancelReason(reason), tag, cb);
    }

    public void submitFeedback(String content, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().submitFeedback(content), tag, cb);
    }

    public void getShareQrCode(Object tag, ResultCallback<QrCodeResponse> cb) {
        // The answer is decoded straight into QrCodeResponse, not inside a BaseResult.
        enqueue(service().getShareQrCode(), tag, cb);
    }

    /** 200 with the newer version, 204 when versionCode is the latest. */
    public void checkVersionUpdate(int versionCode, Object tag, ResultCallback<BaseResult<AppVersionUpdateInfo>> cb) {
        // A 204 has a null body, so it ends in onError with the status-code text, not in
        // onSuccess.
        enqueue(service().checkVersionUpdate(versionCode), tag, cb);
    }

    /** status "0" unread, "1" read, "" all; the answer's data holds the page. */
    public void getMessageList(int page, int size, String status, String hospitalId, Object tag, ResultCallback<BaseResult<MsgListInfo>> cb) {
        enqueue(service().getMessageList(page, size, status, hospitalId), tag, cb);
    }

    /** The answer's msgList holds the messages of that type. */
    public void getMessageList(String status, String msgType, Object tag, ResultCallback<BaseResult<MsgListInfo>> cb) {
        enqueue(service().getMessageList(status, msgType), tag, cb);
    }

    public void deleteMessage(String id, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().deleteMessage(id), tag, cb);
    }

    /** Marks every message read. */
    public void markAllMessagesRead(Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().markAllMessagesRead(), tag, cb);
    }

    public void markMessageRead(String id, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().markMessageRead(id), tag, cb);
    }

    public void getRemindSetting(Object tag, ResultCallback<BaseResult<RemindConfigurationInfo>> cb) {
        enqueue(service().getRemindSetting(), tag, cb);
    }

    /** 1 on, 0 off. */
    public void updateRemindSetting(int consultRemind, int clinicRemind, Object tag, ResultCallback<BaseResult> cb) {
        enqueue(service().updateRemindSetting(consultRemind, clinicRemind), tag, cb);
    }

    public void getUniAppInfo(String funcName, Object tag, ResultCallback<BaseResult<UniAppVersionInfo>> cb) {
        enqueue(service().getUniAppInfo(funcName), tag, cb);
    }

    public void getUniAppList(Object tag, ResultCallback<BaseResult<List<UniAppVersionInfo>>> cb) {
        enqueue(service().getUniAppList(), tag, cb);
    }

    public void getGroupList(String type, Object tag, ResultCallback<BaseResult<List<HomeGroupListInfo.GroupListBean>>> cb) {
        enqueue(service().getGroupList(type), tag, cb);
    }

    public void getMarqueeList(int type, String position, Object tag, ResultCallback<HomeMarqueeInfo> cb) {
        // Also decoded without the BaseResult envelope.
        enqueue(service().getMarqueeList(type, position), tag, cb);
    }

    /** data of the answer: the AI guide's page URL. */
    public void getAiGuideUrl(String userId, ResultCallback<BaseResult> cb) {
        // Sent without a tag, so no cancel(tag) can stop it and its callback runs whenever the
        // answer arrives.
        enqueue(service().getAiGuideUrl(userId), null, cb);
    }

    public void getBallUnread(Object tag, ResultCallback<BaseResult<BallUnreadInfo>> cb) {
        enqueue(service().getBallUnread(), tag, cb);
    }

    public void getMeFunctionList(String type, Object tag, ResultCallback<BaseResult<List<MeFunctionListResponse>>> cb) {
        enqueue(service().getMeFunctionList(type), tag, cb);
    }

    /** 204 when the user has no patients. */
    public void getPatientList(Object tag, ResultCallback<BaseResult<ArrayList<PatientInfo>>> cb) {
        // Like other 204 answers, the empty case arrives as onError with the status-code text, not
        // as onSuccess with empty data.
        enqueue(service().getPatientList(), tag, cb);
    }

    /** Asked before each message of an online consultation: may the patient send, and how much is left. */
    public void getConsultInfo(String consultId, ResultCallback<BaseResult<ConsultInfo>> cb) {
        // Untagged like getConsultDetails, so cancelling the caller's own tag does not stop it.
        enqueue(service().getConsultInfo(consultId), null, cb);
    }

    public void getConsultDetails(String consultId, ResultCallback<BaseResult<ConsultDetailsInfo>> cb) {
        enqueue(service().getConsultDetails(consultId), null, cb);
    }
}
