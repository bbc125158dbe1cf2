/*
 * Checks that UserLogin keeps login data in memory until it is saved, reloads it on init, and that
 * clear wipes the session fields but keeps the first-use and push-alias settings. The second test
 * shows that saveInfo reports back through the main looper rather than during the call.
 */
package com.midavia.ehospital.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.midavia.ehospital.common.callback.UserInfoCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void loginStateFollowsTheStoredTokenAcrossRestartsAndClear() {
        // Relies on a fresh Robolectric application for each test, so nothing is stored yet.
        assertTrue(UserLogin.get().isFirstUse());
        UserLogin.get().setJPushAliasNum(7);
        UserLogin.get().setFirstUse(false);
        UserLogin.get().setUserId("u1").setToken("t1").setAccountNumber("13800000000");
        assertFalse("set but not saved", UserLogin.get().getLoginState());

        UserLogin.get().saveLoginInfo();
        // Calling init again rebuilds the state from storage, as a restart would.
        UserLogin.init(app);
        assertTrue(UserLogin.get().getLoginState());
        assertEquals("u1", UserLogin.get().getUserId());
        assertEquals("13800000000", UserLogin.get().getAccountNumber());

        UserLogin.get().clear();
        assertFalse(UserLogin.get().getLoginState());
        UserLogin.init(app);
        assertFalse(UserLogin.get().getLoginState());
        assertNull(UserLogin.get().getToken());
        assertNull(UserLogin.get().getAccountNumber());
        // Settings unrelated to the session survive both clear and the reload.
        assertFalse(UserLogin.get().isFirstUse());
        assertEquals(7, UserLogin.get().getJPushAliasNum());
    }

    @Test
    public void saveInfoCallsBackOnceWritten() {
        final List<Boolean> stateAtCallback = new ArrayList<>();
        UserLogin.get().setToken("t2").saveInfo(new UserInfoCallbacks.SaveCallback() {
            @Override
            public void onSuccess() {
                stateAtCallback.add(UserLogin.get().getLoginState());
            }

            @Override
            public void onError(Throwable e) {
                stateAtCallback.add(null);
            }
        });
        // The callback does not run inside saveInfo; idling the main looper delivers it exactly
        // once, and by then the login state reads true.
        assertTrue(stateAtCallback.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stateAtCallback.size());
        assertTrue(stateAtCallback.get(0));
    }
}
