/*
 * Holds the logged-in user's profile in one process-wide object, loaded from a private
 * SharedPreferences file when it is created. Reads go to fields in memory, except the login state,
 * first-use flag and alias number, which read the file directly. Every profile field is written at
 * once through editor(), and clear() wipes memory and file together. init replaces the object, so
 * anything set but not saved is lost when it runs again.
 */
package com.midavia.ehospital.data.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.midavia.ehospital.common.callback.UserInfoCallbacks;
import com.midavia.ehospital.common.exception.SystemException;

import app.im.plus.base.context.AppContext;

/**
 * The logged-in user, kept in SharedPreferences. The chained setters change the values in memory;
 * saveLoginInfo or saveInfo stores them. The first-use flag and the push alias number are stored
 * as soon as they are set and outlive clear().
 */
public final class UserLogin {

    /**
     * Name of the preferences file; every key below lives in it.
     */
    private static final String PREFS = "user_login";
    private static final String FIRST_USE = "first_use";
    private static final String JPUSH_ALIAS_NUM = "jpush_alias_num";
    private static final String TOKEN = "token";

    /**
     * Created lazily by get() or explicitly by init; both are synchronized on the class.
     */
    private static UserLogin instance;

    private final SharedPreferences prefs;
    /**
     * saveInfo posts its write here, so the commit runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean openLogin;
    private String userName;
    private String nickName;
    private String phone;
    private String phoneTm;
    private String userId;
    private String yxToken;
    private String hospitalId;
    private String hospitalName;
    private String token;
    private String headUrl;
    private String birthday;
    private String sex;
    private String defaultOrgCode;
    private String accountNumber;

    /**
     * Copies each stored key into its field, null where absent; init passes only the application
     * context, so the object holds no activity.
     */
    private UserLogin(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        userName = prefs.getString("user_name", null);
        nickName = prefs.getString("nick_name", null);
        phone = prefs.getString("phone", null);
        phoneTm = prefs.getString("phone_tm", null);
        userId = prefs.getString("user_id", null);
        yxToken = prefs.getString("yx_token", null);
        hospitalId = prefs.getString("hospital_id", null);
        hospitalName = prefs.getString("hospital_name", null);
        token = prefs.getString(TOKEN, null);
        headUrl = prefs.getString("head_url", null);
        birthday = prefs.getString("birthday", null);
        sex = prefs.getString("sex", null);
        defaultOrgCode = prefs.getString("default_org_code", null);
        accountNumber = prefs.getString("account_number", null);
    }

    /** (Re)reads the stored user; called when the application starts. */
    public static synchronized void init(Context context) {
        // Replaces any existing instance, discarding values set but not saved.
        instance = new UserLogin(context.getApplicationContext());
    }

    public static synchronized UserLogin get() {
        // Falls back to the app-wide context when nothing has called init yet.
        if (instance == null) {
            init(AppContext.getContext());
        }
        return instance;
    }

    /** True while a login token is stored. */
    public boolean getLoginState() {
        // Reads the file, not the token field: after setToken("x") without a save this still
        // returns false, and after clear() it returns false.
        return !TextUtils.isEmpty(prefs.getString(TOKEN, null));
    }

    /** Stores the values at once. */
    public void saveLoginInfo() {
        // commit blocks the calling thread until the file is written.
        editor().commit();
    }

    /** Stores the values, then calls back on the main thread. */
    public void saveInfo(final UserInfoCallbacks.SaveCallback callback) {
        // The write runs on the main looper after the current task, so it stores the field values
        // held at that moment, not at the call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // commit returns false when the write fails; that is the only path to onError.
                if (editor().commit()) {
                    callback.onSuccess();
                } else {
                    callback.onError(new SystemException("登录信息保存失败"));
                }
            }
        });
    }

    /** Forgets the user; the first-use flag and the push alias number stay. */
    public void clear() {
        // Read before the wipe, because the editor's clear() removes every key in the file.
        boolean firstUse = isFirstUse();
        int aliasNum = getJPushAliasNum();
        userName = nickName = phone = phoneTm = userId = yxToken = null;
        hospitalId = hospitalName = token = headUrl = birthday = sex = null;
        defaultOrgCode = accountNumber = null;
        // SharedPreferences applies clear() before the puts of the same editor, so the two values
        // survive although they are put after clear.
        prefs.edit().clear().putBoolean(FIRST_USE, firstUse).putInt(JPUSH_ALIAS_NUM, aliasNum).commit();
    }

    private SharedPreferences.Editor editor() {
        // Writes every profile field, nulls included; putString with null removes that key, so
        // saving after setHeadUrl(null) deletes the stored avatar URL.
        return prefs.edit()
                .putString("user_name", userName)
                .putString("nick_name", nickName)
                .putString("phone", phone)
                .putString("phone_tm", phoneTm)
                .putString("user_id", userId)
                .putString("yx_token", yxToken)
                .putString("hospital_id", hospitalId)
                .putString("hospital_name", hospitalName)
                .putString(TOKEN, token)
                .putString("head_url", headUrl)
                .putString("birthday", birthday)
                .putString("sex", sex)
                .putString("default_org_code", defaultOrgCode)
                .putString("account_number", accountNumber);
    }

    public boolean isFirstUse() {
        // Defaults to true when never set, so a fresh install counts as first use.
        return prefs.getBoolean(FIRST_USE, true);
    }

    public void setFirstUse(boolean firstUse) {
        prefs.edit().putBoolean(FIRST_USE, firstUse).commit();
    }

    public int getJPushAliasNum() {
        // 0 when never set.
        return prefs.getInt(JPUSH_ALIAS_NUM, 0);
    }

    public void setJPushAliasNum(int num) {
        prefs.edit().putInt(JPUSH_ALIAS_NUM, num).commit();
    }

    /** Set while the login screen or the kicked-out notice is open; kept in memory only. */
    public boolean isOpenLogin() {
        return openLogin;
    }

    public void setOpenLogin(boolean openLogin) {
        this.openLogin = openLogin;
    }

    public String getUserName() {
        return userName;
    }

    public UserLogin setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getNickName() {
        return nickName;
    }

    public UserLogin setNickName(String nickName) {
        this.nickName = nickName;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public UserLogin setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getPhoneTm() {
        return phoneTm;
    }

    public UserLogin setPhoneTm(String phoneTm) {
        this.phoneTm = phoneTm;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public UserLogin setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getYxToken() {
        return yxToken;
    }

    public UserLogin setYxToken(String yxToken) {
        this.yxToken = yxToken;
        return this;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public UserLogin setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
        return this;
    }

    public UserLogin setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
        return this;
    }

    public String getToken() {
        return token;
    }

    /**
     * Changes only memory; ApiClient's interceptor reads this field, so the new token is sent
     * before it is saved, while getLoginState keeps answering from the file.
     */
    public UserLogin setToken(String token) {
        this.token = token;
        return this;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public UserLogin setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
        return this;
    }

    public String getBirthday() {
        return birthday;
    }

    public UserLogin setBirthday(String birthday) {
        this.birthday = birthday;
        return this;
    }

    public String getSex() {
        return sex;
    }

    public UserLogin setSex(String sex) {
        this.sex = sex;
        return this;
    }

    public UserLogin setDefaultOrgCode(String defaultOrgCode) {
        this.defaultOrgCode = defaultOrgCode;
        return this;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public UserLogin setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
        return this;
    }
}
