/*
 * Immutable popup menu entry pairing a numeric id with its display title, both fixed when it is
 * built.
 */
package com.midavia.ehospital.common.ui.popupmenu;

public class PopupMenuItem {

    private final int id;
    private final String title;

    public PopupMenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
