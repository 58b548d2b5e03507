package com.neusoft.testing;

import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.SnapSdkMain;
import com.neusoft.nmaf.im.UserProfileManager;

/**
 * Leaves a user signed in as SnapSdkMain's login does on success (connectImSocket and
 * onLoginSuccess): the IM flags set, the server's user record kept as the current user, auto login
 * on and the password remembered.
 */
public final class SignedIn {

    private SignedIn() {
    }

    public static void as(String userId) {
        ImHelper.setImLogined(true);
        ImHelper.setIsLogin(true);
        UserProfileManager.getInstance().updateCurrentUserInfo(
                "{\"userId\":\"" + userId + "\",\"userName\":\"" + userId + "\"}");
        UserProfileManager.getInstance().setAutoLogin(true);
        UserProfileManager.getInstance().setLastPassword("secret");
    }

    /** Signed out as the logout screens leave it (SnapSdkMain.doLocalLogoutUser). */
    public static void out() {
        SnapSdkMain.getInstance().doLocalLogoutUser();
    }
}
