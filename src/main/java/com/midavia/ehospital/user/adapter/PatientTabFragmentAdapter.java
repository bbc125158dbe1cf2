/*
 * Feeds a view pager from two parallel lists, one fragment and one tab title per patient at the
 * same index.
 */
package com.midavia.ehospital.user.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.midavia.ehospital.user.ui.fragment.PatientChildFragment;

import java.util.List;

/**
 * One card page per patient. State-based, so a reload replaces the old pages instead of
 * reattaching them.
 */
public class PatientTabFragmentAdapter extends FragmentStatePagerAdapter {

    private final List<PatientChildFragment> pages;
    private final List<String> titles;

    public PatientTabFragmentAdapter(FragmentManager fm, List<PatientChildFragment> pages, List<String> titles) {
        // Only the visible page reaches RESUMED; the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pages = pages;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must hold at least as many entries as pages, because the count comes from pages
        // alone.
        return titles.get(position);
    }
}
