/*
 * Loads a list of days, each with its titled slots, from the API and sends back the ids of the
 * slots the user marked as planned. fetchLorlaTra enqueues a request, groups the returned slots by
 * their date string into VisitDay objects, sorts them by date and asks the view to refresh.
 * submitPlan reads the planned flags from those same VisitDay slots, joins their ids with commas
 * and submits them. The shared loading flag makes submitPlan do nothing while either request is in
 * flight, but fetchLorlaTra does not check it. The view may be detached at any time, so each view
 * call is preceded by a null check.
 */
package app.plan.visit;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.plan_visit.LorlaTraResponse;
import com.velroro.dubaidesignweek.pojo.plan_visit.Slot;
import com.velroro.dubaidesignweek.pojo.plan_visit.SubmitSlotsResponse;
import com.velroro.dubaidesignweek.pojo.plan_visit.SubmitSlotsResponseData;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LorlaTraPresenter extends BasePresenter<LorlaTraDialogView> {
    /**
     * Set when either request starts and cleared in each of their callbacks; only submitPlan reads
     * it.
     */
    private boolean loading;

    /**
     * The same list instance is handed out by getVisitDays, so a successful load replaces its
     * contents in place for every holder of it.
     */
    private final List<VisitDay> visitDays = new ArrayList<>();

    /**
     * Returns the list of visit days loaded by {@link #fetchLorlaTra()}.
     *
     * @return The list of visit days.
     */
    public final List<VisitDay> getVisitDays() {
        return visitDays;
    }


    public void fetchLorlaTra() {
        loading = true;
        LorlaTraDialogView view = getView();
        if (view != null) {
            view.showProgress();
        }

        Call<LorlaTraResponse> call = ApiClient.instance.getApi().getLorlaTra();
        call.enqueue(new Callback<LorlaTraResponse>() {
            @Override
            public void onResponse(Call<LorlaTraResponse> call, Response<LorlaTraResponse> response) {
                LorlaTraDialogView view = getView();
                if (view != null) {
                    view.hideProgress();
                }
                // Cleared before the null-response check, so an early return still unblocks
                // submitPlan.
                loading = false;
                if (response == null) return;
                if (response.isSuccessful()) {
                    LorlaTraResponse body = response.body();
                    // A failure answer (success false, e.g. no session) carries no data.
                    if (body != null && body.getData() != null) {
                        List<Slot> slots = body.getData().getSlots();
                        // Used only to collect the distinct dates: a later slot with the same date
                        // overwrites the earlier one, but only the keys are read. Example: slots
                        // dated A, B, A give two keys, A and B.
                        Map<String, Slot> daySlotsMap = new HashMap<>();
                        for (Slot slot : slots) {
                            daySlotsMap.put(slot.getDate(), slot);
                        }
                        // Cleared only once a body with data arrives, so an error status or an
                        // empty failure answer keeps the previous days.
                        visitDays.clear();
                        for (java.util.Map.Entry<String, Slot> entry : daySlotsMap.entrySet()) {
                            // slots of this day
                            List<Slot> daySlots = new ArrayList<>();
                            for (Slot slot : slots) {
                                // Intrinsics.areEqual is null-safe equality, so slots with a null
                                // date are grouped together under the null key.
                                if (Intrinsics.areEqual(slot.getDate(), entry.getKey())) {
                                    daySlots.add(slot);
                                }
                            }
                            // only slots that have a title
                            List<Slot> titledSlots = new ArrayList<>();
                            for (Slot slot : daySlots) {
                                // Untitled slots are dropped, but a day whose slots all lack
                                // titles still becomes a VisitDay with an empty list.
                                if (slot.getTitle().length() > 0) {
                                    titledSlots.add(slot);
                                }
                            }
                            visitDays.add(new VisitDay(entry.getKey(), titledSlots));
                        }
                        // HashMap iteration order is unspecified, hence the sort; dates are
                        // compared as strings through compareValues, so the order is
                        // lexicographic. Zero or one day needs no sorting.
                        if (visitDays.size() > 1) CollectionsKt.sortWith(visitDays, new DaySortComparator<>());
                    }
                    // Runs for every successful status, even when no data came, in which case the
                    // list redraws with its old contents.
                    view = getView();
                    if (view != null) {
                        view.refreshList();
                    }
                } else {
                    view = getView();
                    if (view != null) {
                        String s;
                        // Only the first error message is shown; a missing body or a null errors
                        // list yields an empty message.
                        ArrayList<String> errors = response.body() != null ? response.body().getErrors() : null;
                        s = errors != null ? errors.get(0) : null;
                        if (s == null) {
                            s = "";
                        }
                        view.hideProgressWithMessage(s);
                    }
                }
            }

            @Override
            public void onFailure(Call<LorlaTraResponse> call, Throwable t) {
                // Transport or conversion failures land here instead of onResponse; the text
                // passed to showError comes from messageOf.
                loading = false;
                LorlaTraDialogView view = getView();
                if (view != null) {
                    String s = messageOf(t);
                    view.showError(s);
                }
            }
        });
    }

    public void submitPlan() {
        // Also blocks submitting while a fetch is still running.
        if (loading) return;
        loading = true;
        LorlaTraDialogView view = getView();
        if (view != null) {
            view.showLoader();
        }

        // Built from the planned flags at call time: planned slots with ids 4 and 9 give "4,9",
        // and no planned slots give an empty string, which is still sent.
        String slotIds = getPlannedSlotIds();
        Call<SubmitSlotsResponse> call = ApiClient.instance.getApi().submitPlannedSlots(slotIds);
        call.enqueue(new Callback<SubmitSlotsResponse>() {
            @Override
            public void onResponse(Call<SubmitSlotsResponse> call, Response<SubmitSlotsResponse> response) {
                LorlaTraDialogView view = getView();
                if (view != null) {
                    view.hideLoader();
                }
                loading = false;
                if (response == null) return;
                if (response.isSuccessful() && response.body() != null) {
                    SubmitSlotsResponse body = response.body();
                    if (body != null) {
                        SubmitSlotsResponseData data = body.getData();
                        if (data != null) {
                            view = getView();
                            if (view != null) {
                                // Only a successful answer with data shows the server message;
                                // otherwise the call ends quietly after hideLoader.
                                view.showSubmitMessage(data.getMsg());
                            }
                        }
                    }
                } else {
                    view = getView();
                    if (view != null) {
                        String s;
                        ArrayList<String> errors = response.body() != null ? response.body().getErrors() : null;
                        s = errors != null ? errors.get(0) : null;
                        if (s == null) {
                            s = "";
                        }
                        // Same error display as the fetch path.
                        view.hideProgressWithMessage(s);
                    }
                }
            }

            @Override
            public void onFailure(Call<SubmitSlotsResponse> call, Throwable t) {
                loading = false;
                LorlaTraDialogView view = getView();
                if (view != null) {
                    String s = messageOf(t);
                    view.showError(s);
                }
            }
        });
    }

    /**
     * Returns a <code>String</code>, which contains IDs of slots selected by the user
     * to plan their visit. IDs are separated by a <code>,</code> character.
     *
     * @return slot IDs selected by the user, separated by a comma.
     */
    private String getPlannedSlotIds() {
        // Separator ",", empty prefix and postfix, limit -1 so nothing is truncated and the "..."
        // marker is never used; SlotIdExtractor maps each slot to its id.
        return CollectionsKt.joinToString(
                getPlannedSlots(),
                ",",
                "",
                "",
                -1,
                "...",
                SlotIdExtractor.INSTANCE);
    }

    /**
     * Returns a list of all the slots selected by the user to plan their visit.
     *
     * @return a list of all the slots selected by the user to plan their visit.
     */
    private List<Slot> getPlannedSlots() {
        // Walks the days in their sorted order, so ids come out grouped by day and in each day's
        // slot order.
        List<Slot> plannedSlots = new ArrayList<>();
        for (VisitDay visitDay : visitDays) {
            for (Slot slot : visitDay.getSlots()) {
                if (slot.getPlanned()) plannedSlots.add(slot);
            }
        }
        return plannedSlots;
    }
}
