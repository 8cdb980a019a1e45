package com.dallelix.insurance.modules.usercenter.jsonbean;

/**
 * flag "1" asks for a register code, "2" for a password reset code.
 */
public class SmsCaptchaRequestBean {
    private String mobilePhone;
    private String flag;

    public SmsCaptchaRequestBean(String mobilePhone, String flag) {
        this.mobilePhone = mobilePhone;
        this.flag = flag;
    }
}
