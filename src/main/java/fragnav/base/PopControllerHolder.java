/*
 * Abstract FragNavListener that stores a non-null FragNavPopController given at construction and
 * exposes it. Subclasses must still supply every FragNavListener method.
 */
package fragnav.base;

import app.core.common.utils.navigation.FragNavPopController;

import kotlin.jvm.internal.Intrinsics;

public abstract class PopControllerHolder implements FragNavListener {
    private final FragNavPopController popController;

    public PopControllerHolder(FragNavPopController popController) {
        Intrinsics.checkParameterIsNotNull(popController, "fragNavPopController");
        this.popController = popController;
    }

    public final FragNavPopController getPopController() {
        return this.popController;
    }
}
