/*
 * Shows the plan-visit dialog and acts as the view side of LorlaTraPresenter. onCreateView
 * inflates the layout. onViewCreated then attaches the presenter, wires the views, records the
 * dialog as shown, cancels its notification and asks the presenter to fetch data. Results come
 * back through the LorlaTraDialogView methods: the loader GIF plays, then fades out, and when the
 * fade ends the GIF is hidden and the skip button, top separator and submit button are shown.
 * Every view lookup goes through an id-keyed cache, and onDestroyView detaches the presenter and
 * empties that cache.
 */
package app.plan.visit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import lorlatra.prefs.LorlaTraPrefs;
import app.remoteconfig.RemoteConfigManager;
import com.cunoraz.gifview.library.GifView;
import com.velroro.dubaidesignweek.R;
import com.velroro.dubaidesignweek.utils.plan_visit.notifications.LorlaTraNotificationHelper;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;

public final class LorlaTraDialogFragment extends androidx.fragment.app.DialogFragment implements LorlaTraDialogView {
    /**
     * Created with the fragment. It is attached in onViewCreated and detached in onDestroyView, so
     * its callbacks reach this view only between those two points.
     */
    private LorlaTraPresenter presenter = new LorlaTraPresenter();
    /**
     * Set only in setupViews. hideProgress throws UninitializedPropertyAccessException while this
     * is null, so hideLoader and hideProgress must not run before onViewCreated.
     */
    private Animation fadeOutAnimation;
    /**
     * Maps a boxed view id to the view found for it. It is created lazily by getCachedView and
     * emptied in onDestroyView.
     */
    private HashMap viewCache;

    // Accessor used by the submit click listener.
    public static final LorlaTraPresenter getPresenter(LorlaTraDialogFragment fragment) {
        return fragment.presenter;
    }

    private final void loadData() {
        // The fetch result can only reach the screen through the attached view, which is why
        // onViewCreated calls this last.
        this.presenter.fetchLorlaTra();
    }

