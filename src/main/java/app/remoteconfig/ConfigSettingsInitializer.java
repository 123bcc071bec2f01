package app.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Settings block applied to the remote config settings builder.
 */
final class ConfigSettingsInitializer extends Lambda<Unit> implements Function1<FirebaseRemoteConfigSettings.Builder, Unit> {
    /**
     * The single instance passed as the settings block when RemoteConfigManager is constructed.
     */
    public static final ConfigSettingsInitializer INSTANCE = new ConfigSettingsInitializer();

    ConfigSettingsInitializer() {
        super(1);
    }

    @Override
    public Unit invoke(FirebaseRemoteConfigSettings.Builder builder) {
        configure(builder);
        // invoke forwards to configure and returns Unit.INSTANCE, because the interface's return type requires
        // a value.
        return Unit.INSTANCE;
    }

    public final void configure(FirebaseRemoteConfigSettings.Builder builder) {
        builder.setMinimumFetchIntervalInSeconds(0L);
    }
}
