/*
 * Presenter that runs two asynchronous API calls and reports each outcome to the attached
 * ProgrammeFavouriteView: a paged programme listing filtered by a favourite flag, and a favourite
 * toggle for one programme. Both calls enqueue the request and then fetch the view again in each
 * callback, dropping the result if no view is attached. A successful response goes to a view
 * callback. A failed transport goes to showError. An unsuccessful HTTP status goes to showErrors,
 * with the error list parsed from the error body.
 */
package app.ui.dialog;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.TopPicksItemsResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ProgrammeFavouritePresenter extends BasePresenter<ProgrammeFavouriteView> {

        /**
         * Loads one page of programmes; page and isFavourite are passed unchanged to
         * getAllMapProgramme, and the body arrives later through onTopPicksLoaded.
         */
        public void loadMapProgrammes(final int page, String isFavourite) {
            // Throws at once if isFavourite is null, before any progress is shown or any request
            // is sent.
            Intrinsics.checkNotNullParameter(isFavourite, "is_favourite");
            ProgrammeFavouriteView programmeFavouriteView = getView();
            // Progress is shown only when a view is attached, but the request is sent either way.
            if (programmeFavouriteView != null) {
                programmeFavouriteView.showProgress();
            }
            ApiClient.instance.getApi().getAllMapProgramme(page, isFavourite).enqueue(new Callback<TopPicksItemsResponseDataObject>() {
                @Override
                public void onFailure(Call<TopPicksItemsResponseDataObject> call, Throwable th) {
                    // The view is fetched again here because this callback runs after the request
                    // completes, and the view may have detached in the meantime.
                    ProgrammeFavouriteView attachedView = getView();
                    if (attachedView != null) {
                        String message = messageOf(th);
                        attachedView.showError(message);
                    }
                }

                @Override
                public void onResponse(Call<TopPicksItemsResponseDataObject> call, Response<TopPicksItemsResponseDataObject> response) {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            ProgrammeFavouriteView attachedView = getView();
                            if (attachedView != null) {
                                attachedView.onTopPicksLoaded(response.body());
                            }
                            // Returning here keeps a successful response out of the error path
                            // below, even when no view is attached.
                            return;
                        }
                        // The error path shows the error list of the error body.
                        ProgrammeFavouriteView errorView = getView();
                        if (errorView != null) {
                            // The error body is parsed into the same response type so that its
                            // error list can be read; the null check after it throws if that list
                            // is absent.
                            TopPicksItemsResponseDataObject body = errorReply(response, TopPicksItemsResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Intrinsics.checkNotNull(errors);
                            errorView.showErrors(errors);
                        }
                    }
                }
            });
        }

        /**
         * Sends the favourite toggle for programmeId; the request does not use likeButton or
         * position, and they are handed back with the reply so the view can update the row that
         * was tapped.
         */
        public void toggleFavourite(String programmeId, final LikeButton likeButton, final int position) {
            Intrinsics.checkNotNullParameter(programmeId, "programmeIdStr");
            Intrinsics.checkNotNullParameter(likeButton, "favoriteButton");
            ApiClient.instance.getApi().setProgrammeFavorite(programmeId).enqueue(new Callback<ProgrammeFavoriteResponseDataObject>() {
                @Override
                public void onFailure(Call<ProgrammeFavoriteResponseDataObject> call, Throwable th) {
                    ProgrammeFavouriteView attachedView = getView();
                    if (attachedView != null) {

                        String message = messageOf(th);
                        attachedView.showError(message);
                    }
                }

                @Override
                public void onResponse(Call<ProgrammeFavoriteResponseDataObject> call, Response<ProgrammeFavoriteResponseDataObject> response) {
                    if (response != null) {
                        if (response.isSuccessful()) {
                            ProgrammeFavouriteView attachedView = getView();
                            if (attachedView != null) {
                                attachedView.onProgrammeFavouriteUpdated(response.body(), likeButton, position);
                                return;
                            }
                            return;
                        }
                        // Unsuccessful statuses take the same error-body route as in
                        // loadMapProgrammes.
                        ProgrammeFavouriteView errorView = getView();
                        if (errorView != null) {
                            ProgrammeFavoriteResponseDataObject body = errorReply(response, ProgrammeFavoriteResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Intrinsics.checkNotNull(errors);
                            errorView.showErrors(errors);
                        }
                    }
                }
            });
        }
}
