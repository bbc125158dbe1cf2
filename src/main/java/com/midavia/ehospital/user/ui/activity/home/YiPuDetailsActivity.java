/*
 * Shows one health article from intent extras: a title, a playing video when a video record with a
 * URL is passed, and the article's HTML description in a WebView.
 */
package com.midavia.ehospital.user.ui.activity.home;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.midavia.ehospital.data.model.yipus.YiPuVideoInfo;
import com.midavia.ehospital.data.model.yipus.YiPusListInfo;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

/**
 * One health article: its picture-text body, or its video with the article's text below.
 */
public class YiPuDetailsActivity extends HyBaseActivity {

    @BindView(R.id.yipu_details_title)
    TextView mTitle;
    @BindView(R.id.yipu_details_video)
    VideoView mVideoView;
    @BindView(R.id.yipu_details_content)
    WebView mContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_pu_details);
        ButterKnife.bind(this);

        // The article extra is needed in both modes, because its description is always read and it
        // supplies the title when the video has none.
        YiPusListInfo.ResultsBean info = (YiPusListInfo.ResultsBean) getIntent().getSerializableExtra("YiPusInfo");
        YiPuVideoInfo videoInfo = (YiPuVideoInfo) getIntent().getSerializableExtra("yipu_video_info");
        setToolbarTitle(videoInfo != null ? "视频详情" : "文章详情");
        // The video's title wins only when a video record exists and its title is non-empty; an
        // empty video title falls back to the article's title.
        mTitle.setText(videoInfo != null && !TextUtils.isEmpty(videoInfo.getTitle()) ? videoInfo.getTitle() : info.getTitle());
        if (videoInfo != null && !TextUtils.isEmpty(videoInfo.getVideoUrl())) {
            mVideoView.setVisibility(View.VISIBLE);
            // MediaController adds play, pause and seek controls; start begins playback once the
            // URI is prepared.
            mVideoView.setMediaController(new MediaController(this));
            mVideoView.setVideoURI(Uri.parse(videoInfo.getVideoUrl()));
            mVideoView.start();
        }
        String description = info.getDescription();
        if (!TextUtils.isEmpty(description)) {
            // The description is loaded as UTF-8 HTML with no base URL; an empty or null
            // description leaves the WebView unloaded.
            mContent.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
        }
    }
}
