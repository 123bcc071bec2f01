package com.velroro.dubaidesignweek.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import h.x;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class ApiClient {

    /**
     * This field must stay above the static block. Static initializers run in source order, and
     * the block calls createRetrofit on this instance.
     */
    public final static ApiClient instance = new ApiClient();
    private static Context context;
    /**
     * Retrofit requires a base URL that ends in "/"; every relative path in API resolves against
     * it.
     */
    private final static String baseUrl = "https://www.events-portal.example/api/";
    private final static String aboutUrl = "https://www.events-portal.example/mobile-ios/about/index.html";
    private final static String termsUrl = "https://www.events-portal.example/mobile-ios/terms/index.html";

    private static API api;

    static {
        api = instance.createRetrofit().create(API.class);
    }

    private ApiClient() {}

    // Lets the auth interceptor read the stored context.
    public static final Context getContext(ApiClient client) {
        return context;
    }

    private Retrofit createRetrofit() {
        x client = new x.b_2()
                .d(30, TimeUnit.SECONDS)
                .a(createLoggingInterceptor())
                .a(AuthInterceptor.instance)
                .e(30, TimeUnit.SECONDS)
                .b();

        // Lenient parsing accepts JSON that strict Gson would reject.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }

    public final h.h0.a_2 createLoggingInterceptor() {
        h.h0.a_2 interceptor = new h.h0.a_2();
        interceptor.d(h.h0.a_2.a_3.BASIC);
        return interceptor;
    }

    public final String getAboutUrl() {
        return aboutUrl;
    }

    public final String getTermsUrl() {
        return termsUrl;
    }

    /**
     * Keeps the first context it receives and ignores later calls. Until this runs, the auth
     * interceptor reads a null context.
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
