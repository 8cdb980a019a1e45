/*
 * Describes a menu jump as an action string plus a params string holding JSON, which getParams
 * parses each time it is called.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import android.text.TextUtils;

import com.dallelix.insurance.modulebase.DataBaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页菜单跳转前端协议
 *
 */
public class MenuAction extends DataBaseItem {
    public String action;
    public String params;

    public MenuAction(String action, String params) {
        super();
        this.action = action;
        this.params = params;
    }

    public MenuAction() {
    }

    /**
     * Copy constructor; a null source leaves both fields null.
     */
    public MenuAction(MenuAction other) {
        if (other != null) {
            this.action = other.action;
            this.params = other.params;
        }
    }

    /**
     * Always returns a JSONObject. A null or empty params string, or one that fails to parse,
     * gives an empty object, so callers need no null check.
     */
    public JSONObject getParams() {
        JSONObject obj = null;
        if (TextUtils.isEmpty(params)) {
            obj = new JSONObject();
        } else {
            try {
                obj = new JSONObject(params);
            } catch (JSONException e) {
                e.printStackTrace();

                obj = new JSONObject();
            }
        }

        return obj;
    }

    @Override
    public String toString() {
        return "MenuAction{" +
                "action='" + action + '\'' +
                ", params='" + params + '\'' +
                '}';
    }
}
