package com.midavia.ehospital.user.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.me.UserInfo;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;
import com.midavia.ehospital.user.ui.activity.me.MeTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen with its four tabs, against the backend and uni-app stand-ins. */
public abstract class HomeTabsTestBase extends MeTestBase {

    protected HomeActivity home;

    private final List<Throwable> rxCrashes = new ArrayList<>();

    @Before
    public void noMiniProgram() {
        DCUniMPSDK.getInstance().closeCurrentApp();
    }

    /** An RxJava callback that throws ends the app; here it fails the test. */
    @Before
    public void catchRxCrashes() {
        RxJavaPlugins.setErrorHandler(rxCrashes::add);
    }

    @After
    public void noRxCrash() {
        RxJavaPlugins.reset();
        assertEquals("[]", rxCrashes.toString());
    }

    /** Opens the home screen on the given tab and lets its first loads arrive. */
    protected void openHome(int tab) {
        home = open(HomeActivity.class, null);
        home.selectTab(tab);
        waitFor(() -> true);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the screen started on creation is not a tap's doing
        }
    }

    /** Signs in as another seeded user. */
    protected void signIn(String phone) {
        final BaseResult<UserInfo>[] answer = new BaseResult[1];
        CodeJSResponse captcha = new Gson().fromJson("{\"ret\":0,\"ticket\":\"t\",\"randstr\":\"r\"}", CodeJSResponse.class);
        ApiClient.getInstance().loginByPassword(phone, "abc12345", captcha, null, new ApiCallbacks.ResultCallback<BaseResult<UserInfo>>() {
            @Override
            public void onSuccess(BaseResult<UserInfo> result) {
                answer[0] = result;
            }
        });
        waitFor(() -> answer[0] != null);
        UserLogin.get().setUserId(answer[0].getData().getId()).setToken(answer[0].getToken()).saveLoginInfo();
    }

    protected <T extends Fragment> T tabFragment(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A row of the list, laid out. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void tapItem(RecyclerView list, int position) {
        row(list, position).performClick();
        waitFor(() -> true);
    }

    /** The fragment alone on a plain screen. */
    protected static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Lets the answers still on their way arrive. */
    protected static void settle() {
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    /** The user leaves: the fragment goes, then the answers still on their way arrive. */
    protected static void leave(Fragment fragment) {
        fragment.getParentFragmentManager().beginTransaction().remove(fragment).commitNow();
        settle();
    }

    /** The user leaves at once, while the fragment's first requests are on their way. */
    protected static void hostAndLeave(Fragment fragment) {
        host(fragment);
        leave(fragment);
    }

    /** The backend stand-in's data, for a run that needs other server data. */
    protected JsonObject serverData() throws Exception {
        Field db = BackendStub.class.getDeclaredField("db");
        db.setAccessible(true);
        return (JsonObject) db.get(backend);
    }

    protected static int count(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The screen started last, or null. */
    protected static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Waits for the screen to start the given one, and returns its intent. */
    protected static Intent awaitStarted(Activity activity, Class<?> screen) {
        waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(screen.getName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Whether a dialog now showing says this. */
    protected static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String runningMiniProgram() {
        DCUniMPSDK sdk = DCUniMPSDK.getInstance();
        return sdk.getRunningAppid() == null ? null : sdk.getRunningAppid() + " " + sdk.getRunningPath();
    }
}
