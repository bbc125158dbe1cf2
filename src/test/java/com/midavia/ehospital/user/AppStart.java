/*
 * Drives the launcher flow end to end under Robolectric. A BackendStub server is started and its
 * address set as the app's base URL. The splash is then built, the first-use agreement accepted,
 * the requested permissions granted and their result handed back, and the activity the splash
 * starts next is built with each of its four tabs selected. After every step, show settles the
 * main looper, prints the visible texts and draws the root view into a numbered PNG. Both settle
 * and waitFor pump the main looper with short sleeps so that answers posted from other threads get
 * delivered.
 */
package com.midavia.ehospital.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.ui.activity.PermissionsActivity;
import com.midavia.ehospital.user.ui.activity.SplashActivity;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the app from the manifest's launcher under Robolectric
 * against the backend stand-in, from the splash to the home screen, printing what each screen
 * shows and saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Relative to the working directory; show creates it on every call, so it need not exist
     * beforehand.
     */
    private final File dir = new File("target/screens");
    /**
     * Pre-incremented in show, so the splash becomes 01, the agreement 02 and the four tabs 03 to
     * 06.
     */
    private int shot;

    @Test
    public void splashToHome() throws Exception {
        BackendStub backend = new BackendStub();
        // The base URL has to be set before any activity is built so that every request goes to
        // the local server.
        AppConfig.setBaseUrl(backend.start());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            show("Splash", splash.getWindow().getDecorView());

            // Polled rather than looked up at once, because the dialog appears only after posted
            // main-looper work has run.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog agreement = ShadowDialog.getLatestDialog();
            show("First-use agreement", agreement.getWindow().getDecorView());
            // Accepting makes the splash start the permission screen for a result, which the next
            // lines pick up.
            agreement.findViewById(R.id.first_agreement_dialog_ok).performClick();

            // The user grants what the permission screen asks for.
            ShadowActivity.IntentForResult ask = shadowOf(splash).getNextStartedActivityForResult();
            // Exactly the permissions the request carries are granted before PermissionsActivity
            // is built. Its result code is then passed back to the splash with no data intent.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    ask.intent.getStringArrayExtra("permissionsArray"));
            PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask.intent)
                    .setup().get();
            shadowOf(splash).receiveResult(ask.intent, shadowOf(permissions).getResultCode(), null);

            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // These labels become the printed headings and file names; e.g. "Home tab 1 首页" loses
            // its non-ASCII run and trailing dash, giving 03-Home-tab-1.png.
            String[] tabs = {"Home tab 1 首页", "Home tab 2 医普", "Home tab 3 就诊卡", "Home tab 4 我的"};
            for (int i = 0; i < tabs.length; i++) {
                home.selectTab(i);
                settle();
                show(tabs[i], home.getWindow().getDecorView());
            }
        } finally {
            // In finally, so the server is stopped even when a step throws.
            backend.stop();
        }
    }

    /** Prints the texts a screen shows and saves it as a PNG. */
    private void show(String name, View root) throws Exception {
        // Settling first lets late server answers be drawn and collected.
        settle();
        // Keeps tree-walk order, and a text shown by several views is printed once.
        Set<String> texts = new LinkedHashSet<>();
        collect(root, texts);
        System.out.println("== " + name + " ==");
        for (String text : texts) {
            System.out.println("  " + text);
        }
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", ++shot, name.replaceAll("[^A-Za-z0-9]+", "-").replaceAll("-$", "")));
        // Clamped to 1 pixel because Bitmap.createBitmap rejects a zero width or height, as a root
        // that was never laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png.getPath());
    }

    /**
     * Depth-first walk; a view that is not VISIBLE or has no on-screen rectangle is skipped
     * together with its whole subtree.
     */
    private static void collect(View view, Set<String> texts) {
        // Pages of a pager other than the current one lie outside the screen.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so each text prints on one line; deduplication then applies
            // to the flattened text.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Lets server answers (other threads, posted to the main looper) arrive. */
    private static void settle() throws InterruptedException {
        // Always runs all 30 rounds, about 600 ms, whether or not anything was pending.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Checks the condition before each round and stops after 500 rounds of 10 ms, roughly 5 s,
        // returning quietly instead of failing like ScreenTests.await.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
