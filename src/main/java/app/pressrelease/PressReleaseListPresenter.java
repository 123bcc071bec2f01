package app.pressrelease;

import com.velroro.dubaidesignweek.api.ApiClient;
import com.velroro.dubaidesignweek.pojo.press.PressResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BasePresenter;
import com.velroro.dubaidesignweek.ui.base.BaseView;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The PressReleaseListPresenter class is used for loading the press releases for the list view.
 */
public final class PressReleaseListPresenter extends BasePresenter<PressReleaseListView> {

    /**
     * Returns the view attached to the given presenter.
     */
    public static final PressReleaseListView viewOf(PressReleaseListPresenter presenter) {
        // The view can be absent by the time a callback runs, and callers treat null as no
        // attached view.
        return presenter.getView();
    }

    public void loadPressReleases(int page) {

        // The view is read once before the request, but each callback reads it again, because it
        // may have changed or been detached meanwhile.
        final PressReleaseListView view = getView();

        if (view != null) {
            view.showLoading();
        }

        ApiClient.instance.getApi().getPress(page).enqueue(new Callback<PressResponseDataObject>() {
            @Override
            public void onFailure(Call<PressResponseDataObject> call, Throwable t) {
                final BaseView view = viewOf(PressReleaseListPresenter.this);
                if (view != null) {
                    // showError needs a non-null message; a throwable without one gives its own
                    // name instead.
                    String msg = t != null ? messageOf(t) : null;
                    Intrinsics.checkNotNull(msg);
                    view.showError(msg);
                }
            }

            @Override
            public void onResponse(Call<PressResponseDataObject> call, Response<PressResponseDataObject> response) {

                // Only a 2xx response reaches showPressReleases. Its body goes to the view
                // unchecked.
                if (response != null) {
                    if (response.isSuccessful()) {
                        final PressReleaseListView view = viewOf(PressReleaseListPresenter.this);
                        if (view != null) {
                            view.showPressReleases(response.body());
                        }
                    } else {
                        final BaseView view = viewOf(PressReleaseListPresenter.this);
                        if (view != null) {
                            // The error branch reads the error list from the error body, or gets
                            // the status line when that holds none.
                            ArrayList<String> error = errorReply(response, PressResponseDataObject.class).getErrors();
                            Intrinsics.checkNotNull(error);
                            view.showErrors(error);
                        }
                    }
                }
            }
        });
    }
}
