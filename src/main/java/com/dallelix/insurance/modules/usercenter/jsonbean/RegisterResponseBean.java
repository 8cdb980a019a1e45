package com.dallelix.insurance.modules.usercenter.jsonbean;

/**
 * Only authInfo.token is read after registering.
 */
public class RegisterResponseBean {
    private LoginResponseBean.AuthInfo authInfo;

    public LoginResponseBean.AuthInfo getAuthInfo() {
        return authInfo;
    }
}
