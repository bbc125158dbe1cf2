/*
 * Tests SplashActivity under Robolectric against a BackendStub server. The server is started
 * before each test through ScreenTests.startBackend, which also empties the IM server, and stopped
 * after it. Two tests go through the first-use agreement dialog: one opens its user-agreement link
 * and accepts, the other declines and starts again. Two start from a session stored as an earlier
 * run leaves it: one uses a token from a real password login against the backend, the other a
 * token the backend refuses. Started activities are read from the splash's shadow, and results are
 * handed back with receiveResult instead of running the started screens.
 */
package com.midavia.ehospital.user.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.me.UserInfo;
import com.midavia.ehospital.data.ui.activity.PermissionsActivity;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.UserAgreementActivity;
import com.google.gson.Gson;
import com.netease.nimlib.sdk.StubIM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import static com.midavia.ehospital.user.ui.activity.ScreenTests.await;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.startBackend;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.tap;
import static com.midavia.ehospital.user.ui.activity.ScreenTests.tapLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Granted by storedSession; with these already held, the logged-in test expects the splash to
     * start HomeActivity directly.
     */
    private static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Waits until a start is recorded, then consumes it from the shadow's queue, so a later call
     * sees only a later start.
     */
    private static String startedClass(Activity a) {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static SplashActivity startWithAgreementShown() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Requiring the content view tells the agreement dialog apart from any other dialog that
        // happens to be latest.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.first_agreement_dialog_content) != null);
        return splash;
    }

    @Test
    public void firstStart_agreementLinksOpen_agreeAsksPermissions_thenHome() {
        SplashActivity splash = startWithAgreementShown();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.first_agreement_dialog_content);

        // Clicking the span makes the splash start UserAgreementActivity; that page is then built
        // from the recorded intent.
        tapLink(content, "《用户服务协议》");
        Intent link = shadowOf(splash).getNextStartedActivity();
        UserAgreementActivity page = Robolectric.buildActivity(UserAgreementActivity.class, link).setup().get();
        TextView title = page.findViewById(R.id.title_bar_title);
        // Polled, since the title is set only after main-looper work has run.
        await(() -> "用户服务协议".equals(title.getText().toString()));
        assertTrue(((TextView) page.findViewById(R.id.agreement_privacy)).getText().toString().startsWith("欢迎使用"));

        tap(dialog.findViewById(R.id.first_agreement_dialog_ok));
        assertFalse(dialog.isShowing());
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // Answers the permission request with RESULT_OK and an empty intent instead of building
        // PermissionsActivity.
        shadowOf(splash).receiveResult(ask, Activity.RESULT_OK, new Intent());
        assertEquals(HomeActivity.class.getName(), startedClass(splash));
        assertFalse(UserLogin.get().isFirstUse());
    }

    @Test
    public void decliningTheAgreement_closes_andItIsAskedAgainNextStart() {
        SplashActivity splash = startWithAgreementShown();
        // Declining finishes the splash and leaves the first-use flag set. Because of that flag,
        // the second startWithAgreementShown finds the dialog again rather than timing out.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.first_agreement_dialog_not));
        assertTrue(splash.isFinishing());
        assertTrue(UserLogin.get().isFirstUse());
        startWithAgreementShown();
    }

    /** A stored session and granted permissions, as an earlier run leaves them. */
    private static void storedSession(String token) {
        UserLogin.get().setToken(token).setNickName("old").saveLoginInfo();
        // Clearing first use makes the splash skip the agreement dialog, as after an earlier
        // accepted run.
        UserLogin.get().setFirstUse(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @Test
    public void loggedInStart_refreshesProfile_logsIntoIm_andOpensHome() {
        AtomicReference<String> token = new AtomicReference<>();
        CodeJSResponse captcha = new Gson().fromJson("{\"ret\":0,\"ticket\":\"tk\"}", CodeJSResponse.class);
        // A real login through ApiClient yields a token the backend accepts. Only onSuccess is
        // handled, so a failed login leaves the reference null and the await below times out.
        ApiClient.getInstance().loginByPassword("13800000001", "abc12345", captcha, null,
                new ApiCallbacks.ResultCallback<BaseResult<UserInfo>>() {
                    @Override
                    public void onSuccess(BaseResult<UserInfo> result) {
                        token.set(result.getToken());
                    }
                });
        await(() -> token.get() != null);
        storedSession(token.get());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), startedClass(splash));
        // The stored nickname "old" must have been replaced by the profile fetched at start, and
        // the IM account shows that the IM login also ran.
        assertEquals("小张", UserLogin.get().getNickName());
        assertEquals("u1001", StubIM.account());
    }

    @Test
    public void expiredSession_isCleared_andReLoginIsOffered() {
        storedSession("expired");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The refused token leads to an AlertDialog, and the session is already cleared before the
        // user answers it.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(UserLogin.get().getLoginState());
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The positive button opens LoginActivity with login_from set and finishes the splash.
        assertTrue(next.getBooleanExtra("login_from", false));
        assertTrue(splash.isFinishing());
    }
}
