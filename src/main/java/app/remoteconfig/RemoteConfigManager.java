package app.remoteconfig;

import android.util.Log;

import c.c.a.b.k.d_2;
import c.c.a.b.k.e_2;
import c.c.a.b.k.h_2;

import com.google.firebase.remoteconfig.g_2;
import com.google.firebase.remoteconfig.m;

import g.f_2;

import java.util.List;

/**
 * Process-wide holder of the Firebase remote config. Obtain it through Companion.getInstance,
 * because the no-argument constructor is private.
 */
public final class RemoteConfigManager {
    private static RemoteConfigManager instance;
    private final String TAG;
    public static final SingletonHolder Companion = new SingletonHolder(null);
    private static final Object LOCK = new Object();

    /**
     * Settings and defaults are applied once, when the single instance is built.
     */
    private RemoteConfigManager() {
        this.TAG = "ConfigManager";
        m settings = com.google.firebase.remoteconfig.ktx.a_2.b(ConfigSettingsInitializer.INSTANCE);
        getRemoteConfig().p(settings);
        // RemoteConfigDefaults uses the same keys that the getters below read.
        getRemoteConfig().q(RemoteConfigDefaults.getDefaults());
    }

    private final g_2 getRemoteConfig() {
        // Looked up on each call rather than kept in a field.
        return com.google.firebase.remoteconfig.ktx.a_2.a(com.google.firebase.ktx.a_2.a);
    }

    /**
     * Fetches and activates remote config from Firebase.
     *
     * @param onComplete callback to invoke on completion.
     * Callback can be null.
     */
    public final void fetch(g.j.a.a_2<f_2> onComplete) {
        h_2 task = getRemoteConfig().d();
        task.e(new e_2<Boolean>() {
            @Override
            public final void a(Boolean success) {
                String tag = RemoteConfigManager.this.TAG;
                String message = "fetch: success: " + success;
                // onComplete runs only from this listener and never from the failure listener. It
                // may be null.
                if (onComplete != null) {
                    onComplete.a();
                }
            }
        });
        task.c(new d_2() {
            @Override
            public final void d(Exception it) {
                // Failures are only logged, and the caller gets no callback.
                Log.e(RemoteConfigManager.this.TAG, "fetch: failed", it);
                it.printStackTrace();
            }
        });
    }

    public static void fetch$default(RemoteConfigManager manager, g.j.a.a_2 onComplete, int mask, Object unused) {
        // When bit 0 of mask is set, the passed callback is ignored and null is used.
        if ((mask & 1) != 0) {
            onComplete = null;
        }

        manager.fetch(onComplete);
    }

    public final String getPlanYourVisitTitle() {
        return this.getRemoteConfig().h("planYourVisitTitle");
    }

    public final String getPlanYourVisitSubtitle() {
        return this.getRemoteConfig().h("planYourVisitSubtitle");
    }

    public final boolean isPlanYourVisitEnabled() {
        return this.getRemoteConfig().e("planYourVisitIsEnabled");
    }

    public final List<String> getPlanYourVisitHiddenSlotIds() {
        String hiddenSlotIds = this.getRemoteConfig().h("planYourVisitHiddenSlotIds");
        // The stored value is split with "," as the separator, giving one entry per hidden slot
        // ID.
        return g.m.e_2.y(hiddenSlotIds, new String[]{","}, false, 0, 6, null);
    }

    public final String getSafetyGuidelinesUrl() {
        return this.getRemoteConfig().h("safetyGuidelinesURL");
    }

    public RemoteConfigManager(g.j.b.b_2 constructorMarker) {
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

        public final RemoteConfigManager getInstance() {
            RemoteConfigManager manager = RemoteConfigManager.getInstance();
            if (manager == null) {
                // Checked again under the lock, so two threads that both saw null create only one
                // instance.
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

        public SingletonHolder(g.j.b.b_2 constructorMarker) {
            this();
        }
    }
}
