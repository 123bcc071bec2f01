package com.velroro.dubaidesignweek;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.velroro.dubaidesignweek.api.ApiClient;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import retrofit2.Retrofit;

import standin.StandInServer;

/**
 * Starts the stand-in API server once per test JVM on the port that app.api.base_url names (set by
 * the build), and hands ApiClient this test's application.
 */
public final class StandIn {
    public static final String EMAIL = "demo@example.com";
    public static final String PASSWORD = "secret123";

    private StandIn() {
    }

    public static void start() {
        // A system property, guarded by the lock on System, marks the server as started for the
        // whole JVM, so it starts once even when test classes are loaded afresh.
        synchronized (System.class) {
            if (System.getProperty("standin.running") == null) {
                // The port comes from the base URL; a URL without a port gives -1.
                StandInServer.start(URI.create(System.getProperty("app.api.base_url")).getPort());
                System.setProperty("standin.running", "true");
            }
        }
        // Emptied every time, so nothing an earlier test put in FAIL_NEXT carries over.
        StandInServer.FAIL_NEXT.clear();
        try {
            // Answers to an earlier test's calls must not reach this test's main looper.
            awaitCalls();
            ShadowPausedLooper.resetLoopers();
            // ApiClient keeps the first context it is given; each Robolectric test has a new one.
            Field context = ApiClient.class.getDeclaredField("context");
            context.setAccessible(true);
            context.set(null, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app's HTTP client has no call running or queued, then runs the main looper. */
    public static void settle() {
        try {
            awaitCalls();
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitCalls() throws ReflectiveOperationException, InterruptedException {
        // Retrofit's API object is a proxy whose handler is an inner class of Retrofit; its this$0
        // field leads to the Retrofit and from there to the OkHttpClient's dispatcher.
        InvocationHandler handler = Proxy.getInvocationHandler(ApiClient.instance.getApi());
        Field retrofit = handler.getClass().getDeclaredField("this$0");
        retrofit.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(handler)).callFactory()).dispatcher();
        // Polls every 20 ms for at most 500 rounds, about ten seconds, then returns without
        // failing even if calls remain.
        for (int i = 0; i < 500 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) {
        // The looper is idled before each check, so answers already posted are handled first.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Popups showing the stand-in's answer to a call made to fail with status 500. */
    public static int failedPopups() {
        int n = 0;
        // The set counts a dialog listed twice only once; dialogs without R.id.text count nothing.
        for (Dialog shown : new java.util.HashSet<>(ShadowDialog.getShownDialogs())) {
            TextView text = shown.findViewById(R.id.text);
            n += text != null && text.getText().toString().trim().equals("Failed with status 500") ? 1 : 0;
        }
        return n;
    }
}
