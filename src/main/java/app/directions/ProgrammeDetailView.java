/*
 * Callbacks that ProgrammeDetailPresenter makes on the detail screen, one for each kind of
 * successful reply; progress and error calls such as showProgress and showErrors come from
 * BaseView.
 */
package app.directions;

import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.velroro.dubaidesignweek.pojo.programme.AddToScheduleResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.ProgrammeFavoriteResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface ProgrammeDetailView extends BaseView {
    void showProgrammeDetail(ProgrammeDetailResponseDataObject programmeDetailResponse);

    void onFavoriteSuccess(ProgrammeFavoriteResponseDataObject favoriteResponseDataObject);

    /**
     * Gets back every argument given to addToSchedule, in the same order, with the reply placed
     * first.
     */
    void onAddToScheduleSuccess(
            AddToScheduleResponseDataObject addToScheduleResponse,
            String programmeIdStr,
            String date,
            String startTime,
            String endTime,
            LinearLayout linearLayout,
            ProgressBar progressBar,
            int position
    );
}
