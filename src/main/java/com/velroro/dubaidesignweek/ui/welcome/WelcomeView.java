package com.velroro.dubaidesignweek.ui.welcome;

import com.velroro.dubaidesignweek.pojo.login.LoginResponseDataObject;
import com.velroro.dubaidesignweek.pojo.version_update.AppUpdateDataObject;
import com.velroro.dubaidesignweek.ui.base.BaseView;

/**
 * Welcome screen: the Facebook sign-in result and the app-update check.
 */
public interface WelcomeView extends BaseView {

    /**
     * Called with the social sign-in reply; a failed request comes as success=false with errors
     */
    void onLoginResult(LoginResponseDataObject data);

    /**
     * Called with the version-check reply
     */
    void onAppUpdateResult(AppUpdateDataObject data);
}
