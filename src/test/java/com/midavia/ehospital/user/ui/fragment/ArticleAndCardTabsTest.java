/*
 * Exercises the articles tab, its child tab pages and the patient-cards tab of the home screen,
 * hosted either in HomeActivity through openHome or alone through host. The article test pages the
 * list: 20 items on the first load, 23 after one load-more, and no growth after a second. It then
 * opens picture-text, video and link rows by position and builds the details screen from the
 * captured intents. Other tests detach and reattach fragments, or leave them while a load is
 * pending, to check that views come back and late answers start nothing. The cards tests edit the
 * server data before signing in so the edit link carries a query the app must extend.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.yipus.YiPuVideoInfo;
import com.midavia.ehospital.data.model.yipus.YiPusTabInfo;
import com.midavia.ehospital.data.ui.activity.WebViewActivity;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.home.YiPuDetailsActivity;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticleAndCardTabsTest extends HomeTabsTestBase {

    @Test
    public void articlesTabListsEachTabAndOpensPictureTextVideoAndLinkItems() {
        openHome(1);
        TabLayout tabs = home.findViewById(R.id.mTabLayout);
        // The first page of the first tab holds 20 articles.
        waitFor(() -> count(home, R.id.RvContentList) == 20);
        assertEquals(2, tabs.getTabCount());
        assertEquals("慢病管理", tabs.getTabAt(1).getText().toString());
        SmartRefreshLayout refresh = home.findViewById(R.id.yipusRefreshLayout);
        // autoLoadMore returns true when it starts a load.
        assertTrue(refresh.autoLoadMore());
        // 23 is the first page of 20 plus 3 more; the state must also be back at None before the
        // second load can begin.
        waitFor(() -> refresh.getState() == RefreshState.None && count(home, R.id.RvContentList) == 23);
        assertTrue("the last page was empty: loading again", refresh.autoLoadMore());
        waitFor(() -> refresh.getState() == RefreshState.None);

        RecyclerView list = home.findViewById(R.id.RvContentList);
        // Row 0 is a picture-text article, row 2 a link and row 1 a video; the first two start
        // their screens at once.
        tapItem(list, 0);
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(YiPuDetailsActivity.class.getName(), article.getComponent().getClassName());
        tapItem(list, 2);
        assertEquals(WebViewActivity.class.getName(), started(home));
        tapItem(list, 1);
        // The video row starts its screen only after fetching its info, hence the wait.
        Intent video = awaitStarted(home, YiPuDetailsActivity.class);
        YiPuVideoInfo info = (YiPuVideoInfo) video.getSerializableExtra("yipu_video_info");
        assertTrue(info.getVideoUrl().endsWith("files/handwash.mp4"));

        // The details screen is built separately from each captured intent, so its content comes
        // only from the extras.
        YiPuDetailsActivity details = Robolectric.buildActivity(YiPuDetailsActivity.class, article).setup().get();
        assertEquals("春季如何预防流感", text(details, R.id.yipu_details_title));
        assertTrue(shadowOf((WebView) details.findViewById(R.id.yipu_details_content)).getLastLoadDataWithBaseURL().data.contains("勤洗手"));
        YiPuDetailsActivity player = Robolectric.buildActivity(YiPuDetailsActivity.class, video).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.yipu_details_video).getVisibility());

        // A pull refresh reloads from the first page, and both tab lists end at 20 and 1, compared
        // through List.toString.
        assertTrue(refresh.autoRefresh());
        waitFor(() -> refresh.getState() == RefreshState.None);
        waitFor(() -> "[20, 1]".equals(tabCounts().toString()));
    }

    /** How many articles each tab's list shows. */
    private List<Integer> tabCounts() {
        // Counts follow the order the child fragment manager returns, and only YiPuChildFragment
        // pages are counted.
        List<Integer> counts = new ArrayList<>();
        for (Fragment page : tabFragment(YiPuFragment.class).getChildFragmentManager().getFragments()) {
            if (page instanceof YiPuChildFragment) {
                counts.add(((RecyclerView) page.getView().findViewById(R.id.RvContentList)).getAdapter().getItemCount());
            }
        }
        return counts;
    }

    @Test
    public void articleTabsComeBackWithTheirViewAndDropWhatArrivesAfterTheUserLeft() {
        YiPuFragment tabs = YiPuFragment.newInstance();
        AppCompatActivity host = host(tabs);
        waitFor(() -> count(host, R.id.RvContentList) == 20);
        // commitNow makes detach and attach take effect immediately; detaching drops the view, so
        // the list must fill to 20 again after attach.
        host.getSupportFragmentManager().beginTransaction().detach(tabs).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tabs).commitNow();
        waitFor(() -> count(host, R.id.RvContentList) == 20);

        // Each hostAndLeave hosts a fragment and leaves it while loads may still be pending.
        hostAndLeave(YiPuFragment.newInstance());
        // A tab built from JSON with only sortNum set is enough for the child page to load its
        // list.
        YiPusTabInfo.ResultsBean tab = new Gson().fromJson("{\"sortNum\":10072}", YiPusTabInfo.ResultsBean.class);
        hostAndLeave(YiPuChildFragment.newInstance(tab));
        Fragment page = YiPuChildFragment.newInstance(tab);
        AppCompatActivity pageHost = host(page);
        waitFor(() -> count(pageHost, R.id.RvContentList) == 20);
        row(pageHost.findViewById(R.id.RvContentList), 1).performClick(); // a video: asks for its info
        // Leaving before the video info arrives means the late answer must not start the details
        // screen.
        leave(page);
        assertNull(started(pageHost));
    }

    @Test
    public void cardsTabShowsATabPerPatientWithCodesAndEditOpensTheMiniProgram() throws Exception {
        // The third uniApp entry's forward URL gets its own query, so the app must join the
        // patient data with & rather than ?.
        JsonObject edit = serverData().getAsJsonArray("uniApps").get(2).getAsJsonObject();
        edit.addProperty("forwardUrl", "pages/patient/edit?from=card&title=%E7%BC%96%E8%BE%91");
        signIn();
        openHome(2);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // One tab per patient, with the default patient labelled first.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("张三(默认)", tabs.getTabAt(0).getText().toString());
        assertEquals("张小宝", tabs.getTabAt(1).getText().toString());
        assertEquals("C0001001", text(home, R.id.patient_tv_card_num));
        assertEquals(View.VISIBLE, home.findViewById(R.id.patient_auto).getVisibility());
        assertNotNull(((ImageView) home.findViewById(R.id.patient_tv_yb_card_qr_code)).getDrawable());

        tap(home, R.id.patient_tv_edit);
        waitFor(() -> DCUniMPSDK.getInstance().getRunningAppid() != null);
        assertEquals("__UNI__PATIENT", DCUniMPSDK.getInstance().getRunningAppid());
        String path = DCUniMPSDK.getInstance().getRunningPath();
        assertTrue(path, path.startsWith("pages/patient/edit?from=card&title=%E7%BC%96%E8%BE%91&iteStr=%7B%22"));
        // getQueryParameter decodes the value, so the JSON fields can be matched as plain text.
        String patient = Uri.parse(path).getQueryParameter("iteStr");
        assertTrue(patient, patient.contains("\"cardNum\":\"C0001001\"") && patient.contains("\"patiName\":\"张三\""));
        tap(home, R.id.patient_add_btn);
        // The add button opens the same mini-program at its add page.
        waitFor(() -> "__UNI__PATIENT pages/patient/add".equals(runningMiniProgram()));

        // The token is replaced and saved, so the reload that onLazyResume starts is rejected and
        // a login-expired dialog shows.
        UserLogin.get().setToken("expired").saveLoginInfo();
        tabFragment(PatientFragment.class).onLazyResume();
        waitFor(() -> dialogShows("登录已失效"));
        // The rejected reload must not clear the tabs already shown.
        assertEquals("the pages stay", 2, tabs.getTabCount());
    }

    @Test
    public void cardsTabShowsTheEmptyCardWithoutPatientsAndTheLoginPromptLoggedOut() {
        // Logged out, the tab shows the login prompt, and both the prompt and the add button lead
        // to login.
        openHome(2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.patient_login_now_layout).getVisibility());
        tap(home, R.id.patient_login_now_btn);
        assertEquals(LoginActivity.class.getName(), started(home));
        tap(home, R.id.patient_add_btn);
        assertEquals(LoginActivity.class.getName(), started(home));

        // The second phone number's account has no patients, so the reload must show the empty
        // card.
        signIn("13800000002");
        tabFragment(PatientFragment.class).onLazyResume();
        // The null check comes first because the empty layout may not be in the hierarchy until
        // the reload finishes.
        waitFor(() -> home.findViewById(R.id.no_patient_layout) != null
                && home.findViewById(R.id.no_patient_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.no_data_hint).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tab_layout).getVisibility());
    }
}
