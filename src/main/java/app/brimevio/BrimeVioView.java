/*
 * Contract through which BrimeVioPresenter hands a successful response to the screen.
 */
package app.brimevio;

import com.velroro.dubaidesignweek.pojo.getting_here.BrimeVioResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface BrimeVioView extends BaseView {
   void showBrimeVio(BrimeVioResponseDataObject brimeVioResponseDataObject);
}
