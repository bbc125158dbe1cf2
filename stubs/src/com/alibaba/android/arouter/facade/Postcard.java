// Stand-in for ARouter's Postcard (arouter-api), whose route table is generated into the APK's dex files, which do not exist here.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** One navigation request: a path, its destination activity and the extras to carry. */
public final class Postcard {
    private final String path;
    private final String group;
    private final Bundle extras = new Bundle();
    private final Context appContext;
    private Class<?> destination;

    public Postcard(String path, String group, Context appContext) {
        this.path = path;
        this.group = group;
        this.appContext = appContext;
    }

    public Postcard setDestination(Class<?> destination) {
        this.destination = destination;
        return this;
    }

    public Postcard withString(String key, String value) {
        extras.putString(key, value);
        return this;
    }

    /** Starts the destination; for a result when requestCode >= 0 and the context is an Activity. */
    public void navigation(Activity mContext, int requestCode) {
        if (destination == null) {
            Log.w("ARouter", "There is no route matched the path [" + path + "], in group [" + group + "]");
            return;
        }
        Context context = mContext != null ? mContext : appContext;
        Intent intent = new Intent(context, destination);
        intent.putExtras(extras);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }
}
