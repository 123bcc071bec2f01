/*
 * FragNavBase subclass with a protected constructor that exposes its FragNavSwitchListener field
 * through a public getter.
 */
package fragnav.base;

import app.core.common.utils.navigation.FragNavSwitchListener;

public final class FragNavSwitchHelper extends FragNavBase {
    private FragNavSwitchListener switchController;

    public final FragNavSwitchListener getSwitchController() {
        return this.switchController;
    }

    protected FragNavSwitchHelper() {
        super(null);
    }
}
