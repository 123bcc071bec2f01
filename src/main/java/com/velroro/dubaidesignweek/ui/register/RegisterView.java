package com.velroro.dubaidesignweek.ui.register;

import com.velroro.dubaidesignweek.pojo.register.RegisterResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

/**
 * Register screen.
 */
public interface RegisterView extends BaseView {

    /**
     * Called with the register reply (never null; a failed request comes as success=false with
     * errors)
     */
    void showRegisterResult(RegisterResponseDataObject register);
}
