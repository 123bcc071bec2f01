/*
 * Callbacks the programme presenter invokes on the UI, one for each kind of successful API reply,
 * on top of the BaseView error and progress methods.
 */
package app.programme;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.pojo.latest.LatestResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.AllUpcomingProgrammesResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ExploreAllItemsResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.HighlightResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.TopPicksItemsResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface ProgrammeView extends BaseView {
    void showLatest (LatestResponseDataObject response);

    void showHighlight (HighlightResponseDataObject response);

    void showTopPicks (TopPicksItemsResponseDataObject response);

    void showFavorite (ProgrammeFavoriteResponseDataObject response);

    void showExploreAll (ExploreAllItemsResponseDataObject response);

    /**
     * Gets back the button and position that were passed to markFavoriteWithButton, so an
     * implementation can update just that item rather than the whole list.
     */
    void onFavoriteUpdated (ProgrammeFavoriteResponseDataObject response, LikeButton favoriteButton, int position);

    void showUpcomingProgrammes(AllUpcomingProgrammesResponseDataObject response);
}
