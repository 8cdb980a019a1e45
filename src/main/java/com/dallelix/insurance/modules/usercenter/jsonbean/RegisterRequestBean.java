/*
 * Register request body: real name, the password and its confirmation, mobile number and SMS code,
 * fixed at construction. Unlike the login and password beans, its passwords carry no SM3 step.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

/**
 * password and confirmPassword are MD5(plain password).
 */
public class RegisterRequestBean {
    private String realName;
    private String password;
    private String confirmPassword;
    private String mobilePhone;
    private String verifyCode;

    public RegisterRequestBean(String realName, String password, String confirmPassword,
                               String mobilePhone, String verifyCode) {
        this.realName = realName;
        this.password = password;
        this.confirmPassword = confirmPassword;
        this.mobilePhone = mobilePhone;
        this.verifyCode = verifyCode;
    }
}
