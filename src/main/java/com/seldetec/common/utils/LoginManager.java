package com.seldetec.common.utils;

/**
 * Remembers how the user last signed in (such as "01").
 */
public class LoginManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final LoginManager INSTANCE = new LoginManager();
    private String loginType = "";

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
