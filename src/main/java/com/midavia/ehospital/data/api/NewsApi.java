package com.midavia.ehospital.data.api;

import com.midavia.ehospital.data.model.yipus.YiPusListInfo;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface NewsApi {

    /** The first articles of one tab of a channel. */
    @GET("news/headlines")
    Observable<YiPusListInfo> getHeadlines(@Query("channelId") int channelId, @Query("sortNum") int sortNum);
}
