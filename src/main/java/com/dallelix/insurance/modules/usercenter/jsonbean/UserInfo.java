/*
 * Name and mobile of the session user, the type of AuthInfo.user; each is null when the reply
 * omits it.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class UserInfo extends DataBaseItem {
    private String userName;
    private String mobile;

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }
}
