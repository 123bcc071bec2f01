/*
 * Immutable holder for a FragNavSwitchListener. The constructor passes null as the base marker,
 * rejects a null listener through Kotlin's parameter check, and stores it in a final field
 * returned by the getter.
 */
package fragnav.base;

import app.core.common.utils.navigation.FragNavSwitchListener;
import kotlin.jvm.internal.Intrinsics;

public final class FragNavSwitchHolder extends FragNavBase {
    private final FragNavSwitchListener switchController;

    public FragNavSwitchHolder(FragNavSwitchListener switchController) {
        super(null);
        Intrinsics.checkParameterIsNotNull(switchController, "fragNavSwitchController");
        this.switchController = switchController;
    }

    public final FragNavSwitchListener getSwitchController() {
        return this.switchController;
    }
}
