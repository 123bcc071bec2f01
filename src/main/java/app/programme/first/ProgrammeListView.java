/*
 * Callbacks that ProgrammeListPresenter makes on the programme list; errors and messages come
 * through BaseView.
 */
package app.programme.first;

import com.like.LikeButton;
import com.velroro.dubaidesignweek.pojo.programme.AddToScheduleResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.pojo.user.UserProfileResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface ProgrammeListView extends BaseView {
    /**
     * Takes both real pages and, for pages after the first, replies built from errors or failures.
     */
    void showProgrammes(ProgrammeDetailResponseDataObject programmeListResponse);

    void onUserProfileUpdated(UserProfileResponseDataObject userProfileResponseDataObject);

    /**
     * Receives the schedule arguments back, without the programme id, together with the like
     * button and row position from the tap.
     */
    void onAddToScheduleSuccess(AddToScheduleResponseDataObject addToScheduleResponseDataObject, String date, String startTime,
                                String endTime, LikeButton likeButton, boolean favorite, int position);

    void showLoading();
}
