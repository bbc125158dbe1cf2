/*
 * Declares channel content endpoints as RxJava Observables, served through the Retrofit instance
 * AppSession takes from ApiClient; the list takes a channel, a tab's sortNum and a page.
 */
package com.midavia.ehospital.data.api;

import com.midavia.ehospital.data.model.yipus.YiPuVideoInfo;
import com.midavia.ehospital.data.model.yipus.YiPusListInfo;
import com.midavia.ehospital.data.model.yipus.YiPusTabInfo;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Health articles and videos of a channel, by tab. */
public interface YiPuApi {

    /**
     * These answers decode straight into their own types, with no BaseResult envelope.
     */
    @GET("yipu/tabs")
    Observable<YiPusTabInfo> getYiPuTabs(@Query("channelId") int channelId);

    /** page counts from 0, 20 items each. */
    @GET("yipu/list")
    Observable<YiPusListInfo> getYiPuList(@Query("channelId") int channelId, @Query("sortNum") int sortNum, @Query("page") int page);

    @GET("yipu/video")
    Observable<YiPuVideoInfo> getVideoInfo(@Query("id") String id);
}
