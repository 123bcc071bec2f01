/*
 * Sends two kinds of highlight requests, a page of highlights and a programme favourite toggle,
 * through the shared API client and hands each outcome to the attached HighlightView. Both calls
 * run asynchronously, and the view is fetched again inside each callback, so a view detached while
 * a request is in flight receives nothing. Successful replies pass the body on, unsuccessful ones
 * pass the error list read from the error body, and transport failures pass a single message.
 */
package app.highlight.listing;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.programme.HighlightResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;

import java.util.ArrayList;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class HighlightPresenter extends BasePresenter<HighlightView> {
    /**
     * pageNumber goes to the API unchanged; the loading indicator appears only if a view is
     * attached when the call starts.
     */
    public void loadHighlight(int pageNumber) {
        HighlightView view = getView();
        if (view != null) {
            view.showLoading();
        }
        ApiClient.instance.getApi().getHighlight(pageNumber).enqueue(new Callback<HighlightResponseDataObject>() {
            @Override
            public void onResponse(Call<HighlightResponseDataObject> call, Response<HighlightResponseDataObject> response) {
                // A null response is ignored, with no callback to the view.
                if (response != null) {
                    if (response.isSuccessful()) {
                        HighlightView attachedView = getView();
                        if (attachedView != null) {
                            // The body is handed over as Retrofit returns it, including when it is
                            // null.
                            attachedView.onHighlightLoaded(response.body());
                        }
                    } else {
                        HighlightView attachedView = getView();
                        if (attachedView != null) {
                            // An unsuccessful response has no body: its errors come from the
                            // error body, or from the status line.
                            HighlightResponseDataObject body = errorReply(response, HighlightResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            // An error reply with no error list throws here instead of reaching
                            // the view.
                            Objects.requireNonNull(errors);
                            attachedView.showErrors(errors);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<HighlightResponseDataObject> call, Throwable t) {
                HighlightView attachedView = getView();
                if (attachedView != null) {
                    // A failure without a message is reported by its name.
                    String message = messageOf(t);
                    attachedView.showError(message);
                }
            }
        });
    }

    /**
     * The button and position are not used for the request; they travel back to onFavoriteUpdated
     * so the view can update the row that started it.
     */
    public void toggleFavorite(String programmeIdStr, LikeButton favoriteButton, int pos) {
        ApiClient.instance.getApi().setProgrammeFavorite(programmeIdStr).enqueue(new Callback<ProgrammeFavoriteResponseDataObject>() {
            @Override
            public void onResponse(Call<ProgrammeFavoriteResponseDataObject> call, Response<ProgrammeFavoriteResponseDataObject> response) {
                if (response != null) {
                    if (response.isSuccessful()) {
                        HighlightView attachedView = getView();
                        if (attachedView != null) {
                            attachedView.onFavoriteUpdated(response.body(), favoriteButton, pos);
                        }
                    } else {
                        HighlightView attachedView = getView();
                        if (attachedView != null) {
                            ProgrammeFavoriteResponseDataObject body = errorReply(response, ProgrammeFavoriteResponseDataObject.class);
                            ArrayList<String> errors = body.getErrors();
                            Objects.requireNonNull(errors);
                            attachedView.showErrors(errors);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ProgrammeFavoriteResponseDataObject> call, Throwable t) {
                HighlightView attachedView = getView();
                if (attachedView != null) {
                    String message = messageOf(t);
                    attachedView.showError(message);
                }
            }
        });
    }
}
