/*
 * Shows one tab's item list, paged from the server through RxJava. Requests run on the io
 * scheduler and deliver on the main thread, and every subscription goes into one
 * CompositeDisposable that onDestroy clears. refresh resets the page to 0 and the load replaces
 * the list, while load-more bumps the page and appends. The isLoading flag keeps both from
 * starting a request while one runs. A tap routes by data type: a video item first fetches its
 * video info, a picture-text item opens the detail screen when it has a description, and a link
 * item opens a web view.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.midavia.ehospital.common.core.OnItemClickListener;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.utils.ScreenUtils;
import com.midavia.ehospital.common.ui.BaseFragment;
import com.midavia.ehospital.data.api.AppSession;
import com.midavia.ehospital.data.model.yipus.YiPuVideoInfo;
import com.midavia.ehospital.data.model.yipus.YiPusListInfo;
import com.midavia.ehospital.data.model.yipus.YiPusTabInfo;
import com.midavia.ehospital.data.ui.activity.WebViewActivity;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.R2;
import com.midavia.ehospital.user.adapter.TodayHotPointListAdapter;
import com.midavia.ehospital.user.ui.activity.home.YiPuDetailsActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class YiPuChildFragment extends BaseFragment {

    @BindView(R2.id.yipusRefreshLayout)
    SmartRefreshLayout yipusRefreshLayout;
    @BindView(R2.id.RvContentList)
    RecyclerView RvContentList;

    Unbinder unbinder;

    /**
     * The tab this page shows, read from the "TabInfo" argument; its sort number picks the list,
     * and while it is null loadList sends nothing.
     */
    private YiPusTabInfo.ResultsBean tabInfo;
    /**
     * 是否在刷新
     */
    private boolean isLoading;
    /**
     * 是否在加载更多
     */
    private boolean isLoadingMore;
    /**
     * 页码
     */
    private int page;
    /*骨架屏*/
    private SkeletonScreen skeletonScreen;
    /**
     * Holds every loaded page in order; page 0 clears it and later pages add to its end.
     */
    private TodayHotPointListAdapter adapter;
    /** The list and video requests, dropped when the fragment goes. */
    private final CompositeDisposable requests = new CompositeDisposable();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear disposes every pending list and video request, so none of their callbacks run
        // after this.
        requests.clear();
        // Unbinds after the requests are dropped, so no late callback touches the views.
        unbinder.unbind();
    }

    /**
     * The tab goes in as a Serializable under "TabInfo"; onCreateFragment reads it back with a
     * cast, so pages must be made here for getArguments to be set.
     */
    public static Fragment newInstance(YiPusTabInfo.ResultsBean tabInfo) {
        Fragment fragment = new YiPuChildFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("TabInfo", tabInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreateFragment(Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        setContentView(R.layout.fragment_yi_pu_child);
        unbinder = ButterKnife.bind(this, getContentView());
        tabInfo = (YiPusTabInfo.ResultsBean) getArguments().getSerializable("TabInfo");
        initViews();
        // First load with page 0, while the skeleton is already showing.
        refresh(true);
    }

    private void initViews() {
        final MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(0xff222222, 0xff44b8fc);
        header.setShowBezierWave(false);
        yipusRefreshLayout.setRefreshHeader(header);
        yipusRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull forces a fresh first page unless a load is already running.
                refresh(true);
            }
        });
        // Load-more stays off until onNext finds enough items.
        yipusRefreshLayout.setEnableLoadMore(false);/*禁止加载*/
        yipusRefreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Ignored while any load runs; otherwise the next page is asked for, e.g. with
                // page 0 shown page becomes 1, and onError steps it back if that page fails.
                if (!isLoading) {
                    isLoadingMore = true;
                    page++;
                    loadList();
                }
            }
        });
        RvContentList.setLayoutManager(new LinearLayoutManager(getContext()));
        RvContentList.addItemDecoration(new SpaceItemDecoration());
        adapter = new TodayHotPointListAdapter(getContext());
        RvContentList.setAdapter(adapter);
        /*点击事件监听*/
        adapter.setOnItemClickListener(new OnItemClickListener<YiPusListInfo.ResultsBean>() {
            @Override
            public void onItemClick(YiPusListInfo.ResultsBean item, View view, int pos) {
                // The three type checks are separate ifs on distinct strings, so an item matches
                // at most one; any other type does nothing.
                if ("video".equals(item.getDataType())) {
                    openVideoDetail(item);
                }
                if ("picture-text".equals(item.getDataType())) {//图文样式
                    String description = item.getDescription();
                    // An empty or null description shows "暂无内容..." instead of opening the detail
                    // screen.
                    if (!TextUtils.isEmpty(description)) {
                        Intent intent = new Intent(getActivity(), YiPuDetailsActivity.class);
                        intent.putExtra("YiPusInfo", item);
                        startActivity(intent);
                    } else {
                        CommonUtils.showToast(getHostActivity(), "暂无内容...");
                    }
                }
                if ("link".equals(item.getDataType())) {//链接样式
                    String linkAddress = item.getLink();
                    // A link item with an empty link is ignored.
                    if (!TextUtils.isEmpty(linkAddress)) {
                        WebViewActivity.start(getActivity(), item.getTitle(), item.getLink());
                    }
                }
            }
        });
        /*骨架屏*/
        skeletonScreen = Skeleton.bind(RvContentList)
                .shimmer(true)
                .adapter(adapter)
                .duration(1000)
                .color(R.color.shimmer_color_for_image)
                .angle(20)
                .count(8)
                .load(R.layout.yipu_content_list_item_skeleton)
                .show();
    }

    private void refresh(boolean isForce) {
        // With isForce false this only plays the refresh animation; the layout then calls
        // onRefresh, which comes back here with isForce true.
        if (!isForce) {
            /*结束刷新*/
            yipusRefreshLayout.autoRefresh();
            return;
        }
        // A forced refresh during a running load only closes the header and sends no second
        // request; otherwise page resets to 0 so onNext replaces the list.
        if (isLoading) {
            yipusRefreshLayout.closeHeaderOrFooter();
        } else {
            page = 0;
            loadList();
        }
    }

    private void loadList() {
        if (tabInfo == null) {
            return;
        }
        // Cleared again in onError and onComplete; isLoadingMore is set by the load-more listener
        // before this runs, and stays false for a refresh.
        isLoading = true;
        /*查询易谱列表*/
        AppSession.getInstance().getYiPuApi().getYiPuList(10071, tabInfo.getSortNum(), page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<YiPusListInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Stored so onDestroy can cancel it.
                requests.add(d);
            }

            @Override
            public void onNext(YiPusListInfo info) {
                // A response without results changes nothing in the list.
                if (info.getResults() == null) return;
                List<YiPusListInfo.ResultsBean> items = info.getResults();
                // Page 0 replaces the list and any later page appends, so after pages 0 and 1 the
                // adapter holds both in order.
                if (page == 0) {
                    adapter.clear();
                }
                adapter.addAll(items);
                adapter.notifyDataSetChanged();
                // Load-more is allowed only once the list holds 20 or more items; e.g. a first
                // page of 12 keeps it off, while a total of 20 turns it on.
                yipusRefreshLayout.setEnableLoadMore(adapter.getItemCount() >= 20);
                skeletonScreen.hide();
            }
            @Override
            public void onError(Throwable e) {
                // ButterKnife's unbind nulls the bound fields, so a null layout means the view is
                // gone and nothing is touched.
                if (yipusRefreshLayout == null) return;
                // A failed page is asked for again by the next load-more; a failed first load
                // takes the skeleton away.
                if (isLoadingMore) {
                    // E.g. if page 3 fails, page drops back to 2 and the next pull-up asks for 3
                    // again.
                    page--;
                } else {
                    skeletonScreen.hide();
                }
                isLoading = false;
                isLoadingMore = false;
                yipusRefreshLayout.closeHeaderOrFooter();
            }
            @Override
            public void onComplete() {
                if (yipusRefreshLayout == null) return;
                // Both flags clear here so the next refresh or load-more can start.
                isLoading = false;
                isLoadingMore = false;
                yipusRefreshLayout.closeHeaderOrFooter();
            }
        });
    }

    /**
     * A failed video lookup opens nothing and says why.
     */
    private void openVideoDetail(final YiPusListInfo.ResultsBean item) {
        // The item's id fetches its video info first; the detail screen then gets both, under
        // "yipu_video_info" and "YiPusInfo".
        AppSession.getInstance().getYiPuApi().getVideoInfo(item.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<YiPuVideoInfo>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Added to the same set as the list requests so onDestroy cancels it too.
                requests.add(d);
            }
            @Override
            public void onNext(YiPuVideoInfo info) {
                // A null response opens nothing.
                if (info == null) return;
                Intent intent = new Intent(getActivity(), YiPuDetailsActivity.class);
                intent.putExtra("yipu_video_info", info);
                intent.putExtra("YiPusInfo", item);
                startActivity(intent);
            }
            @Override
            public void onError(Throwable e) {
                CommonUtils.toastAndLog(TAG, getHostActivity(), "加载失败：" + e.getMessage());
            }
            @Override
            public void onComplete() {}
        });
    }


    /**
     * 条目顶部间隔
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item, the first included, gets a 0.5dp gap above it, converted to pixels for
            // the current screen.
            outRect.top = ScreenUtils.dp2px(getContext(), 0.5f);
        }
    }
}
