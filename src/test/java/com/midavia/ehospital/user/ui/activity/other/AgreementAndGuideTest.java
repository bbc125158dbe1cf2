package com.midavia.ehospital.user.ui.activity.other;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.midavia.ehospital.common.view.WebViewLayout;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.me.MeTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static com.midavia.ehospital.user.ui.activity.ScreenTests.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgreementAndGuideTest extends MeTestBase {

    @Test
    public void signingPageButtonOpensTheSignatureScreenWithItsId() throws Exception {
        signIn();
        AgreementActivity screen = open(AgreementActivity.class, new Intent().putExtra("Id", "A7"));
        WebView web = ((WebViewLayout) screen.findViewById(R.id.web_sign_agreement)).getWebView();
        String page = shadowOf(web).getLastLoadedUrl();
        // The loaded URL carries the asset path after the marker "android_asset/"; indexOf finds
        // the marker and +14 skips its 14 characters, leaving the relative path that
        // AssetManager.open expects.
        try (InputStream in = screen.getAssets().open(page.substring(page.indexOf("android_asset/") + 14))) {
            // The \A delimiter makes the whole stream a single token, so next() returns the full
            // page.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("android.goToSign()"));
        }
        // The session token must travel as the jtoken header on the page request.
        assertEquals(UserLogin.get().getToken(), shadowOf(web).getLastAdditionalHttpHeaders().get("jtoken"));

        ((AgreementActivity.SignJsInterface) shadowOf(web).getJavascriptInterface("android")).goToSign();
        // There is no wait here: the assertion requires the bridge call to have queued the
        // signature screen by the time it returns.
        Intent signing = shadowOf(screen).getNextStartedActivity();
        assertEquals(SignatureActivity.class.getName(), signing.getComponent().getClassName());
        assertEquals("A7", signing.getStringExtra("Id"));
        // The agreement screen closes itself once it hands off to signing.
        assertTrue(screen.isFinishing());

        SignatureActivity signature = open(SignatureActivity.class, signing);
        tap(signature, R.id.signature_confirm);
        // Confirming before drawing is refused with a dialog, and no file is expected.
        assertEquals("请先签名", dialogText());
        View pad = signature.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        // Down, move and up events 16 ms apart give the pad one full stroke from (10,10) through
        // (60,40) to (90,20).
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_UP, 90, 20, 0));
        tap(signature, R.id.signature_confirm);
        // The file name is built from the Id extra, so Id A7 gives signature_A7.png in the app's
        // files directory.
        assertTrue(new File(signature.getFilesDir(), "signature_A7.png").length() > 0);
        assertTrue(signature.isFinishing());
    }

    @Test
    public void aiGuideLinkOpensTheMiniProgramWithOrgCodeAndPagePath() throws Exception {
        signIn();
        String page = AppConfig.getBaseUrl() + "pages/guide.html";
        AiGuideWebViewActivity screen = open(AiGuideWebViewActivity.class, new Intent().putExtra("url", page));
        WebView web = screen.findViewById(R.id.web_view);

        // A page on the app's own base URL returns false, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppConfig.getBaseUrl() + "pages/news.html"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "uniapp://aiguide/pages/triage/index?orgCode=ORG001"));
        waitFor(() -> "__UNI__AIGUIDE".equals(DCUniMPSDK.getInstance().getRunningAppid()));
        JSONObject arguments = DCUniMPSDK.getInstance().getRunningArguments();
        assertEquals("ORG001", arguments.getString("orgCode"));
        // The path after the host is passed with a leading slash and its query kept, while orgCode
        // is also lifted out of that query into its own argument.
        assertEquals("/pages/triage/index?orgCode=ORG001", arguments.getString("pagePath"));
        assertEquals("AIMedicalAssistant", arguments.getString("pageName"));
        assertEquals(UserLogin.get().getToken(), arguments.getString("token"));
    }
}
