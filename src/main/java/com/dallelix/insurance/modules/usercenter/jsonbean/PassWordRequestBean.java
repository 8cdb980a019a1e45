/*
 * Body of the password change or reset request: account, old password, captcha, the new password
 * twice, phone and a flag. All seven fields are set once by the constructor and, lacking getters,
 * are read only by reflection.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

/**
 * newPassword and confirmPassword are SM3(MD5(plain password)).
 */
public class PassWordRequestBean {
    private String loginId;
    private String oldPassword;
    private String captcha;
    private String newPassword;
    private String confirmPassword;
    private String phone;
    private String flag;

    public PassWordRequestBean(String loginId, String oldPassword, String captcha, String newPassword,
                               String confirmPassword, String phone, String flag) {
        this.loginId = loginId;
        this.oldPassword = oldPassword;
        this.captcha = captcha;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
        this.phone = phone;
        this.flag = flag;
    }
}
