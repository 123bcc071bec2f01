/*
 * Turns view requests into asynchronous API calls and routes each reply back to the attached
 * ProgrammeView. Every method enqueues one Retrofit call on the shared ApiClient instance and
 * returns at once. The anonymous Callback later runs onFailure for network or processing errors,
 * or onResponse for any HTTP reply. Each callback looks up the view only when it runs, so a view
 * that is gone by then receives nothing. The explore-all and favorite calls also decode a non-2xx
 * error body into their response type and pass its errors on, while the paged loaders ignore
 * non-2xx replies.
 */
package app.programme;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.AllUpcomingProgrammesResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.HighlightResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.TopPicksItemsResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Document   : Presenter
 * Description: Intermediate Component between the View and Model.
 * Perform operations on view based on the response from Model.
 */
public final class ProgrammePresenter
        extends
        BasePresenter<ProgrammeView> {

    // region Behaviors or Actions
    public void loadLatest(int pageNumber) {
        // pageNumber goes straight to the API; the presenter keeps no paging state, so the caller
        // decides which page to request next.
        ApiClient.instance.getApi().getLatest(pageNumber).enqueue(new Callback<LatestResponseDataObject>() {
            @Override
            public void onFailure(Call<LatestResponseDataObject> call, Throwable t) {
                ProgrammeView view = getView();
                // A failure without a message is reported by its name.
                if(view != null)
                    view.showError(messageOf(t));
            }

            @Override
            public void onResponse(Call<LatestResponseDataObject> call, Response<LatestResponseDataObject> response) {
                // Only 2xx replies reach the view; other status codes are dropped here, so the
                // view sees neither data nor an error for them.
                if(response != null && response.isSuccessful()) {
                    ProgrammeView view = getView();
                    if(view != null)
                        view.showLatest(response.body());
                }
            }
        });
    }

    /**
     * Same request-and-callback pattern as loadLatest, for highlights.
     */
    public void loadHighlight(int pageNumber) {
        ApiClient.instance.getApi().getHighlight(pageNumber).enqueue(new Callback<HighlightResponseDataObject>() {
            @Override
            public void onFailure(Call<HighlightResponseDataObject> call, Throwable t) {
                ProgrammeView view = getView();
                if(view != null)
                    view.showError(messageOf(t));
            }

            @Override
            public void onResponse(Call<HighlightResponseDataObject> call, Response<HighlightResponseDataObject> response) {
                if(response != null && response.isSuccessful()) {
                    ProgrammeView view = getView();
                    if(view != null)
                        view.showHighlight(response.body());
                }
            }
        });
    }

    /**
     * Same pattern as loadLatest, for top picks.
     */
    public void loadTopPicks(int pageNumber) {
        ApiClient.instance.getApi().getTopPicksItems(pageNumber).enqueue(new Callback<TopPicksItemsResponseDataObject>() {
            @Override
            public void onFailure(Call<TopPicksItemsResponseDataObject> call, Throwable t) {
                ProgrammeView view = getView();
                if(view != null)
                    view.showError(messageOf(t));
            }

            @Override
            public void onResponse(Call<TopPicksItemsResponseDataObject> call, Response<TopPicksItemsResponseDataObject> response) {
                if(response != null && response.isSuccessful()) {
                    ProgrammeView view = getView();
                    if(view != null)
                        view.showTopPicks(response.body());
                }
            }
        });
    }

    /**
     * Takes no page number, and is the only loader that reports a non-2xx reply to the view.
     */
    public void loadExploreAllItems( ) {
        ApiClient.instance.getApi().getExploreAllItems().enqueue(new Callback<ExploreAllItemsResponseDataObject>() {
            @Override
            public void onFailure(Call<ExploreAllItemsResponseDataObject> call, Throwable t) {
                ProgrammeView view = getView();
                if(view != null)
                    view.showError(messageOf(t));
            }

            @Override
            public void onResponse(Call<ExploreAllItemsResponseDataObject> call, Response<ExploreAllItemsResponseDataObject> response) {
                // The null check and the status check are split so that a non-2xx reply takes the
                // error branch instead of being ignored.
                if(response != null ) {
                    if (response.isSuccessful()) {
                    ProgrammeView view = getView();
                    if (view != null)
                        view.showExploreAll(response.body());
                    }else {
                        // Typed as BaseView because only a base method is needed; errorReply
                        // decodes the error body into the same response type, and
                        // Objects.requireNonNull throws NullPointerException if the chosen error
                        // entry is null.
                        BaseView view = getView();
                        // Only the first entry of the error list is shown.
                        if(view != null)
                            view.hideProgressWithMessage(Objects.requireNonNull(errorReply(response, ExploreAllItemsResponseDataObject.class).getErrors().get(0)));
                    }
                }
            }
        });
    }

    public void loadUpcomingProgrammes(int pageNumber) {
        // Paged like the latest, highlight and top-pick loaders, with the same silent handling of
        // non-2xx replies.
        ApiClient.instance.getApi().getAllUpcomingProgrammes(pageNumber).enqueue(new Callback<AllUpcomingProgrammesResponseDataObject>() {
            @Override
            public void onFailure(Call<AllUpcomingProgrammesResponseDataObject> call, Throwable t) {
                ProgrammeView view = getView();
                if(view != null)
                    view.showError(messageOf(t));
            }

            @Override
            public void onResponse(Call<AllUpcomingProgrammesResponseDataObject> call, Response<AllUpcomingProgrammesResponseDataObject> response) {
                if(response != null && response.isSuccessful()) {
                    ProgrammeView view = getView();
                    if(view != null)
                        view.showUpcomingProgrammes(response.body());
                }
            }
        });
    }

    /**
     * Sends the favorite request for one programme id; the view gets the whole reply through
     * showFavorite, or the decoded error list on a non-2xx status.
     */
    public void markFavorite(String programmeIdStr) {
        ApiClient.instance.getApi().setProgrammeFavorite(programmeIdStr).enqueue(new Callback<ProgrammeFavoriteResponseDataObject>() {
            @Override
            public void onFailure(Call<ProgrammeFavoriteResponseDataObject> call, Throwable t) {
                ProgrammeView view = getView();
                if(view != null)
                    view.showError(messageOf(t));

            }

            @Override
            public void onResponse(Call<ProgrammeFavoriteResponseDataObject> call, Response<ProgrammeFavoriteResponseDataObject> response) {
                // A non-null response is always either passed to the view or turned into its error
                // list; no status is silently dropped here.
                if(response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeView view = getView();
                        if (view != null)
                            view.showFavorite(response.body());
                    }else {
                        BaseView view = getView();
                        // Unlike loadExploreAllItems, every decoded error is passed on, and
                        // requireNonNull throws if the list itself is null.
                        if(view != null)
                            view.showErrors(Objects.requireNonNull(errorReply(response, ProgrammeFavoriteResponseDataObject.class).getErrors()));
                    }
                }
            }
        });
    }

    /**
     * Same request as markFavorite, but the button and list position are captured by the callback
     * and handed back with the reply, so the view can update the one item that started the
     * request.
     */
    public void markFavoriteWithButton(String programmeIdStr, LikeButton favoriteButton, int position) {
        ApiClient.instance.getApi().setProgrammeFavorite(programmeIdStr).enqueue(new Callback<ProgrammeFavoriteResponseDataObject>() {
            @Override
            public void onFailure(Call<ProgrammeFavoriteResponseDataObject> call, Throwable t) {
                ProgrammeView view = getView();
                if(view != null)
                    view.showError(messageOf(t));
            }

            @Override
            public void onResponse(Call<ProgrammeFavoriteResponseDataObject> call, Response<ProgrammeFavoriteResponseDataObject> response) {
                if(response != null) {
                    if (response.isSuccessful()) {
                        ProgrammeView view = getView();
                        if (view != null)
                            view.onFavoriteUpdated(response.body(), favoriteButton, position);
                    }else {
                        BaseView view = getView();
                        if(view != null)
                            view.showErrors(Objects.requireNonNull(errorReply(response, ProgrammeFavoriteResponseDataObject.class).getErrors()));
                    }
                }
            }
        });
    }
    // endregion Behaviors or Actions
}
