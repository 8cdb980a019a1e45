/*
 * Request body for an update check: app id, version and mobile come from the caller, and platform
 * is fixed at "0".
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

public class CheckUpdateRequest {
    String appId;
    String version;
    String platform="0";
    String mobile;

    public CheckUpdateRequest(String appId, String version,String mobile) {
        this.appId = appId;
        this.version = version;
        this.mobile=mobile;
    }
}
