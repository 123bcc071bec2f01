package fragnav.base;

import c.f.a.e.i.FragNavSwitchController;

public final class FragNavSwitchHelper extends FragNavBase {
    private FragNavSwitchController switchController;

    public final FragNavSwitchController getSwitchController() {
        return this.switchController;
    }

    /**
     * The class is final, so this protected constructor is usable only within the package.
     */
    protected FragNavSwitchHelper() {
        super(null);
    }
}
