/*
 * Serves the home screen's pager its pages straight from the tab list that the bottom tab bar also
 * uses, so page index and tab index stay aligned.
 */
package com.midavia.ehospital.user.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.midavia.ehospital.user.entity.TabEntity;

import java.util.ArrayList;

/** Pages of the home screen, one per bottom tab, in tab order. */
public class MainPageAdapter extends FragmentPagerAdapter {

    private final ArrayList<CustomTabEntity> tabs;

    public MainPageAdapter(FragmentManager fm, Context context, ArrayList<CustomTabEntity> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Every entry must be a TabEntity or this cast throws; the fragment returned is the tab's
        // own instance.
        return ((TabEntity) tabs.get(position)).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
