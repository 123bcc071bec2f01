package app.remoteconfig;

import com.google.firebase.remoteconfig.m;

import g.f_2;
import g.j.a.b_2;
import g.j.b.e_2;

/**
 * Settings block applied to the remote config settings builder.
 */
final class ConfigSettingsInitializer extends e_2 implements b_2<m.b_2, f_2> {
    /**
     * The single instance passed as the settings block when RemoteConfigManager is constructed.
     */
    public static final ConfigSettingsInitializer INSTANCE = new ConfigSettingsInitializer();

    ConfigSettingsInitializer() {
        super(1);
    }

    @Override
    public f_2 c(m.b_2 $this$remoteConfigSettings) {
        configure($this$remoteConfigSettings);
        // c forwards to configure and returns f_2.a, because the interface's return type requires
        // a value.
        return f_2.a;
    }

    public final void configure(m.b_2 $this$remoteConfigSettings) {
        $this$remoteConfigSettings.e(0L);
    }
}
