/*
 * Writes string values into named, app-private SharedPreferences stores through a chainable
 * Editor, and nothing is stored until apply() runs, which commits in memory at once and to disk in
 * the background.
 */
package com.midavia.ehospital.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.im.plus.base.context.AppContext;

/** Named key-value stores kept in SharedPreferences. */
public final class CacheStore {

    private CacheStore() {
    }

    /**
     * Each call starts a new, separate edit, so values put on one Editor stay unseen by readers
     * until that Editor is applied.
     */
    public static Editor get(String storeName) {
        return new Editor(AppContext.getContext().getSharedPreferences(storeName, Context.MODE_PRIVATE).edit());
    }

    /** Collects values; apply() stores them. */
    public static final class Editor {
        private final SharedPreferences.Editor editor;

        private Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        public Editor put(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        public void apply() {
            editor.apply();
        }
    }
}
