/*
 * Wraps the Firebase Remote Config instance in a lazily created singleton obtained through
 * Companion.getInstance(). Creating it sets a zero minimum fetch interval and installs
 * RemoteConfigDefaults. fetch pulls and activates server values, and each getter reads one key
 * from the values active at the moment of the call, so reads made before activation get the
 * defaults once they have been applied.
 */
package app.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.Firebase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.RemoteConfigKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import java.util.List;

public final class RemoteConfigManager {
    private static RemoteConfigManager instance;
    private final String TAG;
    public static final SingletonHolder Companion = new SingletonHolder(null);
    private static final Object LOCK = new Object();

    private RemoteConfigManager() {
        this.TAG = "ConfigManager";
        FirebaseRemoteConfigSettings settings = RemoteConfigKt.remoteConfigSettings(ConfigSettingsInitializer.INSTANCE);
        // Both setters are asynchronous and their tasks are not awaited, so the constructor
        // returns before the settings and defaults take effect.
        getRemoteConfig().setConfigSettingsAsync(settings);
        getRemoteConfig().setDefaultsAsync(RemoteConfigDefaults.getDefaults());
    }

    private final FirebaseRemoteConfig getRemoteConfig() {
        // Looked up on every call instead of being stored; it returns the config of the default
        // Firebase app.
        return RemoteConfigKt.getRemoteConfig(Firebase.INSTANCE);
    }

    /**
     * Fetches and activates remote config from Firebase.
     *
     * @param onComplete callback to invoke on completion.
     * Callback can be null.
     */
    public final void fetch(Function0<Unit> onComplete) {
        // The Boolean result says whether new values were activated; onComplete runs on any
        // success regardless of it and never on failure, where only a log entry is written.
        Task<Boolean> task = getRemoteConfig().fetchAndActivate();
        task.addOnSuccessListener(new OnSuccessListener<Boolean>() {
            @Override
            public final void onSuccess(Boolean success) {
                if (onComplete != null) {
                    onComplete.invoke();
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(Exception it) {
                Log.e(RemoteConfigManager.this.TAG, "fetch: failed", it);
                it.printStackTrace();
            }
        });
    }

    public final String getPlanYourVisitTitle() {
        return this.getRemoteConfig().getString("planYourVisitTitle");
    }

    public final String getPlanYourVisitSubtitle() {
        return this.getRemoteConfig().getString("planYourVisitSubtitle");
    }

    public final boolean isPlanYourVisitEnabled() {
        return this.getRemoteConfig().getBoolean("planYourVisitIsEnabled");
    }

    public final List<String> getPlanYourVisitHiddenSlotIds() {
        String hiddenSlotIds = this.getRemoteConfig().getString("planYourVisitHiddenSlotIds");
        // Splits on commas without trimming: "a, b" gives "a" and " b", and an empty value gives a
        // list holding one empty string. Limit 0 means no limit.
        return StringsKt.split(hiddenSlotIds, new String[]{","}, false, 0);
    }

    public final String getSafetyGuidelinesUrl() {
        return this.getRemoteConfig().getString("safetyGuidelinesURL");
    }

    /**
     * The marker parameter only lets SingletonHolder reach the private constructor.
     */
    public RemoteConfigManager(DefaultConstructorMarker constructorMarker) {
        this();
    }

    public static final Object getLock() {
        return LOCK;
    }

    public static final RemoteConfigManager getInstance() {
        return instance;
    }

    public static final String getTag(RemoteConfigManager manager) {
        return manager.TAG;
    }

    public static final void setInstance(RemoteConfigManager manager) {
        instance = manager;
    }

    public static final class SingletonHolder {
        private SingletonHolder() {
        }

        /**
         * Double-checked creation: the first read skips the lock once an instance exists, and the
         * second read inside the lock stops two threads from each creating one.
         */
        public final RemoteConfigManager getInstance() {
            RemoteConfigManager manager = RemoteConfigManager.getInstance();
            if (manager == null) {
                synchronized (RemoteConfigManager.getLock()) {
                    manager = RemoteConfigManager.getInstance();
                    if (manager == null) {
                        manager = new RemoteConfigManager(null);
                        RemoteConfigManager.setInstance(manager);
                    }
                }
            }
            return manager;
        }

        public SingletonHolder(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