    /**
     * Needs the inflated root. Before the view exists, getCachedView returns null and the not-null
     * checks below throw.
     */
    private final void setupViews() {
        TextView title = (TextView) getCachedView(R.id.titleTv);
        Intrinsics.checkExpressionValueIsNotNull(title, "titleTv");
        title.setText(RemoteConfigManager.Companion.getInstance().getPlanYourVisitTitle());

        TextView subtitle = (TextView) getCachedView(R.id.subtitleTv);
        Intrinsics.checkExpressionValueIsNotNull(subtitle, "subtitleTv");
        subtitle.setText(RemoteConfigManager.Companion.getInstance().getPlanYourVisitSubtitle());

        Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        Intrinsics.checkExpressionValueIsNotNull(animFadeOut, "AnimationUtils.loadAnima\u2026ctivity, R.anim.fade_out)");
        this.fadeOutAnimation = animFadeOut;

        if (fadeOutAnimation != null) {
            // Only onAnimationEnd acts. It swaps the finished loader for the dialog's controls
            // once the fade-out started by hideProgress completes.
            animFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation animation) {
                    Intrinsics.checkParameterIsNotNull(animation, "animation");
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    Intrinsics.checkParameterIsNotNull(animation, "animation");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Intrinsics.checkParameterIsNotNull(animation, "animation");
                    GifView progressBar = (GifView) LorlaTraDialogFragment.this.getCachedView(R.id.progressBar);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
                    progressBar.setVisibility(View.GONE);
                    ((GifView) LorlaTraDialogFragment.this.getCachedView(R.id.progressBar)).pause();
                    TextView skipButton = (TextView) LorlaTraDialogFragment.this.getCachedView(R.id.skipButton);
                    Intrinsics.checkExpressionValueIsNotNull(skipButton, "skipButton");
                    skipButton.setVisibility(View.VISIBLE);
                    View listSeparatorTop = LorlaTraDialogFragment.this.getCachedView(R.id.listSeparatorTop);
                    Intrinsics.checkExpressionValueIsNotNull(listSeparatorTop, "listSeparatorTop");
                    listSeparatorTop.setVisibility(View.VISIBLE);
                    Button submitButton = (Button) LorlaTraDialogFragment.this.getCachedView(R.id.submitButton);
                    Intrinsics.checkExpressionValueIsNotNull(submitButton, "submitButton");
                    submitButton.setVisibility(View.VISIBLE);
                }
            });

            RecyclerView listView = (RecyclerView) getCachedView(R.id.listView);
            Intrinsics.checkExpressionValueIsNotNull(listView, "listView");
            // The adapter is set once here and never replaced. refreshList only calls
            // notifyDataSetChanged on it. Slot clicks go to NoOpSlotAction.
            listView.setAdapter(new LorlaTraAdapter(this.presenter.getVisitDays(), NoOpSlotAction.INSTANCE));

            ((TextView) getCachedView(R.id.skipButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Skipping dismisses without submitting. onViewCreated has already marked the
                    // dialog as shown, so a skipped dialog counts as shown.
                    dismiss();
                }
            });

            ((Button) getCachedView(R.id.submitButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    LorlaTraDialogFragment.getPresenter(LorlaTraDialogFragment.this).submitPlan();
                }
            });

            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("animFadeOut");
        throw null;
    }

    /**
     * Sets the shown flag, which makes LorlaTraPrefs.shouldShowDialog return false afterwards,
     * then cancels the plan-visit notification. It runs on every onViewCreated.
     */
    private final void markShownAndNotify() {
        LorlaTraPrefs prefs = LorlaTraPrefs.INSTANCE;
        Context requireContext = requireContext();
        Intrinsics.checkExpressionValueIsNotNull(requireContext, "requireContext()");
        prefs.markDialogShown(requireContext);
        LorlaTraNotificationHelper.INSTANCE.cancelNotification(requireContext());
    }

    @Override
    public void showLoader() {
        // Unlike showProgress, this leaves the top separator and the GIF resource as they are and
        // only shows and plays the GIF.
        GifView progressBar = (GifView) getCachedView(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
        progressBar.setVisibility(View.VISIBLE);
        ((GifView) getCachedView(R.id.progressBar)).play();
    }

    @Override
    public void hideLoader() {
        // Delegates to hideProgress, so hiding is animated and the controls appear only when the
        // fade-out ends.
        hideProgress();
    }

    @Override
    public void refreshList() {
        RecyclerView listView = (RecyclerView) getCachedView(R.id.listView);
        Intrinsics.checkExpressionValueIsNotNull(listView, "listView");
        RecyclerView.Adapter adapter = listView.getAdapter();
        // Nothing is refreshed if no adapter has been set yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showProgress() {
        // Hides the top separator while loading, then loads the loader GIF resource before playing
        // it.
        View listSeparatorTop = getCachedView(R.id.listSeparatorTop);
        Intrinsics.checkExpressionValueIsNotNull(listSeparatorTop, "listSeparatorTop");
        listSeparatorTop.setVisibility(View.GONE);
        GifView progressBar = (GifView) getCachedView(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressBar, "progressBar");
        progressBar.setVisibility(View.VISIBLE);
        ((GifView) getCachedView(R.id.progressBar)).setGifResource(R.raw.p_loader);
        ((GifView) getCachedView(R.id.progressBar)).play();
    }

    @Override
    public void showError(String str) {
        Intrinsics.checkParameterIsNotNull(str, "failureMessage");
        String concat = "displayFailure() called with: failureMessage = ".concat(String.valueOf(str));
    }

    @Override
    public void showSubmitMessage(String str) {
        Intrinsics.checkParameterIsNotNull(str, "message");
        // requireContext throws if the fragment is no longer attached when this message arrives.
        Toast.makeText(requireContext(), str, Toast.LENGTH_SHORT).show();
        // The loader's fade-out (hideLoader) must not end after dismiss has taken the views.
        getCachedView(R.id.progressBar).clearAnimation();
        dismiss();
    }

    @Override
    public void showErrors(ArrayList<String> arrayList) {
        Intrinsics.checkParameterIsNotNull(arrayList, "failureMessage");
        String concat = "displayFailure() called with: failureMessage = ".concat(String.valueOf(arrayList));
    }

    @Override
    public void hideProgressWithMessage(String str) {
        Intrinsics.checkParameterIsNotNull(str, "text");
        StringBuilder sb = new StringBuilder();
        sb.append("dismissProgress() called with: text = ");
        sb.append(str);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        // The map is null until the first getCachedView call.
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view if there is one. On a miss it searches the current root and stores
     * the result. With no root view it returns null and stores nothing. A lookup that finds no
     * view stores null, and because a null entry counts as a miss, the search is repeated on the
     * next call.
     */
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View cachedView = (View) this.viewCache.get(Integer.valueOf(i));
        if (cachedView == null) {
            View view = getView();
            if (view == null) {
                return null;
            }
            cachedView = view.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), cachedView);
        }
        return cachedView;
    }

    @Override
    public void hideProgress() {
        // Starts the fade-out on the GIF. The listener attached in setupViews finishes the hide
        // when the fade ends.
        GifView gifView = (GifView) getCachedView(R.id.progressBar);
        Animation animation = this.fadeOutAnimation;
        if (animation != null) {
            gifView.startAnimation(animation);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("animFadeOut");
            throw null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // attachToRoot is false because DialogFragment places the returned view in its dialog
        // itself.
        return layoutInflater.inflate(R.layout.fragment_plan_visit_dialog, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached before the views are torn down, and the cache is cleared
        // afterwards, so later lookups cannot return views from the destroyed hierarchy.
        this.presenter.detachView();
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onStart() {
        Dialog dialog;
        Window window;
        super.onStart();
        // Only when a dialog window exists: the width fills the screen, the height wraps the
        // content.
        if (!((dialog = getDialog()) == null || (window = dialog.getWindow()) == null)) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        // Order matters here. The view is attached before loadData so callbacks arrive, and
        // setupViews runs first so the adapter and fadeOutAnimation exist before refreshList or
        // hideLoader are called.
        this.presenter.attachView(this);
        setupViews();
        markShownAndNotify();
        loadData();
    }
}
