/*
 * Request envelope that pairs the shared header with the data wrapper. Both fields are set only by
 * the constructor and have no getters, so only a reflective serializer reads them.
 */
package com.dallelix.insurance.modules.usercenter.jsonbean;

import com.dallelix.insurance.modulebase.RequestBaseItem;

/**
 * Request envelope: {"headers":{...},"request":{"data":"..."}}.
 */
public class BaseBody {
    private RequestBaseItem.BaseHeader headers;
    private BaseRequestBean request;

    public BaseBody(RequestBaseItem.BaseHeader headers, BaseRequestBean request) {
        this.headers = headers;
        this.request = request;
    }
}
