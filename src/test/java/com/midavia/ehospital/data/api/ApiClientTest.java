/*
 * Exercises ApiClient against a local BackendStub whose address becomes the base URL before each
 * test. Recorder captures each callback along with whether it ran on the main looper, and await
 * polls the main looper until the main-thread finish arrives or about five seconds pass.
 * EventRecorder collects String events posted on the default EventBus, which is how the tests
 * observe the 403 session-expiry signal. The tests cover login and token use, an expired token, an
 * unreachable server, cancellation by tag, and a content stream.
 */
package com.midavia.ehospital.data.api;

import android.app.Application;
import android.os.Looper;

import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.google.gson.Gson;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.me.UserInfo;
import com.midavia.ehospital.data.model.yipus.YiPusListInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiClientTest {

    private BackendStub backend;
    /**
     * A synchronized list, because EventBus subscribers run on the posting thread, which need not
     * be the test thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /** Writes down, in order, what a call reports and on which thread. */
    private static class Recorder<T> extends ResultCallback<T> {
        final List<String> steps = new ArrayList<>();
        T result;
        SystemException error;

        @Override
        public void onSuccess(T result) {
            this.result = result;
            steps.add(thread() + "success");
        }

        @Override
        public void onError(SystemException e) {
            error = e;
            steps.add(thread() + "error");
        }

        @Override
        public void onFinish() {
            steps.add(thread() + "finish");
        }

        private static String thread() {
            // Each step is prefixed with main: or other:, so the tests can assert that callbacks
            // were delivered on the main looper.
            return Looper.myLooper() == Looper.getMainLooper() ? "main:" : "other:";
        }
    }

    public class EventRecorder {
        @Subscribe
        public void on(String code) {
            events.add(code);
        }
    }

    private final EventRecorder eventRecorder = new EventRecorder();

    @Before
    public void setUp() throws Exception {
        backend = new BackendStub();
        AppConfig.setBaseUrl(backend.start());
        UserLogin.init(RuntimeEnvironment.getApplication());
        // Clears any token left by an earlier test so each test starts logged out.
        UserLogin.get().setToken(null);
        EventBus.getDefault().register(eventRecorder);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(eventRecorder);
        backend.stop();
    }

    private static void await(Recorder<?> r) throws InterruptedException {
        // Runs up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // posted callbacks run; on timeout it returns silently and the assertions fail.
        for (int i = 0; i < 500 && !r.steps.contains("main:finish"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static CodeJSResponse passedCaptcha() {
        // Builds the captcha answer the login call takes, with ret 0 and fixed ticket and randstr
        // values.
        return new Gson().fromJson("{\"ret\":0,\"ticket\":\"t1\",\"randstr\":\"r1\"}", CodeJSResponse.class);
    }

    @Test
    public void loginAnswerIsDecodedAndItsTokenOpensTheSession() throws Exception {
        Recorder<BaseResult<UserInfo>> login = new Recorder<>();
        ApiClient.getInstance().loginByPassword("13800000001", "abc12345", passedCaptcha(), this, login);
        await(login);
        assertEquals(Arrays.asList("main:success", "main:finish"), login.steps);
        assertEquals(200, login.result.getCode());
        assertEquals("u1001", login.result.getData().getId());
        assertEquals("138****0001", login.result.getData().getPhoneTm());
        assertNotNull(login.result.getToken());

        // The server knows the user only through the token header.
        UserLogin.get().setToken(login.result.getToken());
        Recorder<BaseResult<UserInfo>> info = new Recorder<>();
        ApiClient.getInstance().getUserInfo(this, info);
        await(info);
        assertEquals(200, info.result.getCode());
        assertEquals("小张", info.result.getData().getNickName());

        // A refusal is still an answer: onSuccess with the server's code and message.
        Recorder<BaseResult<UserInfo>> wrong = new Recorder<>();
        ApiClient.getInstance().loginByPassword("13800000001", "wrong-pwd", passedCaptcha(), this, wrong);
        await(wrong);
        assertEquals(400, wrong.result.getCode());
        assertEquals("账号或密码错误", wrong.result.getMsg());
        // A wrong password is an ordinary 400 answer rather than an expired session, so no 403
        // event is posted.
        assertTrue(events.isEmpty());
    }

    @Test
    public void expiredSessionPostsThe403EventAndAnswersCode403() throws Exception {
        UserLogin.get().setToken("no-longer-valid");
        Recorder<BaseResult<UserInfo>> info = new Recorder<>();
        ApiClient.getInstance().getUserInfo(this, info);
        await(info);
        assertEquals(Arrays.asList("main:success", "main:finish"), info.steps);
        assertEquals(403, info.result.getCode());
        assertEquals("登录已失效", info.result.getMsg());
        // The client posts the string "403" once on the event bus while still handing the 403
        // result to onSuccess.
        assertEquals(Collections.singletonList("403"), events);

        // The content streams share the connection, so they post it too.
        try {
            // blockingFirst rethrows the stream's error as a RuntimeException; fail is reached
            // only if the stream emits despite the expired token.
            AppSession.getInstance().getHomeApi().getMyDoctorList("u1001").blockingFirst();
            fail();
        } catch (RuntimeException expected) {
            assertEquals(Arrays.asList("403", "403"), events);
        }
    }

    @Test
    public void unreachableServerReportsAnErrorThenFinish() throws Exception {
        int closedPort;
        // Binds an ephemeral port and closes it right away, giving a local port with nothing
        // listening on it.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        AppConfig.setBaseUrl("http://127.0.0.1:" + closedPort + "/");
        Recorder<BaseResult> feedback = new Recorder<>();
        ApiClient.getInstance().submitFeedback("好用", this, feedback);
        await(feedback);
        // A connection failure arrives as onError followed by onFinish, both on the main thread,
        // with a network message for the user.
        assertEquals(Arrays.asList("main:error", "main:finish"), feedback.steps);
        assertEquals("网络连接失败，请检查网络", feedback.error.getMessage());
    }

    @Test
    public void cancelledCallsReportNothing() throws Exception {
        Object screen = new Object();
        Recorder<BaseResult<UserInfo>> cancelled = new Recorder<>();
        ApiClient.getInstance().loginByPassword("13800000001", "abc12345", passedCaptcha(), screen, cancelled);
        // Cancels the call registered under the screen tag before any answer can come back.
        ApiClient.getInstance().cancel(screen);
        Recorder<BaseResult<UserInfo>> other = new Recorder<>();
        ApiClient.getInstance().loginByPassword("13800000002", "abc12345", passedCaptcha(), this, other);
        await(other);
        // The extra wait and idle give a late callback for the cancelled call time to show up
        // before checking that none did.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, other.result.getCode());
        assertTrue(cancelled.steps.isEmpty());
    }

    @Test
    public void contentStreamsFollowTheBaseUrl() throws Exception {
        // Runs synchronously through blockingFirst against the stub set up in setUp.
        YiPusListInfo page = AppSession.getInstance().getYiPuApi().getYiPuList(10071, 10072, 0).blockingFirst();
        assertEquals("春季如何预防流感", page.getResults().get(0).getTitle());
    }
}
