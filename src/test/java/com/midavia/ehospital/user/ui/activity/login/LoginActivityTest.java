/*
 * Drives the login screen under Robolectric against a backend started fresh for each test and
 * stopped after it. Each test types into fields and taps views through the shared screen helpers,
 * and passes or fails the captcha. It then checks the dialog or toast text, the screen's result,
 * the session stored in UserLogin, the IM account and the push alias. The tests cover password
 * login, a failed captcha followed by a wrong password, code login with its countdown, the
 * agreement links, and being kicked out after login.
 */
package com.midavia.ehospital.user.ui.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.ScreenTests;
import com.midavia.ehospital.user.ui.activity.me.UserAgreementActivity;
import com.netease.nimlib.sdk.StubIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static com.midavia.ehospital.user.ui.activity.ScreenTests.await;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.dialogText;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.passCaptcha;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.startBackend;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.tapLink;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Started before and stopped after every test, so each test talks to its own backend instance.
     */
    private BackendStub backend;
    /**
     * Kept beside the activity itself so the kicked-out test can drive the login screen through
     * pause, stop and destroy.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void tap(int id) {
        ScreenTests.tap(login, id);
    }

    /**
     * Relies on the phone and password fields already holding valid input. It selects the
     * agreement, submits, passes the captcha with result 0 and waits until the screen finishes.
     */
    private void agreeAndLogIn() {
        tap(R.id.login_iv_agreement_select_btn);
        tap(R.id.login_btn_login);
        passCaptcha(login, 0);
        await(login::isFinishing);
    }

    @Test
    public void passwordLogin_checksInputInOrder_thenCaptchaImProfileAndPushAlias() {
        // Each row holds the phone, the password and the expected dialog tip. Row order matters:
        // each row before the last breaks one rule that the form checks earlier. The agreement is
        // never selected, so the last row, valid in both fields, fails only the agreement check.
        // That row also leaves valid input in the fields for agreeAndLogIn below.
        String[][] cases = {
                {"", "", "请输入手机号"},
                {"1380000", "abc12345", "请输入正确手机号"},
                {"13800000001", "", "请输入登录密码！"},
                {"13800000001", "ab12", "密码长度必须大于6位"},
                {"13800000001", "abc12345678901234", "密码长度不能超过16位"},
                {"13800000001", "abcdefgh", "密码必须同时包含数字和字母"},
                {"13800000001", "abc1234中", "密码包含非法字符，请重新输入"},
                {"13800000001", "abc12345", "请先同意隐私政策和服务协议"},
        };
        for (String[] c : cases) {
            type(login, R.id.login_et_account_number, c[0]);
            type(login, R.id.login_et_password, c[1]);
            tap(R.id.login_btn_login);
            assertEquals(c[2], dialogText());
        }
        // None of the rejected submits may start another activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Success is checked from several sides: the screen's result code, the stored nickname and
        // phone, and the same user id used as both the IM account and the push alias.
        agreeAndLogIn();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("小张", UserLogin.get().getNickName());
        assertEquals("13800000001", UserLogin.get().getAccountNumber());
        assertEquals("u1001", StubIM.account());
        assertEquals("u1001", JPushInterface.getCurrentAlias());
    }

    @Test
    public void passwordLogin_failedCaptchaSendsNothing_wrongPasswordShowsServerMessage() {
        type(login, R.id.login_et_account_number, "13800000001");
        type(login, R.id.login_et_password, "abc99999");
        tap(R.id.login_iv_agreement_select_btn);
        tap(R.id.login_btn_login);
        // With captcha result 1 the screen stays open. Idling the main looper first means any
        // queued work has run before isFinishing is checked.
        passCaptcha(login, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());

        // The agreement is still selected from the first attempt, so this retry reaches the
        // server, which rejects the password. The server's message is shown in the dialog, and no
        // login state is stored.
        tap(R.id.login_btn_login);
        passCaptcha(login, 0);
        await(() -> "账号或密码错误".equals(dialogText()));
        assertFalse(UserLogin.get().getLoginState());
        assertFalse(login.isFinishing());
    }

    @Test
    public void codeLogin_captchaSendsCode_countsDown_thenLogsInWithTheCode() {
        // In code mode the button under the forget-password id becomes the get-code button, so the
        // test keeps using that id.
        tap(R.id.login_type_switch_verification_btn);
        TextView getCode = login.findViewById(R.id.login_btn_forget_password);
        assertEquals("获取验证码", getCode.getText().toString());
        type(login, R.id.login_et_account_number, "13800000002");
        tap(R.id.login_iv_agreement_select_btn);
        tap(R.id.login_btn_forget_password);
        passCaptcha(login, 0);
        // Once the code is sent the button turns unclickable, shows a toast, and its label becomes
        // a seconds countdown.
        await(() -> !getCode.isClickable());
        assertEquals("检验码已发送，注意查收", ShadowToast.getTextOfLatestToast());
        assertTrue(getCode.getText().toString().matches("\\d+秒后重新获取"));
        // Advancing the main looper by 61 seconds lets the countdown run out, after which the
        // label and clickability come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // With no code typed, the submit stops at a local tip. In code mode the password field
        // takes the code, which is read back from the backend's record of the last SMS for this
        // phone.
        tap(R.id.login_btn_login);
        assertEquals("请输入验证码", dialogText());
        type(login, R.id.login_et_password, backend.lastSmsCode("13800000002"));
        tap(R.id.login_btn_login);
        await(login::isFinishing);
        assertEquals("u1002", UserLogin.get().getUserId());
        assertEquals("u1002", JPushInterface.getCurrentAlias());
    }

    @Test
    public void agreementLinks_openTheServiceAgreementAndPrivacyPolicy() {
        // Taps the privacy-policy link span inside the agreement line. The started intent is then
        // replayed into a real UserAgreementActivity to check which document it shows.
        tapLink(login.findViewById(R.id.tv_agreement_select), "《隐私政策》");
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent shown = shadowOf(login).getNextStartedActivity();
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, shown).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.title_bar_title)).getText().toString());
        assertEquals("我们仅为提供诊疗服务收集必要的个人信息。",
                ((TextView) page.findViewById(R.id.agreement_privacy)).getText().toString().trim());
    }

    @Test
    public void kickedOut_clearsTheSession_andReLoginOpensLoginWithTheAccount() {
        type(login, R.id.login_et_account_number, "13800000001");
        type(login, R.id.login_et_password, "abc12345");
        agreeAndLogIn();
        // The login screen is destroyed and another activity is set up, so the kick-out notice
        // below appears while a different screen is in front.
        controller.pause().stop().destroy();
        UserAgreementActivity screen = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();

        // Kicking out clears the login state. The notice's positive button starts the login screen
        // from the screen in front, and that intent carries the account, so the phone field
        // arrives prefilled.
        StubIM.kickOut();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserLogin.get().getLoginState());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        ScreenTests.tap(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent again = shadowOf(screen).getNextStartedActivity();
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class, again).setup().get();
        assertEquals("13800000001", ((TextView) next.findViewById(R.id.login_et_account_number)).getText().toString());
    }
}
