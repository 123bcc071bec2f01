/*
 * Feeds a paged programme list and two row actions from the server. Four loaders (all programmes,
 * schedule by date, filtered schedule and promotions) share one pattern: show loading, enqueue a
 * Retrofit call for one page, and send every successful page to showProgrammes. On errors they
 * split by page: page 1 reports errors or a message to the view, while later pages wrap the error
 * or failure in a reply and pass it to showProgrammes through showLaterPage. updateUserEmail and
 * addToSchedule send success to their own view callbacks and send errors straight to showErrors.
 * Each callback looks up the view when the reply arrives and drops the result if none is attached.
 */
package app.programme.first;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.programme.AddToScheduleResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ProgrammeListPresenter extends BasePresenter<ProgrammeListView> {

    /**
     * Reads the attached view at reply time; it is null once the view has detached, so each caller
     * checks it.
     */
    public static final ProgrammeListView currentView(ProgrammeListPresenter programmeListPresenter) {
        return programmeListPresenter.getView();
    }

    /**
     * A later page's error goes to the list as a failed reply: it keeps its rows and the next scroll
     * asks again.
     */
    private void showLaterPage(ProgrammeDetailResponseDataObject failed) {
        // The view is checked here and not by the callers, so the failed reply is still built when
        // no view is attached and is then dropped.
        ProgrammeListView view = currentView(this);
        if (view != null) {
            view.showProgrammes(failed);
        }
    }

    /**
     * The email arrives as a prebuilt okhttp RequestBody and is sent as is; no loading is shown
     * for this call.
     */
    public void updateUserEmail(okhttp3.RequestBody email) {
        ApiClient.instance.getApi().updateUserProfileEmail(email).enqueue(new Callback<UserProfileResponseDataObject>() {
            @Override
            public void onResponse(Call<UserProfileResponseDataObject> call, Response<UserProfileResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeListView programmeListView = currentView(ProgrammeListPresenter.this);
                        if (programmeListView != null) {
                            // The updated profile goes to onUserProfileUpdated on the list view.
                            programmeListView.onUserProfileUpdated(response.body());
                        }
                    } else {
                        ProgrammeListView currentView = currentView(ProgrammeListPresenter.this);
                        if (currentView != null) {
                            UserProfileResponseDataObject body = errorReply(response, UserProfileResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Objects.requireNonNull(errors);
                            // A body without an errors list makes requireNonNull throw
                            // NullPointerException inside the callback.
                            currentView.showErrors(errors);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponseDataObject> call, Throwable throwable) {
                ProgrammeListView currentView = currentView(ProgrammeListPresenter.this);
                if (currentView != null) {
                    // A failure while updating the email shows the one message that messageOf
                    // makes from the throwable.
                    String message = messageOf(throwable);
                    currentView.showError(message);
                }
            }
        });
    }

    /**
     * Only the id, date and times are sent; likeButton, favorite and position are held by the
     * callback and handed back on success so the view can update the tapped row.
     */
    public void addToSchedule(String id, String date, String startTime,
                             String endTime, LikeButton likeButton, boolean favorite, int position) {
        ApiClient.instance.getApi().addToSchedule(id, date, startTime, endTime).enqueue(new Callback<AddToScheduleResponseDataObject>() {
            @Override
            public void onResponse(Call<AddToScheduleResponseDataObject> call, Response<AddToScheduleResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeListView programmeListView = currentView(ProgrammeListPresenter.this);
                        if (programmeListView != null) {
                            // The id is not passed back here, so the view tells rows apart by
                            // position.
                            programmeListView.onAddToScheduleSuccess(response.body(), date, startTime, endTime, likeButton, favorite, position);
                        }
                    } else {
                        ProgrammeListView currentView = currentView(ProgrammeListPresenter.this);
                        if (currentView != null) {
                            AddToScheduleResponseDataObject body = errorReply(response, AddToScheduleResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Objects.requireNonNull(errors);
                            // A rejected request shows every error of its error body.
                            currentView.showErrors(errors);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AddToScheduleResponseDataObject> call, Throwable throwable) {
                ProgrammeListView currentView = currentView(ProgrammeListPresenter.this);
                if (currentView != null) {
                    String message = messageOf(throwable);
                    currentView.showError(message);
                }
            }
        });
    }

    /**
     * Shows loading and fetches one page. Results for any page go to showProgrammes. Errors and
     * failures are shown for page 1; for a later page they reach showProgrammes as a failed reply,
     * so a failed page 3 leaves the list as it was and a later scroll asks for it again.
     */
    public void loadAllProgrammes(String timeOfTheDay, String formatsType, String studioLocation, String searchTerm, String favorites, String date, final int page) {
        // Loading is shown for every page, including later pages whose errors are not reported as
        // errors.
        ProgrammeListView programmeListView = getView();
        if (programmeListView != null) {
            programmeListView.showLoading();
        }
        ApiClient.instance.getApi().getAllProgrammes(timeOfTheDay, formatsType, studioLocation, favorites, searchTerm, date, page).enqueue(new Callback<ProgrammeDetailResponseDataObject>() {
            @Override
            public void onResponse(Call<ProgrammeDetailResponseDataObject> call, Response<ProgrammeDetailResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeListView programmeListView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this);
                        if (programmeListView != null) {
                            // A successful page goes to showProgrammes whatever its number; this
                            // presenter keeps no list, so joining the page to earlier ones is up
                            // to the view.
                            programmeListView.showProgrammes(response.body());
                        }
                    } else if (page == 1) {
                        // Errors are only reported for the first page
                        ProgrammeListView currentView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this);
                        if (currentView != null) {
                            // Example: page 1 returns HTTP 500 with two entries in its errors
                            // list, and both are shown. A null errors list throws
                            // NullPointerException at requireNonNull.
                            ProgrammeDetailResponseDataObject body = errorReply(response, ProgrammeDetailResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Objects.requireNonNull(errors);
                            currentView.showErrors(errors);
                        }
                    } else {
                        // Later pages build the reply without checking the view first; for
                        // example, a 404 on page 2 reaches showProgrammes as the reply errorReply
                        // makes from that response.
                        showLaterPage(errorReply(response, ProgrammeDetailResponseDataObject.class));
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgrammeDetailResponseDataObject> call, Throwable throwable) {
                ProgrammeListView currentView;
                // As with error responses, failures after page 1 reach the list as a failed reply.
                if (page == 1 && (currentView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this)) != null) {
                    String message = messageOf(throwable);
                    currentView.showError(message);
                } else if (page > 1) {
                    // failedReply turns the failure message into a reply of the list type so
                    // showProgrammes can take it. A page of 0 or less matches neither branch, so
                    // its failure is dropped, while an error response for such a page still goes
                    // to showLaterPage.
                    showLaterPage(failedReply(messageOf(throwable), ProgrammeDetailResponseDataObject.class));
                }
            }
        });
    }

    /**
     * Unfiltered schedule for one date, with the same error rule as loadAllProgrammes.
     */
    public void loadScheduleProgrammes(String date, final int page) {
        // Same flow as loadAllProgrammes, but only the date and page are sent and no filters
        // apply.
        ProgrammeListView programmeListView = getView();
        if (programmeListView != null) {
            programmeListView.showLoading();
        }
        ApiClient.instance.getApi().getAllScheduleProgrammes(date, page).enqueue(new Callback<ProgrammeDetailResponseDataObject>() {
            @Override
            public void onResponse(Call<ProgrammeDetailResponseDataObject> call, Response<ProgrammeDetailResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeListView programmeListView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this);
                        if (programmeListView != null) {
                            programmeListView.showProgrammes(response.body());
                        }
                    } else if (page == 1) {
                        ProgrammeListView currentView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this);
                        if (currentView != null) {
                            ProgrammeDetailResponseDataObject body = errorReply(response, ProgrammeDetailResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Objects.requireNonNull(errors);
                            currentView.showErrors(errors);
                        }
                    } else {
                        // Example: a failed page 2 of one date's schedule reaches showProgrammes
                        // as an error reply and does not go to showErrors.
                        showLaterPage(errorReply(response, ProgrammeDetailResponseDataObject.class));
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgrammeDetailResponseDataObject> call, Throwable throwable) {
                ProgrammeListView currentView;
                // As in loadAllProgrammes, page 1 with a view shows the message; page 1 without a
                // view, and any page below 1, does nothing; later pages get a failed reply.
                if (page == 1 && (currentView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this)) != null) {
                    String message = messageOf(throwable);
                    currentView.showError(message);
                } else if (page > 1) {
                    showLaterPage(failedReply(messageOf(throwable), ProgrammeDetailResponseDataObject.class));
                }
            }
        });
    }

    /**
     * Filtered schedule page. Unlike loadAllProgrammes, searchTerm keeps its parameter position
     * here. Errors and failures are shown as in loadAllProgrammes.
     */
    public void loadFilteredScheduleProgrammes(String timeOfTheDay, String formatType, String studioLocation,
                                        String searchTerm, String stringSelectedDate, final int page) {
        ProgrammeListView programmeListView = getView();
        if (programmeListView != null) {
            programmeListView.showLoading();
        }
        // This is the six-argument overload of getAllScheduleProgrammes; loadScheduleProgrammes
        // uses the two-argument one.
        ApiClient.instance.getApi().getAllScheduleProgrammes(timeOfTheDay, formatType, studioLocation, searchTerm, stringSelectedDate, page).enqueue(new Callback<ProgrammeDetailResponseDataObject>() {
                @Override
                public void onResponse(Call<ProgrammeDetailResponseDataObject> call, Response<ProgrammeDetailResponseDataObject> response) {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            ProgrammeListView programmeListView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this);
                            if (programmeListView != null) {
                                programmeListView.showProgrammes(response.body());
                            }
                        } else if (page == 1) {
                            ProgrammeListView currentView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this);
                            if (currentView != null) {
                                // Only page 1 shows errors, and the same requireNonNull rule on
                                // the errors list applies.
                                ProgrammeDetailResponseDataObject body = errorReply(response, ProgrammeDetailResponseDataObject.class);
                                ArrayList<String> errors = body.getErrors();
                                Objects.requireNonNull(errors);
                                currentView.showErrors(errors);
                            }
                        } else {
                            showLaterPage(errorReply(response, ProgrammeDetailResponseDataObject.class));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ProgrammeDetailResponseDataObject> call, Throwable throwable) {
                    ProgrammeListView currentView;
                    // Failures after page 1 reach the list as a failed reply, matching the response branch.
                    if (page == 1 && (currentView = ProgrammeListPresenter.this.currentView(ProgrammeListPresenter.this)) != null) {
                        String message = messageOf(throwable);
                        currentView.showError(message);
                    } else if (page > 1) {
                        showLaterPage(failedReply(messageOf(throwable), ProgrammeDetailResponseDataObject.class));
                    }
                }
            });
    }

    /**
     * Fetches one promotions page, keyed by page alone. Errors and failures are shown as in
     * loadAllProgrammes.
     */
    public void loadPromotions(String stringSelectedDate, final int page) {
        ProgrammeListView programmeListView = getView();
        if (programmeListView != null) {
            programmeListView.showLoading();
        }
        ApiClient.instance.getApi().getPromotions(page).enqueue(new Callback<ProgrammeDetailResponseDataObject>() {
            @Override
            public void onResponse(Call<ProgrammeDetailResponseDataObject> call, Response<ProgrammeDetailResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        // Promotions come back in the same reply type as programmes and go to the
                        // same showProgrammes as programme pages.
                        ProgrammeListView programmeListView = currentView(ProgrammeListPresenter.this);
                        if (programmeListView != null) {
                            programmeListView.showProgrammes(response.body());
                        }
                    } else if (page == 1) {
                        ProgrammeListView currentView = currentView(ProgrammeListPresenter.this);
                        if (currentView != null) {
                            ProgrammeDetailResponseDataObject body = errorReply(response, ProgrammeDetailResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Objects.requireNonNull(errors);
                            currentView.showErrors(errors);
                        }
                    } else {
                        // As in the other loaders, a failed later page becomes a reply for
                        // showLaterPage.
                        showLaterPage(errorReply(response, ProgrammeDetailResponseDataObject.class));
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgrammeDetailResponseDataObject> call, Throwable throwable) {
                ProgrammeListView currentView;
                // Failures after page 1 reach the list as a failed reply, so a later scroll asks
                // again.
                if (page == 1 && (currentView = currentView(ProgrammeListPresenter.this)) != null) {
                    String message = messageOf(throwable);
                    currentView.showError(message);
                } else if (page > 1) {
                    showLaterPage(failedReply(messageOf(throwable), ProgrammeDetailResponseDataObject.class));
                }
            }
        });
    }
}
