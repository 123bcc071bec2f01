package app.promo;

import com.velroro.dubaidesignweek.ui.base.BasePresenter;

/**
 * Adds nothing to BasePresenter. Its view type parameter is Object.
 */
public final class PromoScannerPresenter extends BasePresenter<Object> {
}
