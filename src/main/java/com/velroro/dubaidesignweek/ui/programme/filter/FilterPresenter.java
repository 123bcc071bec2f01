/*
 * Loads the programme filter options, and a count for a chosen set of filter values, then delivers
 * each to the attached FilterView. Each request is queued on the shared ApiClient, and its
 * callback fetches the view again and does nothing if it has been detached. A success passes the
 * body on, an error status shows the list built by errorReply, and a failed call shows one
 * message. Only loadFilters shows progress, and neither request has a completion callback.
 */
package com.velroro.dubaidesignweek.ui.programme.filter;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.programme.FilterCountResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.FilterResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter class to handle lifecycle operations and business logic
 */
public final class FilterPresenter extends BasePresenter<FilterView> {
    /**
     * Returns null once detachView has run, which is why each callback checks the result.
     */
    public static final FilterView viewOf(FilterPresenter filterPresenter) {
        return filterPresenter.getView();
    }

    public void loadFilters() {
        FilterView filterView = getView();
        if (filterView != null) {
            // Progress is shown before the call is queued. No callback here calls hideProgress; in
            // BaseFragment, showError and showErrors are what close the loader.
            filterView.showProgress();
        }
        ApiClient.instance.getApi().getAllFilters().enqueue(new Callback<FilterResponseDataObject>() {
            @Override
            public void onFailure(Call<FilterResponseDataObject> call, Throwable th) {
                FilterView viewOf = FilterPresenter.viewOf(FilterPresenter.this);
                if (viewOf != null) {
                    // messageOf reads th directly, so th must not be null here; a null message
                    // falls back to th.toString().
                    String message = messageOf(th);
                    viewOf.showError(message);
                }
            }

            @Override
            public void onResponse(Call<FilterResponseDataObject> call, Response<FilterResponseDataObject> response) {
                // A null response reaches no view method.
                if (response != null) {
                    if (response.isSuccessful()) {
                        FilterView viewOf = FilterPresenter.viewOf(FilterPresenter.this);
                        if (viewOf != null) {
                            viewOf.onFiltersLoaded(response.body());
                        }
                    } else {
                        FilterView viewOf2 = FilterPresenter.viewOf(FilterPresenter.this);
                        if (viewOf2 != null) {
                            // The error body's list of errors is shown.
                            FilterResponseDataObject body = errorReply(response, FilterResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            // Throws if the reply's error list is null, before showErrors runs;
                            // errorReply's own fallback holds one entry, the status line.
                            Intrinsics.checkNotNull(errors);
                            viewOf2.showErrors(errors);
                        }
                    }
                }
            }
        });
    }

    /**
     * Unlike loadFilters, this shows no progress; the six values go to the count endpoint
     * unchanged and in this order.
     */
    public void loadFilterCount(String strTimeOfDay, String strFormat, String strLocation, String isFavorite, String searchKeywords, String selectedDate) {
        ApiClient.instance.getApi().getFilterCount(strTimeOfDay, strFormat, strLocation, isFavorite, searchKeywords, selectedDate).enqueue(new Callback<FilterCountResponseDataObject>() {
            @Override
            public void onFailure(Call<FilterCountResponseDataObject> call, Throwable th) {
                FilterView viewOf = FilterPresenter.viewOf(FilterPresenter.this);
                if (viewOf != null) {
                    // As in loadFilters, th must not be null, because messageOf reads it directly.
                    String message = messageOf(th);
                    viewOf.showError(message);
                }
            }

            @Override
            public void onResponse(Call<FilterCountResponseDataObject> call, Response<FilterCountResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        FilterView viewOf2 = FilterPresenter.viewOf(FilterPresenter.this);
                        if (viewOf2 != null) {
                            // The count body is delivered through its own callback, kept apart
                            // from onFiltersLoaded.
                            viewOf2.onFilterCountLoaded(response.body());
                        }
                    } else {
                        FilterView viewOf3 = FilterPresenter.viewOf(FilterPresenter.this);
                        if (viewOf3 != null) {
                            // The error body's list of errors is shown.
                            FilterCountResponseDataObject body = errorReply(response, FilterCountResponseDataObject.class);
                            // A 500 answer whose error body is not JSON falls back to one error
                            // made of the code and reason, such as "500 Internal Server Error".
                            ArrayList<String> errors = body.getErrors();
                            Intrinsics.checkNotNull(errors);
                            viewOf3.showErrors(errors);
                        }
                    }
                }
            }
        });
    }
}
