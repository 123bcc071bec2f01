/*
 * Singleton facade over the plan-visit dialog. shouldShow defers to LorlaTraPrefs, showDialog adds
 * a new LorlaTraDialogFragment under a fixed tag, and the notification methods forward to
 * LorlaTraNotificationHelper. isLorlaTraAvailable reads the remote config switch, and
 * LorlaTraPrefs calls back into it, so the two singletons depend on each other.
 */
package lorlatra.dialog;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import lorlatra.prefs.LorlaTraPrefs;
import app.plan.visit.LorlaTraDialogFragment;
import app.remoteconfig.RemoteConfigManager;
import com.velroro.dubaidesignweek.utils.plan_visit.notifications.LorlaTraNotificationHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * Singleton entry point for the plan-visit dialog; its state lives in LorlaTraPrefs and remote
 * config.
 */
public final class LorlaTraDialogManager {

    public static final LorlaTraDialogManager INSTANCE = new LorlaTraDialogManager();

    private LorlaTraDialogManager() { }

    public final boolean shouldShow(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        return LorlaTraPrefs.INSTANCE.shouldShowDialog(context);
    }

    public final void showDialog(FragmentManager fragmentManager) {
        // Does not consult shouldShow, and creates a new fragment on every call without looking
        // for one already under this tag, so callers decide when to show it.
        new LorlaTraDialogFragment().show(fragmentManager, "LorlaTraFragmentDialog");
    }

    public final void scheduleVisitNotification(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        LorlaTraNotificationHelper.INSTANCE.scheduleVisitNotification(context);
    }

    public final void resetAndCancelNotification(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Removing the flag makes shouldShow true again for a logged-in user while the remote
        // config switch is on.
        LorlaTraPrefs.INSTANCE.resetDialogShown(context);
        LorlaTraNotificationHelper.INSTANCE.cancelNotification(context);
    }

    /**
     * When this remote config switch is off, LorlaTraPrefs reports the dialog as not showable.
     */
    public final boolean isLorlaTraAvailable() {
        return RemoteConfigManager.Companion.getInstance().isPlanYourVisitEnabled();
    }
}
