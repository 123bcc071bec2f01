/*
 * Screen contract for the programme filter: the presenter delivers the successful filter-list body
 * and the filter-count body through these two callbacks.
 */
package com.velroro.dubaidesignweek.ui.programme.filter;

import com.velroro.dubaidesignweek.pojo.programme.FilterCountResponseDataObject;
import com.velroro.dubaidesignweek.pojo.programme.FilterResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface FilterView extends BaseView {
    void onFilterCountLoaded(FilterCountResponseDataObject response);

    void onFiltersLoaded(FilterResponseDataObject response);
}
