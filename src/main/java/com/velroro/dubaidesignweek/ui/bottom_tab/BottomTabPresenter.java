/*
 * Schedules the feedback prompt for the bottom-tab screen. The dialog manager is asked once now
 * and again 30 seconds later, and showFeedbackPrompt is called only if both answers are yes and a
 * view is still attached. The pending flag is plain state for callers; scheduling neither reads
 * nor sets it.
 */
package com.velroro.dubaidesignweek.ui.bottom_tab;

import android.content.Context;
import android.os.Handler;

import lorlatra.dialog.LorlaTraDialogManager;

import com.velroro.dubaidesignweek.ui.base.BasePresenter;

/**
 * Presenter class to handle lifecycle operations and business logic
 */
public final class BottomTabPresenter extends BasePresenter<BottomTabView> {
    private boolean promptPending;

    public final boolean isPromptPending() {
        return this.promptPending;
    }

    public final void setPromptPending(boolean pending) {
        this.promptPending = pending;
    }

    public static final BottomTabView viewOf(BottomTabPresenter bottomTabPresenter) {
        return (BottomTabView) bottomTabPresenter.getView();
    }

    /**
     * The Handler posts to the calling thread's Looper, so this must run on a thread that has one;
     * the queued Runnable holds the context and presenter until it fires.
     */
    public final void scheduleFeedbackPrompt(final Context context) {
        if (!LorlaTraDialogManager.INSTANCE.shouldShow(context)) {
            return;
        }
        // Check again after 30 seconds before showing the prompt
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (LorlaTraDialogManager.INSTANCE.shouldShow(context)) {
                    BottomTabView bottomTabView = BottomTabPresenter.viewOf(BottomTabPresenter.this);
                    // Null when detachView ran during the delay, and then the prompt is dropped.
                    if (bottomTabView != null) {
                        bottomTabView.showFeedbackPrompt();
                    }
                }
            }
        }, 30000L);
    }
}
