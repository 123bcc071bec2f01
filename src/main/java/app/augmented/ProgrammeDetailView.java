/*
 * Extends the base view with the callback that receives successfully fetched programme detail
 * data.
 */
package app.augmented;

import com.velroro.dubaidesignweek.pojo.programme.ProgrammeDetailResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface ProgrammeDetailView extends BaseView {
    void showProgrammeDetail(ProgrammeDetailResponseDataObject t);
}
