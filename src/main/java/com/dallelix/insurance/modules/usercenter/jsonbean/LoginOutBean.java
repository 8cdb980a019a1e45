/*
 * Logout request body, carrying only the session token.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

public class LoginOutBean {
    private String token;

    public LoginOutBean(String token) {
        this.token = token;
    }
}
