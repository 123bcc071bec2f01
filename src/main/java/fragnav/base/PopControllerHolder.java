package fragnav.base;

import c.f.a.e.i.FragNavPopController;

/**
 * Holds one pop controller for its whole life; subclasses supply the FragNavListener callbacks.
 */
public abstract class PopControllerHolder implements FragNavListener {
    private final FragNavPopController popController;

    public PopControllerHolder(FragNavPopController popController) {
        g.j.b.d_2.e(popController, "fragNavPopController");
        this.popController = popController;
    }

    public final FragNavPopController getPopController() {
        return this.popController;
    }
}
