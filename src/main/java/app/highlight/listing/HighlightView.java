/*
 * Callbacks HighlightPresenter uses to report a loaded highlight page, a favourite toggle result
 * with its button and row position, and the start of loading.
 */
package app.highlight.listing;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.pojo.programme.HighlightResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface HighlightView extends BaseView {
    void onHighlightLoaded(HighlightResponseDataObject highlightResponse);

    void onFavoriteUpdated(ProgrammeFavoriteResponseDataObject favoriteResponse, LikeButton favoriteButton, int position);

    void showLoading();
}
