/*
 * Bridges a pop controller into the PopControllerHolder hooks: tab transactions pop through the
 * controller, while tab switching and state saving or restoring do nothing.
 */
package app.nav;

import android.os.Bundle;

import app.core.common.utils.navigation.FragNavPopController;
import app.core.common.utils.navigation.TransactionOptions;
import fragnav.base.PopControllerHolder;

import kotlin.jvm.internal.Intrinsics;

public final class FragNavPopHandler extends PopControllerHolder {
    @Override
    public void switchTab(int index) {
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
    }

    public FragNavPopHandler(FragNavPopController fragNavPopController) {
        super(fragNavPopController);
        Intrinsics.checkParameterIsNotNull(fragNavPopController, "fragNavPopController");
    }

    @Override
    public boolean onTabTransaction(int popDepth, TransactionOptions transactionOptions) {
        // Returns true only for a positive result from popTransaction; a result of 0 yields false.
        return getPopController().popTransaction(popDepth, transactionOptions) > 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkParameterIsNotNull(outState, "outState");
    }
}
