/*
 * Base for the profile-area screen tests. Each test gets its own backend, can sign in without the
 * login screen, and opens screens, taps views and picks popup-menu rows through static helpers.
 * All waiting goes through waitFor. It advances the main looper's clock in small steps while real
 * time passes for network answers, then fails the test if the condition never held.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.me.UserInfo;
import com.midavia.ehospital.user.ui.activity.ScreenTests;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend stand-in, a signed-in user, and a clock that runs while the screens wait for it. */
@RunWith(RobolectricTestRunner.class)
public abstract class MeTestBase {

    /**
     * Phone of the account that signIn logs in with; subclasses look up its backend record by this
     * number.
     */
    protected static final String PHONE = "13800000001";
    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = ScreenTests.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Signs in as the seeded user and stores what the login screen stores. */
    protected void signIn() {
        // A one-element array lets the anonymous callback pass its result out, since captured
        // locals must be effectively final. The raw array type is needed because Java cannot
        // create generic arrays.
        final BaseResult<UserInfo>[] answer = new BaseResult[1];
        CodeJSResponse captcha = new Gson().fromJson("{\"ret\":0,\"ticket\":\"t1\",\"randstr\":\"r1\"}", CodeJSResponse.class);
        // Calls the password-login API directly with a captcha answer whose ret is 0, skipping the
        // login screen, then waits for the callback to fill the array.
        ApiClient.getInstance().loginByPassword(PHONE, "abc12345", captcha, null, new ApiCallbacks.ResultCallback<BaseResult<UserInfo>>() {
            @Override
            public void onSuccess(BaseResult<UserInfo> result) {
                answer[0] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        UserInfo u = answer[0].getData();
        // Copies the user fields and the token into UserLogin and saves them, so screens opened
        // afterwards find a signed-in user.
        UserLogin.get().setUserId(u.getId()).setUserName(u.getName()).setNickName(u.getNickName())
                .setPhone(u.getPhone()).setPhoneTm(u.getPhoneTm()).setSex(u.getSex()).setBirthday(u.getBirthday())
                .setToken(answer[0].getToken()).saveLoginInfo();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The condition is already true, so the loop body is skipped and only the final idle runs,
        // draining work queued during setup.
        waitFor(() -> true);
        return activity;
    }

    /** Lets the backend's answers arrive, and the clock (animations, layout) run, until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        // Runs at most 300 rounds. Each round moves looper time forward 20 ms and sleeps 10 ms of
        // real time, so the wait gives up after 6 s of looper time and at least 3 s of real time.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs anything posted during the final round before the condition is checked
        // one more time.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets main-thread work started by the tap run before the caller
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view that opens a popup menu, then the menu's row at index. */
    protected static void pickFromMenu(Activity activity, int id, int index) {
        tap(activity, id);
        // Takes the most recent popup window shown in the app and treats its content view as the
        // row container, so index counts that container's direct children.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.getChildAt(index).performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
