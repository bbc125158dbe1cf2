/*
 * Hosts the tabbed section: on lazy create it links a TabLayout to a ViewPager, then fetches the
 * tab list while a wait dialog shows. When the tabs arrive they are stored, a tab is added per
 * entry, and the pager adapter is attached. The adapter then makes one YiPuChildFragment per entry
 * and passes that entry in. The tab request's Disposable is kept so onLazyDestroy can cancel it
 * before unbinding the views.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.ui.LazyFragment;
import com.midavia.ehospital.data.api.AppSession;
import com.midavia.ehospital.data.model.yipus.YiPusTabInfo;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.R2;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class YiPuFragment extends LazyFragment {

    @BindView(R2.id.mTabLayout)
    TabLayout mTabLayout;
    @BindView(R2.id.mViewPager)
    ViewPager mViewPager;

    /**
     * Null until the tab request succeeds; the pager adapter reads it for every count, title and
     * page.
     */
    private List<YiPusTabInfo.ResultsBean> tabInfos;
    private TabPagerAdapter pagerAdapter;
    /** The tab request, dropped when the view goes; onLazyCreate asks again. */
    private Disposable tabsRequest;
    Unbinder unbinder;

    public static YiPuFragment newInstance() {
        YiPuFragment fragment = new YiPuFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_yi_pu);
        unbinder = ButterKnife.bind(this, getContentView());
        // The pages are nested in this fragment: they live in its child manager and go with its view.
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.commit();
        /*适配器*/
        pagerAdapter = new TabPagerAdapter(fm);
        // Linked before the adapter exists; when setAdapter runs later, TabLayout takes its tabs
        // from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewPager);
        loadTabs();
    }


    /**
     * 获取标题list
     */
    private void loadTabs() {
        /*获取易谱tab*/
        TipDialog.showWait((AppCompatActivity) getActivity(),"加载中...");
        // The wait dialog shown above needs the host to be an AppCompatActivity; onError and
        // onComplete both dismiss it.
        AppSession.getInstance().getYiPuApi().getYiPuTabs(10071)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<YiPusTabInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                tabsRequest = d;
            }

            @Override
            public void onNext(YiPusTabInfo info) {
                // Without results no adapter is set and the pager stays empty; the dialog still
                // closes in onComplete.
                if (info.getResults() == null) return;
                tabInfos = info.getResults();
                for (int i = 0; i < tabInfos.size(); i++) {
                    mTabLayout.addTab(mTabLayout.newTab().setText(tabInfos.get(i).getName()));
                }
                // Attached only after tabInfos is set, since getCount, getItem and getPageTitle
                // read it.
                mViewPager.setAdapter(pagerAdapter);
            }

            @Override
            public void onError(Throwable e) {
                LogUtils.error(TAG, e);
                TipDialog.dismiss();
            }

            @Override
            public void onComplete() {
                TipDialog.dismiss();
            }
        });
    }


    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        // tabsRequest is set in onSubscribe; disposing it keeps a late response from touching the
        // views that are unbound next.
        tabsRequest.dispose();
        unbinder.unbind();
    }

    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            super.destroyItem(view, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own tab entry as an argument, read back in onCreateFragment.
            return YiPuChildFragment.newInstance(tabInfos.get(position));
        }

        @Override
        public int getCount() {
            // One page per tab entry.
            return tabInfos.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabInfos.get(position).getName();
        }
    }
}
