/*
 * Holds app config values: the latest version, its URL, and an unread-message count kept as text
 * and turned into an int when read.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;
import com.minofen.appbasemodule.utils.NumberConverter;

public class AppConfigData extends DataBaseItem {

    private String latestVersion="";
    private String versionUrl="";
    private String unreadMsg="";

    public String getLatestversion() {
        return latestVersion;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    /**
     * A null count is written back into the field as "0" before NumberConverter turns it into an
     * int.
     */
    public int getUnReadMsg() {
        if (this.unreadMsg == null) {
            this.unreadMsg = "0";
        }
        return NumberConverter.toInteger(this.unreadMsg);
    }
}
