package com.midavia.ehospital.data.api;

/** The server's content services as RxJava streams, on ApiClient's connection and base URL. */
public final class AppSession {

    private static final AppSession INSTANCE = new AppSession();

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public HomeApi getHomeApi() {
        return ApiClient.getInstance().retrofit().create(HomeApi.class);
    }

    public NewsApi getNewsApi() {
        return ApiClient.getInstance().retrofit().create(NewsApi.class);
    }

    public YiPuApi getYiPuApi() {
        return ApiClient.getInstance().retrofit().create(YiPuApi.class);
    }
}
