/*
 * Checks under Robolectric that a LazyFragment subclass gets its lazy hooks according to which
 * ViewPager page is showing and where the activity is in its lifecycle. Each Page records hook
 * names in order, and take returns and clears them, so each assertion sees only the hooks fired
 * since the previous one. The test builds a two-page pager, switches to the second page and back,
 * then pauses, resumes and destroys the activity.
 */
package com.midavia.ehospital.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LazyFragmentTest {

    /**
     * Records each lazy hook by name; onLazyCreate also sets a content view so getContentView can
     * be checked.
     */
    public static class Page extends LazyFragment {
        final List<String> hooks = new ArrayList<>();

        @Override
        protected void onLazyCreate(Bundle savedInstanceState) {
            hooks.add("create");
            setContentView(android.R.layout.simple_list_item_1);
        }

        @Override
        protected void onLazyStart() {
            hooks.add("start");
        }

        @Override
        protected void onLazyResume() {
            hooks.add("resume");
        }

        @Override
        protected void onLazyPause() {
            hooks.add("pause");
        }

        @Override
        protected void onLazyDestroy() {
            hooks.add("destroy");
        }

        /**
         * Copies the list before clearing it, so the returned list is not affected by hooks that
         * fire later.
         */
        List<String> take() {
            List<String> taken = new ArrayList<>(hooks);
            hooks.clear();
            return taken;
        }
    }

    @Test
    public void hooksFollowVisibilityInAPager() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        final Page[] pages = {new Page(), new Page()};
        ViewPager pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        pager.setAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Runs the queued main-looper work, so the adapter's fragment transactions finish before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("create", "start", "resume"), pages[0].take());
        assertEquals("the neighbour is built but not created", Arrays.asList(), pages[1].take());
        assertEquals(android.R.id.text1, pages[0].getContentView().getId());

        // After the switch and the idle, the old page only pauses, while the new page gets its
        // first create, start and resume.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pause"), pages[0].take());
        assertEquals(Arrays.asList("create", "start", "resume"), pages[1].take());

        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Returning to a page that was already created gives start and resume but no second
        // create.
        assertEquals(Arrays.asList("start", "resume"), pages[0].take());
        assertEquals(Arrays.asList("pause"), pages[1].take());

        // Activity pause and resume reach only the visible page; the hidden second page records
        // nothing.
        controller.pause().resume();
        assertEquals(Arrays.asList("pause", "resume"), pages[0].take());
        assertEquals(Arrays.asList(), pages[1].take());

        // On destroy, the visible page pauses and then destroys, while the hidden page, already
        // paused, only destroys.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("pause", "destroy"), pages[0].take());
        assertEquals(Arrays.asList("destroy"), pages[1].take());
    }
}
