/*
 * Builds the single Retrofit implementation of API once, when the class loads, and hands it out
 * through instance.getApi(). Requests pass the logging interceptor first and then AuthInterceptor,
 * which reads the Context stored by init on every call. Until init runs, getContext returns null.
 */
package com.velroro.dubaidesignweek.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    public final static ApiClient instance = new ApiClient();
    private static Context context;
    /**
     * Retrofit requires a base URL that ends in "/"; every relative path in API resolves against
     * it. The setting "app.api.base_url" points it at another server (the stand-in on this machine).
     */
    private final static String baseUrl = System.getProperty("app.api.base_url", "https://www.events-portal.example/api/");
    private final static String aboutUrl = "https://www.events-portal.example/mobile-ios/about/index.html";
    private final static String termsUrl = "https://www.events-portal.example/mobile-ios/terms/index.html";

    private static API api;

    static {
        // Static initializers run in text order and this block reads instance and baseUrl, so both
        // must stay above it; moved below, it would meet a null instance or a null base URL.
        api = instance.createRetrofit().create(API.class);
    }

    private ApiClient() {}

    // Lets the auth interceptor read the stored context.
    public static final Context getContext() {
        return context;
    }

    private Retrofit createRetrofit() {
        // Interceptors run in the order added, so logging sees each request before the
        // Authorization header exists. Connect and read time-outs are 30 seconds, and the write
        // time-out keeps OkHttp's default.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(createLoggingInterceptor())
                .addInterceptor(AuthInterceptor.instance)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // Lenient mode lets Gson accept loosely formed JSON, such as unquoted names, instead of
        // failing the parse.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

    public final HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    public final String getAboutUrl() {
        return aboutUrl;
    }

    public final String getTermsUrl() {
        return termsUrl;
    }

    /**
     * Only the first context is kept and later calls change nothing, so the context passed first
     * serves every request.
     */
    public final void init(Context mContext) {
        if (context == null) {
            context = mContext;
        }
    }

    public final API getApi(){
        return api;
    }
}
