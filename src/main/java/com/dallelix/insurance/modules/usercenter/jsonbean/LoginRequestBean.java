/*
 * Login request body. Its four fields are fixed at construction and have no getters, so only a
 * reflective serializer reads them.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

/**
 * password is SM3(MD5(plain password)).
 */
public class LoginRequestBean {
    private String loginId;
    private String password;
    private String captcha;
    private String flag;

    public LoginRequestBean(String loginId, String password, String captcha, String flag) {
        this.loginId = loginId;
        this.password = password;
        this.captcha = captcha;
        this.flag = flag;
    }
}
