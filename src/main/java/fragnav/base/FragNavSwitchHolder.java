package fragnav.base;

import c.f.a.e.i.FragNavSwitchController;

public final class FragNavSwitchHolder extends FragNavBase {
    private final FragNavSwitchController switchController;

    /**
     * The controller is set once and never replaced, so getSwitchController always returns this
     * constructor argument.
     */
    public FragNavSwitchHolder(FragNavSwitchController switchController) {
        super(null);
        g.j.b.d_2.e(switchController, "fragNavSwitchController");
        this.switchController = switchController;
    }

    public final FragNavSwitchController getSwitchController() {
        return this.switchController;
    }
}
