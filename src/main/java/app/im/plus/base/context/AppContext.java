/*
 * Static holder read by other classes: getContext returns null until init runs, and the account
 * starts as an empty string.
 */
package app.im.plus.base.context;

import android.content.Context;

/** The application context and the account logged in to IM. */
public final class AppContext {

    private static Context context;
    private static String account = "";

    private AppContext() {
    }

    public static void init(Context appContext) {
        // Keeps the application context rather than the one passed, so an activity given here is
        // not retained.
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAccount() {
        return account;
    }

    public static void setAccount(String imAccount) {
        account = imAccount == null ? "" : imAccount;
    }
}
