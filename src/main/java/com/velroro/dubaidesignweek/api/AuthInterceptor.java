package com.velroro.dubaidesignweek.api;

import app.common.AppUtilsKt;

import h.a0;
import h.c0;
import h.t;
import h.u;

import java.io.IOException;

final class AuthInterceptor implements u {

    public final static AuthInterceptor instance = new AuthInterceptor();

    /**
     * Runs on every request, login and register included. The stored value is read each time, so a
     * null value yields "Bearer null".
     */
    @Override
    public final c0 a(u.a_2 chain) throws IOException {
        a0 original = chain.request();
        t headers = original.h();
        a0.a_2 builder = original.g()
                .h(headers)
                .a("Authorization",
                        "Bearer " + AppUtilsKt.getStoredValue(ApiClient.getContext(ApiClient.instance)));
        return chain.a(builder.b());
    }
}
