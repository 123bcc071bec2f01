/*
 * Callbacks a presenter calls with successful replies; progress and errors come through the
 * methods inherited from BaseView.
 */
package app.ui.dialog;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.TopPicksItemsResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface ProgrammeFavouriteView extends BaseView {

    void onTopPicksLoaded(TopPicksItemsResponseDataObject responseObject);

    /**
     * Receives the button and row position that were given to toggleFavourite, unchanged.
     */
    void onProgrammeFavouriteUpdated(ProgrammeFavoriteResponseDataObject favoriteResponseDataObject, LikeButton favoriteButton, int position);

}
