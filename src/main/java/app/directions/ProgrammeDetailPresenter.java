/*
 * Drives a programme detail screen through three Retrofit calls: loading the detail, marking it a
 * favourite, and adding a session to the schedule. Each public method enqueues a request on
 * ApiClient.instance's API and returns at once. The anonymous callback then looks up the attached
 * view through currentView and hands it the body, the server errors or a failure message. The view
 * can detach while a request is in flight, so every callback null-checks it and drops the result
 * when none is attached. Error responses are turned into reply objects by the inherited errorReply
 * before their errors list is read.
 */
package app.directions;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.programme.AddToScheduleResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ProgrammeDetailPresenter extends BasePresenter<ProgrammeDetailView> {

    /**
     * Static so the anonymous callbacks can read the view as it is when the reply arrives, not as
     * it was when the request was sent; it returns null once the view has gone, which is why every
     * caller checks it.
     */
    public static final ProgrammeDetailView currentView(ProgrammeDetailPresenter presenter) {
        return presenter.getView();
    }

    public void loadProgrammeDetail(String programmeId) {
        // Only the detail load shows progress before its request; a null view here skips the
        // spinner, but the request is still sent.
        ProgrammeDetailView view = getView();
        if (view != null) {
            view.showProgress();
        }
        ApiClient.instance.getApi().getProgrammeDetail(programmeId).enqueue(new Callback<ProgrammeDetailResponseDataObject>() {
            @Override
            public void onResponse(Call<ProgrammeDetailResponseDataObject> call, Response<ProgrammeDetailResponseDataObject> response) {
                // A null response matches neither branch, so the progress shown above stays up.
                if (response != null) {
                    if (response.isSuccessful()) {
                        // The detail is delivered to the view after a short delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                                if (detailView != null) {
                                    detailView.showProgrammeDetail(response.body());
                                }
                            }
                        }, 100L);

                    } else {
                        ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                        if (detailView != null) {
                            // The error reply must hold a non-empty errors list: get(0) on an
                            // empty list throws IndexOutOfBoundsException, and a null first entry
                            // fails requireNonNull.
                            ProgrammeDetailResponseDataObject body = errorReply(response, ProgrammeDetailResponseDataObject.class);
                            // Only the first server error is shown.
                            String error = body.getErrors().get(0);
                            Objects.requireNonNull(error);
                            // Unlike the favourite and schedule calls, an error here ends the
                            // progress through hideProgressWithMessage instead of going to
                            // showErrors.
                            detailView.hideProgressWithMessage(error);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgrammeDetailResponseDataObject> call, Throwable throwable) {
                ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                if (detailView != null) {
                    // Retrofit calls onFailure when no HTTP reply could be read, such as on a
                    // network error or a body that failed to convert; the view gets the single
                    // message that messageOf makes from the throwable.
                    String message = messageOf(throwable);
                    detailView.showError(message);
                }
            }
        });
    }

    public void setProgrammeFavorite(String programmeIdStr) {
        // No progress is shown for this call, so the reply or its errors are the only feedback the
        // view gets.
        ApiClient.instance.getApi().setProgrammeFavorite(programmeIdStr).enqueue(new Callback<ProgrammeFavoriteResponseDataObject>() {
            @Override
            public void onResponse(Call<ProgrammeFavoriteResponseDataObject> call, Response<ProgrammeFavoriteResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                        if (detailView != null) {
                            detailView.onFavoriteSuccess(response.body());
                        }
                    } else {
                        ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                        if (detailView != null) {
                            ProgrammeFavoriteResponseDataObject body = errorReply(response, ProgrammeFavoriteResponseDataObject.class);
                            // Every error in the list is shown, not just the first; requireNonNull
                            // makes a body without an errors list throw NullPointerException
                            // inside the callback.
                            ArrayList<String> errors = body.getErrors();
                            Objects.requireNonNull(errors);
                            detailView.showErrors(errors);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgrammeFavoriteResponseDataObject> call, Throwable throwable) {
                ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                if (detailView != null) {
                    String message = messageOf(throwable);
                    detailView.showError(message);
                }
            }
        });
    }

    /**
     * Only the id, date and times are sent. The layout, progress bar and position pass through
     * unchanged to onAddToScheduleSuccess so the view can update the row that asked.
     */
    public void addToSchedule(String programmeIdStr, String date, String startTime, String endTime, LinearLayout linearLayout, ProgressBar progressBar, int position) {
        // The four strings are sent as given, and no date or time format is checked here, so the
        // server's error list is the only validation feedback.
        ApiClient.instance.getApi().addToSchedule(programmeIdStr, date, startTime, endTime).enqueue(new Callback<AddToScheduleResponseDataObject>() {
            @Override
            public void onResponse(Call<AddToScheduleResponseDataObject> call, Response<AddToScheduleResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                        if (detailView != null) {
                            // The row is identified by the captured arguments and not by fields,
                            // so several addToSchedule calls can be in flight at once and each
                            // reply still reaches its own row.
                            detailView.onAddToScheduleSuccess(response.body(), programmeIdStr, date, startTime, endTime, linearLayout, progressBar, position);
                        }
                    } else {
                        ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                        if (detailView != null) {
                            // As in setProgrammeFavorite, all errors are shown, and a missing
                            // errors list throws NullPointerException.
                            AddToScheduleResponseDataObject body = errorReply(response, AddToScheduleResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Objects.requireNonNull(errors);
                            detailView.showErrors(errors);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AddToScheduleResponseDataObject> call, Throwable throwable) {
                ProgrammeDetailView detailView = currentView(ProgrammeDetailPresenter.this);
                if (detailView != null) {
                    String message = messageOf(throwable);
                    detailView.showError(message);
                }
            }
        });
    }
}
