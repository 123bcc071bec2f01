// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served
// here. The remote side is the stand-in server: fetchAndActivate reads the published parameters
// from "remote_config" under the app.api.base_url setting and activates them over the defaults set
// with setDefaultsAsync; as on a device, the activated values are kept with the app's data. Without
// the setting nothing is fetched and it completes false.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Executor FETCHES = Executors.newSingleThreadExecutor();
    private final Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are dropped here, so no minimum fetch interval ever holds back a fetch.
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
        return Tasks.forResult(null);
    }

    /**
     * Fetches in the background and activates on the main thread: completes true when the fetched
     * parameters differ from those activated before; fails when the fetch does.
     */
    public Task<Boolean> fetchAndActivate() {
        String baseUrl = System.getProperty("app.api.base_url");
        if (baseUrl == null) {
            return Tasks.forResult(false);
        }
        return Tasks.call(FETCHES, () -> {
            try (InputStream in = new URL(baseUrl + "remote_config").openStream()) {
                JSONObject parameters = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getJSONObject("parameters");
                Map<String, String> fetched = new HashMap<>();
                for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fetched.put(key, parameters.getString(key));
                }
                return fetched;
            }
        }).continueWith(TaskExecutors.MAIN_THREAD, fetched -> activate(fetched.getResult()));
    }

    /** The activated values of the app that runs now. */
    private static SharedPreferences activated() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app.getSharedPreferences("firebase_remote_config_activated", Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean activate(Map<String, String> fetched) {
        SharedPreferences activated = activated();
        if (fetched.equals(activated.getAll())) {
            return false;
        }
        SharedPreferences.Editor editor = activated.edit().clear();
        fetched.forEach(editor::putString);
        return editor.commit();
    }

    /** The activated value for key, else its default, as a string; "" when the key has neither. */
    public synchronized String getString(String key) {
        SharedPreferences activated = activated();
        Object value = activated.contains(key) ? activated.getString(key, "") : defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** True when the value for key reads "true"; false otherwise or when the key has no value. */
    public boolean getBoolean(String key) {
        // Only "true", in any letter case, counts as true here; Remote Config also reads 1, t,
        // yes, y and on as true.
        return Boolean.parseBoolean(getString(key));
    }
}
