package com.midavia.ehospital.data;

/** Build settings. The API base URL is a setting so that runs and tests can point it elsewhere. */
public final class AppConfig {

    public static final String ORG_ID = "6456081924657035264";

    private static volatile String baseUrl = "https://api.example.invalid/";

    private AppConfig() {
    }

    public static String getHospitalId() {
        return ORG_ID;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /** e.g. "http://127.0.0.1:8080/"; must end with '/'. */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }
}
