package com.velroro.dubaidesignweek.ui.login;

import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

/**
 * LoginPresenter calls onRequestComplete only after a failed request, never after a response.
 */
public interface LoginView extends BaseView {

    /**
     * Called on forget password success
     *
     * @param data forget password response object
     */
     void onForgotPasswordSuccess(LoginResponseDataObject data );

    /**
     * Called on login success
     *
     * @param data login response object
     */
     void onLoginSuccess(LoginResponseDataObject data);

    /**
     * Called on request operation completed
     */
     void onRequestComplete();
}
