/*
 * Contract the promotion detail presenter calls on success, adding showPromotionDetail to the
 * shared view methods.
 */
package app.promotion.detail;

import com.velroro.dubaidesignweek.pojo.promotion.PromotionDetailResponseDataObject;

import com.velroro.dubaidesignweek.ui.base.BaseView;

public interface PromotionDetailView extends BaseView {
    void showPromotionDetail(PromotionDetailResponseDataObject promotionDetailResponseDataObject);
}
