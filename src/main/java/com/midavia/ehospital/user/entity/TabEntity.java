/*
 * Holds one bottom tab's title, unselected and selected icon ids, and page fragment; the tab bar
 * reads them through CustomTabEntity.
 */
package com.midavia.ehospital.user.entity;

import androidx.fragment.app.Fragment;

import com.flyco.tablayout.listener.CustomTabEntity;

/** One bottom tab: its title, icons and the page it shows. */
public class TabEntity implements CustomTabEntity {

    private final String title;
    private final int unselectedIcon;
    private final int selectedIcon;
    /**
     * MainPageAdapter returns this same instance as the pager page, so each tab owns exactly one
     * fragment.
     */
    private final Fragment fragment;

    public TabEntity(String title, int unselectedIcon, int selectedIcon, Fragment fragment) {
        this.title = title;
        this.unselectedIcon = unselectedIcon;
        this.selectedIcon = selectedIcon;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
