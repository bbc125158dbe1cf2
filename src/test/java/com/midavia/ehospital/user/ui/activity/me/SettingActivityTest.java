/*
 * Drives the settings screen and the account-cancellation flow, checking which rows show for
 * signed-in and signed-out users, which screen each row starts, and what logout and cancellation
 * leave behind. The next helper waits until a screen has queued a started activity, removes it
 * from the queue and checks its target class. Because of this, each tap that starts a screen is
 * followed by exactly one next call, so later checks see the right intent. refreshBroadcasts
 * counts the refresh events sent so far, which lets the logout and cancellation tests assert that
 * exactly one went out.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.midavia.ehospital.data.event.UniMPEvent;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static com.midavia.ehospital.user.ui.activity.ScreenTests.dialogText;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.passCaptcha;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends MeTestBase {

    /**
     * Expects exactly one started activity of the given class and returns its intent so callers
     * can read extras or open the target screen with it.
     */
    private static Intent next(Activity from, Class<?> expected) {
        // Peeking rather than getting keeps the intent queued while waiting, so
        // getNextStartedActivity below still finds it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent, so two calls in a row return two successive
        // starts, not the same one twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The refresh events the home screen and the mini-program were sent. */
    private static int refreshBroadcasts() {
        // Broadcasts build up over the whole test and are never reset here, so a count of 1 means
        // one refresh in total.
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // && short-circuits, so only intents with the uniapp action reach the cast to
            // UniMPEvent.
            if ("com.midavia.ehospital.user.app.uniapp".equals(intent.getAction())
                    && "onRefreshEvent".equals(((UniMPEvent) intent.getSerializableExtra("broadcast_result")).getEvent())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void showsVersionOpensAgreementsAndRowsAndOffersTheUpdate() {
        // Signing in before open matters because the screen decides which rows to show when it is
        // created.
        signIn();
        SettingActivity screen = open(SettingActivity.class, null);
        assertEquals("当前版本：1.0.0", text(screen, R.id.version_code));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_logout).getVisibility());
        // Each tap is paired with a next call on the same screen, which also empties the queue for
        // the next row.
        tap(screen, R.id.privacyPolicy);
        assertEquals("隐私政策", next(screen, UserAgreementActivity.class).getStringExtra("title"));
        tap(screen, R.id.remind_setting);
        next(screen, RemindSettingActivity.class);
        tap(screen, R.id.share_app);
        next(screen, ShareAppActivity.class);
        tap(screen, R.id.change_pwd);
        next(screen, ChangePwdActivity.class);

        // The update answer arrives asynchronously, so the check waits for a dialog rather than
        // asserting at once; the null test comes first because no dialog may be up yet.
        tap(screen, R.id.app_update);
        waitFor(() -> dialogText() != null && dialogText().startsWith("大小：28.6M"));
    }

    @Test
    public void signedOutUserHasNoPasswordOrLogoutRow() {
        // Without signIn, both rows must be GONE, not merely INVISIBLE.
        SettingActivity screen = open(SettingActivity.class, null);
        assertEquals(View.GONE, screen.findViewById(R.id.change_pwd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.setting_logout).getVisibility());
    }

    @Test
    public void logoutClearsSessionAndPushAliasAndRefreshes() {
        signIn();
        // The alias is set beforehand so that the null check below shows logout cleared it, not
        // that it was never set.
        JPushInterface.setAlias(RuntimeEnvironment.getApplication(), 1, "u1001");
        SettingActivity screen = open(SettingActivity.class, null);
        // The logout row only asks for confirmation; nothing is cleared until the dialog's
        // positive button is clicked.
        tap(screen, R.id.setting_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is already true; the checks below need the confirm click's effects to be
        // in place once this returns.
        waitFor(() -> true);
        assertFalse(UserLogin.get().getLoginState());
        assertNull(JPushInterface.getCurrentAlias());
        assertEquals(1, refreshBroadcasts());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancellationGoesFromNoticeThroughSmsAndReasonToSignedOut() {
        signIn();
        SettingActivity setting = open(SettingActivity.class, null);
        tap(setting, R.id.cancellation);
        // Each step opens the next screen with the intent the previous one queued, so extras
        // travel exactly as they would in the app.
        CancellationHintActivity hint = open(CancellationHintActivity.class, next(setting, CancellationHintActivity.class));
        tap(hint, R.id.cancellation_hint_next);
        CancellationVerifyActivity verify = open(CancellationVerifyActivity.class, next(hint, CancellationVerifyActivity.class));
        assertEquals(PHONE, text(verify, R.id.cancellation_phone));
        tap(verify, R.id.cancellation_next);
        // An empty code is refused locally with a dialog before any request is made.
        assertEquals("验证码不能为空", dialogText());

        tap(verify, R.id.get_verificationcode);
        passCaptcha(verify, 0);
        // A countdown ending in " s" on the button shows that the code request went through and
        // the backend now holds a code.
        waitFor(() -> text(verify, R.id.get_verificationcode).endsWith(" s"));
        String code = backend.lastSmsCode(PHONE);
        // Makes a wrong code of the same length by changing only the first digit: 482913 becomes
        // 182913, and 182913 becomes 282913.
        type(verify, R.id.cancellation_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        tap(verify, R.id.cancellation_next);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(verify, R.id.cancellation_code, code);
        tap(verify, R.id.cancellation_next);
        // Only the correct code finishes the verify screen; the reason screen's intent is still
        // queued and is read after the screen finishes.
        waitFor(verify::isFinishing);

        CancellationReasonActivity reason = open(CancellationReasonActivity.class, next(verify, CancellationReasonActivity.class));
        tap(reason, R.id.cancellation_next);
        // An empty reason is refused with a dialog before the account is deleted.
        assertEquals("请输入注销原因", dialogText());
        type(reason, R.id.cancellation_reason, "不再使用");
        tap(reason, R.id.cancellation_next);
        next(reason, HomeActivity.class);
        // The account is gone on the backend, and the local session and a single refresh broadcast
        // follow.
        assertNull(backend.accountOf(PHONE));
        assertFalse(UserLogin.get().getLoginState());
        assertEquals(1, refreshBroadcasts());
    }

    @Test
    public void shareShowsTheHospitalAndTheServersQrCode() {
        signIn();
        ShareAppActivity screen = open(ShareAppActivity.class, null);
        assertEquals("e医院", text(screen, R.id.hospitalName));
        ImageView qrCode = screen.findViewById(R.id.qrCode);
        // The QR image is fetched from the server, so the test waits for the drawable instead of
        // asserting at once.
        waitFor(() -> qrCode.getDrawable() != null);
    }
}
