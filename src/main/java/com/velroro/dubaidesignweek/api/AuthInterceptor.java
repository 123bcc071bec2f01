/*
 * Adds a bearer token, read from storage through ApiClient's context, to every request made by
 * ApiClient's OkHttp client, login and register included.
 */
package com.velroro.dubaidesignweek.api;

import app.common.AppUtilsKt;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

final class AuthInterceptor implements Interceptor {

    public final static AuthInterceptor instance = new AuthInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Headers headers = original.headers();
        // addHeader appends rather than replaces, so a request already carrying Authorization goes
        // out with two such headers.
        Request.Builder builder = original.newBuilder()
                .headers(headers)
                .addHeader("Authorization",
                        "Bearer " + AppUtilsKt.getStoredUserToken(ApiClient.getContext()));
        return chain.proceed(builder.build());
    }
}
