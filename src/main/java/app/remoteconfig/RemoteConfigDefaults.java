/*
 * Fallback values for the remote config keys, installed by RemoteConfigManager so its getters have
 * values before any fetched values are activated.
 */
package app.remoteconfig;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

/**
 * Map of default parameters corresponding to their remote parameter keys.
 */
public final class RemoteConfigDefaults {
    private static final Map<String, Object> DEFAULTS;

    public static final Map getDefaults() {
        return DEFAULTS;
    }

    static {
        // Keys must match the strings RemoteConfigManager reads; the feature is off by default,
        // and the empty hidden-ids string splits into one empty entry.
        DEFAULTS = MapsKt.mapOf(TuplesKt.to("planYourVisitIsEnabled", false),
                TuplesKt.to("planYourVisitHiddenSlotIds", ""),
                TuplesKt.to("planYourVisitTitle", "Plan your visit."),
                TuplesKt.to("planYourVisitSubtitle", "Please inform us about your planning, we will make your visit more fun. Thank you."),
                TuplesKt.to("safetyGuidelinesURL", "https://www.festival.example/safety-guidelines/"));
    }
}
