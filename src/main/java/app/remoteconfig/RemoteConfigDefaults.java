package app.remoteconfig;

import g.d_2;
import g.g.w;

import java.util.Map;

/**
 * Map of default parameters corresponding to their remote parameter keys.
 */
public final class RemoteConfigDefaults {
    /**
     * Keys must match the strings read in RemoteConfigManager. A misspelt key leaves that getter
     * without its default.
     */
    private static final Map<String, Object> DEFAULTS;

    /**
     * Returns the same raw-typed map instance on every call.
     */
    public static final Map getDefaults() {
        return DEFAULTS;
    }

    static {
        DEFAULTS = w.c(d_2.a("planYourVisitIsEnabled", false),
                d_2.a("planYourVisitHiddenSlotIds", ""),
                d_2.a("planYourVisitTitle", "Plan your visit."),
                d_2.a("planYourVisitSubtitle", "Please inform us about your planning, we will make your visit more fun. Thank you."),
                d_2.a("safetyGuidelinesURL", "https://www.festival.example/safety-guidelines/"));
    }
}
