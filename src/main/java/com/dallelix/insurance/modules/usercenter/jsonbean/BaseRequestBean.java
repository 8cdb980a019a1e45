package com.dallelix.insurance.modules.usercenter.jsonbean;

/**
 * data holds the SM4 cipher text, or the plain JSON text of the param.
 */
public class BaseRequestBean {
    private String data;

    public BaseRequestBean(String data) {
        this.data = data;
    }
}
