package com.midavia.ehospital.user.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.other.SliderVerificationActivity;
import com.netease.nimlib.sdk.StubIM;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the start and login screen tests do as a user would: type, tap links, pass the captcha. */
public final class ScreenTests {

    private ScreenTests() {
    }

    /** The backend stand-in on a free port, with the app pointed at it; the IM server starts empty. */
    public static BackendStub startBackend() throws IOException {
        StubIM.reset();
        BackendStub backend = new BackendStub();
        AppConfig.setBaseUrl(backend.start());
        return backend;
    }

    /** Server answers arrive on other threads and are posted to the main looper. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** A tap, then the main looper runs (ButterKnife takes no second click until it has). */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    /** Types into an EditText or into the box of a PasswordInputEdit. */
    public static void type(Activity activity, int id, String text) {
        View view = activity.findViewById(id);
        EditText box = view instanceof EditText ? (EditText) view : view.findViewById(R.id.password_input_text);
        box.setText(text);
    }

    /** The message of the tip or message dialog shown last. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static void tapLink(TextView view, String linkText) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(linkText);
        for (ClickableSpan span : text.getSpans(at, at + linkText.length(), ClickableSpan.class)) {
            if (text.getSpanStart(span) == at) {
                span.onClick(view);
                return;
            }
        }
        fail("no link " + linkText);
    }

    /** Opens the captcha page the screen asked for; the page reports ret and the screen gets the result. */
    public static void passCaptcha(Activity screen, int ret) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        SliderVerificationActivity slider = Robolectric.buildActivity(SliderVerificationActivity.class, request).setup().get();
        WebView page = slider.findViewById(R.id.web_view);
        ((SliderVerificationActivity.CaptchaJsInterface) shadowOf(page).getJavascriptInterface("AndroidInterface")).checkcallBack("{\"ret\":" + ret + ",\"ticket\":\"tk-1\",\"randstr\":\"rs-1\"}");
        shadowOf(screen).receiveResult(request, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
    }
}
