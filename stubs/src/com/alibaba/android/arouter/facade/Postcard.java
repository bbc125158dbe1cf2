// Stand-in for ARouter's Postcard (arouter-api), whose route table is generated into the APK's dex files, which do not exist here.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** One navigation request: a path, its destination activity (null when no route matches) and the extras to carry. */
public final class Postcard {
    private final String path;
    private final Class<?> destination;
    private final Bundle extras = new Bundle();

    public Postcard(String path, Class<?> destination) {
        this.path = path;
        this.destination = destination;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    /** Starts the destination for a result (a negative requestCode asks for none). */
    public void navigation(Activity activity, int requestCode) {
        if (destination == null) {
            Log.w("ARouter", "There is no route matched the path [" + path + "]");
            return;
        }
        activity.startActivityForResult(new Intent(activity, destination).putExtras(extras), requestCode);
    }
}
