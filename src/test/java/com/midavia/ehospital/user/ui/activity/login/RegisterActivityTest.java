/*
 * Checks registration and password reset, both opened from the login screen, against a backend
 * started for each test. Each form is filled through submit, which rewrites all four fields on
 * every call and returns the tip shown, so a test can step through the validation rules one at a
 * time. A passing submit finishes the form. assertLoginFilledFrom then hands the form's result to
 * the login screen and checks that the phone and password arrive filled in. Finally the backend is
 * asked whether the account or the new password was stored.
 */
package com.midavia.ehospital.user.ui.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.me.UserAgreementActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.midavia.ehospital.user.ui.activity.ScreenTests.await;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.dialogText;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.passCaptcha;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.startBackend;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.tap;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.tapLink;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Registration and password reset, both opened from the login screen, which gets the result. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private BackendStub backend;
    /**
     * The login screen lives for the whole test because it both starts each form and receives its
     * result.
     */
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Returns the intent the login screen started for the tapped button. That intent is used both
     * to build the form and as the request when its result is delivered back.
     */
    private Intent openFromLogin(int button) {
        tap(login, button);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Fills the form and taps the button, returning the tip shown. */
    private static String submit(Activity a, int button, String... fields) {
        // Picks field ids by screen type: RegisterActivity gets the register ids and any other
        // activity gets the reset-password ids. Both lists are in the order phone, code, password,
        // confirmation.
        int[] ids = a instanceof RegisterActivity
                ? new int[]{R.id.register_et_phone_number, R.id.register_et_sms_verification, R.id.register_set_password, R.id.register_confirm_password}
                : new int[]{R.id.retrieve_psw_et_phone_number, R.id.retrieve_psw_et_sms_verification, R.id.retrive_psw_set_psw_input, R.id.retrive_psw_confirm_psw_input};
        // Fields past the given arguments are typed empty, so each call clears what the previous
        // one left. For example, submit(r, go, p) sets the phone and empties the code, password
        // and confirmation.
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], i < fields.length ? fields[i] : "");
        }
        tap(a, button);
        return dialogText();
    }

    private void assertLoginFilledFrom(Activity screen, Intent request, String phone, String password) {
        await(screen::isFinishing);
        // Delivers the form's result code and intent to the login screen by hand through
        // receiveResult, matched to the request intent that opened the form.
        shadowOf(login).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals(phone, ((TextView) login.findViewById(R.id.login_et_account_number)).getText().toString());
        assertEquals(password, ((TextView) login.findViewById(R.id.login_et_password)).getText().toString());
    }

    @Test
    public void register_checksEveryRule_sendsCodeAfterCaptcha_andHandsTheAccountToLogin() {
        Intent request = openFromLogin(R.id.login_btn_register);
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, request).setup().get();
        int go = R.id.register_btn_register;
        String p = "13900000009";
        // Each call adds one more valid field, so the next rule in the form's order is the one
        // that fails. The agreement is still unselected, so the fully valid submit ends on the
        // agreement tip.
        assertEquals("请输入手机号", submit(r, R.id.register_btn_get_verification));
        assertEquals("请输入正确的手机号", submit(r, R.id.register_btn_get_verification, "2390000000"));
        assertEquals("请输入验证码", submit(r, go, p));
        assertEquals("请设置登录密码！", submit(r, go, p, "123456"));
        assertEquals("密码长度必须大于6位", submit(r, go, p, "123456", "ab1"));
        assertEquals("密码长度不能超过16位", submit(r, go, p, "123456", "abc12345678901234"));
        assertEquals("密码必须同时包含数字和字母", submit(r, go, p, "123456", "12345678"));
        assertEquals("密码包含非法字符，请重新输入", submit(r, go, p, "123456", "abc 1234"));
        assertEquals("请再次输入密码", submit(r, go, p, "123456", "abc12345"));
        assertEquals("两次密码输入不一样", submit(r, go, p, "123456", "abc12345", "abc12346"));
        assertEquals("请先同意隐私政策和服务协议", submit(r, go, p, "123456", "abc12345", "abc12345"));

        // The service-agreement link in the agreement line must start the agreement screen.
        tapLink(r.findViewById(R.id.register_tv_agreement), "《服务协议》");
        await(() -> shadowOf(r).peekNextStartedActivity() != null);
        assertEquals(UserAgreementActivity.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());

        // A registered phone gets no code.
        submit(r, R.id.register_btn_get_verification, "13800000001");
        // The phone of an account already on the backend is refused after the captcha with a
        // server tip.
        passCaptcha(r, 0);
        await(() -> "该手机号已注册".equals(dialogText()));

        submit(r, R.id.register_btn_get_verification, p);
        passCaptcha(r, 0);
        // Waiting on the backend's SMS record confirms a code was sent for the new phone, and it
        // yields the code used below.
        await(() -> backend.lastSmsCode(p) != null);

        // The password field is a compound view. Its toggle takes the inner text box off the
        // masking transformation so the password shows.
        View box = r.findViewById(R.id.register_set_password);
        tap(box.findViewById(R.id.password_input_toggle));
        assertFalse(((EditText) box.findViewById(R.id.password_input_text)).getTransformationMethod() instanceof PasswordTransformationMethod);

        // Selecting the agreement is the only step still missing. The final submit uses the real
        // code and matching passwords.
        tap(r, R.id.register_iv_agreement_select_btn);
        submit(r, go, p, backend.lastSmsCode(p), "abc12345", "abc12345");
        assertLoginFilledFrom(r, request, p, "abc12345");
        assertNotNull(backend.accountOf(p));
    }

    @Test
    public void resetPassword_checksInput_rejectsAWrongCode_thenHandsTheNewPasswordToLogin() {
        // The reset form opens from the login screen's forget-password button.
        Intent request = openFromLogin(R.id.login_btn_forget_password);
        RetrievePswActivity r = Robolectric.buildActivity(RetrievePswActivity.class, request).setup().get();
        int go = R.id.retrieve_password_btn_complete;
        assertEquals("请输入正确的手机号", submit(r, R.id.retrieve_password_btn_get_verification, "138"));
        assertEquals("请设置登录密码", submit(r, go, "13800000002", "123456"));
        assertEquals("两次密码输入不一样", submit(r, go, "13800000002", "123456", "new12345", "new12346"));

        submit(r, R.id.retrieve_password_btn_get_verification, "13800000002");
        passCaptcha(r, 0);
        await(() -> backend.lastSmsCode("13800000002") != null);
        String code = backend.lastSmsCode("13800000002");

        // Builds a code that surely differs from the sent one: 000000, unless the sent code is
        // 000000, in which case 111111.
        submit(r, go, "13800000002", code.equals("000000") ? "111111" : "000000", "new12345", "new12345");
        // The server rejects the code and the form stays open.
        await(() -> "验证码错误".equals(dialogText()));
        assertFalse(r.isFinishing());

        submit(r, go, "13800000002", code, "new12345", "new12345");
        assertLoginFilledFrom(r, request, "13800000002", "new12345");
        // The backend must now hold the new password for the account.
        assertEquals("new12345", backend.accountOf("13800000002").get("password").getAsString());
    }
}
