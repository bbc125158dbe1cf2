/*
 * Declares home-page endpoints as RxJava Observables; AppSession creates it from ApiClient's
 * current Retrofit, so requests share its client, token header and base URL, and no ResultCallback
 * or tag applies. Each Observable sends its request when subscribed.
 */
package com.midavia.ehospital.data.api;

import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.home.HomeBannerInfo;
import com.midavia.ehospital.data.model.home.HomeDoctorInfo;
import com.midavia.ehospital.data.model.home.HomeFunctionInfo;
import com.midavia.ehospital.data.model.home.HomeGroupListInfo;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/** Home page content. */
public interface HomeApi {

    @GET("home/functions")
    Observable<BaseResult<List<HomeFunctionInfo>>> getFunctionList(@Query("type") String type);

    @GET("home/banners")
    Observable<BaseResult<List<HomeBannerInfo>>> getBannerList();

    /** 204 when not logged in or no doctor yet. */
    @GET("home/doctors")
    Observable<BaseResult<List<HomeDoctorInfo>>> getMyDoctorList(@Query("userId") String userId);

    /**
     * Unlike getRecommendGroup, data here is the whole HomeGroupListInfo, not a list of its
     * GroupListBean items.
     */
    @GET("home/groups")
    Observable<BaseResult<HomeGroupListInfo>> getHomeGroupList(@Query("type") String type);

    @GET("home/recommend")
    Observable<BaseResult<List<HomeGroupListInfo.GroupListBean>>> getRecommendGroup(@Query("type") String type);
}
