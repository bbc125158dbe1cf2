/*
 * Tests the profile screens for a signed-in user against the backend. It covers the account page
 * with its sex, birthday and avatar edits, the nickname and phone screens that page opens for a
 * result, password change, feedback, and remind settings. Each test acts through taps, typing and
 * dialogs and waits for the screen to react. It then reads the account stored on the backend
 * through account, to check that each change was saved there and not only on screen. Results from
 * child screens are handed back to the account page by hand with receiveResult.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ToggleButton;

import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.user.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import static com.midavia.ehospital.user.ui.activity.ScreenTests.dialogText;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.passCaptcha;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ProfileScreensTest extends MeTestBase {

    /**
     * Reads one field of the signed-in account's record on the backend as a string.
     */
    private String account(String field) {
        return backend.accountOf(PHONE).get(field).getAsString();
    }

    @Test
    public void profileShowsTheUserAndSavesSexBirthdayAndAvatar() {
        signIn();
        AccountManagerActivity screen = open(AccountManagerActivity.class, null);
        assertEquals("小张", text(screen, R.id.user_nickname));
        // The phone is shown masked, keeping the first three and last four digits.
        assertEquals("138****0001", text(screen, R.id.user_phone));

        tap(screen, R.id.user_sex_layout);
        // The screen, the session and the backend must all hold the value of item 1 of the sex
        // dialog afterwards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitFor(() -> "女".equals(text(screen, R.id.user_sex)));
        assertEquals("女", UserLogin.get().getSex());
        assertEquals("女", account("sex"));

        tap(screen, R.id.user_birthday_layout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the expected text is
        // 1991-03-05.
        picker.updateDate(1991, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1991-03-05".equals(text(screen, R.id.user_birthday)));
        assertEquals("1991-03-05", account("birthday"));

        tap(screen, R.id.user_profile);
        // The avatar tap starts a picker for a result. The test answers with a content URI whose
        // stream is registered to return three bytes. It then waits until the session holds an
        // avatar URL equal to the backend's stored icon.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Uri image = Uri.parse("content://gallery/avatar.jpg");
        shadowOf(screen.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        waitFor(() -> UserLogin.get().getHeadUrl() != null);
        assertEquals(account("icon"), UserLogin.get().getHeadUrl());
    }

    @Test
    public void nicknameAndPhoneEditedOnTheirScreensShowOnReturn() {
        signIn();
        AccountManagerActivity profile = open(AccountManagerActivity.class, null);
        tap(profile, R.id.user_nickname_layout);
        IntentForResult toNickname = shadowOf(profile).getNextStartedActivityForResult();
        ChangeNicknameActivity nickname = open(ChangeNicknameActivity.class, toNickname.intent);
        assertEquals("小张", text(nickname, R.id.input_nickname));
        // An empty nickname is refused with a dialog.
        type(nickname, R.id.input_nickname, "");
        tap(nickname, R.id.change_nickname_save);
        assertEquals("昵称不能为空！", dialogText());
        type(nickname, R.id.input_nickname, "阿张");
        tap(nickname, R.id.change_nickname_save);
        waitFor(nickname::isFinishing);
        // The nickname screen's result intent goes to the account page, which must show the new
        // name, and the backend must hold it too.
        shadowOf(profile).receiveResult(toNickname.intent, Activity.RESULT_OK, shadowOf(nickname).getResultIntent());
        assertEquals("阿张", text(profile, R.id.user_nickname));
        assertEquals("阿张", account("nickName"));

        tap(profile, R.id.user_phone_layout);
        IntentForResult toPhone = shadowOf(profile).getNextStartedActivityForResult();
        ChangePhoneActivity phone = open(ChangePhoneActivity.class, toPhone.intent);
        // A seven-digit phone is refused before any captcha.
        type(phone, R.id.input_phone, "1390000");
        tap(phone, R.id.get_verificationcode);
        assertEquals("请输入正确的手机号码", dialogText());
        type(phone, R.id.input_phone, "13900000009");
        tap(phone, R.id.get_verificationcode);
        passCaptcha(phone, 0);
        // After the captcha the code button counts down in seconds and cannot be tapped.
        waitFor(() -> text(phone, R.id.get_verificationcode).endsWith(" s"));
        assertFalse(phone.findViewById(R.id.get_verificationcode).isClickable());
        String code = backend.lastSmsCode("13900000009");
        // Makes a wrong code by changing only the first digit: 1 becomes 2 and anything else
        // becomes 1. For example, 123456 gives 223456 and 654321 gives 154321.
        type(phone, R.id.input_version_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        tap(phone, R.id.submit_change);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(phone, R.id.input_version_code, code);
        tap(phone, R.id.submit_change);
        waitFor(phone::isFinishing);
        // The session already holds the new phone, masked, before the account page receives the
        // result.
        assertEquals("139****0009", UserLogin.get().getPhoneTm());
        shadowOf(profile).receiveResult(toPhone.intent, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        assertEquals("139****0009", text(profile, R.id.user_phone));
    }

    /**
     * Fills the old, new and confirmation password fields in that order.
     */
    private static void passwords(Activity screen, String old, String fresh, String again) {
        type(screen, R.id.old_pwd, old);
        type(screen, R.id.new_pwd, fresh);
        type(screen, R.id.confirm_new_pwd, again);
    }

    @Test
    public void passwordChangeKeepsItsRules() {
        signIn();
        ChangePwdActivity screen = open(ChangePwdActivity.class, null);
        // The rules apply in order: a letters-only new password gets a dialog, a mismatched
        // confirmation gets a toast, and only a valid pair reaches the server, which then rejects
        // a wrong old password.
        passwords(screen, "abc12345", "abcdefgh", "abcdefgh");
        tap(screen, R.id.submit_new_pwd);
        assertEquals("密码必须同时包含数字和字母", dialogText());
        passwords(screen, "abc12345", "abc99999", "abc99998");
        tap(screen, R.id.submit_new_pwd);
        assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
        passwords(screen, "abc00000", "abc99999", "abc99999");
        tap(screen, R.id.submit_new_pwd);
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        passwords(screen, "abc12345", "abc99999", "abc99999");
        tap(screen, R.id.submit_new_pwd);
        waitFor(screen::isFinishing);
        assertEquals("abc99999", account("password"));
    }

    @Test
    public void feedbackMustBeOneTo200Characters() {
        signIn();
        FeedbackActivity screen = open(FeedbackActivity.class, null);
        tap(screen, R.id.feedback_submit);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        // 201 copies of one character, one over the limit in the tip.
        type(screen, R.id.content, new String(new char[201]).replace('\0', '字'));
        tap(screen, R.id.feedback_submit);
        assertEquals("字数不能超过200个", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.content, "挂号页面加载慢");
        tap(screen, R.id.feedback_submit);
        waitFor(screen::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The backend keeps feedback per account, and its first entry must be the text sent.
        assertEquals("挂号页面加载慢", backend.feedbackOf(PHONE).get(0));
    }

    @Test
    public void remindSwitchesLoadAndEachTapSavesOnlyItsOwn() {
        signIn();
        RemindSettingActivity screen = open(RemindSettingActivity.class, null);
        ToggleButton consult = screen.findViewById(R.id.consult_toggle);
        ToggleButton diagnosis = screen.findViewById(R.id.diagnosis_toggle);
        // Both switches must load from the backend as on.
        waitFor(() -> consult.isChecked() && diagnosis.isChecked());
        tap(screen, R.id.consult_toggle);
        // Turning the consult switch off saves only that setting; the clinic setting on the
        // backend stays 1.
        waitFor(() -> "0".equals(account("consultRemind")));
        assertEquals("1", account("clinicRemind"));
        // The screen keeps the new value only once the answer reaches it.
        long answered = System.currentTimeMillis() + 300;
        // Waits about 300 ms of real time, roughly 30 rounds of waitFor, well under its 300-round
        // limit.
        waitFor(() -> System.currentTimeMillis() > answered);
        tap(screen, R.id.diagnosis_toggle);
        waitFor(() -> "0".equals(account("clinicRemind")));
        // The second save must not undo the first, so consult stays 0.
        assertEquals("0", account("consultRemind"));
        // A save that fails turns the toggle back.
        backend.stop();
        // The consult switch is off, so this tap turns it on. With the backend stopped the save
        // fails, and the switch must go back to off.
        tap(screen, R.id.consult_toggle);
        waitFor(() -> !consult.isChecked());
    }
}
